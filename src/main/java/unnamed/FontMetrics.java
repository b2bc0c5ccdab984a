/*
 * Estimates text width by counting characters. The per-character width is copied from
 * FontHolder.fontHeight by init and is 12 until init runs.
 */
package unnamed;

/**
 * Widths of the game's text: a full-width glyph takes charWidth pixels and a character below 127
 * half of it, as the text drawers step them.
 */
public class FontMetrics {
    public static byte charWidth = 12;

    public static void init() {
        charWidth = FontHolder.fontHeight;
    }

    public static short stringWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            // With a width of 12, "ab中" measures 6 + 6 + 12 = 24.
            width += text.charAt(i) < 127 ? charWidth >> 1 : charWidth;
        }
        return (short) width;
    }
}
