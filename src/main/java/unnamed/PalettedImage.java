/*
 * Loads a sprite sheet from a stream and draws its frames. read parses the optional frame tables,
 * then either a plain encoded image or one PNG plus a set of palettes. setPalette writes the
 * chosen palette into the PNG bytes through writePalette, builds an Image from them and caches it
 * for that palette. paint cuts frame rectangles out of the current image using the size and origin
 * tables.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lt.resource.GRAS;

public final class PalettedImage
{
	/**
	 * Holds the PNG file bytes that writePalette patches, while pixelData holds paletteCount
	 * palettes of pixelBytes bytes each, back to back.
	 */
	private byte[] paletteData;
	private byte[] pixelData;
	private short[] frameSizes;
	private short[] frameOrigins;
	private short pixelBytes;
	private byte paletteCount;
	private int currentPalette;
	private boolean hasOffsets;
	private short frameCount;
	private Image currentImage;
	private Image[] frameImages;
	private Image[] paletteImages;
	
	public static PalettedImage read(DataInputStream dataInput)
	{
		try
		{
			PalettedImage image = new PalettedImage();
			
			// A leading zero byte means frame tables follow. frameSizes and frameOrigins store
			// interleaved pairs, so frame i uses indices 2i and 2i+1.
			image.hasOffsets = dataInput.readByte() == 0;
			
			image.frameCount = dataInput.readShort();
			
			if (image.hasOffsets)
			{
				image.frameSizes = new short[image.frameCount << 1];
				
				for (int i = 0; i < image.frameCount; ++ i)
				{
					image.frameSizes[i << 1] = dataInput.readShort();
					image.frameSizes[(i << 1) + 1] = dataInput.readShort();
				}
				
				image.frameOrigins = new short[image.frameCount << 1];
				
				for (int i = 0; i < image.frameCount; ++ i)
				{
					image.frameOrigins[i << 1] = dataInput.readShort();
					image.frameOrigins[(i << 1) + 1] = dataInput.readShort();
				}
			}
			
			image.paletteCount = dataInput.readByte();
			
			image.paletteImages = new Image[image.paletteCount];
			
			image.pixelBytes = dataInput.readShort();
			
			byte[] buffer;
			
			// A positive byte count selects the paletted form. currentPalette starts at -1 so that
			// setPalette(0) cannot take the already-selected shortcut and does build palette 0.
			if (image.pixelBytes > 0)
			{
				image.pixelData = new byte[image.paletteCount * image.pixelBytes];
				
				GRAS.read(dataInput, image.pixelData);
				
				image.paletteData = new byte[dataInput.readInt()];
				
				GRAS.read(dataInput, image.paletteData);
				
				image.frameImages = new Image[image.frameCount * image.paletteCount];
				
				image.currentPalette = -1;
				
				image.setPalette(0);
			}
			
			else
			{
				buffer = new byte[dataInput.readInt()];
				
				GRAS.read(dataInput, buffer);
				
				image.currentImage = Image.createImage(buffer, 0, buffer.length);
			}
			
			return image;
		}
		
		catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}
	
	private void setPalette(int idx)
	{
		if (this.pixelBytes > 0)
		{
			if (idx != this.currentPalette)
			{
				if (idx < 0 || idx >= this.paletteCount)
				{
					throw new IllegalArgumentException("ContractionMLG->setPallette():Pallette index is illegal!");
				}
				
				if (idx != this.currentPalette)
				{
					this.currentPalette = idx;
					
					this.currentImage = null;
					
					if (this.paletteImages[this.currentPalette] == null)
					{
						writePalette(this.paletteData, this.pixelData, this.currentPalette, this.pixelBytes);
						
						this.currentImage = (this.paletteImages[this.currentPalette] = Image.createImage(this.paletteData, 0, this.paletteData.length));
						
						// Once every palette has its own cached Image, the raw PNG and palette
						// bytes are dropped, and later switches only read the cache.
						for (int i = 0; i < this.paletteCount; ++ i)
						{
							if (this.paletteImages[i] == null)
							{
								return;
							}
						}
						
						this.pixelData = null;
						this.paletteData = null;
					}
					
					else
					{
						this.currentImage = this.paletteImages[this.currentPalette];
					}
				}
			}
		}
	}
	
	private static int[] crcTable;

	static
	{
		System.out.println(">>ContractionMLG format is 'draw_png'.");
	}
	
	private static void writePalette(byte[] image, byte[] palette, int palIndex, int palSize)
	{
		int i;
		
		int chunkLength;
		
		// Walks PNG chunks starting at offset 8, past the signature. Each step skips the 4 length
		// bytes, 4 type bytes, the data and the 4-byte CRC, until the type is PLTE in ASCII. The
		// loop has no end bound, so the image must contain that chunk.
		for (i = 8; true; i += chunkLength + 8 + 4)
		{
			chunkLength = ((image[i] & 0xFF) << 24) + ((image[i + 1] & 0xFF) << 16) + ((image[i + 2] & 0xFF) << 8) + (image[i + 3] & 0xFF);
			
			if (image[i + 4] == 80 && image[i + 5] == 76 && image[i + 6] == 84 && image[i + 7] == 69)
			{
				break;
			}
		}
		
		// Copies chunkLength bytes of palette number palIndex over the chunk data. For example,
		// palIndex 2 with palSize 48 reads from offset 96.
		System.arraycopy(palette, palIndex * palSize, image, i + 4 + 4, chunkLength);
		
		int crcStart = i + 4;
		
		int crcEnd = chunkLength + 4 + crcStart;
		
		int k = 0;
		
		
		// Builds the standard CRC-32 table (reflected polynomial 0xEDB88320) once, on first use.
		if (crcTable == null)
		{
			
			crcTable = new int[256];
			
			for (int j = 0; j < 256; ++ j)
			{
				int entry = j;
				
				for (k = 0; k < 8; ++ k)
				{
					if ((entry & 1) == 1)
					{
						entry = (entry >>> 1 ^ 0xEDB88320);
					}
					
					else
					{
						entry >>>= 1;
					}
				}
				
				crcTable[j] = entry;
			}
			
		}
		
		// The chunk CRC covers the type and data bytes, from crcStart to crcEnd, and is stored
		// big-endian right after the data.
		int crc = -1;
		
		for (k = crcStart; k < crcEnd; ++ k)
		{
			crc = crc >>> 8 ^ crcTable[(image[k] ^ crc) & 0xFF];
		}
		
		crc = ~crc;
		
		image[crcEnd     ] = (byte)((crc & 0xFF000000) >> 24);
		image[crcEnd + 1 ] = (byte)((crc & 0xFF0000  ) >> 16);
		image[crcEnd + 2 ] = (byte)((crc & 0xFF00    ) >>  8);
		image[crcEnd + 3 ] = (byte)( crc & 0xFF);
	}
	
	public final int getFrameWidth(int i)
	{
		return this.frameSizes[i << 1];
	}
	
	public final int getFrameHeight(int i)
	{
		return this.frameSizes[(i << 1) + 1];
	}
	
	public final void release()
	{
		this.frameSizes = null;
		this.frameOrigins = null;
		this.pixelData = null;
		this.paletteData = null;
		this.paletteImages = null;
		this.frameImages = null;
		this.pixelData = null;
		this.paletteData = null;
		this.currentImage = null;
		this.frameImages = null;
	}
	
	/**
	 * Applies only to an image read without frame tables. It borrows the other image's size and
	 * origin arrays, which stay shared, then selects the given palette.
	 */
	public final void shareFrames(PalettedImage that, int palIndex)
	{
		if (!this.hasOffsets)
		{
			this.frameSizes = that.frameSizes;
			this.frameOrigins = that.frameOrigins;
			
			this.setPalette(palIndex);
		}
	}
	
	/**
	 * With no current image, the whole of frameImages[frameCount * currentPalette + idx] is drawn.
	 * Otherwise the frame's rectangle at its stored origin is cut from the sheet. Both paths pass
	 * anchor 20, Graphics.TOP | LEFT.
	 */
	public final void paint(Graphics g, int idx, int x, int y, int anchor, int transform)
	{
		short w = this.frameSizes[idx << 1];
		
		short h = this.frameSizes[(idx << 1) + 1];
		
		if (this.currentImage == null)
		{
			RegionRenderer.drawRegion(g, this.frameImages[this.frameCount * this.currentPalette + idx], 0, 0, w, h, x, y, 20, transform);
		}
		
		else
		{
			short dx = this.frameOrigins[idx << 1];
			
			short dy = this.frameOrigins[(idx << 1) + 1];
			
			RegionRenderer.drawRegion(g, this.currentImage, dx, dy, w, h, x, y, 20, transform);
		}
	}
	
	// rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
}
