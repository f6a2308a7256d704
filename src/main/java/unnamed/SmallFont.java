/*
 * Draws text from a single font image. For each glyph it clips to that glyph's cell and shifts the
 * whole image left so the glyph lands at the pen position, then advances the pen by the glyph
 * width plus letterSpacing. loadFont must run before drawText, since it sets fontImage and the
 * spacing values that drawText reads. Letters use a fixed 17-pixel grid, while digits and a few
 * symbols look up their width and image offset in the static tables. Every glyph is drawn at y 5,
 * whatever y is passed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import fugu.control.GameScreen;

/**
 * Renders text from the fonts image.
 */
public final class SmallFont implements GameScreen {
	/** Image containing the font glyphs. */
	public static Image fontImage;
	
	/** Width of space character. */
	private static int spaceWidth;
	
	/** Height of character clipping region. */
	private static int clipHeight;
	
	/** Spacing between characters. */
	private static int letterSpacing;
	
	/** Width table for glyphs. */
	private static int[] glyphWidths = { 
		17, 17, 17, 17, 17, 17, 17, 17, 15, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 
		17, 17, 17, 17, 7, 7, 5, 1, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 1, 5, 5, 5, 5 
	};
	
	/** X offset table for glyphs. */
	private static int[] glyphOffsets;

	static {
		// Slots not assigned keep the default 0, so entries 0, 26 and 38 take their glyph from the
		// image's left edge.
		int[] offsets = new int[43];
		offsets[1] = 17;
		offsets[2] = 34;
		offsets[3] = 51;
		offsets[4] = 68;
		offsets[5] = 85;
		offsets[6] = 102;
		offsets[7] = 119;
		offsets[8] = 134;
		offsets[9] = 151;
		offsets[10] = 168;
		offsets[11] = 185;
		offsets[12] = 202;
		offsets[13] = 219;
		offsets[14] = 236;
		offsets[15] = 253;
		offsets[16] = 270;
		offsets[17] = 287;
		offsets[18] = 304;
		offsets[19] = 321;
		offsets[20] = 338;
		offsets[21] = 355;
		offsets[22] = 372;
		offsets[23] = 399;
		offsets[24] = 139;
		offsets[25] = 146;
		offsets[27] = 5;
		offsets[28] = 6;
		offsets[29] = 11;
		offsets[30] = 16;
		offsets[31] = 21;
		offsets[32] = 26;
		offsets[33] = 31;
		offsets[34] = 36;
		offsets[35] = 41;
		offsets[36] = 84;
		offsets[37] = 78;
		offsets[39] = 102;
		offsets[40] = 42;
		offsets[41] = 12;
		offsets[42] = 18;
		glyphOffsets = offsets;
		int[] lowerOffsetValues = new int[26];
		lowerOffsetValues[1] = 5;
		lowerOffsetValues[2] = 10;
		lowerOffsetValues[3] = 15;
		lowerOffsetValues[4] = 20;
		lowerOffsetValues[5] = 25;
		lowerOffsetValues[6] = 29;
		lowerOffsetValues[7] = 34;
		lowerOffsetValues[8] = 38;
		lowerOffsetValues[9] = 39;
		lowerOffsetValues[10] = 42;
		lowerOffsetValues[11] = 46;
		lowerOffsetValues[12] = 48;
		lowerOffsetValues[13] = 53;
		lowerOffsetValues[14] = 57;
		lowerOffsetValues[15] = 62;
		lowerOffsetValues[16] = 67;
		lowerOffsetValues[17] = 72;
		lowerOffsetValues[18] = 77;
		lowerOffsetValues[19] = 82;
		lowerOffsetValues[20] = 86;
		lowerOffsetValues[21] = 90;
		lowerOffsetValues[22] = 95;
		lowerOffsetValues[23] = 100;
		lowerOffsetValues[24] = 104;
		lowerOffsetValues[25] = 108;
		int[] lowerWidthValues = new int[] { 5, 5, 5, 5, 5, 4, 5, 4, 1, 3, 4, 2, 5, 4, 5, 5, 5, 5, 5, 4, 4, 5, 5, 4, 4, 4 };
	}

	/**
	 * Loads the font image from resources.
	 */
	public static void loadFont() {
		// drawText reads these on each call, so changing them alters the clip height, the gap
		// between glyphs and the advance for unmapped characters.
		spaceWidth = 6;
		clipHeight = 22;
		letterSpacing = 1;
		
		try {
			// Any exception is swallowed, so a missing resource leaves fontImage unchanged, and it
			// stays null if it was never loaded.
			fontImage = ImageLoader.loadImage("/text/fonts.png");
			return;
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Draws text in upper case starting at x, at a fixed height near the top of the screen.
	 * @param graphics Graphics context.
	 * @param text Text string to draw.
	 * @param x X coordinate.
	 * @param y Unused parameter.
	 * @param anchor Unused parameter.
	 * @param extra Unused parameter.
	 * @param image Image to draw glyphs from.
	 */
	public static void drawText(Graphics graphics, String text, int x, int y, int anchor, int extra, Image image) {
		int spaceLocal = spaceWidth;
		int clipLocal = clipHeight;
		// Upper-casing first lets lower-case letters reuse the capital glyphs.
		String upperText = text.toUpperCase();

		for (int index = 0; index < upperText.length(); ++index) {
			char ch;
			// Letters sit 17 pixels apart in the image, but the pen advances only 13; for 'C' the
			// image is drawn at x minus 34 and x then grows by 13.
			if ((ch = upperText.charAt(index)) >= 65 && ch <= 90) {
				graphics.setClip(x, 5, 17, clipLocal);
				graphics.drawImage(image, x - (ch - 65) * 17, 5, 0);
				x += 12 + letterSpacing;
			} else if (ch > 47 && ch < 58) {
				graphics.setClip(x, 5, glyphWidths[ch - 22], clipLocal);
				graphics.drawImage(image, x - glyphOffsets[ch - 22], -3, 0);
				x += glyphWidths[ch - 22] + letterSpacing;
			} else if (ch == 37) {
				graphics.setClip(x, 5, glyphWidths[36], clipLocal);
				graphics.drawImage(image, x - glyphOffsets[36], 5, 0);
				x += glyphWidths[36] + letterSpacing;
			} else if (ch == '.') {
				graphics.setClip(x, 5, glyphWidths[38], clipLocal);
				graphics.drawImage(image, x - glyphOffsets[38], 5, 0);
				x += glyphWidths[38] + letterSpacing;
			} else if (ch == '+') {
				graphics.setClip(x, 5, glyphWidths[39], clipLocal);
				graphics.drawImage(image, x - glyphOffsets[39], 5, 0);
				x += glyphWidths[39] + letterSpacing;
			} else if (ch == '-') {
				graphics.setClip(x, 5, glyphWidths[40], clipLocal);
				graphics.drawImage(image, x - glyphOffsets[40], 5, 0);
				x += glyphWidths[40] + letterSpacing;
			} else if (ch == '?') {
				graphics.setClip(x, 5, glyphWidths[41], clipLocal);
				graphics.drawImage(image, x - glyphOffsets[41], 5, 0);
				x += glyphWidths[41] + letterSpacing;
			} else if (ch == '!') {
				graphics.setClip(x, 5, glyphWidths[42], clipLocal);
				graphics.drawImage(image, x - glyphOffsets[42], 5, 0);
				x += glyphWidths[42] + letterSpacing;
			} else {
				// Any other character, including space, draws nothing and moves the pen by
				// spaceWidth plus letterSpacing, which is 7 pixels after loadFont.
				upperText.indexOf(ch);
				x += spaceLocal + letterSpacing;
			}
		}

		// Restoring the full 240 by 320 clip keeps later drawing from being confined to the last
		// glyph's cell.
		graphics.setClip(0, 0, 240, 320);
	}
}
