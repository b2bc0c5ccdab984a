/*
 * Holds one timed effect on an Actor and the three places it acts: applyPerTurn for types 0 to 7,
 * applyOnUse mostly for types 9 to 35, and applyEffect, which may fire by chance on flag 2 and
 * adjust a passed value. One-time changes record what they added in statDelta and set bit 4.
 * revertEffect subtracts that record and clears bit 4, so each apply must pair with one revert.
 * Magnitudes come from data[1] through computeValue, some scaled by the owner's current stats.
 * Several types change CGame.hero instead of owner.
 */
package unnamed;

import game.CGame;

/**
 * One effect on owner. data[0] selects the effect type, data[1] is its strength, data[2] a
 * countdown and data[4] flag bits. Bit 4 marks a one-time change as already applied.
 */
public class Buff
{
	/**
	 * Needs at least five entries, because data[4] holds the flags; every method reads data[0].
	 */
	public short[] data = null;
	/**
	 * Index of this effect in the owner's buff list; it is passed to removeBuff when the countdown
	 * runs out.
	 */
	public byte slot = 0;
	/**
	 * What the last one-time change added, per stat index. It is null when nothing is applied;
	 * revertEffect subtracts it and then sets it to null.
	 */
	public short[] statDelta = null;
	/**
	 * Actor whose stats this effect changes; it must be set before any apply or revert method
	 * runs.
	 */
	public Actor owner = null;
	/**
	 * Read only by type 34: its index 11 decides whether that type adds a stat bonus, so it needs
	 * at least 12 entries.
	 */
	public short[] linkedStats = null;
	/**
	 * Frame counter for the regain types 20 and 21. It is kept below 1000 and reset by
	 * revertEffect.
	 */
	private short tickCount = 0;
	public short[] extra = null;

	/**
	 * Turns data[1] into a magnitude for the effect type. Type 8 with 3 gives 12. Type 9 with 5
	 * and stats[4] = 40 gives 5 * 40 / 20 = 10. The default with 3 gives 3 * 8 + 10 = 34. Results
	 * are truncated to short.
	 */
	private final short computeValue()
	{
		int def = 1;
		short value;
		// Types that scale with a stat read the owner's current value, so their result moves as
		// other effects change that stat.
		switch (this.data[0])
		{
			case 1 :
				value = this.data[1];
				break;
			case 2 :
				// data[1] / 4 with a floor of 1, so both 0 and 2 give 1.
				value = (short)(this.data[1] >> 2 > 0 ? this.data[1] >> 2 : def);
				break;
			case 5 :
				value = this.data[1];
				break;
			case 6 :
				// Types 6 and 7 give data[1] + 1, which applyPerTurn uses as a percent.
				value = (short)(this.data[1] + 1);
				break;
			case 7 :
				value = (short)(this.data[1] + 1);
				break;
			case 8 :
				value = (short)(this.data[1] << 2);
				break;
			case 9 :
			{
				value = this.owner.stats[4];
				// The multiplication comes before the division, so small strengths keep precision:
				// data[1] = 3 with stats[4] = 50 gives 150 / 20 = 7.
				value = (short)(this.data[1] * value / 20);
				break;
			}
			case 10 :
			{
				value = this.owner.stats[6];
				value = (short)(this.data[1] * value / 20);
				break;
			}
			case 11 :
			{
				value = this.owner.stats[5];
				value = (short)(this.data[1] * value / 20);
				break;
			}
			case 12 :
			{
				value = this.owner.stats[7];
				value = (short)(this.data[1] * value / 20);
				break;
			}
			case 13 :
				value = this.data[1];
				break;
			case 14 :
			{
				value = this.owner.stats[10];
				value = (short)(this.data[1] * value / 20);
				break;
			}
			case 15 :
			{
				value = this.owner.stats[9];
				value = (short)(this.data[1] * value / 20);
				break;
			}
			case 16 :
				value = (short)(this.data[1] * 2);
				break;
			case 18 :
			{
				value = this.owner.stats[1];
				value = (short)(this.data[1] * value / 20);
				break;
			}
			case 20 :
				value = (short)(this.data[1] * 3);
				break;
			case 21 :
				value = (short)(this.data[1] << 1);
				break;
			case 22 :
				value = this.data[1];
				break;
			case 29 :
				value = (short)(this.data[1] << 1);
				break;
			case 30 :
				// Type 30 with 4 gives 8 + 2 = 10.
				value = (short)((this.data[1] << 1) + 2);
				break;
			case 34 :
				// Addition binds tighter than the shift, so 2 gives (2 + 10) * 8 = 96.
				value = (short)(this.data[1] + 10 << 3);
				break;
			case 35 :
				// Type 35 with 2 gives 8 + 35 = 43.
				value = (short)((this.data[1] << 2) + 35);
				break;
			case 3 :
			case 4 :
			case 17 :
			case 19 :
			case 23 :
			case 24 :
			case 25 :
			case 26 :
			case 27 :
			case 28 :
			case 31 :
			case 32 :
			case 33 :
			default :
				// The listed types and any type without its own case share this formula, so a new
				// type still gets a value.
				value = (short)((this.data[1] << 3) + 10);
				break;
		}		
		return value;
	}

	/**
	 * Reacts to one event with a chance roll and returns baseValue. Only types 27 and 28 with type
	 * 1 reduce the value; every other path returns it unchanged. The countdown in data[2] advances
	 * only when the roll succeeds.
	 */
	public final short applyEffect(Actor who, short baseValue, byte type)
	{
		// Fires only when flag 2 is set and the random roll is at most data[1] + 1.
		if (this.hasFlag((short)2) && this.data != null && GraphicsUtil.randomPercent() <= (short)(this.data[1] + 1))
		{
			switch (this.data[0])
			{
				case 0 :
				case 1 :
				case 2 :
				case 3 :
				case 4 :
				case 5 :
				case 6 :
				case 7 :
				{
					// Types 0 to 7 pass their own type and strength to who through addBuff, with 1
					// as the third argument, instead of acting on owner.
					who.addBuff((byte)this.data[0], (byte)this.data[1], (short)1);
					break;
				}
				case 27 :
				{
					if (type == 1)
					{
						// Cuts baseValue by data[1] percent only for type 1, so 20 applied to 150
						// gives 120.
						baseValue -= this.data[1] * baseValue / 100;
					}
					break;
				}
				case 28 :
				{
					if (type == 1)
					{
						// Type 28 uses the same percent cut as type 27.
						baseValue -= this.data[1] * baseValue / 100;
					}
					break;
				}
				case 8 :
				{
					// Uses stats[4] while the player's hitCount is 0 and stats[6] otherwise,
					// scaled by data[1] percent.
					short base = CGame.hero.hitCount == 0 ? this.owner.stats[4] : this.owner.stats[6];
					short damage = (short)(base * this.data[1] / 100);
					// The damage goes to this effect's own owner, not to who.
					this.owner.takeDamage(damage);
					break;
				}
			}
            if (!hasFlag((short)8) && !hasFlag((short)16))
            {
                // The post-decrement compares the old value, so a countdown at 0 removes the
                // effect now and leaves -1. Flags 8 and 16 exempt the effect from counting down.
                if (this.data[2]-- <= 0)
                {
                    this.owner.removeBuff(this.slot);
                }
            }
		}
		return baseValue;
	}

	/**
	 * Undoes the one-time changes by subtracting the stored statDelta, then nulls it so a repeat
	 * revert subtracts nothing. Clearing bit 4 and tickCount lets the effect be applied again.
	 */
	public final void revertEffect()
	{
		this.tickCount = 0;
		clearFlag((short)4);
		switch (this.data[0])
		{
		case 0 :
		{
			if (hasFlag((short)1))
			{
				this.owner.clearStatus(64);			
			}
			return;
		}
		case 19 :
		case 26 :
		case 30 :
		case 31 :
		case 32 :
		case 2 :
		case 6 :
		case 9 :
		case 10 :
		case 11 :
		case 12 :
		case 14 :
		case 15 :
		case 18 :
		{
			// The null check turns a revert before any apply, or a second revert, into a no-op for
			// the stats.
			if (this.statDelta != null)
			{
				// statDelta[i] pairs with stats[i]. Unused slots hold 0.
				for (int i = 0; i < this.statDelta.length; i++)
				{
					// Arrays of length 15 (type 2) and 11 both fit this loop, because it runs to
					// statDelta.length.
					this.owner.stats[i] -= this.statDelta[i];
				}
				this.statDelta = null;
			}
			return;
		}
		case 3 :
		{
			if (hasFlag((short)1))
			{
				this.owner.clearStatus(16);			
			}
			return;
		}
		case 4 :
		{
			if (hasFlag((short)1))
			{
				this.owner.clearStatus(32);
			}
			return;
		}
		case 7 :
		{
			if (this.statDelta != null)
			{
				for (int i = 0; i < this.statDelta.length; i++)
				{
					this.owner.stats[i] -= this.statDelta[i];
				}
				this.statDelta = null;
			}
			return;
		}
		case 17 :
		{
			if (this.statDelta != null)
			{
				// Starts at index 4 to match applyOnUse, which fills only indexes 4 to 10.
				for (int i = 4; i < this.statDelta.length; i++)
				{
					this.owner.stats[i] -= this.statDelta[i];
				}
				this.statDelta = null;
			}
			return;
		}			
		case 23 :
		case 24 :
		case 25 :
		case 29 :
		case 35 :
		case 13 :
		{
			if (this.statDelta != null)
			{
				// Runs over the full bonusStats length, so statDelta must be at least that long.
				for (int i = 0; i < CGame.hero.statFactors.length; i++)
				{
					CGame.hero.statFactors[i] -= this.statDelta[i];
				}					
				this.statDelta = null;
			}
			return;
		}
		case 16 :
		{
			// Removes the same data[1] * 2 that applyOnUse added, with a floor of 0.
			CGame.hero.rageLevel -= (byte)(this.data[1] * 2);
			if (CGame.hero.rageLevel < 0)
			{
				CGame.hero.rageLevel = 0;
			}
			return;
		}
		case 22 :
		{
			// The subtraction is clamped at 0.
			CGame.hero.spare -= (byte)(this.data[1] * 5);
			if (CGame.hero.spare < 0)
			{
				CGame.hero.spare = 0;
			}
			return;
		}
		case 33 :
		{
			// Drops the 2048 flag that type 33 set; the effects type 33 removed are not restored.
			this.owner.clearFlag(2048);
			return;
		}
		case 34 :
		{
			// The delta is removed under the same linkedStats[11] > 0 condition that applyOnUse
			// used to add it.
			if (this.linkedStats != null && this.linkedStats[11] > 0 && this.statDelta != null)
			{
				for (int i = 0; i < this.statDelta.length; i++)
				{
					this.owner.stats[i] -= this.statDelta[i];
				}
				this.statDelta = null;
				this.linkedStats = null;
			}
			// Status 8, set by applyOnUse, is cleared whether or not a delta was added.
			if (this.owner.hasStatus(8))
			{
				this.owner.clearStatus(8);
			}			
		}
		default :
			return;
		}
	}
	public final void clearFlag(short flag)
	{
		// always clears bit 4, whatever flag is passed
		this.data[4] = (short)(this.data[4] & -5);
	}

	public final boolean hasFlag(short flag)
	{
        // Flag 0 always counts as set.
        return flag == 0 || (this.data[4] & flag) != 0;
	}

	/**
	 * Bit 4 guards the one-shot types. Types 1 and 5 act only when data[2] is a multiple of 24 or
	 * of 12.
	 */
	public final void applyPerTurn()
	{
		switch (this.data[0])
		{
			case 0 :
			{
				if (!this.hasFlag((short)4))
				{
					this.setFlag((short)4);
					this.owner.setStatusFlag(64);
				}
				return;
			}
			case 1 :
			{
				// The tick fires when data[2] is 0, 24, 48 and so on.
				if (this.data[2] % 24 == 0)
				{
					// stats[0] * value / 128, so 200 with a value of 32 gives 50. The amount is
					// passed to takeDamage negated.
					int damage = this.owner.stats[0] * this.computeValue() >> 7;
					if (damage > 0)
					{
						// The number is drawn in style 17, 30 pixels above the owner's position
						// held in attributes 8 and 9.
						CGame.aniPlayer.addText(String.valueOf(damage), (byte)17, this.owner.attributes[8], (short)(this.owner.attributes[9] - 30));
						this.owner.takeDamage((short)(-damage));
					}
				}
				return;
			}
			case 2 :
			{
				if (!this.hasFlag((short)4))
				{
					this.setFlag((short)4);
					this.statDelta = new short[15];
					// Type 2 lowers stats[14], so its statDelta needs 15 slots where the other
					// types use 11.
					this.statDelta[14] = (short)(-this.computeValue());
					this.owner.stats[14] += this.statDelta[14];
				}
				return;
			}
			case 3 :
			{
				if (!this.hasFlag((short)4))
				{
					this.setFlag((short)4);
					this.owner.setStatusFlag(16);
				}
				return;
			}
			case 4 :
			{
				if (!this.hasFlag((short)4))
				{
					this.setFlag((short)4);
					this.owner.setStatusFlag(32);
				}
				return;
			}
			case 5 :
			{
				if (this.data[2] % 12 == 0)
				{
					// With data[2] = 24, stats[1] = 256 and a value of 16, this gives 6 + 32 = 38.
					int damage = (this.data[2] >> 2) + (this.owner.stats[1] * this.computeValue() >> 7);
					CGame.aniPlayer.addText(String.valueOf(damage), (byte)17, this.owner.attributes[8], (short)(this.owner.attributes[9] - 30));
					// Unlike type 1, type 5 shows and applies its amount even when it is zero, and
					// it checks for death afterwards.
					this.owner.takeDamage((short)(-damage));
					// If stats[0] falls to zero or below, the owner is moved to state 8.
					if (this.owner.stats[0] <= 0)
					{
						this.owner.setState((short)8);					
					}
				}
				return;
			}
			case 6 :
			{
				if (!this.hasFlag((short)4))
				{
					this.setFlag((short)4);
					this.statDelta = new short[11];
					// Takes value percent off stats 5 and 7, so 80 with a value of 10 gives -8.
					this.statDelta[5] = (short)(-this.owner.stats[5] * this.computeValue() / 100);
					this.owner.stats[5] += this.statDelta[5];
					// computeValue is called again instead of reused; the result is the same
					// because type 6 reads no stats.
					this.statDelta[7] = (short)(-this.owner.stats[7] * this.computeValue() / 100);
					this.owner.stats[7] += this.statDelta[7];
				}
				return;
			}
			case 7 :
			{
				if (!this.hasFlag((short)4))
				{
					this.setFlag((short)4);
					this.statDelta = new short[11];
					for (byte i = 4; i < 11; i++)
					{
						// Each of stats 4 to 10 is cut by a share of its own current value, so 50
						// with a value of 8 loses 4.
						this.statDelta[i] = (short)(-this.owner.stats[i] * this.computeValue() / 100);
						this.owner.stats[i] += this.statDelta[i];
					}
				}
				return;
			}
		}
		return;		
	}

	/**
	 * ORs flag into data[4]; setting bit 4 is what marks a one-time change as applied.
	 */
	public final void setFlag(short flag)
	{
		this.data[4] = (short)(this.data[4] | flag);
	}

	/**
	 * Most types add (data[1] + 1) percent of the current stat, so 9 on 200 adds 20. The exact
	 * added amount is stored so a revert removes only that.
	 */
	public final void applyOnUse()
	{	
		switch (this.data[0])
		{
		case 9 :
        {
            if (!this.hasFlag((short)4))
            {
                this.setFlag((short)4);
                this.statDelta = new short[11];
                this.statDelta[4] = (short)((this.data[1] + 1) * this.owner.stats[4] / 100);
                this.owner.stats[4] += this.statDelta[4];
            }
            return;
        }
        case 10 :
        {
            if (!this.hasFlag((short)4))
            {
                this.setFlag((short)4);
                this.statDelta = new short[11];
                this.statDelta[6] = (short)((this.data[1] + 1) * this.owner.stats[6] / 100);
                this.owner.stats[6] += this.statDelta[6];
            }
            return;
        }
        case 11 :
        {
            if (!this.hasFlag((short)4))
            {
                this.setFlag((short)4);
                this.statDelta = new short[11];
                this.statDelta[5] = (short)((this.data[1] + 1) * this.owner.stats[5] / 100);
                this.owner.stats[5] += this.statDelta[5];
            }
            return;
        }
        case 12 :
        {
            if (!this.hasFlag((short)4))
            {
                this.setFlag((short)4);   
                this.statDelta = new short[11];
                this.statDelta[7] = (short)((this.data[1] + 1) * this.owner.stats[7] / 100);
                this.owner.stats[7] += this.statDelta[7];
            }
            return;
        }
        case 13 :
        {
            if (!this.hasFlag((short)4))
            {
                this.setFlag((short)4);
                this.statDelta = new short[11];
                this.statDelta[6] = this.computeValue();
                // Type 13 changes CGame.hero.statFactors, not owner, by a flat computeValue
                // instead of a percent; revertEffect reverses it on the hero too.
                CGame.hero.statFactors[6] += this.statDelta[6];
            }
            return;
        }
        case 14 :
        {
            if (!this.hasFlag((short)4))
            {
                this.setFlag((short)4);   
                this.statDelta = new short[11];
                this.statDelta[10] = (short)((this.data[1] + 1) * this.owner.stats[10] / 100);
                this.owner.stats[10] += this.statDelta[10];
            }
            return;
        }
        case 15 :
        {
            if (!this.hasFlag((short)4))
            {
                this.setFlag((short)4);   
                this.statDelta = new short[11];
                this.statDelta[9] = (short)((this.data[1] + 1) * this.owner.stats[9] / 100);
                this.owner.stats[9] += this.statDelta[9];
            }
            return;
        }
        case 16 :
        {
            if (!this.hasFlag((short)4))
            {
                this.setFlag((short)4);
                // Rage goes straight onto the hero and is not kept in statDelta; revertEffect
                // works out the same amount again from data[1].
                CGame.hero.rageLevel += (byte)(this.data[1] * 2);
            }
            return;
        }
        case 17 :
        {
            if (!this.hasFlag((short)4))
            {
                this.setFlag((short)4);
                this.statDelta = new short[11];
                // Raises stats 4 to 10 together; statDelta indexes 0 to 3 stay 0.
                for (int i = 4; i < this.statDelta.length; i++)
                {
                    this.statDelta[i] = (short)((this.data[1] + 1) * this.owner.stats[i] / 100);
                    this.owner.stats[i] += this.statDelta[i];
                }
            }
            return;
        }
        case 18 :
        {
            if (!this.hasFlag((short)4))
            {
                this.setFlag((short)4);
                this.statDelta = new short[11];
                this.statDelta[1] = (short)(this.owner.stats[1] * (this.data[1] + 1) / 100);
                this.owner.stats[1] += this.statDelta[1];
            }
            return;
        }
        case 19 :
        {
            if (!this.hasFlag((short)4))
            {
                this.setFlag((short)4);
                this.statDelta = new short[11];
                this.statDelta[3] = (short)((this.data[1] + 1) * this.owner.stats[3] / 100);
                this.owner.stats[3] += this.statDelta[3];
            }
            return;
        }
        case 20 :
        {
            // tickCount wraps below 1000. The regain fires only when tickCount mod tickInterval
            // equals 16, so tickInterval must be above 16. Each regain is capped at stats[1].
            this.tickCount = (short)(++this.tickCount % 1000);
            // With frameMs = 100, ticks 16, 116, and so on up to 916 fire, which gives ten regains
            // per 1000-tick cycle.
            if (this.tickCount % CGame.frameMs == 16)
            {
                // The regain goes straight into stats[0]; revertEffect has no case for type 20, so
                // none of it is taken back.
                this.owner.stats[0] += this.data[1];
                if (this.owner.stats[0] > this.owner.stats[1])
                {
                    this.owner.stats[0] = this.owner.stats[1];     
                }
            }
            return;
        }
        case 21 :
        {
            this.tickCount = (short)(++this.tickCount % 1000);
            if (this.tickCount % CGame.frameMs == 16)
            {
                // The regain is capped at stats[3].
                this.owner.stats[2] += this.data[1];
                if (this.owner.stats[2] > this.owner.stats[3])
                {
                    this.owner.stats[2] = this.owner.stats[3];
                }
            }
            return;
        }
        case 22 :
        {
            if (!this.hasFlag((short)4))
            {
                this.setFlag((short)4);
                // spare is raised on the hero by data[1] * 5, the same amount that revertEffect
                // removes.
                CGame.hero.spare += (byte)(this.data[1] * 5);
            }
            return;
        }
        case 23 :
        {
            if (!this.hasFlag((short)4))
            {
                this.setFlag((short)4);
                this.statDelta = new short[11];
                this.statDelta[7] = (short)this.computeValue();
                // Types 23, 24, 25 and 29 each add a flat computeValue to one of the hero's
                // statFactors.
                CGame.hero.statFactors[7] += this.statDelta[7];
            }
            return;
        }
        case 24 :
        {
            if (!this.hasFlag((short)4))
            {
                this.setFlag((short)4);
                this.statDelta = new short[11];
                this.statDelta[5] = (short)this.computeValue();
                CGame.hero.statFactors[5] += this.statDelta[5];
            }
            return;
        }
        case 25 :
        {
            if (!this.hasFlag((short)4))
            {
                this.setFlag((short)4);
                this.statDelta = new short[11];
                this.statDelta[4] = (short)this.computeValue();
                CGame.hero.statFactors[4] += this.statDelta[4];
            }
            return;
        }
        case 29 :
        {
            if (!this.hasFlag((short)4))
            {
                this.setFlag((short)4);
                this.statDelta = new short[11];
                this.statDelta[3] = (short)this.computeValue();
                CGame.hero.statFactors[3] += this.statDelta[3];
            }
            return;
        }
        case 30 :
        {
            if (!this.hasFlag((short)4))
            {
                this.setFlag((short)4);
                this.statDelta = new short[11];
                this.statDelta[8] = (short)this.computeValue();
                this.owner.stats[8] += this.statDelta[8];
            }
            return;
        }
        case 31 :
        {
            if (!this.hasFlag((short)4))
            {
                this.setFlag((short)4);
                this.statDelta = new short[11];
                // Type 31 adds value / 128 of stats[4]: data[1] = 3 gives a value of 34, and
                // stats[4] = 256 then gains 68.
                this.statDelta[4] = (short)(this.owner.stats[4] * this.computeValue() >> 7);
                this.owner.stats[4] += this.statDelta[4];
            }
            return;
        }
        case 32 :
        {
            if (!this.hasFlag((short)4))
            {
                this.setFlag((short)4);
                this.statDelta = new short[11];
                this.statDelta[5] = (short)(this.owner.stats[5] * this.computeValue() >> 7);
                this.owner.stats[5] += this.statDelta[5];
            }
            return;
        }
        case 33 :
        {
            if (!this.hasFlag((short)4))
            {
                this.setFlag((short)4);
                // Removes every other flag-1 effect on the owner except other type-33 effects.
                for (byte i = 0; i < this.owner.buffs.length; i++)
                {
                    if (this.owner.buffs[i] != null && this.owner.buffs[i].hasFlag((short)1) && this.owner.buffs[i].data[0] != 33)
                    {
                        this.owner.removeBuff(i);   
                    }
                }
                // Flag 2048 stays on the owner until revertEffect for type 33 clears it.
                this.owner.setFlag(2048);
            }
            return;
        }
        case 34 :
        {
            if (!this.hasFlag((short)4))
            {
                this.setFlag((short)4);
                this.owner.setStatusFlag(8);
                if (this.linkedStats != null && this.linkedStats[11] > 0)
                {
                    this.statDelta = new short[11];
                    // linkedStats[11] * data[1] / 5, so 10 and 3 give 6.
                    this.statDelta[4] = (short)(this.linkedStats[11] * this.data[1] / 5);
                    this.owner.stats[4] += this.statDelta[4];
                }
            }
            // Uses break rather than return, so type 34 goes on to the drain below the switch.
            break;
        }
        case 35 :
        {
            if (!this.hasFlag((short)4))
            {
                this.setFlag((short)4); 
                this.statDelta = new short[11];
                // Type 35 lowers the hero's statFactors[1] by computeValue, so data[1] = 2 takes
                // off 43.
                this.statDelta[1] = (short)(-this.computeValue());
                CGame.hero.statFactors[1] += this.statDelta[1];
            }
		}									
	}
		// Only types 34 and 35 get past the switch, and this check limits the drain to 34.
		// stats[23] can go below zero, so 10 becomes -10.
		if (this.data[0] == 34)
		{
			if (this.owner.stats[23] > 0 && this.data[2] % 5 == 0)
			{
				this.owner.stats[23] -= 20;
			}			
		}
	}

	// Hero's name for hasFlag: flag 1 marks a buff put on by an enemy hit.
	public final boolean isType(short flag)
	{
		return hasFlag(flag);
	}

	// Actor's name for clearFlag: clearing bit 4 lets the one-time change apply again.
	public final void applyModifiers(short flag)
	{
		clearFlag(flag);
	}
}
