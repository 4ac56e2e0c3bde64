/*
 * Runs the trainer's menus and its training sessions as one state machine keyed by screenState.
 * handleKey routes each key to a per-state action. A screen change goes through setState, which
 * stores pendingState and raises the GameCanvas transition flags; restoreState later commits that
 * state and runs enterState to set it up, while paintScreen draws whichever state is current. Four
 * profile slots are kept in records offset by 3, 7, 11 and 15 plus the slot index (name, best
 * scores and two timestamps), with record 2 holding the chosen slot. A test run builds exercise
 * screens through openScreen, and finishTest moves through them and merges the session scores into
 * the stored bests.
 */
package trainer;

import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * States seen in this class: 0 and 1 come first and only accept key code 53, 2 is the main menu,
 * 12 is the profile list, 14 picks a mode, 13 picks an exercise, 10 starts a test, 6 shows profile
 * details, 15 and 16 are name entry, and 17 to 20 drive the thumbnail carousel.
 */
final class TrainingScreen {
    private final PMIDlet midlet;
    /**
     * Index of the highlighted main-menu entry in labels and enabled; moveNext and movePrevious
     * only stop on enabled entries.
     */
    public int selected = 1;
    /**
     * Text for the nine main-menu entries; entries 4 and 5 are replaced at paint time by labelFor,
     * which follows the stored on/off flags.
     */
    private byte[][] labels = new byte[9][];
    public boolean[] enabled = new boolean[9];
    /**
     * Current state used by paint and key handling; pendingState holds the target chosen by
     * setState until restoreState copies it across.
     */
    private int screenState = 0;
    private int pendingState = 0;
    /**
     * Test mode picked on screen 14: 0 goes through the exercise picker, 1 chooses one
     * weighted-random exercise per round, 2 walks the exercises in order starting at cursor 0.
     */
    public int mode = 0;
    /**
     * Exercise index 0 to 8 for the current test; openScreen reads -1 as "choose by mode" and then
     * stores the transposed index it actually opened.
     */
    public int cursor = 0;
    /**
     * Round 0 to 2 in mode 1; each round selects from the block of three exercises at round * 3.
     */
    public int round = 0;
    /**
     * Y of the highlight box on screen 14, recalculated from mode whenever mode changes.
     */
    private int listY = 0;
    /**
     * Current x of the scrolling label on screen 14; it drops by scrollSpeed on each paint and
     * goes back to 240 once the text has left the screen.
     */
    private int scrollX = 240;
    private int scrollSpeed = 1;
    private byte[] sliderLabel;
    private byte[][] buttonLabels = new byte[3][];
    /**
     * Reference score for each exercise; it sets the pick weights in mode 1 and is the divisor for
     * the group percentages shown in saveProfile.
     */
    private static final int[] targets;
    private static final int[] zeros;
    /**
     * Scores of the running session, indexed by exercise; recordScore fills it and finishTest
     * keeps the higher of it and the stored best for each exercise.
     */
    public static int[] scores;
    private static final byte[] catFrameWidths;
    private static final byte[] catFrameHeights;
    public final SpriteSheet catSprite = new SpriteSheet("cat", 3, 3, 32, 32,
            TrainingScreen.catFrameWidths, TrainingScreen.catFrameHeights, false, null);
    /**
     * Splash index for states 0 to 4; restoreState falls back to 2 for any state past the table's
     * end.
     */
    public static final byte[] stateToCommand;
    /**
     * Names of the four profile slots as read from records 3 to 6, or the placeholder text when a
     * slot is empty.
     */
    private byte[][] optionTexts = new byte[4][10];
    /**
     * True for a slot that holds a profile; this decides whether choosing it opens the details or
     * starts name entry.
     */
    private boolean[] optionEnabled = new boolean[4];
    private int optionIndex = 0;
    private int optionY = 0;
    /**
     * True while screen 12 asks the user to confirm deleting the highlighted profile.
     */
    private boolean confirming = false;
    /**
     * Highest exercise index; the picker wraps between 0 and this value.
     */
    private int maxIndex = 8;
    public TrainingScreen2 session = null;
    public MentalMathScreen mentalMathScreen = null;
    public TargetGame targetGame = null;
    public NumberMemoryGame numberMemoryGame = null;
    public ClockTrainer clockTrainer = null;
    public MemoryTrioView memoryTrioView = null;
    public LightGridScreen lightGridScreen = null;
    public TrainingSequenceView trainingSequenceView = null;
    public MathPuzzle mathPuzzle = null;
    public CubeView cubeView = null;
    public static boolean testing = false;
    /**
     * Pixel shift of the carousel strip on screen 20, always brought back into [0, stripWidth / 2)
     * after it changes.
     */
    private int scrollOffset = 0;
    /**
     * Carousel index whose centre sits in the middle slot on the last paint, or -1 if none does.
     */
    public int hoverIndex;
    /**
     * Carousel index the strip is steering to the centre; -1000 means no target, and the strip
     * then drifts one pixel on each paint.
     */
    public int focusIndex = -1000;
    /**
     * Dictionary paragraph used as the left soft label on screen 20; onSelect resets it to 15 and
     * moveNext on screen 11 sets it to 62.
     */
    public static byte headerKey = 15;
    /**
     * Second thumbnail, kept separately because screen 20 takes the width and height of every
     * thumbnail from this one.
     */
    private static Image thumbImage = null;
    public Image[] thumbs;
    
    /**
     * Loads the carousel thumbnails and fills the main-menu entries from the dictionary; the
     * labels must be ready before any paint of state 2.
     */
    TrainingScreen(PMIDlet midlet) {
        try {
            Image.createImage("/trainer/png/log_" + "lor" + ".png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            // An IOException is only printed, so any thumbnail after the failing one stays null.
            thumbs = new Image[3];
            thumbs[0] = Image.createImage("/trainer/png/th0.png");
            thumbs[1] = thumbImage = Image.createImage("/trainer/png/th1.png");
            thumbs[2] = Image.createImage("/trainer/png/th2.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        this.midlet = midlet;
        // Menu entry 1 gets paragraph 0 and entry 0 gets paragraph 1; the order of entries does
        // not follow the order of paragraphs.
        labels[1] = this.midlet.dictionary.getParagraph((byte)0);
        enabled[1] = true;
        labels[0] = this.midlet.dictionary.getParagraph((byte)1);
        enabled[0] = true;
        labels[2] = this.midlet.dictionary.getParagraph((byte)2);
        enabled[2] = true;
        labels[3] = this.midlet.dictionary.getParagraph((byte)3);
        // Entry 3 starts disabled, so the menu skips it unless something else turns it on.
        enabled[3] = false;
        labels[4] = this.midlet.dictionary.getParagraph((byte)4);
        // Entries 4 and 5 start enabled only if the midlet reports sound and vibration support.
        enabled[4] = this.midlet.soundEnabled;
        labels[5] = this.midlet.dictionary.getParagraph((byte)6);
        enabled[5] = this.midlet.vibrateEnabled;
        labels[6] = this.midlet.dictionary.getParagraph((byte)8);
        enabled[6] = true;
        labels[7] = this.midlet.dictionary.getParagraph((byte)18);
        // Entry 7 is offered only when the midlet has a portal URL.
        enabled[7] = PMIDlet.portalUrl != null;
        labels[8] = this.midlet.dictionary.getParagraph((byte)9);
        enabled[8] = true;
    }
    
    /**
     * Reads the saved slot index from record 2; -1 means no profile is chosen, so entry 0 is
     * disabled and the menu opens on entry 1 instead.
     */
    public final void loadSelection() {
        PMIDlet.lastChoice = RecordStoreHelper.readBytes(2)[0];
        if (PMIDlet.lastChoice != -1) {
            this.selected = 0;
            this.enabled[0] = true;
        } else {
            this.selected = 1;
            this.enabled[0] = false;
        }
        this.midlet.gameScreen.timer.countdownActive = false;
    }
    
    /**
     * Runs once each time restoreState commits a state, to prepare that screen; states with no
     * case here need no setup.
     */
    private void enterState(int i) {
        switch (i) {
            // About screen: plays a sound and loads the "about" text into sequenceEntry along with
            // a logo sheet built from the frame-size arrays given here.
            case 5: {
                midlet.gameScreen.timer.delayMs = 25;
                midlet.soundPlayer.playOnce((byte) 1);
                byte[] logoChars = {(byte)'l', (byte)']'};
                byte[] logoWidths = {(byte)'$', (byte)'\u0016'};
                SpriteSheet logoSheet = new SpriteSheet("logo", 2, 1, 0, 0, logoChars, logoWidths, false, null);
                midlet.sequenceEntry.loadSlots("about", 53, 219, 200, 214, logoSheet, (byte)17, 10, 20, false);
                break;
            }
            // Profile detail: turns entry 0 back on when a profile is chosen, leaves test mode,
            // frees the session, and then saveProfile fills in the detail text.
            case 6: {
                if (PMIDlet.lastChoice != -1) {
                    this.enabled[0] = true;
                    this.selected = 0;
                }
                testing = false;
                // If session is still null, the NullPointerException is a RuntimeException and
                // this catch absorbs it, so saveProfile still runs.
                try {
                    session.releaseItems();
                    System.gc();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                saveProfile();
                break;
            }
            case 3: {
                midlet.sequenceEntry.loadSlots("help", 53, 0, 200, 214, null, (byte)1, 10, 20, true);
                break;
            }
            // Main menu: does the same test cleanup as state 6, then clears
            // SequenceEntry.initialized so the text view rebuilds when it is next used.
            case 2: {
                testing = false;
                if (PMIDlet.lastChoice != -1) {
                    this.selected = 0;
                    this.enabled[0] = true;
                }
                try {
                    session.releaseItems();
                    System.gc();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                SequenceEntry.initialized = false;
                midlet.soundPlayer.playTrack((byte)0, 0);
                break;
            }
            // Mode choice: loads the three mode names, places the box over the current mode, and
            // resets the scroll of the mode description.
            case 14: {
                GameCanvas.fadeActive = true;
                this.buttonLabels[0] = midlet.dictionary.getParagraph((byte)39);
                this.buttonLabels[1] = midlet.dictionary.getParagraph((byte)40);
                this.buttonLabels[2] = midlet.dictionary.getParagraph((byte)41);
                // With frameHeight h the step is (180 - h) / 3 in integer division; when h is 16
                // that is 54, so mode 1 puts the box at 120 + 54 - 6 = 168.
                this.listY = 120 + (320 - (120 + GameCanvas.fontSmall.frameHeight + 20)) / 3 * this.mode - 6;
                this.sliderLabel = midlet.dictionary.getParagraph((byte)(39 + this.mode + 3));
                this.scrollX = 240;
                break;
            }
            // Exercise picker: starts again from exercise 0 and round 0.
            case 13: {
                GameCanvas.clearSprites();
                GameCanvas.fadeActive = true;
                this.cursor = 0;
                this.round = 0;
                break;
            }
            // Test start: opens new zeroed session scores, loads the profile's stored bests from
            // record 7 + slot and writes the current time to record 15 + slot.
            case 10: {
                try {
                    GameCanvas.clearSprites();
                    this.round = 0;
                    this.scores = new int[zeros.length];
                    PMIDlet.scores = RecordStoreHelper.readColors((byte)(7 + PMIDlet.lastChoice), 9);
                    PMIDlet.saveSlotB = midlet.sequenceEntry.encodeTime(new Date());
                    RecordStoreHelper.writeBytes((byte)(15 + PMIDlet.lastChoice), PMIDlet.saveSlotB);
                    // Modes 1 and 2 let openScreen choose the first exercise, while mode 0 keeps
                    // the one picked on screen 13.
                    if (this.mode != 0) {
                        this.cursor = -1;
                    }
                    try {
                        openScreen(this.cursor);
                    } catch (Exception e) {
                        // ignored; the test still starts
                    }
                    // If openScreen failed and left session null, reset throws and the outer catch
                    // logs it before testing becomes true.
                    session.reset();
                    testing = true;
                } catch (Exception e) {
                    SequenceEntry.log("excep en postpulsatecla iniciando prueba: " + e);
                }
                break;
            }
            // Profile list: highlights the chosen slot (or slot 0 when none is chosen) and reads
            // each slot's name record.
            case 12: {
                this.optionIndex = PMIDlet.lastChoice != -1 ? PMIDlet.lastChoice : 0;
                this.confirming = false;
                for (int k = 0; k < 4; k++) {
                    this.optionTexts[k] = RecordStoreHelper.readBytes((byte)(3 + k));
                    this.optionEnabled[k] = true;
                    // A name whose first byte is zero marks an empty slot, which shows the
                    // placeholder paragraph 12 and counts as disabled.
                    if (this.optionTexts[k][0] == 0) {
                        this.optionTexts[k] = midlet.dictionary.getParagraph((byte)12);
                        this.optionEnabled[k] = false;
                    }
                }
                // Each of the four rows is (247 - h) / 4 pixels high; when h is 16 that is 57, so
                // slot 2 puts the box at 53 + 114 - 6 = 161.
                this.optionY = 53 + (320 - (53 + GameCanvas.fontSmall.frameHeight + 20)) / this.optionTexts.length * this.optionIndex - 6;
                break;
            }
        }
    }
    
    /**
     * Works out which exercise to open and builds its screen; cursor only takes the new index if
     * nothing throws, because every exception is swallowed.
     */
    private final void openScreen(int i) {
        try {
            // An explicit index 0 to 8 is read column-major: 1 becomes 3 and 5 becomes 7 (i / 3 =
            // 1 and i % 3 = 2 give 2 * 3 + 1), the same mapping paintScreen uses on screen 13.
            if (i >= 0 && i <= 8) {
                // swap row and column of the 3x3 test grid
                int j = i / 3;
                int k = i % 3;
                i = k * 3 + j;
            } else if (this.mode == 1) {
                int score0 = PMIDlet.scores[this.round * 3];
                int score1 = PMIDlet.scores[this.round * 3 + 1];
                int score2 = PMIDlet.scores[this.round * 3 + 2];
                int weight0 = 100 - score0 * 100 / targets[this.round * 3];
                int weight1 = 100 - score1 * 100 / targets[this.round * 3 + 1];
                int weight2 = 100 - score2 * 100 / targets[this.round * 3 + 2];
                // weaker results are more likely to be picked
                int roll = PMIDlet.randomInRange(0, weight0 + weight1 + weight2);
                // The roll is laid against the running totals: with weights 50, 100, 100, a roll
                // below 50 picks 0, below 150 picks 1, and anything higher picks 2.
                int pick = roll < weight0 ? 0 : roll < weight0 + weight1 ? 1 : 2;
                i = this.round * 3 + pick;
            } else if (this.mode == 2) {
                // Mode 2 starts at exercise 0 when handed -1; after that finishTest has already
                // advanced cursor.
                if (this.cursor == -1) {
                    this.cursor = 0;
                }
                i = this.cursor;
            }
            try {
                // The old session is dropped before the gc call so its memory can be reclaimed
                // before a new one is allocated.
                if (session != null) {
                    session = null;
                }
                System.gc();
            } catch (RuntimeException e) {
                SequenceEntry.log("petando al limpiar prueba");
                e.printStackTrace();
            }
            session = new TrainingScreen2();
            // Only the matching exercise field gets a new screen; the other fields keep their
            // earlier instances.
            switch (i) {
                case 0: {
                    mentalMathScreen = new MentalMathScreen(midlet);
                    break;
                }
                case 1: {
                    clockTrainer = new ClockTrainer(midlet);
                    break;
                }
                case 2: {
                    mathPuzzle = new MathPuzzle(midlet);
                    break;
                }
                case 3: {
                    lightGridScreen = new LightGridScreen(midlet);
                    break;
                }
                case 4: {
                    memoryTrioView = new MemoryTrioView(midlet);
                    break;
                }
                case 5: {
                    numberMemoryGame = new NumberMemoryGame(midlet);
                    break;
                }
                case 6: {
                    cubeView = new CubeView(midlet);
                    break;
                }
                case 7: {
                    targetGame = new TargetGame(midlet);
                    break;
                }
                case 8: {
                    trainingSequenceView = new TrainingSequenceView(midlet);
                    break;
                }
            }
            this.cursor = i;
        } catch (Exception e) {
            // ignored
        }
    }
    
    /**
     * While SequenceEntry is active, every key goes to text entry: -7 confirms via onSelect, -6
     * deletes, and the rest are passed on to it. Every path ends with a repaint.
     */
    public final void handleKey(int i) {
        if (SequenceEntry.active) {
            if (i == -7) {
                onSelect();
            } else if (i == -6) {
                midlet.sequenceEntry.backspace();
            } else {
                midlet.sequenceEntry.onKey(i);
            }
        } else {
            switch (screenState) {
                case 0: {
                    // Key code 53 (the number-5 key) is the only key that leaves the first screen;
                    // it goes through setState, so state 1 gets a transition.
                    if (53 == i) {
                        setState((byte)1);
                        midlet.gameScreen.timer.countdownActive = false;
                        midlet.gameScreen.timer.delayMs = 25;
                    }
                    break;
                }
                case 1: {
                    if (53 == i) {
                        midlet.gameScreen.timer.countdownActive = false;
                        midlet.gameScreen.timer.delayMs = 25;
                        // Goes to the main menu directly, with no transition and no call to
                        // enterState, so the music that enterState(2) would start is started here.
                        screenState = 2;
                        midlet.soundPlayer.playTrack((byte)0, 0);
                    }
                    break;
                }
                default: {
                    // Number keys 6, 4, 5, 2 and 8 (codes 54, 52, 53, 50, 56) act like mapped
                    // codes 5, 2, 8, 1 and 6 in that order; -7 and -6 are select and back.
                    if (i == -7) {
                        onSelect();
                    } else if (5 == midlet.gameScreen.mapKeyCode(i) || 54 == i) {
                        moveNext();
                    } else if (i == -6) {
                        onBack();
                    } else if (2 == midlet.gameScreen.mapKeyCode(i) || 52 == i) {
                        movePrevious();
                    } else if (53 == i || 8 == midlet.gameScreen.mapKeyCode(i)) {
                        onSelect();
                    } else if (50 == i || 1 == midlet.gameScreen.mapKeyCode(i)) {
                        increaseValue();
                    } else if (6 == midlet.gameScreen.mapKeyCode(i) || 56 == i) {
                        decreaseValue();
                    }
                    break;
                }
            }
        }
        midlet.gameScreen.repaint();
    }

    /**
     * Chooses an on/off label: paragraphs 4/5 for the sound entry and 6/7 for the vibration entry.
     */
    private final byte[] labelFor(boolean on, boolean isSound) {
        if (isSound) {
            return midlet.dictionary.getParagraph(on ? (byte)4 : (byte)5);
        }
        return midlet.dictionary.getParagraph(on ? (byte)6 : (byte)7);
    }

    private final void moveNext() {
        switch (screenState) {
            // On the mode screen this calls increaseValue, which moves to the previous mode.
            case 14: {
                increaseValue();
                break;
            }
            case 13: {
                // Wraps from maxIndex back to 0.
                this.cursor = this.cursor < this.maxIndex ? this.cursor + 1 : 0;
                break;
            }
            case 2: {
                // Skips disabled entries; it always stops because entries 1, 2, 6 and 8 are set
                // true in the constructor and this class never clears them.
                do {
                    if (++this.selected == this.enabled.length) {
                        this.selected = 0;
                    }
                } while (!this.enabled[this.selected]);
                break;
            }
            case 3: {
                break;
            }
            case 20: {
                // Sets the carousel target one past the hovered thumbnail; paintScreen then slides
                // the strip toward it.
                this.focusIndex = this.hoverIndex + 1;
                break;
            }
            case 11: {
                // Switches the carousel's left label and jumps straight to state 18 without a
                // transition.
                headerKey = 62;
                this.screenState = 18;
                break;
            }
            case 17:
            case 18:
            case 19: {
                try {
                    // A failing sound is only printed, so the portal still opens.
                    midlet.soundPlayer.playOnce((byte)100);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                midlet.openPortal();
                break;
            }
        }
    }

    private final void movePrevious() {
        switch (screenState) {
            case 13: {
                if (this.cursor > 0) {
                    --this.cursor;
                } else {
                    // Wraps from 0 to maxIndex.
                    this.cursor = this.maxIndex;
                }
                break;
            }
            case 2: {
                do {
                    if (--this.selected < 0) {
                        this.selected = this.enabled.length - 1;
                    }
                } while (!this.enabled[this.selected]);
                break;
            }
            // Every one of these sub-screens goes back to the main menu through a normal
            // transition.
            case 3:
            case 4:
            case 5:
            case 6:
            case 11:
            case 14:
            case 17: {
                setState((byte)2);
                break;
            }
            case 20: {
                this.focusIndex = this.hoverIndex - 1;
                break;
            }
            // In state 18 this key leaves the application.
            case 18: {
                midlet.exitApp();
                break;
            }
        }
    }

    private final void increaseValue() {
        switch (screenState) {
            // Moves to the previous mode with a floor of 0, then places the box and restarts the
            // scrolling label as enterState(14) does.
            case 14: {
                if (this.mode > 0) {
                    --this.mode;
                }
                this.listY = 120 + (320 - (120 + GameCanvas.fontSmall.frameHeight + 20)) / 3 * this.mode - 6;
                this.sliderLabel = midlet.dictionary.getParagraph((byte)(39 + this.mode + 3));
                this.scrollX = 240;
                break;
            }
            // Sets the number-2 key code on TimerThread.pendingKey rather than acting on it here.
            case 3:
            case 6: {
                TimerThread.pendingKey = 50;
                break;
            }
            case 15:
            case 16: {
                if (SequenceEntry.layoutReady) {
                    midlet.sequenceEntry.moveUp();
                    break;
                }
                break;
            }
            // With the row popup open, the key moves within its rows; otherwise the slot index
            // wraps from 0 to 3 (set to 4, then decremented).
            case 12: {
                if (SequenceEntry.layoutReady) {
                    midlet.sequenceEntry.moveUp();
                } else {
                    this.optionIndex = this.optionIndex > 0 ? this.optionIndex : this.optionEnabled.length;
                    --this.optionIndex;
                    this.optionY = 53 + (320 - (53 + GameCanvas.fontSmall.frameHeight + 20)) / this.optionTexts.length * this.optionIndex - 6;
                }
                break;
            }
        }
    }

    private final void decreaseValue() {
        switch (screenState) {
            // Moves to the next mode with a ceiling of 2 and updates the box and label the same
            // way.
            case 14: {
                if (this.mode < 2) {
                    ++this.mode;
                }
                this.listY = 120 + (320 - (120 + GameCanvas.fontSmall.frameHeight + 20)) / 3 * this.mode - 6;
                this.sliderLabel = midlet.dictionary.getParagraph((byte)(39 + this.mode + 3));
                this.scrollX = 240;
                break;
            }
            case 3:
            case 6: {
                // Sets the number-8 key code on TimerThread.pendingKey rather than acting on it
                // here.
                TimerThread.pendingKey = 56;
                break;
            }
            case 15:
            case 16: {
                if (SequenceEntry.layoutReady) {
                    midlet.sequenceEntry.moveDown();
                    break;
                }
                break;
            }
            case 12: {
                if (SequenceEntry.layoutReady) {
                    midlet.sequenceEntry.moveDown();
                } else {
                    // Wraps from slot 3 back to slot 0.
                    this.optionIndex = this.optionIndex < this.optionEnabled.length - 1 ? this.optionIndex + 1 : 0;
                    this.optionY = 53 + (320 - (53 + GameCanvas.fontSmall.frameHeight + 20)) / this.optionTexts.length * this.optionIndex - 6;
                }
                break;
            }
        }
    }

    /**
     * Back-key handling; on the sub-screens it clears sprites and then returns to the main menu
     * through movePrevious.
     */
    private final void onBack() {
        switch (this.screenState) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 11:
            case 14:
            case 17: {
                GameCanvas.clearSprites();
                this.movePrevious();
                break;
            }
            case 13: {
                this.setState((byte)14);
                break;
            }
            case 20: {
                // Maps partnerId back to the state that opened the carousel (0 to 17, 1 to 18, 2
                // to 19) and handles back for that state: 17 returns to the menu, 18 exits and 19
                // goes to state 1.
                this.screenState = PMIDlet.partnerId == 2 ? 19 : (PMIDlet.partnerId == 0 ? 17 : (PMIDlet.partnerId == 1 ? 18 : this.screenState));
                this.onBack();
                break;
            }
            case 18: {
                midlet.exitApp();
                break;
            }
            case 19: {
                this.screenState = 1;
                midlet.gameScreen.timer.countdownActive = false;
                midlet.gameScreen.timer.delayMs = 25;
                break;
            }
            case 12: {
                // First cancels a pending delete, then opens the action popup, and on a third
                // press closes the popup again.
                if (this.confirming) {
                    this.confirming = false;
                } else if (!SequenceEntry.layoutReady) {
                    ParagraphDictionary paragraphDictionary = new ParagraphDictionary(SequenceEntry.menuNames[0], false);
                    // The popup rows are read as 0 create, 1 details, 2 rename, 3 delete and 4
                    // menu by selectOption; row 4 always starts disabled, a filled slot disables
                    // create, and an empty slot disables details, rename and delete.
                    boolean[] rowsEnabled = new boolean[]{true, true, true, true, false};
                    if (this.optionEnabled[this.optionIndex]) {
                        rowsEnabled[0] = false;
                    } else {
                        rowsEnabled[1] = false;
                        rowsEnabled[2] = false;
                        rowsEnabled[3] = false;
                    }
                    midlet.sequenceEntry.setRows(paragraphDictionary.paragraphs, rowsEnabled, true);
                } else {
                    SequenceEntry.layoutReady = false;
                }
                break;
            }
        }
    }

    /**
     * Makes optionIndex the chosen profile, saves it to record 2, loads that profile's records
     * into PMIDlet and fills the detail layout with its timestamps and per-group totals.
     */
    private final void saveProfile() {
        midlet.sequenceEntry.loadSlots("detalle", 53, 0, 200, 214, this.catSprite, (byte)0, 10, 20, true);
        PMIDlet.lastChoice = (byte)this.optionIndex;
        RecordStoreHelper.writeBytes((byte)2, new byte[]{PMIDlet.lastChoice});
        PMIDlet.saveSlotC = RecordStoreHelper.readBytes((byte)(3 + PMIDlet.lastChoice));
        PMIDlet.scores = RecordStoreHelper.readColors((byte)(7 + PMIDlet.lastChoice), 9);
        PMIDlet.saveSlotA = RecordStoreHelper.readBytes((byte)(11 + PMIDlet.lastChoice));
        PMIDlet.saveSlotB = RecordStoreHelper.readBytes((byte)(15 + PMIDlet.lastChoice));
        midlet.sequenceEntry.slots[1] = PMIDlet.saveSlotC;
        midlet.sequenceEntry.slots[2] = GameCanvas.concatBytes(midlet.sequenceEntry.slots[2],
                SequenceEntry.formatClock(PMIDlet.saveSlotA), false);
        midlet.sequenceEntry.slots[3] = GameCanvas.concatBytes(midlet.sequenceEntry.slots[3],
                SequenceEntry.formatClock(PMIDlet.saveSlotB), false);
        int[] obtainedPerGroup = new int[3];
        int[] percentPerGroup = new int[3];
        int[] maxPerGroup = new int[3];
        // Exercises 0-2, 3-5 and 6-8 form three groups, and each group's total is compared against
        // the sum of its targets.
        int[] groupOf = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2};
        for (int i = 0; i < obtainedPerGroup.length; ++i) {
            obtainedPerGroup[i] = 0;
            maxPerGroup[i] = 0;
        }
        for (int i = 0; i < 9; ++i) {
            obtainedPerGroup[groupOf[i]] += PMIDlet.scores[i];
            // The group maximums are 32500, 26600 and 26500, so the division below never gets a
            // zero divisor.
            maxPerGroup[groupOf[i]] += targets[i];
        }
        int i = 0;
        while (i < 3) {
            // Example: group 0 bests of 7000, 3750 and 5500 add up to 16250, and 16250 * 100 /
            // 32500 gives 50.
            percentPerGroup[i] = obtainedPerGroup[i] * 100 / maxPerGroup[i];
            ++i;
        }
        byte[] digits0 = GameCanvas.numberToDigits(obtainedPerGroup[0], 1);
        byte[] digits1 = GameCanvas.numberToDigits(obtainedPerGroup[1], 1);
        byte[] digits2 = GameCanvas.numberToDigits(obtainedPerGroup[2], 1);
        byte[] pct0 = GameCanvas.numberToDigits(percentPerGroup[0], 1);
        byte[] pct1 = GameCanvas.numberToDigits(percentPerGroup[1], 1);
        byte[] pct2 = GameCanvas.numberToDigits(percentPerGroup[2], 1);
        // The same one-byte suffix is added after each percentage.
        byte[] suffix = new byte[]{63};
        pct0 = GameCanvas.concatBytes(pct0, suffix, false);
        pct1 = GameCanvas.concatBytes(pct1, suffix, false);
        pct2 = GameCanvas.concatBytes(pct2, suffix, false);
        // Each group's total and percentage go into a pair of slots in the detail layout: 8/9,
        // 12/13 and 16/17.
        midlet.sequenceEntry.slots[8] = GameCanvas.concatBytes(midlet.sequenceEntry.slots[8], digits0, false);
        midlet.sequenceEntry.slots[9] = GameCanvas.concatBytes(midlet.sequenceEntry.slots[9], pct0, false);
        midlet.sequenceEntry.slots[12] = GameCanvas.concatBytes(midlet.sequenceEntry.slots[12], digits1, false);
        midlet.sequenceEntry.slots[13] = GameCanvas.concatBytes(midlet.sequenceEntry.slots[13], pct1, false);
        midlet.sequenceEntry.slots[16] = GameCanvas.concatBytes(midlet.sequenceEntry.slots[16], digits2, false);
        midlet.sequenceEntry.slots[17] = GameCanvas.concatBytes(midlet.sequenceEntry.slots[17], pct2, false);
        System.out.println("detalles de perfil OK");
    }
    
    /**
     * Draws the mode-choice screen; on the first paint after fadeActive is set it clears the
     * sprites and spawns the title sprite.
     */
    private final void paintDetail(Graphics graphics) {
        if (GameCanvas.fadeActive) {
            GameCanvas.fadeActive = false;
            GameCanvas.clearSprites();
            GameCanvas.spawnSprite(120, -50, 120, 31, -1, this.midlet.dictionary.getParagraph((byte)38), 14540253, (byte)16, 18);
        }
        GameCanvas.drawLines(graphics, this.buttonLabels, 120, 120, (byte)16, GameCanvas.fontSmall);
        int i = this.listY;
        int j = GameCanvas.fontSmall.frameHeight + 12;
        graphics.setColor(11184810);
        graphics.drawRect(40, i, 160, j);
        GameCanvas.drawText(graphics, this.sliderLabel, this.scrollX, 267, (byte)2, GameCanvas.fontBold);
        int k = GameCanvas.measureWidth(this.sliderLabel, GameCanvas.fontSmall);
        // scroll the label leftwards and restart once it has left the screen
        this.scrollX = this.scrollX + k < 0 ? 240 : this.scrollX - this.scrollSpeed;
        byte[] secondLabel = this.midlet.dictionary.getParagraph((byte)14);
        GameCanvas.drawLabels(graphics, this.midlet.dictionary.getParagraph((byte)15), secondLabel);
    }

    /**
     * Draws the profile list, or the delete confirmation when confirming is set.
     */
    private final void paintOptions(Graphics graphics) {
        GameCanvas.drawLines(graphics, this.optionTexts, 120, 53, (byte)16, GameCanvas.fontSmall);
        int i = this.optionY;
        int j = GameCanvas.fontSmall.frameHeight + 12;
        if (this.confirming) {
            graphics.setColor(88, 88, 88);
            graphics.fillRect(40, 120, 160, 80);
            // The confirmation text is paragraph 37 followed by the name of the highlighted
            // profile.
            GameCanvas.drawPagedText(graphics, GameCanvas.concatBytes(this.midlet.dictionary.getParagraph((byte)37),
                    this.optionTexts[this.optionIndex], false), 120, 126, 160, 267, GameCanvas.fontSmall.frameHeight, (byte)16, GameCanvas.fontPlain, false, false);
            byte[] firstLabel = this.midlet.dictionary.getParagraph((byte)15);
            byte[] secondLabel = this.midlet.dictionary.getParagraph((byte)14);
            GameCanvas.drawLabels(graphics, firstLabel, secondLabel);
        } else {
            this.midlet.sequenceEntry.paint(graphics);
            graphics.setColor(14540253);
            byte[] secondLabel = this.midlet.dictionary.getParagraph((byte)29);
            // A filled slot draws a grey box and shows the right-hand label that goes with opening
            // a profile; an empty slot keeps the lighter colour and paragraph 29.
            if (this.optionEnabled[this.optionIndex]) {
                graphics.setColor(11184810);
                secondLabel = this.midlet.dictionary.getParagraph((byte)31);
            }
            graphics.drawRect(40, i, 160, j);
            byte[] firstLabel = this.midlet.dictionary.getParagraph((byte)30);
            GameCanvas.drawLabels(graphics, firstLabel, secondLabel);
        }
    }
    
    /**
     * Acts on select: on the main menu it opens the screen for the highlighted entry, and
     * elsewhere it moves on or confirms according to the state.
     */
    private final void onSelect() {
        if (screenState == 2) {
            switch (this.selected) {
                case 0: {
                    this.setState((byte)14);
                    GameCanvas.fadeActive = true;
                    break;
                }
                case 1: {
                    GameCanvas.clearSprites();
                    this.setState((byte)12);
                    break;
                }
                case 5: {
                    // Toggles the second stored flag and saves both flags to record 1 at once;
                    // labelFor shows it as entry 5.
                    PMIDlet.unlocked[1] = !PMIDlet.unlocked[1];
                    RecordStoreHelper.writeBooleans((byte)1, PMIDlet.unlocked);
                    this.midlet.vibrateIfEnabled();
                    break;
                }
                case 2: {
                    this.setState((byte)3);
                    break;
                }
                case 3: {
                    this.setState((byte)4);
                    break;
                }
                case 4: {
                    // Toggles the first stored flag, with a sound when it turns off and music when
                    // it turns on, and saves to record 1.
                    if (PMIDlet.unlocked[0]) {
                        PMIDlet.unlocked[0] = false;
                        midlet.soundPlayer.playOnce((byte)100);
                    } else {
                        PMIDlet.unlocked[0] = true;
                        this.midlet.soundPlayer.playTrack((byte)0, 0);
                    }
                    RecordStoreHelper.writeBooleans((byte)1, PMIDlet.unlocked);
                    break;
                }
                case 8: {
                    this.setState((byte)11);
                    break;
                }
                case 6: {
                    this.setState((byte)5);
                    break;
                }
                case 7: {
                    this.setState((byte)17);
                    // Restores the default left soft label for the carousel.
                    headerKey = 15;
                    break;
                }
            }
        } else {
            switch (screenState) {
                // These states use the same action as moveNext; for state 3 that action does
                // nothing.
                case 3:
                case 11:
                case 17:
                case 18:
                case 19: {
                    moveNext();
                    break;
                }
                case 13: {
                    GameCanvas.clearSprites();
                    GameCanvas.fadeActive = true;
                    this.setState((byte)10);
                    break;
                }
                case 14: {
                    // Mode 0 goes to the exercise picker first, while modes 1 and 2 start the test
                    // at once.
                    switch (this.mode) {
                        case 0: {
                            GameCanvas.clearSprites();
                            GameCanvas.fadeActive = true;
                            this.setState((byte)13);
                            break;
                        }
                        case 1: 
                        case 2: {
                            GameCanvas.clearSprites();
                            GameCanvas.fadeActive = true;
                            this.setState((byte)10);
                            break;
                        }
                    }
                    break;
                }
                case 20: {
                    this.midlet.openPortal();
                    break;
                }
                case 12: {
                    selectOption();
                    break;
                }
                case 15:
                case 16: {
                    confirmChoice();
                    break;
                }
            }
        }
    }
    
    /**
     * Finishes name entry only if something was entered; new profiles (state 15) also get their
     * creation time written to both timestamp records, and a rename (16) keeps the old times.
     */
    private void confirmChoice() {
        if (SequenceEntry.hasEntry) {
            if (this.screenState == 15) {
                PMIDlet.saveSlotA = this.midlet.sequenceEntry.encodeTime(new Date());
                RecordStoreHelper.writeBytes((byte)(11 + this.optionIndex), PMIDlet.saveSlotA);
                RecordStoreHelper.writeBytes((byte)(15 + this.optionIndex), PMIDlet.saveSlotA);
            }
            PMIDlet.saveSlotC = SequenceEntry.entered;
            RecordStoreHelper.writeBytes((byte)(3 + this.optionIndex), PMIDlet.saveSlotC);
            PMIDlet.lastChoice = (byte)this.optionIndex;
            RecordStoreHelper.writeBytes((byte)2, new byte[]{PMIDlet.lastChoice});
            SequenceEntry.active = false;
            // Sets up main-menu entry 1 and calls onSelect again, which goes back to the profile
            // list through a transition.
            this.screenState = 2;
            this.selected = 1;
            this.onSelect();
        }
    }

    /**
     * Handles select on the profile list: it completes a confirmed delete, carries out the chosen
     * popup row, or opens or creates the highlighted slot.
     */
    private void selectOption() {
        if (this.confirming) {
            // delete the selected profile and clear the current choice
            PMIDlet.lastChoice = -1;
            RecordStoreHelper.writeBytes((byte)2, new byte[]{PMIDlet.lastChoice});
            byte[] entryBytes = new byte[10];
            // Zeroed name, scores and times empty the slot; a name whose first byte is zero is
            // what enterState(12) reads as an empty slot.
            for (int i = 0; i < 10; ++i) {
                entryBytes[i] = 0;
            }
            int[] colors = new int[9];
            for (int i = 0; i < 9; ++i) {
                colors[i] = 0;
            }
            byte[] timeBytes = new byte[6];
            for (int i = 0; i < 6; ++i) {
                timeBytes[i] = 0;
            }
            RecordStoreHelper.writeBytes((byte)(3 + this.optionIndex), entryBytes);
            RecordStoreHelper.writeColors((byte)(7 + this.optionIndex), colors);
            RecordStoreHelper.writeBytes((byte)(11 + this.optionIndex), timeBytes);
            RecordStoreHelper.writeBytes((byte)(15 + this.optionIndex), timeBytes);
            // Sets optionIndex to -1 for the moment; when the profile list is entered again,
            // enterState(12) sets it to 0 because lastChoice is now -1.
            this.optionIndex = PMIDlet.lastChoice;
            this.confirming = false;
            this.screenState = 2;
            this.selected = 1;
            this.enabled[0] = false;
            this.onSelect();
        } else {
            if (SequenceEntry.layoutReady) {
                // Each popup row number leads to one action, in the same order used to build the
                // rows in onBack.
                switch (this.midlet.sequenceEntry.consumeRow()) {
                    case 4: {
                        this.setState((byte)2);
                        break;
                    }
                    case 3: {
                        this.confirming = true;
                        break;
                    }
                    case 2: {
                        this.setState((byte)16);
                        this.midlet.sequenceEntry.start(false, 10);
                        GameCanvas.fadeActive = true;
                        break;
                    }
                    case 1: {
                        this.setState((byte)6);
                        break;
                    }
                    case 0: {
                        this.setState((byte)15);
                        this.midlet.sequenceEntry.start(false, 10);
                        GameCanvas.fadeActive = true;
                        break;
                    }
                }
            } else {
                // With no popup, a filled slot opens its details and an empty slot starts entering
                // a name of up to 10 characters.
                if (this.optionEnabled[this.optionIndex]) {
                    this.setState((byte)6);
                } else {
                    this.setState((byte)15);
                    this.midlet.sequenceEntry.start(false, 10);
                    GameCanvas.fadeActive = true;
                }
            }
        }
    }
    
    /**
     * Requests a screen change: it only records pendingState and raises the transition flags, and
     * screenState stays the same until restoreState runs.
     */
    private void setState(byte state) {
        if (this.pendingState != state || this.screenState != state) {
            this.pendingState = state;
            GameCanvas.transitionDone = true;
            GameCanvas.transitionRequested = true;
            GameCanvas.transitionRunning = false;
            GameCanvas.transitionStep = 0;
        }
    }

    /**
     * Completes a requested change by committing pendingState, choosing the splash from
     * stateToCommand and running the setup for the state.
     */
    public final void restoreState() {
        this.screenState = this.pendingState;
        byte b = 2;
        try {
            // States 5 and up are beyond the table, so the exception leaves b at its default of 2.
            b = stateToCommand[this.screenState];
        } catch (ArrayIndexOutOfBoundsException ex) {
            System.out.println("sp vale " + b);
        }
        this.midlet.gameScreen.setSplash(b);
        this.enterState(this.screenState);
    }

    /**
     * Draws name entry; the right-hand label appears only once some text has been entered.
     */
    private final void paintMenu(Graphics graphics) {
        byte[] secondLabel = null;
        if (GameCanvas.fadeActive) {
            GameCanvas.fadeActive = false;
            GameCanvas.clearSprites();
            GameCanvas.spawnSprite(120, -50, 120, 31, -1, this.midlet.dictionary.getParagraph((byte)34), 14540253, (byte)16, 18);
        }
        this.midlet.sequenceEntry.paint(graphics);
        if (SequenceEntry.hasEntry) {
            secondLabel = this.midlet.dictionary.getParagraph((byte)35);
        }
        byte[] firstLabel = this.midlet.dictionary.getParagraph((byte)36);
        GameCanvas.drawLabels(graphics, firstLabel, secondLabel);
    }
    
    /**
     * Clears the whole 240x320 area to black and draws the current state; states 17 to 19 and 20
     * also change state and scroll values here.
     */
    public final void paintScreen(Graphics graphics) {
        byte[] firstLabel = this.midlet.dictionary.getParagraph((byte)16);
        byte[] secondLabel = this.midlet.dictionary.getParagraph((byte)17);
        this.midlet.gameScreen.timer.countdownActive = false;
        byte[] empty = new byte[]{};
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777215);
        switch (this.screenState) {
            case 0: {
                paintSplash(graphics);
                break;
            }
            case 1: {
                this.midlet.gameScreen.drawSplash(graphics);
                this.midlet.gameScreen.drawHints(graphics);
                break;
            }
            case 2: {
                this.midlet.gameScreen.drawSplash(graphics);
                // Entries 4 and 5 show their current on/off text, and every other entry shows its
                // fixed label.
                byte[] label = this.selected == 4 ? this.labelFor(PMIDlet.unlocked[0], true) : (this.selected == 5 ? this.labelFor(PMIDlet.unlocked[1], false) : this.labels[this.selected]);
                byte[] text = GameCanvas.concatBytes(label, empty, true);
                GameCanvas.drawText(graphics, text, 120, 256, (byte)17, GameCanvas.fontSmall);
                break;
            }
            case 3: {
                this.midlet.gameScreen.drawSplash(graphics);
                this.midlet.sequenceEntry.paint(graphics);
                GameCanvas.drawLabels(graphics, firstLabel, null);
                break;
            }
            case 4: {
                this.midlet.gameScreen.drawSplash(graphics);
                byte[][] columns = new byte[][]{
                    this.midlet.dictionary.getParagraph((byte)21),
                    this.midlet.dictionary.getParagraph((byte)20),
                    this.midlet.dictionary.getParagraph((byte)21),
                    this.midlet.dictionary.getParagraph((byte)20),
                    this.midlet.dictionary.getParagraph((byte)23)};
                byte[] layout = new byte[]{6, 4, 2, 8, 5};
                GameCanvas.drawTable(graphics, columns, layout, 26);
                GameCanvas.drawLabels(graphics, firstLabel, null);
                break;
            }
            case 5: {
                this.midlet.gameScreen.drawSplash(graphics);
                this.midlet.sequenceEntry.paint(graphics);
                GameCanvas.drawLabels(graphics, firstLabel, null);
                break;
            }
            case 6: {
                this.midlet.gameScreen.drawSplash(graphics);
                this.midlet.sequenceEntry.paint(graphics);
                GameCanvas.drawLabels(graphics, firstLabel, null);
                break;
            }
            case 11: {
                this.midlet.gameScreen.drawSplash(graphics);
                byte[] message = this.midlet.dictionary.getParagraph((byte)13);
                GameCanvas.drawText(graphics, message, 120, 160, (byte)17, GameCanvas.fontSmall);
                byte[] leftLabel = this.midlet.dictionary.getParagraph((byte)15);
                byte[] rightLabel = this.midlet.dictionary.getParagraph((byte)14);
                GameCanvas.drawLabels(graphics, leftLabel, rightLabel);
                break;
            }
            case 12: {
                this.midlet.gameScreen.drawSplash(graphics);
                paintOptions(graphics);
                break;
            }
            case 13: {
                this.midlet.gameScreen.drawSplash(graphics);
                if (GameCanvas.fadeActive) {
                    GameCanvas.fadeActive = false;
                    GameCanvas.clearSprites();
                    GameCanvas.spawnSprite(120, -50, 120, 31, -1, this.midlet.dictionary.getParagraph((byte)45), 14540253, (byte)16, 18);
                }
                // Shows exercise cursor with the same column-major mapping as openScreen: cursor 1
                // gives column 1, sprite frame 1, heading 56 and description paragraph 46 + 3.
                int i = this.cursor / 3;
                int j = this.cursor % 3;
                int k = j * 3 + i;
                this.catSprite.drawFrame(graphics, j, 120, 160, 0, (byte)17);
                byte[] text = this.midlet.dictionary.getParagraph((byte)(55 + j));
                GameCanvas.drawText(graphics, text, 120, 160 - this.catSprite.frameHeight, (byte)17, GameCanvas.fontBold);
                text = this.midlet.dictionary.getParagraph((byte)(46 + k));
                GameCanvas.drawText(graphics, GameCanvas.concatBytes(text, empty, true), 120,
                        160 + this.catSprite.frameHeight, (byte)17, GameCanvas.fontSmall);
                GameCanvas.drawLabels(graphics, firstLabel, secondLabel);
                break;
            }
            case 14: {
                this.midlet.gameScreen.drawSplash(graphics);
                this.paintDetail(graphics);
                break;
            }
            case 15:
            case 16: {
                this.midlet.gameScreen.drawSplash(graphics);
                this.paintMenu(graphics);
                break;
            }
            case 17:
            case 18:
            case 19: {
                // Saves which carousel entry state was used as partnerId (17 to 0, 18 to 1, 19 to
                // 2) and moves to state 20 without drawing anything in this frame.
                int i = this.screenState == 17 ? 0 : (this.screenState == 19 ? 2 : (this.screenState == 18 ? 1 : 0));
                PMIDlet.partnerId = i;
                this.screenState = 20;
                break;
            }
            case 20: {
                this.midlet.gameScreen.drawSplash(graphics);
                // Example with 60-pixel thumbnails: a set is 180 wide, repeats is 240 / 180 + 1 =
                // 2, count is 2 * 3 * 2 = 12 and the strip is 720 wide, which puts left at -480 +
                // scrollOffset.
                int width = thumbImage.getWidth();
                int height = thumbImage.getHeight();
                int setWidth = width * thumbs.length;
                int repeats = 240 / setWidth + 1;
                // twice the thumbnails needed to fill the screen, so the strip can wrap around
                int count = repeats * thumbs.length << 1;
                int stripWidth = width * count;
                int top = 320 / 2 - height / 2;
                int left = 240 - stripWidth + this.scrollOffset;
                // With no target the strip moves one pixel right per paint; otherwise it covers
                // half the remaining distance, so with left -480, target 9 and width 60 the centre
                // is at 90 and the offset grows by 15.
                this.scrollOffset = this.focusIndex == -1000 ? this.scrollOffset + 1
                        : this.scrollOffset - ((left + this.focusIndex * width + width / 2 - (240 / 2)) >> 1);
                // Both halves of the strip show the same images, so moving by half its width looks
                // the same, and the target index is shifted by count / 2 to stay on the same
                // picture.
                if (this.scrollOffset >= stripWidth / 2) {
                    this.scrollOffset -= stripWidth / 2;
                    left = 240 - stripWidth + this.scrollOffset;
                    this.focusIndex = this.focusIndex != -1000 ? this.focusIndex + count / 2 : this.focusIndex;
                } else if (this.scrollOffset < 0) {
                    this.scrollOffset += stripWidth / 2;
                    left = 240 - stripWidth + this.scrollOffset;
                    this.focusIndex = this.focusIndex != -1000 ? this.focusIndex - count / 2 : this.focusIndex;
                }
                try {
                    for (int index = 0; index < count; ++index) {
                        int x = left + index * width;
                        // Thumbnails lying wholly outside the screen are not drawn.
                        if (x + width <= -1 || x >= 241) continue;
                        graphics.drawImage(thumbs[index % thumbs.length], x, top, 20);
                    }
                } catch (RuntimeException ex) {
                    System.out.println("petando al pintar thumbs");
                    ex.printStackTrace();
                }
                int focusLeft = 240 / 2 - width / 2;
                int focusRight = 240 / 2 + width / 2;
                if (this.focusIndex != -1000) {
                    // The three-pixel focus frame blinks between two greens and is drawn only
                    // while a target is set.
                    graphics.setColor(GameCanvas.blinkSlow ? 52224 : 65280);
                    graphics.drawRect(240 / 2 - width / 2, top, width, height);
                    graphics.drawRect(240 / 2 - width / 2 - 1, top - 1, width + 2, height + 2);
                    graphics.drawRect(240 / 2 - width / 2 - 2, top - 2, width + 4, height + 4);
                }
                // the thumbnail whose centre lies in the middle slot is the hovered one
                this.hoverIndex = -1;
                int index = 0;
                while (index < count) {
                    int center = left + index * width + width / 2;
                    if (center > focusLeft && center <= focusRight) {
                        this.hoverIndex = index;
                        break;
                    }
                    ++index;
                }
                byte[] text = this.midlet.dictionary.paragraphs[58];
                GameCanvas.drawText(graphics, text, 240 / 2, 53, (byte)17, GameCanvas.fontSmall);
                int textY = top + height + 26;
                // The description follows the hovered picture, taken as hoverIndex modulo the
                // number of thumbnails.
                text = this.midlet.dictionary.getParagraph((byte)(59 + this.hoverIndex % thumbs.length));
                SpriteSheet spriteSheet = GameCanvas.fontSmall;
                byte[] leftArrow = new byte[]{43};
                byte[] rightArrow = new byte[]{42};
                // With no target the arrows blink along with blinkSlow; with a target they stay
                // visible.
                if (this.focusIndex == -1000 && GameCanvas.blinkSlow || this.focusIndex != -1000) {
                    GameCanvas.drawText(graphics, leftArrow, 10, textY, (byte)16, GameCanvas.fontSmall);
                    GameCanvas.drawText(graphics, rightArrow, 240 - 10, textY, (byte)16, GameCanvas.fontSmall);
                }
                GameCanvas.drawPagedText(graphics, text, 240 / 2, textY, 200, 214, 10, (byte)17, spriteSheet, false, false);
                firstLabel = this.midlet.dictionary.getParagraph(headerKey);
                secondLabel = this.midlet.dictionary.getParagraph((byte)14);
                GameCanvas.drawLabels(graphics, firstLabel, secondLabel);
            }
        }
    }
    
    /**
     * Draws splash 0 once and then sets splash 1 for the next draws.
     */
    private final void paintSplash(Graphics graphics) {
        midlet.gameScreen.setSplash((byte)0);
        midlet.gameScreen.drawSplash(graphics);
        midlet.gameScreen.setSplash((byte)1);
    }
    
    /**
     * Stores the finished exercise's score at its index: exercise 0 reads it from its own screen,
     * and the others read the static TrainingScreen2.score.
     */
    public final void recordScore() {
        switch (this.cursor) {
            case 0: {
                this.scores[this.cursor] = this.mentalMathScreen.score;
                break;
            }
            default: {
                this.scores[this.cursor] = TrainingScreen2.score;
                break;
            }
        }
    }
    
    /**
     * Closes the current exercise; flag true abandons the test and goes back to the menu, and
     * otherwise the next exercise opens or the run ends.
     */
    public final void finishTest(boolean flag) {
        SequenceEntry.active = false;
        SequenceEntry.layoutReady = false;
        SequenceEntry.initialized = false;
        GameCanvas.clearSprites();
        if (flag) {
            setState((byte)2);
            return;
        }
        boolean flag2 = true;
        // Mode 1 plays three rounds (0 to 2) and the other modes play exercises up to index 8;
        // flag2 becomes false when none are left.
        if (this.mode == 1) {
            if (this.round < 2) {
                ++this.round;
            } else {
                flag2 = false;
            }
        } else if (this.cursor < 8) {
            ++this.cursor;
        } else {
            flag2 = false;
        }
        if (flag2) {
            openScreen(-1);
            session.reset();
        } else {
            // Keeps the higher of the stored best and this run's score for each exercise, writes
            // them to record 7 + slot and shows the profile details.
            for (int i = 0; i < 9; ++i) {
                PMIDlet.scores[i] = Math.max(PMIDlet.scores[i], scores[i]);
            }
            RecordStoreHelper.writeColors((byte)(7 + PMIDlet.lastChoice), PMIDlet.scores);
            this.optionIndex = PMIDlet.lastChoice;
            setState((byte)6);
        }
    }

    static {
        targets = new int[]{14000, 7500, 11000, 13000, 6000, 7600, 9000, 11000, 6500};
        zeros = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        // scores begins as the shared zero array, and each test start replaces it with a new
        // array.
        scores = zeros;
        catFrameWidths = new byte[]{32, 32, 32};
        catFrameHeights = new byte[]{32, 32, 32};
        // Only states 0 to 4 have entries here; restoreState handles the rest.
        stateToCommand = new byte[]{0, 1, 1, 2, 2};
    }

}
