/**
 * Plain holder of one fighter's state, with no range checks. Fields start at zero or false, so a
 * fighter is neither on the ground nor able to act until set.
 */
public class FightState {
    public int sparkOffsetX;
    public int moveMode;
    public int damageTaken;
    public int armor;
    public int level;
    public int coins;
    public int arrows;
    public int bow;
    public boolean paused;
    public boolean gameOver;
    public boolean canAct;
    public boolean onGround;
    public boolean hitSlowdown;
    public int bomb;
    public boolean showGuardSpark;
    public boolean hasKey;
    public int hitByFrame;
    public boolean actionFacingRight;
    public int score;
    public boolean showDirt;
    public int sparkOffsetY;
    public int jumpTicks;
    public int dirtFrame;
    public boolean facingRight;
    public int hitSparkFrame;
    public boolean movedRight;
    public boolean showHitSpark;
    public boolean knockedOut;
    public int fireDelay;
    public int bulletCount;
    public int guardSparkFrame;
    public boolean movedLeft;
    public boolean jumpRight;
    public boolean jumpLeft;
}
