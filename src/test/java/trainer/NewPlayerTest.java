/*
 * Creating a player from the main menu opens name entry, screen 15, which refuses two letters. It
 * saves three letters into record 3, then moves to screen 12 with the slot choice, dates and menu
 * label written.
 */
package trainer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class NewPlayerTest {
    @Test
    public void nameOfThreeLettersIsSavedInTheSlot() {
        Phone.start();
        Phone.keys(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        assertEquals(15, Phone.screen());
        Phone.keys('2', '2', '3', Phone.RIGHT_SOFT);
        assertEquals("two letters are not saved", 15, Phone.screen());
        assertEquals(0, RecordStoreHelper.readBytes(3)[0]);
        Phone.keys('3', '4', Phone.RIGHT_SOFT);
        assertEquals(12, Phone.screen());
        // Three letter codes, then -1 in each of the remaining seven of the ten bytes.
        byte[] name = {11, 14, 16, -1, -1, -1, -1, -1, -1, -1};
        assertArrayEquals(name, RecordStoreHelper.readBytes(3));
        assertArrayEquals(new byte[] {0}, RecordStoreHelper.readBytes(2));
        Calendar today = Calendar.getInstance();
        // Records 11 and 15 start with the day of the month, then Calendar's zero-based month.
        for (int record : new int[] {11, 15}) {
            byte[] date = RecordStoreHelper.readBytes(record);
            assertEquals(today.get(Calendar.DAY_OF_MONTH), date[0]);
            assertEquals(today.get(Calendar.MONTH), date[1]);
        }
        assertArrayEquals(name, ((byte[][]) Phone.get(Phone.midlet.menuScreen, "optionTexts"))[0]);
    }
}
