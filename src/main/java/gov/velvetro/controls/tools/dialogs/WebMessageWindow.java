/*
 * A read-only red text panel that collects appended error text; clicking a word in it looks that
 * word up as an error. The static showError overloads build a query to a servlet URL read from a
 * resource bundle when the class loads. They parse the XML reply with one shared SAXBuilder and
 * show its text, numText and verboseText elements in a wrapped, scrolling error box. Fetch and
 * parse exceptions are only printed.
 */
package gov.velvetro.controls.tools.dialogs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.net.URLEncoder;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

public class WebMessageWindow extends JPanel {
	JScrollPane jScrollPane1 = new JScrollPane();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JTextArea mess = new JTextArea();

	/**
	 * Method pln
	 * 
	 * 
	 * @param s
	 *            a String
	 * 
	 */
	public static void pln(String s) {
		System.out.println(s);
	}

	/**
	 * Method append
	 * 
	 * 
	 * @param str
	 *            a String
	 * 
	 */
	public void append(String str) {
		mess.append(str);
		// Puts the caret on the last character so the scroll pane follows the newest text.
		mess.setCaretPosition(mess.getText().length() - 1);
	}

	Frame frame = null;

	/**
	 * Method getFrame
	 * 
	 * 
	 * @return a Frame
	 * 
	 */
	public Frame getFrame() {
		// Walks up the parents to the first Frame and caches it; if none is found yet, null is
		// returned and the walk is tried again on the next call.
		if (frame != null) return frame;
		Component c = this;
		while ((c != null) && (!(c instanceof Frame)))
			c = c.getParent();
		if (c != null) frame = (Frame) c;
		return frame;
	}

	/**
	 * Поле builder
	 */
	protected static SAXBuilder builder = new SAXBuilder();
	/**
	 * Поле urlbase
	 */
	protected static String urlbase = null;

	static {
		// fetched error descriptions must not pull in external entities
		builder.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature(
				"http://xml.org/sax/features/external-parameter-entities", false);
		try {
			// If the bundle or key is missing, urlbase stays null and every lookup returns at
			// once.
			urlbase = ResourceBundle.getBundle(
					"gov.velvetro.controls.tools.dialogs.ErrorServletURL")
					.getString("err_servlet");
		} catch (MissingResourceException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Constructs WebMessageWindow
	 * 
	 * 
	 */
	public WebMessageWindow() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method jbInit
	 * 
	 * 
	 * @exception Exception
	 * 
	 */
	private void jbInit() throws Exception {
		this.setLayout(gridBagLayout1);
		mess.setText("Error messages:");
		mess.setForeground(Color.red);
		mess.setEditable(false);
		mess.setFont(new Font("Monospaced", Font.BOLD, 12));
		mess.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				mess_mouseClicked(e);
			}
		});
		// A gridwidth and gridheight of 0 equal GridBagConstraints.REMAINDER, so the scroll pane
		// takes the whole panel.
		this.add(jScrollPane1, new GridBagConstraints(0, 0, 0, 0, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		jScrollPane1.getViewport().add(mess, null);
	}

	/**
	 * Method showError
	 * 
	 * 
	 * @param parent
	 *            a Frame
	 * @param message
	 *            a String
	 * 
	 */
	public static void showError(Frame parent, String message) {
		// A message of "0", even with spaces around it, is treated as no error.
		if ((message == null) || (message.trim().equals("0"))) return;
		if (urlbase == null) return;
		// For the message "E12", this gives urlbase + "?short=E12&xml=true".
		StringBuffer query = new StringBuffer(urlbase);
		query.append("?short=");
		query.append(URLEncoder.encode(message));
		query.append("&xml=true");
		Document doc;
		try {
			doc = builder.build(new URL(query.toString()));
			showError(parent, doc);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Method showError
	 * 
	 * 
	 * @param parent
	 *            a Frame
	 * @param number
	 *            an int
	 * 
	 */
	public static void showError(Frame parent, int number) {
		if (number == 0) return;
		if (urlbase == null) return;
		StringBuffer query = new StringBuffer(urlbase);
		query.append("?num=");
		query.append(number);
		query.append("&xml=true");
		Document doc;
		try {
			doc = builder.build(new URL(query.toString()));
			showError(parent, doc);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Method showError
	 * 
	 * 
	 * @param parent
	 *            a Frame
	 * @param doc
	 *            a Document
	 * 
	 */
	public static void showError(Frame parent, Document doc) {
		if (doc == null) return;
		StringBuffer mess = new StringBuffer();
		// The reply's root element must have text, numText and verboseText children.
		mess.append(doc.getRootElement().getChild("text").getText());
		mess.append(" (");
		mess.append(doc.getRootElement().getChild("numText").getText());
		mess.append("):\n");
		mess.append(doc.getRootElement().getChild("verboseText").getText());
		JScrollPane pane = new JScrollPane();
		JTextArea area = new JTextArea();
		pane.getViewport().add(area);
		area.setText(mess.toString());
		area.setColumns(30);
		area.setEditable(false);
		// About 30 characters per row, capped at 10: 95 characters give 4 rows and 400 give 10;
		// longer text scrolls.
		int l = mess.length() / 30 + 1;
		if (l > 10) l = 10;
		area.setRows(l);
		area.setWrapStyleWord(true);
		area.setLineWrap(true);

		JOptionPane.showMessageDialog(parent, pane, "Error description",
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Method mess_mouseClicked
	 * 
	 * 
	 * @param e
	 *            a MouseEvent
	 * 
	 */
	void mess_mouseClicked(MouseEvent e) {
		// The click point is mapped to a character offset, and the word around it becomes the
		// lookup key.
		int offset = mess.viewToModel(e.getPoint());
		String str = getWord(mess.getText(), offset);
		if (str != null) showError(getFrame(), str);
	}

	/**
	 * Method getWord
	 * 
	 * 
	 * @param s
	 *            a String
	 * @param pos
	 *            an int
	 * 
	 * @return a String
	 * 
	 */
	public static String getWord(String s, int pos) {
		if ((s == null)||(s.length()<=pos)) return null;
		int ml = s.length();
		int mp = 0;
		if (pos >= ml) return null;
		// mp==start
		// ml==end
		char[] symb = new char[] { ' ', ',', '\t', ';', '\n', '.' };
		for (int i = 0; i < symb.length; i++) {
			int j1 = s.indexOf(symb[i], pos);
			if ((j1 != -1) && (j1 < ml)) ml = j1;
			int j2 = s.lastIndexOf(symb[i], pos);
			if ((j2 != -1) && (j2 > mp)) mp = j2;
		}
		// Example: "err 12, x" with pos 5 gives ml 6 (the comma) and mp 3 (the space), so after
		// the increment the result is "12". Clicking on a delimiter makes mp exceed ml and returns
		// null.
		if (mp != 0) mp++;
		if (mp > ml) return null;
		return s.substring(mp, ml);
	}
}
