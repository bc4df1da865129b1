/*
 * Takes several colors and fonts from the current Swing look and feel through UIManager, and draws
 * black text on white with both sets of grid lines and 18-pixel rows. Every column gets the same
 * black text color whatever its index, and status colors pass through unchanged.
 * DataThemeManager's table holds only Acnet and Inverted, so getTheme never returns this theme.
 */
package gov.velvetro.controls.applications.jpp.themes;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

public class MetalDataTheme extends AbstractDataTheme
{
	private static final Color TITLE_COLOR = Color.BLACK;
	private static final Color CLOCK_COLOR = Color.BLACK;
	/**
	 * UIManager values are read once when the class loads, so a later look-and-feel change does
	 * not reach them. UIManager.getColor returns null for a key the look and feel does not define.
	 */
	private static final Color TITLE_BACKGROUND = UIManager.getColor("Panel.background");
	private static final Color BACKGROUND = Color.WHITE;
	private static final Color EDITOR_BACKGROUND = Color.WHITE;
	private static final Color UPDATE_BACKGROUND = new Color(255,140,0);
	private static final Color HEADER_BACKGROUND = UIManager.getColor("TableHeader.background");
	private static final Color COMMENT_COLOR = Color.BLACK;
	private static final Color SELECTION_COLOR = UIManager.getColor("Tree.selectionBorderColor");
	private static final Color EDITOR_COLOR = Color.BLACK;
	private static final Color EDITOR_ERROR_COLOR = Color.RED;
	private static final Color ERROR_COLOR = Color.RED;
	private static final Color ALT_ERROR_COLOR = Color.BLUE;
	private static final Color GRID_COLOR = UIManager.getColor("Table.gridColor");
	private static final Color REDIRECT_COLOR = Color.LIGHT_GRAY;
	
	private static final boolean HRZ_LINES = true;
	private static final boolean VRT_LINES = true;
	
	private static final int ROW_HEIGHT = 18;
	
	/**
	 * The fonts also come from UIManager and are fixed when the class loads; a missing key gives
	 * null.
	 */
	private static final Font COLUMN_FONT = UIManager.getFont("Table.font");
	private static final Font TITLE_FONT = UIManager.getFont("Label.font");
	private static final Font CLOCK_FONT = UIManager.getFont("Label.font");
	private static final Font REDIRECT_FONT = new Font("Dialog",Font.BOLD,128);
	
	private static final Color COLUMN_COLOR = Color.BLACK;
	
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
	/**
	 * The abort color reuses COLUMN_COLOR, so it is the same black as the column text.
	 */
	public Color getAbortColor() { return COLUMN_COLOR; }
	
	public boolean isHorizontalLinesVisible() { return HRZ_LINES; }
	public boolean isVerticalLinesVisible() { return VRT_LINES; }
	
	public int getRowHeight() { return ROW_HEIGHT; }
	
	public Font getColumnFont() { return COLUMN_FONT; }
	public Font getTitleFont() { return TITLE_FONT; }
	public Font getClockFont() { return CLOCK_FONT; }
	public Font getRedirectFont() { return REDIRECT_FONT; }
	
	/**
	 * The column index is ignored, so no index can fail here, unlike the table lookups in the
	 * other themes.
	 */
	public Color getColumnColor(int column)
	{
		return COLUMN_COLOR;
	}
	
	public String toString()
	{
		return "MetalDataTheme";
	}
	
	@Override
	public Color getStatusColor(Color color)
	{
		return color;
	}
}
