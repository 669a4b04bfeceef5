/*
 * Sets up the game screen: startApp acts on a shared state value, and InitConstructor clears the
 * display, stores the MIDlet, its Display and a new FightCanvas in static fields, then calls
 * startApp again.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FightMidlet extends MIDlet implements ReCallStartApp {

    public static FightMidlet midlet;
    public static Display display;
    public static FightCanvas screen;

    public void startApp() {
        // State 0 builds a new instance; any state except 0 and 2 calls showNotify on the existing
        // one.
        if (ZZ.State == 0) {
            ZZ.Instance = new ZZ(this, this);
        } else
        if (ZZ.State != 2) {
            ZZ.Instance.showNotify();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean flag) {
    }

    public void InitConstructor() {
        Display.getDisplay(this).setCurrent(null);
        ZZ.Instance = null;
        System.gc();
        midlet = this;
        display = Display.getDisplay(this);
        screen = new FightCanvas();
        display.setCurrent(screen);
        startApp();
    }

}
