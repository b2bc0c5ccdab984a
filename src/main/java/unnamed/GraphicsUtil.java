/*
 * Provides static helpers shared by the game's screens: random numbers, fixed-point trigonometry
 * on angles measured in 256 steps per turn, big-endian and length-prefixed binary I/O, image
 * loading and scaling, and drawing of wrapped or tagged text, bitmap digits and animated framed
 * panels. Images sit in lazily filled static caches that the draw methods read. initDigits must
 * run before drawNumber, and loadUiImages before the panel and frame animations. Both open
 * animations share the static animStep counter, which each call moves one step and the caller
 * resets. The text and fill helpers narrow the clip to their bounds and then widen it again to the
 * full 400x240 area.
 */
package unnamed;

import game.CGame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lt.resource.GRAS;

public class GraphicsUtil {
    /**
     * Single generator behind every random helper below.
     */
    private static Random random = new Random();
    public static Image noteImage;
    /**
     * Six digit strips cut from num_1 by initDigits; drawNumber picks one by its type argument.
     */
    private static Image[] digitImages;
    private static Image levelImage;
    /**
     * Matching strips cut from num_2; drawNumber draws the whole strip for a '/' character.
     */
    private static Image[] digitImagesAlt;
    private static Image levelImage2;
    /**
     * Five crops of the border image: entries 0 to 3 are the corner pieces of drawFramedBox, and
     * entry 4 is the marker drawn by drawShadowedFrame.
     */
    private static Image[] borderImages;
    /**
     * Two end caps for drawLabelPanel: entry 1 is the image as it is, entry 0 its mirror.
     */
    private static Image[] border2Images;
    private static Image percentImage;

    /**
     * 33 entries covering an eighth of a turn (angle steps 0 to 32), on the same 4096-per-unit
     * scale as the ratio (a << 12) / b that angleOf compares against them; nearestTableIndex
     * searches it.
     */
    private static final short[] tanTable = {
        0,100,201,302,403,505,607,710,
        814,919,1025,1133,1242,1353,1465,1580,
        1696,1815,1937,2061,2189,2320,2455,2593,
        2736,2884,3037,3196,3361,3533,3712,3899,
        4095
    };

    /**
     * 65 entries covering a quarter turn (angle steps 0 to 64), scaled by 4096 and divided back
     * out by the >> 12 in scaledSin.
     */
    private static final short[] sinTable = {
        0,100,200,301,401,501,601,700,
        799,897,995,1092,1189,1284,1379,1474,
        1567,1659,1751,1841,1930,2018,2105,2191,
        2275,2358,2439,2519,2598,2675,2750,2824,
        2896,2966,3034,3101,3166,3229,3289,3348,
        3405,3460,3513,3563,3612,3658,3702,3744,
        3784,3821,3856,3889,3919,3947,3973,3996,
        4017,4035,4051,4065,4076,4084,4091,4094,
        4096
    };

    /**
     * Same 65 steps as sinTable in reverse order, read by scaledCos after it folds the angle into
     * 0..64.
     */
    private static final short[] cosTable = {
        4096,4094,4091,4084,4076,4065,4051,4035,
        4017,3996,3973,3947,3919,3889,3856,3821,
        3784,3744,3702,3658,3612,3563,3513,3460,
        3405,3348,3289,3229,3166,3101,3034,2966,
        2896,2824,2750,2675,2598,2519,2439,2358,
        2275,2191,2105,2018,1930,1841,1751,1659,
        1567,1474,1379,1284,1189,1092,995,897,
        799,700,601,501,401,301,200,100,0
    };

    /**
     * 120x120 tile of one solid colour that fillCachedRect repeats across a rectangle.
     */
    private static Image fillImage = null;
    /**
     * -1 until the first tile is built, then 1.
     */
    private static byte fillCacheState = -1;
    /**
     * Colour baked into fillImage; a different colour forces the tile to be rebuilt.
     */
    private static int fillCacheColor = -1;

    /**
     * Per digit type: [0] is the glyph width, [1] the glyph height, both set by initDigits.
     */
    private static byte[][] digitSizes = null;
    /**
     * Frame counter shared by animatePanel and animateFrame; callers set it before an opening or
     * closing run, because these methods only ever step it.
     */
    public static int animStep = 1;

    /**
     * Indexed by the number in a [c=n] tag in drawFormattedText; a number outside 0..10 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] colorPalette = {
        0x000000,
        0xffffff,
        0xff0000,
        0x12ff,
        0xaeff,
        0xffc0,
        0xff1e,
        0x9000ff,
        0xf600ff,
        0xffe400,
        0xffa200
    };

    public static short uiState = 0;

    public static final byte randomPercent() {
        // Absolute value of the next int, modulo 100, which gives a percentage roll in 0..99.
        return (byte) (Math.abs(random.nextInt()) % 100);
    }

    public static final byte randomByte(int bound) {
        // No absolute value is taken, so the remainder keeps the sign of the random int: the
        // result lies in -(bound-1)..bound-1 before the cast to byte.
        return (byte) (random.nextInt() % bound);
    }

    /**
     * Splits a duration in milliseconds: unit 0 gives seconds, 1 minutes, 2 hours.
     */
    public static int timeComponent(byte unit, long millis) {
        // Example: 3725000 ms is 3725 s, so unit 0 gives 3725 % 60 = 5, unit 1 gives (3725 % 3600)
        // / 60 = 2, and unit 2 gives 3725 / 3600 = 1.
        long seconds = millis / 1000L;
        int value;
        switch (unit) {
            case 0:
                value = (int) (seconds % 60L);
                break;
            case 1:
                value = (int) (seconds % 3600L / 60L);
                break;
            case 2:
                value = (int) (seconds / 3600L);
                break;
            default:
                value = 0;
                break;
        }
        return value;
    }

    public static final int randomIntBelow(int bound) {
        // A bound of 0 throws ArithmeticException from the modulo.
        return Math.abs(random.nextInt()) % bound;
    }

    /**
     * Draws text line by line, centred horizontally in bounds {x, y, width, height}, breaking when
     * the next character would pass the width or at '&' or '|'. yOffset scrolls the lines. It
     * returns the height used, measured from bounds[1] to the y below the last line.
     */
    public static final int drawWrappedText(Graphics g, String text, short yOffset, short[] bounds, int reserved, int color) {
        short y = bounds[1];
        short maxWidth = bounds[2];
        // Horizontal advance of one character
        byte charWidth = CGame.useBitmapFont ? (byte) 12 : FontHolder.fontHeight;

        setClipRect(g, bounds[0], bounds[1], bounds[2], bounds[3]);

        // Stays 1 until the first line drawn with the bitmap font, then becomes 3, so bitmap lines
        // advance by 15 instead of 13.
        int lineSpacing = 1;
        short lastY = 0;
        String segment = null;
        int currentX = 0;
        int startI = 0;
        for (int i = 0; i < text.length(); i++) {
            currentX += charWidth;
            if (text.charAt(i) != '&' && text.charAt(i) != '|') {
                if (currentX > maxWidth) {
                    // The character that overflowed is left out of this line and the index is
                    // stepped back, so the loop's i++ visits it again as the first character of
                    // the next line with currentX starting from 0.
                    i--;
                    segment = text.substring(startI, i + 1);
                    currentX = 0;
                    startI = i + 1;
                } else if (i == text.length() - 1) {
                    segment = text.substring(startI, i + 1);
                    currentX = 0;
                }
            } else {
                // '&' and '|' force a line break
                segment = text.substring(startI, (i - 1) + 1);
                currentX = 0;
                startI = i + 1;
            }

            if (segment != null) {
                // Centre of the box; anchor 17 is HCENTER|TOP, so every line is centred on this x.
                short baseX = (short) (bounds[0] + (bounds[2] >> 1));

                // Lines are still counted when they fall outside the box, but they are drawn only
                // when their top is within 12 px above the box or inside it, so scrolled text is
                // skipped cheaply.
                if ((y + yOffset) > (bounds[1] - 12) && (y + yOffset) < (bounds[1] + bounds[3])) {
                    if (CGame.useBitmapFont) {
                        LabelRenderer.drawString(g,
                            segment, baseX, y + yOffset, 17, color);
                        lineSpacing = 3;
                    } else {
                        g.setColor(color);
                        g.drawString(segment, baseX, y + yOffset, 17);
                    }
                }

                // Advances 12 px of glyph height plus the current lineSpacing; lastY remembers the
                // bottom after each emitted line.
                y = (short) (lineSpacing + 12 + y);
                segment = null;
                lastY = y;
            }
        }

        // Widens the clip back to the full 400x240 area that the other helpers also restore.
        setClipRect(g, 0, 0, 400, 240);

        return lastY - bounds[1];
    }

    /**
     * Draws text character by character from the left edge of bounds, wrapping at the right edge.
     * Bracketed tags change the colour ([c=n], or a slash form such as [x/c] to reset), draw an
     * icon ([I=n]), break lines ([n] or [n=k]) or add 12-px tab steps ([T=k]). It returns the
     * height used, including the last 15-px line.
     */
    public static final int drawFormattedText(Graphics g, String text, short offsetY, short[] bounds,
            int baseColor, int align, boolean changeBaseColor) {
        g.setColor(baseColor);
        short posX = bounds[0];
        int posY = bounds[1];

        // Only align 17 (HCENTER|TOP) centres. The start moves right by (width - textWidth) >> 1
        // and is clamped to the left edge when the text is wider than the box.
        if (align == 17) { // horizontally centred
            short textWidth = FontMetrics.stringWidth(text);

            posX += bounds[2] - textWidth >> 1;
            if (posX < bounds[0]) {
                posX = bounds[0];
            }
        }

        setClipRect(g, bounds[0], bounds[1], bounds[2], bounds[3]);

        int next;
        // next is set inside each case to the last index consumed, and the shared next++ below
        // moves past it.
        for (short pos = 0; pos < text.length(); pos = (short) next) {
            char readChar = text.charAt(pos);
            switch (readChar) {
                case '[': {
                    // Tag: "[x/T]" or "[T=number]"
                    int equalsIdx = -1;
                    int slashIdx = -1;
                    char type = 0;
                    short number = -1;
                    next = pos;
                    // Scans forward to the closing ']', recording where '/' and '=' occur; a '['
                    // with no ']' runs off the end and throws StringIndexOutOfBoundsException.
                    while (true) {
                        next = (short) (next + 1);
                        char segmentReadChar = text.charAt(next);
                        if (segmentReadChar == ']') {
                            break;
                        }

                        if (segmentReadChar == '/') {
                            slashIdx = next;
                        } else if (segmentReadChar == '=') {
                            equalsIdx = next;
                        }
                    }

                    // With '/', the tag type is the character after it and no number is read, so
                    // number stays -1.
                    if (slashIdx > pos) {
                        type = text.charAt(slashIdx + 1);
                    }

                    // With '=', the type is the character before it and the digits up to ']' are
                    // the number; e.g. "[c=3]" gives type 'c' and number 3. This check runs
                    // second, so it wins when a tag has both.
                    if (equalsIdx > pos) {
                        type = text.charAt(equalsIdx - 1);
                        number = Short.parseShort(text.substring(equalsIdx + 1, next));
                    }

                    switch (type) {
                        case 99: // 'c'
                        case 67: { // 'C'
                            if (number != -1) {
                                g.setColor(colorPalette[number]);
                            } else {
                                g.setColor(baseColor);
                            }
                            break;
                        }

                        case 73: { // 'I'
                            if (number != -1) {
                                // An 18-px-wide icon slot is not needed; a 16-px slot that would
                                // cross the right edge wraps to a new 15-px line first.
                                if ((posX + 16) > (bounds[0] + bounds[2])) {
                                    posX = bounds[0];
                                    posY = (short) (posY + 15);
                                }

                                CGame.drawPublicIcon(g, number, (short) (posX + 8),
                                    (short) ((posY + offsetY) + 6));
                                posX += 16;
                            }
                            break;
                        }

                        // Newline
                        case 78: // 'N'
                        case 110: { // 'n'
                            if (number != -1) {
                                // [n=k] moves down k lines of 15 px; [n] moves down one. Both
                                // return x to the left edge.
                                for (int i = number; i > 0; i = (short) (i - 1)) {
                                    posY = (short) (posY + 15);
                                }
                            } else {
                                posY = (short) (posY + 15);
                            }
                            posX = bounds[0];
                            break;
                        }

                        case 84: { // 'T'
                            if (number != -1) {
                                // [T=k] moves right 12*k px, e.g. [T=2] adds 24; [T] adds 12.
                                posX = (short) ((number * 12) + posX);
                            } else {
                                posX += 12;
                            }
                            break;
                        }

                        default:
                            break;
                    }
                    break;
                }
                default: {
                    // Codes below 127 advance 6 px, all others 12 px.
                    boolean narrowChar = readChar < 127;
                    // Same visibility window as drawWrappedText: the character is drawn only when
                    // its top is within 12 px above the box or inside it. Anchor 20 is TOP|LEFT.
                    if ((posY + offsetY) > (bounds[1] - 12) && (posY + offsetY) < (bounds[1] + bounds[3])) {
                        if (changeBaseColor) {
                            LabelRenderer.drawString(g,
                                String.valueOf(readChar), posX, posY + offsetY, 20, baseColor);
                        } else {
                            LabelRenderer.drawString(g,
                                String.valueOf(readChar), posX, posY + offsetY, 20, g.getColor());
                        }
                    }

                    posX = (short) ((narrowChar ? 6 : 12) + posX);
                    // Wraps once x passes 12 px short of the right edge, so the next full-width
                    // glyph still fits.
                    if (posX > ((bounds[0] + bounds[2]) - 12)) {
                        posX = bounds[0];
                        posY = (short) (posY + 15);
                    }

                    // Plain characters consume one index, so next++ lands on pos + 1.
                    next = pos;
                    break;
                }
            }
            next++;
        }

        setClipRect(g, 0, 0, 400, 240);
        // The 12 + 3 adds the height of the line still being written, so one line of text reports
        // 15.
        return (posY + 12 + 3) - bounds[1];
    }

    /**
     * Combines size bytes starting at data[offset], the first byte being the most significant.
     * Sizes 1 and 2 are then sign-extended to int.
     */
    public static final int readBigEndian(byte[] data, int offset, int size) {
        int result = 0;

        int i = size - 1;
        while (i >= 0) {
            // the last byte is the least significant one
            int shift = (size - i - 1) << 3;
            // The byte is sign-extended when promoted to int, so the 0xff << shift mask keeps only
            // its own 8 bits. Example: {0x01, 0xFF} with size 2 gives 0xFF, then 0x100, so 0x1FF =
            // 511.
            int newResult = result | ((0xff << shift) & ((data[offset + i])) << shift);
            result = newResult;
            i--;
        }

        // Casting back to byte or short restores the sign: {0xFF, 0xFE} with size 2 builds 0xFFFE,
        // which becomes -2.
        switch (size) {
            case 1: {
                result = (byte) result;
                break;
            }
            case 2: {
                result = (short) result;
                break;
            }
        }

        return result;
    }

    public static final DataInputStream openBinStream(String path) {
        // Paths are relative to /bin/ in the resources.
        return new DataInputStream(GRAS.getResourceAsStream("/bin/" + path));
    }

    public static InputStream openResource(String path) {
        return GRAS.getResourceAsStream(path);
    }

    public static final Image loadImage(String path) {
        Image image = null;
        try {
            // Adds the /bin/ prefix and the .png suffix; any failure is swallowed and leaves null
            // for the caller to handle.
            image = Image.createImage("/bin/" + path + ".png");
        } catch (Exception e) {
        }

        return image;
    }

    /**
     * Nearest-neighbour resize: each target pixel (i, j) copies source row i*origHeight/newHeight
     * and column j*origWidth/newWidth. Example: scaling 4 wide to 2 wide reads source columns 0
     * and 2.
     */
    public static Image scaleImage(Image origImg, int newWidth, int newHeight) {
        int i;
        int j;

        int[] dims = new int[2];
        int origWidth = origImg.getWidth();
        int origHeight = origImg.getHeight();
        dims[0] = origHeight;
        int[] origPixels = new int[origWidth * origHeight];
        dims[1] = origWidth;
        origImg.getRGB(origPixels, 0, origWidth, 0, 0, origWidth, origHeight);
        // dims is reused: first {height, width} for the source rows, then {newHeight, newWidth}
        // for the target.
        int[][] origRows = (int[][]) Array.newInstance(Integer.TYPE, dims);

        for (i = 0; i < origHeight; i++) {
            System.arraycopy(origPixels, i * origWidth, origRows[i], 0, origWidth);
        }

        dims[0] = newHeight;
        dims[1] = newWidth;
        int[][] newImgPixels = (int[][]) Array.newInstance(Integer.TYPE, dims);
        i = newHeight - 1;
        while (i >= 0) {
            for (j = newWidth - 1; j >= 0; j--) {
                // Source pixels equal to -1 (0xFFFFFFFF) are not copied, so those target pixels
                // keep the array's 0, which createRGBImage with alpha enabled treats as fully
                // transparent.
                if (origRows[(i * origHeight) / newHeight][(j * origWidth) / newWidth] != -1) {
                    newImgPixels[i][j] = origRows[(i * origHeight) / newHeight][(j * origWidth) / newWidth];
                }
            }
            i--;
        }
        int[] newPixels = new int[newWidth * newHeight];
        for (i = 0; i < newHeight; i++) {
            System.arraycopy(newImgPixels[i], 0, newPixels, i * newWidth, newWidth);
        }
        return Image.createRGBImage(newPixels, newWidth, newHeight, true);
    }

    private static Image cropImage(Image orig, int x, int y, int width, int height, int transform) {
        return Image.createImage(orig, x, y, width, height, transform);
    }

    public static short randomInRange(int min, int max) {
        // Inclusive on both ends: min 3 and max 5 take the random value modulo 3, then add 3.
        return (short) ((Math.abs(random.nextInt()) % ((max - min) + 1)) + min);
    }

    /**
     * Cuts six digit styles once, guarded by digitImages being null. Style k starts at y offset 0,
     * 5, 10, 15, 22 or 27 of each strip image. drawNumber depends on these arrays and on
     * digitSizes.
     */
    public static final void initDigits() {
        if (digitImages == null) {
            digitImages = new Image[6];
            digitImagesAlt = new Image[6];
            digitSizes = (byte[][]) Array.newInstance(Byte.TYPE, new int[] {6, 2});

            Image numbers1 = loadImage("num_1");
            Image numbers2 = loadImage("num_2");
            percentImage = loadImage("percent");

            digitImages[0] = cropImage(numbers1, 0, 0, numbers1.getWidth(), 5, 0);
            digitImagesAlt[0] = cropImage(numbers2, 0, 0, numbers2.getWidth(), 5, 0);
            digitSizes[0][0] = 5;
            digitSizes[0][1] = 5;

            digitImages[1] = cropImage(numbers1, 0, 5, numbers1.getWidth(), 5, 0);
            digitImagesAlt[1] = cropImage(numbers2, 0, 5, numbers2.getWidth(), 5, 0);
            digitSizes[1][0] = 5;
            digitSizes[1][1] = 5;

            digitImages[2] = cropImage(numbers1, 0, 10, numbers1.getWidth(), 5, 0);
            digitImagesAlt[2] = cropImage(numbers2, 0, 10, numbers2.getWidth(), 5, 0);
            digitSizes[2][0] = 5;
            digitSizes[2][1] = 5;

            // Styles 3 and 5 take 7-px-tall rows from num_1, which is why their offsets step by 7,
            // while the num_2 rows stay 5 px.
            digitImages[3] = cropImage(numbers1, 0, 15, numbers1.getWidth(), 7, 0);
            digitImagesAlt[3] = cropImage(numbers2, 0, 15, numbers2.getWidth(), 5, 0);
            digitSizes[3][0] = 5;
            digitSizes[3][1] = 7;

            digitImages[4] = cropImage(numbers1, 0, 22, numbers1.getWidth(), 5, 0);
            digitImagesAlt[4] = cropImage(numbers2, 0, 22, numbers2.getWidth(), 5, 0);
            digitSizes[4][0] = 5;
            digitSizes[4][1] = 5;

            digitImages[5] = cropImage(numbers1, 0, 27, numbers1.getWidth(), 7, 0);
            digitImagesAlt[5] = cropImage(numbers2, 0, 27, numbers2.getWidth(), 5, 0);
            digitSizes[5][0] = 5;
            digitSizes[5][1] = 7;
        }
    }

    public static final void writeByteArray(DataOutputStream dataoutputstream, byte[] data) throws IOException {
        // Length goes out as an int, matching readByteArray.
        dataoutputstream.writeInt(data.length);
        for (int i = 0; i < data.length; i++) {
            dataoutputstream.writeByte(data[i]);
        }
    }

    public static final void writeIntArray(DataOutputStream dataoutputstream, int[] data) throws IOException {
        // Int and short arrays use a short length prefix, matching readIntArray and
        // readShortArray.
        dataoutputstream.writeShort(data.length);
        for (int i = 0; i < data.length; i++, i = (short) i) {
            dataoutputstream.writeInt(data[i]);
        }
    }

    public static final void writeShortArray(DataOutputStream dataoutputstream, short[] data) throws IOException {
        dataoutputstream.writeShort(data.length);
        for (int i = 0; i < data.length; i++, i = (short) i) {
            dataoutputstream.writeShort(data[i]);
        }
    }

    public static void setClipRect(Graphics g, int x, int y, int width, int height) {
        // When CGame.clipDisabled is set, every clip change made through this helper is skipped.
        if (!CGame.clipDisabled) {
            g.setClip(x, y, width, height);
        }
    }

    /**
     * Fills a rectangle by tiling a cached 120x120 RGB image of the colour, with the clip cutting
     * off the last partial tile. Example: width 250 draws tiles at x + 0, 120 and 240. The alpha
     * byte of color is honoured because the tile is built with processAlpha true.
     */
    public static final void fillCachedRect(Graphics g, int x, int y, int width, int height, int color) {
        Image fillImg;
        if (1 == fillCacheState && color == fillCacheColor) {
            fillImg = fillImage;
        } else {
            fillImage = null;
            // 14400 = 120 * 120 pixels for the tile.
            int[] cachedFillRegionColors = new int[14400];
            for (int i = cachedFillRegionColors.length - 1; i >= 0; i--) {
                cachedFillRegionColors[i] = color;
            }

            fillImage = Image.createRGBImage(cachedFillRegionColors, 120, 120, true);
            fillCacheState = 1;
            fillCacheColor = color;
            fillImg = fillImage;
        }

        int fillImgWidth = fillImg.getWidth();
        int fillImgHeight = fillImg.getHeight();
        setClipRect(g, x, y, width, height);
        for (short i = 0; i < height; i += fillImgHeight) {
            for (short j = 0; j < width; j += fillImgWidth) {
                g.drawImage(fillImg, x + j, y + i, 20);
            }
        }

        setClipRect(g, 0, 0, 400, 240);
    }

    /**
     * Moves the anchor point to the right edge (bit 8, RIGHT) or the centre (bit 1, HCENTER) of
     * bounds, and to the bottom (bit 32, BOTTOM) or middle (bit 2, VCENTER). It then draws there
     * with the same anchor, x being an extra horizontal offset.
     */
    public static final void drawAlignedText(Graphics g, String str, short x, short[] bounds, int anchor, int color) {
        short anchorX = bounds[0];
        short anchorY = bounds[1];

        if ((anchor & 8) != 0) {
            anchorX += bounds[2];
        } else if ((anchor & 1) != 0) {
            anchorX += (bounds[2] >> 1);
        }

        if ((anchor & 32) != 0) {
            anchorY += bounds[3];
        } else if ((anchor & 2) != 0) {
            anchorY += (bounds[3] >> 1);
        }

        LabelRenderer.drawString(g,
            str, anchorX + x, anchorY, anchor, color);
        setClipRect(g, 0, 0, 400, 240);
    }

    /**
     * Draws str from the digit strips of the given type, placing the string by the same anchor
     * rules as drawAlignedText. Each character steps x by glyph width - 1, so neighbours overlap
     * by one pixel. initDigits must have run first.
     */
    public static final void drawNumber(Graphics g, String str, short[] bounds, int anchor, byte type) {
        short anchorX = bounds[0];
        short anchorY = bounds[1];
        if ((anchor & 8) != 0) {
            anchorX += bounds[2];
        } else if ((anchor & 1) != 0) {
            anchorX += (bounds[2] >> 1);
        }

        if ((anchor & 32) != 0) {
            anchorY += bounds[3];
        } else if ((anchor & 2) != 0) {
            anchorY += (bounds[3] >> 1);
        }

        int strLength = str.length();
        int alignOffset = 0;
        // Shifts the start left so the run ends at, or centres on, the anchor. Example: type 0
        // (width 5), "123" with RIGHT gives -10, so characters land at anchorX - 10, -6 and -2.
        if ((anchor & 8) != 0) {
            alignOffset = 0 - (digitSizes[type][0] * (strLength - 1));
        } else if ((anchor & 1) != 0) {
            alignOffset = 0 - ((digitSizes[type][0] * (strLength - 1)) >> 1);
        }

        for (int loop = 0; loop != strLength; loop++) {
            int useDigit;
            switch (str.charAt(loop)) {
                case '-':
                // Skipped characters still use up their slot, since positions come from the loop
                // index.
                case ' ': {
                    continue;
                }
                case '/': {
                    useDigit = 10;
                    break;
                }
                case '%': {
                    useDigit = 11;
                    break;
                }
                default: {
                    // Any other character is taken as '0'..'9' and selects column digit * width in
                    // the strip.
                    useDigit = str.charAt(loop) - 48;
                    break;
                }

            }

            if (useDigit == 10) {
                // '/' draws the whole alternate strip of the type at this slot.
                g.drawImage(digitImagesAlt[type], ((digitSizes[type][0] - 1) * loop) + anchorX + alignOffset, anchorY, anchor);
            } else if (useDigit == 11) {
                // '%' draws the shared percent image 3 px further right.
                g.drawImage(percentImage, ((digitSizes[type][0] - 1) * loop) + anchorX + alignOffset + 3, anchorY, anchor);
            } else {
                g.drawRegion(digitImages[type], digitSizes[type][0] * useDigit, 0, digitSizes[type][0],
                    digitSizes[type][1], 0, ((digitSizes[type][0] - 1) * loop) + anchorX + alignOffset, anchorY, anchor);
            }
        }

    }

    public static final void drawText(Graphics g, String str, short[] bounds, int anchor, int color, boolean changeBaseColor) {
        // Shorthand for drawFormattedText with no scroll offset; anchor is passed as its align, so
        // only 17 centres.
        drawFormattedText(g, str, (short) 0, bounds, color, anchor, changeBaseColor);
    }

    /**
     * Draws a panel under a centred white text line: a filled band, an end cap at each side and
     * the text inset into the box.
     */
    private static void drawLabelPanel(Graphics g, String text, short[] stringPos,
                                       Image[] imgs, int color, boolean changeBaseColor) {
        // The fill starts 8 px below the top of stringPos and is 6 px wider and 7 px taller than
        // the text box.
        fillCachedRect(g, stringPos[0] - 3, stringPos[1] + 8,
            stringPos[2] + 6, stringPos[3] + 7, color);

        // Anchor 24 (TOP|RIGHT) sets the left cap to end at the box's left edge, while anchor 20
        // (TOP|LEFT) starts the right cap at its right edge, so both caps sit just outside the
        // box.
        g.drawImage(imgs[0], stringPos[0], stringPos[1] - 3, 24);
        g.drawImage(imgs[1], stringPos[0] + stringPos[2], stringPos[1] - 3, 20);

        setClipRect(g, stringPos[0],
            stringPos[1], stringPos[2], stringPos[3] + 10);
        // The text box is moved 3 px right and 12 px down. The clip set just before stays in force
        // only until drawFormattedText replaces it with these bounds.
        drawText(g, text,
            new short[] {(short)(stringPos[0]+3), (short)(stringPos[1]+12), stringPos[2], stringPos[3]},
            17, 0xffffff, false);
        setClipRect(g, 0, 0, 400, 240);
    }

    public static final void drawFrame(Graphics g, short[] stringPos, int color) {
        // Plain solid fill of {x, y, width, height} through the tile cache.
        fillCachedRect(g, stringPos[0], stringPos[1],
            stringPos[2], stringPos[3], color);
    }

    /**
     * Draws number (up to three digits) from the Lv image, which is split into ten equal glyphs 0
     * to 9 side by side. The image is loaded on the first call.
     */
    public static final void drawLevelDigits(Graphics g, short[] stringPos, short number) {
        short posX = stringPos[0];
        short posY = stringPos[1];
        if (levelImage == null) {
            levelImage = loadImage("Lv");
        }

        int detectedPlace;
        short secondDigit, thirdDigit;
        // Splits into leading digit and remaining digits. Example: 47 gives number 4, secondDigit
        // 7 and detectedPlace 2; 305 gives 3, 0, 5.
        if ((number / 100) != 0) {
            short hundreds = (short) (number / 100);
            secondDigit = (short) ((number - hundreds * 100) / 10);
            thirdDigit = (short) ((number - hundreds * 100) - (secondDigit * 10));
            detectedPlace = 3;
            number = hundreds;
        } else if ((number / 10) != 0) {
            short tens = (short) (number / 10);
            detectedPlace = 2;
            secondDigit = (short) (number - (tens * 10));
            number = tens;
            thirdDigit = 0;
        } else {
            detectedPlace = 1;
            secondDigit = 0;
            thirdDigit = 0;
        }

        // Glyph d starts at width * d / 10 in the strip, and later digits step right by one glyph
        // width.
        g.drawRegion(levelImage, (levelImage.getWidth() * number) / 10,
                0, levelImage.getWidth() / 10, levelImage.getHeight(), 0, posX, posY, 0);
        if (detectedPlace > 1) {
            g.drawRegion(levelImage, (levelImage.getWidth() * secondDigit) / 10,
                    0, levelImage.getWidth() / 10, levelImage.getHeight(), 0, posX + (levelImage.getWidth() / 10), posY, 0);
            if (detectedPlace > 2) {
                g.drawRegion(levelImage, (levelImage.getWidth() * thirdDigit) / 10,
                        0, levelImage.getWidth() / 10, levelImage.getHeight(), 0, posX + ((levelImage.getWidth() * 2) / 10), posY, 0);
            }
        }
    }

    /**
     * Draws a bevelled frame: a fill inset by 4 px, three shades of edge lines, then four corner
     * images (imgs[0] top-left, imgs[1] top-right, imgs[2] bottom-right, imgs[3] bottom-left)
     * drawn last so they cover the line ends.
     */
    private static void drawFramedBox(Graphics g, short[] stringPos, Image[] imgs, int color) {
        fillCachedRect(g, stringPos[0] + 4, stringPos[1] + 4, stringPos[2],
                stringPos[3] - 8, color);

        g.setColor(0x24409f);
        g.drawLine(stringPos[0] + 12, stringPos[1],
                (stringPos[0] + stringPos[2]) - 12, stringPos[1]);
        g.drawLine(stringPos[0] + 12, (stringPos[1] + stringPos[3]) - 1,
                (stringPos[0] + stringPos[2]) - 12, (stringPos[1] + stringPos[3]) - 1);

        g.drawLine(stringPos[0], stringPos[1] + 5, stringPos[0],
                (stringPos[1] + stringPos[3]) - 18);
        g.drawLine(stringPos[0] + stringPos[2] + 7, stringPos[1] + 7,
                stringPos[0] + stringPos[2] + 7, (stringPos[1] + stringPos[3]) - 13);

        g.setColor(0x6deeff);
        g.drawLine(stringPos[0] + 12, stringPos[1] + 1,
                (stringPos[0] + stringPos[2]) - 12, stringPos[1] + 1);

        g.drawLine(stringPos[0] + 1, stringPos[1] + 12,
                stringPos[0] + 1, (stringPos[1] + stringPos[3]) - 12);

        g.drawLine(stringPos[0] + 12, (stringPos[1] + stringPos[3]) - 2,
                (stringPos[0] + stringPos[2]) - 12, (stringPos[1] + stringPos[3]) - 2);

        g.drawLine(stringPos[0] + stringPos[2] + 6, stringPos[1] + 12,
                stringPos[0] + stringPos[2] + 6, (stringPos[1] + stringPos[3]) - 12);

        g.setColor(0x3679c4);
        g.drawLine(stringPos[0] + 4, stringPos[1] + 8,
                stringPos[0] + 4, (stringPos[1] + stringPos[3]) - 8);

        g.drawLine(stringPos[0] + stringPos[2] + 3, stringPos[1] + 12,
                stringPos[0] + stringPos[2] + 3, (stringPos[1] + stringPos[3]) - 12);

        g.drawLine(stringPos[0] + 15, stringPos[1] + 4,
                (stringPos[0] + stringPos[2]) - 15, stringPos[1] + 4);

        g.drawLine(stringPos[0] + 12, (stringPos[1] + stringPos[3]) - 5,
                (stringPos[0] + stringPos[2]) - 12, (stringPos[1] + stringPos[3]) - 5);

        g.setColor(0x3679c4);
        g.drawLine(stringPos[0] + 2, stringPos[1] + 8,
                stringPos[0] + 2, (stringPos[1] + stringPos[3]) - 8);

        g.drawLine(stringPos[0] + stringPos[2] + 5, stringPos[1] + 8,
                stringPos[0] + stringPos[2] + 5, (stringPos[1] + stringPos[3]) - 10);

        g.drawLine(stringPos[0] + 12, stringPos[1] + 2,
            (stringPos[0] + stringPos[2]), stringPos[1] + 2);

        g.drawLine(stringPos[0] + 12, (stringPos[1] + stringPos[3]) - 3,
                (stringPos[0] + stringPos[2]) - 12, (stringPos[1] + stringPos[3]) - 3);

        g.drawImage(imgs[0], stringPos[0],
                stringPos[1], 20);

        g.drawImage(imgs[1],
                ((stringPos[0] + stringPos[2]) - 17), stringPos[1] - 5, 20);

        g.drawImage(imgs[2],
                ((stringPos[0] + stringPos[2]) - 12), ((stringPos[1] + stringPos[3]) - 13), 20);

        g.drawImage(imgs[3],
                stringPos[0], ((stringPos[1] + stringPos[3]) - 20), 20);
    }

    /**
     * Treats the array as two corner points {x1, y1, x2, y2} and moves both by the same amount; a
     * null array is ignored.
     */
    public static void moveRect(short[] stringPos, short moveX, short moveY) {
        if (stringPos != null) {
            stringPos[0] += moveX;
            stringPos[1] += moveY;
            stringPos[2] += moveX;
            stringPos[3] += moveY;
        }
    }

    public static boolean randomChance(int maximum) {
        // True for about maximum + 1 of the 100 outcomes: 0 passes only on a roll of 0, and 49
        // passes on 0..49.
        return randomPercent() <= maximum;
    }

    /**
     * Whether (pointX, pointY) lies within radius of the origin and inside the
     * arc of the given width centred on the facing angle.
     */
    public static final boolean isInSector(int facing, int originX, int originY, int arc, int radius, int pointX, int pointY) {
        boolean inside = false;
        int x = pointX - originX;
        int y = pointY - originY;

        // Compares squared lengths to avoid a square root, so a point exactly at radius counts as
        // inside.
        if (((x * x) + (y * y)) <= (radius * radius)) {
            // Both angles are in 256ths of a turn, from angleOf for the point.
            int diff = facing - angleOf(x, y);
            if (diff < 0) {
                diff = -diff;
            }

            // Takes the shorter way round: facing 10 and point angle 250 give diff 240, which
            // becomes 16, so the point is inside when arc is at least 32.
            if ((diff > 128 ? 256 - diff : diff) <= (arc >> 1)) {
                inside = true;
            }
        }
        return inside;
    }

    /**
     * Opens (type 0) or closes (type 1) a label panel that grows or shrinks from its horizontal
     * centre by one eighth of the width per side per call. It returns true once the open panel is
     * fully drawn, or once the closing run has passed step 0. border2Images must be loaded.
     */
    public static boolean animatePanel(Graphics g, String str, short[] stringPos, int color, byte type) {
        boolean finished = false;

        switch (type) {
            case 0: {
                // At step s the half-width is s * width / 8, so step 4 reaches the full width;
                // opening from animStep 1 takes three partial frames before the full one.
                if (animStep < 4) {
                    int widthInterval = stringPos[2] >> 3;
                    int animWidth = widthInterval * animStep;
                    drawLabelPanel(g, str, new short[] {
                        (short) ((stringPos[0] + (stringPos[2] >> 1)) - (animWidth)),
                        stringPos[1],
                        (short) ((animWidth) << 1),
                        stringPos[3],
                    }, border2Images, -2013265920, false);
                    animStep++;
                } else {
                    drawLabelPanel(g, str, stringPos,
                            border2Images, -2013265920, false);
                    finished = true;
                }
                break;
            }

            case 1: {
                // Closing draws steps down to 0, a zero-width panel, then finishes on the next
                // call without drawing.
                if (animStep >= 0) {
                    int widthInterval = stringPos[2] >> 3;
                    int animWidth = widthInterval * animStep;
                    drawLabelPanel(g, str, new short[] {
                        (short) ((stringPos[0] + (stringPos[2] >> 1)) - (animWidth)),
                        stringPos[1],
                        (short) ((animWidth) << 1),
                        stringPos[3],
                    }, border2Images, -2013265920, false);
                    animStep--;
                } else {
                    finished = true;
                }
                break;
            }
        }

        return finished;
    }

    /**
     * Opens a framed box that grows from its centre in both directions, returning true once it is
     * drawn at full size. borderImages must be loaded.
     */
    public static boolean animateFrame(Graphics g, short[] rectPos, int color) {
        // The frame is drawn 6 px outside the given rectangle on every side.
        short[] stringPos = new short[] {
            (short) (rectPos[0] - 6),
            (short) (rectPos[1] - 6),
            (short) (rectPos[2] + 12),
            (short) (rectPos[3] + 12),
        };

        boolean finished = false;
        // With instant opening on and active, the animation jumps straight to the full frame.
        if (MenuState.instantOpenEnabled && MenuState.instantOpenActive) {
            animStep = 4;
        }

        if (animStep < 4) {
            int widthInterval = stringPos[2] >> 3;
            int heightInterval = stringPos[3] >> 3;

            int animWidth = animStep * widthInterval;
            int animHeight = heightInterval * animStep;
            // A half-size of at least 12 px keeps room for the corner images. Example: a rect 100
            // wide becomes 112, so the width interval is 14 and step 1 draws 28 wide.
            if (animWidth < 12) {
                animWidth = 12;
            }

            if (animHeight < 12) {
                animHeight = 12;
            }

            drawFramedBox(g, new short[]{
                (short) ((stringPos[0] + (stringPos[2] >> 1)) - animWidth),
                (short) ((stringPos[1] + (stringPos[3] >> 1)) - animHeight),
                (short) (animWidth << 1),
                (short) (animHeight << 1),
            }, borderImages, color);

            animStep++;
        } else {
            drawFramedBox(g, stringPos,
                    borderImages, color);
            finished = true;
        }

        return finished;
    }

    public static final boolean pointInRect(short pointX, short pointY, short[] corners) {
        // Corners are two points in either order; edges are inclusive.
        return ((corners[0] > corners[2])
                ? (pointX <= corners[0] && pointX >= corners[2])
                : (pointX >= corners[0] && pointX <= corners[2]))
                && ((corners[1] > corners[3])
                ? (pointY <= corners[1] && pointY >= corners[3])
                : (pointY >= corners[1] && pointY <= corners[3]));
    }

    /**
     * Expects each rectangle as {left, top, right, bottom} with left <= right and top <= bottom.
     * Touching edges count as overlap, and a null rectangle never overlaps.
     */
    public static final boolean rectsOverlap(short[] r1, short[] r2) {
        boolean intersects = true;

        if (r1 == null || r2 == null) {
            intersects = false;
        } else if (r1[0] > r2[2] || r2[0] > r1[2]
                || r1[1] > r2[3] || r2[1] > r1[3]) {
            intersects = false;
        } else {
            intersects = true;
        }

        return intersects;
    }

    public static final byte[] readByteArray(DataInputStream dataInputStream) throws IOException {
        // Reads the int length written by writeByteArray, then that many bytes.
        byte[] data = new byte[dataInputStream.readInt()];
        for (int i = 0; i < data.length; i++) {
            data[i] = dataInputStream.readByte();
        }
        return data;
    }

    public static final int[] readIntArray(DataInputStream dataInputStream) throws IOException {
        // Short length prefix, matching writeIntArray.
        int[] data = new int[dataInputStream.readShort()];
        for (int i = 0; i < data.length; i++, i = (short) i) {
            data[i] = dataInputStream.readInt();
        }
        return data;
    }

    public static final short[] readShortArray(DataInputStream dataInputStream) throws IOException {
        // Short length prefix, matching writeShortArray.
        short[] data = new short[dataInputStream.readShort()];
        for (int i = 0; i < data.length; i++, i = (short) i) {
            data[i] = dataInputStream.readShort();
        }
        return data;
    }

    /**
     * Binary search for the index of the tangent table entry closest to target.
     */
    private static final int nearestTableIndex(int target) {
        // Halves the step from 8 down to 0 over five passes, so mid settles between the two
        // entries that bracket target. Example: target 2048 ends with lower 18 (1937) and upper 19
        // (2061).
        int lower = 0;
        int interval = 16;
        int upper = 32;
        int mid = 16;
        while (interval > 0) {
            interval >>= 1;
            if (tanTable[mid] > target) {
                upper = mid;
                mid -= interval;
            } else {
                lower = mid;
                mid += interval;
            }
        }

        // Picks the nearer bracket, taking lower on a tie: for 2048, 13 < 111, so it returns 19.
        return (tanTable[upper] - target) >= (target - tanTable[lower]) ? lower : upper;
    }

    /**
     * Angle of the vector (x, y) in 256ths of a full turn.
     */
    public static final int angleOf(int x, int y) {
        // Zero vector gives 0. The angle inside the first octant comes from the tangent table, is
        // folded to the full turn by the signs of x and y, and uses 256 steps per turn.
        int angleIndex = 0;
        if (x != 0 || y != 0) {
            int absX = x >= 0 ? x : -x;
            int absY = y >= 0 ? y : -y;

            // Dividing the smaller magnitude by the larger keeps the ratio in 0..4096, within the
            // table. Steeper vectors use 64 minus the angle of the swapped ratio.
            if (absX >= absY) {
                angleIndex = nearestTableIndex((absY << 12) / absX);
            } else {
                angleIndex = 64 - nearestTableIndex((absX << 12) / absY);
            }

            // Quadrant fold: x >= 0 with y < 0 maps to 256 - a, x < 0 with y >= 0 maps to 128 - a,
            // and both negative maps to 128 + a. Example: (10, -10) gives ratio 4096, index 32,
            // then 224.
            if (x >= 0) {
                if (y < 0) {
                    angleIndex = 256 - angleIndex;
                }
            } else if (y >= 0) {
                angleIndex = 128 - angleIndex;
            } else {
                angleIndex += 128;
            }
        }

        return angleIndex;
    }

    /**
     * Returns amplitude * cos(angle), with angle in 256ths of a turn and the same fold as
     * scaledSin.
     */
    public static final int scaledCos(int amplitude, int angle) {
        // Folds 0..256 onto 0..64 by symmetry. Example: 160 becomes 96, then 32.
        int tableIndex = (angle >= 128) ? (256 - angle) : angle;
        if (tableIndex > 64) {
            tableIndex = 128 - tableIndex;
        }

        int value = (cosTable[tableIndex] * amplitude) >> 12;

        // Cosine is negative strictly between a quarter and three quarters of a turn. Example:
        // amplitude 100 at angle 160 gives 2896 * 100 >> 12 = 70, returned as -70.
        if (angle > 64 && angle < 192) {
            return -value;
        }

        return value;
    }

    /**
     * Reads a resource under /bin/ that holds an int byte count followed by encoded image data,
     * and decodes it; any failure yields null.
     */
    public static final Image loadStreamImage(String path) {
        DataInputStream dataInputStream;
        byte[] data = null;
        Image image = null;

        try {
            dataInputStream = openBinStream(path);
            data = new byte[dataInputStream.readInt()];
            GRAS.read(dataInputStream, data);
            dataInputStream.close();
            image = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
        }

        return image;
    }

    /**
     * Crops the frame and label pieces once each, guarded by their arrays being null. The note
     * image is reloaded on every call.
     */
    public static final void loadUiImages() {
        if (borderImages == null) {
            borderImages = new Image[5];
            Image border = loadImage("border");

            borderImages[0] = cropImage(border, 0, 9, 20, 13, 0);
            borderImages[1] = cropImage(border, 22, 4, 25, 18, 0);
            // Transform 3 (rotate 180) and transform 6 (rotate 270) of the same corner crop give
            // the bottom-right and bottom-left corners.
            borderImages[2] = cropImage(border, 0, 9, 20, 13, 3);
            borderImages[3] = cropImage(border, 0, 9, 20, 13, 6);
            borderImages[4] = cropImage(border, 0, 1, 16, 7, 0);
        }

        if (border2Images == null) {
            border2Images = new Image[2];
            Image border2 = loadImage("border2");
            border2Images[1] = cropImage(border2, 0, 0, border2.getWidth(), border2.getHeight(), 0);
            // Transform 2 mirrors the cap so the left and right ends face each other.
            border2Images[0] = cropImage(border2, 0, 0, border2.getWidth(), border2.getHeight(), 2);
        }

        noteImage = loadImage("note");
    }
    
    /**
     * Same digit split and layout as drawLevelDigits, drawn from the lv2 strip, which is loaded on
     * the first call.
     */
    public static final void drawLevelDigitsAlt(Graphics g, short[] strPos, short number) {
        short posX = strPos[0];
        short posY = strPos[1];
        int i = 1;
        short secondDigit = 0;
        short thirdDigit = 0;
        
        if (levelImage2 == null) {
            levelImage2 = loadImage("lv2");
        }
        
        if( (number/100) != 0 ) {
            short hundreds = (short)(number/100);
            secondDigit = (short)((number-hundreds*100)/10);
            thirdDigit = (short)((number-hundreds*100)-(secondDigit*10));
            i = 3;
            number = hundreds;
        } else if( (number/10) != 0 ) {
            short tens = (short)(number/10);
            i = 2;
            secondDigit = (short)(number-(tens*10));
            number = tens;
            thirdDigit = 0;
        }
        
        g.drawRegion(levelImage2,(levelImage2.getWidth()*number)/10,
        0,levelImage2.getWidth()/10,levelImage2.getHeight(),0,posX,posY,0);
        if( i>1 ) {
            g.drawRegion(levelImage2,(levelImage2.getWidth()*secondDigit)/10,
            0,levelImage2.getWidth()/10,levelImage2.getHeight(),0,posX+(levelImage2.getWidth()/10),posY,0);
            if( i>2 ) {
                g.drawRegion(levelImage2,(levelImage2.getWidth()*thirdDigit)/10,
                0,levelImage2.getWidth()/10,levelImage2.getHeight(),0,posX+((levelImage2.getWidth()*2)/10),posY,0);
            } 
        }
    }

    /**
     * Runs the frame animation in a fixed colour. Once it finishes, it may draw the marker image
     * borderImages[4] under the frame. bounds must hold at least six entries: {x, y, width,
     * height, markerX, markerY}.
     */
    public static boolean drawShadowedFrame(Graphics g, short[] bounds, int color) {
        boolean restore;
        if (restore = animateFrame(g, bounds, -2146099638)) {
            // The marker is drawn, centred on markerX (anchor 17) just below the frame, only when
            // markerX is under 394 and markerY lies more than 3 px below the frame's bottom.
            if (bounds[4] < 394 && bounds[5] > (bounds[1] + bounds[3]) + 3) {
                g.drawImage(borderImages[4], bounds[4],
                    (bounds[1] + bounds[3]) + 2, 17);
            }
        }
        return restore;
    }

    /**
     * Returns amplitude * sin(angle), with angle in 256ths of a turn, using the folded
     * quarter-turn table.
     */
    public static final int scaledSin(int amplitude, int angle) {
        int tableIndex;
        tableIndex = (angle >= 128) ? (256 - angle) : angle;
        if (tableIndex > 64) {
            tableIndex = 128 - tableIndex;
        }

        int value = (sinTable[tableIndex] * amplitude) >> 12;

        // Sine is negative past half a turn. Example: amplitude 50 at angle 200 folds to 56,
        // giving 4017 * 50 >> 12 = 49, returned as -49.
        if (angle > 128) {
            return -value;
        }
        return value;
    }

    /**
     * Estimates the length of (dx, dy) without a square root as max + min - min/2 - min/4 + min/8
     * (min and max of the absolute values), computed as |dx| + |dy| minus shifted copies of the
     * smaller one.
     */
    public static final int approxDistance(int dx, int dy) {
        int min = 0;
        int absY = 0;
        int absX = 0;
        if (dx < 0) {
            absX = -dx;
        } else {
            absX = dx;
        }
        if (dy < 0) {
            absY = -dy;
        } else {
            absY = dy;
        }
        if (absX > absY) {
            min = absY;
        } else {
            min = absX;
        }
        // Example: (30, 40) gives 70 - 15 - 7 + 3 = 51 against an exact 50; (3, 4) gives 7 - 1 = 6
        // against 5.
        return absY + absX - (min >> 1) - (min >> 2) + (min >> 3);
    }

    public static short textTopOffset = 0; // y offset drawScrollingLine adds to its text box
}
