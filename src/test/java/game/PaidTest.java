/*
 * Drives the paid-item panel (game state 14) through real key presses and taps, and checks
 * ChargeManager's notice and purchased flags and the hero fields a purchase changes. The helpers
 * chain: openMallItem and dieWithoutGold both begin with toPlay, so a test can start from whatever
 * state the previous one left, then walk menus until state 14 shows. Connection.setSendSucceeds is
 * static and shared by every test in the JVM. Each test that switches it on switches it off again
 * once its paid step is done.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import unnamed.ShopScreen;


public class PaidTest {

	/**
	 * Job 6: system menu, mall, "buy money" (paid item 2). The panel shows the fee; confirm sends
	 * through the SMS stand-in, which answers unpaid: failure, with retry and back. After the
	 * test's own setSendSucceeds(true) the retry pays, and back grants the 50000.
	 */
	@Test
	public void mallPurchaseFailsUnpaidThenPays() {
		// One DOWN from the mall's first entry; the notice assert below confirms which fee panel
		// opened.
		openMallItem(1);
		// Money is held in the hero's level field, so the grant is measured against this value.
		int money = CGame.hero.level;
		assertTrue(ChargeManager.notice, ChargeManager.notice.startsWith("购买金币：资费2元"));
		// SOFT1 confirms and sends; with sending off, the notice turns to 发送失败 and nothing is
		// marked purchased.
		Play.key(Play.SOFT1);
		Play.until("the unpaid failure", () -> "发送失败".equals(ChargeManager.notice));
		assertFalse(ChargeManager.purchased[2]);
		// SOFT1 on the failure retries, which shows the fee panel again rather than sending at
		// once.
		Play.key(Play.SOFT1);
		Play.until("the retry's fee panel", () -> ChargeManager.notice.startsWith("购买金币"));
		// Switched on only now, so the first send failed and this retry is the one that pays.
		Connection.setSendSucceeds(true);
		Play.key(Play.SOFT1);
		Play.until("the payment", () -> "购买金币成功".equals(ChargeManager.notice));
		assertTrue(ChargeManager.purchased[2]);
		// The purchase is recorded on payment, but the money arrives only when the panel is left.
		assertEquals("nothing granted before back", money, CGame.hero.level);
		Play.key(Play.SOFT2);
		// Back returns to state 10, the mall, and the 50000 has been added by then.
		Play.until("the mall again", () -> CGame.gameState == 10);
		assertEquals(money + 50000, CGame.hero.level);
		Connection.setSendSucceeds(false);
	}

	/**
	 * The panel's touch buttons and the unpaid paths: back at the fee sends nothing; back after
	 * a failed send leaves without the grant (paid item 3, five levels).
	 */
	@Test
	public void backWithoutPayingGrantsNothing() {
		// Two DOWNs select the mall's third entry, whose grant would show in stats[12].
		openMallItem(2);
		short level = CGame.hero.stats[12];
		// The last sent text, kept so the test can prove that backing out of the fee panel sent
		// nothing.
		String sent = Connection.lastText;
		// Element 4 of layout panel 34 is the panel's back button; element 3, used below,
		// confirms.
		Play.tapElement(34, 4);
		Play.until("the mall", () -> CGame.gameState == 10);
		assertEquals(sent, Connection.lastText);
		Play.key(Play.FIRE);
		Play.until("the panel again", () -> CGame.gameState == 14);
		Play.tapElement(34, 3);
		Play.until("the unpaid failure", () -> "发送失败".equals(ChargeManager.notice));
		Play.tapElement(34, 4);
		Play.until("the mall", () -> CGame.gameState == 10);
		assertFalse(ChargeManager.purchased[3]);
		assertEquals(level, CGame.hero.stats[12]);
	}

	/**
	 * Job 6 from the death menu: "复活" with less than 4 gold opens the "购买复活" prompt, whose yes
	 * leads (state 119) to paid item 1's panel. Unpaid, the hero stays dead; paid, back grants the
	 * revive (potions, full HP) and play goes on. Back without paying goes to the title.
	 */
	@Test
	public void deathMenuBuysRevive() {
		dieWithoutGold();
		assertTrue(ChargeManager.notice, ChargeManager.notice.startsWith("购买复活"));
		Play.tapElement(34, 3);
		Play.until("the unpaid failure", () -> "发送失败".equals(ChargeManager.notice));
		// stats[0] is compared with stats[1] after the revive, so 0 here means the hero is still
		// dead after the unpaid send.
		assertEquals(0, CGame.hero.stats[0]);
		Play.tapElement(34, 3);
		Play.until("the retry's fee panel", () -> ChargeManager.notice.startsWith("购买复活"));
		// findItem returns null when the hero has no such item; that counts as 0, so the +20 check
		// below holds in both cases.
		int potions = CGame.hero.findItem(2, (byte) 1) == null ? 0 : CGame.hero.findItem(2, (byte) 1).level;
		Connection.setSendSucceeds(true);
		Play.tapElement(34, 3);
		Play.until("the payment", () -> "购买复活成功".equals(ChargeManager.notice));
		assertTrue(ChargeManager.purchased[1]);
		Connection.setSendSucceeds(false);
		assertEquals("nothing granted before back", 0, CGame.hero.stats[0]);
		Play.tapElement(34, 4);
		// The revive is applied on this back, not at payment, and play (state 3) resumes.
		Play.until("play again", () -> CGame.gameState == 3);
		assertEquals(CGame.hero.stats[1], CGame.hero.stats[0]);
		assertEquals(potions + 20, CGame.hero.findItem(2, (byte) 1).level);
		// A second death with sending off again: this time back at the fee panel ends at the
		// title.
		dieWithoutGold();
		Play.tapElement(34, 4);
		Play.until("the title", () -> CGame.gameState == 1);
	}

	/** From play: a lethal hit, the death menu, "复活" with 3 gold, the prompt's yes, the fee panel. */
	private static void dieWithoutGold() {
		toPlay();
		Play.onGame(() -> {
			// Run through onGame so the hit and the state change take effect together between
			// frames.
			CGame.hero.takeDamage((short) -32000);
			CGame.hero.setState((short) 8);
		});
		Play.until("the death menu", () -> CGame.gameState == 4);
		// Set once the death menu shows, so 3 gold is what the revive check sees and the buy
		// prompt opens instead.
		CGame.gold = 3;
		Play.key(Play.FIRE);
		Play.until("the buy-revive prompt", () -> ShopScreen.revivePrompt);
		// Element 5 of panel 48 is the prompt's yes.
		Play.tapElement(48, 5);
		Play.until("the revive's fee panel", () -> CGame.gameState == 14);
	}

	/** From the splash, the title, play or a menu left open: play. */
	private static void toPlay() {
		// States 0 and 1 are the splash and the title, which need the full path into a game.
		if (CGame.gameState <= 1) {
			Play.toField();
		}
		// At most four backs, stopping as soon as state 3 shows.
		for (int i = 0; i < 4 && CGame.gameState != 3; i++) {
			Play.key(Play.SOFT2);
		}
	}

	/** From play (or a menu left open): system menu, its mall tab, the mall's entry n, confirm. */
	private static void openMallItem(int n) {
		toPlay();
		Play.key(Play.SOFT2);
		Play.until("the system menu", () -> CGame.gameState == 10);
		// Three DOWNs reach the mall tab; FIRE opens it with the cursor on its first entry.
		for (int i = 0; i < 3; i++) {
			Play.key(Play.DOWN);
		}
		Play.key(Play.FIRE);
		for (int i = 0; i < n; i++) {
			Play.key(Play.DOWN);
		}
		Play.key(Play.FIRE);
		Play.until("the paid-item panel", () -> CGame.gameState == 14);
	}
}
