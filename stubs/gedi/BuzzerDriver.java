// Stand-in for the terminal vendor's buzzer driver: keeps the last tone it was asked to sound.
package gedi;

public class BuzzerDriver {
    public static int beeps;
    public static int lastFrequency;
    public static int lastDuration;

    public static synchronized void beep(int frequency, int duration) {
        beeps++;
        lastFrequency = frequency;
        lastDuration = duration;
    }
}
