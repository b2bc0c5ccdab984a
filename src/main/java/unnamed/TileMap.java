/*
 * Loads one map from map.bin, made of three same-sized byte layers plus the rule and property
 * sections its header selects, and draws the map layer tile by tile or through a wrapping back
 * buffer. The accessors and draw read the singleton instance, so createInstance and then loadMap
 * on that instance must run before them. Tile images are tracked one bit per image id, so
 * switching maps releases images no longer referenced and reads only newly needed ones. In
 * buffered mode each draw repaints only tile strips that scrolled into view, then copies the
 * buffer to a 400×240 screen area in up to four pieces.
 */
package unnamed;

import game.CGame;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lt.resource.GRAS;

public final class TileMap {

	/** Invalid tile index — skip rendering. */
	private static final int TILE_SKIP = -1;

	// Internal layer identifiers
	private static final byte LAYER_CONTENT_TILE = 0;
	private static final byte LAYER_COLLISION = 1;

	// Internal buffer management constants
	private static final byte DEFAULT_BUFFER_TILE_COUNT = 1;

	/**
	 * Shared by every static method that reads map data; replaced on each createInstance.
	 */
	public static TileMap instance;

	private short pixelWidth;

	private short pixelHeight;

	/**
	 * One tile per cell in row-major order, index row*mapWidth+col; -1 means no tile, and any
	 * other byte is read unsigned as an entry of tileFrames.
	 */
	private byte[] mapLayer;

	/**
	 * Cell values written by setBuildAt and read back raw by getBuildAt.
	 */
	private byte[] buildLayer;

	/**
	 * Raw cell codes that getDataAt translates; setLayerValue writes it as layer 2.
	 */
	private byte[] dataLayer;

	private short mapWidth;

	private short mapHeight;

	public byte tileHeight;

	public byte tileWidth;

	/**
	 * Selects which entry of the second section (rules, tileDefs, tileFrames) loadMap reads for
	 * this map.
	 */
	private byte dataSetIndex;

	/**
	 * Selects which entry of the third section (dynamic lists, animFrames, buildData) loadMap
	 * reads.
	 */
	private byte propertyIndex;

	/**
	 * Byte pairs of image index into objects and frame number, reached through tileFrames.
	 */
	private byte[] tileDefs;

	/**
	 * Byte pairs of tileDefs entry and drawing transform, indexed by the unsigned mapLayer value.
	 */
	private byte[] tileFrames;

	/**
	 * Image ids the map's data set needs; each id's bit goes into needBits, and ruleLists holds a
	 * short list per id in the same order.
	 */
	private short[] ruleIds;

	private short[][] ruleLists;

	private byte ruleCount;

	/**
	 * Same layout as ruleIds, read from the property section.
	 */
	private static short[] dynamicIds;

	private static short[][] dynamicLists;

	private static byte dynamicCount;

	private byte[] animFrames;

	private byte[] buildData;

	/**
	 * Loaded images by id, covering CGame.tileImageCount ids; this class fills and releases
	 * entries but does not create the array.
	 */
	public static PalettedImage[] objects;

	/**
	 * One bit per image id, 64 per long; a set bit means objects holds a loaded image for that id.
	 */
	private static long[] loadedBits;

	// =========================================================================
	// Instance lifecycle
	// =========================================================================

	/**
	 * Creates a new {@code TileMap} instance.
	 */
	public static void createInstance() {
		// A new instance holds no map; loadMap must run on this same object, since its view sizing
		// reads instance rather than this.
		instance = new TileMap();
	}

	// =========================================================================
	// Map data access
	// =========================================================================

	public static void release() {
		// Zero sizes make the next buffered loadMap see a size mismatch and create a fresh buffer.
		buffer = null;
		bufferImage = null;
		bufferWidth = 0;
		bufferHeight = 0;
	}

	/**
	 * Returns the mapped data-layer code at the given pixel position.
	 *
	 * @param x pixel x coordinate
	 * @param y pixel y coordinate
	 * @return mapped data-layer code, or {@code 3} if out of bounds
	 */
	public static byte getDataAt(short x, short y) {
		// Division truncates toward zero, so a coordinate just below 0 still lands in column or
		// row 0. All three layers are the same length, so checking against mapLayer covers
		// dataLayer too; a column off either side is out of bounds as well.
		int i = y / instance.tileHeight * instance.mapWidth + x / instance.tileWidth;

		if (i < 0 || i >= instance.mapLayer.length || x / instance.tileWidth < 0 || x / instance.tileWidth >= instance.mapWidth) {
			return 3;
		}

		byte d = instance.dataLayer[i];

		// Codes map as 1 to 3, 2 to 1, 7 to 4 and anything else to 0; with 16-pixel tiles and
		// mapWidth 30, pixel (40, 17) is cell 17/16*30+40/16 = 32, and code 2 there yields 1.
		if (d <= 0) {
			return 0;
		}

		switch (d) {
		case 1:
			return 3;
		case 2:
			return 1;
		case 7:
			return 4;
		default:
			return 0;
		}
	}

	public static byte getBuildAt(byte vertical, int x, int y) {
		// Uses getDataAt's cell formula without its bounds check, so x and y must lie inside the
		// map or the array access throws.
		int i = y / instance.tileHeight * instance.mapWidth + x / instance.tileWidth;

		return instance.buildLayer[i];
	}

	public static int getTileWidth() {
		return instance.tileWidth;
	}

	public static int getTileHeight() {
		return instance.tileHeight;
	}

	public static int getPixelHeight() {
		return instance.pixelHeight;
	}

	public static int getPixelWidth() {
		return instance.pixelWidth;
	}

	public static void markDirty() {
		// Makes the next buffered draw repaint its whole tile range instead of only newly exposed
		// strips.
		needsRedraw = true;
	}

	// =========================================================================
	// Layer value setters
	// =========================================================================

	/**
	 * Sets the build-layer cell at the given pixel position.
	 */
	public static short setBuildAt(byte vertical, int x, int y, byte value) {
		byte[] build = instance.buildData;
		// With a 20-byte buildData, max is 10, so values up to 9 pass and 10 is rejected with -1.
		int max = build.length >> 1;

		// buildData holds two bytes per entry, so the entry count is half its length.
		if (value > max - 1) {
			System.out.println("ERROR! setLayerData():value is invalid, exceed the max index, oprate \"" + "BUILD" + "\", value=" + value);
			return -1;
		}

		int i = y / instance.tileHeight * instance.mapWidth + x / instance.tileWidth;

		// The index is returned even when setLayerValue drops the write for lying outside the map.
		setLayerValue(LAYER_COLLISION, value, i);

		return (short) i;
	}

	/**
	 * Clears a layer cell at grid coordinates.
	 */
	public static short setLayerCell(byte layer, int col, int row, byte value) {
		int max = 0;

		// The bound is the entry count of the table the layer indexes; any other layer keeps 0,
		// giving -1.
		if (layer == LAYER_CONTENT_TILE) {
			max = instance.tileFrames.length >> 1;
		} else if (layer == LAYER_COLLISION) {
			max = instance.buildData.length;
		}

		max -= 1;

		if (TILE_SKIP > max) {
			String l;
			if (layer == LAYER_CONTENT_TILE) {
				l = "MAP";
			} else if (layer == LAYER_COLLISION) {
				l = "BUILD";
			} else {
				l = "DATA";
			}

			System.out.println("ERROR! setLayerData():value is invalid, exceed the max index, oprate \"" + l + "\", value=" + TILE_SKIP);
			return -1;
		}

		// Writes -1 at row*mapWidth+col, which both draw paths treat as an empty cell when the
		// layer is 0.
		int i = instance.mapWidth * row + col;

		setLayerValue(layer, (byte) TILE_SKIP, i);

		return (short) i;
	}

	private static void setLayerValue(byte layer, byte value, int cell) {
		// All three layers share mapLayer's length, so one check guards every layer; an
		// out-of-range cell is ignored silently.
		if (cell < 0 || cell >= instance.mapLayer.length) {
			return;
		}

		switch (layer) {
		case LAYER_CONTENT_TILE:
			instance.mapLayer[cell] = value;
			break;
		case LAYER_COLLISION:
			instance.buildLayer[cell] = value;
			break;
		case 2:
			instance.dataLayer[cell] = value;
			break;
		default:
			break;
		}
	}

	// =========================================================================
	// Map loading
	// =========================================================================

	/** Releases the map resource data. */
	private void releaseData() {
		// Dropping references lets the collector reclaim the previous map before loadMap allocates
		// the next.
		mapLayer = null;
		buildLayer = null;
		dataLayer = null;
		tileDefs = null;
		tileFrames = null;
		ruleIds = null;
		ruleLists = null;
		animFrames = null;
		buildData = null;
		dynamicIds = null;
		dynamicLists = null;

		// Clears the back buffer to black so old tiles do not show through cells of the next map
		// that hold no tile.
		if (buffer != null) {
			buffer.setColor(0);
			buffer.fillRect(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
		}

		System.gc();
	}

	/** Loads a map binary for the given map id. */
	public final void loadMap(byte mapId) {
		releaseData();

		try {
			if (loadedBits == null) {
				// One bit per image id, e.g. 130 images need 130/64+1 = 3 longs; the array
				// persists across maps.
				loadedBits = new long[CGame.tileImageCount / 64 + 1];
			}
			// needBits collects every image the new map references; removes and adds hold its
			// difference from loadedBits.
			long[] needBits = new long[loadedBits.length];
			long[] removes = new long[loadedBits.length];
			long[] adds = new long[loadedBits.length];

			DataInputStream in = GraphicsUtil.openBinStream("map.bin");

			// Reading this leading table moves the stream to the map section's own count and
			// offsets.
			int[] mOffsets = new int[in.readByte() + 1];

			for (int i = 0; i < mOffsets.length; i++) {
				mOffsets[i] = in.readInt();
			}

			int mSize = in.readByte();

			// Offsets count from the end of this table: map k spans mIndices[k] to mIndices[k+1],
			// and mIndices[mSize] marks the section end.
			int[] mIndices = new int[mSize + 1];

			for (int i = 0; i < mIndices.length; i++) {
				mIndices[i] = in.readInt();
			}

			in.skip(mIndices[mapId]);

			mapWidth = in.readShort();
			mapHeight = in.readShort();

			tileHeight = in.readByte();
			tileWidth = in.readByte();

			// E.g. 30 columns with tileHeight 16 give a pixelWidth of 480.
			pixelWidth = (short) (mapWidth * tileHeight);
			pixelHeight = (short) (mapHeight * tileWidth);

			dataSetIndex = in.readByte();
			propertyIndex = in.readByte();

			// The three layers are read back to back, each mapWidth*mapHeight bytes.
			mapLayer = new byte[mapWidth * mapHeight];
			GRAS.read(in, mapLayer);

			buildLayer = new byte[mapWidth * mapHeight];
			GRAS.read(in, buildLayer);

			dataLayer = new byte[mapWidth * mapHeight];
			GRAS.read(in, dataLayer);

			// Moves to the section end, which requires the map record to fill exactly its offset
			// slot.
			in.skip(mIndices[mSize] - mIndices[mapId + 1]);

			// Unlike the map count, this count is read unsigned.
			mSize = in.readByte() & 0xFF;

			mIndices = new int[mSize + 1];

			for (int i = 0; i < mIndices.length; i++) {
				mIndices[i] = in.readInt();
			}

			in.skip(mIndices[dataSetIndex]);
			
			ruleCount = in.readByte();

			ruleIds = new short[ruleCount];

			ruleLists = new short[ruleCount][];

			for (int i = 0; i < ruleCount; i++) {
				ruleIds[i] = in.readShort();
				// Marks the image as needed: id 70 sets bit 6 of needBits[1].
				needBits[ruleIds[i] / 64] |= (1L << (ruleIds[i] % 64));
			}

			for (int i = 0; i < ruleCount; i++) {
				short count = in.readShort();
				ruleLists[i] = new short[count];

				for (int j = 0; j < count; j++) {
					ruleLists[i][j] = in.readShort();
				}
			}

			// The count byte gives entries, doubled for their two bytes each.
			tileDefs = new byte[(in.readByte() & 0xFF) << 1];
			GRAS.read(in, tileDefs);

			tileFrames = new byte[(in.readByte() & 0xFF) << 1];
			GRAS.read(in, tileFrames);

			// Same skip to the section end as for maps, using the data-set slot.
			in.skip(mIndices[mSize] - mIndices[dataSetIndex + 1]);

			mSize = in.readByte() & 0xFF;

			mIndices = new int[mSize + 1];

			for (int i = 0; i < mIndices.length; i++) {
				mIndices[i] = in.readInt();
			}

			// The third section, selected by propertyIndex, has the same offset layout.
			in.skip(mIndices[propertyIndex]);

			dynamicCount = in.readByte();

			dynamicIds = new short[dynamicCount];

			dynamicLists = new short[dynamicCount][];

			for (int i = 0; i < dynamicCount; i++) {
				dynamicIds[i] = in.readShort();
				needBits[dynamicIds[i] / 64] |= (1L << (dynamicIds[i] % 64));
			}

			for (int i = 0; i < dynamicCount; i++) {
				short count = in.readShort();
				dynamicLists[i] = new short[count];

				for (int j = 0; j < count; j++) {
					dynamicLists[i][j] = in.readShort();
				}
			}

			animFrames = new byte[(in.readByte() & 0xFF) << 1];
			GRAS.read(in, animFrames);

			buildData = new byte[(in.readByte() & 0xFF) << 1];
			GRAS.read(in, buildData);

			in.skip(mIndices[mSize] - mIndices[propertyIndex + 1]);

			// Image i spans oIndices[i] to oIndices[i+1], which lets unneeded images be skipped.
			int[] oIndices = new int[CGame.tileImageCount + 1];

			for (int i = 0; i < oIndices.length; i++) {
				oIndices[i] = in.readInt();
			}

			for (int i = 0; i < loadedBits.length; i++) {
				// removes is loaded but not needed, adds is needed but not loaded: loaded 0110
				// with need 0011 gives removes 0100 and adds 0001, and loadedBits ends equal to
				// needBits.
				removes[i] = loadedBits[i] & (loadedBits[i] ^ needBits[i]);
				adds[i] = (loadedBits[i] ^ needBits[i]) & needBits[i];

				loadedBits[i] |= adds[i];
				loadedBits[i] &= ~removes[i];
			}

			// Releasing first lets memory from dropped images serve the new ones.
			for (int i = 0; i < CGame.tileImageCount; i++) {
				if ((removes[i / 64] & (1L << (i % 64))) != 0) {
					objects[i].release();
				}
			}

			// Images lie in id order in one stream, so each id must be read or skipped to keep the
			// position right.
			for (int i = 0; i < CGame.tileImageCount; i++) {

				if ((adds[i / 64] & (1L << (i % 64))) != 0) {
					objects[i] = PalettedImage.read(in);
				} else {
					in.skip(oIndices[i + 1] - oIndices[i]);
				}
			}

			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Tiles spanning the 400×240 view, rounded up and plus one for a partial tile: 16-pixel
		// tiles give 26 columns and 16 rows.
		visibleCols = (byte) (400 / instance.tileHeight);
		visibleRows = (byte) (80 * 3 / instance.tileWidth);

		if (400 % instance.tileHeight != 0) {
			visibleCols++;
		}

		if (80 * 3 % instance.tileWidth != 0) {
			visibleRows++;
		}

		visibleCols++;
		visibleRows++;

		if (useBuffer) {
			needsRedraw = true;

			short w;
			short h;

			// A map narrower than the view gets a buffer of its own width; otherwise one tile of
			// slack, e.g. 416 for 16-pixel tiles, or (400/24+2)*24 = 432 for 24-pixel tiles.
			if (400 > instance.pixelWidth) {
				w = instance.pixelWidth;
			} else {
				if (400 % instance.tileHeight == 0) {
					w = (short) (400 + instance.tileHeight * DEFAULT_BUFFER_TILE_COUNT);
				} else {
					w = (short) ((400 / instance.tileHeight + 2) * instance.tileHeight);
				}
			}

			// Height adds two tile rows when 240 divides evenly, e.g. 272 for 16-pixel tiles.
			if (80 * 3 > instance.pixelHeight) {
				h = instance.pixelHeight;
			} else {
				if (80 * 3 % instance.tileWidth == 0) {
					h = (short) (80 * 3 + instance.tileWidth * DEFAULT_BUFFER_TILE_COUNT * 2);
				} else {
					h = (short) ((80 * 3 / instance.tileWidth + 2) * instance.tileWidth);
				}
			}

			// An unchanged size reuses the buffer, which releaseData has already cleared.
			if (w != bufferWidth || h != bufferHeight) {
				bufferWidth = w;
				bufferHeight = h;
				bufferImage = null;
				buffer = (bufferImage = Image.createImage(bufferWidth, bufferHeight)).getGraphics();
			}
		}
	}

	// =========================================================================
	// Rendering
	// =========================================================================

	private static boolean useBuffer = true;

	private static Image bufferImage;

	private static Graphics buffer;

	private static short bufferWidth;

	private static short bufferHeight;

	/**
	 * Set by loadMap and markDirty, cleared after each buffered draw.
	 */
	private static boolean needsRedraw;

	/**
	 * Inclusive tile range currently painted into the buffer, compared each frame to find newly
	 * exposed strips.
	 */
	private static int cacheStartCol;

	private static int cacheStartRow;

	private static int cacheEndCol;

	private static int cacheEndRow;

	/**
	 * Tile counts from loadMap; draw0 adds visibleRows to the row derived from cy and visibleCols
	 * to the column derived from cx.
	 */
	private static byte visibleCols;

	private static byte visibleRows;

	private static int viewCol;

	private static int viewRow;

	private static int viewEndCol;

	private static int viewEndRow;

	/**
	 * Negative pixel remainder of the scroll position, shifting the first tile partly off screen.
	 */
	private static int offsetX;

	private static int offsetY;

	public static void draw(Graphics g, int cx, int cy) {
		instance.draw0(g, cx, cy);
	}

	private void draw0(Graphics g, int cx, int cy) {

		// viewCol and viewEndCol come from cy and index rows; viewRow and viewEndRow come from cx
		// and index columns, as the loops below use them.
		viewCol = cy / tileWidth;
		viewRow = cx / tileHeight;
		viewEndCol = viewCol + visibleRows;
		viewEndRow = viewRow + visibleCols;
		offsetY = -(cy % tileWidth);
		offsetX = -(cx % tileHeight);

		if (!useBuffer) {

			int stc = viewCol;
			int edc = viewEndCol;
			int stp = viewRow;
			int edp = viewEndRow;

			for (int i = stc; i < edc; i++) {

				// Cells outside the map are skipped; indices only grow, so the first one past the
				// end stops the loop.
				if (i < 0) {
					continue;
				} else if (i >= mapHeight) {
					break;
				}

				int tc = i * mapWidth;

				for (int pi = stp; pi < edp; pi++) {

					if (pi < 0) {
						continue;
					} else if (pi >= mapWidth) {
						break;
					}

					int di = tc + pi;

					int tile = mapLayer[di];

					// A -1 byte stays negative and is not drawn; any other byte is masked, so byte
					// -56 becomes tile 200.
					if (tile != TILE_SKIP) {
						tile &= 0xFF;
					}

					// Screen positions step 16 pixels per tile from the negative offsets.
					int offsetXPixel0 = ((pi - stp) << 4) + offsetX;
					int offsetYPixel0 = ((i - stc) << 4) + offsetY;

					if (tile >= 0) {

						byte def = tileFrames[(tile << 1) + 0];
						byte transform = tileFrames[(tile << 1) + 1];
						int index = def << 1;

						byte objIndex = tileDefs[index + 0];
						byte frame = tileDefs[index + 1];
						objects[objIndex].paint(g, frame, offsetXPixel0, offsetYPixel0, Graphics.TOP | Graphics.LEFT, transform);
					}

				}
			}

		} else {

			boolean redraw = needsRedraw;

			if (useBuffer) {
				// These ranges assume 16-pixel tiles: with tileHeight 16, columns run stc to
				// stc+25 and rows stp to stp+16 inclusive, matching a 416×272 buffer.
				int stc = cx >> 4;
				int edc = (tileHeight + 400 - 1 >> 4) + stc;

				int stp = cy >> 4;
				int edp = stp + 15 + 1;

				if (redraw) {
					/**
					 * Initial rendering.
					 */
					drawTiles(stc, stp, edc, edp);

					// Records what the buffer now holds, so later frames draw only differences.
					cacheStartCol = stc;

					cacheStartRow = stp;

					cacheEndCol = edc;

					cacheEndRow = edp;

				} else {
					/**
					 * Horizontal movement — update buffer.
					 */
					int from = 0;
					int to = 0;

					if (cacheStartCol != stc || cacheEndCol != edc) {
						// Scrolling right from cache 0..25 to 2..27 draws columns 26..27, which
						// wrap onto buffer pixels 0..31 freed by columns 0..1; scrolling left
						// draws from stc up to the old start.
						if (cacheStartCol < stc) {
							from = cacheEndCol + 1;
							to = edc;
						} else {
							from = stc;
							to = cacheStartCol - 1;
						}

						// This strip covers the new row range and the vertical update covers the
						// new column range, so a diagonal move also fills the corner.
						drawTiles(from, stp, to, edp);

						cacheStartCol = stc;

						cacheEndCol = edc;

					}

					/**
					 * Vertical movement — update buffer.
					 */
					if (cacheStartRow != stp || cacheEndRow != edp) {
						if (cacheStartRow < stp) {
							from = cacheEndRow + 1;
							to = edp;
						} else {
							from = stp;
							to = cacheStartRow - 1;
						}

						drawTiles(stc, from, edc, to);

						cacheStartRow = stp;

						cacheEndRow = edp;
					}
				}

			}

			needsRedraw = false;

			// Blit the wrapped back buffer to the screen in up to four pieces.
			{
				int x = cx % bufferWidth;
				int y = cy % bufferHeight;
				int endX = (cx + 400) % bufferWidth;
				int endY = (cy + 240) % bufferHeight;
				// When the far edge wraps below the start, the view is split. Example with width
				// 416 and cx=100: x=100 and endX=84, so 316 columns come from 100 and 84 columns
				// come from 0.
				if (endX > x) {
					if (endY > y) {
						drawRegion(g, x, y, 400, 240, 0, 0);
					} else {
						// The top piece runs from y to the buffer's bottom edge, since 240 - endY
						// equals bufferHeight - y; the rest comes from buffer row 0.
						drawRegion(g, x, y, 400, 240 - endY, 0, 0);
						drawRegion(g, x, 0, 400, endY, 0, 240 - endY);
					}
				} else {
					if (endY > y) {
						drawRegion(g, x, y, 400 - endX, 240, 0, 0);
						drawRegion(g, 0, y, endX, 240, 400 - endX, 0);
					} else {
						// Both axes wrap, so the buffer's four corners become four screen
						// quadrants.
						drawRegion(g, x, y, 400 - endX, 240 - endY, 0, 0);
						drawRegion(g, x, 0, 400 - endX, endY, 0, 240 - endY);
						drawRegion(g, 0, y, endX, 240 - endY, 400 - endX, 0);
						drawRegion(g, 0, 0, endX, endY, 400 - endX, 240 - endY);
					}
				}
			}

		}

	}

	private static void drawRegion(Graphics g, int screenX, int screenY, int width, int height, int destX, int destY) {
		// Clipping to the destination piece and offsetting the whole buffer puts buffer point
		// (screenX, screenY) at (destX, destY); the clip is then reset to the full 400×240 screen.
		GraphicsUtil.setClipRect(g, destX, destY, width, height);
		g.drawImage(bufferImage, destX - screenX, destY - screenY, Graphics.TOP | Graphics.LEFT);
		GraphicsUtil.setClipRect(g, 0, 0, 400, 240);
	}

	/**
	 * Draws tiles from the map to the internal backbuffer.
	 */
	private static void drawTiles(int stc, int stp, int edc, int edp) {

		// Ranges are clamped to the map and are inclusive at both ends.
		if (stc < 0) {
			stc = 0;
		}

		if (stp < 0) {
			stp = 0;
		}

		if (edc >= instance.mapWidth) {
			edc = instance.mapWidth - 1;
		}

		if (edp >= instance.mapHeight) {
			edp = instance.mapHeight - 1;
		}

		// A tile's buffer spot is its index times 16 modulo the buffer size, so each tile lands in
		// the same cell however the view scrolls.
		int bufY = (stp << 4) % bufferHeight;

		for (int i = stp; i <= edp; i++) {
			int bufX = (stc << 4) % bufferWidth;

			for (int pi = stc; pi <= edc; pi++) {

				int tile = instance.mapLayer[instance.mapWidth * i + pi];

				if (tile != TILE_SKIP) {
					tile &= 0xFF;
				}

				if (tile >= 0) {

					// Both lookups mask to unsigned, so table entries up to 255 are reachable.
					int index = instance.tileFrames[(tile << 1) + 0] & 0xFF;

					byte transform = instance.tileFrames[(tile << 1) + 1];

					index <<= 1;

					byte objIndex = instance.tileDefs[index + 0];
					index = instance.tileDefs[index + 1] & 0xFF;

					objects[objIndex].paint(buffer, index, bufX, bufY, Graphics.TOP | Graphics.LEFT, transform);
				}

				bufX += instance.tileHeight;

				if (bufX >= bufferWidth) {
					bufX -= bufferWidth;
				}

			}

			bufY += instance.tileWidth;

			if (bufY >= bufferHeight) {
				bufY -= bufferHeight;
			}

		}

	}

	// =========================================================================
	// Unloading
	// =========================================================================

	/** Releases the map data and every loaded object slot. */
	public final void unloadObjects() {
		// Unlike loadMap's bit difference, this releases every non-null image, and the released
		// objects stay in the array.
		releaseData();

		// loadedBits is cleared, so the next loadMap reads every image it needs again.
		for (int i = 0; i < CGame.tileImageCount; i++) {
			if (objects[i] != null) {
				objects[i].release();
			}
		}
		loadedBits = null;

	}

}
