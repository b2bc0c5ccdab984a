package unnamed;

/** DrawUtil is the name some callers use for GraphicsUtil. */
public final class DrawUtil extends GraphicsUtil {
}
