/*
 * Passes as long as Exercise.rightAnswerScores(8) returns without throwing.
 */
package trainer;

import org.junit.Test;

public class StepsTest {
    @Test
    public void rightAnswerScores() {
        Exercise.rightAnswerScores(8);
    }
}
