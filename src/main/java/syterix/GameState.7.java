package syterix;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameState {

	/**
	 * The helpers below use the literal 16, so changing this alone does not move them.
	 */
	public static final int TILE_SIZE = 16;

    // 关卡地图宽度
    public static int mapWidth = 0;
    // 角色数量
    public static int actorCount = 0;
    /**
     * Holds int[9] arrays built by addEffect.
     */
    public static Vector effectList = new Vector(3, 1);
    public static int hp = 0;
    static int playerHp = 100;
    public static int cooldownMax = 0;
    public static int level = 0;
    public static int bonusCount = 0;
    // 每一级所需经验
    static final int[] levelExpTable = {
        0, 70, 140, 240, 360, 480, 600, 800, 1000, 1300,
        1700, 2200, 2800, 3400, 4100, 4800, 5600, 6400,
        7200, 8000, 9999
    };
    static int[] counts3b = {
        0, 0, 0
    };
    public static int lastEvent = 0;
    public static Image[] spriteImages = new Image[15];
    public static Image[] iconImages3;
    public static Image[] iconImages;
    public static Image[] effectImages = new Image[6];
    static int[] attackValues = {
        15, 20, 20, 0
    };
    /**
     * Upper bound for playerHp: healing caps at it, and level-up raises it by 5.
     */
    static int delay = 100;
    /**
     * Subtracted from enemy attack on contact, and raised by 1 per level.
     */
    static int attackPower = 6;
    static int cursorSpeed = 100;
    /**
     * Raised by 5 on each level-up and copied into cursorSpeed.
     */
    static int enemyMaxHp = 100;
    static int gold = 0;
    static int stage = 0;
    static int cursorRow = 0;
    static boolean dirty = true;
    public static int cameraX = 0;
    public static int cameraY = 0;
    //  关卡地图
    public static int[] mapTiles;
   static Graphics graphics;
   static int frame;
   public static int viewLeft;
   public static int viewRight;
   public static int viewTop;
   public static int viewBottom;
    public static int gameState;
   static String message;
   static int upgradeLevel;
   static int experience;
    /**
     * Experience needed for the next level. updateActors compares experience against it and
     * reloads it from levelExpTable when the level rises.
     */
    static int audioOn;

    // 第9关首领的状态数据
    public static int[] bossData = new int[12];

    // 第11关首领的状态数据
    public static int[] extraB = new int[12];

   static final int KIND_NONE = 0;
   static final int KIND_MOVE = 2;
   static final int GOAL = 8;

   public static int actionTicks = 0;
   public static int alertLevel = 0;
    public static Unit[] actors;
    public static int[] actorActive;
    static boolean showMessage = false;
    static int messageTimer = 0;
    
    
    public static class GameThread extends Thread {

        public void run() {
            GameState.loadStage();
        }
    }

    /**
     * Only actors from index 2 up are driven here, and only when active and within 16 px outside
     * the view on any side. actors[1] is the player.
     */
    public static void updateActors() {
        int i = 0;
        for (i = 2; i < GameState.actorCount; ++i) {
            if (GameState.actorActive[i] == 1 && GameState.actors[i].x > GameState.viewLeft - 16 && GameState.actors[i].x < GameState.viewRight + 16 && GameState.actors[i].y > GameState.viewTop - 16 && GameState.actors[i].y < GameState.viewBottom + 16) {
                ++GameState.actors[i].clock;
                int kind = GameState.actors[i].command - 46;
                if (GameState.actors[i].hpTotal <= 0) {
                    GameState.actors[i].state = 6;
                } else if (kind >= 1 && kind <= 6 || kind == 9 || kind == 10) {
                    // 离玩家较远时按固定节奏游走，否则朝玩家移动
                    if (!EnginF.collides(GameState.actors[1].x, GameState.actors[1].y, GameState.actors[i].x, GameState.actors[i].y, GameState.actors[i].exp, GameState.actors[i].level) && GameState.actors[i].elapsed >= 3) {
                        // Each window sets a direction only briefly and direction 0 fills the
                        // rest. For example, clock 4 gives 3, and clock 10 gives 0.
                        if (GameState.actors[i].clock % 50 < 2) {
                            GameState.actors[i].direction = 1;
                        } else if (GameState.actors[i].clock % 50 > 3 && GameState.actors[i].clock % 50 < 5) {
                            GameState.actors[i].direction = 3;
                        } else if (GameState.actors[i].clock % 50 > 12 && GameState.actors[i].clock % 50 < 15) {
                            GameState.actors[i].direction = 4;
                        } else if (GameState.actors[i].clock % 50 > 20 && GameState.actors[i].clock % 50 < 23) {
                            GameState.actors[i].direction = 2;
                        } else if (GameState.actors[i].clock % 50 > 25 && GameState.actors[i].clock % 50 < 28) {
                            GameState.actors[i].direction = 4;
                        } else if (GameState.actors[i].clock % 50 > 33 && GameState.actors[i].clock % 50 < 35) {
                            GameState.actors[i].direction = 1;
                        } else {
                            GameState.actors[i].direction = 0;
                        }
                    } else if (GameState.actors[i].x <= GameState.actors[1].x && GameState.actors[i].y <= GameState.actors[1].y) {
                        if (EnginF.abs(GameState.actors[i].x - GameState.actors[1].x) > EnginF.abs(GameState.actors[i].y - GameState.actors[1].y)) {
                            GameState.actors[i].direction = 4;
                        } else {
                            GameState.actors[i].direction = 2;
                        }
                    } else if (GameState.actors[i].x <= GameState.actors[1].x && GameState.actors[i].y > GameState.actors[1].y) {
                        if (EnginF.abs(GameState.actors[i].x - GameState.actors[1].x) > EnginF.abs(GameState.actors[i].y - GameState.actors[1].y)) {
                            GameState.actors[i].direction = 4;
                        } else {
                            GameState.actors[i].direction = 1;
                        }
                    } else if (GameState.actors[i].x > GameState.actors[1].x && GameState.actors[i].y <= GameState.actors[1].y) {
                        if (EnginF.abs(GameState.actors[i].x - GameState.actors[1].x) > EnginF.abs(GameState.actors[i].y - GameState.actors[1].y)) {
                            GameState.actors[i].direction = 3;
                        } else {
                            GameState.actors[i].direction = 2;
                        }
                    } else if (GameState.actors[i].x > GameState.actors[1].x && GameState.actors[i].y > GameState.actors[1].y) {
                        if (EnginF.abs(GameState.actors[i].x - GameState.actors[1].x) > EnginF.abs(GameState.actors[i].y - GameState.actors[1].y)) {
                            GameState.actors[i].direction = 3;
                        } else {
                            GameState.actors[i].direction = 1;
                        }
                    }

                    // 与玩家接触时造成伤害
                    if (GameState.alertLevel > 8 && EnginF.collides(GameState.actors[1].x, GameState.actors[1].y, GameState.actors[i].x, GameState.actors[i].y, 15, 15) && GameState.actors[1].state != 6 && GameState.actors[1].state != 4 && GameState.actors[1].state != 5) {
                        GameState.actors[1].state = 5;
                        // Damage is the enemy attack minus attackPower, floored at 0. Attack 20
                        // against attackPower 6 costs 14 hp.
                        GameState.playerHp = subtractNonNegative(GameState.playerHp, subtractNonNegative(GameState.actors[i].attack, attackPower));
                        GameState.addEvent(GameState.actors[1].x - 15, GameState.actors[1].y - 15, subtractNonNegative(GameState.actors[i].attack, attackPower), 0);
                        GameState.actors[i].direction = 0;
                    }
                } else {
                    if (!EnginF.collides(GameState.actors[1].x, GameState.actors[1].y, GameState.actors[i].x, GameState.actors[i].y, GameState.actors[i].exp, GameState.actors[i].level) && GameState.actors[i].elapsed >= 3) {
                        if (GameState.actors[i].clock % 50 < 2) {
                            GameState.actors[i].direction = 1;
                        } else if (GameState.actors[i].clock % 50 > 5 && GameState.actors[i].clock % 50 < 8) {
                            GameState.actors[i].direction = 3;
                        } else if (GameState.actors[i].clock % 50 > 12 && GameState.actors[i].clock % 50 < 15) {
                            GameState.actors[i].direction = 4;
                        } else if (GameState.actors[i].clock % 50 > 20 && GameState.actors[i].clock % 50 < 25) {
                            GameState.actors[i].direction = 2;
                        } else if (GameState.actors[i].clock % 50 > 28 && GameState.actors[i].clock % 50 < 32) {
                            GameState.actors[i].direction = 4;
                        } else if (GameState.actors[i].clock % 50 > 41 && GameState.actors[i].clock % 50 < 46) {
                            GameState.actors[i].direction = 1;
                        } else {
                            GameState.actors[i].direction = 0;
                        }

                        // Overrides the wander direction with 6 at ticks 2, 15 and 23 of every 30.
                        if (GameState.actors[i].clock % 30 == 2 || GameState.actors[i].clock % 30 == 15 || GameState.actors[i].clock % 30 == 23) {
                            GameState.actors[i].direction = 6;
                        }
                    } else {
                        if (GameState.actors[i].x <= GameState.actors[1].x && GameState.actors[i].y <= GameState.actors[1].y) {
                            if (EnginF.abs(GameState.actors[i].x - GameState.actors[1].x) > EnginF.abs(GameState.actors[i].y - GameState.actors[1].y)) {
                                GameState.actors[i].direction = 4;
                            } else {
                                GameState.actors[i].direction = 2;
                            }
                        } else if (GameState.actors[i].x <= GameState.actors[1].x && GameState.actors[i].y > GameState.actors[1].y) {
                            if (EnginF.abs(GameState.actors[i].x - GameState.actors[1].x) > EnginF.abs(GameState.actors[i].y - GameState.actors[1].y)) {
                                GameState.actors[i].direction = 4;
                            } else {
                                GameState.actors[i].direction = 1;
                            }
                        } else if (GameState.actors[i].x > GameState.actors[1].x && GameState.actors[i].y <= GameState.actors[1].y) {
                            if (EnginF.abs(GameState.actors[i].x - GameState.actors[1].x) > EnginF.abs(GameState.actors[i].y - GameState.actors[1].y)) {
                                GameState.actors[i].direction = 3;
                            } else {
                                GameState.actors[i].direction = 2;
                            }
                        } else if (GameState.actors[i].x > GameState.actors[1].x && GameState.actors[i].y > GameState.actors[1].y) {
                            if (EnginF.abs(GameState.actors[i].x - GameState.actors[1].x) > EnginF.abs(GameState.actors[i].y - GameState.actors[1].y)) {
                                GameState.actors[i].direction = 3;
                            } else {
                                GameState.actors[i].direction = 1;
                            }
                        }

                        // While chasing, every 7th tick uses direction 6 instead of the chase
                        // direction.
                        if (GameState.actors[i].clock % 7 == 0) {
                            GameState.actors[i].direction = 6;
                        }
                    }
                }
            }
        }

        updatePlayer();
        updateMonster();
        // Death is checked before level-up, and at most one level is gained per call, even if
        // experience already passes several thresholds.
        if (playerHp <= 0) {
            actors[1].state = 6;
        } else if (experience >= audioOn) {
            // 升级
            ++upgradeLevel;
            audioOn = levelExpTable[upgradeLevel];
            // Chained assignment: delay grows by 5 and playerHp is refilled to the new value, so
            // each level-up is a full heal. For example, delay 100 becomes 105 and playerHp
            // becomes 105.
            playerHp = delay += 5;
            cursorSpeed = enemyMaxHp += 5;
            attackValues[3] = attackValues[3] + 2;
            attackPower++;
            StringBuffer msg = new StringBuffer();
            msg.append("升到第").append(upgradeLevel).append("级").append("*能力提升");
            message = msg.toString();
            showMessage = true;
            messageTimer = 0;
        }
    }
    
    /**
     * bossData[0] (the defeated flag) is not reset here.
     */
    public static void resetPlayer() {
        for (int i = 1; i < 12; ++i) {
            bossData[i] = initValues[i - 1];
        }

    }

    /**
     * Copied into bossData[1..11] with a shift of one. The values are x 373, y 64, hp 800, bar
     * divisor 800, colour index, tick, drawn action, death step, effect damage 15, bossData[10] =
     * 6 and the defeated flag.
     */
    static final int[] initValues = {
        373, 64, 800, 800, 0, 0, 0, 0, 15, 6, 0
    };
    public static final int BAR_WIDTH = 40;
    /**
     * Used as x positions the level-9 boss jumps to every 200 ticks.
     */
    static final int[] frameDelays = {
        403, 373, 343
    };
    /**
     * RGB health-bar colours, picked by an index from EnginF.randomInt(3).
     */
    static final int[] colors = {
        16711680, 459262, 982274
    };
   /**
    * Drives the level-9 boss only while it is on screen and not yet defeated. Its tick bossData[6]
    * stops while it is off screen.
    */
   public static void updatePlayer() {
        if (stage == 9 && bossData[0] == 0) {
            if (bossData[1] > viewLeft && bossData[1] < viewRight && bossData[2] > viewTop && bossData[2] < viewBottom && bossData[11] == 0) {
                if (bossData[3] > 0) {
                    if (bossData[6] % 30 == 10) {
                        bossData[7] = 2;
                        // Three effects 25 px apart, 30 px below the boss, every 30 ticks.
                        addEffect(0, 4, bossData[9], 8, 4, bossData[1] - 25, bossData[2] + 30);
                        addEffect(0, 4, bossData[9], 8, 5, bossData[1], bossData[2] + 30);
                        addEffect(0, 4, bossData[9], 8, 6, bossData[1] + 25, bossData[2] + 30);
                    } else if (bossData[6] % 30 == 14) {
                        bossData[7] = 1;
                    }

                    if (bossData[6] % 150 == 80) {
                        bossData[5] = EnginF.randomInt(3);
                    }

                    if (bossData[6] % 200 == 20) {
                        bossData[1] = frameDelays[EnginF.randomInt(3)];
                    }
                } else {
                    // Death sequence, one step per visible tick: step 0 only advances, step 1
                    // draws action 0 (nothing), step 2 draws action 1, and step 3 sets the
                    // defeated flag.
                    if (bossData[8] == 1) {
                        bossData[7] = 0;
                    } else if (bossData[8] == 2) {
                        bossData[7] = 1;
                    } else if (bossData[8] == 3) {
                        bossData[11] = 1;
                    }

                    ++bossData[8];
                }

                ++bossData[6];
            }

            // 首领被击败：奖励经验并改变地图
            if (bossData[11] == 1) {
                // The reward is skipped rather than clamped. At 9900 experience, adding 150 gives
                // 10050, which is not below 9999, so nothing is added.
                if (experience + 150 < GameState.levelExpTable[20]) {
                    experience += 150;
                }

                bossData[0] = 1;
                NpcStateTable.setNpcState(2, 7);

                for (int i = 0; i < 3; ++i) {
                    // Same index as tileIndex(19 + i, 5): row 5, columns 19 to 21.
                    mapTiles[19 + i + 5 * mapWidth] = setTop3(mapTiles[19 + i + 5 * mapWidth], EnginF.randomInt(4) + 1);
                    ++bonusCount;
                }
            }
        }
    }
    
   public static void drawPlayer() {
        if (stage == 9 && bossData[0] == 0 && bossData[1] > viewLeft && bossData[1] < viewRight && bossData[2] > viewTop && bossData[2] < viewBottom && bossData[11] == 0) {
            drawEffect(bossData[7], bossData[1] - cameraX, bossData[2] - cameraY, 7);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenWidth);
            graphics.setColor(colors[bossData[5]]);
            // Bar width is hp * 40 / max, so 400 of 800 draws 20 px. bossData[4] must not be 0.
            graphics.fillRect(toViewX(bossData[1] - 20), toViewY(bossData[2] - 25), bossData[3] * 40 / bossData[4], 3);
        }

    }

    /**
     * extraB[0] is not reset here.
     */
    public static void resetMonster() {
        for (int i = 1; i < 12; ++i) {
            extraB[i] = defaultCodes[i - 1];
        }

    }

    /**
     * Copied into extraB[1..11] with a shift of one. The values are x 86, y 74, action 1, colour
     * index, hp 4000, bar divisor 4000, update gate, death step, 30, effect damage 40 and tick.
     */
    static final int[] defaultCodes = {
        86, 74, 1, 0, 4000, 4000, 0, 0, 30, 40, 0
    };
    static final int MONSTER_HP_PERCENT = 7;
    static final int[][] points = {
        {
            86, 74
        }, {
            197, 76
        }, {
            117, 117
        }, {
            215, 116
        }
    };
    /**
     * Drives the level-11 boss, only while it is on screen and not flagged in extraB[0].
     */
    public static void updateMonster() {
        if (stage == 11 && extraB[0] == 0 && extraB[1] > viewLeft && extraB[1] < viewRight && extraB[2] > viewTop && extraB[2] < viewBottom) {
            if (extraB[7] == 0) {
                if (extraB[5] > 0) {
                    // The else branch fires at ticks 10, 30, 60 and 82 of each 100. Four ticks
                    // later (14, 34, 64, 86) the action returns to 2.
                    if (extraB[11] % 100 != 10 && extraB[11] % 100 != 30 && extraB[11] % 100 != 60 && extraB[11] % 100 != 82) {
                        if (extraB[11] % 100 == 14 || extraB[11] % 100 == 34 || extraB[11] % 100 == 64 || extraB[11] % 100 == 86) {
                            extraB[3] = 2;
                        }
                    } else {
                        addEffect(0, 4, extraB[10], 8, 7, extraB[1], extraB[2] + 25);
                        addEffect(0, 1, extraB[10], 8, 7, extraB[1] - 17, extraB[2] - 15);
                        addEffect(0, 3, extraB[10], 8, 7, extraB[1] + 17, extraB[2] - 15);
                        extraB[3] = 1;
                    }

                    if (extraB[11] % 100 == 0) {
                        extraB[4] = EnginF.randomInt(3);
                    }

                    // 随机移动到一个固定位置
                    if (extraB[11] % 50 == 20) {
                        int spot = EnginF.randomInt(4);
                        extraB[1] = points[spot][0];
                        extraB[2] = points[spot][1];
                    }
                } else {
                    // At step 0 the action is 0 (nothing drawn) and at step 1 it is 1. From step 2
                    // on, gameState is set to 9 on every visible tick.
                    if (extraB[8] == 0) {
                        extraB[3] = 0;
                    } else if (extraB[8] == 1) {
                        extraB[3] = 1;
                    } else if (extraB[8] >= 2) {
                        gameState = 9;
                    }

                    ++extraB[8];
                }
            }

           // The tick advances whenever the monster is on screen, even while extraB[7] blocks the
           // logic above.
           extraB[11]++;
        }

    }

   public static void drawMonster() {
        if (stage == 11 && extraB[0] == 0 && extraB[1] > viewLeft && extraB[1] < viewRight && extraB[2] > viewTop && extraB[2] < viewBottom && extraB[7] == 0) {
            drawEffect(extraB[3], extraB[1] - cameraX, extraB[2] - cameraY, 8);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenWidth);
            graphics.setColor(colors[extraB[4]]);
            // Same bar rule as the level-9 boss: 2000 of 4000 draws 20 px. extraB[6] must not be
            // 0.
            graphics.fillRect(toViewX(extraB[1] - 20), toViewY(extraB[2] - 45), extraB[5] * 40 / extraB[6], 3);
        }

    }
   /**
    * Effect layout for effectList readers: side, direction, damage, speed, a fixed 3, pixel x,
    * pixel y, type, and a counter starting at 0.
    */
   public static void addEffect(int side, int direction, int damage, int speed, int type, int x, int y) {
       int[] effect = new int[9];
       effect[0] = side;
       effect[1] = direction;
       effect[2] = damage;
       effect[3] = speed;
       effect[4] = 3;
       effect[7] = type;
       effect[8] = 0;
       // 像素x
       effect[5] = x;
       // 像素y
       effect[6] = y;
       effectList.addElement(effect);
   }

   /**
    * subtractNonNegative(20, 6) returns 14, and subtractNonNegative(5, 8) returns 0.
    */
   public static int subtractNonNegative(int value, int amount) {
       if (value - amount > 0) {
           return value - amount;
       } else {
           return 0;
       }
   }
   
    /**
     * key is not read, and the result is always true.
     */
    public static boolean useItem(int key, int action) {
        switch (gameState) {
            case 1:
                switch (action) {
                    case 1:
                        actors[1].direction = 3;
                        break;
                    case 2:
                        actors[1].direction = 1;
                        break;
                    case 3:
                        actors[1].direction = 4;
                        break;
                    case 4:
                        actors[1].direction = 2;
                        break;
                    case 5:
                    case 6:
                    case 8:
                    default:
                        break;
                    case 7:
                        // Only fires when more than 4 frames have passed since the last use. With
                        // elapsed 10, it is next allowed at frame 15.
                        if (actors[1].elapsed + 4 < frame) {
                            actors[1].direction = 6;
                            actors[1].elapsed = frame;
                        }
                        break;
                    case 9:
                        // Costs 15 gold and heals up to 10, capped at delay. At 98 of 100 hp the
                        // full 15 gold is still spent.
                        if (gold >= 15) {
                            if (playerHp < delay) {
                                gold -= 15;
                                if (playerHp + 10 >= delay) {
                                    playerHp = delay;
                                } else {
                                    playerHp += 10;
                                }

                                message = "恢复10点生命";
                                showMessage = true;
                                messageTimer = 0;
                            } else {
                                message = "不需恢复生命";
                                showMessage = true;
                                messageTimer = 0;
                            }
                        } else {
                            message = "金币不足";
                            showMessage = true;
                            messageTimer = 0;
                        }
                        break;
                    case 10:
                        actors[1].direction = 7;
                        break;
                    case 11:
                        actors[1].direction = 8;
                        break;
                    case 12:
                        // Cycles level through 0..cooldownMax inclusive.
                        if (level < cooldownMax) {
                            ++level;
                        } else {
                            level = 0;
                        }
                        break;
                    case 13:
                        // Cycles hp through 0, 1, 2, then back to 0.
                        if (hp >= 0 && hp <= 1) {
                            ++hp;
                        } else {
                            hp = 0;
                        }
                        break;
                    case 14:
                        actors[1].direction = 5;
                }
                break;
            case 2:
                switch (action) {
                    case 5:
                    case 7:
                        dirty = true;
                    case 6:
                    case 8:
                    }
        }

        return true;
    }

   /**
    * Centre of a tile in pixels: tile 3 gives 56.
    */
   public static int tileToScreen(int tile) {
        return tile * 16 + 16 / 2;
    }

   public static int tileToCenter(int tile) {
        return tile * 16 + 16 / 2;
    }

   public static int tileIndex(int col, int row) {
        return row * mapWidth + col;
    }

   public static int toViewX(int x) {
        return x - viewLeft;
    }

   public static int toViewY(int y) {
        return y - viewTop;
    }

   /**
    * Action 0 draws nothing, and the death sequences rely on this to hide the boss. The
    * spriteFrames row layout is srcX, srcY, width, height, offsetX, offsetY (drawn 4 px lower) and
    * image index.
    */
   static void drawEffect(int action, int x, int y, int sprite) {
        if (action != 0) {
            for (int part = 0; part < animTable[sprite][action].length; ++part) {
                int width = spriteFrames[animTable[sprite][action][part]][2];
                int height = spriteFrames[animTable[sprite][action][part]][3];
                int srcX = spriteFrames[animTable[sprite][action][part]][0];
                int srcY = spriteFrames[animTable[sprite][action][part]][1];
                int offsetX = spriteFrames[animTable[sprite][action][part]][4];
                int offsetY = spriteFrames[animTable[sprite][action][part]][5] - 4;
                int image = spriteFrames[animTable[sprite][action][part]][6];
                GameCanvas.drawSprite(spriteImages[image], toViewX(x - offsetX) - cameraX, toViewY(y - offsetY) - cameraY, srcX, srcY, width, height);
            }

        }
    }

   /**
    * Unlike drawEffect, the position is used as given, with no view or camera shift.
    */
   static void drawSprite(int frameIndex, int x, int y, int sheet) {
        int width = effectFrames[sheet][frameIndex][2];
        int height = effectFrames[sheet][frameIndex][3];
        int srcX = effectFrames[sheet][frameIndex][0];
        int srcY = effectFrames[sheet][frameIndex][1];
        int offsetX = effectFrames[sheet][frameIndex][4];
        int offsetY = effectFrames[sheet][frameIndex][5];
        GameCanvas.drawSprite(effectImages[sheet], x - offsetX, y - offsetY, srcX, srcY, width, height);
    }

   static void drawIcon(int index, int x, int y) {
        // The clip is reset first so a clip left on the shared Graphics does not cut the icon.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Centres a 16 px icon on (x, y). Anchor 20 is Graphics.TOP | Graphics.LEFT.
        graphics.drawImage(iconImages3[index], toViewX(x - 16 / 2) - cameraX, toViewY(y - 16 / 2) - cameraY, 20);
    }

   static void drawSmallIcon(int index, int x, int y) {
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.drawImage(iconImages[index], toViewX(x - 16 / 2) - cameraX, toViewY(y - 16 / 2) - cameraY, 20);
    }

   static boolean loadGame() {
        Object reader = null;
        Object buffer = null;

        try {
            // With false the store is not created. A missing store throws, and the catch returns
            // false.
            RecordStore store = RecordStore.openRecordStore("magicmap", false);
            if (store == null) {
                return false;
            }

            byte[] record = store.getRecord(1);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
            // Record 1 holds two ints, cursorRow then stage, and the writer must use the same
            // order. If reading stage fails, cursorRow has already changed.
            cursorRow = stream.readInt();
            stage = stream.readInt();
            stream.close();
            if (store != null) {
                store.closeRecordStore();
            }

            boolean loaded = true;
            return loaded;
        } catch (Exception e) {
            return false;
        }
    }

}
