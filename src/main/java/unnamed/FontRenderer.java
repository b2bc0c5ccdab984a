package unnamed;

/**
 * The name some menus use for FontMetrics.
 */
public class FontRenderer extends FontMetrics {
}
