package unnamed;

import fugu.control.BlueToothGameMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The saved record in the phone's record store, and the form that puts a player into the score table.
 */
public final class GameDataStore extends Form implements CommandListener {
	/** The saved record, "" when none. */
	public static String savedData = "";

	/** Won matches of the player, put into the table by the form's OK. */
	public static int lastScore;

	/**
	 * Tests open the store by this name too. Renaming it leaves the saved record behind.
	 */
	private static final String STORE_NAME = "BlueToothGame";

	/** Separators after each name and score of the five table entries. */
	private static final String TABLE_SEPARATORS = "@/*~^()!#%";

	public TextField nameField;

	public int mode;

	private Command okCommand;

	private Command backCommand;

	public GameDataStore() {
		super("");
		okCommand = new Command("确认", Command.SCREEN, 1);
		backCommand = new Command("返回", Command.BACK, 1);
		// The name field holds at most 8 characters.
		nameField = new TextField("名字:", BlueToothGameMIDlet.playerName, 8, TextField.ANY);
		addCommand(backCommand);
		addCommand(okCommand);
		append(nameField);
		setCommandListener(this);
	}

	/**
	 * Reads the saved record into savedData.
	 */
	public static void load() {
		savedData = "";
		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() > 0) {
				// The only record is id 1. The first addRecord on an empty store gets id 1, which
				// is why save can overwrite it.
				savedData = new String(store.getRecord(1));
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the score table, the player's name, settings and match totals to the record store.
	 */
	public void save() {
		BlueToothBattleCanvas canvas = BlueToothGameMIDlet.mainCanvas;
		StringBuffer record = new StringBuffer();
		for (int i = 0; i < 5; i++) {
			// Each entry uses two separators. Entry 0 "AL" with score 9 gives "AL@9/", and entry 1
			// "BO" with 7 gives "BO*7~".
			record.append(canvas.gameInfo[i]).append(TABLE_SEPARATORS.charAt(i * 2)).append(canvas.scores[i]).append(TABLE_SEPARATORS.charAt(i * 2 + 1));
		}
		record.append(BlueToothGameMIDlet.playerName).append('&').append(BlueToothGameMIDlet.savedSetting).append('$').append(BlueToothGameMIDlet.savedOption).append('+').append(BlueToothGameMIDlet.savedWins).append('=').append(BlueToothGameMIDlet.savedLosses).append('-');
		// Default encoding, the same one load uses to turn the bytes back into text.
		byte[] data = record.toString().getBytes();
		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	public void commandAction(Command cmd, Displayable dis) {
		if (cmd == okCommand) {
			BlueToothBattleCanvas canvas = BlueToothGameMIDlet.mainCanvas;
			// The table is kept sorted high to low. A score enters only if it is strictly above
			// the last entry, so a tie stays out. For example, 6 into 9,7,5,3,1 gives 9,7,6,5,3.
			if (lastScore > canvas.scores[4]) {
				int i = 4;
				for (; i > 0 && lastScore > canvas.scores[i - 1]; i--) {
					canvas.gameInfo[i] = canvas.gameInfo[i - 1];
					canvas.scores[i] = canvas.scores[i - 1];
				}
				canvas.gameInfo[i] = nameField.getString();
				canvas.scores[i] = lastScore;
			}
			save();
		}
		// OK and Back both return to screen 14; Back saves nothing.
		BlueToothGameMIDlet.mainCanvas.screenState = 14;
		BlueToothGameMIDlet.display.setCurrent(BlueToothGameMIDlet.mainCanvas);
	}
}
