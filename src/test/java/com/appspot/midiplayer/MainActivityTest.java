/*
 * Launches MainActivity under Robolectric via Start.show on temporary files. It checks the lit
 * pixels in NoteView's key columns, that a one-tick song still draws, and that non-MIDI input
 * gives a toast and no frame.
 */
package com.appspot.midiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The TemporaryFolder rule deletes each file after its test.
	 */
	private File file(byte[] bytes) throws IOException {
		File file = folder.newFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		return file;
	}

	@Test
	public void showsTheFilesNotesFallingInTheirKeysColumns() throws IOException {
		// 60 for the first beat, 72 from beat 2 to 2.5: the song ends mid-beat
		Bitmap screen = Start.show(file(MidiFileTest.midi(480, new int[] {
				0, 0x90, 60, 100, 0x83, 0x60, 0x80, 60, 0,
				0x83, 0x60, 0x90, 72, 100, 0x81, 0x70, 0x80, 72, 0,
				0, 0xFF, 0x2F, 0 })));
		// the bitmap is 2.5 beats tall, time running bottom up: 72 lies at the very top
		int beat = NoteView.beatHeight;
		// This second NoteView serves only to look up where each key's column lies.
		NoteView view = new NoteView(RuntimeEnvironment.getApplication());
		Rect column72 = view.noteRectForNote(72);
		Rect column60 = view.noteRectForNote(60);
		// A quarter beat down from the top is tick 1200 - 120 = 1080, inside 72's span from 960 to
		// 1200.
		assertEquals(Color.WHITE, screen.getPixel(column72.centerX(), beat / 4));
		// Two beats down is tick 240, inside 60's span from 0 to 480.
		assertEquals(Color.WHITE, screen.getPixel(column60.centerX(), beat * 5 / 2 - beat / 2));
		assertEquals(Color.BLACK, screen.getPixel(column60.centerX(), beat / 4));
		assertEquals(Color.BLACK, screen.getPixel(column72.centerX(), beat * 5 / 2 - beat / 2));
	}

	@Test
	public void showsAFileShorterThanOnePixel() throws IOException {
		// A one-tick delta makes the whole song 1/480 of a beat long.
		assertNotNull(Start.show(file(MidiFileTest.midi(480, new int[] {
				0, 0x90, 60, 100, 1, 0x80, 60, 0, 0, 0xFF, 0x2F, 0 }))));
	}

	@Test
	public void toastsAndFinishesOnAFileThatIsNotMidi() throws IOException {
		// show returns null because the activity finished; the toast carries MidiFile's
		// IOException message.
		assertNull(Start.show(file("not a MIDI file".getBytes())));
		assertEquals("Not a MIDI file: no MThd header", ShadowToast.getTextOfLatestToast());
	}
}
