/*
 * Holds constant short and int tables for implementers to share. Each row of jobTable and
 * skillGroupTable is a flat short array whose length is a multiple of four; row 9 of
 * skillGroupTable is empty.
 */
package unnamed;

public abstract interface BattleTables
{
    public static final short[][] jobTable = { { 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 0, 0, 1, 2 }, { 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 6, 6, 10, 14, 7, 7, 11, 15, 8, 8, 12, 16, 9, 9, 13, 17 }, { 18, 18, 21, 24, 19, 19, 22, 25, 20, 20, 23, 26 }, { 27, 27, 28, 29 }, { 30, 30, 31, 32 }, { 3, 3, 4, 5 }, { 3, 3, 4, 5 } };

    /**
     * Each value is a single distinct bit, so any of them can be ORed together and tested one by
     * one.
     */
    public static final int[] flagValues = { 32, 64, 1024, 256, 512, 2048 };

    public static final short[][] skillGroupTable = { { 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 0, 0, 1, 2 }, { 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 6, 6, 10, 14, 7, 7, 11, 15, 8, 8, 12, 16, 9, 9, 13, 17 }, { 48, 48, 49, 50, 51, 51, 52, 53, 54, 54, 55, 56 }, { 0, 0, 1, 2 }, { 57, 57, 58, 59 }, new short[0], { 18, 18, 19, 20, 21, 21, 22, 23, 24, 24, 25, 26, 27, 27, 28, 29, 30, 30, 31, 32, 33, 33, 34, 35, 36, 36, 37, 38, 39, 39, 40, 41, 42, 42, 43, 44, 45, 45, 46, 47 }, { 3, 3, 4, 5 }, { 60, 60, 61, 62 }, { 3, 3, 4, 5 } };
    
    /**
     * initReady always returns true, so ready reads true once the interface's fields are
     * initialized.
     */
    public static final boolean ready = initReady();
    
    static boolean initReady() {
		return true;
    }
}
