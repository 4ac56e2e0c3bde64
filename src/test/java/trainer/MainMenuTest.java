/*
 * With no player, the menu starts on item 1, and each press of 6 selects the next enabled item,
 * wrapping after 8. Items 0 and 3 never come up in nine presses. Once a player exists, item 0 is
 * enabled and selected.
 */
package trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void arrowsStepThroughEnabledItemsAndTrainNeedsAPlayer() {
        TrainingScreen menu = Phone.start().menuScreen;
        assertEquals(1, menu.selected);
        List<Integer> seen = new ArrayList<Integer>();
        for (int i = 0; i < 9; ++i) {
            Phone.keys('6');
            seen.add(menu.selected);
        }
        List<Integer> enabled = new ArrayList<Integer>();
        // Items 2 to 8, then 0 and 1: the order that nine presses from item 1 visit.
        for (int item = 2; item < 9 + 2; ++item) {
            if (menu.enabled[item % 9]) {
                enabled.add(item % 9);
            }
        }
        assertEquals(enabled, seen.subList(0, enabled.size()));
        assertFalse(seen.contains(0));
        assertFalse(seen.contains(3));
        Phone.keys('4');
        assertEquals((int) seen.get(7), menu.selected);
        Phone.player();
        assertTrue(menu.enabled[0]);
        assertEquals(0, menu.selected);
    }
}
