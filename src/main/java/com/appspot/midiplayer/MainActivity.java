/*
 * Parses the MIDI file named by the launching intent's data URI into the shared static midifile,
 * then shows a NoteView.
 */
package com.appspot.midiplayer;

import java.io.IOException;
import java.io.InputStream;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class MainActivity extends Activity {

	public static MidiFile midifile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
			midifile = new MidiFile(in);
		} catch (IOException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			finish();
			// Returning here keeps a NoteView from being built after a failed read.
			return;
		}
		setContentView(new NoteView(this));
	}
}
