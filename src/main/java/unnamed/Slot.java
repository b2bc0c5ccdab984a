/*
 * Holds a typed, labelled entry with flags and fifteen id bytes that all start at -1.
 */
package unnamed;

public final class Slot {
	public static short count;
	public static Slot[] items;

	public byte type;
	public String label;
	public byte[] ids;
	public short flags;

	public Slot() {
		ids = new byte[15];
		flags = 0;

		for (int i = 0; i < 15; i++) {
			ids[i] = -1;
		}
	}
}
