/*
 * Animates bubbles that have left the board. Each instance falls under BubbleBoard.gravity, is
 * drawn from the ball sheet, and during a bonus period carries an icon overlay chosen by its type.
 * Construction appends to a static doubly linked list. unlink removes a node, lowers
 * BubbleBoard.fallingCount and clears type. Positions and velocities use 1000 units per pixel, and
 * x, y mark the top-left corner, whereas Bouncer stores the centre.
 */
package Main;

import javax.microedition.lcdui.Graphics;

/**
 * 掉落的泡泡效果，所有实例组成双向链表
 */
public final class Effect {

	static Effect head;
	private static Effect tail;
	private static int count;
	private int x;
	private int y;
	private int dx;
	private int dy;
	/**
	 * 1-based column of the ball sheet cell to draw.
	 */
	private int column;
	Effect next;
	private Effect prev;
	/**
	 * Values 20 to 23 select an icon overlay; any other value draws none, including the 0 that
	 * Bouncer passes and unlink sets.
	 */
	private int type;
	/**
	 * Pixel centre fixed at construction; the overlay stays there while the ball itself keeps
	 * falling.
	 */
	private int centerX;
	private int centerY;
	/**
	 * Starts at 0 and is clamped to BubbleBoard.fadeLimit in update.
	 */
	private int fade;
	private boolean removed;

	Effect(int x, int y, int dx, int dy, int column, int type) {
		this.fade = 0;
		this.removed = false;
		this.x = x;
		this.y = y;
		this.dx = dx;
		this.dy = dy;
		this.column = column;
		this.type = type; // 类型
		// Convert the top-left fixed-point corner to a pixel centre; for example, x = 40000 with a
		// 20 px ball gives centerX = 50.
		this.centerX = x / 1000 + BubbleBoard.ballWidth / 2;
		this.centerY = y / 1000 + BubbleBoard.ballHeight / 2;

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
	}
    final void paint(Graphics graphics) {
		graphics.setClip(this.x / 1000, this.y / 1000, BubbleBoard.ballWidth, BubbleBoard.ballHeight);
		// Same cell trick as Bouncer: the sheet is shifted so that column column-1 of row index 1
		// lands in the clipped cell.
		graphics.drawImage(BubbleBoard.ballSheet, this.x / 1000 - (this.column - 1) * BubbleBoard.ballWidth, this.y / 1000 - BubbleBoard.ballHeight, 0);
		
		// The bonus time is split into thirds of bonusSpriteTimer. With bonusSpriteTimer = 90 the
		// cut points are 60 and 30. For type 20, a timer of 75 shows one icon, 45 shows two and 10
		// shows three. Types 21 to 23 show one icon in every phase.
		if (BubbleBoard.bonusTimer > 0) {
			if (BubbleBoard.bonusTimer >= (BubbleBoard.bonusSpriteTimer / 3) << 1) {
				if (this.type == 20) {
					// Each icon image is a vertical strip, and the vertical draw offset picks one
					// frame: index 1 for icons 1 and 3, index 3 for icon 2 and index 2 for icon 4.
					graphics.setClip(this.centerX - BubbleBoard.func1Width / 2, this.centerY - BubbleBoard.func1Height / 2, BubbleBoard.func1Width, BubbleBoard.func1Height);
					graphics.drawImage(BubbleBoard.funcIcon1, this.centerX - BubbleBoard.func1Width / 2, this.centerY - BubbleBoard.func1Height / 2 - BubbleBoard.func1Height, 0);
				} else if (this.type == 21) {
					graphics.setClip(this.centerX - BubbleBoard.func2Width / 2, this.centerY - BubbleBoard.func2Height / 2, BubbleBoard.func2Width, BubbleBoard.func2Height);
					graphics.drawImage(BubbleBoard.funcIcon2, this.centerX - BubbleBoard.func2Width / 2, this.centerY - BubbleBoard.func2Height / 2 - BubbleBoard.func2Height * 3, 0);
				} else if (this.type == 22) {
					graphics.setClip(this.centerX - BubbleBoard.func3Width / 2, this.centerY - BubbleBoard.func3Height / 2, BubbleBoard.func3Width, BubbleBoard.func3Height);
					graphics.drawImage(BubbleBoard.funcIcon3, this.centerX - BubbleBoard.func3Width / 2, this.centerY - BubbleBoard.func3Height / 2 - BubbleBoard.func3Height, 0);
				} else if (this.type == 23) {
					graphics.setClip(this.centerX - BubbleBoard.func4Width / 2, this.centerY - BubbleBoard.func4Height / 2, BubbleBoard.func4Width, BubbleBoard.func4Height);
					graphics.drawImage(BubbleBoard.funcIcon4, this.centerX - BubbleBoard.func4Width / 2, this.centerY - BubbleBoard.func4Height / 2 - (BubbleBoard.func4Height << 1), 0);
				}
			} else if (BubbleBoard.bonusTimer < (BubbleBoard.bonusSpriteTimer / 3) << 1 && BubbleBoard.bonusTimer >= BubbleBoard.bonusSpriteTimer / 3) {
				if (this.type == 20) {
					graphics.setClip(this.centerX - BubbleBoard.func1Width / 2, this.centerY - BubbleBoard.func1Height / 2, BubbleBoard.func1Width, BubbleBoard.func1Height);
					graphics.drawImage(BubbleBoard.funcIcon1, this.centerX - BubbleBoard.func1Width / 2, this.centerY - BubbleBoard.func1Height / 2 - BubbleBoard.func1Height, 0);
					// Second copy, offset 5 px right and 5 px up.
					graphics.setClip(this.centerX + 5 - BubbleBoard.func1Width / 2, this.centerY - 5 - BubbleBoard.func1Height / 2, BubbleBoard.func1Width, BubbleBoard.func1Height);
					graphics.drawImage(BubbleBoard.funcIcon1, this.centerX + 5 - BubbleBoard.func1Width / 2, this.centerY - 5 - BubbleBoard.func1Height / 2 - BubbleBoard.func1Height, 0);
				} else if (this.type == 21) {
					graphics.setClip(this.centerX - BubbleBoard.func2Width / 2, this.centerY - BubbleBoard.func2Height / 2, BubbleBoard.func2Width, BubbleBoard.func2Height);
					graphics.drawImage(BubbleBoard.funcIcon2, this.centerX - BubbleBoard.func2Width / 2, this.centerY - BubbleBoard.func2Height / 2 - BubbleBoard.func2Height * 3, 0);
				} else if (this.type == 22) {
					graphics.setClip(this.centerX - BubbleBoard.func3Width / 2, this.centerY - BubbleBoard.func3Height / 2, BubbleBoard.func3Width, BubbleBoard.func3Height);
					graphics.drawImage(BubbleBoard.funcIcon3, this.centerX - BubbleBoard.func3Width / 2, this.centerY - BubbleBoard.func3Height / 2 - BubbleBoard.func3Height, 0);
				} else if (this.type == 23) {
					graphics.setClip(this.centerX - BubbleBoard.func4Width / 2, this.centerY - BubbleBoard.func4Height / 2, BubbleBoard.func4Width, BubbleBoard.func4Height);
					graphics.drawImage(BubbleBoard.funcIcon4, this.centerX - BubbleBoard.func4Width / 2, this.centerY - BubbleBoard.func4Height / 2 - (BubbleBoard.func4Height << 1), 0);
				}
			} else if (BubbleBoard.bonusTimer < BubbleBoard.bonusSpriteTimer / 3) {
				if (this.type == 20) {
					graphics.setClip(this.centerX - BubbleBoard.func1Width / 2, this.centerY - BubbleBoard.func1Height / 2, BubbleBoard.func1Width, BubbleBoard.func1Height);
					graphics.drawImage(BubbleBoard.funcIcon1, this.centerX - BubbleBoard.func1Width / 2, this.centerY - BubbleBoard.func1Height / 2 - BubbleBoard.func1Height, 0);
					graphics.setClip(this.centerX + 5 - BubbleBoard.func1Width / 2, this.centerY - 5 - BubbleBoard.func1Height / 2, BubbleBoard.func1Width, BubbleBoard.func1Height);
					graphics.drawImage(BubbleBoard.funcIcon1, this.centerX + 5 - BubbleBoard.func1Width / 2, this.centerY - 5 - BubbleBoard.func1Height / 2 - BubbleBoard.func1Height, 0);
					// Third copy, offset 2 px right and 5 px down.
					graphics.setClip(this.centerX + 2 - BubbleBoard.func1Width / 2, this.centerY + 5 - BubbleBoard.func1Height / 2, BubbleBoard.func1Width, BubbleBoard.func1Height);
					graphics.drawImage(BubbleBoard.funcIcon1, this.centerX + 2 - BubbleBoard.func1Width / 2, this.centerY + 5 - BubbleBoard.func1Height / 2 - BubbleBoard.func1Height, 0);
				} else if (this.type == 21) {
					graphics.setClip(this.centerX - BubbleBoard.func2Width / 2, this.centerY - BubbleBoard.func2Height / 2, BubbleBoard.func2Width, BubbleBoard.func2Height);
					graphics.drawImage(BubbleBoard.funcIcon2, this.centerX - BubbleBoard.func2Width / 2, this.centerY - BubbleBoard.func2Height / 2 - BubbleBoard.func2Height * 3, 0);
				} else if (this.type == 22) {
					graphics.setClip(this.centerX - BubbleBoard.func3Width / 2, this.centerY - BubbleBoard.func3Height / 2, BubbleBoard.func3Width, BubbleBoard.func3Height);
					graphics.drawImage(BubbleBoard.funcIcon3, this.centerX - BubbleBoard.func3Width / 2, this.centerY - BubbleBoard.func3Height / 2 - BubbleBoard.func3Height, 0);
				} else if (this.type == 23) {
					graphics.setClip(this.centerX - BubbleBoard.func4Width / 2, this.centerY - BubbleBoard.func4Height / 2, BubbleBoard.func4Width, BubbleBoard.func4Height);
					graphics.drawImage(BubbleBoard.funcIcon4, this.centerX - BubbleBoard.func4Width / 2, this.centerY - BubbleBoard.func4Height / 2 - (BubbleBoard.func4Height << 1), 0);
				}
			}

		}
    }

    final void update() {
    	if (removed)
			return;
		// Leaving the screen past the left, right or bottom edge removes the node instead of
		// moving it.
		if (this.x / 1000 + BubbleBoard.ballWidth < 0 || this.x / 1000 > GameConfig.screenWidth || this.y / 1000 > GameConfig.screenHeight) {
			this.unlink();
		} else {
			// Position advances before dy takes gravity. With dy = 2000 and gravity 500, y gains
			// 2000 this frame and 2500 on the next.
			this.x = this.x + this.dx;
			this.y = this.y + this.dy;
			this.dy = this.dy + BubbleBoard.gravity;
			if (this.fade > BubbleBoard.fadeLimit) {
				this.fade = BubbleBoard.fadeLimit;
			}
		}
    }
    private void unlink() {
    	// Relinks the neighbours in one of four cases, and a sole node clears both ends. The
    	// removed flag lets update ignore a node that is already out of the list.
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
		// Keeps BubbleBoard's count of falling bubbles in step with the list.
		BubbleBoard.fallingCount--;
		count--;
		this.removed = true;
		// Clearing type stops any further overlay drawing for this node.
		this.type = 0;
	}
	static void unlinkAll() {
		// Each unlink advances head, so this empties the list and lowers fallingCount once per
		// node.
		while (head != null) {
			head.unlink();
		}
	}

}
