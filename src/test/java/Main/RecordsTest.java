/*
 * Starts the game with records kept in files under a fresh home directory, checks the records its
 * first start writes, and then wins level 1. After leaving through the exit screen, it starts the
 * game again and reads the score, star and unlock that the win saved.
 */
package Main;

import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.Test;

public class RecordsTest {

	@Test
	public void theFirstStartCreatesTheRecordsAndALaterStartReadsWhatALevelSaved() throws Exception {
		// A new directory each run makes this start the first.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		Player.startToMenu("file", Player.SOFT_LEFT);
		Object first = Player.midlet();
		assertEquals(3, Player.record("lockStore", 1)); // levels 0 and 1
		assertEquals(1, Player.record("scoreStore", 21)); // Play goes on from level 1
		assertEquals(0, Player.record("scoreStore", 1));
		// No star yet reads as -1.
		assertEquals(-1, Player.record("starStore", 1));

		// win level 1 with 90 s left: 900, a silver star
		Player.key(Player.FIRE);
		Player.waitForLevel("level 1");
		Object level = Player.level();
		Player.set(level, "timeLeft", 90000);
		// An empty board wins the level outright.
		Player.set(level, "board", Player.newBoard(new int[0][]));
		Player.waitFor("the level won", () -> (Integer) Player.get(level, "state") == 2);
		int score = (Integer) Player.get(level, "score");
		// The score can fall below 900 because the clock runs on before the win is seen.
		assertTrue(score > 850 && score <= 900);

		Player.key(Player.SOFT_LEFT);
		Player.waitFor("the main menu", () -> Player.state() == 0);
		// Left from entry 1 wraps to 6, the exit entry.
		Player.key(Player.LEFT);
		Player.key(Player.FIRE);
		Player.waitFor("the exit screen", () -> Player.state() == 6);
		Player.key(Player.SOFT_RIGHT);
		// The restart below gets a new MIDlet object, so the change marks the old game's end.
		Player.waitFor("the end of the game", () -> Player.midlet() != first);

		Player.startToMenu("file", Player.SOFT_LEFT);
		Object screen = Player.screen();
		assertEquals(score, ((int[]) Player.get(screen, "levelBestScore"))[1]);
		assertEquals(1, ((int[]) Player.get(screen, "levelStars"))[1]);
		assertEquals(1, ((int[]) Player.get(screen, "levelUnlocked"))[2]);
		assertEquals(0, ((int[]) Player.get(screen, "levelUnlocked"))[3]);
		assertEquals(2, Player.get(screen, "unlockedLevels"));
	}
}
