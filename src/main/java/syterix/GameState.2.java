package syterix;
import java.io.IOException;
import javax.microedition.lcdui.Image;

public class GameState
{

    /**
     * Lazily creates inputHandler on first call, so reset() must run before anything reads it.
     * Several values here differ from the field initializers (attackPower 5 vs 6, cursorSpeed and
     * enemyMaxHp 80 vs 100, attackValues[3] 2 vs 0), so a reset game does not match the freshly
     * loaded class.
     */
    public static void reset()
    {
        if (inputHandler == null)
        {
            inputHandler = new NpcStateTable();
        }
        inputHandler.resetAllNpcStates();
        soundOn = false;
        upgradeLevel = 0;
        experience = 0;
        audioOn = 20;
        delay = 100;
        GameState.playerHp = 100;
        enemyMaxHp = 80;
        cursorSpeed = 80;
        attackPower = 5;
        gold = 0;
        attackValues[0] = 15;
        attackValues[1] = 20;
        attackValues[2] = 20;
        attackValues[3] = 2;
        scriptPage = 0;
        hp = 0;
        level = 0;
        cooldownMax = 0;
        bonusCount = 0;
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
        // Only slot 0 of each 12-entry array is cleared; slots 1 to 11 keep their earlier values.
        extraA[0] = 0;
        extraB[0] = 0;
    }

    public static void loadPageImages()
    {
        // One try wraps the whole loop, so the first failed load stops all later items, which keep
        // their previous images.
        try
        {

            for (int i = 0; i < itemCount; i++)
            {
                // k must be 0 to 13 to fit itemImages, and itemCount must not exceed
                // itemData.length.
                int k = itemData[i][2];
                itemImages[k] = Image.createImage("/res/n" + k + ".png");
            }

        } catch (IOException e)
        {
        }
    }

    public static int indexOfChar(char c1)
	{
		for (int i = 0, length = charTableChars.length; i < length; i++)
		{
			if (c1 == charTableChars[i])
			{
				return i;
			}
		}
		// A character not in the table also returns 0, the same as '.', so callers cannot tell the
		// two apart.
		return 0;
	}

    /**
     * k must not be negative: the '-' digit would make parseInt throw. For k=305 with isNumber
     * set, digits go at i, i+6 and i+12, with source x 15, 0 and 25.
     */
    public static void drawNumber(int i, int j, int k, boolean isNumber,
			int defense)
	{
		String s = Integer.toString(k);

		int length = s.length();
		int i1[] = new int[length];
		// The numeric strip uses 5-pixel glyphs at a 6-pixel pitch. The other strip uses 7-pixel
		// glyphs at a 7-pixel pitch with no gap.
		if (isNumber)
		{
			for (int n = 0; n < length; n++)
			{
				i1[n] = Integer.parseInt(s.substring(n, n + 1));
				GameCanvas.drawSprite(spriteImages[11], i + 6 * n, j, i1[n] * 5, 0, 5, 7);
			}

		} else
		{
			// The prefix icon sits 7 pixels left of i, at source x 70 or 77, just after the ten
			// 7-pixel digits.
			if (defense == 1)
			{
				GameCanvas.drawSprite(spriteImages[12], i - 7, j, 70, 0, 7, 8);
			} else
			{
				GameCanvas.drawSprite(spriteImages[12], i - 7, j, 77, 0, 7, 8);
			}
			for (int n = 0; n < length; n++)
			{
				i1[n] = Integer.parseInt(s.substring(n, n + 1));
				GameCanvas.drawSprite(spriteImages[12], i + 7 * n, j, i1[n] * 7, 0, 7, 8);
			}

		}
	}

    // Accessors for bit fields packed into a single int
    static int getLow5(int v) { return v & 0x1F; }
    /**
     * Layout is bits 0-4, 5-10, 11-14, 15-18, 19-23, 24-28 and 29-31. For example, setMid6(0, 3)
     * gives 96.
     */
    static int getMid6(int v) { return (v >> 5) & 0x3F; }
    static int clearMid6(int v) { return v & ~(0x3F << 5); }
    /**
     * Setters clear the field and then add, so bits wider than the field or negative carry into
     * the neighbouring fields.
     */
    static int setMid6(int v, int bits) { return (v & ~(0x3F << 5)) + (bits << 5); }
    static int getKind4(int v) { return (v >> 11) & 0xF; }
    static int setKind4(int v, int bits) { return (v & ~(0xF << 11)) + (bits << 11); }
    static int getLevel4(int v) { return (v >> 15) & 0xF; }
    static int setLevel4(int v, int bits) { return (v & ~(0xF << 15)) + (bits << 15); }
    static int getSub5(int v) { return (v >> 19) & 0x1F; }
    static int setSub5(int v, int bits) { return (v & ~(0x1F << 19)) + (bits << 19); }
    static int getHigh5(int v) { return (v >> 24) & 0x1F; }
    static int setHigh5(int v, int bits) { return (v & ~(0x1F << 24)) + (bits << 24); }
    /**
     * This field holds the sign bit, and the mask undoes the arithmetic shift.
     */
    static int getTop3(int v) { return (v >> 29) & 0x7; }
    static int setTop3(int v, int bits) { return (v & ~(0x7 << 29)) + (bits << 29); }


    public static final int TILE_SIZE = 16;
    public static int itemCount = 0;
    public static int hp = 0;
    public static int cooldownMax = 0;
    public static int level = 0;
    public static int bonusCount = 0;
    static int animFrames[] = {
        0, 0, 0, 0, 0
    };;
    static int attackTimers[] = {
        0, 0, 0
    };
    static int counts3b[] = {
        0, 0, 0
    };
    static int counts2[] = {
        0, 0
    };
    public static final char charTableChars[] = ".0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnop".toCharArray();

    /**
     * drawNumber reads entries 11 and 12.
     */
    public static Image spriteImages[] = new Image[15];
    public static final int CMD_SELECT = 47;

    public static NpcStateTable inputHandler;
    public static boolean soundOn;
    static int upgradeLevel;
    static int experience;
    static int audioOn;
    static int playerHp = 100;
    static int attackValues[] = {
        15, 20, 20, 0
    };
    static int delay = 100;
    static int attackPower = 6;
    static int cursorSpeed = 100;
    static int enemyMaxHp = 100;
    static int gold = 0;
    public static String soundLabels[] = {
        "\u5F00\u542F\u97F3\u6548", "\u5173\u95ED\u97F3\u6548"
    };
    public static int scriptPage = 0;
    public static final int palette[] = {
        16580352, 4980716, 4587268
    };
    public static int cameraX = 0;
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
    static final int initValues[] = {
        373, 64, 800, 800, 0, 0, 0, 0, 15, 6, 0
    };
    static final int frameDelays[] = {
        403, 373, 343
    };
    static final int colors[] = {
        16711680, 459262, 982274
    };
    public static int extraA[] = new int[12];
    public static final int maxHp = 100;
    static final int defaultCodes[] = {
        86, 74, 1, 0, 4000, 4000, 0, 0, 30, 40, 0
    };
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
    public static int extraB[] = new int[12];
    public static int itemData[][];
    static final int imageIndexMap[] = {
        0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13
    };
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
    public static int alertLevel = 0;
    public static boolean autoMode = false;
    public static Npc[] actors;
    public static int[] actorActive;
    static int currentIndex = -1;
    static int currentStage = 0;
    static final String stageNames[] = {
        "\u5e1d\u90fd", "\u5e93\u8d1d\u7279", "\u5e93\u5e0c\u59c6\u6751\u5e84", "\u5bc6\u6797", "\u5e73\u539f", "\u68ee\u6797", "\u6e7f\u5730", "\u5730\u72f1\u6d1e\u7a9f", "\u7c73\u5e0c\u795e\u6bbf", "\u7687\u5bab\u79d8\u9053", "\u72c2\u8005\u4e4b\u5854\u5e95\u5c42", "\u72c2\u8005\u4e4b\u5854\u9876\u5c42"
    };
    static boolean showMessage = false;
    static int messageTimer = 0;
    public static final int hitBoxes2[][] = {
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
    public static final int spawnPoints[][] = {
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
}
