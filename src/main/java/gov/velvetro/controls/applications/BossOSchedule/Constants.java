package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

/**
 * Interface fields are implicitly public, static and final.
 */
interface Constants
{
	// General
	static final String PROGRAM_NAME	= "Boss-O-Schedule";
	static final String START_DATE 		= new String("01/03/2011");
	static final int WIDTH				= 850;
	static final int HEIGHT				= 700;
	
	/**
	 * SimpleDateFormat has mutable state, so these shared instances must not be used by two
	 * threads at once.
	 */
	static final DateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy");
	static final DateFormat SQL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	
	static final DateFormat DATE_FORMAT_FINE = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	static final DateFormat SQL_DATE_FORMAT_FINE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	static final Logger ERROR_LOGGER = Logger.getLogger("gov.velvetro.controls.applications.BossOSchedule");
	
	// Colors
	static final Color COLOR_PRIMARY		= Color.WHITE;
	static final Color COLOR_SECONDARY		= Color.WHITE;
	static final Color COLOR_HIGHLITE		= Color.CYAN;
	static final Color COLOR_BORDERS		= Color.GRAY;
	static final Color COLOR_WARNING		= Color.RED;
	
	static final Color COLOR_BUTTONS		= new Color(238, 238, 238);
	static final Color COLOR_DATE_RANGE		= new Color(215, 215, 250);

	// Graphics
	static final String ICON_FRAME_STRING	= "Graphics/FermiIcon.gif";
	
	// Default crew color scheme.
	static final Color CREW_A_COLOR = new Color(245, 164, 237);
	static final Color CREW_B_COLOR = new Color(159, 249, 252);
	static final Color CREW_C_COLOR = new Color(255, 253, 163);
	static final Color CREW_D_COLOR = new Color(245, 196, 159);
	static final Color CREW_E_COLOR = new Color(245, 159, 176);
	
	// Date at which all rotation cycles were identically in sync.
	static final Calendar DATE_REFERENCE = new GregorianCalendar(2020, 0, 10, 0, 0);  // Jan 10th, 2020 00:00
	static final long MILLIS_IN_DAY = 86400000; // 1000 * 60 * 60 * 24;
	
	// In order to simplify program logic it is important to maintain exactly this syntax for the sub arrays.
	// Namely, {X, N}.
	// Also, it is important to always start with the entry that has an "N" of zero at index 0.
	// X: Letter of group i.e. "A"
	// N: Offset of the group relative to DATE_REFERENCE.
	static final Object[][] CREWCHIEFS = {{"A", 0}, {"B", 7}, {"C", 21}, {"D", 28}, {"E", 14}};
	
	static final Object[][] CREWS = {{"A", 0}, {"B", 7}, {"C", 21}, {"D", 28}, {"E", 14}};

	/**
	 * The rotation length is the number of rows, so with five crews the rotation is five weeks.
	 * Adding a row lengthens it.
	 */
	static final int WEEKS_IN_CREW_CHIEF_ROTATION 	= CREWCHIEFS.length;
	static final int WEEKS_IN_CREW_ROTATION 		= CREWS.length;
	
	// ------------------ User permission levels --------------------------
	static final int USER_PERMISSIONS_NONE				= 0;
	static final int USER_PERMISSIONS_INDIVIDUAL		= 1;
	static final int USER_PERMISSIONS_LIMTED			= 2;
	static final int USER_PERMISSIONS_ALL				= 3;
}
