package Main;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level's board: bubbles on a grid of rows, each odd row shifted half a bubble to the
 * right; and the images and sizes that Bouncer and Effect draw with.
 */
public final class BubbleBoard {

	/**
	 * The sheet is cut with a clip one bubble wide, so colour k starts k-1 bubble widths from its
	 * left edge.
	 */
	static Image ballSheet; // colour k in column k-1; row 0 on the board, 1 falling, 2 in flight
	static Image funcIcon1; // the Colour bubble
	static Image funcIcon2; // the Vicinity bubble
	static Image funcIcon3; // the Alike bubble
	static Image funcIcon4; // the Row bubble
	static int func1Width;
	static int func1Height;
	static int func2Width;
	static int func2Height;
	static int func3Width;
	static int func3Height;
	static int func4Width;
	static int func4Height;
	static int ballWidth = 30;
	static int ballHeight = 30;
	static int rowHeight = 26;
	static int boardLeft = 15;
	static int boardWidth = 330;
	static int topBarHeight = 60;
	static int rows = 17;
	static int columns = 11; // on even rows, one less on odd rows
	static int colours = 6;
	static int gravity = 800; // added to a falling bubble's dy each tick
	static int fadeLimit = 10;
	static int fallingCount; // falling bubbles still under way
	static int bonusTimer; // ticks left to show the icon of the special bubble earned
	static int bonusSpriteTimer = 30;

	/**
	 * Cells on odd rows past rowLength are never written, so they stay 0 and scans over every
	 * column can treat them as empty.
	 */
	int[][] cells = new int[rows][columns]; // 0 empty, 1..colours a colour

	/** Sets up the board from a level's map. */
	BubbleBoard(int[][] map) {
		// Map rows past the board and map columns past a row's length are dropped; short or
		// missing map rows leave the rest empty.
		for (int r = 0; r < map.length && r < rows; r++) {
			for (int c = 0; c < map[r].length && c < rowLength(r); c++) {
				this.cells[r][c] = map[r][c];
			}
		}
	}

	static int rowLength(int row) {
		// Even rows hold 11 bubbles and odd rows hold 10, because odd rows are shifted half a
		// bubble.
		return columns - (row & 1);
	}

	static int centerX(int row, int col) {
		// Odd rows get half a bubble more offset. For example, (0, 0) is at 15 + 15 = 30 px and
		// (1, 0) is at 15 + 30 = 45 px.
		return boardLeft + col * ballWidth + (ballWidth >> 1) * (1 + (row & 1));
	}

	static int centerY(int row) {
		// Rows are 26 px apart and bubbles are 30 px tall, so rows overlap. Row 0 is centred at 75
		// px and row 1 at 101 px.
		return topBarHeight + row * rowHeight + ballHeight / 2;
	}

	/** The places on the board next to (row, col), as {row, col}. */
	static Vector neighbours(int row, int col) {
		Vector result = new Vector();
		int shift = row & 1;
		// The order is left, right, the two above, then the two below. Above and below, even rows
		// reach col-1 and col, and odd rows reach col and col+1.
		int[] dr = { 0, 0, -1, -1, 1, 1 };
		int[] dc = { -1, 1, shift - 1, shift, shift - 1, shift };
		for (int i = 0; i < 6; i++) {
			int r = row + dr[i];
			int c = col + dc[i];
			// Places off the board are dropped, so edge bubbles get fewer than six neighbours.
			if (r >= 0 && r < rows && c >= 0 && c < rowLength(r)) {
				result.addElement(new int[] { r, c });
			}
		}
		return result;
	}

	/** The bubble nearest to a bubble centred at (x, y) px, if it touches it; else null. */
	int[] touching(int x, int y) {
		int[] hit = null;
		// A bubble touches only when the centres are less than 26 px apart (676 squared). When
		// several touch, the nearest wins.
		int nearest = (ballWidth - 4) * (ballWidth - 4);
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < rowLength(r); c++) {
				int dx = centerX(r, c) - x;
				int dy = centerY(r) - y;
				if (this.cells[r][c] != 0 && dx * dx + dy * dy < nearest) {
					nearest = dx * dx + dy * dy;
					hit = new int[] { r, c };
				}
			}
		}
		return hit;
	}

	/** The empty place next to (row, col) nearest to (x, y) px, or null when there is none. */
	int[] place(int row, int col, int x, int y) {
		Vector around = neighbours(row, col);
		int[] best = null;
		// This start value is never compared, because best == null accepts the first empty place.
		int nearest = 0;
		for (int i = 0; i < around.size(); i++) {
			int[] p = (int[]) around.elementAt(i);
			int dx = centerX(p[0], p[1]) - x;
			int dy = centerY(p[0]) - y;
			if (this.cells[p[0]][p[1]] == 0 && (best == null || dx * dx + dy * dy < nearest)) {
				nearest = dx * dx + dy * dy;
				best = p;
			}
		}
		return best;
	}

	/** Adds to found every bubble joined to it, of the colour given (0: of any colour); returns where found is. */
	private boolean[][] spread(Vector found, int colour) {
		// The loop below runs breadth-first over found while found grows. Places already in found
		// start marked seen, so nothing is added twice.
		boolean[][] seen = new boolean[rows][columns];
		for (int i = 0; i < found.size(); i++) {
			int[] p = (int[]) found.elementAt(i);
			seen[p[0]][p[1]] = true;
		}
		for (int i = 0; i < found.size(); i++) {
			int[] p = (int[]) found.elementAt(i);
			Vector around = neighbours(p[0], p[1]);
			for (int j = 0; j < around.size(); j++) {
				int[] n = (int[]) around.elementAt(j);
				int kind = this.cells[n[0]][n[1]];
				if (!seen[n[0]][n[1]] && kind != 0 && (colour == 0 || kind == colour)) {
					seen[n[0]][n[1]] = true;
					found.addElement(n);
				}
			}
		}
		return seen;
	}

	/** The group of one colour that the bubble at (row, col) belongs to. */
	Vector group(int row, int col) {
		Vector found = new Vector();
		found.addElement(new int[] { row, col });
		// The colour is read after the cell is set, so it is never 0 here and never means "any
		// colour".
		this.spread(found, this.cells[row][col]);
		return found;
	}

	/** The bubbles that nothing holds to the top any longer. */
	Vector unheld() {
		Vector held = new Vector();
		for (int c = 0; c < columns; c++) {
			if (this.cells[0][c] != 0) {
				held.addElement(new int[] { 0, c });
			}
		}
		// Colour 0 spreads through every colour, so this marks each bubble linked through any
		// chain to a bubble in row 0.
		boolean[][] holds = this.spread(held, 0);
		Vector result = new Vector();
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				if (this.cells[r][c] != 0 && !holds[r][c]) {
					result.addElement(new int[] { r, c });
				}
			}
		}
		return result;
	}

	/** What a special bubble of this kind brings down when it hits the bubble at (row, col). */
	Vector struck(int kind, int row, int col) {
		Vector found = new Vector();
		found.addElement(new int[] { row, col });
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < rowLength(r); c++) {
				boolean other = (r != row || c != col) && this.cells[r][c] != 0;
				// && binds tighter than ||. Kind 103 takes every bubble of the hit bubble's
				// colour, and kind 104 takes the hit bubble's whole row.
				if (other && (kind == 103 && this.cells[r][c] == this.cells[row][col] || kind == 104 && r == row)) {
					found.addElement(new int[] { r, c });
				}
			}
		}
		Vector around = neighbours(row, col);
		// Kind 102 takes the hit bubble and its occupied neighbours. The hit bubble is in found
		// once for every kind.
		for (int i = 0; kind == 102 && i < around.size(); i++) {
			int[] p = (int[]) around.elementAt(i);
			if (this.cells[p[0]][p[1]] != 0) {
				found.addElement(p);
			}
		}
		return found;
	}

	/**
	 * A bubble of this kind, centred at (x, y) px, has touched the bubble at hit: it sticks, or
	 * strikes if it is special, and what it brings down falls. Returns the special bubble earned.
	 */
	int land(int kind, int x, int y, int[] hit) {
		Vector down;
		int earned = 0;
		// Kinds 102..104 strike without sticking. Kind 101 sticks like a colour bubble.
		if (kind > 101) {
			down = this.struck(kind, hit[0], hit[1]);
		} else {
			if (kind == 101) {
				kind = this.cells[hit[0]][hit[1]]; // takes the colour of the bubble it hits
			}
			// With no empty place around the hit bubble, the new bubble falls at once from where
			// it is. It is counted in fallingCount so the level cannot be won before it ends.
			int[] p = this.place(hit[0], hit[1], x, y);
			if (p == null) {
				// Effects take top-left corners in 1/1000 px. For example, x = 100 gives (100 -
				// 15) * 1000 = 85000.
				new Effect(x * 1000 - ballWidth * 500, y * 1000 - ballHeight * 500, 0, 0, kind, 0);
				fallingCount++;
				return 0;
			}
			this.cells[p[0]][p[1]] = kind;
			down = this.group(p[0], p[1]);
			// Fewer than 3 stay on the board. Adding a bubble can cut nothing loose, so unheld()
			// is not needed here.
			if (down.size() < 3) {
				return 0;
			}
			// 3 earns nothing, 4-5 earn 101, 6-7 earn 102, and 8 or more earn 103.
			earned = down.size() >= 8 ? 103 : down.size() >= 6 ? 102 : down.size() >= 4 ? 101 : 0;
		}
		// This chance of about one in ten applies to special strikes too, since they never earn
		// anything else.
		if (earned == 0 && ResourceLoader.randomInt(0, 9) == 0) {
			earned = 104; // the Row bubble comes now and then
		}
		int type = 0;
		if (earned != 0) {
			bonusTimer = bonusSpriteTimer;
			type = earned - 81; // specials 101..104 fall with their icons as types 20..23
		}
		// This order is needed: down must be cleared first so that unheld() finds what hung only
		// from it. Both drops fall with the same icon type.
		this.drop(down, type);
		this.drop(this.unheld(), type);
		return earned;
	}

	/** Brings the bubbles at these places down as falling Effects of the given type. */
	void drop(Vector places, int type) {
		for (int i = 0; i < places.size(); i++) {
			int[] p = (int[]) places.elementAt(i);
			// The colour argument is read before the next line clears the cell. dx is random in
			// -1500..1500 and dy in -3000..0, so bubbles hop up before gravity pulls them.
			new Effect((centerX(p[0], p[1]) - ballWidth / 2) * 1000, (centerY(p[0]) - ballHeight / 2) * 1000,
					ResourceLoader.randomInt(-1500, 1500), -ResourceLoader.randomInt(0, 3000), this.cells[p[0]][p[1]], type);
			this.cells[p[0]][p[1]] = 0;
			fallingCount++;
		}
	}

	/** A colour at random among those still on the board. */
	int randomColour() {
		// Indexed by cell value, so cells must hold only 0..colours here.
		boolean[] present = new boolean[colours + 1];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				present[this.cells[r][c]] = true;
			}
		}
		int[] kinds = new int[colours];
		int count = 0;
		for (int kind = 1; kind <= colours; kind++) {
			if (present[kind]) {
				kinds[count++] = kind;
			}
		}
		// An empty board yields colour 1, so loaded and next always have a colour.
		return count == 0 ? 1 : kinds[ResourceLoader.randomInt(0, count - 1)];
	}

	boolean isEmpty() {
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				if (this.cells[r][c] != 0) {
					return false;
				}
			}
		}
		return true;
	}

	void paint(Graphics g) {
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < rowLength(r); c++) {
				if (this.cells[r][c] != 0) {
					int x = centerX(r, c) - ballWidth / 2;
					int y = centerY(r) - ballHeight / 2;
					// The clip shows one bubble from sheet row 0. The sheet is shifted left by
					// (colour - 1) bubble widths.
					g.setClip(x, y, ballWidth, ballHeight);
					g.drawImage(ballSheet, x - (this.cells[r][c] - 1) * ballWidth, y, 0);
				}
			}
		}
	}
}
