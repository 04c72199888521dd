/*
 * Follows New game from the title through the story screen (gameState 5) to stage 0. It then
 * checks the hero's start tile, his hp and the colours of the map and the HUD.
 */
package syterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest
{
    @Test
    public void storySkipLoadingThenStageZero()
    {
        Phone.start();
        GameCanvas.menuIndex = 0;
        Phone.tap(Phone.SOFT1);
        assertEquals(2, GameCanvas.screenId);
        assertEquals("story", 5, GameState.gameState);
        // 40 frames give the story lines time to scroll into the checked area.
        Phone.frames(40);
        assertTrue("story lines scroll in", Phone.count(28, 100, 120, 80, 0xffffff) > 0);
        Phone.tap(Phone.SOFT1);
        assertTrue("loading", GameState.gameState == 20 || GameState.gameState == 1);
        Phone.playing();
        assertEquals(0, GameState.stage);
        assertEquals(16, Phone.heroTileX());
        assertEquals(26, Phone.heroTileY());
        assertEquals(100, GameState.playerHp);
        // the hero (role0's yellow) stands on ground tiles, the HUD below
        assertTrue(Phone.count(0, 0, 176, 160, 0xffe600) > 50);
        assertTrue(Phone.count(0, 160, 176, 48, 0x282828) > 100);
    }
}
