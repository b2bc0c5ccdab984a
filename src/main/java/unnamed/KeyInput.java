/*
 * Turns key codes into bit flags, buffers whole key states in a six-slot ring, and on each update
 * works out which keys were newly pressed and whether a press was a double tap. Callers record
 * input with pressKeys or enqueue, call update once per frame, then query isHeld, isNewlyPressed
 * or isDoubleTapped, which read only what the last update computed. All state is static and shared
 * by every caller, and reset clears it.
 */
package unnamed;

public class KeyInput {

    public static int currentState;     // bitmask of the currently pressed keys

    private static int previousState;
    private static int changedBits;
    private static int doubleTapBits;
    private static int tapCandidate;
    private static int tapFrames;
    private static int queueTail;
    private static int queueHead;
    /**
     * One slot is always left empty to tell full from empty, so at most five states can wait.
     */
    private static int[] eventQueue = new int[6];

    /**
     * The codes 1 to 5 share bits with the digits 2, 8, 4, 6 and 5; 6, 7 and -1 have bits of their
     * own, and any other code gives 0, which sets nothing when ORed in.
     */
    public static int keyToBit( int keyCode) {
        int bit = 0;
        switch ( keyCode) {
            case 1:
            case 50: //'2'
                bit = 1;
                break;
            case 3:
            case 52: //'4'
                bit = 4;
                break;
            case 4:
            case 54: //'6'
                bit = 8;
                break;
            case 2:
            case 56: //'8'
                bit = 2;
                break;
            case 48: //'0'
                bit = 16;
                break;
            case 49: //'1'
                bit = 32;
                break;
            case 51: //'3'
                bit = 64;
                break;
            case 55: //'7'
                bit = 256;
                break;
            case 57: //'9'
                bit = 512;
                break;
            case 35: //'#'
                bit = 2048;
                break;
            case 42: //'*'
                bit = 1024;
                break;
            case 5:
            case 53: //'5'
                bit = 16384;
                break;
            case -1:
                bit = 32768;
                break;
            case 6:
                bit = 4096;
                break;
            case 7:
                bit = 8192;
                break;
        }
        return bit;
    }

    public KeyInput() {
    }

    public static void reset() {
        previousState = 0;
        changedBits = 0;
        doubleTapBits = 0;
        tapCandidate = 0;
        tapFrames = 0;
        currentState = 0;
        for (int i = 0; i < 6; i++)
            eventQueue[i] = 0;
        queueTail = queueHead = 0;
    }

    /**
     * Bits are ORed into currentState and the whole new state is queued; this class clears bits
     * only in reset.
     */
    public static final void pressKeys( int keys) {
        enqueue(currentState |= keys);
    }

    public static boolean hasNewPresses() {
        return changedBits != 0;
    }

    // ring buffer of key states; returns false when full
    public static boolean enqueue( int state) {
        // Full when advancing the tail would meet the head: with head 0 and tail 5, (5+1)%6 is 0,
        // so the state is dropped and false is returned.
        if ((queueTail + 1) % 6 == queueHead) {
            return false;
        } else {
            eventQueue[queueTail] = state;
            queueTail = (queueTail + 1) % 6;
            return true;
        }
    }

    public static void update() {
        int state;
        // An empty queue falls back to currentState, so queued states are replayed one per update
        // before the live state resumes.
        if (queueTail == queueHead) {
            state = currentState;
        } else {
            state = eventQueue[queueHead];
            queueHead = (queueHead + 1) % 6;
        }
        // New presses are bits set now but not in the last update: a previous state of 0b0100 and
        // a state of 0b0110 give 0b0010.
        changedBits = state & ~previousState;
        previousState = state;
        tapFrames++;
        // the same new press again within 6 updates counts as a double tap
        if (changedBits != 0) {
            // tapFrames has already been incremented, so the second press must come 1 to 5 updates
            // after the first, with a release between, since a held key never shows in changedBits
            // twice. The tap flag then lasts one update, and clearing tapCandidate makes a third
            // press start a new candidate.
            if (tapCandidate != 0 && tapFrames < 6 && tapCandidate == changedBits) {
                doubleTapBits = changedBits;
                tapCandidate = 0;
            } else {
                tapFrames = 0;
                doubleTapBits = 0;
                tapCandidate = changedBits;
            }
        } else if (doubleTapBits != 0) {
            doubleTapBits = 0;
        }
    }

    public static boolean isHeld( int keys) {
        // previousState is the state taken by the last update, so this follows queued states in
        // replay order rather than currentState.
        return (previousState & keys) != 0;
    }

    public static boolean isDoubleTapped( int key) {
        return (doubleTapBits & key) != 0;
    }

    public static boolean isNewlyPressed( int keys) {
        // Passing 0 asks whether nothing new was pressed this update.
        return (keys == 0 && changedBits == 0) || (changedBits & keys) != 0;
    }

    // CGame's names for the members above
    public static boolean isPressed( int keys) {
        return isNewlyPressed(keys);
    }

    public static void clear() {
        reset();
    }

    public static boolean anyPressed() {
        return hasNewPresses();
    }

    public static int toFlag( int keyCode) {
        return keyToBit(keyCode);
    }

    /**
     * Queues a state without changing currentState, so once the queue drains, update goes back to
     * currentState.
     */
    public static boolean setState( int state) {
        return enqueue(state);
    }

    public static final void press( int keys) {
        pressKeys(keys);
    }

}
