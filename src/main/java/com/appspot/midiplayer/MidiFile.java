package com.appspot.midiplayer;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A Standard MIDI File of format 0 or 1, read from a stream.
 */
public class MidiFile {
	/**
	 * The chunk ids "MThd" and "MTrk" as four ASCII bytes, read as one big-endian int.
	 */
	private static final int MThd = 0x4D546864;
	private static final int MTrk = 0x4D54726B;

	private ArrayList<MidiTrack> tracks = new ArrayList<MidiTrack>();
	private int quarterNote;
	private int totalPulses;

	public MidiFile(InputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		try {
			if (data.readInt() != MThd) throw new IOException("Not a MIDI file: no MThd header");
			int headerLength = data.readInt();
			// format 0 and 1 are read alike, track by track
			data.readUnsignedShort();
			int numTracks = data.readUnsignedShort();
			quarterNote = data.readUnsignedShort();
			// A header longer than 6 bytes has its extra bytes skipped; with exactly 6 this skips
			// none.
			data.skipBytes(headerLength - 6);
			// Only MTrk chunks count toward numTracks. Running out of bytes first ends in
			// EOFException.
			while (tracks.size() < numTracks) {
				int id = data.readInt();
				// The whole chunk is buffered, so its length must fit an array.
				byte[] chunk = new byte[data.readInt()];
				data.readFully(chunk);
				// chunks of other types are skipped
				if (id != MTrk) continue;
				MidiTrack track = new MidiTrack(chunk);
				tracks.add(track);
				// For tracks ending at ticks 144 and 300, this gives 300.
				totalPulses = Math.max(totalPulses, track.endTime);
			}
		} catch (EOFException e) {
			throw new IOException("Not a MIDI file, or cut short", e);
		}
	}

	public ArrayList<MidiTrack> getTracks() {
		return tracks;
	}

	// ticks per quarter note
	public int getQuarterNote() {
		return quarterNote;
	}

	// tick of the latest event of any track
	public int getTotalPulses() {
		return totalPulses;
	}
}
