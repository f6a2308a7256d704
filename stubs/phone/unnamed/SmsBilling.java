package unnamed;

import fugu.control.BlueToothGameMIDlet;

/**
 * Stand-in for the SMS billing service, which cannot be had here: every request answers unpaid,
 * and the game shows its payment-failed screen (-3).
 */
public final class SmsBilling {
	public void request() {
		BlueToothGameMIDlet.mainCanvas.screenState = -3;
	}
}
