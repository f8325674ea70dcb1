/*
 * Runs one level from its text map to its end. restart builds a BubbleBoard and the clock from the
 * map; handleTick moves the shot in flight and the falling Effects and lands the shot on the
 * board; the key and pointer handlers turn the aim, fire and answer the panels. state gates the
 * rest: time, aim and shots run only while it is 0, and on states 1 to 3 the keys work the panels
 * instead. The board's images and sizes are static fields, filled by loadImages and cleared by
 * releaseImages.
 */
package Main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One level: Mummy Octo's aim and the bubbles she sends up at the board, the time left, and
 * the pause, won and lost screens.
 */
public final class LevelGame {

	/**
	 * Where shots start and the aim line begins, in px; Bouncer positions are these times 1000.
	 */
	static int shooterX = 180;
	static int shooterY = 575;
	static int shotSpeed = 12000; // 1/1000 px a tick
	int levelNumber;
	BubbleBoard board;
	int state; // 0 playing, 1 paused, 2 won, 3 lost
	int aim; // degrees, 90 straight up
	private int turn; // degrees the aim turns each tick while Left or Right is held
	int loaded; // the bubble ready to go up: 1..n a colour, 101..104 a special bubble
	int next;
	int timeLeft; // ms
	int score;
	int star; // 0 gold, 1 silver, 2 bronze, -1 none
	/**
	 * Clock reading at the last tick; handleTick takes the gap since then off timeLeft.
	 */
	private long lastTick;
	/**
	 * Pointer x at the press, used to tell a swipe from a tap.
	 */
	private int pressX;
	/**
	 * Pointer x at the last drag event; each drag turns the aim by half the move since then.
	 */
	private int dragX;
	private boolean swiped;

	/** Sets up level levelNumber from its map. */
	void restart() {
		// The old board's shot and falling bubbles are dropped first, so none of them lands on or
		// is drawn over the new board.
		Bouncer.unlinkAll();
		Effect.unlinkAll();
		String map = SavedData.readResourceText("/level" + this.levelNumber + ".txt");
		this.board = new BubbleBoard(SavedData.parseIntGrid(map));
		// The map text begins with the time limit in seconds before its first ';', e.g. 180 gives
		// 180000 ms; parseIntGrid reads the same text for the cells.
		this.timeLeft = 1000 * Integer.parseInt(map.substring(0, map.indexOf(";")));
		// Counts left from the previous board would otherwise hold off the win check or keep a
		// bonus icon showing.
		BubbleBoard.fallingCount = 0;
		BubbleBoard.bonusTimer = 0;
		this.loaded = this.board.randomColour();
		this.next = this.board.randomColour();
		this.aim = 90;
		this.turn = 0;
		this.state = 0;
		// Without this, the first tick would take the loading time off the clock.
		this.lastTick = System.currentTimeMillis();
	}

	void loadImages() {
		BubbleBoard.ballSheet = ResourceLoader.loadImage("/ball.png");
		BubbleBoard.funcIcon1 = ResourceLoader.loadImage("/func1.png");
		BubbleBoard.funcIcon2 = ResourceLoader.loadImage("/func2.png");
		BubbleBoard.funcIcon3 = ResourceLoader.loadImage("/func3.png");
		BubbleBoard.funcIcon4 = ResourceLoader.loadImage("/func4.png");
		BubbleBoard.func1Width = BubbleBoard.funcIcon1.getWidth();
		BubbleBoard.func1Height = BubbleBoard.funcIcon1.getHeight() / 2;
		BubbleBoard.func2Width = BubbleBoard.funcIcon2.getWidth();
		BubbleBoard.func2Height = BubbleBoard.funcIcon2.getHeight() / 4;
		BubbleBoard.func3Width = BubbleBoard.funcIcon3.getWidth();
		BubbleBoard.func3Height = BubbleBoard.funcIcon3.getHeight() / 2;
		BubbleBoard.func4Width = BubbleBoard.funcIcon4.getWidth();
		BubbleBoard.func4Height = BubbleBoard.funcIcon4.getHeight() / 3;
	}

	void releaseImages() {
		BubbleBoard.ballSheet = null;
		BubbleBoard.funcIcon1 = null;
		BubbleBoard.funcIcon2 = null;
		BubbleBoard.funcIcon3 = null;
		BubbleBoard.funcIcon4 = null;
	}

	void handleTick() {
		long now = System.currentTimeMillis();
		if (this.state == 0) {
			this.timeLeft -= now - this.lastTick;
			this.turnAim(this.turn);
			// next is read before update and unlink, either of which can take b out of the list.
			for (Bouncer b = Bouncer.head; b != null;) {
				Bouncer after = b.next;
				b.update();
				int[] hit = null;
				if (b.spawnTime == -1L) {
					BubbleBoard.fallingCount++; // it reached the top and falls away
				} else if ((hit = this.board.touching(b.x / 1000, b.y / 1000)) != null) {
					// The shot leaves the list before land, so Bouncer.head is null again and fire
					// can send the next one.
					b.unlink();
					int earned = this.board.land(b.kind, b.x / 1000, b.y / 1000, hit);
					// A special bubble earned replaces next, so it becomes loaded when the
					// following shot goes.
					if (earned != 0) {
						this.next = earned;
					}
				}
				b = after;
			}
			for (Effect e = Effect.head; e != null;) {
				Effect after = e.next;
				e.update();
				e = after;
			}
			if (BubbleBoard.bonusTimer > 0) {
				BubbleBoard.bonusTimer--;
			}
			// Time running out is checked first, so a board emptied on the tick the time hits 0
			// still loses.
			if (this.timeLeft <= 0) {
				this.timeLeft = 0;
				this.state = 3;
			} else if (this.board.isEmpty() && Bouncer.head == null && BubbleBoard.fallingCount <= 0) {
				this.win();
			}
		}
		// Updated in every state, so time spent paused or on a panel is never taken off when play
		// resumes.
		this.lastTick = now;
	}

	/** Scores the level by the time left, and keeps what is better than the saved results. */
	private void win() {
		GameScreen screen = GameMID.midlet.manager.screen;
		int n = this.levelNumber;
		this.state = 2;
		// One point per 100 ms left, e.g. 85000 ms gives 850.
		this.score = this.timeLeft / 100;
		this.star = starFor(this.score);
		// Only a strictly higher score replaces the saved one, in memory and in scoreStore record
		// n.
		if (this.score > screen.levelBestScore[n]) {
			screen.levelBestScore[n] = this.score;
			screen.scoreStore.setIntRecord(this.score, n);
		}
		// Lower star numbers are better: a star is kept when none was saved (-1) or when it beats
		// the saved one, and no star (-1) is never saved.
		if (this.star != -1 && (screen.levelStars[n] == -1 || this.star < screen.levelStars[n])) {
			screen.levelStars[n] = this.star;
			screen.starStore.setIntRecord(this.star, n);
		}
		if (n < GameScreen.levelCount) {
			screen.levelUnlocked[n + 1] = 1;
			// The whole unlocked array is saved packed into one int by bitsToInt.
			screen.lockStore.setIntRecord(GameScreen.bitsToInt(screen.levelUnlocked), 1);
			// unlockedLevels only grows, so winning an earlier level again never lowers it.
			if (screen.unlockedLevels <= n) {
				screen.unlockedLevels = n + 1;
				screen.scoreStore.setIntRecord(n + 1, screen.levelTotal + 1);
			}
		}
	}

	/** The star a score earns: 0 gold, 1 silver, 2 bronze, -1 none. */
	static int starFor(int score) {
		int star = -1;
		// The loop runs down from 2, so the lowest index whose threshold the score reaches wins; a
		// score below all three stays -1.
		for (int i = 2; i >= 0; i--) {
			if (score >= GameScreen.starScores[i]) {
				star = i;
			}
		}
		return star;
	}

	void pause() {
		// Only play can be paused, so a won or lost panel stays as it is.
		if (this.state == 0) {
			this.state = 1;
		}
	}

	private void fire() {
		// One shot at a time: firing does nothing while a bubble is still in flight.
		if (Bouncer.head == null) {
			double angle = Math.toRadians(this.aim);
			// At aim 90 the cosine rounds to dx 0 and dy is the full 12000; aims above 90 give a
			// negative dx.
			new Bouncer(shooterX * 1000, shooterY * 1000, (int) (shotSpeed * Math.cos(angle)),
					(int) (shotSpeed * Math.sin(angle)), this.loaded);
			this.loaded = this.next;
			// Drawn from the colours still on the board.
			this.next = this.board.randomColour();
		}
	}

	private void turnAim(int degrees) {
		// Clamped to 15..165 degrees, so a shot never goes flat or downward.
		this.aim = Math.max(15, Math.min(165, this.aim + degrees));
	}

	/** Hands the game back to the menus through GameScreen's loading screen. */
	private void backToMenu() {
		GameManager manager = GameMID.midlet.manager;
		Bouncer.unlinkAll();
		Effect.unlinkAll();
		manager.screen.nextState = 0;
		GameScreen.screenState = 20;
		// With pendingState 0, GameManager sends ticks, keys and pointer events to GameScreen
		// instead of this level.
		manager.pendingState = 0;
	}

	void handleCommand(int c) {
		// The codes that confirm on a panel; during play -5 and 53 also fire, and -7 also pauses.
		boolean ok = c == -7 || c == -5 || c == 53;
		if (this.state == 0) {
			// A turn code turns the aim 3 degrees at once and sets turn, which handleTick applies
			// every tick until release; -3 and 52 raise the angle, leaning the aim left, while -4
			// and 54 lower it.
			if (c == -3 || c == 52 || c == -4 || c == 54) {
				this.turn = c == -3 || c == 52 ? 3 : -3;
				this.turnAim(this.turn);
			} else if (c == -5 || c == 53) {
				this.fire();
			} else if (c == -6 || c == -7) {
				this.pause();
			}
		} else if (c == -6) {
			this.backToMenu();
		} else if (ok && this.state == 1) {
			this.state = 0;
		} else if (ok && this.state == 3) {
			this.restart();
		} else if (ok && this.levelNumber < GameScreen.levelCount) {
			this.levelNumber++;
			this.restart();
		} else if (ok) {
			this.backToMenu();
		}
	}

	void handleRelease(int c) {
		// Releasing either turn key stops the turn, even while the other is held.
		if (c == -3 || c == 52 || c == -4 || c == 54) {
			this.turn = 0;
		}
	}

	void pointerPressed(int x, int y) {
		this.pressX = x;
		this.dragX = x;
		this.swiped = false;
	}

	/** A swipe to the right turns the aim to the right. */
	void pointerDragged(int x, int y) {
		// Half a degree per px against the drag, e.g. 200 to 260 px turns the aim by -30, from 90
		// to 60.
		this.turnAim((this.dragX - x) / 2);
		this.dragX = x;
		// Once the pointer has been more than 10 px sideways from the press, the release no longer
		// counts as a tap.
		this.swiped = this.swiped || Math.abs(x - this.pressX) > 10;
	}

	/** A tap sends the bubble up, or goes on from the pause, won and lost screens. */
	void pointerReleased(int x, int y) {
		if (!this.swiped) {
			// A tap acts as code -5: it fires during play and is an ok on a panel.
			this.handleCommand(-5);
		}
	}

	void paint(Graphics g) {
		GameScreen screen = GameMID.midlet.manager.screen;
		int width = GameConfig.screenWidth;
		int height = GameConfig.screenHeight;
		g.setClip(0, 0, width, height);
		g.drawImage(screen.backImage, 0, 0, 0);
		g.setColor(0xffffff);
		g.setFont(GameScreen.bodyFont);
		g.drawString("Level " + this.levelNumber, GameConfig.margin, GameConfig.margin, 0);
		// Seconds round up, so 1 ms left shows 1 and only 0 shows 0.
		g.drawString("Time " + (this.timeLeft + 999) / 1000, width - GameConfig.margin, GameConfig.margin,
				Graphics.TOP | Graphics.RIGHT);
		g.drawLine(0, BubbleBoard.topBarHeight - 1, width, BubbleBoard.topBarHeight - 1);
		this.board.paint(g);
		// the aim, the bubble ready to go and the next one
		double angle = Math.toRadians(this.aim);
		// board.paint leaves the clip on its last bubble, so the clip is widened again before the
		// aim line.
		g.setClip(0, 0, width, height);
		// Screen y grows downward, so the sine is subtracted; the line runs 80 px along the aim.
		g.drawLine(shooterX, shooterY, shooterX + (int) (80 * Math.cos(angle)), shooterY - (int) (80 * Math.sin(angle)));
		this.paintBubble(g, this.loaded, shooterX, shooterY);
		this.paintBubble(g, this.next, shooterX - 3 * BubbleBoard.ballWidth, shooterY + BubbleBoard.ballHeight / 2);
		for (Bouncer b = Bouncer.head; b != null; b = b.next) {
			b.paint(g);
		}
		for (Effect e = Effect.head; e != null; e = e.next) {
			e.paint(g);
		}
		if (this.state != 0) {
			String[] words;
			if (this.state == 1) {
				words = new String[] { "Paused", "Right soft key: play on", "Left soft key: menu" };
			} else if (this.state == 3) {
				words = new String[] { "Time is up!", "Right soft key: play again", "Left soft key: menu" };
			} else {
				String[] stars = { "Gold star", "Silver star", "Bronze star", "No star" };
				String[] last = { "Right soft key: next level", "Right soft key: menu" };
				// An unset star (-1) maps to the last entry; the fourth line matches where
				// handleCommand's ok leads after a win.
				words = new String[] { "Level complete!", "Score " + this.score,
						stars[this.star == -1 ? 3 : this.star],
						last[this.levelNumber < GameScreen.levelCount ? 0 : 1], "Left soft key: menu" };
			}
			int x = (width - screen.back2Image.getWidth()) / 2;
			int y = (height - screen.back2Image.getHeight()) / 2;
			g.setClip(0, 0, width, height);
			g.drawImage(screen.back2Image, x, y, 0);
			for (int i = 0; i < words.length; i++) {
				g.drawString(words[i], width / 2, y + GameConfig.panelTitleOffset + i * 2 * GameScreen.bodyFont.getHeight(),
						Graphics.TOP | Graphics.HCENTER);
			}
			// Each soft-key image holds two frames stacked, softHeight each: the left image is
			// drawn one frame higher so its lower frame shows in the clip, and the right image
			// shows its upper frame.
			int softHeight = screen.softLeftImage.getHeight() / 2;
			g.setClip(0, height - softHeight, screen.softLeftImage.getWidth(), softHeight);
			g.drawImage(screen.softLeftImage, 0, height - 2 * softHeight, 0);
			int softX = width - screen.softRightImage.getWidth();
			g.setClip(softX, height - softHeight, screen.softRightImage.getWidth(), softHeight);
			g.drawImage(screen.softRightImage, softX, height - softHeight, 0);
		}
	}

	private void paintBubble(Graphics g, int kind, int x, int y) {
		Image image = BubbleBoard.ballSheet;
		// Colour k sits in column k-1 of ballSheet and is shifted left under a one-bubble clip,
		// e.g. colour 3 is drawn 60 px left of the box; special bubbles use their own icon from
		// its left edge.
		int left = (kind - 1) * BubbleBoard.ballWidth;
		if (kind > 100) {
			image = kind == 101 ? BubbleBoard.funcIcon1 : kind == 102 ? BubbleBoard.funcIcon2 : kind == 103 ? BubbleBoard.funcIcon3 : BubbleBoard.funcIcon4;
			left = 0;
		}
		x -= BubbleBoard.ballWidth / 2;
		y -= BubbleBoard.ballHeight / 2;
		g.setClip(x, y, BubbleBoard.ballWidth, BubbleBoard.ballHeight);
		g.drawImage(image, x - left, y, 0);
	}
}
