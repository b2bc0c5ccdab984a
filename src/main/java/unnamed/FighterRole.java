/*
 * Drives a wandering actor that counts down attributes[17] idle updates, then picks a random point
 * inside getBounds and switches to state 1. On the next update in state 1 it goes straight back to
 * state 0 with the counter reloaded. update dispatches on the state in attributes[3] and reports
 * whether any handler ran. stats[15] and stats[16] hold the chosen point and stats[17] holds the
 * countdown.
 */
package unnamed;

public final class FighterRole extends Actor
{
    // frame ids indexed by state and direction
    private static short[][] attrTable = { { 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 0, 0, 1, 2 }, { 0, 0, 1, 2 }, { 3, 3, 4, 5 } };
    
    @Override
    public final void onSpawn() {
        // stats must exist before the countdown is seeded on the next line; the 18 slots start at
        // zero.
        this.stats = new short[18];
        this.stats[17] = this.attributes[17];

        setDirection( this.attributes[15] );
        this.stats[14] = FrameData.presets[( this.attributes[6] )].getMoveStep( attrTable[1][0] );
    }
    
    @Override
    public final boolean update() {
        // A removed actor, or a state other than 0, 1 or 4, returns false.
        boolean flag = false;
        if (!checkRemoval()) {
            switch (this.attributes[3]) {
                case 0:
                    onIdle();
                    flag = true;
                    break;
                case 1:
                    onMove();
                    flag = true;
                    break;
                case 4:
                    patrol();
                    flag = true;
                    break;
            	default:
            		break;
            }
        }

        return (flag);
    }
    
    @Override
    public final void onDirectionChanged()
    {
        // attributes[3] must be 0 to 4 and attributes[15] 0 to 3 to stay inside attrTable's five
        // rows of four.
        super.setFrame( attrTable[this.attributes[3]][this.attributes[15]] );
    }
    
    @Override
    public final void onIdle() {
        if (hasFlag(16)) {
            // Wandering only happens while flag 16 is set. The counter drops by one per idle
            // update, so a reload value of 3 wanders on the fourth update.
            if (this.stats[17] == 0)
            {
                // pick a random target point inside the bounds
                short[] bounds = getBounds();
                this.stats[15] = GraphicsUtil.randomInRange(bounds[0], bounds[2]);
                this.stats[16] = GraphicsUtil.randomInRange(bounds[1], bounds[3]);
                setState((short)1);
            }

            // After setState(1) the counter is already 0, so this check keeps it from going
            // negative.
            if (this.stats[17] > 0)
                this.stats[17] -= 1;
        }
    }

    @Override
    public final void onMove()
    {
        setState((short)0);

        this.stats[17] = this.attributes[17];
    }
}
