/*
 * Holds the hero's position, attack, charge and status values, and moves him 4 pixels per call in
 * one direction. Walls are checked against the shared 40x40 tileMap only when a step would cross
 * into a new 16-pixel cell. Screen positions become map positions by adding 640 minus offsetX or
 * offsetY, and a tile blocks when its code exceeds passableLimit. resetState clears the per-action
 * fields and empties frozenCells.
 */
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

	public int playPhase;

	public int attackDirection = 0;

	/**
	 * X偏移
	 */
	public int offsetX;

	/**
	 * Y偏移
	 */
	public int offsetY;
	
	public int frame = 0, attackStepX = 0, effectCounter = 0;

	public int element = 0, hitCounter = 0, delayCounter = 0, messageIndex = 0, chargeCounter = 0,splashY1 = 0,lifeFragments=0;

	public int attackStepY = 0;

	public int frozenCount;

	public int attackX,attackY;

	public int respawnX,respawnY;

	public int attackElement = 0;

	public int facing;

	public boolean rightHeld = false;

	public boolean upHeld = false;

	public boolean charging = false;

	public boolean levelCleared = false;

	public boolean attacking = false;

	public boolean dead = false;

	public int splashX1 = 0;

	public boolean hasSpirit = false;

	public int splashX2 = 0;

	public int lives = 2, health = 6;

	public int[] souls;

	public int[] attackDamage;

	public boolean downHeld = false;

	public boolean leftHeld = false;

	/**
	 * Thirteen slots of three ints each; resetState marks every slot empty as -1, -1, 0.
	 */
	public int[][] frozenCells = new int[13][3];

	public int magicBooks;

	public int attackForm = -1;

	/**
	 * 可通行地图块的上限值
	 */
	public int passableLimit;

	public boolean questDone = false;

	public Player(ElementMidlet elementMidlet) {
		this.midlet = elementMidlet;

		// With both offsets at 128, map x is posX + 512, so posX 0 maps to column 32.
		this.offsetX = 128;
		this.offsetY = 128;

		souls = new int[3];
		// Three damage entries of 50, 100 and 150, indexed 0 to 2.
		attackDamage = new int[3];
		attackDamage[0] = 50;
		attackDamage[1] = 100;
		attackDamage[2] = 150;
	}

	/**
	 * 下移
	 */
	public void moveDown() {
		// The test uses posY alone, so it matches map rows only while 640 - offsetY is a multiple
		// of 16, as with the starting 128. Inside a cell the hero moves freely. At the row
		// boundary below posY+20, one column is checked when x is aligned; when he straddles two
		// columns, both are checked.
		if ((posY + 20) % 16 == 0) {
			if (((posY + 20 + (640 - offsetY)) / 16 <= 39))// 小于39行
			{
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
		// At the boundary where posY+4 lands on a row, the row above must exist (index at least 0)
		// and be passable under one or both straddled columns.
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
		// posX+16 has the same remainder as posX, so this fires at column alignment. It checks the
		// column at the right edge, index at most 39, across one or two rows depending on whether
		// posY+4 is aligned.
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
		// When aligned, the column to the left must be at least 0 and passable in the row at
		// posY+4, plus the next row down if the hero straddles two rows.
		if (posX % 16 == 0) {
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
		// Sets playPhase to 8 and clears the action, input and counter fields. Position, lives,
		// health, souls, element, hasSpirit, magicBooks and questDone are kept.
		playPhase = 8;
		attackDirection = 0;
		attackStepY = 0;
		attackStepX = 0;
		frame = 0;
		hitCounter = 0;
		splashX1 = 0;
		attackX = 0;
		attacking = false;
		dead = false;
		upHeld = false;
		downHeld = false;
		leftHeld = false;
		charging = false;
		rightHeld = false;
		levelCleared = false;
		attackElement = 0;
		frozenCount = 0;
		chargeCounter = 0;
		effectCounter = 0;
		delayCounter = 0;
		splashX2 = 0;
		messageIndex = 0;
		attackY = 0;
		splashY1 = 0;
		splashY2 = 0;

		for (int i = 0; i < frozenCells.length; i++) {
			frozenCells[i][0] = -1;
			frozenCells[i][1] = -1;
			frozenCells[i][2] = 0;
		}
	}

	public int splashY2;
}
