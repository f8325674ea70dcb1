/*
 * Runs the game's non-gameplay screens as a state machine keyed on the static screenState. The
 * screens are two logo fades (21, 22), a sound prompt (23), a stepped loading screen (20), the
 * sliding main menu (0), the level list (2), a volume slider (3), scrolling text panels (4, 5) and
 * an exit prompt (6). Key codes and taps only change fields such as menuIndex, levelCursor,
 * sliderValue and scrollOffset; handleTick animates and advances them, and the three paint methods
 * read them to draw background, content and soft-key labels. Starting a level builds a LevelGame
 * on the GameManager, then runs the loading screen, which frees the menu images, has the game load
 * its own and sets controller.pendingState. Per-level unlock flags, best scores and star values
 * come from three SavedData stores during the first menu load.
 */
package Main;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Splash, loading and menu screens of the game.
 */
public final class GameScreen {
    /**
     * Default background for every state that paint's switch does not list, such as 1 and 40;
     * handleTick loads it when the first logo fade ends, so it is null before then.
     */
    Image backImage;
    /**
     * Main menu background; set to null at loading step 3 before a level and loaded again at step
     * 5 when loading heads back to the menu.
     */
    private Image mainBackImage;
    /**
     * Soft-key label sheets: paintOverlay shows the lower half of the left sheet and one
     * quarter-height strip of the right sheet.
     */
    Image softLeftImage;
    Image softRightImage;
    /**
     * Six menu entries stacked vertically, each menuItemHeight tall; paintLevel picks an entry by
     * shifting the image up by whole entry heights inside a one-entry clip.
     */
    private Image menuStripImage;
    /**
     * Two arrow frames side by side, each half the image width: frame 0 is drawn left of the menu
     * strip, frame 1 right of it.
     */
    Image arrowImage;
    /**
     * Logos for the fade states 21 and 22; each is set to null once its fade reaches 0.
     */
    private Image logo1Image;
    private Image logo2Image;
    private Image exitImage;
    /**
     * Banner drawn behind the menu strip; its width sets both bannerWidth and bannerSpan at the
     * first load.
     */
    private Image scoreBannerImage;
    /**
     * Volume bar sheet with two stacked halves: the empty bar on top and the filled bar below,
     * which is drawn over the top half up to sliderValue.
     */
    Image musicBannerImage;
    /**
     * Two icon frames side by side, drawn just outside the left and right ends of the volume bar.
     */
    Image musicIconImage;
    /**
     * Five stacked title frames; paintLevel shows frame screenState - 2, so states 2 to 6 use
     * frames 0 to 4.
     */
    Image mainTitleImage;
    /**
     * Full-screen backdrop for the loading screen and sound prompt, and the base layer under the
     * side decorations of states 2 to 6.
     */
    private Image loadBackImage;
    /**
     * Two stacked frames that blinkPhase alternates on the loading screen.
     */
    private Image loadStepImage;
    /**
     * Two stacked lock frames: the top one is drawn on every level row, the bottom one only on
     * locked rows and at a separate position.
     */
    private Image stageLockImage;
    /**
     * Level row background with two stacked frames: top for the row under the cursor, bottom for
     * the others.
     */
    private Image stageBannerImage;
    private Image bestScoreImage;
    /**
     * Four stacked star frames, each a quarter of the image height; paintLevel draws frames 2, 1
     * and 0 from left to right depending on the stored star value.
     */
    private Image starImage;
    /**
     * Ten digit frames side by side; digit d is shown by drawing the sheet d frame widths to the
     * left of the clip.
     */
    private Image stageNumImage;
    /**
     * Digit sheet laid out like stageNumImage, used by drawScore for five-digit best scores.
     */
    private Image stageScoreImage;
    /**
     * Sound prompt for state 23; its lower half holds two tap targets, the left one setting volume
     * 3 and the right one volume 0.
     */
    private Image soundImage;
    /**
     * Centered panel behind the volume, credits and help screens (states 3 to 5).
     */
    Image back2Image;
    /**
     * Centered panel behind the level list and the exit prompt (states 2 and 6).
     */
    Image stageBackImage;
    /**
     * Bottom-corner decorations for states 3 to 5; the set-2 pair below is used for states 2 and
     * 6.
     */
    Image backLeft1Image;
    Image backRight1Image;
    Image backLeft2Image;
    Image backRight2Image;
    /**
     * Caption drawn directly under the blinking loading graphic.
     */
    private Image loadWordImage;
    /**
     * Credits for state 4; handleCommand splits it with ResourceLoader.wrapText at spaces to
     * textWidth when menu entry 4 is chosen.
     */
    private String creditsText = "BubblingOctopus v1.0.0"+"\n"+
                                 "Mobile Application "+"\n"+
                                 "Copyright, 2012"+"\n"+
                                 "Sample Games Studio"+"\n"+
                                 "www.studio.example"+"\n"+
                                 "All rights reserved."+"\n"+
                                 "For feedback:"+"\n"+
                                 "feedback@studio.example"+"\n";
    /**
     * Help for state 5, wrapped the same way when menu entry 5 is chosen.
     */
    String helpText = 	"Help Mummy Octo bring her lovely and colourful baby octos home. " +
						"She is blowing her bubbles to draw them in. Give her a little hand " +
						"in this simple game with fun bubbly bursting effects!\n\n" +
						"Instructions: \n"+
						"Send a bubble from Mummy Octo upwards to stick with another 2 or more " +
						"of the same colour holding the baby octos, and these shall come falling," +
						" to be brought home. Bubbles of different colour coming into contact" +
						" simply stick together. Bringing down 3 bubbles of the same colour may" +
						" also bring down those sticking below, depending on how the bubbles " +
						"are sticking together. Bring home all bubbles before the time runs" +
						" out, and you progress to the next level. There are 4 special bubbles, " +
						"each with unique effect when sent upwards into the baby octos. \n\n" +
						"Colour bubble – bring down any 4 bubbles of the same colour, and this" +
						" special bubble surfaces for Mummy Octo to use. This bubble changes " +
						"to the same colour of the first bubble that it hits.\n\n" +
						"Vicinity bubble – bring down any 6 bubbles of the same colour, and " +
						"this special bubble surfaces for Mummy Octo to use. This bubble brings " +
						"down to the first bubble it hits, as well as all bubbles immediately" +
						" touching this first bubble that it hits.\n\n" +
						"Alike bubble – bring down any 8 bubbles of the same colour, and this" +
						" special bubble surfaces for Mummy Octo to use. This bubble brings " +
						"down to the first bubble it hits, as well as all bubbles that are of" +
						" the same colour as this first bubble that it hits.\n\n" +
						"Row bubble – this bubble appears occasionally and randomly for Mummy" +
						" Octo to use. This bubble brings down to the first bubble it hits," +
						" as well as all bubbles that are in the same row as this first bubble" +
						" that it hits.\n\n" +
						"Using these special bubbles tactfully may allow you to take down the" +
						" bubbles, and complete the game level in lesser time. The less time " +
						"you use, the higher your score. The score converts to a bronze, silver" +
						" or gold star. Aim for gold for every level!\n\n" +
						"Controls: Use Left(4), Right(6) keys to aim, Fire button to release" +
						" the bubble upwards. For touch phones, just swipe left, right to aim, " +
						"and tap screen to release the bubble upwards.";
    /**
     * Wrapped lines of the open text screen; paintLevel draws them, and both scroll limits use
     * their count times the font height. It is replaced, not extended, each time a text screen
     * opens.
     */
    private Vector textLines = new Vector() ;
    int scrollOffset = 0; // vertical scroll position of the text screens
    int scrollStep = GameConfig.margin; // scroll distance per key tick
    /**
     * Wrap width and height of the visible text window, which starts at GameConfig.panelTop.
     */
    final int textWidth = GameConfig.textWidth;
    final int textHeight = GameConfig.textHeight;
    /**
     * Cached from GameConfig; every centered position in this class is (screen size - image size)
     * / 2.
     */
    private int screenWidth; 
    private int screenHeight; 
    static Font bodyFont = GameConfig.font;
    /**
     * Current screen, shared statically: 0 menu, 2 level list, 3 volume, 4 credits, 5 help, 6 exit
     * prompt, 20 loading, 21 and 22 logo fades, 23 sound prompt. Every paint and input method
     * switches on it.
     */
    static int screenState;
    /**
     * Fade grid size; each logo is cut into gridColumns by gridRows cells with one threshold per
     * cell in gridCells.
     */
    private int gridColumns;
    private int gridRows;
    private int[][] gridCells; // random thresholds for the logo fade effect
    private int menuIndex; // selected main menu entry, 1..6
    private int slideOffset; // horizontal offset of the sliding menu strip
    /**
     * Pixels the strip moves back toward rest per tick, screenWidth / 30; a 240 pixel wide screen
     * gives 8.
     */
    private int slideStep;
    /**
     * Top of the menu strip and banner, and the reference for the menu's tap area.
     */
    private int menuBaseY;
    /**
     * Size of one menu entry, set from menuStripImage at the first load; menuItemWidth is also the
     * distance a new slide starts from.
     */
    private int menuItemHeight;
    private int menuItemWidth;
    int sliderValue; // music volume level
    /**
     * Upper bound for sliderValue, 6; volume steps run 0 to 6.
     */
    int sliderMax;
    private int unusedCounter = 0; 
    /**
     * Level last started from the level list by key; shared statically.
     */
    static int currentLevel;
    /**
     * Number of playable levels, 18; levelCount / 3 = 6 rows per list page, so the three pages
     * hold levels 1 to 6, 7 to 12 and 13 to 18.
     */
    static int levelCount;
    private GameManager controller;
    /**
     * 0 or 1, flips on each loading tick and selects the loadStepImage frame.
     */
    private int blinkPhase;
    private int levelCursor; // selected level in the level list
    private int levelPage; // level list page, 1..3
    private int savedSlider; // volume before entering the music screen
    /**
     * Counts loading ticks for the blink; reset together with frameCounter.
     */
    private int frameTick;
    private int frameCounter; // loading step counter
    /**
     * Loading ends when frameCounter reaches 8; the 20 ms sleep on each earlier tick adds at least
     * 160 ms.
     */
    private int frameLimit;
    int nextState; // what to open once loading is done
    /**
     * True until step 5 of the first menu load; step 3 reads saved progress only while it is still
     * true, and step 5 loads music and the full image set instead of the reduced one.
     */
    private boolean firstLoad;
    /**
     * Direction and current threshold of the logo fade; the level rises to 15, then falls to 0.
     */
    private boolean fadeIn;
    private int fadeLevel;
    /**
     * Clip size for the menu banner; both values are taken from the banner's width.
     */
    private int bannerWidth;
    private int bannerSpan;
    /**
     * Persistent stores: lockStage holds the unlock flags packed as bits in one record, bestScore
     * one score per level index plus the unlocked-level count, starStates one star value per level
     * index.
     */
    SavedData lockStore;
    SavedData scoreStore;
    SavedData starStore;
    /**
     * Length of the per-level arrays, 20, so they can be indexed directly by level number; the
     * list reads indexes 1 to 18.
     */
    int levelTotal;
    /**
     * 1 when the level at that index may be started, 0 otherwise; filled by intToBits from the
     * lockStage record.
     */
    int[] levelUnlocked;
    /**
     * Best score per level index; 0 means none and leaves the score digits undrawn.
     */
    int[] levelBestScore;
    /**
     * -1 until a value is stored; paintLevel draws three, two or one star icons for 0, 1 or 2, and
     * none for any other value.
     */
    int[] levelStars;
    /**
     * Level that the menu's first entry starts; 1 until saved progress gives another value.
     */
    int unlockedLevels; 
    int dragStartY; // last pointer y while dragging text
    static int[] starScores; // least score for a gold, silver and bronze star

    static {
        // Five slots with indexes 0 to 2 holding the descending gold, silver and bronze values
        // 1000, 800 and 600.
        starScores = new int[5];
        starScores[0] = 1000;
        starScores[1] = 800;
        starScores[2] = 600;
        // Static defaults shared by every instance: level 1 as current and 18 levels in the list.
        currentLevel = 1;
        levelCount = 18;
    }

    /**
     * Sets the fixed layout and counters, opens the three save stores, fills the fade grid with
     * random thresholds and loads only the images for the logos, the sound prompt and the loading
     * screen; all menu images wait for the first loading pass toward the menu. It leaves
     * screenState at 20 with nextState -1, which handleTick's loading branch treats as no
     * destination: steps 3 and 5 do nothing and the counter resets at frameLimit and starts over
     * until screenState is changed.
     */
    GameScreen(GameManager controller) {
    	
        this.screenWidth = GameConfig.screenWidth;
        this.screenHeight = GameConfig.screenHeight;
        this.gridColumns = GameConfig.logoGridColumns;
        this.gridRows = GameConfig.logoGridRows;
        this.gridCells = new int[this.gridRows][this.gridColumns];
        this.menuIndex = 1;
        this.slideOffset = 0;
        this.slideStep = this.screenWidth / 30;
        this.menuBaseY = GameConfig.bottomY;
        this.sliderValue = 0;
        this.sliderMax = 6;
        this.unusedCounter = 0;
        this.levelCursor = 1;
        this.levelPage = 1;
        this.frameCounter = 0;
        this.frameLimit = 8;
        this.nextState = -1;
        this.firstLoad = true;
        this.fadeIn = true;
        this.fadeLevel = 1;
        // All three stores are opened here; step 3 of the first menu load reads them or writes
        // their defaults.
        this.lockStore = new SavedData("lockStage");
        this.scoreStore = new SavedData("bestScore");
        this.starStore = new SavedData("starStates");
        this.levelTotal = 20; 
        this.levelUnlocked = new int[this.levelTotal];
        this.levelBestScore = new int[this.levelTotal];
        this.levelStars = new int[this.levelTotal];
        this.unlockedLevels = 1;
        this.dragStartY = -1;
        this.controller = controller;
        // Each cell gets a threshold from ResourceLoader.randomInt(0, 15); a cell shows once
        // fadeLevel reaches its threshold, so the logo appears in scattered cells instead of row
        // by row.
        for (int i = this.gridColumns - 1; i >= 0; i--) {
            for (int j = this.gridRows - 1; j >= 0; j--) {
                this.gridCells[j][i] = ResourceLoader.randomInt(0, 15);
            }
        }
        // Only images needed before the menu are loaded here: logos for states 21 and 22, the
        // sound prompt and the loading screen.
        this.logo1Image = ResourceLoader.loadImage("/logo1.png");
        this.logo2Image = ResourceLoader.loadImage("/logo2.png");        
        this.soundImage = ResourceLoader.loadImage("/sound.png");
        this.loadBackImage = ResourceLoader.loadImage("/loadback.png");        
        this.loadStepImage = ResourceLoader.loadImage("/loadstep.png");       
        this.loadWordImage = ResourceLoader.loadImage("/loadword.png");
        // Starts on the loading screen; see the note on nextState -1 above.
        screenState = 20;
    }

    /**
     * Draws the background of the current screen.
     */
    final void paint(Graphics g) {
            int x1;
            int y1;
            // Resets the clip to the whole screen, since the last setClip of the previous frame
            // would otherwise cut this background.
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            switch (screenState) {
                // Main menu: its own full-screen background only.
                case 0:
                {
                    g.drawImage(this.mainBackImage, 0, 0, 0);
                    break;
                }
                // Level list and exit prompt share a layout: loading backdrop, set-2 corner pieces
                // at the bottom left and bottom right, and stageBackImage centered.
                case 2:
                case 6:
                {
                    g.drawImage(this.loadBackImage, 0, 0, 0);
                    x1 = this.backLeft2Image.getWidth();
                    y1 = this.backLeft2Image.getHeight();
                    int x2 = 0;
                    // Corner pieces sit flush with the bottom edge: y = screenHeight - image
                    // height.
                    int y2 = this.screenHeight - y1;
                    g.setClip(x2, y2, x1, y1);
                    g.drawImage(this.backLeft2Image, x2, y2, 0);
                 
                    x1 = this.backRight2Image.getWidth();
                    y1 = this.backRight2Image.getHeight();
                    // The right piece is right-aligned: x = screenWidth - its width.
                    x2 = this.screenWidth - x1;
                    y2 = this.screenHeight - y1;
                    g.setClip(x2, y2, x1, y1);
                    g.drawImage(this.backRight2Image, x2, y2, 0);
                    x1 = this.stageBackImage.getWidth();
                    y1 = this.stageBackImage.getHeight();
                    // Centered panel: half the leftover width and height on each side.
                    x2 = (this.screenWidth - x1) / 2;
                    y2 = (this.screenHeight - y1) / 2;
                    g.setClip(x2, y2, x1, y1);
                    g.drawImage(this.stageBackImage, x2, y2, 0);
                    break;
                }
                // Volume, credits and help use the same arrangement with the set-1 corners and
                // back2Image in the middle.
                case 3:
                case 4:
                case 5:
                {
                    g.drawImage(this.loadBackImage, 0, 0, 0);
                    x1 = this.backLeft1Image.getWidth();
                    y1 = this.backLeft1Image.getHeight();
                    int x2 = 0;
                    int y2 = this.screenHeight - y1;
                    g.setClip(x2, y2, x1, y1);
                    g.drawImage(this.backLeft1Image, x2, y2, 0);
                 
                    x1 = this.backRight1Image.getWidth();
                    y1 = this.backRight1Image.getHeight();
                    x2 = this.screenWidth - x1;
                    y2 = this.screenHeight - y1;
                    g.setClip(x2, y2, x1, y1);
                    g.drawImage(this.backRight1Image, x2, y2, 0);
                    x1 = this.back2Image.getWidth();
                    y1 = this.back2Image.getHeight();
                    x2 = (this.screenWidth - x1) / 2;
                    y2 = (this.screenHeight - y1) / 2;
                    g.setClip(x2, y2, x1, y1);
                    g.drawImage(this.back2Image, x2, y2, 0);
                    break;
                }
                // Loading screen and sound prompt draw only the plain loading backdrop.
                case 20: 
                case 23: 
                {
                    g.drawImage(this.loadBackImage, 0, 0, 0);
                    break;
                }
                // Logo fades draw nothing here; paintLevel fills the screen white itself.
                case 21:
                case 22: 
                {
                    return;
                }
                // Every other state, including 1 and 40, gets backImage.
                default:
                {
                    g.drawImage(this.backImage, 0, 0, 0);
                    break;
                }
            }
    }

    /**
     * Draws the soft key labels.
     */
    final void paintOverlay(Graphics g) {
        // No soft-key labels during loading, the logo fades or the sound prompt.
        if (screenState != 21 && 
            screenState != 22 && 
            screenState != 20 && 
            screenState != 23) {
            int x1;
            int y1;
            x1 = this.softLeftImage.getWidth();
            // The left label sheet is two stacked halves; the clip is one half tall at the
            // bottom-left corner.
            y1 = this.softLeftImage.getHeight() / 2;
            int x2 = 0;
            int y2 = this.screenHeight - y1;
            g.setClip(x2, y2, x1, y1);
            switch (screenState) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                {
                    // Drawing the sheet one half higher puts its lower half in the clip; states
                    // outside 2 to 6 leave the left slot empty.
                    g.drawImage(this.softLeftImage, x2, y2 - y1, 0);
                    break;
                }
            }
            
            x1 = this.softRightImage.getWidth();
            // The right sheet holds four stacked quarter-height labels; its clip reuses y2, which
            // comes from the left sheet's half height.
            y1 = this.softRightImage.getHeight() / 4;
            x2 = this.screenWidth - x1;
            g.setClip(x2, y2, x1, y1);
            
            switch (screenState) {
                case 2:
                {
                    // Level list: the sheet shifted up one quarter shows the second label.
                    g.drawImage(this.softRightImage, x2, y2 - y1, 0);
                    break;  
                }
            }
            // Exit prompt, volume screen, state 1 and state 40 show the top quarter of the right
            // sheet, unshifted.
            switch (screenState) {
                case 6:
                {
                    g.drawImage(this.softRightImage, x2, y2, 0);
                    break;
                }
                case 3:
                {
                    g.drawImage(this.softRightImage, x2, y2, 0);
                    break;
                }
                case 1:
                {
                    g.drawImage(this.softRightImage, x2, y2, 0);
                    break;
                }
                case 40:
                {
                    g.drawImage(this.softRightImage, x2, y2, 0);
                    break;
                }
            }
            
        }
    }

    /**
     * Draws the current screen's content on top of paint's background: the sliding menu with
     * arrows and banner, the title and panel of the menu screens, the level list, the blinking
     * loading graphic, the fading logos and the sound prompt. Sprite sheets are drawn by clipping
     * to one frame and offsetting the whole image so the wanted frame lands in the clip.
     */
    final void paintLevel(Graphics g) {
        switch (screenState) {
            case 0:
            {
                int itemWidth = this.menuItemWidth;
                int itemHeight = this.menuItemHeight;
                // Menu strip is horizontally centered; the clip below covers exactly one entry at
                // stripX, menuBaseY.
                int stripX = (this.screenWidth - itemWidth) / 2;
                int baseY = this.menuBaseY;
                // The arrow sheet holds two frames side by side, so one arrow is half its width.
                int arrowWidth = this.arrowImage.getWidth() / 2;
                int arrowHeight = this.arrowImage.getHeight();
                g.setClip((this.screenWidth - this.bannerWidth) / 2, baseY, this.bannerWidth, this.bannerSpan);
                g.drawImage(this.scoreBannerImage, (this.screenWidth - this.bannerWidth) / 2, baseY, 0);
                // Left arrow: frame 0, placed three arrow widths left of the strip.
                g.setClip(stripX - arrowWidth * 3, baseY + GameConfig.arrowOffsetY, arrowWidth, arrowHeight);
                g.drawImage(this.arrowImage, stripX - arrowWidth * 3, baseY + GameConfig.arrowOffsetY, 0);
                // Right arrow: the clip starts two arrow widths right of the strip and the image
                // is drawn one frame further left, so its second frame fills the clip.
                g.setClip(stripX + itemWidth + (arrowWidth << 1), baseY + GameConfig.arrowOffsetY, arrowWidth, arrowHeight);
                g.drawImage(this.arrowImage, stripX + itemWidth + (arrowWidth << 1) - arrowWidth, baseY + GameConfig.arrowOffsetY, 0);
                // previous, current and next menu entries, shifted by the slide offset
                g.setClip(stripX, baseY, itemWidth, itemHeight);
                // With menuIndex 1 there is no earlier entry, so the sixth entry (five entry
                // heights up) is drawn on the left and the carousel wraps.
                if (this.menuIndex - 2 >= 0) {
                    g.drawImage(this.menuStripImage, stripX - itemWidth - this.slideOffset, baseY - (this.menuIndex - 2) * itemHeight, 0);
                } else {
                    g.drawImage(this.menuStripImage, stripX - itemWidth - this.slideOffset, baseY - itemHeight * 5, 0);
                }
                // Current entry: menuIndex - 1 entry heights up. After moving from entry 1 to 2,
                // slideOffset is -menuItemWidth, so entry 1 is drawn in the clip as the previous
                // entry and entry 2 just right of it; as handleTick returns slideOffset to 0 the
                // strip scrolls left until entry 2 fills the clip.
                g.drawImage(this.menuStripImage, stripX - this.slideOffset, baseY - (this.menuIndex - 1) * itemHeight, 0);
                // Next entry; after the sixth it wraps to the first, drawn unshifted.
                if (this.menuIndex < 6) {
                    g.drawImage(this.menuStripImage, stripX + itemWidth - this.slideOffset, baseY - this.menuIndex * itemHeight, 0);
                    return;
                }
                g.drawImage(this.menuStripImage, stripX + itemWidth - this.slideOffset, baseY, 0);
                return;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 40:
            {
            	 // Title frame screenState - 2 from five stacked frames; states 2 and 6 sit at
            	 // titleY and the others are lowered by panelTitleOffset.
            	 if (screenState > 0) {
	                	 int x1 = this.mainTitleImage.getWidth();
	                     int titleHeight = this.mainTitleImage.getHeight() / 5;
	                     int x2 = (this.screenWidth - x1) / 2;
	                     int y2 = GameConfig.titleY + (screenState == 6 ||
	                    		 									   screenState == 2 ? 0 : GameConfig.panelTitleOffset);
	                     g.setClip(x2, y2, x1, titleHeight);
	                     g.drawImage(this.mainTitleImage, x2, y2 - (screenState - 2) * titleHeight, 0);
	            }
            
            // The remaining panels are drawn for every state of this group except 1 and 40.
            if (screenState != 1 && screenState != 40) {
                int x1;
                int x2;
                if (screenState == 3) {
                    // Volume screen: the bar sheet's top half, the empty bar, is centered on the
                    // screen.
                    x1 = this.musicBannerImage.getWidth();
                    int y1 = this.musicBannerImage.getHeight() / 2;
                    x2 = (this.screenWidth - x1) / 2;
                    int y2 = (this.screenHeight - y1) / 2;
                    g.setClip(x2, y2, x1, y1);
                    g.drawImage(this.musicBannerImage, x2, y2, 0);
                    // filled part of the volume bar
                    g.setClip(x2, y2, this.sliderValue * x1 / 6, y1);
                    // The lower half holds the filled bar; the clip width is sliderValue *
                    // barWidth / 6, where 6 equals sliderMax, so sliderValue 3 on a 120 pixel bar
                    // fills 60 pixels and 0 fills none.
                    g.drawImage(this.musicBannerImage, x2, y2 - y1, 0);
                    
                    // Icon sheet has two frames: the first drawn just left of the bar, the second
                    // (drawn one frame further left) just right of it.
                    g.setClip(x2 - this.musicIconImage.getWidth() / 2, y2, this.musicIconImage.getWidth() / 2, this.musicIconImage.getHeight());
                    g.drawImage(this.musicIconImage, x2 - this.musicIconImage.getWidth() / 2, y2, 0);
                    g.setClip(x2 + x1, y2, this.musicIconImage.getWidth() / 2, this.musicIconImage.getHeight());
                    g.drawImage(this.musicIconImage, x2 + x1 - this.musicIconImage.getWidth() / 2, y2, 0);
                } else if (screenState == 4 || screenState == 5) {
                    // Credits and help: white text in bodyFont, one centered line per entry of
                    // textLines.
                    g.setColor(0xffffff);
                    x2 = (this.screenWidth - this.textWidth) / 2;
                    int y1 = GameConfig.panelTop;
                    g.setClip(x2, y1, this.textWidth, this.textHeight);
                    g.setFont(GameScreen.bodyFont);
                    int textLineHeight = GameScreen.bodyFont.getHeight();
                    // Scrolling moves the first line up by scrollOffset; lines above the window
                    // fall outside the clip.
                    y1 -= this.scrollOffset;
                    for (int i = 0; i < this.textLines.size(); ++i) {
                        // Each line gets its own clip, its centered width by the window height
                        // from panelTop, so a line scrolled above panelTop or below panelTop +
                        // textHeight is cut off.
                        g.setClip((this.screenWidth - GameScreen.bodyFont.stringWidth((String)this.textLines.elementAt(i))) / 2, GameConfig.panelTop, GameScreen.bodyFont.stringWidth((String)this.textLines.elementAt(i)), this.textHeight);
                        g.drawString((String)this.textLines.elementAt(i), (this.screenWidth - GameScreen.bodyFont.stringWidth((String)this.textLines.elementAt(i))) / 2, y1, 0);
                        y1 += textLineHeight;
                    }
                } else if (screenState == 6) {
                    x1 = this.exitImage.getWidth();
                    int exitHeight = this.exitImage.getHeight();
                    x2 = (this.screenWidth - x1) / 2;
                    // Exit image is centered, then moved by GameConfig.exitOffsetY.
                    int exitY = (this.screenHeight - exitHeight) / 2 + GameConfig.exitOffsetY;
                    g.setClip(x2, exitY, x1, exitHeight);
                    g.drawImage(this.exitImage, x2, exitY, 0);
                } else if (screenState == 2) {
                    // level list: six rows per page
                    int xStart = this.stageBannerImage.getWidth();
                    // xStart and yStart are the banner's width and one frame's height; every
                    // element of a row is placed from the row's left edge xStart2 and listTop plus
                    // a GameConfig offset, and all row y values advance by yStart + stepTiny after
                    // each drawn row.
                    int yStart = this.stageBannerImage.getHeight() / 2;
                    int xStart2 = (this.screenWidth - xStart) / 2;
                    int listTop = GameConfig.listTop;
                    int y1 = GameConfig.listTop;
                    int lockWidth = this.stageLockImage.getWidth();
                    int lockHeight = this.stageLockImage.getHeight() / 2;
                    int lockX = xStart2 + GameConfig.lockOffsetX;
                    int lockY = listTop + GameConfig.lockOffsetY;
                    int lockX2 = xStart2 + GameConfig.lockedOffsetX;
                    int lockY2 = listTop + GameConfig.lockedOffsetY;
                    int bestWidth = this.bestScoreImage.getWidth();
                    int bestHeight = this.bestScoreImage.getHeight();
                    int bestX = xStart2 + GameConfig.bestOffsetX;
                    int bestY = listTop + GameConfig.bestOffsetY;
                    int starWidth = this.starImage.getWidth();
                    // Star sheet holds four stacked frames, so one frame is a quarter of its
                    // height.
                    int starHeight = this.starImage.getHeight() / 4;
                    int starX = xStart2 + GameConfig.starOffsetX;
                    int starY = listTop + GameConfig.starOffsetY;
                    int starXStart = starX;
                    // Digit sheets hold ten frames side by side, so one digit is a tenth of the
                    // width.
                    int numWidth = this.stageNumImage.getWidth() / 10;
                    int numHeight = this.stageNumImage.getHeight();
                    int numX = xStart2 + GameConfig.numOffsetX;
                    int numY = listTop + GameConfig.numOffsetY;
                    int scoreWidth = this.stageScoreImage.getWidth() / 10;
                    int scoreHeight = this.stageScoreImage.getHeight();
                    int scoreX = xStart2 + GameConfig.scoreOffsetX;
                    int scoreY = listTop + GameConfig.scoreOffsetY;
                    // Walks level indexes 1 to 19 and draws only those on the current page; since
                    // positions advance only for drawn rows, each page's first level lands at
                    // listTop.
                    for (int i = 1; i < this.levelUnlocked.length; ++i) {
                        switch (this.levelPage) {
                            case 1: {
	                                    // Page 1 holds levels 1 to levelCount / 3, that is 1 to 6.
	                                    if (i <= levelCount / 3) {
	                                        // cursorY is the row of levelCursor, which equals y1
	                                        // for the selected row, so the highlighted banner
	                                        // frame lands on that row.
	                                        int cursorY = GameConfig.listTop + (this.levelCursor - 1) * (yStart + GameConfig.stepTiny);
	                                        if (this.levelCursor == i) {
	                                            g.setClip(xStart2, cursorY, xStart, yStart);
	                                            g.drawImage(this.stageBannerImage, xStart2, cursorY, 0);
	                                        } else {
	                                            g.setClip(xStart2, y1, xStart, yStart);
	                                            // Unselected rows draw the sheet one frame higher so
	                                            // its lower frame shows.
	                                            g.drawImage(this.stageBannerImage, xStart2, y1 - yStart, 0);
	                                        }
	                                        // Locked levels get the lower lock frame at the locked
	                                        // position; the upper frame at the normal position is
	                                        // drawn on every row.
	                                        if (this.levelUnlocked[i] == 0) {
	                                            g.setClip(lockX2, lockY2, lockWidth, lockHeight);
	                                            g.drawImage(this.stageLockImage, lockX2, lockY2 - lockHeight, 0);
	                                        }
	                                        g.setClip(lockX, lockY, lockWidth, lockHeight);
	                                        g.drawImage(this.stageLockImage, lockX, lockY, 0);
	                                        g.setClip(numX, numY, numWidth, numHeight);
	                                        // Shifting the digit sheet left by i frames shows
	                                        // digit i; on page 1 every level number is one digit.
	                                        g.drawImage(this.stageNumImage, numX - i * numWidth, numY, 0);
	                                        g.setClip(bestX, bestY, bestWidth, bestHeight);
	                                        g.drawImage(this.bestScoreImage, bestX, bestY, 0);
	                                        // A best score of 0 means none; only the label is
	                                        // drawn then.
	                                        if (this.levelBestScore[i] > 0) {
	                                            this.drawScore(g, this.levelBestScore[i], scoreWidth, scoreHeight, scoreX, scoreY);
	                                        }
	                                        int stars = this.levelStars[i];
	                                        // Star value 0 draws frames 2, 1 and 0, value 1 frames
	                                        // 2 and 1, value 2 frame 2 alone, each next icon a
	                                        // quarter image width to the right; -1 and other
	                                        // values draw no stars.
	                                        if (stars == 0) {
	                                            for (int i2 = 0; i2 < 3; ++i2) {
	                                                g.setClip(starX, starY, starWidth, starHeight);
	                                                g.drawImage(this.starImage, starX, starY - starHeight * (2 - i2), 0);
	                                                starX += starWidth / 4;
	                                            }
	                                        } else if (stars == 1) {
	                                            for (int i2 = 0; i2 < 2; ++i2) {
	                                                g.setClip(starX, starY, starWidth, starHeight);
	                                                g.drawImage(this.starImage, starX, starY - starHeight * (2 - i2), 0);
	                                                starX += starWidth / 4;
	                                            }
	                                        } else if (stars == 2) {
	                                            g.setClip(starX, starY, starWidth, starHeight);
	                                            g.drawImage(this.starImage, starX, starY - (starHeight << 1), 0);
	                                        }
	                                        // Resets star x for the next row and moves every
	                                        // per-row y down one row pitch, yStart + stepTiny.
	                                        starX = starXStart;
	                                        y1 += yStart + GameConfig.stepTiny;
	                                        lockY += yStart + GameConfig.stepTiny;
	                                        bestY += yStart + GameConfig.stepTiny;
	                                        starY += yStart + GameConfig.stepTiny;
	                                        numY += yStart + GameConfig.stepTiny;
	                                        scoreY += yStart + GameConfig.stepTiny;
	                                        lockY2 += yStart + GameConfig.stepTiny;
                                    }
                                    break;
                            }
                            case 2: {
	                                    // Page 2 holds levels 7 to 12; the cursor is turned into a
	                                    // page row by subtracting 6, so level 9 is row 3.
	                                    if (i > levelCount / 3 && i <= (levelCount / 3) << 1) {
	                                        int pageCursor = this.levelCursor - 6;
	                                        int cursorY = GameConfig.listTop + (pageCursor - 1) * (yStart + GameConfig.stepTiny);
	                                        if (pageCursor == i - 6) {
	                                            g.setClip(xStart2, cursorY, xStart, yStart);
	                                            g.drawImage(this.stageBannerImage, xStart2, cursorY, 0);
	                                        } else {
	                                            g.setClip(xStart2, y1, xStart, yStart);
	                                            g.drawImage(this.stageBannerImage, xStart2, y1 - yStart, 0);
	                                        }
	                                        if (this.levelUnlocked[i] == 0) {
	                                            g.setClip(lockX2, lockY2, lockWidth, lockHeight);
	                                            g.drawImage(this.stageLockImage, lockX2, lockY2 - lockHeight, 0);
	                                        }
	                                        g.setClip(lockX, lockY, lockWidth, lockHeight);
	                                        g.drawImage(this.stageLockImage, lockX, lockY, 0);
	                                        // Levels 7 to 9 are single digits; 10 to 12 need two
	                                        // digit frames.
	                                        if (i < 10) {
	                                            g.setClip(numX, numY, numWidth, numHeight);
			                                	g.drawImage(this.stageNumImage, numX - i * numWidth, numY, 0);
	                                        } else {
	                                            // two digits: a leading "1" and the units digit
			                                	g.setClip(numX - numWidth / 3, numY, numWidth, numHeight);
			                                	// Digit 1 is placed at numX - numWidth / 3 and the
			                                	// units digit i - 10 at numX + numWidth / 3, so
			                                	// level 12 shows 1 then 2.
			                                	g.drawImage(this.stageNumImage, numX - numWidth / 3 - 1 * numWidth, numY, 0);
			                                	
			                                	g.setClip(numX + numWidth / 3, numY, numWidth, numHeight);
			                                	g.drawImage(this.stageNumImage, numX + numWidth / 3 - (i - 10) * numWidth, numY, 0);
	                                        }
	                                        g.setClip(bestX, bestY, bestWidth, bestHeight);
	                                        g.drawImage(this.bestScoreImage, bestX, bestY, 0);
	                                        if (this.levelBestScore[i] > 0) {
	                                            this.drawScore(g, this.levelBestScore[i], scoreWidth, scoreHeight, scoreX, scoreY);
	                                        }
	                                        int stars = this.levelStars[i];
	                                        if (stars == 0) {
	                                            for (int i2 = 0; i2 < 3; ++i2) {
	                                                g.setClip(starX, starY, starWidth, starHeight);
	                                                g.drawImage(this.starImage, starX, starY - starHeight * (2 - i2), 0);
	                                                starX += starWidth / 4;
	                                            }
	                                        } else if (stars == 1) {
	                                            for (int i2 = 0; i2 < 2; ++i2) {
	                                                g.setClip(starX, starY, starWidth, starHeight);
	                                                g.drawImage(this.starImage, starX, starY - starHeight * (2 - i2), 0);
	                                                starX += starWidth / 4;
	                                            }
	                                        } else if (stars == 2) {
	                                            g.setClip(starX, starY, starWidth, starHeight);
	                                            g.drawImage(this.starImage, starX, starY - (starHeight << 1), 0);
	                                        }
	                                        starX = starXStart;
	                                        y1 += yStart + GameConfig.stepTiny;
	                                        lockY += yStart + GameConfig.stepTiny;
	                                        bestY += yStart + GameConfig.stepTiny;
	                                        starY += yStart + GameConfig.stepTiny;
	                                        numY += yStart + GameConfig.stepTiny;
	                                        scoreY += yStart + GameConfig.stepTiny;
	                                        lockY2 += yStart + GameConfig.stepTiny;
                                    }
                                    break;
                            }
                            case 3: {
	                                    // Page 3 holds levels 13 to 18; the cursor is turned into
	                                    // a page row by subtracting 12.
	                                    if (i > (levelCount / 3) << 1 && i <= levelCount) {
	                                        int pageCursor = this.levelCursor - 12;
	                                        int cursorY = GameConfig.listTop + (pageCursor - 1) * (yStart + GameConfig.stepTiny);
	                                        if (pageCursor == i - 12) {
	                                            g.setClip(xStart2, cursorY, xStart, yStart);
	                                            g.drawImage(this.stageBannerImage, xStart2, cursorY, 0);
	                                        } else {
	                                            g.setClip(xStart2, y1, xStart, yStart);
	                                            g.drawImage(this.stageBannerImage, xStart2, y1 - yStart, 0);
	                                        }
	                                        if (this.levelUnlocked[i] == 0) {
	                                            g.setClip(lockX2, lockY2, lockWidth, lockHeight);
	                                            g.drawImage(this.stageLockImage, lockX2, lockY2 - lockHeight, 0);
	                                        }
	                                        g.setClip(lockX, lockY, lockWidth, lockHeight);
	                                        g.drawImage(this.stageLockImage, lockX, lockY, 0);
	                                        // Every page 3 level has two digits, 1 and i - 10, so
	                                        // level 14 shows 1 then 4.
	                                        g.setClip(numX - numWidth / 3, numY, numWidth, numHeight);
	                                        g.drawImage(this.stageNumImage, numX - numWidth / 3 - 1 * numWidth, numY, 0);
	                                        
	                                        g.setClip(numX + numWidth / 3, numY, numWidth, numHeight);
	                                        g.drawImage(this.stageNumImage, numX + numWidth / 3 - (i - 10) * numWidth, numY, 0);
	                                        g.setClip(bestX, bestY, bestWidth, bestHeight);
	                                        g.drawImage(this.bestScoreImage, bestX, bestY, 0);
	                                        if (this.levelBestScore[i] > 0) {
	                                            this.drawScore(g, this.levelBestScore[i], scoreWidth, scoreHeight, scoreX, scoreY);
	                                        }
	                                        int stars = this.levelStars[i];
	                                        if (stars == 0) {
	                                            for (int i2 = 0; i2 < 3; ++i2) {
	                                                g.setClip(starX, starY, starWidth, starHeight);
	                                                g.drawImage(this.starImage, starX, starY - starHeight * (2 - i2), 0);
	                                                starX += starWidth / 4;
	                                            }
	                                        } else if (stars == 1) {
	                                            for (int i2 = 0; i2 < 2; ++i2) {
	                                                g.setClip(starX, starY, starWidth, starHeight);
	                                                g.drawImage(this.starImage, starX, starY - starHeight * (2 - i2), 0);
	                                                starX += starWidth / 4;
	                                            }
	                                        } else if (stars == 2) {
	                                            g.setClip(starX, starY, starWidth, starHeight);
	                                            g.drawImage(this.starImage, starX, starY - (starHeight << 1), 0);
	                                        }
	                                        starX = starXStart;
	                                        y1 += yStart + GameConfig.stepTiny;
	                                        lockY += yStart + GameConfig.stepTiny;
	                                        bestY += yStart + GameConfig.stepTiny;
	                                        starY += yStart + GameConfig.stepTiny;
	                                        numY += yStart + GameConfig.stepTiny;
	                                        scoreY += yStart + GameConfig.stepTiny;
	                                        lockY2 += yStart + GameConfig.stepTiny;
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
            break;
            }
            case 20: 
            {
                // Loading screen: one of loadStepImage's two stacked frames, chosen by blinkPhase,
                // is centered and moved by loadingOffsetY, with the caption right below it.
                int loadStepWidth = this.loadStepImage.getWidth();
                int loadStepHeight = this.loadStepImage.getHeight() / 2;
                int loadX = (this.screenWidth - loadStepWidth) / 2;
                int loadY = (this.screenHeight - loadStepHeight) / 2 + GameConfig.loadingOffsetY;
                g.setClip(loadX, loadY, loadStepWidth, loadStepHeight);
                g.drawImage(this.loadStepImage, loadX, loadY - this.blinkPhase * loadStepHeight, 0);
                loadY += loadStepHeight;
                int loadWordWidth = this.loadWordImage.getWidth();
                int loadWordHeight = this.loadWordImage.getHeight();
                loadX = (this.screenWidth - loadWordWidth) / 2;
                g.setClip(loadX, loadY, loadWordWidth, loadWordHeight);
                g.drawImage(this.loadWordImage, loadX, loadY, 0);
                break;
            }
            case 21: 
            {
                // Fills the screen white, draws the logo centered, then paints white over each
                // cell whose threshold exceeds fadeLevel, so only cells with threshold at most
                // fadeLevel are visible.
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                int logoStartX = (this.screenWidth - this.logo1Image.getWidth()) / 2;
                int logoStartY = (this.screenHeight - this.logo1Image.getHeight()) / 2;
                g.drawImage(this.logo1Image, logoStartX, logoStartY, 0);
                // cover the cells whose threshold is above the fade level
                for (int j2 = this.gridColumns - 1; j2 >= 0; --j2) {
                    for (int k = this.gridRows - 1; k >= 0; --k) {
                        if (this.gridCells[k][j2] > this.fadeLevel) {
                        	
                            // Cell j2, k starts at j2 * width / columns; the extra pixel in width
                            // and height covers gaps from integer division. A 100 pixel logo in 3
                            // columns gives cells at 0, 33 and 66, each 34 wide, so the last one
                            // reaches pixel 99.
                            g.fillRect(
                            		logoStartX + j2 * this.logo1Image.getWidth() / this.gridColumns, 
                            		logoStartY + k * this.logo1Image.getHeight() / this.gridRows, 
                            		this.logo1Image.getWidth() / this.gridColumns + 1, 
                            		this.logo1Image.getHeight() / this.gridRows + 1);
                            
                        }
                    }
                }
                break;
            }
            case 22: 
            {
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                // Second logo, covered cell by cell with the same thresholds and rule as the
                // first.
                int logoStartX = (this.screenWidth - this.logo2Image.getWidth()) / 2;
                int logoStartY = (this.screenHeight - this.logo2Image.getHeight()) / 2;
                g.drawImage(this.logo2Image, logoStartX, logoStartY, 0);
                for (int j2 = this.gridColumns - 1; j2 >= 0; --j2) {
                    for (int k = this.gridRows - 1; k >= 0; --k) {
                        if (this.gridCells[k][j2] > this.fadeLevel){
                             g.fillRect(logoStartX + j2 * this.logo2Image.getWidth() / this.gridColumns, logoStartY + k * this.logo2Image.getHeight() / this.gridRows, this.logo2Image.getWidth() / this.gridColumns + 1, this.logo2Image.getHeight() / this.gridRows + 1);
                         }
                    }
                }
                break;
            }
            case 23: 
            {
                // Sound prompt image centered on the loading backdrop.
                int x1 = this.soundImage.getWidth();
                int y1 = this.soundImage.getHeight();
                int x2 = (this.screenWidth - x1) / 2;
                int y2 = (this.screenHeight - y1) / 2;
                g.setClip(x2, y2, x1, y1);
                g.drawImage(this.soundImage, x2, y2, 0);
            }
        }
    }
    
    /**
     * Draws a five digit score.
     */
    private void drawScore(Graphics g, int bestScore, int stageScoreWidth, int stageScoreHeight, int xStart, int startY) {
        
        // Starts with the ten-thousands digit; % 100000 keeps only the last five digits, so 123456
        // shows 23456. Each digit selects one frame of stageScoreImage and x advances one frame
        // width per digit. A score of 1234 gives digits 0, 1, 2, 3, 4 and is shown as 01234.
        int digit = bestScore % 100000 / 10000;
        g.setClip(xStart, startY, stageScoreWidth, stageScoreHeight);
        g.drawImage(this.stageScoreImage, xStart - digit * stageScoreWidth, startY, 0);
        xStart += stageScoreWidth;
        digit = bestScore % 10000 / 1000;
        g.setClip(xStart, startY, stageScoreWidth, stageScoreHeight);
        g.drawImage(this.stageScoreImage, xStart - digit * stageScoreWidth, startY, 0);
        xStart += stageScoreWidth;
        digit = bestScore % 1000 / 100;
        g.setClip(xStart, startY, stageScoreWidth, stageScoreHeight);
        g.drawImage(this.stageScoreImage, xStart - digit * stageScoreWidth, startY, 0);
        xStart += stageScoreWidth;
        digit = bestScore % 100 / 10;
        g.setClip(xStart, startY, stageScoreWidth, stageScoreHeight);
        g.drawImage(this.stageScoreImage, xStart - digit * stageScoreWidth, startY, 0);
        xStart += stageScoreWidth;
        digit = bestScore % 10;
        g.setClip(xStart, startY, stageScoreWidth, stageScoreHeight);
        g.drawImage(this.stageScoreImage, xStart - digit * stageScoreWidth, startY, 0);
    }

    /**
     * Applies one key code to the current screen. Codes 50, 52, 53, 54 and 56 are the MIDP number
     * keys 2, 4, 5, 6 and 8; the negative codes come from the device, and here -3 and -4 step left
     * and right, -1 and -2 up and down, -5 selects, and -6 and -7 act as two soft keys whose
     * meaning depends on the screen. pointerPressed turns many taps into these same codes, so both
     * inputs share this logic.
     */
    final void handleCommand(int c) {
        switch (screenState) {
            case 0: 
            {
                switch (c) {
                    case -7: 
                    {
                        switch (screenState) {
                            case 4: 
                            case 5: 
                            case 6: {
                                screenState = 0;
                            }
                        }
                        break;
                    }
                    case -6: 
                    {
                        if (screenState == 6) {
                            GameMID.midlet.notifyDestroyed();
                        }
                        break;
                    }
                    case -5: 
                    case 53: 
                    {
                        // Clears any pending slide so the strip is at rest when the menu is shown
                        // again.
                        this.slideOffset = 0;
                        // Entries 4 and 5 wrap their text to textWidth at spaces and scroll back
                        // to the top; entry 3 remembers the current volume so cancelling the
                        // volume screen can restore it.
                        if (this.menuIndex == 4) {
                            this.textLines = ResourceLoader.wrapText(this.creditsText, GameScreen.bodyFont, this.textWidth, " ");
                            this.scrollOffset = 0;
                        } else if (this.menuIndex == 5) {
                            this.textLines = ResourceLoader.wrapText(this.helpText, GameScreen.bodyFont, this.textWidth, " ");
                            this.scrollOffset = 0;
                        } else if (this.menuIndex == 3) {
                            this.savedSlider = this.sliderValue;
                        }
                        // Entry 1 starts the level held in unlockedLevels: a new LevelGame is
                        // restarted, then loading runs with nextState 22, which frees the menu
                        // images at step 3, has the game load its images at step 5 and sets
                        // controller.pendingState to 11 at the end.
                        if (this.menuIndex == 1) {
		                	controller.game = new LevelGame();
							controller.game.levelNumber = this.unlockedLevels;
							controller.game.restart();
                            // targetState 11 is what step 3 of a later menu load checks before
                            // releasing the game's images.
                            this.controller.targetState = 11;
                            screenState = 20;
                            this.nextState = 22;
                            // playMusic(1) is called before the controller's music and sound flags
                            // are cleared; loading step 5 then calls stopMusic.
                            this.controller.playMusic(1);
                            controller.musicEnabled = false;
                            controller.soundEnabled = false;
                            return;
                        }
                        // Entries 2 to 6 open the screen with the same number: 2 level list, 3
                        // volume, 4 credits, 5 help, 6 exit prompt.
                        screenState = this.menuIndex;
                        break;
                    }
                    case -4: 
                    case 54: 
                    {
                        // Next entry, wrapping 6 to 1; the slide starts at -menuItemWidth and
                        // handleTick eases it to 0.
                        ++this.menuIndex;
                        if (this.menuIndex == 7) {
                            this.menuIndex = 1;
                        }
                        this.slideOffset = -this.menuItemWidth;
                        break;
                    }
                    case -3: 
                    case 52: 
                    {
                        // Previous entry, wrapping 1 to 6; the slide starts at +menuItemWidth so
                        // the strip scrolls the other way.
                        --this.menuIndex;
                        if (this.menuIndex == 0) {
                            this.menuIndex = 6;
                        }
                        this.slideOffset = this.menuItemWidth;
                        break;
                    }
                }
                break;
            }
            // Volume screen: -7 keeps the new value, -6 restores the value saved on entry; both
            // return to the menu.
            case 3: {
                switch (c) {
                    case -7: {
                        screenState = 0;
                        break;
                    }
                    case -6: {
                        this.sliderValue = this.savedSlider;
                        screenState = 0;
                        break;
                    }
                    case -4: 
                    case 54: 
                    {
                        // Clamped to 0..sliderMax: raising at 6 leaves 6, lowering at 0 leaves 0.
                        ++this.sliderValue;
                        if (this.sliderValue <= this.sliderMax) break;
                        this.sliderValue = this.sliderMax;
                        break;
                    }
                    case -3: 
                    case 52: {
                        --this.sliderValue;
                        if (this.sliderValue >= 0) break;
                        this.sliderValue = 0;
                        break;
                    }
                }
                break;
            }
            // Exit prompt: -7 ends the MIDlet through notifyDestroyed, -6 returns to the menu.
            case 6: {
                if (c == -7) {
                    GameMID.midlet.notifyDestroyed();
                    break;
                }
                if (c != -6) break;
                screenState = 0;
                break;
            }
            // Sound prompt: -6 sets volume 3 of 6 and -7 sets 0; both go to the loading screen
            // heading for the menu (nextState 0), whose first pass creates the music player, loads
            // all menu images and reads saved progress.
            case 23: {
                if (c == -6) {
                    this.sliderValue = 3;
                    this.savedSlider = 3;
                    screenState = 20;
                    this.nextState = 0;
                }
                if (c != -7) break;
                this.sliderValue = 0;
                screenState = 20;
                this.nextState = 0;
                break;
            }
            case 1: {
                break;
            }
            case 2: 
            {
                // -7 flips to the next page, wrapping 3 to 1, and puts the cursor on that page's
                // first level: 1, 7 or 13.
                if (c == -7) {
                    ++this.levelPage;
                    if (this.levelPage > 3) {
                        this.levelPage = 1;
                    }
                    switch (this.levelPage) {
                        case 1: {
                            this.levelCursor = 1;
                            break;
                        }
                        case 2: {
                            this.levelCursor = 7;
                            break;
                        }
                        case 3: {
                            this.levelCursor = 13;
                            break;
                        }
                    }
                }
                // Up: one level back, never below 1; going above a page's first row moves to the
                // previous page's last level, so cursor 7 on page 2 becomes 6 on page 1.
                if (c == -1 || c == 50) {
                    --this.levelCursor;
                    if (this.levelCursor < 1) {
                        this.levelCursor = 1;
                    }
                    switch (this.levelPage) {
                        case 1: {
                            if (this.levelCursor < 1) {
                                this.levelCursor = 1;
                            }
                            break;
                        }
                        case 2: {
                            if (this.levelCursor >= 7) break;
                            this.levelCursor = 6;
                            this.levelPage = 1;
                            break;
                        }
                        case 3: {
                            if (this.levelCursor >= 13) break;
                            this.levelCursor = 12;
                            this.levelPage = 2;
                            break;
                        }
                    }
                }
                // Down: one level on, capped at levelCount; passing 6 or 12 moves to the next
                // page's first level, so cursor 6 on page 1 becomes 7 on page 2.
                if (c == -2 || c == 56) {
                    ++this.levelCursor;
                    if (this.levelCursor > levelCount) {
                        this.levelCursor = levelCount;
                    }
                    switch (this.levelPage) {
                        case 1: {
                            if (this.levelCursor <= 6) break;
                            this.levelCursor = 7;
                            this.levelPage = 2;
                            break;
                        }
                        case 2: {
                            if (this.levelCursor <= 12) break;
                            this.levelCursor = 13;
                            this.levelPage = 3;
                            break;
                        }
                        case 3: {
                            if (this.levelCursor <= levelCount) break;
                            this.levelCursor = levelCount;
                            break;
                        }
                    }
                }
                // Select starts the highlighted level only if its unlock flag is 1; currentLevel
                // records it and loading runs toward the game as for the menu's first entry.
                if ((c == -5 || c == 53) && this.levelUnlocked[this.levelCursor] == 1) {
                	controller.game = null;
                	controller.game = new LevelGame();
                    this.controller.targetState = 11;
                    screenState = 20;
                    this.nextState = 22;
                    currentLevel = this.levelCursor;
        			controller.game.levelNumber = this.levelCursor;
        			controller.game.restart();
                }
                // -6 returns from the list to the main menu.
                if (c != -6) break;
                screenState = 0;
                break;
            }
            case 40: {
                break;
            }
            // Credits and help: -6 returns to the menu; scrolling is handled in handleTick and
            // pointerDragged.
            case 4: 
            case 5: {
                if (c != -6) break;
                screenState = 0;
                break;
            }
        }
    }

    /**
     * Per-frame update: eases the menu slide, scrolls text screens from held keys, runs the logo
     * fades and drives the stepped loading screen. keyState is a GameCanvas key-state bit mask, of
     * which only UP_PRESSED and DOWN_PRESSED are read. ResourceLoader.sleep is called with 1200 at
     * the peak of each fade and with 20 on each loading tick except the last.
     */
    final void handleTick(int keyState) {
        switch (screenState) {
            case 0: {
                // Moves slideOffset toward 0 by slideStep and stops exactly at 0 instead of
                // overshooting; with step 8 and offset -20 the ticks give -12, -4, then 0.
                if (this.slideOffset > 0) {
                    this.slideOffset -= this.slideStep;
                    if (this.slideOffset < 0) {
                        this.slideOffset = 0;
                    }
                } else if (this.slideOffset < 0) {
                    this.slideOffset += this.slideStep;
                    if (this.slideOffset > 0) {
                        this.slideOffset = 0;
                    }
                }
                break;
            }
            case 4: 
            case 5: {
                // Held up scrolls back by scrollStep, never past the top.
                if ((keyState & GameCanvas.UP_PRESSED) != 0) {
                    this.scrollOffset -= this.scrollStep;
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    }
                }
                if ((keyState & GameCanvas.DOWN_PRESSED) == 0) break;
                this.scrollOffset += this.scrollStep;
                // The largest offset is lines * font height - textHeight, which puts the last line
                // at the bottom of the window; 30 lines of 16 pixels in a 200 pixel window allow
                // at most 280. If the text is shorter than the window the offset stays 0.
                if (this.scrollOffset <= this.textLines.size() * GameScreen.bodyFont.getHeight() - this.textHeight) break;
                if (this.textLines.size() * GameScreen.bodyFont.getHeight() > this.textHeight) {
                    this.scrollOffset = this.textLines.size() * GameScreen.bodyFont.getHeight() - this.textHeight;
                    break;
                }
                this.scrollOffset = 0;
                break;
            }
            case 22: 
            case 21: {
                // The fade rises from 1 to 15, pauses, falls to 0, then switches screens; the test
                // runs before the step, so the tick that sees 15 pauses, turns the direction and
                // already drops to 14.
                if (this.fadeLevel == 15) {
                    ResourceLoader.sleep(1200);
                    this.fadeIn = false;
                } else if (this.fadeLevel == 0) {
                    this.fadeIn = true;
                }
                if (this.fadeIn) {
                    ++this.fadeLevel;
                } else {
                    --this.fadeLevel;
                }
                // At 0 the fade ends: logo 1 gives way to logo 2 after the default background is
                // loaded, logo 2 gives way to the sound prompt, and each finished logo is set to
                // null. The next fade starts from 0, which on its first tick sets fadeIn back to
                // true.
                if (this.fadeLevel != 0) break;
                switch (screenState) {
                    case 21: {
                        this.backImage = ResourceLoader.loadImage("/back.png");
                        screenState = 22;
                        this.logo1Image = null;
                        break;
                    }
                    case 22: {
                        screenState = 23;
                        this.logo2Image = null;
                        break;
                    }
                }
                break;
            }
            case 20: {
                // loading runs in steps; resources are (un)loaded at steps 3 and 5
                if (this.frameCounter == this.frameLimit) {
                    this.frameTick = 0;
                    this.frameCounter = 0;
                    if (this.nextState == 0) {
                        this.menuIndex = 1;
                        screenState = 0;
                        break;
                    }
                    if (this.nextState == 22) {
                        GameConfig.music.setVolume(100 * this.sliderValue / this.sliderMax);
                        this.controller.pendingState = 11;
                        break;
                    }
                    break;
                }
                // Step 4 does nothing; the nested tests choose between step 5 and step 3.
                if (this.frameCounter != 4) {
                    if (this.frameCounter == 5) {
                        // Step 5 toward the menu: the first time it creates the music player and
                        // loads every menu image plus the size fields; later it reloads only the
                        // images that step 3 set to null before a level.
                        if (this.nextState == 0) {
                            if (this.firstLoad) {
                                // GameConfig.music is created only here in this class, on the
                                // first menu load, which comes before any level load applies a
                                // volume to it.
                                GameConfig.music = new MusicPlayer("/bubblingoctopus.mid");
                                this.mainBackImage = ResourceLoader.loadImage("/mainback.png");
                                this.menuStripImage = ResourceLoader.loadImage("/menustr.png");
                                this.arrowImage = ResourceLoader.loadImage("/arrow.png");
                                this.exitImage = ResourceLoader.loadImage("/exit.png");
                                this.softLeftImage = ResourceLoader.loadImage("/softl.png");
                                this.softRightImage = ResourceLoader.loadImage("/softr.png");
                                this.scoreBannerImage = ResourceLoader.loadImage("/strbra.png");
                                this.musicBannerImage = ResourceLoader.loadImage("/musicbra.png");
                                this.musicIconImage = ResourceLoader.loadImage("/musiccon.png");
                                this.stageLockImage = ResourceLoader.loadImage("/stagelock.png");
                                this.stageBannerImage = ResourceLoader.loadImage("/stagebra.png");
                                this.bestScoreImage = ResourceLoader.loadImage("/bestscore.png");
                                this.stageNumImage = ResourceLoader.loadImage("/stagenum.png");
                                this.stageScoreImage = ResourceLoader.loadImage("/stagesco.png");
                                this.starImage = ResourceLoader.loadImage("/star.png");
                                // bannerWidth and bannerSpan are both the banner's width, so
                                // paintLevel clips the banner to a square of that size.
                                this.bannerWidth = this.scoreBannerImage.getWidth();
                                this.bannerSpan = this.scoreBannerImage.getWidth();
                                // Six entries are stacked in the strip, so one entry is a sixth of
                                // its height.
                                this.menuItemHeight = this.menuStripImage.getHeight() / 6;
                                this.menuItemWidth = this.menuStripImage.getWidth();
                                this.back2Image = ResourceLoader.loadImage("/back2.png");
                                this.stageBackImage = ResourceLoader.loadImage("/stageback.png");
                                this.backLeft1Image = ResourceLoader.loadImage("/backl1.png");
                                this.backRight1Image = ResourceLoader.loadImage("/backr1.png");
                                this.backLeft2Image = ResourceLoader.loadImage("/backl2.png");
                                this.backRight2Image = ResourceLoader.loadImage("/backr2.png");
                                this.mainTitleImage = ResourceLoader.loadImage("/maintitle.png");
                                // Cleared after the full load, so later menu loads take the
                                // reduced path and step 3 no longer reads the stores.
                                this.firstLoad = false;
                            } else {
                                this.mainBackImage = ResourceLoader.loadImage("/mainback.png");
                                this.exitImage = ResourceLoader.loadImage("/exit.png");
                                this.menuStripImage = ResourceLoader.loadImage("/menustr.png");
                                this.arrowImage = ResourceLoader.loadImage("/arrow.png");
                                this.scoreBannerImage = ResourceLoader.loadImage("/strbra.png");
                                this.stageLockImage = ResourceLoader.loadImage("/stagelock.png");
                                this.stageBannerImage = ResourceLoader.loadImage("/stagebra.png");
                                this.bestScoreImage = ResourceLoader.loadImage("/bestscore.png");
                                this.stageNumImage = ResourceLoader.loadImage("/stagenum.png");
                                this.stageScoreImage = ResourceLoader.loadImage("/stagesco.png");
                                this.starImage = ResourceLoader.loadImage("/star.png");
                            }
                        } else if (this.nextState == 22) {
                            this.controller.stopMusic();
                            this.controller.game.loadImages();
                        }
                    } else if (this.frameCounter == 3) {
                        // Step 3 toward the menu: on the first load it reads saved progress,
                        // otherwise it hands control to the controller's menu.
                        if (this.nextState == 0) {
                            if (this.firstLoad) {
                                // The stores are created again only if a field is null; the
                                // constructor has already opened all three.
                                if (this.lockStore == null) {
                                    this.lockStore = new SavedData("lockStage");
                                }
                                if (this.scoreStore == null) {
                                    this.scoreStore = new SavedData("bestScore");
                                }
                                if (this.starStore == null) {
                                    this.starStore = new SavedData("starStates");
                                }
                                // Unlock flags are one int in record 1, unpacked lowest bit first;
                                // level n is open when bit n is 1.
                                if (this.lockStore.hasRecords()) {
                                    this.levelUnlocked = GameScreen.intToBits(this.lockStore.readIntRecord(1), 20);
                                } else {
                                    // levels 0 and 1 start unlocked
                                    int[] temp = new int[20];
                                    temp[0] = 1;
                                    temp[1] = 1;
                                    // Bits 0 and 1 pack to 1 + 2 = 3, so a fresh store holds 3 and
                                    // indexes 0 and 1 start unlocked.
                                    int data = GameScreen.bitsToInt(temp);
                                    this.lockStore.addIntRecord(data);
                                    this.levelUnlocked = GameScreen.intToBits(data, 20);
                                }
                                // Record i holds level i's best score for i = 1 to 19; record
                                // levelTotal + 1 = 21 holds unlockedLevels.
                                if (this.scoreStore.hasRecords()) {
                                    for (int i = 1; i < this.levelBestScore.length; ++i) {
                                        this.levelBestScore[i] = this.scoreStore.readIntRecord(i);
                                    }
                                    this.unlockedLevels = this.scoreStore.readIntRecord(this.levelTotal + 1);
                                } else {
                                    // A fresh store gets twenty zero scores and then one record
                                    // holding 1, so the unlocked count is the twenty-first record
                                    // appended, the record number the read branch uses.
                                    for (int i = 0; i < this.levelBestScore.length; ++i) {
                                        this.scoreStore.addIntRecord(0);
                                        this.levelBestScore[i] = 0;
                                    }
                                    this.scoreStore.addIntRecord(1);
                                    this.unlockedLevels = 1;
                                }
                                // Star values are read from records 1 to 19; a fresh store gets
                                // twenty -1 records, and -1 draws no star icons.
                                if (this.starStore.hasRecords()) {
                                    for (int i = 1; i < this.levelStars.length; ++i) {
                                        this.levelStars[i] = this.starStore.readIntRecord(i);
                                    }
                                } else {
                                    for (int i = 0; i < this.levelStars.length; ++i) {
                                        this.starStore.addIntRecord(-1);
                                        this.levelStars[i] = -1;
                                    }
                                }
                            } else if (this.controller.targetState == 11) {
                                this.controller.game.releaseImages();
                                this.controller.showMenu();
                            } else {
                                this.controller.showMenu();
                            }
                        } else if (this.nextState == 22 || this.nextState == 21) {
                            this.mainBackImage = null;
                            this.exitImage = null;
                            this.menuStripImage = null;
                            this.arrowImage = null;
                            this.scoreBannerImage = null;
                            this.stageLockImage = null;
                            this.stageBannerImage = null;
                            this.bestScoreImage = null;
                            this.starImage = null;
                            this.stageNumImage = null;
                            this.stageScoreImage = null;
                            this.starImage = null;
                        }
                    }
                }
                // Each non-final tick sleeps 20 ms and advances the step; blinkPhase is 1 on even
                // frameTick values and 0 on odd ones, so the loading graphic alternates every
                // tick.
                ResourceLoader.sleep(20L);
                ++this.frameCounter;
                if (++this.frameTick % 2 == 0) {
                    this.blinkPhase = 1;
                    break;
                }
                this.blinkPhase = 0;
                break;
            }
        }
    }

    /**
     * Packs an array of 0/1 flags into an int, entry i weighted 2^i: {1, 1, 0, ...} gives 3. An
     * entry at index 31 lands on the sign bit and makes the result negative.
     */
    static int bitsToInt(int[] bits) {
        int n = 0;
        int mul = 1;
        for (int i = 0; i < bits.length; ++i) {
            n += bits[i] * mul;
            mul <<= 1;
        }
        return n;
    }

    /**
     * Unpacks n into twenty 0/1 flags, lowest bit first, by repeated % 2 and / 2: 3 gives 1, 1 and
     * eighteen zeros. The result always has twenty entries. A negative n gives -1 entries, since
     * Java's remainder keeps the sign of n.
     */
    private static int[] intToBits(int n, int l) {
        int[] ret = new int[20];
        int i = 0;
        while (i < ret.length) {
            ret[i] = n % 2;
            n /= 2;
            ++i;
        }
        return ret;
    }

    /**
     * Turns taps into the same key codes handleCommand uses, except on the level list, where taps
     * move the cursor or start a level directly, and on text screens, where a press only records
     * the drag start for pointerDragged. All hit tests use strict comparisons, so a tap exactly on
     * a boundary pixel hits nothing.
     */
    protected final void pointerPressed(int x, int y) {
        if (screenState == 0) {
            int menuStripWidth = this.menuStripImage.getWidth();
            int menuStripHeight = this.menuItemHeight * 2;
            int menuStripXstart = (this.screenWidth - menuStripWidth) / 2;
            // The hit band is two entry heights tall, starting half an entry above menuBaseY; taps
            // left of the strip act as -3 (previous), right of it as -4 (next) and on it as -5
            // (select).
            int menuStripYstart = this.menuBaseY - menuStripHeight / 4;
            if (x < menuStripXstart && y > menuStripYstart && y < menuStripYstart + menuStripHeight) {
                this.handleCommand(-3);
            } else if (x > menuStripXstart + menuStripWidth && y > menuStripYstart && y < menuStripYstart + menuStripHeight) {
                this.handleCommand(-4);
            } else if (x > menuStripXstart && x < menuStripXstart + menuStripWidth && y > menuStripYstart && y < menuStripYstart + menuStripHeight) {
                this.handleCommand(-5);
            }
        } else if (screenState == 1) {
            int arrowWidth = this.menuStripImage.getWidth() / 2;
            int arrowHeight = this.menuStripImage.getHeight();
            int yStart = (this.screenHeight - arrowHeight) / 2 - arrowHeight / 4;
            int xStart = (this.screenWidth - arrowWidth) / 2;
            if (x > xStart && x < xStart + arrowWidth && y > yStart && y < yStart + arrowHeight) {
                this.handleCommand(-5);
            } else if (x > xStart && x < xStart + arrowWidth && y > yStart + arrowHeight && y < yStart + arrowHeight * 2) {
                this.handleCommand(-2);
            }
        } else if (screenState == 3) {
            int x2 = this.musicBannerImage.getWidth();
            int y2 = this.musicBannerImage.getHeight() / 2;
            int x0 = (this.screenWidth - x2) / 2;
            int y0 = (this.screenHeight - y2) / 2;
            // Only taps in the bar's row count: left of the bar lowers, right of the bar raises
            // the volume by one step.
            if (y > y0 && y < y0 + y2) {
                if (x > 0 && x < x0) {
                    this.handleCommand(-3);
                }
                if (x > x0 + x2 && x < this.screenWidth) {
                    this.handleCommand(-4);
                }
            }
        } else if (screenState == 4 || screenState == 5) {
            // Starting point for pointerDragged's scroll deltas.
            this.dragStartY = y;
        } else if (screenState == 2) {
            // Row r (0 to 5) spans listTop + r * (banner half height + stepTiny) for one banner
            // half height, the same pitch paintLevel draws with; page p maps row r to level 6 * (p
            // - 1) + r + 1.
            int stageBarXStart = (this.screenWidth - this.stageBannerImage.getWidth()) / 2;
            int stageBarYStart = GameConfig.listTop;
            if (x > stageBarXStart && x < stageBarXStart + this.stageBannerImage.getWidth()) {
                // first tap selects a row, a second tap on it starts the level
                if (y > stageBarYStart && y < stageBarYStart + this.stageBannerImage.getHeight() / 2) {
                    // First row: level 1, 7 or 13 by page. A tap on a row not under the cursor
                    // only moves the cursor there; a tap on the highlighted row starts that level
                    // if unlocked, building a new LevelGame, switching to loading toward the game
                    // and clearing the controller's music and sound flags.
                    switch (this.levelPage) {
                        case 1: {
                            if (this.levelCursor != 1) {
                                this.levelCursor = 1;
                            } else if (this.levelUnlocked[1] == 1) {
                            	controller.game = null;
                            	controller.game = new LevelGame();
                                this.controller.targetState = 11;
                                screenState = 20;
                                this.nextState = 22;

                                controller.game.levelNumber = 1;
                                this.levelCursor = 1;
                                controller.game.restart();
                                controller.musicEnabled = false;
                                controller.soundEnabled = false;
                            }
                            break;
                        }
                        case 2: {
                            if (this.levelCursor != 7) {
                                this.levelCursor = 7;
                            } else if (this.levelUnlocked[7] == 1) {
                            	controller.game = null;
                            	controller.game = new LevelGame();
                                this.controller.targetState = 11;
                                screenState = 20;
                                this.nextState = 22;

                                controller.game.levelNumber = 7;
                                this.levelCursor = 7;
                                controller.game.restart();
                                controller.musicEnabled = false;
                                controller.soundEnabled = false;
                            }
                            break;
                        }
                        case 3: {
                            if (this.levelCursor != 13) {
                                this.levelCursor = 13;
                            } else if (this.levelUnlocked[13] == 1) {
                            	controller.game = null;
                            	controller.game = new LevelGame();
                                this.controller.targetState = 11;
                                screenState = 20;
                                this.nextState = 22;

                                controller.game.levelNumber = 13;
                                this.levelCursor = 13;
                                controller.game.restart();
                                controller.musicEnabled = false;
                                controller.soundEnabled = false;
                            }
                            break;
                        }
                    }
                } else if (y > stageBarYStart + (this.stageBannerImage.getHeight() / 2 + GameConfig.stepTiny) && y < stageBarYStart + (this.stageBannerImage.getHeight() / 2 + GameConfig.stepTiny) + this.stageBannerImage.getHeight() / 2) {
                    // Second row: levels 2, 8 or 14, with the same select-then-start rule.
                    switch (this.levelPage) {
                        case 1: {
                            if (this.levelCursor != 2) {
                                this.levelCursor = 2;
                            } else if (this.levelUnlocked[2] == 1) {
                            	controller.game= null;
                            	controller.game = new LevelGame();
                                this.controller.targetState = 11;
                                screenState = 20;
                                this.nextState = 22;

                                controller.game.levelNumber = 2;
                                this.levelCursor = 2;
                                controller.game.restart();
                                controller.musicEnabled = false;
                                controller.soundEnabled = false;
                            }
                            break;
                        }
                        case 2: {
                            if (this.levelCursor != 8) {
                                this.levelCursor = 8;
                            } else if (this.levelUnlocked[8] == 1) {
                            	controller.game = null;
                            	controller.game=new LevelGame();
                                this.controller.targetState = 11;
                                screenState = 20;
                                this.nextState = 22;

                                controller.game.levelNumber = 8;
                                this.levelCursor = 8;
                                controller.game.restart();
                                controller.musicEnabled = false;
                                controller.soundEnabled = false;
                            }
                            break;
                        }
                        case 3: {
                           if (this.levelCursor != 14) {
                                this.levelCursor = 14;
                            } else if (this.levelUnlocked[14] == 1) {
                            	controller.game = null;
                            	controller.game = new LevelGame();
                                this.controller.targetState = 11;
                                screenState = 20;
                                this.nextState = 22;

                                controller.game.levelNumber = 14;
                                this.levelCursor = 14;
                                controller.game.restart();
                                controller.musicEnabled = false;
                                controller.soundEnabled = false;
                            }
                           break;
                       }
                    }
                } else if (y > stageBarYStart + (this.stageBannerImage.getHeight() / 2 + GameConfig.stepTiny) * 2 && y < stageBarYStart + (this.stageBannerImage.getHeight() / 2 + GameConfig.stepTiny) * 2 + this.stageBannerImage.getHeight() / 2) {
                    // Third row: levels 3, 9 or 15, with the same select-then-start rule.
                    switch (this.levelPage) {
                        case 1: {
                            if (this.levelCursor != 3) {
                                this.levelCursor = 3;
                            } else if (this.levelUnlocked[3] == 1) {
                            	controller.game= null;
                            	controller.game = new LevelGame();
                                this.controller.targetState = 11;
                                screenState = 20;
                                this.nextState = 22;

                                controller.game.levelNumber = 3;
                                this.levelCursor = 3;
                                controller.game.restart();
                                controller.musicEnabled = false;
                                controller.soundEnabled = false;
                            }
                            break;
                        }
                        case 2: {
                            if (this.levelCursor != 9) {
                                this.levelCursor = 9;
                            } else if (this.levelUnlocked[9] == 1) {
                            	controller.game = null;
                            	controller.game = new LevelGame();
                                this.controller.targetState = 11;
                                screenState = 20;
                                this.nextState = 22;

                                controller.game.levelNumber = 9;
                                this.levelCursor = 9;
                                controller.game.restart();
                                controller.musicEnabled = false;
                                controller.soundEnabled = false;
                            }
                            break;
                        }
                        case 3: {
                            if (this.levelCursor != 15) {
                                this.levelCursor = 15;
                            } else if (this.levelUnlocked[15] == 1) {
                            	controller.game = null;
                            	controller.game = new LevelGame();
                                this.controller.targetState = 11;
                                screenState = 20;
                                this.nextState = 22;

                                controller.game.levelNumber = 15;
                                this.levelCursor = 15;
                                controller.game.restart();
                                controller.musicEnabled = false;
                                controller.soundEnabled = false;
                            }
                            break;
                        }
                    }
                } else if (y > stageBarYStart + (this.stageBannerImage.getHeight() / 2 + GameConfig.stepTiny) * 3 && y < stageBarYStart + (this.stageBannerImage.getHeight() / 2 + GameConfig.stepTiny) * 3 + this.stageBannerImage.getHeight() / 2) {
                    // Fourth row: levels 4, 10 or 16, with the same select-then-start rule.
                    switch (this.levelPage) {
                        case 1: {
                            if (this.levelCursor != 4) {
                                this.levelCursor = 4;
                            } else if (this.levelUnlocked[4] == 1) {
                            	controller.game = null;
                            	controller.game = new LevelGame();
                                this.controller.targetState = 11;
                                screenState = 20;
                                this.nextState = 22;

                                controller.game.levelNumber = 4;
                                this.levelCursor = 4;
                                controller.game.restart();
                                controller.musicEnabled = false;
                                controller.soundEnabled = false;
                            }
                            break;
                        }
                        case 2: {
                            if (this.levelCursor != 10) {
                                this.levelCursor = 10;
                            } else if (this.levelUnlocked[10] == 1) {
                            	controller.game = null;
                            	controller.game = new LevelGame();
                                this.controller.targetState = 11;
                                screenState = 20;
                                this.nextState = 22;

                                controller.game.levelNumber = 10;
                                this.levelCursor = 10;
                                controller.game.restart();
                                controller.musicEnabled = false;
                                controller.soundEnabled = false;
                            }
                            break;
                        }
                        case 3: {
                            if (this.levelCursor != 16) {
                                this.levelCursor = 16;
                            } else if (this.levelUnlocked[16] == 1) {
                            	controller.game = null;
                            	controller.game = new LevelGame();
                                this.controller.targetState = 11;
                                screenState = 20;
                                this.nextState = 22;

                                controller.game.levelNumber = 16;
                                this.levelCursor = 16;
                                controller.game.restart();
                                controller.musicEnabled = false;
                                controller.soundEnabled = false;
                            }
                            break;
                        }
                    }
                } else if (y > stageBarYStart + (this.stageBannerImage.getHeight() / 2 + GameConfig.stepTiny) * 4 && y < stageBarYStart + (this.stageBannerImage.getHeight() / 2 + GameConfig.stepTiny) * 4 + this.stageBannerImage.getHeight() / 2) {
                    // Fifth row: levels 5, 11 or 17, with the same select-then-start rule.
                    switch (this.levelPage) {
                        case 1: {
                            if (this.levelCursor != 5) {
                                this.levelCursor = 5;
                            } else if (this.levelUnlocked[5] == 1) {
                            	controller.game = null;
                            	controller.game = new LevelGame();
                                this.controller.targetState = 11;
                                screenState = 20;
                                this.nextState = 22;

                                controller.game.levelNumber = 5;
                                this.levelCursor = 5;
                                controller.game.restart();
                                controller.musicEnabled = false;
                                controller.soundEnabled = false;
                            }
                            break;
                        }
                        case 2: {
                            if (this.levelCursor != 11) {
                                this.levelCursor = 11;
                            } else if (this.levelUnlocked[11] == 1) {
                            	controller.game = null;
                            	controller.game = new LevelGame();
                                this.controller.targetState = 11;
                                screenState = 20;
                                this.nextState = 22;
                                
                                controller.game.levelNumber = 11;
                                this.levelCursor = 11;
                                controller.game.restart();
                                controller.musicEnabled = false;
                                controller.soundEnabled = false;
                            }
                            break;
                        }
                        case 3: {
                            if (this.levelCursor != 17) {
                                this.levelCursor = 17;
                            } else if (this.levelUnlocked[17] == 1) {
                            	controller.game = null;
                            	controller.game = new LevelGame();
                                this.controller.targetState = 11;
                                screenState = 20;
                                this.nextState = 22;

                                controller.game.levelNumber = 17;
                                this.levelCursor = 17;
                                controller.game.restart();
                                controller.musicEnabled = false;
                                controller.soundEnabled = false;
                            }
                            break;
                        }
                    }
                } else if (y > stageBarYStart + (this.stageBannerImage.getHeight() / 2 + GameConfig.stepTiny) * 5 && y < stageBarYStart + (this.stageBannerImage.getHeight() / 2 + GameConfig.stepTiny) * 5 + this.stageBannerImage.getHeight() / 2) {
                    // Sixth row: levels 6, 12 or 18, with the same select-then-start rule.
                    switch (this.levelPage) {
                        case 1: {
                            if (this.levelCursor != 6) {
                                this.levelCursor = 6;
                            } else if (this.levelUnlocked[6] == 1) {
                            	controller.game = null;
                            	controller.game = new LevelGame();
                                this.controller.targetState = 11;
                                screenState = 20;
                                this.nextState = 22;

                                controller.game.levelNumber = 6;
                                this.levelCursor = 6;
                                controller.game.restart();
                                controller.musicEnabled = false;
                                controller.soundEnabled = false;
                            }
                            break;
                        }
                        case 2: {
                            if (this.levelCursor != 12) {
                                this.levelCursor = 12;
                            } else if (this.levelUnlocked[12] == 1) {
                            	controller.game = null;
                            	controller.game = new LevelGame();
                                this.controller.targetState = 11;
                                screenState = 20;
                                this.nextState = 22;

                                controller.game.levelNumber = 12;
                                this.levelCursor = 12;
                                controller.game.restart();
                                controller.musicEnabled = false;
                                controller.soundEnabled = false;
                            }
                            break;
                        }
                        case 3: {
                            if (this.levelCursor != 18) {
                                this.levelCursor = 18;
                            } else if (this.levelUnlocked[18] == 1) {
                            	controller.game = null;
                            	controller.game = new LevelGame();
                                this.controller.targetState = 11;
                                screenState = 20;
                                this.nextState = 22;

                                controller.game.levelNumber = 18;
                                this.levelCursor = 18;
                                controller.game.restart();
                                controller.musicEnabled = false;
                                controller.soundEnabled = false;
                            }
                            break;
                        }
                    }
                }
            }
        } else if (screenState == 23) {
            int x2 = this.soundImage.getWidth();
            int y2 = this.soundImage.getHeight();
            int x0 = (this.screenWidth - x2) / 2;
            int y0 = (this.screenHeight - y2) / 2;
            // Only the lower half of the sound prompt responds: its left half sends -6 (volume 3),
            // its right half -7 (volume 0).
            if (y > y0 + y2 / 2 && y < y0 + y2) {
                if (x > x0 && x < x0 + x2 / 2) {
                    this.handleCommand(-6);
                }
                if (x > x0 + x2 / 2 && x < x0 + x2) {
                    this.handleCommand(-7);
                }
            }
        }
    }

    /**
     * Scrolls the text screens by the finger's movement since the last event: moving down by 20
     * pixels lowers scrollOffset by 20 and pulls the text down. dragStartY is updated on each call
     * so no movement is counted twice, and the result is clamped with the same limits as key
     * scrolling, including 0 for text shorter than the window.
     */
    protected final void pointerDragged(int y) {
        if (screenState == 4 || screenState == 5) {
            this.scrollOffset -= y - this.dragStartY;
            this.dragStartY = y;
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
            if (this.scrollOffset > this.textLines.size() * GameScreen.bodyFont.getHeight() - this.textHeight) {
                if (this.textLines.size() * GameScreen.bodyFont.getHeight() > this.textHeight) {
                    this.scrollOffset = this.textLines.size() * GameScreen.bodyFont.getHeight() - this.textHeight;
                } else {
                    this.scrollOffset = 0;
                }
            }
        }
    }

    /**
     * Puts dragStartY back to -1, its value when no drag is in progress.
     */
    protected final void pointerReleased() {
        this.dragStartY = -1;
    }
}
