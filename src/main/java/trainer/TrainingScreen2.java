/*
 * Runs a timed test that drives one of nine exercise objects, chosen by midlet.menuScreen.cursor,
 * through a shared state machine. The state lives in the selected exercise's own field, which
 * getItemState and setItemState read and write. updateState moves it from 0 to 1 (countdown), then
 * 2 (answering), then 3 (feedback), then either another round or 4 (results). paint draws
 * according to the same state. onKey routes keys to the in-game menu when
 * SequenceEntry.layoutReady is set, to answer entry when SequenceEntry.active is set, and to the
 * state machine otherwise. reset must run before a test starts, because it zeroes the counters
 * that score, attempts and totalTime accumulate into.
 */
package trainer;

import javax.microedition.lcdui.Graphics;

public final class TrainingScreen2
{

	public static byte mode = 6;


	/**
	 * Dereferenced by almost every method for dictionaries, screens and sound, so it must be
	 * assigned before reset, paint or onKey run.
	 */
	protected PMIDlet midlet;


	/**
	 * Nine entries here and in signHeights, the same count as the second argument of the sheet
	 * built from them.
	 */
	private static final byte[] signWidths = {15, 15, 16, 18, 22, 19, 21, 28, 13};


	private static final byte[] signHeights = {14, 7, 16, 16, 27, 20, 21, 28, 20};

	protected static final SpriteSheet sbSprite = new SpriteSheet("sb", 9, 3, 0, 0, signWidths, signHeights, false, null);


	/**
	 * Ten widths used by numberSprite, which paintSpinner uses to draw the countdown number.
	 */
	private static final byte[] digitWidths = {25, 20, 25, 25, 25, 26, 25, 26, 25, 25};

	protected static final SpriteSheet numberSprite = new SpriteSheet("numG", 10, 5, 0, 38, digitWidths, null, false, null);


	public static byte phase;

	protected byte frame;

	protected byte[] textBytes;

	/**
	 * Zeroed by reset and increased by computeScore once per correctly answered page; refreshStats
	 * formats it for the results table.
	 */
	public static int score = 0;

	protected static final ParagraphDictionary resource = new ParagraphDictionary("tx_prueba", false);


	/**
	 * Used as a divisor in refreshStats and computeScore, and as the page limit in updateState
	 * state 3.
	 */
	protected static int totalPages;

	/**
	 * Copies totalPages when the instance is built, so later changes to totalPages do not reach
	 * it.
	 */
	protected int maxTries = totalPages;

	protected static final int margin;

	protected static final int ringSize;

	protected static final int ringOffset;

	protected static final int panelHeight;

	/**
	 * Counts countdown paints; every 20 paints complete one step of spinCount.
	 */
	protected int spinFrame;

	/**
	 * Set to 3 when the countdown starts; a key press in state 1 sets it to 0, so the next paint
	 * starts the round.
	 */
	protected int spinCount;

	protected static byte[] answerBytes;

	/**
	 * Starts at -1 and is overwritten with the parsed answer in updateState state 2.
	 */
	protected static int inputValue;

	/**
	 * A round counts as correct only when inputValue equals this value.
	 */
	protected static int expectedValue;

	protected static boolean correct;

	protected int pageIndex = 0;

	/**
	 * Milliseconds since startTime, refreshed by paintTimer only while the timer is not frozen, so
	 * state 3 keeps the time at which the answer was taken.
	 */
	protected static long elapsed;

	protected static long startTime;

	/**
	 * Measured in seconds; paintTimer and updateState multiply it by 1000 to compare it with
	 * elapsed.
	 */
	protected static long timeLimit;

	/**
	 * Counts answered rounds, whether right or wrong; the test ends once it reaches maxTries.
	 */
	protected static int attempts;

	/**
	 * Sum of whole seconds per round, since each round adds elapsed / 1000.
	 */
	protected static int totalTime;

	protected static byte[] pageText;

	/**
	 * Number of pageText bytes revealed so far; paintText adds one per paint.
	 */
	protected int charsShown = 0;

	protected String title = "";

	/**
	 * When false, paint skips the timer and text, and onKey ignores keys during answer entry.
	 */
	protected boolean active = true;

	/**
	 * The label and value columns of the results table, filled by refreshStats and drawn by
	 * paintResult.
	 */
	private byte[][] labels;

	private byte[][] values;

	/**
	 * While either prompt flag is set, paint shows a confirmation band and onKey only handles
	 * confirm or cancel.
	 */
	private boolean showExitPrompt = false;

	private boolean showMenuPrompt = false;


	/**
	 * Layout is derived from the small font height. For a frame height of 10: margin 30, ringSize
	 * 50, ringOffset 150, panelHeight 310 - 30 - 50 = 230.
	 */
	static
	{
		margin = GameCanvas.fontSmall.frameHeight + 20;
		ringSize = (GameCanvas.fontSmall.frameHeight << 1) + 30;
		ringOffset = 200 - ringSize;
		panelHeight = 310 - margin - ringSize;
		inputValue = -1;
		correct = false;
		TrainingScreen2.timeLimit = 60L;
		attempts = 0;
		totalTime = 0;


	}


	/**
	 * Redraws the screen for the current exercise's state; any state outside 0 to 4 draws nothing.
	 */
	public final void paint(final Graphics g) {
		final byte[] rightLabel = midlet.dictionary.paragraphs[14];
		final byte[] leftLabel = midlet.dictionary.paragraphs[15];
		midlet.dictionary.getParagraph((byte) 16);
		final byte[] exitMsg1 = midlet.dictionary.getParagraph((byte) 17);
		switch (getItemState()) {
			default: {
				return;
			}
			case 0: {
				midlet.gameScreen.drawSplash(g);
				midlet.sequenceEntry.paint(g);
				GameCanvas.drawLabels(g, null, exitMsg1);
				return;
			}
			case 1: {
				paintSpinner(g);
				return;
			}
			// States 2 and 3 share one layout. getItemState() != 2 freezes the timer in state 3,
			// so the ring stops where the answer was taken.
			case 2:
			case 3: {
				paintFrame(g);
				if (active) {
					paintTimer(g, getItemState() != 2);
					paintText(g);
				}
				paintItemOverlay(g);
				// A prompt draws a band from y 144 to 176 with centred text, in place of the
				// exercise's own paintItem output; the overlay is still drawn underneath.
				if (showExitPrompt) {
					g.setColor(SequenceEntry.frameColor);
					g.fillRect(0, 144, 240, 32);
					final byte[] answerBytes = midlet.dictionary.paragraphs[26];
					GameCanvas.drawText(g, answerBytes, 120, 160, (byte) 17, GameCanvas.fontPlain);
					GameCanvas.drawLabels(g, leftLabel, rightLabel);
				} else if (showMenuPrompt) {
					g.setColor(SequenceEntry.frameColor);
					g.fillRect(0, 144, 240, 32);
					final byte[] answerBytes = midlet.dictionary.paragraphs[13];
					GameCanvas.drawText(g, answerBytes, 120, 160, (byte) 17, GameCanvas.fontPlain);
					GameCanvas.drawLabels(g, leftLabel, rightLabel);
				} else {
					paintItem(g);
				}
				// The in-game menu is painted last so that it sits above everything else.
				if (SequenceEntry.layoutReady) {
					midlet.sequenceEntry.paint(g);
					return;
				}
				break;
			}
			case 4: {
				paintResult(g);
				return;
			}
		}
	}

	/**
	 * Builds the four rows shown in the results table. With totalPages 0 the percentage division
	 * throws.
	 */
	protected final void refreshStats() {
		this.labels = new byte[4][];
		this.labels[0] = TrainingScreen2.resource.paragraphs[0];
		this.labels[1] = TrainingScreen2.resource.paragraphs[1];
		this.labels[2] = TrainingScreen2.resource.paragraphs[2];
		this.labels[3] = TrainingScreen2.resource.paragraphs[3];
		// Percentage of pages completed; for example, 3 of 5 pages gives 3 * 100 / 5 = 60.
		final byte[] percentDigits = GameCanvas.numberToDigits(pageIndex * 100 / TrainingScreen2.totalPages, 2);
		final byte[] percentText = GameCanvas.concatBytes(percentDigits, new byte[]{63}, false);
		final byte[] pageCount = GameCanvas.numberToDigits(TrainingScreen2.totalPages, 1);
		final byte[] timeDigits = GameCanvas.numberToDigits(TrainingScreen2.totalTime, 1);
		final byte[] timeText = GameCanvas.concatBytes(timeDigits, TrainingScreen2.resource.paragraphs[4], false);
		final byte[] scoreDigits = GameCanvas.numberToDigits(TrainingScreen2.score, 3);
		this.values = new byte[4][];
		this.values[0] = pageCount;
		this.values[1] = percentText;
		this.values[2] = timeText;
		this.values[3] = scoreDigits;

	}

	/**
	 * Draws the results: the sprite at (12, 16), a heading centred in the width to its right, the
	 * stats table below, and a right-hand label chosen by menu mode.
	 */
	private final void paintResult(final Graphics g) {
		midlet.gameScreen.drawSplash(g);
		midlet.menuScreen.catSprite.drawFrame(g, frame, 12, 16, 0, (byte) 0);
		int y = 16 + (midlet.menuScreen.catSprite.frameHeight >> 1);
		int x = 12 + midlet.menuScreen.catSprite.frameWidth;
		// `240 - x >> 1` parses as (240 - x) >> 1, so with a sprite 40 wide x becomes 52 + 94 =
		// 146, the centre of the space from 52 to 240.
		x += 240 - x >> 1;
		GameCanvas.drawText(g, textBytes, x, y, (byte) 17, GameCanvas.fontWide);
		y += 16 + (midlet.menuScreen.catSprite.frameHeight >> 1) + (GameCanvas.fontPlain.frameHeight >> 1);
		GameCanvas.drawTwoColumns(g, labels, values, 20, y, GameCanvas.fontSmall, GameCanvas.fontSmall);
		Graphics target;
		byte[] leftLabel;
		ParagraphDictionary dictionary;
		byte labelIndex;
		if (midlet.menuScreen.mode == 0) {
			target = g;
			leftLabel = null;
			dictionary = midlet.dictionary;
			labelIndex = 14;
		} else {
			target = g;
			leftLabel = null;
			dictionary = midlet.dictionary;
			labelIndex = 17;
		}
		GameCanvas.drawLabels(target, leftLabel, dictionary.getParagraph(labelIndex));
	}

	/**
	 * Each of the first two steps has its own try block, so a failure there still lets the
	 * counters and slots be reset.
	 */
	public final void reset() {

		try {
			midlet.gameScreen.setSplash((byte) 2);
		} catch (Exception ex) {
			SequenceEntry.log("excep cambiasplash estado al iniciar");
			ex.printStackTrace();
		}

		try {
			setItemState((byte) 0);
		} catch (Exception ex) {
			SequenceEntry.log("excep setting estado al iniciar");
			ex.printStackTrace();
		}

		pageIndex = 0;
		attempts = 0;
		totalTime = 0;
		// textBytes takes the first slot right after loadSlots, so it reflects the slots just
		// loaded for this title.
		midlet.sequenceEntry.loadSlots(this.title, 53, 0, 200, 214, midlet.menuScreen.catSprite, (byte) 1, 10, 20, true);
		textBytes = midlet.sequenceEntry.slots[0];
		charsShown = 0;
		score = 0;

	}

	/**
	 * Handles keys by priority: open prompts first, then the in-game menu, then answer entry, and
	 * finally the state machine.
	 */
	public final void onKey(final int keyCode) {
		if (!showExitPrompt && !showMenuPrompt) {
			if (SequenceEntry.layoutReady) {
				// In the menu, -7, action 5, 54, 53 and action 8 all fall through to advance; -6,
				// action 2 and 52 close the menu; 50 or action 1 moves up; 56 or action 6 moves
				// down.
				if (keyCode != -7 && 5 != midlet.gameScreen.mapKeyCode(keyCode) && 54 != keyCode) {
					if (keyCode == -6) {
						SequenceEntry.layoutReady = false;
						return;
					}
					if (2 == midlet.gameScreen.mapKeyCode(keyCode) || 52 == keyCode) {
						SequenceEntry.layoutReady = false;
						return;
					}
					if (53 != keyCode && 8 != midlet.gameScreen.mapKeyCode(keyCode)) {
						if (50 != keyCode && 1 != midlet.gameScreen.mapKeyCode(keyCode)) {
							if (6 != midlet.gameScreen.mapKeyCode(keyCode) && 56 != keyCode) {
								return;
							}
							midlet.sequenceEntry.moveDown();
							return;
						}
						midlet.sequenceEntry.moveUp();
						return;
					}
				}

				this.advance();
			} else if (SequenceEntry.active) {

				if (!active) {
					return;
				}

				// During answer entry, -7 or action 8 submits. Key 53 is excluded even when it
				// maps to 8, so it reaches the entry as a digit. -6 deletes a digit.
				if (keyCode != -7 && (8 != midlet.gameScreen.mapKeyCode(keyCode) || keyCode == 53)) {
					if (keyCode != -6) {
						midlet.sequenceEntry.onKey(keyCode);
						return;
					}
					midlet.sequenceEntry.backspace();
				} else {
					this.advance();
				}
			} else {
				switch (getItemState()) {
					case 0:
						// Both checks can fire for one key: advance runs, and the following test
						// may still store a pending key.
						if (keyCode == -7 || keyCode == 8 || 8 == midlet.gameScreen.mapKeyCode(keyCode)) {
							advance();
						}
						if (50 != keyCode && 1 != midlet.gameScreen.mapKeyCode(keyCode)) {
							if (6 != midlet.gameScreen.mapKeyCode(keyCode) && 56 != keyCode) {
								return;
							}
							TimerThread.pendingKey = 56;
							return;
						}
						TimerThread.pendingKey = 50;
						return;
					case 1:
						// Cuts the countdown short; paintSpinner then starts the round on its next
						// paint.
						spinCount = 0;
						return;
					case 2:
						return;
					case 3:
						// In state 3, -6 opens the in-game menu. Rows 1 and 2 show toggle labels
						// that depend on the unlocked flags, and each is enabled only if sound or
						// vibration is available.
						if (keyCode != -7 && keyCode != 8 && 8 != midlet.gameScreen.mapKeyCode(keyCode)) {
							if (keyCode == -6) {
								ParagraphDictionary menuTexts = new ParagraphDictionary(SequenceEntry.menuNames[1], false);
								if (midlet.soundEnabled) {
									menuTexts.paragraphs[1] = midlet.dictionary.getParagraph(PMIDlet.unlocked[0] ? (byte) 5 : (byte) 4);
								}

								if (midlet.vibrateEnabled) {
									menuTexts.paragraphs[2] = midlet.dictionary.getParagraph(PMIDlet.unlocked[1] ? (byte) 7 : (byte) 6);
								}

								boolean[] enabledRows = new boolean[]{true, midlet.soundEnabled, midlet.vibrateEnabled, true, false};
								midlet.sequenceEntry.setRows(menuTexts.paragraphs, enabledRows, true);
								showExitPrompt = false;
								showMenuPrompt = false;
								return;
							}
							return;
						}
						break;
					case 4:
						break;
					default:
						return;
				}

				this.advance();
			}
		} else if (keyCode == -7 || 5 == midlet.gameScreen.mapKeyCode(keyCode) || 54 == keyCode) {
			if (showExitPrompt) {
				midlet.menuScreen.finishTest(true);
			} else {
				midlet.exitApp();
			}

		} else if (keyCode == -6 || 2 == midlet.gameScreen.mapKeyCode(keyCode) || 52 == keyCode) {
			showExitPrompt = false;
			showMenuPrompt = false;
		}

	}

	/**
	 * Plays a countdown of spinCount steps of 20 paints each. From 3, the numbers 3, 2 and 1 show
	 * until about paint 60, when spinCount reaches 0 and answer entry starts in state 2.
	 */
	private final void paintSpinner(final Graphics g) {
		midlet.gameScreen.drawSplash(g);
		if (spinCount > -1) {
			// shade runs from 0 to 228 in steps of 12, so the rings brighten and grow by shade /
			// 10 pixels (0 to 22) over each 20-paint cycle.
			int shade = spinFrame % 20 * 12;
			g.setColor(shade, shade, shade);
			g.drawArc(60 - shade / 10, 100 - shade / 10, 60 + shade / 10 << 1, 60 + shade / 10 << 1, 0, 360);
			g.drawArc(65 - shade / 10, 105 - shade / 10, 55 + shade / 10 << 1, 55 + shade / 10 << 1, 0, 360);
			final int startOffset = 18 * (spinFrame % 20);
			int arcLength = spinFrame % 20;
			g.fillArc(65 - shade / 10, 105 - shade / 10, 55 + shade / 10 << 1, 55 + shade / 10 << 1, 90 - startOffset, arcLength);
			g.drawArc(85 - shade / 10, 125 - shade / 10, 35 + shade / 10 << 1, 35 + shade / 10 << 1, 0, 360);
			++spinFrame;
			if (spinFrame % 20 == 0) {
				--spinCount;
				// The tick sound plays only on steps that still show a number, not on the step
				// that starts the round.
				if (spinCount > 0) {
					midlet.soundPlayer.playOnce((byte) 5);
				}
			}

			if (spinCount > 0) {
				GameCanvas.drawText(g, GameCanvas.numberToDigits(spinCount, 1), 120, 160, (byte) 17, numberSprite);
				return;
			}

			// input type per exercise, indexed by the current item
			int[] inputTypes = new int[]{2, 3, 2, 1, 3, 0, 2, 1, 1};
			// cursor must be between 0 and 8, or this lookup throws; startTime is taken here so
			// elapsed counts from the moment entry opens.
			midlet.sequenceEntry.start(true, inputTypes[midlet.menuScreen.cursor]);
			startTime = System.currentTimeMillis();
			setItemState((byte) 2);
			GameCanvas.clearSprites();
		}

	}

	/**
	 * Draws a white panel 200 wide from (20, 10), with a top band ringSize high split at
	 * ringOffset: text on the left and a square timer area ringSize wide on the right.
	 */
	private void paintFrame(final Graphics g) {
		midlet.gameScreen.drawSplash(g);
		g.setColor(16777215);
		g.fillRect(20, 10, 200, TrainingScreen2.panelHeight + TrainingScreen2.ringSize);
		g.setColor(3355443);
		g.drawRect(20, 10, 200, TrainingScreen2.panelHeight + TrainingScreen2.ringSize);
		g.drawLine(20 + TrainingScreen2.ringOffset, 10, 20 + TrainingScreen2.ringOffset, 10 + TrainingScreen2.ringSize);
		g.drawLine(20, 10 + TrainingScreen2.ringSize, 220, 10 + TrainingScreen2.ringSize);
	}

	/**
	 * Fills a ring in proportion to the time used. For example, 15 s of 60 gives 15000 * 360 /
	 * 60000 = 90 degrees, with colour (162, 185, 140), shifting from green toward red as time runs
	 * out.
	 */
	private void paintTimer(final Graphics g, final boolean frozen) {
		try {
			final int inset = TrainingScreen2.ringSize >> 3;
			int arc;
			if (!frozen) {
				elapsed = System.currentTimeMillis() - startTime;
			}

			// Once the whole seconds reach timeLimit while the timer is running, advance is called
			// so updateState can close the round; a frozen timer always just draws.
			if (TrainingScreen2.elapsed / 1000L < TrainingScreen2.timeLimit || frozen) {
				arc = (int) (TrainingScreen2.elapsed * 360L / (TrainingScreen2.timeLimit * 1000L));
				if (arc >= 361 && !frozen) {
					return;
				}

				g.setColor(140 + (arc >> 2), 230 - (arc >> 1), 140);
				g.fillArc(220 - TrainingScreen2.ringSize + inset, 10 + inset, TrainingScreen2.ringSize - (inset << 1), TrainingScreen2.ringSize - (inset << 1), 90 - arc, arc);
				g.drawArc(220 - TrainingScreen2.ringSize + inset, 10 + inset, TrainingScreen2.ringSize - (inset << 1), TrainingScreen2.ringSize - (inset << 1), 0, 360);
			} else {
				this.advance();
			}
		} catch (RuntimeException ex) {
		}

	}

	/**
	 * Reveals pageText one byte per paint, like typing, wrapped to a width that ends left of the
	 * timer divider.
	 */
	protected final void paintText(final Graphics g) {
		int width = TrainingScreen2.ringOffset - 14;
		if (pageText != null) {
			if (charsShown < pageText.length) {
				++charsShown;
			}

			byte[] text = GameCanvas.copyRange(TrainingScreen2.pageText, 0, charsShown);

			try {
				SequenceEntry.drawWrapped(g, text, 27, 20, width, TrainingScreen2.ringSize, 10, (byte) 0, GameCanvas.fontSmall);
			} catch (RuntimeException ex) {
				SequenceEntry.log("mal en pintapreg");
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Scores a correct page. With totalPages 6, pageIndex 2 and 15 s used: 3 * 500 / 5 = 300, plus
	 * (60 - 15) * 200 / 60 = 150, plus 300, gives 750. totalPages must be above 1 or the division
	 * throws.
	 */
	protected final int computeScore() {
		int pageBonus = (this.pageIndex + 1) * 500 / (TrainingScreen2.totalPages - 1);
		int timeBonus = (int) ((TrainingScreen2.timeLimit - TrainingScreen2.elapsed / 1000L) * 200L / TrainingScreen2.timeLimit);
		// A late or timed-out answer still earns a time bonus of at least 40.
		if (timeBonus < 40) {
			timeBonus = 40;
		}
		int total = 300 + pageBonus + timeBonus;
		return total;

	}

	/**
	 * Advances the state machine. While the in-game menu is up, it acts on the row chosen there
	 * instead.
	 */
	protected final void updateState() {

		if (!SequenceEntry.layoutReady) {
			switch (getItemState()) {
				case 0: {
					SequenceEntry.initialized = false;
					// pageIndex is handed to the current exercise to set up the round before the
					// countdown begins.
					sendKey(pageIndex);
					spinFrame = 0;
					spinCount = 3;
					MusicPlayer.stopMusic();
					midlet.soundPlayer.playOnce((byte) 5);
					setItemState((byte) 1);
					return;
				}
				case 1:
					return;
				case 2: {
					// The round closes when an entry is submitted or when more than timeLimit
					// seconds have passed.
					if (SequenceEntry.hasEntry || elapsed > TrainingScreen2.timeLimit * 1000L) {
						TrainingScreen2.answerBytes = SequenceEntry.entered;
						storeAnswer();
						TrainingScreen2.inputValue = parseAnswer(TrainingScreen2.answerBytes);
						SequenceEntry.active = false;
						TrainingScreen2.correct = (TrainingScreen2.inputValue == TrainingScreen2.expectedValue);
						if (TrainingScreen2.correct) {
							setItemFlag(true);
							midlet.soundPlayer.playOnce((byte) 3);
						} else {
							setItemFlag(false);
							midlet.soundPlayer.playOnce((byte) 4);
							midlet.vibrateIfEnabled();
						}

						++TrainingScreen2.attempts;
						TrainingScreen2.totalTime += elapsed / 1000L;
						setItemState((byte) 3);
						return;
					}
					return;
				}
				case 3: {
					if (TrainingScreen2.correct) {
						++pageIndex;
						score += computeScore();
						TrainingScreen2.correct = false;
					}

					// The test continues only while pages remain and fewer than maxTries rounds
					// have been answered; otherwise the results are built and state 4 is entered.
					if (pageIndex < TrainingScreen2.totalPages && TrainingScreen2.attempts < maxTries) {
						sendKey(pageIndex);
						return;
					}

					refreshStats();
					setItemState((byte) 4);
					return;
				}
				default:
					return;
				case 4: {
					boolean finished = true;
					// A mode other than 0 records the score and finishes with false; mode 0
					// finishes with true.
					if (midlet.menuScreen.mode != 0) {
						midlet.menuScreen.recordScore();
						finished = false;
					}
					midlet.menuScreen.finishTest(finished);
					return;
				}
			}
		} else {
			switch (midlet.sequenceEntry.consumeRow()) {
				case 0:
					setItemState((byte) 3);
					advance();
					return;
				case 1:
					if (midlet.soundEnabled) {
						// Toggles a setting and saves the whole flag array to record 1, but only
						// if the feature is available.
						PMIDlet.unlocked[0] = !PMIDlet.unlocked[0];
						RecordStoreHelper.writeBooleans((byte) 1, PMIDlet.unlocked);
					}
					return;
				case 2:
					if (midlet.vibrateEnabled) {
						PMIDlet.unlocked[1] = !PMIDlet.unlocked[1];
						RecordStoreHelper.writeBooleans((byte) 1, PMIDlet.unlocked);
						midlet.vibrateIfEnabled();
					}
					return;
				case 3:
					showExitPrompt = true;
					return;
				case 4:
					showMenuPrompt = true;
					return;
				default:
					return;
			}
		}
	}

	// digits are stored least significant last; -1 marks an empty slot
	private static int parseAnswer(final byte[] digits) {
		// Walks from the last slot back to the first, giving each non-empty digit the next power
		// of ten. For example, {1, -1, 4, 2} gives 2 + 40 + 100 = 142, and an empty array gives 0.
		int tier = 0;
		int result = 0;

		for (int digitIndex = digits.length - 1; digitIndex >= 0; --digitIndex) {
			if (String.valueOf(digits[digitIndex]).compareTo("-1") != 0) {
				Integer value = Integer.valueOf(String.valueOf(digits[digitIndex]));
				result += SequenceEntry.power(10, tier) * value.intValue();
				++tier;
			}
		}

		return result;
	}

	/**
	 * Draws the current exercise's board under any prompt; a cursor outside 0 to 8 draws nothing.
	 */
	private void paintItemOverlay(final Graphics g) {
		switch (midlet.menuScreen.cursor) {
			case 0: {
				midlet.menuScreen.mentalMathScreen.render(g);
				break;
			}
			case 1: {
				midlet.menuScreen.clockTrainer.paintClock(g);
				break;
			}
			case 2: {
				midlet.menuScreen.mathPuzzle.paint(g);
				break;
			}
			case 3: {
				midlet.menuScreen.lightGridScreen.drawScreen(g);
				break;
			}
			case 4: {
				midlet.menuScreen.memoryTrioView.paintGrid(g);
				break;
			}
			case 5: {
				midlet.menuScreen.numberMemoryGame.drawBoard(g);
				break;
			}
			case 6: {
				midlet.menuScreen.cubeView.paintScene(g);
				break;
			}
			case 7: {
				midlet.menuScreen.targetGame.updateAndDraw(g);
				break;
			}
			case 8: {
				midlet.menuScreen.trainingSequenceView.paint(g);
				break;
			}
		}

	}

	/**
	 * Draws the exercise's extra layer, which paint uses only when no prompt is open.
	 */
	private void paintItem(final Graphics g) {
		switch (midlet.menuScreen.cursor) {
			case 0: {
				midlet.menuScreen.mentalMathScreen.paintScreen(g);
				break;
			}
			case 1: {
				midlet.menuScreen.clockTrainer.paint(g);
				break;
			}
			case 2: {
				midlet.menuScreen.mathPuzzle.paintHint(g);
				break;
			}
			case 3: {
				midlet.menuScreen.lightGridScreen.drawFooter(g);
				break;
			}
			case 4: {
				midlet.menuScreen.memoryTrioView.paintLabels(g);
				break;
			}
			case 5: {
				midlet.menuScreen.numberMemoryGame.drawRound(g);
				break;
			}
			case 6: {
				midlet.menuScreen.cubeView.paintLabels(g);
				break;
			}
			case 7: {
				midlet.menuScreen.targetGame.drawGame(g);
				break;
			}
			case 8: {
				midlet.menuScreen.trainingSequenceView.paintHud(g);
				break;
			}
		}

	}

	/**
	 * Passes its argument, which is pageIndex in each call here, to the current exercise's round
	 * or level setup.
	 */
	private void sendKey(final int keyCode) {
		switch (midlet.menuScreen.cursor) {
			case 0: {
				midlet.menuScreen.mentalMathScreen.startRound(keyCode);
				break;
			}
			case 1: {
				midlet.menuScreen.clockTrainer.startRound(keyCode);
				break;
			}
			case 2: {
				midlet.menuScreen.mathPuzzle.startRound(keyCode);
				break;
			}
			case 3: {
				midlet.menuScreen.lightGridScreen.startLevel(keyCode);
				break;
			}
			case 4: {
				midlet.menuScreen.memoryTrioView.initLevel(keyCode);
				break;
			}
			case 5: {
				midlet.menuScreen.numberMemoryGame.startLevel(keyCode);
				break;
			}
			case 6: {
				midlet.menuScreen.cubeView.initLevel(keyCode);
				break;
			}
			case 7: {
				midlet.menuScreen.targetGame.initLevel(keyCode);
				break;
			}
			case 8: {
				midlet.menuScreen.trainingSequenceView.startRound(keyCode);
				break;
			}
		}

	}

	/**
	 * Returns 0 for a cursor outside 0 to 8, which paint and updateState treat as state 0.
	 */
	private int getItemState() {
		int state = 0;
		switch (midlet.menuScreen.cursor) {
			case 0: {
				state = midlet.menuScreen.mentalMathScreen.phase;
				break;
			}
			case 1: {
				state = midlet.menuScreen.clockTrainer.mode;
				break;
			}
			case 2: {
				state = midlet.menuScreen.mathPuzzle.mode;
				break;
			}
			case 3: {
				state = midlet.menuScreen.lightGridScreen.screenState;
				break;
			}
			case 4: {
				state = midlet.menuScreen.memoryTrioView.phase;
				break;
			}
			case 5: {
				state = midlet.menuScreen.numberMemoryGame.state;
				break;
			}
			case 6: {
				state = midlet.menuScreen.cubeView.phase;
				break;
			}
			case 7: {
				state = midlet.menuScreen.targetGame.stage;
				break;
			}
			case 8: {
				state = midlet.menuScreen.trainingSequenceView.state;
				break;
			}
		}

		return state;
	}

	private void setItemState(final byte state) {
		switch (midlet.menuScreen.cursor) {
			case 0: {
				midlet.menuScreen.mentalMathScreen.phase = state;
				break;
			}
			case 1: {
				midlet.menuScreen.clockTrainer.mode = state;
				break;
			}
			case 2: {
				midlet.menuScreen.mathPuzzle.mode = state;
				break;
			}
			case 3: {
				midlet.menuScreen.lightGridScreen.screenState = state;
				break;
			}
			case 4: {
				midlet.menuScreen.memoryTrioView.phase = state;
				break;
			}
			case 5: {
				midlet.menuScreen.numberMemoryGame.state = state;
				break;
			}
			case 6: {
				midlet.menuScreen.cubeView.phase = state;
				break;
			}
			case 7: {
				midlet.menuScreen.targetGame.stage = state;
				break;
			}
			case 8: {
				midlet.menuScreen.trainingSequenceView.state = state;
				break;
			}
		}

	}

	/**
	 * Exercise 0 runs its own update; every other exercise goes through updateState.
	 */
	private void advance() {
		switch (midlet.menuScreen.cursor) {
			case 0: {
				midlet.menuScreen.mentalMathScreen.update();
				break;
			}
			default: {
				updateState();
				break;
			}
		}

	}

	/**
	 * Exercises 0, 1 and 5 handle their own keys; the rest use onKey.
	 */
	public final void handleItemKey(final int keyCode) {
		switch (midlet.menuScreen.cursor) {
			case 0: {
				midlet.menuScreen.mentalMathScreen.keyPressed(keyCode);
				break;
			}
			case 1: {
				midlet.menuScreen.clockTrainer.onKey(keyCode);
				break;
			}
			case 5: {
				midlet.menuScreen.numberMemoryGame.handleKey(keyCode);
				break;
			}
			default: {
				onKey(keyCode);
				break;
			}
		}

	}

	/**
	 * Copies the result of the round into a per-exercise field, which each exercise reads in its
	 * own way.
	 */
	private void setItemFlag(final boolean flag) {
		switch (midlet.menuScreen.cursor) {
			case 0: {
				midlet.menuScreen.mentalMathScreen.answerCorrect = flag;
				break;
			}
			case 1: {
				midlet.menuScreen.clockTrainer.paused = flag;
				break;
			}
			case 2: {
				midlet.menuScreen.mathPuzzle.paused = flag;
				break;
			}
			case 3: {
				midlet.menuScreen.lightGridScreen.flag = flag;
				break;
			}
			case 4: {
				midlet.menuScreen.memoryTrioView.animating = flag;
				break;
			}
			case 5: {
				midlet.menuScreen.numberMemoryGame.successFlag = flag;
				break;
			}
			case 6: {
				midlet.menuScreen.cubeView.animating = flag;
				break;
			}
			case 7: {
				midlet.menuScreen.targetGame.showTarget = flag;
				break;
			}
			case 8: {
				midlet.menuScreen.trainingSequenceView.useAltSprite = flag;
				break;
			}
		}

	}

	/**
	 * Exercises 4 and 5 do not receive the entered digits.
	 */
	private void storeAnswer() {
		switch (midlet.menuScreen.cursor) {
			case 0: {
				midlet.menuScreen.mentalMathScreen.answerBytes = TrainingScreen2.answerBytes;
				break;
			}
			case 1: {
				midlet.menuScreen.clockTrainer.colors = TrainingScreen2.answerBytes;
				break;
			}
			case 2: {
				midlet.menuScreen.mathPuzzle.colors = TrainingScreen2.answerBytes;
				break;
			}
			case 3: {
				midlet.menuScreen.lightGridScreen.helpText = TrainingScreen2.answerBytes;
				break;
			}
			case 6: {
				midlet.menuScreen.cubeView.hintBytes = TrainingScreen2.answerBytes;
				break;
			}
			case 7: {
				midlet.menuScreen.targetGame.background = TrainingScreen2.answerBytes;
				break;
			}
			case 8: {
				midlet.menuScreen.trainingSequenceView.labelBytes = TrainingScreen2.answerBytes;
				break;
			}
		}

	}

	/**
	 * Drops all nine exercise references, each inside its own try block, so a failure on one does
	 * not stop the rest.
	 */
	public final void releaseItems() {
		try {
			if (midlet.menuScreen.mentalMathScreen != null) {
				midlet.menuScreen.mentalMathScreen = null;
			}
		} catch (RuntimeException ignored) {
		}

		try {
			if (midlet.menuScreen.targetGame != null) {
				midlet.menuScreen.targetGame = null;
			}
		} catch (RuntimeException ignored) {
		}

		try {
			if (midlet.menuScreen.numberMemoryGame != null) {
				midlet.menuScreen.numberMemoryGame = null;
			}
		} catch (RuntimeException ignored) {
		}

		try {
			if (midlet.menuScreen.clockTrainer != null) {
				midlet.menuScreen.clockTrainer = null;
			}
		} catch (RuntimeException ignored) {
		}

		try {
			if (midlet.menuScreen.memoryTrioView != null) {
				midlet.menuScreen.memoryTrioView = null;
			}
		} catch (RuntimeException ignored) {
		}

		try {
			if (midlet.menuScreen.lightGridScreen != null) {
				midlet.menuScreen.lightGridScreen = null;
			}
		} catch (RuntimeException ignored) {
		}

		try {
			if (midlet.menuScreen.trainingSequenceView != null) {
				midlet.menuScreen.trainingSequenceView = null;
			}
		} catch (RuntimeException ignored) {
		}

		try {
			if (midlet.menuScreen.mathPuzzle != null) {
				midlet.menuScreen.mathPuzzle = null;
			}
		} catch (RuntimeException ignored) {
		}

		try {
			if (midlet.menuScreen.cubeView != null) {
				midlet.menuScreen.cubeView = null;
			}
		} catch (RuntimeException ignored) {
		}

	}

}
