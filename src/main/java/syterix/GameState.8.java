package syterix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameState {
    public static final int TILE_SIZE = 16;
    public static int mapWidth = 0;
    public static int mapHeight = 0;
    public static int actorCount = 0;
    static int boxCount = 0;
    public static int[][] cells;
    public static int hp = 0;
    public static int cooldownMax = 0;
    public static int level = 0;
    public static Unit[] actors;
    public static int[] actorActive;
    public static GameThread gameThread = null;
    public static int bonus = 0;
    static final int[][] stage3GateTiles = {new int[]{8, 15, 7, 15, 8, 14, 7, 14}, new int[]{9, 15, 10, 15, 9, 14, 10, 14}, new int[]{18, 14, 17, 14, 18, 13, 17, 13}, new int[]{19, 14, 20, 14, 19, 13, 20, 13}, new int[]{32, 12, 33, 12, 32, 11, 33, 11}};
    static int[] stage3GateOpen = new int[]{0, 0, 0, 0, 0};
    static final int[][] stage9GateTiles = new int[][]{new int[]{4, 8, 4, 10}, new int[]{19, 8, 19, 10}, new int[]{25, 16, 25, 18}};
    static int[] stage9GateOpen = new int[]{0, 0, 0};
    static final int[][] stage10GateTiles = new int[][]{new int[]{6, 2, 6, 4}, new int[]{22, 8, 22, 10}, new int[]{8, 14, 8, 16}};
    static int[] stage10GateOpen = new int[]{0, 0, 0};
    static final int[][] stage11GateTiles = new int[][]{new int[]{8, 12, 8, 14}, new int[]{4, 21, 4, 23}};
    static int[] stage11GateOpen = new int[]{0, 0};
    public static Image[] iconImages3;
    public static Image[] effectImages = new Image[6];
    public static int[] mapTiles;
    public static final int CELL_SIZE = 40;
    static Graphics graphics;
    static int frame;
    public static int viewLeft;
    public static int gameState;
    static String message;
    static int upgradeLevel;
    static int experience;
    static int audioOn;
    static int playerHp = 100;
    static int[] attackValues = new int[]{15, 20, 20, 0};
    static int delay = 100;
    static int attackPower = 6;
    static int cursorSpeed = 100;
    static int enemyMaxHp = 100;
    static int gold = 0;
    static Image[] iconImages2 = new Image[4];
    static int stage = 0;
    static int cursorRow = 0;
    static String[] menuLabels = new String[]{"\u7ee7  \u7eed", "\u72b6  \u6001", "\u4efb  \u52a1", "\u5b58  \u6863", "\u8bfb  \u6863", "\u97f3  \u6548", "\u5e2e  \u52a9", "\u9000  \u51fa"};
    public static int chapterIndex = 0;
    public static int scriptPage = 0;
    public static final int[] palette = new int[]{16580352, 4980716, 4587268};
    public static int cameraY = 0;
    static final int[] frameDelays = new int[]{403, 373, 343};
    static final int[] colors = new int[]{16711680, 459262, 982274};
    public static int[] bossData = new int[12];
    static final int[] defaultCodes = new int[]{86, 74, 1, 0, 4000, 4000, 0, 0, 30, 40, 0};
    public static int[] extraB = new int[12];
    static final int MAX_SLOT = 5;
    static final int EMPTY = 0;
    static final int KIND_MOVE = 2;
    static final int BRICK = 6;
    static final int MENU_OPTIONS = 7;
    static final int GOAL = 8;
    static int currentIndex = -1;
    static int currentStage = 0;
    static boolean messageVisible = false;
    static int messageTimer = 0;

    static boolean loadGame2() {
        try {
            // The record layout here has to match saveGame field for field, and in the same order.
            // Any field added, dropped or moved on one side has to change on the other, or every
            // later value is read from the wrong offset.
            RecordStore store = RecordStore.openRecordStore("magicShu", false);
            if(store == null) {
                return false;
            }

            // Only record 1 is read. If the store or the record is absent, an exception is thrown
            // and the catch returns false. Fields already read before a failure keep their new
            // values.
            byte[] record = store.getRecord(1);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
            upgradeLevel = stream.readInt();
            experience = stream.readInt();
            audioOn = stream.readInt();
            playerHp = stream.readInt();
            delay = stream.readInt();
            cursorSpeed = stream.readInt();
            enemyMaxHp = stream.readInt();
            attackPower = stream.readInt();
            gold = stream.readInt();

            int index;
            for(index = 0; index < attackValues.length; ++index) {
                attackValues[index] = stream.readInt();
            }

            scriptPage = stream.readInt();
            hp = stream.readInt();
            level = stream.readInt();
            cooldownMax = stream.readInt();
            // actors[1] stores only its position. Index 0 is never saved, and the full per-actor
            // block below starts at index 2.
            actors[1].x = stream.readInt();
            actors[1].y = stream.readInt();

            // NPC states 1 to 14 are read, so 14 ints. Index 0 is not stored.
            for(index = 1; index < 15; ++index) {
                NpcStateTable.setNpcState(index, stream.readInt());
            }

            // There are ten ints per actor, and actorCount must equal the value it had when the
            // game was saved.
            for(index = 2; index < actorCount; ++index) {
                actors[index].x = stream.readInt();
                actors[index].y = stream.readInt();
                actors[index].clock = stream.readInt();
                actors[index].direction2 = stream.readInt();
                actors[index].moveSpeed = stream.readInt();
                actors[index].attack = stream.readInt();
                actors[index].hpTotal = stream.readInt();
                actors[index].hp = stream.readInt();
                actors[index].damageLevel = stream.readInt();
                actorActive[index] = stream.readInt();
            }

            // Only column 0 of each cell row is stored, starting from row 1.
            for(index = 1; index < boxCount; ++index) {
                cells[index][0] = stream.readInt();
            }

            for(index = 0; index < stage3GateOpen.length; ++index) {
                stage3GateOpen[index] = stream.readInt();
            }

            for(index = 0; index < stage9GateOpen.length; ++index) {
                stage9GateOpen[index] = stream.readInt();
            }

            for(index = 0; index < stage10GateOpen.length; ++index) {
                stage10GateOpen[index] = stream.readInt();
            }

            for(index = 0; index < stage11GateOpen.length; ++index) {
                stage11GateOpen[index] = stream.readInt();
            }

            for(index = 0; index < bossData.length; ++index) {
                bossData[index] = stream.readInt();
            }

            for(index = 0; index < extraB.length; ++index) {
                extraB[index] = stream.readInt();
            }

            // bonus is both a saved value and the count of (tile index, top value) pairs that
            // follow. It must therefore equal the number of pairs saveGame wrote.
            bonus = stream.readInt();

            // pairs of tile index and top value
            int tile;
            for(index = 0; index < bonus; ++index) {
                tile = stream.readInt();
                mapTiles[tile] = setTop3(mapTiles[tile], stream.readInt());
            }

            stream.close();
            if(store != null) {
                store.closeRecordStore();
            }

            // gates already opened in the saved game are opened again on the map
            if(stage == 3) {
                // Each stage 3 row holds four coordinate pairs for tileIndex. The first two pairs
                // get the middle field set to 0 and 3, and the last two get the high field set to
                // 0 and 15.
                for(index = 0; index < 5; ++index) {
                    if(stage3GateOpen[index] == 1) {
                        tile = tileIndex(stage3GateTiles[index][0], stage3GateTiles[index][1]);
                        mapTiles[tile] = setMid6(mapTiles[tile], 0);
                        tile = tileIndex(stage3GateTiles[index][2], stage3GateTiles[index][3]);
                        mapTiles[tile] = setMid6(mapTiles[tile], 3);
                        tile = tileIndex(stage3GateTiles[index][4], stage3GateTiles[index][5]);
                        mapTiles[tile] = setHigh5(mapTiles[tile], 0);
                        tile = tileIndex(stage3GateTiles[index][6], stage3GateTiles[index][7]);
                        mapTiles[tile] = setHigh5(mapTiles[tile], 15);
                    }
                }

                return true;
            }

            if(stage == 9) {
                // Stages 9 to 11 use two coordinate pairs per gate, and both tiles get the middle
                // field cleared. The loop bounds 3, 3 and 2 are the lengths of the matching gate
                // arrays.
                for(index = 0; index < 3; ++index) {
                    if(stage9GateOpen[index] == 1) {
                        tile = tileIndex(stage9GateTiles[index][0], stage9GateTiles[index][1]);
                        mapTiles[tile] = setMid6(mapTiles[tile], 0);
                        tile = tileIndex(stage9GateTiles[index][2], stage9GateTiles[index][3]);
                        mapTiles[tile] = setMid6(mapTiles[tile], 0);
                    }
                }

                return true;
            }

            if(stage == 10) {
                for(index = 0; index < 3; ++index) {
                    if(stage10GateOpen[index] == 1) {
                        tile = tileIndex(stage10GateTiles[index][0], stage10GateTiles[index][1]);
                        mapTiles[tile] = setMid6(mapTiles[tile], 0);
                        tile = tileIndex(stage10GateTiles[index][2], stage10GateTiles[index][3]);
                        mapTiles[tile] = setMid6(mapTiles[tile], 0);
                    }
                }

                return true;
            }

            if(stage == 11) {
                for(index = 0; index < 2; ++index) {
                    if(stage11GateOpen[index] == 1) {
                        tile = tileIndex(stage11GateTiles[index][0], stage11GateTiles[index][1]);
                        mapTiles[tile] = setMid6(mapTiles[tile], 0);
                        tile = tileIndex(stage11GateTiles[index][2], stage11GateTiles[index][3]);
                        mapTiles[tile] = setMid6(mapTiles[tile], 0);
                    }
                }

                return true;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * This stores only cursorRow and stage, as two ints in record 1 of "magicmap".
     */
    public static boolean saveMap() {
        RecordStore store = null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(buffer);

        boolean saved;
        try {
            store = RecordStore.openRecordStore("magicmap", true);
            stream.writeInt(cursorRow);
            stream.writeInt(stage);
            byte[] bytes = buffer.toByteArray();
            // Record 1 is overwritten once the store has any record. Otherwise the record is
            // added, and a new store gives its first record ID 1.
            if(store.getNumRecords() > 0) {
                store.setRecord(1, bytes, 0, bytes.length);
            } else {
                store.addRecord(bytes, 0, bytes.length);
            }

            // The try returns true directly. saved is only assigned on the failure path, and the
            // finally block still closes the store.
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
                    // Errors while closing are ignored, so a successful write still reports true.
                    ;
                }
            }

        }

        return saved;
    }

    /**
     * This writes record 1 of "magicShu" in exactly the order loadGame2 reads it.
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
            stream.writeInt(audioOn);
            stream.writeInt(playerHp);
            stream.writeInt(delay);
            stream.writeInt(cursorSpeed);
            stream.writeInt(enemyMaxHp);
            stream.writeInt(attackPower);
            stream.writeInt(gold);

            int index;
            for(index = 0; index < attackValues.length; ++index) {
                stream.writeInt(attackValues[index]);
            }

            stream.writeInt(scriptPage);
            stream.writeInt(hp);
            stream.writeInt(level);
            stream.writeInt(cooldownMax);
            stream.writeInt(actors[1].x);
            stream.writeInt(actors[1].y);

            for(index = 1; index < 15; ++index) {
                stream.writeInt(NpcStateTable.getNpcState(index));
            }

            // Ten ints per actor from index 2 on, matching the loader's per-actor block.
            for(index = 2; index < actorCount; ++index) {
                stream.writeInt(actors[index].x);
                stream.writeInt(actors[index].y);
                stream.writeInt(actors[index].clock);
                stream.writeInt(actors[index].direction2);
                stream.writeInt(actors[index].moveSpeed);
                stream.writeInt(actors[index].attack);
                stream.writeInt(actors[index].hpTotal);
                stream.writeInt(actors[index].hp);
                stream.writeInt(actors[index].damageLevel);
                stream.writeInt(actorActive[index]);
            }

            for(index = 1; index < boxCount; ++index) {
                stream.writeInt(cells[index][0]);
            }

            for(index = 0; index < stage3GateOpen.length; ++index) {
                stream.writeInt(stage3GateOpen[index]);
            }

            for(index = 0; index < stage9GateOpen.length; ++index) {
                stream.writeInt(stage9GateOpen[index]);
            }

            for(index = 0; index < stage10GateOpen.length; ++index) {
                stream.writeInt(stage10GateOpen[index]);
            }

            for(index = 0; index < stage11GateOpen.length; ++index) {
                stream.writeInt(stage11GateOpen[index]);
            }

            for(index = 0; index < bossData.length; ++index) {
                stream.writeInt(bossData[index]);
            }

            for(index = 0; index < extraB.length; ++index) {
                stream.writeInt(extraB[index]);
            }

            // The loader reads back exactly bonus pairs, so bonus has to match the number of tiles
            // written in the loop below.
            stream.writeInt(bonus);

            int topValue;
            // Only tiles whose top value is above 0 are written, as (index, value) pairs. Tiles
            // with a top value of 0 are not restored on load.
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

    public static void resetScreen() {
        GameCanvas.clearActionFlags();
        GameCanvas.resetInput();
    }

    /**
     * currentIndex remembers the last stage announced, so setStage shows the banner only once per
     * stage change. Resetting the timer restarts the display period.
     */
    public static void showMessage() {
        messageVisible = true;
        currentIndex = currentStage;
        messageTimer = 0;
    }

    /**
     * A stage outside 0 to 11 leaves currentStage and the banner unchanged. Re-entering the stage
     * that was last announced shows no message.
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
     * The banner is a black strip 20 pixels high at the top with centred white text. Anchor 20 is
     * Graphics.TOP (16) plus Graphics.LEFT (4). The clip is left limited to this strip.
     */
    public static void drawMessage() {
        if(messageVisible) {
            graphics.setClip(0, 0, GameCanvas.screenWidth, 20);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, 20);
            graphics.setFont(EnginF.font);
            graphics.setColor(255, 255, 255);
            graphics.drawString(message, GameCanvas.screenWidth / 2 - EnginF.font.stringWidth(message) / 2, 4, 20);
            // The timer only advances while the banner is shown, so the banner lasts 16 drawn
            // frames before timer > 15 hides it.
            ++messageTimer;
        }

        if(messageTimer > 15) {
            messageVisible = false;
        }

    }

    /**
     * The full-screen clip is set first, because drawMessage leaves the clip restricted to the top
     * 20 rows.
     */
    public static void drawMap2() {
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(20, 0, 34);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(56, 0, 92);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, 22);
        graphics.setColor(119, 0, 112);

        for(int index = 0; index < hitBoxes2.length; ++index) {
            graphics.drawRect(hitBoxes2[index][0], hitBoxes2[index][1], hitBoxes2[index][2], hitBoxes2[index][3]);
        }

        graphics.setColor(243, 164, 255);
        graphics.drawString(stageNames[stage], GameCanvas.screenWidth / 2 - EnginF.font.stringWidth(stageNames[stage]) / 2, 2, 20);
        graphics.setColor(255, 255, 0);
        // the player blinks on the map
        if(frame % 2 == 0) {
            // Pixel coordinates divided by 16 give one screen pixel per tile, offset by this
            // stage's rectangle origin. For example, x = 320 lands 20 pixels right of
            // hitBoxes2[stage][0].
            graphics.fillRect(actors[1].x / 16 + hitBoxes2[stage][0], actors[1].y / 16 + hitBoxes2[stage][1], 1, 1);
        }

        for(int index = 2; index < actorCount; ++index) {
            // Only actors with actorActive set to 1 are drawn, and only on even frames. Their
            // colour comes from colors[colorIndex], so colorIndex must be 0 to 2.
            if(actorActive[index] == 1 && frame % 2 == 0) {
                graphics.setColor(colors[actors[index].colorIndex]);
                graphics.fillRect(actors[index].x / 16 + hitBoxes2[stage][0], actors[index].y / 16 + hitBoxes2[stage][1], 1, 1);
            }
        }

        graphics.setColor(30, 255, 0);

        for(int index = 0; index < spawnPoints.length; ++index) {
            graphics.fillRect(spawnPoints[index][0], spawnPoints[index][1], 1, 1);
        }

    }

    /**
     * This runs loadStage on its own thread, not on the caller's thread.
     */
    public static class GameThread extends Thread {
        public void run() {
            GameState.loadStage();
        }
    }

    public static class Unit {
        public int state;
        int x;
        int y;
        int hpTotal;
        int hp;
        int attack;
        int damageLevel;
        int colorIndex;
        int exp;
        int level;
        int moveSpeed;
        int attackSpeed;
        int lifetime;
        int slot;
        int aiMode;
        int cooldown;
        int clock;
        public int command;
        public int direction2;
        public int direction;
        int tag;
        private int counter = 0;
        public static final int CELL = 16;
        public static final int SIZE_H = 16;

        /**
         * This resets direction to 7 and aiMode to 0, and starts clock at EnginF.randomInt(100).
         * state becomes 1.
         */
        public void setPosition(int command, int x, int y, int direction2) {
            this.state = 1;
            this.command = command;
            this.x = x;
            this.y = y;
            this.direction2 = direction2;
            this.direction = 7;
            this.aiMode = 0;
            this.clock = EnginF.randomInt(100);
        }

        /**
         * This assigns direction as well, so calling it after setPosition replaces the 7 that
         * setPosition set.
         */
        public void setStats(int hpTotal, int hp, int attack, int damageLevel, int direction, int colorIndex, int exp, int level, int moveSpeed, int attackSpeed, int lifetime) {
            this.hpTotal = hpTotal;
            this.hp = hp;
            this.attack = attack;
            this.damageLevel = damageLevel;
            this.direction = direction;
            this.colorIndex = colorIndex;
            this.exp = exp;
            this.level = level;
            this.moveSpeed = moveSpeed;
            this.attackSpeed = attackSpeed;
            this.lifetime = lifetime;
        }
    }
}
