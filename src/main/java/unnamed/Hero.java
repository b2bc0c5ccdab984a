/*
 * Drives the player actor: each update turns key input into an intent code in moveDx and a
 * direction in moveDy, and onIdle and onMove turn that intent into a state (1 walking, 9 after a
 * double tap, 5 attack, 10 skill cast). States 9, 10 and 11 are then stepped after super.update.
 * Swings go through useSkill, which picks the nearby actors whose hitboxes overlap and calls
 * attack for the dodge, damage and crit math. The bag is a Hashtable of Equipment keyed by
 * String.valueOf(packedData); equippedIds and gridSlots refer to items by that packed id. Stat
 * changes follow one order: refreshSlots(false) lifts timed skill bonuses, recalculateStats
 * rebuilds the base, onReset adds the pathNodes extras back, and refreshSlots(true) reapplies the
 * timed bonuses. onSpawn must run first, because it creates the stats, bag, grid and equipment
 * arrays that the other methods index.
 */
package unnamed;

import game.Achievements;
import game.ChargeManager;
import game.GameStrings;
import game.CGame;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Hero extends Actor {
	public final String[] equipFailMessages = GameStrings.equipRestrictions;
	/**
	 * Passed as the second argument to ItemManager.createGoods for each of the four starting
	 * pieces in initInventory. Set A is used when battleMode is 0 and set B otherwise, and index s
	 * also becomes the equip slot.
	 */
	private static final byte[] slotSetA = new byte[] {30, 65, 65, 77};
	private static final byte[] slotSetB = new byte[] {4, 50, 50, 50};
	/**
	 * Shared storage filled by the static addItem, keyed like the bag by the string form of
	 * packedData.
	 */
	public static Hashtable itemsById = new Hashtable();
	public static int turn = 0;
	/**
	 * Set when key 4096 opens scene 2 through handleMenuInput.
	 */
	public static boolean menuOpen = false;
	/**
	 * Decremented by onRest on each revival.
	 */
	public static byte menuState = 0;
	/**
	 * Intent code for the next state change: -1 none, 1 walk, 2 double-tap move, 3 attack press, 4
	 * skill cast, 5 attack key held. update resets it every frame.
	 */
	private short moveDx;
	/**
	 * Direction that comes with moveDx (0 to 3, or the current facing attributes[15]); onIdle and
	 * onMove turn to it when it differs.
	 */
	private short moveDy;
	/**
	 * Sized to GameData.buffStats.length in onSpawn.
	 */
	public short[] pageFlags = null;
	/**
	 * Five equipment slots holding the packed id of the bag item worn there, or -1 when the slot
	 * is empty.
	 */
	public int[] equippedIds = null;
	/**
	 * Two pages of six quick-slot cells. A negative value is empty, a value below actions.length
	 * indexes actions, and any other value is the packed id of a consumable in the bag.
	 */
	public int[][] gridSlots = null;
	/**
	 * Fixed-point multipliers where 128 means 1.0, applied as (factor * x) >> 7. Index 1 scales
	 * damage taken, 3 adds crit damage, 4 scales experience and 7 scales mana recovery.
	 */
	public short[] statFactors = null;
	/**
	 * Three entries, allocated in onSpawn.
	 */
	public short[] rewardQueue = null;
	public Skill[] actions = null;
	public Hashtable bag = null;
	public int level = 1;
	/**
	 * Skill being cast in state 10; cleared when the cast animation ends or on death.
	 */
	public Skill lastAction = null;
	/**
	 * Pet actor; replaced only through setCompanion, which keeps its actor slot and flags
	 * consistent.
	 */
	public Monster companion = null;
	/**
	 * Result of the last Skill.cast. handleMenuInput sets it to -1 first, so a value of 0 or more
	 * means a cast just succeeded; it is also compared with 5 and 10 for special moves.
	 */
	private byte comboStep = 0;
	/**
	 * Phase 0 to 2 of state 11, also used as the animation phase in onDirectionChanged.
	 */
	private byte shopStep = 0;
	/**
	 * Quick-slot page 0 or 1, toggled by key 16.
	 */
	public byte menuPage = 0;
	/**
	 * Next serial written into the low 16 bits (mask 65535) of a new equipment piece's packedData,
	 * so copies of the same piece get different bag keys.
	 */
	public short nextItemSerial = 0;
	/**
	 * Enables the automatic potion use in takeDamage and addMana when HP or mana drops below half.
	 */
	private boolean autoSell = true;
	/**
	 * Lets useSkill play the swing sound only once per state; setState clears it.
	 */
	private boolean actedThisTurn = false;
	/**
	 * Running total of stat points granted, 3 per level in onDamage.
	 */
	public short expTotal = 0;
	public byte spare = 0;
	/**
	 * Multiplier step for recoverMana: each level adds one more copy of the base amount.
	 */
	public byte rageLevel = 0;
	/**
	 * Flat amount added to every hit in attack; reset to 0 after special casts and on death.
	 */
	public short bonusDamage = 0;
	public byte battleMode = 0;
	/**
	 * Also exposed as freeAreas and openMaps.
	 */
	public Vector pendingItems = new Vector();
	public boolean resting = false;
	public byte restCount = 0;
	public boolean autoMode = true;
	public boolean revivable = true;
	public Hashtable shopStock = new Hashtable();
	/**
	 * Also exposed as team; initial capacity 12.
	 */
	public Vector recentItems = new Vector(12);
	public byte selectedSlot = -1;
	/**
	 * Sum of getPower over worn pieces, plus 10 for each level gained below the 200 cap.
	 */
	public int equipPower = 0;
	public int hpBonus = 0;
	public int goldBonus = 0;
	public byte waitTurns = 0;
	/**
	 * FIFO of items that addPendingItem moves into the bag one at a time.
	 */
	public Vector newItemQueue = new Vector();
	/**
	 * Frame count since the last state change, wrapping at 600.
	 */
	private short idleCounter = 0;
	/**
	 * Counts 1 to 99 and then 0; update heals on even values, which is every other frame.
	 */
	private int tickCounter = 0;
	/**
	 * Experience needed for the next level, set by recalculateStats from stats[12].
	 */
	public int expToNext = 0;
	/**
	 * Experience carried toward expToNext; accumulateXp keeps the remainder after level-ups.
	 */
	public int expProgress = 0;
	/**
	 * One counter per stat 17 to 21, at index stat - 17; updateCounter reads them to grant
	 * periodic bonus points into pathNodes.
	 */
	public short[] skillCounters = new short[5];
	/**
	 * Set when useSkill moves the hero; while set, tryStep also requires every pixel between the
	 * start and the target to be free of actors.
	 */
	private boolean dashing = false;
	// weapon base stats as bits (refreshEquipMask)
	public int equipMask = 0;
	// monster level boost and extra drop set (CombatUnit, Summoner)
	public boolean hasBoost = false;
	public byte boostLevel = 0;
	// percent added to money drops (CombatUnit)
	public int expBonus = 0;
	public int kills = 0;
	public boolean deathPending = false;
	// equipment slot of each shop equip index
	public final byte[] equipSlots = {0, 1, 2, 3, 4};
	public String[] titles = new String[0];
	public byte currentTitle = 0;
	// callers' names for pendingItems and recentItems (same objects)
	public final Vector freeAreas = pendingItems;
	public final Vector openMaps = pendingItems;
	public final Vector team = recentItems;

	// ===================== 初始化与加载 =====================

	private void loadActions() {
		// Actions come from the list for CGame.hero.battleMode. Actions of type 2 are applied to
		// the hero at once instead of waiting for a cast.
		this.actions = ItemManager.createItemList((short) CGame.hero.battleMode);
		for (byte i = 0; i < this.actions.length; i++) {
			if (this.actions[i].getType() == 2) {
				this.actions[i].applyTo((Actor) this);
			}
		}
	}

	// ===================== 战斗/技能施放 =====================

	private byte nextComboStep() {
		// Advances the combo rank when the previous hit is still within its lastHitTick window and
		// the rank is below 3; otherwise it restarts at 0. For example, rank 1 with lastHitTick 4
		// gives 2, and rank 3 gives 0.
		byte result = 0;
		if (super.lastHitTick > 0 && super.rank < 3) {
			result = (byte) ++super.rank;
		}
		return result;
	}

	/**
	 * Performs one swing when the hero can move. It clears the crit (4) and hit (2) statuses so
	 * they reflect only this swing, steps the hero, damages every overlapping target, applies an
	 * optional buff, plays the sound and sets the combo window. A buffType of -1 or -2 means
	 * damage without a buff.
	 */
	private void useSkill(byte buffType, byte duration, byte chance) {
		if (canMove()) {
			clearStatus(4);
			clearStatus(2);

			// In state 10, a comboStep of 5 in battleMode 1 steps the hero backward; every other
			// swing steps forward.
			if (attributes[3] == 10 && this.comboStep == 5 && this.battleMode == 1) {
				this.dashing = true;
				moveBackward();
			} else {
				this.dashing = true;
				moveForward();
			}

			switch (getAttackLevel()) {
			case 1: {
				// 命中范围内的目标
				short[] ss = getStatsCopy();
				// Two binary searches on x, widened by two tile widths on each side of the hitbox,
				// bound the index range j to k-1 of CGame.activeIds that the loop tests.
				int j = CGame.binarySearchByX((short) (ss[3] + (TileMap.instance.tileWidth << 1)), CGame.activeIds, CGame.activeIdCount);
				int k = CGame.binarySearchByX((short) (ss[1] - (TileMap.instance.tileWidth << 1)), CGame.activeIds, CGame.activeIdCount);

				for (int n = j; n < k; n++) {
					// The attack type passed to attack: 0 for battleMode 0 uses stats[4] against
					// stats[5], 1 uses stats[6] against stats[7].
					int cb = (this.battleMode == 0) ? 0 : 1;
					Actor ta = CGame.actors[CGame.activeIds[n]];
					// The target must lack flags 64 and 128, carry flag 8 and global flag 1, and
					// overlap the hitbox. While game flag 2 is set, it is hit only if friendlyFire
					// is on or it is a Summoner. attack runs last, so the buff below needs a
					// landed hit.
					if (ta != null
						&& !ta.hasFlag(64)
						&& !ta.hasFlag(128)
						&& ta.hasFlag(8)
						&& ta.hasGlobalFlag(1)
						&& (!CGame.hasFlag((byte) 2) || CGame.friendlyFire || ta instanceof Summoner)
						&& GraphicsUtil.rectsOverlap(ss, ta.getHitBoxAtPosition())
						&& attack(ta, (byte) cb)) {

						Actor.tick = ta.attributes[1];
						// Only positive buff types roll for a buff, and only on targets without
						// flag 2048. The duration is multiplied by 4 and capped at 12: a duration
						// of 2 gives 8, and a duration of 5 gives 12.
						if (buffType != -1 && buffType != -2 && buffType > 0 && !ta.hasFlag(2048)
							&& GraphicsUtil.randomChance(chance)) {
							ta.addBuff(buffType, (byte) (duration << 2 < 12 ? duration << 2 : 12), (short) 1);
						}
					}
				}

				// The sound is 4 after a crit, the combo rank after a plain hit, and 5 after a
				// miss. States 5 and 11 set actedThisTurn so they play it once; state 10 does not
				// set it and plays no miss sound.
				if (!this.actedThisTurn) {
					switch (attributes[3]) {
					case 5:
						this.actedThisTurn = true;
						if (hasStatus(4)) {
							SoundManager.playSfx((byte) 4);
						} else if (hasStatus(2)) {
							SoundManager.playSfx((byte) (this.rank + 0));
						} else {
							SoundManager.playSfx((byte) 5);
						}
						break;
					case 10:
						if (hasStatus(4)) {
							SoundManager.playSfx((byte) 4);
						} else if (hasStatus(2)) {
							SoundManager.playSfx((byte) (this.rank + 0));
						}
						break;
					case 11:
						if (canMove()) {
							this.actedThisTurn = true;
							if (hasStatus(4)) {
								SoundManager.playSfx((byte) 4);
							} else if (hasStatus(2)) {
								SoundManager.playSfx((byte) (this.rank + 0));
							} else {
								SoundManager.playSfx((byte) 5);
							}
						}
						break;
					default:
						break;
					}
				}

				// Without a hit the combo window closes (lastHitTick 0). A hit falls through to
				// case 2, which opens a 10-frame window; update counts it down outside state 5,
				// and nextComboStep checks it.
				if (!hasStatus(2)) {
					accumulateTiming();
					super.lastHitTick = 0;
					break;
				}
			} // 连击中：落入下一分支
			case 2:
				super.lastHitTick = 10;
				break;
			default:
				break;
			}

			Actor.triggerEvent((byte) readAnimationPhase(), hasStatus(2));
		}
	}

	private void addCounter(byte skillType, int amount) {
		for (int i = 1; i <= amount; i++) {
			// skillType must lie in 17 to 21 so the index skillType - 17 fits skillCounters. Each
			// point is counted and then checked for its bonus separately.
			this.skillCounters[skillType - 15 - 2]++;
			updateCounter(skillType);
		}
	}

	private void playEffect(int id, int dx, int dy) {
		// Selects suit part id with variant dx on the frame preset of this hero's animation set
		// attributes[6].
		FrameData.presets[attributes[6]].selectSuit(id, dx, 0);
	}

	/**
	 * Handles three cases. Passing null dismisses the pet (flags 16 and 8 cleared, 128 set). A
	 * first pet gets flags 16, 8 and 4 and is placed on the hero. A replacement dismisses the old
	 * pet and takes over its actor slot attributes[1] in CGame.actors. Passing the current pet
	 * does nothing.
	 */
	private void setCompanion(Monster newPet) {
		if (this.companion != newPet) {
			if (newPet == null) {
				this.companion.clearFlag(16);
				this.companion.clearFlag(8);
				this.companion.setFlag(128);
				this.companion.applySkillEffects();
				this.companion = null;
			} else if (this.companion == null) {
				newPet.setFlag(16);
				newPet.setFlag(8);
				newPet.setFlag(4);
				newPet.clearFlag(128);
				newPet.setPosition(attributes[8], attributes[9]);
				if (newPet.attributes[1] < CGame.actors.length && CGame.actors[newPet.attributes[1]] != newPet) {
				}
			} else {
				this.companion.clearFlag(16);
				this.companion.clearFlag(8);
				this.companion.setFlag(128);
				this.companion.applySkillEffects();
				newPet.setFlag(16);
				newPet.setFlag(8);
				newPet.setFlag(4);
				newPet.clearFlag(128);
				newPet.setPosition(attributes[8], attributes[9]);
				newPet.attributes[1] = this.companion.attributes[1];
				CGame.actors[newPet.attributes[1]] = newPet;
			}
			this.companion = newPet;
			// Loads the new pet's animation set only when its preset is not already loaded.
			if (this.companion != null && FrameData.presets[newPet.attributes[6]] == null) {
				CGame.loadAnim(newPet.attributes[6]);
			}
		}
	}

	// ===================== 物品管理 =====================

	public static void addItem(Equipment item, short count) {
		// The top four bits (mask 0xF0000000) hold the item group. Group 0 pieces are stored one
		// object per key; group 1 goods stack, using level as the count.
		switch (item.readField(-268435456)) {
		case 0:
			itemsById.put(String.valueOf(item.packedData), item);
			// The original is stored under its own key, then count - 1 copies get new serials. For
			// example, a count of 3 stores the original plus two copies, and a count of 0 or 1
			// stores only the original.
			while (true) {
				count--;
				if (count <= 0) {
					return;
				}
				Equipment copy = ItemManager.copyGoods(item);
				copy.writeField(65535, CGame.hero.nextItemSerial++);
				itemsById.put(String.valueOf(copy.packedData), copy);
			}
		case 1:
			Equipment old = (Equipment) itemsById.get(String.valueOf(item.packedData));
			if (old == null) {
				item.level = count;
				itemsById.put(String.valueOf(item.packedData), item);
			} else {
				old.level += count;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns a new array of value pairs for types 17 to 21, and null for any other type.
	 */
	public static short[] getDropTable(byte trapType) {
		short[] result = null;
		switch (trapType) {
		case 17:
			result = new short[] {4, 100, 5, 50};
			break;
		case 18:
			result = new short[] {6, 100, 3, 1000, 7, 50};
			break;
		case 19:
			result = new short[] {9, 25, 5, 100};
			break;
		case 20:
			result = new short[] {5, 50, 7, 50, 1, 1000};
			break;
		case 21:
			result = new short[] {10, 50, 8, 17};
			break;
		}
		return result;
	}
	public static boolean isBagFull(short size) {
		// Counts the goods listed for group 1 plus the incoming size against 36. For example, 34
		// listed plus 3 is 37, so the bag is full.
		return (ItemManager.listGoodsByType((byte) 1, CGame.hero).length + size) > 36;
	}

	/**
	 * Lifts (apply false) or reapplies (apply true) the bonuses of timed skills that still have
	 * duration left. The pet's group-1 skills are handled before the hero's group-0 actions.
	 * Callers bracket stat rebuilds with false and then true so the timed bonuses are not counted
	 * twice; lifting also drops each skill's effects array.
	 */
	private void refreshSlots(boolean apply) {
		// 先处理宠物的技能，再处理自身技能
		for (byte s = (byte) (CGame.hero.companion == null ? -1 : CGame.hero.companion.skills.length - 1); s >= 0; s--) {
			if (CGame.hero.companion.skills[s].duration > 0
				&& CGame.hero.companion.skills[s].getGroup() == 1) {
				CGame.hero.companion.skills[s].applyStats(apply, this);
				if (!apply) CGame.hero.companion.skills[s].effects = null;
			}
		}
		for (byte s = (byte) (CGame.hero.actions.length - 1); s >= 0; s--) {
			if (CGame.hero.actions[s].duration > 0
				&& CGame.hero.actions[s].getGroup() == 0) {
				CGame.hero.actions[s].applyStats(apply, this);
				if (!apply) CGame.hero.actions[s].effects = null;
			}
		}
	}

	private boolean hasItem(int itemId) {
		// Tries to use the bag item with this packed id and reports whether it was consumed. The
		// auto-potion loops use this to stop at the first potion that works.
		return useItem((Equipment) bag.get(String.valueOf(itemId)));
	}

	private void updateCounter(int skillType) {
		// val is the counter after the caller's increment. Stats 17 and 18 pay out every 4th
		// point, 19 and 20 every 2nd, and 21 every 50th, and the counter then restarts at 0. For
		// example, nine points into stat 17 add 9 to pathNodes[4] and 2 to pathNodes[5], leaving
		// the counter at 1. A counter of 0 also passes the modulo test.
		int idx = skillType - 15 - 2;
		int val = this.skillCounters[idx];
		switch (skillType) {
		case 17:
			pathNodes[4]++;
			if (val % 4 == 0) {
				pathNodes[5]++;
				this.skillCounters[idx] = 0;
			}
			break;
		case 18:
			pathNodes[6]++;
			pathNodes[3] += 3;
			if (val % 4 == 0) {
				pathNodes[7]++;
				this.skillCounters[idx] = 0;
			}
			break;
		case 19:
			if (val % 2 == 0) {
				pathNodes[9]++;
				pathNodes[5]++;
				this.skillCounters[idx] = 0;
			}
			break;
		case 20:
			if (val % 2 == 0) {
				pathNodes[5]++;
				pathNodes[7]++;
				this.skillCounters[idx] = 0;
			}
			pathNodes[1] += 3;
			break;
		case 21:
			pathNodes[10]++;
			if (val % 50 == 0) {
				pathNodes[8]++;
				this.skillCounters[idx] = 0;
			}
			break;
		}
	}

	private boolean handleMenuInput() {
		// Returns true when a key was consumed, so update skips movement input that frame. Because
		// comboStep starts at -1, update enters state 10 only after a cast that succeeded.
		boolean result = false;
		this.comboStep = -1;
		if (KeyInput.isNewlyPressed(16)) {   // 翻页（0↔1）
			this.menuPage = (byte) (++this.menuPage % 2);
			result = true;
		} else if (KeyInput.isNewlyPressed(4096)) {
			if (CGame.menuEnabled) {
				ShopScreen.enterScene((byte) 2, (byte) -1);
				KeyInput.pressKeys(4096);
				menuOpen = true;
			} else {
				CGame.showTip("暂时不可使用菜单");
			}
			result = true;
		} else if (KeyInput.isNewlyPressed(8192)) {
			if (CGame.menuEnabled) {
				ShopScreen.enterScene((byte) 0, (byte) 0);
			} else {
				CGame.showTip("暂时不可使用菜单");
			}
			result = true;
		} else {
			// 查找按下的快捷键，未找到为 -1
			int k = 0;
			while (true) {
				// Finds the first quick-slot key pressed this frame; k ends at -1 if none was.
				if (k >= BattleTables.flagValues.length) {
					k = -1;
					break;
				}
				if (KeyInput.isNewlyPressed(BattleTables.flagValues[k])) {
					break;
				}
				k++;
				k = (byte) k;
			}
			if (k >= 0) {
				// Pressing an empty cell still counts as handled.
				if (this.gridSlots[this.menuPage][k] < 0) {   // 空槽
					return true;
				}
				if (this.gridSlots[this.menuPage][k] < this.actions.length) {
					this.comboStep = (byte) this.actions[this.gridSlots[this.menuPage][k]].cast(this);
					if (comboStep >= 0) {
						this.lastAction = this.actions[this.gridSlots[this.menuPage][k]];
					}
				} else {   // 消耗品
					Equipment itemr = (Equipment) bag.get(String.valueOf(this.gridSlots[this.menuPage][k]));
					// The cell is cleared before useItem when the item is missing or this is its
					// last unit, so the grid never points at an item that leaves the bag.
					if (itemr != null && itemr.level <= 1 || itemr == null) {
						this.gridSlots[this.menuPage][k] = -1;
					}
					useItem(itemr);
				}
				result = true;
			}
		}
		return result;
	}

	private void recoverMana(short baseAmount) {
		if (baseAmount > 0) {
			// The base is multiplied by rageLevel + 1 and then by statFactors[7] / 128. For
			// example, base 2 at rage 2 gives 6, and with factor 128 adds 6, capped at stats[24].
			// A negative amount is subtracted unscaled, with a floor of 0.
			short amount = (short) (this.rageLevel * baseAmount + baseAmount);
			this.stats[23] += (short) (amount * this.statFactors[7] >> 7);
			if (this.stats[23] > this.stats[24]) this.stats[23] = this.stats[24];
		} else {
			this.stats[23] += baseAmount;
			if (this.stats[23] < 0) this.stats[23] = 0;
		}
	}
	public final void setBattleState() {
		if (this.battleMode == 1) {
			// battleMode 1 switches to animation set 2.
			attributes[6] = 2;
		}
	}
	public final void initInventory() {
		// Raises stats[12] by 100 levels, capped at 200. The free points gained in stats[22] are
		// then split in quarters into stats 17, 18, 20 and 21 and cleared.
		onDamage((short) 100);
		stats[17] += stats[22] >> 2;
		stats[18] += stats[22] >> 2;
		stats[20] += stats[22] >> 2;
		stats[21] += stats[22] >> 2;
		this.stats[22] = 0;

		addBuff((byte) 20, (byte) 12, (short) 8);

		byte[] slots;
		if (CGame.hero.battleMode == 0)
			slots = slotSetA;
		else
			slots = slotSetB;
		// Counts down so slot 0 is filled last. That piece gets three level-3 gems; the others are
		// saved. Each piece is added to the bag and worn in slot s.
		for (int s = slots.length - 1; s >= 0; s--) {
			Equipment item = ItemManager.createGoods((short) 0, (short) slots[s], (byte) 20, true);
			if (s == 0) {
				item.slotCount = 3;
				item.gems = new Skill[3];
				item.gems[0] = ItemManager.createItem((short) 15);
				item.gems[0].state[2] = 3;
				item.gems[1] = ItemManager.createItem((short) 20);
				item.gems[1].state[2] = 3;
				item.gems[2] = ItemManager.createItem((short) 25);
				item.gems[2].state[2] = 3;
			} else {
				item.save();
			}
			addItemToBag(item, (short) 1);
			ShopScreen.useItem(item, (byte) s);
		}
		// HP and mana are refilled after the equipment has raised their maxima.
		stats[0] = stats[1];
		stats[2] = stats[3];

		for (byte i = 0; i < actions.length; i++) {
			actions[i].upgrade(i);
		}
	}
	public final void resetModifiers() {
		// Allocated on first use. Index 2 is left untouched, and index 4 becomes 256 (double
		// experience) when purchase 3 is owned.
		if (statFactors == null) statFactors = new short[8];
		this.statFactors[0] = 128;
		this.statFactors[1] = 128;   // 受伤倍率
		this.statFactors[4] = (short) (ChargeManager.purchased[3] ? 256 : 128);   // 经验倍率
		this.statFactors[3] = 0;    // 暴击伤害加成
		this.statFactors[5] = 128;
		this.statFactors[6] = 128;
		this.statFactors[7] = 128;
	}
	public final void refreshEquipMask() {
		// Sets bit 1 << v for each base stat value v of the weapon in slot 0. For example, base
		// stats {0, 3} give a mask of 9; without a weapon the mask is 0.
		int j = 0;
		Equipment weapon = getEquipped((byte) 0);
		if (weapon == null) {
			this.equipMask = 0;
		} else {
			this.equipMask = 0;
			short[] ss = weapon.getBaseStats();
			for (; j < ss.length; j++, j = (byte) j) {
				this.equipMask |= 1 << ss[j];
			}
		}
	}

	public final void removeConsumables() {
		// Drops every group-1 good of subtype 1, whatever its count.
		for (Enumeration e = this.bag.keys(); e.hasMoreElements(); ) {
			Equipment it = (Equipment) this.bag.get(e.nextElement());
			if (it.readField(-268435456) == 1 && it.getSubType() == 1) {
				this.bag.remove(String.valueOf(it.packedData));
			}
		}
	}

	public final void addPendingItem() {
		// Moves one queued item per call into the bag, giving it a new serial first so its key is
		// unique.
		if (this.newItemQueue.size() != 0) {
			Equipment it = (Equipment) this.newItemQueue.elementAt(0);
			it.writeField(65535, this.nextItemSerial++);
			this.bag.put(String.valueOf(it.packedData), it);
			this.newItemQueue.removeElementAt(0);
		}
	}

	public final void refreshEquipped() {
		// Re-dresses the sprite parts for each worn piece whose getRank is 0.
		for (int i = 0; i < this.equippedIds.length; i++) {
			Equipment weapon = (Equipment) this.bag.get(String.valueOf(this.equippedIds[i]));
			if (weapon != null && weapon.getRank() == 0) {
				addEquipStats(weapon);
			}
		}
	}

	public final void releaseState() {
		// Drops the references that onSpawn created, so the hero must be spawned again before use.
		clearBuffs();
		this.buffs = null;
		this.actions = null;
		this.companion = null;
		this.gridSlots = null;
		this.bag = null;
	}

	public final void onRest() {
		// Revival: restores flags 16, 8 and 4, refills HP and mana, and returns to state 0. Type-1
		// buffs get data[2] set to 1, and a 110-frame cooldown follows.
		setFlag(16);
		setFlag(8);
		setFlag(4);
		stats[0] = stats[1];
		stats[2] = stats[3];
		menuState--;
		setState((short) 0);
		for (byte i = (byte) (this.buffs.length - 1); i >= 0; i--) {
			if (buffs[i] != null && buffs[i].isType((short) 1)) {
				buffs[i].data[2] = 1;
			}
		}
		raiseCooldown((short) 110);
	}
	public final byte checkEquipRequirement(Equipment item) {
		// Returns -1 when the piece can be worn. It returns 2 when its kind is in the class list
		// GameData.trapData[stats[13]] but the level requirement exceeds stats[12]. When the kind
		// is not in the list, it returns 1 for a nonzero battleMode and 0 for battleMode 0.
		int priority = 0;
		short[] trapArr = GameData.trapData[stats[13]];
		short itemKind = item.getKind();

		boolean typeMatch = false;
		for (int k = 0; k < trapArr.length; k++) {
			if (itemKind == GameData.trapData[stats[13]][k]) {
				typeMatch = true;
				break;
			}
		}
		if (!typeMatch) {
			if (battleMode != 0) priority = 1;
		} else {
			// 等级不足为 2，否则为 -1
			if (item.getLevelRequirement() > stats[12]) {
				priority = 2;
			} else {
				priority = -1;
			}
		}
		return (byte) priority;
	}
	public final Equipment getEquipped(byte itemSlot) {
		// Looks up the piece by its packed id; an empty slot looks up the key "-1".
		return (Equipment) this.bag.get(String.valueOf(this.equippedIds[itemSlot]));
	}
	public final Equipment getItemById(int packedId) {
		return (Equipment) this.bag.get(String.valueOf(packedId));
	}
	public final Equipment findItemByType(int itemType, byte level) {
		// Returns the first matching group-1 good in Hashtable enumeration order; level is not
		// compared.
		Equipment result = null;
		for (Enumeration e = this.bag.keys(); e.hasMoreElements(); ) {
			Equipment item = (Equipment) this.bag.get(e.nextElement());
			if (item.readField(-268435456) == 1 && item.getKind() == itemType) {
				result = item;
				break;
			}
		}
		return result;
	}
	/**
	 * Order matters here. battleMode and the grids are set up before loadActions. Fresh stats get
	 * nine points in each of stats 17 to 21, with matching pathNodes bonuses, before
	 * recalculateStats. The companion is created last, and then HP and mana are filled to the new
	 * maxima.
	 */
	@Override
	public final void onSpawn() {
		this.battleMode = CGame.selectedClass;
		allocateBuffs((byte) 25);
		initMessages();
		int[] dims = new int[] {2, 6};
		// Builds a 2 x 6 int array, the same shape as new int[2][6].
		this.gridSlots = (int[][]) Array.newInstance(int.class, dims);
		for (byte k = 0; k < 2; k++) {
			for (byte l = 0; l < 6; l++) {
				this.gridSlots[k][l] = -1;
			}
		}

		this.equippedIds = new int[5];
		for (byte row = 0; row < this.equippedIds.length; row++) {
			this.equippedIds[row] = -1;
		}

		this.rewardQueue = new short[3];
		this.bag = new Hashtable();
		resetModifiers();
		loadActions();
		this.stats = new short[25];
		this.pathNodes = new short[25];
		attributes[15] = attributes[15];
		this.stats[11] = 0;
		this.stats[23] = 0;
		this.stats[24] = 1000;
		this.stats[13] = (short) this.battleMode;
		this.stats[12] = 1;
		// addCounter runs updateCounter once per point, so pathNodes gets the same periodic
		// bonuses a player would earn by spending nine points.
		for (byte i = 17; i <= 21; i++) {
			stats[i] += 9;
			addCounter(i, 9);
		}
		recalculateStats();
		onAttached();

		this.pageFlags = new short[GameData.buffStats.length];

		setCompanion(Monster.create(this));

		this.stats[0] = this.stats[1];
		this.stats[2] = this.stats[3];
	}
	/**
	 * Unlinks the action that was in the cell so its targetId and secondarySlot no longer point
	 * there. The new value is stored without linking it.
	 */
	public final void setGridCell(byte page, byte slot, int actionId) {
		if (this.gridSlots[page][slot] != -1
			&& this.gridSlots[page][slot] < this.actions.length) {
			Skill replaced = this.actions[this.gridSlots[page][slot]];
			replaced.secondarySlot = -1;
			replaced.targetId = -1;
		}
		this.gridSlots[page][slot] = actionId;
	}

	/**
	 * Keeps each action in at most one cell. The cell's previous action is unlinked, the action's
	 * own old cell is cleared, and then the action records page, slot and id.
	 */
	public final void placeAction(byte page, byte slot, int itemId, Skill action) {
		if (this.gridSlots[page][slot] != -1
			&& this.gridSlots[page][slot] < this.actions.length) {
			// 清除旧 action 的格位关联
			Skill replaced = this.actions[this.gridSlots[page][slot]];
			replaced.secondarySlot = -1;
			replaced.targetId = -1;
		}
		// 若 action 已在格位上，先清除旧位置
		if (action.targetId != -1) {
			this.gridSlots[action.slot][action.secondarySlot] = -1;
			action.secondarySlot = -1;
			action.targetId = -1;
		}
		this.gridSlots[page][slot] = itemId;
		action.targetId = itemId;
		action.slot = page;
		action.secondarySlot = slot;
	}

	public final void addLevel(int delta) {
		// Reports the new level to achievement counter 5; addMoney also ends up here.
		this.level += delta;
		Achievements.addProgress((byte) 5, this.level);
	}
	@Override
	public final void paint(Graphics g, int offsetY, int padding) {
		// Nothing is drawn while CGame.hideHero is set, including messages and buff icons.
		if (!CGame.hideHero) {
			super.paint(g, offsetY, padding);
			paintMessages(g, offsetY, padding);
			paintBuffs(g);
		}
	}
	public final void applyItemStats(Equipment item) {
		// Column 4 of the shop row (the kind field, mask 0x0FF00000) gives the sprite part as
		// value / 100; 999 means the piece has no sprite. It resets that part, any numeric set
		// part and the class base part (0 or 3) to variant 0.
		if (item != null) {
			short itemData = GameData.shopData[item.readField(267386880)][4];
			if (itemData != 999) {
				this.playEffect(itemData / 100, 0, 0);
				String setName = item.getSetName();
				if (!setName.equals("")) {
					this.playEffect(Integer.parseInt(setName) / 100, 0, 0);
				}
				if (CGame.hero.battleMode == 0) {
					this.playEffect(0, 0, 0);
				} else {
					this.playEffect(3, 0, 0);
				}
			}
		}
	}
	public final void equipItem(Equipment item, byte slot) {
		// Null empties the slot through unequipSlot; anything outside group 0 is only logged.
		int k = 0;
		if (item == null) {
			unequipSlot(slot);
		} else if (item.readField(-268435456) != 0) {
			Log2.error("XHero.putOnEquip() -> 试图装备一件不是装备的物品");
		} else {
			// Timed bonuses are lifted first, so the new bonuses and updateBuffs work on base
			// stats. They are re-applied at the end.
			refreshSlots(false);
			// The replaced piece is unlocked and passed to ShopScreen.equipItem before the slot
			// takes the new id.
			if (this.equippedIds[slot] != -1) {
				getItemById(this.equippedIds[slot]).locked = false;
				ShopScreen.equipItem(slot);
			}
			this.equippedIds[slot] = item.packedData;
			item.writeTo(this);
			updateBuffs();
			for (; k < item.bonuses.length; k++) {
				this.stats[k] += item.bonuses[k];
			}
			item.locked = true;
			refreshSlots(true);
			// Added after the stats so previewEquipStats and unequipSlot can subtract the same
			// amount.
			this.equipPower += item.getPower();
		}
	}
	@Override
	public final void setState(short newState) {
		// A new state resets the idle count and lets useSkill play its swing sound again.
		this.idleCounter = 0;
		super.setState(newState);
		this.actedThisTurn = false;
	}

	@Override
	public final boolean update() {
		boolean skipUpdate = false;
		if (attributes[3] != 8) {
			this.moveDx = -1;
			this.moveDx = -1;
			this.moveDy = -1;
			if (!hasStatus(16) && !hasStatus(32) && !hasStatus(64)) {
				switch (attributes[3]) {
				// States 0 and 1 accept everything: a cast (intent 4), an attack press (3) or hold
				// (5), a double tap (2) and a held direction (1).
				case 0:
				case 1:
					if (handleMenuInput()) {
						if (comboStep >= 0) {
							this.moveDx = 4;
							this.moveDy = attributes[15];
							setState((short) 10);
						}
					} else if (KeyInput.isNewlyPressed(16384)) {
						this.moveDx = 3;
						this.moveDy = attributes[15];
					} else if (KeyInput.isHeld(16384)) {
						this.moveDx = 5;
						this.moveDy = attributes[15];
					} else if (KeyInput.isDoubleTapped(1)) {
						this.moveDx = 2;
						this.moveDy = 2;
					} else if (KeyInput.isDoubleTapped(2)) {
						this.moveDx = 2;
						this.moveDy = 3;
					} else if (KeyInput.isDoubleTapped(4)) {
						this.moveDx = 2;
						this.moveDy = 0;
					} else if (KeyInput.isDoubleTapped(8)) {
						this.moveDx = 2;
						this.moveDy = 1;
					} else if (KeyInput.isHeld(1)) {
						this.moveDx = 1;
						this.moveDy = 2;
					} else if (KeyInput.isHeld(2)) {
						this.moveDx = 1;
						this.moveDy = 3;
					} else if (KeyInput.isHeld(4)) {
						this.moveDx = 1;
						this.moveDy = 0;
					} else if (KeyInput.isHeld(8)) {
						this.moveDx = 1;
						this.moveDy = 1;
					}
					break;
				// States 5 and 6 allow a cast or a held attack, so combos can chain.
				case 5:
				case 6:
					if (handleMenuInput()) {
						if (comboStep >= 0) {
							this.moveDx = 4;
							this.moveDy = attributes[15];
							setState((short) 10);
						}
					} else if (KeyInput.isHeld(16384)) {
						this.moveDx = 5;
						this.moveDy = attributes[15];
					}
					break;
				case 9:
					if (handleMenuInput()) {
						if (comboStep >= 0) {
							this.moveDx = 4;
							this.moveDy = attributes[15];
							setState((short) 10);
						}
					} else if (KeyInput.isNewlyPressed(16384)) {
						this.moveDx = 3;
						this.moveDy = attributes[15];
					}
					break;
				case 11:
					if (KeyInput.isHeld(16384)) {
						this.moveDx = 5;
						this.moveDy = attributes[15];
					}
					break;
				default:
					break;
				}
			} else if (KeyInput.isNewlyPressed(16)) {
				menuPage = (byte) (++menuPage % 2);
			} else if (KeyInput.isNewlyPressed(4096)) {
				ShopScreen.enterScene((byte) 2, (byte) -1);
			} else if (!KeyInput.isNewlyPressed(8192)) {
				// 受控状态下只允许使用带效果 33 的技能或消耗品
				for (byte b = 0; b < BattleTables.flagValues.length; b++) {
					if (KeyInput.isNewlyPressed(BattleTables.flagValues[b])) {
						if (gridSlots[menuPage][b] >= 0) {
							// Only an action with effect id 33 among its effect pairs may be cast;
							// any other action in the cell is ignored, and consumables still work.
							if (gridSlots[menuPage][b] < actions.length) {
								short[] ss = actions[gridSlots[menuPage][b]].getEffectIds();
								if (ss != null && ss.length != 0) {
									for (int i = 0; i < ss.length; i += 2, i = (byte) i) {
										if (ss[i] == 33) {
											comboStep = (byte) actions[gridSlots[menuPage][b]].cast(this);
											if (comboStep >= 0) {
												lastAction = actions[gridSlots[menuPage][b]];
											}
											break;
										}
									}
								}
								break;
							}
							Equipment item = (Equipment) bag.get(String.valueOf(gridSlots[menuPage][b]));
							if (item == null || item.level <= 1) {
								gridSlots[menuPage][b] = -1;
							}
							useItem(item);
						}
						break;
					}
				}
			} else {
				ShopScreen.enterScene((byte) 0, (byte) 0);
			}
			// 自动恢复（每 2 帧）
			if (autoMode) {
				// The counter cycles 1..99, 0, so HP and mana gain 50 on every second frame,
				// capped at stats[1] and stats[3].
				this.tickCounter = ++this.tickCounter % 100;
				if (this.tickCounter % 2 == 0) {
					this.stats[0] += 50;
					if (this.stats[0] > this.stats[1]) this.stats[0] = this.stats[1];
					this.stats[2] += 50;
					if (this.stats[2] > this.stats[3]) this.stats[2] = this.stats[3];
				}
			}
			if (super.lastHitTick > 0 && attributes[3] != 5) {
				super.lastHitTick--;
			}
			// Counts down each action's state[5] and its duration; a duration that reaches 0
			// removes that skill's stat bonus.
			for (byte i = (byte) this.actions.length; i > 0; i--) {
				if (actions[i - 1].state[5] > 0) {
					actions[i - 1].state[5]--;
				}
				if (actions[i - 1].duration > 0) {
					actions[i - 1].duration--;
					if (actions[i - 1].duration <= 0) {
						actions[i - 1].applyStats(false, this);
					}
				}
			}
			updateBuffs();
		}

		if (super.update()) {
			skipUpdate = true;
		} else {
			switch (attributes[3]) {
			// Sound 8 plays on the first tick. An attack press turns it into the rank-3 attack, a
			// cast switches to state 10, and otherwise the hero keeps moving until the animation
			// ends.
			case 9:
				if (idleTicks == 1) {
					SoundManager.playSfx((byte) 8);
				}
				switch (moveDx) {
				case 3:
					rank = 3;
					setState((short) 5);
					break;
				case 4:
					setState((short) 10);
					break;
				default:
					if (isIdle()) {
						setState((short) 0);
						break;
					}
					moveForward();
					break;
				}
				skipUpdate = true;
				break;

			case 10:
				// When the cast animation ends, skills 36 or 57 used at comboStep 10 reset
				// bonusDamage and credit the stat in lastTarget through updateCounter. The skill
				// is then released and the hero returns to state 0.
				raiseCooldown((short) 2);
				if (isIdle() && idleTicks > 0) {
					if ((lastAction.state[1] == 36 || lastAction.state[1] == 57) && comboStep == 10) {
						bonusDamage = 0;
						updateCounter(lastAction.lastTarget);
						lastAction.lastTarget = -1;
					}
					lastAction = null;
					setState((short) 0);
				} else {
					if (idleTicks == 0) {
						SoundManager.playSfx((byte) 7);
					}
					// For skill type 0, the first effect whose GameData.effectTypes entry has
					// column 2 equal to 1 becomes the buff for the swing.
					castEffect: switch (lastAction.state[0]) {
					case 0: {
						short[] effectIds = lastAction.getEffectIds();
						for (int k = 0; k < effectIds.length; k += 2, k = (byte) k) {
							if (GameData.effectTypes[effectIds[k]][2] == 1) {
								byte buffType = (byte) effectIds[k];
								byte skillLevel = (byte) lastAction.state[2];
								// The buff chance is the skill level times 16. Buffs 16 and 29
								// double it, the listed buffs keep it, and the others add 1. For
								// example, level 3 gives 48, 96 or 49.
								int chance = (byte) (lastAction.state[2] << 4);
								switch (buffType) {
								case 8:
								case 13:
								case 20:
								case 21:
								case 24:
								case 30:
									break;
								case 16:
								case 29:
									chance = (byte) (chance << 1);
									break;
								default:
									chance++;
									chance = (byte) chance;
									break;
								}
								useSkill(buffType, skillLevel, (byte) chance);
								break castEffect;
							}
						}
						// With no effect of that kind, the swing deals damage without a buff.
						useSkill((byte) -2, (byte) 0, (byte) 0);
						break;
					}
					case 1:
						// Skill type 1 deals damage only for skills 36 and 57 when comboStep is
						// 10.
						if (lastAction.state[1] != 36 && lastAction.state[1] != 57 || comboStep != 10) {
							break;
						}
						useSkill((byte) -2, (byte) 0, (byte) 0);
						break;
					default:
						break;
					}
				}
				skipUpdate = true;
				break;

			case 11:
				// Phase 0 waits for the wind-up animation while the attack key stays held (intent
				// 5); letting go earlier returns to state 0. Phase 1 waits for release. Phase 2
				// swings every frame with buff 3 at chance 35 until the animation ends.
				switch (shopStep) {
				case 0:
					if (isIdle()) {
						shopStep++;
						onDirectionChanged();
						break;
					}
					if (moveDx != 5) {
						setState((short) 0);
					}
					break;
				case 1:
					if (moveDx != 5) {
						shopStep++;
						onDirectionChanged();
					}
					break;
				case 2:
					raiseCooldown((short) 1);
					useSkill((byte) 3, (byte) 5, (byte) 35);
					if (isIdle()) {
						shopStep = 0;
						setState((short) 0);
					}
					break;
				default:
					break;
				}
				skipUpdate = true;
				break;
			default:
				break;
			}
		}
		return skipUpdate;
	}
	public final boolean addStatPoint(byte stat) {
		// Requires a free point in stats[22]. pathNodes is subtracted from every stat before the
		// increment and added back by onReset, so the periodic bonus from updateCounter is counted
		// once. HP and mana are kept, and stat must lie in 17 to 21.
		boolean added = false;
		if (stats[22] > 0) {
			refreshSlots(false);
			short hp = stats[0];
			short mp = stats[2];
			for (int i = 0; i < stats.length; i++) {
				stats[i] -= pathNodes[i];
			}
			stats[stat]++;
			stats[22]--;
			skillCounters[stat - 15 - 2]++;
			updateCounter(stat);
			onReset();
			stats[0] = hp;
			stats[2] = mp;
			clampStats();
			updateBuffs();
			refreshSlots(true);
			added = true;
		}
		return added;
	}
	public final boolean removeItemsOfType(byte group, short kind, short count) {
		// Reduces the first item whose group and kind match, and returns true even if count
		// exceeded its stack; it is removed once its count reaches 0.
		for (Enumeration e = this.bag.keys(); e.hasMoreElements(); ) {
			Equipment item = (Equipment) this.bag.get(e.nextElement());
			if (item.readField(-268435456) != group || item.readField(267386880) != kind) {
				continue;
			}
			item.level -= count;
			if (item.level <= 0) {
				this.bag.remove(String.valueOf(item.packedData));
			}
			return true;
		}
		return false;
	}
	@Override
	public final boolean attack(Actor target, byte attackType) {
		boolean hit = false;
		if (target.attributes[3] != 8) {
			if (CGame.actorClassIds[target.attributes[0]] == 60) {
				if (target.attributes[7] == 0) {
					target.setFrame((short) 1);
					target.idleTicks = 0;
					target.playHitEffect(false);
				}
			} else {
				if (this.companion != null && this.companion.targetUnit == null) {
					this.companion.targetUnit = target;
				}
				boolean sameFacing = target.attributes[15] == attributes[15];
				// The dodge chance is (target.stats[9] - stats[10]) / 5 plus 50 for type 0 or 30
				// otherwise, plus twice the level gap, clamped to 5..70. For example, a gap of 25
				// at equal levels gives 55 for type 0.
				short ratingGap = (short) (target.stats[9] - stats[10]);
				// 闪避率
				short dodgeChance = (short) ((attackType == 0 ? (short) (ratingGap / 5 + 50) : (short) (ratingGap / 5 + 30))
						+ (target.stats[12] - stats[12] << 1));
				if (dodgeChance < 5) {
					dodgeChance = 5;
				} else if (dodgeChance > 70) {
					dodgeChance = 70;
				}
				// A target under status 64, 32 or 16, or one facing the same way as the hero,
				// cannot dodge. On a dodge, a target with attributes[42] equal to 3 turns and
				// counterattacks at a random rank.
				if (!target.hasStatus(64) && !target.hasStatus(32) && !target.hasStatus(16)
					&& !sameFacing && GraphicsUtil.randomPercent() < dodgeChance) {
					CGame.aniPlayer.addEntry(CGame.bgAnimId, (short) 37, target.attributes[8],
						(short) (target.attributes[9] - 30), (short) 4);
					target.raiseCooldown((short) 3);
					if (target.attributes[42] == 3 && target.attributes[3] != 5) {
						target.setDirection(target.angleTo(this));
						target.rank = (byte) GraphicsUtil.randomInRange(0, 3);
						target.setState((short) 5);
					}
				} else {
					switch (attackType) {
					case 0: {
						short minDamage;
						short rawDamage;
						switch (attributes[3]) {
						case 5:
						case 11:
							// Normal and hold attacks: stats[4] plus rank * level / 2 minus
							// target.stats[5], with a floor of stats[4] / 8 + rank. For example,
							// 80 + (2 * 10 >> 1) - 30 gives 60, with a floor of 12.
							rawDamage = (short) (stats[4] + (rank * stats[12] >> 1) - target.stats[5]);
							minDamage = (short) ((stats[4] >> 3) + rank);
							break;
						case 10: {
							short base = stats[4];
							minDamage = (short) (stats[4] >> 3);
							// A cast scales stats[4] by b + b * (level - 1) * 20 / 100 percent,
							// where b is bonus 11 of the skill. For example, b = 150 at level 3
							// gives 210%, so 80 becomes 168, minus 30 defense gives 138.
							rawDamage = (short) ((this.lastAction != null
								? (short) (stats[4] * (this.lastAction.getBonuses()[11]
								+ this.lastAction.getBonuses()[11] * (this.lastAction.state[2] - 1) * 20 / 100) / 100)
								: base) - target.stats[5]);
							break;
						}
						default:
							minDamage = 0;
							rawDamage = 0;
							break;
						}
						setStatusFlag(2);
						// Crit chance is stats[8] percent, capped at 60.
						short critChance = stats[8] > 60 ? (short) 60 : stats[8];
						recoverMana((short) 2);
						short damage = (short) (applyBuffDamage(target, rawDamage, attackType) + bonusDamage);
						// Adds a random percentage from GraphicsUtil.randomByte(5) of the base
						// damage.
						short total = (short) (damage + GraphicsUtil.randomByte(5) * damage / 100);
						boolean isCrit;
						if (GraphicsUtil.randomPercent() < critChance) {
							short doubled = (short) (total << 1);
							setStatusFlag(4);
							// A crit doubles the damage and adds statFactors[3] / 128 of the
							// doubled value. For example, 50 becomes 100, and with factor 64 it
							// becomes 150.
							total = (short) (doubled + (short) (statFactors[3] * doubled >> 7));
							isCrit = true;
						} else {
							isCrit = false;
						}
						// The result is raised to the floor and capped at 9999 before it is shown
						// and applied.
						if (total > minDamage) {
							minDamage = total;
						}
						if (minDamage > 9999) {
							minDamage = 9999;
						}
						if (isCrit) {
							target.playHitEffect(true);
							CGame.aniPlayer.addText(String.valueOf(minDamage), (byte) 27, target.attributes[8], (short) (target.attributes[9] - 30));
						} else {
							target.playHitEffect(false);
							CGame.aniPlayer.addText(String.valueOf(minDamage), (byte) 17, target.attributes[8], (short) (target.attributes[9] - 30));
						}
						target.takeDamage((short) -minDamage);
						// A kill moves the target to state 8. Otherwise a target without cooldown,
						// and without attributes[42] equal to 3, turns toward the hero and plays
						// hit reaction 6.
						if (target.stats[0] <= 0) {
							target.setState((short) 8);
						} else if (target.cooldown == 0 && target.attributes[42] != 3) {
							target.hitType = (byte) getFrameLowBits();
							target.setDirection(target.angleTo(this));
							target.setState((short) 6);
						}
						hit = true;
						break;
					}
					case 1: {
						// Type 1 uses stats[6] against target.stats[7], with the skill multiplier
						// only in state 10. The total is first raised to target.stats[6] / 8, then
						// after the crit roll to stats[6] / 8, and capped at 12999.
						short rawDamage = (short) ((this.lastAction != null && attributes[3] == 10
							? (short) (stats[6] * (this.lastAction.getBonuses()[11]
							+ this.lastAction.getBonuses()[11] * (this.lastAction.state[2] - 1) * 20 / 100) / 100) : stats[6])
							- target.stats[7]);
						short minDamage = (short) (stats[6] >> 3);
						setStatusFlag(2);
						short critChance = stats[8] > 60 ? (short) 60 : stats[8];
						short damage = (short) (applyBuffDamage(target, rawDamage, attackType) + bonusDamage);
						short total = (short) (damage + GraphicsUtil.randomByte(1) * damage / 100);
						if (total < target.stats[6] >> 3) {
							total = (short) (target.stats[6] >> 3);
						}
						boolean isCrit;
						if (GraphicsUtil.randomPercent() < critChance) {
							short doubled = (short) (total << 1);
							setStatusFlag(4);
							total = (short) (doubled + (short) (statFactors[3] * doubled >> 7));
							isCrit = true;
						} else {
							isCrit = false;
						}
						if (total <= minDamage) {
							total = minDamage;
						}
						if (total > 12999) {
							total = 12999;
						}
						if (isCrit) {
							target.playHitEffect(true);
							CGame.aniPlayer.addText(String.valueOf(total), (byte) 27, target.attributes[8], (short) (target.attributes[9] - 30));
						} else {
							target.playHitEffect(false);
							CGame.aniPlayer.addText(String.valueOf(total), (byte) 17, target.attributes[8], (short) (target.attributes[9] - 30));
						}
						target.takeDamage((short) -total);
						if (target.stats[0] <= 0) {
							target.setState((short) 8);
						} else if (target.cooldown == 0 && target.attributes[42] != 3) {
							target.hitType = (byte) getFrameLowBits();
							target.setState((short) 6);
						}
						recoverMana((short) 2);
						hit = true;
						break;
					}
					default:
						break;
					}
				}
			}
		}
		return hit;
	}
	public final boolean setupCompanion(Monster newPet) {
		this.setCompanion(newPet);
		return true;
	}
	public final boolean useItem(Equipment item) {
		// Only group-1 goods are used, and only those of subtype 0 and kind other than 6 or 7 are
		// used by the hero and counted down. Kinds 6 and 7 go to a ready pet when companions are
		// enabled. Other subtypes open dialog 1/7. Returns true only when one unit was consumed.
		boolean consumed = false;
		if (item != null && item.readField(-268435456) == 1) {
			if (item.getSubType() == 0) {
				if (item.getKind() != 6 && item.getKind() != 7) {
					// A set name containing "pet" creates a new companion through setCompanion.
					if (item.getSetName().indexOf("pet") >= 0) {
						this.setCompanion(Monster.create(this));
					}
					for (int j = 0; j < 12; j++, j = (byte) j) {
						if (item.getStats()[j] > 0) {
							if (j == 0) {
								// A positive argument to takeDamage heals, capped at stats[1].
								this.takeDamage(item.getStats()[j]);
								this.showMessage((byte) 4, "生命+" + item.getStats()[j]);
							} else if (j == 2) {
								this.addMana(item.getStats()[j]);
								this.showMessage((byte) 4, "魔源+" + item.getStats()[j]);
							} else {
								this.stats[j] += item.getStats()[j];
							}
						}
					}
					short[] reqs = item.getRequirements();
					// Requirement pairs are buff type and sign: a negative sign removes that buff,
					// and a positive sign adds it for 12 ticks.
					for (int bi = 0; bi < reqs.length; bi += 2, bi = (byte) bi) {
						if (reqs[bi + 1] < 0) {
							this.removeBuffByType((byte) reqs[bi], (byte) 12, (short) 1);
						} else if (reqs[bi + 1] > 0) {
							this.addBuff((byte) reqs[bi], (byte) 12, (short) 1);
						}
					}
					// Kind 12 brings back a pet that is not ready at a quarter of its maximum HP.
					if (item.getKind() == 12 && this.companion != null && !this.companion.ready) {
						this.companion.stats[0] = (short) (this.companion.stats[1] >> 2);
						Monster.pauseTimer = 20;
						Monster.tutorialDone = true;
					}
					item.level--;
					if (item.level <= 0) {
						this.bag.remove(String.valueOf(item.packedData));
					}
					consumed = true;
				} else if (this.companion != null && !this.companion.ready) {
					CGame.showTip("当前状态不可以使用");
				} else if (this.companion != null && CGame.companionEnabled) {
					this.companion.useItem(item);
				}
			} else {
				CGame.showDialog((byte) 1, (byte) 7);
			}
		}
		return consumed;
	}
	// callers' names for the members named in each body
	public final void addMoney(int amount) {
		// Forwards to addLevel.
		addLevel(amount);
	}
	public final Equipment findItem(int itemType, byte level) {
		return findItemByType(itemType, level);
	}
	public final Equipment findItem(int packedId) {
		return getItemById(packedId);
	}
	public final void refreshSkills() {
		setBattleState();
	}
	public final void revive() {
		onRest();
	}
	public final void equip(Equipment item, byte slot) {
		equipItem(item, slot);
	}
	// resets the sprite parts of the item (applyItemStats)
	public final void unequip(Equipment item) {
		applyItemStats(item);
	}
	// dresses the sprite parts of the item (addEquipStats)
	public final void applyChange(Equipment item) {
		addEquipStats(item);
	}
	// puts goods into the shared storage (addItem)
	public static void equipItem(Equipment item, short count) {
		addItem(item, count);
	}
	public final void removeEquipment(Equipment item, byte count) {
		// equipment is kept one piece per key, so the piece itself leaves the bag
		this.bag.remove(String.valueOf(item.packedData));
	}
	public final boolean removeItems(Equipment item, short itemCount) {
		// Requires the full count in stock; otherwise the stack is left unchanged and false is
		// returned. For example, 2 in stock with 3 requested fails.
		boolean consumed;
		if (item == null) {
			consumed = false;
		} else {
			Equipment stored = (Equipment) this.bag.get(String.valueOf(item.packedData));
			if (stored != null && stored.level >= itemCount) {
				stored.level -= itemCount;
				if (stored.level <= 0) {
					this.bag.remove(String.valueOf(item.packedData));
				}
				consumed = true;
			} else {
				consumed = false;
			}
		}
		return consumed;
	}
	@Override
	public final boolean tryStep(short dir) {
		boolean moved = false;
		super.tryX = attributes[8];
		super.tryY = attributes[9];
		short startX = super.tryX;
		short startY = super.tryY;
		moveTry(dir, this.stats[14]);
		if (attributes[4] == 100 || TileMap.getDataAt(super.tryX, super.tryY) == 0) {
			// While dashing, any actor on a pixel between the start and the target cancels the
			// step and leaves dashing set.
			if (this.dashing) {
				// 途经的格子被占用时不移动
				if (dir == 0) {
					for (int i = startX - 1; i > super.tryX; i--) {
						if (CGame.findNearbyActor(this, (short) i, super.tryY) != null)
							return moved;
					}
				} else if (dir == 1) {
					for (int i = startX + 1; i < super.tryX; i++) {
						if (CGame.findNearbyActor(this, (short) i, super.tryY) != null)
							return moved;
					}
				} else if (dir == 2) {
					for (int i = startY - 1; i > super.tryY; i--) {
						if (CGame.findNearbyActor(this, super.tryX, (short) i) != null)
							return moved;
					}
				} else if (dir == 3) {
					for (int i = startY + 1; i < super.tryY; i++) {
						if (CGame.findNearbyActor(this, super.tryX, (short) i) != null)
							return moved;
					}
				}
				this.dashing = false;
			}
			if (CGame.findNearbyActor(this, super.tryX, super.tryY) == null) {
				setPosition(super.tryX, super.tryY);
			}
			moved = true;
		} else {
			// 不可通行：贴紧当前格子的边缘
			switch (dir) {
			case 0:
				// For example, moving +x from x 30 by 8 reaches 38, which is blocked; 38 >> 4 << 4
				// is 32, minus 1 gives 31, flush against the blocked cell. Moving -x snaps to the
				// left edge of the current cell instead.
				super.tryX = (short) (attributes[8] >> 4 << 4);
				break;
			case 1:
				super.tryX = (short) (super.tryX >> 4 << 4);
				super.tryX--;
				break;
			case 2:
				super.tryY = (short) (attributes[9] >> 4 << 4);
				break;
			case 3:
				super.tryY = (short) (super.tryY >> 4 << 4);
				super.tryY--;
				break;
			}
			// The slide happens only when it changes the position and the step is positive.
			if ((super.tryX != attributes[8] || super.tryY != attributes[9]) && this.stats[14] > 0) {
				setPosition(super.tryX, super.tryY);
				moved = true;
			}
		}
		return moved;
	}
	public final Equipment[] findItems(int itemType, byte level) {
		// Collects unlocked group-0 pieces of the given kind; level is not compared, and the
		// second pass copies them into an array sized by the first.
		int resultIdx = 0;
		Hashtable grouped = new Hashtable();
		int dCount = 0;
		for (Enumeration e = this.bag.keys(); e.hasMoreElements(); ) {
			Equipment item = (Equipment) this.bag.get(e.nextElement());
			if (item.readField(-268435456) == 0 && item.getKind() == itemType && !item.locked) {
				grouped.put(String.valueOf(item.packedData), item);
				dCount++;
			}
		}
		Equipment[] result = new Equipment[dCount];
		for (Enumeration e = grouped.keys(); e.hasMoreElements(); ) {
			Equipment item = (Equipment) grouped.get(e.nextElement());
			if (item.readField(-268435456) == 0 && item.getKind() == itemType) {
				result[resultIdx++] = item;
			}
		}
		return result;
	}
	public final short[] previewEquipStats(Equipment newItem, byte slot) {
		// Equips the candidate, diffs the first 12 stats against the snapshot, removes it,
		// re-wears the old piece and restores the whole stats array. The slot ends as before, and
		// is empty if it was empty.
		Equipment oldItem = this.getItemById(this.equippedIds[slot]);
		short[] statsOld = new short[12];
		short[] statsSnap = new short[this.stats.length];
		System.arraycopy(this.stats, 0, statsSnap, 0, statsSnap.length);
		System.arraycopy(this.stats, 0, statsOld, 0, statsOld.length);
		this.equipItem(newItem, slot);
		for (int i = statsOld.length - 1; i >= 0; i--) {
			statsOld[i] = (short) (this.stats[i] - statsOld[i]);
		}
		this.unequipSlot(slot);
		if (oldItem != null) {
			this.equipItem(oldItem, slot);   // 恢复原装备
		}
		for (int i = this.stats.length - 1; i >= 0; i--) {
			this.stats[i] = statsSnap[i];
		}
		return statsOld;
	}
	@Override
	public final void onAttached() {
		// Sets the walking step stats[14] from the animation preset; tryStep uses it.
		stats[14] = FrameData.presets[attributes[6]].getMoveStep(BattleTables.jobTable[1][0]);
	}
	public final void addEquipStats(Equipment item) {
		// The part from column 4 of the shop row (value / 100) gets variant value % 10. The class
		// base part (0 or 3) gets a variant from the gem slot count. A numeric set name g adds
		// part g / 100 with variant g % 10; for example, 1203 gives part 12, variant 3.
		if (item != null) {
			short itemData = GameData.shopData[item.readField(267386880)][4];
			if (itemData != 999) {
				this.playEffect(itemData / 100, itemData % 10, 0);
				int part;
				if (CGame.hero.battleMode == 0) {
					part = 0;
				} else {
					part = 3;
				}
				// The slot count selects variant 0 to 3. Three slots at level 11 or higher use variant 4.
				if (item.slotCount == 3 && item.getLevel() >= 11) {
					this.playEffect(part, 4, 0);
				} else if (item.slotCount == 3) {
					this.playEffect(part, 3, 0);
				} else if (item.slotCount == 2) {
					this.playEffect(part, 2, 0);
				} else if (item.slotCount == 1) {
					this.playEffect(part, 1, 0);
				} else {
					this.playEffect(part, 0, 0);
				}
				String setGroupId = item.getSetName();
				if (!setGroupId.equals("")) {
					int g = Integer.parseInt(setGroupId);
					this.playEffect(g / 100, g % 10, 0);
				}
			}
		}
	}
	@Override
	public final void takeDamage(short delta) {
		int ui = 0;
		if (delta > 0) {
			this.stats[0] += delta;
			if (this.stats[0] > this.stats[1]) {
				this.stats[0] = this.stats[1];
			}
		} else {
			if (this.hasStatus(64)) {
				this.clearStatus(64);
				for (byte k = (byte) (this.buffs.length - 1); k >= 0; k--) {
					if (this.buffs[k] != null && this.buffs[k].data[0] == 0 && !this.hasStatus(64)) {
						this.removeBuff(k);
						break;
					}
				}
			}
			this.stats[0] += this.statFactors[1] * delta >> 7;
			// Potion types 0, 1 and 2 are tried in order, and the loop stops after the first one
			// that is consumed.
			if (this.stats[0] < 0) {
				this.stats[0] = 0;
			} else if (this.autoSell && this.stats[0] < this.stats[1] >> 1) {
				// 生命低于一半时自动使用药品
				for (; ui < 3 && !this.hasItem(ItemManager.packType((short) ui)); ui++, ui = (byte) ui) {
				}
			}
		}
	}
	public final boolean isAttackMode() {
		// True in states 0, 1, 3, 4 and 9.
		boolean result = false;
		switch (attributes[3]) {
		case 0:
		case 1:
		case 3:
		case 4:
		case 9:
			result = true;
			break;
		default:
			break;
		}
		return result;
	}
	public final boolean addItemToBag(Equipment item, short itemCount) {
		// Returns false only when a group-0 add finds the bag full; each piece, the original
		// included, gets a new serial. Group-1 goods join an existing stack or start one with
		// level set to the count.
		switch (item.readField(-268435456)) {
		case 0:
			if (isBagFull(itemCount)) {
				CGame.showTip("包裹已满");
				return false;
			}
			item.writeField(65535, this.nextItemSerial++);
			this.bag.put(String.valueOf(item.packedData), item);
			for (--itemCount; itemCount > 0; --itemCount) {
				Equipment copy = ItemManager.copyGoods(item);
				copy.writeField(65535, this.nextItemSerial++);
				this.bag.put(String.valueOf(copy.packedData), copy);
			}
			return true;
		case 1: {
			Equipment existing = (Equipment) this.bag.get(String.valueOf(item.packedData));
			if (existing == null) {
				item.level = itemCount;
				this.bag.put(String.valueOf(item.packedData), item);
			} else {
				existing.level += itemCount;
			}
		}
			break;
		default:
			break;
		}
		return true;
	}
	public final short[] getNegativeStats(byte slot) {
		// The slot must hold a piece; a piece without extraValues yields twelve zeros.
		Equipment item = this.getItemById(this.equippedIds[slot]);
		short[] result = new short[12];
		if (item.extraValues != null) {
			for (int i = result.length - 1; i >= 0; i--) {
				result[i] = (short) -item.extraValues[i];
			}
		}
		return result;
	}
	@Override
	public final void onDirectionChanged() {
		// The animation phase comes from the combo rank in state 5, the hit type in 6, comboStep -
		// 1 in 10 and shopStep in 11. For example, state 5 at rank 2 facing 3 uses column 11.
		int frame = 0;
		switch (attributes[3]) {
		case 5:
			frame = this.rank;
			break;
		case 6:
			frame = super.hitType;
			break;
		case 10:
			frame = this.comboStep - 1;
			break;
		case 11:
			frame = this.shopStep;
			break;
		default:
			break;
		}
		// 动画编号 = 阶段 * 4 + 方向
		super.setFrame(BattleTables.jobTable[attributes[3]][(frame << 2) + attributes[15]]);
	}
	public final void unequipSlot(byte itemSlot) {
		// The reverse of equipItem's stat part: the bonuses and power are removed and the sprite
		// is reset. Timed skill bonuses are not lifted here.
		if (this.equippedIds[itemSlot] != -1) {
			Equipment item = (Equipment) this.bag.get(String.valueOf(this.equippedIds[itemSlot]));
			item.locked = false;
			this.equippedIds[itemSlot] = -1;
			for (int i = 0; i < item.bonuses.length; i++) {
				this.stats[i] -= item.bonuses[i];
			}
			item.readFrom(this);
			this.equipPower -= item.getPower();
		}
	}
	@Override
	public final void addMana(short amount) {
		int bi = 3;
		// Gains are capped at stats[3] and losses floored at 0.
		if (amount > 0) {
			this.stats[2] += amount;
			if (this.stats[2] > this.stats[3]) this.stats[2] = this.stats[3];
		} else {
			this.stats[2] += amount;
			if (this.stats[2] < 0) this.stats[2] = 0;
			// Below half mana, potion types 3, 4 and 5 are tried in order until one is consumed.
			if (this.autoSell && this.stats[2] < this.stats[3] >> 1) {
				// 魔源低于一半时自动使用药品
				for (; bi < 6 && !this.hasItem(ItemManager.packType((short) bi)); bi++, bi = (byte) bi) {
				}
			}
		}
	}
	@Override
	public final void onIdle() {
		// Acts on the stored intent unless status 16, 32 or 64 holds: 1 walks, 2 enters state 9, 3
		// attacks at the next combo rank, and 4 casts.
		this.idleCounter = (short) (++this.idleCounter % 600);
		if (!hasStatus(16) && !hasStatus(32) && !hasStatus(64)) {
			if (this.moveDy != -1 && this.attributes[15] != this.moveDy) {
				this.setDirection(this.moveDy);
			}
			switch (moveDx) {
			case 1:
				this.setState((short) 1);
				break;
			case 2:
				this.setState((short) 9);
				break;
			case 3:
				this.rank = this.nextComboStep();
				this.setState((short) 5);
				break;
			case 4:
				this.setState((short) 10);
				break;
			default:
				break;
			}
		}
	}
	@Override
	public final void onMove() {
		// With no intent the hero returns to idle. While still walking, it turns to moveDy and
		// steps; a blocked step tries the two sides scored by tryMoveDirection.
		switch (this.moveDx) {
		case -1:
			setState((short) 0);
			break;
		case 2:
			setState((short) 9);
			break;
		case 3:
			this.rank = this.nextComboStep();
			setState((short) 5);
			break;
		case 4:
			setState((short) 10);
			break;
		default:
			break;
		}

		if (attributes[3] == 1) {
			if (this.moveDy != -1 && this.attributes[15] != this.moveDy) {
				this.setDirection(this.moveDy);
			}
			if (!tryStep(attributes[15])) {   // 按当前方向走不通时尝试两侧
				short leftDir = getLeftDirection();
				short rightDir = getRightDirection();
				short leftScore = tryMoveDirection(attributes[15], leftDir);
				short rightScore = tryMoveDirection(attributes[15], rightDir);
				// A score of 127 on both sides means no sidestep. Otherwise the lower score wins,
				// and ties go to rightDir.
				if (leftScore != 127 || rightScore != 127) {
					if (leftScore < rightScore) {
						tryStep(leftDir);
					} else {
						tryStep(rightDir);
					}
				}
			}
		}
	}
	@Override
	public final void onAttack() {
		// Swings every frame with no buff until the attack animation ends.
		this.useSkill((byte) -1, (byte) 0, (byte) 0);
		if (isIdle()) {
			this.setState((short) 0);
		}
	}
	public final boolean hasAbnormalStatus() {
		// True when any buff of type 1 is active.
		boolean readyAction = true;
		for (byte i = (byte) (this.buffs.length - 1); i >= 0; i--) {
			if (this.buffs[i] != null && this.buffs[i].isType((short) 1)) {
				return readyAction;
			}
		}
		readyAction = false;
		return readyAction;
	}
	@Override
	public final void onHit() {
		// Hit reaction. Sound 6 plays on tick 1. When the animation ends, 3 mana is recovered and
		// the combo rank, hit type and shopStep reset.
		raiseCooldown((short) 3);
		tryAutoAttack(false);
		if (idleTicks == 1) {
			SoundManager.playSfx((byte) 6);
		}
		if (isIdle()) {
			recoverMana((short) 3);
			setState((short) 0);
			super.hitType = 0;
			this.rank = 0;
			this.shopStep = 0;
		}
	}
	@Override
	public final void tryRecover() {
		// Death: the first tick sets flag 64. Once the animation ends, the cast and flags are
		// cleared and the game moves to state 4.
		if (idleTicks == 0) {
			setFlag(64);
		} else if (idleTicks > 0 && isIdle()) {
			this.lastAction = null;
			this.bonusDamage = 0;
			this.clearFlag(16);
			this.clearFlag(64);
			this.clearFlag(8);

			CGame.changeState((byte) 4);
		}
	}
	public final void clearPending() {
		this.resting = false;
		this.restCount = 0;
	}
	@Override
	public final void onDamage(short stars) {
		// Raises stats[12] by stars, capped at 200. For example, 198 + 5 stops at 200 and counts
		// 2. Each level grants 3 points, and levels up to 100 also raise stats 19 and 21, plus 17
		// (battleMode 0) or 18.
		short old = this.stats[12];
		if (this.stats[12] + stars > 200) {
			stars = (short) (200 - old);
			this.stats[12] = 200;
		} else {
			this.stats[12] += stars;
			CGame.hero.equipPower += stars * 10;
		}
		Achievements.addProgress((byte) 4, this.stats[12]);
		this.stats[22] += stars * 3;
		this.expTotal += stars * 3;
		this.recalculateStats();
		// For example, from 99 with 3 stars only i = 1 stays within 100, so one automatic
		// increment is made.
		for (int i = 1; i <= stars && old + i <= 100; i++) {
			this.stats[19]++;
			addCounter((byte) 19, 1);
			this.stats[21]++;
			addCounter((byte) 21, 1);
			if (CGame.hero.battleMode == 0) {
				this.stats[17]++;
				addCounter((byte) 17, 1);
			} else {
				this.stats[18]++;
				addCounter((byte) 18, 1);
			}
		}
		// recalculateStats rebuilt the base without pathNodes, so they are added back before HP
		// and mana are refilled.
		this.onReset();
		this.stats[0] = this.stats[1];
		this.stats[2] = this.stats[3];
		if (CGame.gameState == 3) {
			CGame.showDialog((byte) 0, (byte) 17);
		}
		if (this.stats[12] == 200) {
			CGame.showDialog((byte) 1, (byte) 24);
		}
	}
	public final void accumulateXp(short amount) {
		if (attributes[3] != 8 && this.stats[12] < 200) {
			// The gain is (statFactors[4] >> 7) * amount * ShopScreen.expRatio; a factor of 256
			// doubles it. Nothing is gained in state 8 or at level 200.
			this.expProgress = (int) (this.expProgress + (this.statFactors[4] >> 7) * amount * ShopScreen.expRatio);
			int progress = this.expProgress;
			if (progress >= this.expToNext) {
				// Each onDamage recalculates expToNext, so every level-up in the loop subtracts
				// the cost of the level being left.
				while (progress >= this.expToNext) {
					progress -= this.expToNext;
					this.onDamage((short) 1);
				}
				this.expProgress = progress;
				SoundManager.playSfx((byte) 9);
				if (!this.autoMode) {
					CGame.aniPlayer.addEntry(CGame.bgAnimId, (short) 8, this.attributes[8], this.attributes[9], (short) 4);
				}
			}
		}
	}
	@Override
	public final void recalculateStats() {
		// HP and mana are kept across the rebuild; the base comes from level stats[12] and class
		// stats[13].
		short hp = this.stats[0];
		short mp = this.stats[2];

		short[] computed = Actor.computeStatsForLevel(this.stats[12], this.stats[13]);
		System.arraycopy(computed, 0, this.stats, 0, computed.length);
		// For example, level 1 needs 1 * 1 * 45 / 10 + 20 + 30 = 54, and level 10 needs 450 + 200
		// + 30 = 680.
		this.expToNext = this.stats[12] * this.stats[12] * 45 / 10 + this.stats[12] * 20 + 30;

		this.onAttached();
		this.resetModifiers();

		// 装备加成
		for (byte i = 0; i < 5; i++) {
			// Bonuses from the five worn pieces are added to the first 12 stats, and each is kept
			// at 1 or more.
			Equipment item = this.getItemById(this.equippedIds[i]);
			if (item != null) {
				for (byte j = 0; j < 12; j++) {
					this.stats[j] += item.bonuses[j];
					if (this.stats[j] <= 0) this.stats[j] = 1;
				}
			}
		}

		this.decayBuffs();

		this.stats[0] = hp;
		this.stats[2] = mp;
		this.clampStats();
	}

	@Override
	public final void onReset() {
		// Adds the pathNodes extras to every stat. Callers run it after a rebuild, or after
		// subtracting them, so the extras are counted once.
		for (int i = 0; i < this.stats.length; i++) {
			this.stats[i] += this.pathNodes[i];
		}
	}
}
