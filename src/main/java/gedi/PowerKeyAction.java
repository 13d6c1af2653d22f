package gedi;

/**
 * What the device does when its power key is pressed.
 */
enum PowerKeyAction {
    RESET,
    POWEROFF,
    NONE
}
