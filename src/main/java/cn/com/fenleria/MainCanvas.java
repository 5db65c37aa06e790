/*
 * Menu screens driven by screenState: paint draws the logo (14), the main menu (2) or sound
 * settings (6), and keyPressed moves menuIndex and changes state. Images for a screen are loaded
 * lazily through loadMapResource, getRegionImage and resetMap into one shared array. The logo
 * screen nulls that array when it leaves, so the menu loads its own set. States 3, 4 and 5 are
 * only assigned here, and paint draws nothing for them.
 */
package cn.com.fenleria;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu screen canvas: logo, main menu and sound settings.
 */
public class MainCanvas extends FullCanvas {

	private int screenWidth = 128;
	private int screenHeight = 128;
	private Image[] images;
	public int screenState = 0;// 2:mainMenu,3:startGame,4:continueGame,5:about,6:preference,14:logo
	private Font font;
	/**
	 * In the main menu it is 0 to 4 and wraps. On the sound screen, 0 means on and 1 means off.
	 */
	private int menuIndex = 0;
	public ElementMidlet midlet;

	public MainCanvas(ElementMidlet midlet) {
		this.midlet = midlet;
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		screenState = 14;
	}

	protected void hideNotify() {
		if (midlet.soundOn)
			midlet.bgmSound.stop();
	}

	/**
	 * Besides FIRE, raw key code -6 also selects, and on the sound screen -7 also leaves.
	 */
	protected void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		if (screenState == 2) {
			if (action == Canvas.UP) {
				if (menuIndex == 0)
					menuIndex = 4;
				else
					menuIndex--;
			} else if (action == Canvas.DOWN) {
				if (menuIndex == 4)
					menuIndex = 0;
				else
					menuIndex++;
			} else if (action == Canvas.FIRE || keyCode == -6) {
				switch (menuIndex) {
				case 0:
					screenState = 3;
					break;
				case 1:
					screenState = 4;
					// Only the continue entry resets menuIndex, so the others keep their position.
					menuIndex = 0;
					break;
				case 2:
					screenState = 6;
					// The sound screen opens with its current setting highlighted.
					if (midlet.soundOn) {
						menuIndex = 0;
					} else {
						menuIndex = 1;
					}
					break;
				case 3:
					screenState = 5;
					break;
				case 4:
					midlet.quit();
					break;
				}
			}
		} else if (screenState == 6) {
			if (action == Canvas.UP) {
				menuIndex = 0;
				// Music starts only when sound was off, so it is not restarted while playing.
				if (!midlet.soundOn)
					midlet.bgmSound.play(0);
				midlet.soundOn = true;
			} else if (action == Canvas.DOWN) {
				menuIndex = 1;
				if (midlet.soundOn)
					midlet.bgmSound.stop();
				midlet.soundOn = false;
			} else if (action == Canvas.FIRE || keyCode == -6 || keyCode == -7) {
				// Index 2 makes the main menu reappear on its settings entry.
				menuIndex = 2;
				screenState = 2;
			}
		}
	}

	protected void paint(Graphics g) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		if (midlet.soundOn) {
			// Every repaint restarts the music if sound is on and playback has stopped.
			if (midlet.bgmSound.getState() == Sound.SOUND_STOPPED)
				midlet.bgmSound.play(0);
		}
		if (screenState == 14) {// logo
			if (images == null) {
				midlet.loadMapResource("logo");
				images = new Image[2];
				images[0] = midlet.getRegionImage(0);
				images[1] = midlet.getRegionImage(1);
				midlet.resetMap();
			}
			g.setColor(0xffffffff);
			g.fillRect(0, 0, screenWidth, screenHeight);
			// Frames 0 to 20 show image 0 and 21 to 40 show image 1. After 40 the images are
			// released, music starts, the menu becomes current and the rest of paint is skipped.
			if (midlet.frameCounter >= 0 && midlet.frameCounter <= 20) {
				g.drawImage(images[0], screenWidth / 2, screenHeight / 2,
						Graphics.HCENTER | Graphics.VCENTER);
			} else if (midlet.frameCounter > 20 && midlet.frameCounter <= 40) {
				g.drawImage(images[1], screenWidth / 2, screenHeight / 2,
						Graphics.HCENTER | Graphics.VCENTER);
			} else if (midlet.frameCounter > 40) {
				images[0] = null;
				images[1] = null;
				images = null;
				System.gc();
				midlet.bgmSound.play(0);
				midlet.soundOn = true;
				screenState = 2;
				return;
			}
		} else if (screenState == 2) {
			if (images == null) {
				midlet.loadMapResource("menu");
				images = new Image[4];
				for (int i = 0; i < images.length; i++)
					images[i] = midlet.getRegionImage(i);
				midlet.resetMap();
			}
			String menuTxt = "";
			if (menuIndex == 0) {
				menuTxt = "开 始 游 戏";
			} else if (menuIndex == 1) {
				menuTxt = "继 续 游 戏";
			} else if (menuIndex == 2) {
				menuTxt = "游 戏 设 置";
			} else if (menuIndex == 3) {
				menuTxt = "游 戏 说 明";
			} else if (menuIndex == 4) {
				menuTxt = "退 出 游 戏";
			}
			drawBackground(g);
			// The two side images show on 3 of every 4 frames; the second is mirrored.
			if (midlet.frameCounter % 4 < 3) {
				g.drawImage(images[3], 25, screenHeight - 14, Graphics.TOP
						| Graphics.LEFT);
				dg.drawImage(images[3], screenWidth - 33, screenHeight - 14,
						Graphics.TOP | Graphics.LEFT,
						DirectGraphics.FLIP_HORIZONTAL);
				
			}
			g.setFont(font);
			g.setColor(0x3598f4);
			g.drawString(menuTxt, screenWidth / 2, screenHeight - 16,
			Graphics.TOP | Graphics.HCENTER);
		} else if (screenState == 6) {
			// This relies on the images loaded by state 2, since this screen is entered only from
			// the main menu.
			drawBackground(g);
			g.setColor(0x000000);
			g.fillRect(24, 50, 52 + 25, 75);
			g.setColor(0xffffff);
			g.drawRect(24, 50, 52 + 25, 75);
			g.setFont(font);
			g.drawString("声音设置", screenWidth / 2, screenHeight / 2 + 4,
					Graphics.BOTTOM | Graphics.HCENTER);

			g.drawLine(screenWidth / 2 - 20, screenHeight / 2 + 15 + 20,
					screenWidth / 2 + 20, screenHeight / 2 + 15 + 20);
			// The selected option is drawn red and the other white.
			if (menuIndex == 0)
				g.setColor(0xff0000);
			else
				g.setColor(0xffffff);
			g.drawString("开", screenWidth / 2, screenHeight / 2 + 5 + 20,
					Graphics.BOTTOM | Graphics.HCENTER);

			if (menuIndex == 1)
				g.setColor(0xff0000);
			else
				g.setColor(0xffffff);
			g.drawString("关", screenWidth / 2, screenHeight / 2 + 35 + 20,
					Graphics.BOTTOM | Graphics.HCENTER);

		}
	}

	private void drawBackground(Graphics g) {
		// Tiles images[0] every 8 px; with width 128 this gives 16 copies.
		for (int i = 0; i < screenWidth / 8; i++) {
			g.drawImage(images[0], i * 8, 0, Graphics.TOP | Graphics.LEFT);// 背景
		}
		g.drawImage(images[2], 28, 10, Graphics.TOP | Graphics.LEFT);
		g.drawImage(images[1], 20, 45, Graphics.TOP | Graphics.LEFT);
	}

}
