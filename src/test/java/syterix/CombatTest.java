/*
 * Combat tests that drive the running game through Phone: sword hits on a box and an enemy,
 * switching swords and elements, spells, enemy attacks with death and return, and a level-up. Each
 * test starts a new game and clears the stage's enemies. It then places the hero and one enemy
 * slot on chosen tiles and checks GameState after a few frames.
 */
package syterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CombatTest
{
    /**
     * Polls up to 200 frames for the slot's activity flag; i and active are final because the
     * anonymous Condition reads them.
     */
    static void waitUntilActive(final int i, final int active)
    {
        Phone.until("enemy " + i + " active " + active, new Phone.Condition() {
            public boolean holds() { return GameState.actorActive[i] == active; } }, 200);
    }

    @Test
    public void swordBreaksABoxAndHurtsAndKillsAnEnemy()
    {
        Phone.newGame();
        Phone.noEnemies();
        // the box at (29, 29), hit from its left
        Phone.place(27, 29, 3);
        int drops = GameState.bonusCount;
        Phone.tap(Phone.SELECT);
        int tile = GameState.mapTiles[GameState.tileIndex(29, 29)];
        // A getTop3 value above 0 means a pickup lies on the tile.
        assertTrue("a pickup lies where the box was", GameState.getTop3(tile) > 0);
        assertEquals(drops + 1, GameState.bonusCount);
        // enemy slot 2: a fire enemy of tile 49 (defence 2, 10 experience)
        Phone.place(10, 26, 3);
        GameState.actorActive[2] = 1;
        GameState.Unit enemy = Phone.bring(2, 11, 26);
        int hpBefore = enemy.currentHp;
        Phone.tap(Phone.SELECT);
        // Sword damage is attackValues[0] plus attackValues[3], less the defence: a sum of 12
        // against defence 2 takes 10 hp.
        int damage = GameState.attackValues[0] + GameState.attackValues[3] - enemy.damageLevel;
        assertEquals(hpBefore - damage, enemy.currentHp);
        enemy.currentHp = 1;
        int experience = GameState.experience;
        Phone.place(10, 26, 3);
        Phone.bring(2, 11, 26);
        Phone.tap(Phone.SELECT);
        waitUntilActive(2, 0);
        assertEquals(experience + enemy.expReward, GameState.experience);
    }

    @Test
    public void switchingSwordsAndElements()
    {
        Phone.newGame();
        // With maxSwordLevel at 0 the '7' key keeps swordLevel at 0; raised to 2, it cycles 0, 1,
        // 2, 0.
        Phone.tap('7');
        assertEquals("only the first sword at the start", 0, GameState.swordLevel);
        GameState.maxSwordLevel = 2;
        Phone.tap('7');
        assertEquals(1, GameState.swordLevel);
        Phone.tap('7');
        assertEquals(2, GameState.swordLevel);
        Phone.tap('7');
        assertEquals(0, GameState.swordLevel);
        Phone.tap('9');
        assertEquals(1, GameState.element);
        Phone.tap('9');
        Phone.tap('9');
        assertEquals(0, GameState.element);
    }

    @Test
    public void spellsCostMagicAndHurtByTheElementTable()
    {
        Phone.newGame();
        Phone.noEnemies();
        int fire = 2;
        // Finds the first enemy slot from 2 on whose colorIndex is 0, fire.
        while (GameState.actors[fire].colorIndex != 0)
            fire++;
        GameState.actorActive[fire] = 1;
        GameState.Unit enemy = Phone.bring(fire, 14, 24);
        enemy.currentHp = 200;
        // medium spell, ice on a fire enemy: full damage
        Phone.tap('9');
        int mp = GameState.playerMp;
        // The medium spell on '1' costs 15 mp and hits for attackValues[3] + 25, less defence.
        Phone.tap('1');
        Phone.until("spell ends", new Phone.Condition() { public boolean holds() { return GameState.gameState == 1; } }, 100);
        assertEquals(mp - 15, GameState.playerMp);
        assertEquals(200 - (GameState.attackValues[3] + 25 - enemy.damageLevel), enemy.currentHp);
        // ultimate spell, fire on a fire enemy: half damage, twice
        Phone.tap('9');
        Phone.tap('9');
        GameState.playerMp = 80;
        Phone.bring(fire, 14, 24);
        int hp = enemy.currentHp;
        // The ultimate spell on '3' costs 28 mp and hits twice for (attackValues[3] + 15) / 2,
        // less defence. With attackValues[3] = 5 and defence 2, that is 10 - 2 = 8 a hit and 16 in
        // all.
        Phone.tap('3');
        Phone.until("spell ends", new Phone.Condition() { public boolean holds() { return GameState.gameState == 1; } }, 100);
        assertEquals(80 - 28, GameState.playerMp);
        assertEquals(hp - 2 * ((GameState.attackValues[3] + 15) / 2 - enemy.damageLevel), enemy.currentHp);
    }

    @Test
    public void enemiesHurtTheHeroAndDeathBringsHimBackOnStageZero()
    {
        Phone.newGame();
        // Dying on stage 8 brings the hero back on stage 0 at the new-game tile (16, 26) with full
        // hp.
        Phone.enter(0, 8);
        Phone.noEnemies();
        Phone.place(8, 12, 4);
        GameState.actorActive[2] = 1;
        GameState.playerHp = 8;
        Phone.bring(2, 9, 12);
        Phone.until("hurt", new Phone.Condition() { public boolean holds() { return GameState.playerHp < 8; } }, 400);
        Phone.until("dead and back", new Phone.Condition() {
            public boolean holds() { return GameState.stage == 0 && GameState.gameState == 1; } }, 600);
        assertEquals(16, Phone.heroTileX());
        assertEquals(26, Phone.heroTileY());
        assertEquals(GameState.playerMaxHp, GameState.playerHp);
    }

    @Test
    public void levellingUp()
    {
        Phone.newGame();
        Phone.noEnemies();
        // One point short of the next level, so the kill below crosses it.
        GameState.experience = GameState.nextLevelExp - 1;
        int bonus = GameState.attackValues[3];
        Phone.place(10, 26, 3);
        GameState.actorActive[2] = 1;
        Phone.bring(2, 11, 26).currentHp = 1;
        Phone.tap(Phone.SELECT);
        Phone.until("level 1", new Phone.Condition() { public boolean holds() { return GameState.upgradeLevel == 1; } }, 200);
        // Level 1 gives 105 max hp, fills hp and adds 2 to attackValues[3].
        assertEquals(105, GameState.playerMaxHp);
        assertEquals(105, GameState.playerHp);
        assertEquals(bonus + 2, GameState.attackValues[3]);
        assertEquals("\u5347\u5230\u7b2c1\u7ea7*\u80fd\u529b\u63d0\u5347", GameState.message);
    }
}
