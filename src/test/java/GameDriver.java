/*
 * Helpers for the tests: startGame must run first, since every other helper reads the running game
 * through the static game field. All waiting goes through waitUntil, which polls a condition every
 * millisecond and fails after 60 seconds. Screen moves are sequences of tap calls that check
 * screenState in between. get and set reach the private fields of FightCanvas by name.
 */
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the game once per test JVM as its host does, and drives it through its key handlers
 * while its own thread runs the ticks. State is read, and put at the brink of an outcome, by
 * reflection on the running FightCanvas.
 */
public abstract class GameDriver {
    /**
     * These are the negative key codes the game's keyPressed and keyReleased handlers receive.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * These are the screenState values the game uses for its screens.
     */
    static final int TITLE = 2, HELP = 3, ABOUT = 4, SOUND = 5, LOADING = 7, FIGHT = 8, SELECT = 12, PRE_ROUND = 13,
            RESULT = 14, QUIT_PROMPT = 16;

    static FightCanvas game;

    static void startGame() {
        // Record stores are kept in memory. The system class loader makes the game's classes the
        // same ones the tests use, so static fields such as FightMidlet.screen are shared.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "FightMidlet"});
        waitUntil("the game canvas", () -> FightMidlet.screen != null);
        game = FightMidlet.screen;
    }

    static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60000;
        // The condition is evaluated on every poll, so any keys it presses are pressed again each
        // time round.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void waitFrames(int count) {
        // end is fixed once. With a counter of 120 and a count of 5, the wait lasts until the
        // counter is at least 125; the check is >= because a poll may miss a value.
        int end = (Integer) get("frameCounter") + count;
        waitUntil(count + " frames", () -> (Integer) get("frameCounter") >= end);
    }

    static void waitState(int state) {
        waitUntil("screen " + state, () -> state() == state);
    }

    static int state() {
        return (Integer) get("screenState");
    }

    /** Holds a key for two ticks, so the game's latch is seen once. */
    static void tap(int key) {
        game.keyPressed(key);
        // Two frames make sure at least one whole tick runs with the key down, even if the press
        // came just after a tick had read the keys.
        waitFrames(2);
        game.keyReleased(key);
    }

    /** Leaves whatever screen a test ended on by the game's own ways back to the title. */
    static void toTitle() {
        waitUntil("the title", () -> {
            int state = state();
            if (state == FIGHT || state == SELECT) {
                // Each poll makes one step. From FIGHT, LEFT_SOFT opens the quit prompt and
                // RIGHT_SOFT then answers yes. From SELECT, FIRE goes through loading to the
                // dialogue, which RIGHT_SOFT skips, and from there on through the fight.
                tap(state == FIGHT ? LEFT_SOFT : FIRE);
            } else if (state == HELP || state == ABOUT || state == SOUND || state == QUIT_PROMPT
                    || state == PRE_ROUND && (Boolean) get("dialogueActive")) {
                tap(RIGHT_SOFT);
            } else if (state != TITLE) {
                // Screens such as LOADING, RESULT or the round banner are simply waited out.
                waitFrames(1);
            }
            return state() == TITLE;
        });
    }

    static void highlight(int index) {
        waitState(TITLE);
        while (FightCanvas.menuIndex != index) {
            tap(DOWN);
        }
    }

    static void chooseMenu(int index) {
        highlight(index);
        tap(FIRE);
    }

    /** From the title: picks fighter level and waits through the loading for the dialogue. */
    static void toDialogue(int level) {
        chooseMenu(0);
        waitState(SELECT);
        while ((Integer) get("selectedLevel") != level) {
            tap(RIGHT);
        }
        tap(FIRE);
        // No key is pressed during loading, so this relies on loading moving on to PRE_ROUND by
        // itself.
        waitState(PRE_ROUND);
    }

    /** As toDialogue, then skips the dialogue and waits for the fight. */
    static void startFight(int level) {
        toDialogue(level);
        tap(RIGHT_SOFT);
        waitState(FIGHT);
    }

    /** Opens the quit prompt, where the fight stands still, runs setup there and answers "no". */
    static void atPrompt(Runnable setup) {
        tap(LEFT_SOFT);
        waitState(QUIT_PROMPT);
        setup.run();
        tap(LEFT_SOFT);
        // The wait is for any state but the prompt, not for FIGHT, because the setup can send the
        // game straight to RESULT, and a short FIGHT could be missed.
        waitUntil("the prompt to close", () -> state() != QUIT_PROMPT);
    }

    static FightState player() {
        return (FightState) get("playerOne");
    }

    static FightState opponent() {
        return (FightState) get("playerTwo");
    }

    static Object get(String name) {
        try {
            return field(name).get(game);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(String name, Object value) {
        try {
            field(name).set(game, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(String name) {
        try {
            // Only fields declared in FightCanvas itself are found. A wrong name fails the test
            // with an AssertionError.
            Field field = FightCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }
}
