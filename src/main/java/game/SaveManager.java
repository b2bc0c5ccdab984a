/*
 * Saves and loads game state in MIDP record stores, one store per record name, using a slot number
 * as the record ID. saveRecord has serializeArmState write the named state into a byte array and
 * writeRecord store it. loadRecord fetches bytes through readRecordBytes and, if there are more
 * than one, passes them to readArmState, which must read fields in exactly the order
 * serializeArmState writes them. A one-byte record counts as empty. armSlots and armSlotLabels
 * cache up to three heroes and their menu labels; refreshArmSlots fills them, and saving ARMS_SEN
 * updates them.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import unnamed.GameConfig;
import unnamed.GraphicsUtil;
import unnamed.Hero;
import unnamed.ItemManager;
import unnamed.Task;
import unnamed.Equipment;
import unnamed.Monster;
import unnamed.ResourceLoader;
import unnamed.ShopScreen;
import unnamed.Skill;
import unnamed.Buff;

public final class SaveManager {

    /**
     * Copied into lastSlot whenever ARMS_PUB is saved.
     */
    public static byte currentSlot = 1;
    public static byte lastSlot = 1;
    /**
     * Indexed by slot - 1, so slots run from 1 to 3.
     */
    public static Hero[] armSlots = new Hero[3];
    /**
     * Stays null until refreshArmSlots allocates it; clearArmSlot and saving ARMS_SEN index into
     * it.
     */
    public static String[] armSlotLabels = null;
    public static boolean hasArmData = false;

    /**
     * Each of the ARM_TIMER records 1 to 5 that holds data overwrites the same four statics, so
     * the highest-numbered one with data decides them.
     */
    public static final void refreshArmSlots() {
        loadRecord("ARM_TIMER", 1);
        loadRecord("ARM_TIMER", 2);
        loadRecord("ARM_TIMER", 3);
        loadRecord("ARM_TIMER", 4);
        loadRecord("ARM_TIMER", 5);
        // Loaded after the timers, so if this record holds data, its expBoostTimer replaces the
        // one the timers set.
        loadRecord("ARMS_PUB", 1);
        if (armSlotLabels == null) {
            armSlotLabels = new String[3];
        }
        for (int i = 0; i < 3; i++) {
            // Reading a slot also overwrites globals (musicOn, Hero.turn and the unmasked
            // GameConfig.variables), so these end up holding the last non-empty slot's values. The
            // label is built right after each load, so the Hero.turn it uses comes from that slot.
            loadRecord("ARMS_ROL", i + 1);
            if (armSlots[i] == null) {
                // Label used whenever the slot holds no hero.
                armSlotLabels[i] = "\u5b58\u6863\u5c1a\u672a\u4f7f\u7528!";
            } else {
                // hasArmData is only ever set here, never cleared.
                // Besides here, ShopScreen.updateSaveDialog sets it after an in-game save.
                hasArmData = true;
                // Label made of one of two names chosen by battleMode, stats[12], and three
                // components of Hero.turn (indexes 2, 1, 0) joined by colons.
                armSlotLabels[i] = new StringBuffer().append(armSlots[i].battleMode == 0 ? "\u96f7\u65af\u7eb3" : "\u827e\u8389\u5c14").append(" \u7b49\u7ea7:").append(armSlots[i].stats[12]).append("  \u65f6\u95f4:").append(GraphicsUtil.timeComponent((byte) 2, Hero.turn)).append(":").append(GraphicsUtil.timeComponent((byte) 1, Hero.turn)).append(":").append(GraphicsUtil.timeComponent((byte) 0, Hero.turn)).toString();
            }
        }
    }

    /**
     * Marks a slot empty by writing a single zero byte over its ARMS_ROL and ARMS_SEN records,
     * which loadRecord then treats as no data. Opening with false throws if a store doesn't exist,
     * and the silent catch then skips the rest. A missing ARMS_ROL store therefore leaves ARMS_SEN
     * untouched. A null armSlotLabels, meaning refreshArmSlots has not run, means nothing is
     * cleared.
     */
    public static void clearArmSlot(int slot) {
        try {
            armSlotLabels[slot - 1] = "\u5b58\u6863\u5c1a\u672a\u4f7f\u7528!";
            armSlots[slot - 1] = null;
            RecordStore store = RecordStore.openRecordStore("ARMS_ROL", false);
            if (store != null) {
                byte[] empty = new byte[]{(byte) 0};
                store.setRecord(slot, empty, 0, 1);
            }
            store.closeRecordStore();
            store = RecordStore.openRecordStore("ARMS_SEN", false);
            if (store != null) {
                byte[] empty = new byte[]{(byte) 0};
                store.setRecord(slot, empty, 0, 1);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }

    }

    /**
     * Returns false when serializing throws, in which case nothing is written, or when writeRecord
     * fails. For a name serializeArmState doesn't handle, data is null and writeRecord returns
     * false.
     */
    public static boolean saveRecord(String recordName, int offset) {
        boolean ok;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(buffer);
            byte[] data = serializeArmState(recordName, offset, buffer, dataOut);
            ok = writeRecord(recordName, offset, data);
            buffer.close();
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }
        return ok;
    }

    /**
     * Always returns true; a short or malformed record surfaces as an exception, which loadRecord
     * turns into false. Fields already assigned before the failure keep their new values.
     */
    private static boolean readArmState(String recordName, int offset,
            DataInputStream dataIn) throws IOException {
        if (recordName.equals("ARMS_ROL")) {
            // The slot gets a fresh Hero before reading, so a read that fails midway leaves a
            // partly filled hero in the slot.
            armSlots[offset - 1] = null;
            armSlots[offset - 1] = new Hero();
            armSlots[offset - 1].expProgress = dataIn.readInt();
            armSlots[offset - 1].expToNext = dataIn.readInt();
            armSlots[offset - 1].equipPower = dataIn.readInt();
            armSlots[offset - 1].hpBonus = dataIn.readInt();
            armSlots[offset - 1].goldBonus = dataIn.readInt();
            armSlots[offset - 1].revivable = dataIn.readBoolean();
            armSlots[offset - 1].autoMode = dataIn.readBoolean();
            unnamed.SoundManager.musicOn = dataIn.readBoolean();
            armSlots[offset - 1].battleMode = dataIn.readByte();
            armSlots[offset - 1].rageLevel = dataIn.readByte();
            armSlots[offset - 1].spare = dataIn.readByte();
            // The count comes from the new Hero's array, not from the record, so the array length
            // must match the one used when saving.
            for (int i = 0; i < armSlots[offset - 1].skillCounters.length; ++i) {
                armSlots[offset - 1].skillCounters[i] = dataIn.readShort();
            }
            armSlots[offset - 1].expTotal = dataIn.readShort();
            armSlots[offset - 1].resting = dataIn.readBoolean();
            armSlots[offset - 1].restCount = dataIn.readByte();
            short pendingCount = dataIn.readShort();
            for (int i = 0; i < pendingCount; ++i) {
                // Saved as ints and restored as strings, so entries must be numeric text.
                armSlots[offset - 1].pendingItems.addElement(String.valueOf(dataIn.readInt()));
            }
            armSlots[offset - 1].selectedSlot = dataIn.readByte();
            armSlots[offset - 1].pathNodes = GraphicsUtil.readShortArray(dataIn);
            // Static, so loading any slot changes the shared turn value.
            Hero.turn = dataIn.readInt();
            armSlots[offset - 1].attributes = GraphicsUtil.readShortArray(dataIn);
            armSlots[offset - 1].stats = GraphicsUtil.readShortArray(dataIn);
            // The record holds equippedIds twice; the second read further down replaces this one.
            armSlots[offset - 1].equippedIds = GraphicsUtil.readIntArray(dataIn);
            // Each row is then replaced by the array read from the record, so the [2][6] shape
            // only holds if the saved rows had six entries.
            armSlots[offset - 1].gridSlots = new int[2][6];
            for (int i = 0; i < 2; ++i) {
                armSlots[offset - 1].gridSlots[i] = GraphicsUtil.readIntArray(dataIn);
            }
            armSlots[offset - 1].shopStock = new Hashtable<>();
            short shopCount = dataIn.readShort();
            for (int i = 0; i < shopCount; ++i) {
                armSlots[offset - 1].shopStock.put(String.valueOf(dataIn.readInt()), String.valueOf(dataIn.readInt()));
            }
            armSlots[offset - 1].nextItemSerial = dataIn.readShort();
            armSlots[offset - 1].bag = new Hashtable<>();
            // The bag count is an int, unlike the short counts around it, matching writeInt on the
            // save side; items are keyed by their packedData as a string.
            int bagCount = dataIn.readInt();
            for (int i = 0; i < bagCount; ++i) {
                Equipment item = ItemManager.readGoods(dataIn);
                armSlots[offset - 1].bag.put(String.valueOf(item.packedData), item);
            }
            short queueCount = dataIn.readShort();
            for (int i = 0; i < queueCount; ++i) {
                Equipment item = ItemManager.readGoods(dataIn);
                armSlots[offset - 1].newItemQueue.addElement(item);
            }
            // Stored as one byte, so more than 127 actions would read back as a negative size and
            // throw.
            byte actionCount = dataIn.readByte();
            armSlots[offset - 1].actions = new Skill[actionCount];
            for (int i = 0; i < actionCount; ++i) {
                armSlots[offset - 1].actions[i] = ItemManager.readItem(dataIn);
            }
            armSlots[offset - 1].companion = Monster.read(dataIn, armSlots[offset - 1]);
            byte recentCount = dataIn.readByte();
            for (byte i = 0; i < recentCount; ++i) {
                armSlots[offset - 1].recentItems.addElement(Monster.read(dataIn, armSlots[offset - 1]));
            }
            armSlots[offset - 1].level = dataIn.readInt();
            armSlots[offset - 1].rewardQueue = GraphicsUtil.readShortArray(dataIn);
            armSlots[offset - 1].equippedIds = GraphicsUtil.readIntArray(dataIn);
            byte effectCount = dataIn.readByte();
            armSlots[offset - 1].buffs = new Buff[effectCount];
            for (byte i = 0; i < effectCount; ++i) {
                // Entries may be null; each non-null buff is told its index in the array.
                armSlots[offset - 1].buffs[i] = ItemManager.readSkill(dataIn, armSlots[offset - 1]);
                if (armSlots[offset - 1].buffs[i] != null) {
                    armSlots[offset - 1].buffs[i].slot = i;
                }
            }
            armSlots[offset - 1].pageFlags = GraphicsUtil.readShortArray(dataIn);
            // Only entries whose configMask is 0 are stored per hero. ARMS_SEN stores every entry,
            // so whichever record is read later decides these values.
            for (int i = 0; i < GameConfig.variables.length; ++i) {
                if (GameConfig.configMask[i] == 0) {
                    GameConfig.variables[i] = dataIn.readShort();
                }
            }
            armSlots[offset - 1].waitTurns = dataIn.readByte();
            // Called after every field is read, so both calls see the restored state.
            armSlots[offset - 1].refreshEquipMask();
            armSlots[offset - 1].resetModifiers();
        } else if (recordName.equals("ARMS_SEN")) {
            CGame.saveVersion = dataIn.readByte();
            // variables must be at least as long as the saved length.
            int configLength = dataIn.readInt();
            for (int i = 0; i < configLength; ++i) {
                GameConfig.variables[i] = dataIn.readShort();
            }
            int slotLength = dataIn.readInt();
            // Values were written only for non-null slots, so Task.entries must have the same
            // null pattern as when saving.
            for (int i = 0; i < slotLength; ++i) {
                if (Task.entries[i] != null) {
                    Task.entries[i].state = dataIn.readShort();
                }
            }
            // Cleared first so keys missing from the record don't survive from the current
            // session.
            CGame.saveStates.clear();
            int extraCount = dataIn.readInt();
            for (int i = 0; i < extraCount; ++i) {
                // Keys were written as bytes and come back as their decimal strings, e.g. byte 5
                // becomes "5".
                String key = String.valueOf(dataIn.readByte());
                byte[] value = GraphicsUtil.readByteArray(dataIn);
                CGame.saveStates.put(key, value);
            }
            // the scene the hero was saved in, where "continue" loads him (enterMode 1)
            CGame.currentScene = dataIn.readByte();
        } else if (recordName.equals("ARMS_PUB")) {
            int cloudCount = dataIn.readInt();
            // Replaced entirely, not merged with items already in memory.
            Hero.itemsById = new Hashtable<>();
            for (int i = 0; i < cloudCount; ++i) {
                Equipment item = ItemManager.readGoods(dataIn);
                Hero.itemsById.put(String.valueOf(item.packedData), item);
            }
            CGame.gold = dataIn.readInt();
            CGame.hasTutorial = dataIn.readBoolean();
            CGame.hasBonus = dataIn.readBoolean();
            CGame.hasPet = dataIn.readBoolean();
            CGame.hasMap = dataIn.readBoolean();
            CGame.hasTip = dataIn.readBoolean();
            for (int i = 0; i < 6; ++i) {
                // Six counters, matching the fixed loop on the save side.
                Achievements.counters[i] = dataIn.readInt();
            }
            for (int i = 0; i < Achievements.count; ++i) {
                // Reads exactly two flags per achievement, while saving writes each row's full
                // length, so every row must have length 2.
                for (int j = 0; j < 2; ++j) {
                    Achievements.achievementDone[i][j] = dataIn.readBoolean();
                }
            }
            // OR-ed in, so bits already set stay set; for example, 0x01 in memory and 0x04 in the
            // record give 0x05.
            ResourceLoader.checkFlags |= dataIn.readByte();
            lastSlot = dataIn.readByte();
            Hero.menuState = dataIn.readByte();
            CGame.hasQuest = dataIn.readBoolean();
            CGame.expBoostTimer = dataIn.readInt();
            CGame.isPaused = dataIn.readBoolean();
        } else if (recordName.equals("ARMS_CFG")) {
            // no read data
        } else if (recordName.equals(CGame.saveKey)) {
            CGame.gold = dataIn.readInt();
            CGame.configFlag = dataIn.readBoolean();
        } else if (recordName.equals("ARM_TIMER")) {
            // Also written by ARMS_PUB; the record read later wins.
            CGame.expBoostTimer = dataIn.readInt();
            CGame.expBoostDuration = dataIn.readInt();
            ShopScreen.expRatio = dataIn.readDouble();
            ShopScreen.isActive = dataIn.readBoolean();
        } else if (recordName.equals("COUNT")) {
            CGame.gold = dataIn.readInt();
        }

        return true;
    }

    /**
     * Pads the store with one-byte {0} records until it has at least offset records, then
     * overwrites record offset. For example, with one record and offset 3, records 2 and 3 are
     * added, then 3 is replaced. This treats record IDs as positions, which holds while no record
     * has been deleted from the store.
     */
    private static boolean writeRecord(String recordName, int offset,
            byte[] data) {
        boolean ok = false;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(recordName, true);
            if (store != null) {
                while (store.getNumRecords() < offset) {
                    store.addRecord(new byte[]{0}, 0, 1);
                }
                store.setRecord(offset, data, 0, data.length);
                store.closeRecordStore();
                ok = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception closeError) {
                }
            }
        }
        return ok;
    }

    /**
     * Returns null when the store has fewer than offset records. Opening with true means reading
     * an unknown name creates an empty store.
     */
    private static byte[] readRecordBytes(String recordName, int offset) {
        byte[] bytes = null;
        try {
            RecordStore store = RecordStore.openRecordStore(recordName, true);
            if (store != null && store.getNumRecords() >= offset) {
                bytes = store.getRecord(offset);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Writes the named state through dataOut and returns the buffer's bytes, or null for an
     * unknown name. Each branch must keep the exact field order readArmState expects. ARMS_CFG
     * writes nothing and so yields an empty array.
     */
    private static byte[] serializeArmState(String recordName, int offset,
            ByteArrayOutputStream buffer, DataOutputStream dataOut)
            throws IOException {
        if (recordName.equals("ARMS_ROL")) {

            dataOut.writeInt(CGame.hero.expProgress);
            dataOut.writeInt(CGame.hero.expToNext);
            dataOut.writeInt(CGame.hero.equipPower);
            dataOut.writeInt(CGame.hero.hpBonus);
            dataOut.writeInt(CGame.hero.goldBonus);
            dataOut.writeBoolean(CGame.hero.revivable);
            dataOut.writeBoolean(CGame.hero.autoMode);
            dataOut.writeBoolean(unnamed.SoundManager.musicOn);
            dataOut.writeByte(CGame.hero.battleMode);
            dataOut.writeByte(CGame.hero.rageLevel);
            dataOut.writeByte(CGame.hero.spare);
            for (int i = 0; i < CGame.hero.skillCounters.length; ++i) {
                dataOut.writeShort(CGame.hero.skillCounters[i]);
            }
            dataOut.writeShort(CGame.hero.expTotal);
            dataOut.writeBoolean(CGame.hero.resting);
            dataOut.writeByte(CGame.hero.restCount);
            // The count is written as a short, and each entry is parsed to an int, so a
            // non-numeric entry throws and the save fails.
            dataOut.writeShort(CGame.hero.pendingItems.size());
            for (int i = 0; i < CGame.hero.pendingItems.size(); ++i) {
                dataOut.writeInt(Integer.parseInt(String.valueOf(CGame.hero.pendingItems.elementAt(i))));
            }
            dataOut.writeByte(CGame.hero.selectedSlot);
            GraphicsUtil.writeShortArray(dataOut, CGame.hero.pathNodes);
            dataOut.writeInt(Hero.turn);
            GraphicsUtil.writeShortArray(dataOut, CGame.hero.attributes);
            GraphicsUtil.writeShortArray(dataOut, CGame.hero.stats);
            GraphicsUtil.writeIntArray(dataOut, CGame.hero.equippedIds);
            for (int i = 0; i < 2; ++i) {
                GraphicsUtil.writeIntArray(dataOut, CGame.hero.gridSlots[i]);
            }
            // Both keys and values are parsed as ints, so both must be numeric text.
            dataOut.writeShort(CGame.hero.shopStock.size());
            Enumeration stockKeys = CGame.hero.shopStock.keys();
            while (stockKeys.hasMoreElements()) {
                String key = String.valueOf(stockKeys.nextElement());
                dataOut.writeInt(Integer.parseInt(key));
                dataOut.writeInt(Integer.parseInt(String.valueOf(CGame.hero.shopStock.get(key))));
            }
            dataOut.writeShort(CGame.hero.nextItemSerial);
            Enumeration bagKeys = CGame.hero.bag.keys();
            dataOut.writeInt(CGame.hero.bag.size());
            while (bagKeys.hasMoreElements()) {
                ItemManager.writeGoods(
                        (Equipment) CGame.hero.bag.get(bagKeys.nextElement()), dataOut);
            }
            dataOut.writeShort(CGame.hero.newItemQueue.size());
            for (int i = 0; i < CGame.hero.newItemQueue.size(); ++i) {
                ItemManager.writeGoods(
                        (Equipment) CGame.hero.newItemQueue.elementAt(i), dataOut);
            }
            // Written as one byte, and readArmState sizes the array from it.
            dataOut.writeByte(CGame.hero.actions.length);
            for (int i = 0; i < CGame.hero.actions.length; ++i) {
                ItemManager.writeItem(CGame.hero.actions[i], dataOut);
            }
            Monster.write(CGame.hero.companion, dataOut);
            dataOut.writeByte(CGame.hero.recentItems.size());
            for (byte i = 0; i < CGame.hero.recentItems.size(); ++i) {
                Monster.write(
                        (Monster) CGame.hero.recentItems.elementAt(i), dataOut);
            }
            dataOut.writeInt(CGame.hero.level);
            GraphicsUtil.writeShortArray(dataOut, CGame.hero.rewardQueue);
            // A second copy of equippedIds; on load, this copy is the one kept.
            GraphicsUtil.writeIntArray(dataOut, CGame.hero.equippedIds);
            dataOut.writeByte(CGame.hero.buffs.length);
            for (int i = 0; i < CGame.hero.buffs.length; ++i) {
                ItemManager.writeSkill(CGame.hero.buffs[i], dataOut);
            }
            GraphicsUtil.writeShortArray(dataOut, CGame.hero.pageFlags);
            // Same mask test as readArmState, so both sides must see the same configMask.
            for (int i = 0; i < GameConfig.variables.length; ++i) {
                if (GameConfig.configMask[i] == 0) {
                    dataOut.writeShort(GameConfig.variables[i]);
                }
            }
            dataOut.writeByte(CGame.hero.waitTurns);
            return buffer.toByteArray();
        } else if (recordName.equals("ARMS_SEN")) {
            dataOut.writeByte(CGame.saveVersion);
            dataOut.writeInt(GameConfig.variables.length);
            for (int i = 0; i < GameConfig.variables.length; ++i) {
                dataOut.writeShort(GameConfig.variables[i]);
            }
            // The full length is written, but values only for non-null entries.
            dataOut.writeInt(Task.entries.length);
            for (int i = 0; i < Task.entries.length; ++i) {
                if (Task.entries[i] != null) {
                    dataOut.writeShort(Task.entries[i].state);
                }
            }
            // Runs before saveStates and currentScene are written, so whatever it has set by then
            // is what they record.
            CGame.applyVersion(CGame.saveVersion);
            dataOut.writeInt(CGame.saveStates.size());
            Enumeration keys = CGame.saveStates.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                // Keys must parse as bytes, from -128 to 127, or the save throws.
                dataOut.writeByte(Byte.parseByte(key));
                GraphicsUtil.writeByteArray(dataOut, (byte[]) CGame.saveStates.get(key));
            }
            dataOut.writeByte(CGame.currentScene);
            // Stores a reference to the live hero, not a copy, so later changes to CGame.hero show
            // in this slot. The label needs armSlotLabels to be allocated already.
            armSlots[offset - 1] = CGame.hero;
            // For slots 1 to 3 the byte cast keeps the same value.
            byte armIndex = (byte) offset;
            if (armSlots[armIndex - 1] == null) {
                armSlotLabels[armIndex - 1] = "\u5b58\u6863\u5c1a\u672a\u4f7f\u7528!";
            } else {
                armSlotLabels[armIndex - 1] = new StringBuffer().append(armSlots[armIndex - 1].battleMode == 0 ? "\u96f7\u65af\u7eb3" : "\u827e\u8389\u5c14").append(" \u7b49\u7ea7:").append(armSlots[armIndex - 1].stats[12]).append("  \u65f6\u95f4:").append(GraphicsUtil.timeComponent((byte) 2, Hero.turn)).append(":").append(GraphicsUtil.timeComponent((byte) 1, Hero.turn)).append(":").append(GraphicsUtil.timeComponent((byte) 0, Hero.turn)).toString();
            }
            return buffer.toByteArray();
        } else if (recordName.equals("ARMS_PUB")) {
            Enumeration keys = Hero.itemsById.keys();
            dataOut.writeInt(Hero.itemsById.size());
            while (keys.hasMoreElements()) {
                ItemManager.writeGoods(
                        (Equipment) Hero.itemsById.get(keys.nextElement()),
                        dataOut);
            }
            dataOut.writeInt(CGame.gold);
            dataOut.writeBoolean(CGame.hasTutorial);
            dataOut.writeBoolean(CGame.hasBonus);
            dataOut.writeBoolean(CGame.hasPet);
            dataOut.writeBoolean(CGame.hasMap);
            dataOut.writeBoolean(CGame.hasTip);
            for (int i = 0; i < 6; ++i) {
                dataOut.writeInt(Achievements.counters[i]);
            }
            for (int i = 0; i < Achievements.count; ++i) {
                // Writes each row's full length, while loading reads two per row.
                for (int j = 0; j < Achievements.achievementDone[i].length; ++j) {
                    dataOut.writeBoolean(
                            Achievements.achievementDone[i][j]);
                }
            }
            dataOut.writeByte(ResourceLoader.checkFlags);
            // Saving copies currentSlot into lastSlot before writing it.
            lastSlot = currentSlot;
            dataOut.writeByte(lastSlot);
            dataOut.writeByte(Hero.menuState);
            dataOut.writeBoolean(CGame.hasQuest);
            dataOut.writeInt(CGame.expBoostTimer);
            dataOut.writeBoolean(CGame.isPaused);
            return buffer.toByteArray();
        } else if (recordName.equals("ARMS_CFG")) {
            return buffer.toByteArray();
        } else if (recordName.equals("COUNT")) {
            dataOut.writeInt(CGame.gold);
            return buffer.toByteArray();
        } else if (recordName.equals(CGame.saveKey)) {
            dataOut.writeInt(CGame.gold);
            dataOut.writeBoolean(CGame.configFlag);
            return buffer.toByteArray();
        } else if (recordName.equals("ARM_TIMER")) {
            dataOut.writeInt(CGame.expBoostTimer);
            dataOut.writeInt(CGame.expBoostDuration);
            dataOut.writeDouble(ShopScreen.expRatio);
            dataOut.writeBoolean(ShopScreen.isActive);
            return buffer.toByteArray();
        } else {
            return null;
        }
    }

    /**
     * Returns false when the record is missing, holds one byte or less (padding or a cleared
     * slot), or fails to parse. Only a full successful read returns true.
     */
    public static boolean loadRecord(String recordName, int offset) {
        boolean ok = true;
        try {
            byte[] bytes = readRecordBytes(recordName, offset);
            // The length check rejects the single zero byte used by clearArmSlot and by
            // writeRecord's padding.
            if (bytes != null && bytes.length > 1) {
                DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(bytes));
                readArmState(recordName, offset, dataIn);
                dataIn.close();
            } else {
                ok = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }

        return ok;
    }
}
