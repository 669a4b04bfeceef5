import javax.microedition.midlet.MIDlet;

/**
 * Plain stand-in for the outside launch SDK that FightMidlet.startApp hands the start to; no
 * registry serves it. It shows no screen of its own: it marks its start finished (State 2) and
 * calls the callback's InitConstructor at once.
 */
public class ZZ {
    public static int State;
    public static ZZ Instance;

    public ZZ(MIDlet midlet, ReCallStartApp callback) {
        State = 2;
        callback.InitConstructor();
    }

    public void showNotify() {
    }
}
