package cn.com.fenleria;

class ExplosionEffect extends Sprite {
	public ElementMidlet midlet;
	public int timer = 0;
	public int[][] points;

	public int fallX;
	public int baseY;

	public ExplosionEffect(ElementMidlet midlet) {
		this.midlet = midlet;
		health = 3000;
		resistances[0] = 0;
		resistances[1] = 20;
		resistances[2] = 10;
		points = new int[5][2];
		baseY = 0;
		fallX = 0;
	}

	public void tick() {
		if (timer > 0) {
			timer--;
			// Runs once per countdown, on the tick the timer reaches 70: all five points start at
			// (posX + 16, posY + 18) and fallX and baseY are set.
			if (timer == 70) {
				for (int i = 0; i < points.length; i++) {
					points[i][0] = posX + 16;
					points[i][1] = posY + 18;
				}
				fallX = posX - 50;
				baseY = posY + 45;
			}
			if (timer < 70) {
				// Points spread 3 px per tick while the timer is 69 down to 41, which is 29 ticks
				// or 87 px. fallX moves only on the last 9 of those ticks, 72 px in all.
				if (timer > 40) {
					points[0][0] -= 3;
					points[1][0] -= 3;
					points[1][1] += 3;
					points[2][1] += 3;
					points[3][0] += 3;
					points[3][1] += 3;
					points[4][0] += 3;
					if (timer < 50) {
						fallX += 8;
					}
				}
			}
		}
	}

	public void updateFrame() {
		if (midlet.frameCounter % 12 < 3)
			frame = 0;
		else if (midlet.frameCounter % 12 < 6)
			frame = 1;
		else if (midlet.frameCounter % 12 < 9)
			frame = 2;
		else if (midlet.frameCounter % 12 <= 11)
			frame = 3;
	}
}
