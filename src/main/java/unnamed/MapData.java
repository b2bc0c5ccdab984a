/*
 * A single static table slot, null until something assigns it.
 */
package unnamed;

/** MapData is ShopScreen's name for the area rows of n1.bin: npcData is ResourceLoader.itemFields (7 fields a row). */
public final class MapData {
    public static String[] npcData = null;
}
