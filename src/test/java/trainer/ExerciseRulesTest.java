/*
 * Builds each exercise's rounds or levels directly on the shared MIDlet, with no key presses, and
 * reads its private fields by reflection. Each test recomputes the answer from what the round
 * shows, checks it against the stored answer, and checks that the round keeps to the exercise's
 * limits at every level in a fixed range.
 */
package trainer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** How each exercise works out the answer it expects, over every level. */
public class ExerciseRulesTest {
    PMIDlet midlet;

    @Before
    public void session() {
        // Phone.start returns the one shared MIDlet and starts it only on first use. Each test
        // then gets a new TrainingScreen2 as the menu's session.
        midlet = Phone.start();
        midlet.menuScreen.session = new TrainingScreen2();
    }

    /**
     * Reads a private field through Phone.get and widens any Number type, such as a byte or short
     * field, to int.
     */
    static int number(Object owner, String field) {
        return ((Number) Phone.get(owner, field)).intValue();
    }

    static int[] numbers(Object owner, String field) {
        return (int[]) Phone.get(owner, field);
    }

    /**
     * These tests read operator codes this way: 0 adds, 1 subtracts and any other code multiplies,
     * so apply(1, 7, 3) is 4.
     */
    static int apply(int operator, int a, int b) {
        return operator == 0 ? a + b : operator == 1 ? a - b : a * b;
    }

    @Test
    public void mentalMathSumsDifferencesAndProducts() {
        MentalMathScreen screen = new MentalMathScreen(midlet);
        screen.startRound(0);
        int[] left = numbers(screen, "leftOperands"), right = numbers(screen, "rightOperands");
        int[] operators = numbers(screen, "operators"), results = numbers(screen, "results");
        for (int i = 0; i < 20; ++i) {
            assertEquals(apply(operators[i], left[i], right[i]), results[i]);
            assertTrue("two digits at most", results[i] >= 0 && results[i] < 100);
        }
    }

    @Test
    public void clocksExpectTheMinutesFromTheFirstTimeToTheSecond() {
        ClockTrainer clocks = new ClockTrainer(midlet);
        for (int level = 0; level < 10; ++level) {
            clocks.startRound(level);
            int start = number(clocks, "startTime"), end = number(clocks, "endTime");
            assertEquals(end - start, number(clocks, "savedStep"));
            assertTrue(end > start && start % 5 == 0 && end % 5 == 0 && end < 1000);
            for (int time : new int[] {start, end}) {
                // Half the minutes is taken as the hour hand's angle and six degrees per minute
                // past the hour as the minute hand's angle. At 300 minutes that is 150 against 0,
                // and the two must differ by at least 30.
                assertTrue("hands apart", Math.abs((time >> 1) - time % 60 * 6) >= 30);
            }
        }
    }

    @Test
    public void operationsCombineTheTwoUpperResults() {
        MathPuzzle puzzle = new MathPuzzle(midlet);
        for (int level = 0; level < 15; ++level) {
            puzzle.startRound(level);
            int[] digits = numbers(puzzle, "digits"), operators = numbers(puzzle, "operators");
            // The third operator joins the result of the first two digits with the result of the
            // second and third digits, so the middle digit is used twice. Digits 3, 4, 2 with +,
            // -, * give (3+4)*(4-2) = 14.
            int expected = apply(operators[2], apply(operators[0], digits[0], digits[1]),
                    apply(operators[1], digits[1], digits[2]));
            assertEquals(expected, number(puzzle, "savedStep"));
            assertTrue(expected >= 0);
        }
    }

    @Test
    public void lightGridShowsALayerUnlikeAnyOther() {
        LightGridScreen grid = new LightGridScreen(midlet);
        for (int level = 0; level < 18; ++level) {
            grid.startLevel(level);
            boolean[][][] layers = (boolean[][][]) Phone.get(grid, "cellStates");
            int shown = number(grid, "levelIndex");
            // levelIndex picks the layer on show, which is never the last one, and that layer must
            // differ cell by cell from every other layer.
            assertTrue(shown < layers.length - 1);
            for (int layer = 0; layer < layers.length; ++layer) {
                if (layer != shown) {
                    assertFalse(Arrays.deepEquals(layers[layer], layers[shown]));
                }
            }
        }
    }

    @Test
    public void colourTrioReadsTheAskedColourRowByRow() throws Exception {
        MemoryTrioView trio = new MemoryTrioView(midlet);
        // buildQuestion is private, so the test reaches it by reflection after initLevel has laid
        // out the grid.
        Method question = MemoryTrioView.class.getDeclaredMethod("buildQuestion");
        question.setAccessible(true);
        for (int level = 0; level < 9; ++level) {
            trio.initLevel(level);
            question.invoke(trio);
            int[][][] grid = (int[][][]) Phone.get(trio, "grid");
            int colour = number(trio, "answerIndex"), expected = 0;
            // Each row pairs digits in row[0] with colours in row[1]. Digits of the asked colour
            // are appended in reading order, so 5 and then 7 in that colour give 57.
            for (int[][] row : grid) {
                for (int column = 0; column < row[0].length; ++column) {
                    if (row[1][column] == colour) {
                        expected = expected * 10 + row[0][column];
                    }
                }
            }
            assertEquals(expected, number(trio, "answerValue"));
        }
    }

    @Test
    public void numberOrderExpectsTheShownNumbersAscending() {
        NumberMemoryGame game = new NumberMemoryGame(midlet);
        for (int level = 0; level < 10; ++level) {
            game.startLevel(level);
            // -1 marks an empty cell. The other cells, sorted, must be distinct, number level + 4
            // up to nine, and match the start of expectedOrder.
            int[] shown = Arrays.stream(numbers(game, "cellValues")).filter(v -> v != -1).sorted().toArray();
            assertEquals("nine cells at most", Math.min(level + 4, 9), shown.length);
            assertEquals(shown.length, Arrays.stream(shown).distinct().count());
            assertArrayEquals(shown, Arrays.copyOf(numbers(game, "expectedOrder"), shown.length));
        }
    }

    @Test
    public void cubesCountEverySupportedCube() {
        CubeView cubes = new CubeView(midlet);
        for (int level = 0; level < 12; ++level) {
            cubes.initLevel(level);
            boolean[][][] solid = (boolean[][][]) Phone.get(cubes, "cubeSolid");
            int count = 0;
            for (int x = 0; x < 3; ++x) {
                for (int y = 0; y < 3; ++y) {
                    for (int z = 0; z < 3; ++z) {
                        if (solid[x][y][z]) {
                            ++count;
                            // Each solid cube stands on the floor (z 0) or on a solid cube below
                            // it, and x + y < 4 keeps the column at x 2, y 2 empty.
                            assertTrue("held up", z == 0 || solid[x][y][z - 1]);
                            assertTrue("the front corner stays empty", x + y < 4);
                        }
                    }
                }
            }
            assertEquals(count, number(cubes, "solvedCount"));
        }
    }

    @Test
    public void countingTalliesWhatTheQuestionAsks() {
        TargetGame game = new TargetGame(midlet);
        for (int level = 0; level < 20; ++level) {
            midlet.menuScreen.session.pageIndex = level;
            game.initLevel(level);
            int mode = number(game, "mode"), count = number(game, "count"), expected = 0;
            assertEquals("twenty at most", Math.min(level + 4, 20), count);
            int[] types = numbers(game, "types"), colours = numbers(game, "colors"), states = numbers(game, "states");
            for (int i = 0; i < count; ++i) {
                // Mode 0 counts items of the target type and mode 1 counts those of the target
                // colour. Any higher mode counts items whose state is mode - 1, so mode 3 counts
                // state 2.
                if (mode == 0 ? types[i] == number(game, "targetType") : mode == 1 ? colours[i] == number(game, "targetColor")
                        : states[i] == mode - 1) {
                    ++expected;
                }
            }
            assertEquals(expected, number(game, "savedCount"));
        }
    }

    @Test
    public void stepsLeftAreTheStepsThatCameLessThoseThatWent() {
        TrainingSequenceView steps = new TrainingSequenceView(midlet);
        for (int round = 0; round < 8; ++round) {
            steps.startRound(round);
            // Steps left are all run lengths less all gap lengths: runs 3 and 4 with a gap of 2
            // leave 5. The result must be a single digit.
            int left = Arrays.stream(numbers(steps, "runLengths")).sum() - Arrays.stream(numbers(steps, "gapLengths")).sum();
            assertEquals(left, number(steps, "savedStepTotal"));
            assertTrue(left >= 0 && left <= 9);
        }
    }
}
