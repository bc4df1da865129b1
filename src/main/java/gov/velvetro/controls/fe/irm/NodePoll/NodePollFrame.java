/*
 * Builds a Swing window that lists groups of projects and, when one is picked, shows one button
 * per node of that project in a grid, kept current by a background UpDateButtons thread. init lays
 * out a colour legend, a status and search bar, the group list and the button panel, then chooses
 * which popup tools are enabled from the login name. Picking a row, searching or a menu command
 * all reconfigure the one shared ProjectList and go through setList and selectProject. Both of
 * those stop the running update thread before they rebuild anything. Right-clicking a node button
 * opens per-node tools keyed by the hex node number kept in szNode, and window events pause or
 * resume updating.
 */
package gov.velvetro.controls.fe.irm.NodePoll;

import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.fe.irm.ADescEdit.ADescFrame;
import gov.velvetro.controls.fe.irm.AccelProjects.ProjectList;
import gov.velvetro.controls.fe.irm.DataServer.DataServerThread;
import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;
import gov.velvetro.controls.fe.irm.LocalApps.LocalAppsFrame;
import gov.velvetro.controls.fe.irm.MemDump.MemDumpFrame;
import gov.velvetro.controls.fe.irm.NodeMap.MapFrame;
import gov.velvetro.controls.fe.irm.NodeReset.ResetFrame;
import gov.velvetro.controls.fe.irm.PageG.PageGFrame;
import gov.velvetro.controls.fe.irm.RDataEdit.RDataWindow;
import gov.velvetro.controls.fe.irm.SaveRestore.SRFrame;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens to its own window events so that iconifying, restoring or closing the window turns
 * button updating off or on.
 */
public class NodePollFrame extends JControlsFrame implements WindowListener
{
    private static final long serialVersionUID = 1L;
    String version = new String("//$Id: NodePollFrame.java,v 1.99 2015/08/20 16:38:22 dev Exp $");
	/**
	 * HTML list of user notes about the map menu, the search field and the blue button colour.
	 */
	String body = new String("<LU>" + "<LI>(1) The Maps menu was added to the MenuBar. It will show a map for this Project, if a map exsist. </LI>"
	+ "<LI>(2) A search text field has been added in this version. Just type a node name or number and then enter. I will look for a node in the group of projects.</LI>"
	+ "<LI>(3) The button color will be blue if there is no uptime device for this node.</LI>" + "</LU>");
	String comments = new String("No comments");
	static final String DIRPATH = System.getProperty("user.dir");
	/**
	 * Command labels that menuItemSelected compares against action commands; Search, Reload,
	 * Keeper and Area must match exactly, while Info All, Operational and Show Map only need to
	 * appear inside the command.
	 */
	String infoAllText = new String("Info All");
	String searchText = new String("Search");
	String reloadText = new String("Reload");
	String keeperText = new String("Keeper");
	String areaText = new String("Area");
	String operationalText = new String("Operational");
	String mapText = new String("Show Map");
	/**
	 * Area filter picked from the Area list; it stays empty until a pick is made, and
	 * selectProject passes it to projectList each time, replacing the area set in init.
	 */
	String areaType = new String("");
	
	JPanel basePanel = new JPanel();
	public JPanel buttonPanel = new JPanel();
	JPanel selectPanel = new JPanel();
	JPanel infoPanel = new JPanel();
	JPanel searchPanel = new JPanel();
	BevelBorder bevelRaised = new BevelBorder(BevelBorder.RAISED);
	BevelBorder bevelLowered = new BevelBorder(BevelBorder.LOWERED);
	JList selectList = new JList();
	JScrollPane scrollPane;
	JTextField selectField = new JTextField();
	JTextField searchField = new JTextField(8);
	
	/**
	 * Legend swatches: each coloured panel sits just before the label that explains that button
	 * colour.
	 */
	JPanel greenPanel = new JPanel();
	JLabel okLabel = new JLabel();
	JPanel redPanel = new JPanel();
	JLabel nrLabel = new JLabel();
	JPanel whitePanel = new JPanel();
	JLabel oneDayLabel = new JLabel();
	JPanel blackPanel = new JPanel();
	JLabel oneYearLabel = new JLabel();
	JPanel yellowPanel = new JPanel();
	JLabel periodLabel = new JLabel();
	JPanel bluePanel = new JPanel();
	JLabel noUTLabel = new JLabel();
	
	JLabel infoLabel = new JLabel();
	JLabel searchLabel = new JLabel("Search for Node =");
	JLabel updateLabel = new JLabel("Update");
	Cursor defaultCursor;
	
	ADescFrame adFrame;
	
	UpDateButtons upDateButtons;
	Thread thread;
	DataServerThread dataServer;
	
	/**
	 * The order matters: an entry's index picks its case in popupItem_actionPerformed, through
	 * popupListHT, and its slot in the enable masks.
	 */
	String[] popupList = {"ADescEdit", "BDescEdit", "Save-Restore", "Memory", "RData-Edit", "RData-Edit(File)", "Local-Apps", "Node-Reset", "Page-G", "Cancel"};
	boolean[] popupListEnable;
	/**
	 * Mask for listed users: every tool is enabled.
	 */
	boolean[] popupListEnable1 = {true, true, true, true, true, true, true, true, true, true};
	/**
	 * Mask for other users: Save-Restore, both RData-Edit entries, Node-Reset and Page-G are
	 * disabled.
	 */
	boolean[] popupListEnable2 = {true, true, false, true, false, false, true, false, false, true};
	/**
	 * szNode holds the hex node number of the last clicked button, and the popup tools open on it;
	 * s holds the last menu command or warning text.
	 */
	String szNode, s;
	
	LookAndFeel laf;
	String lafMetal;
	
	JPanel statusPanel = new JPanel();
	ProjectList projectList;
	Vector<String> projectVector;
	Vector<String> nodes = null;
	Vector<String> acnetNames;
	
	/**
	 * Maps popup labels back to their index, so a menu item's action command can select a switch
	 * case.
	 */
	Hashtable<String,Integer> popupListHT = new Hashtable<String,Integer>();
	
	int[] nodeNums;
	
	ImageIcon mapIcon;
	
	/**
	 * Each user action, selection or window activation resets activity to DELAY.
	 */
	int DELAY = 10;
	public int activity = DELAY;
	/**
	 * Row last passed to selectProject, so selecting the same row again does not rebuild the
	 * buttons.
	 */
	Vector<?> lastSelection;
	/**
	 * Ends up true exactly when the last project shown had more than 40 nodes.
	 */
	boolean resized =  false;
	
	
	public NodePollFrame() 
	{
		// Exceptions from init are only printed, so a failure can leave the frame partly built.
		try {
			init();
		} catch (Exception ex) {
			System.err.println("NodePollFrame init() err: " + ex);
			ex.printStackTrace();
		}
	}

	private void init()
	{
		if(ClassBugs.isClassBugs()) ClassBugs.printTrace(this.getClass(), "init");
		this.setResizable(false);
		this.getContentPane().setLayout(new BorderLayout());
		this.addWindowListener(this);
		
 		// The cross-platform look and feel is set before the components are made; laf is kept so
 		// that selectProject can report whether it was changed later.
 		try {
 			lafMetal = UIManager.getCrossPlatformLookAndFeelClassName();
 			UIManager.setLookAndFeel(lafMetal);
 			laf = UIManager.getLookAndFeel();
 			SwingUtilities.updateComponentTreeUI(this);
 		} catch (Exception ex) {
 			System.err.println(ex.toString());
 		}
 		String s = System.getProperty("java.vm.version");
 		System.out.println(s);
		// The menu bar must exist before setOperational runs, because that method reads item 3 of
		// menu 2.
		NodePollMenus menus = new NodePollMenus();
		menus.setMenus(this);
		
		this.setTitle("Node Poll");
		getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER));

		// Starting filter: operational nodes of the default keeper in one area; init must follow
		// the setters for them to take effect.
		projectList = new ProjectList(null);
		projectList.setOperational(true);
		projectList.setKeeper("Doe");
		projectList.setAreaType("Linac");
		projectList.init();
		setOperational(projectList.getOperational());
		// Fills selectList before the scroll pane wraps it.
		setList();
		scrollPane = new JScrollPane(selectList);
		scrollPane.getViewport().setView(selectList);
		
		selectField.setHorizontalAlignment(SwingConstants.CENTER);
		selectField.setEditable(false);
		selectField.setForeground(Color.white);
		selectField.setBackground(new Color(180,80,180));
		selectField.setBorder(bevelRaised);
		
		statusPanel.setBorder(bevelLowered);
		statusPanel.setLayout(new GridBagLayout());
		
		okLabel.setForeground(Color.white);
		okLabel.setText(" = Responded  ");
		nrLabel.setForeground(Color.white);
		nrLabel.setText(" = No Response ");
		
		oneDayLabel.setForeground(Color.white);
		oneDayLabel.setText(" = < 1 Day ");
		oneYearLabel.setForeground(Color.white);
		oneYearLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		oneYearLabel.setText("= > 1 Year");
		periodLabel.setForeground(Color.white);
		periodLabel.setText(" = No Ext. Clock");
		noUTLabel.setForeground(Color.white);
		noUTLabel.setText(" = No UTDev   ");
		infoLabel.setFont(new Font("Dialog", 1, 12));
		infoLabel.setForeground(Color.yellow);
		
		greenPanel.setBackground(Color.green);
		redPanel.setBackground(Color.red);
		whitePanel.setBackground(Color.white);
		blackPanel.setBackground(Color.black);
		yellowPanel.setBackground(Color.yellow);
		bluePanel.setBackground(Color.blue);
		
		infoPanel.setBackground(Color.gray);
		infoPanel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		
		infoPanel.setBorder(bevelRaised);
		infoPanel.add(greenPanel, null);
		infoPanel.add(okLabel, null);
		infoPanel.add(redPanel, null);
		infoPanel.add(nrLabel, null);
		infoPanel.add(whitePanel, null);
		// A gridwidth of 0 equals REMAINDER, so oneDayLabel ends the first legend row; later adds
		// that reuse these constraints also end their rows.
		constraints.gridwidth = 0;
		infoPanel.add(oneDayLabel, constraints);
		infoPanel.add(blackPanel, null);
		infoPanel.add(oneYearLabel, null);
		infoPanel.add(yellowPanel, null);
		infoPanel.add(periodLabel, null);
		infoPanel.add(bluePanel, null);
		infoPanel.add(noUTLabel, null);
		
		JPanel filler = new JPanel();
		filler.setBackground(new Color(130,130,130));
		infoPanel.add(filler, null);
		
		infoPanel.add(new JLabel("     "), constraints);
		infoPanel.add(infoLabel, constraints);
		
		defaultCursor = getCursor();
		// Clicking the Operational/Test label sends the Operational command, which flips the mode
		// and redraws the current project.
		infoLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				menuItemSelected(new ActionEvent(this, 2, operationalText));
			}

			public void mouseEntered(MouseEvent e) {
				defaultCursor = getCursor();
				setCursor(new Cursor(Cursor.HAND_CURSOR));
			}

			public void mouseExited(MouseEvent e) {
				setCursor(defaultCursor);
			}
		});
		
		// Pressing Enter in the field searches for its text, just as the Search menu does.
		searchField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search(searchField.getText());
			}
		});
		
		searchPanel.setBackground(Color.black);
		searchLabel.setForeground(Color.white);
		searchPanel.add(searchLabel);
		searchPanel.add(searchField);
		
		CellRender cr = new CellRender();
		selectList.setCellRenderer(cr);

		selectPanel.setLayout(new BorderLayout());
		selectPanel.add(selectField, BorderLayout.NORTH);
		selectPanel.add(scrollPane, BorderLayout.CENTER);
		
		GridBagLayout gbag = new GridBagLayout();
		basePanel.setLayout(gbag);
		basePanel.setBorder(new EtchedBorder(1));
		GridBagConstraints gbcons = new GridBagConstraints();
		// REMAINDER puts each panel added to basePanel on its own row, stretched to full width.
		gbcons.gridwidth = GridBagConstraints.REMAINDER;
		gbcons.fill = GridBagConstraints.HORIZONTAL;
		
		gbag.setConstraints(infoPanel, gbcons);
		basePanel.add(infoPanel);
		
		gbag.setConstraints(statusPanel, gbcons);
		statusPanel.setBackground(Color.black);
		updateLabel.setForeground(Color.cyan);
		updateLabel.setHorizontalAlignment(SwingConstants.LEFT);
		statusPanel.add(updateLabel, gbcons);
		statusPanel.add(searchPanel, gbcons);
		basePanel.add(statusPanel);
		
		// The group list keeps its preferred width instead of stretching.
		gbcons.fill = GridBagConstraints.NONE;
		gbag.setConstraints(selectPanel, gbcons);
		basePanel.add(selectPanel);
		
		buttonPanel.setBorder(bevelLowered);
		basePanel.add(buttonPanel);
		
		this.getContentPane().add(basePanel, BorderLayout.CENTER);
		this.pack();
		setVisible(true);
		
		// Case-insensitive match of the login name against ProjectList.users; any match switches
		// the popup mask to the all-enabled one.
		String user = System.getProperty("user.name");
		user = user.toUpperCase();
		popupListEnable = popupListEnable2;
		for (int ii = 0; ii < ProjectList.users.length; ii++) {
			if (user.compareTo(ProjectList.users[ii].toUpperCase()) == 0) {
				popupListEnable = popupListEnable1;
			}
		}
		

		// Label-to-index table used by popupItem_actionPerformed.
		for (int ii = 0; ii < popupList.length; ii++) {
			popupListHT.put(popupList[ii], ii);
		}
		
		// Created but not started here; the popup tools that need it start it on first use.
		dataServer = new DataServerThread(null);
	}
	

	/**
	 * Fills the group list with four summary rows (All, All Operational, All Test, All Out of
	 * Service, with counts 0 to 3) and then one row per project. Each row is a two-element Vector
	 * of name and count, drawn by CellRender. Project rows begin at list index 4, which search
	 * relies on.
	 */
	void setList()
	{
	    if(ClassBugs.isClassBugs()) ClassBugs.printTrace(this.getClass(), "setList");
		
	    // Any running update thread is stopped before its buttons are removed.
	    if (thread != null) {
			stopThread();
		}
		activity = DELAY;
		buttonPanel.removeAll();
		
		selectField.setText("  Select Group to Poll for " + projectList.getKeeper() + "  ");
		projectVector = projectList.getVector();
		Vector<Vector<String>> dat = new Vector<Vector<String>>();
		Vector<String> vTmp = new Vector<String>();
		vTmp.addElement("All");
		vTmp.addElement(projectList.getProjectCount(0) + " ");
		dat.addElement(vTmp);
		vTmp = new Vector<String>();
		vTmp.addElement("All Operational");
		vTmp.addElement(projectList.getProjectCount(1) + " ");
		dat.addElement(vTmp);
		vTmp = new Vector<String>();
		vTmp.addElement("All Test");
		vTmp.addElement(projectList.getProjectCount(2) + " ");
		dat.addElement(vTmp);
		vTmp = new Vector<String>();
		vTmp.addElement("All Out of Service");
		vTmp.addElement(projectList.getProjectCount(3) + " ");
		dat.addElement(vTmp);
		
		// Counts are read by unsorted position (index i+4) and stored by name before sorting, so
		// each count stays with its project: for [B, A], B gets count 4 and A gets count 5, and
		// after sorting the A row still shows count 5.
		Hashtable<String,String> counts = new Hashtable<String,String>();
		for (int i = 0; i < projectVector.size(); i++) {
			counts.put(projectVector.elementAt(i), projectList.getProjectCount(i + 4) + " ");
		}
		
		Collections.sort(projectVector);
		for (int i = 0; i < projectVector.size(); i++) {
			Vector<String> v = new Vector<String>();
			v.addElement(projectVector.elementAt(i));
			v.addElement(counts.get(projectVector.elementAt(i)));
			dat.addElement(v);
		}

		selectList.removeAll();
		selectList.setListData(dat);
		selectList.ensureIndexIsVisible(0);

		// On a new non-empty selection, the first element of the row (a project name, or a summary
		// label such as "All") is passed to selectProject.
		selectList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) 
			{
				try {
					if (selectList.getSelectedIndex() != -1) {
						@SuppressWarnings("unchecked")
						Vector<String> v = (Vector<String>) selectList.getSelectedValue();
						if (!v.equals(lastSelection)) {
							selectProject(v.elementAt(0));
							pack();
							lastSelection = v;
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Stops updating, reconfigures projectList for the project, lays out one button per ACNET
	 * name, loads the project's map image and starts a new UpDateButtons thread on the new
	 * buttons.
	 */
	void selectProject(String projectName)
	{
        if(ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[1];
            ClassBugs.arguments[0] = projectName;
            ClassBugs.printTrace(this.getClass(), "selectProject");
        }

		if (thread != null) stopThread();
		selectList.setCursor(new Cursor(Cursor.WAIT_CURSOR));  // Flag as busy
		activity = DELAY;
		buttonPanel.removeAll();
		projectList.setProject(projectName);
		projectList.setAreaType(areaType);
		projectList.init();
		acnetNames = projectList.getAcnetNames();
		String sLocal;
		
		if(projectList.getOperational() == true)
		    sLocal = new String("No Operational nodes for this project!\n" + "Would you like to switch to Test nodes?");
		else
            sLocal = new String("No Test nodes for this project!\n" + "Would you like to switch to Operational nodes?");
		
		s = sLocal;
		// With no nodes in the current mode, the user may flip between operational and test; if
		// the list is still empty, the method returns with no buttons and no thread.
		if (acnetNames.size() == 0) {
			// OK_OPTION and YES_OPTION share the value 0, so this tests for Yes.
			if (JOptionPane.showConfirmDialog(null, s, "Warning", JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
				if (projectList.getOperational()) {
					projectList.setOperational(false);
				} else {
					projectList.setOperational(true);
				}
			}

			acnetNames = projectList.getAcnetNames();
			if (acnetNames.size() == 0) {
				return;
			}
		}
				
		int rows = 1;
		int spr = 4;
		int size = acnetNames.size();
		// Any project whose name contains "Test" forces test mode.
		if (projectName.indexOf("Test") != -1) {
			projectList.setOperational(false);
		}
		
		if (size > 40) {
			spr = 10;
		}
		setOperational(projectList.getOperational());
		
		// Rows are the rounded-up quotient: 45 nodes use 10 per row and give 5 rows; 9 nodes use 4
		// per row, 9/4 = 2 plus a remainder, so 3 rows; 4 or fewer nodes fit in 1 row.
		if (size > spr) {
			rows = size / spr;
			if (size % spr != 0) {
				rows++;
			}
		}

		GridLayout gl = new GridLayout(rows, spr, 5, 5);
		buttonPanel.setLayout(gl);
		
		// One slot per node; UpDateButtons gets this frame and builds the buttons from acnetNames.
		nodeNums = new int[acnetNames.size()];		
		upDateButtons = new UpDateButtons(this);
		upDateButtons.setLabel(updateLabel);
		upDateButtons.setKeeper(projectList.getKeeper());
		upDateButtons.createButtons(acnetNames, projectList);

		// Leaves resized equal to size > 40.
		if (size > 40 || resized) {
			if (size > 40) {
				resized = true;
			} else {
				resized = false;
			}
		}
		
		try {
			// The map image name is the project name with spaces turned to underscores; on any
			// exception mapIcon keeps its earlier image.
			String s1 = projectList.getProject().replace(' ', '_');
			URL url = new URL("http://inteng.example/Integrated_Eng/images/maps/" + s1 + ".jpg");
			if (url != null) {
				Image img = Toolkit.getDefaultToolkit().getImage(url);
				mapIcon = new ImageIcon(img);
			}
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
		
		selectList.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

		if (!laf.equals(UIManager.getLookAndFeel())) {
			System.out.println("laf changed from " + laf.toString() + " to " + UIManager.getLookAndFeel().toString());
		}
		// The frame is packed with the new grid before the update thread starts touching the
		// buttons.
		pack();
		thread = new Thread(upDateButtons);
		thread.start();
		upDateButtons.setThreadID(thread.getId());
	}
	
	/**
	 * Asks the updater to stop and waits at most 2 seconds; thread is cleared even if it is still
	 * running then. It needs upDateButtons to be set, which selectProject does alongside thread.
	 */
	void stopThread()
	{
		upDateButtons.stop();
		long start = System.currentTimeMillis();
		if(ClassBugs.isClassBugs()) System.out.println("Waiting");
		try {
		    if (thread.isAlive()) {
				thread.join(2000);
		    }
		  
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
		thread = null;
		if(ClassBugs.isClassBugs()) System.out.println("Died in " + (System.currentTimeMillis() - start));
	}
	
	public void setFocus()
	{
        if(ClassBugs.isClassBugs()) ClassBugs.printTrace(this.getClass(), "setFocus");
		selectList.requestFocus();
	}
	
	public void pack()
	{
        if(ClassBugs.isClassBugs()) ClassBugs.printTrace(this.getClass(), "pack");
	    super.pack();
	}
	    
	/**
	 * The action command is the node's ACNET name; search calls this method too, to open the info
	 * dialog for the node it finds.
	 */
	public void button_actionPerformed(ActionEvent e) 
	{
        if(ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[1];
            ClassBugs.arguments[0] = new String(e.toString());
            ClassBugs.printTrace(this.getClass(), "button_actionPerformed");
        }
	    
	    activity = DELAY;
		String s1 = e.getActionCommand();
		new NodeInfoDialog(projectList, s1);
	}
	    
	void button_mouseClicked(MouseEvent e) 
	{
	    
        if(ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[1];
            ClassBugs.arguments[0] = new String(e.toString());
            ClassBugs.printTrace(this.getClass(), "button_mouseClicked");
        }
	    
	    try {
		activity = DELAY;
		
	    JButton source = (JButton) e.getComponent();
		
		String tmp = source.getText();
		// Every click, popup or not, updates szNode: node number 1234 becomes "4d2".
		szNode = Integer.toHexString(projectList.getNodeNumber(tmp));
		Point pt = e.getPoint();
		Component co = null;
		if (e.isPopupTrigger()) {
		    JPopupMenu pop = new JPopupMenu();
					    
			
		    // Each item is enabled from the mask at the same index; getComponent(i) is the item
		    // just added.
		    for (int i = 0; i < popupList.length; i++) {
		        pop.add(new JMenuItem(popupList[i]));
		        co = pop.getComponent(i);
		        ((JMenuItem) co).setEnabled(popupListEnable[i]);

		        ((JMenuItem) co).addActionListener(new PopupActionAdapter(this));
		    }
		    
		    this.getContentPane().add(pop);
		    pop.show(source, pt.x, pt.y);			
		}
	    }
	    catch(Exception ex) 
	    {
	        ex.printStackTrace();
	        System.err.println("Button err: " + ex);
	    }
	}
	    
	// PopupItem Clicked------------
	void popupItem_actionPerformed(ActionEvent e)
	{
	    
        if(ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[1];
            ClassBugs.arguments[0] = new String(e.toString());
            ClassBugs.printTrace(this.getClass(), "popupItem_actionPerformed");
        }

	    activity = DELAY;
		// The action command is the item label, mapped back to its popupList index; Cancel, index
		// 9, falls to default and does nothing.
		int iii = popupListHT.get(e.getActionCommand());
		    
			switch (iii) {

			case 0: {
				adFrame = new ADescFrame();
				adFrame.setAlone(false);
				adFrame.setVisible(true);
				adFrame.getDesc(szNode, 0);
				break;
			}

			case 1: {
				adFrame = new ADescFrame();
				adFrame.setAlone(false);
				adFrame.setVisible(true);
				adFrame.getDesc(szNode, 1);
				break;
			}

			// Save-Restore, Memory, both RData-Edit entries and Node-Reset start the shared data
			// server if it is not yet running.
			case 2: {
				
				if (!dataServer.isAlive()) {
					dataServer.start();
				}
				SRFrame sRFrame = new SRFrame(szNode);
				sRFrame.setAlone(false);
				sRFrame.setVisible(true);
				break;
			}

			case 3: {
				MemDumpFrame memFrame = new MemDumpFrame();
				if (!dataServer.isAlive()) {
					dataServer.start();
				}
				memFrame.setAlone(false);
				memFrame.setNode(szNode);
				memFrame.pack();
				memFrame.setVisible(true);
				break;
			}

			case 4: {
				RDataWindow rd = new RDataWindow(szNode);
				if (!dataServer.isAlive()) {
					dataServer.start();
				}
				rd.pack();
				rd.setVisible(true);
				break;
			}
			case 5: {
			    if(!dataServer.isAlive()) dataServer.start();
				// Appending " file" asks RDataWindow for the file variant for the node.
				RDataWindow rdf = new RDataWindow(szNode + " file");
				rdf.pack();
				rdf.setVisible(true);
				break;
			}
			case 6: {
			    LocalAppsFrame lAF = new LocalAppsFrame(szNode);
				lAF.setVisible(true);
				break;
			}
			case 7: {
			    if(!dataServer.isAlive()) dataServer.start();
				ResetFrame rF = new ResetFrame(szNode);
				rF.setVisible(true);
				break;
			}
			
			// Tries an external Page-G program at two drive locations and, if both launches throw,
			// opens the Java PageGFrame instead.
			case 8: {
			 	try {
					Runtime.getRuntime().exec("D:/PageG/pg.exe " + szNode);
				} catch (Exception ex) {
					try {
						Runtime.getRuntime().exec("C:/PageG/pg.exe " + szNode);
					} catch (Exception ex0) {
						String[] args = new String[1];
						args[0] = szNode;
						PageGFrame rF = new PageGFrame(args);
						rF.setAlone(false);
					}
				}
				break;
			}
			default:

			} // the end of the switch
	}
	    
	/**
	 * Runs one menu command, chosen by comparing the action command with the label strings; most
	 * branches return once handled.
	 */
	public void menuItemSelected(ActionEvent e)
	{
	    
        if(ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[1];
            ClassBugs.arguments[0] = new String(e.toString());
            ClassBugs.printTrace(this.getClass(), "menuItemSelected");
        }
	    
	    s = e.getActionCommand();
		activity = DELAY;

		if (s.indexOf(infoAllText) != -1) {
			Thread thread;
			// When the keeper is the default one set in init, AllInfoFrame is given node numbers;
			// otherwise it is given the uptime devices from the current updater. It runs on its
			// own thread.
			if (projectList.getKeeper().indexOf("Doe") != -1) {
				thread = new Thread(new AllInfoFrame(projectList.getNodeNumbers(acnetNames), acnetNames, UpDateButtons.upTimes, projectList));
			} else {
				thread = new Thread(new AllInfoFrame(acnetNames, UpDateButtons.upTimes, upDateButtons.upTimeDevices, projectList));
			}
			thread.start();
			return;
		}
		
		
		// Opens a picker of area types; a pick sets the area, resets the keeper to All, closes the
		// picker and rebuilds the list.
		if (s.compareTo(areaText) == 0) {
			final JList  areaList = new JList(projectList.areaTypeVector);
	        final JFrame jf = new JFrame("Area List");
	        
			areaList.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) 
				{
					areaType = (String) areaList.getSelectedValue();
					projectList.setAreaType(areaType);
					projectList.setKeeper("All");
					jf.dispose();
					projectList.init();
					setList();
					pack();
				}
			});
			
			JScrollPane sp = new JScrollPane(areaList);
			sp.getViewport().setView(areaList);
			jf.getContentPane().add(sp);
			jf.setLocation(getLocation());
			jf.pack();
			jf.setVisible(true);
		}
		
		if (s.compareTo(searchText) == 0) {
			search(JOptionPane.showInputDialog(this, "Enter ACNET name or Node Number(XXX)!"));
			return;
		}
	
		if (s.compareTo(reloadText) == 0) {
			projectList.init();
			setList();
			pack();
			return;
		}
		 
		// Flips between operational and test and redraws the current project; clicks on infoLabel
		// arrive here as well.
		if (s.indexOf(operationalText) != -1) {
			if (projectList.getOperational()) {
				projectList.setOperational(false);
			} else {
				projectList.setOperational(true);
			}
			setOperational(projectList.getOperational());
			selectProject(projectList.getProject());
			return;
		}
		
		if (s.indexOf("infoLabel") != -1) {
			if (projectList.getOperational()) {
				projectList.setOperational(false);
			} else {
				projectList.setOperational(true);
			}
			setOperational(projectList.getOperational());
			
			Vector<String> v1 = (Vector<String>) selectList.getSelectedValue();
			if (v1 != null) {
				selectProject(v1.elementAt(0));
			}
			return;
		}
	
		// Centres the map window on screen after capping its size to the screen: an 800x600 frame
		// on a 1920x1080 screen goes to (560, 240).
		if (s.indexOf(mapText) != -1) {
			MapFrame MF = new MapFrame(mapIcon);
			MF.alone = false;
			MF.addNames(projectList);
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension fd = MF.getSize();
			if (fd.height > dim.height)
				fd.height = dim.height;
			if (fd.width > dim.width)
				fd.width = dim.width;

			MF.setLocation((dim.width - fd.width) / 2, (dim.height - fd.height) / 2);
			MF.setVisible(true);

			return;
		}
		
		// Opens a picker of keepers; a pick sets the keeper, closes the picker and rebuilds the
		// group list.
		if (s.compareTo(keeperText) == 0) {
			final JList keeperList = new JList(projectList.keeperVector);
			final JFrame jf = new JFrame("Keeper List");

			keeperList.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					projectList.setKeeper((String) keeperList.getSelectedValue());
					jf.dispose();
					projectList.init();
					setList();
					pack();
				}
			});
			
			JScrollPane sp = new JScrollPane(keeperList);
			sp.getViewport().setView(keeperList);
			jf.getContentPane().add(sp);
			jf.setLocation(getLocation());
			jf.pack();
			jf.setVisible(true);
		}
	}
    
	/**
	 * Finds the node's project and keeper, rebuilds the list for that keeper, selects the project
	 * row and opens the node's info dialog.
	 */
	private void search(String s)
	{    
        if(ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[1];
            ClassBugs.arguments[0] = s;
            ClassBugs.printTrace(this.getClass(), "search");
        }
	    
	    // nothing entered or dialog cancelled
	    if (s == null || s.length() == 0) {
	        return;
	    }
	    
	    String keeper = null;
		String acnetName = null;
		AcnetNodeInfo ani = null;
		
		// Text that starts with a digit is read as a hex node number ("1A3" is 419) and looked up
		// under the default keeper; other text is an ACNET name whose maintainer becomes the
		// keeper.
		if (s.charAt(0) >= '0' && s.charAt(0) <= '9') {
			keeper = new String("Doe");
			projectList.setKeeper(keeper);
			projectList.init();
			int node = Integer.parseInt(s, 16);
			acnetName = projectList.getACNETName(node);
		} else {
			try {
				ani = new AcnetNodeInfo(s);
				acnetName = s.toUpperCase();
				keeper = ani.getMaintainer();
				projectList.setKeeper(keeper);
				projectList.init();
				
			} catch (Exception ex) {
			    ex.printStackTrace();
			    return;	// we couldn't parse it
			}
		}
		    
		if (acnetName == null) {
			JOptionPane.showMessageDialog(this, new String("Node " + s + " not in DB."), "Search Error", JOptionPane.ERROR_MESSAGE);
		    this.setCursor(defaultCursor);
			return;
		}
		
		setList();
		pack();

		String projectName = projectList.getProject(acnetName);
		selectProject(projectName);
		try {
			// If the node's own keeper differs from the one used to build the list, projectList is
			// switched to it.
			if (keeper.compareTo(projectList.getKeeper(acnetName)) != 0) {
				projectList.setKeeper(projectList.getKeeper(acnetName));
				projectList.init();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, new String("Error for " + keeper), "Search Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		pack();
		Collections.sort(projectVector);
		// Project row ii is list index ii+4, after the four summary rows; setting the selection
		// fires the list listener as well.
		for (int ii = 0; ii < projectVector.size(); ii++) {
			if (projectName.compareTo(projectVector.elementAt(ii)) == 0) {
				selectList.setSelectedIndex(ii + 4);
				setOperational(projectList.getOperational());
				selectList.ensureIndexIsVisible(ii + 4);
				button_actionPerformed(new ActionEvent(this, 0, acnetName));
				return;
			}
		}
		JOptionPane.showMessageDialog(this, "Node " + s + " NOT Found!");
	}
	
	/**
	 * Shows the mode on infoLabel and syncs the checkbox at menu 2, item 3, which NodePollMenus
	 * must provide.
	 */
	private void setOperational(boolean op)
	{
        if(ClassBugs.isClassBugs()) ClassBugs.printTrace(this.getClass(), "setOperational");
		if (op) {
			infoLabel.setText("Operational Nodes");
		} else {
			infoLabel.setText("Test Nodes");
		}		
		JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) this.getJMenuBar().getMenu(2).getItem(3);
		menuItem.setState(projectList.getOperational());
	}
	
	public void menuMouseEvent(MouseEvent e) {;}
	
	public void fileOpenSelected(File file) {;}
	
	public void fileSaveSelected(File file) {;}
	
	public void fileSaveAsSelected(File file) {;}
	
	@Override
    public void windowActivated(WindowEvent e)
	{
	    activity = DELAY;
	}
	
	@Override
    public void windowClosed(WindowEvent e)
	{
	 	// Closing or iconifying the window stops button updating; restoring it turns updating back
	 	// on.
	 	upDateButtons.setUpdate(false);
	}

	@Override
    public void windowClosing(WindowEvent e)
	{
	}

	@Override
    public void windowDeactivated(WindowEvent e)
	{

	}
    
	@Override
    public void windowDeiconified(WindowEvent e)
	{
	 	upDateButtons.setUpdate(true);
		activity = DELAY;
	}
    
	@Override
    public void windowIconified(WindowEvent e)
	{
	 	upDateButtons.setUpdate(false);
	}
	
	@Override
    public void windowOpened(WindowEvent e)
	{
	    // The window opens inside init, before any project is chosen, when upDateButtons may still
	    // be null; the exception is swallowed.
	    try {
	        upDateButtons.setUpdate(true);
	        activity = DELAY;
	    } catch (Exception ex) {;}
	}
	    
	public static void main(String[] args)
	{
	    // The framework is set up from the command-line arguments before the frame is built.
	    ApplicationManager.init(args); 

	    new NodePollFrame();
	}
    
}
