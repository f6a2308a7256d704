package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import fugu.control.GameScreen;

/**
 * Renders menu and help text from bitmap font images.
 */
public final class MenuFont implements GameScreen {
	/** Image containing the menu font in blue. */
	public static Image menuBlue;
	
	/** Image containing the menu font in white. */
	public static Image menuWhite;
	
	/** Image containing the help font in white. */
	public static Image helpWhite;
	
	/** Width of space character. */
	private static int spaceWidth;
	
	/** Height of character clipping region. */
	private static int clipHeight;
	
	/** Spacing between characters. */
	private static int letterSpacing;
	
	/** Width table for uppercase letters and symbols. */
	private static int[] upperWidths = { 
		6, 6, 6, 6, 6, 6, 6, 6, 5, 3, 5, 5, 7, 5, 6, 6, 6, 6, 6, 5, 6, 6, 7, 7, 7, 7, 5,
		1, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 1, 5, 5, 5, 5 
	};
	
	/** X offset table for uppercase letters and symbols. */
	private static int[] upperOffsets;
	
	/** Width table for lowercase letters. */
	private static int[] lowerWidths;
	
	/** X offset table for lowercase letters. */
	private static int[] lowerOffsets;

	static {
		int[] offsets = new int[43];
		offsets[1] = 6;
		offsets[2] = 12;
		offsets[3] = 18;
		offsets[4] = 24;
		offsets[5] = 30;
		offsets[6] = 36;
		offsets[7] = 42;
		offsets[8] = 48;
		offsets[9] = 53;
		offsets[10] = 56;
		offsets[11] = 61;
		offsets[12] = 66;
		offsets[13] = 73;
		offsets[14] = 78;
		offsets[15] = 84;
		offsets[16] = 90;
		offsets[17] = 96;
		offsets[18] = 102;
		offsets[19] = 108;
		offsets[20] = 113;
		offsets[21] = 119;
		offsets[22] = 125;
		offsets[23] = 132;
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
		upperOffsets = offsets;
		// Indexed by ch - 97. Each offset is the previous offset plus the previous width: h at 34
		// is 4 wide, so i starts at 38, and i is 1 wide, so j starts at 39.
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
		lowerOffsets = lowerOffsetValues;
		lowerWidths = new int[] { 5, 5, 5, 5, 5, 4, 5, 4, 1, 3, 4, 2, 5, 4, 5, 5, 5, 5, 5, 4, 4, 5, 5, 4, 4, 4 };
	}

	/**
	 * Loads the menu and help font images from resources.
	 */
	public static void loadImages() {
		// The metrics are set here, so they stay 0 until loadImages runs, and drawCenteredUpper
		// then clips glyphs to zero height.
		spaceWidth = 6;
		clipHeight = 7;
		letterSpacing = 1;
		
		// A failing load stops the sequence silently, so this image and every later one stay null.
		try {
			menuBlue = ImageLoader.loadImage("/text/menublue.png");
			menuWhite = ImageLoader.loadImage("/text/menuwhite.png");
			ImageLoader.loadImage("/text/helpblue.png");
			helpWhite = ImageLoader.loadImage("/text/helpwhite.png");
			return;
		} catch (Exception ex) {
			return;
		}
	}

	/** Font image of the style set last. */
	private Image styleImage;

	/** Graphics context given last, which the arrows draw with. */
	private Graphics lastGraphics;

	/**
	 * Chooses the font image the renderer draws with.
	 * @param style One of textStyle, hudBackground, softKeyImage.
	 */
	public void setStyle(int style) {
		// softKeyImage selects menuBlue, hudBackground selects menuWhite, and any other value
		// selects helpWhite.
		styleImage = style == softKeyImage ? menuBlue : style == hudBackground ? menuWhite : helpWhite;
	}

	/**
	 * Draws mixed case text in the current style, centred on x when the anchor holds HCENTER.
	 */
	public void drawString(Graphics graphics, String text, int x, int y, int anchor) {
		// Kept so the arrow methods can draw later. The arrows draw nothing until drawString has
		// run once.
		lastGraphics = graphics;
		// HCENTER becomes anchor 20, which drawMixedText treats as centre on x. Any other anchor
		// draws from x.
		drawMixedText(graphics, text, x, y, (anchor & Graphics.HCENTER) != 0 ? 20 : 0, styleImage);
	}

	/** Draws the up arrow glyph with the graphics given last. */
	public void drawUpArrow(int x, int y) {
		if (lastGraphics != null) {
			// '{' and '}' are the arrow glyphs in drawMixedText.
			drawMixedText(lastGraphics, "{", x, y, 0, styleImage);
		}
	}

	/** Draws the down arrow glyph with the graphics given last. */
	public void drawDownArrow(int x, int y) {
		if (lastGraphics != null) {
			drawMixedText(lastGraphics, "}", x, y, 0, styleImage);
		}
	}

	/**
	 * Draws uppercase text centered at a given x position.
	 * @param graphics Graphics context.
	 * @param text Text string to draw.
	 * @param centerX X coordinate to center text on.
	 * @param y Y coordinate.
	 * @param extra1 Unused parameter.
	 * @param extra2 Unused parameter.
	 * @param image Image to draw glyphs from.
	 */
	public static void drawCenteredUpper(Graphics graphics, String text, int centerX, int y, int extra1, int extra2, Image image) {
		// First pass measures the text. Letters come from the table, and every other character
		// counts as spaceWidth.
		int width = 0;
		String upperText = text.toUpperCase();
		for (int index = 0; index < upperText.length(); ++index) {
			char ch;
			if ((ch = upperText.charAt(index)) >= 65 && ch <= 90) {
				width += upperWidths[upperText.charAt(index) - 65];
			} else {
				width += spaceWidth;
			}
		}
		// Example: "AB" gives width 12 plus one gap of 1, so 13 / 2 = 6 and drawing starts at
		// centerX - 6. Empty text gives (0 - 1) / 2 = 0, so nothing moves.
		int drawX = centerX - (width + (upperText.length() - 1) * letterSpacing) / 2;
		int spaceLocal = spaceWidth;
		int clipLocal = clipHeight;
		for (int index = 0; index < upperText.length(); ++index) {
			char ch;
			if ((ch = upperText.charAt(index)) >= 65 && ch <= 90) {
				// The clip is one glyph wide, and the strip is shifted left by its offset so only
				// that glyph shows.
				graphics.setClip(drawX, y, upperWidths[ch - 65], clipLocal);
				graphics.drawImage(image, drawX - upperOffsets[ch - 65], y, 20);
				drawX += upperWidths[ch - 65] + letterSpacing;
			} else if (ch > 47 && ch < 58) {
				// Digits sit on the row 8 px below the letters in the image, so the image is drawn
				// 8 px higher.
				graphics.setClip(drawX, y, upperWidths[ch - 22], clipLocal);
				graphics.drawImage(image, drawX - upperOffsets[ch - 22], y - 8, 20);
				drawX += upperWidths[ch - 22] + letterSpacing;
			} else if (ch == 37) {
				graphics.setClip(drawX, y, upperWidths[36], clipLocal);
				graphics.drawImage(image, drawX - upperOffsets[36], y, 20);
				drawX += upperWidths[36] + letterSpacing;
			} else if (ch == '.') {
				graphics.setClip(drawX, y, upperWidths[38], clipLocal);
				graphics.drawImage(image, drawX - upperOffsets[38], y, 20);
				drawX += upperWidths[38] + letterSpacing;
			} else if (ch == '+') {
				graphics.setClip(drawX, y, upperWidths[39], clipLocal);
				graphics.drawImage(image, drawX - upperOffsets[39], y, 20);
				drawX += upperWidths[39] + letterSpacing;
			} else if (ch == '-') {
				graphics.setClip(drawX, y, upperWidths[40], clipLocal);
				graphics.drawImage(image, drawX - upperOffsets[40], y, 20);
				drawX += upperWidths[40] + letterSpacing;
			} else if (ch == '?') {
				graphics.setClip(drawX, y, upperWidths[41], clipLocal);
				graphics.drawImage(image, drawX - upperOffsets[41], y, 20);
				drawX += upperWidths[41] + letterSpacing;
			} else if (ch == '!') {
				graphics.setClip(drawX, y, upperWidths[42], clipLocal);
				graphics.drawImage(image, drawX - upperOffsets[42], y, 20);
				drawX += upperWidths[42] + letterSpacing;
			} else {
				upperText.indexOf(ch);
				// Any character not listed advances by a space and draws nothing.
				drawX += spaceLocal + letterSpacing;
			}
		}

		// Restores a full 240x320 clip so later drawing is not cut to the last glyph.
		graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Draws mixed case text at position; an anchor of 20 centers the text on x.
	 * @param graphics Graphics context.
	 * @param text Text string to draw.
	 * @param x X coordinate.
	 * @param y Y coordinate.
	 * @param anchor Drawing anchor.
	 * @param image Image to draw glyphs from.
	 */
	public static void drawMixedText(Graphics graphics, String text, int x, int y, int anchor, Image image) {
		// Centring measures lowercase from the table, space as 3 and everything else as 5.
		if (anchor == 20) {
			int width = 0;
			for (int index = 0; index < text.length(); ++index) {
				char ch;
				if ((ch = text.charAt(index)) >= 97 && ch <= 122) {
					width += lowerWidths[text.charAt(index) - 97];
				} else if (ch == 32) {
					width += 3;
				} else {
					width += 5;
				}
			}

			// Example: "ab" is 5 + 5 plus one gap of 1, so 11 / 2 = 5 and x moves left by 5.
			x -= (width + (text.length() - 1) * letterSpacing) / 2;
		}

		for (int index = 0; index < text.length(); ++index) {
			char ch;
			if ((ch = text.charAt(index)) < 58 && ch > 47) {
				graphics.setClip(x, y, 5, 8);
				// Digits use fixed 6 px cells on image row 8. Capitals at the next branch use row
				// 0.
				graphics.drawImage(image, x - (ch - 48) * 6, y - 8, 0);
				x += 6;
			} else if (ch > 64 && ch < 91) {
				graphics.setClip(x, y, 5, 8);
				graphics.drawImage(image, x - (ch - 65) * 6, y, 0);
				x += 6;
			} else if (ch > 96 && ch < 123) {
				graphics.setClip(x, y, lowerWidths[ch - 97], 8);
				// Lowercase sits on image row 24. The anchor here is 0 or 20, and 20 is TOP|LEFT,
				// which places the image the same way as 0.
				graphics.drawImage(image, x - lowerOffsets[ch - 97], y - 24, anchor);
				x += lowerWidths[ch - 97] + letterSpacing;
			} else {
				// Punctuation sits on image row 16, each at its own x. Apostrophe and period
				// advance only 2.
				switch (ch) {
				case 33:
					graphics.setClip(x, y, 5, 8);
					graphics.drawImage(image, x - 18, y - 16, 0);
					x += 6;
					break;

				case 35:
					graphics.setClip(x, y, 5, 8);
					graphics.drawImage(image, x - 96, y - 16, 0);
					x += 6;
					break;

				case 36:
					graphics.setClip(x, y, 5, 8);
					graphics.drawImage(image, x - 132, y - 16, 0);
					x += 6;
					break;

				case 37:
					graphics.setClip(x, y, 5, 8);
					graphics.drawImage(image, x - 84, y - 16, 0);
					x += 6;
					break;

				case 38:
					graphics.setClip(x, y, 5, 8);
					graphics.drawImage(image, x - 138, y - 16, 0);
					x += 6;
					break;

				case 39:
					graphics.setClip(x, y, 5, 8);
					graphics.drawImage(image, x - 36, y - 16, 0);
					x += 2;
					break;

				case 40:
					graphics.setClip(x, y, 5, 8);
					graphics.drawImage(image, x - 53, y - 16, 0);
					x += 6;
					break;

				case 41:
					graphics.setClip(x, y, 5, 8);
					graphics.drawImage(image, x - 58, y - 16, 0);
					x += 6;
					break;

				case 42:
					graphics.setClip(x, y, 5, 8);
					graphics.drawImage(image, x - 90, y - 16, 0);
					x += 6;
					break;

				case 43:
					graphics.setClip(x, y, 5, 8);
					graphics.drawImage(image, x - 102, y - 16, 0);
					x += 6;
					break;

				case 44:
					graphics.setClip(x, y, 5, 8);
					graphics.drawImage(image, x - 6, y - 16, 0);
					x += 6;
					break;

				case 45:
					graphics.setClip(x, y, 5, 8);
					graphics.drawImage(image, x - 42, y - 16, 0);
					x += 6;
					break;

				case 46:
					graphics.setClip(x, y, 5, 8);
					graphics.drawImage(image, x, y - 16, 0);
					x += 2;
					break;

				case 47:
					graphics.setClip(x, y, 5, 8);
					graphics.drawImage(image, x - 78, y - 16, 0);
					x += 6;
					break;

				case 58:
					graphics.setClip(x, y, 5, 8);
					graphics.drawImage(image, x - 66, y - 16, 0);
					x += 6;
					break;

				case 59:
					graphics.setClip(x, y, 5, 8);
					graphics.drawImage(image, x - 72, y - 16, 0);
					x += 6;
					break;

				case 60:
					graphics.setClip(x, y, 5, 8);
					graphics.drawImage(image, x - 108, y - 16, 0);
					x += 6;
					break;

				case 61:
					graphics.setClip(x, y, 5, 8);
					graphics.drawImage(image, x - 114, y - 16, 0);
					x += 6;
					break;

				case 62:
					graphics.setClip(x, y, 5, 8);
					graphics.drawImage(image, x - 120, y - 16, 0);
					x += 6;
					break;

				case 63:
					graphics.setClip(x, y, 5, 8);
					graphics.drawImage(image, x - 12, y - 16, 0);
					x += 6;
					break;

				case 64:
					graphics.setClip(x, y, 5, 8);
					graphics.drawImage(image, x - 24, y - 16, 0);
					x += 6;
					break;

				case 95:
					graphics.setClip(x, y, 5, 8);
					graphics.drawImage(image, x - 42, y - 16, 0);
					x += 6;
					break;

				// The arrows share x 149 and use an 8x4 clip, '{' from row 14 and '}' from row 19.
				case 123:
					graphics.setClip(x, y, 8, 4);
					graphics.drawImage(image, x - 149, y - 14, 0);
					x += 6;
					break;

				case 124:
					graphics.setClip(x, y, 5, 8);
					graphics.drawImage(image, x - 144, y - 16, 0);
					x += 6;
					break;

				case 125:
					graphics.setClip(x, y, 8, 4);
					graphics.drawImage(image, x - 149, y - 19, 0);
					x += 6;
					break;

				// Space and every unlisted character advance 3 and draw nothing.
				default:
					x += 3;
				}
			}
		}

		// Restores the full 240x320 clip.
		graphics.setClip(0, 0, 240, 320);
	}
}
