package Main;

import org.junit.After;
import org.junit.BeforeClass;

/** Tests that share one running game, each from the main menu and back to it. */
public abstract class FromTheMenu {

	@BeforeClass
	public static void start() {
		Player.startToMenu("memory", Player.SOFT_LEFT);
	}

	/**
	 * Each test may end on any screen, so the next one always starts from the menu.
	 */
	@After
	public void backToMenu() {
		Player.backToMenu();
	}
}
