/*
 * Plays one MIDI resource at a time through a single MMAPI Player, and closes the old player
 * before opening a new one. Every method is synchronized on the manager, so a play from one thread
 * and a stop from another never interleave on the player field.
 */
package syterix;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// 背景音乐：MIDI 循环播放。加载线程也会调用，所以方法都同步；异常一律吞掉。
public class SoundManager
{
    private final int loopCount;
    private Player player;

    // loopCount -1 loops for ever
    public SoundManager(int loopCount)
    {
        this.loopCount = loopCount;
    }

    public synchronized void playMusic(String path)
    {
        play(path);
    }

    // Closes the old player and starts the MIDI file at path.
    public synchronized void play(String path)
    {
        // At most one player exists at a time; a missing file leaves the field null, so nothing
        // plays.
        stopMusic();
        try
        {
            InputStream in = SoundManager.class.getResourceAsStream(path);
            if (in == null)
            {
                return;
            }
            player = Manager.createPlayer(in, "audio/midi");
            player.realize();
            player.setLoopCount(loopCount);
            player.start();
        }
        catch (Exception e)
        {
        }
    }

    // 继续播放上一首
    public synchronized void play()
    {
        try
        {
            if (player != null)
            {
                player.start();
            }
        }
        catch (Exception e)
        {
        }
    }

    public synchronized void stop()
    {
        try
        {
            if (player != null)
            {
                player.stop();
            }
        }
        catch (Exception e)
        {
        }
    }

    public synchronized void stopMusic()
    {
        stop();
        try
        {
            if (player != null)
            {
                player.close();
            }
        }
        catch (Exception e)
        {
        }
        // Cleared even when close threw, so play() does nothing until a new file is played.
        player = null;
    }
}
