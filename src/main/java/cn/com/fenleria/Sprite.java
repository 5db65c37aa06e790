package cn.com.fenleria;

class Sprite {
	public int width;
	public int height;
	public int posX;
	public int posY;
	public int code;
	public int type;
	public int direction;
	public int[] speeds;
	public int frame;
	public boolean dead;
	public int lifetime;
	public int delay;

	public Sprite() {
		speeds = new int[3];
		height = 128;
		width = 128;
	}

	/**
	 * Spawning always resets lifetime to 150 and delay to 0.
	 */
	public void spawn(int _code) {
		code = _code;
		lifetime = 150;
		delay = 0;
		dead = true;
	}

	/**
	 * Changing the type always clears the dead flag.
	 */
	public void setType(int i) {
		dead = false;
		type = i;
	}

}
