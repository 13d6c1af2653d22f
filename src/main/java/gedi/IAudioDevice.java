/*
 * One call sounds the buzzer at a frequency for a duration.
 */
package gedi;

import android.os.RemoteException;

/**
 * The terminal's buzzer.
 */
public interface IAudioDevice {
    int buzz(int frequency, int duration) throws RemoteException;
}
