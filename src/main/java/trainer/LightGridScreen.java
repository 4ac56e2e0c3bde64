/*
 * Runs a memory round on a grid of lit cells. startLevel sizes the grid from the level and builds
 * several layers that share one random pattern, except that every layer but the last has a single
 * lit cell moved; it then picks one layer as the target. Across successive drawScreen calls the
 * target layer is shown full size for one second, then a randomly flickering grid for three
 * seconds, then all layers as numbered thumbnails to choose from. saveState copies the round's
 * state into TrainingScreen2 statics and the menu session at the start of each drawScreen call,
 * and drawFooter draws the result area from the same fields. startLevel must run before
 * drawScreen, because the layout and target fields are set there.
 */
package trainer;

import javax.microedition.lcdui.Graphics;

public final class LightGridScreen
{
    /**
     * startLevel recomputes all of these from the level, so these starting values only size the
     * first cellStates array.
     */
    private int depth    = 4;
    private int columns      = 3;
    private int rows         = 3;
    private int cellCount;
    private int litCells;

    /**
     * Indexed [layer][column][row]; a flat cell number n maps to column n % columns and row n /
     * columns, so with 3 columns cell 7 is column 1, row 2.
     */
    private boolean cellStates[][][] = new boolean[depth][columns][rows];

    /**
     * Set by startLevel: gridX and gridY place the large single-layer grid, and stepWidth,
     * rowSpacing and perRow space the thumbnails drawn by drawLayers.
     */
    private int gridX;
    private int gridY;
    private int stepWidth;
    private int rowSpacing;
    private int rowCount;
    private int perRow;

    /**
     * Destination cell of the moved light for each layer except the last, kept distinct by
     * isUniqueChoice.
     */
    private int[] chosenCells;

    /**
     * Previous target layer; startLevel never picks the same index twice in a row, and because
     * this starts at 0 the first target is never layer 0.
     */
    private int lastLevel= 0;

    private final SpriteSheet onSprite  = new SpriteSheet("itP_5", 2, 2, 26, 26, null, null, false, null);
    private final SpriteSheet miniSprite = new SpriteSheet("itP_7", 2, 2, 10, 10, null, null, false, null);

    private PMIDlet midlet;
    /**
     * These fields copy TrainingScreen2 statics once, when the object is built; later changes to
     * those statics are not seen here unless a field is reassigned, while saveState writes some of
     * them back.
     */
    public boolean flag = TrainingScreen2.correct;
    private byte[] frameBytes = TrainingScreen2.pageText;
    public int screenState  = TrainingScreen2.phase;

    private int headerHeight    = 10;
    private int topMargin    = TrainingScreen2.ringSize;
    private int bottomMargin  = TrainingScreen2.margin;
    private int leftMargin    = 20;
    private int gridAreaHeight  = TrainingScreen2.panelHeight;
    private int gridAreaWidth = 200;

    private int screenHeight = 320;
    private int  screenWidth  = 240;

    private SpriteSheet panelSprite = TrainingScreen2.numberSprite;
    private SpriteSheet iconSprite = TrainingScreen2.sbSprite;
    private byte iconFrameA       = 4;
    private byte iconFrameB    = 5;

    private long elapsedMillis   = TrainingScreen2.elapsed;

    private int  difficulty           = TrainingScreen2.totalPages;

    private ParagraphDictionary resources       = TrainingScreen2.resource;
    private byte frameIndex = TrainingScreen2.mode;
    public byte[] helpText  = TrainingScreen2.answerBytes;

    /**
     * 0 shows the target layer, 1 the flickering mask, and 3 the thumbnail choice, which is set
     * together with roundDone.
     */
    private int phase = 0;
    /**
     * Target layer chosen by startLevel; drawScreen adds one when the mask ends, so the value
     * saved to TrainingScreen2.expectedValue matches the l + 1 number drawn under that layer's
     * thumbnail.
     */
    private int levelIndex  = TrainingScreen2.expectedValue;
    private boolean  roundDone;

    /**
     * Sets up the shared session for this exercise: difficulty 18 also becomes maxTries and the
     * page total, and difficulty must stay at least 3 so the divisions in startLevel have non-zero
     * divisors.
     */
    public LightGridScreen(PMIDlet midlet)
    {
    	TrainingScreen2.attempts = 0;

        this.midlet                  = midlet;
        midlet.menuScreen.session.midlet = midlet;
        midlet.menuScreen.session.title  = "pmblok_help";

        TrainingScreen2.timeLimit = 20;
        difficulty        = 18;

        TrainingScreen2.totalPages     = 18;
        midlet.menuScreen.session.maxTries = difficulty;

        roundDone             = false;
        midlet.menuScreen.session.active = false;
        midlet.menuScreen.session.frame = 1;

        TrainingScreen2.pageText     	= null;
        frameIndex      = 22;
        TrainingScreen2.mode    	= frameIndex;

        phase              = 0;
    }

    /**
     * Pushes the text bytes, target layer and round-done flag to the state read by TrainingScreen2
     * and the session; drawScreen calls this first on every call.
     */
    private void saveState()
    {
    	TrainingScreen2.pageText = frameBytes;
        TrainingScreen2.expectedValue = levelIndex;
        midlet.menuScreen.session.active = roundDone;
    }

    /**
     * With difficulty 18, columns gain one every 9 levels (max 4), and rows and layers gain one
     * every 6 levels (max 5 and 6). Level 0 gives a 3x3 grid with 4 layers; level 12 gives 4
     * columns, 5 rows and 6 layers.
     */
    protected final void startLevel(int level)
    {
        int levelFactor   = level;
        columns        = 3 + (levelFactor / (difficulty/2));

        if (columns > 4)
        	columns = 4;

        rows           = 3 + (levelFactor / (difficulty/3));
        if (rows > 5)
        	rows = 5;

        depth          = 4 + (levelFactor / (difficulty/3));
        if (depth > 6)
        	depth = 6;

        cellCount      = columns * rows;

        // About half the cells plus one per five levels, capped so that at least cellCount / 8
        // cells stay unlit: level 0 gives 4 of 9, and level 12 gives 10 + 2 = 12 of 20 against a
        // cap of 18. Random picks can repeat, so fewer cells may end up lit.
        litCells       = cellCount/2 + level/5;

        if (litCells > cellCount - (cellCount/8))
        {
        	litCells = cellCount - (cellCount/8);
        }

        cellStates     = new boolean[depth][columns][rows];

        // Centres the large grid in the play area; the shift applies to the whole difference
        // because subtraction binds tighter than >>. With 3 columns of 26 px: 20 + (200 - 78) / 2
        // = 81.
        gridX       = leftMargin + (gridAreaWidth - (onSprite.frameWidth  * columns) >> 1);
        gridY       = headerHeight + topMargin + (gridAreaHeight - (onSprite.frameHeight * rows) >> 1);

        int layerIndex = 0;

        for (; layerIndex < depth; layerIndex++)
        {
            int colIndex = 0;

            for (; colIndex < columns; colIndex++)
            {
                int rIndex = 0;

                for (; rIndex < rows; rIndex++)
                {
                    cellStates[layerIndex][colIndex][rIndex] = false;
                }
            }
        }

        layerIndex = 0;

        // Light the same random cells on every layer
        for (; layerIndex < litCells; layerIndex++)
        {
            int randomCell = PMIDlet.randomInRange(0, cellCount - 1);
            int depthIndex = 0;

            for (; depthIndex < depth; depthIndex++)
            {
                cellStates[depthIndex][randomCell % columns][randomCell / columns] = true;
            }
        }

        int link = 0;

        // Move one lit cell to a different unlit cell on every layer but the last
        for (; link < 1; link++)
        {
            PMIDlet.randomInRange(0, cellCount - 1);
            int startCell = 0;

            // The start cell must be lit. All layers share one pattern at this point, so checking
            // layer 0 is enough, and at least one cell is lit because litCells is at least
            // cellCount / 2.
            do
            {
                startCell = PMIDlet.randomInRange(0, cellCount - 1);
            }
            while (!cellStates[0][startCell % columns][startCell / columns]);

            // The last layer keeps the original pattern. Each other layer turns the start cell off
            // and a different unlit cell on; the retry loop ends only when it finds an unlit cell
            // not used by an earlier layer, so depth - 1 distinct unlit cells must exist.
            chosenCells = new int[depth - 1];
            int targetLayer  = 0;

            for (; targetLayer < depth - 1; targetLayer++)
            {
                chosenCells[targetLayer] = PMIDlet.randomInRange(0, cellCount - 1);
                int endCell;

                do
                {
                    endCell = PMIDlet.randomInRange(0, cellCount - 1);
                    chosenCells[targetLayer] = endCell;
                }
                while (cellStates[targetLayer][endCell % columns][endCell / columns] || !isUniqueChoice(targetLayer));

                cellStates[targetLayer][startCell % columns][startCell / columns] = false;
                cellStates[targetLayer][endCell % columns][endCell / columns]   = true;
            }
        }

        do
        {
            levelIndex = PMIDlet.randomInRange(0, depth - 1);
        }
        while (levelIndex == lastLevel);

        lastLevel = levelIndex;
        int totalWidth = 0;
        perRow  = 0;

        // Counts how many thumbnails fit across gridAreaWidth, each frameWidth * columns wide plus
        // a 7 px gap, stopping at depth. With 3 columns of 10 px the running widths 30, 67, 104,
        // 141 and 178 fit, so at most 5; with 4 layers perRow is 4.
        for (int l = 0; l < depth && (totalWidth += miniSprite.frameWidth * columns) <= gridAreaWidth; l++)
        {
            totalWidth += 7;
            perRow++;
        }

        // stepWidth is one thumbnail plus its gap (37 px for 3 columns); rowSpacing adds the
        // thumbnail height, 1 px, the small-font height and 10 px. rowCount is the full strip
        // width divided by the area width, plus one: 4 layers of 37 px give (148 - 7) / 200 + 1 =
        // 1.
        stepWidth   = miniSprite.frameWidth * columns + 7;
        rowSpacing = miniSprite.frameHeight * rows + 1 + GameCanvas.fontSmall.frameHeight + 10;
        rowCount     = ((miniSprite.frameWidth * columns + 7) * depth - 7) / gridAreaWidth + 1;

        // The timer restarts here, so drawScreen measures the one-second reveal from this point.
        roundDone = false;
        screenState    = 1;
        phase      = 0;
        TrainingScreen2.startTime = System.currentTimeMillis();
        elapsedMillis       = 0;
        midlet.menuScreen.session.charsShown = 0;
    }

    private final boolean isUniqueChoice(int index)
    {
        int otherIndex = 0;

        for (; otherIndex < index; otherIndex++)
        {
            if (chosenCells[otherIndex] == chosenCells[index])
            {
                return false;
            }
        }
        return true;
    }

    protected final void drawScreen(Graphics graphics)
    {
        saveState();

        if (!roundDone)
        {
        	frameIndex      = 11;
            TrainingScreen2.mode    		 = frameIndex;

            midlet.menuScreen.session.paintText(graphics);

            // Phase 0 moves to 1 after 1000 ms, and 1 moves to 3 after another 3000 ms; each
            // change restarts TrainingScreen2.startTime so that the next interval counts from the
            // switch.
            switch (phase)
            {
                case 0:
                    drawLitCells(graphics);
                    elapsedMillis = System.currentTimeMillis() - TrainingScreen2.startTime;

                    if (elapsedMillis > 1000)
                    {
                        phase = 1;
                        TrainingScreen2.startTime = System.currentTimeMillis();
                        elapsedMillis = 0;

                        return;
                    }
                    break;

                case 1:
                    drawPreviewCells(graphics);
                    elapsedMillis = System.currentTimeMillis() - TrainingScreen2.startTime;

                    if (elapsedMillis > 3000)
                    {
                        TrainingScreen2.startTime = System.currentTimeMillis();
                        elapsedMillis       = 0;
                        phase       = 3;
                        frameBytes        = resources.paragraphs[frameIndex];
                        levelIndex++;
                        // Sends later calls to the thumbnail branch; from here drawLitCells must
                        // not run, because levelIndex is now one past the target layer.
                        roundDone   = true;
                    }
                    break;
            }
        }
        else
        {
            switch (phase)
            {
                case 3:
                    frameIndex      = 22;
                    TrainingScreen2.mode    		 = frameIndex;
                    drawLayers(graphics);
                    break;
            }
        }
    }

    /**
     * Draws every layer as a miniature grid with its number below. The start x centres perRow
     * thumbnails on the 240 px screen: with stepWidth 37 and perRow 4 it is 120 - (148 - 7) / 2 =
     * 50. Cells are placed frameWidth - 1 apart, so neighbouring 10 px frames overlap by one
     * pixel.
     */
    private final void drawLayers(Graphics graphics)
    {
        int offsetX = (screenWidth >> 1) - ((stepWidth * perRow - 7) >> 1);
        int drawY = headerHeight + topMargin + 10;
        int l = 0;

        for (; l < depth; l++)
        {
            int col = 0;

            for (; col < columns; col++)
            {
                int row = 0;

                for (; row < rows; row++)
                {
                    int spriteFrame = 0;

                    if (cellStates[l][col][row])
                    {
                        spriteFrame = 1;
                    }

                    miniSprite.drawFrame(graphics, spriteFrame, col * (miniSprite.frameWidth - 1) + offsetX,
                    		row * (miniSprite.frameHeight - 1) + drawY, 0, (byte)0);
                }
            }

            GameCanvas.drawText(graphics, new byte[] {(byte)(l + 1)},
                                 (columns * miniSprite.frameWidth >> 1) + offsetX, rows * miniSprite.frameHeight + drawY + 1, (byte)0x10, GameCanvas.fontSmall);

            // Wrapping depends on the running x compared with gridAreaWidth, not on perRow:
            // starting at x 50 with step 37, thumbnails sit at 50, 87, 124, 161 and 198 before the
            // next row begins.
            if (offsetX + stepWidth < gridAreaWidth)
            {
                offsetX += stepWidth;
            }
            else
            {
                offsetX = (screenWidth >> 1) - ((stepWidth * perRow - 7) >> 1);
                drawY += rowSpacing;
            }
        }
    }

    /**
     * Draws the target layer full size, 26 px apart from gridX and gridY, using frame 1 for lit
     * cells and frame 0 for unlit ones.
     */
    private final void drawLitCells(Graphics graphics)
    {
        int col = 0;

        for (; col < columns; col++)
        {
            int row = 0;

            for (; row < rows; row++)
            {
                if (cellStates[levelIndex][col][row])
                {
                    onSprite.drawFrame(graphics, 1, col * onSprite.frameWidth + gridX, row * onSprite.frameHeight + gridY, 0, (byte)0);
                }
                else
                {
                    onSprite.drawFrame(graphics, 0, col * onSprite.frameWidth + gridX, row * onSprite.frameHeight + gridY, 0, (byte)0);
                }
            }
        }
    }

    /**
     * Uses the same positions as drawLitCells, but each cell's frame is re-rolled on every call
     * (lit when the random value from 0 to 100 is below 50), which hides the target pattern
     * between the reveal and the choice.
     */
    private final void drawPreviewCells(Graphics graphics)
    {
        int col = 0;

        for (; col < columns; col++)
        {
            int row = 0;

            for (; row < rows; row++)
            {
                if (PMIDlet.randomInRange(0, 100) < 50)
                {
                    onSprite.drawFrame(graphics, 1, col * onSprite.frameWidth + gridX, row * onSprite.frameHeight + gridY, 0, (byte)0);
                }
                else
                {
                    onSprite.drawFrame(graphics, 0, col * onSprite.frameWidth + gridX, row * onSprite.frameHeight + gridY, 0, (byte)0);
                }
            }
        }
    }

    /**
     * Draws the bottom result area and the two soft-key labels at x 213 (240 - 20 - 7), half a
     * bottom margin above the margin's edge. In screenState 2 the entered sequence appears only
     * after roundDone, and the labels depend on SequenceEntry.hasEntry; otherwise helpText is
     * drawn with a mark chosen by flag.
     */
    protected final void drawFooter(Graphics graphics)
    {
    	frameBytes = resources.paragraphs[frameIndex];

        byte[] headerLabel = midlet.dictionary.getParagraph((byte)0x1E);
        byte[] subLabel = midlet.dictionary.getParagraph((byte)0x0E);

        int scoreX = screenWidth - leftMargin-7;

        if (screenState == 2)
        {
            if (SequenceEntry.hasEntry)
            {
                headerLabel = midlet.dictionary.getParagraph((byte)0x24);
                subLabel    = midlet.dictionary.getParagraph((byte)0x0E);
            }
            else
            {
                // Both labels become null before drawLabels.
                headerLabel = (subLabel = null);
            }

            if (roundDone)
            {
                midlet.sequenceEntry.drawSequence(graphics, scoreX, screenHeight - bottomMargin-(bottomMargin >> 1),
                        (byte)0x22, panelSprite);
            }
            else
            {
                headerLabel = null;
            }
        }
        else
        {
            GameCanvas.drawText(graphics, helpText, scoreX, screenHeight - bottomMargin-(bottomMargin >> 1), (byte)0x22, panelSprite);

            if (flag)
            {
            	// Alignment 0x11 centres the mark on both axes; the success frame is shifted right
            	// by a quarter of its own width.
            	iconSprite.drawFrame(graphics, iconFrameA, scoreX + (iconSprite.frameWidths[iconFrameA] >> 2),
                		screenHeight - bottomMargin-(bottomMargin >> 1) - (panelSprite.frameHeight >> 1), 0, (byte)0x11);
            }
            else
            {
            	iconSprite.drawFrame(graphics, iconFrameB, scoreX,
                		screenHeight - bottomMargin-(bottomMargin >> 1) - (panelSprite.frameHeight >> 1), 0, (byte)0x11);
            }
        }
        GameCanvas.drawLabels(graphics, headerLabel, subLabel);
    }

}
