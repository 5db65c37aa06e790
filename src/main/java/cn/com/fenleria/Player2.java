/*
 * Sprite with fields for hit points, hop cooldown and a home position.
 */
package cn.com.fenleria;

class Player2 extends Sprite {
	public int hitPoints;
	public int hopCooldown;
	public int homeX;
	public int homeY;

	/**
	 * Same resistances as ExplosionEffect: 0, 20, 10.
	 */
	public Player2(int _health) {
		health = _health;
		resistances[0] = 0;
		resistances[1] = 20;
		resistances[2] = 10;
	}
}
