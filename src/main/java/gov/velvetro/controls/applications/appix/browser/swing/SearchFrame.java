/*
 * Provides a search window over a catalog tree, created once on first use and reused by every
 * later call. showFrame points it at a RootItem and shows it; the Search button uppercases the
 * trimmed keyword, clears the SearchList, walks the tree depth-first in fillList, then calls
 * listReady so the list shows the matches. Matching is by application name or first keeper name,
 * either as a whole string or as a substring, ignoring case. reset drops the tree and hides the
 * window, and selectionChanged forwards to the list so it can repaint.
 */
package gov.velvetro.controls.applications.appix.browser.swing;

import gov.velvetro.controls.applications.appix.browser.catalog.AbstractCatalogItem;
import gov.velvetro.controls.applications.appix.browser.catalog.ApplicationItem;
import gov.velvetro.controls.applications.appix.browser.catalog.CatalogItem;
import gov.velvetro.controls.applications.appix.browser.catalog.KeeperItem;
import gov.velvetro.controls.applications.appix.browser.catalog.RootItem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class
SearchFrame
	extends gov.velvetro.controls.framework.JControlsFrame
	implements ActionListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Created lazily by showFrame; until then reset and selectionChanged do nothing.
	 */
	static private SearchFrame sharedInstance = null;
	
	/**
	 * These are indices into the target combo box, so the order of its entries must stay
	 * "Application Name" then "Keeper".
	 */
	static private final int MODE_NAME = 0;
	static private final int MODE_KEEPER = 1;

	static public void showFrame(RootItem root)
	{

		if (null == sharedInstance) {
			sharedInstance = new SearchFrame();
		}
		// The root is replaced on every call, but old results stay in the list until the next
		// Search.
		sharedInstance.root = root;
		sharedInstance.setVisible(true);
		sharedInstance.searchString.requestFocus();
	}
	
	static public void reset()
	{
		if (null != sharedInstance) {
			// With root null, fillList returns at once, so a Search before the next showFrame
			// yields an empty list.
			sharedInstance.root = null;
			sharedInstance.results.clear();
			sharedInstance.setVisible(false);
		}
	}

	static public void selectionChanged()
	{
		if (null != sharedInstance) {
			sharedInstance.results.selectionChanged();
		}
	}


	private RootItem root = null;

	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JCheckBox isExact;
	private JComboBox target;
	private JButton buSearch;
	private JButton buClose;
	private SearchList results;
	private JTextField searchString;


	protected void
	jbInit()
		throws java.lang.Exception
	{

		setDefaultCloseOperation(HIDE_ON_CLOSE);

		getContentPane().setLayout(new GridBagLayout());

		isExact = new JCheckBox("Exact Mach", false);
		isExact.setMnemonic('e');

		target = new JComboBox( new Object[] { "Application Name", "Keeper" });

		buSearch = new JButton("Search");
		buSearch.setMnemonic('s');
		buSearch.addActionListener(this);

		buClose = new JButton("Close");
		buClose.setMnemonic('c');
		buClose.addActionListener(this);

		results = new SearchList();
		JScrollPane scrollPane = new JScrollPane(results);

		searchString = new JTextField();

		jLabel1 = new JLabel("Search For:");
		jLabel1.setLabelFor(searchString);

		jLabel2 = new JLabel("In:");
		jLabel2.setLabelFor(target);

		jLabel3 = new JLabel("Double click the item to select it in the browser.");

		// Row 0 holds the label, field, label and combo; row 1 holds the checkbox over columns 0-1
		// and Search over columns 2-3; row 2 is the list across all four columns; rows 3 and 4
		// hold the hint and Close.
		getContentPane().add(jLabel1,
			new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
			GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));

		getContentPane().add(searchString,
			new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, 
			GridBagConstraints.HORIZONTAL, new Insets(12, 6, 0, 0), 0, 0));

		getContentPane().add(jLabel2,
			new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
			GridBagConstraints.NONE, new Insets(12, 6, 0, 0), 0, 0));

		getContentPane().add(target,
			new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
			GridBagConstraints.NONE, new Insets(12, 6, 0, 11), 0, 0));

		getContentPane().add(isExact,
			new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, 
			GridBagConstraints.HORIZONTAL, new Insets(6, 12, 0, 0), 0, 0));

		getContentPane().add(buSearch,
			new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0, GridBagConstraints.EAST, 
			GridBagConstraints.NONE, new Insets(6, 6, 0, 11), 0, 0));
	
		// This is the only cell with vertical weight, so resizing the window grows just the result
		// list.
		getContentPane().add(scrollPane,
			new GridBagConstraints(0, 2, 4, 1, 1.0, 1.0, GridBagConstraints.WEST, 
			GridBagConstraints.BOTH, new Insets(12, 12, 0, 11), 0, 0));

		getContentPane().add(jLabel3,
			new GridBagConstraints(0, 3, 4, 1, 1.0, 0.0, GridBagConstraints.WEST, 
			GridBagConstraints.HORIZONTAL, new Insets(6, 12, 0, 11), 0, 0));

		getContentPane().add(buClose,
			new GridBagConstraints(0, 4, 4, 1, 0.0, 0.0, GridBagConstraints.EAST, 
			GridBagConstraints.NONE, new Insets(17, 12, 11, 11), 0, 0));

		// Pressing Enter in the text field triggers a search through this default button.
		getRootPane().setDefaultButton(buSearch);

		System.out.println(results.getModel());
	}

	public void
	actionPerformed(ActionEvent event)
	{

		Object source = event.getSource();

		if (source.equals(buClose)) {
			setVisible(false);
		}
		else if (source.equals(buSearch)) {
			// Both the keyword and each name are uppercased, so case is ignored: " foo " becomes
			// "FOO" and matches "Foobar" in substring mode but not in exact mode.
			String keyword = searchString.getText().trim().toUpperCase();
			// Blank input leaves the previous results on screen.
			if (keyword.length() == 0) {
				return;
			}
			results.clear();
			fillList(root, keyword, isExact.isSelected(), target.getSelectedIndex());
			// The list is emptied first and notified only after filling, so the view gets one
			// change event for the whole search.
			results.listReady();
		}
	}

	protected void
	fillList(AbstractCatalogItem root, String keyword, boolean isExact, int target)
	{

		// A null root ends the search immediately with nothing added.
		if (null == root) {
			return;
		}

		for (int i=0; i<root.getItemCount(); i++) {
			AbstractCatalogItem child = root.getItem(i);
			// CatalogItem children are searched recursively; children that are neither CatalogItem
			// nor ApplicationItem are ignored.
			if (child instanceof CatalogItem) {
				fillList(child, keyword, isExact, target);
			}
			else if (child instanceof ApplicationItem) {
				// name stays null for any target index other than 0 or 1, for example -1 when
				// nothing is selected, so the item is skipped.
				String name = null;
				switch(target) {
				case MODE_NAME:
					name = child.getName();
					break;
				case MODE_KEEPER:
					// Only the first keeper is compared; an application without one is skipped by
					// continue, which moves on to the next child.
					KeeperItem k = ((ApplicationItem)child).getKeeper(0);
					if (null == k) {
						continue;
					}
					name = k.getName();
					break;
				}
				if (name != null) {
					String name_upcase = name.toUpperCase();
					if (isExact && name_upcase.equals(keyword)) {
						// Results arrive in tree order, but the list model re-sorts them by name
						// on insert.
						results.add(child);
					}
					else if (!isExact && (name_upcase.indexOf(keyword) >= 0)) {
						results.add(child);
					}
				}
			}
		}
	}

}
