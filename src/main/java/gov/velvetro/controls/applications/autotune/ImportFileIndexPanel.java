package gov.velvetro.controls.applications.autotune;

import java.awt.BorderLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionListener;

/** This panel displays a list and makes that list available to its parent.
 * 
 * 
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class ImportFileIndexPanel extends JPanel {

    static final long serialVersionUID = 5086120045507282141L;

	private final JList<String> list;

	/** Standard constructor
	 * @param itemList a list of fileNames
	 */
	public ImportFileIndexPanel (Object itemList) {
		super(new BorderLayout());

		final List ll = new LinkedList();
		// itemList must be a List of String. A null list throws NullPointerException here, and a
		// non-list throws ClassCastException.
		for(String fileName : (List<String>)itemList) ll.add(fileName);

		list = new JList<>((String[]) ll.toArray(new String[0]));
		// Single selection, so getSelectedValue is the one chosen name, or null when nothing is
		// selected.
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// No horizontal scrollbar, so long file names are cut at the panel's width.
		add(new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER));
	}

	/** getter method
	 * @return the selected value
	 */
	public String getSelectedValue() {return list.getSelectedValue();}

	/** add a listener
	 * @param l listener to add
	 */
	public void addListSelectionListener(ListSelectionListener l) {list.getSelectionModel().addListSelectionListener(l);}

	/** remove a listener
	 * @param l listener to remove
	 */
	public void removeListSelectionListener(ListSelectionListener l) {list.getSelectionModel().removeListSelectionListener(l);}
}
