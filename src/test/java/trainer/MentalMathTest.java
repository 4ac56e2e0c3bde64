/*
 * Answers the first sum of exercise 0 right and checks its correct flag and a positive score. It
 * then answers the second sum with one more than its result and checks that its flag stays false
 * and the score is unchanged.
 */
package trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MentalMathTest {
    @Test
    public void rightSumScoresAndWrongOneDoesNot() {
        Phone.exercise(0);
        Phone.question();
        boolean[] correct = (boolean[]) Phone.get(Phone.midlet.menuScreen.mentalMathScreen, "correct");
        Phone.answerRight();
        Phone.waitFor("the next sum", () -> TrainingScreen2.score > 0);
        assertTrue(correct[0]);
        int score = TrainingScreen2.score;
        int[] results = (int[]) Phone.get(Phone.midlet.menuScreen.mentalMathScreen, "results");
        Phone.type(results[1] + 1);
        Phone.keys(Phone.RIGHT_SOFT);
        // answeredCount reaching 2 shows the wrong answer has been taken.
        Phone.waitFor("the answer", () -> (Integer) Phone.get(Phone.midlet.menuScreen.mentalMathScreen, "answeredCount") == 2);
        assertFalse(correct[1]);
        assertEquals(score, TrainingScreen2.score);
    }
}
