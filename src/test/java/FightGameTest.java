/*
 * Drives one running game through its menus, loading, dialogue and fights by key taps, and checks
 * the results in FightCanvas fields read through GameDriver. The game is started once for the
 * whole class, so every test shares one game and one game thread. Each test must end back on the
 * title menu, because the next test starts from there. To fix an outcome such as a KO, a time-out
 * or a guarded blow, a test sets fields while the quit prompt is open, where the fight stands
 * still, and then watches what the game does on its next ticks.
 */
import javax.microedition.lcdui.Font;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The game's jobs and rules, from the title menu on; each test leaves the game on the title. */
public class FightGameTest extends GameDriver {

    @BeforeClass
    public static void startAtTheTitle() {
        startGame();
        waitState(TITLE);
    }

    @After
    public void backToTheTitle() {
        toTitle();
    }

    @Test
    public void titleMenuHighlightWrapsAtBothEnds() {
        highlight(0);
        // The menu has five entries, 0 to 4. UP from 0 wraps to 4 and DOWN from 4 wraps back to 0,
        // which lets highlight reach any entry by going down alone.
        tap(UP);
        assertEquals(4, FightCanvas.menuIndex);
        tap(DOWN);
        assertEquals(0, FightCanvas.menuIndex);
        tap(DOWN);
        assertEquals(1, FightCanvas.menuIndex);
        tap(UP);
        assertEquals(0, FightCanvas.menuIndex);
    }

    @Test
    public void helpOpensFromTheMenuAndRightSoftReturns() {
        chooseMenu(1);
        waitState(HELP);
        tap(RIGHT_SOFT);
        waitState(TITLE);
    }

    @Test
    public void aboutOpensFromTheMenuAndRightSoftReturns() {
        chooseMenu(3);
        waitState(ABOUT);
        tap(RIGHT_SOFT);
        waitState(TITLE);
    }

    @Test
    public void soundOptionTogglesMusicByFireOrLeftSoft() {
        chooseMenu(2);
        waitState(SOUND);
        boolean music = FightCanvas.musicOn;
        tap(FIRE);
        assertEquals(!music, FightCanvas.musicOn);
        tap(LEFT_SOFT);
        assertEquals(music, FightCanvas.musicOn);
        tap(RIGHT_SOFT);
        waitState(TITLE);
    }

    @Test
    public void characterSelectCyclesFightersAndFireFixesChoiceAndOpponent() {
        chooseMenu(0);
        waitState(SELECT);
        assertEquals(0, get("selectedLevel"));
        // selectedLevel runs from 0 to 3 and wraps, so LEFT from 0 gives 3. RIGHT then goes 3 to 0
        // to 1, which leaves level 1 for FIRE.
        tap(LEFT);
        assertEquals(3, get("selectedLevel"));
        tap(RIGHT);
        assertEquals(0, get("selectedLevel"));
        tap(RIGHT);
        assertEquals(1, get("selectedLevel"));
        tap(FIRE);
        waitState(LOADING);
        assertEquals(1, FightCanvas.chosenLevel);
        // Level 1 makes the player 'C'. The opponent comes from scenes 0 to 3, is copied into
        // lastScene, and is 'B' only in scene 0.
        assertEquals('C', ((Character) get("playerChar")).charValue());
        int opponent = (Integer) get("sceneIndex");
        assertTrue(opponent >= 0 && opponent <= 3);
        assertEquals(opponent, FightCanvas.lastScene);
        assertEquals(opponent == 0 ? 'B' : 'C', ((Character) get("opponentChar")).charValue());
        // sceneIndex is the same five frames later, so the opponent is picked once on FIRE and is
        // not picked again on each tick of loading.
        waitFrames(5);
        assertEquals(opponent, get("sceneIndex"));
    }

    @Test
    public void loadingLoadsBothFightersAndTheSceneAndAKeyContinuesOnlyOnceTheBarIsFull() {
        chooseMenu(0);
        waitState(SELECT);
        tap(FIRE);
        waitState(LOADING);
        assertTrue((Integer) get("loadProgress") < 40);
        // A FIRE while loadProgress is still under 40 leaves the game on LOADING. Only after the
        // count passes 50 does FIRE lead on to PRE_ROUND, which happens before the count reaches
        // 125.
        tap(FIRE);
        assertEquals(LOADING, state());
        waitUntil("a full bar", () -> (Integer) get("loadProgress") > 50);
        tap(FIRE);
        waitState(PRE_ROUND);
        assertTrue((Integer) get("loadProgress") < 125);
        Object[] playerFrames = (Object[]) get("playerImages");
        Object[] opponentFrames = (Object[]) get("opponentImages");
        // Frames 0 to 18 of both fighters, and each image named below, must all be loaded by the
        // time the dialogue shows.
        for (int i = 0; i < 19; i++) {
            assertNotNull("player frame " + i, playerFrames[i]);
            assertNotNull("opponent frame " + i, opponentFrames[i]);
        }
        for (String image : new String[] {"playerIcon", "opponentIcon", "groundFront", "backImage", "talkImage", "p1HpFill", "timeDigits"}) {
            assertNotNull(image, get(image));
        }
    }

    @Test
    public void fireStepsThroughTheDialogueRightSoftSkipsItAndTheFightStartsAfterTheBanner() {
        toDialogue(0);
        assertTrue((Boolean) get("dialogueActive"));
        assertEquals(0, get("dialogueStep"));
        // Each FIRE moves dialogueStep on by one. For level 0 the second FIRE ends the dialogue.
        tap(FIRE);
        assertEquals(1, get("dialogueStep"));
        assertTrue((Boolean) get("dialogueActive"));
        tap(FIRE);
        assertFalse((Boolean) get("dialogueActive"));
        // The round banner shows before FIGHT. The HP bars start with p1HpX at 10 and p2HpX at
        // 166.
        waitUntil("the round banner", () -> get("stateBanner") != null);
        waitState(FIGHT);
        assertEquals(10, get("p1HpX"));
        assertEquals(166, get("p2HpX"));
        toTitle();

        toDialogue(0);
        // RIGHT_SOFT ends the dialogue at once and leaves dialogueStep at 0, and the fight still
        // follows.
        tap(RIGHT_SOFT);
        assertFalse((Boolean) get("dialogueActive"));
        assertEquals(0, get("dialogueStep"));
        waitState(FIGHT);
    }

    @Test
    public void fightWalksJumpsAndAConnectingBlowTakesOpponentHp() {
        startFight(0);
        int start = player().score;
        // score is the fighter's x position in these tests. RIGHT is pressed again on every poll,
        // and the walk counts once x has grown by more than 10.
        waitUntil("a walk to the right", () -> {
            game.keyPressed(RIGHT);
            return player().score > start + 10;
        });

        waitUntil("a takeoff", () -> {
            // UP is tapped only when input is not locked and the player is on the ground, because
            // the loop may poll again in the middle of a jump. A level below 298 marks the
            // takeoff.
            if (!(Boolean) get("inputLocked") && player().onGround) {
                tap(UP);
            }
            return player().level < 298;
        });
        game.keyReleased(RIGHT);
        assertEquals("letting go of right in the air keeps the jump", 107, player().moveMode);
        // level falls as the fighter rises. Below 250 is taken as the top of the jump, and the
        // landing brings level back to exactly 298 with the fighter on the ground.
        waitUntil("the top of the jump", () -> player().level < 250);
        waitUntil("the landing", () -> player().level == 298 && player().onGround);

        waitUntil("a blow on the opponent", () -> {
            // While the gap in x is more than 40, the player walks right. Inside that gap RIGHT is
            // let go and FIRE is tapped, until the opponent has taken damage.
            if (opponent().score - player().score > 40) {
                game.keyPressed(RIGHT);
            } else {
                game.keyReleased(RIGHT);
                tap(FIRE);
            }
            return opponent().damageTaken > 0;
        });
        game.keyReleased(RIGHT);
        // p2HpX moves right by exactly the damage taken, so 6 damage puts it at 172.
        assertEquals(166 + opponent().damageTaken, get("p2HpX"));
    }

    @Test
    public void aStandingPlayerBesideTheOpponentPunchesInsteadOfAClosingHit() {
        startFight(0);
        waitUntil("the player idle", () -> player().armor == -1 && player().onGround);
        atPrompt(() -> {
            // The fighters are put 10 px apart, at x 100 and 110. FIRE is pressed while the prompt
            // is still open, so the first tick after the prompt closes sees the press.
            player().score = 100;
            player().moveMode = 100;
            player().fireDelay = 4;
            opponent().score = 110;
            opponent().fireDelay = 4;
            game.keyPressed(FIRE);
        });
        // firePressed going false shows the game has taken the press. Armor 103 is the move this
        // test expects in place of the closing hit.
        waitUntil("the punch", () -> !(Boolean) get("firePressed"));
        game.keyReleased(FIRE);
        assertEquals(103, player().armor);
    }

    @Test
    public void rightSoftPausesTheClockAndFightersAndResumes() {
        startFight(0);
        tap(RIGHT_SOFT);
        assertTrue((Boolean) get("paused"));
        // These four values are read while the game is paused. frameCounter still advances during
        // the pause, which is what lets waitFrames(40) return.
        int clock = (Integer) get("roundTimer");
        int elapsed = (Integer) get("elapsedSeconds");
        int opponentX = opponent().score;
        int opponentTicks = opponent().coins;
        waitFrames(40);
        assertEquals(clock, get("roundTimer"));
        assertEquals(elapsed, get("elapsedSeconds"));
        assertEquals(opponentX, opponent().score);
        assertEquals(opponentTicks, opponent().coins);
        tap(RIGHT_SOFT);
        assertFalse((Boolean) get("paused"));
        // roundTimer counts upward once the fight runs again.
        waitUntil("the round clock", () -> (Integer) get("roundTimer") > clock);
    }

    @Test
    public void quitPromptNoGoesBackToTheFightYesToTheTitleWithTheRunReset() {
        startFight(2);
        tap(LEFT_SOFT);
        waitState(QUIT_PROMPT);
        assertTrue((Boolean) get("paused"));
        // In the quit prompt LEFT_SOFT answers no and returns to an unpaused fight. RIGHT_SOFT
        // answers yes.
        tap(LEFT_SOFT);
        waitState(FIGHT);
        assertFalse((Boolean) get("paused"));
        tap(LEFT_SOFT);
        waitState(QUIT_PROMPT);
        assertEquals(2, FightCanvas.chosenLevel);
        tap(RIGHT_SOFT);
        waitState(TITLE);
        // Yes resets the run: the level and stage count go to 0, the round to 1 and loadProgress
        // to 0, and the dialogue is set for the next fight.
        assertEquals(0, FightCanvas.chosenLevel);
        assertEquals(0, FightCanvas.stageCount);
        assertEquals(1, get("roundNumber"));
        assertEquals(0, get("loadProgress"));
        assertTrue((Boolean) get("dialogueActive"));
    }

    @Test
    public void roundsAreCountedOnceTwoWinsLoadTheNextOpponentTwoLossesEndTheRun() {
        startFight(0);
        int scene = (Integer) get("sceneIndex");
        endRound("p2HpX", 230, PRE_ROUND);
        assertEquals(1, get("playerWins"));
        assertEquals(0, get("opponentWins"));
        assertEquals(2, get("roundNumber"));
        waitState(FIGHT);
        // The second win loads the next opponent. sceneIndex goes up by one modulo 4, so 3 becomes
        // 0, and the wins and the round number start again.
        endRound("p2HpX", 230, LOADING);
        assertEquals(1, FightCanvas.stageCount);
        assertEquals((scene + 1) % 4, get("sceneIndex"));
        assertEquals(0, get("playerWins"));
        assertEquals(1, get("roundNumber"));

        waitState(PRE_ROUND);
        // The new opponent brings its own dialogue, which RIGHT_SOFT skips here.
        tap(RIGHT_SOFT);
        waitState(FIGHT);
        endRound("p1HpX", -54, PRE_ROUND);
        assertEquals(1, get("opponentWins"));
        waitState(FIGHT);
        // Two losses end the run on the title, with stageCount back at 0.
        endRound("p1HpX", -54, TITLE);
        assertEquals(0, FightCanvas.stageCount);

        // The first win of a fresh run counts as 1, so nothing is carried over from the lost run.
        startFight(0);
        endRound("p2HpX", 230, PRE_ROUND);
        assertEquals(1, get("playerWins"));
    }

    /** Puts one HP bar past its KO threshold and waits for the result phase to lead on. */
    private static void endRound(String hpBar, int x, int next) {
        // The bar is set at the prompt, where nothing ticks, so the KO is judged on the first tick
        // after the prompt closes.
        atPrompt(() -> set(hpBar, x));
        waitState(RESULT);
        waitState(next);
        assertTrue("the opponent's AI is free again", (Boolean) get("aiEnabled"));
    }

    @Test
    public void hideNotifyPausesAndDropsHeldKeysShowNotifyResumes() {
        startFight(0);
        // RIGHT is being held when the canvas is hidden. hideNotify pauses the game, clears
        // rightPressed and turns the music off.
        game.keyPressed(RIGHT);
        game.hideNotify();
        assertTrue((Boolean) get("paused"));
        assertFalse((Boolean) get("rightPressed"));
        assertFalse(FightCanvas.musicOn);
        // One frame passes before x and the clock are read. That way a tick already under way when
        // hideNotify ran cannot change them after they are read.
        waitFrames(1);
        int x = player().score;
        int clock = (Integer) get("roundTimer");
        waitFrames(40);
        assertEquals(x, player().score);
        assertEquals(clock, get("roundTimer"));
        game.showNotify();
        // showNotify resumes the game and turns the music back on. After that, the key held from
        // before is released.
        game.keyReleased(RIGHT);
        assertFalse((Boolean) get("paused"));
        assertTrue(FightCanvas.musicOn);
        waitUntil("the round clock", () -> (Integer) get("roundTimer") > clock);
    }

    @Test
    public void wrapTextKeepsLinesWithinTheWidthBreaksAtNewlinesAndGivesNullForNothing() {
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        String text = game.dialogueLines[0];
        // the width comes from the font's own measure, so the rule holds whatever fonts the machine has
        int width = font.stringWidth(text) / 2;
        String[] lines = FightCanvas.wrapText(text, font, width);
        // Half the full width forces at least one break.
        assertTrue(lines.length > 1);
        // Joining the lines gives back the text exactly, so the wrap drops no characters and adds
        // none.
        assertEquals(text, String.join("", lines));
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], font.stringWidth(lines[i]) <= width);
            if (i + 1 < lines.length) {
                // Every line but the last is filled as far as it can go: adding the first
                // character of the next line would take it past the width.
                assertTrue("line " + i + " could hold more", font.stringWidth(lines[i] + lines[i + 1].charAt(0)) > width);
            }
        }
        // A newline forces a break and is kept in neither line. An empty string gives null, not an
        // empty array.
        assertArrayEquals(new String[] {"ab", "cd"}, FightCanvas.wrapText("ab\ncd", font, 140));
        assertNull(FightCanvas.wrapText("", font, 140));
    }

    @Test
    public void timeOutGoesToTheFighterThatTookLessDamageAndEqualDamageToTheOpponent() {
        startFight(0);
        // Damage of 10 against 20 means the player took less and wins. At 10 against 10 the tie
        // goes to the opponent. At 20 against 10 the opponent gets a second win, which ends the
        // run on the title.
        timeOut(10, 20, PRE_ROUND);
        assertEquals(1, get("playerWins"));
        assertEquals(0, get("opponentWins"));
        waitState(FIGHT);
        timeOut(10, 10, PRE_ROUND);
        assertEquals(1, get("playerWins"));
        assertEquals(1, get("opponentWins"));
        waitState(FIGHT);
        timeOut(20, 10, TITLE);
    }

    /** Sets the damage taken, keeps the fighters apart and lets the round clock run out. */
    private static void timeOut(int playerDamage, int opponentDamage, int next) {
        atPrompt(() -> {
            // x values of 0 and 190 keep the fighters apart, so no blow changes the damage while
            // the clock runs out.
            player().score = 0;
            opponent().score = 190;
            player().damageTaken = playerDamage;
            opponent().damageTaken = opponentDamage;
            set("roundTimer", 60);
            set("elapsedSeconds", 80);
        });
        waitState(RESULT);
        // The timeOut flag must be set when the clock, not a KO, ends the round.
        assertTrue((Boolean) get("timeOut"));
        waitState(next);
    }

    @Test
    public void anOpponentBlowIsGuardedOnlyWhenTheDashFlagOnTheFacedSideIsSet() {
        startFight(0);
        // With the opponent on the right (player at 60, opponent at 160), only opponentDashLeft
        // guards. With the opponent on the left (player at 160), only opponentDashRight guards.
        // With neither flag set, the blow is never guarded.
        assertGuarded(true, 60, true, false);
        assertGuarded(false, 60, false, false);
        assertGuarded(false, 60, false, true);
        assertGuarded(true, 160, false, true);
    }

    /** Lands a punch on the player at x, the opponent 100 px to the other side, with the given dash flags. */
    private static void assertGuarded(boolean guarded, int x, boolean dashLeft, boolean dashRight) {
        waitUntil("the player idle", () -> player().armor == -1);
        int damage = player().damageTaken;
        atPrompt(() -> {
            player().score = x;
            player().moveMode = 100;
            opponent().score = x == 60 ? 160 : 60;
            // Setting hitByFrame to 17 delivers the blow. It goes back to -1 once the game has
            // applied the reaction.
            player().hitByFrame = 17;
            set("opponentDashLeft", dashLeft);
            set("opponentDashRight", dashRight);
        });
        waitUntil("the reaction", () -> player().hitByFrame == -1);
        // A guarded blow gives armor 10 and no damage. A blow that is not guarded gives armor 1
        // and 2 damage.
        assertEquals(guarded ? 10 : 1, player().armor);
        assertEquals(guarded ? damage : damage + 2, player().damageTaken);
    }
}
