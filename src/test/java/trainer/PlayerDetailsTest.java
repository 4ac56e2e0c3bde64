/*
 * Seeds record 7 with scores and record 15 with a training date, then opens the player's details
 * screen, 6. It checks the digits in the screen's text slots against those values.
 */
package trainer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class PlayerDetailsTest {
    /**
     * Returns the last end.length bytes of text; only the length of end is used.
     */
    static byte[] tail(byte[] text, byte[] end) {
        return Arrays.copyOfRange(text, text.length - end.length, text.length);
    }

    @Test
    public void showsNameDatesAndPointsPerCategory() {
        Phone.player();
        RecordStoreHelper.writeColors((byte) 7, new int[] {1400, 750, 1100, 0, 0, 0, 900, 0, 0});
        byte[] trained = {9, 10, 5, 0, 0, 0};
        RecordStoreHelper.writeBytes((byte) 15, trained);
        Phone.keys('6', Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        assertEquals(6, Phone.screen());
        byte[][] slots = Phone.midlet.sequenceEntry.slots;
        assertArrayEquals(RecordStoreHelper.readBytes(3), slots[1]);
        assertArrayEquals(SequenceEntry.formatClock(RecordStoreHelper.readBytes(11)), tail(slots[2], new byte[10]));
        // The bytes 9, 10, 5 of record 15 show as 09:10:2005.
        assertArrayEquals(new byte[] {0, 9, ':', 1, 0, ':', 2, 0, 0, 5}, tail(slots[3], new byte[10]));
        // The first three scores, 1400 + 750 + 1100, total 3250, shown as the digits 3, 2, 5, 0.
        assertArrayEquals(new byte[] {3, 2, 5, 0}, tail(slots[8], new byte[4]));
        assertArrayEquals(new byte[] {1, 0, 63}, tail(slots[9], new byte[3]));
        assertArrayEquals(new byte[] {0, 63}, tail(slots[13], new byte[2]));
        // The last three scores, 900 + 0 + 0, give 900.
        assertArrayEquals(new byte[] {9, 0, 0}, tail(slots[16], new byte[3]));
        Phone.scrollDown();
        Phone.keys(Phone.LEFT_SOFT);
        assertEquals(2, Phone.screen());
        assertTrue(Phone.midlet.menuScreen.enabled[0]);
    }
}
