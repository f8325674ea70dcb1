/*
 * Plays levels on the shared running game through Player, which reads, sets and calls the game's
 * fields and methods and presses keys. The tests cover each level's setup, the clock and the
 * pause, winning and losing, the saved results and the music. Each test opens its level from the
 * main menu with play and, through FromTheMenu, goes back there afterwards.
 */
package Main;

import static org.junit.Assert.*;

import org.junit.Test;

/** A level's course, from its map to its end and the way back to the menu. */
public class CourseTest extends FromTheMenu {

	static Object play(int number) {
		// Makes the level unlocked and the furthest reached before Fire on the menu opens it.
		int[] unlocked = (int[]) Player.get(Player.screen(), "levelUnlocked");
		unlocked[number] = 1;
		Player.set(Player.screen(), "unlockedLevels", number);
		Player.key(Player.FIRE);
		Player.waitForLevel("level " + number);
		return Player.level();
	}

	static int levelInt(String name) {
		return (Integer) Player.get(Player.level(), name);
	}

	static void win(int timeLeft) {
		// An empty board makes the next playing tick call win; that tick first takes its elapsed
		// ms off timeLeft, so the score comes out at or just under timeLeft / 100.
		Player.set(Player.level(), "timeLeft", timeLeft);
		Player.set(Player.level(), "board", Player.newBoard(new int[0][]));
		Player.waitFor("the level won", () -> levelInt("state") == 2);
	}

	@Test
	public void eachLevelSetsUpItsOwnMapAndTimeLimit() {
		Object level = play(1);
		java.util.Set<String> maps = new java.util.HashSet<String>();
		for (int n = 1; n <= 18; n++) {
			Player.set(level, "levelNumber", n);
			Player.call(level, "restart");
			int[][] cells = (int[][]) Player.get(Player.get(level, "board"), "cells");
			assertTrue(LevelTest.count(cells) >= 20);
			// Each map's printed form must differ from those of all the levels before it.
			assertTrue(maps.add(java.util.Arrays.deepToString(cells)));
			assertEquals(n <= 6 ? 180000 : n <= 12 ? 210000 : 240000, levelInt("timeLeft"));
		}
	}

	@Test
	public void theTimeRunsWhilePlayingAndStopsWhilePaused() throws InterruptedException {
		play(1);
		// Level 1 starts at 180000 ms, so this waits for one second of play.
		Player.waitFor("a second gone", () -> levelInt("timeLeft") <= 179000);
		Player.key(Player.FIRE);
		Player.key(Player.SOFT_RIGHT);
		Player.waitFor("the pause", () -> levelInt("state") == 1);
		int left = levelInt("timeLeft");
		// Off play handleTick takes no time off yet keeps lastTick current, so the clock stays
		// put.
		Thread.sleep(300);
		assertEquals(left, levelInt("timeLeft"));
		// the panel shows over the bubble on its way up
		assertNotNull(Player.get("Bouncer", "head"));
		javax.microedition.lcdui.Image frame = javax.microedition.lcdui.Image.createImage(360, 640);
		Player.call(Player.level(), "paint", frame.getGraphics());
		int[] seen = new int[1];
		frame.getRGB(seen, 0, 1, 40, 460, 1, 1);
		assertEquals(0x204860, seen[0] & 0xffffff);
		// A tap with no swipe is an ok, which resumes from the pause.
		Player.tap(180, 300); // play on
		Player.waitFor("play", () -> levelInt("state") == 0);
		Player.waitFor("the time running", () -> levelInt("timeLeft") < left);
	}

	@Test
	public void aWonLevelSavesItsBestScoreAndStarAndUnlocksTheNext() {
		play(3);
		win(85000);
		int score = levelInt("score");
		// 85000 ms gives at most 850 points, a little less for the time the winning tick takes
		// off.
		assertTrue(score > 840 && score <= 850);
		assertEquals(1, levelInt("star")); // silver
		assertEquals(score, Player.record("scoreStore", 3));
		assertEquals(1, Player.record("starStore", 3));
		// Level 4's flag is checked as bit 4 of the packed lockStore record.
		assertEquals(1, (Player.record("lockStore", 1) >> 4) & 1);
		assertEquals(4, Player.record("scoreStore", 21)); // Play goes on from level 4

		Player.key(Player.SOFT_RIGHT); // the next level
		Player.waitFor("level 4", () -> levelInt("levelNumber") == 4 && levelInt("state") == 0);
		// Set back to 3 so the next wins are measured against level 3's saved records.
		Player.set(Player.level(), "levelNumber", 3);
		// About 100 points: no star, and neither saved record is replaced.
		win(10000); // a worse score
		assertEquals(-1, levelInt("star"));
		assertEquals(score, Player.record("scoreStore", 3));
		assertEquals(1, Player.record("starStore", 3));
		Player.call(Player.level(), "restart");
		// About 1100 points beats the saved score and earns gold.
		win(110000); // a better one
		assertEquals(levelInt("score"), Player.record("scoreStore", 3));
		assertEquals(0, Player.record("starStore", 3)); // gold
		Player.key(Player.SOFT_LEFT);
		Player.waitFor("the main menu", () -> Player.state() == 0);
		assertEquals(0, ((int[]) Player.get(Player.screen(), "levelStars"))[3]);
		assertNull(Player.get(Player.manager(), "game"));
	}

	@Test
	public void theStarOfAScore() {
		int[] scores = { 99999, 1000, 999, 800, 799, 600, 599, 0 };
		int[] stars = { 0, 0, 1, 1, 2, 2, -1, -1 };
		for (int i = 0; i < scores.length; i++) {
			assertEquals("score " + scores[i], stars[i], Player.call("LevelGame", "starFor", scores[i]));
		}
	}

	@Test
	public void theLastLevelWonGoesBackToTheMenu() {
		play(18);
		win(50000);
		assertEquals(-1, levelInt("star"));
		// With no level after it, an ok after the win goes back to the menu, and unlockedLevels
		// stays at 18.
		Player.key(Player.SOFT_RIGHT);
		Player.waitFor("the main menu", () -> Player.state() == 0);
		assertEquals(18, Player.get(Player.screen(), "unlockedLevels"));
	}

	@Test
	public void aLostLevelIsPlayedAgainOrLeft() {
		play(2);
		// A one-bubble board cannot be won, so 1 ms left ends the level lost on the next tick.
		Player.set(Player.level(), "board", Player.newBoard(new int[][] { { 1 } }));
		Player.set(Player.level(), "timeLeft", 1);
		Player.waitFor("the level lost", () -> levelInt("state") == 3);
		// An ok on the lost panel restarts the level with its full time.
		Player.key(Player.FIRE);
		Player.waitFor("level 2 again", () -> levelInt("state") == 0 && levelInt("timeLeft") > 179000);
		Player.set(Player.level(), "timeLeft", 1);
		Player.waitFor("the level lost", () -> levelInt("state") == 3);
		Player.key(Player.SOFT_LEFT);
		Player.waitFor("the main menu", () -> Player.state() == 0);
	}

	@Test
	public void theMusicStopsWhileALevelLoadsAndPlaysOnceItHasLoaded() {
		Player.waitFor("the menu music", () -> Player.music() == 3);
		Player.key(Player.FIRE);
		Player.waitFor("the music stopped", () -> Player.music() == 0);
		Player.waitForLevel("the level");
		Player.waitFor("the level's music", () -> Player.playing());
		// The first soft-left press pauses the level; the second leaves it from the pause panel.
		Player.key(Player.SOFT_LEFT);
		Player.key(Player.SOFT_LEFT);
		Player.waitFor("the main menu", () -> Player.state() == 0);
		Player.waitFor("the menu music", () -> Player.music() == 3);
	}
}
