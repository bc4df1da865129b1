/*
 * Light theme with a white background, dark text and vertical grid lines; each getter returns a
 * private constant. Column colors are a 19-entry table parallel to the inherited width and header
 * tables. getStatusColor swaps bright status colors for darker ones from a fixed map so they stay
 * readable on the white background. The map is filled once in a static block and only read
 * afterwards.
 */
package gov.velvetro.controls.applications.jpp.themes;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;
import java.util.Map;

public class InvertedDataTheme extends AbstractDataTheme
{
	private static final Color TITLE_COLOR = Color.BLACK;
	private static final Color CLOCK_COLOR = Color.BLACK;
	private static final Color TITLE_BACKGROUND = Color.LIGHT_GRAY;
	private static final Color BACKGROUND = Color.WHITE;
	private static final Color EDITOR_BACKGROUND = Color.BLUE;
	private static final Color UPDATE_BACKGROUND = new Color(255,140,0);
	private static final Color HEADER_BACKGROUND = Color.WHITE;
	private static final Color COMMENT_COLOR = Color.BLUE;
	private static final Color SELECTION_COLOR = Color.BLUE;
	private static final Color EDITOR_COLOR = Color.WHITE;
	private static final Color EDITOR_ERROR_COLOR = Color.RED;
	private static final Color ERROR_COLOR = Color.RED;
	private static final Color ALT_ERROR_COLOR = Color.BLUE;
	private static final Color GRID_COLOR = Color.LIGHT_GRAY;
	private static final Color REDIRECT_COLOR = Color.LIGHT_GRAY;
	/**
	 * The abort color is the same half-intensity magenta that COLOR_MAP substitutes for
	 * Color.MAGENTA.
	 */
	private static final Color ABORT_COLOR = new Color(128,0,128);
	
	private static final boolean HRZ_LINES = false;
	/**
	 * Only vertical lines are drawn in this theme.
	 */
	private static final boolean VRT_LINES = true;
	
	private static final int ROW_HEIGHT = 16;
	
	private static final Font COLUMN_FONT = new Font("Monospaced",Font.PLAIN,12);
	/**
	 * Title and clock use Dialog instead of the monospaced column font.
	 */
	private static final Font TITLE_FONT = new Font("Dialog",Font.BOLD,12);
	private static final Font CLOCK_FONT = new Font("Dialog",Font.PLAIN,12);
	private static final Font REDIRECT_FONT = new Font("Dialog",Font.BOLD,128);
	
	/**
	 * Positions match AcnetDataTheme's COLUMN_COLORS, mostly with the same dark shades that
	 * COLOR_MAP uses. Some positions use black instead; for example, index 1 is black where Acnet
	 * uses cyan.
	 */
	private static final Color[] COLUMN_COLORS =
	{
		new Color(128,128,0),Color.BLACK,new Color(0,128,0),Color.BLACK,
		new Color(128,0,128),new Color(0,0,128),new Color(0,128,0),new Color(128,0,128),
		new Color(128,128,0),new Color(0,0,128),Color.BLACK,new Color(0,0,128),
		new Color(0,0,128),new Color(0,0,128),new Color(0,0,128),Color.RED,
		new Color(0,128,0),Color.BLACK,new Color(0,128,0)
	};
	
	// darker replacements for status colors so they stay readable on the white background
	private static final Map<Color,Color> COLOR_MAP = new Hashtable<Color,Color>();
	
	static
	{
		// Color.equals compares the packed ARGB value, so any opaque color equal to white maps to
		// black, not just the Color.WHITE constant.
		COLOR_MAP.put(Color.WHITE,new Color(0,0,0));
		COLOR_MAP.put(Color.CYAN,new Color(0,0,128));
		COLOR_MAP.put(Color.GREEN,new Color(0,128,0));
		COLOR_MAP.put(Color.MAGENTA,new Color(128,0,128));
		COLOR_MAP.put(Color.YELLOW,new Color(128,128,0));
	}
	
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
	 * An index outside 0 to 18 throws ArrayIndexOutOfBoundsException.
	 */
	public Color getColumnColor(int column)
	{
		return COLUMN_COLORS[column];
	}
	
	public String toString()
	{
		return "InvertedDataTheme";
	}
	
	@Override
	public Color getStatusColor(Color color)
	{
		// The null test is needed because Hashtable.containsKey(null) throws NullPointerException.
		// For example, Color.CYAN returns (0,0,128), while Color.RED and Color.ORANGE are not keys
		// and come back unchanged.
		if ((color != null) && COLOR_MAP.containsKey(color)) return COLOR_MAP.get(color);
		return color;
	}
}
