package trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DailyTrainingTest {
    @Test
    public void threeExercisesOnePerCategoryThenTheDetails() {
        Phone.player();
        TrainingScreen menu = Phone.midlet.menuScreen;
        // the first two calculation exercises at their target: the third, the weakest, is picked
        PMIDlet.scores[0] = 14000;
        PMIDlet.scores[1] = 7500;
        Phone.keys(Phone.RIGHT_SOFT, '8', Phone.RIGHT_SOFT);
        for (int round = 0; round < 3; ++round) {
            final int category = round;
            Phone.waitFor("round " + round, () -> TrainingScreen.testing && menu.round == category
                    && Phone.session() != null && Phone.session().title.length() > 0);
            assertEquals(round, menu.cursor / 3);
            if (round == 0) {
                assertEquals(2, menu.cursor);
            }
            Phone.playOut();
            Phone.keys(Phone.RIGHT_SOFT);
        }
        Phone.waitFor("the details", () -> Phone.screen() == 6);
        int[] best = RecordStoreHelper.readColors(7, 9);
        assertEquals(14000, best[0]);
        assertTrue(best[2] > 0);
    }
}
