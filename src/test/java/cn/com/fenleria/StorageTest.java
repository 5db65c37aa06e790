/*
 * Checks through a started emulator how game progress and map data are saved and read back. setUp
 * waits for title screen state 2 with its images loaded, then syncs. tearDown stops the emulator
 * after each test. One test saves progress twice and loads it into a fresh GameCanvas. One reads
 * stage0 and a hand-built map container. One keeps a download in the sot record store and reloads
 * it.
 */
package cn.com.fenleria;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the progress jobs rest on: the sot001 progress record, the .bin map container and
 * the kept download in sot.
 */
public class StorageTest {

	ElementMidlet m;

	@Before
	public void setUp() throws Exception {
		m = Emu.start();
		Emu.waitFor("menu", () -> m.titleScreen.screenState == 2
				&& ProgressTest.get(m.titleScreen, "images") != null);
		// The paint that loads the menu is over, so mapData is free for the test.
		Emu.sync();
	}

	@After
	public void tearDown() throws Exception {
		Emu.stop();
	}

	@Test
	public void progressRecordRoundTrip() throws Exception {
		GameCanvas g = new GameCanvas(m);
		g.loadGame();
		// With no progress saved yet, loadGame leaves state 16; after a save it gives 7.
		assertEquals(16, g.state);
		g.level = 1;
		g.saveProgress();
		// The one record is overwritten.
		g.level = 2;
		Player p = g.player;
		p.lives = 4;
		p.health = 3;
		p.lifeFragments = 2;
		p.magicBooks = 7;
		p.souls = new int[] { 1, 9, 10 };
		p.attackDamage = new int[] { 60, 110, 170 };
		g.saveProgress();
		GameCanvas h = new GameCanvas(m);
		h.loadGame();
		assertEquals(7, h.state);
		assertEquals(2, h.level);
		Player q = h.player;
		assertArrayEquals(new int[] { 4, 3, 2, 7 },
				new int[] { q.lives, q.health, q.lifeFragments, q.magicBooks });
		assertArrayEquals(p.souls, q.souls);
		assertArrayEquals(p.attackDamage, q.attackDamage);
	}

	@Test
	public void mapContainer() throws Exception {
		m.loadMapResource("stage0");
		m.loadTiles(0);
		assertArrayEquals(new byte[] { 0, 22, 22, 22, 22, 0 },
				java.util.Arrays.copyOfRange(ElementMidlet.tileMap[20], 17, 23));
		int[][] sizes = { { 16, 16 }, { 496, 16 }, { 48, 48 }, { 48, 22 } };
		for (int i = 1; i <= 4; i++) {
			Image im = m.getRegionImage(i);
			assertEquals(sizes[i - 1][0], im.getWidth());
			assertEquals(sizes[i - 1][1], im.getHeight());
		}
		// Region numbers run from 1 to 4 here; 0, 5 and -1 all give null.
		assertNull(m.getRegionImage(0));
		assertNull(m.getRegionImage(5));
		assertNull(m.getRegionImage(-1));
		// Two regions, the first larger than a signed short: the second starts at 40000.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		// Header: an int total, 41600 = 40000 + 1600, then a char region count and one char size
		// per region.
		o.writeInt(41600);
		o.writeChar(2);
		o.writeChar(40000);
		o.writeChar(1600);
		o.write(new byte[40000]);
		for (int i = 0; i < 1600; i++) {
			o.writeByte(i % 101);
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
		m.readMapHeader(in);
		in.readFully(m.mapData);
		// Header plus 41600 bytes leaves the stream empty.
		assertEquals(-1, in.read());
		m.loadTiles(1);
		// The 1600 bytes form 40 rows of 40, so row 2, column 3 is byte 2*40+3 = 83, and 83 % 101
		// = 83.
		assertEquals(83, ElementMidlet.tileMap[2][3]);
		assertEquals(1599 % 101, ElementMidlet.tileMap[39][39]);
	}

	@Test
	public void keptDownload() throws Exception {
		m.gameScreen = new GameCanvas(m);
		m.loadSavedGame();
		assertEquals(21, m.gameScreen.state);
		m.mapData = new byte[] { 1, 2, 3 };
		// This three-byte save is replaced by the next save, so the store ends with one record.
		m.saveGame();
		byte[] res = new byte[ElementMidlet.mapDataSize];
		new DataInputStream(getClass().getResourceAsStream("/download/resData.bin")).readFully(res);
		m.mapData = res;
		m.saveGame();
		// saveGame drops mapData once it is stored.
		assertNull(m.mapData);
		RecordStore rs = RecordStore.openRecordStore("sot", false);
		assertEquals(1, rs.getNumRecords());
		assertArrayEquals(res, rs.getRecord(1));
		rs.closeRecordStore();
		// Level 3 needs the downloaded data, which loadSavedGame takes back from sot.
		m.gameScreen.level = 3;
		m.loadSavedGame();
		assertEquals(7, m.gameScreen.state);
		ProgressTest.assertWater3();
	}
}
