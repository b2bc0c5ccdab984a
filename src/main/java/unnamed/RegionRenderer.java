/*
 * Draws an image region through MIDP Graphics.drawRegion, turning a transform index 0–7 into the
 * matching Sprite transform constant.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class RegionRenderer {

    /**
     * Order: none, rotations 270, 180, 90, then mirror, mirror-180, mirror-90, mirror-270; an
     * index outside 0–7 throws.
     */
    private static int[] transforms = {
        Sprite.TRANS_NONE, Sprite.TRANS_ROT270,
        Sprite.TRANS_ROT180, Sprite.TRANS_ROT90,
        Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180,
        Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT270
    };

    public static final void drawRegion(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int destX, int destY, int anchor, int transformIndex) {
        graphics.drawRegion(image, srcX, srcY, width, height, transforms[transformIndex], destX, destY, anchor);
    }
}
