/**
 * Plain holder with no range checks. Fields start at zero or false, so health is zero and sound
 * and vibration are off until set.
 */
public class FightState {
    public int heroHealth;
    public int maxHealth;
    public int wave;
    public int armor;
    public int level;
    public int coins;
    public int arrows;
    public int bow;
    public boolean paused;
    public boolean gameOver;
    public boolean soundOn;
    public boolean vibrateOn;
    public boolean bossActive;
    public int bomb;
    public boolean hasShield;
    public boolean hasKey;
    public int kills;
    public boolean attacking;
    public int score;
    public boolean blocking;
    public int gold;
    public int orderIndex;
    public int enemyCount;
    public boolean jumping;
    public int combo;
    public boolean loaded;
    public boolean dead;
    public boolean victory;
    public int fireDelay;
    public int bulletCount;
    public int shieldTimer;
    public boolean movedLeft;
    public boolean jumpRight;
    public boolean jumpLeft;
}
