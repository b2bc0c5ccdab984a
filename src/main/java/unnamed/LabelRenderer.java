/*
 * Draws single lines of text through Graphics.drawString after setting the font from FontHolder
 * and the colour masked to 24 bits. drawOutlinedText builds an outline from five drawText calls,
 * and the remaining methods forward their arguments unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text at a pixel position with a Graphics anchor and an RGB colour (a top alpha byte is ignored),
 * in the font that FontHolder holds.
 */
public class LabelRenderer {

    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
        // drawString takes no VCENTER, so a centred line is moved up by half its height.
        if ((anchor & Graphics.VCENTER) != 0) {
            // With a font 16 px high and y 100, the anchor becomes TOP and y becomes 92, so the
            // middle of the line sits at 100.
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
            y -= FontHolder.font.getHeight() >> 1;
        }
        // An anchor of 0 becomes TOP|LEFT, so callers can pass 0 for a plain top-left placement.
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        g.setFont(FontHolder.font);
        g.setColor(color & 0xffffff);
        g.drawString(text, x, y, anchor);
    }

    /**
     * The text drawn one pixel off in the four directions in outlineColor, then in color on top.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int outlineColor, int color) {
        // The four outline passes come first so that the final pass in color covers their centre;
        // in the other order the outline would hide the text.
        drawText(g, text, x - 1, y, anchor, outlineColor);
        drawText(g, text, x + 1, y, anchor, outlineColor);
        drawText(g, text, x, y - 1, anchor, outlineColor);
        drawText(g, text, x, y + 1, anchor, outlineColor);
        drawText(g, text, x, y, anchor, color);
    }

    // Callers' other names for drawText and drawOutlinedText.
    public static void drawText(Graphics g, String text, int x, int y, int anchor, int outlineColor, int color) { drawOutlinedText(g, text, x, y, anchor, outlineColor, color); }
    public static void drawLabel(Graphics g, String text, int x, int y, int anchor, int color) { drawText(g, text, x, y, anchor, color); }
    public static void drawString(Graphics g, String text, int x, int y, int anchor, int color) { drawText(g, text, x, y, anchor, color); }
    public static void drawTextInBox(Graphics g, String text, int x, int y, int anchor, int color) { drawText(g, text, x, y, anchor, color); }
}
