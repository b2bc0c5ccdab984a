package unnamed;

/**
 * The name some menus use for LabelRenderer.
 */
public class TextPainter extends LabelRenderer {
}
