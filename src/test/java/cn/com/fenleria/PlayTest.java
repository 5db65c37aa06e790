package cn.com.fenleria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;

/**
 * Jobs 6 to 9 (new game, walk, attack and rescue, elements) on level 0, and the rules they rest
 * on. Positions: cell (r, c) is map px (16c, 16r); the hero stands on it at posX 16c - 512, posY
 * 16r - 516.
 */
public class PlayTest {

	private ElementMidlet m;

	private GameCanvas g;

	private Player p;

	private final byte[][] map = ElementMidlet.tileMap;

	@After
	public void stop() throws Exception {
		Emu.stop();
	}

	/** Job 6: title entry 0 loads level 0 and shows the story; FIRE starts play. */
	@Test
	public void newGame() throws Exception {
		play();
		assertEquals(g, Emu.current());
		assertEquals(0, g.level);
		assertEquals(100, map[6][1]); // box 0
		assertEquals(50, map[2][1]); // hotspot 0
		assertEquals(50, map[38][38]); // hotspot 4
		assertEquals(200, ((int[][]) f("boxes"))[0][3]);
	}

	/** Job 7: a held key walks 4 px a frame up to a blocking tile; the view follows. */
	@Test
	public void walk() throws Exception {
		play();
		at(30, 10, 3);
		on(() -> map[30][13] = 20); // above the limit of 19
		Emu.press(-4);
		int x = p.posX;
		Emu.waitFor("a step", () -> p.posX != x);
		assertEquals(x + 4, p.posX);
		Emu.waitFor("the block", () -> p.posX == 12 * 16 - 512);
		ticks(3);
		Emu.release(-4);
		assertEquals(12 * 16 - 512, p.posX);
		assertEquals(64 - p.posX, f("offsetX"));
		int y = p.posY;
		Emu.press(-1);
		Emu.waitFor("a step up", () -> p.posY < y - 8);
		Emu.release(-1);
		ticks(1);
		assertEquals(64 - p.posY, f("offsetY"));
	}

	/** Job 8: three hits free the chief; FIRE beside him opens his dialog, FIRE closes it. */
	@Test
	public void attackAndRescue() throws Exception {
		play();
		int[] chief = ((int[][]) f("hotspots"))[4];
		at(38, 37, 2); // chief on the right, facing left
		Emu.key(-5);
		assertTrue(p.attacking);
		Emu.waitFor("the attack to end", () -> !p.attacking);
		assertTrue(p.attackX < p.posX - 16 - 30);
		assertEquals(0, chief[2]);
		on(() -> p.facing = 3);
		for (int hits = 1; hits <= 3; hits++) {
			swing();
			assertEquals(hits, chief[2]);
		}
		Emu.press(-5);
		Emu.waitFor("the dialog", () -> p.playPhase == 11);
		Emu.release(-5);
		assertEquals(1, p.messageIndex);
		assertFalse(p.hasSpirit);
		Emu.key(-5);
		assertEquals(8, p.playPhase);
		assertTrue(p.hasSpirit);
	}

	/** Job 9: key 1 picks fire, ice or wood; fire opens a box, ice freezes water, wood pushes. */
	@Test
	public void elements() throws Exception {
		play();
		int[][] boxes = (int[][]) f("boxes");
		Emu.key(49);
		assertEquals(0, p.element);
		on(() -> p.hasSpirit = true);
		at(25, 24, 3); // box 6 at (25,26) holds a magic book
		swing();
		assertEquals(0, map[25][26]);
		Emu.waitFor("the item", () -> boxes[6][3] < 200);
		Emu.press(-4);
		Emu.waitFor("the pickup", () -> p.magicBooks == 1);
		Emu.release(-4);
		element(1);
		at(19, 18, 1);
		swing();
		assertEquals(-1, map[20][18]);
		element(2);
		at(4, 13, 2); // box 3 at (4,11)
		swing();
		assertEquals(0, map[4][11]);
		assertEquals(100, map[4][10]);
		assertEquals(10 * 16 - 512, boxes[3][0]);
		element(0);
		Emu.waitFor("the water to come back", () -> map[20][18] == 22);
	}

	/** Cells entered must be at most passableLimit, both cells when straddling; not past the edge. */
	@Test
	public void moveRules() {
		for (byte[] row : map) {
			Arrays.fill(row, (byte) 0);
		}
		p = new Player(null);
		p.passableLimit = 19;
		int x = 5 * 16 - 512, y = 5 * 16 - 516; // on cell (5,5)
		map[5][6] = 20;
		map[4][5] = 19;
		map[6][5] = -1;
		map[6][4] = 20;
		map[4][6] = 50;
		assertFalse(moves(x, y, 3));
		assertTrue(moves(x, y, 0));
		assertTrue(moves(x, y, 1));
		assertTrue(moves(x, y, 2));
		assertFalse(moves(x, y + 4, 2)); // rows 5 and 6
		assertFalse(moves(x + 4, y, 0)); // columns 5 and 6
		assertTrue(moves(x + 4, y, 3)); // between cells
		assertFalse(moves(-512, y, 2));
		assertFalse(moves(39 * 16 - 512, y, 3));
		assertFalse(moves(x, -516, 0));
		assertFalse(moves(x, 39 * 16 - 516, 1));
	}

	/** Hotspot hits, and what fire, ice and wood do to boxes and water. */
	@Test
	public void attackRules() throws Exception {
		play();
		int[] chief = ((int[][]) f("hotspots"))[4];
		at(38, 36, 3); // two cells from the chief, out of talking range
		for (int hits : new int[] { 1, 2, 3, 3 }) {
			swing();
			assertEquals(hits, chief[2]);
		}
		on(() -> map[6][1] = 105); // box 0 on a tile of 5
		at(8, 1, 0);
		on(() -> p.element = 1);
		swing();
		assertEquals(105, map[6][1]);
		on(() -> p.element = 0);
		swing();
		assertEquals(5, map[6][1]);
		on(() -> p.element = 1);
		at(19, 18, 1);
		swing();
		assertEquals(-1, map[20][18]);
		assertEquals(1, p.frozenCount);
		on(() -> p.frozenCount += 11); // 12 pending: the next one cuts every timer
		at(19, 19, 1);
		swing();
		assertEquals(22, map[20][18]);
		assertEquals(22, map[20][19]);
		assertEquals(11, p.frozenCount);
		on(() -> p.element = 2);
		at(6, 11, 0); // box 4 at (5,11) below box 3 at (4,11)
		swing();
		assertEquals(100, map[5][11]);
		assertEquals(100, map[4][11]);
		assertEquals(5 * 16 - 512, ((int[][]) f("boxes"))[4][1]);
	}

	/** Box items by kind: strength, lives (3 a life), health up to 6, magic books. */
	@Test
	public void pickups() throws Exception {
		play();
		pick(0);
		assertArrayEquals(new int[] { 70, 180, 150 }, p.attackDamage);
		pick(1);
		pick(2);
		assertEquals(2, p.lifeFragments);
		assertEquals(2, p.lives);
		pick(1);
		assertEquals(0, p.lifeFragments);
		assertEquals(3, p.lives);
		pick(3);
		assertEquals(6, p.health);
		on(() -> p.health = 4);
		pick(3);
		assertEquals(5, p.health);
		pick(5);
		assertEquals(1, p.magicBooks);
	}

	/** New game into play on level 0, with its enemies removed so nothing else moves. */
	private void play() throws Exception {
		m = Emu.start();
		g = Emu.newGame(m);
		p = g.player;
		on(() -> {
			for (String s : new String[] { "enemies", "followers", "ghosts", "guardians" }) {
				f(s, (Object) null);
			}
		});
	}

	/** Reads (or first sets) a private GameCanvas field. */
	private Object f(String name, Object... value) {
		try {
			Field field = GameCanvas.class.getDeclaredField(name);
			field.setAccessible(true);
			if (value.length > 0) {
				field.set(g, value[0]);
			}
			return field.get(g);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs r on the event thread, between two frames. */
	private void on(Runnable r) {
		Display.getDisplay(m).callSerially(r);
		Emu.sync();
	}

	private void ticks(int n) throws Exception {
		int end = (Integer) f("frameCounter") + n;
		Emu.waitFor(n + " frames", () -> (Integer) f("frameCounter") >= end);
	}

	/** Stands the hero on cell (r, c) facing 0 up, 1 down, 2 left or 3 right. */
	private void at(int r, int c, int face) {
		on(() -> {
			p.posX = 16 * c - 512;
			p.posY = 16 * r - 516;
			p.facing = face;
		});
	}

	private void swing() throws Exception {
		Emu.key(-5);
		Emu.waitFor("the attack to end", () -> !p.attacking);
	}

	private void element(int e) throws Exception {
		Emu.key(49);
		assertEquals(e, p.element);
		Emu.waitFor("the change to end", () -> p.effectCounter == 0);
	}

	/** A revealed item of this kind under the hero, picked up on the next frame. */
	private void pick(int kind) throws Exception {
		int[] box = ((int[][]) f("boxes"))[0];
		on(() -> {
			box[0] = p.posX;
			box[1] = p.posY + 2;
			box[2] = kind;
			box[3] = 197;
		});
		Emu.waitFor("the pickup", () -> box[3] == 0);
	}

	private boolean moves(int x, int y, int dir) {
		p.posX = x;
		p.posY = y;
		if (dir == 0) {
			p.moveUp();
		} else if (dir == 1) {
			p.moveDown();
		} else if (dir == 2) {
			p.moveLeft();
		} else {
			p.moveRight();
		}
		return p.posX != x || p.posY != y;
	}
}
