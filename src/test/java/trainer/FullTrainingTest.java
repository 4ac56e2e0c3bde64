/*
 * A full training, chosen with 8, 8, plays all nine exercises in cursor order to the details
 * screen and leaves a positive best score for each one in record 7. A second player is then set
 * up, and that player's daily training may score only the three exercises it played.
 */
package trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FullTrainingTest {
    @Test
    public void allNineExercisesInTurnThenTheDetails() {
        Phone.player();
        TrainingScreen menu = Phone.midlet.menuScreen;
        Phone.keys(Phone.RIGHT_SOFT, '8', '8', Phone.RIGHT_SOFT);
        for (int exercise = 0; exercise < 9; ++exercise) {
            final int next = exercise;
            Phone.waitFor("exercise " + exercise, () -> TrainingScreen.testing && menu.cursor == next
                    && Phone.session() != null && Phone.session().title.length() > 0);
            Phone.playOut();
            Phone.keys(Phone.RIGHT_SOFT);
        }
        Phone.waitFor("the details", () -> Phone.screen() == 6);
        int[] best = RecordStoreHelper.readColors(7, 9);
        for (int exercise = 0; exercise < 9; ++exercise) {
            assertTrue("score of exercise " + exercise, best[exercise] > 0);
        }
        assertEquals(9, best.length);

        // a second player's daily training keeps to the three exercises it played
        Phone.keys(Phone.LEFT_SOFT);
        while (menu.selected != 1) {
            Phone.keys('6');
        }
        Phone.keys(Phone.RIGHT_SOFT, '8', Phone.RIGHT_SOFT, '5', '6', '7', Phone.RIGHT_SOFT);
        // With lastChoice no longer -1, Phone.player keeps this player instead of creating one.
        assertEquals(1, PMIDlet.lastChoice);
        Phone.player();
        int[] chosen = DailyTrainingTest.play();
        best = RecordStoreHelper.readColors(8, 9);
        for (int exercise = 0; exercise < 9; ++exercise) {
            // Round r picked an exercise from cursors 3r to 3r+2. So with choices 2, 4 and 7, only
            // exercises 2, 4 and 7 may have scores in record 8.
            boolean played = exercise == chosen[exercise / 3];
            assertEquals("score of exercise " + exercise, played, best[exercise] > 0);
        }
    }
}
