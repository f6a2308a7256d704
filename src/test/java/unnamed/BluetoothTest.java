package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import fugu.control.BlueToothGameMIDlet;

/**
 * Two phones on BlueCove's emulated radio: the game, and a second phone on a device of its own
 * that speaks the game's protocol (the name record, then one byte a hand).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BluetoothTest {

	/** The other phone: runs each task on a thread that has its own emulated device. */
	static final class OtherPhone {
		private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<Runnable>();
		L2CAPConnection link;

		OtherPhone() throws Exception {
			EmulatorTestsHelper.runNewEmulatorStack(() -> {
				try {
					while (true) {
						tasks.take().run();
					}
				} catch (InterruptedException e) {
					return;
				}
			});
		}

		<T> Future<T> submit(Callable<T> task) {
			CompletableFuture<T> result = new CompletableFuture<T>();
			tasks.add(() -> {
				try {
					result.complete(task.call());
				} catch (Throwable e) {
					result.completeExceptionally(e);
				}
			});
			return result;
		}

		<T> T call(Callable<T> task) throws Exception {
			return submit(task).get(60, TimeUnit.SECONDS);
		}

		void send(String data) throws Exception {
			call(() -> {
				link.send(data.getBytes("ISO-8859-1"));
				return null;
			});
		}

		String receive() throws Exception {
			return call(() -> {
				byte[] data = new byte[512];
				return new String(data, 0, link.receive(data), "ISO-8859-1");
			});
		}
	}

	@BeforeClass
	public static void startRadioAndPhone() throws Exception {
		EmulatorTestsHelper.startInProcessServer();
		// the game's device: every thread that has none of its own, as all the phone's threads
		EmulatorTestsHelper.useThreadLocalEmulator();
		BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
		Phone.start();
	}

	private static HandDuelCanvas game() {
		return BlueToothGameMIDlet.gameCanvas;
	}

	/** From the main menu: 多人模式, the name, then 创建游戏 (0) or 加入游戏 (1). */
	private static void openMultiplayer(int hostOrJoin) {
		enterName(1, "A");
		waitFor("host or join", 5000, () -> screen() == 50);
		press(hostOrJoin == 0 ? KEY_2 : KEY_8, KEY_5);
	}

	/** Waits through one countdown of the joining screen, which ends with the name record read. */
	private static void waitCountdown() {
		waitFor("the countdown", 15000, () -> (Integer) get(BlueToothGameMIDlet.mainCanvas, "countdown") < 10);
		waitFor("the countdown's end", 15000, () -> (Integer) get(BlueToothGameMIDlet.mainCanvas, "countdown") == 10
				|| screen() == 98 || current() == game());
	}

	/** Chooses the hand on the game, checks the other phone gets it and answers with its own. */
	private static void playRound(OtherPhone other, int mine, int theirs) throws Exception {
		waitFor("a round to choose", 20000, () -> current() == game() && game().canSelect && game().roundActive);
		int rounds = game().myWins + game().oppWins;
		press(KEY_1 + mine - 1);
		assertEquals(String.valueOf((char) mine), other.receive());
		other.send(String.valueOf((char) theirs));
		waitFor("the round's result", 20000, () -> game().myWins + game().oppWins > rounds || game().gameOver);
	}

	@Test
	public void step1_hostOpensItsGameAndPoundClosesIt() {
		openMultiplayer(0);
		waitFor("the game opened", 5000, () -> MessageLog.messages.contains("server is open"));
		assertEquals(51, screen());
		assertNull(BlueToothGameMIDlet.instance.getClientName());
		press(KEY_POUND);
		assertEquals(2, screen());
		assertTrue(BlueToothGameMIDlet.instance.serverChannel.closed);
	}

	@Test
	public void step2_joinKeepsSearchingWithNoPhoneAboutAndPoundCancels() {
		openMultiplayer(1);
		assertEquals(52, screen());
		sleep(3000);
		assertEquals(52, screen());
		assertNull(BlueToothGameMIDlet.instance.getDeviceNames());
		// down and select with nothing listed: the search goes on and # still cancels it
		press(KEY_8, KEY_5);
		BlueToothGameMIDlet.mainCanvas.paint(Image.createImage(240, 320).getGraphics());
		press(KEY_POUND);
		assertEquals(2, screen());
	}

	@Test
	public void step3_joinedPhonePlaysMatchesOverTheLinkUntilPoundClosesIt() throws Exception {
		openMultiplayer(0);
		waitFor("the game opened", 5000, () -> MessageLog.messages.contains("server is open"));
		OtherPhone other = new OtherPhone();
		other.call(() -> {
			String url = LocalDevice.getLocalDevice().getDiscoveryAgent().selectService(BluetoothUuids.serviceUuid,
					ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
			other.link = (L2CAPConnection) Connector.open(url);
			return null;
		});
		assertEquals("2A", other.receive());
		String otherName = other.call(() -> LocalDevice.getLocalDevice().getFriendlyName());
		waitFor("the joined phone's name", 5000, () -> otherName.equals(BlueToothGameMIDlet.instance.getClientName()));

		other.send("\u0002");
		waitCountdown();
		assertEquals(51, screen());

		other.send("4BOB");
		waitCountdown();
		waitFor("the match", 5000, () -> current() == game());
		assertEquals("BOB", game().remoteName);
		playRound(other, 1, 2);
		playRound(other, 2, 3);
		playRound(other, 3, 1);
		waitFor("the match's end", 10000, () -> screen() == 13 && current() == BlueToothGameMIDlet.mainCanvas);
		assertEquals(3, game().myWins);

		press(KEY_POUND, KEY_STAR);
		waitFor("another match", 5000, () -> current() == game());
		playRound(other, 1, 3);
		playRound(other, 1, 3);
		playRound(other, 1, 3);
		waitFor("the match's end", 10000, () -> screen() == 13);
		assertEquals(3, game().oppWins);

		press(KEY_POUND, KEY_POUND);
		assertEquals(2, screen());
		try {
			other.receive();
			throw new AssertionError("the link is still open");
		} catch (java.util.concurrent.ExecutionException closed) {
			assertTrue(closed.getCause() instanceof java.io.IOException);
		}
	}

	@Test
	public void step4_joinConnectsToTheChosenPhoneAndALostLinkReturnsToTheMenu() throws Exception {
		OtherPhone other = new OtherPhone();
		L2CAPConnectionNotifier game = other.call(() -> {
			LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
			return (L2CAPConnectionNotifier) Connector.open("btl2cap://localhost:" + BluetoothUuids.serviceUuid + ";TransmitMTU=672");
		});
		String otherName = other.call(() -> LocalDevice.getLocalDevice().getFriendlyName());
		Future<Object> joined = other.submit(() -> other.link = game.acceptAndOpen());

		openMultiplayer(1);
		waitFor("the phones found", 30000, () -> BlueToothGameMIDlet.instance.getDeviceNames() != null
				&& java.util.Arrays.asList(BlueToothGameMIDlet.instance.getDeviceNames()).contains(otherName));
		int index = java.util.Arrays.asList(BlueToothGameMIDlet.instance.getDeviceNames()).indexOf(otherName);
		for (int i = 0; i < index; i++) {
			press(KEY_8);
		}
		press(KEY_5);
		joined.get(30, TimeUnit.SECONDS);
		assertEquals("2A", other.receive());
		other.send("4BOB");
		waitCountdown();
		waitFor("the match", 5000, () -> current() == game());
		assertEquals("BOB", game().remoteName);
		playRound(other, 3, 1);
		assertEquals(1, game().myWins);

		other.call(() -> {
			other.link.close();
			return null;
		});
		waitFor("失去连接", 5000, () -> game().connectionLost);
		waitFor("the main menu", 30000, () -> screen() == 2 && current() == BlueToothGameMIDlet.mainCanvas);
	}
}
