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

	private LedDriver led2;
    
	private KeyboardImpl keyboard2;

	private RandomGeneratorImpl crypto2;

	private KmsDriver kms2;
	
	private MsrDriver msr2;

	private SmartDriver smart2;

	private ContactlessDriver contactless2;

	private PrinterDriver printer2;

	private AudioDriver audio2;

	private ClockImpl clock;

    private PmDriver pm;
    
	private InfoDriver info2;

    private SystemDriver system;

	public GediImpl(Context context) {
		appContext = context.getApplicationContext();

		core = new GediCore(appContext);
				
		led2 = new LedDriver(core);
		
		keyboard2 = new KeyboardImpl(core);

		crypto2 = new RandomGeneratorImpl(core);

		msr2 = new MsrDriver(core,appContext);
	
		smart2 = new SmartDriver(core,appContext);

		contactless2 = new ContactlessDriver(core,appContext);

		kms2 = new KmsDriver(core, keyboard2, crypto2);

		audio2 = new AudioDriver(core);

		printer2 = new PrinterDriver(core);

		clock = new ClockImpl(core, appContext);
		
		pm = new PmDriver(core, appContext);
		
		info2 = new InfoDriver(core, appContext);

		system = new SystemDriver(core);
	}

	@Override
	public void EnterEng(String engPassword) throws GediException {


	}

	@Override
	public String VersionGet() {
		return "2.0.3-afd9ea1";
	}

	@Override
	public GediInfoBase getINFO() {
		return info2;
	}

	@Override
	public GediCryptBase getCRYPT() {
		return crypto2;
	}

	@Override
	public GediKeyboardBase getKBD() {
		return keyboard2;
	}

	@Override
	public GediKmsBase getKMS() {
		return kms2;
	}

	@Override
	public SmartDevice getSMART() {
		return smart2;
	}

	@Override
	public MsrDevice getMSR() {
		return msr2;
	}

	@Override
	public ContactlessBase getCL() { return contactless2; }

	@Override
	public GediClockBase getCLOCK() { return clock; }

	@Override
	public IPM getPM() { return pm; }

	@Override
	public IPRNTR getPRNTR() {
		return printer2;
	}

	@Override
	public IAUDIO getAUDIO() { return audio2; }

	@Override
	public LedDevice getLED() { return led2; }

    @Override
    public ISYS getSYS() {
        return system;
    }
}
