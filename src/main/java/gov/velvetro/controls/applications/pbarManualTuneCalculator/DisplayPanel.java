package gov.velvetro.controls.applications.pbarManualTuneCalculator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/** Title: DisplayPanel
 * Description: A tune calculator that does not depend on
 * the frontend board. Will have a, SA, H value and frequency
 * input.
 */
public class DisplayPanel extends JPanel implements ActionListener{

	/**
	 * Store the serial number for version assigning
	 */
	private static final long 	serialVersionUID = 1L;
	//Instanciate the tune calculator
	private CalculateTune tuneCalc = new CalculateTune();

	/**
	 * These widths are column counts for JTextField and JTextArea, not pixels.
	 */
	private static final int FIELD_WIDTH 	= 	25;
	private static final int AREA_WIDTH	 	= 	40; 

	// The default values of the main injection tune
	private static final double hTuneDefault = 0.764;
	private static final double vTuneDefault = 0.785;
	private static final double hTuneSmallError = 0.001;
	private static final double hTuneLargeError = 0.008;
	private static final double vTuneSmallError = 0.001;
	private static final double vTuneLargeError = 0.008;

	/**
	 * DEVICEDESCRIPTION is the description shown at the top
	 * of the panel
	 */
	final static String 		DEVICEDESCRIPTION 	= "Manual Pbar Tune Calculator";

	/**
	 * LEGEND is the text of the legend area
	 */
	private static final String LEGEND 	= "Longitudinal Data";
	
	/**
	 * window is the data member referring to the window 
	 */
	private JFrame window = new JFrame("Tune Calculator"); 
	/**
	 * tuneTitle is where you put the headline description 
	 */
	private JLabel tuneTitle = new JLabel("Manual Tune Calcaultor");
	
	// Create the title of each wheel part separately
	/**
	 * lonDataLabel is the category title of the
	 * longitudinal (top) panel
	 */
	private JLabel lonDataLabel = new JLabel("Longitudinal Data");
	/**
	 * horDataLabel is a category title for the left 
side of the paperwheel 
	 */
	private JLabel horDataLabel = new JLabel("    Horizontal Data");
	
	/**
	 * verDataLabel is a category title for the right
	 * side of the wheel 
	 */
	private JLabel verDataLabel = new JLabel("        Vertical Data");
	/**
	 * legend area text
	 */
	private JTextArea legendArea = new JTextArea(LEGEND, 2, AREA_WIDTH);
	/**
	 * saFreqTag is the field tag for the frequency value.
	 * set default value for saFreqText.setText("74.932286");
	 */
	private JLabel saFreqTag = new JLabel("SA Long Freq (MHz) {expect ~74.932286MHz}");
	/**
	 * saFreqText is the second column field with expecif
default value 
	 */
	private JTextField saFreqText = new JTextField(FIELD_WIDTH);
	/**
	 * hTag is the field name for the harmonic number h.
expected value is 127
	 */
	private JLabel hTag = new JLabel("harmonic number {expect 127}");
	/**
	 * hText is the value specific to the field name.
	 */
	private JTextField hText = new JTextField(FIELD_WIDTH);
	/**
	 * revFreqTag is the field name for the revolution frequency.
	 */
	private JLabel revFreqTag = new JLabel("Revolution Freq (Hz){expect 590018Hz}");
	/**
	 * revFreqText is the calculated value for revolution frequency
	 */
	private JTextField revFreqText = new JTextField(FIELD_WIDTH);
	/**
	 * hTransverseTag is the field name for the horizontal closest harmonic
	 */
	private JLabel hTransverseTag = new JLabel("closest harmonic {expect 126}");
	/**
	 * hTransverseText is the input value for the horizontal closest harmonic
	 */
	private JTextField hTransverseText = new JTextField(FIELD_WIDTH);
	
	/**
	 * vTransverseTag is the field name for the vertical closest harmonic
	 */
	private JLabel vTransverseTag = new JLabel("closest harmonic {expect 126}");
	
	/**
	 * vTransverseText is the input value for the vertical closest harmonic
	 */
	private JTextField vTransverseText = new JTextField(FIELD_WIDTH);
	
	
	/**
	 horFreqTag is the descriptive field used for user
guidance. 
	 */
	private JLabel horFreqTag = new JLabel("Horizontal SA Freq (MHz) {expect 73.891450 MHz}");
	/**
	 * horFreqText is the input value for the horizontal SA frequency.
	 */
	private JTextField horFreqText = new JTextField(FIELD_WIDTH);
	/**
	 * verFreqTag is the field description used for
explanation.
  
	 */
	private JLabel verFreqTag = new JLabel("Vertical SA Freq (MHz) {expect 74.805400 MHz}       ");
	/**
	 * verFreqText is the input value for the vertical SA frequency.
	 */
	private JTextField verFreqText = new JTextField(FIELD_WIDTH);
	/**
	 * hTuneTag is the description of the value being
searched for.  
	 */
	private JLabel hTuneTag = new JLabel("Horizontal Tune {expect 0.764}");
	/**
	 * hTuneText displays the horizontal tune.
	 */
	private JTextField hTuneText = new JTextField(FIELD_WIDTH);
	/**
	 vTuneTag is the description of the perimeter
value. 
	 */
	private JLabel vTuneTag = new JLabel("Vertical Tune {expect 0.785}");
	/**
	 * displays the vertical tune.
	 */
	private JTextField vTuneText = new JTextField(FIELD_WIDTH);
	
	// declare different input buttons
	private JButton runButton = new JButton("Calculate Revolution Frequency");
	private JButton runButton2 = new JButton("Calculate Horizontal Tune");
	private JButton runButton3 = new JButton("Calcualte Vertical Tune");
	private JButton runButton4 = new JButton("Launch Tune Plot");
	private JButton runButton5 = new JButton("Manually type the tune");
	
	/**
	 * The combo box lists these in this order and starts with the first entry, Debuncher,
	 * selected.
	 */
	private String[] names = { "Debuncher", "Accumulator" };

    private JComboBox chooseComboBox = new JComboBox( names );
	

	public DisplayPanel() {
			createPanel();
	}
	/*
	 * creates the panel
	 */
	public void createPanel() {
		setLayout(new BorderLayout());
		setSize(400, 400);
		
		
		// create the top panel (the Intro Panel)
		JPanel topP = new JPanel();
		JLabel descriptionL = new JLabel(DEVICEDESCRIPTION, SwingConstants.CENTER);
		topP.setLayout(new GridLayout(1, 1, 0, 10));
		topP.add(descriptionL);
		
		//Create the tabbed pane
		JTabbedPane graphTP = new JTabbedPane();
		tuneCalc = new CalculateTune();
		
		//create different tabs for output 
		JPanel calculateDebuncher = new JPanel();
		JPanel calculateAccumulator = new JPanel();
		JPanel tuneDiagram = new JPanel();
		JPanel OuterBoarder = new JPanel();
		
		//put the graphs on the tabbed pane
		graphTP.addTab("Pbar Manual Tune Calculation", calculateDebuncher);
		graphTP.addTab("Tune Space Diagram", tuneDiagram);

		//Create the size for each panel
		calculateDebuncher.setPreferredSize(new Dimension(600,600));
		tuneDiagram.setPreferredSize(new Dimension(600,600));
		
		//Set the legend area properties
		legendArea.setEditable(false);
		legendArea.setLineWrap(true);
		legendArea.setWrapStyleWord(true);
		//Set the legend area's color
		legendArea.setBackground(window.getBackground());
		
		//Now we must add instrumentation to the runButton
		runButton.addActionListener(this);
		// All five buttons and the combo box share actionPerformed, which tells them apart by
		// comparing the event source.
		runButton2.addActionListener(this);
		runButton3.addActionListener(this);
		runButton4.addActionListener(this);
		runButton5.addActionListener(this);
		chooseComboBox.addActionListener(this);
		
		//set the properties of the un-editable text fields
		revFreqText.setEditable(false);
		// The three result fields start read-only. Only the manual-entry button unlocks them, and
		// the tune-plot button locks them again.
		hTuneText.setEditable(false);
		vTuneText.setEditable(false);

		
		//create the north panel
		JPanel northPanel = new JPanel();
			northPanel.setPreferredSize(new Dimension(600,200));
		JPanel titlePanel = new JPanel();
			titlePanel.setPreferredSize(new Dimension(600,40));
		JPanel decidePanel = new JPanel();
			decidePanel.setPreferredSize(new Dimension(500,40));
		//create two sub panels within the graph1 tab
		JPanel calcFreqPanel = new JPanel();
			calcFreqPanel.setPreferredSize(new Dimension(100,150));
			
		//Now create the center panel that will divide the vertical and horizontal tunes
		JPanel centerPanel = new JPanel();
			centerPanel.setPreferredSize(new Dimension(600,300));
		JPanel calcHorTunePanel = new JPanel();
			calcHorTunePanel.setPreferredSize(new Dimension(300,300));
		JPanel calcVerTunePanel = new JPanel();
			calcVerTunePanel.setPreferredSize(new Dimension(300,300));
			
		//Now put the user input buttons below the entire layout
		JPanel launchTunePlot = new JPanel();
			launchTunePlot.setPreferredSize(new Dimension(200,50));

			
		//set the internal panels with layout properties	
		calculateDebuncher.setLayout(new BorderLayout());
			northPanel.setLayout(new BorderLayout());
			calculateDebuncher.add(calcFreqPanel, BorderLayout.NORTH);
				calculateDebuncher.add(centerPanel, BorderLayout.CENTER); 
					centerPanel.add(calcHorTunePanel, BorderLayout.WEST);
					centerPanel.add(calcVerTunePanel, BorderLayout.EAST);
				calculateDebuncher.add(launchTunePlot, BorderLayout.SOUTH);   
		titlePanel.setLayout(new FlowLayout());
		calcFreqPanel.setLayout(new GridBagLayout());
		calcHorTunePanel.setLayout(new FlowLayout());
		calcVerTunePanel.setLayout(new FlowLayout());
		launchTunePlot.setLayout(new FlowLayout());
		
		//Add different label order and properties
		lonDataLabel.setFont(new Font("Dialog",Font.BOLD, 14));
		horDataLabel.setFont(new Font("Dialog",Font.BOLD, 14));
		verDataLabel.setFont(new Font("Dialog",Font.BOLD, 14));
		tuneTitle.setFont(new Font("Dialog", Font.BOLD, 16));
		
		//set properties for the middle wheel panel
		GridBagConstraints Constraints = new GridBagConstraints(); 
		// One GridBagConstraints object is reused for every cell. GridBagLayout keeps a copy on
		// each add, so later changes do not move earlier components. Fields that are not reset,
		// such as weightx and weighty, carry over to every later cell.
		Constraints.gridx 		= 	0;
		Constraints.gridy 		= 	0;
		Constraints.gridwidth 	= 	4;
		Constraints.gridheight 	= 	1;
		Constraints.weightx 	= 	0.0;
		Constraints.weighty 	= 	0.0;
		
		//add the panel that decides what accelerator you are working with.
		calcFreqPanel.add(decidePanel, Constraints);
			decidePanel.setLayout(new FlowLayout());
			decidePanel.setBorder(BorderFactory.createLineBorder(Color.black));
			decidePanel.setBackground(Color.WHITE);
			decidePanel.add(new JLabel("Chose desired Accelerator: "));
			chooseComboBox.setBackground(Color.ORANGE);
			chooseComboBox.setBorder(BorderFactory.createLineBorder(Color.black));
			chooseComboBox.setToolTipText("Choose either Debuncher or Accumulator");
			decidePanel.add(chooseComboBox);	
			
			//add a border for the entire wheel		
		calcFreqPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		//add background color to the panel
		calcFreqPanel.setBackground(new Color(128, 255, 128));
		
		//add properties to lonDataLabel
		Constraints.gridx 		= 	1;
		Constraints.gridy 		= 	2;
		Constraints.gridwidth 	= 	3;
		Constraints.gridheight 	= 	1;
		Constraints.weightx 	= 	0.0;
		Constraints.weighty 	= 	0.0;
		
		//now place lonDataLabel in the panel
		calcFreqPanel.add(lonDataLabel, Constraints);
		
		// set the gridBagConstraints for the first datapoint
		Constraints.gridx 		= 	0;
		Constraints.gridy 		= 	3;
		Constraints.gridwidth 	= 	2;
		Constraints.gridheight 	= 	1;

		//add the first datapoint to the wheel
		calcFreqPanel.add(saFreqTag, Constraints);		
		
		//initianlize saFreqText with default value;
		saFreqText.setText("74.932286");
		//set the constraints for the saFreqText field
		Constraints.gridx 		= 	2;
		Constraints.gridy 		= 	3;
		Constraints.gridwidth 	= 	1;
		Constraints.gridheight 	= 	1;
		
		//add value to the gridx=2 and gridy 3 slot
		calcFreqPanel.add(saFreqText, Constraints);
		
		//add hTag to the layout
		Constraints.gridx 		= 	0;
		Constraints.gridy 		= 	4;
		Constraints.gridwidth 	= 	2;
		Constraints.gridheight 	= 	1;
		//add the field tag to the layout
		calcFreqPanel.add(hTag, Constraints);

		//add hText AKA value associated with hTag to the panel
		Constraints.gridx 		= 	2;
		Constraints.gridy 		= 	4;
		Constraints.gridwidth 	= 	1;
		Constraints.gridheight 	= 	1;
		
		//add hText to part of the panel
		hText.setText("127");
		calcFreqPanel.add(hText, Constraints);
		
		//add the revFreqTag to the grid bag layouyt. 
		Constraints.gridx 		= 	0;
		Constraints.gridy 		= 	5;
		Constraints.gridwidth 	= 	2;
		Constraints.gridheight 	= 	1;
		calcFreqPanel.add(revFreqTag, Constraints);
	
		//add the revFreqText to the panel also
		Constraints.gridx 		= 	2;
		Constraints.gridy 		= 	5;
		Constraints.gridwidth 	= 	1;
		Constraints.gridheight 	= 	1;

		//Set Default Value for the frequency
		revFreqText.setText("590018");
		//add to wheel
		calcFreqPanel.add(revFreqText, Constraints);
		
		// add buttons to the lowest slot of the wheel
		Constraints.gridx 		= 1;
		// The calculate button goes in row 7 and spans columns 1 to 3, under the value column.
		Constraints.gridy 		= 7;
		Constraints.gridwidth 	= 3;
		Constraints.gridheight 	= 1;
		calcFreqPanel.add(runButton, Constraints);
		
		//Add a background to the center panel
		centerPanel.setBackground(new Color(207, 34, 221));
		
		//Now add a description to the horizontal wheel, the left wheel in the center panel
		calcHorTunePanel.setBorder(BorderFactory.createLineBorder(Color.black));
		calcHorTunePanel.setBackground(new Color(128,128,255));
		calcHorTunePanel.add(horDataLabel);
		
		//add categories below heading to Horizontal group
		calcHorTunePanel.add(hTransverseTag);
			// The default inputs match the {expect} values in the tags, so pressing each calculate
			// button at startup gives a green result.
			hTransverseText.setText("126");
		calcHorTunePanel.add(hTransverseText);
		calcHorTunePanel.add(horFreqTag);
			horFreqText.setText("73.89145");
		calcHorTunePanel.add(horFreqText);
		calcHorTunePanel.add(hTuneTag);
		calcHorTunePanel.add(hTuneText);
		calcHorTunePanel.add(runButton2);
		
		//Now add a description for the wheel on the right of the center panel
		calcVerTunePanel.setBorder(BorderFactory.createLineBorder(Color.black));
		calcVerTunePanel.setBackground(new Color(255,128,128));
		calcVerTunePanel.add(verDataLabel);
		
		//add category labels to the wheel
		calcVerTunePanel.add(vTransverseTag);
		calcVerTunePanel.add(vTransverseText);
			vTransverseText.setText("126");
			calcVerTunePanel.add(verFreqTag);
		verFreqText.setText("74.8054");
		calcVerTunePanel.add(verFreqText);
		calcVerTunePanel.add(vTuneTag);
		calcVerTunePanel.add(vTuneText);
		//add the button to the layout
		calcVerTunePanel.add(runButton3);
		
		//Now add a background to the launchTunePlot
		launchTunePlot.setBackground(new Color(255,255,128));
		launchTunePlot.setBorder(BorderFactory.createLineBorder(Color.black));
		
		//add the manual run button to the wheel
		launchTunePlot.add(runButton5);
		//add the button to the layout
		launchTunePlot.add(runButton4);	
		
		calculateAccumulator.add(new JLabel("Coming Soon!"));
		tuneDiagram.add(new JLabel("Planed for later..."));
		tuneDiagram.add(new JLabel("A full functional tune diagram..."));
		
		// place all parts of the gui in the panel
		add(topP, BorderLayout.NORTH); 
		add(graphTP, BorderLayout.CENTER); 
	}

	/**
	 * A blank or non-numeric input field makes Double.parseDouble throw NumberFormatException
	 * before any output field is touched, so the previous results and colours stay as they were.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
	
		//the number will be presented in two decimals.
		DecimalFormat twoDigits = new DecimalFormat("0.00");
		// declare variable for four decimal places
		DecimalFormat fourDigits = new DecimalFormat("0.0000");
		
		//if runButton is clicked, then runButton will do the following.
		if(e.getSource() == runButton)
		{

			//retrive the value of the textFields
			String response1 = saFreqText.getText();
			//Convert the Strings based responses into numerical values
			double sa = Double.parseDouble(response1);
			
			//retrive the value for 'h'
			String response2 = hText.getText();
			//Convert the Response to double for calculation
			double h = Double.parseDouble(response2);
							
			// Worked example with the defaults: 74.932286 MHz * 1e6 / 127 = 590018.00 Hz exactly,
			// which is green. An h of zero gives Infinity, or NaN when the SA frequency is also
			// zero. Both fail every range test and end up red.
			double revolutionFrequency;											
				// revolution frequency in Hz from the SA frequency in MHz
				revolutionFrequency  = (sa* 1E6 ) / h  ;
				//only 2 decimal places should be printed
				String output = String.valueOf(twoDigits.format(revolutionFrequency));
				
				// The expected range of the revolution frequency is
				// 590017.5 Hz to 590018.5 Hz
				if(revolutionFrequency >= 5.900175e+005 && revolutionFrequency <= 5.900185e+005)
				{
					revFreqText.setBackground(Color.GREEN);
					revFreqText.setText(output);
				}
				else if(revolutionFrequency >= 5.900160e+005 && revolutionFrequency <= 5.900200e+005)// then the result is close to the target.
				{
					revFreqText.setBackground(Color.YELLOW);
					revFreqText.setText(output + " ...value slightly off normal");
				}
				else // Big Warning, value is significantly out of tolerance
				{	
					revFreqText.setBackground(Color.RED);
					revFreqText.setText(output+" ...warning, unexpected result obtained!");
				}
			
		}
		// The revolution frequency is recomputed from the SA and h fields instead of being read
		// from revFreqText. A value typed into revFreqText therefore never feeds the tune, and
		// this button works without first pressing the revolution-frequency button.
		if(e.getSource() == runButton2)
		{
			//retrive the value of the textFields
			String response1 = saFreqText.getText();
			//Convert the Strings based responses into numerical values
			double sa = Double.parseDouble(response1);
			
			//retrive the value for 'h'
			String response2 = hText.getText();
			//Convert the Response to double for calculation
			double h = Double.parseDouble(response2);
			
			// revolution frequency in Hz from the SA frequency in MHz
			double revolutionFrequency = (sa * 1e6) / h;
				
				
			//Retrive a String response from the User to define Horizontal Harmonic Number
			String response3 = hTransverseText.getText();
			//Convert the Strings based responses into numerical values
			double hTran = Double.parseDouble(response3);
			//retrieve the horizontal SA frequency value
			String response4 = horFreqText.getText();
			// hFreq is in MHz like sa and is scaled by 1e6 below. Worked example with the
			// defaults: 73891450 / 590018 = 125.2359, so 126 - 125.2359 = 0.7641. This formula
			// expects the horizontal line below the closest harmonic; a line above it gives a
			// negative tune, which shows red.
			double hFreq = Double.parseDouble(response4);
				//Now Calculate the Horizontal tune
			double hTune = hTran - ((hFreq*1e6) / revolutionFrequency);
				//only 2 decimal places should be printed
				String output = String.valueOf(twoDigits.format(revolutionFrequency));
				// DecimalFormat rounds half-even to four places, so 0.764075 is shown as 0.7641.
				String output2 = String.valueOf(fourDigits.format(hTune));
				
				// The expected range of the horTune: 
				// is between 0.7630 and 0.7650
				if(hTune >= 0.7630 && hTune <= 0.7650)
				{
					hTuneText.setBackground(Color.GREEN);
					hTuneText.setText(output2);
				}
				//just a loos level
				else if(hTune >= 0.7560 && hTune <= 0.7720)// then the result is close to the target.
				{
					// Reached when hTune is within 0.008 of 0.764 but more than 0.001 away from
					// it.
					hTuneText.setBackground(Color.YELLOW);
					hTuneText.setText(output2 + " ...close to nominal");
				}
				else // Big Warning, value is significantly out of tolerance
				{	
					hTuneText.setBackground(Color.RED);
					hTuneText.setText(output2+" ...significantly out of tolerance");
				}				
					
		}//end of the run Button2 if statement

		//inser the runButton3 statement
		if(e.getSource() == runButton3)
		{
			//retrive the value of the textFields
			String response1 = saFreqText.getText();
			//Convert the Strings based responses into numerical values
			double sa = Double.parseDouble(response1);
			//retrive the value for 'h'
			String response2 = hText.getText();
			//Convert the Response to double for calculation
			double h = Double.parseDouble(response2);
			// revolution frequency in Hz from the SA frequency in MHz
			double revolutionFrequency = (sa * 1e6) / h;
			
			//Retrive a String response from the User to define Vertical Harmonic Number
			String response3 = vTransverseText.getText();
			//Convert the Strings based responses into numerical values
			double vTran = Double.parseDouble(response3);
			//Retrive the vertical SA Freq
			String response5 = verFreqText.getText();
			// The sign is the reverse of the horizontal case: the harmonic is subtracted from the
			// ratio, so this expects the vertical line above the closest harmonic. Worked example
			// with the defaults: 74805400 / 590018 = 126.7849, and 126.7849 - 126 = 0.7849, which
			// is green.
			double vFreq = Double.parseDouble(response5);
			// Now you can Calculate the vertical value
			double vTune = ((vFreq*1e6) / revolutionFrequency) - vTran;
		
			//only 4 decimal places should be printed
			String output3 = String.valueOf(fourDigits.format(vTune));
			
			// The expected range of the vertical Tune: 
			// is between 0.7840 and  0.7860:
			if(vTune >= 0.7840 && vTune <= 0.7860)
			{	
				// Green means 0.785 plus or minus 0.001, inclusive. The yellow test below covers
				// plus or minus 0.008.
				vTuneText.setBackground(Color.GREEN);
				vTuneText.setText(output3);
			}
			else if(vTune >= 0.7770 && vTune <= 0.7930)// then the result is close to the target.
			{
				vTuneText.setBackground(Color.YELLOW);
				vTuneText.setText(output3 + " ...close to nominal");
			}
			else // Big Warning, value is significantly out of tolerance
			{
				vTuneText.setBackground(Color.RED);
				vTuneText.setText(output3 + " ...significantly out of tolerance");
				// Only the vertical red case opens this modal dialog. The revolution-frequency and
				// horizontal red cases only colour the field. The dialog blocks input to the
				// window until it is dismissed.
				JOptionPane.showMessageDialog(this, "Vertical Tune is not in expected range");
			}	
		}//end of the runButton3 statement
		
		// Now add a comand to the runButton4
		if(e.getSource() == runButton4)
			{
			//lock the result fields again
			revFreqText.setEditable(false);
				hTuneText.setEditable(false);
				vTuneText.setEditable(false);
				
				// Grey replaces any green, yellow or red result colour, but the text of the last
				// result stays in the field.
				revFreqText.setBackground(Color.LIGHT_GRAY);
				hTuneText.setBackground(Color.LIGHT_GRAY);
				vTuneText.setBackground(Color.LIGHT_GRAY);
			}// end of the runButton4 if statement
			
			// Now allow the user to manually edit teh value of the TextField
			if(e.getSource() == runButton5)
				{
				// This unlocks the result fields for typed values. Nothing in this class reads
				// these fields back, so a typed value is only displayed. Pressing Launch Tune Plot
				// reverses both this step and the white background.
				revFreqText.setEditable(true);
				hTuneText.setEditable(true);
				vTuneText.setEditable(true);
				
				revFreqText.setBackground(Color.WHITE);
				hTuneText.setBackground(Color.WHITE);
				vTuneText.setBackground(Color.WHITE);
				}
	}//end of the ActionEvent e
}
