/*
 * Runs a number-order memory round on a 3x3 board. startLevel places itemCount distinct random
 * numbers in a fixed cell layout and stores them sorted as the order to recall. drawBoard shows
 * the numbers for two seconds and then hides them under cover marks. handleKey then treats keys 1
 * to 9 as cells and accepts only the cell holding the next smallest number; the round ends on
 * completion or on a wrong occupied cell. drawRound enforces the time limit and draws the result
 * mark, and saveState mirrors the round into TrainingScreen2 statics and the menu session.
 */
package trainer;

import javax.microedition.lcdui.Graphics;

public final class NumberMemoryGame
{
    private PMIDlet midlet;
    /**
     * Copies of TrainingScreen2 statics taken when the object is built; they do not follow later
     * changes to those statics.
     */
    public boolean successFlag = TrainingScreen2.correct;
    private byte[] savedBytes = TrainingScreen2.pageText;
    public int state  = TrainingScreen2.phase;

    private int boardTop    = 10;
    private int headerHeight     = TrainingScreen2.ringSize;
    private int bottomMargin  = TrainingScreen2.margin;
    private int boardLeft    = 20;
    private int boardHeight  = TrainingScreen2.panelHeight;
    private int boardWidth = 200;
    private int offsetX         = TrainingScreen2.ringOffset;

    private int screenHeight = 320;
    private int  screenWidth  = 240;

    private SpriteSheet numberSprites = TrainingScreen2.numberSprite;
    private SpriteSheet markSprites = TrainingScreen2.sbSprite;

    private byte successFrame = 4;
    private byte failureFrame = 5;

    /**
     * The constructor sets 50 seconds, but startLevel replaces it with 35 - level.
     */
    private long timeLimitSeconds   =TrainingScreen2.timeLimit;

    private ParagraphDictionary resources = TrainingScreen2.resource;
    private byte helpFrameIndex = 5;
    private byte resetFrameIndex = TrainingScreen2.mode;

    private int completedRounds = 0;
    private int step = 0;

    /**
     * Row-major arrays of 9: cellValues holds -1 for an empty cell, revealed tells drawBoard
     * whether to show the number or a cover mark, and expectedOrder holds the placed numbers in
     * ascending order followed by 1000 fillers.
     */
    private int[] cellValues ;
    private int[] expectedOrder ;
    private int itemCount = 4;
    private boolean[] revealed;
    private int expectedValue  = TrainingScreen2.expectedValue;
    private boolean  previewDone;

    /**
     * Each layout's length equals its index in indexSets: 4 corners, 5 adding the centre, 6 for
     * the top and bottom rows, 7 adding the centre, 8 for the ring, and all 9. This keeps the
     * placement loop in startLevel inside the array.
     */
    private final int[] cornerIndices  = new int[] {0, 2, 6, 8};
    private final int[] evenIndices  = new int[] {0, 2, 4, 6, 8};
    private final int[] rowEdgeIndices = new int[] {0, 1, 2, 6, 7, 8};
    private final int[] partialIndices = new int[] {0, 1, 2, 4, 6, 7, 8};
    private final int[] ringIndices = new int[] {0, 1, 2, 3, 5, 6, 7, 8};
    private final int[] allIndices = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8};

    // Cell layouts on the 3x3 board, indexed by the number of items shown
    final int[][] indexSets = {
        new int[0],
        new int[0],
        new int[0],
        new int[0],
        cornerIndices,
        evenIndices,
        rowEdgeIndices,
        partialIndices,
        ringIndices,
        allIndices
    };

    /**
     * Sets up the shared session for this exercise with 10 tries and 10 pages, and selects
     * paragraph 10 as the text restored by getResetFrame.
     */
    public NumberMemoryGame(PMIDlet parentMidlet)
    {
    	TrainingScreen2.attempts = 0;
        midlet = parentMidlet;
        midlet.menuScreen.session.midlet = midlet;
        midlet.menuScreen.session.title = "pRetNumeros_help";
        previewDone              = false;
        midlet.menuScreen.session.active = false;
        TrainingScreen2.timeLimit = 50;
        timeLimitSeconds = 50;
        TrainingScreen2.totalPages = 10;
        midlet.menuScreen.session.maxTries = 10;
        midlet.menuScreen.session.frame = 1;
        TrainingScreen2.mode = 10;
        resetFrameIndex = TrainingScreen2.mode;
        completedRounds  = 0;
    }

    private void saveState()
    {
    	TrainingScreen2.pageText = savedBytes;
        TrainingScreen2.expectedValue = expectedValue;
        midlet.menuScreen.session.active = previewDone;
    }

    /**
     * Level 2 gives 6 numbers in the top and bottom rows with a 33 s limit; from level 5 on, all 9
     * cells are used.
     */
    protected final void startLevel(int level)
    {
        itemCount = Math.min(level + 4, 9);
        timeLimitSeconds = 35 - level;

        cellValues = new int[9];
        expectedOrder = new int[9];
        revealed = new boolean[9];

        for (int cellIndex = 0; cellIndex < 9; cellIndex++)
        {
            cellValues[cellIndex] = -1;
            expectedOrder[cellIndex] = 1000;
            revealed[cellIndex]   = false;
        }

        int randomValue;

        // Place distinct random numbers into the layout's cells
        for (int i = 0; i < itemCount; i++)
        {
            // Distinct values matter later, because handleKey identifies the chosen cell only by
            // its value.
            do
            {
                randomValue = PMIDlet.randomInRange(0, 10);
            }
            while (SequenceEntry.contains(randomValue, cellValues));

            cellValues[indexSets[itemCount][i]] = randomValue;
            expectedOrder[i] = randomValue;
            revealed[indexSets[itemCount][i]] = true;
        }

        for (int cellIndex = 0; cellIndex < 9; ++cellIndex)
        {
        	System.out.print(cellValues[cellIndex] + ",");
        }

        // The 1000 fillers sort after every placed number, so the real numbers fill
        // expectedOrder[0..itemCount-1], smallest first: 7, 2, 9, 4 become 2, 4, 7, 9, 1000, and
        // so on.
        sortAscending(expectedOrder);

        savedBytes = getResetFrame();

        successFlag = false;
        // Starts at the smallest number; saveState publishes it to TrainingScreen2.expectedValue.
        expectedValue  = expectedOrder[0];
        step           = 0;
        midlet.menuScreen.session.active = false;
        previewDone             = false;
        TrainingScreen2.attempts++;
        midlet.menuScreen.session.charsShown = 0;
        state = 1;
        SequenceEntry.active = false;
    }

    /**
     * In state 2 this sets the page text (paragraph 11 during the preview, the reset frame
     * afterwards) and ends the round once TrainingScreen2.elapsed passes the limit. Every other
     * state, including the 1 set by startLevel and the 3 set at the end, reveals all cells and
     * draws the success or failure mark.
     */
    protected final void drawRound(Graphics g)
    {
        if (state == 2)
        {
            if (!previewDone)
            {
                savedBytes = (resources.paragraphs[11]);
                midlet.menuScreen.session.paintText(g);
            }
            else
            {
                savedBytes = getResetFrame();
            }
            // The limit is compared in milliseconds: a 33 s limit ends the round once elapsed
            // exceeds 33000, and whole seconds are then added to totalTime.
            if (TrainingScreen2.elapsed > timeLimitSeconds * 1000)
            {
                GameCanvas.spawnSprite(120, -50, 120, 160, 40,
                resources.paragraphs[helpFrameIndex], 0, (byte)17, 0);
                state = 3;
                TrainingScreen2.totalTime += ((int) (TrainingScreen2.elapsed/1000));
                TrainingScreen2.elapsed = 0;
                return;
            }
        }
        else
        {
            for (int cellIndex = 0; cellIndex < 9; cellIndex++)
            {
                revealed[cellIndex] = true;
            }
            // x is 240 - 20 - (200 - offsetX) / 2; alignment 0x11 centres the mark.
            markSprites.drawFrame(g, successFlag ? successFrame : failureFrame,
            		(screenWidth-boardLeft-((boardWidth-offsetX) >> 1)),
                    boardTop + (headerHeight >> 1), 0, (byte)0x11);
            GameCanvas.drawLabels(g, midlet.dictionary.getParagraph((byte)0x1E),
                                   midlet.dictionary.getParagraph((byte)0x0E));
        }
    }

    /**
     * Draws the grid lines, each cell's key number and its content. The preview timer advances
     * only here, so the preview can end only through repeated calls. Cells are 200 / 3 = 66 px
     * wide.
     */
    public final void drawBoard(Graphics g)
    {
        saveState();
        int cellWidth  = boardWidth / 3;
        int cellHeight = boardHeight / 3;

        g.setColor(0x000000);

        g.drawLine(boardLeft + cellWidth, boardTop + headerHeight, boardLeft + cellWidth, screenHeight - bottomMargin);
        g.drawLine(boardLeft + (cellWidth << 1), boardTop + headerHeight, boardLeft + (cellWidth << 1), screenHeight - bottomMargin);
        g.drawLine(boardLeft, boardTop + headerHeight + cellHeight, screenWidth - boardLeft, boardTop + headerHeight + cellHeight);
        g.drawLine(boardLeft, boardTop + headerHeight + (cellHeight << 1), screenWidth - boardLeft, boardTop + headerHeight + (cellHeight << 1));

        // After two seconds of preview the numbers are hidden
        if (!previewDone && TrainingScreen2.elapsed > 2000)
        {
            midlet.menuScreen.session.active = true;
            previewDone   = true;

            for (int cellIndex = 0; cellIndex < 9; cellIndex++)
            {
                revealed[cellIndex] = false;
            }

            // Restarting startTime makes any later timing count from the moment the numbers were
            // hidden.
            TrainingScreen2.startTime = System.currentTimeMillis();
            midlet.menuScreen.session.charsShown = 0;
        }
        else if (!previewDone)
        {
            // The next call checks the elapsed value stored here, so the numbers hide on the first
            // call after two seconds have passed.
            TrainingScreen2.elapsed = System.currentTimeMillis() - TrainingScreen2.startTime;
        }
        for (int cellIndex = 0; cellIndex < 9; cellIndex++)
        {
            int col = (cellIndex % 3) + 1;
            int row = (cellIndex / 3) + 1;

            // Cell centre: with 66 px cells, cell 4 (column 2, row 2) lies at x 20 + 132 - 33 =
            // 119; the key number is drawn near the cell's lower-right corner.
            int drawX = 20 + col * cellWidth - (cellWidth >> 1);
            int drawY = boardTop + headerHeight + row * cellHeight - (cellHeight >> 1);

            GameCanvas.drawText(g, GameCanvas.numberToDigits(cellIndex + 1, 1),
                                 drawX + (cellWidth >> 1) - 2,
                                 drawY + (cellHeight >> 1) - 2,
                                 (byte)34, GameCanvas.fontBold);

            if (revealed[cellIndex] && (cellValues[cellIndex] != -1))
            {
                int blinkSlowOn;
                // This is 0 only when all three blink flags are set. During play a revealed number
                // is skipped on such calls, so it blinks; during the preview and in state 3 it is
                // always drawn.
                blinkSlowOn = (GameCanvas.blinkOn && GameCanvas.blinkSlow && GameCanvas.blinkPulse) ? 0 : 1;
                if (!previewDone || blinkSlowOn != 0 || state == 3)
                {
                    numberSprites.drawFrame(g, cellValues[cellIndex], drawX, drawY, 0, (byte)17);
                }
            }
            else if (!revealed[cellIndex] && (cellValues[cellIndex] != -1))
            {
                markSprites.drawFrame(g, 7, drawX, drawY, 0, (byte)17);
            }
        }
    }

    private byte[] getResetFrame()
    {
    	return resources.paragraphs[resetFrameIndex];
    }

    /**
     * Bubble sort in place: array.length - 1 passes, each swapping adjacent out-of-order pairs
     * across the whole array.
     */
    private static void sortAscending(int[] array)
    {
        for (int pass = 1; pass < array.length; pass++)
        {
            for (int j = 0; j < array.length - 1; j++)
            {
                if (array[j] > array[j + 1])
                {
                    int temp = array[j];
                    array[j] = array[j + 1];
                    array[j + 1] = temp;
                }
            }
        }
    }

    /**
     * Outside active play (state not 2, or the preview still running) keys go to the session. A
     * digit key maps to cell keyCode - 49 in row-major order, so '5' (53) is cell 4, the centre. A
     * match with expectedOrder[step] reveals the cell and advances, and the itemCount-th match
     * ends the round as a success. Any other occupied cell, including one already revealed, ends
     * the round without success; empty cells are ignored.
     */
    public final void handleKey(int keyCode)
    {
    	SequenceEntry.active = false;
        if (state != 2 || !previewDone)
        {
            midlet.menuScreen.session.onKey(keyCode);
        }
        else
        {
            // Keys '1'..'9' select a board cell
            if (keyCode >= 49 && keyCode <= 57)
            {
                int chosenIndex  = keyCode - 49 + 1;
                expectedValue = expectedOrder[step];

                if (cellValues[chosenIndex - 1] == expectedValue)
                {
                    step++;
                    revealed[chosenIndex - 1] = true;

                    if (step == itemCount)
                    {
                        state = 3;
                        TrainingScreen2.totalTime += ((int) (TrainingScreen2.elapsed/1000));
                        TrainingScreen2.elapsed = 0;
                        TrainingScreen2.correct = true;
                        successFlag = true;
                        completedRounds++;
                    }
                    midlet.soundPlayer.playOnce((byte) 3);
                }
                else if (cellValues[chosenIndex - 1] != -1)
                {
                    TrainingScreen2.totalTime += ((int) (TrainingScreen2.elapsed/1000));
                    state = 3;
                    TrainingScreen2.elapsed = 0;
                    midlet.soundPlayer.playOnce((byte) 4);
                }
            }
        }
    }
}
