/*
 * Follows a first start through logo states 21 and 22 to the sound prompt, state 23, where the
 * left soft key leads to the menu with music at level 3.
 */
package Main;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void logosThenSoundPromptThenMenu() {
		Player.start();
		assertEquals(21, Player.state());
		Player.waitFor("the second logo", () -> Player.state() == 22);
		Player.waitFor("the sound prompt", () -> Player.state() == 23);
		Player.key(Player.SOFT_LEFT);
		Player.waitFor("the main menu", () -> Player.state() == 0);
		assertEquals(3, Player.get(Player.screen(), "sliderValue"));
		Player.waitFor("the music at 3 of 6", () -> Player.music() == 3);
	}
}
