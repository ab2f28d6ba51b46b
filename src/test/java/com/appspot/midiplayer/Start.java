package com.appspot.midiplayer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.ViewGroup;

/**
 * Starts the app with Robolectric standing in for the device: opens the MIDI file given as
 * -Dmidi=PATH in MainActivity and writes its screen as a PNG (target/screen.png unless
 * -Dscreen=PATH). Surefire's default includes skip this class; run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Without -Dmidi, new File(null) throws a NullPointerException.
		Bitmap screen = show(new File(System.getProperty("midi")));
		if (screen == null) {
			System.out.println(ShadowToast.getTextOfLatestToast());
			return;
		}
		File png = new File(System.getProperty("screen", "target/screen.png"));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument has no effect.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote " + png);
	}

	/**
	 * Launches MainActivity as a VIEW intent for the file does and draws its view as its surface
	 * would; null when the activity finished instead.
	 */
	static Bitmap show(File midi) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(midi), "audio/midi");
		// setup() runs the activity through create, start and resume.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// onCreate called finish() because the file could not be read.
		if (activity.isFinishing()) return null;
		// setContentView places the view as the first child of the content frame.
		NoteView view = (NoteView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Calls the surface callback as the device would once the surface exists.
		view.surfaceCreated(view.getHolder());
		// Robolectric's lockCanvas() returns null, so the frame is drawn here instead
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.onDraw(new Canvas(screen));
		return screen;
	}
}
