/*
 * Checks the rules the screens build on: keypad and digit entry in SequenceEntry, line wrapping,
 * paragraph splitting, three-byte colour records, digit padding and the training score. Most tests
 * call Phone.start first; the digit padding test does not. SequenceEntry keeps its entered bytes
 * and its hasEntry flag in static fields, so each test reads them straight after its own key
 * presses.
 */
package trainer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules the jobs rest on: text entry, texts, records, digits and scoring. */
public class RulesTest {
    /**
     * Copies the first count bytes of the shared entered buffer, so an assertion compares a
     * fixed-length prefix; count must not exceed that buffer's length.
     */
    static byte[] entered(int count) {
        byte[] bytes = new byte[count];
        System.arraycopy(SequenceEntry.entered, 0, bytes, 0, count);
        return bytes;
    }

    @Test
    public void keypadCyclesLettersAndMovesOnWithAnotherKeyOrAfter700ms() {
        Phone.start();
        SequenceEntry entry = new SequenceEntry();
        entry.start(false, 10);
        // Five presses of '2' step through all five of the key's choices and stop on the last.
        for (int press = 0; press < 5; ++press) {
            entry.onKey('2');
        }
        assertArrayEquals("A B C 2 Á", new byte[] {36}, entered(1));
        entry.onKey('2');
        assertArrayEquals("round again to A", new byte[] {10}, entered(1));
        entry.onKey('3');
        assertArrayEquals(new byte[] {10, 13}, entered(2));
        assertFalse("two letters are not a name", SequenceEntry.hasEntry);
        Graphics g = Image.createImage(240, 320).getGraphics();
        // 750 ms is past the 700 ms limit, and the sequence is drawn once after the pause and
        // before the next key, so the third '3' starts a new letter instead of cycling.
        Phone.pause(750);
        entry.drawSequence(g, 120, 160, (byte) 0x11, GameCanvas.fontSmall);
        entry.onKey('3');
        assertArrayEquals("the pause moved on", new byte[] {10, 13, 13}, entered(3));
        assertTrue(SequenceEntry.hasEntry);
        entry.backspace();
        assertArrayEquals("the letter under the cursor", new byte[] {10, 13, -1}, entered(3));
        entry.backspace();
        assertArrayEquals(new byte[] {10, -1, -1}, entered(3));
        assertFalse(SequenceEntry.hasEntry);
    }

    @Test
    public void digitEntryKeepsToItsLengthAndErases() {
        Phone.start();
        SequenceEntry entry = new SequenceEntry();
        // Digit mode with room for two: a third digit overwrites the last place instead of
        // lengthening the entry.
        entry.start(true, 2);
        entry.onKey('4');
        entry.onKey('2');
        entry.onKey('7');
        assertArrayEquals("the last digit is replaced", new byte[] {4, 7, -1}, entered(3));
        // The entered digits read as a decimal number, so 4 then 7 gives 47; an empty entry gives
        // -1.
        assertEquals(47, SequenceEntry.bytesToInt(SequenceEntry.entered));
        entry.backspace();
        assertArrayEquals(new byte[] {4, -1}, entered(2));
        assertTrue(SequenceEntry.hasEntry);
        entry.backspace();
        assertArrayEquals(new byte[] {-1, -1}, entered(2));
        assertFalse(SequenceEntry.hasEntry);
        assertEquals(-1, SequenceEntry.bytesToInt(SequenceEntry.entered));
        entry.start(true, 1);
        entry.onKey('8');
        assertTrue("one digit answers where one is asked", SequenceEntry.hasEntry);
    }

    @Test
    public void linesBreakAtSpacesWithinTheWidth() {
        Phone.start();
        // The byte 100 separates words. At width 30 the first two words don't fit together, so the
        // break falls there and the separator is dropped, while the last two words still share the
        // second line.
        byte[] text = {10, 11, 100, 13, 14, 100, 15, 16};
        byte[][] lines = SequenceEntry.wrapBytes(text, 30, GameCanvas.fontSmall);
        assertEquals(2, lines.length);
        assertArrayEquals(new byte[] {10, 11}, lines[0]);
        assertArrayEquals(new byte[] {13, 14, 100, 15, 16}, lines[1]);
        assertArrayEquals(new byte[][] {text}, SequenceEntry.wrapBytes(text, 200, GameCanvas.fontSmall));
        // a word wider than the line is cut where it overflows
        byte[] word = {10, 100, 11, 11, 11, 11, 11, 11, 11, 11};
        // The first word ends at the separator, and the long word is cut into pieces of four
        // bytes, as many as fit in 30 pixels of the small font.
        lines = SequenceEntry.wrapBytes(word, 30, GameCanvas.fontSmall);
        assertArrayEquals(new byte[][] {{10}, {11, 11, 11, 11}, {11, 11, 11, 11}}, lines);
    }

    @Test
    public void textsSplitIntoTheirParagraphs() {
        Phone.start();
        assertEquals(63, Phone.midlet.dictionary.paragraphs.length);
        assertEquals(27, TrainingScreen2.resource.paragraphs.length);
        ParagraphDictionary rows = new ParagraphDictionary("sm0", false);
        assertEquals(5, rows.paragraphs.length);
        assertArrayEquals(new byte[] {23, 14, 32, 100, 23, 10, 22, 14}, rows.paragraphs[0]);
        assertArrayEquals("out of range gives the first", rows.paragraphs[0], rows.getParagraph((byte) 9));
    }

    @Test
    public void colourRecordsKeepThreeBytesAValue() {
        Phone.start();
        // 0x1234567 needs more than three bytes, so only its low three, 0x234567, come back; nine
        // values take 27 bytes.
        int[] colours = {0, 1, 0xFFFFFF, 0x800080, 3250, 0x1234567, 7, 8, 9};
        RecordStoreHelper.writeColors((byte) 10, colours);
        assertEquals(27, RecordStoreHelper.readBytes(10).length);
        colours[5] = 0x234567;
        assertArrayEquals(colours, RecordStoreHelper.readColors(10, 9));
    }

    @Test
    public void digitsArePaddedAndNegativeNumbersGetAMinus() {
        // The width counts digits only: -5 at width 2 gives the minus entry 51, then 0 and 5, and
        // 1234 at width 2 keeps all four digits.
        assertArrayEquals(new byte[] {51, 0, 5}, GameCanvas.numberToDigits(-5, 2));
        assertArrayEquals(new byte[] {0, 0, 7}, GameCanvas.numberToDigits(7, 3));
        assertArrayEquals(new byte[] {1, 2, 3, 4}, GameCanvas.numberToDigits(1234, 2));
    }

    @Test
    public void fasterAndLaterRightAnswersScoreMore() {
        Phone.start();
        TrainingScreen2 session = new TrainingScreen2();
        TrainingScreen2.totalPages = 11;
        TrainingScreen2.timeLimit = 30;
        TrainingScreen2.elapsed = 0;
        // With 11 pages and a 30-second limit, the expected scores fit a fixed 300, plus 50 for
        // each page up to pageIndex (50 at index 0, 500 at index 9), plus 200 for the time when
        // none has passed.
        assertEquals(300 + 50 + 200, session.computeScore());
        session.pageIndex = 9;
        assertEquals(300 + 500 + 200, session.computeScore());
        // Half the limit spent halves the time part to 100; at 29 of 30 seconds it stays at 40.
        TrainingScreen2.elapsed = 15000;
        assertEquals(300 + 500 + 100, session.computeScore());
        TrainingScreen2.elapsed = 29000;
        assertEquals("at least 40 for the time", 300 + 500 + 40, session.computeScore());
    }
}
