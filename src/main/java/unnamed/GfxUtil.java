package unnamed;

/** GfxUtil is the name some callers use for GraphicsUtil. */
public final class GfxUtil extends GraphicsUtil {
}
