/*
 * Runs a clock-reading exercise. startRound picks a start and an end time in minutes, both
 * multiples of 5 and at least 10 apart, and stores their difference as the expected answer.
 * paintClock draws two dials side by side: the left dial shows the start time and the right dial
 * shows the end time. paint advances the start time by 5 minutes per call until it reaches the
 * end, and counts the elapsed minutes. paintClock first pushes this object's saved text, answer
 * and active flag back into TrainingScreen2 and the shared session. In mode 2 the answer is typed
 * through SequenceEntry, which onKey feeds.
 */
package trainer;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ClockTrainer {
    /**
     * Minutes on a 12-hour dial. paint moves it forward in steps of 5 until it equals endTime, so
     * the left dial finishes on the end time.
     */
    private int startTime = 0;
    private int endTime = 0;
    /**
     * Static, so the one loaded image is shared by every instance and drawn once per dial.
     */
    private static Image clockImage = null;

    /**
     * Pixel layout plus dial angles in degrees; elapsed counts the minutes added to startTime
     * since the round began.
     */
    private int spacing, imageWidth, leftX, topY, rightX, rightY, handRadius, hourAngle, minuteAngle, endHourAngle, endMinuteAngle,
            elapsed = 0;
    private int baseY;
    /**
     * These byte arrays are passed to the two SpriteSheet constructors; several fields alias the
     * same array rather than holding copies.
     */
    private final byte[] defaultPattern = new byte[]{21, 10, 20, 11, 20, 11};
    private final byte[] hourPattern = defaultPattern;
    private final byte[] minutePattern = new byte[]{21, 21, 11, 19, 11, 20};
    private final byte[] minuteBackup = minutePattern;
    private final SpriteSheet minuteHand = new SpriteSheet("itP_3", 6, 2, 0, 0, hourPattern, minuteBackup, false, null);
    private final byte[] secondPattern = new byte[]{14, 8, 14, 8, 14, 8};
    private final byte[] secondBackup = secondPattern;
    private final byte[] tickPattern = new byte[]{14, 14, 8, 13, 8, 13};
    private final byte[] tickBackup = tickPattern;
    private final SpriteSheet hourHand = new SpriteSheet("itP_4", 6, 2, 0, 0, secondBackup, tickBackup, false, null);
    /**
     * Both tables are indexed by dial position 0..11, each position 30 degrees. angleIndex picks
     * the sprite frame and sizeIndex the byte passed as drawFrame's last argument, so twelve
     * positions reuse six frames.
     */
    private final int[] angleIndex = new int[]{1, 3, 2, 0, 4, 5, 1, 3, 2, 0, 4, 5};
    private final byte[] sizeIndex = new byte[]{2, 2, 2, 2, 0, 0, 0, 32, 32, 34, 34, 34};
    private PMIDlet midlet;
    /**
     * These start as copies of TrainingScreen2 statics at construction. restoreState writes
     * savedPattern, savedStep and active back, so this trainer's values win on every paintClock.
     */
    public boolean paused = TrainingScreen2.correct;
    private byte[] savedPattern = TrainingScreen2.pageText;
    public int mode = TrainingScreen2.phase;
    private int bottomMargin = TrainingScreen2.margin, marginX = 20,
            panelWidth = 200, screenHeight = 320, screenWidth = 240;
    private SpriteSheet digitSprite = TrainingScreen2.numberSprite;
    private SpriteSheet markSprite = TrainingScreen2.sbSprite;
    /**
     * Mark frames drawn beside the right-hand text: frameA while paused, frameB otherwise.
     */
    private byte frameA = 4, frameB = 5;
    private ParagraphDictionary paletteTable = TrainingScreen2.resource;
    private byte paletteIndex = TrainingScreen2.mode;
    public byte[] colors = TrainingScreen2.answerBytes;
    private int savedStep = TrainingScreen2.expectedValue;
    private boolean active;

    /**
     * Configures the shared session for this exercise (help key, 10 tries, time limit 30, palette
     * paragraph 8) and derives the layout from the clock image width. Example with an 80-pixel
     * image: spacing = (200 - 160) / 3 = 13, leftX = 20 + 13 + 40 = 73, rightX = 240 - 20 - 13 -
     * 40 = 167, handRadius = (80 >> 4) * 5 = 25.
     */
    public ClockTrainer(PMIDlet midlet) {
        TrainingScreen2.attempts = 0;
        try {
            this.midlet = midlet;
            midlet.menuScreen.session.midlet = midlet;
            midlet.menuScreen.session.title = "pRelojes_help";
            TrainingScreen2.timeLimit = 30;
            TrainingScreen2.totalPages = 10;
            midlet.menuScreen.session.maxTries = TrainingScreen2.totalPages;
            this.active = midlet.menuScreen.session.active = true;
            midlet.menuScreen.session.frame = 0;
            this.paletteIndex = TrainingScreen2.mode = 8;
            try {
                clockImage = Image.createImage("/trainer/png/itP_2.png");
            } catch (IOException e2) {
                SequenceEntry.log("error cargando reloj");
                clockImage = null;
            }
            this.imageWidth = clockImage.getWidth();
            this.spacing = (this.panelWidth - (this.imageWidth << 1)) / 3;
            this.leftX = this.marginX + this.spacing + (this.imageWidth >> 1);
            this.topY = 147;
            this.rightX = this.screenWidth - this.marginX - this.spacing - (this.imageWidth >> 1);
            this.rightY = 147;
            this.handRadius = this.imageWidth >> 4;
            this.handRadius *= 5;
            this.baseY = this.screenHeight - this.bottomMargin - 39;
        } catch (RuntimeException e2) {
            SequenceEntry.log("error en constructor de relojes");
            e2.printStackTrace();
        }
    }

    /**
     * Runs before each clock draw so the shared static state reflects this trainer even if another
     * screen changed it.
     */
    private void restoreState() {
        TrainingScreen2.pageText = savedPattern;
        TrainingScreen2.expectedValue = savedStep;
        midlet.menuScreen.session.active = active;
    }

    /**
     * m scales difficulty: the start comes from (m + 1) * 12 five-minute steps, and the gap to the
     * end is capped at (m + 1) * 60 minutes. Example m = 0, start 20: maxBack 6, maxForward 141,
     * maxRange = min(141, 12) + 6 = 18, so the end is drawn from steps 6 to 18, i.e. 30 to 90
     * minutes.
     */
    protected final void startRound(int m) {
        int range = (m + 1) * 12;
        do {
            this.startTime = PMIDlet.randomInRange(0, range) * 5;
        } while (isRejectedTime(this.startTime));
        // The lower bound (startTime + 10) / 5 keeps the end at least 10 minutes after the start.
        // Adding maxBack to the cap turns the upper bound from an offset into an absolute step.
        int maxBack = (this.startTime + 10) / 5;
        int maxForward = (715 - this.startTime + 10) / 5;
        int maxRange = Math.min(maxForward, (m + 1) * 60 / 5) + maxBack;
        do {
            this.endTime = PMIDlet.randomInRange((this.startTime + 10) / 5, maxRange) * 5;
        } while (isRejectedTime(this.endTime));
        this.savedPattern = this.currentPattern();
        this.paused = false;
        // The answer the player must give: minutes from start to end.
        this.savedStep = this.endTime - this.startTime;
        this.elapsed = 0;
        this.mode = 1;
    }

    protected final void paint(Graphics g) {
        byte[] leftLabel = midlet.dictionary.getParagraph((byte) 30);
        byte[] rightLabel = midlet.dictionary.getParagraph((byte) 14);
        // Mode 2 is answer entry. The labels depend on whether anything has been typed, and the
        // typed digits are drawn beside the right dial.
        if (this.mode == 2) {
            if (SequenceEntry.hasEntry) {
                leftLabel = midlet.dictionary.getParagraph((byte) 36);
                rightLabel = midlet.dictionary.getParagraph((byte) 14);
            } else {
                leftLabel = rightLabel = null;
            }

            midlet.sequenceEntry.drawSequence(g, this.rightX + 20 - 5, this.baseY, (byte) 17, this.digitSprite);
        } else {
            // Each call advances one 5-minute step; because both times are multiples of 5, the
            // start stops exactly on the end.
            if (this.startTime < this.endTime) {
                this.startTime += 5;
                this.elapsed += 5;
            }

            GameCanvas.drawText(g, GameCanvas.numberToDigits(this.elapsed, 2), this.leftX, this.baseY, (byte) 17, this.digitSprite);
            GameCanvas.drawText(g, this.colors, this.rightX, this.baseY, (byte) 17, this.digitSprite);
            if (this.paused) {
                // Both branches offset by frameA's width, so either mark sits at the same x.
                this.markSprite.drawFrame(g, this.frameA, this.rightX + this.markSprite.frameWidths[this.frameA], this.baseY, 0, (byte) 33);
            } else {
                this.markSprite.drawFrame(g, this.frameB, this.rightX + this.markSprite.frameWidths[this.frameA], this.baseY, 0, (byte) 17);
            }
        }

        GameCanvas.drawLabels(g, leftLabel, rightLabel);
    }

    public final void paintClock(Graphics g) {
        this.restoreState();
        if (clockImage != null) {
            g.drawImage(clockImage, this.leftX, this.topY, 3);
            g.drawImage(clockImage, this.rightX, this.rightY, 3);
        }

        // Minutes become degrees. The hour hand turns 360 degrees in 720 minutes (minutes / 2),
        // and the minute hand turns 6 degrees per minute. Example 170 minutes: hour 85, minute 50
        // * 6 = 300.
        this.hourAngle = this.startTime >> 1;
        this.minuteAngle = this.startTime % 60 * 6;
        this.endHourAngle = this.endTime >> 1;
        this.endMinuteAngle = this.endTime % 60 * 6;
        // In mode 3 a filled sector shows the ground the minute hand covered. fillArc measures
        // counterclockwise from 3 o'clock, so 90 - minuteAngle starts at the hand and the sweep of
        // 6 degrees per elapsed minute runs back from it. Example: 45 elapsed minutes give 270
        // degrees.
        if (this.mode == 3) {
            int sweep = 12 * this.elapsed >> 1;
            // % 361 keeps a full 360-degree circle at 60 minutes but wraps larger sweeps. Past 330
            // degrees (over 55 minutes) the colour changes.
            sweep %= 361;
            if (sweep > 330) {
                g.setColor(16776997);
            } else {
                g.setColor(12303291);
            }

            // Once the left clock has reached the end time, the sector blinks black with
            // GameCanvas.blinkOn.
            if (GameCanvas.blinkOn && this.startTime == this.endTime) {
                g.setColor(0);
            }

            g.fillArc(this.leftX - this.handRadius, this.topY - this.handRadius, this.handRadius << 1, this.handRadius << 1, 90 - this.minuteAngle, sweep);
        }

        // Hour hands snap to one of 12 frames: the current hour up to 40 minutes past, otherwise
        // the next hour. Example 170 minutes (2:50): 85 / 30 * 30 = 60, plus 30 gives 90, the 3
        // o'clock position.
        this.hourAngle = this.startTime % 60 <= 40 ? this.hourAngle / 30 * 30 : this.hourAngle / 30 * 30 + 30;
        this.endHourAngle = this.endTime % 60 <= 40 ? this.endHourAngle / 30 * 30 : this.endHourAngle / 30 * 30 + 30;
        this.drawHand(g, this.leftX, this.topY, this.hourAngle, false);
        this.drawHand(g, this.leftX, this.topY, this.minuteAngle, true);
        this.drawHand(g, this.rightX, this.rightY, this.endHourAngle, false);
        this.drawHand(g, this.rightX, this.rightY, this.endMinuteAngle, true);
        // Divider lines: a horizontal one 13 pixels below the dials, and a vertical one from there
        // down the screen centre to the bottom margin.
        g.setColor(0);
        g.drawLine(this.marginX, this.topY + (this.imageWidth >> 1) + 13, this.screenWidth - this.marginX, this.topY
                + (this.imageWidth >> 1) + 13);
        g.drawLine(this.screenWidth >> 1, this.topY + (this.imageWidth >> 1) + 13, this.screenWidth >> 1, this.screenHeight - this.bottomMargin);
    }

    private void drawHand(Graphics g, int x, int y, int angle, boolean isMinute) {
        // An hour hand snapped up after 11:40 gives 360 degrees, index 12, which wraps to 0 so the
        // tables stay in range.
        int idx = angle / 30;
        if (idx == 12) {
            idx = 0;
        }

        int frame = this.angleIndex[idx];
        byte size = this.sizeIndex[idx];
        SpriteSheet hand = isMinute ? this.minuteHand : this.hourHand;
        hand.drawFrame(g, frame, x, y, 0, size);
    }

    /**
     * With SequenceEntry active and this trainer active, key -7 or any key mapped to 8 except 53
     * goes to session.updateState. Key -6 deletes a typed digit, or does nothing when none is
     * typed. Every other key goes to the entry. Without an active entry, keys go to the session.
     */
    public final void onKey(int keyCode) {
        if (SequenceEntry.active) {
            if (this.active) {
                if (keyCode == -7 || 8 == this.midlet.gameScreen.mapKeyCode(keyCode) && keyCode != 53) {
                    midlet.menuScreen.session.updateState();
                    return;
                }

                if (keyCode != -6) {
                    this.midlet.sequenceEntry.onKey(keyCode);
                    return;
                }

                if (SequenceEntry.hasEntry) {
                    this.midlet.sequenceEntry.backspace();
                    return;
                }

                if (this.mode == 2) {
                    return;
                }
            }
        } else {
            midlet.menuScreen.session.onKey(keyCode);
        }

    }

    private byte[] currentPattern() {
        return this.paletteTable.paragraphs[this.paletteIndex];
    }

    // descarta horas con las agujas superpuestas o con la horaria cerca de las 3 o de las 9
    private static boolean isRejectedTime(int angle) {
        boolean rejected = false;
        // The argument is a time in minutes, converted as in paintClock. Time 0 has both hands at
        // 0 and is rejected. Time 65 gives hour 32 and minute 30, only 2 apart, so it is rejected.
        int hourAngle = angle >> 1;
        int minuteAngle = angle % 60 * 6;
        if (Math.abs(hourAngle - minuteAngle) < 30) {
            rejected = true;
        }

        // The excluded bands are uneven: hour angles 75..105 and 240..300, roughly 2:30 to 3:30
        // and 8:00 to 10:00, so 180 (3:00) is rejected.
        if (Math.abs(hourAngle - 90) < 16 || Math.abs(hourAngle - 270) < 31) {
            rejected = true;
        }

        return rejected;
    }
}
