/*
 * Holds the single device object for the process and hands out one lazily created component per
 * hardware interface. createDevice picks a concrete subclass from Build.MODEL. init runs it on a
 * background thread, while getInstance(Context) runs it inline, and both write instance only while
 * holding instanceLock. Each component getter creates an anonymous subclass of the matching base
 * class on its first call and returns that same object afterwards. A device subclass can override
 * a getter to supply its own component.
 */
package br.com.alvonia.gedi;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.IAUDIO;
import br.com.alvonia.gedi.interfaces.ICL;
import br.com.alvonia.gedi.interfaces.ICLOCK;
import br.com.alvonia.gedi.interfaces.ICRYPT;
import br.com.alvonia.gedi.interfaces.IGEDI;
import br.com.alvonia.gedi.interfaces.IINFO;
import br.com.alvonia.gedi.interfaces.IKBD;
import br.com.alvonia.gedi.interfaces.IKMS;
import br.com.alvonia.gedi.interfaces.ILED;
import br.com.alvonia.gedi.interfaces.IMSR;
import br.com.alvonia.gedi.interfaces.IPM;
import br.com.alvonia.gedi.interfaces.IPRNTR;
import br.com.alvonia.gedi.interfaces.ISMART;
import br.com.alvonia.gedi.interfaces.ISYS;

import gedi.GediImpl;
import gedi.Gpos700Gedi;
import gedi.Gpos720Gedi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class GEDI implements IGEDI {
    /**
     * Volatile so that an instance written by init's background thread is seen by other threads;
     * it can still be null when no model matched.
     */
    private static volatile GEDI instance;
    /**
     * Every path that writes instance holds this lock, so two creators cannot both store a device.
     */
    private static final Object instanceLock = new Object();
    private AudioBase audio;
    private GediCryptBase crypto;
    private ContactlessBase contactless;
    private SysDevice sys;
    private GediInfoBase info;
    private GediKmsBase kms;
    private GediKeyboardBase keyboard;
    private SmartDevice smart;
    private MsrDevice msr;
    private PmDevice pm;
    private PrinterBase printer;
    private LedDevice led;
    private GediClockBase clock;
    /**
     * Set only by the Context constructor; the no-argument constructor leaves it null, and that
     * null is what getCLOCK then passes on.
     */
    private Context context;

    protected GEDI() {}

    // keeps the application context for the default clock
    protected GEDI(Context context) {
        // The application context is kept instead of the one passed in, so the long-lived
        // singleton does not hold a shorter-lived context such as an Activity.
        this.context = context.getApplicationContext();
    }

    // picks the implementation matching the device model; unknown models yield null
    // (its callers hold instanceLock; taking the class lock here too would deadlock getInstance)
    private static GEDI createDevice(Context context) {
        String model = Build.MODEL;
        GEDI newInstance = null;
        // Exact, case-sensitive comparison: "GPOS700X" gets Gpos700Gedi, while "gpos700" or any
        // other model leaves newInstance null.
        if (model.equals("GPOS720"))
            newInstance = new Gpos720Gedi(context);
        else if (model.equals("GPOS760") || model.equals("GPOS790"))
            newInstance = new GediImpl(context);
        else if (model.equals("GPOS780") || model.equals("GPOS700X") || model.equals("GPOS700 MINI") || model.equals("GPOS700"))
            newInstance = new Gpos700Gedi(context);
        // Logged on every call, including when no model matched and null is returned.
        Log.i("GEDI", "getInstance 2.0.3-afd9ea1" + " | " + model);
        return newInstance;
    }

    /**
     * Starts creation on a new thread and returns after sleeping about 5 ms, so instance can still
     * be null on return and getInstance() may then return null. The thread takes only
     * instanceLock, not the class lock that init holds, so it never waits for init to return.
     */
    public static synchronized void init(final Context context) {
        if (instance == null) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    synchronized (instanceLock) {
                        // Checked again under the lock, because getInstance(Context) may have
                        // created the device after init's outer check.
                        if (instance == null) {
                            instance = createDevice(context);
                        }
                    }
                }
            };
            thread.start();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt only cuts the wait short; creation carries on in its own thread.
                e.printStackTrace();
            }
        }
    }

    /**
     * If init's thread is creating the device, this waits on instanceLock and then returns that
     * thread's result. If init never ran, or its thread found no model, it tries createDevice
     * inline.
     */
    public static synchronized IGEDI getInstance(Context context) {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = createDevice(context);
            }
            return instance;
        }
    }

    /**
     * Never creates anything; returns null until some path has stored a device.
     */
    public static synchronized IGEDI getInstance() {
        synchronized (instanceLock) {
            return instance;
        }
    }

    int parseVersion(int[] version_number, int[] version_name, int[] customer_id, long[] version_date)
    {
        final String versionStr = VersionGet();
        final Pattern versionPattern = Pattern.compile("^(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)$");
        Matcher m = versionPattern.matcher(versionStr);
        if (m.matches()) {
            version_number[0] = Integer.parseInt(m.group(1));
            version_name[0] = Integer.parseInt(m.group(2));
            customer_id[0] = Integer.parseInt(m.group(3));
            version_date[0] = Integer.parseInt(m.group(4));
        }
        return GEDI_e_Ret.OK.getValue();
    }

    @Override
    public String VersionGet() {
        // Also read by parseVersion, and through it by the native VersionGet callback.
        return "2.0.3-afd9ea1";
    }

    @Override
    public IAUDIO getAUDIO() {
        if (audio == null) {
            // The base class is abstract, hence the empty anonymous subclass; it is created once
            // and reused by later calls.
            audio = new AudioBase() { };
        }
        return audio;
    }

    @Override
    public ICL getCL() {
        if (contactless == null) {
            contactless = new ContactlessBase() { };
        }
        return contactless;
    }

    @Override
    public ICRYPT getCRYPT() {
        if (crypto == null) {
            crypto = new GediCryptBase() { };
        }
        return crypto;
    }

    @Override
    public IINFO getINFO() {
        if (info == null) {
            info = new GediInfoBase() { };
        }
        return info;
    }

    @Override
    public IKMS getKMS() {
        if (kms == null) {
            kms = new GediKmsBase() { };
        }
        return kms;
    }

    @Override
    public IKBD getKBD() {
        if (keyboard == null) {
            keyboard = new GediKeyboardBase() { };
        }
        return keyboard;
    }

    @Override
    public IMSR getMSR() {
        if (msr == null) {
            msr = new MsrDevice() { };
        }
        return msr;
    }

    @Override
    public ISMART getSMART() {
        if (smart == null) {
            smart = new SmartDevice() { };
        }
        return smart;
    }

    @Override
    public IPM getPM() {
        if (pm == null) {
            pm = new PmDevice() { };
        }
        return pm;
    }

    @Override
    public IPRNTR getPRNTR() {
        if (printer == null) {
            printer = new PrinterBase() { };
        }
        return printer;
    }

    @Override
    public ILED getLED() {
        if (led == null) {
            led = new LedDevice() { };
        }
        return led;
    }

    public ISYS getSYS() {
        if (sys == null) {
            sys = new SysDevice() { };
        }
        return sys;
    }

    public ICLOCK getCLOCK() {
        if (clock == null) {
            // Receives the stored application context, which is null when the no-argument
            // constructor was used.
            clock = new GediClockBase(context) { };
        }
        return clock;
    }

    @Override
    public void EnterEng(String validation) throws GediException {
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }

}
