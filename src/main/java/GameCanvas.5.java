import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Canvas that draws and runs the game. Input dispatches on screenState: 10 splash, 11 sound
 * prompt, 15 menus, 20 play, 35 help, 40 about and 45 paused. While playing, it dispatches again
 * on sceneState.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public byte resultGrade;
    private boolean returningToMap = false;
    private boolean canPerform = false;
    private boolean eventFlag = false;
    private boolean sceneFlag = false;
    private byte savedSceneState;
    private int rewardCount;
    private boolean practiceMode = false;
    private Image bufferImage;
    private int aboutScroll;
    private String[] texts = new String[78];
    private int puzzlePhase;
    private int puzzleTimer;
    private int puzzleLength;
    private byte puzzleStep;
    private char[] puzzleInput;
    private int[] puzzleValues;
    private byte[] puzzleDigits;
    private byte[][] puzzleHistory;
    private int puzzleScore;
    private int puzzleTicks;
    private int puzzleOffset;
    private int puzzleCursor;
    /**
     * One count per usable item, each capped at 99 by the shop. The inventory shows four per page,
     * so there is a single page.
     */
    private short[] itemCounts = new short[4];
    private boolean settingChoice = false;
    private int activeEvent = -1;
    /**
     * Both entries are lowered by items and floored at 0. Index 0 is compared with playerStats[0]
     * to choose the performance speed.
     */
    private int[] bodyStats = {200, 0};
    private String heroineName;
    private int stage;
    private int bestCombo;
    /**
     * Raised when a song is picked for a performance.
     */
    private int[] songPlayCounts = new int[5];
    private int volume;
    private int beatTimer;
    /**
     * Reassigned at random each time a mini-game or performance starts.
     */
    private byte[] noteLanes = {1, 3, 1, 2, 2, 1, 3, 2};
    /**
     * Each note is {x column, y position}. The x values judged are 12, 28, 44, 60 and 76, and a
     * hit needs notes[0] inside the y window.
     */
    private int[][] notes = new int[8][2];
    private int hitCount;
    private int missCount;
    /**
     * Set per mode and raised by one after every third hit, up to 20 in the mini-games or 40 in a
     * performance.
     */
    private int noteSpeed = 20;
    private boolean noteHit = false;
    private boolean rewardPending = false;
    private boolean hitEffect = false;
    private boolean bonusFlag = false;
    private int cursorX;
    private int cursorY;
    private int moveCost;
    private boolean stageFlag = false;
    /**
     * Indexed by rest tier 0 to 5 alongside restPrices, so both tables must keep six entries.
     */
    private static final byte[] restSounds = {9, 8, 5, 8, 15, 13};
    /**
     * Tier 0 is free. Only tiers 1 to 5 refill playerStats[2].
     */
    private static final short[] restPrices = {0, 400, 600, 800, 1200, 1400};
    /**
     * Level 4 is the top. Song 0 starts there, so it can be played at once. A song can be
     * performed only at 4 and upgraded only below 4.
     */
    private int[] songLevels = {4, 0, 0, 0, 0};
    /**
     * With six entries per page, these five titles fill only page 0, indices 0 to 4.
     */
    private static final String[] songTitles = {"\u8361\u79cb\u5343", "\u82b1\u88d9\u5b50", "\u521d\u604b", "\u53db\u9006",
            "\u543b"};
    /**
     * Indexed [song][current level] with levels 0 to 3, so each row needs four prices. Row 0 stays
     * at zero because song 0 never needs an upgrade.
     */
    private static short[][] songUpgradePrices = {{0, 0, 0, 0}, {200, 500, 800, 1000}, {500, 1000, 1200, 1500},
            {2000, 2500, 3000, 3500}, {3000, 3500, 4000, 5000}};
    private boolean confirming = false;
    private boolean finished = false;
    private int listIndex;
    private int listPage;
    private boolean storyActive = false;
    private boolean storyWaiting = true;
    /**
     * When this is 0 or less, declining an activity ends the event into scene 50 instead of
     * returning to the map.
     */
    public int actionsLeft = -1;
    private boolean started = false;
    private int phase;
    private boolean onButtonRow = false;
    private boolean yesSelected = false;
    /**
     * Holds at most three entered characters. Once full, further picks overwrite the last slot.
     */
    private char[] nameBuffer = new char[3];
    private String playerName = "";
    private byte nameLength;
    private byte charRow;
    private byte charColumn;
    public SoundManager sound;
    /**
     * Map positions move in diagonal steps of 16 across and 8 down, so the cursor and this
     * position keep the same step grid.
     */
    public int mapX = -96;
    public int mapY = 304;
    /**
     * Values 0 to 3 offset the move cursor. The starting -1 matches no case, so the cursor begins
     * on the player.
     */
    public byte facing = -1;
    private Image splashImage;
    /**
     * playerStats[1] is the balance that every price is paid from. Rewards cap it at 99999 and
     * shop rows at 999. playerStats[2] is always kept between its floor and 100.
     */
    private int[] playerStats = {50, 1000, 100, 50};
    private boolean exitRequested = false;
    private byte screenState;
    private byte menuIndex;
    private Player music;
    private short helpScroll;
    private byte pausedScreen;
    private byte helpOrigin;
    private byte menuReturnPage;
    private byte aboutOrigin;
    private byte sceneState;
    private byte menuPage;
    private byte menuLock;
    public boolean needsRepaint = true;

    /**
     * Handles every key press. The screen is chosen by screenState and, while playing, by
     * sceneState. Keys come in pairs: 1/50 moves up, 6/56 down, 2/52 left, 5/54 right, and 20/53
     * selects. In every yes/no prompt, left picks yes and right picks no. Any exception is printed
     * and swallowed, so one bad key event leaves the canvas running instead of escaping to the
     * caller.
     */
    public final void keyPressed(int keyCode) {
        // Folds negative key codes onto their positive values, so both signs reach the same cases
        // below.
        int key = Math.abs(keyCode);
        try {
            switch (screenState) {
                case 10:
                    // Only 22, 20 or the 5 key leave this screen. The splash image reference is
                    // dropped once the menu is open.
                    if (key != 22 && key != 20 && key != 53) {
                        break;
                    }
                    openMenu((byte) 0);
                    splashImage = null;
                    break;
                case 11:
                    // sound on / off prompt
                    if (22 != key && 20 != key) {
                        if (21 == key) {
                            setVolume(0);
                            volume = 0;
                            screenState = 10;
                            playMusic();
                        }
                        break;
                    }
                    // 22 or 20 turns sound on at 60, which lies on the volume step grid of 20. 21
                    // turns it off at 0.
                    setVolume(60);
                    volume = 60;
                    screenState = 10;
                    playMusic();
                    break;
                case 15:
                    // The nested tests are inverted. An up key (1/50) while menuLock is 0 skips to
                    // the wrap-around code at the bottom, and a down key (6/56) goes to the block
                    // just above it. Every other key, and up or down while menuLock is set, falls
                    // into the per-page switch.
                    if (1 != key && 50 != key || menuLock != 0) {
                        if (6 != key && 56 != key || menuLock != 0) {
                            switch (menuPage) {
                                case 0:
                                    if (22 != key && 20 != key && 53 != key) {
                                        break;
                                    }
                                    switch (menuIndex) {
                                        case 0:
                                            continueGame();
                                            break;
                                        case 1:
                                            // The game is reset before the new one is set up, so
                                            // startNewGame() begins from cleared state.
                                            resetGame();
                                            startNewGame();
                                            playMusic();
                                            break;
                                        case 2:
                                            // menuReturnPage records which menu opened the volume
                                            // page, so backing out returns there.
                                            menuIndex = 0;
                                            menuReturnPage = 0;
                                            menuPage = 2;
                                            stopMusic();
                                            break;
                                        case 3:
                                            helpScroll = 0;
                                            helpOrigin = 0;
                                            screenState = 35;
                                            stopMusic();
                                            break;
                                        case 4:
                                            aboutOrigin = 0;
                                            screenState = 40;
                                            stopMusic();
                                            break;
                                        case 5:
                                            stopMusic();
                                            exitRequested = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 1:
                                    if (22 != key && 20 != key && 53 != key) {
                                        // Backing out to play is refused while menuLock is set.
                                        if (key == 21 && menuLock == 0) {
                                            menuIndex = 0;
                                            screenState = 20;
                                            playMusic();
                                        }
                                        break;
                                    }
                                    switch (menuIndex) {
                                        case 0:
                                            menuIndex = 0;
                                            screenState = 20;
                                            // Scenes 2 and 7 keep their own track. The existing
                                            // player is restarted with start() and the volume
                                            // re-applied, instead of calling playMusic().
                                            if (sceneState != 2 && sceneState != 7) {
                                                playMusic();
                                                break;
                                            }
                                            music.start();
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
                                            screenState = 35;
                                            break;
                                        case 3:
                                            aboutOrigin = 1;
                                            screenState = 40;
                                            break;
                                        case 4:
                                            menuIndex = 0;
                                            resetGame();
                                            menuPage = 0;
                                            playMusic();
                                            break;
                                        case 5:
                                            quitGame();
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2:
                                    // volume settings
                                    if (22 != key && 20 != key && 53 != key) {
                                        if (key == 21) {
                                            menuIndex = 0;
                                            menuPage = menuReturnPage;
                                            playMusic();
                                            break;
                                        }
                                        // Right raises and left lowers the volume in steps of 20
                                        // between 0 and 100. From 60, two presses right give 80
                                        // and then 100, and further presses leave 100.
                                        if (key != 5 && key != 54) {
                                            if (key != 2 && key != 52) {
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
                                    playMusic();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // Down on page 1 normally wraps over one fewer entry, so the last entry
                        // (quitGame) is reachable only while a story is waiting in scene 0. With 6
                        // labels, index 5 wraps to 0 here, but in the branch below index 4 wraps
                        // to 0.
                        if (sceneState == 0 && storyActive && storyWaiting && menuPage == 1) {
                            // Adds 1, or jumps back to 0 from the last index. With 6 labels, index
                            // 5 gets 1 - 6 = -5 and lands on 0.
                            menuIndex += menuIndex < menuLabels[menuPage].length - 1 ? 1 : 1 - menuLabels[menuPage].length;
                            break;
                        }
                        if (menuPage == 1) {
                            // Same wrap, but the top index is length - 2. With 6 labels, index 4
                            // gets 2 - 6 = -4 and lands on 0.
                            menuIndex += menuIndex < menuLabels[menuPage].length - 2 ? 1 : 2 - menuLabels[menuPage].length;
                            break;
                        }
                        menuIndex += menuIndex < menuLabels[menuPage].length - 1 ? 1 : 1 - menuLabels[menuPage].length;
                        break;
                    }
                    if (sceneState == 0 && storyActive && storyWaiting && menuPage == 1) {
                        // Up from index 0 wraps to the last index, length - 1.
                        menuIndex += menuIndex > 0 ? -1 : menuLabels[menuPage].length - 1;
                        break;
                    }
                    if (menuPage == 1) {
                        // On page 1, up from 0 wraps to length - 2, matching the shortened down
                        // cycle above.
                        menuIndex += menuIndex > 0 ? -1 : menuLabels[menuPage].length - 2;
                        break;
                    }
                    menuIndex += menuIndex > 0 ? -1 : menuLabels[menuPage].length - 1;
                    break;
                case 20:
                    switch (sceneState) {
                        case 0:
                            // In the free scene, 21 opens the menu, 22 pauses, # opens settings
                            // (remembering this scene) and * opens the inventory. Select only
                            // releases a waiting story.
                            if (key == 21) {
                                openMenu((byte) 1);
                                break;
                            }
                            if (key == 22) {
                                stopMusic();
                                pausedScreen = screenState;
                                screenState = 45;
                                break;
                            }
                            if (key != 20 && key != 53) {
                                if (key == 35) {
                                    savedSceneState = sceneState;
                                    sceneState = 5;
                                    break;
                                }
                                if (key == 42) {
                                    sceneState = 13;
                                    listIndex = 0;
                                    listPage = 0;
                                    confirming = false;
                                }
                                break;
                            }
                            if (storyActive) {
                                storyWaiting = false;
                            }
                            break;
                        case 2:
                            if (this.rewardPending) {
                                if (key != 20 && key != 53) {
                                    break;
                                }
                                // The reward is capped so the balance never goes past 99999.
                                playerStats[1] = Math.min(playerStats[1] + 800, 99999);
                                this.rewardPending = false;
                                rewardCount++;
                                needsRepaint = true;
                                sceneState = 50;
                                activeEvent = -1;
                                actionsLeft = -1;
                                break;
                            }
                            // Neither 21 nor 22 matches the keys tested below, so after opening
                            // the menu or pausing, falling through changes nothing more.
                            if (key == 21) {
                                openMenu((byte) 1);
                            } else if (key == 22) {
                                stopMusic();
                                pausedScreen = screenState;
                                screenState = 45;
                            }
                            if (!started) {
                                if (key != 20 && key != 53) {
                                    if (key != 5 && key != 54) {
                                        if (key != 2 && key != 52) {
                                            break;
                                        }
                                        yesSelected = true;
                                        break;
                                    }
                                    yesSelected = false;
                                    break;
                                }
                                // Starting clears all eight note slots and redraws the lanes with
                                // random(4). The loop bound must match the length of notes.
                                if (yesSelected) {
                                    started = true;
                                    sound.play(11, true);
                                    missCount = 0;
                                    hitCount = 0;
                                    finished = false;
                                    // Higher stages start lower. Stage 3 gives 17 and stage 9
                                    // gives 11. Hits raise the speed back toward 20.
                                    noteSpeed = 20 - stage;
                                    beatTimer = 0;
                                    noteHit = false;
                                    hitEffect = false;
                                    for (byte index = 0; index < 8; index++) {
                                        notes[index][0] = 0;
                                        notes[index][1] = 0;
                                        noteLanes[index] = (byte) random(4);
                                    }
                                    break;
                                }
                                needsRepaint = true;
                                sceneState = 50;
                                activeEvent = -1;
                                actionsLeft = -1;
                                break;
                            }
                            // hit window: narrower in practice mode
                            if (practiceMode) {
                                // Keys 4, 5 and 6 (codes 52, 53, 54) match the note columns at x =
                                // 12, 44 and 76. Only the leading note, notes[0], is tested, and
                                // only once per note through noteHit.
                                if (key == 52) {
                                    if (notes[0][0] == 12 && notes[0][1] >= 144 && notes[0][1] <= 150 && !noteHit) {
                                        noteHit = true;
                                        hitEffect = true;
                                        hitCount++;
                                        // Every third hit adds one to noteSpeed, never past 20.
                                        // Starting at 17, hits 3, 6 and 9 give 18, 19 and 20.
                                        if (hitCount % 3 == 0) {
                                            noteSpeed = Math.min(noteSpeed + 1, 20);
                                        }
                                    }
                                    break;
                                }
                                if (key == 53) {
                                    if (notes[0][0] == 44 && notes[0][1] >= 144 && notes[0][1] <= 150 && !noteHit) {
                                        noteHit = true;
                                        hitEffect = true;
                                        hitCount++;
                                        if (hitCount % 3 == 0) {
                                            noteSpeed = Math.min(noteSpeed + 1, 20);
                                        }
                                    }
                                    break;
                                }
                                if (key == 54 && notes[0][0] == 76 && notes[0][1] >= 144 && notes[0][1] <= 150 && !noteHit) {
                                    noteHit = true;
                                    hitEffect = true;
                                    hitCount++;
                                    if (hitCount % 3 == 0) {
                                        noteSpeed = Math.min(noteSpeed + 1, 20);
                                    }
                                }
                                break;
                            }
                            // Outside practice, hits count only in phase 20, and the window is
                            // twice as tall: 138 to 150.
                            if (phase == 20) {
                                if (key == 52) {
                                    if (notes[0][0] == 12 && notes[0][1] >= 138 && notes[0][1] <= 150 && !noteHit) {
                                        noteHit = true;
                                        hitEffect = true;
                                        hitCount++;
                                        if (hitCount % 3 == 0) {
                                            noteSpeed = Math.min(noteSpeed + 1, 20);
                                        }
                                    }
                                } else if (key == 53) {
                                    if (notes[0][0] == 44 && notes[0][1] >= 138 && notes[0][1] <= 150 && !noteHit) {
                                        noteHit = true;
                                        hitEffect = true;
                                        hitCount++;
                                        if (hitCount % 3 == 0) {
                                            noteSpeed = Math.min(noteSpeed + 1, 20);
                                        }
                                    }
                                } else if (key == 54 && notes[0][0] == 76 && notes[0][1] >= 138 && notes[0][1] <= 150 && !noteHit) {
                                    noteHit = true;
                                    hitEffect = true;
                                    hitCount++;
                                    if (hitCount % 3 == 0) {
                                        noteSpeed = Math.min(noteSpeed + 1, 20);
                                    }
                                }
                            }
                            break;
                        case 3:
                            // Only once phase reaches 40 does 22 reset the game and return to the
                            // main menu.
                            if (22 == key && phase == 40) {
                                resetGame();
                                openMenu((byte) 0);
                                playMusic();
                            }
                            break;
                        case 4:
                            // name entry
                            if (key != 20 && key != 53 || started) {
                                if (key == 21) {
                                    openMenu((byte) 1);
                                    break;
                                }
                                if (key != 2 && key != 52) {
                                    if (key != 5 && key != 54) {
                                        if (1 != key && 50 != key) {
                                            if (6 != key && 56 != key) {
                                                break;
                                            }
                                            // Down walks the character rows. Past the last row it
                                            // moves onto the button row only once at least two
                                            // characters are entered.
                                            if (!onButtonRow && charRow < nameChars.length - 1) {
                                                charRow++;
                                                break;
                                            }
                                            if (!onButtonRow && nameLength > 1) {
                                                onButtonRow = true;
                                            }
                                            break;
                                        }
                                        // Up from the button row returns to the grid and resets
                                        // the choice to no.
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
                                    // On the button row, right sets no and left sets yes.
                                    if (!onButtonRow && charColumn < nameChars[charRow].length - 1) {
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
                            // replacing it. It then sets heroineName and started.
                            if (yesSelected) {
                                for (byte index = 0; index < nameLength; index++) {
                                    playerName = new StringBuffer().append(playerName).append(nameBuffer[index]).toString();
                                }
                                sound.play(1, true);
                                heroineName = "\u9648\u4e3d\u4e3d";
                                started = true;
                                break;
                            }
                            // Selecting no on the button row clears the whole entry and returns to
                            // the grid.
                            if (onButtonRow) {
                                onButtonRow = false;
                                yesSelected = false;
                                nameLength = 0;
                                nameBuffer = new char[3];
                                break;
                            }
                            // Adds a character until three are held. With "ABC" full, picking D
                            // gives "ABD".
                            if (nameLength < 3) {
                                nameLength++;
                                nameBuffer[nameLength - 1] = nameChars[charRow][charColumn];
                                break;
                            }
                            nameBuffer[2] = nameChars[charRow][charColumn];
                            break;
                        case 5:
                            // # returns to the scene that opened settings. Left stores false and
                            // right stores true in settingChoice.
                            if (key == 35) {
                                sceneState = savedSceneState;
                                break;
                            }
                            if (key == 21) {
                                openMenu((byte) 1);
                                break;
                            }
                            if (key != 2 && key != 52) {
                                if (key != 5 && key != 54) {
                                    break;
                                }
                                settingChoice = true;
                                break;
                            }
                            settingChoice = false;
                            break;
                        case 6:
                            if (key != 20 && key != 53 || started) {
                                break;
                            }
                            started = true;
                            break;
                        case 7:
                            if (key == 21) {
                                openMenu((byte) 1);
                            } else if (key == 22) {
                                stopMusic();
                                pausedScreen = screenState;
                                screenState = 45;
                            }
                            if (!started) {
                                if (key != 20 && key != 53) {
                                    break;
                                }
                                // Starting a show resets the counters, runs setupFinalStage() on
                                // stage 9 and clears all eight note slots.
                                if (canPerform) {
                                    missCount = 0;
                                    listIndex = 0;
                                    listPage = 0;
                                    sound.play(11, true);
                                    hitCount = 0;
                                    bestCombo = 0;
                                    phase = 0;
                                    finished = false;
                                    confirming = false;
                                    if (stage == 9) {
                                        setupFinalStage();
                                    }
                                    // Picks the starting noteSpeed from how far bodyStats[0]
                                    // exceeds playerStats[0]. With the initial values 200 and 50,
                                    // 200 is not below 50 + 140, so the speed is 20. At 120
                                    // against 50 it would be 35, since 120 is below 130.
                                    if (bodyStats[0] < 50 + playerStats[0]) {
                                        noteSpeed = 40;
                                    } else if (bodyStats[0] < 80 + playerStats[0]) {
                                        noteSpeed = 35;
                                    } else if (bodyStats[0] < 100 + playerStats[0]) {
                                        noteSpeed = 30;
                                    } else if (bodyStats[0] < 140 + playerStats[0]) {
                                        noteSpeed = 25;
                                    } else {
                                        noteSpeed = 20;
                                    }
                                    beatTimer = 0;
                                    noteHit = false;
                                    hitEffect = false;
                                    // This mode draws lanes from random(6), while the scene 2 and
                                    // 52 mini-games use random(4).
                                    for (byte index = 0; index < 8; index++) {
                                        notes[index][0] = 0;
                                        notes[index][1] = 0;
                                        noteLanes[index] = (byte) random(6);
                                    }
                                    started = true;
                                    break;
                                }
                                // Without canPerform the show is skipped. beginActivity(6) runs
                                // anyway and scene 3 is shown.
                                phase = 0;
                                beginActivity(6);
                                sound.play(12, true);
                                sceneState = 3;
                                break;
                            }
                            if (!finished) {
                                if (phase == 20) {
                                    if (key == 20 || key == 53) {
                                        phase = 40;
                                    }
                                } else if (phase == 40) {
                                    // song selection
                                    if (!confirming) {
                                        if (key != 20 && key != 53) {
                                            if (key != 5 && key != 54) {
                                                if (key != 2 && key != 52) {
                                                    if (key != 1 && key != 50) {
                                                        if ((key == 6 || key == 56)
                                                                && listIndex < Math.min(5, songTitles.length - listPage * 6 - 1)) {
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
                                                    < (songTitles.length % 6 == 0 ? songTitles.length / 6 : songTitles.length / 6 + 1) - 1) {
                                                // The page count is length / 6 rounded up. Five
                                                // titles give one page, so right never turns the
                                                // page here.
                                                listIndex = 0;
                                                listPage++;
                                            }
                                        } else if (songLevels[listIndex + listPage * 6] == 4) {
                                            // Only songs at level 4 can be performed. The play
                                            // count rises as soon as the song is picked, before
                                            // the yes/no confirmation.
                                            confirming = true;
                                            songPlayCounts[listIndex + listPage * 6]++;
                                        }
                                    } else if (key != 20 && key != 53) {
                                        if (key != 5 && key != 54) {
                                            if (key == 2 || key == 52) {
                                                yesSelected = true;
                                            }
                                        } else {
                                            yesSelected = false;
                                        }
                                    } else if (yesSelected) {
                                        phase = 50;
                                    } else {
                                        confirming = false;
                                    }
                                } else if (phase == 50) {
                                    // five-lane performance
                                    if (key == 52) {
                                        if (notes[0][0] == 12 && notes[0][1] >= 138 && notes[0][1] <= 150 && !noteHit) {
                                            noteHit = true;
                                            hitEffect = true;
                                            hitCount++;
                                            // bestCombo keeps the highest hitCount reached during
                                            // this performance. It is reset to 0 only when the
                                            // performance starts.
                                            bestCombo = Math.max(bestCombo, hitCount);
                                            if (hitCount % 3 == 0) {
                                                // Every third hit speeds up by one, capped at 40
                                                // here against 20 in the mini-games. Starting at 20,
                                                // hits 3, 6 and 9 give 21, 22 and 23.
                                                noteSpeed = Math.min(noteSpeed + 1, 40);
                                            }
                                        }
                                    } else if (key == 53) {
                                        if (notes[0][0] == 44 && notes[0][1] >= 138 && notes[0][1] <= 150 && !noteHit) {
                                            noteHit = true;
                                            hitEffect = true;
                                            hitCount++;
                                            bestCombo = Math.max(bestCombo, hitCount);
                                            if (hitCount % 3 == 0) {
                                                noteSpeed = Math.min(noteSpeed + 1, 40);
                                            }
                                        }
                                    } else if (key == 54) {
                                        if (notes[0][0] == 76 && notes[0][1] >= 138 && notes[0][1] <= 150 && !noteHit) {
                                            noteHit = true;
                                            hitEffect = true;
                                            hitCount++;
                                            bestCombo = Math.max(bestCombo, hitCount);
                                            if (hitCount % 3 == 0) {
                                                noteSpeed = Math.min(noteSpeed + 1, 40);
                                            }
                                        }
                                    } else if (key == 49) {
                                        if (notes[0][0] == 28 && notes[0][1] >= 138 && notes[0][1] <= 150 && !noteHit) {
                                            noteHit = true;
                                            hitEffect = true;
                                            hitCount++;
                                            bestCombo = Math.max(bestCombo, hitCount);
                                            if (hitCount % 3 == 0) {
                                                noteSpeed = Math.min(noteSpeed + 1, 40);
                                            }
                                        }
                                    } else if (key == 51 && notes[0][0] == 60 && notes[0][1] >= 138 && notes[0][1] <= 150
                                            && !noteHit) {
                                        noteHit = true;
                                        hitEffect = true;
                                        hitCount++;
                                        bestCombo = Math.max(bestCombo, hitCount);
                                        if (hitCount % 3 == 0) {
                                            noteSpeed = Math.min(noteSpeed + 1, 40);
                                        }
                                    }
                                } else if (phase == 60 && (key == 20 || key == 53)) {
                                    // Selecting in phase 60 closes the performance. resultGrade is
                                    // drawn here, after beginActivity(6).
                                    beginActivity(6);
                                    resultGrade = (byte) random(3);
                                    finished = true;
                                }
                            }
                            // On stage 9 a finished show with phase below 30 ends the game.
                            // Selecting resets everything and returns to the main menu page.
                            if (finished && stage == 9 && phase < 30 && (key == 20 || key == 53)) {
                                menuIndex = 0;
                                resetGame();
                                menuPage = 0;
                                screenState = 15;
                                playMusic();
                            }
                            break;
                        case 8:
                            {
                                // shop
                                int tier;
                                // The shop tier follows the stage: stages 0 to 4 use tier 0, 5 to
                                // 7 tier 1, and 8 or more tier 2.
                                if (stage < 5) {
                                    tier = 0;
                                } else if (stage < 8) {
                                    tier = 1;
                                } else {
                                    tier = 2;
                                }
                                if (key == 21) {
                                    openMenu((byte) 1);
                                } else if (key == 35) {
                                    savedSceneState = sceneState;
                                    sceneState = 5;
                                }
                                if (started) {
                                    // 22 in the list phase leaves the shop. Phase drops to 19, and
                                    // since buying needs phase 20, later keys in the still-open
                                    // prompt only toggle yes/no.
                                    if (key == 22 && phase == 20) {
                                        confirming = true;
                                        finished = true;
                                        phase--;
                                        sound.play(9, true);
                                    }
                                    if (confirming) {
                                        if (key != 20 && key != 53 || phase != 20) {
                                            if (key != 5 && key != 54) {
                                                if (key != 2 && key != 52) {
                                                    break;
                                                }
                                                yesSelected = true;
                                                break;
                                            }
                                            yesSelected = false;
                                            break;
                                        }
                                        if (yesSelected) {
                                            // A shop row is {playerStats index, amount, price}.
                                            // The price is taken only if the balance in
                                            // playerStats[1] covers it. Otherwise the prompt just
                                            // closes and nothing is charged.
                                            if (playerStats[1] >= shopItems[tier][listIndex + listPage * 6][2]) {
                                                playerStats[1] -= shopItems[tier][listIndex + listPage * 6][2];
                                                // Rows whose first field is below 4 raise a player
                                                // stat: index 2 is capped at 100, the others at 999.
                                                // Rows with 4 or more count into itemCounts[position
                                                // - 8], so such rows must sit at list positions 8 to
                                                // 11 of their tier.
                                                if (shopItems[tier][listIndex + listPage * 6][0] < 4) {
                                                    if (shopItems[tier][listIndex + listPage * 6][0] == 2) {
                                                        playerStats[shopItems[tier][listIndex + listPage * 6][0]] = Math.min(playerStats[shopItems[tier][listIndex + listPage * 6][0]]
                                                                + shopItems[tier][listIndex + listPage * 6][1], 100);
                                                    } else {
                                                        playerStats[shopItems[tier][listIndex + listPage * 6][0]] = Math.min(playerStats[shopItems[tier][listIndex + listPage * 6][0]]
                                                                + shopItems[tier][listIndex + listPage * 6][1], 999);
                                                    }
                                                } else if (itemCounts[listIndex + listPage * 6 - 8] < 99) {
                                                    itemCounts[listIndex + listPage * 6 - 8]++;
                                                }
                                                // Dropping phase below 20 shuts off both the list
                                                // and the purchase branch, which each require phase
                                                // 20.
                                                phase--;
                                                sound.play(14, true);
                                                break;
                                            }
                                            confirming = false;
                                            break;
                                        }
                                        confirming = false;
                                        break;
                                    }
                                    if (phase == 20) {
                                        if (key != 20 && key != 53) {
                                            if (key != 5 && key != 54) {
                                                if (key != 2 && key != 52) {
                                                    if (key != 1 && key != 50) {
                                                        if ((key == 6 || key == 56)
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
                                // Before the shop opens, yes starts it through beginActivity(2).
                                // No either ends the event, when no actions are left, or returns
                                // to the map.
                                if (key != 20 && key != 53) {
                                    if (key != 5 && key != 54) {
                                        if (key != 2 && key != 52) {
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
                                    finished = false;
                                    confirming = false;
                                    sound.play(13, true);
                                    beginActivity(2);
                                    started = true;
                                    break;
                                }
                                // With no actions left the event closes into scene 50. Otherwise
                                // returningToMap sends play back to the map in scene 0.
                                if (actionsLeft <= 0) {
                                    needsRepaint = true;
                                    storyActive = false;
                                    activeEvent = -1;
                                    actionsLeft = -1;
                                    sceneState = 50;
                                    break;
                                }
                                activeEvent = -1;
                                this.returningToMap = true;
                                sceneState = 0;
                                break;
                            }
                        case 9:
                            // moving on the map
                            if (key == 21) {
                                openMenu((byte) 1);
                            }
                            if (started) {
                                // 22 while choosing cancels the move. Phase drops to 29, and since
                                // both the move and the charge need phase 30, later keys only
                                // toggle yes/no.
                                if (key == 22 && phase == 30) {
                                    finished = true;
                                    phase--;
                                    sound.play(9, true);
                                }
                                if (confirming) {
                                    if (key != 20 && key != 53 || phase != 30) {
                                        if (key != 5 && key != 54) {
                                            if (key != 2 && key != 52) {
                                                break;
                                            }
                                            yesSelected = true;
                                            break;
                                        }
                                        yesSelected = false;
                                        break;
                                    }
                                    if (yesSelected) {
                                        // The move is paid only when the balance covers moveCost.
                                        // Otherwise the prompt just closes.
                                        if (playerStats[1] >= moveCost) {
                                            playerStats[1] -= moveCost;
                                            phase--;
                                            sound.play(14, true);
                                            break;
                                        }
                                        confirming = false;
                                        break;
                                    }
                                    confirming = false;
                                    break;
                                }
                                if (phase == 30) {
                                    if (key != 20 && key != 53) {
                                        if (key != 50 && key != 1) {
                                            if (key != 56 && key != 6) {
                                                if (key != 52 && key != 2) {
                                                    // Map moves are diagonal. Up adds (+16, -8), down
                                                    // (-16, +8), left (-16, -8) and right (+16, +8),
                                                    // each allowed only where canMoveTo accepts the
                                                    // target.
                                                    if ((key == 54 || key == 5) && canMoveTo(cursorX + 16, cursorY + 8)) {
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
                                        // The cost runs from the player's position to the cursor
                                        // and is fixed at this point. The charge below compares
                                        // the balance against this stored value.
                                        moveCost = computeMoveCost(mapX, mapY, cursorX, cursorY);
                                        confirming = true;
                                    }
                                    // The cursor is redrawn at once after every key in this phase,
                                    // not only when the state changes.
                                    needsRepaint = true;
                                    repaint();
                                }
                                break;
                            }
                            if (key != 20 && key != 53) {
                                if (key != 5 && key != 54) {
                                    if (key != 2 && key != 52) {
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
                                finished = false;
                                confirming = false;
                                cursorX = mapX;
                                cursorY = mapY;
                                // start the cursor one tile in the facing direction
                                switch (facing) {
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
                                sound.play(13, true);
                                beginActivity(1);
                                started = true;
                                break;
                            }
                            if (actionsLeft <= 0) {
                                needsRepaint = true;
                                storyActive = false;
                                activeEvent = -1;
                                actionsLeft = -1;
                                sceneState = 50;
                                break;
                            }
                            activeEvent = -1;
                            this.returningToMap = true;
                            sceneState = 0;
                            break;
                        case 10:
                            // song upgrades
                            if (key == 21) {
                                openMenu((byte) 1);
                            }
                            if (started) {
                                if (key == 22 && phase == 20) {
                                    confirming = true;
                                    finished = true;
                                    phase--;
                                    sound.play(15, true);
                                }
                                if (confirming) {
                                    if (key != 20 && key != 53 || phase != 20) {
                                        if (key != 5 && key != 54) {
                                            if (key != 2 && key != 52) {
                                                break;
                                            }
                                            yesSelected = true;
                                            break;
                                        }
                                        yesSelected = false;
                                        break;
                                    }
                                    if (yesSelected) {
                                        // The price is songUpgradePrices[song][current level].
                                        // Song 1 costs 200, 500, 800, then 1000 to go from level 0
                                        // to 4. Row 0 is never charged, because song 0 starts at
                                        // level 4.
                                        if (playerStats[1] >= songUpgradePrices[listIndex + listPage * 6][songLevels[listIndex + listPage * 6]]) {
                                            playerStats[1] -= songUpgradePrices[listIndex + listPage * 6][songLevels[listIndex + listPage * 6]];
                                            songLevels[listIndex + listPage * 6]++;
                                            phase--;
                                            sound.play(13, true);
                                            break;
                                        }
                                        confirming = false;
                                        break;
                                    }
                                    confirming = false;
                                    break;
                                }
                                if (phase == 20) {
                                    if (key != 20 && key != 53) {
                                        if (key != 5 && key != 54) {
                                            if (key != 2 && key != 52) {
                                                if (key != 1 && key != 50) {
                                                    if ((key == 6 || key == 56)
                                                            && listIndex < Math.min(5, songTitles.length - listPage * 6 - 1)) {
                                                        listIndex++;
                                                    }
                                                } else if (listIndex > 0) {
                                                    listIndex--;
                                                }
                                            } else if (listPage > 0) {
                                                listIndex = 0;
                                                listPage--;
                                            }
                                        } else if (listPage < (songTitles.length % 6 == 0 ? songTitles.length / 6 : songTitles.length / 6 + 1) - 1) {
                                            listIndex = 0;
                                            listPage++;
                                        }
                                    } else if (songLevels[listIndex + listPage * 6] < 4) {
                                        // Only songs below level 4 can be upgraded, so the level
                                        // index into the price row stays within 0 to 3.
                                        confirming = true;
                                    }
                                }
                                break;
                            }
                            if (key != 20 && key != 53) {
                                if (key != 5 && key != 54) {
                                    if (key != 2 && key != 52) {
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
                                finished = false;
                                confirming = false;
                                sound.play(14, true);
                                beginActivity(3);
                                started = true;
                                break;
                            }
                            if (actionsLeft <= 0) {
                                needsRepaint = true;
                                storyActive = false;
                                activeEvent = -1;
                                actionsLeft = -1;
                                sceneState = 50;
                                break;
                            }
                            activeEvent = -1;
                            this.returningToMap = true;
                            sceneState = 0;
                            break;
                        case 11:
                            // resting
                            if (key == 21) {
                                openMenu((byte) 1);
                            }
                            if (started) {
                                // Rest input is accepted only in phase 40 with no prompt confirmed
                                // or finished. If the balance is short, a yes does nothing and the
                                // prompt stays.
                                if (!confirming && !finished && phase == 40) {
                                    if (key != 20 && key != 53) {
                                        if (key != 5 && key != 54) {
                                            if (key == 2 || key == 52) {
                                                yesSelected = true;
                                            }
                                        } else {
                                            yesSelected = false;
                                        }
                                    } else if (yesSelected) {
                                        if (playerStats[1] >= restPrices[listIndex]) {
                                            playerStats[1] -= restPrices[listIndex];
                                            // Tier 0 is free and leaves playerStats[2] unchanged.
                                            // Every paid tier refills it to 100.
                                            if (listIndex != 0) {
                                                playerStats[2] = 100;
                                            }
                                            // Both the paid and the declined path drop phase by 2
                                            // out of 40, which shuts off this input block.
                                            phase -= 2;
                                            sound.play(restSounds[listIndex], true);
                                            confirming = true;
                                        }
                                    } else {
                                        finished = true;
                                        phase -= 2;
                                        if (listIndex == 0) {
                                            sound.play(9, true);
                                        } else {
                                            sound.play(15, true);
                                        }
                                    }
                                }
                                break;
                            }
                            if (key != 20 && key != 53) {
                                if (key != 5 && key != 54) {
                                    if (key != 2 && key != 52) {
                                        break;
                                    }
                                    yesSelected = true;
                                    break;
                                }
                                yesSelected = false;
                                break;
                            }
                            if (yesSelected) {
                                // Picks the rest tier from playerStats[2]. Above 89 is tier 0, 80
                                // to 89 tier 1, 60 to 79 tier 2, 40 to 59 tier 3, 20 to 39 tier 4,
                                // and 1 to 19 tier 5. At 65 the tier is 2, which costs 600.
                                if (playerStats[2] > 89) {
                                    listIndex = 0;
                                } else if (playerStats[2] > 79) {
                                    listIndex = 1;
                                } else if (playerStats[2] > 59) {
                                    listIndex = 2;
                                } else if (playerStats[2] > 39) {
                                    listIndex = 3;
                                } else if (playerStats[2] > 19) {
                                    listIndex = 4;
                                } else if (playerStats[2] > 0) {
                                    listIndex = 5;
                                }
                                listPage = 0;
                                finished = false;
                                confirming = false;
                                sound.play(4, true);
                                beginActivity(4);
                                started = true;
                                break;
                            }
                            if (actionsLeft <= 0) {
                                needsRepaint = true;
                                storyActive = false;
                                activeEvent = -1;
                                actionsLeft = -1;
                                sceneState = 50;
                                break;
                            }
                            activeEvent = -1;
                            this.returningToMap = true;
                            sceneState = 0;
                            break;
                        case 12:
                            if (!started) {
                                if (key != 20 && key != 53) {
                                    if (key != 5 && key != 54) {
                                        if (key == 2 || key == 52) {
                                            yesSelected = true;
                                        }
                                    } else {
                                        yesSelected = false;
                                    }
                                } else if (yesSelected) {
                                    sound.play(13, true);
                                    beginActivity(5);
                                    started = true;
                                    // Accepting this activity also adds 2 to playerStats[2],
                                    // capped at 100.
                                    playerStats[2] = Math.min(playerStats[2] + 2, 100);
                                } else if (actionsLeft <= 0) {
                                    needsRepaint = true;
                                    storyActive = false;
                                    activeEvent = -1;
                                    actionsLeft = -1;
                                    sceneState = 50;
                                } else {
                                    activeEvent = -1;
                                    this.returningToMap = true;
                                    sceneState = 0;
                                }
                            }
                            break;
                        case 13:
                            // item inventory
                            if (key == 42) {
                                sceneState = 0;
                            } else if (key == 21) {
                                openMenu((byte) 1);
                            }
                            if (!confirming) {
                                if (key != 20 && key != 53) {
                                    if (key != 5 && key != 54) {
                                        if (key != 2 && key != 52) {
                                            if (key != 1 && key != 50) {
                                                // Down stops at the last item shown on the page: at
                                                // most index 3, or fewer when the list runs short.
                                                if (key != 6 && key != 56 || listIndex >= Math.min(3, itemCounts.length - listPage * 4 - 1)) {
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
                                    // Four items give 4 / 4 = 1 page, so left and right never
                                    // change the page here.
                                    if (listPage < (itemCounts.length % 4 == 0 ? itemCounts.length / 4 : itemCounts.length / 4 + 1) - 1) {
                                        listIndex = 0;
                                        listPage++;
                                    }
                                    break;
                                }
                                // Only an item with a count above zero opens the use prompt.
                                if (itemCounts[listIndex + listPage * 4] > 0) {
                                    confirming = true;
                                }
                                break;
                            }
                            if (key != 20 && key != 53) {
                                if (key != 5 && key != 54) {
                                    if (key != 2 && key != 52) {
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
                                // Items 0 and 1 lower bodyStats[1] by 10 and 15. Items 2 and 3
                                // lower bodyStats[0] by 10 and 20. All are floored at 0.
                                switch (listIndex + listPage * 4) {
                                    case 0:
                                        bodyStats[1] = Math.max(bodyStats[1] - 10, 0);
                                        listIndex = 0;
                                        break;
                                    case 1:
                                        bodyStats[1] = Math.max(bodyStats[1] - 15, 0);
                                        listIndex = 1;
                                        break;
                                    case 2:
                                        bodyStats[0] = Math.max(bodyStats[0] - 10, 0);
                                        listIndex = 2;
                                        break;
                                    case 3:
                                        bodyStats[0] = Math.max(bodyStats[0] - 20, 0);
                                        listIndex = 3;
                                        break;
                                    default:
                                        break;
                                }
                                // After use, scene 14 starts from phase 0 with settingChoice
                                // cleared.
                                settingChoice = false;
                                phase = 0;
                                sceneState = 14;
                                break;
                            }
                            confirming = false;
                            break;
                        case 50:
                            if (key == 21) {
                                openMenu((byte) 1);
                                break;
                            }
                            if (key == 22) {
                                stopMusic();
                                pausedScreen = screenState;
                                screenState = 45;
                            }
                            break;
                        case 52:
                            // Scene 52 pays the same one-time reward as scene 2, then ends the
                            // event into scene 50.
                            if (this.rewardPending) {
                                if (key != 20 && key != 53) {
                                    break;
                                }
                                playerStats[1] = Math.min(playerStats[1] + 800, 99999);
                                this.rewardPending = false;
                                rewardCount++;
                                needsRepaint = true;
                                sceneState = 50;
                                activeEvent = -1;
                                actionsLeft = -1;
                                break;
                            }
                            if (key == 21) {
                                openMenu((byte) 1);
                            } else if (key == 22) {
                                stopMusic();
                                pausedScreen = screenState;
                                screenState = 45;
                            }
                            if (!started) {
                                if (key != 20 && key != 53) {
                                    if (key != 5 && key != 54) {
                                        if (key != 2 && key != 52) {
                                            break;
                                        }
                                        yesSelected = true;
                                        break;
                                    }
                                    yesSelected = false;
                                    break;
                                }
                                // Starting the puzzle clears every puzzle field, and noteSpeed is
                                // set from the stage as in scene 2.
                                if (yesSelected) {
                                    started = true;
                                    sound.play(11, true);
                                    finished = false;
                                    noteSpeed = 20 - stage;
                                    puzzlePhase = 0;
                                    puzzleTimer = 0;
                                    puzzleLength = 0;
                                    puzzleStep = 0;
                                    puzzleInput = null;
                                    puzzleValues = null;
                                    puzzleDigits = null;
                                    puzzleScore = 0;
                                    puzzleTicks = 0;
                                    puzzleOffset = 0;
                                    puzzleCursor = 0;
                                    break;
                                }
                                needsRepaint = true;
                                sceneState = 50;
                                activeEvent = -1;
                                actionsLeft = -1;
                                break;
                            }
                            // Digits are taken only in puzzle phase 6, and only in phase 20 or in
                            // practice mode. Keys 1 to 9 enter their digit and 0 undoes.
                            if (phase == 20 && puzzlePhase == 6 || practiceMode && puzzlePhase == 6) {
                                if (key == 49) {
                                    enterDigit(1);
                                } else if (key == 50) {
                                    enterDigit(2);
                                } else if (key == 51) {
                                    enterDigit(3);
                                } else if (key == 52) {
                                    enterDigit(4);
                                } else if (key == 53) {
                                    enterDigit(5);
                                } else if (key == 54) {
                                    enterDigit(6);
                                } else if (key == 55) {
                                    enterDigit(7);
                                } else if (key == 56) {
                                    enterDigit(8);
                                } else if (key == 57) {
                                    enterDigit(9);
                                } else if (key == 48) {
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
                                openMenu((byte) 1);
                                break;
                            }
                            // Each select advances one step, 0 to 20 to 30. The breaks keep one
                            // press from running through both steps.
                            if (phase == 0 && (key == 20 || key == 53)) {
                                phase = 20;
                                break;
                            }
                            if (phase == 20 && (key == 20 || key == 53)) {
                                phase = 30;
                            }
                            break;
                        case 98:
                            if (key == 21) {
                                openMenu((byte) 1);
                                break;
                            }
                            // One step per select: 9 to 10 to 20 to 30 to 40.
                            if (phase == 9 && (key == 20 || key == 53)) {
                                phase = 10;
                                break;
                            }
                            if (phase == 10 && (key == 20 || key == 53)) {
                                phase = 20;
                                break;
                            }
                            if (phase == 20 && (key == 20 || key == 53)) {
                                phase = 30;
                                break;
                            }
                            if (phase == 30 && (key == 20 || key == 53)) {
                                phase = 40;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 35:
                    helpKeyPressed(key);
                    break;
                case 40:
                    // Backing out of about returns to the menu page it was opened from. Scrolling
                    // only toggles between 0 and 9.
                    if (key == 21) {
                        openMenu(aboutOrigin);
                        playMusic();
                        break;
                    }
                    if (key != 1 && key != 50) {
                        if (key != 6 && key != 56 || aboutScroll != 0) {
                            break;
                        }
                        aboutScroll = 9;
                        break;
                    }
                    if (aboutScroll == 9) {
                        aboutScroll = 0;
                    }
                    break;
                case 45:
                    // paused: resume on the right soft key
                    if (key == 22) {
                        // Restores the screen saved on pause. Scenes 2 and 7 resume their existing
                        // player, and the volume is re-applied on both paths.
                        screenState = pausedScreen;
                        if (sceneState != 2 && sceneState != 7) {
                            playMusic();
                        } else {
                            music.start();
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
}
