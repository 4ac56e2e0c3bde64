/*
 * Goes from the main menu through the mode screen (14) and the exercise grid (13) into the light
 * grid exercise. It then plays that exercise to its result and back to the main menu.
 */
package trainer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;

import org.junit.Test;

public class FreeTrainingTest {
    @Test
    public void modeScreenThenTheGridOpensTheChosenExercise() {
        Phone.player();
        TrainingScreen menu = Phone.midlet.menuScreen;
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(14, Phone.screen());
        // Three presses of 8 leave mode 2, and two presses of 2 bring it back to 0, whose slider
        // label is dictionary paragraph 42.
        Phone.keys('8', '8', '8');
        assertEquals(2, menu.mode);
        Phone.keys('2', '2');
        assertEquals(0, menu.mode);
        assertArrayEquals(Phone.midlet.dictionary.paragraphs[42], (byte[]) Phone.get(menu, "sliderLabel"));
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(13, Phone.screen());
        // 4 lands on cell 8, and two presses of 6 then step from 8 round to 0 and on to 1.
        Phone.keys('4');
        assertEquals(8, menu.cursor);
        Phone.keys('6', '6');
        assertEquals(1, menu.cursor);
        Phone.keys(Phone.RIGHT_SOFT);
        Phone.waitFor("the intro", () -> TrainingScreen.testing);
        assertEquals("column 0, row 1 of the grid: light grid", 3, menu.cursor);
        assertNotNull(menu.lightGridScreen);
        // After the exercise opens, record 15 must start with the first three bytes of encodeTime
        // for the current moment.
        byte[] today = Arrays.copyOf(Phone.midlet.sequenceEntry.encodeTime(new java.util.Date()), 3);
        assertArrayEquals(today, Arrays.copyOf(RecordStoreHelper.readBytes(15), 3));
        Phone.scrollDown();
        Phone.playOut();
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals("the result leads back to the menu", 2, Phone.screen());
        assertFalse(TrainingScreen.testing);
    }
}
