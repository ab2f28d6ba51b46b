/*
 * Draws the notes of the MIDI file held in MainActivity.midifile as white ovals on a SurfaceView.
 * Each note's x position follows a 49-white-key piano layout that starts at note 21. Its y
 * position and height follow its start time and duration in quarter notes, with later notes drawn
 * higher. onMeasure sizes the keys from the measured width and builds an off-screen alpha bitmap
 * tall enough for the whole file. draw locks the surface and calls onDraw, which paints every
 * track's notes into that bitmap and copies it to the screen. The surface callbacks keep a ready
 * flag that gates both drawing paths.
 */
package com.appspot.midiplayer;

import java.util.ArrayList;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class NoteView extends SurfaceView implements SurfaceHolder.Callback {

	
    /**
     * These key sizes are static and set in onMeasure, so every instance and any other class
     * reading WhiteKeyWidth sees the last measured layout.
     */
    public static int WhiteKeyWidth;
	private static int WhiteKeyHeight;
	private static int BlackKeyWidth;
	private static int BlackKeyHeight;
		
	public static final int MaxOctave = 7; 
	public static final int KeysPerOctave = 7;
	
	/**
	 * Black-key horizontal offsets as fractions of WhiteKeyHeight, turned into pixels in
	 * onMeasure.
	 */
	float kDbKeyOffsetRatio = 0.201f; 
	float kEbKeyOffsetRatio = 0.232f;
	float kGbKeyOffsetRatio = 0.146f; 
	float kAbKeyOffsetRatio = 0.195f; 
	float kBbKeyOffsetRatio = 0.234f;
	
	public static int beatHeight;
	/**
	 * Vertical zoom applied both to the bitmap height and to every note's top and height.
	 */
	public static double beatHeightFactor = 1;
	public Bitmap bufferBitmap;
	private Canvas bufferCanvas;
	int screenwidth;
	int screenheight;
	int bitmapHeight;
	
    int dbKeyOffset;
    int ebKeyOffset;
    int gbKeyOffset;
    int abKeyOffset;
    int bbKeyOffset;

    /**
     * MIDI note number of the leftmost drawn key; noteRectForNote measures every x position from
     * it.
     */
    int displayKeyStart = 21;
    
    private Paint paint;

	/**
	 * True between surfaceCreated and surfaceDestroyed; draw and onDraw do nothing while it is
	 * false.
	 */
	private boolean surfaceReady;
	    
    public NoteView(Context context) {
    	super(context);
    	
    	paint = new Paint();
    	paint.setTextSize(7);
            
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);        
    }
       
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        screenwidth = View.MeasureSpec.getSize(widthMeasureSpec);
        screenheight = View.MeasureSpec.getSize(heightMeasureSpec);
        
        // For example, a width of 1080 gives white keys 22 wide and 110 high, and black keys 11
        // wide and 61 high.
        WhiteKeyWidth = screenwidth / (MaxOctave*KeysPerOctave);
        WhiteKeyHeight = WhiteKeyWidth * 5;
        BlackKeyWidth = WhiteKeyWidth / 2;
        BlackKeyHeight = WhiteKeyHeight * 5 / 9;
        
        // Offsets scale with white-key height, e.g. 110 * 0.201 truncates to a Db offset of 22
        // pixels.
        dbKeyOffset = (int) (WhiteKeyHeight * this.kDbKeyOffsetRatio);
        ebKeyOffset = (int) (WhiteKeyHeight * this.kEbKeyOffsetRatio);
        gbKeyOffset = (int) (WhiteKeyHeight * this.kGbKeyOffsetRatio);
        abKeyOffset = (int) (WhiteKeyHeight * this.kAbKeyOffsetRatio);
        bbKeyOffset = (int) (WhiteKeyHeight * this.kBbKeyOffsetRatio);
                
        setMeasuredDimension(screenwidth, screenheight);
        
        // create bitmap buffer and canvas
        beatHeight = WhiteKeyWidth;
        // Bitmap height is one beatHeight per quarter note; the pulse division is in float, so a
        // partial last quarter is kept (e.g. 1000 pulses at 480 per quarter gives 2.08 beats). It is
        // at least 1, as createBitmap throws on zero, e.g. for a file shorter than one pixel's time.
        bitmapHeight = Math.max(1, (int) ( beatHeight * beatHeightFactor * ((float)MainActivity.midifile.getTotalPulses() / MainActivity.midifile.getQuarterNote()) ));
        // ALPHA_8 keeps only alpha, so the white paint is stored as coverage.
        bufferBitmap = Bitmap.createBitmap(screenwidth, bitmapHeight, Bitmap.Config.ALPHA_8);
        bufferCanvas = new Canvas(bufferBitmap);
        
        invalidate();
        // Repaints at once if the surface already exists; otherwise surfaceCreated triggers the
        // first paint.
        draw();
    }

    
	/**
	 * onDraw is called directly on the locked surface canvas; a null canvas skips the frame.
	 */
	@SuppressLint("WrongCall")
	void draw() {
		if (surfaceReady) {
			SurfaceHolder holder = this.getHolder();
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                onDraw(canvas);
                holder.unlockCanvasAndPost(canvas);
            }
        }
	}
    
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		draw();	
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Also stops drawing before onMeasure has built the buffer.
		if (!surfaceReady || bufferBitmap == null) return;
		canvas.drawColor(Color.BLACK);
		 		
		paint.setColor(Color.WHITE); 
		for (MidiTrack track : MainActivity.midifile.getTracks()) {
			ArrayList<MidiNote> notes = track.getNotes();

			for (MidiNote note : notes) {
				int number = note.getNumber();
								
				Rect rectNote = noteRectForNote(number);				
								
				float length = (float)(note.getDuration()) / MainActivity.midifile.getQuarterNote();
				int height = (int) (length * beatHeight * beatHeightFactor);
				
				float originToTop = (float)(note.getStartTime()) / MainActivity.midifile.getQuarterNote();
				// Times are pulses divided by pulses per quarter, and y grows downward: with 480
				// per quarter, beatHeight 22, factor 1 and bitmapHeight 2000, a note starting at
				// 960 and lasting 480 gets top 2000 - (44 + 22) = 1934 and bottom 1956.
				int top = (int) ( bitmapHeight - (beatHeight * originToTop + beatHeight * length) * beatHeightFactor);
				rectNote.set(rectNote.left, top, rectNote.right, top + height);

				bufferCanvas.drawOval(new RectF(rectNote), paint);      // change drawOval to drawRoundRect for effects
			}
		}
		// The buffer is ALPHA_8, so it is drawn in the paint's white as a mask over the black
		// background.
		canvas.drawBitmap(bufferBitmap, 0, 0, paint);
		return;
	}
	
	Rect noteRectForNote(int number) {
		Rect noteRect = new Rect(0,0,0,0);
		// rect of the first displayed white key, returned when the note is the display start key
		Rect whiteKeyRect = new Rect(0,0,WhiteKeyWidth,WhiteKeyHeight);
		
		// black keys are narrower, shorter and shifted by a per-key offset
		if (this.displayKeyStart == number) noteRect = whiteKeyRect;
		else {
			// From 21 to 23 the count is 0, so white note 23 sits at x = WhiteKeyWidth, while
			// sharp note 22 starts at x = 0 plus the Bb offset.
			int whiteOffsetX = NumWhiteKeysBetweenNotes(this.displayKeyStart, number) * WhiteKeyWidth;
			int originX = whiteKeyRect.left + whiteOffsetX;
			boolean endingNoteSharp = IsNoteSharp(number);
			if (!endingNoteSharp) noteRect = new Rect(originX + WhiteKeyWidth, 0, originX + WhiteKeyWidth + WhiteKeyWidth, WhiteKeyHeight);
			else {
				int blackOffsetX = (int) offsetForBlackKey(number);
				originX += blackOffsetX;
				noteRect = new Rect(originX, 0, originX + BlackKeyWidth, BlackKeyHeight);
			}
		}
		
		return noteRect;
	}
	
	boolean IsNoteSharp(int note) {
		boolean b = false;
		// Pitch classes 1, 3, 6, 8 and 10 are the black keys when 0 is C.
		int indexKey = note % 12;
		switch (indexKey) {
		case 1 :
		case 3 :
		case 6 :
		case 8 :
		case 10 :
		b = true;
		break;
		default :
		break;
		}
		return b;
	}

	
	/**
	 * Counts the white keys above lowerNote and below higherNote: seven per whole octave, minus
	 * one if lowerNote is white, plus the white keys from the last partial octave's start up to
	 * higherNote. For 21 to 33 this gives 7 - 1 + 0 = 6. If higherNote is below lowerNote, both
	 * the octave term and the loop are skipped, leaving 0 or -1.
	 */
	int NumWhiteKeysBetweenNotes(int lowerNote, int higherNote) {
		int nwhites = 0;
		if (lowerNote == higherNote) return 0;
		
		int noctaves = (higherNote - lowerNote) / 12;
		if (noctaves > 0) nwhites = noctaves * KeysPerOctave;
				
		if (IsWhiteKey(lowerNote)) nwhites--; 
		
		int fraction = (higherNote - lowerNote) % 12;
		int remainderStart = higherNote - fraction;
		for (int num = remainderStart; num < higherNote; num++) {
			if( IsWhiteKey(num) ) nwhites++; 
		}
		return nwhites;
	}
	
	/**
	 * A negative note leaves a negative remainder, so it counts as neither white nor sharp.
	 */
	boolean IsWhiteKey(int note) {
		boolean b = false;
		int indexKey = note % 12;
		switch (indexKey) {
		case 0 :
		case 2 :
		case 4 :
		case 5 :
		case 7 :
		case 9 :
		case 11 :
		b = true;
		break;
		default :
		break;
		}
		return b;
	}
	
	/**
	 * Non-sharp notes give 0; noteRectForNote calls this only for sharp notes.
	 */
	float offsetForBlackKey(int note) {
		float offset = 0.0f;
		NoteIdentifier ni = IdentifierForNote(note);
		switch (ni) {
		case Db:
			offset = this.dbKeyOffset; 
			break;
		case Eb:
			offset = this.ebKeyOffset; 
			break;
		case Gb:
			offset = this.gbKeyOffset; 
			break;
		case Ab:
			offset = this.abKeyOffset; 
			break;
		case Bb:
			offset = this.bbKeyOffset; 
			break;
	    case C:
	    case D:
	    case E:
	    case F:
	    case G:
	    case A: 
	    case B:
	    default:
	    	offset = 0.0f; 
	    	break;
		}
		return offset;
	}
	
	NoteIdentifier IdentifierForNote(int note) {
		int indexKey = note % 12;
		// The enum lists the twelve pitch classes from C, so the remainder indexes it directly; a
		// negative note gives a negative index and throws.
		return NoteIdentifier.values()[indexKey];
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		draw();
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}
	
    public enum NoteIdentifier{
        C, Db, D, Eb, E, F, Gb, G, Ab, A, Bb, B
    }

}
