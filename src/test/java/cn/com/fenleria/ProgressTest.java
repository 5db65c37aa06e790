package cn.com.fenleria;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import download.DownloadServer;

/**
 * Jobs 13-16 and 18: level clear and save, download of levels 3 and 4, network error, continue,
 * boss and ending. The game keeps its URL; the JVM's proxy points at a loopback port.
 */
public class ProgressTest {

	ElementMidlet m;
	int port;
	HttpServer server;

	@Before
	public void setUp() throws Exception {
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		m = Emu.start();
		Emu.waitFor("menu", () -> m.titleScreen != null && m.titleScreen.screenState == 2);
	}

	@After
	public void tearDown() throws Exception {
		Emu.stop();
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void clearedLevelIsSavedAndNextStarts() throws Exception {
		GameCanvas g = Emu.newGame(m);
		g.player.hasSpirit = true;
		free(g);
		Emu.waitFor("save prompt", () -> g.state == 17 && g.level == 1);
		Emu.waitFor("keys open", () -> m.frameCounter > 20);
		Emu.key(-5);
		assertEquals(7, g.state);
		assertEquals(1, g.level);
		assertEquals(50, ElementMidlet.tileMap[1][9]); // level 1 hotspot 0
		assertEquals(1, saved()[0]);
	}

	@Test
	public void leavingLevel2DownloadsAndKeepsLevels3And4() throws Exception {
		server = DownloadServer.start(port);
		GameCanvas g = leave(2);
		Emu.waitFor("level 3", () -> g.state == 7 && g.level == 3);
		assertWater3();
		// Continuing the save made at the prompt uses the kept map, with no server.
		server.stop(0);
		server = null;
		toTitle();
		GameCanvas c = cont();
		assertEquals(7, c.state);
		assertEquals(3, c.level);
		assertWater3();
	}

	@Test
	public void networkErrorRetriesOrQuits() throws Exception {
		GameCanvas g = leave(2);
		Emu.waitFor("network error", () -> g.state == 22);
		Emu.key(-4);
		Emu.key(-5);
		Emu.waitFor("title", () -> Emu.current() instanceof MainCanvas);
		// The save made at the prompt continues at level 3: download again, fails again.
		GameCanvas c = cont();
		Emu.waitFor("network error", () -> c.state == 22);
		server = DownloadServer.start(port);
		Emu.key(-5);
		Emu.waitFor("level 3", () -> c.state == 7 && c.level == 3);
		assertWater3();
	}

	@Test
	public void continueRestartsTheSavedLevel() throws Exception {
		GameCanvas g = cont();
		assertEquals(16, g.state);
		assertEquals(0, g.level);
		Emu.key(-5);
		g.player.hasSpirit = true;
		g.player.lives = 5;
		free(g);
		Emu.waitFor("save prompt", () -> g.state == 17);
		Emu.waitFor("keys open", () -> m.frameCounter > 20);
		Emu.key(-5);
		toTitle();
		GameCanvas c = cont();
		assertEquals(7, c.state);
		assertEquals(1, c.level);
		assertEquals(5, c.player.lives);
		assertEquals(50, ElementMidlet.tileMap[1][9]);
	}

	@Test
	public void bossFoughtLeadsToEnding() throws Exception {
		server = DownloadServer.start(port);
		GameCanvas g = leave(3);
		Emu.waitFor("level 4", () -> g.state == 7 && g.level == 4);
		assertEquals(12, ElementMidlet.tileMap[26][14]);
		free(g);
		Emu.waitFor("boss", () -> {
			if (get(g, "boss") == null && m.frameCounter % 300 < 298) {
				m.frameCounter = 298;
			}
			return get(g, "boss") != null;
		});
		ExplosionEffect boss = (ExplosionEffect) get(g, "boss");
		boss.health = 50;
		// The first release after the download only clears the prompt's paused flag.
		Emu.key(-5);
		Emu.key(-5);
		Emu.waitFor("ending", () -> g.state == 18);
		assertTrue(boss.dead);
		Emu.waitFor("typing", () -> (Integer) get(g, "textProgress") > 1);
		set(g, "textProgress", 50);
		Emu.waitFor("title", () -> Emu.current() instanceof MainCanvas);
		assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("sot001"));
	}

	/** Pause menu, last entry: back to the title; the map left behind is cleared. */
	void toTitle() throws Exception {
		Emu.key(-6);
		Emu.key(-1);
		Emu.key(-5);
		Emu.waitFor("title", () -> Emu.current() instanceof MainCanvas);
		for (byte[] row : ElementMidlet.tileMap) {
			Arrays.fill(row, (byte) 0);
		}
	}

	/** Continue from the title menu. */
	GameCanvas cont() throws Exception {
		Emu.key(-2);
		Emu.key(-5);
		Emu.waitFor("game", () -> m.state == 1 && Emu.current() == m.gameScreen);
		return m.gameScreen;
	}

	/** A new game whose level field says `from`, cleared and left with a save. */
	GameCanvas leave(int from) throws Exception {
		GameCanvas g = Emu.newGame(m);
		g.level = from;
		free(g);
		Emu.waitFor("save prompt", () -> g.state == 17 && g.level == from + 1);
		Emu.waitFor("keys open", () -> m.frameCounter > 20);
		Emu.key(-5);
		return g;
	}

	static void free(GameCanvas g) {
		for (int[] b : (int[][]) get(g, "hotspots")) {
			b[2] = 3;
		}
	}

	static void assertWater3() {
		for (int c = 26; c <= 33; c++) {
			assertEquals(8, ElementMidlet.tileMap[20][c]);
		}
	}

	/** The ints of the sot001 record. */
	static int[] saved() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("sot001", false);
		byte[] b = rs.getRecord(1);
		rs.closeRecordStore();
		int[] r = new int[b.length / 4];
		java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(b));
		for (int i = 0; i < r.length; i++) {
			r[i] = in.readInt();
		}
		return r;
	}

	static Object get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object o, String name, Object v) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, v);
	}
}
