/*
 * Keeps a table of animation slots. addEntry stores one five-short record in a free slot, and
 * addText stores one record for each character of a centred number string; removeEntry frees a
 * slot. The two arrays run in parallel, start null, and must be sized by their owner before
 * anything is added.
 */
package unnamed;

import game.CGame;

public final class AniPlayer
{
	public short[][] playData;
	
	public short[][] playInfo;
	
	public AniPlayer()
	{
		this.playData = null;
		this.playInfo = null;
	}
	
	/**
	 * Takes the first null slot and returns its index. When every slot is taken, it logs an error
	 * and returns -1.
	 */
	public final byte addEntry(short uid, short x, short y, short frame, short delay)
	{
		for (int i = 0; i < this.playData.length; ++ i, i = (byte)i)
		{
			if (this.playData[i] != null)
			{
				continue;
			}
			else
			{
				this.playData[i] = new short[5];
				
				this.playInfo[i] = new short[2];
				
				this.playData[i][0] = uid;
				this.playData[i][1] = x;
				this.playData[i][2] = y;
				this.playData[i][3] = frame;
				this.playData[i][4] = delay;
				
				return (byte)i;
			}
		}
		
		Log2.error("AniPlayer >> playList 已满!");
		
		return -1;
	}
	
	public final void removeEntry(int idx)
	{
		if (idx >= 0 && idx < this.playData.length)
		{
			if (this.playData[idx] != null)
			{
				this.playData[idx] = null;
				
				this.playInfo[idx] = null;
			}
		}
	}
	
	public final void addText(String text, byte type, short x, short y)
	{
		int len = 0;
		
		for (int i = 0; i < this.playData.length; ++ i, i = (byte)i)
		{
			if (this.playData[i] != null)
			{
				continue;
			}
			else
			{
				// Centring example: "123" with type 27 uses width 12, so x 100 becomes 100 - (3 *
				// 12 >> 1) = 82, and the digits land at 82, 94 and 106.
				this.playData[i] = new short[5 * text.length()];
				
				this.playInfo[i] = new short[2];
				
				len = x;
				
				short charWidth = (type == (byte)27) ? (short)12 : (short)11;
				
				len -= text.length() * charWidth >> 1;
				
				for (int j = 0; j < text.length(); ++ j, j = (byte)j)
				{
					this.playData[i][j * 5 + 0] = CGame.entryTag;
					
					try
					{
						this.playData[i][j * 5 + 1] = (short)(Short.parseShort(text.substring(j, j + 1)) + type);
					}
					
					catch (NumberFormatException e)
					{
						// non-digit character: the glyph index stays 0
					}
					
					this.playData[i][j * 5 + 2] = (short)(charWidth * j + len);
					this.playData[i][j * 5 + 3] = y;
					
					this.playData[i][j * 5 + 4] = (short)4;
				}
				
				return;
			}
		}
		
		Log2.error("AniPlayer >> playList 已满!");
	}
}
