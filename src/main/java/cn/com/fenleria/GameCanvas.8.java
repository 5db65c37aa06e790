/*
 * Draws one frame of a scrolling 40x40 tile map, 16 pixels per tile, then the fixed sprites of the
 * current level and the player's slot overlays. Every map position becomes a screen position by
 * adding -640 plus the screen size plus offsetX/offsetY, so the scroll offsets are the only camera
 * state. The level field picks one of five drawing branches, and each gives the images array its
 * own meaning. Some branches also write to the shared ElementMidlet.tileMap or to collected and
 * player.timer, so painting changes game state. drawEffects and drawItems run last, after the slot
 * overlays.
 */
package cn.com.fenleria;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas {

	/**
	 * Screen height in pixels. Because rows are drawn at -640 + screenHeight + offsetY + row * 16,
	 * an offsetY of 0 puts the map's bottom edge on the screen's bottom edge.
	 */
	private int screenHeight;
	/**
	 * Screen width in pixels, used like screenHeight. With offsetX 0 on a 176-wide screen, column
	 * 39 lands at -640 + 176 + 624 = 160, so the last column fills x 160 to 175.
	 */
	private int screenWidth;
	/**
	 * Sprite sheets whose meaning depends on level. Index 0 is the floor tile on every level but
	 * 2, where it is a strip of 16-pixel frames. Index 1 is a frame strip on levels 0, 1 and 4 and
	 * a single sprite on levels 2 and 3.
	 */
	private Image[] images;
	private boolean active;
	private Image overlayImage;
	public int total;
	/**
	 * Pickups counted on level 0 only, from 0 up to 3. Reaching 3 switches the origin sprite to
	 * its second frame and takes 50 off the tile under it.
	 */
	private int collected;
	/**
	 * Two-frame, 16-pixel-wide sheet drawn over player slot cells. The frame is picked by shifting
	 * the image left by 0 or 16 inside a 16x16 clip.
	 */
	private Image bufferImage;
	private Image frameImage;
	ElementMidlet midlet;
	/**
	 * Supplies posX/posY for the visible tile window, x, y, visible and action for the level-0
	 * pickup test, timer, which the pickup resets, and slotStates for the overlays.
	 */
	public Player player;
	private int state;
	/**
	 * Chooses the drawing branch in drawScene. Only the values 0 to 4 draw anything
	 * level-specific.
	 */
	public int level;
	/**
	 * Pickup position in the same frame as player.posX: the map column is (origin_X + 640 -
	 * screenWidth) / 16, and the sprite is drawn at origin_X + offsetX.
	 */
	private int origin_X;
	private int origin_Y;
	/**
	 * Drives the blinking in drawScene: selected tiles swap frames when frameCounter % 4 is 2 or
	 * 3, and slot overlays when frameCounter % 5 is 3 or 4. drawScene only reads it.
	 */
	private int frameCounter = 0;
	/**
	 * Compared with the full tileMap value, so a tile blinks only if its +50 or +100 part matches
	 * too. The slot overlays use it directly as a frame number.
	 */
	private int selectedTile;
	/**
	 * Horizontal scroll in pixels, added to every map x coordinate. Only its sign affects which
	 * tile columns drawScene walks.
	 */
	private int offsetX;
	private int offsetY;


	/**
	 * Paints the map window around the player, the level's fixed sprites, the player slot overlays
	 * and then effects and items. It leaves the clip on the 640x640 map rectangle, and on level 0
	 * or 3 it may also change game state in tileMap, collected and player.timer.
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
			// origin_X/origin_Y. The clip keeps only one frame visible.
			graphics.setClip(origin_X + offsetX - 4, origin_Y + offsetY - 3, 24, 22);
			// Frame 0 until three pickups are counted.
			if (collected < 3) {
				graphics.drawImage(this.images[3], origin_X + offsetX - 4, origin_Y + offsetY - 3,
								Graphics.TOP | Graphics.LEFT);
			} else {
				// Shifting by 24 shows the second 24-pixel frame once collected reaches 3.
				graphics.drawImage(this.images[3], origin_X + offsetX - 4 - 24,
								origin_Y + offsetY - 3, Graphics.TOP | Graphics.LEFT);

			}
			// The pickup test runs inside painting. Every call in which the player is visible, has
			// action 0 and passes isWithin adds one to collected.
			if (collected < 3) {
				if (player.visible && (player.action == 0)) {
					// Both points are moved 8 pixels in from their top-left corners, and 16, 16
					// are passed as the last two arguments.
					if (isWithin(player.x + 8, player.y + 8, origin_X + 8, origin_Y + 8,
									16, 16)) {
						// Resetting player.timer is the only change made to the player here.
						collected++;
						player.timer = 0;


						// On the third pickup, the tile under origin_X/origin_Y is converted back
						// to a map row and column and lowered by 50. This runs once, because the
						// enclosing collected < 3 test then fails.
						if (collected == 3) {
							// A full-screen origin gives map row (origin_Y + 640 - screenHeight) /
							// 16 and column (origin_X + 640 - screenWidth) / 16, the inverse of
							// the drawing formula.
							ElementMidlet.tileMap[(origin_Y + 640 - this.screenHeight) / 16][(origin_X + 640 - this.screenWidth) / 16] -= 50;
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
		// Slot overlays are drawn only on levels 0, 3 and 4. Each slotStates row holds a column, a
		// row and a counter that picks what is drawn.
		if ((level == 0) || (level == 3) || (level == 4)) {
			for (int duoTa = 0; duoTa < player.slotStates.length; duoTa++) {
				// A counter above 30 shows the first bufferImage frame steadily.
				if (player.slotStates[duoTa][2] > 30) {
					graphics.setClip(-640 + this.screenWidth + player.slotStates[duoTa][0] * 16
									+ offsetX, -640 + this.screenHeight + player.slotStates[duoTa][1] * 16 + offsetY, 16, 16);
					graphics.drawImage(this.bufferImage, -640 + this.screenWidth
									+ player.slotStates[duoTa][0] * 16 + offsetX,
									-640 + this.screenHeight + player.slotStates[duoTa][1] * 16 + offsetY, Graphics.TOP | Graphics.LEFT);
				}
				else if (player.slotStates[duoTa][2] > 1) {
					// Counters 2 to 30 blink. The cell shows bufferImage for 3 of every 5 values
					// of frameCounter and the level's tile frame for the other 2.
					graphics.setClip(-640 + this.screenWidth + player.slotStates[duoTa][0] * 16
									+ offsetX, -640 + this.screenHeight + player.slotStates[duoTa][1] * 16 + offsetY, 16, 16);
					// frameCounter % 5 values 0, 1 and 2 show bufferImage, and 3 and 4 fall
					// through to the tile frame.
					if (this.frameCounter % 5 < 3) {
						graphics.drawImage(this.bufferImage, -640 + this.screenWidth
										+ player.slotStates[duoTa][0] * 16 + offsetX,
										-640 + this.screenHeight + player.slotStates[duoTa][1] * 16 + offsetY,
										Graphics.TOP | Graphics.LEFT);

					} else if (level == 0 || level == 4) {
						// Levels 0 and 4 take frame selectedTile - 1 from images[1], the same
						// shift the map pass uses for that id.
						graphics.drawImage(this.images[1], -640 + this.screenWidth
										+ player.slotStates[duoTa][0] * 16 + offsetX - (selectedTile - 1) * 16,
										-640 + this.screenHeight + player.slotStates[duoTa][1] * 16 + offsetY,
										Graphics.TOP | Graphics.LEFT);
					} else if (level == 3) {
						graphics.setClip(-640 + this.screenWidth + player.slotStates[duoTa][0] * 16
										+ offsetX, -640 + this.screenHeight
										+ player.slotStates[duoTa][1] * 16 + offsetY, 16, 16);
						// Level 3 takes the frame from images[3] with the id offset by 3, to match
						// the level-3 strip pass.
						graphics.drawImage(this.images[3], -640 + this.screenWidth
										+ player.slotStates[duoTa][0] * 16 + offsetX - (selectedTile - 3) * 16,
										-640 + this.screenHeight + player.slotStates[duoTa][1] * 16 + offsetY,
										Graphics.TOP | Graphics.LEFT);
					}
				}
				else if (player.slotStates[duoTa][2] == 1) {
					// A counter of exactly 1 shows bufferImage's second frame (shifted 16 left). A
					// counter of 0 or below draws nothing.
					graphics.setClip(-640 + this.screenWidth + player.slotStates[duoTa][0] * 16
									+ offsetX, -640 + this.screenHeight + player.slotStates[duoTa][1] * 16 + offsetY, 16, 16);
					graphics.drawImage(this.bufferImage, -640 + this.screenWidth
									+ player.slotStates[duoTa][0] * 16 + offsetX - 16, -640 + this.screenHeight
									+ player.slotStates[duoTa][1] * 16 + offsetY, Graphics.TOP | Graphics.LEFT);
				}
				// Reset after every slot so the next slot, or the calls below, does not inherit a
				// 16x16 clip.
				graphics.setClip(-640 + screenWidth, -640 + screenHeight, 640, 640);
			}
		}
		// Effects and items are drawn after the tiles, sprites and slot overlays, so they appear
		// on top of all of them.
		drawEffects(graphics);
		drawItems(graphics);
		// Leaves the Graphics clip on the 640x640 map rectangle for whatever the caller draws
		// next.
		graphics.setClip(-640 + screenWidth, -640 + screenHeight, 640, 640);
	}

}
