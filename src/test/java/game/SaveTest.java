/*
 * Covers saving, sound and achievements. saveSurvivesRestart never starts the game in this JVM. It
 * launches SaveRun twice as child processes with the same temporary user.home, so the second run
 * reads the file record stores the first one wrote. The other two tests share this JVM's single
 * game, started by Play, and read SoundManager's private fields through Play.field.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.media.Player;
import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioSystem;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.SoundManager;

/** One game per JVM: the sound test starts at the splash, so the names keep it first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

	/**
	 * Job 7, save and load across a restart: one JVM starts a new game in slot 1 and buys in the
	 * gem mall (the buy saves: +10000 money for 5 gold, which also reaches the "rich"
	 * achievement); a second JVM on the same file record stores picks slot 1 and finds it all.
	 */
	@Test
	public void saveSurvivesRestart() throws Exception {
		File home = Files.createTempDirectory("save-home").toFile();
		String first = run(home, "save");
		// A fresh home has never been saved to, so slot 1 shows its unused label.
		assertTrue(first, first.contains("SLOT 存档尚未使用!"));
		// By these figures a new game starts with 1 money and 999 gold: 1 + 10000 = 10001, and 999
		// - 5 = 994.
		assertTrue(first, first.contains("RESULT money=10001 gold=994 scene=0 rich=true money5=10001"));
		String second = run(home, "load");
		// On load, slot 1 is labelled with the saved hero at level 101, the level a new hero
		// starts at.
		assertTrue(second, second.contains("SLOT 雷斯纳 等级:101"));
		// The save phase played for at least a second, so the saved time must not read all zeros.
		assertFalse("the slot's play time", second.contains("时间:0:0:0"));
		assertTrue(second, second.contains("RESULT money=10001 gold=994 scene=0 rich=true money5=10001"));
	}

	/**
	 * Job 7, sound: the splash's "music on" starts the menu music (0.mid), settings turn effects
	 * and music to 50, the town starts its own music (1.mid); attacks play effects. There is no
	 * audio device here, so players may fail to open: play must go on.
	 */
	@Test
	public void musicAndEffectsFollowTheGame() throws Exception {
		Play.start();
		Play.key(Play.FIRE);
		Play.until("the main menu", () -> CGame.gameState == 1);
		// Read through private fields, since SoundManager keeps its players to itself.
		assertEquals(0, get("currentMusicId"));
		assertEquals(Player.STARTED, ((Player) get("musicPlayer")).getState());
		Play.key(Play.DOWN);
		Play.key(Play.FIRE);
		Play.until("the settings", () -> CGame.menuState == 2);
		// FIRE on the settings' first entry sets both volumes, to 50.
		Play.key(Play.FIRE);
		assertEquals((byte) 50, get("sfxVolume"));
		assertEquals((byte) 50, SoundManager.musicVolume);
		// Back, then UP, leaves the cursor on the main menu's first entry, where toField starts.
		Play.key(Play.SOFT2);
		Play.key(Play.UP);
		Play.toField();
		assertEquals(1, CGame.musicId);
		assertEquals(1, get("currentMusicId"));
		assertEquals(Player.STARTED, ((Player) get("musicPlayer")).getState());
		assertEquals(11, ((Player[]) get("sfxPlayers")).length);
		// Java Sound throws if a bundled file is missing or unparsable, so these calls check the
		// effect files and 1.mid.
		for (String name : (String[]) get("SFX_FILES")) {
			AudioSystem.getAudioFileFormat(SoundManager.class.getResource("/bin/sound/" + name));
		}
		MidiSystem.getSequence(SoundManager.class.getResource("/bin/sound/1.mid"));
		// counters[0] counts play time; growing by 500 after four attacks shows the game kept
		// running once the effects played.
		int time = Achievements.counters[0];
		for (int i = 0; i < 4; i++) {
			Play.key(Play.FIRE);
		}
		Play.until("play going on", () -> Achievements.counters[0] > time + 500 && CGame.gameState == 3);
	}

	/** Achievements: play time adds up, and the level goal (10; a new hero starts at 101) is reached and told in play. */
	@Test
	public void playCountsAchievements() {
		// The order is fixed by name, so this usually follows the sound test into play; otherwise
		// it reaches play itself.
		if (CGame.gameState != 3) {
			Play.toField();
		}
		int time = Achievements.counters[0];
		Play.frames(10);
		// Ten frames must add at least 500, at least 50 a frame on average.
		assertTrue(Achievements.counters[0] >= time + 500);
		assertEquals("成长", Achievements.achievementNames[9]);
		// Both tiers of the level achievement are done, since the starting level 101 is past the
		// goal of 10.
		assertTrue(Achievements.achievementDone[3][0] && Achievements.achievementDone[3][1]);
		assertFalse("one minute of play is not reached yet", Achievements.achievementDone[0][0]);
	}

	private static Object get(String field) {
		return Play.field(SoundManager.class, field);
	}

	private static String run(File home, String phase) throws IOException, InterruptedException {
		// Same java binary and classpath as this JVM, headless AWT, and user.home pointed at the
		// temporary directory holding the file record stores.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
				"-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), "game.SaveRun", phase)
				.redirectErrorStream(true).start();
		// Stderr is merged into stdout and read in full before waitFor, so the child never stalls
		// on a full pipe; a nonzero exit fails with that output as the message.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(out, 0, p.waitFor());
		return out;
	}
}
