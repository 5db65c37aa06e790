/*
 * Runs ElementMidlet headless through Emu and checks the title and pause menus by sending MIDP key
 * codes, then reading screen states, the sound flag, the background music state and the current
 * Displayable. Screen checks compare pixels with colours that region decodes straight from the
 * resource files with ImageIO, apart from the game's own image loading. Each test starts a fresh
 * MIDlet, and tearDown stops it, so no state carries from one test to the next.
 */
package cn.com.fenleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

/**
 * Jobs 1-5 and 17: start, title menu, sound setting, instructions, quit and the pause menu.
 */
public class MenuTest {

	@After
	public void tearDown() throws Exception {
		Emu.stop();
	}

	@Test
	public void startShowsBothLogosThenTitleWithMusic() throws Exception {
		final ElementMidlet m = Emu.start();
		final int logo0 = region("logo", 0), logo1 = region("logo", 1);
		// The two logos must differ at their centres, or the two waits below could not tell which
		// logo is on screen.
		assertTrue(logo0 != logo1);
		// Both logos show in screenState 14, so only the centre pixel tells the first from the
		// second.
		Emu.waitFor("first logo", () -> m.titleScreen.screenState == 14 && centre() == logo0);
		Emu.waitFor("second logo", () -> m.titleScreen.screenState == 14 && centre() == logo1);
		Emu.waitFor("title", () -> m.titleScreen.screenState == 2);
		final int menu = region("menu", 0);
		// The title counts as drawn once the screen's top-left pixel matches the centre colour of
		// menu region 0.
		Emu.waitFor("menu drawn", () -> Emu.screen().getRGB(0, 0) == menu);
		assertSame(m.titleScreen, Emu.current());
		assertTrue(m.soundOn);
		assertEquals(Sound.SOUND_PLAYING, m.bgmSound.getState());
	}

	@Test
	public void titleMenuWrapsOverFiveEntries() throws Exception {
		MainCanvas t = title().titleScreen;
		// UP from entry 0 wraps to 4; two more reach the settings (2)
		Emu.key(-1);
		Emu.key(-1);
		Emu.key(-1);
		// FIRE on entry 2 opens the settings (screenState 6), and FIRE there returns to the menu
		// (2) with entry 2 still selected.
		Emu.key(-5);
		assertEquals(6, t.screenState);
		Emu.key(-5);
		assertEquals(2, t.screenState);
		// back on entry 2: five DOWNs go once round (3, 4, 0, 1, 2); the left soft key selects too
		for (int i = 0; i < 5; i++) {
			Emu.key(-2);
		}
		Emu.key(-6);
		assertEquals(6, t.screenState);
	}

	@Test
	public void soundSettingOnTitleAndInPauseMenu() throws Exception {
		final ElementMidlet m = title();
		Emu.key(-2);
		Emu.key(-2);
		Emu.key(-5);
		assertEquals(6, m.titleScreen.screenState);
		Emu.key(-2);
		assertFalse(m.soundOn);
		final int f = m.frameCounter;
		// The stopped state is checked only after more than two frames have passed, while the
		// playing state is checked right after UP.
		Emu.waitFor("frames", () -> m.frameCounter > f + 2);
		assertEquals(Sound.SOUND_STOPPED, m.bgmSound.getState());
		Emu.key(-1);
		assertTrue(m.soundOn);
		assertEquals(Sound.SOUND_PLAYING, m.bgmSound.getState());
		Emu.key(-5);
		assertEquals(2, m.titleScreen.screenState);
		// Two UPs from entry 2 return to entry 0, which newGame needs for its FIRE.
		Emu.key(-1);
		Emu.key(-1);
		GameCanvas g = Emu.newGame(m);
		// The left soft key opens the pause menu, and DOWN then FIRE reaches its sound setting.
		Emu.key(-6);
		Emu.key(-2);
		Emu.key(-5);
		assertEquals(6, g.state);
		Emu.key(-2);
		assertFalse(m.soundOn);
		Emu.key(-1);
		assertTrue(m.soundOn);
		Emu.key(-2);
		// The right soft key leaves the setting for the pause menu (19) and keeps sound off.
		Emu.key(-7);
		assertEquals(19, g.state);
		assertFalse(m.soundOn);
	}

	@Test
	public void instructionsBackToTitleOrGame() throws Exception {
		final ElementMidlet m = title();
		MainCanvas t = m.titleScreen;
		Emu.key(-2);
		Emu.key(-2);
		Emu.key(-2);
		Emu.key(-5);
		Emu.waitFor("instructions", () -> Emu.current() instanceof InstructionsForm);
		assertEquals(0, m.instructionsForm.mode);
		assertEquals(Sound.SOUND_STOPPED, m.bgmSound.getState());
		// the left soft key carries the form's Back command
		Emu.key(-6);
		// Waits a few frames after Back so the switch to the title has run before it is checked.
		frames(m, 3);
		assertSame(t, Emu.current());
		assertEquals(0, m.state);
		assertEquals(Sound.SOUND_PLAYING, m.bgmSound.getState());
		Emu.key(-1);
		Emu.key(-1);
		Emu.key(-1);
		final GameCanvas g = Emu.newGame(m);
		// Pause entry 2 opens the same form with mode 1, and Back then returns to the game canvas.
		Emu.key(-6);
		Emu.key(-2);
		Emu.key(-2);
		Emu.key(-5);
		Emu.waitFor("instructions", () -> Emu.current() instanceof InstructionsForm);
		assertEquals(1, m.instructionsForm.mode);
		Emu.key(-6);
		frames(m, 3);
		assertSame(g, Emu.current());
		assertEquals(1, m.state);
		assertEquals(7, g.state);
	}

	@Test
	public void quitEndsLoopAndMidlet() throws Exception {
		final ElementMidlet m = title();
		Thread loop = m.gameThread;
		for (int i = 0; i < 4; i++) {
			Emu.key(-2);
		}
		Emu.key(-5);
		// The current MIDlet changes once the game is destroyed, and the loop thread must then end
		// on its own.
		Emu.waitFor("destroyed", () -> Emu.midlet() != m);
		loop.join(Emu.timeout);
		assertFalse(loop.isAlive());
	}

	@Test
	public void pauseMenu() throws Exception {
		final ElementMidlet m = title();
		GameCanvas g = Emu.newGame(m);
		Emu.key(-6);
		assertEquals(19, g.state);
		// UP wraps 0 to 3, DOWN 3 to 0: back to the game, and the closing FIRE does not attack
		Emu.key(-1);
		Emu.key(-2);
		Emu.key(-5);
		assertEquals(7, g.state);
		assertFalse(g.player.attacking);
		Emu.key(-6);
		Emu.key(-7);
		assertEquals(7, g.state);
		Emu.key(-6);
		// UP wraps to the last pause entry, and the left soft key selects it, which leads back to
		// the title.
		Emu.key(-1);
		Emu.key(-6);
		Emu.waitFor("title", () -> m.state == 0 && Emu.current() == m.titleScreen);
		assertNull(m.gameScreen);
		assertEquals(2, m.titleScreen.screenState);
		final int menu = region("menu", 0);
		Emu.waitFor("menu drawn", () -> Emu.screen().getRGB(0, 0) == menu);
	}

	private static ElementMidlet title() throws Exception {
		final ElementMidlet m = Emu.start();
		Emu.waitFor("title", () -> m.titleScreen.screenState == 2);
		return m;
	}

	private static void frames(final ElementMidlet m, int n) throws Exception {
		final int f = m.frameCounter + n;
		Emu.waitFor("frames", () -> m.frameCounter >= f);
	}

	private static int centre() {
		return Emu.screen().getRGB(64, 64);
	}

	/** Colour at the middle of image region k of /res/name.bin, decoded apart from the game. */
	private static int region(String name, int k) throws Exception {
		DataInputStream in = new DataInputStream(MenuTest.class.getResourceAsStream("/res/" + name + ".bin"));
		// The layout is an int body length, a char count, that many char sizes, and then the body.
		// Region k starts at the sum of the sizes before it, so with sizes 300 and 500, region 1
		// is bytes 300 to 799.
		byte[] body = new byte[in.readInt()];
		int[] size = new int[in.readChar()];
		for (int i = 0; i < size.length; i++) {
			size[i] = in.readChar();
		}
		in.readFully(body);
		in.close();
		int start = 0;
		for (int i = 0; i < k; i++) {
			start += size[i];
		}
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(body, start, size[k]));
		return img.getRGB(img.getWidth() / 2, img.getHeight() / 2);
	}
}
