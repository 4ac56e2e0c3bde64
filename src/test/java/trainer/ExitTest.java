/*
 * Chooses menu item 8, which must show confirmation screen 11, then confirms into the strip,
 * screen 20. The MIDlet must end on the strip's left soft key and not before, as the proxy's
 * destroyed flag shows.
 */
package trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitAsksThenTheStripEndsTheMidlet() {
        MenuItemsTest.choose(8);
        assertEquals(11, Phone.screen());
        Phone.keys(Phone.RIGHT_SOFT);
        Phone.waitFor("the strip", () -> Phone.screen() == 20);
        assertEquals(62, TrainingScreen.headerKey);
        assertFalse(Phone.destroyed);
        Phone.keys(Phone.LEFT_SOFT);
        assertTrue(Phone.destroyed);
    }
}
