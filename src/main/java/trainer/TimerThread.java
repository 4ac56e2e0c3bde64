package trainer;

public final class TimerThread extends Thread {

    // GameCanvas reference for rendering and input
    private GameCanvas canvas;

    // Target frame duration in milliseconds
    public int delayMs;

    // Actual sleep time for current frame
    public int sleepMs;

    // Flags controlling thread loop
    public boolean paused;          // temporarily pauses updates/rendering
    public boolean running;         // main thread loop control
    public boolean countdownActive; // whether the round timer is active

    // Remaining time for the round (minutes + seconds)
    public int minutesLeft = 0;
    public int secondsLeft = 0;

    // Counts down once per elapsed second
    public int tickCounter = 0;

    // Internal accumulators for timing
    public long accumulatedMs = 0; // accumulates partial seconds
    public long frameStartMs = 0;
    public long frameElapsedMs = 0;

    // Key held down, passed to the canvas on every frame while non-zero
    public static int pendingKey = 0;
    public static int lastMark = 0;

    // Frames drawn since the last full second
    public static int frameNo = 0;

    public TimerThread(GameCanvas canvas, int delayMs) {
        this.canvas = canvas;         // save reference to the main game canvas
        this.delayMs = delayMs;       // set target delay between frames
        this.sleepMs = 0;             // sleep starts at zero
        this.countdownActive = true;  // activate round timer
        this.running = true;          // main loop flag enabled
        this.paused = false;          // not paused initially
        frameNo = 0;                  // reset frame number
        // Started last so run() sees every field already set.
        start();                      // start the thread
    }

    // Main thread loop
    public final void run() {
        while (running) {

            // If paused, wait and do nothing
            while (paused) {
                Thread.yield(); // cooperative CPU yield
            }

            // Render the canvas each loop
            canvas.repaint();
            frameNo++;

            // Process key input stored in pendingKey
            if (pendingKey != 0) {
                // A held key is re-sent every frame until pendingKey is cleared.
                canvas.handleKey(pendingKey);
            }

            // Turn the stored timestamps into negated elapsed times
            frameStartMs -= System.currentTimeMillis();
            frameElapsedMs -= System.currentTimeMillis();

            // Handle round countdown timer
            if (countdownActive) {
                // Subtract frame time from accumulated ms
                accumulatedMs += frameStartMs;

                // If a full second has elapsed
                if (accumulatedMs < 0) {
                    accumulatedMs += 1000;   // reset sub-second counter
                    secondsLeft--;
                    tickCounter--;

                    // Result is unused
                    Math.abs((frameNo - 25));
                    frameNo = 0; // reset frame counter

                    // Adjust minutes if seconds underflow
                    if (secondsLeft < 0) {
                        secondsLeft += 60;
                        minutesLeft -= 1;
                    }
                }

                // Stop timer if time expired
                if (secondsLeft < 1 && minutesLeft < 1) {
                    secondsLeft = 0;
                    minutesLeft = 0;
                    accumulatedMs = 0;
                    countdownActive = false; // stop the countdown
                }
            }

            // Calculate sleep time to maintain frame rate
            sleepMs = (int) (delayMs + frameElapsedMs);

            if (sleepMs < 0) {
                sleepMs = 1; // minimal sleep to avoid negative
            } else if (sleepMs > delayMs) {
                sleepMs = delayMs; // do not exceed target delay
            }

            // Reset frame timer for next iteration
            frameStartMs = System.currentTimeMillis();

            // Sleep for the calculated duration
            try {
                Thread.sleep(sleepMs);
            } catch (InterruptedException ex) {
                // Ignore interruption
            }

            // Mark the end of the sleep
            frameElapsedMs = System.currentTimeMillis();
        }
    }
}
