/*
 * Sprite with a hit point moving at (dx, dy): configureByDirection sets speed 3 along the facing
 * and places the point offset from posX and posY, and each advance call moves it one step.
 */
package cn.com.fenleria;

class Projectile extends Sprite {
	public int patrolEnd;
	public int hitX;
	public int hitY;
	public int dx;
	public int dy;
	public int[] patrolPoints;

	public Projectile(int _health) {
		health = _health;
		resistances[0] = 0;
		resistances[1] = 10;
		resistances[2] = 10;
		patrolPoints = new int[4];
	}

	public void advance() {
		hitX += dx;
		hitY += dy;
	}

	/**
	 * The larger axis distance wins, with ties horizontal.
	 */
	public int facingTo(int ox, int oy) {
		int dx = Math.abs(ox - this.posX);
		int dy = Math.abs(oy - this.posY);
		int dir = 0;
		if (dx < dy)
			if (this.posY > oy)
				dir = 0;
			else
				dir = 1;
		else if (this.posX > ox)
			dir = 2;
		else
			dir = 3;
		return dir;
	}

	/**
	 * Any direction other than 0 to 2 is treated as 3.
	 */
	public void configureByDirection() {
		if (direction == 0) {
			dx = 0;
			dy = -3;
			hitX = posX + 4;
			hitY = posY - 4;
		} else if (direction == 1) {
			dx = 0;
			dy = 3;
			hitX = posX + 4;
			hitY = posY + 12;
		} else if (direction == 2) {
			dx = -3;
			dy = 0;
			hitX = posX - 8;
			hitY = posY + 6;
		} else {
			dx = 3;
			dy = 0;
			hitX = posX + 16;
			hitY = posY + 6;
		}
	}

}
