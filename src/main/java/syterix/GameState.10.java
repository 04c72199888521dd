package syterix;

import javax.microedition.lcdui.Graphics;

public class GameState {
    public static final int TILE_SIZE = 16;
    public static int mapWidth = 0;
    public static int mapHeight = 0;
    public static int[][] cells;
    public static GameThread gameThread = null;
    public static int lastEvent = 0;
    public static int[] mapTiles;                         // map tiles, indexed through tileIndex(col, row)
    static Graphics graphics;
    static int delay = 100;

    static String[] menuLabels = {"继  续", "状  态", "任  务", "存  档", "读  档", "音  效", "帮  助", "退  出"};
    public static String[] soundLabels = {"开启音效", "关闭音效"};
    public static int cameraX = 0;
    public static int cameraY = 0;
    static final int[] colors = {0xff0000, 0x0701FE, 0x0EFD02};
    static final int[] defaultCodes = {0x56, 0x4A, 1, 0, 4000, 4000, 0, 0, 30, 40, 0};
    static final int EMPTY = 0;
    static final int KIND_MOVE = 2;
    static final int BRICK = 6;
    static final int MENU_OPTIONS = 7;
    static final int GOAL = 8;

    public static class Unit {
        public int state;
        int x;
        int y;
        int hpTotal;
        int hp;
        int attack;
        int damageLevel;
        int colorIndex;
        int slot;
        int aiMode;
        public int command;
        public int direction2;
        public int facing;
        private int direction = 0;
        public static final int CELL = 16;

        public void draw() {
            if (this.command == 46) {
                GameState.drawEffect(this.aiMode, this.x, this.y, 0);
            } else {
                // Commands 47 and 48 draw frame 1, and 49 and 50 draw frame 2. Command 46 draws
                // frame 0 with no bar.
                GameState.drawEffect(this.aiMode, this.x, this.y, (this.command - 47) / 2 + 1);
                // The clip is reset to the full screen so the bar is not cut by an earlier clip.
                GameState.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // colorIndex must be 0, 1 or 2.
                GameState.graphics.setColor(GameState.colors[this.colorIndex]);
                // hp must be nonzero. For example, hpTotal 50 and hp 100 give a width of 50 * 30 /
                // 100 = 15 pixels, placed 15 left of and 35 above the unit.
                GameState.graphics.fillRect((GameState.toViewX(this.x - 15)), GameState.toViewY(this.y + -35), this.hpTotal * 30 / this.hp, 3);
            }
        }

        public int getDirection() {
            return this.direction;
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }

        public boolean canOccupy(int x, int y) {
            // The box reaches one tile past the unit on every side. For x = 40 it gives minX 1 and
            // maxX 3. For x = 48 it gives minX 1 and maxX 4.
            int minX = (x - 16 / 2) / 16 - 1;
            int maxX = (x + 16 / 2 - 1) / 16 + 1;
            int minY = (y - 16 / 2) / 16 - 1;
            int maxY = (y + 16 / 2 - 1) / 16 + 1;
            int flag = this.command == 46 ? 1 : 0;
            // The bounds test covers the enlarged box, so a unit must stay at least one tile clear
            // of each map edge.
            if (minX < 0 || maxX >= GameState.mapWidth || minY < 0 || maxY >= GameState.mapHeight) {
                return false;
            }
            for (int col = minX; col <= maxX; col++) {
                for (int row = minY; row <= maxY; row++) {
                    // only the tiles strictly inside the surrounding box are tested
                    if (col > minX && col < maxX && row > minY && row < maxY) {
                        int mapTile = GameState.mapTiles[GameState.tileIndex(col, row)];
                        int eventId = GameState.getLow5(mapTile);
                        // Event ids from 1 to lastEvent block. Zero and ids above lastEvent do
                        // not.
                        if (eventId > 0 && eventId <= GameState.lastEvent) {
                            return false;
                        }
                        if (GameState.getMid6(mapTile) > 0) {
                            // Mid6 value 1 blocks only while cells[getSub5(tile)][0] is 1. Any
                            // other nonzero value always blocks.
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

        public int findWallKick() {
            int kickResult = 0;
            // Tries two diagonal cells one tile away. Returns 1 if the first is free, 2 if only
            // the second is, and 0 otherwise.
            switch (this.direction2) {
                case 1:
                    if (canOccupy(this.x - 16, this.y - 16)) {
                        kickResult = 1;
                    } else if (canOccupy(this.x - 16, this.y + 16)) {
                        kickResult = 2;
                    }
                    return kickResult;
                case 2:
                    if (canOccupy(this.x + 16, this.y - 16)) {
                        kickResult = 1;
                    } else if (canOccupy(this.x - 16, this.y - 16)) {
                        kickResult = 2;
                    }
                    return kickResult;
                case 3:
                    if (canOccupy(this.x + 16, this.y - 16)) {
                        kickResult = 1;
                    } else if (canOccupy(this.x + 16, this.y + 16)) {
                        kickResult = 2;
                    }
                    return kickResult;
                case 4:
                    if (canOccupy(this.x + 16, this.y + 16)) {
                        kickResult = 1;
                    } else if (canOccupy(this.x - 16, this.y + 16)) {
                        kickResult = 2;
                    }
                    return kickResult;
                default:
                    return 0;
            }
        }

        public int move(int i, int j)                           //单元移动
        {
            boolean flag = false;
            // Returns -1 unless state is 2, 1 after a turn, 2 when the target is blocked, and 0
            // after a move.
            if (this.state != 2) {
                return -1;
            }
            // A changed heading only turns the unit and returns 1 without moving. Direction 1 maps
            // to direction2 2, 2 to 4, 3 to 1, and 4 to 3. Any other direction leaves direction2
            // unchanged and goes on to move.
            switch (this.direction) {
                case 1:
                    boolean tempDirection = this.direction2 != 2;
                    this.direction2 = 2;
                    flag = tempDirection;
                    break;
                case 2:
                    boolean tempDirection1 = this.direction2 != 4;
                    this.direction2 = 4;
                    flag = tempDirection1;
                    break;
                case 3:
                    boolean tempDirection2 = this.direction2 != 1;
                    this.direction2 = 1;
                    flag = tempDirection2;
                    break;
                case 4:
                    boolean tempDirection3 = this.direction2 != 3;
                    this.direction2 = 3;
                    flag = tempDirection3;
                    break;
            }
            if (flag) {
                return 1;
            }
            // The step is scaled by facing.
            int targetX = this.x + i * this.facing;
            int targetY = this.y + j * this.facing;
            if (!canOccupy(targetX, targetY)) {
                return 2;
            }
            this.x += i * this.facing;
            this.y += j * this.facing;
            return 0;
        }
    }

}
