package gedi;

interface SoundService {
}
