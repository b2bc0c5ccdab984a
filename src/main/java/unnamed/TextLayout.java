/*
 * One shared constant for the line spacing, in pixels.
 */
package unnamed;

/**
 * Line pitch of wrapped and formatted text (12 px glyphs with their spacing).
 */
public final class TextLayout {
    public static final byte lineHeight = 15;
}
