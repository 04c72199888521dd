/*
 * Starts the game as a MIDlet and gives the rest of the game static helpers for keys, random
 * numbers, box tests, resource reads and image loading. startApp makes the one GameCanvas and
 * shows it, while pauseApp, destroyApp and exitGame act through GameCanvas's static running flag
 * and soundManager. The loaders read a whole resource with readResource and decode it into
 * GameState's static image arrays. TextReader keeps one cursor over a decoded text, which find,
 * readInt, nextLine and readLine each move forward.
 */
package syterix;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// 游戏入口 MIDlet，以及全局工具：字体、键码映射、随机数、碰撞、文本读取、图片加载。
public class EnginF extends MIDlet
{
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /**
     * Set by the constructor so the static exitGame can reach notifyDestroyed.
     */
    private static EnginF midlet;
    private static GameCanvas canvas;
    private static final Random random = new Random();

    public EnginF()
    {
        midlet = this;
    }

    protected void startApp()
    {
        // startApp runs again after every pause, so the canvas is made only once.
        if (canvas == null)
        {
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp()
    {
        GameCanvas.soundManager.stop();
    }

    protected void destroyApp(boolean unconditional)
    {
        GameCanvas.running = false;
        GameCanvas.soundManager.stopMusic();
    }

    // 退出游戏：停主循环、停音乐、通知系统销毁
    public static void exitGame()
    {
        GameCanvas.running = false;
        GameCanvas.soundManager.stopMusic();
        if (midlet != null)
        {
            midlet.notifyDestroyed();
        }
    }

    /**
     * Maps a key code to the game's key index 0..18: 1 left, 2 up, 3 right, 4 down, 5 left soft,
     * 6 right soft, 7 select, 8 '*', 9 '#', 10 '1', 11 '3', 12 '7', 13 '9', 14 '0', 0 any other.
     */
    public static int mapKeyCode(int keyCode)
    {
        // Negative codes are the device's direction, soft and select keys, and positive ones are
        // keypad characters: -3 and '4' both give 1, so the joystick and the keypad move alike.
        switch (keyCode)
        {
            case -3:
            case '4':
                return 1;
            case -1:
            case '2':
                return 2;
            case -4:
            case '6':
                return 3;
            case -2:
            case '8':
                return 4;
            case -6:
                return 5;
            case -7:
                return 6;
            case -5:
            case '5':
                return 7;
            case '*':
                return 8;
            case '#':
                return 9;
            case '1':
                return 10;
            case '3':
                return 11;
            case '7':
                return 12;
            case '9':
                return 13;
            case '0':
                return 14;
            default:
                return 0;
        }
    }

    // 0 到 n-1 的随机整数，不为负
    public static int randomInt(int n)
    {
        // Random.nextInt throws for a bound of 0 or less, so such bounds give 0.
        return n > 0 ? random.nextInt(n) : 0;
    }

    public static int abs(int v)
    {
        return v < 0 ? -v : v;
    }

    // 两点在 x 方向相距小于 w 且 y 方向相距小于 h 时为真
    public static boolean collides(int x1, int y1, int x2, int y2, int w, int h)
    {
        // Strict less-than: with w = 16 and x1 = 20, x2 = 5 leaves a gap of 15 and collides, while
        // x2 = 4 gives 16 and does not.
        return abs(x1 - x2) < w && abs(y1 - y2) < h;
    }

    /**
     * isColliding, inRange and intersects all forward to collides unchanged.
     */
    public static boolean isColliding(int x1, int y1, int x2, int y2, int w, int h)
    {
        return collides(x1, y1, x2, y2, w, h);
    }

    public static boolean inRange(int x1, int y1, int x2, int y2, int w, int h)
    {
        return collides(x1, y1, x2, y2, w, h);
    }

    public static boolean intersects(int x1, int y1, int x2, int y2, int w, int h)
    {
        return collides(x1, y1, x2, y2, w, h);
    }

    // 读出整个资源；文件不存在时返回空数组
    static byte[] readResource(String path)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = EnginF.class.getResourceAsStream(path);
        if (in == null)
        {
            // An empty array, not null, so loadPacked and TextReader.open handle a missing file
            // without a null test.
            return new byte[0];
        }
        try
        {
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0)
            {
                out.write(buf, 0, n);
            }
            in.close();
        }
        catch (Exception e)
        {
        }
        // On a read error the bytes copied so far are returned.
        return out.toByteArray();
    }

    // role0.txt 是一张 PNG
    public static void loadRoleImages(String path, int slot)
    {
        byte[] data = readResource(path);
        try
        {
            GameState.spriteImages[slot] = Image.createImage(data, 0, data.length);
        }
        catch (Exception e)
        {
            // the slot stays null, so the next loadStage tries again
        }
    }

    /**
     * Makes count images from one packed file in which image i is the next sizes[i] bytes; a 0
     * size leaves the slot null, and so does anything past the end of a short file.
     */
    static Image[] loadPacked(String path, int count, int[] sizes)
    {
        Image[] images = new Image[count];
        byte[] data = readResource(path);
        int offset = 0;
        for (int i = 0; i < count && i < sizes.length; i++)
        {
            // The bounds test keeps createImage inside the data. With 100 bytes and sizes {40, 0,
            // 70}, image 0 is bytes 0..39 and slot 1 stays null. Image 2 would need bytes 40..109,
            // so it stays null too.
            if (sizes[i] > 0 && offset + sizes[i] <= data.length)
            {
                try
                {
                    images[i] = Image.createImage(data, offset, sizes[i]);
                }
                catch (Exception e)
                {
                }
            }
            // The offset advances even for skipped or failed images, so later images keep their
            // place in the file.
            offset += sizes[i];
        }
        return images;
    }

    // 地面图块 m0..m2
    public static void loadSpriteBounds(String path, int count, int set)
    {
        // The set picks a row of the size table, and the new array replaces the old one whole.
        GameState.fxImages = loadPacked(path, count, GameState.MAP_DATA_SIZES[set]);
    }

    // 物件图块 d0..d2
    public static void loadWidthTable(String path, int count, int set)
    {
        GameState.iconImages3 = loadPacked(path, count, GameState.IMAGE_DATA_SIZES[set]);
    }

    // 上层图块 f0..f2
    public static void loadOffsetTable(String path, int count, int set)
    {
        GameState.iconImages = loadPacked(path, count, GameState.SCRIPT_DATA_SIZES[set]);
    }

    /**
     * Reads a UTF-8 text resource: the map files (ASCII) and the talk files. A missing file reads
     * as an empty text.
     */
    public static class TextReader
    {
        private String text = "";
        private int pos;

        // ascii is true for the map files, false for the talk files; both are read as UTF-8.
        public void open(String path, boolean ascii)
        {
            byte[] data = readResource(path);
            try
            {
                // Both modes decode as UTF-8, which leaves ASCII map text unchanged; the ascii
                // flag is not read.
                text = new String(data, "UTF-8");
            }
            catch (Exception e)
            {
                text = new String(data);
            }
            pos = 0;
        }

        // 移到下一个 tag 之后
        public void find(String tag)
        {
            int at = text.indexOf(tag, pos);
            // A missing tag sends the cursor to the end, after which readInt gives 0 and readLine
            // an empty string. For text "w=31" and tag "w=", pos becomes 2.
            pos = at < 0 ? text.length() : at + tag.length();
        }

        // 跳到下一个数字并读出
        public int readInt()
        {
            // A '-' is skipped like any other non-digit, so the result is never negative.
            while (pos < text.length() && !isDigit(text.charAt(pos)))
            {
                pos++;
            }
            int value = 0;
            while (pos < text.length() && isDigit(text.charAt(pos)))
            {
                value = value * 10 + text.charAt(pos) - '0';
                pos++;
            }
            // Returns 0 when no digit remains before the end of the text.
            return value;
        }

        // 移到下一行行首
        public void nextLine()
        {
            int at = text.indexOf('\n', pos);
            pos = at < 0 ? text.length() : at + 1;
        }

        // 本行余下的文字，停在行尾之前
        public String readLine()
        {
            int end = pos;
            // Stops at '\r' too, so CR LF line ends leave no carriage return in the result; pos
            // stays on the line end until nextLine is called.
            while (end < text.length() && text.charAt(end) != '\n' && text.charAt(end) != '\r')
            {
                end++;
            }
            String line = text.substring(pos, end);
            pos = end;
            return line;
        }

        public String readText()
        {
            return readLine().trim();
        }

        private static boolean isDigit(char c)
        {
            return c >= '0' && c <= '9';
        }
    }
}
