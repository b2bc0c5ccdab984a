/*
 * Runs a scene actor through a short closing sequence and hands out rewards. For type 60, update
 * plays frame 1 and then frame 2. Once idle on frame 2, it calls applyState and spawns loot actors
 * at its own position, storing each drop's code in their stats[0]. For type 51, update grants an
 * item or buff by the code in its own stats[0] when the hero touches it. applyState finishes in
 * two calls, through flags 64 and then 128.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

/**
 * Actor whose behaviour depends on CGame.actorClassIds[attributes[0]]: type 60 drops items when it
 * finishes, type 51 is collected on contact with the player, and type 6 only allocates stats.
 */
public final class Summoner extends Actor
{
	
	@Override
	public final void onSpawn()
	{
		switch (CGame.actorClassIds[this.attributes[0]])
		{
		case 6:
		case 51:
			
			this.stats = new short[2];
			
			break;
			
		case 60:
			
			this.stats = new short[2];
			
			// Under global flag 2, flags 64 and 128 start cleared, so applyState goes through both
			// of its steps.
			if (CGame.hasFlag((byte)2))
			{
				this.clearFlag(64);
				this.clearFlag(128);
			}
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public final void paint(Graphics g, int x, int y)
	{
		short n = this.attributes[6];
		
		// Draws frame attributes[7] of preset attributes[6] at the timing in animTiming[0],
		// passing flag 1 as the last argument.
		FrameData.presets[n].drawFrame(g, this.attributes[7], this.animTiming[0], x, y, this.hasFlag(1));
	}
	
	@Override
	public final boolean update()
	{
		if (!super.checkRemoval())
		{
			switch (CGame.actorClassIds[this.attributes[0]])
			{
			case 60:
				
				++ this.idleTicks;
				
				switch (this.attributes[7])
				{
				case 1:
					
					if (this.idleTicks > 0 && this.isIdle())
					{
						this.setFrame((short)2);
						this.idleTicks = 0;
					}
					
					break;
					
				case 2:
					
					if (this.idleTicks > 0 && this.isIdle())
					{
						this.applyState();
						
						super.pendingMove = (short)(this.attributes[18] << 3);
						
						// Loot drops only when CGame.keyActorId names a scene record, since every
						// drop is created from that record.
						if (CGame.keyActorId >= 0)
						{
							if (this.attributes[17] != (byte)-1)
							{
								// The loot table is attribute 17, shifted by hero.tryX while the
								// hero has a boost, unless global flag 2 overrides it.
								int type = this.attributes[17];
								
								if (CGame.hero.hasBoost)
								{
									type += CGame.hero.tryX;
								}
								
								if (CGame.hasFlag((byte)2))
								{
									// The override is 41 when hero stats[12] exceeds
									// CombatUnit.lastPosition by more than 10. Otherwise a band of
									// variable 52 (below 3, below 5, below 7, else 42) picks a
									// pair, and variable 53 equal to 9 picks the first of it; for
									// example, 4 with 9 gives 33.
									if (CGame.hero.stats[12] - CombatUnit.lastPosition > 10)
									{
										type = 41;
									}
									
									else
									{
										if (GameConfig.variables[52] < 3)
										{
											type = GameConfig.variables[53] == 9 ? 32 : 35;
										}
										
										else if (GameConfig.variables[52] < 5)
										{
											type = GameConfig.variables[53] == 9 ? 33 : 36;
										}
										
										else if (GameConfig.variables[52] < 7)
										{
											type = GameConfig.variables[53] == 9 ? 34 : 37;
										}
										
										else
										{
											type = 42;
										}
									}
								}
								
								// The count is drawn by randomIntBelow from the table's second
								// shopNames column plus one, and is also stored in
								// CollectTask.phaseLimit.
								int count = Integer.parseInt(GameData.shopNames[type][1]);
								
								count = GraphicsUtil.randomIntBelow(count + 1);
								
								final int len1 = GameData.questRewards[type].length;
								final int len2 = GameData.questItems[type].length;
								
								CollectTask.phaseLimit = (byte)count;
								
								for (int i = 0; i < count; ++ i)
								{
									int idx = 0;
									
									CollectTask item = null;
									
									// 95 percent of drops come from all but the last three list
									// entries: the item list, or the reward list 5 percent of
									// those times. The rest use len-4+1 plus randomIntBelow(3), so
									// with 10 entries, draws 0 to 2 give indices 7 to 9.
									if (GraphicsUtil.randomChance(95))
									{
										if (GraphicsUtil.randomChance(95))
										{
											final int new_idx = GraphicsUtil.randomIntBelow(len2 - 3);
											
											idx = GameData.questItems[type][new_idx];
											
											item = (CollectTask)CGame.createActorFromData(CGame.sceneData[CGame.keyActorId]);
											
											if (item == null)
											{
												// A failed creation stops all further drops for this
												// call.
												break;
											}
											
											item.attributes[7] = GameData.monsterStats[idx][0];
										}
										
										else if (GameData.questRewards[type].length > 0)
										{
											final int new_idx = GraphicsUtil.randomIntBelow(len1 - 3);
											
											idx = GameData.questRewards[type][new_idx];
											
											item = (CollectTask)CGame.createActorFromData(CGame.sceneData[CGame.keyActorId]);
											
											if (item == null)
											{
												break;
											}
											
											item.attributes[7] = GameData.shopData[idx][0];
											
											// Reward ids are stored plus 100 in stats[0], which
											// keeps them apart from item ids below 100.
											idx += 100;
										}
									}
									
									else
									{
										if (GraphicsUtil.randomChance(95))
										{
											final int new_idx = GraphicsUtil.randomIntBelow(3) + 1 + (len2 - 4);
											
											idx = GameData.questItems[type][new_idx];
											
											item = (CollectTask)CGame.createActorFromData(CGame.sceneData[CGame.keyActorId]);
											
											if (item == null)
											{
												break;
											}
											
											item.attributes[7] = GameData.monsterStats[idx][0];
										}
										
										else if (GameData.questRewards[type].length > 0)
										{
											final int new_idx = GraphicsUtil.randomIntBelow(3) + 1 + (len1 - 4);
											
											idx = GameData.questRewards[type][new_idx];
											
											item = (CollectTask)CGame.createActorFromData(CGame.sceneData[CGame.keyActorId]);
											
											if (item == null)
											{
												break;
											}
											
											item.attributes[7] = GameData.shopData[idx][0];
											
											idx += 100;
										}
									}
									
									if (item != null)
									{
										item.attributes[8] = this.attributes[8];
										item.attributes[9] = this.attributes[9];
										item.floorY = this.attributes[9];
										item.stats[0] = (short)idx;
									}
								}
							}
							
							// An extra fixed drop: attribute 15 is its id, with the same 100
							// offset for rewards, and attribute 16 is its percent chance.
							if (this.attributes[15] >= 0)
							{
								final int rnd = GraphicsUtil.randomPercent();
								
								if (rnd < this.attributes[16])
								{
									final CollectTask item = (CollectTask)CGame.createActorFromData(CGame.sceneData[CGame.keyActorId]);
									
									if (item != null)
									{
										if (this.attributes[15] >= 100)
										{
											item.attributes[7] = GameData.shopData[this.attributes[15] - 100][0];
										}
										
										else
										{
											item.attributes[7] = GameData.monsterStats[this.attributes[15]][0];
										}
										
										item.attributes[8] = this.attributes[8];
										item.attributes[9] = this.attributes[9];
										item.floorY = this.attributes[9];
										item.stats[0] = (short)this.attributes[15];
									}
								}
							}
						}
					}
					
					break;
					
				default:
					break;
				}
				
				break;
				
				
			case 51:
				if (GraphicsUtil.rectsOverlap(super.getHitBoxAtPosition(), CGame.hero.getHitBoxAtPosition()))
				{
					// stats[0] selects the grant: below 100, a kind-1 good with that id; below
					// 200, a kind-0 good with id minus 100 and stats[1] as its byte argument;
					// below 300, buff id minus 200. Larger values grant nothing but still finish.
					if (this.stats[0] < 100)
					{
						final Equipment item = ItemManager.createGoods((short)1, this.stats[0], (byte)0, true);
						
						CGame.hero.addItemToBag(item, (short)1);
						
						CGame.addPopup(String.valueOf(item.getIcon()), (byte)4);
					}
					
					else if (this.stats[0] < 200)
					{
						final Equipment item = ItemManager.createGoods((short)0, (short)(this.stats[0] - 100), (byte)this.stats[1], true);
						
						CGame.hero.addItemToBag(item, (short)1);
						
						CGame.addPopup(String.valueOf(item.getIcon()), (byte)4);
					}
					
					else if (this.stats[0] < 300)
					{
						CGame.hero.addBuff((byte)(this.stats[0] - 200), (byte)1, (short)0);
					}
					
					this.applyState();
				}
				
				break;
				
			
			default:
				break;
			}
		}
		
		return true;
	}
	
	/**
	 * Left empty so that direction changes have no effect.
	 */
	@Override
	public final void setDirection(short dir)
	{
		
	}
	
	@Override
	public final void tryRecover()
	{
		if (this.idleTicks > 0 && this.isIdle())
		{
			this.applyState();
		}
	}
	
	@Override
	public final void applyState()
	{
		// The first call with attribute 5 non-negative only sets flag 64. The next call, or any
		// call when attribute 5 is negative, clears 16, 64 and 8 and sets 128.
		final boolean b = this.attributes[5] >= 0 & !this.hasFlag(64);
		
		if (b)
		{
			this.clearFlag(16);
			this.setFlag(64);
		}
		
		else
		{
			this.clearFlag(16);
			this.clearFlag(64);
			this.setFlag(128);
			this.clearFlag(8);
		}
	}
}
