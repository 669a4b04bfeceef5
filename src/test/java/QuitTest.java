/*
 * Starts the game, skips a logo phase with FIRE, highlights the last menu entry and presses FIRE
 * to quit. The test then waits for the MIDlet's private destroyed flag, which shows
 * notifyDestroyed was reached. Last, it checks that running is false and that the game thread ends
 * within ten seconds.
 */
import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import static org.junit.Assert.assertFalse;

/** Runs in a JVM of its own, since quitting ends the game. */
public class QuitTest extends GameDriver {

    @Test
    public void quitFromTheMenuEndsTheLoopAndReachesNotifyDestroyed() throws Exception {
        startGame();
        tap(FIRE);
        highlight(4);
        game.keyPressed(FIRE);
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        waitUntil("notifyDestroyed", () -> {
            try {
                return destroyed.getBoolean(FightMidlet.midlet);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertFalse(FightCanvas.running);
        Thread loop = (Thread) get("gameThread");
        loop.join(10000);
        assertFalse(loop.isAlive());
    }
}
