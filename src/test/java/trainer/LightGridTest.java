package trainer;

import org.junit.Test;

public class LightGridTest {
    @Test
    public void rightAnswerScores() {
        // Exercise 3 in openScreen's order, through the steps all exercises share.
        Exercise.rightAnswerScores(3);
    }
}
