/*
 * Drives the game inside MicroEmulator's headless device. start launches the MIDlet once and
 * speeds up its loop, the key helpers press and release device buttons between frames, and count
 * reads pixels off the emulated screen. Every wait is counted in GameCanvas.frameCounter. The
 * setup helpers write GameState just after a frame, so an update does not see half-written values.
 * newGame, enter and playing build on these to bring the game to a known playing state.
 */
package syterix;

import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: starts the MIDlet EnginF in MicroEmulator's headless device (once per JVM; each
 * test class runs in a JVM of its own) and plays it through the device's keys, between frames.
 */
public class Phone
{
    /**
     * mapKeyCode turns these into game keys 2, 4, 1, 3, 7, 5 and 6.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT1 = -6, SOFT2 = -7;

    public interface Condition
    {
        boolean holds();
    }

    static synchronized void start()
    {
        // A screen other than 0, or any frame counted, means the MIDlet already runs in this JVM.
        if (GameCanvas.screenId != 0 || GameCanvas.frameCounter > 0)
            return;
        // The system class loader lets the test read the game's own static fields, and 176 by 208
        // is the screen size the pixel checks assume.
        Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "176", "208", "syterix.EnginF" });
        until("title menu", new Condition() { public boolean holds() { return GameCanvas.screenId == 1; } }, 100);
        // the logos are done; play faster than the phone's 7 frames a second. The emulator hands a
        // release on 50 ms late, so a frame of 37 ms lets it land between two updates: one that
        // came during an update would set its action flag just before the update clears them.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof GameCanvas.GameLoop)
                ((GameCanvas.GameLoop) t).setFps(27);
        frames(3);
    }

    static Device device()
    {
        return DeviceFactory.getDevice();
    }

    static J2SEButton button(int keyCode)
    {
        // An unknown code throws rather than returning null.
        Vector buttons = device().getButtons();
        for (int i = 0; i < buttons.size(); i++)
        {
            J2SEButton b = (J2SEButton) buttons.elementAt(i);
            if (b.getKeyCode() == keyCode)
                return b;
        }
        throw new IllegalArgumentException("no button " + keyCode);
    }

    /** Waits for n frames (or 2 s when the loop has stopped); it returns just after a frame. */
    static void frames(int n)
    {
        int end = GameCanvas.frameCounter + n;
        // The deadline, 2 s plus 100 ms a frame, ends the wait once frameCounter stops moving; for
        // n = 4 it is 2.4 s.
        long stop = System.currentTimeMillis() + 2000 + 100 * n;
        while (GameCanvas.frameCounter < end && System.currentTimeMillis() < stop)
        {
            try
            {
                Thread.sleep(1);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /** Presses a key, holds it for the given frames and releases it. */
    static void hold(int keyCode, int n)
    {
        J2SEInputMethod input = (J2SEInputMethod) device().getInputMethod();
        J2SEButton b = button(keyCode);
        // A frame first, so a press never lands in the same update as the previous release.
        frames(1);
        input.buttonPressed(b, '\0');
        frames(n);
        input.buttonReleased(b, '\0');
        // Four frames after the release let the game act on it before the caller checks.
        frames(4);
    }

    static void tap(int keyCode)
    {
        J2SEInputMethod input = (J2SEInputMethod) device().getInputMethod();
        J2SEButton b = button(keyCode);
        frames(1);
        input.buttonPressed(b, '\0');
        input.buttonReleased(b, '\0');
        frames(4);
    }

    static void until(String what, Condition c, int maxFrames)
    {
        for (int i = 0; i < maxFrames && !c.holds(); i++)
            frames(1);
        // Checked once more after the loop, so a condition met on the last frame still passes.
        assertTrue("waiting for " + what, c.holds());
    }

    /** From the title menu: New game, skip the story, wait for stage 0 to be playing. */
    static void newGame()
    {
        start();
        // A game left running by an earlier test goes back to the title first: pause, press UP at
        // most 20 times to reach item 7, then select.
        if (GameCanvas.screenId == 2)
        {
            // back to the title through the pause menu's last item
            if (GameState.gameState == 1)
                tap(SOFT1);
            for (int i = 0; i < 20 && GameState.dialogIndex != 7; i++)
                tap(UP);
            tap(SOFT1);
        }
        // Set directly instead of moving the cursor; 0 is New game.
        GameCanvas.menuIndex = 0;
        tap(SOFT1);
        until("story", new Condition() { public boolean holds() { return GameState.gameState == 5; } }, 20);
        tap(SOFT1);
        playing();
    }

    static void playing()
    {
        until("stage loaded", new Condition() { public boolean holds() { return GameState.gameState == 1; } }, 400);
        frames(2);
    }

    static int pixel(int x, int y)
    {
        return count(x, y, 1, 1, -1);
    }

    /** How many pixels of the rectangle have the colour; with colour -1, the first pixel's colour. */
    static int count(int x, int y, int w, int h, int colour)
    {
        Image screen = ((J2SEDeviceDisplay) device().getDeviceDisplay()).getDisplayImage();
        int[] rgb = new int[w * h];
        screen.getRGB(rgb, 0, w, x, y, w, h);
        if (colour == -1)
            return rgb[0] & 0xFFFFFF;
        int n = 0;
        for (int i = 0; i < rgb.length; i++)
            if ((rgb[i] & 0xFFFFFF) == colour)
                n++;
        return n;
    }

    /** Test setup: puts the hero on the centre of a tile, between frames. */
    static void place(int tileX, int tileY)
    {
        frames(1);
        // Tile centre in pixels: tile 16 gives 16 * 16 + 8 = 264.
        GameState.actors[1].x = tileX * 16 + 8;
        GameState.actors[1].y = tileY * 16 + 8;
        // One more frame, so the game runs once with the hero in place before the caller acts.
        frames(1);
    }

    /** Test setup: the hero on a tile, facing 1 left, 2 up, 3 right or 4 down. */
    static void place(int tileX, int tileY, int facing)
    {
        place(tileX, tileY);
        GameState.actors[1].facing = facing;
    }

    /** Test setup: moves enemy slot i to a tile and returns it. */
    static GameState.Unit bring(int i, int tileX, int tileY)
    {
        frames(1);
        GameState.actors[i].x = tileX * 16 + 8;
        GameState.actors[i].y = tileY * 16 + 8;
        return GameState.actors[i];
    }

    /** Test setup: goes from one stage to another the way an exit does, and waits for it. */
    static void enter(int from, int to)
    {
        // the loading screen first, so no paint draws the map while enterStage frees its tiles
        frames(1);
        // State 20 is the loading screen, which the tests also see between the story and play.
        GameState.gameState = 20;
        frames(2);
        GameState.enterStage(from, to);
        playing();
    }

    /** Test setup: takes the stage's enemies away, so that none walks into the test. */
    static void noEnemies()
    {
        frames(1);
        // Enemy slots start at 2; the hero is slot 1.
        for (int i = 2; i < GameState.actorCount; i++)
            GameState.actorActive[i] = 0;
    }

    static int heroTileX()
    {
        return GameState.actors[1].x / 16;
    }

    static int heroTileY()
    {
        return GameState.actors[1].y / 16;
    }
}
