package trainer;

import javax.microedition.lcdui.Graphics;

public final class MentalMathScreen {

  private int rowStartY = 160;
  private int[] leftOperands = new int[20];
  private int[] operators = new int[20];
  private int[] rightOperands = new int[20];
  private int[] results = new int[20];
  private boolean[] answered = new boolean[20];
  private boolean[] correct = new boolean[20];
  private int currentIndex = 0;
  private int rowTargetY;
  private int currentRowX;
  private int correctCount = 0;
  private boolean compactLayout = false;
  private boolean showHint = true;
  private PMIDlet midlet;
  public boolean answerCorrect = Settings.answerCorrect;
  private int lastInput = Settings.lastInput;
  private byte[] savedBytes = Settings.savedBytes;
  public int phase = Settings.phase;
  private int headerY = 10;
  private int topMargin = Settings.topMargin;
  private int bottomMargin = Settings.bottomMargin;
  private int panelX = 20;
  private int panelHeight = Settings.panelHeight;
  private int panelWidth = 200;
  private int canvasHeight = 320;
  private int canvasWidth = 240;
  private GlyphSet font = Settings.font;
  private GlyphSet digitFont = Settings.digitFont;
  private byte correctSprite = 4;
  private byte wrongSprite = 5;
  private byte equalsSprite = 3;
  private long elapsedMs = Settings.elapsedMs;
  private int elapsedSeconds = Settings.elapsedSeconds;
  private long limitSeconds = Settings.limitSeconds;
  private Palette spriteSheet = Settings.spriteSheet;
  private byte feedbackFrame = 5;
  private byte levelIndex = Settings.levelIndex;
  public byte[] answerBytes = Settings.answerBytes;
  private int expectedAnswer = Settings.expectedAnswer;
  public int score = Settings.score;
  private int answeredCount = Settings.answeredCount;

  public MentalMathScreen(PMIDlet midlet) {
    try {
      this.midlet = midlet;
      midlet.menuScreen.session.midlet = midlet;
      midlet.menuScreen.session.helpName = "pOperaciones_help";
      limitSeconds = 60L;
      Settings.limitSeconds = 60L;
      Settings.maxItems = 20;
      midlet.menuScreen.session.itemCount = Settings.maxItems;
      midlet.menuScreen.session.hasHelp = true;
      midlet.menuScreen.session.selectedIndex = 0;
      Settings.levelIndex = 6;
      this.levelIndex = Settings.levelIndex;
      score = 0;
    } catch (Exception e) {
      new StringBuffer().append("d:").append(e).toString();
    }
  }

  private void saveState() {
    Settings.savedBytes = savedBytes;
    elapsedMs = Settings.elapsedMs;
    Settings.elapsedSeconds = elapsedSeconds;
    Settings.score = score;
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
      if (op == 1 && a < b) {
        int tmp = a;
        a = b;
        b = tmp;
      }
      leftOperands[i] = a;
      operators[i] = op;
      rightOperands[i] = b;
      results[i] = op == 0 ? (a + b) : (op == 1 ? (a - b) : (a * b));
      answered[i] = false;
      correct[i] = false;
    }
    lastInput = -1;
    correctCount = 0;
    rowStartY = 160;
    showHint = true;
    savedBytes = currentSprite();
    phase = 1;
    limitSeconds = 60L;
    Settings.limitSeconds = 60L;
    elapsedSeconds = (int) (Settings.elapsedMs = elapsedMs = 0L);
    Settings.elapsedSeconds = 0;
    Settings.maxItems = 20;
    midlet.menuScreen.session.itemCount = Settings.maxItems;
    midlet.menuScreen.session.score = 0;
    answeredCount = 0;
    Settings.answeredCount = 0;
  }

  private final void drawRows(Graphics g) {
    int panelTop = compactLayout ? headerY : headerY + topMargin;
    int panelH = compactLayout ? (canvasHeight - (bottomMargin << 1)) : panelHeight;
    g.setClip(panelX + 1, panelTop + 1, panelWidth - 2, panelH - 2);
    for (int i = 0; i < 20; i++) {
      int x = panelX + 12;
      int rowSpacing = rowStartY + i * (26 + font.height);
      if (rowSpacing - (font.height >> 1) >= panelTop + panelH ||
          rowSpacing + (font.height >> 1) <= panelTop) {
        continue;
      }
      x += drawNumber(g, leftOperands[i], x, rowSpacing, (byte) 1) + 4;
      digitFont.drawGlyph(g, operators[i], x, rowSpacing, 0, (byte) 1);
      x += digitFont.widths[operators[i]] + 4;
      x += drawNumber(g, rightOperands[i], x, rowSpacing, (byte) 1) + 4;
      digitFont.drawGlyph(g, equalsSprite, x, rowSpacing, 0, (byte) 1);
      x += digitFont.widths[equalsSprite] + 4;
      if (i == currentIndex) {
        currentRowX = x;
      }
      if (answered[i]) {
        x += drawNumber(g, results[i], x, rowSpacing, (byte) 1);
        byte sprite = correct[i] ? correctSprite : wrongSprite;
        digitFont.drawGlyph(g, sprite, x - (digitFont.widths[sprite] >> 2), rowSpacing, 0, (byte) 1);
      }
    }
    g.setClip(0, 0, canvasWidth, canvasHeight);
  }

  protected final void paintScreen(Graphics g) {
    if (currentIndex <= 20 && elapsedMs < limitSeconds * 1000L) {
      midlet.fontHolder.drawCursor(g, currentRowX, canvasHeight >> 1, (byte) 1, font);
    }
    switch (phase) {
      case 2:
        byte[] header = null;
        byte[] footer = null;
        if (AnswerInput.ready) {
          footer = midlet.dictionary.getParagraph((byte) 14);
          header = midlet.dictionary.getParagraph((byte) 36);
        }
        ImageUtil.drawSoftKeys(g, header, footer);
        break;
      case 3:
        if (elapsedMs > limitSeconds * 1000L) {
          if (showHint) {
            ImageUtil.startTextAnimation(120, -50, 120, 160, 40, spriteSheet.entries[feedbackFrame], 0, (byte) 17, 0);
            showHint = false;
          }
          ImageUtil.drawSoftKeys(g, null, midlet.dictionary.getParagraph((byte) 14));
        }
        if (currentIndex <= 20) {
          update();
        }
        break;
    }
  }

  public final void keyPressed(int key) {
    if (phase == 3 && !AnswerInput.active) {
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
      midlet.menuScreen.session.handleKey(key);
    }
  }

  protected final void update() {
    switch (phase) {
      case 0:
      case 1:
      case 4:
        midlet.menuScreen.session.advance();
        break;
      case 2:
        if (AnswerInput.ready || elapsedMs > limitSeconds * 1000L) {
          answerBytes = AnswerInput.entered;
          lastInput = AnswerInput.toValue(answerBytes);
          AnswerInput.active = false;
          expectedAnswer = results[currentIndex];
          answered[currentIndex] = true;
          answerCorrect = lastInput == expectedAnswer;
          correct[currentIndex] = answerCorrect;
          results[currentIndex] = lastInput;
          if (answerCorrect) {
            correctCount += 1;
            score += midlet.menuScreen.session.getScoreDelta();
            midlet.soundPlayer.play((byte) 3);
          } else {
            midlet.soundPlayer.play((byte) 4);
            midlet.vibrateIfEnabled();
          }
          answeredCount += 1;
          if (elapsedMs < (limitSeconds + 1L) * 1000L) {
            elapsedSeconds = (int) (elapsedMs / 1000L);
          }
          rowTargetY = rowStartY - (26 + font.height);
          phase = 3;
          midlet.fontHolder.startBlink(true, 2);
          if (elapsedMs > limitSeconds * 1000L) {
            AnswerInput.active = false;
          }
          currentIndex += 1;
        }
        break;
      case 3:
        if (elapsedMs > limitSeconds * 1000L && currentIndex > 20) {
          phase = 4;
        } else if (answeredCount < 20) {
          int delta = rowStartY - rowTargetY;
          if (rowStartY > rowTargetY + 1) {
            rowStartY -= delta >> 1;
          } else {
            rowStartY = rowTargetY;
            lastInput = 0;
            phase = 2;
          }
        } else {
          midlet.menuScreen.session.score = correctCount;
          midlet.menuScreen.session.finish();
          phase = 4;
        }
        break;
    }
  }

  private final int drawNumber(Graphics g, int number, int x, int y, byte anchor) {
    byte[] digits = ImageUtil.toDigits(number, 1);
    ImageUtil.drawText(g, digits, x, y, anchor, font);
    return ImageUtil.textWidth(digits, font);
  }

  private byte[] currentSprite() {
    return spriteSheet.entries[levelIndex];
  }

  protected final void render(Graphics g) {
    saveState();
    drawRows(g);
  }
}
