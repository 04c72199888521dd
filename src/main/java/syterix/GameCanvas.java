/*
 * Runs a phone game's screens: a static screenId chooses the init, update and paint routine for
 * the splash (0), title menu (1), game (2), help (3) and about (4) screens. The GameLoop thread
 * calls updateScreen and then repaint plus serviceRepaints once per framePeriod, and counts frames
 * in frameCounter for timed loads and blinking. Key callbacks on the event thread push
 * press/release pairs into a ring buffer and set a bit for each release whose key is bound to an
 * action slot. That state, like nearly all fields here, is static and shared by the loop thread,
 * the event thread and paint, with the queue and release bits guarded by the class lock.
 */
package syterix;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏画布类：管理屏幕、输入、绘制与主循环。
public class GameCanvas extends FullCanvas
{
    /**
     * Thread that drives updates and repaints for the life of the canvas.
     */
    public GameLoop gameLoop;

    public GameCanvas()
    {
        // run loops only while running is true, so it must be set before the thread starts.
        running = true;
        // Screen 0 needs no setup here; its images are loaded by loadLogo on the first updates.
        setScreen(0, 0);
        gameLoop = new GameLoop(this);
        gameLoop.start();
    }

    protected void hideNotify()
    {
        // 空实现，保留回调
    }

    /**
     * Sound resumes on the game screen unless GameState.gameState is 20, 21 or 8, and on the help
     * screen when it was entered with sub-state 2.
     */
    protected void showNotify()
    {
        // 根据当前画面恢复音效
        if (screenId == 2 && soundEnabled && GameState.gameState != 20 && GameState.gameState != 21 && GameState.gameState != 8
                || screenId == 3 && screenSubState == 2 && soundEnabled)
            soundManager.play();
        // Releases may have been missed while hidden, so the queue and held keys are cleared
        // rather than left stuck down.
        resetInput();
    }

    /**
     * The sub-state is read by the help and about screens to decide where to leave to; the menu
     * opens them with 1.
     */
    public static void setScreen(int screen, int subState)
    {
        screenId = screen;
        screenSubState = subState;
        // Runs the new screen's one-time setup at once, on whichever thread called setScreen.
        applyScreen();
    }

    public static void applyScreen()
    {
        // Ids outside 0 to 4 fall to default and get no setup.
        switch (screenId)
        {
            case 0:
                initSplash();
                break;
            case 1:
                loadFace();
                break;
            case 2:
                startGame();
                break;
            case 3:
                initHelp();
                break;
            case 4:
                initAbout();
                break;
            default:
                break;
        }
    }

    /**
     * Releases seen since the last update become this update's flags, which are cleared after it,
     * so a key release counts as an action for exactly one update.
     */
    public static void updateScreen()
    {
        synchronized (GameCanvas.class)
        {
            // setActionFlag is static synchronized, so it holds this same lock and no release can
            // land between the copy and the clear.
            actionFlags = releasedFlags;
            releasedFlags = 0;
        }
        switch (screenId)
        {
            case 0:
                loadLogo();
                break;
            case 1:
                updateMenu();
                break;
            case 2:
                updateGame();
                break;
            case 3:
                updateHelp();
                break;
            case 4:
                updateAbout();
                break;
            default:
                break;
        }
        // 清空动作标记
        clearActionFlags();
    }

	protected void keyPressed(int keyCode)
	{
		// mapKeyCode must return 0 to 18, since keyHeld and keyPressTick have 19 entries.
		int key = EnginF.mapKeyCode(keyCode); // 映射键码
		enqueueKeyEvent(EVENT_PRESSED, key); // 入队按下事件
		
		// 第一次按下时才算"按下",重复触发忽略
		if (!keyHeld[key])
		{
			keyHeld[key] = true;
			// Auto-repeat presses leave this alone, so it keeps the frame of the first press.
			keyPressTick[key] = frameCounter; // 记录按下帧
		}
	}

	protected void keyReleased(int keyCode)
	{
		int key = EnginF.mapKeyCode(keyCode);
		enqueueKeyEvent(EVENT_RELEASED, key); // 入队抬起事件
		// The key is no longer held; the next press will record a new press frame.
		keyHeld[key] = false; // 清按下标记
		// Only keys bound to an action slot raise a flag; the game screen reads the queued release
		// instead.
		releaseKey(key); // 处理释放动作
	}

    protected void paint(Graphics graphics)
    {
        // Static draw helpers use this field, so it is only valid while paint runs and is cleared
        // afterwards.
        GameCanvas.graphics = graphics;
        switch (screenId)
        {
            case 0:
                drawBackground();
                break;
            case 1:
                drawMenu();
                break;
            case 2:
                drawGame();
                break;
            case 3:
                drawHelp();
                break;
            case 4:
                drawAbout();
                break;
            default:
                break;
        }
        GameCanvas.graphics = null;
        // 主动触发GC,避免内存累积
        System.gc();
    }

    static void initSplash()
    {
        // 启动页初始化预留
    }

    /**
     * Keyed to frameCounter, which starts at 0 with the loop: logo1 at frame 0, logo2 at 5, logo3
     * at 13, and at 15 the menu UI sheet loads and the title opens, about 2.1 s at 142 ms per
     * frame.
     */
    private static void loadLogo()
    {
        // 按帧切换标志/封面图
        if (frameCounter == 0)
        {
            // The old image is dropped and collected before the next one loads, so both never sit
            // in memory together.
            logoImage = null;
            System.gc(); // 释放上一张图
            try
            {
                logoImage = Image.createImage("/res/logo1.png");
            }
            catch (Exception e)
            {
                // A failed load only prints; logoImage then stays null and drawSprite draws
                // nothing.
                System.err.println(e.toString());
            }
        }
        else if (frameCounter == 5)
        {
            logoImage = null;
            System.gc();
            try
            {
                logoImage = Image.createImage("/res/logo2.png");
            }
            catch (Exception e)
            {
                System.err.println(e.toString());
            }
        }
        else if (frameCounter == 13)
        {
            logoImage = null;
            System.gc();
            try
            {
                logoImage = Image.createImage("/res/logo3.png");
            }
            catch (Exception e)
            {
                System.err.println(e.toString());
            }
        }
        else if (frameCounter == 15)
        {
            logoImage = null;
            System.gc();
            // 进入标题页前加载UI素材
            try
            {
                uiImage = Image.createImage("/res/ui2.png");
            }
            catch (Exception e)
            {
                System.err.println(e.toString());
            }
            // Switching to screen 1 runs loadFace, which loads the title picture into logoImage.
            setScreen(1, 0);
        }
    }

    private static void drawBackground()
    {
        // Shows the top-left screen-sized area of the current splash image.
        drawSprite(logoImage, 0, 0, 0, 0, screenWidth, screenHeight);
    }

    /**
     * Binds menu slots 0, 1 and 2 to mapped keys 2, 4 and 5, loads the title picture and sets
     * hasSaveGame from whether GameState.loadMap succeeds.
     */
    private static void loadFace()
    {
        // 标题菜单移动/确认的指令键
        setActionSlot(0, 2); // 上一项
        setActionSlot(1, 4); // 下一项
        setActionSlot(2, 5); // 确认

        try
        {
            logoImage = Image.createImage("/res/face.png");
        }
        catch (Exception e)
        {
            System.err.println(e.toString());
        }
        // 尝试读档,判定是否可继续
        if (GameState.loadMap())
        {
            hasSaveGame = true;
            return;
        }
        hasSaveGame = false;
    }

    public static void updateMenu()
    {
        // actionFlags was already filled by updateScreen, so clearing the queue and held keys here
        // does not lose this update's action.
        resetInput();
        if (isActionSet(1))
        {
            // 下一菜单项(循环)
            if (menuIndex == 5)
            {
                menuIndex = 0;
                return;
            }
            // Items run 0 to 5: down from 5 wraps to 0, and up from 0 wraps to 5.
            if (menuIndex < 5)
                menuIndex++;
        }
        else if (isActionSet(0))
        {
            // 上一菜单项(循环)
            if (menuIndex == 0)
            {
                menuIndex = 5;
                return;
            }
            if (menuIndex > 0)
                menuIndex--;
        }
        else if (isActionSet(2))
        {
            // 菜单确认
            switch (menuIndex)
            {
                case 0:
                    // 新游戏
                    gameMode = 1;
                    logoImage = null;
                    System.gc();
                    // Sub-state 1 reaches startGame, which passes gameMode (1 new, 2 continue) to
                    // GameState.changeState.
                    setScreen(2, 1);
                    break;
                case 1:
                    // 继续游戏(仅有存档才可用)
                    if (hasSaveGame)
                    {
                        gameMode = 2;
                        logoImage = null;
                        System.gc();
                        setScreen(2, 1);
                    }
                    break;
                case 2:
                    // 切换音效
                    soundEnabled = !soundEnabled;
                    break;
                case 3:
                    // 进入帮助
                    setScreen(3, 1);
                    break;
                case 4:
                    // 进入关于
                    setScreen(4, 1);
                    break;
                case 5:
                    // 退出游戏
                    canRepaint = false;
                    EnginF.exitGame();
                    break;
                default:
                    break;
            }
        }
    }

    private static void drawMenu()
    {
        // 标题图 + 菜单项(音效开关两态显示)
        drawSprite(logoImage, 0, 0, 0, 0, screenWidth, screenHeight);
        graphics.setFont(EnginF.font);
        // Only the strip from y 180 to the bottom is drawn, where the one visible menu label sits.
        graphics.setClip(0, 180, screenWidth, 28);
        // 菜单颜色闪烁
        graphics.setColor(menuColors[frameCounter % 3]);
        if (menuIndex == 2)
        {
            if (soundEnabled)
            {
                graphics.drawString(menuLabels[menuIndex], 65, 185, 20);
                return;
            }
            // Index 6 holds the sound-off label, shown in place of item 2 when sound is disabled.
            graphics.drawString(menuLabels[6], 65, 185, 20);
        }
        else if (menuIndex == 1)
        {
            // 无存档禁用"继续游戏"
            if (!hasSaveGame)
            {
            	// Greys the continue label when loadFace found no save; confirming it then does
            	// nothing.
            	graphics.setColor(11974326);
            }
            graphics.drawString(menuLabels[menuIndex], 65, 185, 20);
        }
        else
        {
            graphics.drawString(menuLabels[menuIndex], 65, 185, 20);
        }
    }

    private static void startGame()
    {
        // 开始游戏前清理输入
        resetInput();
        // gameMode is 1 or 2 from the menu and 3 when returning from help.
        GameState.changeState(gameMode);
    }

    private static void updateGame()
    {
        // 先处理按键事件
        if (!processKeys())
        {
            // Game logic runs only when processKeys returns true.
            return;
        }
        GameState.update();
    }

    private static void drawGame()
    {
        GameState.renderState();
    }

    private static void initHelp()
    {
        // Each visit starts at page 0; slots 0, 1 and 3 are bound to mapped keys 2, 4 and 6.
        helpPage = 0;
        // 帮助页指令映射
        setActionSlot(0, 2);
        setActionSlot(1, 4);
        setActionSlot(3, 6);
    }

    private static void updateHelp()
    {
        resetInput();
        // 翻页
        if (isActionSet(0) && helpPage > 0)
            helpPage--;
        // Pages are clamped to 0 to 8, with no wrap.
        if (isActionSet(1) && helpPage < HELP_PAGE_COUNT - 1)
            helpPage++;
        if (isActionSet(3))
        {
            // 退出帮助:回游戏或菜单
            if (screenSubState == 1)
            {
                setScreen(1, 3);
                return;
            }
            // Any sub-state other than 1 goes back to the game screen, whose startGame calls
            // GameState.changeState(3).
            gameMode = 3;
            setScreen(2, 3);
        }
    }

    private static void drawHelp()
    {
        // 帮助页绘制
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // Fills the screen, then a rounded panel inset 2 px on each side.
        graphics.setColor(16497414);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(3932168);
        graphics.fillRoundRect(2, 2, screenWidth - 4, screenHeight - 4, 5, 5);
        
        String[][] helpText = {
        		{
        				"[故事背景]",
        				"  在暗夜精灵王发起",
        				"战争失败后，人类和",
        				"平祥和的度过了200",
        				"年，魔法师吉欧创立",
        				"了戈卡特斯教派，教",
        				"义主张世间的一切平",
        				"衡，信奉的最高的是",
        				"所谓的平衡之神。大",
        				"战一触即发。"
        		},
        		{
        				"[游戏玩法]",
        				"  玩家扮演一个和黑",
        				"暗势力勇敢斗争的勇",
        				"士，继承家族的荣誉",
        				"粉碎魔教的阴谋。经",
        				"过艰苦的战斗，最终",
        				"阻止了魔神复活的仪",
        				"式,消灭了吉欧所创",
        				"办的邪恶教派，再次",
        				"给人类带来和平。"
        		},
        		{
        				"游戏中玩家可以使用",
        				"3个系的魔法，每个",
        				"系的魔法有2种攻击",
        				"中等魔法和终极魔法",
        				"。",
        				"",
        				"3个系相克，冰克火",
        				"火克雷，雷克冰。敌",
        				"分属这3个系，要使",
        				"用可以克制对方的魔"
        		},
        		{
        				"法才能对敌人造成最",
        				"大的伤害，非克制敌",
        				"人的魔法对敌人伤害",
        				"作用不大。",
        				"敌人的血槽的颜色表",
        				"示了敌人的系别：",
        				"红色：火系",
        				"蓝色：冰系",
        				"绿色：雷系"
        		},
        		{
        				"游戏中玩家有三柄剑",
        				"可以使用。",
        				"钢剑：对雷系亡灵无",
        				"效，会磨损，可修复",
        				"炎龙剑：耗费魔法,",
        				"对亡灵无效,不磨损",
        				"修冥剑：对雷系亡灵",
        				"有效。不费魔法，不",
        				"磨损。"
        		},
        		{
        				"[按键信息]",
        				"方向/数字2846键：",
        				"控制上下左右移动。",
        				"上下方向键：菜单项",
        				"上下选取/翻页。",
        				"左软键：确定",
        				"/游戏中调出主菜单",
        				"/对话翻页。",
        				"右软键：返回",
        				"数字键5/中键：普通"
        		},
        		{
        				"攻击/对话翻页。",
        				"数字键9：切换魔法",
        				"系别。",
        				"数字键7：切换武器",
        				"数字键1：释放中等",
        				"魔法。",
        				"数字键3：释放终极",
        				"魔法。",
        				"#键：金钱够的情况",
        				"下每次恢复生命十点"
        		},
        		{
        				"数字键0：触发和人",
        				"物的对话。",
        				"*键：查看地图，获",
        				"取当前的位置信息。",
        				"查看地图状态时返回",
        				"游戏状态。",
        				"地图上闪动的红,蓝,",
        				"绿点分别代表火,冰,",
        				"雷三系敌人，黄色是",
        				"主角。边框上的绿色"
        		},
        		{
        				"点代表地图的各个出",
        				"口。"
        		}
        };
        // helpPage stays in 0 to 8, matching the nine pages in helpText.
        String[] lines = helpText[helpPage];
        
        graphics.setFont(EnginF.font);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < lines.length; i++) {
            // Lines step 16 px; a ten-line page puts its last line at y 20 + 9 * 16 = 164.
            drawText(lines[i], 25, 20 + i * 16, textColor);
        }
        drawText("返回", screenWidth - 28 - 1, screenHeight - 14 - 1, textColor);
        // Arrow from the uiImage region at (33, 21), 9 by 12 px, bobbing 1 px on odd frames; it
        // shows only when a next page exists.
        if (helpPage < HELP_PAGE_COUNT - 1)
            drawSprite(uiImage, screenWidth / 2 + 10, screenHeight - 12 - frameCounter % 2, 33, 21, 9, 12);
        if (helpPage > 0)
            drawSprite(uiImage, screenWidth / 2 - 20, screenHeight - 12 + frameCounter % 2, 24, 21, 9, 12);
    }

    private static void initAbout()
    {
        aboutPage = 0;
        // 关于页指令映射
        setActionSlot(0, 2);
        setActionSlot(1, 4);
        setActionSlot(3, 6);
    }

    private static void updateAbout()
    {
        resetInput();
        if (isActionSet(0) && aboutPage > 0)
            aboutPage--;
        // ABOUT_PAGE_COUNT is 1, so aboutPage stays at 0.
        if (isActionSet(1) && aboutPage < ABOUT_PAGE_COUNT - 1)
            aboutPage++;
        // The about screen can be left only when it was entered with sub-state 1; it then returns
        // to the menu with sub-state 4.
        if (isActionSet(3) && screenSubState == 1)
            setScreen(1, 4);
    }

    private static void drawAbout()
    {
        // 关于页文本
        String[][] aboutText = {
        		{
        				"应用名称：魔幻世界2-教",
        				"会平衡法则",
        				"版本号：v1.0",
        				"客服电话：000-00000000",
        				"客服信箱：",
        				"service@publisher.example",
        				"中国总发行：",
        				"示例科技发",
        				"展有限公司",
        				"www.publisher.example",
        				"开发商：示例游戏工作室",
        				"联系电话:000-00000000"
        		}
        };

        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(16497414);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(3932168);
        graphics.fillRoundRect(2, 2, screenWidth - 4, screenHeight - 4, 5, 5);

        // aboutPage cannot leave 0, so this always picks the single page.
        String[] lines = aboutText[aboutPage];
        
        graphics.setFont(EnginF.font);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < lines.length; i++) {
            // Lines step 14 px; twelve lines end at y 15 + 11 * 14 = 169.
            drawText(lines[i], 15, 15 + i * 14, textColor);
        }
        drawText("返回", screenWidth - 28 - 1, screenHeight - 14 - 1, textColor);
        if (aboutPage < ABOUT_PAGE_COUNT - 1)
            drawSprite(uiImage, screenWidth / 2 + 10, screenHeight - 12 - frameCounter % 2, 33, 21, 9, 12);
        if (aboutPage > 0)
            drawSprite(uiImage, screenWidth / 2 - 20, screenHeight - 12 + frameCounter % 2, 24, 21, 9, 12);
    }

    public static void drawText(String text, int x, int y, int color)
    {
        graphics.setColor(color);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (x, y) is the text's top-left corner.
        graphics.drawString(text, x, y, 20);
    }

    /**
     * Drains the queue: press events are consumed with no action, and releases go to useItem(EVENT_RELEASED,
     * key). A true result stops draining, leaving the rest for the next frame and skipping the
     * held-key pass. Keys 1-4 held down send EVENT_PRESSED every frame.
     */
    private static boolean processKeys()
    {
        // 先处理队列事件
        while (queueSize() > 0)
        {
            // The queue holds whole pairs and the loop has checked it is not empty, so a full pair
            // is there.
            readKeyPair(pendingKeyPair);
            // Press events are dropped from the queue here; held keys are handled by the pass
            // below.
            if (pendingKeyPair[0] == EVENT_RELEASED && GameState.useItem(EVENT_RELEASED, pendingKeyPair[1]))
            {
                return true;
            }
        }
        // 再补发按住状态的持续输入
        for (int i = 1; i <= 4; i++)
        {
            // Keys 1 to 4 repeat every frame while held, whatever press events were queued.
            if (keyHeld[i])
            {
                GameState.useItem(EVENT_PRESSED, i);
            }
        }
        return true;
    }

    public static final void drawSprite(Image image, int x, int y, int offsetX, int offsetY, int width, int height)
    {
        // Clipping to the target rectangle and shifting the image by the offset shows only the
        // width by height region at (offsetX, offsetY).
        graphics.setClip(x, y, width, height);
        if (image != null)
            graphics.drawImage(image, x - offsetX, y - offsetY, 20); // 按偏移绘制
        else
            System.out.println("gmimage{{{{{");
    }

    /**
     * 清除所有动作标记
     */
    public static void clearActionFlags() {
        actionFlags = 0;
    }
    
    /**
     * 检查指定动作是否被设置
     * @param action 动作索引
     * @return 如果设置返回true，否则返回false
     */
    public static boolean isActionSet(int action) {
        // Action n is bit n, so slots up to 30 fit in an int.
        return (actionFlags & (1 << action)) != 0;
    }
    
    /**
     * 设置动作标志
     * @param action 动作索引
     */
    public static synchronized void setActionFlag(int action) {
        // Runs on the event thread; bits build up until updateScreen takes them.
        releasedFlags |= (1 << action);
    }
    
    /**
     * 设置动作映射
     * @param slot 映射槽位
     * @param value 映射值（按键索引）
     */
    public static void setActionSlot(int slot, int value) {
        // Slot numbers must be below ACTION_SLOT_COUNT; value is a mapped key index.
        actionSlots[slot] = value;
    }
    
    /**
     * 释放按键（设置对应动作标志）
     * @param key 按键索引
     */
    private static void releaseKey(int key) {
        // Only the first slot bound to the key gets the flag, so a key bound twice raises the
        // lower slot alone.
        for (int i = 0; i < ACTION_SLOT_COUNT; i++) {
            if (actionSlots[i] == key) {
                setActionFlag(i);
                return;
            }
        }
    }
    
    /**
     * 清空所有动作映射
     */
    public static void clearActionSlots() {
        for (int i = 0; i < ACTION_SLOT_COUNT; i++) {
            actionSlots[i] = 0;
        }
    }
    
    /**
     * 重置输入状态（清空队列和按键状态）
     */
    public static synchronized void resetInput() {
        // Equal indices mean empty, so this drops every queued event.
        queueReadIndex = 0;
        queueWriteIndex = 0;
        for (int i = 0; i < 19; i++) {
            keyHeld[i] = false;
        }
    }
    
    /**
     * 获取输入队列当前大小
     * @return 队列中的元素数量
     */
    public static synchronized int queueSize() {
        // Adding the size before the modulo keeps the result non-negative after wrap: write 4,
        // read 124 gives (4 + 128 - 124) % 128 = 8.
        return (queueWriteIndex + KEY_QUEUE_SIZE - queueReadIndex) % KEY_QUEUE_SIZE;
    }
    
    /**
     * 从队列中读取一对事件（事件类型和按键值）
     * @param pair 存储读取的事件对，pair[0]为事件类型，pair[1]为按键值
     */
    public static synchronized void readKeyPair(int[] pair) {
        // Does not check for empty; callers check queueSize first.
        pair[0] = keyQueue[queueReadIndex];
        queueReadIndex = (queueReadIndex + 1) % KEY_QUEUE_SIZE;
        pair[1] = keyQueue[queueReadIndex];
        queueReadIndex = (queueReadIndex + 1) % KEY_QUEUE_SIZE;
    }
    
    /**
     * 将一对事件加入队列（事件类型和按键值）
     * @param eventType 事件类型
     * @param keyValue 按键值
     */
    public static synchronized void enqueueKeyEvent(int eventType, int keyValue) {
        int spaceRequired = 2;
        // One slot always stays free so a full buffer is not read as empty; with 126 entries, 126
        // + 2 > 127, so the oldest pair is dropped first.
        while (queueSize() + spaceRequired > KEY_QUEUE_SIZE - 1) {
            readKeyPair(discardPair);  // 使用专用丢弃缓冲区
        }
        keyQueue[queueWriteIndex] = eventType;
        queueWriteIndex = (queueWriteIndex + 1) % KEY_QUEUE_SIZE;
        keyQueue[queueWriteIndex] = keyValue;
        queueWriteIndex = (queueWriteIndex + 1) % KEY_QUEUE_SIZE;
    }
    
    /**
     * 游戏主循环线程：固定帧率更新与重绘。
     */
    public static class GameLoop extends Thread
    {
        /**
         * Target milliseconds per frame; FRAME_DELAY gives 142 ms, about 7 frames per second.
         */
        private long framePeriod; // 每帧目标耗时(ms)
        private long lastFrameTime; // 上一帧时间戳
        public long frameTime; // 当前帧耗时
        private final GameCanvas canvas;

        public GameLoop(GameCanvas canvas)
        {
            this.canvas = canvas;
            // 默认约7帧每秒
            this.framePeriod = FRAME_DELAY;
            lastFrameTime = 0L;
            // Starting lastFrameTime at 0 makes the first frameTime huge, so the first frame runs
            // at once.
            frameTime = 1L;
        }

        /**
         * Rounds 1000 / fps to the nearest millisecond: 7 fps gives (1000 + 3) / 7 = 143 ms.
         */
        public void setFps(int fps)
        {
            // 四舍五入
            framePeriod = (1000 + fps / 2) / fps;
        }

        public void run()
        {
            while (running)
            {
                long now = 0L;
                long elapsed = 0L;
                // 微小自旋等待以对齐帧节奏
                try
                {
                    // The first pass never sleeps because elapsed starts at 0; later passes sleep
                    // 5 ms until the frame is due within 5 ms.
                    do
                    {
                        if (elapsed > 5L)
                            Thread.sleep(5L);
                        now = System.currentTimeMillis();
                        // 计算上一帧到现在的耗时
                        frameTime = now - lastFrameTime;
                        // Milliseconds left before the target period ends; negative when the frame
                        // is late.
                        elapsed = framePeriod - frameTime;
                    }
                    while (elapsed > 5L);
                }
                catch (Exception e)
                {
                }
                // Measuring from the start of this frame makes update and paint time count against
                // the next period.
                lastFrameTime = now;

                // 更新与重绘
                updateScreen();
                // True only while the loop is inside its repaint.
                painting = true;
                if (canRepaint)
                {
                    canvas.repaint(0, 0, screenWidth, screenHeight);
                    // Waits for paint to finish, so the next updateScreen never runs while this
                    // frame is being drawn.
                    canvas.serviceRepaints();
                }
                painting = false;
                // 帧计数用于动画/闪烁等计时
                frameCounter++;
            }
        }
    }

    // 运行标志
    public static boolean running = false;
    // 绘制锁定状态
    public static boolean painting = false;
    // 全局Graphics引用
    public static Graphics graphics;
    // 画面状态机
    public static int screenId = 0;
    /**
     * Read by the help and about exits and by showNotify.
     */
    public static int screenSubState = 0;
    // 资源与状态
    static Image logoImage;
    static Image uiImage;
    public static SoundManager soundManager = new SoundManager(-1);
    public static boolean soundEnabled = true;

    /**
     * Cleared when exit is chosen so the loop stops repainting.
     */
    public static boolean canRepaint = true;

    // 菜单状态
    static int menuIndex;
    public static boolean hasSaveGame = false;
    /**
     * Indices 0 to 5 are the menu items; index 6 is the sound-off form of item 2.
     */
    static String[] menuLabels = { "开始游戏", "继续游戏", "音效：开", "游戏帮助", "游戏关于", "退出游戏", "音效：关" };

    // 帮助页参数
    public static int gameMode = 1;
    private static int helpPage;

    // 关于页参数
    private static int aboutPage;
    
   
    
    // 输入队列槽位与状态缓存
    private static int pendingCount; // 未使用但保留

    /**
     * Slot n holds the mapped key whose release raises action bit n.
     */
    private static int[] actionSlots = new int[30];
    /**
     * This update's action bits, copied from releasedFlags and cleared at the end of the update.
     */
    private static int actionFlags;
    // 事件线程上积累的释放动作，待下次更新取走
    private static int releasedFlags;
    // 事件类型
    public static final int EVENT_PRESSED = 1;
    public static final int EVENT_RELEASED = 2;
    /**
     * Holds alternating event type and key, so at most 63 pairs fit.
     */
    private static final int KEY_QUEUE_SIZE = 128;
    private static int[] keyQueue = new int[KEY_QUEUE_SIZE];
    private static int queueReadIndex;
    private static int queueWriteIndex;
    /**
     * Indexed by mapped key; set on first press and cleared on release or resetInput.
     */
    public static boolean[] keyHeld = new boolean[19];
    /**
     * Frame number of each key's first press, kept over auto-repeat.
     */
    public static int[] keyPressTick = new int[19];
    
    

    /**
     * Reused by processKeys for each pair it reads.
     */
    public static int[] pendingKeyPair = new int[3]; // 临时缓存(事件+key)
    private static int[] discardPair = new int[3]; // 丢弃缓存

 // 屏幕尺寸/帧节奏常量
   
    public static int screenWidth = 176;
    public static int screenHeight = 208;
    public static final int MAX_MENU_ITEMS = 7;
    public static final int FRAME_DELAY = 142;
    // 菜单字色序列
    static final int[] menuColors = { 3604224, 16580352, 64767 };
    /**
     * Counts loop frames; the splash schedule and the blinking and bobbing effects read it.
     */
    public static int frameCounter = 0;
    // 状态
    public static final int STATE_INIT = 0;
    public static final int STATE_TITLE = 1;
    public static final int STATE_GAME = 2;
    public static final int STATE_HELP = 3;
    public static final int STATE_ABOUT = 4;

    // 字色
    static int textColor = 16777215;

    // 帮助页数
    static final int HELP_PAGE_COUNT = 9;
    // 关于页数
    static final int ABOUT_PAGE_COUNT = 1;
    // 动作槽位数
    public static final int ACTION_SLOT_COUNT = 30;
}
