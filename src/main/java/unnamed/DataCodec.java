package unnamed;

import java.io.DataInputStream;

/**
 * Crafting recipes of the synthesis screen (ShopScreen.loadItemCache), read once from /bin/recipe.bin:
 * short count, then per equipment kind: byte n, short row[n]. A row is {unused, material, amount, ...,
 * money}; a material of 100 or more is equipment id + 100, below 100 a goods id.
 */
public final class DataCodec {
    private static short[][] recipes;

    /** The recipe row of an equipment kind; a kind without a row needs no material and no money. */
    public static short[] toShorts(short kind) {
        if (recipes == null) {
            load();
        }
        if (kind >= 0 && kind < recipes.length && recipes[kind] != null) {
            return recipes[kind];
        }
        return new short[2];
    }

    private static void load() {
        recipes = new short[0][];
        try {
            DataInputStream in = GraphicsUtil.openBinStream("recipe.bin");
            short[][] rows = new short[in.readShort()][];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = new short[in.readByte()];
                for (int j = 0; j < rows[i].length; j++) {
                    rows[i][j] = in.readShort();
                }
            }
            in.close();
            recipes = rows;
        } catch (Exception e) {
            // no recipe file: every kind reads as the empty row
        }
    }
}
