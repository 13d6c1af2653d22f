/*
 * Fills the caller's track buffers and one-element length arrays from GediCore's swipe data. It
 * returns OK or MSR_ERROR instead of throwing. read and lastError each ask the core on their own,
 * and no state is kept between calls.
 */
package gedi;

import android.content.Context;

import br.com.alvonia.gedi.MsrDevice;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;

class MsrDriver extends MsrDevice {
    private final GediCore device;

    MsrDriver(GediCore device, Context context) {
        this.device = device;
    }

    /**
     * Copies each track of the last swipe with its length; a track the head could not read has
     * length 0.
     */
    @Override
    public int read(byte[] abTk1, int[] piTkLen1, byte[] abTk2, int[] piTkLen2, byte[] abTk3, int[] piTkLen3) {
        try {
            byte[][] tracks = device.readTracks();
            byte[][] buffers = {abTk1, abTk2, abTk3};
            int[][] lengths = {piTkLen1, piTkLen2, piTkLen3};
            for (int i = 0; i < 3; i++) {
                // A null track is treated as empty, so its length becomes 0 instead of raising a
                // NullPointerException.
                byte[] track = tracks[i] == null ? new byte[0] : tracks[i];
                // Each caller buffer must hold the whole track. A shorter one throws here and the
                // call returns MSR_ERROR, possibly after earlier tracks were already copied.
                System.arraycopy(track, 0, buffers[i], 0, track.length);
                lengths[i][0] = track.length;
            }
        } catch (Exception e) {
            return GEDI_e_Ret.MSR_ERROR.getValue();
        }
        return GEDI_e_Ret.OK.getValue();
    }

    @Override
    public int lastError(int[] track1Error, int[] track2Error, int[] track3Error) {
        try {
            int[] errors = device.trackErrors();
            track1Error[0] = errors[0];
            track2Error[0] = errors[1];
            track3Error[0] = errors[2];
        } catch (Exception e) {
            return GEDI_e_Ret.MSR_ERROR.getValue();
        }
        return GEDI_e_Ret.OK.getValue();
    }
}
