/*
 * Runs the shared scoring check, intro to next question, on free-training exercise 6.
 */
package trainer;

import org.junit.Test;

public class CubesTest {
    @Test
    public void rightAnswerScores() {
        Exercise.rightAnswerScores(6);
    }
}
