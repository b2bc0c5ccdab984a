/*
 * Reads one binary resource front to back into static lookup tables, so the read order in load and
 * its helpers is the resource's layout and must not be reordered. load reads the header, label,
 * tag, group and stage sections itself. It then reads the twelve-column entry section, derives
 * chains of entries linked through column 2, and passes the same stream in turn to the item,
 * monster, trap, buff, quest and map loaders. Several public fields are second names for the same
 * arrays, assigned as each table is created, so a write through one is seen through the other. Any
 * exception ends loading, is printed, and leaves the tables filled only up to that point; the
 * memory used is then logged.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;

public final class GameData {
    private static int groupCount;
    public static String[] labels;
    public static String[][] entryNames;
    public static short[][] entryData;
    public static short[][][] frameData;
    private static int labelCount;
    private static String[] tags;
    public static String[][] itemNames;
    public static short[][] itemData;
    private static int entryCount;
    private static String[] groupNames;
    public static String[][] moveNames;
    public static short[][] moveData;
    private static String[] stageNames;
    public static String[][] skillNames;
    public static short[][] skillLinks;
    public static String[][] shopNames;
    public static short[][] shopData;
    private static String[][] itemTypeNames;
    public static short[][] itemTypeData;
    private static String[][] mapNames;
    public static short[][] mapData;
    public static short[][] monsterStats;
    public static short[][] monsterDrops;
    public static short[][] monsterSkills;
    public static short[][] trapData;
    public static short[][] trapExtra;
    public static short[][] buffStats;
    public static short[][] buffRefs;
    public static short[][] questTargets;
    public static short[][] questRewards;
    public static short[][] questItems;
    private static short[][] shapes;
    /**
     * Each row is one chain of entry indices: it starts at an entry that no other entry names in
     * column 2 of itemData, then follows column 2 until it reaches -1.
     */
    private static short[][] chainLinks;
    private static short[][] effectFlags;
    private static short[][] effectTargets;
    private static short[][] shopStock;
    private static short[][] mapTiles;
    private static short[][] mapExits;
    private static short[][] mapSpawns;
    // The names ItemManager and Hero use for the tables above: the same arrays, set where those are made.
    public static String[] statNames;
    public static String[][] itemTexts, equipTexts, treasureTexts;
    public static short[][] skillTable, effectTypes, itemInfo, itemPowers, equipInfo, equipStats, treasureInfo, treasureStats, itemLists, equipGroups, treasureGroups;
    public GameData(){}

    /**
     * Must run before any table is read, since every field stays null until its section is loaded.
     * Sections are consumed strictly in the order they were written, and each loader returns with
     * the stream positioned at the start of the next section.
     */
    public static void load() {
        // Free heap before loading; the free heap afterwards is subtracted from it to estimate
        // what the tables took.
        long freemem = Runtime.getRuntime().freeMemory();
        try {
            DataInputStream in = GraphicsUtil.openBinStream("gameData.bin");
            // The header byte gives one less than the number of ints that follow, so a byte of 3
            // means 4 ints (16 bytes), which must be read to reach the label section.
            int LabelSize = in.readByte() + 1;
            int[] LabelIndex = new int[LabelSize];
            int i = 0;

            for (i = 0; i < LabelIndex.length; i++) {
                LabelIndex[i] = in.readInt();
            }
            // One byte sits between the header ints and the label count and is skipped.
            in.readByte();
            // Counts here come from readByte, which is signed, so they cover 0 to 127; a byte of
            // 0x80 or more gives a negative size, the allocation throws, and the load ends.
            labelCount = in.readByte();
            labels = new String[labelCount];
            // statNames is this same array under a second name, not a copy.
            statNames = labels;
            for (i = 0; i < labelCount; i++) {
                labels[i] = in.readUTF();
            }
            tags = new String[in.readByte()];
            for (i = 0; i < tags.length; i++) {
                tags[i] = in.readUTF();
            }
            groupCount = in.readByte();
            groupNames = new String[groupCount];
            int j = 0;
            for (i = 0; i < groupCount; i++) {
                groupNames[i] = in.readUTF();
            }
            entryCount = in.readByte();
            stageNames = new String[entryCount];
            entryData = new short[entryCount][4];
            // skillTable and effectTypes are both this same 4-column array.
            skillTable = effectTypes = entryData;
            for (i = 0; i < entryCount; i++) {
                stageNames[i] = in.readUTF();

                entryData[i][0] = in.readShort();
                entryData[i][1] = in.readShort();
                entryData[i][2] = in.readShort();
                entryData[i][3] = in.readShort();
            }

            j = in.readByte();
            // Only this count is widened to unsigned: a byte of 0xC8 reads as -56, and masking
            // gives 200, which allows up to 255 entries.
            if(j < 0) j &= 0xFF;
            // Each entry holds three strings and twelve fixed shorts, then three variable lists in
            // the order shapes, skillLinks, moveData; the loop below must read them in exactly
            // that order.
            entryNames = new String[j][3];
            itemData = new short[j][12];
            shapes = new short[j][];
            moveData = new short[j][];
            skillLinks = new short[j][];
            itemTexts = entryNames;
            itemInfo = itemData;
            itemPowers = shapes;

            Vector recordVector = new Vector();
            for (i = 0; i < j; i++) {
                recordVector.addElement(String.valueOf(i));
                entryNames[i][0] = in.readUTF();
                entryNames[i][1] = in.readUTF();
                entryNames[i][2] = in.readUTF();
                itemData[i][0] = in.readShort();
                itemData[i][1] = in.readShort();
                itemData[i][2] = in.readShort();
                itemData[i][3] = in.readShort();
                itemData[i][4] = in.readShort();
                itemData[i][5] = in.readShort();
                itemData[i][6] = in.readShort();
                itemData[i][7] = in.readShort();
                itemData[i][8] = in.readShort();
                itemData[i][9] = in.readShort();
                itemData[i][10] = in.readShort();
                itemData[i][11] = in.readShort();
                // shapes and skillLinks take a plain count byte, while moveData's count is of
                // pairs, so it holds twice as many shorts.
                shapes[i] = readLengthPrefixedShorts(in);
                skillLinks[i] = readCountedShorts(in);
                moveData[i] = readDoubledShorts(in);
            }

            // entries that no other entry points to (via column 2) start a chain
            boolean[] skill = new boolean[j];
            // Every entry starts as a chain head; its flag is cleared once some entry names it in
            // column 2.
            for (i = 0; i < j; i++) {
                skill[i] = true;
            }
            // count ends as the number of entries minus the number of non -1 links; for example, 3
            // entries where only entry 0 links (to 2) gives 3 - 1 = 2 rows. A column-2 value
            // outside 0 to j-1 throws here. Two links to the same target lower count twice, and
            // the loop below stops once every row is filled.
            int count = j;
            for (i = 0; i < j; i++) {
                short s = itemData[i][2];
                if (s != -1) {
                    count--;
                    skill[s] = false;
                }
            }
            int Count = 0;
            chainLinks = new short[count][];
            // Heads are walked in index order, so chainLinks rows are ordered by the index of
            // their head.
            for (i = 0; i < j && Count < chainLinks.length; i++) {
                if (skill[i]){
                    // Indices are kept as strings so Vector.contains can spot a repeat. Trace:
                    // with itemData[0][2]=2 and itemData[2][2]=-1, head 0 gives the row {0, 2},
                    // and an unlinked entry 1 gives {1}.
                    Vector vector = new Vector();
                    vector.addElement(String.valueOf(i));
                    short s = itemData[i][2];
                    while(s != -1){
                        if(!vector.contains(String.valueOf(s))) {
                            vector.addElement(String.valueOf(s));
                            s = itemData[s][2];
                        }else{
                            System.out.println(">>Error! 技能数据编辑错误，升级数据间非单一关联!请修正");
                            break;
                        }
                    }
                    chainLinks[Count] = new short[vector.size()];
                    for(int k = 0; k < vector.size(); k++){
                        chainLinks[Count][k] = Short.parseShort((String)vector.elementAt(k));
                    }
                    Count++;
                }
            }

            // The remaining sections follow in this fixed order. loadBuffs also needs labels to be
            // read already, because its frame rows are sized by labels.length.
            loadItems(in);
            loadMonsters(in);
            loadTraps(in);
            loadBuffs(in);
            loadQuests(in);
            loadMaps(in);

            in.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Bytes used is the free heap before minus after, so 51200 bytes logs as 50k; a garbage
        // collection during loading lowers the figure.
        freemem -= Runtime.getRuntime().freeMemory();
        Log2.debug("GameData Mem :" + freemem / 1024L + "k");
    }

    /**
     * The count byte counts pairs, so it is doubled: a byte of 3 reads 6 shorts.
     */
    private static short[] readDoubledShorts( DataInputStream in) throws IOException {
        short[] array = new short[(in.readByte() << 1)];
        for (int i = 0; i < array.length; i++) {
            array[i] = in.readShort();
        }
        return array;
    }

    /**
     * Reads a signed count byte followed by that many shorts; a count of 0 gives an empty array,
     * not null.
     */
    private static short[] readLengthPrefixedShorts(DataInputStream in) throws IOException {
        short[] array = new short[in.readByte()];
        for (int i = 0; i < array.length; i++) {
            array[i] = in.readShort();
        }
        return array;
    }

    /**
     * Same layout as readLengthPrefixedShorts: a signed count byte, then that many shorts.
     */
    private static short[] readCountedShorts(DataInputStream in) throws IOException {
        int length = in.readByte();
        short[] array = new short[length];
        for (int i = 0; i < array.length; i++) {
            array[i] = in.readShort();
        }
        return array;
    }

    /**
     * Item section: each record is three strings and nine fixed shorts, then two counted lists
     * stored in itemTypeData and mapData. equipTexts, equipInfo and equipStats are the same arrays
     * as itemNames, shopData and mapData.
     */
    private static void loadItems( DataInputStream in) throws IOException {


        int j = in.readByte();
        itemNames = new String[j][3];
        shopData = new short[j][9];
        itemTypeData = new short[j][];
        mapData = new short[j][];
        equipTexts = itemNames;
        equipInfo = shopData;
        equipStats = mapData;
        int i = 0;
        for (i = 0; i < j; i++) {
            itemNames[i][0] = in.readUTF();
            itemNames[i][1] = in.readUTF();
            itemNames[i][2] = in.readUTF();
            shopData[i][0] = in.readShort();
            shopData[i][1] = in.readShort();
            shopData[i][2] = in.readShort();
            shopData[i][3] = in.readShort();
            shopData[i][4] = in.readShort();
            shopData[i][5] = in.readShort();
            shopData[i][6] = in.readShort();
            shopData[i][7] = in.readShort();
            shopData[i][8] = in.readShort();
            itemTypeData[i] = readLengthPrefixedShorts(in);
            mapData[i] = readCountedShorts(in);
        }
    }

    /**
     * Monster section: three strings and eight fixed shorts, then a counted list in monsterDrops
     * and a pair-counted list in monsterSkills. treasureTexts, treasureInfo and treasureStats are
     * moveNames, monsterStats and monsterDrops under other names.
     */
    private static void loadMonsters( DataInputStream in) throws IOException {


        int count = in.readByte();
        moveNames = new String[count][3];
        monsterStats = new short[count][8];
        monsterDrops = new short[count][];
        monsterSkills = new short[count][];
        treasureTexts = moveNames;
        treasureInfo = monsterStats;
        treasureStats = monsterDrops;
        int i = 0;
        for (i = 0; i < count; i++) {
            moveNames[i][0] = in.readUTF();
            moveNames[i][1] = in.readUTF();
            moveNames[i][2] = in.readUTF();
            monsterStats[i][0] = in.readShort();
            monsterStats[i][1] = in.readShort();
            monsterStats[i][2] = in.readShort();
            monsterStats[i][3] = in.readShort();
            monsterStats[i][4] = in.readShort();
            monsterStats[i][5] = in.readShort();
            monsterStats[i][6] = in.readShort();
            monsterStats[i][7] = in.readShort();
            monsterDrops[i] = readCountedShorts(in);
            monsterSkills[i] = readDoubledShorts(in);
        }
    }

    /**
     * Trap section: one string per record, stored in column 0 so column 1 stays null, then two
     * lists whose counts are read as shorts.
     */
    private static void loadTraps( DataInputStream in) throws IOException {


        int count = in.readByte();
        itemTypeNames = new String[count][2];
        trapData = new short[count][8];
        trapExtra = new short[count][];
        itemLists = trapExtra;
        int i = 0;
        int j = 0;
        for (i = 0; i < count; i++) {
            itemTypeNames[i][0] = in.readUTF();
            int k = in.readShort();
            // This replaces the row of eight allocated above, so each trapData row takes whatever
            // length the file gives.
            trapData[i] = new short[k];
            for (j = 0; j < k; j++) {
                trapData[i][j] = in.readShort();
            }
            int l = in.readShort();
            // l counts pairs, so l = 4 reads 8 shorts. itemLists is this same array.
            trapExtra[i] = new short[l << 1];
            for (j = 0; j < trapExtra[i].length; j++) {
                trapExtra[i][j] = in.readShort();
            }
        }
    }

    /**
     * Buff section: two strings and fifteen fixed shorts, then up to labels.length four-short
     * frame rows, five flags, a pair-counted target list and a counted reference list.
     */
    private static void loadBuffs( DataInputStream in) throws IOException {


        int count = in.readByte();
        skillNames = new String[count][2];
        buffStats = new short[count][15];
        // One frame row is preallocated per label, so the frame count read below must not exceed
        // labels.length or the index throws; rows beyond that count stay all zero.
        frameData = new short[count][labels.length][4];
        effectFlags = new short[count][5];
        effectTargets = new short[count][];
        buffRefs = new short[count][];
        int i = 0;
        int j = 0;
        for (i = 0; i < count; i++) {
            skillNames[i][0] = in.readUTF();
            skillNames[i][1] = in.readUTF();
            buffStats[i][0] = in.readShort();
            buffStats[i][1] = in.readShort();
            buffStats[i][2] = in.readShort();
            buffStats[i][3] = in.readShort();
            buffStats[i][4] = in.readShort();
            buffStats[i][5] = in.readShort();
            buffStats[i][6] = in.readShort();
            buffStats[i][7] = in.readShort();
            buffStats[i][8] = in.readShort();
            buffStats[i][9] = in.readShort();
            buffStats[i][10] = in.readShort();
            buffStats[i][11] = in.readShort();
            buffStats[i][12] = in.readShort();
            buffStats[i][13] = in.readShort();
            buffStats[i][14] = in.readShort();
            // k comes from readShort, so unlike the byte counts it may exceed 127.
            int k = in.readShort();
            for (j = 0; j < k; j++) {
                frameData[i][j][0] = in.readShort();
                frameData[i][j][1] = in.readShort();
                frameData[i][j][2] = in.readShort();
                frameData[i][j][3] = in.readShort();
            }
            effectFlags[i][0] = in.readShort();
            effectFlags[i][1] = in.readShort();
            effectFlags[i][2] = in.readShort();
            effectFlags[i][3] = in.readShort();
            effectFlags[i][4] = in.readShort();
            int l = in.readShort();
            // Doubled count: each target takes two shorts.
            effectTargets[i] = new short[l << 1];
            for (j = 0; j < effectTargets[i].length; j++) {
                effectTargets[i][j] = in.readShort();
            }
            buffRefs[i] = readLengthPrefixedShorts(in);
        }
    }

    /**
     * Quest section: two strings and two shorts kept in shopStock, then three lists each prefixed
     * by a short count, so their lengths may exceed 127. equipGroups and treasureGroups are
     * questRewards and questItems under other names.
     */
    private static void loadQuests(DataInputStream in) throws IOException {


        int count = in.readByte();
        shopNames = new String[count][2];
        shopStock = new short[count][2];
        questTargets = new short[count][];
        questRewards = new short[count][];
        questItems = new short[count][];
        equipGroups = questRewards;
        treasureGroups = questItems;
        int i = 0;
        int j = 0;
        for (i = 0; i < count; i++) {
            shopNames[i][0] = in.readUTF();
            shopNames[i][1] = in.readUTF();
            shopStock[i][0] = in.readShort();
            shopStock[i][1] = in.readShort();
            int k = in.readShort();
            questTargets[i] = new short[k];
            for (j = 0; j < k; j++) {
                questTargets[i][j] = in.readShort();
            }
            int l = in.readShort();
            questRewards[i] = new short[l];
            for (j = 0; j < l; j++) {
                questRewards[i][j] = in.readShort();
            }
            int m = in.readShort();
            questItems[i] = new short[m];
            for (j = 0; j < m; j++) {
                questItems[i][j] = in.readShort();
            }
        }
    }

    /**
     * Map section: two strings and sixteen fixed shorts, then a counted exits list and a counted
     * spawns list. It is the last section, so the stream is closed after it.
     */
    private static void loadMaps( DataInputStream in) throws IOException {


        int count = in.readByte();
        mapNames = new String[count][2];
        mapTiles = new short[count][16];
        mapExits = new short[count][];
        mapSpawns = new short[count][];
        int i = 0;
        for (i = 0; i < count; i++) {
            mapNames[i][0] = in.readUTF();
            mapNames[i][1] = in.readUTF();
            mapTiles[i][0] = in.readShort();
            mapTiles[i][1] = in.readShort();
            mapTiles[i][2] = in.readShort();
            mapTiles[i][3] = in.readShort();
            mapTiles[i][4] = in.readShort();
            mapTiles[i][5] = in.readShort();
            mapTiles[i][6] = in.readShort();
            mapTiles[i][7] = in.readShort();
            mapTiles[i][8] = in.readShort();
            mapTiles[i][9] = in.readShort();
            mapTiles[i][10] = in.readShort();
            mapTiles[i][11] = in.readShort();
            mapTiles[i][12] = in.readShort();
            mapTiles[i][13] = in.readShort();
            mapTiles[i][14] = in.readShort();
            mapTiles[i][15] = in.readShort();
            mapExits[i] = readLengthPrefixedShorts(in);
            mapSpawns[i] = readCountedShorts(in);
        }
    }
}
