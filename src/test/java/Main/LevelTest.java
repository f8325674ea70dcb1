/*
 * Drives level 1, opened once from the menu for the whole class, through Player: turning the aim,
 * firing, and how shots stick, clear groups, earn special bubbles and strike with them. Each test
 * lays out its own board with newBoard and starts with the aim straight up.
 */
package Main;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The play on the board, in level 1 opened from the menu. */
public class LevelTest {

	@BeforeClass
	public static void start() {
		Player.startToMenu("memory", Player.SOFT_LEFT);
		Player.key(Player.FIRE);
		Player.waitForLevel("level 1");
	}

	@Before
	public void aimUp() {
		Player.set(Player.level(), "aim", 90);
	}

	static int aim() {
		return (Integer) Player.get(Player.level(), "aim");
	}

	static int[][] cells() {
		return (int[][]) Player.get(Player.get(Player.level(), "board"), "cells");
	}

	/** Lays the board out from these rows and sends a bubble of this kind straight up. */
	static int[][] shoot(int kind, int[]... rows) {
		// A shot straight up from x 180 px runs through the centre of cell (0, 5), so the boards
		// below place the bubble to be hit there.
		Player.set(Player.level(), "board", Player.newBoard(rows));
		Player.set(Player.level(), "loaded", kind);
		Player.key(Player.FIRE);
		Player.waitFor("the bubble sent up", () -> Player.get("Bouncer", "head") != null);
		Player.waitFor("the bubble landed", () -> Player.get("Bouncer", "head") == null);
		// GameManager's tick is synchronized on the manager, so taking its lock waits out the tick
		// that landed the bubble before the cells are read.
		synchronized (Player.manager()) { // the tick that lands it has ended
			return cells();
		}
	}

	static int count(int[][] cells) {
		int n = 0;
		for (int[] row : cells) {
			for (int kind : row) {
				n += kind == 0 ? 0 : 1;
			}
		}
		return n;
	}

	@Test
	public void leftAndRightHeldOrASwipeTurnTheAim() throws InterruptedException {
		Player.display().keyPressed(Player.LEFT);
		// A held turn key adds 3 degrees per tick, so it takes about ten ticks from 90 to reach
		// 120.
		Player.waitFor("the aim turned left", () -> aim() >= 120);
		Player.display().keyReleased(Player.LEFT);
		int aim = aim();
		// After the release turn is 0, so the aim stays put.
		Thread.sleep(200);
		assertEquals(aim, aim());
		Player.display().keyPressed(54);
		Player.waitFor("the aim turned right", () -> aim() <= 60);
		Player.display().keyReleased(54);
		Player.waitFor("the rightmost aim", () -> aim() >= 15); // never flat
		Player.set(Player.level(), "aim", 90);
		Player.display().pointerPressed(200, 400);
		// The 60 px drag turns the aim by (200 - 260) / 2 = -30, and since it is over 10 px it
		// counts as a swipe, not a tap.
		Player.display().pointerDragged(260, 400); // a swipe to the right
		Player.display().pointerReleased(260, 400);
		Player.waitFor("the aim turned right", () -> aim() == 60);
		assertNull(Player.get("Bouncer", "head")); // a swipe sends nothing up
	}

	@Test
	public void fireOrATapSendsTheLoadedBubbleUpAndLoadsTheNext() {
		Player.set(Player.level(), "board", Player.newBoard(new int[][] { { 4, 4, 4 } }));
		Player.set(Player.level(), "loaded", 2);
		Player.set(Player.level(), "next", 3);
		Player.key(53);
		Player.waitFor("the bubble sent up", () -> Player.get("Bouncer", "head") != null);
		Object shot = Player.get("Bouncer", "head");
		assertEquals(2, Player.get(shot, "kind"));
		// Straight up, the cosine rounds to dx 0 and dy gets the full shot speed.
		assertEquals(0, Player.get(shot, "dx"));
		assertEquals(12000, Player.get(shot, "dy"));
		assertEquals(3, Player.get(Player.level(), "loaded"));
		assertEquals(4, Player.get(Player.level(), "next")); // the only colour on the board
		Player.waitFor("the bubble landed", () -> Player.get("Bouncer", "head") == null);
		Player.tap(180, 400);
		Player.waitFor("the next bubble sent up", () -> Player.get("Bouncer", "head") != null);
		assertEquals(3, Player.get(Player.get("Bouncer", "head"), "kind"));
		Player.waitFor("the bubble landed", () -> Player.get("Bouncer", "head") == null);
	}

	@Test
	public void aBubbleSticksNextToTheFirstItTouchesOrFallsAwayFromTheTop() {
		// The shot hits (0, 5); its empty neighbours below, (1, 4) and (1, 5), are equally near,
		// and place keeps the first one found.
		int[][] cells = shoot(2, new int[] { 0, 0, 0, 0, 0, 1, 3 });
		assertEquals(2, cells[1][4]);
		assertEquals(3, count(cells));
		// With only (0, 0) filled, the shot touches nothing and falls away from the top;
		// fallingCount returns to 0 once its fall has ended.
		cells = shoot(2, new int[] { 1 });
		assertEquals(1, count(cells));
		Player.waitFor("the bubble fallen", () -> Player.get("Effect", "head") == null);
		assertEquals(0, Player.get("BubbleBoard", "fallingCount"));
	}

	@Test
	public void threeOfAColourFallAndSoDoesWhatTheyHeld() {
		// The 1 lands at (1, 4) next to (0, 5) and (0, 6), so three fall; the two 3s under (0, 6)
		// lose their hold, making five in all, and the 2 at (0, 0) stays.
		int[][] cells = shoot(1, new int[] { 2, 0, 0, 0, 0, 1, 1 }, new int[] { 0, 0, 0, 0, 0, 0, 3 },
				new int[] { 0, 0, 0, 0, 0, 0, 3 });
		assertEquals(1, count(cells));
		assertEquals(2, cells[0][0]);
		assertEquals(5, Player.get("BubbleBoard", "fallingCount")); // falling
		Player.waitFor("the bubbles fallen", () -> Player.get("Effect", "head") == null);
	}

	@Test
	public void fourOfAColourEarnTheColourBubbleThatTakesTheColourItHits() {
		// Landing at (1, 4) makes a group of four 1s, which earns 101 as next.
		shoot(1, new int[] { 0, 0, 0, 0, 1, 1, 1, 0, 2 });
		assertEquals(101, Player.get(Player.level(), "next"));
		assertTrue((Integer) Player.get("BubbleBoard", "bonusTimer") > 0);
		// 101 takes colour 2 from the bubble it hits and clears the two 2s, leaving the 3.
		int[][] cells = shoot(101, new int[] { 0, 0, 0, 0, 0, 2, 2, 0, 3 });
		assertEquals(1, count(cells));
		assertEquals(3, cells[0][8]);
	}

	@Test
	public void theVicinityAlikeAndRowBubblesBringDownWhatTheyStrike() {
		// 102 brings down (0, 5) and its filled neighbours (0, 4) and (0, 6), leaving (0, 2) and
		// (0, 8).
		int[][] cells = shoot(102, new int[] { 0, 0, 2, 0, 2, 1, 3, 0, 5 });
		assertEquals(0, cells[0][4] + cells[0][5] + cells[0][6]);
		assertEquals(2, count(cells));
		// 103 brings down every bubble with the colour of (0, 5), here every 1.
		cells = shoot(103, new int[] { 0, 1, 0, 0, 0, 1, 0, 2, 0, 1 });
		assertEquals(1, count(cells));
		assertEquals(2, cells[0][7]);
		// 104 hits a bubble in row 1 and brings that whole row down; the 4 at (2, 4) hung only
		// from it, so it falls too.
		cells = shoot(104, new int[] { 0, 0, 0, 2, 2, 2, 2, 2 }, new int[] { 0, 0, 0, 3, 4, 3, 1 },
				new int[] { 0, 0, 0, 0, 4 });
		assertEquals(5, count(cells)); // the top row only
		assertEquals(0, cells[1][3] + cells[1][4] + cells[1][5] + cells[1][6] + cells[2][4]);
	}
}
