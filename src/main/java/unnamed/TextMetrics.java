package unnamed;

import game.CGame;

/**
 * Game state 119, entered on resuming: the text widths are read again from the font, then the
 * state that was left is restored.
 */
public final class TextMetrics {

    public static void update() {
        FontMetrics.init();
        CGame.changeState(CGame.previousState);
    }
}
