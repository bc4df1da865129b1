/*
 * Contract that every theme implements: fixed colors, fonts, row height and grid-line flags for
 * the data display, plus column-indexed color, width and header lookups. It also has a hook that
 * adapts a status color to the theme's background.
 */
package gov.velvetro.controls.applications.jpp.themes;

import java.awt.Color;
import java.awt.Font;

public interface DataTheme
{
	public Color getTitleColor();
	public Color getClockColor();
	public Color getTitleBackground();
	public Color getBackground();
	public Color getEditorBackground();
	public Color getUpdateBackground();
	public Color getHeaderBackground();
	public Color getCommentColor();
	public Color getSelectionColor();
	public Color getEditorColor();
	public Color getEditorErrorColor();
	public Color getErrorColor();
	public Color getAltErrorColor();
	public Color getGridColor();
	public Color getRedirectColor();
	public Color getAbortColor();
	
	public boolean isHorizontalLinesVisible();
	public boolean isVerticalLinesVisible();
	
	public int getRowHeight();
	
	public Font getColumnFont();
	public Font getTitleFont();
	public Font getClockFont();
	public Font getRedirectFont();
	
	public Color getColumnColor(int column);
	public int getColumnWidth(int column);
	public boolean isHeaderVisible(int column);
	
	/**
	 * Takes a color chosen by the caller and returns the one to draw with; an implementation may
	 * return the argument itself.
	 */
	public Color getStatusColor(Color color);
}
