package trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 7-15: an exercise from its intro through a right answer to the next question. */
final class Exercise {
    /**
     * exercise is openScreen's index 0-8. After the tick and RIGHT_SOFT, the session must be on
     * its second page and still testing.
     */
    static void rightAnswerScores(int exercise) {
        Phone.exercise(exercise);
        Phone.question();
        Phone.answerRight();
        Phone.waitFor("the tick", () -> TrainingScreen2.correct);
        Phone.keys(Phone.RIGHT_SOFT);
        Phone.waitFor("the score", () -> TrainingScreen2.score > 0);
        assertEquals(1, Phone.session().pageIndex);
        assertTrue(TrainingScreen.testing);
    }
}
