package com.appspot.midiplayer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The notes of one MTrk chunk, in start order.
 */
public class MidiTrack {
	private ArrayList<MidiNote> notes = new ArrayList<MidiNote>();
	// tick of the track's last event
	int endTime;

	MidiTrack(byte[] chunk) throws IOException {
		DataInputStream data = new DataInputStream(new ByteArrayInputStream(chunk));
		// the sounding note of each channel and key number
		MidiNote[] open = new MidiNote[16 * 128];
		int status = 0;
		// available() on a byte array stream is the count of bytes left in the chunk.
		while (data.available() > 0) {
			// Delta times add up to the absolute tick of each event.
			endTime += readVariableLength(data);
			int first = data.readUnsignedByte();
			if (first == 0xFF) {
				// meta event: type, length, data
				data.readUnsignedByte();
				data.skipBytes(readVariableLength(data));
				continue;
			}
			if (first == 0xF0 || first == 0xF7) {
				data.skipBytes(readVariableLength(data));
				continue;
			}
			if (first >= 0x80) {
				status = first;
				first = data.readUnsignedByte();
			}
			// else running status: first is already the first data byte
			int command = status & 0xF0;
			// Program change and channel pressure carry one data byte; the others carry two.
			int second = (command == 0xC0 || command == 0xD0) ? 0 : data.readUnsignedByte();
			if (command == 0x80 || command == 0x90) {
				int key = (status & 0x0F) * 128 + first;
				// A repeated note-on for a sounding key ends the earlier note first.
				if (open[key] != null) open[key].duration = endTime - open[key].getStartTime();
				open[key] = null;
				// A note-on of velocity 0 only ends the note.
				if (command == 0x90 && second > 0) {
					open[key] = new MidiNote(first, endTime);
					notes.add(open[key]);
				}
			}
		}
		// notes still sounding last to the track's end
		for (MidiNote note : open) {
			if (note != null) note.duration = endTime - note.getStartTime();
		}
	}

	/**
	 * Seven bits per byte, most significant first; a set high bit means more follow. E.g. 0x82
	 * 0x2C is 2 * 128 + 44 = 300.
	 */
	private static int readVariableLength(DataInputStream data) throws IOException {
		int value = 0;
		int b;
		do {
			b = data.readUnsignedByte();
			value = (value << 7) | (b & 0x7F);
		} while ((b & 0x80) != 0);
		return value;
	}

	public ArrayList<MidiNote> getNotes() {
		return notes;
	}
}
