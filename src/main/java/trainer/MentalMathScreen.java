/*
 * Runs a timed drill of 20 arithmetic rows: startRound fills parallel arrays with random problems,
 * drawRows paints them as a scrolling column, and update checks each typed answer. A phase number
 * drives the flow: phase 2 waits for the shared SequenceEntry input, phase 3 scrolls the column up
 * one row, and phases 0, 1 and 4 hand updates to the menu session. Much of the state is copied
 * from TrainingScreen2 statics and written back by saveState, which render calls before drawing
 * each frame.
 */
package trainer;

import javax.microedition.lcdui.Graphics;

public final class MentalMathScreen {

  /**
   * Y of row 0; each answer moves it up one row spacing, so the current row stays at y 160, the
   * canvas mid-height where paintScreen draws input.
   */
  private int rowStartY = 160;
  private int[] leftOperands = new int[20];
  private int[] operators = new int[20];
  private int[] rightOperands = new int[20];
  /**
   * Holds the correct result until a row is answered, then update overwrites it with the typed
   * value, so drawRows shows what the player entered beside the mark.
   */
  private int[] results = new int[20];
  private boolean[] answered = new boolean[20];
  private boolean[] correct = new boolean[20];
  private int currentIndex = 0;
  private int rowTargetY;
  /**
   * X just past the current row's equals sign, set by drawRows and used by paintScreen to place
   * typed input.
   */
  private int currentRowX;
  private int correctCount = 0;
  private boolean compactLayout = false;
  private boolean showHint = true;
  private PMIDlet midlet;
  public boolean answerCorrect = TrainingScreen2.correct;
  private int lastInput = TrainingScreen2.inputValue;
  private byte[] savedBytes = TrainingScreen2.pageText;
  public int phase = TrainingScreen2.phase;
  private int headerY = 10;
  private int topMargin = TrainingScreen2.ringSize;
  private int bottomMargin = TrainingScreen2.margin;
  private int panelX = 20;
  private int panelHeight = TrainingScreen2.panelHeight;
  private int panelWidth = 200;
  private int canvasHeight = 320;
  private int canvasWidth = 240;
  private SpriteSheet font = TrainingScreen2.numberSprite;
  private SpriteSheet digitFont = TrainingScreen2.sbSprite;
  private byte correctSprite = 4;
  private byte wrongSprite = 5;
  private byte equalsSprite = 3;
  private long elapsedMs = TrainingScreen2.elapsed;
  private int elapsedSeconds = TrainingScreen2.totalTime;
  private long limitSeconds = TrainingScreen2.timeLimit;
  private ParagraphDictionary spriteSheet = TrainingScreen2.resource;
  private byte feedbackFrame = 5;
  private byte levelIndex = TrainingScreen2.mode;
  public byte[] answerBytes = TrainingScreen2.answerBytes;
  private int expectedAnswer = TrainingScreen2.expectedValue;
  public int score = TrainingScreen2.score;
  private int answeredCount = TrainingScreen2.attempts;

  public MentalMathScreen(PMIDlet midlet) {
    try {
      this.midlet = midlet;
      midlet.menuScreen.session.midlet = midlet;
      midlet.menuScreen.session.title = "pOperaciones_help";
      limitSeconds = 60L;
      TrainingScreen2.timeLimit = 60L;
      TrainingScreen2.totalPages = 20;
      midlet.menuScreen.session.maxTries = TrainingScreen2.totalPages;
      midlet.menuScreen.session.active = true;
      midlet.menuScreen.session.frame = 0;
      TrainingScreen2.mode = 6;
      this.levelIndex = TrainingScreen2.mode;
      score = 0;
    } catch (Exception e) {
      new StringBuffer().append("d:").append(e).toString();
    }
  }

  /**
   * render calls this every frame, which is how elapsedMs picks up the shared elapsed time here.
   */
  private void saveState() {
    TrainingScreen2.pageText = savedBytes;
    elapsedMs = TrainingScreen2.elapsed;
    TrainingScreen2.totalTime = elapsedSeconds;
    TrainingScreen2.score = score;
  }

  public final void startRound(int level) {
    answerCorrect = false;
    for (int i = 0; i < 20; i++) {
      int a = PMIDlet.randomInRange(0, 16);
      int b = PMIDlet.randomInRange(0, 16);
      int maxOp = (a < 10 && b < 10) ? 3 : 2;
      int op = PMIDlet.randomInRange(0, maxOp);
      if (op == 0 && a > 9 && b > 9) {
        b = PMIDlet.randomInRange(0, 10);
      }
      // Swapping keeps subtraction non-negative: 3 - 7 becomes 7 - 3 = 4.
      if (op == 1 && a < b) {
        int tmp = a;
        a = b;
        b = tmp;
      }
      leftOperands[i] = a;
      operators[i] = op;
      rightOperands[i] = b;
      // Operator 0 adds, 1 subtracts, and any other value multiplies.
      results[i] = op == 0 ? (a + b) : (op == 1 ? (a - b) : (a * b));
      answered[i] = false;
      correct[i] = false;
    }
    lastInput = -1;
    currentIndex = 0;
    correctCount = 0;
    rowStartY = 160;
    showHint = true;
    savedBytes = currentSprite();
    phase = 1;
    limitSeconds = 60L;
    TrainingScreen2.timeLimit = 60L;
    // The chained assignment zeroes the shared elapsed time, its local copy and the seconds count
    // together.
    elapsedSeconds = (int) (TrainingScreen2.elapsed = elapsedMs = 0L);
    TrainingScreen2.totalTime = 0;
    TrainingScreen2.totalPages = 20;
    midlet.menuScreen.session.maxTries = TrainingScreen2.totalPages;
    midlet.menuScreen.session.score = 0;
    answeredCount = 0;
    TrainingScreen2.attempts = 0;
  }

  private final void drawRows(Graphics g) {
    int panelTop = compactLayout ? headerY : headerY + topMargin;
    int panelH = compactLayout ? (canvasHeight - (bottomMargin << 1)) : panelHeight;
    // The clip is inset one pixel so rows stay inside the panel border.
    g.setClip(panelX + 1, panelTop + 1, panelWidth - 2, panelH - 2);
    for (int i = 0; i < 20; i++) {
      int x = panelX + 12;
      // Rows are 26 plus the font height apart; with a 14-pixel font and rowStartY 160, row 1 sits
      // at 200.
      int rowSpacing = rowStartY + i * (26 + font.frameHeight);
      // Rows whose half-height band lies wholly outside the panel are skipped.
      if (rowSpacing - (font.frameHeight >> 1) >= panelTop + panelH ||
          rowSpacing + (font.frameHeight >> 1) <= panelTop) {
        continue;
      }
      // x advances by each item's width plus a 4-pixel gap; the operator value also serves as its
      // frame index in digitFont.
      x += drawNumber(g, leftOperands[i], x, rowSpacing, (byte) 1) + 4;
      digitFont.drawFrame(g, operators[i], x, rowSpacing, 0, (byte) 1);
      x += digitFont.frameWidths[operators[i]] + 4;
      x += drawNumber(g, rightOperands[i], x, rowSpacing, (byte) 1) + 4;
      digitFont.drawFrame(g, equalsSprite, x, rowSpacing, 0, (byte) 1);
      x += digitFont.frameWidths[equalsSprite] + 4;
      if (i == currentIndex) {
        currentRowX = x;
      }
      if (answered[i]) {
        x += drawNumber(g, results[i], x, rowSpacing, (byte) 1);
        byte sprite = correct[i] ? correctSprite : wrongSprite;
        // The mark is shifted left by a quarter of its width so it overlaps the end of the answer.
        digitFont.drawFrame(g, sprite, x - (digitFont.frameWidths[sprite] >> 2), rowSpacing, 0, (byte) 1);
      }
    }
    g.setClip(0, 0, canvasWidth, canvasHeight);
  }

  protected final void paintScreen(Graphics g) {
    if (currentIndex <= 20 && elapsedMs < limitSeconds * 1000L) {
      midlet.sequenceEntry.drawSequence(g, currentRowX, canvasHeight >> 1, (byte) 1, font);
    }
    switch (phase) {
      case 2:
        byte[] header = null;
        byte[] footer = null;
        if (SequenceEntry.hasEntry) {
          footer = midlet.dictionary.getParagraph((byte) 14);
          header = midlet.dictionary.getParagraph((byte) 36);
        }
        GameCanvas.drawLabels(g, header, footer);
        break;
      case 3:
        if (elapsedMs > limitSeconds * 1000L) {
          // showHint lets the time-up sprite spawn once per round; startRound sets it again.
          if (showHint) {
            GameCanvas.spawnSprite(120, -50, 120, 160, 40, spriteSheet.paragraphs[feedbackFrame], 0, (byte) 17, 0);
            showHint = false;
          }
          GameCanvas.drawLabels(g, null, midlet.dictionary.getParagraph((byte) 14));
        }
        // Calling update from paint advances the scroll one step per repaint.
        if (currentIndex <= 20) {
          update();
        }
        break;
    }
  }

  public final void keyPressed(int key) {
    // While scrolling with no active entry, key -7 advances or, once time is up, ends the round,
    // and other keys do nothing; in other states keys go to the menu session.
    if (phase == 3 && !SequenceEntry.active) {
      if (key == -7) {
        if (elapsedMs < limitSeconds * 1000L) {
          update();
        } else {
          phase = 4;
        }
      } else if (key == -6) {
        return;
      }
    } else {
      midlet.menuScreen.session.onKey(key);
    }
  }

  protected final void update() {
    switch (phase) {
      case 0:
      case 1:
      case 4:
        midlet.menuScreen.session.updateState();
        break;
      case 2:
        // An answer is taken when input exists or time has run out, so an expired round still
        // records the row.
        if (SequenceEntry.hasEntry || elapsedMs > limitSeconds * 1000L) {
          answerBytes = SequenceEntry.entered;
          lastInput = SequenceEntry.bytesToInt(answerBytes);
          SequenceEntry.active = false;
          // The expected value must be read before results is overwritten with the typed input
          // below.
          expectedAnswer = results[currentIndex];
          answered[currentIndex] = true;
          answerCorrect = lastInput == expectedAnswer;
          correct[currentIndex] = answerCorrect;
          results[currentIndex] = lastInput;
          if (answerCorrect) {
            correctCount += 1;
            score += midlet.menuScreen.session.computeScore();
            midlet.soundPlayer.playOnce((byte) 3);
          } else {
            midlet.soundPlayer.playOnce((byte) 4);
            midlet.vibrateIfEnabled();
          }
          answeredCount += 1;
          // Time is recorded only up to one second past the limit: 60500 ms gives 60, while 61200
          // ms leaves the previous value.
          if (elapsedMs < (limitSeconds + 1L) * 1000L) {
            elapsedSeconds = (int) (elapsedMs / 1000L);
          }
          rowTargetY = rowStartY - (26 + font.frameHeight);
          phase = 3;
          midlet.sequenceEntry.start(true, 2);
          // Entry restarts for the next row but is switched off at once if time has expired.
          if (elapsedMs > limitSeconds * 1000L) {
            SequenceEntry.active = false;
          }
          currentIndex += 1;
        }
        break;
      case 3:
        if (elapsedMs > limitSeconds * 1000L && currentIndex > 20) {
          phase = 4;
        } else if (answeredCount < 20) {
          // Each call halves the gap: from 160 toward 120 it goes 140, 130, 125, 123, 122, 121,
          // then snaps to 120 and reopens input.
          int delta = rowStartY - rowTargetY;
          if (rowStartY > rowTargetY + 1) {
            rowStartY -= delta >> 1;
          } else {
            rowStartY = rowTargetY;
            lastInput = 0;
            phase = 2;
          }
        } else {
          // After 20 answers the session score is set to the number of correct rows rather than
          // the accumulated points.
          midlet.menuScreen.session.score = correctCount;
          midlet.menuScreen.session.refreshStats();
          phase = 4;
        }
        break;
    }
  }

  private final int drawNumber(Graphics g, int number, int x, int y, byte anchor) {
    byte[] digits = GameCanvas.numberToDigits(number, 1);
    GameCanvas.drawText(g, digits, x, y, anchor, font);
    // The width is returned so callers can place the next item after the number.
    return GameCanvas.measureWidth(digits, font);
  }

  private byte[] currentSprite() {
    return spriteSheet.paragraphs[levelIndex];
  }

  protected final void render(Graphics g) {
    saveState();
    drawRows(g);
  }
}
