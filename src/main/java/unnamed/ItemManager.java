/*
 * Builds, streams and queries items, skills and goods from the static GameData tables. Factory
 * methods fill new objects from table rows, and each readX/writeX pair moves the same objects
 * through data streams and must keep the other's field order exactly. Goods keep kind, id and
 * grade in the 0xF0000000, 0x0FF00000 and 0x000FF000 fields of packedData. Kind 0 makes every
 * lookup use the equipment tables and kind 1 the treasure tables. applyRandomBonus and
 * listGoodsByType act on goods that already exist; listGoodsByType reads either a hero's bag or
 * the shared Hero.itemsById table.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ItemManager {

	/**
	 * Size of the gem pool in applyRandomBonus, so at most 22 distinct gem types can be drawn.
	 */
	static private int slotCount = 22;

	static public final int packType(short type)
	{
		// Puts 1 in the top four bits and type from bit 20 up; type 3 gives 0x10300000. type must
		// stay 0 to 255 to keep clear of the top field.
		return 0x10000000 | type << 20;
	}

	static public final Item readItem(
		DataInputStream in)throws IOException
	{
		// -1 is the null marker writeItem writes; any other value starts a record in the same
		// order writeItem writes it.
		short s = in.readShort();
		Item item;
		if (s == -1) {
			item = null;
		}else
		{
			// createItem sets default state from the tables, but the streamed state array below
			// replaces it.
			item = createItem(s);
			item.targetId = in.readInt();
			item.slot = in.readByte();
			item.secondarySlot = in.readByte();
			item.duration = in.readInt();
			item.state = GraphicsUtil.readShortArray(in);
			item.effects = new short[2][];
			// Exactly two effect arrays are read, matching writeItem, which writes two zero shorts
			// in their place when effects is null.
			for (int i = 0; i < 2; i++) {
				item.effects[i] = GraphicsUtil.readShortArray(in);
			}
			byte length = in.readByte();
			// A length of 0 leaves slotMap null, and writeItem writes a null slotMap back as a
			// single 0 byte.
			if (length != 0)
			{
				item.slotMap = new byte[length];
				for (byte j = 0; j < item.slotMap.length; j++) {
					item.slotMap[j] = in.readByte();
				}
			}
		}
		return item;
	}

	static public final Item createItem(short type) {
		Item item = new Item();
		// Slot 0 gets itemInfo column 1, slot 1 the type (writeItem and writeGoods send it as the
		// type tag), slot 4 a number parsed from the text; the others start at zero.
		item.state = new short[7];
		item.state[0] = GameData.itemInfo[type][1];
		item.state[1] = type;

		// the number after "-" in the item text, if any
		String stmp = GameData.itemTexts[type][2];
		// Example: "abc-12" leaves "12", so state[4] is 12; text without a dash, or ending in one,
		// leaves "" and gives -1. Any other non-numeric tail makes parseShort throw
		// NumberFormatException.
		if( stmp.indexOf("-") == -1 )	stmp = "";
		stmp = stmp.substring( stmp.indexOf("-") + 1, stmp.length());
		if( stmp == null || "".equals(stmp) )	item.state[4] = -1;
		else	item.state[4] = Short.parseShort(stmp);

		return item; }

	static public final Skill createSkill(byte skillId, byte level, short flags) {
		Skill skill;
		// Ids outside 0 to 35 or levels outside 0 to 12 return null before skillTable is indexed.
		if ((skillId < 0) || (skillId > 35) || (level < 0) || (level > 12))
		{
			skill = null;
		}else
		{
			skill = new Skill();
			skill.data = new short[6];
			skill.data[0] = ((short)skillId);
			skill.data[1] = ((short)level);
			skill.data[3] = GameData.skillTable[skillId][0];

			skill.data[4] = flags;
			// data[2] is -1 when column 3 of the skill row is negative, otherwise that value
			// shifted left four bits with 6 in the low bits; column 3 = 2 gives 0x26, which is 38.
			skill.data[2] = (GameData.skillTable[skill.data[0]][3] < 0 ? -1 : (short)(GameData.skillTable[skill.data[0]][3] << 4 | 0x6));

			// Setting bit 0 of flags skips both table-driven flags. Flag 8 needs column 3 to be
			// exactly -1, while data[2] above becomes -1 for any negative value.
			if ((flags & 0x1) == 0)
			{
				if (GameData.skillTable[skillId][2] == 1) skill.setFlag((short)2);
				if (GameData.skillTable[skillId][3] == -1) {
					skill.setFlag((short)8);
				}
			}

			// extra is allocated only when data[3] is non-negative; readSkill applies the same
			// rule, so built and loaded skills agree.
			if (skill.data[3] >= 0) {
				skill.extra = new short[2];
			}
		}
		return skill;
	}

	static public final Skill readSkill(
		DataInputStream in, Actor owner)throws IOException {
		Skill skill = null;
		// The layout mirrors writeSkill: a presence byte, the data array, then a flag byte ahead
		// of each of statDelta and linkedStats.
		if (in.readByte() != 0)
		{
			skill = new Skill();
			skill.owner = owner;
			skill.data = GraphicsUtil.readShortArray(in);
			if (skill.data[3] >= 0) {
				skill.extra = new short[2];
			}

			if (in.readByte() == 0) skill.statDelta = null; else {
				skill.statDelta = GraphicsUtil.readShortArray(in);
			}
			if (in.readByte() != 0) skill.linkedStats = GraphicsUtil.readShortArray(in); 
		}
		return skill;
	}

	static public final String getItemName(short type)
	{
		// itemTexts columns: 0 is returned here, 1 by getItemTitle and 2 by getItemDescription,
		// the same text createItem parses for state[4].
		return GameData.itemTexts[type][0];
	}

	static public final String getTypeName(short kind, short id) {
		String str = null;
		// Kind 0 reads the equipment tables and kind 1 the treasure tables, as every kind-based
		// getter here does; other kinds give the text "type error", not null.
		switch (kind) {
		case 0:
			str = GameData.equipTexts[id][0];
			break;
		case 1:
			str = GameData.treasureTexts[id][0];
			break;
		default:
			str = "type error";
		}

		return str;
	}

	static public final Goods readGoods(
		DataInputStream in)
		throws IOException
	{
		Goods goods = new Goods();
		// The order must match writeGoods: packedData, level, locked, slotCount, gem count, gems,
		// then stats for kind 0 only.
		goods.packedData = in.readInt();
		goods.level = in.readShort();
		goods.locked = in.readBoolean();
		goods.slotCount = in.readShort();
		short s = in.readShort();

		// A zero or negative gem count leaves gems null. Each gem is a type short followed by its
		// state array, which replaces createItem's defaults.
		if (s > 0) {
			Item[] items = new Item[s];
			for (int i = 0; i < items.length; i++)
			{
				items[i] = createItem(in.readShort());
				items[i].state = GraphicsUtil.readShortArray(in);
			}

			goods.gems = items;
		}else {
			goods.gems = null;
		}

		// Only kind 0 carries stats in the stream. Other kinds rebuild 12 stats from the treasure
		// table, matching writeGoods, which skips them.
		if (goods.getBits(-268435456) == 0)
		{
			goods.bonuses = GraphicsUtil.readShortArray(in);
			if (in.readByte() != 0) {
				goods.extraValues = GraphicsUtil.readShortArray(in);
			}
		}
		else {
			goods.bonuses = new short[12];
			// The treasure id comes from the 0x0FF00000 field, and arraycopy keeps the bonuses
			// from sharing the table row.
			System.arraycopy(GameData.treasureStats[goods.getBits(267386880)], 0, goods.bonuses, 0, 12);
		}

		return goods;
	}

	static public final Goods copyGoods(Equipment source) {
		Goods copy = null;
		if (source == null) {
			copy = null;
		} else {
			// Only packedData, level (reset to 1) and, for kind 0, a copy of 12 bonuses are taken;
			// gems, locked, slotCount and extraValues are not copied from source.
			copy = new Goods();
			copy.packedData = source.packedData;
			copy.level = 1;

			// Kinds other than 0 leave the switch with no bonuses assigned here.
			switch (copy.getBits(-268435456))
			{
			case 0:
				copy.bonuses = new short[12];
				System.arraycopy(source.bonuses, 0, copy.bonuses, 0, 12);
			}

		}

		return copy;
	}

	static public final Goods createGoods(short kind, short id, byte grade, boolean randomize)
	{
		Goods goods;
		// Returns null unless id is at least 0, kind is 0 or 1 and grade is 0 to 20.
		if ((id < 0) || (kind < 0) || (kind > 1) || (grade < 0) || (grade > 20))
		{
			goods = null;
		}else
		{
			goods = new Goods();
			goods.setBits(-268435456, kind);
			goods.setBits(267386880, id);
			goods.setBits(1044480, grade);
			goods.level = 1;

			// Only kind 0 gets bonuses here; readGoods rebuilds kind 1 bonuses from the treasure
			// table.
			switch (kind)
			{
			case 0:
				goods.bonuses = new short[12];
				System.arraycopy(GameData.equipStats[id], 0, goods.bonuses, 0, 12);
				if (!randomize) break;
				for (byte b = 0; b < 12; b = (byte)(b + 1)) {
					if (goods.bonuses[b] == 0) continue;
					// Each nonzero bonus first grows by bonus × randomIntBelow(6) / 100, then by
					// the new value × grade / 20, both truncated toward zero. Example: 40 with a
					// roll of 5 gives 42, and grade 10 then gives 42 + 21 = 63. Negative bonuses
					// grow in size the same way.
					goods.bonuses[b] = (short)(goods.bonuses[b] + goods.bonuses[b] * GraphicsUtil.randomIntBelow(6) / 100);
					goods.bonuses[b] = (short)(goods.bonuses[b] + goods.bonuses[b] * grade / 20);
				}

			}

		}

		return goods;
	}

	static public final short getItemCategory(short type) {
		// This is the itemInfo column createItem stores in state[0].
		return GameData.itemInfo[type][1];
	}

	static public final short getGoodsPrice(short kind, short id)
	{
		short s = 0;
		// Unknown kinds log and return -1, so callers need to check for a negative result.
		switch (kind)
		{
		case 0:
			s = GameData.equipInfo[id][1];
			break;
		case 1:
			s = GameData.treasureInfo[id][1];
			break;
		default:
			Log2.debug("ItemMgr.getGoodsPrice() type error");
			s = -1;
		}

		return s;
	}

	static public final void writeItem(unnamed.Skill item, DataOutputStream out) throws IOException
	{
		if (item == null)
		{
			out.writeShort(-1);
		}else
		{
			// Each write here must stay in step with the matching read in readItem.
			out.writeShort(item.state[1]);
			out.writeInt(item.targetId);
			out.writeByte(item.slot);
			out.writeByte(item.secondarySlot);
			out.writeInt(item.duration);
			GraphicsUtil.writeShortArray(out, item.state);
			if (item.effects == null) {
				out.writeShort(0);
				out.writeShort(0); } else {
				for (int i = 0; i < item.effects.length; i++) {
					GraphicsUtil.writeShortArray(out, item.effects[i]);
				}
			}

			if (item.slotMap != null)
			{
				out.writeByte(item.slotMap.length);
				for (byte b = 0; b < item.slotMap.length; b = (byte)(b + 1)){
					out.writeByte(item.slotMap[b]);
				}
			}
			else {
				out.writeByte(0);
			}

		}
	}

	static public final void writeSkill(Buff skill, DataOutputStream out)throws IOException {
		// A null skill writes only the final 0 byte. A null linkedStats also ends on that byte,
		// which then serves as the linkedStats flag, and the early return keeps it from following
		// a present linkedStats.
		if (skill != null)
		{
			out.writeByte(1);
			GraphicsUtil.writeShortArray(out, skill.data);
			if (skill.statDelta == null) {
				out.writeByte(0);
			}else {
				out.writeByte(1);
				GraphicsUtil.writeShortArray(out, skill.statDelta);
			}
			if (skill.linkedStats != null) {
				out.writeByte(1);
				GraphicsUtil.writeShortArray(out, skill.linkedStats);
				return;
			}
		}
		out.writeByte(0);
	}

	static public final void applyRandomBonus(Equipment goods)
	{
		// From the roll, values below 60 give no bonus, 60 to 84 give 1, 85 to 94 give 2, and 95
		// and up give 3.
		int roll = GraphicsUtil.randomIntBelow(100);
		// candidate item types 8 .. 8 + slotCount - 1
		short[] pool = new short[slotCount];
		for (int j = pool.length - 1; j >= 0; j--) {
			pool[j] = ((short)(j + 8));
		}

		int bonus = 0;
		if ((roll >= 60) && (roll < 85)) {
			bonus = 1;
		}
		if ((roll >= 85) && (roll < 95)) {
			bonus = 2;
		}
		if (roll >= 95) {
			bonus = 3;
		}
		if (bonus > 0)
		{
			// Gems are added only when randomChance(20) succeeds; their count is then
			// randomIntBelow(bonus + 1), which can still be 0.
			goods.slotCount = ((short)bonus);
			int count;
			if (GraphicsUtil.randomChance(20)) {
				count = GraphicsUtil.randomIntBelow(bonus + 1);
			} else {
				count = 0;
			}

			if (count > 0)
			{
				goods.gems = new Item[count];
				for (int m = 0; m < count; m++)
				{
					// Draws are without replacement, so gems on one goods never share a type and
					// the pool shrinks by one per draw.
					int index = GraphicsUtil.randomIntBelow(pool.length);
					short type = pool[index];
					goods.gems[m] = createItem(type);

					goods.gems[m].state[2] = ((short)(GraphicsUtil.randomIntBelow(12) + 1));
					// drop the chosen type from the pool
					short[] remaining = new short[pool.length - 1];
					int next = 0;
					// remaining fits exactly one fewer entry because the pool values are distinct.
					// The backward walk reverses the pool's order, which does not bias the draw
					// because the index is random.
					for (int k = pool.length - 1; k >= 0; k--) {
						if (type == pool[k]) continue;
						remaining[(next++)] = pool[k];
					}

					pool = remaining;
				}

			}

			// bonuses must hold at least 12 entries here, which createGoods provides only for kind
			// 0. Each nonzero value gains |value| × bonus / 20: at level 2, 40 becomes 44 and -40
			// becomes -36, since the absolute value always adds upward.
			for (int i = 0; i < 12; i = (byte)(i + 1)) {
				if (goods.bonuses[i] == 0) continue;
				goods.bonuses[i] = ((short)(goods.bonuses[i] + Math.abs(goods.bonuses[i]) * bonus / 20));
			}
		}
	}

	static public final void writeGoods(Equipment goods, DataOutputStream out)throws IOException {
		// Writes what readGoods reads. When the kind field is not 0, nothing follows the gems,
		// because readGoods rebuilds those stats from the treasure table.
		out.writeInt(goods.packedData);
		out.writeShort(goods.level);
		out.writeBoolean(goods.locked);
		out.writeShort(goods.slotCount);
		if (goods.gems != null) {
			out.writeShort(goods.gems.length);
			for (int i = 0; i < goods.gems.length; i++) {
				// The type goes out before the state because readGoods passes it to createItem
				// before reading the state.
				out.writeShort(goods.gems[i].state[1]);
				GraphicsUtil.writeShortArray(out, goods.gems[i].state);
			}
		} else {
			out.writeShort(0);
		}if (goods.getBits(-268435456) == 0) {
			GraphicsUtil.writeShortArray(out, goods.bonuses);
			if (goods.extraValues != null) {
				out.writeByte(1);
				GraphicsUtil.writeShortArray(out, goods.extraValues);
			}
			else {
				out.writeByte(0);
			}
		}
	}

	static public Item[] createItemList(short listId) {
		// Rows hold pairs, and only the first short of each pair is used as an item type; an odd
		// trailing entry is dropped. Example: {5, 1, 9, 2} gives items of types 5 and 9.
		short[] entries = GameData.itemLists[listId];
		Item[] items = new Item[entries.length >> 1];
		for (int i = 0; i < items.length; i++) {
			items[i] = createItem(entries[(i << 1)]);
		}
		return items;
	}

	static public Goods[] listGoodsByType(byte filter, Hero inventory)
	{
		Hashtable table = null;

		// A null inventory reads the shared Hero.itemsById table instead of a bag; every value in
		// either table is cast to Goods.
		if (inventory == null ) {
			table = Hero.itemsById;
		}
		else {
			table = inventory.bag;
		}

		Vector vector = new Vector();
		Object entry = null;
		Enumeration keys = table.keys();
		// Filter 0 keeps unlocked goods with positive quantity, except kind 1 subtype 1. Filters 1
		// and 2 keep unlocked goods of kind 0 or 1. Filters 3 to 7 keep kind 0 subtypes 0 to 4,
		// and 8 to 12 keep kind 1 subtypes 0 to 4, locked or not. Any other filter gives an empty
		// array.
		switch (filter)
		{
		case 0:
			while (keys.hasMoreElements())
			{
				entry = (Goods)table.get(keys.nextElement());
				if ((((Goods)entry).getQuantity() > 0) && (
						(!((Goods)entry).locked) ) && 
						 (
						(((Goods)entry).getBits(-268435456) != 1) || (((Goods)entry).getSubType() != 1))) {
					vector.addElement(entry);
				}
			}

			break;
		case 1:
			while (keys.hasMoreElements())
			{
				entry = (Goods)table.get(keys.nextElement());
				if ((((Goods)entry).getBits(-268435456) == 0) && (
						(!((Goods)entry).locked) ) ) {
					vector.addElement(entry);
				}
			}

			break;
		case 2:
			while (keys.hasMoreElements())
			{
				entry = (Goods)table.get(keys.nextElement());
				if ((((Goods)entry).getBits(-268435456) == 1) && (
						(!((Goods)entry).locked) ) ) {
					vector.addElement(entry);
				}
			}

			break;
		case 3:
			while (keys.hasMoreElements())
			{
				entry = (Goods)table.get(keys.nextElement());
				if ((((Goods)entry).getBits(-268435456) == 0) && (((Goods)entry).getSubType() == 0))
				{
					vector.addElement(entry);
				}
			}

			break;
		case 4:
			while (keys.hasMoreElements())
			{
				entry = (Goods)table.get(keys.nextElement());
				if ((((Goods)entry).getBits(-268435456) == 0) && (((Goods)entry).getSubType() == 1))
				{
					vector.addElement(entry);
				}
			}

			break;
		case 5:
			while (keys.hasMoreElements())
			{
				entry = (Goods)table.get(keys.nextElement());
				if ((((Goods)entry).getBits(-268435456) == 0) && (((Goods)entry).getSubType() == 2))
				{
					vector.addElement(entry);
				}
			}

			break;
		case 6:
			while (keys.hasMoreElements())
			{
				entry = (Goods)table.get(keys.nextElement());
				if ((((Goods)entry).getBits(-268435456) == 0) && (((Goods)entry).getSubType() == 3))
				{
					vector.addElement(entry);
				}
			}

			break;
		case 7:
			while (keys.hasMoreElements())
			{
				entry = (Goods)table.get(keys.nextElement());
				if ((((Goods)entry).getBits(-268435456) == 0) && (((Goods)entry).getSubType() == 4))
				{
					vector.addElement(entry);
				}
			}

			break;
		case 8:
			while (keys.hasMoreElements())
			{
				entry = (Goods)table.get(keys.nextElement());
				if ((((Goods)entry).getBits(-268435456) == 1) && (((Goods)entry).getSubType() == 0))
				{
					vector.addElement(entry);
				}
			}

			break;
		case 9:
			while (keys.hasMoreElements())
			{
				entry = (Goods)table.get(keys.nextElement());
				if ((((Goods)entry).getBits(-268435456) == 1) && (((Goods)entry).getSubType() == 1))
				{
					vector.addElement(entry);
				}
			}

			break;
		case 10:
			while (keys.hasMoreElements())
			{
				entry = (Goods)table.get(keys.nextElement());
				if ((((Goods)entry).getBits(-268435456) == 1) && (((Goods)entry).getSubType() == 2))
				{
					vector.addElement(entry);
				}
			}

			break;
		case 11:
			while (keys.hasMoreElements())
			{
				entry = (Goods)table.get(keys.nextElement());
				if ((((Goods)entry).getBits(-268435456) == 1) && (((Goods)entry).getSubType() == 3))
				{
					vector.addElement(entry);
				}
			}

			break;
		case 12:
			while (keys.hasMoreElements())
			{
				entry = (Goods)table.get(keys.nextElement());
				if ((((Goods)entry).getBits(-268435456) == 1) && (((Goods)entry).getSubType() == 4))
				{
					vector.addElement(entry);
				}
			}

		}

		// The order follows the Hashtable's key enumeration, so callers cannot rely on it.
		Goods[] result = new Goods[vector.size()];
		for (int i = 0; i < vector.size(); i++) {
			result[i] = ((Goods)vector.elementAt(i));
		}
		vector.removeAllElements();

		return result;
	}

	static public final Goods[] loadGoodsGroup(int group)
	{
		Goods[] list = new Goods[GameData.equipGroups[group].length];
		for (int i = 0; i < GameData.equipGroups[group].length; i++) {
			// Group members are plain kind 0 goods at grade 0, with table stats not randomized.
			list[i] = createGoods((short)0, GameData.equipGroups[group][i], (byte)0, false);
		}

		return list;
	}

	static public final short[] getItemPowers(short type)
	{
		// Returns the table row itself, so a caller that changes it alters GameData for every
		// later lookup.
		return GameData.itemPowers[type];
	}

	static public final short[] getAffectedProperties(short kind, short id)
	{
		short[] values = null;
		switch (kind)
		{
		case 0:
			// These are the table rows themselves, not copies; buildItemInfo only reads them.
			values = GameData.equipStats[id];
			break;
		case 1:
			values = GameData.treasureStats[id];
			break;
		default:
			Log2.debug("ItemMgr.getAffectedPro() type error");
			values = null;
		}

		return values;
	}

	static public final int getSellPrice(short type)
	{
		// Column 6 times 10, computed as an int so it cannot wrap at short range; 15 gives 150.
		return GameData.itemInfo[type][6] * 10;
	}

	static public final String getItemDescription(short type)
	{
		return GameData.itemTexts[type][2]; }

	static public final String getTypeDescription(short kind, short id) { String str = null;
	switch (kind) {
	case 0:
		str = GameData.equipTexts[id][2];
		break;
	case 1:
		str = GameData.treasureTexts[id][2];
		break;
	default:
		str = "type error";
	}

	return str;
	}

	static public final short getItemType(short type) {
		return GameData.itemInfo[type][0]; }

	static public final short getGoodsRequirement(short kind, short id) { short s = 0;
	switch (kind) {
	case 0:
		// Equipment keeps this value in column 8 and treasure in column 7.
		s = GameData.equipInfo[id][8];
		break;
	case 1:
		s = GameData.treasureInfo[id][7];
		break;
	default:
		Log2.debug("ItemMgr.getGoodsPrice() type error");
		s = -1;
	}

	return s;
	}

	static public final Goods[] loadTreasureGroup(int group)
	{
		Goods[] list = new Goods[GameData.treasureGroups[group].length];
		for (int i = 0; i < GameData.treasureGroups[group].length; i++)
			list[i] = createGoods((short)1, GameData.treasureGroups[group][i], (byte)0, false);
		return list;
	}

	static public final String getItemTitle(short type)
	{
		return GameData.itemTexts[type][1]; }

	static public final String buildItemInfo(short kind, short id) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[C=1]").append(getTypeName(kind, id)).append("[/C]");
		buffer.append("[/N]").append("[C=7]").append(getTypeTitle(kind, id)).append("[/C][/N]");
		short[] values = getAffectedProperties(kind, id);
		// Only nonzero stats are listed. Positives get an explicit "+" and negatives carry their
		// own minus sign, so 5 shows as "+5 " and -3 as "-3 ". An unknown kind gives null values,
		// which ends the loop at once.
		for (byte b = 0; (values != null) && (b < 12); b = (byte)(b + 1)) {
			if (values[b] > 0)
				buffer.append("[/N]" + GameData.statNames[b]).append("+").append(values[b]).append(" ");
			else if (values[b] < 0) {
				buffer.append("[/N]" + GameData.statNames[b]).append(values[b]).append(" ");
			}
		}
		return buffer.toString();
	}

	static public final short getGoodsDetailType(short kind, short id)
	{
		short s = 0;
		switch (kind)
		{
		case 0:
			s = GameData.equipInfo[id][3];
			break;
		case 1:
			s = GameData.treasureInfo[id][3];
			break;
		default:
			Log2.debug("ItemMgr.getGoodsDetailType() type error");
			s = -1;
		}

		return s;
	}

	static public final String getTypeTitle(short kind, short id) {
		String str = null;
		switch (kind) {
		case 0:
			str = GameData.equipTexts[id][1];
			break;
		case 1:
			str = GameData.treasureTexts[id][1];
			break;
		default:
			str = "type error";
		}

		return str;
	}

	static public final short getGoodsIconId(short kind, short id)
	{
		short s = 0;
		switch (kind)
		{
		case 0:
			s = GameData.equipInfo[id][0];
			break;
		case 1:
			s = GameData.treasureInfo[id][0];
			break;
		default:
			Log2.debug("ItemMgr.getGoodsIconID() type error");
			s = -1;
		}

		return s;
	}

	/** ItemManager's own names for the classes it builds: Goods = Equipment, Item = Skill (action or gem), Skill = Buff. */
	public static final class Goods extends Equipment {
	}

	public static final class Item extends unnamed.Skill {
	}

	public static final class Skill extends Buff {
	}

	// ShopScreen's names: the forge menu charges the gem's sell price, and lists goods like listGoodsByType.
	static public final int getEntryValue(short type) {
		return getSellPrice(type);
	}

	static public Equipment[] listItemsOfKind(byte filter, Hero inventory) {
		// The array is still a Goods[] at runtime, so storing a plain Equipment in it throws
		// ArrayStoreException.
		return listGoodsByType(filter, inventory);
	}
}
