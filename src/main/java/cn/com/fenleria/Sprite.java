package cn.com.fenleria;

class Sprite {
	public int width;
	public int height;
	public int posX;
	public int posY;
	public int code;
	public int health;
	public int direction;
	public int[] resistances;
	public int frame;
	public boolean dead;
	public int lifetime;
	public int delay;

	public Sprite() {
		resistances = new int[3];
		height = 128;
		width = 128;
	}

	/**
	 * Dropping a soul always resets lifetime to 150 and delay to 0.
	 */
	public void dropSoul(int _code) {
		code = _code;
		lifetime = 150;
		delay = 0;
		dead = true;
	}

	/**
	 * Reviving always clears the dead flag.
	 */
	public void revive(int i) {
		dead = false;
		health = i;
	}

}
