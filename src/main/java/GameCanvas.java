import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so that the thread field can run this canvas.
 */
public final class GameCanvas extends Canvas implements Runnable
{

    public byte byAction;
    private boolean initialized = false;
    private int tickCount;
    private boolean eventActive = false;
    /**
     * Ten pairs. The second values rise from 3 to 240 before the closing {0, 0}.
     */
    private static final short stageSchedule[][] = {{0, 3}, {1, 80}, {2, 95}, {1, 110}, {2, 125}, {1, 150}, {2, 175}, {1, 200},
            {2, 240}, {0, 0}};
    private static final String voteLabels[] = {"\u77ed\u4fe1\u652f\u6301", "\u4eba\u6c14", "\u9b45\u529b"};
    private boolean resultShown = false;
    private boolean resultDone = false;
    private byte resultType;
    private int resultTimer;
    private boolean judgeActive = false;
    private Image judgeImage;
    private int judgeIndex;
    /**
     * Fixed capacity of 78 entries. An index of 78 or more throws.
     */
    private String storyTexts[] = new String[78];
    private int textLine;
    private int textCount;
    private int textScroll;
    private byte textPage;
    private char textChars[];
    private int lineBreaks[];
    private byte songNotes[];
    private byte noteData[][];
    private int noteCount;
    private int noteIndex;
    private int playTime;
    private int songLength;
    private short noteTimes[][];
    private short rand[] = new short[4];
    private boolean statsChanged = false;
    private short oldStats[] = new short[4];
    private byte menuCount = 3;
    private int iconWidth = 26;
    private int iconHeight = 26;
    private int pressedKey = -1;
    /**
     * Same -96 to 304 span (400 pixels) as cameraMinY and cameraMaxY.
     */
    private int scrollMinY = -96;
    private int scrollMaxY = 304;
    private int gameTimes[] = {200, 0};
    private int dayCount;
    private int selectedEvent = -1;
    /**
     * Two sets of ten four-value rows. Every value is zero or negative.
     */
    private static final short rand_sets[][][] = {{{-10, 0, 0, 0}, {-10, 0, 0, 0}, {-5, -5, 0, 0}, {-10, 0, 0, 0},
            {0, -5, 0, 0}, {-10, 0, 0, 0}, {-5, 0, 0, 0}, {-10, 0, 0, 0}, {-10, 0, 0, 0}, {0, -5, 0, 0}},
            {{-5, 0, 0, 0}, {-10, 0, 0, 0}, {-10, 0, 0, 0}, {-5, 0, 0, 0}, {-10, 0, 0, 0}, {-10, 0, 0, 0},
            {-10, 0, 0, 0}, {0, 0, -5, 0}, {-10, 0, 0, 0}, {0, 0, -5, 0}}};
    private String messageText;
    /**
     * Ten entries, the same count as each rand_sets set and as levelPassScores and
     * levelThresholds.
     */
    private static final short eventBonus[] = {5, 10, 5, 0, 0, 10, 5, 0, 10, 0};
    private int attemptsLeft = 3;
    private int score;
    private int combo;
    private int maxCombo;
    /**
     * levelPassScores never decreases, going from 20 to 40. Being a byte array, an entry above 127
     * will not compile without a cast.
     */
    private static final byte levelPassScores[] = {20, 20, 25, 25, 28, 28, 30, 30, 35, 40};
    /**
     * Rises from 2 to 50 over ten entries. The same byte limit applies.
     */
    private static final byte levelThresholds[] = {2, 10, 15, 20, 25, 30, 35, 40, 45, 50};
    private static final String judgeComments[][] = {{"\u4f60\u4eca\u5929\u53d1\u6325\u7684\u76f8\u5f53\u7a33\u5b9a\uff0c\u52a0\u6cb9\u3002",
            "\u592a\u7cbe\u5f69\u4e86\uff0c\u76f8\u4fe1\u6211\uff0c\u4f60\u4e00\u5b9a\u80fd\u8d70\u7684\u66f4\u8fdc\u3002",
            "\u540e\u9762\u7684\u6bd4\u8d5b\u66f4\u6b8b\u9177\uff0c\u52a0\u6cb9\uff01",
            "\u79bb\u6210\u529f\u53c8\u8fc8\u8fdb\u4e00\u6b65\uff0c\u6211\u4f1a\u7ee7\u7eed\u52aa\u529b\uff0c\u4e0d\u8ba9\u5927\u5bb6\u5931\u671b\uff01"},
            {"\u975e\u5e38\u5b8c\u7f8e!",
            "\u4f60\u7684\u53d1\u6325\u8d85\u51fa\u4e86\u6211\u7684\u60f3\u8c61\uff0c\u6211\u4eec\u7684\u6b4c\u575b\u6709\u6551\u4e86\uff01",
            "\u4f60\u771f\u662f\u4e3a\u97f3\u4e50\u800c\u751f\u7684\u7cbe\u7075\uff0c\u6211\u592a\u611f\u52a8\u4e86\uff01",
            "\u6211\u771f\u6ca1\u60f3\u5230\u6211\u4eca\u5929\u53d1\u6325\u7684\u8fd9\u4e48\u597d\uff0c\u592a\u5f00\u5fc3\u4e86\uff01"},
            {"\u8fd9\u91cc\u53ea\u662f\u4f60\u4eba\u751f\u7684\u8d77\u70b9\uff0c\u522b\u7070\u5fc3\uff0c\u52a0\u6cb9\uff01",
            "\u54ea\u91cc\u5931\u8d25\u5c31\u54ea\u91cc\u7ad9\u8d77\u6765\uff0c\u5e0c\u671b\u4e0b\u4e00\u5c4a\u80fd\u518d\u770b\u5230\u4f60\u3002",
            "\u4e0d\u8981\u54ed\uff0c\u8fd9\u6b21\u6bd4\u8d5b\u56e0\u4e3a\u6709\u4f60\u624d\u7cbe\u5f69\uff01",
            "\u80fd\u5728\u8fd9\u4e2a\u821e\u53f0\u4e0a\uff0c\u6211\u5df2\u7ecf\u5f88\u6ee1\u8db3\u4e86\uff01"},
            {"\u4f60\u4eca\u5929\u662f\u751f\u75c5\u4e86\u5417\uff1f",
            "\u8fd9\u4e48\u597d\u7684\u82d7\u5b50\uff0c\u592a\u53ef\u60dc\u4e86\uff01",
            "\u4e3a\u4e86\u4f60\u7684\u97f3\u4e50\u68a6\u60f3\uff0c\u8981\u52a0\u6cb9\uff01",
            "\u5b8c\u5168\u627e\u4e0d\u5230\u611f\u89c9\u4e86\uff01\u545c~~"}};
    /**
     * One face per judgeComments group, which holds four groups of four lines.
     */
    private static final byte judgeFaces[] = {14, 13, 4, 4};
    private int judgeScores[] = new int[5];
    private Image stageImage;
    public VolumeControl volumeControl;
    private int volume;
    private int hitCount;
    private int missCount;
    private int perfectCount;
    private int goodCount;
    /**
     * Eight lanes, the same count as the rows of track.
     */
    private byte noteLanes[] = {1, 3, 1, 2, 2, 1, 3, 2};
    private int track[][] = new int[8][2];
    private int trackIndex;
    private int trackSpeed;
    private int track_length = 20;
    private boolean keyHeld = false;
    private boolean noteHit = false;
    private boolean noteMissed = false;
    private int hitLane = -1;
    private int missLane = -1;
    private int hitTimer;
    private int missTimer;
    private int feedbackTimer;
    private boolean songOver = false;
    /**
     * Five rising offsets, one per song. The gaps are 69, 30, 30 and 20.
     */
    private static final int songPages[] = {0, 69, 99, 129, 149};
    private int songPage;
    private int songCursor;
    private int songScroll;
    private boolean doctorVisited = false;
    /**
     * Six tips, matching emotionTips, rank and rand_diffs in length.
     */
    private static final String healthTips[] = {"\u4f60\u73b0\u5728\u7684\u5065\u5eb7\u72b6\u51b5\u975e\u5e38\u597d\uff01",
            "\u8ddf\u4f60\u8bf4\u4e86\u591a\u5c11\u904d\u4e86\uff0c\u4e0d\u80fd\u4e3a\u4e86\u51cf\u80a5\u800c\u4e0d\u5403\u996d\u90a3\uff01",
            "\u957f\u671f\u7761\u7720\u4e0d\u8db3\uff0c\u5bfc\u81f4\u8eab\u4f53\u865a\u5f31\uff0c\u8981\u591a\u6ce8\u610f\u4f11\u606f\u3002",
            "\u5e74\u8f7b\u4eba\uff0c\u8eab\u4f53\u662f\u9769\u547d\u7684\u672c\u94b1\uff01",
            "\u4f60\u7684\u5065\u5eb7\u4e0d\u5bb9\u4e50\u89c2\uff0c\u4e0d\u8fc7\u4f60\u5f88\u5e78\u8fd0\u78b0\u5230\u6211\u8fd9\u4f4d\u795e\u533b\uff01",
            "\u8fd8\u597d\u53d1\u73b0\u53ca\u65f6\uff0c\u8981\u4e0d\u7136\u8fde\u5c0f\u547d\u90fd\u6ca1\u4e86\uff01"};
    private static final String emotionTips[] = {"\u8eab\u4f53\u5065\u5eb7\u5c31\u662f\u597d\uff01",
            "\u8fd0\u52a8\u624d\u662f\u738b\u9053\u554a\uff01", "\u6211\u4e5f\u60f3\u7761\u4e2a\u597d\u89c9\uff01",
            "\u6069\uff01\u4e00\u4e0b\u5b50\u7cbe\u795e\u597d\u4e86\u8bb8\u591a\u3002",
            "\u771f\u662f\u534e\u4f57\u518d\u4e16\u554a\uff01\u4e0d\u8fc7\u4ee5\u540e\u80fd\u4e0d\u80fd\u6253\u6298\uff01",
            "\u547c\uff01\u8fd9\u6761\u5c0f\u547d\u7ec8\u4e8e\u6361\u56de\u6765\u4e86\uff01"};
    private static final byte rank[] = {9, 8, 5, 8, 15, 13};
    /**
     * Rises 0, 400, 600, 800, 1200, 1400.
     */
    private static final short rand_diffs[] = {0, 400, 600, 800, 1200, 1400};
    private Image doctorImage;
    /**
     * One level per entry of songNames. Only the first starts nonzero.
     */
    private int songLevels[] = {4, 0, 0, 0, 0};
    private static final String songNames[] = {"\u8361\u79cb\u5343", "\u82b1\u88d9\u5b50", "\u521d\u604b", "\u53db\u9006",
            "\u543b"};
    /**
     * Five rows of four rising values, one row per song.
     */
    private static short rand_diffs_sets[][] = {{0, 0, 0, 0}, {200, 500, 800, 1000}, {500, 1000, 1200, 1500},
            {2000, 2500, 3000, 3500}, {3000, 3500, 4000, 5000}};
    private boolean shopOpen = false;
    private boolean buyConfirm = false;
    private int shopCursor;
    private int shopScroll;
    /**
     * Eight labels, matching the stat indices 0 to 7 used in shopItems.
     */
    private static final String statNames[] = {"\u4eba\u6c14", "\u91d1\u94b1", "\u5065\u5eb7", "\u9b45\u529b",
            "\u5065\u5eb7-10", "\u5065\u5eb7-15", "\u4eba\u6c14-10", "\u4eba\u6c14-20"};
    /**
     * Three shops of twelve names each, parallel index for index to shopItems. The first eight
     * items cost twice as much in each later shop (200, 400, 800). The last four carry amount 0
     * and the same prices (1000, 2000, 1500, 3000) in every shop.
     */
    private static final String shopItemNames[][] = {{"\u767e\u6298\u88d9", "\u8ff7\u4f60\u88d9", "\u516c\u4e3b\u88d9",
            "\u77ff\u6cc9\u6c34", "\u725b\u5976", "\u8702\u871c", "\u624b\u673a", "\u6e38\u620f\u673a", "\u6cfb\u836f",
            "\u5783\u573e\u98df\u54c1", "\u8fa3\u6912\u6c34", "\u52a3\u8d28\u9999\u6c34"},
            {"\u6c34\u624b\u670d", "\u665a\u793c\u670d", "\u6cf3\u88c5", "\u9e21\u7cbe", "\u8702\u7687\u6d46",
            "\u9c7c\u809d\u6cb9", "\u624b\u8868", "\u7167\u76f8\u673a", "\u6cfb\u836f", "\u5783\u573e\u98df\u54c1",
            "\u8fa3\u6912\u6c34", "\u52a3\u8d28\u9999\u6c34"},
            {"\u91d1\u9879\u94fe", "\u6c34\u6676\u978b", "\u94bb\u6212", "\u963f\u80f6", "\u4eba\u53c2",
            "\u4f55\u9996\u4e4c", "\u7535\u8111", "\u6444\u50cf\u673a", "\u6cfb\u836f", "\u5783\u573e\u98df\u54c1",
            "\u8fa3\u6912\u6c34", "\u52a3\u8d28\u9999\u6c34"}};
    // per shop and item: affected stat, amount, price
    private static final short shopItems[][][] = {{{3, 2, 200}, {3, 3, 400}, {3, 5, 800}, {2, 3, 300}, {2, 5, 500},
            {2, 8, 900}, {0, 5, 800}, {0, 10, 1800}, {4, 0, 1000}, {5, 0, 2000}, {6, 0, 1500}, {7, 0, 3000}},
            {{3, 2, 400}, {3, 3, 800}, {3, 5, 1600}, {2, 3, 600}, {2, 5, 1000}, {2, 8, 1800}, {0, 5, 1600},
            {0, 10, 3600}, {4, 0, 1000}, {5, 0, 2000}, {6, 0, 1500}, {7, 0, 3000}},
            {{3, 2, 800}, {3, 3, 1600}, {3, 5, 3200}, {2, 3, 1200}, {2, 5, 2000}, {2, 8, 3600}, {0, 5, 3200},
            {0, 10, 7200}, {4, 0, 1000}, {5, 0, 2000}, {6, 0, 1500}, {7, 0, 3000}}};
    private static final char weekDaysStr[] = {'\u4e00', '\u4e8c', '\u4e09', '\u56db', '\u4e94', '\u516d', '\u65e5'};
    private int month = 1;
    private int day = 1;
    private int week = 0;
    /**
     * Starts at 6, the last index of the seven-entry weekDaysStr, so it must stay within 0 to 6
     * when used as an index.
     */
    private int weekDay = 6;
    private int dayTimer;
    private int selectedRow = -1;
    private int selectedCol = -1;
    private boolean dayOver = false;
    private boolean firstDay = true;
    public int eventId = -1;
    public int eventType;
    public int eventStep;
    private boolean eventShown = false;
    private int eventTimer;
    /**
     * Row lengths 23, 10 and 10 match effectTable row for row. Adding a dialog entry needs an
     * effect entry at the same position, and the reverse.
     */
    private static final byte dialogIndices[][] = {{4, 11, 5, 13, 4, 9, 8, 9, 14, 8, 15, 13, 5, 6, 6, 6, 7, 12, 13, 12, 13, 6, 4},
            {11, 14, 9, 14, 13, 13, 14, 8, 13, 13}, {4, 12, 6, 7, 7, 10, 12, 15, 9, 4}};
    /**
     * Each row lines up with the dialogIndices row of the same index. Every entry holds four
     * values, the same width as resources, rand and oldStats.
     */
    private static final short effectTable[][][] = {{{0, 0, -5, 0}, {0, 0, 5, 5}, {0, 0, -5, -5}, {0, 0, 0, 5}, {0, 0, -5, 0},
            {15, -1, 0, 0}, {0, 1000, -5, 0}, {5, 0, 0, 0}, {0, 0, 0, 0}, {0, 3000, -5, 0}, {-5, 0, 0, -5},
            {0, 0, 5, 0}, {-5, 1000, 0, 0}, {0, 0, 0, 0}, {-5, 0, 0, 0}, {0, 0, 0, -5}, {0, 0, 0, 0}, {0, -3, -5, 0},
            {0, -3, 0, 0}, {0, 0, 0, 0}, {5, 0, 0, 5}, {0, -2, 0, 0}, {-5, -3, 0, 0}},
            {{0, 0, 10, 0}, {15, 0, 0, 0}, {0, -3, 0, 20}, {10, 0, 0, 10}, {0, 0, 0, 15}, {0, 3000, 0, 20},
            {10, 2000, 0, 0}, {0, 1000, 30, 0}, {0, 0, 0, 0}, {0, 5000, 0, 20}},
            {{-10, 1000, 0, -10}, {0, 0, 0, 0}, {-10, 0, 0, 0}, {0, -2, -10, 0}, {5, -1, 0, 0}, {-20, 0, 0, 0},
            {0, 0, 0, -10}, {-20, 0, 0, -20}, {0, 0, 0, -20}, {-5, 0, 0, -5}}};
    private boolean nameEntry = false;
    private boolean nameDone = false;
    /**
     * Three slots, so a name holds at most three characters.
     */
    private char nameChars[] = new char[3];
    private String playerName = "";
    private byte nameCursor;
    /**
     * nameRow spans nameTable's five rows and nameCol its seven columns.
     */
    private byte nameRow;
    private byte nameCol;
    // characters offered when entering the player's name
    private static final char nameTable[][] = {{'\u674e', '\u5f20', '\u6d01', '\u7f8e', '\u6625', '\u9896', '\u4f55'},
            {'\u9ec4', '\u82b1', '\u8349', '\u5c0f', '\u9753', '\u5b87', '\u7eaa'},
            {'\u53f6', '\u5b59', '\u8d1d', '\u5029', '\u897f', '\u6811', '\u609f'},
            {'\u732a', '\u6212', '\u516b', '\u6c99', '\u7a7a', '\u76d2', '\u7c73'},
            {'\u4f73', '\u654f', '\u7b14', '\u4e00', '\u725b', '\u7545', '\u6b23'}};
    public AnimationPlayer figure;
    private short figureOffset = 128;
    public static SpriteData sprites[];
    public byte mapData[];
    public byte map[];
    public int cameraMinY = -96;
    public int cameraMaxY = 304;
    public Image backBuffer;
    public Graphics backGraphics;
    public int itemX;
    public int itemY;
    public int enemyX;
    public int enemyY;
    public int goalX;
    public int goalY;
    /**
     * 58 by 58 gives 3364 cells.
     */
    public int mapWidth = 58;
    public int mapHeight = 58;
    public int blockSize = 32;
    public int tileWidth = 16;
    public int tileHeight = 8;
    public byte defaultIndex = -1;
    private byte frameSeqA[] = {0, 1, 0, 2};
    /**
     * Each entry is 2 minus the frameSeqA entry at the same index: 0 gives 2, 1 gives 1, 2 gives
     * 0.
     */
    private byte frameSeqB[] = {2, 1, 2, 0};
    private byte frameIndex;
    public int animX;
    public int animY;
    public int animWidth;
    public int animHeight;
    public int animSpeed;
    public int animFrame2;
    private Image backgroundImage;
    private Image selectedImage;
    private int resources[] = {50, 1000, 100, 50};
    public Game game;
    private Thread thread;
    private long frameStart;
    private long frameEnd;
    private boolean isStopped = false;
    private byte gameState;
    private byte lastGameState;
    public static Image images[];
    private Image loadingFrames[] = new Image[3];
    private byte loadingStep;
    private byte bgType;
    private byte barValue;
    private int barPosition[] = {31, 110};
    private int markerPositions[][] = new int[2][16];
    private byte introTimer = 8;
    private Player player;
    private String menuItems[][] = {{"\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u8bbe\u7f6e\u97f3\u91cf",
            "\u5e2e\u52a9\u4fe1\u606f", "\u5173\u4e8e\u6211\u4eec", "\u9000\u51fa\u6e38\u620f"},
            {"\u8fd4\u56de\u6e38\u620f", "\u8bbe\u7f6e\u97f3\u91cf", "\u5e2e\u52a9\u4fe1\u606f",
            "\u5173\u4e8e\u6211\u4eec", "\u4e3b\u83dc\u5355", "\u4fdd\u5b58\u6e38\u620f"}, {"\u8bbe\u7f6e\u97f3\u91cf"}};
    private DataInputStream dataInput;
    private RecordStore recordStore;
    private int recordId;
    /**
     * Static, so every instance draws from this one generator.
     */
    private static Random random = new Random();
    /**
     * Arguments 0, 0, 8 are Font.FACE_SYSTEM, Font.STYLE_PLAIN and Font.SIZE_SMALL.
     */
    private static Font smallFont = Font.getFont(0, 0, 8);
    private short scrollY;
    private byte menuIndex;
    private byte menuTop;
    private byte menuLevel;
    private byte helpPage;
    private byte volumeLevel;
    private byte promptType;
    private byte promptChoice;
    private Image menuImage;
    /**
     * Fixed capacity of 169 entries.
     */
    private String helpTexts[] = new String[169];
}
