package cn.com.fenleria;

class Player2 extends Sprite {
	public int hitPoints;
	public int attackPower;
	public int armor;
	public int speedBoost;

	/**
	 * Same speeds as ExplosionEffect: 0, 20, 10.
	 */
	public Player2(int _type) {
		type = _type;
		speeds[0] = 0;
		speeds[1] = 20;
		speeds[2] = 10;
	}
}
