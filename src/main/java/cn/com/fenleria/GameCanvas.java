/*
 * Draws the game world and status screens for a Nokia FullCanvas fixed at 128 by 128 pixels. Each
 * entity's world position is shifted by offsetX and offsetY, and the clip is set to one sprite
 * cell. A horizontal sprite strip is then drawn moved left by cell width times a column index, so
 * only the wanted frame shows. The entity arrays and the boss live in fields; each draw method
 * skips a null array, skips entries whose timer or hit points have run out, and blinks entries by
 * testing a frame counter modulo a small number. drawBoxes always ends with a clip that covers
 * the whole screen, but the other sprite methods can return with the clip still set to the last
 * cell they drew.
 */
package cn.com.fenleria;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// 游戏主画布
/**
 * Holds every sprite image, entity array and camera offset that the draw methods read; loadImages
 * is called last in the constructor, after the fonts, the Player and the arrays exist.
 *
 * Extends the Nokia FullCanvas, so drawing covers the whole display. The screen size fields below
 * drive every coordinate that loadLevel computes.
 *
 * 游戏画布类，负责处理游戏的渲染和更新
 */
public class GameCanvas extends FullCanvas {

	// 游戏区域的高度
	/**
	 * Read in every position expression as (screenHeight - 640). It must hold the real display
	 * height before loadLevel is called, or every y value is shifted by the wrong amount.
	 *
	 * Together with screenWidth, layoutHotspots uses it to shift 640-pixel map coordinates into
	 * screen coordinates, so that map coordinate 640 lands on the screen's right or bottom edge.
	 *
	 * Used to convert attackY into a map row and to test whether a monster has left the visible
	 * area.
	 *
	 * Screen height in pixels. Because rows are drawn at -640 + screenHeight + offsetY + row * 16,
	 * an offsetY of 0 puts the map's bottom edge on the screen's bottom edge.
	 *
	 * Screen size drives all layout that is anchored to the right or bottom edge, and also the
	 * visibility tests and map indexing in drawMagic.
	 */
	private int screenHeight;

	// 游戏区域的宽度
	/**
	 * Read as (screenWidth - 640) in every x expression. On a 176-pixel-wide display the shift is
	 * -464, so a map x of 96 becomes screen x -368.
	 *
	 * Used to convert attackX and box x coordinates into a map column and to test whether a monster
	 * has left the visible area.
	 *
	 * Screen width in pixels, used like screenHeight. With offsetX 0 on a 176-wide screen, column
	 * 39 lands at -640 + 176 + 624 = 160, so the last column fills x 160 to 175.
	 */
	private int screenWidth;

	private Image spiritImage;

	private Image boxImage;

	private Image[] frameImages;

	public Font largeFont;

	// BOSS
	/**
	 * Updated only on level 4 and only while non-null; it is created after 300 midlet frames
	 * without one and set back to null when its timer runs out.
	 */
	private ExplosionEffect boss = null;

	/**
	 * Loaded together with the boss and cleared element by element when the boss is removed, so
	 * the images can be collected.
	 */
	private Image[] bossFrames;

	private Image shotImage;

	private Image hotspotImage;

	private Image enemyImage;

	// 光标图像
	private Image followerImage;

	private Image ghostImage;

	private Image guardianImage;

	/**
	 * Replaced by a new array on every level from 0 to 4, with 15, 8, 8, 13 and 5 entries. Each
	 * entry's x and y equal patrolPoints[0] and patrolPoints[1], and patrolPoints[2] and patrolPoints[3] hold a
	 * second point with the same screen shift.
	 *
	 * When magic resolves, enemies is walked without a null check, so it must be non-null by then;
	 * followers, ghosts and guardians may be null.
	 */
	private Projectile[] enemies = null;

	/**
	 * Filled only by levels 0 and 4, with 4 and 3 entries. Levels 1 to 3 do not assign this field,
	 * so it keeps whatever it held before.
	 */
	private Follower[] followers = null;

	/**
	 * Filled only by levels 1 to 4, with 13, 12, 10 and 5 entries. Every entry in a level gets the
	 * same passableLimit value.
	 */
	private Ghost[] ghosts = null;

	/**
	 * Filled only by levels 0 and 4, with 3 and 8 entries. Each entry's homeX and homeY are
	 * set to the same values as its x and y.
	 *
	 * Monsters updated by updateGuardians; each one is handled differently depending on its dead
	 * flag.
	 */
	private Player2[] guardians = null;

	// 缓冲图像
	/**
	 * Two-frame, 16-pixel-wide sheet drawn over player slot cells. The frame is picked by shifting
	 * the image left by 0 or 16 inside a 16x16 clip.
	 */
	private Image frozenCellImage;

	// 暂停状态标志
	/**
	 * Set when a FIRE press closes a menu or the playPhase 11 prompt; the next FIRE release in state 7
	 * only clears it, so one press cannot both confirm and act.
	 */
	private boolean paused = false;

	private Image explosionImage;

	private Image menuLabelImage;

	private Image freedHotspotImage;

	// 当前游戏状态
	/**
	 * Set to 7 by loadDownloadedLevel once a level has been prepared.
	 *
	 * Screen code that drives both key handlers; the values used here are 1, 5, 6, 7, 10, 16, 17,
	 * 19, 21 and 22, and keyReleased acts only in state 7.
	 *
	 * Written by the draw methods themselves: 1 after game over or the ending, 7 after a magic
	 * attack completes.
	 */
	public int state = 0;

	private int playerX;

	private Image failImage;

	// 帧计数器
	private int frameCount = 0;

	// 生命图标图像
	private Image iconImage;

	private Image fireAttackImage;

	// 引用主游戏类（ElementMidlet），用于访问游戏逻辑和资源
	/**
	 * Supplies the tile sets, region images and map reset that loadDownloadedLevel uses.
	 *
	 * Passed to every Ghost constructor in loadLevel. It must be non-null before a level from 1 to
	 * 4 loads, as far as that constructor needs it.
	 *
	 * Source of sounds, the sound setting, the tile map, frameCounter and all resource loading
	 * used below.
	 *
	 * Owner of tileMap and of randomInt, both used during each tick.
	 */
	ElementMidlet midlet;

	private Image iceAttackImage;

	// 玩家
	/**
	 * Supplies posX/posY for the visible tile window, x, y, visible and action for the level-0
	 * pickup test, timer, which the pickup resets, and frozenCells for the overlays.
	 */
	public Player player;

	private Image heroImage;

	// 计数器
	/**
	 * Highlighted option on the network error screen: 0 colours the left choice red (0xC40604), 1
	 * the right one, and any other value highlights neither.
	 *
	 * Menu cursor shared by all screens: 0 or 1 on the sound screen (state 6), 0 to 3 with
	 * wraparound in state 19, and a left/right choice of 0 or 1 in states 17 and 22; each
	 * transition sets it for the screen it enters.
	 *
	 * Highlighted row: 0 to 3 in the pause menu, 0 or 1 in the sound menu and the save prompt.
	 */
	private int menuIndex = 0;

	public Font font;

	// 当前关卡
	/**
	 * Zero-based; the setup code here handles values 0 to 4.
	 *
	 * Chooses the branch in loadLevel. Only the values 0 to 4 place anything.
	 *
	 * Stage index. layoutHotspots handles 0 to 4, loadStage builds the resource name from it, and
	 * state 17 reloads a stage in place only while it is at most 2.
	 *
	 * Picks the respawn argument for off-screen dead monsters: 120 below level 2, 240 from level 2
	 * up.
	 *
	 * Chooses the drawing branch in drawScene. Only the values 0 to 4 draw anything
	 * level-specific.
	 */
	public int level = 0;

	/**
	 * Written only by level 0, as a map x of 192 plus the screen shift. Levels 1 to 4 leave
	 * pickupX and pickupY at their previous values.
	 *
	 * Pickup position in the same frame as player.posX: the map column is (pickupX + 640 -
	 * screenWidth) / 16, and the sprite is drawn at pickupX + offsetX.
	 */
	private int pickupX;

	private int pickupY;

	/**
	 * Blink phase for entity sprites: frameCounter % 4 < 3 shows a sprite on three of every four
	 * values, and % 3 < 2 on two of three. drawBoss and drawTextBox read midlet.frameCounter
	 * instead.
	 *
	 * Reset to 0 whenever initLevel starts a level.
	 *
	 * Drives blink and bob phases through checks such as % 3 and % 6, so it must never go
	 * negative.
	 *
	 * Drives the blinking in drawScene: selected tiles swap frames when frameCounter % 4 is 2 or
	 * 3, and slot overlays when frameCounter % 5 is 3 or 4. drawScene only reads it.
	 */
	private int frameCounter = 0;

	// 块的二维数组，记录块的位置和被击中的次数
	/**
	 * One row per hotspot: [0] is screen x, [1] is screen y, and [2] is cleared by layoutHotspots;
	 * that method needs at least five rows of at least three entries.
	 *
	 * Each row holds world x, world y and a kind; kinds below 3 use hotspotImage, all others use
	 * freedHotspotImage.
	 */
	private int[][] hotspots;

	private Image titleImage;

	private Image[] menuImages;

	private int magicX = 48;

	// 会伤害玩家的瓦片类型
	/**
	 * Per-level value from initLevel: 22, 1000, 1000, 8 and 12 for levels 0 to 4.
	 *
	 * Map value that attackElement 1 clears to -1 and that the slot countdown later writes back; it also
	 * never blocks a step in the non-push branches.
	 *
	 * Compared with the full tileMap value, so a tile blinks only if its +50 or +100 part matches
	 * too. The slot overlays use it directly as a frame number.
	 */
	private int selectedTile = 0;

	/**
	 * Set to 0 only in the level 0 branch. Other levels leave the count unchanged.
	 *
	 * Pickups counted on level 0 only, from 0 up to 3. Reaching 3 switches the origin sprite to
	 * its second frame and takes 50 off the tile under it.
	 */
	private int collected = 0;

	/**
	 * Starts each level with the same value as player.passableLimit.
	 *
	 * Passability limit for pushBlocks: a map value above passableLimit blocks the step, and a box may only
	 * be pushed into a cell whose value is at most passableLimit.
	 */
	private int passableLimit = 0;

	// per object: x, y, movement type, timer
	// each box: x, y, item kind, countdown (>= 200 while still hidden in a tile)
	/**
	 * Twelve ground tiles of four ints each: [0] world x, [1] world y, [2] frame column in
	 * iconImage, and [3] a life value. A life of 0 or less hides the tile, 200 and 198..199 select
	 * boxImage frames, and 30 or less makes the tile blink.
	 *
	 * Each entry holds a box's x in [0] and y in [1], in the same space as attackX/attackY, so the
	 * same +640-minus-screen-size formula maps it to the cell holding its +100 marker.
	 *
	 * Rows hold world x, world y and further values; index 3 is compared with 150 when magic type
	 * 0 resolves.
	 */
	private int[][] boxes;

	/**
	 * Index of the last revealed character in drawTextBox. It persists between calls so the reveal
	 * carries on from frame to frame, and drawTextBox never resets it.
	 */
	private int dialogProgress = 0;

	// horizontal map offset
	/**
	 * Camera translation added to every world x before drawing; a world x of 100 with offsetX -60
	 * lands at screen x 40.
	 *
	 * Added to a monster's posX to get its screen x in the off-screen test.
	 *
	 * Horizontal scroll in pixels, added to every map x coordinate. Only its sign affects which
	 * tile columns drawScene walks.
	 *
	 * Added to world coordinates to get screen coordinates.
	 */
	private int offsetX;

	// vertical map offset
	/**
	 * Camera translation added to every world y, in the same way as offsetX.
	 *
	 * offsetX and offsetY are added to world positions to give screen positions, for example posX
	 * + offsetX for x and posY + offsetY for y.
	 *
	 * Added to a monster's posY to get its screen y in the off-screen test.
	 */
	private int offsetY;

	/**
	 * Regions 1 to 4 of the current stage resource, refilled on every loadStage.
	 *
	 * Sprite sheets whose meaning depends on level. Index 0 is the floor tile on every level but
	 * 2, where it is a strip of 16-pixel frames. Index 1 is a frame strip on levels 0, 1 and 4 and
	 * a single sprite on levels 2 and 3.
	 */
	private Image[] images;

	/**
	 * Set to screenHeight only when level 0 starts.
	 *
	 * Reset to 0 when state 16 is left.
	 *
	 * Shared between the story scroll and drawMagic, which resets it to 0 when a spell ends.
	 */
	private int scrollOffset;

	private int[][] backupTiles;

	private Image woodAttackImage;

	/**
	 * Allocated fresh with two images each time key '3' switches to state 10.
	 *
	 * Slot 0 is the projectile and slot 1 the flash tile; drawMagic nulls the array at the end, so
	 * it must be loaded again before the next cast.
	 */
	private Image[] magicImages;

	// 计时器
	private int timer;

	private boolean active;

	private Image overlayImage;

	public int total;

	private Image frameImage;

	private Image layerImage;

	private Image spriteImage;

	private int magicY;

	/**
	 * Index of the last revealed character of the ending text.
	 */
	private int textProgress;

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

		// Both grids start zero-filled, so every coin has life 0 and drawBoxes skips it until its
		// fields are set.
		boxes = new int[12][4];

		hotspots = new int[5][3];

		loadImages();

	}

	/**
	 * Draws the live ground tiles as 16x16 cells, choosing the image and column from the life
	 * value in boxes[i][3].
	 */
	private void drawBoxes(Graphics graphics) {

		for (int i = 0; i < boxes.length; i++) {

			if (boxes[i][3] <= 0)
				continue;

			// Skips a tile whose 16x16 box lies wholly off screen; with offsetX -50, a tile at x
			// 30 ends at screen x -4 and is culled.
			if (boxes[i][0] + offsetX + 16 <= 0
					|| boxes[i][0] + offsetX >= screenWidth
					|| boxes[i][1] + offsetY + 16 <= 0
					|| boxes[i][1] + offsetY >= screenHeight)
				continue;

			// A life of exactly 200 shows column 0 of boxImage; 198 and 199 show column 1 through
			// the -16 shift.
			if (boxes[i][3] == 200) {

				graphics.setClip(boxes[i][0] + offsetX,
						boxes[i][1] + offsetY, 16, 16);

				graphics.drawImage(boxImage, boxes[i][0] + offsetX,
						boxes[i][1] + offsetY, Graphics.TOP
								| Graphics.LEFT);

			} else if (boxes[i][3] >= 198 && boxes[i][3] <= 199) {

				graphics.setClip(boxes[i][0] + offsetX,
						boxes[i][1] + offsetY, 16, 16);

				graphics.drawImage(boxImage, boxes[i][0] + offsetX - 16,
						boxes[i][1] + offsetY, Graphics.TOP
								| Graphics.LEFT);

			} else if (boxes[i][2] >= 0) {

				// Above 30 the tile is drawn every frame; from 30 down to 1 it shows only when
				// frameCounter % 4 < 3.
				if (boxes[i][3] > 30) {

					graphics.setClip(boxes[i][0] + offsetX,
							boxes[i][1] + offsetY, 16, 16);

					// Column boxes[i][2] is picked by moving the strip left 16 pixels per column;
					// column 2 at screen x 40 draws the strip at x 8.
					graphics.drawImage(iconImage, offsetX + boxes[i][0] - 16
							* boxes[i][2], offsetY + boxes[i][1],
							Graphics.TOP | Graphics.LEFT);

				} else if (frameCounter % 4 < 3) {

					graphics.setClip(boxes[i][0] + offsetX,
							boxes[i][1] + offsetY, 16, 16);

					graphics.drawImage(iconImage, offsetX + boxes[i][0] - 16
							* boxes[i][2], offsetY + boxes[i][1],
							Graphics.TOP | Graphics.LEFT);

				}

			}

		}

		// 128 - 640 is -512, so this rectangle spans -512 to 127 on both axes and restores a clip
		// that covers the whole screen.
		graphics.setClip(screenWidth - 640, screenHeight - 640, 640, 640);

	}

	/**
	 * Draws the boss body as a 32x37 frame, then during a timer window draws bossFrames[1] at each
	 * of its points and a 48x32 bossFrames[2] frame.
	 */
	private void drawBoss(Graphics graphics) {

		if (boss == null)
			return;

		if (!boss.dead) {

			// Above 500 the body is drawn every frame; from 101 to 500 it blinks on four of five
			// midlet frames, and at 100 or below on two of three, so the blink grows faster.
			if (boss.health > 500) {

				graphics.setClip(boss.posX + offsetX, boss.posY + offsetY, 32,
						37);

				// boss.frame selects the column, each 32 pixels wide.
				graphics.drawImage(bossFrames[0], boss.posX + offsetX
						- boss.frame * 32, boss.posY + offsetY,
						Graphics.TOP | Graphics.LEFT);

			} else if (boss.health > 100) {

				if (midlet.frameCounter % 5 < 4) {

					graphics.setClip(boss.posX + offsetX, boss.posY + offsetY,
							32, 37);

					graphics.drawImage(bossFrames[0], boss.posX + offsetX
							- boss.frame * 32, boss.posY + offsetY,
							Graphics.TOP | Graphics.LEFT);

				}

			} else {

				if (midlet.frameCounter % 3 < 2) {

					graphics.setClip(boss.posX + offsetX, boss.posY + offsetY,
							32, 37);

					graphics.drawImage(bossFrames[0], boss.posX + offsetX
							- boss.frame * 32, boss.posY + offsetY,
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
			graphics.drawImage(bossFrames[1], boss.points[i][0] + offsetX,
					boss.points[i][1] + offsetY, Graphics.TOP
							| Graphics.LEFT);

		// Timer 46..49 shows column 0 of the 48-pixel-wide bossFrames[2]; timer 41..45 shows
		// column 1 through the -48 shift.
		if (boss.timer < 50) {

			if (boss.timer > 45) {

				graphics
						.setClip(boss.fallX + offsetX, boss.baseY + offsetY,
								48, 32);

				graphics.drawImage(bossFrames[2], boss.fallX + offsetX,
						boss.baseY + offsetY, Graphics.TOP
								| Graphics.LEFT);

			} else {

				graphics
						.setClip(boss.fallX + offsetX, boss.baseY + offsetY,
								48, 32);

				graphics.drawImage(bossFrames[2], boss.fallX + offsetX - 48,
						boss.baseY + offsetY, Graphics.TOP
								| Graphics.LEFT);

			}

		}

	}

	/**
	 * Draws each Projectile in enemies with enemyImage while it is alive, and as a fading
	 * iconImage frame once it is dead; entries with a timer of 0 or less are skipped in both
	 * cases.
	 */
	public void drawEnemies(Graphics graphics) {

		DirectGraphics directG = DirectUtils.getDirectGraphics(graphics);

		if (enemies == null)
			return;

		for (int i = 0; i < enemies.length; i++) {

			if (!enemies[i].dead) {

				if (enemies[i].lifetime <= 0)
					continue;

				// A non-zero flashing value makes the sprite blink on three of every four frames.
				if (enemies[i].delay == 0) {

					// For timer 37 and above or 3 and below, only a 16x10 window 10 pixels down is
					// shown and the image moves down 10 too, so the frame's top 10 rows fill the
					// lower half of the cell.
					if (enemies[i].lifetime >= 37 || enemies[i].lifetime <= 3) {

						graphics.setClip(enemies[i].posX + offsetX,
								enemies[i].posY + offsetY + 10, 16, 10);

						// Kinds up to 2 use the strip as stored, and higher kinds use a
						// horizontally flipped copy; the same direction*16 shift then counts
						// columns across the flipped image.
						if (enemies[i].direction <= 2) {

							graphics.drawImage(enemyImage, enemies[i].posX
									+ offsetX - enemies[i].frame * 16,
									enemies[i].posY + offsetY + 10,
									Graphics.TOP | Graphics.LEFT);

						} else {
							// Mirrored sprite for the other facing.
							directG.drawImage(enemyImage, enemies[i].posX
									+ offsetX - enemies[i].frame * 16,
									enemies[i].posY + offsetY + 10,
									Graphics.TOP | Graphics.LEFT,
									DirectGraphics.FLIP_HORIZONTAL);

						}

					} else {

						graphics.setClip(enemies[i].posX + offsetX,
								enemies[i].posY + offsetY, 16, 20);

						if (enemies[i].direction <= 2) {

							graphics.drawImage(enemyImage, enemies[i].posX
									+ offsetX - enemies[i].frame * 16,
									enemies[i].posY + offsetY,
									Graphics.TOP | Graphics.LEFT);

						} else {
							// Mirrored sprite for the other facing.
							directG.drawImage(enemyImage, enemies[i].posX
									+ offsetX - enemies[i].frame * 16,
									enemies[i].posY + offsetY,
									Graphics.TOP | Graphics.LEFT,
									DirectGraphics.FLIP_HORIZONTAL);

						}

					}

				} else if (frameCounter % 4 < 3) {

					if (enemies[i].lifetime >= 37 || enemies[i].lifetime <= 3) {

						graphics.setClip(enemies[i].posX + offsetX,
								enemies[i].posY + offsetY + 10, 16, 10);

						if (enemies[i].direction <= 2) {

							graphics.drawImage(enemyImage, enemies[i].posX
									+ offsetX - enemies[i].frame * 16,
									enemies[i].posY + offsetY + 10,
									Graphics.TOP | Graphics.LEFT);

						} else {
							// Mirrored sprite for the other facing.
							directG.drawImage(enemyImage, enemies[i].posX
									+ offsetX - enemies[i].frame * 16,
									enemies[i].posY + offsetY + 10,
									Graphics.TOP | Graphics.LEFT,
									DirectGraphics.FLIP_HORIZONTAL);

						}

					} else {

						// While flashing, the full pose is clipped to 16 rows rather than the 20
						// used when not flashing.
						graphics.setClip(enemies[i].posX + offsetX,
								enemies[i].posY + offsetY, 16, 16);

						if (enemies[i].direction <= 2) {

							graphics.drawImage(enemyImage, enemies[i].posX
									+ offsetX - enemies[i].frame * 16,
									enemies[i].posY + offsetY,
									Graphics.TOP | Graphics.LEFT);

						} else {
							// Mirrored sprite for the other facing.
							directG.drawImage(enemyImage, enemies[i].posX
									+ offsetX - enemies[i].frame * 16,
									enemies[i].posY + offsetY,
									Graphics.TOP | Graphics.LEFT,
									DirectGraphics.FLIP_HORIZONTAL);

						}

					}

				}

				// The clip is reset so the cloud can draw at its own hit position, outside the
				// monster's cell, for timer 11 to 32.
				graphics.setClip(0, 0, screenWidth, screenHeight);

				if (enemies[i].lifetime > 10 && enemies[i].lifetime < 33)
					graphics.drawImage(shotImage, enemies[i].hitX + offsetX,
							enemies[i].hitY + offsetY, Graphics.TOP
									| Graphics.LEFT);

			} else {

				if (enemies[i].lifetime <= 0)
					continue;

				// A dead monster shows iconImage column 6 (96 / 16); below timer 30 it blinks on
				// three of four frames.
				if (enemies[i].lifetime < 30) {

					if (frameCounter % 4 < 3) {

						graphics.setClip(enemies[i].posX + offsetX,
								enemies[i].posY + offsetY, 16, 16);

						graphics.drawImage(iconImage,
								enemies[i].posX - 96 + offsetX,
								enemies[i].posY + offsetY, Graphics.TOP
										| Graphics.LEFT);

					}

				} else {

					graphics.setClip(enemies[i].posX + offsetX,
							enemies[i].posY + offsetY, 16, 16);

					graphics.drawImage(iconImage, enemies[i].posX - 96
							+ offsetX, enemies[i].posY + offsetY,
							Graphics.TOP | Graphics.LEFT);

				}

			}

		}

	}

	/**
	 * Draws each Follower in followers with followerImage in 16x18 cells, and dead ones as the same
	 * fading coin frame as enemies.
	 */
	public void drawFollowers(Graphics graphics) {

		DirectGraphics directG = DirectUtils.getDirectGraphics(graphics);

		if (followers == null)
			return;

		for (int i = 0; i < followers.length; i++) {

			if (!followers[i].dead) {

				// A moving soldier uses its direction column and blinks on two of three frames
				// while delay is positive; kind 0 draws normally and any other kind flipped.
				if (followers[i].moving) {

					graphics.setClip(followers[i].posX + offsetX,
							followers[i].posY + offsetY, 16, 18);

					if (followers[i].delay <= 0) {

						if (followers[i].direction == 0)
							graphics.drawImage(followerImage, followers[i].posX
									+ offsetX - followers[i].frame * 16,
									followers[i].posY + offsetY,
									Graphics.TOP | Graphics.LEFT);
						else
							directG.drawImage(followerImage, followers[i].posX
									+ offsetX - followers[i].frame * 16,
									followers[i].posY + offsetY,
									Graphics.TOP | Graphics.LEFT,
									DirectGraphics.FLIP_HORIZONTAL);
					} else {
						if (frameCounter % 3 < 2) {
							if (followers[i].direction == 0)
								graphics.drawImage(followerImage, followers[i].posX
										+ offsetX - followers[i].frame * 16,
										followers[i].posY + offsetY,
										Graphics.TOP | Graphics.LEFT);
							else
								directG.drawImage(followerImage, followers[i].posX
										+ offsetX - followers[i].frame * 16,
										followers[i].posY + offsetY,
										Graphics.TOP | Graphics.LEFT,
										DirectGraphics.FLIP_HORIZONTAL);
						}
					}
				} else {

					graphics.setClip(followers[i].posX + offsetX,
							followers[i].posY + offsetY, 16, 18);

					// An idle soldier switches between columns 0 and 1 every three frames:
					// frameCounter 7 gives 7 % 6 = 1, so column 0, and 10 gives 4, so column 1.
					if (frameCounter % 6 < 3)
						graphics.drawImage(followerImage,
								followers[i].posX + offsetX,
								followers[i].posY + offsetY, Graphics.TOP
										| Graphics.LEFT);

					else
						graphics.drawImage(followerImage, followers[i].posX - 16
								+ offsetX, followers[i].posY + offsetY,
								Graphics.TOP | Graphics.LEFT);

				}

			} else {

				// Dead followers with a timer of 0 or less are no longer drawn.
				if (followers[i].lifetime <= 0)
					continue;

				if (followers[i].lifetime >= 30) {

					graphics.setClip(followers[i].posX + offsetX,
							followers[i].posY + offsetY, 16, 16);

					graphics.drawImage(iconImage, followers[i].posX - 96
							+ offsetX, followers[i].posY + offsetY,
							Graphics.TOP | Graphics.LEFT);

				} else if (frameCounter % 4 < 3) {

					graphics.setClip(followers[i].posX + offsetX,
							followers[i].posY + offsetY, 16, 16);

					graphics.drawImage(iconImage, followers[i].posX - 96
							+ offsetX, followers[i].posY + offsetY,
							Graphics.TOP | Graphics.LEFT);

				}

			}

		}

	}

	/**
	 * Draws each Ghost in ghosts with ghostImage in 16x16 cells. Awake ones use their direction
	 * column and may be flipped, and dead ones fade as a coin frame.
	 */
	public void drawGhosts(Graphics graphics) {

		DirectGraphics directG = DirectUtils.getDirectGraphics(graphics);

		if (ghosts == null)
			return;

		for (int i = 0; i < ghosts.length; i++) {

			if (!ghosts[i].dead) {

				// While awake, a positive delay blinks the sprite on two of three frames; kinds
				// above 2 are flipped horizontally.
				if (ghosts[i].awake) {

					if (ghosts[i].delay <= 0) {

						graphics.setClip(ghosts[i].posX + offsetX,
								ghosts[i].posY + offsetY, 16, 16);

						if (ghosts[i].direction <= 2) {

							graphics.drawImage(ghostImage, ghosts[i].posX
									- ghosts[i].frame * 16 + offsetX,
									ghosts[i].posY + offsetY, Graphics.TOP
											| Graphics.LEFT);

						} else {
							// Mirrored sprite for the other facing.
							directG.drawImage(ghostImage, ghosts[i].posX
									- ghosts[i].frame * 16 + offsetX,
									ghosts[i].posY + offsetY, Graphics.TOP
											| Graphics.LEFT,
									DirectGraphics.FLIP_HORIZONTAL);

						}

					} else {
						if (frameCounter % 3 < 2) {
							graphics.setClip(ghosts[i].posX + offsetX,
									ghosts[i].posY + offsetY, 16, 16);

							if (ghosts[i].direction <= 2) {

								graphics.drawImage(ghostImage, ghosts[i].posX
										- ghosts[i].frame * 16 + offsetX,
										ghosts[i].posY + offsetY,
										Graphics.TOP | Graphics.LEFT);

							} else {
								// Mirrored sprite for the other facing.
								directG.drawImage(ghostImage, ghosts[i].posX
										- ghosts[i].frame * 16 + offsetX,
										ghosts[i].posY + offsetY,
										Graphics.TOP | Graphics.LEFT,
										DirectGraphics.FLIP_HORIZONTAL);

							}
						}
					}

				} else {

					// A ghost that is not awake always shows column 0, unflipped.
					graphics.setClip(ghosts[i].posX + offsetX,
							ghosts[i].posY + offsetY, 16, 16);

					graphics.drawImage(ghostImage, ghosts[i].posX + offsetX,
							ghosts[i].posY + offsetY, Graphics.TOP
									| Graphics.LEFT);

				}

			} else {

				// Dead entries with a timer at or below 0 are skipped; at 30 or above the coin
				// frame is solid, below 30 it blinks.
				if (ghosts[i].lifetime <= 0)
					continue;

				if (ghosts[i].lifetime >= 30) {

					graphics.setClip(ghosts[i].posX + offsetX,
							ghosts[i].posY + offsetY, 16, 16);

					graphics.drawImage(iconImage, ghosts[i].posX - 96
							+ offsetX, ghosts[i].posY + offsetY, Graphics.TOP
							| Graphics.LEFT);

				} else if (frameCounter % 4 < 3) {

					graphics.setClip(ghosts[i].posX + offsetX,
							ghosts[i].posY + offsetY, 16, 16);

					graphics.drawImage(iconImage, ghosts[i].posX - 96
							+ offsetX, ghosts[i].posY + offsetY, Graphics.TOP
							| Graphics.LEFT);

				}

			}

		}

	}

	/**
	 * Draws each Player2 in guardians with guardianImage in 20x20 cells. lifetime both gates drawing
	 * and, after death, serves as the coin fade countdown.
	 */
	public void drawGuardians(Graphics graphics) {

		if (guardians == null)
			return;

		for (int i = 0; i < guardians.length; i++) {

			if (!guardians[i].dead) {

				// An entry with a lifetime of 0 or less is skipped whether it is alive or dead.
				if (guardians[i].lifetime <= 0)
					continue;

				// Only a delay of exactly 0 draws the sprite solid; any other value, negative
				// included, takes the blinking branch.
				if (guardians[i].delay == 0) {
					graphics.setClip(guardians[i].posX + offsetX,
							guardians[i].posY + offsetY, 20, 20);
					// The strip moves 20 pixels per direction step, so direction 1 shows the
					// second 20-pixel frame.
					graphics.drawImage(guardianImage,
							guardians[i].posX + offsetX - guardians[i].frame
									* 20, guardians[i].posY + offsetY,
							Graphics.TOP | Graphics.LEFT);
				} else {
					if (frameCounter % 3 < 2) {
						graphics.setClip(guardians[i].posX + offsetX,
								guardians[i].posY + offsetY, 20, 20);
						graphics.drawImage(guardianImage,
								guardians[i].posX + offsetX - guardians[i].frame
										* 20, guardians[i].posY + offsetY,
								Graphics.TOP | Graphics.LEFT);
					}
				}
			} else {

				if (guardians[i].lifetime <= 0)
					continue;

				if (guardians[i].lifetime >= 30) {

					graphics.setClip(guardians[i].posX + offsetX,
							guardians[i].posY + offsetY, 16, 16);

					graphics.drawImage(iconImage, guardians[i].posX - 96
							+ offsetX, guardians[i].posY + offsetY,
							Graphics.TOP | Graphics.LEFT);

				} else if (frameCounter % 4 < 3) {

					graphics.setClip(guardians[i].posX + offsetX,
							guardians[i].posY + offsetY, 16, 16);

					graphics.drawImage(iconImage, guardians[i].posX - 96
							+ offsetX, guardians[i].posY + offsetY,
							Graphics.TOP | Graphics.LEFT);

				}

			}

		}

	}

	/**
	 * Fills the screen black and draws a centred message with two choices below it, left and right
	 * of centre; menuIndex picks which choice is shown in red.
	 */
	private void drawNetworkError(Graphics graphics) {
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, screenWidth, screenHeight);

		graphics.setFont(font);

		graphics.setColor(0xFFFFFF);
		graphics.drawString("网络繁忙", screenWidth / 2, screenHeight / 2 - 20,
				Graphics.TOP | Graphics.HCENTER);

		if (menuIndex == 0)
			graphics.setColor(0xC40604);
		else
			graphics.setColor(0xFFFFFF);

		graphics.drawString("重新下载", screenWidth / 2 - 30, screenHeight / 2 + 5,
				Graphics.TOP | Graphics.HCENTER);

		if (menuIndex == 1)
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
	private void drawAttackImage(Graphics graphics, Image image, int w, int h) {
		graphics.setClip(player.attackX + offsetX, player.attackY + offsetY,
				w, h);
		// Column choice: orientation 1 uses column 4, or 1 when actionState is 2; orientation 0
		// uses column 5, or 2 when actionState is 2.
		if (player.chargeCounter == 1) {
			if (player.attackElement != 2)
				graphics.drawImage(image, offsetX + player.attackX - 4 * w,
						offsetY + player.attackY, Graphics.TOP
								| Graphics.LEFT);
			else
				graphics.drawImage(image, offsetX + player.attackX - w,
						offsetY + player.attackY, Graphics.TOP
								| Graphics.LEFT);
		} else if (player.chargeCounter == 0) {
			if (player.attackElement != 2)
				graphics.drawImage(image, offsetX + player.attackX - 5 * w,
						offsetY + player.attackY, Graphics.TOP
								| Graphics.LEFT);
			else
				graphics.drawImage(image, offsetX + player.attackX - 2 * w,
						offsetY + player.attackY, Graphics.TOP
								| Graphics.LEFT);
		} else {
			// Any other orientation uses the column given by facing, or column 0 when actionState
			// is 2.
			if (player.attackElement != 2)
				graphics.drawImage(image, offsetX + player.attackX - player.attackDirection
						* w, offsetY + player.attackY, Graphics.TOP
						| Graphics.LEFT);
			else
				graphics.drawImage(image,
						offsetX + player.attackX, offsetY + player.attackY, Graphics.TOP
								| Graphics.LEFT);
		}

		// Two extra copies of the frame, placed around the player by facing.
		if (player.attackForm == 1) {
			// Facing 0 places both copies one cell up and facing 1 one cell down, each half a cell
			// left and right; facing 2 and 3 place them one cell left or right, half a cell up and
			// down. With w = h = 16 and facing 2, the offsets are (-16, -8) and (-16, 8). Any
			// other facing keeps the old offsets.
			if (player.attackDirection == 0)
			{
				player.splashX1 = -w / 2;
				player.splashX2 = w / 2;
				player.splashY1 = -h;
				player.splashY2 = -h;
			} else if (player.attackDirection == 1)
			{
				player.splashX1 = -w / 2;
				player.splashX2  = w / 2;
				player.splashY1  = h;
				player.splashY2  = h;
			} else if (player.attackDirection == 2)
			{
				player.splashX1  = -w;
				player.splashX2  = -w;
				player.splashY1  = -h / 2;
				player.splashY2  = h / 2;
			} else if (player.attackDirection == 3)
			{
				player.splashX1  = w;
				player.splashX2 = w;
				player.splashY1  = -h / 2;
				player.splashY2  = h / 2;
			}

			// Each copy repeats the same column choice as the main frame, moved by its splash
			// offset and clipped at that spot.
			graphics.setClip(offsetX + player.attackX + player.splashX1, offsetY
					+ player.attackY + player.splashY1, w, h);
			if (player.chargeCounter == 1) {
				if (player.attackElement != 2)
					graphics.drawImage(image, offsetX + player.attackX - 4 * w
							+ player.splashX1, offsetY + player.attackY + player.splashY1,
							Graphics.TOP | Graphics.LEFT);
				else
					graphics.drawImage(image,
							offsetX + player.attackX - w + player.splashX1, offsetY
									+ player.attackY + player.splashY1, Graphics.TOP
									| Graphics.LEFT);
			} else if (player.chargeCounter == 0) {
				if (player.attackElement != 2)
					graphics.drawImage(image, offsetX + player.attackX - 5 * w
							+ player.splashX1, offsetY + player.attackY + player.splashY1,
							Graphics.TOP | Graphics.LEFT);
				else
					graphics.drawImage(image, offsetX + player.attackX - 2 * w
							+ player.splashX1, offsetY + player.attackY + player.splashY1,
							Graphics.TOP | Graphics.LEFT);
			} else {
				if (player.attackElement != 2)
					graphics.drawImage(image, offsetX + player.attackX - player.attackDirection
							* w + player.splashX1, offsetY + player.attackY
							+ player.splashY1, Graphics.TOP | Graphics.LEFT);
				else
					graphics.drawImage(image, offsetX + player.attackX
							+ player.splashX1, offsetY + player.attackY + player.splashY1,
							Graphics.TOP | Graphics.LEFT);
			}

			graphics.setClip(offsetX + player.attackX + player.splashX2, offsetY
					+ player.attackY + player.splashY2, w, h);

			if (player.chargeCounter == 1) {
				if (player.attackElement != 2)
					graphics.drawImage(image, offsetX + player.attackX - 4 * w
							+ player.splashX2, offsetY + player.attackY + player.splashY2,
							Graphics.TOP | Graphics.LEFT);
				else
					graphics.drawImage(image,
							offsetX + player.attackX - w + player.splashX2, offsetY
									+ player.attackY + player.splashY2, Graphics.TOP
									| Graphics.LEFT);
			} else if (player.chargeCounter == 0) {
				if (player.attackElement != 2)
					graphics.drawImage(image, offsetX + player.attackX - 5 * w
							+ player.splashX2, offsetY + player.attackY + player.splashY2,
							Graphics.TOP | Graphics.LEFT);
				else
					graphics.drawImage(image, offsetX + player.attackX - 2 * w
							+ player.splashX2, offsetY + player.attackY + player.splashY2,
							Graphics.TOP | Graphics.LEFT);
			} else {
				if (player.attackElement != 2)
					graphics.drawImage(image,
							offsetX + player.attackX - player.attackDirection * w
									+ player.splashX2, offsetY + player.attackY
									+ player.splashY2, Graphics.TOP
									| Graphics.LEFT);
				else
					graphics.drawImage(image, offsetX + player.attackX
							+ player.splashX2, offsetY + player.attackY + player.splashY2,
							Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Draws a bottom dialog box with the label speaker on the left. Beside it, text reveals one more
	 * character on each odd midlet frame and pages every seven characters.
	 */
	private void drawTextBox(Graphics graphics, String text, String speaker) {

		graphics.setFont(font);

		String shown = "";

		// Reveal the text one character every other frame, seven per page.
		if (midlet.frameCounter % 2 == 1 && dialogProgress < text.length() - 1)
			dialogProgress++;

		// The substring starts at the current seven-character page: with dialogProgress 9 it is
		// substring(7, 10), which shows characters 7 to 9. An empty text makes the end index 1 and
		// throws.
		shown = text.substring(dialogProgress / 7 * 7, dialogProgress + 1);

		graphics.setColor(0, 0, 0);
		// A black rounded box 24 pixels tall sits 2 pixels above the bottom, with two orange
		// outlines offset by one pixel to give a thicker border.
		graphics.fillRoundRect(0, screenHeight-26, 126, 24, 10, 10);
		graphics.setColor(252, 178, 4);
		graphics.drawRoundRect(0, screenHeight-26, 126, 24, 10, 10);
		graphics.drawRoundRect(1, screenHeight-27, 124, 24, 10, 10);
	
		graphics.setColor(0xFFFFFF);
		graphics.drawString(speaker, 3, screenHeight-20,
				Graphics.TOP | Graphics.LEFT);
		// The revealed text starts at x 38, leaving room for the label drawn at x 3.
		graphics.drawString(shown, 38, screenHeight-20,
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



	/*
	 * Sets up levels and scrolls the view for a Nokia full-screen canvas whose maps are 640 by 640
	 * pixels in 16-pixel tiles. Map coordinates are stored shifted by screen size minus 640, so with
	 * no scroll the map's bottom-right corner sits at the screen's bottom-right. loadDownloadedLevel picks the
	 * tile set and region images for levels 3 and 4, then calls initLevel. initLevel sets the start
	 * position and per-level counters, then runs loadLevel, placeObjects and layoutHotspots in that
	 * order. updateScroll turns the player position held in player into offsetX and offsetY, and
	 * releaseResources drops the sprite and image arrays.
	 */
	/**
	 * Each array has its elements nulled before the array itself is dropped, with System.gc
	 * between groups so memory can be reclaimed step by step. Every block checks for null first,
	 * so a second call finds the arrays already null and skips them.
	 */
	private void releaseResources() {
		// bossFrames is cleared only inside this check, so it is left in place when boss is
		// already null.
		if (boss != null) {
			boss = null;
			for (int i = 0; i < bossFrames.length; i++) {
				bossFrames[i] = null;
			}
			bossFrames = null;
		}
		System.gc();
		if (enemies != null) {
			for (int i = 0; i < enemies.length; i++) {
				enemies[i] = null;
			}
			enemies = null;
		}
		System.gc();

		if (followers != null) {
			for (int i = 0; i < followers.length; i++) {
				followers[i] = null;
			}
			followers = null;
		}

		System.gc();
		if (ghosts != null) {
			for (int i = 0; i < ghosts.length; i++) {
				ghosts[i] = null;
			}
			ghosts = null;
		}
		System.gc();
		if (guardians != null) {
			for (int i = 0; i < guardians.length; i++) {
				guardians[i] = null;
			}
			guardians = null;
		}
		if (images != null) {
			for (int i = 0; i < images.length; i++) {
				images[i] = null;
			}
			images = null;
		}
		System.gc();

	}

	/**
	 * Only levels 3 and 4 load a tile set and refill images: level 3 takes region images 2 to 9
	 * from tile set 0, and level 4 takes 10 to 12 from tile set 1. For any other level, images is
	 * left as it was and only the map reset and initLevel run.
	 */
	public void loadDownloadedLevel() {
		if (level == 3) {// level begin from 0
			midlet.loadTiles(0);
			images = new Image[8];
			for (int i = 0; i < images.length; i++) {
				images[i] = midlet.getRegionImage(i + 2);
			}
		} else if (level == 4) {// level begin from 0
			midlet.loadTiles(1);
			images = new Image[3];
			for (int i = 0; i < images.length; i++) {
				images[i] = midlet.getRegionImage(i + 10);
			}
		}

		midlet.resetMap();

		initLevel();
		// state becomes 7 only after initLevel has placed the objects and hotspots.
		state = 7;

	}

	/**
	 * Each axis uses three bands on the 640-pixel map. On a 176-wide screen posX runs from -464 to
	 * 176. At posX 88 or more, offsetX is 0; at -376 or less, it is clamped to 464; in between it
	 * is 88 minus posX, so posX + offsetX stays at 88, the screen middle. The bands meet at their
	 * edges (88-88=0 and 88+376=464), so the offset never jumps.
	 */
	public void updateScroll() {// 地图滚动处理
		if (player.posX >= screenWidth / 2) {
			offsetX = 0;
		} else if (player.posX < screenWidth / 2
				&& player.posX > 3 * screenWidth / 2 - 640) {
			offsetX = screenWidth / 2 - player.posX;
		} else if (player.posX <= 3 * screenWidth / 2 - 640) {
			offsetX = 640 - screenWidth;
		}
		
		// The vertical offset follows the same three bands using screenHeight, with 640 minus
		// screenHeight as the far clamp.
		if (player.posY >= screenHeight / 2) {
			offsetY = 0;
		} else if (player.posY < screenHeight / 2
				&& player.posY > 3 * screenHeight / 2 - 640) {
			offsetY = screenHeight / 2 - player.posY;
		} else if (player.posY <= 3 * screenHeight / 2 - 640) {
			offsetY = 640 - screenHeight;
		}
	}


	/**
	 * The platform calls this when the canvas leaves the screen; it only forwards to
	 * resetPlayerState.
	 */
	protected void hideNotify() {
		resetPlayerState();
	}
	

	/**
	 * Fills twelve object slots for the current level from map-pixel positions, each shifted by
	 * screen size minus 640 just like the player coordinates. Levels outside 0 to 4 set no
	 * positions here.
	 */
	private void placeObjects() {
		if (level == 0) {
			boxes[0][0] = 16 +  (screenWidth - 640);
			boxes[0][1] = 96 +  (screenHeight - 640);
			boxes[0][2] = 1;
			boxes[1][0] = 16 +  (screenWidth - 640);
			boxes[1][1] = 208 +  (screenHeight - 640);
			boxes[1][2] = -1;
			
			boxes[2][0] = 112 +  (screenWidth - 640);
			boxes[2][1] = 496 +  (screenHeight - 640);
			boxes[2][2] = 1;
			
			boxes[3][0] = 176 +  (screenWidth - 640);
			boxes[3][1] = 64 +  (screenHeight - 640);
			boxes[3][2] = -1;
			
			boxes[4][0] = 176 +  (screenWidth - 640);
			boxes[4][1] = 80 +  (screenHeight - 640);
			boxes[4][2] = 5;
			boxes[5][0] = 528 +  (screenWidth - 640);
			boxes[5][1] = 48 +  (screenHeight - 640);
			boxes[5][2] = -1;
			
			boxes[6][0] = 416 +  (screenWidth - 640);
			boxes[6][1] = 400 +  (screenHeight - 640);
			boxes[6][2] = 5;
			
			boxes[7][0] = 608 +  (screenWidth - 640);
			boxes[7][1] = 336 +  (screenHeight - 640);
			boxes[7][2] = 3;
			boxes[8][0] = 592 +  (screenWidth - 640);
			boxes[8][1] = 528 +  (screenHeight - 640);
			boxes[8][2] = 5;
			boxes[9][0] = 592 +  (screenWidth - 640);
			boxes[9][1] = 560 +  (screenHeight - 640);
			boxes[9][2] = 2;
			
			boxes[10][0] = 560 +  (screenWidth - 640);
			boxes[10][1] = 592 +  (screenHeight - 640);
			boxes[10][2] = 3;
			
			boxes[11][0] = 288 +  (screenWidth - 640);
			boxes[11][1] = 176 +  (screenHeight - 640);
			boxes[11][2] = -1;
						
		} else if (level == 1) {
			boxes[0][0] = 80 +  (screenWidth - 640);
			boxes[0][1] = 16 +  (screenHeight - 640);
			boxes[0][2] = 1;
			
			boxes[1][0] = 608 +  (screenWidth - 640);
			boxes[1][1] = 64 +  (screenHeight - 640);
			boxes[1][2] = 2;
			
			boxes[2][0] = 464 +  (screenWidth - 640);
			boxes[2][1] = 432 +  (screenHeight - 640);
			boxes[2][2] = 1;
			
			boxes[3][0] = 160 +  (screenWidth - 640);
			boxes[3][1] = 240 +  (screenHeight - 640);
			boxes[3][2] = -1;
			
			boxes[4][0] = 320 +  (screenWidth - 640);
			boxes[4][1] = 304 +  (screenHeight - 640);
			boxes[4][2] = 3;
			
			boxes[5][0] = 448 +  (screenWidth - 640);	
			boxes[5][1] = 288 + (screenHeight - 640);
			boxes[5][2] = -1;
			
			boxes[6][0] = 560 +  (screenWidth - 640);
			boxes[6][1] = 272 + (screenHeight - 640);
			boxes[6][2] = 3;
			
			boxes[7][0] = 16 +  (screenWidth - 640);
			boxes[7][1] = 368 +  (screenHeight - 640);
			boxes[7][2] = 1;
			
			boxes[8][0] = 112 +  (screenWidth - 640);
			boxes[8][1] = 384 +  (screenHeight - 640);
			boxes[8][2] = 5;
			
			boxes[9][0] = 336 +  (screenWidth - 640);
			boxes[9][1] = 496 +  (screenHeight - 640);
			boxes[9][2] = 2;
			
			boxes[10][0] = 256 +  (screenWidth - 640);
			boxes[10][1] = 512 + (screenHeight - 640);
			boxes[10][2] = 5;
			boxes[11][0] = 400 + (screenWidth - 640);
			boxes[11][1] = 608 + (screenHeight - 640);
			boxes[11][2] = -1;			
		} else if (level == 2) {
			boxes[0][0] = 48 +  (screenWidth - 640);
			boxes[0][1] = 48 + (screenHeight - 640);
			boxes[0][2] = 1;
			boxes[1][0] = 144 +  (screenWidth - 640);
			boxes[1][1] = 128 + (screenHeight - 640);
			boxes[1][2] = 3;
			boxes[2][0] = 544 +  (screenWidth - 640);
			boxes[2][1] = 192 + (screenHeight - 640);
			boxes[2][2] = -1;
			
			boxes[3][0] = 592 +  (screenWidth - 640);
			boxes[3][1] = 304 + (screenHeight - 640);
			boxes[3][2] = 5;

			boxes[4][0] = 32 +  (screenWidth - 640);
			boxes[4][1] = 304 + (screenHeight - 640);
			boxes[4][2] = 5;
			
			boxes[5][0] = 160 +  (screenWidth - 640);
			boxes[5][1] = 384 +  (screenHeight - 640);
			boxes[5][2] = 3;
			boxes[6][0] = 608 +  (screenWidth - 640);	
			boxes[6][1] = 384 + (screenHeight - 640); 		
			boxes[6][2] = 2;
			
			boxes[7][0] = 80 +  (screenWidth - 640);
			boxes[7][1] = 528 +  (screenHeight - 640);
			boxes[7][2] = -1;
			boxes[8][0] = 192 +  (screenWidth - 640);
			boxes[8][1] = 544 +  (screenHeight - 640);
			boxes[8][2] = 1;
			
			boxes[9][0] = 464 +  (screenWidth - 640);
			boxes[9][1] = 576 + (screenHeight - 640);
			boxes[9][2] = -1;
			
			boxes[10][0] = 592 +  (screenWidth - 640);
			boxes[10][1] = 576 + (screenHeight - 640);
			boxes[10][2] = 5; 


			boxes[11][0] = 240 +  (screenWidth - 640);
			boxes[11][1] = 624 + (screenHeight - 640);
			boxes[11][2] = 0;
	
		} else if (level == 3) {
			boxes[0][0] = 176 +  (screenWidth - 640);
			boxes[0][1] = 48 + (screenHeight - 640);
			boxes[0][2] = 2;
			
			boxes[1][0] = 624 +  (screenWidth - 640);
			boxes[1][1] = 64 + (screenHeight - 640);
			boxes[1][2] = 1;
			
			boxes[2][0] = 32 +  (screenWidth - 640);
			boxes[2][1] = 96 + (screenHeight - 640);
			boxes[2][2] = 1;
			
			boxes[3][0] = 416 +  (screenWidth - 640);
			boxes[3][1] = 112 + (screenHeight - 640);
			boxes[3][2] = 5;
			
			boxes[4][0] = 240 +  (screenWidth - 640);	
			boxes[4][1] = 240 + (screenHeight - 640); 		
			boxes[4][2] = 3;

			boxes[5][0] = 272 +  (screenWidth - 640);
			boxes[5][1] = 288 + (screenHeight - 640);
			boxes[5][2] = -1; 
			
			boxes[6][0] = 80 +  (screenWidth - 640);
			boxes[6][1] = 448 +  (screenHeight - 640);
			boxes[6][2] = 1;
			
			boxes[7][0] = 560 +  (screenWidth - 640);
			boxes[7][1] = 432 + (screenHeight - 640);
			boxes[7][2] = 5;	

			boxes[8][0] = 576 +  (screenWidth - 640);
			boxes[8][1] = 528 + (screenHeight - 640);
			boxes[8][2] = 5;
			
			
			boxes[9][0] = 144 +  (screenWidth - 640);
			boxes[9][1] = 176 + (screenHeight - 640);
			boxes[9][2] = 3;	
			
			
			boxes[10][0] = 144 +  (screenWidth - 640);
			boxes[10][1] = 288 + (screenHeight - 640);
			boxes[10][2] = -1;
	
			boxes[11][0] = 16 +  (screenWidth - 640);
			boxes[11][1] = 496 + (screenHeight - 640);
			boxes[11][2] = -1;
		} else if (level == 4) {
			boxes[0][0] = 320 +  (screenWidth - 640);
			boxes[0][1] = 32 + (screenHeight - 640);
			boxes[0][2] = -1;
			boxes[1][0] = 544 +  (screenWidth - 640);
			boxes[1][1] = 128 + (screenHeight - 640);
			boxes[1][2] = 3;
			boxes[2][0] = 16 +  (screenWidth - 640);
			boxes[2][1] = 192 +  (screenHeight - 640);
			boxes[2][2] = 3;
			boxes[3][0] = 48 +  (screenWidth - 640);
			boxes[3][1] = 224 +  (screenHeight - 640);
			boxes[3][2] = -1;
			
			boxes[4][0] = 256 +  (screenWidth - 640);	
			boxes[4][1] = 240 + (screenHeight - 640); 		
			boxes[4][2] = -1;
			boxes[5][0] = 496 +  (screenWidth - 640);
			boxes[5][1] = 224 + (screenHeight - 640);
			boxes[5][2] = -1;
				
			boxes[6][0] = 48 +  (screenWidth - 640);
			boxes[6][1] = 576 +  (screenHeight - 640);
			boxes[6][2] = 2;
			boxes[7][0] = 80 +  (screenWidth - 640);
			boxes[7][1] = 576 +  (screenHeight - 640);
			boxes[7][2] = 1; 
			
			boxes[8][0] = 16 +  (screenWidth - 640);
			boxes[8][1] = 592 +  (screenHeight - 640);
			boxes[8][2] = 1; 
			
			
			boxes[9][0] = 256 +  (screenWidth - 640);
			boxes[9][1] = 592 + (screenHeight - 640);
			boxes[9][2] = 5;	
			
			boxes[10][0] = 384 +  (screenWidth - 640);
			boxes[10][1] = 608 + (screenHeight - 640);
			boxes[10][2] = 5; 
			
	
			boxes[11][0] = 560 +  (screenWidth - 640);
			boxes[11][1] = 608 + (screenHeight - 640);
			boxes[11][2] = 3;
		}
		
		// Every object's timer starts at 200, and the screen shift is undone to find its tile. For
		// level 0 slot 0, map x 16 and y 96 give row 96/16=6 and column 16/16=1, and that entry
		// grows by 100. Because the entry is increased rather than set, running this twice on the
		// same map leaves +200 on it.
		for (int i = 0; i < boxes.length; i++) {
			boxes[i][3] = 200;
			// mark the object's tile in the map
			ElementMidlet.tileMap[(boxes[i][1] + (640 - screenHeight)) / 16][(boxes[i][0] + 640 - screenWidth) / 16] += 100;
		}
	}

	/**
	 * Writes the start position and per-level counters before player.resetState and the loaders
	 * run. Levels 0 to 2 share the start point (8, 600) in map pixels.
	 */
	private void initLevel() {
		frameCounter = 0;
		if (level != 0) {
			player.hasSpirit = true;
		}
		
		// Levels 3 and 4 skip this shared start and set their own in their branches below, writing
		// both respawnX/respawnY and posX/posY.
		if (level < 3) {
			player.respawnX = player.posX = 8 + (screenWidth - 640);
			player.respawnY = player.posY = 600 + (screenHeight - 640);
		}

		// player.passableLimit and passableLimit always receive the same number here. scrollOffset is
		// touched only for level 0, and levels 1 and 2 both use 1000 for selectedTile.
		if (level == 0) {
			player.passableLimit = 19;
			passableLimit = 19;
			selectedTile = 22;
			scrollOffset = screenHeight;
		} else if (level == 1) {
			player.passableLimit = 1;
			passableLimit = 1;
			selectedTile = 1000;
		} else if (level == 2) {
			player.passableLimit = 7;
			passableLimit = 7;
			selectedTile = 1000;
		} else if (level == 3) {
			player.passableLimit = 7;
			passableLimit = 7;
			selectedTile = 8;
			player.respawnX = player.posX = 32 + (screenWidth - 640);
			player.respawnY = player.posY = 592 + (screenHeight - 640);
		} else if (level == 4) {
			player.passableLimit = 11 ; 
			passableLimit = 11;
			selectedTile = 12;
			player.respawnX = player.posX = 32 + (screenWidth - 640);
			player.respawnY = player.posY = 16 + (screenHeight - 640);
		}

		// placeObjects adds its tile marks to ElementMidlet.tileMap only after loadLevel has run,
		// and layoutHotspots comes last.
		player.resetState();
		loadLevel();
		placeObjects();
		layoutHotspots();
	}


	/*
	 * Places the objects of each level for a full-screen Nokia canvas. loadLevel reads the public
	 * level field and, for levels 0 to 4, builds new arrays of Projectile, Follower, Ghost and Player2
	 * objects at hard-coded map positions. Every position is a map coordinate plus (screenWidth - 640)
	 * or (screenHeight - 640), so screenWidth, screenHeight and, for Ghost, midlet must be set before
	 * loadLevel runs. Level 0 also resets the collected count and adds 50 to one cell of the static
	 * ElementMidlet.tileMap, so each run of that branch adds another 50. Any other level value changes
	 * none of the fields.
	 */
	// Places the objects of the current level; map coordinates are shifted by (screen size - 640).
	private void loadLevel() {
		// Only the first level sets an origin, resets collected and changes the tile map. The
		// placement steps after that follow the same pattern as the other levels.
		if (level == 0) {
			// The origin gets the same screen shift as the objects. On a 240x320 display pickupX =
			// 192 - 400 = -208 and pickupY = 288 - 320 = -32.
			pickupX = (192+ (this.screenWidth-640));
			pickupY = (288+ (this.screenHeight-640));
			// Reset here so the count for level 0 starts from zero. Its value carries into later
			// levels, because their branches never touch it.
			collected = 0;
			// Adding back (640 - screen size) undoes the shift, so the indices do not depend on
			// the display. The row is 288 / 16 = 18 and the column is 192 / 16 = 12, which means
			// the branch always adds 50 to tileMap[18][12]. Because it uses += rather than =,
			// repeated loads keep adding to that cell.
			ElementMidlet.tileMap[(pickupY+ (640- this.screenHeight)) / 16][(pickupX+640- this.screenWidth) / 16] += 50;

			// Builds fresh objects first, because the index assignments below would throw
			// NullPointerException on an empty array slot. Levels 0 and 1 pass 120 to each
			// constructor, and levels 2 to 4 pass 240.
			enemies = new Projectile[15];
			for (int i = 0; i < enemies.length; i++) {
				enemies[i] = new Projectile(120);
			}
			// The chained assignment makes the start point and patrolPoints[0..1] the same value. On a
			// 176x208 display this is x = 0 - 464 = -464 and y = 176 - 432 = -256.
			enemies[0].posX = enemies[0].patrolPoints[0] = (0 + (this.screenWidth-640));
			enemies[0].posY = enemies[0].patrolPoints[1] = (176 + (this.screenHeight-640));
			// The second point may differ in one axis or in both. Here only y changes (176 to 256
			// on the map), so both points lie on one vertical line.
			enemies[0].patrolPoints[2] = (0 + (this.screenWidth-640));
			enemies[0].patrolPoints[3] = (256 + (this.screenHeight-640));

			// Both axes differ for this enemy. On the map it goes from (48, 256) to (112, 320), a
			// step of 64 in each direction.
			enemies[1].posX = enemies[1].patrolPoints[0] = (48 + (this.screenWidth-640));
			enemies[1].posY = enemies[1].patrolPoints[1] = (256 + (this.screenHeight-640));
			enemies[1].patrolPoints[2] = (112 + (this.screenWidth-640));
			enemies[1].patrolPoints[3] = (320 + (this.screenHeight-640));

			// Here only x changes, from 96 to 16 on the map, so the second point is to the left of
			// the start.
			enemies[2].posX = enemies[2].patrolPoints[0] = (96 + (this.screenWidth-640));
			enemies[2].posY = enemies[2].patrolPoints[1] = (352 + (this.screenHeight-640));
			enemies[2].patrolPoints[2] = (16 + (this.screenWidth-640));
			enemies[2].patrolPoints[3] = (352 + (this.screenHeight-640));

			enemies[3].posX = enemies[3].patrolPoints[0] = (96 + (this.screenWidth-640));
			enemies[3].posY = enemies[3].patrolPoints[1] = (544 + (this.screenHeight-640));
			enemies[3].patrolPoints[2] = (176 + (this.screenWidth-640));
			enemies[3].patrolPoints[3] = (560 + (this.screenHeight-640));

			enemies[4].posX = enemies[4].patrolPoints[0] = (208 + (this.screenWidth-640));
			enemies[4].posY = enemies[4].patrolPoints[1] = (192 + (this.screenHeight-640));
			enemies[4].patrolPoints[2] = (288 + (this.screenWidth-640));
			enemies[4].patrolPoints[3] = (192 + (this.screenHeight-640));

			enemies[5].posX = enemies[5].patrolPoints[0] = (320 + (this.screenWidth-640));
			enemies[5].posY = enemies[5].patrolPoints[1] = (144 + (this.screenHeight-640));
			enemies[5].patrolPoints[2] = (272 + (this.screenWidth-640));
			enemies[5].patrolPoints[3] = (112 + (this.screenHeight-640));

			enemies[6].posX = enemies[6].patrolPoints[0] = (352 + (this.screenWidth-640));
			enemies[6].posY = enemies[6].patrolPoints[1] = (80 + (this.screenHeight-640));
			enemies[6].patrolPoints[2] = (416 + (this.screenWidth-640));
			enemies[6].patrolPoints[3] = (80 + (this.screenHeight-640));

			enemies[7].posX = enemies[7].patrolPoints[0] = (480 + (this.screenWidth-640));
			enemies[7].posY = enemies[7].patrolPoints[1] = (48 + (this.screenHeight-640));
			enemies[7].patrolPoints[2] = (576 + (this.screenWidth-640));
			enemies[7].patrolPoints[3] = (64 + (this.screenHeight-640));

			enemies[8].posX = enemies[8].patrolPoints[0] = (544 + (this.screenWidth-640));
			enemies[8].posY = enemies[8].patrolPoints[1] = (560 + (this.screenHeight-640));
			enemies[8].patrolPoints[2] = (496 + (this.screenWidth-640));
			enemies[8].patrolPoints[3] = (560 + (this.screenHeight-640));

			enemies[9].posX = enemies[9].patrolPoints[0] = (480 + (this.screenWidth-640));
			enemies[9].posY = enemies[9].patrolPoints[1] = (128 + (this.screenHeight-640));
			enemies[9].patrolPoints[2] = (576 + (this.screenWidth-640));
			enemies[9].patrolPoints[3] = (144 + (this.screenHeight-640));

			enemies[10].posX = enemies[10].patrolPoints[0] = (448 + (this.screenWidth-640));
			enemies[10].posY = enemies[10].patrolPoints[1] = (208 + (this.screenHeight-640));
			enemies[10].patrolPoints[2] = (512 + (this.screenWidth-640));
			enemies[10].patrolPoints[3] = (208 + (this.screenHeight-640));

			enemies[11].posX = enemies[11].patrolPoints[0] = (592 + (this.screenWidth-640));
			enemies[11].posY = enemies[11].patrolPoints[1] = (272 + (this.screenHeight-640));
			enemies[11].patrolPoints[2] = (544 + (this.screenWidth-640));
			enemies[11].patrolPoints[3] = (272 + (this.screenHeight-640));

			enemies[12].posX = enemies[12].patrolPoints[0] = (464 + (this.screenWidth-640));
			enemies[12].posY = enemies[12].patrolPoints[1] = (336 + (this.screenHeight-640));
			enemies[12].patrolPoints[2] = (544 + (this.screenWidth-640));
			enemies[12].patrolPoints[3] = (336+ (this.screenHeight-640));

			enemies[13].posX = enemies[13].patrolPoints[0] = (576 + (this.screenWidth-640));
			enemies[13].posY = enemies[13].patrolPoints[1] = (400 + (this.screenHeight-640));
			enemies[13].patrolPoints[2] = (576 + (this.screenWidth-640));
			enemies[13].patrolPoints[3] = (448 + (this.screenHeight-640));

			enemies[14].posX = enemies[14].patrolPoints[0] = (496 + (this.screenWidth-640));
			enemies[14].posY = enemies[14].patrolPoints[1] = (512 + (this.screenHeight-640));
			enemies[14].patrolPoints[2] = (560 + (this.screenWidth-640));
			enemies[14].patrolPoints[3] = (512 + (this.screenHeight-640));

			// Each entry only gets x and y set. No second point or extra fields are written,
			// unlike the enemies.
			followers = new Follower[4];
			for (int i = 0; i < followers.length; i++) {
				followers[i] = new Follower(120);
			}

			// Shifted the same way as the enemies. The map point (16, 144) on a 240x320 display is
			// (-384, -176).
			followers[0].posX = (16 + (this.screenWidth-640));
			followers[0].posY = (144 + (this.screenHeight-640));

			followers[1].posX = (256 + (this.screenWidth-640));
			followers[1].posY = (64 + (this.screenHeight-640));

			followers[2].posX = (400 + (this.screenWidth-640));
			followers[2].posY = (240 + (this.screenHeight-640));

			followers[3].posX = (576 + (this.screenWidth-640));
			followers[3].posY = (480 + (this.screenHeight-640));

			// Each entry is created with 120, like the other level 0 objects, before its fields
			// are set.
			guardians = new Player2[3];
			for (int i = 0; i < guardians.length; i++) {
				guardians[i] = new Player2(120);
			}

			// homeX is set to the same shifted x as the boss itself. homeY does the same for
			// y on the next line, so each boss starts with those fields matching its position.
			guardians[0].posX = guardians[0].homeX = (80 + (this.screenWidth-640));
			guardians[0].posY = guardians[0].homeY = (96 + (this.screenHeight-640));

			guardians[1].posX = guardians[1].homeX = (240 + (this.screenWidth-640));
			guardians[1].posY = guardians[1].homeY = (544 + (this.screenHeight-640));

			guardians[2].posX = guardians[2].homeX = (288 + (this.screenWidth-640));
			guardians[2].posY = guardians[2].homeY = (592 + (this.screenHeight-640));
		}else if (level == 1) {
			// Same layout as level 0, with 8 enemies and the constructor value 120. Most pairs
			// here keep one axis fixed, such as (80, 64) to (32, 64).
			enemies = new Projectile[8];
			for (int i = 0; i < enemies.length; i++) {
				enemies[i] = new Projectile(120);
			}
			enemies[0].posX = enemies[0].patrolPoints[0] = (80+ (this.screenWidth-640));
			enemies[0].posY = enemies[0].patrolPoints[1] = (64+ (this.screenHeight-640));
			enemies[0].patrolPoints[2] = (32+ (this.screenWidth-640));
			enemies[0].patrolPoints[3] = (64+ (this.screenHeight-640));

			enemies[1].posX = enemies[1].patrolPoints[0] = (320+ (this.screenWidth-640));
			enemies[1].posY = enemies[1].patrolPoints[1] = (32+ (this.screenHeight-640));
			enemies[1].patrolPoints[2] = (240+ (this.screenWidth-640));
			enemies[1].patrolPoints[3] = (64+ (this.screenHeight-640));

			enemies[2].posX = enemies[2].patrolPoints[0] = (64+ (this.screenWidth-640));
			enemies[2].posY = enemies[2].patrolPoints[1] = (208+ (this.screenHeight-640));
			enemies[2].patrolPoints[2] = (64+ (this.screenWidth-640));
			enemies[2].patrolPoints[3] = (160+ (this.screenHeight-640));

			enemies[3].posX = enemies[3].patrolPoints[0] = (464+ (this.screenWidth-640));
			enemies[3].posY = enemies[3].patrolPoints[1] = (608+ (this.screenHeight-640));
			enemies[3].patrolPoints[2] = (464+ (this.screenWidth-640));
			enemies[3].patrolPoints[3] = (560+ (this.screenHeight-640));

			enemies[4].posX = enemies[4].patrolPoints[0] = (592+ (this.screenWidth-640));
			enemies[4].posY = enemies[4].patrolPoints[1] = (304+ (this.screenHeight-640));
			enemies[4].patrolPoints[2] = (592+ (this.screenWidth-640));
			enemies[4].patrolPoints[3] = (368+ (this.screenHeight-640));

			enemies[5].posX = enemies[5].patrolPoints[0] = (96+ (this.screenWidth-640));
			enemies[5].posY = enemies[5].patrolPoints[1] = (448+ (this.screenHeight-640));
			enemies[5].patrolPoints[2] = (96+ (this.screenWidth-640));
			enemies[5].patrolPoints[3] = (400+ (this.screenHeight-640));

			enemies[6].posX = enemies[6].patrolPoints[0] = (272+ (this.screenWidth-640));
			enemies[6].posY = enemies[6].patrolPoints[1] = (496+ (this.screenHeight-640));
			enemies[6].patrolPoints[2] = (272+ (this.screenWidth-640));
			enemies[6].patrolPoints[3] = (464+ (this.screenHeight-640));

			enemies[7].posX = enemies[7].patrolPoints[0] = (544+ (this.screenWidth-640));
			enemies[7].posY = enemies[7].patrolPoints[1] = (528+ (this.screenHeight-640));
			enemies[7].patrolPoints[2] = (608+ (this.screenWidth-640));
			enemies[7].patrolPoints[3] = (528+ (this.screenHeight-640));

			// Level 1 gives every ghost a passableLimit of 1, compared with 7 in levels 2 and 3 and 11
			// in level 4. The value is set right after each object is built, so no entry is left
			// with the constructor's value.
			ghosts = new Ghost[13];
			for (int i = 0; i < ghosts.length; i++) {
				ghosts[i] = new Ghost(midlet, 120);
				ghosts[i].passableLimit = 1;
			}
			// Items get only a position. The map point (112, 64) on a 176x208 display is (-352,
			// -368).
			ghosts[0].posX = (112+ (this.screenWidth-640));
			ghosts[0].posY = (64+ (this.screenHeight-640));

			ghosts[1].posX = (224+ (this.screenWidth-640));
			ghosts[1].posY = (80+ (this.screenHeight-640));

			ghosts[2].posX = (368+ (this.screenWidth-640));
			ghosts[2].posY = (160+ (this.screenHeight-640));

			ghosts[3].posX = (496+ (this.screenWidth-640));
			ghosts[3].posY = (160+ (this.screenHeight-640));

			ghosts[4].posX = (288+ (this.screenWidth-640));
			ghosts[4].posY = (592+ (this.screenHeight-640));

			ghosts[5].posX = (608+ (this.screenWidth-640));
			ghosts[5].posY = (96+ (this.screenHeight-640));

			ghosts[6].posX = (96+ (this.screenWidth-640));
			ghosts[6].posY = (256+ (this.screenHeight-640));

			ghosts[7].posX = (208+ (this.screenWidth-640));
			ghosts[7].posY = (256+ (this.screenHeight-640));

			ghosts[8].posX = (352+ (this.screenWidth-640));
			ghosts[8].posY = (336+ (this.screenHeight-640));

			ghosts[9].posX = (480+ (this.screenWidth-640));
			ghosts[9].posY = (272+ (this.screenHeight-640));

			ghosts[10].posX = (400+ (this.screenWidth-640));
			ghosts[10].posY = (496+ (this.screenHeight-640));

			ghosts[11].posX = (48+ (this.screenWidth-640));
			ghosts[11].posY = (368+ (this.screenHeight-640));

			ghosts[12].posX = (96+ (this.screenWidth-640));
			ghosts[12].posY = (512+ (this.screenHeight-640));
		}else if(level == 2){
			enemies = new Projectile[8];
			for (int i = 0; i < enemies.length; i++) {
				enemies[i] = new Projectile(240);
			}

			// This start point and its second point share y = 16, and x goes from 272 down to 208.
			// Stored start values that are greater than the second ones are normal here.
			enemies[0].posX = enemies[0].patrolPoints[0] = (272+ (this.screenWidth-640));
			enemies[0].posY = enemies[0].patrolPoints[1] = (16+ (this.screenHeight-640));
			enemies[0].patrolPoints[2] = (208+ (this.screenWidth-640));
			enemies[0].patrolPoints[3] = (16+ (this.screenHeight-640));

			enemies[1].posX = enemies[1].patrolPoints[0] = (192+ (this.screenWidth-640));
			enemies[1].posY = enemies[1].patrolPoints[1] = (112+ (this.screenHeight-640));
			enemies[1].patrolPoints[2] = (144+ (this.screenWidth-640));
			enemies[1].patrolPoints[3] = (112+ (this.screenHeight-640));

			enemies[2].posX = enemies[2].patrolPoints[0] = (224+ (this.screenWidth-640));
			enemies[2].posY = enemies[2].patrolPoints[1] = (176+ (this.screenHeight-640));
			enemies[2].patrolPoints[2] = (272+ (this.screenWidth-640));
			enemies[2].patrolPoints[3] = (128+ (this.screenHeight-640));

			enemies[3].posX = enemies[3].patrolPoints[0] = (272+ (this.screenWidth-640));
			enemies[3].posY = enemies[3].patrolPoints[1] = (416+ (this.screenHeight-640));
			enemies[3].patrolPoints[2] = (224+ (this.screenWidth-640));
			enemies[3].patrolPoints[3] = (432+ (this.screenHeight-640));

			enemies[4].posX = enemies[4].patrolPoints[0] = (320+ (this.screenWidth-640));
			enemies[4].posY = enemies[4].patrolPoints[1] = (528+ (this.screenHeight-640));
			enemies[4].patrolPoints[2] = (384+ (this.screenWidth-640));
			enemies[4].patrolPoints[3] = (496+ (this.screenHeight-640));

			enemies[5].posX = enemies[5].patrolPoints[0] = (80+ (this.screenWidth-640));
			enemies[5].posY = enemies[5].patrolPoints[1] = (560+ (this.screenHeight-640));
			enemies[5].patrolPoints[2] = (160+ (this.screenWidth-640));
			enemies[5].patrolPoints[3] = (560+ (this.screenHeight-640));

			enemies[6].posX = enemies[6].patrolPoints[0] = (432+ (this.screenWidth-640));
			enemies[6].posY = enemies[6].patrolPoints[1] = (560+ (this.screenHeight-640));
			enemies[6].patrolPoints[2] = (496+ (this.screenWidth-640));
			enemies[6].patrolPoints[3] = (512+ (this.screenHeight-640));

			enemies[7].posX = enemies[7].patrolPoints[0] = (144+ (this.screenWidth-640));
			enemies[7].posY = enemies[7].patrolPoints[1] = (224+ (this.screenHeight-640));
			enemies[7].patrolPoints[2] = (144+ (this.screenWidth-640));
			enemies[7].patrolPoints[3] = (160+ (this.screenHeight-640));


			// Twelve ghosts, all with passableLimit 7. The positions that follow are all multiples of
			// 16 on the map, like those of levels 0 to 3.
			ghosts = new Ghost[12];
			for (int i = 0; i < ghosts.length; i++) {
				ghosts[i] = new Ghost(midlet, 240);
				ghosts[i].passableLimit = 7;
			}
			ghosts[0].posX = (80+ (this.screenWidth-640));
			ghosts[0].posY = (48+ (this.screenHeight-640));
			ghosts[1].posX = (16+ (this.screenWidth-640));
			ghosts[1].posY = (128+ (this.screenHeight-640));
			ghosts[2].posX = (576+ (this.screenWidth-640));
			ghosts[2].posY = (96+ (this.screenHeight-640));
			ghosts[3].posX = (80+ (this.screenWidth-640));
			ghosts[3].posY = (304+ (this.screenHeight-640));
			ghosts[4].posX = (272+ (this.screenWidth-640));
			ghosts[4].posY = (304+ (this.screenHeight-640));
			ghosts[5].posX = (320+ (this.screenWidth-640));
			ghosts[5].posY = (336+ (this.screenHeight-640));
			ghosts[6].posX = (432+ (this.screenWidth-640));
			ghosts[6].posY = (336+ (this.screenHeight-640));
			ghosts[7].posX = (96+ (this.screenWidth-640));
			ghosts[7].posY = (384+ (this.screenHeight-640));
			ghosts[8].posX = (480+ (this.screenWidth-640));
			ghosts[8].posY = (400+ (this.screenHeight-640));
			ghosts[9].posX = (448+ (this.screenWidth-640));
			ghosts[9].posY = (496+ (this.screenHeight-640));
			ghosts[10].posX = (560+ (this.screenWidth-640));
			ghosts[10].posY = (480+ (this.screenHeight-640));
			ghosts[11].posX = (464+ (this.screenWidth-640));
			ghosts[11].posY = (144+ (this.screenHeight-640));
		}else if(level == 3){
			enemies = new Projectile[13];
			for (int i = 0; i < enemies.length; i++) {
				enemies[i] = new Projectile(240);
			}

			enemies[0].posX = enemies[0].patrolPoints[0] = (208+ (this.screenWidth-640));
			enemies[0].posY = enemies[0].patrolPoints[1] = (64+ (this.screenHeight-640));
			enemies[0].patrolPoints[2] = (304+ (this.screenWidth-640));
			enemies[0].patrolPoints[3] = (80+ (this.screenHeight-640));

			enemies[1].posX = enemies[1].patrolPoints[0] = (528+ (this.screenWidth-640));
			enemies[1].posY = enemies[1].patrolPoints[1] = (64+ (this.screenHeight-640));
			enemies[1].patrolPoints[2] = (432+ (this.screenWidth-640));
			enemies[1].patrolPoints[3] = (64+ (this.screenHeight-640));

			enemies[2].posX = enemies[2].patrolPoints[0] = (528+ (this.screenWidth-640));
			enemies[2].posY = enemies[2].patrolPoints[1] = (112+ (this.screenHeight-640));
			enemies[2].patrolPoints[2] = (480+ (this.screenWidth-640));
			enemies[2].patrolPoints[3] = (112+ (this.screenHeight-640));

			// Both axes change for this enemy: on the map it goes from (32, 192) to (64, 96).
			enemies[3].posX = enemies[3].patrolPoints[0] = (32+ (this.screenWidth-640));
			enemies[3].posY = enemies[3].patrolPoints[1] = (192+ (this.screenHeight-640));
			enemies[3].patrolPoints[2] = (64+ (this.screenWidth-640));
			enemies[3].patrolPoints[3] = (96+ (this.screenHeight-640));

			enemies[4].posX = enemies[4].patrolPoints[0] = (176+ (this.screenWidth-640));
			enemies[4].posY = enemies[4].patrolPoints[1] = (208+ (this.screenHeight-640));
			enemies[4].patrolPoints[2] = (176+ (this.screenWidth-640));
			enemies[4].patrolPoints[3] = (272+ (this.screenHeight-640));

			enemies[5].posX = enemies[5].patrolPoints[0] = (48+ (this.screenWidth-640));
			enemies[5].posY = enemies[5].patrolPoints[1] = (288+ (this.screenHeight-640));
			enemies[5].patrolPoints[2] = (64+ (this.screenWidth-640));
			enemies[5].patrolPoints[3] = (224+ (this.screenHeight-640));

			enemies[6].posX = enemies[6].patrolPoints[0] = (544+ (this.screenWidth-640));
			enemies[6].posY = enemies[6].patrolPoints[1] = (336+ (this.screenHeight-640));
			enemies[6].patrolPoints[2] = (480+ (this.screenWidth-640));
			enemies[6].patrolPoints[3] = (336+ (this.screenHeight-640));

			enemies[7].posX = enemies[7].patrolPoints[0] = (560+ (this.screenWidth-640));
			enemies[7].posY = enemies[7].patrolPoints[1] = (400+ (this.screenHeight-640));
			enemies[7].patrolPoints[2] = (592+ (this.screenWidth-640));
			enemies[7].patrolPoints[3] = (336+ (this.screenHeight-640));

			enemies[8].posX = enemies[8].patrolPoints[0] = (416+ (this.screenWidth-640));
			enemies[8].posY = enemies[8].patrolPoints[1] = (432+ (this.screenHeight-640));
			enemies[8].patrolPoints[2] = (464+ (this.screenWidth-640));
			enemies[8].patrolPoints[3] = (432+ (this.screenHeight-640));

			enemies[9].posX = enemies[9].patrolPoints[0] = (272+ (this.screenWidth-640));
			enemies[9].posY = enemies[9].patrolPoints[1] = (464+ (this.screenHeight-640));
			enemies[9].patrolPoints[2] = (272+ (this.screenWidth-640));
			enemies[9].patrolPoints[3] = (416+ (this.screenHeight-640));

			enemies[10].posX = enemies[10].patrolPoints[0] = (16+ (this.screenWidth-640));
			enemies[10].posY = enemies[10].patrolPoints[1] = (528+ (this.screenHeight-640));
			enemies[10].patrolPoints[2] = (16+ (this.screenWidth-640));
			enemies[10].patrolPoints[3] = (480+ (this.screenHeight-640));

			enemies[11].posX = enemies[11].patrolPoints[0] = (80+ (this.screenWidth-640));
			enemies[11].posY = enemies[11].patrolPoints[1] = (528+ (this.screenHeight-640));
			enemies[11].patrolPoints[2] = (160+ (this.screenWidth-640));
			enemies[11].patrolPoints[3] = (528+ (this.screenHeight-640));

			enemies[12].posX = enemies[12].patrolPoints[0] = (512+ (this.screenWidth-640));
			enemies[12].posY = enemies[12].patrolPoints[1] = (528+ (this.screenHeight-640));
			enemies[12].patrolPoints[2] = (528+ (this.screenWidth-640));
			enemies[12].patrolPoints[3] = (592+ (this.screenHeight-640));

			// Ten ghosts, each given passableLimit 7 after it is built, so they match level 2's
			// setting.
			ghosts = new Ghost[10];
			for (int i = 0; i < ghosts.length; i++) {
				ghosts[i] = new Ghost(midlet, 240);
				ghosts[i].passableLimit = 7;
			}
			ghosts[0].posX = (336+ (this.screenWidth-640));
			ghosts[0].posY = (80+ (this.screenHeight-640));
			ghosts[1].posX = (144+ (this.screenWidth-640));
			ghosts[1].posY = (96+ (this.screenHeight-640));
			ghosts[2].posX = (608+ (this.screenWidth-640));
			ghosts[2].posY = (96+ (this.screenHeight-640));
			ghosts[3].posX = (560+ (this.screenWidth-640));
			ghosts[3].posY = (208+ (this.screenHeight-640));
			ghosts[4].posX = (368+ (this.screenWidth-640));
			ghosts[4].posY = (240+ (this.screenHeight-640));
			ghosts[5].posX = (240+ (this.screenWidth-640));
			ghosts[5].posY = (304+ (this.screenHeight-640));
			ghosts[6].posX = (496+ (this.screenWidth-640));
			ghosts[6].posY = (336+ (this.screenHeight-640));
			ghosts[7].posX = (128+ (this.screenWidth-640));
			ghosts[7].posY = (448+ (this.screenHeight-640));
			ghosts[8].posX = (208+ (this.screenWidth-640));
			ghosts[8].posY = (448+ (this.screenHeight-640));
			ghosts[9].posX = (16+ (this.screenWidth-640));
			ghosts[9].posY = (464+ (this.screenHeight-640));
		}else if(level == 4){
			enemies = new Projectile[5];
			for (int i = 0; i < enemies.length; i++) {
				enemies[i] = new Projectile(240);
			}
			
			// Level 4 keeps the same enemy layout as earlier levels: start point equal to
			// patrolPoints[0..1], second point in patrolPoints[2..3].
			enemies[0].posX = enemies[0].patrolPoints[0] = (256+ (this.screenWidth-640));
			enemies[0].posY = enemies[0].patrolPoints[1] = (48+ (this.screenHeight-640));
			enemies[0].patrolPoints[2] = (352+ (this.screenWidth-640));
			enemies[0].patrolPoints[3] = (48+ (this.screenHeight-640));

			enemies[1].posX = enemies[1].patrolPoints[0] = (496+ (this.screenWidth-640));
			enemies[1].posY = enemies[1].patrolPoints[1] = (48+ (this.screenHeight-640));
			enemies[1].patrolPoints[2] = (492+ (this.screenWidth-640));
			enemies[1].patrolPoints[3] = (48+ (this.screenHeight-640));

			// Unlike levels 0 to 3, several level 4 coordinates are not multiples of 16, such as
			// 46, 392 and 443. Dividing them by 16 to index the tile map would not land on a cell
			// boundary.
			enemies[2].posX = enemies[2].patrolPoints[0] = (46+ (this.screenWidth-640));
			enemies[2].posY = enemies[2].patrolPoints[1] = (392+ (this.screenHeight-640));
			enemies[2].patrolPoints[2] = (116+ (this.screenWidth-640));
			enemies[2].patrolPoints[3] = (443+ (this.screenHeight-640));

			enemies[3].posX = enemies[3].patrolPoints[0] = (247+ (this.screenWidth-640));
			enemies[3].posY = enemies[3].patrolPoints[1] = (438+ (this.screenHeight-640));
			enemies[3].patrolPoints[2] = (278+ (this.screenWidth-640));
			enemies[3].patrolPoints[3] = (378+ (this.screenHeight-640));

			enemies[4].posX = enemies[4].patrolPoints[0] = (502+ (this.screenWidth-640));
			enemies[4].posY = enemies[4].patrolPoints[1] = (455+ (this.screenHeight-640));
			enemies[4].patrolPoints[2] = (407+ (this.screenWidth-640));
			enemies[4].patrolPoints[3] = (428+ (this.screenHeight-640));
			
			// Three followers with the constructor value 240. Only x and y are set, as in level 0.
			followers = new Follower[3];
			for (int i = 0; i < followers.length; i++) {
				followers[i] = new Follower(240);
			}

			followers[0].posX = (135+ (this.screenWidth-640));
			followers[0].posY = (99+ (this.screenHeight-640));

			followers[1].posX = (367+ (this.screenWidth-640));
			followers[1].posY = (119+ (this.screenHeight-640));

			followers[2].posX = (496+ (this.screenWidth-640));
			followers[2].posY = (112+ (this.screenHeight-640));
			

			// Five ghosts, each with passableLimit 11, the highest value used in any level.
			ghosts = new Ghost[5];
			for (int i = 0; i < ghosts.length; i++) {
				ghosts[i] = new Ghost(midlet, 240);
				ghosts[i].passableLimit = 11;
			}
			ghosts[0].posX = (384+ (this.screenWidth-640));
			ghosts[0].posY = (32+ (this.screenHeight-640));

			ghosts[1].posX = (192+ (this.screenWidth-640));
			ghosts[1].posY = (192+ (this.screenHeight-640));

			ghosts[2].posX = (304+ (this.screenWidth-640));
			ghosts[2].posY = (272+ (this.screenHeight-640));

			ghosts[3].posX = (368+ (this.screenWidth-640));
			ghosts[3].posY = (192+ (this.screenHeight-640));

			ghosts[4].posX = (528+ (this.screenWidth-640));
			ghosts[4].posY = (272+ (this.screenHeight-640));
			

			// Eight guardians, the largest guardian set, each built with 240 before it is placed.
			guardians = new Player2[8];
			for (int i = 0; i < guardians.length; i++) {
				guardians[i] = new Player2(240);
			}

			// As in level 0, homeX and homeY copy the shifted start point. On a 176x208
			// display boss 0 sits at (26 - 464, 333 - 432) = (-438, -99).
			guardians[0].posX = guardians[0].homeX = (26 + (this.screenWidth-640));
			guardians[0].posY = guardians[0].homeY = (333 + (this.screenHeight-640));

			guardians[1].posX = guardians[1].homeX = (25 + (this.screenWidth-640));
			guardians[1].posY = guardians[1].homeY = (434 + (this.screenHeight-640));

			guardians[2].posX = guardians[2].homeX = (134 + (this.screenWidth-640));
			guardians[2].posY = guardians[2].homeY = (375 + (this.screenHeight-640));

			guardians[3].posX = guardians[3].homeX = (198 + (this.screenWidth-640));
			guardians[3].posY = guardians[3].homeY = (407 + (this.screenHeight-640));

			guardians[4].posX = guardians[4].homeX = (291 + (this.screenWidth-640));
			guardians[4].posY = guardians[4].homeY = (422 + (this.screenHeight-640));

			guardians[5].posX = guardians[5].homeX = (365 + (this.screenWidth-640));
			guardians[5].posY = guardians[5].homeY = (397 + (this.screenHeight-640));

			guardians[6].posX = guardians[6].homeX = (474 + (this.screenWidth-640));
			guardians[6].posY = guardians[6].homeY = (423 + (this.screenHeight-640));

			guardians[7].posX = guardians[7].homeX = (571 + (this.screenWidth-640));
			guardians[7].posY = guardians[7].homeY = (429 + (this.screenHeight-640));
			
		}
	}


	/*
	 * Runs the game's screens on a Nokia full-screen canvas, where an integer state field picks the
	 * active screen. keyPressed and keyReleased turn key codes into state changes, menu cursor moves
	 * and flags on the shared Player. Resources come through the midlet: loadImages and loadStage open
	 * a map resource, copy its region images into fields, then call resetMap. loadGame restores the
	 * level and player counters from a record store and falls back to state 16 on any failure. A FIRE
	 * press that closes a menu sets paused, so the gameplay handler ignores the matching release
	 * instead of starting an action.
	 */
	// Places the five hotspots of the current level and marks their tiles on the map
	private void layoutHotspots() {
		// Each position is a 640 by 640 map coordinate shifted by the screen size, with an extra
		// 16 on y; on a 240 by 320 screen, level 0 hotspot 0 at map (16, 16) becomes (16+240-640,
		// 16+320-640+16) = (-384, -288).
		if (this.level == 0) {
			this.hotspots[0][0] = 16 + (this.screenWidth - 640);
			this.hotspots[0][1] = 16 + (this.screenHeight - 640) + 16;
			this.hotspots[1][0] = 96 + (this.screenWidth - 640);
			this.hotspots[1][1] = 416 + (this.screenHeight - 640) + 16;
			this.hotspots[2][0] = 224 + (this.screenWidth - 640);
			this.hotspots[2][1] = 0 + (this.screenHeight - 640) + 16;
			this.hotspots[3][0] = 576 + (this.screenWidth - 640);
			this.hotspots[3][1] = 16 + (this.screenHeight - 640) + 16;
			this.hotspots[4][0] = 608 + (this.screenWidth - 640);
			this.hotspots[4][1] = 592 + (this.screenHeight - 640) + 16;
		} else if (this.level == 1) {
			this.hotspots[0][0] = 144 + (this.screenWidth - 640);
			this.hotspots[0][1] = 0 + (this.screenHeight - 640) + 16;
			this.hotspots[1][0] = 608 + (this.screenWidth - 640);
			this.hotspots[1][1] = 0 + (this.screenHeight - 640) + 16;
			this.hotspots[2][0] = 0 + (this.screenWidth - 640);
			this.hotspots[2][1] = 240 + (this.screenHeight - 640) + 16;
			this.hotspots[3][0] = 528 + (this.screenWidth - 640);
			this.hotspots[3][1] = 272 + (this.screenHeight - 640) + 16;
			this.hotspots[4][0] = 512 + (this.screenWidth - 640);
			this.hotspots[4][1] = 608 + (this.screenHeight - 640) + 16;
		} else if (this.level == 2) {
			this.hotspots[0][0] = 208 + (this.screenWidth - 640);
			this.hotspots[0][1] = 64 + (this.screenHeight - 640) + 16;
			this.hotspots[1][0] = 608 + (this.screenWidth - 640);
			this.hotspots[1][1] = 64 + (this.screenHeight - 640) + 16;
			this.hotspots[2][0] = 0 + (this.screenWidth - 640);
			this.hotspots[2][1] = 160 + (this.screenHeight - 640) + 16;
			this.hotspots[3][0] = 96 + (this.screenWidth - 640);
			this.hotspots[3][1] = 192 + (this.screenHeight - 640) + 16;
			this.hotspots[4][0] = 512 + (this.screenWidth - 640);
			this.hotspots[4][1] = 560 + (this.screenHeight - 640) + 16;
		} else if (this.level == 3) {
			this.hotspots[0][0] = 608 + (this.screenWidth - 640);
			this.hotspots[0][1] = 0 + (this.screenHeight - 640) + 16;
			this.hotspots[1][0] = 128 + (this.screenWidth - 640);
			this.hotspots[1][1] = 48 + (this.screenHeight - 640) + 16;
			this.hotspots[2][0] = 576 + (this.screenWidth - 640);
			this.hotspots[2][1] = 224 + (this.screenHeight - 640) + 16;
			this.hotspots[3][0] = 608 + (this.screenWidth - 640);
			this.hotspots[3][1] = 400 + (this.screenHeight - 640) + 16;
			this.hotspots[4][0] = 16 + (this.screenWidth - 640);
			this.hotspots[4][1] = 400 + (this.screenHeight - 640) + 16;
		} else if (this.level == 4) {

			this.hotspots[0][0] = 16 + (this.screenWidth - 640);
			this.hotspots[0][1] = 64 + (this.screenHeight - 640) + 16;
			this.hotspots[1][0] = 416 + (this.screenWidth - 640);
			this.hotspots[1][1] = 64 + (this.screenHeight - 640) + 16;
			this.hotspots[2][0] = 608 + (this.screenWidth - 640);
			this.hotspots[2][1] = 224 + (this.screenHeight - 640) + 16;
			this.hotspots[3][0] = 592 + (this.screenWidth - 640);
			this.hotspots[3][1] = 576 + (this.screenHeight - 640) + 16;
			this.hotspots[4][0] = 176 + (this.screenWidth - 640);
			this.hotspots[4][1] = 272 + (this.screenHeight - 640) + 16;
		}

		// Undoes the screen shift and divides by 16 to find each hotspot's tile; the extra 16 on y
		// carries into the row, so level 0 hotspot 0 adds 50 to tileMap[2][1]. For a level outside
		// 0 to 4 the rows keep their previous positions and the loop still runs.
		for (int i = 0; i < this.hotspots.length; ++i) {
			this.hotspots[i][2] = 0;
			this.midlet.tileMap[(this.hotspots[i][1] + (640 - this.screenHeight)) / 16][(this.hotspots[i][0] + 640 - this.screenWidth) / 16] += 50;
		}

	}

	/**
	 * Inclusive box test on both axes: (10, 10) against (13, 8) with limits 3 and 2 gives 3 <= 3
	 * and 2 <= 2, so true.
	 */
	private boolean isWithin(int x1, int y1, int x2, int y2, int dx, int dy) {
		return Math.abs(x1 - x2) <= dx && Math.abs(y1 - y2) <= dy;
	}

	/**
	 * Branches on state first, then on the game action or the raw key code; raw codes -6 and -7
	 * are compared directly next to FIRE, and keys a state does not list are ignored.
	 */
	protected void keyPressed(int keyCode) {

		int action = this.getGameAction(keyCode);
		if (this.state == 6) {

			// UP and DOWN switch sound at once and keep menuIndex on the highlighted row; confirming
			// goes back to state 19 with menuIndex 1, the menu row that leads here.
			if (action == Canvas.UP){
				menuIndex = 0;
				midlet.soundOn = true;
			}
			else if (action == Canvas.DOWN){
				menuIndex = 1;
				midlet.soundOn = false;
			}
			else if (action == Canvas.FIRE || keyCode == -6 || keyCode == -7) {
				this.menuIndex = 1;
				this.state = 19;
			}

		}
		else if (this.state == 19) {

			// Cursor wraps over four entries: UP from 0 goes to 3, and DOWN from 3 goes to 0.
			if (action == Canvas.UP)
			{
				if(menuIndex == 0)
					this.menuIndex = 3;
				else
					this.menuIndex--;
			 }
			else if (action == Canvas.DOWN)
			{
				if(menuIndex == 3)
					this.menuIndex = 0;
				else
					this.menuIndex++;
			}
			else if (action == Canvas.FIRE || keyCode == -6) {
			// Only FIRE on entry 0 sets paused, because keyReleased suppresses only a FIRE release
			// that comes in play.
			if (action == Canvas.FIRE && this.menuIndex == 0)
				this.paused = true;

			switch (this.menuIndex) {
				case 0:
					this.state = 7;
					break;
				case 1:
					this.state = 6;
					// Sets the sound screen's cursor from the current sound setting.
					if (midlet.soundOn)
						this.menuIndex = 0;
					else
						 this.menuIndex = 1;
					break;
				case 2:
					this.menuIndex = 0;
					this.state = 5;
					break;
				case 3:
					this.menuIndex = 0;
					// Resources are released before the switch to state 1.
					this.releaseResources();
					this.state = 1;
					break;
			}
		} else if (keyCode == -7) {
				this.state = 7;
				this.menuIndex = 0;
			}

		} else if (this.state == 7) {
			// -6 during play resets the player and opens the menu in state 19; the return skips
			// the movement handling below.
			if (keyCode == -6) {
				this.resetPlayerState();
				this.menuIndex = 0;
				this.state = 19;
				return;
			}

			// While playPhase is 8, each direction or FIRE press sets a Player flag, and keyReleased
			// clears it again.
			if (this.player.playPhase == 8) {
				switch (this.getGameAction(keyCode)) {
					case Canvas.UP:
						this.player.upHeld = true;
						break;
					case Canvas.LEFT:
						this.player.leftHeld = true;
						break;
					case Canvas.RIGHT:
						this.player.rightHeld = true;
						break;
					case Canvas.DOWN:
						this.player.downHeld = true;
						break;
					case Canvas.FIRE:
						this.player.charging = true;
						break;
				}

				// Key '1' works only when effectCounter is 0 and hasSpirit is set. It sets effectCounter to 6 and
				// steps element through 0, 1, 2 and back to 0; keyReleased later copies element into
				// attackElement to index souls.
				if (keyCode == Canvas.KEY_NUM1) {
					if (this.player.effectCounter == 0 && this.player.hasSpirit) {
						if(midlet.soundOn)
							this.midlet.changeSound.play(1);
						this.player.effectCounter = 6;
						if (this.player.element == 2)
							this.player.element = 0;
						else
							this.player.element++;
					}
				} else if (keyCode == Canvas.KEY_NUM3 && this.player.effectCounter == 0 && this.player.hasSpirit && this.player.magicBooks > 0 && !this.player.attacking) {

					if(midlet.soundOn)
						midlet.attackSound.play(2);

					this.player.magicBooks--;
					if (this.player.facing <= 2) {
						this.player.frame = 15;
					} else {
						this.player.frame = 1;
					}
					this.player.attackForm = 2;
					this.player.effectCounter = 60;
					this.resetPlayerState();
					this.magicImages = new Image[2];
					this.magicImages[0] = midlet.loadImage("unique00.png");
					this.magicImages[1] = midlet.loadImage("unique01.png");
					this.state = 10;
				}
			} else if (this.player.playPhase == 11) {
				switch (this.getGameAction(keyCode)) {
					case Canvas.FIRE:
						this.paused = true;
						if (this.level == 0 && this.player.messageIndex == 1) {
							this.player.hasSpirit = true;
							this.player.questDone = true;
						}
						this.player.messageIndex = 0;
						this.dialogProgress = 0;
						this.player.playPhase = 8;
						break;
				}
			}
		} else if (this.state == 16) {
			// State 16, which loadGame also selects on failure, is left into play with FIRE or -6.
			if ((action == Canvas.FIRE) || (keyCode == -6)) {
				if (action == Canvas.FIRE) {
					this.paused = true;
				}
				this.scrollOffset = 0;
				this.state = 7;
			}
		} else if (this.state == 17) {
			// Keys are ignored until midlet.frameCounter exceeds 20.
			if (midlet.frameCounter > 20) {
				switch (this.getGameAction(keyCode)) {
					case Canvas.LEFT:
						this.menuIndex = 0;
						break;
					case Canvas.RIGHT:
						this.menuIndex = 1;
						break;
					case Canvas.FIRE:
						this.paused = true;
						// Choice 0 saves first. Levels up to 2 then reload from the stage resource
						// for the current level and resume play, and higher levels hand over to
						// midlet.loadSavedGame.
						if (this.menuIndex == 0) {
							this.saveProgress();
						}
						this.menuIndex = 0;
						System.gc();
						if (this.level <= 2) {
							this.loadStage();
							this.state = 7;
						} else {
							midlet.loadSavedGame();
						}
						break;
					default:
						// -6 repeats the FIRE branch, except that paused is not set.
						if (keyCode == -6) {
							if (this.menuIndex == 0) {
								this.saveProgress();
							}
							this.menuIndex = 0;
							System.gc();
							if (this.level <= 2) {
								this.loadStage();
								this.state = 7;
							} else {
								midlet.loadSavedGame();
							}
						}
						break;
				}
			}
		} else if (this.state == 22) {
			// On confirm, menuIndex 0 leads to state 21 and menuIndex 1 to state 1.
			switch (this.getGameAction(keyCode)) {
				case Canvas.LEFT:
					this.menuIndex = 0;
					break;
				case Canvas.RIGHT:
					this.menuIndex = 1;
					break;
				case Canvas.FIRE:
					if (this.menuIndex == 0)
						this.state = 21;
					else
						this.state = 1;
					this.menuIndex = 0;
					System.gc();
					break;
				default:
					if (keyCode == -6) {
						if (this.menuIndex == 0)
							this.state = 21;
						else
							this.state = 1;
						this.menuIndex = 0;
						System.gc();
					}
					break;
			}
		}
	}

	/**
	 * Acts only in state 7 with playPhase 8; releasing a direction clears the flag that keyPressed
	 * set.
	 */
	protected void keyReleased(int keyCode) {
		if (this.state == 7) {
			if (this.player.playPhase == 8) {
				switch (this.getGameAction(keyCode)) {
					case Canvas.UP:
						this.player.upHeld = false;
						break;
					case Canvas.LEFT:
						this.player.leftHeld = false;
						break;
					case Canvas.RIGHT:
						this.player.rightHeld = false;
						break;
					case Canvas.DOWN:
						this.player.downHeld = false;
						break;
					case Canvas.FIRE:
						// Swallows the release of a FIRE press that closed a menu and leaves charging
						// as it was.
						if (this.paused) {
							this.paused = false;
							return;
						}
						this.player.charging = false;
						// A FIRE release starts an action only when attacking is false and effectCounter is
						// 0; attackDirection takes its direction from facing and attackElement takes the choice
						// from element.
						if (!this.player.attacking && this.player.effectCounter == 0) {
							this.player.attacking = true;
							this.player.attackDirection = this.player.facing;
							this.player.attackElement = this.player.element;
							// Each direction sets a start point (attackX, attackY) relative to
							// the player and a change of 6 on one axis (attackStepX, attackStepY). 0 gives
							// (posX, posY) with (0, -6), 1 gives (posX, posY+4) with (0, 6), and 2
							// and 3 start 16 pixels left or right at posY+4 with -6 or 6 on x. Any
							// other attackDirection keeps the previous values.
							if (this.player.attackDirection == 0) {
								this.player.attackX = this.player.posX;
								this.player.attackY = this.player.posY;
								this.player.attackStepX = 0;
								this.player.attackStepY = -6;
							} else if (this.player.attackDirection == 1) {
								this.player.attackX = this.player.posX;
								this.player.attackY = this.player.posY + 4;
								this.player.attackStepX = 0;
								this.player.attackStepY = 6;
							} else if (this.player.attackDirection == 2) {
								this.player.attackX = this.player.posX - 16;
								this.player.attackY = this.player.posY + 4;
								this.player.attackStepX = -6;
								this.player.attackStepY = 0;
							} else if (this.player.attackDirection == 3) {
								this.player.attackX = this.player.posX + 16;
								this.player.attackY = this.player.posY + 4;
								this.player.attackStepX = 6;
								this.player.attackStepY = 0;
							}
							// When chargeCounter is above 8, attackForm becomes 1 if souls[attackElement] can
							// pay one unit; either way chargeCounter drops back to 8. For example, chargeCounter
							// 12 with souls[1] = 2 and attackElement 1 gives attackForm 1 and leaves
							// souls[1] at 1.
							if (this.player.chargeCounter <= 8) {
								this.player.attackForm = 0;
								this.player.chargeCounter = 8;
								return;
							} else if (this.player.chargeCounter > 8) {
								if (this.player.souls[this.player.attackElement] >= 1) {
									this.player.attackForm = 1;
									this.player.souls[this.player.attackElement]--;
								} else {
									this.player.attackForm = 0;
								}
								this.player.chargeCounter = 8;
								return;
							}
						}
						break;
				}
			}
		}
	}

	/**
	 * Fetches region images 0 to 15 of the common resource between loadMapResource and resetMap,
	 * the same bracketing loadStage uses; menu.png is loaded separately by file name.
	 */
	private void loadImages() {
		midlet.loadMapResource("common");
		this.spiritImage = midlet.getRegionImage(0);
		this.boxImage = midlet.getRegionImage(1);
		this.explosionImage = midlet.getRegionImage(2);
		this.enemyImage = midlet.getRegionImage(3);
		this.guardianImage = midlet.getRegionImage(4);
		this.followerImage = midlet.getRegionImage(5);
		this.ghostImage = midlet.getRegionImage(6);
		this.shotImage = midlet.getRegionImage(7);
		this.fireAttackImage = midlet.getRegionImage(8);
		this.iceAttackImage = midlet.getRegionImage(9);
		this.woodAttackImage = midlet.getRegionImage(10);
		this.frozenCellImage = midlet.getRegionImage(11);
		this.iconImage = midlet.getRegionImage(12);
		this.freedHotspotImage = midlet.getRegionImage(13);
		this.heroImage = midlet.getRegionImage(14);
		this.hotspotImage = midlet.getRegionImage(15);
		midlet.resetMap();


		this.menuLabelImage = midlet.loadImage("menu.png");
	}

	public void loadGame(){
				try {
			// The false argument makes a missing store throw instead of creating it, which sends
			// control to the catch.
			RecordStore rs = RecordStore.openRecordStore("sot001", false);

			// Record 1 is a fixed sequence of ints: level, lives, health, lifeFragments, magicBooks, then
			// one int per souls entry and one per attackDamage entry. The current array lengths
			// set the layout, so resizing either array makes earlier records read wrongly.
			ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
			DataInputStream dais = new DataInputStream(bais);

			this.level = dais.readInt();
			this.player.lives = dais.readInt();
			this.player.health = dais.readInt();
			this.player.lifeFragments = dais.readInt();
			this.player.magicBooks = dais.readInt();

			for (int i = 0; i < this.player.souls.length; i++)
				this.player.souls[i] = dais.readInt();

			for (int i = 0; i < this.player.attackDamage.length; i++)
				this.player.attackDamage[i] = dais.readInt();

			bais.close();
			dais.close();
			rs.closeRecordStore();

			bais = null;
			dais = null;
			rs = null;

			this.state = 7;
			return;

		} catch (Exception e) {
			e.printStackTrace();

			this.state = 16;
		}
	}

	/**
	 * Loads the resource named "stage" plus level, for example "stage2" for level 2. It builds
	 * tiles with loadTiles(0), copies regions 1 to 4 into images, then calls resetMap and
	 * initLevel; state 17 calls it before switching to play.
	 */
	public void loadStage() {
		midlet.loadMapResource("stage" + this.level);
		midlet.loadTiles(0);
		this.images = new Image[4];
		for (int i = 0; i < this.images.length; i++) {
			this.images[i] = midlet.getRegionImage(i + 1);
		}
		midlet.resetMap();
		this.initLevel();
	}



	/*
	 * Runs one game frame for each repaint. In state 7, paint first advances scrolling, game logic and
	 * the enemy groups, then draws the scene, the enemies, the player sprite with its attack sprite
	 * and the overlay for the current state. Four enemy arrays and an optional boss share the player
	 * and the screen offsets offsetX/offsetY. Each group's update tests contact through
	 * collideWithPlayer and the player's hits through checkPlayerAttack. A defeated enemy leaves a
	 * pickup that lasts a short time, and once it leaves the screen it is re-armed with revive.
	 * Hidden boxes reveal items when the tile over them is gone.
	 */
	/**
	 * Game logic runs inside paint, and only in state 7, so the logic speed follows the repaint
	 * rate. Updating before drawing means each frame shows positions from this tick.
	 */
	protected void paint(final Graphics graphics) {
		// Used only for the drawImage calls that pass DirectGraphics.FLIP_HORIZONTAL, to mirror the
		// character.
		final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
		if (this.state == 7) {
			this.updateScroll();
			this.updateGame();
			this.updateCreatures();
			++this.frameCounter;
			// Once the increment reaches Integer.MAX_VALUE the counter goes back to 0, so it never
			// wraps to a negative value and the modulo checks stay in their ranges.
			if (this.frameCounter >= Integer.MAX_VALUE) {
				this.frameCounter = 0;
			}
		}
		if (this.images != null) {
			this.drawScene(graphics);
		}
		// Paints the whole screen black on 2 of every 4 midlet frames, which makes the transition
		// flash.
		if (this.state == 10 && this.midlet.frameCounter % 4 < 2) {
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		}
		// Enemies are drawn before the player, so the player sprite covers them.
		this.drawBoss(graphics);
		this.drawFollowers(graphics);
		this.drawGuardians(graphics);
		this.drawGhosts(graphics);
		this.drawEnemies(graphics);
		if (this.state != 18 && this.state != 22) {
			// The attack sprite goes behind the player when its y (attackY) is at most posY + 16.
			// Otherwise it is drawn after the player further down, giving a simple depth order.
			if (this.player.attacking && this.player.attackY <= this.player.posY + 16) {
				if (this.player.attackElement == 0) {
					this.drawAttackImage(graphics, this.fireAttackImage, 16, 16);
				}
				else if (this.player.attackElement == 1) {
					this.drawAttackImage(graphics, this.iceAttackImage, 16, 16);
				}
				else if (this.player.attackElement == 2) {
					this.drawAttackImage(graphics, this.woodAttackImage, 16, 16);
				}
			}
			if (this.player.playPhase != 9) {
				if (this.player.hasSpirit) {
					if (this.frameCounter % 6 < 3) {
						// The 16x12 clip shows a single 16-pixel frame from the strip, chosen by
						// element. The overlay sits 12 or 10 pixels above the head and bobs by 2
						// pixels every 3 frames.
						graphics.setClip(this.player.posX + this.offsetX, this.player.posY - 12 + this.offsetY, 16, 12);
						graphics.drawImage(this.spiritImage, this.offsetX + this.player.posX - this.player.element * 16, this.offsetY + this.player.posY - 12, Graphics.TOP | Graphics.LEFT);
					}
					else {
						graphics.setClip(this.player.posX + this.offsetX, this.player.posY - 10 + this.offsetY, 16, 12);
						graphics.drawImage(this.spiritImage, this.offsetX + this.player.posX - this.player.element * 16, this.offsetY + this.player.posY - 10, Graphics.TOP | Graphics.LEFT);
					}
				}
				if (this.player.hitCounter > 0) {
					// blink while recovering from a hit
					if (this.frameCounter % 3 < 2) {
						graphics.setClip(this.player.posX + this.offsetX, this.player.posY + this.offsetY, 16, 20);
						// A facing of 2 or less draws the strip as it is, and larger values draw it
						// mirrored. frame picks the 16-pixel column.
						if (this.player.facing <= 2) {
							graphics.drawImage(this.heroImage, this.offsetX + this.player.posX - this.player.frame * 16, this.offsetY + this.player.posY, Graphics.TOP | Graphics.LEFT);
						}
						else {
							directGraphics.drawImage(this.heroImage, this.offsetX + this.player.posX - this.player.frame * 16, this.offsetY + this.player.posY, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
						}
					}
				}
				else {
					graphics.setClip(this.player.posX + this.offsetX, this.player.posY + this.offsetY, 16, 20);
					if (this.player.facing <= 2) {
						graphics.drawImage(this.heroImage, this.offsetX + this.player.posX - this.player.frame * 16, this.offsetY + this.player.posY, Graphics.TOP | Graphics.LEFT);
					}
					else {
						directGraphics.drawImage(this.heroImage, this.offsetX + this.player.posX - this.player.frame * 16, this.offsetY + this.player.posY, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
					}
				}
				// The effect is 40x48, centred on the 16x20 sprite by the -12 offsets. effectCounter % 2
				// moves the strip by 0 or 40 pixels, so it alternates between two frames as effectCounter
				// counts.
				if (this.player.effectCounter > 0) {
					graphics.setClip(this.player.posX - 12 + this.offsetX, this.player.posY - 12 + this.offsetY, 40, 48);
					graphics.drawImage(this.explosionImage, this.offsetX + this.player.posX - 12 - this.player.effectCounter % 2 * 40, this.offsetY + this.player.posY - 12, Graphics.TOP | Graphics.LEFT);
				}
			}
			else if (this.player.playPhase == 9) {
				// While delayCounter is 59 or 58, only the sprite's top 10 rows are drawn, shifted down
				// by 10. At 57 or 56 only 6 rows are drawn, shifted by 14, so the character
				// appears to sink.
				if (this.player.delayCounter == 59 || this.player.delayCounter == 58) {
					graphics.setClip(this.player.posX + this.offsetX, this.player.posY + 10 + this.offsetY, 16, 10);
					if (this.player.facing <= 2) {
						graphics.drawImage(this.heroImage, this.player.posX + this.offsetX - this.player.frame * 16, this.player.posY + 10 + this.offsetY, Graphics.TOP | Graphics.LEFT);
					}
					else {
						directGraphics.drawImage(this.heroImage, this.player.posX + this.offsetX - this.player.frame * 16, this.player.posY + 10 + this.offsetY, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
					}
				}
				else if (this.player.delayCounter == 57 || this.player.delayCounter == 56) {
					graphics.setClip(this.player.posX + this.offsetX, this.player.posY + 14 + this.offsetY, 16, 6);
					if (this.player.facing <= 2) {
						graphics.drawImage(this.heroImage, this.player.posX + this.offsetX - this.player.frame * 16, this.player.posY + 14 + this.offsetY, Graphics.TOP | Graphics.LEFT);
					}
					else {
						directGraphics.drawImage(this.heroImage, this.player.posX + this.offsetX - this.player.frame * 16, this.player.posY + 14 + this.offsetY, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
					}
				}
				else if (this.level == 2) {
					graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
					graphics.drawImage(this.images[3], this.player.posX + this.offsetX, this.player.posY + this.offsetY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		// The clip is reset here because the sprite clips above would otherwise cut off everything
		// drawn later.
		graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		// This is the other half of the depth test above: an attack sprite below posY + 16 is
		// drawn over the player.
		if (this.player.attacking && this.player.attackY > this.player.posY + 16) {
			if (this.player.attackElement == 0) {
				this.drawAttackImage(graphics, this.fireAttackImage, 16, 16);
			}
			else if (this.player.attackElement == 1) {
				this.drawAttackImage(graphics, this.iceAttackImage, 16, 16);
			}
			else if (this.player.attackElement == 2) {
				this.drawAttackImage(graphics, this.woodAttackImage, 16, 16);
			}
		}
		graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		if (this.state == 7) {
			this.drawStats(graphics);
			this.drawHud(graphics);
			if (this.player.playPhase == 11) {
				this.drawDialog(graphics);
			}
			// Anchor BOTTOM | LEFT pins the image's bottom-left corner to the bottom of the screen.
			// The image is hidden on 1 of every 6 frames.
			if (this.frameCounter % 6 < 5) {
				graphics.drawImage(this.menuLabelImage, 0, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			}
		}
		else if (this.state == 10) {
			this.drawMagic(graphics);
		}
		else if (this.state == 16) {
			this.drawStory(graphics);
		}
		else if (this.state == 17) {
			this.drawBattleRecord(graphics);
		}
		else if (this.state == 12) {
			this.drawGameOver(graphics);
		}
		else if (this.state == 18) {
			this.drawEnding(graphics);
		}
		else if (this.state == 6) {
			this.drawHud(graphics);
			this.drawStats(graphics);
			this.drawSoundSettings(graphics);
		}
		else if (this.state == 19) {
			this.drawHud(graphics);
			this.drawStats(graphics);
			this.drawPauseMenu(graphics);
		}
		else if (this.state == 21) {
			// State 21 shows the loading screen for a single paint and then moves to 15, so the
			// screen is already displayed when the load starts on the next paint.
			this.drawLoading(graphics);
			this.state = 15;
		}
		else if (this.state == 15) {
			this.drawLoading(graphics);
			// This call runs on every paint for as long as the state stays 15.
			this.midlet.loadMapFromUrl("http://game.example/resData.bin");
		}
		else if (this.state == 22) {
			this.drawNetworkError(graphics);
		}
	}
	// returns whether the area touches the player and, if so, damages the player when not already hurt
	private boolean collideWithPlayer(final int x, final int y, final int width, final int height) {
		// The test point is the player's body centre (posX + 8, posY + 10), checked against the
		// given area.
		if (this.isWithin(this.player.posX + 8, this.player.posY + 10, x, y, width, height)) {
			// Damage applies only when hitCounter, effectCounter and delayCounter are all zero. Setting hitCounter to 10
			// starts the blink countdown that makes the player immune until it ends. The method
			// still returns true on contact when no damage is taken.
			if (this.player.hitCounter == 0 && this.player.effectCounter == 0 && this.player.delayCounter == 0) {
				--this.player.health;
				this.player.hitCounter = 10;
				if (!this.player.attacking) {
					this.player.chargeCounter = 0;
				}
			}
			return true;
		}
		return false;
	}
	// returns whether the player's current attack hits the given area
	private boolean checkPlayerAttack(final int x, final int y, final int width, final int height) {
		// A hit can land only while attacking is set and chargeCounter is above 1. Every hit sets chargeCounter to
		// 1, so one attack hits at most once until chargeCounter is raised again.
		if (this.player.attacking) {
			if (this.player.chargeCounter > 1) {
				// With attack form 0, the point (attackX + 8, attackY + 8) is tested against the
				// caller's area.
				if (this.player.attackForm == 0) {
					if (this.isWithin(this.player.attackX + 8, this.player.attackY + 8, x, y, width, height)) {
						this.player.chargeCounter = 1;
						return true;
					}
					return false;
				}
				else if (this.player.attackForm == 1) {
					if (this.player.attackDirection == 0) {
						if (this.isWithin(this.player.attackX + 8, this.player.attackY, x, y, 24, 24)) {
							this.player.chargeCounter = 1;
							return true;
						}
					}
					else if (this.player.attackDirection == 1) {
						if (this.isWithin(this.player.attackX + 8, this.player.attackY + 16, x, y, 24, 24)) {
							this.player.chargeCounter = 1;
							return true;
						}
					}
					else if (this.player.attackDirection == 2) {
						if (this.isWithin(this.player.attackX, this.player.attackY + 8, x, y, 24, 24)) {
							this.player.chargeCounter = 1;
							return true;
						}
					}
					else if (this.player.attackDirection == 3) {
						if (this.isWithin(this.player.attackX + 16, this.player.attackY + 8, x, y, 24, 24)) {
							this.player.chargeCounter = 1;
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	/**
	 * Both frame counters return to 0 so the blink and spawn phases start fresh after a restart.
	 */
	public void restart() {
		this.releaseResources();
		this.frameCounter = 0;
		this.midlet.frameCounter = 0;
	}
	private void resetPlayerState() {
		this.player.charging = false;
		this.player.upHeld = false;
		this.player.downHeld = false;
		this.player.leftHeld = false;
		this.player.rightHeld = false;
		this.player.attacking = false;
	}
	private void updateItems() {
		for (int i = 0; i < this.boxes.length; ++i) {
			if (this.boxes[i][3] > 0) {
				// A box still at 200 or more waits until its tile value falls below 100. The row
				// is (y + 640 - screenHeight) / 16, so with screenHeight 208 a box at y 16 reads
				// row 28.
				if (this.boxes[i][3] >= 200) {
					// the item appears once the tile covering it is gone
					if (ElementMidlet.tileMap[(this.boxes[i][1] + (640 - this.screenHeight)) / 16][(this.boxes[i][0] + (640 - this.screenWidth)) / 16] < 100) {
						this.boxes[i][3] = 199;
					}
				}
				else {
					// A revealed item starts at 199 and is decremented on each update. The 199 and
					// 198 passes cannot collect it, so it is visible for two updates before it can
					// be picked up.
					if (this.boxes[i][3] <= 197 && this.isWithin(this.boxes[i][0] + 8, this.boxes[i][1] + 8, this.player.posX + 8, this.player.posY + 10, 8, 10)) {
						if (this.boxes[i][2] >= 0 && this.midlet.soundOn) {
							this.midlet.catchSound.play(1);
						}
						// Kind 0 raises attackDamage[0] by 20 and attackDamage[1] by 80 in total, and
						// starts the 8-step effect counted by effectCounter.
						if (this.boxes[i][2] == 0) {
							this.player.attackDamage[0] += 20;
							this.player.attackDamage[1] += 30;
							this.player.attackDamage[1] += 50;
							this.player.effectCounter = 8;
						}
						else if (this.boxes[i][2] == 1 || this.boxes[i][2] == 2) {
							++this.player.lifeFragments;
							if (this.player.lifeFragments >= 3) {
								this.player.lifeFragments -= 3;
								++this.player.lives;
							}
						}
						else if (this.boxes[i][2] == 3) {
							if (this.player.health < 6) {
								++this.player.health;
							}
						}
						else if (this.boxes[i][2] == 5) {
							++this.player.magicBooks;
						}
						// Set to 1 so that the decrement below takes it to 0, which ends the box
						// for good.
						this.boxes[i][3] = 1;
					}
					--this.boxes[i][3];
				}
			}
		}
	}
	private void updateBoss() {
		if (this.boss != null) {
			if (!this.boss.dead) {
				// The boss tracks the player's x and holds at the top of the view (-offsetY),
				// bobbing 4 pixels every 3 midlet frames.
				this.boss.posX = this.player.posX;
				if (this.midlet.frameCounter % 6 < 3) {
					this.boss.posY = -this.offsetY;
				}
				else {
					this.boss.posY = -this.offsetY + 4;
				}
				this.boss.updateFrame();
				this.boss.tick();
				// Its parts can hurt the player only while timer is above 40 and frameTimer is
				// below 70. The extra area at fallX/scrollOffset is active only while timer is also below
				// 50.
				if (this.boss.timer > 40 && this.boss.timer < 70) {
					for (int i = 0; i < this.boss.points.length; ++i) {
						this.collideWithPlayer(this.boss.points[i][0] + 4, this.boss.points[i][1] + 4, 8, 10);
					}
					if (this.boss.timer < 50) {
						this.collideWithPlayer(this.boss.fallX + 24, this.boss.baseY + 16, 18, 18);
					}
				}
				if (this.checkPlayerAttack(this.boss.posX + 16, this.boss.posY + 20, 20, 20)) {
					// Each hit takes the attack form's attackDamage minus the boss's resistance for the
					// current attackElement.
					this.boss.health -= this.player.attackDamage[this.player.attackForm] - this.boss.resistances[this.player.attackElement];
					if (this.boss.health <= 0) {
						this.boss.dead = true;
					}
				}
				// When timer reaches 0, the boss stays with its timer reset to 80 if player.levelCleared
				// is set. Otherwise it and its frames are dropped.
				if (this.boss.timer == 0) {
					if (!this.player.levelCleared) {
						this.boss = null;
						for (int j = 0; j < this.bossFrames.length; ++j) {
							this.bossFrames[j] = null;
						}
						this.bossFrames = null;
						System.gc();
						this.midlet.sleep(300);
						return;
					}
					this.boss.timer = 80;
				}
			}
		}
		else if (this.midlet.frameCounter % 300 == 299) {
			this.boss = new ExplosionEffect(this.midlet);
			this.bossFrames = new Image[3];
			for (int k = 0; k < this.bossFrames.length; ++k) {
				this.bossFrames[k] = ElementMidlet.loadImage("boss1" + k + ".png");
			}
			this.boss.timer = 80;
			this.midlet.sleep(300);
			return;
		}
	}
	/**
	 * Each group runs only when its array exists, and the boss runs only on level 4.
	 */
	private void updateCreatures() {
		if (this.enemies != null) {
			this.updateEnemies();
		}
		if (this.followers != null) {
			this.updateFollowers();
		}
		if (this.ghosts != null) {
			this.updateGhosts();
		}
		if (this.guardians != null) {
			this.updateGuardians();
		}
		if (this.level == 4) {
			this.updateBoss();
		}
	}
	private void updateEnemies() {
		for (int i = 0; i < this.enemies.length; ++i) {
			if (!this.enemies[i].dead) {
				if (this.enemies[i].delay > 0) {
					--this.enemies[i].delay;
				}
				// jump to the other spot and turn toward the player once it is near
				if (this.enemies[i].lifetime == 0 && this.isWithin(this.enemies[i].posX, this.enemies[i].posY, this.player.posX, this.player.posY, 80, 80)) {
					this.enemies[i].lifetime = 40;
					if (this.enemies[i].patrolEnd == 0) {
						this.enemies[i].posX = this.enemies[i].patrolPoints[0];
						this.enemies[i].posY = this.enemies[i].patrolPoints[1];
						this.enemies[i].patrolEnd = 1;
					}
					else {
						this.enemies[i].posX = this.enemies[i].patrolPoints[2];
						this.enemies[i].posY = this.enemies[i].patrolPoints[3];
						this.enemies[i].patrolEnd = 0;
					}
					this.enemies[i].direction = this.enemies[i].facingTo(this.player.posX, this.player.posY);
				}
				// The countdown is decremented before the phase tests, so a fresh 40 is first seen
				// as 39. It then runs through poses at 39-37, 36-35 and 34-33, with
				// configureByDirection once at 33, moves at 32-3 and holds a pose at 2-0.
				if (this.enemies[i].lifetime > 0) {
					--this.enemies[i].lifetime;
					if (this.enemies[i].lifetime >= 37) {
						// Directions 0 to 2 use frames 2·direction and 2·direction + 1. Higher
						// directions fall back to frames 0 and 1.
						if (this.enemies[i].direction <= 2) {
							this.enemies[i].frame = 2 * this.enemies[i].direction;
						}
						else {
							this.enemies[i].frame = 1;
						}
					}
					else if (this.enemies[i].lifetime >= 35) {
						if (this.enemies[i].direction <= 2) {
							this.enemies[i].frame = this.enemies[i].direction * 2;
						}
						else {
							this.enemies[i].frame = 0;
						}
					}
					else if (this.enemies[i].lifetime >= 33) {
						if (this.enemies[i].direction <= 2) {
							this.enemies[i].frame = this.enemies[i].direction * 2 + 1;
						}
						else {
							this.enemies[i].frame = 1;
						}
						if (this.enemies[i].lifetime == 33) {
							this.enemies[i].configureByDirection();
						}
					}
					else if (this.enemies[i].lifetime >= 3) {
						// The enemy moves only while lifetime is above 10. Touching the player
						// drops lifetime to 10, which stops the movement and goes straight to the
						// final pose.
						if (this.enemies[i].lifetime > 10) {
							this.enemies[i].advance();
							if (this.collideWithPlayer(this.enemies[i].hitX + 4, this.enemies[i].hitY + 4, 8, 10)) {
								this.enemies[i].lifetime = 10;
							}
						}
						if (this.enemies[i].direction <= 2) {
							this.enemies[i].frame = this.enemies[i].direction * 2;
						}
						else {
							this.enemies[i].frame = 0;
						}
					}
					else if (this.enemies[i].direction <= 2) {
						this.enemies[i].frame = 2 * this.enemies[i].direction;
					}
					else {
						this.enemies[i].frame = 1;
					}
				}
				// The enemy can be hit only while it is acting. health holds its hit points, reduced
				// by the attackDamage minus its resistance for attackElement, and reaching 0 or less calls
				// dropSoul.
				if (this.enemies[i].lifetime > 0 && this.checkPlayerAttack(this.enemies[i].posX + 8, this.enemies[i].posY + 10, 10, 10)) {
					this.enemies[i].delay = 10;
					this.enemies[i].health -= this.player.attackDamage[this.player.attackForm] - this.enemies[i].resistances[this.player.attackElement];
					if (this.enemies[i].health <= 0) {
						this.enemies[i].dropSoul(this.player.attackElement);
						this.enemies[i].delay = 0;
					}
				}
			}
			else if (this.enemies[i].lifetime > 0) {
				// the dropped item can be picked up while it lasts
				--this.enemies[i].lifetime;
				if (this.isWithin(this.enemies[i].posX + 8, this.enemies[i].posY + 8, this.player.posX + 8, this.player.posY + 10, 8, 10)) {
					// A pickup adds to the player's souls entry for its code, capped at 10.
					// Setting lifetime to 0 removes it.
					if (this.player.souls[this.enemies[i].code] < 10) {
						++this.player.souls[this.enemies[i].code];
					}
					this.enemies[i].lifetime = 0;
				}
			}
			else if (this.enemies[i].posX + this.offsetX + 16 <= 0 || this.enemies[i].posX + this.offsetX >= this.screenWidth || this.enemies[i].posY + this.offsetY + 20 <= 0 || this.enemies[i].posY + this.offsetY >= this.screenHeight) {
				if (this.level < 2) {
					this.enemies[i].revive(120);
				}
				else {
					this.enemies[i].revive(240);
				}
			}
		}
	}
	private void updateFollowers() {
		for (int i = 0; i < this.followers.length; ++i) {
			if (!this.followers[i].dead) {
				// A walker moves only while the player is within the 60 by 60 range. Its frame
				// toggles every 3 midlet frames.
				this.followers[i].moving = this.isWithin(this.followers[i].posX, this.followers[i].posY, this.player.posX, this.player.posY, 60, 60);
				if (this.followers[i].moving) {
					this.followers[i].follow(this.player.posX, this.player.posY, this.midlet);
					if (this.midlet.frameCounter % 6 < 3) {
						this.followers[i].frame = 0;
					}
					else {
						this.followers[i].frame = 1;
					}
					// Attacks with attackElement 0 never damage walkers.
					if (this.checkPlayerAttack(this.followers[i].posX + 8, this.followers[i].posY + 9, 8, 10) && this.player.attackElement != 0) {
						this.followers[i].health -= this.player.attackDamage[this.player.attackForm] - this.followers[i].resistances[this.player.attackElement];
						this.followers[i].delay = 10;
						if (this.followers[i].health <= 0) {
							this.followers[i].dropSoul(this.player.attackElement);
							this.followers[i].delay = 0;
						}
					}
					// called for the damage it deals to the player
					this.collideWithPlayer(this.followers[i].posX + 8, this.followers[i].posY + 12, 8, 12);
					// The hit delay counts down only while the walker is moving and is cleared
					// once the player leaves its range.
					if (this.followers[i].delay <= 0) {
						continue;
					}
					--this.followers[i].delay;
				}
				else {
					this.followers[i].delay = 0;
				}
			}
			else if (this.followers[i].lifetime > 0) {
				--this.followers[i].lifetime;
				if (this.isWithin(this.followers[i].posX + 8, this.followers[i].posY + 8, this.player.posX + 8, this.player.posY + 10, 8, 10)) {
					if (this.player.souls[this.followers[i].code] < 10) {
						++this.player.souls[this.followers[i].code];
					}
					this.followers[i].lifetime = 0;
				}
			}
			else {
				// A walker's box is treated as 18 pixels tall here, so a dead walker is re-armed
				// only after it fully leaves the screen.
				if (this.followers[i].posX + this.offsetX + 16 > 0 && this.followers[i].posX + this.offsetX < this.screenWidth && this.followers[i].posY + this.offsetY + 18 > 0) {
					if (this.followers[i].posY + this.offsetY < this.screenHeight) {
						continue;
					}
				}
				if (this.level < 2) {
					this.followers[i].revive(120);
				}
				else {
					this.followers[i].revive(240);
				}
			}
		}
	}
	private void updateGhosts() {
		for (int i = 0; i < this.ghosts.length; ++i) {
			if (!this.ghosts[i].dead) {
				// awake marks a ghost that is near the player, and chasing marks one already
				// close enough to touch.
				this.ghosts[i].awake = this.isWithin(this.ghosts[i].posX, this.ghosts[i].posY, this.player.posX, this.player.posY, 60, 60);
				if (this.ghosts[i].awake) {
					this.ghosts[i].chasing = this.isWithin(this.ghosts[i].posX + 8, this.ghosts[i].posY + 8, this.player.posX + 8, this.player.posY + 10, 10, 10);
					// A ghost that is not yet touching moves toward a point 4 pixels below the
					// player's origin. Once touching, it turns to face the player and applies the
					// same damage rule as collideWithPlayer.
					if (!this.ghosts[i].chasing) {
						this.ghosts[i].chase(this.player.posX, this.player.posY + 4);
					}
					else {
						this.ghosts[i].turnToward(this.player.posX, this.player.posY);
						if (this.player.hitCounter == 0 && this.player.effectCounter == 0 && this.player.delayCounter == 0) {
							--this.player.health;
							this.player.hitCounter = 10;
							if (!this.player.attacking) {
								this.player.chargeCounter = 0;
							}
						}
					}
					if (this.checkPlayerAttack(this.ghosts[i].posX + 8, this.ghosts[i].posY + 8, 8, 8)) {
						this.ghosts[i].health -= this.player.attackDamage[this.player.attackForm] - this.ghosts[i].resistances[this.player.attackElement];
						this.ghosts[i].delay = 10;
						if (this.ghosts[i].health <= 0) {
							this.ghosts[i].dropSoul(this.player.attackElement);
							this.ghosts[i].delay = 0;
						}
					}
					if (this.ghosts[i].delay <= 0) {
						continue;
					}
					--this.ghosts[i].delay;
				}
				else {
					this.ghosts[i].delay = 0;
				}
			}
			else if (this.ghosts[i].lifetime > 0) {
				--this.ghosts[i].lifetime;
				if (this.isWithin(this.ghosts[i].posX + 8, this.ghosts[i].posY + 8, this.player.posX + 8, this.player.posY + 10, 8, 10)) {
					if (this.player.souls[this.ghosts[i].code] < 10) {
						++this.player.souls[this.ghosts[i].code];
					}
					this.ghosts[i].lifetime = 0;
				}
			}
			else {
				// Ghosts use a 16x16 box for the off-screen test before they are re-armed.
				if (this.ghosts[i].posX + this.offsetX + 16 > 0 && this.ghosts[i].posX + this.offsetX < this.screenWidth && this.ghosts[i].posY + this.offsetY + 16 > 0) {
					if (this.ghosts[i].posY + this.offsetY < this.screenHeight) {
						continue;
					}
				}
				if (this.level < 2) {
					this.ghosts[i].revive(120);
				}
				else {
					this.ghosts[i].revive(240);
				}
			}
		}
	}


	/*
	 * Runs the per-tick game logic on a full-screen canvas: it moves and collides monsters with the
	 * player, and steps the player's moving point across a byte tile map, shared through
	 * midlet.tileMap. Each stepping call converts the point's attackX/attackY coordinates to a tile
	 * column and row, and blocks, pushes or clears tiles along the way. A pushed box is tracked in two
	 * places that must change together: a +100 marker in the map cell, and a pixel entry in boxes.
	 * Cleared tiles go into player.frozenCells with a countdown and are written back when it runs out.
	 * Both methods read and write many player fields directly, so the order of statements inside each
	 * tick matters.
	 */
	private void updateGuardians()
	{
		// Each monster is updated on its own; none of them reads another monster's state.
		for(int i = 0; i < this.guardians.length; i++)
		{
			if(!this.guardians[i].dead) {
				// A live monster only starts a new hop when it is idle (lifetime 0) and its cooldown has
				// run out (hopCooldown 0), and the player's reference point lies near its home spot, which
				// is held in homeX and homeY.
				if ((this.guardians[i].lifetime == 0) && (this.guardians[i].hopCooldown == 0) && (isWithin(this.player.posX + 8, this.player.posY + 10, this.guardians[i].homeX + 10, this.guardians[i].homeY + 10, 32, 32)))
				{
					// Every hop starts from the home position, so the +40 x drift of the previous hop is
					// discarded.
					this.guardians[i].posX = this.guardians[i].homeX;
					this.guardians[i].posY = this.guardians[i].homeY;
					// lifetime works as a 20-tick hop timer. It is decremented below in the same tick, so
					// the monster moves while the value is 20 down to 1.
					this.guardians[i].lifetime = 20;
				}

				// Values 20 to 11 rise 3 and move right 2 per tick, and values 10 to 1 fall by the same
				// amount. Over ten ticks each way the net change is y 0 and x +40.
				if (this.guardians[i].lifetime > 10) {
					this.guardians[i].posY -= 3;
					this.guardians[i].posX += 2;
					if (this.guardians[i].lifetime > 15)
						this.guardians[i].frame = 0;
					else
						this.guardians[i].frame = 1;
				}
				else if (this.guardians[i].lifetime > 0) {
					this.guardians[i].posY += 3;
					this.guardians[i].posX += 2;
					if (this.guardians[i].lifetime > 5)
						this.guardians[i].frame = 0;
					else {
						this.guardians[i].frame = 1;
					}

				}

				// Hits are only tested during a hop; an idle monster cannot be struck.
				if (this.guardians[i].lifetime > 0) {
					this.guardians[i].lifetime -= 1;
					if (collideWithPlayer(this.guardians[i].posX + 10, this.guardians[i].posY + 10, 16, 16))
					{
						
					}
					if (checkPlayerAttack(this.guardians[i].posX + 10, this.guardians[i].posY + 10, 12, 12)) {
						this.guardians[i].delay = 10;
						// Damage equals the player's attackDamage for the current attackForm minus this
						// monster's resistance for the current attackElement. When the resistance is larger,
						// the difference is negative and health increases.
						this.guardians[i].health -= this.player.attackDamage[this.player.attackForm] - this.guardians[i].resistances[this.player.attackElement];
						if (this.guardians[i].health <= 0) {
							// dropSoul receives the player's current attackElement, so the finishing attack decides
							// which soul the monster drops.
							this.guardians[i].dropSoul(this.player.attackElement);
						}
					}
					if (this.guardians[i].lifetime == 0) {
						this.guardians[i].hopCooldown = this.midlet.randomInt(50);
					}
				}
				// The cooldown counts down on every tick, including ticks when the monster is not hopping.
				if (this.guardians[i].hopCooldown > 0) {
					this.guardians[i].hopCooldown -= 1;
				}
				if (this.guardians[i].delay > 0)
					this.guardians[i].delay -= 1;
			}
			else
			{
				// For a dead monster, lifetime acts as a pickup window. While it is above 0, touching the
				// player collects the monster.
				if (this.guardians[i].lifetime > 0) {
					this.guardians[i].lifetime -= 1;
					if (isWithin(this.guardians[i].posX + 8, this.guardians[i].posY + 8, this.player.posX + 8, this.player.posY + 10, 10, 10)) {
						// The player's counter for this monster's kind rises by one per pickup and stops at
						// 10.
						if (this.player.souls[this.guardians[i].code] < 10) {
							this.player.souls[this.guardians[i].code] += 1;
						}
						// Zeroing lifetime ends the window at once, so one monster is collected only once.
						this.guardians[i].lifetime = 0;
					}
				} else if ((this.guardians[i].posX + this.offsetX + 20 <= 0) || (this.guardians[i].posX + this.offsetX >= this.screenWidth) || (this.guardians[i].posY + this.offsetY + 20 <= 0) || (this.guardians[i].posY + this.offsetY >= this.screenHeight))
				{
					// This branch is reached only after the window is over and the monster is fully
					// off-screen, treating the sprite as 20 pixels wide and tall; for example, with offsetX
					// 0 it is off-screen once posX is -20 or less.
					if (this.level < 2) {
						this.guardians[i].revive(120);
					}
					else
						this.guardians[i].revive(240);
				}
			}
		}
	}

	// Map tiles of 100 and above hold a pushable box; pushing moves the box and its +100 to the next tile.
	private void pushBlocks()
	{
		// The stepping below runs only while attacking is set; the slot countdown after this block runs
		// on every call.
		if (this.player.attacking) {
			if (this.player.chargeCounter > 1) {
				// attackDirection picks the direction: 0 is row-1, 1 is row+1, 2 is column-1, 3 is column+1.
				if (this.player.attackDirection == 0) {
					// The row index is (attackY + 640 - screenHeight) / 16. For example, with screenHeight
					// 208 and attackY 16 it is (16 + 432) / 16 = 28.
					if ((this.player.attackY + 640 - this.screenHeight) / 16 >= 0) {
						// With attackElement 2 the step pushes boxes. Any other attackElement only blocks, or with
						// attackElement 0 strips the box marker.
						if (this.player.attackElement == 2) {
							// The point's own cell is checked here because, moving up, the truncated row already
							// is the leading row.
							if (this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] > this.passableLimit) {
								this.player.chargeCounter = 1;
							}
							// Row 0 has no row above it, so a push is only tried from row 1.
							if ((this.player.attackY + 640 - this.screenHeight) / 16 >= 1) {
								// The box moves only if the target cell is passable (at most passableLimit). A cell that
								// already holds a box reads 100 or more there, so boxes never stack.
								if ((this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] >= 100) && (this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16 - 1)][((this.player.attackX + 640 - this.screenWidth) / 16)] <= this.passableLimit))
								{
									// The boxes entry is found by converting its pixel position to a cell; only the
									// first match moves.
									for (int i = 0; i < this.boxes.length; i++)
										if (((this.boxes[i][0] + 640 - this.screenWidth) / 16 == (this.player.attackX + 640 - this.screenWidth) / 16) && ((this.boxes[i][1] + 640 - this.screenHeight) / 16 == (this.player.attackY + 640 - this.screenHeight) / 16))
										{
											// The pixel position moves by exactly one 16-pixel tile, so the entry stays
											// aligned with the marker moved below.
											int[] box = this.boxes[i];
											box[1] -= 16;
											byte[] fromRow = this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)];
											int fromCol = (this.player.attackX + 640 - this.screenWidth) / 16;
											// The +100 marker is moved from the source cell to the target cell, leaving
											// each cell's base value unchanged.
											fromRow[fromCol] = (byte)(fromRow[fromCol] - 100);
											byte[] toRow = this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16 - 1)];
											int toCol = (this.player.attackX + 640 - this.screenWidth) / 16;
											toRow[toCol] = (byte)(toRow[toCol] + 100);

											break;
									}
								}
							}
						}
						else {
							if (this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] > this.passableLimit) {
								if (this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] != this.selectedTile)
								{
									this.player.chargeCounter = 1;
								}
							}
							// attackElement 0 removes the marker from the map but leaves the matching boxes entry
							// where it is.
							if ((this.player.attackElement == 0) && 
								(this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] >= 100)) {
								this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] = (byte)(this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] - 100);
							}
						}

					}

				}
				else if (this.player.attackDirection == 1) {
					if (this.player.attackY % 16 == 0) {
						// Rows run from 0 to 39, so the point's own row can be checked up to 39 and a push
						// target is only valid up to row 38.
						if ((this.player.attackY + 640 - this.screenHeight) / 16 <= 39) {
							if (this.player.attackElement == 2) {
								if (this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] > this.passableLimit) {
									this.player.chargeCounter = 1;
								}
								// The pushed box lands in row+1, which must still be inside the map.
								if ((this.player.attackY + 640 - this.screenHeight) / 16 <= 38) {
									if ((this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] >= 100) && (this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16 + 1)][((this.player.attackX + 640 - this.screenWidth) / 16)] <= this.passableLimit))
									{
										for (int i = 0; i < this.boxes.length; i++)
											if (((this.boxes[i][0] + 640 - this.screenWidth) / 16 == (this.player.attackX + 640 - this.screenWidth) / 16) && ((this.boxes[i][1] + 640 - this.screenHeight) / 16 == (this.player.attackY + 640 - this.screenHeight) / 16))
											{
												int[] box = this.boxes[i];
												box[1] += 16;
												byte[] fromRow = this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)];
												int fromCol = (this.player.attackX + 640 - this.screenWidth) / 16;
												fromRow[fromCol] = (byte)(fromRow[fromCol] - 100);
												byte[] toRow = this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16 + 1)];
												int toCol = (this.player.attackX + 640 - this.screenWidth) / 16;
												toRow[toCol] = (byte)(toRow[toCol] + 100);

												break;
										}
									}
								}
							}
							else {
								if (this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] > this.passableLimit) {
									if (this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] != this.selectedTile)
									{
										this.player.chargeCounter = 1;
									}
								}
								if ((this.player.attackElement == 0) && 
									(this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] >= 100)) {
									this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] = (byte)(this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] - 100);
								}
							}

						}

					}
					else if ((this.player.attackY + 640 - this.screenHeight) / 16 <= 38) {
						// With an unaligned point every index moves one row further: the leading cell is row+1
						// and the push target is row+2.
						if (this.player.attackElement == 2) {
							if (this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16 + 1)][((this.player.attackX + 640 - this.screenWidth) / 16)] > this.passableLimit) {
								this.player.chargeCounter = 1;
							}
							// Row+2 must be 39 or less, so the push is tried only up to row 37.
							if ((this.player.attackY + 640 - this.screenHeight) / 16 <= 37) {
								if ((this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16 + 1)][((this.player.attackX + 640 - this.screenWidth) / 16)] >= 100) && (this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16 + 2)][((this.player.attackX + 640 - this.screenWidth) / 16)] <= this.passableLimit))
								{
									// The box searched for is the one in row+1, the leading cell, not the one in the
									// point's own row.
									for (int i = 0; i < this.boxes.length; i++)
										if (((this.boxes[i][0] + 640 - this.screenWidth) / 16 == (this.player.attackX + 640 - this.screenWidth) / 16) && ((this.boxes[i][1] + 640 - this.screenHeight) / 16 == (this.player.attackY + 640 - this.screenHeight) / 16 + 1))
										{
											int[] box = this.boxes[i];
											box[1] += 16;
											byte[] fromRow = this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16 + 1)];
											int fromCol = (this.player.attackX + 640 - this.screenWidth) / 16;
											fromRow[fromCol] = (byte)(fromRow[fromCol] - 100);
											byte[] toRow = this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16 + 2)];
											int toCol = (this.player.attackX + 640 - this.screenWidth) / 16;
											toRow[toCol] = (byte)(toRow[toCol] + 100);

											break;
									}
								}
							}
						}
						else {
							if (this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16 + 1)][((this.player.attackX + 640 - this.screenWidth) / 16)] > this.passableLimit) {
								if (this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16 + 1)][((this.player.attackX + 640 - this.screenWidth) / 16)] != this.selectedTile)
								{
									this.player.chargeCounter = 1;
								}
							}
							if ((this.player.attackElement == 0) && 
								(this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16 + 1)][((this.player.attackX + 640 - this.screenWidth) / 16)] >= 100)) {
								this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16 + 1)][((this.player.attackX + 640 - this.screenWidth) / 16)] = (byte)(this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16 + 1)][((this.player.attackX + 640 - this.screenWidth) / 16)] - 100);
							}
						}

					}

				}
				else if (this.player.attackDirection == 2) {
					// Moving left works like moving up, using the column (attackX + 640 - screenWidth) /
					// 16. The push target is the column to the left, so column 0 cannot push.
					if ((this.player.attackX + 640 - this.screenWidth) / 16 >= 0) {
						if (this.player.attackElement == 2) {
							if (this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] > this.passableLimit) {
								this.player.chargeCounter = 1;
							}
							// Column 0 has no neighbour on its left, so a push is only tried from column 1.
							if ((this.player.attackX + 640 - this.screenWidth) / 16 >= 1) {
								if ((this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] >= 100) && (this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16 - 1)] <= this.passableLimit))
								{
									for (int i = 0; i < this.boxes.length; i++)
										if (((this.boxes[i][0] + 640 - this.screenWidth) / 16 == (this.player.attackX + 640 - this.screenWidth) / 16) && ((this.boxes[i][1] + 640 - this.screenHeight) / 16 == (this.player.attackY + 640 - this.screenHeight) / 16))
										{
											int[] box = this.boxes[i];
											// Only x changes for a sideways push; y stays on the same row.
											box[0] -= 16;
											byte[] fromRow = this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)];
											int fromCol = (this.player.attackX + 640 - this.screenWidth) / 16;
											fromRow[fromCol] = (byte)(fromRow[fromCol] - 100);
											byte[] toRow = this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)];
											// The marker moves to column-1 of the same row.
											int toCol = (this.player.attackX + 640 - this.screenWidth) / 16 - 1;
											toRow[toCol] = (byte)(toRow[toCol] + 100);

											break;
									}
								}
							}
						}
						else {
							if (this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] > this.passableLimit) {
								if (this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] != this.selectedTile)
								{
									this.player.chargeCounter = 1;
								}
							}
							if ((this.player.attackElement == 0) && 
								(this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] >= 100)) {
								this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] = (byte)(this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] - 100);
							}
						}

					}

				}
				else if (this.player.attackDirection == 3) {
					// Moving right mirrors moving down: attackX being a multiple of 16 decides whether the
					// point's own column or the next one is the leading column.
					if (this.player.attackX % 16 == 0) {
						// Columns run from 0 to 39; a push target one column to the right is only valid up to
						// column 38.
						if ((this.player.attackX + 640 - this.screenWidth) / 16 <= 39) {
							if (this.player.attackElement == 2) {
								if (this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] > this.passableLimit) {
									this.player.chargeCounter = 1;
								}
								// The pushed box lands in column+1, so the push is tried only up to column 38.
								if ((this.player.attackX + 640 - this.screenWidth) / 16 <= 38) {
									if ((this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] >= 100) && (this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16 + 1)] <= this.passableLimit))
									{
										for (int i = 0; i < this.boxes.length; i++)
											if (((this.boxes[i][0] + 640 - this.screenWidth) / 16 == (this.player.attackX + 640 - this.screenWidth) / 16) && ((this.boxes[i][1] + 640 - this.screenHeight) / 16 == (this.player.attackY + 640 - this.screenHeight) / 16))
											{
												int[] box = this.boxes[i];
												// The box shifts one tile to the right, matching the marker moved to
												// column+1.
												box[0] += 16;
												byte[] fromRow = this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)];
												int fromCol = (this.player.attackX + 640 - this.screenWidth) / 16;
												fromRow[fromCol] = (byte)(fromRow[fromCol] - 100);
												byte[] toRow = this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)];
												int toCol = (this.player.attackX + 640 - this.screenWidth) / 16 + 1;
												toRow[toCol] = (byte)(toRow[toCol] + 100);

												break;
										}
									}
								}
							}
							else {
								if (this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] > this.passableLimit) {
									if (this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] != this.selectedTile)
									{
										this.player.chargeCounter = 1;
									}
								}
								if ((this.player.attackElement == 0) && 
									(this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] >= 100)) {
									this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] = (byte)(this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] - 100);
								}
							}

						}

					}
					else if ((this.player.attackX + 640 - this.screenWidth) / 16 <= 38) {
						// With an unaligned point the leading cell is column+1 and the push target is
						// column+2, which needs column 37 or less.
						if (this.player.attackElement == 2) {
							if (this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16 + 1)] > this.passableLimit) {
								this.player.chargeCounter = 1;
							}
							// Column+2 must be 39 or less, so the push is tried only up to column 37.
							if ((this.player.attackX + 640 - this.screenWidth) / 16 <= 37) {
								if ((this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16 + 1)] >= 100) && (this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16 + 2)] <= this.passableLimit))
								{
									for (int i = 0; i < this.boxes.length; i++)
										if (((this.boxes[i][0] + 640 - this.screenWidth) / 16 == (this.player.attackX + 640 - this.screenWidth) / 16 + 1) && ((this.boxes[i][1] + 640 - this.screenHeight) / 16 == (this.player.attackY + 640 - this.screenHeight) / 16))
										{
											// Here the map is updated before the boxes entry; both change within the
											// same iteration, so the result matches the other directions.
											byte[] fromRow = this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)];
											int fromCol = (this.player.attackX + 640 - this.screenWidth) / 16 + 1;
											fromRow[fromCol] = (byte)(fromRow[fromCol] - 100);
											byte[] toRow = this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)];
											int toCol = (this.player.attackX + 640 - this.screenWidth) / 16 + 2;
											toRow[toCol] = (byte)(toRow[toCol] + 100);
											// The matched entry is the box at column+1, the leading cell.
											int[] box = this.boxes[i];
											box[0] += 16;

											break;
									}
								}
							}
						}
						else {
							if (this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16 + 1)] > this.passableLimit) {
								if (this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16 + 1)] != this.selectedTile)
								{
									this.player.chargeCounter = 1;
								}
							}
							if ((this.player.attackElement == 0) && 
								(this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16 + 1)] >= 100)) {
								this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16 + 1)] = (byte)(this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16 + 1)] - 100);
							}
						}
					}
				}
			}
			// Clearing works in attackElement 1 with attackForm 0, and only for a cell inside the 40 by 40 map;
			// it also runs on the last step, when chargeCounter is 1.
			if ((this.player.chargeCounter > 0) && 
				(this.player.attackElement == 1) && (this.player.attackForm == 0) && 
				((this.player.attackY + 640 - this.screenHeight) / 16 >= 0) && ((this.player.attackY + 640 - this.screenHeight) / 16 <= 39) && ((this.player.attackX + 640 - this.screenWidth) / 16 >= 0) && ((this.player.attackX + 640 - this.screenWidth) / 16 <= 39))
			{

				// Only a cell holding exactly selectedTile is cleared; a value of selectedTile+100 does
				// not match.
				if (this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] == this.selectedTile) {
					// Writing -1 frees the cell until the slot countdown writes selectedTile back.
					this.midlet.tileMap[((this.player.attackY + 640 - this.screenHeight) / 16)][((this.player.attackX + 640 - this.screenWidth) / 16)] = -1;
					// Remember the cleared tile in a free slot so it can be restored later
					for (int i = 0; i < this.player.frozenCells.length; i++) {
						// A slot is free when its timer, in [2], is 0. Index [0] stores the column and [1] the
						// row, which is the reverse of the tileMap index order.
						if (this.player.frozenCells[i][2] == 0) {
							this.player.frozenCells[i][0] = ((this.player.attackX + 640 - this.screenWidth) / 16);
							this.player.frozenCells[i][1] = ((this.player.attackY + 640 - this.screenHeight) / 16);
							// A timer of 60 is already decremented to 59 later in this same call. It restores
							// the cell when it reaches 1 and frees the slot at 0 on the following call.
							this.player.frozenCells[i][2] = 60;
							this.player.frozenCount += 1;
							break; 
						}
					}
					// Clearing a tile ends the move immediately.
					this.player.chargeCounter = 0;
				}
			}

			// Without this countdown, attacking would never be cleared and the point would keep moving.
			if (this.player.chargeCounter > 0)
				this.player.chargeCounter -= 1; 
			else {
				// The point still advances once more below, on the same call that clears the flag.
				this.player.attacking = false;
			}
			// The position advances by attackStepX and attackStepY after the checks, so each call tests the cell
			// reached by the previous call.
			this.player.attackX += this.player.attackStepX;
			this.player.attackY += this.player.attackStepY;
		}

		// frozenCount counts cells waiting to be restored. Once more than 12 are pending, every longer
		// timer is cut to 2.
		if (this.player.frozenCount > 12) {
			for (int i = 0; i < this.player.frozenCells.length; i++) {
				// A timer cut to 2 is decremented to 1 in the loop below during this same call, so all
				// pending cells are restored at once.
				if (this.player.frozenCells[i][2] > 2) {
					this.player.frozenCells[i][2] = 2;
				}
			}

		}

		// This countdown runs on every call, whether or not a move is in progress.
		for (int i = 0; i < this.player.frozenCells.length; i++) {
			if (this.player.frozenCells[i][2] > 0) {
				this.player.frozenCells[i][2] -= 1;
				// Restoring at 1 rather than 0 keeps the slot occupied for one more call, then the next
				// decrement frees it.
				if (this.player.frozenCells[i][2] == 1) {
					// frozenCells stores column then row, so the tileMap index order is reversed here.
					this.midlet.tileMap[this.player.frozenCells[i][1]][this.player.frozenCells[i][0]] = (byte)this.selectedTile;
					this.player.frozenCount -= 1;
				}
			}
		}

		// These run after every map update and restoration in this call, so they see this tick's final
		// tile map.
		updateItems();
		checkHits();
	}



	/*
	 * Runs one frame of player logic for a tile-based level, renders the status bar, and writes
	 * progress to a record store. updateGame branches on player.playPhase to choose a phase: normal play,
	 * damage recovery or death recovery. During normal play it reads ElementMidlet.tileMap under the
	 * player's feet to apply hazard damage, and the hotspots array, which checkHits updates, to decide
	 * when the level is cleared. GameCanvas shares level, state and the player object with
	 * saveProgress and drawHud. Any change that leaves the level or ends the game sets state and
	 * returns at once, so that frame skips pushBlocks.
	 */
	// 玩家状态更新函数
	private void updateGame() {
		// playPhase 8 is normal play, 9 counts down after damage and 13 counts down after death; any
		// other value only reaches pushBlocks.
		if (player.playPhase == 8) {
			// 当玩家剩余生命不小于0且生命值大于0时
			if (player.lives >= 0 && player.health > 0) {
				// 检查所有块是否都已被击中三次
				if (hotspots[0][2] >= 3 
					&& hotspots[1][2] >= 3 
					&& hotspots[2][2] >= 3 
					&& hotspots[3][2] >= 3
					&& hotspots[4][2] >= 3) {
					// 满足过关条件
					player.levelCleared = true;
				}
				
				// 如果顺利通关的话
				if (player.levelCleared) {

					// levelCleared is set once index 2 of all five block rows reaches 3. On level 0,
					// hasSpirit is also needed; without it the frame carries on with normal movement.
					if (level == 0) {
						if (player.hasSpirit) {

							++level;
							// 准备进入下一个场景
							restart();
							state = 17;
							// Returning here skips the hazard checks and pushBlocks for the frame
							// that changes level.
							return;
						}

					} else if (level <= 3) {  // 一般情况下的话

						// Levels 1 to 3 each advance by one, so clearing level 3 leads to level 4,
						// where completion depends on boss instead.
						level++;
						// 切换到下一关
						restart();
						state = 17;
						return;
					} else if (level == 4) {

						// On level 4 the game only finishes once boss exists and its dead flag is
						// set; until then normal play continues each frame.
						if (this.boss != null && this.boss.dead) {
							// 直接退出
							releaseResources();
							// frameCounter is zeroed before each state change that ends play, both
							// here and on game over.
							midlet.frameCounter = 0;
							state = 18;
							return;
						}
					}
				}

			}

			// 如果生命值小于等于0的话，那么说明玩家死了
			if (player.health <= 0) {
				// The death pose is 16 when facing facing is 0 to 2 and 0 when it is 3. delayCounter 40 is
				// the length of the countdown that phase 13 runs.
				player.dead = true;
				if (player.facing <= 2) {
					player.frame = 16;
				} else {
					player.frame = 0;
				}
				player.hitCounter = 0;
				player.delayCounter = 40;
				player.effectCounter = 0;
				resetPlayerState();
				player.playPhase = 13;
				return;
			}


			// The respawn point is recorded only when the player is grid-aligned and the tile below
			// is neither selectedTile nor -1. For example, with screenHeight 208, screenWidth 176,
			// posX 32 and posY 108, the tile is row (112+432)/16 = 34, column (32+464)/16 = 31.
			if (player.posX % 16 == 0 && (player.posY + 4) % 16 == 0 
				&& ElementMidlet.tileMap[(player.posY + 4 + (640 - screenHeight))/16][(player.posX + (640 - screenWidth))/16] != selectedTile
				&& ElementMidlet.tileMap[(player.posY + 4 + (640 - screenHeight))/16][(player.posX + (640 - screenWidth))/16] != -1) {
				// 记录玩家的位置,空格除外
				player.respawnX = player.posX;
				player.respawnY = player.posY;
			}

			// 如果不是硬直状态的话
			if (player.effectCounter == 0) {
				// 如果玩家向上移动的话
				if (player.upHeld) {
					// Only one direction is taken per frame, checked in the order up, down, left,
					// right. facing keeps the facing as 0 to 3 for frame selection.
					player.facing = 0;
					player.moveUp();
				// 。。向下移动的话
				} else if (player.downHeld) {
					player.facing = 1;
					player.moveDown();
				// 。。向左移动的话
				} else if(player.leftHeld) {
					player.facing = 2;
					player.moveLeft();
				// 。。向右移动的话
				} else if (player.rightHeld) {
					player.facing = 3;
					player.moveRight();
				}
			}


			// 攻击中的话
			if (player.charging) {
				// 在没有交互且不是硬直状态的情况下且攻击的步骤小于10的话，那就继续攻击
				if (!player.attacking && player.effectCounter == 0 && player.chargeCounter < 10) {
					// chargeCounter counts attack progress up to 10. checkHits sets it back to 0 when a
					// block is struck.
					player.chargeCounter++;
				}
			} 


			// 设定玩家当前姿态的帧
			// 如果玩家的4方向键都没有按下的话
			if (!player.upHeld && !player.downHeld && !player.leftHeld && !player.rightHeld) {
				// Each facing owns four frames. Walking with facing 1 and frameCounter 6 gives 4 +
				// 2 = 6, and facing 3 with the same counter gives 8 - 2 = 6.
				if(player.facing <= 2) {
					player.frame = 4 * player.facing;
				}else {
					player.frame = 8;
				}
			} else {
				if(player.facing <= 2) {
					player.frame = player.facing * 4 + (midlet.frameCounter %4);
				}else {
					player.frame = 8 - (midlet.frameCounter %4);
				}
			}

			// 如果玩家正在交互的话
			if (player.attacking) {
				// When chargeCounter is 7 or 8, the interaction pose replaces the walking frame chosen
				// above.
				if (player.chargeCounter >= 7 && player.chargeCounter <= 8) {
					if (player.facing <= 2) {
						player.frame = 12 + player.facing;
					} else {
						player.frame = 2;
					}
				}
			}


			// 硬直状态
			if (player.effectCounter > 0) {
				// The stun pose comes last so it overrides both earlier frame choices. effectCounter drops
				// by one per frame, and movement is skipped until it reaches 0.
				if (player.facing <= 2) {
					player.frame = 15;
				} else {
					player.frame = 1;
				}
				player.effectCounter--;
			}


			// 检查玩家脚下的瓦片
			/*
			 * 方块的尺寸是16 * 16， 玩家的尺寸的16 * 20， 站立的时候占用的是 16 * 16 空间
			 * 
			 * 在走向下一个方块是，将player坐标除以方块的尺寸 * 16
			 * 
			 * 玩家的下方是（player.posY + 4） / 16;
			 * 
			 * 但是地图的上方存在看不见的区域，该区域不可见，但是属于地图的一部分，所以这里需要将它减去
			 */
			if (ElementMidlet.tileMap[(player.posY + 4 + (640 - screenHeight)) / 16]
					[(player.posX + (640 - screenWidth)) / 16] == selectedTile) {
				// Standing on selectedTile costs one point of health and starts a 60-frame recovery
				// in phase 9. This check does not look at hitCounter.
				resetPlayerState();
				player.delayCounter = 60;
				player.hitCounter = 0;
				player.health--;
				player.playPhase = 9;
				return;
			}

			// 第2关中，脚下为瓦片7时会随机受到伤害
			if (level == 2) {
				// Random damage on tile 7 applies only when randomInt(100) returns above 90 and
				// hitCounter, the invulnerability count, is 0.
				if (ElementMidlet.randomInt(100) > 90 && player.hitCounter == 0) {
					if (ElementMidlet.tileMap[(player.posY + 4 + (640 - screenHeight)) / 16]
						[(player.posX + (640 - screenWidth)) / 16] == 7) {
						// 玩家受伤
						resetPlayerState();
						player.delayCounter = 60;
						player.hitCounter = 0;
						player.health--;
						player.playPhase = 9;
						return;
					}
				}
			}

			// 无敌时间倒计时
			if (player.hitCounter > 0) {
				// hitCounter only counts down during normal play, not during the phase 9 or 13
				// countdowns.
				player.hitCounter--;
			}
			
		} else if (player.playPhase == 9) {
			// 玩家受伤后的转场
			if (player.delayCounter > 0) {
				player.delayCounter--;
				if (player.delayCounter == 0) {
					player.hitCounter = 60; // 玩家恢复后的无敌时间
					player.effectCounter = 0;
					player.posX = player.respawnX;
					player.posY = player.respawnY;
					player.playPhase = 8;

				}
			}
		} else if (player.playPhase == 13) { // 玩家死亡后的转场
			if (player.delayCounter > 0) {
				player.delayCounter--;
				if (player.delayCounter == 0) {
					// lives is spent as a spare life. The player returns with health 6 and 40
					// invulnerable frames at the current position, since posX and posY are not
					// changed here.
					if (player.lives > 0) {
						// 重置玩家状态
						player.lives--;
						player.hitCounter = 40;
						player.health = 6;
						player.dead = false;
						player.playPhase = 8;
					} else {
						// 没有剩余生命，游戏结束
						menuIndex = 0;

						midlet.frameCounter = 0;

						// Resources are released before state becomes 12, and the return skips
						// pushBlocks.
						releaseResources();

						//切换状态
						state = 12;
						return;
					}

				}
			}
		}

		// This line runs on every call that did not return early, in any phase.
		pushBlocks();
	}


	// 检查块的击中状态
	private void checkHits() {
		// Each row holds x, y and a hit count; a count of 3 or more marks the hotspot as cleared.
		for (int i = 0; i < hotspots.length; i++) {
			// 击中次数少于3时可被攻击
			if (hotspots[i][2] < 3) {
				if (player.attacking) { 
					// A hit is tested at the attack point (attackX, attackY) offset by 8, against
					// the block offset by 8, using 12 by 12 in isWithin.
					if (isWithin(player.attackX + 8, player.attackY + 8, hotspots[i][0] + 8, hotspots[i][1] + 8, 12, 12)) {
						// 累加击中次数
						hotspots[i][2] = hotspots[i][2] + 1;
						// Setting chargeCounter to 0 restarts the attack count, so one swing adds at most
						// one hit to each block it touches in that frame.
						player.chargeCounter = 0;
					}
				}
			} else {
				// A cleared block uses the player's own position, offset 8 and 10, with the wider
				// 18 by 18 and needs charging instead of attacking.
				if (isWithin(player.posX + 8, player.posY + 10, hotspots[i][0] + 8, hotspots[i][1] + 8, 18, 18)) {
					if (player.charging) {
						// 按关卡和块的序号设定内容

						if (level == 0) {
							// On level 0, block 1 gives 0 or 15 depending on hasSpirit, block 4 gives
							// 1, and the rest give 0.
							if (i == 1) {
								if (player.hasSpirit) {
									player.messageIndex = 0;
								} else {
									player.messageIndex = 15;
								}
							} else if (i == 4) {
								player.messageIndex = 1;
							} else {
								player.messageIndex = 0;
							}
						} else if (level == 1) {
							if (i == 4) {
								player.messageIndex = 3;
							} else {
								player.messageIndex = 2;
							}
						} else if (level == 2) {
							
							// On level 2 the content is 4 plus the block index, so block 3 gives
							// 7.
							player.messageIndex = 4 + i;
						} else if (level == 3) {
							if (i == 4) {
								player.messageIndex = 9;
							} else {
								player.messageIndex = 10;
							}
						} else if (level == 4) {
							// On level 4, hotspots 0 to 4 map to 11 to 15.
							player.messageIndex = 11 + i;
						}
						

						// 停止交互
						resetPlayerState();
						// updateGame has no branch for phase 11, so while playPhase stays 11 it only
						// runs pushBlocks.
						player.playPhase = 11;
					
					}
				}
			}
		}
	}


	// 保存进度的方法
	public void saveProgress() {
		// The record holds ints in this order: level, lives, health, lifeFragments, magicBooks, every
		// souls entry, then every attackDamage entry. Code that reads it back has to use the
		// same order and lengths.
		try {
			// 打开数据存储
			RecordStore rs = RecordStore.openRecordStore("sot001", true);
			byte [] data = null;

			try {
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				DataOutputStream dataStream = new DataOutputStream(byteStream);

				// 保存关卡
				dataStream.writeInt(level);
				// 保存剩余生命
				dataStream.writeInt(player.lives);
				// 保存生命值
				dataStream.writeInt(player.health);

				// 保存玩家状态
				dataStream.writeInt(player.lifeFragments);
				dataStream.writeInt(player.magicBooks);

				// 保存玩家数据
				for (int i = 0; i < player.souls.length; i++) {
					dataStream.writeInt(player.souls[i]);
				}

				for (int i = 0; i < player.attackDamage.length; i++) {
					dataStream.writeInt(player.attackDamage[i]);
				}

				
				data = byteStream.toByteArray();

				byteStream.close();
				dataStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			
			// 保存数据
			if (rs.getNumRecords() != 1) {
				// When the store holds exactly one record, that record (id 1) is overwritten. With
				// any other count a new record is appended.
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
			

			// 关闭数据存储
			rs.closeRecordStore();
			rs = null;

			// The store is closed and its reference cleared before asking for a collection.
			System.gc();
		} catch (Exception e) {
			// 存储操作失败

			e.printStackTrace();
		}
	}


	// 绘制游戏中的抬头显示信息（HUD）
	private void drawHud(Graphics g) {
		// 绘制生命图标
		for (int i = 0; i < player.health; i++) {
			// Each icon is clipped to a 16-pixel cell 10 pixels after the previous one. The image
			// is shifted left by 48 so that its region from x 48 to 64 shows. For example, i 2
			// clips x 20 to 36 and draws the image at -28.
			g.setClip(0 + i * 10, 0, 16, 16);
			g.drawImage(iconImage, -48 + i * 10, 0, Graphics.LEFT | Graphics.TOP);
		}

		g.setClip(0, 0, screenWidth, screenHeight);

		// 按类型选择颜色
		if (player.element == 0) {
			// The bar colour follows element, which also selects the souls entry drawn below.
			g.setColor(248, 66, 17);
		} else if (player.element == 1) {
			g.setColor(12, 126, 244);
		} else {
			g.setColor(132, 58, 12);
		}
		// The bar is 4 pixels per unit, so a souls value of 10 gives 40 pixels and exactly
		// fills the outline drawn next.
		g.fillRoundRect(2, 16, player.souls[player.element] * 4, 4, 4, 4);
		// 边框
		g.setColor(252, 178, 4);
		g.drawRoundRect(2, 16, 40, 4, 4, 4);
	}


	/*
	 * Draws one frame of a scrolling 40x40 tile map, 16 pixels per tile, then the fixed sprites of the
	 * current level and the player's slot overlays. Every map position becomes a screen position by
	 * adding -640 plus the screen size plus offsetX/offsetY, so the scroll offsets are the only camera
	 * state. The level field picks one of five drawing branches, and each gives the images array its
	 * own meaning. Some branches also write to the shared ElementMidlet.tileMap or to collected and
	 * player.chargeCounter, so painting changes game state. drawBoxes and drawHotspots run last, after the slot
	 * overlays.
	 */
	/**
	 * Paints the map window around the player, the level's fixed sprites, the player slot overlays
	 * and then effects and items. It leaves the clip on the 640x640 map rectangle, and on level 0
	 * or 3 it may also change game state in tileMap, collected and player.chargeCounter.
	 */
	public void drawScene(Graphics graphics) {
		int tileX = 0;
		int tileY = 0;
		int leftTileX = 0;
		int rightTileX = 0;
		int topTileY = 0;
		int bottomTileY = 0;

		// visible tile range around the player, clamped to the 40x40 map
		if (offsetX > 0) {
			// posX + (640 - screenWidth) turns the player x into map pixels, and /16 into a
			// column. With a positive offsetX the window starts 4 columns left and runs 8 more,
			// clamped to 0..39. For column 2 that gives 0..8, nine columns.
			leftTileX = (player.posX + (640 - this.screenWidth)) / 16 - 4 > 0 ? (player.posX + (640 - this.screenWidth)) / 16 - 4
							: 0;
			// Near the right edge this branch can return fewer than nine columns. For column 37
			// the left edge is 33 and the right edge is clamped from 41 to 39, so seven columns.
			rightTileX = leftTileX + 8 < 39 ? leftTileX + 8 : 39;
		} else {
			// With offsetX 0 or below the window is anchored on the right instead. For column 37
			// the right edge clamps to 39 and the left becomes 31, keeping nine columns. For
			// column 2 it gives only 0..6.
			rightTileX = (player.posX + (640 - this.screenWidth)) / 16 + 4 < 39 ? (player.posX + (640 - this.screenWidth)) / 16 + 4
							: 39;
			leftTileX = rightTileX - 8 > 0 ? rightTileX - 8 : 0;
		}
		// Rows are chosen the same way as columns, from posY + (640 - screenHeight) and the sign
		// of offsetY.
		if (offsetY > 0) {
			topTileY = (player.posY + (640 - this.screenHeight)) / 16 - 4 > 0 ? (player.posY + (640 - this.screenHeight)) / 16 - 4
							: 0;
			bottomTileY = topTileY + 8 < 39 ? topTileY + 8 : 39;
		} else {
			bottomTileY = (player.posY + (640 - this.screenHeight)) / 16 + 4 < 39 ? (player.posY + (640 - this.screenHeight)) / 16 + 4
							: 39;
			topTileY = bottomTileY - 8 > 0 ? bottomTileY - 8 : 0;
		}

		// Floor pass for every level except 2. Tiles whose value is a multiple of 50 (0, 50, 100)
		// are plain floor, so % 50 drops the extra 50 or 100 and keeps the base tile id.
		if (level != 2) {
			for (tileX = leftTileX; tileX <= rightTileX; tileX++) {
				for (tileY = topTileY; tileY <= bottomTileY; tileY++) {
					// A map value of 57 draws as tile 7, because adding 50 to a cell marks it
					// without changing the picture.
					if ((ElementMidlet.tileMap[tileY][tileX] % 50 == 0)) {
						graphics.drawImage(this.images[0], -640 + this.screenWidth + offsetX + tileX * 16,
										-640 + this.screenHeight + offsetY + tileY * 16, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}

		// Level 0: tile ids 1 to 31 come from strip images[1], then images[2] sprites, the origin
		// sprite and the pickup test.
		if (level == 0) {
			for (tileX = leftTileX; tileX <= rightTileX; tileX++) {
				for (tileY = topTileY; tileY <= bottomTileY; tileY++) {
					// % 50 keeps the frame choice the same whether or not a cell carries +50.
					if ((ElementMidlet.tileMap[tileY][tileX] % 50 > 0)
									&& (ElementMidlet.tileMap[tileY][tileX] % 50 < 32)) {
						// A 16x16 clip on the cell plus an image shifted left by (id - 1) * 16
						// shows exactly frame id - 1 of the strip. For id 5 the shift is 64
						// pixels.
						graphics.setClip(-640 + this.screenWidth + tileX * 16 + offsetX, -640 + this.screenHeight
										+ tileY * 16 + offsetY, 16, 16);
						// Only a cell whose full value equals selectedTile blinks. It shows frame
						// id - 1 for two frames, then frame id for two frames, for example 64 then
						// 80 pixels of shift for id 5.
						if (ElementMidlet.tileMap[tileY][tileX] == selectedTile) {
							if (frameCounter % 4 < 2) {
								graphics.drawImage(this.images[1], -640 + screenWidth + tileX * 16
												+ offsetX - (ElementMidlet.tileMap[tileY][tileX] % 50 - 1) * 16,
												-640 + screenHeight + tileY * 16 + offsetY, Graphics.TOP | Graphics.LEFT);
							} else {
								// The shift here is id * 16 rather than (id - 1) * 16, so it shows
								// the next frame in the strip.
								graphics.drawImage(this.images[1], -640 + screenWidth + tileX * 16
												+ offsetX - ElementMidlet.tileMap[tileY][tileX] % 50 * 16, -640
												+ screenHeight + tileY * 16 + offsetY, Graphics.TOP | Graphics.LEFT);
							}
						} else {
							graphics.drawImage(this.images[1], -640 + screenWidth + tileX * 16
											+ offsetX - (ElementMidlet.tileMap[tileY][tileX] % 50 - 1) * 16,
											-640 + screenHeight + tileY * 16 + offsetY, Graphics.TOP | Graphics.LEFT);
						}
					}
				}
			}
			// Reset the clip to the whole map rectangle so the per-cell 16x16 clip does not cut
			// the larger sprites below.
			graphics.setClip(-640 + screenWidth, -640 + screenHeight, 640, 640);
			// Each images[2] is placed at a fixed map pixel position and is skipped when a
			// 48-pixel box starting there lies wholly left of, right of, above or below the
			// screen.
			if ((offsetX + 240 + -640 + this.screenWidth + 48 > 0)
							&& (offsetX + 240 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 144 + -640 + this.screenHeight + 48 > 0)
							&& (offsetY + 144 + -640 + this.screenHeight < this.screenHeight)) {
				graphics.drawImage(this.images[2], offsetX + 240 + -640 + this.screenWidth, offsetY
								+ 144 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 576 + -640 + this.screenWidth + 48 > 0)
							&& (offsetX + 576 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 176 + -640 + this.screenHeight + 48 > 0)
							&& (offsetY + 176 + -640 + this.screenHeight < this.screenHeight)) {
				graphics.drawImage(this.images[2], offsetX + 576 + -640 + this.screenWidth, offsetY
								+ 176 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 384 + -640 + this.screenWidth + 48 > 0)
							&& (offsetX + 384 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 352 + -640 + this.screenHeight + 48 > 0)
							&& (offsetY + 352 + -640 + this.screenHeight < this.screenHeight)) {
				graphics.drawImage(this.images[2], offsetX + 384 + -640 + this.screenWidth, offsetY
								+ 352 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 336 + -640 + this.screenWidth + 48 > 0)
							&& (offsetX + 336 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 400 + -640 + this.screenHeight + 48 > 0)
							&& (offsetY + 400 + -640 + this.screenHeight < this.screenHeight)) {
				graphics.drawImage(this.images[2], offsetX + 336 + -640 + this.screenWidth, offsetY
								+ 400 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 32 + -640 + this.screenWidth + 48 > 0)
							&& (offsetX + 32 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 416 + -640 + this.screenHeight + 48 > 0)
							&& (offsetY + 416 + -640 + this.screenHeight < this.screenHeight)) {
				graphics.drawImage(this.images[2], offsetX + 32 + -640 + this.screenWidth, offsetY
								+ 416 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 112 + -640 + this.screenWidth + 48 > 0)
							&& (offsetX + 112 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 576 + -640 + this.screenHeight + 48 > 0)
							&& (offsetY + 576 + -640 + this.screenHeight < this.screenHeight)) {
				graphics.drawImage(this.images[2], offsetX + 112 + -640 + this.screenWidth, offsetY
								+ 576 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			// The origin sprite uses 24x22 frames drawn 4 pixels left and 3 pixels up from
			// pickupX/pickupY. The clip keeps only one frame visible.
			graphics.setClip(pickupX + offsetX - 4, pickupY + offsetY - 3, 24, 22);
			// Frame 0 until three pickups are counted.
			if (collected < 3) {
				graphics.drawImage(this.images[3], pickupX + offsetX - 4, pickupY + offsetY - 3,
								Graphics.TOP | Graphics.LEFT);
			} else {
				// Shifting by 24 shows the second 24-pixel frame once collected reaches 3.
				graphics.drawImage(this.images[3], pickupX + offsetX - 4 - 24,
								pickupY + offsetY - 3, Graphics.TOP | Graphics.LEFT);

			}
			// The pickup test runs inside painting. Every call in which the player is visible, has
			// action 0 and passes isWithin adds one to collected.
			if (collected < 3) {
				if (player.attacking && (player.attackElement == 0)) {
					// Both points are moved 8 pixels in from their top-left corners, and 16, 16
					// are passed as the last two arguments.
					if (isWithin(player.attackX + 8, player.attackY + 8, pickupX + 8, pickupY + 8,
									16, 16)) {
						// Resetting player.chargeCounter is the only change made to the player here.
						collected++;
						player.chargeCounter = 0;


						// On the third pickup, the tile under pickupX/pickupY is converted back
						// to a map row and column and lowered by 50. This runs once, because the
						// enclosing collected < 3 test then fails.
						if (collected == 3) {
							// A full-screen origin gives map row (pickupY + 640 - screenHeight) /
							// 16 and column (pickupX + 640 - screenWidth) / 16, the inverse of
							// the drawing formula.
							ElementMidlet.tileMap[(pickupY + 640 - this.screenHeight) / 16][(pickupX + 640 - this.screenWidth) / 16] -= 50;
						}
					}
				}
			}
			// Level 0 alone clips back to the whole screen here. The line after the level branches
			// sets the map rectangle again for the slot pass.
			graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		} else if (level == 1) {
			// Level 1: strip images[1] covers tile ids 1 to 10, and the fixed sprites come after.
			for (tileX = leftTileX; tileX <= rightTileX; tileX++) {
				for (tileY = topTileY; tileY <= bottomTileY; tileY++) {
					if ((ElementMidlet.tileMap[tileY][tileX] % 50 > 0)
									&& (ElementMidlet.tileMap[tileY][tileX] % 50 < 11)) {
						// Same cell clip and frame shift as level 0, but level 1 has no blinking.
						graphics.setClip(-640 + this.screenWidth + tileX * 16 + offsetX, -640 + this.screenHeight
										+ tileY * 16 + offsetY, 16, 16);

						graphics.drawImage(this.images[1], -640 + screenWidth + tileX * 16
										+ offsetX - (ElementMidlet.tileMap[tileY][tileX] % 50 - 1) * 16, -640
										+ screenHeight + tileY * 16 + offsetY, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			// Clear the per-cell clip before the fixed sprites.
			graphics.setClip(-640 + screenWidth, -640 + screenHeight, 640, 640);
			// images[3] sprites on level 1 are culled with a 24-wide, 32-high box. The images[2]
			// group further down uses 48 by 48.
			if ((offsetX + 96 + -640 + this.screenWidth + 24 > 0)
							&& (offsetX + 96 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 32 + -640 + this.screenHeight + 32 > 0)
							&& (offsetY + 32 + -640 + this.screenHeight < this.screenHeight)) {
				graphics.drawImage(this.images[3], offsetX + 96 + -640 + this.screenWidth, offsetY
								+ 32 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 128 + -640 + this.screenWidth + 24 > 0)
							&& (offsetX + 128 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 32 + -640 + this.screenHeight + 32 > 0)
							&& (offsetY + 32 + -640 + this.screenHeight < this.screenHeight)) {
				graphics.drawImage(this.images[3], offsetX + 128 + -640 + this.screenWidth, offsetY
								+ 32 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 464 + -640 + this.screenWidth + 24 > 0)
							&& (offsetX + 464 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 16 + -640 + this.screenHeight + 32 > 0)
							&& (offsetY + 16 + -640 + this.screenHeight < this.screenHeight)) {
				graphics.drawImage(this.images[3], offsetX + 464 + -640 + this.screenWidth, offsetY
								+ 16 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 560 + -640 + this.screenWidth + 24 > 0)
							&& (offsetX + 560 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 32 + -640 + this.screenHeight + 32 > 0)
							&& (offsetY + 32 + -640 + this.screenHeight < this.screenHeight)) {
				graphics.drawImage(this.images[3], offsetX + 560 + -640 + this.screenWidth, offsetY
								+ 32 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 352 + -640 + this.screenWidth + 24 > 0)
							&& (offsetX + 352 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 64 + -640 + this.screenHeight + 32 > 0)
							&& (offsetY + 64 + -640 + this.screenHeight < this.screenHeight)) {
				graphics.drawImage(this.images[3], offsetX + 352 + -640 + this.screenWidth, offsetY
								+ 64 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 400 + -640 + this.screenWidth + 24 > 0)
							&& (offsetX + 400 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 96 + -640 + this.screenHeight + 32 > 0)
							&& (offsetY + 96 + -640 + this.screenHeight < this.screenHeight)) {
				graphics.drawImage(this.images[3], offsetX + 400 + -640 + this.screenWidth, offsetY
								+ 96 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 272 + -640 + this.screenWidth + 24 > 0)
							&& (offsetX + 272 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 208 + -640 + this.screenHeight + 32 > 0)
							&& (offsetY + 208 + -640 + this.screenHeight < this.screenHeight)) {
				graphics
								.drawImage(this.images[3], offsetX + 272 + -640 + this.screenWidth, offsetY
												+ 208 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 304 + -640 + this.screenWidth + 24 > 0)
							&& (offsetX + 304 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 208 + -640 + this.screenHeight + 32 > 0)
							&& (offsetY + 208 + -640 + this.screenHeight < this.screenHeight)) {
				graphics
								.drawImage(this.images[3], offsetX + 304 + -640 + this.screenWidth, offsetY
												+ 208 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 32 + -640 + this.screenWidth + 24 > 0)
							&& (offsetX + 32 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 240 + -640 + this.screenHeight + 32 > 0)
							&& (offsetY + 240 + -640 + this.screenHeight < this.screenHeight)) {
				graphics
								.drawImage(this.images[3], offsetX + 32 + -640 + this.screenWidth, offsetY
												+ 240 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 224 + -640 + this.screenWidth + 24 > 0)
							&& (offsetX + 224 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 400 + -640 + this.screenHeight + 32 > 0)
							&& (offsetY + 400 + -640 + this.screenHeight < this.screenHeight)) {
				graphics
								.drawImage(this.images[3], offsetX + 224 + -640 + this.screenWidth, offsetY
												+ 400 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 320 + -640 + this.screenWidth + 24 > 0)
							&& (offsetX + 320 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 400 + -640 + this.screenHeight + 32 > 0)
							&& (offsetY + 400 + -640 + this.screenHeight < this.screenHeight)) {
				graphics
								.drawImage(this.images[3], offsetX + 320 + -640 + this.screenWidth, offsetY
												+ 400 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 352 + -640 + this.screenWidth + 24 > 0)
							&& (offsetX + 352 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 416 + -640 + this.screenHeight + 32 > 0)
							&& (offsetY + 416 + -640 + this.screenHeight < this.screenHeight)) {
				graphics
								.drawImage(this.images[3], offsetX + 352 + -640 + this.screenWidth, offsetY
												+ 416 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 576 + -640 + this.screenWidth + 24 > 0)
							&& (offsetX + 576 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 480 + -640 + this.screenHeight + 32 > 0)
							&& (offsetY + 480 + -640 + this.screenHeight < this.screenHeight)) {
				graphics
								.drawImage(this.images[3], offsetX + 576 + -640 + this.screenWidth, offsetY
												+ 480 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 224 + -640 + this.screenWidth + 24 > 0)
							&& (offsetX + 224 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 592 + -640 + this.screenHeight + 32 > 0)
							&& (offsetY + 592 + -640 + this.screenHeight < this.screenHeight)) {
				graphics
								.drawImage(this.images[3], offsetX + 224 + -640 + this.screenWidth, offsetY
												+ 592 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			// The images[2] positions on level 1 are drawn after every images[3], so they cover
			// them where the two overlap.
			if ((offsetX + 176 + -640 + this.screenWidth + 48 > 0)
							&& (offsetX + 176 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 0 + -640 + this.screenHeight + 48 > 0)
							&& (offsetY + 0 + -640 + this.screenHeight < this.screenHeight)) {
				graphics
								.drawImage(this.images[2], offsetX + 176 + -640 + this.screenWidth, offsetY
												+ 0 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 224 + -640 + this.screenWidth + 48 > 0)
							&& (offsetX + 224 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 0 + -640 + this.screenHeight + 48 > 0)
							&& (offsetY + 0 + -640 + this.screenHeight < this.screenHeight)) {
				graphics
								.drawImage(this.images[2], offsetX + 224 + -640 + this.screenWidth, offsetY
												+ 0 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 496 + -640 + this.screenWidth + 48 > 0)
							&& (offsetX + 496 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 0 + -640 + this.screenHeight + 48 > 0)
							&& (offsetY + 0 + -640 + this.screenHeight < this.screenHeight)) {
				graphics
								.drawImage(this.images[2], offsetX + 496 + -640 + this.screenWidth, offsetY
												+ 0 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 0 + -640 + this.screenWidth + 48 > 0)
							&& (offsetX + 0 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 144 + -640 + this.screenHeight + 48 > 0)
							&& (offsetY + 144 + -640 + this.screenHeight < this.screenHeight)) {
				graphics
								.drawImage(this.images[2], offsetX + 0 + -640 + this.screenWidth, offsetY
												+ 144 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 528 + -640 + this.screenWidth + 48 > 0)
							&& (offsetX + 528 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 304 + -640 + this.screenHeight + 48 > 0)
							&& (offsetY + 304 + -640 + this.screenHeight < this.screenHeight)) {
				graphics
								.drawImage(this.images[2], offsetX + 528 + -640 + this.screenWidth, offsetY
												+ 304 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 160 + -640 + this.screenWidth + 48 > 0)
							&& (offsetX + 160 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 352 + -640 + this.screenHeight + 48 > 0)
							&& (offsetY + 352 + -640 + this.screenHeight < this.screenHeight)) {
				graphics
								.drawImage(this.images[2], offsetX + 160 + -640 + this.screenWidth, offsetY
												+ 352 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 176 + -640 + this.screenWidth + 48 > 0)
							&& (offsetX + 176 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 576 + -640 + this.screenHeight + 48 > 0)
							&& (offsetY + 576 + -640 + this.screenHeight < this.screenHeight)) {
				graphics
								.drawImage(this.images[2], offsetX + 176 + -640 + this.screenWidth, offsetY
												+ 576 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
		} else if (level == 2) {
			// Level 2 has no floor pass, so a white fill of the whole screen serves as background.
			// The fill is limited by whatever clip the Graphics object has on entry.
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
			// On level 2 images[0] is a strip for tile ids 1 to 19, using the same clip-and-shift
			// frame selection as the other strips.
			for (tileX = leftTileX; tileX <= rightTileX; tileX++) {
				for (tileY = topTileY; tileY <= bottomTileY; tileY++) {
					if ((ElementMidlet.tileMap[tileY][tileX] % 50 > 0)
									&& (ElementMidlet.tileMap[tileY][tileX] % 50 < 20)) {
						graphics.setClip(-640 + this.screenWidth + tileX * 16 + offsetX, -640 + this.screenHeight
										+ tileY * 16 + offsetY, 16, 16);
						graphics.drawImage(this.images[0], -640 + screenWidth + tileX * 16
										+ offsetX - (ElementMidlet.tileMap[tileY][tileX] % 50 - 1) * 16, -640
										+ screenHeight + tileY * 16 + offsetY, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			// Clear the per-cell clip before the fixed sprites.
			graphics.setClip(-640 + screenWidth, -640 + screenHeight, 640, 640);

			// images[2] on level 2 is culled with the usual 48-pixel box.
			if ((offsetX + 208 + -640 + this.screenWidth + 48 > 0)
							&& (offsetX + 208 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 32 + -640 + this.screenHeight + 48 > 0)
							&& (offsetY + 32 + -640 + this.screenHeight < this.screenHeight)) {
				graphics
								.drawImage(this.images[2], offsetX + 208 + -640 + this.screenWidth, offsetY
												+ 32 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 64 + -640 + this.screenWidth + 48 > 0)
							&& (offsetX + 64 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 160 + -640 + this.screenHeight + 48 > 0)
							&& (offsetY + 160 + -640 + this.screenHeight < this.screenHeight)) {
				graphics
								.drawImage(this.images[2], offsetX + 64 + -640 + this.screenWidth, offsetY
												+ 160 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 496 + -640 + this.screenWidth + 48 > 0)
							&& (offsetX + 496 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 528 + -640 + this.screenHeight + 48 > 0)
							&& (offsetY + 528 + -640 + this.screenHeight < this.screenHeight)) {
				graphics
								.drawImage(this.images[2], offsetX + 496 + -640 + this.screenWidth, offsetY
												+ 528 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			// The images[1] placements are drawn without a visibility test, and the map clip
			// discards any part outside the map rectangle.
			graphics.drawImage(this.images[1], offsetX + 0 + -640 + this.screenWidth, offsetY
							+ 16 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[1], offsetX + 32 + -640 + this.screenWidth, offsetY
							+ 16 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[1], offsetX + 176 + -640 + this.screenWidth, offsetY
							+ 48 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[1], offsetX + 576 + -640 + this.screenWidth, offsetY
							+ 16 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[1], offsetX + 608 + -640 + this.screenWidth, offsetY
							+ 16 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[1], offsetX + 32 + -640 + this.screenWidth, offsetY
							+ 176 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[1], offsetX + 192 + -640 + this.screenWidth, offsetY
							+ 384 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[1], offsetX + 224 + -640 + this.screenWidth, offsetY
							+ 384 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[1], offsetX + 336 + -640 + this.screenWidth, offsetY
							+ 416 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[1], offsetX + 544 + -640 + this.screenWidth, offsetY
							+ 368 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[1], offsetX + 112 + -640 + this.screenWidth, offsetY
							+ 464 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[1], offsetX + 144 + -640 + this.screenWidth, offsetY
							+ 464 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[1], offsetX + 176 + -640 + this.screenWidth, offsetY
							+ 464 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[1], offsetX + 208 + -640 + this.screenWidth, offsetY
							+ 464 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[1], offsetX + 240 + -640 + this.screenWidth, offsetY
							+ 464 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[1], offsetX + 272 + -640 + this.screenWidth, offsetY
							+ 464 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[1], offsetX + 304 + -640 + this.screenWidth, offsetY
							+ 448 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[1], offsetX + 544 + -640 + this.screenWidth, offsetY
							+ 544 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[1], offsetX + 576 + -640 + this.screenWidth, offsetY
							+ 544 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[1], offsetX + 608 + -640 + this.screenWidth, offsetY
							+ 544 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[1], offsetX + 368 + -640 + this.screenWidth, offsetY
							+ 608 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[1], offsetX + 400 + -640 + this.screenWidth, offsetY
							+ 608 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[1], offsetX + 432 + -640 + this.screenWidth, offsetY
							+ 608 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);

		} else if (level == 3) {
			// Level 3 makes three passes over the same window: id 1 draws images[1], id 2 draws
			// images[2], and ids 3 to 27 use strip images[3]. Later passes paint over earlier
			// ones.
			for (tileX = leftTileX; tileX <= rightTileX; tileX++) {
				for (tileY = topTileY; tileY <= bottomTileY; tileY++) {
					if (ElementMidlet.tileMap[tileY][tileX] % 50 == 1) {
						// No clip is set in this pass, so the whole of images[1] is drawn at the
						// cell's top-left.
						graphics.drawImage(this.images[1], -640 + screenWidth + tileX * 16
										+ offsetX, -640 + screenHeight + tileY * 16 + offsetY, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			// Id 2 cells get images[2], also without a per-cell clip.
			for (tileX = leftTileX; tileX <= rightTileX; tileX++) {
				for (tileY = topTileY; tileY <= bottomTileY; tileY++) {
					if (ElementMidlet.tileMap[tileY][tileX] % 50 == 2) {
						graphics.drawImage(this.images[2], -640 + screenWidth + tileX * 16
										+ offsetX, -640 + screenHeight + tileY * 16 + offsetY, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			// Strip frames start at id 3, so the shift is (id - 3) * 16. Id 3 shows frame 0.
			for (tileX = leftTileX; tileX <= rightTileX; tileX++) {
				for (tileY = topTileY; tileY <= bottomTileY; tileY++) {
					if ((ElementMidlet.tileMap[tileY][tileX] % 50 > 2)
									&& (ElementMidlet.tileMap[tileY][tileX] % 50 < 28)) {
						graphics.setClip(-640 + this.screenWidth + tileX * 16 + offsetX, -640 + this.screenHeight
										+ tileY * 16 + offsetY, 16, 16);
						graphics.drawImage(this.images[3], -640 + screenWidth + tileX * 16
										+ offsetX - (ElementMidlet.tileMap[tileY][tileX] % 50 - 3) * 16, -640
										+ screenHeight + tileY * 16 + offsetY, Graphics.TOP | Graphics.LEFT);
					}
				}
			}

			// images[7] holds 16x24 frames. Each group of three draws frame 0 at two positions 32
			// pixels apart and frame 1 between them, 8 pixels lower.
			if ((offsetX + 160 + -640 + this.screenWidth + 16 > 0)
							&& (offsetX + 160 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 24 + -640 + this.screenHeight + 24 > 0)
							&& (offsetY + 24 + -640 + this.screenHeight < this.screenHeight)) {
				graphics.setClip(offsetX + 160 + -640 + this.screenWidth, offsetY + 24 + -640
								+ this.screenHeight, 16, 24);
				graphics.drawImage(this.images[7], offsetX + 160 + -640 + this.screenWidth, offsetY
								+ 24 + -640 + this.screenHeight,Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 192 + -640 + this.screenWidth + 16 > 0)
							&& (offsetX + 192 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 24 + -640 + this.screenHeight + 24 > 0)
							&& (offsetY + 24 + -640 + this.screenHeight < this.screenHeight)) {
				graphics.setClip(offsetX + 192 + -640 + this.screenWidth, offsetY + 24 + -640
								+ this.screenHeight, 16, 24);
				graphics.drawImage(this.images[7], offsetX + 192 + -640 + this.screenWidth, offsetY
								+ 24 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			// The middle piece of the group moves the image 16 pixels left inside its 16x24 clip
			// to show the second frame.
			if ((offsetX + 176 + -640 + this.screenWidth + 16 > 0)
							&& (offsetX + 176 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 32 + -640 + this.screenHeight + 24 > 0)
							&& (offsetY + 32 + -640 + this.screenHeight < this.screenHeight)) {
				graphics.setClip(offsetX + 176 + -640 + this.screenWidth, offsetY + 32 + -640
								+ this.screenHeight, 16, 24);
				graphics.drawImage(this.images[7], offsetX + 176 + -640 + this.screenWidth - 16,
								offsetY + 32 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 512 + -640 + this.screenWidth + 16 > 0)
							&& (offsetX + 512 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 24 + -640 + this.screenHeight + 24 > 0)
							&& (offsetY + 24 + -640 + this.screenHeight < this.screenHeight)) {
				graphics.setClip(offsetX + 512 + -640 + this.screenWidth, offsetY + 24 + -640
								+ this.screenHeight, 16, 24);
				graphics.drawImage(this.images[7], offsetX + 512 + -640 + this.screenWidth, offsetY
								+ 24 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 544 + -640 + this.screenWidth + 16 > 0)
							&& (offsetX + 544 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 24 + -640 + this.screenHeight + 24 > 0)
							&& (offsetY + 24 + -640 + this.screenHeight < this.screenHeight)) {
				graphics.setClip(offsetX + 544 + -640 + this.screenWidth, offsetY + 24 + -640
								+ this.screenHeight, 16, 24);
				graphics.drawImage(this.images[7], offsetX + 544 + -640 + this.screenWidth, offsetY
								+ 24 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 528 + -640 + this.screenWidth + 16 > 0)
							&& (offsetX + 528 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 32 + -640 + this.screenHeight + 24 > 0)
							&& (offsetY + 32 + -640 + this.screenHeight < this.screenHeight)) {
				graphics.setClip(offsetX + 528 + -640 + this.screenWidth, offsetY + 32 + -640
								+ this.screenHeight, 16, 24);
				graphics.drawImage(this.images[7], offsetX + 528 + -640 + this.screenWidth - 16,
								offsetY + 32 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 112 + -640 + this.screenWidth + 16 > 0)
							&& (offsetX + 112 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 392 + -640 + this.screenHeight + 24 > 0)
							&& (offsetY + 392 + -640 + this.screenHeight < this.screenHeight)) {
				graphics.setClip(offsetX + 112 + -640 + this.screenWidth, offsetY + 392 + -640
								+ this.screenHeight, 16, 24);
				graphics.drawImage(this.images[7], offsetX + 112 + -640 + this.screenWidth, offsetY
								+ 392 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 144 + -640 + this.screenWidth + 16 > 0)
							&& (offsetX + 144 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 392 + -640 + this.screenHeight + 24 > 0)
							&& (offsetY + 392 + -640 + this.screenHeight < this.screenHeight)) {
				graphics.setClip(offsetX + 144 + -640 + this.screenWidth, offsetY + 392 + -640
								+ this.screenHeight, 16, 24);
				graphics.drawImage(this.images[7], offsetX + 144 + -640 + this.screenWidth, offsetY
								+ 392 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 128 + -640 + this.screenWidth + 16 > 0)
							&& (offsetX + 128 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 400 + -640 + this.screenHeight + 24 > 0)
							&& (offsetY + 400 + -640 + this.screenHeight < this.screenHeight)) {
				graphics.setClip(offsetX + 128 + -640 + this.screenWidth, offsetY + 400 + -640
								+ this.screenHeight, 16, 24);
				graphics.drawImage(this.images[7], offsetX + 128 + -640 + this.screenWidth - 16,
								offsetY + 400 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 416 + -640 + this.screenWidth + 16 > 0)
							&& (offsetX + 416 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 392 + -640 + this.screenHeight + 24 > 0)
							&& (offsetY + 392 + -640 + this.screenHeight < this.screenHeight)) {
				graphics.setClip(offsetX + 416 + -640 + this.screenWidth, offsetY + 392 + -640
								+ this.screenHeight, 16, 24);
				graphics.drawImage(this.images[7], offsetX + 416 + -640 + this.screenWidth, offsetY
								+ 392 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 448 + -640 + this.screenWidth + 16 > 0)
							&& (offsetX + 448 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 392 + -640 + this.screenHeight + 24 > 0)
							&& (offsetY + 392 + -640 + this.screenHeight < this.screenHeight)) {
				graphics.setClip(offsetX + 448 + -640 + this.screenWidth, offsetY + 392 + -640
								+ this.screenHeight, 16, 24);
				graphics.drawImage(this.images[7], offsetX + 448 + -640 + this.screenWidth, offsetY
								+ 392 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			if ((offsetX + 432 + -640 + this.screenWidth + 16 > 0)
							&& (offsetX + 432 + -640 + this.screenWidth < this.screenWidth)
							&& (offsetY + 400 + -640 + this.screenHeight + 24 > 0)
							&& (offsetY + 400 + -640 + this.screenHeight < this.screenHeight)) {
				graphics.setClip(offsetX + 432 + -640 + this.screenWidth, offsetY + 400 + -640
								+ this.screenHeight, 16, 24);
				graphics.drawImage(this.images[7], offsetX + 432 + -640 + this.screenWidth - 16,
								offsetY + 400 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			// Reset the clip to the map rectangle before the unculled images[5] sprites.
			graphics.setClip(-640 + screenWidth, -640 + screenHeight, 640, 640);
			// images[5] is drawn at nine fixed map positions, trimmed only by the map clip.
			graphics.drawImage(this.images[5], offsetX + 320 + -640 + this.screenWidth, offsetY
							+ 16 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[5], offsetX + 400 + -640 + this.screenWidth, offsetY
							+ 16 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[5], offsetX + 64 + -640 + this.screenWidth, offsetY
							+ 144 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[5], offsetX + 272 + -640 + this.screenWidth, offsetY
							+ 192 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[5], offsetX + 448 + -640 + this.screenWidth, offsetY
							+ 192 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[5], offsetX + 272 + -640 + this.screenWidth, offsetY
							+ 256 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[5], offsetX + 288 + -640 + this.screenWidth, offsetY
							+ 256 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[5], offsetX + 608 + -640 + this.screenWidth, offsetY
							+ 304 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[5], offsetX + 304 + -640 + this.screenWidth, offsetY
							+ 384 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			// (464, 176) in map pixels is cell row 11, column 29, and (352, 176) is row 11, column
			// 22. While cell [11][29] is below 100, cells [11][22] and [12][22] carry +50 and
			// images[4] is drawn over them.
			if (ElementMidlet.tileMap[11][29] < 100) {
				// The < 50 guard stops the +50 from being added again on later paints. A cell
				// holding 7 becomes 57 once and stays there.
				if (ElementMidlet.tileMap[11][22] < 50) {
					ElementMidlet.tileMap[11][22] += 50;
					ElementMidlet.tileMap[12][22] += 50;
				}
				// images[6] at cell [11][29] shows its first 16-pixel frame while that cell is
				// below 100.
				graphics.setClip(offsetX + 464 + -640 + this.screenWidth, offsetY + 176 + -640
								+ this.screenHeight, 16, 16);
				graphics.drawImage(this.images[6], offsetX + 464 + -640 + this.screenWidth, offsetY
								+ 176 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(-640 + screenWidth, -640 + screenHeight, 640, 640);
				// images[4] is drawn at cell [11][22], the top of the pair that was just raised by
				// 50.
				graphics.drawImage(this.images[4], offsetX + 352 + -640 + this.screenWidth, offsetY
								+ 176 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			} else {
				// When [11][29] reaches 100 or more, the 50 is taken back off both cells, but only
				// if it is still there, and images[4] is not drawn.
				if (ElementMidlet.tileMap[11][22] >= 50) {
					ElementMidlet.tileMap[11][22] -= 50;
					ElementMidlet.tileMap[12][22] -= 50;
				}
				graphics.setClip(offsetX + 464 + -640 + this.screenWidth, offsetY + 176 + -640
								+ this.screenHeight, 16, 16);
				// The 16-pixel left shift shows the second frame of images[6] while cell [11][29]
				// is at 100 or more.
				graphics.drawImage(this.images[6], offsetX + 464 + -640 + this.screenWidth - 16,
								offsetY + 176 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			}
			// The same switch for cell [3][3]: while it is below 100, cells [23][17] and [24][17]
			// carry +50 and images[4] is drawn at (272, 368), which is row 23, column 17.
			if (ElementMidlet.tileMap[3][3] < 100) {
				if (ElementMidlet.tileMap[23][17] < 50) {
					ElementMidlet.tileMap[23][17] += 50;
					ElementMidlet.tileMap[24][17] += 50;
				}
				// The clip is reset here because it may still be a 16x16 cell clip.
				graphics.setClip(-640 + screenWidth, -640 + screenHeight, 640, 640);
				graphics.drawImage(this.images[4], offsetX + 272 + -640 + this.screenWidth, offsetY
								+ 368 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			} else {
				// Removes the 50 from both cells once [3][3] is 100 or more. This branch draws
				// nothing.
				if (ElementMidlet.tileMap[23][17] >= 50) {
					ElementMidlet.tileMap[23][17] -= 50;
					ElementMidlet.tileMap[24][17] -= 50;
				}
			}
		} else if (level == 4) {
			// Level 4 repeats the level-0 strip logic for tile ids 1 to 18, including the
			// selectedTile blinking.
			for (tileX = leftTileX; tileX <= rightTileX; tileX++) {
				for (tileY = topTileY; tileY <= bottomTileY; tileY++) {
					if ((ElementMidlet.tileMap[tileY][tileX] % 50 > 0)
									&& (ElementMidlet.tileMap[tileY][tileX] % 50 < 19)) {
							graphics.setClip(-640 + this.screenWidth + tileX * 16 + offsetX, -640 + this.screenHeight
											+ tileY * 16 + offsetY, 16, 16);
						// Same rule as level 0: a full-value match with selectedTile alternates
						// frame id - 1 and frame id every two frames.
						if (ElementMidlet.tileMap[tileY][tileX] == selectedTile) {
							if (frameCounter % 4 < 2) {
								graphics.drawImage(this.images[1], -640 + screenWidth + tileX * 16
												+ offsetX - (ElementMidlet.tileMap[tileY][tileX] % 50 - 1) * 16,
												-640 + screenHeight + tileY * 16 + offsetY, Graphics.TOP | Graphics.LEFT);
							} else {
								graphics.drawImage(this.images[1], -640 + screenWidth + tileX * 16
												+ offsetX - ElementMidlet.tileMap[tileY][tileX] % 50 * 16,
												-640 + screenHeight + tileY * 16 + offsetY, Graphics.TOP | Graphics.LEFT);
							}
						} else {
							graphics.drawImage(this.images[1], -640 + screenWidth + tileX * 16
											+ offsetX - (ElementMidlet.tileMap[tileY][tileX] % 50 - 1) * 16,
											-640 + screenHeight + tileY * 16 + offsetY, Graphics.TOP | Graphics.LEFT);
						}
					}
				}
			}
			// Clear the per-cell clip before the fixed sprites.
			graphics.setClip(-640 + screenWidth, -640 + screenHeight, 640, 640);
			// images[2] is drawn at eleven fixed positions with no culling test, trimmed only by
			// the map clip.
			graphics.drawImage(this.images[2], offsetX + 16 + -640 + this.screenWidth, offsetY
							+ 112 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[2], offsetX + 32 + -640 + this.screenWidth, offsetY
							+ 112 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[2], offsetX + 144 + -640 + this.screenWidth, offsetY
							+ 0 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[2], offsetX + 544 + -640 + this.screenWidth, offsetY
							+ 0 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[2], offsetX + 384 + -640 + this.screenWidth, offsetY
							+ 80 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[2], offsetX + 128 + -640 + this.screenWidth, offsetY
							+ 144 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[2], offsetX + 16 + -640 + this.screenWidth, offsetY
							+ 240 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[2], offsetX + 432 + -640 + this.screenWidth, offsetY
							+ 256 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[2], offsetX + 0 + -640 + this.screenWidth, offsetY
							+ 576 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[2], offsetX + 96 + -640 + this.screenWidth, offsetY
							+ 592 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.images[2], offsetX + 560 + -640 + this.screenWidth, offsetY
							+ 576 + -640 + this.screenHeight, Graphics.TOP | Graphics.LEFT);
		}

		// player slot drawing
		graphics.setClip(-640 + screenWidth, -640 + screenHeight, 640, 640);
		// Slot overlays are drawn only on levels 0, 3 and 4. Each frozenCells row holds a column, a
		// row and a counter that picks what is drawn.
		if ((level == 0) || (level == 3) || (level == 4)) {
			for (int duoTa = 0; duoTa < player.frozenCells.length; duoTa++) {
				// A counter above 30 shows the first frozenCellImage frame steadily.
				if (player.frozenCells[duoTa][2] > 30) {
					graphics.setClip(-640 + this.screenWidth + player.frozenCells[duoTa][0] * 16
									+ offsetX, -640 + this.screenHeight + player.frozenCells[duoTa][1] * 16 + offsetY, 16, 16);
					graphics.drawImage(this.frozenCellImage, -640 + this.screenWidth
									+ player.frozenCells[duoTa][0] * 16 + offsetX,
									-640 + this.screenHeight + player.frozenCells[duoTa][1] * 16 + offsetY, Graphics.TOP | Graphics.LEFT);
				}
				else if (player.frozenCells[duoTa][2] > 1) {
					// Counters 2 to 30 blink. The cell shows frozenCellImage for 3 of every 5 values
					// of frameCounter and the level's tile frame for the other 2.
					graphics.setClip(-640 + this.screenWidth + player.frozenCells[duoTa][0] * 16
									+ offsetX, -640 + this.screenHeight + player.frozenCells[duoTa][1] * 16 + offsetY, 16, 16);
					// frameCounter % 5 values 0, 1 and 2 show frozenCellImage, and 3 and 4 fall
					// through to the tile frame.
					if (this.frameCounter % 5 < 3) {
						graphics.drawImage(this.frozenCellImage, -640 + this.screenWidth
										+ player.frozenCells[duoTa][0] * 16 + offsetX,
										-640 + this.screenHeight + player.frozenCells[duoTa][1] * 16 + offsetY,
										Graphics.TOP | Graphics.LEFT);

					} else if (level == 0 || level == 4) {
						// Levels 0 and 4 take frame selectedTile - 1 from images[1], the same
						// shift the map pass uses for that id.
						graphics.drawImage(this.images[1], -640 + this.screenWidth
										+ player.frozenCells[duoTa][0] * 16 + offsetX - (selectedTile - 1) * 16,
										-640 + this.screenHeight + player.frozenCells[duoTa][1] * 16 + offsetY,
										Graphics.TOP | Graphics.LEFT);
					} else if (level == 3) {
						graphics.setClip(-640 + this.screenWidth + player.frozenCells[duoTa][0] * 16
										+ offsetX, -640 + this.screenHeight
										+ player.frozenCells[duoTa][1] * 16 + offsetY, 16, 16);
						// Level 3 takes the frame from images[3] with the id offset by 3, to match
						// the level-3 strip pass.
						graphics.drawImage(this.images[3], -640 + this.screenWidth
										+ player.frozenCells[duoTa][0] * 16 + offsetX - (selectedTile - 3) * 16,
										-640 + this.screenHeight + player.frozenCells[duoTa][1] * 16 + offsetY,
										Graphics.TOP | Graphics.LEFT);
					}
				}
				else if (player.frozenCells[duoTa][2] == 1) {
					// A counter of exactly 1 shows frozenCellImage's second frame (shifted 16 left). A
					// counter of 0 or below draws nothing.
					graphics.setClip(-640 + this.screenWidth + player.frozenCells[duoTa][0] * 16
									+ offsetX, -640 + this.screenHeight + player.frozenCells[duoTa][1] * 16 + offsetY, 16, 16);
					graphics.drawImage(this.frozenCellImage, -640 + this.screenWidth
									+ player.frozenCells[duoTa][0] * 16 + offsetX - 16, -640 + this.screenHeight
									+ player.frozenCells[duoTa][1] * 16 + offsetY, Graphics.TOP | Graphics.LEFT);
				}
				// Reset after every slot so the next slot, or the calls below, does not inherit a
				// 16x16 clip.
				graphics.setClip(-640 + screenWidth, -640 + screenHeight, 640, 640);
			}
		}
		// Effects and items are drawn after the tiles, sprites and slot overlays, so they appear
		// on top of all of them.
		drawBoxes(graphics);
		drawHotspots(graphics);
		// Leaves the Graphics clip on the 640x640 map rectangle for whatever the caller draws
		// next.
		graphics.setClip(-640 + screenWidth, -640 + screenHeight, 640, 640);
	}



	/*
	 * Draws the game's screen states on a Nokia full-screen canvas: the status bar, game-over and
	 * pause screens, the sound and save menus, the scrolling story, the village dialogs, the dropped
	 * items, the magic attack and the ending. Every method reads shared fields such as screen size,
	 * camera offsets, loaded images, menuIndex, scrollOffset and textProgress, and several of them
	 * advance that state while drawing, so each is meant to run once per frame. Sprite sheets are
	 * shown one frame at a time by clipping to the frame's rectangle and shifting the whole sheet so
	 * the wanted columns land inside the clip. Some methods hand control on by writing state: game
	 * over and the ending set it to 1, and the magic attack sets it to 7 when it finishes.
	 */
	// Status bar in the bottom right corner: two icons with their counters,
	// each counter drawn three times with a one-pixel shift for a bold look.
	public void drawStats(Graphics graphics) {
		// The sheet is bottom-left anchored 64 px left of the clip, so sheet columns 64 to 79
		// appear; with a width of 128 the clip starts at x 48 and the sheet at x -16.
		graphics.setClip(screenWidth - 80, screenHeight - 16, 16, 16);
		graphics.drawImage(iconImage, screenWidth - 80 - 64, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		graphics.setClip(screenWidth - 40, screenHeight - 16, 16, 16);
		// Same trick with an 80 px shift, showing sheet columns 80 to 95 in the second slot.
		graphics.drawImage(iconImage, screenWidth - 40 - 80, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		// Reset to the full screen before drawing text, otherwise the counters would be cut by the
		// last icon clip.
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0, 0, 0);
		graphics.setFont(font);
		// Each counter is centred 12 px above the bottom and drawn at x, x+1 and x-1.
		graphics.drawString(new StringBuffer().append("").append(player.lives).toString(), screenWidth - 52, screenHeight - 12, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString(new StringBuffer().append("").append(player.lives).toString(), screenWidth - 51, screenHeight - 12, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString(new StringBuffer().append("").append(player.lives).toString(), screenWidth - 53, screenHeight - 12, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString(new StringBuffer().append("").append(player.magicBooks).toString(), screenWidth - 12, screenHeight - 12, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString(new StringBuffer().append("").append(player.magicBooks).toString(), screenWidth - 11, screenHeight - 12, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString(new StringBuffer().append("").append(player.magicBooks).toString(), screenWidth - 13, screenHeight - 12, Graphics.TOP | Graphics.HCENTER);
	}

	private void drawGameOver(Graphics graphics) {
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		// Loaded lazily on the first game-over frame and kept for later frames.
		if (failImage == null) {
			failImage = ElementMidlet.loadImage("fail.png");
		}
		graphics.drawImage(failImage, screenWidth / 2, 26, Graphics.TOP | Graphics.HCENTER);
		// The hero sheet is placed 256 px left of the 16 by 20 clip, so sheet columns 256 to 271
		// show.
		graphics.setClip(screenWidth / 2 - 8, 70, 16, 20);
		graphics.drawImage(heroImage, screenWidth / 2 - 256 - 8, 70, Graphics.TOP | Graphics.LEFT);
		// Reads the midlet's tick counter; this screen stays up until it reaches 50.
		if (midlet.frameCounter >= 50) {
			state = 1;
		}
	}

	private void drawPauseMenu(Graphics graphics) {
		graphics.setColor(0, 0, 0);
		// A 60 by 68 black box starting at y 60; the white frame uses height 67 because drawRect
		// covers height plus one pixel, which keeps its bottom edge on row 127 inside the fill.
		graphics.fillRect(0, 60, 60, 68);
		graphics.setColor(255, 255, 255);
		graphics.drawRect(0, 60, 60, 67);
		// Four rows on a 16 px pitch, starting at y 64.
		graphics.drawString("\u8fd4\u56de\u6e38\u620f", 6, 64, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("\u6e38\u620f\u8bbe\u7f6e", 6, 80, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("\u6e38\u620f\u8bf4\u660e", 6, 96, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("\u9000\u51fa\u6e38\u620f", 6, 112, Graphics.TOP | Graphics.LEFT);
		// The highlight follows menuIndex on the same 16 px pitch, for example index 2 gives y 94
		// around the row drawn at 96; indices 0 to 3 stay within the box.
		graphics.drawRect(4, 62 + menuIndex * 16, 51, 15);
	}

	private void drawSoundSettings(Graphics graphics) {
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 60, 60, 68);
		graphics.setColor(255, 255, 255);
		graphics.drawRect(0, 60, 60, 67);
		graphics.drawString("\u58f0\u97f3\u8bbe\u7f6e", 6, 64, Graphics.TOP | Graphics.LEFT);
		// Divider between the two options, which sit above it at y 80 and below it at y 112.
		graphics.drawLine(8, 102, 52, 102);
		if (menuIndex == 0) {
			// 16711680 is 0xFF0000, so the selected option is red and the other white.
			graphics.setColor(16711680);
		} else {
			graphics.setColor(255, 255, 255);
		}
		graphics.drawString("\u5f00", 26, 80, Graphics.TOP | Graphics.LEFT);
		if (menuIndex == 1) {
			graphics.setColor(16711680);
		} else {
			graphics.setColor(255, 255, 255);
		}
		graphics.drawString("\u5173", 26, 112, Graphics.TOP | Graphics.LEFT);
	}

	private void drawBattleRecord(Graphics graphics) {
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		// Hero frame shifted by 240 px, showing sheet columns 240 to 255.
		graphics.setClip(28, 44, 16, 20);
		graphics.drawImage(heroImage, -212, 44, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(64, 24, 16, 16);
		// The three icons come from sheet offsets 32, 80 and 96 (clip x 64 minus image x), one per
		// stat row.
		graphics.drawImage(iconImage, 32, 24, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(64, 48, 16, 16);
		graphics.drawImage(iconImage, -16, 48, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(64, 72, 16, 16);
		graphics.drawImage(iconImage, -32, 72, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(52, 146, 236);
		graphics.setFont(font);
		graphics.drawString("\u6218  \u679c  \u8bb0  \u5f55", screenWidth / 2, 5, Graphics.TOP | Graphics.HCENTER);
		// Level, money and kills are left-aligned at x 88 beside their icons.
		graphics.drawString(new StringBuffer().append("").append(player.lifeFragments).toString(), 88, 27, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(new StringBuffer().append("").append(player.magicBooks).toString(), 88, 51, Graphics.TOP | Graphics.LEFT);
		// The shown kill count is the sum of the three kill counters.
		graphics.drawString(new StringBuffer().append("").append(player.souls[0] + player.souls[1] + player.souls[2]).toString(), 88, 76, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("\u5b58  \u50a8  \u8bb0  \u5f55", screenWidth / 2, 90, Graphics.TOP | Graphics.HCENTER);
		// Yes and No choices of the save prompt; the one matching menuIndex is drawn in dark red,
		// the other in blue.
		if (menuIndex == 0) {
			graphics.setColor(196, 6, 4);
		} else {
			graphics.setColor(52, 146, 236);
		}
		graphics.drawString("\u662f", screenWidth / 2 - 20, 110, Graphics.TOP | Graphics.HCENTER);
		if (menuIndex == 1) {
			graphics.setColor(196, 6, 4);
		} else {
			graphics.setColor(52, 146, 236);
		}
		graphics.drawString("\u5426", screenWidth / 2 + 20, 110, Graphics.TOP | Graphics.HCENTER);
	}

	// Intro story, scrolled upwards a little on every frame.
	private void drawStory(Graphics graphics) {
		// 21 lines, so the last one has index 20.
		String[] lines = {"\u5728\u6f2b\u957f\u7684\u5e74\u4ee3\u66f4\u8fed\u4e2d\uff0c",
				"\u9ed1\u6697\u4e4b\u738b\u88ab\u6c99\u7ea6\u5c14.\u5f17",
				"\u5c14\u65bd\u6cd5\u56da\u7981\u5728\u4ed6\u7684\u5c71\u8109",
				"\u76d1\u72f1\u4e2d\u3002\u4ed6\u6e34\u671b\u9003\u8131\uff0c",
				"\u5e76\u4e14\u628a\u6240\u6709\u4ece\u4ed6\u624b\u5fc3\u9003",
				"\u6389\u7684\u5bb6\u4f19\u5168\u90e8\u6740\u6389..",
				"\u7ec8\u4e8e\u6709\u4e00\u5929\uff0c\u4ed6\u9003\u8131\u4e86",
				"\u3002\u4ed6\u7684\u722a\u7259\u5728\u5927\u9646\u4e0a\u5f00",
				"\u59cb\u6697\u4e2d\u7834\u574f\u3001\u64cd\u7eb5\u5e76\u7528",
				"\u5176\u5b83\u65b9\u6cd5\u4fc3\u6210\u4ed6\u90aa\u6076\u7684", "\u613f\u671b\u3002",
				"\u4e00\u4e2a\u56fd\u738b\u7684\u5b69\u5b50\uff0c\u5b89\u7279",
				"\uff0c\u5bf9\u4e8e\u4ed6\u6765\u8bf4\uff0c\u5bab\u6bbf\u5916",
				"\u7684\u4e8b\u60c5\u4e00\u65e0\u6240\u77e5\u3002\u4f46\u662f",
				"\u5f53\u4ed6\u7684\u7236\u738b\u795e\u79d8\u5931\u8e2a\uff0c",
				"\u56fd\u5bb6\u53d8\u5f97\u9762\u76ee\u5168\u975e\u65f6\uff0c",
				"\u4f7f\u4ed6\u770b\u5230\u4e86\u6b63\u5728\u903c\u8fd1\u7684",
				"\u90aa\u6076\u3002\u5b89\u7279\u548c\u4ed6\u7684\u4f19\u4f34",
				"\u51b3\u5b9a\u51fa\u53d1\u53bb\u5bfb\u6c42\u62ef\u6551\u4e16",
				"\u754c\u7684\u529e\u6cd5\uff0c\u5bfb\u627e\u4ed6\u7684\u7236", "\u738b\u2026"};
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(52, 146, 236);
		graphics.setFont(font);
		for (int k = 0; k < lines.length; k++) {
			// Line k sits at scrollOffset plus 15k, so the whole block moves with the offset.
			graphics.drawString(lines[k], 5, scrollOffset + k * 15, Graphics.TOP | Graphics.LEFT);
		}
		// Moves 2 px per frame and stops exactly at -200 (from 0, after 100 frames), where the
		// last line rests at y -200 + 300 = 100.
		if (scrollOffset > -200) {
			scrollOffset -= 2;
		}
	}

	// Picks the speaker title and the line of the current dialog.
	private void drawDialog(Graphics graphics) {
		String blank = "";
		String blankName = "";
		String speaker;
		String line;
		// Index 1 takes two dialog entries, chosen by questDone, so indices 2 to 9 read one entry
		// further on: 2 reads 3, 6 reads 7, 9 reads 10.
		if (player.messageIndex == 0) {
			speaker = "\u6751\u6c11\uff1a";
			line = midlet.dialogTexts[0];
		} else if (player.messageIndex == 1) {
			speaker = "\u6751\u957f\uff1a";
			if (!player.questDone) {
				line = midlet.dialogTexts[1];
			} else {
				line = midlet.dialogTexts[2];
			}
		} else if (player.messageIndex == 2) {
			speaker = "\u6751\u6c11\uff1a";
			line = midlet.dialogTexts[3];
		} else if (player.messageIndex == 3) {
			speaker = "\u6751\u6c11\uff1a";
			line = midlet.dialogTexts[4];
		} else if (player.messageIndex >= 4 && player.messageIndex <= 8) {
			speaker = "\u6751\u6c11\uff1a";
			line = midlet.dialogTexts[player.messageIndex + 1];
		} else if (player.messageIndex == 9) {
			speaker = "\u6751\u6c11\uff1a";
			line = midlet.dialogTexts[10];
		} else if (player.messageIndex == 10) {
			speaker = "\u6751\u6c11\uff1a";
			// Index 10 shows a fixed row of dots instead of a dialogs entry.
			line = "...........";
		} else if (player.messageIndex == 15) {
			speaker = "\u6751\u6c11\uff1a";
			line = midlet.dialogTexts[16];
		} else {
			// Index 1 and index 14 each have their own speaker label; every other index shares one
			// label.
			if (player.messageIndex == 14) {
				speaker = "\u56fd\u738b\uff1a";
			} else {
				speaker = "\u6751\u6c11\uff1a";
			}
			// Indices 11 to 13, 14 and those above 15 read dialogs at their own index; index 15 is
			// the only case mapped to the next entry.
			line = midlet.dialogTexts[player.messageIndex];
		}
		// Passes the line before the speaker.
		drawTextBox(graphics, line, speaker);
	}

	private void drawHotspots(Graphics graphics) {
		// Every item is drawn each frame with no on-screen test; off-screen ones are simply
		// clipped away.
		for (int k = 0; k < hotspots.length; k++) {
			if (hotspots[k][2] < 3) {
				// Reset per item so a clip left by an earlier draw cannot cut the item off.
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.drawImage(hotspotImage, hotspots[k][0] + offsetX, hotspots[k][1] + offsetY, Graphics.TOP | Graphics.LEFT);
			} else {
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.drawImage(freedHotspotImage, hotspots[k][0] + offsetX, hotspots[k][1] + offsetY, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	// Magic animation: counts the timer down, shakes the view and flashes the screen;
	// when it ends, everything visible on screen takes the hit.
	private void drawMagic(Graphics graphics) {
		// With the timer at 0 the method draws nothing and changes nothing.
		if (player.effectCounter > 0) {
			// Decremented first, so every phase test below sees the new value.
			player.effectCounter--;
			// Falling phase: projectiles drop 3 px a frame, the view jolts 12 px down at 40, and
			// flash tiles from sheet offset 0 cover the screen at 40 to 42.
			if (player.effectCounter >= 40) {
				magicY += 3;
				if (player.effectCounter == 40) {
					offsetY += 12;
				}
				if (player.effectCounter >= 40 && player.effectCounter <= 42) {
					// The flash grid is 4 tiles of 32 px across (x 0 to 127) in three bands at y
					// 10, 50 and 90.
					for (int k = 0; k <= 3; k++) {
						graphics.setClip(k * 32, 10, 32, 32);
						graphics.drawImage(magicImages[1], k * 32, 10, Graphics.TOP | Graphics.LEFT);
						graphics.setClip(k * 32, 50, 32, 32);
						graphics.drawImage(magicImages[1], k * 32, 50, Graphics.TOP | Graphics.LEFT);
						graphics.setClip(k * 32, 90, 32, 32);
						graphics.drawImage(magicImages[1], k * 32, 90, Graphics.TOP | Graphics.LEFT);
					}
				}
			} else if (player.effectCounter > 20) {
				if (player.effectCounter == 39) {
					offsetY -= 12;
				}
				magicY -= 3;
				if (player.effectCounter >= 37 && player.effectCounter <= 39) {
					for (int k = 0; k <= 3; k++) {
						graphics.setClip(k * 32, 10, 32, 32);
						graphics.drawImage(magicImages[1], k * 32 - 32, 10, Graphics.TOP | Graphics.LEFT);
						graphics.setClip(k * 32, 50, 32, 32);
						graphics.drawImage(magicImages[1], k * 32 - 32, 50, Graphics.TOP | Graphics.LEFT);
						graphics.setClip(k * 32, 90, 32, 32);
						graphics.drawImage(magicImages[1], k * 32 - 32, 90, Graphics.TOP | Graphics.LEFT);
					}
				} else if (player.effectCounter >= 34 && player.effectCounter <= 36) {
					for (int k = 0; k <= 3; k++) {
						graphics.setClip(k * 32, 10, 32, 32);
						graphics.drawImage(magicImages[1], k * 32 - 64, 10, Graphics.TOP | Graphics.LEFT);
						graphics.setClip(k * 32, 50, 32, 32);
						graphics.drawImage(magicImages[1], k * 32 - 64, 50, Graphics.TOP | Graphics.LEFT);
						graphics.setClip(k * 32, 90, 32, 32);
						graphics.drawImage(magicImages[1], k * 32 - 64, 90, Graphics.TOP | Graphics.LEFT);
					}
				}
			} else {
				magicY += 3;
				if (player.effectCounter == 9) {
					offsetY += 12;
				} else if (player.effectCounter == 7) {
					offsetY -= 12;
				}
				if (player.effectCounter >= 7 && player.effectCounter <= 9) {
					for (int k = 0; k <= 3; k++) {
						graphics.setClip(k * 32, 10, 32, 32);
						graphics.drawImage(magicImages[1], k * 32, 10, Graphics.TOP | Graphics.LEFT);
						graphics.setClip(k * 32, 50, 32, 32);
						graphics.drawImage(magicImages[1], k * 32, 50, Graphics.TOP | Graphics.LEFT);
						graphics.setClip(k * 32, 90, 32, 32);
						graphics.drawImage(magicImages[1], k * 32, 90, Graphics.TOP | Graphics.LEFT);
					}
				} else if (player.effectCounter >= 4 && player.effectCounter <= 6) {
					for (int k = 0; k <= 3; k++) {
						graphics.setClip(k * 32, 10, 32, 32);
						graphics.drawImage(magicImages[1], k * 32 - 32, 10, Graphics.TOP | Graphics.LEFT);
						graphics.setClip(k * 32, 50, 32, 32);
						graphics.drawImage(magicImages[1], k * 32 - 32, 50, Graphics.TOP | Graphics.LEFT);
						graphics.setClip(k * 32, 90, 32, 32);
						graphics.drawImage(magicImages[1], k * 32 - 32, 90, Graphics.TOP | Graphics.LEFT);
					}
				} else if (player.effectCounter >= 1 && player.effectCounter <= 3) {
					for (int k = 0; k <= 3; k++) {
						graphics.setClip(k * 32, 10, 32, 32);
						graphics.drawImage(magicImages[1], k * 32 - 64, 10, Graphics.TOP | Graphics.LEFT);
						graphics.setClip(k * 32, 50, 32, 32);
						graphics.drawImage(magicImages[1], k * 32 - 64, 50, Graphics.TOP | Graphics.LEFT);
						graphics.setClip(k * 32, 90, 32, 32);
						graphics.drawImage(magicImages[1], k * 32 - 64, 90, Graphics.TOP | Graphics.LEFT);
					}
				}
				// Last frame: everything overlapping the screen is hit with the spell's type
				// before the animation state is cleared.
				if (player.effectCounter == 0) {
					magicY = 0;
					scrollOffset = 0;
					for (int k = 0; k < enemies.length; k++) {
						// Each test uses that kind's sprite size (enemies 16 by 20, followers 16
						// by 18, ghosts 16 by 16, guardians 20 by 20, boss 32 by 37); an enemy
						// at screen x -10 still counts because -10 + 16 > 0.
						if (!enemies[k].dead && (enemies[k].lifetime > 0 && (enemies[k].posX + offsetX + 16 > 0 && enemies[k].posX + offsetX < screenWidth
								&& enemies[k].posY + offsetY + 20 > 0 && enemies[k].posY + offsetY < screenHeight))) {
							enemies[k].dropSoul(player.element);
						}
					}
					if (followers != null) {
						for (int k = 0; k < followers.length; k++) {
							if (!followers[k].dead && (followers[k].posX + offsetX + 16 > 0 && followers[k].posX + offsetX < screenWidth
									&& followers[k].posY + offsetY + 18 > 0 && followers[k].posY + offsetY < screenHeight)) {
								followers[k].dropSoul(player.element);
							}
						}
					}
					if (ghosts != null) {
						for (int k = 0; k < ghosts.length; k++) {
							if (!ghosts[k].dead && (ghosts[k].posX + offsetX + 16 > 0 && ghosts[k].posX + offsetX < screenWidth
									&& ghosts[k].posY + offsetY + 16 > 0 && ghosts[k].posY + offsetY < screenHeight)) {
								ghosts[k].dropSoul(player.element);
							}
						}
					}
					if (guardians != null) {
						for (int k = 0; k < guardians.length; k++) {
							if (!guardians[k].dead && (guardians[k].lifetime > 0 && (guardians[k].posX + offsetX + 20 > 0 && guardians[k].posX + offsetX < screenWidth
									&& guardians[k].posY + offsetY + 20 > 0 && guardians[k].posY + offsetY < screenHeight))) {
								guardians[k].dropSoul(player.element);
							}
						}
					}
					if (player.element == 0) {
						// Only magic type 0 affects boxes, and only those whose index 3 is 150
						// and that lie on screen.
						for (int k = 0; k < boxes.length; k++) {
							if (boxes[k][3] == 150 && (boxes[k][0] + offsetX + 16 > 0 && boxes[k][0] + offsetX < screenWidth
									&& boxes[k][1] + offsetY + 16 > 0 && boxes[k][1] + offsetY < screenHeight)) {
								// Row is (y + 640 - screenHeight) / 16 and column is (x + 640 -
								// screenWidth) / 16; on a 128 by 128 screen a block at world (0,
								// 0) maps to map[32][32], whose value drops by 100.
								ElementMidlet.tileMap[(boxes[k][1] + (640 - screenHeight)) / 16][(boxes[k][0] + 640 - screenWidth) / 16] -= 100;
							}
						}
					}
					if (boss != null && (!boss.dead
							&& (boss.posX + offsetX + 32 > 0 && boss.posX + offsetX < screenWidth && boss.posY + offsetY + 37 > 0 && boss.posY + offsetY < screenHeight))) {
						// Boss damage is the player's attack at the current level minus the boss's
						// defense for the spell's element.
						boss.health -= player.attackDamage[player.attackForm] - boss.resistances[player.attackElement];
						if (boss.health <= 0) {
							boss.dead = true;
						}
					}
					// The return below is needed because the projectile draws after it would
					// dereference the now null array.
					magicImages[0] = null;
					magicImages[1] = null;
					magicImages = null;
					state = 7;
					return;
				}
			}
			// Restores the full clip after the flash tiles, then draws three projectiles in a
			// triangle: one at (magicX, magicY) and two 35 px lower, 25 px left and 30 px right.
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawImage(magicImages[0], magicX, magicY, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(magicImages[0], magicX - 25, magicY + 35, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(magicImages[0], magicX + 30, magicY + 35, Graphics.TOP | Graphics.LEFT);
		}
	}

	// Victory screen: types the closing text out, then deletes the save and goes back.
	private void drawEnding(Graphics graphics) {
		graphics.setFont(this.font);
		String blank = "";
		String story = "\u9ed1\u6697\u4e4b\u738b\u53c8\u88ab\u56da\u7981\u5728\u62c9\u96c5\u5c71\u7684\u5c71\u8109\u91cc\uff0c\u4e16\u754c\u7ec8\u4e8e\u6062\u590d\u4e86\u5b83\u672c\u6765\u7684\u9762\u76ee\u3002\u5b89\u8be6\u5e73\u9759\u7684\u751f\u6d3b\u53c8\u5f00\u59cb\u4e86\u4e00\u5929\u53c8\u4e00\u5929\u7684\u91cd\u590d......";
		// One character is revealed every fourth tick, when ticks modulo 4 equals 3.
		if (midlet.frameCounter % 4 == 3) {
			if (textProgress < story.length() - 1) {
				textProgress++;
			}
			// The end is reached in the same tick as the last increment, so the screen returns
			// before drawing that frame.
			if (textProgress == story.length() - 1) {
				try {
					RecordStore.deleteRecordStore("sot001");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				state = 1;
				return;
			}
		}
		// Shows the current group of 8 characters up to the revealed one, for example textProgress
		// 19 gives substring(16, 20), so the text types out 8 characters at a time and then
		// clears.
		String shown = story.substring(textProgress / 8 * 8, textProgress + 1);
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(52, 146, 236);
		graphics.setFont(this.font);
		graphics.drawString("\u6e38 \u620f \u80dc \u5229", screenWidth / 2, 20, Graphics.TOP | Graphics.HCENTER);
		graphics.setColor(52, 146, 236);
		graphics.drawString(shown, 15, screenHeight - 30, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(screenWidth / 2 - 8, 55, 16, 20);
		// Hero frame taken from sheet offset 240, the same columns as on the battle record screen.
		graphics.drawImage(heroImage, screenWidth / 2 - 240 - 8, 55, Graphics.TOP | Graphics.LEFT);
	}
}
