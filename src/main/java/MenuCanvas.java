/*
 * Draws and drives the menu screens on one full-screen canvas: a main menu, an in-game menu, a
 * sound option, a scrolling story and controls text, a high-score list and an about page. The int
 * field screen picks the screen that both keyPressed and paint work with. On the main screen, the
 * midlet's state field picks between the six-entry and four-entry menus. Key handlers only change
 * fields such as screen, selectedIndex, soundIndex and scrollY and then call repaint, and the
 * paint methods read those same fields. Images, fonts and scores are loaded once in the
 * constructor, and releaseResources drops them before the midlet's loading step.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas extends Canvas {
    private GameMIDlet midlet;
    
    private int width;
    private int height;
    private int selectedIndex = 0;
    private int spare = 0;
    /**
     * Option row on the sound screen, kept at 0 or 1 by handleOptionsKey. paintOptions uses it to
     * index a two-entry label array, and the left soft key maps 0 to midlet.running = true and 1
     * to false.
     */
    private int soundIndex = 0;
    
    private Image backImage;
    private Image boardImage;
    private Image a1Image;
    private Image a6Image;
    private Image gameMenuImage;
    private Image flagImage;
    
    /**
     * Holds one of the screen constants below. keyPressed and paint both switch on it, and
     * screenHelp has no case in either, so it gets no key handling and no drawing.
     */
    private int screen;
    /**
     * The constructor sets this to 10. The options and story handlers return to the main screen
     * only when it equals 10; otherwise they set it to 10 so the next press returns.
     */
    private int backPending = 0;
    private int[] scores = new int[5];
    
    private final int screenMain = 0;
    private final int screenOptions = 2;
    private final int screenStory = 3;
    private final int screenHighScores = 4;
    private final int screenAbout = 5;
    private final int screenHelp = 6;

    private final short keyLeftSoft = -6;
    private final short keyRightSoft = -7;
    private final short keyUp = -1;
    private final short keyDown = -2;
    private final short keyLeft = -3;
    private final short keyRight = -4;
    private final short keyFire = -5;
    private final short keyUnused = -10;
    private int reserved = 0;
    
    private Font smallFont = null;
    private Font largeFont = null;
    private Font defaultFont = null;
    private Image prevNextImage;
    private Image okImage;

    /**
     * Story scrolling, in pixels: scrollY is the y of the first line, and each key moves it by
     * scrollStep. Lines are drawn only between scrollTop and scrollBottom, and scrollY starts at
     * scrollTop and is never moved above it.
     */
    private int scrollStep = 20;
    private int scrollTop = 30;
    private int scrollBottom = 100;
    private int scrollY = scrollTop;

    private String[] infoLines = {
        "发行商：示例科技",
        "网址：www.publisher.example",
        "客服电话：0000－0000000",
        "客服手机：00000000000",
        "客服邮箱：",
        "support@publisher.example",
        "开发商： ",
        "示例科技有限公司"
    };
    
    private String[] storyLines = {
        "                游戏背景",
        "2050年，一群穷凶极恶的半兽人",
        "将森林公主安妮塔掳劫而去，",
        "为的是逼泰山交出丛林领主",
        "的位子。泰山不服，",
        "他和伙伴们为此和敌人展开殊死",
        "的搏斗。拯救行动迫在眉睫...",
        "          游戏操作",
        "2/上方向键：跳跃",
        "4/左方向键：左移",
        "6/右方向键：右移",
        "8/下方向键：待命",
        "5/确定键：攻击",
        "右软键：暂停",
        "左软键：调出游戏菜单",
        "       游戏道具 "
    };

    /**
     * A failed image load leaves its field null rather than failing here. The size clamp lays out
     * a screen smaller than 176 by 208 as if it were that size.
     */
    public MenuCanvas(GameMIDlet midlet) {
        setFullScreenMode(true);
        
        this.midlet = midlet;
        this.width = getWidth();
        this.height = getHeight();
        
        if (width < 176) {
            width = 176;
        }
        
        if (height < 208) {
            height = 208;
        }
        
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        defaultFont = Font.getDefaultFont();
        
        selectedIndex = 0;
        screen = screenMain;

        backPending = 10;
        backImage = ResourceLoader.loadImage("/back.png");
        boardImage = ResourceLoader.loadImage("/board.png");
        a1Image = ResourceLoader.loadImage("/a1.png");
        a6Image = ResourceLoader.loadImage("/a6.png");
        prevNextImage = ResourceLoader.loadImage("/prenext.png");
        okImage = ResourceLoader.loadImage("/ok.png");
        
        gameMenuImage = ResourceLoader.loadImage("/gamemenu.png");
        flagImage = ResourceLoader.loadImage("/flag.png");
        scores = GameCanvas.loadScores();
    }

    /**
     * The score and about screens handle only the right soft key inline, and they repaint on every
     * key.
     */
    protected void keyPressed(int keyCode) {
        switch (screen) {
        case screenMain:
            handleMenuKey(keyCode);
            break;
        case screenOptions:
            handleOptionsKey(keyCode);
            break;
        case screenStory:
            handleScrollKey(keyCode);
            break;
        case screenHighScores:
            if (keyCode == keyRightSoft) {
                screen = screenMain;
            }
            repaint();
            break;
        case screenAbout:
            if (keyCode == keyRightSoft) {
            	screen = screenMain;
            }
            repaint();
            break;
        }
    }
    
    /**
     * Up and Down wrap soundIndex between its two values; for example, Up from 0 gives -1, which
     * wraps to 1. The left soft key applies the choice to midlet.running and leaves the screen,
     * and any other key only repaints.
     */
    private void handleOptionsKey(int keyCode) {
        switch (keyCode) {
        case keyUp:
            soundIndex--;
            if (soundIndex < 0) {
                soundIndex = 1;
            }
            break;
        case keyDown:
            soundIndex++;
            if (soundIndex > 1) {
                soundIndex = 0;
            }
            break;
        case keyLeftSoft:
            switch (soundIndex) {
            case 0:
                midlet.running = true;
                break;
            case 1:
                midlet.running = false;
                break;
            }
            if (backPending == 10) {
                screen = screenMain;
            }else {
            	backPending = 10;
			}
            break;
        }
        
        repaint();
    }
    
    private void handleAboutKey(int keyCode) {}
    
    private void handleScrollKey(int keyCode) {
        switch (keyCode) {
        case keyUp:
            // Up moves the text down by scrollStep until it is back at scrollTop; for example,
            // from 10 it goes to 30, and at 30 nothing changes. The second check keeps scrollY at
            // or below scrollTop if a step would overshoot.
            if (scrollY < scrollTop) {
                scrollY += scrollStep;
            }
            if (scrollY > scrollTop) {
                scrollY = scrollTop;
            }
            break;
        case keyDown:
            // Lines are 15 px apart, as paint draws them: 16 * 15 = 240. Down is allowed while
            // scrollY + 240 > 100, so from 30 the text stops at -150 with its last line at y=75.
            if (scrollY + 15 * storyLines.length > scrollBottom) {
                scrollY -= scrollStep;
            }
            break;
        case keyRightSoft:
            if (backPending == 10) {
                screen = screenMain;
            }else {
            	backPending = 10;
			}
            break;
        }
        
        repaint();
    }

    /**
     * STATE_MAIN_MENU uses the six-entry menu (indices 0..5) and STATE_GAME_MENU the four-entry
     * menu (0..3). selectedIndex wraps at both ends and is shared by both menus.
     */
    private void handleMenuKey(int keyCode) {
        if (midlet.state == GameMIDlet.STATE_MAIN_MENU) {
            switch (keyCode) {
            case keyUp:
                selectedIndex--;
                
                if (selectedIndex < 0) {
                    selectedIndex = 5;
                }
                break;
            case keyDown:
                selectedIndex++;
                
                if (selectedIndex > 5) {
                    selectedIndex = 0;
                }
                break;
            // Fire acts on the highlighted entry. Entry 0 frees this canvas's resources and starts
            // loading, entries 1 to 4 open the options, story, score and about screens, and entry
            // 5 exits.
            case keyFire:
                switch (selectedIndex) {
                case 0:
                    releaseResources();
                    break;
                case 1:
                	screen = screenOptions;
                    break;
                case 2:
                    screen = screenStory;
                    break;
                case 3:
                    screen = screenHighScores;
                    break;
                case 4:
                    screen = screenAbout;
                    break;
                case 5:
                    midlet.exit();
                    break;
                default:
                    break;
                }
                break;
            }
        } else if (midlet.state == GameMIDlet.STATE_GAME_MENU) {
            switch (keyCode) {
            case keyUp:
                selectedIndex--;
                
                if (selectedIndex < 0) {
                    selectedIndex = 3;
                }
                break;
            case keyDown:
                selectedIndex++;
                
                if (selectedIndex > 3) {
                    selectedIndex = 0;
                }
                break;
            // In the in-game menu, entries 0 and 1 both open the story screen, and entry 0 first
            // frees resources and starts loading. Entry 3 exits.
            case keyFire:
                switch (selectedIndex) {
                case 0:
                    releaseResources();
                    screen = screenStory;
                    break;
                case 1:
                	screen = screenStory;
                    break;
                case 2:
                    // State goes back to STATE_MAIN_MENU before showMenu, and paint only draws the
                    // main menu in that state.
                    midlet.state = GameMIDlet.STATE_MAIN_MENU;
                    midlet.showMenu();
                    break;
                case 3:
                    midlet.exit();
                    break;
                }
                break;
            }
        }

        repaint();
    }

    /**
     * Nulls the images, fonts and text arrays held here, asks for garbage collection, then calls
     * midlet.startLoading. Only the constructor fills these fields.
     */
    private void releaseResources() {
        backImage = null;
        boardImage = null;
        a1Image = null;
        a6Image = null;
        backImage = null;
        
        gameMenuImage = null;
        flagImage = null;
        
        smallFont = null;
        largeFont = null;
        defaultFont = null;
        okImage = null;
        prevNextImage = null;
        storyLines = null;
        infoLines = null;
        
        System.gc();
        midlet.startLoading();
    }

    /**
     * On the main screen, any state other than STATE_MAIN_MENU draws the in-game menu.
     */
    public void paint(Graphics g) {
        g.setFont(smallFont);
        
        switch (screen) {
        case screenMain:
            if (midlet.state == GameMIDlet.STATE_MAIN_MENU) {
                paintMainMenu(g);
            } else {
                paintGameMenu(g);
            }
            break;
        case screenOptions:
            paintOptions(g);
            break;
        case screenAbout:
            paintAbout(g);
            break;
        case screenStory:
            paintScroll(g);
            break;
        case screenHighScores:
            paintRanking(g);
            break;
        }
    }
    
    /**
     * Shows only the label for the current soundIndex at a fixed (70, 77), not a list. The confirm
     * label sits at the bottom left, by the left soft key that handleOptionsKey acts on.
     */
    private void paintOptions(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);
        
        g.setColor(240, 128, 128);
        g.drawString(
            new String[] { "声音开", "声音关" }[soundIndex],
            70,
            77,
            Graphics.TOP | Graphics.LEFT
        );
        
        g.drawString("确定", 10, height - 10, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Rows are 25 px apart from y = 20, so five scores would sit at 20, 45, 70, 95 and 120, each
     * with a rank label at x = 15 and its value at x = 65. The title's left edge is anchored at
     * width / 2, so it starts at the centre.
     */
    private void paintRanking(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);
        g.setColor(240, 128, 128);
        g.drawString("高分榜", width / 2, 10, Graphics.TOP | Graphics.LEFT);
        
        for (int i = 0; i < scores.length; ++i) {
            g. drawString(
                (i + 1) + "........... ",
                15,
                20 + i * 25,
                Graphics.TOP | Graphics.LEFT
            );
            g.drawString(
                " " + scores[i],
                65,
                20 + i * 25,
                Graphics.TOP | Graphics.LEFT
            );
        }
        g.drawString(
        		"返回",
            width - 30,
            height - 10,
            Graphics.TOP | Graphics.LEFT
        );
    }
    
    /**
     * Info lines are 15 px apart from y = 20, so the eight lines run from 20 to 125. The back
     * label sits by the right soft key that keyPressed handles for this screen.
     */
    private void paintAbout(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);
        
        g.setColor(128, 43, 226);
        
        for (int i = 0; i < infoLines.length; ++i) {
            g.drawString(
                infoLines[i],
                10,
                20 + i * 15,
                Graphics.TOP | Graphics.LEFT
            );
        }
        g.drawString(
        		"返回",
            width - 30,
            height - 10,
            Graphics.TOP | Graphics.LEFT
        );
    }
       
    private void paintScroll(Graphics graphics) {
        graphics.setColor(0, 0, 255);
        graphics.fillRect(0, 0, width, height);
        
        // The upper marker shows only after the text has been scrolled down, which is exactly when
        // Up can move it. Each clipRect is preceded by setClip because clipRect only narrows the
        // current clip, and here it shows rows 0 to 5 of the image.
        if (scrollY < scrollTop) {
            graphics.setClip(0, 0, width, height);
            graphics.clipRect(width / 2 - 5, 4, 11, 6);
            graphics.drawImage(
                prevNextImage,
                width / 2 - 5,
                4,
                Graphics.TOP | Graphics.LEFT
            );
        }
        
        graphics.setClip(0, 0, width, height);
        graphics.setFont(smallFont);
        graphics.setColor(0xFF, 0x45, 0x00);
        
        for (int i = 0; i < storyLines.length; ++i) {
            int currentY = scrollY + i * 15;
            
            if (currentY + smallFont.getHeight() >= scrollTop - 5) {
                if (currentY > scrollBottom) {
                    break;
                }
                graphics.drawString(
                    storyLines[i],
                    6,
                    currentY,
                    Graphics.TOP | Graphics.LEFT
                );
            }
        }
        
        // Uses the same test as the Down key, so the lower marker shows while Down can still
        // scroll. The clip starts at height - 8 while the image is drawn at height - 13, so image
        // rows 5 to 10 show.
        if (scrollY + storyLines.length * 15 > scrollBottom) {
            graphics.setClip(0, 0, width, height);
            graphics.clipRect(width / 2 - 5, height - 8, 11, 6);
            graphics.drawImage(
                prevNextImage,
                width / 2 - 5,
                height - 8 - 5,
                Graphics.TOP | Graphics.LEFT
            );
        }
        
        graphics.setClip(0, 0, width, height);
        // The 15 by 15 corner clip, with the image placed at width - 30, shows image columns 15 to
        // 29.
        graphics.clipRect(width - 15, height - 15, 15, 15);
        graphics.drawImage(
            okImage,
            width - 30,
            height - 15,
            Graphics.TOP | Graphics.LEFT
        );
    }
    
    /**
     * Six boards stack 22 px apart from y = 20, one per main-menu entry, with a6Image laid over
     * them. The cursor is the top-left 24 by 22 of a1Image at y = 20 + 22 * selectedIndex, so
     * index 3 puts it at 86, level with the fourth board. drawImageRegion then leaves the clip at
     * 176 by 220.
     */
    private void paintMainMenu(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.width, this.height);
        g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        
        for (int i = 0; i < 6; ++i) {
            g.drawImage(
                boardImage,
                20,
                20 + 22 * i,
                Graphics.TOP | Graphics.LEFT
            );
        }
        
        g.drawImage(
            a6Image,
            30,
            25,
            Graphics.TOP | Graphics.LEFT
        );
        ResourceLoader.drawImageRegion(
            g,
            a1Image,
            0,
            0,
            24,
            22,
            90,
            20 + 22 * this.selectedIndex
        );
    }
    
    /**
     * The flag moves 15 px per entry down from y = 30, the top of gameMenuImage, so index 2 puts
     * it at y = 60, left of the menu image at x = 40.
     */
    private void paintGameMenu(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.width, this.height);
        g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        
        g.drawImage(
            gameMenuImage,
            40,
            30,
            Graphics.TOP | Graphics.LEFT
        );
        g.drawImage(
            flagImage,
            30,
            30 + 15 * this.selectedIndex,
            Graphics.TOP | Graphics.LEFT
        );
    }
}
