/*
 * Checks the title flow: the logos lead to the menu on screenId 1, and UP wraps from the first
 * item to the last. It then checks menu items 1 to 4: continue without a save, the sound switch,
 * the help pages and the about screen. choose() restarts through Phone.start() and presses DOWN
 * until menuIndex reaches the item, then selects it with SOFT1.
 */
package syterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleTest
{
    static void choose(int item)
    {
        Phone.start();
        while (GameCanvas.menuIndex != item)
            Phone.tap(Phone.DOWN);
        Phone.tap(Phone.SOFT1);
    }

    @Test
    public void logosThenTitleMenu()
    {
        Phone.start();
        assertEquals(1, GameCanvas.screenId);
        assertTrue("ui image loaded after the logos", GameCanvas.uiImage != null);
        // 0x28283c is the menu background colour. The 60x20 box at (60, 182) holds 1200 pixels, so
        // fewer than 1200 matching means the label covers part of it.
        assertEquals(0x28283c, Phone.pixel(10, 10));
        assertTrue("menu label drawn", Phone.count(60, 182, 60, 20, 0x28283c) < 1200);
        GameCanvas.menuIndex = 0;
        Phone.tap(Phone.DOWN);
        assertEquals(1, GameCanvas.menuIndex);
        // The first UP goes from 1 to 0, and the second wraps to 5, the last of six items.
        Phone.tap(Phone.UP);
        Phone.tap(Phone.UP);
        assertEquals("wraps to the last item", 5, GameCanvas.menuIndex);
    }

    @Test
    public void continueIsRefusedWithoutASave()
    {
        choose(1);
        assertFalse(GameCanvas.hasSaveGame);
        assertEquals(1, GameCanvas.screenId);
    }

    @Test
    public void soundSwitch()
    {
        boolean before = GameCanvas.soundEnabled;
        // SOFT1 on the same item flips the switch back, so the menu is still on item 2 after the
        // first toggle.
        choose(2);
        assertEquals(!before, GameCanvas.soundEnabled);
        Phone.tap(Phone.SOFT1);
        assertEquals(before, GameCanvas.soundEnabled);
    }

    @Test
    public void helpPagesAndBack()
    {
        choose(3);
        assertEquals(3, GameCanvas.screenId);
        // the next-page arrow (ui2's colour) shows on pages 1 to 8 and not on the ninth
        for (int i = 0; i < 7; i++)
            Phone.tap(Phone.DOWN);
        assertTrue(Phone.count(98, 194, 9, 14, 0x5a5a5a) > 0);
        // Two more DOWNs leave no next-page arrow but a previous-page arrow, so paging stops at
        // page 9 and does not wrap to page 1.
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.DOWN);
        assertEquals(0, Phone.count(98, 194, 9, 14, 0x5a5a5a));
        assertTrue("previous-page arrow", Phone.count(68, 194, 9, 14, 0x5a5a5a) > 0);
        Phone.tap(Phone.SOFT2);
        assertEquals(1, GameCanvas.screenId);
    }

    @Test
    public void about()
    {
        choose(4);
        assertEquals(4, GameCanvas.screenId);
        Phone.tap(Phone.SOFT2);
        assertEquals(1, GameCanvas.screenId);
    }
}
