/*
 * Dark theme with a black background, cyan title and clock text, and 12-point monospaced fonts;
 * each getter returns a private constant. Per-column text colors come from a 19-entry table
 * indexed like the inherited width and header tables, and status colors pass through unchanged.
 * All values are fixed when the class loads, so every instance reports the same appearance.
 */
package gov.velvetro.controls.applications.jpp.themes;

import java.awt.Color;
import java.awt.Font;

public class AcnetDataTheme extends AbstractDataTheme
{
	private static final Color TITLE_COLOR = Color.CYAN;
	private static final Color CLOCK_COLOR = Color.CYAN;
	private static final Color TITLE_BACKGROUND = Color.BLACK;
	private static final Color BACKGROUND = Color.BLACK;
	private static final Color EDITOR_BACKGROUND = Color.BLUE;
	/**
	 * The update background uses the same RGB value as the other two themes.
	 */
	private static final Color UPDATE_BACKGROUND = new Color(255,140,0);
	private static final Color HEADER_BACKGROUND = Color.BLACK;
	private static final Color COMMENT_COLOR = Color.CYAN;
	private static final Color SELECTION_COLOR = Color.BLUE;
	private static final Color EDITOR_COLOR = Color.WHITE;
	private static final Color EDITOR_ERROR_COLOR = Color.RED;
	private static final Color ERROR_COLOR = Color.RED;
	private static final Color ALT_ERROR_COLOR = Color.CYAN;
	private static final Color GRID_COLOR = Color.DARK_GRAY;
	private static final Color REDIRECT_COLOR = Color.LIGHT_GRAY;
	private static final Color ABORT_COLOR = Color.MAGENTA;
	
	/**
	 * Both grid-line flags are off here, unlike the other two themes.
	 */
	private static final boolean HRZ_LINES = false;
	private static final boolean VRT_LINES = false;
	
	private static final int ROW_HEIGHT = 16;
	
	private static final Font COLUMN_FONT = new Font("Monospaced",Font.PLAIN,12);
	private static final Font TITLE_FONT = new Font("Monospaced",Font.PLAIN,12);
	private static final Font CLOCK_FONT = new Font("Monospaced",Font.PLAIN,12);
	/**
	 * The redirect font is 128-point bold Dialog, far larger than the 12-point fonts above, and
	 * all three themes use the same one.
	 */
	private static final Font REDIRECT_FONT = new Font("Dialog",Font.BOLD,128);
	
	/**
	 * One color per column, indexed the same way as the inherited COLUMN_WIDTH and HEADERS tables.
	 * All three tables have 19 entries and must stay the same length.
	 */
	private static final Color[] COLUMN_COLORS =
	{
		Color.YELLOW,Color.CYAN,Color.GREEN,Color.WHITE,
		Color.MAGENTA,Color.CYAN,Color.GREEN,Color.MAGENTA,
		Color.YELLOW,Color.CYAN,Color.YELLOW,Color.CYAN,
		Color.CYAN,Color.CYAN,Color.CYAN,Color.RED,
		Color.GREEN,Color.WHITE,Color.GREEN
	};
	
	public Color getTitleColor() { return TITLE_COLOR; }
	public Color getClockColor() { return CLOCK_COLOR; }
	public Color getTitleBackground() { return TITLE_BACKGROUND; }
	public Color getBackground() { return BACKGROUND; }
	public Color getEditorBackground() { return EDITOR_BACKGROUND; }
	public Color getUpdateBackground() { return UPDATE_BACKGROUND; }
	public Color getHeaderBackground() { return HEADER_BACKGROUND; }
	public Color getCommentColor() { return COMMENT_COLOR; }
	public Color getSelectionColor() { return SELECTION_COLOR; }
	public Color getEditorColor() { return EDITOR_COLOR; }
	public Color getEditorErrorColor() { return EDITOR_ERROR_COLOR; }
	public Color getErrorColor() { return ERROR_COLOR; }
	public Color getAltErrorColor() { return ALT_ERROR_COLOR; }
	public Color getGridColor() { return GRID_COLOR; }
	public Color getRedirectColor() { return REDIRECT_COLOR; }
	public Color getAbortColor() { return ABORT_COLOR; }
	
	public boolean isHorizontalLinesVisible() { return HRZ_LINES; }
	public boolean isVerticalLinesVisible() { return VRT_LINES; }
	
	public int getRowHeight() { return ROW_HEIGHT; }
	
	public Font getColumnFont() { return COLUMN_FONT; }
	public Font getTitleFont() { return TITLE_FONT; }
	public Font getClockFont() { return CLOCK_FONT; }
	public Font getRedirectFont() { return REDIRECT_FONT; }
	
	/**
	 * An index outside 0 to 18 throws ArrayIndexOutOfBoundsException rather than falling back to a
	 * default color.
	 */
	public Color getColumnColor(int column)
	{
		return COLUMN_COLORS[column];
	}
	
	public String toString()
	{
		return "AcnetDataTheme";
	}
	
	/**
	 * Status colors are used exactly as given, with no remapping, and a null argument comes back
	 * as null.
	 */
	@Override
	public Color getStatusColor(Color color)
	{
		return color;
	}
}
