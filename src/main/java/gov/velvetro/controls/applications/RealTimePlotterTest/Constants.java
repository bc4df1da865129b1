package gov.velvetro.controls.applications.RealTimePlotterTest;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Program constants class for the Real Time Plotter.
 */

interface Constants
{
	// Name of current build of Real Time Plotter.
	public static final String PROGRAM_NAME = "RTP Test";
	
	/**
	 * Default frame size in pixels: 700 wide by 600 high.
	 */
	public static final int WIDTH = 700;
	public static final int HEIGHT = 600;
		
	// The logger for this application.
	public static final Logger ERROR_LOGGER = Logger.getLogger("gov.velvetro.controls.applications.RealTimePlotterTest");
	
	// Default colors for the primary and secondary components and other decor colors like borders and highlights.
	public static final Color COLOR_PRIMARY = Color.WHITE;
	public static final Color COLOR_SECONDARY = Color.WHITE;
	public static final Color COLOR_HIGHLITE = Color.LIGHT_GRAY;
	public static final Color COLOR_BORDERS = Color.GRAY;
	public static final Color COLOR_WARNING = Color.RED;
	public static final Color COLOR_BUTTONS = new Color(238, 238, 238);
	
	// The default icon from an image file path string for the plotter gui.
	public static final String ICON_FRAME_STRING = "Graphics/FermiIcon.gif";
	
	// Defaults formats for displaying different types of numbers.
	public static final DecimalFormat NUMBER_FORMAT_SIMPLE = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
	/**
	 * Uses the default locale's symbols, unlike NUMBER_FORMAT_SIMPLE, so the decimal separator may
	 * not be a period. It always shows two decimals: 3.1 gives "3.10".
	 */
	public static final DecimalFormat NUMBER_FORMAT_NORMAL = new DecimalFormat("#0.00");
	/**
	 * One integer digit and up to two fraction digits: 12345 gives "1.23E4".
	 */
	public static final DecimalFormat NUMBER_FORMAT_SCIENTIFIC = new DecimalFormat("0.##E0");
	/**
	 * SimpleDateFormat instances are not thread-safe, so these shared formats should be used from
	 * a single thread.
	 */
	public static final SimpleDateFormat DATE_FORMAT_TIME = new SimpleDateFormat("HH:mm:ss");
	/**
	 * "SSS" is the millisecond field padded to three digits: 5 ms gives "005" and 50 ms "050".
	 */
	public static final SimpleDateFormat DATE_FORMAT_TIME_FINE = new SimpleDateFormat("HH:mm:ss.SSS");

	// The maximum number of displayed items for the designated item.
	public static final int PLOT_LIMIT = 4;
	/**
	 * The user file table stores exactly six traces per row (traceDevice0 to traceDevice5), so
	 * raising this needs matching columns.
	 */
	public static final int TRACE_LIMIT = 6;
	
    // The default fonts for the visual items.
    public static final Font FONT_PLAIN = new Font("Arial", Font.PLAIN, 11);
    public static final Font FONT_BOLD = new Font("Arial", Font.BOLD, 11);
}
