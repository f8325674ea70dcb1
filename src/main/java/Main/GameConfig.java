package Main;

import javax.microedition.lcdui.Font;

public final class GameConfig {

	static Font font = Font.getFont(0, 0, 16);

	static int screenWidth = 360;

	static int screenHeight = 640;

	static int margin = 8;

	static int panelTop = 216;

	static int panelLeft = 200;

	static int floorY = 230;

	static int bottomY = 507;

	static int rowHeight = 19;

	static int tileWidth = 15;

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

	static int thresholdA = 110;

	static int offsetW = 30;

	static int negOffsetA = -20;

	static int mid = 190;

	static int stepTiny = 5;

	static int shiftA = 10;

	static int shiftB = 5;

	static int energy = 145;

	static int energyMax = 3;

	static int capacityE = 50;

	static int pointStep = 5;

	static int valueG = 130;

	static int countH = 2;

	static int rangeI = 20;

	static int spawnFloor = 15;

	static int bigWidth = 64;

	static int bigHeight = 26;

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

	static int maxY = 15;

	static int arrowOffsetY = 10;

	static boolean paused = false;

	static int sleepMs = 10;

	static MusicPlayer music;

}
