package unnamed;

/** Action is the name some callers use for GraphicsUtil. */
public final class Action extends GraphicsUtil {
}
