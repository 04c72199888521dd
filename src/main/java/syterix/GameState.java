package syterix;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the game's shared state and data tables as static fields, so every caller sees and changes
 * one copy.
 */
public class GameState
{
    /**
     * Thread whose only work is GameState.loadStage(), letting a stage load run outside the
     * caller's thread.
     */
    public static class GameThread extends Thread
    {
        public void run()
        {
            GameState.loadStage();
        }
    }
    /**
     * Read once, when GameState is initialized, so a later change to GameCanvas.screenWidth or
     * screenHeight is not seen here.
     */
    public static final int SCREEN_WIDTH = GameCanvas.screenWidth;
    public static final int SCREEN_HEIGHT = GameCanvas.screenHeight;
    /**
     * Tiles are 16 by 16 pixels.
     */
    public static final int TILE_WIDTH = 16;
    public static final int TILE_HEIGHT = 16;
    public static int mapOffsetX = 0;
    public static int mapOffsetY = 0;
    public static int mapColumns = 0;
    public static int mapRows = 0;
    static int mapIndex = 0;
    public static int[][] mapTiles;
    /**
     * Starts with room for 3 elements and grows by one slot each time it fills, so every add past
     * the current capacity reallocates: the 4th add grows it to 4, the 5th to 5.
     */
    public static Vector actorList = new Vector(3, 1);
    public static Vector effectList = new Vector(3, 1);
    public static int cameraX = 0;
    public static int cameraY = 0;
    public static int scrollX = 0;
    public static int scrollY = 0;
    public static GameThread gameThread = null;
    public static int loadProgress = 0;
    /**
     * Two slots, null until assigned.
     */
    public static Image[] loadingImages = new Image[2];
    /**
     * 21 ascending values from 0 to 9999, so valid indices are 0 to 20 and an index of 21 or more
     * is out of bounds.
     */
    static final int[] LEVEL_EXP = new int[] {
        0, 70, 140, 240, 360, 480, 600, 800, 1000, 1300,
        1700, 2200, 2800, 3400, 4100, 4800, 5600, 6400, 7200, 8000,
        9999
    };
    /**
     * Five rows of eight values, matched by index to the five entries of triggerStates; adding a
     * row needs a matching state entry.
     */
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
    /**
     * Three rows of four values, matched by index to the three entries of chestStates.
     */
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
    /**
     * Three rows, matched by index to the three entries of leverStates.
     */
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
    /**
     * Two rows, matched by index to the two entries of gateStates.
     */
    static final int[][] GATE_TILES = new int[][] {
        new int[] {
            8, 12, 8, 14
        }, new int[] {
            4, 21, 4, 23
        }
    };
    static int[] gateStates = { 0, 0 };
    /**
     * The states run 0 to 15 with no gaps.
     */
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
    /**
     * From '0' onward the characters run in character-code order through 'p', after a leading '.'.
     * A character c at or after '0' therefore sits at index c - '0' + 1; for example 'A' (65) is
     * at 65 - 48 + 1 = 18. The set holds 66 characters, and the doubled backslash in the source is
     * a single character.
     */
    public static final String FONT_CHARS = ".0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnop";
    /**
     * Must hold exactly the characters of FONT_CHARS in the same order, so edit the two together.
     */
    public static final char[] FONT_CHAR_ARRAY = ".0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnop".toCharArray();
    public static int currentStage = 0;
    /**
     * Room for 15 tile images; each slot stays null until assigned.
     */
    public static Image[] tileImages = new Image[15];
    /**
     * Three rows of different lengths (23, 17 and 18), each starting with 0, so a valid index in
     * one row can be out of bounds in another.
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
    /**
     * sceneryFrames above has six groups, while MAP_DATA_SIZES has three rows, so the two cannot
     * share one index range. The last group begins with an all-zero frame.
     */
    public static Image[] sceneryImages;
    public static Image[] actorImages;
    public static Image[] effectImages;
    public static Image[] uiImages = new Image[6];
    /**
     * Rows of 29, 20 and 20 entries. The array is not final, so any code can replace a row.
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
     * Rows of 18, 21 and 22 entries, each starting with 0. The array is not final.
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
    /**
     * SPRITE_FRAMES above has 82 entries, indexed 0 to 81, and every index used in
     * SPRITE_ANIMATIONS falls in that range. Entry 0 is a zero-size frame, and each animation
     * group opens with {0}. Inserting a frame anywhere but the end shifts every later index those
     * lists rely on. Anchor values there may be negative, and the image-index column uses 0 to 9
     * and 14.
     */
    public static int[] frameSequence;
    public static final int WOLF_FRAME = 39;
    public static final int HERO_FRAME = 1;
    public static final int BAT_FRAME = 40;
    public static final int SLIME_FRAME = 41;
    public static final int GHOST_FRAME = 45;
    public static final int SKELETON_FRAME = 46;
    public static final int KNIGHT_FRAME = 47;
    public static final int BOSS_FRAME = 58;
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
    static String message;
    static int messageTimer;
    static int messageX;
    static int messageY;
    /**
     * heroHp and heroMp start equal to their maximums of 100.
     */
    static int heroHp = 100;
    /**
     * Four entries; the last costs 0.
     */
    static int[] skillCosts = new int[] {
        15, 20, 20, 0
    };
    static int heroMaxHp = 100;
    static int heroAttack = 6;
    static int heroMp = 100;
    static int heroMaxMp = 100;
    static int gold = 0;
    static Image[] hudImages = new Image[4];
    /**
     * Twelve rows of eleven values. In each row columns 0 and 1 start equal, as do 6 and 7, and 9
     * and 10. Column 5 takes 0, 1 and 2 in blocks of four rows. Only the outer array is final, so
     * a write into a row changes it for every later reader.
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
     * Text is split into lines of at most nine characters; the first line is indented with two
     * spaces.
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
    /**
     * Items 1 to 6 follow the same order as STATE_STATUS to STATE_HELP, so item i lines up with
     * state i + 7; for example item 3 and STATE_SAVE = 10. Reordering either list breaks that
     * pairing.
     */
    static String[] menuItems = new String[] {
        "继  续", "状  态", "任  务", "存  档", "读  档", "音  效", "帮  助", "退  出"
    };
    static int menuIndex = 0;
    /**
     * Two options, so soundOptionIndex is 0 or 1. The start value 0 agrees with soundEnabled
     * starting true.
     */
    public static String[] soundOptions = new String[] {
        "开启音效", "关闭音效"
    };
    public static int soundOptionIndex = 0;
    /**
     * One row per quest, nine rows in all, so questIndex must stay within 0 to 8. The first string
     * of each row is the title and the rest are body lines. Rows run from four to six strings, so
     * read each row's own length.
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
    /**
     * Starts at the first quest.
     */
    public static int questIndex = 0;
    static int storyLine;
    static boolean soundEnabled = true;
    /**
     * dialogLines, dialogOffsets and dialogLengths each hold two entries, paired by index.
     */
    static String[] dialogLines = new String[2];
    static int[] dialogOffsets = new int[] {
        0, 0
    };
    static int[] dialogLengths = new int[] {
        0, 0
    };
    /**
     * ELEMENT_NAMES and ELEMENT_COLORS each have three entries, paired by index; change them
     * together.
     */
    public static final String[] ELEMENT_NAMES = new String[] {
        "火", "冰", "雷"
    };
    /**
     * Three names, so swordIndex must stay within 0 to 2.
     */
    public static final String[] SWORD_NAMES = new String[] {
        "钢  剑", "炎龙剑", "修冥剑"
    };
    public static final int[] ELEMENT_COLORS = new int[] {
        16580352, 4980716, 4587268
    };
    public static int swordIndex = 0;
    public static int elementIndex = 0;
    public static int effectTimer = 0;
    /**
     * Twelve x, y pairs in three groups of four. Each group runs upper-left, upper-right,
     * lower-left, lower-right, and the offsets grow from one group to the next.
     */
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
    /**
     * Six x, y pairs.
     */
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
    /**
     * Four x, y pairs.
     */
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
}
