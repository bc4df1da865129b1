/*
 * Draws a framed message on a remote console through a Connector as a series of resize, clear and
 * draw-string commands. The layout is fixed: a 68×24 window with a 48×12 frame centred in it. Text
 * sits inside the frame less the insets and a one-cell gap, and a clock field sits near the
 * frame's bottom right. setText word-wraps the text into textLines, centres it vertically and
 * repaints. repaint redraws everything, ending with the clock, and setTimerUpdate can redraw the
 * clock every second.
 */
package gov.velvetro.controls.servers.dash;

import gov.velvetro.controls.applications.dash.net.Connector;
import gov.velvetro.controls.applications.dash.swing.Typecodes;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

public class ConsoleMessage implements Typecodes {
	
	private static final String TITLE = " Proxy Message";
	private static final Dimension WINDOW_SIZE = new Dimension( 68, 24 );
	private static final Dimension MESSAGE_SIZE = new Dimension( 48, 12 );
	private static final Insets INSETS = new Insets( 1, 1, 1, 1 );
	private static final int BACKGROUND_COLOR = 0;
	private static final int BORDER_COLOR = 1;
	private static final int DEFAULT_TEXT_COLOR = 2;
    private static final int TIMER_COLOR = 7;
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
	
	private Timer timer = null;
	private int color = DEFAULT_TEXT_COLOR;
	/**
	 * Frame at column (68−48)/2 = 10, row (24−12)/2 = 6.
	 */
	private final Rectangle borderRec =
		new Rectangle( (WINDOW_SIZE.width - MESSAGE_SIZE.width)/2,
					   (WINDOW_SIZE.height - MESSAGE_SIZE.height)/2,
					   MESSAGE_SIZE.width,
					   MESSAGE_SIZE.height );
	/**
	 * Text area starts at column 12, row 8, and is 48−4 = 44 columns by 12−4 = 8 rows.
	 */
	private final Rectangle textRec =
		new Rectangle( borderRec.x + INSETS.left + 1,
					   borderRec.y + INSETS.top + 1,
					   MESSAGE_SIZE.width - INSETS.left - INSETS.right - 2,
					   MESSAGE_SIZE.height - INSETS.top - INSETS.bottom - 2 );
	/**
	 * The clock field is as wide as the date pattern (19) and sits at column 10+48−2−19 = 37, row
	 * 6+12−2 = 16.
	 */
	private final Rectangle timerRec =
		new Rectangle( borderRec.x + borderRec.width - 2 - DATE_FORMAT.toPattern().length(),
					   borderRec.y + borderRec.height - 2,
					   DATE_FORMAT.toPattern().length(), 1 );

	private final Connector con;
	/**
	 * One byte row per text-area row; row i is drawn at textRec.y + i, and an empty row draws
	 * nothing.
	 */
	private byte[][] textLines = new byte[textRec.height][0];	
	
	public ConsoleMessage( final Connector con ) {
		this.con = con;
	}
	
	public ConsoleMessage( final Connector con, final String text ) {
		this( con );
		setText( text );
	}

	public void setColor( final int color ) {
		this.color = color;
	}
	
	public void setText( final String text ) {
		final StringBuffer sb = new StringBuffer();
		boolean isNewLine = false;
		int text_lines = 0;
		
		for (int i = 0; i < textRec.height; i++) textLines[i] = new byte[0];
		
		// Spaces and newlines come back as tokens. A line is flushed when tokens run out, after a
		// newline token, or when the next trimmed word would pass 44 columns. Lines beyond 8 are
		// dropped.
		for (StringTokenizer st = new StringTokenizer( text, " \n", true );
			st.hasMoreTokens() || sb.length() > 0; ) {
			boolean hasWord = st.hasMoreTokens();
			String word = hasWord ? st.nextToken() : "";
			
			if (!hasWord || isNewLine || (sb.length() + word.trim().length()) > textRec.width) {
				if (text_lines < textRec.height) textLines[text_lines++] = sb.toString().trim().getBytes();
				sb.delete( 0, sb.length() );
			}
			isNewLine = word.endsWith( "\n" );
			// A single word longer than the text width is cut to fit.
			if (word.length() > textRec.width) word = word.substring( 0, textRec.width );
			sb.append( word );
		}
		
		// Vertical centring, e.g. 3 lines give shift (8−3)/2 = 2; copying from the bottom up moves
		// rows 0–2 to rows 2–4 and blanks the vacated rows.
		int shift = (textRec.height - text_lines)/2;
		if (shift > 0) {
			for (int i = textRec.height - 1 - shift; i >= shift; i--) {
				textLines[i] = textLines[i - shift];
				textLines[i - shift] = new byte[0];
			}
		}
		repaint();
	}
	
	private void paintTimer() {
		final String dateStr;
		// SimpleDateFormat is not thread-safe, and this one is static and shared by the timer
		// thread and repaint callers.
		synchronized (DATE_FORMAT) {
			dateStr = DATE_FORMAT.format( new Date() );
		}
		// Each draw-string payload is −1, then foreground colour, background colour, column and
		// row, then the characters. The formatted date is as long as the pattern, so the copy of
		// 19 bytes fits.
		byte[] line = new byte[timerRec.width + 5];

		line[0] = -1;
		line[1] = (byte) TIMER_COLOR;
		line[2] = (byte) 0;
		line[3] = (byte) timerRec.x;
		line[4] = (byte) timerRec.y;
		System.arraycopy( dateStr.getBytes(), 0, line, 5, timerRec.width );
		
		con.sendData( TC_DRAW_STRING, line );
	}
	
	public void repaint() {
		con.sendData( TC_RESIZE, new byte[] { -1,
                                               (byte) WINDOW_SIZE.width,
                                               (byte) WINDOW_SIZE.height } );
		con.sendData( TC_CLEAR, new byte[] { -1 } );

		// The title row spans the frame width and puts TITLE at offset 5 + (48−14)/2 = 22.
		final byte[] tLine = new byte[borderRec.width + 5];
		Arrays.fill( tLine, (byte) DEFAULT_TEXT_COLOR );
		tLine[0] = -1;
		tLine[1] = (byte) BORDER_COLOR;
		tLine[2] = (byte) BACKGROUND_COLOR;
		tLine[3] = (byte) borderRec.x;
		tLine[4] = (byte) borderRec.y;
		tLine[5] = (byte) 4;
		tLine[tLine.length - 1] = (byte) 5;
		System.arraycopy( TITLE.getBytes(), 0,
						  tLine, 5 + (borderRec.width - TITLE.length())/2, TITLE.length() );
		final byte[] bLine = new byte[borderRec.width + 5];
		Arrays.fill( bLine, (byte) DEFAULT_TEXT_COLOR );
		bLine[0] = -1;
		bLine[1] = (byte) BORDER_COLOR;
		bLine[2] = (byte) BACKGROUND_COLOR;
		bLine[3] = (byte) borderRec.x;
		bLine[4] = (byte) (borderRec.y + borderRec.height - 1);
		bLine[5] = (byte) 3;
		bLine[bLine.length - 1] = (byte) 6;
        byte[] mLine = new byte[borderRec.width + 5];
		// Middle rows are filled with spaces between their two end bytes.
		Arrays.fill( mLine, (byte) 32 );
		mLine[0] = -1;
		mLine[1] = (byte) BORDER_COLOR;
		mLine[2] = (byte) BACKGROUND_COLOR;
		mLine[3] = (byte) borderRec.x;
		mLine[4] = (byte) (borderRec.y + 1);
		mLine[5] = (byte) 1;
		mLine[mLine.length - 1] = (byte) 1;
		final byte lastmLineNo = (byte) (borderRec.y + borderRec.height - 1);
		con.sendData( TC_DRAW_STRING, tLine );
		// Redraws the middle row for rows 7 through 16, between the top row 6 and the bottom row
		// 17.
		for ( ; mLine[4] < lastmLineNo; mLine[4]++)
			con.sendData( TC_DRAW_STRING, mLine );
		con.sendData( TC_DRAW_STRING, bLine );

		for (int i=0; i<textRec.height; i++) {
			final int len = textLines[i].length;
			if (len != 0) {
				// Horizontal centring, e.g. a 10-byte line starts at 12 + (44−10)/2 = 29.
				final int start = (textRec.width - len)/2;
				byte[] line = new byte[len + 5];
				line[0] = -1;
				line[1] = (byte) color;
				line[2] = (byte) BACKGROUND_COLOR;
				line[3] = (byte) (textRec.x + start);
				line[4] = (byte) (i + textRec.y);
				System.arraycopy( textLines[i], 0, line, 5, len );
				con.sendData( TC_DRAW_STRING, line );
			}
		}
		
		paintTimer();
	}
	
	/**
	 * Synchronized so that concurrent toggles create at most one timer. The timer thread is not a
	 * daemon, so it keeps running until this is called with false.
	 */
	public synchronized void setTimerUpdate( final boolean isOn ) {
		if (isOn && timer == null) {
			timer = new Timer();
			timer.schedule( new TimerTask() {

				@Override
				public void run() {
	                paintTimer();
				}
			}, 1000, 1000 );
		} else if (!isOn && timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
