/*
 * Tests each item of the pause menu opened by the left soft key, and continuing a saved game from
 * the title. choose opens the menu when the game is playing, then walks the cursor down to the
 * item and selects it.
 */
package syterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseMenuTest
{
    static void choose(int item)
    {
        if (GameState.gameState == 1)
            Phone.tap(Phone.SOFT1);
        assertEquals("pause menu", 6, GameState.gameState);
        // Only DOWN is pressed, so the cursor moves until dialogIndex equals item; item 7 leaves
        // for the title.
        while (GameState.dialogIndex != item)
            Phone.tap(Phone.DOWN);
        Phone.tap(Phone.SOFT1);
    }

    @Test
    public void pauseMenuItems()
    {
        Phone.newGame();
        choose(0);
        assertEquals("continue", 1, GameState.gameState);
        choose(1);
        assertEquals("status", 7, GameState.gameState);
        assertTrue(Phone.count(56, 50, 120, 90, 0xffffff) > 0);
        // The right soft key goes from a page back to the pause menu, which the next choose
        // checks.
        Phone.tap(Phone.SOFT2);
        choose(2);
        assertEquals("quest", 7, GameState.gameState);
        Phone.tap(Phone.SOFT2);
        choose(4);
        // Without a save, the load item keeps the menu open.
        assertEquals("load refused without a save", 6, GameState.gameState);
        // save where the hero stands now, walk away, load: he is back
        Phone.tap(Phone.SOFT2);
        Phone.hold(Phone.UP, 8);
        int savedY = GameState.actors[1].y;
        GameState.gold = 42;
        choose(3);
        assertTrue(GameCanvas.hasSaveGame);
        assertEquals("\u5b58\u6863\u6210\u529f\uff01", GameState.message);
        assertTrue(GameState.messageVisible);
        Phone.tap(Phone.SOFT2);
        // Moving left and zeroing gold after the save make the restored y and gold show.
        Phone.hold(Phone.LEFT, 8);
        GameState.gold = 0;
        choose(4);
        Phone.playing();
        assertEquals(savedY, GameState.actors[1].y);
        assertEquals(42, GameState.gold);
        choose(7);
        assertEquals("exit to the title", 1, GameCanvas.screenId);
    }

    @Test
    public void continueTheSavedGameFromTheTitle()
    {
        Phone.newGame();
        Phone.hold(Phone.UP, 8);
        GameState.gold = 7;
        int y = GameState.actors[1].y;
        choose(3);
        choose(7);
        GameState.gold = 0;
        // Title item 1 continues from the save made by choose(3).
        GameCanvas.menuIndex = 1;
        Phone.tap(Phone.SOFT1);
        Phone.playing();
        assertEquals(0, GameState.stage);
        assertEquals(y, GameState.actors[1].y);
        assertEquals(7, GameState.gold);
    }

    @Test
    public void soundAndHelpFromThePauseMenu()
    {
        Phone.newGame();
        GameCanvas.soundEnabled = true;
        choose(5);
        assertEquals(7, GameState.gameState);
        assertEquals(0, GameState.chapterIndex);
        // The sound page opens at chapterIndex 0; one DOWN and a select turn soundEnabled off.
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.SOFT1);
        assertFalse(GameCanvas.soundEnabled);
        Phone.tap(Phone.SOFT2);
        choose(6);
        assertEquals("help", 3, GameCanvas.screenId);
        Phone.tap(Phone.SOFT2);
        assertEquals("back in the game", 2, GameCanvas.screenId);
        assertEquals(6, GameState.gameState);
    }
}
