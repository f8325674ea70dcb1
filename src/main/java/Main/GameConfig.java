/*
 * Holds global mutable settings as static fields: screen size and layout offsets in pixels, the
 * default font, a pause flag, the polling step for sleeps and a shared music player.
 */
package Main;

import javax.microedition.lcdui.Font;

public final class GameConfig {

	/**
	 * System face, plain style and large size, in MIDP Font constants.
	 */
	static Font font = Font.getFont(0, 0, 16);

	/**
	 * Bouncer and Effect remove sprites once they leave these bounds.
	 */
	static int screenWidth = 360;

	static int screenHeight = 640;

	static int margin = 8;

	static int panelTop = 216;

	static int textWidth = 200;

	static int textHeight = 230;

	static int bottomY = 507;

	static int logoGridColumns = 19;

	static int logoGridRows = 15;

	static int tileHeight = 10;

	static int stepSmall = 5;

	static int stepSmallNeg = -5;

	static int spawnCount = 3;

	static int jumpHeight = 30;

	static int nudgeX = -5;

	static int gravity = -5;

	static int dragLimit = -3;

	static int sceneWidth = 240;

	static int stepMedium = 5;

	static int titleY = 110;

	static int panelTitleOffset = 30;

	static int loadingOffsetY = -20;

	static int listTop = 190;

	static int stepTiny = 5;

	static int lockOffsetX = 10;

	static int lockOffsetY = 5;

	static int lockedOffsetX = 145;

	static int lockedOffsetY = 3;

	static int bestOffsetX = 50;

	static int bestOffsetY = 5;

	static int starOffsetX = 130;

	static int starOffsetY = 2;

	static int numOffsetX = 20;

	static int numOffsetY = 15;

	static int scoreOffsetX = 64;

	static int scoreOffsetY = 26;

	static int mediumWidth = 40;

	static int mediumHeight = -20;

	static int smallWidth = 40;

	static int smallHeight = 20;

	static int tinyWidth = -20;

	static int tinyHeight = -25;

	static int sizeS = 26;

	static int sizeT = 25;

	static int widthU = 200;

	static int offsetV = -20;

	static int widthW = 30;

	static int nudgeNeg = -3;

	static int exitOffsetY = 15;

	static int arrowOffsetY = 10;

	static boolean paused = false;

	/**
	 * Interval in ms that ResourceLoader.sleep waits between elapsed-time checks, so a sleep can
	 * overrun by up to this much.
	 */
	static int sleepMs = 10;

	/**
	 * Shared player; null until something assigns it.
	 */
	static MusicPlayer music;

}
