package Main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The full-screen canvas and its loop: ticks, drawing, keys and the pointer go to the
 * menus (GameScreen) or, once a level has loaded, to the level (LevelGame).
 */
public final class GameManager extends GameCanvas implements Runnable {

	LevelGame game;
	int targetState; // 11 once a level is chosen
	int pendingState; // 11 once the level has loaded
	boolean musicEnabled;
	boolean soundEnabled;
	GameScreen screen;
	boolean running;
	private int musicLevel = -1; // slider level the music plays at, -1 when stopped

	GameManager() {
		super(false);
		this.setFullScreenMode(true);
		this.screen = new GameScreen(this);
		GameScreen.screenState = 21;
	}

	public void run() {
		Graphics g = this.getGraphics();
		this.running = true;
		while (this.running) {
			if (!GameConfig.paused) {
				this.tick(g);
				this.flushGraphics();
			}
			ResourceLoader.sleep(40);
		}
	}

	private synchronized void tick(Graphics g) {
		if (this.pendingState == 11) {
			this.game.handleTick();
			this.game.paint(g);
			return;
		}
		// the menus play the music at the slider's level
		if (GameScreen.screenState <= 6 && GameConfig.music != null && this.screen.sliderValue != this.musicLevel) {
			this.playMusic(1);
		}
		this.screen.handleTick(this.getKeyStates());
		this.screen.paint(g);
		this.screen.paintLevel(g);
		this.screen.paintOverlay(g);
	}

	/** Plays the game's music (track 1, its only one) at the slider's level. */
	void playMusic(int track) {
		this.musicLevel = this.screen.sliderValue;
		GameConfig.music.setVolume(100 * this.musicLevel / this.screen.sliderMax);
	}

	void stopMusic() {
		this.musicLevel = -1;
		GameConfig.music.setVolume(0);
	}

	/** Back from a level to the menus. */
	void showMenu() {
		this.targetState = 0;
		this.game = null;
	}

	protected synchronized void keyPressed(int keyCode) {
		if (this.pendingState == 11) {
			this.game.handleCommand(keyCode);
		} else {
			this.screen.handleCommand(keyCode);
		}
	}

	protected synchronized void keyReleased(int keyCode) {
		if (this.pendingState == 11) {
			this.game.handleRelease(keyCode);
		}
	}

	protected synchronized void pointerPressed(int x, int y) {
		if (this.pendingState == 11) {
			this.game.pointerPressed(x, y);
		} else {
			this.screen.pointerPressed(x, y);
		}
	}

	protected synchronized void pointerDragged(int x, int y) {
		if (this.pendingState == 11) {
			this.game.pointerDragged(x, y);
		} else {
			this.screen.pointerDragged(y);
		}
	}

	protected synchronized void pointerReleased(int x, int y) {
		if (this.pendingState == 11) {
			this.game.pointerReleased(x, y);
		} else {
			this.screen.pointerReleased();
		}
	}
}
