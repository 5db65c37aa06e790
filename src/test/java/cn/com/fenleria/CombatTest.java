package cn.com.fenleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;

/**
 * Jobs 10 (enemies and souls), 11 (magic) and 12 (hurt, death, game over), and the rules they rest
 * on. Positions are map px - 512; Q (map 320, 460) on level 0 is out of every enemy's reach.
 */
public class CombatTest {

	private static final int QX = -192, QY = -52;

	private ElementMidlet m;
	private GameCanvas g;
	private Player p;

	@After
	public void tearDown() throws Exception {
		Emu.stop();
	}

	/** Title FIRE, story FIRE: level 0 in play. */
	private void play() throws Exception {
		m = Emu.start();
		g = Emu.newGame(m);
		p = g.player;
	}

	/** Runs r on the event thread, between two frames. */
	private void at(Runnable r) {
		Display.getDisplay(m).callSerially(r);
		Emu.sync();
	}

	/** A private GameCanvas field. */
	private Object field(String name) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(g);
	}

	/** Waits n game frames. */
	private void frames(int n) throws Exception {
		int end = m.frameCounter + n;
		Emu.waitFor(n + " frames", () -> m.frameCounter >= end);
	}

	/** FIRE (a normal attack) until cond holds. */
	private void attackUntil(String what, BooleanSupplier cond) throws Exception {
		for (int i = 0; i < 5 && !cond.getAsBoolean(); i++) {
			Emu.key(-5);
			Emu.waitFor("attack end", () -> !p.attacking);
		}
		assertTrue(what, cond.getAsBoolean());
	}

	/** Waits for phase 13 and cuts its 40-frame countdown short. */
	private void die() throws Exception {
		Emu.waitFor("dying", () -> p.playPhase == 13);
		assertTrue(p.delayCounter > 30);
		at(() -> p.delayCounter = 2);
	}

	@Test
	public void enemiesHurtTheHeroAndAttacksTurnThemIntoSouls() throws Exception {
		play();
		Projectile e = ((Projectile[]) field("enemies"))[0];
		Follower f = ((Follower[]) field("followers"))[0];
		Player2 b = ((Player2[]) field("guardians"))[0];
		// A shooter 32 px above the hero, the hero facing up.
		at(() -> {
			p.posX = QX;
			p.posY = QY;
			p.hasSpirit = true;
			e.posX = e.patrolPoints[0] = e.patrolPoints[2] = QX;
			e.posY = e.patrolPoints[1] = e.patrolPoints[3] = QY - 32;
		});
		Emu.waitFor("shot hits", () -> p.health == 5);
		assertTrue(p.hitCounter > 0);
		attackUntil("shooter hit", () -> e.health < 120);
		assertEquals(120 - 50, e.health);
		attackUntil("shooter dead", () -> e.dead);
		assertEquals(0, e.code);
		assertTrue(e.lifetime > 0);
		// Walking over the drop takes the fire soul.
		Emu.press(-1);
		Emu.waitFor("soul", () -> p.souls[0] == 1);
		Emu.release(-1);
		assertEquals(0, e.lifetime);
		// FIRE held, then released: the charged attack spends it.
		Emu.press(-5);
		Emu.waitFor("charge", () -> p.chargeCounter == 10);
		Emu.release(-5);
		assertEquals(1, p.attackForm);
		assertEquals(0, p.souls[0]);
		Emu.waitFor("attack end", () -> !p.attacking);

		// A walker 18 px to the right comes and hurts; ice kills it on the hero, its soul is taken.
		int hp = p.health;
		at(() -> {
			f.posX = p.posX + 18;
			f.posY = p.posY;
			f.health = 50;
		});
		Emu.waitFor("walker hurts", () -> p.health == hp - 1);
		assertTrue(f.posX < p.posX + 18);
		Emu.key(49);
		assertEquals(1, p.element);
		Emu.waitFor("element switched", () -> p.effectCounter == 0);
		attackUntil("walker dead", () -> f.dead);
		assertEquals(1, f.code);
		Emu.waitFor("ice soul", () -> p.souls[1] == 1);

		// A hopper beside the hero hops onto him; an ice attack to the right kills it.
		Emu.waitFor("not blinking", () -> p.hitCounter == 0);
		int hp2 = p.health;
		at(() -> {
			p.facing = 3;
			b.posX = b.homeX = p.posX + 8;
			b.posY = b.homeY = p.posY + 20;
			b.hopCooldown = 0;
			b.health = 30;
		});
		Emu.waitFor("hop", () -> b.lifetime > 0);
		Emu.key(-5);
		Emu.waitFor("hopper dead", () -> b.dead);
		assertEquals(1, b.code);
		Emu.waitFor("hopper hurts", () -> p.health == hp2 - 1);
	}

	@Test
	public void ghostChasesHurtsOnceAWhileAndDies() throws Exception {
		play();
		// Level 0 has no ghosts: clear it (spirit owned, five hotspots freed), no save, level 1.
		int[][] blocks = (int[][]) field("hotspots");
		at(() -> {
			p.hasSpirit = true;
			for (int[] hotspot : blocks) {
				hotspot[2] = 3;
			}
		});
		Emu.waitFor("save prompt", () -> g.state == 17 && m.frameCounter > 20);
		Emu.key(-4);
		Emu.key(-5);
		assertEquals(7, g.state);
		assertEquals(1, g.level);
		Ghost gh = ((Ghost[]) field("ghosts"))[0];
		at(() -> {
			p.posX = -320;
			p.posY = -112;
			gh.posX = -320;
			gh.posY = -142;
		});
		Emu.waitFor("ghost hurts", () -> p.health == 5);
		assertTrue(gh.posY > -142);
		Emu.waitFor("invulnerable", () -> p.hitCounter < 5);
		assertEquals(5, p.health);
		// Fire takes 50 - 10 a hit: 120, 80, 40, 0.
		attackUntil("ghost hit", () -> gh.health < 120);
		assertEquals(80, gh.health);
		attackUntil("ghost dead", () -> gh.dead);
		assertEquals(0, gh.health);
		Emu.waitFor("soul", () -> p.souls[0] == 1);
	}

	@Test
	public void magicHitsEverythingOnScreen() throws Exception {
		play();
		Projectile e = ((Projectile[]) field("enemies"))[0];
		Follower[] fs = (Follower[]) field("followers");
		Player2 b = ((Player2[]) field("guardians"))[0];
		at(() -> {
			p.posX = QX;
			p.posY = QY;
			p.hasSpirit = true;
			p.magicBooks = 1;
			e.posX = e.patrolPoints[0] = e.patrolPoints[2] = QX;
			e.posY = e.patrolPoints[1] = e.patrolPoints[3] = QY - 32;
			fs[0].posX = QX + 40;
			fs[0].posY = QY + 30;
			b.posX = b.homeX = QX + 8;
			b.posY = b.homeY = QY + 20;
			b.hopCooldown = 0;
		});
		// Shooters and hoppers are hit only while they act.
		Emu.waitFor("acting", () -> e.lifetime > 0 && b.lifetime > 10);
		Emu.press(51);
		assertEquals(10, g.state);
		Emu.release(51);
		assertEquals(0, p.magicBooks);
		Emu.waitFor("animation", () -> p.effectCounter < 30);
		assertEquals(10, g.state);
		Emu.waitFor("play again", () -> g.state == 7);
		assertEquals(0, p.effectCounter);
		assertTrue(e.dead);
		assertTrue(fs[0].dead);
		assertTrue(b.dead);
		assertFalse("off screen", fs[1].dead);
	}

	@Test
	public void waterHurtsDeathSpendsLivesThenGameOverAndTitle() throws Exception {
		play();
		at(() -> {
			p.posX = QX;
			p.posY = QY;
		});
		Emu.waitFor("respawn point", () -> p.respawnX == QX && p.respawnY == QY);
		// Level 0 water (tile 22): row 20, column 18.
		at(() -> {
			p.posX = 288 - 512;
			p.posY = 320 - 512 - 4;
		});
		Emu.waitFor("sinking", () -> p.playPhase == 9);
		assertEquals(5, p.health);
		Emu.waitFor("respawned", () -> p.playPhase == 8);
		assertEquals(QX, p.posX);
		assertEquals(QY, p.posY);
		assertTrue(p.hitCounter > 0);
		// No health left: the last life is spent, the hero comes back whole.
		at(() -> {
			p.lives = 1;
			p.health = 0;
		});
		die();
		Emu.waitFor("revived", () -> p.playPhase == 8);
		assertEquals(0, p.lives);
		assertEquals(6, p.health);
		assertEquals(7, g.state);
		// No life left: game over, then the title menu.
		at(() -> p.health = 0);
		die();
		Emu.waitFor("game over", () -> g.state == 12);
		assertEquals(0, p.lives);
		Emu.waitFor("title", () -> Emu.current() instanceof MainCanvas && m.titleScreen.screenState == 2);
	}

	@Test
	public void soulsAreCappedTakenOnceAndOnlyWhileTheDropLasts() throws Exception {
		play();
		Projectile e = ((Projectile[]) field("enemies"))[0];
		Follower f = ((Follower[]) field("followers"))[0];
		Player2 b = ((Player2[]) field("guardians"))[0];
		at(() -> {
			p.posX = QX;
			p.posY = QY;
			e.posX = f.posX = QX;
			e.posY = f.posY = QY;
			e.dropSoul(0);
			f.dropSoul(1);
			p.souls[1] = 10;
			// A drop 40 px away whose window is nearly over.
			b.posX = QX + 40;
			b.posY = QY;
			b.dropSoul(2);
			b.lifetime = 3;
		});
		Emu.waitFor("window runs out", () -> b.lifetime == 0);
		assertEquals("one soul per drop", 1, p.souls[0]);
		assertEquals(0, e.lifetime);
		assertEquals("cap", 10, p.souls[1]);
		assertEquals(0, f.lifetime);
		at(() -> b.posX = QX);
		frames(3);
		assertEquals("window over", 0, p.souls[2]);
	}

	@Test
	public void noDamageWhileInvulnerableStunnedOrSinking() throws Exception {
		play();
		Follower f = ((Follower[]) field("followers"))[0];
		at(() -> {
			p.posX = QX;
			p.posY = QY;
			f.posX = QX;
			f.posY = QY;
			p.hitCounter = 20;
		});
		Emu.waitFor("countdown", () -> p.hitCounter < 12);
		assertEquals(6, p.health);
		Emu.waitFor("hurt once it ran out", () -> p.health == 5);
		assertTrue(p.hitCounter > 0 && p.hitCounter <= 10);
		at(() -> {
			p.hitCounter = 0;
			p.effectCounter = 20;
		});
		Emu.waitFor("stun", () -> p.effectCounter < 12);
		assertEquals(5, p.health);
		// In the water the hero sinks (delayCounter runs); the walker on him does nothing.
		at(() -> {
			p.effectCounter = 0;
			p.posX = f.posX = 288 - 512;
			p.posY = f.posY = 320 - 512 - 4;
		});
		Emu.waitFor("sinking", () -> p.playPhase == 9);
		assertEquals(4, p.health);
		Emu.waitFor("sinking on", () -> p.delayCounter < 50);
		assertEquals(4, p.health);
	}
}
