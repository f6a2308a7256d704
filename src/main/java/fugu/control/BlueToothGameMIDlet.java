package fugu.control;

import java.io.IOException;

import javax.bluetooth.L2CAPConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.BlueToothBattleCanvas;
import unnamed.BluetoothController;
import unnamed.BluetoothServerThread;
import unnamed.BluetoothSession;
import unnamed.CodeEntryForm;
import unnamed.GameDataStore;
import unnamed.HandDuelCanvas;
import unnamed.MenuFont;
import unnamed.RepaintTask;
import unnamed.SmallFont;
import unnamed.SmsBilling;

/**
 * The MIDlet the phone starts: creates the screens and the Bluetooth links.
 */
public final class BlueToothGameMIDlet extends MIDlet {
	public static BlueToothGameMIDlet instance;
	public static Display display;
	public static BlueToothBattleCanvas mainCanvas;
	public static HandDuelCanvas gameCanvas;
	/** Screen the repaint task drives: 1 main canvas, 2 game canvas. */
	public static int screenMode;
	public static boolean isServer;
	public static boolean connected;
	public static String playerName = "";
	public static String savedSetting = "";
	public static String savedOption = "";
	public static String savedWins = "0";
	public static String savedLosses = "0";

	public GameDataStore dataForm;
	public CodeEntryForm codeForm;
	public SmsBilling billing;
	public BluetoothSession serverChannel;
	public BluetoothController clientChannel;
	private BluetoothServerThread serverThread;

	protected void startApp() {
		// startApp runs again when the phone resumes after pauseApp, so the screens and fonts are
		// built only on the first call.
		if (instance == this) {
			return; // resumed after a pause: the screens and the game go on as they were
		}
		instance = this;
		display = Display.getDisplay(this);
		MenuFont.loadImages();
		SmallFont.loadFont();
		mainCanvas = new BlueToothBattleCanvas();
		gameCanvas = new HandDuelCanvas();
		dataForm = new GameDataStore();
		codeForm = new CodeEntryForm(this);
		billing = new SmsBilling();
		new RepaintTask();
		screenMode = 1;
		display.setCurrent(mainCanvas);
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		notifyDestroyed();
	}

	/** Opens this phone's game, or keeps the open link and clears its buffer at a match start. */
	public void startServer() {
		// The open link is kept only while the server thread is alive and a buffer exists. Zeroing
		// byte 0 is the whole clear; the rest of the buffer is left as it was.
		if (serverThread != null && serverThread.isAlive() && serverChannel.receiveBuffer != null) {
			serverChannel.receiveBuffer[0] = 0;
			return;
		}
		// This is set before the new session is made, so no screen takes an earlier link for this
		// one.
		connected = false;
		serverChannel = new BluetoothSession();
		serverThread = new BluetoothServerThread(serverChannel, serverChannel);
		serverThread.start();
	}

	public String getClientName() {
		// Null until startServer has run once.
		return serverChannel == null ? null : serverChannel.getRemoteName();
	}

	public byte[] readServerData() {
		return serverChannel.receiveBuffer;
	}

	public void sendServerData(byte[] data) {
		send(serverChannel.getConnection(), data);
	}

	public void stopServer() {
		// Needs startServer first, because serverThread is null until then.
		serverThread.shutdown();
		connected = false;
	}

	/** Starts a device inquiry for the join screen. */
	public void searchDevices() {
		connected = false;
		clientChannel = new BluetoothController();
	}

	public String[] getDeviceNames() {
		return clientChannel.getDeviceNames();
	}

	public void connectTo(String name) {
		clientChannel.connectTo(name);
	}

	/** Keeps the open link at a match start and clears its buffer. */
	public void startClient() {
		// Needs searchDevices first, and a buffer made by the link.
		clientChannel.receiveBuffer[0] = 0;
	}

	public byte[] readClientData() {
		return clientChannel.receiveBuffer;
	}

	public void sendClientData(byte[] data) {
		send(clientChannel.getConnection(), data);
	}

	public void stopClient() {
		clientChannel.close();
		connected = false;
	}

	/**
	 * A failed send is only printed; the caller carries on as if it went.
	 */
	private static void send(L2CAPConnection connection, byte[] data) {
		try {
			connection.send(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
