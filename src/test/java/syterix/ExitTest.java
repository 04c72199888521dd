/*
 * Chooses title item 5 and checks that the running flag is cleared and that no GameLoop thread is
 * still alive.
 */
package syterix;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest
{
    @Test
    public void exitFromTheTitleEndsTheMidlet()
    {
        TitleTest.choose(5);
        assertFalse(GameCanvas.running);
        for (Thread t : Thread.getAllStackTraces().keySet())
            assertFalse("game loop ended", t instanceof GameCanvas.GameLoop && t.isAlive());
    }
}
