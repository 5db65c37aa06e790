/*
 * Sets up levels and scrolls the view for a Nokia full-screen canvas whose maps are 640 by 640
 * pixels in 16-pixel tiles. Map coordinates are stored shifted by screen size minus 640, so with
 * no scroll the map's bottom-right corner sits at the screen's bottom-right. loadLevel2 picks the
 * tile set and region images for levels 3 and 4, then calls initLevel. initLevel sets the start
 * position and per-level counters, then runs loadLevel, placeObjects and layoutHotspots in that
 * order. updateScroll turns the player position held in gameState into offsetX and cameraY, and
 * releaseResources drops the sprite and image arrays.
 */
package cn.com.fenleria;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas {
	private int screenHeight;
	private int screenWidth;
	private Image bufferImage;
	private Image[] images;
	private ExplosionEffect boss;
	private Image[] bossFrames;
	private Image backImage;
	private Projectile[] enemies;
	private Follower[] bullets;
	private Ghost[] items;
	private Player2[] bosses;
	private boolean paused;
	/**
	 * Set to 7 by loadLevel2 once a level has been prepared.
	 */
	public int state;
	private Image arrowImage;
	/**
	 * Starts each level with the same value as gameState.passableLimit.
	 */
	private int count;
	/**
	 * Supplies the tile sets, region images and map reset that loadLevel2 uses.
	 */
	ElementMidlet midlet;
	private Image characterImage;
	public GameState gameState;
	private Image explosionImage;
	/**
	 * Zero-based; the setup code here handles values 0 to 4.
	 */
	public int level;
	/**
	 * Reset to 0 whenever initLevel starts a level.
	 */
	private int frameCounter = 0;
	private int frameCount;
	/**
	 * Set to screenHeight only when level 0 starts.
	 */
	private int baseY;
	/**
	 * Per-level value from initLevel: 22, 1000, 1000, 8 and 12 for levels 0 to 4.
	 */
	private int selectedTile;
	// per object: x, y, movement type, timer
	private int[][] boxes;
	// horizontal map offset
	private int offsetX;
	// vertical map offset
	private int cameraY;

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

		if (bullets != null) {
			for (int i = 0; i < bullets.length; i++) {
				bullets[i] = null;
			}
			bullets = null;
		}

		System.gc();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				items[i] = null;
			}
			items = null;
		}
		System.gc();
		if (bosses != null) {
			for (int i = 0; i < bosses.length; i++) {
				bosses[i] = null;
			}
			bosses = null;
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
	public void loadLevel2() {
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
		if (gameState.posX >= screenWidth / 2) {
			offsetX = 0;
		} else if (gameState.posX < screenWidth / 2
				&& gameState.posX > 3 * screenWidth / 2 - 640) {
			offsetX = screenWidth / 2 - gameState.posX;
		} else if (gameState.posX <= 3 * screenWidth / 2 - 640) {
			offsetX = 640 - screenWidth;
		}
		
		// The vertical offset follows the same three bands using screenHeight, with 640 minus
		// screenHeight as the far clamp.
		if (gameState.posY >= screenHeight / 2) {
			cameraY = 0;
		} else if (gameState.posY < screenHeight / 2
				&& gameState.posY > 3 * screenHeight / 2 - 640) {
			cameraY = screenHeight / 2 - gameState.posY;
		} else if (gameState.posY <= 3 * screenHeight / 2 - 640) {
			cameraY = 640 - screenHeight;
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
	 * Writes the start position and per-level counters before gameState.resetState and the loaders
	 * run. Levels 0 to 2 share the start point (8, 600) in map pixels.
	 */
	private void initLevel() {
		frameCounter = 0;
		if (level != 0) {
			gameState.notFirstLevel = true;
		}
		
		// Levels 3 and 4 skip this shared start and set their own in their branches below, writing
		// both startX/startY and posX/posY.
		if (level < 3) {
			gameState.startX = gameState.posX = 8 + (screenWidth - 640);
			gameState.startY = gameState.posY = 600 + (screenHeight - 640);
		}

		// passableLimit and count always receive the same number here. baseY is touched only for
		// level 0, and levels 1 and 2 both use 1000 for selectedTile.
		if (level == 0) {
			gameState.passableLimit = 19;
			count = 19;
			selectedTile = 22;
			baseY = screenHeight;
		} else if (level == 1) {
			gameState.passableLimit = 1;
			count = 1;
			selectedTile = 1000;
		} else if (level == 2) {
			gameState.passableLimit = 7;
			count = 7;
			selectedTile = 1000;
		} else if (level == 3) {
			gameState.passableLimit = 7;
			count = 7;
			selectedTile = 8;
			gameState.startX = gameState.posX = 32 + (screenWidth - 640);
			gameState.startY = gameState.posY = 592 + (screenHeight - 640);
		} else if (level == 4) {
			gameState.passableLimit = 11 ; 
			count = 11;
			selectedTile = 12;
			gameState.startX = gameState.posX = 32 + (screenWidth - 640);
			gameState.startY = gameState.posY = 16 + (screenHeight - 640);
		}

		// placeObjects adds its tile marks to ElementMidlet.tileMap only after loadLevel has run,
		// and layoutHotspots comes last.
		gameState.resetState();
		loadLevel();
		placeObjects();
		layoutHotspots();
	}
}
