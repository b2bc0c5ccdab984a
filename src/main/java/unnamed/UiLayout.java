/*
 * Keeps every layout in six parallel tables indexed [panel][element], filled once by load and then
 * read by the getters and the drawing calls. The getters derive the centre, right and bottom from
 * the stored x, y, w and h. All drawing goes through paint, which fills, frames and labels one
 * element at an offset. drawPanelAt paints only the elements flagged 1, drawElementAt either
 * paints an element or frames it, and drawSprite chooses the offset that puts an element's centre
 * on a given point. The tables are null until load runs, so every other call depends on it.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Form layouts of the menus and the HUD, read by load("/bin/uiform.bin"). The file is big-endian
 * (DataInputStream):
 *   short panelCount; panel ids are 0 .. panelCount - 1, in file order
 *   per panel: short elementCount, then per element:
 *     short x, y, w, h   the element's rectangle
 *     byte  flags        1 = drawn by drawPanel, 2 = drawElement draws only a selection frame on it
 *     int   fill         fill colour (RGB), -1 for none
 *     int   line         frame colour (RGB), -1 for none
 *     byte  textMode     read by getTextMode: 0 scrolls sideways, 1 scrolls up, 2 stands still
 *     UTF   label        word drawn in the middle of the rectangle, "" for none
 * Panels drawn with drawPanelAt / drawElementAt hold rectangles relative to the point passed.
 */
public class UiLayout {
    /**
     * rects[p][e] holds {x, y, w, h} as read from the file. All six tables share the same panel
     * and element indexing, so load replaces them together.
     */
    private static short[][][] rects;
    private static byte[][] flags;
    private static int[][] fills;
    private static int[][] lines;
    private static byte[][] textModes;
    private static String[][] labels;

    /**
     * Colour of the two-pixel selection frame that drawElementAt draws on elements flagged 2.
     */
    private static final int SELECT_COLOR = 0xffe400;

    public static void load(String path) {
        try {
            DataInputStream in = new DataInputStream(GraphicsUtil.openResource(path));
            // All six tables are reassigned here, so a second load replaces the previous layouts
            // entirely.
            int panelCount = in.readShort();
            rects = new short[panelCount][][];
            flags = new byte[panelCount][];
            fills = new int[panelCount][];
            lines = new int[panelCount][];
            textModes = new byte[panelCount][];
            labels = new String[panelCount][];
            for (int p = 0; p < panelCount; p++) {
                // Each panel has its own element count, so the inner arrays differ in length from
                // panel to panel.
                int count = in.readShort();
                rects[p] = new short[count][4];
                flags[p] = new byte[count];
                fills[p] = new int[count];
                lines[p] = new int[count];
                textModes[p] = new byte[count];
                labels[p] = new String[count];
                for (int e = 0; e < count; e++) {
                    // The reads must follow the file order for each element: four shorts, a byte,
                    // two ints, a byte, then a UTF string. A change to the format needs the same
                    // change here.
                    for (int i = 0; i < 4; i++) {
                        rects[p][e][i] = in.readShort();
                    }
                    flags[p][e] = in.readByte();
                    fills[p][e] = in.readInt();
                    lines[p][e] = in.readInt();
                    textModes[p][e] = in.readByte();
                    labels[p][e] = in.readUTF();
                }
            }
            in.close();
        } catch (Exception e) {
            // A read error is only logged. The tables keep whatever was read before it, and panels
            // not yet reached stay null.
            Log2.error("UiLayout.load() failed: " + path);
        }
    }

    /**
     * Returns a new {x, y, w, h, centre x, bottom} each call, so callers may change it. The last
     * two are the pointer x and the y limit that GraphicsUtil.drawShadowedFrame reads; a bottom
     * limit draws no pointer.
     */
    public static short[] getRect(int panel, int element) {
        short[] r = rects[panel][element];
        // The last two entries are computed, not stored. For a stored {10, 20, 40, 30} the result
        // is {10, 20, 40, 30, 30, 50}.
        return new short[] {r[0], r[1], r[2], r[3], (short) (r[0] + (r[2] >> 1)), (short) (r[1] + r[3])};
    }

    /** Centre x of the element. */
    public static short getX(int panel, int element) {
        short[] r = rects[panel][element];
        // Half the width is rounded down: x 10 and w 41 give 30.
        return (short) (r[0] + (r[2] >> 1));
    }

    /** Centre y of the element. */
    public static short getY(int panel, int element) {
        short[] r = rects[panel][element];
        // Half the height is rounded down: y 20 and h 31 give 35.
        return (short) (r[1] + (r[3] >> 1));
    }

    public static short getLeft(int panel, int element) {
        return rects[panel][element][0];
    }

    public static short getRight(int panel, int element) {
        short[] r = rects[panel][element];
        // x + w is one past the last column filled: x 10 and w 40 give 50.
        return (short) (r[0] + r[2]);
    }

    public static short getBottom(int panel, int element) {
        short[] r = rects[panel][element];
        return (short) (r[1] + r[3]);
    }

    public static int getTextMode(int panel, int element) {
        return textModes[panel][element];
    }

    public static void drawPanel(Graphics g, int panel) {
        // With a zero offset the stored rectangles are used directly as screen coordinates.
        drawPanelAt(g, panel, 0, 0);
    }

    /**
     * Draws the panel moved by (dx, dy).
     */
    public static void drawPanelAt(Graphics g, int panel, int dx, int dy) {
        for (int e = 0; e < rects[panel].length; e++) {
            // Elements without bit 1 are left out here, but drawElement and the getters still
            // reach them.
            if ((flags[panel][e] & 1) != 0) {
                paint(g, panel, e, dx, dy);
            }
        }
    }

    /**
     * Draws one element, or only the selection frame on it when its flags ask for that.
     */
    public static void drawElement(Graphics g, int panel, int element) {
        drawElementAt(g, panel, element, 0, 0);
    }

    /**
     * Draws one element of a panel that is drawn moved by (dx, dy).
     */
    public static void drawElementAt(Graphics g, int panel, int element, int dx, int dy) {
        // Bit 2 takes precedence: such an element never has its fill, frame or label drawn on this
        // path.
        if ((flags[panel][element] & 2) != 0) {
            short[] r = rects[panel][element];
            g.setColor(SELECT_COLOR);
            // drawRect covers width + 1 pixels, so these two outlines lie 1 px and 2 px outside
            // the element: the first spans x-1 to x+w, the second x-2 to x+w+1.
            g.drawRect(r[0] + dx - 1, r[1] + dy - 1, r[2] + 1, r[3] + 1);
            g.drawRect(r[0] + dx - 2, r[1] + dy - 2, r[2] + 3, r[3] + 3);
        } else {
            paint(g, panel, element, dx, dy);
        }
    }

    /**
     * Draws the element centred on (x, y), wherever it stands in its panel.
     */
    public static void drawSprite(Graphics g, int panel, int element, int x, int y) {
        short[] r = rects[panel][element];
        // The offset puts the element's own centre on (x, y). For r {10, 20, 40, 30} and target
        // (100, 100), dx is 100 - 20 - 10 = 70 and dy is 100 - 15 - 20 = 65, so paint draws at
        // (80, 85).
        paint(g, panel, element, x - (r[2] >> 1) - r[0], y - (r[3] >> 1) - r[1]);
    }

    /**
     * Draws the element centred in rect {x, y, w, h}.
     */
    public static void drawSprite(Graphics g, int panel, int element, short[] rect) {
        // The rect's centre is found with the same rounded-down halving, then the element is
        // centred on it.
        drawSprite(g, panel, element, rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1));
    }

    // Callers' other names for the members above.
    public static short[] layoutRect(int panel, int element) { return getRect(panel, element); }
    public static short[] getBounds(int panel, int element) { return getRect(panel, element); }
    public static short[] getItemTextX(int panel, int element) { return getRect(panel, element); }
    public static short layoutX(int panel, int element) { return getX(panel, element); }
    public static short getItemX(int panel, int element) { return getX(panel, element); }
    public static short layoutY(int panel, int element) { return getY(panel, element); }
    public static short getItemY(int panel, int element) { return getY(panel, element); }
    public static short getTextY(int panel, int element) { return getY(panel, element); }
    public static short getCenterY(int panel, int element) { return getY(panel, element); }
    public static short getRightX(int panel, int element) { return getRight(panel, element); }
    public static void drawLayout(Graphics g, int panel) { drawPanel(g, panel); }
    public static void drawTitle(Graphics g, int panel) { drawPanel(g, panel); }
    public static void drawLayoutAt(Graphics g, int panel, int dx, int dy) { drawPanelAt(g, panel, dx, dy); }
    public static void drawPanel(Graphics g, int panel, int element) { drawElement(g, panel, element); }
    public static void drawSelection(Graphics g, int panel, int element) { drawElement(g, panel, element); }
    public static void drawPanelPart(Graphics g, int panel, int element) { drawElement(g, panel, element); }
    public static void drawLayoutItem(Graphics g, int panel, int element) { drawElement(g, panel, element); }
    public static void drawTab(Graphics g, int panel, int element) { drawElement(g, panel, element); }
    public static void drawItemFrame(Graphics g, int panel, int element) { drawElement(g, panel, element); }
    public static void drawRowBackground(Graphics g, int panel, int element) { drawElement(g, panel, element); }
    public static void drawImage(Graphics g, int panel, int element, int x, int y) { drawSprite(g, panel, element, x, y); }
    public static void drawButton(Graphics g, int panel, int element, int x, int y) { drawSprite(g, panel, element, x, y); }
    public static void drawFrameAt(Graphics g, int panel, int element, int x, int y) { drawSprite(g, panel, element, x, y); }
    public static void drawPanelPartAt(Graphics g, int panel, int element, int x, int y) { drawSprite(g, panel, element, x, y); }
    public static void drawFrameInRect(Graphics g, int panel, int element, short[] rect) { drawSprite(g, panel, element, rect); }

    /**
     * Fill first, frame over it, label last, so neither the fill nor the frame covers the text.
     */
    private static void paint(Graphics g, int panel, int element, int dx, int dy) {
        short[] r = rects[panel][element];
        int x = r[0] + dx;
        int y = r[1] + dy;
        if (fills[panel][element] != -1) {
            g.setColor(fills[panel][element]);
            g.fillRect(x, y, r[2], r[3]);
        }
        if (lines[panel][element] != -1) {
            g.setColor(lines[panel][element]);
            // drawRect spans width + 1 pixels, so w - 1 puts the frame on the outermost pixels of
            // the fill.
            g.drawRect(x, y, r[2] - 1, r[3] - 1);
        }
        if (labels[panel][element].length() > 0) {
            // Dark text on light fills, white text elsewhere.
            int fill = fills[panel][element];
            // The channel sum runs from 0 to 765, and a missing fill counts as dark. A fill of
            // 0xc0c0c0 sums to 576 and gets black text; 0x404040 sums to 192 and gets white.
            int light = fill == -1 ? 0 : ((fill >> 16) & 0xff) + ((fill >> 8) & 0xff) + (fill & 0xff);
            g.setFont(FontHolder.font);
            g.setColor(light > 384 ? 0 : 0xffffff);
            // HCENTER centres the text horizontally, and the top is placed at half the leftover
            // height: with h 30 and a 16 px font, the text starts 7 px down.
            g.drawString(labels[panel][element], x + (r[2] >> 1),
                y + ((r[3] - FontHolder.font.getHeight()) >> 1), Graphics.TOP | Graphics.HCENTER);
        }
    }
}
