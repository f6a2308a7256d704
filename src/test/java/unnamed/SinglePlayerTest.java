/*
 * Drives the game's single-player flow on an emulated phone through key presses, and checks the
 * screens, the names, the scores and the saved record that result. One phone is started for the
 * whole class, so every test shares the MIDlet's static state and its current display. The tests
 * run in name order, so the `check` tests come before `step1` to `step6`, and `stepLast`, which
 * ends the MIDlet, runs after all of them. Each test except `stepLast` waits to return to the main
 * menu (screen 2) before it finishes, so the next test can start from there.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import fugu.control.BlueToothGameMIDlet;

/**
 * Name order runs `stepLast` after `step6`, because uppercase `L` sorts after every digit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SinglePlayerTest {

	@BeforeClass
	public static void startPhone() {
		// Runs once before any test, and every test reuses the phone it starts.
		Phone.start();
	}

	private static BlueToothBattleCanvas menu() {
		// Read on each call, so the test always sees whichever canvas the MIDlet holds at that
		// moment.
		return BlueToothGameMIDlet.mainCanvas;
	}

	private static HandDuelCanvas game() {
		return BlueToothGameMIDlet.gameCanvas;
	}

	/** From the main menu: the name, then the opponent at the index, up to the first frame of the match. */
	private static void startMatch(String name, int opponent) {
		enterName(0, name);
		// Screen 41 is the opponent choice. Each `KEY_6` press then steps one opponent further
		// from the first.
		waitFor("the opponent choice", 5000, () -> screen() == 41);
		for (int i = 0; i < opponent; i++) {
			press(KEY_6);
		}
		press(KEY_5);
		// A `screenMode` of 2 marks the match as actually running, not just the game canvas being
		// shown.
		waitFor("the match", 5000, () -> current() == game() && BlueToothGameMIDlet.screenMode == 2);
	}

	/** Chooses rock until one side has three round wins and the main canvas shows screen 13. */
	private static void playToEnd() {
		// Two minutes is the limit for a whole match, and the assertion fails the test once it
		// passes.
		long end = System.currentTimeMillis() + 120000;
		while (!(screen() == 13 && current() == menu())) {
			assertTrue("the match ends", System.currentTimeMillis() < end);
			// Keys are pressed only while the canvas takes a choice. Presses made between rounds
			// would be lost or would act on other screens.
			if (current() == game() && game().canSelect && game().roundActive) {
				press(KEY_1);
			}
			sleep(100);
		}
	}

	private static void choosePauseItem(int index) {
		press(KEY_STAR);
		waitFor("the pause menu", 3000, () -> screen() == 4 && current() == menu());
		// The `KEY_8` steps count from wherever three `KEY_2` presses leave the highlight. The
		// tests use index 0 to resume, 1 to choose again, 2 for the menu and 3 to exit.
		press(KEY_2, KEY_2, KEY_2);
		for (int i = 0; i < index; i++) {
			press(KEY_8);
		}
		press(KEY_5);
	}

	private static void okOnForm() {
		GameDataStore form = (GameDataStore) current();
		// `okCommand` is private, so it is read by reflection. The command is sent through the
		// emulator's display access, as a real softkey press would be.
		MIDletBridge.getMIDletAccess(BlueToothGameMIDlet.instance).getDisplayAccess().commandAction((Command) get(form, "okCommand"), form);
	}

	@Test
	public void step1_nameKeyboardTypesMovesDeletesAndGoesOn() {
		chooseMenuItem(0);
		press(KEY_2, KEY_5);
		waitFor("the name keyboard", 3000, () -> screen() == 29);
		typeKey("B");
		typeKey("SPACE");
		typeKey("O");
		typeKey("DELETE");
		typeKey("Z");
		// `KEY_8`, `KEY_8`, `KEY_5` confirms the name. Because `DELETE` removed the `O`, the space
		// stays, giving "B Z".
		press(KEY_8, KEY_8, KEY_5);
		waitFor("the opponent choice", 3000, () -> screen() == 41);
		assertEquals("B Z", menu().enteredName);
		assertEquals("B Z", BlueToothGameMIDlet.playerName);
		press(KEY_5);
		waitFor("the match", 5000, () -> current() == game());
		choosePauseItem(2);
		waitFor("the menu", 3000, () -> screen() == 2);
	}

	@Test
	public void step2_opponentChoiceStartsTheMatchWithBothNames() {
		startMatch("ANN", 2);
		assertEquals("Angel Lee", game().remoteName);
		assertEquals("ANN", game().localName);
		choosePauseItem(2);
		waitFor("the menu", 3000, () -> screen() == 2);
	}

	@Test
	public void step3_firstToThreeRoundWinsEndsTheMatch() {
		int wins = Integer.parseInt(BlueToothGameMIDlet.savedWins);
		int losses = Integer.parseInt(BlueToothGameMIDlet.savedLosses);
		startMatch("CAT", 0);
		assertEquals("Lei Feng", game().remoteName);
		playToEnd();
		// The XOR requires exactly one side to reach three round wins, never both.
		assertTrue(game().myWins == 3 ^ game().oppWins == 3);
		// The saved win total grows by one only if this side took the match. The loss total
		// follows the same rule below.
		assertEquals(wins + (game().myWins == 3 ? 1 : 0), Integer.parseInt(BlueToothGameMIDlet.savedWins));
		assertEquals(losses + (game().oppWins == 3 ? 1 : 0), Integer.parseInt(BlueToothGameMIDlet.savedLosses));
		// The score offered to the high-score table is the new saved win total.
		assertEquals(Integer.parseInt(BlueToothGameMIDlet.savedWins), GameDataStore.lastScore);
		press(KEY_POUND, KEY_POUND);
		waitFor("the menu", 3000, () -> screen() == 2);
	}

	@Test
	public void step4_pauseAndTheMatchMenu() {
		startMatch("DOT", 1);
		press(KEY_POUND);
		assertTrue(game().paused);
		press(KEY_POUND);
		assertFalse(game().paused);
		press(KEY_1);
		// Waits until a choice has been recorded and revealed and the canvas takes input again, so
		// one round has been scored.
		waitFor("a round played", 15000, () -> game().roundActive && game().canSelect && game().revealTimer == 0 && game().mySelection != 0);
		int myWins = game().myWins;
		int oppWins = game().oppWins;
		choosePauseItem(0);
		waitFor("the same match", 3000, () -> current() == game());
		assertEquals(myWins, game().myWins);
		assertEquals(oppWins, game().oppWins);
		assertEquals("Jack Woo", game().remoteName);

		choosePauseItem(1);
		waitFor("the opponent choice", 3000, () -> screen() == 41);
		press(KEY_5);
		waitFor("a fresh match", 5000, () -> current() == game());
		// Choosing again starts the match at 0 to 0, while resuming above keeps the score.
		assertEquals(0, game().myWins + game().oppWins);
		choosePauseItem(2);
		waitFor("the menu", 3000, () -> screen() == 2);
	}

	@Test
	public void stepLast_matchMenuExitEndsAsTheMainMenuDoes() {
		startMatch("GUS", 0);
		choosePauseItem(3);
		waitFor("the exit", 3000, () -> destroyedCount == 1);
		// Exiting from the match menu also sends exactly one platform request.
		assertEquals(java.util.Arrays.asList("http://wap.gameportal.example"), platformRequests);
	}

	@Test
	public void step5_afterTheMatchTheFormPutsTheNameIntoTheTableThenPlayAgain() {
		startMatch("EVE", 0);
		playToEnd();
		press(KEY_STAR);
		waitFor("the form", 3000, () -> current() instanceof GameDataStore);
		assertEquals("EVE", ((GameDataStore) current()).nameField.getString());
		okOnForm();
		waitFor("play again", 3000, () -> screen() == 14 && current() == menu());
		// An `entry` of -1, when the name is missing from the table, makes the next line throw, so
		// the lookup also proves that the name was added.
		int entry = java.util.Arrays.asList(menu().gameInfo).indexOf("EVE");
		assertEquals(GameDataStore.lastScore, menu().scores[entry]);

		press(KEY_STAR);
		waitFor("a fresh match", 5000, () -> current() == game());
		assertEquals("Lei Feng", game().remoteName);
		assertEquals(0, game().myWins + game().oppWins);
		playToEnd();
		press(KEY_POUND);
		// The first `KEY_POUND` leaves the play-again screen (14) showing. Only the second returns
		// to the menu.
		assertEquals(14, screen());
		press(KEY_POUND);
		waitFor("the menu", 3000, () -> screen() == 2);
	}

	@Test
	public void step6_theRecordIsReadBackByAPhoneStartedAgain() {
		startMatch("FAY", 0);
		playToEnd();
		press(KEY_STAR);
		waitFor("the form", 3000, () -> current() instanceof GameDataStore);
		okOnForm();
		waitFor("play again", 3000, () -> screen() == 14);
		String wins = BlueToothGameMIDlet.savedWins;
		String losses = BlueToothGameMIDlet.savedLosses;
		String[] table = menu().gameInfo.clone();
		// The statics are blanked first, so the values checked after the new canvas is built must
		// have been read back from the stored record.
		BlueToothGameMIDlet.savedWins = "0";
		BlueToothGameMIDlet.savedLosses = "0";
		BlueToothGameMIDlet.playerName = "";

		BlueToothBattleCanvas restarted = new BlueToothBattleCanvas();
		assertEquals(wins, BlueToothGameMIDlet.savedWins);
		assertEquals(losses, BlueToothGameMIDlet.savedLosses);
		assertEquals("FAY", BlueToothGameMIDlet.playerName);
		assertEquals(java.util.Arrays.asList(table), java.util.Arrays.asList(restarted.gameInfo));

		press(KEY_STAR);
		waitFor("the next match", 5000, () -> current() == game());
		// The next match takes its running totals from the saved wins and losses.
		assertEquals(Integer.parseInt(wins), game().myScore);
		assertEquals(Integer.parseInt(losses), game().oppScore);
		choosePauseItem(2);
		waitFor("the menu", 3000, () -> screen() == 2);
	}

	/** Plays one revealed round of a canvas of its own: 1 if this side won it, -1 if the other did, 0 for a draw. */
	private static int round(HandDuelCanvas canvas, Graphics g, int mine, int theirs) {
		// Round counts are zeroed so the returned difference reflects only this round's result.
		// Setting `reveal` and `resultPending` makes `paint` score the round.
		canvas.myWins = 0;
		canvas.oppWins = 0;
		canvas.reveal = true;
		canvas.resultPending = true;
		canvas.roundActive = false;
		canvas.mySelection = mine;
		canvas.oppSelection = theirs;
		canvas.paint(g);
		return canvas.myWins - canvas.oppWins;
	}

	@Test
	public void checkRoundRuleAndFirstToThree() {
		HandDuelCanvas canvas = new HandDuelCanvas();
		canvas.loadImages();
		// An off-screen 240×320 image supplies a `Graphics` for `paint` without a display.
		Graphics g = Image.createImage(240, 320).getGraphics();
		// The three choices form a cycle: 1 beats 2, 2 beats 3, 3 beats 1. The reverse pairs lose
		// and equal choices draw.
		assertEquals(1, round(canvas, g, 1, 2));
		assertEquals(1, round(canvas, g, 2, 3));
		assertEquals(1, round(canvas, g, 3, 1));
		assertEquals(-1, round(canvas, g, 2, 1));
		assertEquals(-1, round(canvas, g, 3, 2));
		assertEquals(-1, round(canvas, g, 1, 3));
		assertEquals(0, round(canvas, g, 2, 2));

		// With the round active and nothing to reveal, `paint` only checks for a finished match. A
		// 2 to 2 score is not over, and 3 for either side ends it.
		canvas.reveal = false;
		canvas.roundActive = true;
		canvas.myWins = 2;
		canvas.oppWins = 2;
		canvas.paint(g);
		assertFalse(canvas.gameOver);
		canvas.oppWins = 3;
		canvas.paint(g);
		assertTrue(canvas.gameOver);

		// a phone without MIDI, where no player was made: the round is scored once and the match still ends
		HandDuelCanvas silent = new HandDuelCanvas();
		// The sound players are private or public fields set to null, the same state a constructor
		// leaves when no player could be made.
		silent.loadImages();
		set(silent, "winPlayer", null);
		set(silent, "losePlayer", null);
		silent.gameWinPlayer = silent.gameLosePlayer = null;
		assertEquals(1, round(silent, g, 1, 2));
		assertEquals(-1, round(silent, g, 2, 1));
		silent.reveal = false;
		silent.roundActive = true;
		silent.oppWins = 3;
		silent.paint(g);
		assertTrue(silent.gameOver);
	}

	@Test
	public void checkRecordWrittenBySaveIsReadBackAndTheFormKeepsTheTableInOrder() {
		BlueToothBattleCanvas canvas = menu();
		canvas.gameInfo = new String[] { "AL", "BO", "CY", "DI", "ED" };
		canvas.scores = new int[] { 9, 7, 5, 3, 1 };
		GameDataStore form = new GameDataStore();
		GameDataStore.lastScore = 6;
		form.nameField.setString("NEW");
		form.commandAction((Command) get(form, "okCommand"), form);
		// A score of 6 goes in after the 7, and the last entry (ED, 1) drops out, so the table
		// stays five long and descending.
		assertEquals("[AL, BO, NEW, CY, DI]", java.util.Arrays.toString(canvas.gameInfo));
		assertEquals("[9, 7, 6, 5, 3]", java.util.Arrays.toString(canvas.scores));
		GameDataStore.lastScore = 3;
		form.commandAction((Command) get(form, "okCommand"), form);
		// A score of 3 only ties the lowest entry and leaves the table unchanged.
		assertEquals("[9, 7, 6, 5, 3]", java.util.Arrays.toString(canvas.scores));

		BlueToothGameMIDlet.playerName = "G H";
		BlueToothGameMIDlet.savedSetting = "1";
		BlueToothGameMIDlet.savedOption = "2";
		BlueToothGameMIDlet.savedWins = "12";
		BlueToothGameMIDlet.savedLosses = "34";
		form.save();
		BlueToothGameMIDlet.playerName = BlueToothGameMIDlet.savedSetting = BlueToothGameMIDlet.savedOption = "";
		BlueToothGameMIDlet.savedWins = BlueToothGameMIDlet.savedLosses = "0";
		// Building a canvas reads back the record that `save` wrote, and the blanked statics prove
		// that the values came from it.
		BlueToothBattleCanvas restarted = new BlueToothBattleCanvas();
		assertEquals("[AL, BO, NEW, CY, DI]", java.util.Arrays.toString(restarted.gameInfo));
		assertEquals("[9, 7, 6, 5, 3]", java.util.Arrays.toString(restarted.scores));
		assertEquals("G H|1|2|12|34", BlueToothGameMIDlet.playerName + "|" + BlueToothGameMIDlet.savedSetting + "|"
				+ BlueToothGameMIDlet.savedOption + "|" + BlueToothGameMIDlet.savedWins + "|" + BlueToothGameMIDlet.savedLosses);
		press(KEY_POUND);
		waitFor("the menu", 3000, () -> screen() == 2 && current() == menu());
	}

	@Test
	public void checkKeyboardEdges() {
		chooseMenuItem(0);
		press(KEY_2, KEY_5);
		waitFor("the name keyboard", 3000, () -> screen() == 29);
		typeKey("DELETE");
		// `DELETE` on an empty name leaves the length at 0 rather than going negative.
		assertEquals(0, get(menu(), "nameLength"));
		press(KEY_8, KEY_8, KEY_5);
		// Confirming an empty name keeps the keyboard (screen 29) showing.
		assertEquals(29, screen());
		for (int i = 0; i < 9; i++) {
			typeKey("K");
		}
		// Nine letters typed give a length of 8, so the name is capped at eight characters.
		assertEquals(8, get(menu(), "nameLength"));
		press(KEY_8, KEY_8, KEY_5);
		waitFor("the opponent choice", 3000, () -> screen() == 41);
		assertEquals("KKKKKKKK", menu().enteredName);
		press(KEY_5);
		waitFor("the match", 5000, () -> current() == game());
		choosePauseItem(2);
		waitFor("the menu", 3000, () -> screen() == 2);
	}
}
