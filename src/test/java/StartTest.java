/*
 * Checks that the game opens on state 1 in its first logo, that FIRE makes the logo timer jump
 * ahead, and that the title follows with splashTimer above 90.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Runs in a JVM of its own, since the logos show only once after the start. */
public class StartTest extends GameDriver {

    @Test
    public void logosRunAndFireSkipsAPhaseThenTheTitleMenu() {
        startGame();
        assertEquals(1, state());
        int lag = (Integer) get("splashTimer") - (Integer) get("frameCounter");
        assertTrue("still in the first logo", (Integer) get("splashTimer") < 25);
        tap(FIRE);
        // Taking away lag cancels the frames that pass during the tap. With a lag of 3 and a
        // difference of 15 after the tap, skipped is 12.
        int skipped = (Integer) get("splashTimer") - (Integer) get("frameCounter") - lag;
        assertTrue("the logo timer jumped ahead by " + skipped, skipped > 5);
        waitState(TITLE);
        assertTrue((Integer) get("splashTimer") > 90);
    }
}
