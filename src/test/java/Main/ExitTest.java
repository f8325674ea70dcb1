/*
 * Starts a game with the sound off, then checks that the exit screen's left soft key goes back to
 * the main menu with the same MIDlet, and its right soft key ends the game.
 */
package Main;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {

	@Test
	public void soundOffThenTheExitScreenGoesBackOrEndsTheGame() {
		Player.startToMenu("memory", Player.SOFT_RIGHT);
		assertEquals(0, Player.get(Player.screen(), "sliderValue"));
		assertEquals(0, Player.music());
		Object game = Player.midlet();
		Player.key(Player.LEFT);
		Player.key(Player.FIRE);
		Player.waitFor("the exit screen", () -> Player.state() == 6);
		Player.key(Player.SOFT_LEFT);
		Player.waitFor("the main menu", () -> Player.state() == 0);
		assertSame(game, Player.midlet());
		Player.key(Player.FIRE);
		Player.waitFor("the exit screen", () -> Player.state() == 6);
		Player.key(Player.SOFT_RIGHT);
		Player.waitFor("the end of the game", () -> Player.midlet() != game);
	}
}
