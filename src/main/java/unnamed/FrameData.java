/*
 * Holds one binary animation resource and draws from it. read parses count-prefixed tables in a
 * fixed order: suit ids, slice words, frames, bit-packed frame parts, animations, state entries,
 * collision rectangles and item records. An animation is a run of two-short state entries in
 * frameTable, each naming a frame and its duration; a frame is a run of parts in frameParts, each
 * naming a slice word, an offset and a transform code. drawFrame resolves each slice word through
 * currentSuit to a PalettedImage in the static suits array, and selectSuit changes that mapping
 * per slot. advanceFrame moves a caller-owned two-short timing array through the states.
 */
package unnamed;

import game.CGame;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import lt.resource.GRAS;

public class FrameData {

    /**
     * Sections are read strictly in file order, and each count comes first and sizes the arrays
     * that follow. Any exception, including an IOException at end of stream, escapes unchecked
     * with its original type through sneakyThrow.
     */
    public static FrameData read(DataInputStream s) {
        FrameData ret;
        try {
            ret = new FrameData();

            // Suits
            ret.suitCount = s.readShort();
            // currentSuit starts equal to suitIds, so every slot draws its base suit until
            // selectSuit swaps it.
            ret.suitIds = new short[ret.suitCount];
            ret.currentSuit = new short[ret.suitCount];
            ret.subIds = new short[ret.suitCount][];
            ret.altSuitIds = new short[ret.suitCount][];
            int i;
            for (i = 0; i < ret.suitCount; ++i) {
                ret.suitIds[i] = s.readShort();
                ret.currentSuit[i] = ret.suitIds[i];
            }
            for (i = 0; i < ret.suitCount; ++i) {
                short subCount = s.readShort();
                ret.subIds[i] = new short[subCount];
                for (short j = 0; j < ret.subIds[i].length; j = (short) (j + 1)) {
                    ret.subIds[i][j] = s.readShort();
                }
            }
            // altSuitIds[i][k-1] is the suit that selectSuit uses for alternative k of slot i.
            for (i = 0; i < ret.suitCount; ++i) {
                byte altCount = s.readByte();
                ret.altSuitIds[i] = new short[altCount];
                for (byte j = 0; j < ret.altSuitIds[i].length; j = (byte) (j + 1)) {
                    ret.altSuitIds[i][j] = s.readShort();
                }
            }

            ret.pieceCount = s.readShort();
            // Each word packs a suit id in the high 16 bits and a slice id in the low 16, as
            // drawFrame splits it.
            ret.frameWords = new int[ret.pieceCount];
            for (i = 0; i < ret.pieceCount; ++i) {
                ret.frameWords[i] = s.readInt();
            }

            // Frames: index pairs and part counts
            ret.cellCount = s.readShort();
            // Two bytes per frame: the index of its rectangle in rectsA and in rectsB, read by
            // getPartRect.
            ret.slotIndexes = new byte[ret.cellCount << 1];
            GRAS.read(s, ret.slotIndexes);
            ret.partCounts = new byte[ret.cellCount];
            GRAS.read(s, ret.partCounts);
            // partStart[f] is the first part of frame f; drawFrame takes the number of parts from
            // partCounts.
            ret.partStart = new short[ret.cellCount + 1];
            for (i = 0; i < ret.partStart.length; ++i) {
                ret.partStart[i] = s.readShort();
            }

            // Frames: Parts (bit-packed)
            ret.partCount = s.readShort();
            // Bit layout of each part: bits 0-8 hold the y offset and bits 9-17 the x offset (both
            // 9-bit signed), bits 18-27 a frameWords index, and bits 28-30 the transform code.
            ret.frameParts = new int[ret.partCount];
            for (i = 0; i < ret.partCount; ++i) {
                ret.frameParts[i] = s.readInt();
            }

            // Animations: Index and states
            ret.itemCount = s.readShort();
            ret.itemIndex = new byte[ret.itemCount];
            GRAS.read(s, ret.itemIndex);
            ret.frameCounts = new byte[ret.itemCount];
            GRAS.read(s, ret.frameCounts);
            // frameStart[a] is the frameTable index of animation a's first state; state s sits at
            // frameStart[a] + 2s.
            ret.frameStart = new short[ret.itemCount + 1];
            for (i = 0; i < ret.frameStart.length; ++i) {
                ret.frameStart[i] = s.readShort();
            }

            // Animations: States
            ret.frameCount = s.readShort();
            // Two shorts per state. The first holds the frame index in bits 0-9 and the duration
            // in bits 10-14; the second holds the flag in bits 4-7 and the step in bits 8-11.
            ret.frameTable = new short[ret.frameCount << 1];
            for (i = 0; i < ret.frameTable.length; ++i) {
                ret.frameTable[i] = s.readShort();
            }

            ret.suitPieceCount = s.readShort();
            ret.pieceRectCount = s.readShort();
            // Four shorts per rectangle.
            ret.rectsA = new short[ret.suitPieceCount << 2];
            ret.rectsB = new short[ret.pieceRectCount << 2];
            for (i = 0; i < ret.rectsA.length; ++i) {
                ret.rectsA[i] = s.readShort();
            }
            for (i = 0; i < ret.rectsB.length; ++i) {
                ret.rectsB[i] = s.readShort();
            }

            ret.itemDataCount = s.readShort();
            // Five bytes per record; getItemType reads the first.
            ret.itemData = new byte[ret.itemDataCount * 5];
            GRAS.read(s, ret.itemData);

            // ret is new, so suitDefaults is null here and becomes a zero array of suitCount
            // entries.
            if (ret.suitDefaults == null) {
                ret.suitDefaults = new short[ret.suitCount];
            }
            short[] backup = new short[ret.suitCount];
            System.arraycopy(ret.suitDefaults, 0, backup, 0, ret.suitCount);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
        return ret;
    }

    public final int getFlag(int animationId, int state) {
        // Example: a second word of 0x01A5 gives (0xA5 & 0xF0) >> 4 = 10.
        return (frameTable[frameStart[animationId] + ((state << 1) + 1)] & 240) >> 4;
    }

    /**
     * @param itemId 动画ID
     */
    public final short getItemType(short itemId) {
        // The bytes are signed, so the type comes back sign-extended in -128..127.
        return (short) itemData[itemIndex[itemId] * 5];
    }

    /**
     * After this, drawFrame, advanceFrame, getFlag and getMoveStep throw NullPointerException;
     * suit ids, counts and frameStart stay in place.
     */
    public final void release() {
        this.frameWords = null;
        this.slotIndexes =  null;
        this.partCounts = null;
        this.frameParts = null;
        this.itemIndex = null;
        this.frameCounts = null;
        this.frameTable = null;
        this.rectsA = null;
        this.rectsB = null;
        this.itemData = null;
    }

    public final void selectSuit(int inSuitIndex, int altSuitIndex, int shareMode) {
        // Alternative 0 means the slot's base suit; k > 0 means altSuitIds[slot][k-1].
        currentSuit[inSuitIndex] = altSuitIndex == 0 ? suitIds[inSuitIndex] : altSuitIds[inSuitIndex][altSuitIndex - 1];
        CGame.loadMonsterAnim(currentSuit[inSuitIndex]);
        // The chosen suit must be present in suits after loadMonsterAnim, because shareFrames is
        // called on it with the base suit as source.
        suits[currentSuit[inSuitIndex]].shareFrames(suits[suitIds[inSuitIndex]], shareMode);
        // Remove unused suits
        for (byte i = 0; i < altSuitIds[inSuitIndex].length; i = (byte) (i + 1)) {
            // Skips the chosen alternative and any that are not loaded. With alternative 0, every
            // loaded alternative is released; the base suit is never released here.
            if (i == altSuitIndex - 1 || suits[altSuitIds[inSuitIndex][i]] == null) {
                continue;
            }
            suits[altSuitIds[inSuitIndex][i]].release();
            suits[altSuitIds[inSuitIndex][i]] = null;
        }
    }

    public final void drawFrame(Graphics g, int animationId, int state, int x, int y, boolean oppositeDir) {

        // Bits 0-9 of the state's first word select the frame.
        int frameIndex = frameTable[frameStart[animationId] + (state << 1)] & 1023;
        for (int i = 0; i < partCounts[frameIndex]; ++i) {
            int partIndex = partStart[frameIndex] + i;
            int setIndex = frameParts[partIndex] >> 18 & 1023;  //10位
            int offX = frameParts[partIndex] >> 9 & 511;
            int offY = frameParts[partIndex] & 511;
            int swapDir = frameParts[partIndex] >> 28 & 7;

            // Sign-extends the 9-bit offsets: 510 has bit 8 set, and 510 | -512 = -2.
            if ((offX & 256) != 0) {
                offX |= -512;
            }
            if ((offY & 256) != 0) {
                offY |= -512;
            }
            int suitId = (frameWords[setIndex] >> 16) & 65535;
            int sliceId = frameWords[setIndex] & 65535;
            int slot = 0;
            // Linear search for the slot that owns this suit id. The id must be in suitIds, or
            // slot reaches suitCount and currentSuit[slot] is out of range.
            while (slot < suitCount && suitIds[slot] != suitId) {
                ++slot;
            }

            PalettedImage palettedImage = suits[currentSuit[slot]];
            if (palettedImage == null) {
                // A suit that is not loaded is logged and its part skipped; the other parts still
                // draw.
                Log2.error(new StringBuffer().append("drawFrameWithNoSuit(), mlg = null, MLGID = ").append(suitId).append(", moudleID = ").append(setIndex).toString());
            } else {
                // Mirroring swaps 0 with 4 and 2 with 5, and maps 1 to 6 and 3 to 7; codes 6 and 7
                // pass through unchanged.
                if (oppositeDir) {
                    switch (swapDir) {
                        case 0: {
                            swapDir = 4;
                            break;
                        }
                        case 4: {
                            swapDir = 0;
                            break;
                        }
                        case 2: {
                            swapDir = 5;
                            break;
                        }
                        case 5: {
                            swapDir = 2;
                            break;
                        }
                        case 1: {
                            swapDir = 6;
                            break;
                        }
                        case 3: {
                            swapDir = 7;
                            break;
                        }
                    }

                    // A piece spanning offX..offX+w lands on -offX-w..-offX. Codes 6 and 7 take w
                    // from getFrameHeight.
                    offX = swapDir == 6 || swapDir == 7 ? -offX - palettedImage.getFrameHeight(sliceId) : -offX - palettedImage.getFrameWidth(sliceId);
                }

                // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so the offset places the
                // slice's top-left corner.
                palettedImage.paint(g, sliceId, x + offX, y + offY, 20, swapDir);
            }
        }
    }

    /**
     * @param itemId 动画id
     * @param itemAttr 类似于animationTiming
     */
    public final void drawAnimation(Graphics g, int itemId, short[] itemAttr, int x, int y, boolean oppositeDir) {
        // id 对应的是 id 下 stateId 的状态
        drawFrame(g, itemId, itemAttr[0], x, y, oppositeDir);
        // Drawing comes before advancing, so the state held at call time is the one that appears.
        advanceFrame((short) itemId, itemAttr);
    }

    public final void advanceFrame(short itemId, short[] itemAttr) {
        // itemAttr 第一位为状态值, 第二位为状态下帧序号.
        ++itemAttr[1];
        // Bits 10-14 give how many calls a state lasts. With 3, itemAttr[1] counts 1, 2, 3, and on
        // 3 it resets to 0 and the next state begins; a duration of 0 or 1 advances on every call.
        if (itemAttr[1] >= (frameTable[(frameStart[itemId]) + (itemAttr[0] << 1)] >> 10 & 31)) {
            itemAttr[1] = 0;
            itemAttr[0]++;
            if (itemAttr[0] >= frameCounts[itemId]) { //循环播放
                itemAttr[0] = 0;
            }
        }
    }

    public final void markSuits(long[] suitMask) {
        int i = 0;
        while (i < suitIds.length) {
            // Word id / 64, bit id % 64: id 70 sets bit 6 of suitMask[1]. The array must cover the
            // largest id, and the "| 0" leaves the index unchanged.
            suitMask[suitIds[i] / 64 | 0] |= 1L << suitIds[i] % 64;

            byte j = 0;
            while (j < altSuitIds[i].length) {
                suitMask[altSuitIds[i][j] / 64 | 0] |= 1L << altSuitIds[i][j] % 64;
                ++j;
            }
            ++i;
            continue;
        }
    }

    /**
     * Returns data filled with 4 shorts, or null for any partType other than 1 and 2.
     */
    public final short[] getPartRect(byte partType, int animationId, int state, short[] data) {
        int frameIndex = 0;
        try {
            // A bad animation id or state prints the stack trace and falls back to frame 0.
            frameIndex = frameTable[frameStart[animationId] + (state << 1)] & 1023;
        } catch (Exception e) {
            e.printStackTrace();
            frameIndex = 0;
        }
        switch (partType) {
            case 1: {
                // The slot byte is masked to 0-255, and times 4 it gives the rectangle's first
                // short.
                int offset = (slotIndexes[frameIndex << 1] & 255) << 2;
                System.arraycopy(rectsA, offset, data, 0, 4);
                break;
            }
            case 2: {
                int offset = (slotIndexes[(frameIndex << 1) + 1] & 255) << 2;
                System.arraycopy(rectsB, offset, data, 0, 4);
                break;
            }
            default: {
                data = null;
            }
        }
        return data;
    }

    /**
     * The cast to T is erased at runtime, so the original Throwable is thrown unchanged and
     * callers need no throws clause; the return type only lets read write "throw sneakyThrow(t)".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int[] frameWords;
    private int[] frameParts;
    private short[] partStart;
    private byte[] partCounts;
    public short[] frameStart;
    public short[] frameTable;
    private short[] rectsA;
    private short[] rectsB;
    private byte[] itemData;
    private byte[] itemIndex;
    public byte[] frameCounts;
    private byte[] slotIndexes;
    public short[] suitIds;
    private short pieceCount;
    private short partCount;
    public short frameCount;
    private short suitPieceCount;
    private short pieceRectCount;
    private short itemDataCount;
    private short cellCount;
    public short itemCount;
    private short suitCount, suitDefaults[];
    /**
     * Suit id currently drawn for each slot, parallel to suitIds.
     */
    private short[] currentSuit;
    /**
     * Shared by all instances; CollectTask indexes presets with CGame.iconFrameId, and suits is
     * indexed by suit id.
     */
    public static FrameData[] presets;
    public static PalettedImage[] suits;
    private short[][] subIds;
    private short[][] altSuitIds;

    // Step distance (bits 8-11 of the second word) of the animation's first frame, as Actor.getFrameStep reads it.
    public final short getMoveStep(short animationId) {
        return (short) (frameTable[frameStart[animationId] + 1] >> 8 & 0xF);
    }
}
