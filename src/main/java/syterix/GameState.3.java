package syterix;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class GameState {

	public final static int anchorTop = GameCanvas.screenWidth;
	// 瓦片大小
	public final static int TILE_SIZE = 16;
	// 地图
	public static int mapWidth = 0, mapHeight = 0;

	// 游戏场景元素
	// 角色数量、NPC数量
	public static int actorCount = 0, itemCount = 0;
	// 箱子数量
	static int boxCount = 0;
	// 箱子数据：状态、出现位置(X,Y)
	public static int[][] cells;
	
	// 事件列表，由 addEvent 添加
	public static Vector spriteList = new Vector(3, 1);
	// 当前加载进度（比如地图加载到第几步），0表示尚未加载，10表示加载完成
	public static int loadProgress = 0;
	// 用于异步加载资源的游戏线程
	public static GameThread gameThread = null;
	
	// 游戏图片资源
	public static Image[] boxImages = new Image[2];
	
	// 第3关可改写的地图格子坐标
	static final int[][] frameRects = {{8, 15, 7, 15, 8, 14, 7, 14}, {9, 15, 10, 15, 9, 14, 10, 14},
			{18, 14, 17, 14, 18, 13, 17, 13}, {19, 14, 20, 14, 19, 13, 20, 13}, {32, 12, 33, 12, 32, 11, 33, 11}};
	/**
	 * One flag per frameRects row; a value of 1 makes loadStage rewrite those cells.
	 */
	static int[] evtFrame = {0, 0, 0, 0, 0};
	// 第9关可改写的地图格子坐标
	static final int[][] hitBoxes = {{4, 8, 4, 10}, {19, 8, 19, 10}, {25, 16, 25, 18}};
	static int[] evtLockTime = {0, 0, 0};
	// 第10关可改写的地图格子坐标
	static final int[][] hurtBoxes = {{6, 2, 6, 4}, {22, 8, 22, 10}, {8, 14, 8, 16}};
	static int[] evtLoop = {0, 0, 0};
	// 第11关可改写的地图格子坐标
	static final int[][] pivotPoints = {{8, 12, 8, 14}, {4, 21, 4, 23}};
	static int[] evtFlags = {0, 0};
	
	public static final int ACTION_ITEM = 9;
	
	public static int alrChose = 0;
	
	// 精灵图片
	public static Image[] spriteImages = new Image[15];
	// 特效图片
	public static Image[] effectImages = new Image[6];
	// 地图数据
	public static int[] mapData;
	public static final int CELL_SIZE = 40;
	public static final int CMD_SELECT = 47;
	// 游戏运行参数
	static int frame;
	public static int gameState;
	// 升级状态
	static int upgradeLevel;
	static int soundFlag;
	
	// 主角属性
	static int playerHp = 100;
	// 敌人属性
	static int enemyHp = 100;
	
	// 选择图片列表
	static Image[] iconImages = new Image[4];
	// 关卡
	static int stage = 0;
	// 章节
	static int chaptering = 0;
	
	// 音效选项文本
	public static String[] soundLabels = new String[] {"开启音效", "关闭音效"};
	
	// 开始菜单
	public static int cursor = 0;
	
	public static final String[] weaponNames = new String[] {"钢  剑", "炎龙剑", "修冥剑"};
	
	public static final int[] palette = new int[] {16580352, 4980716, 4587268};
	
	public static int cameraX = 0;
	
	static final int[] frameDelays = {0x193, 0x175, 0x157};
	
	// NPC 数据：位置(X,Y)、图片索引、类型、状态
	public static int[][] itemData = null;
	
	/**
	 * Types 0-2 share image 0; from 3 on, type n uses image n - 2.
	 */
	static final int[] imageIndexMap = new int[] {0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
	static final int NPC_TYPE_1 = 2;
	static final int ENEMY_KIND_COUNT = 6;
	// 角色实例
	public static Unit actors[];
	public static int[] actorActive;
		
	// 加载当前关卡的资源和地图数据
	public static void loadStage() {
		// Only null slots are loaded, so images stay loaded across stages. A failed load is
		// swallowed, leaving the slot null, and the next call tries again.
		try {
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
			for (int i = 0; i < 4; i++) {
				if (iconImages[i] == null) {
					iconImages[i] = Image.createImage("/res/p" + i + ".png");
				}
			}					
			for (int i = 0; i < 6; i++) {
				if (effectImages[i] == null) {
					effectImages[i] = Image.createImage("/res/eff" + i + ".png");
				}
			}			
		} catch (IOException e) {
		}
		// Progress moves on even if an image above failed to load.
		loadProgress = 1;
		
		// Index 0 is unused; sets 1..6 are marked while parsing layer 1.
		boolean[] enemyImgLoaded = new boolean[7];
		int boxCounter = 1;
		int levelCounter = 1;
		// The default is 2; stages 0, 1, 2 and 7 shift NPC type numbers.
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
		mapData = new int[mapHeight * mapWidth];
		
		mapParser.find("TI");
		alrChose = mapParser.readInt();
		
		mapParser.find("ROLE");
		actorCount = mapParser.readInt();
		actors = new Unit[actorCount];
		actorActive = new int[actorCount];						
		// actors[0] is never created here; every slot from 1 starts inactive.
		for (int i = 1; i < actorCount; i++) {
			actorActive[i] = 0;
			actors[i] = new Unit();
			actors[i].slot = i;
		}
		
		mapParser.find("NPC");
		itemCount = mapParser.readInt();
		// With no NPCs, itemData is left as whatever the previous stage set.
		if (itemCount != 0) {
			itemData = new int[itemCount][5];
		}
		
		mapParser.find("BOX");
		boxCount = mapParser.readInt();
		if (boxCount != 0) {
			// Row 0 of cells is never filled. Boxes are numbered from 1, so the array gets one
			// extra row, and boxCounter at tile time runs 1..count.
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
					int tileVal = indexOfChar(row[x]);
					
					switch (layer) {
					case 0:
						mapData[tileIdx] = tileVal;
						break;
					case 1:
						if (tileVal <= 40) {
							mapData[tileIdx] = setMid6(mapData[tileIdx], tileVal);
							if (tileVal == 40) {
								// Cells with value 40 are numbered in map order starting at 1.
								mapData[tileIdx] = setLevel4(mapData[tileIdx], levelCounter);
								levelCounter++;
							} else if (tileVal == 1) {
								// The map must hold exactly as many value-1 tiles as the BOX
								// header says. If BOX is 0, cells is not allocated here and a
								// value-1 tile fails.
								mapData[tileIdx] = setSub5(mapData[tileIdx], boxCounter);
								cells[boxCounter][1] = tileToScreen(x);
								cells[boxCounter][2] = tileToCenter(y);
								boxCounter++;
							}
						} else if (tileVal >= 41 && tileVal <= 45) {
							// The type is tileVal - 41 + npcBase, so it must stay below 16 to
							// index imageIndexMap. For example, stage 1 with tile 43 gives 2 + 12
							// = 14, which maps to image 12.
							int spriteType = tileVal - 41 + npcBase;
							mapData[tileIdx] = setKind4(mapData[tileIdx], spriteType);
							itemData[itemCounter][0] = tileToScreen(x);
							itemData[itemCounter][1] = tileToCenter(y);
							itemData[itemCounter][2] = imageIndexMap[spriteType];
							itemData[itemCounter][3] = spriteType;
							itemData[itemCounter][4] = 1;
							itemCounter++;
						} else if (tileVal >= 47 && tileVal <= 58) {
							// Enemy tiles come in pairs that share one image: 47/48 map to image
							// set 1, and so on up to 57/58, which map to 6.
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
							// Enemies fill actors from slot 2 upward. Slot 1 is the player and
							// slot 0 is never created, so ROLE must be at least 2 plus the number
							// of enemy tiles.
							actors[enemyIdx].setPosition(tileVal, tileToScreen(x), tileToCenter(y), 1);
							// Row tileVal - 47 of unitStats (0..11) is used. Fields 0-3 and 8 grow
							// with upgradeLevel; the rest are fixed.
							actors[enemyIdx].setStats(unitStats[tileVal - 47][0] + upgradeLevel,
									unitStats[tileVal - 47][1] + upgradeLevel,
									unitStats[tileVal - 47][2] + upgradeLevel,
									unitStats[tileVal - 47][3] + upgradeLevel,
									unitStats[tileVal - 47][4],
									unitStats[tileVal - 47][5],
									unitStats[tileVal - 47][6],
									unitStats[tileVal - 47][7],
									unitStats[tileVal - 47][8] + upgradeLevel,
									unitStats[tileVal - 47][9],
									unitStats[tileVal - 47][10]
									);
							actorActive[enemyIdx] = 1;
							enemyIdx++;
						} else if (tileVal == 46) {
							// Value 46 marks the player start in slot 1. The stage switch below
							// may replace it.
							actors[1].setPosition(tileVal, tileToScreen(x), tileToCenter(y), 1);
							actorActive[1] = 1;
						}
						break;
					case 2:
						mapData[tileIdx] = setHigh5(mapData[tileIdx], tileVal);
						break;
					default:
						break;
					}
					tileIdx++;
				}
			}
		}
		loadProgress = 2;
		
		// The talk file is read only when the stage has NPCs; otherwise TalkNpc.msgStack keeps its
		// earlier contents.
		if (itemCount != 0) {
			mapParser.open("/res/talk" + stage + ".txt", false);
			mapParser.find("DTLength");
			int totalItems = mapParser.readInt();
			TalkNpc.msgStack = new String[totalItems];
			mapParser.find("sTalk");
			for (int i = 0; i < totalItems; i++) {
				mapParser.nextLine();
				TalkNpc.msgStack[i] = null;
				TalkNpc.msgStack[i] = mapParser.readText();
			}
		}
		loadProgress = 3;
		
		// Stages 0-2 use table set 0, 3-6 use set 1 and 7-11 use set 2. Only stages 0, 1, 2, 7 and
		// 8 call loadPageImages. Progress jumps from 4 to 6.
		switch (stage) {
			case 0:
				loadPageImages();
				loadProgress = 4;
				EnginF.loadSpriteBounds("/res/m0.txt", spriteBounds[0].length, 0);
				loadProgress = 6;
				EnginF.loadWidthTable("/res/d0.txt", widthTable[0].length, 0);
				loadProgress = 7;
				EnginF.loadOffsetTable("/res/f0.txt", offsetTable[0].length, 0);
				loadProgress = 8;
				if (chaptering == 0) {
					// Entry tiles are written as tile + 1. If nothing matches the previous stage,
					// the position from the value-46 tile in the map stays.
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
				EnginF.loadSpriteBounds("/res/m0.txt", spriteBounds[0].length, 0);
				loadProgress = 6;
				EnginF.loadWidthTable("/res/d0.txt", widthTable[0].length, 0);
				loadProgress = 7;
				EnginF.loadOffsetTable("/res/f0.txt", offsetTable[0].length, 0);
				loadProgress = 8;
				if (chaptering == 3) {
					actors[1].setPosition(46, tileToScreen(17 + 1), tileToCenter(8 + 1), 1);
				}
				break;
			case 2:
				loadPageImages();
				loadProgress = 4;
				EnginF.loadSpriteBounds("/res/m0.txt", spriteBounds[0].length, 0);
				loadProgress = 6;
				EnginF.loadWidthTable("/res/d0.txt", widthTable[0].length, 0);
				loadProgress = 7;
				EnginF.loadOffsetTable("/res/f0.txt", offsetTable[0].length, 0);
				loadProgress = 8;
				if (chaptering == 5) {
					actors[1].setPosition(46, tileToScreen(9 + 1), tileToCenter(2 + 1), 4);
				}
				break;
			case 3:
				loadProgress = 4;
				EnginF.loadSpriteBounds("/res/m1.txt", spriteBounds[1].length, 1);
				loadProgress = 6;
				EnginF.loadWidthTable("/res/d1.txt", widthTable[1].length, 1);
				loadProgress = 7;
				EnginF.loadOffsetTable("/res/f1.txt", offsetTable[1].length, 1);
				loadProgress = 8;
				// Each frameRects row holds four coordinate pairs. When its evtFrame flag is 1,
				// the middle layer of the first two cells is set to 0 and 3, and the high layer of
				// the last two to 0 and 15.
				for (int i = 0; i < 5; i++) {
					if (evtFrame[i] == 1) {
						int index1 = tileIndex(frameRects[i][0], frameRects[i][1]);
						mapData[index1] = setMid6(mapData[index1], 0);
						int index2 = tileIndex(frameRects[i][2], frameRects[i][3]);
						mapData[index2] = setMid6(mapData[index2], 3);
						int index3 = tileIndex(frameRects[i][4], frameRects[i][5]);
						mapData[index3] = setHigh5(mapData[index3], 0);
						int index4 = tileIndex(frameRects[i][6], frameRects[i][7]);
						mapData[index4] = setHigh5(mapData[index4], 15);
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
				EnginF.loadSpriteBounds("/res/m1.txt", spriteBounds[1].length, 1);
				loadProgress = 6;
				EnginF.loadWidthTable("/res/d1.txt", widthTable[1].length, 1);
				loadProgress = 7;
				EnginF.loadOffsetTable("/res/f1.txt", offsetTable[1].length, 1);
				loadProgress = 8;
				if (chaptering == 0 ) {
					actors[1].setPosition(46, tileToScreen(5 + 1), tileToCenter(2 + 1), 4);
				} else if (chaptering == 5) {
					actors[1].setPosition(46, tileToScreen(9 + 1), tileToCenter(30 + 1), 2);
				}
				break;
			case 5:
				loadProgress = 4;
				EnginF.loadSpriteBounds("/res/m1.txt", spriteBounds[1].length, 1);
				loadProgress = 6;
				EnginF.loadWidthTable("/res/d1.txt", widthTable[1].length, 1);
				loadProgress = 7;
				EnginF.loadOffsetTable("/res/f1.txt", offsetTable[1].length, 1);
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
				EnginF.loadSpriteBounds("/res/m1.txt", spriteBounds[1].length, 1);
				loadProgress = 6;
				EnginF.loadWidthTable("/res/d1.txt", widthTable[1].length, 1);
				loadProgress = 7;
				EnginF.loadOffsetTable("/res/f1.txt", offsetTable[1].length, 1);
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
				EnginF.loadSpriteBounds("/res/m2.txt", spriteBounds[2].length, 2);
				loadProgress = 6;
				EnginF.loadWidthTable("/res/d2.txt", widthTable[2].length, 2);
				loadProgress = 7;
				EnginF.loadOffsetTable("/res/f2.txt", offsetTable[2].length, 2);
				loadProgress = 8;
				if (chaptering == 5) {
					actors[1].setPosition(46, tileToScreen(2 + 1), tileToCenter(12 + 1), 3);
				}
				break;
			case 8:
				loadPageImages();
				loadProgress = 4;
				EnginF.loadSpriteBounds("/res/m2.txt", spriteBounds[2].length, 2);
				loadProgress = 6;
				EnginF.loadWidthTable("/res/d2.txt", widthTable[2].length, 2);
				loadProgress = 7;
				EnginF.loadOffsetTable("/res/f2.txt", offsetTable[2].length, 2);
				loadProgress = 8;
				if (chaptering == 0) {
					actors[1].setPosition(46, tileToScreen(7 + 1), tileToCenter(20 + 1), 2);
				}
				break;
			case 9:
				loadProgress = 4;
				EnginF.loadSpriteBounds("/res/m2.txt", spriteBounds[2].length, 2);
				loadProgress = 6;
				EnginF.loadWidthTable("/res/d2.txt", widthTable[2].length, 2);
				loadProgress = 7;
				EnginF.loadOffsetTable("/res/f2.txt", offsetTable[2].length, 2);
				loadProgress = 8;
				// When a flag is 1, both cells of that hitBoxes row have their middle layer
				// cleared. Stages 10 and 11 repeat this with hurtBoxes/evtLoop and
				// pivotPoints/evtFlags.
				for (int i = 0; i < 3; i++) {
					if (evtLockTime[i] == 1) {
						int index1 = tileIndex(hitBoxes[i][0], hitBoxes[i][1]);
						mapData[index1] = setMid6(mapData[index1], 0);
						int index2 = tileIndex(hitBoxes[i][2], hitBoxes[i][3]);
						mapData[index2] = setMid6(mapData[index2], 0);
					}
				}
				if (chaptering == 0) {
					actors[1].setPosition(46, tileToScreen(1 + 1), tileToCenter(17 + 1), 3);
				}
				resetPlayer();
				// 加载 Boss 图片
				try {
					spriteImages[8] = Image.createImage("/res/boss1.png");
				} catch (IOException e) {
				}
				break;
			case 10:
				loadProgress = 4;
				EnginF.loadSpriteBounds("/res/m2.txt", spriteBounds[2].length, 2);
				loadProgress = 6;
				EnginF.loadWidthTable("/res/d2.txt", widthTable[2].length, 2);
				loadProgress = 7;
				EnginF.loadOffsetTable("/res/f2.txt", offsetTable[2].length, 2);
				loadProgress = 8;
				for (int i = 0; i < 3; i++) {
					if (evtLoop[i] == 1) {
						int index1 = tileIndex(hurtBoxes[i][0], hurtBoxes[i][1]);
						mapData[index1] = setMid6(mapData[index1], 0);
						int index2 = tileIndex(hurtBoxes[i][2], hurtBoxes[i][3]);
						mapData[index2] = setMid6(mapData[index2], 0);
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
				EnginF.loadSpriteBounds("/res/m2.txt", spriteBounds[2].length, 2);
				loadProgress = 6;
				EnginF.loadWidthTable("/res/d2.txt", widthTable[2].length, 2);
				loadProgress = 7;
				EnginF.loadOffsetTable("/res/f2.txt", offsetTable[2].length, 2);
				loadProgress = 8;
				for (int i = 0; i < 2; i++) {
					if (evtFlags[i] == 1) {
						int index1 = tileIndex(pivotPoints[i][0], pivotPoints[i][1]);
						mapData[index1] = setMid6(mapData[index1], 0);
						int index2 = tileIndex(pivotPoints[i][2], pivotPoints[i][3]);
						mapData[index2] = setMid6(mapData[index2], 0);
					}
				}
				if (chaptering == 10) {
					actors[1].setPosition(46, tileToScreen(11 + 1), tileToCenter(25 + 1), 2);
				}
				prepareBoss2();
				// 加载 Boss 图片
				try {
					spriteImages[9] = Image.createImage("/res/boss2.png");
				} catch (IOException e) {
				}
				break;
		}		
		// The player is always marked active, even when the map has no value-46 tile.
		actorActive[1] = 1;
		for (int i = 1; i < enemyImgLoaded.length; i++) {
			if (enemyImgLoaded[i]) {
				try {
					// Enemy image set i goes to spriteImages[i + 1], which covers slots 2..7. This
					// keeps it clear of the boss images in 8 and 9 and the UI images from 10 up.
					spriteImages[i + 1] = Image.createImage("/res/enemy" + i + ".png");
				} catch (IOException e) {
				}
			}
		}
		loadProgress = 9;
		frame = 0;
		updateCamera();
		// 播放关卡背景音乐
		if (GameCanvas.soundEnabled) {
			// Music by stage: 0 uses s0; 1, 2 and 8 use s1; 10 and 11 use s3; 7 and 9 use s4; 3-6
			// use s5.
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
		// 10 is set last, after music starts, so anything waiting on it sees a finished load.
		loadProgress = 10;
	}
	
	// 游戏场景章节切换
	public static void changeState(int newState) {
		switch (newState) {
			// Any newState other than 1 or 2 changes nothing.
			case 1:
				chaptering = 0;
				stage = 0;
				reset();						
				initMapTiles();
				frame = 0;
				gameState = 5;
				if (GameCanvas.soundEnabled) {
					GameCanvas.soundManager.playMusic("/res/s3.mid");
				}				
				break;
			case 2:
				reset();
				initMapTiles();
				frame = 0;
				// loadGame runs before the thread starts, so whatever it sets is in place when
				// loadStage runs.
				loadGame();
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
		clearImages();
		// chaptering takes the stage being left, so the switch in loadStage picks the entry tile
		// and the last setPosition argument by where the player came from.
		chaptering = previousState;
		stage = currentState;
		if (GameCanvas.soundEnabled) {
			// Music is stopped here; loadStage starts the next track at its end.
			GameCanvas.soundManager.stopMusic();
		}
		// A new thread is started each time; the previous reference is replaced without waiting
		// for it.
		gameThread = new GameThread();
		gameThread.start();
		gameState = 20;
	}
	
	// 添加一个事件，第4项固定为0
	public static void addEvent(int x, int y, int width, int height) {
		// Height is stored at index 4, not 3.
		int[] evt = new int[] {x, y, width, 0, height};
		spriteList.addElement(evt);
	}
	
	// 游戏线程
	public static class GameThread extends Thread {
		/**
		 * Runs one full stage load. Progress is reported only through loadProgress.
		 */
		public void run() {
			GameState.loadStage();
		}
	}
}
