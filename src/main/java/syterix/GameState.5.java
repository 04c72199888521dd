package syterix;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameState {

    /**
     * KIND_MOVE cells are switched to 3 by updateProjectiles on every tick, so a cell stays at
     * this kind for at most one update.
     */
    static final int KIND_PLAYER = 0, KIND_MOVE = 2;

    static final int BRICK = 6;
    static final int KIND_DOOR = 7;
    static final int GOAL = 8;
    public static int gameState;

    public static boolean soundOn;

   /**
    * Copied once when the class is initialised, so GameCanvas.screenHeight must already hold its
    * final value before GameState is first touched; later changes are not seen here.
    */
   public static final int SCREEN_HEIGHT = GameCanvas.screenHeight;

   public static Unit[] actors;

   static int frame;
   static int boxCount = 0;
   public static int actorCount = 0;

     public static int[] mapTiles;
    public static int mapWidth = 0;

   public static int[][] cells;
    public static Vector effectList = new Vector(3, 1);
    public static Vector spriteList = new Vector(3, 1);

   public static int[] actorActive;

   public static GameThread goGameThread = null;

     public static int viewBottom;
     public static int viewLeft;
     public static int viewTop;
     public static int viewRight;

     public static String[] soundLabels = {"开启音效", "关闭音效"};
     static String[] menuLabels = {"继  续", "状  态", "任  务", "存  档", "读  档",
             "音  效", "帮  助", "退  出"};

     static int gold = 0;
     static int HP = 100;
     static int  [] Att={15,20,20,0};
     static int maxHP = 100;
     static int  protect=6;
     static int  MP=100;
     static int  IMP=100;
     static int  EXP;
     static int  NEXP;
     /**
      * Values below are indexed by position elsewhere; keep the order when adding entries.
      */
     static final int[] INITIAL_STATS = {86, 74, 1, 0, 4000, 4000, 0, 0, 30, 40, 0};
      static int animDelay = 0;

      public static final int CTYPE_BOX = 1;

     static boolean showMessage = false;
     static String message;
     static int messageTimer = 0;
     static int upgradeLevel;
     public static int level = 0;
     static int stage = 0;
     public static int hp = 0;
     public static int cooldownMax = 0;
     public static int loadProgress = 0;
     public static int lastEvent = 0;
     public static int cameraX = 0;
     public static int cameraY = 0;

     static Graphics graphics;

     public static Image[] smallIcons = new Image[2];
     public static Image[] spriteImages = new Image[15];
     public static Image[] fxImages;
     public static Image[] panelImages = new Image[6];
     static Image[] menuIcons = new Image[4];
     public static Image[] itemImages = new Image[14];

     public static final String CHARSET = ".0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnop";
     public static final String[] elementNames = {"火", "冰", "雷"};
     public static final String[] weaponNames = {"钢  剑", "炎龙剑", "修冥剑"};
     public static final int[] palette = {16580352, 4980716, 4587268};
     /**
      * Indexed by menuType to pick the dialog portrait in itemImages, so menuType must stay below
      * 16; types 0 to 2 share image 0.
      */
     static final int[] imageIndexMap = {0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};

  /**
   * Runs loadStage off the UI thread so the loading screen (states 20 and 21) can keep repainting
   * while it works.
   */
  public static class GameThread extends Thread {

    public void run() {

      loadStage();
    }

  }

  static int dialogIndex = 0;

  public static int chapterIndex = 0;
  public static int scriptPage = 0;

  /**
   * Action 3 always returns to the main menu (state 6), even while the sound submenu is open.
   */
  public static void updateMenuInput() {
    if (GameCanvas.isActionSet(3)) {
       gameState = 6;
    }
    // Sound submenu: chapterIndex only ever holds 0 or 1, and the up and down keys wrap between
    // them.
    if (dialogIndex == 5) {
      if (GameCanvas.isActionSet(2)) {
        if (chapterIndex == 1) {
          if (GameCanvas.soundEnabled)
          	GameCanvas.soundManager.stop();
          GameCanvas.soundEnabled = false;
        }
        else {

          // Music restarts only when sound was off, so confirming "on" twice does not restart the
          // track.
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
          // Set after play so the check above sees the old value.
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
      if (GameCanvas.isActionSet(2)) {
        gameState = 6;
      }
    }
  }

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
      // Cycles source frames 0,1,2,1 to ping-pong the walk animation; frames sit 22 px apart, and
      // the third is cut one pixel narrower and one pixel further left.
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
      graphics.drawString("生命："+HP+"/"+maxHP,56,58,20);
      graphics.drawString("魔法："+MP+"/"+IMP,56,76,20);
      // Shown attack is the weapon's base value plus the shared bonus in Att[3]; level must stay
      // in 0..2.
      graphics.drawString("攻击："+(Att[level]+Att[3]),56,94,20);
      graphics.drawString("防御："+protect,56,112,20);
      graphics.drawString("经验："+EXP+"/"+NEXP,56,130,20);
      graphics.drawString("金钱："+gold,56,148,20);

    }
    else if (dialogIndex == 2) {
      int i;
      graphics.setClip(0, 0, GameCanvas.screenWidth,
                       GameCanvas.screenHeight);
      graphics.setColor(255, 255, 0);
      // The first line of a script page is its title in yellow; the remaining lines follow 18 px
      // apart in white.
      graphics.drawString(dialogTexts[scriptPage][0],
                          60, 6, Graphics.TOP | Graphics.LEFT);
      graphics.setColor(16777215);
      for (i = 1; i < dialogTexts[scriptPage].length; i++) {
        graphics.drawString(dialogTexts[scriptPage][i],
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
        // The selected label is drawn again in yellow over the white one.
        if (chapterIndex == i) {
          graphics.setColor(255, 255, 0);
          graphics.drawString(soundLabels[i], 70, 50 + i * 20,
                              20);
        }
      }
    }
  }

  public static void initMapTiles() {
    resetScreen();
    GameCanvas.setActionSlot(0, 2);
    GameCanvas.setActionSlot(1, 4);
    GameCanvas.setActionSlot(2, 5);
    GameCanvas.setActionSlot(3, 6);
    GameCanvas.setActionSlot(5, 1);
    GameCanvas.setActionSlot(6, 3);
    GameCanvas.setActionSlot(8, 9);
    GameCanvas.setActionSlot(9, 8);
  }

  public static void renderState() {
    // graphics is only valid inside renderState; it is cleared at the end, so the draw helpers
    // must not be called from anywhere else.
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
        // Slides the dialog box up 24 px per frame for two frames before the text starts;
        // animDelay is reset only when a dialog ends, not by openDialog.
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
          // soundOn works here as the dialog-active flag: it drops to false exactly once, when the
          // script ends, so applyMenuChoice runs once per dialog.
          if (soundOn && menuType != 0) {
            soundOn = drawTypewriter(2) != -1;
            if (soundOn == false)
              applyMenuChoice();
          }
        }
        break;

      case 3:
        drawBackground();
        drawWorld();
        runScene();
        drawPending();
        drawHud();
        break;
      case 4:
        drawMap2();
        break;

      case 18:
        drawMap2();
        break;

      case 5:
        drawSkipScreen();
        break;

      case 6:
        initAll();
        drawMenu();
        drawMessage();
        break;
      case 7:
        initAll();
        drawStatusPanel();
        drawMenu();
        break;

      case 9:
        drawEnding();
        break;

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
           // Bar grows 15 px per loadProgress step.
           graphics.fillRect(15,
                             GameCanvas.screenHeight / 2 + 20,
                             loadProgress * 15, 3);
        break;

    }
    graphics = null;
  }

  public static void handleConfirm() {
    // Action 3 frees the images and stops music before the screen changes.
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
    switch (menuType) {
      case 7:
        switch (NpcStateTable.getNpcState(7)) {
              case 1:
                // Repair costs 30 gold and restores the first weapon to its starting attack of 15.
                if(Att[0]<15)
                {

                  if(gold>=30)
                  {
                    gold=gold-30;
                    Att[0]=15;
                    message="花30金币修补剑";
                    showMessage = true;
                    // Resetting the timer restarts the message display even if one is already
                    // showing.
                    messageTimer = 0;
                  }
                  else
                  {
                    message = "金币不足";
                    showMessage = true;
                    messageTimer = 0;
                  }
                }
                else
                {
                  message = "武器不需修补";
                  showMessage = true;
                  messageTimer = 0;
                }
                break;
            }
            break;

      case 1:
        switch (NpcStateTable.getNpcState(1)) {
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
            // cooldownMax is also set to 2 later on, in speaker 14's script.
            cooldownMax=1;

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
                 cooldownMax=2;
                 break;
             }
        break;
    }
  }

  static int[] textProgress = {
      0, 0};
  static int[] lineLengths = {
      0, 0};
  static String[] lines = new String[2];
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
    if (menuType == 1) {
       GameCanvas.drawSprite(spriteImages[0], 15,
                          GameCanvas.screenHeight -
                          44, (21 + 1) * 1,
                          (33 + 1) * 0, 21, 33);
    }

    else {
      graphics.drawImage(itemImages[imageIndexMap[menuType]],
                         15, GameCanvas.screenHeight - 44, 20);
    }
    graphics.setClip(0, GameCanvas.screenHeight - 48,
                     GameCanvas.screenWidth, 48);

    graphics.setFont(EnginF.font);
    // Lines are pulled from the script only once per page; fetching stops early at the end marker.
    if(dirty)
    {
        textProgress[0] = 0;
        textProgress[1] = 0;
        int i;
        for (i = 0; i < visible; i++) {
          lines[i] = NpcStateTable.nextStateName(menuType);
          if (lines[i].equals(NpcStateTable.OVER_MARKER))
            break;

        }
        lineLengths[0] = lines[0].length();
        lineLengths[1] = lines[1].length();
    }
    // While line two has not started, only line one is drawn.
    if(textProgress[1]==0)
      visible=1;
    // Line one reveals one character per frame, and line two starts only once line one is
    // complete.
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
      // The end marker ends the dialog: the player (actors[1]) gets state 1 and direction 0, the
      // game returns to state 1, and animDelay is rezeroed so the next dialog slides in again.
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
      // The prompt arrow appears only after both lines are fully shown and bobs one pixel every
      // two frames.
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

  static int menuType;

  public static void openDialog(int menuType) {
    GameState.menuType = menuType;
    gameState = 2;
    soundOn = true;
    // Forces drawTypewriter to fetch fresh lines for the new speaker.
    dirty = true;
  }

  static void drawMap() {
    graphics.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);

    int tileY = viewTop/16;
    int tileX,viewY1;


    // Rows run from the tile containing viewTop up to the row covering viewBottom, rounded up;
    // columns include the one containing viewRight.
    while (tileY < (viewBottom+16-1)/16) {
      // mapTiles is row-major with mapWidth tiles per row; ie then steps one tile per column.
      int ie = tileY*mapWidth + viewLeft/16;

      // Tile centre minus half a tile gives the top-left corner for drawImage.
      viewY1=toViewY(tileToCenter(tileY))-16/2;

      for (tileX = viewLeft/16; tileX <= viewRight/16; tileX++) {
        int tile = mapTiles[ie];

        int tileIndex1 = getLow5(tile);
        int viewX1=toViewX(tileToScreen(tileX))-16/2;
        // A value of 0 draws nothing and leaves the background visible.
        if (tileIndex1>0) {
           graphics.drawImage(fxImages[tileIndex1], viewX1 - cameraX, viewY1 - cameraY,20);
        }
        ie++;

      }
      tileY++;
    }
  }

  public static void drawBackground(){
    if(stage==7) {
      graphics.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
      graphics.setColor(0,0,0);
      graphics.fillRect(0, 0,GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    drawMap();

  }


  public static void drawHud() {
    graphics.setClip(0, GameCanvas.screenHeight - 48,
                     GameCanvas.screenWidth, 48);
    graphics.drawImage(spriteImages[10], 0,
                       GameCanvas.screenHeight - 48, 20);
    graphics.setColor(palette[hp]);
    graphics.setFont(EnginF.font);
    graphics.drawString(elementNames[hp], 152,
                        GameCanvas.screenHeight - 48 + 26, 20);
    graphics.setColor(255, 255, 255);
    graphics.drawString(weaponNames[level], 81,
                        GameCanvas.screenHeight - 48 + 26, 20);
      GameCanvas.drawSprite(spriteImages[ 13],
      54, GameCanvas.screenHeight - 48 + 24,
                        (16) * level,
                        (16) * 0, 16, 16);
      GameCanvas.drawSprite(spriteImages[13],
      130, GameCanvas.screenHeight - 48 + 24,
                        (16) * hp,
                        (16) * 1, 16, 16);
    drawNumber(7, GameCanvas.screenHeight-48+36,  upgradeLevel, true, 0);
    drawNumber(37, GameCanvas.screenHeight-48+25,  Att[level]+Att[3], true, 0);
    drawNumber(37, GameCanvas.screenHeight-48+34,  protect, true, 0);
    drawNumber (137, GameCanvas.screenHeight-48+9,  gold, true, 0);
    graphics.setColor(0);
    graphics.setClip(0, GameCanvas.screenHeight - 48,
                     GameCanvas.screenWidth, 48);
    // Bars are 85 px wide from x 29; black covers the missing part. With HP 40 of 100: 40*85/100 =
    // 34, so black starts at x 63 and is 51 wide. Multiplying before dividing keeps precision;
    // maxHP and IMP must not be zero.
    graphics.fillRect(29 + HP * 85 / maxHP,
                      GameCanvas.screenHeight - 48 +
                      7, 85 - HP * 85 / maxHP, 5);
    graphics.fillRect(29 + MP * 85 / IMP,
                      GameCanvas.screenHeight - 48 + 12,
                      85 - MP * 85 / IMP, 6);
  }

  public static void updateProjectiles() {
    // Starts at 1, so cell 0 is never changed.
    for (int i = 1; i < boxCount; i++) {
      if (cells[i][0] == KIND_MOVE)
        cells[i][0] = 3;
    }

    for (int i = 0; i < effectList.size(); i++) {
      int[] effect = (int[]) effectList.elementAt(i);
      // effect[4]: 3 = flying, 2 and 1 = fading out, 0 = to be removed
      if (effect[4] == 3) {
        // 1 moves left, 2 up, 3 right, 4 down.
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

        // States 4, 5 and 6 make the player immune. A hit sets state 5, so no other effect can hit
        // in the same frame.
        if (effect[7] >= 3 && EnginF.
            intersects(effect[5], effect[6], actors[1].x,
                           actors[1].y, 16, 16) &&
            actors[1].state != 5 &&
            actors[1].state != 6 &&
            actors[1].state != 4)
        {
          actors[1].state = 5;
          HP = subtractNonNegative(HP, subtractNonNegative(effect[2], protect));
          // The popup repeats the same damage expression as the HP line above; change both
          // together.
          addEvent(actors[1].x - 15,
                    actors[1].y - 15,
                    subtractNonNegative(effect[2], protect), 0);
          effect[4] = 2;
          effectList.setElementAt(effect, i);
        }
        else if (effect[5] >= viewLeft &&
                 effect[5] <= viewRight &&
                 effect[6] >= viewTop &&
                 effect[6] <= viewBottom) {
          // Only effects inside the view are tested against tiles; a tile value from 1 to
          // lastEvent, or a nonzero getMid6, stops the effect.
          int tileOffset = tileIndex(effect[5] / 16,
                                  effect[6] / 16);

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
          // Leaving the view removes an effect at once, with no fade.
          effect[4] = 0;
          effectList.setElementAt(effect, i);
        }
      }
      else if (effect[4] == 1 || effect[4] == 2) {
        effect[4]--;
      }
    }
    // Removal is a separate pass that advances only when nothing is removed, so no element is
    // skipped after a shift.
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

    // Only active actors within one tile of the view are updated. Index 0 is never updated here.
    for (i = 1; i < actorCount; i++) {
      if (actorActive[i]==1 ){
        if (actors[i].x > viewLeft - 16 &&
            actors[i].x < viewRight + 16 &&
            actors[i].y > viewTop - 16 &&
            actors[i].y < viewBottom + 16) {
          actors[i].update();

        }

      }

    }

  }

  public static void updateEffects() {
    for (int i = 0; i < spriteList.size(); i++) {
      int[] sprite = (int[]) spriteList.elementAt(i);
      // Each sprite rises 10 px per frame for 6 frames, 60 px in all, and is then removed.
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

}
