/*
 * One update step branches on the previous state. From state 4 it selects paid item 1 and returns
 * without changing state; otherwise it reads the font metrics again and then switches back.
 */
package unnamed;

import game.CGame;
import game.ChargeManager;

/**
 * Game state 119. Entered from the death menu (its buy-revive prompt), it hands on to paid item
 * 1, the revive, whose charge panel then decides where play goes. Entered on resuming, the text
 * widths are read again from the font, then the state that was left is restored.
 */
public final class TextMetrics {

    public static void update() {
        if (CGame.previousState == 4) {
            ChargeManager.selectItem((byte) 1, false);
            return;
        }
        FontMetrics.init();
        CGame.changeState(CGame.previousState);
    }
}
