/*
 * Provides a Swing worksheet for combining up to eight status bytes into one 16-bit word. Each row
 * holds a hex byte number, a hex shift and an 8-bit mask set by clicking boxes. The mask is
 * rotated by the shift, wrapping past bit 15, into the Mask word, and the note row shows which row
 * owns each bit. Clicks, and Enter in a byte or shift field, run errorCheck, which rejects
 * overlaps with other assigned rows, and only then setNumbers, which redraws the bits and the hex
 * mask. The maskValue and shiftValue arrays must stay in step with the text fields, and sheets are
 * saved and loaded as key = value lines.
 */
package gov.velvetro.controls.fe.irm.ComBinWorkSheet;

import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The frame is its own listener: Enter in its text fields and its button presses arrive at
 * actionPerformed, and clicks on the 64 mask boxes arrive at mouseClicked.
 */
public class ComBinFrame extends JControlsFrame implements ActionListener,
						   MouseListener
{
	private static final long serialVersionUID = 1L;
	JPanel nomPanel = new JPanel(); 
    JPanel maskwordPanel = new JPanel();
    JPanel notePanel = new JPanel();
    JPanel basePanel = new JPanel(new GridLayout(0,1));
    JPanel bytePanel = new JPanel();
    JTextField deviceField = new JTextField(8);
    /**
     * In maskFields, noteFields and nomFields, index 0 is bit 15 of the word and index 15 is bit
     * 0, so a 1 in field i is worth 2^(15-i).
     */
    JTextField[] maskFields = new JTextField[16];
    /**
     * Each note shows the 1-based row that placed a mask bit at that word position, or is empty.
     * setNumbers reads the notes back to erase a row's old bits.
     */
    JTextField[] noteFields = new JTextField[16];
    JTextField[] nomFields = new JTextField[16];
    JTextField[] byteFields = new JTextField[8];
    JTextField[] shiftFields = new JTextField[8];

    //8 mask bits for each of the 8 byte rows
    JTextField[] maskbitFields = new JTextField[64];
    JTextField hexMaskField = new JTextField(4);
    JTextField hexNomField = new JTextField(4);
    JTextField hex3Field = new JTextField(4);
    JTextField errorField = new JTextField(35);
    JTextField nodeField = new JTextField(4);
    JTextField chanField = new JTextField(4);
    GridBagConstraints constraints = new GridBagConstraints();

    int[] byteNum = new int[8];  //byte number entered for each row
    /**
     * errorCheck ignores rows still at -1. A first mask click, or clearFields, sets the shift to
     * 0.
     */
    int[] shiftValue = new int[8]; //-1 = unassigned
    int[] maskValue = new int[8]; //0 = unassigned
    static boolean bugs = false;
    String fname = null;
    public ComBinFrame()
    {
	super();
	init();
    }

    // ***********************************************************
    // ***********************************************************
    private void init()
    {
	//Open action
	AbstractAction openAction = new AbstractAction()
	{
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e)
		{
		    // The chooser starts in the first directory and falls back to the second when the
		    // first does not exist. The exists() result is also printed to the console.
		    File dir = new File("M:\\Combine Binary\\");
		    System.out.println("dir = " + dir.exists());
		    if(! dir.exists())
			dir = new File("Y:\\Combine Binary\\");
		    JFileChooser chooser = new JFileChooser(dir);
		    int percent = chooser.showOpenDialog(ComBinFrame.this);
		    if(percent == JFileChooser.APPROVE_OPTION)
		    {
			File fnew = chooser.getSelectedFile();
			openFile(fnew);
		    }
		}
	    };//end Open action

	//Close action
	AbstractAction closeAction = new AbstractAction()
	{
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e)
		{
		    // Close only clears the worksheet and leaves the frame open.
		    clearFields();
		}
	    };//end Close action

	//Search action
	AbstractAction searchAction = new AbstractAction()
	{
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e)
		{
		    //Search   
		    bitSearch();
		}
	    };//end Search action

	//Save action
	AbstractAction saveAction = new AbstractAction()
	{
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e)
		{
		    //Save does nothing
		}
	    };//end Save action

	//Save As action 
	AbstractAction saveAsAction = new AbstractAction()
	{
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e)
		{
		    //********* Read new name and write file
		    String sdir = "";
		    // Picks a subfolder from the device prefix. A later match overrides an earlier one,
		    // and with no match the base directory is used.
		    String device = deviceField.getText();
		    if(device.indexOf("L:") != -1)	sdir = "\\Linac";
		    if(device.indexOf("B:") != -1)	sdir = "\\Booster";
		    if(device.indexOf("I:") != -1)	sdir = "\\MI";
		    if(device.indexOf("T:") != -1)	sdir = "\\TEV";
		    JFileChooser chooser = new 
			JFileChooser("Y:\\Combine Binary"+sdir);
		    // The default file name is the device name with colons turned into underscores; for
		    // example, X:ABC becomes X_ABC.
		    chooser.setSelectedFile(new 
			File(deviceField.getText().replace(":", "_")));
		    int percent = chooser.showSaveDialog(ComBinFrame.this);
		    if(percent == JFileChooser.APPROVE_OPTION)
		    {
			File fnew = chooser.getSelectedFile();
			saveFile(fnew);
		    }
		}
	    };//end Save As

	//show messages for debugging
	AbstractAction debugAction = new AbstractAction()
	{
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e)
		{
		    // The menu item's check state turns ClassBugs debugging on or off, which gates the
		    // console trace in errorCheck.
		    if(((JCheckBoxMenuItem)e.getSource()).isSelected())
			ClassBugs.setClassBugs(true);
		    else			
			ClassBugs.setClassBugs(false);
		}
	    };
		// end DebugAction
	
	
	ActionMap actions = getActionMap();	//set up the action map
	actions.put("OpenAction", openAction); //attach the Open action
	actions.put("CloseAction", closeAction); //attach the Close action
	actions.put("SaveAction", saveAction); //attach the Save action
	actions.put("SearchAction", searchAction); //attach the Search action
	actions.put("SaveAsAction", saveAsAction); //attach the SaveAs action
	actions.put("DebugAction", debugAction); // attach debug option
	
	// On a Swing frame, setLayout applies to the content pane, which addComponents then fills row
	// by row.
	setLayout(new GridBagLayout());  //main panel
	addComponents(getContentPane());
	setSize(600,580);
	setVisible(true);
    }//end init
	
    // ***********************************************************
    // ***********************************************************
    private void addComponents(Container container)
    {
	JLabel title = new JLabel();
	title.setFont(new Font("Times Roman", Font.BOLD, 14));
	title.setText("    Combine Status Bits to Device     ");
	title.setHorizontalAlignment(JLabel.CENTER);
	// A gridwidth of 0 equals GridBagConstraints.REMAINDER, so each component ends its grid row.
	// Rows 1 and 2 hold empty panels that act as vertical spacing.
	constraints.gridwidth = 0;
	constraints.gridy = 0;
	container.add(title, constraints);
	constraints.gridy = 1;
	container.add(new JPanel(),constraints);
	constraints.gridy = 2;
	container.add(new JPanel(),constraints);
	constraints.gridy = 3;
	constraints.gridwidth = GridBagConstraints.RELATIVE;
	JPanel worksheet = new JPanel(new GridLayout(0,3));
	JLabel dev =  new JLabel("Device Name = ");
	dev.setHorizontalTextPosition(JLabel.LEFT);
	worksheet.add(dev);
	// Enter here fires "Device", which uppercases the name, turns ';' into ':' and moves focus to
	// the first byte field.
	deviceField.setActionCommand("Device");
	deviceField.addActionListener(this);
	worksheet.add(deviceField);
	JButton reset = new JButton("Clear");
	reset.addActionListener(this);
	reset.setActionCommand("Clear");
	worksheet.add(reset);
	constraints.gridwidth = 0;
	container.add(worksheet, constraints);
	//******************************
	constraints.gridy = 4;
	container.add(nomField(), constraints);
	//******************************
	constraints.gridy = 5;
	container.add(maskField(), constraints);
	//******************************
	constraints.gridy = 6;
	container.add(noteField(), constraints);
	//******************************
	constraints.gridy = 7;
	container.add(bytePanel(), constraints);
	//******************************
	JPanel showHex = new JPanel();
	JButton hexB = new JButton("Show Hex");
	hexB.setActionCommand("Show Hex");
	hexB.addActionListener(this);
	showHex.add(hexB);
	constraints.gridy = 8;
	container.add(showHex, constraints);
	//******************************
	errorField.setForeground(Color.red);
	constraints.gridy = 9;
	JPanel nodePan = new JPanel();
	nodePan.add(new JLabel("NODE = "));
	nodeField.setActionCommand("NODE");
	nodeField.addActionListener(this);
	nodePan.add(nodeField);
	nodePan.add(new JLabel("CHANNEL = "));
	chanField.setActionCommand("CHANNEL");
	chanField.addActionListener(this);
	nodePan.add(chanField, constraints);
	container.add(nodePan);
	constraints.gridy = 10;
	container.add(errorField, constraints);
    }// end addComponents
	
    // ***********************************************************
    // ***********************************************************
    private JPanel nomField()
    {
	// Each of the 16 nominal bits starts at "0" and fires "Nominal" on Enter. The read-only hex
	// field after them shows the word they form.
	JLabel nom = new JLabel("Nominal  ");
	nomPanel.add(nom);
	for(int i = 0; i < 16; i++)
	{
	    nomFields[i] = new JTextField(1);
	    nomFields[i].setActionCommand("Nominal");
	    nomFields[i].addActionListener(this);
	    nomFields[i].setText("0");
	    nomPanel.add(nomFields[i]);
	}
	JLabel nom1 = new JLabel("=  $ ");
	nomPanel.add(nom1);
	hexNomField.setEditable(false);
	hexNomField.setText("0000");
	nomPanel.add(hexNomField);
	return nomPanel;
    }//end nomField

    // ***********************************************************
    // ***********************************************************
    private JPanel maskField()
    {
	// These are manually editable mask bits. setNumbers also writes them, and all 16 feed the hex
	// mask word.
	JLabel mask = new JLabel("Mask      ");
	maskwordPanel.add(mask);
	for(int i = 0; i < 16; i++)
	{
	    maskFields[i] = new JTextField(1);
	    maskFields[i].setActionCommand("Mask");
	    maskFields[i].addActionListener(this);
	    maskFields[i].setText("0");
	    maskFields[i].setBackground(Color.white);
	    maskwordPanel.add(maskFields[i]);
	}
	JLabel mask1 = new JLabel("= $ ");
	maskwordPanel.add(mask1);
	hexMaskField.setEditable(false);
	hexMaskField.setText("0000");
	maskwordPanel.add(hexMaskField);
	return maskwordPanel;
    }//end maskField

    // ***********************************************************
    // ***********************************************************
    private JPanel noteField()
    {
	// The notes are read-only; only setNumbers writes the owning row numbers into them.
	JLabel note = new JLabel("(note 1) ");
	notePanel.add(note);
	for(int i = 0; i < 16; i++)
	{
	    noteFields[i] = new JTextField(1);
	    noteFields[i].setHorizontalAlignment(JTextField.CENTER);
		noteFields[i].setEditable(false);
		noteFields[i].setBackground(Color.white);
	    notePanel.add(noteFields[i]);
	}
	JLabel blank = new JLabel("        ");
	notePanel.add(blank);
	hex3Field.setEditable(false);
	hex3Field.setBorder(null);
	notePanel.add(hex3Field);
	return notePanel;
    }//end noteField

    // ***********************************************************
    // ***********************************************************
    private JPanel bytePanel()
    {
	// Builds a three-column grid: two header rows, then for each of the eight rows a byte/shift
	// pair, the 1-based row label and the eight mask boxes.
	bytePanel.setLayout(new GridLayout(0,3));
	JLabel byteLab = new JLabel("Byte #");
	byteLab.setHorizontalAlignment(JLabel.CENTER);
	JLabel shiftLab = new JLabel("Shift");
	shiftLab.setHorizontalAlignment(JLabel.CENTER);
	JLabel maskLab = new JLabel("");
	maskLab.setHorizontalAlignment(JLabel.CENTER);
	JPanel bp = new JPanel();
	bytePanel.add(bp);
	bytePanel.add(maskLab);
	JLabel maskLabel = new JLabel("Click to Set Mask");
	maskLabel.setHorizontalAlignment(JLabel.CENTER);
	bytePanel.add(maskLabel);

	//byte number and shift field labels
	JPanel labelnum = new JPanel(new GridLayout(1,2));
	labelnum.add(byteLab);
	labelnum.add(shiftLab);
	bytePanel.add(labelnum);
	JPanel bpb = new JPanel();
	bytePanel.add(bpb);
	JLabel scale = new JLabel("7              0");
	scale.setFont(new Font("Courier New", Font.BOLD, 14));
	bytePanel.add(scale);
	//******************************************************
	JPanel[] shiftNum = new JPanel[8];
	int bitcount = 0;
	for(int i = 0; i <  8; i++)
	{
	    //byte number field
	    byteFields[i] = new JTextField(4);
	    // Enter fires "byte# = i", which actionPerformed splits to recover row i.
	    byteFields[i].addActionListener(this);
	    byteFields[i].setActionCommand("byte# = "+i);
	    byteFields[i].setHorizontalAlignment(JTextField.CENTER);
	    byteFields[i].setToolTipText("Set byte number (max $FFFF)");
	    byteNum[i] = 0;

	    //shift field
	    shiftFields[i] = new JTextField(1);
	    shiftFields[i].addActionListener(this);
	    shiftFields[i].setActionCommand("shift = "+i);
	    shiftFields[i].setHorizontalAlignment(JTextField.CENTER);
	    shiftFields[i].setToolTipText("Set shift value (Max $FF)");
	    // Rows start with no mask and a shift of -1, so errorCheck ignores them until a shift is
	    // entered or a box is clicked.
	    maskValue[i] = 0;
	    shiftValue[i] = -1;

	    //panel to hold fields
	    shiftNum[i] = new JPanel(new GridLayout(1,2));
	    shiftNum[i].add(byteFields[i]);
	    shiftNum[i].add(shiftFields[i]);
	    bytePanel.add(shiftNum[i]);

	    //8 bits to set the mask value 
	    String tempNum = new String(" "+(i+1));
	    JLabel numLabel = new JLabel(tempNum);
	    numLabel.setHorizontalAlignment(JLabel.RIGHT);
	    bytePanel.add(numLabel);
	    JPanel bits = new JPanel(new GridLayout(1,8));
	    for(int j = 0; j < 8 ;j++)
	    {
		// The boxes are not editable. Clicks toggle them through mouseClicked, which finds the row
		// from the box name set below.
		maskbitFields[bitcount] = new JTextField(1);
		maskbitFields[bitcount].addMouseListener(this);
		maskbitFields[bitcount].setEditable(false);
		maskbitFields[bitcount].setHorizontalAlignment(JTextField.CENTER);
		maskbitFields[bitcount].setName(new String(""+bitcount));
		bits.add(maskbitFields[bitcount]);
		bitcount++;
	    }
	    bytePanel.add(bits);
	    basePanel.add(bytePanel);
	}
	return basePanel;
    }//end bytePanel

    // ***********************************************************
    // ***********************************************************
    private void setMask()
    {
	// Field i adds 2^(15-i) when its text contains a 1. For example, only fields 0 and 15 set
	// gives 0x8001, shown as 8001.
	int exp = 15, tmask = 0;
	boolean compare;
	for(int i = 0; i < 16; i++)
	{
	    compare = maskFields[i].getText().indexOf("1") != -1 ? true : false;
	    if(compare)	tmask = tmask + (int)Math.pow(2,exp);
	    exp--;
	}
	hexMaskField.setText(addZeros(tmask));
    }//end setMask

    // ***********************************************************
    // ***********************************************************
    private void setNominal()
    {
	// Same scan as setMask, over the nominal fields.
	int exp = 15, tmask = 0;
	boolean compare;
	for(int i = 0; i < 16; i++)
	{
	    compare = nomFields[i].getText().indexOf("1") != -1 ? true : false;
	    if(compare)	tmask = tmask + (int)Math.pow(2,exp);
	    exp--;
	}
	hexNomField.setText(addZeros(tmask));
    }//end setNominal

    // ***********************************************************
    // ***********************************************************
    private void setNomFields(String hexnom)
    {
	// Parses the text as hex and sets field 15-i to "1" for each set bit i. It never writes "0",
	// so it relies on the fields having been cleared first, as openFile does. For example, 8001
	// sets fields 0 and 15.
	int nom = Integer.parseInt(hexnom,16);
	for(int i = 0; i < 16;i++)
	{
	    if((nom  & (int)Math.pow(2,i)) > 0)
		nomFields[15 - i].setText("1");
	}
    }//end setNomFields

    // ***********************************************************
    // ***********************************************************
    private void setNumbers(int field)
    {
	// Redraws row field's mask into the word in three steps: erase the bits the row placed before,
	// write its current boxes at its current shift, then rebuild the hex mask from all 16 mask
	// fields.
	int bit, exp, bytenum = 0;
	String notetext = "";

	//This block is to prevent a checked bit from sliding if
	//erasing a shift value.
	for(int i = 0; i  < 16; i++)
	{
	    // A non-empty note is parsed as the 1-based owning row. Matching notes and their mask bits
	    // are cleared, so a changed shift or mask moves the bit instead of leaving a copy.
	    notetext = noteFields[i].getText();
	    if(notetext.compareTo("") != 0)
		bytenum = new Integer(notetext).intValue();
	    if(bytenum == field+1) //byte numbers are 1-8
	    {
		noteFields[i].setText("");
		maskFields[i].setText("0");
	    }
	}

	//place the bits in the 16 bit word, wrapping around
	int shift = shiftValue[field]; 
	for(bit = 0; bit  < 8; bit++)
	{
	    String text = maskbitFields[field*8+bit].getText();
	    // Box bit stands for mask bit 7-bit, which after shifting sits at word bit (7-bit)+shift,
	    // held in field 15 minus that; negatives wrap by 16. For example, with shift 12 and the
	    // leftmost box, exp = 15-12-7 = -4, which wraps to 12, i.e. word bit 3, where
	    // rotate16(0x80,12) puts it too.
	    exp = 15 - shift - (7-bit);
	    while(exp < 0)
		exp = exp + 16;
	    if(text.compareTo("1") == 0)
	    {
		//set the mask equivalent of the new value
		noteFields[exp].setText(""+(field+1));
		maskFields[exp].setText("1");
	    }
	}//end of bit scan

	//rebuild the hex mask word
	int tempmask = 0;
	// Built from all 16 fields, so bits typed directly into the Mask row stay in the word
	// alongside the row bits.
	for(int j = 0; j < 16; j++)
	{
	    boolean comp = maskFields[j].getText().
		indexOf("1") != -1 ? true : false;
	    if(comp)	tempmask = tempmask |(int)Math.pow(2,15-j);
	}
	hexMaskField.setText(addZeros(tempmask));
    }//end setNumbers

	
	
    // ***********************************************************
    // ***********************************************************
    private String addZeros(int decnum)
    {
	String zeros = "";
	// Pads the uppercase hex to four digits based on the value's range; for example, 42 gives 2A
	// and then 002A. Values of 4096 or more get no padding, and values of 65536 or more yield five
	// or more digits.
	String hexNum = Integer.toHexString(decnum).toUpperCase();
	if(decnum < 16)
	    zeros = "000"+zeros;
	else if(decnum < 256)
	    zeros = "00"+zeros;
	else if(decnum < 4096)
	    zeros = "0"+zeros;
	zeros = zeros + hexNum;	
	return zeros;
    }

    // ***********************************************************
    // ***********************************************************
    private boolean errorCheck(int index, int shift, int mask)
    {
	// Compares the candidate mask, rotated by its shift, with every other row whose shift is
	// assigned. Any shared bit sets the red message and returns false, so the caller skips
	// setNumbers. For example, two rows with mask 01 and shift 8 both give 0x0100, so the AND is
	// non-zero.
	int sum = 0;
	if(ClassBugs.isClassBugs()) System.out.println("New scan");
	for(int i = 0; i < 8; i++)
	{
	    if(i != index && shiftValue[i] != -1)
	    {
		sum = 	rotate16(mask, shift) & 
		    rotate16(maskValue[i], shiftValue[i]);
		if(ClassBugs.isClassBugs()) 
		    System.out.println("index = "+index+" mask = "+
				mask+" maskValue["+i+"] = "+
				maskValue[i]+" shiftValue["+i+"] = "+
				shiftValue[i]+" n = "+sum);		
		if(sum > 0)
		{
		    errorField.setText("Mask exsists in byte "+i
				       +" -----Adjust shift value!");
		    return false;
		}
	    }//error check
	}//byte loop 1
	// No conflict was found, so any earlier message is cleared.
	errorField.setText("");
	return true;
    }//end errorCheck

    // Places an 8-bit mask into the 16-bit word at the given shift, wrapping past bit 15.
    private int rotate16(int value, int shift)
    {
	// shift%16 keeps shifts up to FF in range. For an 8-bit value the shifted result stays below
	// 2^23, so one fold of the high bits is enough. For example, 0x81 shifted by 12 is 0x81000,
	// folded it is 0x81008, and masked it is 0x1008.
	int v = value << (shift % 16);
	return (v | (v >>> 16)) & 0xFFFF;
    }

    // ***********************************************************
    // ***********************************************************
    private void setMaskbitFields(String mask, int index)
    {
	// The text is decimal, as saveFile writes maskValue. Each set bit 7-i replays a click on box i
	// of the row, so mouseClicked recomputes maskValue, checks conflicts and places bits at the
	// shift already loaded. Because a click toggles, this assumes the boxes start empty.
	int msk = new Integer(mask).intValue();
	for(int i = 0; i < 8; i++)
	{
	    if((msk & (int)Math.pow(2,7-i)) > 0)
		mouseClicked(new MouseEvent(maskbitFields[index*8+i],
					  1,
					    0,0,0,0,1,false));
	}
    }//end setMaskbitFields

    // ***********************************************************
    // ***********************************************************
    private void clearFields()
    {
	deviceField.setText("");
	for(int i = 0; i < 16; i++)
	{
	    nomFields[i].setText("0");
	    maskFields[i].setText("0");
	    noteFields[i].setText("");
	}
	//reset the hex word fields
	setNominal();
	setMask();
	for(int i = 0; i < 8; i++)
	{
	    byteFields[i].setText("");
	    shiftFields[i].setText("");
	    // Shifts return to 0 rather than -1, so every row counts as assigned in errorCheck, but
	    // with zero masks no row can conflict.
	    shiftValue[i] = 0;
	    maskValue[i] = 0;
	    for(int j =0; j < 8; j++)
	    {
		maskbitFields[i*8+j].setText("");
		// Box backgrounds are reset to the default taken from a shift field.
		maskbitFields[i*8+j].
		    setBackground(shiftFields[0].getBackground());
	    }
	}
	nodeField.setText("");
	chanField.setText("");
    }

    // ***********************************************************
    // ***********************************************************
    private void showHex()
    {
	// Each row with a byte number gives the byte as four hex digits, then the shift text padded to
	// two and the mask as two hex digits. For example, byte 12, shift 3 and mask 0x81 give "0012
	// 0381". The following row is written on the same line and ends it with a newline.
	String hex = "";
	for(int i = 0; i < 8; i++)
	{
	    if(byteFields[i].getText().length() != 0)
	    {
		hex = hex + addZeros(Integer.parseInt(byteFields[i].
						      getText(),16))+" ";
		if(shiftValue[i] < 16)	hex = hex + "0";
		hex = hex+shiftFields[i].getText();
		if(maskValue[i] < 16)	hex = hex + "0";
		hex = hex + Integer.toHexString(maskValue[i]).toUpperCase()+ " ";
		// This increment makes the next row the partner, and the loop's own increment then steps
		// past it.
		i++;
		if(i < byteFields.length && byteFields[i].getText().length() != 0)
		{
		    hex = hex + addZeros(Integer.parseInt(byteFields[i].
							  getText(),16))+" ";
		    if(shiftValue[i] < 16)	hex = hex + "0";
		    hex = hex+shiftFields[i].getText();
		    if(maskValue[i] < 16)	hex = hex + "0";
		    hex = hex + Integer.toHexString(maskValue[i]).
			toUpperCase()+"\n";
		}
	    }
	}
	if(bugs) System.out.println(hex);
	JOptionPane.showMessageDialog(this,hex, "Show Hex", JOptionPane.PLAIN_MESSAGE);
    }
    // ***********************************************************
    // ***********************************************************
    private void bitSearch()
    {
	new BitSearch(this);
    }
	
    // ***********************************************************
    // ***********************************************************
    public void actionPerformed(ActionEvent ae)
    {
	// Button commands are handled first because the cast below assumes a text-field source.
	if(ae.getActionCommand().compareTo("Clear") == 0)
	{
	    clearFields();
	    return;
	}
	if(ae.getActionCommand().compareTo("Show Hex") == 0)
	{
	    showHex();
	    return;
	}
	JTextField field = (JTextField)ae.getSource();
	String fieldtext = field.getText();
	if(ae.getActionCommand().compareTo("Device") == 0)
	{
	    deviceField.setText(deviceField.getText().toUpperCase().
				replace(';',':'));
	    byteFields[0].grabFocus();//select first byte
	    return;
	}
	if(ae.getActionCommand().compareTo("Mask") == 0)
	{
	    // Manual Mask and Nominal bits accept only 1 or 0. Anything else is reset to 0 without
	    // recomputing the hex word.
	    if(fieldtext.compareTo("1") == 0 ||fieldtext.compareTo("0") == 0)
		setMask();
	    else
		field.setText("0");
	    return;
	}
	
	if(ae.getActionCommand().compareTo("Nominal") == 0)
	{
	    if(fieldtext.compareTo("1") == 0 ||fieldtext.compareTo("0") == 0)
		setNominal();
	    else
		field.setText("0");
	    return;
	}
	if(ae.getActionCommand().compareTo("NODE") == 0)
	{
	    // Node and channel are parsed as hex and shown padded to four digits; for example, 1f
	    // becomes 001F.
	    String node = addZeros(Integer.parseInt(nodeField.
						    getText(),16));
	    nodeField.setText(node);
	    return;
	}
	if(ae.getActionCommand().compareTo("CHANNEL") == 0)
	{
	    String chanel = addZeros(Integer.parseInt(chanField.
						      getText(),16));
	    chanField.setText(chanel);
	    return;
	}
		
	//All the field numbers and errior checks here.
	StringTokenizer tokens = 
	    new StringTokenizer(ae.getActionCommand());
	String oper = tokens.nextToken();
	if(tokens.countTokens() > 1)
	{
	    tokens.nextToken();
	    oper = tokens.nextToken();
	}
	try{
	    // An empty or non-hex field makes parseInt throw NumberFormatException, and the handler
	    // below clears the field.
	    int index = new Integer(oper).intValue();
	    int number = Integer.parseInt(fieldtext,16);
			
	    field.setText(fieldtext.toUpperCase());
	    
	    if(ae.getActionCommand().indexOf("byte") != -1)
	    {
		// A byte number longer than four digits clears the text, but the parsed value is still
		// stored and focus moves to the row's shift field.
		if(fieldtext.length() > 4)
		    field.setText("");
		byteNum[index] = number;
		shiftFields[index].grabFocus();
	    }	
	    if(ae.getActionCommand().indexOf("shift") != -1)
	    {
		// Shifts over two hex digits are rejected before anything is stored. An accepted shift
		// moves focus to the next row's byte field.
		if(fieldtext.length() > 2)
		{
		    field.setText("");
		    return;
		}
		shiftValue[index] = number;
		//the last row has no next byte field
		if(index + 1 < byteFields.length)
		    byteFields[index+1].grabFocus();
	    }
	    // Both byte and shift entries rerun the overlap check with the row's current shift and
	    // mask before redrawing its bits.
	    if(errorCheck(index, shiftValue[index], maskValue[index]))
		setNumbers(index);
	}//end try
	catch(NumberFormatException pe)
	{
	    field.setText("");
	}
    }//end actionPerformed

    // ***********************************************************
    // process mouse events from the mask bit array only.
    // do the or for the mask. reset if unselected
    // enforce protection check to prevent overlapping of masks 
    // each bit click represents a maskValue of a byte. keep track
    // of the byte that does or does not have a byte number and shift
    // ***********************************************************
    public void mouseClicked(MouseEvent event)
    {
	JTextField field = (JTextField)event.getComponent();
	if(field.getText().compareTo("") == 0)
	    field.setText("1");
	else
	    field.setText("");
	//determine which byte the event was called by
	int maskchoice,choice = 0;
	// The event text ends with the source component's name, which bytePanel set to the box index
	// 0–63. Dividing that index by 8 gives the row.
	String num = event.toString();
	String[] sbyte = num.split(" ");
	int snum = Integer.parseInt(sbyte[sbyte.length - 1]);
	snum = snum / 8;//reset byte number scale to 0 - 7
	
	//now sum the values of the bit boxes
	maskValue[snum] = 0;
	// Boxes are read right to left, so box 7 adds 2^0 and box 0 adds 2^7. For example, only boxes
	// 0 and 7 set gives 0x81 = 129.
	for(int i = 7; i >= 0; i--)
	{
	    maskchoice = snum*8+i;
	    boolean compare = maskbitFields[maskchoice].getText().
		indexOf("1") != -1 ? true : false;
	    if(compare)	maskValue[snum] = maskValue[snum] +
			   (int)Math.pow(2,choice);
	    choice++;
	}//end of bit scan
	// A click on a row with no shift assumes shift 0, which makes the row assigned for errorCheck.
	if((shiftFields[snum]).getText().compareTo("") == 0)
	{
	    (shiftFields[snum]).setText("0");
	    shiftValue[snum] = 0;
	}
	//test for conflicts referencing the maskValue passed in.
	//field has pointer to which byte thay are working with 0-7
	if(errorCheck(snum, shiftValue[snum], maskValue[snum]))
	    setNumbers(snum);
    }//end mouseClicked

    /**
     * Only clicks matter; the other MouseListener methods are empty.
     */
    public void mouseEntered(MouseEvent event){}
    public void mouseExited(MouseEvent event){}
    public void mousePressed(MouseEvent event){}
    public void mouseReleased(MouseEvent event){}
    
	
    // ***********************************************************
    // ***********************************************************
    public void openFile(File file)
    {
	try
	{  
	    // The sheet is cleared first because setNomFields only writes ones and setMaskbitFields
	    // toggles boxes. The file is read in saveFile's layout: device, nominal and mask lines,
	    // three lines per row, then optional node and channel lines. Each line splits into key,
	    // "=" and value, so data[2] is the value.
	    clearFields();
	    BufferedReader in = new BufferedReader(new FileReader(file));
	    //Read Name
	    String str = in.readLine();
	    String [] data = str.split(" ");
	    deviceField.setText(data[2]);//reads whats after = sign

	    //read nominal
	    str = in.readLine();
	    data = str.split(" ");
	    hexNomField.setText(data[2]);
	    setNomFields(data[2]);
	    //read mask
	    str = in.readLine();
	    data = str.split(" ");
	    hexMaskField.setText(data[2]); //contains the mask value
	    for(int i = 0; i < 8; i++)
	    {
		str = in.readLine();
		data = str.split(" ");
		// An empty value leaves only the key and "=", because split drops trailing empty strings;
		// for example, "byte3 = " gives two tokens. In that case the row's shift and mask lines
		// are skipped unread.
		if(data.length == 3)
		{
		    byteFields[i].setText(data[2]);
		    str = in.readLine();
		    data = str.split(" ");
		    if(data.length == 3)
		    {
			shiftFields[i].setText(data[2]);
			// The shift is set before the mask line is read, so the replayed clicks place bits at
			// the loaded shift.
			shiftValue[i] = Integer.parseInt(data[2],16);
		    }
		    str = in.readLine();
		    data = str.split(" ");
		    if(data.length == 3)
		    {
			setMaskbitFields(data[2],i);
		    }
		}
		else
		{
		    in.readLine(); //skip shift 
		    in.readLine(); //skip mask
		}
	    }
			
	    //read node number
	    str = in.readLine();
	    // If the file ends after the rows, node and channel stay empty.
	    if(str != null)
	    {
		data = str.split(" ");
		nodeField.setText(data[data.length - 1]);
	        str = in.readLine();
	        data = str.split(" ");
	        chanField.setText(data[data.length - 1]);
	    }
	}
	catch(IOException ie)
	{
	    ie.printStackTrace();
	}
    }//end openFile

    // ***********************************************************
    // ***********************************************************
    private void saveFile(File file)
    {
	try
	{
	    // Every row is written, even empty ones, so openFile can read a fixed three lines per row.
	    // Masks are written as decimal maskValue, while the other values are the fields' hex text.
	    BufferedWriter out = new BufferedWriter(new
					 FileWriter(file));
	    out.write("device = "+deviceField.getText()+"\n");
	    out.write("nominal = "+hexNomField.getText()+"\n");
	    out.write("mask = "+hexMaskField.getText()+"\n");
	    for(int i = 0; i < 8; i++)
	    {
		out.write("byte"+i+" = "+byteFields[i].getText()+"\n");
		out.write("shift"+i+" = "+shiftFields[i].getText()+"\n");
		out.write("mask"+i+
			  " = "+(maskValue[i])+"\n");
	    }
	    //node number and channel number
	    out.write("node = "+nodeField.getText()+"\n");
	    out.write("channel = "+chanField.getText()+"\n");
	    out.close();
	}
	catch(IOException ie)
	{
	    ie.printStackTrace();
	    JOptionPane.showMessageDialog(this, "Unable to save "+file.getName(),
					  "Save As", JOptionPane.ERROR_MESSAGE);
	}
    }//end saveFile

} // end ComBinFrame
