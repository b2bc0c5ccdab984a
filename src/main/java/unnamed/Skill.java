/*
 * Holds one skill identified by state[1] and derives its numbers from the GameData and ItemManager
 * tables; getValue turns table columns and the level in state[2] into mana cost, power, cooldown,
 * duration, upgrade cost and maximum level. upgrade spends experience to raise the level and puts
 * passive bonuses and buffs on the hero. cast and useOnEnemy spend mana, start the cooldown in
 * state[5] and call applyTo, applyStatus and applyStats to place buffs, messages and stat changes
 * on targets. applyStats records what it adds in effects so a later call with apply false
 * subtracts exactly those amounts.
 */
package unnamed;

import game.CGame;
import game.GameStrings;

import java.lang.reflect.Array;

public class Skill {

    public int duration = 0;
    public int targetId = -1;
    public byte slot = -1;
    public byte secondarySlot = -1;
    /**
     * state[0] selects the applyTo mode (1 or 2), state[1] is the id into every GameData table,
     * state[2] the level, state[4] the value cast returns on a normal success and state[5] the
     * cooldown that blocks cast while above zero.
     */
    public short[] state = null;
    /**
     * Two rows, 0 for a Hero target and 1 for any other actor, each as long as the actor's stats;
     * allocated by the first applying call of applyStats.
     */
    public short[][] effects = null;
    public String[] labels = GameStrings.addPointResults;
    /**
     * One entry per effect pair of getEffectIds holding the hero buff slot returned by addBuff, or
     * -1 for none.
     */
    public byte[] slotMap = null;
    private String[] hints = GameStrings.attributeBoostNames;
    /**
     * Skill ids compared with state[1] in applyStatus; the matching position picks the message in
     * hints.
     */
    private byte[] triggerLevels = {37, 44, 49, 58, 63, 64, 65, 66, 67, 68, 69};
    /**
     * Effect id of the most recent buff this skill added.
     */
    public short lastTarget = -1;

    /**
     * Only the first triggerLevels entry equal to state[1] acts; ids not listed do nothing.
     */
    private void applyStatus(Actor actor) {
        int i = 0;
        for (; i < this.triggerLevels.length; i = (byte) (i + 1)) {
            if (this.state[1] != this.triggerLevels[i]) {
                continue;
            }
            actor.showMessage((byte) 4, this.hints[i]);
            if (i == 4) {
                // Position 4 (id 63) heals half of stats[6] plus 25% of it per level above 1:
                // stats[6] 200 at level 3 gives 100 + 2*25*200/100 = 200, and a ready companion,
                // when companions are enabled, gets the same amount.
                short healAmount = (short) (
                    (CGame.hero.stats[6] >> 1)
                    + ((this.state[2] - 1) * 25 * CGame.hero.stats[6] / 100)
                );
                CGame.hero.heal(healAmount);
                if (CGame.hero.companion != null && CGame.companionEnabled && CGame.hero.companion.ready) {
                    CGame.hero.companion.heal(healAmount);
                }
            }
            break;
        }
    }

    /**
     * cast and useOnEnemy treat 1 as also reaching the hero or companion and 0 as the target only.
     */
    public final byte getCategory() {
        return (byte) GameData.itemData[this.state[1]][3];
    }

    // Returns 0 when requirements are unmet, 1 at the maximum level, 2 on success and 3 when experience is short.
    public final byte upgrade(byte index) {
        int result = 0;
        short cost = getValue((byte) 5);
        short maxLevel = getValue((byte) 6);
        String text = ItemManager.getItemDescription(this.state[1]);
        // The description must contain '-'; the text before it is a requirement, empty meaning
        // none. For "25-…" the digit 2 picks stats[19] (2+17) and the rest, 5, is the minimum.
        String prefix = text.substring(0, text.indexOf("-"));
        boolean canUpgrade;
        if (prefix.equals("")) {
            canUpgrade = true;
        } else {
            int reqIndex = Integer.parseInt(prefix.substring(0, 1));
            int reqValue = Integer.parseInt(prefix.substring(1, prefix.length()));
            canUpgrade = CGame.hero.stats[reqIndex + 17] >= reqValue;
        }
        // index picks a pair in the trapExtra row for the hero's battleMode and its odd column is
        // the minimum stats[12], e.g. index 2 reads column 5.
        short trapLimit = GameData.trapExtra[CGame.hero.battleMode][(index << 1) + 1];
        if (CGame.hero.stats[12] < trapLimit) {
            canUpgrade = false;
        }
        // itemData column 2 names a prerequisite skill id, -1 for none; it is met when any hero
        // action with that id has a level above zero.
        short prereqId = GameData.itemData[this.state[1]][2];
        boolean prereqMet;
        if (prereqId != -1) {
            prereqMet = false;
            for (int i = CGame.hero.actions.length - 1; i >= 0; i--) {
                if (CGame.hero.actions[i].state[1] == prereqId && CGame.hero.actions[i].state[2] > 0) {
                    prereqMet = true;
                    break;
                }
            }
        } else {
            prereqMet = true;
        }
        if (canUpgrade && prereqMet) {
            // Checked before experience, so a skill at its maximum reports 1 even when experience
            // is short.
            if (this.state[2] >= maxLevel) {
                result = 1;
            } else if (CGame.hero.expTotal >= cost) {
                this.state[2]++;
                CGame.hero.expTotal -= cost;
                // Group 2 skills add permanent bonuses to both pathNodes and stats: the whole
                // bonus at level 1, then a fifth per further level, so bonus 10 gives 10, then 2
                // each, 14 by level 3, matching applyStats. With integer division a bonus below 5
                // adds nothing after level 1.
                if (getGroup() == 2) {
                    short[] bonuses = getBonuses();
                    for (int i = bonuses.length - 1; i >= 0; i--) {
                        if (bonuses[i] > 0) {
                            if (this.state[2] == 1) {
                                CGame.hero.pathNodes[i] += bonuses[i] + bonuses[i] / 5 * (this.state[2] - 1);
                                CGame.hero.stats[i] += bonuses[i] + bonuses[i] / 5 * (this.state[2] - 1);
                            } else {
                                CGame.hero.pathNodes[i] += bonuses[i] / 5;
                                CGame.hero.stats[i] += bonuses[i] / 5;
                            }
                        }
                    }
                    short[] effectIds = getEffectIds();
                    // Read as pairs of effect id and sign: a negative sign removes every hero buff
                    // with that id, a positive sign adds one, and a zero sign or non-positive id
                    // is skipped.
                    for (int i = 0; i < effectIds.length; i = (byte) (i + 2)) {
                        if (effectIds[i] > 0) {
                            if (effectIds[i + 1] < 0) {
                                for (int j = (byte) (CGame.hero.buffs.length - 1); j >= 0; j = (byte) (j - 1)) {
                                    if (CGame.hero.buffs[j] != null && CGame.hero.buffs[j].data[0] == effectIds[i]) {
                                        CGame.hero.removeBuff((byte) j);
                                        CGame.hero.updateBuffs();
                                    }
                                }
                            } else if (effectIds[i + 1] > 0) {
                                if (this.slotMap == null) {
                                    this.slotMap = new byte[effectIds.length >> 1];
                                    for (int j = 0; j < this.slotMap.length; j = (byte) (j + 1)) {
                                        this.slotMap[j] = -1;
                                    }
                                }
                                // Replace the buff this skill placed earlier in the same slot
                                if (this.slotMap[i >> 1] != -1 && CGame.hero.buffs[this.slotMap[i >> 1]] != null) {
                                    CGame.hero.removeBuff(this.slotMap[i >> 1]);
                                    CGame.hero.updateBuffs();
                                }
                                // The slot is kept so the next level-up removes this buff before
                                // adding the one for the new level.
                                this.slotMap[i >> 1] = CGame.hero.addBuff((byte) effectIds[i], (byte) this.state[2], (short) 8);
                                this.lastTarget = effectIds[i];
                                CGame.hero.updateBuffs();
                            }
                        }
                    }
                }
                result = 2;
            } else {
                // Reached only when expTotal is below cost, so the result is 3.
                result = CGame.hero.expTotal < cost ? 3 : -1;
            }
        }
        return (byte) result;
    }

    public final String getName() {
        return ItemManager.getItemTitle(this.state[1]);
    }

    /**
     * Level 0 or below gives the name alone, or with a locked marker in colour markup when
     * showLocked is true; a levelled skill shows its level in the same markup.
     */
    public final String getDescription(boolean showLocked) {

        String description;
        if (this.state[2] <= 0) {
            description = showLocked
                    ? ItemManager.getItemName(this.state[1]) + "[C=2](未开启)[/C][/N]"
                    : ItemManager.getItemName(this.state[1]);
        } else {
            description = ItemManager.getItemName(this.state[1]) + "[C=2](" + this.state[2] + "级)[/C]";
        }

        return description;
    }

    public final short getGroup() {
        return ItemManager.getItemCategory(this.state[1]);
    }

    /**
     * Unknown indices give -1, and every result is cast to short.
     */
    public final short getValue(byte index) {
        short[] skillLinks;
        short value = -1;

        skillLinks = GameData.skillLinks[this.state[1]];
        switch (index) {
            case 2: {
                short base = skillLinks[10];
                // Power, used by cast as a percentage: columns 10 and 6 of 30 and 5 at level 2
                // give 30 + 10 + 20 = 60.
                value = (short) (base + skillLinks[6] * this.state[2] + 20);
                break;
            }
            case 1: {
                value = 1000;
                break;
            }
            case 3: {
                short base = skillLinks[11];
                value = (short) (base + skillLinks[7] * this.state[2]);
                break;
            }
            case 4: {
                // Cooldown: column 8 scaled by 1000/frameMs, multiplied first, so 3 with frameMs
                // 50 gives 60.
                value = (short) (GameData.itemData[this.state[1]][8] * 1000 / CGame.frameMs);
                break;
            }
            case 5: {
                value = GameData.itemData[this.state[1]][11];
                break;
            }
            case 6: {
                value = GameData.itemData[this.state[1]][10];
                break;
            }
            case 0: {
                short[] itemStats = GameData.itemData[this.state[1]];
                short base = itemStats[9];
                // Mana cost grows by a fifth of the base per level: base 10 at level 3 gives
                // 10*3/5 + 10 = 16, and level 0 gives the base.
                value = (short) (itemStats[9] * this.state[2] / 5 + base);
                break;
            }
            case 7: {
                // Duration, scaled like the cooldown but from column 7.
                value = (short) (GameData.itemData[this.state[1]][7] * 1000 / CGame.frameMs);
                break;
            }
        }

        return value;
    }

    /**
     * Returns -1 after a message (2 on cooldown, 0 short of mana, 1 when skill 36 or 57 is not
     * ready), 9 or 10 for the two paths of skills 36 and 57, otherwise state[4]. Skills 36 and 57
     * skip the general cooldown check and payment and handle both below.
     */
    public final short cast(Hero hero) {
        short result;
        short manaCost;
        if (this.state[5] > 0 && this.state[1] != 36 && this.state[1] != 57) {
            hero.showMessage((byte) 2, null);
            result = -1;
        } else {
            // Status 8 makes the cost zero.
            manaCost = hero.hasStatus(8) ? 0 : getValue((byte) 0);
            if (hero.stats[2] < manaCost) {
                hero.showMessage((byte) 0, null);
                result = -1;
            } else {
                if (this.state[1] != 36 && this.state[1] != 57) {
                    hero.addMana((short) -manaCost);
                    this.state[5] = getValue((byte) 4);
                    this.duration = getValue((byte) 7);
                    // Stats are added only for timed skills; undoing them takes applyStats with
                    // apply false.
                    if (this.duration > 0) {
                        applyStats(true, hero);
                    }
                }

                switch (this.state[1]) {
                    case 0:
                        // A percentage of a stat: stats[1] 500 with power 60 gives 300.
                        hero.takeDamage((short) (hero.stats[1] * getValue((byte) 2) / 100));
                        break;
                    case 1:
                        hero.addMana((short) (hero.stats[3] * getValue((byte) 2) / 100));
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        hero.statFactors[2] = getValue((byte) 2);
                        break;
                    case 36:
                    case 57:
                        if (this.state[5] > 0) {
                            hero.showMessage((byte) 2, null);
                            return -1;
                        }

                        // With status 8 the skill applies, sets statFactors[2] to minus power
                        // scaled by stats[23]/stats[24] (power 60, 50 of 100 gives -30), moves
                        // stats[23] into bonusDamage, clears the status and starts the cooldown
                        // with zero duration; manaCost is zero here because status 8 was set.
                        if (hero.hasStatus(8)) {
                            applyTo(hero);
                            applyStatus(hero);
                            hero.statFactors[2] = (short) (-getValue((byte) 2) * hero.stats[23] / hero.stats[24]);
                            hero.bonusDamage = hero.stats[23];
                            hero.stats[23] = 0;
                            hero.clearStatus(8);
                            hero.addMana((short) -manaCost);
                            this.state[5] = getValue((byte) 4);
                            this.duration = 0;
                            return 10;
                        }

                        // Without status 8 the skill fires only when stats[23] equals stats[24];
                        // this path spends no mana and sets no cooldown.
                        if (hero.stats[23] == hero.stats[24]) {
                            if (GameData.itemData[this.state[1]][4] > 0) {
                                CGame.aniPlayer.addEntry(CGame.bgAnimId, GameData.itemData[this.state[1]][4], hero.attributes[8], hero.attributes[9], (short) 4);
                            }

                            this.duration = getValue((byte) 7);
                            if (this.duration > 0) {
                                applyStats(true, hero);
                            }

                            applyTo(hero);
                            applyStatus(hero);
                            return 9;
                        }

                        hero.showMessage((byte) 1, null);
                        return -1;
                }

                // Only mode 1 skills put their buffs and message on the hero here.
                if (this.state[0] == 1) {
                    applyTo(hero);
                    applyStatus(hero);
                }

                // Column 5 is an animation played at the hero, and also at the companion for
                // category 1 skills when companions are enabled.
                if (GameData.itemData[this.state[1]][5] > 0) {
                    byte category = getCategory();
                    CGame.aniPlayer.addEntry(CGame.bgAnimId, GameData.itemData[this.state[1]][5], hero.attributes[8], hero.attributes[9], (short) 4);
                    if (category == 1 && CGame.companionEnabled) {
                        CGame.aniPlayer.addEntry(CGame.bgAnimId, GameData.itemData[this.state[1]][5], hero.companion.attributes[8], hero.companion.attributes[9], (short) 4);
                    }
                }

                result = this.state[4];
            }
        }
        return result;
    }

    /**
     * Mode 1 uses the sign rule of upgrade but binds buffs through bindBuffResult with this skill,
     * at strength level*4 (level 3 gives 12). Mode 2 adds every pair's buff at level*4 whenever
     * the level is above zero, whatever the sign. Other modes or empty move data do nothing.
     */
    public final void applyTo(Actor actor) {
        int i = 0;
        short[] effectIds = getEffectIds();
        if (effectIds != null && effectIds.length != 0) {
            switch (this.state[0]) {
                case 1:
                    for (; i < effectIds.length; i = (byte) (i + 2)) {
                        if (effectIds[i] > 0) {
                            if (effectIds[i + 1] < 0) {
                                for (int j = (byte) (actor.buffs.length - 1); j >= 0; j = (byte) (j - 1)) {
                                    if (actor.buffs[j] != null && actor.buffs[j].data[0] == effectIds[i]) {
                                        actor.removeBuff((byte) j);
                                    }
                                }
                            } else if (effectIds[i + 1] > 0) {
                                actor.bindBuffResult((byte) effectIds[i], (byte) (this.state[2] << 2), (short) 0, this);
                                this.lastTarget = effectIds[i];
                            }
                        }
                    }
                    break;
                case 2:
                    for (; i < effectIds.length; i = (byte) (i + 2)) {
                        if (this.state[2] > 0) {
                            actor.addBuff((byte) effectIds[i], (byte) (this.state[2] << 2), (short) 8);
                        }
                    }
            }
        }
    }

    /**
     * Each nonzero bonus adds bonus + bonus/5*(level-1) and stores it (bonus -10 at level 3 stores
     * -14); apply false subtracts the stored amounts, so a level change in between still removes
     * exactly what was added. Removal before any apply does nothing because effects is null.
     */
    public final void applyStats(boolean apply, Actor actor) {
        int index;

        if (actor instanceof Hero) {
            index = 0;
        } else {
            index = 1;
        }

        short[] bonuses = getBonuses();
        if (apply && this.effects == null) {
            int[] dims = {2, actor.stats.length};
            this.effects = (short[][]) Array.newInstance(short.class, dims);
        }

        // Skill 37 also adds twice its level to stats[14], stored the same way.
        if (this.state[1] == 37) {
            if (apply) {
                this.effects[index][14] = (short) (this.state[2] * 2);
                actor.stats[14] += this.effects[index][14];
            } else if (this.effects != null && this.effects[index] != null && this.effects[index].length != 0) {
                actor.stats[14] -= this.effects[index][14];
            }
        }

        for (int k = bonuses.length - 1; k >= 0; k--) {
            if (bonuses[k] != 0) {
                if (apply) {
                    this.effects[index][k] = (short) (bonuses[k] + bonuses[k] / 5 * (this.state[2] - 1));
                    actor.stats[k] += this.effects[index][k];
                } else if (this.effects != null && this.effects[index] != null && this.effects[index].length != 0) {
                    actor.stats[k] -= this.effects[index][k];
                }
            }
        }
    }

    /**
     * The monster pays with its own mana; when short, the companion shows the mana message only if
     * wantsRest was set, the flag is cleared and false is returned. Unlike cast, state[5] is only
     * set here, not read. Category 0 affects the monster, category 1 the monster and the hero.
     */
    public final boolean useOnEnemy(Monster monster) {
        short manaCost;
        boolean result = false;

        manaCost = monster.hasStatus(8) ? 0 : getValue((byte) 0);
        if (monster.stats[2] < manaCost) {
            if (monster.wantsRest) {
                CGame.hero.companion.showMessage((byte) 0, null);
            }
            monster.wantsRest = false;
        } else {
            this.state[5] = getValue((byte) 4);
            this.duration = getValue((byte) 7);
            monster.addMana((short) -manaCost);
            byte category = getCategory();
            if (category == 0) {
                applyTo(monster);
                applyStatus(monster);
                if (this.duration > 0) {
                    applyStats(true, monster);
                }
            } else if (category == 1) {
                applyTo(monster);
                applyTo(CGame.hero);
                applyStatus(CGame.hero);
                applyStatus(monster);
                if (this.duration > 0) {
                    applyStats(true, monster);
                    applyStats(true, CGame.hero);
                }
            }

            if (GameData.itemData[this.state[1]][5] > 0) {
                CGame.aniPlayer.addEntry(CGame.bgAnimId, GameData.itemData[this.state[1]][5], monster.attributes[8], monster.attributes[9], (short) 4);
                if (category == 1) {
                    CGame.aniPlayer.addEntry(CGame.bgAnimId, GameData.itemData[this.state[1]][5], CGame.hero.attributes[8], CGame.hero.attributes[9], (short) 4);
                }
            }

            result = true;
        }
        return result;
    }

    /**
     * Pairs of effect id and sign, read by upgrade and applyTo.
     */
    public final short[] getEffectIds() {
        return GameData.moveData[this.state[1]];
    }

    public final short getCost() {
        return ItemManager.getItemType(this.state[1]);
    }

    public final short[] getBonuses() {
        return ItemManager.getItemPowers(this.state[1]);
    }

    // Callers' name: getCost is the icon id (itemData column 0).
    public final short getIcon() {
        return getCost();
    }

    // the upgrade result, which indexes labels (the add-point messages)
    public final byte getDescriptionIndex(byte index) {
        return upgrade(index);
    }

    /**
     * Aliases: getConfigType and getType return getGroup, getKind returns getCategory,
     * getAttribute returns getValue.
     */
    public final short getConfigType() {
        return getGroup();
    }

    public final short getType() {
        return getGroup();
    }

    public final byte getKind() {
        return getCategory();
    }

    public final short getAttribute(byte index) {
        return getValue(index);
    }
}
