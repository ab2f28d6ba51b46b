/*
 * Checks MidiFile against byte images built by midi(): notes of two tracks through running status,
 * velocity-zero note-offs, sysex, meta and one-data-byte commands, a note held to its track's end,
 * and rejection of non-MIDI input.
 */
package com.appspot.midiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;

public class MidiFileTest {

	/** A format 1 file of the given division and tracks, each given as its events' bytes. */
	static byte[] midi(int division, int[]... tracks) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The header has length 6 and format 1, then the track count as one byte and the division
		// as high and low bytes, so up to 255 tracks fit.
		write(out, 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, tracks.length, division >> 8, division & 0xFF);
		for (int[] track : tracks) {
			// Each chunk length takes four bytes with the upper two zero, so a track's events must
			// stay under 65536 bytes.
			write(out, 'M', 'T', 'r', 'k', 0, 0, track.length >> 8, track.length & 0xFF);
			write(out, track);
		}
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, int... bytes) {
		for (int b : bytes) out.write(b);
	}

	@Test
	public void readsNotesOfEveryTrack() throws IOException {
		MidiFile file = new MidiFile(new ByteArrayInputStream(midi(96,
				new int[] {
					0, 0xFF, 0x51, 3, 0x07, 0xA1, 0x20, // tempo
					0, 0x90, 60, 64,
					0, 64, 64, // running status
					96, 60, 0, // velocity 0 ends 60
					0, 0xF0, 2, 0x7E, 0xF7, // sysex
					0, 0xC0, 5, // program change: one data byte
					48, 0x80, 64, 0,
					0, 0xFF, 0x2F, 0 },
				new int[] {
					0, 0xD1, 32, // channel pressure: one data byte
					0, 0x91, 48, 80,
					0x82, 0x2C, 0xFF, 0x2F, 0 }))); // 48 lasts to the end, tick 300
		assertEquals(96, file.getQuarterNote());
		// Track 1's last delta, 0x82 0x2C, reads as 2 * 128 + 44 = 300, beyond track 0's end at
		// tick 144.
		assertEquals(300, file.getTotalPulses());
		assertEquals(2, file.getTracks().size());
		// 60 ends at tick 96 through running status with velocity 0; 64 ends at 96 + 48 = 144
		// through 0x80.
		assertNotes(file.getTracks().get(0).getNotes(), 60, 0, 96, 64, 0, 144);
		assertNotes(file.getTracks().get(1).getNotes(), 48, 0, 300);
	}

	/**
	 * Takes one number, start and duration triple per note, in list order.
	 */
	private static void assertNotes(ArrayList<MidiNote> notes, int... numberStartDuration) {
		assertEquals(numberStartDuration.length / 3, notes.size());
		for (int i = 0; i < notes.size(); i++) {
			assertEquals(numberStartDuration[3 * i], notes.get(i).getNumber());
			assertEquals(numberStartDuration[3 * i + 1], notes.get(i).getStartTime());
			assertEquals(numberStartDuration[3 * i + 2], notes.get(i).getDuration());
		}
	}

	@Test
	public void refusesAStreamThatIsNotMidi() {
		try {
			new MidiFile(new ByteArrayInputStream("RIFF....WAVE".getBytes()));
			fail();
		} catch (IOException e) {
			assertEquals("Not a MIDI file: no MThd header", e.getMessage());
		}
	}
}
