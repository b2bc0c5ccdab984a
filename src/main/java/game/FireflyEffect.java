/*
 * Animates ten small two-frame sprites that spawn along the bottom and right edges of a 400 by 240
 * area and drift up and to the left. All state is kept in static fields. activate sets a flag and
 * forces the next draw to reload the image and respawn every sprite, and draw then calls
 * drawFireflies once for each active flag. Positions and velocities are fixed-point values with 8
 * fractional bits, turned into pixels with >> 8 when drawn.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GraphicsUtil;

public final class FireflyEffect {

	/**
	 * Indexed by kind; activeFlags[0] also picks which image variant is loaded.
	 */
	private static byte[] activeFlags = new byte[2];
	private static Image fireflyImage = null;
	/**
	 * Its parity selects which 12-pixel-wide frame of the image is drawn.
	 */
	private static int frameCounter = 0;
	private static int positions[][] = new int[10][2];
	private static int velocities[][] = new int[10][2];
	private static int offsets[][] = new int[10][2];
	private static boolean initialized = false;

	
	/**
	 * kind indexes activeFlags, so only 0 and 1 are valid. Clearing initialized makes the next draw
	 * reload the image and respawn every sprite.
	 */
	public final static void activate(byte kind) {
		if (kind < 0) {
			return;
		} else {
			initialized = false;
			fireflyImage = null;
			activeFlags[kind] = 1;
			return;
		}
	}

	/**
	 * Respawns sprite i on the bottom edge (61440 >> 8 = 240) at a random x up to 400, or on the
	 * right edge (102400 >> 8 = 400) at a random y up to 240, chosen by the parity of
	 * randomInRange(1, 2). Both velocity components are negated values from 512 up to 2 << 10 =
	 * 2048, roughly 2 to 8 pixels per frame, so the sprite moves up and left.
	 */
	private final static void resetFirefly(int i) {
		int magnitude = 2;
		int magnitude2 = 2;
		if ((GraphicsUtil.randomInRange(1, 2) % 2) == 0) {
			positions[i][0] = GraphicsUtil.randomInRange(0,
					400) << 8;
			positions[i][1] = 61440;
			
			velocities[i][0] = -GraphicsUtil.randomInRange(512,
					magnitude << 10);
			velocities[i][1] = -GraphicsUtil.randomInRange(512,
					magnitude2 << 10);
		} else {
			positions[i][0] = 102400;
			positions[i][1] = GraphicsUtil.randomInRange(0,
					240)
					<< 8;
			velocities[i][0] = -GraphicsUtil.randomInRange(512,
					magnitude << 10);
			velocities[i][1] = -GraphicsUtil.randomInRange(512,
					magnitude2 << 10);
		}
	}

	/**
	 * With both flags set, drawFireflies runs twice per call over the same shared sprites, so they
	 * advance two steps and frameCounter rises by 2 each frame.
	 */
	public final static void draw(Graphics graphics) {
		if (activeFlags[1] > 0)
			drawFireflies(graphics);
		if (activeFlags[0] > 0)
			drawFireflies(graphics);
	}

	/**
	 * Leaves initialized and the image untouched; only activate forces a reload.
	 */
	public final static void deactivate(byte kind) {
		if (kind >= 0)
			activeFlags[kind] = 0;
	}

	public final static void drawFireflies(Graphics graphics) {
		if (!initialized) {
			initialized = true;
			// The image is loaded only after activate has cleared it, and the variant depends on
			// activeFlags[0] at that moment.
			if (fireflyImage == null)
				if (activeFlags[0] > 0)
					fireflyImage = GraphicsUtil
							.loadImage("firefly2");
				else
					fireflyImage = GraphicsUtil
							.loadImage("firefly");
			for (int i = 0; i < 10; i++) {
				positions[i][0] = positions[i][1] = 0;
				velocities[i][0] = velocities[i][1] = 0;
				offsets[i][0] = offsets[i][1] = 0;
			}

			for (int i = 0; i < 10; i++)
				resetFirefly(i);
		}
		for (int spriteId = 0; spriteId < 10; spriteId++) {
			// Draws before moving, so a respawned sprite is first shown at its spawn point; anchor
			// 0 puts the frame's top-left at the pixel position.
			graphics.drawRegion(fireflyImage, 12 * (frameCounter % 2), 0, 12,
					13, 0, positions[spriteId][0] >> 8,
					positions[spriteId][1] >> 8, 0);
			positions[spriteId][0] += velocities[spriteId][0];
			positions[spriteId][1] += velocities[spriteId][1];
			// Velocities are never positive, so only leaving through the left or top edge triggers
			// a respawn.
			if (positions[spriteId][0] < 0 || positions[spriteId][1] < 0)
				resetFirefly(spriteId);
		}
		frameCounter++;
		
	}
}
