/*
 * A companion fighter that follows the hero, hunts and strikes nearby units, casts skills from a
 * fixed pool, and gains levels from experience. Each frame, update counts down shared and
 * per-instance timers, may fire a timed opener skill, then dispatches on the state code in
 * attributes[3] to handlers such as onIdle, onMove, onAttack and onHit, which change state through
 * setState. Per-level stats come from computeStatsForLevel and are copied over the front of stats
 * whenever the level changes. Static fields are shared by every instance, and write and read must
 * keep the same field order.
 */
package unnamed;

import game.CGame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Monster extends Actor {

    /**
     * Static, so shared by every instance; it is saved and loaded with each companion, gates the
     * emergency skill in onIdle and is cleared by tryRecover.
     */
    public static boolean tutorialDone;
    /**
     * Shared count of idle ticks spent with a target in hand; onIdle only switches to state 13
     * once it passes 10, then resets it to 0.
     */
    private static byte attackCounter;
    /**
     * Shared auto-mode regen clock, kept in 0..99; every even value restores 50 to stats[0] and
     * stats[2].
     */
    private static int tickCounter;
    /**
     * Shared ticks since the last opener attempt; it is converted to seconds using CGame.frameMs +
     * 5 milliseconds per tick.
     */
    private static short openerTicks;
    /**
     * Animation position handed to drawAnimation in paint while not ready; onAttack advances
     * element 1 by the animation flag.
     */
    private short[] effectPos;
    private boolean chargingSpecial;
    private Hero target;
    /**
     * Skill indices left over after the opener's random pick, from which the follow-up is drawn in
     * state 10.
     */
    private byte[] pendingSkills;
    /**
     * The unit this companion is hunting; it is cleared when the unit gains flag 128, when a
     * search times out, and on recovery.
     */
    public Actor targetUnit;
    /**
     * The actor that state 12 snaps to instead of the hero; it is set when a side step toward
     * targetUnit is blocked and cleared once the snap finishes.
     */
    private Actor followTarget;
    private Skill currentSkill;
    /**
     * Indexed directly by the fixed numbers in skillPool, finishers and the literals 7 and 12, so
     * the list must be long enough for all of them.
     */
    public Skill[] skills;
    public int exp;
    /**
     * Experience needed for the next level, recomputed from the level each time it changes.
     */
    public int expToNext;
    /**
     * False after tryRecover; update sets it back when pauseTimer runs out or stats[0] rises above
     * 1. While false, no opener, potion, defend or search happens.
     */
    public boolean ready;
    /**
     * Indices into skills for the random opener when battleMode is not 1.
     */
    private byte[] skillPool;
    /**
     * Indices into skills used in battleMode 1: the first as opener, the second as follow-up.
     */
    private byte[] finishers;
    private boolean comboActive;
    private boolean followUp;
    private boolean pendingDefend;
    public boolean searching;
    /**
     * Counts up while searching; past 50 the search ends in update.
     */
    private short searchTicks;
    /**
     * Static, so one pause is shared by all instances; when it counts down to 0, ready is
     * restored.
     */
    public static byte pauseTimer;
    private boolean taunting;
    public boolean wantsRest;

    /**
     * Only the fields set here have defaults; attributes, stats, buffs and skills stay null until
     * create or read fills them.
     */
    public Monster() {
        target = null;
        targetUnit = null;
        followTarget = null;
        currentSkill = null;
        skills = null;
        exp = 0;
        expToNext = 0;
        effectPos = new short[2];
        chargingSpecial = false;
        ready = true;
        byte[] initialBytes = new byte[3];
        initialBytes[0] = 5;
        initialBytes[1] = 6;
        initialBytes[2] = 7;
        skillPool = new byte[5];
        skillPool[0] = 9;
        skillPool[1] = 10;
        skillPool[2] = 11;
        skillPool[3] = 12;
        skillPool[4] = 17;
        finishers = new byte[2];
        finishers[0] = 13;
        finishers[1] = 18;
        comboActive = false;
        followUp = false;
        pendingDefend = false;
        searching = false;
        searchTicks = 0;
        taunting = false;
        wantsRest = true;
    }

    /**
     * Walks the skills from last to first, lowering each cooldown in state[5] and each duration by
     * one per call. When a duration reaches 0, category 0 skills undo their stats on this
     * companion, category 1 skills undo them on both this companion and the hero, and both drop
     * their effects.
     */
    private void tickSkills() {
        for (byte index = (byte) skills.length; index > 0; index = (byte) (index - 1)) {
            if (skills[index - 1].state[5] > 0) {
                skills[index - 1].state[5]--;
            }

            if (skills[index - 1].duration > 0) {
                skills[index - 1].duration--;
                if (skills[index - 1].duration <= 0) {
                    byte category = skills[index - 1].getCategory();
                    if (category == 0) {
                        skills[index - 1].applyStats(false, this);
                        skills[index - 1].effects = null;
                    } else if (category == 1) {
                        skills[index - 1].applyStats(false, this);
                        skills[index - 1].applyStats(false, CGame.hero);
                        skills[index - 1].effects = null;
                    }
                }
            }
        }

    }

    /**
     * Squared Euclidean distance using attributes[8] and [9] as x and y. Squaring skips the root,
     * so callers compare against squared radii.
     */
    private int distanceSquaredTo(Actor other) {
        return (this.attributes[8] - other.attributes[8]) * (this.attributes[8] - other.attributes[8]) + (this.attributes[9] - other.attributes[9]) * (this.attributes[9] - other.attributes[9]);
    }

    /**
     * The hero's battleMode picks the sprite preset, the value in stats[13] and the skill list id:
     * 2, 45 and 1 when it is 0, otherwise 1, 44 and 0. The level starts at 1 and stats[14] at 7,
     * which state 13 uses as a manual step size. Auto mode then adds 100 levels through onDamage.
     */
    public static final Monster create(Hero hero) {
        Monster monster = new Monster();
        monster.attributes = new short[16];
        byte sprite = 1;
        if (CGame.hero.battleMode == 0) {
            sprite = 2;
        }

        monster.attributes[6] = (short) sprite;
        monster.attributes[5] = -1;
        monster.stats = new short[20];
        monster.stats[14] = 7;
        monster.stats[12] = 1;
        monster.stats[15] = 0;
        byte element = 44;
        if (CGame.hero.battleMode == 0) {
            element = 45;
        }

        monster.stats[13] = (short) element;
        monster.stats[19] = 100;
        monster.stats[18] = 0;
        // The front of stats is overwritten by the per-level table for level stats[12] and value
        // stats[13], so values set above at higher indices survive only if the table is shorter.
        short[] levelStats = computeStatsForLevel(monster.stats[12], monster.stats[13]);
        System.arraycopy(levelStats, 0, monster.stats, 0, levelStats.length);
        // Experience curve level² × 45 / 10 + level × 20 + 30 in integer math; at level 1 this is
        // 45 / 10 = 4, plus 20, plus 30, giving 54. At level 10 it is 450 + 200 + 30 = 680.
        monster.expToNext = monster.stats[12] * monster.stats[12] * 45 / 10 + monster.stats[12] * 20 + 30;
        // Start with both current values filled to their maximums.
        monster.stats[0] = monster.stats[1];
        monster.stats[2] = monster.stats[3];
        monster.target = hero;
        int listId = 0;
        if (CGame.hero.battleMode == 0) {
            listId = 1;
        }
        monster.buffs = new Buff[7];
        monster.skills = monster.skills = ItemManager.createItemList((short) listId);
        if (CGame.hero.autoMode) {
            monster.onDamage((short) 100);
        }

        monster.updateLevelIcons();
        return monster;
    }

    /**
     * Mirrors write field for field. Any marker byte other than -1 means a record follows. Only
     * the fields written there are restored; buffs and all combat flags keep constructor defaults,
     * and the shared tutorialDone is overwritten by the loaded value.
     */
    public static final Monster read(DataInputStream stream, Hero hero) throws IOException {
        Monster monster;
        if (stream.readByte() == -1) {
            monster = null;
        } else {
            monster = new Monster();
            monster.target = hero;
            tutorialDone = stream.readBoolean();
            monster.attributes = GraphicsUtil.readShortArray(stream);
            monster.stats = GraphicsUtil.readShortArray(stream);
            // The skill count occupies a single byte, matching write.
            byte count = stream.readByte();
            monster.skills = new Skill[count];

            for (int index = 0; index < count; ++index) {
                monster.skills[index] = ItemManager.readItem(stream);
            }

            monster.exp = stream.readInt();
            monster.expToNext = stream.readInt();
        }

        return monster;
    }

    /**
     * Selects suit `suit` for part `part` on this companion's sprite preset, chosen by
     * attributes[6]; nothing is drawn here.
     */
    private void drawHud(int part, int suit, int layer) {
        FrameData.presets[this.attributes[6]].selectSuit(part, suit, 0);
    }

    /**
     * Writes a marker byte (-1 for no companion, 1 otherwise), then tutorialDone, attributes,
     * stats, the skill count as one byte, each skill, exp and expToNext. read consumes them in
     * exactly this order, so both must change together.
     */
    public static final void write(Monster monster, DataOutputStream stream) throws IOException {
        if (monster == null) {
            stream.writeByte(-1);
        } else {
            stream.writeByte(1);
            stream.writeBoolean(tutorialDone);
            GraphicsUtil.writeShortArray(stream, monster.attributes);
            GraphicsUtil.writeShortArray(stream, monster.stats);
            stream.writeByte(monster.skills.length);

            for (byte index = 0; index < monster.skills.length; index = (byte) (index + 1)) {
                ItemManager.writeItem(monster.skills[index], stream);
            }

            stream.writeInt(monster.exp);
            stream.writeInt(monster.expToNext);
        }

    }

    /**
     * Compares the squared distance to the hero with a squared radius. For example, 3600 is a
     * radius of 60 and 22500 a radius of 150. The deltas are truncated to short before squaring.
     */
    private boolean isFarFrom(short threshold) {
        short dx = (short) (this.target.attributes[8] - this.attributes[8]);
        short dy = (short) (this.target.attributes[9] - this.attributes[9]);
        return Math.abs(dx * dx + dy * dy) > threshold;
    }

    /**
     * Strict less-than test against a squared radius; 1225 means within 35 units and 4900 within
     * 70.
     */
    private boolean isNear(short threshold) {
        short dx = (short) (this.target.attributes[8] - this.attributes[8]);
        short dy = (short) (this.target.attributes[9] - this.attributes[9]);
        return Math.abs(dx * dx + dy * dy) < threshold;
    }

    /**
     * For every group-2 skill whose state[0] is 1 or 2, removes from the hero each effect type
     * found at the even positions of its effect id list, passing the skill's state[2]. A null or
     * empty list is skipped.
     */
    public final void applySkillEffects() {
        for (byte index = 0; index < this.skills.length; index = (byte) (index + 1)) {
            if (this.skills[index] != null && this.skills[index].getGroup() == 2) {
                Skill skill = this.skills[index];
                Actor owner = this.target;
                short[] effectIds = skill.getEffectIds();
                if (effectIds != null && effectIds.length != 0) {
                    switch (skill.state[0]) {
                        case 1:
                        case 2:
                            for (byte effect = 0; effect < effectIds.length; effect = (byte) (effect + 2)) {
                                owner.removeBuffByType((byte) effectIds[effect], (byte) skill.state[2], (short) 0);
                            }
                            break;
                    }
                }
            }
        }

    }

    // drops the state 10 phase flags, as when the scene changes
    public final void clearPending() {
        this.comboActive = false;
        this.followUp = false;
        this.pendingDefend = false;
        this.chargingSpecial = false;
    }

    /**
     * Restarts the 50-tick search window that update counts down in searchTicks.
     */
    public final void resetSearch() {
        this.searchTicks = 0;
        this.searching = true;
    }

    /**
     * Drawing happens only while the companion is enabled. The sprite preset is re-picked from the
     * hero's battleMode each frame, so switching modes changes the look at once.
     */
    @Override
    public final void paint(Graphics graphics, int x, int y) {
        if (CGame.companionEnabled) {
            this.attributes[6] = CGame.hero.battleMode == 0 ? (short) 2 : 1;
            super.paint(graphics, x, y);
            if (!this.ready) {
                // Screen position is world position minus the camera; the animation is mirrored
                // when facing direction 1.
                FrameData.presets[CGame.bgAnimId].drawAnimation(graphics, 60, this.effectPos, this.attributes[8] - CGame.camX, this.attributes[9] - CGame.camY, this.attributes[15] == 1);
            }

            this.paintMessages(graphics, x, y);
        }

    }

    /**
     * Returns true when the companion is removed, when a search times out, or when an opener
     * fires; otherwise false. While the companion is disabled, only skill timers advance, so
     * cooldowns and durations still expire.
     */
    @Override
    public final boolean update() {
        if (!CGame.companionEnabled) {
            this.tickSkills();
            return false;
        } else {
            if (CGame.gameState == 7) {
                this.clearTimedBuffs();
            }

            // Caps the idle counter at 32767 so the short never wraps negative.
            if (this.idleTicks < '\u7fff') {
                ++this.idleTicks;
            }

            if (super.cooldown > 0) {
                --super.cooldown;
            }

            // Removal stops the tick before any timer or AI step runs.
            if (this.checkRemoval()) {
                return true;
            } else {
                // Auto-mode regen: tickCounter wraps at 100, and every second tick adds 50 to
                // stats[0] and stats[2], each clamped to its maximum in stats[1] or stats[3].
                if (CGame.hero.autoMode) {
                    ++tickCounter;
                    tickCounter %= 100;
                    if (tickCounter % 2 == 0) {
                        this.stats[0] = (short) (this.stats[0] + 50);
                        if (this.stats[0] > this.stats[1]) {
                            this.stats[0] = this.stats[1];
                        }

                        this.stats[2] = (short) (this.stats[2] + 50);
                        if (this.stats[2] > this.stats[3]) {
                            this.stats[2] = this.stats[3];
                        }
                    }
                }

                if (this.searching) {
                    ++this.searchTicks;
                }

                if (pauseTimer > 0) {
                    --pauseTimer;
                    if (pauseTimer <= 0) {
                        this.ready = true;
                    }
                }

                // The hit-flash timer holds while in state 5, so it only drains outside that
                // state.
                if (super.lastHitTick > 0 && this.attributes[3] != 5) {
                    --super.lastHitTick;
                }

                this.tickSkills();
                this.updateBuffs();
                // Any value above 1 restores ready, so healing after tryRecover, which sets
                // stats[0] to 1, ends the downed state.
                if (this.stats[0] > 1) {
                    this.ready = true;
                }

                // While the hero is in state 5 or 10, the search window keeps restarting, so it
                // cannot time out.
                if (this.target.attributes[3] == 5 || this.target.attributes[3] == 10) {
                    this.resetSearch();
                }

                // After 50 ticks of searching, the hunt is dropped. If the companion is 70 or more
                // units from the hero and idle, it snaps back through state 12.
                if (this.searchTicks > 50) {
                    this.searchTicks = 0;
                    this.searching = false;
                    this.targetUnit = null;
                    if (!this.isNear((short) 4900) && this.isIdle()) {
                        this.setState((short) 12);
                    }
                    return true;
                } else {
                    if (this.targetUnit != null && this.targetUnit.hasFlag(128)) {
                        this.targetUnit = null;
                    }

                    // With frameMs at 45, each tick counts 50 ms, so the opener becomes due after
                    // 2400 ticks, which is 120 seconds.
                    ++openerTicks;
                    // periodically open with a skill and remember the rest of the pool for a follow-up
                    if (this.ready && openerTicks * (CGame.frameMs + 5) / 1000 >= 120 && !CGame.stunned) {
                        byte chosen;
                        Skill skill;
                        if (CGame.hero.battleMode == 1) {
                            chosen = this.finishers[0];
                        } else {
                            // Example: a pick of 2 chooses skill 11 and leaves {9, 10, 12, 17} as
                            // follow-up candidates. The copy skips by value, so the pool entries
                            // must be distinct to fill every slot.
                            byte pick = (byte) GraphicsUtil.randomIntBelow(this.skillPool.length);
                            chosen = this.skillPool[pick];
                            this.pendingSkills = new byte[this.skillPool.length - 1];
                            int count = 0;

                            for (byte index = 0; index < this.skillPool.length; ++index) {
                                if (chosen != this.skillPool[index]) {
                                    this.pendingSkills[count++] = this.skillPool[index];
                                }
                            }
                        }

                        skill = this.skills[chosen];
                        // The timer resets whether or not the skill could be used, so a failed
                        // attempt waits another full period.
                        if (skill.useOnEnemy(this)) {
                            // slot takes the skill's state[4], and onDirectionChanged uses slot −
                            // 1 as the frame row for state 10.
                            super.slot = (byte) skill.state[4];
                            this.setState((short) 10);
                            this.followUp = false;
                            this.comboActive = true;
                            openerTicks = 0;
                            return true;
                        } else {
                            openerTicks = 0;
                        }
                    }

                    // Each handler below may call setState. The state codes are the values in
                    // attributes[3].
                    switch (this.attributes[3]) {
                        case 0:
                            this.onIdle();
                            break;
                        case 1:
                            this.onMove();
                            break;
                        case 4:
                            super.patrol();
                            break;
                        case 5:
                            this.onAttack();
                            break;
                        case 6:
                            this.onHit();
                            break;
                        case 8:
                            this.tryRecover();
                            break;
                        // State 10 runs one of the skill phases, checked in this order: opener
                        // awaiting follow-up, follow-up, defend, special heal, and otherwise a
                        // plain attack swing. Each phase waits for the animation to finish.
                        case 10:
                            byte nextSkill;
                            if (this.comboActive) {
                                if (this.isIdle()) {
                                    this.comboActive = false;
                                    if (CGame.hero.battleMode == 1) {
                                        nextSkill = this.finishers[1];
                                    } else {
                                        // pendingSkills is filled only by an opener taken outside
                                        // battleMode 1.
                                        byte pick = (byte) GraphicsUtil.randomIntBelow(this.pendingSkills.length);
                                        nextSkill = this.pendingSkills[pick];
                                    }

                                    Skill followSkill = this.skills[nextSkill];
                                    // If the follow-up cannot be used, the combo ends and the
                                    // companion returns to state 0.
                                    if (followSkill.useOnEnemy(this)) {
                                        this.followUp = true;
                                        super.slot = (byte) followSkill.state[4];
                                        this.setState((short) 10);
                                    } else {
                                        this.followUp = false;
                                        this.setState((short) 0);
                                    }
                                }
                            } else if (this.followUp) {
                                if (this.isIdle()) {
                                    this.followUp = false;
                                    this.setState((short) 0);
                                }
                            } else if (this.pendingDefend) {
                                if (this.isIdle()) {
                                    this.pendingDefend = false;
                                    // Clears the attacked marks on both the hero and this
                                    // companion, which otherwise keep triggering the defend skill
                                    // from onIdle.
                                    CGame.hero.hasAttacked = false;
                                    this.hasAttacked = false;
                                    this.setState((short) 0);
                                }
                            } else if (this.chargingSpecial) {
                                if (this.isIdle()) {
                                    short healAmount;
                                    short bonus;
                                    // Heal equals half of stats[6] plus 25% of stats[6] for each
                                    // level of skill 7 above 1. In battleMode 0 the companion's
                                    // own stats[6] is used, otherwise the hero's. Example:
                                    // stats[6] = 200 and state[2] = 3 give 100 + 2 × 25 × 200 /
                                    // 100 = 200, applied to both the hero and the companion.
                                    if (CGame.hero.battleMode == 0) {
                                        healAmount = (short) (this.stats[6] >> 1);
                                        bonus = (short) ((this.skills[7].state[2] - 1) * 25 * this.stats[6] / 100);
                                        healAmount = (short) (healAmount + bonus);
                                    } else {
                                        healAmount = (short) (CGame.hero.stats[6] >> 1);
                                        bonus = (short) ((this.skills[7].state[2] - 1) * 25 * CGame.hero.stats[6] / 100);
                                        healAmount = (short) (healAmount + bonus);
                                    }

                                    CGame.hero.heal(healAmount);
                                    this.heal(healAmount);
                                    this.setState((short) 0);
                                    this.chargingSpecial = false;
                                }
                            } else {
                                this.onAttack();
                            }
                            break;
                        // State 11 chases the hero: it stops within 35 units, falls back to the
                        // snap state 12 when a step is blocked or the hero is beyond 150 units,
                        // and otherwise keeps running.
                        case 11:
                            if (this.isNear((short) 1225)) {
                                if (this.attributes[15] != this.angleTo((Actor) this.target)) {
                                    this.setDirection(this.angleTo((Actor) this.target));
                                }

                                this.setState((short) 0);
                            } else if (!this.tryStep(this.attributes[15]) && this.isIdle()) {
                                this.setState((short) 12);
                            } else {
                                // Turns only after passing the hero on the current axis. Direction
                                // 2 lowers y, 3 raises y, 0 lowers x and 1 raises x, so facing 2
                                // with own y at or above the hero's y means the hero is behind.
                                if (this.attributes[15] != this.angleTo((Actor) this.target) && (this.attributes[15] == 2 && this.attributes[9] <= this.target.attributes[9] || this.attributes[15] == 3 && this.attributes[9] >= this.target.attributes[9] || this.attributes[15] == 0 && this.attributes[8] <= this.target.attributes[8] || this.attributes[15] == 1 && this.attributes[8] >= this.target.attributes[8])) {
                                    this.setDirection(this.angleTo((Actor) this.target));
                                }

                                if (this.isFarFrom((short) 22500) && this.isIdle()) {
                                    this.setState((short) 12);
                                }
                            }
                            break;
                        // State 12 places the companion 2 units up and left of its anchor every
                        // tick until the animation is idle, then faces the anchor and returns to
                        // state 0.
                        case 12:
                            if (this.followTarget == null) {
                                this.setPosition((short) (this.target.attributes[8] - 2), (short) (this.target.attributes[9] - 2));
                                if (this.isIdle()) {
                                    if (this.attributes[15] != this.angleTo((Actor) this.target)) {
                                        this.setDirection(this.angleTo((Actor) this.target));
                                    }

                                    this.targetUnit = null;
                                    this.setState((short) 0);
                                }
                            } else {
                                this.setPosition((short) (this.followTarget.attributes[8] - 2), (short) (this.followTarget.attributes[9] - 2));
                                if (this.isIdle()) {
                                    if (this.attributes[15] != this.angleTo(this.followTarget)) {
                                        this.setDirection(this.angleTo(this.followTarget));
                                    }

                                    this.followTarget = null;
                                    this.setState((short) 0);
                                }
                            }
                            break;
                        // State 13 closes on targetUnit and, once within 35 units, fights it with
                        // a taunt cycle, plain swings or skills.
                        case 13: {
                            if (this.targetUnit == null) {
                                this.setState((short) 0);
                                break;
                            }

                            Actor unit = this.targetUnit;
                            short dx = (short) (unit.attributes[8] - this.attributes[8]);
                            short dy = (short) (unit.attributes[9] - this.attributes[9]);
                            boolean near = Math.abs(dy * dy + dx * dx) < 1225;
                            if (!near) {
                                if (!this.tryStep(this.attributes[15])) {
                                    // When the straight step is blocked, it sidesteps across the
                                    // unit's facing axis. If the unit faces sideways, the
                                    // companion moves vertically toward the unit's y; otherwise it
                                    // moves horizontally toward the unit's x. With equal y in the
                                    // vertical case, nothing happens this tick.
                                    if (unit.attributes[15] != 2 && unit.attributes[15] != 3) {
                                        if (unit.attributes[9] > this.attributes[9]) {
                                            this.setDirection((short) 3);
                                            if (!this.tryStep(this.attributes[15])) {
                                                // A blocked sidestep hands off to state 12, which
                                                // places the companion beside the unit.
                                                this.followTarget = unit;
                                                this.setState((short) 12);
                                            } else {
                                                // Besides tryStep, the position also moves by
                                                // stats[14] along the new axis.
                                                this.setPosition(this.attributes[8], (short) (this.attributes[9] + this.stats[14]));
                                            }
                                        } else if (unit.attributes[9] < this.attributes[9]) {
                                            this.setDirection((short) 2);
                                            if (!this.tryStep(this.attributes[15])) {
                                                this.followTarget = unit;
                                                this.setState((short) 12);
                                            } else {
                                                this.setPosition(this.attributes[8], (short) (this.attributes[9] - this.stats[14]));
                                            }
                                        }
                                    } else if (unit.attributes[8] >= this.attributes[8]) {
                                        this.setDirection((short) 1);
                                        if (!this.tryStep(this.attributes[15])) {
                                            this.followTarget = unit;
                                            this.setState((short) 12);
                                        } else {
                                            this.setPosition((short) (this.attributes[8] + this.stats[14]), this.attributes[9]);
                                        }
                                    } else if (unit.attributes[8] <= this.attributes[8]) {
                                        this.setDirection((short) 0);
                                        if (!this.tryStep(this.attributes[15])) {
                                            this.followTarget = unit;
                                            this.setState((short) 12);
                                        } else {
                                            this.setPosition((short) (this.attributes[8] - this.stats[14]), this.attributes[9]);
                                        }
                                    }
                                } else if (this.attributes[15] != this.angleTo(this.targetUnit)) {
                                    if (this.attributes[15] == 2 && this.attributes[9] <= this.targetUnit.attributes[9] || this.attributes[15] == 3 && this.attributes[9] >= this.targetUnit.attributes[9] || this.attributes[15] == 0 && this.attributes[8] <= this.targetUnit.attributes[8] || this.attributes[15] == 1 && this.attributes[8] >= this.targetUnit.attributes[8]) {
                                        this.setDirection(this.angleTo(this.targetUnit));
                                    }

                                    if (!this.tryStep(this.attributes[15])) {
                                        this.followTarget = this.targetUnit;
                                        this.setState((short) 12);
                                    }
                                }
                            } else if (this.taunting) {
                                // The taunt cycle runs rank 1, 2, 3 and then 0, entering state 5
                                // each time; it ends after the fourth swing, when rank wraps to 0.
                                this.rank = (byte) (this.rank + 1 > 3 ? 0 : this.rank + 1);
                                this.setState((short) 5);
                                if (this.rank == 0) {
                                    this.taunting = false;
                                }
                                break;
                            } else if (!this.taunting && GraphicsUtil.randomChance(20)) {
                                this.rank = 0;
                                this.taunting = true;
                            } else if (GraphicsUtil.randomChance(70)) {
                                this.rank = (byte) GraphicsUtil.randomIntBelow(4);
                                this.setState((short) 5);
                            } else {
                                // The number of usable skills grows with level: only index 0 up to
                                // level 18, 0–1 up to 36, 0–2 up to 55, 0–3 up to 80, and 0–4
                                // above that.
                                byte skillIndex = (byte) GraphicsUtil.randomIntBelow(this.stats[12] <= 18 ? 1 : (this.stats[12] <= 36 ? 2 : (this.stats[12] <= 55 ? 3 : (this.stats[12] <= 80 ? 4 : 5))));
                                if (this.skills[skillIndex].useOnEnemy(this)) {
                                    super.slot = (byte) this.skills[skillIndex].state[4];
                                    this.setState((short) 10);
                                }
                            }

                            // Refreshes the frame for the current state, rank and facing after any
                            // change above.
                            if (this.isIdle()) {
                                this.onDirectionChanged();
                            }
                            break;
                        }
                    }

                }
                return false;
            }
        }
    }

    /**
     * Returns true only when damage was dealt; a miss, a target in state 8 or a class-60 target
     * returns false. Type 0 is physical damage from stats[4] and type 1 uses stats[6].
     */
    @Override
    public final boolean attack(Actor other, byte attackType) {
        boolean hit = false;
        if (other.attributes[3] != 8) {
            // Actors of class 60 are not damaged; they only switch to frame 1, and only while
            // attributes[7] is 0.
            if (CGame.actorClassIds[other.attributes[0]] == 60) {
                if (other.attributes[7] == 0) {
                    other.setFrame((short) 1);
                    other.idleTicks = 0;
                    other.playHitEffect(false);
                }
            } else {
                switch (attackType) {
                    case 0: {
                        boolean sameFacing = other.attributes[15] == this.attributes[15];
                        // Hit chance is stats[10] minus the target's stats[9], clamped to 5..70 in
                        // type 0. Example: 40 − 10 = 30, so a roll above 30 misses.
                        short hitChance = (short) (this.stats[10] - other.stats[9]);
                        if (hitChance < 5) {
                            hitChance = 5;
                        } else if (hitChance > 70) {
                            hitChance = 70;
                        }

                        // A miss is possible only when the target lacks statuses 16, 32 and 64 and
                        // faces a different way than the attacker; a target facing the same way,
                        // so turned away, is always hit.
                        if (!other.hasStatus(64) && !other.hasStatus(32) && !other.hasStatus(16) && !sameFacing && GraphicsUtil.randomPercent() > hitChance) {
                            CGame.aniPlayer.addEntry(CGame.bgAnimId, (short) 37, other.attributes[8], (short) (other.attributes[9] - 30), (short) 4);
                            other.raiseCooldown((short) 3);
                            break;
                        }

                        short damage;
                        short baseDamage;
                        switch (this.attributes[3]) {
                            case 5:
                            case 11:
                                // In states 5 and 11, the rank and level add to the hit. Example:
                                // stats[4] = 80, rank 2, level 10 and target stats[5] = 30 give 80
                                // + (20 >> 1) − 30 = 60, with a floor of 80 >> 3 plus rank, which
                                // is 12. Other states deal 0 before buffs.
                                baseDamage = (short) (this.stats[4] + (this.rank * this.stats[12] >> 1) - other.stats[5]);
                                damage = (short) ((this.stats[4] >> 3) + this.rank);
                                break;
                            case 10:
                                baseDamage = (short) (this.stats[4] - other.stats[5]);
                                damage = (short) (this.stats[4] >> 3);
                                break;
                            default:
                                damage = 0;
                                baseDamage = 0;
                                break;
                        }

                        this.setStatusFlag(2);
                        short buffed = this.applyBuffDamage(other, baseDamage, attackType);
                        boolean critical;
                        // A critical doubles the buffed value before the floor is applied, so the
                        // floor is never doubled.
                        if (GraphicsUtil.randomPercent() < this.stats[8]) {
                            buffed <<= 1;
                            critical = true;
                        } else {
                            critical = false;
                        }

                        if (buffed > damage) {
                            damage = buffed;
                        }

                        // Type-0 damage is capped at 9999.
                        if (damage > 9999) {
                            damage = 9999;
                        }

                        other.takeDamage((short) -damage);
                        if (critical) {
                            this.setStatusFlag(4);
                            other.playHitEffect(true);
                            CGame.aniPlayer.addText(String.valueOf(damage), (byte) 27, other.attributes[8], (short) (other.attributes[9] - 30));
                        } else {
                            other.playHitEffect(false);
                            CGame.aniPlayer.addText(String.valueOf(damage), (byte) 17, other.attributes[8], (short) (other.attributes[9] - 30));
                        }

                        // A target at 0 or below goes to state 8. Otherwise it flinches into state
                        // 6 only when its cooldown is 0, taking the attacker's frame low bits as
                        // its hit type.
                        if (other.stats[0] <= 0) {
                            other.setState((short) 8);
                        } else if (other.cooldown == 0) {
                            other.hitType = (byte) this.getFrameLowBits();
                            other.setDirection(other.angleTo(this));
                            other.setState((short) 6);
                        }

                        hit = true;
                        break;
                    }
                    case 1: {
                        boolean sameFacing = other.attributes[15] == this.attributes[15];
                        short hitChance = (short) (this.stats[10] - other.stats[9]);
                        // Unlike type 0, this hit chance is not clamped, so a difference of 0 or
                        // less makes every eligible roll above it miss.
                        if (!other.hasStatus(64) && !other.hasStatus(32) && !other.hasStatus(16) && !sameFacing && GraphicsUtil.randomPercent() > hitChance) {
                            CGame.aniPlayer.addEntry(CGame.bgAnimId, (short) 37, other.attributes[8], (short) (other.attributes[9] - 30), (short) 4);
                            other.raiseCooldown((short) 3);
                            break;
                        }

                        short baseDamage = this.stats[6];
                        short minDamage = (short) (this.stats[6] >> 3);
                        this.setStatusFlag(2);
                        other.playHitEffect(false);
                        // Type 1 subtracts the target's stats[7] after buffs. The result is
                        // floored at stats[6] >> 3 and capped at 12999, and the target is not
                        // turned toward the attacker.
                        short damage = (short) (this.applyBuffDamage(other, baseDamage, attackType) - other.stats[7]);
                        boolean critical;
                        if (GraphicsUtil.randomPercent() < this.stats[8]) {
                            damage <<= 1;
                            critical = true;
                        } else {
                            critical = false;
                        }

                        if (damage <= minDamage) {
                            damage = minDamage;
                        }

                        if (damage > 12999) {
                            damage = 12999;
                        }

                        other.takeDamage((short) -damage);
                        if (critical) {
                            this.setStatusFlag(4);
                            other.playHitEffect(true);
                            CGame.aniPlayer.addText(String.valueOf(damage), (byte) 27, other.attributes[8], (short) (other.attributes[9] - 30));
                        } else {
                            other.playHitEffect(false);
                            CGame.aniPlayer.addText(String.valueOf(damage), (byte) 17, other.attributes[8], (short) (other.attributes[9] - 30));
                        }

                        if (other.stats[0] <= 0) {
                            other.setState((short) 8);
                        } else if (other.cooldown == 0) {
                            other.hitType = (byte) this.getFrameLowBits();
                            other.setState((short) 6);
                        }

                        hit = true;
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        return hit;
    }

    /**
     * Only items whose masked field reads 1 are handled. Subtype 0 is consumed and returns true;
     * any other subtype opens a dialog and returns false.
     */
    public final boolean useItem(Equipment item) {
        boolean used = false;
        if (item != null && item.readField(-268435456) == 1) {
            if (item.getSubType() == 0) {
                // Walks the first 12 stat slots of the item. Slot 0 goes through takeDamage with a
                // positive amount and slot 2 through addMana, each with a floating message. Other
                // positive slots are added permanently to stats.
                for (byte index = 0; index < 12; index = (byte) (index + 1)) {
                    if (item.getStats()[index] > 0) {
                        if (index == 0) {
                            super.takeDamage(item.getStats()[index]);
                            StringBuffer text = new StringBuffer("\u751F\u547D+");
                            String amount = String.valueOf(item.getStats()[index]);
                            this.showMessage((byte) 4, text.append(amount).toString());
                        } else if (index == 2) {
                            this.addMana(item.getStats()[index]);
                            StringBuffer text = new StringBuffer("\u9B54\u6E90+");
                            String amount = String.valueOf(item.getStats()[index]);
                            this.showMessage((byte) 4, text.append(amount).toString());
                        } else {
                            this.stats[index] += (short) item.getStats()[index];
                        }
                    }
                }

                short[] requirements = item.getRequirements();

                // Requirements come in pairs of buff type and value; each pair with a negative
                // value strips that buff type.
                for (byte index = 0; index < requirements.length; index = (byte) (index + 2)) {
                    if (requirements[index + 1] < 0) {
                        this.removeBuffByType((byte) requirements[index], (byte) 12, (short) 1);
                    }
                }

                // The item's level serves as a stack count; at 0 the stack is removed from the
                // hero's bag, which is keyed by its packedData string.
                --item.level;
                if (item.level <= 0) {
                    CGame.hero.bag.remove(String.valueOf(item.packedData));
                }

                used = true;
            } else {
                CGame.showDialog((byte) 1, (byte) 7);
            }
        }

        return used;
    }

    @Override
    public final void takeDamage(short amount) {
        // Passes the amount through unchanged. Callers pass negative amounts for damage and
        // positive ones for healing.
        super.takeDamage((short) amount);
    }

    @Override
    public final void onDirectionChanged() {
        // Picks the animation row: rank in state 5, hitType in state 6, slot − 1 in state 10, and
        // 0 otherwise. State 8 reuses the state-6 table at row 2.
        byte frameRow = 0;
        switch (this.attributes[3]) {
            case 5:
                frameRow = this.rank;
                break;
            case 6:
                frameRow = super.hitType;
                break;
            case 10:
                frameRow = (byte) (super.slot - 1);
        }

        short state = this.attributes[3];
        if (this.attributes[3] == 8) {
            state = 6;
            frameRow = 2;
        }

        if (state >= 0 && state < BattleTables.skillGroupTable.length) {
            // Each row holds four directions. Example: state 5, rank 2, facing 3 reads entry (2 <<
            // 2) + 3 = 11. States outside the table keep the current frame.
            this.setFrame(BattleTables.skillGroupTable[state][(frameRow << 2) + this.attributes[15]]);
        }

    }

    @Override
    public final void onIdle() {
        // Nothing happens while status 16, 32 or 64 is set.
        if (!this.hasStatus(16) && !this.hasStatus(32) && !this.hasStatus(64)) {
            if (CGame.gameState == 3) {
                short manaCost = this.skills[7].getValue((byte) 0);
                // Emergency skill 7 is tried when the hero or the companion is at or below a
                // quarter of its maximum. Example: stats[1] = 400 triggers at 100 or less. It also
                // needs tutorialDone, a zero cooldown in state[5] and enough stats[2]. The method
                // does not return here, so the later checks still run this tick.
                if (CGame.hero.battleMode == 0 && tutorialDone && (CGame.hero.stats[0] <= CGame.hero.stats[1] >> 2 || this.stats[0] <= this.stats[1] >> 2) && this.skills[7].state[5] == 0 && this.stats[2] >= manaCost && this.skills[7].useOnEnemy(this)) {
                    this.chargingSpecial = true;
                    super.slot = (byte) this.skills[7].state[4];
                    this.setState((short) 10);
                }

                // At half of stats[1] or less, looks up goods (1, 6) in the hero's bag by packed
                // key and uses it if present; goods (1, 7) is used the same way for stats[2]
                // below.
                if (this.stats[0] <= this.stats[1] >> 1 && this.ready) {
                    Equipment template = ItemManager.createGoods((short) 1, (short) 6, (byte) 0, true);
                    Equipment owned = (Equipment) CGame.hero.bag.get(String.valueOf(template.packedData));
                    if (owned != null) {
                        this.useItem(owned);
                        this.wantsRest = true;
                    }
                }

                if (this.stats[2] <= this.stats[3] >> 1 && this.ready) {
                    Equipment template = ItemManager.createGoods((short) 1, (short) 7, (byte) 0, true);
                    Equipment owned = (Equipment) CGame.hero.bag.get(String.valueOf(template.packedData));
                    if (owned != null) {
                        this.useItem(owned);
                    }
                }
            }

            // The defend skill fires in battleMode 0 when either the hero or the companion lacks
            // flag 2048, skill 12 has no running duration, and either of them has attacked. Its
            // pendingDefend phase later clears those attack marks.
            if (CGame.hero.battleMode == 0 && this.ready && (!CGame.hero.hasFlag(2048) || !this.hasFlag(2048)) && this.skills[12].duration == 0 && (CGame.hero.hasAttacked || this.hasAttacked) && this.skills[12].useOnEnemy(this)) {
                this.pendingDefend = true;
                super.slot = (byte) this.skills[12].state[4];
                this.setState((short) 10);
            } else {
                if (this.searching && this.ready) {
                    if (this.targetUnit == null) {
                        // pick the nearest valid unit within the search range
                        short[] box = this.getStatsCopy();
                        // The scan window spans from box[3] to box[1], each shifted by four tile
                        // widths (tileWidth << 2). CGame.activeIds is searched over [from,
                        // to).
                        int from = CGame.binarySearchByX((short) (box[3] + (TileMap.instance.tileWidth << 2)), CGame.activeIds, CGame.activeIdCount);
                        int to = CGame.binarySearchByX((short) (box[1] - (TileMap.instance.tileWidth << 2)), CGame.activeIds, CGame.activeIdCount);
                        int bestDistance = 0;

                        boolean first;
                        // The first valid candidate sets the best distance; a later one replaces
                        // it only when strictly closer, so ties keep the earlier one in activeIds
                        // order.
                        for (first = true; from < to; ++from) {
                            Actor candidate = CGame.actors[CGame.activeIds[from]];
                            if (candidate != null && !candidate.hasFlag(64) && !candidate.hasFlag(128) && candidate.hasFlag(16) && CGame.targetingEnabled && candidate.hasFlag(8) && candidate.hasGlobalFlag(1)) {
                                if (first) {
                                    bestDistance = this.distanceSquaredTo(candidate);
                                    this.targetUnit = candidate;
                                    first = false;
                                } else {
                                    int distance = this.distanceSquaredTo(candidate);
                                    if (distance < bestDistance) {
                                        this.targetUnit = candidate;
                                        bestDistance = distance;
                                    }
                                }
                            }
                        }
                    }

                    boolean hasTarget = this.targetUnit != null;
                    if (hasTarget) {
                        ++attackCounter;
                        // The shared counter delays the hunt: a target must be held through more
                        // than 10 idle ticks, unless a taunt is running, before switching to state
                        // 13.
                        if (attackCounter > 10 || this.taunting) {
                            this.setState((short) 13);
                            attackCounter = 0;
                            return;
                        }
                    }
                }

                // Follows the hero: if the hero is in state 1 and more than 60 units away, it
                // faces the hero and walks; if the hero is beyond 150 units and the companion is
                // idle, it snaps through state 12.
                if (this.target.attributes[3] == 1 && this.isFarFrom((short) 3600)) {
                    this.setDirection(this.angleTo((Actor) this.target));
                    this.setState((short) 1);
                } else if (this.isFarFrom((short) 22500) && this.isIdle()) {
                    this.setState((short) 12);
                }
            }
        }

    }

    @Override
    public final void onMove() {
        // Turns back toward the hero only after overshooting on the current axis, using the same
        // direction rules as state 11.
        if (this.attributes[15] != this.angleTo((Actor) this.target) && (this.attributes[15] == 2 && this.attributes[9] <= this.target.attributes[9] || this.attributes[15] == 3 && this.attributes[9] >= this.target.attributes[9] || this.attributes[15] == 0 && this.attributes[8] <= this.target.attributes[8] || this.attributes[15] == 1 && this.attributes[8] >= this.target.attributes[8])) {
            this.setDirection(this.angleTo((Actor) this.target));
        }

        // A blocked step snaps to the hero; beyond 60 units it switches to the chase state 11;
        // within 35 units it stops.
        if (!this.tryStep(this.attributes[15]) && this.isIdle()) {
            this.setState((short) 12);
        } else if (this.isFarFrom((short) 3600)) {
            this.setDirection(this.angleTo((Actor) this.target));
            this.setState((short) 11);
        } else if (this.isNear((short) 1225)) {
            this.setState((short) 0);
        }

    }

    @Override
    public final void onAttack() {
        // When the swing animation ends, the companion returns to state 0 and faces a still-valid
        // targetUnit.
        if (this.isIdle()) {
            this.setState((short) 0);
            if (this.targetUnit != null && !this.targetUnit.hasFlag(128) && this.attributes[15] != this.angleTo(this.targetUnit)) {
                this.setDirection(this.angleTo(this.targetUnit));
            }
        } else {
            short[] box = this.getStatsCopy();
            short lowerBound;
            short upperBound;
            int from;
            int to;
            // Damage is dealt only while targetUnit is valid and canMove holds. Every eligible
            // actor in the x window whose hit box overlaps this companion's box is struck, with
            // type 0 in battleMode 1 and type 1 otherwise.
            if (this.targetUnit != null && !this.targetUnit.hasFlag(128)) {
                if (this.canMove()) {
                    lowerBound = (short) (box[3] + (TileMap.instance.tileWidth << 2));
                    upperBound = (short) (box[1] - (TileMap.instance.tileWidth << 2));
                    from = CGame.binarySearchByX(lowerBound, CGame.activeIds, CGame.activeIdCount);

                    for (to = CGame.binarySearchByX(upperBound, CGame.activeIds, CGame.activeIdCount); from < to; ++from) {
                        Actor candidate = CGame.actors[CGame.activeIds[from]];
                        if (candidate != null && !candidate.hasFlag(64) && !candidate.hasFlag(128) && candidate.hasFlag(8) && candidate.hasGlobalFlag(1)) {
                            if (CGame.hero.battleMode == 1) {
                                if (GraphicsUtil.rectsOverlap(box, candidate.getHitBoxAtPosition())) {
                                    this.attack(candidate, (byte) 0);
                                }
                            } else if (GraphicsUtil.rectsOverlap(box, candidate.getHitBoxAtPosition())) {
                                this.attack(candidate, (byte) 1);
                            }
                        }
                    }
                }

                // Fires the animation-phase event, passing whether status 2 is set, which attack
                // sets on any landed or attempted hit.
                Actor.triggerEvent((byte) this.readAnimationPhase(), this.hasStatus(2));
            }

            if (this.canMove()) {
                this.effectPos[1] += this.getAnimationFlag();
            }
        }

    }

    @Override
    public final void onHit() {
        // Raises the cooldown by 3 on each flinch tick, so attack cannot restart the flinch on
        // this companion while it is reacting.
        this.raiseCooldown((short) 3);
        this.tryAutoAttack(false);
        if (this.isIdle()) {
            this.setState((short) 0);
            super.hitType = 0;
            this.rank = 0;
        }

    }

    @Override
    public final void tryRecover() {
        // Once the state-8 animation finishes, the companion is left at 1 point in stats[0] and
        // not ready, with its hunt dropped. update restores ready when stats[0] rises above 1 or
        // pauseTimer runs out. tutorialDone is static, so this clears it for every instance.
        if (this.isIdle()) {
            tutorialDone = false;
            this.stats[0] = 1;
            this.ready = false;
            this.targetUnit = null;
            this.setState((short) 0);
        }

    }

    /**
     * Maps the level to a tier from 0 to 4 via suit % 10, with thresholds at 22, 55, 95 and 140.
     * Example: level 60 gives 102, so tier 2. battleMode 0 sets parts 1 and 5; other modes set
     * part 3.
     */
    public final void updateLevelIcons() {
        short suit;
        short extraSuit;
        if (CGame.hero.battleMode == 0) {
            if (this.stats[12] >= 140) {
                suit = 104;
                extraSuit = 504;
            } else if (this.stats[12] >= 95) {
                suit = 103;
                extraSuit = 503;
            } else if (this.stats[12] >= 55) {
                suit = 102;
                extraSuit = 502;
            } else if (this.stats[12] >= 22) {
                suit = 101;
                extraSuit = 501;
            } else {
                suit = 100;
                extraSuit = 500;
            }

            this.drawHud(1, suit % 10, 0);
            this.drawHud(5, extraSuit % 10, 0);
        } else {
            if (this.stats[12] >= 140) {
                suit = 304;
            } else if (this.stats[12] >= 95) {
                suit = 303;
            } else if (this.stats[12] >= 55) {
                suit = 302;
            } else if (this.stats[12] >= 22) {
                suit = 301;
            } else {
                suit = 300;
            }

            this.drawHud(3, suit % 10, 0);
        }

    }

    /**
     * Raises the level by `levels`, adds (stats[19] >> 4) + 1 to stats[18] (7 when stats[19] is
     * 100), rebuilds per-level stats, recomputes expToNext and refills both current values. The
     * level-up effect is skipped in auto mode.
     */
    @Override
    public final void onDamage(short levels) {
        this.stats[12] += levels;
        this.stats[18] += (this.stats[19] >> 4) + 1;
        short[] levelStats = computeStatsForLevel(this.stats[12], this.stats[13]);
        System.arraycopy(levelStats, 0, this.stats, 0, levelStats.length);
        this.expToNext = this.stats[12] * this.stats[12] * 45 / 10 + this.stats[12] * 20 + 30;
        this.stats[0] = this.stats[1];
        this.stats[2] = this.stats[3];
        if (!CGame.hero.autoMode) {
            CGame.aniPlayer.addEntry(CGame.bgAnimId, (short) 8, this.attributes[8], this.attributes[9], (short) 4);
        }

        this.updateLevelIcons();
    }

    /**
     * Experience is accepted only while the companion's level is at or below the hero's and under
     * 200. Example: at level 1, with expToNext 54, gaining 130 from 0 gives 76 after one level-up;
     * level 2 needs 18 + 40 + 30 = 88, so the loop stops.
     */
    public final void addExp(short amount) {
        if (this.stats[12] <= this.target.stats[12] && this.stats[12] < 200) {
            this.exp += amount;
            if (this.exp >= this.expToNext) {
                // Can level several times in one call; the cap checked on entry is not rechecked
                // inside the loop.
                while (true) {
                    if (this.exp < this.expToNext) {
                        return;
                    }

                    this.exp -= this.expToNext;
                    this.onDamage((short) 1);
                }
            }
        }

    }

    /**
     * Sets the level directly: same rebuild and refill as onDamage, but without the stats[18]
     * bonus or the effect, and exp is left as it was.
     */
    public final void setLevel(short level) {
        this.stats[12] = level;
        short[] levelStats = computeStatsForLevel(this.stats[12], this.stats[13]);
        System.arraycopy(levelStats, 0, this.stats, 0, levelStats.length);
        this.expToNext = this.stats[12] * this.stats[12] * 45 / 10 + this.stats[12] * 20 + 30;
        this.stats[0] = this.stats[1];
        this.stats[2] = this.stats[3];
        this.updateLevelIcons();
    }

    @Override
    public final void recalculateStats() {
        short[] levelStats = computeStatsForLevel(this.stats[12], this.stats[13]);
        System.arraycopy(levelStats, 0, this.stats, 0, levelStats.length);
        this.decayBuffs();
    }
}
