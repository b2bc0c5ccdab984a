/*
 * Drives a flying combat unit's state machine through the CombatUnit hooks. It waits or engages
 * the hero from idle, advances and strikes while attacking, and chooses a new state after being
 * hit. It also picks an animation frame from BattleTables.jobTable on direction changes. The hooks
 * share state in rank, hitType and pendingMove, and pendingMove gives the hooks a cooldown before
 * the unit re-engages.
 */
package unnamed;

import game.CGame;

public final class FlyerUnit extends CombatUnit
{
    @Override
    public final boolean update()
    {
        this.setFlag(2048);
        // The length check guards units whose attributes array has no slot 51. When that slot
        // refers to an existing actor that is in state 8 while this unit is not, this unit follows
        // it into state 8.
        if ((this.attributes.length > 51) && (this.attributes[51] != -1) && (CGame.actors[this.attributes[51]] != null) && (this.attributes[3] != 8) && (CGame.actors[this.attributes[51]].attributes[3] == 8))
        {
            this.setState((short)8);
        }
        
        return super.update();
    }

    @Override
    public final void onDirectionChanged()
    {
        this.attributes[15] = 3;
        byte color = 0;
        // State 5 takes its colour from rank and state 6 from hitType. Any other state uses colour
        // 0.
        switch (this.attributes[3])
        {
            case 5 :
            {
                color = this.rank;
                break;
            }
            case 6 :                
            {
                color = this.hitType;
            }
        }
        short offset;
        if (this.attributes.length > 50)
        {
            offset = this.attributes[50];
            this.attributes[15] = offset;
        }
        else
        {
        	offset = 3;
        }
        
        // The index is colour times four plus the offset, so rank 2 with offset 1 gives 9. If the
        // index falls past the row, the frame is left unchanged.
        if ((color << 2) + offset < BattleTables.jobTable[this.attributes[3]].length)
        {
            this.setFrame(BattleTables.jobTable[this.attributes[3]][(color << 2) + offset]);
        }
    }

    @Override
    public final void onIdle()
    {
        // Counts down one tick per idle call. A value of 30 set by onAttack delays re-engaging for
        // 30 idle calls.
        if (this.pendingMove > 0)
        {
            this.pendingMove--;      
        }        
        else if (!this.hasStatus(16) && !this.hasStatus(32) && !this.hasStatus(64) && this.isTargetInRange(CGame.hero))
        {
            this.rank = this.getRangeLevel();
            this.setState((short)5);    
        }
    }

    @Override
    public final void onMove()
    {
    }

    @Override
    public final void onAttack()
    {
        this.raiseCooldown((short)1);
        if (this.canMove())
        {
            this.moveForward();

            // Level 1 sets lastHitTick to 10 only when attackTarget succeeds, and level 2 always
            // sets it to 10. Any other level leaves it unchanged.
            switch (this.getAttackLevel())
            {
            	case 1 :
            		if (this.attackTarget())
            		{
            			this.lastHitTick = 10;
            		}
            		else
            		{
            			this.accumulateTiming();
            			this.lastHitTick = 0;
            		}
            		break;
            	case 2 :
            		this.lastHitTick = 10;
            }
        }

        Actor.triggerEvent((byte)this.readAnimationPhase(), this.hasStatus(2));
        if (this.idleTicks > 0 && this.isIdle())
        {
            this.pendingMove = 30;
            this.setState((short)0);        

        }
    }

    @Override
    public final void onHit()
    {
        // A hitType of 5 becomes 2. Values of 3 or less are kept.
        if (this.hitType > 3)
        {
            this.hitType -= 3;
        }

        this.raiseCooldown((short)1);
        if (this.idleTicks > 0 && this.isIdle())
        {
            if (this.hasStatus(16) || this.hasStatus(32) || this.hasStatus(64))
            {
                this.setState((short)0);                
            }
            else
            {
                // The result uses integer division, so stats 40 of 100 gives 5 - 2 = 3. stats[1]
                // must be non-zero.
                GameConfig.variables[58] = (byte)(5 - this.stats[0] * 5 / this.stats[1]);
                
                if (this.canReach(CGame.hero))
                {
                    this.rank = this.getRangeLevel();
                    this.setState((short)5);
                }
                else
                {
                    this.setState((short)0);
                    this.hitType = 0;
                }
            }
        }
    }
}
