/*
 * Tests the '#' key, which trades gold for hp, and walking over pickups written into map tiles
 * with setTop3.
 */
package syterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ItemsTest
{
    @Test
    public void healingWithGold()
    {
        Phone.newGame();
        Phone.noEnemies();
        GameState.playerHp = 50;
        GameState.gold = 20;
        GameState.messageVisible = false;
        // One press costs 15 gold for 10 hp: 50 hp becomes 60 and 20 gold becomes 5.
        Phone.tap('#');
        assertEquals(60, GameState.playerHp);
        assertEquals(5, GameState.gold);
        assertEquals("\u6062\u590d10\u70b9\u751f\u547d", GameState.message);
        assertTrue("heal message shown", GameState.messageVisible);
        // With 5 gold left, the second press changes only the message.
        Phone.tap('#');
        assertEquals(60, GameState.playerHp);
        assertEquals("\u91d1\u5e01\u4e0d\u8db3", GameState.message);
        // the message line is drawn at the top of the screen: a black strip with white text
        Phone.until("message line", new Phone.Condition() {
            public boolean holds() { return Phone.count(0, 0, 176, 20, 0xffffff) > 0; } }, 10);
    }

    @Test
    public void pickingUpHpMpAndGold()
    {
        Phone.newGame();
        Phone.noEnemies();
        Phone.place(16, 26, 3);
        for (int i = 0; i < 3; i++)
        {
            int at = GameState.tileIndex(18 + i, 26);
            // Kinds 1, 2 and 4 go on columns 18 to 20 of row 26, and bonusCount rises with each
            // one.
            GameState.mapTiles[at] = GameState.setTop3(GameState.mapTiles[at], new int[] { 1, 2, 4 }[i]);
            GameState.bonusCount++;
        }
        GameState.playerHp = 50;
        GameState.playerMp = 50;
        GameState.gold = 0;
        Phone.frames(2);
        assertTrue("pickups drawn", Phone.count(0, 0, 176, 160, 0xc81ec8) > 0);
        // Walking right over them gives 5 hp, 10 mp and 10 gold, and brings bonusCount back to 0.
        Phone.hold(Phone.RIGHT, 12);
        assertEquals(55, GameState.playerHp);
        assertEquals(60, GameState.playerMp);
        assertEquals(10, GameState.gold);
        assertEquals(0, GameState.bonusCount);
        assertEquals(0, Phone.count(0, 0, 176, 160, 0xc81ec8));
    }
}
