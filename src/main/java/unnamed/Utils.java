package unnamed;

/** Utils is the name Actor uses for GraphicsUtil. */
public final class Utils extends GraphicsUtil {
    // callers' names for randomInRange, angleOf and randomPercent
    public static short randomRange(int min, int max) {
        return randomInRange(min, max);
    }

    public static int angle(int x, int y) {
        return angleOf(x, y);
    }

    public static byte random() {
        return randomPercent();
    }
}
