/*
 * Runs the whole game on one canvas. A background thread requests a repaint about every 50 ms, and
 * paint dispatches on the static state number to draw the logo, the title carousel, the loading
 * steps, the intro and story text, the battle, the menus and the death screen. Key presses pass
 * through mapKey and are then handled by state in handleAction, confirmAction and goBack.
 * commandAction sends soft-key commands into those same methods. Stage, hero, boss, enemy pool and
 * camera are static fields that the other game classes read and change. Map data comes from one
 * length-prefixed resource, which is searched by chunk id.
 */
package battle;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runnable supplies the repaint loop, and CommandListener receives the canvas soft keys and the
 * back command of the about/help form.
 */
public final class BattleCanvas extends Canvas implements Runnable, CommandListener {
    BattleMIDlet midlet;
    /**
     * paint assigns this at the start of each call, and the static drawing helpers use it, so they
     * must only run while a paint is in progress.
     */
    public static Graphics graphics;
    /**
     * Draws into hudImage. loadStage uses it once to tile the HUD strip.
     */
    public static Graphics bufferGraphics;
    /**
     * Left edge of the view in stage pixels. loadStage resets it to 0, and moveCamera changes it
     * in steps of player.animSpeed.
     */
    public static int cameraX;
    /**
     * loadStage sets this to -22, matching the 22-pixel hudHeight.
     */
    public static int cameraY;
    /**
     * Horizontal offset of the bird during the state-21 sweep. initBird starts it at the bird's
     * width, and each sweep tick subtracts 8.
     */
    public static int birdX;
    public static int birdY =-40;
    public static int screenWidth;
    public static int screenHeight;
    public static Stage stage;
    public static SwordSprite player;
    /**
     * Screen selector read by paint: 2 title, 4 battle, 5 pause menu, 6 sound setting, 7 about, 8
     * help, 9 exit, 10 high scores, 13 death, 15 stage intro, 17 stage story, 18 path choice, 19
     * logo, 20 loading, 21 bird sweep, 1004 controls hint. Most transitions also reset frame to 0.
     */
    public static int state;
    /**
     * Lets goBack return from help (state 8) to the screen that opened it.
     */
    public static int previousState;
    public static Random random;
    /**
     * Runs from 1 to 9 during play. loadStage maps it to a resource number, and a value above 9
     * after a path choice ends the game and returns to the title.
     */
    public static int stageIndex;
    public static Enemy boss;
    short[] tileData;
    Thread gameThread;
    static Image stageImage;
    Image hudImage;
    static SpriteSheet sprites;
    /**
     * Enemy pool indexed by spawn slot. A segment uses its first spawnCount entries, matching its
     * spawns array index for index.
     */
    static Fighter[] enemies;
    SaveData saveData = new SaveData();
    SpriteSet[] birdFrames;
    MusicPlayer music;
    boolean paused;
    boolean soundOn;
    /**
     * Per-state tick counter that paint advances. Most screens key their steps off it and expect
     * it to be 0 on entry.
     */
    int frame;
    int[] highScores;
    int charWidth;
    int lineHeight;
    private static BattleCanvas instance;
    private static Font defaultFont;
    int blinkTimer;
    static short hudHeight;
    static short laneTop;
    static short laneHeight;
    /**
     * Pairs indexed by (stage number − 1) × 2: the first value of a pair goes to laneTop and the
     * second to laneHeight.
     */
    private static final short[] laneBounds = {87, 38, 90, 36, 100, 30, 64, 26, 92, 36, 98, 30, 87, 38, 72, 56, 85, 20};
    /**
     * menuTick, keyAction, pendingLoad and menuSelection hold the path-choice screen's progress,
     * and updatePathChoice clears them all when the hero leaves the stage.
     */
    private int menuTick = 0;
    private int keyAction = 0;
    private int pendingLoad = 0;
    private int menuSelection;
    /**
     * Three pairs of labels. updatePathChoice shows the pair at base 0 after stage 1, base 2 after
     * stage 2 and base 4 after stage 7.
     */
    private static final String[] stageOptions = {
        "1.远古山脉",
        "2.沼泽地区",
        "1.神秘洞穴",
        "2.死亡山谷",
        "1.魔族巢穴",
        "2.死亡城堡"
    };
    /**
     * Parallel to stageOptions: entry base + chosen option is the stage that loads next. For
     * example, option 2 after stage 2 gives entry 3, which is stage 5.
     */
    private final int[] stageIds = {2, 3, 4, 5, 8, 9};
    private int nextStage;
    /**
     * Caches SaveData.hasPurviewFlag. While it stays false, each walk-off tick of the path choice
     * calls midlet.showLevel(2) and checks again.
     */
    static boolean soundReady = false;
    /**
     * Indexed by stageIndex − 1 and typed out in state 17 after a stage is cleared, so one entry
     * is needed per stage 1 to 9.
     */
    String[] storyTexts = {
        "敌人数量不断增多，人类部队死伤惨重。决定先撤退去找寻更厉害的魔法咒语来对魔族进行反击。",
        "敌人逼近了，赶快离开这里。",
        "赶快回去据点他人汇合吧。",
        "打败了不死鸟后，以将其收为宠物，可以随时召唤",
        "剑上刻有字：“任何拿起此剑的人，将成为我的奴仆，将永远听从我的命令，而我将给予你黑暗的力量。",
        "尽快集结军队，再次向魔族进攻。",
        "乘胜追击一举把敌人消灭。",
        "魔族主力已被消灭，向拉法利斯巢穴挺进吧。",
        "魔王已死战争结束了。人类世界再次恢复和平",
        "魔王就在塔楼上，把他消灭吧。"
    };
    /**
     * Indexed by stageIndex − 1 and typed out in state 15 before battle starts.
     */
    String[] introTexts = {
        "人类对魔族的屠杀进行抵抗，你带领着人类部队向拉法利斯发动进攻。",
        "是……圣山，传说中这里藏有威力无比的魔法咒语仔细找找看。",
        "这里地形险恶，小心敌人的埋伏。",
        "好热啊，这里是……",
        "队长：死亡谷？难道我军真的气数已尽？你：不要灰心，只要我们找到那把传说中的宝剑“碎魂剑”，就可以打败拉法利斯和他的魔族军队。",
        "魔族已经大举向我方阵地展开进攻，必须赶快回去支援。",
        "古拉里斯以被杀死，现在是反击的最好时机",
        "这里地形险恶，小心敌人的陷阱。",
        "一路追击魔族撤退的部队，发现了拉法利斯巢穴。",
        "这里地形险恶，小心敌人的。"
    };
    String controlsText = "按方向键[下]，再迅速按[左]/[右]，使用魔武技。";
    /**
     * Number of full-width characters per text row, from the constructor. charIndex walks the
     * current text one character per paint.
     */
    int charsPerLine;
    int charIndex;
    /**
     * Pause menu, built on the first paint of state 5 and kept afterwards.
     */
    MenuPanel optionMenu;
    int menuResult;
    /**
     * drawOptions rewrites entry 1 on every paint so that it shows the current sound setting.
     */
    String[] pauseMenuItems = {"继续", "声音/开", "主菜单"};
    Command backCommandForm;
    Form aboutForm;
    /**
     * toastTimer starts at 10 and counts down once per battle paint, and the text clears when it
     * goes below 0, so a toast is visible for 11 paints.
     */
    private String toastText = null;
    private int toastTimer = 0;
    /**
     * The order matters: confirmAction treats menuIndex 0 to 5 as new game, high scores, settings,
     * help, about and exit.
     */
    String[] mainMenuItems = {"新 游 戏", "英 雄 榜", "设    置", "帮    助", "关    于", "退    出"};
    int menuIndex;
    /**
     * Direction of the last title-menu move. true means the new item slides in from above.
     */
    boolean menuScrollDown = true;
    Image logoImage;
    /**
     * Title carousel box positions in 15-pixel steps. A box's y is offsetA × 15, or offsetB × 15 +
     * 90.
     */
    byte menuOffsetA = -2;
    byte menuOffsetB;
    /**
     * keyHeld plus actionCode let moveCamera keep walking the hero while a direction key stays
     * down.
     */
    boolean keyHeld;
    int actionCode;
    int lastActionCode;
    /**
     * prevActionCode and lastKeyTime remember the previous key so that keyPressed can detect the
     * DOWN-then-side combination.
     */
    int prevActionCode;
    long keyTime;
    long lastKeyTime;
    /**
     * spellX, spellY and spellReach are fixed when a spell starts, and updateHero passes them to
     * drawAttack while SwordSprite.attacking is set.
     */
    static int spellX;
    static int spellY;
    static int spellReach;
    /**
     * run compares this with state to refresh the soft-key commands only when the screen changes.
     */
    int lastState;
    /**
     * Set by starting a new game. run uses it to time the controls hint.
     */
    long newGameTime = -1L;
    /**
     * Tile tables indexed by stage number − 1 and handed to Stage as tileData. Row 8 also drives
     * the title screen's SpriteSheet. Row 6 is empty here, and the constructor points it at row 0.
     */
    static final short[][] stageLayouts = {{
            44, 0, 31, 77, 0, 0,
            44, 76, 0, 77, 59, 43, 59, 77, 32, 32,
            59, 109, 32, 32, 0, 120, 32, 32, 0, 152, 32, 16,
            32, 141, 32, 32, 64, 141, 32, 32
        },
        {
            0, 0, 32, 32, 32, 0, 32, 32, 64, 0, 32, 32, 96, 0, 32, 32, 192, 0, 16, 16,
            128, 0, 32, 32, 160, 0, 32, 32
        },
        {
            0, 96, 32, 32, 32, 96, 32, 32, 0, 128, 32, 32, 32, 128, 32, 32, 0, 160, 32, 32, 32, 160, 32, 32, 30, 0,
            23, 96, 0, 0, 30, 96
        },
        {
            0, 0, 32, 32, 32, 0, 32, 32, 64, 0, 32, 32, 96, 0, 32, 32, 128, 0, 32, 32
        },
        {
            0, 64, 49, 25, 32, 121, 23, 28, 32, 149, 33, 17, 0, 0, 64, 64, 0, 89, 32, 32, 32, 89, 32, 32, 0, 121, 32,
            32
        },
        {
            64, 73, 34, 40, 64, 40, 42, 33, 0, 0, 93, 40, 0, 40, 64, 64, 0, 104, 64, 32, 0, 136, 64, 32, 64, 113, 32, 32
        },
        new short[0], {
            64, 0, 32, 32, 64, 32, 32, 32, 96, 0, 32, 32, 96, 32, 32, 32, 0, 0, 64, 64, 128, 0, 27, 32
        },
        {
            0, 0, 32, 80, 60, 0, 32, 48, 60, 48, 23, 48, 32, 0, 28, 64, 32, 64, 28, 32
        }
    };
    /**
     * Region table for the "/state.png" SpriteSheet. drawHud and loadStage draw its regions by
     * index.
     */
    static final short[] stateSpriteFrames = {
        196, 0, 15, 14, 196, 14, 15, 14, 196, 28, 13, 13, 209, 28,
        13, 13, 211, 0, 13, 13, 176, 31, 20, 11, 0, 34, 6, 4,
        135, 0, 41, 39, 0, 0, 135, 34, 176, 0, 20, 31, 222, 13,
        2, 22
    };
    static Command okCommand = new Command("确定", Command.OK, 1);
    static Command menuCommand = new Command("菜单", Command.OK, 1);
    static Command soundCommand = new Command("开/关", Command.OK, 1);
    static Command backCommand = new Command("返回", Command.BACK, 2);
    static Command menuBackCommand = new Command("菜单", Command.BACK, 2);
    static Command exitCommand = new Command("退出", Command.BACK, 2);
    /**
     * Whole contents of "/map.bin", read on first use by loadMapBytes.
     */
    private static byte[] mapData;

    public BattleCanvas(BattleMIDlet midlet) {
        // This must be set before anything calls readResource, which loads resources through
        // instance.getClass().
        instance = this;
        // Slot 6 now shares row 0's array instead of holding an empty one.
        stageLayouts[6] =stageLayouts[0];
        music = new MusicPlayer();
        this.midlet = midlet;
        paused = false;
        random = new Random();
        screenWidth = getWidth();
        screenHeight = getHeight();
        // The HUD strip is 20 pixels narrower than the screen, because drawHud draws it at x 20.
        // Its height of 22 matches hudHeight.
        hudImage = Image.createImage(screenWidth - 20, 22);
        bufferGraphics = hudImage.getGraphics();
        setCommandListener(this);
        // load must run before highScores and soundOn are copied from the save data.
        saveData.load();
        highScores = saveData.highScores;
        soundOn = saveData.sfxOn;
        stageIndex = 1;
        // The first screen is the logo.
        state = 19;
        defaultFont = Font.getDefaultFont();
        // Character metrics come from a wide CJK glyph so that the text grid fits full-width text.
        // Example: a 176-pixel screen with 12-pixel glyphs gives (176 − 10) / 12 = 13 characters
        // per row.
        charWidth = defaultFont.charWidth('国');
        lineHeight = defaultFont.getHeight() + 2;
        charsPerLine = (screenWidth - 10) / charWidth;
        // The thread starts last, because run begins repainting at once and paint needs every
        // field above.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Loads the three bird frames (ids 22, 23 and 24) and puts the bird one frame-width in from
     * the right edge, so the sweep starts there.
     */
    private void initBird() {
        birdFrames = new SpriteSet[3];
        for (int i = 0; i < 3; i++) {
            birdFrames[i] = new SpriteSet(22 + i, true);
        }
        birdX = birdFrames[0].widthPx;
    }

    /**
     * For each active segment while no boss exists, refills free pool slots (state 7) from the
     * segment's spawn list at the same index. It also wakes waiting enemies (state 9): kinds up to
     * 3 once they are at or right of the hero, and kinds above 3 once they are at or left of the
     * hero and more than 30 pixels left of the camera. Waking sets state 0 and calls stand.
     */
    private static void checkStageTriggers() {
        if (stage.segments == null) {
            return;
        }
        for (int segmentIndex = 0; segmentIndex < stage.segments.length; segmentIndex++) {
            if (stage.segments[segmentIndex].state == 2 && boss == null) {
                for (int enemyIndex = 0; enemyIndex < stage.segments[segmentIndex].spawnCount; enemyIndex++) {
                    if (enemies[enemyIndex].state == 7) {
                        enemies[enemyIndex].spawn(
                                stage.segments[segmentIndex].spawns[enemyIndex].kind,
                                stage.segments[segmentIndex].spawns[enemyIndex].x,
                                stage.segments[segmentIndex].spawns[enemyIndex].y
                        );
                    }
                    if (enemies[enemyIndex].state == 9 && enemies[enemyIndex].posX >= player.posX && enemies[enemyIndex].kind <= 3) {
                        enemies[enemyIndex].state = 0;
                        enemies[enemyIndex].stand();
                    }
                    if (enemies[enemyIndex].state == 9 && enemies[enemyIndex].posX <= player.posX && enemies[enemyIndex].kind > 3 && enemies[enemyIndex].posX < cameraX - 30) {
                        enemies[enemyIndex].state = 0;
                        enemies[enemyIndex].stand();
                    }
                }
            }
        }
    }

    /**
     * Segment states used here are 2 (active while the hero is in (startX, endX]), 3 (cleared), 4
     * (passed) and 5 (stage finished).
     */
    private void updateStageSegments() {
        if (stage.segments == null || player == null || enemies == null) {
            return;
        }
        for (int segmentIndex = 0; segmentIndex < stage.segments.length; segmentIndex++) {
            // Counts pool slots in state 10 from index 0 and stops at the first one that is not. A
            // segment only counts as cleared when its whole leading run of slots is finished.
            int defeatedCount = 0;
            if (stage.segments[segmentIndex].state < 2 && player.posX > stage.segments[segmentIndex].startX &&
                    player.posX <= stage.segments[segmentIndex].endX) {
                stage.segments[segmentIndex].state = 2;
            }
            if (player.posX > stage.segments[segmentIndex].endX) {
                stage.segments[segmentIndex].state = 4;
            }
            if (stage.segments[segmentIndex].state == 2 && boss == null) {
                for (int enemyIndex = 0; enemyIndex < stage.segments[segmentIndex].spawnCount; enemyIndex++) {
                    if (enemies[enemyIndex].state == 10) {
                        defeatedCount++;
                        continue;
                    }
                    break;
                }
            }
            // A segment with spawnCount 0 passes this test at once, whatever its state, because 0
            // ≥ 0. It is then marked cleared.
            if (defeatedCount >= stage.segments[segmentIndex].spawnCount) {
                stage.segments[segmentIndex].state = 3;
                // Frees the first maxSegmentLength slots (state 7) so that the next active
                // segment's spawns can refill them through checkStageTriggers.
                for (int enemyIndex = 0; enemyIndex < stage.maxSegmentLength; enemyIndex++) {
                    enemies[enemyIndex].state = 7;
                }
            }
            if (stage.segments[segmentIndex].state == 3) {
                if (segmentIndex < stage.segments.length - 1 && player.posX < stage.segments[segmentIndex + 1].startX) {
                    // Blinks the arrow, which is drawn for 4 ticks and hidden for 4. The timer
                    // wraps after 100.
                    if (blinkTimer % 8 < 4) {
                        drawArrow(140, 80);
                    }
                    blinkTimer++;
                    if (blinkTimer > 100) {
                        blinkTimer = 0;
                    }
                }
                // The last segment is cleared. Ordinary stages go straight to the story text.
                // Stages 6 and 9 first spawn their boss and set the segment active again, so a
                // second clear only happens through updateBoss.
                if (segmentIndex >= stage.segments.length - 1) {
                    if (stageIndex != 6 && stageIndex != 9) {
                        stage.segments[segmentIndex].state = 5;
                        state = 17;
                        frame = 0;
                        return;
                    }
                    if (boss == null) {
                        if (stageIndex == 6) {
                            boss = new Enemy(2);
                        } else if (stageIndex == 9) {
                            boss = new Enemy(3);
                        }
                        // The boss starts off-screen, and while boss is non-null the segment
                        // spawning in checkStageTriggers stays off.
                        boss.spawnAt(-screenWidth - 10);
                        stage.segments[segmentIndex].state = 2;
                    }
                }
            }
        }
    }
    private void loadStage() {
        // Resource number for the stage: stages 7, 8 and 9 use the assets of stages 1, 9 and 8,
        // and all others use their own.
        int stageNum = stageIndex;
        if (stageIndex == 7) {
            stageNum = 1;
        }
        if (stageIndex == 8) {
            stageNum = 9;
        }
        if (stageIndex == 9) {
            stageNum = 8;
        }
        hudHeight = 22;
        // Subtraction binds before the shift, so this is (stageNum - 1) * 2. Stage 3 reads entries
        // 4 and 5 of laneBounds, and the 18 entries cover stage numbers 1 to 9.
        laneTop = laneBounds[stageNum - 1 << 1];
        laneHeight = laneBounds[(stageNum - 1 << 1) + 1];
        // Example: stageIndex 8 becomes stageNum 9, so it uses stageLayouts[8], laneBounds entries
        // 16 and 17, and "/9.png".
        tileData = stageLayouts[stageNum - 1];
        cameraX = 0;
        cameraY = -22;
        stageImage = loadImage(new StringBuffer().append("/").append(stageNum).append(".png").toString());
        stage = new Stage(stageImage, stageNum - 1, tileData);
        // The title screen fills sprites from a different sheet, and confirmAction clears it when
        // the title is left, so this builds the state sheet again for battle.
        if (sprites == null) {
            sprites = new SpriteSheet("/state.png", stateSpriteFrames);
            // Tiles region 10 every 2 pixels across the HUD strip. For a 156-pixel strip, this
            // draws 78 times at x 0, 2, … 154.
            for (int i = 0; i < hudImage.getWidth() >> 1; i++) {
                sprites.drawRegion(bufferGraphics, 10, i << 1, 0);
            }
        }
    }
    protected final void paint(Graphics canvasGraphics) {
        // Every helper draws through the static graphics field, so it must be replaced with the
        // current Graphics before the dispatch.
        graphics = canvasGraphics;
        switch (state) {
            case 2:
                drawTitle();
                return;
            case 4:
                updateBattle();
                return;
            case 5:
                drawOptions();
                return;
            case 6:
                drawSoundSetting();
                return;
            // States 7 and 8 hand the display to a Form. commandAction changes the state back
            // before the canvas shows again, so the form is not rebuilt.
            case 7:
                showAbout("关于", "最终之战\n\n又名\n\n战神物欲之精灵剑客");
                return;
            case 8:
                showAbout("帮助", "[游戏简介]\n贪婪、杀戮，在权利、金钱与欲望的促使下人类不断燃起战火.由此产生的负面力量使得暗黑之神拉法利斯的封印不断地变得脆弱,拉法利斯封印的黑暗不断外泻,神拉法利斯的部下破坏之神古拉里斯的封印由此被打开,古拉里斯召唤出不死族,并大举破坏魔族封印,唤醒暗黑之神拉法利斯,让黑暗重新把世界笼罩.对人类进行新一轮的讨伐!\n[游戏规则]\n使用所拥有的武器及魔法打败黑暗军团,最终把魔王消灭\n[操作说明]\n\"←\"或\"4\"左移\n\"→\"或\"6\"右移\n\"↑\"或\"2\"上移\n\"↓\"或\"8\"下移\n\"5\"或\"OK\"普通攻击\n\"下\"+\"左/右\"魔武技攻击\n\"*\"使用魔法\n\"#\"键换魔法\n[客户服务]\n客服电话:\n(000)55501234 \n客服电子邮件:\nhelp@support.example");
                return;
            case 9:
                exitGame();
                return;
            case 10:
                drawHighScores();
                return;
            // States 11, 12, 14 and 1002 draw nothing.
            case 11:
                return;
            case 12:
                return;
            case 13:
                drawDeath();
                return;
            case 14:
                return;
            case 15:
                drawIntroText();
                return;
            case 17:
                drawStoryText();
                return;
            case 18:
                updatePathChoice();
                return;
            case 19:
                drawLogo();
                return;
            case 20:
                drawLoading();
                return;
            case 21:
                updateBirdSweep();
                return;
            case 1002:
                return;
            case 1004:
                drawControlsText();
                break;
            default:
                break;
        }
    }

    /**
     * State 21 plays the kind-1 spell, with the bird sweeping left 8 px per tick. When birdX
     * passes -(screenWidth + the bird's width), on-screen enemies in states 0, 1, 3 or 8 lose 80 hp
     * and the hero's energy drops to 0. With a width of 40 on a 176 px screen, 40 - 8n < -216
     * first holds at n = 33.
     */
    private void updateBirdSweep() {
        // During the sweep only drawing runs: updateAll and updateHero are skipped, so the hero
        // stands still and segments do not advance.
        stage.drawNearLayers();
        updateSprites();
        drawHud();
        // The first tick loads the bird and sets active-segment enemies in states 1 and 3 to state
        // 0.
        if (frame == 0) {
            initBird();
            if (stage.segments != null) {
                for (int segmentIndex = 0; segmentIndex < stage.segments.length; segmentIndex++) {
                    if (stage.segments[segmentIndex].state == 2) {
                        for (int enemyIndex = 0; enemyIndex < stage.segments[segmentIndex].spawnCount; enemyIndex++) {
                            if (enemies[enemyIndex].state == 1 || enemies[enemyIndex].state == 3) {
                                enemies[enemyIndex].state = 0;
                            }
                        }
                    }
                }
            }
        } else {
            // Ticks 0-2 of every 8 draw bird frame 0, ticks 3-5 frame 2 and ticks 6-7 frame 1,
            // each at its own height.
            int birdPhase = frame & 7;
            birdX -= 8;
            if (birdPhase < 3) {
                birdY = -25;
                birdFrames[0].drawAt(birdX, birdY);
            } else if (birdPhase < 6) {
                birdY = -60;
                birdFrames[2].drawAt(birdX, birdY);
            } else {
                birdY = -69;
                birdFrames[1].drawAt(birdX, birdY);
            }
        }
        // At frame 0 birdX still equals the bird's width, so the sweep always lasts more than one
        // tick.
        if (birdX < -(screenWidth + birdFrames[0].widthPx)) {
            state = 4;
            frame = 0;
            birdX = 0;
            player.energy = 0;
            if (stage.segments != null) {
                for (int segmentIndex = 0; segmentIndex < stage.segments.length; segmentIndex++) {
                    if (stage.segments[segmentIndex].state == 2) {
                        for (int enemyIndex = 0; enemyIndex < stage.segments[segmentIndex].spawnCount; enemyIndex++) {
                            if (enemies[enemyIndex].posX > cameraX - 20 && enemies[enemyIndex].posX < cameraX + screenWidth &&
                                    (enemies[enemyIndex].state == 0 || enemies[enemyIndex].state == 1 || enemies[enemyIndex].state == 3 || enemies[enemyIndex].state == 8)) {
                                enemies[enemyIndex].hp -= 80;
                                if (enemies[enemyIndex].hp <= 0) {
                                    enemies[enemyIndex].state = 4;
                                } else {
                                    enemies[enemyIndex].state = 6;
                                }
                                enemies[enemyIndex].stateTime = 0;
                            }
                        }
                    }
                }
            }
            return;
        }
        // While the sweep runs, a present boss that is not inactive loses 1 health every second
        // tick.
        if (boss != null && boss.state != Enemy.STATE_INACTIVE && (frame & 1) == 0) {
            boss.health--;
        }
        frame++;
    }

    private void drawLoading() {
        // Loading keeps frame from 100 to 104, so each paint does exactly one of the steps below.
        // State 15 then resets frame to 0.
        if (frame < 99) {
            frame = 99;
        }
        frame++;
        graphics.setColor(16777215);
        // The outline is 102 × 8 and centered. Each step fills a 25-pixel quarter just inside it,
        // at barX + 1, + 26 and + 51.
        int barX = (screenWidth >> 1) - 52;
        switch (frame) {
            case 100:
                graphics.drawString("正在载入。。。", screenWidth >> 1, screenHeight - 40, 17);
                graphics.drawRect(barX, screenHeight - 20, 102, 8);
                drawProgressBar(barX + 1, screenHeight - 19, 25, 6);
                return;
            case 101:
                // The stage is kept when it is already loaded.
                if (stage == null) {
                    loadStage();
                    return;
                }
                break;
            case 102:
                drawProgressBar(barX + 1 + 25, screenHeight - 19, 25, 6);
                return;
            case 103:
                if (player == null) {
                    // A hero that survives from the previous stage keeps its fields. Only a new
                    // game, which set player to null, gets a new SwordSprite.
                    player = new SwordSprite();
                }
                startBoss();
                return;
            case 104:
                drawProgressBar(barX + 1 + 50, screenHeight - 19, 25, 6);
                frame = 0;
                state = 15;
                // Music starts only when the sound option is on.
                if (soundOn) {
                    music.restart();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws red 3-pixel blocks every 4 pixels. For a width of 25, this puts 7 blocks at offsets 0
     * to 24, and the last block ends 2 pixels past the width.
     */
    private static void drawProgressBar(int x, int y, int width, int height) {
        graphics.setColor(16711680);
        for (int segmentX = x; segmentX < x + width; segmentX += 4) {
            graphics.fillRect(segmentX, y, 3, height);
        }
    }

    /**
     * Only stage 4 gets a boss at load time (kind 1). Stages 6 and 9 get theirs when their last
     * segment clears.
     */
    private static void startBoss() {
        if (boss != null) {
            return;
        }
        if (stageIndex == 4) {
            boss = new Enemy(1);
        }
    }

    private void drawLogo() {
        // image is local, so the logo is drawn only on frame 0. It stays on screen until the title
        // replaces it at frame 11.
        Image image = null;
        if (frame == 0) {
            image = loadImage("/logo.png");
        } else if (frame > 10) {
            state = 2;
            frame = 0;
        }
        if (image != null) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(image, screenWidth >> 1, screenHeight >> 1, 3);
        }
        frame++;
    }

    /**
     * Shows the screen after a stage's story. Stages 3, 4, 5, 6, 8 and 9 choose the next stage at
     * once. Stages 1, 2 and 7 show a two-option menu, giving 1 → 2/3, 2 → 4/5 and 7 → 8/9. The
     * hero then walks right 6 pixels per tick until it is 10 pixels past the stage's width. At
     * that point the stage data is cleared and loading starts, or the game returns to the title
     * when stageIndex goes past 9.
     */
    private void updatePathChoice() {
        if (pendingLoad <= 0) {
            if (menuTick == 0) {
                player.transform = player.rightTransform;
                player.state = 1;
                keyAction = 0;
                pendingLoad = 1;
                if (stageIndex == 3) {
                    nextStage = 5;
                } else if (stageIndex == 4 || stageIndex == 5) {
                    nextStage = 6;
                } else if (stageIndex == 6 || stageIndex >= 8) {
                    nextStage = stageIndex + 1;
                } else {
                    // Setting pendingLoad to 0 here keeps the menu phase on the next ticks. Tick 0
                    // only sets up and draws no options.
                    pendingLoad = 0;
                }
            } else {
                stage.drawNearLayers();
                player.draw();
                stage.drawFarLayers();
                drawFrame((screenWidth >> 1) - 50, 50, 100, 60);
                graphics.setColor(16777215);
                graphics.drawString("走哪条路呢?", (screenWidth >> 1) - 50, 50, 20);
                int base = 0;
                if (stageIndex == 2) {
                    base = 2;
                } else if (stageIndex == 7) {
                    base = 4;
                }
                for (int optionIndex = 0; optionIndex < 2; optionIndex++) {
                    // The highlighted option is drawn only on odd ticks, so it blinks. The other
                    // option is always drawn.
                    if (optionIndex != menuSelection || (menuTick & 1) != 0) {
                        graphics.drawString(stageOptions[base + optionIndex], screenWidth >> 1, 50 + (optionIndex + 1) * 20, 17);
                    }
                }
                int chosen = -1;
                // The digits '1' and '2' pick an option directly. FIRE and '5' confirm the
                // highlight. Any other key flips the highlight.
                if (keyAction == KEY_NUM1) {
                    chosen = 0;
                } else if (keyAction == KEY_NUM2) {
                    chosen = 1;
                } else if (keyAction == FIRE || keyAction == KEY_NUM5) {
                    chosen = menuSelection;
                } else if (keyAction != 0) {
                    menuSelection = 1 - menuSelection;
                }
                if (chosen >= 0) {
                    nextStage = stageIds[base + chosen];
                    pendingLoad = 1;
                }
                keyAction = 0;
            }
            menuTick++;
            return;
        }
        player.posX += 6;
        player.walk();
        stage.drawNearLayers();
        player.draw();
        stage.drawFarLayers();
        if (player.posX > stage.widthPx + 10) {
            // nextStage becomes the current stage only here, after the walk-off, so the old stage
            // is drawn until the very end.
            stageIndex = nextStage;
            stage = null;
            stageImage = null;
            tileData = null;
            enemies = null;
            player.hp = player.maxHp;
            // A new stage gives full hp but a fixed 70 energy, not maxEnergy.
            player.energy = 70;
            boss = null;
            SpriteSet.bossImage = null;
            frame = 0;
            keyAction = 0;
            menuSelection = 0;
            menuTick = 0;
            pendingLoad = 0;
            // A value of 10, which follows stage 9, ends the run. player and sprites are cleared
            // so a later new game starts fresh.
            if (stageIndex <= 9) {
                state = 20;
            } else {
                state = 2;
                player = null;
                sprites = null;
            }
        }
        // This runs after the walk-off tick. It returns in both cases, so the check is repeated
        // every tick until the flag is true.
        if (!soundReady) {
            soundReady = SaveData.hasPurviewFlag();
            if (!soundReady) {
                midlet.showLevel((short) 2);
            }
            return;
        }
    }
    private void drawStoryText() {
        String text = storyTexts[stageIndex - 1];
        int length = text.length();
        // Example: 30 characters at 13 per row need (30 − 1) / 13 + 1 = 3 rows.
        int rows = (length - 1) / charsPerLine + 1;
        // Frames 0 to 8 open the box: its height grows by eighths of rows × lineHeight, reaching 8
        // eighths at frame 8.
        if (frame < 9) {
            charIndex = 0;
            stage.drawNearLayers();
            player.draw();
            stage.drawFarLayers();
            drawHud();
            drawFrame(5, 25, screenWidth - 10, rows * lineHeight * frame >> 3);
        } else {
            if (charIndex < length) {
                graphics.setColor(16777215);
                // Character k goes to column k % charsPerLine and row k / charsPerLine. With 13
                // per row, k = 14 lands at column 1, row 1, at (charWidth + 5, lineHeight + 25).
                graphics.drawChar(text.charAt(charIndex),
                        charIndex % charsPerLine * charWidth + 5,
                        charIndex / charsPerLine * lineHeight + 25,
                        20);
            }
            // After the last character, 21 more paints pass with nothing drawn, and then the path
            // choice starts.
            if (++charIndex > length + 20) {
                state = 18;
                frame = 0;
                // The end of stage 4's story sets player.summonLearned, which handleAction requires
                // for attack kind 1. Stage 5's story adds 2 to swordDamage.
                if (stageIndex == 4) {
                    player.summonLearned = true;
                    return;
                }
                if (stageIndex == 5) {
                    player.swordDamage += 2;
                }
                return;
            }
        }
        frame++;
    }
    private void drawIntroText() {
        String text = introTexts[stageIndex - 1];
        int length = text.length();
        int rows = (length - 1) / charsPerLine + 1;
        if (frame == 0) {
            // Each stage starts the hero at (20, 100), or at (20, 80) on stage 4.
            // checkStageTriggers runs now so that the first segment's enemies exist before battle.
            player.setPosition(20, 100);
            checkStageTriggers();
            if (stageIndex == 4) {
                player.setPosition(20, 80);
            }
        }
        if (frame < 9) {
            charIndex = 0;
            stage.drawNearLayers();
            player.draw();
            stage.drawFarLayers();
            drawHud();
            drawFrame(5, 25, screenWidth - 10, rows * lineHeight * frame >> 3);
        } else {
            if (charIndex < length) {
                graphics.setColor(16777215);
                graphics.drawChar(text.charAt(charIndex),
                        charIndex % charsPerLine * charWidth + 5,
                        charIndex / charsPerLine * lineHeight + 25,
                        20);
            }
            // When typing ends, battle begins.
            if (++charIndex > length + 20) {
                state = 4;
                frame = 0;
                return;
            }
        }
        frame++;
    }

    /**
     * Same box and typing as the intro, but with no end of its own: keyPressed returns to battle
     * on any key once frame passes 15.
     */
    private void drawControlsText() {
        String text = controlsText;
        int length = text.length();
        int rows = (length - 1) / charsPerLine + 1;
        if (frame < 9) {
            charIndex = 0;
            stage.drawNearLayers();
            player.draw();
            stage.drawFarLayers();
            drawHud();
            drawFrame(5, 25, screenWidth - 10, rows * lineHeight * frame >> 3);
        } else {
            if (charIndex < length) {
                graphics.setColor(16777215);
                graphics.drawChar(text.charAt(charIndex),
                        charIndex % charsPerLine * charWidth + 5,
                        charIndex / charsPerLine * lineHeight + 25,
                        20);
            }
            charIndex++;
        }
        frame++;
    }

    /**
     * Draws three yellow outlines, each 1 pixel further out and 2 pixels larger than the last. For
     * (5, 25, 166, h) they are at (4, 24, 168, h + 2), (3, 23, 170, h + 4) and (2, 22, 172, h +
     * 6).
     */
    private static void drawFrame(int x, int y, int width, int height) {
        graphics.setColor(16776960);
        for (int i = 0; i < 3; i++) {
            width += 2;
            height += 2;
            x--;
            graphics.drawRect(x, --y, width, height);
        }
    }

    private void drawHighScores() {
        graphics.setColor(255, 255, 230);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0, 0, 0);
        setSmallFont();
        graphics.drawString("英雄榜", screenWidth / 2 - 25, 5, 0);
        // Reads highScores[0] to [4], one row every 30 pixels from y 30, so the save data must
        // hold at least five scores.
        for (int rank = 0; rank < 5; rank++) {
            graphics.drawString(new StringBuffer().append("第").append(rank + 1).append("名")
                    .append("                       ").append(highScores[rank]).toString(),
                    1,
                    (rank + 1) * 30,
                    0);
        }
    }

    /**
     * Returns to the title after a game over: saves the score, drops all stage, hero, boss and
     * bird data, and sets stage 1.
     */
    private void resetGame() {
        // saveGame reads player.score, so it must run before player is cleared.
        saveGame();
        player = null;
        stage = null;
        stageImage = null;
        enemies = null;
        sprites = null;
        state = 2;
        SpriteSet.bossImage = null;
        boss = null;
        SpriteSet.birdImage = null;
        frame = 0;
        stageIndex = 1;
        pendingLoad = 0;
        menuTick = 0;
        MusicPlayer.stop();
    }

    /**
     * Restores the hero and resumes battle with attack kind 2. The simulated '*' maps to 1002 in
     * both key maps, so with the hero idle and energy above 20 it casts the kind-2 spell. The
     * second restore of hp and energy then makes that spell cost nothing.
     */
    public final void retry() {
        player.hp = player.maxHp;
        player.energy = player.maxEnergy;
        player.state = 0;
        SwordSprite.attackKind = 2;
        state = 4;
        keyPressed(KEY_STAR);
        player.hp = player.maxHp;
        player.energy = player.maxEnergy;
    }
    private void drawDeath() {
        // From frame 80 on, frame no longer advances, so midlet.showLevel(1) is called on every
        // paint.
        if (frame >= 80) {
            midlet.showLevel((short) 1);
            return;
        }
        // On the first death frame, every enemy still in play (not in state 7, 9 or 10) is set to
        // state 0 and stand is called. Only state-0 enemies are drawn below.
        if (enemies != null && frame == 0) {
            for (int enemyIndex = 0; enemyIndex < enemies.length; enemyIndex++) {
                if (enemies[enemyIndex].state != 7 && enemies[enemyIndex].state != 9 && enemies[enemyIndex].state != 10) {
                    enemies[enemyIndex].state = 0;
                    enemies[enemyIndex].stand();
                }
            }
        }
        stage.drawNearLayers();
        if (enemies != null) {
            for (int enemyIndex = 0; enemyIndex < enemies.length; enemyIndex++) {
                if (enemies[enemyIndex].state == 0) {
                    enemies[enemyIndex].render();
                }
            }
        }
        player.collapse();
        if (boss != null) {
            boss.draw();
        }
        player.draw();
        stage.drawFarLayers();
        drawHud();
        // The game-over message appears from frame 36, after the collapse has played for a while.
        if (frame >= 36) {
            graphics.setColor(16711680);
            setSmallFont();
            graphics.drawString("死亡,游戏结束!", screenWidth / 2 - 35, screenHeight / 2 - 10, 0);
        }
        frame++;
    }

    private void drawOptions() {
        if (optionMenu == null) {
            // The pause menu sits one fifth of the screen height above the bottom.
            optionMenu = new MenuPanel(pauseMenuItems, 0, screenHeight - screenHeight / 5);
        }
        if (optionMenu != null) {
            if (soundOn) {
                pauseMenuItems[1] = "声音/开";
            } else {
                pauseMenuItems[1] = "声音/关";
            }
            optionMenu.paint(graphics);
        }
    }

    /**
     * Leaves the application at once, without saving. Exit from the title menu stops the music
     * before reaching here.
     */
    private void exitGame() {
        midlet.notifyDestroyed();
    }

    private void drawSoundSetting() {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.drawString("声音", screenWidth / 2 - 50, screenHeight / 2 - 10, 0);
        if (soundOn) {
            graphics.drawString("开", screenWidth / 2 + 10, screenHeight / 2 - 10, 0);
            return;
        }
        graphics.drawString("关", screenWidth / 2 + 10, screenHeight / 2 - 10, 0);
    }

    /**
     * Builds a new Form on every call and makes it current, which hides this canvas. Its back
     * command is the one commandAction checks first.
     */
    private void showAbout(String title, String body) {
        aboutForm = new Form(title);
        aboutForm.append(body);
        backCommandForm = new Command("返回", Command.BACK, 0);
        aboutForm.addCommand(backCommandForm);
        aboutForm.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(aboutForm);
    }

    private void updateBoss() {
        if (boss == null) {
            return;
        }
        // Once the hero is beyond x 180, a boss that has not spawned yet is placed at 100.
        if (player.posX > 180 && !boss.spawned) {
            boss.spawnAt(100);
        }
        // The boss update steps run in this fixed order on every battle tick.
        boss.engage();
        boss.updateIdle();
        boss.updateAttack();
        boss.updateRetreat();
        boss.updateFall();
        boss.updateApproach();
        boss.updateBounds();
        // Hero state 7 is the spell. Its effect position is in stage pixels, while hitTest takes
        // view coordinates, so cameraX is subtracted.
        if (player.state == 7 && boss.hitTest(player.effectPosX - cameraX, player.effectPosY, player.effectRange)) {
            boss.takeSpellHit();
        }
        // A defeated boss ends the stage directly in the story text, and this method skips the hit
        // checks below for that tick.
        if (boss.state == Enemy.STATE_DEFEAT) {
            state = 17;
            frame = 0;
            return;
        }
        // Boss kind 1 knocks the hero back on any contact. Other kinds do so only while in their
        // attack state, and they also turn the hero to face right.
        if (boss.kind == 1) {
            if (player.state != 8 && boss.hitTest(player.posX - cameraX, player.posY, player.width)) {
                player.state = 8;
                player.tick = 0;
                return;
            }
        } else if (player.state != 8 && boss.state == Enemy.STATE_ATTACK && boss.hitTest(player.posX - cameraX, player.posY, player.width)) {
            player.state = 8;
            player.tick = 0;
            SwordSprite.facingRight = true;
            player.transform = player.rightTransform;
        }
    }

    private void updateBattle() {
        // Battle can be entered with no stage loaded, for example when resuming from pause after
        // the main-menu option cleared it, so the stage is loaded here.
        if (stage == null) {
            loadStage();
        }
        // The order is fixed: near layers first, then logic that can draw (the segment arrow),
        // then boss and hero logic including the camera move, then the depth-sorted sprites and
        // far layers, then the HUD and toast on top.
        stage.drawNearLayers();
        updateAll();
        if (stageIndex == 4 || stageIndex == 6 || stageIndex == 9) {
            updateBoss();
        }
        updateHero();
        updateSprites();
        drawHud();
        if (toastText != null) {
            graphics.setColor(16776960);
            graphics.drawString(toastText, screenWidth >> 1, screenHeight - 40, 17);
            if (--toastTimer < 0) {
                toastText = null;
            }
        }
    }

    private void showToast(String message) {
        this.toastText = message;
        toastTimer = 10;
    }

    private void drawTitle() {
        // The title screen uses its own sheet, "/9.png" with layout row 8, in the shared sprites
        // field.
        if (sprites == null) {
            sprites = new SpriteSheet("/9.png", stageLayouts[8]);
        }
        graphics.setColor(0, 16, 16);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Regions 0 and 1 tile two 32-pixel rows at y 0 and y 100, and the remaining calls place
        // fixed decorations.
        for (int i = 0; i < 12; i++) {
            sprites.drawRegion(graphics, 0, i * 32, 0);
            sprites.drawRegion(graphics, 1, i * 32, 100);
        }
        for (int i = 0; i < 3; i++) {
            sprites.drawRegion(graphics, 2, i * 70 + 10, 55);
            sprites.drawRegion(graphics, 2, i * 70 + 10, 148);
        }
        sprites.drawRegion(graphics, 3, 15, 85);
        sprites.drawRegion(graphics, 3, 130, 85);
        sprites.drawRegion(graphics, 3, 15, 149);
        sprites.drawRegion(graphics, 3, 130, 149);
        sprites.drawRegion(graphics, 4, 15, 53);
        sprites.drawRegion(graphics, 4, 130, 53);
        if (logoImage == null) {
            logoImage = loadImage("/lg.png");
        }
        graphics.drawImage(logoImage, screenWidth >> 1, 1, 17);
        drawMenuCarousel(menuScrollDown);
    }

    /**
     * Slides two boxes 15 pixels per paint. Moving down, the new item comes in from y −30 and
     * stops at y 90, while the previous item slides down from y 90 until it is about 30 pixels
     * below the screen. Moving up does the reverse: the next item rises from y 90 to y −30, and
     * the current item rises from y 270 to y 90.
     */
    private void drawMenuCarousel(boolean scrollDown) {
        if (scrollDown) {
            drawOptionBox(menuOffsetA * 15, 74, 25, menuIndex);
            drawOptionBox(menuOffsetB * 15 + 90, 74, 25, (menuIndex - 1 + mainMenuItems.length) % mainMenuItems.length);
            if (menuOffsetA * 15 < 90) {
                menuOffsetA++;
            }
            if (menuOffsetB * 15 < screenHeight + 30) {
                menuOffsetB++;
                return;
            }
        } else {
            drawOptionBox(menuOffsetA * 15, 74, 25, (menuIndex + 1) % mainMenuItems.length);
            drawOptionBox(menuOffsetB * 15 + 90, 74, 25, menuIndex);
            if (menuOffsetA > -2) {
                menuOffsetA--;
            }
            if (menuOffsetB > 0) {
                menuOffsetB--;
            }
        }
    }

    private void updateHero() {
        // Runs the hero's behavior for its current state number. States not listed, such as 2 and
        // 4, do nothing here.
        int heroPhase = player.state;
        if (heroPhase == 1) {
            player.walk();
        } else if (heroPhase == 0) {
            player.idle();
        } else if (heroPhase == 3) {
            player.shootSwordFinish();
        } else if (heroPhase == 5) {
            player.flinch();
        } else if (heroPhase == 6) {
            player.slash();
        } else if (heroPhase == 7) {
            player.startAttack();
        } else if (heroPhase == 8) {
            player.knockBack();
        } else if (heroPhase == 9) {
            player.shootSword();
        }
        // While the spell flag is set, its effect is drawn at the position captured when it was
        // cast, not at the hero's current position.
        if (SwordSprite.attacking) {
            player.drawAttack(spellX, spellY, spellReach);
        }
        // The hit check runs before the camera move, so damage uses this tick's positions before
        // any walking.
        checkHeroHit();
        moveCamera();
    }

    /**
     * Enemies are split around the hero's posY: those at or above it are updated before the hero
     * is drawn, and the rest after. When a boss exists, the hero is drawn in the boss block
     * instead.
     */
    private static void updateSprites() {
        if (enemies != null) {
            for (int spriteIndex = 0; spriteIndex < enemies.length; spriteIndex++) {
                if (enemies[spriteIndex].posY <= player.posY) {
                    enemies[spriteIndex].update();
                }
            }
        }
        if (player != null && boss == null) {
            player.draw();
        }
        if (enemies != null) {
            for (int spriteIndex = 0; spriteIndex < enemies.length; spriteIndex++) {
                if (enemies[spriteIndex].posY > player.posY) {
                    enemies[spriteIndex].update();
                }
            }
        }
        if (boss != null && player != null) {
            // Decides which of hero and boss comes first. Kind 1 compares its bottom edge with the
            // hero's y. Other kinds compare the hero's y + 22 with the boss's bottom edge. When
            // the test holds, the hero is drawn before the boss.
            if (boss.kind == 1 ? boss.posY + boss.height > player.posY : player.posY + 22 < boss.posY + boss.height) {
                player.draw();
                boss.draw();
            } else {
                boss.draw();
                player.draw();
            }
        }
        // Far layers are drawn last, over every sprite.
        stage.drawFarLayers();
    }
    public final void keyPressed(int keyCode) {
        // Any key ends the controls hint once it has shown for more than 15 frames. The key is
        // then also handled as a battle key below.
        if (state == 1004 && frame > 15) {
            state = 4;
        }
        // The path choice keeps the raw codes for '1', '2' and '5' so that it can tell them apart.
        // Any other key becomes a game action. Digit codes start at 48 and do not collide with the
        // small game-action numbers.
        if (state == 18) {
            if (keyCode == KEY_NUM1 || keyCode == KEY_NUM2 || keyCode == KEY_NUM5) {
                this.keyAction = keyCode;
            } else {
                this.keyAction = getGameAction(keyCode);
            }
        } else {
            keyHeld = true;
            // Stored before handleAction, which reads actionCode to decide what to do.
            actionCode = mapKey(keyCode);
            handleAction();
            keyTime = System.currentTimeMillis();
            lastActionCode = actionCode;
            // DOWN followed within 400 ms by LEFT or RIGHT, while in battle, starts hero state 6
            // for 6 energy. handleAction has already run for this key, so this overrides the
            // walk state it set. Any energy above zero is enough, so 3 energy becomes -3.
            if (state == 4 && player != null && player.energy > 0 && player.state != 6 &&
                    prevActionCode == DOWN && keyTime - lastKeyTime < 400L &&
                    (lastActionCode == RIGHT || lastActionCode == LEFT)) {
                player.state = 6;
                player.knockbackDamage = 1;
                player.energy -= 6;
                player.tick = 0;
            }
            prevActionCode = lastActionCode;
            lastKeyTime = keyTime;
        }
    }
    /**
     * Releasing any key stops walking. Attacks and knockback keep running.
     */
    public final void keyReleased(int keyCode) {
        keyHeld = false;
        if (player != null && player.state == 1) {
            player.state = 0;
            player.tick = 0;
        }
    }
    /**
     * There are two key maps, chosen by midlet.running. Results are Canvas game actions, plus 1000
     * and 1001 for the soft keys, 1002 for '*' or space and 1003 for '#'. Unlisted codes pass
     * through unchanged.
     */
    private int mapKey(int keyCode) {
        // The two maps differ only in the negative device codes for soft keys, arrows and select.
        // Digit keys, code 20, space, '*' and '#' map the same way in both.
        int action = keyCode;
        if (!midlet.running) {
            switch (keyCode) {
                case -7: action = 1001; break;
                case -6: action = 1000; break;
                case -5: case 20: case KEY_NUM5: action = FIRE; break;
                case -4: case KEY_NUM6: action = RIGHT; break;
                case -3: case KEY_NUM4: action = LEFT; break;
                case -2: case KEY_NUM8: action = DOWN; break;
                case -1: case KEY_NUM2: action = UP; break;
                case 32: case KEY_STAR: action = 1002; break;
                case KEY_POUND: action = 1003; break;
                default: break;
            }
        } else if (midlet.running) {
            switch (keyCode) {
                case -22: action = 1001; break;
                case -21: action = 1000; break;
                case -20: case 20: case KEY_NUM5: action = FIRE; break;
                case -6: case KEY_NUM8: action = DOWN; break;
                case -5: case KEY_NUM6: action = RIGHT; break;
                case -2: case KEY_NUM4: action = LEFT; break;
                case -1: case KEY_NUM2: action = UP; break;
                case 32: case KEY_STAR: action = 1002; break;
                case KEY_POUND: action = 1003; break;
                default: break;
            }
        }
        return action;
    }
    private void handleAction() {
        if (state == 4) {
            // No key acts while the hero is in state 6 or 8. Directions never interrupt states 3
            // and 7 either.
            if (player == null || player.state == 6 || player.state == 8) return;
            if (actionCode == DOWN || actionCode == UP) {
                if (player.state != 3 && player.state != 7) player.state = 1;
            } else if (actionCode == RIGHT) {
                if (player.state != 3 && player.state != 7) {
                    player.transform = player.rightTransform;
                    SwordSprite.facingRight = true;
                    player.state = 1;
                }
            } else if (actionCode == LEFT && player.state != 3 && player.state != 7) {
                player.transform = player.leftTransform;
                SwordSprite.facingRight = false;
                player.state = 1;
            }
            // FIRE attacks only from idle (state 0). Pressing it while walking does nothing.
            if (actionCode == FIRE && player.state == 0) {
                player.state = 3;
                player.tick = 0;
                return;
            }
            if (actionCode == 1002 && player.state == 0) {
                // Kind 1 works only after player.summonLearned is set and needs at least 65 energy.
                // It runs as the state-21 scene rather than as a hero state.
                if (SwordSprite.attackKind == 1) {
                    if (!player.summonLearned) {
                        showToast("不会用这个魔法");
                        return;
                    }
                    if (player.energy < 65) {
                        showToast("魔法不足");
                        return;
                    }
                    state = 21;
                    frame = 0;
                    return;
                }
                // The cost is 20 and the energy must be strictly greater, so exactly 20 energy
                // gets the shortage toast.
                if (player.energy > 20) {
                    player.state = 7;
                    player.energy -= 20;
                    player.knockbackDamage = 2;
                    spellX = player.posX;
                    spellY = player.posY;
                    spellReach = player.width;
                    if (SwordSprite.attackKind == 2) {
                        // Kind 2 triples the reach. A width of 20 gives 20 + 40 = 60.
                        spellReach += spellReach << 1;
                    }
                    player.flipped = SwordSprite.facingRight;
                    player.tick = 0;
                    return;
                }
                showToast("魔法不足");
                return;
            }
            if (actionCode == 1003 && player.state != 7) {
                // The kinds cycle 0 → 2 → 1 → 0. For example, kind 2 becomes 4 % 3 = 1.
                SwordSprite.attackKind = (SwordSprite.attackKind + 2) % 3;
                showToast(SwordSprite.getAttackName());
            }
            return;
        }
        // On the title, UP and DOWN turn the carousel with wrap-around. Both the left soft key and
        // FIRE confirm, and the right soft key goes to help through goBack.
        if (state == 2) {
            if (actionCode == UP) {
                menuScrollDown = false;
                menuOffsetA = 6;
                menuOffsetB = 12;
                menuIndex = (menuIndex - 1 + mainMenuItems.length) % mainMenuItems.length;
                return;
            }
            if (actionCode == DOWN) {
                menuScrollDown = true;
                menuOffsetA = -2;
                menuOffsetB = 0;
                menuIndex = (menuIndex + 1) % mainMenuItems.length;
                return;
            }
            if (actionCode == 1000) {
                confirmAction();
                return;
            }
            if (actionCode == FIRE) {
                pressOk();
                return;
            }
            if (actionCode == 1001) {
                goBack();
            }
            return;
        }
        if (state == 5) {
            // The menu moves its highlight on every key. On a confirm, confirmAction passes 1000
            // to the menu again before reading the result.
            menuResult = optionMenu.handleKey(actionCode);
            if (actionCode == 1000 || actionCode == FIRE) {
                confirmAction();
            }
            return;
        }
        // In the sound screen, any direction or confirm key toggles sound.
        if (state == 6) {
            if (actionCode == UP || actionCode == LEFT || actionCode == RIGHT || actionCode == DOWN || actionCode == 1000 || actionCode == FIRE) {
                confirmAction();
            }
        }
    }

    /**
     * Draws a blue arrow pointing right: a triangle with its tip 18 pixels right of x, and a 15 ×
     * 6 shaft to its left.
     */
    private static void drawArrow(int x, int y) {
        graphics.setColor(255);
        graphics.fillTriangle(x, y, x + 18, y + 8, x, y + 16);
        graphics.fillRect(x - 15, y + 5, 15, 6);
    }

    private void confirmAction() {
        if (state == 2) {
            switch (menuIndex) {
                case 0:
                    // Starting the clock arms the controls hint in run. Clearing player makes
                    // loading build a new hero, and clearing stage makes it load stage 1.
                    newGameTime = System.currentTimeMillis();
                    player = null;
                    state = 20;
                    frame = 0;
                    stageIndex = 1;
                    stage = null;
                    stageImage = null;
                    sprites = null;
                    tileData = null;
                    boss = null;
                    break;
                // The list is copied again so that scores saved during this session are shown.
                case 1:
                    highScores = saveData.highScores;
                    state = 10;
                    break;
                case 2:
                    state = 6;
                    break;
                case 3:
                    previousState = state;
                    state = 8;
                    break;
                case 4:
                    state = 7;
                    break;
                case 5:
                    MusicPlayer.stop();
                    state = 9;
                    break;
                default:
                    break;
            }
            // Leaving the title drops the logo and the title sheet. Battle then needs loadStage to
            // build the state sheet again.
            if (state != 2) {
                logoImage = null;
                sprites = null;
            }
            return;
        }
        if (state == 5) {
            // The menu's current item decides: 0 resumes, 1 toggles sound, 2 saves the score and
            // returns to the title.
            menuResult = optionMenu.handleKey(1000);
            switch (menuResult) {
                case 0:
                    state = 4;
                    return;
                case 1:
                    soundOn = !soundOn;
                    if (soundOn) {
                        music.restart();
                        return;
                    } else {
                        MusicPlayer.stop();
                        return;
                    }
                // The score is saved while player is still set, because saveGame reads
                // player.score.
                case 2:
                    state = 2;
                    saveGame();
                    sprites = null;
                    stage = null;
                    stageImage = null;
                    enemies = null;
                    MusicPlayer.stop();
                default:
                    break;
            }
            return;
        }
        // In battle, a confirm opens the pause menu.
        if (state == 4) {
            previousState = 4;
            state = 5;
            return;
        }
        if (state == 6) {
            soundOn = !soundOn;
            if (soundOn) {
                music.restart();
                return;
            }
            MusicPlayer.stop();
        }
    }

    private void pressOk() {
        confirmAction();
    }

    /**
     * Backs out of the current screen: high scores, about and sound go to the title. Help returns
     * to the screen that opened it. Pause resumes battle, battle opens pause, and the title opens
     * help.
     */
    private static void goBack() {
        if (state == 10 || state == 7 || state == 6) {
            state = 2;
            return;
        }
        if (state == 8) {
            state = previousState;
            // After returning from help, previousState is 8, so a later back from the title
            // recomputes it there.
            previousState = 8;
            return;
        }
        if (state == 5) {
            state = 4;
            return;
        }
        if (state == 4) {
            previousState = 4;
            state = 5;
            return;
        }
        if (state == 2) {
            previousState = state;
            state = 8;
        }
    }
    private void saveGame() {
        // Requires a non-null player, because the hero's score is what gets stored.
        saveData.addScore(player.score, soundOn);
        saveData.save();
    }
    private void moveCamera() {
        if (state != 4) {
            return;
        }
        // The hero moves only while a key is held and it is walking. Each tick it moves animSpeed
        // pixels in the held direction, if the stage allows that step.
        if (player != null && keyHeld && player.state == 1) {
            switch (actionCode) {
                case UP:
                    if (player.canMoveUp()) {
                        player.posY -= player.animSpeed;
                    }
                    break;
                case LEFT:
                    if (player.canMoveLeft()) {
                        player.posX -= player.animSpeed;
                    }
                    break;
                case RIGHT:
                    if (player.canMoveRight()) {
                        player.posX += player.animSpeed;
                    }
                    break;
                case DOWN:
                    if (player.canMoveDown()) {
                        player.posY += player.animSpeed;
                    }
                    break;
                default:
                    break;
            }
            // The camera follows once the hero passes three quarters of the width minus 20 going
            // right, or the first quarter going left. On a 176 px screen, that is 112 and 44 px
            // from the camera. Enemy.viewX moves with the camera.
            if (player.posX - cameraX >= 3 * (screenWidth >> 2) - 20 && actionCode == RIGHT) {
                // The camera scrolls right only when the current segment permits it. When a boss
                // exists, Enemy.viewX follows so the boss stays fixed in stage space.
                if (canScrollRight()) {
                    cameraX += player.animSpeed;
                    if (boss != null) {
                        Enemy.viewX += player.animSpeed;
                        return;
                    }
                }
            } else if (player.posX - cameraX < screenWidth >> 2 && actionCode == LEFT && canScrollLeft()) {
                cameraX -= player.animSpeed;
                if (boss != null) {
                    Enemy.viewX -= player.animSpeed;
                }
            }
        }
    }

    private void checkHeroHit() {
        if (player == null) {
            return;
        }
        if (enemies != null) {
            for (int enemyIndex = 0; enemyIndex < enemies.length; enemyIndex++) {
                // An enemy hits when it is in state 3, within its range along x and Fighter.rangeZ
                // along the depth axis, and far enough into its attack: stateTime at least 7 for
                // kinds 3 and 6, 4 for kinds 2 and 5, and 2 for kinds 1 and 4.
                if (enemies[enemyIndex].state == 3 && Math.abs(enemies[enemyIndex].diffX()) <= enemies[enemyIndex].range &&
                        Math.abs(enemies[enemyIndex].diffZ()) <= Fighter.rangeZ && enemies[enemyIndex].state == 3 &&
                        ((enemies[enemyIndex].kind == 3 || enemies[enemyIndex].kind == 6) && enemies[enemyIndex].stateTime >= 7 ||
                                (enemies[enemyIndex].kind == 2 || enemies[enemyIndex].kind == 5) && enemies[enemyIndex].stateTime >= 4 ||
                                (enemies[enemyIndex].kind == 1 || enemies[enemyIndex].kind == 4) && enemies[enemyIndex].stateTime >= 2)) {
                    // A hit puts the hero in flinch state 5 facing the enemy's direction and takes
                    // the enemy's level from hp. Flinching does not block further hits while the
                    // condition holds.
                    player.state = 5;
                    if (enemies[enemyIndex].facing) {
                        player.transform = player.rightTransform;
                    } else {
                        player.transform = player.leftTransform;
                    }
                    player.tick = 0;
                    SwordSprite.facingRight = enemies[enemyIndex].facing;
                    player.hp -= enemies[enemyIndex].level;
                }
            }
        }
        // Death needs hp below 0, so exactly 0 hp survives. With hp 3 and a level-3 hit, the hero
        // reaches 0 and keeps going.
        if (player.hp < 0) {
            state = 13;
            player.state = 4;
            frame = 0;
        }
    }

    /**
     * Called from outside this class. It marks the hero dead, then resetGame saves the score and
     * returns to the title.
     */
    public final void onGameOver() {
        player.state = 4;
        frame = 0;
        resetGame();
    }

    public final void run() {
        while (true) {
            // The controls hint (state 1004) can only start between 10 and 11 seconds after a new
            // game begins, and only in battle. newGameTime stays -1 until the first new game.
            if (newGameTime != -1L && System.currentTimeMillis() - newGameTime > 10000L &&
                    System.currentTimeMillis() - newGameTime < 11000L && state != 1004 &&
                    state == 4) {
                state = 1004;
            }
            try {
                // Sleeping first sets the pace of the loop. An interrupt is ignored and the loop
                // just continues.
                Thread.sleep(50L);
            } catch (InterruptedException ex) {
            }
            // While paused, neither commands nor paints are requested.
            if (!paused) {
                if (lastState != state) {
                    updateCommands();
                }
                lastState = state;
                // Loading takes an extra step here, through a paint served at once, so its frame
                // counter only advances on the event thread, with paint's Graphics.
                if (state == 20) {
                    repaint();
                    serviceRepaints();
                }
                repaint();
            }
        }
    }

    /**
     * Segment bookkeeping runs before spawning, so slots freed by a clear can be refilled in the
     * same tick. Each enemy then runs its three update steps.
     */
    private void updateAll() {
        updateStageSegments();
        checkStageTriggers();
        if (enemies != null) {
            for (int enemyIndex = 0; enemyIndex < enemies.length; enemyIndex++) {
                enemies[enemyIndex].updateActive();
                enemies[enemyIndex].chase();
                enemies[enemyIndex].think();
            }
        }
    }
    private void drawHud() {
        // Icon regions for the three attack kinds: kind 0 draws regions 3 and 2, kind 1 draws 2
        // and 4, and kind 2 draws 4 and 3.
        int weaponIcon = 0;
        int modeIcon = 1;
        if (SwordSprite.attackKind == 0) {
            weaponIcon = 3;
            modeIcon = 2;
        } else if (SwordSprite.attackKind == 1) {
            weaponIcon = 2;
            modeIcon = 4;
        } else if (SwordSprite.attackKind == 2) {
            weaponIcon = 4;
            modeIcon = 3;
        }
        sprites.drawRegion(graphics, 9, 0, 0);
        graphics.drawImage(hudImage, 20, 0, 0);
        graphics.setColor(16777215);
        // The bars sit under the stage, from y 22 + stage.heightPx + 7. The hp bar is hp × 92 /
        // maxHp wide, so 30 of 60 hp fills 46 of the 92 pixels.
        graphics.fillRect(22, hudImage.getHeight() + stage.heightPx + 7, 92, 18);
        graphics.setColor(16711680);
        graphics.fillRect(
                22,
                hudImage.getHeight() + stage.heightPx + 7,
                player.hp * 92 / player.maxHp,
                11
        );
        graphics.setColor(255);
        // The energy bar is as many pixels wide as the energy value. A negative or zero width
        // draws nothing.
        graphics.fillRect(27, hudImage.getHeight() + stage.heightPx + 21, player.energy, 6);
        sprites.drawRegion(graphics, 8, 0, hudImage.getHeight() + stage.heightPx - 2);
        sprites.drawRegion(graphics, 7, 135, hudImage.getHeight() + stage.heightPx - 7);
        sprites.drawRegion(graphics, weaponIcon, 139, hudImage.getHeight() + stage.heightPx + 11);
        // Regions 4, 3 and 2 stand for attack kinds 0, 1 and 2.
        sprites.drawRegion(graphics, 4 - SwordSprite.attackKind, 143, hudImage.getHeight() + stage.heightPx);
        sprites.drawRegion(graphics, modeIcon, 153, hudImage.getHeight() + stage.heightPx - 5);
    }
    /**
     * Segments are checked in order, and the first one that is active or cleared decides. An
     * active segment keeps the camera's right edge before its endX, while a cleared one lets it
     * move. Without segments, the camera stops 2 px short of the stage's right end.
     */
    public static boolean canScrollRight() {
        if (stage.segments != null) {
            for (int segmentIndex = 0; segmentIndex < stage.segments.length; segmentIndex++) {
                if (stage.segments[segmentIndex].state == 2) {
                    if (cameraX + screenWidth < stage.segments[segmentIndex].endX) {
                        return true;
                    }
                    return false;
                }
                if (stage.segments[segmentIndex].state == 3) {
                    return true;
                }
            }
            return false;
        }
        // Example: with a 500-pixel stage on a 176-pixel screen, scrolling is allowed while
        // cameraX < 322. One last step of animSpeed can move it a few pixels beyond.
        if (cameraX < stage.widthPx - screenWidth - 2) {
            return true;
        }
        return false;
    }
    /**
     * An active segment keeps the camera right of its startX. A cleared one allows left movement
     * only while the camera is past its startX; otherwise the search goes on.
     */
    public static boolean canScrollLeft() {
        if (stage.segments != null) {
            for (int segmentIndex = 0; segmentIndex < stage.segments.length; segmentIndex++) {
                if (stage.segments[segmentIndex].state == 2) {
                    if (cameraX > stage.segments[segmentIndex].startX) {
                        return true;
                    }
                    return false;
                }
                if (stage.segments[segmentIndex].state == 3 && cameraX > stage.segments[segmentIndex].startX) {
                    return true;
                }
            }
            return false;
        }
        if (cameraX > 0) {
            return true;
        }
        return false;
    }

    private void drawOptionBox(int y, int width, int height, int index) {
        graphics.setColor(255);
        // Centers the box horizontally: (176 − 74) >> 1 = 51 on a 176-pixel screen, with a second
        // outline 1 pixel outside.
        graphics.drawRoundRect(screenWidth - width >> 1, y - (height >> 1), width, height, 5, 5);
        graphics.drawRoundRect((screenWidth - width >> 1) - 1, y - (height >> 1) - 1, width + 2, height + 2, 5, 5);
        graphics.setColor(16711680);
        if (index == 2) {
            graphics.drawString(mainMenuItems[index], screenWidth >> 1, y - (height >> 1) + 3, 17);
            return;
        }
        graphics.drawString(mainMenuItems[index], screenWidth >> 1, y - (height >> 1) + 3, 17);
    }
    public static void resetClip() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException ex) {
            return null;
        }
    }
    /**
     * The bound must be positive. The result comes from the absolute value of a random int taken
     * modulo bound.
     */
    public static int randomInt(int bound) {
        return Math.abs(random.nextInt()) % bound;
    }
    private static void setSmallFont() {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
    }

    /**
     * Clears every command, then adds the set for the new screen. States not listed, such as
     * loading and the text screens, get no commands.
     */
    private void updateCommands() {
        removeCommand(menuCommand);
        removeCommand(okCommand);
        removeCommand(backCommand);
        removeCommand(exitCommand);
        removeCommand(soundCommand);
        removeCommand(menuBackCommand);
        switch (state) {
            case 2:
                addCommand(okCommand);
                addCommand(menuBackCommand);
                addCommand(exitCommand);
                return;
            case 4:
                addCommand(menuCommand);
                addCommand(menuBackCommand);
                return;
            case 5:
                addCommand(okCommand);
                addCommand(backCommand);
                return;
            case 6:
                addCommand(backCommand);
                addCommand(soundCommand);
                break;
            case 7:
            case 8:
            case 10:
                addCommand(backCommand);
                return;
            default:
                break;
        }
    }
    public final void commandAction(Command command, Displayable displayable) {
        // The form's back command is handled first because it is also of type BACK, and the BACK
        // branch below would not restore this canvas.
        if (command.equals(backCommandForm)) {
            // The state goes back before this canvas shows again, so that a paint in between
            // cannot open the form anew.
            goBack();
            Display.getDisplay(midlet).setCurrent(this);
            aboutForm = null;
            backCommandForm = null;
            return;
        }
        if (command.getCommandType() == Command.BACK) {
            goBack();
            return;
        }
        // In the pause menu, OK passes 1000 to the menu first, and confirmAction then passes it
        // again before acting.
        if (command.getCommandType() == Command.OK) {
            if (state == 5) {
                actionCode = 1000;
                menuResult = optionMenu.handleKey(actionCode);
            }
            confirmAction();
        }
    }

    /**
     * The resource is a 4-byte big-endian length, read with readInt, followed by the body, which
     * is read in full. An IOException yields null.
     */
    private static byte[] readResource(String resourcePath) {
        try {
            DataInputStream stream = new DataInputStream(
                    instance.getClass().getResourceAsStream(resourcePath)
            );
            byte[] bytes = new byte[stream.readInt()];
            stream.readFully(bytes);
            stream.close();
            return bytes;
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * The whole file is read once and kept. Each call then copies out one chunk by id, starting
     * the search at offset 0.
     */
    public static byte[] loadMapBytes(int id) {
        if (mapData == null) {
            mapData = readResource("/map.bin");
        }
        return readMapChunk(findMapOffset(0, id));
    }

    // Each chunk starts with a 16-bit id and a 16-bit length; returns the offset of the length field.
    private static int findMapOffset(int offset, int target) {
        int id = -1;
        int chunkSize = 0;
        // The loop has no end test of its own and stops only at the matching id. Example: for
        // bytes 00 05 00 02 aa bb 00 07 00 01 cc and target 7, it skips the chunk with id 5 and
        // size 2, reads id 7 at offset 6, and returns 8.
        while (id != target) {
            offset += chunkSize;
            id = ((mapData[offset++] & 255) << 8) +
                    (mapData[offset++] & 255);
            chunkSize = ((mapData[offset++] & 255) << 8) +
                    (mapData[offset++] & 255);
        }
        offset -= 2;
        return offset;
    }

    /**
     * offset must point at a chunk's 16-bit length. In the example above, offset 8 reads length 1
     * and copies the single byte at offset 10.
     */
    private static byte[] readMapChunk(int offset) {
        int length = ((mapData[offset++] & 255) << 8) +
                (mapData[offset++] & 255);
        byte[] bytes = new byte[length];
        System.arraycopy(mapData, offset, bytes, 0, length);
        return bytes;
    }
}
