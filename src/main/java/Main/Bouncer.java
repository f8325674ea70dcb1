/*
 * Keeps every in-flight shot in a static doubly linked list that each constructor appends to and
 * unlink removes from, with count tracking its length. Positions and velocities are fixed-point,
 * 1000 units per pixel, and x, y mark the sprite centre. update moves the shot, mirrors it off the
 * board's side walls, and turns it into a new Effect once it reaches the top bar. paint draws it
 * either as an icon or as a cell of the ball sheet.
 */
package Main;

import javax.microedition.lcdui.Graphics;

/**
 * 发射中的泡泡，碰到左右边界会反弹
 */
public final class Bouncer {

	static Bouncer head;
	private static Bouncer tail;
	private static int count;
	int x;
	int y;
	int dx;
	int dy;
	int kind;
	Bouncer next;
	private Bouncer prev;
	long spawnTime;
	/**
	 * Set by unlink; update returns at once on a removed node, so a detached shot cannot spawn a
	 * second Effect or unlink twice.
	 */
	private boolean removed;

	Bouncer(int x, int y, int dx, int dy, int kind) {
		this.spawnTime = -1L;
		this.removed = false;
		this.x = x;
		this.y = y;
		this.dx = dx;
		this.dy = dy;
		this.kind = kind;

		// Appending keeps creation order: the first node becomes both head and tail, and later
		// ones link after tail.
		if (count == 0) {
			count = 1;
			head = this;
			tail = this;
		} else {
			count++;
			tail.next = this;
			this.prev = tail;
			tail = this;
		}
		this.spawnTime = System.currentTimeMillis();
	}
    final void paint(Graphics graphics) {
		if (this.kind > 100) {
			if (this.kind == 101) {
				graphics
						.setClip(this.x / 1000 - BubbleBoard.func1Width / 2,
								this.y / 1000 - BubbleBoard.func1Height / 2,
								BubbleBoard.func1Width, BubbleBoard.func1Height);
				graphics
						.drawImage(
								BubbleBoard.funcIcon1,
								this.x / 1000 - BubbleBoard.func1Width / 2,
								this.y / 1000 - BubbleBoard.func1Height / 2
										- BubbleBoard.func1Height * 0, 0);
			} else if (this.kind == 102) {
				graphics
						.setClip(this.x / 1000 - BubbleBoard.func2Width / 2,
								this.y / 1000 - BubbleBoard.func2Height / 2,
								BubbleBoard.func2Width, BubbleBoard.func2Height);
				graphics
						.drawImage(
								BubbleBoard.funcIcon2,
								this.x / 1000 - BubbleBoard.func2Width / 2,
								this.y / 1000 - BubbleBoard.func2Height / 2
										- BubbleBoard.func2Height * 0, 0);
			} else if (this.kind == 103) {
				graphics
						.setClip(this.x / 1000 - BubbleBoard.func3Width / 2,
								this.y / 1000 - BubbleBoard.func3Height / 2,
								BubbleBoard.func3Width, BubbleBoard.func3Height);
				graphics
						.drawImage(
								BubbleBoard.funcIcon3,
								this.x / 1000 - BubbleBoard.func3Width / 2,
								this.y / 1000 - BubbleBoard.func3Height / 2
										- BubbleBoard.func3Height * 0, 0);
			} else if (this.kind == 104) {
				graphics
						.setClip(this.x / 1000 - BubbleBoard.func4Width / 2,
								this.y / 1000 - BubbleBoard.func4Height / 2,
								BubbleBoard.func4Width, BubbleBoard.func4Height);
				graphics
						.drawImage(
								BubbleBoard.funcIcon4,
								this.x / 1000 - BubbleBoard.func4Width / 2,
								this.y / 1000 - BubbleBoard.func4Height / 2
										- BubbleBoard.func4Height * 0, 0);
			}
		} else {
			// Ordinary kinds take one cell of the ball sheet. The clip is one cell around the
			// centre, and the whole sheet is drawn shifted so that column kind-1 of row index 2
			// falls inside it. For example, kind 3 shifts the sheet left by two ball widths.
			graphics.setClip(this.x / 1000 - BubbleBoard.ballWidth / 2, this.y
					/ 1000 - BubbleBoard.ballHeight / 2, BubbleBoard.ballWidth,
					BubbleBoard.ballHeight);
			graphics.drawImage(BubbleBoard.ballSheet, this.x / 1000
					- BubbleBoard.ballWidth / 2 - (this.kind - 1)
					* BubbleBoard.ballWidth, this.y / 1000
					- BubbleBoard.ballHeight / 2 - 2 * BubbleBoard.ballHeight,
					0);
		}
    }
    final void update() {
    	if (removed) {
			return;
		}
		// Once the ball's top edge enters the top bar, it becomes an Effect placed by its top-left
		// corner. That corner is half a ball, or ballWidth*500 units, back from the centre. The
		// Effect gets the same velocity, kind as column and type 0, and this shot is removed.
		if (this.y / 1000 - BubbleBoard.ballHeight / 2 < BubbleBoard.topBarHeight) {
			new Effect(this.x - BubbleBoard.ballWidth * 500, this.y
					- BubbleBoard.ballHeight * 500, this.dx, this.dy, this.kind,
					0);

			this.unlink();
			return;
		}
		if (this.x / 1000 + BubbleBoard.ballWidth < 0
				|| this.x / 1000 > GameConfig.screenWidth
				|| this.y / 1000 > GameConfig.screenHeight) {
			this.unlink();
		} else {
			this.x = this.x + this.dx;
			this.y = this.y - this.dy;
		}
		// Wall bounce by reflection: the overshoot is mirrored about the limit and dx flips. With
		// a left limit of 20 px and x = 18000, x becomes 40000 - 18000 = 22000.
		if (this.x / 1000 < BubbleBoard.boardLeft + BubbleBoard.ballWidth / 2) {
			this.x = 2000 * (BubbleBoard.boardLeft + BubbleBoard.ballWidth / 2)
					- this.x;
			this.dx = -this.dx;
		} else if (this.x / 1000 > BubbleBoard.boardLeft
				+ BubbleBoard.boardWidth - BubbleBoard.ballWidth / 2) {
			this.x = 2000 * (BubbleBoard.boardLeft + BubbleBoard.boardWidth - BubbleBoard.ballWidth / 2)
					- this.x;
			this.dx = -this.dx;
		}
    }

	final void unlink() {
		if (count == 1) {
			head = null;
			tail = null;
		} else if (this == head) {
			head = this.next;
			this.next = null;
			head.prev = null;
		} else if (this == tail) {
			tail = this.prev;
			this.prev = null;
			tail.next = null;
		} else {
			this.prev.next = this.next;
			this.next.prev = this.prev;
		}
		this.spawnTime = -1L;
		count--;
		this.removed = true;
	}
	/**
	 * Each unlink moves head forward, so the loop empties the list.
	 */
	static void unlinkAll() {
		while (head != null) {
			head.unlink();
		}
	}
}
