import javax.microedition.lcdui.Canvas;

/**
 * Runs the game loop on its own thread. Each tick advances the state chosen by gameState and
 * subState, repaints, and sleeps out the rest of a 100 ms frame.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public byte mode;
    private boolean paused = false;
    /**
     * Row lengths must match how each row is indexed. Row 0 has 23 entries for nextRandom(23), and
     * rows 1 and 2 have 10 entries each for the banded indices 0..9.
     */
    private static final byte[][] actionTable = new byte[][]{new byte[]{
            4, 11, 5, 13, 4, 9, 8, 9,
            14, 8, 15, 13, 5, 6, 6, 6,
            7, 12, 13, 12, 13, 6, 4}, new byte[]{
            11, 14, 9, 14, 13, 13, 14, 8,
            13, 13
    }, new byte[]{
            4, 12, 6, 7, 7, 10, 12, 15,
            9, 4
    }};
    private int frameCounter;
    private boolean canStart = false;
    private boolean cooldown = false;
    private boolean feverMode = false;
    private boolean autoPlay = false;
    private int[] choices;
    private boolean gaveItem = false;
    /**
     * One count per item, capped at 99. Items are taken only while the count is above 0.
     */
    private short[] itemCounts2 = new short[4];
    private byte difficulty2 = 3;
    private int cursorRow = 26;
    private int cursorCol = 26;
    private int lastSelection = -1;
    /**
     * Starts on the movement grid: -96 is a multiple of 16 and 304 a multiple of 8. Any new start
     * values must keep that alignment.
     */
    private int actorX = -96;
    private int actorY = 304;
    /**
     * Slot 0 is kept in 0..200 and slot 1 in 0..100. When slot 1 reaches 0, the turn is forced
     * back to subState 0.
     */
    private int[] gameTimes = new int[]{200, 0};
    private int lastKey = -1;
    /**
     * Must hold 10 entries, one for each actionIndex from nextRandom(10).
     */
    private static final short[] bonusValues = {5, 10, 5, 0, 0, 10, 5, 0, 10, 0};

    public AnimationPlayer figure;
    public byte[] map;
    /**
     * Same grid rule as actorX and actorY. Moves of 4 and 2 return to it every fourth step.
     */
    public int cameraMinY = -96;
    public int cameraMaxY = 304;
    public int mapWidth = 58;
    public byte defaultIndex = -1;
    public int animWidth;
    public int animHeight;
    /**
     * Clamped to 0..999, 0..99999, 0..100 and 0..999 respectively when changed by moveTable.
     */
    private int[] resources = new int[]{50, 1000, 100, 50};
    private long frameStart;
    private long frameTime;
    private boolean isDone = false;
    private byte gameState;
    private byte introTimer = 8;
    private int elapsedFrames;
    private int scrollOffset;
    private int frame;
    private byte subState;
    /**
     * Eight entries. Index 1 advances each tick, and a nonzero index 0 marks an entry whose miss
     * costs beats and lives.
     */
    private int[][] cardPositions = new int[8][2];
    private int beats;
    private int hitCount;
    private int lives = 20;
    private boolean hit = false;
    private boolean active = false;
    private boolean ended = false;
    private int pendingSelection = -1;
    private int boostTurns = -1;
    private int bonusTimer;
    private int attackType;
    private boolean autoMove = false;
    private int cursorX2;
    private int cursorY2;
    private boolean inputLocked = false;
    /**
     * Slots 1..4 are raised one at a time up to 4.
     */
    private int[] counters2 = new int[]{4, 0, 0, 0, 0};
    private boolean confirmNo = false;
    private int bestScore;
    private int bonusLevel = 0;
    private int nextState;
    private int actionType = -1;
    private int actionIndex = -1;
    private boolean dateRevealed = false;
    private boolean canAct = true;
    public int currentChoice = -1;
    private boolean inDialog = false;
    private int animTimer;
    public boolean firstFrame = true;

    public final void run() {
        try {
            while (!this.isDone) {
                this.frameStart = System.currentTimeMillis();
                // frame counts up to 30240 (7560 * 4) and then restarts at 0. frame % 10 below
                // picks every tenth tick, so the wrap only skews that cadence once per cycle.
                if (this.frame < 7560 * 4) {
                    this.frame++;
                } else {
                    this.frame = 0;
                }
                switch (this.gameState) {
                    case 5:
                        // introTimer counts from 8 down to 1 over seven ticks. From then on
                        // loadResources is called on every tick while gameState stays 5.
                        if (this.introTimer > 1) {
                            this.introTimer--;
                        } else {
                            this.loadResources();
                        }
                        break;
                    case 20:
                        switch (this.subState) {
                            case 0:
                                if (this.currentChoice == 0) {
                                    // The map is row-major with mapWidth columns, so row 2, column
                                    // 3 is index 2 * 58 + 3 = 119. Tiles 0 or below and tile 15
                                    // send the turn to subState 50.
                                    if (this.map[this.animHeight * this.mapWidth + this.animWidth] > 0 &&
                                            this.map[this.animHeight * this.mapWidth + this.animWidth] != 15) {
                                        this.inDialog = false;
                                        if (this.map[this.animHeight * this.mapWidth + this.animWidth] > 6 &&
                                                this.map[this.animHeight * this.mapWidth + this.animWidth] <
                                                        10) {
                                            this.setEffect(this.map[this.animHeight * this.mapWidth + this.animWidth],
                                                    6);
                                            // Only tiles 7, 8 and 9 reach here, giving actionType
                                            // 0, 1 or 2, which selects the actionTable row.
                                            this.actionType = this.map[this.animHeight * this.mapWidth + this.animWidth] - 7;
                                            if (this.actionType > 0) {
                                                this.frameCounter = this.nextRandom((int) 100);
                                                // Each branch maps the roll onto an index by bands,
                                                // and a band's width is its weight. For type 1,
                                                // 25..44 (20 values) gives 4, and 5..24 (20 values)
                                                // gives 1. Anything below 5 gives 9.
                                                if (this.actionType == 1) {
                                                    if (this.frameCounter >= 90) {
                                                        this.actionIndex = 2;
                                                    } else if (this.frameCounter >= 80) {
                                                        this.actionIndex = 6;
                                                    } else if (this.frameCounter >= 70) {
                                                        this.actionIndex = 0;
                                                    } else if (this.frameCounter >= 60) {
                                                        this.actionIndex = 3;
                                                    } else if (this.frameCounter >= 55) {
                                                        this.actionIndex = 5;
                                                    } else if (this.frameCounter >= 50) {
                                                        this.actionIndex = 8;
                                                    } else if (this.frameCounter >= 45) {
                                                        this.actionIndex = 7;
                                                    } else if (this.frameCounter >= 25) {
                                                        this.actionIndex = 4;
                                                    } else if (this.frameCounter >= 5) {
                                                        this.actionIndex = 1;
                                                    } else {
                                                        this.actionIndex = 9;
                                                    }
                                                } else if (this.frameCounter >= 95) {
                                                    this.actionIndex = 7;
                                                } else if (this.frameCounter >= 90) {
                                                    this.actionIndex = 3;
                                                } else if (this.frameCounter >= 80) {
                                                    this.actionIndex = 1;
                                                } else if (this.frameCounter >= 70) {
                                                    this.actionIndex = 9;
                                                } else if (this.frameCounter >= 60) {
                                                    this.actionIndex = 8;
                                                } else if (this.frameCounter >= 50) {
                                                    this.actionIndex = 5;
                                                } else if (this.frameCounter >= 45) {
                                                    this.actionIndex = 0;
                                                } else if (this.frameCounter >= 40) {
                                                    this.actionIndex = 4;
                                                } else if (this.frameCounter >= 20) {
                                                    this.actionIndex = 6;
                                                } else {
                                                    this.actionIndex = 2;
                                                }
                                                // For type 2, index 1 is replaced by 9 once
                                                // bonusLevel + 1 exceeds 5 or resources[2] exceeds
                                                // 25.
                                                if (this.actionType == 2 && (this.bonusLevel + 1 > 5 || this.resources[2] > 25) && this.actionIndex == 1) {
                                                    this.actionIndex = 9;
                                                }
                                                // Index 8 of type 1 bumps the first of counters2
                                                // slots 1..4 that is still below 4. If all four are
                                                // at 4, nothing changes, and slot 0 is never touched
                                                // here.
                                                if (this.actionType == 1 && this.actionIndex == 8) {
                                                    for (byte index = 1; index <= 4; ++index) {
                                                        if (this.counters2[index] < 4) {
                                                            int[] array =
                                                                    this.counters2;
                                                            int n = index;
                                                            // The value is below 4 before the increment, so the
                                                            // short cast cannot wrap.
                                                            array[n] = (short) array[n] + 1;
                                                            break;
                                                        }
                                                    }
                                                }
                                                this.figure.setSequence( this.actionTable[this.actionType][this.actionIndex],true);
                                                this.animTimer = 0;
                                                this.subState = 6;
                                            } else {
                                                if (this.nextRandom((int) 100) < 60) {
                                                    this.actionIndex = this.nextRandom((int) 23);
                                                    // Past bonusLevel 5, indices 0, 2 and 19 fall back
                                                    // to 4, which then gives attackType 4.
                                                    if (this.bonusLevel + 1 > 5 && (this.actionIndex == 0 || this.actionIndex == 2 || this.actionIndex == 19)) {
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
                                                    this.lastSelection = -1;
                                                    this.subState = 50;
                                                    this.currentChoice = -1;
                                                }
                                                // currentChoice is still 0 on the 60% path and -1
                                                // after the fallback to subState 50. So only a
                                                // picked action starts an animation, and the
                                                // fallback clears attackType.
                                                if (this.currentChoice != -1) {
                                                    this.figure.setSequence( this.actionTable[this.actionType][this.actionIndex],true);
                                                    this.animTimer = 0;
                                                    this.subState = 6;
                                                } else {
                                                    this.attackType = 0;
                                                }
                                            }
                                        } else if (this.map[this.animHeight * this.mapWidth + this.animWidth] == 12) {
                                            this.animTimer = 0;
                                            this.subState = 8;
                                        } else if (this.map[this.animHeight * this.mapWidth + this.animWidth] == 33) {
                                            this.setEffect(this.map[this.animHeight * this.mapWidth + this.animWidth],
                                                    6);
                                            if (this.pendingSelection < 0) {
                                                // active is set only when all three resources pass
                                                // their thresholds (300, 5000, 300). Otherwise it is
                                                // cleared again on each visit.
                                                if (this.resources[0] > 300 && this.resources[1] > 5000 && this.resources[3] > 300) {
                                                    this.active = true;
                                                } else {
                                                    this.active = false;
                                                }
                                                this.animTimer = 0;
                                                if (this.nextRandom((int) 100) < 60) {
                                                    this.subState = 2;
                                                } else {
                                                    this.subState = 52;
                                                }
                                            } else {
                                                this.firstFrame = true;
                                                this.lastSelection = -1;
                                                this.subState = 50;
                                                this.currentChoice = -1;
                                            }
                                        } else if (this.map[this.animHeight * this.mapWidth + this.animWidth] == 13) {
                                            this.animTimer = 0;
                                            this.subState = 12;
                                        } else if (this.map[this.animHeight * this.mapWidth + this.animWidth] == 11) {
                                            this.animTimer = 0;
                                            this.subState = 10;
                                        } else if (this.map[this.animHeight * this.mapWidth + this.animWidth] == 14) {
                                            this.animTimer = 0;
                                            this.subState = 11;
                                        } else if (this.map[this.animHeight * this.mapWidth + this.animWidth] == 10) {
                                            this.animTimer = 0;
                                            this.subState = 9;
                                        }
                                    } else {
                                        this.firstFrame = true;
                                        this.lastSelection = -1;
                                        this.subState = 50;
                                        this.currentChoice = -1;
                                    }
                                } else if (this.currentChoice == -1 && !this.dateRevealed && !this.inputLocked && this.attackType == 0 && this.bonusTimer == 0 && this.boostTurns < 0) {
                                    // feverMode fires once above 200 and also sets cooldown, so
                                    // the 101..200 branch cannot fire afterwards. At 101..200
                                    // cooldown fires once on its own. Every other case reveals the
                                    // date.
                                    if (this.resources[0] > 200 && !this.feverMode) {
                                        this.feverMode = true;
                                        this.cooldown = true;
                                        this.animTimer = 0;
                                        this.subState = 53;
                                    } else if (this.resources[0] > 100 && this.resources[0] <= 200 && !this.cooldown) {
                                        this.cooldown = true;
                                        this.feverMode = false;
                                        this.animTimer = 0;
                                        this.subState = 53;
                                    } else {
                                        this.dateRevealed = true;
                                        this.canAct = true;
                                    }
                                } else if (this.boostTurns > 0) {
                                    this.firstFrame = true;
                                    this.lastSelection = -1;
                                    this.currentChoice = -1;
                                    this.subState = 50;
                                }
                                // Both camera coordinates start on their grid (-96 is a multiple
                                // of 16, 304 a multiple of 8). Each move step is 4 and 2, so both
                                // are back on grid after four steps. autoMove ends only there, and
                                // only when the tile underfoot equals bonusTimer.
                                if (this.autoMove && this.cameraMinY % 16 == 0 && this.cameraMaxY % 8 == 0 && this.map[this.animHeight * this.mapWidth + this.animWidth] == this.bonusTimer) {
                                    this.autoMove = false;
                                    this.bonusTimer = 0;
                                    this.currentChoice = 0;
                                }
                                if (this.inputLocked && this.cameraMinY == this.cursorX2 && this.cameraMaxY == this.cursorY2) {
                                    this.inputLocked = false;
                                    this.currentChoice = 0;
                                }
                                // defaultIndex picks the direction. Every direction moves 4 on one
                                // axis and 2 on the other, keeping the 2:1 ratio the grid checks
                                // rely on. Values outside 0..3, such as the initial -1, do not
                                // move the camera.
                                if (this.currentChoice > 0 || this.inputLocked || this.autoMove) {
                                    switch (this.defaultIndex) {
                                        case 0:
                                            this.cameraMinY += 4;
                                            this.cameraMaxY -= 2;
                                            break;
                                        case 1:
                                            this.cameraMinY -= 4;
                                            this.cameraMaxY += 2;
                                            break;
                                        case 2:
                                            this.cameraMinY += 4;
                                            this.cameraMaxY += 2;
                                            break;
                                        case 3:
                                            this.cameraMinY -= 4;
                                            this.cameraMaxY -= 2;
                                    }
                                }
                                // && binds tighter than ||, so this breaks when both coordinates
                                // are off their 16/8 grid, when no steps remain, or during
                                // autoMove. The step count therefore drops only once at least one
                                // coordinate lands on its grid.
                                if (this.cameraMinY % 16 != 0 && this.cameraMaxY % 8 != 0 || this.currentChoice <= 0 || this.autoMove) break;
                                --this.currentChoice;
                                this.paused = false;
                                break;
                            case 2:
                                if (this.inDialog) {
                                    if (this.autoPlay) {
                                        if (this.cardPositions[0][1] < 144 || this.cardPositions[0][0] ==  0) {
                                            if (this.frame % 10 == 0) {
                                                this.figure.setSequence(this.nextRandom((int) 3), true);
                                            }
                                            // Entry 0 always advances. Each later entry waits
                                            // until the one before it has passed 18, which keeps
                                            // them spaced apart. All stop at 162.
                                            for (byte index = 0; index < 8; ++index) {
                                                if (this.cardPositions[index][1] < 162) {
                                                    if (index == 0) {
                                                        int[] array =
                                                                this.cardPositions[index];
                                                        int n = 1;
                                                        array[n] = array[n] + 6;
                                                    } else if (this.cardPositions[index - 1][1] > 18) {
                                                        int[] array2 = this.cardPositions[index];
                                                        int n2 = 1;
                                                        array2[n2] = array2[n2] + 6;
                                                    }
                                                }
                                                // The check sits inside the loop at index 7, so the
                                                // shift happens once per tick, after every entry has
                                                // moved.
                                                if (this.cardPositions[0][1] >= 162 && index == 7) {
                                                    // A nonzero [0][0] that was not hit resets beats. In
                                                    // autoPlay no lives are lost.
                                                    if (!this.hit && this.cardPositions[0][0] != 0) {
                                                        this.beats = 0;
                                                    }
                                                    this.shiftLanes(true);
                                                    this.ended = false;
                                                    this.hit = false;
                                                }
                                            }
                                            // scrollOffset steps 0, 6, ..., 156 and then back to
                                            // 0, 27 positions in all.
                                            if (this.scrollOffset < 156) {
                                                this.scrollOffset += 6;
                                            } else {
                                                this.scrollOffset = 0;
                                            }
                                        }
                                    } else if (this.animTimer == 20) {
                                        // updateScene runs once, on the first tick of the round,
                                        // before hitCount leaves 0.
                                        if (this.hitCount == 0) {
                                            this.updateScene();
                                        }
                                        ++this.hitCount;
                                        // At 200 ticks the round ends with sequence 11 if lives
                                        // remain and 12 otherwise.
                                        if (this.hitCount == 200) {
                                            if (this.lives > 0) {
                                                this.figure.setSequence(11,true);
                                            } else {
                                                this.figure.setSequence(12,true);
                                            }
                                            this.confirmNo = true;
                                            --this.animTimer;
                                        } else {
                                            if (this.frame % 10 == 0) {
                                                this.figure.setSequence(this.nextRandom((int) 3), true);
                                            }
                                            for (byte index = 0; index < 8; ++index) {
                                                if (this.cardPositions[index][1] < 162) {
                                                    if (index == 0) {
                                                        int[] array =
                                                                this.cardPositions[index];
                                                        int n = 1;
                                                        array[n] = array[n] + 6;
                                                    } else if (this.cardPositions[index - 1][1] > 18) {
                                                        int[] array2 = this.cardPositions[index];
                                                        int n2 = 1;
                                                        array2[n2] = array2[n2] + 6;
                                                    }
                                                }
                                                if (this.cardPositions[0][1] >= 162 && index == 7) {
                                                    if (!this.hit && this.cardPositions[0][0] != 0) {
                                                        this.beats = 0;
                                                        // A miss costs 2 lives, floored at 0. Reaching 0
                                                        // ends the round at once, the same way as at tick
                                                        // 200.
                                                        this.lives = Math.max(this.lives - 2, 0);
                                                        if (this.lives == 0) {
                                                            this.confirmNo = true;
                                                            this.figure.setSequence(12, true);
                                                            --this.animTimer;
                                                        }
                                                    }
                                                    // Calls in the first 120 ticks pass true to
                                                    // shiftLanes and later ones pass false.
                                                    if (this.hitCount < 120) {
                                                        this.shiftLanes(true);
                                                    } else {
                                                        this.shiftLanes(false);
                                                    }
                                                    this.ended = false;
                                                    this.hit = false;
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
                                // Same scheme as case 2 at half speed: steps of 3, a stop at 156,
                                // 740 ticks, and true passed to shiftLanes for the first 600
                                // ticks.
                                if (!this.confirmNo && this.animTimer == 50) {
                                    if (this.hitCount == 0) {
                                        this.updateScene();
                                    }
                                    ++this.hitCount;
                                    if (this.hitCount == 740) {
                                        // Setting animTimer to 60 moves it off 50, so this block
                                        // stops.
                                        this.animTimer = 60;
                                    } else {
                                        if (this.frame % 10 == 0) {
                                            this.figure.setSequence( this.nextRandom((int) 3),true);
                                        }
                                        for (byte index = 0; index < 8; ++index) {
                                            if (this.cardPositions[index][1] < 156) {
                                                if (index == 0) {
                                                   int[] array = this.cardPositions[index];
                                                    int n = 1;
                                                    array[n] = array[n] + 3;
                                                } else if (this.cardPositions[index - 1][1] > 18) {
                                                   int[] array2 =  this.cardPositions[index];
                                                    int n2 =  1;
                                                    array2[n2] = array2[n2] + 3;
                                                }
                                            }
                                            if (this.cardPositions[0][1] >= 156 && index == 7) {
                                                if (!this.hit && this.cardPositions[0][0] != 0) {
                                                    this.beats = 0;
                                                    this.lives = Math.max(this.lives - 2, 0);
                                                }
                                                // elapsedFrames keeps the longest beats streak seen,
                                                // since beats resets to 0 on a miss.
                                                this.elapsedFrames = Math.max(this.elapsedFrames, this.beats);
                                                if (this.hitCount < 600) {
                                                    this.shiftLanes(true);
                                                } else {
                                                    this.shiftLanes(false);
                                                }
                                                this.ended = false;
                                                this.hit = false;
                                            }
                                        }
                                        // scrollOffset steps 0, 3, ..., 153 and then back to 0, 52
                                        // positions.
                                        if (this.scrollOffset < 153) {
                                            this.scrollOffset += 3;
                                        } else {
                                            this.scrollOffset = 0;
                                        }
                                    }
                                }
                                break;
                            case 50:
                                // lastSelection reaching 0 means the actor finished moving and the
                                // target tile is resolved.
                                if (this.lastSelection == 0 && !this.dateRevealed) {
                                    this.lastSelection = -1;
                                    this.inDialog = false;
                                    if (this.map[this.cursorRow * this.mapWidth + this.cursorCol] > 7 &&
                                            this.map[this.cursorRow * this.mapWidth + this.cursorCol] < 10) {
                                        // Tiles 8 and 9 give 3 and 4, which are then swapped: tile
                                        // 8 ends as 4 and tile 9 as 3. actionType - 3 selects the
                                        // moveTable row.
                                        this.actionType = this.map[this.cursorRow * this.mapWidth + this.cursorCol] - 5;
                                        this.actionIndex = this.nextRandom(10 );
                                        if (this.actionType == 3) {
                                            this.actionType = 4;
                                        } else {
                                            this.actionType = 3;
                                        }
                                        if (this.actionType == 3) {
                                            // gameTimes[0] stays in 0..200 and gameTimes[1] in
                                            // 0..100.
                                            this.gameTimes[0] = Math.max(Math.min(this.gameTimes[0] + moveTable[this.actionType - 3][this.actionIndex][0], 200), 0);
                                            this.gameTimes[1] = Math.max(Math.min(this.gameTimes[1] + moveTable[this.actionType - 3][this.actionIndex][1], 100), 0);
                                            if (this.actionIndex == 3) {
                                                this.resources[0] = Math.min(this.resources[0] + 10, 999);
                                            }
                                        } else {
                                            // Each resource is clamped to its own range: 0..999,
                                            // 0..99999, 0..100 and 0..999.
                                            this.resources[0] = Math.max(Math.min(this.resources[0] + moveTable[this.actionType - 3][this.actionIndex][0], 999), 0);
                                            this.resources[1] = Math.max(Math.min(this.resources[1] + moveTable[this.actionType - 3][this.actionIndex][1], 99999), 0);
                                            this.resources[2] = Math.max(Math.min(this.resources[2] + moveTable[this.actionType - 3][this.actionIndex][2], 100), 0);
                                            this.resources[3] = Math.max(Math.min(this.resources[3] + moveTable[this.actionType - 3][this.actionIndex][3], 999), 0);
                                            // Only an upper clamp applies here. bonusValues has 10
                                            // entries to match actionIndex from nextRandom(10).
                                            this.gameTimes[0] = Math.min(this.gameTimes[0] + bonusValues[this.actionIndex], 200);
                                        }
                                        this.animTimer = 0;
                                        this.subState = 51;
                                    } else if (this.map[this.cursorRow * this.mapWidth + this.cursorCol] == 12) {
                                        // The item slot comes from nextRandom(4), matching the
                                        // four itemCounts2 slots. Each count stops at 99.
                                        this.bestScore = this.nextRandom((int) 4 );
                                        if (this.itemCounts2[this.bestScore] < 99) {
                                            this.itemCounts2[this.bestScore] = (short) (this.itemCounts2[this.bestScore] + 1);
                                        }
                                        this.lastSelection = -1;
                                        this.inDialog = true;
                                        this.animTimer = 0;
                                        this.subState = 51;
                                    } else {
                                        this.firstFrame = true;
                                        this.lastSelection = -1;
                                        this.currentChoice = -1;
                                        this.subState = 0;
                                        this.nextState = 50;
                                    }
                                } else if (this.lastSelection == -1 && !this.dateRevealed) {
                                    // An empty gameTimes[1] forces lastKey positive, which sends
                                    // play back to subState 0. Nothing here resets lastKey.
                                    if (this.gameTimes[1] <= 0) {
                                        this.lastKey = 1;
                                    }
                                    if (this.lastKey > 0) {
                                        this.firstFrame = true;
                                        this.lastSelection = -1;
                                        this.currentChoice = -1;
                                        this.subState = 0;
                                        this.nextState = 50;
                                    } else if (this.resources[2] - this.gameTimes[1] > 20) {
                                        if (this.nextRandom((int) 100) < 30 && this.itemCounts2[0] > 0) {
                                            short[] array = this.itemCounts2;
                                            int n = 0 ;
                                            array[n] = (short) (array[n] - 1);
                                            // Using an item lowers the resource by its amount,
                                            // floored at 0.
                                            this.resources[2] = Math.max(this.resources[2] - 10, 0 );
                                            this.bestScore =  0;
                                            this.gaveItem = true;
                                            this.animTimer = 0;
                                            this.subState = 14;
                                        } else if (this.nextRandom((int) 100) < 20 && this.itemCounts2[1] > 0) {
                                            short[] array2 = this.itemCounts2;
                                            int n2 = 1;
                                            array2[n2] = (short) (array2[n2] - 1);
                                            this.resources[2] = Math.max(this.resources[2] - 15, 0);
                                            this.bestScore = 1;
                                            this.gaveItem = true;
                                            this.animTimer = 0;
                                            this.subState   = 14;
                                        } else {
                                            this.dateRevealed = true;
                                            this.canAct = true;
                                        }
                                    } else if (this.resources[0] - this.gameTimes[0] > 20) {
                                        if (this.nextRandom((int) 100) < 20 && this.itemCounts2[2] > 0) {
                                            short[] array3 = this.itemCounts2;
                                            int n3 = 2;
                                            array3[n3] = (short) (array3[n3] - 1);
                                            this.resources[0] = Math.max(this.resources[0] - 10, 0);
                                            // Item 2 records bestScore 3 and item 3 records
                                            // bestScore 2.
                                            this.bestScore = 3;
                                            this.gaveItem = true;
                                            this.animTimer = 0;
                                            this.subState = 14;
                                        } else if (this.nextRandom((int) 100) < 20 && this.itemCounts2[3] > 0) {
                                            short[] array4 = this.itemCounts2;
                                            int n4 = 3;
                                            array4[n4] = (short) (array4[n4] - 1);
                                            this.resources[0] = Math.max(this.resources[0] - 20, 0);
                                            this.bestScore = 2;
                                            this.gaveItem = true;
                                            this.animTimer = 0;
                                            this.subState = 14;
                                        } else {
                                            this.dateRevealed = true;
                                            this.canAct = true;
                                        }
                                    } else {
                                        this.dateRevealed = true;
                                        this.canAct = true;
                                    }
                                }
                                // Here || applies: lastSelection counts down whenever either actor
                                // coordinate is on its grid.
                                if (this.actorX % 16 == 0 || this.actorY % 8 == 0) {
                                    if (this.lastSelection >= 0) {
                                        --this.lastSelection;
                                    }
                                }
                                // difficulty2 picks the actor's direction, with the same 4:2 steps
                                // as the camera. Its initial value 3 moves by -4 and -2.
                                if (this.lastSelection > 0) {
                                    switch (this.difficulty2) {
                                        case 0:
                                            this.actorX += 4;
                                            this.actorY -= 2;
                                            break;
                                        case 1:
                                            this.actorX -= 4;
                                            this.actorY += 2;
                                            break;
                                        case 2:
                                            this.actorX += 4;
                                            this.actorY += 2;
                                            break;
                                        case 3:
                                            this.actorX -= 4;
                                            this.actorY -= 2;
                                    }
                                }
                        }
                        break;
                }
                // serviceRepaints blocks until the requested paint is done, so the measured
                // frameTime includes drawing.
                this.repaint();
                this.serviceRepaints();
                this.frameTime = System.currentTimeMillis() - this.frameStart;
                // Object.wait must be called while holding this object's monitor, or it throws
                // IllegalMonitorStateException. A notify on this canvas wakes the loop before the
                // full wait ends.
                synchronized (this) {
                    // The guard keeps the wait argument at 1 ms or more. wait(0) would block until
                    // notified, and a negative value throws. A 30 ms frame waits 70 ms, capping
                    // the loop at about ten ticks per second.
                    if (this.frameTime < 100) {
                        this.wait(100 - this.frameTime);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop. stopGame below still runs after the message is printed.
            System.out.println("GameCanvas - run() error: " + e);
        }
        this.stopGame();
    }

    /**
     * Key releases are ignored.
     */
    public final void keyReleased(int n) {
    }
}
