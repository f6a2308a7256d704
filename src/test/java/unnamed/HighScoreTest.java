/*
 * Starts a local HighScoreServer on a free port and points the JVM's HTTP proxy at it, then drives
 * the high-score list on the started phone. One test fetches and shows the list, one calls the
 * private parser directly on hand-set answers, and one sends the fetch to a port with nothing
 * listening. The proxy port is shared state, so the failing test puts it back when done.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static unnamed.Phone.*;

import java.net.ServerSocket;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import fugu.control.BlueToothGameMIDlet;
import highscore.HighScoreServer;

public class HighScoreTest {

	private static int port;

	@BeforeClass
	public static void startStandInAndPhone() throws Exception {
		// Opening a socket on port 0 gets a free port from the system; closing it at once lets
		// HighScoreServer bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		HighScoreServer.start(port);
		// With these proxy properties the phone's HTTP requests go to the local server instead of
		// the host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		Phone.start();
	}

	/** 最高分, the network notice, then * to the list. */
	private static void openList() {
		chooseMenuItem(3);
		assertEquals(5, screen());
		press(KEY_STAR);
	}

	@Test
	public void listIsFetchedOnceFromTheServerAndShownThenPoundReturns() {
		openList();
		HighScoreCanvas list = BlueToothBattleCanvas.overlayScreen;
		assertSame(list, current());
		waitFor("the entries", 5000, () -> (Integer) get(list, "count") > 0);
		assertEquals(10, get(list, "count"));
		String[] entries = (String[]) get(list, "entries");
		assertEquals("1. ANNA 42", entries[0]);
		assertEquals("10. JO 5", entries[9]);
		press(KEY_POUND);
		assertEquals(2, screen());
		assertSame(BlueToothGameMIDlet.mainCanvas, current());

		chooseMenuItem(3);
		press(KEY_POUND);
		assertEquals(2, screen());
	}

	@Test
	public void parseKeepsTheCountedEntriesAndRejectsACountPastTheAnswer() {
		HighScoreCanvas list = new HighScoreCanvas(BlueToothGameMIDlet.mainCanvas);
		set(list, "response", "A 3~~B 2~~C 1~~{2");
		invokeParse(list);
		assertEquals(2, get(list, "count"));
		assertArrayEquals(new String[] { "A 3", "C 1" }, (String[]) get(list, "entries"));

		set(list, "response", "A 3~~{3");
		invokeParse(list);
		list.paint(Image.createImage(240, 320).getGraphics());

		set(list, "response", "A 3~~{99");
		invokeParse(list);
		assertEquals(0, get(list, "count"));
	}

	private static void invokeParse(HighScoreCanvas list) {
		try {
			// parseScores is private, so it is reached by reflection; any reflective failure
			// becomes an AssertionError that fails the test.
			java.lang.reflect.Method parse = HighScoreCanvas.class.getDeclaredMethod("parseScores");
			parse.setAccessible(true);
			parse.invoke(list);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void withTheServerUnreachableTheFetchFailsBackToTheMenu() throws Exception {
		// A port freed just now, so nothing listens there and the list's fetch through the proxy
		// fails.
		int unused;
		try (ServerSocket free = new ServerSocket(0)) {
			unused = free.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(unused));
		try {
			openList();
			waitFor("the main menu", 5000, () -> screen() == 2 && current() == BlueToothGameMIDlet.mainCanvas);
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(port));
		}
	}
}
