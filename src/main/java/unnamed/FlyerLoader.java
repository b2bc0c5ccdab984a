/*
 * Loads the flyer data tables from the binary resource "flyer.bin". The file is read as five
 * sections in a fixed order, and each section starts with a short count. Sections are nested
 * count-prefixed lists of fixed-width short records. The first section is stored in flyerFrames
 * and the second in flyerStats. The other three are parsed as well, and because all reads share
 * one stream, every section must be consumed in order.
 */
package unnamed;

public final class FlyerLoader
{
    /**
     * Frames indexed [frame][part], each part being four shorts, filled by loadFlyerData.
     */
    static short[][][] flyerFrames;
    /**
     * Same nesting as flyerFrames but with fourteen shorts per part, where field 4 is normalized
     * to be non-negative when at least -360.
     */
    static short[][][] flyerStats;

    /**
     * Reads the stream sequentially, so any change to a record width shifts every later read. On a
     * failure part way through, any table assigned before the failure keeps its new value.
     */
    public static void loadFlyerData()
    {
    	java.io.DataInputStream dataFile = null;
    	try
		{
			dataFile = GraphicsUtil.openBinStream("flyer.bin");
			
			short frameCount = dataFile.readShort();	
			short[][][] frames = new short[frameCount][][];
			short[][] tempFrame;
			short[] tempPart;
			int j, k;
			for (int i = 0; i < frameCount; ++i)
			{
				short partCount = dataFile.readShort();
				tempFrame = new short[partCount][];
				for (j = 0; j < partCount; ++j)
				{
					tempPart = new short[4];
					tempPart[0] = dataFile.readShort();
					tempPart[1] = dataFile.readShort();
					tempPart[2] = dataFile.readShort();
					tempPart[3] = dataFile.readShort();
					tempFrame[j] = tempPart;
				}
				frames[i] = tempFrame;
			}
			FlyerLoader.flyerFrames = frames;
			
			
			frameCount = dataFile.readShort();	
			frames = new short[frameCount][][];
			for (int i = 0; i < frameCount; ++i)
			{
				short partCount = dataFile.readShort();
				tempFrame = new short[partCount][];
				for (j = 0; j < partCount; j++)
				{
					tempPart = new short[14];
					tempPart[0] = dataFile.readShort();
					tempPart[1] = dataFile.readShort();
					tempPart[2] = dataFile.readShort();
					tempPart[3] = dataFile.readShort();
					tempPart[4] = dataFile.readShort();
					
					// A negative value gets 360 added, so -90 is stored as 270. Values below -360
					// stay negative.
					if (tempPart[4] < 0)
					{
						tempPart[4] += 360;
					}
					
					tempPart[5] = dataFile.readShort();
					tempPart[6] = dataFile.readShort();
					tempPart[7] = dataFile.readShort();
					tempPart[8] = dataFile.readShort();
					tempPart[9] = dataFile.readShort();
					tempPart[10] = dataFile.readShort();
					tempPart[11] = dataFile.readShort();
					tempPart[12] = dataFile.readShort();
					tempPart[13] = dataFile.readShort();
					tempFrame[j] = tempPart;
				}
				frames[i] = tempFrame;
			}
			FlyerLoader.flyerStats = frames;
			
			
			frameCount = dataFile.readShort();	
			frames = new short[frameCount][][];
			for (int i = 0; i < frameCount; ++i)
			{
				short partCount = dataFile.readShort();
				tempFrame = new short[partCount][];
				for (j = 0; j < partCount; j++)
				{
					tempPart = new short[5];
					tempPart[0] = dataFile.readShort();
					tempPart[1] = dataFile.readShort();
					tempPart[2] = dataFile.readShort();
					tempPart[3] = dataFile.readShort();
					tempPart[4] = dataFile.readShort();
					tempFrame[j] = tempPart;
				}
				frames[i] = tempFrame;
			}
			
			
			frameCount = dataFile.readShort();	
			tempFrame = new short[frameCount][];
			
			for (int i = 0; i < frameCount; i++)
			{
				// The stored count is doubled, so a count of 3 reads 6 bytes, each sign-extended
				// into a short. A count of 0 leaves tempFrame[i] null.
				int count = dataFile.readShort() << 1;
				tempPart = new short[count];
				for (k = 0; k < count; k++)
				{
					tempPart[k] = dataFile.readByte();
					tempFrame[i] = tempPart;
				}
			}
			
			frameCount = dataFile.readShort();
			frames = new short[frameCount][][];
			for (int i = 0; i < frameCount; i++)
			{
				int count = dataFile.readShort();
				tempFrame = new short[count][];
				for (j = 0; j < count; j++)
				{
					System.out.println("");
					tempPart = new short[3];
					tempPart[0] = dataFile.readShort();
					tempPart[1] = dataFile.readShort();
					tempPart[2] = dataFile.readShort();
					tempFrame[j] = tempPart;
				}
				frames[i] = tempFrame;
			}
			dataFile.close();
		} catch (Exception e)
		{
			e.printStackTrace();
			// If openBinStream itself failed, dataFile is still null, and the NullPointerException
			// from close is swallowed here.
			try { dataFile.close(); } catch (Exception e1) { }
		}
    }

}
