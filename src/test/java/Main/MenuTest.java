/*
 * Drives the running game through Player's key, tap and reflection helpers. Most steps send an
 * input and then poll a field of the current screen until it holds the expected value, so a wrong
 * result surfaces as a timeout. The open helper waits for the screen state to equal the menu entry
 * number: entry 2 reaches state 2 (level list), 3 music, 4 credits and 5 help, while 0 is the main
 * menu. Tests that start a level leave it through playedLevel, so each ends back at the main menu.
 */
package Main;

import static org.junit.Assert.*;

import org.junit.Test;

/** The main menu and the screens it opens, in one running game. */
public class MenuTest extends FromTheMenu {

	/**
	 * Reads an int field of whatever screen object the manager holds now, so it follows screen
	 * changes.
	 */
	static int screenInt(String name) {
		return (Integer) Player.get(Player.screen(), name);
	}

	/**
	 * Passes only once the field reaches the value; a key that changes nothing but should keep the
	 * value still passes immediately.
	 */
	static void press(int key, String field, int value) {
		Player.key(key);
		Player.waitFor(field + " " + value, () -> screenInt(field) == value);
	}

	static void select(int entry) {
		// Entries run 1 to 6; stepping right from 6 expects 1, since 6 % 6 + 1 = 1.
		while (screenInt("menuIndex") != entry) {
			press(Player.RIGHT, "menuIndex", screenInt("menuIndex") % 6 + 1);
		}
	}

	static void open(int entry) {
		select(entry);
		Player.key(Player.FIRE);
		// Relies on an entry's number being the state it opens.
		Player.waitFor("menu entry " + entry, () -> Player.state() == entry);
	}

	/** Waits for the level to load, then pauses it and goes back to the menu. */
	static void playedLevel(int number) {
		Player.waitForLevel("the level");
		assertEquals(number, Player.get(Player.level(), "levelNumber"));
		Player.key(Player.SOFT_LEFT);
		// The second key is sent only after state 1 (paused) is seen, so it leaves the pause
		// rather than repeating the first press.
		Player.waitFor("the pause", () -> (Integer) Player.get(Player.level(), "state") == 1);
		Player.key(Player.SOFT_LEFT);
		Player.waitFor("the main menu", () -> Player.state() == 0);
	}

	@Test
	public void theMainMenuCyclesItsSixEntriesByKeysAndTaps() {
		select(1);
		// Left from entry 1 wraps to 6, and key code 54 steps right from 6 back to 1.
		press(Player.LEFT, "menuIndex", 6);
		press(54, "menuIndex", 1);
		press(Player.RIGHT, "menuIndex", 2);
		press(52, "menuIndex", 1);
		Player.tap(300, 520); // right of the strip
		Player.waitFor("entry 2", () -> screenInt("menuIndex") == 2);
		Player.tap(40, 520); // left of it
		Player.waitFor("entry 1", () -> screenInt("menuIndex") == 1);
		press(Player.RIGHT, "menuIndex", 2);
		// A tap on the strip opens the selected entry, here 2.
		Player.tap(180, 520); // on it
		Player.waitFor("the level list", () -> Player.state() == 2);
	}

	@Test
	public void playStartsTheHighestUnlockedLevel() {
		int[] unlocked = (int[]) Player.get(Player.screen(), "levelUnlocked");
		// Written straight into the screen's array, alongside the unlockedLevels count that Play
		// reads.
		unlocked[2] = 1;
		Player.set(Player.screen(), "unlockedLevels", 2);
		select(1);
		Player.key(Player.FIRE);
		// Play goes through state 20 before the level loads.
		Player.waitFor("the loading screen", () -> Player.state() == 20);
		playedLevel(2);
	}

	@Test
	public void theLevelListTurnsPagesAndStartsOnlyUnlockedLevels() {
		open(2);
		assertEquals(1, screenInt("levelCursor"));
		press(Player.UP, "levelCursor", 1); // the first level is the top
		for (int i = 2; i <= 7; i++) {
			press(i % 2 == 0 ? Player.DOWN : 56, "levelCursor", i);
		}
		// Cursor 7 lands on page 2, so pages hold six levels each.
		assertEquals(2, screenInt("levelPage"));
		press(50, "levelCursor", 6);
		assertEquals(1, screenInt("levelPage"));
		press(Player.SOFT_RIGHT, "levelPage", 2);
		// Turning a page puts the cursor on that page's first level.
		assertEquals(7, screenInt("levelCursor"));
		press(Player.SOFT_RIGHT, "levelPage", 3);
		for (int i = 14; i <= 18; i++) {
			press(Player.DOWN, "levelCursor", i);
		}
		press(Player.DOWN, "levelCursor", 18); // the last level is the bottom
		// Past page 3, the last, the pages wrap to 1.
		press(Player.SOFT_RIGHT, "levelPage", 1);
		assertEquals(1, screenInt("levelCursor"));

		int[] unlocked = (int[]) Player.get(Player.screen(), "levelUnlocked");
		unlocked[2] = 0;
		press(Player.DOWN, "levelCursor", 2);
		// The UP that follows is handled after FIRE, so by the time it registers, FIRE has been
		// ignored and the state is still 2.
		Player.key(Player.FIRE); // level 2 is locked
		press(Player.UP, "levelCursor", 1);
		assertEquals(2, Player.state());
		// Key code 53 starts the level under the cursor, level 1.
		Player.key(53);
		playedLevel(1);

		open(2);
		press(Player.DOWN, "levelCursor", 2);
		// A tap on a row that is not selected only moves the cursor there.
		Player.tap(180, 210); // the first row: selected
		Player.waitFor("the first row", () -> screenInt("levelCursor") == 1);
		assertEquals(2, Player.state());
		Player.tap(180, 210); // and again: started
		playedLevel(1);
	}

	@Test
	public void theMusicScreenMovesTheVolumeAndOkKeepsIt() {
		// Set before opening, so the screen and the music start from level 3.
		Player.set(Player.screen(), "sliderValue", 3);
		open(3);
		Player.waitFor("the music at 3 of 6", () -> Player.music() == 3);
		for (int i = 4; i <= 6; i++) {
			press(Player.RIGHT, "sliderValue", i);
		}
		// 6 is the top; another step keeps it.
		press(Player.RIGHT, "sliderValue", 6);
		Player.waitFor("the music at 6 of 6", () -> Player.music() == 6);
		Player.tap(30, 320); // left of the bar
		Player.waitFor("volume 5", () -> screenInt("sliderValue") == 5);
		Player.key(Player.SOFT_LEFT); // back: the old level
		Player.waitFor("the main menu", () -> Player.state() == 0);
		// Back restores the volume the screen was opened with.
		assertEquals(3, screenInt("sliderValue"));
		Player.waitFor("the music at 3 of 6", () -> Player.music() == 3);

		open(3);
		Player.tap(330, 320); // right of the bar
		Player.waitFor("volume 4", () -> screenInt("sliderValue") == 4);
		for (int i = 3; i >= 0; i--) {
			press(Player.LEFT, "sliderValue", i);
		}
		// 0 is the bottom, so key code 52 keeps it there.
		press(52, "sliderValue", 0);
		Player.key(Player.SOFT_RIGHT); // OK: the new level
		Player.waitFor("the main menu", () -> Player.state() == 0);
		assertEquals(0, screenInt("sliderValue"));
		// Volume 0 stops the music, which music reports as 0.
		Player.waitFor("the music off", () -> Player.music() == 0);
	}

	@Test
	public void creditsAndHelpShowTheirTextScrolledByKeysAndDrags() {
		open(4);
		java.util.Vector<?> lines = (java.util.Vector<?>) Player.get(Player.screen(), "textLines");
		assertEquals("BubblingOctopus v1.0.0", lines.elementAt(0));
		Player.call(Player.screen(), "handleTick", 0x40); // down held: the credits are too short to scroll
		assertEquals(0, screenInt("scrollOffset"));
		Player.key(Player.SOFT_LEFT);
		Player.waitFor("the main menu", () -> Player.state() == 0);

		open(5);
		lines = (java.util.Vector<?>) Player.get(Player.screen(), "textLines");
		assertTrue(lines.size() > 20);
		javax.microedition.lcdui.Font font = (javax.microedition.lcdui.Font) Player.get("GameScreen", "bodyFont");
		for (int i = 0; i < lines.size(); i++) {
			// Each wrapped line must fit the text width once trimmed.
			assertTrue(font.stringWidth(((String) lines.elementAt(i)).trim()) <= screenInt("textWidth"));
		}
		Player.call(Player.screen(), "handleTick", 0x40);
		Player.call(Player.screen(), "handleTick", 0x40);
		// Each tick with down held scrolls 8, so two give 16.
		assertEquals(16, screenInt("scrollOffset"));
		Player.call(Player.screen(), "handleTick", 2); // up held
		assertEquals(8, screenInt("scrollOffset"));
		Player.display().pointerPressed(180, 400);
		Player.display().pointerDragged(180, 300);
		Player.display().pointerReleased(180, 300);
		// The 100-pixel drag upward adds 100 to the 8 already scrolled: 108.
		Player.waitFor("the text dragged up", () -> screenInt("scrollOffset") == 108);
		Player.display().pointerPressed(180, 300);
		Player.display().pointerDragged(180, 600);
		// Dragging 300 down from 108 would go to -192, so the offset clamps at 0, already while
		// the pointer is held.
		Player.waitFor("the top of the text", () -> screenInt("scrollOffset") == 0);
		Player.display().pointerReleased(180, 600);
		Player.key(Player.SOFT_LEFT);
		Player.waitFor("the main menu", () -> Player.state() == 0);

		// a letter wider than the line stands alone on its line, with or without break characters
		assertEquals("[a, b, c]", Player.call("ResourceLoader", "wrapText", "abc", font, 1, "").toString());
		// With a space as the break character, the space still takes a line of its own.
		assertEquals("[a,  , b]", Player.call("ResourceLoader", "wrapText", "a b", font, 1, " ").toString());
	}

	@Test
	public void theLockRecordKeepsALevelABit() {
		int[] levels = new int[20];
		levels[0] = levels[1] = levels[19] = 1;
		// The (Object) cast passes the array as the single argument instead of spreading it as
		// varargs.
		int bits = (Integer) Player.call(Player.screen(), "bitsToInt", (Object) levels);
		// Element i set gives bit i: 1 + 2 + 524288.
		assertEquals(3 + (1 << 19), bits);
		// Unpacking 20 bits gives back the same array.
		assertArrayEquals(levels, (int[]) Player.call(Player.screen(), "intToBits", bits, 20));
	}
}
