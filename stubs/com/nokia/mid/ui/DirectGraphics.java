/*
 * Stands in for the phone's Nokia UI API (com.nokia.mid.ui.DirectGraphics):
 * image drawing with a manipulation such as a horizontal flip.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

	int FLIP_HORIZONTAL = 8192;

	/** Draws img at x, y; manipulation 0 draws it as it is, FLIP_HORIZONTAL mirrored. */
	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
