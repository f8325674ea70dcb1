package Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts: it holds the game's canvas and its loop.
 */
public final class GameMID extends MIDlet {

	static GameMID midlet;
	GameManager manager;

	public GameMID() {
		midlet = this;
	}

	protected void startApp() {
		if (this.manager == null) {
			this.manager = new GameManager();
			new Thread(this.manager).start();
		}
		GameConfig.paused = false;
		Display.getDisplay(this).setCurrent(this.manager);
	}

	protected void pauseApp() {
		GameConfig.paused = true;
		if (this.manager.pendingState == 11) {
			this.manager.game.pause();
		}
	}

	protected void destroyApp(boolean unconditional) {
		this.manager.running = false;
	}
}
