/*
 * Tracks achievement progress. addProgress updates one per-type counter, then checks every
 * achievement not yet reached against its goal string. It queues a popup once per achievement, and
 * only while the game is in play. All arrays are static and shared with the loader and the save
 * code.
 */
package game;

/**
 * ResourceLoader fills achievementNames from /bin/n1.bin, three strings per achievement: name,
 * description and goal "type,target" (e.g. "1,100" for 100 kills), and sizes achievementDone.
 * counters holds the progress of each type (saved with ARMS_PUB).
 */
public final class Achievements {
    public static short count;
    public static String[] achievementNames;
    /**
     * [0] reached, [1] the player has been told.
     */
    public static boolean[][] achievementDone;
    public static int[] counters = new int[6];

    /**
     * Types 0 (play time in ms) and 1 (kills) add up. Types 2 (arena round), 4 (level) and 5
     * (money) report a current value, and the highest one is kept. The notice waits until play
     * (state 3) so it can be seen.
     */
    public static void addProgress(byte type, int amount) {
        if (type <= 1) {
            counters[type] += amount;
        } else if (amount > counters[type]) {
            counters[type] = amount;
        }
        for (int i = 0; i < count; i++) {
            if (!achievementDone[i][0]) {
                // Goal strings sit at index i * 3 + 2, after name and description; for example,
                // "4,10" is met once the level counter reaches 10.
                String goal = achievementNames[i * 3 + 2];
                int comma = goal.indexOf(',');
                // A goal of another type yields false here, but a reached achievement is skipped
                // by the check above, so a reached flag never goes back to false.
                achievementDone[i][0] = Integer.parseInt(goal.substring(0, comma)) == type
                        && counters[type] >= Integer.parseInt(goal.substring(comma + 1));
            }
            // An achievement reached outside play keeps its notice pending, and the next
            // addProgress call made in state 3 shows it.
            if (achievementDone[i][0] && !achievementDone[i][1] && CGame.gameState == 3) {
                achievementDone[i][1] = true;
                CGame.addPopup("\u8fbe\u6210\u6210\u5c31:" + achievementNames[i * 3], (byte) 6);
            }
        }
    }
}
