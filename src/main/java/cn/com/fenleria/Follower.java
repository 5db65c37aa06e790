/*
 * Sprite that homes in on a point: follow faces it left or right and, on one frame in three, steps
 * 3 px on each axis, moving +3 even when already level with the target.
 */
package cn.com.fenleria;

class Follower extends Sprite {
	public boolean moving = false;
	ElementMidlet midlet;

	public Follower(int _health) {
		health = _health;
		resistances[0] = 1000;
		resistances[1] = 0;
		resistances[2] = 20;
	}

	public int horizontalDirection(int ox) {
		int dir = 0;
		if (posX < ox)
			dir = 0;
		else
			dir = 2;
		return dir;
	}

	public void follow(int ox, int oy, ElementMidlet midlet) {
		direction = horizontalDirection(ox);
		if (midlet.frameCounter % 3 == 2) {
			if (posX > ox)
				posX -= 3;
			else
				posX += 3;
			if (posY > oy)
				posY -= 3;
			else
				posY += 3;
		}
	}

}
