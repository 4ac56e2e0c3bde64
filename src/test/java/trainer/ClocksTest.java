/*
 * Exercise 1 passes the shared right-answer check, then a value five above the expected one must
 * show the cross, keep the score and still reach page 1. With a time limit of 1, letting the time
 * run out over a typed right value must still mark it correct.
 */
package trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClocksTest {
    @Test
    public void rightAnswerScoresWrongDoesNotAndTheTimerAnswersWithWhatWasTyped() {
        Exercise.rightAnswerScores(1);
        int score = TrainingScreen2.score;
        Phone.question();
        Phone.type(TrainingScreen2.expectedValue + 5);
        Phone.keys(Phone.RIGHT_SOFT);
        Phone.waitFor("the cross", () -> !SequenceEntry.active);
        assertFalse(TrainingScreen2.correct);
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(score, TrainingScreen2.score);
        assertEquals(1, Phone.session().pageIndex);

        Phone.question();
        TrainingScreen2.timeLimit = 1;
        Phone.type(TrainingScreen2.expectedValue);
        Phone.waitFor("the time to run out", () -> TrainingScreen2.attempts == 3);
        assertTrue(TrainingScreen2.correct);
    }
}
