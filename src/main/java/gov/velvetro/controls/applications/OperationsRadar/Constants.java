/*
 * Shared settings for the radar program: window title and size, date patterns for radar times,
 * colors, the frame icon path and a bold 12-point font. Interface fields are implicitly public,
 * static and final.
 */
package gov.velvetro.controls.applications.OperationsRadar;

import java.awt.Color;
import java.awt.Font;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

interface Constants {

	String PROGRAM_NAME = "Operations Radar";
	int PROGRAM_WIDTH = 700;
	int PROGRAM_HEIGHT = 500;
	
	// Date Formats
	DateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy");
	DateFormat DATE_FORMAT_FINE = new SimpleDateFormat("MM/dd/yyyy HH:mm");
	/**
	 * Matches the 13-character time text cut from radar image source names. DATE_FORMAT_FINE then
	 * shows that time.
	 */
	DateFormat DATE_FORMAT_NWS = new SimpleDateFormat("yyyyMMdd_HHmm");
	
	Color COLOR_PRIMARY   = Color.WHITE;
	Color COLOR_SECONDARY = Color.WHITE;
	Color COLOR_HIGHLITE  = Color.CYAN;
	Color COLOR_BORDERS   = Color.GRAY;
	
	String ICON_FRAME_STRING = "Graphics/FermiIcon.gif";
	
	Font FONT_BOLD = new Font("Arial", Font.BOLD, 12);

}
