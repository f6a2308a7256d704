package fugu.control;

import unnamed.MenuFont;

/**
 * Constants shared by the canvases and fonts: the one text renderer and its styles.
 */
public interface GameScreen {
	/** Text renderer for the heads-up texts. */
	public static final MenuFont hud = new MenuFont();

	/** The same renderer, for list texts. */
	public static final MenuFont textRenderer = hud;

	/** Style of list texts: the white help font. */
	public static final int textStyle = 0;

	/** Style of heads-up texts on dark backgrounds: the white menu font. */
	public static final int hudBackground = 1;

	/** Style of the soft-key arrows: the blue menu font. */
	public static final int softKeyImage = 2;
}
