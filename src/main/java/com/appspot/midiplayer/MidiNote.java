package com.appspot.midiplayer;

/**
 * One note of a track: its key number, and its start and length in ticks.
 */
public class MidiNote {
	private int number;
	private int startTime;
	/**
	 * Package-private so MidiTrack can set it when the note ends; 0 until then.
	 */
	int duration;

	MidiNote(int number, int startTime) {
		this.number = number;
		this.startTime = startTime;
	}

	public int getNumber() {
		return number;
	}

	public int getStartTime() {
		return startTime;
	}

	public int getDuration() {
		return duration;
	}
}
