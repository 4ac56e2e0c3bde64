/*
 * Checks a first start: the app opens on screen 2, creates the store "19a4" with 18 records, and
 * record 2 holds the single byte -1.
 */
package trainer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstStartCreatesTheStoreAndReachesTheMenu() throws Exception {
        Phone.start();
        assertEquals(2, Phone.screen());
        assertEquals(18, RecordStore.openRecordStore("19a4", false).getNumRecords());
        assertArrayEquals(new byte[] {-1}, RecordStoreHelper.readBytes(2));
    }
}
