/*
 * Drives one game session with Play's simulated keys and frames, acting as a player would, and
 * asserts on CGame and Hero state. The tests run in name order and build on each other: a_ enters
 * the field, later tests reuse that hero and scene, and several restore autoMode or
 * companionEnabled for the next test. The helpers move the hero by holding one direction key at a
 * time, chosen from the differences in attributes[8] and [9]. Every wait has a wall-clock deadline
 * that fails the test with a message.
 */
package game;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.*;

/** Battle in field play: attacking, kill rewards and drops, the companion, level-up, hotkey skills, the death menu.
 * Skill projectiles; arena waves (scene 14, sceneFlags 2). One game, run in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {

	/**
	 * The key currently held down, 0 for none. All helpers share it, so only one key is held at a
	 * time.
	 */
	private static int held;

	/** Holds key k (0 = none), releasing the previous one. */
	private static void hold(int k) {
		// Asking for the same key again changes nothing, so the key stays held across frames
		// instead of being pressed again.
		if (k != held) {
			if (held != 0) Play.game.keyReleased(held);
			if (k != 0) Play.game.keyPressed(k);
			held = k;
		}
	}

	/** From the title or the town, as a player: new game, dialogs, walk to the door into the field (scene 1). */
	private static void toField() {
		Play.start();
		// A limit of 40 seconds; frames are played until the field is reached, and the test fails
		// with the message after that.
		long end = System.currentTimeMillis() + 40000;
		while (CGame.currentScene != 1 || CGame.gameState != 3) {
			assertTrue("reaching the field", System.currentTimeMillis() < end);
			boolean walk = CGame.gameState == 3 && CGame.currentScene == 0;
			// In the town the hero walks right until x 320, then up toward the door; in other
			// states no direction is held.
			hold(walk ? (CGame.hero.attributes[8] < 320 ? Play.RIGHT : Play.UP) : 0);
			// FIRE advances any state other than 3, 2 and 11; in those three states only a frame
			// is played.
			if (CGame.gameState != 3 && CGame.gameState != 2 && CGame.gameState != 11) Play.key(Play.FIRE); else Play.frames(1);
		}
		hold(0);
		// the field's opening script: close its dialog, then play stays in state 3
		for (int n = 0; n < 15; n++) {
			// Setting n back to 0 restarts the count, so the loop ends only after 15 frames in a
			// row in state 3.
			if (CGame.gameState != 3) { n = 0; Play.key(Play.FIRE); }
			Play.frames(1);
		}
	}

	/** The nearest live monster, waiting for a respawn if all are dead. */
	private static CombatUnit nearestMonster() {
		long end = System.currentTimeMillis() + 30000;
		// Picks the nearest monster by Manhattan distance and skips hidden actors (flag 128), dead
		// ones and the trailer actor.
		while (true) {
			CombatUnit m = null;
			for (Actor a : CGame.actors) {
				// (the field's trailer actor stays idle after its trailer: left out)
				if (a instanceof CombatUnit && a.stats[0] > 0 && !a.hasFlag(128) && CGame.findTrailerGroup(a.attributes[1]) < 0
						&& (m == null || dist(a) < dist(m))) m = (CombatUnit) a;
			}
			if (m != null) return m;
			assertTrue("a monster in the field", System.currentTimeMillis() < end);
			hold(0);
			// When nothing is alive, the keys are released and frames are played so that a respawn
			// can happen.
			Play.frames(5);
		}
	}

	private static int dist(Actor a) {
		return Math.abs(a.attributes[8] - CGame.hero.attributes[8]) + Math.abs(a.attributes[9] - CGame.hero.attributes[9]);
	}

	/** Walks next to the monster (same row, facing it); true once there. */
	private static boolean besides(Actor m) {
		int dx = m.attributes[8] - CGame.hero.attributes[8], dy = m.attributes[9] - CGame.hero.attributes[9];
		// Moves horizontally first until within 24 px, then vertically until within 4 px, and only
		// then holds no key. For example, dx 30 and dy 10 hold RIGHT; dx 20 and dy 10 hold DOWN.
		hold(Math.abs(dx) > 24 ? (dx > 0 ? Play.RIGHT : Play.LEFT) : Math.abs(dy) > 4 ? (dy > 0 ? Play.DOWN : Play.UP) : 0);
		Play.frames(1);
		// held is 0 only when the choice above picked no key, which is the in-position case.
		return held == 0;
	}

	/** Lets a monster hit a hero left with 1 HP (and no regeneration) until the death menu opens. */
	private static void dieInField() {
		CGame.hero.autoMode = false;
		CGame.companionEnabled = false;
		long end = System.currentTimeMillis() + 60000;
		while (CGame.gameState != 4) {
			assertTrue("the death menu " + CGame.gameState + " " + CGame.currentScene, System.currentTimeMillis() < end);
			// HP is clamped to 1 on every loop pass, so the next hit kills the hero whatever
			// healing happened in between.
			CGame.hero.stats[0] = (short) Math.min(CGame.hero.stats[0], 1);
			if (CGame.gameState == 3) besides(nearestMonster()); else Play.frames(1);
		}
		hold(0);
		CGame.companionEnabled = true;
	}

	/** Attacking: fire next to a monster (of about the hero's level) hits it until it dies; the kill gives
	 * experience and money, and its drop, walked over, is picked up. The companion is kept out of it. */
	@Test
	public void a_attackKillDropPickup() {
		toField();
		CGame.companionEnabled = false;
		Hero h = CGame.hero;
		CombatUnit m = null;
		// The last CombatUnit with stats[12] of at least 90 is chosen; the assertion fails if
		// there is none.
		for (Actor a : CGame.actors) if (a instanceof CombatUnit && a.stats[12] >= 90) m = (CombatUnit) a;
		assertNotNull("the strong field monster", m);
		int exp = h.expProgress, kills = h.kills, stock = stock();
		long end = System.currentTimeMillis() + 20000;
		while (m.stats[0] > 0) {
			assertTrue("killing the monster", System.currentTimeMillis() < end);
			if (besides(m)) Play.key(Play.FIRE);
		}
		hold(0);
		// the reward comes when its death animation has played
		Play.until("experience", () -> h.expProgress > exp);
		assertEquals(kills + 1, h.kills);
		Play.until("its drop", () -> drop() != null);
		// Walks to the drop with a 4 px tolerance on each axis until the stock count rises; the
		// deadline is the kill deadline plus 20 seconds.
		while (stock() == stock) {
			CollectTask d = drop();
			assertTrue("picking up the drop " + (d == null ? "-" : d.attributes[8] + "," + d.attributes[9] + " " + d.stats[0]) + " hero " + h.attributes[8] + "," + h.attributes[9], System.currentTimeMillis() < end + 20000);
			int dx = d == null ? 0 : d.attributes[8] - h.attributes[8], dy = d == null ? 0 : d.attributes[9] - h.attributes[9];
			hold(Math.abs(dx) > 4 ? (dx > 0 ? Play.RIGHT : Play.LEFT) : Math.abs(dy) > 4 ? (dy > 0 ? Play.DOWN : Play.UP) : 0);
			Play.frames(1);
		}
		hold(0);
		CGame.companionEnabled = true;
	}

	/** Pickups go to Hero.itemsById (static; stacks count in level). */
	private static int stock() {
		int n = Hero.itemsById.size();
		// A stack counts by its level, so picking up one more of a stacked item still raises the
		// total.
		for (java.util.Enumeration e = Hero.itemsById.elements(); e.hasMoreElements();) n += ((Equipment) e.nextElement()).level;
		return n;
	}

	private static CollectTask drop() {
		// Returns the first visible CollectTask, or null while none is on the field.
		for (Actor a : CGame.actors) if (a instanceof CollectTask && !a.hasFlag(128)) return (CollectTask) a;
		return null;
	}

	/** Level-up: experience reaching the threshold raises the level, gives 3 stat points and refills HP and MP. */
	@Test
	public void c_levelUp() {
		Hero h = CGame.hero;
		int level = h.stats[12], points = h.stats[22];
		h.autoMode = false;
		h.stats[0] = 1;
		while (h.stats[12] == level) h.accumulateXp((short) Math.min(30000, h.expToNext - h.expProgress));
		h.autoMode = true;
		assertEquals(level + 1, h.stats[12]);
		assertEquals(points + 3, h.stats[22]);
		assertEquals(h.stats[1], h.stats[0]);
		assertTrue(h.expToNext > 0 && h.expProgress < h.expToNext);
	}

	/** The companion: when the hero swings (turned away from the monster), it attacks the monster itself. */
	@Test
	public void b_companionFights() {
		Monster pet = CGame.hero.companion;
		assertTrue("the companion is out", pet != null && pet.ready);
		CombatUnit m = nearestMonster();
		short hp = m.stats[0];
		long end = System.currentTimeMillis() + 20000;
		while (m.stats[0] == hp) {
			assertTrue("the companion hitting the monster", System.currentTimeMillis() < end);
			if (besides(m)) {
				// Facing away before firing keeps the hero's own swing off the monster, so any HP
				// loss must come from the companion.
				int away = m.attributes[8] > CGame.hero.attributes[8] ? Play.LEFT : Play.RIGHT;
				Play.game.keyPressed(away);
				Play.frames(1);
				Play.game.keyReleased(away);
				Play.key(Play.FIRE);
			}
		}
	}

	/** Hotkey skills: a skill put on key 1 is cast by that key (mana paid, cooldown started); an empty key does
	 * nothing; without mana the cast is refused. */
	@Test
	public void d_hotkeySkill() {
		Hero h = CGame.hero;
		h.autoMode = false; // the new game's hero regenerates mana every other frame
		Skill s = h.actions[3], t = h.actions[4];
		// After this placement, key '3' must cast nothing and key '1' must cast s, as the
		// assertions below check.
		h.placeAction((byte) 0, (byte) 0, 3, s);
		short mp = h.stats[2];
		Play.key('3');
		assertEquals("empty hotkey", mp, h.stats[2]);
		Play.key('1');
		// The mana must drop by exactly s.getValue(0).
		assertEquals("mana paid", mp - s.getValue((byte) 0), h.stats[2]);
		h.stats[2] = 0;
		// t is placed elsewhere with the mana at 0, so pressing '3' must leave t.state[5] at 0 and
		// the mana unchanged.
		h.placeAction((byte) 0, (byte) 1, 4, t);
		Play.key('3');
		assertEquals("no mana, no cast", 0, t.state[5]);
		assertEquals(0, h.stats[2]);
		h.autoMode = true;
	}

	/** Skill projectiles: the cast animation's flagged frame throws SkillEffect 0 (flyer 0, flying right), which hits
	 * the monster ahead (no fire key is pressed, and the companion is kept out). */
	@Test
	public void d_skillProjectile() {
		Hero h = CGame.hero;
		CGame.companionEnabled = false;
		h.placeAction((byte) 0, (byte) 0, 3, h.actions[3]);
		CombatUnit m = nearestMonster();
		short hp = m.stats[0];
		boolean thrown = false;
		long end = System.currentTimeMillis() + 30000;
		while (m.stats[0] == hp) {
			assertTrue("a projectile hitting the monster", System.currentTimeMillis() < end);
			// When the hero is more than 24 px from the spot 26 px left of the monster, or more
			// than 12 px off its row, the hero is moved next to the monster at once.
			if (Math.abs(m.attributes[8] - 26 - h.attributes[8]) > 24 || Math.abs(m.attributes[9] - h.attributes[9]) > 12) {
				// a chase can last long: step in 34 px left of it, the last steps are walked
				h.attributes[8] = (short) (m.attributes[8] - 34);
				h.attributes[9] = m.attributes[9];
			}
			int dx = m.attributes[8] - 26 - h.attributes[8], dy = m.attributes[9] - h.attributes[9];
			boolean around = dx < -6 && h.attributes[8] > m.attributes[8] - 20 && Math.abs(dy) < 34; // the monster is in the way
			boolean there = !around && dx > -6 && dx < 4 && Math.abs(dy) <= 4; // 22..32 px to its left: within the throw
			hold(there ? 0 : around ? (m.attributes[9] > 80 ? Play.UP : Play.DOWN) : dx <= -6 || dx >= 4 ? (dx > 0 ? Play.RIGHT : Play.LEFT) : dy > 0 ? Play.DOWN : Play.UP);
			// The skill key is pressed only in position and while attributes[3] is not 10;
			// otherwise a frame is played.
			if (there && h.attributes[3] != 10) Play.key('1'); else Play.frames(1);
			// thrown stays true once a SkillEffect has appeared in any frame.
			for (Actor a : CGame.actors) thrown |= a instanceof SkillEffect;
		}
		hold(0);
		assertTrue("thrown by the cast", thrown);
		CGame.companionEnabled = true;
	}

	/** Death menu, entry 0: reviving costs 4 gold (saved at once) and puts the hero back at full health. */
	@Test
	public void e_deathThenRevive() {
		dieInField();
		assertTrue(CGame.hero.revivable);
		int gold = CGame.gold;
		// FIRE chooses entry 0 of the death menu.
		Play.key(Play.FIRE);
		Play.until("play again", () -> CGame.gameState == 3);
		assertEquals(gold - 4, CGame.gold);
		assertEquals(CGame.hero.stats[1], CGame.hero.stats[0]);
	}

	/** Too little gold to revive opens the purchase prompt (tap its cancel to close); entry 2 goes to the title. */
	@Test
	public void f_noGoldThenTitle() {
		dieInField();
		// 3 gold is one short of the 4 that the revive costs.
		CGame.gold = 3;
		Play.key(Play.FIRE);
		assertTrue("purchase prompt", ShopScreen.revivePrompt);
		assertEquals(4, CGame.gameState);
		assertEquals(3, CGame.gold);
		// Taps element 4 of layout panel 48, the cancel of the prompt.
		Play.tapElement(48, 4);
		assertFalse(ShopScreen.revivePrompt);
		// Two steps down select entry 2.
		Play.key(Play.DOWN);
		Play.key(Play.DOWN);
		Play.key(Play.FIRE);
		Play.until("the title", () -> CGame.gameState == 1);
	}

	/** Entry 1: back to town (scene 15) through the cover transition, alive. */
	@Test
	public void g_deathThenTown() {
		toField();
		dieInField();
		// One step down selects entry 1.
		Play.key(Play.DOWN);
		Play.key(Play.FIRE);
		Play.until("the town", () -> CGame.currentScene == 15 && CGame.gameState == 3);
		assertTrue(CGame.hero.stats[0] > 0);
	}

	private static int fighting() {
		int n = 0;
		// Counts the visible CombatUnits, living or not.
		for (Actor a : CGame.actors) if (a instanceof CombatUnit && !a.hasFlag(128)) n++;
		return n;
	}

	/** Arena waves: the town's door on its left (scene 15 is a town too) leads to the arena; the wave waits for its
	 * banner, then fights restLimit monsters in the arena looks; each kill is counted and pays arena points; the
	 * last one ends the wave, and the next wave starts with a new banner and restLimit fresh monsters. The arena's
	 * door leads back to the town; a second visit, left after one kill before, again starts with restLimit monsters and
	 * ends its wave only when all of them are dead. */
	@Test
	public void h_arenaWaves() {
		toArena(15);
		// Scene flag 2 marks the arena, and a wave waits for its banner before the battle begins.
		assertTrue(CGame.hasFlag((byte) 2) && CGame.waveStartPending && !CGame.inBattle);
		Play.until("the first wave", () -> CGame.inBattle);
		assertEquals(CGame.restLimit, fighting());
		int points = CGame.hero.hpBonus;
		// Four kills: waveKills goes 1, 2, 3, then back to 0 when the fourth kill ends the wave,
		// and each kill adds one to hpBonus, which holds the arena points.
		for (int k = 1; k <= 4; k++) {
			kill();
			assertEquals(k % 4, CGame.waveKills);
			assertEquals(points + k, CGame.hero.hpBonus);
		}
		assertEquals(1, GameConfig.variables[53]);
		assertTrue(CGame.waveStartPending && !CGame.inBattle);
		Play.until("the next wave", () -> CGame.inBattle);
		assertEquals(CGame.restLimit, fighting());
		kill();
		// Holds LEFT while in the arena (scene 14) until play resumes in the town, scene 0.
		Play.until("the door back", () -> {
			hold(CGame.gameState == 3 && CGame.currentScene == 14 ? Play.LEFT : 0);
			return CGame.currentScene == 0 && CGame.gameState == 3;
		});
		hold(0);
		toArena(0);
		Play.until("the second visit's wave", () -> CGame.inBattle);
		assertEquals(CGame.restLimit, fighting());
		// With all but one monster killed, the wave must still be running.
		for (int k = 1; k < CGame.restLimit; k++) kill();
		assertTrue("the wave goes on while a monster lives", CGame.inBattle);
		kill();
		assertFalse(CGame.inBattle);
	}

	/** Kills one living arena monster, as Hero.attack's lethal hit does. */
	private static void kill() {
		for (Actor a : CGame.actors) if (a instanceof CombatUnit && !a.hasFlag(128) && a.stats[0] > 0) {
			// Arena monsters use look 11 or looks 30 to 37; any other look fails the test.
			assertTrue("an arena look", a.attributes[6] == 11 || a.attributes[6] >= 30 && a.attributes[6] <= 37);
			// Damage of -32000 followed by state 8 stands for a lethal hit; the three frames below
			// let the game count the kill.
			a.takeDamage((short) -32000);
			a.setState((short) 8);
			break;
		}
		Play.frames(3);
	}

	/** Under control (status 16), a hotkey whose potion stack is gone from the bag is emptied, as outside control. */
	@Test
	public void i_usedUpHotkeyUnderControl() {
		Hero h = CGame.hero;
		Equipment potion = ItemManager.createGoods((short) 1, (short) 2, (byte) 0, false);
		// Inside Play.onGame the potion is taken out of the bag and put on hotkey slot [0][0]
		// under status 16; the single press of '1' must then clear the slot to -1.
		Play.onGame(() -> {
			h.bag.remove(String.valueOf(potion.packedData));
			h.menuPage = 0;
			h.gridSlots[0][0] = potion.packedData;
			h.setStatusFlag(16);
		});
		Play.key('1');
		Play.onGame(() -> h.clearStatus(16));
		assertEquals(-1, h.gridSlots[0][0]);
	}

	/** At a high level, experience left over past 32767 is kept for the next level. */
	@Test
	public void i_levelUpKeepsLargeLeftover() {
		Hero h = CGame.hero;
		int[] left = new int[1];
		Play.onGame(() -> {
			h.onDamage((short) (92 - h.stats[12]));
			h.statFactors[4] = 256;
			h.expProgress = h.expToNext - 1;
			// The expected leftover is the progress plus 2 * 20000 * expRatio minus the threshold,
			// kept as an int so that it can exceed 32767.
			left[0] = (int) (h.expProgress + 2 * 20000 * ShopScreen.expRatio) - h.expToNext;
			h.accumulateXp((short) 20000);
		});
		assertTrue(left[0] > 32767);
		assertEquals(93, h.stats[12]);
		assertEquals(left[0], h.expProgress);
	}

	/** Buffs taken off: a rage buff (type 16) leaves the hero's own rage as it was; a type-17 buff added per turn
	 * (mode 1, so it never changed the stats) ends without a fault. */
	@Test
	public void i_buffReverts() {
		Hero h = CGame.hero;
		byte[] rage = new byte[1];
		Play.onGame(() -> {
			h.rageLevel = 1;
			byte slot = h.addBuff((byte) 16, (byte) 3, (short) 0);
			h.buffs[slot].applyOnUse();
			rage[0] = h.rageLevel;
			h.removeBuff(slot);
		});
		// While the buff is applied the rage level reads 7; after removal it is back at 1.
		assertEquals(7, rage[0]);
		assertEquals(1, h.rageLevel);
		short[] stats = h.stats.clone();
		// A type-17 buff added and removed at once must leave every stat as it was.
		Play.onGame(() -> h.removeBuff(h.addBuff((byte) 17, (byte) 12, (short) 1)));
		assertArrayEquals(stats, h.stats);
		h.rageLevel = 0;
	}

	/** Equipment put into the storage two at a time keeps both pieces. */
	@Test
	public void i_storageKeepsEachPiece() {
		Equipment sword = ItemManager.createGoods((short) 0, (short) 3, (byte) 0, false);
		int n = Hero.itemsById.size();
		// Adding two copies must add two entries to itemsById, one for each piece.
		Play.onGame(() -> Hero.addItem(sword, (short) 2));
		assertEquals(n + 2, Hero.itemsById.size());
	}

	/** From the town (scene 0 or 15), through its door on the left into the arena. */
	private static void toArena(int town) {
		Play.until("the arena door", () -> {
			// Holds UP while the hero is below y 124, then LEFT toward the door, until state 11
			// begins.
			hold(CGame.gameState != 3 || CGame.currentScene != town ? 0 : CGame.hero.attributes[9] > 124 ? Play.UP : Play.LEFT);
			return CGame.gameState == 11;
		});
		hold(0);
		// State 11 is the transition; the arena is scene 14 once the state is back at 3.
		Play.until("the arena", () -> CGame.currentScene == 14 && CGame.gameState == 3);
	}
}
