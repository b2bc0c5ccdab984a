/*
 * Holds one game actor's state and runs its per-frame behaviour: identity, state, animation,
 * position, facing and flag bits live in the attributes array, and hp, mp, combat values, level
 * and speed live in stats. Each frame, update() ticks the idle and cooldown counters, lets
 * checkRemoval advance a path, then dispatches on attributes[3] to overridable hooks or to
 * built-in patrol and recovery logic. Movement copies the position into tryX/tryY, shifts it with
 * moveTry, and commits only if TileMap.getDataAt reports zero there. Animation lookups index
 * FrameData.presets by attributes[6], the action by attributes[7] and the frame and hold counter
 * by animTiming. attack derives an evasion roll and a damage value from both actors' stats, passes
 * the damage through the attacker's buffs, and moves the target to state 8 at zero hp or to the
 * hit-reaction state 6.
 */
package unnamed;

import game.CGame;
import game.GameStrings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// base actor class
public class Actor implements BattleTables {

    /* stats array indices:
     *  0 hp
     *  1 max hp
     *  2 mp
     *  3 max mp
     *  4 physical attack
     *  5 physical defense
     *  6 magic attack
     *  7 magic defense
     *  8 crit rate
     *  9 evasion
     *  10 accuracy
     *  12 level
     *  13 stat preset
     *  14 speed
     */
    
    /* attributes array indices:
     *  0  class id
     *  1  actor id
     *  2  state flags
     *  3  state
     *  5  path id
     *  6  animation id
     *  7  frame id
     *  8  x
     *  9  y
     *  10 bounding box x 
     *  11 bounding box y 
     *  12 bounding box w 
     *  13 bounding box h 
     *  15 facing direction
     */
    
    // x/y positions during movement, before collision check
    public short tryX;
    public short tryY;

    public byte[] byteValues;

    public byte[][] byteTable;

    /**
     * posX/posY are set by bindStats to the position the actor was registered at.
     */
    public short posX, posY, unitCost;

    // attributes
    public short[] attributes;
    
    /* [0] - current frame of the action
     * [1] - hold counter of that frame
     */
    public short[] animTiming = new short[2];
    
    /* stats */
    public short[] stats;

    public byte[][] secondaryTable;

    public byte slot;

    /**
     * Multiplied by stats[12] in the physical damage formula of attack.
     */
    public byte rank;

    /**
     * Reset to -1 together with pathIndex whenever checkRemoval advances the path.
     */
    public int pathStep;

    /**
     * Index of the current 9-byte keyframe in followPath's row, moved up or down until it brackets
     * CGame.trailerFrame.
     */
    public int keyframeIndex = 0;

    /**
     * Row of CGame.trailerData[CGame.trailerGroup] that followPath plays; set to -1 when a
     * keyframe carries flag 8.
     */
    public int spriteRow;

    public int pathIndex;

    public short hitCount = 0;


    /**
     * Buff slots; while this is null addBuff returns -1 and paintBuffs/updateBuffs do nothing, but
     * clearTimedBuffs, decayBuffs and the removal-by-type methods index it without a check.
     */
    public Buff[] buffs = null;
    public byte maxBuffs = 0;
    /**
     * Ticks spent in the current state: setState sets -1 so the next update makes it 0, and update
     * stops counting at Short.MAX_VALUE.
     */
    public short idleTicks = -1;
    public short pendingMove = 0;
    /**
     * Hit lock counted down once per update; while above zero the actor gets no hit reaction,
     * attacker buffs leave its damage unchanged, and at 20 or more attack skips it.
     */
    public short cooldown = 0;
    public short lastHitTick = 0;
    /**
     * Bit set read by hasStatus; the bits used here are 1 (spawn walk or path end), 2 and 4 (set
     * when attacking and on a critical), 16, 32 (pauses animation and frame moves) and 64 (cleared
     * when taking damage).
     */
    private byte statusFlags = 0;
    /**
     * One array shared by getBounds, getHitBox and getStatsCopy, so each call overwrites the
     * rectangle a previous call returned.
     */
    private short[] scratch = new short[4];
    public short[] pathNodes = null;
    /**
     * Set by addBuff whenever a buff is added with mode 1.
     */
    public boolean hasAttacked = false;
    /**
     * Written on the target by attack from the attacker's current frame low bits before it enters
     * state 6.
     */
    public byte hitType;

    /**
     * The message fields form a ring of 5 slots: messageHead is the oldest slot and messageCount
     * how many follow it.
     */
    private byte messageCount = 0;
    private String[] messages = null;
    private short[] messageTimers = null;

    /**
     * Number of blocked steps in the current patrol; patrol stops at 4.
     */
    private int stepCount;

    /**
     * Target point of the spawn walk set by spawnAt; patrol clamps each step so it never passes
     * these coordinates.
     */
    private short limitX;
    private short limitY;
    /**
     * Facing restored by patrol once the target is reached.
     */
    private short defaultDirection;
    
    /**
     * Count of actors still on a spawn walk: spawnAt increments it, and patrol decrements it when
     * it clears flag 256.
     */
    public static byte activeCount;
    public static short tick = 0;

    private byte messageHead = 0;

    /**
     * Directions follow moveTry: 0 is -x, 1 is +x, 2 is -y and 3 is +y, so each case returns the
     * opposite along the same axis; any other value gives -1.
     */
    public static final byte reverseDirection(int id) {
        switch (id) {
            case 0:
                return 1;
            case 1:
                return 0;
            case 2:
                return 3;
            case 3:
                return 2;
            default:
                return -1;
        }
    }

    /**
     * Angles use the same scale as angleToDirection, where a quarter turn is 0x40: +x is 0, +y
     * 0x40, -x 0x80 and -y 0xC0; unknown values fall to 0 like direction 1.
     */
    public static final short directionToAngle(int direction) {
        switch (direction) {
            case 1:
            default:
                return 0;
            case 0:
                return 0x80;
            case 3:
                return 0x40;
            case 2:
                return 0xC0;
        }
    }
    
    public static final void triggerEvent(byte eventId, boolean immediate) {
        // Events 3, 4 and 6 always start their screen effects; 2, 5, 7 and 8 do so only when
        // immediate is true, and any other id does nothing.
        switch (eventId) {
            case 3:
                CGame.startEffect((byte) 0, (short) 5, (short) 2);
                break;
            case 4:
                CGame.startEffect((byte) 1, (short) 1, (short) 2);
                break;
            case 6:
                // Event 6 is the only one that also raises the global CGame.eventTriggered flag.
                CGame.eventTriggered = true;
                CGame.startEffect((byte) 1, (short) 1, (short) 5);
                break;
            case 2:
                if (immediate) {
                    CGame.startEffect((byte) 0, (short) 5, (short) 2);
                }
                break;
            case 7:
                if (immediate) {
                    CGame.startEffect((byte) 1, (short) 1, (short) 2);
                }
                break;
            case 5:
                if (immediate) {
                    CGame.startEffect((byte) 0, (short) 5, (short) 2);
                    CGame.startEffect((byte) 1, (short) 1, (short) 2);
                }
                break;
            case 8:
                if (immediate) {
                    CGame.startEffect((byte) 1, (short) 1, (short) 2);
                    CGame.startEffect((byte) 0, (short) 5, (short) 2);
                }
                break;
        }
    }

    private static short angleToDirection(int dx, int dy) {
        // Each direction owns a 64-wide sector around its directionToAngle value; a boundary of 32
        // or 96 goes to 3 and 160 to 0, while 224 and anything outside 32-224 falls to direction
        // 1.
        int angle = GraphicsUtil.angleOf(dx, dy);
        if (32 <= angle && angle <= 96) {
            return 3;
        }
        if (96 < angle && angle <= 160) {
            return 0;
        }
        if (160 < angle && angle < 224) {
            return 2;
        }
        return 1;
    }

    public static short[] computeStatsForLevel(short level, short preset) {
        // Only 12 entries (indices 0-11) are produced, so level, preset and speed at indices 12-14
        // are never covered by this table.
        short[] stats = new short[12];
        // A level below 1 or a negative preset returns the array of zeros unchanged.
        if (level - 1 >= 0 && preset >= 0) {
            for (int i = 0; i < stats.length; ++i) {
                short a = GameData.frameData[preset][i][0];
                short b = GameData.frameData[preset][i][1];
                short c = GameData.frameData[preset][i][2];
                short d = GameData.frameData[preset][i][3];
                // Cubic curve with coefficients scaled by 100, each term truncated separately in
                // int arithmetic; for level 10 with a=1, b=0, c=100, d=500 this gives 1000/100 + 0
                // + 1000/100 + 500/100 = 25.
                stats[i] = (short) (a * level * level * level / 100 + b * level * level / 100 + c * level / 100 + d / 100);
            }

            // A value that overflowed short in the cast and came out negative is pinned to
            // Short.MAX_VALUE, but only for indices 1 and 11.
            if (stats[1] < 0) {
                stats[1] = Short.MAX_VALUE;
            }
            if (stats[11] < 0) {
                stats[11] = Short.MAX_VALUE;
            }
        }
        return stats;
    }

    // step distance stored in bits 8-11 of the current frame entry
    private int getFrameStep() {
        // Frame entries are two values per frame starting at frameStart[action], so +1 selects the
        // second value of the current frame.
        FrameData f = FrameData.presets[attributes[6]];
        return f.frameTable[f.frameStart[attributes[7]] + (animTiming[0] << 1) + 1] >> 8 & 0xF;
    }

    public final byte addBuff(byte level, byte phase, short mode) {
        // Mode 1 marks the actor as having attacked and is refused outright while attribute flag
        // 2048 is set.
        if (mode == 1) {
            hasAttacked = true;
            if (hasFlag(2048)) {
                return -1;
            }
        }

        if (level == 2048 && hasFlag(2048)) {
            return -1;
        }

        if (buffs == null) {
            return -1;
        }

        // Scans from the last slot down, remembering the highest-index empty slot; a live buff of
        // the same type under mode 1 stops the scan so its slot is reused. Example with three
        // slots [A, null, null] and a new type: slot 2 is picked.
        byte i = (byte) (buffs.length - 1);
        byte emptySlot = -1;

        while (true) {
            if (i < 0) {
                i = emptySlot;
                break;
            }

            if (buffs[i] == null) {
                if (emptySlot < 0) {
                    emptySlot = i;
                }
            } else if (buffs[i].data[0] == level && mode == 1) {
                // the same buff type takes over its slot
                removeBuffByType((byte) buffs[i].data[0], (byte) buffs[i].data[1], buffs[i].data[4]);
                break;
            }
            --i;
            i = (byte) i;
        }

        // No empty slot and no replaceable buff leaves i at -1, so nothing is added.
        if (i == -1) {
            Log2.error("buffList\u5df2\u6ee1\uff0cACTOR_ID:" + attributes[1]);
            return -1;
        }

        // The new buff records its slot and owner so it can later remove itself through
        // owner.removeBuff(slot).
        buffs[i] = ItemManager.createSkill(level, phase, mode);
        buffs[i].slot = (byte) i;
        buffs[i].owner = this;

        // show buff icon
        short boxId = GameData.entryData[level][0];
        // The icon is only spawned during game state 3, when the buff type has a positive icon id
        // and the buff lacks flag 8; it sits 10 pixels above the actor.
        if (boxId > 0 && !buffs[i].hasFlag((short) 8)) {
            if (CGame.gameState == 3) {
                CGame.aniPlayer.addEntry(CGame.bgAnimId, boxId, attributes[8], (short) (attributes[9] - 10), (short) 4);
            }
        }

        return i;
    }

    public final byte findFreeDirection(short dir) {
        // Each probe restarts from the actor's own position and checks i tiles away for i = 1..6;
        // the result is the first distance that hits a nonzero tile, or 6 if all are clear.
        byte i = 1;

        while (true) {
            if (i > 6) {
                return 6;
            }

            tryX = attributes[8];
            tryY = attributes[9];
            // Tile height is used as the step for both axes; moveTry leaves the probe in place
            // when the move would leave the map.
            moveTry(dir, (short) (TileMap.instance.tileHeight * i));
            if (TileMap.getDataAt(tryX, tryY) == 0) {
                ++i;
                i = (byte) i;
            } else {
                return i;
            }
        }
    }

    public final byte tryMoveDirection(short dir, short collisionDir) {
        // 127 means neither a one- nor a two-tile sidestep opened a path.
        byte result = 127;

        // Example: if the tile one step sideways is clear but the tile past it in dir is not, the
        // loop tries two steps sideways; if that sideways tile is blocked it stops and returns
        // 127.
        for (byte i = 1; i <= 2; i++) {
            tryX = attributes[8];
            tryY = attributes[9];
            moveTry(collisionDir, (short) (TileMap.instance.tileHeight * i));
            if (TileMap.getDataAt(tryX, tryY) != 0) {
                break;
            }

            // continue one tile in the main direction from the side-stepped position
            moveTry(dir, (short) TileMap.instance.tileHeight);
            if (TileMap.getDataAt(tryX, tryY) == 0) {
                result = i;
                break;
            }
        }

        return result;
    }

    public final int readAnimationPhase() {
        FrameData f = FrameData.presets[attributes[6]];
        // Same entry as getFrameStep, but reads bits 12-15.
        return f.frameTable[f.frameStart[attributes[7]] + (animTiming[0] << 1) + 1] >> 12 & 0xF;
    }

    public final FrameData getAnimation() {
        // The catch turns an out-of-range animation id into a null result like the logged cases.
        try {
            short id = attributes[6];
            if (id < 0) {
                Log2.error("aminationID <0!!! actorID=" + attributes[1] + "classID=" + attributes[0]);
                return null;
            }

            FrameData anim = FrameData.presets[id];
            if (anim != null) {
                return anim;
            }

            Log2.error("amination == null!!! actorID=" + attributes[1] + ",\n\tclassID=" + attributes[0] + ",\n\tanimationID=" + id);
            
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final short angleTo(Actor actor) {
        return angleToDirection(actor.attributes[8] - attributes[8], actor.attributes[9] - attributes[9]);
    }

    public final short applyBuffDamage(Actor target, short damage, byte type) {
        // Damage passes unchanged when the attacker has no buffs or the target has flag 2048 or is
        // still in cooldown.
        if (buffs == null || target.hasFlag(2048) || target.cooldown > 0) return damage;

        // Each buff receives the output of the previous one, going from the highest slot down, so
        // slot order decides how modifiers combine.
        for (byte i = (byte) (buffs.length - 1); i >= 0; --i) {
            if (buffs[i] != null) {
                damage = buffs[i].applyEffect(target, damage, type);
            }
        }
        return damage;
    }

    // callers' name for angleTo
    public final short directionTo(Actor actor) {
        return angleTo(actor);
    }

    /**
     * Same sector mapping as angleTo, measured from this actor to a fixed point.
     */
    public final short angleToPoint(short px, short py) {
        return angleToDirection(px - attributes[8], py - attributes[9]);
    }

    public void onSpawn() {
    }

    public final void allocateBuffs(byte count) {
        // Replaces any existing array without reverting the old buffs.
        buffs = new Buff[count];
    }

    public final void removeBuffByType(byte level, byte charges, short mode) {
        // Removes only the first match from the highest slot down, and only if its type matches,
        // it carries flag mode and its data[1] is no greater than charges; buffs must not be null.
        byte i = (byte) (buffs.length - 1);

        while (i >= 0) {
            if (buffs[i] != null && buffs[i].data[0] == level && buffs[i].hasFlag(mode) && buffs[i].data[1] <= charges) {
                removeBuff((byte) i);
                return;
            }
            --i;
            i = (byte) i;
        }
    }

    public final void bindBuffResult(byte level, byte phase, short mode, Skill target) {
        // Added with mode 0, so it neither marks hasAttacked nor replaces a buff of the same type.
        byte result = addBuff(level, phase, (short) 0);
        if (result >= 0 && target != null) {
            buffs[result].linkedStats = target.getBonuses();
            // The target takes the buff's remaining duration from data[2] and its linked bonuses,
            // but only if a slot was obtained.
            target.duration = buffs[result].data[2];
        }
    }

    private static String[] messageTable = GameStrings.errorMessages;

    public final void showMessage(byte messageIndex, String rawMessage) {
        if (messages == null) {
            initMessages();
        }

        // The count stops at 5; past that point the slot computed below is one already in use.
        if (messageCount < 5) {
            ++messageCount;
        }

        // When all 5 slots are full, the newest text replaces the most recent one, not the oldest.
        int slot = (messageHead + messageCount - 1) % 5;
        messages[slot] = null;

        // An index at or beyond the table length falls back to rawMessage; each message lives 20
        // paint calls.
        String text = messageIndex < messageTable.length ? messageTable[messageIndex] : rawMessage;
        messages[slot] = text;
        messageTimers[slot] = 20;
    }

    public void load(DataInputStream stream) throws IOException {
        // Read order must match save: attributes first, then stats.
        attributes = GraphicsUtil.readShortArray(stream);
        stats = GraphicsUtil.readShortArray(stream);
    }

    public void save(DataOutputStream stream) throws IOException {
        GraphicsUtil.writeShortArray(stream, attributes);
        GraphicsUtil.writeShortArray(stream, stats);
    }

    public void paint(Graphics g, int offsetX, int offsetY) {
        // Attribute flag 16 acts as the visibility bit; applyState and followPath clear it to hide
        // the actor.
        if (!hasFlag(16)) {
            return;
        }

        if (attributes[6] < 0) {
            Log2.error("aminationID < 0  !!! actorID=" + attributes[1]);
            return;
        }

        FrameData f = FrameData.presets[attributes[6]];
        if (f == null) {
            Log2.error("amination == null!!! ,actorID=" + attributes[1] + ",\n\tanimationID=" + attributes[6]);
            return;
        }

        f.drawFrame(
            g,
            attributes[7],
            animTiming[0],
            offsetX,
            offsetY,
            attributes[15] == 1
        );
        paintBuffs(g);
    }

    public void setState(short state) {
        attributes[3] = state;
        // Restarting idleTicks lets states such as tryRecover measure time since entry.
        idleTicks = -1;
        onDirectionChanged();
        if (state == 8) {
            // State 8 zeroes attributes[4], which also drops the value 100 that lets tryStep
            // ignore tiles.
            attributes[4] = 0;
        }
    }

    public final void moveTry(short dir, short dist) {
        switch (dir) {
            case 0:
                // A move applies only if the result stays strictly inside the map; otherwise it is
                // dropped, not clamped. Example: tryX 10 with dist 16 toward -x is left at 10. A
                // negative dist moves the opposite way under the mirrored bound.
                if (tryX > dist && dist > 0 || dist < 0 && tryX < TileMap.getPixelWidth() + dist) {
                    tryX -= dist;
                }
                break;
            case 1:
                if (tryX < TileMap.getPixelWidth() - dist && dist > 0 || dist < 0 && tryX > -dist) {
                    tryX += dist;
                }
                break;
            case 2:
                if (tryY > dist && dist > 0 || dist < 0 && tryY < TileMap.getPixelHeight() + dist) {
                    tryY -= dist;
                }
                break;
            case 3:
                if (tryY < TileMap.getPixelHeight() - dist && dist > 0 || dist < 0 && tryY > -dist) {
                    tryY += dist;
                }
                break;
        }
    }

    public final void spawnAt(short x, short y, short dir, boolean playEffect) {
        limitX = x;
        limitY = y;
        defaultDirection = dir;
        stepCount = 0;
        // State 4 runs patrol each update; flag 256 and status 1 mark the walk as a spawn entrance
        // until patrol arrives.
        setState((short) 4);
        setFlag(256);
        setStatusFlag(1);
        activeCount++;
    }

    public final void playHitEffect(boolean critical) {
        short effectOffset = 0;
        if (critical) {
            // Criticals take an effect from randomInRange(3, 5) and also start both screen
            // effects; normal hits use randomInRange(0, 2).
            effectOffset = (short) (GraphicsUtil.randomInRange(3, 5) + 0);
            CGame.startEffect((byte) 0, (short) 5, (short) 2);
            CGame.startEffect((byte) 1, (short) 1, (short) 2);
        } else {
            effectOffset = (short) (GraphicsUtil.randomInRange(0, 2) + 0);
        }
        CGame.aniPlayer.addEntry(CGame.bgAnimId, effectOffset, attributes[8], attributes[9], (short) 4);
    }

    public final void bindStats(short[] stats) {
        // The given array becomes attributes itself, so later changes show through both
        // references; the state is reset to 0 before registration.
        attributes = stats;
        attributes[3] = 0;
        GameConfig.register(this);
        posX = attributes[8];
        posY = attributes[9];
        onSpawn();
    }

    public boolean update() {
        boolean ok = true;
        if (CGame.gameState == 7) {
            // In game state 7 timed buffs are dropped every frame; this requires buffs to be
            // non-null then.
            clearTimedBuffs();
        }

        // perform state processing for 1 frame
        if (idleTicks < Short.MAX_VALUE) {
            ++idleTicks;
        } 
        if (cooldown > 0) {
            --cooldown;
        }
        
        // When checkRemoval reports the path finished, the state handler is skipped for this frame
        // and true is still returned.
        if (checkRemoval()) {
            return ok;
        }

        switch (attributes[3]) {
            case 0:
                onIdle();
                break;
            case 1:
                onMove();
                break;
            case 2:
                onDie();
                break;
            case 3:
                break;
            case 4:
                patrol();
                break;
            case 5:
                onAttack();
                break;
            case 6:
                onHit();
                break;
            case 7:
                // State 7 waits for the animation to wrap back to its first frame before returning
                // to idle.
                if (isIdle()) {
                    setState((short) 0);
                }
                break;
            case 8:
                tryRecover();
                break;
            // Only an unknown state makes update return false.
            default:
                ok = false;
        }

        return ok;
    }

    public final boolean hasFlag(int mask) {
        return (attributes[2] & mask) != 0;
    }

    public boolean attack(Actor target, byte attackMode) {
        boolean result = false;

        // Targets already in state 8 or in a cooldown of 20 or more cannot be hit at all.
        if (target.attributes[3] != 8 && target.cooldown < 20) {
            if (target instanceof Hero) {
                // A hero target updates the shop bar with the hero's hp as it was before this hit.
                ShopScreen.barWidth = CGame.hero.stats[0];
                ShopScreen.barReset = true;
            }

            // Actors whose class maps to 60 take no damage: the first hit switches them from frame
            // 0 to frame 1 and plays an effect, and attack returns false.
            if (CGame.actorClassIds[target.attributes[0]] == 60) {
                if (target.attributes[7] == 0) {
                    target.setFrame((short) 1);
                    target.idleTicks = 0;
                    target.playHitEffect(false);
                }
                return false;
            }

            short sameTeamAdjust;
            short minDamage;
            switch (attackMode) {
                case 1:
                    sameTeamAdjust = 0;
                    // Despite its name, sameTeamAdjust compares facing (attributes[15]); when both
                    // face the same way the evasion roll is skipped.
                    if (target.attributes[15] == attributes[15]) {
                        sameTeamAdjust = (short) 1;
                    }

                    if (stats.length > 10) {
                        short dodgePenalty = (short) (stats[10] - target.stats[9]);
                        // In mode 1 minDamage is really the dodge chance in percent: with d =
                        // accuracy minus evasion it is (d>>1) + d/5 + d + 30, kept between 5 and
                        // 70. Example: d = 10 gives 5 + 2 + 10 + 30 = 47.
                        short dodgeBoost = (short) ((dodgePenalty >> 1) + (dodgePenalty / 5 + dodgePenalty));
                        dodgeBoost += 30;
                        minDamage = (short) (dodgeBoost > 70 ? 70 : dodgeBoost);
                        if (minDamage < 5) {
                            minDamage = 5;
                        }

                        // Statuses 64, 32 and 16 on the target also rule out dodging; a dodge
                        // shows effect 37 and locks the target for 3 ticks, and attack then
                        // returns false.
                        if (!target.hasStatus(64) && !target.hasStatus(32) && !target.hasStatus(16) && sameTeamAdjust == 0 && GraphicsUtil.randomChance(minDamage)) {
                            CGame.aniPlayer.addEntry(CGame.bgAnimId, (short) 37, target.attributes[8], (short) (target.attributes[9] - 30), (short) 4);
                            target.raiseCooldown((short) 3);
                            break;
                        }
                    }

                    // Magic damage is magic attack minus magic defense, but never below one eighth
                    // of magic attack; example: 80 vs 90 gives 10, the floor 80>>3.
                    short defensiveDamage = (short) (stats[6] - target.stats[7]);
                    short baseDamage = (short) (stats[6] >> 3);
                    setStatusFlag(2);

                    if (defensiveDamage <= baseDamage) {
                        defensiveDamage = baseDamage;
                    }

                    target.playHitEffect(false);
                    // The number shown is the raw value, before the 9999 cap and buff changes.
                    CGame.aniPlayer.addText(String.valueOf((int) defensiveDamage), (byte) 17, target.attributes[8], (short) (target.attributes[9] - 30));
                    short finalDamage = defensiveDamage > 9999 ? 9999 : defensiveDamage;
                    target.takeDamage((short) (-applyBuffDamage(target, finalDamage, attackMode)));

                    if (target.stats[0] <= 0) {
                        target.setState((short) 8);
                    } else if (target.cooldown == 0) {
                        // A hit that leaves the target alive only starts its hit reaction if it
                        // has no cooldown; it turns to face the attacker.
                        target.hitType = (byte) getFrameLowBits();
                        target.setDirection(target.angleTo(this));
                        target.setState((short) 6);
                    }

                    return true;
                case 0:
                    sameTeamAdjust = 0;
                    if (target.attributes[15] == attributes[15]) {
                        sameTeamAdjust = (short) 1;
                    }

                    short statDelta = (short) (target.stats[9] - stats[10]);
                    // Physical dodge chance uses d = target evasion minus attacker accuracy:
                    // (d>>1) + d/5, clamped to 5..70. Example: d = 20 gives 10 + 4 = 14 percent.
                    short evadeBase = (short) ((statDelta >> 1) + statDelta / 5);
                    if (evadeBase > 70) {
                        evadeBase = 70;
                    }
                    minDamage = evadeBase < 5 ? (short) 5 : evadeBase;

                    if (!target.hasStatus(64) && !target.hasStatus(32) && !target.hasStatus(16) && sameTeamAdjust == 0 && GraphicsUtil.randomChance(minDamage)) {
                        CGame.aniPlayer.addEntry(CGame.bgAnimId, (short) 37, target.attributes[8], (short) (target.attributes[9] - 30), (short) 4);
                        target.raiseCooldown((short) 3);
                    } else {
                        // Physical damage is attack plus half of rank times level, minus defense,
                        // never below attack>>3; example: attack 40, rank 2, level 10, defense 25
                        // gives 40 + 10 - 25 = 25.
                        short baseHitDamage = (short) (stats[4] + (rank * stats[12] >> 1) - target.stats[5]);
                        short minHitDamage = (short) (stats[4] >> 3);
                        setStatusFlag(2);
                        if (baseHitDamage <= minHitDamage) {
                            baseHitDamage = minHitDamage;
                        }

                        short totalDamage = baseHitDamage;
                        byte critMultiplier = 2;
                        // stats[8] is a percent critical chance that doubles the damage and draws
                        // the number with style 27 instead of 17.
                        if (GraphicsUtil.randomPercent() < stats[8]) {
                            setStatusFlag(4);
                            totalDamage = (short) (totalDamage * critMultiplier);
                            target.playHitEffect(true);
                            CGame.aniPlayer.addText(String.valueOf((int) totalDamage), (byte) 27, target.attributes[8], (short) (target.attributes[9] - 30));
                        } else {
                            target.playHitEffect(false);
                            CGame.aniPlayer.addText(String.valueOf((int) totalDamage), (byte) 17, target.attributes[8], (short) (target.attributes[9] - 30));
                        }

                        // The cap of 9999 is applied before the attacker's buffs alter the value.
                        short appliedDamage = (short) applyBuffDamage(target, totalDamage > 9999 ? 9999 : totalDamage, attackMode);
                        target.takeDamage((short) (-appliedDamage));
                        if (target.stats[0] <= 0) {
                            target.setState((short) 8);
                        } else if (target.cooldown == 0) {
                            target.hitType = (byte) getFrameLowBits();
                            target.setDirection(target.angleTo(this));
                            target.setState((short) 6);
                        }
                        result = true;
                    }
                    break;
                default:
                    result = false;
            }

            return result;
        }

        return false;
    }

    public final boolean isInDirection(Actor target, short dir) {
        // Compares only the axis of dir, so a target far off sideways still counts as being in
        // that direction.
        short targetX = target.attributes[8];
        short targetY = target.attributes[9];

        switch (dir) {
            case 0:
                return attributes[8] > targetX;
            case 1:
                return attributes[8] < targetX;
            case 2:
                return attributes[9] > targetY;
            case 3:
                return attributes[9] < targetY;
            default:
                return false;
        }
    }

    public boolean tryStep(short dir) {
        tryX = attributes[8];
        tryY = attributes[9];
        // stats[14] is the step length; moveForward, moveBackward and tryAutoAttack swap it
        // temporarily to reuse this method.
        moveTry(dir, stats[14]);

        // attributes[4] equal to 100 lets the actor step onto any tile.
        boolean passable = attributes[4] == 100 || TileMap.getDataAt(tryX, tryY) == 0;

        if (!passable) {
            return false;
        }

        // a step blocked by another actor still counts as done
        if (CGame.findNearbyActor(this, tryX, tryY) == null) {
            setPosition(tryX, tryY);
        }
        return true;
    }

    public final short[] getBounds() {
        // Copies the stored box into the shared scratch array, so the caller must read it before
        // the next rectangle query.
        scratch[0] = attributes[10];
        scratch[1] = attributes[11];
        scratch[2] = attributes[12];
        scratch[3] = attributes[13];
        return scratch;
    }

    // the hit box at the actor's own position (getHitBoxAtPosition)
    public final short[] getHitBox() {
        return getHitBoxAtPosition();
    }

    public final short[] getHitBox(short x, short y) {
        if (attributes[6] < 0) {
            return null;
        }
        FrameData f = FrameData.presets[attributes[6]];
        // Part 1 of the current frame, moved to x, y; unlike getStatsCopy it is not mirrored for
        // facing 1.
        f.getPartRect((byte) 1, attributes[7], animTiming[0], scratch);
        GraphicsUtil.moveRect(scratch, x, y);
        return scratch;
    }

    public final byte getDirection() {
        // Returns the opposite of the current facing, not the facing itself.
        return reverseDirection((int) attributes[15]);
    }

    public final int getFrameLowBits() {
        FrameData f = FrameData.presets[attributes[6]];
        // Bits 0-3 of the current frame's second value; attack copies them into the target's
        // hitType.
        return f.frameTable[f.frameStart[attributes[7]] + (animTiming[0] << 1) + 1] & 0xF;
    }

    public void onAttached() {
    }

    public final void removeBuff(byte id) {
        Buff buff = buffs[id];
        // The effect is reverted while the buff still knows its owner, and only then detached; the
        // slot must hold a buff.
        buff.revertEffect();
        buff.owner = null;
        buff.data = null;
        buff.slot = -1;
        buffs[id] = null;
    }

    public final void setFlag(int mask) {
        attributes[2] |= mask;
    }

    public final void paintBuffs(Graphics g) {
        if (buffs == null) {
            return;
        }

        byte i = (byte) (buffs.length - 1);
        while (i >= 0) {
            if (buffs[i] != null) {
                // A buff is drawn unless it has flag 2 without flag 1; drawing also needs game
                // state 3, a non-negative data[3] and a positive icon id, at the owner's position
                // minus the camera.
                if (!buffs[i].hasFlag((short) 2) || buffs[i].hasFlag((short) 1)) {
                    Buff buff = buffs[i];
                    if (CGame.gameState == 3 && buff.data[3] >= 0 && GameData.entryData[buff.data[0]][0] > 0) {
                        FrameData f = FrameData.presets[CGame.bgAnimId];
                        f.drawAnimation(g, buff.data[3], buff.extra, buff.owner.attributes[8] - CGame.camX, buff.owner.attributes[9] - CGame.camY, buff.owner.attributes[15] == 1);
                    }
                }
            }

            --i;
            i = (byte) i;
        }
    }

    public final void paintMessages(Graphics g, int baseX, int baseY) {
        if (messages == null) {
            initMessages();
        }

        for (int i = 0; i < messageCount; i++) {
            // Text width is taken as 6 pixels per character; baseX is pulled in to keep it between
            // 0 and 400, and the shift carries over to the following messages.
            int slot = (messageHead + i) % 5;
            if (messages[slot] != null && messages[slot].length() * 6 + baseX >= 400) {
                baseX = 400 - messages[slot].length() * 6;
            } else if (messages[slot] != null && baseX - messages[slot].length() * 6 <= 0) {
                baseX = messages[slot].length() * 6;
            }

            // Timers only count down while painted; each message rises as its timer falls
            // (timer<<1, from 40 pixels down to 0), with older ones stacked 12 pixels higher.
            if (messageTimers[slot] > 0 && messages[slot] != null) {
                messageTimers[slot]--;
                LabelRenderer.drawText(
                    g,
                    messages[slot],
                    baseX,
                    baseY - 80 + (messageTimers[slot] << 1) - (messageCount - i) * 12,
                    17,
                    5382943,
                    14005645
                );
            }
        }

        // At most one message, the oldest, is retired per call, once its timer has reached 0.
        if (messageTimers[messageHead] == 0 && messages[messageHead] != null) {
            messages[messageHead] = null;
            if (messageCount - 1 >= 0) {
                --messageCount;
            }
            messageCount = (byte) messageCount;
            messageHead = (byte) ((messageHead + 1) % 5);
        }
    }

    public void takeDamage(short amount) {
        // Negative amounts are damage floored at 0 and clear status 64; zero and positive amounts
        // heal, capped at max hp.
        if (amount < 0) {
            stats[0] += amount;
            if (stats[0] < 0) {
                stats[0] = 0;
            }
            clearStatus(64);
        } else {
            stats[0] += amount;
            if (stats[0] > stats[1]) {
                stats[0] = stats[1];
            }
        }
    }

    public final void setPosition(short x, short y) {
        attributes[8] = x;
        attributes[9] = y;
    }

    public final void tryAutoAttack(boolean unused) {
        if (hasStatus(32)) {
            return;
        }
        short effectId = (short) getFrameStep();
        // Only acts on the first tick of a frame that has an event and a nonzero step, and never
        // while status 32 pauses animation.
        if (!hasFrameEvent() || effectId == 0) {
            return;
        }
        short savedFlag = stats[14];
        stats[14] = effectId;
        // The step goes opposite to the facing, so the actor is pushed back by the frame's step
        // distance.
        tryStep((short) reverseDirection((int) attributes[15]));
        stats[14] = savedFlag;
    }

    public final boolean hasStatus(int mask) {
        return (statusFlags & mask) != 0;
    }

    public final short[] getStatsCopy() {
        short id = attributes[6];
        short animationId = attributes[7];
        short phase = animTiming[0];
        short x = attributes[8];
        short y = attributes[9];
        FrameData frame = FrameData.presets[id];
        // Part 2 of the current frame; for facing 1 the horizontal edges are negated and swapped,
        // e.g. [0] = -4, [2] = 12 becomes [0] = -12, [2] = 4, before moving to the actor's
        // position.
        frame.getPartRect((byte) 2, animationId, phase, scratch);
        if (attributes[15] == 1) {
            short swap = (short) (-scratch[0]);
            scratch[0] = (short) (-scratch[2]);
            scratch[2] = swap;
        }
        GraphicsUtil.moveRect(scratch, x, y);
        return scratch;
    }

    public final byte getLeftDirection() {
        // With moveTry's directions: facing -x gives +y, +x gives -y, -y gives -x and +y gives +x;
        // unknown facings give -1.
        switch (attributes[15]) {
            case 0:
                return 3;
            case 1:
                return 2;
            case 2:
                return 0;
            case 3:
                return 1;
        }
        return -1;
    }

    public final int getAnimationFlag() {
        FrameData f = FrameData.presets[attributes[6]];
        return f.getFlag(attributes[7], animTiming[0]);
    }

    public void onDirectionChanged() {
    }

    public final void clearFlag(int mask) {
        attributes[2] &= ~mask;
    }

    public void addMana(short amount) {
        // mp is clamped to 0..max mp after the change.
        stats[2] += amount;
        if (stats[2] < 0) {
            stats[2] = 0;
        } else if (stats[2] > stats[3]) {
            stats[2] = stats[3];
        }
    }
    
    public final boolean checkRemoval() {
        // Runs only for actors with a path, not already finished (status 1) and while no
        // GameConfig.currentActor is set.
        if (attributes[5] < 0 || hasStatus(1) || GameConfig.currentActor != null) {
            return false;
        }

        GameConfig.advancePath(this);
        pathIndex = -1;
        pathStep = -1;

        // True only if advancePath set status 1 on this actor.
        return hasStatus(1);
    }

    public final boolean hasGlobalFlag(int mask) {
        // Checks the flags shared by every actor of this class rather than the per-actor bits in
        // attributes[2].
        return (CGame.classFlags[attributes[0]] & mask) != 0;
    }

    public final short[] getHitBoxAtPosition() {
        return getHitBox(attributes[8], attributes[9]);
    }

    public final byte getRightDirection() {
        // Mirror of getLeftDirection: -x gives -y, +x gives +y, -y gives +x and +y gives -x.
        switch (attributes[15]) {
            case 0:
                return 2;
            case 1:
                return 3;
            case 2:
                return 1;
            case 3:
                return 0;
        }
        return -1;
    }

    public void onIdle() {
    }
    
    public final void setStatusFlag(int mask) {
        statusFlags |= mask;
    }

    public void setDirection(short dir) {
        attributes[15] = dir;
        // Timing is saved and restored around onDirectionChanged so an override cannot restart the
        // current animation; the zero writes are overwritten at once.
        short savedTotal = animTiming[1];
        short savedFrame = animTiming[0];
        onDirectionChanged();
        animTiming[1] = 0;
        animTiming[0] = 0;
        animTiming[1] = savedTotal;
        animTiming[0] = savedFrame;
    }

    public final boolean isIdle() {
        // True right after setFrame or once the animation wraps back to frame 0 with no hold time.
        return animTiming[0] == 0 && animTiming[1] == 0;
    }

    public final byte getAttackLevel() {
        byte result = 1;
        // Level is the frame's low bits plus (flag - 6) when the frame flag exceeds 6; example:
        // low bits 1 and flag 8 give 3, which spawns skill effect 0.
        byte level = (byte) getFrameLowBits();

        byte flagLevel = (byte) FrameData.presets[attributes[6]].getFlag(attributes[7], animTiming[0]);

        if (flagLevel > 6) {
            flagLevel -= 6;
            level += flagLevel;
        }

        if (level >= 3) {
            // A hero in state 10 passes its last action to the effect.
            if (this instanceof Hero && CGame.hero.attributes[3] == 10) {
                SkillEffect.spawn((byte) (level - 3), this, CGame.hero.lastAction);
            } else {
                SkillEffect.spawn((byte) (level - 3), this, null);
            }
            result = 2;
        } else if (animTiming[1] != 0 || readAnimationPhase() == 0) {
            result = 0;
        }

        return result;
    }

    public void onMove() {
    }

    public final void clearStatus(int mask) {
        statusFlags &= ~mask;
    }

    public final void setFrame(short frame) {
        // Choosing a frame clears the pause flag 512 and restarts timing at frame 0.
        if (hasFlag(512)) {
            clearFlag(512);
        }
        attributes[7] = frame;
        animTiming[1] = 0;
        animTiming[0] = 0;
    }

    // an attack frame acts once, on its first tick, unless the animation is paused
    public final boolean canMove() {
        return !hasStatus(32) && hasFrameEvent();
    }

    public final boolean hasFrameEvent() {
        FrameData f = FrameData.presets[attributes[6]];
        
        // True only when the frame's second value is nonzero and its hold counter is 0, i.e. on
        // the first tick of that frame.
        return f.frameTable[f.frameStart[attributes[7]] + (animTiming[0] << 1) + 1] != 0 && animTiming[1] == 0;
    }
    
    public void onAttack() {
    }

    public final void removeBuffsOfType(short level) {
        // Removes only the highest-index buff of that type; buffs must not be null.
        byte i = (byte) (buffs.length - 1);
        
        while (i >= 0) {
            if (buffs[i] != null && buffs[i].data[0] == level) {
                removeBuff((byte) i);
                return;
            }
            --i;
            i = (byte) i;
        }
    }

    public void onHit() {
    }

    public final void raiseCooldown(short lock) {
        // Raises the lock but never shortens a longer one already running.
        if (cooldown < lock) {
            cooldown = lock;
        }
    }

    public void tryRecover() {
        // Waits at least one tick in the state and for the animation to wrap to its start.
        if (idleTicks > 0 && isIdle()) {
            applyState();
        }
    }

    public final void heal(short amount) {
        // Caps at max hp but applies no lower bound.
        stats[0] += amount;
        if (stats[0] > stats[1]) {
            stats[0] = stats[1];
        }
    }

    public void onDamage(short amount) {
    }

    public void applyState() {
        // An actor with a path that lacks flag 64 is hidden and marked 64; any other actor,
        // including a second call, is hidden, unmarked and given flag 128 with flag 8 cleared.
        boolean ok = attributes[5] >= 0;
        ok = ok & !hasFlag(64);
        
        if (ok) {
            clearFlag(16);
            setFlag(64);
        } else {
            clearFlag(16);
            clearFlag(64);
            setFlag(128);
            clearFlag(8);
        }
    }

    // walk towards the target point, giving up after 4 blocked steps
    public final void patrol() {
        // get direction towards the target
        int dir;
        // The x axis is closed first, then y; once on target it defaults to direction 1.
        if (attributes[8] < limitX) {
            dir = 1;
        } else if (attributes[8] > limitX) {
            dir = 0;
        } else if (attributes[9] < limitY) {
            dir = 3;
        } else if (attributes[9] > limitY) {
            dir = 2;
        } else {
            dir = 1;
        }
        
        if (dir != attributes[15]) {
            setDirection((short) dir);
        }
        
        dir = attributes[15];
        // get temp position
        short origX = attributes[8];
        tryX = origX;
        short origY = attributes[9];
        tryY = origY;
        
        // move
        byte prevFlag = TileMap.getBuildAt((byte) 1, origX, origY);
        TileMap.setBuildAt((byte) 1, origX, origY, (byte) -1);
        moveTry((short) dir, stats[14]);
        
        // don't overshoot the target
        switch (dir) {
            // Example: x 90, target 100, speed 16 would reach 106, so tryX is clamped to 100.
            case 0:
                if (tryX < limitX) {
                    tryX = limitX;
                }
                break;
            case 1:
                if (tryX > limitX) {
                    tryX = limitX;
                }
                break;
            case 2:
                if (tryY < limitY) {
                    tryY = limitY;
                }
                break;
            case 3:
                if (tryY > limitY) {
                    tryY = limitY;
                }
                break;
        }
        
        // A blocked step leaves the actor in place and counts toward the 4-failure limit.
        if (TileMap.getDataAt(tryX, tryY) != 0) {
            stepCount++;
            tryX = attributes[8]; 
            tryY = attributes[9]; 
        } else {
            attributes[8] = tryX;
            attributes[9] = tryY;
        }
        
        // restore build data
        TileMap.setBuildAt((byte) 1, origX, origY, prevFlag);
        
        // arrived at destination
        if (stepCount == 4 || (limitX - 8 < attributes[8] && attributes[8] <= limitX + 8 && attributes[9] > limitY - 8 && attributes[9] < limitY + 8)) {
            setState((short) 0);
            setDirection(defaultDirection);
            // Only the spawn walk started by spawnAt clears flag 256 and status 1 and releases
            // activeCount.
            if (hasFlag(256)) {
                clearFlag(256);
                clearStatus(1);
                --activeCount;
            }
        }
    }

    public final void clampStats() {
        if (stats[0] < 0) {
            stats[0] = 0;
        } else if (stats[0] > stats[1]) {
            stats[0] = stats[1];
        }

        if (stats[2] < 0) {
            stats[2] = 0;
        } else if (stats[2] > stats[3]) {
            stats[2] = stats[3];
        }
    }

    // jump to the last frame of the current action
    public final void loadFrameData() {
        FrameData f = getAnimation();
        // Reads the entry at frameStart + totalFrames*2, takes bits 10-14 minus 1 as the hold
        // counter, and sets the frame to totalFrames - 1.
        byte totalFrames = f.frameCounts[attributes[7]];
        
        int idx = f.frameStart[attributes[7]] + (totalFrames << 1);
        int tableVal = f.frameTable[idx];
        short frameIndex = (short)((tableVal >> 10 & 0x1F) - 1);
        
        animTiming[0] = (short)(totalFrames - 1);
        animTiming[1] = frameIndex;
    }
    
    
    // advance the animation unless it is paused
    public final void refreshAnimation() {
        if (!hasFlag(512) && !hasStatus(32)) {
            short id = attributes[6];
            short frameIndex = attributes[7];
            
            // Preset 0 and negative action ids are not advanced.
            if (id > 0 && frameIndex >= 0) {
                FrameData anim = FrameData.presets[id];
                anim.advanceFrame(frameIndex, animTiming);
            }
        }
    }

    public final void accumulateTiming() {
        FrameData f = FrameData.presets[attributes[6]];
        int r = f.getFlag((short) attributes[7], (short) animTiming[0]);
        // Negative frame flags add nothing.
        if (r <= 0) {
            r = 0;
        }
        // add the current frame's hold time
        animTiming[1] = (short) (animTiming[1] + r);
    }

    public final void moveForward() {
        // The frame's step distance serves as a temporary speed; stats[14] is restored afterwards.
        short step = (short) getFrameStep();
        if (step == 0) {
            return;
        }

        short oldStat = stats[14];
        stats[14] = step;
        tryStep((short) attributes[15]);
        stats[14] = oldStat;
    }

    public final void moveBackward() {
        short step = (short) getFrameStep();
        if (step == 0) {
            return;
        }

        short oldStat = stats[14];
        // A negative speed makes moveTry move opposite to the facing.
        stats[14] = (short) (-step);
        tryStep((short) attributes[15]);
        stats[14] = oldStat;
    }

    public void recalculateStats() {
        // Base values cover indices 0-11 only, so level, preset and speed survive the copy.
        short[] table = computeStatsForLevel(stats[12], stats[13]);
        
        // save temp current hp & mp
        short hp = stats[0];
        short mp = stats[2];
        
        // copy the base stats of the current level
        System.arraycopy(table, 0, stats, 0, table.length);
        
        // reapply buff modifiers and subclass bonuses
        decayBuffs();
        onAttached();
        
        // restore saved hp & mp
        stats[0] = hp;
        stats[2] = mp;

        // The saved hp and mp are clamped against the newly computed maxima.
        clampStats();
    }

    public void onReset() {
    }

    public final void clearBuffs() {
        if (buffs == null) {
            return;
        }

        byte i = (byte) (buffs.length - 1);
        while (i >= 0) {
            if (buffs[i] != null) {
                removeBuff((byte) i);
            }
            --i;
            i = (byte) i;
        }

        // Dropping the array means addBuff fails until allocateBuffs runs again; statuses 64, 32
        // and 16 are cleared with the buffs.
        buffs = null;
        clearStatus(64);
        clearStatus(32);
        clearStatus(16);
    }

    public final void clearTimedBuffs() {
        byte i = (byte) (buffs.length - 1);

        while (i >= 0) {
            // Only buffs with flag 1 are removed; buffs must not be null.
            if (buffs[i] != null && buffs[i].hasFlag((short) 1)) {
                removeBuff((byte) i);
            }
            --i;
            i = (byte) i;
        }
    }

    public final void decayBuffs() {
        byte i = (byte) (buffs.length - 1);

        while (i >= 0) {
            if (buffs[i] != null) {
                // Each live buff reapplies its modifiers with argument 4.
                buffs[i].applyModifiers((short) 4);
            }
            --i;
            i = (byte) i;
        }
    }

    public final void updateBuffs() {
        // update buffs
        if (buffs == null) {
            return;
        }

        byte i = (byte) (buffs.length - 1);

        while (i >= 0) {
            if (buffs[i] != null) {
                Buff buff = buffs[i];
                boolean keep;

                // Buffs with flag 16 or 8 never expire; others test the remaining turns before
                // decrementing, so data[2] = 2 keeps the buff for two ticks and removes it on the
                // third.
                if (buff.hasFlag((short) 16) || buff.hasFlag((short) 8)) {
                    keep = true;
                } else {
                    keep = buff.data[2]-- > 0;
                }

                if (!keep) {
                    buff.owner.removeBuff(buff.slot);
                } else if (buff.hasFlag((short) 1)) {
                    buff.applyPerTurn();
                } else {
                    buff.applyOnUse();
                }
            }
            --i;
        }
    }

    public final void initMessages() {
        messageCount = 0;
        messageHead = 0;
        // The arrays are allocated once and reused, so only the counters reset on later calls.
        if (messages == null) {
            messages = new String[5];
            messageTimers = new short[5];
        }
    }

    public final void followPath() {
        byte[] path = CGame.trailerData[CGame.trailerGroup][spriteRow];

        int pathLen = path.length / 9;
        int baseOffset;
        byte flag;

        // keyframes are 9 bytes: time (0-1), action (2), x (4-5), y (6-7), flags (8)
        // find the keyframe for the current timeline tick
        while (true) {
            baseOffset = keyframeIndex * 9;
            // Flag bits: 2 or 4 hide, otherwise show; bit 1 faces direction 1, otherwise 3; bit 8
            // ends the path.
            flag = path[baseOffset + 8];
            
            // Keyframe settings apply only when the timeline frame equals this keyframe's time
            // exactly.
            if (CGame.trailerFrame == CGame.packShort(path[baseOffset], path[baseOffset + 1])) {
                // keyframe settings are applied once every 3 frames
                if (CGame.trailerTimer % 3 == 0) {

                    if ((flag & 2) == 2 || (flag & 4) == 4) {
                        clearFlag(16);
                        clearFlag(8);
                    } else {
                        setFlag(16);
                    }
                    if ((flag & 1) == 1) {
                        setDirection((short) 1);
                    } else {
                        setDirection((short) 3);
                    }
                    if ((flag & 8) == 8) {
                        spriteRow = -1;
                        return;
                    }

                    int keyframe = path[baseOffset + 2] & 0xFF;
                    attributes[8] = CGame.packShort(path[baseOffset + 4], path[baseOffset + 4 + 1]);
                    attributes[9] = CGame.packShort(path[baseOffset + 6], path[baseOffset + 6 + 1]);
                    setFrame((short) keyframe);
                }
                break;
            }

            // Stops searching when past the last keyframe's time or strictly between this keyframe
            // and the next.
            if (CGame.trailerFrame > CGame.packShort(path[path.length - 9], path[path.length - 9 + 1]) || CGame.trailerFrame > CGame.packShort(path[baseOffset], path[baseOffset + 1]) && CGame.trailerFrame < CGame
                    .packShort(path[baseOffset + 9], path[baseOffset + 9 + 1])) {
                break;
            }

            // Stepping back before keyframe 0 hides the actor and rests the index at 0.
            if (CGame.trailerFrame < CGame.packShort(path[baseOffset], path[baseOffset + 1])) {
                --keyframeIndex;
                if (keyframeIndex < 0) {
                    clearFlag(16);
                    keyframeIndex = 0;
                    return;
                }
                continue;
            }

            if (CGame.trailerFrame >= CGame.packShort(path[baseOffset + 9], path[baseOffset + 9 + 1])) {
                ++keyframeIndex;
            }
        }

        // end of path
        if (keyframeIndex >= pathLen - 1) {
            return;
        }

        // interpolate the position between this keyframe and the next
        int sx = CGame.packShort(path[baseOffset + 4], path[baseOffset + 4 + 1]);
        int sy = CGame.packShort(path[baseOffset + 6], path[baseOffset + 6 + 1]);
        int ex = CGame.packShort(path[baseOffset + 4 + 9], path[baseOffset + 4 + 9 + 1]);
        int ey = CGame.packShort(path[baseOffset + 6 + 9], path[baseOffset + 6 + 9 + 1]);

        // The formula counts trailerTimer in 3 ticks per trailerFrame; example: keyframe at frame
        // 10 with x 0, next at frame 12 with x 60, timer 33 gives duration 6, elapsed 3 and x =
        // 30.
        int duration = (CGame.packShort(path[baseOffset + 9], path[baseOffset + 9 + 1]) - CGame.packShort(path[baseOffset], path[baseOffset + 1])) * 3;
        int elapsed = CGame.trailerTimer - CGame.packShort(path[baseOffset], path[baseOffset + 1]) * 3;

        attributes[8] = (short) (sx + (ex - sx) * elapsed / duration);
        attributes[9] = (short) (sy + (ey - sy) * elapsed / duration);
    }

    public void onDie() {
    }
}
