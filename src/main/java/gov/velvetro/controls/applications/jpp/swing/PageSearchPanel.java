/*
 * Finds parameter pages by title or by device. Enter in either field, or its Search button, sends
 * an HTTP query built from the configured jpp.search.url, and each reply line that parses as an
 * ItemBookmark becomes a list entry. The query runs on a new thread, and the list model is swapped
 * in on the event thread. Double-clicking an entry or pressing Enter on it asks the current owner
 * frame to open that page. There is one shared instance: getInstance rebinds its owner, and
 * removing the panel from its hierarchy clears the owner.
 */
package gov.velvetro.controls.applications.jpp.swing;

import gov.velvetro.controls.applications.jpp.ParameterPageFrame;
import gov.velvetro.controls.applications.jpp.history.ItemBookmark;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class PageSearchPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	private static final Dimension LIST_SIZE = new Dimension(300, 300);
	/**
	 * Base URL, read once at class load from the application properties; the query string is
	 * appended to it directly.
	 */
	private static final String KEY = ApplicationManager.getProperties().getProperty("jpp.search.url");

	private static final PageSearchPanel sharedInstance = new PageSearchPanel();
	
	/**
	 * Every caller gets the same panel; only the owner passed last receives openPage calls.
	 */
	public static PageSearchPanel getInstance(ParameterPageFrame owner) {
		sharedInstance.owner = owner;
		return sharedInstance;		
	}
	
	private JTextField title = new JTextField();
	private JTextField device = new JTextField();
	private JButton searchT = new JButton("Search");
	private JButton searchD = new JButton("Search");
	private JList list = new JList();
	
	private ParameterPageFrame owner = null;

	/**
	 * Set by the worker when it starts and cleared on the event thread after results are shown;
	 * actionPerformed ignores new searches in between, and adding the panel to a hierarchy resets
	 * it.
	 */
	private boolean running = false;
	
	private PageSearchPanel() {
		super();
		addAncestorListener(new AncestorListener() {			
			public void ancestorAdded(AncestorEvent e) {
				running = false;
			}
			public void ancestorMoved(AncestorEvent e) {				
			}
			public void ancestorRemoved(AncestorEvent e) {
				// With the owner dropped, activateBookmark does nothing until getInstance binds a
				// new one.
				owner = null;
			}
		});
		
		list.setCellRenderer(new IndexCellRenderer());				


		setLayout(new GridBagLayout());
		
		title.addActionListener(this);
		device.addActionListener(this);

		searchT.addActionListener(this);
		searchT.setFocusable(false);
		searchD.addActionListener(this);
		searchD.setFocusable(false);

		final JScrollPane pane = new JScrollPane(list); 
		pane.setMinimumSize(LIST_SIZE);
		pane.setPreferredSize(LIST_SIZE);

		final JLabel titleL = new JLabel("Page Title:");
		final JLabel deviceL = new JLabel("Device:");
		
		add( titleL
				, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D
						, GridBagConstraints.WEST
						, GridBagConstraints.NONE
						, new Insets(0, 0, 0, 0)
					,0,0)
		);
		
		add( title
				, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D
						, GridBagConstraints.CENTER
						, GridBagConstraints.HORIZONTAL
						, new Insets(0, 6, 0, 0)
					,0,0)
		);
		
		add( searchT
				, new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D
						, GridBagConstraints.CENTER
						, GridBagConstraints.NONE
						, new Insets(0, 6, 0, 0)
					,0,0)
		);

		add( deviceL
				, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D
						, GridBagConstraints.WEST
						, GridBagConstraints.NONE
						, new Insets(6, 0, 0, 0)
					,0,0)
		);
		
		add( device
				, new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D
						, GridBagConstraints.CENTER
						, GridBagConstraints.HORIZONTAL
						, new Insets(6, 6, 0, 0)
					,0,0)
		);
		
		add( searchD
				, new GridBagConstraints(2, 1, 1, 1, 0.0D, 0.0D
						, GridBagConstraints.CENTER
						, GridBagConstraints.NONE
						, new Insets(6, 6, 0, 0)
					,0,0)
		);
		
		add( pane
				, new GridBagConstraints(0, 2, 3, 1, 1.0D, 1.0D
						, GridBagConstraints.CENTER
						, GridBagConstraints.BOTH
						, new Insets(6, 0, 0, 0)
					,0,0)
		);

		list.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {			
				// Enter is consumed here once it has triggered the bookmark.
				if (e.getKeyChar() == '\n') {
					e.consume();
					activateBookmark();		
				}
			}
		});
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() >= 2 && e.getButton() == MouseEvent.BUTTON1)
					activateBookmark();		
			}
		});
	}
	
	/**
	 * The event source chooses the parameter: the title field or its button gives ?title=, and the
	 * device field or its button gives ?device=. In the trimmed text, only spaces are encoded, as
	 * %20; for example, title 'rf cavity' gives KEY + '?title=rf%20cavity'.
	 */
	synchronized public void actionPerformed(ActionEvent e) {
		if (running) return;
		final Object source = e.getSource();
		String arg = null;
		String  search = null;
		if (title.equals(source) || searchT.equals(source)) {
			arg = "?title=";
			search = title.getText().trim();
		} else if (device.equals(source) || searchD.equals(source)) {
			arg = "?device=";
			search = device.getText().trim();
		}
				
		if (arg == null && search.length() <= 3) return;

		final String urlString = KEY + arg + search.replaceAll(" ", "%20");

		final String searchStr = search;

		final Runnable search2run = new Runnable() {
			public void run() {
				running = true;
				// Posted to the event thread because this code runs on the worker thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					}
				});
				final DefaultListModel model = new DefaultListModel(); 
				try {
					final URL url = new URL(urlString);
					final URLConnection connection = url.openConnection();
					final BufferedReader stream = new BufferedReader(new InputStreamReader(
							connection.getInputStream(), "8859_1"));
						
					try {
						for (String line; (line = stream.readLine()) != null;) {
							// Lines that the ItemBookmark constructor rejects with an exception
							// are skipped; a failure to connect or read leaves the model with
							// whatever was parsed so far.
							try {
								model.addElement(new ItemBookmark(line));
							} catch (Exception x) {
								continue;
							}
						}
					}
					finally {
						try { stream.close(); } catch (Exception x) {}
					}
				} catch (Exception x) {
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						setCursor(Cursor.getDefaultCursor());
						// An empty result shows a single plain-string message, which
						// activateBookmark ignores because it is not an ItemBookmark.
						if (model.getSize() == 0) model.addElement("`"+searchStr+"` not found...");
						list.setModel(model);
						list.setSelectedIndex(0);
						running = false;
					}
				});
			}
		}; 

		new Thread(search2run).start();
	}

	/**
	 * Only ItemBookmark entries open pages, and only while an owner is bound.
	 */
	private void activateBookmark() {
		final Object item = list.getSelectedValue();
		if (!(item instanceof ItemBookmark)) return;
		
		if (owner != null) owner.openPage((ItemBookmark)item);
	}
}
