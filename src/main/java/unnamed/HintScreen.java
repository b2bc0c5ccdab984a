/*
 * Shows a sequence of key-press hints as an overlay and also acts as a map trigger that starts a
 * script when the hero enters its bounds. start builds the entry list from the actor's attributes,
 * publishes the screen in CGame.hintScreen and enters state 3. consumeFlags then lets through only
 * the keys the current entry waits for and advances once all are pressed, while render draws the
 * current hint each frame. After the last entry, render shows an optional closing line briefly,
 * then unregisters the screen and enters state 7. idleTicks is shared by input, scrolling,
 * blinking and the closing timer.
 */
package unnamed;

import game.CGame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Array;

import javax.microedition.lcdui.Graphics;

public final class HintScreen extends Actor {
    /**
     * Box as x, y, width, height, used both for the backdrop fill and as the bounds handed to
     * drawAlignedText.
     */
    private static final short[] textBounds = {0, 37, 400, 22};
    public boolean confirmed = false;
    /**
     * One row per hint: the string id to show, the bit mask of keys still to be pressed, and a
     * third value copied from the attributes.
     */
    private int[][] entries = null;
    private byte entryIndex = 0;

    /**
     * When attributes[16] is zero or every entry is done, all flags pass to KeyInput; otherwise
     * only flags in the current mask pass. Each passed flag is cleared from the mask, and an empty
     * mask moves to the next entry, e.g. mask 0x30 needs 0x10 and 0x20, in either order or
     * together. The idleTicks reset restarts the scroll at the middle and starts the closing timer
     * from zero.
     */
    public final void consumeFlags(int flags) {
        if (this.entryIndex >= this.entries.length || this.attributes[16] == 0) {
            KeyInput.currentState |= flags;
        }

        if (this.entryIndex < this.entries.length && (this.entries[this.entryIndex][1] & flags) != 0) {
            KeyInput.currentState |= flags;
            this.entries[this.entryIndex][1] &= ~flags;
            if (this.entries[this.entryIndex][1] == 0) {
                this.entryIndex++;
            }
            this.idleTicks = 0;
        }
    }

    /**
     * No state is read or written; entries are rebuilt whenever start runs.
     */
    @Override
    public final void load(DataInputStream stream) {
    }

    @Override
    public final void save(DataOutputStream stream) {
    }

    public final void render(Graphics graphics) {
        GraphicsUtil.fillCachedRect(
            graphics, textBounds[0], textBounds[1], textBounds[2], textBounds[3], -1409286144
        );
        String text;
        int color;
        int align;
        short x;
        short[] bounds;
        if (this.entryIndex < this.entries.length) {
            text = CGame.stringTable[this.entries[this.entryIndex][0]];
            // Width is estimated at 12 pixels per character, not measured.
            int textWidth = text.length() * 12;
            if (textWidth > textBounds[2]) {
                // Scroll text that is wider than the box
                if ((this.idleTicks = (short) (this.idleTicks + 2))
                        > textWidth + (textBounds[2] >> 1)) {
                    // idleTicks grows by 2 per frame and x is 200 minus idleTicks, so after a wrap
                    // to -200 the text enters at x 400 and moves left. A 40-character text is 480
                    // wide, wraps once idleTicks passes 680 and is last drawn at x -480.
                    this.idleTicks = (short) (-(textBounds[2] >> 1));
                }

                x = (short) (-this.idleTicks + (textBounds[2] >> 1));
                bounds = textBounds;
                align = 6;
                color = 16777215;
            } else {
                // Blink short text between two colours
                if (this.idleTicks++ >= 10) {
                    // idleTicks cycles 0 to 10, so values 0-4 use 3143407 and 5-10 use -1, about
                    // five frames per colour.
                    this.idleTicks = 0;
                }

                bounds = textBounds;
                if (this.idleTicks >= 5) {
                    x = 0;
                    align = 3;
                    color = -1;
                } else {
                    x = 0;
                    align = 3;
                    color = 3143407;
                }
            }

            GraphicsUtil.drawAlignedText(graphics, text, x, bounds, align, color);
        } else if (this.idleTicks++ <= 15 && this.attributes[18] > 0) {
            // Runs only after the last entry: the closing string attributes[18] stays for 16
            // frames counted from the reset in consumeFlags, and a non-positive attributes[18]
            // skips straight to closing.
            LabelRenderer.drawText(
                graphics, CGame.stringTable[this.attributes[18]], 200, 195, 17, -1
            );
        } else {
            // applyState runs before the screen is unregistered, and state 7 is entered in the
            // same frame.
            applyState();
            CGame.hintScreen = null;
            CGame.changeState((byte) 7);
        }
    }

    @Override
    public final boolean update() {
        boolean result = true;
        // Class 101 only checks for removal and class 102 acts as a trigger; any other class does
        // nothing and keeps result true.
        switch (CGame.actorClassIds[this.attributes[0]]) {
            case 101:
                // The only path that returns false.
                if (checkRemoval()) {
                    result = false;
                }
                break;
            case 102:
                if (CGame.activeTrigger != this) {
                    Actor hero = CGame.hero;
                    short[] bounds = getBounds();
                    // Fires when the hero's position lies inside getBounds, or regardless of
                    // position once confirmed is set.
                    if (!this.confirmed && !GraphicsUtil.pointInRect(
                            hero.attributes[8], hero.attributes[9], bounds
                    )) {
                        break;
                    }

                    // The outer check means activeTrigger here is a different trigger: its
                    // spriteRow is set to -1 and flag 128 is set on this actor.
                    if (CGame.activeTrigger != null && CGame.activeTrigger != this) {
                        CGame.activeTrigger.spriteRow = -1;
                        setFlag(128);
                    }

                    // The script is looked up by attributes[1] and its line is reset, so it does
                    // not continue from an earlier position.
                    CGame.currentScript = CGame.findScript((int) this.attributes[1]);
                    CGame.activeTrigger = this;
                    CGame.scriptLine = -1;
                    // A hero with flag 8 is returned to state 0, and key input is reset before the
                    // script runs.
                    if (CGame.hero.hasFlag(8)) {
                        CGame.hero.setState((short) 0);
                    }

                    KeyInput.reset();
                }
        }

        return result;
    }

    /**
     * Must run before consumeFlags or render, which index entries. attributes[17] is the entry
     * count and entry i reads attributes 19+3i, 20+3i and 21+3i, so entry 1 reads 22, 23 and 24.
     */
    public final void start() {
        this.entryIndex = 0;
        int[] dims = {
            (int) this.attributes[17],
            3
        };
        // Same as new int[count][3].
        this.entries = (int[][]) Array.newInstance(int.class, dims);

        for (int i = 0; i < this.entries.length; i++) {
            this.entries[i][0] = this.attributes[i * 3 + 19];
            int[] row = this.entries[i];
            short stringId = this.attributes[i * 3 + 20];
            String text = CGame.stringTable[stringId];
            // Each character of the text names a key the player has to press
            int flags = 0;
            // Characters '0'-'9', 'a' and 'b' each set one key bit; any other character adds
            // nothing and a repeated one sets the same bit. A mask of 0 cannot be matched in
            // consumeFlags.
            for (int j = 0; j < text.length(); j++) {
                switch (text.charAt(j)) {
                    case '0':
                        flags |= 1 << 4;
                        break;
                    case '1':
                        flags |= 1 << 5;
                        break;
                    case '2':
                        flags |= 1 << 0;
                        break;
                    case '3':
                        flags |= 1 << 6;
                        break;
                    case '4':
                        flags |= 1 << 2;
                        break;
                    case '5':
                        flags |= 1 << 14;
                        break;
                    case '6':
                        flags |= 1 << 3;
                        break;
                    case '7':
                        flags |= 1 << 8;
                        break;
                    case '8':
                        flags |= 1 << 1;
                        break;
                    case '9':
                        flags |= 1 << 9;
                        break;
                    case 'a':
                        flags |= 1 << 12;
                        break;
                    case 'b':
                        flags |= 1 << 13;
                        break;
                }
            }
            row[1] = flags;

            this.entries[i][2] = this.attributes[i * 3 + 21];
        }

        // render later clears CGame.hintScreen when the last entry and closing text are done.
        CGame.hintScreen = this;
        CGame.changeState((byte) 3);
    }
}
