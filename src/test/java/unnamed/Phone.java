package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

import fugu.control.BlueToothGameMIDlet;

/**
 * Starts the game in MicroEmulator's headless phone, in this JVM, and works its keys.
 */
final class Phone {
	/**
	 * The codes are the character values of '1' to '8', '*' and '#'.
	 */
	static final int KEY_1 = 49, KEY_2 = 50, KEY_3 = 51, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56;
	static final int KEY_STAR = 42, KEY_POUND = 35;

	/** The addresses the game asked the phone to open. */
	static final List<String> platformRequests = new Vector<String>();

	/** How often the MIDlet told the phone it has ended. */
	static volatile int destroyedCount;

	/** Every main-canvas screen seen since the start, in order, without repeats. */
	static final List<Integer> screensSeen = new Vector<Integer>();

	private Phone() {
	}

	/** Starts the MIDlet as the phone does and waits for the main menu. */
	static void start() {
		// The system class loader lets the tests see the same static fields the MIDlet writes.
		Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320",
				"fugu.control.BlueToothGameMIDlet" });
		final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
		// Records platformRequest and counts notifyDestroyed without ending the emulator; every
		// other call passes through.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Phone.class.getClassLoader(),
				new Class<?>[] { MicroEmulator.class }, (proxy, method, args) -> {
					if (method.getName().equals("platformRequest")) {
						platformRequests.add((String) args[0]);
						// False tells the MIDlet it need not exit for the request to go ahead.
						return Boolean.FALSE;
					}
					if (method.getName().equals("notifyDestroyed")) {
						destroyedCount++;
						return null;
					}
					return method.invoke(emulator, args);
				}));
		// Polls every 5 ms, so a screen shown for less time than that can be missed.
		Thread watcher = new Thread(() -> {
			while (true) {
				if (BlueToothGameMIDlet.mainCanvas != null) {
					Integer screen = Integer.valueOf(BlueToothGameMIDlet.mainCanvas.screenState);
					if (screensSeen.isEmpty() || !screensSeen.get(screensSeen.size() - 1).equals(screen)) {
						screensSeen.add(screen);
					}
				}
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// A daemon thread, so it does not keep the JVM alive.
		watcher.setDaemon(true);
		watcher.start();
		waitFor("the main menu", 30000, () -> screen() == 2 && current() == BlueToothGameMIDlet.mainCanvas);
	}

	/** Presses and releases a key on the shown screen, then lets a few frames pass. */
	static void press(int... keys) {
		for (int key : keys) {
			// taken once: a key that ends the MIDlet drops its context before the release
			DisplayAccess display = MIDletBridge.getMIDletAccess(BlueToothGameMIDlet.instance).getDisplayAccess();
			display.keyPressed(key);
			display.keyReleased(key);
			// Gives the repaint task time to act on the key.
			sleep(200);
		}
	}

	static int screen() {
		return BlueToothGameMIDlet.mainCanvas.screenState;
	}

	static Displayable current() {
		return BlueToothGameMIDlet.display.getCurrent();
	}

	/** From the main menu, highlights the item at the index and chooses it. */
	static void chooseMenuItem(int index) {
		// Six presses of 2 first, so counting starts from the top item.
		press(KEY_2, KEY_2, KEY_2, KEY_2, KEY_2, KEY_2);
		for (int i = 0; i < index; i++) {
			press(KEY_8);
		}
		press(KEY_5);
	}

	/** From the main menu: 开始游戏, the mode, then the name typed on the keyboard and OK. */
	static void enterName(int mode, String name) {
		chooseMenuItem(0);
		waitFor("the mode choice", 5000, () -> screen() == 40);
		press(mode == 0 ? KEY_2 : KEY_8, KEY_5);
		waitFor("the name keyboard", 5000, () -> screen() == 29);
		for (int i = 0; i < name.length(); i++) {
			typeKey(name.substring(i, i + 1));
		}
		press(KEY_8, KEY_8, KEY_5);
	}

	/** Types one key of the name keyboard: a letter, "SPACE" or "DELETE". */
	static void typeKey(String label) {
		String[] labels = (String[]) get(BlueToothGameMIDlet.mainCanvas, "keyboardLabels");
		int index = java.util.Arrays.asList(labels).indexOf(label);
		// The keyboard has 14 keys a row; two presses of 2 go to the top row, and one press of 8
		// goes to the second. For example, index 17 is row 2, column 3.
		press(KEY_2, KEY_2);
		if (index >= 14) {
			press(KEY_8);
		}
		while ((Integer) get(BlueToothGameMIDlet.mainCanvas, "charCursor") != index % 14) {
			press(KEY_6);
		}
		press(KEY_5);
	}

	static Object get(Object owner, String name) {
		try {
			// Only finds fields declared on the runtime class itself, not inherited ones.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object owner, String name, Object value) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void waitFor(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// The message carries the screen number to show where the phone stopped.
				fail("timed out waiting for " + what + " (screen " + screen() + ")");
			}
			sleep(20);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
