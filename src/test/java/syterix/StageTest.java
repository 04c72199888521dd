/*
 * Drives whole games through the Phone harness to check how stages link. It covers exits that move
 * the hero to another stage, the message shown at a locked exit, and a gate that opens once its
 * enemies are gone and stays open. It also covers the rewards and the ending that follow the stage
 * nine and stage eleven bosses. Every test starts with Phone.newGame() because it reads and writes
 * the static GameState directly.
 */
package syterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageTest
{
    /**
     * Reads the mid6 layer of the tile at (x, y) on the current stage; the gate test treats any
     * nonzero value at (32, 12) as a closed gate.
     */
    static int mid(int x, int y)
    {
        return GameState.getMid6(GameState.mapTiles[GameState.tileIndex(x, y)]);
    }

    @Test
    public void exitsLeadToTheNextStageAndLockedOnesSaySo()
    {
        Phone.newGame();
        Phone.noEnemies();
        // At (29, 14), pressing right meets a locked exit: the stage stays 0 and the locked-exit
        // message is shown instead.
        Phone.place(29, 14, 3);
        Phone.tap(Phone.RIGHT);
        assertEquals(0, GameState.stage);
        assertEquals("\u94a5\u5319\u548c\u5730\u56fe", GameState.message);
        assertTrue(GameState.messageVisible);
        // From (15, 2), pressing up uses an open exit to stage 8, where the hero arrives at tile
        // (8, 21).
        Phone.place(15, 2, 2);
        Phone.tap(Phone.UP);
        Phone.playing();
        assertEquals(8, GameState.stage);
        assertEquals(8, Phone.heroTileX());
        assertEquals(21, Phone.heroTileY());
        // and back down: stage 0 at the tile below its top exits
        Phone.noEnemies();
        // Going down from (8, 23) on stage 8 returns to stage 0 at (15, 6), four rows below the
        // (15, 2) exit used above.
        Phone.place(8, 23, 4);
        Phone.tap(Phone.DOWN);
        Phone.playing();
        assertEquals(0, GameState.stage);
        assertEquals(15, Phone.heroTileX());
        assertEquals(6, Phone.heroTileY());
    }

    @Test
    public void aGateOpensWhenItsEnemiesAreDeadAndStaysOpen()
    {
        Phone.newGame();
        Phone.enter(0, 3);
        // Coming into stage 3 from stage 0 puts the hero at column 33, just right of the gate tile
        // at (32, 12).
        assertEquals(33, Phone.heroTileX());
        assertTrue("gate closed", mid(32, 12) != 0);
        Phone.frames(1);
        // Setting actorActive to 0 removes actors 8, 10 and 13 without a fight; these are the ones
        // the gate waits for.
        GameState.actorActive[8] = 0;
        GameState.actorActive[10] = 0;
        GameState.actorActive[13] = 0;
        Phone.frames(2);
        assertEquals("gate open", 0, mid(32, 12));
        // After leaving and coming back, actor 8 is active again but the gate stays open, so the
        // open state is kept apart from the actors.
        Phone.enter(3, 0);
        Phone.enter(0, 3);
        assertEquals("still open after re-entry", 0, mid(32, 12));
        assertEquals(1, GameState.actorActive[8]);
    }

    @Test
    public void theStageNineBossGivesItsReward()
    {
        Phone.newGame();
        Phone.enter(0, 9);
        Phone.noEnemies();
        Phone.place(23, 6, 2);
        GameState.bossData[3] = 1;
        int experience = GameState.experience;
        Phone.tap(Phone.SELECT);
        // The loop runs until bossData[0] becomes 1, with 100 as its bound.
        Phone.until("boss beaten", new Phone.Condition() { public boolean holds() { return GameState.bossData[0] == 1; } }, 100);
        // The reward is 150 experience, NPC 2 moving to state 7, and a nonzero top3 layer on tiles
        // 19 to 21 of row 5.
        assertEquals(experience + 150, GameState.experience);
        assertEquals(7, NpcStateTable.getNpcState(2));
        for (int x = 19; x <= 21; x++)
            assertTrue(GameState.getTop3(GameState.mapTiles[GameState.tileIndex(x, 5)]) > 0);
    }

    @Test
    public void theStageElevenBossLeadsToTheEndingAndTheTitle()
    {
        Phone.newGame();
        Phone.enter(10, 11);
        // Coming into stage 11 from stage 10 puts the hero at (12, 26).
        assertEquals(12, Phone.heroTileX());
        assertEquals(26, Phone.heroTileY());
        Phone.noEnemies();
        // Attack value 3 and extraB entries 1, 2 and 5 are set directly before the attack, so the
        // fight can end within the bound below.
        GameState.attackValues[3] = 40;
        Phone.place(5, 6, 2);
        GameState.extraB[1] = 86;
        GameState.extraB[2] = 74;
        GameState.extraB[5] = 1;
        Phone.tap(Phone.SELECT);
        // gameState 9 is the ending; SOFT2 then leads to screenId 1, the title menu.
        Phone.until("ending", new Phone.Condition() { public boolean holds() { return GameState.gameState == 9; } }, 100);
        Phone.tap(Phone.SOFT2);
        assertEquals(1, GameCanvas.screenId);
    }
}
