package trainer;

import org.junit.Test;

public class ClocksTest {
    @Test
    public void rightAnswerScores() {
        Exercise.rightAnswerScores(1);
    }
}
