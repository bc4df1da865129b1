package gov.velvetro.controls.applications.SDAViewer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Modal dialog to pick the URL of a saved view. The views are listed by the SDA_Viewer servlets as
 * XML: "dir" elements hold folders, other elements files, each with a name and a url attribute
 * (the listing the thinlet SDAViewEditor reads too). Mode 1 loads: a file must be picked. Mode 0
 * saves: a file, or a folder plus a new name typed in. getResult is the chosen URL, null when the
 * dialog was cancelled. Saving goes through the save_views servlet with ?url=.
 */
public class SaveLoadView extends JDialog {

	private static final long serialVersionUID = 1L;

	private static final String SERVLET_BASE = "http://sda-host.example/SDA_Viewer/";

	private int mode = 1;
	private String result = null;
	private String viewURL = null;

	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("views");
	private final DefaultTreeModel model = new DefaultTreeModel(root);
	private final JTree tree = new JTree(model);
	private final JTextField nameField = new JTextField(30);
	private final JButton okButton = new JButton("Load");

	/** A listing entry: its label, URL and whether it is a folder. */
	private static class Entry {
		final String name, url;
		final boolean dir;
		Entry(String name, String url, boolean dir) { this.name = name; this.url = url; this.dir = dir; }
		public String toString() { return name; }
	}

	public SaveLoadView() {
		setModal(true);
		setTitle("Views");
		tree.setRootVisible(false);
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				Entry en = selected();
				if (en != null && !en.dir)
					nameField.setText(en.url);
			}
		});
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { choose(); }
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				result = null;
				setVisible(false);
			}
		});
		JPanel south = new JPanel(new BorderLayout());
		JPanel name = new JPanel(new FlowLayout(FlowLayout.LEFT));
		name.add(new JLabel("View:"));
		name.add(nameField);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancel);
		south.add(name, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		setSize(500, 450);
		setLocationRelativeTo(null);
	}

	/** 0 save, 1 load. */
	public void setMode(int mode) {
		this.mode = mode;
		okButton.setText(mode == 0 ? "Save" : "Load");
		nameField.setEditable(mode == 0);
	}

	/** The URL offered when saving (the view loaded last). */
	public void setViewURL(String url) {
		viewURL = url;
		nameField.setText(url == null ? "" : url);
	}

	public String getResult() {
		return result;
	}

	/** The servlet the views are read from and saved to. */
	public String getServlet() {
		return SERVLET_BASE + "save_views";
	}

	public String getSaveServlet() {
		return getServlet();
	}

	/** Reads the list of views of the "views" servlet. */
	public void readTree() {
		readTree("views");
	}

	/** Reads the list of views the named servlet gives. */
	public void readTree(String servlet) {
		result = null;
		root.removeAllChildren();
		try {
			InputStream is = new URL(SERVLET_BASE + servlet).openStream();
			try {
				Document doc = new SAXBuilder().build(is);
				addEntries(root, doc.getRootElement());
			} finally {
				is.close();
			}
		} catch (Exception e) {
			root.add(new DefaultMutableTreeNode(new Entry("cannot read the list of views: " + e.getMessage(), null, true)));
		}
		model.reload();
		if (root.getChildCount() > 0)
			tree.expandPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(0)).getPath()));
		nameField.setText(viewURL == null || mode != 0 ? "" : viewURL);
	}

	private void addEntries(DefaultMutableTreeNode parent, Element el) {
		for (Iterator it = el.getChildren().iterator(); it.hasNext();) {
			Element c = (Element) it.next();
			boolean dir = "dir".equals(c.getName());
			DefaultMutableTreeNode n = new DefaultMutableTreeNode(
				new Entry(c.getAttributeValue("name"), c.getAttributeValue("url"), dir));
			parent.add(n);
			if (dir)
				addEntries(n, c);
		}
	}

	private Entry selected() {
		TreePath p = tree.getSelectionPath();
		if (p == null)
			return null;
		Object o = ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
		return (o instanceof Entry) ? (Entry) o : null;
	}

	/**
	 * Load: the picked file. Save: the typed URL, or a plain name put into the picked folder.
	 */
	private void choose() {
		Entry en = selected();
		String typed = nameField.getText().trim();
		if (mode == 1) {
			if (en == null || en.dir || en.url == null)
				return;
			result = en.url;
		} else {
			if (typed.length() == 0)
				return;
			if (typed.indexOf("://") < 0 && typed.indexOf('/') < 0 && en != null && en.dir && en.url != null)
				typed = en.url + (en.url.endsWith("/") ? "" : "/") + typed;
			result = typed;
		}
		setVisible(false);
	}
}
