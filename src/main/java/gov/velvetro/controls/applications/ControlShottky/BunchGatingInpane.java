/*
 * Shows and edits the bunch gating for one beam, protons or antiprotons, as two 3×12 grids of
 * clickable cells: one for the horizontal plane and one for the vertical plane. The constructor
 * builds the layout in init() and then calls readBunches(), which fetches boolean arrays from the
 * shared BunchGating object and paints a cell green when its entry is true. Clicks only change
 * cell colours, so the background colour is the only record of pending edits. Commit reads the
 * colours back into hoValue/veValue, writes them through BunchGating and rereads. Reset rereads
 * without writing, and Cancel hides the frame.
 */
package gov.velvetro.controls.applications.ControlShottky;

import gov.velvetro.controls.daq.oac.clients.shotpr.BunchGating;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class BunchGatingInpane extends JInternalFrame{
	
	private static final long serialVersionUID = 1L;

	/**
	 * init() must run before readBunches(), because readBunches paints the gate cells that init
	 * creates. bunchId is compared only with PROTON_BUNCH, so any other value gives the antiproton
	 * frame.
	 */
	public BunchGatingInpane(ShottkyApp app,int bunchId)
	{
		super("",true, true, true, true);
		parent = app;
		bunchGating = parent.getBunchGatingObject();
		id = bunchId;
		init();
		readBunches();
	}
	
	private void init()
	{
		// The parent app is registered as this frame's InternalFrameListener. HIDE_ON_CLOSE keeps
		// the frame and its cell colours alive so it can be shown again.
		addInternalFrameListener(parent);
		setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
		Dimension size = new Dimension(400,300) ;
		setSize(size);
		String title = "";
		if(id == PROTON_BUNCH)
			title = "Proton Bunch Gating";
		else
			title = "Pbar Bunch Gating";
		setTitle(title);
		setPreferredSize(size);
		mainPane = new JPanel();
		mainPane.setLayout(new GridBagLayout());
		mainPane.setPreferredSize(size);
		setContentPane(mainPane);
		
		hoPane = new JPanel();
		vePane = new JPanel();
		controlPane = new JPanel();
		size.setSize(400, 130);
		hoPane.setPreferredSize(size);
		vePane.setPreferredSize(size);
		size.setSize(400,24);
		controlPane.setPreferredSize(size);
		hoPane.setLayout(new GridBagLayout());
		vePane.setLayout(new GridBagLayout());
		controlPane.setLayout(new GridBagLayout());
		// In the main grid, hoPane spans rows 0–3, vePane rows 4–7 and the button strip row 8.
		// Their weighty values of 4, 4 and 1 give each plane four ninths of the extra height.
		mainPane.add(hoPane,new GridBagConstraints(0,0,1,4,1.0,4.0,
				GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(2,2,2,2),0,0));
		mainPane.add(vePane,new GridBagConstraints(0,4,1,4,1.0,4.0,
				GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(2,2,2,2),0,0));
		mainPane.add(controlPane,new GridBagConstraints(0,8,1,1,1.0,1.0,
				GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(2,2,2,2),0,0));
		mainPane.setBorder(BorderFactory.createEtchedBorder(Color.gray,Color.white));
		String hoTitle;
		String veTitle;
		if(id == PROTON_BUNCH)
		{
			hoTitle = "Horizontal Proton (T:SHKGPH)";
			veTitle = "Vertical Proton (T:SHKGPV)";
		}
		else
		{
			hoTitle =  "Horizontal Pbar (T:SHKGAH)";
			veTitle =  "Vertical Pbar (T:SHKGAV)";
		}
		hoPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(),
				hoTitle,
				TitledBorder.CENTER,TitledBorder.TOP,null,Color.white));
		vePane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(),
				veTitle,
				TitledBorder.CENTER,TitledBorder.TOP,null,Color.white));
		controlPane.setBorder(BorderFactory.createLineBorder(Color.black));
		
		BGListener buttonListener = new BGListener(); 
		
		btCancel = new JButton("Cancel");
		btCancel.setPreferredSize(new Dimension(80,18));
		btCancel.addActionListener(buttonListener);
		btCommit = new JButton("Commit");
		btCommit.setPreferredSize(new Dimension(80,18));
		btCommit.addActionListener(buttonListener);
		btReset = new JButton("Reset");
		btReset.setPreferredSize(new Dimension(80,18));
		btReset.addActionListener(buttonListener);
		
		controlPane.add(btReset,new GridBagConstraints(0,0,1,1,1.0,1.0,
				GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		controlPane.add(btCommit,new GridBagConstraints(1,0,1,1,1.0,1.0,
				GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		controlPane.add(btCancel,new GridBagConstraints(2,0,1,1,1.0,1.0,
				GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		
		TFMouseListener mouseListener = new TFMouseListener(); 
		
		size.setSize(24, 18);
		hoRow1 = new JTextField("R1");
		hoRow1.setPreferredSize(size);
		hoRow1.setHorizontalAlignment(JTextField.CENTER);
		hoRow1.setEditable(false);
		hoRow1.setBorder(BorderFactory.createRaisedBevelBorder());
		hoRow1.addMouseListener(mouseListener);
		// The "off" colour is taken from a freshly built field's background and stored in a
		// static, so every instance shares it. The click handler treats a cell as off only when
		// its background is this same object, compared with ==.
		defaultColor = hoRow1.getBackground();
		
		hoRow2 = new JTextField("R2");
		hoRow2.setPreferredSize(size);
		hoRow2.setHorizontalAlignment(JTextField.CENTER);
		hoRow2.setEditable(false);
		hoRow2.setBorder(BorderFactory.createRaisedBevelBorder());
		hoRow2.addMouseListener(mouseListener);
		hoRow3 = new JTextField("R3");
		hoRow3.setPreferredSize(size);
		hoRow3.setHorizontalAlignment(JTextField.CENTER);
		hoRow3.setEditable(false);
		hoRow3.setBorder(BorderFactory.createRaisedBevelBorder());
		hoRow3.addMouseListener(mouseListener);
		hoAll = new JTextField("All");
		hoAll.setPreferredSize(size);
		hoAll.setHorizontalAlignment(JTextField.CENTER);
		hoAll.setEditable(false);
		hoAll.setBorder(BorderFactory.createRaisedBevelBorder());
		hoAll.addMouseListener(mouseListener);
		veRow1 = new JTextField("R1");
		veRow1.setPreferredSize(size);
		veRow1.setHorizontalAlignment(JTextField.CENTER);
		veRow1.setEditable(false);
		veRow1.setBorder(BorderFactory.createRaisedBevelBorder());
		veRow1.addMouseListener(mouseListener);
		veRow2 = new JTextField("R2");
		veRow2.setPreferredSize(size);
		veRow2.setHorizontalAlignment(JTextField.CENTER);
		veRow2.setEditable(false);
		veRow2.setBorder(BorderFactory.createRaisedBevelBorder());
		veRow2.addMouseListener(mouseListener);
		veRow3 = new JTextField("R3");
		veRow3.setPreferredSize(size);
		veRow3.setHorizontalAlignment(JTextField.CENTER);
		veRow3.setEditable(false);
		veRow3.setBorder(BorderFactory.createRaisedBevelBorder());
		veRow3.addMouseListener(mouseListener);
		veAll = new JTextField("All");
		veAll.setPreferredSize(size);
		veAll.setHorizontalAlignment(JTextField.CENTER);
		veAll.setEditable(false);
		veAll.setBorder(BorderFactory.createRaisedBevelBorder());
		veAll.addMouseListener(mouseListener);
		
		hoPane.add(hoRow1, new GridBagConstraints(0,0,1,1,1.0,1.0,
				GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		hoPane.add(hoRow2, new GridBagConstraints(0,1,1,1,1.0,1.0,
				GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		hoPane.add(hoRow3, new GridBagConstraints(0,2,1,1,1.0,1.0,
				GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		hoPane.add(hoAll, new GridBagConstraints(0,3,1,1,1.0,1.0,
				GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		
		vePane.add(veRow1, new GridBagConstraints(0,0,1,1,1.0,1.0,
				GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		vePane.add(veRow2, new GridBagConstraints(0,1,1,1,1.0,1.0,
				GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		vePane.add(veRow3, new GridBagConstraints(0,2,1,1,1.0,1.0,
				GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		vePane.add(veAll, new GridBagConstraints(0,3,1,1,1.0,1.0,
				GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		
		// 36 gate cells per plane, labelled 1 to 36. Cell i stands for array entry i+1.
		for(int i = 0;i < 36;i++)
		{
			hoGates[i] = new JTextField(""+(i+1));
			veGates[i] = new JTextField(""+(i+1));
			hoGates[i].setPreferredSize(size);
			veGates[i].setPreferredSize(size);
			hoGates[i].setEditable(false);
			veGates[i].setEditable(false);
			hoGates[i].setHorizontalAlignment(JTextField.CENTER);
			veGates[i].setHorizontalAlignment(JTextField.CENTER);
			hoGates[i].addMouseListener(mouseListener);
			veGates[i].addMouseListener(mouseListener);
		}
		// Grid x columns 0 holds the R1, R2, R3 and All toggles, in rows 0 to 3. Gates 0–11 go in
		// row 0 at x=i+4, and the c1–c12 column toggles go under them in row 3. The next two loops
		// place gates 12–23 in row 1 at x=i-8 and gates 24–35 in row 2 at x=i-20. For example,
		// gates 5, 17 and 29 all land at x=9, which is the column that c6 controls.
		for(int i = 0;i < 12;i++)
		{
			hoColGates[i] = new JTextField("c"+(i+1));
			veColGates[i] = new JTextField("c"+(i+1));
			hoColGates[i].setHorizontalAlignment(JTextField.CENTER);
			veColGates[i].setHorizontalAlignment(JTextField.CENTER);
			hoColGates[i].setPreferredSize(size);
			veColGates[i].setPreferredSize(size);
			hoColGates[i].setEditable(false);
			veColGates[i].setEditable(false);
			hoColGates[i].setBorder(BorderFactory.createRaisedBevelBorder());
			veColGates[i].setBorder(BorderFactory.createRaisedBevelBorder());
			hoColGates[i].addMouseListener(mouseListener);
			veColGates[i].addMouseListener(mouseListener);
			
			hoPane.add(hoGates[i],new GridBagConstraints(i+4,0,1,1,1.0,1.0,
					GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
			vePane.add(veGates[i],new GridBagConstraints(i+4,0,1,1,1.0,1.0,
					GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
			hoPane.add(hoColGates[i],new GridBagConstraints(i+4,3,1,1,1.0,1.0,
					GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
			vePane.add(veColGates[i],new GridBagConstraints(i+4,3,1,1,1.0,1.0,
					GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		}
		for(int i = 12;i < 24;i++)
		{
			hoPane.add(hoGates[i],new GridBagConstraints(i-8,1,1,1,1.0,1.0,
					GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
			vePane.add(veGates[i],new GridBagConstraints(i-8,1,1,1,1.0,1.0,
					GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		}
		for(int i = 24;i < 36;i++)
		{
			hoPane.add(hoGates[i],new GridBagConstraints(i-20,2,1,1,1.0,1.0,
					GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
			vePane.add(veGates[i],new GridBagConstraints(i-20,2,1,1,1.0,1.0,
					GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		}
	}
	/**
	 * Copies the on/off state back into entries 1 to 36 of the arrays last read by readBunches. A
	 * cell counts as on only if its background equals onColor, and entry 0 is left untouched. The
	 * method requires both arrays to be non-null and to have at least 37 entries.
	 */
	public void collectValueFromGUI()
	{
		for(int i = 0; i < 36; i++)
		{
			hoValue[i+1] = (hoGates[i].getBackground().equals(onColor));
			veValue[i+1] = (veGates[i].getBackground().equals(onColor));
		}
	}
	/**
	 * Each call replaces hoValue and veValue with whatever BunchGating returns for the beam chosen
	 * by id. If a plane's array is null, the message is logged and that plane's cells keep their
	 * current colours.
	 */
	public void readBunches(){
		pt("id = "+id);
		if(id == PROTON_BUNCH)
		{
			hoValue = bunchGating.getHorizontalProtonGates();
			veValue = bunchGating.getVerticalProtonGates();
		}
		else
		{
			hoValue = bunchGating.getHorizontalAntiprotonGates();
			veValue = bunchGating.getVerticalAntiprotonGates();
		}
		if(hoValue == null)
			pt("can not read from hovalue");
		else
			setGUIBunches(hoValue,hoGates);
		
		if(veValue == null)
		{
			if(id == PROTON_BUNCH)
				pt("Can not read from T:SHKGPV for proton vertical bunches.");
			else
				pt("Can not read from T:SHKGAV for pbar vertical bunches.");
		}
		else
			setGUIBunches(veValue,veGates);
	}
	// values are indexed from 1; entry 0 is not shown
	private void setGUIBunches(boolean[] values,JTextField[] gates)
	{
		// Only the 36 gate cells are repainted here; the R, c and All toggles keep their colours.
		// For example, values[1] true paints gates[0] (labelled "1") with onColor.
		for(int i = 0;i < 36;i++)
		{
			if(values[i+1])
			{
				gates[i].setBackground(onColor);
			}
			else
				gates[i].setBackground(defaultColor);
		}
	}
	/**
	 * A message prints only when classBugs is true and level is at least bugLevel. The
	 * one-argument form uses level 0, so with the default bugLevel of 0 every message prints.
	 */
	public static void pt(String msg,int level)
	{
		if(classBugs && (level >= bugLevel))
			System.out.println("l_"+level+" "+msg);
	}
	public static void pt(String msg)
	{
		pt(msg,0);
	}
	/**
	 * Routes a click by the cell's text. "All" is tested first, then any text containing 'R', then
	 * any containing 'c'; the numeric gate labels fall through to the last branch. Each group
	 * toggle flips its own colour and forces every member of its group to that new state, whatever
	 * the members' own colours were.
	 */
	private class TFMouseListener implements MouseListener{

		public void mouseClicked(MouseEvent e) {
			Object source = e.getSource();
			String text = ((JTextField)source).getText();
			Color background = ((Component)source).getBackground();
			pt(text+" clicked");
			
			if(text.equals("All"))
			{
				JTextField[] grid = null;
				JTextField[] colGates = null;
				JTextField row1 = null;
				JTextField row2 = null;
				JTextField row3 = null;
				// Any "All" cell that is not hoAll is taken to be the vertical one.
				if(source == hoAll)
				{
					grid = hoGates;
					colGates = hoColGates;
					row1 = hoRow1;
					row2 = hoRow2;
					row3 = hoRow3;
				}
				else
				{
					grid = veGates;
					colGates = veColGates;
					row1 = veRow1;
					row2 = veRow2;
					row3 = veRow3;
				}
					
				// Turning "All" on or off also sets every gate, column toggle and row toggle of
				// that plane to match.
				if(background == defaultColor)
				{
					((Component)source).setBackground(onColor);
					changeColors(grid,onColor,0,36);
					changeColors(colGates,onColor,0,12);
					row1.setBackground(onColor);
					row2.setBackground(onColor);
					row3.setBackground(onColor);
				}
				else
				{
					((Component)source).setBackground(defaultColor);
					changeColors(grid,defaultColor,0,36);
					changeColors(colGates,defaultColor,0,12);
					row1.setBackground(defaultColor);
					row2.setBackground(defaultColor);
					row3.setBackground(defaultColor);
				}
			}
			else if(text.indexOf('R')>=0)
			{
				// Row bounds are half-open: R1 covers gates 0–11, R2 covers 12–23 and R3 covers
				// 24–35. Column toggles are not repainted by a row click.
				JTextField[] row = null;
				int i = 0;
				int end = 0;
				if(source == hoRow1)
				{
					row = hoGates;i=0;end = 12;
				}
				else if(source == hoRow2)
				{
					row = hoGates;i=12;end = 24;
				}
				else if(source == hoRow3)
				{
					row = hoGates;i=24;end = 36;
				}
				else if(source == veRow1)
				{
					row = veGates;i=0;end = 12;
				}
				else if(source == veRow2)
				{
					row = veGates;i=12;end = 24;
				}
				else if(source == veRow3)
				{
					row = veGates;i=24;end = 36;
				}
				if(background == defaultColor)
				{
					((Component)source).setBackground(onColor);
					changeColors(row,onColor,i,end);
				}
				else
				{
					((Component)source).setBackground(defaultColor);
					changeColors(row,defaultColor,i,end);
				}
			}
			else if(text.indexOf('c')>=0)
			{
				JTextField[] col = null;
				int i;
				// Finds the clicked column toggle's index i; the loop breaks with i still pointing
				// at it. Its gates are i, i+12 and i+24 in the matching plane. For example, c3
				// gives i=2, which selects gates 2, 14 and 26, labelled 3, 15 and 27.
				for(i = 0;i < 12;i++)
				{
					if(source == hoColGates[i])
					{
						col = hoGates;
						break;
					}
					else if(source == veColGates[i])
					{
						col = veGates;
						break;
					}
				}
				
				if(background == defaultColor)
				{
					((Component)source).setBackground(onColor);
					col[i].setBackground(onColor);
					col[i+12].setBackground(onColor);
					col[i+24].setBackground(onColor);
				}
				else
				{
					((Component)source).setBackground(defaultColor);
					col[i].setBackground(defaultColor);
					col[i+12].setBackground(defaultColor);
					col[i+24].setBackground(defaultColor);
				}
			}
			else
			{
				// A single gate cell flips between onColor and the off colour on its own, without
				// touching any toggle.
				if(background == defaultColor)
					((Component)source).setBackground(onColor);
				else
					((Component)source).setBackground(defaultColor);
			}
		}
		public void mousePressed(MouseEvent e) {
		}
		public void mouseReleased(MouseEvent e) {
		}
		public void mouseEntered(MouseEvent e) {
		}
		public void mouseExited(MouseEvent e) {
		}
	}
	/**
	 * Paints bg[offset] up to, but not including, bg[end].
	 */
	private void changeColors(JTextField[] bg, Color color,int offset,int end)
	{
		for(int i = offset;i < end;i++)
		{
			bg[i].setBackground(color);
		}
	}
	/**
	 * Handles all three buttons, telling them apart by comparing the event source with each button
	 * reference.
	 */
	private class BGListener extends AbstractAction{

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			
			if(source == btCancel)
			{
				// Hiding the frame discards nothing; uncommitted colours stay until Reset or the
				// next successful Commit.
				BunchGatingInpane.this.setVisible(false);
			}
			else if(source  == btCommit)
			{
				// The colours must be collected before the arrays are written. After a successful
				// write, readBunches repaints the cells from what BunchGating now returns. If the
				// write throws, the exception is logged and the cells keep the edited colours.
				collectValueFromGUI();
				try{
	
					if(id == PROTON_BUNCH){
						bunchGating.setHorizontalProtonGates(hoValue);
						bunchGating.setVerticalProtonGates(veValue);
					}
					else{
						bunchGating.setHorizontalAntiprotonGates(hoValue);
						bunchGating.setVerticalAntiprotonGates(veValue);
					}
					readBunches();
				}catch(Exception ex)
				{
					ex.printStackTrace();
					log.severe("Can not set bunch gating\n"+ex.getMessage());
				}
			}
			else if(source == btReset)
			{
				// Rereading overwrites any uncommitted gate colours with the stored values.
				readBunches();
			}
		}
		
	}

//	==================class variables========================
	public static boolean classBugs = true;
	public static int bugLevel = 0;
	private ShottkyApp parent;
	/**
	 * The same named logger is shared by every instance; it receives only the commit failure
	 * message.
	 */
	public final static Logger log = Logger.getLogger("gov.velvetro.controls.applications.ControlShottky");
	private static Color defaultColor;
	/**
	 * Static, so all instances share it. collectValueFromGUI tests cells against this colour with
	 * equals.
	 */
	private static Color onColor = Color.green.darker();
	private BunchGating bunchGating;

//	parameters for bunch Gating

	private int id = 0;
	/**
	 * id is compared only with PROTON_BUNCH; any other id selects the antiproton arrays, titles
	 * and setters.
	 */
	public static int PROTON_BUNCH = 0;
	public static int PBAR_BUNCH = 1;
	
//  components definition
	JPanel mainPane;
	JPanel hoPane;
	JPanel vePane;
	JPanel controlPane;
//	parameters for bunch Gating
	private boolean[] hoValue;
	/**
	 * These hold the arrays from the most recent readBunches, indexed 1 to 36, and Commit writes
	 * them back through BunchGating.
	 */
	private boolean[] veValue;
//	components for bunch gating
	JTextField[] hoGates = new JTextField[36];
	JTextField hoRow1;	//Row 1 full gate mark for horizontal
	JTextField hoRow2;
	JTextField hoRow3;
	JTextField hoAll;
	/**
	 * The c1–c12 toggles; toggle i drives gates i, i+12 and i+24 of the horizontal grid.
	 */
	JTextField[] hoColGates = new JTextField[12];
	
	JTextField[] veGates = new JTextField[36];
	JTextField veRow1;	//Row 1 full gate mark for vertical
	JTextField veRow2;
	JTextField veRow3;
	JTextField veAll;
	/**
	 * The vertical counterparts of hoColGates, driving veGates in the same pattern.
	 */
	JTextField[] veColGates = new JTextField[12];
	
	JButton btCancel;
	JButton btReset;
	JButton btCommit;

}
