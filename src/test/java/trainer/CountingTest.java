/*
 * Runs the shared scoring check, intro to next question, on free-training exercise 7.
 */
package trainer;

import org.junit.Test;

public class CountingTest {
    @Test
    public void rightAnswerScores() {
        Exercise.rightAnswerScores(7);
    }
}
