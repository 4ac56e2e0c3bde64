/*
 * Runs a color-and-number memory exercise. initLevel fills a grid of rows, each holding a random
 * digit and a color slot per column, and in phase 2 paintGrid shows the rows one at a time, two
 * seconds each. When that window closes it builds a question naming one color and sets the
 * expected answer to the digits under that color, read row by row as a decimal number. In other
 * phases paintGrid draws the whole grid and blinks the asked color. syncSettings pushes the
 * question, answer and finished flag into TrainingScreen2 statics on each paint.
 */
package trainer;

import javax.microedition.lcdui.Graphics;

public final class MemoryTrioView {
   /**
    * grid[row][0] holds each column's digit and grid[row][1] holds its color slot, an index into
    * cellColors.
    */
   private int[][][] grid;
   private int tapCount = 0;
   private int rows;
   private int columns;
   private final int[] columnIndex = new int[]{0, 1, 2};
   private int answerIndex;
   private long timeLimit;
   private int[] cellColors;
   /**
    * Rows and columns per level as {rows, columns}; initLevel indexes it by level directly, so
    * level must be 0 to 8, matching the nine pages set below.
    */
   private final int[][] gridSizes;
   private PMIDlet midlet;
   public boolean animating;
   private byte[] hintBytes;
   public int phase;
   private int gridTop;
   private int gridLeft;
   private int gridBottom;
   private int panelMargin;
   private int cellSize;
   private int panelWidth;
   private int panelHeight;
   private int screenHeight;
   private int screenWidth;
   private SpriteSheet labelFont;
   private SpriteSheet cellImage;
   private byte markerLeft;
   private byte markerRight;
   private long elapsedTime;
   private long timeLimitSeconds;
   private ParagraphDictionary dictionary;
   private int answerValue;
   private boolean finished;

   public MemoryTrioView(PMIDlet midletRef) {
      this.timeLimit = (long)this.rows * 2000L;
      this.cellColors = new int[]{255, 16776997, 16711680};
      this.gridSizes = new int[][]{{2, 2}, {2, 2}, {2, 3}, {2, 3}, {3, 2}, {3, 2}, {3, 3}, {3, 3}, {3, 3}};
      this.animating = TrainingScreen2.correct;
      this.hintBytes = TrainingScreen2.pageText;
      this.phase = TrainingScreen2.phase;
      this.gridTop = 10;
      this.gridLeft = TrainingScreen2.ringSize;
      this.gridBottom = TrainingScreen2.margin;
      this.panelMargin = 20;
      this.cellSize = TrainingScreen2.panelHeight;
      this.panelWidth = 200;
      this.panelHeight = TrainingScreen2.ringOffset;
      this.screenHeight = 320;
      this.screenWidth = 240;
      this.labelFont = TrainingScreen2.numberSprite;
      this.cellImage = TrainingScreen2.sbSprite;
      this.markerLeft = 4;
      this.markerRight = 5;
      this.elapsedTime = TrainingScreen2.elapsed;
      this.timeLimitSeconds = TrainingScreen2.timeLimit;
      this.dictionary = TrainingScreen2.resource;

      this.answerValue = TrainingScreen2.expectedValue;
      TrainingScreen2.attempts = 0;
      this.midlet = midletRef;
      this.midlet.menuScreen.session.midlet = this.midlet;
      this.midlet.menuScreen.session.title = "pMemTrio_help";
      this.timeLimitSeconds = 20L;
      TrainingScreen2.timeLimit = 20L;
      TrainingScreen2.totalPages = 9;
      this.midlet.menuScreen.session.maxTries = TrainingScreen2.totalPages;
      TrainingScreen2 session = this.midlet.menuScreen.session;
      this.finished = false;
      session.active = false;
      this.midlet.menuScreen.session.frame = 1;
      TrainingScreen2.mode = 12;
   }

   private void syncSettings() {
      TrainingScreen2.pageText = this.hintBytes;
      TrainingScreen2.expectedValue = this.answerValue;
      this.midlet.menuScreen.session.active = this.finished;
   }

   public final void initLevel(int level) {
      this.columns = this.gridSizes[level][1];
      this.rows = this.gridSizes[level][0];
      // Each row gets 2000 ms of display, so three rows give a 6000 ms memorizing window.
      this.timeLimit = (long)this.rows * 2000L;
      this.grid = new int[this.rows][2][this.columns];

      for(int row = 0; row < this.rows; ++row) {
         this.grid[row] = new int[2][this.columns];
      }

      // The -1 fill lets the shuffle loop tell free color slots from taken ones.
      for(int row = 0; row < this.rows; ++row) {
         for(int column = 0; column < this.columns; ++column) {
            this.grid[row][0][column] = -1;
            this.grid[row][1][column] = -1;
         }
      }

      int colorSlot = 0;

      for(int row = 0; row < this.rows; ++row) {
         // on the last level the first row gets shuffled colors
         boolean shuffled = level == TrainingScreen2.totalPages - 1 && row == 0;

         for(int column = 0; column < this.columns; ++column) {
            // randomInRange(0, 10) gives a digit from 0 to 9, and digits may repeat within a row.
            int number = PMIDlet.randomInRange(0, 10);
            if (shuffled) {
               // On the shuffled row each column rerolls a slot until that slot is not yet in the
               // row, so the row ends up holding each slot 0..columns-1 once; other rows use the
               // column index as the slot.
               colorSlot = PMIDlet.randomInRange(0, this.columns);

               while(SequenceEntry.contains(colorSlot, this.grid[row][1])) {
                  colorSlot = PMIDlet.randomInRange(0, this.columns);
               }
            }

            this.grid[row][0][column] = number;
            this.grid[row][1][column] = shuffled ? colorSlot : this.columnIndex[column];
         }
      }

      this.animating = false;
      this.elapsedTime = 0L;
      this.finished = false;
      this.midlet.menuScreen.session.charsShown = 0;
      this.phase = 1;
   }

   protected final void paintLabels(Graphics gfx) {
      switch (this.phase) {
         case 2: {
            byte[] rightLabel = null;
            byte[] leftLabel = null;
            if (SequenceEntry.hasEntry) {
               rightLabel = this.midlet.dictionary.getParagraph((byte)14);
               leftLabel = this.midlet.dictionary.getParagraph((byte)36);
            }

            GameCanvas.drawLabels(gfx, leftLabel, rightLabel);
            // The entered sequence is drawn at screen center only after the question is up, while
            // tapCount is within maxTries and elapsedTime is under timeLimitSeconds times 1000 ms.
            // Before the question appears, the hint becomes paragraph 11 and the session paints
            // it.
            if (this.finished && this.tapCount <= this.midlet.menuScreen.session.maxTries && this.elapsedTime < this.timeLimitSeconds * 1000L) {
               this.midlet.sequenceEntry.drawSequence(gfx, this.screenWidth >> 1, this.screenHeight >> 1, (byte)17, this.labelFont);
               return;
            }

            if (this.elapsedTime > this.timeLimitSeconds * 1000L) {
               return;
            }

            if (!this.finished) {
               this.hintBytes = this.dictionary.paragraphs[11];
               this.midlet.menuScreen.session.paintText(gfx);
               return;
            }
            break;
         }
         case 3: {
            // Phase 3 shows sprite frame 4 or 5, chosen by animating, at x = 220 minus half of
            // (200 - panelHeight), with softkeys 30 and 14.
            int marker = this.animating ? this.markerLeft : this.markerRight;
            int markerX = this.screenWidth - this.panelMargin - (this.panelWidth - this.panelHeight >> 1);
            this.cellImage.drawFrame(gfx, marker, markerX, this.gridTop + (this.gridLeft >> 1), 0, (byte)17);
            byte[] leftLabel = this.midlet.dictionary.getParagraph((byte)30);
            byte[] rightLabel = this.midlet.dictionary.getParagraph((byte)14);
            GameCanvas.drawLabels(gfx, leftLabel, rightLabel);
            break;
         }
         default:
            break;
      }

   }

   /**
    * Picks the asked color slot, joins paragraph 23, a separator byte and that color's paragraph
    * (24 to 26) into the question, and computes the expected answer.
    */
   private byte[] buildQuestion() {
      byte[] separator = new byte[]{100};
      this.answerIndex = PMIDlet.randomInRange(0, this.columns);
      byte[] question = this.dictionary.paragraphs[23];
      byte[] colorName = new byte[0];
      switch(this.answerIndex) {
         case 0:
            colorName = this.dictionary.paragraphs[24];
            break;
         case 1:
            colorName = this.dictionary.paragraphs[25];
            break;
         case 2:
            colorName = this.dictionary.paragraphs[26];
            break;
         default:
            break;
      }

      question = GameCanvas.concatBytes(question, separator, false);
      question = GameCanvas.concatBytes(question, colorName, false);
      this.answerValue = 0;
      int digitWeight = 1;

      // the expected answer is the asked color's number in each row, read as decimal digits
      for(int row = 1; row <= this.rows; ++row) {
         // Rows are read from the last one upward with weights 1, 10, 100, so the first row is the
         // leading digit: digits 4, 7, 2 under the asked color in rows 0, 1, 2 give 2 + 70 + 400 =
         // 472.
         this.answerValue += this.findAnswerColumn(this.grid[this.rows - row], this.answerIndex) * digitWeight;
         digitWeight *= 10;
      }

      return question;
   }

   public final void paintGrid(Graphics gfx) {
      this.syncSettings();
      // Cell side and border split the 200-pixel panel by column count: 3 columns give side 66 and
      // border 11, 2 columns give 100 and 25.
      int side = this.panelWidth / this.columns;
      int border = side / (this.columns << 1);
      if (this.phase == 2) {
         int activeRow = -1;
         // The timeout is tested before elapsed time is refreshed, so the switch to the question
         // happens on the frame after the window closes; from then on activeRow stays -1 and no
         // cells are drawn.
         if (!this.finished && this.elapsedTime > this.timeLimit) {
            this.finished = true;
            TrainingScreen2.startTime = System.currentTimeMillis();
            this.midlet.menuScreen.session.charsShown = 0;
            this.hintBytes = this.buildQuestion();
         } else if (!this.finished) {
            this.elapsedTime = System.currentTimeMillis() - TrainingScreen2.startTime;
            // activeRow is the elapsed time divided by each row's share: with 3 rows, 3500 ms
            // gives row 1, and the cap keeps the last row up until the timeout.
            activeRow = (int)(this.elapsedTime / (this.timeLimit / (long)this.rows));
            if (activeRow > this.rows - 1) {
               activeRow = this.rows - 1;
            }
         }

         for(int column = 0; column < this.columns; ++column) {
            // The first column sits at the left margin, the last at the right margin and any other
            // at the screen center, so two columns go to the edges and three fill the panel.
            int centerX = column == 0 ? this.panelMargin + (side >> 1) + 1 : (column == this.columns - 1 ? this.screenWidth - this.panelMargin - (side >> 1) : this.screenWidth >> 1);
            int centerY = this.gridTop + this.gridLeft + (this.cellSize / 5 << 1);
            if (activeRow != -1) {
               gfx.setColor(this.cellColors[this.grid[activeRow][1][column]]);
               gfx.fillRect(centerX - (side >> 1), centerY - (side >> 1), side, side);
               gfx.setColor(16777215);
               gfx.fillRect(centerX - (side >> 1) + border, centerY - (side >> 1) + border, side - (border << 1), side - (border << 1));
               GameCanvas.drawText(gfx, GameCanvas.numberToDigits(this.grid[activeRow][0][column], 1), centerX, centerY, (byte)17, this.labelFont);
            }
         }
      } else {
         // With more rows than columns, the size comes from the row count and the columns sit side
         // by side at the center. Rows otherwise go top, middle and bottom, but with more columns
         // than rows they are stacked edge to edge around the panel's middle.
         if (this.columns < this.rows) {
            side = this.panelWidth / this.rows;
            border = side / (this.rows << 1);
         }

         for(int row = 0; row < this.rows; ++row) {
            for(int column = 0; column < this.columns; ++column) {
               int centerX = this.columns < this.rows ? (this.screenWidth >> 1) - (side >> 1) + column * side : (column == 0 ? this.panelMargin + (side >> 1) + 1 : (column == this.columns - 1 ? this.screenWidth - this.panelMargin - (side >> 1) : this.screenWidth >> 1));
               int centerY;
               if (this.columns > this.rows) {
                  centerY = this.gridTop + this.gridLeft + (this.cellSize >> 1) - (side >> 1) + row * side;
               } else if (row == 0) {
                  centerY = this.gridTop + this.gridLeft + (side >> 1);
               } else if (row == this.rows - 1) {
                  centerY = this.screenHeight - this.gridBottom - (side >> 1);
               } else {
                  centerY = this.gridTop + this.gridLeft + (this.cellSize >> 1);
               }

               // While all three GameCanvas blink flags are on, cells of the asked color get a
               // white outer square, so they flash.
               if (GameCanvas.blinkOn && GameCanvas.blinkSlow && GameCanvas.blinkPulse && this.answerIndex == this.grid[row][1][column]) {
                  gfx.setColor(16777215);
               } else {
                  gfx.setColor(this.cellColors[this.grid[row][1][column]]);
               }

               // Each cell is a colored square with a white inset that leaves a border-wide frame,
               // and its digit is centered on top.
               gfx.fillRect(centerX - (side >> 1), centerY - (side >> 1), side, side);
               gfx.setColor(16777215);
               gfx.fillRect(centerX - (side >> 1) + border, centerY - (side >> 1) + border, side - (border << 1), side - (border << 1));
               byte[] digits = GameCanvas.numberToDigits(this.grid[row][0][column], 1);
               GameCanvas.drawText(gfx, digits, centerX, centerY, (byte)17, this.labelFont);
            }
         }
      }

   }

   private int findAnswerColumn(int[][] matrix, int column) {
      // Returns the digit of the last column whose color slot matches, or -1 when none does.
      int number = -1;

      for(int i = 0; i < this.columns; ++i) {
         if (column == matrix[1][i]) {
            number = matrix[0][i];
         }
      }

      return number;
   }
}
