/*
 * Checks that walking is blocked by objects, NPCs, boxes and the map border, and that '*' switches
 * between play (gameState 1) and the map view (gameState 4). actors[1] is the hero, so its y falls
 * as the hero walks up.
 */
package syterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WalkTest
{
    @Test
    public void walkingIsStoppedByObjectsNpcsBoxesAndTheBorder()
    {
        Phone.newGame();
        Phone.noEnemies();
        int y = GameState.actors[1].y;
        Phone.hold(Phone.UP, 3);
        assertTrue("walks", GameState.actors[1].y < y);
        Phone.place(16, 20);
        Phone.hold(Phone.RIGHT, 12);
        // Starting from column 16, the hero stops at 18, one tile short of the object wall at
        // column 19.
        assertEquals("wall of objects at (19, 19..22)", 18, Phone.heroTileX());
        // a single NPC or box is not walked through: the hero slides around it
        Phone.place(13, 13);
        Phone.hold(Phone.LEFT, 12);
        assertTrue("NPC at (10, 13)", Phone.heroTileY() != 13);
        Phone.place(4, 29);
        Phone.hold(Phone.LEFT, 12);
        assertTrue("box at (1, 29)", Phone.heroTileY() != 29);
        Phone.place(1, 3);
        Phone.hold(Phone.UP, 12);
        // Stopping at row 1 while the stage stays 0 shows that the border is not an exit.
        assertEquals("border", 1, Phone.heroTileY());
        assertEquals(0, GameState.stage);
    }

    @Test
    public void mapView()
    {
        Phone.newGame();
        Phone.tap('*');
        assertEquals(4, GameState.gameState);
        // The box from y 170 to 208 is the HUD strip at the screen bottom: the map view draws no
        // 0x282828 there, and play draws more than 100 such pixels.
        assertEquals("no HUD on the map view", 0, Phone.count(0, 170, 176, 38, 0x282828));
        Phone.tap('*');
        assertEquals(1, GameState.gameState);
        assertTrue(Phone.count(0, 170, 176, 38, 0x282828) > 100);
    }
}
