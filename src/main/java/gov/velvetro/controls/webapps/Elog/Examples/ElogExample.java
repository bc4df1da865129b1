/*
 * A Swing frame for working with an Elog client by hand. It picks the client from the command-line
 * arguments, then shows a username and password strip above four tabs: add an entry, add a comment
 * to an entry by id, list entries, and run a fixed text search. Every button reports to
 * actionPerformed, which switches on the button's action command string, calls the shared
 * elogClient and shows the result in a dialog or a tree. The combo boxes stay empty until opened,
 * when popupMenuWillBecomeVisible reloads them from the client, and a log must be chosen before
 * categories can load. Clicking a file field opens that field's own file chooser.
 */
package gov.velvetro.controls.webapps.Elog.Examples;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.webapps.Elog.ElogCategory;
import gov.velvetro.controls.webapps.Elog.ElogClient;
import gov.velvetro.controls.webapps.Elog.ElogComment;
import gov.velvetro.controls.webapps.Elog.ElogEntry;
import gov.velvetro.controls.webapps.Elog.ElogFile;
import gov.velvetro.controls.webapps.Elog.ElogFilter;
import gov.velvetro.controls.webapps.Elog.ElogLog;
import gov.velvetro.controls.webapps.Elog.ElogUser;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogAuthenticationException;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogException;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogInvalidInputException;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogPermissionsException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SpringLayout;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.bind.JAXBException;

/**
 * The frame is itself the action, mouse and popup listener for its own widgets. Each handler tells
 * events apart by action command or by comparing the event source with the fields below, so a new
 * widget needs a matching branch in the right handler.
 */
public class ElogExample extends JControlsFrame implements ActionListener, MouseListener, PopupMenuListener
{
	/**
	 * The one client behind every request. It is assigned only in the constructor, from the
	 * arguments, and is read by the action and popup handlers.
	 */
	private ElogClient elogClient;
	
	/**
	 * The username text decides which logs the log combo box loads. The password field is declared
	 * as a JTextField but built as a JPasswordField, and the code here only clears it, after an
	 * authentication failure.
	 */
	private JTextField userNameTextField, passWordTextField;
	
	/**
	 * Their contents are sent as getText returns them, with no trimming, as the entry or comment
	 * body.
	 */
	private JTextArea entryTextTextArea, commentTextTextArea;
	/**
	 * These start with no items and are filled only when their popup opens. actionPerformed casts
	 * their selected items to ElogLog, ElogCategory and ElogUser, which holds because the lists
	 * come straight from the client calls in popupMenuWillBecomeVisible.
	 */
	private JComboBox entryLogsComboBox, entryCategoriesComboBox, entryUsersComboBox, commentUsersComboBox;
	/**
	 * Entry and comment attachments each get their own chooser, so each keeps its own current
	 * directory between openings.
	 */
	private JFileChooser entryFilesChooser, commentFilesChooser;
	/**
	 * The file fields hold absolute paths written by mouseClicked, or whatever the user types. The
	 * caption fields are copied onto the uploaded file. The entry id field is parsed as a decimal
	 * int when a comment is added.
	 */
	private JTextField entryFilesTextField, entryFilesCaptionTextField, commentFilesTextField, commentFilesCaptionTextField, commentEntryIDTextField;
	/**
	 * Both Hidden boxes start checked and Important starts unchecked, so an entry or comment sent
	 * without changes is marked hidden and not important.
	 */
	private JCheckBox entryIsHiddenCheckBox, entryIsImportantCheckBox, commentIsHiddenCheckBox;
	
	/**
	 * Both trees start on a DefaultTreeModel with a null root, so they show nothing until a view
	 * or search swaps in a new model.
	 */
	private JTree viewEntriesTree, searchEntriesTree;
	
	/**
	 * Entry point. The checked exceptions are declared because the constructor can throw them
	 * while it builds the client.
	 */
	public static void main(String[] args) throws ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException, JAXBException, IOException
	{
			// The tabbed pane colours and insets go into UIManager before any JTabbedPane exists,
			// because a component reads these defaults when its UI is installed. Keys set after
			// the frame is built would not reach the existing tab pane.
			UIManager.put("TabbedPane.tabAreaBackground", new Color(238, 238, 238));
			UIManager.put("TabbedPane.lightHighlight", Color.GRAY);
			UIManager.put("TabbedPane.shadow", Color.GRAY);
			UIManager.put("TabbedPane.darkShadow", Color.GRAY);
			UIManager.put("TabbedPane.contentBorderInsets", new Insets(1, 0, 0, 0));
			UIManager.put("TabbedPane.selected", new Color(238, 238, 238));
			UIManager.put("TabbedPane.contentAreaColor", new Color(238, 238, 238));
			
			// ApplicationManager gets the raw arguments before the frame is built. The constructor
			// then reads the same array on its own to choose the client.
			ApplicationManager.init(args);
	        // The frame makes itself visible at the end of its constructor, so main keeps no
	        // reference to it.
	        new ElogExample(args);        
	}
	
	/**
	 * Builds the client first, then every widget, then four SpringLayout panels and a tabbed pane,
	 * and finally shows the frame. Any exception from getInstance stops construction before a
	 * window appears.
	 */
	public ElogExample(String[] args) throws ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException, JAXBException, IOException
	{
		// With three arguments, the first two go straight to getInstance and the third becomes a
		// Boolean. Boolean.valueOf yields true only for "true" in any letter case, so "yes" or "1"
		// give false. A single argument is read the same way. No arguments, two arguments, or more
		// than three all fall back to true.
		if (args.length == 3)
		{
			elogClient = ElogClient.getInstance(args[0], args[1], Boolean.valueOf(args[2]));
		}
		else if (args.length == 1)
		{
			elogClient = ElogClient.getInstance(Boolean.valueOf(args[0]));
		}
		else
		{
			elogClient = ElogClient.getInstance(Boolean.valueOf(true));
		}
		
		JLabel userNameLabel = new JLabel("Username:");
		userNameLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		userNameTextField = new JTextField(10);
		// Prefills the username from the client's user when there is one. Passing null to setText
		// leaves the field empty, so the log combo box cannot load until a name is typed.
		userNameTextField.setText((elogClient.getClientUser() != null ? elogClient.getClientUser().getName() : null));
		
		JLabel passWordLabel = new JLabel("Password:");
		passWordLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		passWordTextField = new JPasswordField(10);
		
		JButton addEntryButton = new JButton("Add Entry");
		// Each action command string must match one compared in actionPerformed exactly; a
		// mismatch makes the button do nothing.
		addEntryButton.setActionCommand("ADD_ENTRY");
		addEntryButton.addActionListener(this);
		
		JButton addCommentButton = new JButton("Add Comment");
		addCommentButton.setActionCommand("ADD_COMMENT");
		addCommentButton.addActionListener(this);
		
		JButton viewEntriesButton = new JButton("View Entries");
		viewEntriesButton.setActionCommand("VIEW_ENTRIES");
		viewEntriesButton.addActionListener(this);
		
		JButton searchEntriesButton = new JButton("Search Entries");
		searchEntriesButton.setActionCommand("SEARCH_ENTRIES");
		searchEntriesButton.addActionListener(this);
		
		JLabel entryIdLabel = new JLabel("Entry Id:");
		entryIdLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		commentEntryIDTextField = new JTextField();
		// The entry id field also reports clicks to this frame, but mouseClicked compares the
		// source only with the two file fields, so a click here changes nothing.
		commentEntryIDTextField.addMouseListener(this);
		
		JLabel logLabel = new JLabel("Log:");
		logLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		entryLogsComboBox = new JComboBox();
		entryLogsComboBox.setFont(new Font("Arial", Font.PLAIN, 12));
		// A popup listener on every combo box lets the list be fetched fresh each time it opens,
		// rather than once at startup.
		entryLogsComboBox.addPopupMenuListener(this);
		// The fixed preferred size keeps the combo box at a set width when it is empty, since
		// SpringLayout uses preferred sizes for components that have only west or north
		// constraints.
		entryLogsComboBox.setPreferredSize(new Dimension(150, 20));
		entryLogsComboBox.setBackground(Color.WHITE);
		
		JLabel categoryLabel = new JLabel("Category:");
		categoryLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		entryCategoriesComboBox = new JComboBox();
		entryCategoriesComboBox.setFont(new Font("Arial", Font.PLAIN, 12));
		entryCategoriesComboBox.addPopupMenuListener(this);
		entryCategoriesComboBox.setPreferredSize(new Dimension(150, 20));
		entryCategoriesComboBox.setBackground(Color.WHITE);
		
		JLabel entryUserLabel = new JLabel("User:");
		entryUserLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		JLabel commentUserLabel = new JLabel("User:");
		commentUserLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		entryUsersComboBox = new JComboBox();
		entryUsersComboBox.setFont(new Font("Arial", Font.PLAIN, 12));
		entryUsersComboBox.addPopupMenuListener(this);
		entryUsersComboBox.setPreferredSize(new Dimension(150, 20));
		entryUsersComboBox.setBackground(Color.WHITE);
		commentUsersComboBox = new JComboBox();
		commentUsersComboBox.setFont(new Font("Arial", Font.PLAIN, 12));
		commentUsersComboBox.addPopupMenuListener(this);
		commentUsersComboBox.setPreferredSize(new Dimension(150, 20));
		commentUsersComboBox.setBackground(Color.WHITE);
		
		JLabel entryFileLabel = new JLabel("File:");
		entryFileLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		JLabel commentFileLabel = new JLabel("File:");
		commentFileLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		entryFilesChooser = new JFileChooser();
		entryFilesTextField = new JTextField();
		// Clicking this field opens entryFilesChooser through mouseClicked. Typing a path by hand
		// also works, because only the field's text is read later.
		entryFilesTextField.addMouseListener(this);
		commentFilesChooser = new JFileChooser();
		commentFilesTextField = new JTextField();
		commentFilesTextField.addMouseListener(this);
		
		JLabel entryFileCaptionLabel = new JLabel("File Caption:");
		entryFileCaptionLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		JLabel commentFileCaptionLabel = new JLabel("File Caption:");
		commentFileCaptionLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		entryFilesCaptionTextField = new JTextField();
		commentFilesCaptionTextField = new JTextField();
		
		JLabel entryTextLabel = new JLabel("Text:");
		entryTextLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		JLabel commentTextLabel = new JLabel("Text:");
		commentTextLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		entryTextTextArea = new JTextArea();
		// A throwaway JTextField lends its border, so the text area is framed like the single-line
		// fields around it.
		entryTextTextArea.setBorder((new JTextField()).getBorder());
		commentTextTextArea = new JTextArea();
		commentTextTextArea.setBorder((new JTextField()).getBorder());
		
		// The entry and comment Hidden boxes are separate objects, so a change on one tab does not
		// affect the other.
		entryIsHiddenCheckBox = new JCheckBox("Hidden", true);
		
		commentIsHiddenCheckBox = new JCheckBox("Hidden", true);
		
		entryIsImportantCheckBox = new JCheckBox("Important", false);
		
		// With the root hidden and no root handles, only the entry nodes show at top level; their
		// children are reached by double-clicking.
		viewEntriesTree = new JTree(new DefaultTreeModel(null));
		viewEntriesTree.setRootVisible(false);
		viewEntriesTree.setShowsRootHandles(false);
		
		searchEntriesTree = new JTree(new DefaultTreeModel(null));
		searchEntriesTree.setRootVisible(false);
		searchEntriesTree.setShowsRootHandles(false);
		
		JScrollPane viewEntriesScrollPane = new JScrollPane(viewEntriesTree);
		JScrollPane searchEntriesScrollPane = new JScrollPane(searchEntriesTree);
		
		JLabel viewEntriesLabel = new JLabel("Entries:");
		viewEntriesLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		JLabel searchEntriesLabel = new JLabel("Entries:");
		searchEntriesLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		
		// The login strip places the two fields 85 px from the left and 15 px from the top, with
		// the password field 5 px below the username field. Each label is right-aligned just
		// before its field.
		SpringLayout loginLayout = new SpringLayout();
		JPanel loginPanel = new JPanel();
		loginPanel.setLayout(loginLayout);
		
		loginPanel.add(userNameLabel);
		loginPanel.add(userNameTextField);
		
		loginPanel.add(passWordLabel);
		loginPanel.add(passWordTextField);
		
		loginPanel.setPreferredSize(new Dimension(650, 75));
		
		// Label pattern used in every panel: the label's right edge sits 5 px left of its field,
		// and its top is 2 px below the field's top so the text lines up with the field's
		// baseline.
		loginLayout.putConstraint(SpringLayout.EAST, userNameLabel, -5, SpringLayout.WEST, userNameTextField);
		loginLayout.putConstraint(SpringLayout.NORTH, userNameLabel, 2, SpringLayout.NORTH, userNameTextField);
		
		// The shared 85 px left inset forms one column for every field, and the labels grow
		// leftward into the margin.
		loginLayout.putConstraint(SpringLayout.WEST, userNameTextField, 85, SpringLayout.WEST, loginPanel);
		loginLayout.putConstraint(SpringLayout.NORTH, userNameTextField, 15, SpringLayout.NORTH, loginPanel);
		
		loginLayout.putConstraint(SpringLayout.EAST, passWordLabel, -5, SpringLayout.WEST, passWordTextField);
		loginLayout.putConstraint(SpringLayout.NORTH, passWordLabel, 2, SpringLayout.NORTH, passWordTextField);
		
		loginLayout.putConstraint(SpringLayout.WEST, passWordTextField, 85, SpringLayout.WEST, loginPanel);
		loginLayout.putConstraint(SpringLayout.NORTH, passWordTextField, 5, SpringLayout.SOUTH, userNameTextField);
		             
		SpringLayout entryLayout = new SpringLayout();
		JPanel entryPanel = new JPanel();
		entryPanel.setLayout(entryLayout);
		
		entryPanel.add(logLabel);
		entryPanel.add(entryLogsComboBox);
		
		entryPanel.add(categoryLabel);
		entryPanel.add(entryCategoriesComboBox);
		
		entryPanel.add(entryUserLabel);
		entryPanel.add(entryUsersComboBox);
		
		entryPanel.add(entryFileLabel);
		entryPanel.add(entryFilesTextField);
		
		entryPanel.add(entryFileCaptionLabel);
		entryPanel.add(entryFilesCaptionTextField);
		
		entryPanel.add(entryTextLabel);
		entryPanel.add(entryTextTextArea);
		
		entryPanel.add(entryIsHiddenCheckBox);
		entryPanel.add(entryIsImportantCheckBox);
		
		entryPanel.add(addEntryButton);
		
		// SpringLayout does not work out a preferred size for the panel from its children, so a
		// fixed one is set here.
		entryPanel.setPreferredSize(new Dimension(650, 500));
		
		entryLayout.putConstraint(SpringLayout.EAST, logLabel, -5, SpringLayout.WEST, entryLogsComboBox);
		entryLayout.putConstraint(SpringLayout.NORTH, logLabel, 2, SpringLayout.NORTH, entryLogsComboBox);
		
		// Top-down chain: logs at 15 px from the top, categories and user each 5 px below the one
		// above, then a 15 px gap before the file group.
		entryLayout.putConstraint(SpringLayout.WEST, entryLogsComboBox, 85, SpringLayout.WEST, entryPanel);
		entryLayout.putConstraint(SpringLayout.NORTH, entryLogsComboBox, 15, SpringLayout.NORTH, entryPanel);
		
		entryLayout.putConstraint(SpringLayout.EAST, categoryLabel, -5, SpringLayout.WEST, entryCategoriesComboBox);
		entryLayout.putConstraint(SpringLayout.NORTH, categoryLabel, 2, SpringLayout.NORTH, entryCategoriesComboBox);
		
		entryLayout.putConstraint(SpringLayout.WEST, entryCategoriesComboBox, 85, SpringLayout.WEST, entryPanel);
		entryLayout.putConstraint(SpringLayout.NORTH, entryCategoriesComboBox, 5, SpringLayout.SOUTH, entryLogsComboBox);
		
		entryLayout.putConstraint(SpringLayout.EAST, entryUserLabel, -5, SpringLayout.WEST, entryUsersComboBox);
		entryLayout.putConstraint(SpringLayout.NORTH, entryUserLabel, 2, SpringLayout.NORTH, entryUsersComboBox);
		
		entryLayout.putConstraint(SpringLayout.WEST, entryUsersComboBox, 85, SpringLayout.WEST, entryPanel);
		entryLayout.putConstraint(SpringLayout.NORTH, entryUsersComboBox, 5, SpringLayout.SOUTH, entryCategoriesComboBox);
		
		entryLayout.putConstraint(SpringLayout.EAST, entryFileLabel, -5, SpringLayout.WEST, entryFilesTextField);
		entryLayout.putConstraint(SpringLayout.NORTH, entryFileLabel, 2, SpringLayout.NORTH, entryFilesTextField);
		
		entryLayout.putConstraint(SpringLayout.WEST, entryFilesTextField, 85, SpringLayout.WEST, entryPanel);
		// Pinning both the west edge (85) and the east edge (-85) makes the field stretch with the
		// panel's width. At 650 px wide it would be 480 px.
		entryLayout.putConstraint(SpringLayout.EAST, entryFilesTextField, -85, SpringLayout.EAST, entryPanel);
		entryLayout.putConstraint(SpringLayout.NORTH, entryFilesTextField, 15, SpringLayout.SOUTH, entryUsersComboBox);
		
		entryLayout.putConstraint(SpringLayout.EAST, entryFileCaptionLabel, -5, SpringLayout.WEST, entryFilesCaptionTextField);
		entryLayout.putConstraint(SpringLayout.NORTH, entryFileCaptionLabel, 2, SpringLayout.NORTH, entryFilesCaptionTextField);
		
		entryLayout.putConstraint(SpringLayout.WEST, entryFilesCaptionTextField, 85, SpringLayout.WEST, entryPanel);
		entryLayout.putConstraint(SpringLayout.EAST, entryFilesCaptionTextField, -85, SpringLayout.EAST, entryPanel);
		entryLayout.putConstraint(SpringLayout.NORTH, entryFilesCaptionTextField, 5, SpringLayout.SOUTH, entryFilesTextField);
		
		entryLayout.putConstraint(SpringLayout.EAST, entryTextLabel, -5, SpringLayout.WEST, entryTextTextArea);
		entryLayout.putConstraint(SpringLayout.NORTH, entryTextLabel, 2, SpringLayout.NORTH, entryTextTextArea);
		
		entryLayout.putConstraint(SpringLayout.WEST, entryTextTextArea, 85, SpringLayout.WEST, entryPanel);
		// Anchoring the text area's top to the caption field and its bottom to the Hidden box
		// makes it the only part that grows or shrinks with the panel's height.
		entryLayout.putConstraint(SpringLayout.NORTH, entryTextTextArea, 15, SpringLayout.SOUTH, entryFilesCaptionTextField);
		entryLayout.putConstraint(SpringLayout.EAST, entryTextTextArea, -85, SpringLayout.EAST, entryPanel);
		entryLayout.putConstraint(SpringLayout.SOUTH, entryTextTextArea, -10, SpringLayout.NORTH, entryIsHiddenCheckBox);
		
		// The checkbox sits 4 px left of the field column. Its bottom is 15 px above the button,
		// and the button's bottom is 10 px above the panel's bottom, so this lower group is laid
		// out upward from the bottom edge.
		entryLayout.putConstraint(SpringLayout.WEST, entryIsHiddenCheckBox, 81, SpringLayout.WEST, entryPanel);
		entryLayout.putConstraint(SpringLayout.SOUTH, entryIsHiddenCheckBox, -15, SpringLayout.NORTH, addEntryButton);
		
		// Important sits 15 px right of Hidden, on the same baseline above the button.
		entryLayout.putConstraint(SpringLayout.WEST, entryIsImportantCheckBox, 15, SpringLayout.EAST, entryIsHiddenCheckBox);
		entryLayout.putConstraint(SpringLayout.SOUTH, entryIsImportantCheckBox, -15, SpringLayout.NORTH, addEntryButton); 
		
		// The button keeps its preferred size and is placed only by its west and south edges.
		entryLayout.putConstraint(SpringLayout.WEST, addEntryButton, 85, SpringLayout.WEST, entryPanel);
		entryLayout.putConstraint(SpringLayout.SOUTH, addEntryButton, -10, SpringLayout.SOUTH, entryPanel);		
		
		SpringLayout commentLayout = new SpringLayout();
		JPanel commentPanel = new JPanel();
		commentPanel.setLayout(commentLayout);
		
		commentPanel.add(entryIdLabel);
		commentPanel.add(commentEntryIDTextField);
		
		commentPanel.add(commentUserLabel);
		commentPanel.add(commentUsersComboBox);
		
		commentPanel.add(commentFileLabel);
		commentPanel.add(commentFilesTextField);
		
		commentPanel.add(commentFileCaptionLabel);
		commentPanel.add(commentFilesCaptionTextField);
		
		commentPanel.add(commentTextLabel);
		commentPanel.add(commentTextTextArea);
		
		commentPanel.add(commentIsHiddenCheckBox);
		
		commentPanel.add(addCommentButton);
		
		// The comment panel asks for 700x900, larger than the other tabs. The tabbed pane is what
		// sizes it, and within that size its text area stretches as in the entry panel.
		commentPanel.setPreferredSize(new Dimension(700, 900));
		
		commentLayout.putConstraint(SpringLayout.EAST, entryIdLabel, -5, SpringLayout.WEST, commentEntryIDTextField);
		commentLayout.putConstraint(SpringLayout.NORTH, entryIdLabel, 2, SpringLayout.NORTH, commentEntryIDTextField);
		
		commentLayout.putConstraint(SpringLayout.WEST, commentEntryIDTextField, 85, SpringLayout.WEST, commentPanel);
		// Fixing both edges of the id field from the panel's west edge gives it a constant width
		// of 160 - 85 = 75 px, whatever the panel's width.
		commentLayout.putConstraint(SpringLayout.EAST, commentEntryIDTextField, 160, SpringLayout.WEST, commentPanel);
		commentLayout.putConstraint(SpringLayout.NORTH, commentEntryIDTextField, 15, SpringLayout.NORTH, commentPanel);
		
		commentLayout.putConstraint(SpringLayout.EAST, commentUserLabel, -5, SpringLayout.WEST, commentUsersComboBox);
		commentLayout.putConstraint(SpringLayout.NORTH, commentUserLabel, 2, SpringLayout.NORTH, commentUsersComboBox);
		
		commentLayout.putConstraint(SpringLayout.WEST, commentUsersComboBox, 85, SpringLayout.WEST, commentPanel);
		// The comment user combo box sits 15 px below the id field. The file group follows another
		// 15 px lower, with the caption field 5 px under the file field.
		commentLayout.putConstraint(SpringLayout.NORTH, commentUsersComboBox, 15, SpringLayout.SOUTH, commentEntryIDTextField);
		
		commentLayout.putConstraint(SpringLayout.EAST, commentFileLabel, -5, SpringLayout.WEST, commentFilesTextField);
		commentLayout.putConstraint(SpringLayout.NORTH, commentFileLabel, 2, SpringLayout.NORTH, commentFilesTextField);
		
		commentLayout.putConstraint(SpringLayout.WEST, commentFilesTextField, 85, SpringLayout.WEST, commentPanel);
		commentLayout.putConstraint(SpringLayout.EAST, commentFilesTextField, -85, SpringLayout.EAST, commentPanel);
		commentLayout.putConstraint(SpringLayout.NORTH, commentFilesTextField, 15, SpringLayout.SOUTH, commentUsersComboBox);
		
		commentLayout.putConstraint(SpringLayout.EAST, commentFileCaptionLabel, -5, SpringLayout.WEST, commentFilesCaptionTextField);
		commentLayout.putConstraint(SpringLayout.NORTH, commentFileCaptionLabel, 2, SpringLayout.NORTH, commentFilesCaptionTextField);
		
		commentLayout.putConstraint(SpringLayout.WEST, commentFilesCaptionTextField, 85, SpringLayout.WEST, commentPanel);
		commentLayout.putConstraint(SpringLayout.EAST, commentFilesCaptionTextField, -85, SpringLayout.EAST, commentPanel);
		commentLayout.putConstraint(SpringLayout.NORTH, commentFilesCaptionTextField, 5, SpringLayout.SOUTH, commentFilesTextField);
		
		commentLayout.putConstraint(SpringLayout.EAST, commentTextLabel, -5, SpringLayout.WEST, commentTextTextArea);
		commentLayout.putConstraint(SpringLayout.NORTH, commentTextLabel, 2, SpringLayout.NORTH, commentTextTextArea);
		
		commentLayout.putConstraint(SpringLayout.WEST, commentTextTextArea, 85, SpringLayout.WEST, commentPanel);
		commentLayout.putConstraint(SpringLayout.NORTH, commentTextTextArea, 15, SpringLayout.SOUTH, commentFilesCaptionTextField);
		commentLayout.putConstraint(SpringLayout.EAST, commentTextTextArea, -85, SpringLayout.EAST, commentPanel);
		// As on the entry tab, the comment text area is bounded above by the caption field and
		// below by the Hidden box, so it takes up any spare height.
		commentLayout.putConstraint(SpringLayout.SOUTH, commentTextTextArea, -10, SpringLayout.NORTH, commentIsHiddenCheckBox);
		
		commentLayout.putConstraint(SpringLayout.WEST, commentIsHiddenCheckBox, 81, SpringLayout.WEST, commentPanel);
		commentLayout.putConstraint(SpringLayout.SOUTH, commentIsHiddenCheckBox, -15, SpringLayout.NORTH, addCommentButton);
		
		commentLayout.putConstraint(SpringLayout.WEST, addCommentButton, 85, SpringLayout.WEST, commentPanel);
		commentLayout.putConstraint(SpringLayout.SOUTH, addCommentButton, -10, SpringLayout.SOUTH, commentPanel);
		
		SpringLayout viewLayout = new SpringLayout();
		JPanel viewPanel = new JPanel();
		viewPanel.setLayout(viewLayout);
		
		viewPanel.add(viewEntriesLabel);
		viewPanel.add(viewEntriesScrollPane);
		
		viewPanel.add(viewEntriesButton);
		
		viewPanel.setPreferredSize(new Dimension(650, 500));
		
		viewLayout.putConstraint(SpringLayout.EAST, viewEntriesLabel, -5, SpringLayout.WEST, viewEntriesScrollPane);
		viewLayout.putConstraint(SpringLayout.NORTH, viewEntriesLabel, 2, SpringLayout.NORTH, viewEntriesScrollPane);
		
		viewLayout.putConstraint(SpringLayout.WEST, viewEntriesScrollPane, 85, SpringLayout.WEST, viewPanel);
		viewLayout.putConstraint(SpringLayout.NORTH, viewEntriesScrollPane, 15, SpringLayout.NORTH, viewPanel);
		viewLayout.putConstraint(SpringLayout.EAST, viewEntriesScrollPane, -85, SpringLayout.EAST, viewPanel);
		// The scroll pane runs from 15 px below the top to 10 px above the button and stretches
		// both ways. The tree inside therefore fills whatever the tab leaves.
		viewLayout.putConstraint(SpringLayout.SOUTH, viewEntriesScrollPane, -10, SpringLayout.NORTH, viewEntriesButton);
		
		viewLayout.putConstraint(SpringLayout.WEST, viewEntriesButton, 85, SpringLayout.WEST, viewPanel);
		viewLayout.putConstraint(SpringLayout.SOUTH, viewEntriesButton, -10, SpringLayout.SOUTH, viewPanel);
		
		SpringLayout searchLayout = new SpringLayout();
		JPanel searchPanel = new JPanel();
		searchPanel.setLayout(searchLayout);
		
		searchPanel.add(searchEntriesLabel);
		searchPanel.add(searchEntriesScrollPane);
		
		searchPanel.add(searchEntriesButton);
		
		searchPanel.setPreferredSize(new Dimension(650, 500));
		
		searchLayout.putConstraint(SpringLayout.EAST, searchEntriesLabel, -5, SpringLayout.WEST, searchEntriesScrollPane);
		searchLayout.putConstraint(SpringLayout.NORTH, searchEntriesLabel, 2, SpringLayout.NORTH, searchEntriesScrollPane);
		
		// The search tab uses the same geometry as the view tab, only with its own tree and
		// button.
		searchLayout.putConstraint(SpringLayout.WEST, searchEntriesScrollPane, 85, SpringLayout.WEST, searchPanel);
		searchLayout.putConstraint(SpringLayout.NORTH, searchEntriesScrollPane, 15, SpringLayout.NORTH, searchPanel);
		searchLayout.putConstraint(SpringLayout.EAST, searchEntriesScrollPane, -85, SpringLayout.EAST, searchPanel);
		searchLayout.putConstraint(SpringLayout.SOUTH, searchEntriesScrollPane, -10, SpringLayout.NORTH, searchEntriesButton);
		
		searchLayout.putConstraint(SpringLayout.WEST, searchEntriesButton, 85, SpringLayout.WEST, searchPanel);
		searchLayout.putConstraint(SpringLayout.SOUTH, searchEntriesButton, -10, SpringLayout.SOUTH, searchPanel);
		
		// The tabs are added in this order and nothing switches tabs in code, so the first tab,
		// Add Entry, is the one shown at start.
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Add Entry", entryPanel);
		tabbedPane.addTab("Add Comment", commentPanel);
		tabbedPane.addTab("View Entries", viewPanel);
		tabbedPane.addTab("Search Entries", searchPanel);
		
        // BorderLayout gives the login strip its preferred height at the top and hands every
        // remaining pixel to the tabbed pane.
        getContentPane().setLayout(new BorderLayout(0,0));
        getContentPane().add(loginPanel, BorderLayout.NORTH);
        getContentPane().add(tabbedPane, BorderLayout.CENTER);
               
        setTitle("Elog Example");
        // The size is set after the content is added and visibility comes last, so the frame is
        // laid out once before it appears.
        setSize(600, 750);
        setVisible(true);
	}

	/**
	 * One handler for all four buttons, split on the action command. The two add branches turn
	 * Elog errors into dialogs. The view and search branches rebuild a tree from the returned
	 * entries, and any exception leaves the current tree as it was.
	 */
	public void actionPerformed(ActionEvent actionEvent)
	{
		if (actionEvent.getActionCommand().equals("ADD_ENTRY"))
		{
			try
			{
				// Each selection is null if its combo box was never opened, or if loading it found
				// nothing. Null is then wrapped in the one-element arrays below and sent as is.
				ElogLog selectedLog = (ElogLog) entryLogsComboBox.getSelectedItem();
				ElogCategory selectedCategory = (ElogCategory) entryCategoriesComboBox.getSelectedItem();
				ElogUser selectedUser = (ElogUser) entryUsersComboBox.getSelectedItem();
				String text = entryTextTextArea.getText();
				
				// A single slot for one attachment. With no path given, the slot stays null and
				// the array still goes into the entry.
				ElogFile[] files = new ElogFile[1];
				
				// The file is uploaded only when the path field has text. Its trimmed contents are
				// not checked, so a path of blanks goes on to FileInputStream.
				if (entryFilesTextField.getText() != null && entryFilesTextField.getText().length() > 0)
				{				
					files[0] = new ElogFile();
					// Only the last path component is kept as the name: "/tmp/plot.png" becomes
					// "plot.png".
					files[0].setName((new File(entryFilesTextField.getText())).getName());
					
					FileInputStream inputStream = null;
					ByteArrayOutputStream outputStream = null;
					
					try
					{
						inputStream = new FileInputStream(new File(entryFilesTextField.getText()));
						outputStream = new ByteArrayOutputStream();
						
						// The file is copied in 4096-byte chunks until read returns -1. A
						// 10000-byte file reads as 4096, 4096 and 1808 bytes, then ends.
						byte[] buffer = new byte[4096];
						int totalBytes = 0, bytesRead;
						
						while ((bytesRead = inputStream.read(buffer)) != -1)
						{
							outputStream.write(buffer, 0, bytesRead);
						}
						
						// The bytes are set only after the whole file has been read. A failure
						// part way through leaves the ElogFile with just its name.
						files[0].setBytes(outputStream.toByteArray());
					}
					catch (IOException e)
					{
						// A read error only prints its stack trace. The code then still reaches
						// addFiles with the file object as built so far.
						e.printStackTrace();
					}
					finally
					{
						// Both streams are closed in the finally block so the input file handle is
						// released even when reading fails. A close error is printed, not thrown.
						try
						{
							if (inputStream != null)
							{
								inputStream.close();
							}
							
							if (outputStream != null)
							{
								outputStream.close();
							}
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					
					// addFiles returns a new array that replaces the local one, so the entry
					// carries what the client returned rather than the objects built above.
					files = elogClient.addFiles(files);
					
					// The caption is set on the returned file after the upload. It therefore
					// travels with the entry, not with the addFiles request.
					files[0].setCaption(entryFilesCaptionTextField.getText());
				}
				
				// Every list field holds exactly one element taken from the form: one log, one
				// category, one participant and the file array from above.
				ElogEntry entry = new ElogEntry();
				entry.setLogs(new ElogLog[] { selectedLog });
				entry.setText(text);
				entry.setCategories(new ElogCategory[] { selectedCategory });
				entry.setParticipants(new ElogUser[] { selectedUser });
				entry.setFiles(files);
				entry.setIsHidden(entryIsHiddenCheckBox.isSelected());
				entry.setIsImportant(entryIsImportantCheckBox.isSelected());
				
				// The created entry comes back from the client, and its id is what the success
				// dialog shows.
				ElogEntry createdEntry = elogClient.addEntry(entry);
				
				JOptionPane.showMessageDialog(this, "Entry: " + createdEntry.getId() + " was created.", "Success", JOptionPane.INFORMATION_MESSAGE);
			}
			catch (ElogPermissionsException e)
			{
				// Each Elog exception type gets its own dialog title and message level. Permission
				// problems show as warnings.
				JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Inadequate Permissions", JOptionPane.WARNING_MESSAGE);
			}
			catch (ElogAuthenticationException e)
			{
				JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Authentication Problem", JOptionPane.WARNING_MESSAGE);
				// After an authentication failure the password field is emptied, so the next try
				// needs the password typed again.
				passWordTextField.setText("");
			}
			catch (ElogInvalidInputException e)
			{
				// Input rejected by the client shows as an information dialog carrying the
				// client's message.
				JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Invalid Input", JOptionPane.INFORMATION_MESSAGE);
			}
			catch (ElogException e)
			{
				// Any other ElogException falls through to this general error dialog.
				JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			catch (IOException | JAXBException e)
			{
				// Transport and XML binding errors are printed only. The user sees no dialog and
				// the form keeps its contents.
				e.printStackTrace();
			}
		}
		else if (actionEvent.getActionCommand().equals("ADD_COMMENT"))
		{
			try
			{
				// entryId stays null when the field's text is not a whole number, for example
				// blank or "12a". The stack trace is printed, and the comment is still built and
				// sent with a null entry id.
				Integer entryId = null;
				
				try
				{
					entryId = Integer.parseInt(commentEntryIDTextField.getText());
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
				
				ElogUser selectedUser = (ElogUser) commentUsersComboBox.getSelectedItem();
				String text = commentTextTextArea.getText();
				
				// The attachment handling repeats the entry branch, including the single null slot
				// when no path is given and the caption being set on the returned file after
				// addFiles.
				ElogFile[] files = new ElogFile[1];
				
				if (commentFilesTextField.getText() != null && commentFilesTextField.getText().length() > 0)
				{
					files[0] = new ElogFile();
					// As on the entry tab, only the last path component is sent as the file name.
					files[0].setName((new File(commentFilesTextField.getText()).getName()));
					
					FileInputStream inputStream = null;
					ByteArrayOutputStream outputStream = null;
					
					try
					{
						inputStream = new FileInputStream(new File(commentFilesTextField.getText()));
						outputStream = new ByteArrayOutputStream();
						
						byte[] buffer = new byte[4096];
						int totalBytes = 0, bytesRead;
						
						// Same 4096-byte chunked copy as in the entry branch. Bytes are set only
						// once the read loop ends cleanly.
						while ((bytesRead = inputStream.read(buffer)) != -1)
						{
							outputStream.write(buffer, 0, bytesRead);
						}
						
						files[0].setBytes(outputStream.toByteArray());
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					finally
					{
						try
						{
							if (inputStream != null)
							{
								inputStream.close();
							}
							
							if (outputStream != null)
							{
								outputStream.close();
							}
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					
					// The returned array replaces the local one before the caption is attached to
					// its first element.
					files = elogClient.addFiles(files);
					
					files[0].setCaption(commentFilesCaptionTextField.getText());
				}
				
				// The comment points at its entry through entryId alone. Its user list holds just
				// the one combo box selection.
				ElogComment comment = new ElogComment();
				comment.setEntryId(entryId);
				comment.setText(text);
				comment.setParticipants(new ElogUser[] { selectedUser });
				comment.setFiles(files);
				comment.setIsHidden(commentIsHiddenCheckBox.isSelected());
				
				// addComment returns the stored comment, and the dialog reports its id.
				ElogComment createdComment = elogClient.addComment(comment);
				
				JOptionPane.showMessageDialog(this, "Comment: " + createdComment.getId() + " was created.", "Success", JOptionPane.INFORMATION_MESSAGE);
			}
			catch (ElogPermissionsException e)
			{
				JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Inadequate Permissions", JOptionPane.WARNING_MESSAGE);
			}
			catch (ElogAuthenticationException e)
			{
				JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Authentication Problem", JOptionPane.WARNING_MESSAGE);
				// An authentication failure here clears the password field, just as in the entry
				// branch.
				passWordTextField.setText("");
			}
			catch (ElogInvalidInputException e)
			{
				JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Invalid Input", JOptionPane.INFORMATION_MESSAGE);
			}
			catch (ElogException e)
			{
				JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			catch (IOException | JAXBException e)
			{
				e.printStackTrace();
			}
		}
		else if (actionEvent.getActionCommand().equals("VIEW_ENTRIES"))
		{
			try
			{
				// Calls the Integer overload of searchEntries with 50. Its result is walked in the
				// order returned, so the tree keeps the client's order.
				ElogEntry[] entries = elogClient.searchEntries(Integer.valueOf(50));
				
				// The root label never shows because the tree hides its root. Only its children,
				// one per entry, appear at top level.
				DefaultMutableTreeNode root = new DefaultMutableTreeNode("Elog");
				
				for (int i = 0; i < entries.length; i++)
				{
					DefaultMutableTreeNode entryNode = new DefaultMutableTreeNode("Entry: " + entries[i].getId());
					// Entries are inserted at index i, so the first entry returned is the first
					// row shown.
					root.insert(entryNode, i);
					
					// index is the next free child slot. Optional groups below take a slot only
					// when present, so the children stay contiguous. For example, an entry with
					// one log, two categories, no co-authors, one participant and no files uses
					// slots 0 to 4 for the flags, 5 for Author, 6 for Log, 7 for Categories, 8 for
					// User and 9 for Text.
					int index = 0;
					
					// The date rows call toString directly, so every entry is expected to carry
					// both a creation and a modified date.
					entryNode.insert(new DefaultMutableTreeNode("Creation Date: " + entries[i].getCreationDate().toString()), index++);
					entryNode.insert(new DefaultMutableTreeNode("Modified Date: " + entries[i].getModifiedDate().toString()), index++);
					entryNode.insert(new DefaultMutableTreeNode("Important: " + entries[i].isImportant()), index++);
					entryNode.insert(new DefaultMutableTreeNode("Memo: " + entries[i].isMemo()), index++);
					entryNode.insert(new DefaultMutableTreeNode("Imported: " + entries[i].isImported()), index++);
					
					// The author is shown as five fixed rows: id, username, first name, middle
					// initial and last name.
					DefaultMutableTreeNode authorNode = new DefaultMutableTreeNode("Author");
					authorNode.insert(new DefaultMutableTreeNode("Id: " + entries[i].getAuthor().getId()), 0);
					authorNode.insert(new DefaultMutableTreeNode("Username: " + entries[i].getAuthor().getName()), 1);
					authorNode.insert(new DefaultMutableTreeNode("First name: " + entries[i].getAuthor().getFirstName()), 2);
					authorNode.insert(new DefaultMutableTreeNode("Middle initial: " + entries[i].getAuthor().getMiddleInitial()), 3);
					authorNode.insert(new DefaultMutableTreeNode("Last name: " + entries[i].getAuthor().getLastName()), 4);
					entryNode.insert(authorNode, index++);
					
					// Grouping rule used for logs, categories, co-authors, participants and files:
					// more than one item gets a plural wrapper node with one child per item,
					// exactly one item is attached directly, and null or empty adds nothing.
					if (entries[i].getLogs() != null && entries[i].getLogs().length > 0)
					{
						if (entries[i].getLogs().length > 1)
						{
							// index2 numbers the children inside the wrapper separately from the
							// entry-level index.
							int index2 = 0;
							
							DefaultMutableTreeNode logsNode = new DefaultMutableTreeNode("Logs");
							
							for (ElogLog log : entries[i].getLogs())
							{
								DefaultMutableTreeNode logNode = new DefaultMutableTreeNode("Log");
								logNode.insert(new DefaultMutableTreeNode("Id: " + log.getId()), 0);
								logNode.insert(new DefaultMutableTreeNode("Log name: " + log.getName()), 1);
								logNode.insert(new DefaultMutableTreeNode("Description: " + log.getDescription()), 2);
								logsNode.insert(logNode, index2++);
							}
							
							entryNode.insert(logsNode, index++);
						}
						else if (entries[i].getLogs().length == 1)
						{
							// A single log is attached without a "Logs" wrapper, so a reader of
							// the tree sees "Log" or "Logs" depending on the count.
							DefaultMutableTreeNode logNode = new DefaultMutableTreeNode("Log");
							logNode.insert(new DefaultMutableTreeNode("Id: " + entries[i].getLogs()[0].getId()), 0);
							logNode.insert(new DefaultMutableTreeNode("Log name: " + entries[i].getLogs()[0].getName()), 1);
							logNode.insert(new DefaultMutableTreeNode("Description: " + entries[i].getLogs()[0].getDescription()), 2);
							entryNode.insert(logNode, index++);
						}
					}
					
					// Categories follow the same rule. Each category node shows id, name and
					// description.
					if (entries[i].getCategories() != null && entries[i].getCategories().length > 0)
					{
						if (entries[i].getCategories().length > 1)
						{
							int index2 = 0;
							
							DefaultMutableTreeNode categoriesNode = new DefaultMutableTreeNode("Categories");
							
							for (ElogCategory category : entries[i].getCategories())
							{
								DefaultMutableTreeNode categoryNode = new DefaultMutableTreeNode("Category");
								categoryNode.insert(new DefaultMutableTreeNode("Id: " + category.getId()), 0);
								categoryNode.insert(new DefaultMutableTreeNode("Category name: " + category.getName()), 1);
								categoryNode.insert(new DefaultMutableTreeNode("Description: " + category.getDescription()), 2);
								categoriesNode.insert(categoryNode, index2++);
							}
							
							entryNode.insert(categoriesNode, index++);
						}
						else if (entries[i].getCategories().length == 1)
						{
							DefaultMutableTreeNode categoryNode = new DefaultMutableTreeNode("Category");
							categoryNode.insert(new DefaultMutableTreeNode("Id: " + entries[i].getCategories()[0].getId()), 0);
							categoryNode.insert(new DefaultMutableTreeNode("Category name: " + entries[i].getCategories()[0].getName()), 1);
							categoryNode.insert(new DefaultMutableTreeNode("Description: " + entries[i].getCategories()[0].getDescription()), 2);
							entryNode.insert(categoryNode, index++);
						}
					}
					
					// Co-authors and participants both use the five-row user layout from the
					// author node. A single user shows as a bare "User" node, with no group label
					// to say which role it fills.
					if (entries[i].getCoAuthors() != null && entries[i].getCoAuthors().length > 0)
					{
						if (entries[i].getCoAuthors().length > 1)
						{
							int index2 = 0;
							
							DefaultMutableTreeNode coAuthorsNode = new DefaultMutableTreeNode("CoAuthors");
							
							for (ElogUser user : entries[i].getCoAuthors())
							{
								DefaultMutableTreeNode userNode = new DefaultMutableTreeNode("User");
								userNode.insert(new DefaultMutableTreeNode("Id: " + user.getId()), 0);
								userNode.insert(new DefaultMutableTreeNode("Username: " + user.getName()), 1);
								userNode.insert(new DefaultMutableTreeNode("First name: " + user.getFirstName()), 2);
								userNode.insert(new DefaultMutableTreeNode("Middle initial: " + user.getMiddleInitial()), 3);
								userNode.insert(new DefaultMutableTreeNode("Last name: " + user.getLastName()), 4);
								coAuthorsNode.insert(userNode, index2++);
							}
							
							entryNode.insert(coAuthorsNode, index++);
						}
						else if (entries[i].getCoAuthors().length == 1)
						{
							DefaultMutableTreeNode userNode = new DefaultMutableTreeNode("User");
							userNode.insert(new DefaultMutableTreeNode("Id: " +  entries[i].getCoAuthors()[0].getId()), 0);
							userNode.insert(new DefaultMutableTreeNode("Username: " +  entries[i].getCoAuthors()[0].getName()), 1);
							userNode.insert(new DefaultMutableTreeNode("First name: " +  entries[i].getCoAuthors()[0].getFirstName()), 2);
							userNode.insert(new DefaultMutableTreeNode("Middle initial: " +  entries[i].getCoAuthors()[0].getMiddleInitial()), 3);
							userNode.insert(new DefaultMutableTreeNode("Last name: " +  entries[i].getCoAuthors()[0].getLastName()), 4);
							entryNode.insert(userNode, index++);
						}
					}
					
					if (entries[i].getParticipants() != null && entries[i].getParticipants().length > 0)
					{
						if (entries[i].getParticipants().length > 1)
						{
							int index2 = 0;
							
							DefaultMutableTreeNode participantsNode = new DefaultMutableTreeNode("Participants");
							
							for (ElogUser user : entries[i].getParticipants())
							{
								DefaultMutableTreeNode userNode = new DefaultMutableTreeNode("User");
								userNode.insert(new DefaultMutableTreeNode("Id: " + user.getId()), 0);
								userNode.insert(new DefaultMutableTreeNode("Username: " + user.getName()), 1);
								userNode.insert(new DefaultMutableTreeNode("First name: " + user.getFirstName()), 2);
								userNode.insert(new DefaultMutableTreeNode("Middle initial: " + user.getMiddleInitial()), 3);
								userNode.insert(new DefaultMutableTreeNode("Last name: " + user.getLastName()), 4);
								participantsNode.insert(userNode, index2++);
							}
							
							entryNode.insert(participantsNode, index++);
						}
						else if (entries[i].getParticipants().length == 1)
						{
							DefaultMutableTreeNode userNode = new DefaultMutableTreeNode("User");
							userNode.insert(new DefaultMutableTreeNode("Id: " +  entries[i].getParticipants()[0].getId()), 0);
							userNode.insert(new DefaultMutableTreeNode("Username: " +  entries[i].getParticipants()[0].getName()), 1);
							userNode.insert(new DefaultMutableTreeNode("First name: " +  entries[i].getParticipants()[0].getFirstName()), 2);
							userNode.insert(new DefaultMutableTreeNode("Middle initial: " + entries[i].getParticipants()[0].getMiddleInitial()), 3);
							userNode.insert(new DefaultMutableTreeNode("Last name: " +  entries[i].getParticipants()[0].getLastName()), 4);
							entryNode.insert(userNode, index++);
						}
					}
					
					// Each file node lists id, name, MIME type, size and caption, as the client
					// returned them.
					if (entries[i].getFiles() != null && entries[i].getFiles().length > 0)
					{
						if (entries[i].getFiles().length > 1)
						{
							int index2 = 0;
							
							DefaultMutableTreeNode filesNode = new DefaultMutableTreeNode("Files");
							
							for (ElogFile file : entries[i].getFiles())
							{
								DefaultMutableTreeNode fileNode = new DefaultMutableTreeNode("File");
								fileNode.insert(new DefaultMutableTreeNode("Id: " + file.getId()), 0);
								fileNode.insert(new DefaultMutableTreeNode("Filename: " + file.getName()), 1);
								fileNode.insert(new DefaultMutableTreeNode("Mime type: " + file.getMimeType()), 2);
								fileNode.insert(new DefaultMutableTreeNode("Size: " + file.getSize()), 3);
								fileNode.insert(new DefaultMutableTreeNode("Caption: " + file.getCaption()), 4);
								filesNode.insert(fileNode, index2++);
							}
							
							entryNode.insert(filesNode, index++);
						}
						else if (entries[i].getFiles().length == 1)
						{
							DefaultMutableTreeNode fileNode = new DefaultMutableTreeNode("File");
							fileNode.insert(new DefaultMutableTreeNode("Id: " +  entries[i].getFiles()[0].getId()), 0);
							fileNode.insert(new DefaultMutableTreeNode("Filename: " +  entries[i].getFiles()[0].getName()), 1);
							fileNode.insert(new DefaultMutableTreeNode("Mime type: " +  entries[i].getFiles()[0].getMimeType()), 2);
							fileNode.insert(new DefaultMutableTreeNode("Size: " +  entries[i].getFiles()[0].getSize()), 3);
							fileNode.insert(new DefaultMutableTreeNode("Caption: " +  entries[i].getFiles()[0].getCaption()), 4);
							entryNode.insert(fileNode, index++);
						}
					}
					
					// The entry text always comes last, as the only child of a "Text" node,
					// whatever optional groups came before it.
					DefaultMutableTreeNode textNode = new DefaultMutableTreeNode("Text");
					textNode.insert(new DefaultMutableTreeNode(entries[i].getText()), 0);
					entryNode.insert(textNode, index++);
				}
				
				// A new model replaces the old one entirely, so the tree shows only the latest
				// result, and all nodes start collapsed.
				DefaultTreeModel treeModel = new DefaultTreeModel(root);
				viewEntriesTree.setModel(treeModel);
			}
			catch (JAXBException | IOException e)
			{
				e.printStackTrace();
			}
		}
		else if (actionEvent.getActionCommand().equals("SEARCH_ENTRIES"))
		{
			try
			{
				// The filter's search string is fixed in code. Changing what this tab finds means
				// editing this value, since no field on the tab feeds it.
				ElogFilter filter = new ElogFilter();
				filter.setSearchString("Ion Pump");
				
				// The ElogFilter overload of searchEntries is used here. The tree built from its
				// result has the same shape as on the view tab.
				ElogEntry[] entries = elogClient.searchEntries(filter);
				
				DefaultMutableTreeNode root = new DefaultMutableTreeNode("Elog");
				
				for (int i = 0; i < entries.length; i++)
				{
					DefaultMutableTreeNode entryNode = new DefaultMutableTreeNode("Entry: " + entries[i].getId());
					// Same node layout as the view branch. Entry rows keep the order the search
					// returned, with the same contiguous slot counting through index.
					root.insert(entryNode, i);
					
					int index = 0;
					
					entryNode.insert(new DefaultMutableTreeNode("Creation Date: " + entries[i].getCreationDate().toString()), index++);
					entryNode.insert(new DefaultMutableTreeNode("Modified Date: " + entries[i].getModifiedDate().toString()), index++);
					entryNode.insert(new DefaultMutableTreeNode("Important: " + entries[i].isImportant()), index++);
					entryNode.insert(new DefaultMutableTreeNode("Memo: " + entries[i].isMemo()), index++);
					entryNode.insert(new DefaultMutableTreeNode("Imported: " + entries[i].isImported()), index++);
					
					DefaultMutableTreeNode authorNode = new DefaultMutableTreeNode("Author");
					authorNode.insert(new DefaultMutableTreeNode("Id: " + entries[i].getAuthor().getId()), 0);
					authorNode.insert(new DefaultMutableTreeNode("Username: " + entries[i].getAuthor().getName()), 1);
					authorNode.insert(new DefaultMutableTreeNode("First name: " + entries[i].getAuthor().getFirstName()), 2);
					authorNode.insert(new DefaultMutableTreeNode("Middle initial: " + entries[i].getAuthor().getMiddleInitial()), 3);
					authorNode.insert(new DefaultMutableTreeNode("Last name: " + entries[i].getAuthor().getLastName()), 4);
					entryNode.insert(authorNode, index++);
					
					if (entries[i].getLogs() != null && entries[i].getLogs().length > 0)
					{
						if (entries[i].getLogs().length > 1)
						{
							int index2 = 0;
							
							DefaultMutableTreeNode logsNode = new DefaultMutableTreeNode("Logs");
							
							for (ElogLog log : entries[i].getLogs())
							{
								DefaultMutableTreeNode logNode = new DefaultMutableTreeNode("Log");
								logNode.insert(new DefaultMutableTreeNode("Id: " + log.getId()), 0);
								logNode.insert(new DefaultMutableTreeNode("Log name: " + log.getName()), 1);
								logNode.insert(new DefaultMutableTreeNode("Description: " + log.getDescription()), 2);
								logsNode.insert(logNode, index2++);
							}
							
							entryNode.insert(logsNode, index++);
						}
						else if (entries[i].getLogs().length == 1)
						{
							DefaultMutableTreeNode logNode = new DefaultMutableTreeNode("Log");
							logNode.insert(new DefaultMutableTreeNode("Id: " + entries[i].getLogs()[0].getId()), 0);
							logNode.insert(new DefaultMutableTreeNode("Log name: " + entries[i].getLogs()[0].getName()), 1);
							logNode.insert(new DefaultMutableTreeNode("Description: " + entries[i].getLogs()[0].getDescription()), 2);
							entryNode.insert(logNode, index++);
						}
					}
					
					if (entries[i].getCategories() != null && entries[i].getCategories().length > 0)
					{
						if (entries[i].getCategories().length > 1)
						{
							int index2 = 0;
							
							DefaultMutableTreeNode categoriesNode = new DefaultMutableTreeNode("Categories");
							
							for (ElogCategory category : entries[i].getCategories())
							{
								DefaultMutableTreeNode categoryNode = new DefaultMutableTreeNode("Category");
								categoryNode.insert(new DefaultMutableTreeNode("Id: " + category.getId()), 0);
								categoryNode.insert(new DefaultMutableTreeNode("Category name: " + category.getName()), 1);
								categoryNode.insert(new DefaultMutableTreeNode("Description: " + category.getDescription()), 2);
								categoriesNode.insert(categoryNode, index2++);
							}
							
							entryNode.insert(categoriesNode, index++);
						}
						else if (entries[i].getCategories().length == 1)
						{
							DefaultMutableTreeNode categoryNode = new DefaultMutableTreeNode("Category");
							categoryNode.insert(new DefaultMutableTreeNode("Id: " + entries[i].getCategories()[0].getId()), 0);
							categoryNode.insert(new DefaultMutableTreeNode("Category name: " + entries[i].getCategories()[0].getName()), 1);
							categoryNode.insert(new DefaultMutableTreeNode("Description: " + entries[i].getCategories()[0].getDescription()), 2);
							entryNode.insert(categoryNode, index++);
						}
					}
					
					if (entries[i].getCoAuthors() != null && entries[i].getCoAuthors().length > 0)
					{
						if (entries[i].getCoAuthors().length > 1)
						{
							int index2 = 0;
							
							DefaultMutableTreeNode coAuthorsNode = new DefaultMutableTreeNode("CoAuthors");
							
							for (ElogUser user : entries[i].getCoAuthors())
							{
								DefaultMutableTreeNode userNode = new DefaultMutableTreeNode("User");
								userNode.insert(new DefaultMutableTreeNode("Id: " + user.getId()), 0);
								userNode.insert(new DefaultMutableTreeNode("Username: " + user.getName()), 1);
								userNode.insert(new DefaultMutableTreeNode("First name: " + user.getFirstName()), 2);
								userNode.insert(new DefaultMutableTreeNode("Middle initial: " + user.getMiddleInitial()), 3);
								userNode.insert(new DefaultMutableTreeNode("Last name: " + user.getLastName()), 4);
								coAuthorsNode.insert(userNode, index2++);
							}
							
							entryNode.insert(coAuthorsNode, index++);
						}
						else if (entries[i].getCoAuthors().length == 1)
						{
							DefaultMutableTreeNode userNode = new DefaultMutableTreeNode("User");
							userNode.insert(new DefaultMutableTreeNode("Id: " +  entries[i].getCoAuthors()[0].getId()), 0);
							userNode.insert(new DefaultMutableTreeNode("Username: " +  entries[i].getCoAuthors()[0].getName()), 1);
							userNode.insert(new DefaultMutableTreeNode("First name: " +  entries[i].getCoAuthors()[0].getFirstName()), 2);
							userNode.insert(new DefaultMutableTreeNode("Middle initial: " +  entries[i].getCoAuthors()[0].getMiddleInitial()), 3);
							userNode.insert(new DefaultMutableTreeNode("Last name: " +  entries[i].getCoAuthors()[0].getLastName()), 4);
							entryNode.insert(userNode, index++);
						}
					}
					
					if (entries[i].getParticipants() != null && entries[i].getParticipants().length > 0)
					{
						if (entries[i].getParticipants().length > 1)
						{
							int index2 = 0;
							
							DefaultMutableTreeNode participantsNode = new DefaultMutableTreeNode("Participants");
							
							for (ElogUser user : entries[i].getParticipants())
							{
								DefaultMutableTreeNode userNode = new DefaultMutableTreeNode("User");
								userNode.insert(new DefaultMutableTreeNode("Id: " + user.getId()), 0);
								userNode.insert(new DefaultMutableTreeNode("Username: " + user.getName()), 1);
								userNode.insert(new DefaultMutableTreeNode("First name: " + user.getFirstName()), 2);
								userNode.insert(new DefaultMutableTreeNode("Middle initial: " + user.getMiddleInitial()), 3);
								userNode.insert(new DefaultMutableTreeNode("Last name: " + user.getLastName()), 4);
								participantsNode.insert(userNode, index2++);
							}
							
							entryNode.insert(participantsNode, index++);
						}
						else if (entries[i].getParticipants().length == 1)
						{
							DefaultMutableTreeNode userNode = new DefaultMutableTreeNode("User");
							userNode.insert(new DefaultMutableTreeNode("Id: " +  entries[i].getParticipants()[0].getId()), 0);
							userNode.insert(new DefaultMutableTreeNode("Username: " +  entries[i].getParticipants()[0].getName()), 1);
							userNode.insert(new DefaultMutableTreeNode("First name: " +  entries[i].getParticipants()[0].getFirstName()), 2);
							userNode.insert(new DefaultMutableTreeNode("Middle initial: " + entries[i].getParticipants()[0].getMiddleInitial()), 3);
							userNode.insert(new DefaultMutableTreeNode("Last name: " +  entries[i].getParticipants()[0].getLastName()), 4);
							entryNode.insert(userNode, index++);
						}
					}
					
					if (entries[i].getFiles() != null && entries[i].getFiles().length > 0)
					{
						if (entries[i].getFiles().length > 1)
						{
							int index2 = 0;
							
							DefaultMutableTreeNode filesNode = new DefaultMutableTreeNode("Files");
							
							for (ElogFile file : entries[i].getFiles())
							{
								DefaultMutableTreeNode fileNode = new DefaultMutableTreeNode("File");
								fileNode.insert(new DefaultMutableTreeNode("Id: " + file.getId()), 0);
								fileNode.insert(new DefaultMutableTreeNode("Filename: " + file.getName()), 1);
								fileNode.insert(new DefaultMutableTreeNode("Mime type: " + file.getMimeType()), 2);
								fileNode.insert(new DefaultMutableTreeNode("Size: " + file.getSize()), 3);
								fileNode.insert(new DefaultMutableTreeNode("Caption: " + file.getCaption()), 4);
								filesNode.insert(fileNode, index2++);
							}
							
							entryNode.insert(filesNode, index++);
						}
						else if (entries[i].getFiles().length == 1)
						{
							DefaultMutableTreeNode fileNode = new DefaultMutableTreeNode("File");
							fileNode.insert(new DefaultMutableTreeNode("Id: " +  entries[i].getFiles()[0].getId()), 0);
							fileNode.insert(new DefaultMutableTreeNode("Filename: " +  entries[i].getFiles()[0].getName()), 1);
							fileNode.insert(new DefaultMutableTreeNode("Mime type: " +  entries[i].getFiles()[0].getMimeType()), 2);
							fileNode.insert(new DefaultMutableTreeNode("Size: " +  entries[i].getFiles()[0].getSize()), 3);
							fileNode.insert(new DefaultMutableTreeNode("Caption: " +  entries[i].getFiles()[0].getCaption()), 4);
							entryNode.insert(fileNode, index++);
						}
					}
					
					DefaultMutableTreeNode textNode = new DefaultMutableTreeNode("Text");
					textNode.insert(new DefaultMutableTreeNode(entries[i].getText()), 0);
					entryNode.insert(textNode, index++);
				}
				
				DefaultTreeModel treeModel = new DefaultTreeModel(root);
				// Only the search tree changes. The view tab keeps whatever it last showed.
				searchEntriesTree.setModel(treeModel);
			}
			catch (JAXBException | IOException e)
			{
				// Every failure on this tab is only printed. No dialog appears, the password field
				// is not cleared, and the search tree keeps its previous model.
				e.printStackTrace();
			}
			catch (ElogException e)
			{
				e.printStackTrace();
			}
			catch (ElogPermissionsException e)
			{
				e.printStackTrace();
			}
			catch (ElogAuthenticationException e)
			{
				e.printStackTrace();
			}
			catch (ElogInvalidInputException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Needed by PopupMenuListener. Closing or cancelling a popup needs no action, since all
	 * reloading happens as a popup opens.
	 */
	public void popupMenuCanceled(PopupMenuEvent event)
	{
		
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent event) 
	{
		
	}

	/**
	 * Runs each time a combo box's list is about to drop down. It fetches that box's items from
	 * the client, swaps in a new model, and then hands back the selection made before. This is why
	 * items are always current but empty until first opened.
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent popupMenuEvent)
	{
		if (popupMenuEvent.getSource() instanceof JComboBox)
		{
			JComboBox source = (JComboBox) popupMenuEvent.getSource();
			// items starts as an empty array. When a precondition fails or a call throws, the box
			// is therefore emptied, not left with its old list.
			Object selectedItem = source.getSelectedItem(), items[] = new Object[0];
			
			if (source == entryLogsComboBox)
			{
				// The logs load only when the username has non-blank text. A name of just spaces
				// skips the call, while the untrimmed text is what is sent.
				if (userNameTextField.getText() != null && userNameTextField.getText().trim().length() > 0)
				{
					try
					{
						items = elogClient.getUserLogs(userNameTextField.getText());
					}
					catch (ElogException e)
					{
						// A failure to load logs shows the client's message in a dialog. Transport
						// and binding errors are only printed.
						JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Invalid Input", JOptionPane.INFORMATION_MESSAGE);
					}
					catch (JAXBException | IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			else if (source == entryCategoriesComboBox)
			{
				// Categories depend on the log chosen at this moment, looked up by that log's id.
				// Changing the log does not reload the categories until their popup is opened
				// again.
				if (entryLogsComboBox.getSelectedItem() != null)
				{
					try
					{
						items = elogClient.getLogCategories(((ElogLog) entryLogsComboBox.getSelectedItem()).getId());
					}
					catch (ElogException e)
					{
						JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Invalid Input", JOptionPane.INFORMATION_MESSAGE);
					}
					catch (JAXBException | IOException e)
					{
						e.printStackTrace();
					}	
				}
			}
			else if (source == entryUsersComboBox)
			{			
				try
				{
					// Both user boxes load the full user list with the same call, and a failure
					// only prints its stack trace.
					items = elogClient.getAllUsers();
				}
				catch (ElogException | JAXBException | IOException e)
				{
					e.printStackTrace();
				}
			}
			else if (source == commentUsersComboBox)
			{			
				try
				{
					items = elogClient.getAllUsers();
				}
				catch (ElogException | JAXBException | IOException e)
				{
					e.printStackTrace();
				}
			}
			
			// A DefaultComboBoxModel built from a non-empty array selects its first item, so the
			// new list opens with an item already chosen.
			source.setModel(new DefaultComboBoxModel(items));
			// The earlier selection is passed back after the model swap. Whether it stays selected
			// depends on JComboBox matching it against the newly loaded items.
			source.setSelectedItem(selectedItem);				
		}
	}
	
	/**
	 * Sets the enabled state on every child of the container and recurses into each child that is
	 * a Container. Swing components all extend Container, so every descendant is reached, but the
	 * container passed in is left as it was.
	 */
	public void enableComponents(Container container, boolean enable)
	{
		for (Component component : container.getComponents())
		{
			component.setEnabled(enable);
			
			if (component instanceof Container)
			{
				enableComponents((Container) component, enable);
			}
		}
	}

	/**
	 * Opens the matching chooser when one of the two file fields is clicked. The chosen file's
	 * absolute path replaces the field's text.
	 */
	public void mouseClicked(MouseEvent mouseEvent)
	{
		if (mouseEvent.getSource() == entryFilesTextField)
		{
			// showOpenDialog blocks until the dialog closes. Cancelling or closing it leaves the
			// field's text untouched, so an earlier path survives.
			if (entryFilesChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				entryFilesTextField.setText(entryFilesChooser.getSelectedFile().getAbsolutePath());
			}
		}
		else if (mouseEvent.getSource() == commentFilesTextField)
		{
			if (commentFilesChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				commentFilesTextField.setText(commentFilesChooser.getSelectedFile().getAbsolutePath());
			}
		}
	}

	/**
	 * The remaining MouseListener methods are required by the interface and do nothing, because
	 * only completed clicks open a chooser.
	 */
	public void mouseEntered(MouseEvent event)
	{

	}

	public void mouseExited(MouseEvent event)
	{
		
	}

	public void mousePressed(MouseEvent event)
	{

	}

	public void mouseReleased(MouseEvent event)
	{

	}
}
