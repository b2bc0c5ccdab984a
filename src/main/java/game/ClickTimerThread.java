/*
 * Runs one send attempt of the charge flow on its own thread. It reads the item from
 * ChargeManager.currentItem and reports the outcome back through setMenu. busy is raised for the
 * whole attempt and lowered at the end on both the success and the failure path.
 */
package game;

/**
 * The paying step of the charge panel (ChargeManager state 1): sends one charge message. When
 * every message the item needs has gone out, the item counts as purchased and the panel shows
 * success (2); while some remain it shows the count (4, back goes on to the next message); a
 * failed send shows failure (3).
 */
public final class ClickTimerThread extends Thread {

    public void run() {
        ChargeManager.busy = true;
        byte item = ChargeManager.currentItem;
        if (ChargeManager.checkNumber(item)) {
            ChargeManager.sentCounts[item]++;
            // With feeTable[item][0] = 3, the first two sends show 1/3 and 2/3, and the third
            // completes the purchase.
            if (ChargeManager.sentCounts[item] < ChargeManager.feeTable[item][0]) {
                ChargeManager.setMenu(4, "\u5df2\u53d1\u9001\u77ed\u4fe1:" + ChargeManager.sentCounts[item] + "/"
                        + ChargeManager.feeTable[item][0] + "\u6761", false, true);
            } else {
                // The counter is reset so that a later purchase of the same item starts again from
                // zero.
                ChargeManager.sentCounts[item] = 0;
                ChargeManager.purchased[item] = true;
                String[] info = ChargeManager.getSuccessInfo();
                // A generic success text is used when the success-info list has no entry for this
                // item.
                ChargeManager.setMenu(2, item < info.length ? info[item] : "\u4ed8\u8d39\u6210\u529f", false, true);
            }
            // State is saved after every successful send, not only after the last one.
            ChargeManager.saveState();
        } else {
            ChargeManager.setMenu(3, "\u53d1\u9001\u5931\u8d25", true, true);
        }
        ChargeManager.busy = false;
    }
}
