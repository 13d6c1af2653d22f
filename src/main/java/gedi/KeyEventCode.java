package gedi;

/**
 * The keys the device's keypad reports; NONE when no key is in its buffer.
 */
public enum KeyEventCode {
    NONE,
    KEY_0,
    KEY_1,
    KEY_2,
    KEY_3,
    KEY_4,
    KEY_5,
    KEY_6,
    KEY_7,
    KEY_8,
    KEY_9,
    KEY_UP,
    KEY_DOWN,
    KEY_CANCEL,
    KEY_CLEAR,
    KEY_ENTER,
    KEY_HOME
}
