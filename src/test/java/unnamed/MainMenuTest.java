/*
 * Runs the started phone through the main menu with the steps in name order, each starting where
 * the one before left the menu. The font check sorts before the steps and only has to draw without
 * throwing. The steps cover the start sequence with pause and resume, moving the highlight, the
 * rules and about screens, the sound item and the exit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import fugu.control.BlueToothGameMIDlet;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

	@BeforeClass
	public static void startPhone() {
		Phone.start();
	}

	private static Player introPlayer() {
		return (Player) get(BlueToothGameMIDlet.mainCanvas, "introPlayer");
	}

	@Test
	public void checkFontsDrawThePunctuationTheyHaveBranchesFor() {
		Graphics g = Image.createImage(240, 320).getGraphics();
		MenuFont.drawCenteredUpper(g, "A.B+C-D?E!", 120, 35, 20, 0, MenuFont.menuBlue);
		SmallFont.drawText(g, "A.B+C-D?E!", 0, 5, 0, 0, SmallFont.fontImage);
	}

	@Test
	public void step1_startShowsLogoLoadingBarIntroThenMenuWithMusic() throws Exception {
		// The watcher thread in Phone records each change of screenState, so these are the first
		// four screens in the order shown.
		assertEquals(Arrays.asList(2000, 0, 1, 2), screensSeen.subList(0, 4));
		assertEquals(6, ((String[]) get(BlueToothGameMIDlet.mainCanvas, "mainMenuItems")).length);
		assertEquals(Player.STARTED, introPlayer().getState());

		// paused (a call comes in) and resumed: the same screens go on
		BlueToothBattleCanvas menu = BlueToothGameMIDlet.mainCanvas;
		// startApp returns at once when instance is already this MIDlet, so the same canvas and
		// screen must still be current.
		MIDletBridge.getMIDletAccess(BlueToothGameMIDlet.instance).pauseApp();
		MIDletBridge.getMIDletAccess(BlueToothGameMIDlet.instance).startApp();
		sleep(200);
		assertSame(menu, BlueToothGameMIDlet.mainCanvas);
		assertSame(menu, current());
		assertEquals(2, screen());
	}

	@Test
	public void step2_menuMovesTheHighlightAndShowsRulesAndAbout() {
		// Two downs from the first item put the highlight on index 2; the up below moves it to 1
		// before choosing it.
		press(KEY_8, KEY_8);
		assertEquals(2, get(BlueToothGameMIDlet.mainCanvas, "selectedIndex"));
		press(KEY_2);
		press(KEY_5);
		waitFor("the rules", 2000, () -> screen() == 22);
		press(KEY_5);
		waitFor("the menu", 2000, () -> screen() == 2);
		chooseMenuItem(4);
		waitFor("the about text", 2000, () -> screen() == 26);
		press(KEY_5);
		waitFor("the menu", 2000, () -> screen() == 2);
	}

	@Test
	public void step3_soundItemSwitchesItsLabelAndTheIntroMusic() {
		// The array is read once and items[2] is checked again after each choice, so the label is
		// switched in place in the same array.
		String[] items = (String[]) get(BlueToothGameMIDlet.mainCanvas, "mainMenuItems");
		String label = items[2];
		chooseMenuItem(2);
		assertNotEquals(label, items[2]);
		// Sound off leaves the intro player prefetched rather than closed, so turning sound back
		// on can start it again.
		assertEquals(Player.PREFETCHED, introPlayer().getState());
		press(KEY_5);
		assertEquals(label, items[2]);
		assertEquals(Player.STARTED, introPlayer().getState());

		// a phone without MIDI, where no player was made: the item still switches, and the exit below still ends
		set(BlueToothGameMIDlet.mainCanvas, "introPlayer", null);
		press(KEY_5, KEY_5);
		assertEquals(label, items[2]);
	}

	@Test
	public void step4_exitSavesAsksForThePortalAndEnds() throws Exception {
		chooseMenuItem(5);
		// Phone's proxy records the platform request and returns false instead of opening
		// anything.
		assertEquals(Arrays.asList("http://wap.gameportal.example"), platformRequests);
		assertEquals(1, destroyedCount);
		// Opened with create set to false, so this throws unless the exit's save made the store;
		// the save leaves exactly one record.
		RecordStore store = RecordStore.openRecordStore("BlueToothGame", false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();
		// The proxy only counts notifyDestroyed, so the emulator keeps showing the main canvas
		// afterwards.
		assertSame(BlueToothGameMIDlet.mainCanvas, current());
		assertTrue(screensSeen.contains(2));
	}
}
