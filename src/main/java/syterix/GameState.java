/*
 * Holds the whole game as static state and drives it as a numbered state machine: update advances
 * one tick of the current gameState, and renderState draws that state from the same fields. Each
 * stage map is parsed from text resources into one packed int per tile. Starting, changing or
 * restarting a stage starts a GameThread that runs loadStage while update waits in state 20 or 21
 * for loadProgress to reach 10, and play resumes in state 1. In play, input becomes Unit
 * directions, and enemy AI, projectiles, pickups and exits update the shared fields. Dialog
 * scripts move NPC states through NpcStateTable, and saveMap and saveGame write record stores that
 * loadMap and loadGame read back in the same order.
 */
package syterix;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Every member outside the nested classes is static, so there is one shared game at a time and any
 * method may read fields that another method has just written.
 */
public class GameState
{
    // 游戏线程
    /**
     * Thread whose only work is GameState.loadStage(), letting a stage load run outside the
     * caller's thread; update polls loadProgress in states 20 and 21 instead of waiting on it.
     */
    public static class GameThread extends Thread
    {
        public void run()
        {
            GameState.loadStage();
        }
    }
    /**
     * Copied from GameCanvas.screenWidth when this class initializes, so it keeps that value
     * afterwards; the drawing code in this class reads GameCanvas.screenWidth directly instead.
     */
    public static final int SCREEN_WIDTH = GameCanvas.screenWidth;
    public static final int SCREEN_HEIGHT = GameCanvas.screenHeight;
    public static final int TILE_WIDTH = 16;
    public static final int TILE_HEIGHT = 16;
    public static int mapOffsetX = 0;
    public static int mapOffsetY = 0;
    public static int mapColumns = 0;
    public static int mapRows = 0;
    static int mapIndex = 0;
    // 地图
    //  关卡地图
    // map tiles, indexed through tileIndex(col, row)
     public static int[] mapTiles;
    public static Vector actorList = new Vector(3, 1);
    /**
     * Live projectiles, each an int[9] built by addEffect. updateProjectiles moves them and
     * retires them, drawWorld draws them, and clearImages and the end of every runScene branch
     * empty the list.
     */
    public static Vector effectList = new Vector(3, 1);
    /**
     * Screen-shake offset in pixels, subtracted from draw positions by the map, unit and icon
     * helpers. runScene sets it to 2 (or -2 for x) on alternate steps and puts it back to 0 when a
     * scene ends.
     */
    public static int cameraX = 0;
    public static int cameraY = 0;
    public static int scrollX = 0;
    public static int scrollY = 0;
    // 用于异步加载资源的游戏线程
    // 加载线程
    public static GameThread gameThread = null;
    // 当前加载进度（比如地图加载到第几步），0表示尚未加载，10表示加载完成
    // 加载进度，到 10 时加载完成
    public static int loadProgress = 0;
    public static Image[] loadingImages = new Image[2];
    static final int[] LEVEL_EXP = new int[] {
        0, 70, 140, 240, 360, 480, 600, 800, 1000, 1300,
        1700, 2200, 2800, 3400, 4100, 4800, 5600, 6400, 7200, 8000,
        9999
    };
    static final int[][] TRIGGER_TILES = new int[][] {
        new int[] {
            8, 15, 7, 15, 8, 14, 7, 14
        }, new int[] {
            9, 15, 10, 15, 9, 14, 10, 14
        }, new int[] {
            18, 14, 17, 14, 18, 13, 17, 13
        }, new int[] {
            19, 14, 20, 14, 19, 13, 20, 13
        }, new int[] {
            32, 12, 33, 12, 32, 11, 33, 11
        }
    };
    static int[] triggerStates = { 0, 0, 0, 0, 0 };
    static final int[][] CHEST_TILES = new int[][] {
        new int[] {
            4, 8, 4, 10
        }, new int[] {
            19, 8, 19, 10
        }, new int[] {
            25, 16, 25, 18
        }
    };
    static int[] chestStates = { 0, 0, 0 };
    static final int[][] LEVER_TILES = new int[][] {
        new int[] {
            6, 2, 6, 4
        }, new int[] {
            22, 8, 22, 10
        }, new int[] {
            8, 14, 8, 16
        }
    };
    static int[] leverStates = { 0, 0, 0 };
    static final int[][] GATE_TILES = new int[][] {
        new int[] {
            8, 12, 8, 14
        }, new int[] {
            4, 21, 4, 23
        }
    };
    static int[] gateStates = { 0, 0 };
    public static final int STATE_LOGO = 0;
    public static final int STATE_MENU = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_STORY = 3;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_PAUSE = 5;
    public static final int STATE_DIALOG = 6;
    public static final int STATE_SHOP = 7;
    public static final int STATE_STATUS = 8;
    public static final int STATE_QUEST = 9;
    public static final int STATE_SAVE = 10;
    public static final int STATE_LOAD = 11;
    public static final int STATE_SOUND = 12;
    public static final int STATE_HELP = 13;
    public static final int STATE_GAME_OVER = 14;
    public static final int STATE_EXIT = 15;
    public static final String FONT_CHARS = ".0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnop";
    public static final char[] FONT_CHAR_ARRAY = ".0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnop".toCharArray();
    /**
     * setStage copies stage here on every play tick, and showMessage copies it into currentIndex;
     * the entry banner appears only while the two differ, which means once per change of stage.
     */
    public static int currentStage = 0;
    public static Image[] tileImages = new Image[15];
    /**
     * loadStage reads only each row's length, which it passes as an entry count for resource set
     * 0, 1 or 2: 23, 17 and 18 entries. Stages 0 to 2 use set 0, stages 3 to 6 set 1, and stages 7
     * to 11 set 2.
     */
    public static final int[][] MAP_DATA_SIZES = new int[][] {
        new int[] {
            0, 185, 192, 221, 175, 171, 185, 187, 185, 206,
            218, 172, 166, 156, 153, 172, 117, 142, 159, 190,
            216, 180, 157
        }, new int[] {
            0, 216, 172, 200, 183, 200, 199, 201, 196, 173,
            201, 181, 134, 185, 172, 233, 248
        }, new int[] {
            0, 172, 180, 217, 232, 241, 242, 249, 133, 134,
            143, 145, 239, 250, 164, 131, 190, 210
        }
    };
    // per stage: x, y, width, height, anchor x, anchor y
    public static int[][][] sceneryFrames = new int[][][] {
        new int[][] {
            new int[] {
                0, 0, 32, 39, 16, 30
            }, new int[] {
                0, 39, 32, 43, 16, 34
            }, new int[] {
                0, 82, 32, 63, 16, 54
            }
        }, new int[][] {
            new int[] {
                0, 0, 72, 75, 0, 0
            }, new int[] {
                70, 0, 72, 70, 0, 0
            }, new int[] {
                0, 75, 71, 75, 0, 0
            }, new int[] {
                69, 76, 72, 74, 0, 0
            }
        }, new int[][] {
            new int[] {
                0, 72, 45, 20, 0, 20
            }, new int[] {
                0, 0, 49, 71, 0, 71
            }
        }, new int[][] {
            new int[] {
                0, 0, 16, 14, 8, 7
            }, new int[] {
                0, 14, 18, 14, 9, 7
            }, new int[] {
                16, 0, 6, 14, 3, 7
            }, new int[] {
                22, 0, 39, 37, 19, 17
            }, new int[] {
                61, 0, 46, 48, 23, 28
            }, new int[] {
                57, 48, 51, 57, 25, 37
            }, new int[] {
                0, 37, 57, 59, 25, 39
            }
        }, new int[][] {
            new int[] {
                0, 0, 35, 70, 0, 0
            }, new int[] {
                38, 0, 36, 64, 0, 0
            }, new int[] {
                0, 71, 57, 20, 0, 0
            }
        }, new int[][] {
            new int[] {
                0, 0, 0, 0, 0, 0
            }, new int[] {
                0, 0, 18, 17, 9, 8
            }, new int[] {
                18, 0, 30, 30, 15, 15
            }
        }
    };
    public static Image[] sceneryImages;
    public static Image[] actorImages;
	// 特效图片
	public static Image[] effectImages = new Image[6];
    public static Image[] uiImages = new Image[6];
    /**
     * loadStage reads only each row's length, which it passes to EnginF.loadWidthTable as the
     * entry count of set 0, 1 or 2: 29, 20 and 20 entries.
     */
    public static int[][] IMAGE_DATA_SIZES = new int[][] {
        new int[] {
            234, 143, 113, 141, 171, 164, 185, 779, 223, 205,
            223, 713, 780, 437, 311, 907, 322, 335, 261, 287,
            243, 242, 277, 204, 256, 346, 344, 582, 244
        }, new int[] {
            228, 290, 214, 238, 354, 802, 538, 238, 290, 550,
            195, 224, 301, 321, 379, 447, 485, 518, 754, 582
        }, new int[] {
            257, 272, 359, 407, 408, 227, 522, 319, 356, 532,
            256, 256, 275, 362, 369, 248, 407, 315, 211, 249
        }
    };
    /**
     * loadStage reads only each row's length, which it passes to EnginF.loadOffsetTable as the
     * entry count of set 0, 1 or 2: 18, 21 and 22 entries.
     */
    public static int[][] SCRIPT_DATA_SIZES = new int[][] {
        new int[] {
            0, 185, 225, 297, 230, 184, 183, 106, 135, 217,
            188, 214, 189, 189, 191, 285, 426, 768
        }, new int[] {
            0, 275, 286, 281, 301, 290, 271, 281, 268, 284,
            286, 84, 263, 261, 1306, 287, 768, 422, 786, 821,
            796
        }, new int[] {
            0, 150, 180, 180, 182, 216, 221, 222, 223, 132,
            133, 172, 172, 84, 488, 189, 193, 231, 232, 186,
            265, 266
        }
    };
    // x, y, width, height, anchor x, anchor y, image index
    static final int[][] SPRITE_FRAMES = new int[][] {
        new int[] {
            0, 0, 0, 0, 0, 0, 0
        }, new int[] {
            1, 0, 21, 33, 10, 26, 0
        }, new int[] {
            22, 0, 21, 33, 10, 26, 0
        }, new int[] {
            43, 0, 20, 33, 10, 26, 0
        }, new int[] {
            0, 33, 20, 37, 10, 30, 0
        }, new int[] {
            20, 33, 20, 37, 10, 30, 0
        }, new int[] {
            40, 33, 23, 37, 12, 30, 0
        }, new int[] {
            0, 70, 16, 38, 6, 31, 0
        }, new int[] {
            16, 70, 12, 39, 6, 32, 0
        }, new int[] {
            28, 70, 18, 37, 5, 31, 0
        }, new int[] {
            30, 109, 16, 38, 10, 31, 0
        }, new int[] {
            18, 109, 12, 39, 6, 32, 0
        }, new int[] {
            0, 108, 18, 37, 13, 31, 0
        }, new int[] {
            46, 70, 16, 50, 8, 30, 0
        }, new int[] {
            46, 120, 17, 45, 8, 38, 0
        }, new int[] {
            20, 148, 20, 37, 14, 30, 0
        }, new int[] {
            0, 148, 20, 38, 8, 31, 0
        }, new int[] {
            0, 186, 23, 6, 35, 13, 0
        }, new int[] {
            0, 192, 23, 6, -12, 13, 0
        }, new int[] {
            23, 185, 19, 9, 9, 1, 0
        }, new int[] {
            44, 165, 19, 40, 9, 33, 0
        }, new int[] {
            40, 147, 4, 29, 6, 63, 0
        }, new int[] {
            43, 0, 23, 34, 2, 11, 1
        }, new int[] {
            43, 34, 23, 34, 0, 50, 1
        }, new int[] {
            66, 0, 26, 55, -10, 63, 1
        }, new int[] {
            92, 0, 26, 55, 38, 63, 1
        }, new int[] {
            2, 0, 2, 48, 2, 22, 1
        }, new int[] {
            0, 0, 2, 48, -2, 46, 1
        }, new int[] {
            4, 0, 39, 26, 1, 35, 1
        }, new int[] {
            4, 27, 39, 26, 40, 35, 1
        }, new int[] {
            1, 109, 46, 57, 24, 30, 1
        }, new int[] {
            1, 52, 46, 57, 22, 56, 1
        }, new int[] {
            47, 68, 47, 50, 6, 59, 1
        }, new int[] {
            47, 118, 47, 50, 41, 59, 1
        }, new int[] {
            0, 0, 38, 22, 19, 22, 14
        }, new int[] {
            39, 0, 54, 22, 27, 22, 14
        }, new int[] {
            0, 22, 89, 18, 45, 18, 14
        }, new int[] {
            94, 33, 44, 34, 22, 27, 2
        }, new int[] {
            138, 33, 44, 34, 22, 27, 2
        }, new int[] {
            94, 0, 44, 33, 22, 27, 2
        }, new int[] {
            138, 0, 44, 33, 22, 27, 2
        }, new int[] {
            47, 33, 47, 33, 23, 27, 2
        }, new int[] {
            0, 33, 47, 33, 23, 27, 2
        }, new int[] {
            0, 0, 47, 33, 23, 27, 2
        }, new int[] {
            47, 0, 47, 33, 23, 27, 2
        }, new int[] {
            0, 0, 28, 39, 14, 30, 3
        }, new int[] {
            28, 0, 28, 39, 14, 30, 3
        }, new int[] {
            0, 39, 27, 37, 14, 30, 3
        }, new int[] {
            27, 39, 27, 37, 14, 30, 3
        }, new int[] {
            56, 0, 38, 37, 19, 30, 3
        }, new int[] {
            94, 0, 37, 38, 18, 30, 3
        }, new int[] {
            55, 37, 38, 37, 19, 30, 3
        }, new int[] {
            93, 38, 37, 38, 18, 30, 3
        }, new int[] {
            0, 0, 27, 28, 13, 20, 4
        }, new int[] {
            27, 0, 32, 30, 16, 22, 4
        }, new int[] {
            0, 28, 32, 30, 16, 22, 4
        }, new int[] {
            32, 30, 27, 28, 13, 20, 4
        }, new int[] {
            0, 0, 41, 37, 20, 37, 5
        }, new int[] {
            0, 37, 23, 11, 11, -2, 5
        }, new int[] {
            24, 37, 11, 11, 5, 5, 5
        }, new int[] {
            22, 48, 15, 15, 7, 7, 5
        }, new int[] {
            0, 48, 22, 23, 11, 11, 5
        }, new int[] {
            0, 0, 20, 34, 10, 27, 6
        }, new int[] {
            20, 0, 21, 36, 10, 29, 6
        }, new int[] {
            0, 34, 21, 36, 10, 29, 6
        }, new int[] {
            21, 36, 20, 34, 10, 27, 6
        }, new int[] {
            0, 0, 40, 35, 25, 27, 7
        }, new int[] {
            0, 35, 40, 37, 25, 30, 7
        }, new int[] {
            0, 72, 31, 32, 25, 18, 7
        }, new int[] {
            71, 72, 9, 17, 25, 5, 7
        }, new int[] {
            40, 0, 40, 35, 15, 27, 7
        }, new int[] {
            40, 35, 40, 37, 15, 30, 7
        }, new int[] {
            31, 72, 31, 32, 6, 18, 7
        }, new int[] {
            62, 72, 9, 17, -13, 10, 7
        }, new int[] {
            0, 0, 50, 63, 25, 50, 8
        }, new int[] {
            50, 0, 28, 34, 14, 16, 8
        }, new int[] {
            50, 34, 6, 29, 3, 14, 8
        }, new int[] {
            56, 34, 7, 29, 3, 14, 8
        }, new int[] {
            63, 34, 6, 29, 3, 14, 8
        }, new int[] {
            0, 0, 45, 65, 22, 50, 9
        }, new int[] {
            0, 65, 21, 18, 10, 50, 9
        }, new int[] {
            21, 65, 16, 18, 8, 9, 9
        }
    };
    // per sprite: lists of indices into SPRITE_FRAMES drawn together
    public static final int[][][] SPRITE_ANIMATIONS = new int[][][] {
        new int[][] {
            new int[] {
                0
            }, new int[] {
                19, 1
            }, new int[] {
                19, 2
            }, new int[] {
                19, 3
            }, new int[] {
                19, 4
            }, new int[] {
                19, 5
            }, new int[] {
                19, 6
            }, new int[] {
                19, 7
            }, new int[] {
                19, 8
            }, new int[] {
                19, 9
            }, new int[] {
                19, 10
            }, new int[] {
                19, 11
            }, new int[] {
                19, 12
            }, new int[] {
                19, 13, 22
            }, new int[] {
                19, 14, 23
            }, new int[] {
                19, 17, 15, 25
            }, new int[] {
                19, 18, 16, 24
            }, new int[] {
                19, 13, 26
            }, new int[] {
                19, 14, 27
            }, new int[] {
                19, 17, 15, 29
            }, new int[] {
                19, 18, 16, 28
            }, new int[] {
                19, 13, 30
            }, new int[] {
                19, 14, 31
            }, new int[] {
                19, 17, 15, 33
            }, new int[] {
                19, 18, 16, 32
            }, new int[] {
                19, 13
            }, new int[] {
                19, 14
            }, new int[] {
                19, 17, 15
            }, new int[] {
                19, 18, 16
            }, new int[] {
                20, 21
            }
        }, new int[][] {
            new int[] {
                0
            }, new int[] {
                37
            }, new int[] {
                38
            }, new int[] {
                39
            }, new int[] {
                40
            }, new int[] {
                41
            }, new int[] {
                42
            }, new int[] {
                43
            }, new int[] {
                44
            }, new int[] {
                37, 34
            }, new int[] {
                37, 35
            }, new int[] {
                37, 36
            }, new int[] {
                39, 34
            }, new int[] {
                39, 35
            }, new int[] {
                39, 36
            }, new int[] {
                41, 34
            }, new int[] {
                41, 35
            }, new int[] {
                41, 36
            }, new int[] {
                43, 34
            }, new int[] {
                43, 35
            }, new int[] {
                43, 36
            }
        }, new int[][] {
            new int[] {
                0
            }, new int[] {
                45
            }, new int[] {
                46
            }, new int[] {
                47
            }, new int[] {
                48
            }, new int[] {
                49
            }, new int[] {
                50
            }, new int[] {
                51
            }, new int[] {
                52
            }, new int[] {
                45, 34
            }, new int[] {
                45, 35
            }, new int[] {
                45, 36
            }, new int[] {
                47, 34
            }, new int[] {
                47, 35
            }, new int[] {
                47, 36
            }, new int[] {
                49, 34
            }, new int[] {
                49, 35
            }, new int[] {
                49, 36
            }, new int[] {
                51, 34
            }, new int[] {
                51, 35
            }, new int[] {
                51, 36
            }
        }, new int[][] {
            new int[] {
                0
            }, new int[] {
                53
            }, new int[] {
                54
            }, new int[] {
                55
            }, new int[] {
                56
            }, new int[] {
                53, 34
            }, new int[] {
                53, 35
            }, new int[] {
                53, 36
            }, new int[] {
                55, 34
            }, new int[] {
                55, 35
            }, new int[] {
                55, 36
            }
        }, new int[][] {
            new int[] {
                0
            }, new int[] {
                57, 58
            }, new int[] {
                57, 58, 34
            }, new int[] {
                57, 58, 35
            }, new int[] {
                57, 58, 36
            }, new int[] {
                59
            }, new int[] {
                60
            }, new int[] {
                61
            }
        }, new int[][] {
            new int[] {
                0
            }, new int[] {
                62
            }, new int[] {
                63
            }, new int[] {
                64
            }, new int[] {
                65
            }, new int[] {
                62, 34
            }, new int[] {
                62, 35
            }, new int[] {
                62, 36
            }, new int[] {
                64, 34
            }, new int[] {
                64, 35
            }, new int[] {
                64, 36
            }
        }, new int[][] {
            new int[] {
                0
            }, new int[] {
                66
            }, new int[] {
                67
            }, new int[] {
                68, 69
            }, new int[] {
                68
            }, new int[] {
                70
            }, new int[] {
                71
            }, new int[] {
                72, 73
            }, new int[] {
                72
            }
        }, new int[][] {
            new int[] {
                0
            }, new int[] {
                74
            }, new int[] {
                74, 75
            }, new int[] {
                76
            }, new int[] {
                77
            }, new int[] {
                78
            }
        }, new int[][] {
            new int[] {
                0
            }, new int[] {
                79, 80
            }, new int[] {
                79
            }, new int[] {
                81
            }
        }
    };
    public static int[] frameSequence;
    public static final int WOLF_FRAME = 39;
    public static final int HERO_FRAME = 1;
    public static final int BAT_FRAME = 40;
    public static final int SLIME_FRAME = 41;
    public static final int GHOST_FRAME = 45;
    public static final int SKELETON_FRAME = 46;
    public static final int KNIGHT_FRAME = 47;
    public static final int BOSS_FRAME = 58;
    /**
     * Set from GameCanvas.graphics at the start of renderState and set back to null at its end, so
     * every draw helper in this class works only while renderState is running.
     */
    static Graphics graphics;
    static int frameCount;
    public static int heroX;
    public static int heroY;
    public static int heroDirection;
    public static int heroFrame;
    public static int heroLevel;
    public static int heroExp;
    public static NpcStateTable npcStates;
    public static boolean paused;
    // 消息内容
    static String message;
    /**
     * Counts the frames the top banner has been drawn; drawMessage hides the banner once the count
     * passes 15. Every place that sets a new message resets it to 0 so that the new text gets its
     * full time.
     */
    static int messageTimer = 0;
    static int messageX;
    static int messageY;
    static int heroHp = 100;
    static int[] skillCosts = new int[] {
        15, 20, 20, 0
    };
    static int heroMaxHp = 100;
    static int heroAttack = 6;
    static int heroMp = 100;
    static int heroMaxMp = 100;
    /**
     * Coins. Pickup 4 adds 10 plus upgradeLevel/2, healing costs 15 and repairing the sword costs
     * 30. No shown code caps the total.
     */
    static int gold = 0;
    static Image[] hudImages = new Image[4];
    /**
     * One row per enemy map value 47 to 58, so row = tileVal - 47. The columns follow setStats:
     * hp, max hp, attack, defence, move step, colorIndex, detect width, detect height, experience
     * reward, then two values that are only stored. Row 0 is an enemy with 150 hp, attack 20,
     * defence 3, step 2, color 0, a 40 by 40 detect box and 5 experience.
     */
    static final int[][] ENEMY_STATS = new int[][] {
        new int[] {
            150, 150, 20, 3, 2, 0, 40, 40, 5, 12,
            12
        }, new int[] {
            180, 180, 25, 5, 3, 0, 40, 40, 7, 12,
            12
        }, new int[] {
            50, 50, 10, 2, 2, 0, 42, 42, 10, 12,
            12
        }, new int[] {
            100, 100, 15, 6, 3, 0, 42, 42, 15, 12,
            12
        }, new int[] {
            50, 50, 10, 2, 2, 1, 34, 34, 3, 8,
            8
        }, new int[] {
            100, 100, 15, 4, 3, 1, 37, 37, 6, 8,
            8
        }, new int[] {
            150, 150, 20, 3, 2, 1, 50, 50, 6, 10,
            10
        }, new int[] {
            180, 180, 25, 5, 3, 1, 50, 50, 10, 10,
            10
        }, new int[] {
            50, 50, 10, 2, 2, 2, 34, 34, 4, 10,
            10
        }, new int[] {
            100, 100, 15, 3, 3, 2, 37, 37, 6, 10,
            10
        }, new int[] {
            150, 150, 15, 3, 2, 2, 40, 40, 7, 10,
            10
        }, new int[] {
            180, 180, 25, 5, 3, 2, 42, 42, 11, 10,
            10
        }
    };
    static int enemyCount = 0;
    static int killCount = 0;
    static int battleTimer = 0;
    static int menuScroll;
    static int menuRow;
    /**
     * Story lines shown by drawSkipScreen, which draws them 13 pixels apart and scrolls all of
     * them up 2 pixels per frame.
     */
    static final String[] STORY_TEXT = new String[] {
        "  在暗夜精灵王发起", "战争失败后，人类和", "平祥和的度过了200", "年，在这期间，沃特",
        "帝国得到了长足的发", "展，变得更加强盛。", "但是也造成了一些两", "级分化，贵族和贫苦",
        "人民有了矛盾，在这", "个时期，魔法师吉欧", "创立了戈卡特斯教派", "，教义主张世间的一",
        "切平衡，信奉的最高", "的是所谓的平衡之神", "。由于教义主张的可", "以使贫民和有怨恨的",
        "人得到平衡，所以很", "快戈卡特斯教的教徒", "就发展了很多，势力", "不断的增长，在狂者",
        "之塔建立了教坛。由", "于卡米十五世的一次", "外出，给了戈卡特斯", "教派机会，他们的魔", "战将军巴屠格特伪装", "成卡米十五世，将皇",
        "宫的主要大臣囚禁起", "来，冒充国王，派出", "杀手追杀在外的卡米", "十五世。卡米十五世", "在平原遇到勇者图格", "的后裔兰迪斯。兰迪", "斯决定像祖先一样阻",
        "止敌人的阴谋保护沃", "特帝国，于是带着卡", "米十五世的信物来到", "了卡莱特帝都找现任", "教皇大人。"
    };
    static String[] menuItems = new String[] {
        "继  续", "状  态", "任  务", "存  档", "读  档", "音  效", "帮  助", "退  出"
    };
    static int menuIndex = 0;
    public static String[] soundOptions = new String[] {
        "开启音效", "关闭音效"
    };
    public static int soundOptionIndex = 0;
    /**
     * Indexed by scriptPage. Entry 0 of each page is the yellow title, and the rest are body lines
     * drawn 18 pixels apart. There are 9 pages, so scriptPage must stay within 0..8.
     */
    public static final String[][] QUEST_TEXT = new String[][] {
        new String[] {
            "神殿找教皇", "到神殿找教皇，", "把发生的事情告", "诉教皇大人。"
        }, new String[] {
            "找先知斯布卡姆", "出西城门穿过密", "林，到库贝特村", "找先知斯布卡姆"
        }, new String[] {
            "取炎龙剑", "到神殿找守护者", "科姆卡，取得炎", "龙剑。"
        }, new String[] {
            "取特米拉之匙", "从帝都南门出去", "经过平原和森林", "到库希姆村找亚", "克。"
        }, new String[] {
            "皇宫地图", "回神殿找教皇取", "皇宫的地下秘道", "的地图。"
        }, new String[] {
            "消灭假国王", "从帝都的东面的", "秘道进入皇宫，", "消灭假的国王。"
        }, new String[] {
            "避雷盒和咒符", "帝都找伯多克借", "到避雷盒，然后", "到库希姆村找到", "法莲娜获得修冥", "剑的解封咒符"
        }, new String[] {
            "修冥神剑", "到地狱洞窟找地", "狱婆婆取得修冥", "剑。"
        }, new String[] {
            "阻止魔神复活", "经过湿地到狂者", "之塔阻止魔神的", "复活仪式"
        }
    };
    public static int questIndex = 0;
    static int storyLine;
    static boolean soundEnabled = true;
    static String[] dialogLines = new String[2];
    static int[] dialogOffsets = new int[] {
        0, 0
    };
    static int[] dialogLengths = new int[] {
        0, 0
    };
    public static final String[] ELEMENT_NAMES = new String[] {
        "火", "冰", "雷"
    };
    public static final String[] SWORD_NAMES = new String[] {
        "钢  剑", "炎龙剑", "修冥剑"
    };
    public static final int[] ELEMENT_COLORS = new int[] {
        16580352, 4980716, 4587268
    };
    public static int swordIndex = 0;
    public static int elementIndex = 0;
    public static int effectTimer = 0;
    static final int[][] ORBIT_OFFSETS = new int[][] {
        new int[] {
            -24, -5
        }, new int[] {
            32, -5
        }, new int[] {
            -24, 36
        }, new int[] {
            42, 37
        }, new int[] {
            -42, -18
        }, new int[] {
            46, -10
        }, new int[] {
            -42, 40
        }, new int[] {
            60, 40
        }, new int[] {
            -60, -30
        }, new int[] {
            60, -16
        }, new int[] {
            -60, 52
        }, new int[] {
            76, 50
        }
    };
    static final int[][] TITLE_POSITIONS = new int[][] {
        new int[] {
            0, 27
        }, new int[] {
            46, 0
        }, new int[] {
            101, 13
        }, new int[] {
            60, 54
        }, new int[] {
            97, 89
        }, new int[] {
            10, 100
        }
    };
    static final int[][] LOGO_POSITIONS = new int[][] {
        new int[] {
            0, 112
        }, new int[] {
            80, 50
        }, new int[] {
            121, 96
        }, new int[] {
            47, 160
        }
    };
    /**
     * Lazily creates npcStateTable on first call, so reset() must run before anything reads it.
     * Several values here differ from the field initializers (playerDefence 5 vs 6, playerMp and
     * playerMaxMp 80 vs 100, attackValues[3] 2 vs 0), so a reset game does not match the freshly
     * loaded class.
     */
    public static void reset()
    {
        // The table is made once and kept; later calls clear only its contents through
        // resetAllNpcStates.
        if (npcStateTable == null)
        {
            npcStateTable = new NpcStateTable();
        }
        npcStateTable.resetAllNpcStates();
        dialogActive = false;
        upgradeLevel = 0;
        experience = 0;
        // A fresh game needs 20 experience for the first level. From then on each level-up sets
        // the next threshold from levelExpTable[upgradeLevel], so level 1 then needs 70.
        nextLevelExp = 20;
        playerMaxHp = 100;
        GameState.playerHp = 100;
        playerMaxMp = 80;
        playerMp = 80;
        playerDefence = 5;
        gold = 0;
        attackValues[0] = 15;
        attackValues[1] = 20;
        attackValues[2] = 20;
        attackValues[3] = 2;
        // Quest page 0, element 0, and swordLevel and maxSwordLevel both at 0, so the sword cycle
        // in useItem stays on the first sword until a script unlocks more.
        scriptPage = 0;
        element = 0;
        swordLevel = 0;
        maxSwordLevel = 0;
        bonusCount = 0;
        // Zeroing the four gate-flag arrays makes loadStage leave every gate of stages 3, 9, 10
        // and 11 exactly as the map file draws it.
        for (int i = 0; i < animFrames.length; i++)
        {
            animFrames[i] = 0;
        }
        for (int i = 0; i < attackTimers.length; i++)
        {
            attackTimers[i] = 0;
        }
        for (int i = 0; i < counts3b.length; i++)
        {
            counts3b[i] = 0;
        }
        for (int i = 0; i < counts2.length; i++)
        {
            counts2[i] = 0;
        }
        // Index 0 of each array gates its stage target. updatePlayer sets bossData[0] to 1 on
        // defeat, and every routine for the stage 9 and 11 targets does nothing unless index 0 is
        // 0. The other slots are refilled by resetPlayer and resetMonster when those stages load.
        bossData[0] = 0;
        extraB[0] = 0;
    }
    /**
     * Loads /res/n<k>.png into itemImages[k] for each NPC on the map, k being the image index that
     * loadStage stored in itemData column 2. NPCs that share an image load it again. The first
     * IOException ends the loop silently and leaves the remaining slots unchanged.
     */
    public static void loadPageImages()
    {
        try
        {

            for (int i = 0; i < itemCount; i++)
            {
                int k = itemData[i][2];
                itemImages[k] = Image.createImage("/res/n" + k + ".png");
            }

        } catch (IOException e)
        {
        }
    }
    /**
     * Maps a map-file character to its position in charTableChars, by linear search. '.' and any
     * character missing from the table both give 0. With '.' at 0 and '0' to '9' at 1 to 10, 'A'
     * gives 18 and 'W' gives 40, the exit value.
     */
    public static int indexOfChar(char c1)
	{
		for (int i = 0, length = charTableChars.length; i < length; i++)
		{
			if (c1 == charTableChars[i])
			{
				return i;
			}
		}
		return 0;
	}
    /**
     * value must not be negative: the '-' digit would make parseInt throw. For value=305 with isNumber
     * set, digits go at x, x+6 and x+12, with source x 15, 0 and 25.
     */
    public static void drawNumber(int x, int y, int value, boolean isNumber,
			int gain)
	{
		String s = Integer.toString(value);

		int length = s.length();
		int digits[] = new int[length];
		// isNumber selects the small digit strip spriteImages[11], with 5-pixel glyphs on a
		// 6-pixel pitch and no prefix. Otherwise the 7-pixel strip spriteImages[12] is used, with
		// a prefix icon.
		if (isNumber)
		{
			for (int n = 0; n < length; n++)
			{
				// Each character is parsed separately so that its value times the glyph width
				// gives the source x in the strip; digit 7 on the small strip reads from x 35.
				digits[n] = Integer.parseInt(s.substring(n, n + 1));
				GameCanvas.drawSprite(spriteImages[11], x + 6 * n, y, digits[n] * 5, 0, 5, 7);
			}

		} else
		{
			// The prefix icon sits 7 pixels left of x, at source x 70 or 77, just after the ten
			// 7-pixel digits.
			if (gain == 1)
			{
				GameCanvas.drawSprite(spriteImages[12], x - 7, y, 70, 0, 7, 8);
			} else
			{
				GameCanvas.drawSprite(spriteImages[12], x - 7, y, 77, 0, 7, 8);
			}
			// The large strip holds digit n at source x n*7, which fills 0 to 69; this is why the
			// two prefix icons sit at 70 and 77.
			for (int n = 0; n < length; n++)
			{
				digits[n] = Integer.parseInt(s.substring(n, n + 1));
				GameCanvas.drawSprite(spriteImages[12], x + 7 * n, y, digits[n] * 7, 0, 7, 8);
			}

		}
	}
    // Accessors for bit fields packed into a single int
    static int getLow5(int v) { return v & 0x1F; }
    /**
     * Tile word layout: bits 0-4 ground (low5), 5-10 middle object (mid6), 11-14 NPC type (kind4),
     * 15-18 exit number (level4), 19-23 box number (sub5), 24-28 overlay (high5), 29-31 pickup
     * (top3). Each getter shifts the word right and masks to the field's width.
     */
    static int getMid6(int v) { return (v >> 5) & 0x3F; }
    /**
     * Zeroes only bits 5-10 and leaves every other field untouched.
     */
    static int clearMid6(int v) { return v & ~(0x3F << 5); }
    /**
     * Every setter clears its field and then adds the shifted value, so the value must fit the
     * field's width; a larger value carries into the next field. Example: setMid6(0, 40) gives 40
     * << 5 = 1280, and getMid6(1280) gives back 40.
     */
    static int setMid6(int v, int bits) { return (v & ~(0x3F << 5)) + (bits << 5); }
    /**
     * A nonzero kind4 marks an NPC cell, which canOccupy treats as solid.
     */
    static int getKind4(int v) { return (v >> 11) & 0xF; }
    static int setKind4(int v, int bits) { return (v & ~(0xF << 11)) + (bits << 11); }
    /**
     * The exit number that loadStage assigns in reading order; update compares it against the
     * values listed for the current stage.
     */
    static int getLevel4(int v) { return (v >> 15) & 0xF; }
    static int setLevel4(int v, int bits) { return (v & ~(0xF << 15)) + (bits << 15); }
    /**
     * Box number used as the row in cells; 0 means the cell holds no box, because box rows start
     * at 1.
     */
    static int getSub5(int v) { return (v >> 19) & 0x1F; }
    static int setSub5(int v, int bits) { return (v & ~(0x1F << 19)) + (bits << 19); }
    /**
     * Overlay index drawn above the units by drawTileLayer, which passes it to drawSmallIcon.
     */
    static int getHigh5(int v) { return (v >> 24) & 0x1F; }
    static int setHigh5(int v, int bits) { return (v & ~(0x1F << 24)) + (bits << 24); }
    /**
     * The arithmetic shift copies the sign bit, and the mask removes it again. Example: setTop3(0,
     * 4) stores 4 << 29, which is negative as an int; >> 29 then gives -4, and & 7 gives 4 back.
     */
    static int getTop3(int v) { return (v >> 29) & 0x7; }
    /**
     * Values 1 to 4 are the four pickups; 0 clears the pickup.
     */
    static int setTop3(int v, int bits) { return (v & ~(0x7 << 29)) + (bits << 29); }
    // 瓦片大小
    public static final int TILE_SIZE = 16;
    // 场景物品数量
    public static int itemCount = 0;
    /**
     * Selected element 0..2. It picks the runScene skill, the HUD name, color and icon, and the
     * damage factor in triggerActors. useItem action 13 cycles it.
     */
    public static int element = 0;
    /**
     * Highest sword unlocked: 0 at the start, 1 after speaker 3's script and 2 after speaker 14's.
     * useItem cycles swordLevel from 0 up to this value.
     */
    public static int maxSwordLevel = 0;
    /**
     * Picks the base damage in attackValues, the swing poses, the HUD sword name and icon, and
     * which colorIndex values a swing can hurt.
     */
    public static int swordLevel = 0;
    // 地图上剩余的宝物数量
    public static int bonusCount = 0;
    /**
     * Open flags for the five stage 3 gate rows of frameRects. A flag becomes 1 once its guarding
     * actors are gone and stays 1; the flags are saved with the game.
     */
    static int animFrames[] = {
        0, 0, 0, 0, 0
    };
;
    /**
     * Open flags for the three stage 9 gate rows of hitBoxes, set by initZoneTiles and saved with
     * the game.
     */
    static int attackTimers[] = {
        0, 0, 0
    };
    /**
     * Open flags for the three stage 10 gate rows of hurtBoxes, set by initZoneTiles and saved
     * with the game.
     */
    static int counts3b[] = {
        0, 0, 0
    };
    /**
     * Open flags for the two stage 11 gate rows of pivotPoints, set by initZoneTiles and saved
     * with the game.
     */
    static int counts2[] = {
        0, 0
    };
    /**
     * 66 characters, so indexOfChar yields 0..65. The ground and overlay layers can hold only
     * 0..31 (up to 'N'), and the middle layer 0..63; the middle-layer values above 40 create NPCs,
     * enemies and the hero instead of being stored.
     */
    public static final char charTableChars[] = ".0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnop".toCharArray();
    // 精灵图片
    public static Image spriteImages[] = new Image[15];
    public static final int CMD_SELECT = 47;
    public static NpcStateTable npcStateTable;
    /**
     * True from openDialog until drawTypewriter reports the end of the script. renderState runs
     * applyMenuChoice at the moment it turns false.
     */
    public static boolean dialogActive;
    // 升级状态
    static int upgradeLevel;
    /**
     * Every addition in the shown code is skipped if it would reach 9999. Because of this, the
     * threshold 9999 at upgradeLevel 20 is never reached, and levelExpTable[upgradeLevel] stays in
     * bounds.
     */
    static int experience;
    /**
     * Experience needed for the next level; updateActors compares experience against it once per
     * tick.
     */
    static int nextLevelExp;
    // 主角属性
    static int playerHp = 100;
    /**
     * Indices 0 to 2 are the base damage of each sword, picked by swordLevel. Index 3 is a bonus
     * added to every sword and raised by 2 per level. Index 0 also drops by 1 on first-sword hits
     * whenever EnginF.randomInt(25) returns 1, until speaker 7 repairs it.
     */
    static int attackValues[] = {
        15, 20, 20, 0
    };
    /**
     * Raised by 5 at each level-up. It is also the divisor of the HP bar in drawHud, so it must
     * stay nonzero.
     */
    static int playerMaxHp = 100;
    /**
     * Subtracted from every hit the hero takes, with the result floored at 0 by
     * subtractNonNegative; it rises by 1 per level.
     */
    static int playerDefence = 6;
    /**
     * Spent by the two casts (15 or 28, plus upgradeLevel/2) and, by chance, by second-sword hits;
     * restored by pickup 2 and refilled at each level-up.
     */
    static int playerMp = 100;
    /**
     * Raised by 5 on each level-up and copied into playerMp.
     */
    static int playerMaxMp = 100;
    // 音效选项文本
    public static String soundLabels[] = {
        "\u5F00\u542F\u97F3\u6548", "\u5173\u95ED\u97F3\u6548"
    };
    /**
     * Quest page into QUEST_TEXT, 0 to 8, advanced by applyMenuChoice. update also reads it as
     * progress: some exits need at least 5, 7 or 8.
     */
    public static int scriptPage = 0;
    /**
     * Text color of the element name in drawHud, indexed by element in the same way as
     * elementNames.
     */
    public static final int palette[] = {
        16580352, 4980716, 4587268
    };
    /**
     * Screen positions, not map positions, for the element 2 cast with mediumSpell set. Each step
     * draws one entry from this table and the matching lowerPositions entry.
     */
    static final int platformPositions[][] = {
        {
            0, 75
        }, {
            40, 97
        }, {
            80, 120
        }, {
            120, 143
        }, {
            150, 160
        }
    };
    /**
     * Partner table to platformPositions for the same cast; runScene draws these bolts 15 pixels
     * higher (offset -25 against -10).
     */
    static final int lowerPositions[][] = {
        {
            156, 87
        }, {
            120, 107
        }, {
            80, 130
        }, {
            47, 150
        }, {
            16, 160
        }
    };
    /**
     * Eight screen positions for the element 2 cast without mediumSpell; each step draws two
     * consecutive entries.
     */
    static final int rangesC[][] = {
        {
            16, 80
        }, {
            64, 30
        }, {
            110, 64
        }, {
            150, 84
        }, {
            146, 120
        }, {
            90, 132
        }, {
            48, 128
        }, {
            15, 126
        }
    };
    /**
     * Start values that resetPlayer copies into bossData[1..11] for the stage 9 target: x 373, y
     * 64, hp 800, max hp 800, color 0, tick 0, pose 0, death counter 0, projectile damage 15,
     * defence 6 and gone flag 0. The slot meanings follow from updatePlayer, drawPlayer and
     * triggerActors.
     */
    static final int initValues[] = {
        373, 64, 800, 800, 0, 0, 0, 0, 15, 6, 0
    };
    /**
     * Pixel x positions the stage 9 target jumps between, one chosen at random every 200 ticks;
     * 373 is also its start x.
     */
    static final int frameDelays[] = {
        403, 373, 343
    };
    /**
     * Indexed by a colorIndex 0..2. Used for enemy HP bars, for stage target bars and for enemy
     * dots on the map view.
     */
    static final int colors[] = {
        16711680, 459262, 982274
    };
    public static int extraA[] = new int[12];
    public static final int maxHp = 100;
    /**
     * Start values that resetMonster copies into extraB[1..11] for the stage 11 target: x 86, y
     * 74, pose 1, color 0, hp 4000, max hp 4000, gone flag 0, death counter 0, defence 30,
     * projectile damage 40 and tick 0.
     */
    static final int defaultCodes[] = {
        86, 74, 1, 0, 4000, 4000, 0, 0, 30, 40, 0
    };
    /**
     * The four spots the stage 11 target jumps to every 50 ticks; the first equals its start
     * position in defaultCodes.
     */
    static final int points[][] = {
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
    // 第11关首领的状态数据
    public static int extraB[] = new int[12];
	
	// NPC 数据：位置(X,Y)、图片索引、类型、状态
	public static int[][] itemData = null;
    /**
     * Indexed by speaker to pick the dialog portrait in itemImages, so speaker must stay below
     * 16; types 0 to 2 share image 0.
     */
    static final int imageIndexMap[] = {
        0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13
    };
    /**
     * Portraits and map sprites of NPCs, loaded by loadPageImages. drawWorld and drawTypewriter
     * both index it by an NPC's image index.
     */
    public static Image itemImages[] = new Image[14];
    static final int KIND_1 = 1;
    static final int blockKindA = 2;
    static final int KIND_3 = 3;
    static final int KIND_4 = 4;
    static final int MAX_SLOT = 5;
    static final int KIND_6 = 6;
    static final int KIND_7 = 7;
    static final int KIND_8 = 8;
    static final int KIND_16 = 16;
    static final int EMPTY = 0;
    static final int KIND_1B = 1;
    static final int KIND_MOVE = 2;
    static final int KIND_3B = 3;
    static final int KIND_4B = 4;
    static final int KIND_5B = 5;
    static final int BRICK = 6;
    static final int MENU_OPTIONS = 7;
    static final int GOAL = 8;
    public static int actionTicks = 0;
    /**
     * Set to 0 when the hero takes a hit and incremented on every hero update. Enemy contact
     * damage applies only once it exceeds 8, which gives the hero a short grace period after each
     * hit.
     */
    public static int ticksSinceHit = 0;
    /**
     * Chooses the runScene variant: true after the 15-cost cast of hero state 7, false after the
     * 28-cost cast of state 8.
     */
    public static boolean mediumSpell = false;
    // 角色实例
    /**
     * Attack loops start at index 2. Index 1 is the unit whose hits lower playerHp, and 0 is not
     * scanned by them.
     */
    // 角色信息
    public static Unit[] actors;
    /**
     * Parallel to actors: 1 while a unit takes part in updates, drawing and hit tests, 0 once its
     * death sequence ends. loadStage marks the hero at index 1 active even if the map places none.
     */
    public static int[] actorActive;
    /**
     * Stage whose name was last shown; it starts at -1, so the first play tick always shows the
     * current stage's name.
     */
    static int currentIndex = -1;
    /**
     * Map view titles indexed by stage, one per stage 0 to 11.
     */
    static final String stageNames[] = {
        "\u5e1d\u90fd", "\u5e93\u8d1d\u7279", "\u5e93\u5e0c\u59c6\u6751\u5e84", "\u5bc6\u6797", "\u5e73\u539f", "\u68ee\u6797", "\u6e7f\u5730", "\u5730\u72f1\u6d1e\u7a9f", "\u7c73\u5e0c\u795e\u6bbf", "\u7687\u5bab\u79d8\u9053", "\u72c2\u8005\u4e4b\u5854\u5e95\u5c42", "\u72c2\u8005\u4e4b\u5854\u9876\u5c42"
    };
    static boolean showMessage = false;
    /**
     * For each stage, the rectangle that drawMapView outlines; its top-left corner is the origin
     * for the one-pixel unit dots of that stage.
     */
    public static final int mapViewRects[][] = {
        {
            98, 68, 31, 31
        }, {
            19, 69, 23, 18
        }, {
            101, 180, 21, 21
        }, {
            51, 64, 37, 27
        }, {
            101, 104, 25, 35
        }, {
            94, 145, 37, 27
        }, {
            54, 157, 27, 22
        }, {
            138, 145, 30, 18
        }, {
            105, 31, 18, 25
        }, {
            141, 70, 30, 22
        }, {
            27, 129, 30, 22
        }, {
            37, 94, 18, 30
        },
    };
    /**
     * Fixed dots that drawMapView draws on every stage's view.
     */
    public static final int mapViewExits[][] = {
        {
            113, 68
        }, {
            98, 84
        }, {
            128, 82
        }, {
            113, 98
        }, {
            41, 79
        }, {
            111, 180
        }, {
            51, 72
        }, {
            88, 84
        }, {
            107, 104
        }, {
            111, 138
        }, {
            94, 153
        }, {
            117, 145
        }, {
            130, 166
        }, {
            110, 171
        }, {
            59, 157
        }, {
            80, 173
        }, {
            138, 158
        }, {
            113, 55
        }, {
            141, 88
        }, {
            49, 150
        }, {
            33, 129
        }, {
            49, 123
        }
    };
	public final static int anchorTop = GameCanvas.screenWidth;
    // 地图
    // 关卡地图宽度
    public static int mapWidth = 0;
    // 游戏场景元素
    // 角色数量、NPC数量
    // 角色数量
    public static int actorCount = 0;
	// 箱子数量
	static int boxCount = 0;
    /**
     * Each row is kind, x, y, with x and y in pixels. Kind 1 turns into ITEM when struck.
     */
	// 箱子数据：状态、出现位置(X,Y)
	public static int[][] cells;
	
	// 事件列表，由 addEvent 添加
	public static Vector spriteList = new Vector(3, 1);
	
	// 游戏图片资源
	public static Image[] boxImages = new Image[2];
    // 各组需要修改的四个地块坐标
	
	// 第3关可改写的地图格子坐标
	static final int[][] frameRects = {{8, 15, 7, 15, 8, 14, 7, 14}, {9, 15, 10, 15, 9, 14, 10, 14},
			{18, 14, 17, 14, 18, 13, 17, 13}, {19, 14, 20, 14, 19, 13, 20, 13}, {32, 12, 33, 12, 32, 11, 33, 11}};
	static int[] evtFrame = {0, 0, 0, 0, 0};
    /**
     * Each row holds two (x, y) tile pairs, and both get mid6 cleared once the row's actors are
     * gone. Used on stage 9, with row i guarded by attackTimers[i].
     */
	// 第9关可改写的地图格子坐标
	static final int[][] hitBoxes = {{4, 8, 4, 10}, {19, 8, 19, 10}, {25, 16, 25, 18}};
	static int[] evtLockTime = {0, 0, 0};
    /**
     * Same layout as hitBoxes, used on stage 10 and guarded by counts3b.
     */
	// 第10关可改写的地图格子坐标
	static final int[][] hurtBoxes = {{6, 2, 6, 4}, {22, 8, 22, 10}, {8, 14, 8, 16}};
	static int[] evtLoop = {0, 0, 0};
    /**
     * Same layout as hitBoxes, used on stage 11 and guarded by counts2.
     */
	// 第11关可改写的地图格子坐标
	static final int[][] pivotPoints = {{8, 12, 8, 14}, {4, 21, 4, 23}};
	static int[] evtFlags = {0, 0};
	
	public static final int ACTION_ITEM = 9;
	
	public static int alrChose = 0;
	// 地图数据
	public static int[] mapData;
	public static final int CELL_SIZE = 40;
	// 游戏运行参数
	static int frame;
	/**
	 * Values used by update and renderState: 1 play, 2 dialog, 3 spell scene, 4 map view, 5 story
	 * scroll, 6 pause menu, 7 menu sub-screen, 8 restart after death, 9 ending, 20 loading a
	 * stage, 21 loading a saved game.
	 */
	public static int gameState;
	static int soundFlag;
	// 敌人属性
	static int enemyHp = 100;
    // 选择图片列表
    public static Image[] iconImages;
    /**
     * Values 9 and 11 enable the extra swing targets held in bossData and extraB.
     */
	// 关卡
	static int stage = 0;
	// 章节
	static int chaptering = 0;
	
	// 开始菜单
	public static int cursor = 0;
	
	/**
	 * HUD sword names indexed by swordLevel.
	 */
	public static final String[] weaponNames = new String[] {"钢  剑", "炎龙剑", "修冥剑"};
	static final int NPC_TYPE_1 = 2;
	static final int ENEMY_KIND_COUNT = 6;
		
	// 加载当前关卡的资源和地图数据
	public static void loadStage() {
		// Shared images load only while their slot is null, so a stage change keeps them;
		// clearImages frees only slots 2 to 9 and the per-stage arrays. The first IOException
		// skips every image after it in this block and leaves those slots null.
		try {
			// spriteImages slots as used below: 0 hero, 1 hero effects, 2 to 7 enemy sheets, 8 and
			// 9 stage targets, 10 HUD and dialog panel, 11 and 12 digit strips, 13 HUD icons, 14
			// the blood overlays of SPRITE_FRAMES 34 to 36.
			if (spriteImages[0] == null) {
				EnginF.loadRoleImages("/res/role0.txt", 0);
			}
			if (spriteImages[1] == null) {
				spriteImages[1] = Image.createImage("/res/fire.png");
			}
			if (boxImages[0] == null) {
				boxImages[0] = Image.createImage("/res/box1.png");
			}
			if (boxImages[1] == null) {
				boxImages[1] = Image.createImage("/res/box2.png");
			}
			if (spriteImages[10] == null) {
				spriteImages[10] = Image.createImage("/res/ui.png");
			}
			if (spriteImages[13] == null) {
				spriteImages[13] = Image.createImage("/res/ui1.png");
			}
			if (spriteImages[11] == null) {
				spriteImages[11] = Image.createImage("/res/num.png");
			}
			if (spriteImages[12] == null) {
				spriteImages[12] = Image.createImage("/res/num1.png");
			}
			
			if (spriteImages[14] == null) {
				spriteImages[14] = Image.createImage("/res/blood.png");
			}			
			// iconImages2 holds the four pickup icons, index top3 - 1.
			for (int i = 0; i < 4; i++) {
				if (iconImages2[i] == null) {
					iconImages2[i] = Image.createImage("/res/p" + i + ".png");
				}
			}					
			// effectImages are the six sheets of sceneryFrames, which runScene draws through
			// drawSprite.
			for (int i = 0; i < 6; i++) {
				if (effectImages[i] == null) {
					effectImages[i] = Image.createImage("/res/eff" + i + ".png");
				}
			}			
		} catch (IOException e) {
		}
		// The loading screen draws a bar loadProgress * 15 pixels wide, so each step below widens
		// it by 15, up to 150 at step 10.
		loadProgress = 1;
		
		// One flag per enemy image 1 to 6, set when the map places an enemy that uses it; slot 0
		// is not read by the loop that loads the images.
		boolean[] enemyImgLoaded = new boolean[7];
		// Boxes and exits are numbered from 1 in reading order: layer 1 row by row, left to right.
		// Box number 0 means "no box", and cells row 0 stays unused. Reordering the map file
		// renumbers the exits and changes where update sends the player.
		int boxCounter = 1;
		int levelCounter = 1;
		// Base NPC type for this stage. A map value 41 to 45 becomes type value - 41 + npcBase;
		// for example, on stage 1 value 42 becomes type 13. Stages not listed keep 2.
		int npcBase = 2;
		int enemyIdx = 2;
		
		switch(stage) {
			case 0:
				npcBase = 4;
				break;
			case 1:
				npcBase = 12;
				break;
			case 2:
				npcBase = 9;
				break;
			case 7:
				npcBase = 14;
				break;
			case 8:
				npcBase = 2;
				break;
		}
		int itemCounter = 0;
		
		EnginF.TextReader mapParser = new EnginF.TextReader();		
		mapParser.open("/res/map" + stage + ".txt", true);
		mapParser.find("WT");
		mapWidth = mapParser.readInt();
		
		mapParser.find("HT");
		mapHeight = mapParser.readInt();
		// Row-major, with one packed word per cell; layer 0 fills each word first.
		mapTiles = new int[mapHeight * mapWidth];
		
		mapParser.find("TI");
		// Ground values 1 to lastEvent are solid to units (canOccupy) and stop projectiles
		// (updateProjectiles).
		lastEvent = mapParser.readInt();
		
		mapParser.find("ROLE");
		// Slot 0 stays null, slot 1 is the hero and enemies fill from slot 2. The count must be at
		// least 2 plus the number of enemy cells in layer 1, and at least one above the highest
		// slot that initZoneTiles tests on this stage.
		actorCount = mapParser.readInt();
		actors = new Unit[actorCount];
		actorActive = new int[actorCount];						
		// Every unit starts inactive; the layer 1 scan activates the ones it places.
		for (int i = 1; i < actorCount; i++) {
			actorActive[i] = 0;
			actors[i] = new Unit();
			actors[i].slot = i;
		}
		
		mapParser.find("NPC");
		itemCount = mapParser.readInt();
		// Left as it was when the stage has no NPCs; every loop over it is bounded by itemCount,
		// so it is not read then.
		if (itemCount != 0) {
			itemData = new int[itemCount][5];
		}
		
		mapParser.find("BOX");
		boxCount = mapParser.readInt();
		// One extra row because box numbers start at 1; each box starts intact (state 1).
		if (boxCount != 0) {
			boxCount = boxCount + 1;
			cells = new int[boxCount][3];
			for (int i = 1; i < boxCount; i++) {
				cells[i][0] = 1;
			}
		}
		
		mapParser.find("DT");
		// 三层地图数据，每层逐行读取
		for (int layer = 0; layer < 3; layer++) {
			for (int y = 0; y < mapHeight; y++) {
				mapParser.nextLine();
				char[] row = mapParser.readLine().toCharArray();
				int tileIdx = y * mapWidth;
				int dummy = 0;
				for (int x = 0; x < mapWidth; x++) {
					// Each map line must be at least mapWidth characters long.
					int tileVal = indexOfChar(row[x]);
					
					switch (layer) {
					case 0:
						mapTiles[tileIdx] = tileVal;
						break;
					case 1:
						// Values up to 40 are stored in mid6 as middle objects. 40 is an exit,
						// which also gets the next exit number; 1 is a box, which gets the next
						// box number and records its center pixel in cells.
						if (tileVal <= 40) {
							mapTiles[tileIdx] = setMid6(mapTiles[tileIdx], tileVal);
							if (tileVal == 40) {
								mapTiles[tileIdx] = setLevel4(mapTiles[tileIdx], levelCounter);
								levelCounter++;
							} else if (tileVal == 1) {
								mapTiles[tileIdx] = setSub5(mapTiles[tileIdx], boxCounter);
								cells[boxCounter][1] = tileToScreen(x);
								cells[boxCounter][2] = tileToCenter(y);
								boxCounter++;
							}
						} else if (tileVal >= 41 && tileVal <= 45) {
							int spriteType = tileVal - 41 + npcBase;
							mapTiles[tileIdx] = setKind4(mapTiles[tileIdx], spriteType);
							itemData[itemCounter][0] = tileToScreen(x);
							itemData[itemCounter][1] = tileToCenter(y);
							itemData[itemCounter][2] = imageIndexMap[spriteType];
							itemData[itemCounter][3] = spriteType;
							itemData[itemCounter][4] = 1;
							itemCounter++;
						} else if (tileVal >= 47 && tileVal <= 58) {
							// Consecutive enemy values share one image: value - 46 gives 1 to 12,
							// and each pair maps to image 1 to 6. For example, value 50 gives 4,
							// which is image 2.
							switch(tileVal - 46) {
							case 1:
							case 2:
								enemyImgLoaded[1] = true;
								break;
							case 3:
							case 4:
								enemyImgLoaded[2] = true;
								break;
							case 5:
							case 6:
								enemyImgLoaded[3] = true;
								break;
							case 7:
							case 8:
								enemyImgLoaded[4] = true;
								break;
							case 9:
							case 10:
								enemyImgLoaded[5] = true;
								break;
							case 11:
							case 12:
								enemyImgLoaded[6] = true;
								break;
							default:
								break;
							}
							// Enemies take the next free slot from 2 upward, with the map value as
							// command and facing 1. setStats then replaces the move step of 7 that
							// setPosition set.
							actors[enemyIdx].setPosition(tileVal, tileToScreen(x), tileToCenter(y), 1);
							// Row tileVal - 47 of ENEMY_STATS (0..11) is used. Fields 0-3 and 8 grow
							// with upgradeLevel; the rest are fixed.
							actors[enemyIdx].setStats(ENEMY_STATS[tileVal - 47][0] + upgradeLevel,
									ENEMY_STATS[tileVal - 47][1] + upgradeLevel,
									ENEMY_STATS[tileVal - 47][2] + upgradeLevel,
									ENEMY_STATS[tileVal - 47][3] + upgradeLevel,
									ENEMY_STATS[tileVal - 47][4],
									ENEMY_STATS[tileVal - 47][5],
									ENEMY_STATS[tileVal - 47][6],
									ENEMY_STATS[tileVal - 47][7],
									ENEMY_STATS[tileVal - 47][8] + upgradeLevel,
									ENEMY_STATS[tileVal - 47][9],
									ENEMY_STATS[tileVal - 47][10]
									);
							actorActive[enemyIdx] = 1;
							enemyIdx++;
						} else if (tileVal == 46) {
							actors[1].setPosition(tileVal, tileToScreen(x), tileToCenter(y), 1);
							actorActive[1] = 1;
						}
						break;
					case 2:
						// Layer 2 goes into high5, so its values must stay within 0..31.
						mapTiles[tileIdx] = setHigh5(mapTiles[tileIdx], tileVal);
						break;
					default:
						break;
					}
					tileIdx++;
				}
			}
		}
		// The talk file for this stage replaces the script lines that NpcStateTable hands out.
		loadProgress = 2;
		
		// The talk file is read only when the stage has NPCs; otherwise NpcStateTable.stateNames keeps its
		// earlier contents.
		if (itemCount != 0) {
			mapParser.open("/res/talk" + stage + ".txt", false);
			mapParser.find("DTLength");
			int totalItems = mapParser.readInt();
			NpcStateTable.stateNames = new String[totalItems];
			mapParser.find("sTalk");
			for (int i = 0; i < totalItems; i++) {
				mapParser.nextLine();
				NpcStateTable.stateNames[i] = null;
				NpcStateTable.stateNames[i] = mapParser.readText();
			}
		}
		loadProgress = 3;
		
		// Loads the stage's resource set and places the hero at the entrance matching chaptering,
		// the stage the player came from. If chaptering matches no branch, the hero keeps the
		// position of its map cell. Only stages 0, 1, 2, 7 and 8 load NPC images.
		switch (stage) {
			case 0:
				loadPageImages();
				loadProgress = 4;
				EnginF.loadSpriteBounds("/res/m0.txt", MAP_DATA_SIZES[0].length, 0);
				loadProgress = 6;
				EnginF.loadWidthTable("/res/d0.txt", IMAGE_DATA_SIZES[0].length, 0);
				loadProgress = 7;
				EnginF.loadOffsetTable("/res/f0.txt", SCRIPT_DATA_SIZES[0].length, 0);
				loadProgress = 8;
				// Entrances are given as tile coordinates plus 1. Example: arriving from stage 3
				// puts the hero at tile (3, 16), pixel (56, 264), facing 3.
				if (chaptering == 0) {
					actors[1].setPosition(46, tileToScreen(15 + 1), tileToCenter(25 + 1), 2);
				} else if (chaptering == 3) {
					actors[1].setPosition(46, tileToScreen(2 + 1), tileToCenter(15 + 1), 3);
				} else if (chaptering == 8) {
					actors[1].setPosition(46, tileToScreen(14 + 1), tileToCenter(5 + 1), 2);
				} else if (chaptering == 9) {
					actors[1].setPosition(46, tileToScreen(26 + 1), tileToCenter(13 + 1), 1);
				} else if (chaptering == 4) {
					actors[1].setPosition(46, tileToScreen(14 + 1), tileToCenter(26 + 1), 2);
				}
				break;
			case 1:
				loadPageImages();
				loadProgress = 4;
				EnginF.loadSpriteBounds("/res/m0.txt", MAP_DATA_SIZES[0].length, 0);
				loadProgress = 6;
				EnginF.loadWidthTable("/res/d0.txt", IMAGE_DATA_SIZES[0].length, 0);
				loadProgress = 7;
				EnginF.loadOffsetTable("/res/f0.txt", SCRIPT_DATA_SIZES[0].length, 0);
				loadProgress = 8;
				if (chaptering == 3) {
					actors[1].setPosition(46, tileToScreen(17 + 1), tileToCenter(8 + 1), 1);
				}
				break;
			case 2:
				loadPageImages();
				loadProgress = 4;
				EnginF.loadSpriteBounds("/res/m0.txt", MAP_DATA_SIZES[0].length, 0);
				loadProgress = 6;
				EnginF.loadWidthTable("/res/d0.txt", IMAGE_DATA_SIZES[0].length, 0);
				loadProgress = 7;
				EnginF.loadOffsetTable("/res/f0.txt", SCRIPT_DATA_SIZES[0].length, 0);
				loadProgress = 8;
				if (chaptering == 5) {
					actors[1].setPosition(46, tileToScreen(9 + 1), tileToCenter(2 + 1), 4);
				}
				break;
			case 3:
				loadProgress = 4;
				EnginF.loadSpriteBounds("/res/m1.txt", MAP_DATA_SIZES[1].length, 1);
				loadProgress = 6;
				EnginF.loadWidthTable("/res/d1.txt", IMAGE_DATA_SIZES[1].length, 1);
				loadProgress = 7;
				EnginF.loadOffsetTable("/res/f1.txt", SCRIPT_DATA_SIZES[1].length, 1);
				loadProgress = 8;
				// Each frameRects row holds four coordinate pairs. When its animFrames flag is 1,
				// the middle layer of the first two cells is set to 0 and 3, and the high layer of
				// the last two to 0 and 15.
				for (int i = 0; i < 5; i++) {
					if (animFrames[i] == 1) {
						int index1 = tileIndex(frameRects[i][0], frameRects[i][1]);
						mapTiles[index1] = setMid6(mapTiles[index1], 0);
						int index2 = tileIndex(frameRects[i][2], frameRects[i][3]);
						mapTiles[index2] = setMid6(mapTiles[index2], 3);
						int index3 = tileIndex(frameRects[i][4], frameRects[i][5]);
						mapTiles[index3] = setHigh5(mapTiles[index3], 0);
						int index4 = tileIndex(frameRects[i][6], frameRects[i][7]);
						mapTiles[index4] = setHigh5(mapTiles[index4], 15);
					}
				}
				if (chaptering == 1) {
					actors[1].setPosition(46, tileToScreen(2 + 1), tileToCenter(7 + 1), 3);
				} else if (chaptering == 0) {
					actors[1].setPosition(46, tileToScreen(32 + 1), tileToCenter(20 + 1), 1);
				}
				break;
			case 4:
				loadProgress = 4;
				EnginF.loadSpriteBounds("/res/m1.txt", MAP_DATA_SIZES[1].length, 1);
				loadProgress = 6;
				EnginF.loadWidthTable("/res/d1.txt", IMAGE_DATA_SIZES[1].length, 1);
				loadProgress = 7;
				EnginF.loadOffsetTable("/res/f1.txt", SCRIPT_DATA_SIZES[1].length, 1);
				loadProgress = 8;
				if (chaptering == 0 ) {
					actors[1].setPosition(46, tileToScreen(5 + 1), tileToCenter(2 + 1), 4);
				} else if (chaptering == 5) {
					actors[1].setPosition(46, tileToScreen(9 + 1), tileToCenter(30 + 1), 2);
				}
				break;
			case 5:
				loadProgress = 4;
				EnginF.loadSpriteBounds("/res/m1.txt", MAP_DATA_SIZES[1].length, 1);
				loadProgress = 6;
				EnginF.loadWidthTable("/res/d1.txt", IMAGE_DATA_SIZES[1].length, 1);
				loadProgress = 7;
				EnginF.loadOffsetTable("/res/f1.txt", SCRIPT_DATA_SIZES[1].length, 1);
				loadProgress = 8;
				if (chaptering == 4) {
					actors[1].setPosition(46, tileToScreen(23 + 1), tileToCenter(2 + 1), 4);
				} else if (chaptering == 6) {
					actors[1].setPosition(46, tileToScreen(2 + 1), tileToCenter(7 + 1), 3);
				} else if (chaptering == 7) {
					actors[1].setPosition(46, tileToScreen(32 + 1), tileToCenter(20 + 1), 3);
				} else if (chaptering == 2) {
					actors[1].setPosition(46, tileToScreen(15 + 1), tileToCenter(22 + 1), 3);
				}
				break;
			case 6:
				loadProgress = 4;
				EnginF.loadSpriteBounds("/res/m1.txt", MAP_DATA_SIZES[1].length, 1);
				loadProgress = 6;
				EnginF.loadWidthTable("/res/d1.txt", IMAGE_DATA_SIZES[1].length, 1);
				loadProgress = 7;
				EnginF.loadOffsetTable("/res/f1.txt", SCRIPT_DATA_SIZES[1].length, 1);
				loadProgress = 8;
				if (chaptering == 5) {
					actors[1].setPosition(46, tileToScreen(22 + 1), tileToCenter(15 + 1), 1);
				} else if (chaptering == 10) {
					actors[1].setPosition(46, tileToScreen(4 + 1), tileToCenter(3 + 1), 4);
				}
				break;
			case 7:
				loadPageImages();
				loadProgress = 4;
				EnginF.loadSpriteBounds("/res/m2.txt", MAP_DATA_SIZES[2].length, 2);
				loadProgress = 6;
				EnginF.loadWidthTable("/res/d2.txt", IMAGE_DATA_SIZES[2].length, 2);
				loadProgress = 7;
				EnginF.loadOffsetTable("/res/f2.txt", SCRIPT_DATA_SIZES[2].length, 2);
				loadProgress = 8;
				if (chaptering == 5) {
					actors[1].setPosition(46, tileToScreen(2 + 1), tileToCenter(12 + 1), 3);
				}
				break;
			case 8:
				loadPageImages();
				loadProgress = 4;
				EnginF.loadSpriteBounds("/res/m2.txt", MAP_DATA_SIZES[2].length, 2);
				loadProgress = 6;
				EnginF.loadWidthTable("/res/d2.txt", IMAGE_DATA_SIZES[2].length, 2);
				loadProgress = 7;
				EnginF.loadOffsetTable("/res/f2.txt", SCRIPT_DATA_SIZES[2].length, 2);
				loadProgress = 8;
				if (chaptering == 0) {
					actors[1].setPosition(46, tileToScreen(7 + 1), tileToCenter(20 + 1), 2);
				}
				break;
			case 9:
				loadProgress = 4;
				EnginF.loadSpriteBounds("/res/m2.txt", MAP_DATA_SIZES[2].length, 2);
				loadProgress = 6;
				EnginF.loadWidthTable("/res/d2.txt", IMAGE_DATA_SIZES[2].length, 2);
				loadProgress = 7;
				EnginF.loadOffsetTable("/res/f2.txt", SCRIPT_DATA_SIZES[2].length, 2);
				loadProgress = 8;
				// When a flag is 1, both cells of that hitBoxes row have their middle layer
				// cleared. Stages 10 and 11 repeat this with hurtBoxes/counts3b and
				// pivotPoints/counts2.
				for (int i = 0; i < 3; i++) {
					if (attackTimers[i] == 1) {
						int index1 = tileIndex(hitBoxes[i][0], hitBoxes[i][1]);
						mapTiles[index1] = setMid6(mapTiles[index1], 0);
						int index2 = tileIndex(hitBoxes[i][2], hitBoxes[i][3]);
						mapTiles[index2] = setMid6(mapTiles[index2], 0);
					}
				}
				if (chaptering == 0) {
					actors[1].setPosition(46, tileToScreen(1 + 1), tileToCenter(17 + 1), 3);
				}
				// Refills the stage 9 target's slots from initValues; bossData[0] is left alone,
				// so a defeated target stays defeated on later visits.
				resetPlayer();
				// 加载 Boss 图片
				try {
					spriteImages[8] = Image.createImage("/res/boss1.png");
				} catch (IOException e) {
				}
				break;
			case 10:
				loadProgress = 4;
				EnginF.loadSpriteBounds("/res/m2.txt", MAP_DATA_SIZES[2].length, 2);
				loadProgress = 6;
				EnginF.loadWidthTable("/res/d2.txt", IMAGE_DATA_SIZES[2].length, 2);
				loadProgress = 7;
				EnginF.loadOffsetTable("/res/f2.txt", SCRIPT_DATA_SIZES[2].length, 2);
				loadProgress = 8;
				for (int i = 0; i < 3; i++) {
					if (counts3b[i] == 1) {
						int index1 = tileIndex(hurtBoxes[i][0], hurtBoxes[i][1]);
						mapTiles[index1] = setMid6(mapTiles[index1], 0);
						int index2 = tileIndex(hurtBoxes[i][2], hurtBoxes[i][3]);
						mapTiles[index2] = setMid6(mapTiles[index2], 0);
					}
				}
				if (chaptering == 6) {
					actors[1].setPosition(46, tileToScreen(21 + 1), tileToCenter(17 + 1), 2);
				} else if (chaptering == 11) {
					actors[1].setPosition(46, tileToScreen(5 + 1), tileToCenter(5 + 1), 4);
				}
				break;
			case 11:
				loadProgress = 4;
				EnginF.loadSpriteBounds("/res/m2.txt", MAP_DATA_SIZES[2].length, 2);
				loadProgress = 6;
				EnginF.loadWidthTable("/res/d2.txt", IMAGE_DATA_SIZES[2].length, 2);
				loadProgress = 7;
				EnginF.loadOffsetTable("/res/f2.txt", SCRIPT_DATA_SIZES[2].length, 2);
				loadProgress = 8;
				for (int i = 0; i < 2; i++) {
					if (counts2[i] == 1) {
						int index1 = tileIndex(pivotPoints[i][0], pivotPoints[i][1]);
						mapTiles[index1] = setMid6(mapTiles[index1], 0);
						int index2 = tileIndex(pivotPoints[i][2], pivotPoints[i][3]);
						mapTiles[index2] = setMid6(mapTiles[index2], 0);
					}
				}
				if (chaptering == 10) {
					actors[1].setPosition(46, tileToScreen(11 + 1), tileToCenter(25 + 1), 2);
				}
				// Refills the stage 11 target's slots from defaultCodes, again leaving extraB[0]
				// alone.
				resetMonster();
				// 加载 Boss 图片
				try {
					spriteImages[9] = Image.createImage("/res/boss2.png");
				} catch (IOException e) {
				}
				break;
		}		
		// The hero is active even if the map holds no hero cell.
		actorActive[1] = 1;
		// Enemy image i goes to spriteImages[i + 1], which matches the image column of
		// SPRITE_FRAMES for sheets 1 to 6.
		for (int i = 1; i < enemyImgLoaded.length; i++) {
			if (enemyImgLoaded[i]) {
				try {
					spriteImages[i + 1] = Image.createImage("/res/enemy" + i + ".png");
				} catch (IOException e) {
				}
			}
		}
		loadProgress = 9;
		frame = 0;
		// The hero is positioned by now, so the first view centers on it.
		updateCamera();
		// 播放关卡背景音乐
		if (GameCanvas.soundEnabled) {
			if (stage == 0) {
				GameCanvas.soundManager.playMusic("/res/s0.mid");
			} else if (stage != 1 && stage != 2 && stage != 8) {
				if (stage != 10 && stage != 11) {
					if (stage != 7 && stage != 9) {
						GameCanvas.soundManager.playMusic("/res/s5.mid");
					} else {
						GameCanvas.soundManager.playMusic("/res/s4.mid");
					}
				} else {
					GameCanvas.soundManager.playMusic("/res/s3.mid");
				}
			} else {
				GameCanvas.soundManager.playMusic("/res/s1.mid");
			}
		}
		// This must be the last step. update treats 10 as finished and switches state on its own
		// thread, so any work placed after this line would overlap with play.
		loadProgress = 10;
	}
	
	// 游戏场景章节切换
	public static void changeState(int newState) {
		// Case 1 starts a new game on stage 0 and shows the story scroll (state 5), whose
		// startLoading starts the loading thread. Case 2 loads a saved game: the stage comes from
		// loadMap, and everything else comes from loadGame once loading ends.
		switch (newState) {
			case 1:
				chaptering = 0;
				stage = 0;
				reset();						
				initActionSlots();
				frame = 0;
				gameState = 5;
				if (GameCanvas.soundEnabled) {
					GameCanvas.soundManager.playMusic("/res/s3.mid");
				}				
				break;
			case 2:
				reset();
				initActionSlots();
				frame = 0;
				// loadMap runs before the thread starts, so whatever it sets is in place when
				// loadStage runs.
				loadMap();
				gameThread = new GameThread();
				gameThread.start();
				gameState = 21;
				break;
			default:
				break;
		}
	}
	
	// 游戏场景章节加载
	public static void enterStage(int previousState, int currentState) {
		// Frees the current stage's images before the thread loads the next stage.
		clearImages();
		// loadStage reads chaptering to put the hero at the entrance that matches the stage just
		// left.
		chaptering = previousState;
		stage = currentState;
		if (GameCanvas.soundEnabled) {
			GameCanvas.soundManager.stopMusic();
		}
		gameThread = new GameThread();
		gameThread.start();
		gameState = 20;
	}
	
	// 添加一个事件，第4项固定为0
	public static void addEvent(int x, int y, int amount, int gain) {
		// gain is stored at index 4, not 3.
		spriteList.addElement(new int[] {x, y, amount, 0, gain});
	}
    
    /**
     * Ground tile images indexed by low5, from 1 to 31; 0 draws nothing.
     */
    public static Image[] fxImages;
    
    /**
     * Middle-layer object images; drawWorld draws a mid6 value t from 2 to 38 as iconImages3[t -
     * 2].
     */
    public static Image[] iconImages3;
    
    /**
     * Four screen positions for the element 1 cast with mediumSpell set.
     */
    static final int[][] groupOffsets = { { 0, 112 }, { 80, 50 }, { 121, 96 }, { 47, 160 } };
    
    public static final int CODE_WALK = 1;
    
    /**
     * World pixel at the left edge of the play area, set by updateCamera; toViewX subtracts it.
     */
    public static int viewLeft;
    
    /**
     * World pixel at the top of the play area, set by updateCamera; toViewY subtracts it.
     */
    public static int viewTop;
    public static int tempValue = 0;
    
    /**
     * Cursor of the sound options, 0 for on and 1 for off, matching the order of soundLabels.
     */
    public static int chapterIndex = 0;
    /**
     * Number of 21-pixel menu rows drawn by drawMenu, one per entry of menuLabels.
     */
    static final int MENU_COUNT = 8;
    
    /**
     * Runs one tick of the current gameState and then increments frame, which every animation,
     * blink and timeout in this class reads.
     */
    public static void update() {
        switch (gameState) {
        case 1:
            // Checked every play tick, so a gate opens on the first tick after its last guard is
            // gone.
            initZoneTiles();
            // Action 9 opens the map view and action 2 the pause menu, but not while the hero is
            // dying. Either choice skips the rest of the tick, so nothing moves on that tick.
            if (GameCanvas.isActionSet(9)) {
                if (actors[1].state != 6) {
                    gameState = 4;
                }
            } else if (GameCanvas.isActionSet(2)) {
                if (actors[1].state != 6) {
                    gameState = 6;
                }
            } else {
                // Enemy AI chooses directions first; updateProjectiles then moves projectiles and
                // runs each nearby unit's update, which carries those directions out.
                updateActors();
                updateProjectiles();
                int px = actors[1].x;
                int py = actors[1].y;
                int dx = 0;
                int dy = 0;
                // Values of facing as used here are 1 left, 2 up, 3 right and 4 down. Any
                // other value leaves dx and dy at 0, so the actor's own tile is checked.
                if (actors[1].facing == 2) {
                    dy = -1;
                } else if (actors[1].facing == 1) {
                    dx = -1;
                } else if (actors[1].facing == 3) {
                    dx = 1;
                } else if (actors[1].facing == 4) {
                    dy = 1;
                }
                // The tile one step ahead of actor 1 is its pixel position divided by TILE_SIZE,
                // plus the facing offset. Example: x=40, y=70 facing 3 gives
                // tx=40/16+1=3 and ty=70/16=4.
                int tx = px / TILE_SIZE + dx;
                int ty = py / TILE_SIZE + dy;
                // canOccupy keeps units at least one tile from the map edge, so the tile one step
                // ahead is always inside mapTiles.
                int idx = tileIndex(tx, ty);
                int tile = mapTiles[idx];
                // In state 3 (talking), any NPC within 30 by 30 opens its dialog. If several NPCs
                // overlap, the last one in itemData becomes the speaker. animDelay 0 restarts the
                // slide-in of the dialog box.
                if (actors[1].state == 3) {
                    for (int j = 0; j < itemCount; j++) {
                        if (EnginF.isColliding(actors[1].x, actors[1].y, itemData[j][0],
                                itemData[j][1], 30, 30)) {
                            openDialog(itemData[j][3]);
                            animDelay = 0;
                        }
                    }
                } else if (actors[1].state == 2) {
                    // 统一处理地图上宝物的拾取
                    if (getTop3(tile) > 0 && getTop3(tile) < 5) {
                        switch(getTop3(tile)) {
                        case 1:
                            // The gain is 5 plus half of upgradeLevel, rounded down, and playerHp
                            // is capped at playerMaxHp. Example: upgradeLevel 5 gives 5+2=7, so with
                            // playerHp 95 and playerMaxHp 100 the result is 100, not 102.
                            if (playerHp + 5 + upgradeLevel / 2 <= playerMaxHp) {
                                playerHp = playerHp + 5 + upgradeLevel / 2;
                            } else {
                                playerHp = playerMaxHp;
                            }
                            addEvent(tileToScreen(tx), tileToCenter(ty), 5 + upgradeLevel / 2, 1);
                            break;
                            
                        case 2:
                            // playerMp rises by 10 plus upgradeLevel/2 and is capped at
                            // playerMaxMp.
                            if (playerMp + 10 + upgradeLevel / 2 <= playerMaxMp) {
                                playerMp = playerMp + 10 + upgradeLevel / 2;
                            } else {
                                playerMp = playerMaxMp;
                            }
                            addEvent(tileToScreen(tx), tileToCenter(ty), 10 + upgradeLevel / 2, 1);
                            break;
                            
                        // Pickup 3 heals 10 plus upgradeLevel/2 instead of 5, with the same cap at
                        // playerMaxHp.
                        case 3:
                            if (playerHp + 10 + upgradeLevel / 2 <= playerMaxHp) {
                                playerHp = playerHp + 10 + upgradeLevel / 2;
                            } else {
                                playerHp = playerMaxHp;
                            }
                            addEvent(tileToScreen(tx), tileToCenter(ty), 10 + upgradeLevel / 2, 1);
                            break;
                            
                        // Gold has no cap, so pickup 4 always adds the full amount.
                        case 4:
                            gold = gold + 10 + upgradeLevel / 2;
                            addEvent(tileToScreen(tx), tileToCenter(ty), 10 + upgradeLevel / 2, 1);
                            break;
                        }
                        
                        // Clearing the pickup and decrementing bonusCount keeps the count equal to
                        // the number of pickup tiles, which saveGame relies on.
                        mapTiles[idx] = setTop3(mapTiles[idx], 0);
                        bonusCount--;
                    }
                    
                    // stage selects the current stage. A tile ahead whose mid6 field is 40 is
                    // an exit, and its level4 field picks the target passed to enterStage. Level
                    // values not listed leave the stage unchanged.
                    switch(stage) {
                    case 0:
                        if (getMid6(tile) == 40) {
                            if (getLevel4(tile) == 1
                                || getLevel4(tile) == 2
                                || getLevel4(tile) == 3) {
                                enterStage(0, 8);
                            } else if (getLevel4(tile) == 4 || getLevel4(tile) == 6) {
                                if (scriptPage >= 5) {
                                    enterStage(0, 9);
                                } else {
                                    message = "\u94a5\u5319\u548c\u5730\u56fe";// "钥匙和地图";
                                    messageVisible = true;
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
                                if (scriptPage >= 7) {
                                    enterStage(5, 7);
                                } else {
                                    message = "\u5371\u9669\uff0c\u6709\u96f7\u7535\uff01";// "危险，有雷电！";
                                    messageVisible = true;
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
                                if (scriptPage >= 8) {
                                    enterStage(6, 10);
                                } else {
                                    message = "\u5371\u9669\uff0c\u9b54\u6cd5\u9635\uff01";// "危险，魔法阵！";
                                    messageVisible = true;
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
                // These run after the units have moved, so the banner check, the popups and the
                // view all use this tick's positions.
                setStage();
                updateEffects();
                updateCamera();
            }
            break;
            
        // During a spell scene only effect popups and enemy units update: no AI, no hero and no
        // projectiles. runScene, called from renderState, advances the scene itself.
        case 3:
            updateEffects();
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
            
        // Starts fresh on stage 0 with playerHp refilled to playerMaxHp and playerMp to playerMaxMp.
        // Resources then load on a separate thread while state 20 waits.
        case 8:
            if (GameCanvas.soundEnabled) {
                GameCanvas.soundManager.stop();
            }
            chaptering = 0;
            stage = 0;
            GameState.playerHp = playerMaxHp;
            playerMp = playerMaxMp;
            gameThread = new GameThread();
            gameThread.start();
            gameState = 20;
            break;
            
        case 9:
            handleConfirm();
            break;
            
        // The loading thread writes loadProgress, and this state only polls it. At 10 play resumes
        // and the counter goes back to 0 for the next load.
        case 20:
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
                // loadGame runs only after loading has reached 10, never before.
                loadGame();
            }
            break;
        }
        // Counted in every state, including menus and loading.
        frame++;
    }
    // 指定角色全部消失后修改对应地块
    public static void initZoneTiles() {
        if (stage == 3) {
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
        } else if (stage == 9) {
            // Stage 9 groups: slots 4, 5 and 7 open row 0; slot 6 opens row 1; slots 2, 3, 8 and 9
            // open row 2. Both cells of the row lose their middle object.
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
        } else if (stage == 10) {
            // Stage 10 groups: slots 2, 4 and 5 open row 0; 7, 8 and 9 open row 1; 3, 6, 10 and 11
            // open row 2.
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
        } else if (stage == 11) {
            // Stage 11 groups: slots 2 to 6 open row 0, and slots 7 to 10 open row 1.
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
     * Ends the story scroll on action 2, or on its own after 330 frames, and starts loading stage
     * 0 on the thread.
     */
    public static void startLoading() {
        if (GameCanvas.isActionSet(2) || frame > 330) {
            if (GameCanvas.soundEnabled) {
                GameCanvas.soundManager.stop();
            }
            gameThread = new GameThread();
            gameThread.start();
            gameState = 20;
        }
    }
    /**
     * Draws the story scroll. Each line moves up 2 pixels per frame, 13 pixels apart, starting
     * just above the bottom 14 pixels, which the second clip keeps free for the skip label.
     */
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
        graphics.setClip(0, 0, GameCanvas.screenWidth,
            GameCanvas.screenHeight - 14);
        for (int i = 0; i < STORY_TEXT.length; i++) {
            graphics.drawString(STORY_TEXT[i], 28, GameCanvas.screenHeight
                - 14 - frame * 2 + i * 13, 20);
        }
    }
    /**
     * Nulls the per-stage images so that the next loadStage reloads them, and empties the
     * projectile and popup lists. fxImages, iconImages3 and iconImages must already exist, since
     * their lengths are read. Sprite slots 0, 1 and 10 to 14 are kept.
     */
    public static void clearImages() {
        for (int i = 0; i < itemImages.length; i++) {
            itemImages[i] = null;
        }
        for (int i = 0; i < fxImages.length; i++) {
            fxImages[i] = null;
        }
        for (int i = 0; i < iconImages3.length; i++) {
            iconImages3[i] = null;
        }
        for (int i = 0; i < iconImages.length; i++) {
            iconImages[i] = null;
        }
        for (int i = 2; i < 10; i++) {
            spriteImages[i] = null;
        }
        bonusCount = 0;
        effectList.removeAllElements();
        spriteList.removeAllElements();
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
    /**
     * Who is speaking in the current dialog: 1 draws the hero's portrait, and any other value
     * draws itemImages[imageIndexMap[speaker]]. It also picks the script in NpcStateTable and the
     * branch in applyMenuChoice.
     */
    static int speaker = 0;
    /**
     * Cursor of the pause menu, 0 to 7. It also tells drawStatusPanel which sub-screen to draw and
     * updateMenuInput which input to accept.
     */
    static int dialogIndex = 0;
    /**
     * Pause menu input: actions 0 and 1 move the cursor with wrap-around, 2 chooses and 3 returns
     * to play. Items 1, 2 and 5 open sub-screen state 7, whose content depends on dialogIndex.
     */
    public static void handleMenuInput() {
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
                // saveGame runs only when saveMap succeeds; either failure reports failure.
                if (saveMap() && saveGame()) {
                    message = "\u5b58\u6863\u6210\u529f\uff01";// "存档成功！";
                    GameCanvas.hasSaveGame = true;
                } else {
                    message = "\u5b58\u6863\u5931\u8d25\uff01";// "存档失败！";
                }
                messageVisible = true;
                messageTimer = 0;
                break;
                
            case 4:
                // Loading needs a save. It frees images and stops the music, then changeState(2)
                // reads the saved stage and loads it.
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
                // The cursor starts on the current setting: 0 when sound is on, 1 when off.
                gameState = 7;
                if (GameCanvas.soundEnabled) {
                    chapterIndex = 0;
                } else {
                    chapterIndex = 1;
                }
                break;
                
            case 6:
                GameCanvas.setScreen(3, 2);
                break;
                
            case MENU_EXIT:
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
    public static void drawPlayScreen() {
        drawBackground();
        drawWorld();
        drawHud();
    }
    /**
     * Draws the menu frame: two strips of alternating 24 by 7 pieces at y 177 and 203 with four 43
     * by 19 blocks between them, the two soft-key labels, and one 55 by 21 backing row per item.
     * Labels sit 21 pixels apart, with the cursor item in a highlight color.
     */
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
        for (int i = 0; i < MENU_COUNT; i++) {
            GameCanvas.drawSprite(
                GameCanvas.uiImage, 0, 7 + i * 21, 0, 0, 55, 21);
        }
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        for (int i = 0; i < menuLabels.length; i++) {
            if (i == dialogIndex) {
                // The load item gets the highlight only when a save exists and another color
                // otherwise; when the cursor is elsewhere it is white either way.
                if (dialogIndex == 4) {
                    if (GameCanvas.hasSaveGame) {
                        graphics.setColor(255, 255, 0);
                    } else {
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
    static final int KIND_PLAYER = 0;
    static final int KIND_DOOR = 7;
   public static GameThread goGameThread = null;
     public static int viewBottom;
     public static int viewRight;
     static int HP = 100;
     static int  [] Att={15,20,20,0};
     static int maxHP = 100;
     static int  protect=6;
     static int  MP=100;
     static int  IMP=100;
     static int  EXP;
     static int  NEXP;
     static final int[] INITIAL_STATS = {86, 74, 1, 0, 4000, 4000, 0, 0, 30, 40, 0};
      static int animDelay = 0;
      public static final int CTYPE_BOX = 1;
     public static int lastEvent = 0;
     public static Image[] smallIcons = new Image[2];
     public static Image[] panelImages = new Image[6];
     static Image[] menuIcons = new Image[4];
     public static final String CHARSET = ".0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnop";
     public static final String[] elementNames = {"火", "冰", "雷"};
  /**
   * Input for state 7. Action 3 returns to the menu. On the sound screen, actions 0 and 1 toggle
   * the cursor between the two options, and action 2 applies it: off stops any music, and on
   * restarts this stage's music only if sound was off.
   */
  public static void updateMenuInput() {
    if (GameCanvas.isActionSet(3)) {
       gameState = 6;
    }
    if (dialogIndex == 5) {
      if (GameCanvas.isActionSet(2)) {
        if (chapterIndex == 1) {
          if (GameCanvas.soundEnabled)
          	GameCanvas.soundManager.stop();
          GameCanvas.soundEnabled = false;
        }
        else {

          if (GameCanvas.soundEnabled == false) {
            if (stage == 0)
              GameCanvas.soundManager.play("/res/s0.mid");
            else if (stage == 1 || stage == 2 || stage == 8)
              GameCanvas.soundManager.play("/res/s1.mid");
            else if (stage == 10 || stage == 11)
              GameCanvas.soundManager.play("/res/s3.mid");
            else if (stage == 7 || stage == 9)
               GameCanvas.soundManager.play("/res/s4.mid");
            else
              GameCanvas.soundManager.play("/res/s5.mid");
          }
          GameCanvas.soundEnabled = true;
        }
      }
      else if (GameCanvas.isActionSet(0)) {
        if (chapterIndex == 0) {
          chapterIndex = 1;
        }
        else {
          chapterIndex--;
        }
      }
      else if (GameCanvas.isActionSet(1)) {
        if (chapterIndex == 1) {
          chapterIndex = 0;
        }
        else {
          chapterIndex++;
        }
      }
    }
    else {
      // The status and quest screens close on action 2 as well as on action 3.
      if (GameCanvas.isActionSet(2)) {
        gameState = 6;
      }
    }
  }
  /**
   * Draws the sub-screen for dialogIndex: 1 shows hero stats beside a walking hero, 2 shows the
   * current quest page, and anything else shows the two sound options with the cursor one drawn
   * again in yellow.
   */
  public static void drawStatusPanel() {
    graphics.setClip(0, 0, GameCanvas.screenWidth,
                     GameCanvas.screenHeight);
    graphics.setColor(16497414);
    graphics.fillRect(55, 0, GameCanvas.screenWidth - 55,
                      GameCanvas.screenHeight - 28);
    graphics.setColor(77, 28, 12);
    graphics
        .fillRoundRect(56, 2, GameCanvas.screenWidth - 53,
                       GameCanvas.screenHeight - 24, 5, 5);
    graphics.setFont(EnginF.font);
    graphics.setColor(255, 255, 255);
    if (dialogIndex == 1) {
      // The four walk frames use source x 1, 22, 43 and 22, the same cells as SPRITE_FRAMES 1 to
      // 3, so the hero strides in place.
      if (frame % 4 == 0) {
        GameCanvas.drawSprite(spriteImages[0], 58, 8,
                          (21 + 1) * 0 + 1,
                          (33 + 1) * 0, 21, 33);
      }
      else if (frame % 4 == 1) {
        GameCanvas.drawSprite(spriteImages[0], 58, 8,
                          (21 + 1) * 1,
                          (33 + 1) * 0, 21, 33);
      }
      else if (frame % 4 == 2) {
        GameCanvas.drawSprite(spriteImages[0], 58, 8,
                          (21 + 1) * 2 - 1,
                          (33 + 1) * 0, 20, 33);
      }
      else {
        GameCanvas.drawSprite(spriteImages[0], 58, 8,
                          (21 + 1) * 1,
                          (33 + 1) * 0, 21, 33);
      }
      graphics.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
      graphics.drawString("等级："+upgradeLevel,56,40,20);
      graphics.drawString("生命："+playerHp+"/"+playerMaxHp,56,58,20);
      graphics.drawString("魔法："+playerMp+"/"+playerMaxMp,56,76,20);
      // Shown attack is the weapon's base value plus the shared bonus in attackValues[3]; swordLevel must
      // stay in 0..2.
      graphics.drawString("攻击："+(attackValues[swordLevel]+attackValues[3]),56,94,20);
      graphics.drawString("防御："+playerDefence,56,112,20);
      graphics.drawString("经验："+experience+"/"+nextLevelExp,56,130,20);
      graphics.drawString("金钱："+gold,56,148,20);

    }
    else if (dialogIndex == 2) {
      int i;
      graphics.setClip(0, 0, GameCanvas.screenWidth,
                       GameCanvas.screenHeight);
      graphics.setColor(255, 255, 0);
      // scriptPage must be within 0..8, the pages of QUEST_TEXT.
      graphics.drawString(QUEST_TEXT[scriptPage][0],
                          60, 6, Graphics.TOP | Graphics.LEFT);
      graphics.setColor(16777215);
      for (i = 1; i < QUEST_TEXT[scriptPage].length; i++) {
        graphics.drawString(QUEST_TEXT[scriptPage][i],
                          60, 6+i*18, Graphics.TOP | Graphics.LEFT);
      }
    }
    else {
      graphics.setClip(0, 0, GameCanvas.screenWidth,
                       GameCanvas.screenHeight);
      int i;
      for (i = 0; i < 2; i++) {
        graphics.setColor(255, 255, 255);
        graphics.drawString(soundLabels[i], 70, 50 + i * 20,
                            20);
        if (chapterIndex == i) {
          graphics.setColor(255, 255, 0);
          graphics.drawString(soundLabels[i], 70, 50 + i * 20,
                              20);
        }
      }
    }
  }
  /**
   * Clears pending input and then sets eight action slots through GameCanvas.setActionSlot;
   * changeState calls it for every new or loaded game.
   */
  public static void initActionSlots() {
    clearInput();
    GameCanvas.setActionSlot(0, 2);
    GameCanvas.setActionSlot(1, 4);
    GameCanvas.setActionSlot(2, 5);
    GameCanvas.setActionSlot(3, 6);
    GameCanvas.setActionSlot(5, 1);
    GameCanvas.setActionSlot(6, 3);
    GameCanvas.setActionSlot(8, 9);
    GameCanvas.setActionSlot(9, 8);
  }
  /**
   * Draws the current gameState. graphics is valid only inside this call, because it is nulled at
   * the end.
   */
  public static void renderState() {
    graphics = GameCanvas.graphics;
    switch (gameState) {
      case 1:
        drawBackground();
        drawWorld();
        drawPending();
        drawHud();
        drawMessage();
        break;

      case 2:
        // The dialog box slides in over two frames, drawn at screenHeight minus 0 and then minus
        // 24; from the third frame drawTypewriter draws it in full at screenHeight - 48.
        if (animDelay < 2) {
          drawBackground();
          drawWorld();
          drawHud();
          graphics.setClip(0, GameCanvas.
                           screenHeight - 48, GameCanvas.screenWidth,
                           48);
          graphics.drawImage(spriteImages[10], 0,
                             GameCanvas.screenHeight -
                             animDelay * 24, 20);
          graphics.setColor(82, 16, 16);

          graphics.fillRect(5,
                            GameCanvas.screenHeight -
                            animDelay * 24 + 4,
                            GameCanvas.screenWidth - 12, 48 - 6);

          ++animDelay;
        }
        else {
          // dialogActive drops to false exactly once, when the
          // script ends, so applyMenuChoice runs once per dialog.
          if (dialogActive && speaker != 0) {
            dialogActive = drawTypewriter(2) != -1;
            if (dialogActive == false)
              applyMenuChoice();
          }
        }
        break;

      // Spell scene: runScene draws the units itself on a black field and advances one step per
      // frame.
      case 3:
        drawBackground();
        drawWorld();
        runScene();
        drawPending();
        drawHud();
        break;
      case 4:
        drawMapView();
        break;

      case 18:
        drawMapView();
        break;

      case 5:
        drawSkipScreen();
        break;

      case 6:
        drawPlayScreen();
        drawMenu();
        drawMessage();
        break;
      case 7:
        drawPlayScreen();
        drawStatusPanel();
        drawMenu();
        break;

      case 9:
        drawEnding();
        break;

      // Both loading states draw the same screen: a black background, a label, and a red bar 15
      // pixels per loadProgress step.
      case 20:
      case 21:
           graphics.setClip(0, 0, GameCanvas.screenWidth,
                             GameCanvas.screenHeight);
           graphics.setColor(0);
           graphics.fillRect(0, 0, GameCanvas.screenWidth,
                             GameCanvas.screenHeight);
           graphics.setColor(255, 255, 255);
           graphics.setFont(EnginF.font);
           graphics.drawString("加载相关数据...", 20,
                               GameCanvas.screenHeight / 2,
                               20);
           graphics.setColor(255, 0, 0);
           graphics.fillRect(15,
                             GameCanvas.screenHeight / 2 + 20,
                             loadProgress * 15, 3);
        break;

    }
    graphics = null;
  }
  /**
   * Leaves the ending screen on action 3 and returns to GameCanvas screen 1.
   */
  public static void handleConfirm() {
    if (GameCanvas.isActionSet(3)) {
      clearImages();
      if (GameCanvas.soundEnabled)
        GameCanvas.soundManager.stop();
      GameCanvas.setScreen(1, 2);
    }
  }
  public static void drawEnding() {
    String[] enddialogTexts = {
        "  吉欧的阴谋没有得",
        "逞，但是不知道还有",
        "多少邪恶的人在暗地",
        "里诅咒着这个美好的",
        "世界，人类真的可以",
        "和平的生活么？这可",
        "未必......",};
    graphics.setClip(0, 0, GameCanvas.screenWidth,
                     GameCanvas.screenHeight);
    graphics.setColor(0);
    graphics.fillRect(0, 0, GameCanvas.screenWidth,
                      GameCanvas.screenHeight);
    graphics.setColor(255, 255, 255);
    graphics.setFont(EnginF.font);
    for (int i = 0; i < enddialogTexts.length; i++) {
      graphics.drawString(enddialogTexts[i], 30, 10 + i * 18,
                          20);
    }
    graphics.drawString("结束", GameCanvas.screenWidth - 27,
                        GameCanvas.screenHeight - 18, 0);
  }
  // Advances the NPC script after a dialog with the current speaker has finished.
  public static void applyMenuChoice() {
    // Runs once when a dialog ends and branches on the speaker and on that NPC's current
    // NpcStateTable state. A branch may move NPC states, advance scriptPage, unlock a sword or
    // chain straight into another dialog; openDialog sets gameState back to 2 and marks
    // dialogActive again.
    switch (speaker) {
      case 7:
        switch (NpcStateTable.getNpcState(7)) {
              case 1:
                // Speaker 7 in state 1 repairs the first sword: once wear has lowered
                // attackValues[0], 30 gold restores it to 15.
                if(attackValues[0]<15)
                {

                  if(gold>=30)
                  {
                    gold=gold-30;
                    attackValues[0]=15;
                    message="花30金币修补剑";
                    messageVisible = true;
                    messageTimer = 0;
                  }
                  else
                  {
                    message = "金币不足";
                    messageVisible = true;
                    messageTimer = 0;
                  }
                }
                else
                {
                  message = "武器不需修补";
                  messageVisible = true;
                  messageTimer = 0;
                }
                break;
            }
            break;

      case 1:
        switch (NpcStateTable.getNpcState(1)) {
          // Speaker 1 draws the hero's portrait. Each of its states sets another NPC's state and
          // opens that NPC's dialog at once, so conversations alternate between the hero and the
          // NPC.
          case 1:
            NpcStateTable.setNpcState(2, 2);
            openDialog(2);
            break;
          case 2:
            NpcStateTable.setNpcState(2, 3);
            openDialog(2);
            break;
          case 3:
            NpcStateTable.setNpcState(3, 3);
            openDialog(3);
            break;
          case 4:
            NpcStateTable.setNpcState(4, 3);
            openDialog(4);
            break;
          case 5:
            NpcStateTable.setNpcState(2, 8);
            openDialog(2);
            break;
          case 6:
            NpcStateTable.setNpcState(12, 2);
            openDialog(12);
            break;
          case 7:
            NpcStateTable.setNpcState(13, 2);
            openDialog(13);
            break;

          case 8:
            NpcStateTable.setNpcState(10, 3);
            openDialog(10);
            break;

          case 9:
            NpcStateTable.setNpcState(9, 3);
            openDialog(9);

            break;
          case 10:
            NpcStateTable.setNpcState(14, 2);
            openDialog(14);
            break;
        }
        break;
      case 2:
        switch (NpcStateTable.getNpcState(2)) {
          case 1:
            NpcStateTable.setNpcState(1, 1);
            openDialog(1);
            break;
          case 2:
            NpcStateTable.setNpcState(1, 2);
            openDialog(1);
            break;
          // These scriptPage values gate exits in update: 5 opens stage 0 exits 4 and 6, 7 opens
          // stage 5 exits 6 and 7, and 8 opens stage 6 exits 1 and 2.
          case 3:
            scriptPage = 1;
            break;

          case 6:
            scriptPage = 5;
            break;


          case 7:
            NpcStateTable.setNpcState(1, 5);

            openDialog(1);


            break;
          case 8:
            // Sets four NPC states at once and moves to quest page 6.
            NpcStateTable.setNpcState(2, 9);
            NpcStateTable.setNpcState(4, 2);
            NpcStateTable.setNpcState(10, 5);
            NpcStateTable.setNpcState(9, 2);

            scriptPage = 6;

            break;



        }
        break;
      case 4:
        switch (NpcStateTable.getNpcState(4)) {
          case 2:
            NpcStateTable.setNpcState(1, 4);
            openDialog(1);
            break;
          case 3:
            NpcStateTable.setNpcState(4, 4);
            break;
        }
        break;
      case 3:
        switch (NpcStateTable.getNpcState(3)) {
          case 2:
            NpcStateTable.setNpcState(1, 3);
            openDialog(1);
            break;
          case 3:
            NpcStateTable.setNpcState(3, 4);
            NpcStateTable.setNpcState(2, 5);
            NpcStateTable.setNpcState(10, 2);
            scriptPage = 3;
            // maxSwordLevel is also set to 2 later on, in speaker 14's script.
            maxSwordLevel=1;

            break;
        }
        break;

      case 9:
        switch (NpcStateTable.getNpcState(9)) {
          case 2:
            NpcStateTable.setNpcState(1, 9);
            openDialog(1);
            break;
          case 3:
            NpcStateTable.setNpcState(9, 4);
            scriptPage=7;
            break;
        }
        break;

      case 10:
        switch (NpcStateTable.getNpcState(10)) {
          case 2:
            NpcStateTable.setNpcState(1, 8);
            openDialog(1);
            break;
          case 3:
            NpcStateTable.setNpcState(10, 4);
            NpcStateTable.setNpcState(2, 6);
            scriptPage = 4;
            break;
        }
        break;
     case 12:
         switch (NpcStateTable.getNpcState(12)) {
           case 1:
             NpcStateTable.setNpcState(1, 6);
             openDialog(1);
             break;
           case 2:
             NpcStateTable.setNpcState(12, 3);
             NpcStateTable.setNpcState(2, 4);
             NpcStateTable.setNpcState(3,2);
             scriptPage = 2;
             break;

         }
         break;

        case 13:
             switch (NpcStateTable.getNpcState(13)) {
               case 1:
                 NpcStateTable.setNpcState(1, 7);
                 openDialog(1);
                 break;
             }
        break;
        case 14:
             switch (NpcStateTable.getNpcState(14)) {
               case 1:
                 NpcStateTable.setNpcState(1, 10);
                 openDialog(1);
                 break;
               case 2:
                 NpcStateTable.setNpcState(14, 3);
                 NpcStateTable.setNpcState(2,10);
                 scriptPage=8;
                 maxSwordLevel=2;
                 break;
             }
        break;
    }
  }
  /**
   * Characters revealed so far of each dialog line; zeroed whenever new lines are fetched.
   */
  static int[] textProgress = {
      0, 0};
  /**
   * Lengths of the two current lines, at which each reveal stops.
   */
  static int[] lineLengths = {
      0, 0};
  /**
   * The two lines currently shown, taken from NpcStateTable.nextStateName.
   */
  static String[] lines = new String[2];
  /**
   * True when the next draw must fetch new lines. openDialog and the advance actions in useItem
   * set it, and each draw clears it.
   */
  static boolean dirty = true;
  // Draws the dialog box and reveals its lines one character per frame;
  // returns -1 once the speaker's script has run out.
  public static int drawTypewriter(int visible) {
    drawBackground();
    drawWorld();
    graphics.setClip(0, GameCanvas.screenHeight - 48,
                     GameCanvas.screenWidth, 48);
    graphics.drawImage(spriteImages[10], 0,
                       GameCanvas.screenHeight - 48, 20);
    graphics.setColor(82, 16, 16);
    graphics.fillRect(5, GameCanvas.screenHeight - 44,
                      GameCanvas.screenWidth - 12, 48 - 6);
    if (speaker == 1) {
       GameCanvas.drawSprite(spriteImages[0], 15,
                          GameCanvas.screenHeight -
                          44, (21 + 1) * 1,
                          (33 + 1) * 0, 21, 33);
    }

    else {
      graphics.drawImage(itemImages[imageIndexMap[speaker]],
                         15, GameCanvas.screenHeight - 44, 20);
    }
    graphics.setClip(0, GameCanvas.screenHeight - 48,
                     GameCanvas.screenWidth, 48);

    graphics.setFont(EnginF.font);
    // Fetches up to two lines; if the first one is the end marker, the loop stops before reading
    // another.
    if(dirty)
    {
        textProgress[0] = 0;
        textProgress[1] = 0;
        int i;
        for (i = 0; i < visible; i++) {
          lines[i] = NpcStateTable.nextStateName(speaker);
          if (lines[i].equals(NpcStateTable.OVER_MARKER))
            break;

        }
        lineLengths[0] = lines[0].length();
        lineLengths[1] = lines[1].length();
    }
    if(textProgress[1]==0)
      visible=1;
    if(textProgress[0]<lineLengths[0])
    {
       textProgress[0]++;
    }
    else if(textProgress[0]==lineLengths[0])
    {
      visible=2;
    }
    if(visible==2&&textProgress[1]<lineLengths[1])
    {
       textProgress[1]++;
    }
    for (int i = 0; i < visible; i++) {
      // The end marker ends the dialog: the hero goes idle, and setDirection(0) clears the talk
      // order (direction 5) that would otherwise reopen the dialog at once.
      if (lines[i].equals(NpcStateTable.OVER_MARKER)) {
        actors[1].state = 1;
        actors[1].setDirection(0);
        animDelay = 0;
        gameState = 1;
        dirty = false;

        return -1;
      }
      graphics.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
      graphics.setColor(0);
      graphics.
          drawSubstring(lines[i], 0, textProgress[i], 48 + 1,
                        GameCanvas.screenHeight - 24 + 12 * (i - 1) + i * 2 + 1,
                        0);
      graphics.setColor(16777215);
      graphics.
          drawSubstring(lines[i], 0, textProgress[i], 48,
                        GameCanvas.screenHeight - 24 + 12 * (i - 1) + i * 2,
                        0);
      if (textProgress[1] == lineLengths[1]) {
        if (frame % 4 < 2) {
          GameCanvas.drawSprite( GameCanvas.uiImage, 48 + 110,
                            GameCanvas.screenHeight -
                            4 - 8, 24 + 9, 21, 9, 12);
        }
        else {
          GameCanvas.drawSprite(GameCanvas.uiImage, 48 + 110,
                            GameCanvas.screenHeight -
                            3 - 8, 24 + 9, 21, 9, 12);
        }
      }
    }
    dirty = false;
    return 0;
  }
  /**
   * Starts a dialog with the given speaker: state 2 draws it, and dirty makes the first draw fetch
   * its opening lines. Callers reset animDelay when the box should slide in.
   */
  public static void openDialog(int speaker) {
    GameState.speaker = speaker;
    gameState = 2;
    dialogActive = true;
    dirty = true;
  }
  /**
   * Draws the ground layer from fxImages for every tile row that overlaps the view. Each tile's
   * top-left is tileX*16 - viewLeft, so with viewLeft 40, tile 3 is drawn at x 8 before the shake
   * offset.
   */
  static void drawMap() {
    graphics.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);

    int tileY = viewTop/TILE_SIZE;
    int tileX,drawY;


    while (tileY < (viewBottom+TILE_SIZE-1)/TILE_SIZE) {
      // mapTiles is row-major with mapWidth tiles per row; index then steps one tile per column.
      int index = tileY*mapWidth + viewLeft/TILE_SIZE;

      drawY=toViewY(tileToCenter(tileY))-TILE_SIZE/2;

      for (tileX = viewLeft/TILE_SIZE; tileX <= viewRight/TILE_SIZE; tileX++) {
        int groundTile = getLow5(mapTiles[index]);
        int drawX=toViewX(tileToScreen(tileX))-TILE_SIZE/2;
        if (groundTile>0) {
           graphics.drawImage(fxImages[groundTile], drawX - cameraX, drawY - cameraY,20);
        }
        index++;

      }
      tileY++;
    }
  }
  public static void drawBackground(){
    // Only stage 7 clears the screen to black before drawing the ground.
    if(stage==7) {
      graphics.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
      graphics.setColor(0,0,0);
      graphics.fillRect(0, 0,GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    drawMap();

  }
  /**
   * Draws the bottom 48-pixel HUD: panel, element name and icon, sword name and icon, level,
   * attack, defence, gold, then black covers over the empty part of the HP and MP bars.
   */
  public static void drawHud() {
    graphics.setClip(0, GameCanvas.screenHeight - 48,
                     GameCanvas.screenWidth, 48);
    graphics.drawImage(spriteImages[10], 0,
                       GameCanvas.screenHeight - 48, 20);
    // element must be within 0..2 for palette and elementNames, and swordLevel within 0..2 for
    // weaponNames.
    graphics.setColor(palette[element]);
    graphics.setFont(EnginF.font);
    graphics.drawString(elementNames[element], 152,
                        GameCanvas.screenHeight - 48 + 26, 20);
    graphics.setColor(255, 255, 255);
    graphics.drawString(weaponNames[swordLevel], 81,
                        GameCanvas.screenHeight - 48 + 26, 20);
      GameCanvas.drawSprite(spriteImages[ 13],
      54, GameCanvas.screenHeight - 48 + 24,
                        (16) * swordLevel,
                        (16) * 0, 16, 16);
      GameCanvas.drawSprite(spriteImages[13],
      130, GameCanvas.screenHeight - 48 + 24,
                        (16) * element,
                        (16) * 1, 16, 16);
    drawNumber(7, GameCanvas.screenHeight-48+36,  upgradeLevel, true, 0);
    drawNumber(37, GameCanvas.screenHeight-48+25,  attackValues[swordLevel]+attackValues[3], true, 0);
    drawNumber(37, GameCanvas.screenHeight-48+34,  playerDefence, true, 0);
    drawNumber (137, GameCanvas.screenHeight-48+9,  gold, true, 0);
    graphics.setColor(0);
    graphics.setClip(0, GameCanvas.screenHeight - 48,
                     GameCanvas.screenWidth, 48);
    // Bars are 85 px wide from x 29; black covers the missing part. With playerHp 40 of 100:
    // 40*85/100 = 34, so black starts at x 63 and is 51 wide. Multiplying before dividing keeps precision;
    // playerMaxHp and playerMaxMp must not be zero.
    graphics.fillRect(29 + playerHp * 85 / playerMaxHp,
                      GameCanvas.screenHeight - 48 +
                      7, 85 - playerHp * 85 / playerMaxHp, 5);
    graphics.fillRect(29 + playerMp * 85 / playerMaxMp,
                      GameCanvas.screenHeight - 48 + 12,
                      85 - playerMp * 85 / playerMaxMp, 6);
  }
  /**
   * Ages broken boxes, moves projectiles and resolves their hits, removes finished ones, then runs
   * update for every active unit within one tile of the view; units farther away stay frozen.
   */
  public static void updateProjectiles() {
    for (int i = 1; i < boxCount; i++) {
      // A box broken this tick (state 2) is drawn with the broken image once, and on the next tick
      // becomes 3, which drawWorld does not draw.
      if (cells[i][0] == KIND_MOVE)
        cells[i][0] = 3;
    }

    for (int i = 0; i < effectList.size(); i++) {
      int[] effect = (int[]) effectList.elementAt(i);
      // effect[4]: 3 = flying, 2 and 1 = fading out, 0 = to be removed
      if (effect[4] == 3) {
        // Direction 1 moves left, 2 up, 3 right and 4 down, by speed pixels per tick.
        switch (effect[1]) {
          case 1:
            effect[5] -= effect[3];
            break;
          case 2:
            effect[6] -= effect[3];
            break;
          case 3:
            effect[5] += effect[3];
            break;
          case 4:
            effect[6] += effect[3];
            break;
        }

        // A projectile of type 3 or more hits the hero within 16 by 16, unless the hero is already
        // attacking, hurt or dying; it then starts fading (2) instead of flying on.
        if (effect[7] >= 3 && EnginF.
            intersects(effect[5], effect[6], actors[1].x,
                           actors[1].y, 16, 16) &&
            actors[1].state != 5 &&
            actors[1].state != 6 &&
            actors[1].state != 4)
        {
          actors[1].state = 5;
          playerHp = subtractNonNegative(playerHp, subtractNonNegative(effect[2], playerDefence));
          // The popup repeats the same damage expression as the playerHp line above; change both
          // together.
          addEvent(actors[1].x - 15,
                    actors[1].y - 15,
                    subtractNonNegative(effect[2], playerDefence), 0);
          effect[4] = 2;
          effectList.setElementAt(effect, i);
        }
        else if (effect[5] >= viewLeft &&
                 effect[5] <= viewRight &&
                 effect[6] >= viewTop &&
                 effect[6] <= viewBottom) {
          int tileOffset = tileIndex(effect[5] / TILE_SIZE,
                                  effect[6] / TILE_SIZE);

          int tilePos = getLow5(mapTiles[tileOffset]);
          if (tilePos>0 && tilePos<=lastEvent) {
            effect[4] = 2;
            effectList.setElementAt(effect, i);
          }
          else if (getMid6(mapTiles[tileOffset]) > 0) {
            effect[4] = 2;
            effectList.setElementAt(effect, i);
          }
        }
        else {
          // A projectile that leaves the view is marked for removal at once, with no fade frames.
          effect[4] = 0;
          effectList.setElementAt(effect, i);
        }
      }
      else if (effect[4] == 1 || effect[4] == 2) {
        effect[4]--;
      }
    }
    // Removing in a separate pass keeps the index valid: i advances only when nothing was removed
    // at that position.
    int i = 0;
    while (i < effectList.size()) {
      int[] effect = (int[]) effectList.elementAt(i);
      if (effect[4] == 0) {
        effectList.removeElementAt(i);
      }
      else {
        i++;
      }
    }

    for (i = 1; i < actorCount; i++) {
      if (actorActive[i]==1 ){
        if (actors[i].x > viewLeft - TILE_SIZE &&
            actors[i].x < viewRight + TILE_SIZE &&
            actors[i].y > viewTop - TILE_SIZE &&
            actors[i].y < viewBottom + TILE_SIZE) {
          actors[i].update();

        }

      }

    }

  }
  /**
   * Each damage or heal popup rises 10 pixels per tick for six ticks and is then removed; one
   * added at y 100 ends at y 40.
   */
  public static void updateEffects() {
    for (int i = 0; i < spriteList.size(); i++) {
      int[] sprite = (int[]) spriteList.elementAt(i);
      if (sprite[3] < 6) {
        sprite[3]++;
        sprite[1] -= 10;
      }
    }
    int i = 0;
    while (i < spriteList.size()) {
      int[] sprite = (int[]) spriteList.elementAt(i);
      if (sprite[3] == 6) {
        spriteList.removeElementAt(i);
      }
      else {
        i++;
      }
    }
  }
    public static int mapHeight = 0;
    public static int flagValue = 0;
    static int[] counters = {0, 0, 0};
    static int baseValue = 100;
    static Image[] iconImages2 = new Image[4];
    static int[] pairValues = {0, 0};
    public static int step = 0;
    /**
     * Twelve offsets from the hero in three rings of four, used by the element 0 cast with
     * mediumSpell set.
     */
    static final int[][] pointOffsets = {{-24, -5}, {32, -5}, {-24, 36}, {42, 37}, {-42, -18}, {46, -10}, {-42, 40}, {60, 40},
            {-60, -30}, {60, -16}, {-60, 52}, {76, 50}};
    /**
     * Six fixed screen positions for the element 0 cast without mediumSpell.
     */
    static final int[][] frameOffsets = {{0, 27}, {46, 0}, {101, 13}, {60, 54}, {97, 89}, {10, 100}};
    static final int LAST_KIND = 7;
    // 第9关首领的状态数据
    public static int[] bossData = new int[12];
    /**
     * Draws the world row by row so that lower objects overlap higher ones: for each tile row it
     * draws NPCs, then units, then projectiles, then middle objects and pickups. The overlay
     * layer, the stage 9 and 11 targets and, outside spell scenes, the units come after. Rows
     * start up to four above the view.
     */
    public static void drawWorld() {
        int tileSize = TILE_SIZE;
        int startRow = viewTop / TILE_SIZE;
        int endRow = (viewBottom + TILE_SIZE - 1) / TILE_SIZE;
        int rowStart = startRow - 4 < 0 ? 0 : startRow - 4;
        for (int row = rowStart; row < endRow; row++) {
            for (int idx = 0; idx < itemCount; idx++) {
                // An NPC is drawn for any row whose band (row - 1)*16 to (row + 1)*16 contains its
                // y, and only while its visible flag is 1.
                if (itemData[idx][4] == 1 && itemData[idx][0] > viewLeft && itemData[idx][0] < viewRight && itemData[idx][1] < (row + 1) * tileSize && itemData[idx][1] > (row - 1) * tileSize) {
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    graphics.drawImage(itemImages[itemData[idx][2]], toViewX(itemData[idx][0] - 6 - cameraX), toViewY(itemData[idx][1]) - tileSize - cameraY, 20);
                }
            }
            if (gameState != 3) {
                for (int idx = 1; idx < actorCount; idx++) {
                    if (actorActive[idx] == 1 && actors[idx].y < (row + 1) * tileSize && actors[idx].y >= row * tileSize && actors[idx].x > viewLeft && actors[idx].x < viewRight && actors[idx].y < viewBottom) {
                        actors[idx].draw();
                    }
                }
            }
            for (int k = 0; k < effectList.size(); k++) {
                int[] effect = (int[]) effectList.elementAt(k);
                if (effect[6] < (row + 1) * tileSize && effect[6] >= row * tileSize && effect[5] > viewLeft && effect[5] < viewRight) {
                    // Type 3 projectiles alternate actions 5 and 6 on sheet 4 while flying, and
                    // show 5 and then 7 while fading.
                    if (effect[7] == 3) {
                        if (effect[4] == 3) {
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
            int index = row * mapWidth + colStart;
            int col = colStart;
            while (col <= lastCol) {
                int tile = getMid6(mapTiles[index]);
                if (tile > 0 && tile <= 38) {
                    // A box cell shows the intact image in state 1 and the broken image in state
                    // 2; later states draw nothing.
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
                // Pickup icons are 12 by 15, drawn 5 pixels left of the tile center.
                if (getTop3(mapTiles[index]) > 0) {
                    GameCanvas.drawSprite(iconImages2[getTop3(mapTiles[index]) - 1], toViewX(tileToScreen(col) - 5), toViewY(tileToCenter(row) - TILE_SIZE / 2), 0, 0, 12, 15);
                }
                col++;
                index++;
            }
        }
        drawTileLayer();
        if (gameState != 3) {
            drawPlayer();
            drawMonster();
        }
    }
    /**
     * Draws the overlay layer above everything else. On stages 3 to 6, overlay 18 cycles through
     * 18, 19 and 20 by frame; on stages 7 to 11, overlay 20 alternates with 21.
     */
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
                    if (stage >= 3 && stage <= 6) {
                        if (id == 18) {
                            drawSmallIcon(id + frame % 3, tileToScreen(col), tileToCenter(row));
                        } else {
                            drawSmallIcon(id, tileToScreen(col), tileToCenter(row));
                        }
                    } else if (stage >= 7 && stage <= 11) {
                        if (id == 20) {
                            drawSmallIcon(id + frame % 2, tileToScreen(col), tileToCenter(row));
                        } else {
                            drawSmallIcon(id, tileToScreen(col), tileToCenter(row));
                        }
                    } else {
                        drawSmallIcon(id, tileToScreen(col), tileToCenter(row));
                    }
                }
                col++;
                index++;
            }
        }
    }
    /**
     * Draws each popup with the large digits. Index 4 is the gain flag, which chooses the prefix
     * icon, so pickups (1) and damage (0) look different.
     */
    public static void drawPending() {
        for (int i = 0; i < spriteList.size(); i++) {
            int[] sprite = (int[]) spriteList.elementAt(i);
            drawNumber(toViewX(sprite[0]), toViewY(sprite[1]), sprite[2], false, sprite[4]);
        }
    }
    /**
     * element (the same selector runScene switches on) and the target's colorIndex form a cycle. Damage
     * is full when colorIndex == (element + 2) % 3, half when colorIndex == element, and a fifth when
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
                if (element == 0) {
                    if (actors[idx].colorIndex == 0) {
                        amount = subtractNonNegative(damage / 2, actors[idx].damageLevel);
                    } else if (actors[idx].colorIndex == 1) {
                        amount = subtractNonNegative(damage / 5, actors[idx].damageLevel);
                    } else if (actors[idx].colorIndex == 2) {
                        amount = subtractNonNegative(damage, actors[idx].damageLevel);
                    }
                } else if (element == 1) {
                    if (actors[idx].colorIndex == 0) {
                        amount = subtractNonNegative(damage, actors[idx].damageLevel);
                    } else if (actors[idx].colorIndex == 1) {
                        amount = subtractNonNegative(damage / 2, actors[idx].damageLevel);
                    } else if (actors[idx].colorIndex == 2) {
                        amount = subtractNonNegative(damage / 5, actors[idx].damageLevel);
                    }
                } else if (element == 2) {
                    if (actors[idx].colorIndex == 0) {
                        amount = subtractNonNegative(damage / 5, actors[idx].damageLevel);
                    } else if (actors[idx].colorIndex == 1) {
                        amount = subtractNonNegative(damage, actors[idx].damageLevel);
                    } else if (actors[idx].colorIndex == 2) {
                        amount = subtractNonNegative(damage / 2, actors[idx].damageLevel);
                    }
                }
                actors[idx].currentHp = subtractNonNegative(actors[idx].currentHp, amount);
                addEvent(actors[idx].x - 15, actors[idx].y - 15, amount, 0);
            }
        }
        // The stage 9 target follows the same cycle against its color bossData[5], defence
        // bossData[10] and hp bossData[3]; unlike units, it is not put into state 5.
        if (stage == 9 && bossData[0] == 0 && bossData[1] > viewLeft && bossData[1] < viewRight && bossData[2] > viewTop && bossData[2] < viewBottom && bossData[11] == 0) {
            if (element == 0) {
                if (bossData[5] == 0) {
                    amount = subtractNonNegative(damage / 2, bossData[10]);
                } else if (bossData[5] == 1) {
                    amount = subtractNonNegative(damage / 5, bossData[10]);
                } else if (bossData[5] == 2) {
                    amount = subtractNonNegative(damage, bossData[10]);
                }
            } else if (element == 1) {
                if (bossData[5] == 0) {
                    amount = subtractNonNegative(damage, bossData[10]);
                } else if (bossData[5] == 1) {
                    amount = subtractNonNegative(damage / 2, bossData[10]);
                } else if (bossData[5] == 2) {
                    amount = subtractNonNegative(damage / 5, bossData[10]);
                }
            } else if (element == 2) {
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
        // The stage 11 target uses color extraB[4], defence extraB[9] and hp extraB[5].
        if (stage == 11 && extraB[0] == 0 && extraB[1] > viewLeft && extraB[1] < viewRight && extraB[2] > viewTop && extraB[2] < viewBottom && extraB[7] == 0) {
            if (element == 0) {
                if (extraB[4] == 0) {
                    amount = subtractNonNegative(damage / 2, extraB[9]);
                } else if (extraB[4] == 1) {
                    amount = subtractNonNegative(damage / 5, extraB[9]);
                } else if (extraB[4] == 2) {
                    amount = subtractNonNegative(damage, extraB[9]);
                }
            } else if (element == 1) {
                if (extraB[4] == 0) {
                    amount = subtractNonNegative(damage, extraB[9]);
                } else if (extraB[4] == 1) {
                    amount = subtractNonNegative(damage / 2, extraB[9]);
                } else if (extraB[4] == 2) {
                    amount = subtractNonNegative(damage / 5, extraB[9]);
                }
            } else if (element == 2) {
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
     * Overlays sheet 5 about 60 pixels above the hero for steps 0 to 3, as frames 1, 2, 0 and 2.
     * Frame 0 is 0 by 0, so step 2 shows nothing; later steps draw nothing.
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
        // Each call advances one step. element 0, 1 or 2 picks the skill and mediumSpell picks the
        // variant. Every branch ends by zeroing step and shake, setting gameState to 1 and
        // clearing effectList. Any other element matches no case, so step never moves and the scene
        // never ends. Damage is attackValues[3] + 25 + upgradeLevel in auto and +15 otherwise:
        // with upgradeLevel 5 and attackValues[3] at 0, that is 30 or 20.
        switch (element) {
            case EMPTY:
                if (mediumSpell) {
                    // Shake and damage start at step 4. Damage lands once at step 10, and the
                    // three rings of bursts grow outwards during steps 4 to 10.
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
                        // Ring p draws sheet 0 frames 0, 1 and 2 over three steps; the rings
                        // overlap by one step, at steps 6 and 8.
                        if (step >= 4 && step <= 6) {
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
                    // Six fixed bursts cycle the four frames of sheet 1, each one a frame apart,
                    // from step 4. Damage lands twice, at steps 9 and 14.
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
                if (mediumSpell) {
                    // The shortest scene: two frames of sheet 2 at four fixed spots during steps 1
                    // and 2, damage at step 3 and the end at step 4, with no shake and no hero.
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
                        // Columns rise one after another from x 18 to 155 and then 130 and 106,
                        // and each sinks through the cap frames 3 to 6 of sheet 3 before it
                        // vanishes. Damage lands at steps 9 and 15.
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
                if (mediumSpell) {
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
                        // Steps 0 to 3 and then 4 to 7 each draw bolt k at one platformPositions
                        // and one lowerPositions entry, so each spot is struck twice. Damage lands
                        // at step 5.
                        if (step < 4) {
                            for (int k = step; k < step + 1; k++) {
                                // A bolt is three sheet 4 frames stacked into one: frame 2 (20
                                // tall) at y - 10, frame 1 (64 tall) ending at y - 10, and frame 0
                                // (70 tall) ending at y - 74.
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
                                // Steps 4 to 10 draw entries step-4 and step-3, so step 4 shows 0
                                // and 1 and step 10 shows 6 and 7; steps 11 to 17 sweep the same
                                // eight spots again.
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
    /**
     * Clears the play area to black and draws the units and stage targets on it, so a spell scene
     * hides the map.
     */
    public static void drawActors() {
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
     * Draws count frames of kind down from y, 14 pixels apart, and then the cap frame top just
     * below them. Count 3 at y 7 puts the segments at 7, 21 and 35 and the cap at 49.
     */
    public static void drawColumn(int x, int y, int count, int kind, int top) {
        drawSprite(top, x, count * 14 + y, 3);
        for (int k = 0; k < count; k++) {
            drawSprite(kind, x, y + k * 14, 3);
        }
    }
    /**
     * Centers the view on the hero in the play area above the 48-pixel HUD, then clamps it so that
     * a one-tile border stays hidden. The right and bottom clamps run last, so on a map narrower
     * than the screen they decide the result.
     */
    static void updateCamera() {
        viewTop = actors[1].y - (GameCanvas.screenHeight - 48) / 2;
        viewLeft = actors[1].x - GameCanvas.screenWidth / 2;
        if (viewTop < TILE_SIZE) {
            viewTop = TILE_SIZE;
        }
        if (viewLeft < TILE_SIZE) {
            viewLeft = TILE_SIZE;
        }
        if (viewTop + GameCanvas.screenHeight - 48 > (mapHeight - 1) * TILE_SIZE) {
            viewTop = (mapHeight - 1) * TILE_SIZE - GameCanvas.screenHeight + 48;
        }
        if (viewLeft + GameCanvas.screenWidth > (mapWidth - 1) * TILE_SIZE) {
            viewLeft = (mapWidth - 1) * TILE_SIZE - GameCanvas.screenWidth;
        }
        viewBottom = viewTop + GameCanvas.screenHeight - 48;
        viewRight = viewLeft + GameCanvas.screenWidth;
    }
    /**
     * 21 thresholds. Besides any level lookup, the last entry doubles as the experience ceiling in
     * the death branches of update.
     */
    // 每一级所需经验
    static final int[] levelExpTable = {
        0, 70, 140, 240, 360, 480, 600, 800, 1000, 1300,
        1700, 2200, 2800, 3400, 4100, 4800, 5600, 6400,
        7200, 8000, 9999
    };
   static final int KIND_NONE = 0;
    /**
     * Runs AI for every active enemy within one tile of the view: death at 0 hp, a wander-or-chase
     * direction, and contact damage. It then updates both stage targets and finally checks hero
     * death and level-up.
     */
    public static void updateActors() {
        int i = 0;
        for (i = 2; i < GameState.actorCount; ++i) {
            if (GameState.actorActive[i] == 1 && GameState.actors[i].x > GameState.viewLeft - TILE_SIZE && GameState.actors[i].x < GameState.viewRight + TILE_SIZE && GameState.actors[i].y > GameState.viewTop - TILE_SIZE && GameState.actors[i].y < GameState.viewBottom + TILE_SIZE) {
                ++GameState.actors[i].clock;
                // kind 1 to 6, 9 and 10 are the melee groups (commands 47 to 52, 55 and 56). The
                // rest, commands 53, 54, 57 and 58, also attack in turn.
                int kind = GameState.actors[i].command - 46;
                if (GameState.actors[i].currentHp <= 0) {
                    GameState.actors[i].state = 6;
                } else if (kind >= 1 && kind <= 6 || kind == 9 || kind == 10) {
                    // 离玩家较远时按固定节奏游走，否则朝玩家移动
                    if (!EnginF.collides(GameState.actors[1].x, GameState.actors[1].y, GameState.actors[i].x, GameState.actors[i].y, GameState.actors[i].detectWidth, GameState.actors[i].detectHeight) && GameState.actors[i].elapsed >= 3) {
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
                    if (GameState.ticksSinceHit > 8 && EnginF.collides(GameState.actors[1].x, GameState.actors[1].y, GameState.actors[i].x, GameState.actors[i].y, 15, 15) && GameState.actors[1].state != 6 && GameState.actors[1].state != 4 && GameState.actors[1].state != 5) {
                        GameState.actors[1].state = 5;
                        // Damage is the enemy attack minus playerDefence, floored at 0. Attack 20
                        // against playerDefence 6 costs 14 hp.
                        GameState.playerHp = subtractNonNegative(GameState.playerHp, subtractNonNegative(GameState.actors[i].attack, playerDefence));
                        GameState.addEvent(GameState.actors[1].x - 15, GameState.actors[1].y - 15, subtractNonNegative(GameState.actors[i].attack, playerDefence), 0);
                        GameState.actors[i].direction = 0;
                    }
                } else {
                    if (!EnginF.collides(GameState.actors[1].x, GameState.actors[1].y, GameState.actors[i].x, GameState.actors[i].y, GameState.actors[i].detectWidth, GameState.actors[i].detectHeight) && GameState.actors[i].elapsed >= 3) {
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

                        // Wandering ranged units also attack three times per 30 ticks; chasing
                        // ones attack whenever clock is a multiple of 7.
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

                        if (GameState.actors[i].clock % 7 == 0) {
                            GameState.actors[i].direction = 6;
                        }
                    }
                }
            }
        }

        updatePlayer();
        updateMonster();
        // Only one level is gained per tick; if experience passes several thresholds, the next
        // ticks handle the rest.
        if (playerHp <= 0) {
            actors[1].state = 6;
        } else if (experience >= nextLevelExp) {
            // 升级
            ++upgradeLevel;
            // Example: the first level-up makes upgradeLevel 1, and the next threshold becomes 70.
            nextLevelExp = levelExpTable[upgradeLevel];
            // Chained assignment: playerMaxHp grows by 5 and playerHp is refilled to the new value, so
            // each level-up is a full heal. For example, playerMaxHp 100 becomes 105 and playerHp
            // becomes 105.
            playerHp = playerMaxHp += 5;
            playerMp = playerMaxMp += 5;
            // Each level adds 2 to the bonus shared by all swords and 1 to playerDefence.
            attackValues[3] = attackValues[3] + 2;
            playerDefence++;
            StringBuffer msg = new StringBuffer();
            msg.append("升到第").append(upgradeLevel).append("级").append("*能力提升");
            message = msg.toString();
            messageVisible = true;
            messageTimer = 0;
        }
    }
    
    /**
     * Refills the stage 9 target's slots 1 to 11 from initValues; slot 0, its defeated flag, keeps
     * its value.
     */
    public static void resetPlayer() {
        for (int i = 1; i < 12; ++i) {
            bossData[i] = initValues[i - 1];
        }

    }
    public static final int BAR_WIDTH = 40;
   /**
    * Runs the stage 9 target while it is undefeated and inside the view. Its tick bossData[6]
    * advances only then. At phase 10 of each 30 ticks it fires three downward projectiles of types
    * 4, 5 and 6, 25 pixels apart, and at phase 14 its pose returns.
    */
   public static void updatePlayer() {
        if (stage == 9 && bossData[0] == 0) {
            if (bossData[1] > viewLeft && bossData[1] < viewRight && bossData[2] > viewTop && bossData[2] < viewBottom && bossData[11] == 0) {
                if (bossData[3] > 0) {
                    if (bossData[6] % 30 == 10) {
                        bossData[7] = 2;
                        addEffect(0, 4, bossData[9], 8, 4, bossData[1] - 25, bossData[2] + 30);
                        addEffect(0, 4, bossData[9], 8, 5, bossData[1], bossData[2] + 30);
                        addEffect(0, 4, bossData[9], 8, 6, bossData[1] + 25, bossData[2] + 30);
                    } else if (bossData[6] % 30 == 14) {
                        bossData[7] = 1;
                    }

                    // Every 150 ticks it picks a new color, which changes the element that hurts
                    // it most; every 200 ticks it jumps to one of the frameDelays x positions.
                    if (bossData[6] % 150 == 80) {
                        bossData[5] = EnginF.randomInt(3);
                    }

                    if (bossData[6] % 200 == 20) {
                        bossData[1] = frameDelays[EnginF.randomInt(3)];
                    }
                } else {
                    // At 0 hp the death counter hides the target on its second tick, shows it on
                    // the third and sets the gone flag on the fourth.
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
                if (experience + 150 < GameState.levelExpTable[20]) {
                    experience += 150;
                }

                bossData[0] = 1;
                NpcStateTable.setNpcState(2, 7);

                for (int i = 0; i < 3; ++i) {
                    mapTiles[19 + i + 5 * mapWidth] = setTop3(mapTiles[19 + i + 5 * mapWidth], EnginF.randomInt(4) + 1);
                    ++bonusCount;
                }
            }
        }
    }
    
   /**
    * Draws the stage 9 target and a 3-pixel bar 25 pixels above it in its current color; 400 of
    * 800 hp gives 20 of the 40 pixels.
    */
   public static void drawPlayer() {
        if (stage == 9 && bossData[0] == 0 && bossData[1] > viewLeft && bossData[1] < viewRight && bossData[2] > viewTop && bossData[2] < viewBottom && bossData[11] == 0) {
            drawEffect(bossData[7], bossData[1] - cameraX, bossData[2] - cameraY, 7);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(colors[bossData[5]]);
            graphics.fillRect(toViewX(bossData[1] - 20), toViewY(bossData[2] - 25), bossData[3] * BAR_WIDTH / bossData[4], 3);
        }

    }
    /**
     * Refills the stage 11 target's slots 1 to 11 from defaultCodes, leaving slot 0 unchanged.
     */
    public static void resetMonster() {
        for (int i = 1; i < 12; ++i) {
            extraB[i] = defaultCodes[i - 1];
        }

    }
    static final int MONSTER_HP_PERCENT = 7;
    /**
     * Runs the stage 11 target while it is inside the view. At phases 10, 30, 60 and 82 of each
     * 100 ticks it fires three type 7 projectiles: down from below it, and left and right from its
     * upper sides. Four ticks later its pose changes back.
     */
    public static void updateMonster() {
        if (stage == 11 && extraB[0] == 0 && extraB[1] > viewLeft && extraB[1] < viewRight && extraB[2] > viewTop && extraB[2] < viewBottom) {
            if (extraB[7] == 0) {
                if (extraB[5] > 0) {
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

                    // A new color every 100 ticks and a jump to one of the four points every 50.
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
                    // At 0 hp its pose steps 0 and then 1, and on the third tick gameState 9 shows
                    // the ending.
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

           extraB[11]++;
        }

    }
   /**
    * Draws the stage 11 target with a 40-pixel bar 45 pixels above it; 2000 of 4000 hp gives 20
    * pixels.
    */
   public static void drawMonster() {
        if (stage == 11 && extraB[0] == 0 && extraB[1] > viewLeft && extraB[1] < viewRight && extraB[2] > viewTop && extraB[2] < viewBottom && extraB[7] == 0) {
            drawEffect(extraB[3], extraB[1] - cameraX, extraB[2] - cameraY, 8);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(colors[extraB[4]]);
            graphics.fillRect(toViewX(extraB[1] - 20), toViewY(extraB[2] - 45), extraB[5] * BAR_WIDTH / extraB[6], 3);
        }

    }
   /**
    * Builds a projectile: [0] source, [1] direction, [2] damage, [3] speed, [4] life (3 flying, 2
    * and 1 fading, 0 removed), [5] x, [6] y, [7] type, which picks the sprite and whether it can
    * hit the hero, and [8] animation counter.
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
    * Returns value - amount floored at 0, for example 5 - 8 gives 0. Every hit uses it twice, once
    * for damage after defence and once for the remaining hp.
    */
   public static int subtractNonNegative(int value, int amount) {
       if (value - amount > 0) {
           return value - amount;
       } else {
           return 0;
       }
   }
   
    /**
     * Turns a game action into an order. In play, actions 1 to 4 become directions 3, 1, 4 and 2
     * (left, up, right, down); 7 attacks, 10 and 11 cast, 14 talks, 9 buys healing, 12 cycles
     * swords and 13 cycles elements. In a dialog, 5 or 7 turns the page. It always returns true.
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
                        // The hero's elapsed field holds the frame of the last accepted attack, so
                        // a new swing needs at least five frames since the previous one.
                        if (actors[1].elapsed + 4 < frame) {
                            actors[1].direction = 6;
                            actors[1].elapsed = frame;
                        }
                        break;
                    case 9:
                        // Costs 15 gold and heals up to 10, capped at playerMaxHp. At 98 of 100 hp the
                        // full 15 gold is still spent.
                        if (gold >= 15) {
                            if (playerHp < playerMaxHp) {
                                gold -= 15;
                                if (playerHp + 10 >= playerMaxHp) {
                                    playerHp = playerMaxHp;
                                } else {
                                    playerHp += 10;
                                }

                                message = "恢复10点生命";
                                messageVisible = true;
                                messageTimer = 0;
                            } else {
                                message = "不需恢复生命";
                                messageVisible = true;
                                messageTimer = 0;
                            }
                        } else {
                            message = "金币不足";
                            messageVisible = true;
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
                        // Cycles swordLevel through 0..maxSwordLevel inclusive.
                        if (swordLevel < maxSwordLevel) {
                            ++swordLevel;
                        } else {
                            swordLevel = 0;
                        }
                        break;
                    case 13:
                        // Cycles element through 0, 1, 2, then back to 0.
                        if (element >= 0 && element <= 1) {
                            ++element;
                        } else {
                            element = 0;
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
    * Center pixel of a tile along either axis: tile 3 gives 56. tileToCenter computes the same
    * value and is used for rows.
    */
   public static int tileToScreen(int tile) {
        return tile * 16 + 16 / 2;
    }
   public static int tileToCenter(int tile) {
        return tile * 16 + 16 / 2;
    }
   /**
    * Row-major index: column 5 of row 2 on a 40-wide map is 85.
    */
   public static int tileIndex(int col, int row) {
        return row * mapWidth + col;
    }
   /**
    * World to screen: subtracts the view origin; the shake offset is applied separately by
    * callers.
    */
   public static int toViewX(int x) {
        return x - viewLeft;
    }
   public static int toViewY(int y) {
        return y - viewTop;
    }
   /**
    * Action 0 draws nothing, and the death sequences rely on this to hide the boss. The
    * SPRITE_FRAMES row layout is srcX, srcY, width, height, offsetX, offsetY (drawn 4 px lower) and
    * image index.
    */
   static void drawEffect(int action, int x, int y, int sprite) {
        if (action != 0) {
            for (int part = 0; part < SPRITE_ANIMATIONS[sprite][action].length; ++part) {
                int width = SPRITE_FRAMES[SPRITE_ANIMATIONS[sprite][action][part]][2];
                int height = SPRITE_FRAMES[SPRITE_ANIMATIONS[sprite][action][part]][3];
                int srcX = SPRITE_FRAMES[SPRITE_ANIMATIONS[sprite][action][part]][0];
                int srcY = SPRITE_FRAMES[SPRITE_ANIMATIONS[sprite][action][part]][1];
                int offsetX = SPRITE_FRAMES[SPRITE_ANIMATIONS[sprite][action][part]][4];
                int offsetY = SPRITE_FRAMES[SPRITE_ANIMATIONS[sprite][action][part]][5] - 4;
                int image = SPRITE_FRAMES[SPRITE_ANIMATIONS[sprite][action][part]][6];
                GameCanvas.drawSprite(spriteImages[image], toViewX(x - offsetX) - cameraX, toViewY(y - offsetY) - cameraY, srcX, srcY, width, height);
            }

        }
    }
   /**
    * Draws frame frameIndex of sceneryFrames[sheet] from effectImages[sheet], with its anchor at
    * x, y. Coordinates are already screen pixels.
    */
   static void drawSprite(int frameIndex, int x, int y, int sheet) {
        int width = sceneryFrames[sheet][frameIndex][2];
        int height = sceneryFrames[sheet][frameIndex][3];
        int srcX = sceneryFrames[sheet][frameIndex][0];
        int srcY = sceneryFrames[sheet][frameIndex][1];
        int offsetX = sceneryFrames[sheet][frameIndex][4];
        int offsetY = sceneryFrames[sheet][frameIndex][5];
        GameCanvas.drawSprite(effectImages[sheet], x - offsetX, y - offsetY, srcX, srcY, width, height);
    }
   /**
    * x and y are tile-center world pixels; 8 is subtracted to reach the tile's top-left before
    * converting to the screen and applying the shake.
    */
   static void drawIcon(int index, int x, int y) {
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.drawImage(iconImages3[index], toViewX(x - 16 / 2) - cameraX, toViewY(y - 16 / 2) - cameraY, 20);
    }
   static void drawSmallIcon(int index, int x, int y) {
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.drawImage(iconImages[index], toViewX(x - 16 / 2) - cameraX, toViewY(y - 16 / 2) - cameraY, 20);
    }
   static boolean loadMap() {
        Object reader = null;
        Object buffer = null;
        RecordStore store = null;

        try {
            // Opening without create fails when no save exists; the exception reaches the catch,
            // which returns false.
            store = RecordStore.openRecordStore("magicmap", false);
            if (store == null) {
                return false;
            }

            byte[] record = store.getRecord(1);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
            // Record 1 holds two ints, chaptering then stage, and the writer must use the same
            // order. If reading stage fails, chaptering has already changed.
            chaptering = stream.readInt();
            stage = stream.readInt();
            stream.close();
            if (store != null) {
                store.closeRecordStore();
            }

            return true;
        } catch (Exception e) {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex) {
                    ;
                }
            }
            return false;
        }
    }
    public static int bonus = 0;
    static final int[][] stage3GateTiles = {new int[]{8, 15, 7, 15, 8, 14, 7, 14}, new int[]{9, 15, 10, 15, 9, 14, 10, 14}, new int[]{18, 14, 17, 14, 18, 13, 17, 13}, new int[]{19, 14, 20, 14, 19, 13, 20, 13}, new int[]{32, 12, 33, 12, 32, 11, 33, 11}};
    static int[] stage3GateOpen = new int[]{0, 0, 0, 0, 0};
    static final int[][] stage9GateTiles = new int[][]{new int[]{4, 8, 4, 10}, new int[]{19, 8, 19, 10}, new int[]{25, 16, 25, 18}};
    static int[] stage9GateOpen = new int[]{0, 0, 0};
    static final int[][] stage10GateTiles = new int[][]{new int[]{6, 2, 6, 4}, new int[]{22, 8, 22, 10}, new int[]{8, 14, 8, 16}};
    static int[] stage10GateOpen = new int[]{0, 0, 0};
    static final int[][] stage11GateTiles = new int[][]{new int[]{8, 12, 8, 14}, new int[]{4, 21, 4, 23}};
    static int[] stage11GateOpen = new int[]{0, 0};
    static boolean messageVisible = false;
    /**
     * Reads record 1 of magicShu in the order saveGame writes it. The saved stage must already be
     * loaded by loadStage, because the unit, box and pickup sections are sized by that stage's
     * actorCount, boxCount and mapTiles. An exception closes the store and returns false, leaving
     * the fields read so far changed.
     */
    static boolean loadGame() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("magicShu", false);
            if(store == null) {
                return false;
            }

            byte[] record = store.getRecord(1);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
            upgradeLevel = stream.readInt();
            experience = stream.readInt();
            nextLevelExp = stream.readInt();
            playerHp = stream.readInt();
            playerMaxHp = stream.readInt();
            playerMp = stream.readInt();
            playerMaxMp = stream.readInt();
            playerDefence = stream.readInt();
            gold = stream.readInt();

            int index;
            for(index = 0; index < attackValues.length; ++index) {
                attackValues[index] = stream.readInt();
            }

            scriptPage = stream.readInt();
            element = stream.readInt();
            swordLevel = stream.readInt();
            maxSwordLevel = stream.readInt();
            // Only the hero's position is restored; its other state comes from the fresh stage
            // load.
            actors[1].x = stream.readInt();
            actors[1].y = stream.readInt();

            // NPC states 1 to NPC_COUNT - 1, in the same order saveGame uses.
            for(index = 1; index < NpcStateTable.NPC_COUNT; ++index) {
                NpcStateTable.setNpcState(index, stream.readInt());
            }

            // Ten ints per unit from slot 2 up, ending with its active flag.
            for(index = 2; index < actorCount; ++index) {
                actors[index].x = stream.readInt();
                actors[index].y = stream.readInt();
                actors[index].clock = stream.readInt();
                actors[index].facing = stream.readInt();
                actors[index].expReward = stream.readInt();
                actors[index].attack = stream.readInt();
                actors[index].currentHp = stream.readInt();
                actors[index].fullHp = stream.readInt();
                actors[index].damageLevel = stream.readInt();
                actorActive[index] = stream.readInt();
            }

            for(index = 1; index < boxCount; ++index) {
                cells[index][0] = stream.readInt();
            }

            for(index = 0; index < animFrames.length; ++index) {
                animFrames[index] = stream.readInt();
            }

            for(index = 0; index < attackTimers.length; ++index) {
                attackTimers[index] = stream.readInt();
            }

            for(index = 0; index < counts3b.length; ++index) {
                counts3b[index] = stream.readInt();
            }

            for(index = 0; index < counts2.length; ++index) {
                counts2[index] = stream.readInt();
            }

            for(index = 0; index < bossData.length; ++index) {
                bossData[index] = stream.readInt();
            }

            for(index = 0; index < extraB.length; ++index) {
                extraB[index] = stream.readInt();
            }

            // bonusCount is both a saved value and the count of (tile index, top value) pairs that
            // follow. It must therefore equal the number of pairs saveGame wrote.
            bonusCount = stream.readInt();

            // pairs of tile index and top value
            int tile;
            for(index = 0; index < bonusCount; ++index) {
                tile = stream.readInt();
                mapTiles[tile] = setTop3(mapTiles[tile], stream.readInt());
            }

            stream.close();
            if(store != null) {
                store.closeRecordStore();
            }

            // gates already opened in the saved game are opened again on the map
            if(stage == 3) {
                for(index = 0; index < 5; ++index) {
                    if(animFrames[index] == 1) {
                        tile = tileIndex(frameRects[index][0], frameRects[index][1]);
                        mapTiles[tile] = setMid6(mapTiles[tile], 0);
                        tile = tileIndex(frameRects[index][2], frameRects[index][3]);
                        mapTiles[tile] = setMid6(mapTiles[tile], 3);
                        tile = tileIndex(frameRects[index][4], frameRects[index][5]);
                        mapTiles[tile] = setHigh5(mapTiles[tile], 0);
                        tile = tileIndex(frameRects[index][6], frameRects[index][7]);
                        mapTiles[tile] = setHigh5(mapTiles[tile], 15);
                    }
                }

                return true;
            }

            if(stage == 9) {
                for(index = 0; index < 3; ++index) {
                    if(attackTimers[index] == 1) {
                        tile = tileIndex(hitBoxes[index][0], hitBoxes[index][1]);
                        mapTiles[tile] = setMid6(mapTiles[tile], 0);
                        tile = tileIndex(hitBoxes[index][2], hitBoxes[index][3]);
                        mapTiles[tile] = setMid6(mapTiles[tile], 0);
                    }
                }

                return true;
            }

            if(stage == 10) {
                for(index = 0; index < 3; ++index) {
                    if(counts3b[index] == 1) {
                        tile = tileIndex(hurtBoxes[index][0], hurtBoxes[index][1]);
                        mapTiles[tile] = setMid6(mapTiles[tile], 0);
                        tile = tileIndex(hurtBoxes[index][2], hurtBoxes[index][3]);
                        mapTiles[tile] = setMid6(mapTiles[tile], 0);
                    }
                }

                return true;
            }

            if(stage == 11) {
                for(index = 0; index < 2; ++index) {
                    if(counts2[index] == 1) {
                        tile = tileIndex(pivotPoints[index][0], pivotPoints[index][1]);
                        mapTiles[tile] = setMid6(mapTiles[tile], 0);
                        tile = tileIndex(pivotPoints[index][2], pivotPoints[index][3]);
                        mapTiles[tile] = setMid6(mapTiles[tile], 0);
                    }
                }

                return true;
            }

            return true;
        } catch (Exception e) {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex) {
                    ;
                }
            }
            return false;
        }
    }
    /**
     * This stores only chaptering and stage, as two ints in record 1 of "magicmap".
     */
    public static boolean saveMap() {
        RecordStore store = null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(buffer);

        boolean saved;
        try {
            // Creates the store when it is missing. A new store's first added record gets ID 1,
            // which later saves overwrite.
            store = RecordStore.openRecordStore("magicmap", true);
            stream.writeInt(chaptering);
            stream.writeInt(stage);
            byte[] bytes = buffer.toByteArray();
            if(store.getNumRecords() > 0) {
                store.setRecord(1, bytes, 0, bytes.length);
            } else {
                store.addRecord(bytes, 0, bytes.length);
            }

            // The return inside try still runs the finally block, so the store is closed on
            // success as well.
            return true;
        } catch (Exception e) {
            saved = false;
        } finally {
            if(store != null) {
                try {
                    stream.close();
                    buffer.close();
                    store.closeRecordStore();
                } catch (Exception e) {
                    ;
                }
            }

        }

        return saved;
    }
    /**
     * This writes record 1 of "magicShu" in exactly the order loadGame reads it.
     */
    public static boolean saveGame() {
        RecordStore store = null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(buffer);

        boolean saved;
        try {
            store = RecordStore.openRecordStore("magicShu", true);
            stream.writeInt(upgradeLevel);
            stream.writeInt(experience);
            stream.writeInt(nextLevelExp);
            stream.writeInt(playerHp);
            stream.writeInt(playerMaxHp);
            stream.writeInt(playerMp);
            stream.writeInt(playerMaxMp);
            stream.writeInt(playerDefence);
            stream.writeInt(gold);

            int index;
            for(index = 0; index < attackValues.length; ++index) {
                stream.writeInt(attackValues[index]);
            }

            stream.writeInt(scriptPage);
            stream.writeInt(element);
            stream.writeInt(swordLevel);
            stream.writeInt(maxSwordLevel);
            // The hero's position only, matching loadGame.
            stream.writeInt(actors[1].x);
            stream.writeInt(actors[1].y);

            for(index = 1; index < NpcStateTable.NPC_COUNT; ++index) {
                stream.writeInt(NpcStateTable.getNpcState(index));
            }

            for(index = 2; index < actorCount; ++index) {
                stream.writeInt(actors[index].x);
                stream.writeInt(actors[index].y);
                stream.writeInt(actors[index].clock);
                stream.writeInt(actors[index].facing);
                stream.writeInt(actors[index].expReward);
                stream.writeInt(actors[index].attack);
                stream.writeInt(actors[index].currentHp);
                stream.writeInt(actors[index].fullHp);
                stream.writeInt(actors[index].damageLevel);
                stream.writeInt(actorActive[index]);
            }

            for(index = 1; index < boxCount; ++index) {
                stream.writeInt(cells[index][0]);
            }

            for(index = 0; index < animFrames.length; ++index) {
                stream.writeInt(animFrames[index]);
            }

            for(index = 0; index < attackTimers.length; ++index) {
                stream.writeInt(attackTimers[index]);
            }

            for(index = 0; index < counts3b.length; ++index) {
                stream.writeInt(counts3b[index]);
            }

            for(index = 0; index < counts2.length; ++index) {
                stream.writeInt(counts2[index]);
            }

            for(index = 0; index < bossData.length; ++index) {
                stream.writeInt(bossData[index]);
            }

            for(index = 0; index < extraB.length; ++index) {
                stream.writeInt(extraB[index]);
            }

            // The loader reads back exactly bonusCount pairs, so bonusCount has to match the number of tiles
            // written in the loop below.
            stream.writeInt(bonusCount);

            int topValue;
            // Writes an index and a value for every tile with a pickup, scanning the whole map in
            // index order.
            for(index = 0; index < mapWidth * mapHeight; ++index) {
                topValue = getTop3(mapTiles[index]);
                if(topValue > 0) {
                    stream.writeInt(index);
                    stream.writeInt(topValue);
                }
            }

            byte[] bytes = buffer.toByteArray();
            if(store.getNumRecords() > 0) {
                store.setRecord(1, bytes, 0, bytes.length);
            } else {
                store.addRecord(bytes, 0, bytes.length);
            }

            return true;
        } catch (Exception e) {
            saved = false;
        } finally {
            if(store != null) {
                try {
                    stream.close();
                    buffer.close();
                    store.closeRecordStore();
                } catch (Exception e) {
                    ;
                }
            }

        }

        return saved;
    }
    /**
     * Clears pending action flags and resets GameCanvas input, so no action carries into the next
     * screen.
     */
    public static void clearInput() {
        GameCanvas.clearActionFlags();
        GameCanvas.resetInput();
    }
    /**
     * Shows the banner and records the current stage as announced, so setStage does not show it
     * again.
     */
    public static void showMessage() {
        messageVisible = true;
        currentIndex = currentStage;
        messageTimer = 0;
    }
    /**
     * Called every play tick: copies stage into currentStage and shows the stage's entry name only
     * when it differs from the last one announced.
     */
    public static void setStage() {
        switch(stage) {
            case 0:
                currentStage = 0;
                if(currentStage != currentIndex) {
                    message = "进入帝都";
                    showMessage();
                }
                break;
            case 1:
                currentStage = 1;
                if(currentStage != currentIndex) {
                    message = "进入库贝特";
                    showMessage();
                }
                break;
            case 2:
                currentStage = 2;
                if(currentStage != currentIndex) {
                    message = "进入库希姆村庄";
                    showMessage();
                }
                break;
            case 3:
                currentStage = 3;
                if(currentStage != currentIndex) {
                    message = "进入密林";
                    showMessage();
                }
                break;
            case 4:
                currentStage = 4;
                if(currentStage != currentIndex) {
                    message = "进入平原";
                    showMessage();
                }
                break;
            case 5:
                currentStage = 5;
                if(currentStage != currentIndex) {
                    message = "进入森林";
                    showMessage();
                }
                break;
            case 6:
                currentStage = 6;
                if(currentStage != currentIndex) {
                    message = "进入湿地";
                    showMessage();
                }
                break;
            case 7:
                currentStage = 7;
                if(currentStage != currentIndex) {
                    message = "进入地狱洞窟";
                    showMessage();
                }
                break;
            case 8:
                currentStage = 8;
                if(currentStage != currentIndex) {
                    message = "进入米希神殿";
                    showMessage();
                }
                break;
            case 9:
                currentStage = 9;
                if(currentStage != currentIndex) {
                    message = "进入皇宫秘道";
                    showMessage();
                }
                break;
            case 10:
                currentStage = 10;
                if(currentStage != currentIndex) {
                    message = "狂者之塔底层";
                    showMessage();
                }
                break;
            case 11:
                currentStage = 11;
                if(currentStage != currentIndex) {
                    message = "狂者之塔顶层";
                    showMessage();
                }
        }

    }
    /**
     * Draws the message on a 20-pixel black strip at the top, centered, and counts the frame.
     * After 16 drawn frames the message hides. Only states 1 and 6 draw it, so the timer pauses
     * elsewhere.
     */
    public static void drawMessage() {
        if(messageVisible) {
            graphics.setClip(0, 0, GameCanvas.screenWidth, 20);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, 20);
            graphics.setFont(EnginF.font);
            graphics.setColor(255, 255, 255);
            graphics.drawString(message, GameCanvas.screenWidth / 2 - EnginF.font.stringWidth(message) / 2, 4, 20);
            ++messageTimer;
        }

        if(messageTimer > 15) {
            messageVisible = false;
        }

    }
    /**
     * Draws the overview map: all stage rectangles, the current stage's title, blinking one-pixel
     * dots for the hero and active enemies (colored by colorIndex) inside this stage's rectangle,
     * and the fixed exit dots.
     */
    public static void drawMapView() {
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(20, 0, 34);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(56, 0, 92);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, 22);
        graphics.setColor(119, 0, 112);

        for(int index = 0; index < mapViewRects.length; ++index) {
            graphics.drawRect(mapViewRects[index][0], mapViewRects[index][1], mapViewRects[index][2], mapViewRects[index][3]);
        }

        graphics.setColor(243, 164, 255);
        graphics.drawString(stageNames[stage], GameCanvas.screenWidth / 2 - EnginF.font.stringWidth(stageNames[stage]) / 2, 2, 20);
        graphics.setColor(255, 255, 0);
        // the player blinks on the map
        if(frame % 2 == 0) {
            // Pixel coordinates divided by 16 give one screen pixel per tile, offset by this
            // stage's rectangle origin. For example, x = 320 lands 20 pixels right of
            // mapViewRects[stage][0].
            graphics.fillRect(actors[1].x / TILE_SIZE + mapViewRects[stage][0], actors[1].y / TILE_SIZE + mapViewRects[stage][1], 1, 1);
        }

        for(int index = 2; index < actorCount; ++index) {
            if(actorActive[index] == 1 && frame % 2 == 0) {
                graphics.setColor(colors[actors[index].colorIndex]);
                graphics.fillRect(actors[index].x / TILE_SIZE + mapViewRects[stage][0], actors[index].y / TILE_SIZE + mapViewRects[stage][1], 1, 1);
            }
        }

        graphics.setColor(30, 255, 0);

        for(int index = 0; index < mapViewExits.length; ++index) {
            graphics.fillRect(mapViewExits[index][0], mapViewExits[index][1], 1, 1);
        }

    }
    /**
     * A hero, enemy or ranged unit with its position, stats and per-tick state machine; GameState
     * updates it through its fields, update() and draw().
     */
    public static class Unit
    {
        /**
         * 1 idle, 2 walking, 3 talking, 4 attacking, 5 hurt, 6 dying; the hero also uses 7 and 8
         * for its two casts.
         */
        public int state;
        /**
         * Center pixel of the unit's 16 by 16 footprint; loadStage places units at tile centers.
         */
        int x;
        int y;
        /**
         * Lowered through subtractNonNegative, so it stops at 0; updateActors then sets state 6.
         */
        int currentHp;
        /**
         * Divisor of the HP bar in draw, so it must be nonzero.
         */
        int fullHp;
        /**
         * Damage dealt to the hero before playerDefence; ranged units also pass it as their
         * projectile damage.
         */
        int attack;
        /**
         * The unit's defence, subtracted from every hit it takes.
         */
        int damageLevel = 0;
        /**
         * 0 to 2. Below 2 it can be hurt by swords 0 and 1, and at 2 or more by sword 2. It also
         * sets the element factor in triggerActors and the color of its bar and map dot.
         */
        int colorIndex;
        /**
         * With detectHeight, the box around the hero inside which updateActors makes the unit
         * chase instead of wander.
         */
        int detectWidth;
        int detectHeight;
        /**
         * Experience granted on death, skipped entirely if it would reach 9999.
         */
        int expReward;
        int attackSpeed;
        int lifetime;
        /**
         * The unit's own index in actors and actorActive, so its death branch can deactivate it.
         */
        int slot;
        /**
         * Action index into SPRITE_ANIMATIONS, chosen each update from state and facing and read
         * by draw; 0 draws nothing, which the blink frames use.
         */
        int aiMode;
        /**
         * Per-state tick counter for swings, hurt, death and casts, back to 0 when the sequence
         * ends.
         */
        int cooldown;
        /**
         * Per-unit tick count, started at a random 0 to 99 by setPosition so that units do not
         * wander in step. updateActors advances it only while the unit is near the view.
         */
        int clock;
        /**
         * The map value the unit came from: 46 is the hero, and 47 to 58 pick an enemy kind, its
         * ENEMY_STATS row and its sheet.
         */
        public int command;
        /**
         * 1 left, 2 up, 3 right, 4 down; move sets it from direction.
         */
        public int facing;
        /**
         * Pending order consumed by update: 0 none, 1 up, 2 down, 3 left, 4 right, 5 talk, 6
         * attack, 7 and 8 the two casts.
         */
        private int direction = 0 ;
        int tag;
        private int counter = 0;
        public static final int CELL = 16;
        public static final int SIZE_H = 16;
        /**
         * This resets moveStep (the step in pixels) to 7 and aiMode to 0, and starts clock at
         * EnginF.randomInt(100). state becomes 1.
         */
        public void setPosition(int command, int x, int y, int facing) {
            this.state = 1;
            this.command = command;
            this.x = x;
            this.y = y;
            this.facing = facing;
            this.moveStep = 7;
            this.aiMode = 0;
            this.clock = EnginF.randomInt(100);
        }
        /**
         * This assigns moveStep as well, so calling it after setPosition replaces the 7 that
         * setPosition set.
         */
        public void setStats(int currentHp, int fullHp, int attack, int damageLevel, int moveStep, int colorIndex, int detectWidth, int detectHeight, int expReward, int attackSpeed, int lifetime) {
            this.currentHp = currentHp;
            this.fullHp = fullHp;
            this.attack = attack;
            this.damageLevel = damageLevel;
            this.moveStep = moveStep;
            this.colorIndex = colorIndex;
            this.detectWidth = detectWidth;
            this.detectHeight = detectHeight;
            this.expReward = expReward;
            this.attackSpeed = attackSpeed;
            this.lifetime = lifetime;
        }
        /**
         * For enemies, updates since the last hurt sequence ended; for the hero, the frame of the
         * last accepted attack.
         */
        int elapsed;
        /**
         * Carries out the pending direction, then advances the state machine for the unit's
         * command group: it picks aiMode and resolves swings, hits, deaths and casts. Called from
         * updateProjectiles for units near the view, and from update during spell scenes.
         */
        public void update()
        {
            int kick;
            int moveResult;

            // 执行待处理的移动指令，被挡住时尝试侧向绕开
            if ((state != 5) && (state != 6) && (state != 4)){
                // Moves clear the order afterwards, so each step needs a new order. Talk (5) is
                // not cleared and holds state 3 until drawTypewriter clears it.
                switch (direction)
                {
                    case 0:
                        state = 1;
                        break;
                    case 1:
                        state = 2;
                        moveResult = move(0, -1);
                        // Result 2 means blocked. findWallKick looks one tile diagonally ahead,
                        // and a sidestep of moveStep pixels can slide the unit around a corner.
                        if (moveResult == 2)
                        {
                            kick = findWallKick();
                            switch (kick)
                            {
                                case 1:
                                    move(1, 0);
                                    break;
                                case 2:
                                    move(-1, 0);
                                    break;
                                default:
                                    break;
                            }
                        }
                        direction = 0;
                        break;
                    case 2:
                        state = 2;
                        moveResult = move(0, 1);
                        if (moveResult == 2)
                        {
                            kick = findWallKick();
                            switch (kick)
                            {
                                case 1:
                                    move(1, 0);
                                    break;
                                case 2:
                                    move(-1, 0);
                                    break;
                                default:
                                    break;
                            }
                        }
                        direction = 0;
                        break;
                    case 3:
                        state = 2;
                        moveResult = move(-1, 0);
                        if (moveResult == 2)
                        {
                            kick = findWallKick();
                            switch (kick)
                            {
                                case 1:
                                    move(0, -1);
                                    break;
                                case 2:
                                    move(0, 1);
                                    break;
                                default:
                                    break;
                            }
                        }
                        direction = 0;
                        break;
                    case 4:
                        state = 2;
                        moveResult = move(1, 0);
                        if (moveResult == 2)
                        {
                            kick = findWallKick();
                            switch (kick)
                            {
                                case 1:
                                    move(0, -1);
                                    break;
                                case 2:
                                    move(0, 1);
                                    break;
                                default:
                                    break;
                            }
                        }
                        direction = 0;
                        break;
                    case 5:
                        state = 3;
                        break;
                    case 6:
                        state = 4;
                        direction = 0;
                        break;
                    case 7:
                        state = 7;
                        direction = 0;
                        break;
                    case 8:
                        state = 8;
                        direction = 0;
                    default:
                        break;
                }
            }

            // The hero's walk shows four frames by frame % 4: stride, stand, other stride, stand.
            // Facing 4 therefore gives actions 1, 2, 3 and 2.
            if (command == 46)
            {
                switch(state){
                    // Idle and talking both show the standing pose for the facing: action 11 left,
                    // 5 up, 8 right, 2 down.
                    case 1:
                    case 3:
                        switch(facing){
                            case 1:
                                aiMode = 11;
                                break;
                            case 2:
                                aiMode = 5;
                                break;
                            case 3:
                                aiMode = 8;
                                break;
                            case 4:
                                aiMode = 2;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        if(frame % 4 < 1){
                            switch(facing){
                                case 1:
                                    aiMode = 10;
                                    break;
                                case 2:
                                    aiMode = 4;
                                    break;
                                case 3:
                                    aiMode = 7;
                                    break;
                                case 4:
                                    aiMode = 1;
                                    break;
                                default:
                                    break;
                            }
                        }else if((frame % 4) >= 1 && (frame % 4) < 2){
                            switch(facing){
                                case 1:
                                    aiMode = 11;
                                    break;
                                case 2:
                                    aiMode = 5;
                                    break;
                                case 3:
                                    aiMode = 8;
                                    break;
                                case 4:
                                    aiMode = 2;
                                    break;
                                default:
                                    break;
                            }

                        }else if((frame % 4) >= 2 && (frame % 4) < 3){
                            switch(facing){
                                case 1:
                                    aiMode = 12;
                                    break;
                                case 2:
                                    aiMode = 6;
                                    break;
                                case 3:
                                    aiMode = 9;
                                    break;
                                case 4:
                                    aiMode = 3;
                                    break;
                                default:
                                    break;
                            }
                        }else{
                            switch(facing){
                                case 1:
                                    aiMode = 11;
                                    break;
                                case 2:
                                    aiMode = 5;
                                    break;
                                case 3:
                                    aiMode = 8;
                                    break;
                                case 4:
                                    aiMode = 2;
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 4:
                        // A swing takes three hero updates. Hits resolve only on cooldown 1,
                        // cooldown 2 shows the follow-through pose, and 3 returns to idle.
                        this.cooldown = this.cooldown + 1;
                        int hitWidth = 0;
                        int hitHeight = 0;
                        if(this.cooldown == 1){
                            switch(facing){
                                case 1:
                                    // The swing pose is offset by swordLevel times 4. At swordLevel 0 the
                                    // poses are 13..16, at level 1 they are 17..20, and at level 2
                                    // they are 21..24. For example, level 1 facing 1 gives 19.
                                    aiMode = 15 + (swordLevel*4);
                                    hitWidth = 45;
                                    hitHeight = 20;
                                    // A box counts only on the facing side (here at or left of x)
                                    // and inside the 45 by 20 range. An intact box (state 1)
                                    // becomes ITEM and drops a random pickup 1 to 4 on its tile.
                                    for(int t_id = 1;t_id < boxCount;t_id++){
                                        if((cells[t_id][1] <= this.x) && (EnginF.inRange(this.x, this.y, cells[t_id][1], cells[t_id][2], hitWidth, hitHeight))){
                                            if(cells[t_id][0] == 1){
                                                int tileIn = tileIndex(cells[t_id][1] / TILE_SIZE, cells[t_id][2] / TILE_SIZE);
                                                cells[t_id][0] = ITEM;
                                                mapTiles[tileIn] = setTop3(mapTiles[tileIn],EnginF.randomInt(4) + 1);
                                                bonusCount = bonusCount + 1;
                                            }
                                        }
                                    }
                                    break;
                                case 2:
                                    aiMode = 14 + (swordLevel*4);
                                    hitWidth = 20;
                                    hitHeight = 45;
                                    for(int t_id = 1;t_id < boxCount;t_id++){
                                        if((cells[t_id][2] <= this.y) && (EnginF.inRange(this.x, this.y, cells[t_id][1], cells[t_id][2], hitWidth, hitHeight))){
                                            if(cells[t_id][0] == 1){
                                                int tileIn = tileIndex(cells[t_id][1] / TILE_SIZE, cells[t_id][2] / TILE_SIZE);
                                                cells[t_id][0] = ITEM;
                                                mapTiles[tileIn] = setTop3(mapTiles[tileIn],EnginF.randomInt(4) + 1);
                                                bonusCount = bonusCount + 1;
                                            }
                                        }
                                    }
                                    break;
                                case 3:
                                    aiMode = 16 + (swordLevel*4);
                                    hitWidth = 45;
                                    hitHeight = 20;
                                    for(int t_id = 1;t_id < boxCount;t_id++){
                                        if((cells[t_id][1] >= this.x) && (EnginF.inRange(this.x, this.y, cells[t_id][1], cells[t_id][2], hitWidth, hitHeight))){
                                            if(cells[t_id][0] == 1){
                                                int tileIn = tileIndex(cells[t_id][1] / TILE_SIZE, cells[t_id][2] / TILE_SIZE);
                                                cells[t_id][0] = ITEM;
                                                mapTiles[tileIn] = setTop3(mapTiles[tileIn],EnginF.randomInt(4) + 1);
                                                bonusCount = bonusCount + 1;
                                            }
                                        }
                                    }
                                    break;
                                case 4:
                                    aiMode = 13 + (swordLevel*4);
                                    hitWidth = 20;
                                    hitHeight = 45;
                                    for(int t_id = 1;t_id < boxCount;t_id++){
                                        if((cells[t_id][2] >= this.y) && (EnginF.inRange(this.x, this.y, cells[t_id][1], cells[t_id][2], hitWidth, hitHeight))){
                                            if(cells[t_id][0] == 1){
                                                int tileIn = tileIndex(cells[t_id][1] / TILE_SIZE, cells[t_id][2] / TILE_SIZE);
                                                cells[t_id][0] = ITEM;
                                                mapTiles[tileIn] = setTop3(mapTiles[tileIn],EnginF.randomInt(4) + 1);
                                                bonusCount = bonusCount + 1;
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }

                            // The first sword hurts only units with colorIndex below 2 that are
                            // not already hurt or dying; each hit puts the target into state 5 for
                            // its hurt frames.
                            if(swordLevel == 0){
                                for(int t_id = 2;t_id < actorCount;t_id++){
                                    if((actorActive[t_id] == 1) && (actors[t_id].colorIndex < 2)){
                                        // Operator precedence groups this as (facing side AND in
                                        // range) OR (same coordinates). A unit standing exactly on
                                        // the attacker's x and y is hit whatever the facing or
                                        // range. This also holds when facing is outside 1..4
                                        // and hitWidth and hitHeight stay 0.
                                        if((((actors[t_id].y <= this.y) && (this.facing == 2)) || ((actors[t_id].y >= this.y) && (this.facing == 4)) || ((actors[t_id].x <= this.x) && (this.facing == 1)) || ((actors[t_id].x >= this.x) && (this.facing == 3))) && (EnginF.inRange(this.x, this.y, actors[t_id].x, actors[t_id].y, hitWidth, hitHeight)) || ((actors[t_id].y == this.y) && (actors[t_id].x == this.x))){
                                            if((actors[t_id].state != 5) && (actors[t_id].state != 6)){
                                                if(EnginF.randomInt(25) == 1){
                                                    if(attackValues[0] > 0){
                                                        attackValues[0] = attackValues[0] - 1;
                                                    }
                                                }
                                                actors[t_id].state = 5;
                                                // Damage is attackValues[swordLevel] plus the shared
                                                // bonus in attackValues[3], reduced by the target's
                                                // damageLevel. For example, 20 + 0 against
                                                // damageLevel 5 gives 15. The same expression is
                                                // evaluated again for addEvent, so the shown number
                                                // matches the HP taken.
                                                actors[t_id].currentHp = subtractNonNegative(actors[t_id].currentHp, subtractNonNegative(attackValues[swordLevel] + attackValues[3], actors[t_id].damageLevel));
                                                addEvent(actors[t_id].x - 15, actors[t_id].y - 15, subtractNonNegative(attackValues[swordLevel] + attackValues[3], actors[t_id].damageLevel), 0);
                                            }
                                        }
                                    }
                                }
                            }else if(swordLevel == 1){
                                for(int t_id = 2;t_id < actorCount;t_id++){
                                    if((actorActive[t_id] == 1) && (actors[t_id].colorIndex < 2)){
                                        if((((actors[t_id].y <= this.y) && (this.facing == 2)) || ((actors[t_id].y >= this.y) && (this.facing == 4)) || ((actors[t_id].x <= this.x) && (this.facing == 1)) || ((actors[t_id].x >= this.x) && (this.facing == 3))) && (EnginF.inRange(this.x, this.y, actors[t_id].x, actors[t_id].y, hitWidth, hitHeight)) || ((actors[t_id].y == this.y) && (actors[t_id].x == this.x))){
                                            // At level 1 a swing lands only while playerMp is
                                            // above 0. Each landed hit may randomly spend one
                                            // point of it. Once it reaches 0, this level's swings
                                            // stop hurting actors but still break boxes and hit
                                            // stage targets.
                                            if((actors[t_id].state != 5) && (actors[t_id].state != 6) && (playerMp > 0)){
                                                if(EnginF.randomInt(30) == 1){
                                                    playerMp = playerMp - 1;
                                                }
                                                actors[t_id].state = 5;
                                                actors[t_id].currentHp = subtractNonNegative(actors[t_id].currentHp, subtractNonNegative(attackValues[swordLevel] + attackValues[3], actors[t_id].damageLevel));
                                                addEvent(actors[t_id].x - 15, actors[t_id].y - 15, subtractNonNegative(attackValues[swordLevel] + attackValues[3], actors[t_id].damageLevel), 0);
                                            }
                                        }
                                    }
                                }
                            }else {
                                for(int t_id = 2;t_id < actorCount;t_id++){
                                    // From level 2 upward the swing hits only units with
                                    // colorIndex 2 or more. Levels 0 and 1 hit only those below 2.
                                    // swordLevel must stay within 0..2: 3 would read the bonus slot as
                                    // base damage, and 4 or more would overflow attackValues.
                                    if((actorActive[t_id] == 1) && (actors[t_id].colorIndex >= 2)){
                                        if((((actors[t_id].y <= this.y) && (this.facing == 2)) || ((actors[t_id].y >= this.y) && (this.facing == 4)) || ((actors[t_id].x <= this.x) && (this.facing == 1)) || ((actors[t_id].x >= this.x) && (this.facing == 3))) && (EnginF.inRange(this.x, this.y, actors[t_id].x, actors[t_id].y, hitWidth, hitHeight)) || ((actors[t_id].y == this.y) && (actors[t_id].x == this.x))){
                                            if((actors[t_id].state != 5) && (actors[t_id].state != 6)){
                                                actors[t_id].state = 5;
                                                actors[t_id].currentHp = subtractNonNegative(actors[t_id].currentHp, subtractNonNegative(attackValues[swordLevel] + attackValues[3], actors[t_id].damageLevel));
                                                addEvent(actors[t_id].x - 15, actors[t_id].y - 15, subtractNonNegative(attackValues[swordLevel] + attackValues[3], actors[t_id].damageLevel), 0);
                                            }
                                        }
                                    }
                                }
                            }
                            // 关卡实体攻击
                            if((stage == 9) && (bossData[0] == 0)){
                                // The stage 9 target uses a fixed 30 by 45 range and no facing
                                // test, so it can be hit from behind. Its defense is in bossData[10]
                                // and its HP in bossData[3].
                                if(EnginF.inRange(this.x, this.y, bossData[1],bossData[2], 30, 45)){
                                    int damage = subtractNonNegative(attackValues[swordLevel] + attackValues[3], bossData[10]);
                                    bossData[3] = subtractNonNegative(bossData[3], damage);
                                    addEvent(bossData[1] - 15, bossData[2] - 15, damage, 0);
                                }
                            }
                            // Unlike stage 9, the stage 11 target must be on the facing side and
                            // inside this swing's own range; its defence is extraB[9].
                            if((stage == 11) && (extraB[0] == 0)){
                                if((((extraB[2] <= this.y) && (this.facing == 2)) || ((extraB[2] >= this.y) && (this.facing == 4)) || ((extraB[1] <= this.x) && (this.facing == 1)) || ((extraB[1] >= this.x) && (this.facing == 3))) && (EnginF.inRange(this.x, this.y, extraB[1],extraB[2], hitWidth, hitHeight))){
                                    int damage = subtractNonNegative(attackValues[swordLevel] + attackValues[3], extraB[9]);
                                    extraB[5] = subtractNonNegative(extraB[5], damage);
                                    addEvent(extraB[1] - 15, extraB[2] - 15, damage, 0);
                                }
                            }
                        }else if(this.cooldown == 2){
                            // Follow-through poses 25 to 28 show the hero without the weapon
                            // overlay.
                            switch(facing){
                                case 1:
                                    aiMode = 27;
                                    break;
                                case 2:
                                    aiMode = 26;
                                    break;
                                case 3:
                                    aiMode = 28;
                                    break;
                                case 4:
                                    aiMode = 25;
                                    break;
                                default:
                                    break;
                            }

                        }else if(this.cooldown >= 3){
                            this.cooldown = 0;
                            state = 1;
                        }
                        break;
                    // A hit lasts one tick. It clears ticksSinceHit, and the increment after this
                    // switch leaves ticksSinceHit at 1.
                    case 5:
                        aiMode = 0;
                        ticksSinceHit = 0;
                        state = 1;
                        break;
                    // Dying blinks: cooldown 1 and 3 show the standing pose, 2 and 4 show nothing,
                    // and on 5 gameState 8 restarts at stage 0 with hp and mp refilled.
                    case 6:
                        this.cooldown = this.cooldown + 1;
                        if(this.cooldown < 5){
                            if(this.cooldown == 3 || this.cooldown == 1){

                                switch(facing){
                                    case 1:
                                        aiMode = 11;
                                        break;
                                    case 2:
                                        aiMode = 5;
                                        break;
                                    case 3:
                                        aiMode = 8;
                                        break;
                                    case 4:
                                        aiMode = 2;
                                        break;
                                    default:
                                        break;
                                }
                            }else {
                                aiMode = 0;
                            }
                        }else if(this.cooldown > 4){
                            this.cooldown = 0;
                            gameState = 8;
                        }
                        break;
                    case 7:
                        aiMode = 29;
                        // A cast costs 15 plus upgradeLevel / 2, using integer division. For
                        // example, upgradeLevel 7 costs 18. When playerMp is short nothing is
                        // spent and the state lapses to 1 on the next idle tick.
                        if((playerMp - 15 - (upgradeLevel / 2)) >= 0){
                            playerMp = (playerMp - 15 - (upgradeLevel / 2));
                            mediumSpell = true;
                            gameState = 3;
                        }
                        break;
                    case 8:
                        aiMode = 29;
                        // Same rule with a base cost of 28. This one clears mediumSpell instead of
                        // setting it.
                        if((playerMp - 28 - (upgradeLevel / 2)) >= 0){
                            playerMp = (playerMp - 28 - (upgradeLevel / 2));
                            mediumSpell = false;
                            gameState = 3;
                        }
                        break;
                    default:
                        break;
                }
                // ticksSinceHit counts command 46 updates since the last hit taken.
                ticksSinceHit = ticksSinceHit + 1;

            }else if((command >= FIRST_ENEMY_COMMAND) && (command <= 50)){
                // elapsed grows each update and is cleared when a hurt sequence ends; updateActors
                // lets the unit wander only once it reaches 3.
                this.elapsed = this.elapsed + 1;
                switch(state){
                    case 1:		//站立
                        switch(facing){
                            case 1:
                                aiMode = 8;
                                break;
                            case 2:
                                aiMode = 4;
                                break;
                            case 3:
                                aiMode = 6;
                                break;
                            case 4:
                                aiMode = 2;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:	//动画
                        if((clock % 4) < 2){
                            switch(facing){
                                case 1:
                                    aiMode = 7;
                                    break;
                                case 2:
                                    aiMode = 3;
                                    break;
                                case 3:
                                    aiMode = 5;
                                    break;
                                case 4:
                                    aiMode = 1;
                                    break;
                                default:
                                    break;
                            }
                        }else{
                            switch(facing){
                                case 1:
                                    aiMode = 8;
                                    break;
                                case 2:
                                    aiMode = 4;
                                    break;
                                case 3:
                                    aiMode = 6;
                                    break;
                                case 4:
                                    aiMode = 2;
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;

                    // The three hurt frames add the blood overlays. On sheet 1, facing 4 with
                    // cooldown 1 to 3 gives actions 9, 10 and 11: frame 37 with 34, 35 or 36.
                    case 5:
                        this.cooldown = this.cooldown + 1;
                        if(this.cooldown <= 3){
                            switch(facing){
                                case 1:
                                    aiMode = 8 + 10 + (this.cooldown -1);
                                    break;
                                case 2:
                                    aiMode = 8 + 4 + (this.cooldown -1);
                                    break;
                                case 3:
                                    aiMode = 8 + 7 + (this.cooldown -1);
                                    break;
                                case 4:
                                    aiMode = 8 + 1 + (this.cooldown -1);
                                    break;
                                default:
                                    break;
                            }
                        }else{
                            this.elapsed = 0;
                            this.cooldown = 0;
                            state = 1;
                        }
                        break;
                    // Death hides the unit on cooldown 1 and shows it on 2. On 3 it grants
                    // experience, frees the slot, drops a random pickup on its tile and counts it
                    // in bonusCount.
                    case 6:
                        this.cooldown = this.cooldown + 1;
                        if(this.cooldown == 1){
                            aiMode = 0;
                        }else if(this.cooldown == 2){
                            switch(facing){
                                case 1:
                                    aiMode = 8;
                                    break;
                                case 2:
                                    aiMode = 4;
                                    break;
                                case 3:
                                    aiMode = 6;
                                    break;
                                case 4:
                                    aiMode = 2;
                                    break;
                                default:
                                    break;
                            }
                        }else{
                            // The experience gain is all or nothing. If it would reach the last
                            // table entry (9999) it is skipped entirely. For example, experience
                            // 9990 plus expReward 10 gives 10000, which is not below 9999, so
                            // experience stays 9990. Appending to levelExpTable moves this cap.
                            if((experience + this.expReward) < levelExpTable[(levelExpTable.length - 1)]){
                                experience = experience + this.expReward;
                            }
                            actorActive[this.slot] = 0;
                            this.cooldown = 0;
                            state = 1;

                            int tileIn = tileIndex(this.x / TILE_SIZE, this.y / TILE_SIZE);
                            mapTiles[tileIn] = setTop3(mapTiles[tileIn], (EnginF.randomInt(4) + 1));
                            bonusCount = bonusCount + 1;
                        }
                        break;
                    default:
                        break;
                }
            }else if((command == 51) || (command == 52) || (command == 55) || (command == 56)){
                this.elapsed = this.elapsed + 1;
                switch(state){
                    case 1:		//站立
                        switch(facing){
                            case 1:
                                aiMode = 1;
                                break;
                            case 2:
                                aiMode = 1;
                                break;
                            case 3:
                                aiMode = 3;
                                break;
                            case 4:
                                aiMode = 3;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:	//动画
                        if((clock % 2) < 1){
                            switch(facing){
                                case 1:
                                    aiMode = 1;
                                    break;
                                case 2:
                                    aiMode = 1;
                                    break;
                                case 3:
                                    aiMode = 3;
                                    break;
                                case 4:
                                    aiMode = 3;
                                    break;
                                default:
                                    break;
                            }
                        }else{
                            switch(facing){
                                case 1:
                                    aiMode = 2;
                                    break;
                                case 2:
                                    aiMode = 2;
                                    break;
                                case 3:
                                    aiMode = 4;
                                    break;
                                case 4:
                                    aiMode = 4;
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 5:
                        this.cooldown = this.cooldown + 1;
                        if(this.cooldown <= 3){
                            switch(facing){
                                case 1:
                                    aiMode = 5 + (this.cooldown -1);
                                    break;
                                case 2:
                                    aiMode = 5 + (this.cooldown -1);
                                    break;
                                case 3:
                                    aiMode = 8 + (this.cooldown -1);
                                    break;
                                case 4:
                                    aiMode = 8 + (this.cooldown -1);
                                    break;
                                default:
                                    break;
                            }
                        }else{
                            this.elapsed = 0;
                            this.cooldown = 0;
                            state = 1;
                        }
                        break;
                    case 6:
                        this.cooldown = this.cooldown + 1;
                        if(this.cooldown == 1){
                            aiMode = 0;
                        }else if(this.cooldown == 2){
                            switch(facing){
                                case 1:
                                    aiMode = 1;
                                    break;
                                case 2:
                                    aiMode = 1;
                                    break;
                                case 3:
                                    aiMode = 3;
                                    break;
                                case 4:
                                    aiMode = 3;
                                    break;
                                default:
                                    break;
                            }
                        }else{
                            if((experience + this.expReward) < levelExpTable[(levelExpTable.length - 1)]){
                                experience = experience + this.expReward;
                            }
                            actorActive[this.slot] = 0;
                            this.cooldown = 0;
                            state = 1;

                            int tileIn = tileIndex(this.x / TILE_SIZE, this.y / TILE_SIZE);
                            mapTiles[tileIn] = setTop3(mapTiles[tileIn], (EnginF.randomInt(4) + 1));
                            bonusCount = bonusCount + 1;
                        }
                        break;
                    default:
                        break;
                }
            }else if((command >= 53) && (command <= 54)){
                this.elapsed = this.elapsed + 1;
                switch(state){
                    case 1:
                    case 2:
                        aiMode = 1;
                        break;
                    case 4:
                        aiMode = 1;
                        // 在面朝方向前方生成远程攻击
                        switch(facing){
                            case 1:
                                addEffect(command, facing, attack, 8, 3, this.x - 10, this.y);
                                break;
                            case 2:
                                addEffect(command, facing, attack, 8, 3, this.x, this.y - 10);
                                break;
                            case 3:
                                addEffect(command, facing, attack, 8, 3, this.x + 10, this.y);
                                break;
                            case 4:
                                addEffect(command, facing, attack, 8, 3, this.x, this.y + 10);
                                break;
                            default:
                                break;
                        }
                        state = 1;
                        break;
                    case 5:
                        this.cooldown = this.cooldown + 1;
                        if(this.cooldown <= 3){
                            aiMode = 2 + (this.cooldown -1);
                        }else{
                            this.elapsed = 0;
                            this.cooldown = 0;
                            state = 1;
                        }
                        break;
                    case 6:
                        this.cooldown = this.cooldown + 1;
                        if(this.cooldown == 1){
                            aiMode = 0;
                        }else if(this.cooldown == 2){
                            aiMode = 1;
                        }else{
                            if((experience + this.expReward) < levelExpTable[(levelExpTable.length - 1)]){
                                experience = experience + this.expReward;
                            }
                            actorActive[this.slot] = 0;
                            this.cooldown = 0;
                            state = 1;

                            int tileIn = tileIndex(this.x / TILE_SIZE, this.y / TILE_SIZE);
                            mapTiles[tileIn] = setTop3(mapTiles[tileIn], (EnginF.randomInt(4) + 1));
                            bonusCount = bonusCount + 1;
                        }
                        break;
                    default:
                        break;
                }
            }else if((command == 58) || (command == 57)){
                this.elapsed = this.elapsed + 1;
                switch(state){
                    case 1:		//站立
                        switch(facing){
                            case 1:
                            case 4:
                                aiMode = 2;
                                break;
                            case 2:
                            case 3:
                                aiMode = 6;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:	//动画
                        if((clock % 2) < 1){
                            switch(facing){
                                case 1:
                                case 4:
                                    aiMode = 1;
                                    break;
                                case 2:
                                case 3:
                                    aiMode = 5;
                                    break;
                                default:
                                    break;
                            }
                        }else{
                            switch(facing){
                                case 1:
                                case 4:
                                    aiMode = 2;
                                    break;
                                case 2:
                                case 3:
                                    aiMode = 6;
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 4:
                        this.cooldown = this.cooldown + 1;
                        if(this.cooldown == 1){
                            switch(facing){
                                case 1:
                                    aiMode = 3;
                                    if((actors[1].x < this.x) && (EnginF.inRange(this.x, this.y, actors[1].x, actors[1].y, 25, 25)) && (gameState != 3) && (actors[1].state != 4) && (actors[1].state != 5) && (actors[1].state != 6)){
                                        actors[1].state = 5;
                                        // The hit costs playerHp the unit's attack minus
                                        // playerDefence. For example, attack 10 against playerDefence
                                        // 6 takes 4. Setting actors[1].state to 5 first keeps the
                                        // other facings and units from stacking a second hit in
                                        // the same tick.
                                        playerHp = subtractNonNegative(playerHp, subtractNonNegative(attack, playerDefence));
                                        addEvent(actors[1].x - 15, actors[1].y - 15, subtractNonNegative(attack, playerDefence), 0);
                                    }
                                    break;
                                case 2:
                                    aiMode = 7;
                                    if((actors[1].y < this.y) && (EnginF.inRange(this.x, this.y, actors[1].x, actors[1].y, 25, 25)) && (gameState != 3) && (actors[1].state != 4) && (actors[1].state != 5) && (actors[1].state != 6)){
                                        actors[1].state = 5;
                                        playerHp = subtractNonNegative(playerHp, subtractNonNegative(attack, playerDefence));
                                        addEvent(actors[1].x - 15, actors[1].y - 15, subtractNonNegative(attack, playerDefence), 0);
                                    }
                                    break;
                                case 3:
                                    aiMode = 7;
                                    if((actors[1].x > this.x) && (EnginF.inRange(this.x, this.y, actors[1].x, actors[1].y, 25, 25)) && (gameState != 3) && (actors[1].state != 4) && (actors[1].state != 5) && (actors[1].state != 6)){
                                        actors[1].state = 5;
                                        playerHp = subtractNonNegative(playerHp, subtractNonNegative(attack, playerDefence));
                                        addEvent(actors[1].x - 15, actors[1].y - 15, subtractNonNegative(attack, playerDefence), 0);
                                    }
                                    break;
                                case 4:
                                    aiMode = 3;
                                    if((actors[1].y > this.y) && (EnginF.inRange(this.x, this.y, actors[1].x, actors[1].y, 25, 25)) && (gameState != 3) && (actors[1].state != 4) && (actors[1].state != 5) && (actors[1].state != 6)){
                                        actors[1].state = 5;
                                        playerHp = subtractNonNegative(playerHp, subtractNonNegative(attack, playerDefence));
                                        addEvent(actors[1].x - 15, actors[1].y - 15, subtractNonNegative(attack, playerDefence), 0);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }else if(this.cooldown == 2){
                            switch(facing){
                                case 1:
                                case 4:
                                    aiMode = 4;
                                    break;
                                case 2:
                                case 3:
                                    aiMode = 8;
                                    break;
                                default:
                                    break;
                            }
                        }else{
                            this.cooldown = 0;
                            state = 1;
                        }
                        break;
                    // For these kinds hurt lasts a single update and shows no blood frames.
                    case 5:
                        aiMode = 0;
                        this.elapsed = 0;
                        state = 1;
                        break;
                    case 6:
                        this.cooldown = this.cooldown + 1;
                        if(this.cooldown == 1){
                            aiMode = 0;
                        }else if(this.cooldown == 2){
                            switch(facing){
                                case 1:
                                case 4:
                                    aiMode = 2;
                                    break;
                                case 2:
                                case 3:
                                    aiMode = 6;
                                    break;
                                default:
                                    break;
                            }
                        }else{
                            if((experience + this.expReward) < levelExpTable[(levelExpTable.length - 1)]){
                                experience = experience + this.expReward;
                            }
                            actorActive[this.slot] = 0;
                            this.cooldown = 0;
                            state = 1;

                            int tileIn = tileIndex(this.x / TILE_SIZE, this.y / TILE_SIZE);
                            mapTiles[tileIn] = setTop3(mapTiles[tileIn], (EnginF.randomInt(4) + 1));
                            bonusCount = bonusCount + 1;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        /**
         * Pixels per move: 7 from setPosition for the hero, 2 or 3 from ENEMY_STATS for enemies.
         */
        public int moveStep;
        /**
         * The hero draws from sheet 0. An enemy draws from sheet (command - 47) / 2 + 1, so
         * command 53 uses sheet 4, and it gets a 30-pixel HP bar in its color.
         */
        public void draw() {
            if (this.command == 46) {
                GameState.drawEffect(this.aiMode, this.x, this.y, 0);
            } else {
                GameState.drawEffect(this.aiMode, this.x, this.y, (this.command - 47) / 2 + 1);
                GameState.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameState.graphics.setColor(GameState.colors[this.colorIndex]);
                // fullHp must be nonzero. For example, currentHp 50 and fullHp 100 give a width of 50 * 30 /
                // 100 = 15 pixels, placed 15 left of and 35 above the unit.
                GameState.graphics.fillRect((GameState.toViewX(this.x - 15)), GameState.toViewY(this.y + -35), this.currentHp * 30 / this.fullHp, 3);
            }
        }
        public int getDirection() {
            return this.direction;
        }
        public void setDirection(int direction) {
            this.direction = direction;
        }
        /**
         * Tests the tiles under a 16 by 16 box centered on x, y. The range is widened by one tile
         * on each side and then only its inner tiles are tested, so a widened range that leaves
         * the map rejects the spot. At x 56 only column 3 is tested; at x 60 columns 3 and 4 are.
         */
        public boolean canOccupy(int x, int y) {
            int minX = (x - TILE_SIZE / 2) / TILE_SIZE - 1;
            int maxX = (x + TILE_SIZE / 2 - 1) / TILE_SIZE + 1;
            int minY = (y - TILE_SIZE / 2) / TILE_SIZE - 1;
            int maxY = (y + TILE_SIZE / 2 - 1) / TILE_SIZE + 1;
            int flag = this.command == 46 ? 1 : 0;
            if (minX < 0 || maxX >= GameState.mapWidth || minY < 0 || maxY >= GameState.mapHeight) {
                return false;
            }
            for (int col = minX; col <= maxX; col++) {
                for (int row = minY; row <= maxY; row++) {
                    // only the tiles strictly inside the surrounding box are tested
                    if (col > minX && col < maxX && row > minY && row < maxY) {
                        int mapTile = GameState.mapTiles[GameState.tileIndex(col, row)];
                        int eventId = GameState.getLow5(mapTile);
                        // Ground values 1 to lastEvent are walls.
                        if (eventId > 0 && eventId <= GameState.lastEvent) {
                            return false;
                        }
                        // Any middle object blocks except a box (1) whose cell no longer holds an
                        // intact box, so broken boxes can be walked through.
                        if (GameState.getMid6(mapTile) > 0) {
                            if (GameState.getMid6(mapTile) != 1) {
                                return false;
                            }
                            if (GameState.cells[GameState.getSub5(mapTile)][0] == 1) {
                                return false;
                            }
                        }
                        if (GameState.getKind4(mapTile) > 0) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        /**
         * Looks one tile diagonally ahead on either side of the facing and returns 1 for the first
         * free side, 2 for the second, or 0. The caller maps 1 to up or right and 2 to down or
         * left.
         */
        public int findWallKick() {
            int kickResult = 0;
            switch (this.facing) {
                case 1:
                    if (canOccupy(this.x - TILE_SIZE, this.y - TILE_SIZE)) {
                        kickResult = 1;
                    } else if (canOccupy(this.x - TILE_SIZE, this.y + TILE_SIZE)) {
                        kickResult = 2;
                    }
                    return kickResult;
                case 2:
                    if (canOccupy(this.x + TILE_SIZE, this.y - TILE_SIZE)) {
                        kickResult = 1;
                    } else if (canOccupy(this.x - TILE_SIZE, this.y - TILE_SIZE)) {
                        kickResult = 2;
                    }
                    return kickResult;
                case 3:
                    if (canOccupy(this.x + TILE_SIZE, this.y - TILE_SIZE)) {
                        kickResult = 1;
                    } else if (canOccupy(this.x + TILE_SIZE, this.y + TILE_SIZE)) {
                        kickResult = 2;
                    }
                    return kickResult;
                case 4:
                    if (canOccupy(this.x + TILE_SIZE, this.y + TILE_SIZE)) {
                        kickResult = 1;
                    } else if (canOccupy(this.x - TILE_SIZE, this.y + TILE_SIZE)) {
                        kickResult = 2;
                    }
                    return kickResult;
                default:
                    return 0;
            }
        }
        /**
         * Returns -1 unless walking, 1 when it only turned, 2 when blocked, and 0 after moving
         * moveStep pixels. A turn costs one update, so a unit that changes heading starts moving
         * on its next order.
         */
        public int move(int dx, int dy)                           //单元移动
        {
            boolean turned = false;
            if (this.state != 2) {
                return -1;
            }
            // A changed heading only turns the unit and returns 1 without moving. Direction 1 maps
            // to facing 2, 2 to 4, 3 to 1, and 4 to 3. Any other direction leaves facing
            // unchanged and goes on to move.
            switch (this.direction) {
                case 1:
                    turned = this.facing != 2;
                    this.facing = 2;
                    break;
                case 2:
                    turned = this.facing != 4;
                    this.facing = 4;
                    break;
                case 3:
                    turned = this.facing != 1;
                    this.facing = 1;
                    break;
                case 4:
                    turned = this.facing != 3;
                    this.facing = 3;
                    break;
            }
            if (turned) {
                return 1;
            }
            // The step is scaled by moveStep.
            int targetX = this.x + dx * this.moveStep;
            int targetY = this.y + dy * this.moveStep;
            if (!canOccupy(targetX, targetY)) {
                return 2;
            }
            this.x += dx * this.moveStep;
            this.y += dy * this.moveStep;
            return 0;
        }
    }
    /**
     * Lowest enemy command; values 47 to 50 share the four-facing walk and hurt branch in
     * Unit.update.
     */
    public static final int FIRST_ENEMY_COMMAND = 47;
    /**
     * Box state after a swing breaks it; updateProjectiles advances it to 3 on the next tick.
     */
    static final int ITEM = 2;
    /**
     * Index of the last pause menu item, which leaves to GameCanvas screen 1.
     */
    static final int MENU_EXIT = 7;
}
