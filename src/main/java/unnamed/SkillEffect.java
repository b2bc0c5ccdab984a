/*
 * Effect actors spawned for a skill that move by velocity and acceleration and strike actors they
 * overlap. spawn builds one actor per row of the flyer stats table and fills its stats. Each
 * frame, paint drives onMove, onAttack and tryRecover. A static table of up to five skills lets an
 * owner-side hit apply their buffs. In stats, 0 and 1 hold velocity, 2 and 3 acceleration, 4 the
 * side, 7 a frame and 8 effect flags.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class SkillEffect extends Actor
{
	/**
	 * Skills waiting to apply buffs. spawn takes the first free slot of five and silently skips
	 * the skill if none is free; onAttack empties a slot once it has used it.
	 */
	private static Skill[] activeSkills = new Skill[5];
	
	public static void spawn(short id, Actor owner, Skill skill)
	{
		if (skill != null)
		{
			for (int i = 0; i < SkillEffect.activeSkills.length; ++ i)
			{
				if (SkillEffect.activeSkills[i] == null)
				{
					SkillEffect.activeSkills[i] = skill;
					
					break;
				}
			}
		}
		
		final short fid = FlyerLoader.flyerFrames[id][0][0];
		
		final short[][] entries = FlyerLoader.flyerStats[fid];
		
		short[] attr;
		
		Actor effect;
		
		for (int i = 0; i < entries.length; ++ i, i = (byte)i)
		{
			attr = entries[i];
			
			Actor data = owner;
			
			// Data record for CGame.createActorFromData: kind 12, the owner's attribute 2, entry
			// fields 1 and 2, and a position offset from the owner by entry fields 9 and 10.
			short[] tmp = new short[16];
			
			tmp[2] = data.attributes[2];
			
			tmp[0] = 12;
			tmp[5] = -1;
			tmp[6] = attr[1];
			tmp[7] = attr[2];
			
			tmp[8] = (short)(attr[9] + data.attributes[8]);
			tmp[9] = (short)(attr[10] + data.attributes[9]);
			
			effect = CGame.createActorFromData(tmp);
			
			// A failed creation ends the loop, so the remaining rows are not spawned.
			if (effect == null)
			{
				break;
			}
			
			effect.onSpawn();
			effect.setFlag(16);
			effect.setFlag(8);
			
			int direction;
			
			switch (attr[0])
			{
			case 0:
				
				// Entry field 4 is an angle in degrees converted to 256 steps per turn; for
				// example, 90 becomes 64. The sine is negated for the vertical speed.
				effect.stats[0] = (short)GraphicsUtil.scaledCos(attr[5], direction = (attr[4] << 8) / 360);
				
				effect.stats[1] = (short)(-GraphicsUtil.scaledSin(attr[5], direction));
				
				effect.stats[2] = attr[7];
				effect.stats[3] = attr[8];
				effect.stats[4] = owner.attributes[1];
				effect.stats[5] = fid;
				effect.stats[7] = attr[6];
				effect.stats[6] = owner.stats[6];
				effect.stats[8] = attr[11];
				effect.stats[9] = attr[12];
				
				break;
				
			case 1:
			{
				// Uses the angle of the vector from the hero to the spawn point, with the speed
				// negated.
				final int angle = GraphicsUtil.angleOf(tmp[8] - CGame.hero.attributes[8], tmp[9] - CGame.hero.attributes[9]);
				
				effect.stats[0] = (short)GraphicsUtil.scaledCos(-attr[5], angle);
				effect.stats[1] = (short)GraphicsUtil.scaledSin(-attr[5], angle);
				effect.stats[2] = attr[7];
				effect.stats[3] = attr[8];
				effect.stats[4] = owner.attributes[1];
				effect.stats[5] = fid;
				effect.stats[7] = attr[6];
				effect.stats[6] = owner.stats[6];
				effect.stats[8] = attr[11];
				effect.stats[9] = attr[12];
				
				break;
			}
			
			case 5:
				
				effect.stats[0] = (short)GraphicsUtil.scaledCos(attr[5], direction = (attr[4] << 8) / 360);
				
				effect.stats[1] = (short)(-GraphicsUtil.scaledSin(attr[5], direction));
				
				effect.stats[2] = attr[7];
				effect.stats[3] = attr[8];
				effect.stats[4] = owner.attributes[1];
				effect.stats[5] = fid;
				effect.stats[7] = attr[6];
				effect.stats[6] = owner.stats[6];
				effect.stats[8] = attr[11];
				effect.stats[9] = attr[12];
				// Moves like kind 0 but is placed at the hero's position plus the entry offset,
				// instead of the owner's.
				effect.attributes[8] = (short)(attr[9] + CGame.hero.attributes[8]);
				effect.attributes[9] = (short)(attr[10] + CGame.hero.attributes[9]);
				
				break;
				
			default:
				break;
			}
			
			if (skill != null)
			{
				// Skill bonus 11 is a percentage, so a value of 30 with bonus 150 becomes 45.
				effect.stats[6] = (short)(effect.stats[6] * skill.getBonuses()[11] / 100);
			}
		}
	}
	
	private boolean hasEffectFlag(int flag)
	{
		return (this.stats[8] & flag) != 0;
	}
	
	@Override
	public final void onSpawn()
	{
		this.stats = new short[10];
	}
	
	@Override
	public final void paint(Graphics g, int x, int y)
	{
		// All movement and hit logic runs from paint, and only while the hit box overlaps
		// CGame.cameraRectNear.
		if (!GraphicsUtil.rectsOverlap(super.getHitBoxAtPosition(), CGame.cameraRectNear))
		{
			this.applyState();
		}
		
		else if (!this.hasEffectFlag(16))
		{
			this.tryRecover();
			this.onMove();
			this.onAttack();
		}
		
		else
		{
			// With effect flag 16, state 8 (set by onMove and onAttack on collision) only waits to
			// recover; other states keep moving and hitting.
			switch (this.attributes[3])
			{
			case 8:
				
				this.tryRecover();
				
				break;
				
			default:
				
				this.onMove();
				this.onAttack();
				
				break;
			}
		}
		
		super.paint(g, x, y);
	}
	
	@Override
	public final boolean update()
	{
		// Always true, because the effect's logic runs from paint.
		return true;
	}
	
	@Override
	public final void onDirectionChanged()
	{
		switch (this.attributes[3])
		{
		case 8:
			
			// In state 8, frame stats[7] is shown unless it is -1, in which case applyState runs
			// instead.
			if (this.stats[7] != (byte)-1)
			{
				super.setFrame(this.stats[7]);
			}
			
			else
			{
				this.applyState();
			}
			
			break;
			
		default:
			
			super.setFrame(this.attributes[7]);
			
			break;
		}
	}
	
	@Override
	public final void onMove()
	{
		this.attributes[8] += this.stats[0];
		
		this.attributes[9] += this.stats[1];
		
		this.stats[0] += this.stats[2];
		
		this.stats[1] += this.stats[3];
		
		// With effect flag 32, any nonzero map tile at the new position switches the effect to
		// state 8.
		if (this.hasEffectFlag(32) && TileMap.getDataAt(this.attributes[8], this.attributes[9]) != 0)
		{
			super.setState((short)8);
		}
	}
	
	@Override
	public final void onAttack()
	{
		if (super.canMove() && CGame.gameState == 3)
		{
			final short[] hit_box = super.getHitBoxAtPosition();
			
			final int min = CGame.binarySearchByX((short)(hit_box[3] + 32), CGame.activeIds, CGame.activeIdCount);
			
			final int max = CGame.binarySearchByX((short)(hit_box[1] - 32), CGame.activeIds, CGame.activeIdCount);
			
			Actor target_ = null;
			
			for (int i = min; i < max; ++ i)
			{
				target_ = CGame.actors[CGame.activeIds[i]];
				
				// Side 0 hits actors that have global flag 1 and lack flag 64. Any other side hits
				// actors whose attribute 1 is 0, and in auto battle also hits ready monsters,
				// resetting their cooldown first.
				if (this.stats[4] == (byte)0)
				{
					if (target_.hasGlobalFlag(1) && !target_.hasFlag(64) && GraphicsUtil.rectsOverlap(hit_box, target_.getHitBoxAtPosition()))
					{
						final int skill_cnt = SkillEffect.activeSkills.length;
						
						for (int k = 0; k < skill_cnt; ++ k)
						{
							if (SkillEffect.activeSkills[k] != null)
							{
								final short[] target = SkillEffect.activeSkills[k].getEffectIds();
								
								for (int n = 0; n < target.length; n += 2, n = (byte)n)
								{
									if (GameData.entryData[target[n]][2] == 1)
									{
										// The chance is state[2] times 16 percent and the second
										// buff argument is state[2] times 4; for example, 3 gives
										// 48 and 12. Only effect ids at even positions whose entry
										// data field 2 is 1 are tried.
										if (GraphicsUtil.randomPercent() < SkillEffect.activeSkills[k].state[2] << 4)
										{
											target_.addBuff((byte)target[n], (byte)(SkillEffect.activeSkills[k].state[2] << 2), (short)1);
										}
									}
								}
								
								SkillEffect.activeSkills[k] = null;
							}
						}
						
						super.attack(target_, (byte)1);
						
						// Without effect flag 2, the first hit moves the effect to state 8; with
						// it, the effect keeps going.
						if (!this.hasEffectFlag(2))
						{
							super.setState((short)8);
						}
					}
				}
				
				else if (target_.attributes[1] == 0 && GraphicsUtil.rectsOverlap(hit_box, target_.getHitBoxAtPosition()))
				{
					super.attack(target_, (byte)1);
					
					if (!this.hasEffectFlag(2))
					{
						super.setState((short)8);
					}
				}
				
				else if (CGame.autoBattle)
				{
					if (target_ instanceof Monster)
					{
						if (GraphicsUtil.rectsOverlap(hit_box, target_.getHitBoxAtPosition()))
						{
							final Monster monster = (Monster)target_;
							
							if (monster.ready)
							{
								target_.cooldown = 0;
								
								super.attack(target_, (byte)1);
								
								monster.resetSearch();
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public final void tryRecover()
	{
		if (this.isIdle())
		{
			this.applyState();
		}
	}
}
