/*
 * Checks single game rules: the key table, the input queue's size and wrap, the NpcStateTable
 * chain walk, what loadStage builds for stage 0, which cells block a unit, the element damage
 * table, caps on pickups and healing, and a save and load round trip. Most tests start a new game
 * through Phone and set GameState fields between frames. The first three call static methods and
 * do not need the game loop.
 */
package syterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest
{
    @Test
    public void keyTable()
    {
        // Each code sits at the same index as its expected key; 'a' and -8 are outside the table
        // and give 0.
        int[] codes = { -3, '4', -1, '2', -4, '6', -2, '8', -6, -7, -5, '5', '*', '#', '1', '3', '7', '9', '0', 'a', -8 };
        int[] keys = { 1, 1, 2, 2, 3, 3, 4, 4, 5, 6, 7, 7, 8, 9, 10, 11, 12, 13, 14, 0, 0 };
        for (int i = 0; i < codes.length; i++)
            assertEquals("key code " + codes[i], keys[i], EnginF.mapKeyCode(codes[i]));
    }

    @Test
    public void inputQueueWrapsAndDropsTheOldestWhenFull()
    {
        GameCanvas.resetInput();
        // 70 pairs are 140 values and the queue keeps 126, so pairs 0 to 6 are dropped and the
        // first read is (1, 7).
        for (int i = 0; i < 70; i++)
            GameCanvas.enqueueKeyEvent(1, i);
        // 63 pairs fit; the first seven were dropped
        assertEquals(126, GameCanvas.queueSize());
        int[] pair = new int[2];
        GameCanvas.readKeyPair(pair);
        assertEquals(1, pair[0]);
        assertEquals(7, pair[1]);
        GameCanvas.resetInput();
        assertEquals(0, GameCanvas.queueSize());
    }

    @Test
    public void dialogueChainWalk()
    {
        // A flat list: a header such as npc3State2 opens a chain and END closes it.
        NpcStateTable.stateNames = new String[] { "npc3State1", "a", "END", "npc3State2", "b", "c", "END", "npc4State2", "d", "END" };
        new NpcStateTable().resetAllNpcStates();
        // Speaker 3 in state 2 matches npc3State2 and yields b, c, then the over marker.
        NpcStateTable.setNpcState(3, 2);
        assertEquals("b", NpcStateTable.nextStateName(3));
        assertEquals("c", NpcStateTable.nextStateName(3));
        assertEquals(NpcStateTable.OVER_MARKER, NpcStateTable.nextStateName(3));
        NpcStateTable.setNpcState(4, 2);
        assertEquals("d", NpcStateTable.nextStateName(4));
        assertEquals(NpcStateTable.OVER_MARKER, NpcStateTable.nextStateName(4));
        // the walk starts again from the file's top for the next speaker
        NpcStateTable.setNpcState(3, 1);
        assertEquals("a", NpcStateTable.nextStateName(3));
        assertEquals(NpcStateTable.OVER_MARKER, NpcStateTable.nextStateName(3));
        // a state with no header in the table ends the chain at once, and the next walk still works
        NpcStateTable.setNpcState(4, 1);
        assertEquals(NpcStateTable.OVER_MARKER, NpcStateTable.nextStateName(4));
        assertEquals("a", NpcStateTable.nextStateName(3));
    }

    @Test
    public void loadStageReadsTheMapTalkAndPackedTiles()
    {
        Phone.newGame();
        assertEquals(31, GameState.mapWidth);
        assertEquals(31, GameState.mapHeight);
        int exit = GameState.mapTiles[GameState.tileIndex(14, 0)];
        // getMid6 of the exit tile gives 40, and getLevel4 numbers it 1.
        assertEquals(40, GameState.getMid6(exit));
        assertEquals("the first exit in row order", 1, GameState.getLevel4(exit));
        assertEquals(1, GameState.getLow5(GameState.mapTiles[GameState.tileIndex(5, 5)]));
        assertEquals("NPC 4 and the smith", 2, GameState.itemCount);
        assertEquals("npc4State1", NpcStateTable.stateNames[0]);
        int[][][] tables = { GameState.MAP_DATA_SIZES, GameState.IMAGE_DATA_SIZES, GameState.SCRIPT_DATA_SIZES };
        javax.microedition.lcdui.Image[][] images = { GameState.fxImages, GameState.iconImages3, GameState.iconImages };
        for (int t = 0; t < 3; t++)
        {
            // One slot per entry of set 0's size table: a positive size must decode to a tile 16
            // pixels wide, and a 0 size must stay null.
            assertEquals(tables[t][0].length, images[t].length);
            for (int i = 0; i < images[t].length; i++)
            {
                if (tables[t][0][i] > 0)
                    assertEquals(16, images[t][i].getWidth());
                else
                    assertNull(images[t][i]);
            }
        }
        // a file that is not there reads as an empty text
        EnginF.TextReader reader = new EnginF.TextReader();
        // readResource gives no bytes, so find moves to the end and readInt returns 0.
        reader.open("/res/talk3.txt", false);
        reader.find("DTLength");
        assertEquals(0, reader.readInt());
    }

    @Test
    public void blockingRules()
    {
        Phone.newGame();
        Phone.noEnemies();
        GameState.Unit hero = GameState.actors[1];
        // canOccupy takes pixels: tile (5, 25) is at 5 * 16 + 8 = 88 and 25 * 16 + 8 = 408.
        assertTrue(hero.canOccupy(5 * 16 + 8, 25 * 16 + 8));
        assertFalse("object", hero.canOccupy(21 * 16 + 8, 26 * 16 + 8));
        assertFalse("a unit's box may not touch the outer ring", hero.canOccupy(8, 25 * 16 + 8));
        assertFalse("NPC", hero.canOccupy(10 * 16 + 8, 13 * 16 + 8));
        int box = GameState.getSub5(GameState.mapTiles[GameState.tileIndex(29, 29)]);
        assertFalse("box", hero.canOccupy(29 * 16 + 8, 29 * 16 + 8));
        // A cells[box][0] of 2 marks the box broken, and it no longer blocks.
        GameState.cells[box][0] = 2;
        assertTrue("broken box", hero.canOccupy(28 * 16 + 8, 28 * 16 + 8));
        // ground ids 1..TI block: TI is 0 in the maps, so tile 1 is floor until TI reaches it
        GameState.lastEvent = 1;
        assertFalse(hero.canOccupy(5 * 16 + 8, 25 * 16 + 8));
        // Put back to 0 so that tile 1 is floor again for later checks.
        GameState.lastEvent = 0;
    }

    @Test
    public void elementDamageTable()
    {
        Phone.newGame();
        Phone.noEnemies();
        // damage 20 against each colour (0 fire, 1 ice, 2 thunder) for each element
        int[][] expected = { { 10, 4, 20 }, { 20, 10, 4 }, { 4, 20, 10 } };
        for (int element = 0; element < 3; element++)
        {
            GameState.element = element;
            for (int colour = 0; colour < 3; colour++)
            {
                GameState.Unit enemy = GameState.actors[2];
                Phone.frames(1);
                GameState.actorActive[2] = 1;
                enemy.x = GameState.actors[1].x + 20;
                enemy.y = GameState.actors[1].y;
                enemy.colorIndex = colour;
                // damageLevel is 0, so the loss is the table value alone.
                enemy.damageLevel = 0;
                enemy.state = 1;
                enemy.currentHp = 100;
                GameState.triggerActors(20);
                assertEquals("element " + element + " colour " + colour, 100 - expected[element][colour], enemy.currentHp);
                GameState.actorActive[2] = 0;
            }
        }
    }

    @Test
    public void pickupsAndHealingAreCapped()
    {
        Phone.newGame();
        Phone.noEnemies();
        Phone.place(17, 26, 3);
        for (int i = 0; i < 2; i++)
        {
            int at = GameState.tileIndex(19 + i, 26);
            // Kind 2 goes on column 19 and kind 1 on column 20, ahead of the hero at 17.
            GameState.mapTiles[at] = GameState.setTop3(GameState.mapTiles[at], 2 - i);
        }
        GameState.playerHp = GameState.playerMaxHp - 1;
        GameState.playerMp = GameState.playerMaxMp - 1;
        GameState.gold = 15;
        // Both are one short of their maximum, and the pickups stop them at it.
        Phone.hold(Phone.RIGHT, 8);
        assertEquals(GameState.playerMaxHp, GameState.playerHp);
        assertEquals(GameState.playerMaxMp, GameState.playerMp);
        Phone.tap('#');
        assertEquals("no healing at full life", 15, GameState.gold);
        GameState.playerHp = GameState.playerMaxHp - 3;
        // 3 hp short, the heal still stops at the maximum and takes the last 15 gold.
        Phone.tap('#');
        assertEquals(GameState.playerMaxHp, GameState.playerHp);
        assertEquals(0, GameState.gold);
    }

    @Test
    public void saveAndLoadRoundTrip()
    {
        Phone.newGame();
        Phone.enter(0, 3);
        Phone.frames(1);
        GameState.actorActive[8] = 0;
        GameState.actorActive[10] = 0;
        GameState.actorActive[13] = 0;
        GameState.actors[2].currentHp = 7;
        NpcStateTable.setNpcState(2, 5);
        GameState.scriptPage = 3;
        GameState.maxSwordLevel = 1;
        int at = GameState.tileIndex(34, 22);
        GameState.mapTiles[at] = GameState.setTop3(GameState.mapTiles[at], 4);
        GameState.bonusCount++;
        Phone.frames(2);
        // saveMap writes the stage's map and saveGame the rest; both must report true.
        assertTrue(GameState.saveMap() && GameState.saveGame());
        GameState.reset();
        // After reset, changeState(2) starts play, and the checks below show it came back from the
        // save.
        GameState.changeState(2);
        Phone.playing();
        assertEquals(3, GameState.stage);
        assertEquals("gate open again", 0, StageTest.mid(32, 12));
        assertEquals(0, GameState.actorActive[8]);
        assertEquals(7, GameState.actors[2].currentHp);
        assertEquals(5, NpcStateTable.getNpcState(2));
        assertEquals(3, GameState.scriptPage);
        assertEquals(1, GameState.maxSwordLevel);
        assertEquals(4, GameState.getTop3(GameState.mapTiles[at]));
        assertEquals(1, GameState.bonusCount);
    }
}
