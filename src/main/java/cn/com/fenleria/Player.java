package cn.com.fenleria;

/**
 *对象定义
 * 
 */
class Player {

	private ElementMidlet midlet;

	/**
	 * 坐标
	 */
	public int posX, posY;

	public int direction;

	public int attackFrame = 0;

	/**
	 * X偏移
	 */
	public int offsetX;

	/**
	 * Y偏移
	 */
	public int offsetY;
	
	public int animCounter = 0, walkCounter = 0, effectCounter = 0;

	public int frameDelay = 0, hitCounter = 0, delayCounter = 0, messageIndex = 0, chargeCounter = 0,soulCount = 0,restCounter=0;

	public int actionCounter = 0;

	public int freeSpriteIndex;

	public int spriteX,spriteY;

	public int followSprite,followSpriteFrame;

	public int spriteState = 0;

	public int lastKey;

	public boolean moving = false;

	public boolean talking = false;

	public boolean charging = false;

	public boolean reachedEnd = false;

	public boolean attacking = false;

	public boolean damaged = false;

	public int talkCounter = 0;

	public boolean locked = false;

	public int idleCounter = 0;

	public int baseSpeed = 2, speed = 6;

	public int[] moveTimers;

	public int[] thresholds;

	public boolean trapped = false;

	public boolean blocked = false;

	public int[][] slotStates = new int[13][3];

	public int sprayEndCount;

	public int attackPower = -1;

	/**
	 * 可通行地图块的上限值
	 */
	public int passableLimit;

	public boolean hidden = false;

	public Player(ElementMidlet elementMidlet) {
		this.midlet = elementMidlet;

		// With both offsets at 128, a position maps to tile (pos + 512) / 16, so posX 0 gives
		// column 32. 640 is the width of the 40-tile map in pixels.
		this.offsetX = 128;
		this.offsetY = 128;

		moveTimers = new int[3];
		thresholds = new int[3];
		thresholds[0] = 50;
		thresholds[1] = 100;
		thresholds[2] = 150;
	}

	/**
	 * 下移
	 */
	public void moveDown() {
		// The collision box spans posY+4 to posY+20. Tiles are tested only when the leading edge
		// meets a 16 px boundary; otherwise the 4 px step is taken without a test.
		if ((posY + 20) % 16 == 0) {
			// Row 39 is the last row of the 40-row map.
			if (((posY + 20 + (640 - offsetY)) / 16 <= 39))// 小于39行
			{
				// Off a column boundary the box overlaps two columns, so both must be passable.
				if (((posX + (640 - offsetX)) % 16 == 0)) {
					if (ElementMidlet.tileMap[(posY + 20 + (640 - offsetY)) / 16][(posX + (640 - offsetX)) / 16] <= passableLimit)
						posY += 4;// 移动4个像素
				} else {
					if ((ElementMidlet.tileMap[(posY + 20 + (640 - offsetY)) / 16][(posX + (640 - offsetX)) / 16] <= passableLimit)
							&& (ElementMidlet.tileMap[(posY + 20 + (640 - offsetY)) / 16][(posX + (640 - offsetX)) / 16 + 1] <= passableLimit)) {
						posY += 4;// 移动4个像素
					}
				}
			}
		} else {
			posY += 4;// 移动4个像素
		}
	}

	/**
	 * 上移
	 */
	public void moveUp() {
		if ((posY + 4) % 16 == 0) {
			if (((posY + 4 + (640 - offsetY)) / 16 >= 1)) // 前一行可以到达
			{
				if (((posX + (640 - offsetX)) % 16 == 0)) {
					if (ElementMidlet.tileMap[(posY + 4 + (640 - offsetY)) / 16 - 1][(posX + (640 - offsetX)) / 16] <= passableLimit) {
						posY -= 4;
					}
				} else {
					if ((ElementMidlet.tileMap[(posY + 4 + (640 - offsetY)) / 16 - 1][(posX + (640 - offsetX)) / 16] <= passableLimit)
							&& (ElementMidlet.tileMap[(posY + 4 + (640 - offsetY)) / 16 - 1][(posX + (640 - offsetX)) / 16 + 1] <= passableLimit)) {
						posY -= 4;
					}
				}
			}
		} else {
			posY -= 4;
		}
	}

	/**
	 * 右移
	 */
	public void moveRight() {
		// The box spans posX to posX+16 horizontally. Off a row boundary it overlaps two rows, so
		// both tiles must be passable.
		if ((posX + 16) % 16 == 0) {
			if ((posX + 16 + (640 - offsetX)) / 16 <= 39) {
				if (((posY + 4 + (640 - offsetY)) % 16 == 0)) {
					if (ElementMidlet.tileMap[(posY + 4 + (640 - offsetY)) / 16][(posX + 16 + (640 - offsetX)) / 16] <= passableLimit) {
						posX += 4;
					}
				} else {
					if ((ElementMidlet.tileMap[(posY + 4 + (640 - offsetY)) / 16][(posX + 16 + (640 - offsetX)) / 16] <= passableLimit)
							&& (ElementMidlet.tileMap[(posY + 4 + (640 - offsetY)) / 16 + 1][(posX + 16 + (640 - offsetX)) / 16] <= passableLimit)) {
						posX += 4;
					}
				}
			}
		} else {
			posX += 4;
		}
	}

	/**
	 * 左移
	 */
	public void moveLeft() {
		if (posX % 16 == 0) {
			// Column 0 is the left edge, so no step is taken past it.
			if ((posX + (640 - offsetX)) / 16 - 1 >= 0) {
				if (((posY + 4 + (640 - offsetY)) % 16 == 0)) {
					if (ElementMidlet.tileMap[(posY + 4 + (640 - offsetY)) / 16][(posX + (640 - offsetX)) / 16 - 1] <= passableLimit) {
						posX -= 4;
					}
				} else {
					if ((ElementMidlet.tileMap[(posY + 4 + (640 - offsetY)) / 16][(posX + (640 - offsetX)) / 16 - 1] <= passableLimit)
							&& (ElementMidlet.tileMap[(posY + 4 + (640 - offsetY)) / 16 + 1][(posX + (640 - offsetX)) / 16 - 1] <= passableLimit)) {
						posX -= 4;
					}
				}
			}
		} else {
			posX -= 4;
		}
	}

	/**
	 * 重置预定动作及反馈
	 */
	public void resetState() {
		direction = 8;
		attackFrame = 0;
		actionCounter = 0;
		walkCounter = 0;
		animCounter = 0;
		hitCounter = 0;
		talkCounter = 0;
		spriteX = 0;
		attacking = false;
		damaged = false;
		talking = false;
		trapped = false;
		blocked = false;
		charging = false;
		moving = false;
		reachedEnd = false;
		spriteState = 0;
		freeSpriteIndex = 0;
		chargeCounter = 0;
		effectCounter = 0;
		delayCounter = 0;
		idleCounter = 0;
		messageIndex = 0;
		spriteY = 0;
		soulCount = 0;
		health = 0;

		for (int i = 0; i < slotStates.length; i++) {
			slotStates[i][0] = -1;
			slotStates[i][1] = -1;
			slotStates[i][2] = 0;
		}
	}

	public int health;
}
