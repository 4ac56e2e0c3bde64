/*
 * Runs a cube-counting exercise. initLevel stacks random cubes in a 3x3x3 grid and stores their
 * count as the expected answer. Each later paintScene call drops the cube layers until all of them
 * land, and then the prompt is fetched and the session timer starts. Fields copied from
 * TrainingScreen2 statics at construction are written back by syncSettings on every paint.
 * paintLabels picks softkey labels and the hint or the entered answer by phase, and initLevel must
 * run before paintScene, which uses the arrays it allocates.
 */
package trainer;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CubeView {
   private Image cubeTile;
   private int tileHalfWidth = 0;
   private int tileHalfHeight = 0;
   private int tileDepth = 0;
   private int originX = 0;
   private int originY = 0;
   private boolean[][][] cubeSolid;
   private int gridX = 0;
   private int gridY = 0;
   private int gridZ = 0;
   private int cubeCount;
   private int[] columnTops;
   private int[] columnSpeeds;
   private PMIDlet midlet;
   public boolean animating;
   private byte[] pendingBytes;
   public int phase;
   private int marginTop;
   private int labelHeight;
   private int marginBottom;
   private int marginLeft;
   private int labelWidth;
   private int panelWidth;
   private int screenHeight;
   private int screenWidth;
   private SpriteSheet labelColor;
   private SpriteSheet labelFont;
   private int cubeCountTotal;
   private ParagraphDictionary dictionary;
   private byte dictionaryIndex;
   public byte[] hintBytes;
   private int solvedCount;
   private boolean started;

   public CubeView(PMIDlet midletRef) {
      this.animating = TrainingScreen2.correct;
      this.pendingBytes = TrainingScreen2.pageText;
      this.phase = TrainingScreen2.phase;
      this.marginTop = 10;
      this.labelHeight = TrainingScreen2.ringSize;
      this.marginBottom = TrainingScreen2.margin;
      this.marginLeft = 20;
      this.labelWidth = TrainingScreen2.panelHeight;
      this.panelWidth = 200;
      this.screenHeight = 320;
      this.screenWidth = 240;
      this.labelColor = TrainingScreen2.numberSprite;
      this.labelFont = TrainingScreen2.sbSprite;
      this.cubeCountTotal = TrainingScreen2.totalPages;
      this.dictionary = TrainingScreen2.resource;
      this.dictionaryIndex = TrainingScreen2.mode;

      this.hintBytes = TrainingScreen2.answerBytes;
      this.solvedCount = TrainingScreen2.expectedValue;
      TrainingScreen2.attempts = 0;
      this.midlet = midletRef;
      this.midlet.menuScreen.session.midlet = this.midlet;
      this.midlet.menuScreen.session.title = "pcubos_help";
      TrainingScreen2.timeLimit = 11L;
      this.cubeCountTotal = TrainingScreen2.totalPages = 12;
      this.midlet.menuScreen.session.maxTries = TrainingScreen2.totalPages;
      TrainingScreen2 session = this.midlet.menuScreen.session;
      this.started = true;
      session.active = true;
      this.midlet.menuScreen.session.frame = 2;
      TrainingScreen2.pageText = null;
      this.dictionaryIndex = 12;
      TrainingScreen2.mode = 12;

      try {
         this.cubeTile = Image.createImage("/trainer/png/itP_6.png");
      } catch (IOException err) {
         this.cubeTile = null;
      }

      // Tile geometry comes from the image: a 32x40 tile gives half width 16, half height 8 and a
      // face depth of 24.
      this.tileHalfWidth = this.cubeTile.getWidth() >> 1;
      this.tileHalfHeight = this.tileHalfWidth >> 1;
      this.tileDepth = this.cubeTile.getHeight() - this.tileHalfWidth;
   }

   private void syncSettings() {
      TrainingScreen2.pageText = this.pendingBytes;
      TrainingScreen2.expectedValue = this.solvedCount;
      this.midlet.menuScreen.session.active = this.started;
   }

   protected final void initLevel(int level) {
      this.originX = this.screenWidth >> 1;
      // The floor point sits a third of the space left after the label band and two bottom
      // margins, measured up from the screen bottom, then raised by a margin, half a tile and 5
      // pixels; with marginBottom 10 and labelHeight 40 it is 219 minus the tile half height.
      this.originY = this.screenHeight - (this.screenHeight - ((this.marginBottom << 1) + this.labelHeight)) / 3 - this.marginBottom - this.tileHalfHeight - 5;
      this.gridX = this.gridY = this.gridZ = 3;
      this.columnTops = new int[this.gridZ];
      this.columnSpeeds = new int[this.gridZ];
      this.cubeSolid = new boolean[this.gridX][this.gridY][this.gridZ];
      this.cubeCount = 0;

      for(int x = 0; x < this.gridX; ++x) {
         for(int y = 0; y < this.gridY; ++y) {
            for(int z = 0; z < this.gridZ; ++z) {
               boolean solid = false;
               // Shift binds looser than minus, so weight is (3-x)*8 + (3-y)*8 + level/2, tested
               // against a roll below 60 (48 plus 12 levels): at level 0 cell (0,0) is chosen on a
               // roll below 48 and cell (2,1) below 24. The cap is rerolled for each cell and is 2
               // to 4 plus four per level.
               int weight = (this.gridX - x << 3) + (this.gridY - y << 3) + (level >> 1);
               int range = (this.gridX << 3) + (this.gridY << 3) + (this.cubeCountTotal >> 0) + 0;
               if (this.cubeCount < PMIDlet.randomInRange(2, 5) + (level << 2) && PMIDlet.randomInRange(0, range) < weight) {
                  solid = true;
                  ++this.cubeCount;
               }

               // a cube needs one below it, and the front corner column stays empty
               if (z > 0 && !this.cubeSolid[x][y][z - 1] || x + y == this.gridX + this.gridY - 2) {
                  // With z innermost, the cell below is already final when tested; a rejected cell
                  // that was counted is taken back off, so the count matches the grid.
                  if (solid) {
                     --this.cubeCount;
                  }

                  solid = false;
               }

               this.cubeSolid[x][y][z] = solid;
               // Each layer z starts 8(z+1) face depths above the floor, so higher layers fall
               // further and land later.
               this.columnTops[z] = this.originY - (z + 1) * (this.tileDepth << 3);
            }
         }
      }

      this.solvedCount = this.cubeCount;
      this.started = false;
      this.phase = 1;
   }

   protected final void paintScene(Graphics gfx) {
      this.syncSettings();
      this.drawAxes(gfx);
      // Cubes are clipped to the panel only while dropping; the clip is reset to the whole screen
      // after drawing.
      if (!this.started) {
         this.updateAnimation();
         gfx.setClip(this.marginLeft, this.marginTop + this.labelHeight, this.panelWidth, this.labelWidth);
      }

      this.drawCubes(gfx);
      gfx.setClip(0, 0, this.screenWidth, this.screenHeight);
   }

   private final void updateAnimation() {
      boolean allLanded = true;

      // Each layer's speed grows by 2 per frame, so after n frames it has fallen n(n+1) pixels and
      // snaps to the floor once it gets there: a layer starting 192 pixels up lands on frame 14
      // (210).
      for(int z = 0; z < this.gridZ; ++z) {
         this.columnSpeeds[z] += 2;
         this.columnTops[z] += this.columnSpeeds[z];
         int floor = this.originY;
         if (this.columnTops[z] > floor - 1) {
            this.columnTops[z] = floor;
         } else {
            allLanded = false;
         }
      }

      byte[] prompt = null;
      // Until all layers land, the page text is set to null each frame; the first frame with every
      // layer landed ends the drop, starts the timer and fetches the prompt.
      if (allLanded) {
         this.started = allLanded;
         TrainingScreen2.startTime = System.currentTimeMillis();
         prompt = this.dictionary.getParagraph(this.dictionaryIndex);
      }

      this.pendingBytes = prompt;
      TrainingScreen2.pageText = prompt;
   }

   private final void drawCubes(Graphics gfx) {
      for(int x = 0; x < this.gridX; ++x) {
         for(int y = 0; y < this.gridY; ++y) {
            for(int z = 0; z < this.gridZ; ++z) {
               if (this.cubeSolid[x][y][z]) {
                  // Isometric projection: x moves right-down and y moves left-down by half a tile,
                  // z rises by the face depth, and the layer's falling top replaces the floor. The
                  // ascending loops paint back and lower cubes first, so nearer ones overlap them;
                  // anchor 3 centers the image on the point.
                  int offsetX = (x - y) * this.tileHalfWidth;
                  int offsetY = (x + y) * this.tileHalfHeight - z * this.tileDepth;
                  gfx.drawImage(this.cubeTile, this.originX + offsetX, this.columnTops[z] + offsetY, 3);
               }
            }
         }
      }

   }

   private final void drawAxes(Graphics gfx) {
      int startX = this.originX;
      int startY = this.originY;
      gfx.setColor(11184810);
      gfx.drawLine(startX, startY, startX, startY - this.tileDepth * this.gridZ - 7);
      gfx.drawLine(startX, startY, startX + this.tileHalfWidth * this.gridX + 7, startY + this.tileHalfHeight * this.gridX + 7);
      gfx.drawLine(startX, startY, startX - this.tileHalfWidth * this.gridY - 7, startY + this.tileHalfHeight * this.gridY + 7);
   }

   protected final void paintLabels(Graphics gfx) {
      byte[] leftLabel = this.midlet.dictionary.getParagraph((byte)30);
      byte[] rightLabel = this.midlet.dictionary.getParagraph((byte)14);
      int labelX = this.screenWidth - this.marginLeft - 7;
      int labelY = this.screenHeight - this.marginBottom - (this.marginBottom >> 1);
      // In phase 2 the softkeys become paragraphs 36 and 14 only when SequenceEntry has an entry;
      // while cubes still fall, the left one is cleared and no entry is drawn. Other phases show
      // the hint and sprite frame 4 or 5, chosen by animating.
      if (this.phase == 2) {
         byte[] answerLeft = null;
         byte[] answerRight = null;
         if (SequenceEntry.hasEntry) {
            answerLeft = this.midlet.dictionary.getParagraph((byte)36);
            answerRight = this.midlet.dictionary.getParagraph((byte)14);
         }

         if (this.started) {
            this.midlet.sequenceEntry.drawSequence(gfx, labelX, labelY, (byte)34, this.labelColor);
         } else {
            answerLeft = null;
         }

         leftLabel = answerLeft;
         rightLabel = answerRight;
      } else {
         GameCanvas.drawText(gfx, this.hintBytes, labelX, labelY, (byte)34, this.labelColor);
         if (this.animating) {
            this.labelFont.drawFrame(gfx, 4, labelX + (this.labelFont.frameWidths[4] >> 2), labelY - (this.labelColor.frameHeight >> 1), 0, (byte)17);
         } else {
            this.labelFont.drawFrame(gfx, 5, labelX, labelY - (this.labelColor.frameHeight >> 1), 0, (byte)17);
         }
      }

      GameCanvas.drawLabels(gfx, leftLabel, rightLabel);
   }
}
