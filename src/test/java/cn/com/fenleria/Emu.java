package cn.com.fenleria;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs ElementMidlet in MicroEmulator's headless mode inside the test JVM (default device, record
 * stores in memory) and hands it keys the way the emulator's window does: through the device's
 * input method, by MIDP key code (-1..-4 arrows, -5 FIRE, -6/-7 soft keys, '0'..'9').
 */
public final class Emu {

	/** Longest wait for the event thread, a key release or a condition, in ms. */
	public static long timeout = 10000;

	/** Starts the MIDlet with fresh record stores and returns it once startApp is done. */
	public static ElementMidlet start() {
		System.setProperty("java.awt.headless", "true");
		// A new Common (so new memory record stores) and a new device each start.
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--device", DeviceImpl.DEFAULT_LOCATION, ElementMidlet.class.getName() });
		if (!(midlet() instanceof ElementMidlet)) {
			throw new IllegalStateException("MIDlet did not start: " + midlet());
		}
		return (ElementMidlet) midlet();
	}

	/** From the title menu: FIRE on entry 0, then FIRE on the story; level 0 in play (state 7). */
	public static GameCanvas newGame(ElementMidlet m) throws Exception {
		waitFor("the title menu", () -> m.titleScreen != null && m.titleScreen.screenState == 2);
		key(-5);
		waitFor("the story", () -> m.gameScreen != null && m.gameScreen.state == 16
				&& current() == m.gameScreen);
		key(-5);
		waitFor("play", () -> m.gameScreen.state == 7);
		return m.gameScreen;
	}

	/** The running MIDlet (MicroEmulator's launcher once the game has quit). */
	public static MIDlet midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}

	/** The current Displayable, after pending events have run. */
	public static Displayable current() {
		sync();
		return Display.getDisplay(midlet()).getCurrent();
	}

	/** What the screen shows now (176x220 in full screen mode); blank before the first paint. */
	public static BufferedImage screen() {
		sync();
		J2SEMutableImage image = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
		return image == null ? new BufferedImage(176, 220, BufferedImage.TYPE_INT_RGB) : (BufferedImage) image.getImage();
	}

	/**
	 * Waits until every event queued so far (keys, repaints, callSerially) has run. If the MIDlet
	 * quits meanwhile (its event thread ends), syncs with the one that follows.
	 */
	public static void sync() {
		long end = System.currentTimeMillis() + timeout;
		while (System.currentTimeMillis() < end) {
			MIDlet m = midlet();
			CountDownLatch done = new CountDownLatch(1);
			try {
				Display.getDisplay(m).callSerially(done::countDown);
			} catch (NullPointerException destroyed) {
				// m's context is gone while it is destroyed; the next MIDlet is not there yet.
				continue;
			}
			try {
				while (midlet() == m && System.currentTimeMillis() < end) {
					if (done.await(50, TimeUnit.MILLISECONDS)) {
						return;
					}
				}
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting for the event thread");
	}

	public static void press(int keyCode) {
		((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).buttonPressed(button(keyCode), '\0');
		sync();
	}

	/** The input method sends the release 50 ms later (its key repeat filter); waits for that. */
	public static void release(int keyCode) throws Exception {
		J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		im.buttonReleased(button(keyCode), '\0');
		final CountDownLatch done = new CountDownLatch(1);
		Field f = J2SEInputMethod.class.getDeclaredField("keyReleasedDelayTimer");
		f.setAccessible(true);
		((Timer) f.get(im)).schedule(new TimerTask() {
			public void run() {
				done.countDown();
			}
		}, 60);
		if (!done.await(timeout, TimeUnit.MILLISECONDS)) {
			throw new AssertionError("timed out waiting for the key release");
		}
		sync();
	}

	public static void key(int keyCode) throws Exception {
		press(keyCode);
		release(keyCode);
	}

	/** Polls cond every 20 ms until it holds; fails after timeout ms. */
	public static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Ends the game loop (destroyApp leaves it running), destroys the MIDlet, stops input. */
	public static void stop() throws InterruptedException {
		if (midlet() instanceof ElementMidlet) {
			ElementMidlet m = (ElementMidlet) midlet();
			Thread t = m.gameThread;
			m.quitRequested = true;
			if (t != null) {
				t.join(timeout);
			}
		}
		if (DeviceFactory.getDevice() != null) {
			Common.dispose();
		}
	}

	private static J2SEButton button(int keyCode) {
		for (Object b : DeviceFactory.getDevice().getButtons()) {
			if (((J2SEButton) b).getKeyCode() == keyCode) {
				return (J2SEButton) b;
			}
		}
		throw new IllegalArgumentException("no device key has code " + keyCode);
	}
}
