/*
 * Draws the game world and status screens for a Nokia FullCanvas fixed at 128 by 128 pixels. Each
 * entity's world position is shifted by offsetX and cameraY, and the clip is set to one sprite
 * cell. A horizontal sprite strip is then drawn moved left by cell width times a column index, so
 * only the wanted frame shows. The entity arrays and the boss live in fields; each draw method
 * skips a null array, skips entries whose timer or hit points have run out, and blinks entries by
 * testing a frame counter modulo a small number. drawGround always ends with a clip that covers
 * the whole screen, but the other sprite methods can return with the clip still set to the last
 * cell they drew.
 */
package cn.com.fenleria;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds every sprite image, entity array and camera offset that the draw methods read; loadImages
 * is called last in the constructor, after the fonts, the Player and the arrays exist.
 */
public class GameCanvas extends FullCanvas {

	private int screenHeight;

	private int screenWidth;

	private Image backgroundImage;

	private Image backImage;

	private Image[] frameImages;

	public Font largeFont;

	private ExplosionEffect boss = null;

	private Image[] bossImages;

	private Image cloudImage;

	private Image itemImage;

	private Image iconImage;

	private Image cursorImage;

	private Image heroImage;

	private Image itemImage2;

	private Projectile[] monsters = null;

	private Follower[] soldiers = null;

	private Ghost[] items = null;

	private Player2[] players = null;

	private Image bufferImage;

	private boolean paused = false;

	private Image explosionImage;

	private Image brickImage;

	private Image arrowImage;

	public int state = 0;

	private int playerX;

	private Image failImage;

	private int frameCount = 0;

	private Image coinImage;

	private Image backBuffer;

	ElementMidlet midlet;

	private Image hudImage;

	public Player player;

	private Image characterImage;

	/**
	 * Highlighted option on the network error screen: 0 colours the left choice red (0xC40604), 1
	 * the right one, and any other value highlights neither.
	 */
	private int counter = 0;

	public Font font;

	public int level = 0;

	private int originX;

	private int originY;

	/**
	 * Blink phase for entity sprites: frameCounter % 4 < 3 shows a sprite on three of every four
	 * values, and % 3 < 2 on two of three. drawEnemy and drawTextBox read midlet.frameCounter
	 * instead.
	 */
	private int frameCounter = 0;

	private int[][] blocks;

	private Image titleImage;

	private Image[] menuImages;

	private int playerX2 = 48;

	private int selectedTile = 0;

	private int collected = 0;

	private int count = 0;

	/**
	 * Twelve ground tiles of four ints each: [0] world x, [1] world y, [2] frame column in
	 * coinImage, and [3] a life value. A life of 0 or less hides the tile, 200 and 198..199 select
	 * backImage frames, and 30 or less makes the tile blink.
	 */
	private int[][] coins;

	/**
	 * Index of the last revealed character in drawTextBox. It persists between calls so the reveal
	 * carries on from frame to frame, and drawTextBox never resets it.
	 */
	private int selection = 0;

	/**
	 * Camera translation added to every world x before drawing; a world x of 100 with offsetX -60
	 * lands at screen x 40.
	 */
	private int offsetX;

	/**
	 * Camera translation added to every world y, in the same way as offsetX.
	 */
	private int cameraY;

	public GameCanvas(ElementMidlet midlet) {

		this.midlet = midlet;

		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);

		largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_LARGE);

		// The screen size is fixed rather than read from the canvas, so the culling and the
		// full-screen clips all assume 128x128.
		screenWidth = 128;

		screenHeight = 128;

		player = new Player(midlet);

		// Both grids start zero-filled, so every coin has life 0 and drawGround skips it until its
		// fields are set.
		coins = new int[12][4];

		blocks = new int[5][3];

		loadImages();

	}

	/**
	 * Draws the live ground tiles as 16x16 cells, choosing the image and column from the life
	 * value in coins[i][3].
	 */
	private void drawGround(Graphics graphics) {

		for (int i = 0; i < coins.length; i++) {

			if (coins[i][3] <= 0)
				continue;

			// Skips a tile whose 16x16 box lies wholly off screen; with offsetX -50, a tile at x
			// 30 ends at screen x -4 and is culled.
			if (coins[i][0] + offsetX + 16 <= 0
					|| coins[i][0] + offsetX >= screenWidth
					|| coins[i][1] + cameraY + 16 <= 0
					|| coins[i][1] + cameraY >= screenHeight)
				continue;

			// A life of exactly 200 shows column 0 of backImage; 198 and 199 show column 1 through
			// the -16 shift.
			if (coins[i][3] == 200) {

				graphics.setClip(coins[i][0] + offsetX,
						coins[i][1] + cameraY, 16, 16);

				graphics.drawImage(backImage, coins[i][0] + offsetX,
						coins[i][1] + cameraY, Graphics.TOP
								| Graphics.LEFT);

			} else if (coins[i][3] >= 198 && coins[i][3] <= 199) {

				graphics.setClip(coins[i][0] + offsetX,
						coins[i][1] + cameraY, 16, 16);

				graphics.drawImage(backImage, coins[i][0] + offsetX - 16,
						coins[i][1] + cameraY, Graphics.TOP
								| Graphics.LEFT);

			} else if (coins[i][2] >= 0) {

				// Above 30 the tile is drawn every frame; from 30 down to 1 it shows only when
				// frameCounter % 4 < 3.
				if (coins[i][3] > 30) {

					graphics.setClip(coins[i][0] + offsetX,
							coins[i][1] + cameraY, 16, 16);

					// Column coins[i][2] is picked by moving the strip left 16 pixels per column;
					// column 2 at screen x 40 draws the strip at x 8.
					graphics.drawImage(coinImage, offsetX + coins[i][0] - 16
							* coins[i][2], cameraY + coins[i][1],
							Graphics.TOP | Graphics.LEFT);

				} else if (frameCounter % 4 < 3) {

					graphics.setClip(coins[i][0] + offsetX,
							coins[i][1] + cameraY, 16, 16);

					graphics.drawImage(coinImage, offsetX + coins[i][0] - 16
							* coins[i][2], cameraY + coins[i][1],
							Graphics.TOP | Graphics.LEFT);

				}

			}

		}

		// 128 - 640 is -512, so this rectangle spans -512 to 127 on both axes and restores a clip
		// that covers the whole screen.
		graphics.setClip(screenWidth - 640, screenHeight - 640, 640, 640);

	}

	/**
	 * Draws the boss body as a 32x37 frame, then during a timer window draws bossImages[1] at each
	 * of its points and a 48x32 bossImages[2] frame.
	 */
	private void drawEnemy(Graphics graphics) {

		if (boss == null)
			return;

		if (!boss.dead) {

			// Above 500 the body is drawn every frame; from 101 to 500 it blinks on four of five
			// midlet frames, and at 100 or below on two of three, so the blink grows faster.
			if (boss.stage > 500) {

				graphics.setClip(boss.posX + offsetX, boss.posY + cameraY, 32,
						37);

				// boss.direction selects the column, each 32 pixels wide.
				graphics.drawImage(bossImages[0], boss.posX + offsetX
						- boss.direction * 32, boss.posY + cameraY,
						Graphics.TOP | Graphics.LEFT);

			} else if (boss.stage > 100) {

				if (midlet.frameCounter % 5 < 4) {

					graphics.setClip(boss.posX + offsetX, boss.posY + cameraY,
							32, 37);

					graphics.drawImage(bossImages[0], boss.posX + offsetX
							- boss.direction * 32, boss.posY + cameraY,
							Graphics.TOP | Graphics.LEFT);

				}

			} else {

				if (midlet.frameCounter % 3 < 2) {

					graphics.setClip(boss.posX + offsetX, boss.posY + cameraY,
							32, 37);

					graphics.drawImage(bossImages[0], boss.posX + offsetX
							- boss.direction * 32, boss.posY + cameraY,
							Graphics.TOP | Graphics.LEFT);

				}

			}

		}

		// The full clip is restored before the unclipped point sprites, which are drawn even when
		// the boss is dead.
		graphics.setClip(0, 0, screenWidth, screenHeight);

		// Only timer values from 41 to 65 draw the extra effects.
		if (!(boss.timer < 66 && boss.timer > 40))
			return;

		for (int i = 0; i < boss.points.length; i++)
			graphics.drawImage(bossImages[1], boss.points[i][0] + offsetX,
					boss.points[i][1] + cameraY, Graphics.TOP
							| Graphics.LEFT);

		// Timer 46..49 shows column 0 of the 48-pixel-wide bossImages[2]; timer 41..45 shows
		// column 1 through the -48 shift.
		if (boss.timer < 50) {

			if (boss.timer > 45) {

				graphics
						.setClip(boss.fallY + offsetX, boss.baseY + cameraY,
								48, 32);

				graphics.drawImage(bossImages[2], boss.fallY + offsetX,
						boss.baseY + cameraY, Graphics.TOP
								| Graphics.LEFT);

			} else {

				graphics
						.setClip(boss.fallY + offsetX, boss.baseY + cameraY,
								48, 32);

				graphics.drawImage(bossImages[2], boss.fallY + offsetX - 48,
						boss.baseY + cameraY, Graphics.TOP
								| Graphics.LEFT);

			}

		}

	}

	/**
	 * Draws each Projectile in monsters with iconImage while it is alive, and as a fading
	 * coinImage frame once it is dead; entries with a timer of 0 or less are skipped in both
	 * cases.
	 */
	public void drawMonsters(Graphics graphics) {

		DirectGraphics directG = DirectUtils.getDirectGraphics(graphics);

		if (monsters == null)
			return;

		for (int i = 0; i < monsters.length; i++) {

			if (!monsters[i].dead) {

				if (monsters[i].timer <= 0)
					continue;

				// A non-zero flashing value makes the sprite blink on three of every four frames.
				if (monsters[i].flashing == 0) {

					// For timer 37 and above or 3 and below, only a 16x10 window 10 pixels down is
					// shown and the image moves down 10 too, so the frame's top 10 rows fill the
					// lower half of the cell.
					if (monsters[i].timer >= 37 || monsters[i].timer <= 3) {

						graphics.setClip(monsters[i].posX + offsetX,
								monsters[i].posY + cameraY + 10, 16, 10);

						// Kinds up to 2 use the strip as stored, and higher kinds use a
						// horizontally flipped copy; the same direction*16 shift then counts
						// columns across the flipped image.
						if (monsters[i].kind <= 2) {

							graphics.drawImage(iconImage, monsters[i].posX
									+ offsetX - monsters[i].direction * 16,
									monsters[i].posY + cameraY + 10,
									Graphics.TOP | Graphics.LEFT);

						} else {
							// Mirrored sprite for the other facing.
							directG.drawImage(iconImage, monsters[i].posX
									+ offsetX - monsters[i].direction * 16,
									monsters[i].posY + cameraY + 10,
									Graphics.TOP | Graphics.LEFT,
									DirectGraphics.FLIP_HORIZONTAL);

						}

					} else {

						graphics.setClip(monsters[i].posX + offsetX,
								monsters[i].posY + cameraY, 16, 20);

						if (monsters[i].kind <= 2) {

							graphics.drawImage(iconImage, monsters[i].posX
									+ offsetX - monsters[i].direction * 16,
									monsters[i].posY + cameraY,
									Graphics.TOP | Graphics.LEFT);

						} else {
							// Mirrored sprite for the other facing.
							directG.drawImage(iconImage, monsters[i].posX
									+ offsetX - monsters[i].direction * 16,
									monsters[i].posY + cameraY,
									Graphics.TOP | Graphics.LEFT,
									DirectGraphics.FLIP_HORIZONTAL);

						}

					}

				} else if (frameCounter % 4 < 3) {

					if (monsters[i].timer >= 37 || monsters[i].timer <= 3) {

						graphics.setClip(monsters[i].posX + offsetX,
								monsters[i].posY + cameraY + 10, 16, 10);

						if (monsters[i].kind <= 2) {

							graphics.drawImage(iconImage, monsters[i].posX
									+ offsetX - monsters[i].direction * 16,
									monsters[i].posY + cameraY + 10,
									Graphics.TOP | Graphics.LEFT);

						} else {
							// Mirrored sprite for the other facing.
							directG.drawImage(iconImage, monsters[i].posX
									+ offsetX - monsters[i].direction * 16,
									monsters[i].posY + cameraY + 10,
									Graphics.TOP | Graphics.LEFT,
									DirectGraphics.FLIP_HORIZONTAL);

						}

					} else {

						// While flashing, the full pose is clipped to 16 rows rather than the 20
						// used when not flashing.
						graphics.setClip(monsters[i].posX + offsetX,
								monsters[i].posY + cameraY, 16, 16);

						if (monsters[i].kind <= 2) {

							graphics.drawImage(iconImage, monsters[i].posX
									+ offsetX - monsters[i].direction * 16,
									monsters[i].posY + cameraY,
									Graphics.TOP | Graphics.LEFT);

						} else {
							// Mirrored sprite for the other facing.
							directG.drawImage(iconImage, monsters[i].posX
									+ offsetX - monsters[i].direction * 16,
									monsters[i].posY + cameraY,
									Graphics.TOP | Graphics.LEFT,
									DirectGraphics.FLIP_HORIZONTAL);

						}

					}

				}

				// The clip is reset so the cloud can draw at its own hit position, outside the
				// monster's cell, for timer 11 to 32.
				graphics.setClip(0, 0, screenWidth, screenHeight);

				if (monsters[i].timer > 10 && monsters[i].timer < 33)
					graphics.drawImage(cloudImage, monsters[i].hitX + offsetX,
							monsters[i].hitY + cameraY, Graphics.TOP
									| Graphics.LEFT);

			} else {

				if (monsters[i].timer <= 0)
					continue;

				// A dead monster shows coinImage column 6 (96 / 16); below timer 30 it blinks on
				// three of four frames.
				if (monsters[i].timer < 30) {

					if (frameCounter % 4 < 3) {

						graphics.setClip(monsters[i].posX + offsetX,
								monsters[i].posY + cameraY, 16, 16);

						graphics.drawImage(coinImage,
								monsters[i].posX - 96 + offsetX,
								monsters[i].posY + cameraY, Graphics.TOP
										| Graphics.LEFT);

					}

				} else {

					graphics.setClip(monsters[i].posX + offsetX,
							monsters[i].posY + cameraY, 16, 16);

					graphics.drawImage(coinImage, monsters[i].posX - 96
							+ offsetX, monsters[i].posY + cameraY,
							Graphics.TOP | Graphics.LEFT);

				}

			}

		}

	}

	/**
	 * Draws each Follower in soldiers with cursorImage in 16x18 cells, and dead ones as the same
	 * fading coin frame as monsters.
	 */
	public void drawSoldiers(Graphics graphics) {

		DirectGraphics directG = DirectUtils.getDirectGraphics(graphics);

		if (soldiers == null)
			return;

		for (int i = 0; i < soldiers.length; i++) {

			if (!soldiers[i].dead) {

				// A moving soldier uses its direction column and blinks on two of three frames
				// while delay is positive; kind 0 draws normally and any other kind flipped.
				if (soldiers[i].moving) {

					graphics.setClip(soldiers[i].posX + offsetX,
							soldiers[i].posY + cameraY, 16, 18);

					if (soldiers[i].delay <= 0) {

						if (soldiers[i].kind == 0)
							graphics.drawImage(cursorImage, soldiers[i].posX
									+ offsetX - soldiers[i].direction * 16,
									soldiers[i].posY + cameraY,
									Graphics.TOP | Graphics.LEFT);
						else
							directG.drawImage(cursorImage, soldiers[i].posX
									+ offsetX - soldiers[i].direction * 16,
									soldiers[i].posY + cameraY,
									Graphics.TOP | Graphics.LEFT,
									DirectGraphics.FLIP_HORIZONTAL);
					} else {
						if (frameCounter % 3 < 2) {
							if (soldiers[i].kind == 0)
								graphics.drawImage(cursorImage, soldiers[i].posX
										+ offsetX - soldiers[i].direction * 16,
										soldiers[i].posY + cameraY,
										Graphics.TOP | Graphics.LEFT);
							else
								directG.drawImage(cursorImage, soldiers[i].posX
										+ offsetX - soldiers[i].direction * 16,
										soldiers[i].posY + cameraY,
										Graphics.TOP | Graphics.LEFT,
										DirectGraphics.FLIP_HORIZONTAL);
						}
					}
				} else {

					graphics.setClip(soldiers[i].posX + offsetX,
							soldiers[i].posY + cameraY, 16, 18);

					// An idle soldier switches between columns 0 and 1 every three frames:
					// frameCounter 7 gives 7 % 6 = 1, so column 0, and 10 gives 4, so column 1.
					if (frameCounter % 6 < 3)
						graphics.drawImage(cursorImage,
								soldiers[i].posX + offsetX,
								soldiers[i].posY + cameraY, Graphics.TOP
										| Graphics.LEFT);

					else
						graphics.drawImage(cursorImage, soldiers[i].posX - 16
								+ offsetX, soldiers[i].posY + cameraY,
								Graphics.TOP | Graphics.LEFT);

				}

			} else {

				// Dead soldiers with a timer of 0 or less are no longer drawn.
				if (soldiers[i].timer <= 0)
					continue;

				if (soldiers[i].timer >= 30) {

					graphics.setClip(soldiers[i].posX + offsetX,
							soldiers[i].posY + cameraY, 16, 16);

					graphics.drawImage(coinImage, soldiers[i].posX - 96
							+ offsetX, soldiers[i].posY + cameraY,
							Graphics.TOP | Graphics.LEFT);

				} else if (frameCounter % 4 < 3) {

					graphics.setClip(soldiers[i].posX + offsetX,
							soldiers[i].posY + cameraY, 16, 16);

					graphics.drawImage(coinImage, soldiers[i].posX - 96
							+ offsetX, soldiers[i].posY + cameraY,
							Graphics.TOP | Graphics.LEFT);

				}

			}

		}

	}

	/**
	 * Draws each Ghost in items with heroImage in 16x16 cells. Stunned ones use their direction
	 * column and may be flipped, and dead ones fade as a coin frame.
	 */
	public void kind(Graphics graphics) {

		DirectGraphics directG = DirectUtils.getDirectGraphics(graphics);

		if (items == null)
			return;

		for (int i = 0; i < items.length; i++) {

			if (!items[i].dead) {

				// While stunned, a positive delay blinks the sprite on two of three frames; kinds
				// above 2 are flipped horizontally.
				if (items[i].stunned) {

					if (items[i].delay <= 0) {

						graphics.setClip(items[i].posX + offsetX,
								items[i].posY + cameraY, 16, 16);

						if (items[i].kind <= 2) {

							graphics.drawImage(heroImage, items[i].posX
									- items[i].direction * 16 + offsetX,
									items[i].posY + cameraY, Graphics.TOP
											| Graphics.LEFT);

						} else {
							// Mirrored sprite for the other facing.
							directG.drawImage(heroImage, items[i].posX
									- items[i].direction * 16 + offsetX,
									items[i].posY + cameraY, Graphics.TOP
											| Graphics.LEFT,
									DirectGraphics.FLIP_HORIZONTAL);

						}

					} else {
						if (frameCounter % 3 < 2) {
							graphics.setClip(items[i].posX + offsetX,
									items[i].posY + cameraY, 16, 16);

							if (items[i].kind <= 2) {

								graphics.drawImage(heroImage, items[i].posX
										- items[i].direction * 16 + offsetX,
										items[i].posY + cameraY,
										Graphics.TOP | Graphics.LEFT);

							} else {
								// Mirrored sprite for the other facing.
								directG.drawImage(heroImage, items[i].posX
										- items[i].direction * 16 + offsetX,
										items[i].posY + cameraY,
										Graphics.TOP | Graphics.LEFT,
										DirectGraphics.FLIP_HORIZONTAL);

							}
						}
					}

				} else {

					// A ghost that is not stunned always shows column 0, unflipped.
					graphics.setClip(items[i].posX + offsetX,
							items[i].posY + cameraY, 16, 16);

					graphics.drawImage(heroImage, items[i].posX + offsetX,
							items[i].posY + cameraY, Graphics.TOP
									| Graphics.LEFT);

				}

			} else {

				// Dead entries with a timer at or below 0 are skipped; at 30 or above the coin
				// frame is solid, below 30 it blinks.
				if (items[i].timer <= 0)
					continue;

				if (items[i].timer >= 30) {

					graphics.setClip(items[i].posX + offsetX,
							items[i].posY + cameraY, 16, 16);

					graphics.drawImage(coinImage, items[i].posX - 96
							+ offsetX, items[i].posY + cameraY, Graphics.TOP
							| Graphics.LEFT);

				} else if (frameCounter % 4 < 3) {

					graphics.setClip(items[i].posX + offsetX,
							items[i].posY + cameraY, 16, 16);

					graphics.drawImage(coinImage, items[i].posX - 96
							+ offsetX, items[i].posY + cameraY, Graphics.TOP
							| Graphics.LEFT);

				}

			}

		}

	}

	/**
	 * Draws each Player2 in players with itemImage2 in 20x20 cells. hitPoints both gates drawing
	 * and, after death, serves as the coin fade countdown.
	 */
	public void drawPlayers(Graphics graphics) {

		if (players == null)
			return;

		for (int i = 0; i < players.length; i++) {

			if (!players[i].dead) {

				// An entry with hitPoints of 0 or less is skipped whether it is alive or dead.
				if (players[i].hitPoints <= 0)
					continue;

				// Only a delay of exactly 0 draws the sprite solid; any other value, negative
				// included, takes the blinking branch.
				if (players[i].delay == 0) {
					graphics.setClip(players[i].posX + offsetX,
							players[i].posY + cameraY, 20, 20);
					// The strip moves 20 pixels per direction step, so direction 1 shows the
					// second 20-pixel frame.
					graphics.drawImage(itemImage2,
							players[i].posX + offsetX - players[i].direction
									* 20, players[i].posY + cameraY,
							Graphics.TOP | Graphics.LEFT);
				} else {
					if (frameCounter % 3 < 2) {
						graphics.setClip(players[i].posX + offsetX,
								players[i].posY + cameraY, 20, 20);
						graphics.drawImage(itemImage2,
								players[i].posX + offsetX - players[i].direction
										* 20, players[i].posY + cameraY,
								Graphics.TOP | Graphics.LEFT);
					}
				}
			} else {

				if (players[i].hitPoints <= 0)
					continue;

				if (players[i].hitPoints >= 30) {

					graphics.setClip(players[i].posX + offsetX,
							players[i].posY + cameraY, 16, 16);

					graphics.drawImage(coinImage, players[i].posX - 96
							+ offsetX, players[i].posY + cameraY,
							Graphics.TOP | Graphics.LEFT);

				} else if (frameCounter % 4 < 3) {

					graphics.setClip(players[i].posX + offsetX,
							players[i].posY + cameraY, 16, 16);

					graphics.drawImage(coinImage, players[i].posX - 96
							+ offsetX, players[i].posY + cameraY,
							Graphics.TOP | Graphics.LEFT);

				}

			}

		}

	}

	/**
	 * Fills the screen black and draws a centred message with two choices below it, left and right
	 * of centre; counter picks which choice is shown in red.
	 */
	private void drawNetworkError(Graphics graphics) {
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, screenWidth, screenHeight);

		graphics.setFont(font);

		graphics.setColor(0xFFFFFF);
		graphics.drawString("网络繁忙", screenWidth / 2, screenHeight / 2 - 20,
				Graphics.TOP | Graphics.HCENTER);

		if (counter == 0)
			graphics.setColor(0xC40604);
		else
			graphics.setColor(0xFFFFFF);

		graphics.drawString("重新下载", screenWidth / 2 - 30, screenHeight / 2 + 5,
				Graphics.TOP | Graphics.HCENTER);

		if (counter == 1)
			graphics.setColor(0xC40604);
		else
			graphics.setColor(0xFFFFFF);

		graphics.drawString("退出游戏", screenWidth / 2 + 30, screenHeight / 2 + 5,
				Graphics.TOP | Graphics.HCENTER);

	}

	/**
	 * Draws one w by h frame of image at the player's position. When splash is 1 it draws two more
	 * copies at offsets that it also writes into the player's splash fields. The clip is left at
	 * the last window drawn.
	 */
	private void drawPlayerImage(Graphics graphics, Image image, int w, int h) {
		graphics.setClip(player.posX + offsetX, player.posY + cameraY,
				w, h);
		// Column choice: orientation 1 uses column 4, or 1 when actionState is 2; orientation 0
		// uses column 5, or 2 when actionState is 2.
		if (player.orientation == 1) {
			if (player.actionState != 2)
				graphics.drawImage(image, offsetX + player.posX - 4 * w,
						cameraY + player.posY, Graphics.TOP
								| Graphics.LEFT);
			else
				graphics.drawImage(image, offsetX + player.posX - w,
						cameraY + player.posY, Graphics.TOP
								| Graphics.LEFT);
		} else if (player.orientation == 0) {
			if (player.actionState != 2)
				graphics.drawImage(image, offsetX + player.posX - 5 * w,
						cameraY + player.posY, Graphics.TOP
								| Graphics.LEFT);
			else
				graphics.drawImage(image, offsetX + player.posX - 2 * w,
						cameraY + player.posY, Graphics.TOP
								| Graphics.LEFT);
		} else {
			// Any other orientation uses the column given by facing, or column 0 when actionState
			// is 2.
			if (player.actionState != 2)
				graphics.drawImage(image, offsetX + player.posX - player.facing
						* w, cameraY + player.posY, Graphics.TOP
						| Graphics.LEFT);
			else
				graphics.drawImage(image,
						offsetX + player.posX, cameraY + player.posY, Graphics.TOP
								| Graphics.LEFT);
		}

		// Two extra copies of the frame, placed around the player by facing.
		if (player.splash == 1) {
			// Facing 0 places both copies one cell up and facing 1 one cell down, each half a cell
			// left and right; facing 2 and 3 place them one cell left or right, half a cell up and
			// down. With w = h = 16 and facing 2, the offsets are (-16, -8) and (-16, 8). Any
			// other facing keeps the old offsets.
			if (player.facing == 0)
			{
				player.splashX1 = -w / 2;
				player.splashX2 = w / 2;
				player.splashY1 = -h;
				player.splashY2 = -h;
			} else if (player.facing == 1)
			{
				player.splashX1 = -w / 2;
				player.splashX2  = w / 2;
				player.splashY1  = h;
				player.splashY2  = h;
			} else if (player.facing == 2)
			{
				player.splashX1  = -w;
				player.splashX2  = -w;
				player.splashY1  = -h / 2;
				player.splashY2  = h / 2;
			} else if (player.facing == 3)
			{
				player.splashX1  = w;
				player.splashX2 = w;
				player.splashY1  = -h / 2;
				player.splashY2  = h / 2;
			}

			// Each copy repeats the same column choice as the main frame, moved by its splash
			// offset and clipped at that spot.
			graphics.setClip(offsetX + player.posX + player.splashX1, cameraY
					+ player.posY + player.splashY1, w, h);
			if (player.orientation == 1) {
				if (player.actionState != 2)
					graphics.drawImage(image, offsetX + player.posX - 4 * w
							+ player.splashX1, cameraY + player.posY + player.splashY1,
							Graphics.TOP | Graphics.LEFT);
				else
					graphics.drawImage(image,
							offsetX + player.posX - w + player.splashX1, cameraY
									+ player.posY + player.splashY1, Graphics.TOP
									| Graphics.LEFT);
			} else if (player.orientation == 0) {
				if (player.actionState != 2)
					graphics.drawImage(image, offsetX + player.posX - 5 * w
							+ player.splashX1, cameraY + player.posY + player.splashY1,
							Graphics.TOP | Graphics.LEFT);
				else
					graphics.drawImage(image, offsetX + player.posX - 2 * w
							+ player.splashX1, cameraY + player.posY + player.splashY1,
							Graphics.TOP | Graphics.LEFT);
			} else {
				if (player.actionState != 2)
					graphics.drawImage(image, offsetX + player.posX - player.facing
							* w + player.splashX1, cameraY + player.posY
							+ player.splashY1, Graphics.TOP | Graphics.LEFT);
				else
					graphics.drawImage(image, offsetX + player.posX
							+ player.splashX1, cameraY + player.posY + player.splashY1,
							Graphics.TOP | Graphics.LEFT);
			}

			graphics.setClip(offsetX + player.posX + player.splashX2, cameraY
					+ player.posY + player.splashY2, w, h);

			if (player.orientation == 1) {
				if (player.actionState != 2)
					graphics.drawImage(image, offsetX + player.posX - 4 * w
							+ player.splashX2, cameraY + player.posY + player.splashY2,
							Graphics.TOP | Graphics.LEFT);
				else
					graphics.drawImage(image,
							offsetX + player.posX - w + player.splashX2, cameraY
									+ player.posY + player.splashY2, Graphics.TOP
									| Graphics.LEFT);
			} else if (player.orientation == 0) {
				if (player.actionState != 2)
					graphics.drawImage(image, offsetX + player.posX - 5 * w
							+ player.splashX2, cameraY + player.posY + player.splashY2,
							Graphics.TOP | Graphics.LEFT);
				else
					graphics.drawImage(image, offsetX + player.posX - 2 * w
							+ player.splashX2, cameraY + player.posY + player.splashY2,
							Graphics.TOP | Graphics.LEFT);
			} else {
				if (player.actionState != 2)
					graphics.drawImage(image,
							offsetX + player.posX - player.facing * w
									+ player.splashX2, cameraY + player.posY
									+ player.splashY2, Graphics.TOP
									| Graphics.LEFT);
				else
					graphics.drawImage(image, offsetX + player.posX
							+ player.splashX2, cameraY + player.posY + player.splashY2,
							Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Draws a bottom dialog box with the label str1 on the left. Beside it, str reveals one more
	 * character on each odd midlet frame and pages every seven characters.
	 */
	private void drawTextBox(Graphics graphics, String str, String str1) {

		graphics.setFont(font);

		String str2 = "";

		// Reveal the text one character every other frame, seven per page.
		if (midlet.frameCounter % 2 == 1 && selection < str.length() - 1)
			selection++;

		// The substring starts at the current seven-character page: with selection 9 it is
		// substring(7, 10), which shows characters 7 to 9. An empty str makes the end index 1 and
		// throws.
		str2 = str.substring(selection / 7 * 7, selection + 1);

		graphics.setColor(0, 0, 0);
		// A black rounded box 24 pixels tall sits 2 pixels above the bottom, with two orange
		// outlines offset by one pixel to give a thicker border.
		graphics.fillRoundRect(0, screenHeight-26, 126, 24, 10, 10);
		graphics.setColor(252, 178, 4);
		graphics.drawRoundRect(0, screenHeight-26, 126, 24, 10, 10);
		graphics.drawRoundRect(1, screenHeight-27, 124, 24, 10, 10);
	
		graphics.setColor(0xFFFFFF);
		graphics.drawString(str1, 3, screenHeight-20,
				Graphics.TOP | Graphics.LEFT);
		// The revealed text starts at x 38, leaving room for the label drawn at x 3.
		graphics.drawString(str2, 38, screenHeight-20,
				Graphics.TOP | Graphics.LEFT);

	}

	/**
	 * Fills the screen black and draws two centred lines of loading text, the first 20 pixels
	 * above the middle.
	 */
	public void drawLoading(Graphics graphics) {

		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, screenWidth, screenHeight);

		graphics.setFont(font);

		graphics.setColor(0xFFFFFF);
		graphics.drawString("下载资源中..", screenWidth / 2, screenHeight / 2 - 20,
				Graphics.TOP | Graphics.HCENTER);

		graphics.drawString("请稍后", screenWidth / 2, screenHeight / 2,
				Graphics.TOP | Graphics.HCENTER);

	}

}
