package trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DailyTrainingTest {
    /** Plays a daily training from the main menu on TRAIN to the details; returns the exercises it chose. */
    static int[] play() {
        TrainingScreen menu = Phone.midlet.menuScreen;
        int[] chosen = new int[3];
        // Two presses of 2 bring the mode to 0 from anywhere, and 8 then picks mode 1, the daily
        // training.
        Phone.keys(Phone.RIGHT_SOFT, '2', '2', '8', Phone.RIGHT_SOFT);
        for (int round = 0; round < 3; ++round) {
            final int category = round;
            Phone.waitFor("round " + round, () -> TrainingScreen.testing && menu.round == category
                    && Phone.session() != null && Phone.session().title.length() > 0);
            // The category is cursor / 3: exercises 0-2, 3-5 and 6-8 make categories 0, 1 and 2.
            assertEquals(round, menu.cursor / 3);
            chosen[round] = menu.cursor;
            Phone.playOut();
            Phone.keys(Phone.RIGHT_SOFT);
        }
        Phone.waitFor("the details", () -> Phone.screen() == 6);
        return chosen;
    }

    @Test
    public void threeExercisesOnePerCategoryThenTheDetails() {
        Phone.player();
        // the first two calculation exercises at their target: the third, the weakest, is picked
        RecordStoreHelper.writeColors((byte) 7, new int[] {14000, 7500, 0, 0, 0, 0, 0, 0, 0});
        // Element 0 is the calculation exercise chosen in round 0.
        assertEquals(2, play()[0]);
        int[] best = RecordStoreHelper.readColors(7, 9);
        // Playing exercise 2 must not lower the scores of the exercises it skipped.
        assertEquals("the best scores are kept", 14000, best[0]);
        assertTrue(best[2] > 0);
    }
}
