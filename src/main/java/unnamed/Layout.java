/*
 * Forwards each call to UiLayout unchanged. Because it extends UiLayout, it reads the same static
 * tables, so UiLayout.load must have run before any of these is used.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The name some menus use for UiLayout, with their names for its members.
 */
public class Layout extends UiLayout {

    public static short[] rectOf(int panel, int element) { return getRect(panel, element); }
    public static short[] elementRect(int panel, int element) { return getRect(panel, element); }
    public static short xOf(int panel, int element) { return getX(panel, element); }
    public static short elementX(int panel, int element) { return getX(panel, element); }
    /**
     * yOf, elementY and centerY all return the centre y (top + h/2), not the top edge;
     * elementBottom returns top + h.
     */
    public static short yOf(int panel, int element) { return getY(panel, element); }
    public static short elementY(int panel, int element) { return getY(panel, element); }
    public static short centerY(int panel, int element) { return getY(panel, element); }
    public static short elementBottom(int panel, int element) { return getBottom(panel, element); }
    public static void drawPart(Graphics g, int panel, int element, int x, int y) { drawSprite(g, panel, element, x, y); }
    /**
     * The three drawPanel overloads differ: (dx, dy) alone moves the whole panel, a rect centres
     * one element in it, and element with (dx, dy) draws that one element moved.
     */
    public static void drawPanel(Graphics g, int panel, int dx, int dy) { drawPanelAt(g, panel, dx, dy); }
    public static void drawPanel(Graphics g, int panel, int element, short[] rect) { drawSprite(g, panel, element, rect); }
    public static void drawPanel(Graphics g, int panel, int element, int dx, int dy) { drawElementAt(g, panel, element, dx, dy); }
}
