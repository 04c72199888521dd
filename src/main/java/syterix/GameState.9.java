package syterix;
import javax.microedition.lcdui.Image;

public class GameState {
    public static final int TILE_SIZE = 16;

    public static class GameThread extends Thread
    {
        /**
         * Runs loadStage on this thread, so stage loading happens off whichever thread starts it.
         */
        public void run()
        {
            GameState.loadStage();
        }
    }

    public static final int CMD_CAST_FIRE = 47;
    public static int actorCount = 0;
    public static int[] actorActive;
    /**
     * Attack loops start at index 2. Index 1 is the unit whose hits lower playerHp, and 0 is not
     * scanned by them.
     */
    public static Unit[] actors;
    static int frame;
    static int boxCount = 0;
    /**
     * Each row is kind, x, y, with x and y in pixels. Kind 1 turns into ITEM when struck.
     */
    public static int[][] cells;
    public static int[] mapTiles;
    public static int bonusCount = 0;
    public static int gameState;
    public static int level = 0;
    static int upgradeLevel;
    static int experience;
    static int playerHp = 100;
    /**
     * 21 thresholds. Besides any level lookup, the last entry doubles as the experience ceiling in
     * the death branches of update.
     */
    static final int[] levelExpTable = { 0, 70, 140, 240, 360, 480, 600, 800, 1000, 1300, 1700, 2200, 2800, 3400, 4100, 4800, 5600, 6400, 7200, 8000, 9999 };
    /**
     * Indices 0..2 are base swing damage per level. Index 3 is a bonus added to every swing. Index
     * 0 shrinks at random on level 0 hits, so this array is mutable state and not a constant
     * table.
     */
    static int[] attackValues = { 15, 20, 20, 0 };
    static int delay = 100;
    static int attackPower = 6;
    /**
     * Spent as a resource by level 1 hits and by the casts in states 7 and 8. No shown code lets
     * it go below 0.
     */
    static int cursorSpeed = 100;
    /**
     * Values 9 and 11 enable the extra swing targets held in extraA and extraB.
     */
    static int stage = 0;
    static String[] menuLabels = { "\u7ee7  \u7eed", "\u72b6  \u6001", "\u4efb  \u52a1", "\u5b58  \u6863", "\u8bfb  \u6863", "\u97f3  \u6548", "\u5e2e  \u52a9", "\u9000  \u51fa" };
    public static String[] soundLabels = { "\u5f00\u542f\u97f3\u6548", "\u5173\u95ed\u97f3\u6548" };
    public static int cameraY = 0;
    public static Image[] effectImages = new Image[6];
    /**
     * Only some slots are used here: 0 gates the stage 9 target (hits apply only while it is 0), 1
     * and 2 hold its position, 3 its HP and 10 its defense.
     */
    public static int[] extraA = new int[12];
    static final int[] defaultCodes = { 86, 74, 1, 0, 4000, 4000, 0, 0, 30, 40, 0 };
    /**
     * Only some slots are used here: 0 gates the stage 11 target, 1 and 2 hold its position, 5 its
     * HP and 9 its defense.
     */
    public static int[] extraB = new int[12];
    static final int EMPTY = 0;
    static final int ITEM = 2;
    static final int MENU_EXIT = 7;
    /**
     * Matches the eight menuLabels entries; MENU_EXIT is the last index.
     */
    static final int MENU_COUNT = 8;
    public static int actionTicks = 0;
    /**
     * Reset to 0 when a command 46 unit is hit and raised by one each update of such a unit.
     */
    public static int alertLevel = 0;
    /**
     * Set by the state 7 cast and cleared by the state 8 cast.
     */
    public static boolean autoMode = false;

    public static class Unit
    {
        public int state;
        int x;
        int y;
        /**
         * This unit's index into actorActive, cleared when its death sequence finishes.
         */
        int slot;
        int hpTotal;
        /**
         * Counts ticks within the current attack, hit or death sequence and is reset to 0 when
         * that sequence ends.
         */
        int cooldown;
        int colorIndex;
        int moveSpeed;
        int elapsed;
        int aiMode;
        int attack;
        public int command;
        int clock;
        /**
         * Facing: 1 is -x, 2 is -y, 3 is +x, 4 is +y, as the projectile offsets and hit tests use
         * it.
         */
        public int direction2;
        /**
         * Subtracted from incoming swing damage before HP is reduced.
         */
        int damageLevel = 0;
        private int direction = 0 ;

        /**
         * Runs one tick for a unit. It first consumes a pending direction, then advances the
         * animation or attack logic for the unit's command range. The second part reads and writes
         * shared GameState statics.
         */
        public void update()
        {
            int nmsl;
            int board_bak;

            // 执行待处理的移动指令，被挡住时尝试侧向绕开
            if ((state != 5) && (state != 6) && (state != 4)){
                // On a tick with no pending direction (case 0), any state other than 4, 5 or 6
                // drops back to 1. So states 2, 3, 7 and 8 last only as long as input keeps
                // coming. Attack, hit and death sequences are never cut short by input.
                switch (direction)
                {
                    case 0:
                        state = 1;
                        break;
                    case 1:
                        state = 2;
                        board_bak = move(0, -1);
                        // When the move returns 2 a sidestep is tried. After a vertical move, a
                        // findWallKick result of 1 steps +x and 2 steps -x. After a horizontal
                        // move, 1 steps -y and 2 steps +y. Any other result leaves the unit where
                        // it stopped.
                        if (board_bak == 2)
                        {
                            nmsl = findWallKick();
                            switch (nmsl)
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
                        board_bak = move(0, 1);
                        if (board_bak == 2)
                        {
                            nmsl = findWallKick();
                            switch (nmsl)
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
                        board_bak = move(-1, 0);
                        if (board_bak == 2)
                        {
                            nmsl = findWallKick();
                            switch (nmsl)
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
                        board_bak = move(1, 0);
                        if (board_bak == 2)
                        {
                            nmsl = findWallKick();
                            switch (nmsl)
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

            // Each command range uses its own set of aiMode pose numbers. A value means something
            // only within the branch that set it.
            if (command == 46)
            {
                switch(state){
                    case 1:
                    case 3:
                        switch(direction2){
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
                        // The walk cycles on frame % 4 through three poses per facing, returning
                        // to the standing pose on odd steps. For example, facing 3 shows 7, 8, 9,
                        // 8.
                        if(frame % 4 < 1){
                            switch(direction2){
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
                            switch(direction2){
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
                            switch(direction2){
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
                            switch(direction2){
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
                        this.cooldown = this.cooldown + 1;
                        int atk_x = 0;
                        int atk_y = 0;
                        // Damage is applied only on the first tick of the swing (cooldown 1). Tick
                        // 2 shows the recovery pose, and tick 3 returns to state 1. Each swing
                        // therefore resolves its hits exactly once.
                        if(this.cooldown == 1){
                            switch(direction2){
                                case 1:
                                    // The swing pose is offset by level times 4. At level 0 the
                                    // poses are 13..16, at level 1 they are 17..20, and at level 2
                                    // they are 21..24. For example, level 1 facing 1 gives 19.
                                    aiMode = 15 + (level*4);
                                    // The hitbox is 45 by 20 when facing along x (1 or 3) and 20
                                    // by 45 when facing along y (2 or 4). The comparison on the
                                    // box's x or y keeps only targets on the facing side.
                                    atk_x = 45;
                                    atk_y = 20;
                                    // Index 0 of cells is never tested; scanning starts at 1 and
                                    // stops before boxCount. Only kind 1 entries react. Setting
                                    // them to ITEM first means a box converts once, even if a
                                    // later swing overlaps it.
                                    for(int t_id = 1;t_id < boxCount;t_id++){
                                        if((cells[t_id][1] <= this.x) && (EnginF.inRange(this.x, this.y, cells[t_id][1], cells[t_id][2], atk_x, atk_y))){
                                            if(cells[t_id][0] == 1){
                                                // Box coordinates are stored in pixels, so they are
                                                // divided by TILE_SIZE to find the map tile that
                                                // receives the drop.
                                                int tileIn = tileIndex(cells[t_id][1] / TILE_SIZE, cells[t_id][2] / TILE_SIZE);
                                                cells[t_id][0] = ITEM;
                                                mapTiles[tileIn] = setTop3(mapTiles[tileIn],EnginF.randomInt(4) + 1);
                                                bonusCount = bonusCount + 1;
                                            }
                                        }
                                    }
                                    break;
                                case 2:
                                    aiMode = 14 + (level*4);
                                    atk_x = 20;
                                    atk_y = 45;
                                    for(int t_id = 1;t_id < boxCount;t_id++){
                                        if((cells[t_id][2] <= this.y) && (EnginF.inRange(this.x, this.y, cells[t_id][1], cells[t_id][2], atk_x, atk_y))){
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
                                    aiMode = 16 + (level*4);
                                    atk_x = 45;
                                    atk_y = 20;
                                    for(int t_id = 1;t_id < boxCount;t_id++){
                                        if((cells[t_id][1] >= this.x) && (EnginF.inRange(this.x, this.y, cells[t_id][1], cells[t_id][2], atk_x, atk_y))){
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
                                    aiMode = 13 + (level*4);
                                    atk_x = 20;
                                    atk_y = 45;
                                    for(int t_id = 1;t_id < boxCount;t_id++){
                                        if((cells[t_id][2] >= this.y) && (EnginF.inRange(this.x, this.y, cells[t_id][1], cells[t_id][2], atk_x, atk_y))){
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

                            if(level == 0){
                                for(int t_id = 2;t_id < actorCount;t_id++){
                                    if((actorActive[t_id] == 1) && (actors[t_id].colorIndex < 2)){
                                        // Operator precedence groups this as (facing side AND in
                                        // range) OR (same coordinates). A unit standing exactly on
                                        // the attacker's x and y is hit whatever the facing or
                                        // range. This also holds when direction2 is outside 1..4
                                        // and atk_x and atk_y stay 0.
                                        if((((actors[t_id].y <= this.y) && (this.direction2 == 2)) || ((actors[t_id].y >= this.y) && (this.direction2 == 4)) || ((actors[t_id].x <= this.x) && (this.direction2 == 1)) || ((actors[t_id].x >= this.x) && (this.direction2 == 3))) && (EnginF.inRange(this.x, this.y, actors[t_id].x, actors[t_id].y, atk_x, atk_y)) || ((actors[t_id].y == this.y) && (actors[t_id].x == this.x))){
                                            if((actors[t_id].state != 5) && (actors[t_id].state != 6)){
                                                // At level 0 each landed hit may randomly lower
                                                // attackValues[0] by one. It never goes below 0, so
                                                // level 0 damage can wear down to just the
                                                // attackValues[3] bonus.
                                                if(EnginF.randomInt(25) == 1){
                                                    if(attackValues[0] > 0){
                                                        attackValues[0] = attackValues[0] - 1;
                                                    }
                                                }
                                                actors[t_id].state = 5;
                                                // Damage is attackValues[level] plus the shared
                                                // bonus in attackValues[3], reduced by the target's
                                                // damageLevel. For example, 20 + 0 against
                                                // damageLevel 5 gives 15. The same expression is
                                                // evaluated again for addEvent, so the shown number
                                                // matches the HP taken.
                                                actors[t_id].hpTotal = subtractNonNegative(actors[t_id].hpTotal, subtractNonNegative(attackValues[level] + attackValues[3], actors[t_id].damageLevel));
                                                addEvent(actors[t_id].x - 15, actors[t_id].y - 15, subtractNonNegative(attackValues[level] + attackValues[3], actors[t_id].damageLevel), 0);
                                            }
                                        }
                                    }
                                }
                            }else if(level == 1){
                                for(int t_id = 2;t_id < actorCount;t_id++){
                                    if((actorActive[t_id] == 1) && (actors[t_id].colorIndex < 2)){
                                        if((((actors[t_id].y <= this.y) && (this.direction2 == 2)) || ((actors[t_id].y >= this.y) && (this.direction2 == 4)) || ((actors[t_id].x <= this.x) && (this.direction2 == 1)) || ((actors[t_id].x >= this.x) && (this.direction2 == 3))) && (EnginF.inRange(this.x, this.y, actors[t_id].x, actors[t_id].y, atk_x, atk_y)) || ((actors[t_id].y == this.y) && (actors[t_id].x == this.x))){
                                            // At level 1 a swing lands only while cursorSpeed is
                                            // above 0. Each landed hit may randomly spend one
                                            // point of it. Once it reaches 0, this level's swings
                                            // stop hurting actors but still break boxes and hit
                                            // stage targets.
                                            if((actors[t_id].state != 5) && (actors[t_id].state != 6) && (cursorSpeed > 0)){
                                                if(EnginF.randomInt(30) == 1){
                                                    cursorSpeed = cursorSpeed - 1;
                                                }
                                                actors[t_id].state = 5;
                                                actors[t_id].hpTotal = subtractNonNegative(actors[t_id].hpTotal, subtractNonNegative(attackValues[level] + attackValues[3], actors[t_id].damageLevel));
                                                addEvent(actors[t_id].x - 15, actors[t_id].y - 15, subtractNonNegative(attackValues[level] + attackValues[3], actors[t_id].damageLevel), 0);
                                            }
                                        }
                                    }
                                }
                            }else {
                                for(int t_id = 2;t_id < actorCount;t_id++){
                                    // From level 2 upward the swing hits only units with
                                    // colorIndex 2 or more. Levels 0 and 1 hit only those below 2.
                                    // level must stay within 0..2: 3 would read the bonus slot as
                                    // base damage, and 4 or more would overflow attackValues.
                                    if((actorActive[t_id] == 1) && (actors[t_id].colorIndex >= 2)){
                                        if((((actors[t_id].y <= this.y) && (this.direction2 == 2)) || ((actors[t_id].y >= this.y) && (this.direction2 == 4)) || ((actors[t_id].x <= this.x) && (this.direction2 == 1)) || ((actors[t_id].x >= this.x) && (this.direction2 == 3))) && (EnginF.inRange(this.x, this.y, actors[t_id].x, actors[t_id].y, atk_x, atk_y)) || ((actors[t_id].y == this.y) && (actors[t_id].x == this.x))){
                                            if((actors[t_id].state != 5) && (actors[t_id].state != 6)){
                                                actors[t_id].state = 5;
                                                actors[t_id].hpTotal = subtractNonNegative(actors[t_id].hpTotal, subtractNonNegative(attackValues[level] + attackValues[3], actors[t_id].damageLevel));
                                                addEvent(actors[t_id].x - 15, actors[t_id].y - 15, subtractNonNegative(attackValues[level] + attackValues[3], actors[t_id].damageLevel), 0);
                                            }
                                        }
                                    }
                                }
                            }
                            // 关卡实体攻击
                            if((stage == 9) && (extraA[0] == 0)){
                                // The stage 9 target uses a fixed 30 by 45 range and no facing
                                // test, so it can be hit from behind. Its defense is in extraA[10]
                                // and its HP in extraA[3].
                                if(EnginF.inRange(this.x, this.y, extraA[1],extraA[2], 30, 45)){
                                    int c_hp = subtractNonNegative(attackValues[level] + attackValues[3], extraA[10]);
                                    extraA[3] = subtractNonNegative(extraA[3], c_hp);
                                    addEvent(extraA[1] - 15, extraA[2] - 15, c_hp, 0);
                                }
                            }
                            if((stage == 11) && (extraB[0] == 0)){
                                // Unlike stage 9, the stage 11 target needs the facing side and
                                // uses this swing's hitbox. Its defense is in extraB[9] and its HP
                                // in extraB[5].
                                if((((extraB[2] <= this.y) && (this.direction2 == 2)) || ((extraB[2] >= this.y) && (this.direction2 == 4)) || ((extraB[1] <= this.x) && (this.direction2 == 1)) || ((extraB[1] >= this.x) && (this.direction2 == 3))) && (EnginF.inRange(this.x, this.y, extraB[1],extraB[2], atk_x, atk_y))){
                                    int c_hp = subtractNonNegative(attackValues[level] + attackValues[3], extraB[9]);
                                    extraB[5] = subtractNonNegative(extraB[5], c_hp);
                                    addEvent(extraB[1] - 15, extraB[2] - 15, c_hp, 0);
                                }
                            }
                        }else if(this.cooldown == 2){
                            switch(direction2){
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
                    // A hit lasts one tick. It clears alertLevel, and the increment after this
                    // switch leaves alertLevel at 1.
                    case 5:
                        aiMode = 0;
                        alertLevel = 0;
                        state = 1;
                        break;
                    case 6:
                        this.cooldown = this.cooldown + 1;
                        // Death shows the standing pose on ticks 1 and 3 and pose 0 on ticks 2 and
                        // 4. On tick 5 cooldown is reset and gameState becomes 8. This unit's slot
                        // is not cleared here, unlike the other commands.
                        if(this.cooldown < 5){
                            if(this.cooldown == 3 || this.cooldown == 1){

                                switch(direction2){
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
                        // example, upgradeLevel 7 costs 18. When cursorSpeed is short nothing is
                        // spent and the state lapses to 1 on the next idle tick.
                        if((cursorSpeed - 15 - (upgradeLevel / 2)) >= 0){
                            cursorSpeed = (cursorSpeed - 15 - (upgradeLevel / 2));
                            autoMode = true;
                            gameState = 3;
                        }
                        break;
                    case 8:
                        aiMode = 29;
                        // Same rule with a base cost of 28. This one clears autoMode instead of
                        // setting it.
                        if((cursorSpeed - 28 - (upgradeLevel / 2)) >= 0){
                            cursorSpeed = (cursorSpeed - 28 - (upgradeLevel / 2));
                            autoMode = false;
                            gameState = 3;
                        }
                        break;
                    default:
                        break;
                }
                // alertLevel counts command 46 updates since the last hit taken.
                alertLevel = alertLevel + 1;

            }else if((command >= CMD_CAST_FIRE) && (command <= 50)){
                this.elapsed = this.elapsed + 1;
                switch(state){
                    case 1:		//站立
                        switch(direction2){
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
                        // This branch animates on the unit's own clock and not on the shared
                        // frame, swapping poses every two clock steps.
                        if((clock % 4) < 2){
                            switch(direction2){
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
                            switch(direction2){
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

                    case 5:
                        this.cooldown = this.cooldown + 1;
                        // The hit plays three poses in a row from a base chosen by facing. Facing
                        // 1 gives 18..20, 2 gives 12..14, 3 gives 15..17 and 4 gives 9..11. On the
                        // fourth tick it returns to state 1.
                        if(this.cooldown <= 3){
                            switch(direction2){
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
                    case 6:
                        this.cooldown = this.cooldown + 1;
                        if(this.cooldown == 1){
                            aiMode = 0;
                        }else if(this.cooldown == 2){
                            switch(direction2){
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
                            // 9990 plus moveSpeed 10 gives 10000, which is not below 9999, so
                            // experience stays 9990. Appending to levelExpTable moves this cap.
                            if((experience + this.moveSpeed) < levelExpTable[(levelExpTable.length - 1)]){
                                experience = experience + this.moveSpeed;
                            }
                            // Order matters. Experience is credited, the slot is cleared in
                            // actorActive, and cooldown and state are reset to 0 and 1 before the
                            // drop is written. The Unit object is left in a neutral state.
                            actorActive[this.slot] = 0;
                            this.cooldown = 0;
                            state = 1;

                            // The drop goes on the tile under the unit's pixel position, divided
                            // by TILE_SIZE. For example, x 37 and y 50 give column 2, row 3.
                            // bonusCount is raised once per drop.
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
                        switch(direction2){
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
                        // Facings 1 and 2 share poses, as do 3 and 4, and the walk alternates
                        // every clock step.
                        if((clock % 2) < 1){
                            switch(direction2){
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
                            switch(direction2){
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
                        // The hit shows poses 5..7 for facings 1 and 2 and poses 8..10 for facings
                        // 3 and 4.
                        if(this.cooldown <= 3){
                            switch(direction2){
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
                            switch(direction2){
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
                            if((experience + this.moveSpeed) < levelExpTable[(levelExpTable.length - 1)]){
                                experience = experience + this.moveSpeed;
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
                        switch(direction2){
                            case 1:
                                spawnProjectile(command, direction2, attack, 8, 3, this.x - 10, this.y);
                                break;
                            case 2:
                                spawnProjectile(command, direction2, attack, 8, 3, this.x, this.y - 10);
                                break;
                            case 3:
                                spawnProjectile(command, direction2, attack, 8, 3, this.x + 10, this.y);
                                break;
                            case 4:
                                spawnProjectile(command, direction2, attack, 8, 3, this.x, this.y + 10);
                                break;
                            default:
                                break;
                        }
                        // Returning to state 1 in the same tick means each entry into state 4
                        // yields exactly one projectile.
                        state = 1;
                        break;
                    case 5:
                        this.cooldown = this.cooldown + 1;
                        if(this.cooldown <= 3){
                            // The hit poses are 2..4 whatever the facing.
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
                            if((experience + this.moveSpeed) < levelExpTable[(levelExpTable.length - 1)]){
                                experience = experience + this.moveSpeed;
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
                        switch(direction2){
                            case 1:
                            // Unlike commands 51 to 56, facings 1 and 4 share poses here, as do 2
                            // and 3.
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
                            switch(direction2){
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
                            switch(direction2){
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
                            switch(direction2){
                                case 1:
                                    aiMode = 3;
                                    // actors[1] is hit only when it is on the facing side, within
                                    // 25 by 25, while gameState is not 3 and actors[1] is not in
                                    // state 4, 5 or 6. So a cast that sets gameState to 3, or
                                    // being mid-swing, protects it.
                                    if((actors[1].x < this.x) && (EnginF.inRange(this.x, this.y, actors[1].x, actors[1].y, 25, 25)) && (gameState != 3) && (actors[1].state != 4) && (actors[1].state != 5) && (actors[1].state != 6)){
                                        actors[1].state = 5;
                                        // The hit costs playerHp the unit's attack minus
                                        // attackPower. For example, attack 10 against attackPower
                                        // 6 takes 4. Setting actors[1].state to 5 first keeps the
                                        // other facings and units from stacking a second hit in
                                        // the same tick.
                                        playerHp = subtractNonNegative(playerHp, subtractNonNegative(attack, attackPower));
                                        addEvent(actors[1].x - 15, actors[1].y - 15, subtractNonNegative(attack, attackPower), 0);
                                    }
                                    break;
                                case 2:
                                    aiMode = 7;
                                    if((actors[1].y < this.y) && (EnginF.inRange(this.x, this.y, actors[1].x, actors[1].y, 25, 25)) && (gameState != 3) && (actors[1].state != 4) && (actors[1].state != 5) && (actors[1].state != 6)){
                                        actors[1].state = 5;
                                        playerHp = subtractNonNegative(playerHp, subtractNonNegative(attack, attackPower));
                                        addEvent(actors[1].x - 15, actors[1].y - 15, subtractNonNegative(attack, attackPower), 0);
                                    }
                                    break;
                                case 3:
                                    aiMode = 7;
                                    if((actors[1].x > this.x) && (EnginF.inRange(this.x, this.y, actors[1].x, actors[1].y, 25, 25)) && (gameState != 3) && (actors[1].state != 4) && (actors[1].state != 5) && (actors[1].state != 6)){
                                        actors[1].state = 5;
                                        playerHp = subtractNonNegative(playerHp, subtractNonNegative(attack, attackPower));
                                        addEvent(actors[1].x - 15, actors[1].y - 15, subtractNonNegative(attack, attackPower), 0);
                                    }
                                    break;
                                case 4:
                                    aiMode = 3;
                                    if((actors[1].y > this.y) && (EnginF.inRange(this.x, this.y, actors[1].x, actors[1].y, 25, 25)) && (gameState != 3) && (actors[1].state != 4) && (actors[1].state != 5) && (actors[1].state != 6)){
                                        actors[1].state = 5;
                                        playerHp = subtractNonNegative(playerHp, subtractNonNegative(attack, attackPower));
                                        addEvent(actors[1].x - 15, actors[1].y - 15, subtractNonNegative(attack, attackPower), 0);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }else if(this.cooldown == 2){
                            switch(direction2){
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
                    case 5:
                        // A hit lasts one tick and also clears elapsed.
                        aiMode = 0;
                        this.elapsed = 0;
                        state = 1;
                        break;
                    case 6:
                        this.cooldown = this.cooldown + 1;
                        if(this.cooldown == 1){
                            aiMode = 0;
                        }else if(this.cooldown == 2){
                            switch(direction2){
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
                            if((experience + this.moveSpeed) < levelExpTable[(levelExpTable.length - 1)]){
                                experience = experience + this.moveSpeed;
                            }
                            actorActive[this.slot] = 0;
                            this.cooldown = 0;
                            state = 1;

                            int tileIn = tileIndex(this.x / TILE_SIZE, this.y / TILE_SIZE);
                            mapTiles[tileIn] = setTop3(mapTiles[tileIn], (EnginF.randomInt(4) + 1));
                            bonusCount = bonusCount + 1;
                        }

                        this.cooldown = this.cooldown + 1;
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
