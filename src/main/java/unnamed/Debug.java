package unnamed;

/** Debug is ItemManager's name for Log2's debug output. */
public final class Debug {
	public static void log(String s) {
		Log2.debug(s);
	}
}
