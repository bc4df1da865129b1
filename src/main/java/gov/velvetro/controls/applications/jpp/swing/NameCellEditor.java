/*
 * Edits a device-name table cell with the superclass text field plus a popup list of names fetched
 * over HTTP. The popup is offered only when the edited cell is in model column 1. Typing '*' or
 * clicking the field opens it, and any other unmodified key closes it. Opening the popup calls
 * DeviceList.update with the current text, which downloads matching names on a background thread
 * and then fills the list on the event thread. Selecting a real name copies it into the text
 * field, and Enter or a double click ends editing with that text.
 */
package gov.velvetro.controls.applications.jpp.swing;

import gov.velvetro.controls.applications.jpp.index.DeviceItem;
import gov.velvetro.controls.applications.jpp.index.IndexItem;
import gov.velvetro.controls.applications.jpp.index.PageFactory;
import gov.velvetro.controls.applications.jpp.themes.DataTheme;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DefaultListModel;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class NameCellEditor extends AbstractCellEditor {

	/**
	 * Placeholder list entries: T_NOTHING appears when the server returns no names and T_MORE
	 * after MAX_DEVICES names; selecting either leaves the text field unchanged.
	 */
	private static final String T_NOTHING = "{NOTHING}";
	private static final String T_MORE = "{MORE...}";
	private static final int MAX_DEVICES = 100;

	/**
	 * Set on each edit by getTableCellEditorComponent; the key and mouse listeners do nothing
	 * while it is false.
	 */
	private boolean listEnabled = false;

	public NameCellEditor(DataTheme theme) {
		super( theme );
		popupComponent = new DeviceList();

		editorComponent.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				if (!listEnabled) return;
				// A '*' opens the popup only when it is closed and the field holds at least one
				// character; the key is consumed either way, so the star never enters the text.
				if (e.getKeyChar() == '*') {
					final boolean popupVisible = isPopupVisible();
					if (!popupVisible && editorComponent.getText().length() >= 1)
						showPopup();
					e.consume();
				} else if (isPopupVisible() && e.getModifiers() == 0)
					hidePopup();
			}
		});

		editorComponent.addMouseListener( new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (listEnabled && !isPopupVisible() && editorComponent.getText().length()>=1)
					showPopup();
			}
		});
	}

	/**
	 * Editing starts only on a double click, any ActionEvent, or a key event whose code is Enter
	 * or F2; single clicks and ordinary typing leave the cell unedited.
	 */
	public boolean isCellEditable(EventObject o){
		return (o instanceof MouseEvent && ((MouseEvent)o).getClickCount() >1 ||
				o instanceof ActionEvent ||
				o instanceof KeyEvent && ((KeyEvent)o).getKeyCode()==KeyEvent.VK_ENTER ||
				o instanceof KeyEvent && ((KeyEvent)o).getKeyCode()==KeyEvent.VK_F2);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int rowIndex, int vColIndex) {
		Component ec = super.getTableCellEditorComponent(table, value, isSelected, rowIndex, vColIndex);
		if (ec == null) {
			listEnabled = false;
			return null;
		}
		// the device list popup is only offered in model column 1
		listEnabled = table.convertColumnIndexToModel(vColIndex) == 1;
		// Only for an empty cell below row 0 while device is null: if the row above is a
		// DeviceItem, the field is pre-filled with its getNextDevTxt and selected, so typing
		// replaces it.
		if (device != null || value != null || rowIndex <= 0) return ec;
		IndexItem prev = ((DataTable)table).getPage().getItem(rowIndex - 1);
		if ( prev instanceof DeviceItem) {
			editorComponent.setText(((DeviceItem)prev).getNextDevTxt());
			editorComponent.selectAll();
		}
		return ec;
	}

	protected Object getConvertedValue() throws Exception {
		return editorComponent.getText();
	}

	/**
	 * The guard stops a second trigger from restarting the fetch while the popup is open; the list
	 * is refreshed after the superclass shows the popup, and then focus moves to the list.
	 */
	synchronized protected void showPopup() {
		if (isPopupVisible()) return;
		super.showPopup();
		((DeviceList)popupComponent).update(editorComponent.getText());
		popupComponent.requestFocus();
		editorComponent.repaint();
	}

	/**
	 * Popup content: a scrolled JList where Escape closes the popup and Enter or a double click
	 * calls stopCellEditing.
	 */
	class DeviceList extends JComponent {
		private static final long serialVersionUID = 1L;
		private JList dList = new JList(new DefaultListModel());
		private JScrollPane scroll = new JScrollPane(dList
				, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS
				, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		public DeviceList() {		
			setLayout(new BorderLayout());
			setBorder(UIManager.getBorder("PopupMenu.border"));
			add(scroll, BorderLayout.CENTER);

			setPreferredSize(new Dimension(POPUP_MIN_WIDTH, 150));

			dList.addListSelectionListener(new ListSelectionListener() {				
				public void valueChanged(ListSelectionEvent e) {
					final String name = (String)dList.getSelectedValue();
					if (name == null || T_NOTHING.equals(name) || T_MORE.equals(name)) return;
					editorComponent.setText(name);
				}
			});

			// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets these bindings fire while the inner JList
			// holds focus.
			final InputMap iMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0,false), "escape");
			iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,false), "commit");
			
			final ActionMap aMap = getActionMap();
			aMap.put("escape", new AbstractAction(){
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					hidePopup();
				}			
			});
			aMap.put("commit", new AbstractAction(){
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					stopCellEditing();
				}			
			});
			
			dList.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() >1 ) {
						stopCellEditing();
					}				
				}

			});
			
		}

		/**
		 * Builds the query from PageFactory.DEVICE_URL and the raw search text, reads one name per
		 * line on a new thread, and hands the result to the event thread. Reading stops after
		 * MAX_DEVICES names and appends T_MORE, so 100 lines read gives 101 entries; an empty
		 * reply gives only T_NOTHING. Exceptions are swallowed, and then the list shows whatever
		 * was read before the failure, with nothing selected.
		 */
		synchronized public void update(final String search) {
			final DefaultListModel model = (DefaultListModel)dList.getModel();
			final Runnable fetch = new Runnable() {
				public void run() {
					// Holding the model's lock for the whole fetch makes overlapping fetches run
					// one at a time.
					synchronized (model) {						
						int count = 0;
						boolean read = false;
						final List<String> devices = new ArrayList<String>();
						try {
							final URL deviceURL = new URL(PageFactory.DEVICE_URL + "?search=" + search);
							final URLConnection connection = deviceURL.openConnection();
							final BufferedReader stream = new BufferedReader(new InputStreamReader(
									connection.getInputStream(), "8859_1"));						

							try {								
								for (String device; (device = stream.readLine()) != null;) {
									devices.add(device);
									++count;
									if (count >= MAX_DEVICES) {
										devices.add(T_MORE);
										break;
									}
								}
								if (devices.size() == 0) devices.add(T_NOTHING);
								read = true;
							}
							finally {
								try { stream.close(); } catch (Exception x) {}
							}
						} catch (Exception x) {}
						// Copied to a final local for the event-thread task; selecting row 0 also
						// fires the selection listener, which copies a real name into the editor.
						final boolean select = read;
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								model.removeAllElements();
								for (String d : devices) model.addElement(d);
								if (select) dList.setSelectedIndex(0);
								dList.setCursor(Cursor.getDefaultCursor());
								requestFocusInWindow();
								dList.requestFocus();
							}
						});
					}
				}
			}; 
			
			// The wait cursor is set here on the event thread and cleared by the event-thread task
			// once results arrive.
			dList.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			new Thread(fetch).start();
		}

		/**
		 * Walks up the parents to the first Window and makes it focusable before focusing the
		 * list; with no Window ancestor, only the list request is made.
		 */
		public void requestFocus() {
			Component c = this;
			while (c != null && !(c instanceof Window)) c = c.getParent();
			if (c != null) ((Window)c).setFocusableWindowState(true);
			dList.requestFocus();
		}
	}	
}
