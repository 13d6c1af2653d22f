/*
 * Builds one instance of each device driver over a single GediCore made from the application
 * context, and hands those same instances out through the GEDI getters. Every driver receives that
 * one core. The constructor does all the wiring, so each device getter returns an object that
 * already exists and never creates a new one. The key-management driver is built from the keyboard
 * and random-generator instances made before it, so it must come after them.
 */
package gedi;

import android.content.Context;

import br.com.alvonia.Logger;
import br.com.alvonia.gedi.ContactlessBase;
import br.com.alvonia.gedi.GEDI;
import br.com.alvonia.gedi.GediClockBase;
import br.com.alvonia.gedi.GediCryptBase;
import br.com.alvonia.gedi.GediInfoBase;
import br.com.alvonia.gedi.GediKeyboardBase;
import br.com.alvonia.gedi.GediKmsBase;
import br.com.alvonia.gedi.LedDevice;
import br.com.alvonia.gedi.MsrDevice;
import br.com.alvonia.gedi.SmartDevice;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.IAUDIO;
import br.com.alvonia.gedi.interfaces.IPM;
import br.com.alvonia.gedi.interfaces.IPRNTR;
import br.com.alvonia.gedi.interfaces.ISYS;

public class GediImpl extends GEDI {
	
	private static final Logger LOGGER = Logger.getLogger(GediImpl.class.getName());
	
	private Context appContext;
	
	private GediCore core;

	private LedDriver led;
    
	private KeyboardImpl keyboard;

	private RandomGeneratorImpl crypto;

	private KmsDriver kms;
	
	private MsrDriver msr;

	private SmartDriver smart;

	private ContactlessDriver contactless;

	private PrinterDriver printer;

	private AudioDriver audio;

	private ClockImpl clock;

    private PmDriver pm;
    
	private InfoDriver info;

    private SystemDriver system;

	public GediImpl(Context context) {
		// Keeps the application context rather than the one passed in, so this long-lived object
		// does not hold on to a shorter-lived component's context.
		appContext = context.getApplicationContext();

		// This single core is passed to every driver below, so they all work through the same
		// object.
		core = new GediCore(appContext);
				
		led = new LedDriver(core);
		
		keyboard = new KeyboardImpl(core);

		crypto = new RandomGeneratorImpl(core);

		msr = new MsrDriver(core,appContext);
	
		smart = new SmartDriver(core,appContext);

		contactless = new ContactlessDriver(core,appContext);

		// Takes the keyboard and crypto fields. Moving this line above their assignments would
		// hand it null.
		kms = new KmsDriver(core, keyboard, crypto);

		audio = new AudioDriver(core);

		printer = new PrinterDriver(core);

		clock = new ClockImpl(core, appContext);
		
		pm = new PmDriver(core, appContext);
		
		info = new InfoDriver(core, appContext);

		system = new SystemDriver(core);
	}

	/**
	 * Ignores the password, does nothing and throws nothing.
	 */
	@Override
	public void EnterEng(String engPassword) throws GediException {


	}

	@Override
	public String VersionGet() {
		return "2.0.3-afd9ea1";
	}

	@Override
	public GediInfoBase getINFO() {
		return info;
	}

	/**
	 * The CRYPT interface is served by the same RandomGeneratorImpl instance that the KMS driver
	 * was built with.
	 */
	@Override
	public GediCryptBase getCRYPT() {
		return crypto;
	}

	@Override
	public GediKeyboardBase getKBD() {
		return keyboard;
	}

	@Override
	public GediKmsBase getKMS() {
		return kms;
	}

	@Override
	public SmartDevice getSMART() {
		return smart;
	}

	@Override
	public MsrDevice getMSR() {
		return msr;
	}

	@Override
	public ContactlessBase getCL() { return contactless; }

	@Override
	public GediClockBase getCLOCK() { return clock; }

	@Override
	public IPM getPM() { return pm; }

	@Override
	public IPRNTR getPRNTR() {
		return printer;
	}

	@Override
	public IAUDIO getAUDIO() { return audio; }

	@Override
	public LedDevice getLED() { return led; }

    @Override
    public ISYS getSYS() {
        return system;
    }
}
