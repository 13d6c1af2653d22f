package gedi;

import android.view.KeyEvent;

/**
 * Told by the device of a key going down on its keypad.
 */
interface KeyListener {
    void onKeyEvent(KeyEvent keyEvent);
}
