/*
 * Checks dialogs with NPCs. One test shows that talking moves an NPC's quest state on. The other
 * shows that hits wear the sword's attack value down and that the smith restores it only when
 * there is enough gold. Both tests use talk(), which opens a dialog with '0' and turns pages with
 * SOFT1 until gameState goes back from 2 (dialog) to 1 (play).
 */
package syterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TalkTest
{
    /** Talks to the NPC next to the hero and turns the pages until the game goes on; returns the pages. */
    static int talk()
    {
        Phone.tap('0');
        assertEquals("dialog", 2, GameState.gameState);
        int pages = 0;
        // The 40-page cap makes a dialog that never closes fail the final assert instead of
        // looping forever.
        while (GameState.gameState == 2 && pages < 40)
        {
            Phone.frames(20);
            Phone.tap(Phone.SOFT1);
            pages++;
        }
        assertEquals(1, GameState.gameState);
        return pages;
    }

    @Test
    public void talkingMovesTheQuestOn()
    {
        Phone.newGame();
        Phone.enter(0, 8);
        Phone.noEnemies();
        Phone.place(8, 7, 2);
        // NPC 2 starts in state 1; after one conversation it is in state 3 and the script is on
        // page 1.
        assertEquals(1, NpcStateTable.getNpcState(2));
        int pages = talk();
        assertTrue("several pages, the hero answering", pages >= 4);
        assertEquals("quest page 1", 1, GameState.scriptPage);
        assertEquals(3, NpcStateTable.getNpcState(2));
    }

    @Test
    public void swordWearsAndTheSmithRepairsIt()
    {
        Phone.newGame();
        Phone.noEnemies();
        Phone.place(10, 26, 3);
        GameState.actorActive[2] = 1;
        // The test keeps attacking until attack value 0 drops below 15, trying at most 300 times.
        for (int i = 0; i < 300 && GameState.attackValues[0] == 15; i++)
        {
            // the enemy hits back: keep the hero alive
            GameState.playerHp = GameState.playerMaxHp;
            // Actor 2 is moved next to the hero at (11, 26) each round, with 1000 HP so that it
            // never dies before the sword wears.
            Phone.bring(2, 11, 26).currentHp = 1000;
            Phone.tap(Phone.SELECT);
            Phone.frames(3);
        }
        assertEquals("worn by a hit", 14, GameState.attackValues[0]);
        Phone.noEnemies();
        // the smith, NPC 7, at (20, 13)
        Phone.place(20, 14, 2);
        // With 10 gold the repair is refused and the value stays 14. With 30 gold it goes back to
        // 15 and the gold ends at 0, so the repair costs 30 here.
        GameState.gold = 10;
        talk();
        assertEquals("\u91d1\u5e01\u4e0d\u8db3", GameState.message);
        assertEquals(14, GameState.attackValues[0]);
        GameState.gold = 30;
        talk();
        assertEquals(15, GameState.attackValues[0]);
        assertEquals(0, GameState.gold);
    }
}
