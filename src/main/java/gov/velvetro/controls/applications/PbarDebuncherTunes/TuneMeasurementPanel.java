package gov.velvetro.controls.applications.PbarDebuncherTunes;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Panel to show the initial and latest measurement
 * results for horizontal and vertical tunes, 
 * and the revolution frequency for the Pbar
 * debuncher.
 */
public class TuneMeasurementPanel extends JPanel {

	private static final long serialVersionUID = -7406494427285266608L;
	// set up a GridBagConstraints object for the layout manager
	private static GridBagConstraints gbc = new GridBagConstraints();
	// the default insets
	private static Insets defaultInsets = new Insets(2,5,2,5);
	
	// These are set to positive values to accommodate MacOX, which
	// tends to chop off the first and last characters on a label
	private static int leftInset = 20, rightInset = 20;

	// row numbers
	private final static int TITLE_ROW = 0, HOR_ROW=1, HOR0=2, HOR1=3;
	/**
	 * Rows 7 and 9 get no component of their own; the frequency label at FREV spans rows 8 and 9.
	 */
	private final static int VER_ROW=4, VER0=5, VER1=6, FREV=8;

	// Labels for latest and initial tunes and revolution frequency
	private static AALabel qxInitial, qxLatest, qyInitial, qyLatest, frevResult;
	// Labels for date and time of initial and latest tunes and revolution frequency
	private static AALabel qxDate0, qxDate1, qyDate0, qyDate1, frevDate;
	/**
	 * All labels, flags and the shared constraints object are static, so every panel instance
	 * reads and writes the same ones. The init flags are cleared by the first panel built.
	 */
	private static AALabel qxTime0, qxTime1, qyTime0, qyTime1, frevTime;
		
	// some colors
	private static Color hColor = new Color(128,64,0), vColor = new Color(64, 128, 128);
	// some fonts
	private static Font labelFont = new Font("SansSerif", Font.BOLD, 14);
	// "no measurement"
	private static String noMeas = "No meas";
	// is the program performing an initial measurement?
	private static boolean[] noInitialMeas = { true, true };
	// need to initialize the panel
	private static boolean hInit = true, vInit = true, fInit = true;
	public final static String[] PLANE_NAMES   = {"Horizontal", "Vertical"};
	/**
	 * Plane indices into noInitialMeas and PLANE_NAMES. Once both initial rows exist, a plane
	 * other than 0 or 1 throws ArrayIndexOutOfBoundsException in updateMeasurementPanel.
	 */
	private final static int HORIZONTAL = 0, VERTICAL = 1;
	
	/**
	 * Constructor for a TuneMeasurmentPanel, which displays the
	 * initial and latest measurements for the horizontal and vertical tunes
	 * and the revolution frequency for the Pbar debuncher.
	 */
	public TuneMeasurementPanel () 
	{
		// call the JPanel constructor
	    super(new GridBagLayout());
	    
		// set a nice border around the panel
	    this.setBorder(BorderFactory.createRaisedBevelBorder());
			    
	    int nCols = 4;
		// initialize the GridBagConstraints object
		gbc.gridheight=1;
		gbc.weightx = 100.;
		gbc.weighty = 100.;
		gbc.insets = defaultInsets;
		gbc.fill = GridBagConstraints.NONE;
		// sort out the main title
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = nCols;		// span all columns
		gbc.insets = new Insets(2,leftInset,2,5);  // ugly hack for macox
		gbc.anchor = GridBagConstraints.NORTHWEST;
				
		AALabel title = new AALabel("Tune Measurement Results");
		title.setFont(new Font("SansSerif", Font.BOLD, 18));
		// The same gbc is reused for every add. This works because GridBagLayout keeps its own
		// copy of the constraints passed with each component.
		this.add(title,gbc);

		// set up the column headers
		gbc.gridx = 1;
		// The column headers share row 1 with the "Horizontal" heading, which is placed in column
		// 0 below.
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.insets = defaultInsets;   // can we fit these columns in half the size?
		gbc.anchor = GridBagConstraints.NORTH;
		
		AALabel label1 = new AALabel("Tune");
		label1.setFont(new Font("SansSerif", Font.BOLD, 14));
		this.add(label1,gbc);
		
		gbc.gridx = 2;
		AALabel label2 = new AALabel("Date");
		label2.setFont(new Font("SansSerif", Font.BOLD, 14));
		this.add(label2,gbc);
		
		gbc.gridx = 3;
		gbc.insets = new Insets(2,5,2,rightInset);
		AALabel label3 = new AALabel("Time");
		label3.setFont(new Font("SansSerif", Font.BOLD, 14));
		this.add(label3,gbc);
		
// set up the horizontal label and row headers

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(2,leftInset,2,5);   
		gbc.anchor = GridBagConstraints.SOUTH;
		
		AALabel horiz1 = new AALabel("Horizontal");
		horiz1.setFont(new Font("SansSerif", Font.BOLD, 16));
		horiz1.setForeground(new Color(128,0,0));
		this.add(horiz1, gbc);

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(2,leftInset,2,5);   
		gbc.anchor = GridBagConstraints.EAST;
		
		AALabel horiz2 = new AALabel("<HTML>Initial <i>q<SUB>x</SUB></i> = </HTML>");
		horiz2.setFont(labelFont);
		horiz2.setForeground(hColor);
		this.add(horiz2, gbc);

// set up the vertical label and row headers
		
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(2,leftInset,2,5);   
		gbc.anchor = GridBagConstraints.SOUTH;
				
		AALabel vert1 = new AALabel("Vertical");
		vert1.setFont(new Font("SansSerif", Font.BOLD, 16));
		vert1.setForeground(new Color(0,0,128));
		this.add(vert1, gbc);
		
		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(2,leftInset,2,5);   
		gbc.anchor = GridBagConstraints.EAST;

		AALabel vert2 = new AALabel("<HTML>Initial <i>q<SUB>y</SUB></i> = </HTML>");
		vert2.setFont(labelFont);
		vert2.setForeground(vColor);
		this.add(vert2, gbc);
		
		// initialize the fields with no measurement
		updateMeasurementPanel(HORIZONTAL, 0., 0.);
		// Each call is used up by init(): the first builds the frequency and initial horizontal
		// labels, the second the initial vertical ones. The zero values are never shown, and all
		// fields read "No meas".
		updateMeasurementPanel(VERTICAL, 0., 0.);
	}
	
	/**
	 * Update the panel when a new measurement has been accepted.
	 * Checks if this is the initial measurement and posts it.
	 * @param plane - horizontal or vertical
	 * @param tune
	 * @param frev
	 */
	public void updateMeasurementPanel(int plane, double tune, double frev)
	{
		// format the data.
		String tuneString = (new DecimalFormat("0.0000")).format(tune);
		// Example: a tune of 0.78532 shows as "0.7853", and an frev of 590018.4 shows as
		// "590018.40 Hz".
		String frevString = (new DecimalFormat("0.00")).format(frev);
		String spaces = "&nbsp;&nbsp;";
		frevString = "<HTML>"+spaces+"<i>f<SUB>rev</SUB></i> = "+spaces+frevString+" Hz</HTML>";

		// While either plane's initial row is still unbuilt, the call only builds labels and
		// returns, so its values are not shown. After that, the first update for each plane runs
		// init() to add its "Latest" row. This must come before the setText calls below, because
		// qxLatest/qyLatest stay null until then.
		if (hInit || vInit) {
			// initialize the measurement panel
			init(plane);
			return;
		}
		else {
			// If this is the initial measurement, then post it in the 'Initial' field
			if (noInitialMeas[plane]) init(plane);
			
			String date = getMeasurementDate();
			String time = getMeasurementTime();
			
			switch (plane) {
				case HORIZONTAL:
					qxLatest.setText(tuneString);
					qxDate1.setText(date);
					qxTime1.setText(time);
					if (noInitialMeas[plane]) {
						qxInitial.setText(tuneString);
						qxDate0.setText(date);
						qxTime0.setText(time);
						noInitialMeas[0] = false;
					}
				break;
				case VERTICAL:
					qyLatest.setText(tuneString);
					qyDate1.setText(date);
					qyTime1.setText(time);
					if (noInitialMeas[plane])  {
						qyInitial.setText(tuneString);
						qyDate0.setText(date);
						qyTime0.setText(time);
						noInitialMeas[1] = false;
					}
				break;
				}
			// The frequency line always shows the value and time from the most recent update,
			// whichever plane it came from.
			frevResult.setText(frevString);
			frevDate.setText(date);
			frevTime.setText(time);
			return;
		}
	}
	
	private String getMeasurementDate() {
		Date today = new Date();
		// just the date, in short form
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
		return df.format(today);
	}
	
	private String getMeasurementTime() {
		Date now = new Date();
		// just the time, in full form
		DateFormat df = DateFormat.getTimeInstance(DateFormat.FULL);
		// The date is formatted in the US locale, but the time uses the default locale.
		return df.format(now);
	}

	// initialize the TuneMeasurementPanel
	private void init(int plane) {

		Font dataFont  = new Font("Monospaced", 	Font.BOLD, 14);
		Font labelFont = new Font("SansSerif", 		Font.BOLD, 14);
		String tuneString = noMeas, frevString = "<HTML><i>f<SUB>rev</SUB></i> = No measurement</HTML>";
		String date = noMeas, time = noMeas;		
		
		// initialize the GridBagConstraints object
		gbc.gridheight=1;
		gbc.weightx = 100.;
		gbc.weighty = 100.;
		gbc.insets = defaultInsets;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;

		// fInit makes sure the frequency labels are added only once, on the first init() call for
		// either plane.
		if (fInit) {
			// Initialize the revolution frequency label
			gbc.gridx = 0;
			gbc.gridy = FREV;
			// Spans two rows and the first two columns, so the frequency text can be wider than
			// the name column.
			gbc.gridheight = 2;
			gbc.gridwidth = 2;
			gbc.insets = new Insets(10,leftInset,2,5);   
			frevResult = new AALabel(frevString);
			frevResult.setFont(labelFont);
			frevResult.setForeground(new Color(0,128,0));
			this.add(frevResult, gbc);
					
			gbc.gridx = 2;
			gbc.gridwidth = 1;
			gbc.insets = defaultInsets;
			frevDate = new AALabel(date);
			frevDate.setFont(dataFont);
			frevDate.setForeground(new Color(0,128,0));
			this.add(frevDate, gbc);
			
			gbc.gridx = 3;
			gbc.insets = new Insets(2,5,2,rightInset);
			frevTime = new AALabel(time);
			frevTime.setFont(dataFont);
			frevTime.setForeground(new Color(0,128,0));
			this.add(frevTime, gbc);
			
			fInit = false;
		}
		
		switch (plane) {
		case HORIZONTAL:
		// set up the labels for the initial measurement
			if (hInit) {
				gbc.gridx = 1;
				gbc.gridy = HOR0;
				gbc.gridheight = 1;
				gbc.gridwidth = 1;
				gbc.insets = defaultInsets;
				gbc.anchor = GridBagConstraints.CENTER;
				qxInitial = new AALabel(tuneString);
				qxInitial.setFont(dataFont);
				qxInitial.setForeground(hColor);
				this.add(qxInitial, gbc);
				
				gbc.gridx = 2;
				qxDate0 = new AALabel(date);
				qxDate0.setFont(dataFont);
				qxDate0.setForeground(hColor);
				this.add(qxDate0, gbc);
				
				gbc.gridx = 3;
				gbc.insets = new Insets(2,5,2,rightInset);
				qxTime0 = new AALabel(time);
				qxTime0.setFont(dataFont);
				qxTime0.setForeground(hColor);
				this.add(qxTime0, gbc);
				hInit = false;
				// Returning here means the "Latest" row is not added in the same call. It is added
				// on the next call for this plane, when noInitialMeas is still true.
				return;
			}
			else if (noInitialMeas[plane])
			{
				// This adds the "Latest" label and its value, date and time labels at row HOR1.
				// Afterwards updateMeasurementPanel clears noInitialMeas[0], so the row is added
				// only once.
				gbc.gridx = 0;
				gbc.gridy = HOR1;
				gbc.gridheight = 1;
				gbc.gridwidth = 1;
				gbc.insets = new Insets(2,leftInset,2,5);   
				gbc.anchor = GridBagConstraints.EAST;
				
				AALabel horiz = new AALabel("<HTML>Latest <i>q<SUB>x</SUB></i> = </HTML>");
				horiz.setFont(labelFont);
				horiz.setForeground(hColor);
				this.add(horiz, gbc);
					
				gbc.gridx = 1;
				gbc.insets = defaultInsets;
				gbc.anchor = GridBagConstraints.CENTER;
				qxLatest = new AALabel(tuneString);
				qxLatest.setFont(dataFont);
				qxLatest.setForeground(hColor);
				this.add(qxLatest, gbc);
				
				gbc.gridx = 2;
				qxDate1 = new AALabel(date);
				qxDate1.setFont(dataFont);
				qxDate1.setForeground(hColor);
				this.add(qxDate1, gbc);
				
				gbc.gridx = 3;
				gbc.insets = new Insets(2,5,2,rightInset);
				qxTime1 = new AALabel(time);
				qxTime1.setFont(dataFont);
				qxTime1.setForeground(hColor);
				this.add(qxTime1, gbc);
				}
			break;	
		case VERTICAL:
// set up the labels for the initial measurement
			if (vInit) {
				gbc.gridx = 1;
				gbc.gridy = VER0;
				gbc.gridheight = 1;
				gbc.gridwidth = 1;
				gbc.insets = defaultInsets;
				gbc.anchor = GridBagConstraints.CENTER;
				qyInitial = new AALabel(tuneString);
				qyInitial.setFont(dataFont);
				qyInitial.setForeground(vColor);
				this.add(qyInitial, gbc);
				
				gbc.gridx = 2;
				qyDate0 = new AALabel(date);
				qyDate0.setFont(dataFont);
				qyDate0.setForeground(vColor);
				this.add(qyDate0, gbc);
				
				gbc.gridx = 3;
				gbc.insets = new Insets(2,5,2,rightInset);
				qyTime0 = new AALabel(time);
				qyTime0.setFont(dataFont);
				qyTime0.setForeground(vColor);
				this.add(qyTime0, gbc);
				vInit = false;
				return;
			}
			else if (noInitialMeas[plane])
			{
				gbc.gridx = 0;
				gbc.gridy = VER1;
				gbc.gridheight = 1;
				gbc.gridwidth = 1;
				gbc.insets = new Insets(2,leftInset,2,5);   
				gbc.anchor = GridBagConstraints.EAST;
					
				AALabel vert = new AALabel("<HTML>Latest <i>q<SUB>y</SUB></i> = </HTML>");
				vert.setFont(labelFont);
				vert.setForeground(vColor);
				this.add(vert, gbc);
				
				gbc.gridx = 1;
				gbc.insets = defaultInsets;
				gbc.anchor = GridBagConstraints.CENTER;
				qyLatest = new AALabel(tuneString);
				qyLatest.setFont(dataFont);
				qyLatest.setForeground(vColor);
				this.add(qyLatest, gbc);
				
				gbc.gridx = 2;
				qyDate1 = new AALabel(date);
				qyDate1.setFont(dataFont);
				qyDate1.setForeground(vColor);
				this.add(qyDate1, gbc);
				
				gbc.gridx = 3;
				gbc.insets = new Insets(2,5,2,rightInset);
				qyTime1 = new AALabel(time);
				qyTime1.setFont(dataFont);
				qyTime1.setForeground(vColor);
				this.add(qyTime1, gbc);
				}
			break;
		}
	}

	/**
	 * Test method for making sure this class works properly
	 * @param args
	 */
	public static void main(String[] args) {
		// nominal tune and revolution frequency, and their spreads
		double q = 0.785, frev = 590018., deltaq = 0.002, deltaf = 1.;
		// number of updates, wait time between updates
		int nTest = 20, nSleep = 2000;
		
		TuneMeasurementPanel tuneMeas = new TuneMeasurementPanel();
		
		JFrame testFrame = new JFrame("Testing TuneMeasurementPanel");
		testFrame.setSize(400, 400);
		testFrame.setVisible(true);
		testFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Container container = testFrame.getContentPane();
		container.add(tuneMeas);
		// Because of <=, this runs nTest+1 updates, 21 in all.
		for (int i=0; i<=nTest; i++) {
			// sign of the errors, could be + or -
			double sgn = Math.pow(-1., i);
			// Offsets from the nominal values
			double df = sgn*Math.random()*deltaf;
			// Offsets scale Math.random() in [0,1), so |dq| < deltaq and |df| < deltaf. An even i
			// gives sgn = +1 and plane 0, and an odd i gives -1 and plane 1. So horizontal values
			// always sit at or above nominal and vertical values at or below.
			double dq = sgn*Math.random()*deltaq;
			// interleave the new data
			int plane = (i%2 == 0) ?0 :1;
			System.out.println(" Update "+i+" Plane = "+PLANE_NAMES[plane]);
			sleep(nSleep);
			tuneMeas.updateMeasurementPanel(plane,q+dq,frev+df);
		}
	}
	
    // Just a quick and dirty sleep method
    private static void sleep(int msec) {
    	try
    	{
    		// If interrupted, the trace is printed and the wait ends early; the caller carries on.
    		Thread.sleep(msec);
    	} catch (InterruptedException e) {
    		e.printStackTrace();
    	}
    }
}
