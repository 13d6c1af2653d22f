package gedi;

import br.com.alvonia.gedi.GediCryptBase;
import br.com.alvonia.gedi.GediKeyboardBase;
import br.com.alvonia.gedi.GediKmsBase;

/**
 * Keys in the device's secure key memory; cryptography through the crypto module and PINs read
 * with the keyboard module.
 */
class KmsDriver extends GediKmsBase {
    private final GediCore device;
    private final GediKeyboardBase keyboard;
    private final GediCryptBase crypto;

    KmsDriver(GediCore device, GediKeyboardBase keyboard, GediCryptBase crypto) {
        this.device = device;
        this.keyboard = keyboard;
        this.crypto = crypto;
    }
}
