/*
 * Builds and animates a small arithmetic puzzle. Three digits sit on top, two operators each
 * combine a neighbouring pair, and a central operator joins those results, so the answer is (d0
 * op0 d1) op2 (d1 op1 d2). startRound picks the digits and operators, stores the answer in
 * savedStep, and places the four rows above their targets. paint first refreshes the shared state
 * through restoreState, then calls animate each frame until every row has landed, which marks the
 * round done and restarts the timer. paintHint draws the typed answer in mode 2 and a status mark
 * otherwise.
 */
package trainer;

import javax.microedition.lcdui.Graphics;

public final class MathPuzzle {

    /**
     * digits and operators hold sprite frame indices; for operators, 0 is add, 1 subtract and 2
     * multiply.
     */
    private int[] digits = new int[3];
    private int[] operators = new int[3];
    /**
     * Current Y, destination Y and fall speed for each of the four rows, advanced by animate.
     */
    private int[] rowY = new int[4];
    private int[] rowTargets = new int[4];
    private int[] rowSpeeds = new int[4];

    private int maxWidth = 0;
    /**
     * Vertical gap between rows, sized from the panel height so the four rows fit.
     */
    private int gap = 0;
    private PMIDlet midlet;
    /**
     * Copied from TrainingScreen2 statics at construction; restoreState pushes savedPattern,
     * savedStep and done back.
     */
    public boolean paused = TrainingScreen2.correct;
    private byte[] savedPattern = TrainingScreen2.pageText;
    public int mode = TrainingScreen2.phase;
    private int topMargin = 10, leftMargin = TrainingScreen2.ringSize,
            bottomMargin = TrainingScreen2.margin, panelX = 20, panelSize = TrainingScreen2.panelHeight,
            panelWidth = 200, screenHeight = 320, screenWidth = 240;
    private SpriteSheet digitSprite = TrainingScreen2.numberSprite;
    private SpriteSheet operatorSprite = TrainingScreen2.sbSprite;
    private ParagraphDictionary paletteTable = TrainingScreen2.resource;
    private byte paletteIndex = TrainingScreen2.mode;
    public byte[] colors = TrainingScreen2.answerBytes;
    private int savedStep = TrainingScreen2.expectedValue;
    /**
     * False while rows are falling; restoreState also publishes it as the session's active flag.
     */
    private boolean done;

    /**
     * Sets the session for this exercise (help key, 15 tries, palette paragraph 7) and clears the
     * shared page text until a round finishes animating.
     */
    public MathPuzzle(PMIDlet midlet) {
        TrainingScreen2.attempts = 0;
        this.midlet = midlet;
        midlet.menuScreen.session.midlet = midlet;
        midlet.menuScreen.session.title = "ptri_help";
        TrainingScreen2.timeLimit = 15;
        TrainingScreen2.totalPages = 15;
        midlet.menuScreen.session.maxTries = TrainingScreen2.totalPages;
        this.done = midlet.menuScreen.session.active = true;
        midlet.menuScreen.session.frame = 0;
        TrainingScreen2.pageText = null;
        this.paletteIndex = TrainingScreen2.mode = 7;

        for (int i = 0; i < this.digitSprite.frameCount; ++i) {
            this.maxWidth = Math.max(this.digitSprite.frameWidths[i], this.maxWidth);
        }

        // Total height of the stacked elements: two digit heights plus a third, the frame-6 height
        // and two operator heights. The leftover panel height is split into 6 gaps. Example:
        // digits 30 high, operator 20, frame 6 10 gives 60 + 10 + 10 + 40 = 120, so a 180-pixel
        // panel gives a gap of 10.
        int elemHeight = (this.digitSprite.frameHeight << 1) + this.digitSprite.frameHeight / 3;
        int oper0Height = this.operatorSprite.frameHeights[6] + (this.operatorSprite.frameHeights[0] << 1);
        elemHeight += oper0Height;
        this.gap = (this.panelSize - elemHeight) / 6;
    }

    private void restoreState() {
        TrainingScreen2.pageText = savedPattern;
        TrainingScreen2.expectedValue = savedStep;
        midlet.menuScreen.session.active = done;
    }

    protected final void startRound(int m) {
        // The time limit drops by one for every two levels: 25 at m = 0 or 1, 20 at m = 10.
        TrainingScreen2.timeLimit = 25 - (m >> 1);
        digits[0] = 0;
        digits[1] = 0;
        digits[2] = 0;

        do {
            digits[0] = digits[2];
            for (int i = 0; i < digits.length; ++i) {
                // The smallest allowed digit rises with m (1 + m / 4). The loop repeats until the
                // first and third digits differ.
                digits[i] = PMIDlet.randomInRange(1 + (m >> 2), 9);
            }
        } while (digits[0] == digits[2]);

        for (int i = 0; i < operators.length; ++i) {
            // The upper bound grows with m. At m = 0 it is 9, so r < 10 and every operator is
            // addition; higher m makes subtraction (10..13) and multiplication (14 up) reachable.
            int r = PMIDlet.randomInRange(0, 9 + (m >> 0));
            if (r < 10) {
                operators[i] = 0; //suma
            } else if (r < 14) {
                operators[i] = 1; //resta
            } else {
                operators[i] = 2; //producto
            }
        }

        // left combines the first two digits with operators[0], right combines the last two with
        // operators[1], and operators[2] joins them into the answer.
        int left = 0;
        int right = 0;
        switch (operators[0]) {
            case 0:
                left = digits[0] + digits[1];
                break;
            case 1:
                left = digits[0] - digits[1];
                break;
            case 2:
                left = digits[0] * digits[1];
                break;
        }

        switch (operators[1]) {
            case 0:
                right = digits[1] + digits[2];
                break;
            case 1:
                right = digits[1] - digits[2];
                break;
            case 2:
                right = digits[1] * digits[2];
                break;
        }

        switch (operators[2]) {
            case 0:
                savedStep = left + right;
                break;
            case 1:
                savedStep = left - right;
                break;
            case 2:
                savedStep = left * right;
                break;
        }

        // Negative answers, and products where either side exceeds 10, are rerolled by recursing.
        // Example: 3, 4, 2 with +, *, - gives left 7 and right 8, so the answer is -1 and is
        // rejected. 5, 2, 7 with +, +, * gives 7 * 9 = 63, which is kept.
        if (savedStep < 0 || (left > 10 || right > 10) && operators[2] == 2) {
            startRound(m);
            return;
        }

        //offsets fijos en Y para cada una de las 4 filas
        rowTargets[0] = topMargin + leftMargin + gap;                                                           //primera fila
        rowTargets[1] = rowTargets[0] + digitSprite.frameHeight + gap + (operatorSprite.frameHeights[0] >> 1); //segunda fila
        rowTargets[2] = rowTargets[1] + (operatorSprite.frameHeights[0] >> 1) + gap;                     //tercera fila
        rowTargets[3] = rowTargets[2] + operatorSprite.frameHeights[6] + gap + (operatorSprite.frameHeights[0] >> 1); //cuarta fila
        int i;
        // Each row starts (i + 1) * 8 gaps above its target, so lower rows fall further and land
        // later.
        for (i = 0; i < 4; ++i) {
            rowSpeeds[i] = 0;
            rowY[i] = rowTargets[i] - (i + 1) * (gap << 3); //inicialmente inicia en Y mas alta (elementos se mueven hacia abajo)
        }

        // Clearing done makes paint animate again; the timer restarts once more when the rows
        // land.
        TrainingScreen2.startTime = System.currentTimeMillis();
        done = false;
        mode = 1;
    }

    /**
     * Each frame adds 2 to every row's speed and moves the row, snapping it to its target once
     * reached. After n frames a row has fallen n(n + 1) pixels. With gap 10, row 0 (80 above)
     * lands on frame 9 and row 3 (320 above) on frame 18.
     */
    private final void animate() {
        boolean todoListo = true;

        //acelera en y cada una de las 4 filas hasta que llega a su Y destino
        for (int i = 0; i < 4; ++i) {
            rowSpeeds[i] = rowSpeeds[i] + 2;
            rowY[i] = rowY[i] + rowSpeeds[i];
            final int TARGET_Y = rowTargets[i];
            if (rowY[i] > TARGET_Y - 1) //si se cumple es porque ya llego a su Y destino
            {
                rowY[i] = TARGET_Y; //la asigna directamente para estetica
            } else {
                todoListo = false; //esta en una Y inferior a su "meta" (aun no se completa)
            }
        }

        if (todoListo) //se termino una cuenta
        {
            // When all rows have landed, the answer timer restarts and the page text is fetched;
            // restoreState publishes it on the next paint.
            done = todoListo;
            TrainingScreen2.startTime = System.currentTimeMillis();
            savedPattern = paletteTable.getParagraph(paletteIndex);
        }
    }

    /**
     * While rows fall, drawing is clipped to the panel so rows still above it stay hidden;
     * afterwards the clip is reset to the full screen.
     */
    protected final void paint(Graphics g) {
        restoreState();
        if (!this.done) {
            animate();
            g.setClip(panelX, topMargin + leftMargin, panelWidth, panelSize);
        }

        drawCards(g);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Digits sit at quarters of the panel and operators at thirds, so each operator lands between
     * two digits. With panelX 20 and width 200, digits fall at 70, 120 and 170 and operators at 86
     * and 152; the final operator is centred on the screen at 120.
     */
    private final void drawCards(Graphics g) {
        //primera fila
        for (int i = 0; i < digits.length; ++i) {
            final int X = panelX + (panelWidth / 4) * (i + 1);
            digitSprite.drawFrame(g, digits[i], X, rowY[0], 0, (byte) 16);
        }

        //segunda fila
        int myRawCordX = panelWidth / 3;
        final int Y = rowY[1];
        operatorSprite.drawFrame(g, operators[0], panelX + myRawCordX, Y, 0, (byte) 17); //operadores en la segunda fila
        operatorSprite.drawFrame(g, operators[1], panelX + (myRawCordX << 1), Y, 0, (byte) 17);

        // tercera fila
        final int Y3 = rowY[2];
        // Frame 6 is drawn on the third row under both pair operators.
        operatorSprite.drawFrame(g, 6, panelX + myRawCordX, Y3, 0, (byte) 16);
        operatorSprite.drawFrame(g, 6, panelX + (myRawCordX << 1), Y3, 0, (byte) 16);

        //cuarta fila
        myRawCordX = screenWidth >> 1;
        final int Y4 = rowY[3];
        operatorSprite.drawFrame(g, operators[2], myRawCordX, Y4, 0, (byte) 17); //operador central
    }

    protected final void paintHint(Graphics g) {
        savedPattern = paletteTable.paragraphs[paletteIndex];
        byte[] leftLabel = midlet.dictionary.getParagraph((byte) 30);
        byte[] rightLabel = midlet.dictionary.getParagraph((byte) 14);
        int hintX = screenWidth >> 1; //coordenadas de hint
        int hintY = screenHeight - bottomMargin - gap;
        // In mode 2 the typed answer is drawn only after the rows have landed; before that the
        // left label is hidden.
        if (this.mode == 2) {
            if (SequenceEntry.hasEntry) {
                leftLabel = midlet.dictionary.getParagraph((byte) 36);
                rightLabel = midlet.dictionary.getParagraph((byte) 14);
            } else {
                leftLabel = null;
                rightLabel = null;
            }

            if (done) {
                midlet.sequenceEntry.drawSequence(g, hintX, hintY, (byte) 18, digitSprite);
            } else {
                leftLabel = null;
            }
        } else {
            // Outside mode 2, colors is drawn near the bottom, with mark frame 4 when paused and
            // frame 5 otherwise, raised by half a digit height.
            GameCanvas.drawText(g, colors, hintX, hintY, (byte) 18, digitSprite);
            if (this.paused) {
                operatorSprite.drawFrame(g, 4, hintX + (operatorSprite.frameWidths[4] >> 2), hintY - (digitSprite.frameHeight >> 1), 0, (byte) 17);
            } else {
                operatorSprite.drawFrame(g, 5, hintX, hintY - (digitSprite.frameHeight >> 1), 0, (byte) 17);
            }
        }

        GameCanvas.drawLabels(g, leftLabel, rightLabel);
    }
}
