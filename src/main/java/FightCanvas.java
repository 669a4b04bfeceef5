/*
 * Runs a two-fighter game on a fixed 240×320 full-screen canvas. One thread, started by the
 * constructor, loops in run(): it calls updateState, then repaint and serviceRepaints, and
 * screenState picks both the update and the paint routine for each screen (logos, title, options,
 * select, loading, round intro, fight, round result, return prompt). Key callbacks only raise
 * boolean flags, which the update methods read and clear. Each fighter is a FightState whose
 * moveMode, armor and bulletCount codes choose the per-tick handler and the frame index drawn,
 * with coins and jumpTicks as tick counters. Images load lazily into null slots and are released
 * by nulling fields and calling System.gc between screens.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Acts as both the canvas, which paints whatever screenState selects, and the Runnable body of the
 * single game thread that advances that state.
 */
public class FightCanvas extends Canvas implements Runnable { //主界面类
	/**
	 * Stream for the background MIDI, opened by loadMusic and handed to the shared Player.
	 */
	private InputStream midiStream;
	/**
	 * Static so stopMusic and startMusic work without an instance; it stays null when createPlayer
	 * does not complete.
	 */
	public static Player player; //音乐播放器
	public static boolean musicOn = false; //音乐状态：是否播放
	private Image groundFront;
	private Image groundMid;
	private Image backImage;
	/**
	 * x of the scrolling front ground layer. It starts at 120 − 175 = −55, moves 1 px per tick
	 * when both fighters walk the same way, and updateScene keeps it between 240 minus the ground
	 * width and 0.
	 */
	private int sceneX;
	/**
	 * x of the scene-1 middle layer, set to 120 − 105 = 15 in the constructor.
	 */
	private int bgX;
	private Image grassImage;
	private Image plantImage;
	/**
	 * Scene 0 moves it 1 px left per tick and wraps it from below −200 to 200; scene 1 wraps it
	 * from below −123 to 240.
	 */
	private int frogX; //鸟或青蛙的x
	private Image[] birdImages;
	/**
	 * Index 0–2 into birdImages, stepped every 12 animTick in scene 0.
	 */
	private int birdFrame;
	private Image frogImage;
	/**
	 * Scene-1 timed effect. While dustActive is set, dustTimer counts up to 30, dustFrame steps 0,
	 * 1, 2 for each ten ticks and scrollOffset gains 1 per tick, wrapping past 352. dustPlaying
	 * blocks a restart until the run ends and dustFrame returns to 3.
	 */
	private int dustFrame;
	private int scrollOffset;
	private boolean dustActive;
	private boolean dustPlaying;
	private Image groundLow;
	/**
	 * Cycles 0, 1, 2 every 25 animTick in scenes 0 and 2, selecting groundMid, groundMid2 or
	 * groundLow.
	 */
	private int groundFrame; //地面变化帧
	private int bottomY;
	private Image groundMid2;
	/**
	 * Toggled every 12 animTick in scene 3 to alternate groundMid and groundMid2.
	 */
	private boolean grassFlip;
	private int stageTimer;
	/**
	 * Range 0–4, wrapping both ways in updateTitleMenu; it is reset to 0 when the fight opens the
	 * return prompt.
	 */
	public static int menuIndex = 0; //菜单选项
	private Image[] menuImages; //菜单图片
	private Image[] menuHighlightImages; //菜单选项高亮
	/**
	 * Title-screen cloud x positions advanced by moveClouds on each title tick. cloud3 starts at 0
	 * and cloud4 at −240, so the two strips drawn at the same y begin one screen width apart.
	 */
	private int cloud1X;
	private int cloud2X;
	private int cloud3X;
	private int cloud4X;
	private Image titleImage;
	private Image cloud1Image;
	private Image cloud2Image;
	private Image cloud3Image;
	private Image cloud4Image;
	/**
	 * Slid in by 25 px per tick and clamped at 0 by the intro and result updates; reset to 240
	 * when those screens end.
	 */
	private int bannerX; //横幅白条x
	/**
	 * run() loops while this is true; the Quit menu item clears it.
	 */
	public static boolean running; //主循环是否继续
	/**
	 * Codes: 1 logos, 15 splash, 2 title, 3 help, 4 about, 5 sound, 6 blank, 12 select, 7 loading,
	 * 13 round intro, 8 fight, 14 round result, 16 return prompt; 9, 10 and 11 have handlers too.
	 * Being static, it is shared by every instance.
	 */
	private static int screenState; //界面状态
	/**
	 * Set to 1 by initBattle; the state-9 update raises it by one step at a time up to 9.
	 */
	private int introStep;
	private int roundNumber; //当前回合
	private boolean paused; //暂停
	public static boolean ready;
	private Thread gameThread;
	private Font boldFont; //粗体
	private Font smallFont;
	private Font normalFont;
	private Random random; //随机数字
	/**
	 * random drives the opponent's movement and attack rolls; choiceRandom is used only to pick
	 * the first opponent.
	 */
	private Random choiceRandom; //选择对手用的随机数
	/**
	 * Value 0–3, set when the player confirms a character and copied into sceneIndex on every
	 * select tick.
	 */
	private int randomChoice = 0;
	/**
	 * The human fighter; it uses the same field codes as playerTwo below.
	 */
	private FightState playerOne;
	/**
	 * moveMode is the movement mode (100 stand, 101 walk right, 102 walk left, 107 airborne, 9
	 * crouch) and armor is the action code. coins counts ticks since the action began and
	 * jumpTicks counts ticks since takeoff. hitByFrame holds the frame of an enemy attack that just
	 * connected, or -1.
	 */
	private FightState playerTwo;
	/**
	 * Fixed logical size set in the constructor; layout uses these values, while a few full-screen
	 * fills use getWidth and getHeight.
	 */
	private int screenWidth; //屏幕宽度
	private int screenHeight;
	/**
	 * Incremented when frameCounter % 30 is 29. drawTimer shows 60 minus it, and reaching 60 arms
	 * the time-out check.
	 */
	private int roundTimer; //回合已过秒数
	/**
	 * Gains 10 per fight tick and wraps with % 99 once it reaches 100: 0, 10, …, 90, then 100
	 * becomes 1, then 11, …, 91, then 2. Each ten-tick cycle holds exactly one value from 90 to
	 * 99, the only values for which (99 − value) / 10 is 0.
	 */
	private int elapsedSeconds;
	/**
	 * Reset with roundTimer at each new round or match.
	 */
	private int roundTicks;
	/**
	 * Set to 150 during the hit slow-down and to 100 while a knocked-out fighter falls; run()
	 * sleeps this many milliseconds per tick.
	 */
	private int frameDelay; //每帧延时
	/**
	 * Flags for key codes −6 (left) and −7 (right), set on press and cleared on release or when an
	 * update consumes them.
	 */
	private boolean leftSoftPressed; //软按钮
	private boolean rightSoftPressed;
	private boolean upPressed; //上
	private boolean downPressed; //下
	private boolean leftPressed; //左
	private boolean rightPressed; //右
	private boolean firePressed; //出拳
	private boolean kickPressed; //出腿
	/**
	 * Counts every loop of run() since start-up. It drives the round clock and the blinking text
	 * on the logo screen.
	 */
	private int frameCounter; //帧计数器
	/**
	 * Logo clock from 0 to 91: below 30 the first logo, 30–59 the second, 60–89 the third with a
	 * bar, and above 90 the title menu.
	 */
	private int splashTimer;
	/**
	 * Counts to 100 in updateRoundResult; the white strip slides in from tick 35 and the outcome
	 * image shows above 47.
	 */
	private int endTimer; //结束定时器
	/**
	 * Advances one step per loading tick. The opponent loader works in the windows 0–9, 10–19,
	 * 20–29 and 30–49, a key press is accepted from 51, and 125 moves on by itself.
	 */
	private int loadProgress; //加载进度
	/**
	 * Counts 0–100 ticks of the round banner after the dialogue; at 100 the fight starts.
	 */
	private int farTicks; //回合开始横幅计时
	/**
	 * Two wins end the match, and drawRoundCount shows up to two marks.
	 */
	private int playerWins; //角色胜利局数
	private int opponentWins; //敌人胜利局数
	/**
	 * Four images for the splash screen, cleared by releaseIntroImages.
	 */
	private Image[] titleScreenImages;
	private int introCounter;
	/**
	 * Toggled every 8 ticks on the title and splash screens.
	 */
	private boolean blinkFlag;
	private Image netLogo;
	private Image spLogo;
	private Image companyLogo; //logo图片
	private Image itemImage;
	private Image loadingImage;
	/**
	 * One icon per resource folder level0 to level3. The select screen indexes it by
	 * selectedLevel, the loading screen by both selectedLevel and sceneIndex.
	 */
	private Image[] levelIcons;
	/**
	 * Two frames per character: slots 2k and 2k+1 belong to level k and alternate every 10 ticks.
	 */
	private Image[] standImages; //站立图像
	/**
	 * Range 0–3, wrapping in updateCharacterSelect; it picks the player's folder /res/level<N>.
	 */
	private int selectedLevel = 0; //选择的角色
	/**
	 * Range 0–3. It picks both the opponent's image folder and which of the four scenes
	 * loadSceneImages, drawBackground and updateScene use.
	 */
	private int sceneIndex; //对手及场景
	/**
	 * Static copy of selectedLevel made on confirm. It restores selectedLevel for later opponents
	 * and picks the player's dialogue line.
	 */
	public static int chosenLevel;
	/**
	 * Scene of the current opponent; each opponent cleared advances it by one, wrapping 3 to 0.
	 */
	public static int lastScene;
	/**
	 * Incremented on each match won; the fourth match won returns to the title instead of loading
	 * another opponent.
	 */
	public static int stageCount; //已完成关数
	/**
	 * Index into standImages shown on the select screen.
	 */
	private int standFrame = 0;
	/**
	 * java.lang.Character letters joined into resource paths: 'B' for level 0 and 'C' for levels
	 * 1–3, so level 2 reads "/res/level2/C_stand1.png".
	 */
	private Character playerChar;
	private Character opponentChar;
	/**
	 * Frame table per fighter with 19 slots, indexed by fireDelay or bulletCount. By file name: 0
	 * sit_beat, 1 beaten, 2 throw, 3 and 13 fall1, 4–5 stand, 6, 7 and 18 walk, 8 jump_beat, 9
	 * sit, 10 defend, 11–12 jump, 14 fall3, 15 fall4, 16 kick2, 17 beatR2.
	 */
	private Image[] playerImages;
	/**
	 * Mirrored copies (transform 2 is Sprite.TRANS_MIRROR), most of them cut to the top-left 50×55
	 * pixels.
	 */
	private Image[] playerCropImages;
	private Image[] opponentImages;
	private Image[] opponentCropImages;
	/**
	 * Drawn under each fighter at x + 8, y 300.
	 */
	private Image shadowImage;
	/**
	 * Five dust frames indexed by dirtFrame, shown at a fighter's feet during knockdown, push-back
	 * and guard.
	 */
	private Image[] dirtImages;
	/**
	 * attackEffects has 3 frames chosen by hitSparkFrame; defendEffects has 4 frames chosen by
	 * guardSparkFrame.
	 */
	private Image[] attackEffects;
	private Image[] defendEffects;
	/**
	 * Built from companyLogo only so that a Sprite exists. Every collision test first swaps in a
	 * frame with setImage and moves the sprite to the attacker's position.
	 */
	private Sprite collisionSprite; //碰撞检测用精灵
	/**
	 * Slides from 240 to the centre and then off to the left during the round intro.
	 */
	private int resultX; //回合横幅图片x
	/**
	 * Holds the round, win, loss or time-out banner. Each load happens only while the field is
	 * null, so it must be nulled between uses; otherwise the previous banner is drawn again.
	 */
	private Image stateBanner;
	private Image stopImage;
	/**
	 * Each bar has a frame, a fill and a trail image; the fill and trail are drawn inside a 64×5
	 * clip.
	 */
	private Image p1HpFrame;
	private Image p1HpFill;
	private Image p1HpTrailImage;
	private Image p2HpFrame;
	private Image p2HpFillImage;
	private Image p2HpTrailImage; //生命栏图片
	/**
	 * Health stored as the x of each fill. Player one's runs from 10 down to −54 and the
	 * opponent's from 166 up to 230, so 64 points of damage empty either bar; before a round both
	 * sit outside their clips at −58 and 234.
	 */
	private int p1HpX;
	private int p2HpX;
	/**
	 * Follow the fills by 1 px per tick, so the trail image stays visible over recently lost
	 * health for a short time.
	 */
	private int p1HpTrailX;
	private int p2HpTrailX;
	/**
	 * Portraits for the HUD corners; the opponent's portrait is drawn from a mirrored copy of its
	 * raw image.
	 */
	private Image playerIcon;
	private Image playerIconCropped;
	private Image opponentIconRaw;
	private Image opponentIcon;
	/**
	 * A strip of 8-px-wide digits, windowed by a clip in drawTimer.
	 */
	private Image timeDigits; //时间数字
	private Image winMark; //胜利标记
	/**
	 * AI dash flags; while one is set the opponent walks 2 px per tick for up to 30 px. Both
	 * hit-reaction blocks also read them: a hit fighter whose facing matches the set flag guards
	 * instead of being pushed back.
	 */
	private boolean opponentDashRight;
	private boolean opponentDashLeft;
	private boolean aiEnabled = true; //对手AI可否决策
	/**
	 * Pixels covered by the current dash, 2 per tick up to 30, so a dash lasts 15 moving ticks.
	 */
	private int dashDistance;
	/**
	 * Raises the jump chance when the fighters are far apart: the divisor 51 − aggression runs
	 * from 51 at 0 to 31 at the cap of 20.
	 */
	public int aggression;
	/**
	 * With a 50-px body, fighters are kept to x 0–190.
	 */
	private int arenaRight = 240;
	private int arenaLeft = 0;
	/**
	 * Cycles 0, 1, 2 on the left soft key in the help screen.
	 */
	private int optionIndex;
	/**
	 * Blocks only the four direction keys in keyPressed; fire and kick still register.
	 */
	private boolean inputLocked = false; //输入锁定
	/**
	 * Feet line. A fighter at level y draws its frame at y minus the image height, and jumps and
	 * falls clamp back to this value.
	 */
	private int groundY = 298;
	/**
	 * Shared animation counter for standing, walking, scenery and blinking. Each screen's update
	 * increments it and wraps it after 100, or after 200 on the title.
	 */
	public int animTick;
	public int dustTimer;
	public boolean p1HpVisible = true; //HP可视状态
	public boolean p2HpVisible = true;
	/**
	 * When set, paint wipes the screen white after the state's drawing and clears the flag, so the
	 * wipe happens once.
	 */
	public boolean clearPending = false;
	public boolean timeOut; //时间耗尽
	public boolean roundOutcomeSet; //本局胜负已记
	/**
	 * Refreshed from the Graphics on each paint and used for mirrored drawing.
	 */
	public DirectGraphics directGraphics;
	/**
	 * Lines of the current dialogue text produced by wrapText.
	 */
	public String[] wrappedText;
	/**
	 * True from the start of a match until both dialogue steps are passed or skipped. Later rounds
	 * of the same match skip the dialogue, because only startNextOpponent and returnToTitle set it
	 * back.
	 */
	public boolean dialogueActive = true;
	public Image talkImage;
	/**
	 * Step 0 shows the player's line with its portrait on the left; step 1 shows the opponent's
	 * line on the right.
	 */
	public int dialogueStep = 0;
	/**
	 * Six lines. Step 0 uses index chosenLevel and step 1 index sceneIndex; when those two indexes
	 * are equal, indexes 4 and 5 are used instead.
	 */
	public String[] dialogueLines = {"\u7948\u7977\u5427\uff01\u5e0c\u671b\u5728\u6211\u79bb\u5f00\u7684\u65f6\u5019\u4f60\u4e0d\u662f\u4e00\u4e2a\u6b7b\u4eba\u3002",
			"\u53ef\u7b11\u7684\u4f0e\u4fe9\uff0c\u5728\u6211\u7684\u62f3\u811a\u9762\u524d\u7070\u98de\u6e6e\u706d\u5427\uff01",
			"\u8ba9\u4f60\u5f00\u5f00\u773c\u754c\uff0c\u89c1\u8bc6\u4e00\u4e0b\u4ec0\u4e48\u624d\u662f\u771f\u6b63\u7684\u529f\u592b\u3002",
			"\u4e0d\u8981\u8eb2\u8eb2\u95ea\u95ea\uff0c\u52c7\u6562\u7684\u9762\u5bf9\u6211\u7684\u6311\u6218\u5427\uff01",
			"\uff1f\uff1f\uff1f\u4e0d\u7ba1\u4f60\u662f\u4ec0\u4e48\u4eba\uff0c\u6765\u53d7\u6b7b\u5427\uff01",
			"......"};

	/**
	 * Sets up fonts, fixed coordinates and the logo images, then loads the music and starts the
	 * game thread in the logo state.
	 */
	public FightCanvas() {
		setFullScreenMode(true);
		screenWidth = 240;
		screenHeight = 320;
		boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		random = new Random();
		choiceRandom = new Random();
		smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		normalFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		ready = true;
		menuIndex = 0;
		menuImages = new Image[5];
		menuHighlightImages = new Image[5];
		frameDelay = 25;
		bannerX = 240;
		stageCount = 0;
		// 120 − 175 = −55, the starting scroll of the front ground.
		sceneX = screenWidth / 2 - 175;
		bgX = screenWidth / 2 - 105;
		frogX = 240;
		birdImages = new Image[3];
		bottomY = 216;
		scrollOffset = 155;
		dustFrame = 3;
		stageTimer = 0;
		cloud1X = 0;
		cloud2X = 90;
		cloud3X = 0;
		cloud4X = -240;
		resultX = 240;
		// The HP fills start outside their clips and slide in to 10 and 166 during the round
		// intro, which also gives full health.
		p1HpX = -58;
		p1HpTrailX = -58;
		p2HpX = 234;
		p2HpTrailX = 234;
		loadProgress = 0;
		playerWins = 0;
		opponentWins = 0;
		roundNumber = 1;
		standImages = new Image[8];
		dirtImages = new Image[5];
		attackEffects = new Image[3];
		defendEffects = new Image[4];
		titleScreenImages = new Image[4];
		levelIcons = new Image[4];
		// The select screen replaces these letters with 'B' or 'C'.
		playerChar = new Character('0');
		opponentChar = new Character('0');

		// A failed load prints a stack trace and leaves the field null.
		try {
			netLogo = Image.createImage("/res/net.png");
			spLogo = Image.createImage("/res/sp.png");
			companyLogo = Image.createImage("/res/cp.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		loadTitleImages();
		// Sprite needs a non-null image, so this runs after the logo has loaded.
		collisionSprite = new Sprite(companyLogo);

		screenState = 1;
		loadMusic(); //加载音频
		running = true;
		// The thread starts last, so the first updateState sees a fully built canvas.
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Loads only slots that are null, so calling it on every title tick costs nothing once all are
	 * loaded. It reloads just what releaseTitleImages or releaseLevelImages cleared. In each of
	 * the three try blocks, an IOException skips the rest of that block but not the blocks after
	 * it.
	 */
	private void loadTitleImages() { //加载标题、选人图片
		try {
			if(titleImage == null) {
				titleImage = Image.createImage("/res/title/title.png");
			}

			if(cloud1Image == null) {
				cloud1Image = Image.createImage("/res/title/cloud1.png");
			}

			if(cloud2Image == null) {
				cloud2Image = Image.createImage("/res/title/cloud2.png");
			}

			if(cloud3Image == null) {
				cloud3Image = Image.createImage("/res/title/cloud3.png");
			}

			// cloud4 uses the same strip file as cloud3.
			if(cloud4Image == null) {
				cloud4Image = Image.createImage("/res/title/cloud3.png");
			}

			if(loadingImage == null) {
				loadingImage = Image.createImage("/res/Load.png");
			}

			if(menuImages[0] == null) {
				menuImages[0] = Image.createImage("/res/title/begin.png"); //开始游戏
			}

			if(menuImages[1] == null) {
				menuImages[1] = Image.createImage("/res/title/help.png"); //帮助
			}

			if(menuImages[2] == null) {
				menuImages[2] = Image.createImage("/res/title/option.png"); //选项
			}

			if(menuImages[3] == null) {
				menuImages[3] = Image.createImage("/res/title/about.png"); //关于
			}

			if(menuImages[4] == null) {
				menuImages[4] = Image.createImage("/res/title/quit.png"); //退出
			}

			if(menuHighlightImages[0] == null) {
				menuHighlightImages[0] = Image.createImage("/res/title/begin2.png"); //选中后的
			}

			if(menuHighlightImages[1] == null) {
				menuHighlightImages[1] = Image.createImage("/res/title/help2.png");
			}

			if(menuHighlightImages[2] == null) {
				menuHighlightImages[2] = Image.createImage("/res/title/option2.png");
			}

			if(menuHighlightImages[3] == null) {
				menuHighlightImages[3] = Image.createImage("/res/title/about2.png");
			}

			if(menuHighlightImages[4] == null) {
				menuHighlightImages[4] = Image.createImage("/res/title/quit2.png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			if(itemImage == null) {
				itemImage = Image.createImage("/res/item7.png");
			}

			// Level 0 uses the B_ prefix and levels 1–3 the C_ prefix, matching playerChar.
			if(levelIcons[0] == null) {
				levelIcons[0] = Image.createImage("/res/level0/B_icon3.png");
			}

			if(levelIcons[1] == null) {
				levelIcons[1] = Image.createImage("/res/level1/C_icon3.png");
			}

			if(levelIcons[2] == null) {
				levelIcons[2] = Image.createImage("/res/level2/C_icon3.png");
			}

			if(levelIcons[3] == null) {
				levelIcons[3] = Image.createImage("/res/level3/C_icon3.png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			if(shadowImage == null) {
				shadowImage = Image.createImage("/res/effection/shadow.png"); //阴影
			}

			if(standImages[0] == null) {
				standImages[0] = Image.createImage("/res/level0/B_stand1.png"); //每个角色两张站立图交替使用
			}

			if(standImages[1] == null) {
				standImages[1] = Image.createImage("/res/level0/B_stand2.png");
			}

			if(standImages[2] == null) {
				standImages[2] = Image.createImage("/res/level1/C_stand1.png");
			}

			if(standImages[3] == null) {
				standImages[3] = Image.createImage("/res/level1/C_stand2.png");
			}

			if(standImages[4] == null) {
				standImages[4] = Image.createImage("/res/level2/C_stand1.png");
			}

			if(standImages[5] == null) {
				standImages[5] = Image.createImage("/res/level2/C_stand2.png");
			}

			if(standImages[6] == null) {
				standImages[6] = Image.createImage("/res/level3/C_stand1.png");
			}

			if(standImages[7] == null) {
				standImages[7] = Image.createImage("/res/level3/C_stand2.png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives both fighters new FightState objects and empty 19-slot frame tables. It runs when
	 * Start is chosen, before the select screen, so the loading screen's loaders have tables to
	 * fill.
	 */
	private void initBattle() { //初始化战斗
		playerImages = new Image[19];
		opponentImages = new Image[19];
		playerCropImages = new Image[19];
		opponentCropImages = new Image[19];

		for(int i = 0; i < 19; ++i) {
			playerImages[i] = null;
			opponentImages[i] = null;
			playerCropImages[i] = null;
			opponentCropImages[i] = null;
		}

		playerOne = new FightState();
		playerTwo = new FightState();
		introStep = 1;
		resetPlayerTwo();
		resetPlayerOne();
	}

	/**
	 * The player starts at x 30 facing right, the opponent at 160 facing left. -1 in armor,
	 * bulletCount and hitByFrame means no action, no override frame and no pending hit. Frame 4 is the
	 * first idle frame.
	 */
	private void resetPlayerOne() {
		playerOne.score = 30; //初始位置
		playerOne.level = groundY; //高度 y
		playerOne.armor = -1;
		playerOne.bulletCount = -1;
		playerOne.moveMode = 100;
		playerOne.fireDelay = 4;
		playerOne.hitByFrame = -1;
		playerOne.canAct = true;
		playerOne.onGround = true;
		playerOne.facingRight = true;
		playerOne.showGuardSpark = false;
		playerOne.showDirt = false;
		playerOne.showHitSpark = false;
		playerOne.damageTaken = 0;
		roundOutcomeSet = false;
		playerOne.knockedOut = false;
	}

	private void resetPlayerTwo() {
		playerTwo.score = 160; //初始位置
		playerTwo.level = groundY; //高度 y
		playerTwo.armor = -1;
		playerTwo.bulletCount = -1;
		playerTwo.moveMode = 100;
		playerTwo.fireDelay = 4;
		playerTwo.hitByFrame = -1;
		playerTwo.canAct = true;
		playerTwo.onGround = true;
		playerTwo.facingRight = false;
		playerTwo.showGuardSpark = false;
		playerTwo.showDirt = false;
		playerTwo.showHitSpark = false;
		playerTwo.damageTaken = 0;
		playerTwo.knockedOut = false;
		aiEnabled = true;
	}

	/**
	 * Dispatches drawing by screenState; codes without a branch draw nothing.
	 */
	protected void paint(Graphics g) {
		// DirectGraphics wraps the Graphics of this paint call, so it is fetched again each time
		// before the mirrored drawing on the intro, fight and result screens.
		directGraphics = DirectUtils.getDirectGraphics(g);
		if(screenState == 1) {
			drawLogoScreen(g);
		} else if(screenState == 15) {
			drawSplashScreen(g);
		} else if(screenState == 2) {
			drawTitleMenu(g); //绘制标题菜单
		} else if(screenState == 3) {
			drawHelpScreen(g); //绘制帮助画面
		} else if(screenState == 4) {
			drawAboutScreen(g);
		} else if(screenState == 5) {
			drawSoundOption(g); //声音选项界面
		} else if(screenState == 6) {
			drawBlankScreen(g);
		} else if(screenState == 7) {
			drawLoadingScreen(g); //绘制加载界面
		} else if(screenState == 12) {
			drawCharacterSelect(g);
		} else if(screenState == 13) {
			drawBattleIntro(g);
		} else if(screenState == 8) {
			drawFightScreen(g);
		} else if(screenState == 9) {
			drawEmpty9(g);
		} else if(screenState == 10) {
			drawEmpty10(g);
		} else if(screenState == 11) {
			drawEmpty11(g);
		} else if(screenState == 14) {
			drawResultScreen(g); //绘制结果界面
		} else if(screenState == 16) {
			drawReturnPrompt(g);
		}

		if(clearPending) {
			clearBackground(g);
			clearPending = false;
		}
	}

	/**
	 * Shown when the left soft key is pressed in a fight. updateReturnPrompt treats the right soft
	 * key as returning to the menu and the left as resuming, matching the right and left labels.
	 * Anchor 17 is HCENTER | TOP, and 0 acts as TOP | LEFT.
	 */
	private void drawReturnPrompt(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setColor(255, 255, 255);
		g.drawString("回到菜单?", this.screenWidth / 2, 80, 17);
		g.drawString("是", 210, 290, 0);
		g.drawString("否", 1, 290, 0);
	}

	private void drawSplashScreen(Graphics g) {
		// blinkFlag flips every 8 ticks in updateIntro, alternating the first two images behind
		// two fixed layers.
		if(this.blinkFlag) {
			g.drawImage(this.titleScreenImages[0], 0, 0, 0);
		} else {
			g.drawImage(this.titleScreenImages[1], 0, 0, 0);
		}

		g.drawImage(this.titleScreenImages[2], 0, 164, 0);
		g.drawImage(this.titleScreenImages[3], 44, 78, 0);
	}

	/**
	 * Runs one updateState per iteration, then repaint and serviceRepaints. serviceRepaints waits
	 * until paint has run, so painting and the next update do not overlap on the shared fields.
	 */
	public void run() {
		while(running) {
			long startTime = System.currentTimeMillis();
			updateState();
			frameCounter++; //帧计数器
			// If the update took less than frameDelay, the loop sleeps the whole frameDelay, not
			// the remainder. With 5 ms of work and a 25 ms delay, about 30 ms pass before
			// painting.
			if(System.currentTimeMillis() - startTime < frameDelay) {
				try {
					Thread.sleep(frameDelay); //帧延时
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			repaint();
			serviceRepaints();
		}

		// Once running is false (the Quit item), the loop ends and the MIDlet is told to exit.
		FightMidlet.midlet.notifyDestroyed();
	}

	/**
	 * Runs on the UI event thread and only raises flags for the game thread. Negative codes are
	 * the device's direction, select and soft keys, and 50–57 are the digits '2' to '9': 2, 4, 6
	 * and 8 also move, 5 punches, and 3 or 9 kicks.
	 */
	public void keyPressed(int keyCode) {
		if(keyCode == -6) {
			leftSoftPressed = true;
		} else if(keyCode == -7) {
			rightSoftPressed = true;
		} else {
			switch(keyCode) {
			case -5:
			case 53:
				firePressed = true;
				break;
			case -4:
			case 54:
				// Direction presses are dropped while inputLocked is set (jumps, attacks, hit
				// reactions), so a key held through the lock must be pressed again.
				if (!inputLocked) rightPressed = true;
				break;
			case -3:
			case 52:
				if (!inputLocked) leftPressed = true;
				break;
			case -2:
			case 56:
				if (!inputLocked) downPressed = true;
				break;
			case -1:
			case 50:
				if (!inputLocked) upPressed = true;
				break;
			case 51:
			case 57:
				kickPressed = true;
				break;
			default:
			}
		}
	}

	/**
	 * Releasing left, right or down during a fight puts a grounded player back in standing mode;
	 * in the air the jump mode stays.
	 */
	public void keyReleased(int keyCode) {
		if(keyCode == -6) {
			leftSoftPressed = false;
		} else if(keyCode == -7) {
			rightSoftPressed = false;
		}

		switch(keyCode) {
		case -5:
		case 53:
			firePressed = false;
			break;
		case -4:
		case 54:
			rightPressed = false;
			if (screenState == 8 && playerOne.onGround) playerOne.moveMode = 100;
			break;
		case -3:
		case 52:
			leftPressed = false;
			if (screenState == 8 && playerOne.onGround) playerOne.moveMode = 100;
			break;
		case -2:
		case 56:
			downPressed = false;
			if (screenState == 8 && playerOne.onGround) playerOne.moveMode = 100;
			break;
		case -1:
		case 50:
			upPressed = false;
			break;
		case 51:
		case 57:
			kickPressed = false;
			break;
		default:
		}
	}

	private void drawTitleMenu(Graphics g) {
		// Resets the clip first, so this drawing is not limited by an earlier clip.
		g.setClip(0, 0, this.screenWidth, this.screenHeight);
		g.setFont(this.boldFont);
		this.clearBackground(g);

		try {
			// Reloads the background if it was released, because drawing can run before the next
			// loadTitleImages call.
			if(titleImage == null) {
				titleImage = Image.createImage("/res/title/title.png");
			}
		} catch(IOException e) {
			e.printStackTrace();
		}

		g.drawImage(titleImage, 0, 0, 0);
		g.drawImage(cloud1Image, cloud1X, 55, 0);
		g.drawImage(cloud2Image, cloud2X, 90, 0);
		g.drawImage(cloud3Image, cloud3X, this.screenHeight - 40, 0);
		g.drawImage(cloud4Image, cloud4X, this.screenHeight - 40, 0);
		// Item i is drawn at x 90, y 140 + 20·i. The selected one is drawn afterwards at x 80 and
		// 2 px higher, so menuIndex 2 goes to y 178.
		int top = 80;

		for(int i = 0; i < menuImages.length; ++i) {
			if(i != menuIndex) {
				g.drawImage(menuImages[i], 90, 60 + top + i * 20, 0); //没有被选中的
			}
		}

		g.drawImage(menuHighlightImages[menuIndex], 80, 60 + top + menuIndex * 20 - 2, 0); //选中的
	}

	/**
	 * Cloud 1 moves 2 px per tick and re-enters at −160; the others move 1 px and re-enter at −60
	 * or −240 once past x 240.
	 */
	private void moveClouds() {
		cloud1X += 2;
		if (cloud1X > 240) {
			cloud1X = -320 / 2;
		}

		cloud2X += 1;
		if (cloud2X > 240) {
			cloud2X = -60;
		}

		cloud3X += 1;
		if (cloud3X > 240) {
			cloud3X = -240;
		}

		cloud4X += 1;
		if (cloud4X > 240) {
			cloud4X = -240;
		}
	}

	private void updateTitleMenu() { //更新标题菜单
		loadTitleImages();

		// Here animTick runs 0–201, and blinkFlag flips whenever it is a multiple of 8.
		if(this.animTick++ > 200) {
			animTick = 0;
		}

		if(this.animTick % 8 == 0) {
			this.blinkFlag = !this.blinkFlag;
		}

		this.moveClouds(); //云彩运动
		// Clears any lock left from a fight, since returnToTitle does not reset inputLocked.
		this.inputLocked = false;
		// Only one input is handled per tick, fire first. Each consumed flag is cleared, so a held
		// key acts once until it is pressed again.
		if(firePressed) {
			firePressed = false;

			switch(menuIndex) {
			case 0: //开始游戏
				screenState = 12;
				// initBattle runs here, before the select and loading screens, so the frame tables
				// exist when the loaders fill them.
				initBattle();
				break;
			case 1: //帮助信息
				screenState = 3;
				break;
			case 2: //选项
				screenState = 5;
				break;
			case 3: //关于
				screenState = 4;
				break;
			case 4: //退出
				running = false;
				break;
			default:
			}
		} else if(upPressed) {
			// Up and down wrap the index between 0 and 4.
			upPressed = false;
			--menuIndex;
			if(menuIndex < 0) {
				menuIndex = 4;
			}
		} else if(downPressed) {
			downPressed = false;
			++menuIndex;
			if(menuIndex > 4) {
				menuIndex = 0;
			}
		}
	}

	private void drawLogoScreen(Graphics g) { //绘制LOGO界面
		g.setFont(this.boldFont);
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		g.setClip(0, 0, this.screenWidth, this.screenHeight);
		if(splashTimer < 30) {
			g.drawImage(this.netLogo, (this.screenWidth - this.netLogo.getWidth()) / 2, (this.screenHeight - this.netLogo.getHeight()) / 2, 0);
		} else if(splashTimer >= 30 && splashTimer < 60) {
			g.drawImage(this.spLogo, (this.screenWidth - this.spLogo.getWidth()) / 2, (this.screenHeight - this.spLogo.getHeight()) / 2, 0);
			g.setColor(0, 255, 0);
		} else if(splashTimer >= 60 && splashTimer < 90) {
			// 16777215 is 0xFFFFFF (white); 43263 is 0x00A8FF, used for the text and the bar
			// outline.
			g.setColor(16777215);
			g.fillRect(0, 0, this.screenWidth, this.screenHeight);
			g.drawImage(this.companyLogo, (this.screenWidth - companyLogo.getWidth()) / 2, (this.screenHeight - companyLogo.getHeight()) / 2, 0);
			g.setColor(43263);
			// The loading text is drawn only on odd frameCounter values, so it blinks every tick.
			if(this.frameCounter % 2 == 1) {
				g.drawString("载入中...", this.screenWidth / 2, this.screenHeight / 2, 17);
			}

			// The inner bar grows by (splashTimer - 60)·(w - 2)/30; with a 102 px logo, tick 75
			// gives 50 px.
			g.fillRect((this.screenWidth - companyLogo.getWidth()) / 2, (this.screenHeight - companyLogo.getHeight()) / 2 + 10 + companyLogo.getHeight(),
					companyLogo.getWidth(), 8);
			g.setColor(16777215);
			g.fillRect((this.screenWidth - companyLogo.getWidth()) / 2 + 1, (this.screenHeight - companyLogo.getHeight()) / 2 + 11 + companyLogo.getHeight(),
					(this.splashTimer - 60) * (companyLogo.getWidth() - 2) / 30, 6);
		}
	}

	/**
	 * Static help text on black; updateHelp returns to the title on the right soft key, matching
	 * the label at the lower right.
	 */
	private void drawHelpScreen(Graphics g) { //绘制帮助界面
		g.setFont(this.smallFont);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		g.setColor(255, 255, 255);
		g.drawString("游戏帮助", this.screenWidth / 2, 4, 17);
		g.drawString("2或上：向上跳跃", this.screenWidth / 2, 36, 17);
		g.drawString("4或左：向左移动", this.screenWidth / 2, 52, 17);
		g.drawString("6或右：向右移动", this.screenWidth / 2, 68, 17);
		g.drawString("8或下：原地蹲下：", this.screenWidth / 2, 84, 17);
		g.drawString("5或中：出拳击打", this.screenWidth / 2, 100, 17);
		g.drawString("数字3: 出腿击打", this.screenWidth / 2, 116, 17);
		g.drawString("返回", 200, 290, 0);
	}

	/**
	 * Static publisher text; updateAbout returns to the title on the right soft key.
	 */
	private void drawAboutScreen(Graphics g) { //绘制关于界面
		g.setFont(this.smallFont);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		g.setColor(255, 255, 255);
		g.drawString("发行：", 120, 10, 17);
		g.drawString("星海互动", 120, 30, 17);
		g.drawString("公司电话：", 120, 50, 17);
		g.drawString("000-00000000", 120, 70, 17);
		g.drawString("客服邮箱", 120, 90, 17);
		g.drawString("service@publisher.example", 120, 110, 17);
		g.drawString("返回", 200, 290, 0);
	}

	private void drawBlankScreen(Graphics g) {
	}

	private void drawLoadingScreen(Graphics g) { //绘制加载界面
		this.clearBackground(g);
		g.drawImage(this.loadingImage, 0, 0, 0);

		// The left icon is the player's level and the right icon the opponent's sceneIndex; each
		// case draws levelIcons[selectedLevel] on the left.
		switch(this.selectedLevel) {
		case 0:
			g.drawImage(this.levelIcons[0], 25, 90, 0);
			g.drawImage(this.levelIcons[this.sceneIndex], 185, 90, 0);
			break;
		case 1:
			g.drawImage(this.levelIcons[1], 25, 90, 0);
			g.drawImage(this.levelIcons[this.sceneIndex], 185, 90, 0);
			break;
		case 2:
			g.drawImage(this.levelIcons[2], 25, 90, 0);
			g.drawImage(this.levelIcons[this.sceneIndex], 185, 90, 0);
			break;
		case 3:
			g.drawImage(this.levelIcons[3], 25, 90, 0);
			g.drawImage(this.levelIcons[this.sceneIndex], 185, 90, 0);
			break;
		default:
		}

		// Until loadProgress reaches 50, a 100-px bar fills 2·loadProgress + 1 px (25 gives 51 px,
		// 49 gives 99). After that a continue prompt replaces it.
		if(this.loadProgress < 50) {
			g.setColor(255, 255, 100);
			g.drawRect((this.getWidth() - 100) / 2, (this.getHeight() - 50) / 2 + 50 + 50 - 10, 100, 8);
			g.setColor(255, 255, 0);
			g.fillRect((this.getWidth() - 100) / 2 + 1, (this.getHeight() - 50) / 2 + 50 + 51 - 10, 2 * this.loadProgress + 1, 7);
			g.drawString("加载中......", this.getWidth() / 2, this.screenHeight - 25, 17);
		} else {
			g.setColor(255, 152, 100);
			g.drawString("按任意键继续", this.getWidth() / 2, this.screenHeight - 25, 17);
		}
	}

	/**
	 * Layers: background, player, opponent drawn over the player, foreground scenery over both,
	 * then the HUD on top.
	 */
	private void drawFightScreen(Graphics g) { //绘制战斗界面
		this.clearBackground(g);
		this.drawBackground(g);
		this.drawPlayerOne(g);
		this.drawPlayerTwo(g);
		this.drawScenery(g);
		this.drawRoundHud(g);
	}

	private void drawEmpty9(Graphics g) {
	}

	private void drawEmpty10(Graphics g) {
	}

	private void drawEmpty11(Graphics g) {
	}

	/**
	 * Uses the same screen codes as paint; state 6 has no update branch.
	 */
	private void updateState() { //按界面状态更新
		if(screenState == 1) {
			updateLogo();
		} else if(screenState == 15) {
			updateIntro();
		} else if(screenState == 2) {
			updateTitleMenu();
		} else if(screenState == 5) {
			this.updateSoundOption();
		} else if(screenState == 3) {
			this.updateHelp();
		} else if(screenState == 4) {
			this.updateAbout();
		} else if(screenState == 12) {
			updateCharacterSelect();
		} else if(screenState == 7) {
			updateLoading();
		} else if(screenState == 13) {
			this.updateBattleIntro();
		} else if(screenState == 8) {
			this.updateFight();
		} else if(screenState == 10) {
			this.updateEmpty10();
		} else if(screenState == 9) {
			this.updateIntroCounter();
		} else if(screenState == 11) {
			this.updateEmpty11();
		} else if(screenState == 14) {
			this.updateRoundResult(); //更新回合结果
		} else if(screenState == 16) {
			this.updateReturnPrompt();
		}
	}

	/**
	 * Splash countdown of about 151 ticks. Pressing fire sets the counter to 149, just under the
	 * 150 limit, to end it early; then the images are dropped and the title opens.
	 */
	private void updateIntro() {
		if(introCounter <= 150) {
			++introCounter;
			if(introCounter % 8 == 0) {
				blinkFlag = !blinkFlag;
			}

			if(firePressed) {
				introCounter = 149;
			}
		} else {
			releaseIntroImages();
			screenState = 2;
		}
	}

	/**
	 * Nulling the references and calling System.gc frees the logo and splash images before the
	 * title images fill memory.
	 */
	private void releaseIntroImages() {
		netLogo = null;
		spLogo = null;
		companyLogo = null;

		for(int i = 0; i < titleScreenImages.length; ++i) {
			titleScreenImages[i] = null;
		}

		System.gc();
	}

	private void drawResultScreen(Graphics g) {
		clearBackground(g);
		drawBackground(g);
		// Forces both bars visible so a low-health blink does not stay in its hidden phase on the
		// result screen.
		this.p1HpVisible = true;
		this.p2HpVisible = true;
		drawScenery(g);
		drawHealthBars(g);
		drawTimer(g, 65, 9);

		// The loser's frame 15 is set by updateRoundResult. Facing comes only from playerOne, and
		// the opponent is drawn mirrored when the player faces right.
		g.drawImage(shadowImage, playerOne.score + 8, 300, 0);
		g.drawImage(shadowImage, playerTwo.score + 8, 300, 0);

		// 8192 is DirectGraphics.FLIP_HORIZONTAL: a fighter whose facingRight flag is false is drawn
		// mirrored.
		if(playerOne.facingRight) {
			g.drawImage(playerImages[playerOne.fireDelay], playerOne.score, playerOne.level - playerImages[playerOne.fireDelay].getHeight(), 0);
			directGraphics.drawImage(opponentImages[playerTwo.fireDelay], playerTwo.score, playerTwo.level - opponentImages[playerTwo.fireDelay].getHeight(), 0, 8192);
		} else {
			directGraphics.drawImage(playerImages[playerOne.fireDelay], playerOne.score, playerOne.level - playerImages[playerOne.fireDelay].getHeight(), 0, 8192);
			g.drawImage(opponentImages[playerTwo.fireDelay], playerTwo.score, playerTwo.level - opponentImages[playerTwo.fireDelay].getHeight(), 0);
		}

		g.drawImage(playerIcon, 6, 22, 0); //角色头像
		g.drawImage(opponentIcon, 216, 22, 0);
		drawRoundCount(g);
		// stateBanner loads only while null, so the first of the lose, win or time-out checks to
		// run picks the image. A time-out that gives the opponent its second win therefore shows
		// the lose banner.
		if(opponentWins >= 2) {
			try {
				if(stateBanner == null) {
					stateBanner = Image.createImage("/res/state/youlose.png");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			g.setColor(255, 255, 255);
			g.fillRect(this.bannerX, 86, 240, 30);
			// The strip starts sliding at endTimer 35 and reaches x 0 by tick 44 (240 − 10·25
			// clamps to 0), so the image appears over a full strip from tick 48.
			if(this.endTimer > 47) {
				g.drawImage(stateBanner, this.screenWidth / 2 - stateBanner.getWidth() / 2, 90, 0);
			}
		}

		if(playerWins >= 2) {
			try {
				if(stateBanner == null) {
					stateBanner = Image.createImage("/res/state/youwin.png");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			g.setColor(255, 255, 255);
			g.fillRect(this.bannerX, 86, 240, 30);
			if(this.endTimer > 47) {
				g.drawImage(stateBanner, this.screenWidth / 2 - stateBanner.getWidth() / 2, 90, 0);
			}
		}

		if(timeOut) {
			try {
				if(this.stateBanner == null) {
					this.stateBanner = Image.createImage("/res/state/timeout.png");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			g.setColor(255, 255, 255);
			g.fillRect(this.bannerX, 86, 240, 30);
			if(this.endTimer > 47) {
				g.drawImage(this.stateBanner, this.screenWidth / 2 - this.stateBanner.getWidth() / 2, 90, 0);
			}
		}
	}

	/**
	 * Runs for 100 ticks after a knockout or time-out. It scores the round once, keeps the scene
	 * animating and the winner idling, then starts the next round, the next opponent or the title.
	 */
	private void updateRoundResult() { //更新：回合结果
		if (animTick++ > 100) animTick = 0;

		// roundOutcomeSet, cleared by resetPlayerOne, lets the scoring blocks run at most once per
		// round. Each block also advances roundNumber, which picks the next round banner.
		if(endTimer < 100) {
			++endTimer;
			updateScene();
			if (playerTwo.knockedOut && !roundOutcomeSet && !playerOne.knockedOut) { //对手倒下
				playerWins++;
				roundNumber++;
				roundOutcomeSet = true;
			}
			if (playerOne.knockedOut && !roundOutcomeSet && !playerTwo.knockedOut) { //角色倒下
				opponentWins++;
				roundNumber++;
				roundOutcomeSet = true;
			}
			if (playerOne.knockedOut && !roundOutcomeSet && playerTwo.knockedOut) { //同归于尽
				roundNumber++;
				roundOutcomeSet = true;
			}
			// On time-out, the fighter that took less damage (damageTaken) wins the round; equal damage
			// goes to the opponent.
			if (timeOut && !roundOutcomeSet) { //时间耗尽：比受到的伤害
				if (playerOne.damageTaken >= playerTwo.damageTaken) opponentWins++;
				if (playerOne.damageTaken < playerTwo.damageTaken) playerWins++;
				roundNumber++;
				roundOutcomeSet = true;
			}
			// The loser is held on frame 15 while the winner keeps its standing animation; after a
			// double knockout both stay on frame 15.
			if (!playerTwo.knockedOut && playerOne.knockedOut) {
				playerOne.fireDelay = 15;
				updateStand(playerTwo);
			}
			if (playerTwo.knockedOut && !playerOne.knockedOut) {
				playerTwo.fireDelay = 15;
				updateStand(playerOne);
			}
			if (playerTwo.knockedOut && playerOne.knockedOut) {
				playerOne.fireDelay = 15;
				playerTwo.fireDelay = 15;
			}
		} else {
			// After tick 100 the banner state is cleared, so the next screen loads its own banner
			// image.
			this.bannerX = 240;
			this.timeOut = false;
			this.stateBanner = null;
			System.gc();
			// When neither side has two wins, fighters, timer and HUD positions are reset and the
			// intro replays without dialogue, since dialogueActive stays false within a match.
			if(opponentWins < 2 && playerWins < 2) { //下一局
				roundTimer = 0;
				elapsedSeconds = 0;
				roundTicks = 0;
				this.resetPlayerTwo();
				this.resetPlayerOne();
				this.resetRoundState();
				screenState = 13;
				endTimer = 0;
				this.inputLocked = false;
			} else if(opponentWins >= 2) {
				this.returnToTitle();
			} else { //下一个对手
				// The player took the match, so the next scene follows lastScene and wraps 3 to 0:
				// lastScene 3 gives scene 0 and opponent 'B'. Scenes 1–3 use 'C'.
				++stageCount;
				this.sceneIndex = lastScene + 1;
				if(this.sceneIndex > 3) {
					this.sceneIndex = 0;
				}

				lastScene = this.sceneIndex;
				this.selectedLevel = chosenLevel;
				// stageCount becomes 1, 2 and 3 for the next three opponents; the fourth match won
				// goes to the title.
				if(stageCount <= 3) {
					switch(this.sceneIndex) {
					case 0:
						this.opponentChar = new Character('B');
						break;
					case 1:
						this.opponentChar = new Character('C');
						break;
					case 2:
						this.opponentChar = new Character('C');
						break;
					case 3:
						this.opponentChar = new Character('C');
						break;
					default:
					}

					endTimer = 0;
					this.inputLocked = false;
					this.startNextOpponent();
				} else {
					this.returnToTitle();
				}
			}
		}

		// Same strip slide as the intro: 25 px per tick from tick 35, clamped at 0.
		if(endTimer >= 35 && endTimer < 80) {
			this.bannerX -= 25;
			if(this.bannerX < 0) {
				this.bannerX = 0;
			}
		}
	}

	/**
	 * Returns the HUD to its pre-intro positions, which restores full health once the fills slide
	 * in again.
	 */
	private void resetRoundState() {
		this.farTicks = 0;
		this.resultX = 240;
		this.p1HpX = -58;
		this.p1HpTrailX = -58;
		this.p2HpX = 234;
		this.p2HpTrailX = 234;
		this.p1HpVisible = true;
		this.p2HpVisible = true;
	}

	/**
	 * Frees every fight image, then reloads the title group, which includes loadingImage and
	 * levelIcons for the loading screen. It resets the match counters and dialogue for a new
	 * opponent, whose letter and sceneIndex the caller has already set.
	 */
	private void startNextOpponent() {
		this.releaseOpponentImages();
		this.releasePlayerImages();
		this.releaseSceneImages();
		this.stateBanner = null;
		System.gc();
		// Brings back the loading background and level icons that releaseLevelImages cleared.
		this.loadTitleImages();
		roundTimer = 0;
		this.elapsedSeconds = 0;
		roundTicks = 0;
		this.dialogueStep = 0;
		this.loadProgress = 0;
		this.playerWins = 0;
		this.opponentWins = 0;
		this.roundNumber = 1;
		this.dialogueActive = true;
		this.resetRoundState();
		this.resetPlayerTwo();
		this.resetPlayerOne();
		screenState = 7;
	}

	/**
	 * Frees the fight images and resets match and campaign state (stageCount, lastScene,
	 * chosenLevel) before the title menu opens. loadTitleImages restores the menu images released
	 * on the select screen.
	 */
	private void returnToTitle() {
		this.releaseOpponentImages();
		this.releasePlayerImages();
		this.releaseSceneImages();
		this.stateBanner = null;
		System.gc();
		this.loadTitleImages();
		this.dialogueStep = 0;
		this.dialogueActive = true;
		roundTimer = 0;
		this.elapsedSeconds = 0;
		roundTicks = 0;
		stageCount = 0;
		this.loadProgress = 0;
		this.playerWins = 0;
		this.opponentWins = 0;
		this.roundNumber = 1;
		lastScene = 0;
		chosenLevel = 0;
		endTimer = 0;
		this.resetRoundState();
		this.resetPlayerTwo();
		this.resetPlayerOne();
		screenState = 2;
	}

	private void updateLogo() {
		// Counts to 91. Pressing left or fire jumps to the next logo: below 30 it goes to 30, and
		// 31–59 goes to 60. Exactly 30 and the third logo are not skipped.
		if(splashTimer <= 90) {
			++splashTimer;
		}

		if(leftPressed || firePressed) { //跳过当前logo
			firePressed = false;
			leftPressed = false;
			if(splashTimer < 30) {
				splashTimer = 30;
			}

			if(splashTimer > 30 && splashTimer < 60) {
				splashTimer = 60;
			}
		}

		// After the third logo the images are dropped and the title menu opens directly.
		if(splashTimer > 90) {
			netLogo = null; //释放图片
			companyLogo = null;
			spLogo = null;
			System.gc();
			screenState = 2;
		}
	}

	private void drawSoundOption(Graphics g) { //绘制声音选项
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		g.setColor(255, 255, 255);
		// The label changes with musicOn, so it names the action a press will take.
		if(musicOn) {
			g.drawString("关闭声音", this.screenWidth / 2, 80, 17);
		} else {
			g.drawString("打开声音", this.screenWidth / 2, 80, 17);
		}

		g.drawString("确定", 2, 290, 0);
		g.drawString("返回", 185, 290, 0);
	}

	private void updateSoundOption() { //更新声音选择
		// Left soft or fire flips musicOn and starts or stops the shared Player; a loop count of
		// −1 repeats without end. A failing or null Player only raises an exception that is
		// swallowed, so musicOn still flips.
		if (leftSoftPressed || firePressed) {
			leftSoftPressed = false;
			firePressed = false;
			musicOn = !musicOn;
			if (musicOn) {
				try {
					player.setLoopCount(-1);
					player.start();
				} catch (Exception e) {}
			} else {
				try {
					player.stop();
				} catch (Exception e) {}
			}
		} else if(rightSoftPressed) {
			rightSoftPressed = false;
			screenState = 2;
		}
	}

	/**
	 * Left soft cycles optionIndex through 0, 1, 2; right soft returns to the title.
	 */
	private void updateHelp() {
		if(leftSoftPressed) {
			leftSoftPressed = false;
			if(this.optionIndex < 2) {
				++this.optionIndex;
			} else {
				this.optionIndex = 0;
			}
		} else if(rightSoftPressed) {
			rightSoftPressed = false;
			screenState = 2;
		}
	}

	private void updateAbout() {
		if(rightSoftPressed) {
			rightSoftPressed = false;
			screenState = 2;
		}
	}

	private void updateReturnPrompt() {
		// paused is set on each tick here and cleared by either answer, so the fight never resumes
		// in the paused state.
		paused = true;
		if(rightSoftPressed) { //是：回到菜单
			rightSoftPressed = false;
			this.returnToTitle();
			paused = false;
		}
		if(leftSoftPressed) { //否：继续战斗
			leftSoftPressed = false;
			screenState = 8;
			paused = false;
		}
	}

	/**
	 * Soft keys come first: left opens the return prompt and right toggles pause and music.
	 * Otherwise, while not paused, the clock, both fighters and the scene advance. A tick spent on
	 * a soft key skips the fight update.
	 */
	private void updateFight() {
		if(leftSoftPressed) {
			leftSoftPressed = false;
			menuIndex = 0;
			screenState = 16;
		} else if(rightSoftPressed) { //暂停/继续
			rightSoftPressed = false;
			paused = !paused;
			if(paused) {
				try {
					player.stop();
				} catch (Exception e) {}
			} else if(musicOn) {
				try {
					player.setLoopCount(-1);
					player.start();
				} catch (Exception e) {}
			}
		} else if(!paused) {
			// With the wrap shown at elapsedSeconds, the time-out fires within ten ticks after
			// roundTimer reaches 60.
			elapsedSeconds += 10;
			if(elapsedSeconds >= 100) {
				elapsedSeconds %= 99;
			}

			// roundTimer advances when frameCounter % 30 is 29, counted from start-up rather than
			// from the round start, so the first second of a round can be short.
			if(this.frameCounter % 30 == 29) {
				++this.roundTimer;
			}

			if(this.roundTimer >= 60 && (99 - elapsedSeconds) / 10 == 0) {
				this.timeOut = true;
				screenState = 14;
			}

			// Order matters: the player's attacks set playerTwo.hitByFrame, and updatePlayerTwo handles
			// that later in the same tick. The opponent's hits on the player are handled on the
			// next tick.
			updatePlayerOne();
			updatePlayerTwo();
			updateFightScene();
		}
	}

	private void updateEmpty10() {
	}

	private void updateEmpty11() {
	}

	private void updatePlayerOne() {
		if (animTick++ > 100) animTick = 0;
		// coins and jumpTicks count every tick. An action resets them to 0 when it starts, so
		// each timeline reads ticks since its own start.
		if(playerOne.coins++ > 100) {
			// coins wraps after 101 and so does jumpTicks, keeping both within the ranges the
			// handlers compare against.
			playerOne.coins = 0;
		}

		if(playerOne.jumpTicks++ > 100) {
			playerOne.jumpTicks = 0;
		}
		// Clamping keeps the 50-px body inside x 0–240, so score stays between 0 and 190.
		if(playerOne.score + 50 > this.arenaRight) {
			playerOne.score = this.arenaRight - 50;
		}

		if(playerOne.score < this.arenaLeft) {
			playerOne.score = arenaLeft;
		}

		// While hitSlowdown is set, setHitDelay changes the global frameDelay from this fighter's
		// coins.
		if(playerOne.hitSlowdown) {
			this.setHitDelay(playerOne);
		}

		// With no action frame playing, leftover spark flags are cleared so they do not reappear
		// on the next action.
		if(playerOne.bulletCount == -1) {
			playerOne.showHitSpark = false;
			playerOne.showGuardSpark = false;
		}

		//根据相对位置决定双方朝向
		if(playerOne.score >= 12 + playerTwo.score) {
			// The 12-px dead zone leaves facings unchanged while the fighters overlap; scores 100
			// and 105 switch neither.
			playerOne.facingRight = false;
			playerTwo.facingRight = true;
		} else if(playerOne.score + 12 <= playerTwo.score) {
			playerOne.facingRight = true;
			playerTwo.facingRight = false;
		}

		// The state handlers run before input is read, so an attack that ends this tick frees
		// bulletCount in time for walking.
		this.updatePlayerOneState();
		// Up only starts a jump from the ground (onGround). Takeoff clears the other direction
		// keys and locks them until landing.
		if(upPressed && playerOne.onGround) { //起跳
			leftPressed = false;
			rightPressed = false;
			downPressed = false;
			this.inputLocked = true;
			playerOne.onGround = false;
			playerOne.jumpTicks = 0;
			playerOne.actionFacingRight = playerOne.facingRight;
			playerOne.moveMode = 107;
		} else if(leftPressed) {
			// Walking happens only when no action frame plays. movedRight and movedLeft tell
			// updateScene that the fighter moved.
			if(playerOne.bulletCount == -1) {
				playerOne.movedLeft = true;
				playerOne.score -= 2;
				playerOne.moveMode = 102;
			}
		} else if(rightPressed) {
			if(playerOne.bulletCount == -1) {
				playerOne.movedRight = true;
				playerOne.score += 2;
				playerOne.moveMode = 101;
			}
		} else if(downPressed) {
			playerOne.moveMode = 9;
		}

		// canAct gates starting any attack. In jump mode a press becomes an airborne attack, and
		// while crouching a low attack. Standing, contact reported by canHitOpponent turns it into
		// a close hit; otherwise it is a punch.
		if(firePressed && playerOne.canAct) { //出拳
			firePressed = false;
			playerOne.coins = 0;
			if(playerOne.moveMode == 107) {
				playerOne.armor = 8;
			} else if(playerOne.moveMode == 9) {
				playerOne.actionFacingRight = playerOne.facingRight;
				playerOne.armor = 0;
			} else {
				playerOne.actionFacingRight = playerOne.facingRight;
				if (canHitOpponent()) {
					playerOne.showHitSpark = true;
					playerOne.bulletCount = 2;
				} else {
					playerOne.armor = 103;
				}
			}
		}

		// The kick follows the punch rules but starts code 105 on the ground; airborne and
		// crouching presses give the same attacks as the punch.
		if(this.kickPressed && playerOne.canAct) { //出腿
			this.kickPressed = false;
			playerOne.coins = 0;
			if(playerOne.moveMode == 107) {
				playerOne.armor = 8;
			} else if(playerOne.moveMode == 9) {
				playerOne.actionFacingRight = playerOne.facingRight;
				playerOne.armor = 0;
			} else {
				playerOne.actionFacingRight = playerOne.facingRight;
				if (canHitOpponent()) {
					playerOne.showHitSpark = true;
					playerOne.bulletCount = 2;
				} else {
					playerOne.armor = 105;
				}
			}
		}

		// hitByFrame 17 (punch), 16 (kick) and 0 (crouching attack) share one reaction. In jump mode
		// the player drops out of the jump mode and takes 2 damage. Otherwise the hit is guarded
		// when the dash flag matching the facing is set, else the player is pushed back with 2
		// damage. showHitSpark or showGuardSpark on the attacker shows its spark beside it.
		if(playerOne.hitByFrame == 17 || playerOne.hitByFrame == 16 || playerOne.hitByFrame == 0) {
			playerOne.hitByFrame = -1;
			playerOne.coins = 0;
			if(playerOne.moveMode == 107) {
				playerOne.actionFacingRight = playerOne.facingRight;
				playerOne.moveMode = -1;
				playerTwo.showHitSpark = true;
				damagePlayer(playerOne, 2);
			} else {
				playerOne.actionFacingRight = playerOne.facingRight;
				if(!playerOne.actionFacingRight && opponentDashRight ||
						playerOne.actionFacingRight && opponentDashLeft) {
					playerOne.armor = 10; //格挡
					playerTwo.showGuardSpark = true;
				} else {
					playerOne.armor = 1;
					playerTwo.showHitSpark = true;
					damagePlayer(playerOne, 2);
				}
			}
		} else if(playerOne.hitByFrame == 8) {
			// Code 8 is the airborne attack. A grounded player guards or is pushed back as from a
			// standing hit; a player still in jump mode takes code 3, the airborne fall, with 2
			// damage.
			playerOne.hitByFrame = -1;
			playerOne.coins = 0;
			if(playerOne.moveMode != 107) {
				playerOne.actionFacingRight = playerOne.facingRight;
				if(!playerOne.actionFacingRight && opponentDashRight ||
						playerOne.actionFacingRight && opponentDashLeft) {
					playerOne.armor = 10;
					playerTwo.showGuardSpark = true;
				} else {
					playerOne.armor = 1;
					playerTwo.showHitSpark = true;
					damagePlayer(playerOne, 2);
				}
			} else {
				playerOne.armor = 3;
				playerTwo.showHitSpark = true;
				damagePlayer(playerOne, 2);
			}
		} else if(playerOne.hitByFrame == 2) {
			// Code 2 comes from a close hit. It is never guarded, starts a knockdown (108) and
			// deals 1 damage.
			playerOne.hitByFrame = -1;
			playerOne.coins = 0;
			playerOne.actionFacingRight = playerOne.facingRight;
			playerOne.armor = 108; //被击倒
			playerTwo.showHitSpark = true;
			damagePlayer(playerOne, 1);
		}
	}

	/**
	 * Sets the feet on the ground and alternates frames 4 and 5 every 10 ticks of animTick. On
	 * each switch, checkHitFrame pushes an overlapping opponent 3 px.
	 */
	private void updateStand(FightState fighter) { //站立动画
		fighter.level = groundY;
		if(fighter == playerOne) {
			if(animTick % 20 == 0) {
				fighter.fireDelay = 4;
				checkHitFrame(playerOne, playerImages[4], playerTwo, opponentImages);
			}
			if(animTick % 20 == 10) {
				fighter.fireDelay = 5;
				checkHitFrame(playerOne, playerImages[5], playerTwo, opponentImages);
			}
		}
		if(fighter == playerTwo) {
			if(animTick % 20 == 0) {
				fighter.fireDelay = 4;
				checkHitFrame(playerTwo, opponentImages[4], playerOne, playerImages);
			}
			if(animTick % 20 == 10) {
				fighter.fireDelay = 5;
				checkHitFrame(playerTwo, opponentImages[5], playerOne, playerImages);
			}
		}
	}

	private void updatePlayerTwo() {
		// Unlike the player's, jumpTicks wraps after 1000, and animTick is not advanced here
		// because updatePlayerOne already did so this tick.
		if(playerTwo.coins++ > 100) {
			playerTwo.coins = 0;
		}

		if(playerTwo.jumpTicks++ > 1000) {
			playerTwo.jumpTicks = 0;
		}

		// Same 0–190 clamp as for the player.
		if(playerTwo.score + 50 > arenaRight) {
			playerTwo.score = arenaRight - 50;
		}

		if(playerTwo.score < arenaLeft) {
			playerTwo.score = arenaLeft;
		}

		if(playerTwo.bulletCount == -1) {
			playerTwo.showHitSpark = false;
			playerTwo.showGuardSpark = false;
		}

		// Order: current action, then AI movement and jumping, then the attack roll, then the hit
		// reaction.
		this.updatePlayerTwoState();
		this.updateOpponentAI();
		this.tryOpponentAttack();

		// Mirrors player one's reactions, except that a punch, kick or crouching attack on the
		// airborne opponent starts the fall (code 3) instead of leaving jump mode.
		if(playerTwo.hitByFrame == 17 || playerTwo.hitByFrame == 16 || playerTwo.hitByFrame == 0) {
			playerTwo.hitByFrame = -1;
			playerTwo.coins = 0;
			if(playerTwo.moveMode == 107) {
				playerTwo.actionFacingRight = playerTwo.facingRight;
				playerTwo.armor = 3;
				playerOne.showHitSpark = true;
				damagePlayer(playerTwo, 2);
			} else {
				playerTwo.actionFacingRight = playerTwo.facingRight;
				if(!playerTwo.actionFacingRight && opponentDashRight ||
						playerTwo.actionFacingRight && opponentDashLeft) {
					playerTwo.armor = 10; //格挡
					playerOne.showGuardSpark = true;
				} else {
					playerTwo.armor = 1;
					playerOne.showHitSpark = true;
					damagePlayer(playerTwo, 2);
				}
			}
		} else if(playerTwo.hitByFrame == 8) {
			playerTwo.hitByFrame = -1;
			playerTwo.coins = 0;
			if(playerTwo.moveMode != 107) {
				playerTwo.actionFacingRight = playerTwo.facingRight;
				if(!playerTwo.actionFacingRight && opponentDashRight ||
						playerTwo.actionFacingRight && opponentDashLeft) {
					playerTwo.armor = 10;
					playerOne.showGuardSpark = true;
				} else {
					playerTwo.armor = 1;
					playerOne.showHitSpark = true;
					damagePlayer(playerTwo, 2);
				}
			} else {
				playerTwo.armor = 3;
				playerOne.showHitSpark = true;
				damagePlayer(playerTwo, 2);
			}
		} else if(playerTwo.hitByFrame == 2) {
			playerTwo.hitByFrame = -1;
			playerTwo.coins = 0;
			playerTwo.actionFacingRight = playerTwo.facingRight;
			playerTwo.armor = 108; //被击倒
			playerOne.showHitSpark = true;
			damagePlayer(playerTwo, 1);
		}
	}

	/**
	 * While coins is 4–6, each frame waits 150 ms instead of 25, giving a brief slow-down. From
	 * tick 7 the normal delay returns and hitSlowdown clears.
	 */
	private void setHitDelay(FightState fighter) { //受击时短暂放慢
		if(fighter.coins >= 4 && fighter.coins < 7) {
			frameDelay = 150;
		}

		if(fighter.coins >= 7) {
			frameDelay = 25;
			fighter.hitSlowdown = false;
		}
	}

	/**
	 * HP is stored as the x of the fill image inside a 64 px clip. Player one's bar slides left
	 * from 10 and the opponent's slides right from 166. damageTaken keeps the same total, for the
	 * time-out decision.
	 */
	private void damagePlayer(FightState fighter, int amount) { //fighter受到伤害
		// A 2-point hit moves p1HpX from 10 to 8 and adds 2 to damageTaken; 32 such hits use up
		// the full 64 px.
		if(fighter == playerTwo) {
			p2HpX += amount;
			this.playerTwo.damageTaken += amount;
		} else {
			p1HpX -= amount;
			this.playerOne.damageTaken += amount;
		}
	}

	/**
	 * Each call below step 9 raises introStep and puts player one back into the fight through
	 * restartFight; at step 9 the title opens.
	 */
	private void updateIntroCounter() {
		if(introStep < 9) {
			introStep++;
			restartFight();
		} else {
			screenState = 2;
		}
	}

	private void restartFight() {
		resetPlayerOne();
		screenState = 8;
	}

	private void clearBackground(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
	}

	private void drawCharacterSelect(Graphics g) {
		clearBackground(g);
		g.drawImage(this.itemImage, 0, 0, 0); //背景
		// The marker follows selectedLevel at x 28 + 50·level, so level 2 sits at x 128.
		g.drawImage(this.levelIcons[this.selectedLevel], 28 + 50 * this.selectedLevel, 96, 0);
		g.drawImage(this.shadowImage, 98, 274, 0);
		g.drawImage(this.standImages[this.standFrame], 90, 220, 0);
	}

	private void updateCharacterSelect() {
		// animTick wraps after 101 and feeds the 20-tick stand animation below.
		if(this.animTick++ > 100) {
			this.animTick = 0;
		}

		if(leftPressed) {
			leftPressed = false;
			--this.selectedLevel;
		} else if(rightPressed) {
			rightPressed = false;
			++this.selectedLevel;
		} else if(firePressed) { //确定
			// nextInt() % 4 lies in −3..3 and Math.abs folds it into 0..3, so −7 gives 3.
			// chosenLevel keeps the confirmed player.
			this.randomChoice = Math.abs(this.choiceRandom.nextInt() % 4);
			chosenLevel = this.selectedLevel;
			this.firePressed = false;
			this.releaseTitleImages();
			screenState = 7;
		}

		// Out-of-range values wrap: left from 0 gives 3 and right from 3 gives 0.
		if(this.selectedLevel < 0) {
			this.selectedLevel = 3;
		}

		if(this.selectedLevel > 3) {
			this.selectedLevel = 0;
		}

		// Level k alternates standImages 2k and 2k+1 every 10 ticks.
		switch(this.selectedLevel) {
		case 0:
			if(this.animTick % 20 == 0) {
				this.standFrame = 0;
			}

			if(this.animTick % 20 == 10) {
				this.standFrame = 1;
			}
			break;
		case 1:
			if(this.animTick % 20 == 0) {
				this.standFrame = 2;
			}

			if(this.animTick % 20 == 10) {
				this.standFrame = 3;
			}
			break;
		case 2:
			if(this.animTick % 20 == 0) {
				this.standFrame = 4;
			}

			if(this.animTick % 20 == 10) {
				this.standFrame = 5;
			}
			break;
		case 3:
			if(this.animTick % 20 == 0) {
				this.standFrame = 6;
			}

			if(this.animTick % 20 == 10) {
				this.standFrame = 7;
			}
			break;
		default:
		}

		// sceneIndex and lastScene are rewritten on every tick from randomChoice, which changes
		// only on confirm. The confirming tick copies the new pick before the loading screen reads
		// it.
		this.sceneIndex = this.randomChoice; //随机对手
		lastScene = this.sceneIndex;

		// The letters are rebuilt on each tick from the current choices; they name the resource
		// files the loaders open.
		switch(this.selectedLevel) {
		case 0:
			this.playerChar = new Character('B');
			break;
		case 1:
			this.playerChar = new Character('C');
			break;
		case 2:
			this.playerChar = new Character('C');
			break;
		case 3:
			this.playerChar = new Character('C');
			break;
		default:
		}

		switch(this.sceneIndex) {
		case 0:
			this.opponentChar = new Character('B');
			break;
		case 1:
			this.opponentChar = new Character('C');
			break;
		case 2:
			this.opponentChar = new Character('C');
			break;
		case 3:
			this.opponentChar = new Character('C');
			break;
		default:
		}
	}

	/**
	 * Drops the title, menu, cloud, select background and stand images before the fight loads.
	 * levelIcons, loadingImage and shadowImage stay, and the loading and fight screens still draw
	 * them.
	 */
	private void releaseTitleImages() {
		this.titleImage = null;
		this.cloud1Image = null;
		this.cloud2Image = null;
		this.cloud3Image = null;
		this.cloud4Image = null;
		this.itemImage = null;

		for(int i = 0; i < this.standImages.length; ++i) {
			this.standImages[i] = null;
		}

		for(int i = 0; i < this.menuImages.length; ++i) {
			this.menuImages[i] = null;
		}

		for(int i = 0; i < this.menuHighlightImages.length; ++i) {
			this.menuHighlightImages[i] = null;
		}

		System.gc();
	}

	private void updateLoading() { //更新加载
		// A key press from loadProgress 51 to 124 ends the wait early; at 125 the intro starts
		// anyway. Both paths drop the loading-screen images.
		if(loadProgress > 50 && loadProgress < 125 && (firePressed || upPressed || downPressed || leftPressed || rightPressed)) {
			firePressed = false;
			upPressed = false;
			downPressed = false;
			leftPressed = false;
			rightPressed = false;
			screenState = 13;
			releaseLevelImages();
		}

		if(loadProgress == 125) {
			screenState = 13;
			releaseLevelImages();
		}

		// The counter steps once per tick after those checks, and the loaders below run in the
		// same tick.
		if(loadProgress++ > 500) {
			loadProgress = 0;
		}

		// Every loader is null-guarded, so calling all three each tick loads only what is still
		// missing. The opponent loader spreads its work across progress windows, while the player
		// and effect loaders try everything on each call.
		loadEffectImages();
		loadPlayerImages();
		loadOpponentImages();
	}

	private void releaseLevelImages() {
		loadingImage = null;
		for(int i = 0; i < levelIcons.length; ++i) {
			levelIcons[i] = null;
		}

		System.gc();
	}

	private void loadEffectImages() {
		// Exceptions are swallowed. A failed image leaves its slot, and the rest of that block,
		// null; they are tried again on the next loading tick.
		try { //生命栏
			if(p1HpFrame == null) {
				p1HpFrame = Image.createImage("/res/state/blood1.png");
			}

			if(p1HpFill == null) {
				p1HpFill = Image.createImage("/res/state/blood2.png");
			}

			if(p1HpTrailImage == null) {
				p1HpTrailImage = Image.createImage("/res/state/blood3.png");
			}

			if(p2HpFrame == null) {
				p2HpFrame = Image.createImage("/res/state/blood1.png");
			}

			if(p2HpFillImage == null) {
				p2HpFillImage = Image.createImage("/res/state/blood2.png");
			}

			if(p2HpTrailImage == null) {
				p2HpTrailImage = Image.createImage("/res/state/blood3.png");
			}

			if(winMark == null) {
				winMark = Image.createImage("/res/state/wins.png");
			}

			if(timeDigits == null) {
				timeDigits = Image.createImage("/res/time.png");
			}
		} catch (Exception e) {
		}

		try {
			if(dirtImages[0] == null) {
				dirtImages[0] = Image.createImage("/res/effection/dirt1.png");
			}

			if(dirtImages[1] == null) {
				dirtImages[1] = Image.createImage("/res/effection/dirt2.png");
			}

			if(dirtImages[2] == null) {
				dirtImages[2] = Image.createImage("/res/effection/dirt3.png");
			}

			if(dirtImages[3] == null) {
				dirtImages[3] = Image.createImage("/res/effection/dirt4.png");
			}

			if(dirtImages[4] == null) {
				dirtImages[4] = Image.createImage("/res/effection/dirt5.png");
			}

			if(attackEffects[0] == null) {
				attackEffects[0] = Image.createImage("/res/effection/efc_attack1.png");
			}

			if(attackEffects[1] == null) {
				attackEffects[1] = Image.createImage("/res/effection/efc_attack2.png");
			}

			if(attackEffects[2] == null) {
				attackEffects[2] = Image.createImage("/res/effection/efc_attack3.png");
			}

			if(defendEffects[0] == null) {
				defendEffects[0] = Image.createImage("/res/effection/efc_defend1.png");
			}

			if(defendEffects[1] == null) {
				defendEffects[1] = Image.createImage("/res/effection/efc_defend2.png");
			}

			if(defendEffects[2] == null) {
				defendEffects[2] = Image.createImage("/res/effection/efc_defend3.png");
			}

			if(defendEffects[3] == null) {
				defendEffects[3] = Image.createImage("/res/effection/efc_defend4.png");
			}
		} catch(Exception e) {
		}
	}

	private void loadOpponentImages() { //按加载进度分段加载对手图片
		// Loads in progress windows so each tick decodes part of the set: 0–9 portrait, walk,
		// crouch, punch, beaten and jump frames; 10–19 stand, throw, defend and kick; 20–29 jump
		// attack, falls and crouch attack; 30–49 the scene. Paths follow
		// /res/level<sceneIndex>/<letter>_<name>.png, so scene 2 with 'C' gives
		// "/res/level2/C_walk1.png".
		try {
			if(loadProgress >= 0 && loadProgress < 10) {
				if(opponentIconRaw == null) {
					opponentIconRaw = Image.createImage("/res/level" + this.sceneIndex + "/" + this.opponentChar + "_icon1.png");
				}

				if(opponentIcon == null) {
					// Transform 2 is Sprite.TRANS_MIRROR; opponentIcon is the mirrored portrait
					// drawn at the right of the HUD.
					opponentIcon = Image.createImage(this.opponentIconRaw, 0, 0, opponentIconRaw.getWidth(), opponentIconRaw.getHeight(), 2);
				}

				if (opponentImages[6] == null) opponentImages[6] = Image.createImage("/res/level" + this.sceneIndex + "/" + this.opponentChar + "_walk1.png");
				if(opponentImages[7] == null) {
					opponentImages[7] = Image.createImage("/res/level" + this.sceneIndex + "/" + this.opponentChar + "_walk2.png");
				}
				if (opponentImages[18] == null) opponentImages[18] = Image.createImage("/res/level" + this.sceneIndex + "/" + this.opponentChar + "_walk3.png");

				if(opponentImages[9] == null) { //下蹲
					opponentImages[9] = Image.createImage("/res/level" + this.sceneIndex + "/" + this.opponentChar + "_sit.png");
				}

				if (opponentCropImages[6] == null) opponentCropImages[6] = Image.createImage(opponentImages[6], 0, 0, 50, 55, 2);
				if(opponentCropImages[7] == null) {
					opponentCropImages[7] = Image.createImage(opponentImages[7], 0, 0, 50, 55, 2);
				}
				// Crop slot 18 is cut from frame 7.
				if (opponentCropImages[18] == null) opponentCropImages[18] = Image.createImage(opponentImages[7], 0, 0, 50, 55, 2);
				if(opponentCropImages[9] == null) {
					opponentCropImages[9] = Image.createImage(opponentImages[9], 0, 0, 50, 55, 2);
				}

				if(opponentImages[17] == null) {
					opponentImages[17] = Image.createImage("/res/level" + this.sceneIndex + "/" + this.opponentChar + "_beatR2.png");
				}

				if(opponentImages[1] == null) {
					opponentImages[1] = Image.createImage("/res/level" + this.sceneIndex + "/" + this.opponentChar + "_beaten.png");
				}

				if(opponentImages[11] == null) {
					opponentImages[11] = Image.createImage("/res/level" + this.sceneIndex + "/" + this.opponentChar + "_jump1.png");
				}

				if(opponentImages[12] == null) {
					opponentImages[12] = Image.createImage("/res/level" + this.sceneIndex + "/" + this.opponentChar + "_jump2.png");
				}

				if(opponentCropImages[17] == null) {
					opponentCropImages[17] = Image.createImage(opponentImages[17], 0, 0, 50, 55, 2);
				}

				if(opponentCropImages[1] == null) {
					opponentCropImages[1] = Image.createImage(opponentImages[1], 0, 0, 50, 55, 2);
				}

				if(opponentCropImages[11] == null) {
					opponentCropImages[11] = Image.createImage(opponentImages[11], 0, 0, 50, 55, 2);
				}

				if(opponentCropImages[12] == null) {
					opponentCropImages[12] = Image.createImage(opponentImages[12], 0, 0, 50, 55, 2);
				}
			}

			if(loadProgress >= 10 && loadProgress < 20) {
				if(opponentImages[4] == null) {
					opponentImages[4] = Image.createImage("/res/level" + this.sceneIndex + "/" + this.opponentChar + "_stand1.png");
				}

				if(opponentImages[5] == null) {
					opponentImages[5] = Image.createImage("/res/level" + this.sceneIndex + "/" + this.opponentChar + "_stand2.png");
				}

				if(opponentImages[2] == null) {
					opponentImages[2] = Image.createImage("/res/level" + this.sceneIndex + "/" + this.opponentChar + "_throw.png");
				}

				if(opponentImages[10] == null) {
					opponentImages[10] = Image.createImage("/res/level" + this.sceneIndex + "/" + this.opponentChar + "_defend.png");
				}

				if(opponentImages[16] == null) {
					opponentImages[16] = Image.createImage("/res/level" + this.sceneIndex + "/" + this.opponentChar + "_kick2.png");
				}

				if(opponentCropImages[4] == null) {
					opponentCropImages[4] = Image.createImage(opponentImages[4], 0, 0, 50, 55, 2);
				}

				if(opponentCropImages[5] == null) {
					opponentCropImages[5] = Image.createImage(opponentImages[5], 0, 0, 50, 55, 2);
				}

				if(opponentCropImages[2] == null) {
					opponentCropImages[2] = Image.createImage(opponentImages[2], 0, 0, 50, 55, 2);
				}

				if(opponentCropImages[10] == null) {
					opponentCropImages[10] = Image.createImage(opponentImages[10], 0, 0, 50, 55, 2);
				}

				if(opponentCropImages[16] == null) {
					opponentCropImages[16] = Image.createImage(opponentImages[16], 0, 0, 50, 55, 2);
				}
			}

			if(loadProgress >= 20 && loadProgress < 30) {
				if(opponentImages[8] == null) {
					opponentImages[8] = Image.createImage("/res/level" + this.sceneIndex + "/" + this.opponentChar + "_jump_beat.png");
				}

				if(opponentImages[13] == null) {
					opponentImages[13] = Image.createImage("/res/level" + this.sceneIndex + "/" + this.opponentChar + "_fall1.png");
				}

				if(opponentImages[14] == null) {
					opponentImages[14] = Image.createImage("/res/level" + this.sceneIndex + "/" + this.opponentChar + "_fall3.png");
				}

				if(opponentImages[15] == null) {
					opponentImages[15] = Image.createImage("/res/level" + this.sceneIndex + "/" + this.opponentChar + "_fall4.png");
				}

				// Slot 3, shown during the airborne fall, uses the same fall1 file as slot 13.
				if(opponentImages[3] == null) {
					opponentImages[3] = Image.createImage("/res/level" + this.sceneIndex + "/" + this.opponentChar + "_fall1.png");
				}

				if(opponentImages[0] == null) {
					opponentImages[0] = Image.createImage("/res/level" + this.sceneIndex + "/" + this.opponentChar + "_sit_beat.png");
				}

				if(opponentCropImages[8] == null) {
					opponentCropImages[8] = Image.createImage(opponentImages[8], 0, 0, 50, 55, 2);
				}

				if(opponentCropImages[13] == null) {
					opponentCropImages[13] = Image.createImage(opponentImages[13], 0, 0, 50, 55, 2);
				}

				if(opponentCropImages[15] == null) {
					opponentCropImages[15] = Image.createImage(opponentImages[15], 0, 0, 50, 55, 2);
				}

				if(opponentCropImages[14] == null) {
					opponentCropImages[14] = Image.createImage(opponentImages[14], 0, 0, 50, 55, 2);
				}

				if(opponentCropImages[3] == null) {
					opponentCropImages[3] = Image.createImage(opponentImages[3], 0, 0, 50, 55, 2);
				}

				if(opponentCropImages[0] == null) {
					opponentCropImages[0] = Image.createImage(opponentImages[0], 0, 0, 50, 55, 2);
				}
			}

			if(loadProgress >= 30 && loadProgress < 50) {
				this.loadSceneImages();
			}
		} catch (Exception e) {
		}
	}

	private void loadSceneImages() {
		try {
			// talkImage and stopImage are created again on every call, on each tick from
			// loadProgress 30 to 49, while the scene images load once.
			this.talkImage = Image.createImage("/talk.png");
			this.stopImage = Image.createImage("/stop.png");
			// Scene 0 loads three middle-ground frames and birds. Scene 1 puts a stone image in
			// grassImage and adds a plant and a frog. Scene 2 loads only ground layers. Scene 3
			// puts a wood image in grassImage.
			if(sceneIndex == 0) {
				if(groundFront == null) {
					groundFront = Image.createImage("/res/scenes/scene1/ground1.png");
				}

				if(groundMid == null) {
					groundMid = Image.createImage("/res/scenes/scene1/ground2.png");
				}

				if(groundMid2 == null) {
					groundMid2 = Image.createImage("/res/scenes/scene1/ground2_2.png");
				}

				if(groundLow == null) {
					groundLow = Image.createImage("/res/scenes/scene1/ground2_3.png");
				}

				if(backImage == null) {
					backImage = Image.createImage("/res/scenes/scene1/back.png");
				}

				if(this.grassImage == null) {
					this.grassImage = Image.createImage("/res/scenes/scene1/grass.png");
				}

				if(this.birdImages[0] == null) {
					this.birdImages[0] = Image.createImage("/res/scenes/scene1/bird1.png");
				}

				if(this.birdImages[1] == null) {
					this.birdImages[1] = Image.createImage("/res/scenes/scene1/bird2.png");
				}

				if(this.birdImages[2] == null) {
					this.birdImages[2] = Image.createImage("/res/scenes/scene1/bird3.png");
				}
			}

			if(this.sceneIndex == 1) {
				if(this.groundFront == null) {
					this.groundFront = Image.createImage("/res/scenes/scene2/ground1.png");
				}

				if(this.groundMid == null) {
					this.groundMid = Image.createImage("/res/scenes/scene2/ground2.png");
				}

				if(this.backImage == null) {
					this.backImage = Image.createImage("/res/scenes/scene2/back.png");
				}

				if(this.grassImage == null) {
					this.grassImage = Image.createImage("/res/scenes/scene2/stone.png");
				}

				if(this.plantImage == null) {
					this.plantImage = Image.createImage("/res/scenes/scene2/plant.png");
				}

				if(this.frogImage == null) { //青蛙
					this.frogImage = Image.createImage("/res/scenes/scene2/frog.png");
				}
			}

			if(this.sceneIndex == 2) {
				if(this.groundFront == null) {
					this.groundFront = Image.createImage("/res/scenes/scene3/ground1.png");
				}

				if(this.groundMid == null) {
					this.groundMid = Image.createImage("/res/scenes/scene3/ground2.png");
				}

				if(this.groundMid2 == null) {
					this.groundMid2 = Image.createImage("/res/scenes/scene3/ground2_2.png");
				}

				if(this.groundLow == null) {
					this.groundLow = Image.createImage("/res/scenes/scene3/ground2_3.png");
				}

				if(this.backImage == null) {
					this.backImage = Image.createImage("/res/scenes/scene3/back.png");
				}
			}

			if(this.sceneIndex == 3) {
				if(this.groundFront == null) {
					this.groundFront = Image.createImage("/res/scenes/scene4/ground1.png");
				}

				if(this.groundMid == null) {
					this.groundMid = Image.createImage("/res/scenes/scene4/ground2.png");
				}

				if(this.groundMid2 == null) {
					this.groundMid2 = Image.createImage("/res/scenes/scene4/ground2_2.png");
				}

				if(this.backImage == null) {
					this.backImage = Image.createImage("/res/scenes/scene4/back.png");
				}

				if(this.grassImage == null) {
					this.grassImage = Image.createImage("/res/scenes/scene4/wood.png");
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Frees every scene slot whatever the scene, so the next loadSceneImages starts from nulls.
	 */
	private void releaseSceneImages() {
		this.groundFront = null;
		this.groundMid = null;
		this.grassImage = null;
		this.backImage = null;
		this.talkImage = null;
		this.stopImage = null;
		this.birdImages[0] = null;
		this.birdImages[1] = null;
		this.birdImages[2] = null;
		this.plantImage = null;
		this.frogImage = null;
		this.groundMid2 = null;
		this.groundLow = null;
		System.gc();
	}

	/**
	 * Draws foreground pieces over the fighters, scrolling with sceneX. The right-hand piece ends
	 * at sceneX + 351, and all sit on the bottom edge; scene 2 has none.
	 */
	private void drawScenery(Graphics g) { //前景
		if(this.sceneIndex == 0) {
			g.drawImage(this.grassImage, this.sceneX + 351 - this.grassImage.getWidth(), this.screenHeight - this.grassImage.getHeight(), 0);
			g.drawImage(this.grassImage, this.sceneX, this.screenHeight - this.grassImage.getHeight(), 0);
		}

		if(this.sceneIndex == 1) {
			g.drawImage(this.plantImage, this.sceneX, 0, 0);
			g.drawImage(this.grassImage, this.sceneX + 351 - this.grassImage.getWidth(), this.screenHeight - this.grassImage.getHeight(), 0);
		}

		if(this.sceneIndex == 3) {
			g.drawImage(this.grassImage, this.sceneX + 351 - this.grassImage.getWidth(), this.screenHeight - this.grassImage.getHeight(), 0);
		}
	}

	private void drawBackground(Graphics g) {
		if(this.sceneIndex == 0) {
			int groundTop = this.screenHeight - this.groundFront.getHeight();
			// The middle layer overlaps the front ground by 58 px. The birds and frog move on
			// their own x, independent of scrolling.
			int midTop = groundTop - this.groundMid.getHeight() + 58;
			g.drawImage(this.backImage, 0, -8, 0);
			g.drawImage(this.birdImages[this.birdFrame], this.frogX, 50, 0);

			if(this.groundFrame == 0) {
				g.drawImage(this.groundMid, 0, midTop, 0);
			}

			if(this.groundFrame == 1) {
				g.drawImage(this.groundMid2, 0, midTop, 0);
			}

			if(this.groundFrame == 2) {
				g.drawImage(this.groundLow, 0, midTop, 0);
			}

			g.drawImage(this.groundFront, this.sceneX, groundTop, 0);
		}

		if(this.sceneIndex == 1) {
			int groundTop = this.screenHeight - this.groundFront.getHeight();
			g.drawImage(this.backImage, 0, 0, 0);
			g.drawImage(this.groundMid, this.bgX, 0, 0);
			g.drawImage(this.frogImage, this.frogX, 50, 0);
			g.drawImage(this.groundFront, this.sceneX, groundTop, 0);
		}

		if(this.sceneIndex == 2) {
			int groundTop = this.screenHeight - this.groundFront.getHeight();
			// In scene 2 the overlap is 28 px, and the front ground is drawn at x 0 instead of
			// scrolling.
			int midTop = groundTop - this.groundMid.getHeight() + 28;
			g.drawImage(this.backImage, 0, -8, 0);

			if(this.groundFrame == 0) {
				g.drawImage(this.groundMid, 0, midTop, 0);
			}

			if(this.groundFrame == 1) {
				g.drawImage(this.groundMid2, 0, midTop, 0);
			}

			if(this.groundFrame == 2) {
				g.drawImage(this.groundLow, 0, midTop, 0);
			}

			g.drawImage(this.groundFront, 0, groundTop, 0);
		}

		// Scene 3 places its alternating middle layer at y 140 and scrolls only the front ground.
		if(this.sceneIndex == 3) {
			int groundTop = this.screenHeight - this.groundFront.getHeight();
			g.drawImage(this.backImage, 0, 0, 0);
			if(this.grassFlip) {
				g.drawImage(this.groundMid, 0, 140, 0);
			} else {
				g.drawImage(this.groundMid2, 0, 140, 0);
			}

			g.drawImage(this.groundFront, this.sceneX, groundTop, 0);
		}
	}

	/**
	 * Advances each scene's animations, then scrolls the front layer when both fighters moved the
	 * same way.
	 */
	private void updateScene() { //场景动画与卷动
		if(this.sceneIndex == 0) {
			if(this.animTick % 25 == 0) {
				++this.groundFrame;
				if(this.groundFrame > 2) {
					this.groundFrame = 0;
				}
			}

			--this.frogX;
			if(this.frogX < -200) {
				this.frogX = 200;
			}

			if(this.animTick % 12 == 0) {
				++this.birdFrame;
				if(this.birdFrame > 2) {
					this.birdFrame = 0;
				}
			}
		}

		if(this.sceneIndex == 1) {
			--this.frogX;
			if(this.frogX < -123) {
				this.frogX = 240;
			}

			// animTick wraps before reaching 199, so this holds only when animTick is 0; the
			// effect then starts unless one is still playing.
			if(this.animTick % 199 == 0 && !this.dustPlaying) {
				this.dustTimer = 0;
				this.dustActive = true;
				this.dustPlaying = true;
			}

			if(this.dustActive) {
				if(this.dustTimer < 30) {
					++this.dustTimer;
					if(this.dustTimer >= 0 && this.dustTimer < 10) {
						++this.scrollOffset;
						this.dustFrame = 0;
					}

					if(this.dustTimer >= 10 && this.dustTimer < 20) {
						++this.scrollOffset;
						this.dustFrame = 1;
					}

					if(this.dustTimer >= 20 && this.dustTimer < 30) {
						++this.scrollOffset;
						this.dustFrame = 2;
					}

					if(this.scrollOffset > 352) {
						this.scrollOffset = 0;
					}
				} else {
					this.dustActive = false;
					this.dustFrame = 3;
					this.dustPlaying = false;
				}
			}
		}

		if(this.sceneIndex == 2 && this.animTick % 25 == 0) {
			++this.groundFrame;
			if(this.groundFrame > 2) {
				this.groundFrame = 0;
			}
		}

		if(this.sceneIndex == 3 && this.animTick % 12 == 0) {
			this.grassFlip = !this.grassFlip;
		}

		//双方同向移动时卷动场景
		if(playerOne.movedRight && playerTwo.movedRight) {
			// A lone movedRight or movedLeft flag stays set until the other fighter moves the same
			// way, so the scroll can come on a later tick. Each matched pair scrolls the layer 1
			// px against the walk.
			--this.sceneX;
			playerOne.movedRight = false;
			playerTwo.movedRight = false;
		}

		if(playerOne.movedLeft && playerTwo.movedLeft) {
			++this.sceneX;
			playerOne.movedLeft = false;
			playerTwo.movedLeft = false;
		}

		if(this.sceneX > 0) {
			this.sceneX = 0;
		}

		// Clamps sceneX to the range from 240 minus the groundFront width up to 0; a 351-px ground
		// allows −111 to 0. groundFront must be loaded before the first call.
		if(this.sceneX < 240 - this.groundFront.getWidth()) {
			this.sceneX = 240 - this.groundFront.getWidth();
		}
	}

	/**
	 * Tries every player frame on each call, filling slots that are still null, from
	 * /res/level<selectedLevel>/<letter>_<name>.png; failures are swallowed and retried on the
	 * next loading tick.
	 */
	private void loadPlayerImages() { //加载玩家角色图片
		try {
			if(playerIcon == null) {
				playerIcon = Image.createImage("/res/level" + this.selectedLevel + "/" + this.playerChar + "_icon1.png");
			}

			if(playerIconCropped == null) {
				playerIconCropped = Image.createImage(this.playerIcon, 0, 0, playerIcon.getWidth(), playerIcon.getHeight(), 2);
			}

			if(playerImages[11] == null) {
				playerImages[11] = Image.createImage("/res/level" + this.selectedLevel + "/" + this.playerChar + "_jump1.png");
			}

			if(this.playerImages[12] == null) {
				this.playerImages[12] = Image.createImage("/res/level" + this.selectedLevel + "/" + this.playerChar + "_jump2.png");
			}

			if(this.playerImages[8] == null) {
				this.playerImages[8] = Image.createImage("/res/level" + this.selectedLevel + "/" + this.playerChar + "_jump_beat.png");
			}

			if(this.playerCropImages[11] == null) {
				// The player's mirrored jump and jump-attack copies keep the full image size,
				// while the others are cut to 50×55.
				this.playerCropImages[11] = Image.createImage(this.playerImages[11], 0, 0, this.playerImages[11].getWidth(), this.playerImages[11].getHeight(), 2);
			}

			if(this.playerCropImages[12] == null) {
				this.playerCropImages[12] = Image.createImage(this.playerImages[12], 0, 0, this.playerImages[12].getWidth(), this.playerImages[12].getHeight(), 2);
			}

			if(this.playerCropImages[8] == null) {
				this.playerCropImages[8] = Image.createImage(this.playerImages[8], 0, 0, this.playerImages[8].getWidth(), this.playerImages[8].getHeight(), 2);
			}

			if(this.playerImages[4] == null) {
				this.playerImages[4] = Image.createImage("/res/level" + this.selectedLevel + "/" + this.playerChar + "_stand1.png");
			}

			if(this.playerImages[5] == null) {
				this.playerImages[5] = Image.createImage("/res/level" + this.selectedLevel + "/" + this.playerChar + "_stand2.png");
			}

			if(this.playerCropImages[4] == null) {
				this.playerCropImages[4] = Image.createImage(this.playerImages[4], 0, 0, 50, 55, 2);
			}

			if(this.playerCropImages[5] == null) {
				this.playerCropImages[5] = Image.createImage(this.playerImages[5], 0, 0, 50, 55, 2);
			}

			if(this.playerImages[6] == null) {
				this.playerImages[6] = Image.createImage("/res/level" + this.selectedLevel + "/" + this.playerChar + "_walk1.png");
			}

			if(this.playerImages[7] == null) {
				this.playerImages[7] = Image.createImage("/res/level" + this.selectedLevel + "/" + this.playerChar + "_walk2.png");
			}

			if(this.playerImages[18] == null) {
				this.playerImages[18] = Image.createImage("/res/level" + this.selectedLevel + "/" + this.playerChar + "_walk3.png");
			}

			if(this.playerCropImages[6] == null) {
				this.playerCropImages[6] = Image.createImage(this.playerImages[6], 0, 0, 50, 55, 2);
			}

			if(this.playerCropImages[7] == null) {
				this.playerCropImages[7] = Image.createImage(this.playerImages[7], 0, 0, 50, 55, 2);
			}

			if(this.playerCropImages[18] == null) {
				this.playerCropImages[18] = Image.createImage(this.playerImages[7], 0, 0, 50, 55, 2);
			}

			if(this.playerImages[9] == null) {
				this.playerImages[9] = Image.createImage("/res/level" + this.selectedLevel + "/" + this.playerChar + "_sit.png");
			}

			if(this.playerImages[13] == null) {
				this.playerImages[13] = Image.createImage("/res/level" + this.selectedLevel + "/" + this.playerChar + "_fall1.png");
			}

			if(this.playerImages[14] == null) {
				this.playerImages[14] = Image.createImage("/res/level" + this.selectedLevel + "/" + this.playerChar + "_fall3.png");
			}

			if(this.playerImages[15] == null) {
				this.playerImages[15] = Image.createImage("/res/level" + this.selectedLevel + "/" + this.playerChar + "_fall4.png");
			}

			if(this.playerCropImages[9] == null) {
				this.playerCropImages[9] = Image.createImage(this.playerImages[9], 0, 0, 50, 55, 2);
			}

			if(this.playerCropImages[13] == null) {
				this.playerCropImages[13] = Image.createImage(this.playerImages[13], 0, 0, 50, 55, 2);
			}

			if(this.playerCropImages[14] == null) {
				this.playerCropImages[14] = Image.createImage(this.playerImages[14], 0, 0, 50, 55, 2);
			}

			if(this.playerCropImages[15] == null) {
				this.playerCropImages[15] = Image.createImage(this.playerImages[15], 0, 0, 50, 55, 2);
			}

			if(this.playerImages[17] == null) {
				this.playerImages[17] = Image.createImage("/res/level" + this.selectedLevel + "/" + this.playerChar + "_beatR2.png");
			}

			if(this.playerImages[10] == null) {
				this.playerImages[10] = Image.createImage("/res/level" + this.selectedLevel + "/" + this.playerChar + "_defend.png");
			}

			if(this.playerImages[2] == null) {
				this.playerImages[2] = Image.createImage("/res/level" + this.selectedLevel + "/" + this.playerChar + "_throw.png");
			}

			if(this.playerCropImages[17] == null) {
				this.playerCropImages[17] = Image.createImage(this.playerImages[17], 0, 0, 50, 55, 2);
			}

			if(this.playerCropImages[10] == null) {
				this.playerCropImages[10] = Image.createImage(this.playerImages[10], 0, 0, 50, 55, 2);
			}

			if(this.playerCropImages[2] == null) {
				this.playerCropImages[2] = Image.createImage(this.playerImages[2], 0, 0, 50, 55, 2);
			}

			if(this.playerImages[16] == null) {
				this.playerImages[16] = Image.createImage("/res/level" + this.selectedLevel + "/" + this.playerChar + "_kick2.png");
			}

			if(this.playerCropImages[16] == null) {
				this.playerCropImages[16] = Image.createImage(this.playerImages[16], 0, 0, 50, 55, 2);
			}

			if(this.playerImages[1] == null) {
				this.playerImages[1] = Image.createImage("/res/level" + this.selectedLevel + "/" + this.playerChar + "_beaten.png");
			}
			if(this.playerImages[3] == null) {
				this.playerImages[3] = Image.createImage("/res/level" + this.selectedLevel + "/" + this.playerChar + "_fall1.png");
			}
			if(this.playerImages[0] == null) {
				this.playerImages[0] = Image.createImage("/res/level" + this.selectedLevel + "/" + this.playerChar + "_sit_beat.png");
			}
			if(this.playerCropImages[1] == null) {
				this.playerCropImages[1] = Image.createImage(this.playerImages[1], 0, 0, 50, 55, 2);
			}
			if(this.playerCropImages[3] == null) {
				this.playerCropImages[3] = Image.createImage(this.playerImages[3], 0, 0, 50, 55, 2);
			}
			if(this.playerCropImages[0] == null) {
				this.playerCropImages[0] = Image.createImage(this.playerImages[0], 0, 0, 50, 55, 2);
			}
		} catch (Exception e) {
		}
	}

	private void drawPlayerTwo(Graphics g) {
		// The opponent is drawn mirrored when facing left. A bulletCount other than −1 overrides
		// the idle or walk frame held in fireDelay. Player one's sparks are drawn here, on the
		// side set by the opponent's facing.
		g.drawImage(shadowImage, playerTwo.score + 8, 300, 0);

		if (!playerTwo.facingRight) {
			if(playerTwo.bulletCount == -1) {
				directGraphics.drawImage(opponentImages[playerTwo.fireDelay], playerTwo.score,
						playerTwo.level - opponentImages[playerTwo.fireDelay].getHeight(), 0, 8192);
			} else {
				directGraphics.drawImage(opponentImages[playerTwo.bulletCount], playerTwo.score,
						playerTwo.level - opponentImages[playerTwo.bulletCount].getHeight(), 0, 8192);
			}

			if(playerOne.showHitSpark) {
				// Player one's sparks go on the side it faces: 37 px right of its x plus
				// sparkOffsetX, or 27 px left minus it, and sparkOffsetY px from the feet.
				g.drawImage(attackEffects[playerOne.hitSparkFrame], playerOne.score + 30 + 7 + playerOne.sparkOffsetX, playerOne.level + playerOne.sparkOffsetY, 0);
			}

			if(playerOne.showGuardSpark) {
				g.drawImage(defendEffects[playerOne.guardSparkFrame], playerOne.score + 30 + 7 + playerOne.sparkOffsetX,
						playerOne.level + playerOne.sparkOffsetY + 15, 0);
			}
		} else {
			if(playerTwo.bulletCount == -1) {
				g.drawImage(opponentImages[playerTwo.fireDelay], playerTwo.score, playerTwo.level - opponentImages[playerTwo.fireDelay].getHeight(), 0);
			} else {
				g.drawImage(opponentImages[playerTwo.bulletCount], playerTwo.score, playerTwo.level - opponentImages[playerTwo.bulletCount].getHeight(), 0);
			}

			if(playerOne.showHitSpark) {
				g.drawImage(attackEffects[playerOne.hitSparkFrame], playerOne.score - 20 - 7 - playerOne.sparkOffsetX, playerOne.level + playerOne.sparkOffsetY, 0);
			}

			if(playerOne.showGuardSpark) {
				g.drawImage(defendEffects[playerOne.guardSparkFrame], playerOne.score - 20 - 7 - playerOne.sparkOffsetX + 10,
						playerOne.level + playerOne.sparkOffsetY + 15, 0);
			}
		}

		// Dust appears only while an action frame plays, at the fighter's feet.
		if(playerTwo.showDirt && playerTwo.bulletCount != -1) {
			g.drawImage(this.dirtImages[playerTwo.dirtFrame], playerTwo.score + 8, 300, 0);
		}
	}

	private void drawPlayerOne(Graphics g) { //绘制玩家一
		// Clamps a jump that overshot the ground before drawing, so the frame never sinks below
		// the feet line.
		if (playerOne.level > groundY) {
			playerOne.level = groundY;
		}
		g.drawImage(shadowImage, playerOne.score + 8, 300, 0);
		if (playerOne.facingRight) {
			if(playerOne.bulletCount == -1) {
				g.drawImage(playerImages[playerOne.fireDelay], playerOne.score,
						playerOne.level - playerImages[playerOne.fireDelay].getHeight(), 0);
			} else {
				g.drawImage(playerImages[playerOne.bulletCount], playerOne.score,
						playerOne.level - playerImages[playerOne.bulletCount].getHeight(), 0);
			}

			if(playerTwo.showHitSpark) {
				g.drawImage(attackEffects[playerTwo.hitSparkFrame], playerTwo.score - 20 - 7 - playerTwo.sparkOffsetX,
						playerTwo.level + playerTwo.sparkOffsetY, 0);
			}

			if(playerTwo.showGuardSpark) {
				g.drawImage(defendEffects[playerTwo.guardSparkFrame], playerTwo.score - 20 - 7 - playerTwo.sparkOffsetX + 10,
						playerTwo.level + playerTwo.sparkOffsetY + 15, 0);
			}
		} else {
			if(playerOne.bulletCount == -1) {
				directGraphics.drawImage(playerImages[playerOne.fireDelay], playerOne.score, playerOne.level -
						playerImages[playerOne.fireDelay].getHeight(), 0, 8192);
			} else {
				directGraphics.drawImage(playerImages[playerOne.bulletCount], playerOne.score,
						playerOne.level - playerImages[playerOne.bulletCount].getHeight(), 0, 8192);
			}

			if(playerTwo.showHitSpark) {
				g.drawImage(attackEffects[playerTwo.hitSparkFrame], playerTwo.score + 30 + 7 + playerTwo.sparkOffsetX,
						playerTwo.level + playerTwo.sparkOffsetY, 0);
			}

			if(playerTwo.showGuardSpark) {
				g.drawImage(defendEffects[playerTwo.guardSparkFrame], playerTwo.score + 30 + 7 + playerTwo.sparkOffsetX,
						playerTwo.level + playerTwo.sparkOffsetY + 15, 0);
			}
		}

		if(playerOne.showDirt && playerOne.bulletCount != -1) {
			g.drawImage(this.dirtImages[playerOne.dirtFrame], playerOne.score + 8, 300, 0);
		}

		// The pause overlay is drawn with the player: anchor 17 centres the image on x 118, with a
		// label at the lower right.
		if(paused) {
			g.drawImage(this.stopImage, 118, 80, 17); //暂停图
			g.setColor(255, 0, 0);
			g.drawString("返回", 185, 290, 0);
		}
	}

	/**
	 * Draws the round intro: both fighters in start poses (player unmirrored, opponent mirrored),
	 * then either the dialogue box or the HUD with the sliding round banner.
	 */
	private void drawBattleIntro(Graphics g) { //回合开始前的对话和横幅
		clearBackground(g);
		drawBackground(g);
		g.drawImage(playerImages[playerOne.fireDelay], playerOne.score, playerOne.level - playerImages[playerOne.fireDelay].getHeight(), 0);
		g.drawImage(shadowImage, playerOne.score + 8, 300, 0);
		directGraphics.drawImage(opponentImages[playerTwo.fireDelay], playerTwo.score, playerTwo.level - opponentImages[playerTwo.fireDelay].getHeight(), 0, 8192);
		g.drawImage(shadowImage, playerTwo.score + 8, 300, 0);
		drawScenery(g);
		// Dialogue text is wrapped at 140 px and clipped to the 84-px box at the top.
		if(dialogueActive) {
			g.drawImage(talkImage, 0, 0, 0);
			if(dialogueStep == 0) {
				g.drawImage(playerIcon, 5, 16, 0);
				// When the player's level and the scene match, the two fixed lines replace the
				// per-level ones.
				if(chosenLevel == sceneIndex) {
					wrappedText = wrapText(dialogueLines[4], boldFont, 140);
					g.setColor(16777215);
					g.setClip(0, 0, 240, 84);
					int length = wrappedText.length;
					for(int i = 0; i < length; i++) {
						g.drawString(wrappedText[i], 25, 6 + boldFont.getHeight() * i, 0);
					}
				} else {
					wrappedText = wrapText(dialogueLines[chosenLevel], boldFont, 140);
					g.setColor(16777215);
					g.setClip(0, 0, 240, 84);
					int length = wrappedText.length;
					for(int i = 0; i < length; i++) {
						g.drawString(wrappedText[i], 25, 6 + boldFont.getHeight() * i, 0);
					}
				}
			}
			if(dialogueStep == 1) {
				g.drawImage(opponentIcon, 215, 16, 0);
				if(chosenLevel == sceneIndex) {
					wrappedText = wrapText(dialogueLines[5], boldFont, 140);
					g.setColor(16777215);
					g.setClip(0, 0, 240, 84);
					int length = wrappedText.length;
					for(int i = 0; i < length; i++) {
						g.drawString(wrappedText[i], 10, 6 + boldFont.getHeight() * i, 0);
					}
				} else {
					wrappedText = wrapText(dialogueLines[sceneIndex], boldFont, 140);
					g.setColor(16777215);
					g.setClip(0, 0, 240, 84);
					int length = wrappedText.length;
					for(int i = 0; i < length; i++) {
						g.drawString(wrappedText[i], 10, 6 + boldFont.getHeight() * i, 0);
					}
				}
			}
		}
		if(!dialogueActive) {
			g.drawImage(playerIcon, 6, 22, 0);
			g.drawImage(opponentIcon, 216, 22, 0);
			drawRoundCount(g);
			g.drawImage(p1HpFrame, 6, 8, 0);
			g.setClip(10, 10, 64, 5);
			g.drawImage(p1HpFill, p1HpX, 10, 0);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(p2HpFrame, 162, 8, 0);
			g.setClip(166, 10, 64, 5);
			g.drawImage(p2HpFillImage, p2HpX, 10, 0);
			g.setClip(0, 0, screenWidth, screenHeight);
			drawTimer(g, 65, 9);
			// Rounds 1–3 each load their banner into stateBanner, which the end of the intro sets
			// back to null.
			if(roundNumber == 1) {
				try {
					if(stateBanner == null) {
						stateBanner = Image.createImage("/res/state/round1.png");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if(roundNumber == 2) {
				try {
					if(stateBanner == null) {
						stateBanner = Image.createImage("/res/state/round2.png");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if(roundNumber == 3) {
				try {
					if(stateBanner == null) {
						stateBanner = Image.createImage("/res/state/round3.png");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			g.setColor(255, 255, 255);
			g.fillRect(bannerX, 86, 240, 30);
			// The white strip uses bannerX and the banner image uses resultX; updateBattleIntro
			// moves both.
			g.drawImage(stateBanner, resultX, 90, 0);
		}
	}

	/**
	 * Right soft skips the whole dialogue. Left soft or fire first shows the opponent's line after
	 * the player's, then ends the dialogue.
	 */
	private void updateDialogue() {
		if(rightSoftPressed) { //跳过对话
			dialogueActive = false;
			rightSoftPressed = false;
		}
		if(leftSoftPressed || firePressed) {
			switch(dialogueStep) {
			case 0:
				dialogueStep = 1;
				firePressed = false;
				leftSoftPressed = false;
				break;
			case 1:
				dialogueActive = false;
				firePressed = false;
				leftSoftPressed = false;
				break;
			default:
			}
		}
	}

	/**
	 * While the dialogue is open, only dialogue keys are handled. Afterwards, 100 ticks run the
	 * HUD and banner animation before the fight state.
	 */
	private void updateBattleIntro() {
		if(dialogueActive) {
			updateDialogue();
		} else {
			if(animTick++ > 100) {
				animTick = 0;
			}
			updateScene();
			// The fighters alternate in opposite phases: the player shows frame 4 while the
			// opponent shows 5, swapping every 10 ticks.
			if(animTick % 20 == 0) {
				playerOne.fireDelay = 4;
				playerTwo.fireDelay = 5;
			}
			if(animTick % 20 == 10) {
				playerOne.fireDelay = 5;
				playerTwo.fireDelay = 4;
			}
			//生命栏滑入
			if(p1HpX < 10) {
				// The fills move 2 px per tick: −58 to 10 and 234 to 166 both take 34 ticks.
				p1HpX += 2;
				p1HpTrailX += 2;
			}
			if(p2HpX > 166) {
				p2HpX -= 2;
				p2HpTrailX -= 2;
			}
			// From tick 47 to 60 the banner slides in at 15 px per tick and stops at the centre; a
			// 100-px banner stops at x 70 after 12 steps. This relies on drawBattleIntro having
			// loaded stateBanner.
			if(farTicks >= 47 && farTicks <= 60) {
				int centerX = screenWidth / 2 - stateBanner.getWidth() / 2;
				if(resultX > centerX) {
					resultX -= 15;
					if(resultX < centerX) {
						resultX = centerX;
					}
				}
			}
			// From tick 80 the banner leaves to the left until it is fully off screen.
			if(farTicks >= 80 && resultX > -stateBanner.getWidth()) {
				resultX -= 15;
			}
			// At tick 100 the banner is dropped and the fight starts.
			if(farTicks < 100) {
				farTicks++;
			} else {
				bannerX = 240;
				stateBanner = null;
				System.gc();
				screenState = 8;
			}
			if(farTicks >= 35 && farTicks < 80) {
				bannerX -= 25;
				if(bannerX < 0) {
					bannerX = 0;
				}
			}
		}
	}

	/**
	 * Pixel-level test of the attacker's frame at (score, level) against the target's current
	 * frame, shifted 5 px left or 7 px right depending on the target's facing. A hit only records
	 * the frame in target.hitByFrame, and the target applies the reaction in its own update. Targets
	 * already down (108), falling (3) or pushed back (1) are skipped, so one blow is not counted
	 * again while its reaction plays.
	 */
	private void checkAttackHit(FightState attacker, Image[] attackerImages, int frame, FightState target, Image[] targetImages) { //攻击帧命中则记录在target.hitByFrame
		collisionSprite.setImage(attackerImages[frame], attackerImages[frame].getWidth(), attackerImages[frame].getHeight());
		collisionSprite.setPosition(attacker.score, attacker.level);
		if(target.armor != 108 && target.armor != 3 && target.armor != 1) {
			boolean collides;
			if(!target.facingRight) {
				if(target.bulletCount == -1) {
					collides = collisionSprite.collidesWith(targetImages[target.fireDelay], target.score - 5, target.level, true);
				} else {
					collides = collisionSprite.collidesWith(targetImages[target.bulletCount], target.score - 5, target.level, true);
				}
			} else if(target.bulletCount == -1) {
				collides = collisionSprite.collidesWith(targetImages[target.fireDelay], target.score + 7, target.level, true);
			} else {
				collides = collisionSprite.collidesWith(targetImages[target.bulletCount], target.score + 7, target.level, true);
			}
			if(collides) {
				target.hitByFrame = frame;
			}
		}
	}

	/**
	 * When the two frames overlap at pixel level, the target is pushed 3 px in the fighter's
	 * facing direction; airborne or knocked-down targets are not pushed. Unlike checkAttackHit,
	 * the target's frame is tested at its own x without an offset.
	 */
	private void checkHitFrame(FightState fighter, Image image, FightState target, Image[] images) { //身体相碰时推开对方
		if(target.moveMode != 107 && target.armor != 108) {
			collisionSprite.setImage(image, image.getWidth(), image.getHeight());
			collisionSprite.setPosition(fighter.score, fighter.level);
			boolean collides;
			if(target.bulletCount == -1) {
				collides = collisionSprite.collidesWith(images[target.fireDelay], target.score, target.level, true);
			} else {
				collides = collisionSprite.collidesWith(images[target.bulletCount], target.score, target.level, true);
			}
			if(collides) {
				if(fighter.facingRight) {
					target.score += 3;
				} else {
					target.score -= 3;
				}
			}
		}
	}

	private void drawRoundHud(Graphics g) {
		g.drawImage(playerIcon, 6, 22, 0);
		g.drawImage(opponentIcon, 216, 22, 0);
		drawRoundCount(g);
		drawTimer(g, 65, 9);
		drawHealthBars(g);
	}

	private void drawRoundCount(Graphics g) { //绘制胜利局数：三局定胜负
		// Marks stack 7 px apart beside each portrait.
		if(this.playerWins == 1) {
			g.drawImage(winMark, 28, 23, 0);
		}

		if(this.playerWins == 2) {
			g.drawImage(winMark, 28, 23, 0);
			g.drawImage(winMark, 28, 30, 0);
		}

		if(this.opponentWins == 1) {
			g.drawImage(winMark, 203, 23, 0);
		}

		if(this.opponentWins == 2) {
			g.drawImage(winMark, 203, 23, 0);
			g.drawImage(winMark, 203, 30, 0);
		}
	}

	private void drawHealthBars(Graphics g) {
		// The trail is drawn under the fill inside the same 64×5 clip, so the strip between them
		// shows recent damage; the clip is reset after each bar.
		g.drawImage(this.p1HpFrame, 6, 8, 0);
		g.setClip(10, 10, 64, 5);
		g.drawImage(this.p1HpTrailImage, this.p1HpTrailX, 10, 0);
		if(p1HpVisible) {
			g.drawImage(p1HpFill, p1HpX, 10, 0);
		}

		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(this.p2HpFrame, 162, 8, 0);
		g.setClip(166, 10, 64, 5);
		g.drawImage(this.p2HpTrailImage, this.p2HpTrailX, 10, 0);
		if(p2HpVisible) {
			g.drawImage(p2HpFillImage, p2HpX, 10, 0);
		}

		g.setClip(0, 0, screenWidth, screenHeight);
	}

	private void updateFightScene() {
		updateScene();
		updateHealthBars();
	}

	private void updateHealthBars() {
		// The trails catch up 1 px per tick.
		if(p2HpTrailX < p2HpX) {
			p2HpTrailX++;
		}
		if(p1HpTrailX > p1HpX) {
			p1HpTrailX--;
		}
		//血量低时闪烁
		if(p2HpX > 210 && animTick % 3 == 0) {
			// Blinking starts after more than 44 points of damage (p1HpX below −34 or p2HpX above
			// 210) and toggles every 3 ticks.
			p2HpVisible = !p2HpVisible;
		}
		if(p1HpX < -34 && animTick % 3 == 0) {
			p1HpVisible = !p1HpVisible;
		}
		// 64 points empty a bar (166 to 230, or 10 to −54), and the opponent is checked first. A
		// knockout freezes both sides and sets code 108, whose handler leads to the result screen.
		if(p2HpX > 229) {
			playerTwo.knockedOut = true;
			playerTwo.armor = 108;
			lockFighters();
		} else if(p1HpX < -53) {
			playerOne.knockedOut = true;
			playerOne.armor = 108;
			lockFighters();
		}
	}

	/**
	 * Freezes both sides after a knockout: neither can start an attack, direction keys are ignored
	 * and the AI stops deciding.
	 */
	private void lockFighters() {
		playerOne.canAct = false;
		playerTwo.canAct = false;
		inputLocked = true;
		aiEnabled = false;
	}

	/**
	 * Clears the opponent's frame tables and portraits; the arrays stay allocated for the next
	 * loading pass.
	 */
	private void releaseOpponentImages() { //释放对手图片
		for(int i = 0; i < opponentImages.length; ++i) {
			opponentImages[i] = null;
			opponentCropImages[i] = null;
		}

		opponentIconRaw = null;
		opponentIcon = null;
		System.gc();
	}

	private void releasePlayerImages() {
		for(int i = 0; i < playerImages.length; ++i) {
			playerImages[i] = null;
			playerCropImages[i] = null;
		}

		playerIcon = null;
		playerIconCropped = null;
		System.gc();
	}

	/**
	 * Shows 60 − roundTimer as two digits from the digit strip. Digit d appears when the strip is
	 * drawn 8·d px left inside an 8×8 clip, so 47 shifts the tens strip by 32 px and the ones
	 * strip by 56; with x 65 the clips sit at x 112 and 120.
	 */
	private void drawTimer(Graphics g, int x, int y) { //剩余秒数
		int secondsLeft = 60 - roundTimer;
		int tens = secondsLeft / 10;
		int ones = secondsLeft % 10;
		g.setClip(x + 15 + 32, y, 8, 8);
		g.drawImage(timeDigits, x - 8 * tens + 15 + 32, y, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setClip(x + 8 + 15 + 32, y, 8, 8);
		g.drawImage(timeDigits, x + 8 - 8 * ones + 15 + 32, y, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Contact is tested with the player's walking frames (6, 7, 18) against the opponent's
	 * standing, walking or crouching frames; any other frame on either side gives false. Neither
	 * fighter may be in jump mode, knocked down or pushed back.
	 */
	private boolean canHitOpponent() { //行走中的玩家是否贴身碰到对手
		if(playerTwo.moveMode != 107 && playerTwo.armor != 108 && playerTwo.armor != 1
				&& playerOne.moveMode != 107 && playerOne.armor != 108 && playerOne.armor != 1) {
			boolean hit = false;
			if(playerOne.fireDelay == 6) {
				collisionSprite.setImage(playerImages[6], playerImages[6].getWidth(), playerImages[6].getHeight());
			} else if(playerOne.fireDelay == 7) {
				collisionSprite.setImage(playerImages[7], playerImages[7].getWidth(), playerImages[7].getHeight());
			} else if(playerOne.fireDelay == 18) {
				collisionSprite.setImage(playerImages[18], playerImages[18].getWidth(), playerImages[18].getHeight());
			} else {
				return false;
			}
			collisionSprite.setPosition(playerOne.score, playerOne.level);
			switch(playerTwo.fireDelay) {
			case 4:
				hit = collisionSprite.collidesWith(opponentImages[4], playerTwo.score, playerTwo.level, true);
				break;
			case 5:
				hit = collisionSprite.collidesWith(opponentImages[5], playerTwo.score, playerTwo.level, true);
				break;
			case 6:
				hit = collisionSprite.collidesWith(opponentImages[6], playerTwo.score, playerTwo.level, true);
				break;
			case 7:
				hit = collisionSprite.collidesWith(opponentImages[7], playerTwo.score, playerTwo.level, true);
				break;
			case 9:
				hit = collisionSprite.collidesWith(opponentImages[9], playerTwo.score, playerTwo.level, true);
				break;
			case 18:
				hit = collisionSprite.collidesWith(opponentImages[18], playerTwo.score, playerTwo.level, true);
				break;
			default:
				break;
			}
			return hit;
		}
		return false;
	}

	private void updateKnockdown(FightState fighter) { //被击倒
		// Knockdown over 20 ticks of coins: frame 13 on ticks 0–1, 14 on ticks 2–3, then 15, with
		// dust frames 0–4 changing every 2 ticks from tick 4 to 13.
		if(fighter.coins < 20) {
			fighter.facingRight = fighter.actionFacingRight;
			if(fighter == playerOne) {
				inputLocked = true;
			}
			if(fighter == playerTwo) {
				aiEnabled = false;
			}
			fighter.canAct = false;
			if(fighter.coins < 2) {
				fighter.bulletCount = 13;
			}
			if(fighter.coins >= 2 && fighter.coins < 4) {
				fighter.bulletCount = 14;
			}
			if(fighter.coins >= 4 && fighter.coins < 17) {
				fighter.showHitSpark = false;
				fighter.bulletCount = 15;
				if(fighter.coins >= 4 && fighter.coins < 6) {
					fighter.showDirt = true;
					fighter.dirtFrame = 0;
				}
				if(fighter.coins >= 6 && fighter.coins < 8) {
					fighter.dirtFrame = 1;
				}
				if(fighter.coins >= 8 && fighter.coins < 10) {
					fighter.dirtFrame = 2;
				}
				if(fighter.coins >= 10 && fighter.coins < 12) {
					fighter.dirtFrame = 3;
				}
				if(fighter.coins >= 12 && fighter.coins < 14) {
					fighter.dirtFrame = 4;
				}
				if(fighter.coins >= 14) {
					fighter.showDirt = false;
				}
			}
			if(fighter.coins >= 17 && fighter.knockedOut) {
				fighter.bulletCount = 15;
			}
			// Slide: 7 px on ticks 0–3 plus 3 px on ticks 2–7, 46 px in all, away from the side
			// given by actionFacingRight, marked for scene scrolling.
			if(fighter.bulletCount == 13 || fighter.bulletCount == 14) {
				if(fighter.actionFacingRight) {
					fighter.score -= 7;
					fighter.movedLeft = true;
				} else {
					fighter.score += 7;
					fighter.movedRight = true;
				}
			}
			if(fighter.coins >= 2 && fighter.coins < 8) {
				if(fighter.actionFacingRight) {
					fighter.score -= 3;
					fighter.movedLeft = true;
				} else {
					fighter.score += 3;
					fighter.movedRight = true;
				}
			}
			// The fighter sinks 2 px per tick back to the feet line.
			fighter.level += 2;
			if(fighter.level > groundY) {
				fighter.level = groundY;
			}
			// A knockout slows every tick to 100 ms for the fall.
			if(fighter.knockedOut) {
				frameDelay = 100;
			}
		} else {
			// At tick 20 normal speed returns. A knocked-out fighter stays on frame 15 and the
			// result screen opens; otherwise control returns.
			frameDelay = 25;
			if(fighter.knockedOut) {
				fighter.fireDelay = 15;
				screenState = 14;
			} else {
				if(fighter == playerOne) {
					inputLocked = false;
				}
				if(fighter == playerTwo) {
					aiEnabled = true;
				}
				fighter.canAct = true;
				fighter.bulletCount = -1;
				fighter.armor = -1;
			}
		}
	}

	private void updatePunch(FightState fighter) {
		fighter.level = groundY;
		// The punch lasts 8 ticks on frame 17 and tests for a hit every tick; the lock keeps input
		// or the AI out until it ends.
		if(fighter.coins < 8) {
			fighter.facingRight = fighter.actionFacingRight;
			if(fighter.coins < -2) {
				fighter.bulletCount = 17;
			} else {
				fighter.bulletCount = 17;
				if(fighter == playerOne) {
					checkAttackHit(playerOne, playerImages, 17, playerTwo, opponentImages);
				} else {
					checkAttackHit(playerTwo, opponentImages, 17, playerOne, playerImages);
				}
				fighter.sparkOffsetY = -60;
			}
			if(fighter == playerOne) {
				inputLocked = true;
			}
			if(fighter == playerTwo) {
				aiEnabled = false;
			}
			fighter.canAct = false;
		} else {
			if(fighter == playerOne) {
				inputLocked = false;
			}
			if(fighter == playerTwo) {
				aiEnabled = true;
			}
			fighter.canAct = true;
			fighter.bulletCount = -1;
			fighter.armor = -1;
		}
		// The other's reaction sets showGuardSpark or showHitSpark here. The steps below pick
		// the spark frame by tick (0 at 2–3, 1 at 4–5, 2 at 6–7) and clear the flag at tick 8.
		if(fighter.showGuardSpark) {
			// Guard spark frames: 0 at tick 2, 1 at 3, 2 at 4–5, 3 at 6–7, cleared at 8.
			if(fighter.coins == 2) {
				fighter.guardSparkFrame = 0;
			}
			if(fighter.coins == 3) {
				fighter.guardSparkFrame = 1;
			}
			if(fighter.coins == 5 || fighter.coins == 4) {
				fighter.guardSparkFrame = 2;
			}
			if(fighter.coins == 7 || fighter.coins == 6) {
				fighter.guardSparkFrame = 3;
			}
			if(fighter.coins == 8) {
				fighter.showGuardSpark = false;
				fighter.guardSparkFrame = 0;
			}
		} else if(fighter.showHitSpark) {
			if(fighter.coins == 2 || fighter.coins == 3) {
				fighter.hitSparkFrame = 0;
			}
			if(fighter.coins == 5 || fighter.coins == 4) {
				fighter.hitSparkFrame = 1;
			}
			if(fighter.coins == 7 || fighter.coins == 6) {
				fighter.hitSparkFrame = 2;
			}
			if(fighter.coins == 8) {
				fighter.showHitSpark = false;
				fighter.hitSparkFrame = 0;
			}
		}
	}

	private void updatePushBack(FightState fighter) { //被打退
		// The push-back lasts 8 ticks on frame 1, sliding 2 px per tick (16 px in all) with dust
		// from tick 3; at a wall, keepInArena hands the push to the other fighter.
		if(fighter.coins < 8) {
			fighter.facingRight = fighter.actionFacingRight;
			fighter.canAct = false;
			fighter.bulletCount = 1;
			if(fighter == playerOne) {
				inputLocked = true;
			}
			if(fighter == playerTwo) {
				aiEnabled = false;
			}
			if(fighter.coins == 3) {
				fighter.showDirt = true;
				fighter.dirtFrame = 0;
			}
			if(fighter.coins == 4) {
				fighter.dirtFrame = 1;
			}
			if(fighter.coins == 5) {
				fighter.dirtFrame = 2;
			}
			if(fighter.coins == 6) {
				fighter.dirtFrame = 3;
			}
			if(fighter.coins == 7) {
				fighter.dirtFrame = 4;
			}
			if(fighter.actionFacingRight) {
				fighter.score -= 2;
				keepInArena(fighter, 2);
			} else {
				fighter.score += 2;
				keepInArena(fighter, 2);
			}
		} else {
			fighter.showDirt = false;
			if(fighter == playerOne) {
				inputLocked = false;
			}
			if(fighter == playerTwo) {
				aiEnabled = true;
			}
			fighter.canAct = true;
			fighter.bulletCount = -1;
			fighter.armor = -1;
		}
	}

	private void keepInArena(FightState fighter, int amount) { //被逼到边界时改推对方
		// A player at x 1 pushed 2 px left reaches −1, is clamped to 0, and the opponent moves 2
		// px right instead.
		if(fighter == playerOne) {
			if(playerOne.score < arenaLeft) {
				playerOne.score = arenaLeft;
				playerTwo.score += amount;
			}
			if(playerOne.score + 50 > arenaRight) {
				playerOne.score = arenaRight - 50;
				playerTwo.score -= amount;
			}
		} else {
			if(playerTwo.score < arenaLeft) {
				playerTwo.score = arenaLeft;
				playerOne.score += amount;
			}
			if(playerTwo.score + 50 > arenaRight) {
				playerTwo.score = arenaRight - 50;
				playerOne.score -= amount;
			}
		}
	}

	/**
	 * A jump runs while jumpTicks < 16. It rises 9 px per tick for indices 0–3 and 7 px for 4–7,
	 * then falls 7 px and 9 px, switching from frame 11 to 12 at the top. Indices 0–15 sum to zero
	 * (up 36+28, down 28+36). The clamp here and in drawPlayerOne catches any overshoot below
	 * groundY.
	 */
	private void updateJump(FightState fighter) { //跳跃
		if(fighter.level > groundY) {
			fighter.level = groundY;
		}
		// actionFacingRight, stored at takeoff, picks the side. jumpRight/jumpLeft then move
		// the fighter 5 px per tick until landing and mark the move for scene scrolling.
		if(fighter == playerOne) {
			if(fighter.actionFacingRight) {
				fighter.jumpRight = true;
			} else {
				fighter.jumpLeft = true;
			}
		}
		if(fighter == playerTwo) {
			if(fighter.actionFacingRight) {
				fighter.jumpRight = true;
			} else {
				fighter.jumpLeft = true;
			}
		}
		if(fighter.jumpRight) {
			fighter.score += 5;
			fighter.movedRight = true;
		}
		if(fighter.jumpLeft) {
			fighter.score -= 5;
			fighter.movedLeft = true;
		}
		if(fighter.jumpTicks < 16) {
			if(fighter == playerOne) {
				downPressed = false;
			}
			if(fighter == playerTwo) {
				aiEnabled = false;
			}
			if(fighter.jumpTicks < 4) {
				fighter.fireDelay = 11;
				fighter.level -= 9;
			}
			if(fighter.jumpTicks >= 4 && fighter.jumpTicks < 8) {
				fighter.fireDelay = 11;
				fighter.level -= 7;
			}
			if(fighter.jumpTicks >= 8 && fighter.jumpTicks < 12) {
				fighter.fireDelay = 12;
				fighter.level += 7;
			}
			if(fighter.jumpTicks >= 12 && fighter.jumpTicks < 15) {
				fighter.fireDelay = 12;
				fighter.level += 9;
			}
			if(fighter.jumpTicks >= 15) {
				fighter.fireDelay = 4;
				fighter.level += 9;
			}
		} else {
			fighter.jumpRight = false;
			fighter.jumpLeft = false;
			if(fighter == playerOne) {
				inputLocked = false;
			}
			if(fighter == playerTwo) {
				aiEnabled = true;
			}
			fighter.onGround = true;
			fighter.moveMode = 100;
		}
	}

	/**
	 * Makes one decision per tick while aiEnabled. The roll nextInt() >>> 8 is non-negative. It
	 * jumps when roll % (51 − aggression) is 4 and the opponent is grounded; otherwise residues 1,
	 * 2 and 3 of 51 start a right dash, a left dash or a crouch. The crouch stays until a later
	 * jump roll or a reset.
	 */
	private void updateOpponentAI() { //对手的移动决策
		if(aiEnabled) {
			int roll = random.nextInt() >>> 8;
			if(roll % (51 - aggression) == 4) {
				if(playerTwo.onGround) {
					playerTwo.actionFacingRight = playerTwo.facingRight;
					playerTwo.onGround = false;
					playerTwo.moveMode = 107;
					playerTwo.jumpTicks = 0;
				}
			} else if(roll % 51 == 1) {
				opponentDashRight = true;
			} else if(roll % 51 == 2) {
				opponentDashLeft = true;
			} else if(roll % 51 == 3) {
				playerTwo.moveMode = 9;
			}
		}
		//离得远时更常跳
		if(playerTwo.score - playerOne.score >= -60 && playerTwo.score - playerOne.score <= 60) {
			// Within 60 px, aggression drops to 0; farther away it grows by 5 per tick up to 20.
			aggression = 0;
		} else {
			aggression += 5;
			if(aggression > 20) {
				aggression = 20;
			}
		}
		// A dash moves 2 px per tick and holds aiEnabled off until 30 px are covered. Ticks in
		// which an action frame plays do not move it, so the dash resumes afterwards.
		if(opponentDashRight) {
			if(playerTwo.bulletCount == -1) {
				if(dashDistance < 30) {
					playerTwo.movedRight = true;
					playerTwo.score += 2;
					dashDistance += 2;
					aiEnabled = false;
				} else {
					opponentDashRight = false;
					dashDistance = 0;
					aiEnabled = true;
				}
				if(playerTwo.score + 50 > arenaRight) {
					playerTwo.score = arenaRight - 50;
				}
				updateWalkRight(playerTwo);
			}
		} else if(opponentDashLeft) {
			if(playerTwo.bulletCount == -1) {
				if(dashDistance < 30) {
					playerTwo.movedLeft = true;
					playerTwo.score -= 2;
					dashDistance += 2;
					aiEnabled = false;
				} else {
					opponentDashLeft = false;
					dashDistance = 0;
					aiEnabled = true;
				}
				if(playerTwo.score < arenaLeft) {
					playerTwo.score = arenaLeft;
				}
				updateWalkLeft(playerTwo);
			}
		} else if(playerTwo.moveMode == 107) {
			// The jump advances only on ticks when no dash flag is set.
			updateJump(playerTwo);
		} else if(playerTwo.moveMode == 9) {
			playerTwo.fireDelay = 9;
			checkHitFrame(playerTwo, opponentImages[9], playerOne, playerImages);
		} else {
			playerTwo.moveMode = 100;
		}
	}

	/**
	 * Makes an independent roll each tick. Within 60 px and able to act, residue 1 of 21 starts a
	 * punch and 2 a kick, about one chance in 21 each; airborne and crouching variants follow the
	 * player's rules.
	 */
	private void tryOpponentAttack() { //近身时随机出拳或出腿
		int roll = random.nextInt() >>> 8;
		if(playerTwo.score - playerOne.score > -60 && playerTwo.score - playerOne.score < 60 && playerTwo.canAct) {
			if(roll % 21 == 1) {
				playerTwo.coins = 0;
				if(playerTwo.moveMode == 107) {
					playerTwo.armor = 8;
				} else if(playerTwo.moveMode == 9) {
					playerTwo.actionFacingRight = playerTwo.facingRight;
					playerTwo.armor = 0;
				} else {
					playerTwo.actionFacingRight = playerTwo.facingRight;
					if(canHitOpponent()) {
						playerTwo.showHitSpark = true;
						playerTwo.bulletCount = 2;
					} else {
						playerTwo.armor = 103;
					}
				}
			} else if(roll % 21 == 2) {
				playerTwo.coins = 0;
				if(playerTwo.moveMode == 107) {
					playerTwo.armor = 8;
				} else if(playerTwo.moveMode == 9) {
					playerTwo.actionFacingRight = playerTwo.facingRight;
					playerTwo.armor = 0;
				} else {
					playerTwo.actionFacingRight = playerTwo.facingRight;
					if(canHitOpponent()) {
						playerTwo.showHitSpark = true;
						playerTwo.bulletCount = 2;
					} else {
						playerTwo.armor = 105;
					}
				}
			}
		}
	}

	/**
	 * The handlers are not exclusive. The movement mode runs first, then each action code that is
	 * set, so a jumping fighter with code 8 runs both the jump and the air attack in one tick; the
	 * close hit is keyed on bulletCount 2.
	 */
	private void updatePlayerOneState() {
		if(playerOne.moveMode == 100) {
			updateStand(playerOne);
		}

		if(playerOne.moveMode == 9) { //下蹲
			playerOne.fireDelay = 9;
			checkHitFrame(playerOne, playerImages[9], playerTwo, opponentImages);
		}

		if(playerOne.moveMode == 101) {
			this.updateWalkRight(playerOne);
		}

		if(playerOne.moveMode == 102) {
			this.updateWalkLeft(playerOne);
		}

		if(!playerOne.onGround) {
			this.updateJump(playerOne);
		}

		if(playerOne.armor == 103) {
			updatePunch(playerOne);
		}

		if(playerOne.bulletCount == 2) {
			updateCloseHit(playerOne);
		}

		if(playerOne.armor == 105) {
			updateKick(playerOne);
		}

		if(playerOne.armor == 8) {
			updateAirAttack(playerOne);
		}

		if(playerOne.armor == 0) {
			updateLowAttack(playerOne);
		}

		if(playerOne.armor == 10) {
			updateGuard(playerOne); //防御
		}

		if(playerOne.armor == 108) {
			updateKnockdown(playerOne);
		}

		if(playerOne.armor == 1) {
			updatePushBack(playerOne);
		}

		if(playerOne.armor == 3) {
			updateAirFall(playerOne);
		}
	}

	/**
	 * The crouching attack lasts 8 ticks on frame 0 with a hit test each tick; its sparks advance
	 * by tick as in updatePunch.
	 */
	private void updateLowAttack(FightState fighter) {
		fighter.level = groundY;
		if(fighter.coins < 8) {
			fighter.facingRight = fighter.actionFacingRight;
			fighter.bulletCount = 0;
			if(fighter == playerOne) {
				checkAttackHit(playerOne, playerImages, 0, playerTwo, opponentImages);
			} else {
				checkAttackHit(playerTwo, opponentImages, 0, playerOne, playerImages);
			}
			fighter.sparkOffsetY = -47;
			if(fighter == playerOne) {
				inputLocked = true;
			}
			if(fighter == playerTwo) {
				aiEnabled = false;
			}
			fighter.canAct = false;
		} else {
			if(fighter == playerOne) {
				inputLocked = false;
			}
			if(fighter == playerTwo) {
				aiEnabled = true;
			}
			fighter.canAct = true;
			fighter.bulletCount = -1;
			fighter.armor = -1;
		}
		if(fighter.showGuardSpark) {
			if(fighter.coins == 2) {
				fighter.guardSparkFrame = 0;
			}
			if(fighter.coins == 3) {
				fighter.guardSparkFrame = 1;
			}
			if(fighter.coins == 5 || fighter.coins == 4) {
				fighter.guardSparkFrame = 2;
			}
			if(fighter.coins == 7 || fighter.coins == 6) {
				fighter.guardSparkFrame = 3;
			}
			if(fighter.coins == 8) {
				fighter.showGuardSpark = false;
				fighter.guardSparkFrame = 0;
			}
		} else if(fighter.showHitSpark) {
			if(fighter.coins == 2 || fighter.coins == 3) {
				fighter.hitSparkFrame = 0;
			}
			if(fighter.coins == 5 || fighter.coins == 4) {
				fighter.hitSparkFrame = 1;
			}
			if(fighter.coins == 7 || fighter.coins == 6) {
				fighter.hitSparkFrame = 2;
			}
			if(fighter.coins == 8) {
				fighter.showHitSpark = false;
				fighter.hitSparkFrame = 0;
			}
		}
	}

	private void updateAirAttack(FightState fighter) {
		// The air attack shows frame 8 for up to 10 ticks and is cut short when the jump reaches
		// tick 14 by forcing coins to 10, so it ends before landing. Its sparks run faster: guard
		// frames 0–3 on ticks 0–3 and hit frames 0–1 over ticks 0–3, both hidden from tick 4.
		if(fighter.coins < 10) {
			fighter.facingRight = fighter.actionFacingRight;
			fighter.bulletCount = 8;
			if(fighter == playerOne) {
				checkAttackHit(playerOne, playerImages, 8, playerTwo, opponentImages);
			} else {
				checkAttackHit(playerTwo, opponentImages, 8, playerOne, playerImages);
			}
			fighter.sparkOffsetY = -60;
			fighter.sparkOffsetX = -20;
			if(fighter.jumpTicks >= 14) {
				fighter.coins = 10;
			}
			if(fighter == playerOne) {
				inputLocked = true;
			}
			if(fighter == playerTwo) {
				aiEnabled = false;
			}
			fighter.canAct = false;
		} else {
			if(fighter == playerOne) {
				inputLocked = false;
			}
			if(fighter == playerTwo) {
				aiEnabled = true;
			}
			fighter.canAct = true;
			fighter.bulletCount = -1;
			fighter.armor = -1;
		}
		if(fighter.showGuardSpark) {
			if(fighter.coins == 0) {
				fighter.guardSparkFrame = 0;
			}
			if(fighter.coins == 1) {
				fighter.guardSparkFrame = 1;
			}
			if(fighter.coins == 2) {
				fighter.guardSparkFrame = 2;
			}
			if(fighter.coins == 3) {
				fighter.guardSparkFrame = 3;
			}
			if(fighter.coins >= 4 || fighter.coins == 5) {
				fighter.showGuardSpark = false;
				fighter.guardSparkFrame = 0;
			}
		} else if(fighter.showHitSpark) {
			if(fighter.coins == 0 || fighter.coins == 1) {
				fighter.hitSparkFrame = 0;
			}
			if(fighter.coins == 3 || fighter.coins == 2) {
				fighter.hitSparkFrame = 1;
			}
			if(fighter.coins >= 4 || fighter.coins == 5) {
				fighter.showHitSpark = false;
				fighter.hitSparkFrame = 0;
			}
		}
	}

	private void updateKick(FightState fighter) {
		fighter.level = groundY;
		// The kick lasts 8 ticks on frame 16: the first 4 are wind-up with no hit test, and ticks
		// 4–7 test on every tick.
		if(fighter.coins < 8) {
			fighter.facingRight = fighter.actionFacingRight;
			if(fighter.coins < 4) {
				fighter.bulletCount = 16;
			} else {
				fighter.bulletCount = 16;
				if(fighter == playerOne) {
					checkAttackHit(playerOne, playerImages, 16, playerTwo, opponentImages);
				} else {
					checkAttackHit(playerTwo, opponentImages, 16, playerOne, playerImages);
				}
				fighter.sparkOffsetY = -60;
				fighter.sparkOffsetX = 10;
			}
			if(fighter == playerOne) {
				inputLocked = true;
			}
			if(fighter == playerTwo) {
				aiEnabled = false;
			}
			fighter.canAct = false;
		} else {
			if(fighter == playerOne) {
				inputLocked = false;
			}
			if(fighter == playerTwo) {
				aiEnabled = true;
			}
			fighter.canAct = true;
			fighter.bulletCount = -1;
			fighter.armor = -1;
		}
		if(fighter.showGuardSpark) {
			if(fighter.coins == 2) {
				fighter.guardSparkFrame = 0;
			}
			if(fighter.coins == 3) {
				fighter.guardSparkFrame = 1;
			}
			if(fighter.coins == 5 || fighter.coins == 4) {
				fighter.guardSparkFrame = 2;
			}
			if(fighter.coins == 7 || fighter.coins == 6) {
				fighter.guardSparkFrame = 3;
			}
			if(fighter.coins == 8) {
				fighter.showGuardSpark = false;
				fighter.guardSparkFrame = 0;
			}
		} else if(fighter.showHitSpark) {
			if(fighter.coins == 2 || fighter.coins == 3) {
				fighter.hitSparkFrame = 0;
			}
			if(fighter.coins == 5 || fighter.coins == 4) {
				fighter.hitSparkFrame = 1;
			}
			if(fighter.coins == 7 || fighter.coins == 6) {
				fighter.hitSparkFrame = 2;
			}
			if(fighter.coins == 8) {
				fighter.showHitSpark = false;
				fighter.hitSparkFrame = 0;
			}
		}
	}

	/**
	 * Close hit (bulletCount 2, frame 2): during the first two ticks it sets the other fighter's
	 * hitByFrame to 2, which that fighter turns into a knockdown. There is no collision test here;
	 * canHitOpponent decided contact when the button was pressed.
	 */
	private void updateCloseHit(FightState fighter) { //贴身击中
		// The attacker is locked for 8 ticks whatever happens to the target.
		if(fighter.coins < 8) {
			fighter.facingRight = fighter.actionFacingRight;
			if(fighter.coins < 2) {
				if(fighter == playerOne) {
					playerTwo.hitByFrame = 2;
				} else {
					playerOne.hitByFrame = 2;
				}
				fighter.sparkOffsetY = -60;
			}
			if(fighter == playerOne) {
				inputLocked = true;
			}
			if(fighter == playerTwo) {
				aiEnabled = false;
			}
			fighter.canAct = false;
		} else {
			if(fighter == playerOne) {
				inputLocked = false;
			}
			if(fighter == playerTwo) {
				aiEnabled = true;
			}
			fighter.canAct = true;
			fighter.bulletCount = -1;
			fighter.armor = -1;
		}
		if(fighter.showHitSpark) {
			if(fighter.coins == 2 || fighter.coins == 3) {
				fighter.hitSparkFrame = 0;
			}
			if(fighter.coins == 5 || fighter.coins == 4) {
				fighter.hitSparkFrame = 1;
			}
			if(fighter.coins == 7 || fighter.coins == 6) {
				fighter.hitSparkFrame = 2;
			}
			if(fighter.coins == 8) {
				fighter.showHitSpark = false;
				fighter.hitSparkFrame = 0;
			}
		}
	}

	/**
	 * A 16-tick walk cycle using frames 6, 7 and 18 at ticks 0, 8 and 12, each with a body-push
	 * test. Which of 6 and 7 comes first depends on playerOne.facingRight and on which fighter walks.
	 */
	private void updateWalkLeft(FightState fighter) { //向左走的帧
		fighter.level = groundY;
		if(playerOne.facingRight) {
			if(fighter == playerOne) {
				if(animTick % 16 == 0) {
					fighter.fireDelay = 6;
					checkHitFrame(playerOne, playerImages[6], playerTwo, opponentImages);
				}
				if(animTick % 16 == 8) {
					fighter.fireDelay = 7;
					checkHitFrame(playerOne, playerImages[7], playerTwo, opponentImages);
				}
				if(animTick % 16 == 12) {
					fighter.fireDelay = 18;
					checkHitFrame(playerOne, playerImages[18], playerTwo, opponentImages);
				}
			}
			if(fighter == playerTwo) {
				if(animTick % 16 == 0) {
					fighter.fireDelay = 6;
					checkHitFrame(playerTwo, opponentImages[6], playerOne, playerImages);
				}
				if(animTick % 16 == 8) {
					fighter.fireDelay = 7;
					checkHitFrame(playerTwo, opponentImages[7], playerOne, playerImages);
				}
				if(animTick % 16 == 12) {
					fighter.fireDelay = 18;
					checkHitFrame(playerTwo, opponentImages[18], playerOne, playerImages);
				}
			}
		} else {
			if(fighter == playerOne) {
				if(animTick % 16 == 8) {
					fighter.fireDelay = 6;
					checkHitFrame(playerOne, playerImages[6], playerTwo, opponentImages);
				}
				if(animTick % 16 == 0) {
					fighter.fireDelay = 7;
					checkHitFrame(playerOne, playerImages[7], playerTwo, opponentImages);
				}
				if(animTick % 16 == 12) {
					fighter.fireDelay = 18;
					checkHitFrame(playerOne, playerImages[18], playerTwo, opponentImages);
				}
			}
			if(fighter == playerTwo) {
				if(animTick % 16 == 0) {
					fighter.fireDelay = 6;
					checkHitFrame(playerTwo, opponentImages[6], playerOne, playerImages);
				}
				if(animTick % 16 == 8) {
					fighter.fireDelay = 7;
					checkHitFrame(playerTwo, opponentImages[7], playerOne, playerImages);
				}
				if(animTick % 16 == 12) {
					fighter.fireDelay = 18;
					checkHitFrame(playerTwo, opponentImages[18], playerOne, playerImages);
				}
			}
		}
	}

	/**
	 * Uses the same 16-tick cycle as updateWalkLeft, with frames 6 and 7 swapped for player one;
	 * the opponent's order does not depend on direction.
	 */
	private void updateWalkRight(FightState fighter) { //向右走的帧
		fighter.level = groundY;
		if(playerOne.facingRight) {
			if(fighter == playerOne) {
				if(animTick % 16 == 8) {
					fighter.fireDelay = 6;
					checkHitFrame(playerOne, playerImages[6], playerTwo, opponentImages);
				}
				if(animTick % 16 == 0) {
					fighter.fireDelay = 7;
					checkHitFrame(playerOne, playerImages[7], playerTwo, opponentImages);
				}
				if(animTick % 16 == 12) {
					fighter.fireDelay = 18;
					checkHitFrame(playerOne, playerImages[18], playerTwo, opponentImages);
				}
			}
			if(fighter == playerTwo) {
				if(animTick % 16 == 0) {
					fighter.fireDelay = 6;
					checkHitFrame(playerTwo, opponentImages[6], playerOne, playerImages);
				}
				if(animTick % 16 == 8) {
					fighter.fireDelay = 7;
					checkHitFrame(playerTwo, opponentImages[7], playerOne, playerImages);
				}
				if(animTick % 16 == 12) {
					fighter.fireDelay = 18;
					checkHitFrame(playerTwo, opponentImages[18], playerOne, playerImages);
				}
			}
		} else {
			if(fighter == playerOne) {
				if(animTick % 16 == 0) {
					fighter.fireDelay = 6;
					checkHitFrame(playerOne, playerImages[6], playerTwo, opponentImages);
				}
				if(animTick % 16 == 8) {
					fighter.fireDelay = 7;
					checkHitFrame(playerOne, playerImages[7], playerTwo, opponentImages);
				}
				if(animTick % 16 == 12) {
					fighter.fireDelay = 18;
					checkHitFrame(playerOne, playerImages[18], playerTwo, opponentImages);
				}
			}
			if(fighter == playerTwo) {
				if(animTick % 16 == 0) {
					fighter.fireDelay = 6;
					checkHitFrame(playerTwo, opponentImages[6], playerOne, playerImages);
				}
				if(animTick % 16 == 8) {
					fighter.fireDelay = 7;
					checkHitFrame(playerTwo, opponentImages[7], playerOne, playerImages);
				}
				if(animTick % 16 == 12) {
					fighter.fireDelay = 18;
					checkHitFrame(playerTwo, opponentImages[18], playerOne, playerImages);
				}
			}
		}
	}

	/**
	 * Handles only standing and the action codes; the opponent's walking, jumping and crouching
	 * run in updateOpponentAI.
	 */
	private void updatePlayerTwoState() {
		if(playerTwo.moveMode == 100) {
			updateStand(playerTwo);
		}

		if(playerTwo.armor == 103) {
			updatePunch(playerTwo);
		}

		if(playerTwo.bulletCount == 2) {
			updateCloseHit(playerTwo);
		}

		if(playerTwo.armor == 105) {
			updateKick(playerTwo);
		}

		if(playerTwo.armor == 8) {
			updateAirAttack(playerTwo);
		}

		if(playerTwo.armor == 0) {
			updateLowAttack(playerTwo);
		}

		if(playerTwo.armor == 10) {
			updateGuard(playerTwo);
		}

		if(playerTwo.armor == 108) {
			updateKnockdown(playerTwo);
		}

		if(playerTwo.armor == 1) {
			updatePushBack(playerTwo);
		}

		if(playerTwo.armor == 3) {
			updateAirFall(playerTwo);
		}
	}

	private void updateAirFall(FightState fighter) { //空中被击中后落地
		// The fighter falls 2 px per tick to the ground, and for 10 ticks shows frame 3 while
		// sliding 4 px per tick (40 px). Control returns at the later of tick 10 and landing; from
		// y 250, landing takes 24 ticks.
		fighter.level += 2;
		if(fighter.level > groundY) {
			fighter.level = groundY;
		}
		if(fighter.coins < 10) {
			if(fighter.coins == 11) {
				fighter.moveMode = -1;
			}
			fighter.facingRight = fighter.actionFacingRight;
			fighter.canAct = false;
			fighter.bulletCount = 3;
			if(fighter == playerOne) {
				inputLocked = true;
			}
			if(fighter == playerTwo) {
				aiEnabled = false;
			}
			if(fighter.actionFacingRight) {
				fighter.score -= 4;
			} else {
				fighter.score += 4;
			}
		} else if(fighter.level == groundY) {
			if(fighter == playerOne) {
				inputLocked = false;
			}
			if(fighter == playerTwo) {
				aiEnabled = true;
			}
			fighter.canAct = true;
			fighter.bulletCount = -1;
			fighter.armor = -1;
		}
	}

	private void updateGuard(FightState fighter) { //格挡
		fighter.level = groundY;
		// The guard lasts 8 ticks on frame 10, sliding 2 px per tick (16 px) with dust from tick
		// 3, then control returns.
		if(fighter.coins < 8) {
			fighter.canAct = false;
			fighter.bulletCount = 10;
			if(fighter == playerOne) {
				inputLocked = true;
			}
			if(fighter == playerTwo) {
				aiEnabled = false;
			}
			if(fighter.coins == 3) {
				fighter.showDirt = true;
				fighter.dirtFrame = 0;
			}
			if(fighter.coins == 4) {
				fighter.dirtFrame = 1;
			}
			if(fighter.coins == 5) {
				fighter.dirtFrame = 2;
			}
			if(fighter.coins == 6) {
				fighter.dirtFrame = 3;
			}
			if(fighter.coins == 7) {
				fighter.dirtFrame = 4;
			}
			if(fighter.actionFacingRight) {
				fighter.score -= 2;
			} else {
				fighter.score += 2;
			}
		} else {
			fighter.showDirt = false;
			if(fighter == playerOne) {
				inputLocked = false;
			}
			if(fighter == playerTwo) {
				aiEnabled = true;
			}
			fighter.canAct = true;
			fighter.bulletCount = -1;
			fighter.armor = -1;
		}
	}

	/**
	 * Static so any code can stop the shared Player; musicOn is cleared even when no Player
	 * exists.
	 */
	public static void stopMusic() {
		if(player != null) {
			try {
				System.out.println("stopmusic");
				player.stop();
			} catch (MediaException e) {
			}
		}

		musicOn = false;
	}

	/**
	 * Loops with a count of 255 and sets musicOn even when no Player exists.
	 */
	public static void startMusic() {
		if(player != null) {
			try {
				System.out.println("startmusic");
				player.setLoopCount(255);
				player.start();
			} catch (Exception e) {
			}
		}

		musicOn = true;
	}

	/**
	 * When createPlayer does not complete, player stays null; startMusic and stopMusic then skip
	 * it, and the option screen's calls fail into an ignored exception.
	 */
	private void loadMusic() { //加载背景音乐
		try {
			System.out.println("load");
			midiStream = getClass().getResourceAsStream("/res/1.mid");
			player = Manager.createPlayer(midiStream, "audio/midi");
			player.prefetch();
			player.realize();
		} catch (MediaException e) {
			System.out.println(e.toString());
		} catch (IOException e) {
			System.out.println("2");
		}
	}

	/**
	 * Clears every key flag when the canvas is shown again, so keys held across the interruption
	 * do not stay latched. It also unpauses and starts the music, which sets musicOn whatever the
	 * sound option was.
	 */
	protected void showNotify() {
		leftSoftPressed = false;
		rightSoftPressed = false;
		upPressed = false;
		downPressed = false;
		leftPressed = false;
		rightPressed = false;
		firePressed = false;
		paused = false;
		kickPressed = false;
		startMusic();
	}

	/**
	 * Pauses the fight, clears the key flags and stops the music when the canvas is hidden.
	 */
	protected void hideNotify() {
		paused = true;
		leftSoftPressed = false;
		rightSoftPressed = false;
		upPressed = false;
		downPressed = false;
		leftPressed = false;
		rightPressed = false;
		firePressed = false;
		kickPressed = false;
		stopMusic();
	}

	/**
	 * Splits text at '\n' and wherever the next character would push the line past maxWidth. With
	 * 12-px characters and a maxWidth of 140, each line holds 11 characters (132 px; a twelfth
	 * would make 144).
	 */
	public static String[] wrapText(String text, Font font, int maxWidth) { //按宽度和换行符拆分文本
		Vector lines = new Vector(10, 5);
		StringBuffer buffer = new StringBuffer();
		int length = text.length();
		int index;

		for(index = 0; index < length; ++index) {
			char ch = text.charAt(index);
			if(ch == '\n') {
				lines.addElement(buffer.toString());
				buffer.delete(0, buffer.length());
			} else {
				if(font.stringWidth(buffer.toString()) + font.charWidth(ch) > maxWidth) {
					lines.addElement(buffer.toString());
					buffer.delete(0, buffer.length());
				}

				buffer.append(ch);
			}
		}

		// The final partial line is kept, while a trailing '\n' adds no empty line; index always
		// equals length here.
		if(index == length && buffer.length() > 0) {
			lines.addElement(buffer.toString());
		}

		int size = lines.size();
		if(size > 0) {
			String[] result = new String[size];

			for(int i = 0; i < size; ++i) {
				result[i] = (String) lines.elementAt(i);
			}

			return result;
		} else {
			// Empty text gives null, so callers that read .length must pass non-empty text.
			return null;
		}
	}
}
