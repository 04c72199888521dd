package syterix;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameState {

    /**
     * Read once when this class is initialized, so later changes to GameCanvas.screenWidth do not
     * reach it.
     */
    public static final int anchorTop = GameCanvas.screenWidth;

    public static final int TILE_SIZE = 16;

    // 角色数量
    public static int actorCount = 0;
    
    // 场景物品数量
    public static int itemCount = 0;
    
    /**
     * Starts with room for 3 elements and grows by one at a time.
     */
    public static Vector effectList = new Vector(3,1);
    
    public static Vector spriteList = new Vector(3,1);

    // 加载进度，到 10 时加载完成
    public static int loadProgress = 0;
    // 加载线程
    public static GameThread gameThread = null;
    // 地图上剩余的宝物数量
    public static int bonusCount = 0;
    
    public static Image[] boxImages = new Image[2];
    
    // 各组需要修改的四个地块坐标
    static final int[][] frameRects = { { 8, 15, 7, 15, 8, 14, 7, 14 },
            { 9, 15, 10, 15, 9, 14, 10, 14 }, { 18, 14, 17, 14, 18, 13, 17, 13 },
            { 19, 14, 20, 14, 19, 13, 20, 13 }, { 32, 12, 33, 12, 32, 11, 33, 11 } };
    
    /**
     * One flag per frameRects row: 0 until that row's tiles are rewritten, then 1.
     */
    static int[] animFrames = { 0, 0, 0, 0, 0 };
    
    /**
     * Each row holds two (x, y) tile pairs, and both get mid6 cleared once the row's actors are
     * gone. Used on stage 9, with row i guarded by attackTimers[i].
     */
    static final int[][] hitBoxes = { { 4, 8, 4, 10 }, { 19, 8, 19, 10 }, { 25, 16, 25, 18 } };
    
    static int[] attackTimers = { 0, 0, 0 };
    
    /**
     * Same layout as hitBoxes, used on stage 10 and guarded by counts3b.
     */
    static final int[][] hurtBoxes = { { 6, 2, 6, 4 }, { 22, 8, 22, 10 }, { 8, 14, 8, 16 } };
    
    static int[] counts3b = { 0, 0, 0 };
    
    /**
     * Same layout as hitBoxes, used on stage 11 and guarded by counts2.
     */
    static final int[][] pivotPoints = { { 8, 12, 8, 14 }, { 4, 21, 4, 23 } };
    
    static int[] counts2 = { 0, 0 };
    
    public static Image[] spriteImages = new Image[15];
    
    public static Image[] fxImages;
    
    public static Image[] iconImages3;
    
    public static Image iconImages[];
    
    public static Image[] effectImages = new Image[6];
    
    // 地图
    public static int mapTiles[];
    
    static final int[][] groupOffsets = { { 0, 112 }, { 80, 50 }, { 121, 96 }, { 47, 160 } };
    
    public static final int CODE_WALK = 1;

    public static final int CMD_SELECT = 47;

    static final int[] frameDelays = { 403, 373, 343 };
    
    static final int[] defaultCodes = { 86, 74, 1, 0, 4000, 4000, 0, 0, 30, 40, 0 };
    
    public static int[][] itemData;
    
    public static Image[] itemImages = new Image[14];
    
    static Graphics graphics;
    
    static int frame;
    
    public static int viewLeft;
    
    public static int viewTop;

    public static int gameState;

    // 消息内容
    static String message;

    static int upgradeLevel;

    static int tempValue;
    
    static int playerHp = 100;
    
    static int delay = 100;
    
    static int cursorSpeed = 100;
    
    static int enemyMaxHp = 100;
    
    static int gold = 0;
    
    public static int chapterIndex = 0;

    public static int scriptPage = 0;
    
    public static final String[] weaponNames = { "\u94a2  \u5251", "\u708e\u9f99\u5251", "\u4fee\u51a5\u5251" };

    static final int KIND_MOVE = 2;
    
    static final int MENU_OPTIONS = 7;

    static final int MENU_COUNT = 8;

    // 角色信息
    public static Unit[] actors;
    
    public static int[] actorActive;
    
    static boolean showMessage = false;
    
    static int messageTimer = 0;

    /**
     * Runs loadResources off the update thread. update polls loadProgress in states 20 and 21
     * instead of waiting on the thread.
     */
    public static class GameThread extends Thread {
        public void run() {
            GameState.loadResources();
        }
    }
    
    /**
     * Called once per frame, with gameState selecting the handler.
     */
    public static void update() {
        switch (gameState) {
        case 1:
            initZoneTiles();
            // Action 9 and action 2 are ignored while actor 1 is in state 6, so neither state 4
            // nor state 6 can be entered then. Actors are not updated on any frame where either
            // key is set.
            if (GameCanvas.isActionSet(9)) {
                if (actors[1].state != 6) {
                    gameState = 4;
                }
            } else if (GameCanvas.isActionSet(2)) {
                if (actors[1].state != 6) {
                    gameState = 6;
                }
            } else {
                updateActors();
                updateProjectiles();
                int px = actors[1].x;
                int py = actors[1].y;
                int dx = 0;
                int dy = 0;
                // Values of direction2 as used here are 1 left, 2 up, 3 right and 4 down. Any
                // other value leaves dx and dy at 0, so the actor's own tile is checked.
                if (actors[1].direction2 == 2) {
                    dy = -1;
                } else if (actors[1].direction2 == 1) {
                    dx = -1;
                } else if (actors[1].direction2 == 3) {
                    dx = 1;
                } else if (actors[1].direction2 == 4) {
                    dy = 1;
                }
                // The tile one step ahead of actor 1 is its pixel position divided by TILE_SIZE,
                // plus the facing offset. Example: x=40, y=70 facing direction2 3 gives
                // tx=40/16+1=3 and ty=70/16=4.
                int tx = px / TILE_SIZE + dx;
                int ty = py / TILE_SIZE + dy;
                int idx = tileIndex(tx, ty);
                int tile = mapTiles[idx];
                if (actors[1].state == 3) {
                    // Every item within the 30x30 box around actor 1 calls openDialog, in index
                    // order, so overlapping items each trigger it.
                    for (int j = 0; j < itemCount; j++) {
                        if (EnginF.isColliding(actors[1].x, actors[1].y, itemData[j][0],
                                itemData[j][1], 30, 30)) {
                            openDialog(itemData[j][3]);
                            animFrame = 0;
                        }
                    }
                } else if (actors[1].state == 2) {
                    // 统一处理地图上宝物的拾取
                    if (getTop3(tile) > 0 && getTop3(tile) < 5) {
                        switch(getTop3(tile)) {
                        case 1:
                            // The gain is 5 plus half of upgradeLevel, rounded down, and playerHp
                            // is capped at delay. Example: upgradeLevel 5 gives 5+2=7, so with
                            // playerHp 95 and delay 100 the result is 100, not 102.
                            if (playerHp + 5 + upgradeLevel / 2 <= delay) {
                                playerHp = playerHp + 5 + upgradeLevel / 2;
                            } else {
                                playerHp = delay;
                            }
                            addEvent(tileToScreen(tx), tileToCenter(ty), 5 + upgradeLevel / 2, 1);
                            break;
                            
                        case 2:
                            // cursorSpeed rises by 10 plus upgradeLevel/2 and is capped at
                            // enemyMaxHp.
                            if (cursorSpeed + 10 + upgradeLevel / 2 <= enemyMaxHp) {
                                cursorSpeed = cursorSpeed + 10 + upgradeLevel / 2;
                            } else {
                                cursorSpeed = enemyMaxHp;
                            }
                            addEvent(tileToScreen(tx), tileToCenter(ty), 10 + upgradeLevel / 2, 1);
                            break;
                            
                        case 3:
                            if (playerHp + 10 + upgradeLevel / 2 <= delay) {
                                playerHp = playerHp + 10 + upgradeLevel / 2;
                            } else {
                                playerHp = delay;
                            }
                            addEvent(tileToScreen(tx), tileToCenter(ty), 10 + upgradeLevel / 2, 1);
                            break;
                            
                        case 4:
                            // gold has no cap here.
                            gold = gold + 10 + upgradeLevel / 2;
                            addEvent(tileToScreen(tx), tileToCenter(ty), 10 + upgradeLevel / 2, 1);
                            break;
                        }
                        
                        // Clearing the field and decrementing bonusCount together keep each pickup
                        // counted once. A second press on the same tile finds top3 at 0 and does
                        // nothing.
                        mapTiles[idx] = setTop3(mapTiles[idx], 0);
                        bonusCount--;
                    }
                    
                    // menuType selects the current stage. A tile ahead whose mid6 field is 40 is
                    // an exit, and its level4 field picks the target passed to enterStage. Level
                    // values not listed leave the stage unchanged.
                    switch(menuType) {
                    case 0:
                        if (getMid6(tile) == 40) {
                            if (getLevel4(tile) == 1
                                || getLevel4(tile) == 2
                                || getLevel4(tile) == 3) {
                                enterStage(0, 8);
                            } else if (getLevel4(tile) == 4 || getLevel4(tile) == 6) {
                                // This exit stays closed until scriptPage reaches 5. Until then
                                // the message is shown and its timer restarted.
                                if (scriptPage >= 5) {
                                    enterStage(0, 9);
                                } else {
                                    message = "\u94a5\u5319\u548c\u5730\u56fe";// "钥匙和地图";
                                    showMessage = true;
                                    messageTimer = 0;
                                }
                            } else if (getLevel4(tile) == 5 || getLevel4(tile) == 7) {
                                enterStage(0, 3);
                            } else if (getLevel4(tile) == 8 || getLevel4(tile) == 9
                                || getLevel4(tile) == 10) {
                                enterStage(0, 4);
                            }
                        }
                        break;
                        
                    case 1:
                        if (getMid6(tile) == 40) {
                            if (getLevel4(tile) == 1
                                || getLevel4(tile) == 2
                                || getLevel4(tile) == 3) {
                                enterStage(1, 3);
                            }
                        }
                        break;
                        
                    case 2:
                        if (getMid6(tile) == 40) {
                            if (getLevel4(tile) == 1
                                || getLevel4(tile) == 2
                                || getLevel4(tile) == 3) {
                                enterStage(2, 5);
                            }
                        }
                        break;
                        
                    case 3:
                        if (getMid6(tile) == 40) {
                            if (getLevel4(tile) == 1
                                || getLevel4(tile) == 2) {
                                enterStage(3, 1);
                            } else if (getLevel4(tile) == 3
                                || getLevel4(tile) == 4) {
                                enterStage(3, 0);
                            }
                        }
                        break;
                        
                    case 4:
                        if (getMid6(tile) == 40) {
                            if (getLevel4(tile) == 1
                                || getLevel4(tile) == 2
                                || getLevel4(tile) == 3) {
                                enterStage(4, 0);
                            } else if (getLevel4(tile) == 4
                                || getLevel4(tile) == 5
                                || getLevel4(tile) == 6) {
                                enterStage(4, 5);
                            }
                        }
                        break;
                        
                    case 5:
                        if (getMid6(tile) == 40) {
                            if (getLevel4(tile) == 1
                                || getLevel4(tile) == 2
                                || getLevel4(tile) == 3) {
                                enterStage(5, 4);
                            } else if (getLevel4(tile) == 4
                                || getLevel4(tile) == 5) {
                                enterStage(5, 6);
                            } else if (getLevel4(tile) == 6
                                || getLevel4(tile) == 7) {
                                // Gated on scriptPage reaching 7, in the same way as the other
                                // conditional exits.
                                if (scriptPage >= 7) {
                                    enterStage(5, 7);
                                } else {
                                    message = "\u5371\u9669\uff0c\u6709\u96f7\u7535\uff01";// "危险，有雷电！";
                                    showMessage = true;
                                    messageTimer = 0;
                                }
                            } else if (getLevel4(tile) == 8
                                || getLevel4(tile) == 9
                                || getLevel4(tile) == 10) {
                                enterStage(5, 2);
                            }
                        }
                        break;
                        
                    case 6:
                        if (getMid6(tile) == 40) {
                            if (getLevel4(tile) == 1 || getLevel4(tile) == 2) {
                                // Gated on scriptPage reaching 8.
                                if (scriptPage >= 8) {
                                    enterStage(6, 10);
                                } else {
                                    message = "\u5371\u9669\uff0c\u9b54\u6cd5\u9635\uff01";// "危险，魔法阵！";
                                    showMessage = true;
                                    messageTimer = 0;
                                }
                            } else if (getLevel4(tile) == 3
                                || getLevel4(tile) == 4
                                || getLevel4(tile) == 5) {
                                enterStage(6, 5);
                            }
                        }
                        break;
                        
                    case 7:
                        if (getMid6(tile) == 40) {
                            if (getLevel4(tile) == 1
                                || getLevel4(tile) == 2) {
                                enterStage(7, 5);
                            }
                        }
                        break;
                        
                    case 8:
                        if (getMid6(tile) == 40) {
                            if (getLevel4(tile) == 1
                                || getLevel4(tile) == 2
                                || getLevel4(tile) == 3
                                || getLevel4(tile) == 4) {
                                enterStage(8, 0);
                            }
                        }
                        break;
                        
                    case 9:
                        if (getMid6(tile) == 40) {
                            if (getLevel4(tile) == 1
                                || getLevel4(tile) == 2) {
                                enterStage(9, 0);
                            }
                        }
                        break;
                        
                    case 10:
                        if (getMid6(tile) == 40) {
                            if (getLevel4(tile) == 1
                                || getLevel4(tile) == 2) {
                                enterStage(10, 11);
                            } else if (getLevel4(tile) == 3
                                || getLevel4(tile) == 4) {
                                enterStage(10, 6);
                            }
                        }
                        break;
                        
                    case 11:
                        if (getMid6(tile) == 40) {
                            if (getLevel4(tile) == 1
                                || getLevel4(tile) == 2) {
                                enterStage(11, 10);
                            }
                        }
                        break;
                    }
                }
                // Runs after actors move and pickups and exits are handled, so the following steps
                // see this frame's final positions.
                setStage();
                updateEffects();
                updateCamera();
            }
            break;
            
        case 3:
            updateEffects();
            // Actors 0 and 1 are skipped here. Only active actors from index 2 upward are updated,
            // along with effects.
            for (int j = 2; j < actorCount; j++) {
                if (actorActive[j] == 1) {
                    actors[j].update();
                }
            }
            break;
            
        case 4:
            if (GameCanvas.isActionSet(9)) {
                gameState = 1;
            }
            break;
            
        case 5:
            startLoading();
            break;
            
        case 6:
            handleMenuInput();
            break;
            
        case 7:
            updateMenuInput();
            break;
            
        // Starts fresh on stage 0 with playerHp refilled to delay and cursorSpeed to enemyMaxHp.
        // Resources then load on a separate thread while state 20 waits.
        case 8:
            if (GameCanvas.soundEnabled) {
                GameCanvas.soundManager.stop();
            }
            cursorRow = 0;
            menuType = 0;
            GameState.playerHp = delay;
            cursorSpeed = enemyMaxHp;
            gameThread = new GameThread();
            gameThread.start();
            gameState = 20;
            break;
            
        case 9:
            handleConfirm();
            break;
            
        case 20:
            // loadProgress is written by the loader thread, and 10 means done. Resetting it to 0
            // lets the next load count from zero.
            if (loadProgress == 10) {
                gameState = 1;
                gameThread = null;
                loadProgress = 0;
            }
            break;
        
        case 21:
            if (loadProgress == 10) {
                gameState = 1;
                gameThread = null;
                loadProgress = 0;
                // loadGame2 runs only after loading has reached 10, never before.
                loadGame2();
            }
            break;
        }
        // frame counts up on every update in every state. The 330-frame timeout in startLoading
        // and the scroll in drawSkipScreen both depend on it.
        frame++;
    }

    // 指定角色全部消失后修改对应地块
    public static void initZoneTiles() {
        // Each group applies once: its flag is set to 1 before its tiles are rewritten, and the
        // check requires the flag to be 0. actorActive must be long enough for the highest index
        // read, which is 13 on stage 3.
        if (menuType == 3) {
            if (animFrames[4] == 0
                && actorActive[8] == 0
                && actorActive[10] == 0
                && actorActive[13] == 0) {
                animFrames[4] = 1;
                for (int i = 4; i < 5; i++) {
                    if (animFrames[i] == 1) {
                        int index = tileIndex(frameRects[i][0],
                            frameRects[i][1]);
                        mapTiles[index] = setMid6(mapTiles[index], 0);
                        
                        index = tileIndex(frameRects[i][2],
                            frameRects[i][3]);
                        mapTiles[index] = setMid6(mapTiles[index], 3);
                        
                        index = tileIndex(frameRects[i][4],
                            frameRects[i][5]);
                        mapTiles[index] = setHigh5(mapTiles[index], 0);
                        
                        index = tileIndex(frameRects[i][6],
                            frameRects[i][7]);
                        mapTiles[index] = setHigh5(mapTiles[index], 15);
                    }
                }
            }

            if (animFrames[2] == 0
                && animFrames[3] == 0
                && actorActive[2] == 0
                && actorActive[3] == 0
                && actorActive[4] == 0
                && actorActive[6] == 0) {
                animFrames[2] = 1;
                animFrames[3] = 1;
                for (int i = 2; i < 4; i++) {
                    if (animFrames[i] == 1) {
                        int index = tileIndex(frameRects[i][0],
                            frameRects[i][1]);
                        mapTiles[index] = setMid6(mapTiles[index], 0);
                        
                        index = tileIndex(frameRects[i][2],
                            frameRects[i][3]);
                        mapTiles[index] = setMid6(mapTiles[index], 3);
                        
                        index = tileIndex(frameRects[i][4],
                            frameRects[i][5]);
                        mapTiles[index] = setHigh5(mapTiles[index], 0);
                        
                        index = tileIndex(frameRects[i][6],
                            frameRects[i][7]);
                        mapTiles[index] = setHigh5(mapTiles[index], 15);
                    }
                }
            }

            if (animFrames[0] == 0
                && animFrames[1] == 0
                && actorActive[9] == 0
                && actorActive[11] == 0
                && actorActive[12] == 0) {
                animFrames[0] = 1;
                animFrames[1] = 1;
                for (int i = 0; i < 2; i++) {
                    if (animFrames[i] == 1) {
                        int index = tileIndex(frameRects[i][0],
                            frameRects[i][1]);
                        mapTiles[index] = setMid6(mapTiles[index], 0);
                        
                        index = tileIndex(frameRects[i][2],
                            frameRects[i][3]);
                        mapTiles[index] = setMid6(mapTiles[index], 3);
                        
                        index = tileIndex(frameRects[i][4],
                            frameRects[i][5]);
                        mapTiles[index] = setHigh5(mapTiles[index], 0);
                        
                        index = tileIndex(frameRects[i][6],
                            frameRects[i][7]);
                        mapTiles[index] = setHigh5(mapTiles[index], 15);
                    }
                }
            }
        } else if (menuType == 9) {
            if (attackTimers[0] == 0
                && actorActive[4] == 0
                && actorActive[5] == 0
                && actorActive[7] == 0) {
                attackTimers[0] = 1;
                for (int i = 0; i < 1; i++) {
                    if (attackTimers[i] == 1) {
                        int index = tileIndex(hitBoxes[i][0],
                            hitBoxes[i][1]);
                        mapTiles[index] = setMid6(mapTiles[index], 0);
                        
                        index = tileIndex(hitBoxes[i][2],
                            hitBoxes[i][3]);
                        mapTiles[index] = setMid6(mapTiles[index], 0);
                    }
                }
            }

            if (attackTimers[1] == 0 && actorActive[6] == 0) {
                attackTimers[1] = 1;
                for (int i = 1; i < 2; i++) {
                    if (attackTimers[i] == 1) {
                        int index = tileIndex(hitBoxes[i][0],
                            hitBoxes[i][1]);
                        mapTiles[index] = setMid6(mapTiles[index], 0);
                        
                        index = tileIndex(hitBoxes[i][2],
                            hitBoxes[i][3]);
                        mapTiles[index] = setMid6(mapTiles[index], 0);
                    }
                }
            }

            if (attackTimers[2] == 0
                && actorActive[2] == 0
                && actorActive[3] == 0
                && actorActive[8] == 0
                && actorActive[9] == 0) {
                attackTimers[2] = 1;
                for (int i = 2; i < 3; i++) {
                    if (attackTimers[i] == 1) {
                        int index = tileIndex(hitBoxes[i][0],
                            hitBoxes[i][1]);
                        mapTiles[index] = setMid6(mapTiles[index], 0);
                        
                        index = tileIndex(hitBoxes[i][2],
                            hitBoxes[i][3]);
                        mapTiles[index] = setMid6(mapTiles[index], 0);
                    }
                }
            }
        } else if (menuType == 10) {
            if (counts3b[0] == 0
                && actorActive[2] == 0
                && actorActive[4] == 0
                && actorActive[5] == 0) {
                counts3b[0] = 1;
                for (int i = 0; i < 1; i++) {
                    if (counts3b[i] == 1) {
                        int index = tileIndex(hurtBoxes[i][0],
                            hurtBoxes[i][1]);
                        mapTiles[index] = setMid6(mapTiles[index], 0);
                        
                        index = tileIndex(hurtBoxes[i][2],
                            hurtBoxes[i][3]);
                        mapTiles[index] = setMid6(mapTiles[index], 0);
                    }
                }
            }

            if (counts3b[1] == 0
                && actorActive[7] == 0
                && actorActive[8] == 0
                && actorActive[9] == 0) {
                counts3b[1] = 1;
                for (int i = 1; i < 2; i++) {
                    if (counts3b[i] == 1) {
                        int index = tileIndex(hurtBoxes[i][0],
                            hurtBoxes[i][1]);
                        mapTiles[index] = setMid6(mapTiles[index], 0);
                        
                        index = tileIndex(hurtBoxes[i][2],
                            hurtBoxes[i][3]);
                        mapTiles[index] = setMid6(mapTiles[index], 0);
                    }
                }
            }

            if (counts3b[2] == 0
                && actorActive[3] == 0
                && actorActive[6] == 0
                && actorActive[10] == 0
                && actorActive[11] == 0) {
                counts3b[2] = 1;
                for (int i = 2; i < 3; i++) {
                    if (counts3b[i] == 1) {
                        int index = tileIndex(hurtBoxes[i][0],
                            hurtBoxes[i][1]);
                        mapTiles[index] = setMid6(mapTiles[index], 0);
                        
                        index = tileIndex(hurtBoxes[i][2],
                            hurtBoxes[i][3]);
                        mapTiles[index] = setMid6(mapTiles[index], 0);
                    }
                }
            }
        } else if (menuType == 11) {
            if (counts2[0] == 0
                && actorActive[2] == 0
                && actorActive[3] == 0
                && actorActive[4] == 0
                && actorActive[5] == 0
                && actorActive[6] == 0) {
                counts2[0] = 1;
                for (int i = 0; i < 1; i++) {
                    if (counts2[i] == 1) {
                        int index = tileIndex(pivotPoints[i][0],
                            pivotPoints[i][1]);
                        mapTiles[index] = setMid6(mapTiles[index], 0);
                        
                        index = tileIndex(pivotPoints[i][2],
                            pivotPoints[i][3]);
                        mapTiles[index] = setMid6(mapTiles[index], 0);
                    }
                }
            }

            if (counts2[1] == 0
                && actorActive[7] == 0
                && actorActive[8] == 0
                && actorActive[9] == 0
                && actorActive[10] == 0) {
                counts2[1] = 1;
                for (int i = 1; i < 2; i++) {
                    if (counts2[i] == 1) {
                        int index = tileIndex(pivotPoints[i][0],
                            pivotPoints[i][1]);
                        mapTiles[index] = setMid6(mapTiles[index], 0);
                        
                        index = tileIndex(pivotPoints[i][2],
                            pivotPoints[i][3]);
                        mapTiles[index] = setMid6(mapTiles[index], 0);
                    }
                }
            }
        }
    }

    /**
     * Called every frame while gameState is 5.
     */
    public static void startLoading() {
        // Loading starts on action 2, or by itself after 330 frames of scrolling text, which is
        // about 660 pixels of scroll at 2 pixels per frame.
        if (GameCanvas.isActionSet(2) || frame > 330) {
            if (GameCanvas.soundEnabled) {
                GameCanvas.soundManager.stop();
            }
            gameThread = new GameThread();
            gameThread.start();
            gameState = 20;
        }
    }

    public static void drawSkipScreen() {
        graphics.setClip(0, 0, GameCanvas.screenWidth,
            GameCanvas.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth,
            GameCanvas.screenHeight);
        graphics.setColor(255, 255, 255);
        graphics.setFont(EnginF.font);
        graphics.drawString(
            "\u7565\u8fc7",
            0,
            GameCanvas.screenHeight - 12,
            20);
        // The clip stops 14 pixels above the bottom, so scrolling lines never cover the label
        // drawn at screenHeight-12. Lines are 13 pixels apart and all move up 2 pixels per frame.
        // Anchor 20 is TOP|LEFT.
        graphics.setClip(0, 0, GameCanvas.screenWidth,
            GameCanvas.screenHeight - 14);
        for (int i = 0; i < storyLines.length; i++) {
            graphics.drawString(storyLines[i], 28, GameCanvas.screenHeight
                - 14 - frame * 2 + i * 13, 20);
        }
    }

    public static void clearImages() {
        for (int i = 0; i < itemImages.length; i++) {
            itemImages[i] = null;
        }
        // fxImages, iconImages3 and iconImages must already be allocated, because a null array
        // here throws NullPointerException.
        for (int i = 0; i < fxImages.length; i++) {
            fxImages[i] = null;
        }
        for (int i = 0; i < iconImages3.length; i++) {
            iconImages3[i] = null;
        }
        for (int i = 0; i < iconImages.length; i++) {
            iconImages[i] = null;
        }
        // Only sprite slots 2 to 9 are released; slots 0, 1 and 10 to 14 stay loaded.
        for (int i = 2; i < 10; i++) {
            spriteImages[i] = null;
        }
        bonusCount = 0;
        effectList.removeAllElements();
        spriteList.removeAllElements();
        // This is only a hint to the VM after the image references are dropped.
        System.gc();
    }
    
    static int cursorRow = 0;

    static int animFrame = 0;

    static String[] menuLabels = {
            "\u7ee7  \u7eed",
            "\u72b6  \u6001",
            "\u4efb  \u52a1",
            "\u5b58  \u6863",
            "\u8bfb  \u6863",
            "\u97f3  \u6548",
            "\u5e2e  \u52a9",
            "\u9000  \u51fa" };

    static int menuType = 0;

    static int dialogIndex = 0;

    public static void handleMenuInput() {
        // Up and down wrap around: up from 0 goes to the last label (7), and down from 7 goes to
        // 0.
        if (GameCanvas.isActionSet(0)) {
            dialogIndex--;
            if (dialogIndex < 0) {
                dialogIndex = menuLabels.length - 1;
            }
        } else if (GameCanvas.isActionSet(1)) {
            dialogIndex++;
            if (dialogIndex > menuLabels.length - 1) {
                dialogIndex = 0;
            }
        } else if (GameCanvas.isActionSet(2)) {
            switch(dialogIndex) {
            case 0:
                gameState = 1;
                break;
                
            case 1:
                gameState = 7;
                break;
                
            case 2:
                gameState = 7;
                break;
                
            case 3:
                // saveGame runs only if saveMap succeeds, and hasSaveGame is set only when both
                // return true.
                if (saveMap() && saveGame()) {
                    message = "\u5b58\u6863\u6210\u529f\uff01";// "存档成功！";
                    GameCanvas.hasSaveGame = true;
                } else {
                    message = "\u5b58\u6863\u5931\u8d25\uff01";// "存档失败！";
                }
                showMessage = true;
                messageTimer = 0;
                break;
                
            case 4:
                // This entry does nothing without a save, and drawMenu greys it in that case.
                if (GameCanvas.hasSaveGame) {
                    clearImages();
                    if (GameCanvas.soundEnabled) {
                        GameCanvas.soundManager.stop();
                    }
                    dialogIndex = 0;
                    changeState(2);
                }
                break;
                
            case 5:
                gameState = 7;
                // chapterIndex follows the sound setting before state 7 is shown: 0 when sound is
                // on, 1 when it is off.
                if (GameCanvas.soundEnabled) {
                    chapterIndex = 0;
                } else {
                    chapterIndex = 1;
                }
                break;
                
            case 6:
                GameCanvas.setScreen(3, 2);
                break;
                
            case 7:
                clearImages();
                dialogIndex = 0;
                if (GameCanvas.soundEnabled) {
                    GameCanvas.soundManager.stop();
                }
                GameCanvas.setScreen(1, 2);
                break;
            }
        } else if (GameCanvas.isActionSet(3)) {
            gameState = 1;
            dialogIndex = 0;
        }
    }

    public static void initAll() {
        prepareMap();
        prepareActors();
        drawHud();
    }

    public static void drawMenu() {
        GameCanvas.drawSprite(GameCanvas.uiImage, 0, 177, 0, 21, 24, 7);
        GameCanvas.drawSprite(GameCanvas.uiImage, 24, 177, 0, 28, 24, 7);
        GameCanvas.drawSprite(GameCanvas.uiImage, 48, 177, 0, 21, 24, 7);
        GameCanvas.drawSprite(GameCanvas.uiImage, 72, 177, 0, 28, 24, 7);
        GameCanvas.drawSprite(GameCanvas.uiImage, 96, 177, 0, 28, 24, 7);
        GameCanvas.drawSprite(GameCanvas.uiImage, 120, 177, 0, 21, 24, 7);
        GameCanvas.drawSprite(GameCanvas.uiImage, 144, 177, 0, 28, 24, 7);
        GameCanvas.drawSprite(GameCanvas.uiImage, 168, 177, 0, 21, 24, 7);
        for (int i = 0; i < 4; i++) {
            GameCanvas.drawSprite(GameCanvas.uiImage, i * 43, 184, 6, 1, 43, 19);
        }
        GameCanvas.drawSprite(GameCanvas.uiImage, 0, 203, 0, 21, 24, 7);
        GameCanvas.drawSprite(GameCanvas.uiImage, 24, 203, 0, 28, 24, 7);
        GameCanvas.drawSprite(GameCanvas.uiImage, 48, 203, 0, 21, 24, 7);
        GameCanvas.drawSprite(GameCanvas.uiImage, 72, 203, 0, 28, 24, 7);
        GameCanvas.drawSprite(GameCanvas.uiImage, 96, 203, 0, 28, 24, 7);
        GameCanvas.drawSprite(GameCanvas.uiImage, 120, 203, 0, 21, 24, 7);
        GameCanvas.drawSprite(GameCanvas.uiImage, 144, 203, 0, 28, 24, 7);
        GameCanvas.drawSprite(GameCanvas.uiImage, 168, 203, 0, 21, 24, 7);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setFont(EnginF.font);
        graphics.setColor(255, 255, 255);
        graphics.drawString("返回", GameCanvas.screenWidth - 27,
            GameCanvas.screenHeight - 22, 20);
        graphics.drawString("确定", 5,
            GameCanvas.screenHeight - 22, 20);
        GameCanvas.drawSprite(GameCanvas.uiImage, 0, 0, 0, 21, 24, 7);
        GameCanvas.drawSprite(GameCanvas.uiImage, 24, 0, 0, 28, 24, 7);
        // Eight 21-pixel rows start at y=7, one per menuLabels entry. Labels drawn at i*21+9 sit 2
        // pixels inside each row.
        for (int i = 0; i < 8; i++) {
            GameCanvas.drawSprite(
                GameCanvas.uiImage, 0, 7 + i * 21, 0, 0, 55, 21);
        }
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        for (int i = 0; i < menuLabels.length; i++) {
            if (i == dialogIndex) {
                if (dialogIndex == 4) {
                    if (GameCanvas.hasSaveGame) {
                        graphics.setColor(255, 255, 0);
                    } else {
                        // 11974326 is 0xB6B6B6, a grey, used when the highlighted entry is 4 and
                        // no save exists.
                        graphics.setColor(11974326);
                    }
                } else {
                    graphics.setColor(255, 255, 0);
                }
                graphics.drawString(menuLabels[i], 15, i * 21 + 9, 20);
            } else {
                graphics.setColor(255, 255, 255);
                graphics.drawString(menuLabels[i], 15, i * 21 + 9, 20);
            }
        }
    }
}
