/*
 * Lets the user post a comment, or a PNG snapshot of a component with that comment, to an e-log
 * destination picked from a tree of books, pages and parts. The destination lives in the nine-slot
 * selection array. setSelection copies its display slots into read-only fields and decides which
 * extra controls show, and both browse and applyProperties feed it through setSelection. execute
 * reads the same array, builds the page string, sends through a SendElog, then writes the address
 * and sender name back to props so applyProperties can restore them later. The static SendPostUtil
 * configuration is loaded in the constructor before the tree model is built from it.
 */
package gov.velvetro.controls.framework.capture;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.tools.sendpost.ElogTreeModel;
import gov.velvetro.controls.tools.sendpost.NotebookListInfo;
import gov.velvetro.controls.tools.sendpost.SendElog;
import gov.velvetro.controls.tools.sendpost.SendPostUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A <code>CaptureHandler</code> extension that stores the selected material in
 * e-log.
 * 
 */
public class ElogHandler extends MaterialHandler {
	/**
	 * Property keys under which execute saves, and applyProperties restores, the destination
	 * address and the sender name.
	 */
	private static final String KEY_ELOG = "user.elog.address";
	private static final String KEY_FROM = "user.elog.from";

	/**
	 * Written after each stored address part by execute, and passed as the delimiter set to
	 * StringTokenizer in applyProperties.
	 */
	private static final String DLM = "/#/";

	/**
	 * Fixed size for the comment scroll pane; the horizontal fill it is added with lets it widen
	 * to its cell, so mainly the 40-pixel height holds.
	 */
	private static final Dimension SCROLL_SIZE = new Dimension(10, 40);

	private static final boolean DEBUG = false;

	/**
	 * Stays null when the resource cannot be loaded, and the renderer then sets a null icon.
	 */
	private ImageIcon SECTION_ICON = null;

	private ImageIcon ELOG_ICON = null;

	private final JPanel op = new JPanel(new GridBagLayout());
	private final JTextField from = new JTextField();
	private final JTextField book = new JTextField();
	private final JTextField page = new JTextField();
	private final JTextField dest = new JTextField();
	/**
	 * Subpart spinner running from 0 to 99 in steps of 1; execute formats its value as two digits.
	 */
	private final JSpinner subd = new JSpinner(new SpinnerNumberModel(0, 0, 99, 1));

	private final JTree tree = new JTree();

	private final JScrollPane scroll = new JScrollPane(tree);

	/**
	 * Built from spu in the constructor, after SendPostUtil.getConfig has run.
	 */
	private final ElogTreeModel model;

	private final JCheckBox useSubd = new JCheckBox("Use Subpart:");

	private final JTextArea comment = new JTextArea();

	private final SendPostUtil spu;

	/**
	 * Labels whose text and visibility setSelection switches according to the log type.
	 */
	JLabel pageL = new JLabel("Page:");
	JLabel destL = new JLabel("Part:");
	JLabel subdL = new JLabel("Subpart:");
	
	private final JPasswordField password = new JPasswordField();
	JLabel passwordL = new JLabel("Password:");

	/**
	 * Last log type parsed from slot 8 by setSelection; 0 gives the page/part/subpart layout.
	 */
	private int logType = 0;
	/**
	 * Slots 0, 2, 4 and 6 hold the URL, book, page and subpart values that execute sends and
	 * stores. Slots 1, 3 and 5 hold the book, page and part text shown in the fields, slot 7 holds
	 * the subpart shown in the spinner, and slot 8 holds the log type. setSelection replaces the
	 * whole array.
	 */
	private String[] selection = new String[9];

	/**
     * Creates an instance of <code>ElogHandler</code>.
     */
	public ElogHandler() {
		// Each icon load is wrapped separately, so a missing image leaves only that one icon null.
		try {
			SECTION_ICON = new ImageIcon(this.getClass().getResource("/gov/velvetro/controls/framework/capture/section16.gif"));
		} catch (Exception e) { }
		try {
			ELOG_ICON = new ImageIcon(this.getClass().getResource("/gov/velvetro/controls/framework/capture/elog16.gif"));
		} catch (Exception e) { }

		// The hidden root and single selection mode make browse yield one path for getElogAddress.
		tree.setRootVisible(false);
		tree.setBorder(new EmptyBorder(3, 3, 3, 3));
		tree.setCellRenderer(new ElogTreeModelRenderer());
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		JButton browse = new JButton("Browse");
		browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				browse();
			}
		});

		comment.setWrapStyleWord(true);
		JScrollPane spc = new JScrollPane(comment);
		spc.setMinimumSize(SCROLL_SIZE);
		spc.setMaximumSize(SCROLL_SIZE);
		spc.setPreferredSize(SCROLL_SIZE);

		// These fields are read-only and change only through setSelection.
		book.setEditable(false);
		page.setEditable(false);
		dest.setEditable(false);

		Insets margin = new Insets(0, 2, 0, 0);
		from.setMargin(margin);
		book.setMargin(margin);
		page.setMargin(margin);
		dest.setMargin(margin);

		JLabel fromL = new JLabel("From:");
		JLabel commentL = new JLabel("Comment:");
		JLabel bookL = new JLabel("Log Book:");
		
		// Puts the text to the left of the box so it reads like the labels in column 0.
		useSubd.setHorizontalTextPosition(SwingConstants.LEFT);
		useSubd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setUseSubd(useSubd.isSelected());
			}
		});

		// Labels go in column 0 and fields span columns 1–2. The Browse button sits in column 3,
		// spanning destination rows 2 to 5. Row 5 splits into the spinner and the checkbox, and
		// row 6 holds the password.
		op.add(fromL, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		op.add(from, new GridBagConstraints(1, 0, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 6, 0, 0), 0, 0));

		op.add(commentL, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(3, 0, 0, 0), 0, 0));

		op.add(spc, new GridBagConstraints(1, 1, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(3, 6, 0, 0), 0, 0));

		op.add(bookL, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(6, 0, 0, 0), 0, 0));

		op.add(book, new GridBagConstraints(1, 2, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 0, 0), 0, 0));

		op.add(browse, new GridBagConstraints(3, 2, 1, 4, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE,
				new Insets(6, 6, 0, 0), 0, 0));

		op.add(pageL, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(3, 0, 0, 0), 0, 0));

		op.add(page, new GridBagConstraints(1, 3, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(3, 6, 0, 0), 0, 0));

		op.add(destL, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(3, 0, 0, 0), 0, 0));

		op.add(dest, new GridBagConstraints(1, 4, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(3, 6, 0, 0), 0, 0));

		op.add(subdL, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(3, 0, 0, 0), 0, 0));

		op.add(subd, new GridBagConstraints(1, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(3, 6, 0, 0), 0, 0));

		op.add(useSubd, new GridBagConstraints(2, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(3, 12, 0, 0), 0, 0));

		op.add(passwordL, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(3, 0, 0, 0), 0, 0));

		op.add(password, new GridBagConstraints(1, 6, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(3, 6, 0, 0), 0, 0));
		
		// Fixes the spinner at 50 pixels wide while keeping its own height.
		Dimension dim = new Dimension(50, subd.getPreferredSize().height);
		subd.setPreferredSize(dim);

		subd.setBorder((Border) null);

		// Pins the subpart label to its current width and the spinner's height so that row keeps
		// its size.
		Dimension texd = new Dimension(subdL.getPreferredSize().width, subd.getPreferredSize().height);
		subdL.setPreferredSize(texd);
		subdL.setMinimumSize(texd);

		// guiMode, debugging and the config are static on SendPostUtil, so these settings apply to
		// every user of that class. getConfig must run before MINIP is checked and before the
		// model is built.
		spu = new SendPostUtil();
		SendPostUtil.guiMode = false;
		SendPostUtil.setDebugging(DEBUG);
		SendPostUtil.getConfig();
		// A null MINIP after getConfig is taken as no server connection. The dialog only informs
		// the user, its answer is not read, and construction still continues.
		if (SendPostUtil.MINIP == null) {
			JOptionPane.showConfirmDialog(op, "Error connection to the e-log server", "Error",
					JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
		}

		model = new ElogTreeModel(spu);
		tree.setModel(model);

		// Default sender; applyProperties replaces it with the stored one when present.
		from.setText(ApplicationManager.getUserName());
	}

	/**
     * Returns <code>false</code>.
     * 
     * @see gov.velvetro.controls.framework.capture.CaptureHandler#isMultimodal()
     */
	public boolean isMultimodal() {
		return false;
	}

	/**
	 * Keeps the spinner enabled only while the box is ticked. It is also used to set the box from
	 * code, where no action event fires.
	 */
	private void setUseSubd(boolean selected) {
		useSubd.setSelected(selected);
		subd.setEnabled(selected);
	}

	/**
     * @see gov.velvetro.controls.framework.capture.CaptureHandler#applyProperties()
     */
	public void applyProperties() {
		String add = props.getProperty(KEY_ELOG);
		// Without a stored address, neither the selection nor the sender is restored.
		if (add == null) return;
		String[] items = new String[9];
		int cnt = 0;

		// stored address parts go to the even positions of the selection array
		for (StringTokenizer st = new StringTokenizer(add, DLM); st.hasMoreTokens();) {
			String s = st.nextToken();
			// Up to five tokens land in slots 0, 2, 4, 6 and 8; any later tokens are counted but
			// dropped. For tokens A, B, C, 03 the array becomes A, null, B, null, C, null, 03,
			// null, null.
			if (cnt < items.length) items[cnt] = s;
			cnt += 2;
		}

		// The model maps the sparse array to a tree path and back to a full address, which fills
		// the display slots that are not stored.
		TreePath tp = model.getElogPath(items);
		String[] address = model.getElogAddress(tp);
		// The stored subpart goes into both subpart slots. setSelection parses slot 7 into the
		// spinner and clears it when it is not a number, for example null when no subpart was
		// stored.
		address[6] = address[7] = items[6];
		setSelection(address);

		String f = props.getProperty(KEY_FROM);
		if (f != null) from.setText(f);
	}

	/**
     * @see gov.velvetro.controls.framework.capture.CaptureHandler#getName()
     */
	public String getName() {
		return "Post message to E-log";
	}

	/**
     * @see gov.velvetro.controls.framework.capture.CaptureHandler#getOptionPanel()
     */
	public JComponent getOptionPanel() {
		return op;
	}

	/**
     * Posts the selected material to the e-log.
     * 
     * @param c
     *            Object that initiated the operation
     * @param option
     *            Capture type
     * @param param
     *            Parameters specific to the capture type.
     * @throws Exception
     *             if an error occurred.
     */
	public void execute(Component c, int option, Object[] param) throws Exception {
		// Inputs are checked in this order: sender, then comment, then destination. The first
		// empty one aborts with its message before anything is sent.
		String s = from.getText().trim();
		if (s.length() == 0) throw new Exception("User name not specified");

        // The password is passed on every post and is empty when the field is blank or hidden.
        String pwd = String.valueOf(password.getPassword()).trim();
        
		String com = comment.getText().trim();
		if (com.length() == 0) throw new Exception("You must enter a comment");

		// Each part is null when the part above it is unset, so book ends up null for a missing
		// URL or book.
		String url = selection[0];

		String book = url == null ? null : selection[2];

		String page = book == null ? null : selection[4];

		// Cleared first so that a subpart from an earlier post or restore is not kept when the box
		// is unticked or no page is set.
		selection[6] = null;
		selection[7] = null;

		if (page != null && useSubd.isSelected()) {
			try {
				// The spinner holds an Integer from 0 to 99, and a one-digit value gets a leading
				// zero. For example, 5 becomes "05" and page "P" becomes "P.05".
				int subdp = ((Integer) subd.getValue()).intValue();
				if (subdp >= 0 && subdp <= 100) {
					String sub = Integer.toString(subdp);
					if (sub.length() == 1) {
						sub = "0" + sub;
					}
					selection[6] = sub;
					selection[7] = sub;
					page += "." + sub;
				}
			} catch (Exception ex) {
			}
		}

		// A null URL or book aborts here, after the subpart slots have already been updated.
		if (book == null) { throw new Exception("Wrong e-log destination"); }

		// Connection settings come from the static SendPostUtil configuration loaded in the
		// constructor.
		SendElog send = SendPostUtil.createSendPostElog(url, SendPostUtil.hostname, SendPostUtil.port, SendPostUtil.guiMode, SendPostUtil.debug);

		// Without a component only the text entry is posted. With one, the component is rendered
		// to PNG and posted with the comment as an image entry.
		if (c == null) {
			send.sendEntry(com, url, book, s, page, pwd);
		} else {
		    System.out.println("image!");
		    ByteArrayOutputStream bs = new ByteArrayOutputStream();
			byte[] data = null;

			try {
				// 1 selects image output
				MaterialHandler.writeDataToStream(c, bs, 1, MaterialHandler.PNG_IMAGE, param);
				System.out.println("==" + bs.size());
				data = bs.toByteArray();
			} finally {
				// The buffer is closed whether or not the write succeeded, and an exception from
				// the write still propagates out of execute.
				bs.close();
			}

			if (data != null) {
				send.sendImage(data, com, url, book, s, "png", page, pwd);
			}
		}

		// Runs only after a send returned without an exception. The stored address is the even
		// slots in order, each followed by DLM, stopping at the first null, so with no subpart it
		// stops at slot 6 and stores none.
		if (props != null) {
			String address = "";
			for (int i = 0; i < selection.length && selection[i] != null; i += 2)
				address += selection[i] + DLM;
			props.setProperty(KEY_ELOG, address);
			props.setProperty(KEY_FROM, s);
		}
	}

	/**
	 * Preselects the tree path of the current selection and shows the tree in an OK/Cancel dialog.
	 * On OK it applies the chosen path's address; Cancel keeps the old selection.
	 */
	private void browse() {
		TreePath tp = model.getElogPath(selection);
		tree.setSelectionPath(tp);
		int option = JOptionPane.showConfirmDialog(op, scroll, "Select Destination", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (option == JOptionPane.OK_OPTION) {
			setSelection(model.getElogAddress(tree.getSelectionPath()));
		}
	}

	private void setSelection(String[] sel) {
		// The array is kept by reference, so slot 7 cleared below is also cleared in the caller's
		// array.
		selection = sel;

		book.setText(sel[1]);
		page.setText(sel[3]);

		dest.setText(sel[5]);
		
		try {
			// A non-numeric or null slot 7 throws, which resets the spinner to 0 and unticks the
			// box.
			subd.setValue(new Integer(sel[7]));
			setUseSubd(true);
		} catch (Exception ex) {
			sel[7] = null;
			subd.setValue(new Integer(0));
			setUseSubd(false);
		}
		
		// Subpart controls show only when a part is set in slot 5, and the log-type branch below
		// may hide them again.
		boolean b = sel[5] != null;
		subd.setVisible(b);
		useSubd.setVisible(b);
		
		try {
		    // If slot 8 is missing or not a number, parseInt throws first, so logType and the
		    // labels keep their previous state. A value of 0 shows page, part and subpart and
		    // hides the password. Any other value shows the password, relabels page and part as
		    // category and tag, and hides the subpart row.
		    logType = Integer.parseInt(sel[8]);
		    
		    if (logType == 0) {
	            password.setVisible(false);
	            passwordL.setVisible(false);
	            
	            pageL.setText("Page:");
	            destL.setText("Part:");
	            subdL.setText("Subpart:");
	            subdL.setVisible(true);
		    } else {
                password.setVisible(true);
                passwordL.setVisible(true);
                
		        pageL.setText("Category:");
		        destL.setText("Tag:");
		        subdL.setVisible(false);
	            subd.setVisible(false);
	            useSubd.setVisible(false);
		    }
		} catch (Exception ex) { }		
	}

	/**
     * @see gov.velvetro.controls.framework.capture.CaptureHandler#needSelection()
     */
	public boolean needSelection() {
		return false;
	}

	/**
	 * Nodes that are NotebookListInfo or String objects get the section icon and all others the
	 * e-log icon. A node whose text renders empty is shown as DEFAULT.
	 */
	private class ElogTreeModelRenderer extends DefaultTreeCellRenderer {
		public Component getTreeCellRendererComponent(JTree tree, Object obj, boolean z, boolean e, boolean l, int r, boolean hf) {
			super.getTreeCellRendererComponent(tree, obj, z, e, l, r, hf);
			setIcon(obj instanceof NotebookListInfo || obj instanceof String ? SECTION_ICON : ELOG_ICON);
			
			if (getText().length() == 0) setText("DEFAULT");
			
			return this;
		}
	}
}
