package syterix;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameState {

    /**
     * Being static final, this is read once when GameState is initialized, so later changes to
     * GameCanvas.screenWidth are not seen here.
     */
    public static final int SCREEN_WIDTH = GameCanvas.screenWidth;
    public static final int TILE_SIZE = 16;
    public static int mapWidth = 0;
    public static int mapHeight = 0;
    public static int itemCount = 0;
    public static int[][] cells;
    public static Vector spriteList = new Vector(3, 1);
    public static int hp = 0;
    public static int tempValue = 0;
    public static int flagValue = 0;
    public static Image[] boxImages = new Image[2];
    static int[] counters = {0, 0, 0};
    public static int[] mapTiles;
    static int upgradeLevel;
    static int baseValue = 100;
    /**
     * Entry 3 is added to every runScene damage value and starts at 0.
     */
    static int[] attackValues = {15, 20, 20, 0};
    static Image[] iconImages2 = new Image[4];
    static int stage = 0;
    static int[] pairValues = {0, 0};
    public static int step = 0;
    public static int cameraX = 0;
    public static int cameraY = 0;
    static final int[][] pointOffsets = {{-24, -5}, {32, -5}, {-24, 36}, {42, 37}, {-42, -18}, {46, -10}, {-42, 40}, {60, 40},
            {-60, -30}, {60, -16}, {-60, 52}, {76, 50}};
    static final int[][] frameOffsets = {{0, 27}, {46, 0}, {101, 13}, {60, 54}, {97, 89}, {10, 100}};
    static final int[][] groupOffsets = {{0, 112}, {80, 50}, {121, 96}, {47, 160}};
    static final int[][] platformPositions = {{0, 75}, {40, 97}, {80, 120}, {120, 143}, {150, 160}};
    static final int[][] lowerPositions = {{156, 87}, {120, 107}, {80, 130}, {47, 150}, {16, 160}};
    static final int[][] rangesC = {{16, 80}, {64, 30}, {110, 64}, {150, 84}, {146, 120}, {90, 132}, {48, 128}, {15, 126}};
    /**
     * itemData[i][2] indexes this array, so it must be 0..13.
     */
    public static Image[] itemImages = new Image[14];
    static final int EMPTY = 0;
    static final int LAST_KIND = 7;

    static final int GOAL = 8;
    public static boolean autoMode = false;

    /**
     * actorActive runs parallel to actors, and 1 marks an entry in use. Index 0 is never drawn,
     * index 1 is followed by the camera, and only index 2 up can be hit.
     */
    public static Unit[] actors;
    public static int[] actorActive;

    public static int actorCount = 0;

    public static Vector effectList = new Vector(3, 1);
    static Graphics graphics;
    static int frame;
    public static int viewTop;
    public static int viewLeft;
    public static int viewBottom;
    public static int viewRight;
    public static int gameState;
    public static int[] bossData = new int[12];
    public static int[] extraB = new int[12];
    /**
     * Item layout: [0],[1] position, [2] image index, and [4] == 1 to be drawn.
     */
    public static int[][] itemData;

    /**
     * Rows are drawn top to bottom, and in each row items, actors, effects and then that row's
     * tiles are drawn, so lower rows overlap higher ones. Drawing starts 4 rows above the view,
     * clamped at 0. Example: viewTop 100 and viewBottom 260 draw rows 2 to 16.
     */
    public static void drawWorld() {
        int tileSize = 16;
        int startRow = viewTop / TILE_SIZE;
        int endRow = (viewBottom + TILE_SIZE - 1) / TILE_SIZE;
        int rowStart = startRow - 4 < 0 ? 0 : startRow - 4;
        for (int row = rowStart; row < endRow; row++) {
            for (int idx = 0; idx < itemCount; idx++) {
                if (itemData[idx][4] == 1 && itemData[idx][0] > viewLeft && itemData[idx][0] < viewRight && itemData[idx][1] < (row + 1) * tileSize && itemData[idx][1] > (row - 1) * tileSize) {
                    // drawActors leaves the clip narrowed to the play area, so each item is drawn
                    // with the clip reset to the full screen.
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    graphics.drawImage(itemImages[itemData[idx][2]], toViewX(itemData[idx][0] - 6 - cameraX), toViewY(itemData[idx][1]) - tileSize - cameraY, 20);
                }
            }
            if (gameState != 3) {
                // Index 0 is never drawn. The half-open band [row*16, (row+1)*16) puts each actor
                // in exactly one row. Actors, player and monster are all skipped while gameState
                // is 3.
                for (int idx = 1; idx < actorCount; idx++) {
                    if (actorActive[idx] == 1 && actors[idx].y < (row + 1) * tileSize && actors[idx].y >= row * tileSize && actors[idx].x > viewLeft && actors[idx].x < viewRight && actors[idx].y < viewBottom) {
                        actors[idx].draw();
                    }
                }
            }
            for (int k = 0; k < effectList.size(); k++) {
                int[] effect = (int[]) effectList.elementAt(k);
                // Effect layout: [5],[6] position, [7] kind 3..7, [4] phase 1..3, and [8] a
                // counter that only phase 3 advances. Any other kind or phase draws nothing.
                if (effect[6] < (row + 1) * tileSize && effect[6] >= row * tileSize && effect[5] > viewLeft && effect[5] < viewRight) {
                    if (effect[7] == 3) {
                        if (effect[4] == 3) {
                            // Alternates frames 5 and 6 on even and odd counter values.
                            drawEffect(effect[8] % 2 + 5, effect[5], effect[6], 4);
                            effect[8]++;
                        } else if (effect[4] == 2) {
                            drawEffect(5, effect[5], effect[6], 4);
                        } else if (effect[4] == 1) {
                            drawEffect(7, effect[5], effect[6], 4);
                        }
                    } else if (effect[7] == 4 || effect[7] == 5 || effect[7] == 6) {
                        if (effect[4] == 3) {
                            drawEffect(effect[7] - 1, effect[5], effect[6], 7);
                            effect[8]++;
                        } else if (effect[4] == 2) {
                            drawEffect(0, effect[5], effect[6], 7);
                        } else if (effect[4] == 1) {
                            drawEffect(effect[7] - 1, effect[5], effect[6], 7);
                        }
                    } else if (effect[7] == 7) {
                        if (effect[4] == 3) {
                            drawEffect(3, effect[5], effect[6], 8);
                            effect[8]++;
                        } else if (effect[4] == 2) {
                            drawEffect(0, effect[5], effect[6], 8);
                        } else if (effect[4] == 1) {
                            drawEffect(3, effect[5], effect[6], 8);
                        }
                    }
                }
            }
            int firstCol = viewLeft / TILE_SIZE;
            int lastCol = viewRight / TILE_SIZE;
            int colStart = firstCol - 4 < 0 ? 0 : firstCol - 4;
            // The map is row-major. Columns run up to lastCol inclusive with no bound check, which
            // relies on updateCamera's clamps.
            int index = row * mapWidth + colStart;
            int col = colStart;
            while (col <= lastCol) {
                int tile = getMid6(mapTiles[index]);
                // Value 1 is a box whose look comes from cells[...][0]: 1 or 2 pick a box image,
                // and anything else draws nothing. Values 2..38 become drawIcon indices 0..36.
                if (tile > 0 && tile <= 38) {
                    if (tile == 1) {
                        if (cells[getSub5(mapTiles[index])][0] == 1) {
                            GameCanvas.drawSprite(boxImages[0], toViewX(tileToScreen(col) - TILE_SIZE / 2), toViewY(tileToCenter(row) - TILE_SIZE / 2), 0, 0, TILE_SIZE, TILE_SIZE);
                        } else if (cells[getSub5(mapTiles[index])][0] == 2) {
                            GameCanvas.drawSprite(boxImages[1], toViewX(tileToScreen(col) - TILE_SIZE / 2), toViewY(tileToCenter(row) - TILE_SIZE / 2), 0, 0, TILE_SIZE, TILE_SIZE);
                        }
                    } else {
                        drawIcon(tile - 2, tileToScreen(col), tileToCenter(row));
                    }
                }
                // A value n selects iconImages2[n - 1], which has 4 slots.
                if (getTop3(mapTiles[index]) > 0) {
                    GameCanvas.drawSprite(iconImages2[getTop3(mapTiles[index]) - 1], toViewX(tileToScreen(col) - 5), toViewY(tileToCenter(row) - TILE_SIZE / 2), 0, 0, 12, 15);
                }
                col++;
                index++;
            }
        }
        // This layer is drawn after every row, so it covers all of them. Player and monster are
        // drawn last, on top.
        drawTileLayer();
        if (gameState != 3) {
            drawPlayer();
            drawMonster();
        }
    }

    public static void drawTileLayer() {
        int startRow = viewTop / TILE_SIZE;
        int endRow = (viewBottom + TILE_SIZE - 1) / TILE_SIZE;
        int rowStart = startRow - 4 < 0 ? 0 : startRow - 4;
        for (int row = rowStart; row < endRow; row++) {
            int firstCol = viewLeft / TILE_SIZE;
            int lastCol = viewRight / TILE_SIZE;
            int colStart = firstCol - 4 < 0 ? 0 : firstCol - 4;
            int index = row * mapWidth + colStart;
            int col = colStart;
            while (col <= lastCol) {
                int id = getHigh5(mapTiles[index]);
                if (id > 0) {
                    // Stages 3–6 animate id 18 as 18, 19, 20 via frame % 3. Stages 7–11 animate id
                    // 20 as 20, 21 via frame % 2.
                    if (stage >= 3 && stage <= 6) {
                        if (id == 18) {
                            drawMarker(id + frame % 3, tileToScreen(col), tileToCenter(row));
                        } else {
                            drawMarker(id, tileToScreen(col), tileToCenter(row));
                        }
                    } else if (stage >= 7 && stage <= 11) {
                        if (id == 20) {
                            drawMarker(id + frame % 2, tileToScreen(col), tileToCenter(row));
                        } else {
                            drawMarker(id, tileToScreen(col), tileToCenter(row));
                        }
                    } else {
                        drawMarker(id, tileToScreen(col), tileToCenter(row));
                    }
                }
                col++;
                index++;
            }
        }
    }

    public static void drawPending() {
        for (int i = 0; i < spriteList.size(); i++) {
            int[] sprite = (int[]) spriteList.elementAt(i);
            // Each entry uses [0],[1] as world position, [2] as the number, and passes [4]
            // through. [3] is not read here.
            drawNumber(toViewX(sprite[0]), toViewY(sprite[1]), sprite[2], false, sprite[4]);
        }
    }

    /**
     * hp (the same selector runScene switches on) and the target's colorIndex form a cycle. Damage
     * is full when colorIndex == (hp + 2) % 3, half when colorIndex == hp, and a fifth when
     * colorIndex == (hp + 1) % 3. Integer division truncates: damage 24 at a fifth gives 4 before
     * subtractNonNegative takes off the defence value. Only actors from index 2 up, strictly
     * inside the view and not in state 6, are hit. Each one hit is put into state 5 and gets a
     * number event 15 px up and left of it.
     */
    public static void triggerActors(int damage) {
        int amount = 0;
        for (int idx = 2; idx < actorCount; idx++) {
            if (actorActive[idx] == 1 && actors[idx].x > viewLeft && actors[idx].x < viewRight && actors[idx].y > viewTop && actors[idx].y < viewBottom && actors[idx].state != 6) {
                actors[idx].state = 5;
                if (hp == 0) {
                    if (actors[idx].colorIndex == 0) {
                        amount = subtractNonNegative(damage / 2, actors[idx].damageLevel);
                    } else if (actors[idx].colorIndex == 1) {
                        amount = subtractNonNegative(damage / 5, actors[idx].damageLevel);
                    } else if (actors[idx].colorIndex == 2) {
                        amount = subtractNonNegative(damage, actors[idx].damageLevel);
                    }
                } else if (hp == 1) {
                    if (actors[idx].colorIndex == 0) {
                        amount = subtractNonNegative(damage, actors[idx].damageLevel);
                    } else if (actors[idx].colorIndex == 1) {
                        amount = subtractNonNegative(damage / 2, actors[idx].damageLevel);
                    } else if (actors[idx].colorIndex == 2) {
                        amount = subtractNonNegative(damage / 5, actors[idx].damageLevel);
                    }
                } else if (hp == 2) {
                    if (actors[idx].colorIndex == 0) {
                        amount = subtractNonNegative(damage / 5, actors[idx].damageLevel);
                    } else if (actors[idx].colorIndex == 1) {
                        amount = subtractNonNegative(damage, actors[idx].damageLevel);
                    } else if (actors[idx].colorIndex == 2) {
                        amount = subtractNonNegative(damage / 2, actors[idx].damageLevel);
                    }
                }
                actors[idx].hpTotal = subtractNonNegative(actors[idx].hpTotal, amount);
                addEvent(actors[idx].x - 15, actors[idx].y - 15, amount, 0);
            }
        }
        // On stage 9, bossData uses [1],[2] as position, [3] hit points, [5] colour, [10] defence,
        // and needs [0] and [11] to be 0. It uses the same multiplier table as the actors.
        if (stage == 9 && bossData[0] == 0 && bossData[1] > viewLeft && bossData[1] < viewRight && bossData[2] > viewTop && bossData[2] < viewBottom && bossData[11] == 0) {
            if (hp == 0) {
                if (bossData[5] == 0) {
                    amount = subtractNonNegative(damage / 2, bossData[10]);
                } else if (bossData[5] == 1) {
                    amount = subtractNonNegative(damage / 5, bossData[10]);
                } else if (bossData[5] == 2) {
                    amount = subtractNonNegative(damage, bossData[10]);
                }
            } else if (hp == 1) {
                if (bossData[5] == 0) {
                    amount = subtractNonNegative(damage, bossData[10]);
                } else if (bossData[5] == 1) {
                    amount = subtractNonNegative(damage / 2, bossData[10]);
                } else if (bossData[5] == 2) {
                    amount = subtractNonNegative(damage / 5, bossData[10]);
                }
            } else if (hp == 2) {
                if (bossData[5] == 0) {
                    amount = subtractNonNegative(damage / 5, bossData[10]);
                } else if (bossData[5] == 1) {
                    amount = subtractNonNegative(damage, bossData[10]);
                } else if (bossData[5] == 2) {
                    amount = subtractNonNegative(damage / 2, bossData[10]);
                }
            }
            bossData[3] = subtractNonNegative(bossData[3], amount);
            addEvent(bossData[1] - 15, bossData[2] - 15, amount, 0);
        }
        // On stage 11, extraB has a different layout: [1],[2] position, [4] colour, [5] hit
        // points, [9] defence, with [0] and [7] required to be 0.
        if (stage == 11 && extraB[0] == 0 && extraB[1] > viewLeft && extraB[1] < viewRight && extraB[2] > viewTop && extraB[2] < viewBottom && extraB[7] == 0) {
            if (hp == 0) {
                if (extraB[4] == 0) {
                    amount = subtractNonNegative(damage / 2, extraB[9]);
                } else if (extraB[4] == 1) {
                    amount = subtractNonNegative(damage / 5, extraB[9]);
                } else if (extraB[4] == 2) {
                    amount = subtractNonNegative(damage, extraB[9]);
                }
            } else if (hp == 1) {
                if (extraB[4] == 0) {
                    amount = subtractNonNegative(damage, extraB[9]);
                } else if (extraB[4] == 1) {
                    amount = subtractNonNegative(damage / 2, extraB[9]);
                } else if (extraB[4] == 2) {
                    amount = subtractNonNegative(damage / 5, extraB[9]);
                }
            } else if (hp == 2) {
                if (extraB[4] == 0) {
                    amount = subtractNonNegative(damage / 5, extraB[9]);
                } else if (extraB[4] == 1) {
                    amount = subtractNonNegative(damage, extraB[9]);
                } else if (extraB[4] == 2) {
                    amount = subtractNonNegative(damage / 2, extraB[9]);
                }
            }
            extraB[5] = subtractNonNegative(extraB[5], amount);
            addEvent(extraB[1] - 15, extraB[2] - 15, amount, 0);
        }
    }

    /**
     * Steps 0–3 show frames 1, 2, 0, 2, 60 px above actors[1]. Later steps draw nothing, so in
     * runScene this sprite only appears for the first four steps.
     */
    public static void drawHero() {
        if (step == 0) {
            drawSprite(1, toViewX(actors[1].x), toViewY(actors[1].y) - 60, 5);
        } else if (step == 1) {
            drawSprite(2, toViewX(actors[1].x), toViewY(actors[1].y) - 60, 5);
        } else if (step == 2) {
            drawSprite(0, toViewX(actors[1].x), toViewY(actors[1].y) - 60, 5);
        } else if (step == 3) {
            drawSprite(2, toViewX(actors[1].x), toViewY(actors[1].y) - 60, 5);
        }
    }

    // 技能表现
    public static void runScene() {
        // Each call advances one step. hp 0, 1 or 2 picks the skill and autoMode picks the
        // variant. Every branch ends by zeroing step and shake, setting gameState to 1 and
        // clearing effectList. Any other hp matches no case, so step never moves and the scene
        // never ends. Damage is attackValues[3] + 25 + upgradeLevel in auto and +15 otherwise:
        // with upgradeLevel 5 and attackValues[3] at 0, that is 30 or 20.
        switch (hp) {
            case EMPTY:
                if (autoMode) {
                    // Shakes both axes from step 4, hits once at step 10, and draws steps 0–14.
                    if (step > 3) {
                        if (step % 2 == 0) {
                            cameraX = 2;
                            cameraY = 2;
                        } else {
                            cameraX = 0;
                            cameraY = 0;
                        }
                        if (step == 10) {
                            triggerActors(attackValues[3] + 25 + upgradeLevel);
                        }
                    }
                    if (step < 15) {
                        drawActors();
                        drawHero();
                        if (step >= 4 && step <= 6) {
                            // pointOffsets holds three rings of 4 offsets from actors[1]'s view
                            // position. Each ring plays frames 0–2 over three steps, and rings
                            // start two steps apart, so two rings are drawn at steps 6 and 8.
                            for (int p = 0; p < 4; p++) {
                                drawSprite(step - 4, toViewX(actors[1].x) + pointOffsets[p][0], toViewY(actors[1].y) + pointOffsets[p][1], 0);
                            }
                        }
                        if (step >= 6 && step <= 8) {
                            for (int p = 4; p < 8; p++) {
                                drawSprite(step - 6, toViewX(actors[1].x) + pointOffsets[p][0], toViewY(actors[1].y) + pointOffsets[p][1], 0);
                            }
                        }
                        if (step >= 8 && step <= 10) {
                            for (int p = 8; p < 12; p++) {
                                drawSprite(step - 8, toViewX(actors[1].x) + pointOffsets[p][0], toViewY(actors[1].y) + pointOffsets[p][1], 0);
                            }
                        }
                        step++;
                    } else {
                        step = 0;
                        cameraX = 0;
                        cameraY = 0;
                        gameState = 1;
                        effectList.removeAllElements();
                    }
                } else {
                    // Shakes vertically only from step 5, hits at steps 9 and 14, and ends on step
                    // 16.
                    if (step > 4) {
                        if (step % 2 == 0) {
                            cameraY = 2;
                        } else {
                            cameraY = 0;
                        }
                        if (step == 9 || step == 14) {
                            triggerActors(attackValues[3] + 15 + upgradeLevel);
                        }
                    }
                    if (step < 16) {
                        drawActors();
                        drawHero();
                        if (step >= 4) {
                            for (int p = 0; p < 6; p++) {
                                // frameOffsets are fixed screen positions that do not pass through
                                // toViewX/Y. Adding p staggers the six sprites' frames.
                                drawSprite((step + p) % 4, frameOffsets[p][0], frameOffsets[p][1], 1);
                            }
                        }
                        step++;
                    } else {
                        step = 0;
                        cameraX = 0;
                        cameraY = 0;
                        gameState = 1;
                        effectList.removeAllElements();
                    }
                }
                break;
            case 1:
                // Four steps with no drawHero and no shake. The hit lands on step 3, the last
                // drawn step.
                if (autoMode) {
                    if (step == 3) {
                        triggerActors(attackValues[3] + 25 + upgradeLevel);
                    }
                    if (step < 4) {
                        drawActors();
                        if (step == 1 || step == 2) {
                            for (int p = 0; p < groupOffsets.length; p++) {
                                drawSprite(step - 1, groupOffsets[p][0], groupOffsets[p][1], 2);
                            }
                        }
                        step++;
                    } else {
                        step = 0;
                        cameraX = 0;
                        cameraY = 0;
                        gameState = 1;
                        effectList.removeAllElements();
                    }
                } else {
                    if (step > 4) {
                        if (step % 2 == 0) {
                            cameraY = 2;
                        } else {
                            cameraY = 0;
                        }
                        if (step == 9 || step == 15) {
                            triggerActors(attackValues[3] + 15 + upgradeLevel);
                        }
                    }
                    if (step < 18) {
                        drawActors();
                        drawHero();
                        // Columns start at x 18, 42, 64, 85, 155, 130, 106 in turn. Each grows,
                        // switches from kind 1 to kind 2 while its end frame rises 3 to 6, and
                        // then stops being drawn.
                        switch (step) {
                            case 4:
                                drawSprite(0, 18, 7, 3);
                                break;
                            case 5:
                                drawColumn(18, 7, 1, 1, 0);
                                drawSprite(0, 42, 7, 3);
                                break;
                            case 6:
                                drawColumn(18, 7, 3, 1, 0);
                                drawColumn(42, 7, 2, 1, 0);
                                drawSprite(0, 64, 7, 3);
                                break;
                            case 7:
                                drawColumn(18, 7, 6, 1, 0);
                                drawColumn(42, 7, 5, 1, 0);
                                drawColumn(64, 7, 1, 1, 0);
                                drawSprite(0, 85, 7, 3);
                                break;
                            case 8:
                                drawColumn(18, 7, 6, 1, 3);
                                drawColumn(42, 7, 9, 1, 0);
                                drawColumn(64, 7, 2, 1, 0);
                                drawColumn(85, 7, 2, 1, 0);
                                drawSprite(0, 155, 7, 3);
                                break;
                            case 9:
                                drawColumn(18, 7, 6, 1, 4);
                                drawColumn(42, 7, 9, 1, 3);
                                drawColumn(64, 7, 3, 1, 0);
                                drawColumn(85, 7, 5, 1, 0);
                                drawColumn(155, 7, 1, 1, 0);
                                drawSprite(0, 130, 7, 3);
                                break;
                            case 10:
                                drawColumn(18, 7, 6, 2, 5);
                                drawColumn(42, 7, 9, 1, 4);
                                drawColumn(64, 7, 3, 1, 3);
                                drawColumn(85, 7, 10, 1, 0);
                                drawColumn(155, 7, 3, 1, 0);
                                drawColumn(130, 7, 2, 1, 0);
                                drawSprite(0, 106, 7, 3);
                                break;
                            case 11:
                                drawColumn(18, 7, 6, 2, 6);
                                drawColumn(42, 7, 9, 2, 5);
                                drawColumn(64, 7, 3, 1, 4);
                                drawColumn(85, 7, 10, 1, 3);
                                drawColumn(155, 7, 6, 1, 0);
                                drawColumn(130, 7, 5, 1, 0);
                                drawColumn(106, 7, 1, 1, 0);
                                break;
                            case 12:
                                drawColumn(42, 7, 9, 2, 6);
                                drawColumn(64, 7, 3, 2, 5);
                                drawColumn(85, 7, 10, 1, 4);
                                drawColumn(155, 7, 6, 1, 3);
                                drawColumn(130, 7, 9, 1, 0);
                                drawColumn(106, 7, 2, 1, 0);
                                break;
                            case 13:
                                drawColumn(64, 7, 3, 2, 6);
                                drawColumn(85, 7, 10, 2, 5);
                                drawColumn(155, 7, 6, 1, 4);
                                drawColumn(130, 7, 9, 1, 3);
                                drawColumn(106, 7, 3, 1, 0);
                                break;
                            case 14:
                                drawColumn(85, 7, 10, 2, 6);
                                drawColumn(155, 7, 6, 2, 5);
                                drawColumn(130, 7, 9, 1, 4);
                                drawColumn(106, 7, 3, 1, 3);
                                break;
                            case 15:
                                drawColumn(155, 7, 6, 2, 6);
                                drawColumn(130, 7, 9, 2, 5);
                                drawColumn(106, 7, 3, 1, 4);
                                break;
                            case 16:
                                drawColumn(130, 7, 9, 2, 6);
                                drawColumn(106, 7, 3, 2, 5);
                                break;
                            case 17:
                                drawColumn(106, 7, 3, 2, 6);
                                break;
                        }
                        step++;
                    } else {
                        step = 0;
                        cameraX = 0;
                        cameraY = 0;
                        gameState = 1;
                        effectList.removeAllElements();
                    }
                }
                break;
            case 2:
                // Shakes from step 2, hits at step 5, and lasts 8 steps. The index is step for
                // steps 0–3 and step - 4 afterwards, so entries 0..3 play twice and entry 4 of
                // each table is never used.
                if (autoMode) {
                    if (step > 1) {
                        if (step % 2 == 0) {
                            cameraY = 2;
                        } else {
                            cameraY = 0;
                        }
                        if (step == 5) {
                            triggerActors(attackValues[3] + 25 + upgradeLevel);
                        }
                    }
                    if (step < 8) {
                        drawActors();
                        if (step < 4) {
                            for (int k = step; k < step + 1; k++) {
                                // This is a three-part stack: frame 1 at y - 74, frame 0 70 px
                                // higher at y - 144, and frame 2 at y - 10. The lower set uses 25
                                // in place of 10.
                                drawSprite(1, platformPositions[k][0], platformPositions[k][1] - 64 - 10, 4);
                                drawSprite(0, platformPositions[k][0], platformPositions[k][1] - 70 - 64 - 10, 4);
                                drawSprite(2, platformPositions[k][0], platformPositions[k][1] - 10, 4);
                            }
                            for (int k = step; k < step + 1; k++) {
                                drawSprite(1, lowerPositions[k][0], lowerPositions[k][1] - 64 - 25, 4);
                                drawSprite(0, lowerPositions[k][0], lowerPositions[k][1] - 64 - 70 - 25, 4);
                                drawSprite(2, lowerPositions[k][0], lowerPositions[k][1] - 25, 4);
                            }
                        } else {
                            for (int p = step - 4; p < step - 3; p++) {
                                drawSprite(1, platformPositions[p][0], platformPositions[p][1] - 64 - 10, 4);
                                drawSprite(0, platformPositions[p][0], platformPositions[p][1] - 70 - 64 - 10, 4);
                                drawSprite(2, platformPositions[p][0], platformPositions[p][1] - 10, 4);
                            }
                            for (int p = step - 4; p < step - 3; p++) {
                                drawSprite(1, lowerPositions[p][0], lowerPositions[p][1] - 64 - 25, 4);
                                drawSprite(0, lowerPositions[p][0], lowerPositions[p][1] - 64 - 70 - 25, 4);
                                drawSprite(2, lowerPositions[p][0], lowerPositions[p][1] - 25, 4);
                            }
                        }
                        step++;
                    } else {
                        step = 0;
                        cameraX = 0;
                        cameraY = 0;
                        gameState = 1;
                        effectList.removeAllElements();
                    }
                } else {
                    // Shakes both axes (x to -2) from step 4, hits at steps 9 and 15, and lasts 18
                    // steps.
                    if (step > 3) {
                        if (step % 2 == 0) {
                            cameraY = 2;
                            cameraX = -2;
                        } else {
                            cameraY = 0;
                            cameraX = 0;
                        }
                        if (step == 9 || step == 15) {
                            triggerActors(attackValues[3] + 15 + upgradeLevel);
                        }
                    }
                    if (step < 18) {
                        drawActors();
                        drawHero();
                        if (step >= 4) {
                            if (step < 11) {
                                // Two consecutive rangesC entries are drawn per step. Steps 4–10
                                // walk the pairs up to (6, 7), and steps 11–17 repeat from (0, 1).
                                // The highest index, 7, fits the 8 entries.
                                for (int p = step - 4; p < step - 2; p++) {
                                    drawSprite(1, rangesC[p][0], rangesC[p][1] - 64 - 10, 4);
                                    drawSprite(0, rangesC[p][0], rangesC[p][1] - 70 - 64 - 10, 4);
                                    drawSprite(2, rangesC[p][0], rangesC[p][1] - 10, 4);
                                }
                            } else {
                                for (int p = step - 11; p < step - 9; p++) {
                                    drawSprite(1, rangesC[p][0], rangesC[p][1] - 64 - 10, 4);
                                    drawSprite(0, rangesC[p][0], rangesC[p][1] - 70 - 64 - 10, 4);
                                    drawSprite(2, rangesC[p][0], rangesC[p][1] - 10, 4);
                                }
                            }
                        }
                        step++;
                    } else {
                        step = 0;
                        cameraX = 0;
                        cameraY = 0;
                        gameState = 1;
                        effectList.removeAllElements();
                    }
                }
                break;
        }
    }

    public static void drawActors() {
        // Blacks out the play area and clips to it, leaving the bottom 48 px untouched. The clip
        // is not restored afterwards. Unlike drawWorld there is no row ordering here, and all four
        // view bounds are strict.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 48);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 48);
        for (int idx = 1; idx < actorCount; idx++) {
            if (actorActive[idx] == 1 && actors[idx].y < viewBottom && actors[idx].y > viewTop && actors[idx].x > viewLeft && actors[idx].x < viewRight) {
                actors[idx].draw();
            }
        }
        drawPlayer();
        drawMonster();
    }

    /**
     * Draws count pieces of kind stacked 14 px apart from y, then the top frame just past them at
     * y + count * 14. With y 7 and count 6 the pieces sit at 7..77 and the end piece at 91. A
     * count of 0 draws only the end piece at y.
     */
    public static void drawColumn(int x, int y, int count, int kind, int top) {
        drawSprite(top, x, count * 14 + y, 3);
        for (int k = 0; k < count; k++) {
            drawSprite(kind, x, y + k * 14, 3);
        }
    }

    /**
     * Centres actors[1] in the play area, which is the screen height minus the 48 px bottom strip.
     * With a 176x208 screen the play height is 160, so an actor at y 100 gives viewTop 20. The low
     * clamps keep row and column 0 out of view, and the high clamps keep the last row and column
     * out.
     */
    static void updateCamera() {
        viewTop = actors[1].y - (GameCanvas.screenHeight - 48) / 2;
        viewLeft = actors[1].x - GameCanvas.screenWidth / 2;
        if (viewTop < 16) {
            viewTop = 16;
        }
        if (viewLeft < 16) {
            viewLeft = 16;
        }
        // The high clamps run after the low ones, so on a map smaller than the view they win and
        // viewTop or viewLeft can fall below 16. For a map 20 tiles high, (20 - 1) * 16 = 304, so
        // viewTop is at most 304 - 160 = 144.
        if (viewTop + GameCanvas.screenHeight - 48 > (mapHeight - 1) * TILE_SIZE) {
            viewTop = (mapHeight - 1) * TILE_SIZE - GameCanvas.screenHeight + 48;
        }
        if (viewLeft + GameCanvas.screenWidth > (mapWidth - 1) * TILE_SIZE) {
            viewLeft = (mapWidth - 1) * TILE_SIZE - GameCanvas.screenWidth;
        }
        // Bottom and right are derived after clamping. When the map is larger than the view,
        // drawWorld's endRow stays below mapHeight and lastCol stays within mapWidth - 1.
        viewBottom = viewTop + GameCanvas.screenHeight - 48;
        viewRight = viewLeft + GameCanvas.screenWidth;
    }

}
