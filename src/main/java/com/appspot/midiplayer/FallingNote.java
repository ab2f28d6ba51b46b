/*
 * Renders every note of the loaded MIDI file once into an offscreen RGB_565 bitmap as white bars,
 * with one column per piano key and later notes placed higher up. The constructor derives key
 * sizes from the static WhiteKeyWidth and sizes the bitmap from the static bitmapHeight, so both
 * must be set before construction; it then calls draw. draw reads the tracks from
 * MainActivity.midifile and asks noteRectForNote for each note's horizontal span. noteRectForNote
 * places keys relative to displayKeyStart using NumWhiteKeysBetweenNotes, IsNoteSharp and
 * offsetForBlackKey.
 */
package com.appspot.midiplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class FallingNote {

	public enum NoteIdentifier {
		C, Db,D,Eb,E,F,Gb,G,Ab,A,Bb,B;
	}
	public static final int MaxOctave = 7;
	public static final int KeysPerOctave = 7;
	
	public static int beatHeight;
	public static int bitmapHeight;
	/**
	 * Scales each beat to a quarter of beatHeight pixels, both in bar length and in start
	 * position.
	 */
	public static double beatHeightFactor = 0.25;
	
	public static int WhiteKeyWidth;
	private static int WhiteKeyHeight;
	private static int BlackKeyWidth;
	private static int BlackKeyHeight;
	private static int[] blackKeyOffsets;
	
	int screenwidth;
	int screenheight;
	int SPLIT_HEIGHT;
	private Canvas bufferCanvas;
	public Bitmap bufferBitmap;
	int max = 10000;
	private Paint paint;
	int displayKeyStart = 24;
	
	public FallingNote(int widthspec, int heightspec)
	{
		paint = new Paint();
		paint.setTextSize(7);
		screenwidth = widthspec;
		screenheight = heightspec; 
		
		// Key sizes follow from WhiteKeyWidth using integer arithmetic, so a width of zero gives
		// zero-sized keys.
		WhiteKeyHeight = WhiteKeyWidth * 5;
		BlackKeyWidth = WhiteKeyWidth / 2;
		BlackKeyHeight = WhiteKeyHeight * 5 / 9;
		
		// Pairs of left and right black key edges within one octave, measured from the C at its
		// left; offsetForBlackKey reads the left edges at even indices. With WhiteKeyWidth 20 and
		// BlackKeyWidth 10, the left edge of Db is 20-5-1 = 14.
		blackKeyOffsets = new int[]{ WhiteKeyWidth-BlackKeyWidth/2 -1,
				WhiteKeyWidth+BlackKeyWidth/2 -1,
				WhiteKeyWidth*2-BlackKeyWidth/2,
				WhiteKeyWidth*2+BlackKeyWidth/2 ,
				WhiteKeyWidth*4-BlackKeyWidth/2-1 ,
				WhiteKeyWidth*4+BlackKeyWidth/2-1,
				WhiteKeyWidth*5-BlackKeyWidth/2,
				WhiteKeyWidth*5+BlackKeyWidth/2,
				WhiteKeyWidth*6-BlackKeyWidth/2,
				WhiteKeyWidth*6+BlackKeyWidth/2
		};
		
		beatHeight = WhiteKeyWidth;
		
		
		
		// hard max
		if (bitmapHeight > max) bitmapHeight = max; 
		
		
		 
		bufferBitmap = Bitmap.createBitmap(screenwidth, bitmapHeight, Bitmap.Config.RGB_565);
	    bufferCanvas = new Canvas(bufferBitmap);
		draw(); 
	}
	
	protected void draw()
	{
		paint.setAlpha(0xFF);
		paint.setColor(0xFFFFFFFF);
		
		for (MidiTrack t : MainActivity.midifile.getTracks()) {
  			for (MidiNote n : t.getNotes()) {
  				int nNum = n.getNumber(); 
  				Rect targetRect = noteRectForNote(nNum);
  				
  				// Duration and start are turned into beats by dividing by the ticks per quarter
  				// note. With beatHeight 40, quarter 480, start 960 and duration 480, the height is
  				// 40*1*0.25 = 10 and the top is bitmapHeight-(80+40)*0.25 = bitmapHeight-30, so
  				// the bar ends 20 pixels above the bottom.
  				float noteHeightFactor = (float)(n.getDuration())/MainActivity.midifile.getQuarterNote();
  				int noteHeight = (int)(beatHeight*noteHeightFactor*beatHeightFactor);
  				float topY = (float)n.getStartTime()/MainActivity.midifile.getQuarterNote();
  				int top = (int) ((bitmapHeight - (beatHeight*topY + beatHeight*noteHeightFactor) * beatHeightFactor));
  				
  				// Only the horizontal span of the key rectangle is kept; the vertical extent comes
  				// from the note's timing.
  				targetRect.set(targetRect.left, top, targetRect.right, top + noteHeight);
  				bufferCanvas.drawRect(targetRect,paint); 
  				 
  			}
  		}
		
	}
	
	/**
	 * Puts displayKeyStart at x 0; white keys get the full white key width, and sharps get the
	 * narrower black width at the x from offsetForBlackKey.
	 */
	Rect noteRectForNote(int note)
    {
        Rect rect = new Rect(0,0,0,0);
        Rect whiteRect = new Rect(0,0,WhiteKeyWidth, WhiteKeyHeight);
        // first note
        
        if (displayKeyStart == note)
        {
        	rect = whiteRect;
        }else{
        	int numWhiteKeys = NumWhiteKeysBetweenNotes(displayKeyStart,note);
	        int startX = whiteRect.left + numWhiteKeys * WhiteKeyWidth;
	        boolean endingNoteSharp = IsNoteSharp(note);
	        if (!endingNoteSharp) {
	            // The white key count excludes the starting key, so one more white key width is
	            // added. For E (28) counted from 24, the count is 1, so the key spans 2W to 3W.
	            rect = new Rect(startX + WhiteKeyWidth,0,startX + WhiteKeyWidth + WhiteKeyWidth,WhiteKeyHeight);
	        } else {
	            int blackx = (int)offsetForBlackKey(note);
	            rect = new Rect(blackx,0,blackx + BlackKeyWidth,BlackKeyHeight);
	        }
        }
        return rect;
    }
        
    boolean IsNoteSharp(int note)
    {
        int n = note % 12;
        boolean ret = false;
        switch (n) {
            case 1:
            case 3:
            case 6:
            case 8:
            case 10:
            	ret = true;
                break;
            case 0:
            case 2:
            case 4:
            case 5:
            case 7:
            case 9:
            case 11:
            	ret = false;
                break;
        }
        return ret;
    }
    
    
    /**
     * Counts the white keys from start up to but not including end, then subtracts one when start
     * is white: seven keys per whole octave, plus each white key in the last partial octave. For
     * 24 to 26 there are no whole octaves, start is white (-1), and 24 in the remainder adds 1,
     * giving 0.
     */
    int NumWhiteKeysBetweenNotes(int start, int end)
    {
        if (start == end) {
            return 0;
        }
        int numKeys = 0;
        int range = (end - start);
        int numOctaves = range/12;
        
        if (numOctaves > 0) {
            numKeys += numOctaves * KeysPerOctave;
        }
        
        if (IsWhiteKey(start)) {
            numKeys--;
        }
        
        int remainingNotes = range % 12;
        int endRemain = end - remainingNotes;
        
        for (int i = endRemain; i < end; i++) {
            if (IsWhiteKey(i)) {
                numKeys++;
            }
        }
        return numKeys;
    }
    
    /**
     * Uses the note modulo 12 with 0 as C, so residues 0, 2, 4, 5, 7, 9 and 11 are white.
     */
    boolean IsWhiteKey(int note)
    {
        int n = note % 12;
        switch (n) {
            case 0:
            case 2:
            case 4:
            case 5:
            case 7:
            case 9:
            case 11:
                return true;
            case 1:
            case 3:
            case 6:
            case 8:		
            case 10:
            	return false;
        }
        return false;
    }
    
 float offsetForBlackKey(int note)
    {
        NoteIdentifier ident = IdentifierForNote(note);
        // Octaves count from displayKeyStart. Each octave shifts the x position by seven white
        // key widths.
        int octave = (note - displayKeyStart)/12;
        int octaveOffset = WhiteKeyWidth * octave * KeysPerOctave;
        // displayKeyStart 24 is a multiple of 12, so octaves counted from it line up with the
        // C-based offsets. Only the five black notes have a case; white notes fall to the default
        // 0. Note 37 with WhiteKeyWidth 20 and BlackKeyWidth 10 gives 14 + 140 = 154.
        switch (ident) {
            case Db:
                return blackKeyOffsets[0] + octaveOffset;
            case Eb:
                return blackKeyOffsets[2] + octaveOffset;
            case Gb:
                return blackKeyOffsets[4] + octaveOffset;
            case Ab:
                return blackKeyOffsets[6] + octaveOffset;
            case Bb:
                return blackKeyOffsets[8] + octaveOffset;
            default:
                return  0;
        }
    }
    
    NoteIdentifier IdentifierForNote(int note)
    {
        int n = note % 12;
        // The enum lists the twelve pitch classes from C upward, so the residue indexes it
        // directly.
        return NoteIdentifier.values()[n];

    }
	
}
