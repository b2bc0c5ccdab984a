package game;

/**
 * The system options list of the menu (ShopScreen.update, tab 16 item 0): back to title, sound 50,
 * effects 50, mute, effects off, help.
 */
public final class GameSettingsHolder {
    /** Number of rows in the options list. */
    public static final byte optionCount = 6;
}
