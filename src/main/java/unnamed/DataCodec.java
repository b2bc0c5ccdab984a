/*
 * A one-call alias: toShorts returns ResourceLoader.findItem(kind) as it is, the recipe row for
 * that kind.
 */
package unnamed;

/**
 * The synthesis screen's name for the crafting recipes that n1.bin holds (ResourceLoader.findItem):
 * a row is {kind, material, amount, ..., money}; a material of 100 or more is equipment id + 100,
 * below 100 a goods id.
 */
public final class DataCodec {

    public static short[] toShorts(short kind) {
        return ResourceLoader.findItem(kind);
    }
}
