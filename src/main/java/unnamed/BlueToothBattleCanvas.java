/*
 * Runs the game's front end on a fixed 240x320 full-screen canvas as a state machine keyed by
 * screenState: splash, loading bar, intro, main and pause menus, rules, about, scores, name entry,
 * opponent pick, Bluetooth host and join, activation and billing prompts, and a message log. Each
 * paint call draws the current screen and also advances timed transitions and network steps.
 * keyPressed mostly changes screenState or raises flags (pendingAdvance, selectRequested,
 * connectRequested, needsSetup) that the next paint consumes. The constructor loads art, the
 * looping MIDI player and the saved record. State 98 resets the shared HandDuelCanvas, drops menu
 * art and hands the display to it.
 */
package unnamed;

import fugu.control.BlueToothGameMIDlet;
import fugu.control.GameScreen;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;

public final class BlueToothBattleCanvas extends Canvas implements GameScreen
{

    /**
     * Colour for the selected menu entry and for message text; white.
     */
    int highlightColor = 0xffffff;
    private int elapsed = 0;
    /**
     * Rebuilt on every paint of the activation screens (777, 778, 799, 800) and passed to
     * drawPagedList.
     */
    private String[] messageLines;
    /**
     * Page count of the last list drawn by drawPagedList, rounded up from lines per page.
     */
    private int pageCount;
    private int menuIndex;
    /**
     * Five entries on screen 777. The first two are drawn left-aligned beside two small boxes; the
     * rest are centred below them.
     */
    private String[] activationOptions = {
        "移动用户", "联通用户", "激活", "输入识别码", "返回"
    };
    /**
     * Index into activationOptions. Up and down keys wrap it around both ends.
     */
    private int activationSelection;
    /**
     * Current screen code, read by both paint and keyPressed. It is public, so other classes can
     * set it to open a given screen here.
     */
    public int screenState;
    /**
     * 0 for single player and 1 for multiplayer, set on screen 40. After name entry it sends play
     * to opponent pick (41) or host/join (50), and on screen 14 it decides whether a Bluetooth
     * link is stopped.
     */
    public int gameMode;
    /**
     * Menu background behind most screens. Also handed to other classes through
     * getBackgroundImage.
     */
    private Image backgroundImage;
    /**
     * Full-screen intro art. It is nulled, with a gc request, the first time the main menu paints.
     */
    private Image introImage;
    private Image loadingImage;
    private Image logoImage;
    private Image okImage;
    private Image arrowLeftImage;
    private Image arrowRightImage;
    private Image buttonImage;
    private Image playAgainImage;
    private boolean soundEnabled;
    /**
     * Set by the select key on the rules (22), scores (24) and about (26) screens; the next paint
     * of that screen returns to the menu and clears it.
     */
    private boolean pendingAdvance;
    /**
     * Direction of the bouncing block in the waiting and searching animations: true while it moves
     * left.
     */
    private boolean progressReverse;
    /**
     * One-shot flag raised when host or join is chosen, so startServer or searchDevices runs only
     * on the first paint of state 51 or 52.
     */
    private boolean needsSetup;
    /**
     * Raised by select on the device list; the next paint of state 52 connects to the highlighted
     * device and clears it.
     */
    private boolean connectRequested;
    /**
     * Raised by select on the pause menu (4); paint acts on selectedIndex and then clears it.
     */
    private boolean selectRequested;
    /**
     * One cursor shared by every list screen. Transitions set it back to 0 so that a new list does
     * not start past its end.
     */
    private int selectedIndex;
    /**
     * 1-based page of the paged lists. The drawing helpers clamp it into 1..page count on every
     * draw, so keys may push it out of range freely.
     */
    private int pageNumber;
    /**
     * Frame counter reused by several screens: splash counts to 31, loading to 21 (it also sets
     * the bar width), intro to 61, and the waiting animations use it as the block's x offset.
     */
    private int animCounter;
    /**
     * Progress of loadMenuImages (1, 2, then 3 when done). Splash and loading do not move on until
     * it reads 3.
     */
    private int loadStage;
    /**
     * Seconds-like countdown shown after a Bluetooth link forms. It drops by one when tick is a
     * multiple of 10, so going from 10 to 0 takes about 100 paints.
     */
    private int countdown;
    /**
     * Paint counter that wraps to 0 after 2000. Used only for its multiples of 10.
     */
    private int tick;
    /**
     * Focus on the name-entry screen: 2 is the top key row, 3 the bottom row, 4 the OK button.
     * Left and right also cycle charSetIndex when it is 0.
     */
    private int inputMode;
    /**
     * Column of the highlighted key, 0..13. Column 13 is the wide SPACE key in the top row and the
     * DELETE key in the bottom row.
     */
    private int charCursor;
    /**
     * Number of filled slots in nameChars, from 0 to nameChars.length (8).
     */
    private int nameLength;
    private int charSetIndex;
    /**
     * Horizontal shift of the whole name-entry layout. With 32, key column 0 starts at x=35.
     */
    private int inputOffset;
    /**
     * Three opponent portraits for screen 41, loaded from /opp1.png to /opp3.png.
     */
    private Image opponentImages[];
    /**
     * Vertical shift of the message log. Each press moves it by 15 pixels, one line.
     */
    private int scrollOffset;
    /**
     * Six main-menu labels. Their order must match the cases of the select handler for state 2.
     * Entry 2 is rewritten when sound is toggled.
     */
    private String mainMenuItems[] = {
        "开始游戏", "游戏简介", "打开声音", "最高分", "关于蓝海信息公司", "退出游戏"
    };
    /**
     * Labels for the pause menu (state 4). Paint acts on index 0 resume, 1 restart, 2 menu, 3
     * quit.
     */
    private String pauseMenuItems[];
    private String rulesLines[];
    private String aboutLines[];
    private String modeItems[];
    private String hostJoinItems[];
    /**
     * 28 key labels. Indexes 0-12 are the top-row letters and 13 is SPACE; 14-26 are the
     * bottom-row letters and 27 is DELETE. Bottom-row column c maps to index c+14.
     */
    private String keyboardLabels[];
    /**
     * Characters typed so far, one per slot, at most 8.
     */
    private String nameChars[];
    /**
     * Name built from nameChars when OK is pressed. It is appended to, so it is reset to "" before
     * each new entry.
     */
    public String enteredName;
    private String deviceNames[];
    /**
     * Five stored names parsed from the saved record. They default to single letters when nothing
     * is saved.
     */
    public String gameInfo[];
    /**
     * Five stored scores parsed from the saved record. Screen 24 draws them.
     */
    public int scores[];
    /**
     * High-score screen created when star is pressed on screen 5. It is static so that screen can
     * be reached without this instance.
     */
    public static HighScoreCanvas overlayScreen;
    /**
     * Looping MIDI intro tune. It stays null if creation failed, and the music helpers check for
     * that.
     */
    private Player introPlayer;

    public BlueToothBattleCanvas()
    {
        highlightColor = 0xffffff;
        elapsed = 0;
        // The splash screen (2000) is the first state; it is set again after loading finishes.
        screenState = 2000;
        soundEnabled = true;
        countdown = 10;
        inputMode = 2;
        inputOffset = 32;
        opponentImages = new Image[3];
        pauseMenuItems = (new String[] {
            "继续", "重新开始", "菜单", "退出游戏"
        });
        rulesLines = (new String[] {
            "要成为比赛的胜利", "者首先要赢得3", "场胜利。可以", "选择你三种手势:", "1石头 2布 3剪刀。", " 在多人模式下，", "两个手机互相连", "线请保持蓝牙运", "行正常"
        });
        aboutLines = (new String[] {
            "难道你不知道蓝海", "的美妙绝伦吗？现", "在就让我们来体", "验下蓝海的游", "戏吧，还等什么？", "！来吧—— ", "www.gamestudio.example"
        });
        modeItems = (new String[] {
            "单人模式", "多人模式"
        });
        hostJoinItems = (new String[] {
            "创建游戏", "加入游戏"
        });
        keyboardLabels = (new String[] {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "SPACE", "N", "O", "P", "Q", 
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "DELETE"
        });
        nameChars = new String[8];
        enteredName = "";
        gameInfo = (new String[] {
            "A", "B", "C", "D", "E"
        });
        scores = new int[5];
        // All drawing uses fixed 240x320 coordinates, so full-screen mode is needed for the layout
        // to line up.
        setFullScreenMode(true);
        loadingImage = ImageLoader.loadImage("/loading.png");
        logoImage = ImageLoader.loadImage("/logo128.png");
        introImage = ImageLoader.loadImage("/intro.png");
        // A failure to build the player is only printed, leaving introPlayer null and the game
        // silent.
        try
        {
            InputStream inputstream = getClass().getResourceAsStream("/intro.mid");
            introPlayer = Manager.createPlayer(inputstream, "audio/midi");
            introPlayer.prefetch();
            introPlayer.realize();
            // A loop count of -1 makes the tune repeat until stopped.
            introPlayer.setLoopCount(-1);
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        catch(MediaException mediaexception)
        {
            mediaexception.printStackTrace();
        }
        // GameDataStore.load fills the static savedData that the parse below reads.
        GameDataStore.load();
        System.out.println((new StringBuffer("gameData:")).append(GameDataStore.savedData).toString());
        // record layout: five name/score pairs followed by the saved player settings, each field ended by its own separator
        if(GameDataStore.savedData != null && !GameDataStore.savedData.equals(""))
            try
            {
                // Each field runs from just after one separator to the next, in the order @ / * ~
                // ^ ( ) ! # % & $ + = -. indexOf finds the first occurrence of each. For example
                // "AA@5/BB*3~..." gives gameInfo[0]="AA", scores[0]=5, gameInfo[1]="BB",
                // scores[1]=3. A missing separator or a non-numeric score throws; the catch below
                // keeps fields already parsed and leaves the rest at their defaults.
                gameInfo[0] = GameDataStore.savedData.substring(0, GameDataStore.savedData.indexOf('@'));
                scores[0] = Integer.parseInt(GameDataStore.savedData.substring(GameDataStore.savedData.indexOf('@') + 1, GameDataStore.savedData.indexOf('/')));
                gameInfo[1] = GameDataStore.savedData.substring(GameDataStore.savedData.indexOf('/') + 1, GameDataStore.savedData.indexOf('*'));
                scores[1] = Integer.parseInt(GameDataStore.savedData.substring(GameDataStore.savedData.indexOf('*') + 1, GameDataStore.savedData.indexOf('~')));
                gameInfo[2] = GameDataStore.savedData.substring(GameDataStore.savedData.indexOf('~') + 1, GameDataStore.savedData.indexOf('^'));
                scores[2] = Integer.parseInt(GameDataStore.savedData.substring(GameDataStore.savedData.indexOf('^') + 1, GameDataStore.savedData.indexOf('(')));
                gameInfo[3] = GameDataStore.savedData.substring(GameDataStore.savedData.indexOf('(') + 1, GameDataStore.savedData.indexOf(')'));
                scores[3] = Integer.parseInt(GameDataStore.savedData.substring(GameDataStore.savedData.indexOf(')') + 1, GameDataStore.savedData.indexOf('!')));
                gameInfo[4] = GameDataStore.savedData.substring(GameDataStore.savedData.indexOf('!') + 1, GameDataStore.savedData.indexOf('#'));
                scores[4] = Integer.parseInt(GameDataStore.savedData.substring(GameDataStore.savedData.indexOf('#') + 1, GameDataStore.savedData.indexOf('%')));
                // The tail of the record holds the player name, two saved options and the win and
                // loss totals, all stored as strings on the MIDlet. State 98 later parses the
                // totals as integers.
                BlueToothGameMIDlet.playerName = GameDataStore.savedData.substring(GameDataStore.savedData.indexOf('%') + 1, GameDataStore.savedData.indexOf('&'));
                BlueToothGameMIDlet.savedSetting = GameDataStore.savedData.substring(GameDataStore.savedData.indexOf('&') + 1, GameDataStore.savedData.indexOf('$'));
                BlueToothGameMIDlet.savedOption = GameDataStore.savedData.substring(GameDataStore.savedData.indexOf('$') + 1, GameDataStore.savedData.indexOf('+'));
                BlueToothGameMIDlet.savedWins = GameDataStore.savedData.substring(GameDataStore.savedData.indexOf('+') + 1, GameDataStore.savedData.indexOf('='));
                BlueToothGameMIDlet.savedLosses = GameDataStore.savedData.substring(GameDataStore.savedData.indexOf('=') + 1, GameDataStore.savedData.indexOf('-'));
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        // Loaded synchronously, so loadStage is already 3 before the first paint and the splash
        // waits only on its frame count.
        loadMenuImages();
        screenState = 2000;
    }

    /**
     * Loads every menu image and steps loadStage 1, 2, 3. It must run again after
     * releaseMenuImages before any menu screen paints, because Graphics.drawImage throws
     * NullPointerException on a null image.
     */
    public final void loadMenuImages()
    {
        backgroundImage = ImageLoader.loadImage("/menu.png");
        okImage = ImageLoader.loadImage("/imgok.png");
        arrowLeftImage = ImageLoader.loadImage("/arr-l.png");
        loadStage = 1;
        arrowRightImage = ImageLoader.loadImage("/arr-r.png");
        buttonImage = ImageLoader.loadImage("/btn0.png");
        ImageLoader.loadImage("/btn1.png");
        playAgainImage = ImageLoader.loadImage("/playagain.png");
        loadStage = 2;
        for(int i = 0; i < opponentImages.length; i++)
            opponentImages[i] = ImageLoader.loadImage((new StringBuffer("/opp")).append(i + 1).append(".png").toString());

        loadStage = 3;
    }

    /**
     * Drops the menu art so its memory can be reclaimed before the game canvas loads its own
     * images. Pause-resume and state 98 call it right before gameCanvas.loadImages.
     */
    private void releaseMenuImages()
    {
        backgroundImage = null;
        okImage = null;
        arrowLeftImage = null;
        arrowRightImage = null;
        buttonImage = null;
        playAgainImage = null;
        for(int i = 0; i < opponentImages.length; i++)
            opponentImages[i] = null;

    }

    /**
     * Draws the screen for screenState and, on several screens, also advances that screen's state.
     * Anchors used: 3 is HCENTER|VCENTER, 17 TOP|HCENTER, 20 TOP|LEFT, 24 TOP|RIGHT, 33
     * BOTTOM|HCENTER.
     */
    protected final void paint(Graphics g)
    {
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Clears the full fixed area each frame, since every screen draws over black or its own
        // fill.
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // tick wraps at 2000 so the countdown tests stay small; 2000 is a multiple of 10, so the
        // rhythm holds across the wrap.
        if(tick < 2000)
            tick++;
        else
            tick = 0;
        switch(screenState)
        {
        case 2000: 
            // Shows the logo for 31 frames, then moves to loading once loadStage is 3, resetting
            // the shared counter for the next screen.
            if(animCounter <= 30)
            {
                animCounter++;
                System.out.println((new StringBuffer("count=")).append(animCounter).toString());
            }
            g.setColor(0xffffff);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(logoImage, 120, 160, 3);
            System.out.println("logo");
            if(animCounter > 30)
            {
                if(loadStage == 3)
                {
                    animCounter = 0;
                    screenState = 0;
                    System.out.println((new StringBuffer("count1=")).append(animCounter).toString());
                }
                return;
            }
            System.out.println((new StringBuffer("count==>")).append(animCounter).toString());
            return;

        case 0:
            // The bar fills 5 pixels per frame: after 21 frames it is 105 wide, just inside the
            // 106-wide outline at x=68.
            if(animCounter <= 20)
                animCounter++;
            g.setColor(0xffffff);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(loadingImage, 120, 160, 3);
            g.setColor(0);
            g.drawRect(68, 234, 106, 8);
            g.setColor(0xff0000);
            g.fillRect(69, 235, animCounter * 5, 7);
            if(animCounter > 20)
            {
                // Starts the intro tune once the bar is full, if sound is on. The state then
                // changes at once, because loading already finished in the constructor.
                if(soundEnabled)
                {
                    startMusic();
                    System.out.println("play intro sound");
                }
                if(loadStage == 3)
                {
                    animCounter = 0;
                    screenState = 1;
                    return;
                }
            }
            return;

        case 1:
            // The intro shows for 60 frames before the main menu; select also skips it.
            animCounter++;
            g.drawImage(introImage, 0, 0, 20);
            if(animCounter > 60)
                screenState = 2;
            return;

        case 2:
            // Frees the intro art the first time the menu appears; later paints skip this.
            if(introImage != null)
            {
                introImage = null;
                System.gc();
            }
            g.drawImage(backgroundImage, 0, 0, 20);
            for(int i = 0; i < mainMenuItems.length; i++)
                if(i == selectedIndex)
                {
                    g.setColor(highlightColor);
                    g.drawString(mainMenuItems[i], 120, 108 + i * 20, 17);
                } else
                {
                    g.setColor(0);
                    g.drawString(mainMenuItems[i], 120, 110 + i * 20, 17);
                }

            return;

        case 4:
            g.drawImage(backgroundImage, 0, 0, 20);
            for(int j = 0; j < pauseMenuItems.length; j++)
                if(j == selectedIndex)
                {
                    g.setColor(highlightColor);
                    g.drawString(pauseMenuItems[j], 120, 108 + j * 25, 17);
                } else
                {
                    g.setColor(0);
                    g.drawString(pauseMenuItems[j], 120, 110 + j * 25, 17);
                }

            // Select on the pause menu is applied here, during paint, not in keyPressed.
            if(selectRequested)
            {
                switch(selectedIndex)
                {
                // Resume: frees menu art, reloads game art, and switches the display back to the
                // game canvas in game mode 2.
                case 0:
                    selectedIndex = 0;
                    releaseMenuImages();
                    BlueToothGameMIDlet.gameCanvas.loadImages();
                    BlueToothGameMIDlet.screenMode = 2;
                    BlueToothGameMIDlet.display.setCurrent(BlueToothGameMIDlet.gameCanvas);
                    break;

                // Restart goes back to opponent selection.
                case 1:
                    selectedIndex = 0;
                    screenState = 41;
                    break;

                case 2:
                    selectedIndex = 0;
                    screenState = 2;
                    break;

                // Quit saves the data form in mode 1, asks the platform to open the portal, and
                // ends the MIDlet even if that request fails.
                case 3:
                    BlueToothGameMIDlet.instance.dataForm.mode = 1;
                    BlueToothGameMIDlet.instance.dataForm.save();
                    try
                    {
                        BlueToothGameMIDlet.instance.platformRequest("http://wap.gameportal.example");
                    }
                    catch(ConnectionNotFoundException connectionnotfoundexception)
                    {
                        connectionnotfoundexception.printStackTrace();
                    }
                    BlueToothGameMIDlet.instance.notifyDestroyed();
                    break;
                }
                selectRequested = false;
            }
            return;

        // Prompt before the online leaderboard: star opens the high-score screen, pound returns to
        // the menu.
        case 5:
            g.drawImage(backgroundImage, 0, 0, 20);
            g.setColor(0xec3535);
            g.fillRect(0, 55, 240, 240);
            g.setColor(highlightColor);
            g.drawString("全球积分榜", 120, 120, 17);
            g.drawString("依赖您的手", 120, 135, 17);
            g.drawString("机支持网络", 120, 150, 17);
            g.drawString("功能的基础上", 120, 165, 17);
            g.setColor(0);
            g.drawString("返回(#)", 200, 290, 17);
            g.drawString("继续(*)", 45, 290, 17);
            return;

        // Yes/no prompt: star opens a new data form, pound moves on to the play-again screen (14).
        case 13:
            g.drawImage(backgroundImage, 0, 0, 20);
            g.setColor(0xec3535);
            g.fillRect(0, 55, 240, 240);
            g.setColor(highlightColor);
            g.drawString("来进行你的", 120, 130, 17);
            g.drawString("游戏吧，和", 120, 145, 17);
            g.drawString("全世界的玩", 120, 160, 17);
            g.drawString("家争个高低", 120, 175, 17);
            g.setColor(0);
            g.drawString("是(*)", 25, 280, 17);
            g.drawString("否(#)", 210, 280, 17);
            return;

        // Play-again prompt: star restarts through state 98, pound returns to the menu.
        case 14:
            g.drawImage(backgroundImage, 0, 0, 20);
            g.drawImage(playAgainImage, 120, 160, 3);
            g.setColor(0);
            g.drawString("是(*)", 25, 290, 17);
            g.drawString("否(#)", 210, 290, 17);
            return;

        case 22:
            g.drawImage(backgroundImage, 0, 0, 20);
            g.setColor(0xec3535);
            g.fillRect(0, 55, 240, 240);
            g.setColor(highlightColor);
            for(int k = 0; k < rulesLines.length; k++)
                g.drawString(rulesLines[k], 120, 98 + k * 20, 17);

            if(pendingAdvance)
            {
                screenState = 2;
                pendingAdvance = false;
            }
            return;

        // Draws the five stored scores in a right column and the ranks 1-5 in a left column, 17
        // pixels apart, starting at y=140.
        case 24:
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(backgroundImage, 0, 0, 20);
            g.setColor(0);
            g.drawRect(45, 100, 150, 150);
            g.setColor(0xec3535);
            g.fillRect(46, 101, 149, 149);
            hud.setStyle(GameScreen.hudBackground);
            for(int l = 0; l < 5; l++)
                hud.drawString(g, String.valueOf(scores[l]), 175, 140 + l * 17, 17);

            for(int i1 = 0; i1 < 5; i1++)
            {
                hud.drawString(g, String.valueOf(i1 + 1), 70, 140 + i1 * 17, 17);
            }

            if(pendingAdvance)
            {
                screenState = 2;
                pendingAdvance = false;
            }
            return;

        case 26:
            g.drawImage(backgroundImage, 0, 0, 20);
            g.setColor(0xec3535);
            g.fillRect(0, 55, 240, 240);
            g.setColor(highlightColor);
            for(int j1 = 0; j1 < aboutLines.length; j1++)
                g.drawString(aboutLines[j1], 120, 108 + j1 * 20, 17);

            if(pendingAdvance)
            {
                screenState = 2;
                pendingAdvance = false;
            }
            return;

        case 29:
            g.drawImage(backgroundImage, 0, 0, 20);
            hud.setStyle(GameScreen.hudBackground);
            // Only modes 2-4 draw the name editor; any other mode leaves just the background.
            switch(inputMode)
            {
            case 2:
            case 3:
            case 4:
                g.drawImage(okImage, 71 + inputOffset, 180, 20);
                g.setColor(0, 0, 0);
                g.fillRect(28 + inputOffset, 95, 120, 15);
                g.setColor(255, 255, 255);
                g.drawRect(28 + inputOffset, 95, 120, 15);
                // Typed characters are drawn 6 pixels apart from x=30+inputOffset, which is 62
                // with the default offset of 32.
                if(nameLength > 0)
                {
                    for(int l1 = 0; l1 < nameLength; l1++)
                        if(nameChars[l1] != null)
                            MenuFont.drawMixedText(g, nameChars[l1], ((62 + l1 * 6) - 32) + inputOffset, 98, 0, MenuFont.helpWhite);

                }
                // Draws 14 columns of two rows. Column i of the first 13 sits at
                // x=10*i+3+inputOffset (35 to 155 with offset 32). Column 13 is a wider cell at
                // 133+inputOffset: 34 wide for SPACE on top and 39 for DELETE below.
                for(int i2 = 0; i2 < 14; i2++)
                {
                    if(i2 < 13)
                    {
                        g.setColor(0, 0, 0);
                        g.fillRect(((40 + i2 * 10) - 2 - 35) + inputOffset, 133, 9, 13);
                        g.fillRect(((40 + i2 * 10) - 2 - 35) + inputOffset, 153, 9, 13);
                    } else
                    {
                        g.setColor(0, 0, 0);
                        g.fillRect(133 + inputOffset, 133, 34, 13);
                        g.fillRect(133 + inputOffset, 153, 39, 13);
                    }
                    MenuFont.drawMixedText(g, keyboardLabels[i2], ((40 + i2 * 10) - 35) + inputOffset, 135, 0, MenuFont.helpWhite);
                    MenuFont.drawMixedText(g, keyboardLabels[i2 + 14], ((40 + i2 * 10) - 35) + inputOffset, 155, 0, MenuFont.helpWhite);
                }

                // The blue outline marks the focused key in the row named by inputMode, or the OK
                // button in mode 4. Its x uses the same formula as the cells, so column 13 lands
                // on the wide cell at 165.
                switch(inputMode)
                {
                case 2:
                    g.setColor(0, 0, 255);
                    if(charCursor >= 0 && charCursor <= 13)
                        if(charCursor == 13)
                            g.drawRect((((40 + 10 * charCursor) - 2) - 35) + inputOffset, 133, 34, 13);
                        else
                            g.drawRect((((40 + 10 * charCursor) - 2) - 35) + inputOffset, 133, 9, 13);
                    break;

                case 3:
                    g.setColor(0, 0, 255);
                    if(charCursor >= 0 && charCursor <= 13)
                        if(charCursor == 13)
                            g.drawRect((((40 + 10 * charCursor) - 2) - 35) + inputOffset, 153, 39, 13);
                        else
                            g.drawRect((((40 + 10 * charCursor) - 2) - 35) + inputOffset, 153, 9, 13);
                    break;

                case 4:
                    g.setColor(0, 0, 255);
                    g.drawRect(71 + inputOffset, 180, 32, 16);
                    break;
                }
                return;
            }
            return;

        case 40:
            g.drawImage(backgroundImage, 0, 0, 20);
            // Mode choice; the footer tells players to let the other phone host if creating fails.
            for(int j2 = 0; j2 < modeItems.length; j2++)
                if(selectedIndex == j2)
                {
                    g.setColor(highlightColor);
                    g.drawString(modeItems[j2], 120, 144 + j2 * 25, 17);
                } else
                {
                    g.setColor(0);
                    g.drawString(modeItems[j2], 120, 146 + j2 * 25, 17);
                }

            g.setColor(0);
            g.fillRect(0, 270, 240, 50);
            g.setColor(highlightColor);
            g.drawString("如果您的手机无法", 120, 275, 17);
            g.drawString("创建游戏,可以让", 120, 285, 17);
            g.drawString("你的朋友创建", 120, 295, 17);
            return;

        case 41:
            g.drawImage(backgroundImage, 0, 0, 20);
            // Shows the portrait for selectedIndex (0..2). Each arrow is hidden at its end of the
            // range.
            g.drawImage(opponentImages[selectedIndex], 120, 160, 3);
            if(selectedIndex != 2)
                g.drawImage(arrowRightImage, 200, 160, 3);
            if(selectedIndex != 0)
                g.drawImage(arrowLeftImage, 40, 160, 3);
            return;

        case 50:
            g.drawImage(backgroundImage, 0, 0, 20);
            for(int k2 = 0; k2 < hostJoinItems.length; k2++)
                if(selectedIndex == k2)
                {
                    g.setColor(highlightColor);
                    g.drawString(hostJoinItems[k2], 120, 144 + k2 * 25, 17);
                } else
                {
                    g.setColor(0);
                    g.drawString(hostJoinItems[k2], 120, 146 + k2 * 25, 17);
                }

            return;

        case 51:
            g.drawImage(backgroundImage, 0, 0, 20);
            // Opens the server once, on the first paint after "create game" was chosen.
            if(needsSetup)
            {
                BlueToothGameMIDlet.instance.startServer();
                needsSetup = false;
            }
            // Polled every paint: null means no client has joined yet.
            String clientName = BlueToothGameMIDlet.instance.getClientName();
            if(clientName != null)
            {
                BlueToothGameMIDlet.connected = true;
                g.setColor(highlightColor);
                g.drawString((new StringBuffer("--")).append(clientName).append("--").toString(), 120, 210, 17);
                g.drawString("已加入游戏", 120, 220, 17);
                g.drawString((new StringBuffer("--")).append(countdown).append("--").toString(), 120, 160, 17);
                // Once a client joins, counts down, then reads what the client sent. If no valid
                // name record has arrived, the countdown restarts at 10 and the read is tried
                // again.
                if(countdown > 0 && tick % 10 == 0)
                    countdown--;
                if(countdown == 0)
                {
                    countdown = 10;
                    byte data[] = BlueToothGameMIDlet.instance.readServerData();
                    if(hasNameRecord(data))
                        try
                        {
                            String text = new String(data, 0, data.length, "iso-8859-1");
                            System.out.println((new StringBuffer("server:name=")).append(text).toString());
                            // The first byte is an ASCII digit that counts itself plus the name
                            // bytes. For "4Bob" the length is 4 and the name is the 3 bytes from
                            // index 1, "Bob". hasNameRecord already ensured the digit is 1..9 and
                            // no larger than the array, so both parseInt and the slice stay in
                            // range.
                            int length = Integer.parseInt(text.substring(0, 1));
                            System.out.println((new StringBuffer("the length is:")).append(length).toString());
                            String name = new String(data, 1, length - 1);
                            System.out.println((new StringBuffer("new name is:")).append(name).toString());
                            BlueToothGameMIDlet.gameCanvas.remoteName = name;
                            System.out.println((new StringBuffer("server name length=")).append(BlueToothGameMIDlet.gameCanvas.remoteName.length()).toString());
                            // Goes to state 98 as soon as a name is decoded, which starts the
                            // match.
                            if(data[0] != 0)
                                screenState = 98;
                        }
                        catch(UnsupportedEncodingException unsupportedencodingexception)
                        {
                            unsupportedencodingexception.printStackTrace();
                        }
                }
            } else
            {
                g.setColor(highlightColor);
                g.drawString("等待玩家加入", 120, 210, 17);
                g.setColor(0x46a1cb);
                g.drawRect(59, 160, 120, 30);
                g.setColor(0xffffff);
                g.fillRect(60, 161, 119, 29);
                g.setColor(0x456ae1);
                // Block animation: the offset steps by 2 while 60+offset stays below 145, so it
                // turns at 86. It then steps back down to 2 and turns again, keeping the 30-pixel
                // block inside the 120-wide box.
                g.fillRect(60 + animCounter, 161, 30, 29);
                if(progressReverse)
                {
                    if(animCounter > 2)
                        animCounter -= 2;
                    else
                        progressReverse = false;
                } else
                if(60 + animCounter < 145)
                    animCounter += 2;
                else
                    progressReverse = true;
            }
            // The cancel hint shows only before a link exists, matching the pound handler, which
            // stops the server only while not connected.
            if(!BlueToothGameMIDlet.connected)
            {
                g.setColor(0);
                g.drawString("取消(#)", 210, 295, 17);
            }
            return;

        case 52:
            g.drawImage(backgroundImage, 0, 0, 20);
            // Starts the device search once, on the first paint after "join game" was chosen.
            if(needsSetup)
            {
                BlueToothGameMIDlet.instance.searchDevices();
                needsSetup = false;
            }
            // Re-read every paint, so the list grows as the search reports devices; null means
            // none yet.
            deviceNames = BlueToothGameMIDlet.instance.getDeviceNames();
            // The connection is made here, one paint after select set the flag, using the
            // highlighted device name.
            if(connectRequested)
            {
                if(deviceNames != null)
                    BlueToothGameMIDlet.instance.connectTo(deviceNames[selectedIndex]);
                connectRequested = false;
            }
            if(BlueToothGameMIDlet.connected)
            {
                g.setColor(highlightColor);
                g.drawString("连接成功", 120, 210, 17);
                g.drawString((new StringBuffer("--")).append(countdown).append("--").toString(), 120, 160, 17);
                if(countdown > 0 && tick % 10 == 0)
                    countdown--;
                // After the countdown the connected flag is cleared and the host's data is read.
                // The same length-prefixed name format is decoded as on the host side.
                if(countdown == 0)
                {
                    BlueToothGameMIDlet.connected = false;
                    countdown = 10;
                    byte data[] = BlueToothGameMIDlet.instance.readClientData();
                    if(hasNameRecord(data))
                        try
                        {
                            String text = new String(data, 0, data.length, "iso-8859-1");
                            System.out.println((new StringBuffer("client:name=")).append(text).toString());
                            int length = Integer.parseInt(text.substring(0, 1));
                            System.out.println((new StringBuffer("the length is:")).append(length).toString());
                            String name = new String(data, 1, length - 1);
                            System.out.println((new StringBuffer("new name is:")).append(name).toString());
                            BlueToothGameMIDlet.gameCanvas.remoteName = name;
                            System.out.println((new StringBuffer("client name length=")).append(BlueToothGameMIDlet.gameCanvas.remoteName.length()).toString());
                            if(data[0] != 0)
                                screenState = 98;
                        }
                        catch(UnsupportedEncodingException unsupportedencodingexception)
                        {
                            unsupportedencodingexception.printStackTrace();
                        }
                }
            } else
            if(deviceNames != null)
            {
                g.setColor(highlightColor);
                g.drawString("设备名称", 120, 120, 17);
                for(int i5 = 0; i5 < deviceNames.length; i5++)
                    drawDeviceList(g, deviceNames, 120, 150, 4, 25);

            } else
            {
                g.setColor(highlightColor);
                g.drawString("查找蓝牙设备", 120, 210, 17);
                // Same bouncing-block animation as the waiting screen, shown until a device list
                // is available.
                g.setColor(0x46a1cb);
                g.drawRect(59, 160, 120, 30);
                g.setColor(0xffffff);
                g.fillRect(60, 161, 119, 29);
                g.setColor(0x456ae1);
                g.fillRect(60 + animCounter, 161, 30, 29);
                if(progressReverse)
                {
                    if(animCounter > 2)
                        animCounter -= 2;
                    else
                        progressReverse = false;
                } else
                if(60 + animCounter < 145)
                    animCounter += 2;
                else
                    progressReverse = true;
            }
            if(!BlueToothGameMIDlet.connected)
            {
                g.setColor(0);
                g.drawString("返回(#)", 210, 295, 17);
            }
            return;

        case 98:
            // Runs once when a match starts: the match flags, selections, counters and timers of
            // the shared game canvas are cleared first, so nothing from a previous match leaks in.
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            hud.setStyle(GameScreen.hudBackground);
            hud.drawString(g, "loading...", 120, 210, 17);
            // reset the game canvas for a new match
            HandDuelCanvas gameCanvas = BlueToothGameMIDlet.gameCanvas;
            gameCanvas.gameOver = false;
            gameCanvas.roundActive = true;
            gameCanvas.localReady = false;
            gameCanvas.oppReady = false;
            gameCanvas.reveal = false;
            gameCanvas.lastRoundWon = false;
            gameCanvas.resultPending = false;
            gameCanvas.spinning = false;
            gameCanvas.paused = false;
            gameCanvas.exitRequested = false;
            gameCanvas.clientSendPending = false;
            gameCanvas.canSelect = true;
            gameCanvas.serverSendPending = false;
            gameCanvas.connectionLost = false;
            gameCanvas.mySelection = 0;
            gameCanvas.oppSelection = 0;
            gameCanvas.myWins = 0;
            gameCanvas.oppWins = 0;
            gameCanvas.localChoice = 0;
            gameCanvas.frameCount = 0;
            gameCanvas.spinCount = 0;
            gameCanvas.revealTimer = 0;
            gameCanvas.readyTimer = 0;
            gameCanvas.myScore = 0;
            gameCanvas.oppScore = 0;
            gameCanvas.totalScore = 0;
            gameCanvas.readyStage = 0;
            gameCanvas.readyFrames = 0;
            gameCanvas.endDelay = 0;
            gameCanvas.reconnectCountdown = 10;
            // Menu art is released before the game art is loaded, so both sets are not held at
            // once.
            releaseMenuImages();
            // savedWins and savedLosses must hold decimal integers here, or parseInt throws inside
            // paint.
            BlueToothGameMIDlet.gameCanvas.myScore = Integer.parseInt(BlueToothGameMIDlet.savedWins);
            BlueToothGameMIDlet.gameCanvas.oppScore = Integer.parseInt(BlueToothGameMIDlet.savedLosses);
            BlueToothGameMIDlet.gameCanvas.totalScore = BlueToothGameMIDlet.gameCanvas.myScore + BlueToothGameMIDlet.gameCanvas.oppScore;
            BlueToothGameMIDlet.gameCanvas.loadImages();
            BlueToothGameMIDlet.display.setCurrent(BlueToothGameMIDlet.gameCanvas);
            // The display switches away, so this canvas stops painting and screenState stays 98
            // until changed.
            BlueToothGameMIDlet.screenMode = 2;
            return;

        case 777: // '\u0309'
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 320);
            messageLines = (new String[] {
                "此游戏未激活", "请点激活按钮激活游戏", "输入手机识别码"
            });
            // Three lines, 7 per page, fit on one page starting at y=15.
            drawPagedList(g, messageLines, 15, 7);
            g.setColor(0xff0000);
            g.fillRect(75, 80, 10, 10);
            g.setColor(255, 255, 255);
            g.drawRect(75, 98, 10, 10);
            // Selected option in red, others in white. Options 0 and 1 sit at x=90, y=80 and 98,
            // beside the boxes; options 2-4 are centred at y=130, 148 and 166.
            for(int j3 = 0; j3 < activationOptions.length; j3++)
            {
                if(j3 == activationSelection)
                    g.setColor(255, 0, 0);
                else
                    g.setColor(255, 255, 255);
                if(j3 <= 1)
                    g.drawString(activationOptions[j3], 90, 80 + j3 * 18, 20);
                else
                    g.drawString(activationOptions[j3], 120, 130 + j3 * 18 - 36, 17);
            }

            return;

        case 778: // '\u030A'
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 320);
            messageLines = (new String[] {
                "整个过程中您的手", "机将向游戏激活平", "台发送激活请求一", "次，平台接收到您", "的请求后，将回复", "您一条手机识别码", "信息，您可在游戏", "验证界面输入手机", "识别码激活游戏。", "您需为获得手机识", "别码支付1-2元。", "继续激活？"
            });
            // Twelve lines at 6 per page make two pages; the up and down keys move pageNumber
            // between them.
            drawPagedList(g, messageLines, 30, 6);
            g.setColor(255, 255, 255);
            g.drawString("继续(*)", 0, 300, 20);
            g.drawString("退出(#)", 240, 300, 24);
            return;

        case 799: // '\u031F'
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 320);
            messageLines = (new String[] {
                "对不起，验证有误！", "请重新输入！"
            });
            drawPagedList(g, messageLines, 30, 6);
            g.setColor(255, 255, 255);
            g.drawString("菜单(*)", 0, 300, 20);
            g.drawString("重新输入(#)", 240, 300, 24);
            return;

        case 800: 
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 320);
            messageLines = (new String[] {
                "恭喜！", "游戏已经激活"
            });
            drawPagedList(g, messageLines, 30, 6);
            g.setColor(255, 255, 255);
            g.drawString("菜单(*)", 0, 300, 20);
            g.drawString("进入游戏(#)", 240, 300, 24);
            return;

        case 100:
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 320);
            // Debug log. The 15-pixel scroll only decides which lines fall between y=50 and 275
            // and so are drawn.
            String messages[] = MessageLog.getMessages();
            if(messages != null)
            {
                MenuFont.drawCenteredUpper(g, (new StringBuffer("total info=")).append(messages.length).toString(), 120, 35, 20, 0, MenuFont.menuBlue);
                for(int i = 0; i < messages.length; i++)
                    if(50 + i * 15 + scrollOffset >= 50 && 50 + i * 15 + scrollOffset <= 275)
                        MenuFont.drawMixedText(g, messages[i], 120, 50 + i * 15 + scrollOffset, 20, MenuFont.helpWhite);

            }
            return;

        // Billing consent screen: star or 5 sends the request, pound opens the portal and quits.
        case -1: // '\uFFFF'
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(255, 255, 255);
            g.drawString("点击'确定',可开", 120, 0, 17);
            g.drawString("通游戏.信息费1", 120, 20, 17);
            g.drawString("元/条(共2条,合计", 120, 40, 17);
            g.drawString("2元),不含通信费,", 120, 60, 17);
            g.drawString("客服:4001234567", 120, 80, 17);
            g.drawString("确定(*)", 5, 300, 20);
            g.drawString("退出(#)", 235, 300, 24);
            return;

        case -2: // '\uFFFE'
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(255, 255, 255);
            g.drawString("按操控杆或5", 120, 30, 17);
            g.drawString("开始游戏", 120, 50, 17);
            return;

        case -3: // '\uFFFD'
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(255, 255, 255);
            // Both lines share y=160; their anchors put the first just above that line and the
            // second just below it.
            g.drawString("付费失败！", 120, 160, 33);
            g.drawString("退出重试！", 120, 160, 17);
            return;
        }
    }

    /**
     * Maps keys to actions per screen. Each negative code shares a case with a standard key: -6
     * with star, -7 with pound, -5 with 5, -4 with 6, -3 with 4, -2 with 8, -1 with 2. Within a
     * case the screen checks are plain ifs run in order, so a state set by one check is seen by
     * any later check; their order keeps one press from triggering two screens.
     */
    protected final void keyPressed(int keycode)
    {
        switch(keycode)
        {
        default:
            break;

        case -6:
        case Canvas.KEY_STAR:
            // State 25 has no drawing here; the new high-score screen takes the display. Stage 1
            // selects what it shows first.
            if(screenState == 5)
            {
                screenState = 25;
                overlayScreen = new HighScoreCanvas(this);
                overlayScreen.stage = 1;
                BlueToothGameMIDlet.display.setCurrent(overlayScreen);
            }
            // Play again: stops any win or lose sound of the finished match before state 98 resets
            // it.
            if(screenState == 14)
            {
                screenState = 98;
                try
                {
                    if(BlueToothGameMIDlet.gameCanvas.gameWinPlayer != null)
                        BlueToothGameMIDlet.gameCanvas.gameWinPlayer.stop();
                    if(BlueToothGameMIDlet.gameCanvas.gameLosePlayer != null)
                        BlueToothGameMIDlet.gameCanvas.gameLosePlayer.stop();
                }
                catch(MediaException mediaexception)
                {
                    mediaexception.printStackTrace();
                }
            }
            if(screenState == 13)
            {
                BlueToothGameMIDlet.instance.dataForm = new GameDataStore();
                BlueToothGameMIDlet.display.setCurrent(BlueToothGameMIDlet.instance.dataForm);
            }
            if(screenState == -1)
            {
                // Sends the billing request; the return skips the rest of this case.
                BlueToothGameMIDlet.instance.billing.request();
                return;
            }
            if(screenState == -2)
            {
                screenState = 0;
                return;
            }
            if(screenState == -3)
            {
                try
                {
                    BlueToothGameMIDlet.instance.platformRequest("http://wap.gameportal.example");
                }
                catch(ConnectionNotFoundException connectionnotfoundexception)
                {
                    connectionnotfoundexception.printStackTrace();
                }
                try
                {
                    BlueToothGameMIDlet.instance.destroyApp(false);
                }
                catch(MIDletStateChangeException midletstatechangeexception)
                {
                    midletstatechangeexception.printStackTrace();
                }
                return;
            }
            break;

        case -7:
        case Canvas.KEY_POUND:
            // The 51 and 52 checks leave a screen only while no link exists. A connected player
            // must wait for the countdown instead.
            if(screenState == 5)
                screenState = 2;
            if(screenState == 52 && !BlueToothGameMIDlet.connected)
            {
                screenState = 2;
                BlueToothGameMIDlet.instance.stopClient();
            }
            if(screenState == 51 && !BlueToothGameMIDlet.connected)
            {
                screenState = 2;
                BlueToothGameMIDlet.instance.stopServer();
            }
            // Declining a rematch returns to the menu. In multiplayer it also stops the side of
            // the link this phone ran, chosen by isServer.
            if(screenState == 14)
            {
                screenState = 2;
                if(gameMode == 1)
                {
                    if(BlueToothGameMIDlet.isServer)
                        BlueToothGameMIDlet.instance.stopServer();
                    else
                        BlueToothGameMIDlet.instance.stopClient();
                }
            }
            // Placed after the state 14 check, so pound on 13 shows the play-again screen and does
            // not also leave it in the same press.
            if(screenState == 13)
                screenState = 14;
            // Pound on the billing screen declines: opens the portal, runs the MIDlet's destroy
            // step, then ends the MIDlet.
            if(screenState == -1)
            {
                try
                {
                    BlueToothGameMIDlet.instance.platformRequest("http://wap.gameportal.example");
                }
                catch(ConnectionNotFoundException connectionnotfoundexception1)
                {
                    connectionnotfoundexception1.printStackTrace();
                }
                try
                {
                    BlueToothGameMIDlet.instance.destroyApp(false);
                }
                catch(MIDletStateChangeException midletstatechangeexception1)
                {
                    midletstatechangeexception1.printStackTrace();
                }
                BlueToothGameMIDlet.instance.notifyDestroyed();
                return;
            }
            break;

        case -5:
        case Canvas.KEY_NUM5:
            // The first three branches are else-chained because each ends the press's effect on
            // those special screens. The checks that follow are independent ifs.
            if(screenState == -1)
                BlueToothGameMIDlet.instance.billing.request();
            else
            if(screenState == -2)
                screenState = 0;
            else
            if(screenState == -3)
            {
                try
                {
                    BlueToothGameMIDlet.instance.platformRequest("http://wap.gameportal.example");
                }
                catch(ConnectionNotFoundException connectionnotfoundexception3)
                {
                    connectionnotfoundexception3.printStackTrace();
                }
                try
                {
                    BlueToothGameMIDlet.instance.destroyApp(false);
                }
                catch(MIDletStateChangeException midletstatechangeexception3)
                {
                    midletstatechangeexception3.printStackTrace();
                }
            }
            if(screenState == 4)
                selectRequested = true;
            if(screenState == 52)
                connectRequested = true;
            // Chooses host (51) or join (52), records the role in isServer and arms needsSetup so
            // the next paint starts the server or the search.
            if(screenState == 50)
            {
                switch(selectedIndex)
                {
                case 0:
                    screenState = 51;
                    BlueToothGameMIDlet.isServer = true;
                    needsSetup = true;
                    break;

                case 1:
                    screenState = 52;
                    BlueToothGameMIDlet.isServer = false;
                    needsSetup = true;
                    break;
                }
                selectedIndex = 0;
            }
            if(screenState == 41)
            {
                // Each portrait index sets a fixed opponent name on the game canvas, then the
                // match starts through state 98.
                switch(selectedIndex)
                {
                case 0:
                    BlueToothGameMIDlet.gameCanvas.remoteName = "Lei Feng";
                    break;

                case 1:
                    BlueToothGameMIDlet.gameCanvas.remoteName = "Jack Woo";
                    break;

                case 2:
                    BlueToothGameMIDlet.gameCanvas.remoteName = "Angel Lee";
                    break;
                }
                screenState = 98;
                selectedIndex = 0;
            }
            if(screenState == 29)
                switch(inputMode)
                {
                // Top row adds the letter under the cursor, or a space for column 13, while fewer
                // than 8 characters are typed.
                case 2:
                    if(nameLength < nameChars.length)
                    {
                        if(charCursor == 13)
                            nameChars[nameLength] = " ";
                        else
                            nameChars[nameLength] = keyboardLabels[charCursor];
                        nameLength++;
                    }
                    break;

                // Bottom row column 13 deletes the last character when at least one exists. Other
                // columns add the bottom-row letter at index charCursor+14; for example column 0
                // adds "N".
                case 3:
                    if(nameLength < nameChars.length + 1 && charCursor == 13 && nameLength > 0)
                    {
                        nameChars[nameLength - 1] = "";
                        nameLength--;
                    }
                    if(nameLength < nameChars.length && charCursor != 13)
                    {
                        nameChars[nameLength] = keyboardLabels[charCursor + 14];
                        nameLength++;
                    }
                    break;

                // OK joins the typed characters into enteredName. On the last one it stores the
                // name on the game canvas, the data form and the MIDlet, saves, and moves to
                // opponent pick (single) or host/join (multi) with focus back on the top row. An
                // empty name does nothing.
                case 4:
                    if(nameLength > 0)
                    {
                        System.out.println((new StringBuffer("tpi=")).append(nameLength).toString());
                        for(int i = 0; i < nameLength; i++)
                        {
                            enteredName = (new StringBuffer(String.valueOf(enteredName))).append(nameChars[i]).toString();
                            if(i == nameLength - 1)
                            {
                                BlueToothGameMIDlet.gameCanvas.localName = enteredName;
                                BlueToothGameMIDlet.instance.dataForm.nameField.setString(enteredName);
                                BlueToothGameMIDlet.playerName = enteredName;
                                BlueToothGameMIDlet.instance.dataForm.save();
                                if(gameMode == 0)
                                {
                                    screenState = 41;
                                    inputMode = 2;
                                } else
                                {
                                    screenState = 50;
                                    inputMode = 2;
                                }
                            }
                        }

                    }
                    break;
                }
            if(screenState == 40)
            {
                // Sets gameMode and opens name entry. This follows the name-entry check, so the
                // same press does not also type a key.
                switch(selectedIndex)
                {
                case 0:
                    MessageLog.messages.addElement("single mode");
                    screenState = 29;
                    gameMode = 0;
                    break;

                case 1:
                    MessageLog.messages.addElement("multi mode");
                    screenState = 29;
                    gameMode = 1;
                    break;
                }
                selectedIndex = 0;
            }
            // Only raises the flag; the screen's next paint returns to the menu.
            if(screenState == 26 || screenState == 22 || screenState == 24)
                pendingAdvance = true;
            if(screenState == 2)
                switch(selectedIndex)
                {
                // Start: stops the tune, clears any previous name and opens mode selection with
                // the cursor at the top.
                case 0:
                    stopMusic();
                    activationSelection = 0;
                    menuIndex = 0;
                    screenState = 40;
                    nameChars = new String[8];
                    nameLength = 0;
                    enteredName = "";
                    selectedIndex = 0;
                    screenState = 40;
                    break;

                case 2:
                    // Swaps the label of entry 2 between its two texts and flips soundEnabled,
                    // starting or stopping the tune to match.
                    mainMenuItems[2] = mainMenuItems[2] != "\u6253\u5F00\u58F0\u97F3" ? "\u6253\u5F00\u58F0\u97F3" : "\u5173\u95ED\u58F0\u97F3";
                    soundEnabled = !soundEnabled;
                    if(soundEnabled)
                        startMusic();
                    else
                        stopMusic();
                    screenState = 2;
                    break;

                case 3:
                    screenState = 5;
                    break;

                case 4:
                    screenState = 26;
                    break;

                // Quit from the menu saves in mode 1, closes the tune player, asks for the portal
                // and ends the MIDlet.
                case 5:
                    BlueToothGameMIDlet.instance.dataForm.mode = 1;
                    BlueToothGameMIDlet.instance.dataForm.save();
                    if(introPlayer != null)
                        introPlayer.close();
                    try
                    {
                        BlueToothGameMIDlet.instance.platformRequest("http://wap.gameportal.example");
                    }
                    catch(ConnectionNotFoundException connectionnotfoundexception)
                    {
                        connectionnotfoundexception.printStackTrace();
                    }
                    BlueToothGameMIDlet.instance.notifyDestroyed();
                    break;

                case 1:
                    screenState = 22;
                    break;

                default:
                    break;
                }
            // After activation succeeds, select clears the name fields and opens mode selection.
            if(screenState == 800)
            {
                nameChars = new String[8];
                nameLength = 0;
                enteredName = "";
                selectedIndex = 0;
                screenState = 40;
            }
            // Select skips the intro.
            if(screenState == 1)
                screenState = 2;
            if(screenState == -999)
                screenState = 2;
            break;

        case -4:
        case Canvas.KEY_NUM6:
            // In name entry, right moves the key cursor and wraps from 13 to 0; in mode 0 it
            // cycles charSetIndex 0..3.
            if(screenState == 29)
            {
                switch(inputMode)
                {
                case 0:
                    if(charSetIndex < 3)
                        charSetIndex++;
                    else
                        charSetIndex = 0;
                    break;

                case 2:
                case 3:
                    if(charCursor < 13)
                        charCursor++;
                    else
                        charCursor = 0;
                    break;
                }
            }
            if(screenState == 41)
            {
                // Opponent pick stops at the last portrait, 2, with no wrap.
                selectedIndex = selectedIndex >= 2 ? 2 : selectedIndex + 1;
                return;
            }
            break;

        case -3:
        case Canvas.KEY_NUM4:
            if(screenState == 29)
            {
                switch(inputMode)
                {
                case 0:
                    if(charSetIndex > 0)
                        charSetIndex--;
                    else
                        charSetIndex = 3;
                    break;

                case 2:
                case 3:
                    // Left wraps the key cursor from 0 to 13.
                    if(charCursor > 0)
                        charCursor--;
                    else
                        charCursor = 13;
                    break;
                }
            }
            if(screenState == 41)
            {
                // Stops at the first portrait, 0.
                selectedIndex = selectedIndex > 0 ? selectedIndex - 1 : 0;
                return;
            }
            break;

        case -2:
        case Canvas.KEY_NUM8:
            // Down on a list stops at its last entry.
            if(screenState == 2)
                selectedIndex = selectedIndex >= mainMenuItems.length - 1 ? mainMenuItems.length - 1 : selectedIndex + 1;
            if(screenState == 4)
                selectedIndex = selectedIndex >= pauseMenuItems.length - 1 ? pauseMenuItems.length - 1 : selectedIndex + 1;
            if(screenState == 40)
                selectedIndex = selectedIndex >= modeItems.length - 1 ? modeItems.length - 1 : selectedIndex + 1;
            if(screenState == 50)
                selectedIndex = selectedIndex >= hostJoinItems.length - 1 ? hostJoinItems.length - 1 : selectedIndex + 1;
            // On the device list, moving past the first four entries (indexes 0-3) turns
            // pageNumber up. drawDeviceList clamps it to the last page.
            if(screenState == 52 && deviceNames != null)
            {
                selectedIndex = selectedIndex >= deviceNames.length - 1 ? deviceNames.length - 1 : selectedIndex + 1;
                if(selectedIndex > 3)
                    pageNumber++;
            } else
            if(screenState == 29)
            {
                // Down moves focus from the top row to the bottom row, then to OK; it stays at OK
                // (4).
                switch(inputMode)
                {
                case 2:
                case 3:
                case 4:
                    if(inputMode < 4)
                        inputMode++;
                    break;
                }
            }
            if(screenState == 100)
            {
                // Down scrolls the log content up by one 15-pixel line.
                scrollOffset -= 15;
                return;
            }
            if(screenState == 777)
            {
                // Down on the activation list wraps from the last option to the first.
                activationSelection = activationSelection >= activationOptions.length - 1 ? 0 : activationSelection + 1;
                return;
            }
            break;

        case -1:
        case Canvas.KEY_NUM2:
            if(screenState == 2 || screenState == 4 || screenState == 40 || screenState == 50)
                selectedIndex = selectedIndex > 0 ? selectedIndex - 1 : 0;
            if(screenState == 52)
            {
                pageNumber--;
                selectedIndex = selectedIndex > 0 ? selectedIndex - 1 : 0;
            }
            if(screenState == 100)
                scrollOffset += 15;
            else
            if(screenState == 29)
            {
                switch(inputMode)
                {
                case 2:
                case 3:
                case 4:
                    // Up moves focus back toward the top row and stops at mode 2.
                    if(inputMode > 2)
                        inputMode--;
                    break;
                }
            } else
            if(screenState == 777)
                activationSelection = activationSelection <= 0 ? activationSelection + (activationOptions.length - 1) : activationSelection - 1;
            // Runs for every up press on any screen. The paged lists clamp it back to at least 1,
            // so on screen 778 this pages back.
            pageNumber--;
            return;
        }
    }

    /**
     * Nothing happens on release; all input is handled when the key is pressed.
     */
    protected final void keyReleased(int keyCode)
    {
    }

    /**
     * Draws one page of centred lines, 18 pixels apart, starting at y=top. Pages round up: 12
     * lines at 6 per page make 2, and 2 lines at 6 per page make 1. pageNumber is clamped into
     * 1..pages first.
     */
    private void drawPagedList(Graphics g, String listItems[], int top, int itemsPerPage)
    {
        g.setColor(255, 255, 255);
        if(listItems.length % itemsPerPage == 0)
            pageCount = listItems.length / itemsPerPage;
        else
            pageCount = listItems.length / itemsPerPage + 1;
        if(pageNumber < 1)
            pageNumber = 1;
        if(pageNumber > pageCount)
            pageNumber = pageCount;
        // The page starts at index (pageNumber-1)*itemsPerPage; for page 2 of 6 per page that is
        // index 6, drawn at y=top.
        for(int i = pageNumber * itemsPerPage - itemsPerPage; i < pageNumber * itemsPerPage; i++)
        {
            g.drawString(listItems[i], 120, top + (i - pageNumber * itemsPerPage + itemsPerPage) * 18, 17);
            // ends the loop after the last item
            if(i == listItems.length - 1)
                i = 100;
        }

    }

    /**
     * Draws the device list 4 entries per page, 25 pixels apart, in fixed positions; pages round
     * up, so 6 devices make 2 pages. The selected entry gets the button image and the highlight
     * colour and sits 2 pixels higher. A down arrow shows on the first page and an up arrow on the
     * last, only when there is more than one page.
     */
    private void drawDeviceList(Graphics g, String texts[], int x, int y, int itemsPerPage, int spacing)
    {
        int pages = 0;
        if(texts.length % 4 == 0)
            pages = texts.length / 4;
        else
            pages = texts.length / 4 + 1;
        if(pageNumber < 1)
            pageNumber = 1;
        if(pageNumber > pages)
            pageNumber = pages;
        // pageNumber<<2 is pageNumber*4, so page 2 covers indexes 4 to 7.
        for(int j = (pageNumber << 2) - 4; j < pageNumber << 2; j++)
        {
            if(j == selectedIndex)
            {
                g.drawImage(buttonImage, 200, 124 + j * 25, 17);
                g.setColor(highlightColor);
                if(texts[j] != null)
                    g.drawString(texts[j], 120, 148 + (j - (pageNumber << 2) + 4) * 25, 17);
            } else
            {
                g.setColor(0);
                if(texts[j] != null)
                    g.drawString(texts[j], 120, 150 + (j - (pageNumber << 2) + 4) * 25, 17);
            }
            // ends the loop after the last item
            if(j == texts.length - 1)
                j = 100;
        }

        if(pageNumber == 1 && pages != 1)
        {
            hud.setStyle(GameScreen.softKeyImage);
            hud.drawDownArrow(116, 300);
        } else
        if(pageNumber == pages && pages != 1)
        {
            hud.setStyle(GameScreen.softKeyImage);
            hud.drawUpArrow(116, 300);
        }
    }

    /**
     * Accepts a buffer only if it is non-empty and its first byte is an ASCII digit 1-9 no larger
     * than the buffer length. For example {'4','B','o','b'} passes and {'5','B','o','b'} fails, so
     * the name slice read after it never runs past the end.
     */
    private static boolean hasNameRecord(byte data[])
    {
        return data != null && data.length > 0 && data[0] >= '1' && data[0] <= '9' && data[0] - '0' <= data.length;
    }

    /**
     * Starts the intro tune when a player exists; a media error is only printed.
     */
    private void startMusic()
    {
        try
        {
            if(introPlayer != null)
                introPlayer.start();
        }
        catch(MediaException mediaexception)
        {
            mediaexception.printStackTrace();
        }
    }

    /**
     * Stops the intro tune when a player exists; a media error is only printed.
     */
    private void stopMusic()
    {
        try
        {
            if(introPlayer != null)
                introPlayer.stop();
        }
        catch(MediaException mediaexception)
        {
            mediaexception.printStackTrace();
        }
    }

    /**
     * Gives other classes the menu background loaded here. It returns null after releaseMenuImages
     * until loadMenuImages runs again.
     */
    static Image getBackgroundImage(BlueToothBattleCanvas canvas)
    {
        return canvas.backgroundImage;
    }

}
