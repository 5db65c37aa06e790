/*
 * Runs one game frame for each repaint. In state 7, paint first advances scrolling, game logic and
 * the enemy groups, then draws the scene, the enemies, the player sprite with its attack sprite
 * and the overlay for the current state. Four enemy arrays and an optional boss share the player
 * and the screen offsets originX/cameraY. Each group's update tests contact through
 * collideWithPlayer and the player's hits through checkPlayerAttack. A defeated enemy leaves a
 * pickup that lasts a short time, and once it leaves the screen it is re-armed with setType.
 * Hidden boxes reveal items when the tile over them is gone.
 */
package cn.com.fenleria;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas
{
	// each box: x, y, item kind, countdown (>= 200 while still hidden in a tile)
	private int[][] boxes;

	private Image bufferImage;
	private Image backBuffer;
	private Image hudImage;
	private Image item2Image;

	private Image characterImage;
	private Image brickImage;
	private Image backImage;
	private Image coinImage;

	private Image cloudImage;
	private Image explosionImage;
	private Image backgroundImage;
	private Image cursorImage;

	private Image[] images;

	private Follower[] bullets;
	private Ghost[] items;
	private Projectile[] enemies;

	private Player2[] bosses;

	/**
	 * Updated only on level 4 and only while non-null; it is created after 300 midlet frames
	 * without one and set back to null when its timer runs out.
	 */
	private ExplosionEffect boss;
	/**
	 * Loaded together with the boss and cleared element by element when the boss is removed, so
	 * the images can be collected.
	 */
	private Image[] bossFrames;

	/**
	 * originX and cameraY are added to world positions to give screen positions, for example posX
	 * + originX for x and posY + cameraY for y.
	 */
	private int cameraY;
	private int originX;
	private int cameraX;

	private int playerX;
	private int frameCount;

	private int baseY;

	private int counter;
	private int count;

	/**
	 * Drives blink and bob phases through checks such as % 3 and % 6, so it must never go
	 * negative.
	 */
	private int frameCounter = 0;

	private int screenWidth;
	private int screenHeight;

	private boolean paused;

	ElementMidlet midlet;
	public Player player;

	public int state;

	public int level;

	/**
	 * Game logic runs inside paint, and only in state 7, so the logic speed follows the repaint
	 * rate. Updating before drawing means each frame shows positions from this tick.
	 */
	protected void paint(final Graphics graphics) {
		// Used only for the drawImage calls that pass 8192, which DirectGraphics treats as a
		// horizontal flip, to mirror the character.
		final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
		if (this.state == 7) {
			this.updateScroll();
			this.updateGame();
			this.updateEnemies();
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
		this.drawSoldiers(graphics);
		this.drawBullets(graphics);
		this.drawItems2(graphics);
		this.drawMonsters(graphics);
		if (this.state != 18 && this.state != 22) {
			// The attack sprite goes behind the player when its y (stepTry) is at most posY + 16.
			// Otherwise it is drawn after the player further down, giving a simple depth order.
			if (this.player.flagGoto && this.player.stepTry <= this.player.posY + 16) {
				if (this.player.stepCase == 0) {
					this.drawPlayerImage(graphics, this.backBuffer, 16, 16);
				}
				else if (this.player.stepCase == 1) {
					this.drawPlayerImage(graphics, this.hudImage, 16, 16);
				}
				else if (this.player.stepCase == 2) {
					this.drawPlayerImage(graphics, this.item2Image, 16, 16);
				}
			}
			if (this.player.stepQ != 9) {
				if (this.player.flagIf) {
					if (this.frameCounter % 6 < 3) {
						// The 16x12 clip shows a single 16-pixel frame from the strip, chosen by
						// stepB. The overlay sits 12 or 10 pixels above the head and bobs by 2
						// pixels every 3 frames.
						graphics.setClip(this.player.posX + this.originX, this.player.posY - 12 + this.cameraY, 16, 12);
						graphics.drawImage(this.backgroundImage, this.originX + this.player.posX - this.player.stepB * 16, this.cameraY + this.player.posY - 12, 4 | 0x10);
					}
					else {
						graphics.setClip(this.player.posX + this.originX, this.player.posY - 10 + this.cameraY, 16, 12);
						graphics.drawImage(this.backgroundImage, this.originX + this.player.posX - this.player.stepB * 16, this.cameraY + this.player.posY - 10, 4 | 0x10);
					}
				}
				if (this.player.stepK > 0) {
					// blink while recovering from a hit
					if (this.frameCounter % 3 < 2) {
						graphics.setClip(this.player.posX + this.originX, this.player.posY + this.cameraY, 16, 20);
						// A stepF of 2 or less draws the strip as it is, and larger values draw it
						// mirrored. stepV picks the 16-pixel column.
						if (this.player.stepF <= 2) {
							graphics.drawImage(this.characterImage, this.originX + this.player.posX - this.player.stepV * 16, this.cameraY + this.player.posY, 4 | 0x10);
						}
						else {
							directGraphics.drawImage(this.characterImage, this.originX + this.player.posX - this.player.stepV * 16, this.cameraY + this.player.posY, 4 | 0x10, 8192);
						}
					}
				}
				else {
					graphics.setClip(this.player.posX + this.originX, this.player.posY + this.cameraY, 16, 20);
					if (this.player.stepF <= 2) {
						graphics.drawImage(this.characterImage, this.originX + this.player.posX - this.player.stepV * 16, this.cameraY + this.player.posY, 4 | 0x10);
					}
					else {
						directGraphics.drawImage(this.characterImage, this.originX + this.player.posX - this.player.stepV * 16, this.cameraY + this.player.posY, 4 | 0x10, 8192);
					}
				}
				// The effect is 40x48, centred on the 16x20 sprite by the -12 offsets. stepE % 2
				// moves the strip by 0 or 40 pixels, so it alternates between two frames as stepE
				// counts.
				if (this.player.stepE > 0) {
					graphics.setClip(this.player.posX - 12 + this.originX, this.player.posY - 12 + this.cameraY, 40, 48);
					graphics.drawImage(this.explosionImage, this.originX + this.player.posX - 12 - this.player.stepE % 2 * 40, this.cameraY + this.player.posY - 12, 4 | 0x10);
				}
			}
			else if (this.player.stepQ == 9) {
				// While stepG is 59 or 58, only the sprite's top 10 rows are drawn, shifted down
				// by 10. At 57 or 56 only 6 rows are drawn, shifted by 14, so the character
				// appears to sink.
				if (this.player.stepG == 59 || this.player.stepG == 58) {
					graphics.setClip(this.player.posX + this.originX, this.player.posY + 10 + this.cameraY, 16, 10);
					if (this.player.stepF <= 2) {
						graphics.drawImage(this.characterImage, this.player.posX + this.originX - this.player.stepV * 16, this.player.posY + 10 + this.cameraY, 4 | 0x10);
					}
					else {
						directGraphics.drawImage(this.characterImage, this.player.posX + this.originX - this.player.stepV * 16, this.player.posY + 10 + this.cameraY, 4 | 0x10, 8192);
					}
				}
				else if (this.player.stepG == 57 || this.player.stepG == 56) {
					graphics.setClip(this.player.posX + this.originX, this.player.posY + 14 + this.cameraY, 16, 6);
					if (this.player.stepF <= 2) {
						graphics.drawImage(this.characterImage, this.player.posX + this.originX - this.player.stepV * 16, this.player.posY + 14 + this.cameraY, 4 | 0x10);
					}
					else {
						directGraphics.drawImage(this.characterImage, this.player.posX + this.originX - this.player.stepV * 16, this.player.posY + 14 + this.cameraY, 4 | 0x10, 8192);
					}
				}
				else if (this.level == 2) {
					graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
					graphics.drawImage(this.images[3], this.player.posX + this.originX, this.player.posY + this.cameraY, 4 | 0x10);
				}
			}
		}
		// The clip is reset here because the sprite clips above would otherwise cut off everything
		// drawn later.
		graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		// This is the other half of the depth test above: an attack sprite below posY + 16 is
		// drawn over the player.
		if (this.player.flagGoto && this.player.stepTry > this.player.posY + 16) {
			if (this.player.stepCase == 0) {
				this.drawPlayerImage(graphics, this.backBuffer, 16, 16);
			}
			else if (this.player.stepCase == 1) {
				this.drawPlayerImage(graphics, this.hudImage, 16, 16);
			}
			else if (this.player.stepCase == 2) {
				this.drawPlayerImage(graphics, this.item2Image, 16, 16);
			}
		}
		graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		if (this.state == 7) {
			this.drawStats(graphics);
			this.drawHud(graphics);
			if (this.player.stepQ == 11) {
				this.drawDialogue(graphics);
			}
			// Anchor 4 | 0x20 pins the image's bottom-left corner to the bottom of the screen. The
			// image is hidden on 1 of every 6 frames.
			if (this.frameCounter % 6 < 5) {
				graphics.drawImage(this.brickImage, 0, this.screenHeight, 4 | 0x20);
			}
		}
		else if (this.state == 10) {
			this.drawTransition(graphics);
		}
		else if (this.state == 16) {
			this.drawStory(graphics);
		}
		else if (this.state == 17) {
			this.drawRecordScreen(graphics);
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
			this.drawSoundMenu(graphics);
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
			// Damage applies only when stepK, stepE and stepG are all zero. Setting stepK to 10
			// starts the blink countdown that makes the player immune until it ends. The method
			// still returns true on contact when no damage is taken.
			if (this.player.stepK == 0 && this.player.stepE == 0 && this.player.stepG == 0) {
				final Player player = this.player;
				--player.speed;
				this.player.stepK = 10;
				if (!this.player.flagGoto) {
					this.player.stepD = 0;
				}
			}
			return true;
		}
		return false;
	}
	// returns whether the player's current attack hits the given area
	private boolean checkPlayerAttack(final int x, final int y, final int width, final int height) {
		// A hit can land only while flagGoto is set and stepD is above 1. Every hit sets stepD to
		// 1, so one attack hits at most once until stepD is raised again.
		if (this.player.flagGoto) {
			if (this.player.stepD > 1) {
				// With attack form 0, the point (stepByte + 8, stepTry + 8) is tested against the
				// caller's area.
				if (this.player.stepE2 == 0) {
					if (this.isWithin(this.player.stepByte + 8, this.player.stepTry + 8, x, y, width, height)) {
						this.player.stepD = 1;
						return true;
					}
					return false;
				}
				else if (this.player.stepE2 == 1) {
					if (this.player.stepH == 0) {
						if (this.isWithin(this.player.stepByte + 8, this.player.stepTry, x, y, 24, 24)) {
							this.player.stepD = 1;
							return true;
						}
					}
					else if (this.player.stepH == 1) {
						if (this.isWithin(this.player.stepByte + 8, this.player.stepTry + 16, x, y, 24, 24)) {
							this.player.stepD = 1;
							return true;
						}
					}
					else if (this.player.stepH == 2) {
						if (this.isWithin(this.player.stepByte, this.player.stepTry + 8, x, y, 24, 24)) {
							this.player.stepD = 1;
							return true;
						}
					}
					else if (this.player.stepH == 3) {
						if (this.isWithin(this.player.stepByte + 16, this.player.stepTry + 8, x, y, 24, 24)) {
							this.player.stepD = 1;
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
		this.player.flagL = false;
		this.player.flagB = false;
		this.player.flagX = false;
		this.player.flagU = false;
		this.player.flagLong = false;
		this.player.flagGoto = false;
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
						// Kind 0 raises thresholds[0] by 20 and thresholds[1] by 80 in total, and
						// starts the 8-step effect counted by stepE.
						if (this.boxes[i][2] == 0) {
							final int[] thresholds = this.player.thresholds;
							final int n = 0;
							thresholds[n] += 20;
							final int[] thresholds2 = this.player.thresholds;
							final int n2 = 1;
							thresholds2[n2] += 30;
							final int[] thresholds3 = this.player.thresholds;
							final int n3 = 1;
							thresholds3[n3] += 50;
							this.player.stepE = 8;
						}
						else if (this.boxes[i][2] == 1 || this.boxes[i][2] == 2) {
							final Player player = this.player;
							++player.stepR;
							if (this.player.stepR >= 3) {
								final Player player2 = this.player;
								player2.stepR -= 3;
								final Player player3 = this.player;
								++player3.baseSpeed;
							}
						}
						else if (this.boxes[i][2] == 3) {
							if (this.player.speed < 6) {
								final Player player4 = this.player;
								++player4.speed;
							}
						}
						else if (this.boxes[i][2] == 5) {
							final Player player5 = this.player;
							++player5.stepA;
						}
						// Set to 1 so that the decrement below takes it to 0, which ends the box
						// for good.
						this.boxes[i][3] = 1;
					}
					final int[] array = this.boxes[i];
					final int n4 = 3;
					--array[n4];
				}
			}
		}
	}
	private void updateBoss() {
		if (this.boss != null) {
			if (!this.boss.done) {
				// The boss tracks the player's x and holds at the top of the view (-cameraY),
				// bobbing 4 pixels every 3 midlet frames.
				this.boss.posX = this.player.posX;
				if (this.midlet.frameCounter % 6 < 3) {
					this.boss.posY = -this.cameraY;
				}
				else {
					this.boss.posY = -this.cameraY + 4;
				}
				this.boss.updateFrame();
				this.boss.tick();
				// Its parts can hurt the player only while timer is above 40 and frameTimer is
				// below 70. The extra area at fallY/baseY is active only while timer is also below
				// 50.
				if (this.boss.timer > 40 && this.boss.frameTimer < 70) {
					for (int i = 0; i < this.boss.points.length; ++i) {
						this.collideWithPlayer(this.boss.points[i][0] + 4, this.boss.points[i][1] + 4, 8, 10);
					}
					if (this.boss.timer < 50) {
						this.collideWithPlayer(this.boss.fallY + 24, this.boss.baseY + 16, 18, 18);
					}
				}
				if (this.checkPlayerAttack(this.boss.posX + 16, this.boss.posY + 20, 20, 20)) {
					final ExplosionEffect boss = this.boss;
					// Each hit takes the attack form's threshold minus the boss's cost for the
					// current stepCase.
					boss.health -= this.player.thresholds[this.player.stepE2] - this.boss.costs[this.player.stepCase];
					if (this.boss.health <= 0) {
						this.boss.done = true;
					}
				}
				// When timer reaches 0, the boss stays with its timer reset to 80 if player.flagF
				// is set. Otherwise it and its frames are dropped.
				if (this.boss.timer == 0) {
					if (!this.player.flagF) {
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
	private void updateEnemies() {
		if (this.enemies != null) {
			this.updateMonsters2();
		}
		if (this.bullets != null) {
			this.updateWalkers();
		}
		if (this.items != null) {
			this.updateTurrets();
		}
		if (this.bosses != null) {
			this.updateMonsters();
		}
		if (this.level == 4) {
			this.updateBoss();
		}
	}
	private void updateMonsters2() {
		for (int i = 0; i < this.enemies.length; ++i) {
			if (!this.enemies[i].dead) {
				if (this.enemies[i].delay > 0) {
					final Projectile projectile = this.enemies[i];
					--projectile.delay;
				}
				// jump to the other spot and turn toward the player once it is near
				if (this.enemies[i].lifetime == 0 && this.isWithin(this.enemies[i].posX, this.enemies[i].posY, this.player.posX, this.player.posY, 80, 80)) {
					this.enemies[i].lifetime = 40;
					if (this.enemies[i].padding == 0) {
						this.enemies[i].posX = this.enemies[i].hitRects[0];
						this.enemies[i].posY = this.enemies[i].hitRects[1];
						this.enemies[i].padding = 1;
					}
					else {
						this.enemies[i].posX = this.enemies[i].hitRects[2];
						this.enemies[i].posY = this.enemies[i].hitRects[3];
						this.enemies[i].padding = 0;
					}
					this.enemies[i].direction = this.enemies[i].facingTo(this.player.posX, this.player.posY);
				}
				// The countdown is decremented before the phase tests, so a fresh 40 is first seen
				// as 39. It then runs through poses at 39-37, 36-35 and 34-33, with
				// configureByDirection once at 33, moves at 32-3 and holds a pose at 2-0.
				if (this.enemies[i].lifetime > 0) {
					final Projectile projectile2 = this.enemies[i];
					--projectile2.lifetime;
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
				// The enemy can be hit only while it is acting. type acts as hit points, reduced
				// by the threshold minus its resistance for stepCase, and reaching 0 or less calls
				// spawn.
				if (this.enemies[i].lifetime > 0 && this.checkPlayerAttack(this.enemies[i].posX + 8, this.enemies[i].posY + 10, 10, 10)) {
					this.enemies[i].delay = 10;
					this.enemies[i].type -= this.player.thresholds[this.player.stepE2] - this.enemies[i].speeds[this.player.stepCase];
					if (this.enemies[i].type <= 0) {
						this.enemies[i].spawn(this.player.stepCase);
						this.enemies[i].delay = 0;
					}
				}
			}
			else if (this.enemies[i].lifetime > 0) {
				// the dropped item can be picked up while it lasts
				final Projectile projectile4 = this.enemies[i];
				--projectile4.lifetime;
				if (this.isWithin(this.enemies[i].posX + 8, this.enemies[i].posY + 8, this.player.posX + 8, this.player.posY + 10, 8, 10)) {
					// A pickup adds to the player's moveTimers entry for its code, capped at 10.
					// Setting lifetime to 0 removes it.
					if (this.player.moveTimers[this.enemies[i].code] < 10) {
						final int[] moveTimers = this.player.moveTimers;
						final int code = this.enemies[i].code;
						++moveTimers[code];
					}
					this.enemies[i].lifetime = 0;
				}
			}
			else if (this.enemies[i].posX + this.originX + 16 <= 0 || this.enemies[i].posX + this.originX >= this.screenWidth || this.enemies[i].posY + this.cameraY + 20 <= 0 || this.enemies[i].posY + this.cameraY >= this.screenHeight) {
				if (this.level < 2) {
					this.enemies[i].setType(120);
				}
				else {
					this.enemies[i].setType(240);
				}
			}
		}
	}
	private void updateWalkers() {
		for (int i = 0; i < this.bullets.length; ++i) {
			if (!this.bullets[i].dead) {
				// A walker moves only while the player is within the 60 by 60 range. Its frame
				// toggles every 3 midlet frames.
				this.bullets[i].moving = this.isWithin(this.bullets[i].posX, this.bullets[i].posY, this.player.posX, this.player.posY, 60, 60);
				if (this.bullets[i].moving) {
					this.bullets[i].follow(this.player.posX, this.player.posY, this.midlet);
					if (this.midlet.frameCounter % 6 < 3) {
						this.bullets[i].frame = 0;
					}
					else {
						this.bullets[i].frame = 1;
					}
					// Attacks with stepCase 0 never damage walkers.
					if (this.checkPlayerAttack(this.bullets[i].posX + 8, this.bullets[i].posY + 9, 8, 10) && this.player.stepCase != 0) {
						this.bullets[i].type -= this.player.thresholds[this.player.stepE2] - this.bullets[i].speeds[this.player.stepCase];
						this.bullets[i].delay = 10;
						if (this.bullets[i].type <= 0) {
							this.bullets[i].spawn(this.player.stepCase);
							this.bullets[i].delay = 0;
						}
					}
					// called for the damage it deals to the player
					if (this.collideWithPlayer(this.bullets[i].posX + 8, this.bullets[i].posY + 12, 8, 12)) {}
					// The hit delay counts down only while the walker is moving and is cleared
					// once the player leaves its range.
					if (this.bullets[i].delay <= 0) {
						continue;
					}
					final Follower follower = this.bullets[i];
					--follower.delay;
				}
				else {
					this.bullets[i].delay = 0;
				}
			}
			else if (this.bullets[i].lifetime > 0) {
				final Follower follower2 = this.bullets[i];
				--follower2.lifetime;
				if (this.isWithin(this.bullets[i].posX + 8, this.bullets[i].posY + 8, this.player.posX + 8, this.player.posY + 10, 8, 10)) {
					if (this.player.moveTimers[this.bullets[i].code] < 10) {
						final int[] moveTimers = this.player.moveTimers;
						final int code = this.bullets[i].code;
						++moveTimers[code];
					}
					this.bullets[i].lifetime = 0;
				}
			}
			else {
				// A walker's box is treated as 18 pixels tall here, so a dead walker is re-armed
				// only after it fully leaves the screen.
				if (this.bullets[i].posX + this.originX + 16 > 0 && this.bullets[i].posX + this.originX < this.screenWidth && this.bullets[i].posY + this.cameraY + 18 > 0) {
					if (this.bullets[i].posY + this.cameraY < this.screenHeight) {
						continue;
					}
				}
				if (this.level < 2) {
					this.bullets[i].setType(120);
				}
				else {
					this.bullets[i].setType(240);
				}
			}
		}
	}
	private void updateTurrets() {
		for (int i = 0; i < this.items.length; ++i) {
			if (!this.items[i].dead) {
				// stunned marks a ghost that is near the player, and chasing marks one already
				// close enough to touch.
				this.items[i].stunned = this.isWithin(this.items[i].posX, this.items[i].posY, this.player.posX, this.player.posY, 60, 60);
				if (this.items[i].stunned) {
					this.items[i].chasing = this.isWithin(this.items[i].posX + 8, this.items[i].posY + 8, this.player.posX + 8, this.player.posY + 10, 10, 10);
					// A ghost that is not yet touching moves toward a point 4 pixels below the
					// player's origin. Once touching, it turns to face the player and applies the
					// same damage rule as collideWithPlayer.
					if (!this.items[i].chasing) {
						this.items[i].chase(this.player.posX, this.player.posY + 4);
					}
					else {
						this.items[i].turnToward(this.player.posX, this.player.posY);
						if (this.player.stepK == 0 && this.player.stepE == 0 && this.player.stepG == 0) {
							final Player player = this.player;
							--player.speed;
							this.player.stepK = 10;
							if (!this.player.flagGoto) {
								this.player.stepD = 0;
							}
						}
					}
					if (this.checkPlayerAttack(this.items[i].posX + 8, this.items[i].posY + 8, 8, 8)) {
						final Ghost ghost = this.items[i];
						ghost.type -= this.player.thresholds[this.player.stepE2] - this.items[i].speeds[this.player.stepCase];
						this.items[i].delay = 10;
						if (this.items[i].type <= 0) {
							this.items[i].spawn(this.player.stepCase);
							this.items[i].delay = 0;
						}
					}
					if (this.items[i].delay <= 0) {
						continue;
					}
					final Ghost ghost2 = this.items[i];
					--ghost2.delay;
				}
				else {
					this.items[i].delay = 0;
				}
			}
			else if (this.items[i].lifetime > 0) {
				final Ghost ghost3 = this.items[i];
				--ghost3.lifetime;
				if (this.isWithin(this.items[i].posX + 8, this.items[i].posY + 8, this.player.posX + 8, this.player.posY + 10, 8, 10)) {
					if (this.player.moveTimers[this.items[i].code] < 10) {
						final int[] moveTimers = this.player.moveTimers;
						final int code = this.items[i].code;
						++moveTimers[code];
					}
					this.items[i].lifetime = 0;
				}
			}
			else {
				// Ghosts use a 16x16 box for the off-screen test before they are re-armed.
				if (this.items[i].posX + this.originX + 16 > 0 && this.items[i].posX + this.originX < this.screenWidth && this.items[i].posY + this.cameraY + 16 > 0) {
					if (this.items[i].posY + this.cameraY < this.screenHeight) {
						continue;
					}
				}
				if (this.level < 2) {
					this.items[i].setType(120);
				}
				else {
					this.items[i].setType(240);
				}
			}
		}
	}
}
