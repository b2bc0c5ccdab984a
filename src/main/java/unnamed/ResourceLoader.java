/*
 * Loads the game's binary resources at startup into static fields here and in game.CGame,
 * game.Achievements and MapData, so loadResources (or init) must run before any of them are read.
 * c1.bin supplies byte-inverted class names and the dialog options, help_about.bin the help and
 * about text, switch.bin is only opened and read, and n1.bin an item table plus achievement, tip,
 * NPC and scene strings. The class names are looked up with Class.forName, and each result sets a
 * bit in checkFlags.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceLoader
{

    public static String aboutText;
    private static String helpText;
    /**
     * Each row holds the bytes of one class name, already inverted back from the file form.
     */
    private static byte probeClassNames[][] = null;
    /**
     * Bit 0 is set by verifyCaller; bit n (from 1 up) is set by probeClasses when class name n
     * loads.
     */
    public static byte checkFlags = 0;
    /**
     * Rows of shorts whose column 0 is the kind that findItem matches.
     */
    private static short itemTable[][] = null;
    public static String itemNames[] = null;
    public static String itemFields[] = null;
    public static String itemExtras[] = null;
    // CGame's names: itemNames rows are tips (id, style, text), itemExtras the scene names. Same arrays.
    public static String tips[] = null;
    public static String sceneNames[] = null;

    public static void loadResources()
    {
        // Layout: a short row count, then for each row a short length followed by that many bytes;
        // after that a short count of UTF dialog options.
        DataInputStream datainputstream = new DataInputStream(GraphicsUtil.openResource("/bin/c1.bin"));
        try
        {
            probeClassNames = new byte[datainputstream.readShort()][];
            for(short word0 = 0; word0 < probeClassNames.length; word0++)
            {
                probeClassNames[word0] = new byte[datainputstream.readShort()];
                for(int i = 0; i < probeClassNames[word0].length; i++)
                {
                    probeClassNames[word0][i] = datainputstream.readByte();
                    probeClassNames[word0][i] = (byte)~probeClassNames[word0][i];
                }

            }

            game.CGame.dialogOptions = new String[datainputstream.readShort()];
            for(int j = 0; j < game.CGame.dialogOptions.length; j++)
                game.CGame.dialogOptions[j] = datainputstream.readUTF();

        }
        catch(IOException ioexception)
        {
            // A read error only prints a trace, so the arrays may be left partly filled and the
            // later steps still run.
            ioexception.printStackTrace();
        }
        // This needs probeClassNames, so it must follow the read above.
        probeClasses();
        loadHelp();
        try
        {
            DataInputStream datainputstream1 = new DataInputStream(GraphicsUtil.openResource("/bin/switch.bin"));
            // A single byte is read only to confirm the resource opens; any failure is logged and
            // loading goes on.
            datainputstream1.readByte();
            datainputstream1.close();
        }
        catch(Exception exception)
        {
            Log2.error("\uFF01\uFF01\uFF01\uFF01\u5BFC\u5165\u68C0\u6D4B\u6587\u4EF6\u5F02\u5E38\uFF01\uFF01\uFF01\uFF01\u68C0\u67E5\u6B64\u6587\u4EF6");
        }
        loadItems();
    }

    // Sets bit 0 of checkFlags unless obj is an instance of the first probe class.
    public static final void verifyCaller(Object obj)
    {
        // Tests only while bit 0 is clear, so once set the bit stays set. It is set when obj is
        // null or its class is not probe class 0; exceptions are ignored.
        if((checkFlags & 1) == 0)
            try
            {
                checkFlags |= (obj == null || !obj.getClass().equals(Class.forName(new String(probeClassNames[0]))) ? 1 : 0) != 0 ? 1 : 0;
            }
            catch(Exception exception) { }
    }

    public static final boolean checkMemory()
    {
        if((checkFlags & 4) == 0 & (checkFlags & 8) == 0)
            Runtime.getRuntime().totalMemory();
        return false;
    }

    /**
     * Linear search that returns the first row whose column 0 equals kind, or null. itemTable must
     * already be loaded.
     */
    public static short[] findItem(short kind)
    {
        for(int row = 0; row < itemTable.length; row++)
            if(kind == itemTable[row][0])
                return itemTable[row];

        return null;
    }

    private static void loadHelp()
    {
        DataInputStream datainputstream = new DataInputStream(GraphicsUtil.openResource("/bin/help_about.bin"));
        try
        {
            // An int count of UTF chunks, joined with no separator; the about text below uses the
            // same format.
            int i = datainputstream.readInt();
            StringBuffer stringbuffer = new StringBuffer();
            for(int j = 0; j < i; j++)
                stringbuffer.append(datainputstream.readUTF());

            helpText = stringbuffer.toString();
            System.out.println(new StringBuffer().append("helps lines =").append(i).toString());
            System.out.println(new StringBuffer().append("HELP:\n").append(helpText).toString());
            stringbuffer.delete(0, stringbuffer.length());
            int k = datainputstream.readInt();
            aboutText = new String();
            Log2.debug(new StringBuffer().append("strAbout len =").append(k).toString());
            for(int l = 0; l < k; l++)
                stringbuffer.append(datainputstream.readUTF());

            aboutText = stringbuffer.toString();
            System.out.println(new StringBuffer().append("about lines =").append(k).toString());
            System.out.println(new StringBuffer().append("ABOUT:\n").append(aboutText).toString());
            datainputstream.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            try { datainputstream.close(); } catch(Exception exception1) { }
        }
    }

    // Sets a flag bit for every probe class that can be loaded.
    private static void probeClasses()
    {
        // Starts at row 1 because verifyCaller uses row 0; a class that fails to load leaves its
        // bit clear.
        if(checkFlags == 0)
        {
            for(byte byte0 = 1; byte0 < probeClassNames.length; byte0++)
                try
                {
                    Class.forName(new String(probeClassNames[byte0]));
                    checkFlags |= (byte)(1 << byte0);
                }
                catch(Exception exception)
                {
                }

        }
    }

    private static void loadItems()
    {
        DataInputStream datainputstream = new DataInputStream(GraphicsUtil.openResource("/bin/n1.bin"));
        try
        {
            itemTable = new short[datainputstream.readShort()][];
            for(int row = 0; row < itemTable.length; row++)
            {
                itemTable[row] = new short[datainputstream.readShort()];
                for(int i = 0; i < itemTable[row].length; i++)
                    itemTable[row][i] = datainputstream.readShort();

            }

            // The count is stored in Achievements.count, with three name strings and two done
            // flags for each achievement.
            game.Achievements.achievementNames = new String[(game.Achievements.count = datainputstream.readShort()) * 3];
            game.Achievements.achievementDone = new boolean[game.Achievements.count][2];
            for(int i = 0; i < game.Achievements.achievementNames.length; i++)
                game.Achievements.achievementNames[i] = datainputstream.readUTF();

            // Three strings per tip record; tips refers to the same array.
            itemNames = new String[datainputstream.readShort() * 3];
            for(int i = 0; i < itemNames.length; i++)
                itemNames[i] = datainputstream.readUTF();
            tips = itemNames;

            // Seven strings per record, shared with MapData.npcData.
            itemFields = new String[datainputstream.readShort() * 7];
            for(int i = 0; i < itemFields.length; i++)
                itemFields[i] = datainputstream.readUTF();
            MapData.npcData = itemFields;

            itemExtras = new String[datainputstream.readShort()];
            for(int i = 0; i < itemExtras.length; i++)
                itemExtras[i] = datainputstream.readUTF();
            sceneNames = itemExtras;

            datainputstream.close();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
            try { datainputstream.close(); } catch(Exception exception) { }
        }
    }

    // CGame's name for loadResources
    public static void init()
    {
        loadResources();
    }
}
