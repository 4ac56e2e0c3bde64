package trainer;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs of tiles slide in from the left and gaps slide out to the right. The net step count, runs
 * minus gaps, is what the player must enter.
 */
public final class TrainingSequenceView {

	// <editor-fold defaultstate="collapsed" desc="Fields">
	/** Parent MIDlet reference. */
	private PMIDlet midlet;

	/** Player image. */
	private Image iconImage = null;

	/** Tile image. */
	private Image tileImage = null;

	/** Current total step count. */
	private int stepTotal = 0;

	/** Run lengths array. */
	private int[] runLengths;

	/** Gap lengths array. */
	private int[] gapLengths;

	/** Number of runs. */
	private int runCount = 0;

	/** Current run index. */
	private int runIndex = 0;

	/** Current x position. */
	private int cursorX;

	/** Pause ticks. */
	private int pauseTicks = 0;

	/** Movement speed. */
	private int scrollSpeed = 4;


	/** Movement phase: 0=run, 1=pause, 2=gap, 3=pre‑run. */
	private byte phase;

	/** Player rise offset. */
	private int riseOffset = 0;

	/** Patterns by step count: array of step lengths for each n steps. */
	private final byte[][] stepPatterns = {{0, 0, 0}, {0, 0, 1}, {0, 0, 2}, {0, 1, 2}, {0, 1, 3}, {0, 2, 3}, {1, 2, 3}, {0, 3, 4}, {1, 3, 4}, {2, 3, 4}};

	/** Pause duration (ticks). */
	private int pauseLength = 33;

	/** Use alternate sprite index. */
	public boolean useAltSprite;

	/** Message bytes array. */
	private byte[] messageBytes;

	/** Saved current state. */
	public int state;

	/** Top margin. */
	private int topMargin = 10;

	/** Header height. */
	private int headerHeight;

	/** Bottom margin. */
	private int bottomMargin;

	/** Left margin. */
	private int leftMargin;

	/** Area (play field) height. */
	private int areaHeight;

	/** Area (play field) width. */
	private int areaWidth;

	/** Screen width */
	private int screenWidth;

	/** Screen Height */
	private int screenHeight;

	/** Main sprite glyphs. */
	private SpriteSheet mainSprite;

	/** Alternate sprite glyphs. */
	private SpriteSheet altSprite;

	/** Alternate sprite index A. */
	private byte iconIndexA;

	/** Alternate sprite index B. */
	private byte iconIndexB;

	/** Paragraph set containing messages. */
	private ParagraphDictionary messageSet;

	/** Current message index. */
	private byte messageIndex;

	/** Input label bytes. */
	public byte[] labelBytes;

	/** Current input step count. */
	private int savedStepTotal;

	/** Finished marker (just signals it's finished training and it's input mode). */
	private boolean finished;

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Constructor">
	/**
	 * Constructor
	 *
	 * @param parent parent midlet
	 */
	public TrainingSequenceView(PMIDlet parent) {
		this.useAltSprite = TrainingScreen2.correct;
		messageBytes = TrainingScreen2.pageText;
		state = TrainingScreen2.phase;
		topMargin = 10;
		headerHeight = TrainingScreen2.ringSize;
		bottomMargin = TrainingScreen2.margin;
		leftMargin = 20;
		areaHeight = TrainingScreen2.panelHeight;
		areaWidth = 200;
		// In use, screenHeight is the horizontal extent (center 120) and screenWidth the vertical
		// one.
		screenWidth = 320;
		screenHeight = 240;
		mainSprite = TrainingScreen2.numberSprite;
		altSprite = TrainingScreen2.sbSprite;
		iconIndexA = 4;
		iconIndexB = 5;
		messageSet = TrainingScreen2.resource;
		messageIndex = TrainingScreen2.mode;
		labelBytes = TrainingScreen2.answerBytes;
		savedStepTotal = TrainingScreen2.expectedValue;
		
		TrainingScreen2.attempts = 0;
		baseY = screenWidth - bottomMargin - 10;
		midlet = parent;
		parent.menuScreen.session.midlet = parent;
		parent.menuScreen.session.title = "pcuentap_help";
		TrainingScreen2.timeLimit = 6;
		TrainingScreen2.totalPages = 8;
		midlet.menuScreen.session.maxTries = TrainingScreen2.totalPages;
		finished = false;
		midlet.menuScreen.session.active = finished;
		midlet.menuScreen.session.frame = 2;
		// pageText is cleared here and republished on every paint by saveProgress.
		TrainingScreen2.pageText = null;
		messageIndex = 9;
		TrainingScreen2.mode = 9;
		try {
			iconImage = Image.createImage("/trainer/png/itP_0.png");
			tileImage = Image.createImage("/trainer/png/itP_1.png");
		} catch (IOException ignored) {
			iconImage = null;
			tileImage = null;
		}
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Save Progress">
	/**
	 * Save progress
	 */
	private void saveProgress() {
		TrainingScreen2.pageText = messageBytes;
		TrainingScreen2.expectedValue = savedStepTotal;
		midlet.menuScreen.session.active = finished;
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Start Round">
	/**
	 * Start a challenge (steps) round with the given difficulty.
	 *
	 * @param currentRound
	 */
	protected final void startRound(int currentRound) {
		cursorX = leftMargin;
		pauseTicks = 0;
		phase = (byte) 3;
		// Round 0 gives 30 ticks and round 2 gives 24. From round 10 on, the length is 0 or less,
		// so pauses end after one tick.
		pauseLength = 33 - (currentRound + 1) * 3;
		runIndex = 0;
		riseOffset = 0;
		stepTotal = 0;

		// Each round adds two more runs.
		runCount = PMIDlet.randomInRange(1, 3) + (currentRound << 1);
		runLengths = new int[runCount];
		gapLengths = new int[runCount];
		for (int i = 0; i < runCount; i++) {
			int minRun = (i > 1) ? 0 : 1;
			runLengths[i] = PMIDlet.randomInRange(minRun, 4);
			stepTotal += runLengths[i];
			int minGap = (runCount > 1) ? 0 : 1;
			// Bounds are scaled by 256 and then shifted back. A running total of 3 gives bounds 0
			// and 512, which is 0 to 2 whole steps.
			gapLengths[i] = PMIDlet.randomInRange(minGap << 8, (stepTotal - 1) << 8) >> 8;
			stepTotal -= gapLengths[i];
		}
		// stepPatterns has rows only for 0 to 9. Extra steps move into the last gap so that runs
		// minus gaps still equals the shown total. For example, 11 adds 2 to the last gap.
		if (stepTotal > 9) {
			gapLengths[runCount - 1] += stepTotal - 9;
			stepTotal = 9;
		}
		savedStepTotal = stepTotal;
		finished = false;
		state = (byte) 1;
		TrainingScreen2.pageText = messageBytes = messageSet.paragraphs[messageIndex];
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Paint">
	/**
	 * Paint game
	 *
	 * @param g graphics context
	 */
	protected final void paint(Graphics g) {
		saveProgress();
		
		// Drawing is limited to the play field; the full-screen clip is restored at the end.
		g.setClip(leftMargin + 1, topMargin + headerHeight + 1, areaWidth - 1, areaHeight);
		if (state == (byte) 2) {
			if (!finished) {
				advance();
				try {
					paintTiles(g);
				} catch (RuntimeException x) {
					System.out.println("pintagente");
					x.printStackTrace();
				}
			}
			g.drawImage(iconImage, screenHeight >> 1, baseY, Graphics.HCENTER | Graphics.BOTTOM);
		} else {
			// Row n holds three stacked tile rows summing to n, for example 7 is 0, 3 and 4. j = 0
			// is drawn highest, and tiles overlap by 2 pixels.
			for (int j = 0; j < stepPatterns[stepTotal].length; j++) {
				byte steps = stepPatterns[stepTotal][j];
				int width = steps * (tileImage.getWidth() - 2);
				int startX = (screenHeight >> 1) - (width >> 1);
				for (int k = 0; k < steps; k++) {
					g.drawImage(tileImage, startX + k * (tileImage.getWidth() - 2), baseY + 6 - (stepPatterns[stepTotal].length - j) * (tileImage.getHeight() >> 1), Graphics.BOTTOM | Graphics.LEFT);
				}
			}
			// Each frame moves 1/20 of the remaining distance to areaHeight * 8. With areaHeight
			// 100 the first step is 40.
			riseOffset += (((areaHeight << 3) - riseOffset) / 20);// ease towards the target offset
			int yPos = baseY - riseOffset;
			if (yPos > topMargin + headerHeight) {
				g.drawImage(iconImage, screenHeight >> 1, yPos, Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
		g.setClip(0, 0, screenHeight, screenWidth);
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Paint HUD">
	/**
	 * Paint HUD (input label and sprite(s))
	 *
	 * @param g graphics context
	 */
	protected final void paintHud(Graphics g) {
		byte[] hud = midlet.dictionary.getParagraph((byte) 30);
		byte[] hud2 = midlet.dictionary.getParagraph((byte) 14);
		int hudX = screenHeight - leftMargin - 7;
		byte otherSprite;
		if (state == (byte) 2) {
			if (SequenceEntry.hasEntry) {
				hud = midlet.dictionary.getParagraph((byte) 36);
				hud2 = midlet.dictionary.getParagraph((byte) 14);
			} else {
				hud = null;
				hud2 = null;
			}
			if (finished) {
				midlet.sequenceEntry.drawSequence(g, hudX, screenWidth - bottomMargin - (bottomMargin >> 1), (byte) 34, mainSprite);
			} else {
				hud = null;
			}
		} else {
			GameCanvas.drawText(g, labelBytes, hudX, screenWidth - bottomMargin - (bottomMargin >> 1), (byte) 34, mainSprite);
			otherSprite = (byte) iconIndexB;
			if (useAltSprite) {
				otherSprite = (byte) iconIndexA;
				hudX += altSprite.frameWidths[iconIndexA] >> 2;
			}
			altSprite.drawFrame(g, otherSprite, hudX, screenWidth - bottomMargin - (bottomMargin >> 1) - (mainSprite.frameHeight >> 1), 0, (byte) 17);
		}
		GameCanvas.drawLabels(g, hud, hud2);

	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Paint Tiles">
	/**
	 * Paint tile runs or gaps depending on phase.
	 *
	 * @param g
	 */
	private final void paintTiles(Graphics g) {
		switch (phase) {
			case 0:
				for (int j = 0; j < runLengths[runIndex]; j++) {
					int x = cursorX + j * tileImage.getWidth();
					// Run tiles are drawn only between the left margin and the center.
					if (x > leftMargin - tileImage.getWidth() && x + tileImage.getWidth() < (screenHeight >> 1)) {
						g.drawImage(tileImage, x, baseY, Graphics.BOTTOM | Graphics.LEFT);
					}
				}
				break;
			case 2:
				for (int j = 0; j < gapLengths[runIndex]; j++) {
					int x = cursorX + j * tileImage.getWidth();
					if (x > (screenHeight >> 1) && x < screenHeight - leftMargin) {
						g.drawImage(tileImage, x, baseY, Graphics.BOTTOM | Graphics.LEFT);
					}
				}
				break;
		}
	}

	private final int baseY;

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Move forward">
	/**
	 * Advance the training progression state machine
	 */
	private final void advance() {
		// Phases go 3 pause, 0 run slides to center, 1 pause, 2 gap slides past 220, then the next
		// run's phase 3 or finish.
		switch (phase) {
			case 0:
				cursorX += scrollSpeed;
				if (cursorX > (screenHeight >> 1)) {
					phase = (byte) 1;
					if (gapLengths[runIndex] == 0) {
						cursorX = screenHeight;
						pauseTicks = 0;
					}
				}
				break;
			case 1:
				if (pauseTicks > 0) {
					pauseTicks--;
					break;
				}
				pauseTicks = pauseLength;
				// Gap tiles start ending at center: 2 tiles of 16 pixels start at 88.
				cursorX = (screenHeight >> 1) - gapLengths[runIndex] * tileImage.getWidth();
				phase = (byte) 2;
				// An empty gap puts the cursor past 220, so phase 2 ends on its next tick.
				if (gapLengths[runIndex] == 0) {
					cursorX = screenHeight;
					pauseTicks = 0;
				}
				break;
			case 2:
				cursorX += scrollSpeed;
				if (cursorX > screenHeight - leftMargin) {
					if (runIndex < runCount - 1) {
						runIndex++;
						phase = (byte) 3;
						if (runLengths[runIndex] == 0) {
							cursorX = screenHeight;
							pauseTicks = 0;
						}
						break;
					}
					finished = true;
					// Finishing records the start time for input and shows the message.
					TrainingScreen2.startTime = System.currentTimeMillis();
					TrainingScreen2.pageText = messageSet.getParagraph(messageIndex);
				}
				break;
			case 3:
				if (pauseTicks > 0) {
					pauseTicks--;
					break;
				}
				pauseTicks = pauseLength;
				cursorX = leftMargin - runLengths[runIndex] * tileImage.getWidth();
				phase = (byte) 0;
				// An empty run puts the cursor past center, so phase 0 ends on its next tick.
				if (runLengths[runIndex] == 0) {
					cursorX = screenHeight;
					pauseTicks = 0;
				}
				break;
		}
	}

	// </editor-fold>
}
