/*
 * Ghost moves 2 px per step over the 16 px tile grid in midlet.tileMap. chase sets the facing and
 * animation frame toward the target, then tries one horizontal and one vertical move. Each move
 * method slides freely while off a tile boundary. At a boundary it checks the tile or tiles ahead
 * against passableLimit, and stops at the map edges, row or column 0 and 39. Tile indices add 640
 * minus height to X and 640 minus width to Y.
 */
package cn.com.fenleria;

class Ghost extends Sprite {
	public int passableLimit;
	public boolean chasing;
	public boolean awake = false;

	ElementMidlet midlet;

	public Ghost(ElementMidlet midlet, int _health) {
		this.midlet = midlet;
		health = _health;
		resistances[0] = 10;
		resistances[1] = 20;
		resistances[2] = 0;
	}

	/**
	 * Directions 0 to 2 use frame pairs 6/7, 8/9 and 10/11, and direction 3 uses 1/0, chosen by
	 * the parity of frameCounter.
	 */
	public void turnToward(int x, int y) {
		direction = directionTo(x, y);
		if (direction <= 2)
			frame = (6 + 2 * direction) + (this.midlet.frameCounter % 2);
		else
			frame = 1 - (this.midlet.frameCounter % 2);
	}

	public void moveDown() {
		// (posY + 16) % 16 equals posY % 16, so mid-tile the ghost keeps moving without a map
		// check; for example, posY 20 becomes 22.
		if ((posY + 16) % 16 != 0) {
			posY += 2;
		} else if ((posY + 16 + (640 - this.width)) / 16 <= 39) {
			// When aligned on a column, one tile is checked. Otherwise the sprite straddles two
			// columns, and both tiles must be at most passableLimit.
			if ((posX + (640 - this.height)) % 16 == 0) {
				if (this.midlet.tileMap[(posY + 16 + (640 - this.width)) / 16][(posX + (640 - this.height))
						/ 16] <= this.passableLimit)
					posY += 2;
			} else {
				if (this.midlet.tileMap[(posY + 16 + (640 - this.width)) / 16][(posX + (640 - this.height))
						/ 16] <= this.passableLimit
						&& this.midlet.tileMap[(posY + 16 + (640 - this.width)) / 16][(posX + (640 - this.height))
								/ 16 + 1] <= this.passableLimit)
					posY += 2;
			}
		}
	}

	/**
	 * The axis with the larger distance wins, and a tie picks the horizontal. For example, from
	 * (0, 0) toward (10, 20), dx 10 is less than dy 20 and the target is not above, so the result
	 * is 1.
	 */
	public int directionTo(int x, int y) {
		int dx = Math.abs(x - this.posX);
		int dy = Math.abs(y - this.posY);
		int dir = 0;
		if (dx < dy)
			if (this.posY > y)
				dir = 0;
			else
				dir = 1;
		else if (this.posX > x)
			dir = 2;
		else
			dir = 3;
		return dir;
	}

	/**
	 * At a boundary it does nothing if the column to the left would be below 0, and checks two
	 * rows when posY is not aligned.
	 */
	public void moveLeft() {
		if (posX % 16 != 0) {
			posX -= 2;
		} else if ((posX + (640 - this.height)) / 16 - 1 < 0) {
		} else {
			if ((posY + (640 - this.width)) % 16 == 0) {
				if (this.midlet.tileMap[(posY + (640 - this.width)) / 16][(posX + (640 - this.height)) / 16 - 1] <= this.passableLimit)
					posX -= 2;
			} else {
				if (this.midlet.tileMap[(posY + (640 - this.width)) / 16][(posX + (640 - this.height)) / 16 - 1] <= this.passableLimit
						&& this.midlet.tileMap[(posY + (640 - this.width)) / 16 + 1][(posX + (640 - this.height))
								/ 16 - 1] <= this.passableLimit)
					posX -= 2;
			}
		}
	}

	/**
	 * Directions 0 to 2 use frames 0/1, 2/3 and 4/5, and direction 3 uses 7/6. On equal
	 * coordinates, moveRight and moveDown are the ones tried.
	 */
	public void chase(int x, int y) {
		direction = directionTo(x, y);
		if (direction <= 2)
			frame = (2 * direction + this.midlet.frameCounter % 2);
		else
			frame = (7 - this.midlet.frameCounter % 2);
		if (posX > x)
			moveLeft();
		else
			moveRight();
		if (posY > y)
			moveUp();
		else
			moveDown();
	}

	public void moveRight() {
		if ((posX + 16) % 16 != 0) {
			posX += 2;
		} else if ((posX + 16 + (640 - this.height)) / 16 > 39) {
		} else {
			if ((posY + (640 - this.width)) % 16 == 0) {
				if (this.midlet.tileMap[(posY + (640 - this.width)) / 16][(posX + 16 + (640 - this.height)) / 16] <= this.passableLimit)
					posX += 2;
			} else {
				if (this.midlet.tileMap[(posY + (640 - this.width)) / 16][(posX + 16 + (640 - this.height)) / 16] <= this.passableLimit
						&& this.midlet.tileMap[(posY + (640 - this.width)) / 16 + 1][(posX + 16 + (640 - this.height))
								/ 16] <= this.passableLimit)
					posX += 2;
			}
		}
	}

	public void moveUp() {
		if (posY % 16 != 0) {
			posY -= 2;
		} else if ((posY + (640 - this.width)) / 16 < 1) {
		} else if ((posX + (640 - this.height)) % 16 == 0) {
			if (this.midlet.tileMap[(posY + (640 - this.width)) / 16 - 1][(posX + (640 - this.height)) / 16] <= this.passableLimit)
				posY -= 2;
		} else {
			if (this.midlet.tileMap[(posY + (640 - this.width)) / 16 - 1][(posX + (640 - this.height)) / 16] <= this.passableLimit
					&& this.midlet.tileMap[(posY + (640 - this.width)) / 16 - 1][(posX + (640 - this.height)) / 16 + 1] <= this.passableLimit)
				posY -= 2;
		}
	}
}
