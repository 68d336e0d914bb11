import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public byte mode;
    private boolean paused = false;
    private boolean canStart = false;
    public AnimationPlayer figure;
    private short figureOffset = 128;
    private byte gameState;
    private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Image backgroundImage;
    private boolean inDialog = false;
    private String inputText = "";
    private static final short[][] pairTable = {{0, 3}, {1, 80}, {2, 95}, {1, 110}, {2, 125}, {1, 150}, {2, 175}, {1, 200}, {2, 240}, {0, 0}};
    private static final String[] labels = {"\u77ed\u4fe1\u652f\u6301", "\u4eba\u6c14", "\u9b45\u529b"};
    private static final byte[] levelTable = new byte[]{2, 10, 15, 20, 25, 30, 35, 40, 45, 50};
    private static final byte[] priceTable = new byte[]{20, 20, 25, 25, 28, 28, 30, 30, 35, 40};
    private int[][] markerPositions = new int[2][16];
    private static final String[] menuNames = {"\u8361\u79cb\u5343", "\u82b1\u88d9\u5b50", "\u521d\u604b", "\u53db\u9006",
            "\u543b"};
    private static final byte[] colorIndex = new byte[]{14, 13, 4, 4};
    private short[] itemCounts = new short[4];
    private static final short[] distanceTable = new short[]{0, 400, 600, 800, 1200, 1400};
    private int bonusScore;
    private boolean tutorialMode = false;
    private int combo;
    private Image arrowImage;
    private int animFrame;
    private int rivalSickDays = -1;
    private Image cursorImage;
    private Image hospitalImage;
    private boolean rideTaken = false;
    private static final String[] effectNames = {"\u4eba\u6c14", "\u91d1\u94b1", "\u5065\u5eb7", "\u9b45\u529b",
            "\u5065\u5eb7-10", "\u5065\u5eb7-15", "\u4eba\u6c14-10", "\u4eba\u6c14-20"};
    private static short[][] costTable = {{0, 0, 0, 0}, {200, 500, 800, 1000}, {500, 1000, 1200, 1500},
            {2000, 2500, 3000, 3500}, {3000, 3500, 4000, 5000}};
    private int month = 1;
    private int day = 1;
    private int weekday = 0;
    private int hour = 6;
    private int nextState;
    private int actionType = -1;
    private int actionIndex = -1;
    private boolean dateRevealed = false;
    private boolean canAct = true;
    public int cameraMinY = -96;
    public int cameraMaxY = 304;
    private String[] dialogLines = new String[169];
    private String[] labels2 = new String[78];
    private static final char[] weekdayChars = new char[]{'\u4e00', '\u4e8c', '\u4e09', '\u56db', '\u4e94', '\u516d', '\u65e5'};
    private int actorX = -96;
    private int actorY = 304;
    private int[] resources = new int[]{50, 1000, 100, 50};
    private int[] gameTimes = new int[]{200, 0};
    public byte defaultIndex = -1;
    private boolean feverMode = false;
    private boolean popularityRising = false;
    private byte savedMode;
    private int bonusTimer;
    private static final int[] songOffsets = {0, 69, 99, 129, 149};
    private byte[] laneTypes = {1, 3, 1, 2, 2, 1, 3, 2};
    private int[][] cardPositions = new int[8][2];
    private int animTimer;
    private int beats;
    private int cost;
    private int lives = 20;
    private boolean hit = false;
    private boolean active = false;
    private int pendingSelection = -1;
    private int boostTurns = -1;
    private int bonusTime;
    private int bonusCount;
    private int attackType;
    private boolean autoMove = false;
    private int[] counters2 = {4, 0, 0, 0, 0};
    private boolean confirmYes = false;
    private boolean confirmNo = false;
    private byte animPhase;
    private byte cursorRow2;
    public static Image[] images;
    private Image[] loadingFrames = new Image[3];
    private byte bgType;
    public int animWidth;
    public int animHeight;
    private int bestScore;
    private int pageIndex;
    private int frame;
    public int currentChoice = -1;
    public boolean firstFrame = true;
    private int lastSelection = -1;
    private boolean gaveItem = false;
    private String message;
    private int itemOffset;
    private byte dialogueIndex;
    private int[] choices;
    private byte[] bodyData;
    private int elapsedFrames;
    private int difficulty;
    private int gameLevel;
    private int cursorY;
    private boolean confirmPressed = false;
    private boolean isEditing = false;
    private char[] initials = new char[3];
    private byte initialCount;
    private int chosenIndex;
    private int chosenCount;
    private byte subState;
    private byte saveNoticeTimer;

    public final void paint(Graphics g) {
        g.setFont(smallFont);
        switch (gameState) {
            case 0: {
                g.setColor(16777215);
                g.fillRect(0, 0, 176, 204);
                try {
                    final int pict_num = loadingFrames.length - 1;
                    if (loadingFrames[0] != null) {
                        g.drawImage(loadingFrames[0], 0, 0, 20);
                    } else if (loadingFrames[1] != null) {
                        g.drawImage(loadingFrames[1], 0, 0, 20);
                    }
                    if (0 == bgType) {
                        loadingFrames[0] = Image.createImage("/pre0.png");
                        loadingFrames[1] = Image.createImage("/pre1.png");
                        loadingFrames[pict_num] = Image.createImage("/pre" + pict_num + ".png");
                    } else if (bgType == 10) {
                        loadingFrames[0] = null;
                    } else if (bgType == 20) {
                        loadingFrames[1] = null;
                        for (int j2 = 0; j2 < 12; ++j2) {
                            markerPositions[0][j2] = (short) nextRandom(176);
                            markerPositions[1][j2] = (short) nextRandom(68);
                        }
                        // the last four markers must land below y = 102
                        for (int j2 = 12; j2 < 16; ++j2) {
                            markerPositions[0][j2] = (short) nextRandom(176);
                            markerPositions[1][j2] = (short) nextRandom(136);
                            if (markerPositions[1][j2] < 102) {
                                j2--;
                            }
                        }
                        for (int j2 = 0; j2 < pict_num; ++j2) {
                            loadingFrames[j2] = null;
                        }
                        gameState = 5;
                    }
                    bgType++;
                } catch (Exception exception) {
                }
                break;
            }
            case 5: {
                drawLoadingScreen(g);
                break;
            }
            case 10: {
                g.setColor(0);
                g.fillRect(0, 0, 176, 204);
                drawTilesAndSprites(g);
                g.setClip(0, 0, 176, 204);
                g.drawImage(backgroundImage, 5, 10, 0);
                figure.draw(g, 88, 110 + figureOffset, 0);
                g.setClip(0, 0, 176, 204);
                if (frame % 4 > 1) {
                    g.setColor(16777215);
                    g.drawString("\u6309\u53f3\u8f6f\u952e\u7ee7\u7eed", 173, 199, 40);
                }
                break;
            }
            case 11: {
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
                drawMenuOptions(g);
                // "saved" banner opens, holds, then closes
                if (saveNoticeTimer > 0) {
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
                for (int i = combo; i < (combo == 0 ? 9 : creditsText.length); i++) {
                    if (combo == 0) {
                        g.drawString(creditsText[i], 15, 5 + 20 * i, 0);
                    } else {
                        g.drawString(creditsText[i], 15, 5 + 20 * (i - 9), 0);
                    }
                }
                if (frame % 2 == 0) {
                    if (combo == 0) {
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
            case 45: { //暂停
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
                        if (resources[0] == 0 || resources[2] == 0) {
                            setImageSet(6);
                            animTimer = 0;
                            figure.setSequence(12, true);
                            subState = 3;
                            break;
                        }
                        if (dateRevealed && weekday == 6 && canAct) {
                            setEffect(33, 6);
                            weekday = 0;
                            day++;
                            hour = 6;
                            // check this week's entry requirement for the contest
                            if (bonusTime < 9) {
                                switch (pairTable[bonusTime][0]) {
                                    case 0:
                                        if (bonusScore >= pairTable[bonusTime][1]) {
                                            canStart = true;
                                        } else {
                                            canStart = false;
                                        }
                                        break;
                                    case 1:
                                        if (resources[0] >= pairTable[bonusTime][1]) {
                                            canStart = true;
                                        } else {
                                            canStart = false;
                                        }
                                        break;
                                    case 2:
                                        if (resources[3] >= pairTable[bonusTime][1]) {
                                            canStart = true;
                                        } else {
                                            canStart = false;
                                        }
                                        break;
                                }
                            } else {
                                if (resources[0] + resources[3] >= 550 && bonusScore >= 55) {
                                    canStart = true;
                                } else {
                                    canStart = false;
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
                            if (pendingSelection > 0) {
                                pendingSelection--;
                            }
                            if (pendingSelection == 0) {
                                pendingSelection = -1;
                            }
                            if (boostTurns > 0) {
                                boostTurns--;
                            }
                            if (boostTurns == 0) {
                                boostTurns = -1;
                            }
                            if (hour >= 18) {
                                hour = 6;
                                day++;
                                weekday++;
                                if (rivalSickDays > 0) rivalSickDays--;
                                if (rivalSickDays == 0) {
                                    gameTimes[1] = 100;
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
                        updateTileAt(false, cameraMinY, cameraMaxY);
                        paintViewAt(g, cameraMinY, cameraMaxY);
                        final boolean draw = false;
                        drawObjects(g, cameraMinY, cameraMaxY, draw);
                        drawDate(g, draw);
                        g.setClip(0, 0, 176, 204);
                        if (boostTurns > 0) {
                            if (frame % 2 == 0) {
                                g.setColor(255, 0, 0);
                            } else {
                                g.setColor('\u00f6', '\u00db','\u000e');
                            }
                        } else {
                            g.setColor('\u00f6', '\u00db','\u000e');
                        }
                        g.fillRect(136, 182, 39, 21);
                        g.fillRect(0, 182, 39, 21);
                        g.setColor(0);
                        for (byte i = 0; i < 1; i++) {
                            g.drawRect(136 + i, 182 + i, 39 - (i << 1), 21 - (i << 1));
                            g.drawRect(0 + i, 182 + i, 39 - (i << 1), 21 - (i << 1));
                        }
                        g.drawString("" + bonusScore + "\u4e07", 20, 185, 17);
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
                                    if (beats == 4) {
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
                                        g.drawString(menuNames[chosenIndex] + chosenCount, 90, 184, 20);
                                        if(beats >= 3) {
                                            for (byte d = 2; d >= 0; --d) {
                                                int digit = (beats % pow10(d + 1) / pow10(d));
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
                                        bonusScore++;
                                    } else {
                                        resources[0] = Math.max(resources[0] - 5, 0);
                                    }
                                    currentChoice = -1;
                                    firstFrame = true;
                                    lastSelection = -1;
                                    subState = 50;
                                    updateScene();
                                }
                            }
                        } else if (this.active) {
                            paintViewAt(g, cameraMinY, cameraMaxY);
                            drawObjects(g, cameraMinY, cameraMaxY, false);
                            drawDialog(g, false, false, false, inputText + "\uff01\u6211\u4eec\u6c38\u8fdc\u652f\u6301\u4f60\uff01" + " \u91d1\u94b1+800", false);
                        } else {
                            paintViewAt(g, cameraMinY, cameraMaxY);
                            drawObjects(g, cameraMinY, cameraMaxY, false);
                            drawDialog(g, confirmPressed, true, true, "\u60a8\u662f\u5426\u8981\u4e3a\u81ea\u5df1\u62c9\u7968\uff1f", false);
                        }
                        g.setClip(0, 0, 176, 204);
                        break;
                    }
                    case 98:
                        paintViewAt(g, cameraMinY, cameraMaxY);
                        drawObjects(g, cameraMinY, cameraMaxY, false);
                        if (animTimer <= 9) {
                            if (animTimer < 9) animTimer++;
                            if (bonusTime < 9) {
                                drawDialog(g, false, false, false, "\u5de6\u4e0b\u89d2\u662f\u77ed\u4fe1\u652f\u6301\u7387\u3002\u62c9\u7968\u6210\u529f+1\u4e07\uff0c\u672c\u5468" + labels[pairTable[bonusTime][0]], false);
                            } else {
                                drawDialog(g, false, false, false, "\u6700\u540e\u4e00\u5468\u4e86\uff0c\u672c\u5468\u4eba\u6c14+\u9b45\u529b\u8981\u5230\u8fbe550\u4ee5\u4e0a\u3002", false);
                            }
                            break;
                        }
                        if (animTimer == 10) {
                            if (bonusTime == 0) drawDialog(g, false, false, false, "\u5230\u8fbe" + pairTable[bonusTime][1] + "\u4e07\u4ee5\u4e0a\uff0c\u53ef\u53c2\u52a0\u6bd4\u8d5b\uff01\u8d5b\u540e\u53ef\u83b7\u5956\u91d1\u3002", false);
                            else if (bonusTime < 9) drawDialog(g, false, false, false, "\u5230\u8fbe" + pairTable[bonusTime][1] + "\u4ee5\u4e0a\uff0c\u53ef\u53c2\u52a0\u6bd4\u8d5b\uff01\u8d5b\u540e\u53ef\u83b7\u5956\u91d1\u3002", false);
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
                        currentChoice = -1;
                        firstFrame = true;
                        subState = 0;
                        break;
                    case 3:
                        if (animTimer < 20) {
                            animTimer++;
                            g.setClip(0, 0, 176, 204);
                            drawFrame(g, false);
                            drawWrappedText(g, outcomeTexts[3][1], 4, 145, 168, 57, 0);
                            g.drawImage(cursorImage, 88, 10, 17);
                            break;
                        }
                        if (animTimer < 40) {
                            g.setClip(0, 0, 176, 204);
                            drawFrame(g, true);
                            drawWrappedText(g, outcomeTexts[3][3], 4, 145, 168, 57, 0);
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
                                drawWrappedText(g, "\u5927\u5bb6\u597d\uff0c\u6211\u7684\u540d\u5b57\u53eb" + inputText + "\uff0c\u8bf7\u5927\u5bb6\u591a\u591a\u652f\u6301\u6211\uff01", 4, 145, 168, 57, 0);
                                break;
                            } else if (animTimer < 40) {
                                animTimer++;
                                drawFrame(g, false);
                                drawWrappedText(g, inputText + "\uff0c\u4e3a\u4e86\u8d62\u5f97\u6bd4\u8d5b\u80dc\u5229\uff0c\u4eba\u6c14\u975e\u5e38\u91cd\u8981\u3002", 4, 145, 168, 57, 0);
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
                                cursorY = 0;
                                gameLevel = 0;
                                difficulty = 0;
                                subState = 52;
                                break;
                            } else if (animTimer < 80) {
                                animTimer++;
                                drawFrame(g, false);
                                drawWrappedText(g, "\u975e\u5e38\u597d\uff0c\u63a5\u4e0b\u6765\u6f14\u594f\u4e00\u4e0b\u6b4c\u66f2\u5427\uff01\u5230\u9ec4\u7ebf\u5c31\u8981\u6309\u54e6\uff01", 4, 145, 168, 57, 0);
                                g.drawImage(cursorImage, 88, 16, 17);
                                break;
                            } else if (animTimer == 80) {
                                beats = 0;
                                for (int j2 = 0; j2 < 8; j2++) {
                                    cardPositions[j2][0] = 0;
                                    cardPositions[j2][1] = 0;
                                    laneTypes[j2] = (byte) nextRandom(4);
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
                        for (byte m = 0; m < initialCount; m++) {
                            g.drawChar(initials[m], 5 + m * 18 + 56, 27, 0);
                        }
                        g.setFont(smallFont);
                        g.drawRect(6 + 24 * animPhase, 60 + 22 * cursorRow2, 17, 18);
                        drawButtons(g, confirmPressed, isEditing, 25, 174, 106, 174);
                        break;
                    case 5:
                        g.setClip(0, 0, 176, 204);
                        if (gaveItem) {
                            g.setColor(238, 77, 155);
                            g.fillRect(0, 0, 176, 204);
                            g.setColor(200, 45, 107);
                            g.fillRoundRect(56, 5, 64, 27, 8, 8);
                            g.setColor(255, 255, 255);
                            g.drawString(message, 88, 9, 17);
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
                                            int digit = (gameTimes[k] % pow10(m + 1) / pow10(m));
                                            g.setClip(81 + (Math.abs(m - 2) << 4), 46 + (k << 5), 16, 16);
                                            g.drawImage(images[6], 81 + (Math.abs(m - 2) << 4) - (digit << 4), 46 + (k << 5), 0);
                                        }
                                        break;
                                    case 1:
                                        g.drawString("\u5065\u5eb7\u5ea6", 12, 46 + (k << 5), 0);
                                        for (byte m = 2; m >= 0; --m) {
                                            int digit = (gameTimes[k] % pow10(m + 1) / pow10(m));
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
                            g.drawString(inputText, 80, 10, 0);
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
                                    if (actionType > 0) drawWrappedText(g, dialogLines[songOffsets[actionType] + 10 + actionIndex], 4, 145, 168, 57, 0);
                                    else drawWrappedText(g, dialogLines[23 + actionIndex], 4, 145, 168, 56, 0);
                                } else if (actionType > 0) drawWrappedText(g, dialogLines[songOffsets[actionType] + 20 + actionIndex], 4, 145, 168, 57, 0);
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
                                            gameTimes[1] = 100;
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
                                    cameraMinY = 64;
                                    cameraMaxY = 416;
                                    animWidth = 38;
                                    animHeight = 28;
                                    defaultIndex = 2;
                                    firstFrame = true;
                                }
                                animTimer = 0;
                                if (attackType == 3) {
                                    bonusTimer = 33;
                                    autoMove = true;
                                } else if (attackType == 5) {
                                    bonusTimer = 9;
                                    autoMove = true;
                                } else if (attackType == 7) {
                                    bonusTimer = 8;
                                    autoMove = true;
                                } else if (attackType == 2) {
                                    for (byte k = 1; k <= 4; k++) {
                                        if (counters2[k] < 4) {
                                            counters2[k]++;
                                            break;
                                        }
                                    }
                                } else if (attackType == 1) {
                                    boostTurns = 1;
                                } else if (attackType == 4) {
                                    pendingSelection = 2;
                                } else if (attackType == 6) {
                                    bonusCount = 1;
                                }
                                setImageSet(0);
                                attackType = 0;
                                inDialog = false;
                                animTimer = 0;
                                currentChoice = -1;
                                if (bonusTimer > 0) {
                                    subState = 0;
                                } else {
                                    firstFrame = true;
                                    subState = 50;
                                    lastSelection = -1;
                                }
                            }
                            break;
                        } else {
                            paintViewAt(g, cameraMinY, cameraMaxY);
                            drawObjects(g, cameraMinY, cameraMaxY, false);
                            drawDialog(g, false, false, false, dialogLines[songOffsets[actionType] + actionIndex], false);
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
                                    drawWrappedText(g, "\u6bd4\u8d5b\u8981\u6c42\uff1a  \u5269\u4f59" + priceTable[bonusTime] + "\u4e2a\u4ee5\u4e0a\u7684\u65b9\u683c\u3002 " + "\u6700\u9ad8\u8fde\u51fb" + levelTable[bonusTime] + "\u6b21\u4ee5\u4e0a\u3002", 16, 35, 142, 95, 0);
                                } else if (animTimer == 40) {
                                    drawFrame(g);
                                    g.setColor(238, 77, 155);
                                    g.fillRect(14, 34 + (bestScore << 4), 147, 17);
                                    g.setColor(0);
                                    g.drawString("\u66f2\u76ee\u5217\u8868", 88, 12, 17);
                                    g.drawString("" + (pageIndex + 1) + " / " + ((menuNames.length % 6 == 6) ? (menuNames.length / 6) : (menuNames.length / 6 + 1)), 161, 15, 24);
                                    for (byte m = 0; m < 3; m++) {
                                        g.drawRect(11 + m, 30 + m, 152 - (m << 1), 105 - (m << 1));
                                    }
                                    g.setColor(245, 153, 177);
                                    g.fillRect(2, 162, 172, 40);
                                    if (counters2[bestScore + pageIndex * 6] < 4) {
                                        g.setColor(0);
                                        drawWrappedText(g, "\u4e0d\u80fd\u8868\u6f14\u6b64\u66f2\u76ee\u3002", 4, 164, 168, 38, 0);
                                    } else {
                                        g.setColor(0);
                                        drawWrappedText(g, "\u53ef\u4ee5\u8868\u6f14\u6b64\u66f2\u76ee\uff01", 4, 164, 168, 38, 0);
                                    }
                                    for (byte m = 0; m < ((menuNames.length - pageIndex * 6 >= 6) ? 6 : (menuNames.length - pageIndex * 6)); m++) {
                                        g.drawString(menuNames[m + pageIndex * 6], 16, 34 + (m << 4), 0);
                                        for (byte b = 0; b < 4; b++) {
                                            g.setColor(255, 0, 0);
                                            if (b < counters2[m + pageIndex * 6]) g.fillRoundRect(70 + b * 20, 34 + (m << 4), 18, 12, 6, 6);
                                            g.setColor(0);
                                            g.drawRoundRect(70 + b * 20, 34 + (m << 4), 18, 12, 6, 6);
                                        }
                                    }
                                    if (confirmYes) {
                                        drawDialog(g, confirmPressed, true, true, "\u60a8\u662f\u5426\u8981\u8868\u6f14\u6b64\u66f2\u76ee\uff1f", false);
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
                                        if (m < priceTable[bonusTime]) g.setColor(255, 0, 0);
                                        else g.setColor(255, 255, 0);
                                        g.fillRect(7 + m * 3, 193, 2, 5);
                                    }
                                    g.setColor(102,17,81);
                                    g.fillRoundRect(145, 181, 30, 19, 5, 5);
                                    g.setColor(255,255,0);
                                    g.drawRoundRect(144, 180, 31, 20, 6, 6);
                                    g.setColor(255, 255, 0);
                                    g.drawString("" + elapsedFrames, 150, 182, 20);
                                    if(beats >= 3) {
                                        for (byte d = 2; d >= 0; --d) {
                                            int digit = (beats % pow10(d + 1) / pow10(d));
                                            g.setClip(20 + (Math.abs(d - 2) << 4), 45, 16, 16);
                                            g.drawImage(images[6], 20 + (Math.abs(d - 2) << 4) - (digit << 4), 45, 0);
                                        }
                                    }
                                } else if (animTimer == 60) {
                                    drawFrame(g);
                                    if (lives >= priceTable[bonusTime] && elapsedFrames >= levelTable[bonusTime]) {
                                        drawWrappedText(g, "\u6bd4\u8d5b\u7ed3\u679c\uff1a  \u5269\u4f59" + lives + "\u4e2a\u65b9\u683c\u3002 " + "\u6700\u9ad8\u8fde\u51fb" + elapsedFrames + "\u6b21\u3002", 16, 35, 142, 95, 0);
                                    } else if (lives + (bonusScore - bonusTime * 15) / 5 >= priceTable[bonusTime] && elapsedFrames >= levelTable[bonusTime] && bonusScore >= (bonusTime + 1) * 15) {
                                        drawWrappedText(g, "\u6bd4\u8d5b\u7ed3\u679c\uff1a  \u5269\u4f59\u65b9\u683c\u4e0d\u591f\uff0c\u652f\u6301\u7387\u62b5\u7528\u3002  \u901a\u8fc7\uff01", 16, 35, 142, 95, 0);
                                        lives = Math.min(lives + (bonusScore - bonusTime * 15) / 5, 40);
                                        bonusScore = (bonusScore - bonusTime * 15) / 5;
                                    } else {
                                        drawWrappedText(g, "\u6bd4\u8d5b\u7ed3\u679c\uff1a  \u5269\u4f59" + lives + "\u4e2a\u65b9\u683c\u3002 " + "\u6700\u9ad8\u8fde\u51fb" + elapsedFrames + "\u6b21\u3002 \u4e0d\u901a\u8fc7\uff01", 16, 35, 142, 95, 0);
                                    }
                                }
                            }
                            if (confirmNo) {
                                animTimer--;
                                if (animTimer < 30) {
                                    drawFrame(g, true);
                                    if (lives >= priceTable[bonusTime] && bonusTime == 9 && elapsedFrames >= levelTable[bonusTime]) {
                                        if (animTimer == 28) {
                                            animTimer++;
                                        }
                                        drawWrappedText(g, "\u5728\u8fd9\u91cc\u6211\u8981\u611f\u8c22\u6240\u6709\u652f\u6301\u6211\u7684\u4eba\uff0c\u8c22\u8c22\u4f60\u4eec\uff01", 4, 145, 168, 57, 0);
                                        drawParticles(g);
                                    } else if (lives >= priceTable[bonusTime] * 7 / 5 && bonusTime < 9 && elapsedFrames >= levelTable[bonusTime]) {
                                        drawWrappedText(g, outcomeTexts[1][3], 4, 145, 168, 57, 0);
                                    } else if (lives >= priceTable[bonusTime] && bonusTime < 9 && elapsedFrames >= levelTable[bonusTime]) {
                                        drawWrappedText(g, outcomeTexts[0][3], 4, 145, 168, 57, 0);
                                    } else {
                                        drawWrappedText(g, outcomeTexts[2][3], 4, 145, 168, 57, 0);
                                    }
                                } else {
                                    drawFrame(g, false);
                                    if (lives >= priceTable[bonusTime] && bonusTime == 9 && elapsedFrames >= levelTable[bonusTime]) {
                                        drawWrappedText(g, "\u4eca\u5e74\u7684\u51a0\u519b\u4ea7\u751f\u4e86\uff0c\u5979\u5c31\u662f" + inputText, 4, 145, 168, 57, 0);
                                        if (animTimer == 30) {
                                            playSound(0, -1, true);
                                        }
                                    } else if (lives >= priceTable[bonusTime] * 7 / 5 && elapsedFrames >= levelTable[bonusTime]) {
                                        drawWrappedText(g, outcomeTexts[1][mode], 4, 145, 168, 57, 0);
                                        if (animTimer == 30) {
                                            figure.setSequence(colorIndex[1], true);
                                        }
                                    } else if (lives >= priceTable[bonusTime] && elapsedFrames >= levelTable[bonusTime]) {
                                        drawWrappedText(g, outcomeTexts[0][mode], 4, 145, 168, 57, 0);
                                        if (animTimer == 30) {
                                            figure.setSequence(colorIndex[0], true);
                                        }
                                    } else {
                                        drawWrappedText(g, outcomeTexts[2][mode], 4, 145, 168, 57, 0);
                                        if (animTimer == 30) {
                                            figure.setSequence(colorIndex[2], true);
                                        }
                                    }
                                    g.drawImage(cursorImage, 88, 16, 17);
                                }
                                if (animTimer <= 0) {
                                    if (lives >= priceTable[bonusTime] && elapsedFrames >= levelTable[bonusTime]) {
                                        resources[1] = Math.min(resources[1] + (bonusTime + 1) * 1000, 99999);
                                        currentChoice = -1;
                                        bonusTime++;
                                        inDialog = false;
                                        setImageSet(0);
                                        gameTimes[0] = 200;
                                        subState = 98;
                                        updateScene();
                                    } else {
                                        currentChoice = -1;
                                        inDialog = false;
                                        figure.setSequence(4, true);
                                        subState = 3;
                                        updateScene();
                                    }
                                }
                            }
                        } else {
                            paintViewAt(g, cameraMinY, cameraMaxY);
                            drawObjects(g, cameraMinY, cameraMaxY, false);
                            if (canStart) {
                                drawDialog(g, false, false, false, inputText + "\u6ce8\u610f\u4e86\uff01\u4eca\u5929\u662f\u6bd4\u8d5b\u65e5\u3002", false);
                            } else {
                                drawDialog(g, false, false, false, inputText + "\u592a\u53ef\u60dc\u4e86\uff01\u4f60\u6ca1\u6709\u8fbe\u5230\u53c2\u8d5b\u8981\u6c42\u3002", false);
                            }
                        }
                        g.setClip(0, 0, 176, 204);
                        break;
                    case 8:
                        g.setClip(0, 0, 176, 204);
                        if (inDialog) {
                            if (!confirmYes && !confirmNo && animTimer < 20) {
                                animTimer++;
                                drawFrame(g, true);
                                drawWrappedText(g, "\u6211\u5bf9\u8fd9\u6b21\u8d2d\u7269\u671f\u5f85\u5df2\u4e45\u4e86,\u8c01\u4e5f\u522b\u60f3\u548c\u6211\u62a2\uff01", 4, 145, 168, 57, 0);
                            }
                            if (animTimer == 20) {
                                int c = 0;
                                int shopLevel;
                                if (bonusTime < 5) {
                                    shopLevel = 0;
                                } else if (bonusTime < 8) {
                                    shopLevel = 1;
                                } else {
                                    shopLevel = 2;
                                }
                                drawFrame(g);
                                g.setColor(238, 77, 155);
                                g.fillRect(14, 35 + (bestScore << 4), 146, 17);
                                g.setColor(0);
                                g.drawString("\u7269\u54c1\u5217\u8868", 88, 9, 17);
                                g.drawString("\u91d1\u94b1\u6570 " + resources[1], 88, 140, 17);
                                g.drawString("" + (pageIndex + 1) + " / " + ((shopNames[shopLevel].length % 6 == 0) ? (shopNames[shopLevel].length / 6) : (shopNames[shopLevel].length / 6 + 1)), 161, 12, 24);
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
                                for (int m = 0; m < ((shopNames[shopLevel].length - pageIndex * 6 >= 6) ? 6 : (shopNames[shopLevel].length - pageIndex * 6)); m++) {
                                    g.drawString(shopNames[shopLevel][m + pageIndex * 6], 16, 35 + (m << 4), 0);
                                    if (shopItems[shopLevel][m + pageIndex * 6][0] < 4) {
                                        g.drawString(effectNames[shopItems[shopLevel][m + pageIndex * 6][0]] + "+" + shopItems[shopLevel][m + pageIndex * 6][1], 98, 35 + (m << 4), 0);
                                        g.drawString("" + shopItems[shopLevel][m + pageIndex * 6][2], 70, 35 + (m << 4), 0);
                                    } else g.drawString("" + shopItems[shopLevel][m + pageIndex * 6][2], 100, 35 + (m << 4), 0);
                                }
                                if (confirmYes) {
                                    if (resources[1] >= shopItems[shopLevel][bestScore + pageIndex * 6][2]) {
                                        if (shopItems[shopLevel][bestScore + pageIndex * 6][0] < 4) drawDialog(g, confirmPressed, confirmYes, true, "\u662f\u5426\u8981\u8d2d\u6b64\u5546\u54c1\uff1f", false);
                                        else drawDialog(g, confirmPressed, confirmYes, true, "\u6b64\u5546\u54c1\u529f\u6548\u4e3a" + effectNames[shopItems[shopLevel][bestScore + pageIndex * 6][0]], false);
                                    } else drawDialog(g, confirmPressed, confirmYes, true, "\u91d1\u94b1\u4e0d\u8db3\uff01", false);
                                }
                            }
                            if ((confirmYes || confirmNo) && animTimer < 20) {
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
                                    currentChoice = -1;
                                    firstFrame = true;
                                    lastSelection = -1;
                                    subState = 50;
                                }
                            }
                        } else {
                            paintViewAt(g, cameraMinY, cameraMaxY);
                            drawObjects(g, cameraMinY, cameraMaxY, false);
                            drawDialog(g, confirmPressed, true, true, "\u662f\u5426\u8981\u8fdb\u5165\u5546\u5e97\uff1f", false);
                        }
                        g.setClip(0, 0, 176, 204);
                        break;
                    case 9:
                        g.setClip(0, 0, 176, 204);
                        if (inDialog) {
                            if (animTimer < 30 && !confirmYes && !confirmNo) {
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
                                g.setColor('\u00f6', '\u00db','\u000e');
                                g.fillRect(0, 182, 60, 21);
                                g.fillRect(136, 182, 39, 21);
                                g.setColor(0);
                                for (byte m = 0; m < 1; m++) {
                                    g.drawRect(136 + m, 182 + m, 39 - (m << 1), 21 - (m << 1));
                                    g.drawRect(0 + m, 182 + m, 60 - (m << 1), 21 - (m << 1));
                                }
                                g.drawString("\u8fd4\u56de", 156, 185, 17);
                                g.drawString("\u00a5" + resources[1], 30, 185, 17);
                                if (confirmYes) {
                                    if (resources[1] >= cost) {
                                        drawDialog(g, confirmPressed, confirmYes, true, "\u5230\u6b64\u7ad9\u9700\u8981\u91d1\u94b1\u6570" + cost + " \uff01", false);
                                    } else {
                                        drawDialog(g, confirmPressed, confirmYes, true, "\u91d1\u94b1\u4e0d\u8db3\uff01", false);
                                    }
                                }
                            }
                            if ((confirmYes || confirmNo) && animTimer < 30) {
                                animTimer--;
                                drawFrame(g, true);
                                if (confirmNo) {
                                    drawWrappedText(g, "\u6211\u8fd8\u662f\u575a\u6301\u81ea\u5df1\u8d70\u8def\u5427\uff01\u53c8\u7701\u94b1\u53c8\u51cf\u80a5\u4e00\u4e3e\u4e24\u5f97\uff01", 4, 145, 168, 57, 0);
                                } else {
                                    drawWrappedText(g, "\u8ba9\u6211\u8282\u7701\u66f4\u591a\u65f6\u95f4,\u83b7\u5f97\u5b9d\u8d35\u4eba\u6c14.\u51fa\u53d1\u5427\uff01", 4, 145, 168, 57, 0);
                                }
                                if (animTimer <= 0) {
                                    if (confirmYes) {
                                        rideTaken = true;
                                    }
                                    firstFrame = true;
                                    setImageSet(0);
                                    currentChoice = -1;
                                    inDialog = false;
                                    subState = 0;
                                }
                            }
                        } else {
                            paintViewAt(g, cameraMinY, cameraMaxY);
                            drawObjects(g, cameraMinY, cameraMaxY, false);
                            drawDialog(g, confirmPressed, true, true, "\u662f\u5426\u8981\u8fdb\u5165\u8f66\u7ad9\uff1f", false);
                        }
                        g.setClip(0, 0, 176, 204);
                        break;
                    case 10:
                        g.setClip(0, 0, 176, 204);
                        if (inDialog) {
                            if (!confirmYes && !confirmNo && animTimer < 20) {
                                animTimer++;
                                drawFrame(g, true);
                                drawWrappedText(g, "\u6d3b\u5230\u8001\u5b66\u5230\u8001,\u52a0\u6cb9\u5427\uff01", 4, 145, 168, 57, 0);
                            }
                            if (animTimer == 20) {
                                drawFrame(g);
                                g.setColor(238, 77, 155);
                                g.fillRect(14, 34 + (bestScore << 4), 147, 17);
                                g.setColor(0);
                                g.drawString("\u66f2\u76ee\u5217\u8868", 88, 9, 17);
                                g.drawString("\u91d1\u94b1\u6570 " + resources[1], 88, 140, 17);
                                g.drawString("" + (pageIndex + 1) + " / " + ((menuNames.length % 6 == 6) ? (menuNames.length / 6) : (menuNames.length / 6 + 1)), 161, 12, 24);
                                for (byte m = 0; m < 3; m++) {
                                    g.drawRect(11 + m, 30 + m, 152 - (m << 1), 105 - (m << 1));
                                }
                                g.setColor(245, 153, 177);
                                g.fillRect(2, 162, 172, 40);
                                if (counters2[bestScore + pageIndex * 6] < 4) {
                                    g.setColor(0);
                                    drawWrappedText(g, "\u4e0b\u4e00\u8282:\u00a5" + costTable[(bestScore + pageIndex * 6)][counters2[(bestScore + pageIndex * 6)]], 4, 164, 168, 38, 0);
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
                                for (byte m = 0; m < ((menuNames.length - pageIndex * 6 >= 6) ? 6 : (menuNames.length - pageIndex * 6)); m++) {
                                    g.drawString(menuNames[m + pageIndex * 6], 16, 34 + (m << 4), 0);
                                    for (byte b = 0; b < 4; b++) {
                                        g.setColor(255, 0, 0);
                                        if (b < counters2[m + pageIndex * 6]) g.fillRoundRect(70 + b * 20, 34 + (m << 4), 18, 12, 6, 6);
                                        g.setColor(0);
                                        g.drawRoundRect(70 + b * 20, 34 + (m << 4), 18, 12, 6, 6);
                                    }
                                }
                                if (confirmYes) {
                                    if (resources[1] >= costTable[(bestScore + pageIndex * 6)][counters2[(bestScore + pageIndex * 6)]])
                                        drawDialog(g, confirmPressed, confirmYes, true, "\u662f\u5426\u5b66\u4e60\u6b64\u5c0f\u8282\uff1f", false);
                                    else drawDialog(g, confirmPressed, confirmYes, true, "\u91d1\u94b1\u4e0d\u8db3\uff01", false);
                                }
                            }
                            if ((confirmYes || confirmNo) && animTimer < 20) {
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
                                    currentChoice = -1;
                                    firstFrame = true;
                                    lastSelection = -1;
                                    subState = 50;
                                }
                            }
                        } else {
                            paintViewAt(g, cameraMinY, cameraMaxY);
                            drawObjects(g, cameraMinY, cameraMaxY, false);
                            drawDialog(g, confirmPressed, true, true, "\u662f\u5426\u8fdb\u97f3\u4e50\u5b66\u9662\uff1f", false);
                        }
                        g.setClip(0, 0, 176, 204);
                        break;
                    case 11:
                        g.setClip(0, 0, 176, 204);
                        if (inDialog) {
                            if (!confirmYes && !confirmNo) {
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
                                if (distanceTable[bestScore] == 0) {
                                    drawWrappedText(g, healthTexts[bestScore] + "\u4f60\u4e0d\u9700\u8981\u6cbb\u7597", 16, 35, 142, 95, 0);
                                } else {
                                    drawWrappedText(g, healthTexts[bestScore] + "\u4f60\u9700\u8981\u91d1\u94b1 " + distanceTable[bestScore] + " \u6062\u590d\u5065\u5eb7\u503c", 16, 35, 142, 95, 0);
                                }
                                for (byte m = 0; m < 3; m++) {
                                    g.drawRect(11 + m, 30 + m, 152 - (m << 1), 105 - (m << 1));
                                }
                                drawButtons(g, confirmPressed, true, 25, 174, 106, 174);
                            }
                            if ((confirmYes || confirmNo) && animTimer < 40) {
                                animTimer -= 2;
                                drawFrame(g, true);
                                if (confirmNo && bestScore != 0) {
                                    drawWrappedText(g, "\u8fd9\u4e48\u8d35,\u62a2\u94b1\u5462\uff01", 4, 145, 168, 57, 0);
                                } else {
                                    drawWrappedText(g, moodTexts[bestScore], 4, 145, 168, 57, 0);
                                }
                                if (animTimer <= 0) {
                                    inDialog = false;
                                    setImageSet(0);
                                    currentChoice = -1;
                                    firstFrame = true;
                                    lastSelection = -1;
                                    subState = 50;
                                }
                            }
                        } else {
                            paintViewAt(g, cameraMinY, cameraMaxY);
                            drawObjects(g, cameraMinY, cameraMaxY, false);
                            drawDialog(g, confirmPressed, true, true, "\u662f\u5426\u8981\u8fdb\u5165\u533b\u9662\uff1f", false);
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
                                currentChoice = -1;
                                firstFrame = true;
                                lastSelection = -1;
                                subState = 50;
                            }
                        } else {
                            paintViewAt(g, cameraMinY, cameraMaxY);
                            drawObjects(g, cameraMinY, cameraMaxY, false);
                            drawDialog(g, confirmPressed, true, true, "\u662f\u5426\u8981\u8fdb\u5165\u6e38\u4e50\u56ed\uff1f", false);
                        }
                        g.setClip(0, 0, 176, 204);
                        break;
                    case 13:
                        drawFrame(g);
                        g.setColor(238, 77, 155);
                        g.fillRect(14, 36 + (bestScore * 18), 140, 17);
                        g.setColor(0);
                        g.drawString("\u7269\u54c1\u5217\u8868", 88, 9, 17);
                        g.drawString("" + (pageIndex + 1) + " / " + ((itemCounts.length % 4 == 0) ? (itemCounts.length / 4) : (itemCounts.length / 4 + 1)), 161, 12, 24);
                        for (int m = 0; m < ((itemCounts.length - pageIndex * 4 >= 4) ? 4 : (itemCounts.length - pageIndex * 4)); m++) {
                            g.drawString(shopNames[0][m + pageIndex * 4 + 8] + "      " + itemCounts[m] + "\u4e2a", 16, 36 + m * 18, 0);
                        }
                        if (confirmYes) {
                            drawDialog(g, confirmPressed, confirmYes, true, "\u4f60\u786e\u5b9a\u8981\u4f7f\u7528\u5417\uff1f", false);
                        }
                        break;
                    case 14:
                        if (animTimer < 20) {
                            animTimer++;
                            if (gaveItem) {
                                paintViewAt(g, actorX, actorY);
                                drawObjects(g, actorX, actorY, true);
                                drawDialog(g, false, false, false, "\u563f\u563f\uff01\u8ba9\u4f60\u770b\u770b\u6211\u7684\u5389\u5bb3\uff01\u4f7f\u7528\u4e86" + shopNames[0][bestScore + 8], true);
                            } else {
                                paintViewAt(g, cameraMinY, cameraMaxY);
                                drawObjects(g, cameraMinY, cameraMaxY, false);
                                drawDialog(g, false, false, false, "\u4ee3\u8868\u8001\u5929\u60e9\u7f5a\u4f60\uff01\u4f7f\u7528\u4e86" + shopNames[0][bestScore + 8], false);
                            }
                            break;
                        } else if (animTimer < 50) {
                            animTimer++;
                            if (gaveItem) {
                                paintViewAt(g, actorX, actorY);
                                drawObjects(g, actorX, actorY, true);
                            } else {
                                paintViewAt(g, cameraMinY, cameraMaxY);
                                drawObjects(g, cameraMinY, cameraMaxY, false);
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
                                paintViewAt(g, cameraMinY, cameraMaxY);
                                drawObjects(g, cameraMinY, cameraMaxY, false);
                                drawDialog(g, false, false, false, message + "\u592a\u9634\u9669\u4e86\uff01\u545c~~", false);
                            } else {
                                paintViewAt(g, actorX, actorY);
                                drawObjects(g, actorX, actorY, true);
                                drawDialog(g, false, false, false, "\u554a\uff01" + inputText + "\u5c3d\u7136\u6562\u51fa\u9ed1\u624b\uff01", true);
                            }
                            break;
                        } else if (gaveItem) {
                            firstFrame = true;
                            currentChoice = -1;
                            subState = 0;
                            nextState = 50;
                            break;
                        } else {
                            firstFrame = true;
                            lastSelection = -1;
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
                            if (boostTurns > 0) {
                                boostTurns--;
                            }
                            if (boostTurns == 0) {
                                boostTurns = -1;
                            }
                            if (hour >= 18) {
                                hour = 6;
                                day++;
                                weekday++;
                                if (rivalSickDays > 0) rivalSickDays--;
                                if (rivalSickDays == 0) {
                                    gameTimes[1] = 100;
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
                        updateTileAt(true, actorX, actorY);
                        paintViewAt(g, actorX, actorY);
                        drawObjects(g, actorX, actorY, true);
                        drawDate(g, true);
                        g.setClip(0, 0, 176, 204);
                        if (boostTurns > 0) {
                            if (frame % 2 == 0) {
                                g.setColor(255, 0, 0);
                            } else {
                                g.setColor('\u00f6', '\u00db','\u000e');
                            }
                        } else {
                            g.setColor('\u00f6', '\u00db','\u000e');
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
                                paintViewAt(g, actorX, actorY);
                                drawObjects(g, actorX, actorY, true);
                                drawDialog(g, false, false, false, "\u8d2d\u4e70\u4e86" + shopNames[0][bestScore + 8], true);
                            } else {
                                firstFrame = true;
                                currentChoice = -1;
                                subState = 0;
                                nextState = 50;
                            }
                            break;
                        } else {
                            if (animTimer < 20) {
                                animTimer++;
                                paintViewAt(g, actorX, actorY);
                                drawObjects(g, actorX, actorY, true);
                                drawDialog(g, false, false, false, dialogLines[songOffsets[actionType] + actionIndex], true);
                            } else if (animTimer < 40) {
                                animTimer++;
                                paintViewAt(g, actorX, actorY);
                                drawObjects(g, actorX, actorY, true);
                                if (actionType == 4 && (actionIndex == 3 || actionIndex == 4 || actionIndex == 7 || actionIndex == 9)) {
                                    drawDialog(g, false, false, false, dialogLines[songOffsets[actionType] + actionIndex + 10], true);
                                } else {
                                    drawDialog(g, false, false, false, message + dialogLines[songOffsets[actionType] + actionIndex + 10], true);
                                }
                            } else {
                                firstFrame = true;
                                currentChoice = -1;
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
                                    drawPuzzle(g, labels2[itemOffset], bodyData, dialogueIndex);
                                } else if (animTimer < 20) {
                                    animTimer++;
                                    drawFrame(g, true);
                                    drawWrappedText(g, "\u62fc\u6b4c\u540d\u53ef\u662f\u6211\u7684\u5f3a\u9879\u54e6\uff01", 4, 145, 168, 38, 0);
                                } else if (animTimer == 20) {
                                    drawPuzzle(g, labels2[itemOffset], bodyData, dialogueIndex);
                                }
                            }
                            if (confirmNo) {
                                animTimer--;
                                drawFrame(g, true);
                                if (gameLevel > 1) {
                                    drawWrappedText(g, "\u6210\u529f\uff01\u91d1\u94b1+800\u4eba\u6c14\u00b7\u9b45\u529b+5 ", 4, 145, 168, 38, 0);
                                } else {
                                    drawWrappedText(g, "\u5931\u8d25\uff01\u4eba\u6c14-5", 4, 145, 168, 38, 0);
                                }
                                if (animTimer <= 0) {
                                    inDialog = false;
                                    if (gameLevel > 1) {
                                        resources[0] = Math.min(resources[0] + 5, 999);
                                        resources[3] = Math.min(resources[3] + 5, 999);
                                        resources[1] = Math.min(resources[1] + 800, 99999);
                                        bonusScore++;
                                    } else {
                                        resources[0] = Math.max(resources[0] - 5, 0);
                                    }
                                    currentChoice = -1;
                                    firstFrame = true;
                                    lastSelection = -1;
                                    subState = 50;
                                }
                            }
                        } else if (this.active) {
                            paintViewAt(g, cameraMinY, cameraMaxY);
                            drawObjects(g, cameraMinY, cameraMaxY, false);
                            drawDialog(g, false, false, false, inputText + "\uff01\u6211\u4eec\u6c38\u8fdc\u652f\u6301\u4f60" + " \u91d1\u94b1+800", false);
                        } else {
                            paintViewAt(g, cameraMinY, cameraMaxY);
                            drawObjects(g, cameraMinY, cameraMaxY, false);
                            drawDialog(g, confirmPressed, true, true, "\u60a8\u662f\u5426\u8981\u4e3a\u81ea\u5df1\u62c9\u7968\uff1f", false);
                        }
                        g.setClip(0, 0, 176, 204);
                        break;
                    case 53:
                        paintViewAt(g, cameraMinY, cameraMaxY);
                        drawObjects(g, cameraMinY, cameraMaxY, false);
                        if (feverMode) {
                            if (animTimer == 0) {
                                drawDialog(g, false, false, false, inputText + "\u8d85\u9ad8\u4eba\u6c14\uff0c\u6b4c\u8ff7\u5df2\u7ecf\u75af\u72c2\u4e86\u3002", false);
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
                        if (popularityRising) {
                            if (animTimer == 0) {
                                drawDialog(g, false, false, false, inputText + "\u7684\u4eba\u6c14\u6301\u7eed\u4e0a\u5347\uff0c\u6b4c\u8ff7\u4eba\u6570\u66b4\u589e\u3002", false);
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
}
