/*
 * Models one equipment or goods item whose category, kind and upgrade level sit in bit fields of
 * packedData, which readField and writeField pack and unpack with fixed masks. enhance, addGem and
 * upgrade roll a chance, take materials and money from game.CGame.hero, and then raise bonuses
 * through boost or lower them through decay. upgrade also re-keys the item in hero.bag, whose key
 * is String.valueOf(packedData). writeTo turns the gems and the kind's buff into buffs on an
 * Actor, and readFrom removes the same buffs, so the two are called as a pair. Most getters look
 * up static tables by the kind field (mask 0xff00000) and the category field (mask 0xf0000000).
 */
package unnamed;

public class Equipment
{

    public static final String titles[] = game.GameStrings.holeResults;
    public static final String messages[] = {
        "\u5F3A\u5316\u5931\u8D25\uFF0C\u88C5\u5907\u5DF2\u8FBE\u5230\u6700\u9AD8\u7EA7", "\u5F3A\u5316\u6210\u529F", "\u5F3A\u5316\u5931\u8D25"
    };
    public static final String tips[] = game.GameStrings.inlayResults;
    /**
     * Holds the per-item stat bonuses, indexed the same way as GameData.labels; decay, randomize
     * and getDescription read it as 12 entries.
     */
    public boolean locked;
    public short level;
    public int packedData;
    public short bonuses[];
    /**
     * Number of enhanced slots, which enhance stops raising once it reaches 3; addGem allows at
     * most this many gems.
     */
    public short slotCount;
    /**
     * Inlaid gems, where state[1] holds the gem id and state[2] the buff level; null means no
     * gems.
     */
    public Skill gems[];
    public short extraValues[];

    public Equipment()
    {
        locked = false;
        level = 0;
        packedData = 0;
        bonuses = null;
        slotCount = 0;
        gems = null;
        extraValues = null;
    }

    /**
     * For each nonzero bonus, subtracts a twentieth of the kind's mapData value at the same index
     * (at least 1), but never goes below that base. With a base of 45 the step is 2: a bonus of 50
     * becomes 48, while 46 would become 44 and is clamped to 45.
     */
    private void decay()
    {
        for(byte i = 0; i < 12; i++)
            if(bonuses[i] != 0)
            {
                short step = (short)(GameData.mapData[readField(0xff00000)][i] / 20);
                if(step <= 0)
                    step = 1;
                bonuses[i] -= step;
                if(bonuses[i] < GameData.mapData[readField(0xff00000)][i])
                    bonuses[i] = GameData.mapData[readField(0xff00000)][i];
            }

    }

    /**
     * Adds a twentieth of each nonzero stat's absolute value to the bonus at the same index. The
     * minimum is 1, except at index 8, which may gain 0. A stat of -30 adds 1; a stat of 10 adds 1
     * at index 3 but 0 at index 8. bonuses must be at least as long as getStats().
     */
    private void boost()
    {
        short stats[] = getStats();
        for(byte i = 0; i < stats.length; i++)
            if(stats[i] != 0)
            {
                int j = Math.abs(stats[i]);
                int k = j / 20;
                if(i != 8 && k == 0)
                    k = 1;
                bonuses[i] += k;
            }

    }

    public final byte getRank()
    {
        return (byte)GameData.shopData[readField(0xff00000)][3];
    }

    /**
     * Returns 0 when slotCount is already 3 and nothing is consumed, 1 on success and 2 on
     * failure. A failed roll or too little money both take the failure path, which still removes
     * the goods and deducts price.
     */
    public final byte enhance(byte chance, int price, Equipment goods, Equipment secondMaterial)
    {
        byte result = 1;
        if(slotCount == 3)
            result = 0;
        else
        if(GraphicsUtil.randomChance(chance) && game.CGame.hero.level >= price)
        {
            game.CGame.hero.removeItems(goods, (short)1);
            if(secondMaterial != null)
                game.CGame.hero.removeItems(secondMaterial, (short)1);
            game.CGame.hero.addMoney(-price);
            slotCount++;
            boost();
        } else
        {
            game.CGame.hero.removeItems(goods, (short)1);
            // With no second material, a failure also strips every inlaid gem; a second material
            // keeps them.
            if(secondMaterial == null)
                gems = null;
            if(secondMaterial != null)
                game.CGame.hero.removeItems(secondMaterial, (short)1);
            game.CGame.hero.addMoney(-price);
            result = 2;
        }
        return result;
    }

    /**
     * Returns 0 when there are no slots or every slot holds a gem, 1 when a gem with id gemId is
     * already inlaid, and 2 when the gem is added. gemLevel becomes the gem's state[2], the buff
     * level that writeTo applies.
     */
    public final byte addGem(byte gemLevel, short gemId)
    {
        byte result = 0;
        if(slotCount > 0)
        {
            // Runs only when gems exist: it returns 0 as soon as the gem count equals slotCount,
            // and otherwise scans for a gem with the same id.
            for(byte i = 0; gems != null; i++)
            {
                if(gems.length == slotCount)
                    return result;
                if(i >= gems.length)
                    break;
                if(gems[i].state[1] == gemId)
                    return 1;
            }

            Skill oldGems[];
            // Grows the array by one, copying the old gems so that the new gem always lands in the
            // last position.
            if(gems == null)
            {
                gems = new Skill[1];
            } else
            {
                oldGems = gems;
                gems = new Skill[gems.length + 1];
                for(byte i = 0; i < oldGems.length; i++)
                    gems[i] = oldGems[i];

            }
            Skill item = ItemManager.createItem(gemId);
            item.state[2] = (short)gemLevel;
            gems[gems.length - 1] = item;
            boost();
            result = 2;
        }
        return result;
    }

    public final int getPower()
    {
        // The multiplier is 2*level + 4*slotCount + 1, plus 6 per gem. For base 10, level 3, 2
        // slots and 1 gem: 10*(6+8+1+6) = 210.
        short base = GameData.shopData[readField(0xff00000)][5];
        return gems == null || gems.length <= 0 ? base * ((readField(0xff000) << 1) + (slotCount << 2) + 1) : base * ((readField(0xff000) << 1) + (slotCount << 2) + 1 + gems.length * 6);
    }

    public final String getDisplayName()
    {
        // For example, a level-3 item shows its type name followed by "+3"; at level 0 the suffix
        // is left off.
        return readField(0xff000) > 0 ? new StringBuffer().append(ItemManager.getTypeName(readField(0xf0000000), readField(0xff00000))).append("+").append(readField(0xff000)).toString() : ItemManager.getTypeName(readField(0xf0000000), readField(0xff00000));
    }

    public final short getKind()
    {
        return readField(0xff00000);
    }

    // Extracts the bit field of packedData selected by the given mask.
    public final short readField(int mask)
    {
        int value = packedData & mask;
        // The case labels are the decimal forms of the masks: -268435456 is 0xf0000000 and
        // 267386880 is 0xff00000. For instance, packedData 0x500000 gives kind 5 through (0x500000
        // >> 20). Any other mask returns -1.
        switch(mask)
        {
        default:
            return -1;

        // The category field uses bits 28 to 31.
        case -268435456: 
            return (short)(value >> 28);

        case -65536: 
            return (short)(value >> 15);

        case 65535: 
            return (short)value;

        case 1044480: 
            // The level field is shifted by 15 even though its mask starts at bit 12, so only
            // values 0 to 31 round-trip through writeField and readField.
            return (short)(value >> 15);

        case 267386880: 
            return (short)(value >> 20);
        }
    }

    public final void save()
    {
        // Hands the item to ItemManager.applyRandomBonus.
        ItemManager.applyRandomBonus(this);
    }

    /**
     * Sets the level and slot count, then inlays gemCount gems. Each gem has a distinct id from 8 to
     * 29 and a random level from 1 to 12, so gemCount must not exceed 22. bonuses must already hold
     * 12 entries.
     */
    public final void randomize(byte newLevel, byte slots, byte gemCount)
    {
        writeField(0xff000, newLevel);
        slotCount = slots;
        // Candidate gem ids 8 to 29; each pick removes its id, so no id repeats.
        short candidates[] = new short[22];
        for(int i = candidates.length - 1; i >= 0; i--)
            candidates[i] = (short)(i + 8);

        gems = new Skill[gemCount];
        for(byte i = 0; i < gemCount; i++)
        {
            short gemId = candidates[GraphicsUtil.randomIntBelow(candidates.length)];
            gems[i] = ItemManager.createItem(gemId);
            gems[i].state[2] = (short)(GraphicsUtil.randomIntBelow(12) + 1);
            // remove the chosen id from the remaining candidates
            short remaining[] = new short[candidates.length - 1];
            int k = 0;
            // Copies every candidate except the chosen one, walking backwards. Because ids are
            // distinct, k ends at length - 1.
            for(int j = candidates.length - 1; j >= 0;)
            {
                if(gemId != candidates[j])
                {
                    remaining[k] = candidates[j];
                    k++;
                }
                j--;
            }

            candidates = remaining;
        }

        // Each nonzero bonus grows by 5% per slot, and then by 5% per level of the already raised
        // value, using integer division. For 100 with 2 slots and level 4: 100 + 10 = 110, then
        // 110 + 22 = 132.
        for(byte i = 0; i < 12; i++)
            if(bonuses[i] != 0)
            {
                bonuses[i] += Math.abs(bonuses[i]) * slots / 20;
                bonuses[i] += Math.abs(bonuses[i]) * newLevel / 20;
            }

    }

    // Clears the bit field selected by the mask and stores the new value in it.
    public final void writeField(int mask, int value)
    {
        // The value is not masked, so it must fit its field: 0 to 15 for category, 0 to 255 for
        // kind, and 0 to 31 for level.
        packedData &= ~mask;
        switch(mask)
        {
        default:
            break;

        case -268435456: 
            packedData |= value << 28;
            break;

        case -65536: 
            packedData |= value << 15;
            break;

        case 65535: 
            packedData |= value;
            break;

        case 1044480: 
            packedData |= value << 15;
            break;

        case 267386880: 
            packedData |= value << 20;
            break;
        }
    }

    public final void writeTo(Actor role)
    {
        if(gems != null)
        {
            for(byte i = 0; i < gems.length; i++)
            {
                short gemId = gems[i].state[1];
                // Each gem adds a buff whose type comes from column 0 of its moveData row, at the
                // gem's level, with 8 as the third argument.
                role.addBuff((byte)GameData.moveData[gemId][0], (byte)gems[i].state[2], (short)8);
            }

        }
        // A nonnegative column 6 in the kind's shopData row adds a buff at level + 1, capped at
        // 12; level 15 therefore gives 12.
        if(GameData.shopData[readField(0xff00000)][6] >= 0)
            role.addBuff((byte)GameData.shopData[readField(0xff00000)][6], (byte)(readField(0xff000) + 1 <= 12 ? readField(0xff000) + 1 : 12), (short)16);
    }

    public final short[] getStats()
    {
        return ItemManager.getAffectedProperties(readField(0xf0000000), readField(0xff00000));
    }

    /**
     * Returns 0 at level 20 without touching anything, 1 on success and 2 on failure. The
     * materials and the price are taken in both of the latter cases.
     */
    public final byte upgrade(byte chance, int price, Equipment goods, Equipment secondMaterial)
    {
        byte result = 1;
        int j = readField(0xff000);
        if(j == 20)
        {
            result = 0;
        } else
        {
            if(GraphicsUtil.randomChance(chance))
            {
                game.CGame.hero.removeItems(goods, (short)1);
                // The bag entry must be removed before writeField changes packedData and put back
                // afterwards, because the key is derived from packedData.
                game.CGame.hero.bag.remove(String.valueOf(packedData));
                if(secondMaterial != null)
                    game.CGame.hero.removeItems(secondMaterial, (short)1);
                game.CGame.hero.addMoney(-price);
                j++;
                writeField(0xff000, (short)j);
                boost();
                game.CGame.hero.bag.put(String.valueOf(packedData), this);
            } else
            {
                game.CGame.hero.removeItems(goods, (short)1);
                // Without a second material a failure drops levels 6 to 10 by one and levels 11 to
                // 20 by two, for example 12 to 10; below 6 nothing changes. A second material
                // keeps the level.
                if(secondMaterial == null)
                {
                    if(j >= 6 && j <= 10)
                    {
                        game.CGame.hero.bag.remove(String.valueOf(packedData));
                        j--;
                        writeField(0xff000, (short)j);
                        decay();
                        game.CGame.hero.bag.put(String.valueOf(packedData), this);
                    } else
                    if(j >= 11 && j <= 20)
                    {
                        game.CGame.hero.bag.remove(String.valueOf(packedData));
                        j -= 2;
                        writeField(0xff000, j);
                        decay();
                        game.CGame.hero.bag.put(String.valueOf(packedData), this);
                    }
                }
                if(secondMaterial != null)
                    game.CGame.hero.removeItems(secondMaterial, (short)1);
                game.CGame.hero.addMoney(-price);
                result = 2;
            }
        }
        return result;
    }

    /**
     * Removes the same buffs writeTo added, using the same arguments. It must run before level or
     * gems change, or the arguments would no longer match.
     */
    public final void readFrom(Actor role)
    {
        if(gems != null)
        {
            for(byte i = 0; i < gems.length; i++)
            {
                short gemId = gems[i].state[1];
                role.removeBuffByType((byte)GameData.moveData[gemId][0], (byte)gems[i].state[2], (short)8);
            }

        }
        if(GameData.shopData[readField(0xff00000)][6] >= 0)
            role.removeBuffByType((byte)GameData.shopData[readField(0xff00000)][6], (byte)(readField(0xff000) + 1 <= 12 ? readField(0xff000) + 1 : 12), (short)16);
    }

    public final int getPrice()
    {
        // Ten times the goods price listed for this category and kind.
        return ItemManager.getGoodsPrice(readField(0xf0000000), readField(0xff00000)) * 10;
    }

    public final String getName()
    {
        return getDisplayName();
    }

    public final short getLevelRequirement()
    {
        return GameData.shopData[readField(0xff00000)][2];
    }

    public final short[] getBaseStats()
    {
        return GameData.itemTypeData[readField(0xff00000)];
    }

    public final int getCost()
    {
        return ItemManager.getGoodsRequirement(readField(0xf0000000), readField(0xff00000));
    }

    public final String getDescription()
    {
        StringBuffer stringbuffer = new StringBuffer();
        // Wraps the name in [C=1] tags; bonus lines follow only for category 0, and only for
        // bonuses above zero.
        stringbuffer.append("[C=1]").append(getDisplayName()).append("[/C]");
        if(readField(0xf0000000) == 0)
        {
            for(byte i = 0; bonuses != null && i < 12; i++)
                if(bonuses[i] > 0)
                    stringbuffer.append("[/N]").append(GameData.labels[i]).append("+").append(bonuses[i]);

        }
        stringbuffer.append("[/N]").append("[C=10]").append(getTitle()).append("[/C]");
        return stringbuffer.toString();
    }

    public final short getLevel()
    {
        return readField(0xff000);
    }

    public final short[] getRequirements()
    {
        return GameData.monsterSkills[readField(0xff00000)];
    }

    public final String getTitle()
    {
        return ItemManager.getTypeTitle(readField(0xf0000000), readField(0xff00000));
    }

    public final short getSubType()
    {
        return ItemManager.getGoodsDetailType(readField(0xf0000000), readField(0xff00000));
    }

    public final String getSetName()
    {
        return ItemManager.getTypeDescription(readField(0xf0000000), readField(0xff00000));
    }

    public final short getIconId()
    {
        return ItemManager.getGoodsIconId(readField(0xf0000000), readField(0xff00000));
    }

    // ItemManager's names for the members above
    public final short getBits(int mask)
    {
        return readField(mask);
    }

    public final void setBits(int mask, int value)
    {
        writeField(mask, value);
    }

    // the stack count: level holds it for stackable goods, as in Hero.addItem
    public final short getQuantity()
    {
        return level;
    }

    // ShopScreen's name: the icon id is getIconId
    public final short getIcon()
    {
        return getIconId();
    }
}
