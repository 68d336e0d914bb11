/*
 * Runs the whole game on one canvas. A thread in run() ticks about ten times a second: it advances
 * the logic chosen by gameState and, during play (gameState 20), by subState, and then repaints.
 * paint() draws the same states and also steps many of their timers, while keyPressed() moves
 * between states. Startup passes from the splash (0) through loading (5, where run() calls
 * loadResources) and the sound prompt (11) to the title (10) and the menus (15). In play the
 * heroine and the rival take turns walking the isometric map in map and mapData, and scene fields
 * such as animTimer, inDialog, confirming and confirmNo are shared by every scene.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable
{

    /**
     * Picks the column of judgeComments used for the judge's remark after a contest. keyPressed
     * sets it with nextRandom(3), so it is 0, 1 or 2; column 3 of each row is drawn separately as
     * the heroine's reply.
     */
    public byte judgeComment;
    private boolean returningToMap = false;
    /**
     * The 0 to 99 roll that run() maps onto an event index when the heroine stops on an event tile
     * of type 1 or 2. A wider band of the roll makes an index more likely.
     */
    private int eventRoll;
    /**
     * Computed by paint() when the week's last day is reached (weekday 6 with the die waiting).
     * The contest scene (subState 7) reads it to choose between entering the contest and the
     * game-over scene.
     */
    private boolean canEnterContest = false;
    /**
     * One {kind, threshold} row per week for weeks 0 to 8. Kind 0 compares smsVotes with the
     * threshold, kind 1 compares resources[0] and kind 2 compares resources[3]; for example, week
     * 2 needs resources[3] of at least 95. Week 9 is not read from here, because paint() uses a
     * combined test for it.
     */
    private static final short entryRequirements[][] = {{0, 3}, {1, 80}, {2, 95}, {1, 110}, {2, 125}, {1, 150}, {2, 175}, {1, 200},
            {2, 240}, {0, 0}};
    /**
     * Three labels indexed by the requirement kind of entryRequirements. The week intro (subState
     * 98) shows one to say which figure counts this week.
     */
    private static final String requirementNames[] = {"\u77ed\u4fe1\u652f\u6301", "\u4eba\u6c14", "\u9b45\u529b"};
    /**
     * fanSurgeShown and fanFrenzyShown make each crowd scene (subState 53) play once per game, and
     * both are saved. Setting fanFrenzyShown also sets fanSurgeShown, so the smaller scene never
     * follows the larger one.
     */
    private boolean fanSurgeShown = false;
    private boolean fanFrenzyShown = false;
    /**
     * The subState to return to when the status screen (subState 5) is closed. The pound key opens
     * it from the map or the shop and closes it again.
     */
    private byte savedSceneState;
    /**
     * Raised by one for each successful canvass, puzzle or star greeting. It is the kind-0 entry
     * requirement and shows in the map's bottom-left box. In the contest it can make up for
     * missing lives, and it is then replaced by what remains of it.
     */
    private int smsVotes;
    /**
     * True only while the name-entry tutorial runs its practice rounds. The lanes (subState 2) and
     * the puzzle (subState 52) then use the tutorial rules, with no clock and no lost lives, and
     * hand back to subState 4 instead of ending the turn.
     */
    private boolean tutorialMode = false;
    private Image arrowImage;
    private int aboutScroll;
    /**
     * Titles read from /songName.txt at load step 11. The puzzle spells one at random and fills
     * its spare keys with characters taken from others.
     */
    private String songNames[] = new String[78];
    /**
     * puzzlePhase is 0 until drawPuzzle sets a puzzle up, and 6 while keys are taken. puzzleLength
     * is the number of characters to spell (at most 9), puzzleInput holds the characters picked so
     * far and puzzleValues the character behind each key 1 to 9. puzzleDigits is 1 for a key still
     * free and 0 once used, and puzzleHistory keeps the key and flag of each pick for the 0-key
     * undo.
     */
    private int puzzlePhase;
    private int puzzleTimer;
    private int puzzleLength;
    /**
     * The key last picked, 1 to 9, which the keypad highlights; 0 highlights none.
     */
    private byte lastPuzzleKey;
    private char puzzleInput[];
    private int puzzleValues[];
    private byte puzzleDigits[];
    private byte puzzleHistory[][];
    /**
     * 0 while unresolved, then 2 when the picked characters equal the title's first puzzleLength
     * characters and 1 otherwise. The scenes test it with > 1.
     */
    private int puzzleResult;
    /**
     * Counts puzzle paints outside the tutorial. Every tenth one removes one of lives, which
     * serves as the puzzle's clock.
     */
    private int puzzleTicks;
    private int puzzleSongIndex;
    /**
     * Position of the next character to pick. It reaches puzzleLength when the answer is full, and
     * that ends the puzzle.
     */
    private int puzzleCursor;
    private short noteTimes[][];
    /**
     * The heroine's four items, in the order of shop entries 8 to 11. A purchase adds one, up to
     * 99, and the item screen (subState 13) spends them against the rival.
     */
    private short itemCounts[] = new short[4];
    private boolean gaveItem = false;
    /**
     * The rival's stock of the same four items. It grows when she stops on a shop tile, and run()
     * spends it when the heroine leads her by more than 20 in resources[2] against rivalStats[1]
     * (items 0 and 1) or in resources[0] against rivalStats[0] (items 2 and 3).
     */
    private short rivalItemCounts[] = new short[4];
    /**
     * The rival's walking direction, with the same codes as heroineFacing: 0 is row - 1, 1 is row
     * + 1, 2 is column + 1 and 3 is column - 1.
     */
    private byte rivalFacing = 3;
    /**
     * The rival's map cell. updateTileAt recomputes it from rivalViewX and rivalViewY each time
     * her view is painted, and saveGame stores it.
     */
    private int rivalRow = 26;
    private int rivalCol = 26;
    /**
     * -1 while the rival is not walking, the remaining count while she walks, and 0 for one tick
     * when she arrives, which makes run() resolve the cell under her.
     */
    private int rivalSteps = -1;
    /**
     * Same -96 to 304 span (400 pixels) as viewX and viewY.
     */
    private int rivalViewX = -96;
    /**
     * The rival's view origin, painted during her turn. run() moves it 4 and 2 pixels a tick, as
     * it moves the heroine's.
     */
    private int rivalViewY = 304;
    /**
     * The rival's two figures. [0] is compared with resources[0] and kept in 0 to 200, and [1] is
     * compared with resources[2] and kept in 0 to 100. resetGame sets {200, 100}, a passed contest
     * puts [0] back to 200, and [1] is refilled to 100 when rivalSickDays runs out.
     */
    private int rivalStats[] = {200, 0};
    /**
     * Cycles 0, 1, 2 once per paint in the item scene (subState 14) to pick the effect's frame.
     */
    private int animFrame;
    /**
     * -1 while the rival is well. run() sets it to 1 once rivalStats[1] reaches 0, and while it is
     * positive she skips her turns. Each new day counts it down, and reaching 0 refills
     * rivalStats[1] to 100 and sets it back to -1.
     */
    private int rivalSickDays = -1;
    /**
     * Two rows of ten {a, b, c, d} effects for the rival's event tiles, picked in run() by
     * nextRandom(10). Row 0 (actionType 3) adds a and b to rivalStats[0] and [1]. Row 1
     * (actionType 4) adds all four to the heroine's resources.
     */
    private static final short rivalTileEffects[][][] = {{{-10, 0, 0, 0}, {-10, 0, 0, 0}, {-5, -5, 0, 0}, {-10, 0, 0, 0},
            {0, -5, 0, 0}, {-10, 0, 0, 0}, {-5, 0, 0, 0}, {-10, 0, 0, 0}, {-10, 0, 0, 0}, {0, -5, 0, 0}},
            {{-5, 0, 0, 0}, {-10, 0, 0, 0}, {-10, 0, 0, 0}, {-5, 0, 0, 0}, {-10, 0, 0, 0}, {-10, 0, 0, 0},
            {-10, 0, 0, 0}, {0, 0, -5, 0}, {-10, 0, 0, 0}, {0, 0, -5, 0}}};
    /**
     * Set when the name is confirmed in subState 4 and stored by saveGame. It is shown over the
     * rival's speech and put in front of most of her event lines.
     */
    private String rivalName;
    /**
     * Ten entries, the same count as each rivalTileEffects set and as passMarks and
     * comboMarks.
     */
    private static final short rivalPopularityGains[] = {5, 10, 5, 0, 0, 10, 5, 0, 10, 0};
    private int spareCount = 3;
    private int combo2;
    /**
     * The contest index, 0 to 9, which grows by one after each passed contest. It selects
     * entryRequirements, passMarks, comboMarks and the shop tier, and gives the canvass its
     * starting lives, 20 - week.
     */
    private int week;
    /**
     * Longest streak of hits in the current contest. Both run() and keyPressed raise it, and a
     * pass needs it to reach comboMarks[week].
     */
    private int bestCombo;
    /**
     * passMarks never decreases, going from 20 to 40. Being a byte array, an entry above 127
     * will not compile without a cast.
     */
    private static final byte passMarks[] = {20, 20, 25, 25, 28, 28, 30, 30, 35, 40};
    /**
     * The best streak each week's contest requires, read together with passMarks: week 0 needs 2
     * and week 9 needs 50.
     */
    private static final byte comboMarks[] = {2, 10, 15, 20, 25, 30, 35, 40, 45, 50};
    /**
     * Four rows of four lines. Rows 0 to 2 follow a contest: row 0 for a pass, row 1 for a pass
     * with lives of at least 7/5 of the pass mark, and row 2 for a failure. In those rows column
     * judgeComment is the judge and column 3 the heroine's reply; row 3 serves the game-over
     * scene, which uses columns 1 and 3.
     */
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
     * Animation sequence set on the figure for the judge's remark, indexed by the same row as
     * judgeComments.
     */
    private static final byte judgeFaces[] = {14, 13, 4, 4};
    /**
     * Raised each time a song is chosen in the contest list. A new game resets it, and it is not
     * saved.
     */
    private int songPlayCounts[] = new int[5];
    private Image cursorImage;
    /**
     * Looked up again from the current player on each setVolume call.
     */
    public VolumeControl volumeControl;
    /**
     * 0 to 100 in steps of 20. The sound prompt sets 0 or 60, the volume page changes it, and it
     * is applied again whenever a player starts or resumes.
     */
    private int volume;
    /**
     * updateScene picks these for the canvass. selectedGroup indexes schoolSongs and selectedLevel
     * is the 1-based level; both are shown during the round and chose its .mid file.
     */
    private int selectedGroup;
    private int selectedLevel;
    /**
     * y of the dark band that scrolls down the lanes. It is reset when a round starts and wraps to
     * 0 after 156 (after 153 in the contest).
     */
    private int scrollOffset;
    private int goodCount;
    /**
     * Eight lanes, the same count as the rows of cardPositions.
     */
    private byte noteLanes[] = {1, 3, 1, 2, 2, 1, 3, 2};
    /**
     * The eight falling notes in order, each as {x, y}. An x of 0 marks an empty slot and any
     * other x names the lane; y is the top edge. Slot 0 is the leading note and the only one the
     * keys judge; shiftLanes drops it once its y reaches the bottom.
     */
    private int cardPositions[][] = new int[8][2];
    /**
     * The current streak of hits, which a missed leading note resets to 0. Every third hit adds a
     * life, and the streak is drawn once it reaches 3.
     */
    private int hitCount;
    /**
     * Counts the ticks of a rhythm round in run(). 0 makes run() start the round's music, spawning
     * stops at 120 (canvass) or 600 (contest), and 200 or 740 ends the round.
     */
    private int missCount;
    /**
     * The round's meter of cells. The canvass and the puzzle start it at 20 - week, the canvass
     * takes 2 per missed note and the puzzle 1 every ten paints. The contest starts it at 20 to 40
     * depending on the popularity gap and compares what is left with passMarks.
     */
    private int lives = 20;
    /**
     * noteHit blocks a second hit on the same leading note. hitEffect asks drawLanes to flash the
     * hit and clear that note. Both are cleared when the lanes shift.
     */
    private boolean noteHit = false;
    /**
     * Set on a canvass tile when resources[0] and resources[3] exceed 300 and resources[1] exceeds
     * 5000. The canvass scenes then show a greeting, and select pays 800 money and a vote instead
     * of starting a round.
     */
    private boolean isStar = false;
    private boolean hitEffect = false;
    /**
     * Turns left to wait. The clock counts it down every three hours and turns 0 into -1. Event
     * attackType 4 sets it to 2; while it is not -1 a canvass tile ends the turn without a
     * canvass, and the status screen shows an icon.
     */
    private int pendingSelection = -1;
    /**
     * Event attackType 1 sets it to 2. While it is positive the heroine's turns pass straight to
     * the rival and the clock box flashes. The clock counts it down and turns 0 into -1.
     */
    private int skipTurns = -1;
    /**
     * Used with autoMove: the tile code the heroine walks to without throwing the die, which is
     * 33, 9 or 8 for attackType 3, 5 or 7. run() ends the walk on the first cell of that code.
     */
    private int autoMoveTarget;
    private int bonusCount;
    /**
     * The extra effect carried by a type-0 event. run() sets it from actionIndex, and subState 6
     * applies it after the event's figures change; 0 means none.
     */
    private int attackType;
    private boolean autoMove = false;
    /**
     * Start of each actionType's lines in dialogLines. The prompt is at offset + actionIndex, and
     * for types above 0 the follow-ups are at + 10 and + 20. Type 0 has 23 events, so its
     * follow-ups sit at 23 + index and 46 + index, ending at 68 just before type 1's 69.
     */
    private static final int dialogOffsets[] = {0, 69, 99, 129, 149};
    /**
     * The station's destination, in the same view coordinates as viewX and viewY. It starts one
     * cell ahead of the heroine and moves one cell (16, 8) at a time, onto road cells only.
     */
    private int cursorX;
    private int cursorY;
    /**
     * The fare to the cursor's destination. It is computed when select is pressed on the map and
     * charged on yes.
     */
    private int moveCost;
    /**
     * True while the heroine rides to the station's destination. Each tick run() moves the view,
     * and updateTileAt steers it toward the cursor. Once the view equals the cursor, run() clears
     * this flag and sets heroineSteps to 0 so the destination cell is resolved.
     */
    private boolean inputLocked = false;
    /**
     * Six tips, matching emotionTips, restSounds and restPrices in length.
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
    /**
     * Used as the figure's animation sequence when a hospital tier is taken.
     */
    private static final byte restSounds[] = {9, 8, 5, 8, 15, 13};
    /**
     * Price of each hospital tier. Tier 0 costs nothing and leaves resources[2] as it is.
     */
    private static final short restPrices[] = {0, 400, 600, 800, 1200, 1400};
    /**
     * Loaded with image set 4 and drawn in the hospital's second phase.
     */
    private Image hospitalImage;
    /**
     * One level per entry of schoolSongs. Only the first starts nonzero.
     */
    private int songLevels[] = {4, 0, 0, 0, 0};
    /**
     * Five song names. The school upgrades them and the contest list shows them, as a single page
     * of up to six.
     */
    private static final String schoolSongs[] = {"\u8361\u79cb\u5343", "\u82b1\u88d9\u5b50", "\u521d\u604b", "\u53db\u9006",
            "\u543b"};
    /**
     * [song][current level] gives the price of the next level. Row 0 is never charged, because
     * song 0 starts at level 4 and only levels below 4 can be bought.
     */
    private static short songUpgradePrices[][] = {{0, 0, 0, 0}, {200, 500, 800, 1000}, {500, 1000, 1200, 1500},
            {2000, 2500, 3000, 3500}, {3000, 3500, 4000, 5000}};
    /**
     * confirming is set while a yes/no prompt is open over a list; in the shop and school it stays
     * set for the closing line after a purchase. confirmNo is set when the player leaves. The
     * closing phases count animTimer down and pick their line by confirmNo. In the rhythm and
     * puzzle scenes confirmNo marks the result phase instead.
     */
    private boolean confirming = false;
    private boolean confirmNo = false;
    /**
     * Highlighted row and page of the list screens, with six rows to a page (four in the item
     * screen). Other scenes reuse listIndex for the hospital tier and for the item just used or
     * bought.
     */
    private int listIndex;
    private int listPage;
    /**
     * Labels indexed by the stat code of shopItems. Codes 0 to 3 name the resources entry a
     * purchase raises, and codes 4 to 7 describe the four items, shown in the shop's purchase
     * prompt.
     */
    private static final String effectNames[] = {"\u4eba\u6c14", "\u91d1\u94b1", "\u5065\u5eb7", "\u9b45\u529b",
            "\u5065\u5eb7-10", "\u5065\u5eb7-15", "\u4eba\u6c14-10", "\u4eba\u6c14-20"};
    /**
     * Three price tiers of twelve names each, matching shopItems. Entries 8 to 11 are the same
     * four items in every tier, and the item screens read their names from tier 0.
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
    /**
     * Characters shown after the date, indexed by weekday 0 to 6.
     */
    private static final char weekdayChars[] = {'\u4e00', '\u4e8c', '\u4e09', '\u56db', '\u4e94', '\u516d', '\u65e5'};
    /**
     * The calendar. Even months end after day 28 and odd months after day 31, and month wraps from
     * 12 to 1.
     */
    private int month = 1;
    private int day = 1;
    private int weekday = 0;
    /**
     * The hour of the day; a new game starts at 6.
     */
    private int hour = 6;
    /**
     * Set to 50 when a turn ends. The next paint of subState 0 or 50 then moves the clock on three
     * hours and puts it back to 0.
     */
    private int nextState;
    /**
     * Event family of the current event: 0, 1 and 2 for the heroine's tiles 7, 8 and 9, and 3 and
     * 4 for the rival's. actionIndex is the event within the family. Together they index
     * actionTable, effectTable and, through dialogOffsets, dialogLines.
     */
    private int actionType = -1;
    private int actionIndex = -1;
    /**
     * True while the die waits to be thrown. drawDate throws it and clears this flag: at once for
     * the rival, and for the heroine once select has cleared canAct.
     */
    private boolean storyActive = false;
    private boolean canAct = true;
    /**
     * -1 while the heroine is not walking, the cells left while she walks, and 0 when she arrives,
     * which makes run() resolve the cell under her.
     */
    public int heroineSteps = -1;
    public int eventType;
    /**
     * The last throw, 1 to 6, drawn from the digit strip while the walker still has steps.
     */
    public int dieThrow;
    /**
     * In most scenes false shows the entry prompt over the map and true shows the scene itself;
     * select on yes sets it.
     */
    private boolean inDialog = false;
    /**
     * The phase clock of the current scene. Some phases advance it once per paint, others hold a
     * value until a key moves it on, and closing phases count it down to 0.
     */
    private int animTimer;
    /**
     * The figure's animation sequence for each event, in the same shape as effectTable's rows.
     * run() sets it when an event starts.
     */
    private static final byte actionTable[][] = {{4, 11, 5, 13, 4, 9, 8, 9, 14, 8, 15, 13, 5, 6, 6, 6, 7, 12, 13, 12, 13, 6, 4},
            {11, 14, 9, 14, 13, 13, 14, 8, 13, 13}, {4, 12, 6, 7, 7, 10, 12, 15, 9, 4}};
    /**
     * Each row lines up with the actionTable row of the same index. Every entry holds four
     * values, the same width as resources, itemCounts and rivalItemCounts.
     */
    private static final short effectTable[][][] = {{{0, 0, -5, 0}, {0, 0, 5, 5}, {0, 0, -5, -5}, {0, 0, 0, 5}, {0, 0, -5, 0},
            {15, -1, 0, 0}, {0, 1000, -5, 0}, {5, 0, 0, 0}, {0, 0, 0, 0}, {0, 3000, -5, 0}, {-5, 0, 0, -5},
            {0, 0, 5, 0}, {-5, 1000, 0, 0}, {0, 0, 0, 0}, {-5, 0, 0, 0}, {0, 0, 0, -5}, {0, 0, 0, 0}, {0, -3, -5, 0},
            {0, -3, 0, 0}, {0, 0, 0, 0}, {5, 0, 0, 5}, {0, -2, 0, 0}, {-5, -3, 0, 0}},
            {{0, 0, 10, 0}, {15, 0, 0, 0}, {0, -3, 0, 20}, {10, 0, 0, 10}, {0, 0, 0, 15}, {0, 3000, 0, 20},
            {10, 2000, 0, 0}, {0, 1000, 30, 0}, {0, 0, 0, 0}, {0, 5000, 0, 20}},
            {{-10, 1000, 0, -10}, {0, 0, 0, 0}, {-10, 0, 0, 0}, {0, -2, -10, 0}, {5, -1, 0, 0}, {-20, 0, 0, 0},
            {0, 0, 0, -10}, {-20, 0, 0, -20}, {0, 0, 0, -20}, {-5, 0, 0, -5}}};
    /**
     * In name entry, true when the cursor is on the yes/no buttons under the character grid.
     * yesSelected is the chosen button there and in every other yes/no prompt.
     */
    private boolean onButtonRow = false;
    private boolean yesSelected = false;
    /**
     * Up to three chosen characters, of which nameLength are valid. They are appended to
     * playerName on confirmation.
     */
    private char nameBuffer[] = new char[3];
    private String playerName = "";
    private byte nameLength;
    /**
     * charRow spans nameTable's five rows and charColumn its seven columns.
     */
    private byte charRow;
    private byte charColumn;
    // characters offered when entering the player's name
    private static final char nameTable[][] = {{'\u674e', '\u5f20', '\u6d01', '\u7f8e', '\u6625', '\u9896', '\u4f55'},
            {'\u9ec4', '\u82b1', '\u8349', '\u5c0f', '\u9753', '\u5b87', '\u7eaa'},
            {'\u53f6', '\u5b59', '\u8d1d', '\u5029', '\u897f', '\u6811', '\u609f'},
            {'\u732a', '\u6212', '\u516b', '\u6c99', '\u7a7a', '\u76d2', '\u7c73'},
            {'\u4f73', '\u654f', '\u7b14', '\u4e00', '\u725b', '\u7545', '\u6b23'}};
    /**
     * The talking figure drawn in dialogs and beside the lanes; each scene picks its sequence with
     * setSequence. Every draw call passes its y with figureOffset added.
     */
    public AnimationPlayer figure;
    private short figureOffset = 128;
    /**
     * Read from /face.bin at load step 6.
     */
    public static SpriteData sprites[];
    /**
     * mapData and map hold one byte per cell of the mapWidth by mapHeight grid, row after row. The
     * low six bits of mapData pick the ground image. map holds the cell's code: 7 to 15 and 33 are
     * road (events and venues), 20 to 32 are sprites, and codes 1 to 15 other than 7 also draw an
     * overlay.
     */
    public byte mapData[];
    public byte map[];
    /**
     * Top-left corner of the heroine's view in isometric pixels; the view centre, her cell, is at
     * (viewX + 96, viewY + 112). run() moves it 4 and 2 pixels a tick, so one 16 by 8 cell takes
     * four ticks.
     */
    public int viewX = -96;
    public int viewY = 304;
    /**
     * A wrapping tile buffer of 208 by 240, which is 32 and 36 pixels larger than the 176 by 204
     * view. New columns and rows are drawn into it before they show, and renderView copies the
     * view out in up to four pieces.
     */
    public Image backBuffer;
    public Graphics backGraphics;
    public int itemX;
    public int itemY;
    public int enemyX;
    public int enemyY;
    public int goalX;
    public int goalY;
    /**
     * Replaced from the header of /map.dat at load step 6. The cell arrays are sized 3364, which
     * is 58 by 58.
     */
    public int mapWidth = 58;
    public int mapHeight = 58;
    /**
     * A map cell's diamond is cellWidth by 16 pixels in the ground atlas and spans two 16 by 8
     * tiles across. tileWidth and tileHeight are the steps of the pixel grid the views use.
     */
    public int cellWidth = 32;
    public int tileWidth = 16;
    public int tileHeight = 8;
    /**
     * Walking direction: 0 is row - 1, 1 is row + 1, 2 is column + 1 and 3 is column - 1. It stays
     * -1 until updateTileAt first picks a road. The pairs 0, 1 and 2, 3 are opposites, so facing ^
     * 1 reverses a direction.
     */
    public byte heroineFacing = -1;
    /**
     * Frame order while walking: stand, step, stand, other step. frameSeqB is the same order for
     * the mirrored sheet.
     */
    private byte frameSeqA[] = {0, 1, 0, 2};
    private byte frameSeqB[] = {2, 1, 2, 0};
    private byte frameIndex;
    public int animX;
    public int animY;
    /**
     * The heroine's map cell, recomputed from the view by updateTileAt on each paint of her turn.
     */
    public int heroineCol;
    public int heroineRow;
    public int animSpeed;
    public int animFrame2;
    private Image titleImage;
    private Image backdropImage;
    /**
     * The heroine's four figures: [0] kept in 0 to 999, [1] the money in 0 to 99999, [2] in 0 to
     * 100 and [3] in 0 to 999. If [0] or [2] reaches 0, the game ends at the next turn view.
     */
    private int resources[] = {50, 1000, 100, 50};
    /**
     * The owner; stopGame calls its destroyApp(true).
     */
    public Game game;
    private Thread gameThread;
    private long frameStart;
    private long frameTime;
    private boolean isDone = false;
    /**
     * Top-level screen: 0 splash, 5 loading, 11 sound prompt, 10 title, 15 menus, 20 play, 35
     * help, 40 credits, 45 pause and 65 music loading.
     */
    private byte gameState;
    private byte menuIndex;
    /**
     * Seventeen images unpacked from /normal.bin by loadSpriteSheet. The drawing code addresses
     * them by index; for example 6 is the digit strip, 7 the ground atlas, 8 the map sprites, 2
     * the heroine and 14 the rival.
     */
    public static Image images[];
    /**
     * The splash and logo images /pre0.png to /pre2.png; only the last is kept, for the loading
     * screen.
     */
    private Image loadingFrames[] = new Image[3];
    /**
     * Progress of loadResources, 0 to 17, which also drives the loading bar.
     */
    private byte loadStep;
    /**
     * Paint count of the splash, which switches images at 10 and leaves at 20.
     */
    private byte splashTicks;
    /**
     * x of the highlight sweeping the logo, moved 24 pixels on each paint.
     */
    private byte shineX;
    /**
     * Only barPosition[0], the logo's x, is read.
     */
    private int barPosition[] = {31, 110};
    /**
     * Row 0 holds the x and row 1 the y of sixteen points: the stars of the loading screen, and
     * later the confetti of the final contest.
     */
    private int markerPositions[][] = new int[2][16];
    /**
     * Ticks run() waits on the loading screen before calling loadResources. loadResources sets it
     * to 0, which switches the screen from the logo to the progress bar.
     */
    private byte introTimer = 8;
    private Player player;
    /**
     * Labels of the three menu pages: 0 the main menu, 1 the in-game menu and 2 the volume page.
     * The volume page's single entry makes drawSelectionMenu draw the volume bars, and keyPressed
     * maps each label's index to its action.
     */
    private String menuItems[][] = {{"\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u8bbe\u7f6e\u97f3\u91cf",
            "\u5e2e\u52a9\u4fe1\u606f", "\u5173\u4e8e\u6211\u4eec", "\u9000\u51fa\u6e38\u620f"},
            {"\u8fd4\u56de\u6e38\u620f", "\u8bbe\u7f6e\u97f3\u91cf", "\u5e2e\u52a9\u4fe1\u606f",
            "\u5173\u4e8e\u6211\u4eec", "\u4e3b\u83dc\u5355", "\u4fdd\u5b58\u6e38\u620f"}, {"\u8bbe\u7f6e\u97f3\u91cf"}};
    private DataInputStream dataInput;
    private RecordStore recordStore;
    /**
     * Tick counter, wrapped to 0 after 30240. Blinking and two-pose animations test its parity.
     */
    private int frame;
    private static Random random = new Random();
    /**
     * The one font used; paint() sets it at the start of every call.
     */
    private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Help text scroll in pixels, always a multiple of 19.
     */
    private short helpScroll;
    /**
     * The gameState to restore when leaving the pause screen.
     */
    private byte pausedScreen;
    /**
     * helpOrigin and aboutOrigin hold the menu page, 0 or 1, that opened help or the credits, and
     * are handed back to gotoMenu.
     */
    private byte helpOrigin;
    /**
     * The menu page the volume page returns to.
     */
    private byte menuReturnPage;
    private byte aboutOrigin;
    /**
     * The scene during play (gameState 20), shared by paint(), run() and keyPressed(). 0 is the
     * heroine's turn, 2 the canvass lanes, 3 game over, 4 name entry and tutorial, 5 status, 6
     * event, 7 contest, 8 shop, 9 station, 10 school, 11 hospital, 12 amusement park, 13 items, 14
     * item use, 50 the rival's turn, 51 her event, 52 puzzle, 53 crowd and 98 week intro.
     */
    private byte subState;
    private byte menuPage;
    /**
     * saveGame sets it to 20, and each paint of the menu counts it down while the saved banner
     * shows. While it is set, leaving the in-game menu with key 21 is refused.
     */
    private byte saveNoticeTimer;
    /**
     * Backdrop of the current image set, drawn by both drawFrame methods when present.
     */
    private Image background;
    /**
     * The 169 event lines from /talk.txt, filled by loadTalk after the tutorial or a load.
     */
    private String dialogLines[] = new String[169];

 	private static final byte GAME_STATE_EXIT_DOING = -4;
	/**
	 * The pause screen's gameState. hideNotify and key 22 enter it, and key 22 leaves it.
	 */
	private static final byte GAME_STATE_PAUSE_DOING = 45;
	
	private static final byte GAME_STATE_SOUND_PROMPT = 11;
	/**
	 * The image set last requested from setImageSet. It is -1 after loading, so the next call
	 * loads whatever set is asked for.
	 */
	private byte loadedImageSet;
	
	
	/**
	 * Lines of the credits screen, drawn nine to a page.
	 */
	private static final String[] creditsText = 
    {
    	"示例无线代理发行",
        "发行商网站:",
        "http://www.publisher.example",
        "客服电话:",
        "010-00000000",
        "客服email:",
        "support@publisher.example",
        "内容提供：",
        "示例软件有限公司",
        "官方网站：",
        "www.developer.example",
        "版本号：1.0.0",
        
    };

	 /**
	  * Lines of the help screen, drawn 19 pixels apart and scrolled by helpScroll.
	  */
	 private static final String[] helpText =
	        {
		    
			"游戏介绍：",
	    	"唱响女生新时代选秀",
	    	"节目又开始了，一星",
	    	"期一场比赛，共１０",
	    	"场。历年的比赛让主",
	    	"角了解到，不光要唱",
	    	"的好，人气也非常重",
	    	"要，所以主角要在不",
	    	"参加比赛的时间奔走",
	    	"各地为自己拉票，以",
	    	"便在每个星期的比赛",
	    	"中取得更好的成绩成",
	    	"为冠军，拉票的路上",
	    	"有惊喜也有险恶。",
	    	"",
	    	"游戏中有商店，可以",
	    	"购买补给物品，学校",
	    	"可以花钱学习新的歌",
	    	"曲，医院可以花钱恢",
	    	"复健康，车站可以花",
	    	"钱到地图上任意点，",
	    	"游乐场可以免费恢复", "健康。", "按键设置",
	    	"５键或中间键掷筛子",
	    	"根据点数自动走格子",
	    	"左软键：呼出主菜单",
	    	"数字５键或中间键：", "决定选项。",
	    	"左软键：返回上级菜", "单。",
	    	"方向键：选择选项。",
	    	"＃号键查看当前状态",
	    	"*号键查看卡片状态",
	    	"游戏采用回合制，",
	    	"一天行动4次。",
	    	"游戏只能在本方行动",
	    	"未掷出骰子前保存。",
	    	"音乐游戏操作说明：",
			"拉票和比赛均为音乐",
			"游戏。",
			"拉票３个键：蓝色　",
			"黄色　紫色 对应",
			"４，５，６键。",
			"比赛５个键：蓝色　",
			"黄色　紫色　红色　",
			"绿色分别对应４，",
			"５，６，１，３键。",
			"当下落的物体和黄线",
			"重合时按键有效。",
			"拼字游戏说明：",
			"按下对应的数字键，",
			"拼出正确的歌名。",
			"0键取消上一次选择",
			"", 
			"示例无线代理发行", "发行商网站:", 
			"http://www.publisher.example", "客服电话:", 
			"010-00000000", "客服email:", "support@publisher.example",
			"内容提供：", "示例软件有限公司", "官方网站：", 
			"www.developer.example", 
			"版本号：1.0.0" 
	        };
	/**
	 * Makes the next renderView redraw the whole back buffer. It is set wherever the view jumps or
	 * another walker's view was shown, because renderView otherwise redraws only the edge that
	 * scrolled in.
	 */
	public boolean firstFrame = true;
	/**
	 * Tile column and row of the view the back buffer was last drawn for.
	 */
	public int cameraX;
	public int cameraY;
	/**
	 * Size of the back buffer, set by initBuffers. Every wrap in renderView and drawTiles is taken
	 * modulo these.
	 */
	public int width;
	public int height;
		 
   /**
    * Only stores the owner. The thread starts in startGame, and run() then loads the images and
    * the map through loadResources.
    */
   public GameCanvas(Game game)
   {
  	 this.game = game;
  	 
    }
   
    /**
     * Called when the canvas is hidden: the music stops and play moves to the pause screen, with
     * the current screen kept in pausedScreen. A second call while paused changes nothing, so
     * pausedScreen keeps the screen paused from; key 22 on the pause screen restores it.
     */
    public final void hideNotify()
    {
    	if(gameState != GAME_STATE_EXIT_DOING && gameState != GAME_STATE_PAUSE_DOING)
        {
        	stopSound();
        	
        	pausedScreen = gameState;
            gameState = GAME_STATE_PAUSE_DOING;
        }
    }

    /**
     * Showing the canvas resumes nothing; the pause screen waits for key 22.
     */
    public final void showNotify()
    {
    	
    }
    
	/**
	 * Runs on the game thread from run() while gameState is 5 and blocks the loop until it
	 * returns, leaving gameState at 11 for the sound prompt. Each of its 17 steps repaints so the
	 * progress bar moves; only steps 5, 6, 9 and 11 do any work.
	 */
	private final void loadResources() throws Exception
	{
		repaint();
		serviceRepaints();
		
		// -1 matches no image set, so setImageSet(0) at step 9 takes effect.
		loadedImageSet = -1;
		// introTimer 0 switches drawLoadingScreen from the logo to the progress bar.
		introTimer = 0;

		images = new Image[17];
		loadStep = 0;
		// loads in 17 steps, repainting after each; while paused the step is repeated
		for(; loadStep < 17; loadStep++)
		{
			// hideNotify can set the pause state from another thread. A step that finds it paused
			// is undone by the decrement below and repeated once the pause ends.
			if (gameState != GAME_STATE_PAUSE_DOING)
            {
				if(loadStep == 5)
				{
					// The sheet replaces the empty array allocated above; later code reads images
					// by index 0 to 16.
					images = loadSpriteSheet(17,"/normal.bin");
					arrowImage = Image.createImage("/arrow.png");
				}
				else if(loadStep == 6)
				{
					// initBuffers must run before the map is read, because it allocates map and
					// mapData.
					initBuffers();
					dataInput = new DataInputStream(getClass().getResourceAsStream("/map.dat"));
				
					// Header layout: five bytes skipped, the width, three bytes skipped, the
					// height. mapWidth times mapHeight must not exceed the 3364 cells initBuffers
					// allocates.
					dataInput.skip(5);
					mapWidth = dataInput.readByte();
					dataInput.skip(3);
					mapHeight = dataInput.readByte();
					
					// each cell: 2 skipped bytes, then the map byte and the map data byte
					for(int i = 0;i < mapHeight;++i)
					{
						for(int j = 0;j < mapWidth;++j)
						{
							dataInput.skip(2);
							map[i*mapWidth+j] = dataInput.readByte();
							mapData[i*mapWidth+j] = dataInput.readByte();
							
						}
					}
					dataInput.close();
					titleImage = Image.createImage("/t0.png");
					backdropImage = Image.createImage("/t1.png");
					
					// face.bin holds a count followed by sprite records; see loadSprites.
					dataInput = new DataInputStream(getClass().getResourceAsStream("/face.bin"));
					loadSprites(dataInput);
					dataInput.close();
					
				}
				else if(loadStep ==9){
					// Six multiples of 32 drawn from small ranges; for example, nextRandom(5) << 5
					// gives 0 to 128.
					itemX = nextRandom(5) << 5;
		            itemY = nextRandom(6) << 5;
		            goalX = nextRandom(5) << 5;
		            goalY = nextRandom(6) << 5;
		            enemyX = nextRandom(11) << 5;
		            enemyY = nextRandom(12) << 5;
					// With loadedImageSet at -1, set 0 clears the scene images. The figure is
					// created here because the title screen draws it.
					setImageSet(0);
					figure = new AnimationPlayer(0);
					figure.setSequence(0, true);
				}
				else if(loadStep == 11)
				{
					// Same layout as /talk.txt in loadTalk: the first two bytes are skipped, and
					// the rest is read as two-byte chars (readChar), each line ending in a
					// carriage return and a line feed.
					dataInput = new DataInputStream(getClass().getResourceAsStream("/songName.txt"));
				
					// song names, one per line, separated by "\r\n"
					dataInput.skip(2);
					StringBuffer buffer = new StringBuffer();
					// Exactly 78 names are read, one per slot of songNames; a shorter file throws
					// EOFException when the read runs past the end.
					for(int i=0;i<78;++i)
					{
						// Consumes the line feed left after the previous line's carriage return;
						// the last name's line feed is never read.
						if (i > 0)
							dataInput.readChar();
						buffer.delete(0, buffer.length());
						char c;
						while((c = dataInput.readChar()) != '\r')
						{
							buffer.append(c);
						}
						songNames[i] = buffer.toString();
					}
					
					dataInput.close();
				}
                
                repaint();
                serviceRepaints();
            }
            else
            	loadStep--;
		}
        
        // The sound prompt follows, and its key decides the initial volume.
        gameState = GAME_STATE_SOUND_PROMPT;
        
         repaint();
         serviceRepaints();
	}
	
	/**
	 * Creates the 208 by 240 back buffer and the two map arrays of 3364 cells. width and height
	 * must equal the buffer's size, because renderView and drawTiles wrap coordinates by them.
	 */
	private void initBuffers()
	{
    	backBuffer = Image.createImage(208, 240);
    	backGraphics = backBuffer.getGraphics();
    	
    	this.width = 208;
		this.height = 240;
		mapData = new byte[3364];
		map = new byte[3364];

	}
	
	/**
	 * Puts the play state back to a new game: week 0, month 1, day 1 and hour 6, the start
	 * positions and resources, and empty items and names. It leaves gameState and subState alone,
	 * so callers set those. The image set goes back to 0, and firstFrame forces a full redraw of
	 * the map.
	 */
	private final void resetGame()
    {
		returningToMap = false;
   	 	// A fresh array with only song 0 learned, so a previous game's upgrades are gone.
   	 	songLevels = new int[5];
   	 	songLevels[0] = 4;
        fanSurgeShown = false;
        fanFrenzyShown = false;
        smsVotes = 0;
        tutorialMode = false;
        
        
        itemCounts = new short[4];
        // rivalStats[1] starts at 100 here, not at the 0 of the field's initializer.
        rivalStats[0] = 200;
        rivalStats[1] = 100;
        rivalViewX = -96;
        rivalViewY = 304;
        rivalSteps = -1;
        rivalRow = 26;
        rivalCol = 26;
        gaveItem = false;
        
        
        animFrame = 0;
        rivalSickDays = -1;
        rivalFacing = 3;
        
        rivalItemCounts = new short[4];
        
        charRow = 0;
        charColumn = 0;
        viewX = -96;
        viewY = 304;
        setImageSet(0);
        onButtonRow = false;

        yesSelected = false;
        nameBuffer = new char[3];
        playerName = "";
        nameLength = 0;
        heroineFacing = -1;
        firstFrame = true;
        
        inDialog = false;
        animTimer = 0;
        heroineSteps = -1;
        resources[0] = 50;
        resources[1] = 1000;
        resources[2] = 100;
        resources[3] = 50;
        month = 1;
        day = 1;
        weekday = 0;
        inputLocked = false;
        skipTurns = -1;
        pendingSelection = -1;
        bonusCount = 0;
        attackType = 0;
        autoMove = false;
        autoMoveTarget = 0;
        noteHit = false;
        hitEffect = false;
        hitCount = 0;
        bestCombo = 0;
        songPlayCounts = new int[5];
        week = 0;
        hour = 6;
        nextState = 0;
        spareCount = 3;
        combo2 = 0;
	}
	
	 /**
	  * Reads an unsigned 16-bit count and then that many sprite records. A failure is printed and
	  * stops the reading, leaving the later entries of sprites null.
	  */
	 public final void loadSprites(DataInputStream stream)
	 {
		 try
		 {
			 int spriteCount = stream.readUnsignedShort();
			 sprites = new SpriteData[spriteCount];
			 for(int i = 0; i < spriteCount; i ++)
			 {
				        sprites[i] = new SpriteData();
                        sprites[i].load(stream);
			 }
		 }
		 catch(Exception ex)
		 {
			 ex.printStackTrace();
		 }
	 }
	
	
  
    /**
     * Starts run() on a new thread; each call starts another loop over the same state.
     */
    public final void startGame() 
	{
		gameThread = new Thread(this);
		gameThread.start();
	}
    
    /**
     * Called when run() leaves its loop, either because the exit menu entry set isDone or because
     * an exception escaped a tick. It asks the owner to destroy the application.
     */
    public final void stopGame()
	{
		gameThread = null;
		game.destroyApp(true);
	}

    /**
     * Draws the screen for gameState and, during play, for subState. Many branches also advance
     * their scene: the splash counts splashTicks, the menu counts saveNoticeTimer, and the play
     * scenes step animTimer, pay rewards and switch subState. A scene's pace therefore follows the
     * rate of repaints that run() requests.
     */
    public final void paint(Graphics g) {
        g.setFont(smallFont);
        switch (gameState) {
            case 0: {
                g.setColor(16777215);
                g.fillRect(0, 0, 176, 204);
                try {
                    // Tick 0 loads the three splash images. pre0 shows until tick 10 and pre1
                    // until tick 20; the last one, kept in loadingFrames[lastFrame], becomes the
                    // logo of the loading screen.
                    final int lastFrame = loadingFrames.length - 1;
                    if (loadingFrames[0] != null) {
                        g.drawImage(loadingFrames[0], 0, 0, 20);
                    } else if (loadingFrames[1] != null) {
                        g.drawImage(loadingFrames[1], 0, 0, 20);
                    }
                    if (0 == splashTicks) {
                        loadingFrames[0] = Image.createImage("/pre0.png");
                        loadingFrames[1] = Image.createImage("/pre1.png");
                        loadingFrames[lastFrame] = Image.createImage("/pre" + lastFrame + ".png");
                    } else if (splashTicks == 10) {
                        loadingFrames[0] = null;
                    } else if (splashTicks == 20) {
                        loadingFrames[1] = null;
                        // The first twelve stars land in the top 68 rows.
                        for (int j = 0; j < 12; ++j) {
                            markerPositions[0][j] = nextRandom(176);
                            markerPositions[1][j] = nextRandom(68);
                        }
                        // the last four markers must land below y = 102
                        for (int j = 12; j < 16; ++j) {
                            markerPositions[0][j] = nextRandom(176);
                            markerPositions[1][j] = nextRandom(136);
                            // A y below 102 repeats the same index, so these four stars end up at
                            // y 102 to 135.
                            if (markerPositions[1][j] < 102) {
                                j--;
                            }
                        }
                        // Frees every frame but the last, which drawLoadingScreen keeps drawing.
                        for (int j = 0; j < lastFrame; ++j) {
                            loadingFrames[j] = null;
                        }
                        // gameState 5 hands over to run(), which waits introTimer ticks and then
                        // calls loadResources.
                        gameState = 5;
                    }
                    splashTicks++;
                } catch (Exception exception) {
                }
                break;
            }
            case 5: {
                drawLoadingScreen(g);
                break;
            }
            // Title screen: backdrop, title image and the figure. The prompt blinks, shown while
            // frame % 4 is 2 or 3.
            case 10: {
                g.setColor(0);
                g.fillRect(0, 0, 176, 204);
                drawBackdrop(g);
                g.setClip(0, 0, 176, 204);
                g.drawImage(titleImage, 5, 10, 0);
                figure.draw(g, 88, 110 + figureOffset, 0);
                g.setClip(0, 0, 176, 204);
                if (frame % 4 > 1) {
                    g.setColor(16777215);
                    g.drawString("\u6309\u53f3\u8f6f\u952e\u7ee7\u7eed", 173, 199, 40);
                }
                break;
            }
            // Two answers in the bottom corners; keyPressed maps key 21 to silence and keys 22 and
            // 20 to volume 60.
            case GAME_STATE_SOUND_PROMPT: {
                g.setColor(0);
                g.fillRect(0, 0, 176, 204);
                g.setColor(16777215);
                g.drawString("\u6253\u5f00\u58f0\u97f3\u5417\uff1f", 88, 68, 17);
                g.drawString("\u5426", 2, 204, 36);
                g.drawString("\u662f", 174, 204, 40);
                break;
            }
            case 15: {
                drawScreenFrame(g);
                drawSelectionMenu(g);
                // "saved" banner opens, holds, then closes
                if (saveNoticeTimer > 0) {
                    // The clip band is centred on y 68. At saveNoticeTimer 19 it is 7 pixels high
                    // and at 16 it is 28; from 15 to 9 it is fixed at 58 to 78; from 8 down it is
                    // t * 21 / 3 high, 56 at 8 and 7 at 1. The fill and the text show only inside
                    // it.
                    if (saveNoticeTimer > 15) {
                        g.setClip(0, 68 - (20 - saveNoticeTimer) * 21 / 6, 176, (20 - saveNoticeTimer) * 21 / 3);
                    } else if (saveNoticeTimer > 8) {
                        g.setClip(0, 58, 176, 21);
                    } else {
                        g.setClip(0, 68 - saveNoticeTimer * 21 / 6, 176, saveNoticeTimer * 21 / 3);
                    }
                    g.setColor(0);
                    g.fillRect(0, 0, 176, 204);
                    g.setColor(16777215);
                    g.drawString("\u4fdd\u5b58\u5b8c\u6bd5", 88, 60, 17);
                    // One step per paint, so the banner lasts 20 repaints.
                    saveNoticeTimer--;
                }
                break;
            }
            case 65: { //音乐加载中
                g.setClip(0, 0, 176, 204);
                g.setColor(0);
                g.fillRect(0, 102, 176, 20);
                g.setColor(255, 255, 255);
                g.drawString("\u97f3\u4e50\u52a0\u8f7d\u4e2d", 88, 105, 17);
                break;
            }
            case 40: { // 制作人员名单界面
                drawScreenFrame(g);
                g.setClip(0, 0, 176, 204);
                g.setColor(0);
                for (int i = aboutScroll; i < (aboutScroll == 0 ? 9 : creditsText.length); i++) {
                    if (aboutScroll == 0) {
                        g.drawString(creditsText[i], 15, 5 + 20 * i, 0);
                    } else {
                        g.drawString(creditsText[i], 15, 5 + 20 * (i - 9), 0);
                    }
                }
                // The arrow blinks on even frames: at the bottom while more lines follow, and at
                // the top on the second page.
                if (frame % 2 == 0) {
                    if (aboutScroll == 0) {
                        g.setClip(169, 197, 5, 5);
                        g.drawImage(arrowImage, 150, 197, 0);
                    } else {
                        g.setClip(169, 2, 5, 5);
                        g.drawImage(arrowImage, 155, 2, 0);
                    }
                }
                break;
            }
            case 35: {
                drawHelpPanel(g);
                break;
            }
            case GAME_STATE_PAUSE_DOING: { //暂停
                g.setColor(0);
                g.fillRect(0, 0, 176, 204);
                g.setColor(14079846);
                g.drawString("\u6e38\u620f\u6682\u505c\u4e2d", 88, 42, 17);
                g.drawString("\u6309\u53f3\u8f6f\u952e\u8fd4\u56de\u6e38\u620f", 88, 60, 17);
                break;
            }
            case 20: {
                switch (subState) {
                    case 0: {
                        // Game over comes first: resources[0] or resources[2] at 0 ends the game
                        // at the turn view, before the clock or the die are handled.
                        if (resources[0] == 0 || resources[2] == 0) {
                            setImageSet(6);
                            animTimer = 0;
                            figure.setSequence(12, true);
                            subState = 3;
                            break;
                        }
                        // End of the week: on weekday 6, once the die is waiting and not yet
                        // thrown, the day passes and the week's contest (subState 7) begins
                        // instead of the turn.
                        if (storyActive && weekday == 6 && canAct) {
                            setEffect(33, 6);
                            weekday = 0;
                            day++;
                            hour = 6;
                            // check this week's entry requirement for the contest
                            if (week < 9) {
                                switch (entryRequirements[week][0]) {
                                    case 0:
                                        if (smsVotes >= entryRequirements[week][1]) {
                                            canEnterContest = true;
                                        } else {
                                            canEnterContest = false;
                                        }
                                        break;
                                    case 1:
                                        if (resources[0] >= entryRequirements[week][1]) {
                                            canEnterContest = true;
                                        } else {
                                            canEnterContest = false;
                                        }
                                        break;
                                    case 2:
                                        if (resources[3] >= entryRequirements[week][1]) {
                                            canEnterContest = true;
                                        } else {
                                            canEnterContest = false;
                                        }
                                        break;
                                }
                            } else {
                                // Week 9 needs resources[0] plus resources[3] of at least 550 and
                                // smsVotes of at least 55; for example, 300 + 260 with 55 votes
                                // qualifies.
                                if (resources[0] + resources[3] >= 550 && smsVotes >= 55) {
                                    canEnterContest = true;
                                } else {
                                    canEnterContest = false;
                                }
                            }
                            animTimer = 0;
                            inDialog = false;
                            subState = 7;
                            break;
                        }
                        if (nextState >= 50) { // advance the clock by three hours
                            nextState = 0;
                            hour = hour + 3;
                            // Both countdowns lose one every three hours and become -1 instead of
                            // resting at 0. Tests for > 0 and < 0 therefore never meet a lingering
                            // 0.
                            if (pendingSelection > 0) {
                                pendingSelection--;
                            }
                            if (pendingSelection == 0) {
                                pendingSelection = -1;
                            }
                            if (skipTurns > 0) {
                                skipTurns--;
                            }
                            if (skipTurns == 0) {
                                skipTurns = -1;
                            }
                            // Turns start at 6, 9, 12 and 15. The end of the fourth turn makes 18,
                            // which starts the next day at 6, so a day holds four turns.
                            if (hour >= 18) {
                                hour = 6;
                                day++;
                                weekday++;
                                if (rivalSickDays > 0) rivalSickDays--;
                                if (rivalSickDays == 0) {
                                    rivalStats[1] = 100;
                                    rivalSickDays = -1;
                                }
                                if (weekday == 7) weekday = 0;
                                if (month % 2 == 0) { //大小月
                                    if (day == 29) {
                                        month++;
                                        day = 1;
                                        if (month == 13) {
                                            month = 1;
                                        }
                                    }
                                } else {
                                    if (day == 32) {
                                        month++;
                                        day = 1;
                                    }
                                }
                            }
                        }
                        updateTileAt(false, viewX, viewY);
                        paintViewAt(g, viewX, viewY);
                        drawObjects(g, viewX, viewY, false);
                        drawDate(g, false);
                        g.setClip(0, 0, 176, 204);
                        if (skipTurns > 0) {
                            if (frame % 2 == 0) {
                                g.setColor(255, 0, 0);
                            } else {
                                g.setColor(246, 219, 14);
                            }
                        } else {
                            g.setColor(246, 219, 14);
                        }
                        g.fillRect(136, 182, 39, 21);
                        g.fillRect(0, 182, 39, 21);
                        g.setColor(0);
                        for (byte i = 0; i < 1; i++) {
                            g.drawRect(136 + i, 182 + i, 39 - (i << 1), 21 - (i << 1));
                            g.drawRect(0 + i, 182 + i, 39 - (i << 1), 21 - (i << 1));
                        }
                        g.drawString("" + smsVotes + "\u4e07", 20, 185, 17);
                        g.drawString(hour + ":00", 156, 185, 17);
                        break;
                    }
                    case 2: {
                        g.setClip(0, 0, 176, 204);
                        if (inDialog) {
                            if (!confirmNo) {
                                if (tutorialMode) {
                                    drawLanes(g, 3);
                                    g.setColor(102,17,81);
                                    g.fillRoundRect(3, 191, 68, 13, 5, 5);
                                    g.setColor(255,255,0);
                                    g.drawRoundRect(2, 190, 69, 14, 6, 6);
                                    g.setColor(0);
                                    for (byte i = 0; i < 20; i++) {
                                        g.fillRect(7 + i * 3, 195, 2, 5);
                                    }
                                    g.setColor(255,255,0);
                                    for (byte i = 0; i < lives; i++) {
                                        g.fillRect(7 + i * 3, 195, 2, 5);
                                    }
                                    if (cardPositions[0][1] >= 138 && cardPositions[0][0] != 0) {
                                        g.setColor(0);
                                        g.fillRect(0, 184, 176, 20);
                                        g.setColor(255, 255, 255);
                                        g.drawString("\u8bf7\u6309" + ((cardPositions[0][0] - 12) / 32 + 4) + "\u53f7\u952e", 5, 186, 0);
                                    }
                                    if (hitCount == 4) {
                                        animTimer++;
                                        subState = 4;
                                    }
                                } else {
                                    if (animTimer < 20) {
                                        animTimer++;
                                        drawFrame(g, true);
                                        drawWrappedText(g, "\u6211\u4e00\u5b9a\u4e0d\u4f1a\u8ba9\u6b4c\u8ff7\u5931\u671b\u7684\uff01", 4, 145, 168, 57, 0);
                                    } else if (animTimer == 20) {
                                        drawLanes(g, 3);
                                        g.setColor(102,17,81);
                                        g.fillRoundRect(3, 191, 68, 10, 5, 5);
                                        g.setColor(255,255,0);
                                        g.drawRoundRect(2, 190, 69, 11, 6, 6);
                                        g.setColor(0);
                                        for (byte i = 0; i < 20; i++) {
                                            g.fillRect(7 + i * 3, 193, 2, 5);
                                        }
                                        g.setColor(255,255,0);
                                        for (byte i = 0; i < lives; i++) {
                                            g.fillRect(7 + i * 3, 193, 2, 5);
                                        }
                                        g.setColor(102,17,81);
                                        g.fillRoundRect(85, 184, 80, 18, 5, 5);
                                        g.setColor(255,255,0);
                                        g.drawRoundRect(84, 183, 81, 19, 6, 6);
                                        g.setColor(255, 255, 0);
                                        g.drawString(schoolSongs[selectedGroup] + selectedLevel, 90, 184, 20);
                                        if(hitCount >= 3) {
                                            for (byte d = 2; d >= 0; --d) {
                                                int digit = (hitCount % pow10(d + 1) / pow10(d));
                                                g.setClip(20 + (Math.abs(d - 2) << 4), 45, 16, 16);
                                                g.drawImage(images[6], 20 + (Math.abs(d - 2) << 4) - (digit << 4), 45, 0);
                                            }
                                        }
                                    }
                                }
                            }
                            if (confirmNo) {
                                animTimer--;
                                drawFrame(g, true);
                                if (lives > 0) {
                                    drawWrappedText(g, "\u6210\u529f\uff01\u91d1\u94b1+800\u4eba\u6c14\u00b7\u9b45\u529b+5", 4, 145, 168, 57, 0);
                                } else {
                                    drawWrappedText(g, "\u5931\u8d25\uff01\u4eba\u6c14-5", 4, 145, 168, 57, 0);
                                }
                                if (animTimer <= 0) {
                                    if (lives > 0) {
                                        resources[0] = Math.min(resources[0] + 5, 999);
                                        resources[3] = Math.min(resources[3] + 5, 999);
                                        resources[1] = Math.min(resources[1] + 800, 99999);
                                        smsVotes++;
                                    } else {
                                        resources[0] = Math.max(resources[0] - 5, 0);
                                    }
                                    heroineSteps = -1;
                                    firstFrame = true;
                                    rivalSteps = -1;
                                    subState = 50;
                                    updateScene();
                                }
                            }
                        } else if (this.isStar) {
                            paintViewAt(g, viewX, viewY);
                            drawObjects(g, viewX, viewY, false);
                            drawDialog(g, false, false, false, playerName + "\uff01\u6211\u4eec\u6c38\u8fdc\u652f\u6301\u4f60\uff01" + " \u91d1\u94b1+800", false);
                        } else {
                            paintViewAt(g, viewX, viewY);
                            drawObjects(g, viewX, viewY, false);
                            drawDialog(g, yesSelected, true, true, "\u60a8\u662f\u5426\u8981\u4e3a\u81ea\u5df1\u62c9\u7968\uff1f", false);
                        }
                        g.setClip(0, 0, 176, 204);
                        break;
                    }
                    case 98:
                        paintViewAt(g, viewX, viewY);
                        drawObjects(g, viewX, viewY, false);
                        if (animTimer <= 9) {
                            if (animTimer < 9) animTimer++;
                            if (week < 9) {
                                drawDialog(g, false, false, false, "\u5de6\u4e0b\u89d2\u662f\u77ed\u4fe1\u652f\u6301\u7387\u3002\u62c9\u7968\u6210\u529f+1\u4e07\uff0c\u672c\u5468" + requirementNames[entryRequirements[week][0]], false);
                            } else {
                                drawDialog(g, false, false, false, "\u6700\u540e\u4e00\u5468\u4e86\uff0c\u672c\u5468\u4eba\u6c14+\u9b45\u529b\u8981\u5230\u8fbe550\u4ee5\u4e0a\u3002", false);
                            }
                            break;
                        }
                        if (animTimer == 10) {
                            if (week == 0) drawDialog(g, false, false, false, "\u5230\u8fbe" + entryRequirements[week][1] + "\u4e07\u4ee5\u4e0a\uff0c\u53ef\u53c2\u52a0\u6bd4\u8d5b\uff01\u8d5b\u540e\u53ef\u83b7\u5956\u91d1\u3002", false);
                            else if (week < 9) drawDialog(g, false, false, false, "\u5230\u8fbe" + entryRequirements[week][1] + "\u4ee5\u4e0a\uff0c\u53ef\u53c2\u52a0\u6bd4\u8d5b\uff01\u8d5b\u540e\u53ef\u83b7\u5956\u91d1\u3002", false);
                            else drawDialog(g, false, false, false, "\u77ed\u4fe1\u652f\u6301\u5230\u8fbe55\u4e07\u4ee5\u4e0a\uff0c\u53ef\u53c2\u52a0\u6bd4\u8d5b\uff01", false);
                            break;
                        } else if (animTimer == 20) {
                            drawDialog(g, false, false, false, "\u53f3\u4e0b\u4e3a\u6e38\u620f\u65f6\u95f4\uff0c\u65f6\u95f4\u4f1a\u81ea\u52a8\u6d41\u901d\u3002", false);
                            break;
                        } else if (animTimer == 30) {
                            drawDialog(g, false, false, false, "\u6293\u7d27\u65f6\u95f4\u5411\u68a6\u60f3\u524d\u8fdb\u5427\uff01", false);
                            break;
                        }
                        animTimer = 0;
                        inDialog = false;
                        heroineSteps = -1;
                        firstFrame = true;
                        subState = 0;
                        break;
                    case 3:
                        if (animTimer < 20) {
                            animTimer++;
                            g.setClip(0, 0, 176, 204);
                            drawFrame(g, false);
                            drawWrappedText(g, judgeComments[3][1], 4, 145, 168, 57, 0);
                            g.drawImage(cursorImage, 88, 10, 17);
                            break;
                        }
                        if (animTimer < 40) {
                            g.setClip(0, 0, 176, 204);
                            drawFrame(g, true);
                            drawWrappedText(g, judgeComments[3][3], 4, 145, 168, 57, 0);
                            animTimer++;
                            break;
                        }
                        g.setClip(0, 0, 176, 204);
                        g.setColor(0);
                        g.fillRect(0, 0, 176, 204);
                        g.setColor(16777215);
                        g.drawString("\u6e38\u620f\u5931\u8d25", 88, 50, 17);
                        g.drawString("\u56de\u5230\u83dc\u5355", 168, 194, 40);
                        break;
                    case 4:
                        g.setClip(0, 0, 176, 204);
                        if (inDialog) {
                            if (animTimer < 20) {
                                animTimer++;
                                drawFrame(g, true);
                                drawWrappedText(g, "\u5927\u5bb6\u597d\uff0c\u6211\u7684\u540d\u5b57\u53eb" + playerName + "\uff0c\u8bf7\u5927\u5bb6\u591a\u591a\u652f\u6301\u6211\uff01", 4, 145, 168, 57, 0);
                                break;
                            } else if (animTimer < 40) {
                                animTimer++;
                                drawFrame(g, false);
                                drawWrappedText(g, playerName + "\uff0c\u4e3a\u4e86\u8d62\u5f97\u6bd4\u8d5b\u80dc\u5229\uff0c\u4eba\u6c14\u975e\u5e38\u91cd\u8981\u3002", 4, 145, 168, 57, 0);
                                g.drawImage(cursorImage, 88, 16, 17);
                                break;
                            } else if (animTimer < 60) {
                                animTimer++;
                                drawFrame(g, false);
                                drawWrappedText(g, "\u6b4c\u8ff7\u70b9\u62c9\u7968\u53ef\u4ee5\u5f88\u5feb\u63d0\u9ad8\u4eba\u6c14\u3002\u6b63\u786e\u7684\u62fc\u51fa\u6b4c\u540d\u5427\u3002", 4, 145, 168, 57, 0);
                                g.drawImage(cursorImage, 88, 16, 17);
                                break;
                            } else if (animTimer == 60) {
                                confirmNo = false;
                                tutorialMode = true;
                                lives = 20;
                                puzzleCursor = 0;
                                puzzleResult = 0;
                                puzzlePhase = 0;
                                subState = 52;
                                break;
                            } else if (animTimer < 80) {
                                animTimer++;
                                drawFrame(g, false);
                                drawWrappedText(g, "\u975e\u5e38\u597d\uff0c\u63a5\u4e0b\u6765\u6f14\u594f\u4e00\u4e0b\u6b4c\u66f2\u5427\uff01\u5230\u9ec4\u7ebf\u5c31\u8981\u6309\u54e6\uff01", 4, 145, 168, 57, 0);
                                g.drawImage(cursorImage, 88, 16, 17);
                                break;
                            } else if (animTimer == 80) {
                                hitCount = 0;
                                for (int j = 0; j < 8; j++) {
                                    cardPositions[j][0] = 0;
                                    cardPositions[j][1] = 0;
                                    noteLanes[j] = (byte) nextRandom(4);
                                }
                                subState = 2;
                                break;
                            } else if (animTimer < 105) {
                                animTimer++;
                                drawFrame(g, false);
                                drawWrappedText(g, "\u975e\u5e38\u597d\uff0c\u638c\u63e1\u8fd9\u4e24\u9879\u6280\u80fd\u662f\u6210\u529f\u7684\u5173\u952e\uff01", 4, 145, 168, 57, 0);
                                g.drawImage(cursorImage, 88, 16, 17);
                                break;
                            } else if (animTimer < 130) {
                                animTimer++;
                                drawFrame(g, false);
                                drawWrappedText(g, "\u4eba\u751f\u8def\u4e0a\u8fd8\u6709\u8bb8\u591a\u7684\u963b\u788d\uff0c\u52a0\u6cb9\u5427\uff01", 4, 145, 168, 57, 0);
                                g.drawImage(cursorImage, 88, 16, 17);
                                break;
                            } else {
                                loadTalk();
                                setImageSet(0);
                                animTimer = 0;
                                tutorialMode = false;
                                inDialog = false;
                                subState = 98;
                                break;
                            }
                        }
                        // name selection screen
                        g.setColor(238, 77, 155);
                        g.fillRect(0, 51, 176, 153);
                        g.setColor(200, 45, 107);
                        g.fillRect(0, 0, 176, 51);
                        g.setColor(255, 145, 189);
                        g.fillRect(0, 51, 176, 2);
                        g.setColor(200, 45, 107);
                        g.fillRect(0, 202, 176, 1);
                        g.setColor(144, 16, 24);
                        g.fillRect(0, 203, 176, 1);
                        g.setColor(245, 153, 177);
                        g.fillRect(17, 2, 142, 20);
                        g.setColor(0);
                        g.drawString("\u8bf7\u9009\u62e9\u4f60\u7684\u540d\u5b57", 88, 4, 17);
                        g.setClip(51, 21, 9, 27);
                        g.drawImage(images[5], 24, -28, 0);
                        g.setClip(116, 21, 9, 27);
                        g.drawImage(images[5], 72, -28, 0);
                        for (byte k = 0; k < 7; k++) {
                            g.setClip(60 + (k << 3), 21, 8, 27);
                            g.drawImage(images[5], (60 + (k << 3)) - 36, -28, 0);
                        }
                        g.setClip(0, 0, 176, 204);
                        g.setColor(245, 153, 177);
                        g.fillRoundRect(2, 56, 172, 117, 6, 6);
                        g.setColor(0);
                        for (byte m = 0; m < nameTable.length; m++) {
                            for (byte b = 0; b < nameTable[m].length; b++) {
                                g.drawChar(nameTable[m][b], 7 + b * 24, 5 + m * 22 + 56, 0);
                            }
                        }
                        for (byte m = 0; m < nameLength; m++) {
                            g.drawChar(nameBuffer[m], 5 + m * 18 + 56, 27, 0);
                        }
                        g.setFont(smallFont);
                        g.drawRect(6 + 24 * charColumn, 60 + 22 * charRow, 17, 18);
                        drawButtons(g, yesSelected, onButtonRow, 25, 174, 106, 174);
                        break;
                    case 5:
                        g.setClip(0, 0, 176, 204);
                        if (gaveItem) {
                            g.setColor(238, 77, 155);
                            g.fillRect(0, 0, 176, 204);
                            g.setColor(200, 45, 107);
                            g.fillRoundRect(56, 5, 64, 27, 8, 8);
                            g.setColor(255, 255, 255);
                            g.drawString(rivalName, 88, 9, 17);
                            g.setClip(10, 2, 15, 28);
                            g.drawImage(images[14], 10, 2, 0);
                            for (byte k = 0; k < 2; k++) {
                                g.setClip(0, 0, 176, 204);
                                g.setColor(245, 153, 177);
                                g.fillRect(0, 40 + (k << 5), 176, 29);
                                g.setClip(5, 41 + (k << 5), 9, 27);
                                g.drawImage(images[5], 5, 41 + (k << 5), 0);
                                g.setClip(70, 41 + (k << 5), 9, 27);
                                g.drawImage(images[5], 53, 41 + (k << 5), 0);
                                for (byte b = 0; b < 7; b++) {
                                    g.setClip(14 + (b << 3), 41 + (k << 5), 8, 27);
                                    g.drawImage(images[5], (14 + (b << 3)) - 9, 41 + (k << 5), 0);
                                }
                                g.setClip(0, 0, 176, 204);
                                g.setColor(0);
                                switch (k) {
                                    case 0:
                                        g.drawString("\u4eba\u6c14\u5ea6", 12, 46 + (k << 5), 0);
                                        for (byte m = 2; m >= 0; --m) {
                                            int digit = (rivalStats[k] % pow10(m + 1) / pow10(m));
                                            g.setClip(81 + (Math.abs(m - 2) << 4), 46 + (k << 5), 16, 16);
                                            g.drawImage(images[6], 81 + (Math.abs(m - 2) << 4) - (digit << 4), 46 + (k << 5), 0);
                                        }
                                        break;
                                    case 1:
                                        g.drawString("\u5065\u5eb7\u5ea6", 12, 46 + (k << 5), 0);
                                        for (byte m = 2; m >= 0; --m) {
                                            int digit = (rivalStats[k] % pow10(m + 1) / pow10(m));
                                            g.setClip(81 + (Math.abs(m - 2) << 4), 46 + (k << 5), 16, 16);
                                            g.drawImage(images[6], 81 + (Math.abs(m - 2) << 4) - (digit << 4), 46 + (k << 5), 0);
                                        }
                                        break;
                                }
                            }
                            if (rivalSickDays > 0) {
                                g.setClip(0, 0, 176, 204);
                                g.setColor(255, 255, 255);
                                g.fillArc(160, 5, 12, 12, 0, 360);
                                g.setColor(0);
                                g.drawArc(160, 5, 12, 12, 0, 360);
                                g.setColor(255, 0, 0);
                                g.fillRect(161, 10, 11, 2);
                            }
                        } else {
                            g.setColor(238, 77, 155);
                            g.fillRect(2, 0, 63, 64);
                            g.setColor(255, 255, 255);
                            g.fillRect(2, 2, 60, 60);
                            figure.draw(g, 28, 4 + figureOffset, 0);
                            g.setClip(0, 0, 176, 204);
                            g.setColor(238, 77, 155);
                            g.fillRect(0, 0, 2, 64);
                            g.setColor(238, 77, 155);
                            g.fillRect(63, 0, 113, 64);
                            g.setClip(2, 2, 6, 7);
                            g.drawImage(images[5], 2, -52, 0);
                            g.setClip(2, 57, 7, 7);
                            g.drawImage(images[5], 2, -12, 0);
                            g.setClip(56, 2, 6, 7);
                            g.drawImage(images[5], 42, -52, 0);
                            g.setClip(56, 57, 7, 7);
                            g.drawImage(images[5], 42, -12, 0);
                            for (byte k = 0; k < 6; k++) {
                                g.setClip(2, 9 + (k << 3), 6, 8);
                                g.drawImage(images[5], 2, 9 + (k << 3) - 61, 0);
                                g.setClip(56, 9 + (k << 3), 7, 8);
                                g.drawImage(images[5], 42, 9 + (k << 3) - 61, 0);
                                g.setClip(8 + (k << 3), 2, 8, 7);
                                g.drawImage(images[5], (8 + (k << 3)) - 6, -52, 0);
                                g.setClip(8 + (k << 3), 57, 8, 7);
                                g.drawImage(images[5], (8 + (k << 3)) - 6, -12, 0);
                            }
                            g.setClip(0, 0, 176, 204);
                            g.setClip(70, 5, 9, 27);
                            g.drawImage(images[5], 43, -44, 0);
                            g.setClip(135, 5, 9, 27);
                            g.drawImage(images[5], 91, -44, 0);
                            for (byte k = 0; k < 7; k++) {
                                g.setClip(79 + (k << 3), 5, 8, 27);
                                g.drawImage(images[5], (79 + (k << 3)) - 36, -44, 0);
                            }
                            g.setClip(0, 0, 176, 204);
                            g.setColor(0);
                            g.drawString(playerName, 80, 10, 0);
                            g.setFont(smallFont);
                            g.drawString("" + month + "\u6708" + day + "\u65e5\u661f\u671f" + weekdayChars[weekday], 66, 35, 0);
                            g.setColor(238, 77, 155);
                            g.fillRect(0, 64, 176, 140);
                            for (byte k = 0; k < 4; k++) {
                                g.setClip(0, 0, 176, 204);
                                g.setColor(245, 153, 177);
                                g.fillRect(0, 65 + (k << 5), 176, 29);
                                g.setClip(5, 66 + (k << 5), 9, 27);
                                g.drawImage(images[5], 5, 66 + (k << 5), 0);
                                g.setClip(70, 66 + (k << 5), 9, 27);
                                g.drawImage(images[5], 53, 66 + (k << 5), 0);
                                for (byte b = 0; b < 7; b++) {
                                    g.setClip(14 + (b << 3), 66 + (k << 5), 8, 27);
                                    g.drawImage(images[5], (14 + (b << 3)) - 9, 66 + (k << 5), 0);
                                }
                                g.setClip(0, 0, 176, 204);
                                g.setClip(0, 0, 176, 204);
                                g.setColor(0);
                                switch (k) {
                                    case 0:
                                        g.drawString("\u4eba\u6c14\u5ea6", 14, 70 + (k << 5), 0);
                                        for (byte m = 2; m >= 0; --m) {
                                            int digit = (resources[k] % pow10(m + 1) / pow10(m));
                                            g.setClip(81 + (Math.abs(m - 2) << 4), 72 + (k << 5), 16, 16);
                                            g.drawImage(images[6], 81 + (Math.abs(m - 2) << 4) - (digit << 4), 72 + (k << 5), 0);
                                        }
                                        break;
                                    case 1:
                                        g.drawString("\u91d1\u94b1\u6570", 14, 70 + (k << 5), 0);
                                        for (byte m = 4; m >= 0; --m) {
                                            int digit = (resources[k] % pow10(m + 1) / pow10(m));
                                            g.setClip(81 + (Math.abs(m - 4) << 4), 72 + (k << 5), 16, 16);
                                            g.drawImage(images[6], 81 + (Math.abs(m - 4) << 4) - (digit << 4), 72 + (k << 5), 0);
                                        }
                                        break;
                                    case 2:
                                        g.drawString("\u5065\u5eb7\u5ea6", 14, 70 + (k << 5), 0);
                                        for (byte m = 2; m >= 0; --m) {
                                            int digit = (resources[k] % pow10(m + 1) / pow10(m));
                                            g.setClip(81 + (Math.abs(m - 2) << 4), 72 + (k << 5), 16, 16);
                                            g.drawImage(images[6], 81 + (Math.abs(m - 2) << 4) - (digit << 4), 72 + (k << 5), 0);
                                        }
                                        break;
                                    case 3:
                                        g.drawString("\u9b45\u529b\u503c", 14, 70 + (k << 5), 0);
                                        for (byte m = 2; m >= 0; --m) {
                                            int digit = (resources[k] % pow10(m + 1) / pow10(m));
                                            g.setClip(81 + (Math.abs(m - 2) << 4), 72 + (k << 5), 16, 16);
                                            g.drawImage(images[6], 81 + (Math.abs(m - 2) << 4) - (digit << 4), 72 + (k << 5), 0);
                                        }
                                        break;
                                }
                            }
                            if (pendingSelection > 0) {
                                g.setClip(160, 5, 12, 12);
                                g.drawImage(images[3], 85, -15, 0);
                            }
                        }
                        g.setClip(0, 0, 176, 204);
                        break;
                    case 6:
                        if (inDialog) {
                            animTimer++;
                            drawFrame(g, true);
                            if (actionType > -1) {
                                if (animTimer < 20) {
                                    if (actionType > 0) drawWrappedText(g, dialogLines[dialogOffsets[actionType] + 10 + actionIndex], 4, 145, 168, 57, 0);
                                    else drawWrappedText(g, dialogLines[23 + actionIndex], 4, 145, 168, 56, 0);
                                } else if (actionType > 0) drawWrappedText(g, dialogLines[dialogOffsets[actionType] + 20 + actionIndex], 4, 145, 168, 57, 0);
                                else drawWrappedText(g, dialogLines[46 + actionIndex], 4, 145, 168, 56, 0);
                            }
                            if (animTimer == 30) {
                                if (actionType > -1) {
                                    resources[0] = Math.max(Math.min(resources[0] + effectTable[actionType][actionIndex][0], 999), 0);
                                    // negative codes -1..-3 scale the value down instead of adding
                                    if (effectTable[actionType][actionIndex][1] >= 0) resources[1] = Math.max(Math.min(resources[1] + effectTable[actionType][actionIndex][1], 99999), 0);
                                    else {
                                        switch (effectTable[actionType][actionIndex][1]) {
                                            case -3:
                                                resources[1] = (resources[1]*4)/5;
                                                break;
                                            case -2:
                                                resources[1] = (resources[1]*3)/4;
                                                break;
                                            case -1:
                                                resources[1] = (resources[1]*2)/3;
                                                break;
                                        }
                                    }
                                    resources[2] = Math.max(Math.min(resources[2] + effectTable[actionType][actionIndex][2], 100), 0);
                                    if (effectTable[actionType][actionIndex][3] < 0 && effectTable[actionType][actionIndex][3] >= -3) {
                                        switch (effectTable[actionType][actionIndex][3]) {
                                            case -3:
                                                resources[3] = (resources[3] * 4) / 5;
                                                break;
                                            case -2:
                                                resources[3] = (resources[3] * 3) / 4;
                                                break;
                                            case -1:
                                                resources[3] = (resources[3] * 2) / 3;
                                                break;
                                        }
                                    } else resources[3] = Math.max(Math.min(resources[3] + effectTable[actionType][actionIndex][3], 999), 0);
                                }
                                if (actionType == 2 && actionIndex == 1) {
                                    byte rest;
                                    if (actionIndex == 1) {
                                        rest = 1;
                                        pendingSelection = -1;
                                        if (rivalSickDays > 0) rivalSickDays--;
                                        if (rivalSickDays == 0) {
                                            rivalStats[1] = 100;
                                            rivalSickDays = -1;
                                        }
                                    } else {
                                        rest = 0;
                                    }
                                    for (byte k = 0; k < rest; k++) {
                                        day++;
                                        weekday++;
                                        if (weekday == 7) weekday = 0;
                                        if (month % 2 == 0) { //大小月
                                            if (day == 29) {
                                                month++;
                                                day = 1;
                                                if (month == 13) {
                                                    month = 1;
                                                }
                                            }
                                        } else {
                                            if (day == 32) {
                                                month++;
                                                day = 1;
                                            }
                                        }
                                    }
                                    nextState = 0;
                                    viewX = 64;
                                    viewY = 416;
                                    heroineCol = 38;
                                    heroineRow = 28;
                                    heroineFacing = 2;
                                    firstFrame = true;
                                }
                                animTimer = 0;
                                if (attackType == 3) {
                                    autoMoveTarget = 33;
                                    autoMove = true;
                                } else if (attackType == 5) {
                                    autoMoveTarget = 9;
                                    autoMove = true;
                                } else if (attackType == 7) {
                                    autoMoveTarget = 8;
                                    autoMove = true;
                                } else if (attackType == 2) {
                                    for (byte k = 1; k <= 4; k++) {
                                        if (songLevels[k] < 4) {
                                            songLevels[k]++;
                                            break;
                                        }
                                    }
                                } else if (attackType == 1) {
                                    skipTurns = 2;
                                } else if (attackType == 4) {
                                    pendingSelection = 2;
                                } else if (attackType == 6) {
                                    bonusCount = 1;
                                }
                                setImageSet(0);
                                attackType = 0;
                                inDialog = false;
                                animTimer = 0;
                                heroineSteps = -1;
                                if (autoMoveTarget > 0) {
                                    subState = 0;
                                } else {
                                    firstFrame = true;
                                    subState = 50;
                                    rivalSteps = -1;
                                }
                            }
                            break;
                        } else {
                            paintViewAt(g, viewX, viewY);
                            drawObjects(g, viewX, viewY, false);
                            drawDialog(g, false, false, false, dialogLines[dialogOffsets[actionType] + actionIndex], false);
                            break;
                        }
                    case 7:
                        g.setClip(0, 0, 176, 204);
                        if (inDialog) {
                            if (!confirmNo) {
                                if (animTimer < 20) {
                                    animTimer++;
                                    drawFrame(g, true);
                                    drawWrappedText(g, "\u6bd4\u8d5b\u7ec8\u4e8e\u5f00\u59cb\u55bd\uff01", 4, 145, 168, 57, 0);
                                } else if (animTimer == 20) {
                                    drawFrame(g);
                                    drawWrappedText(g, "\u6bd4\u8d5b\u8981\u6c42\uff1a  \u5269\u4f59" + passMarks[week] + "\u4e2a\u4ee5\u4e0a\u7684\u65b9\u683c\u3002 " + "\u6700\u9ad8\u8fde\u51fb" + comboMarks[week] + "\u6b21\u4ee5\u4e0a\u3002", 16, 35, 142, 95, 0);
                                } else if (animTimer == 40) {
                                    drawFrame(g);
                                    g.setColor(238, 77, 155);
                                    g.fillRect(14, 34 + (listIndex << 4), 147, 17);
                                    g.setColor(0);
                                    g.drawString("\u66f2\u76ee\u5217\u8868", 88, 12, 17);
                                    g.drawString("" + (listPage + 1) + " / " + ((schoolSongs.length % 6 == 6) ? (schoolSongs.length / 6) : (schoolSongs.length / 6 + 1)), 161, 15, 24);
                                    for (byte m = 0; m < 3; m++) {
                                        g.drawRect(11 + m, 30 + m, 152 - (m << 1), 105 - (m << 1));
                                    }
                                    g.setColor(245, 153, 177);
                                    g.fillRect(2, 162, 172, 40);
                                    if (songLevels[listIndex + listPage * 6] < 4) {
                                        g.setColor(0);
                                        drawWrappedText(g, "\u4e0d\u80fd\u8868\u6f14\u6b64\u66f2\u76ee\u3002", 4, 164, 168, 38, 0);
                                    } else {
                                        g.setColor(0);
                                        drawWrappedText(g, "\u53ef\u4ee5\u8868\u6f14\u6b64\u66f2\u76ee\uff01", 4, 164, 168, 38, 0);
                                    }
                                    for (byte m = 0; m < ((schoolSongs.length - listPage * 6 >= 6) ? 6 : (schoolSongs.length - listPage * 6)); m++) {
                                        g.drawString(schoolSongs[m + listPage * 6], 16, 34 + (m << 4), 0);
                                        for (byte b = 0; b < 4; b++) {
                                            g.setColor(255, 0, 0);
                                            if (b < songLevels[m + listPage * 6]) g.fillRoundRect(70 + b * 20, 34 + (m << 4), 18, 12, 6, 6);
                                            g.setColor(0);
                                            g.drawRoundRect(70 + b * 20, 34 + (m << 4), 18, 12, 6, 6);
                                        }
                                    }
                                    if (confirming) {
                                        drawDialog(g, yesSelected, true, true, "\u60a8\u662f\u5426\u8981\u8868\u6f14\u6b64\u66f2\u76ee\uff1f", false);
                                    }
                                } else if (animTimer == 50) {
                                    drawLanes(g, 5);
                                    g.setColor(102,17,81);
                                    g.fillRoundRect(3, 191, 128, 10, 5, 5);
                                    g.setColor(255,255,0);
                                    g.drawRoundRect(2, 190, 129, 11, 6, 6);
                                    g.setColor(0);
                                    for (byte k = 0; k < 40; k++) g.fillRect(7 + k * 3, 193, 2, 5);
                                    for (byte m = 0; m < lives; m++) {
                                        if (m < passMarks[week]) g.setColor(255, 0, 0);
                                        else g.setColor(255, 255, 0);
                                        g.fillRect(7 + m * 3, 193, 2, 5);
                                    }
                                    g.setColor(102,17,81);
                                    g.fillRoundRect(145, 181, 30, 19, 5, 5);
                                    g.setColor(255,255,0);
                                    g.drawRoundRect(144, 180, 31, 20, 6, 6);
                                    g.setColor(255, 255, 0);
                                    g.drawString("" + bestCombo, 150, 182, 20);
                                    if(hitCount >= 3) {
                                        for (byte d = 2; d >= 0; --d) {
                                            int digit = (hitCount % pow10(d + 1) / pow10(d));
                                            g.setClip(20 + (Math.abs(d - 2) << 4), 45, 16, 16);
                                            g.drawImage(images[6], 20 + (Math.abs(d - 2) << 4) - (digit << 4), 45, 0);
                                        }
                                    }
                                } else if (animTimer == 60) {
                                    drawFrame(g);
                                    if (lives >= passMarks[week] && bestCombo >= comboMarks[week]) {
                                        drawWrappedText(g, "\u6bd4\u8d5b\u7ed3\u679c\uff1a  \u5269\u4f59" + lives + "\u4e2a\u65b9\u683c\u3002 " + "\u6700\u9ad8\u8fde\u51fb" + bestCombo + "\u6b21\u3002", 16, 35, 142, 95, 0);
                                    } else if (lives + (smsVotes - week * 15) / 5 >= passMarks[week] && bestCombo >= comboMarks[week] && smsVotes >= (week + 1) * 15) {
                                        drawWrappedText(g, "\u6bd4\u8d5b\u7ed3\u679c\uff1a  \u5269\u4f59\u65b9\u683c\u4e0d\u591f\uff0c\u652f\u6301\u7387\u62b5\u7528\u3002  \u901a\u8fc7\uff01", 16, 35, 142, 95, 0);
                                        lives = Math.min(lives + (smsVotes - week * 15) / 5, 40);
                                        smsVotes = (smsVotes - week * 15) / 5;
                                    } else {
                                        drawWrappedText(g, "\u6bd4\u8d5b\u7ed3\u679c\uff1a  \u5269\u4f59" + lives + "\u4e2a\u65b9\u683c\u3002 " + "\u6700\u9ad8\u8fde\u51fb" + bestCombo + "\u6b21\u3002 \u4e0d\u901a\u8fc7\uff01", 16, 35, 142, 95, 0);
                                    }
                                }
                            }
                            if (confirmNo) {
                                animTimer--;
                                if (animTimer < 30) {
                                    drawFrame(g, true);
                                    if (lives >= passMarks[week] && week == 9 && bestCombo >= comboMarks[week]) {
                                        if (animTimer == 28) {
                                            animTimer++;
                                        }
                                        drawWrappedText(g, "\u5728\u8fd9\u91cc\u6211\u8981\u611f\u8c22\u6240\u6709\u652f\u6301\u6211\u7684\u4eba\uff0c\u8c22\u8c22\u4f60\u4eec\uff01", 4, 145, 168, 57, 0);
                                        drawParticles(g);
                                    } else if (lives >= passMarks[week] * 7 / 5 && week < 9 && bestCombo >= comboMarks[week]) {
                                        drawWrappedText(g, judgeComments[1][3], 4, 145, 168, 57, 0);
                                    } else if (lives >= passMarks[week] && week < 9 && bestCombo >= comboMarks[week]) {
                                        drawWrappedText(g, judgeComments[0][3], 4, 145, 168, 57, 0);
                                    } else {
                                        drawWrappedText(g, judgeComments[2][3], 4, 145, 168, 57, 0);
                                    }
                                } else {
                                    drawFrame(g, false);
                                    if (lives >= passMarks[week] && week == 9 && bestCombo >= comboMarks[week]) {
                                        drawWrappedText(g, "\u4eca\u5e74\u7684\u51a0\u519b\u4ea7\u751f\u4e86\uff0c\u5979\u5c31\u662f" + playerName, 4, 145, 168, 57, 0);
                                        if (animTimer == 30) {
                                            playSound(0, -1, true);
                                        }
                                    } else if (lives >= passMarks[week] * 7 / 5 && bestCombo >= comboMarks[week]) {
                                        drawWrappedText(g, judgeComments[1][judgeComment], 4, 145, 168, 57, 0);
                                        if (animTimer == 30) {
                                            figure.setSequence(judgeFaces[1], true);
                                        }
                                    } else if (lives >= passMarks[week] && bestCombo >= comboMarks[week]) {
                                        drawWrappedText(g, judgeComments[0][judgeComment], 4, 145, 168, 57, 0);
                                        if (animTimer == 30) {
                                            figure.setSequence(judgeFaces[0], true);
                                        }
                                    } else {
                                        drawWrappedText(g, judgeComments[2][judgeComment], 4, 145, 168, 57, 0);
                                        if (animTimer == 30) {
                                            figure.setSequence(judgeFaces[2], true);
                                        }
                                    }
                                    g.drawImage(cursorImage, 88, 16, 17);
                                }
                                if (animTimer <= 0) {
                                    if (lives >= passMarks[week] && bestCombo >= comboMarks[week]) {
                                        resources[1] = Math.min(resources[1] + (week + 1) * 1000, 99999);
                                        heroineSteps = -1;
                                        week++;
                                        inDialog = false;
                                        setImageSet(0);
                                        rivalStats[0] = 200;
                                        subState = 98;
                                        updateScene();
                                    } else {
                                        heroineSteps = -1;
                                        inDialog = false;
                                        figure.setSequence(4, true);
                                        subState = 3;
                                        updateScene();
                                    }
                                }
                            }
                        } else {
                            paintViewAt(g, viewX, viewY);
                            drawObjects(g, viewX, viewY, false);
                            if (canEnterContest) {
                                drawDialog(g, false, false, false, playerName + "\u6ce8\u610f\u4e86\uff01\u4eca\u5929\u662f\u6bd4\u8d5b\u65e5\u3002", false);
                            } else {
                                drawDialog(g, false, false, false, playerName + "\u592a\u53ef\u60dc\u4e86\uff01\u4f60\u6ca1\u6709\u8fbe\u5230\u53c2\u8d5b\u8981\u6c42\u3002", false);
                            }
                        }
                        g.setClip(0, 0, 176, 204);
                        break;
                    case 8:
                        g.setClip(0, 0, 176, 204);
                        if (inDialog) {
                            if (!confirming && !confirmNo && animTimer < 20) {
                                animTimer++;
                                drawFrame(g, true);
                                drawWrappedText(g, "\u6211\u5bf9\u8fd9\u6b21\u8d2d\u7269\u671f\u5f85\u5df2\u4e45\u4e86,\u8c01\u4e5f\u522b\u60f3\u548c\u6211\u62a2\uff01", 4, 145, 168, 57, 0);
                            }
                            if (animTimer == 20) {
                                int c = 0;
                                int shopLevel;
                                if (week < 5) {
                                    shopLevel = 0;
                                } else if (week < 8) {
                                    shopLevel = 1;
                                } else {
                                    shopLevel = 2;
                                }
                                drawFrame(g);
                                g.setColor(238, 77, 155);
                                g.fillRect(14, 35 + (listIndex << 4), 146, 17);
                                g.setColor(0);
                                g.drawString("\u7269\u54c1\u5217\u8868", 88, 9, 17);
                                g.drawString("\u91d1\u94b1\u6570 " + resources[1], 88, 140, 17);
                                g.drawString("" + (listPage + 1) + " / " + ((shopItemNames[shopLevel].length % 6 == 0) ? (shopItemNames[shopLevel].length / 6) : (shopItemNames[shopLevel].length / 6 + 1)), 161, 12, 24);
                                for (byte m = 0; m < 3; m++) {
                                    g.drawRect(11 + m, 30 + m, 152 - (m << 1), 105 - (m << 1));
                                }
                                g.setColor(246, 219, 14);
                                g.fillRect(136, 182, 39, 21);
                                g.setColor(0);
                                for (byte b = 0; b < 1; b++) {
                                    g.drawRect(136 + b, 182 + b, 39 - (b << 1), 21 - (b << 1));
                                }
                                g.drawString("\u8fd4\u56de", 156, 185, 17);
                                for (int m = 0; m < ((shopItemNames[shopLevel].length - listPage * 6 >= 6) ? 6 : (shopItemNames[shopLevel].length - listPage * 6)); m++) {
                                    g.drawString(shopItemNames[shopLevel][m + listPage * 6], 16, 35 + (m << 4), 0);
                                    if (shopItems[shopLevel][m + listPage * 6][0] < 4) {
                                        g.drawString(effectNames[shopItems[shopLevel][m + listPage * 6][0]] + "+" + shopItems[shopLevel][m + listPage * 6][1], 98, 35 + (m << 4), 0);
                                        g.drawString("" + shopItems[shopLevel][m + listPage * 6][2], 70, 35 + (m << 4), 0);
                                    } else g.drawString("" + shopItems[shopLevel][m + listPage * 6][2], 100, 35 + (m << 4), 0);
                                }
                                if (confirming) {
                                    if (resources[1] >= shopItems[shopLevel][listIndex + listPage * 6][2]) {
                                        if (shopItems[shopLevel][listIndex + listPage * 6][0] < 4) drawDialog(g, yesSelected, confirming, true, "\u662f\u5426\u8981\u8d2d\u6b64\u5546\u54c1\uff1f", false);
                                        else drawDialog(g, yesSelected, confirming, true, "\u6b64\u5546\u54c1\u529f\u6548\u4e3a" + effectNames[shopItems[shopLevel][listIndex + listPage * 6][0]], false);
                                    } else drawDialog(g, yesSelected, confirming, true, "\u91d1\u94b1\u4e0d\u8db3\uff01", false);
                                }
                            }
                            if ((confirming || confirmNo) && animTimer < 20) {
                                animTimer--;
                                drawFrame(g, true);
                                if (confirmNo) {
                                    drawWrappedText(g, "\u8fd8\u662f\u4e0b\u6b21\u518d\u6765\u770b\u5427\uff01", 4, 145, 168, 57, 0);
                                } else {
                                    drawWrappedText(g, "\u8ba9\u6211\u5728\u821e\u53f0\u4e0a\u66f4\u6709\u81ea\u4fe1\uff01", 4, 145, 168, 57, 0);
                                }
                                if (animTimer <= 0) {
                                    inDialog = false;
                                    setImageSet(0);
                                    heroineSteps = -1;
                                    firstFrame = true;
                                    rivalSteps = -1;
                                    subState = 50;
                                }
                            }
                        } else {
                            paintViewAt(g, viewX, viewY);
                            drawObjects(g, viewX, viewY, false);
                            drawDialog(g, yesSelected, true, true, "\u662f\u5426\u8981\u8fdb\u5165\u5546\u5e97\uff1f", false);
                        }
                        g.setClip(0, 0, 176, 204);
                        break;
                    case 9:
                        g.setClip(0, 0, 176, 204);
                        if (inDialog) {
                            if (animTimer < 30 && !confirming && !confirmNo) {
                                animTimer++;
                                drawFrame(g, true);
                                drawWrappedText(g, "\u6548\u7387\u7b2c\u4e00,\u6211\u5f97\u8981\u5750\u8f66\uff01", 4, 145, 168, 57, 0);
                            }
                            if (animTimer == 30) {
                                paintView(g);
                                g.setClip(80, 112, 32, 16);
                                g.drawImage(images[7], 48, 64, 0);
                                if (frame % 2 == 0) {
                                    g.setClip(90, 116, 12, 10);
                                    g.drawImage(images[7], 8, 65, 0);
                                } else {
                                    g.setClip(91, 114, 10, 12);
                                    g.drawImage(images[7], 24, 64, 0);
                                }
                                g.setClip(0, 0, 176, 204);
                                g.setColor(246, 219, 14);
                                g.fillRect(0, 182, 60, 21);
                                g.fillRect(136, 182, 39, 21);
                                g.setColor(0);
                                for (byte m = 0; m < 1; m++) {
                                    g.drawRect(136 + m, 182 + m, 39 - (m << 1), 21 - (m << 1));
                                    g.drawRect(0 + m, 182 + m, 60 - (m << 1), 21 - (m << 1));
                                }
                                g.drawString("\u8fd4\u56de", 156, 185, 17);
                                g.drawString("\u00a5" + resources[1], 30, 185, 17);
                                if (confirming) {
                                    if (resources[1] >= moveCost) {
                                        drawDialog(g, yesSelected, confirming, true, "\u5230\u6b64\u7ad9\u9700\u8981\u91d1\u94b1\u6570" + moveCost + " \uff01", false);
                                    } else {
                                        drawDialog(g, yesSelected, confirming, true, "\u91d1\u94b1\u4e0d\u8db3\uff01", false);
                                    }
                                }
                            }
                            if ((confirming || confirmNo) && animTimer < 30) {
                                animTimer--;
                                drawFrame(g, true);
                                if (confirmNo) {
                                    drawWrappedText(g, "\u6211\u8fd8\u662f\u575a\u6301\u81ea\u5df1\u8d70\u8def\u5427\uff01\u53c8\u7701\u94b1\u53c8\u51cf\u80a5\u4e00\u4e3e\u4e24\u5f97\uff01", 4, 145, 168, 57, 0);
                                } else {
                                    drawWrappedText(g, "\u8ba9\u6211\u8282\u7701\u66f4\u591a\u65f6\u95f4,\u83b7\u5f97\u5b9d\u8d35\u4eba\u6c14.\u51fa\u53d1\u5427\uff01", 4, 145, 168, 57, 0);
                                }
                                if (animTimer <= 0) {
                                    if (confirming) {
                                        inputLocked = true;
                                    }
                                    firstFrame = true;
                                    setImageSet(0);
                                    heroineSteps = -1;
                                    inDialog = false;
                                    subState = 0;
                                }
                            }
                        } else {
                            paintViewAt(g, viewX, viewY);
                            drawObjects(g, viewX, viewY, false);
                            drawDialog(g, yesSelected, true, true, "\u662f\u5426\u8981\u8fdb\u5165\u8f66\u7ad9\uff1f", false);
                        }
                        g.setClip(0, 0, 176, 204);
                        break;
                    case 10:
                        g.setClip(0, 0, 176, 204);
                        if (inDialog) {
                            if (!confirming && !confirmNo && animTimer < 20) {
                                animTimer++;
                                drawFrame(g, true);
                                drawWrappedText(g, "\u6d3b\u5230\u8001\u5b66\u5230\u8001,\u52a0\u6cb9\u5427\uff01", 4, 145, 168, 57, 0);
                            }
                            if (animTimer == 20) {
                                drawFrame(g);
                                g.setColor(238, 77, 155);
                                g.fillRect(14, 34 + (listIndex << 4), 147, 17);
                                g.setColor(0);
                                g.drawString("\u66f2\u76ee\u5217\u8868", 88, 9, 17);
                                g.drawString("\u91d1\u94b1\u6570 " + resources[1], 88, 140, 17);
                                g.drawString("" + (listPage + 1) + " / " + ((schoolSongs.length % 6 == 6) ? (schoolSongs.length / 6) : (schoolSongs.length / 6 + 1)), 161, 12, 24);
                                for (byte m = 0; m < 3; m++) {
                                    g.drawRect(11 + m, 30 + m, 152 - (m << 1), 105 - (m << 1));
                                }
                                g.setColor(245, 153, 177);
                                g.fillRect(2, 162, 172, 40);
                                if (songLevels[listIndex + listPage * 6] < 4) {
                                    g.setColor(0);
                                    drawWrappedText(g, "\u4e0b\u4e00\u8282:\u00a5" + songUpgradePrices[(listIndex + listPage * 6)][songLevels[(listIndex + listPage * 6)]], 4, 164, 168, 38, 0);
                                } else {
                                    g.setColor(0);
                                    drawWrappedText(g, "\u8fd9\u4e2a\u66f2\u76ee\u4f60\u5df2\u5b8c\u5168\u638c\u63e1\uff01", 4, 164, 168, 38, 0);
                                }
                                g.setColor(246, 219, 14);
                                g.fillRect(136, 182, 39, 21);
                                g.setColor(0);
                                for (byte b = 0; b < 1; b++) {
                                    g.drawRect(136 + b, 182 + b, 39 - (b << 1), 21 - (b << 1));
                                }
                                g.drawString("\u8fd4\u56de", 156, 185, 17);
                                for (byte m = 0; m < ((schoolSongs.length - listPage * 6 >= 6) ? 6 : (schoolSongs.length - listPage * 6)); m++) {
                                    g.drawString(schoolSongs[m + listPage * 6], 16, 34 + (m << 4), 0);
                                    for (byte b = 0; b < 4; b++) {
                                        g.setColor(255, 0, 0);
                                        if (b < songLevels[m + listPage * 6]) g.fillRoundRect(70 + b * 20, 34 + (m << 4), 18, 12, 6, 6);
                                        g.setColor(0);
                                        g.drawRoundRect(70 + b * 20, 34 + (m << 4), 18, 12, 6, 6);
                                    }
                                }
                                if (confirming) {
                                    if (resources[1] >= songUpgradePrices[(listIndex + listPage * 6)][songLevels[(listIndex + listPage * 6)]])
                                        drawDialog(g, yesSelected, confirming, true, "\u662f\u5426\u5b66\u4e60\u6b64\u5c0f\u8282\uff1f", false);
                                    else drawDialog(g, yesSelected, confirming, true, "\u91d1\u94b1\u4e0d\u8db3\uff01", false);
                                }
                            }
                            if ((confirming || confirmNo) && animTimer < 20) {
                                animTimer--;
                                drawFrame(g, true);
                                if (confirmNo) {
                                    drawWrappedText(g, "\u4e0b\u6b21\u518d\u6765\u770b\u770b\u3002", 4, 145, 168, 57, 0);
                                } else {
                                    drawWrappedText(g, "\u8fd9\u4e0b\u5b50,\u5728\u821e\u53f0\u4e0a\u5c31\u66f4\u81ea\u4fe1\u4e86\uff01", 4, 145, 168, 57, 0);
                                }
                                if (animTimer <= 0) {
                                    inDialog = false;
                                    setImageSet(0);
                                    heroineSteps = -1;
                                    firstFrame = true;
                                    rivalSteps = -1;
                                    subState = 50;
                                }
                            }
                        } else {
                            paintViewAt(g, viewX, viewY);
                            drawObjects(g, viewX, viewY, false);
                            drawDialog(g, yesSelected, true, true, "\u662f\u5426\u8fdb\u97f3\u4e50\u5b66\u9662\uff1f", false);
                        }
                        g.setClip(0, 0, 176, 204);
                        break;
                    case 11:
                        g.setClip(0, 0, 176, 204);
                        if (inDialog) {
                            if (!confirming && !confirmNo) {
                                if (animTimer < 20) {
                                    animTimer++;
                                    drawFrame(g, true);
                                    drawWrappedText(g, "\u6700\u8fd1\u4e00\u76f4\u89c9\u5f97\u5f88\u4e0d\u8212\u670d\uff0c\u8fd8\u662f\u6765\u533b\u9662\u68c0\u67e5\u4e00\u4e0b\u5427\uff01", 4, 145, 168, 57, 0);
                                } else if (animTimer < 40) {
                                    animTimer++;
                                    drawFrame(g, false);
                                    g.setClip(0, 0, 176, 204);
                                    g.drawImage(hospitalImage, 88, 45, 17);
                                    drawWrappedText(g, "\u6b22\u8fce\u6765\u5230\u540c\u5fc3\u533b\u9662\uff0c\u6211\u4eec\u7684\u53e3\u53f7\u662f\uff1a\u5305\u6cbb\u767e\u75c5\uff01", 4, 145, 168, 57, 0);
                                }
                            }
                            if (animTimer == 40) {
                                drawFrame(g);
                                g.setColor(0);
                                g.drawString("\u8bca\u65ad\u7ed3\u679c", 88, 12, 17);
                                g.drawString("\u91d1\u94b1\u6570 " + resources[1], 88, 140, 17);
                                if (restPrices[listIndex] == 0) {
                                    drawWrappedText(g, healthTips[listIndex] + "\u4f60\u4e0d\u9700\u8981\u6cbb\u7597", 16, 35, 142, 95, 0);
                                } else {
                                    drawWrappedText(g, healthTips[listIndex] + "\u4f60\u9700\u8981\u91d1\u94b1 " + restPrices[listIndex] + " \u6062\u590d\u5065\u5eb7\u503c", 16, 35, 142, 95, 0);
                                }
                                for (byte m = 0; m < 3; m++) {
                                    g.drawRect(11 + m, 30 + m, 152 - (m << 1), 105 - (m << 1));
                                }
                                drawButtons(g, yesSelected, true, 25, 174, 106, 174);
                            }
                            if ((confirming || confirmNo) && animTimer < 40) {
                                animTimer -= 2;
                                drawFrame(g, true);
                                if (confirmNo && listIndex != 0) {
                                    drawWrappedText(g, "\u8fd9\u4e48\u8d35,\u62a2\u94b1\u5462\uff01", 4, 145, 168, 57, 0);
                                } else {
                                    drawWrappedText(g, emotionTips[listIndex], 4, 145, 168, 57, 0);
                                }
                                if (animTimer <= 0) {
                                    inDialog = false;
                                    setImageSet(0);
                                    heroineSteps = -1;
                                    firstFrame = true;
                                    rivalSteps = -1;
                                    subState = 50;
                                }
                            }
                        } else {
                            paintViewAt(g, viewX, viewY);
                            drawObjects(g, viewX, viewY, false);
                            drawDialog(g, yesSelected, true, true, "\u662f\u5426\u8981\u8fdb\u5165\u533b\u9662\uff1f", false);
                        }
                        g.setClip(0, 0, 176, 204);
                        break;
                    case 12:
                        g.setClip(0, 0, 176, 204);
                        if (inDialog) {
                            animTimer++;
                            drawFrame(g, true);
                            if (animTimer < 20) {
                                drawWrappedText(g, "\u54c7!\u6e38\u4e50\u573a\u597d\u597d\u73a9,\u4eff\u4f5b\u56de\u5230\u4e86\u5c0f\u65f6\u5019\u3002", 4, 145, 168, 57, 0);
                            } else {
                                drawWrappedText(g, "\u5065\u5eb7+2", 4, 145, 168, 57, 0);
                            }
                            if (animTimer == 30) {
                                inDialog = false;
                                setImageSet(0);
                                heroineSteps = -1;
                                firstFrame = true;
                                rivalSteps = -1;
                                subState = 50;
                            }
                        } else {
                            paintViewAt(g, viewX, viewY);
                            drawObjects(g, viewX, viewY, false);
                            drawDialog(g, yesSelected, true, true, "\u662f\u5426\u8981\u8fdb\u5165\u6e38\u4e50\u56ed\uff1f", false);
                        }
                        g.setClip(0, 0, 176, 204);
                        break;
                    case 13:
                        drawFrame(g);
                        g.setColor(238, 77, 155);
                        g.fillRect(14, 36 + (listIndex * 18), 140, 17);
                        g.setColor(0);
                        g.drawString("\u7269\u54c1\u5217\u8868", 88, 9, 17);
                        g.drawString("" + (listPage + 1) + " / " + ((itemCounts.length % 4 == 0) ? (itemCounts.length / 4) : (itemCounts.length / 4 + 1)), 161, 12, 24);
                        for (int m = 0; m < ((itemCounts.length - listPage * 4 >= 4) ? 4 : (itemCounts.length - listPage * 4)); m++) {
                            g.drawString(shopItemNames[0][m + listPage * 4 + 8] + "      " + itemCounts[m] + "\u4e2a", 16, 36 + m * 18, 0);
                        }
                        if (confirming) {
                            drawDialog(g, yesSelected, confirming, true, "\u4f60\u786e\u5b9a\u8981\u4f7f\u7528\u5417\uff1f", false);
                        }
                        break;
                    case 14:
                        if (animTimer < 20) {
                            animTimer++;
                            if (gaveItem) {
                                paintViewAt(g, rivalViewX, rivalViewY);
                                drawObjects(g, rivalViewX, rivalViewY, true);
                                drawDialog(g, false, false, false, "\u563f\u563f\uff01\u8ba9\u4f60\u770b\u770b\u6211\u7684\u5389\u5bb3\uff01\u4f7f\u7528\u4e86" + shopItemNames[0][listIndex + 8], true);
                            } else {
                                paintViewAt(g, viewX, viewY);
                                drawObjects(g, viewX, viewY, false);
                                drawDialog(g, false, false, false, "\u4ee3\u8868\u8001\u5929\u60e9\u7f5a\u4f60\uff01\u4f7f\u7528\u4e86" + shopItemNames[0][listIndex + 8], false);
                            }
                            break;
                        } else if (animTimer < 50) {
                            animTimer++;
                            if (gaveItem) {
                                paintViewAt(g, rivalViewX, rivalViewY);
                                drawObjects(g, rivalViewX, rivalViewY, true);
                            } else {
                                paintViewAt(g, viewX, viewY);
                                drawObjects(g, viewX, viewY, false);
                            }
                            // three-frame item effect
                            switch (animFrame) {
                                case 0:
                                    g.setClip(82, 50, 13, 18);
                                    g.drawImage(images[15], 82, 50, 0);
                                    animFrame++;
                                    break;
                                case 1:
                                    g.setClip(80, 47, 15, 18);
                                    g.drawImage(images[15], 67, 47, 0);
                                    animFrame++;
                                    break;
                                case 2:
                                    g.setClip(82, 47, 15, 18);
                                    g.drawRegion(images[15], 13, 0, 15, 18, 0x02, 82, 47, 0);
                                    animFrame = 0;
                                    break;
                            }
                            break;
                        } else if (animTimer < 70) {
                            if (animTimer == 50) {
                                firstFrame = true;
                            }
                            animTimer++;
                            if (gaveItem) {
                                paintViewAt(g, viewX, viewY);
                                drawObjects(g, viewX, viewY, false);
                                drawDialog(g, false, false, false, rivalName + "\u592a\u9634\u9669\u4e86\uff01\u545c~~", false);
                            } else {
                                paintViewAt(g, rivalViewX, rivalViewY);
                                drawObjects(g, rivalViewX, rivalViewY, true);
                                drawDialog(g, false, false, false, "\u554a\uff01" + playerName + "\u5c3d\u7136\u6562\u51fa\u9ed1\u624b\uff01", true);
                            }
                            break;
                        } else if (gaveItem) {
                            firstFrame = true;
                            heroineSteps = -1;
                            subState = 0;
                            nextState = 50;
                            break;
                        } else {
                            firstFrame = true;
                            rivalSteps = -1;
                            subState = 50;
                            break;
                        }
                    case 50:
                        if (resources[0] == 0 || resources[2] == 0) {
                            setImageSet(6);
                            animTimer = 0;
                            figure.setSequence(12, true);
                            subState = 3;
                            break;
                        }
                        if (nextState >= 50) { // advance the clock by three hours
                            nextState = 0;
                            hour = hour + 3;
                            if (pendingSelection > 0) {
                                pendingSelection--;
                            }
                            if (pendingSelection == 0) {
                                pendingSelection = -1;
                            }
                            if (skipTurns > 0) {
                                skipTurns--;
                            }
                            if (skipTurns == 0) {
                                skipTurns = -1;
                            }
                            if (hour >= 18) {
                                hour = 6;
                                day++;
                                weekday++;
                                if (rivalSickDays > 0) rivalSickDays--;
                                if (rivalSickDays == 0) {
                                    rivalStats[1] = 100;
                                    rivalSickDays = -1;
                                }
                                if (weekday == 7) weekday = 0;
                                if (month % 2 == 0) { //大小月
                                    if (day == 29) {
                                        month++;
                                        day = 1;
                                        if (month == 13) {
                                            month = 1;
                                        }
                                    }
                                } else {
                                    if (day == 32) {
                                        month++;
                                        day = 1;
                                    }
                                }
                            }
                        }
                        updateTileAt(true, rivalViewX, rivalViewY);
                        paintViewAt(g, rivalViewX, rivalViewY);
                        drawObjects(g, rivalViewX, rivalViewY, true);
                        drawDate(g, true);
                        g.setClip(0, 0, 176, 204);
                        if (skipTurns > 0) {
                            if (frame % 2 == 0) {
                                g.setColor(255, 0, 0);
                            } else {
                                g.setColor(246, 219, 14);
                            }
                        } else {
                            g.setColor(246, 219, 14);
                        }
                        g.fillRect(136, 182, 39, 21);
                        g.setColor(0);
                        for (byte i = 0; i < 1; i++) g.drawRect(136 + i, 182 + i, 39 - (i << 1), 21 - (i << 1));
                        g.drawString(hour + ":00", 156, 185, 17);
                        break;
                    case 51:
                        if (inDialog) {
                            if (animTimer < 20) {
                                animTimer++;
                                paintViewAt(g, rivalViewX, rivalViewY);
                                drawObjects(g, rivalViewX, rivalViewY, true);
                                drawDialog(g, false, false, false, "\u8d2d\u4e70\u4e86" + shopItemNames[0][listIndex + 8], true);
                            } else {
                                firstFrame = true;
                                heroineSteps = -1;
                                subState = 0;
                                nextState = 50;
                            }
                            break;
                        } else {
                            if (animTimer < 20) {
                                animTimer++;
                                paintViewAt(g, rivalViewX, rivalViewY);
                                drawObjects(g, rivalViewX, rivalViewY, true);
                                drawDialog(g, false, false, false, dialogLines[dialogOffsets[actionType] + actionIndex], true);
                            } else if (animTimer < 40) {
                                animTimer++;
                                paintViewAt(g, rivalViewX, rivalViewY);
                                drawObjects(g, rivalViewX, rivalViewY, true);
                                if (actionType == 4 && (actionIndex == 3 || actionIndex == 4 || actionIndex == 7 || actionIndex == 9)) {
                                    drawDialog(g, false, false, false, dialogLines[dialogOffsets[actionType] + actionIndex + 10], true);
                                } else {
                                    drawDialog(g, false, false, false, rivalName + dialogLines[dialogOffsets[actionType] + actionIndex + 10], true);
                                }
                            } else {
                                firstFrame = true;
                                heroineSteps = -1;
                                subState = 0;
                                nextState = 50;
                            }
                            break;
                        }
                    case 52:
                        g.setClip(0, 0, 176, 204);
                        if (inDialog) {
                            if (!confirmNo) {
                                if (tutorialMode) {
                                    drawPuzzle(g, songNames[puzzleSongIndex], puzzleDigits, lastPuzzleKey);
                                } else if (animTimer < 20) {
                                    animTimer++;
                                    drawFrame(g, true);
                                    drawWrappedText(g, "\u62fc\u6b4c\u540d\u53ef\u662f\u6211\u7684\u5f3a\u9879\u54e6\uff01", 4, 145, 168, 38, 0);
                                } else if (animTimer == 20) {
                                    drawPuzzle(g, songNames[puzzleSongIndex], puzzleDigits, lastPuzzleKey);
                                }
                            }
                            if (confirmNo) {
                                animTimer--;
                                drawFrame(g, true);
                                if (puzzleResult > 1) {
                                    drawWrappedText(g, "\u6210\u529f\uff01\u91d1\u94b1+800\u4eba\u6c14\u00b7\u9b45\u529b+5 ", 4, 145, 168, 38, 0);
                                } else {
                                    drawWrappedText(g, "\u5931\u8d25\uff01\u4eba\u6c14-5", 4, 145, 168, 38, 0);
                                }
                                if (animTimer <= 0) {
                                    inDialog = false;
                                    if (puzzleResult > 1) {
                                        resources[0] = Math.min(resources[0] + 5, 999);
                                        resources[3] = Math.min(resources[3] + 5, 999);
                                        resources[1] = Math.min(resources[1] + 800, 99999);
                                        smsVotes++;
                                    } else {
                                        resources[0] = Math.max(resources[0] - 5, 0);
                                    }
                                    heroineSteps = -1;
                                    firstFrame = true;
                                    rivalSteps = -1;
                                    subState = 50;
                                }
                            }
                        } else if (this.isStar) {
                            paintViewAt(g, viewX, viewY);
                            drawObjects(g, viewX, viewY, false);
                            drawDialog(g, false, false, false, playerName + "\uff01\u6211\u4eec\u6c38\u8fdc\u652f\u6301\u4f60" + " \u91d1\u94b1+800", false);
                        } else {
                            paintViewAt(g, viewX, viewY);
                            drawObjects(g, viewX, viewY, false);
                            drawDialog(g, yesSelected, true, true, "\u60a8\u662f\u5426\u8981\u4e3a\u81ea\u5df1\u62c9\u7968\uff1f", false);
                        }
                        g.setClip(0, 0, 176, 204);
                        break;
                    case 53:
                        paintViewAt(g, viewX, viewY);
                        drawObjects(g, viewX, viewY, false);
                        if (fanFrenzyShown) {
                            if (animTimer == 0) {
                                drawDialog(g, false, false, false, playerName + "\u8d85\u9ad8\u4eba\u6c14\uff0c\u6b4c\u8ff7\u5df2\u7ecf\u75af\u72c2\u4e86\u3002", false);
                                break;
                            }
                            if (animTimer == 20) {
                                // crowd of fans, alternating between two poses
                                drawDialog(g, false, false, false, "", false);
                                if (frame % 2 == 0) {
                                    g.setClip(60, 80, 9, 19);
                                    g.drawImage(images[9], 32, 80, 0);
                                    g.setClip(70, 75, 9, 19);
                                    g.drawImage(images[9], 32, 75, 0);
                                    g.setClip(78, 70, 9, 25);
                                    g.drawImage(images[9], 78, 70, 0);
                                    g.setClip(87, 75, 9, 19);
                                    g.drawImage(images[9], 40, 75, 0);
                                    g.setClip(97, 75, 9, 19);
                                    g.drawImage(images[9], 78, 75, 0);
                                    g.setClip(107, 77, 9, 25);
                                    g.drawImage(images[9], 97, 77, 0);
                                    g.setClip(64, 82, 9, 25);
                                    g.drawImage(images[9], 54, 82, 0);
                                    g.setClip(72, 85, 9, 19);
                                    g.drawImage(images[9], 53, 85, 0);
                                    g.setClip(79, 85, 9, 19);
                                    g.drawImage(images[9], 32, 85, 0);
                                    g.setClip(87, 84, 9, 19);
                                    g.drawImage(images[9], 59, 84, 0);
                                    g.setClip(95, 81, 9, 25);
                                    g.drawImage(images[9], 95, 81, 0);
                                    g.setClip(103, 88, 9, 19);
                                    g.drawImage(images[9], 65, 88, 0);
                                } else {
                                    g.setClip(60, 80, 9, 19);
                                    g.drawImage(images[9], 41, 80, 0);
                                    g.setClip(70, 75, 9, 19);
                                    g.drawImage(images[9], 23, 75, 0);
                                    g.setClip(78, 70, 9, 25);
                                    g.drawImage(images[9], 68, 70, 0);
                                    g.setClip(87, 75, 9, 19);
                                    g.drawImage(images[9], 49, 75, 0);
                                    g.setClip(97, 75, 9, 19);
                                    g.drawImage(images[9], 69, 75, 0);
                                    g.setClip(107, 77, 9, 25);
                                    g.drawImage(images[9], 107, 77, 0);
                                    g.setClip(64, 82, 9, 25);
                                    g.drawImage(images[9], 64, 82, 0);
                                    g.setClip(72, 85, 9, 19);
                                    g.drawImage(images[9], 44, 85, 0);
                                    g.setClip(79, 85, 9, 19);
                                    g.drawImage(images[9], 41, 85, 0);
                                    g.setClip(87, 84, 9, 19);
                                    g.drawImage(images[9], 68, 84, 0);
                                    g.setClip(95, 81, 9, 25);
                                    g.drawImage(images[9], 85, 81, 0);
                                    g.setClip(103, 88, 9, 19);
                                    g.drawImage(images[9], 56, 88, 0);
                                }
                                break;
                            }
                            subState = 0;
                            break;
                        }
                        if (fanSurgeShown) {
                            if (animTimer == 0) {
                                drawDialog(g, false, false, false, playerName + "\u7684\u4eba\u6c14\u6301\u7eed\u4e0a\u5347\uff0c\u6b4c\u8ff7\u4eba\u6570\u66b4\u589e\u3002", false);
                            } else if (animTimer == 20) {
                                drawDialog(g, false, false, false, "", false);
                                if (frame % 2 == 0) {
                                    g.setClip(64, 82, 9, 25);
                                    g.drawImage(images[9], 54, 82, 0);
                                    g.setClip(72, 85, 9, 19);
                                    g.drawImage(images[9], 53, 85, 0);
                                    g.setClip(79, 85, 9, 19);
                                    g.drawImage(images[9], 32, 85, 0);
                                    g.setClip(87, 84, 9, 19);
                                    g.drawImage(images[9], 59, 84, 0);
                                    g.setClip(95, 81, 9, 25);
                                    g.drawImage(images[9], 95, 81, 0);
                                    g.setClip(103, 88, 9, 19);
                                    g.drawImage(images[9], 65, 88, 0);
                                } else {
                                    g.setClip(64, 82, 9, 25);
                                    g.drawImage(images[9], 64, 82, 0);
                                    g.setClip(72, 85, 9, 19);
                                    g.drawImage(images[9], 44, 85, 0);
                                    g.setClip(79, 85, 9, 19);
                                    g.drawImage(images[9], 41, 85, 0);
                                    g.setClip(87, 84, 9, 19);
                                    g.drawImage(images[9], 68, 84, 0);
                                    g.setClip(95, 81, 9, 25);
                                    g.drawImage(images[9], 85, 81, 0);
                                    g.setClip(103, 88, 9, 19);
                                    g.drawImage(images[9], 56, 88, 0);
                                }
                            } else {
                                subState = 0;
                            }
                        }
                        break;
                }
                break;
            }
        }
        g.setClip(0, 0, 176, 204);
    }

    public final void run() {
        try {
            while (!this.isDone) {
                this.frameStart = System.currentTimeMillis();
                if (this.frame < 7560 * 4) {
                    this.frame++;
                } else {
                    this.frame = 0;
                }
                switch (this.gameState) {
                    case 5:
                        if (this.introTimer > 1) {
                            this.introTimer--;
                        } else {
                            this.loadResources();
                        }
                        break;
                    case 20:
                        switch (this.subState) {
                            case 0:
                                if (this.heroineSteps == 0) {
                                    if (this.map[this.heroineRow * this.mapWidth + this.heroineCol] > 0 &&
                                            this.map[this.heroineRow * this.mapWidth + this.heroineCol] != 15) {
                                        this.inDialog = false;
                                        if (this.map[this.heroineRow * this.mapWidth + this.heroineCol] > 6 &&
                                                this.map[this.heroineRow * this.mapWidth + this.heroineCol] <
                                                        10) {
                                            this.setEffect(this.map[this.heroineRow * this.mapWidth + this.heroineCol],
                                                    6);
                                            this.actionType = this.map[this.heroineRow * this.mapWidth + this.heroineCol] - 7;
                                            if (this.actionType > 0) {
                                                this.eventRoll = this.nextRandom(100);
                                                if (this.actionType == 1) {
                                                    if (this.eventRoll >= 90) {
                                                        this.actionIndex = 2;
                                                    } else if (this.eventRoll >= 80) {
                                                        this.actionIndex = 6;
                                                    } else if (this.eventRoll >= 70) {
                                                        this.actionIndex = 0;
                                                    } else if (this.eventRoll >= 60) {
                                                        this.actionIndex = 3;
                                                    } else if (this.eventRoll >= 55) {
                                                        this.actionIndex = 5;
                                                    } else if (this.eventRoll >= 50) {
                                                        this.actionIndex = 8;
                                                    } else if (this.eventRoll >= 45) {
                                                        this.actionIndex = 7;
                                                    } else if (this.eventRoll >= 25) {
                                                        this.actionIndex = 4;
                                                    } else if (this.eventRoll >= 5) {
                                                        this.actionIndex = 1;
                                                    } else {
                                                        this.actionIndex = 9;
                                                    }
                                                } else if (this.eventRoll >= 95) {
                                                    this.actionIndex = 7;
                                                } else if (this.eventRoll >= 90) {
                                                    this.actionIndex = 3;
                                                } else if (this.eventRoll >= 80) {
                                                    this.actionIndex = 1;
                                                } else if (this.eventRoll >= 70) {
                                                    this.actionIndex = 9;
                                                } else if (this.eventRoll >= 60) {
                                                    this.actionIndex = 8;
                                                } else if (this.eventRoll >= 50) {
                                                    this.actionIndex = 5;
                                                } else if (this.eventRoll >= 45) {
                                                    this.actionIndex = 0;
                                                } else if (this.eventRoll >= 40) {
                                                    this.actionIndex = 4;
                                                } else if (this.eventRoll >= 20) {
                                                    this.actionIndex = 6;
                                                } else {
                                                    this.actionIndex = 2;
                                                }
                                                // For type 2, index 1 is replaced by 9 once
                                                // weekday + 1 exceeds 5 or resources[2] exceeds
                                                // 25.
                                                if (this.actionType == 2 && (this.weekday + 1 > 5 || this.resources[2] > 25) && this.actionIndex == 1) {
                                                    this.actionIndex = 9;
                                                }
                                                // Index 8 of type 1 bumps the first of songLevels
                                                // slots 1..4 that is still below 4. If all four are
                                                // at 4, nothing changes, and slot 0 is never touched
                                                // here.
                                                if (this.actionType == 1 && this.actionIndex == 8) {
                                                    for (byte index = 1; index <= 4; ++index) {
                                                        if (this.songLevels[index] < 4) {
                                                            this.songLevels[index]++;
                                                            break;
                                                        }
                                                    }
                                                }
                                                this.figure.setSequence( this.actionTable[this.actionType][this.actionIndex],true);
                                                this.animTimer = 0;
                                                this.subState = 6;
                                            } else {
                                                if (this.nextRandom(100) < 60) {
                                                    this.actionIndex = this.nextRandom(23);
                                                    // Past weekday 5, indices 0, 2 and 19 fall back
                                                    // to 4, which then gives attackType 4.
                                                    if (this.weekday + 1 > 5 && (this.actionIndex == 0 || this.actionIndex == 2 || this.actionIndex == 19)) {
                                                        this.actionIndex = 4;
                                                    }
                                                    if (this.actionIndex == 4) {
                                                        this.attackType = 4;
                                                    } else if (this.actionIndex == 8) {
                                                        this.attackType = 3;
                                                    } else if (this.actionIndex ==  13) {
                                                        this.attackType =  5;
                                                    } else if (this.actionIndex == 16) {
                                                        this.attackType =  6;
                                                    } else if (this.actionIndex == 19) {
                                                        this.attackType = 1;
                                                    } else if (this.actionIndex == 22) {
                                                        this.attackType = 7;
                                                    } else {
                                                        this.attackType = 0;
                                                    }
                                                } else {
                                                    this.firstFrame = true;
                                                    this.rivalSteps = -1;
                                                    this.subState = 50;
                                                    this.heroineSteps = -1;
                                                }
                                                // heroineSteps is still 0 on the 60% path and -1
                                                // after the fallback to subState 50. So only a
                                                // picked action starts an animation, and the
                                                // fallback clears attackType.
                                                if (this.heroineSteps != -1) {
                                                    this.figure.setSequence( this.actionTable[this.actionType][this.actionIndex],true);
                                                    this.animTimer = 0;
                                                    this.subState = 6;
                                                } else {
                                                    this.attackType = 0;
                                                }
                                            }
                                        } else if (this.map[this.heroineRow * this.mapWidth + this.heroineCol] == 12) {
                                            this.animTimer = 0;
                                            this.subState = 8;
                                        } else if (this.map[this.heroineRow * this.mapWidth + this.heroineCol] == 33) {
                                            this.setEffect(this.map[this.heroineRow * this.mapWidth + this.heroineCol],
                                                    6);
                                            if (this.pendingSelection < 0) {
                                                // isStar is set only when all three resources pass
                                                // their thresholds (300, 5000, 300). Otherwise it is
                                                // cleared again on each visit.
                                                if (this.resources[0] > 300 && this.resources[1] > 5000 && this.resources[3] > 300) {
                                                    this.isStar = true;
                                                } else {
                                                    this.isStar = false;
                                                }
                                                this.animTimer = 0;
                                                if (this.nextRandom(100) < 60) {
                                                    this.subState = 2;
                                                } else {
                                                    this.subState = 52;
                                                }
                                            } else {
                                                this.firstFrame = true;
                                                this.rivalSteps = -1;
                                                this.subState = 50;
                                                this.heroineSteps = -1;
                                            }
                                        } else if (this.map[this.heroineRow * this.mapWidth + this.heroineCol] == 13) {
                                            this.animTimer = 0;
                                            this.subState = 12;
                                        } else if (this.map[this.heroineRow * this.mapWidth + this.heroineCol] == 11) {
                                            this.animTimer = 0;
                                            this.subState = 10;
                                        } else if (this.map[this.heroineRow * this.mapWidth + this.heroineCol] == 14) {
                                            this.animTimer = 0;
                                            this.subState = 11;
                                        } else if (this.map[this.heroineRow * this.mapWidth + this.heroineCol] == 10) {
                                            this.animTimer = 0;
                                            this.subState = 9;
                                        }
                                    } else {
                                        this.firstFrame = true;
                                        this.rivalSteps = -1;
                                        this.subState = 50;
                                        this.heroineSteps = -1;
                                    }
                                } else if (this.heroineSteps == -1 && !this.storyActive && !this.inputLocked && this.attackType == 0 && this.autoMoveTarget == 0 && this.skipTurns < 0) {
                                    // fanFrenzyShown fires once above 200 and also sets fanSurgeShown, so
                                    // the 101..200 branch cannot fire afterwards. At 101..200
                                    // fanSurgeShown fires once on its own. Every other case reveals the
                                    // date.
                                    if (this.resources[0] > 200 && !this.fanFrenzyShown) {
                                        this.fanFrenzyShown = true;
                                        this.fanSurgeShown = true;
                                        this.animTimer = 0;
                                        this.subState = 53;
                                    } else if (this.resources[0] > 100 && this.resources[0] <= 200 && !this.fanSurgeShown) {
                                        this.fanSurgeShown = true;
                                        this.fanFrenzyShown = false;
                                        this.animTimer = 0;
                                        this.subState = 53;
                                    } else {
                                        this.storyActive = true;
                                        this.canAct = true;
                                    }
                                } else if (this.skipTurns > 0) {
                                    this.firstFrame = true;
                                    this.rivalSteps = -1;
                                    this.heroineSteps = -1;
                                    this.subState = 50;
                                }
                                // Both camera coordinates start on their grid (-96 is a multiple
                                // of 16, 304 a multiple of 8). Each move step is 4 and 2, so both
                                // are back on grid after four steps. autoMove ends only there, and
                                // only when the tile underfoot equals autoMoveTarget.
                                if (this.autoMove && this.viewX % 16 == 0 && this.viewY % 8 == 0 && this.map[this.heroineRow * this.mapWidth + this.heroineCol] == this.autoMoveTarget) {
                                    this.autoMove = false;
                                    this.autoMoveTarget = 0;
                                    this.heroineSteps = 0;
                                }
                                if (this.inputLocked && this.viewX == this.cursorX && this.viewY == this.cursorY) {
                                    this.inputLocked = false;
                                    this.heroineSteps = 0;
                                }
                                // heroineFacing picks the direction. Every direction moves 4 on one
                                // axis and 2 on the other, keeping the 2:1 ratio the grid checks
                                // rely on. Values outside 0..3, such as the initial -1, do not
                                // move the camera.
                                if (this.heroineSteps > 0 || this.inputLocked || this.autoMove) {
                                    switch (this.heroineFacing) {
                                        case 0:
                                            this.viewX += 4;
                                            this.viewY -= 2;
                                            break;
                                        case 1:
                                            this.viewX -= 4;
                                            this.viewY += 2;
                                            break;
                                        case 2:
                                            this.viewX += 4;
                                            this.viewY += 2;
                                            break;
                                        case 3:
                                            this.viewX -= 4;
                                            this.viewY -= 2;
                                    }
                                }
                                if (this.viewX % 16 != 0 && this.viewY % 8 != 0 || this.heroineSteps <= 0 || this.autoMove) break;
                                --this.heroineSteps;
                                this.returningToMap = false;
                                break;
                            case 2:
                                if (this.inDialog) {
                                    if (this.tutorialMode) {
                                        if (this.cardPositions[0][1] < 144 || this.cardPositions[0][0] ==  0) {
                                            if (this.frame % 10 == 0) {
                                                this.figure.setSequence(this.nextRandom(3), true);
                                            }
                                            for (byte index = 0; index < 8; ++index) {
                                                if (this.cardPositions[index][1] < 162) {
                                                    if (index == 0) {
                                                        this.cardPositions[index][1] += 6;
                                                    } else if (this.cardPositions[index - 1][1] > 18) {
                                                        this.cardPositions[index][1] += 6;
                                                    }
                                                }
                                                if (this.cardPositions[0][1] >= 162 && index == 7) {
                                                    // A nonzero [0][0] that was not hit resets hitCount. In
                                                    // tutorialMode no lives are lost.
                                                    if (!this.noteHit && this.cardPositions[0][0] != 0) {
                                                        this.hitCount = 0;
                                                    }
                                                    this.shiftLanes(true);
                                                    this.hitEffect = false;
                                                    this.noteHit = false;
                                                }
                                            }
                                            if (this.scrollOffset < 156) {
                                                this.scrollOffset += 6;
                                            } else {
                                                this.scrollOffset = 0;
                                            }
                                        }
                                    } else if (this.animTimer == 20) {
                                        // updateScene runs once, on the first tick of the round,
                                        // before missCount leaves 0.
                                        if (this.missCount == 0) {
                                            this.updateScene();
                                        }
                                        ++this.missCount;
                                        if (this.missCount == 200) {
                                            if (this.lives > 0) {
                                                this.figure.setSequence(11,true);
                                            } else {
                                                this.figure.setSequence(12,true);
                                            }
                                            this.confirmNo = true;
                                            --this.animTimer;
                                        } else {
                                            if (this.frame % 10 == 0) {
                                                this.figure.setSequence(this.nextRandom(3), true);
                                            }
                                            for (byte index = 0; index < 8; ++index) {
                                                if (this.cardPositions[index][1] < 162) {
                                                    if (index == 0) {
                                                        this.cardPositions[index][1] += 6;
                                                    } else if (this.cardPositions[index - 1][1] > 18) {
                                                        this.cardPositions[index][1] += 6;
                                                    }
                                                }
                                                if (this.cardPositions[0][1] >= 162 && index == 7) {
                                                    if (!this.noteHit && this.cardPositions[0][0] != 0) {
                                                        this.hitCount = 0;
                                                        this.lives = Math.max(this.lives - 2, 0);
                                                        if (this.lives == 0) {
                                                            this.confirmNo = true;
                                                            this.figure.setSequence(12, true);
                                                            --this.animTimer;
                                                        }
                                                    }
                                                    if (this.missCount < 120) {
                                                        this.shiftLanes(true);
                                                    } else {
                                                        this.shiftLanes(false);
                                                    }
                                                    this.hitEffect = false;
                                                    this.noteHit = false;
                                                }
                                            }
                                            if (this.scrollOffset < 156) {
                                                this.scrollOffset += 6;
                                            } else {
                                                this.scrollOffset = 0;
                                            }
                                        }
                                    }
                                }
                                break;
                            case 7:
                                if (!this.confirmNo && this.animTimer == 50) {
                                    if (this.missCount == 0) {
                                        this.updateScene();
                                    }
                                    ++this.missCount;
                                    if (this.missCount == 740) {
                                        this.animTimer = 60;
                                    } else {
                                        if (this.frame % 10 == 0) {
                                            this.figure.setSequence( this.nextRandom(3),true);
                                        }
                                        for (byte index = 0; index < 8; ++index) {
                                            if (this.cardPositions[index][1] < 156) {
                                                if (index == 0) {
                                                   this.cardPositions[index][1] += 3;
                                                } else if (this.cardPositions[index - 1][1] > 18) {
                                                   this.cardPositions[index][1] += 3;
                                                }
                                            }
                                            if (this.cardPositions[0][1] >= 156 && index == 7) {
                                                if (!this.noteHit && this.cardPositions[0][0] != 0) {
                                                    this.hitCount = 0;
                                                    this.lives = Math.max(this.lives - 2, 0);
                                                }
                                                // bestCombo keeps the longest hitCount streak seen,
                                                // since hitCount resets to 0 on a miss.
                                                this.bestCombo = Math.max(this.bestCombo, this.hitCount);
                                                if (this.missCount < 600) {
                                                    this.shiftLanes(true);
                                                } else {
                                                    this.shiftLanes(false);
                                                }
                                                this.hitEffect = false;
                                                this.noteHit = false;
                                            }
                                        }
                                        if (this.scrollOffset < 153) {
                                            this.scrollOffset += 3;
                                        } else {
                                            this.scrollOffset = 0;
                                        }
                                    }
                                }
                                break;
                            case 50:
                                // rivalSteps reaching 0 means the actor finished moving and the
                                // target tile is resolved.
                                if (this.rivalSteps == 0 && !this.storyActive) {
                                    this.rivalSteps = -1;
                                    this.inDialog = false;
                                    if (this.map[this.rivalRow * this.mapWidth + this.rivalCol] > 7 &&
                                            this.map[this.rivalRow * this.mapWidth + this.rivalCol] < 10) {
                                        // Tiles 8 and 9 give 3 and 4, which are then swapped: tile
                                        // 8 ends as 4 and tile 9 as 3. actionType - 3 selects the
                                        // rivalTileEffects row.
                                        this.actionType = this.map[this.rivalRow * this.mapWidth + this.rivalCol] - 5;
                                        this.actionIndex = this.nextRandom(10 );
                                        if (this.actionType == 3) {
                                            this.actionType = 4;
                                        } else {
                                            this.actionType = 3;
                                        }
                                        if (this.actionType == 3) {
                                            // rivalStats[0] stays in 0..200 and rivalStats[1] in
                                            // 0..100.
                                            this.rivalStats[0] = Math.max(Math.min(this.rivalStats[0] + rivalTileEffects[this.actionType - 3][this.actionIndex][0], 200), 0);
                                            this.rivalStats[1] = Math.max(Math.min(this.rivalStats[1] + rivalTileEffects[this.actionType - 3][this.actionIndex][1], 100), 0);
                                            if (this.actionIndex == 3) {
                                                this.resources[0] = Math.min(this.resources[0] + 10, 999);
                                            }
                                        } else {
                                            this.resources[0] = Math.max(Math.min(this.resources[0] + rivalTileEffects[this.actionType - 3][this.actionIndex][0], 999), 0);
                                            this.resources[1] = Math.max(Math.min(this.resources[1] + rivalTileEffects[this.actionType - 3][this.actionIndex][1], 99999), 0);
                                            this.resources[2] = Math.max(Math.min(this.resources[2] + rivalTileEffects[this.actionType - 3][this.actionIndex][2], 100), 0);
                                            this.resources[3] = Math.max(Math.min(this.resources[3] + rivalTileEffects[this.actionType - 3][this.actionIndex][3], 999), 0);
                                            // Only an upper clamp applies here. rivalPopularityGains has 10
                                            // entries to match actionIndex from nextRandom(10).
                                            this.rivalStats[0] = Math.min(this.rivalStats[0] + rivalPopularityGains[this.actionIndex], 200);
                                        }
                                        this.animTimer = 0;
                                        this.subState = 51;
                                    } else if (this.map[this.rivalRow * this.mapWidth + this.rivalCol] == 12) {
                                        // The item slot comes from nextRandom(4), matching the
                                        // four rivalItemCounts slots. Each count stops at 99.
                                        this.listIndex = this.nextRandom(4);
                                        if (this.rivalItemCounts[this.listIndex] < 99) {
                                            this.rivalItemCounts[this.listIndex]++;
                                        }
                                        this.rivalSteps = -1;
                                        this.inDialog = true;
                                        this.animTimer = 0;
                                        this.subState = 51;
                                    } else {
                                        this.firstFrame = true;
                                        this.rivalSteps = -1;
                                        this.heroineSteps = -1;
                                        this.subState = 0;
                                        this.nextState = 50;
                                    }
                                } else if (this.rivalSteps == -1 && !this.storyActive) {
                                    // An empty rivalStats[1] forces rivalSickDays positive, which sends
                                    // play back to subState 0. Nothing here resets rivalSickDays.
                                    if (this.rivalStats[1] <= 0) {
                                        this.rivalSickDays = 1;
                                    }
                                    if (this.rivalSickDays > 0) {
                                        this.firstFrame = true;
                                        this.rivalSteps = -1;
                                        this.heroineSteps = -1;
                                        this.subState = 0;
                                        this.nextState = 50;
                                    } else if (this.resources[2] - this.rivalStats[1] > 20) {
                                        if (this.nextRandom(100) < 30 && this.rivalItemCounts[0] > 0) {
                                            this.rivalItemCounts[0]--;
                                            this.resources[2] = Math.max(this.resources[2] - 10, 0 );
                                            this.listIndex =  0;
                                            this.gaveItem = true;
                                            this.animTimer = 0;
                                            this.subState = 14;
                                        } else if (this.nextRandom(100) < 20 && this.rivalItemCounts[1] > 0) {
                                            this.rivalItemCounts[1]--;
                                            this.resources[2] = Math.max(this.resources[2] - 15, 0);
                                            this.listIndex = 1;
                                            this.gaveItem = true;
                                            this.animTimer = 0;
                                            this.subState   = 14;
                                        } else {
                                            this.storyActive = true;
                                            this.canAct = true;
                                        }
                                    } else if (this.resources[0] - this.rivalStats[0] > 20) {
                                        if (this.nextRandom(100) < 20 && this.rivalItemCounts[2] > 0) {
                                            this.rivalItemCounts[2]--;
                                            this.resources[0] = Math.max(this.resources[0] - 10, 0);
                                            // Item 2 records listIndex 3 and item 3 records
                                            // listIndex 2.
                                            this.listIndex = 3;
                                            this.gaveItem = true;
                                            this.animTimer = 0;
                                            this.subState = 14;
                                        } else if (this.nextRandom(100) < 20 && this.rivalItemCounts[3] > 0) {
                                            this.rivalItemCounts[3]--;
                                            this.resources[0] = Math.max(this.resources[0] - 20, 0);
                                            this.listIndex = 2;
                                            this.gaveItem = true;
                                            this.animTimer = 0;
                                            this.subState = 14;
                                        } else {
                                            this.storyActive = true;
                                            this.canAct = true;
                                        }
                                    } else {
                                        this.storyActive = true;
                                        this.canAct = true;
                                    }
                                }
                                // Here || applies: rivalSteps counts down whenever either actor
                                // coordinate is on its grid.
                                if (this.rivalViewX % 16 == 0 || this.rivalViewY % 8 == 0) {
                                    if (this.rivalSteps >= 0) {
                                        --this.rivalSteps;
                                    }
                                }
                                // rivalFacing picks the actor's direction, with the same 4:2 steps
                                // as the camera. Its initial value 3 moves by -4 and -2.
                                if (this.rivalSteps > 0) {
                                    switch (this.rivalFacing) {
                                        case 0:
                                            this.rivalViewX += 4;
                                            this.rivalViewY -= 2;
                                            break;
                                        case 1:
                                            this.rivalViewX -= 4;
                                            this.rivalViewY += 2;
                                            break;
                                        case 2:
                                            this.rivalViewX += 4;
                                            this.rivalViewY += 2;
                                            break;
                                        case 3:
                                            this.rivalViewX -= 4;
                                            this.rivalViewY -= 2;
                                    }
                                }
                        }
                        break;
                }
                this.repaint();
                this.serviceRepaints();
                this.frameTime = System.currentTimeMillis() - this.frameStart;
                synchronized (this) {
                    if (this.frameTime < 100) {
                        this.wait(100 - this.frameTime);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("GameCanvas - run() error: " + e);
        }
        this.stopGame();
    }

    public final void keyReleased(int keyCode) {
    }

    /**
     * Handles every key press. The screen is chosen by gameState and, while playing, by
     * subState. Keys come in pairs: 1/50 moves up, 6/56 down, 2/52 left, 5/54 right, and 20/53
     * selects. In every yes/no prompt, left picks yes and right picks no. Any exception is printed
     * and swallowed, so one bad key event leaves the canvas running instead of escaping to the
     * caller.
     */
    public final void keyPressed(int keyCode) {
        int key = Math.abs(keyCode);
        try {
            switch (gameState) {
                case 10:
                    if (key != 22 && key != 20 && key != Canvas.KEY_NUM5) {
                        break;
                    }
                    gotoMenu((byte) 0);
                    titleImage = null;
                    break;
                case GAME_STATE_SOUND_PROMPT:
                    // sound on / off prompt
                    if (22 != key && 20 != key) {
                        if (21 == key) {
                            setVolume(0);
                            volume = 0;
                            gameState = 10;
                            updateScene();
                        }
                        break;
                    }
                    setVolume(60);
                    volume = 60;
                    gameState = 10;
                    updateScene();
                    break;
                case 15:
                    // The nested tests are inverted. An up key (1/50) while saveNoticeTimer is 0 skips to
                    // the wrap-around code at the bottom, and a down key (6/56) goes to the block
                    // just above it. Every other key, and up or down while saveNoticeTimer is set, falls
                    // into the per-page switch.
                    if (1 != key && Canvas.KEY_NUM2 != key || saveNoticeTimer != 0) {
                        if (6 != key && Canvas.KEY_NUM8 != key || saveNoticeTimer != 0) {
                            switch (menuPage) {
                                case 0:
                                    if (22 != key && 20 != key && Canvas.KEY_NUM5 != key) {
                                        break;
                                    }
                                    switch (menuIndex) {
                                        case 0:
                                            newGame();
                                            break;
                                        case 1:
                                            // The game is reset before the new one is set up, so
                                            // loadGame() begins from cleared state.
                                            resetGame();
                                            loadGame();
                                            updateScene();
                                            break;
                                        case 2:
                                            menuIndex = 0;
                                            menuReturnPage = 0;
                                            menuPage = 2;
                                            stopSound();
                                            break;
                                        case 3:
                                            helpScroll = 0;
                                            helpOrigin = 0;
                                            gameState = 35;
                                            stopSound();
                                            break;
                                        case 4:
                                            aboutOrigin = 0;
                                            gameState = 40;
                                            stopSound();
                                            break;
                                        case 5:
                                            stopSound();
                                            isDone = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 1:
                                    if (22 != key && 20 != key && Canvas.KEY_NUM5 != key) {
                                        // Backing out to play is refused while saveNoticeTimer is set.
                                        if (key == 21 && saveNoticeTimer == 0) {
                                            menuIndex = 0;
                                            gameState = 20;
                                            updateScene();
                                        }
                                        break;
                                    }
                                    switch (menuIndex) {
                                        case 0:
                                            menuIndex = 0;
                                            gameState = 20;
                                            // Scenes 2 and 7 keep their own track. The existing
                                            // player is restarted with start() and the volume
                                            // re-applied, instead of calling updateScene().
                                            if (subState != 2 && subState != 7) {
                                                updateScene();
                                                break;
                                            }
                                            player.start();
                                            setVolume(volume);
                                            break;
                                        case 1:
                                            menuIndex = 0;
                                            menuReturnPage = 1;
                                            menuPage = 2;
                                            break;
                                        case 2:
                                            helpScroll = 0;
                                            helpOrigin = 1;
                                            gameState = 35;
                                            break;
                                        case 3:
                                            aboutOrigin = 1;
                                            gameState = 40;
                                            break;
                                        case 4:
                                            menuIndex = 0;
                                            resetGame();
                                            menuPage = 0;
                                            updateScene();
                                            break;
                                        case 5:
                                            saveGame();
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2:
                                    // volume settings
                                    if (22 != key && 20 != key && Canvas.KEY_NUM5 != key) {
                                        if (key == 21) {
                                            menuIndex = 0;
                                            menuPage = menuReturnPage;
                                            updateScene();
                                            break;
                                        }
                                        if (key != 5 && key != Canvas.KEY_NUM6) {
                                            if (key != 2 && key != Canvas.KEY_NUM4) {
                                                break;
                                            }
                                            if (volume > 0) {
                                                volume -= 20;
                                            }
                                            setVolume(volume);
                                            break;
                                        }
                                        if (volume < 100) {
                                            volume += 20;
                                        }
                                        setVolume(volume);
                                        break;
                                    }
                                    menuIndex = 0;
                                    menuPage = menuReturnPage;
                                    updateScene();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // Down on page 1 normally wraps over one fewer entry, so the last entry
                        // (saveGame) is reachable only while a story is waiting in scene 0. With 6
                        // labels, index 5 wraps to 0 here, but in the branch below index 4 wraps
                        // to 0.
                        if (subState == 0 && storyActive && canAct && menuPage == 1) {
                            menuIndex += menuIndex < menuItems[menuPage].length - 1 ? 1 : 1 - menuItems[menuPage].length;
                            break;
                        }
                        if (menuPage == 1) {
                            menuIndex += menuIndex < menuItems[menuPage].length - 2 ? 1 : 2 - menuItems[menuPage].length;
                            break;
                        }
                        menuIndex += menuIndex < menuItems[menuPage].length - 1 ? 1 : 1 - menuItems[menuPage].length;
                        break;
                    }
                    if (subState == 0 && storyActive && canAct && menuPage == 1) {
                        menuIndex += menuIndex > 0 ? -1 : menuItems[menuPage].length - 1;
                        break;
                    }
                    if (menuPage == 1) {
                        menuIndex += menuIndex > 0 ? -1 : menuItems[menuPage].length - 2;
                        break;
                    }
                    menuIndex += menuIndex > 0 ? -1 : menuItems[menuPage].length - 1;
                    break;
                case 20:
                    switch (subState) {
                        case 0:
                            if (key == 21) {
                                gotoMenu((byte) 1);
                                break;
                            }
                            if (key == 22) {
                                stopSound();
                                pausedScreen = gameState;
                                gameState = GAME_STATE_PAUSE_DOING;
                                break;
                            }
                            if (key != 20 && key != Canvas.KEY_NUM5) {
                                if (key == Canvas.KEY_POUND) {
                                    savedSceneState = subState;
                                    subState = 5;
                                    break;
                                }
                                if (key == Canvas.KEY_STAR) {
                                    subState = 13;
                                    listIndex = 0;
                                    listPage = 0;
                                    confirming = false;
                                }
                                break;
                            }
                            if (storyActive) {
                                canAct = false;
                            }
                            break;
                        case 2:
                            if (this.isStar) {
                                if (key != 20 && key != Canvas.KEY_NUM5) {
                                    break;
                                }
                                resources[1] = Math.min(resources[1] + 800, 99999);
                                this.isStar = false;
                                smsVotes++;
                                firstFrame = true;
                                subState = 50;
                                rivalSteps = -1;
                                heroineSteps = -1;
                                break;
                            }
                            if (key == 21) {
                                gotoMenu((byte) 1);
                            } else if (key == 22) {
                                stopSound();
                                pausedScreen = gameState;
                                gameState = GAME_STATE_PAUSE_DOING;
                            }
                            if (!inDialog) {
                                if (key != 20 && key != Canvas.KEY_NUM5) {
                                    if (key != 5 && key != Canvas.KEY_NUM6) {
                                        if (key != 2 && key != Canvas.KEY_NUM4) {
                                            break;
                                        }
                                        yesSelected = true;
                                        break;
                                    }
                                    yesSelected = false;
                                    break;
                                }
                                // Starting clears all eight note slots and redraws the lanes with
                                // random(4). The loop bound must match the length of cardPositions.
                                if (yesSelected) {
                                    inDialog = true;
                                    figure.setSequence(11, true);
                                    missCount = 0;
                                    hitCount = 0;
                                    confirmNo = false;
                                    lives = 20 - week;
                                    scrollOffset = 0;
                                    noteHit = false;
                                    hitEffect = false;
                                    for (byte index = 0; index < 8; index++) {
                                        cardPositions[index][0] = 0;
                                        cardPositions[index][1] = 0;
                                        noteLanes[index] = (byte) nextRandom(4);
                                    }
                                    break;
                                }
                                firstFrame = true;
                                subState = 50;
                                rivalSteps = -1;
                                heroineSteps = -1;
                                break;
                            }
                            // hit window: narrower in practice mode
                            if (tutorialMode) {
                                // Keys 4, 5 and 6 (codes 52, 53, 54) match the note columns at x =
                                // 12, 44 and 76. Only the leading note, cardPositions[0], is tested, and
                                // only once per note through noteHit.
                                if (key == Canvas.KEY_NUM4) {
                                    if (cardPositions[0][0] == 12 && cardPositions[0][1] >= 144 && cardPositions[0][1] <= 150 && !noteHit) {
                                        noteHit = true;
                                        hitEffect = true;
                                        hitCount++;
                                        // Every third hit adds one to lives, never past 20.
                                        // Starting at 17, hits 3, 6 and 9 give 18, 19 and 20.
                                        if (hitCount % 3 == 0) {
                                            lives = Math.min(lives + 1, 20);
                                        }
                                    }
                                    break;
                                }
                                if (key == Canvas.KEY_NUM5) {
                                    if (cardPositions[0][0] == 44 && cardPositions[0][1] >= 144 && cardPositions[0][1] <= 150 && !noteHit) {
                                        noteHit = true;
                                        hitEffect = true;
                                        hitCount++;
                                        if (hitCount % 3 == 0) {
                                            lives = Math.min(lives + 1, 20);
                                        }
                                    }
                                    break;
                                }
                                if (key == Canvas.KEY_NUM6 && cardPositions[0][0] == 76 && cardPositions[0][1] >= 144 && cardPositions[0][1] <= 150 && !noteHit) {
                                    noteHit = true;
                                    hitEffect = true;
                                    hitCount++;
                                    if (hitCount % 3 == 0) {
                                        lives = Math.min(lives + 1, 20);
                                    }
                                }
                                break;
                            }
                            if (animTimer == 20) {
                                if (key == Canvas.KEY_NUM4) {
                                    if (cardPositions[0][0] == 12 && cardPositions[0][1] >= 138 && cardPositions[0][1] <= 150 && !noteHit) {
                                        noteHit = true;
                                        hitEffect = true;
                                        hitCount++;
                                        if (hitCount % 3 == 0) {
                                            lives = Math.min(lives + 1, 20);
                                        }
                                    }
                                } else if (key == Canvas.KEY_NUM5) {
                                    if (cardPositions[0][0] == 44 && cardPositions[0][1] >= 138 && cardPositions[0][1] <= 150 && !noteHit) {
                                        noteHit = true;
                                        hitEffect = true;
                                        hitCount++;
                                        if (hitCount % 3 == 0) {
                                            lives = Math.min(lives + 1, 20);
                                        }
                                    }
                                } else if (key == Canvas.KEY_NUM6 && cardPositions[0][0] == 76 && cardPositions[0][1] >= 138 && cardPositions[0][1] <= 150 && !noteHit) {
                                    noteHit = true;
                                    hitEffect = true;
                                    hitCount++;
                                    if (hitCount % 3 == 0) {
                                        lives = Math.min(lives + 1, 20);
                                    }
                                }
                            }
                            break;
                        case 3:
                            if (22 == key && animTimer == 40) {
                                resetGame();
                                gotoMenu((byte) 0);
                                updateScene();
                            }
                            break;
                        case 4:
                            // name entry
                            if (key != 20 && key != Canvas.KEY_NUM5 || inDialog) {
                                if (key == 21) {
                                    gotoMenu((byte) 1);
                                    break;
                                }
                                if (key != 2 && key != Canvas.KEY_NUM4) {
                                    if (key != 5 && key != Canvas.KEY_NUM6) {
                                        if (1 != key && Canvas.KEY_NUM2 != key) {
                                            if (6 != key && Canvas.KEY_NUM8 != key) {
                                                break;
                                            }
                                            if (!onButtonRow && charRow < nameTable.length - 1) {
                                                charRow++;
                                                break;
                                            }
                                            if (!onButtonRow && nameLength > 1) {
                                                onButtonRow = true;
                                            }
                                            break;
                                        }
                                        if (!onButtonRow && charRow > 0) {
                                            charRow--;
                                            break;
                                        }
                                        if (onButtonRow) {
                                            onButtonRow = false;
                                            yesSelected = false;
                                        }
                                        break;
                                    }
                                    if (!onButtonRow && charColumn < nameTable[charRow].length - 1) {
                                        charColumn++;
                                        break;
                                    }
                                    if (onButtonRow) {
                                        yesSelected = false;
                                    }
                                    break;
                                }
                                if (!onButtonRow && charColumn > 0) {
                                    charColumn--;
                                    break;
                                }
                                if (onButtonRow) {
                                    yesSelected = true;
                                }
                                break;
                            }
                            // Confirming appends the entered characters to playerName rather than
                            // replacing it. It then sets rivalName and inDialog.
                            if (yesSelected) {
                                for (byte index = 0; index < nameLength; index++) {
                                    playerName = new StringBuffer().append(playerName).append(nameBuffer[index]).toString();
                                }
                                figure.setSequence(1, true);
                                rivalName = "\u9648\u4e3d\u4e3d";
                                inDialog = true;
                                break;
                            }
                            if (onButtonRow) {
                                onButtonRow = false;
                                yesSelected = false;
                                nameLength = 0;
                                nameBuffer = new char[3];
                                break;
                            }
                            if (nameLength < 3) {
                                nameLength++;
                                nameBuffer[nameLength - 1] = nameTable[charRow][charColumn];
                                break;
                            }
                            nameBuffer[2] = nameTable[charRow][charColumn];
                            break;
                        case 5:
                            // # returns to the scene that opened settings. Left stores false and
                            // right stores true in gaveItem.
                            if (key == Canvas.KEY_POUND) {
                                subState = savedSceneState;
                                break;
                            }
                            if (key == 21) {
                                gotoMenu((byte) 1);
                                break;
                            }
                            if (key != 2 && key != Canvas.KEY_NUM4) {
                                if (key != 5 && key != Canvas.KEY_NUM6) {
                                    break;
                                }
                                gaveItem = true;
                                break;
                            }
                            gaveItem = false;
                            break;
                        case 6:
                            if (key != 20 && key != Canvas.KEY_NUM5 || inDialog) {
                                break;
                            }
                            inDialog = true;
                            break;
                        case 7:
                            if (key == 21) {
                                gotoMenu((byte) 1);
                            } else if (key == 22) {
                                stopSound();
                                pausedScreen = gameState;
                                gameState = GAME_STATE_PAUSE_DOING;
                            }
                            if (!inDialog) {
                                if (key != 20 && key != Canvas.KEY_NUM5) {
                                    break;
                                }
                                if (canEnterContest) {
                                    missCount = 0;
                                    listIndex = 0;
                                    listPage = 0;
                                    figure.setSequence(11, true);
                                    hitCount = 0;
                                    bestCombo = 0;
                                    animTimer = 0;
                                    confirmNo = false;
                                    confirming = false;
                                    if (week == 9) {
                                        setupFinalStage();
                                    }
                                    // Picks the starting lives from how far rivalStats[0]
                                    // exceeds resources[0]. With the initial values 200 and 50,
                                    // 200 is not below 50 + 140, so the speed is 20. At 120
                                    // against 50 it would be 35, since 120 is below 130.
                                    if (rivalStats[0] < 50 + resources[0]) {
                                        lives = 40;
                                    } else if (rivalStats[0] < 80 + resources[0]) {
                                        lives = 35;
                                    } else if (rivalStats[0] < 100 + resources[0]) {
                                        lives = 30;
                                    } else if (rivalStats[0] < 140 + resources[0]) {
                                        lives = 25;
                                    } else {
                                        lives = 20;
                                    }
                                    scrollOffset = 0;
                                    noteHit = false;
                                    hitEffect = false;
                                    for (byte index = 0; index < 8; index++) {
                                        cardPositions[index][0] = 0;
                                        cardPositions[index][1] = 0;
                                        noteLanes[index] = (byte) nextRandom(6);
                                    }
                                    inDialog = true;
                                    break;
                                }
                                // Without canEnterContest the show is skipped. setImageSet(6) runs
                                // anyway and scene 3 is shown.
                                animTimer = 0;
                                setImageSet(6);
                                figure.setSequence(12, true);
                                subState = 3;
                                break;
                            }
                            if (!confirmNo) {
                                if (animTimer == 20) {
                                    if (key == 20 || key == Canvas.KEY_NUM5) {
                                        animTimer = 40;
                                    }
                                } else if (animTimer == 40) {
                                    // song selection
                                    if (!confirming) {
                                        if (key != 20 && key != Canvas.KEY_NUM5) {
                                            if (key != 5 && key != Canvas.KEY_NUM6) {
                                                if (key != 2 && key != Canvas.KEY_NUM4) {
                                                    if (key != 1 && key != Canvas.KEY_NUM2) {
                                                        if ((key == 6 || key == Canvas.KEY_NUM8)
                                                                && listIndex < Math.min(5, schoolSongs.length - listPage * 6 - 1)) {
                                                            listIndex++;
                                                        }
                                                    } else if (listIndex > 0) {
                                                        listIndex--;
                                                    }
                                                } else if (listPage > 0) {
                                                    listIndex = 0;
                                                    listPage--;
                                                }
                                            } else if (listPage
                                                    < (schoolSongs.length % 6 == 0 ? schoolSongs.length / 6 : schoolSongs.length / 6 + 1) - 1) {
                                                listIndex = 0;
                                                listPage++;
                                            }
                                        } else if (songLevels[listIndex + listPage * 6] == 4) {
                                            confirming = true;
                                            songPlayCounts[listIndex + listPage * 6]++;
                                        }
                                    } else if (key != 20 && key != Canvas.KEY_NUM5) {
                                        if (key != 5 && key != Canvas.KEY_NUM6) {
                                            if (key == 2 || key == Canvas.KEY_NUM4) {
                                                yesSelected = true;
                                            }
                                        } else {
                                            yesSelected = false;
                                        }
                                    } else if (yesSelected) {
                                        animTimer = 50;
                                    } else {
                                        confirming = false;
                                    }
                                } else if (animTimer == 50) {
                                    // five-lane performance
                                    if (key == Canvas.KEY_NUM4) {
                                        if (cardPositions[0][0] == 12 && cardPositions[0][1] >= 138 && cardPositions[0][1] <= 150 && !noteHit) {
                                            noteHit = true;
                                            hitEffect = true;
                                            hitCount++;
                                            bestCombo = Math.max(bestCombo, hitCount);
                                            if (hitCount % 3 == 0) {
                                                lives = Math.min(lives + 1, 40);
                                            }
                                        }
                                    } else if (key == Canvas.KEY_NUM5) {
                                        if (cardPositions[0][0] == 44 && cardPositions[0][1] >= 138 && cardPositions[0][1] <= 150 && !noteHit) {
                                            noteHit = true;
                                            hitEffect = true;
                                            hitCount++;
                                            bestCombo = Math.max(bestCombo, hitCount);
                                            if (hitCount % 3 == 0) {
                                                lives = Math.min(lives + 1, 40);
                                            }
                                        }
                                    } else if (key == Canvas.KEY_NUM6) {
                                        if (cardPositions[0][0] == 76 && cardPositions[0][1] >= 138 && cardPositions[0][1] <= 150 && !noteHit) {
                                            noteHit = true;
                                            hitEffect = true;
                                            hitCount++;
                                            bestCombo = Math.max(bestCombo, hitCount);
                                            if (hitCount % 3 == 0) {
                                                lives = Math.min(lives + 1, 40);
                                            }
                                        }
                                    } else if (key == Canvas.KEY_NUM1) {
                                        if (cardPositions[0][0] == 28 && cardPositions[0][1] >= 138 && cardPositions[0][1] <= 150 && !noteHit) {
                                            noteHit = true;
                                            hitEffect = true;
                                            hitCount++;
                                            bestCombo = Math.max(bestCombo, hitCount);
                                            if (hitCount % 3 == 0) {
                                                lives = Math.min(lives + 1, 40);
                                            }
                                        }
                                    } else if (key == Canvas.KEY_NUM3 && cardPositions[0][0] == 60 && cardPositions[0][1] >= 138 && cardPositions[0][1] <= 150
                                            && !noteHit) {
                                        noteHit = true;
                                        hitEffect = true;
                                        hitCount++;
                                        bestCombo = Math.max(bestCombo, hitCount);
                                        if (hitCount % 3 == 0) {
                                            lives = Math.min(lives + 1, 40);
                                        }
                                    }
                                } else if (animTimer == 60 && (key == 20 || key == Canvas.KEY_NUM5)) {
                                    // Selecting in phase 60 closes the performance. judgeComment is
                                    // drawn here, after setImageSet(6).
                                    setImageSet(6);
                                    judgeComment = (byte) nextRandom(3);
                                    confirmNo = true;
                                }
                            }
                            if (confirmNo && week == 9 && animTimer < 30 && (key == 20 || key == Canvas.KEY_NUM5)) {
                                menuIndex = 0;
                                resetGame();
                                menuPage = 0;
                                gameState = 15;
                                updateScene();
                            }
                            break;
                        case 8:
                            {
                                // shop
                                int tier;
                                if (week < 5) {
                                    tier = 0;
                                } else if (week < 8) {
                                    tier = 1;
                                } else {
                                    tier = 2;
                                }
                                if (key == 21) {
                                    gotoMenu((byte) 1);
                                } else if (key == Canvas.KEY_POUND) {
                                    savedSceneState = subState;
                                    subState = 5;
                                }
                                if (inDialog) {
                                    if (key == 22 && animTimer == 20) {
                                        confirming = true;
                                        confirmNo = true;
                                        animTimer--;
                                        figure.setSequence(9, true);
                                    }
                                    if (confirming) {
                                        if (key != 20 && key != Canvas.KEY_NUM5 || animTimer != 20) {
                                            if (key != 5 && key != Canvas.KEY_NUM6) {
                                                if (key != 2 && key != Canvas.KEY_NUM4) {
                                                    break;
                                                }
                                                yesSelected = true;
                                                break;
                                            }
                                            yesSelected = false;
                                            break;
                                        }
                                        if (yesSelected) {
                                            // A shop row is {resources index, amount, price}.
                                            // The price is taken only if the balance in
                                            // resources[1] covers it. Otherwise the prompt just
                                            // closes and nothing is charged.
                                            if (resources[1] >= shopItems[tier][listIndex + listPage * 6][2]) {
                                                resources[1] -= shopItems[tier][listIndex + listPage * 6][2];
                                                if (shopItems[tier][listIndex + listPage * 6][0] < 4) {
                                                    if (shopItems[tier][listIndex + listPage * 6][0] == 2) {
                                                        resources[shopItems[tier][listIndex + listPage * 6][0]] = Math.min(resources[shopItems[tier][listIndex + listPage * 6][0]]
                                                                + shopItems[tier][listIndex + listPage * 6][1], 100);
                                                    } else {
                                                        resources[shopItems[tier][listIndex + listPage * 6][0]] = Math.min(resources[shopItems[tier][listIndex + listPage * 6][0]]
                                                                + shopItems[tier][listIndex + listPage * 6][1], 999);
                                                    }
                                                } else if (itemCounts[listIndex + listPage * 6 - 8] < 99) {
                                                    itemCounts[listIndex + listPage * 6 - 8]++;
                                                }
                                                animTimer--;
                                                figure.setSequence(14, true);
                                                break;
                                            }
                                            confirming = false;
                                            break;
                                        }
                                        confirming = false;
                                        break;
                                    }
                                    if (animTimer == 20) {
                                        if (key != 20 && key != Canvas.KEY_NUM5) {
                                            if (key != 5 && key != Canvas.KEY_NUM6) {
                                                if (key != 2 && key != Canvas.KEY_NUM4) {
                                                    if (key != 1 && key != Canvas.KEY_NUM2) {
                                                        if ((key == 6 || key == Canvas.KEY_NUM8)
                                                                && listIndex < Math.min(5, shopItemNames[tier].length - listPage * 6 - 1)) {
                                                            listIndex++;
                                                        }
                                                    } else if (listIndex > 0) {
                                                        listIndex--;
                                                    }
                                                } else if (listPage > 0) {
                                                    listIndex = 0;
                                                    listPage--;
                                                }
                                            } else if (listPage < (shopItemNames[tier].length % 6 == 0 ? shopItemNames[tier].length / 6
                                                    : shopItemNames[tier].length / 6 + 1) - 1) {
                                                listIndex = 0;
                                                listPage++;
                                            }
                                        } else {
                                            confirming = true;
                                        }
                                    }
                                    break;
                                }
                                // Before the shop opens, yes starts it through setImageSet(2).
                                // No either ends the event, when no actions are left, or returns
                                // to the map.
                                if (key != 20 && key != Canvas.KEY_NUM5) {
                                    if (key != 5 && key != Canvas.KEY_NUM6) {
                                        if (key != 2 && key != Canvas.KEY_NUM4) {
                                            break;
                                        }
                                        yesSelected = true;
                                        break;
                                    }
                                    yesSelected = false;
                                    break;
                                }
                                if (yesSelected) {
                                    listIndex = 0;
                                    listPage = 0;
                                    confirmNo = false;
                                    confirming = false;
                                    figure.setSequence(13, true);
                                    setImageSet(2);
                                    inDialog = true;
                                    break;
                                }
                                if (heroineSteps <= 0) {
                                    firstFrame = true;
                                    storyActive = false;
                                    rivalSteps = -1;
                                    heroineSteps = -1;
                                    subState = 50;
                                    break;
                                }
                                rivalSteps = -1;
                                this.returningToMap = true;
                                subState = 0;
                                break;
                            }
                        case 9:
                            // moving on the map
                            if (key == 21) {
                                gotoMenu((byte) 1);
                            }
                            if (inDialog) {
                                // 22 while choosing cancels the move, and a fare prompt with it.
                                // Phase drops to 29, and since both the move and the charge need
                                // phase 30, later keys only toggle yes/no.
                                if (key == 22 && animTimer == 30) {
                                    confirmNo = true;
                                    confirming = false;
                                    animTimer--;
                                    figure.setSequence(9, true);
                                }
                                if (confirming) {
                                    if (key != 20 && key != Canvas.KEY_NUM5 || animTimer != 30) {
                                        if (key != 5 && key != Canvas.KEY_NUM6) {
                                            if (key != 2 && key != Canvas.KEY_NUM4) {
                                                break;
                                            }
                                            yesSelected = true;
                                            break;
                                        }
                                        yesSelected = false;
                                        break;
                                    }
                                    if (yesSelected) {
                                        if (resources[1] >= moveCost) {
                                            resources[1] -= moveCost;
                                            animTimer--;
                                            figure.setSequence(14, true);
                                            break;
                                        }
                                        confirming = false;
                                        break;
                                    }
                                    confirming = false;
                                    break;
                                }
                                if (animTimer == 30) {
                                    if (key != 20 && key != Canvas.KEY_NUM5) {
                                        if (key != Canvas.KEY_NUM2 && key != 1) {
                                            if (key != Canvas.KEY_NUM8 && key != 6) {
                                                if (key != Canvas.KEY_NUM4 && key != 2) {
                                                    if ((key == Canvas.KEY_NUM6 || key == 5) && canMoveTo(cursorX + 16, cursorY + 8)) {
                                                        cursorX += 16;
                                                        cursorY += 8;
                                                    }
                                                } else if (canMoveTo(cursorX - 16, cursorY - 8)) {
                                                    cursorX -= 16;
                                                    cursorY -= 8;
                                                }
                                            } else if (canMoveTo(cursorX - 16, cursorY + 8)) {
                                                cursorX -= 16;
                                                cursorY += 8;
                                            }
                                        } else if (canMoveTo(cursorX + 16, cursorY - 8)) {
                                            cursorX += 16;
                                            cursorY -= 8;
                                        }
                                    } else {
                                        moveCost = computeMoveCost(viewX, viewY, cursorX, cursorY);
                                        confirming = true;
                                    }
                                    firstFrame = true;
                                    repaint();
                                }
                                break;
                            }
                            if (key != 20 && key != Canvas.KEY_NUM5) {
                                if (key != 5 && key != Canvas.KEY_NUM6) {
                                    if (key != 2 && key != Canvas.KEY_NUM4) {
                                        break;
                                    }
                                    yesSelected = true;
                                    break;
                                }
                                yesSelected = false;
                                break;
                            }
                            if (yesSelected) {
                                listIndex = 0;
                                listPage = 0;
                                confirmNo = false;
                                confirming = false;
                                cursorX = viewX;
                                cursorY = viewY;
                                // start the cursor one tile in the facing direction
                                switch (heroineFacing) {
                                    case 0:
                                        cursorX += 16;
                                        cursorY -= 8;
                                        break;
                                    case 1:
                                        cursorX -= 16;
                                        cursorY += 8;
                                        break;
                                    case 2:
                                        cursorX += 16;
                                        cursorY += 8;
                                        break;
                                    case 3:
                                        cursorX -= 16;
                                        cursorY -= 8;
                                        break;
                                    default:
                                        break;
                                }
                                figure.setSequence(13, true);
                                setImageSet(1);
                                inDialog = true;
                                break;
                            }
                            if (heroineSteps <= 0) {
                                firstFrame = true;
                                storyActive = false;
                                rivalSteps = -1;
                                heroineSteps = -1;
                                subState = 50;
                                break;
                            }
                            rivalSteps = -1;
                            this.returningToMap = true;
                            subState = 0;
                            break;
                        case 10:
                            // song upgrades
                            if (key == 21) {
                                gotoMenu((byte) 1);
                            }
                            if (inDialog) {
                                if (key == 22 && animTimer == 20) {
                                    confirming = true;
                                    confirmNo = true;
                                    animTimer--;
                                    figure.setSequence(15, true);
                                }
                                if (confirming) {
                                    if (key != 20 && key != Canvas.KEY_NUM5 || animTimer != 20) {
                                        if (key != 5 && key != Canvas.KEY_NUM6) {
                                            if (key != 2 && key != Canvas.KEY_NUM4) {
                                                break;
                                            }
                                            yesSelected = true;
                                            break;
                                        }
                                        yesSelected = false;
                                        break;
                                    }
                                    if (yesSelected) {
                                        if (resources[1] >= songUpgradePrices[listIndex + listPage * 6][songLevels[listIndex + listPage * 6]]) {
                                            resources[1] -= songUpgradePrices[listIndex + listPage * 6][songLevels[listIndex + listPage * 6]];
                                            songLevels[listIndex + listPage * 6]++;
                                            animTimer--;
                                            figure.setSequence(13, true);
                                            break;
                                        }
                                        confirming = false;
                                        break;
                                    }
                                    confirming = false;
                                    break;
                                }
                                if (animTimer == 20) {
                                    if (key != 20 && key != Canvas.KEY_NUM5) {
                                        if (key != 5 && key != Canvas.KEY_NUM6) {
                                            if (key != 2 && key != Canvas.KEY_NUM4) {
                                                if (key != 1 && key != Canvas.KEY_NUM2) {
                                                    if ((key == 6 || key == Canvas.KEY_NUM8)
                                                            && listIndex < Math.min(5, schoolSongs.length - listPage * 6 - 1)) {
                                                        listIndex++;
                                                    }
                                                } else if (listIndex > 0) {
                                                    listIndex--;
                                                }
                                            } else if (listPage > 0) {
                                                listIndex = 0;
                                                listPage--;
                                            }
                                        } else if (listPage < (schoolSongs.length % 6 == 0 ? schoolSongs.length / 6 : schoolSongs.length / 6 + 1) - 1) {
                                            listIndex = 0;
                                            listPage++;
                                        }
                                    } else if (songLevels[listIndex + listPage * 6] < 4) {
                                        confirming = true;
                                    }
                                }
                                break;
                            }
                            if (key != 20 && key != Canvas.KEY_NUM5) {
                                if (key != 5 && key != Canvas.KEY_NUM6) {
                                    if (key != 2 && key != Canvas.KEY_NUM4) {
                                        break;
                                    }
                                    yesSelected = true;
                                    break;
                                }
                                yesSelected = false;
                                break;
                            }
                            if (yesSelected) {
                                listIndex = 0;
                                listPage = 0;
                                confirmNo = false;
                                confirming = false;
                                figure.setSequence(14, true);
                                setImageSet(3);
                                inDialog = true;
                                break;
                            }
                            if (heroineSteps <= 0) {
                                firstFrame = true;
                                storyActive = false;
                                rivalSteps = -1;
                                heroineSteps = -1;
                                subState = 50;
                                break;
                            }
                            rivalSteps = -1;
                            this.returningToMap = true;
                            subState = 0;
                            break;
                        case 11:
                            // resting
                            if (key == 21) {
                                gotoMenu((byte) 1);
                            }
                            if (inDialog) {
                                if (!confirming && !confirmNo && animTimer == 40) {
                                    if (key != 20 && key != Canvas.KEY_NUM5) {
                                        if (key != 5 && key != Canvas.KEY_NUM6) {
                                            if (key == 2 || key == Canvas.KEY_NUM4) {
                                                yesSelected = true;
                                            }
                                        } else {
                                            yesSelected = false;
                                        }
                                    } else if (yesSelected) {
                                        if (resources[1] >= restPrices[listIndex]) {
                                            resources[1] -= restPrices[listIndex];
                                            // Tier 0 is free and leaves resources[2] unchanged.
                                            // Every paid tier refills it to 100.
                                            if (listIndex != 0) {
                                                resources[2] = 100;
                                            }
                                            animTimer -= 2;
                                            figure.setSequence(restSounds[listIndex], true);
                                            confirming = true;
                                        }
                                    } else {
                                        confirmNo = true;
                                        animTimer -= 2;
                                        if (listIndex == 0) {
                                            figure.setSequence(9, true);
                                        } else {
                                            figure.setSequence(15, true);
                                        }
                                    }
                                }
                                break;
                            }
                            if (key != 20 && key != Canvas.KEY_NUM5) {
                                if (key != 5 && key != Canvas.KEY_NUM6) {
                                    if (key != 2 && key != Canvas.KEY_NUM4) {
                                        break;
                                    }
                                    yesSelected = true;
                                    break;
                                }
                                yesSelected = false;
                                break;
                            }
                            if (yesSelected) {
                                // Picks the rest tier from resources[2]. Above 89 is tier 0, 80
                                // to 89 tier 1, 60 to 79 tier 2, 40 to 59 tier 3, 20 to 39 tier 4,
                                // and 1 to 19 tier 5. At 65 the tier is 2, which costs 600.
                                if (resources[2] > 89) {
                                    listIndex = 0;
                                } else if (resources[2] > 79) {
                                    listIndex = 1;
                                } else if (resources[2] > 59) {
                                    listIndex = 2;
                                } else if (resources[2] > 39) {
                                    listIndex = 3;
                                } else if (resources[2] > 19) {
                                    listIndex = 4;
                                } else if (resources[2] > 0) {
                                    listIndex = 5;
                                }
                                listPage = 0;
                                confirmNo = false;
                                confirming = false;
                                figure.setSequence(4, true);
                                setImageSet(4);
                                inDialog = true;
                                break;
                            }
                            if (heroineSteps <= 0) {
                                firstFrame = true;
                                storyActive = false;
                                rivalSteps = -1;
                                heroineSteps = -1;
                                subState = 50;
                                break;
                            }
                            rivalSteps = -1;
                            this.returningToMap = true;
                            subState = 0;
                            break;
                        case 12:
                            if (!inDialog) {
                                if (key != 20 && key != Canvas.KEY_NUM5) {
                                    if (key != 5 && key != Canvas.KEY_NUM6) {
                                        if (key == 2 || key == Canvas.KEY_NUM4) {
                                            yesSelected = true;
                                        }
                                    } else {
                                        yesSelected = false;
                                    }
                                } else if (yesSelected) {
                                    figure.setSequence(13, true);
                                    setImageSet(5);
                                    inDialog = true;
                                    // Accepting this activity also adds 2 to resources[2],
                                    // capped at 100.
                                    resources[2] = Math.min(resources[2] + 2, 100);
                                } else if (heroineSteps <= 0) {
                                    firstFrame = true;
                                    storyActive = false;
                                    rivalSteps = -1;
                                    heroineSteps = -1;
                                    subState = 50;
                                } else {
                                    rivalSteps = -1;
                                    this.returningToMap = true;
                                    subState = 0;
                                }
                            }
                            break;
                        case 13:
                            // item inventory
                            if (key == Canvas.KEY_STAR) {
                                subState = 0;
                            } else if (key == 21) {
                                gotoMenu((byte) 1);
                            }
                            if (!confirming) {
                                if (key != 20 && key != Canvas.KEY_NUM5) {
                                    if (key != 5 && key != Canvas.KEY_NUM6) {
                                        if (key != 2 && key != Canvas.KEY_NUM4) {
                                            if (key != 1 && key != Canvas.KEY_NUM2) {
                                                if (key != 6 && key != Canvas.KEY_NUM8 || listIndex >= Math.min(3, itemCounts.length - listPage * 4 - 1)) {
                                                    break;
                                                }
                                                listIndex++;
                                                break;
                                            }
                                            if (listIndex > 0) {
                                                listIndex--;
                                            }
                                            break;
                                        }
                                        if (listPage > 0) {
                                            listIndex = 0;
                                            listPage--;
                                        }
                                        break;
                                    }
                                    if (listPage < (itemCounts.length % 4 == 0 ? itemCounts.length / 4 : itemCounts.length / 4 + 1) - 1) {
                                        listIndex = 0;
                                        listPage++;
                                    }
                                    break;
                                }
                                if (itemCounts[listIndex + listPage * 4] > 0) {
                                    confirming = true;
                                }
                                break;
                            }
                            if (key != 20 && key != Canvas.KEY_NUM5) {
                                if (key != 5 && key != Canvas.KEY_NUM6) {
                                    if (key != 2 && key != Canvas.KEY_NUM4) {
                                        break;
                                    }
                                    yesSelected = true;
                                    break;
                                }
                                yesSelected = false;
                                break;
                            }
                            if (yesSelected) {
                                itemCounts[listIndex + listPage * 4]--;
                                // Items 0 and 1 lower rivalStats[1] by 10 and 15. Items 2 and 3
                                // lower rivalStats[0] by 10 and 20. All are floored at 0.
                                switch (listIndex + listPage * 4) {
                                    case 0:
                                        rivalStats[1] = Math.max(rivalStats[1] - 10, 0);
                                        listIndex = 0;
                                        break;
                                    case 1:
                                        rivalStats[1] = Math.max(rivalStats[1] - 15, 0);
                                        listIndex = 1;
                                        break;
                                    case 2:
                                        rivalStats[0] = Math.max(rivalStats[0] - 10, 0);
                                        listIndex = 2;
                                        break;
                                    case 3:
                                        rivalStats[0] = Math.max(rivalStats[0] - 20, 0);
                                        listIndex = 3;
                                        break;
                                    default:
                                        break;
                                }
                                // After use, scene 14 starts from phase 0 with gaveItem
                                // cleared.
                                gaveItem = false;
                                animTimer = 0;
                                subState = 14;
                                break;
                            }
                            confirming = false;
                            break;
                        case 50:
                            if (key == 21) {
                                gotoMenu((byte) 1);
                                break;
                            }
                            if (key == 22) {
                                stopSound();
                                pausedScreen = gameState;
                                gameState = GAME_STATE_PAUSE_DOING;
                            }
                            break;
                        case 52:
                            if (this.isStar) {
                                if (key != 20 && key != Canvas.KEY_NUM5) {
                                    break;
                                }
                                resources[1] = Math.min(resources[1] + 800, 99999);
                                this.isStar = false;
                                smsVotes++;
                                firstFrame = true;
                                subState = 50;
                                rivalSteps = -1;
                                heroineSteps = -1;
                                break;
                            }
                            if (key == 21) {
                                gotoMenu((byte) 1);
                            } else if (key == 22) {
                                stopSound();
                                pausedScreen = gameState;
                                gameState = GAME_STATE_PAUSE_DOING;
                            }
                            if (!inDialog) {
                                if (key != 20 && key != Canvas.KEY_NUM5) {
                                    if (key != 5 && key != Canvas.KEY_NUM6) {
                                        if (key != 2 && key != Canvas.KEY_NUM4) {
                                            break;
                                        }
                                        yesSelected = true;
                                        break;
                                    }
                                    yesSelected = false;
                                    break;
                                }
                                // Starting the puzzle clears every puzzle field, and lives is
                                // set from the stage as in scene 2.
                                if (yesSelected) {
                                    inDialog = true;
                                    figure.setSequence(11, true);
                                    confirmNo = false;
                                    lives = 20 - week;
                                    puzzlePhase = 0;
                                    puzzleTimer = 0;
                                    puzzleLength = 0;
                                    lastPuzzleKey = 0;
                                    puzzleInput = null;
                                    puzzleValues = null;
                                    puzzleDigits = null;
                                    puzzleResult = 0;
                                    puzzleTicks = 0;
                                    puzzleSongIndex = 0;
                                    puzzleCursor = 0;
                                    break;
                                }
                                firstFrame = true;
                                subState = 50;
                                rivalSteps = -1;
                                heroineSteps = -1;
                                break;
                            }
                            if (animTimer == 20 && puzzlePhase == 6 || tutorialMode && puzzlePhase == 6) {
                                if (key == Canvas.KEY_NUM1) {
                                    enterDigit(1);
                                } else if (key == Canvas.KEY_NUM2) {
                                    enterDigit(2);
                                } else if (key == Canvas.KEY_NUM3) {
                                    enterDigit(3);
                                } else if (key == Canvas.KEY_NUM4) {
                                    enterDigit(4);
                                } else if (key == Canvas.KEY_NUM5) {
                                    enterDigit(5);
                                } else if (key == Canvas.KEY_NUM6) {
                                    enterDigit(6);
                                } else if (key == Canvas.KEY_NUM7) {
                                    enterDigit(7);
                                } else if (key == Canvas.KEY_NUM8) {
                                    enterDigit(8);
                                } else if (key == Canvas.KEY_NUM9) {
                                    enterDigit(9);
                                } else if (key == Canvas.KEY_NUM0) {
                                    // undo the last entry
                                    if (puzzleCursor > 0 && puzzleCursor < puzzleLength) {
                                        puzzleCursor--;
                                        puzzleDigits[puzzleHistory[puzzleCursor][0] - 1] = puzzleHistory[puzzleCursor][1];
                                        puzzleInput[puzzleCursor] = '\0';
                                    } else if (puzzleCursor == 0 && puzzleHistory[puzzleCursor][0] > 0) {
                                        puzzleDigits[puzzleHistory[puzzleCursor][0] - 1] = puzzleHistory[puzzleCursor][1];
                                        puzzleInput[puzzleCursor] = '\0';
                                    }
                                }
                            }
                            break;
                        case 53:
                            if (key == 21) {
                                gotoMenu((byte) 1);
                                break;
                            }
                            if (animTimer == 0 && (key == 20 || key == Canvas.KEY_NUM5)) {
                                animTimer = 20;
                                break;
                            }
                            if (animTimer == 20 && (key == 20 || key == Canvas.KEY_NUM5)) {
                                animTimer = 30;
                            }
                            break;
                        case 98:
                            if (key == 21) {
                                gotoMenu((byte) 1);
                                break;
                            }
                            if (animTimer == 9 && (key == 20 || key == Canvas.KEY_NUM5)) {
                                animTimer = 10;
                                break;
                            }
                            if (animTimer == 10 && (key == 20 || key == Canvas.KEY_NUM5)) {
                                animTimer = 20;
                                break;
                            }
                            if (animTimer == 20 && (key == 20 || key == Canvas.KEY_NUM5)) {
                                animTimer = 30;
                                break;
                            }
                            if (animTimer == 30 && (key == 20 || key == Canvas.KEY_NUM5)) {
                                animTimer = 40;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 35:
                    scrollHelp(key);
                    break;
                case 40:
                    if (key == 21) {
                        gotoMenu(aboutOrigin);
                        updateScene();
                        break;
                    }
                    if (key != 1 && key != Canvas.KEY_NUM2) {
                        if (key != 6 && key != Canvas.KEY_NUM8 || aboutScroll != 0) {
                            break;
                        }
                        aboutScroll = 9;
                        break;
                    }
                    if (aboutScroll == 9) {
                        aboutScroll = 0;
                    }
                    break;
                case GAME_STATE_PAUSE_DOING:
                    // paused: resume on the right soft key
                    if (key == 22) {
                        gameState = pausedScreen;
                        if (subState != 2 && subState != 7) {
                            updateScene();
                        } else {
                            player.start();
                        }
                        setVolume(volume);
                    }
                    break;
                default:
                    break;
            }
            return;
        } catch (Exception e) {
            System.out.println("keyPressed() error: " + e);
            return;
        }
    }
	
	public final void keyRepeated(int keyCode)
	{
		// Held keys are not repeated at the sound prompt.
		if (gameState != GAME_STATE_SOUND_PROMPT)
			keyPressed(keyCode);
	}
	private void drawLoadingScreen(Graphics graphics)
	{
		int lastFrame = loadingFrames.length-1;
		
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 204);
		for(int i=0;i<204-102;i++)
		{
			graphics.setColor(i,i,Math.min(255,i*5));
			graphics.drawLine(0, i*2+102, 176, i*2+102);
			graphics.drawLine(0, i*2+102+1, 176, i*2+102+1);
		}
		if(introTimer > 0)
		{
			graphics.setClip(barPosition[0], 68, 114, 30);
			graphics.drawImage(loadingFrames[lastFrame], barPosition[0], 68, 0);
			for(int i=0;i<2;i++)
			{
				graphics.setColor(255-i*10,255-i*10,140-i*30);
				graphics.drawLine(shineX+i+barPosition[0], 68, shineX+i+barPosition[0], 93);
				graphics.drawLine(shineX-i+barPosition[0], 68, shineX-i+barPosition[0], 93);
			}
			graphics.drawImage(loadingFrames[lastFrame], barPosition[0], 38, 0);
			shineX+=24;
		}
		graphics.setClip(0, 0, 176, 204);
		graphics.setColor(0x00ffffff);
		for(int i=0;i<16;i++)
			drawCross(graphics,markerPositions[0][i],markerPositions[1][i],1);
		int index = nextRandom(16);
		drawCross(graphics,markerPositions[0][index],markerPositions[1][index],2);
		if(introTimer == 0)
		{
			graphics.setColor(0xe4dc04);
			graphics.drawRoundRect(37, 189, 101, 6, 4, 4);
			graphics.setFont(smallFont);
			graphics.drawString("加载中", 88, 185, Graphics.BOTTOM|Graphics.HCENTER);
			// loadStep*33/17 segments at 3 pixels each; loadStep 17 gives 33 segments, and the
			// last one ends at x 137, inside the box.
			for(int i=0;i<(loadStep*33)/17;i++)
			{
				graphics.setColor(0xfa-i*7,0x96+i*3,i*3);
				graphics.fillRect(37+3*i+2, 191, 2, 3);
			}
			return;
		}
	}
	private void drawCross(Graphics graphics,int x,int y,int size)
	{
		if(size==1)
		{
			graphics.drawLine(x, y, x, y);
			return;
		}
		if(size==2)
		{
			graphics.drawLine(x-size, y, x+size, y);
			graphics.drawLine(x, y-size, x, y+size);
			graphics.drawRect(x-1, y-1, size, size);
		}
	}
	private int nextRandom(int n)
	{
		if (n > 0)
		{
		    return (random.nextInt() << 1 >>> 1) % n;
		}
		return 0;
	}
	private void gotoMenu(byte menuType)
	{
		menuIndex = 0;
		menuPage = menuType;
		
		if (gameState != 10)
			stopSound();
		gameState = 15;
	}
	private void drawScreenFrame(Graphics graphics)
	{
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 204);
		drawBackdrop(graphics);
		graphics.setClip(0, 0, 176, 204);
	}
	private void drawSelectionMenu(Graphics graphics)
	{
		int i=0;
		for(i=0;i<menuItems[menuPage].length;i++)
		{
			graphics.setClip(33, 5+i*31, 111, 33);
			graphics.drawImage(images[0], 32, 5+i*31-33, 0);
			graphics.setColor(0);
			graphics.drawString(menuItems[menuPage][i], 88, 5+i*31+7, Graphics.TOP|Graphics.HCENTER);
		}
		graphics.setClip(33, 5+menuIndex*31, 111, 33);
		graphics.drawImage(images[0], 32, 5+menuIndex*31, 0);
		graphics.setColor(0);
		graphics.drawString(menuItems[menuPage][menuIndex], 88, 5+menuIndex*31+7, Graphics.TOP|Graphics.HCENTER);
		if(menuItems[menuPage].length==1)
		{
			graphics.setClip(0, 0, 176, 204);
			// 音量格
			for(i=0;i<5;i++)
			{
				// Each 20 points of volume lights one bar, so 60 lights three. Bar i is 4i+10
				// pixels tall and stands on y 80.
				if(i<volume/20)
					graphics.setColor(0xff0000);
				else
					graphics.setColor(100,100,100);
				graphics.fillRect(52+(i<<4), 80-((i<<2)+10), 8, (i<<2)+10);
			}
		}
	}
	private void setImageSet(int set) 
	{
		try 
		{
			// If image loading throws, loadedImageSet is not updated, so the same set is retried on the
			// next call. Set 0 only drops images, and set 6 leaves the background in place.
			if (loadedImageSet != set) 
			{
				switch (set) 
				{
					case 0:
						this.background = null;
						this.hospitalImage = null;
						this.cursorImage = null;
						break;
					case 1:
					case 2:
					case 3:
					case 5:
						this.background = null;
						this.background = Image.createImage("/b" + set + ".png");
						break;
					case 4:					
						this.background = null;
						this.background = Image.createImage("/b" + set + ".png");				
						this.hospitalImage = null;
						this.hospitalImage = Image.createImage("/n.png");
						break;
					case 6:
						this.cursorImage = null;
						this.cursorImage = Image.createImage("/j.png");
						break;
					default:
						break;
				}
			}
			loadedImageSet = (byte) set;
		} 
		catch (Exception e) 
		{ }
	}
		

	private void drawWrappedText(Graphics graphics, String str, int x, int y, int maxW, int maxH, int color) 
	{
		graphics.setClip(0, 0, 176, 204);
		graphics.setColor(color);
		
		int lineHeight = 18;
		int charWidth = 17;
		int j = 0;
		
		int maxCharsPerLine = maxW / charWidth;
		int maxLines = maxH / 19;
		
		int lines = (str.length() % maxCharsPerLine == 0) ? 
				str.length() / maxCharsPerLine : 
				str.length() / maxCharsPerLine + 1;
		
		lines = Math.min(maxLines, lines); // 限制行数
		
		while (j < lines) 
		{
			graphics.drawString(str.substring(j * maxCharsPerLine, 
					Math.min(j * maxCharsPerLine + maxCharsPerLine, str.length())), x, y + j * lineHeight, 20);
			j++;
		}
	}
	private void newGame() 
	{
        resetGame();
		subState = 4;
		setImageSet(6);
		gameState = 20;
		updateScene();
    }
	private void loadGame() 
	{
		try 
		{
			
			// 打开记录存储系统以读取保存的数据
			byte[] data;
			recordStore = RecordStore.openRecordStore("singerStar", false);
			data = recordStore.getRecord(1);
				
			ByteArrayInputStream inStream = new ByteArrayInputStream(data);					
			dataInput = new DataInputStream(inStream);
			
			// Reads fields in the same order saveGame writes them. Any read failure, including a
			// missing store, falls back to a fresh game.
			week = dataInput.readShort();
			month = dataInput.readShort();
			day = dataInput.readShort();
			weekday = dataInput.readShort();
			viewX = dataInput.readShort();
			viewY = dataInput.readShort();
			heroineFacing = (byte) dataInput.readShort();
			
			for (int i = 0; i < songLevels.length; ++i) 
			{
				songLevels[i] = dataInput.readShort();
			}			
			for (int i = 0; i < resources.length; ++i) 
			{
				resources[i] = dataInput.readInt();
			}
			skipTurns = dataInput.readShort();
			pendingSelection = dataInput.readShort();
			playerName = dataInput.readUTF();
			for (int i = 0; i < itemCounts.length; ++i) 
			{
				itemCounts[i] = dataInput.readShort();
			}
			rivalName = dataInput.readUTF();
			rivalFacing = (byte) dataInput.readShort();
			rivalCol = dataInput.readShort();
			rivalRow = dataInput.readShort();
			rivalViewX = dataInput.readShort();
			rivalViewY = dataInput.readShort();
			
			rivalSickDays = dataInput.readShort();
			for (int i = 0; i < rivalStats.length; ++i) 
			{
				rivalStats[i] = dataInput.readShort();
			}
			for (int i = 0; i < rivalItemCounts.length; ++i) 
			{
				rivalItemCounts[i] = dataInput.readShort();
			}
			smsVotes = dataInput.readShort();
			fanSurgeShown = dataInput.readBoolean();
			fanFrenzyShown = dataInput.readBoolean();
			
			// 关闭资源流
			inStream.close();
			dataInput.close();
			recordStore.closeRecordStore();
			
			loadTalk();
			
			menuIndex = 0;
			subState = 98;
			
			gameState = 20;
			stopSound();
		}		
		catch (Exception e) 
		{
            newGame();
			System.out.println("loadGame() error: " + e);
		}
	}
	private void saveGame() 
	{
		try 
		{
			ensureRecordStore();
			
			// 创建字节输出流和数据流，用于序列化游戏状态
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(outStream);
			
			// The field order and widths here must match loadGame exactly. Ints are written as
			// 16-bit shorts, but resources as ints: money goes up to 99999.
			dos.writeShort(week);
			dos.writeShort(month);
			dos.writeShort(day);
			dos.writeShort(weekday);
			dos.writeShort(viewX);
			dos.writeShort(viewY);
			dos.writeShort(heroineFacing);
			for (int i = 0; i < songLevels.length; ++i) 
			{
				dos.writeShort(songLevels[i]);
			}			
			for (int i = 0; i < resources.length; ++i) 
			{
				dos.writeInt(resources[i]);
			}
			dos.writeShort(skipTurns);
			dos.writeShort(pendingSelection);
			dos.writeUTF(playerName);
			for (int i = 0; i < itemCounts.length; ++i) 
			{
				dos.writeShort(itemCounts[i]);
			}
			dos.writeUTF(rivalName);
			dos.writeShort(rivalFacing);
			dos.writeShort(rivalCol);
			dos.writeShort(rivalRow);
			dos.writeShort(rivalViewX);
			dos.writeShort(rivalViewY);
			dos.writeShort(rivalSickDays);
			for (int i = 0; i < rivalStats.length; ++i) 
			{
				dos.writeShort(rivalStats[i]);
			}
			for (int i = 0; i < rivalItemCounts.length; ++i) 
			{
				dos.writeShort(rivalItemCounts[i]);
			}
			dos.writeShort(smsVotes);
			dos.writeBoolean(fanSurgeShown);
			dos.writeBoolean(fanFrenzyShown);
			
			// 将字节输出流转换为字节数组
			byte[] data = outStream.toByteArray();
			
			// 关闭输出流
			outStream.close();
			dos.close();
			
			// 打开记录存储系统
			recordStore = RecordStore.openRecordStore("singerStar", false);				
			// 在记录中设置数据
			recordStore.setRecord(1, data, 0, data.length);
			// 关闭记录存储系统
			recordStore.closeRecordStore();
			
			saveNoticeTimer = 20;
		}		
		catch (Exception e) 
		{
			System.out.println("saveGame() error: " + e);
		}
	}
    private void ensureRecordStore() throws Exception 
    {
        // 尝试打开现有的 RecordStore
        try 
        {
            recordStore = RecordStore.openRecordStore("singerStar", false); // false表示不创建。
            recordStore.closeRecordStore();
        } 
        catch (Exception e) 
        {
			recordStore = RecordStore.openRecordStore("singerStar", true); // 创建新的 RecordStore。
			byte[] gameData = new byte[200];
			for (int i = 0; i < gameData.length; ++i) 
			{
				gameData[i] = 0;
			}
			recordStore.addRecord(gameData, 0, 200);
			recordStore.addRecord(gameData, 0, 200);
			recordStore.closeRecordStore();
		}
    }
	
	private void playSound(int sound, int loopCount, boolean reloadPlayer) 
	{
		try 
		{
			if (player == null) 
			{
				// 加载音乐期间切换到加载状态
				byte savedState = gameState;
				gameState = 65;
				repaint();		
				loadSound(sound);
				gameState = savedState;
				repaint();				
				player.setLoopCount(loopCount);
				player.start();
			} 
			else 
			{
				if (reloadPlayer) 
				{
					player.stop();
					player.close();
									
					byte savedState = gameState;
					gameState = 65;
					repaint();
					loadSound(sound);
					gameState = savedState;
					repaint();
					
					player.setLoopCount(loopCount);
					player.start();
				}
			}
			
			setVolume(volume);
		} 
		catch (Exception e) 
		{
			System.out.println("playSound error; " + e);
		}
	}
	private void setVolume(int vol) 
	{
		if (player != null) 
		{
			try 
			{
				volumeControl = (VolumeControl) player.getControl("VolumeControl");
				volumeControl.setLevel(vol);
			} 
			catch (Exception e) 
			{ }
		}
	}
	private void stopSound() 
	{
		if (player != null)
		{
			try 
			{
				if (player.getState() == Player.STARTED)
					player.stop();
			} 
			catch (Exception e) 
			{ }
		}
	}
	private void loadSound(int sound) 
	{
		try 
		{
			player = Manager.createPlayer(
					getClass().getResourceAsStream("/" + sound + ".mid"),
					"audio/midi");
			
			player.realize();
			player.prefetch();
		} 
		catch (Exception e) 
		{
			System.out.println("sound_init error; " + e);
		}
	}
	
	private void updateScene() 
	{
		if (gameState == 20) 
		{
			switch (subState) 
			{
				case 0:
				case 4:
				case 5:
				case 6:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 50:
				case 51:
				case 52:
				case 53:
				case 98:
					playSound(1, -1, true);
					break;

				case 2:
					{
						// 随机选一个已解锁的组，再在组内随机选一级
						int group;
						for (group = nextRandom(5); songLevels[group] < 1; group = nextRandom(5)) { }
						int level;
						for (level = nextRandom(4); songLevels[group] <= level; level = nextRandom(4)) { }
						selectedLevel = level + 1;
						selectedGroup = group;
						if (tutorialMode)
						{
							playSound(1, -1, true);
							break;
						}
						playSound((group << 2) + 7 + level, 2, true);
						break;
					}
				case 7:
					playSound(listIndex + 2, 2, true);
					break;                    
			}
		} 
		else if (gameState == 15) 
		{
			if (menuPage == 0)
				playSound(0, -1, true);
		} 
		else if (gameState == 10) 
		{
			playSound(0, -1, true);
		}
	}
	private void drawHelpPanel(Graphics graphics) 
	{
		// === 背景 ===
		graphics.setClip(0, 0, 176, 220);
		graphics.setColor(0x3C1E00);
		graphics.fillRect(0, 0, 176, 220);

		// === 框体结构 ===
		graphics.setColor(0xFFFFFF);
		graphics.drawRect(1, 1, 176 - 3, 204 - 3); // 外边框
		graphics.drawLine(1, 21, 176 - 3, 21);     // 标题分隔线
		graphics.drawRect(4, 24, 176 - 16, 220 - 47); // 内文框
		graphics.drawRect(176 - 9, 24, 4, 220 - 47);  // 滚动条框
		graphics.drawRect(176 - 9, 29, 4, 220 - 47 - 10); // 滚动条轨道

		// === 标题 ===
		graphics.drawString("游戏帮助", 88, 3, 17); // 白色标题字
		graphics.drawString("游戏帮助", 88, 4, 17); // 下移一像素重绘，加粗
        // 滚动条滑块
		graphics.fillRect(176 - 8, 30 + helpScroll / 9, 3, 40);
		// === 滚动内容区域 ===
		graphics.setClip(5, 25, 176 - 17, 220 - 47);
		for (byte line = 0; line < helpText.length; line++) 
		{
			graphics.drawString(helpText[line], 6, 25 + 1 + line * 19 - helpScroll, 20);
		}
	}
	private void scrollHelp(int dir) 
	{
        // helpScroll is the scroll offset in pixels, moved one 19-pixel line per key. The lower
        // bound allows scrolling until helpText.length-8 lines are hidden; with 20 lines that is
        // 228.
        if (((dir == Canvas.DOWN || dir == Canvas.KEY_NUM8) && helpScroll < 19 * (helpText.length + 1 - 9))) 
        {
			helpScroll += 19;
		} 
        else if (((dir == Canvas.UP || dir == Canvas.KEY_NUM2) && helpScroll > 10)) 
		{
			helpScroll -= 19;
		}
		
		// Key code 21 leaves help and returns to the menu kept in helpOrigin.
		if (dir == 21)
		{
			gotoMenu(helpOrigin);
			updateScene();
		}
	}
	private Image[] loadSpriteSheet(int numFrames, String path) 
	{
		InputStream inputStream = getClass().getResourceAsStream(path);
		DataInputStream in = new DataInputStream(inputStream);
		Image[] frames = new Image[numFrames];
		short[] frameSizes = new short[numFrames];
		
		byte[] rawFrameData = new byte[12000];
		byte[] frameHeaderInfo = new byte[18];
		byte[] frameFooterInfo = new byte[12];
		int offset = 0;
		
		try 
		{
			// 读取帧头信息
			for (int i = 0; i < frameHeaderInfo.length; i++) 
			{
				frameHeaderInfo[i] = in.readByte();
			}
			for (int i = 0; i < frameFooterInfo.length; i++) 
			{
				frameFooterInfo[i] = in.readByte();
			}
			for (int i = 0; i < frameSizes.length; i++) 
			{
				frameSizes[i] = in.readShort();
			}
			// 读取每一帧的数据并构建图像
			for (int i = 0; i < numFrames; i++) 
			{
				for (int j = 0; j < (frameSizes[i] - 32); j++) 
				{
					rawFrameData[j] = in.readByte();
				}
				
				// 构造完整的 PNG 头部信息
				byte[] completeFrameData = new byte[frameSizes[i]];
				for (int k = 0; k < frameHeaderInfo.length; k++) 
				{
					completeFrameData[k] = frameHeaderInfo[k];
				}
				for (int k = 0; k < 2; k++) 
				{
					completeFrameData[k + 18] = rawFrameData[k];
				}
				completeFrameData[20] = 0;
				completeFrameData[21] = 0;
				for (int k = 0; k < 3; k++) 
				{
					completeFrameData[k + 22] = rawFrameData[k + 2];
				}
				for (int k = 0; k < (frameSizes[i] - 37); k++) 
				{
					completeFrameData[k + 25] = rawFrameData[k + 5];
				}
				for (int k = 0; k < frameFooterInfo.length; k++) 
				{
					completeFrameData[(frameSizes[i] - 12) + k] = frameFooterInfo[k];
				}
				
				// 创建图像
				frames[i] = Image.createImage(completeFrameData, 0, completeFrameData.length);
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			System.out.println("Load error!");
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{ }
		}
		return frames;
	}

    public final void paintViewAt(Graphics graphics, int px, int py) {
        renderView(graphics, px, py);
    }

    public final void paintView(Graphics graphics) {
        renderView(graphics, cursorX, cursorY);
    }

    public final void renderView(Graphics graphics, int px, int py) 
    {
        int col = floorDiv(px, tileWidth);
        int colEnd = col + 176 / tileWidth + 1;
        int row = floorDiv(py, tileHeight);
        int rowEnd = row + 204 / tileHeight + 1;
        if (firstFrame) {
            firstFrame = false;
            drawTiles(col, row, colEnd + 1, rowEnd);
            cameraX = col;
            cameraY = row;
        }
        // Redraw only the column or row of tiles that scrolled into view
        if (cameraX != col) {
            int startX;
            int endX;
            if (cameraX < col) {
                startX = colEnd;
                endX = colEnd + 1;
            } else {
                startX = col;
                endX = col + 1;
            }
            drawTiles(startX, row, endX, rowEnd);
            cameraX = col;
        }
        if (cameraY != row) {
            int startY;
            if (cameraY < row) {
                startY = rowEnd;
            } else {
                startY = row;
            }
            drawTiles(col, startY, colEnd + 1, startY);
            cameraY = row;
        }
        // The back buffer wraps around, so the view may be copied in up to four pieces
        int left = mod(px, width);
        int top = mod(py, height);
        int right = mod(px + 176, width);
        int bottom = mod(py + 204, height);
        if (right > left) {
            if (bottom > top) {
                drawClipped(graphics, 0, 0, 176, 204, left, top);
            } else {
                drawClipped(graphics, 0, 0, 176, 204 - bottom, left, top);
                drawClipped(graphics, 0, 204 - bottom, 176, bottom, left, 0);
            }
        } else if (bottom > top) {
            drawClipped(graphics, 0, 0, 176 - right, 204, left, top);
            drawClipped(graphics, 176 - right, 0, right, 204, 0, top);
        } else {
            drawClipped(graphics, 0, 0, 176 - right, 204 - bottom, left, top);
            drawClipped(graphics, 0, 204 - bottom, 176 - right, bottom, left, 0);
            drawClipped(graphics, 176 - right, 0, right, 204 - bottom, 0, top);
            drawClipped(graphics, 176 - right, 204 - bottom, right, bottom, 0, 0);
        }
    }

    public final void drawClipped(Graphics graphics, int x, int y, int w, int h, int srcX, int srcY) {
        graphics.setClip(x, y, w, h);
        graphics.drawImage(backBuffer, x - srcX, y - srcY, 20);
    }

    public final void drawTiles(int startCol, int startRow, int endCol, int endRow) {
        int screenY = mod(startRow * tileHeight, this.height);
        for (int row = startRow; row <= endRow; row++) {
            int screenX = mod(startCol * tileWidth, width);
            for (int col = startCol; col <= endCol; col++) {
                boolean isFirst = col == startCol;
                boolean isLast = col == endCol;
                int pixX = col * tileWidth;
                int pixY = row * tileHeight;
                int mapCol = pixelToCol(pixX, pixY);
                int mapRow = pixelToRow(pixX, pixY);
                if (mapCol < 0 || mapCol > mapWidth - 1 || mapRow < 0 || mapRow > mapHeight - 1) {
                    if (screenX >= width) {
                        drawCell(backGraphics, screenX, screenY, 0, isGridPoint(pixX, pixY), isFirst, isLast, 0);
                        screenX -= width;
                    }
                    drawCell(backGraphics, screenX, screenY, 0, isGridPoint(pixX, pixY), isFirst, isLast, 0);
                } else if (tileType(mapRow * mapWidth + mapCol) <= 32) {
                    if (tileType(mapRow * mapWidth + mapCol) != 63) {
                        if (screenX >= width) {
                            drawCell(backGraphics, screenX, screenY, tileType(mapRow * mapWidth + mapCol), isGridPoint(pixX, pixY), isFirst, isLast, map[mapRow * mapWidth + mapCol]);
                            screenX -= width;
                        }
                        drawCell(backGraphics, screenX, screenY, tileType(mapRow * mapWidth + mapCol), isGridPoint(pixX, pixY), isFirst, isLast, map[mapRow * mapWidth + mapCol]);
                    }
                } else {
                    if (screenX >= width) {
                        drawCell(backGraphics, screenX, screenY, 0, isGridPoint(pixX, pixY), isFirst, isLast, 0);
                        screenX -= width;
                    }
                    drawCell(backGraphics, screenX, screenY, 0, isGridPoint(pixX, pixY), isFirst, isLast, 0);
                }
                screenX += tileWidth;
            }
            screenY += tileHeight;
            if (screenY >= this.height) {
                screenY -= this.height;
            }
        }
    }

    public final void drawObjects(Graphics graphics, int offsetX, int offsetY, boolean useSelection) {
        int startCol = floorDiv(offsetX, tileWidth);
        int startRow = floorDiv(offsetY, tileHeight);
        int row = startRow;
        while (row <= startRow + 29) {
            for (int col = startCol - 3; col <= startCol + 14; col++) {
                int pixX = col * tileWidth;
                int pixY = row * tileHeight;
                int mapCol = pixelToCol(pixX, pixY);
                int mapRow = pixelToRow(pixX, pixY);
                if (mapCol >= 0 && mapCol <= mapWidth - 1 && mapRow >= 0 && mapRow <= mapHeight - 1) {
                    if (col % 2 == 0 ? row % 2 != 0 : row % 2 == 0) {
                        if (map[mapRow * mapWidth + mapCol] >= 20) {
                            int drawX = toScreenX(mapCol, mapRow) - offsetX;
                            int drawY = toScreenY(mapCol, mapRow) - offsetY;
                            switch (map[mapRow * mapWidth + mapCol]) {
                                case 20:
                                    if (frame % 2 == 0 && row >= startRow + 11 && row <= startRow + 17 && col >= startCol + 4 && col <= startCol + 10) {
                                        if (resources[0] > 200) {
                                            graphics.setClip(drawX - 10 + 2, drawY - 12, 9, 25);
                                            graphics.drawImage(images[9], drawX - 10 + 2 - 10, drawY - 12, 0);
                                        }
                                        if (resources[0] > 100) {
                                            graphics.setClip(drawX - 2 + 2, drawY - 4, 9, 19);
                                            graphics.drawImage(images[9], drawX - 2 + 2 - 47, drawY - 4, 0);
                                        }
                                        graphics.setClip(drawX - 16 + 2, drawY - 8, 9, 19);
                                        graphics.drawImage(images[9], drawX - 16 + 2 - 19, drawY - 8, 0);
                                        break;
                                    } else {
                                        if (resources[0] > 200) {
                                            graphics.setClip(drawX - 10 + 2, drawY - 12, 9, 25);
                                            graphics.drawImage(images[9], drawX - 10 + 2, drawY - 12, 0);
                                        }
                                        if (resources[0] > 100) {
                                            graphics.setClip(drawX - 2 + 2, drawY - 4, 9, 19);
                                            graphics.drawImage(images[9], drawX - 2 + 2 - 38, drawY - 4, 0);
                                        }
                                        graphics.setClip(drawX - 16 + 2, drawY - 8, 9, 19);
                                        graphics.drawImage(images[9], drawX - 16 + 2 - 28, drawY - 8, 0);
                                        break;
                                    }
                                case 21:
                                    graphics.setClip(drawX, drawY - 17, 20, 25);
                                    graphics.drawImage(images[8], drawX, drawY - 17, 0);
                                    break;
                                case 22:
                                    graphics.setClip(drawX - 8, drawY - 16 + 4, 16, 24);
                                    graphics.drawImage(images[8], drawX - 8 - 20, drawY - 16 + 4, 0);
                                    break;
                                case 23:
                                    graphics.setClip(drawX - 16, drawY - 23 + 8, 18, 31);
                                    graphics.drawImage(images[8], drawX - 36 - 16, drawY - 23 + 8, 0);
                                    break;
                                case 24:
                                    graphics.setClip(drawX - 8, drawY - 16, 18, 28);
                                    graphics.drawImage(images[8], drawX - 56 - 8, drawY - 16, 0);
                                    break;
                                case 25:
                                    graphics.setClip(drawX - 16, drawY - 32, 32, 48);
                                    graphics.drawImage(images[8], drawX - 16, drawY - 32 - 32, 0);
                                    break;
                                case 26:
                                    graphics.setClip(drawX - 16, drawY - 32, 32, 48);
                                    graphics.drawImage(images[8], drawX - 32 - 16, drawY - 32 - 32, 0);
                                    break;
                                case 27:
                                    graphics.setClip(drawX - 16, drawY - 32, 32, 48);
                                    graphics.drawImage(images[8], drawX - 64 - 16, drawY - 32 - 32, 0);
                                    break;
                                case 28:
                                    graphics.setClip(drawX - 32, drawY - 28, 41, 52);
                                    graphics.drawImage(images[8], drawX - 96 - 32, drawY - 28 - 28, 0);
                                    break;
                                case 29:
                                    graphics.setClip(drawX - 32 + 8, drawY - 30 + 4, 80, 49);
                                    graphics.drawImage(images[8], drawX - 32 + 8, drawY - 110 + 4, 0);
                                    break;
                                case 30:
                                    graphics.setClip(drawX - 16, drawY - 47 + 8, 55, 55);
                                    graphics.drawImage(images[8], drawX - 80 - 16, drawY - 80 - 47 + 8, 0);
                                    break;
                                case 31:
                                    graphics.setClip(drawX - 32, drawY - 62, 77, 83);
                                    graphics.drawImage(images[8], drawX - 32, drawY - 129 - 62, 0);
                                    break;
                                case 32:
                                    graphics.setClip(drawX - 16, drawY - 48 + 8, 61, 77);
                                    graphics.drawImage(images[8], drawX - 77 - 16, drawY - 135 - 48 + 8, 0);
                                    break;
                            }
                        }
                        if (useSelection) {
                            if (heroineRow == mapRow && heroineCol == mapCol) {
                                int drawX = toScreenX(mapCol, mapRow) - offsetX;
                                int drawY = toScreenY(mapCol, mapRow) - offsetY;
                                switch (heroineFacing) {
                                    case 0:
                                        graphics.setClip(drawX - 16, drawY - 16, 21, 28);
                                        graphics.drawImage(images[2], drawX - 16, drawY - 28 - 16, 0);
                                        break;
                                    case 1:
                                        graphics.setClip(drawX - 16, drawY - 16, 21, 28);
                                        graphics.drawImage(images[2], drawX - 16, drawY - 16, 0);
                                        break;
                                    case 2:
                                        graphics.setClip(drawX - 16, drawY - 16, 21, 28);
                                        graphics.drawRegion(images[2], 0, 0, 21, 28, 2, drawX - 16, drawY - 16, 0);
                                        break;
                                    case 3:
                                        graphics.setClip(drawX - 16, drawY - 16, 21, 28);
                                        graphics.drawRegion(images[2], 0, 28, 21, 28, 2, drawX - 16, drawY - 16, 0);
                                        break;
                                }
                            }
                        } else if (rivalCol == mapCol && rivalRow == mapRow) {
                            int drawX = toScreenX(mapCol, mapRow) - offsetX;
                            int drawY = toScreenY(mapCol, mapRow) - offsetY;
                            switch (rivalFacing) {
                                case 0:
                                    graphics.setClip(drawX - 16, drawY - 16, 17, 28);
                                    graphics.drawImage(images[14], drawX - 16, drawY - 28 - 16, 0);
                                    break;
                                case 1:
                                    graphics.setClip(drawX - 16, drawY - 16, 15, 28);
                                    graphics.drawImage(images[14], drawX - 16, drawY - 16, 0);
                                    break;
                                case 2:
                                    graphics.setClip(drawX - 16, drawY - 16, 15, 28);
                                    graphics.drawRegion(images[14], 0, 0, 15, 28, 2, drawX - 16, drawY - 16, 0);
                                    break;
                                case 3:
                                    graphics.setClip(drawX - 16, drawY - 16, 17, 28);
                                    graphics.drawRegion(images[14], 0, 28, 17, 28, 2, drawX - 16, drawY - 16, 0);
                                    break;
                            }
                        }
                    }
                }
            }
            if (row == startRow + 15) {
                if (useSelection) {
                    drawPlayerFrame(graphics, rivalFacing, useSelection);
                } else {
                    drawPlayerFrame(graphics, heroineFacing, useSelection);
                }
            }
            row++;
        }
        graphics.setClip(0, 0, 176, 204);
    }

    public final void drawCell(Graphics graphics, int x, int y, int tile, boolean gridPoint, boolean isFirst, boolean isLast, int shade) {
        if (isFirst) {
            graphics.setClip(x, y, tileWidth, tileHeight);
        } else if (isLast) {
            graphics.setClip(x - tileWidth, y, tileWidth, tileHeight);
        } else {
            graphics.setClip(x - tileWidth, y, cellWidth, tileHeight);
        }
        if (gridPoint) {
            if (tile != 0 && tile < 33) {
                graphics.drawImage(images[7], x - tileWidth - ((tile % 6 != 0 ? tile % 6 : 6) - 1) * cellWidth, y - ((tile % 6 != 0 ? tile / 6 : tile / 6 - 1) << 4), 20);
            }
            if (shade == 0) {
                return;
            }
            if (shade >= 16 || shade == 7) {
                return;
            }
            graphics.drawImage(images[7], x - tileWidth - ((shade % 6 != 0 ? shade % 6 : 6) - 1) * cellWidth, y - ((shade % 6 != 0 ? shade / 6 : shade / 6 - 1) << 4), 20);
        } else {
            if (tile != 0 && tile < 33) {
                graphics.drawImage(images[7], x - tileWidth - ((tile % 6 != 0 ? tile % 6 : 6) - 1) * cellWidth, y - tileHeight - ((tile % 6 != 0 ? tile / 6 : tile / 6 - 1) << 4), 20);
            }
            if (shade == 0) {
                return;
            }
            if (shade >= 16 || shade == 7) {
                return;
            }
            graphics.drawImage(images[7], x - tileWidth - ((shade % 6 != 0 ? shade % 6 : 6) - 1) * cellWidth, y - tileHeight - ((shade % 6 != 0 ? shade / 6 : shade / 6 - 1) << 4), 20);
        }
    }

    public final int mod(int value, int divisor) {
        if (value >= 0) {
            return value - (value / divisor) * divisor;
        }
        return value - ((value / divisor) - 1) * divisor;
    }

    public final int floorDiv(int value, int divisor) {
        if (value >= 0) {
            return value / divisor;
        }
        return (value / divisor) - 1;
    }

    public final boolean isGridPoint(int x, int y) {
        if (x % tileWidth == 0 && y % tileHeight == 0) {
            return ((x / tileWidth) + (y / tileHeight)) % 2 == 0;
        }
        return false;
    }

    // Converts a pixel position to the isometric map column
    public final int pixelToCol(int x, int y) {
        int tileX = x / tileWidth;
        int tileY = y / tileHeight;
        int mid = (tileX + tileY) / 2;
        if (isGridPoint(x, y)) {
            return mid;
        }
        int baseX = tileX * tileWidth;
        int baseY = tileY * tileHeight;
        int dx = Math.abs(x % tileWidth);
        int dy = Math.abs(y % tileHeight);
        if (isGridPoint(baseX, baseY)) {
            if (x > 0) {
                return mid;
            }
            return dy > dx / 2 ? mid : mid - 1;
        }
        int alt = (tileX + tileY - 1) / 2;
        if (x > 0) {
            return dy > (tileWidth - dx) / 2 ? alt + 1 : alt;
        }
        return alt;
    }

    // Converts a pixel position to the isometric map row
    public final int pixelToRow(int x, int y) {
        int tileX = x / tileWidth;
        int tileY = y / tileHeight;
        int mid = (tileY - tileX) / 2;
        if (isGridPoint(x, y)) {
            return mid;
        }
        int baseX = tileX * tileWidth;
        int baseY = tileY * tileHeight;
        int dx = Math.abs(x % tileWidth);
        int dy = Math.abs(y % tileHeight);
        if (isGridPoint(baseX, baseY)) {
            if (x > 0) {
                return dy > dx / 2 ? mid : mid - 1;
            }
            return mid;
        }
        int alt = (tileY - tileX - 1) / 2;
        if (x > 0) {
            return alt;
        }
        return dy > (tileWidth - dx) / 2 ? alt + 1 : alt;
    }

    public final int toScreenX(int col, int row) {
        return (col - row) * tileWidth;
    }

    public final int toScreenY(int col, int row) {
        return (col + row) * tileHeight;
    }

    public final int tileType(int index) {
        return mapData[index] & 63;
    }

    /** Backdrop of the title, the menus and the credits. */
    private void drawBackdrop(Graphics g) {
        g.drawImage(backdropImage, 0, 0, 0);
    }

    /**
     * Draws the walker the view follows at the view centre (96, 112): the rival from images[14]
     * or the heroine from images[2], with the frames and mirroring of drawObjects. While the view
     * is between two cells she steps through frameSeqA; the mirrored facings flip the whole row
     * of three frames, which puts frame f at 2 - f, as frameSeqB holds.
     */
    private void drawPlayerFrame(Graphics g, byte facing, boolean rivalView) {
        Image sheet = rivalView ? images[14] : images[2];
        // Rows: 0 faces down (1, and 2 mirrored), 1 faces up (0, and 3 mirrored); -1 stands facing
        // down. The rival's frames are 17 wide facing up and 15 facing down.
        int top = (facing == 0 || facing == 3) ? 28 : 0;
        int w = rivalView ? (top > 0 ? 17 : 15) : 21;
        if ((rivalView ? rivalViewX : viewX) % 16 != 0) {
            frameIndex = (byte) ((frameIndex + 1) & 3);
        } else {
            frameIndex = 0;
        }
        g.setClip(80, 96, w, 28);
        if (facing < 2) {
            g.drawImage(sheet, 80 - frameSeqA[frameIndex] * w, 96 - top, 0);
        } else {
            g.drawRegion(sheet, 0, top, w * 3, 28, 2, 80 - frameSeqB[frameIndex] * w, 96, 0);
        }
        g.setClip(0, 0, 176, 204);
    }

    /**
     * Keeps the cell under the view centre of the view at (x, y): the heroine's in heroineCol and
     * heroineRow, the rival's in rivalCol and rivalRow. At each cell centre the walker's
     * direction turns to the next road cell: on a ride toward the cursor where the road goes
     * that way, else straight on where the road goes on, else the first turn, and straight back
     * only at a dead end.
     */
    private void updateTileAt(boolean rival, int x, int y) {
        byte facing = rival ? rivalFacing : heroineFacing;
        if (x % 16 == 0 && y % 8 == 0) {
            byte toward = -1;
            // the way to the station's cursor on a ride (inputLocked), so a spur is reached too
            if (!rival && inputLocked) {
                int dc = pixelToCol(cursorX + 96, cursorY + 112) - pixelToCol(x + 96, y + 112);
                int dr = pixelToRow(cursorX + 96, cursorY + 112) - pixelToRow(x + 96, y + 112);
                toward = (byte) (dr < 0 ? 0 : dr > 0 ? 1 : dc > 0 ? 2 : dc < 0 ? 3 : -1);
            }
            for (byte i = -2; i < 5; i++) {
                byte dir = i == -2 ? toward : i == -1 ? facing : i == 4 ? (byte) (facing ^ 1) : i;
                // 0: row - 1, 1: row + 1, 2: col + 1, 3: col - 1, as run() moves the view
                if (dir >= 0 && (facing < 0 || i == 4 || dir != (facing ^ 1))
                        && canMoveTo(x + (dir == 0 || dir == 2 ? 16 : -16), y + (dir == 1 || dir == 2 ? 8 : -8))) {
                    facing = dir;
                    break;
                }
            }
        }
        if (rival) {
            rivalCol = pixelToCol(x + 96, y + 112);
            rivalRow = pixelToRow(x + 96, y + 112);
            rivalFacing = facing;
        } else {
            heroineCol = pixelToCol(x + 96, y + 112);
            heroineRow = pixelToRow(x + 96, y + 112);
            heroineFacing = facing;
        }
    }

    /**
     * The date banner of the turn views, with the name of the one whose turn it is, and the die.
     * While the date is shown (storyActive) the die waits: the heroine throws it with select
     * (which clears canAct), the rival at once. The throw, 1 to 6 (dieThrow), is the heroine's
     * count of cells (heroineSteps); run() counts the rival's rivalSteps down once before
     * her first step, so hers is one more.
     */
    private void drawDate(Graphics g, boolean rival) {
        g.setClip(0, 0, 176, 204);
        g.setColor(245, 153, 177);
        g.fillRoundRect(2, 2, 172, 18, 6, 6);
        g.setColor(0);
        g.drawString("" + month + "\u6708" + day + "\u65e5\u661f\u671f" + weekdayChars[weekday], 6, 5, 0);
        g.drawString(rival ? rivalName : playerName, 170, 5, 24);
        if (storyActive && (rival || !canAct)) {
            dieThrow = nextRandom(6) + 1;
            if (rival) {
                rivalSteps = dieThrow + 1;
            } else {
                heroineSteps = dieThrow;
            }
            storyActive = false;
        }
        if (storyActive) {
            g.drawString("\u63095\u952e\u63b7\u9ab0\u5b50", 88, 185, 17);
        } else if (rival ? rivalSteps > 0 : heroineSteps > 0) {
            g.setColor(255, 255, 255);
            g.fillRoundRect(76, 24, 24, 24, 6, 6);
            g.setColor(0);
            g.drawRoundRect(76, 24, 24, 24, 6, 6);
            g.setClip(80, 28, 16, 16);
            g.drawImage(images[6], 80 - (dieThrow << 4), 28, 0);
            g.setClip(0, 0, 176, 204);
        }
    }

    /**
     * A speech box over the map view, under the speaker's name; with choice a yes/no prompt whose
     * buttons have the focus when buttons is set.
     */
    private void drawDialog(Graphics g, boolean yesSelected, boolean choice, boolean buttons, String text, boolean rivalSpeaks) {
        g.setClip(0, 0, 176, 204);
        g.setColor(245, 153, 177);
        g.fillRoundRect(2, 120, 172, 82, 8, 8);
        g.setColor(200, 45, 107);
        g.drawRoundRect(2, 120, 171, 81, 8, 8);
        g.fillRoundRect(6, 112, 64, 17, 6, 6);
        g.setColor(255, 255, 255);
        g.drawString(rivalSpeaks ? rivalName : playerName, 38, 113, 17);
        drawWrappedText(g, text, 8, 132, 160, choice ? 38 : 57, 0);
        if (choice) {
            drawButtons(g, yesSelected, buttons, 25, 174, 106, 174);
        }
    }

    /**
     * The conversation backdrop: the scene's background, the heroine when she speaks, and the
     * text box that the callers fill at y 145.
     */
    private void drawFrame(Graphics g, boolean heroine) {
        g.setClip(0, 0, 176, 204);
        g.setColor(238, 77, 155);
        g.fillRect(0, 0, 176, 204);
        if (background != null) {
            g.drawImage(background, 0, 0, 0);
        }
        if (heroine) {
            figure.draw(g, 88, 14 + figureOffset, 0);
            g.setClip(0, 0, 176, 204);
        }
        g.setColor(245, 153, 177);
        g.fillRoundRect(2, 142, 172, 60, 8, 8);
        g.setColor(200, 45, 107);
        g.drawRoundRect(2, 142, 171, 59, 8, 8);
    }

    /** The backdrop of the list and panel screens, whose frame the callers draw at (11, 30). */
    private void drawFrame(Graphics g) {
        g.setClip(0, 0, 176, 204);
        g.setColor(238, 77, 155);
        g.fillRect(0, 0, 176, 204);
        if (background != null) {
            g.drawImage(background, 0, 0, 0);
        }
        g.setColor(245, 153, 177);
        g.fillRoundRect(4, 4, 168, 152, 8, 8);
        g.setColor(255, 255, 255);
        g.fillRect(11, 30, 152, 105);
    }

    /** The yes and no buttons; the chosen one is lit while they have the focus. */
    private void drawButtons(Graphics g, boolean yesSelected, boolean focused, int x1, int y1, int x2, int y2) {
        g.setClip(0, 0, 176, 204);
        for (byte i = 0; i < 2; i++) {
            if (focused && yesSelected == (i == 0)) {
                g.setColor(255, 255, 0);
            } else {
                g.setColor(255, 145, 189);
            }
            g.fillRoundRect(i == 0 ? x1 : x2, i == 0 ? y1 : y2, 45, 22, 6, 6);
            g.setColor(0);
            g.drawRoundRect(i == 0 ? x1 : x2, i == 0 ? y1 : y2, 45, 22, 6, 6);
            g.drawString(i == 0 ? "\u662f" : "\u5426", (i == 0 ? x1 : x2) + 23, (i == 0 ? y1 : y2) + 4, 17);
        }
    }

    private int pow10(int n) {
        int value = 1;
        while (n-- > 0) {
            value *= 10;
        }
        return value;
    }

    /**
     * The rhythm screen: 3 lanes (keys 4, 5, 6 at x 12, 44, 76) or 5 (keys 4, 1, 5, 3, 6 at x 12,
     * 28, 44, 60, 76) in the colours the help gives their keys, the hit zone where keyPressed
     * judges the leading note (y 138 to 150), the notes coloured by noteLanes, and a flash on a hit
     * or a cross on a miss.
     */
    private void drawLanes(Graphics g, int lanes) {
        int w = lanes == 3 ? 28 : 14;
        // the help's lane colours, by x: blue 4, red 1, yellow 5, green 3, purple 6
        int laneColours[] = {0x000078, 0x820000, 0x787800, 0x006e00, 0x5a0078};
        g.setClip(0, 0, 176, 204);
        g.setColor(0);
        g.fillRect(0, 0, 176, 204);
        figure.draw(g, 142, 40 + figureOffset, 0);
        g.setClip(0, 0, 176, 204);
        for (byte i = 0; i < lanes; i++) {
            int x = lanes == 3 ? 12 + (i << 5) : 12 + (i << 4);
            g.setColor(laneColours[(x - 12) >> 4]);
            g.fillRect(x, 0, w, 180);
            g.setColor(102, 17, 81);
            g.fillRect(x, scrollOffset, w, 4);
        }
        g.setColor(255, 255, 0);
        g.drawRect(10, 138, 96, 24);
        for (byte i = 0; i < 8; i++) {
            if (cardPositions[i][0] != 0) {
                g.setColor(255 - noteLanes[i] * 30, 80 + noteLanes[i] * 30, 200);
                g.fillRoundRect(cardPositions[i][0], cardPositions[i][1], w, 12, 4, 4);
            }
        }
        if (hitEffect && cardPositions[0][0] != 0) {
            g.setColor(255, 255, 255);
            g.fillRect(cardPositions[0][0], 138, w, 24);
            // the hit note leaves its lane (the tutorial holds the lanes until it does)
            cardPositions[0][0] = 0;
        } else if (cardPositions[0][0] != 0 && cardPositions[0][1] > 150) {
            g.setColor(255, 0, 0);
            drawCross(g, cardPositions[0][0] + w / 2, 150, 2);
        }
    }

    /**
     * Drops the leading note and moves the others down one slot; slot 7 gets a new note in a lane
     * of this game (five in the contest, scene 7, three in the canvass) when spawn is set, an
     * empty one (x 0) otherwise.
     */
    private void shiftLanes(boolean spawn) {
        for (byte i = 0; i < 7; i++) {
            cardPositions[i][0] = cardPositions[i + 1][0];
            cardPositions[i][1] = cardPositions[i + 1][1];
            noteLanes[i] = noteLanes[i + 1];
        }
        if (!spawn) {
            cardPositions[7][0] = 0;
        } else if (subState == 7) {
            cardPositions[7][0] = 12 + (nextRandom(5) << 4);
        } else {
            cardPositions[7][0] = 12 + (nextRandom(3) << 5);
        }
        cardPositions[7][1] = 0;
        noteLanes[7] = (byte) nextRandom(subState == 7 ? 6 : 4);
    }

    /**
     * The song-title puzzle of scene 52. Phase 0 sets it up: a song from songNames, its characters
     * and others from random titles shuffled onto the keys 1 to 9 (puzzleValues, with
     * puzzleDigits 1 while a key is unpicked). In phase 6 keyPressed takes the picks, and lives
     * runs down as the clock outside the tutorial. When the title is spelled out or the time is
     * up, puzzleResult holds the result (2 spelled right, 1 wrong), and the result is shown for 20
     * ticks; the tutorial goes back to scene 4 once spelled right and starts again otherwise.
     */
    private void drawPuzzle(Graphics g, String songName, byte[] digits, byte step) {
        if (puzzlePhase == 0) {
            puzzleSongIndex = nextRandom(songNames.length);
            songName = songNames[puzzleSongIndex];
            puzzleLength = Math.min(songName.length(), 9);
            puzzleInput = new char[puzzleLength];
            puzzleHistory = new byte[puzzleLength][2];
            puzzleValues = new int[9];
            digits = puzzleDigits = new byte[9];
            for (byte i = 0; i < 9; i++) {
                String other = songNames[nextRandom(songNames.length)];
                puzzleValues[i] = i < puzzleLength ? songName.charAt(i) : other.charAt(nextRandom(other.length()));
                puzzleDigits[i] = 1;
            }
            for (byte i = 8; i > 0; i--) {
                int j = nextRandom(i + 1);
                int c = puzzleValues[i];
                puzzleValues[i] = puzzleValues[j];
                puzzleValues[j] = c;
            }
            puzzleCursor = 0;
            puzzleTicks = 0;
            lastPuzzleKey = 0;
            puzzlePhase = 6;
        }
        g.setClip(0, 0, 176, 204);
        g.setColor(238, 77, 155);
        g.fillRect(0, 0, 176, 204);
        g.setColor(0);
        g.drawString(songName, 88, 6, 17);
        for (byte i = 0; i < puzzleLength; i++) {
            g.setColor(255, 255, 255);
            g.fillRect(79 - puzzleLength * 10 + i * 20, 26, 18, 18);
            g.setColor(0);
            if (puzzleInput[i] != '\0') {
                g.drawChar(puzzleInput[i], 88 - puzzleLength * 10 + i * 20, 28, 17);
            }
        }
        for (byte i = 0; i < 9; i++) {
            if (i + 1 == step) {
                g.setColor(255, 255, 0);
            } else {
                g.setColor(245, 153, 177);
            }
            g.fillRoundRect(34 + i % 3 * 38, 52 + i / 3 * 38, 34, 34, 6, 6);
            g.setColor(0);
            g.drawString("" + (i + 1), 37 + i % 3 * 38, 53 + i / 3 * 38, 0);
            if (digits[i] != 0) {
                g.drawChar((char) puzzleValues[i], 51 + i % 3 * 38, 64 + i / 3 * 38, 17);
            }
        }
        g.setColor(255, 255, 0);
        for (byte i = 0; i < lives; i++) {
            g.fillRect(7 + i * 3, 193, 2, 5);
        }
        if (puzzlePhase == 6) {
            if (!tutorialMode && ++puzzleTicks % 10 == 0 && lives > 0) {
                lives--;
            }
            if (puzzleCursor == puzzleLength || lives == 0) {
                puzzleResult = new String(puzzleInput).equals(songName.substring(0, puzzleLength)) ? 2 : 1;
                if (!tutorialMode) {
                    confirmNo = true;
                    animTimer = 20;
                } else if (puzzleResult > 1) {
                    animTimer++;
                    subState = 4;
                } else {
                    puzzlePhase = 0;
                }
            }
        }
    }

    /** Picks key d: the reverse of the 0-key undo in keyPressed. */
    private void enterDigit(int d) {
        if (puzzleDigits[d - 1] == 0 || puzzleCursor >= puzzleLength) {
            return;
        }
        puzzleHistory[puzzleCursor][0] = (byte) d;
        puzzleHistory[puzzleCursor][1] = puzzleDigits[d - 1];
        puzzleDigits[d - 1] = 0;
        puzzleInput[puzzleCursor++] = (char) puzzleValues[d - 1];
        lastPuzzleKey = (byte) d;
    }

    /** May the station's destination cursor, in view coordinates, go there: a road cell. */
    private boolean canMoveTo(int x, int y) {
        int col = pixelToCol(x + 96, y + 112);
        int row = pixelToRow(x + 96, y + 112);
        if (col < 0 || col >= mapWidth || row < 0 || row >= mapHeight) {
            return false;
        }
        int tile = map[row * mapWidth + col];
        return tile > 6 && tile < 16 || tile == 33;
    }

    /** The fare: 50 a cell, counting the cells of the road steps between the two views. */
    private int computeMoveCost(int fromX, int fromY, int toX, int toY) {
        return Math.max(Math.abs(toX - fromX) / 16, Math.abs(toY - fromY) / 8) * 50;
    }

    /**
     * Prepares a scene started by a tile (7 to 9 the events, 33 the canvass, puzzle and contest):
     * it loads the image set whose cursorImage shows who the heroine talks to.
     */
    private void setEffect(int tileCode, int imageSet) {
        setImageSet(imageSet);
    }

    /** Prepares the final contest: scatters the confetti of the champion's celebration. */
    private void setupFinalStage() {
        for (byte i = 0; i < 16; i++) {
            markerPositions[0][i] = nextRandom(176);
            markerPositions[1][i] = nextRandom(140);
        }
    }

    /** The champion's celebration: the confetti falls over the final result. */
    private void drawParticles(Graphics g) {
        g.setClip(0, 0, 176, 140);
        for (byte i = 0; i < 16; i++) {
            markerPositions[1][i] = (markerPositions[1][i] + 3) % 140;
            g.setColor(255, 255 - (i << 4), i << 4);
            drawCross(g, markerPositions[0][i], markerPositions[1][i], 2);
        }
        g.setClip(0, 0, 176, 204);
    }

    /** Reads the 169 event lines of /talk.txt, stored as /songName.txt is. */
    private void loadTalk() {
        try {
            dataInput = new DataInputStream(getClass().getResourceAsStream("/talk.txt"));
            dataInput.skip(2);
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < dialogLines.length; ++i) {
                if (i > 0) {
                    dataInput.readChar();
                }
                buffer.delete(0, buffer.length());
                char c;
                while ((c = dataInput.readChar()) != '\r') {
                    buffer.append(c);
                }
                dialogLines[i] = buffer.toString();
            }
            dataInput.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
