package trainer;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;

/**
 * Key-sequence entry renderer.
 * Captures and renders a sequence of key presses, and also draws a selectable
 * row list and a scrolling slot viewer.
 * <p>
 * Supports two entry modes:
 * - <b>Digit mode</b>: each key press immediately stores a digit (0-9)
 * - <b>Cycling mode</b>: repeated presses of the same key cycle through that key's glyph group
 */
public final class SequenceEntry {

    // Active sequence state
    public static boolean active = false;
    /**
     * These session fields are static, so all instances share one entry session and buffer;
     * lastKey and lastKeyTime are per instance.
     */
    public static boolean digitMode = false;  // true = digit-only entry, false = glyph group cycling
    /**
     * Index of the cursor in entered; the handlers keep it below maxLength.
     */
    public static int position = 0;
    public static int maxLength = 0;
    /**
     * Index into the current key's row of cycleCommands.
     */
    public static byte cycleIndex = (byte) 0;
    private int lastKey = 0;
    public static boolean hasEntry = false;
    private long lastKeyTime = 0;

    // Entered bytes buffer
    public static byte[] entered = new byte[10];

    // Dynamic date/time values
    private int day;
    private int month;
    private int year;
    private int hour;
    private int minute;
    private int second;

    // Key-to-glyph cycle table, indexed by digit
    private static final byte[][] cycleCommands = { { 100, 0 },
                    { 1, 45, 51 },
                    { 10, 11, 12, 2, 36 },
                    { 13, 14, 15, 3, 37 },
                    { 16, 17, 18, 4, 38 },
                    { 19, 20, 21, 5 },
                    { 22, 23, 24, 41, 6, 39 },
                    { 25, 26, 27, 28, 7 },
                    { 29, 30, 31, 8, 40 },
                    { 32, 33, 34, 35, 9 }
    };

    // Color of the cursor underline
    public static int cursorColor = 0x000000;

    /** Texts of the row lists: player options, pause menu. */
    public static final String[] menuNames = { "sm0", "sm1" };

    /** Set to true by setRows() to indicate the new data is ready to display. */
    public static boolean layoutReady = false;

    // ─── Row list state (row mode) ───────────────────────────────────────────
    private boolean leftAligned = true;
    private byte[][] rows = (byte[][]) null;
    private boolean[] rowEnabled = (boolean[]) null;
    private int selectedRow = 0;
    private int boxWidth = 0;
    private int contentHeight = 0;
    private int boxBottom = 0;
    private int drawY = 0;
    private int scrollStep = 0;
    /** Y offset of the highlighted row within the rows canvas. */
    int highlightY = 0;

    // ─── Row list colors ─────────────────────────────────────────────────────
    public static int backColor = 0x7DB2CC; // row list background
    public static int frameColor = 0x4670; // selected row highlight
    // ─── Slot-based rendering state ───────────────────────────────────────────
    /** Number of slots in the current manifest. */
    private int slotCount = 20;
    /** When true the content scrolls upward by itself and wraps around; no scrollbar is drawn. */
    public static boolean fixedPosition = false;

    /** Current scroll offset in quarter pixels. */
    public static int scrollOffset = 0;
    /** Total content height: all slot heights plus the gaps between them. */
    public static int totalLength = 0;
    /** Width of the scrollbar strip (pixels). */
    public static int cursorWidth = 8;
    /** Color of the scrollbar rail line. */
    public static int lineColor = 0x4670;
    /** Color of the scrollbar thumb while scrolling. */
    public static int idleColor = 0xFFFFFF;
    /** Color of the scrollbar thumb at rest. */
    public static int barColor = 0x4670;

    /** Width of a single slot. */
    private int slotWidth = 0;
    /** Visible viewport height for slots. */
    private int viewHeight = 0;
    /** Y-origin of the slot viewport. */
    private int viewY = 0;
    /** Current scroll velocity (manual scrolling). */
    private int scrollVelocity = 0;
    /** Target scroll offset (used for smooth auto-scroll). */
    private int targetScroll = 0;
    /** Vertical gap between slots. */
    private int slotGap = 0;
    /** Spacing between text lines, and between a glyph and its text. */
    private int slotPadding = 0;

    /** Parsed slot type codes: negative = special kinds, otherwise a glyph index in the font. */
    private int[] slotTypes = (int[]) null;
    /** Pixel height of each slot. */
    private int[] slotHeights = (int[]) null;

    /** Per-slot alignment flags: high nibble horizontal, low nibble vertical. */
    private byte[] slotFlags = (byte[]) null;
    /** Glyph set used for glyph slots. */
    private SpriteSheet font;

    // ─── Manifest / slot data ────────────────────────────────────────────────
    /** All parsed slots (text bytes or single-byte type). */
    public byte[][] slots = (byte[][]) null;

    /**
     * When true, scrolling eases toward targetScroll; when false, the scroll
     * offset moves by scrollVelocity.
     */

    public static boolean autoScroll = true;
    /** Fill color for type -2 slots. */
    public static int fillColor = 0x000000;

    /** Default height (in slotGap units) for slots without text. */
    public static int defaultSlotUnits = 3;
    /** When true, debug outlines are drawn instead of clipping to the viewport. */
    private boolean showFrame = false;

    /** True once loadSlots() has been called and rendering can begin. */
    public static boolean initialized = false;

    public SequenceEntry() {
            // Sets the date/time fields from the current time; the returned bytes are not kept.
            encodeTime(new Date());
    }

    /**
     * Initialises the dynamic date/time fields from the given Date.
     *
     * @return encoded date/time byte values as { day, month, year&0xF, hour, minute, second }
     */
    public final byte[] encodeTime(Date date) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            year = cal.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0.
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
            hour = cal.get(Calendar.HOUR_OF_DAY);
            minute = cal.get(Calendar.MINUTE);
            second = cal.get(Calendar.SECOND);
            ParagraphDictionary palette = new ParagraphDictionary("m", false);
            palette.getParagraph((byte) this.month);
            // The year keeps only its low four bits, 0-15, and every value is cut to a byte.
            byte[] encoded = new byte[] { (byte) this.day, (byte) this.month,
                            (byte) (this.year & 0x000F), (byte) this.hour,
                            (byte) this.minute, (byte) this.second };
            return encoded;
    }

    /**
     * Formats the first three values as two-digit groups separated by glyph 58,
     * with the digits 2 and 0 placed before the third group.
     *
     * @param time at least 3 values
     * @return byte array of sprite indices for rendering
     */
    public static byte[] formatClock(byte[] time) {
            byte[] hsb = GameCanvas.numberToDigits(time[0], 2);
            byte[] msb = GameCanvas.numberToDigits(time[1], 2);
            byte[] ssb = GameCanvas.numberToDigits(time[2], 2);
            // ':' is byte 58; the result always has 10 entries.
            return new byte[] { hsb[0], hsb[1], (byte) ':', msb[0], msb[1],
                            (byte) ':', 2, (byte) 0, ssb[0], ssb[1] };
    }

    /**
     * Starts a new sequence entry session.
     *
     * @param digitsOnly true = one digit per key press, false = keys cycle through glyph groups
     * @param maxDigits  maximum number of characters to accept
     */
    public final void start(boolean digitsOnly, int maxDigits) {
            lastKeyTime = System.currentTimeMillis();

            // All 10 entries are cleared, -1 marking an empty one; maxDigits must not exceed 10,
            // the size of entered.
            for (int i = 0; i < 10; i++)
                    entered[i] = -1;
            digitMode = digitsOnly;
            active = true;
            lastKey = 0;
            position = 0;
            maxLength = maxDigits;
            cycleIndex = 0;
            hasEntry = false;
    }

    /**
     * Initialises a new row list with the given rows.
     *
     * @param rows     text rows to display
     * @param enabled  which rows can be selected (true) vs. display-only (false)
     * @param leftSide true = box at the left edge, false = box at the right edge
     */
    public final void setRows(byte[][] rows, boolean[] enabled, boolean leftSide) {
            SpriteSheet font = GameCanvas.fontSmall;
            leftAligned = leftSide;
            boxBottom = 304 - font.frameHeight;
            drawY = boxBottom;
            // Find first selectable row
            selectedRow = 0;
            this.rows = rows;
            rowEnabled = enabled;
            // Leaves selectedRow at the first enabled row. moveUp and moveDown search for an
            // enabled row without limit, so at least one row must be enabled.
            for (int i = 0; i < rowEnabled.length; i++) {
                    if (rowEnabled[i]) {
                            break;
                    }
                    selectedRow++;
            }
            boxWidth = 0;
            // 6 pixels of margin plus frameHeight + 6 per row; 4 rows at frameHeight 10 give 70.
            contentHeight = 6;
            for (int i = 0; i < this.rows.length; i++) {
                    int rowWidth = GameCanvas.measureWidth(this.rows[i], font);
                    boxWidth = Math.max(boxWidth, rowWidth);
                    contentHeight += font.frameHeight + 6;
            }
            // 4 pixels each side; drawRows insets the text 4 pixels from the box edge.
            boxWidth += 8;
            // The slide-in takes about twice as many frames as there are rows: 70 over 4 rows
            // gives a step of 8, so 9 frames.
            scrollStep = contentHeight / (this.rows.length << 1);
            // The highlight starts 3 pixels into the box and moves one row step per row: row 2 at
            // frameHeight 10 sits at 35.
            highlightY = 3 + (GameCanvas.fontSmall.frameHeight + 6) * selectedRow;
            // While layoutReady is set, moveUp and moveDown act on rows instead of slots.
            layoutReady = true;
    }

    /**
     * Parses a single manifest slot's raw bytes into a type code and data bytes.
     * <p>
     * Slot type encoding:
     * <ul>
     *  <li>First byte {@code 0x38}: type {@code -4}, data = bytes after the first.</li>
     *  <li>First byte {@code 0x37}, second byte {@code 0x1B} (27): type {@code -2}, data = bytes from index 2, if any.</li>
     *  <li>First byte {@code 0x37}, second byte {@code 0x1F} (31): type {@code -3}, data = bytes from index 2, if any.</li>
     *  <li>First byte {@code 0x37}, second byte {@code 0x0A} (10): type {@code -1}, no data.</li>
     *  <li>First byte {@code 0x37}, other second byte: type = <em>second byte value</em>, data = bytes from index 3, if the slot is longer than 2.</li>
     *  <li>Any other first byte: type {@code -1}, data = the whole slot.</li>
     * </ul>
     *
     * @param slot raw bytes of a manifest slot
     * @return 2-element byte[][]: [0] = type code as byte, [1] = data bytes
     */
    private static byte[][] parseSlot(byte[] slot) {
            // slot must be non-empty, and a slot starting with 0x37 needs a second byte.
            byte[][] result = new byte[2][];
            // 0xFF as a byte is -1, so the 0x0A case leaves the type at -1 with null data.
            byte[] typeByte = new byte[] { (byte) 0xFF };
            byte[] dataBytes = (byte[]) null;
            if (slot[0] == 0x38) {
                    typeByte[0] = (byte) -4;
                    dataBytes = GameCanvas.copyRange(slot, 1, slot.length);
            } else if (slot[0] == 0x37) {
                    // Extended slot: second byte indicates subtype
                    byte secondByte = slot[1];
                    switch (secondByte) {
                    case 0x1B:         // 0x1B (27)
                            typeByte[0] = (byte) -2;
                            if (slot.length > 2) {
                                    dataBytes = GameCanvas.copyRange(slot, 2, slot.length);
                            }
                            break;
                    case 0x1F:         // 0x1F (31)
                            typeByte[0] = (byte) -3;
                            if (slot.length > 2) {
                                    dataBytes = GameCanvas.copyRange(slot, 2, slot.length);
                            }
                            break;
                    case 0x0A:         // 0x0A (10): type stays -1, no data
                            break;
                    default:
                            // other 0x37-prefixed: glyph type from second byte, text from byte[3]
                            typeByte[0] = secondByte;
                            if (slot.length > 2) {
                                    // This case skips byte 2; the text starts at index 3.
                                    dataBytes = GameCanvas.copyRange(slot, 3, slot.length);
                            }
                            break;
                    }
            } else {
                    // Plain text slot: type = -1, the whole slot is the text
                    typeByte[0] = (byte) -1;
                    // A plain text slot returns the slot array itself, not a copy.
                    dataBytes = slot;
            }
            result[0] = typeByte;
            result[1] = dataBytes;
            return result;
    }

    /**
     * Loads a binary manifest and initialises the slot rendering system.
     * Must be called before {@link #paint} is used with slot rendering mode.
     *
     * @param manifePath   resource name of the manifest
     * @param panY         y-origin of the viewport
     * @param startScroll  initial scroll offset in pixels
     * @param panW         panel width in pixels
     * @param panH         panel height in pixels
     * @param texFont      SpriteSheet for glyph slots
     * @param defaultFlags alignment flags byte for every slot
     * @param padding      spacing between text lines and between a glyph and its text
     * @param slotH        vertical gap between slots, also the unit for slots without text
     * @param isEditor     true = scrolled by keys with a scrollbar; false = scrolls by itself
     */
    public final void loadSlots(String manifePath, int panY, int startScroll, int panW, int panH, SpriteSheet texFont, byte defaultFlags, int padding, int slotH, boolean isEditor) {
            ParagraphDictionary manifest = new ParagraphDictionary(manifePath, false);
            slotCount = manifest.paragraphs.length;
            slotGap = slotH;
            slotPadding = padding;
            slotWidth = panW;
            viewHeight = panH;
            slotTypes = new int[slotCount];
            slotFlags = new byte[slotCount];
            font = texFont;
            // slots refers to the manifest's own array, whose entries are replaced below by the
            // parsed data bytes.
            slots = manifest.paragraphs;
            viewY = panY;
            scrollVelocity = 0;
            // The start scroll is given in pixels and kept in quarter pixels, so 10 becomes 40.
            scrollOffset = startScroll << 2;
            targetScroll = scrollOffset;
            slotHeights = new int[slotCount];
            // totalLength starts as the gaps between slots and each slot's height is added below;
            // 3 slots 10, 20 and 30 high with a gap of 5 give 10 + 60 = 70.
            totalLength = slotH * (slotCount - 1);
            fixedPosition = !isEditor;
            if (!fixedPosition) {
                    // Editor mode keeps cursorWidth at the right for the scrollbar.
                    slotWidth -= cursorWidth;
            }
            for (int i = 0; i < slotCount; i++) {
                    slotFlags[i] = defaultFlags;
                    byte[][] parsed = parseSlot(slots[i]);
                    // The type byte is sign-extended into the int array.
                    slotTypes[i] = parsed[0][0];
                    slots[i] = parsed[1];
                    switch (slotTypes[i]) {
                    case -4:
                            // Text slot drawn with the wide font
                    case -1:
                            // Text of one byte or none becomes an empty -3 slot of the default
                            // height.
                            if (slots[i] != null && slots[i].length > 1) {
                                    SpriteSheet wf = slotTypes[i] == -4 ? GameCanvas.fontWide
                                                    : GameCanvas.fontSmall;
                                    try {
                                            int lines = SequenceEntry.wrapBytes(slots[i], slotWidth,
                                                            wf).length;
                                            // Wrapped text leaves no padding below its last line:
                                            // 3 lines at frameHeight 10 and padding 2 give 34.
                                            slotHeights[i] = lines * (wf.frameHeight + slotPadding)
                                                            - slotPadding;
                                    } catch (ArrayIndexOutOfBoundsException aioobe) {
                                            // Text doesn't fit the font: fall back to a
                                            // plain text slot with the small font.
                                            slotTypes[i] = -1;
                                            wf = GameCanvas.fontSmall;
                                            int lines = SequenceEntry.wrapBytes(slots[i], slotWidth,
                                                            wf).length;
                                            slotHeights[i] = lines * (wf.frameHeight + slotPadding)
                                                            - slotPadding;
                                    }
                            } else {
                                    slotTypes[i] = -3;
                                    slotHeights[i] = slotH * defaultSlotUnits;
                            }
                            break;
                    case -2:
                    case -3:
                            // Height in gap units comes from the first data
                            // byte when present, else the default
                    {
                            int units = defaultSlotUnits;
                            if (slots[i] != null) {
                                    // The first data byte is the height in slotGap units, so 4
                                    // with a gap of 6 gives 24 pixels; the data is then dropped so
                                    // the slot is never drawn as text.
                                    units = slots[i][0];
                                    slots[i] = null;
                            }
                            slotHeights[i] = slotH * units;
                    }
                            break;
                    default:
                            // Only types that index a frame of the glyph set are drawn as glyphs.
                            if (slotTypes[i] > -1 && slotTypes[i] < font.frameCount) {
                                    if (slots[i] != null && slots[i].length >= 2) {
                                            // Glyph slot with text: the text wraps
                                            // beside the glyph
                                            int textW = slotWidth;
                                            // Flags 0x11, centered both ways, keep the full width
                                            // for the text.
                                            if (slotFlags[i] != 0x11) {
                                                    textW -= font.frameWidths[slotTypes[i]] + slotPadding;
                                            }
                                            int textLines = SequenceEntry.wrapBytes(slots[i], textW,
                                                            GameCanvas.fontSmall).length;
                                            int textH = textLines * (GameCanvas.fontSmall.frameHeight + slotPadding)
                                                            - slotPadding;
                                            // The slot is as tall as the taller of the glyph and
                                            // its text.
                                            slotHeights[i] = Math.max(textH, font.frameHeights[slotTypes[i]]);
                                    } else {
                                            slotHeights[i] = font.frameHeights[slotTypes[i]];
                                    }
                            } else {
                                    // Type outside the glyph set: treat the text
                                    // as a plain text slot, keeping only the
                                    // horizontal alignment
                                    if (slots[i] != null && slots[i].length >= 2) {
                                            slotTypes[i] = -1;
                                            int lines2 = SequenceEntry.wrapBytes(slots[i], slotWidth,
                                                            GameCanvas.fontSmall).length;
                                            slotHeights[i] = lines2
                                                            * (GameCanvas.fontSmall.frameHeight + slotPadding) - slotPadding;
                                            byte useFlags = 0;
                                            // Keeps the horizontal nibble and sets the vertical
                                            // one to 0, so 0x12 becomes 0x10.
                                            useFlags = (byte) ((slotFlags[i] >> 4 & 0xF) << 4 | (0 & 0xF));
                                            slotFlags[i] = useFlags;
                                    } else {
                                            // No text: empty slot of the default height
                                            slotTypes[i] = -3;
                                            slotHeights[i] = slotH * defaultSlotUnits;
                                    }
                            }
                            break;
                    }
                    totalLength += slotHeights[i];
            }
            initialized = true;
    }

    /**
     * Feeds a key press into the sequence entry.
     * Delegates to digit or cycling handling based on {@link #digitMode}.
     *
     * @param keyId the key code to process
     */
    public final void onKey(int keyId) {
            if (!active) {
                    return;
            }
            if (digitMode) {
                    handleSingleKey(keyId);
            } else {
                    handleMultiKey(keyId);
            }
    }

    /**
     * Digit mode handler.
     * Converts numeric key codes (48 - '0' through 57 - '9') directly to digit values.
     *
     * @param keyId platform key code
     */
    private final void handleSingleKey(int keyId) {
            int digit;
            if ((digit = digitValue(keyId)) != -1) {
                    entered[position] = (byte) digit;
                    // At the last slot the cursor stays, so further digits overwrite it.
                    if (position < maxLength - 1) {
                            position++;
                    }
                    // With maxLength 1 the cursor never moves, so the stored digit itself decides
                    // hasEntry.
                    hasEntry = position > 0 || maxLength == 1 && entered[position] != -1;
            }
    }

    /**
     * Cycling mode handler.
     * <ul>
     *  <li>A different digit key advances the cursor and starts a new glyph group.</li>
     *  <li>The same digit key pressed again cycles through that key's glyph group.</li>
     *  <li>The cursor also advances once 700 ms pass after the last press (see {@link #drawSequence}).</li>
     * </ul>
     *
     * @param keyId platform key code
     */
    private final void handleMultiKey(int keyId) {
    		// Any key, digit or not, restarts the 700 ms timeout.
    		lastKeyTime = System.currentTimeMillis();
            int digit;
            if ((digit = digitValue(keyId)) != -1) {
                    if (lastKey == 0 || lastKey != keyId) {
                            // The first press, or one after a timeout, writes at the cursor; a
                            // different key first moves on, except at the last slot where it
                            // overwrites.
                            if (lastKey != 0 && position + 1 < maxLength) {
                                    position++;
                            }
                            cycleIndex = 0;
                            if (digit != -1) {
                                    entered[position] = cycleCommands[digit][cycleIndex];
                            }
                    } else {
                            if (digit != -1) {
                                    // Repeated presses wrap to the group's first entry; a
                                    // five-entry row gives indices 0, 1, 2, 3, 4, 0.
                                    cycleIndex = cycleIndex < cycleCommands[digit].length - 1 ? (byte) (cycleIndex + 1)
                                                    : (byte) 0;
                                    entered[position] = cycleCommands[digit][cycleIndex];
                            }
                    }
            }
            // Cycling mode counts an entry only once the cursor is past index 1.
            hasEntry = position > 1;
            // Non-digit keys are kept as lastKey too, so the next digit press counts as a
            // different key.
            lastKey = keyId;
    }

    /**
     * Draws the row list, sliding it up from the bottom.
     */
    private final void drawRows(Graphics g) {
            SpriteSheet small = GameCanvas.fontPlain;
            SpriteSheet highlight = GameCanvas.fontBold;
            int align = 0;
            int boxX = 7;
            int textX = 11;
            int rowStep = small.frameHeight + 6;
            if (!leftAligned) {
                    // 32 is 0x20, horizontal nibble 2, so right-side text is right-anchored at
                    // textX.
                    align = 32;
                    boxX = 233 - boxWidth;
                    textX = 229;
            }
            // Box scrolls up from the bottom (scrollStep = contentHeight / (rows.length<<1))
            boolean clipped = false;
            // Each frame the box rises by scrollStep, clipped so nothing shows below boxBottom;
            // once fully up it is pinned at boxBottom - contentHeight.
            if (drawY > boxBottom - contentHeight) {
                    drawY -= scrollStep;
                    clipped = true;
                    g.setClip(boxX, drawY, boxWidth, boxBottom - drawY);
            } else {
                    drawY = boxBottom - contentHeight;
            }
            // Draw background box
            g.setColor(backColor);
            g.fillRect(boxX, drawY, boxWidth, contentHeight);
            // Draw selection highlight
            g.setColor(frameColor);
            g.fillRect(boxX, drawY + highlightY, boxWidth, rowStep);
            // Draw row text
            int currentY = drawY + 6;
            for (int i = 0; i < rows.length; i++) {
                    if (rowEnabled[i]) {
                            GameCanvas.drawText(g, this.rows[i], textX, currentY, (byte) align, small);
                            currentY += small.frameHeight + 6;
                    } else {
                            GameCanvas.drawText(g, this.rows[i], textX, currentY, (byte) align, highlight);
                            currentY += highlight.frameHeight + 6;
                    }
            }
            if (clipped) {
                    // Restores the full 240 by 320 clip after the slide.
                    g.setClip(0, 0, 240, 320);
            }
    }

    /**
     * Renders the key-sequence entry, the slot viewer and the row list,
     * whichever are active, and updates the slot scrolling.
     */
    public final void paint(Graphics g) {
            if (active) {
                    int ax = 120;
                    int ay = 160;
                    drawSequence(g, ax, ay, (byte) 0x11, GameCanvas.fontSmall);
            }
            // Slot rendering
            if (initialized) {
                    // Slots are drawn, and the offset clamped, before the scroll update, so a
                    // change shows on the next frame.
                    drawSlots(g);
                    // Velocity decays by one toward zero each frame, except while a key is held in
                    // manual mode.
                    if (TimerThread.pendingKey == 0 || autoScroll) {
                            if (scrollVelocity > 0) {
                                    scrollVelocity--;
                            } else if (scrollVelocity < 0) {
                                    scrollVelocity++;
                            }
                    }
                    if (!fixedPosition) {
                            // Eased scrolling covers one eighth of the remaining distance per
                            // frame, e.g. 80 quarter pixels moves 10; integer division stops it up
                            // to 7 quarter pixels short of the target.
                            if (!autoScroll)
                                    scrollOffset += scrollVelocity;
                            else
                                    scrollOffset += (targetScroll - scrollOffset) / 8;
                    }
            }
            // Row list rendering
            if (layoutReady) {
                    drawRows(g);
            }

    }

    /**
     * Draws the sequence entry text at the specified position.
     * Entries -1 and 50 are skipped, 100 advances by the default width without
     * drawing. Also advances the cursor in cycling mode 700 ms after the last key.
     *
     * @param x     x anchor of the text (left, center or right per flags)
     * @param y     y position
     * @param flags alignment flags byte (high nibble horizontal, low nibble vertical)
     * @param font  SpriteSheet for glyph rendering
     */
    public final void drawSequence(Graphics g, int x, int y, byte flags, SpriteSheet font) {
            int cursorY = y;
            byte hAlign = (byte) (flags >> 4 & 0xF);
            byte vAlign = (byte) (flags & 0xF);
            if (vAlign == 1) {
                    // Vertical nibble 1 centres and 2 bottom-anchors the cursor on y.
                    cursorY = y - (font.frameHeight >> 1);
            } else if (vAlign == 2) {
                    cursorY = y - font.frameHeight;
            }
            switch (hAlign) {
            case 1: // centered
            {
                    // Shift the start left by half the text width.
                    x -= GameCanvas.measureWidth(entered, font) >> 1;
            }
                    //$FALL-THROUGH$
            case 0: // left-aligned
            {
                    // Draws entries 0 through position inclusive.
                    for (int i = 0; i < position + 1; i++) {

                            byte digit = entered[i];
                            int charWidth = font.frameWidth;
                            int cursorAdvance = charWidth;
                            int cursorX;
                            // '2' is 50 and 'd' is 100: -1 and 50 draw nothing and leave x in
                            // place, while 100 moves x by frameWidth without drawing.
                            if (digit != -1 && digit != '2') {
                                    if (digit != 'd') {
                                            font.drawFrame(g, digit, x, y, 0, flags);
                                            cursorAdvance = font.frameWidths[digit];
                                    }
                                    cursorX = x;
                                    if (hAlign == 1) {
                                            cursorX -= cursorAdvance >> 1;
                                    }
                                    x += cursorAdvance;

                            } else {
                                    cursorX = x;
                                    if (hAlign == 1) {
                                            cursorX -= cursorAdvance >> 1;
                                    }
                            }
                            if (GameCanvas.blinkOn) {
                                    g.setColor(cursorColor);
                                    if (i == position) {
                                            // The cursor bar sits 1 pixel below the glyph row, a
                                            // third of the font height tall, under the entry at
                                            // position only.
                                            g.fillRect(cursorX, cursorY + font.frameHeight + 1, cursorAdvance, font.frameHeight / 3);
                                    }
                            }

                    }
                    break;
            }
            case 2: // right-aligned
            {
                    int cursorAdvance = font.frameWidth;
                    int cursorW = cursorAdvance;
                    int curX = x;
                    // Walking back from position draws the cursor entry rightmost, at x, so the
                    // cursor sits under it.
                    for (int i = position; i > -1; i--) {
                            cursorAdvance = font.frameWidth;
                            byte digit2;
                            if ((digit2 = entered[i]) != -1 && digit2 != '2') {
                                    if (digit2 != 'd') {
                                            font.drawFrame(g, digit2, x, y, 0, flags);
                                            cursorAdvance = font.frameWidths[digit2];
                                    }
                                    x -= cursorAdvance;
                            }
                            if (i == position)
                                    cursorW = cursorAdvance;
                    }
                    if (GameCanvas.blinkOn) {
                            g.setColor(cursorColor);
                            g.fillRect(curX - cursorW, cursorY + font.frameHeight + 1, cursorW, font.frameHeight / 3);
                    }
                    break;
            }
            default:
                    break;
            }
            // Advance cursor after timeout (cycling mode)
            if (!digitMode && lastKey != 0) {
                    long now = System.currentTimeMillis();
                    // After 700 ms without a key the cursor moves on and lastKey is cleared, so
                    // the next press writes at the new slot without advancing again; this is
                    // checked only while drawSequence is painted.
                    if (now - lastKeyTime > 700L) {
                            if (position + 1 < maxLength) {
                                    position++;
                            }
                            lastKey = 0;
                    }
            }
    }

    /**
     * Paints the slot-based manifest in its viewport.
     * Clamps the scroll offset and draws the scrollbar, or moves the content
     * by itself in fixed mode, then draws the visible slots clipped to the viewport.
     */
    private final void drawSlots(Graphics g) {
        int panX = 120 - (slotWidth >> 1);
        if (!fixedPosition) {
            // metricLen is how far the content can scroll; the lowest allowed offset is -metricLen
            // pixels.
            int metricLen = totalLength - viewHeight;
            // Offsets are in quarter pixels and go negative as the content scrolls on. A positive
            // offset would push the first slot below viewY, so it is pinned to 0 and scrolling
            // stops.
            if (scrollOffset >> 2 > 0) {
                scrollOffset = 0;
                targetScroll = scrollOffset;
                TimerThread.pendingKey = 0;
                scrollVelocity = 0;
            } else if (scrollOffset >> 2 < -metricLen) {
                scrollOffset = -metricLen << 2;
                targetScroll = scrollOffset;
                TimerThread.pendingKey = 0;
                scrollVelocity = 0;
            }
            // Scrollbar rail to the right of the slots.
            g.setColor(lineColor);
            g.drawLine(panX + slotWidth + (cursorWidth >> 1), viewY, panX
                    + slotWidth + (cursorWidth >> 1), viewY + viewHeight);
            // Thumb height is the visible share of the rail.
            int thumbLength = metricLen * viewHeight / totalLength;
            // railHeight is the height actually drawn: with totalLength 400 and viewHeight 100,
            // thumbLength is 75 and the drawn bar is 25 pixels.
            int railHeight = viewHeight - thumbLength;
            // The bar moves in proportion to the scrolled distance; at the end offset of -300
            // pixels it starts 75 pixels down and so ends at the bottom of the rail.
            int thumbOffset = -(scrollOffset >> 2) * viewHeight / totalLength;
            g.setColor(barColor);
            // The bar takes idleColor while a key is held in manual mode, or while eased scrolling
            // is more than 12 quarter pixels from its target.
            if (!autoScroll && TimerThread.pendingKey != 0
                    || autoScroll && Math.abs(targetScroll - scrollOffset) > 12)
                g.setColor(idleColor);
            g.fillRect(panX + slotWidth + 1, viewY + thumbOffset, cursorWidth - 2, railHeight);
        } else {
            // Fixed mode moves the content up half a pixel per frame.
            scrollOffset -= 2;
            // Once the last slot has left the top of the viewport, the content restarts just below
            // its bottom edge, viewHeight pixels plus 5 quarter pixels down.
            if ((scrollOffset >> 2) + totalLength < 0) {
                scrollOffset = (viewHeight << 2) + 5;
            }
        }

        int offsetY = viewY + (scrollOffset >> 2);

        // Save and restore clip around viewport
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        if (showFrame) {
            g.setColor(0x55FF55);
            g.drawRect(panX, viewY, slotWidth, viewHeight);
        } else {
            // The clip reaches slotGap beyond each side of the slots.
            g.setClip(panX - slotGap, viewY,
                    slotWidth + (slotGap << 1), viewHeight);
        }

        for (int i = 0; i < slotCount; i++) {
            // Only slots overlapping the viewport are drawn, but offsetY advances past every slot
            // so later slots stay in place.
            if (offsetY + slotHeights[i] > viewY
                    && offsetY < viewY + viewHeight) {
                int type = slotTypes[i];
                // Per-slot alignment from slotFlags
                byte defHAlign = (byte) (slotFlags[i] >> 4 & 0xF);
                byte defVAlign = (byte) (slotFlags[i] & 0xF);

                switch (type) {
                case -1: // plain text — wraps within slotWidth
                case -4: {
                    SpriteSheet wf = type == -4 ? GameCanvas.fontWide
                            : GameCanvas.fontSmall;
                    int textH = drawWrapped(g, slots[i], panX, offsetY,
                            slotWidth, slotHeights[i], slotPadding, slotFlags[i], wf);
                    // Grow the slot if the drawn text is taller
                    slotHeights[i] = Math.max(slotHeights[i], textH);
                    if (showFrame) {
                        g.setColor(0x5555FF);
                        g.drawRect(panX, offsetY, slotWidth, slotHeights[i]);
                    }
                    break;
                }
                case -2:
                    // Solid-color slot
                    g.setColor(fillColor);
                    g.fillRect(panX, offsetY, slotWidth, slotHeights[i]);
                // -2 falls through so that, with showFrame, the outline is drawn over the fill.
                case -3:
                    if (showFrame) {
                        g.setColor(0xFF5555);
                        g.drawRect(panX, offsetY, slotWidth, slotHeights[i]);
                    }
                    break;
                default: // glyph slot with optional text after it
                {
                    int drawX = panX;
                    int glyphY = offsetY;
                    if (defHAlign == 1) {
                        drawX = panX + (slotWidth >> 1);
                    } else if (defHAlign == 2) {
                        drawX = panX + slotWidth;
                    }
                    // Vertical anchor within this slot's own height
                    if (defVAlign == 1) {
                        glyphY = offsetY + (slotHeights[i] >> 1);
                    } else if (defVAlign == 2) {
                        glyphY = offsetY + slotHeights[i];
                    }

                    if (slots[i] != null && slots[i].length >= 2) {
                        // Text follows glyph: reduce text wrap width, draw
                        // text
                        int textW = slotWidth;
                        // The text is narrowed by the glyph width and padding when the glyph sits
                        // at the left or right edge; a centered glyph leaves the full width.
                        if (defHAlign == 0 || defHAlign == 2)
                            textW -= font.frameWidths[type] + slotPadding;
                        int textStartX = panX;
                        // Only a left-aligned glyph pushes the text start to the right.
                        if (defHAlign == 0)
                            textStartX += font.frameWidths[type] + slotPadding;
                        font.drawFrame(g, type, drawX, glyphY, 0, slotFlags[i]);
                        // Wrap text to fit line area; grow the slot if
                        // needed
                        int textH = drawWrapped(g, slots[i], textStartX,
                                offsetY, textW, slotHeights[i], slotPadding, slotFlags[i],
                                GameCanvas.fontSmall);
                        // Growing the slot also grows totalLength, so the scroll limits include
                        // the extra height.
                        if (textH > slotHeights[i]) {
                            totalLength += textH - slotHeights[i];
                            slotHeights[i] = textH;
                        }
                    } else {
                        font.drawFrame(g, type, drawX, glyphY, 0, slotFlags[i]);
                    }
                    if (showFrame) {
                        g.setColor(0x5555FF);
                        g.drawRect(panX, offsetY, slotWidth, slotHeights[i]);
                    }
                    break;
                }
                }
            }
            offsetY += slotHeights[i] + slotGap;
        }

        // Restore clip
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Wraps glyph text into lines that fit slotWidth at the given font.
     * Lines break at glyph 100, which counts 4 pixels wide.
     */
    public static final byte[][] wrapBytes(byte[] buf, int slotWidth, SpriteSheet font) {
        int paragraphW = GameCanvas.measureWidth(buf, font);
        // Room for one line per slotWidth of total width plus ten spare lines; text 300 wide at
        // slotWidth 100 gets 13 entries.
        byte buffer[][] = new byte[(paragraphW / slotWidth) + 10][];
        byte[] pendingLine = new byte[buf.length];
        int dashRow = 0;
        int iterations = 0;
        boolean stop = false;
        int paragraphIndex = 0;
        int lineW = 0;
        do {
            // buf must hold at least one byte; the first glyph is read before any check.
            byte b = buf[iterations];
            pendingLine[dashRow] = b;
            // Break glyph 100 counts 4 pixels and -1 entries count nothing.
            if (b == 100)
                lineW += 4;
            else if (b != -1)
                lineW += font.frameWidths[b];
            // A glyph that brings the line to exactly slotWidth still fits.
            if (lineW < slotWidth + 1) {
                // still fits: accept the glyph
                dashRow++;
                iterations++;
            } else {
                // too wide: step back to the last break glyph and end the line there
                for (int j = dashRow; j > -1; j--) {
                    if (pendingLine[j] == 100) {
                        lineW -= 4;
                        if (lineW < slotWidth + 1) {
                            buffer[paragraphIndex] = GameCanvas.copyRange(pendingLine, 0, j);
                            paragraphIndex++;
                            lineW = 0;
                            dashRow = 0;
                            iterations++;
                            j = -1;
                        }
                    } else {
                        if (pendingLine[j] != -1) {
                            lineW -= font.frameWidths[pendingLine[j]];
                        }
                        iterations--;
                    }
                }
                // Here iterations has been moved back dashRow + 1 times, so adding that back
                // resumes at the glyph that overflowed, which starts the next line.
                if (dashRow > 0) {
                    // no break glyph on the line: end it before the glyph that overflows
                    buffer[paragraphIndex] = GameCanvas.copyRange(pendingLine, 0, dashRow);
                    paragraphIndex++;
                    iterations += dashRow + 1;
                    dashRow = 0;
                }
            }
            if (iterations > buf.length - 1)
                stop = true;
        } while (stop == false);
        // Whatever follows the last break becomes the final line, so the result always has at
        // least one line.
        buffer[paragraphIndex] = GameCanvas.copyRange(pendingLine, 0, dashRow);
        paragraphIndex++;
        byte rlines[][] = new byte[paragraphIndex][];
        for (int i = 0; i < paragraphIndex; i++) {
            rlines[i] = buffer[i];
        }
        return rlines;
    }

    /**
     * Draws text wrapped at slotWidth, aligned within the slot by flags.
     * Returns the larger of imgH and the height of the wrapped text.
     */
    public static int drawWrapped(Graphics g, byte[] textBuf, int panX, int offsetY, int slotWidth, int imgH, int pad, byte flags, SpriteSheet font) {
        byte[][] lines = wrapBytes(textBuf, slotWidth, font);
        int textH = lines.length * (font.frameHeight + pad) - pad;
        int total = Math.max(imgH, textH);
        // Respect per-slot alignment positioning the anchor x/y
        byte hAlign = (byte) (flags >> 4 & 0xF);
        byte vAlign = (byte) (flags & 0xF);
        int drawX = panX;
        int drawY = offsetY;
        if (hAlign == 1)
            drawX = panX + (slotWidth >> 1);
        else if (hAlign == 2)
            drawX = panX + slotWidth;
        if (vAlign == 1)
            drawY = offsetY + ((total >> 1) - (textH >> 1));
        else if (vAlign == 2)
            drawY = offsetY + (total - textH);
        // Each line keeps the horizontal alignment and is drawn top-anchored
        byte lineFlags = (byte) (hAlign << 4 | (0 & 0xF));
        for (int i = 0; i < lines.length; i++) {
            GameCanvas.drawText(g, lines[i], drawX, drawY, lineFlags, font);
            drawY += font.frameHeight + pad;
        }
        return total;
    }

    /** Removes the last entered character (backspace). */
    public final void backspace() {
            // While a cycling group is open, or at the last slot when it holds a value, the entry
            // under the cursor is cleared in place; otherwise the cursor steps back first.
            if ((position != maxLength - 1 || entered[position] == -1) && (digitMode || lastKey == 0)) {
                    if (position > 0) {
                            position--;
                    }
            }
            // With digits at 0 and 1 and the cursor on empty entry 2, the cursor moves to 1 and
            // that digit is cleared.
            entered[position] = -1;
            // Digit mode needs the cursor past index 0, cycling mode past index 1
            int minPos = digitMode ? 0 : 1;
            hasEntry = position > minPos;
            cycleIndex = 0;
            // With lastKey cleared, the next press in cycling mode writes at the cursor without
            // advancing.
            lastKey = 0;
    }

    /**
     * Moves up.
     * In row mode: selects the previous enabled row.
     * In slot mode: scrolls toward the start of the content, by velocity or by one page.
     */
    public final void moveUp() {
            if (layoutReady) {
                    do {
                            // Wraps from the first row to the last, skipping display-only rows.
                            selectedRow = (selectedRow > 0 ? selectedRow : rows.length) - 1;
                    } while (!rowEnabled[selectedRow]);
                    highlightY = 3 + (GameCanvas.fontSmall.frameHeight + 6) * selectedRow;
                    TimerThread.pendingKey = 0;
            } else if (initialized) {
                    // Gain manual velocity (disabled at max).
                    if (!autoScroll) {
                            // Each press adds 2 quarter pixels per frame, up to 28, which is 7
                            // pixels per frame.
                            if (scrollVelocity < 28)
                                    scrollVelocity += 2;
                            else
                                    return;
                    } else {
                            // A page is viewHeight - slotPadding pixels, kept in quarter pixels
                            // like scrollOffset.
                            targetScroll += (viewHeight - slotPadding) << 2;
                            TimerThread.pendingKey = 0;
                            // Clamp the target to the start of the content.
                            if (targetScroll >> 2 <= 0)
                                return;
                            else {
                                // Past the start, the target is pinned at 0.
                                targetScroll = 0;
                                scrollVelocity = 0;
                                return;
                            }
                    }
            }
    }

    /**
     * Moves down.
     * In row mode: selects the next enabled row.
     * In slot mode: scrolls toward the end of the content (inverse of moveUp).
     */
    public final void moveDown() {
            if (layoutReady) {
                    do {
                            selectedRow = selectedRow < rows.length - 1 ? selectedRow + 1 : 0;
                    } while (!rowEnabled[selectedRow]);
                    highlightY = 3 + (GameCanvas.fontSmall.frameHeight + 6) * selectedRow;
                    TimerThread.pendingKey = 0;
            } else if (initialized) {
                    // Gain manual velocity (disabled at max).
                    if (!autoScroll) {
                            if (scrollVelocity > -28)
                                    scrollVelocity -= 2;
                            else
                                    return;
                    } else {
                            targetScroll -= (viewHeight - slotPadding) << 2;
                            TimerThread.pendingKey = 0;
                            if (targetScroll >> 2 >= -(totalLength - viewHeight))
                                return;
                            else {
                                // Past the end, the target is pinned at the lowest offset,
                                // -(totalLength - viewHeight) pixels.
                                targetScroll = -(totalLength - viewHeight) << 2;
                                scrollVelocity = 0;
                                return;
                            }
                    }
            }
    }

    /**
     * Handles key presses for scrolling: key code 50 moves up, 56 moves down.
     */
    public final void onCommand(int cmd) {
            switch (cmd) {
            case 50: // '2'
                    moveUp();
                    break;
            case 56: // '8'
                    moveDown();
                    break;
            default:
                    break;
            }
    }

    /** Closes the row list and returns the selected row. */
    public final int consumeRow() {
            layoutReady = false;
            return selectedRow;
    }

    /** Maps a key code to a digit value, or -1 if not numeric. */
    private static int digitValue(int keyId) {
            switch (keyId) {
            case 48:
                    return 0;
            case 49:
                    return 1;
            case 50:
                    return 2;
            case 51:
                    return 3;
            case 52:
                    return 4;
            case 53:
                    return 5;
            case 54:
                    return 6;
            case 55:
                    return 7;
            case 56:
                    return 8;
            case 57:
                    return 9;
            default:
                    return -1;
            }
    }

    /**
     * Converts a byte array of digit values to an integer.
     * Entries of -1 are skipped.
     *
     * @return the integer value, or -1 if no valid digits found
     */
    public static int bytesToInt(byte[] data) {
            boolean invalidInt = false;
            int digitCount = 0;
            int result = 0;
            for (int i = data.length - 1; i >= 0; i--) {
                    // Only -1 entries are skipped, and they use no decimal place, so {1, -1, 2, 3}
                    // gives 123; any other byte is added at its own value.
                    if (String.valueOf(data[i]).compareTo("-1") != 0) {
                            Integer img = Integer.valueOf(String.valueOf(data[i]));
                            result += power(10, digitCount) * img.intValue();
                            digitCount++;
                            invalidInt = true;
                    }
            }
            if (invalidInt) {
                    return result;
            }
            // Reached only when every entry is -1 or the array is empty.
            return -1;
    }

    /**
     * Returns base^exp (integer power).
     *
     * @return the power result, or -1 if exp < 0
     */
    public static final int power(int base, int exp) {
            if (exp < 0)
                    return -1;
            if (exp == 0)
                    return 1;
            // Recurses exp times; exp 0 gives 1 for any base.
            return base * power(base, exp - 1);
    }

    /** Checks whether an integer is contained in the given array. */
    public static boolean contains(int value, int[] arr) {
            boolean result = false;
            for (int i = 0; i < arr.length; i++) {
                    if (value == arr[i]) {
                            result = true;
                            break;
                    }
            }
            return result;
    }

    /** Prints a message to the console (debug). */
    public static final void log(String message) {
            System.out.println(message);
    }

}
