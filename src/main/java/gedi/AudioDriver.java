/*
 * Implements the audio calls over a GediCore, forwarding beeps and keypad volume reads and writes
 * to it. Any exception is wrapped in a GediException with code AUDIO_ERROR, a message naming the
 * call, and the original kept as cause.
 */
package gedi;

import br.com.alvonia.gedi.AudioBase;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;

class AudioDriver extends AudioBase {
    private static final int BEEP_FREQUENCY = 2700;
    private static final int BEEP_TIME = 100;

    private final GediCore device;

    AudioDriver(GediCore device) {
        this.device = device;
    }

    /**
     * Sounds iTon hertz for iTime milliseconds, returning when the sound ends.
     */
    @Override
    public void Beep(int iTon, int iTime) throws GediException {
        try {
            device.beep(iTon, iTime);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.AUDIO_ERROR, "[Beep] Error.", e);
        }
    }

    @Override
    public void Beep() throws GediException {
        // Sounds 2700 Hz for 100 ms through the two-argument form, so its failures carry the same
        // "[Beep]" message.
        Beep(BEEP_FREQUENCY, BEEP_TIME);
    }

    @Override
    public void setKBDVolume(int iValue) throws GediException {
        try {
            device.setKeyVolume(iValue);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.AUDIO_ERROR, "[setKBDVolume] Error.", e);
        }
    }

    @Override
    public int getKBDVolume() throws GediException {
        try {
            return device.getKeyVolume();
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.AUDIO_ERROR, "[getKBDVolume] Error.", e);
        }
    }
}
