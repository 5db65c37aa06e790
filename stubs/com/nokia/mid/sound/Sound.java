/*
 * Stands in for the phone's Nokia UI API (com.nokia.mid.sound.Sound):
 * keeps the data, gain and play state the game asks for, and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {

	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;
	public static final int FORMAT_TONE = 1;

	private final byte[] data;
	private final int type;
	private int gain = 255;
	private int state = SOUND_STOPPED;

	public Sound(byte[] data, int type) {
		this.data = data;
		this.type = type;
	}

	public void setGain(int gain) {
		this.gain = Math.max(0, Math.min(255, gain));
	}

	/** loops 0 repeats until stop(). */
	public void play(int loops) {
		state = SOUND_PLAYING;
	}

	public void stop() {
		state = SOUND_STOPPED;
	}

	public int getState() {
		return state;
	}
}
