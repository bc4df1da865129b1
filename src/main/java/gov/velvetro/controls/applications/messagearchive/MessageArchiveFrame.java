/*
 * Builds a Swing window for searching archived notification messages and showing them as an HTML
 * table. At construction it loads the priority, category and primary index lookup tables from the
 * database into paired name-to-id and id-to-name maps, builds selection lists from those maps, and
 * runs a first search. Each search turns the current list selections and the age box into a SQL
 * query, runs it, and renders each row, fetching a row's attached note page from the web server
 * and keeping only its body. Clicked links in the result pane load into the same pane on a later
 * pass of the event queue.
 */
package gov.velvetro.controls.applications.messagearchive;

import gov.velvetro.controls.db.DbServer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;

/**
 * Acts as the hyperlink listener for its own result pane, so links inside rendered messages are
 * handled by hyperlinkUpdate.
 */
public class MessageArchiveFrame extends JFrame implements HyperlinkListener, DbServer.Constants {
	private static final long serialVersionUID = 1L;
	JPanel optionsPanel = new JPanel();
	/**
	 * Result pane; it is switched to HTML by setHTMLContent before each rendering and kept
	 * non-editable, which Swing requires before an HTML pane fires hyperlink events.
	 */
	JEditorPane textPane = new JEditorPane();
	JScrollPane textScrollPane = new JScrollPane(textPane);
	JMenuBar menuBar;
    /**
     * Both stay null if the help set cannot be loaded, and createMenuBar then leaves the help item
     * without an action.
     */
    HelpSet hs = null;
    HelpBroker hb = null;
	static String url = "jdbc:sybase:Tds:203.0.113.10:5001";
	static String WWWserver = "webhost.example";
	/**
	 * Appended as a limit clause in displayMessages, so at most this many rows are rendered per
	 * search.
	 */
	static final int MAXROWS = 500;
	public static final int frameWidth = 650;
	public static final int frameHeight = 825;
	/**
	 * Category name to numeric id, used by createQuery to turn selected list entries into ids; the
	 * Reverse map turns ids found in result rows back into names. The priority and primary index
	 * pairs below work the same way, and getEnumerated fills all six.
	 */
	HashMap<Comparable, Comparable> categoryTypes = new HashMap<Comparable, Comparable>();
	HashMap<Comparable, Comparable> categoryTypesReverse = new HashMap<Comparable, Comparable>();
	HashMap<Comparable, Comparable> priorityTypes = new HashMap<Comparable, Comparable>();
	HashMap<Comparable, Comparable> priorityTypesReverse = new HashMap<Comparable, Comparable>();
	HashMap<Comparable, Comparable> primaryIndex = new HashMap<Comparable, Comparable>();
	HashMap<Comparable, Comparable> primaryIndexReverse = new HashMap<Comparable, Comparable>();
	/**
	 * Editable, so the user may type any day count; the text is only parsed when createQuery runs.
	 */
	JComboBox ageOfMessageCB = new JComboBox();
    /**
     * Entries are added and removed by CheckBoxListener, keyed by each check box's accessible
     * name.
     */
    ArrayList<String> piCheckList = new ArrayList<String>();
    ArrayList<String> priorityCheckList = new ArrayList<String>();
    ArrayList<String> categoryCheckList = new ArrayList<String>();
	/**
	 * Built in createOptionsPanel from the forward map key sets; their selections drive
	 * createQuery, so they must exist before any search runs.
	 */
	JList piList = null;
    JList priorityList = null;
	JList categoryList = null;
	GridBagLayout gridbag = new GridBagLayout();
    /**
     * createOptionsPanel declares its own local constraints, so this shared object is only changed
     * by the constructor.
     */
    GridBagConstraints gbc = new GridBagConstraints();
    Font font = new Font("Helvetica", Font.PLAIN, 12);

    /********************************************************************************
    * Open up a frame and check for messages in the archive database
    ********************************************************************************/
	public MessageArchiveFrame(Font font) {
		// A null font keeps the 12-point plain default.
		if (font != null) this.font = font;

		getContentPane().setLayout(new BorderLayout());

		// load the help set
        try {
            // Any failure, including an unreachable host, leaves hs null and is only logged.
            URL hsURL = new URL("http://webhost.example/notify/messagearchive/MessageArchiveHelp.hs");
            hs = new HelpSet(null, hsURL);
        } catch (Exception e){
            System.out.println("Help set problem " + e);
        }
        if (hs != null) {
            hb=hs.createHelpBroker();
            hb.setLocation(new Point(200, 200));
        }

        // Must come after the help set load, because the menu item is wired to hb only when hb
        // exists.
        createMenuBar();

		// constrain the canvas to be in the north and use all the horiz space
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 0.1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.NORTH;

		setJMenuBar(menuBar);

		// The lookup maps must be filled before createOptionsPanel, whose lists are built from
		// their key sets, and before any query or row rendering.
		getEnumerated();

		this.createOptionsPanel();
		this.optionsPanel.setBounds(0, 0, 640, 200);
		this.optionsPanel.setPreferredSize(new Dimension(640, 200));
		gbc.gridx = 0;
		gbc.gridy = 0;

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.weighty = 0.2 ;

		getContentPane().add(optionsPanel, BorderLayout.NORTH);

		textPane.setFont(this.font);
		textPane.setEditable(false);
		//Listen for events in the html text edit pane.
		textPane.addHyperlinkListener(this);

		textScrollPane.getVerticalScrollBar().setUnitIncrement(15);
		textScrollPane.setBounds(0, 210, 640, 600);
		textScrollPane.setPreferredSize(new Dimension(640, 600));
		// let the content attempt to use all the extra vertical height
		gbc.gridy = 1;
		gbc.weighty = 0.7;
		gbc.fill = GridBagConstraints.BOTH;

		getContentPane().add(textScrollPane, BorderLayout.CENTER);

		setTitle("Message Archive Display");

		// The listener adds nothing on close, so the frame keeps JFrame's default close operation,
		// which hides it.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
			}
		});

		// The first search runs on the constructing thread while the wait cursor shows;
		// displayMessages also makes the frame visible through setText.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		displayMessages();
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	public MessageArchiveFrame() {
		this(null);
	}

    /********************************************************************************
    * Format the date and time that lies the given number of days in the past
    ********************************************************************************/
	private String createAgeQuery(int numDays) {
		// Subtracts whole days in milliseconds from now; for numDays 7 that is 7 × 86,400,000 =
		// 604,800,000 ms, computed in long because millisecondsperday is long. The result uses the
		// default locale's medium date and short time style, and createQuery passes it through
		// DbServer.PQLQuote for the tod comparison.
		long currentTimeMilli = System.currentTimeMillis();
        long millisecondsperday = (24 * 60 * 60 * 1000); // 24hrs, 60 min/hr,
		// 60sec/min, 1000 ms/sec = milliseconds in day
        Date startDay = new Date(currentTimeMilli - numDays * millisecondsperday);
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(startDay);
    }

	/***********************************************************************************
	* build the menu bar with the help menu
	*
	* sets accesible description and name.
	***********************************************************************************/
	private void createMenuBar() {
		JMenuItem helpItem;

		menuBar = new JMenuBar();
		menuBar.setFont(font);
		menuBar.getAccessibleContext().setAccessibleName("Menu Bar");

		// Glue before the menu pushes Help to the right edge of the bar.
		menuBar.add(Box.createHorizontalGlue());

		// ******* DO HELP
		JMenu helpMenu = menuBar.add(new JMenu("Help"));
		helpMenu.setFont(font);
		helpMenu.setMnemonic(KeyEvent.VK_H);

		helpItem = helpMenu.add(new JMenuItem("User's Guide"));
		helpItem.setFont(font);
		// Registers the help ID that DisplayHelpFromSource uses to open the User's Guide topic
		// when the item fires.
		CSH.setHelpIDString(helpItem, "usersguide");
		helpItem.setMnemonic(KeyEvent.VK_G);
		helpItem.getAccessibleContext().setAccessibleDescription("User's Guide");
		if (hb != null) helpItem.addActionListener(new CSH.DisplayHelpFromSource(hb));
	}

    /********************************************************************************
    * Create JPanel that has the search constraints and the search button
    *
    ********************************************************************************/
    private void createOptionsPanel() {
		// Lays out the search controls in one GridBagLayout: the category list in column 0 and the
		// primary index list in column 1, each spanning rows 0 to 2; the priority list, age box
		// and Search button stacked in column 2; the help text across row 3. One local gbc is
		// reused for every add, so each section must reset any fill, gridheight or position it
		// does not want carried over from the one before.
		JScrollPane lScrollPane;
		JButton clearButton;
		JButton searchButton;
		JLabel ageLabel;
		Vector<String> listData;
		GridBagLayout gb;
		GridBagConstraints gbc;
		GridBagConstraints listcon;
		int i=0;
		String s = new String();
		// Holds list positions, as strings, of entries to preselect; it is cleared before each new
		// list.
		ArrayList<String> selectIndex  = new ArrayList<String>();

		gb = new GridBagLayout();
        gbc = new GridBagConstraints();
		listcon = new GridBagConstraints();
		listcon.anchor = GridBagConstraints.NORTH;		// start at top

		optionsPanel.setLayout(gb);
		optionsPanel.setFont(font);
 		gbc.weightx = 0.1;
 		gbc.weighty = 0.1;
		gbc.fill = GridBagConstraints.BOTH;

////////////////////////////////////////
// age stuff
////////////////////////////////////////
		JPanel agePanel = new JPanel();
		agePanel.setFont(font);
		ageLabel = new JLabel("Days Old");
		ageLabel.setFont(font);
		agePanel.add(ageLabel);
		ageOfMessageCB.setEditable(true);
		ageOfMessageCB.setFont(font);
		ageOfMessageCB.addItem("1");
		ageOfMessageCB.addItem("2");
		ageOfMessageCB.addItem("7");
		ageOfMessageCB.addItem("14");
		ageOfMessageCB.addItem("31");
		// The default search window is two days.
		ageOfMessageCB.setSelectedItem("2");
		// Only logs invalid input; createQuery reads the value again at search time, so nothing
		// here blocks a search.
		ageOfMessageCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
				String selectedAge = (String) ageOfMessageCB.getSelectedItem();
				if (selectedAge == null || selectedAge == ""){
					System.out.println("not a valid age '"+selectedAge+"'");
				} else {
					try {
						int age = Integer.parseInt(selectedAge);
						if (age <= 0) {
							System.out.println("Don't want a negative number");
						}
					}
					catch (NumberFormatException e) {
						System.out.println("Can't process without a number");
					}
				}
			}
		});
		agePanel.add(ageOfMessageCB);
		gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 2;
        gbc.gridy = 1;
        optionsPanel.add(agePanel, gbc);

////////////////////////////////////////
//create the primary index
////////////////////////////////////////
		JPanel piPanel = new JPanel(new GridBagLayout());
		piPanel.setFont(font);
		TitledBorder piListBorder = new TitledBorder(
				BorderFactory.createBevelBorder(
			BevelBorder.LOWERED, Color.blue, Color.blue.brighter()), "Primary Index");
		piListBorder.setTitleFont(font);
		piPanel.setBorder(piListBorder);
		listData = new Vector<String>();
		// List order follows the map's key iteration, not any sorting.
		for(Iterator<Comparable> iter = primaryIndex.keySet().iterator(); iter.hasNext();) {
			s = iter.next().toString();
			listData.add(s);
			if (s.equals("Store 5986")){
				selectIndex.add(String.valueOf(i));
			}
			i++;
		}
		piList = new JList(listData);
		piList.setFont(font);
		lScrollPane = new JScrollPane(piList);
		lScrollPane.setPreferredSize(new Dimension(100, 300));
		listcon.gridx = 0;
		listcon.gridy = 0;
		listcon.weighty = 0.9;
		listcon.weightx = 0.9;
		listcon.fill = GridBagConstraints.BOTH;
		piPanel.add(lScrollPane, listcon);

		clearButton = new JButton("Clear");
		clearButton.setFont(font);
		clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
				// With no selection createQuery adds no primary index clause, so every primary
				// index matches.
				piList.clearSelection();
            }
        });
		listcon.gridy = 1;
		listcon.weighty = 0.0;
		listcon.weightx = 0.0;
		listcon.fill = GridBagConstraints.HORIZONTAL;
		piPanel.add(clearButton, listcon);

		gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 1;
        gbc.gridy = 0;
		// Spans rows 0 to 2 so the list sits beside the priority list, age box and Search button
		// stacked in column 2.
		gbc.gridheight = 3;
        optionsPanel.add(piPanel, gbc);

////////////////////////////////////////
// create the priority list
////////////////////////////////////////
		JPanel priorityPanel = new JPanel(new GridBagLayout());
		priorityPanel.setFont(font);
		TitledBorder priorityListBorder = new TitledBorder(
			BorderFactory.createBevelBorder(
			BevelBorder.LOWERED, Color.blue, Color.blue.brighter()), "Priority");
		priorityListBorder.setTitleFont(font);
		priorityPanel.setBorder(priorityListBorder);
		// Counter, string and selectIndex are reset because they still hold values from the
		// primary index pass.
		i = 0;
		s = "";
		selectIndex.clear();
		listData = new Vector<String>();
		for(Iterator<Comparable> iter = priorityTypes.keySet().iterator(); iter.hasNext();) {
			s = iter.next().toString();
			listData.add(s);
			if (s.equals("normal")){
				selectIndex.add(String.valueOf(i));
			}
			i++;
		}
		priorityList = new JList(listData);
		priorityList.setFont(font);
		// setSelectedIndex replaces the selection each time, but map keys are unique, so at most
		// one entry can match.
		for (i=0; i<selectIndex.size(); i++){
			priorityList.setSelectedIndex(Integer.parseInt(selectIndex.get(i).toString()));
		}

		lScrollPane = new JScrollPane(priorityList);
		lScrollPane.setFont(font);
		listcon.gridx = 0;
		listcon.gridy = 0;
		listcon.weighty = 0.9;
		listcon.weightx = 0.9;
		listcon.fill = GridBagConstraints.BOTH;
		priorityPanel.add(lScrollPane, listcon);

		clearButton = new JButton("Clear");
		clearButton.setFont(font);
		clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
				priorityList.clearSelection();
            }
        });
		listcon.gridy = 1;
		listcon.weighty = 0.0;
		listcon.weightx = 0.0;
		priorityPanel.add(clearButton, listcon);
		gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 2;
        gbc.gridy = 0;
		// gridheight drops back to 1 so the priority list takes only row 0 of column 2.
		gbc.gridheight = 1;
        optionsPanel.add(priorityPanel, gbc);
////////////////////////////////////////
// create the category list
////////////////////////////////////////
		JPanel categoryPanel = new JPanel(new GridBagLayout());
		categoryPanel.setFont(font);
		TitledBorder categoryListBorder = new TitledBorder(
				BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.blue, Color.blue.brighter()),
				"Category");
		categoryListBorder.setTitleFont(font);
		categoryPanel.setBorder(categoryListBorder);
		i = 0;
		s = "";
		selectIndex.clear();
		listData = new Vector<String>();
		for(Iterator<Comparable> iter = categoryTypes.keySet().iterator(); iter.hasNext();) {
			s = iter.next().toString();
			listData.add(s);
			// These three categories start selected when present; a name missing from the map is
			// simply not preselected.
			if (s.equals("Site Messages") || s.equals("Accelerator Messages")
				|| s.equals("Store")){
				selectIndex.add(String.valueOf(i));
			}
			i++;
		}
		categoryList = new JList(listData);
		categoryList.setFont(font);
		// All matching positions go into one array because setSelectedIndices keeps several
		// selections at once, unlike the single-index loop used for priority.
		int arr[] = new int[selectIndex.size()];
		i=0;
		for (i=0; i<selectIndex.size(); i++){
			arr[i] = Integer.parseInt(selectIndex.get(i).toString());
		}
		categoryList.setSelectedIndices(arr);
		lScrollPane = new JScrollPane(categoryList);
		lScrollPane.setFont(font);
		lScrollPane.setPreferredSize(new Dimension(100, 300));
		categoryList.setPreferredSize(new Dimension(100, 300));
		categoryList.setSize(100, 300);
		listcon.gridx = 0;
		listcon.gridy = 0;
		listcon.weighty = 0.9;
		listcon.weightx = 0.9;
		listcon.fill = GridBagConstraints.BOTH;
		categoryPanel.add(lScrollPane, listcon);

		clearButton = new JButton("Clear");
		clearButton.setFont(font);
		clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
				categoryList.clearSelection();
            }
        });
		listcon.gridy = 1;
		listcon.weighty = 0.0;
		listcon.weightx = 0.0;
		categoryPanel.add(clearButton, listcon);
		gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 0;
		gbc.gridheight = 3;
        optionsPanel.add(categoryPanel, gbc);
////////////////////////////////////////
// search button
////////////////////////////////////////
		searchButton = new JButton("Search");
		searchButton.setFont(font);
		// The whole query and rendering run on the event dispatch thread between the two cursor
		// changes.
		searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				displayMessages();
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 2;
        gbc.gridy = 2;
		gbc.gridheight = 1;
		optionsPanel.add(searchButton, gbc);
		JTextArea helpText = new JTextArea("When no search items are highlighted, all items in the box be returned.");
		helpText.setFont(font);
		helpText.setEditable(false);
		helpText.setColumns(70);
		// let the options panel use up extra room
		gbc.gridx = 0;
		gbc.gridy = 3;
		// Set only for this final add; any control added after it would inherit the full width and
		// centre anchor.
		gbc.gridwidth = 3;
		gbc.anchor = GridBagConstraints.CENTER;

		optionsPanel.add(helpText, gbc);
	}


/********************************************************************************
* Build the SQL query from the selected primary indexes, categories,
* priorities and the message age
********************************************************************************/
   public String createQuery() {
		// Clauses are joined through small state strings: op holds the opening parenthesis until a
		// group starts, orsep joins values inside a group, sep joins groups with and, and a group
		// is closed only if op was used. For primary index 3, categories 5 and 6, and age 2, the
		// result is select * from notifyowner.v_notify where (primaryindex = 3) and (category = 5
		// or category = 6) and  tod > the quoted date, followed by order by tod desc.
		int i = 0;
        StringBuffer queryBuff = new StringBuffer();
		String sep = "";
		String op = "(";
		String cp = ")";
		String orsep = "";
////////////////////////////////////////
// do the base query header
////////////////////////////////////////
        queryBuff.append("select * from notifyowner.v_notify where ");
        queryBuff.append(sep);

////////////////////////////////////////
// do primary index
////////////////////////////////////////
		Object piListArr[];
		piListArr = piList.getSelectedValues();
		for (i=0; i<piListArr.length; i++){
			queryBuff.append(op);
			op = "";
			queryBuff.append(orsep);
			queryBuff.append("primaryindex = ");
			// Selected entries are display names; the forward map turns each into its numeric id.
			queryBuff.append(primaryIndex.get(piListArr[i].toString()));
			sep = " and ";
			orsep = " or ";
		}
		// True only if at least one value was appended; the group is then closed and op, orsep and
		// sep are reset for the next group.
		if (op.equals("")) {
			op = "("; orsep = ""; queryBuff.append(cp);
			sep = " and ";
		}
////////////////////////////////////////
// do category
////////////////////////////////////////
		Object categoryListArr[];
		categoryListArr = categoryList.getSelectedValues();
		for (i=0; i<categoryListArr.length; i++){
        	// sep is written once, before the first category, then blanked so later values are
        	// joined by orsep inside the same parentheses.
        	queryBuff.append(sep);
			sep = "";

			queryBuff.append(op);
			op = "";
			queryBuff.append(orsep);
			queryBuff.append("category = ");
			queryBuff.append(categoryTypes.get(categoryListArr[i].toString()));
			orsep = " or ";
		}
		if (op.equals("")) {
			op = "("; orsep = ""; queryBuff.append(cp);
			sep = " and ";
		}
///////////////////////////////////////
// do priority
////////////////////////////////////////
		Object priorityListArr[];
		priorityListArr = priorityList.getSelectedValues();
		for (i=0; i<priorityListArr.length; i++){
        	queryBuff.append(sep);
			sep = "";
			queryBuff.append(op);
			op = "";
			queryBuff.append(orsep);
			queryBuff.append("priority = ");
			queryBuff.append(priorityTypes.get(priorityListArr[i].toString()));
			orsep = " or ";

		}
		if (op.equals("")) {
			op = "("; orsep = ""; queryBuff.append(cp);
			sep = " and ";
		}
////////////////////////////////////////
// put in the number of days
////////////////////////////////////////
		String whichAge = ageOfMessageCB.getSelectedItem().toString();		// number to get messages for
		if (whichAge == null || whichAge == ""){
			System.out.println("Don't have a valid age '"+whichAge+"'");
		} else {
			try {
				// A count of 0 passes and filters from the current time; a negative count is
				// logged and the age clause is left out.
				i = Integer.parseInt(whichAge);
				if (i < 0) {
					System.out.println("Don't want a negative number");
				}
				else {
					// set up the query with the age.
					String ageQuery = createAgeQuery(i);
					// sep is empty when no list had a selection, leaving only the tod condition
					// after where.
					queryBuff.append(sep);
					queryBuff.append(" tod > ");
					queryBuff.append(DbServer.PQLQuote(ageQuery));
				}
			}
			catch (NumberFormatException e) {
				System.out.println("Can't process without a number");
			}
		}
		// Newest messages come first; displayMessages appends the row limit after this clause.
		queryBuff.append(" order by tod desc");
		return queryBuff.toString();
	}

   public void deleteFromQuery(ArrayList<String> arrList, String entty) {
		// Removes only the first matching entry; a missing entry is logged and the list is left
		// unchanged.
		int i = 0;
		i = arrList.indexOf(entty);
		if (i == -1){
			System.out.println("Couldn't delete '"+entty+"' - not found");
		} else {
			arrList.remove(i);
		}
	}

   public void displayMessages() {
		// Every search reruns the query, rebuilds the whole HTML table and replaces the pane's
		// content. Result columns are read by position: 1 id, 2 source name, 3 time, 4 primary
		// index id, 5 attachment path, 6 priority id, 7 category id, 8 description, 9 read into
		// newline, 10 user.
		int id = 0;
		int primaryIndexValue = 0;
		int categoryValue = 0;
		int priorityValue = 0;
		int newline = 0;
		String desc = null;
		String tod = null;
		String attachFile = null;
		String user = null;
		String sysName = null;
		StringBuffer tableStr = new StringBuffer();
        DbServer db = null;

		String query = createQuery();
		// The limit clause follows order by, so the newest MAXROWS rows are the ones kept.
		query += " limit "+MAXROWS;

		System.out.println("Query to display '"+query+"'");
		try {
	   		ResultSet r;
            // Looks up the connection under the same name getEnumerated uses.
            db = DbServer.getDbServer("adbs");
			r = db.executeQuery(query);

			tableStr.append("<table border=1 cellpadding=5 cellspacing=0>");

// make header for the table
			tableStr.append("<tr>");
			tableStr.append("<th rowspan=2>TOD</th><th colspan="+6+">Description</th>");
			tableStr.append("</tr>\n");


			tableStr.append("<tr><th><font size=-1>Source</font></th><th><font size=-1>PI</font></th>"+
				"<th><font size=-1>Priority</font></th><th><font size=-1>Category</font></th>"+
				"<th><font size=-1>Note</font></th>\n");
			tableStr.append("</tr>\n");

			// Each result row becomes two table rows: the first holds the time, spanning both
			// rows, and a wide cell with the note body or source name; the second holds user,
			// primary index, priority, category and the annotation cell.
			while (r.next()) { // for each row
				StringBuffer lineb = new StringBuffer();
// get the values now

// this is the record id where all the data resides
				id = r.getInt(1);
	      		if (r.getString(2) != null)
					sysName = r.getString(2).trim();
				else
					sysName = "";
	      		// Null is tested through getString before the timestamp is read, so a null time
	      		// shows as an empty cell.
	      		if (r.getString(3) != null) {
					Timestamp t = r.getTimestamp(3);
					tod = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(t);
				}
				else
					tod = "";
	      		primaryIndexValue = r.getInt(4);
				// attach is a URL that points to a html file that is basically the note
	      		if (r.getString(5) != null)
					attachFile = r.getString(5).trim();
				else
					attachFile = "";
	      		priorityValue = r.getInt(6);
	      		categoryValue = r.getInt(7);
	      		if (r.getString(8) != null)
					desc = r.getString(8).trim();
				else
					desc = "";
	      		newline = r.getInt(9);
	      		if (r.getString(10) != null)
					user = r.getString(10).trim();
				else
					user = "";
//////////////////////////////////////////////
// now create the html table entry
//////////////////////////////////////////////
				lineb.append("<tr><td width=120 rowspan=2>"+tod+"</td>");

				if (attachFile.equals("")) {
					lineb.append("<td colspan="+6+">"+sysName+"</td>");
				} else {
					// Fetches the attached page from WWWserver and keeps only its body, so the
					// page's own outer tags do not end up inside the table cell.
					String html = getContents(attachFile);
					String justTheBody = findBody(html);
					lineb.append("<td colspan="+6+">"+justTheBody+"</td>");
				}
				lineb.append("</tr><tr>");
				lineb.append("<td valign=top align=left>"+user+"</td>");
				// Ids are boxed as Integer to match the keys getEnumerated stored; an id with no
				// entry renders as the text null.
				lineb.append("<td valign=top align=left>"+primaryIndexReverse.get(new Integer(primaryIndexValue))+"</td>");
				lineb.append("<td valign=top align=left>"+priorityTypesReverse.get(new Integer(priorityValue))+"</td>");
				lineb.append("<td valign=top align=left>"+categoryTypesReverse.get(new Integer(categoryValue))+"</td>");
				if (categoryValue != 8){
// for categories except for 8='publicity', allow for annotations
					if (desc.equals("")){
// add an opportunity to add an annotation
						lineb.append("<td align=middle><a href=\"http://"+WWWserver+"/cgi-bin/annotation.pl?edit,"+id+"\">");
						lineb.append("<img src=\"http://"+WWWserver+"/images/check.gif\" border=0");
						lineb.append(" alt = \"Edit an annotation?\"></a></td>");
					} else {
						// add an opportunity to view an annotation
						lineb.append("<td><a href=\"http://"+WWWserver+attachFile+"\">");
						lineb.append("<img src=\"http://"+WWWserver+"/images/check_tick.gif\" border=0");
						lineb.append(" alt = \"View an annotation?\"></a></td>");
					}
				} else {
					// add blank spot for taking up room
					lineb.append("<td>&nbsp");
				}
				lineb.append("</td></tr>\n");
				tableStr.append(lineb);
			} // end while
			tableStr.append("</table>\n");
			tableStr.append("<p>Mail comments/problems to ");
			tableStr.append("<a href=\"mailto:webmaster@webhost.example\">");
			tableStr.append("webmaster@webhost.example</a>\n");
		} catch (SQLException e) {
		    // On a database error the partial table built so far is still shown below.
		    System.out.println("Caught in displayMessages "+e);
	    }

		// The content type must be set before setText so the string is parsed as HTML rather than
		// shown as plain text.
		setHTMLContent();
		setText(tableStr.toString());
		// Moves the caret to the start so the pane scrolls back to the newest rows.
		textPane.setCaretPosition(0);
	}


    /*********************************************************************************
    * Return the text between the line holding the opening body tag and the
    * closing body tag, or the whole page when either cannot be found
    *
    *********************************************************************************/
    private String findBody(String html) {
		// The opening tag must be the word body followed by a space; a bare tag without attributes
		// is not found and the whole page is returned. For a page whose lines are an html tag, a
		// body tag with attributes, one paragraph and the closing body tag, the result is the text
		// after the newline that ends the body tag's line, up to the closing tag: just the
		// paragraph line and its trailing newline.
		int bodyStart;
		int bodyend;
		int endOfBodyLine;
		String aBody = new String();

		bodyStart = html.indexOf("<body ");
		if (bodyStart == -1) return html;

		endOfBodyLine = html.indexOf("\n", bodyStart);
		if (endOfBodyLine == -1) {
			System.out.println("didn't find new line");
			return html;
		}

		bodyend = html.indexOf("</body>");
		// A closing tag before the end of the opening tag's line means the tags are out of order,
		// so the page is returned unchanged.
		if (bodyend == -1 || bodyend < endOfBodyLine){
			return html;
		}
		aBody = html.substring(endOfBodyLine+1, bodyend);

		return aBody;
	}

	/*********************                                     ************************
	* get html contents of a page on the web server
	* called in displayMessages
	*********************                                     ************************/
	private String getContents(String notefile) {
		// Each line is prefixed with a newline, so the result starts with one and keeps the line
		// breaks that findBody relies on. On an IOException whatever was read so far, possibly
		// nothing, is returned.
		StringBuffer sb = new StringBuffer();
		InputStream ins = null;
        URL note = null;
        String URLstring = null;
		String line = null;

		try {
			// notefile is placed directly after the host, exactly as stored in the attachment
			// column.
			URLstring = "http://"+WWWserver+notefile;
			note = new URL(URLstring);
			ins = note.openStream();
			//	direct from url to string
			InputStreamReader in = new InputStreamReader(ins);
			BufferedReader buff = new BufferedReader(in);
			while ((line = buff.readLine()) != null) {
				sb.append("\n"+line);
			}
			if (ins != null) ins.close();
			buff.close();
		}
		catch (java.io.IOException e) {
			System.out.println("Caught getting contents "+e);
			e.printStackTrace();
		}
		return sb.toString();
	}

/********************************************************************************
* Load the priority, category and primary index lookups in both directions
********************************************************************************/
 	private void getEnumerated() {
  		// Each lookup view has its id in column 1 and its name in column 2; names are trimmed in
  		// both maps so list entries and row lookups agree. A duplicate name keeps the last id in
  		// the forward map, and a duplicate id keeps the last name in the reverse map. All three
  		// loads share one try, so a failure leaves the later maps empty.
  		ResultSet r;
        DbServer db = null;

        try {
            db = DbServer.getDbServer("adbs");
            r = db.executeQuery("select * from notifyowner.v_notify_priority");
			while (r.next()){
				// desc is the description that is returned for this selection of a priority
				priorityTypes.put(r.getString(2).trim(), new Integer(r.getInt(1)));
				priorityTypesReverse.put(new Integer(r.getInt(1)), r.getString(2).trim());
			}

// category
			r = DbServer.getDbServer("adbs").executeQuery("select * from notifyowner.v_notify_category");
			while (r.next()){
				// Categories whose untrimmed name starts with tmp are left out of both maps, so
				// they are never offered and have no name when they appear in results.
				if (r.getString(2).startsWith("tmp")) continue;
				categoryTypes.put(r.getString(2).trim(), new Integer(r.getInt(1)));
				categoryTypesReverse.put(new Integer(r.getInt(1)), r.getString(2).trim());
			}

// primaryIndex
 			r = DbServer.getDbServer("adbs").executeQuery("select * from notifyowner.v_notify_names");
			while (r.next()){
				primaryIndex.put(r.getString(2).trim(), new Integer(r.getInt(1)));
				primaryIndexReverse.put(new Integer(r.getInt(1)), r.getString(2).trim());
			}
        } catch (SQLException e ){
        	System.out.println("Caught a SQLException "+e);
		}
	}


/**************************************************************************
* Load a linked page into the text pane, then restore the cursor
**************************************************************************/
	class PageLoader implements Runnable {
		/**
		 * Runs twice on the event queue: the first pass loads url into the pane, then sets url to
		 * null and requeues itself, so the second pass restores the saved cursor only after the
		 * new page has had a chance to paint.
		 */
		URL url;
		Cursor c;
		PageLoader(URL u, Cursor c) {
			url = u;
			this.c = c;
		}

	    public void run() {
			if (url == null) {
				// restore the original cursor
				textPane.setCursor(c);

				// repaint the parent so the new page shows up
				Container parent = textPane.getParent();
				parent.repaint();
			} else {
				Document doc = textPane.getDocument();
				try {
					textPane.setPage(url);
				} catch (IOException ioe) {
					// On a load failure the previous document is put back and a beep signals the
					// error.
					textPane.setDocument(doc);
					getToolkit().beep();
				} finally {
					// schedule the cursor to revert after
					// the paint has happended.
					url = null;
					SwingUtilities.invokeLater(this);
				}
			}
		}
	}

  	protected void linkActivated(URL u) {
		// The current cursor is saved so PageLoader can restore it; loading is deferred to the
		// event queue so the wait cursor shows first.
		Cursor c = textPane.getCursor();
		Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		textPane.setCursor(waitCursor);
		SwingUtilities.invokeLater(new PageLoader(u, c));
	}

	public void hyperlinkUpdate(HyperlinkEvent e) {
		// Only activation loads a page; entering or leaving a link is ignored.
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			System.out.println("Link activated for '"+e.getURL().toString()+"'");
			linkActivated(e.getURL());
		}
	}


	/**
	 * Prints the query without the row limit that displayMessages adds.
	 */
	public void printQuery() {
		System.out.println(createQuery());
	}

	private void setHTMLContent(){
		textPane.setContentType("text/html");
	}

	/**
	 * Besides filling the pane, this restores an iconified frame, shows it and raises it, so every
	 * search brings the window forward.
	 */
	private void setText(String s){
		if (s == null) s = "failed to get text";

		textPane.setText(s);
		this.setState(Frame.NORMAL);
		this.setVisible(true);
		this.toFront();
	}

	public static void main(String args[]) {
		// The constructor already shows the frame after its first search; the bounds here match
		// frameWidth and frameHeight.
		MessageArchiveFrame message = new MessageArchiveFrame();
		message.setTitle("Messages");
		message.setBounds(100, 50, 650, 825);
		message.setVisible(true);
	}

	/**
	 * Keeps one of the three check lists in step with a check box, chosen by the type string given
	 * at construction; the entry is the box's accessible name, added when selected and removed
	 * through deleteFromQuery when cleared. Any other type string only logs a message.
	 */
	class CheckBoxListener implements ItemListener {
		String whichType;

		CheckBoxListener(String type){
			this.whichType = type;
		}

		public void itemStateChanged(ItemEvent ev) {
			JCheckBox t = (JCheckBox) ev.getItemSelectable();
			if (whichType.equals("category")){
				if (t.isSelected())
					categoryCheckList.add(t.getAccessibleContext().getAccessibleName());
				else
					deleteFromQuery(categoryCheckList, t.getAccessibleContext().getAccessibleName());
			}
			else if (whichType.equals("priority")){
				if (t.isSelected())
					priorityCheckList.add(t.getAccessibleContext().getAccessibleName());
				else
					deleteFromQuery(priorityCheckList, t.getAccessibleContext().getAccessibleName());
			}
			else if (whichType.equals("pi")){
				if (t.isSelected())
					piCheckList.add(t.getAccessibleContext().getAccessibleName());
				else
					deleteFromQuery(piCheckList, t.getAccessibleContext().getAccessibleName());
			}
			else
				System.out.println("Shouldn't get here - not a valid object.");
		}
	}

}
