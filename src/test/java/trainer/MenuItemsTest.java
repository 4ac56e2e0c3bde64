/*
 * choose starts the shared MIDlet, presses 6 until the wanted item is selected and confirms it.
 * Each test then checks the screen that opens and what changes in PMIDlet's flags and in record 1;
 * leaving by the left soft key lands on screen 2.
 */
package trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Help, about, sound, vibration and more games, each chosen in the main menu and left again. */
public class MenuItemsTest {
    static void choose(int item) {
        Phone.start();
        while (Phone.midlet.menuScreen.selected != item) {
            Phone.keys('6');
        }
        Phone.keys(Phone.RIGHT_SOFT);
    }

    @Test
    public void helpScrollsWithTheKeys() {
        choose(2);
        assertEquals(3, Phone.screen());
        Phone.scrollDown();
        Phone.keys(Phone.LEFT_SOFT);
        assertEquals(2, Phone.screen());
    }

    @Test
    public void aboutScrollsByItselfToItsMusic() {
        // Kept so the check can see that opening about started a new player.
        Object before = MusicPlayer.player;
        choose(6);
        assertTrue("the about music", MusicPlayer.player != before && MusicPlayer.player != null);
        assertEquals(5, Phone.screen());
        assertTrue(SequenceEntry.fixedPosition);
        // The offset is read once, and the credits count as moving when it drops below that value.
        int now = SequenceEntry.scrollOffset;
        Phone.waitFor("the credits to move", () -> SequenceEntry.scrollOffset < now);
        Phone.keys(Phone.LEFT_SOFT);
        assertEquals(2, Phone.screen());
    }

    @Test
    public void soundTurnsOffAndOnAndIsKept() {
        choose(4);
        assertEquals(false, PMIDlet.unlocked[0]);
        assertEquals(0, RecordStoreHelper.readBytes(1)[0]);
        // a later start reads the store it finds
        RecordStoreHelper.needsReset = false;
        PMIDlet.unlocked = new boolean[] {true, true, true, true};
        Phone.midlet.step = 0;
        Phone.midlet.advanceStep();
        assertEquals(false, PMIDlet.unlocked[0]);
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(true, PMIDlet.unlocked[0]);
        assertEquals(1, RecordStoreHelper.readBytes(1)[0]);
    }

    @Test
    public void vibrationIsOfferedWhereTheDeviceVibrates() {
        Phone.start();
        assertEquals("MicroEmulator does not vibrate", false, Phone.midlet.menuScreen.enabled[5]);
        assertEquals(0, RecordStoreHelper.readBytes(1)[1]);
        // Vibration is switched on by hand in both the MIDlet and the menu. It is switched off
        // again at the end, so later tests see the emulator's own state.
        Phone.midlet.vibrateEnabled = Phone.midlet.menuScreen.enabled[5] = true;
        choose(5);
        assertEquals(true, PMIDlet.unlocked[1]);
        assertEquals(1, RecordStoreHelper.readBytes(1)[1]);
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(false, PMIDlet.unlocked[1]);
        assertEquals(0, RecordStoreHelper.readBytes(1)[1]);
        Phone.midlet.vibrateEnabled = Phone.midlet.menuScreen.enabled[5] = false;
    }

    @Test
    public void moreGamesAsksTheDeviceToOpenThePortal() {
        PMIDlet.portalUrl = "http://localhost/portal?i=1";
        choose(7);
        Phone.waitFor("the strip", () -> Phone.screen() == 20);
        Phone.waitFor("a thumbnail in the middle", () -> Phone.midlet.menuScreen.hoverIndex >= 0);
        Phone.keys('6');
        int focus = Phone.midlet.menuScreen.focusIndex;
        Phone.keys(Phone.RIGHT_SOFT);
        // A focus that is a multiple of three adds no promo code; focus 4 adds promoCodes[0] and
        // focus 5 adds promoCodes[1].
        String promo = focus % 3 == 0 ? "" : "&o=" + PMIDlet.promoCodes[focus % 3 - 1];
        assertEquals("http://localhost/portal?i=1&p=0" + promo, Phone.requests.get(Phone.requests.size() - 1));
        Phone.keys(Phone.LEFT_SOFT);
        assertEquals(2, Phone.screen());
    }
}
