package Main;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** The rules of the board, on boards laid out here. */
public class BoardTest {

	/**
	 * Lists places as "row,col" in the order given.
	 */
	static String places(Vector<?> places) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < places.size(); i++) {
			int[] p = (int[]) places.elementAt(i);
			text.append(" ").append(p[0]).append(",").append(p[1]);
		}
		return text.toString().trim();
	}

	/** Lands a bubble of this kind just below the bubble at (0, col) and to its left. */
	static int landBelow(BubbleBoard board, int kind, int col) {
		// Aims at the centre of (1, col-1), the lower-left place of (0, col). For example, col 5
		// gives (165, 101) px.
		return board.land(kind, BubbleBoard.centerX(1, col - 1), BubbleBoard.centerY(1), new int[] { 0, col });
	}

	@Test
	public void aBubbleAtARowsEdgeHasOnlyTheNeighboursOnTheBoard() {
		assertEquals("0,1 1,0", places(BubbleBoard.neighbours(0, 0)));
		assertEquals("2,9 1,9 3,9", places(BubbleBoard.neighbours(2, 10)));
		// Odd row 9 has no column 10 to its right.
		assertEquals("1,8 0,9 0,10 2,9 2,10", places(BubbleBoard.neighbours(1, 9)));
		assertEquals("16,9 15,9", places(BubbleBoard.neighbours(16, 10))); // the last row
	}

	@Test
	public void twoOfAColourStickAndStay() {
		BubbleBoard board = new BubbleBoard(new int[][] { { 0, 0, 0, 0, 0, 1, 2 } });
		// One 1 plus the landed 1 makes only 2, so nothing falls.
		assertEquals(0, landBelow(board, 1, 5));
		assertEquals(1, board.cells[1][4]);
		assertEquals(1, board.cells[0][5]);
		assertEquals(2, board.cells[0][6]);
	}

	@Test
	public void aChainHeldToTheTopStaysUntilWhatHoldsItComesDown() {
		// (1,1) is taken, so the 1 goes to (1,2), at 900 squared px against 901 for (0,1).
		BubbleBoard board = new BubbleBoard(new int[][] { { 0, 0, 1, 1, 0, 3 }, { 0, 2, 0, 0, 0, 3 },
				{ 0, 0, 2, 0, 0, 0 }, { 0, 0, 2, 0, 0 }, { 0, 0, 0, 4, 0, 0 } });
		assertEquals("", places(board.unheld()));
		landBelow(board, 1, 2); // three 1s, and the chain of 2s and the 4 that hung from them
		for (int r = 0; r < BubbleBoard.rows; r++) {
			for (int c = 0; c < 5; c++) {
				assertEquals(0, board.cells[r][c]);
			}
		}
		assertEquals(3, board.cells[0][5]);
		assertEquals(3, board.cells[1][5]);
	}

	@Test
	public void fourSixAndEightOfAColourEarnTheColourVicinityAndAlikeBubbles() {
		int[] earns = { 0, 0, 0, 0, 101, 101, 102, 102, 103, 103 };
		// n counts the landed bubble, which joins the n-1 ones in row 0 from (1,0).
		for (int n = 3; n <= 9; n++) {
			int[] top = new int[11];
			for (int c = 0; c < n - 1; c++) {
				top[c] = 1;
			}
			BubbleBoard board = new BubbleBoard(new int[][] { top });
			// Reset so the check below sees only this landing.
			BubbleBoard.bonusTimer = 0;
			int earned = landBelow(board, 1, 1);
			assertTrue(board.isEmpty());
			if (n == 3) {
				assertTrue(earned == 0 || earned == 104); // the Row bubble comes at random
			} else {
				assertEquals("a group of " + n, earns[n], earned);
				assertEquals(BubbleBoard.bonusSpriteTimer, BubbleBoard.bonusTimer);
			}
		}
	}
}
