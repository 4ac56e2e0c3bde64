/*
 * From exercise 1's tick screen, the left soft key opens the pause menu. There, right soft
 * continues to the next question, and 8 then right soft flips sound and stores it in record 1.
 * Choosing 2 then right soft asks first, and a second right soft quits to the main menu.
 */
package trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseMenuTest {
    @Test
    public void continueSoundAndQuitFromTheTickScreen() {
        Phone.exercise(1);
        Phone.question();
        Phone.answerRight();
        Phone.waitFor("the tick", () -> !SequenceEntry.active);
        Phone.keys(Phone.LEFT_SOFT);
        assertTrue(SequenceEntry.layoutReady);
        Phone.keys(Phone.RIGHT_SOFT);
        assertFalse("continue", SequenceEntry.layoutReady);
        Phone.question();
        assertEquals(1, Phone.session().pageIndex);

        Phone.answerRight();
        Phone.waitFor("the tick", () -> !SequenceEntry.active);
        boolean sound = PMIDlet.unlocked[0];
        Phone.keys(Phone.LEFT_SOFT, '8', Phone.RIGHT_SOFT);
        assertEquals(!sound, PMIDlet.unlocked[0]);
        // Record 1's first byte is 1 when sound is on and 0 when it is off.
        assertEquals(sound ? 0 : 1, RecordStoreHelper.readBytes(1)[0]);

        Phone.keys(Phone.LEFT_SOFT, '2', Phone.RIGHT_SOFT);
        assertTrue("asks first", TrainingScreen.testing);
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(2, Phone.screen());
        assertFalse(TrainingScreen.testing);
    }
}
