/*
 * A counting mini-game: initLevel scatters up to 20 numbered sprites inside a play area so that
 * none overlap. Each sprite gets a random type, color and behaviour: still (state 0), blinking (1)
 * or moving (2). It tallies them, picks a question mode and a target, and stores that tally as the
 * expected answer. Each frame, updateAndDraw writes the hint text and expected count into
 * TrainingScreen2's static fields, advances blinking timers and moving positions, then draws the
 * visible sprites. drawGame draws the answer area and, outside stage 2, outlines the objects that
 * match the current question. Per-object data lives in parallel arrays that are meaningful only
 * below count.
 */
package trainer;

import javax.microedition.lcdui.Graphics;

public final class TargetGame {
   private int mode = 0;
   private int colorCount = 4;
   /**
    * Slots at or above count keep stale values from an earlier level; every loop stops at count.
    */
   private int[] xs = new int[20];
   private int[] ys = new int[20];
   private int[] dxs = new int[20];
   private int[] dys = new int[20];
   private int[] halfWidths = new int[20];
   private int[] halfHeights = new int[20];
   private int[] types = new int[20];
   private int[] colors = new int[20];
   private int[] states = new int[20];
   private int[] timers = new int[20];
   private boolean[] active = new boolean[20];
   private boolean[] visible = new boolean[20];
   private int count;
   private int maxTimer = 10;
   private int typeCount = 10;
   /**
    * Field initializers run in order, so typeCount and colorCount already hold 10 and 4 when these
    * tally arrays are sized.
    */
   private int[] typeTally = new int[this.typeCount];
   private int[] colorTally = new int[this.colorCount];
   private int singleCount;
   private int doubleCount;
   private int targetType;
   private int targetColor;
   private static final byte[] widthByType;
   private final SpriteSheet numberSprite;
   private PMIDlet midlet;
   public boolean showTarget;
   private byte[] savedBytes;
   public int stage;
   private int topMargin;
   private int hudOffset;
   private int bottomMargin;
   private int leftMargin;
   private int areaHeight;
   private int areaWidth;
   private int screenHeight;
   private int screenWidth;
   private SpriteSheet cursorSprite;
   private SpriteSheet targetSprite;
   private byte targetFrameA;
   private byte targetFrameB;
   private ParagraphDictionary palette;
   public byte[] background;
   private int savedCount;

   static {
      // Half-widths indexed by type; the same 40-entry table is passed to the sprite sheet as
      // widths for its 40 frames (4 colors times 10 types).
      widthByType = new byte[]{10, 9, 9, 10, 10, 10, 10, 10, 10, 10, 10, 9, 9, 10, 10, 10, 10, 10, 10, 10, 10, 9, 9, 10, 10, 10, 10, 10, 10, 10, 10, 9, 9, 10, 10, 10, 10, 10, 10, 10};
   }

   public TargetGame(PMIDlet midlet) {
      this.numberSprite = new SpriteSheet("num_col", 40, 10, 0, 14, widthByType, null, false, null);
      this.showTarget = TrainingScreen2.correct;
      this.savedBytes = TrainingScreen2.pageText;
      this.stage = TrainingScreen2.phase;
      this.topMargin = 10;
      this.hudOffset = TrainingScreen2.ringSize;
      this.bottomMargin = TrainingScreen2.margin;
      this.leftMargin = 20;
      this.areaHeight = TrainingScreen2.panelHeight;
      this.areaWidth = 200;
      this.screenHeight = 320;
      this.screenWidth = 240;
      this.cursorSprite = TrainingScreen2.numberSprite;
      this.targetSprite = TrainingScreen2.sbSprite;
      this.targetFrameA = 4;
      this.targetFrameB = 5;
      this.palette = TrainingScreen2.resource;
      this.background = TrainingScreen2.answerBytes;
      this.savedCount = TrainingScreen2.expectedValue;
      this.midlet = midlet;
      midlet.menuScreen.session.midlet = midlet;
      midlet.menuScreen.session.title = "pSopa_help";
      midlet.menuScreen.session.active = true;
      // totalPages must be nonzero because initLevel and pickHint divide by it; maxTries is read
      // from it only after it is set.
      TrainingScreen2.timeLimit = 10L;
      TrainingScreen2.totalPages = 20;
      midlet.menuScreen.session.maxTries = TrainingScreen2.totalPages;
      midlet.menuScreen.session.frame = 2;
   }

   /**
    * Runs every frame, so TrainingScreen2 always holds the current hint and expected answer
    * produced by pickHint.
    */
   private void saveState() {
      TrainingScreen2.pageText = this.savedBytes;
      TrainingScreen2.expectedValue = this.savedCount;
   }

   protected final void initLevel(int level) {
      int index = 0;

      int x;
      int state;
      for(index = 0; index < 20; ++index) {
         this.active[index] = false;
      }

      for(index = 0; index < this.typeCount; ++index) {
         this.typeTally[index] = 0;
      }

      for(index = 0; index < this.colorCount; ++index) {
         this.colorTally[index] = 0;
      }

      this.singleCount = 0;
      this.doubleCount = 0;
      this.showTarget = false;
      // For example, level 3 gives 7 objects, and level 16 or higher is capped at the 20 array
      // slots.
      this.count = Math.min(level + 4, 20);

      for(index = 0; index < this.count; ++index) {
         boolean overlapping = true;

         // retry random positions until the object does not overlap an earlier one
         while(overlapping) {
            // The random offset plus frameWidth plus leftMargin keeps each centre at least one
            // frame width inside both edges of the 200-pixel-wide area; y does the same with the
            // frame height, below topMargin plus hudOffset.
            x = PMIDlet.randomInRange(0, this.areaWidth - (this.numberSprite.frameWidth << 1)) + this.numberSprite.frameWidth + this.leftMargin;
            int y = PMIDlet.randomInRange(0, this.areaHeight - (this.numberSprite.frameHeight << 1)) + this.numberSprite.frameHeight + this.topMargin + this.hudOffset;
            overlapping = false;

            // Two objects clash when their centres are within 12 pixels horizontally and within
            // frameHeight+1 vertically; on a clash the outer loop draws a new position.
            for(int other = index - 1; other > -1; --other) {
               if (Math.abs(x - this.xs[other]) < 12 && Math.abs(y - this.ys[other]) < this.numberSprite.frameHeight + 1) {
                  overlapping = true;
                  break;
               }
            }

            if (!overlapping) {
               int color = PMIDlet.randomInRange(0, this.colorCount);
               // The bound grows with level: with totalPages 20, (level+1)*3/20+1 is 1 for levels
               // 0 to 5, 2 for levels 6 to 12 and 3 from level 13. So blinking and moving states
               // become possible only as the level rises.
               state = PMIDlet.randomInRange(0, (level + 1) * 3 / TrainingScreen2.totalPages + 1);
               int type = PMIDlet.randomInRange(0, this.typeCount);
               int timer = PMIDlet.randomInRange(0, this.maxTimer);
               // The parity of the start position picks the direction, so no extra random draw is
               // needed.
               int signX = x % 2 == 0 ? 1 : -1;
               int signY = y % 2 == 0 ? 1 : -1;
               int speedX = PMIDlet.randomInRange(0, 3);
               int speedY = PMIDlet.randomInRange(0, 3);
               if (speedX == 0 && speedY == 0) {
                  speedX = 1;
               }

               this.active[index] = true;
               this.xs[index] = x;
               this.ys[index] = y;
               this.colors[index] = color;
               this.types[index] = type;
               this.states[index] = state;
               // Only moving objects get a velocity, and adding 1 keeps each component's magnitude
               // at least 1.
               this.dxs[index] = this.states[index] == 2 ? signX * (speedX + 1) : 0;
               this.dys[index] = this.states[index] == 2 ? signY * (speedY + 1) : 0;
               // Blinking objects start at a random point of their cycle so they do not all blink
               // together.
               this.timers[index] = this.states[index] == 1 ? timer : 0;
               this.visible[index] = true;
               this.halfWidths[index] = widthByType[this.types[index]];
               this.halfHeights[index] = 14;
               ++this.typeTally[this.types[index]];
               ++this.colorTally[this.colors[index]];
               if (this.states[index] == 1) {
                  ++this.singleCount;
               }

               if (this.states[index] == 2) {
                  ++this.doubleCount;
               }
            }
         }
      }

      // The target is taken from a real object, so the tallies for its type and color are at least
      // 1.
      index = PMIDlet.randomInRange(0, this.count);
      this.targetType = this.types[index];
      this.targetColor = this.colors[index];
      // pickHint reads the tallies and the target, so it must run after the placement loop.
      this.savedBytes = this.pickHint();
      this.midlet.menuScreen.session.charsShown = 0;
      this.stage = 1;
   }

   private final void moveObjects() {
      for(int index = 0; index < this.count; ++index) {
         if (this.states[index] == 2) {
            // moving objects bounce off the play area edges
            if (this.xs[index] + this.halfWidths[index] > 240 - this.leftMargin || this.xs[index] - this.halfWidths[index] < this.leftMargin) {
               this.dxs[index] = -this.dxs[index];
            }

            if (this.ys[index] + this.halfHeights[index] > 320 - this.bottomMargin || this.ys[index] - this.halfHeights[index] < this.topMargin + this.hudOffset) {
               this.dys[index] = -this.dys[index];
            }

            this.xs[index] += this.dxs[index];
            this.ys[index] += this.dys[index];
         } else if (this.states[index] == 1) {
            // blinking objects are hidden during the second half of the timer cycle
            if (this.timers[index] > this.maxTimer) {
               this.visible[index] = true;
               this.timers[index] = 0;
            } else if (this.timers[index] > this.maxTimer >> 1) {
               this.visible[index] = false;
            }

            ++this.timers[index];
         }
      }

   }

   protected final void drawGame(Graphics graphics) {
      byte[] label = this.midlet.dictionary.getParagraph((byte)30);
      byte[] subLabel = this.midlet.dictionary.getParagraph((byte)14);
      int textX = this.screenWidth - this.leftMargin - 7;
      // Stage 2 shows the entered sequence, with labels only when SequenceEntry.hasEntry is set;
      // other stages show the background text, the target marker and the highlights.
      if (this.stage == 2) {
         if (SequenceEntry.hasEntry) {
            label = this.midlet.dictionary.getParagraph((byte)36);
            subLabel = this.midlet.dictionary.getParagraph((byte)14);
         } else {
            label = null;
            subLabel = null;
         }

         // The answer baseline sits one and a half bottom margins above the screen bottom; for
         // example, a margin of 20 gives y = 290.
         this.midlet.sequenceEntry.drawSequence(graphics, textX, this.screenHeight - this.bottomMargin - (this.bottomMargin >> 1), (byte)34, this.cursorSprite);
      } else {
         // A RuntimeException while drawing is logged and swallowed, so drawLabels below still
         // runs for this frame.
         try {
            GameCanvas.drawText(graphics, this.background, textX, this.screenHeight - this.bottomMargin - (this.bottomMargin >> 1), (byte)34, this.cursorSprite);
            if (this.showTarget) {
               // showTarget selects frame A, shifted right by a quarter of its width, or otherwise
               // frame B at textX.
               this.targetSprite.drawFrame(graphics, this.targetFrameA, textX + (this.targetSprite.frameWidths[this.targetFrameA] >> 2), this.screenHeight - this.bottomMargin - (this.bottomMargin >> 1) - (this.cursorSprite.frameHeight >> 1), 0, (byte)17);
            } else {
               this.targetSprite.drawFrame(graphics, this.targetFrameB, textX, this.screenHeight - this.bottomMargin - (this.bottomMargin >> 1) - (this.cursorSprite.frameHeight >> 1), 0, (byte)17);
            }

            this.drawHighlights(graphics);
         } catch (RuntimeException e) {
            SequenceEntry.log("execp en compro d drawGame");
            e.printStackTrace();
         }
      }

      GameCanvas.drawLabels(graphics, label, subLabel);
   }

   protected final void updateAndDraw(Graphics graphics) {
      // The order is publish, move, then draw, so the sprites drawn reflect this frame's movement.
      this.saveState();
      this.moveObjects();
      this.drawTargets(graphics);
   }

   private final void drawTargets(Graphics graphics) {
      int frame = 0;

      for(int index = 0; index < this.count; ++index) {
         // For example, color 2 with type 7 selects frame 27 of the 40-frame sheet; hidden
         // blinking objects are skipped.
         frame = this.colors[index] * 10 + this.types[index];
         if (this.visible[index]) {
            this.numberSprite.drawFrame(graphics, frame, this.xs[index], this.ys[index], 0, (byte)17);
         }
      }

   }

   // picks a question mode: 0 = by type, 1 = by color, 2 = blinking, 3 = moving
   private byte[] pickHint() {
      // Modes 2 and 3 are rejected and redrawn when no blinking or moving objects exist, so their
      // answer is never zero. Modes 0 and 1 are always accepted.
      byte[] hint = new byte[0];
      byte[] prefix = new byte[]{100};
      boolean accepted = false;

      do {
         // The bound grows with pageIndex: (pageIndex+1)*4/20+1 is 1 for pages 0 to 3, 2 for pages
         // 4 to 8, 3 for pages 9 to 13 and 4 from page 14.
         this.mode = PMIDlet.randomInRange(0, (this.midlet.menuScreen.session.pageIndex + 1) * 4 / TrainingScreen2.totalPages + 1);
         accepted = this.mode <= 1 || this.mode == 2 && this.singleCount > 0 || this.mode == 3 && this.doubleCount > 0;
      } while(!accepted);

      switch (this.mode) {
         case 0:
            prefix = this.palette.paragraphs[13];
            byte[] suffix = this.palette.paragraphs[14];
            // The hint is paragraph 13, then the target type's digits, then paragraph 14; the
            // answer is how many objects share that type.
            hint = GameCanvas.concatBytes(GameCanvas.concatBytes(prefix, GameCanvas.numberToDigits(this.targetType, 1), false), suffix, false);
            this.savedCount = this.typeTally[this.targetType];
            break;
         case 1:
            // Color names are paragraphs 18 to 21, one per color index 0 to 3.
            hint = GameCanvas.concatBytes(this.palette.paragraphs[15], this.palette.paragraphs[18 + this.targetColor], false);
            this.savedCount = this.colorTally[this.targetColor];
            break;
         case 2:
            hint = this.palette.paragraphs[17];
            this.savedCount = this.singleCount;
            break;
         case 3:
            hint = this.palette.paragraphs[16];
            this.savedCount = this.doubleCount;
      }

      return hint;
   }

   private final void drawHighlights(Graphics graphics) {
      graphics.setColor(0);
      // Outlines are drawn unless all three global blink flags are set, so the highlights flash in
      // step with them.
      boolean highlight = !GameCanvas.blinkOn || !GameCanvas.blinkSlow || !GameCanvas.blinkPulse;

      int index;
      switch (this.mode) {
         case 0:
            for(index = 0; index < this.count; ++index) {
               if (this.types[index] == this.targetType && highlight) {
                  // The black rectangle is centred on the object, twice its half-width wide and 28
                  // pixels tall.
                  graphics.drawRect(this.xs[index] - this.halfWidths[index], this.ys[index] - this.halfHeights[index], this.halfWidths[index] << 1, this.halfHeights[index] << 1);
               }
            }
            break;
         case 1:
            for(index = 0; index < this.count; ++index) {
               if (this.colors[index] == this.targetColor && highlight) {
                  graphics.drawRect(this.xs[index] - this.halfWidths[index], this.ys[index] - this.halfHeights[index], this.halfWidths[index] << 1, this.halfHeights[index] << 1);
               }
            }
            break;
         case 2:
            for(index = 0; index < this.count; ++index) {
               if (this.states[index] == 1 && highlight) {
                  graphics.drawRect(this.xs[index] - this.halfWidths[index], this.ys[index] - this.halfHeights[index], this.halfWidths[index] << 1, this.halfHeights[index] << 1);
               }
            }
            break;
         case 3:
            for(index = 0; index < this.count; ++index) {
               if (this.states[index] == 2 && highlight) {
                  graphics.drawRect(this.xs[index] - this.halfWidths[index], this.ys[index] - this.halfHeights[index], this.halfWidths[index] << 1, this.halfHeights[index] << 1);
               }
            }
      }

   }
}
