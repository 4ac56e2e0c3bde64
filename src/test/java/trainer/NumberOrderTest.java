package trainer;

import org.junit.Test;

public class NumberOrderTest {
    @Test
    public void rightAnswerScores() {
        // Exercise 5 in openScreen's order, through the steps all exercises share.
        Exercise.rightAnswerScores(5);
    }
}
