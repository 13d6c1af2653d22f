/*
 * Adapts a terminal keypad to the GediKeyboardBase contract, sending every hardware call through a
 * GediCore device. Keys arrive by three routes that share state. On-screen buttons bound in Set
 * write pressedKey when clicked. Get polls device.readKey every 50 ms and maps each code into
 * pressedKey until a device key-down event or the timeout ends the loop. Scan installs a listener
 * that maps each key-down into lastKey. Device failures become GediException with KBD_ERROR,
 * except inside Scan's listener, where they are only printed.
 */
package gedi;

import android.view.KeyEvent;
import android.view.View;

import br.com.alvonia.Logger;
import br.com.alvonia.gedi.GediKeyboardBase;
import br.com.alvonia.gedi.KeyboardButtons;
import br.com.alvonia.gedi.enums.GEDI_KBD_e_Key;
import br.com.alvonia.gedi.enums.GEDI_KBD_e_PowerKeyMode;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_KBD_st_Info;

class KeyboardImpl extends GediKeyboardBase {
	private static final Logger LOG = Logger.getLogger(KeyboardImpl.class.getName());

	private GediCore device;
	/**
	 * Null until Set runs, so getButtons returns null before the first Set.
	 */
	private KeyboardButtons buttons;
	/**
	 * Written by button clicks and by Get's polling loop, and returned by Get.
	 */
	private GEDI_KBD_e_Key pressedKey = GEDI_KBD_e_Key.NONE;
	/**
	 * Written only by the listener that Scan installs, and returned by Scan.
	 */
	private GEDI_KBD_e_Key lastKey = GEDI_KBD_e_Key.NONE;
	private KeyEventCode keyCode;
	/**
	 * Set to true by the listener Get installs when a key-down event arrives, which ends Get's
	 * polling loop.
	 */
	boolean keyDown;

	KeyboardImpl(GediCore device) {
		this.device = device;
	}

	/**
	 * Gives each of the thirteen on-screen buttons (digits 0 to 9, enter, cancel, clear) a click
	 * listener that stores its key in pressedKey. It needs buttons to be non-null, and only Set
	 * calls it, right after creating them.
	 */
	private void bindButtons() {
		buttons.button0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pressedKey = GEDI_KBD_e_Key.NUM0;
			}
		});
		buttons.button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pressedKey = GEDI_KBD_e_Key.NUM1;
			}
		});
		buttons.button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pressedKey = GEDI_KBD_e_Key.NUM2;
			}
		});
		buttons.button3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pressedKey = GEDI_KBD_e_Key.NUM3;
			}
		});
		buttons.button4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pressedKey = GEDI_KBD_e_Key.NUM4;
			}
		});
		buttons.button5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pressedKey = GEDI_KBD_e_Key.NUM5;
			}
		});
		buttons.button6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pressedKey = GEDI_KBD_e_Key.NUM6;
			}
		});
		buttons.button7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pressedKey = GEDI_KBD_e_Key.NUM7;
			}
		});
		buttons.button8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pressedKey = GEDI_KBD_e_Key.NUM8;
			}
		});
		buttons.button9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pressedKey = GEDI_KBD_e_Key.NUM9;
			}
		});
		buttons.buttonEnter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pressedKey = GEDI_KBD_e_Key.ENTER;
			}
		});
		buttons.buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pressedKey = GEDI_KBD_e_Key.CANCEL;
			}
		});
		buttons.buttonClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pressedKey = GEDI_KBD_e_Key.CLEAR;
			}
		});
	}

	@Override
	public void Set(GEDI_KBD_st_Info keyboardInfo) throws GediException {
		this.buttons = new KeyboardButtons(keyboardInfo);
		LOG.debug("[Set] This: " + this + " " + System.identityHashCode(this) + "\nButtons: " + this.buttons.describe());
		// Drops a key left over from the previous layout; otherwise a Get with no timeout would
		// return it.
		this.pressedKey = GEDI_KBD_e_Key.NONE;
		this.bindButtons();
	}

	@Override
	public GEDI_KBD_e_Key Get(int iTimeout, boolean bClear) throws GediException {
		// Reset on entry so that a key-down seen during an earlier call cannot end this call's
		// loop early.
		this.keyDown = false;
		if (bClear) {
			try {
				this.device.clearKeyBuffer();
			} catch (Exception e) {
				e.printStackTrace();
				throw new GediException(GEDI_e_Ret.KBD_ERROR, "[Get] error.", e);
			}
		}
		// With a timeout of zero or less nothing is polled, and the current pressedKey, such as
		// one set by a button click, is returned unchanged.
		if (iTimeout > 0) {
			try {
				this.device.setKeyListener(new KeyListener() {

					@Override
					public void onKeyEvent(KeyEvent keyEvent) {
						// Only key-down actions count; key-up and other actions leave keyDown
						// false, so polling goes on.
						if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
							KeyboardImpl.this.keyDown = true;
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				throw new GediException(GEDI_e_Ret.KBD_ERROR, "[Get] error.", e);
			}
			try {
				// Elapsed time is checked before each 50 ms sleep. Example: with iTimeout 200 the
				// loop makes about four reads, then breaks once 200 ms have passed, unless a
				// key-down ends it sooner.
				long time = System.currentTimeMillis();
				do {
					// Integer.MAX_VALUE waits without a timeout
					if (!(System.currentTimeMillis() - time < iTimeout) && !(iTimeout == Integer.MAX_VALUE)) {
						break;
					}
					Thread.sleep(50L);
					KeyEventCode keyCode = this.device.readKey();
					// Each read overwrites pressedKey, so the result comes from the last read
					// before the loop ends. A read of NONE wipes out a key seen on an earlier
					// pass, and any code not listed maps to INVALID.
					switch (keyCode) {
						case NONE:
							this.pressedKey =  GEDI_KBD_e_Key.NONE;
							break;
						case KEY_0:
							this.pressedKey =  GEDI_KBD_e_Key.NUM0;
							break;
						case KEY_1:
							this.pressedKey =  GEDI_KBD_e_Key.NUM1;
							break;
						case KEY_2:
							this.pressedKey =  GEDI_KBD_e_Key.NUM2;
							break;
						case KEY_3:
							this.pressedKey =  GEDI_KBD_e_Key.NUM3;
							break;
						case KEY_4:
							this.pressedKey =  GEDI_KBD_e_Key.NUM4;
							break;
						case KEY_5:
							this.pressedKey =  GEDI_KBD_e_Key.NUM5;
							break;
						case KEY_6:
							this.pressedKey =  GEDI_KBD_e_Key.NUM6;
							break;
						case KEY_7:
							this.pressedKey =  GEDI_KBD_e_Key.NUM7;
							break;
						case KEY_8:
							this.pressedKey =  GEDI_KBD_e_Key.NUM8;
							break;
						case KEY_9:
							this.pressedKey =  GEDI_KBD_e_Key.NUM9;
							break;
						case KEY_UP:
							this.pressedKey =  GEDI_KBD_e_Key.UP;
							break;
						case KEY_DOWN:
							this.pressedKey =  GEDI_KBD_e_Key.DOWN;
							break;
						case KEY_CANCEL:
							this.pressedKey =  GEDI_KBD_e_Key.CANCEL;
							break;
						case KEY_CLEAR:
							this.pressedKey =  GEDI_KBD_e_Key.CLEAR;
							break;
						case KEY_ENTER:
							this.pressedKey =  GEDI_KBD_e_Key.ENTER;
							break;
						case KEY_HOME:
							this.pressedKey = GEDI_KBD_e_Key.HOME;
							break;
						default:
							this.pressedKey =  GEDI_KBD_e_Key.INVALID;
					}
				}
				while (!this.keyDown);
			} catch (Exception e) {
				throw new GediException(GEDI_e_Ret.KBD_ERROR, "[Get] Error.", e);
			}
		}
		return this.pressedKey;
	}

	/**
	 * Lets package code discard a stored key so that a later Get with no timeout returns NONE.
	 */
	void clearPressedKey() {
		this.pressedKey = GEDI_KBD_e_Key.NONE;
	}

	@Override
	public GEDI_KBD_e_Key Scan() throws GediException {
		try {
			// The listener runs on the device's event path, apart from this call, and records each
			// key-down in lastKey.
			this.device.setKeyListener(new KeyListener() {

				@Override
				public void onKeyEvent(KeyEvent keyEvent) {
					try {
						if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
							if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
								KeyboardImpl.this.keyCode = KeyboardImpl.this.device.readKey();
								switch (KeyboardImpl.this.keyCode) {
									case NONE:
										lastKey = GEDI_KBD_e_Key.NONE;
										break;
									case KEY_0:
										lastKey = GEDI_KBD_e_Key.NUM0;
										break;
									case KEY_1:
										lastKey = GEDI_KBD_e_Key.NUM1;
										break;
									case KEY_2:
										lastKey = GEDI_KBD_e_Key.NUM2;
										break;
									case KEY_3:
										lastKey = GEDI_KBD_e_Key.NUM3;
										break;
									case KEY_4:
										lastKey = GEDI_KBD_e_Key.NUM4;
										break;
									case KEY_5:
										lastKey = GEDI_KBD_e_Key.NUM5;
										break;
									case KEY_6:
										lastKey = GEDI_KBD_e_Key.NUM6;
										break;
									case KEY_7:
										lastKey = GEDI_KBD_e_Key.NUM7;
										break;
									case KEY_8:
										lastKey = GEDI_KBD_e_Key.NUM8;
										break;
									case KEY_9:
										lastKey = GEDI_KBD_e_Key.NUM9;
										break;
									case KEY_UP:
										lastKey = GEDI_KBD_e_Key.UP;
										break;
									case KEY_DOWN:
										lastKey = GEDI_KBD_e_Key.DOWN;
										break;
									case KEY_CANCEL:
										lastKey = GEDI_KBD_e_Key.CANCEL;
										break;
									case KEY_CLEAR:
										lastKey = GEDI_KBD_e_Key.CLEAR;
										break;
									case KEY_ENTER:
										lastKey = GEDI_KBD_e_Key.ENTER;
										break;
									case KEY_HOME:
										lastKey = GEDI_KBD_e_Key.HOME;
										break;
									default:
										lastKey = GEDI_KBD_e_Key.INVALID;
								}
							}
						}
						// Runs after every event, key-down or not, so the device buffer is emptied
						// each time.
						KeyboardImpl.this.device.clearKeyBuffer();
					} catch (Exception e) {
						// Failures here happen inside the listener rather than in Scan's caller,
						// so they are printed and never reach the caller.
						e.printStackTrace();
						try {
							throw new GediException(GEDI_e_Ret.KBD_ERROR, "[Scan] error.", e);
						} catch (GediException e2) {
							e2.printStackTrace();
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			throw new GediException(GEDI_e_Ret.KBD_ERROR, "[Scan] error.", e);
		}
		// Returned right away, before the new listener has handled any event, so it reflects an
		// earlier key-down, or NONE if there has been none.
		return lastKey;
	}

	@Override
	public void SoundSet(boolean enable, int frequency, int duration) throws GediException {
		try {
			// The three settings are applied in order, so a failure in a later one leaves the
			// earlier ones in effect.
			this.device.setKeySoundEnabled(enable);
			this.device.setKeySoundFrequency(frequency);
			this.device.setKeySoundDuration(duration);
		} catch (Exception e) {
			e.printStackTrace();
			throw new GediException(GEDI_e_Ret.KBD_ERROR, "[SoundSet] error.", e);
		}
	}

	@Override
	public void PowerKeyModeSet(GEDI_KBD_e_PowerKeyMode mode) throws GediException {
		PowerKeyAction powerKeyAction;
		if (mode == GEDI_KBD_e_PowerKeyMode.RESET) {
			powerKeyAction = PowerKeyAction.RESET;
		} else if (mode == GEDI_KBD_e_PowerKeyMode.POWEROFF) {
			powerKeyAction = PowerKeyAction.POWEROFF;
		} else {
			// Any mode other than RESET, POWEROFF or NONE, including null, is rejected before the
			// device is touched.
			if ( mode != GEDI_KBD_e_PowerKeyMode.NONE) {
				throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[PowerKeyModeSet] Invalid Parameter.");
			}
			powerKeyAction = PowerKeyAction.NONE;
		}
		try {
			this.device.setPowerKeyMode(powerKeyAction);
		} catch ( Exception e ) {
			e.printStackTrace();
			throw new GediException(GEDI_e_Ret.KBD_ERROR, "[PowerKeyModeSet] error.", e);
		}
	}

	@Override
	public GEDI_KBD_e_PowerKeyMode PowerKeyModeGet() throws GediException {
		PowerKeyAction powerKeyAction;
		try {
			powerKeyAction = this.device.getPowerKeyMode();
		} catch (Exception e) {
			e.printStackTrace();
			throw new GediException(GEDI_e_Ret.KBD_ERROR, "[PowerKeyModeGet] error.", e);
		}
		// Any device action other than RESET or POWEROFF, including null, is reported as NONE.
		if (powerKeyAction == PowerKeyAction.RESET) {
			return GEDI_KBD_e_PowerKeyMode.RESET;
		}
		if (powerKeyAction == PowerKeyAction.POWEROFF) {
			return GEDI_KBD_e_PowerKeyMode.POWEROFF;
		}
		return GEDI_KBD_e_PowerKeyMode.NONE;
	}

	public KeyboardButtons getButtons(){
		return this.buttons;
	}

	@Override
    public void ClearButtonBehaviorConfig(boolean enable) throws GediException {
		try {
			// The flag is forwarded as is; any failure becomes KBD_ERROR without a printed stack
			// trace.
			device.setClearButtonBehavior(enable);
		} catch (Exception e) {
			throw new GediException(GEDI_e_Ret.KBD_ERROR, "[ClearButtonBehaviorConfig] error.", e);
		}
	}

	@Override
	public void CancelButtonBehaviorConfig(boolean enable) throws GediException {
		try {
			device.setCancelButtonBehavior(enable);
		} catch (Exception e) {
			throw new GediException(GEDI_e_Ret.KBD_ERROR, "[CancelButtonBehaviorConfig] error.", e);
		}
	}
}
