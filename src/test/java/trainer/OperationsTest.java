package trainer;

import org.junit.Test;

public class OperationsTest {
    @Test
    public void rightAnswerScores() {
        // Exercise 2 in openScreen's order, through the steps all exercises share.
        Exercise.rightAnswerScores(2);
    }
}
