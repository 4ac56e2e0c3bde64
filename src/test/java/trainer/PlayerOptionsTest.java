/*
 * Drives the app by simulated key presses from the main menu into a player's row list, and checks
 * which screen each chosen row opens and what it leaves in the record store.
 */
package trainer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayerOptionsTest {
    /** From the main menu on TRAIN: the player list, then its row list (sm0) on the given row. */
    static void options(int row) {
        Phone.keys('6', Phone.RIGHT_SOFT, Phone.LEFT_SOFT);
        assertTrue(SequenceEntry.layoutReady);
        // Each '8' moves down one row, so row 1 needs no presses.
        for (int i = 1; i < row; ++i) {
            Phone.keys('8');
        }
    }

    @Test
    public void detailsRenameAndDelete() {
        Phone.player();
        options(1);
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(6, Phone.screen());
        Phone.keys(Phone.LEFT_SOFT);

        // Known bytes in record 11 show that renaming leaves them alone and that the later step
        // zeroes them.
        byte[] created = {1, 2, 3, 4, 5, 6};
        RecordStoreHelper.writeBytes((byte) 11, created);
        options(2);
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(16, Phone.screen());
        Phone.keys('5', '6', '7', Phone.RIGHT_SOFT);
        assertEquals(12, Phone.screen());
        // Record 3 holds ten bytes: the three entered values, then -1 in every unused place.
        assertArrayEquals(new byte[] {19, 22, 25, -1, -1, -1, -1, -1, -1, -1}, RecordStoreHelper.readBytes(3));
        assertArrayEquals(created, RecordStoreHelper.readBytes(11));

        // The first right soft key only asks for confirmation; record 3 changes only after the
        // second press.
        Phone.keys(Phone.LEFT_SOFT, '8', '8', Phone.RIGHT_SOFT);
        assertEquals("asks first", 19, RecordStoreHelper.readBytes(3)[0]);
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(12, Phone.screen());
        assertEquals(-1, PMIDlet.lastChoice);
        assertArrayEquals(new byte[] {-1}, RecordStoreHelper.readBytes(2));
        assertEquals(0, RecordStoreHelper.readBytes(3)[0]);
        assertArrayEquals(new byte[6], RecordStoreHelper.readBytes(11));
        assertArrayEquals(Phone.midlet.dictionary.paragraphs[12], ((byte[][]) Phone.get(Phone.midlet.menuScreen, "optionTexts"))[0]);
        assertFalse(Phone.midlet.menuScreen.enabled[0]);
    }
}
