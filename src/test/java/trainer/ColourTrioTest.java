/*
 * Runs the shared scoring check, intro to next question, on free-training exercise 4.
 */
package trainer;

import org.junit.Test;

public class ColourTrioTest {
    @Test
    public void rightAnswerScores() {
        Exercise.rightAnswerScores(4);
    }
}
