package trainer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/** Starts PMIDlet in MicroEmulator's headless host (records in memory) and presses its keys. */
final class Phone {
    /**
     * Key codes the canvas receives for the left and right soft keys.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static PMIDlet midlet;
    /** What the MIDlet asked the device: the addresses to open, and whether it ended. */
    static final List<String> requests = new ArrayList<String>();
    static boolean destroyed;

    /** The MIDlet from its start, played to the main menu: loading, splash, 5, title, 5. */
    static PMIDlet start() {
        // One MIDlet serves every test in the JVM, so state carries from test to test, and later
        // calls only return it.
        if (midlet == null) {
            // The system class loader makes the MIDlet's classes and statics the same ones the
            // tests read.
            Headless.main(new String[] {"--usesystemclassloader", "trainer.PMIDlet"});
            waitFor("the splash", () -> MIDletBridge.getCurrentMIDlet() != null
                    && ((PMIDlet) MIDletBridge.getCurrentMIDlet()).step > 5);
            midlet = (PMIDlet) MIDletBridge.getCurrentMIDlet();
            final MicroEmulator host = MIDletBridge.getMicroEmulator();
            // The proxy catches platformRequest and notifyDestroyed so tests can check them
            // without the host acting on them. Every other call goes to the real host.
            MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Phone.class.getClassLoader(),
                    new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
                        if (method.getName().equals("platformRequest")) {
                            requests.add((String) args[0]);
                            // false tells the MIDlet it need not exit for the request to be
                            // served.
                            return false;
                        }
                        if (method.getName().equals("notifyDestroyed")) {
                            destroyed = true;
                            return null;
                        }
                        return method.invoke(host, args);
                    }));
            keys('5', '5');
        }
        return midlet;
    }

    /** Creates the player BFI in the first slot, if none is chosen, and comes back to the main menu on TRAIN. */
    static void player() {
        start();
        // lastChoice -1 means no player is chosen yet. Item 1 then creates BFI in slot 0.
        while (PMIDlet.lastChoice == -1 && midlet.menuScreen.selected != 1) {
            keys('6');
        }
        if (PMIDlet.lastChoice == -1) {
            keys(RIGHT_SOFT, RIGHT_SOFT, '2', '2', '3', '3', '3', '4', '4', '4', RIGHT_SOFT);
        }
        // If the player flow ended off the main menu (screen 2), these keys come back to it.
        if (screen() != 2) {
            keys(RIGHT_SOFT, LEFT_SOFT);
        }
        // Ten presses are more than a full round of the nine items, so TRAIN was never reached.
        for (int i = 0; midlet.menuScreen.selected != 0; ++i) {
            if (i > 9) {
                throw new AssertionError("TRAIN is not enabled; screen " + screen() + ", player " + PMIDlet.lastChoice);
            }
            keys('6');
        }
    }

    /** Opens exercise 0-8 (openScreen's order) in free training and shows its intro. */
    static void exercise(int index) {
        player();
        keys(RIGHT_SOFT, '2', '2', RIGHT_SOFT);
        // The grid runs down its columns, so exercise index sits at place (index % 3) * 3 + index
        // / 3. For example, exercise 5 is at place 7.
        for (int i = (index % 3) * 3 + index / 3; i > 0; --i) {
            keys('6');
        }
        keys(RIGHT_SOFT);
        waitFor("the intro", () -> TrainingScreen.testing && midlet.menuScreen.cursor == index);
    }

    /** Starts the question from the intro or the tick/cross screen and waits until it takes an answer. */
    static void question() {
        keys(RIGHT_SOFT);
        waitFor("the answer line", () -> SequenceEntry.active);
        // The pauses let the answer line and the board finish starting before any key arrives.
        pause(200);
        waitFor("the board", () -> session().active);
        pause(200);
    }

    /** Answers the question being asked with the value the exercise expects. */
    static void answerRight() {
        int cursor = midlet.menuScreen.cursor;
        if (cursor == 0) {
            int[] results = (int[]) get(midlet.menuScreen.mentalMathScreen, "results");
            type(results[(Integer) get(midlet.menuScreen.mentalMathScreen, "currentIndex")]);
        } else if (cursor == 5) {
            int[] cells = (int[]) get(midlet.menuScreen.numberMemoryGame, "cellValues");
            // Presses cells 0-8 with keys 1-9 in ascending value. This answer needs no RIGHT_SOFT,
            // hence the early return.
            for (int value = 0; value < 10; ++value) {
                for (int cell = 0; cell < 9; ++cell) {
                    if (cells[cell] == value) {
                        keys('1' + cell);
                    }
                }
            }
            return;
        } else {
            type(TrainingScreen2.expectedValue);
        }
        keys(RIGHT_SOFT);
    }

    /** Plays the open exercise to its result screen: one question (every sum in mental math). */
    static void playOut() {
        if (midlet.menuScreen.cursor == 0) {
            question();
            while (true) {
                // Phase 3 is waited out and phase 4 ends the run. Any other phase takes the next
                // sum's answer.
                waitFor("the next sum", () -> midlet.menuScreen.mentalMathScreen.phase != 3);
                if (midlet.menuScreen.mentalMathScreen.phase == 4) {
                    break;
                }
                answerRight();
            }
        } else {
            // One try lets a single question reach the result.
            session().maxTries = 1;
            question();
            answerRight();
            waitFor("the tick", () -> !SequenceEntry.active);
            keys(RIGHT_SOFT);
        }
        // The result screen is reached once the session's values are set.
        waitFor("the result", () -> get(session(), "values") != null);
    }

    static void keys(int... codes) {
        for (int code : codes) {
            // Every key waits for transitions before and after, so no key lands in the middle of
            // one.
            settle();
            serially(() -> midlet.gameScreen.keyPressed(code));
            pause(60);
            serially(() -> midlet.gameScreen.keyReleased(code));
            pause(40);
            settle();
        }
    }

    /** Runs a key on the display's thread, between two paints, as a phone does. */
    static void serially(Runnable key) {
        // After notifyDestroyed, keys are dropped instead of queued on the display.
        if (destroyed) {
            return;
        }
        AtomicBoolean done = new AtomicBoolean();
        // callSerially runs the key on the event thread between paints, as a real key press would.
        Display.getDisplay(midlet).callSerially(() -> {
            key.run();
            done.set(true);
        });
        // Waits until the key has run, so the next step sees its effect.
        waitFor("the key", done::get);
    }

    /** Presses 8 and waits for the scrolling text (help, details, an intro) to move up. */
    static void scrollDown() {
        int top = SequenceEntry.scrollOffset;
        keys('8');
        waitFor("the text to scroll", () -> SequenceEntry.scrollOffset < top);
    }

    /** Types the digits of a number, as the keys 0-9. */
    static void type(int number) {
        for (char c : String.valueOf(number).toCharArray()) {
            keys(c);
        }
    }

    /** Waits for the screen transition a key started to end. */
    static void settle() {
        waitFor("the transition", () -> !GameCanvas.transitionRequested && !GameCanvas.transitionRunning);
    }

    static int screen() {
        return (Integer) get(midlet.menuScreen, "screenState");
    }

    static TrainingScreen2 session() {
        return midlet.menuScreen.session;
    }

    static void waitFor(String what, Condition condition) {
        // Each wait fails after 20 seconds, checking every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(20);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static Object get(Object owner, String name) {
        try {
            // getDeclaredField finds only fields of the object's own class, not inherited ones.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    interface Condition {
        boolean holds();
    }
}
