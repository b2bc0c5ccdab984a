package unnamed;

import javax.microedition.lcdui.Font;

public final class FontHolder
{
	public static Font font = Font.getFont(0, 0, 8);
	public static byte fontHeight;

	static
	{
        Font.getFont(64, 1, 0); // 12 is no MIDP font size (SMALL 8, MEDIUM 0, LARGE 16) and throws
        // The width of one sample glyph serves as the line height.
        fontHeight = (byte)font.stringWidth("\u5bbd");
	}
}
