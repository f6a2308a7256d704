/*
 * Refreshes the screen: the constructor schedules this task on a new Timer, running at once and
 * every 60 ms; each run repaints the canvas chosen by screenMode, and mode 3 repaints nothing.
 */
package unnamed;

import fugu.control.BlueToothGameMIDlet;

import java.util.Timer;
import java.util.TimerTask;

public final class RepaintTask extends TimerTask {

	private Timer timer;

	public RepaintTask() {
		timer = new Timer();
		timer.schedule(this, 0L, 60L);
	}

	public final void run() {
		switch (BlueToothGameMIDlet.screenMode) {
		case 1:
			BlueToothGameMIDlet.mainCanvas.repaint();
			if (BlueToothGameMIDlet.mainCanvas.screenState == 25 && BlueToothBattleCanvas.overlayScreen != null) {
				BlueToothBattleCanvas.overlayScreen.fetchScores();
			}
			break;

		case 2:
			BlueToothGameMIDlet.gameCanvas.repaint();
			break;

		case 3:

		default:
			break;
		}
	}
}
