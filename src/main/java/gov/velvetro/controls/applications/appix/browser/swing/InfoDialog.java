/*
 * Shows a modal dialog with an application's description page, loaded into a SimpleBrowser. The
 * page URL joins the appix.server and appix.description.path properties into one MessageFormat
 * pattern, with the application name as argument {0}. The constructor only starts loading. The
 * dialog is sized, titled and shown once the text pane reports a "page" property change. The owner
 * frame shows a wait cursor while this runs.
 */
package gov.velvetro.controls.applications.appix.browser.swing;

import gov.velvetro.controls.applications.appix.browser.Constants;
import gov.velvetro.controls.framework.JControlsMessageBox;
import gov.velvetro.controls.framework.helpers.GUIPersistencyManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.text.Document;

public class InfoDialog extends JDialog
	implements Constants, PropertyChangeListener
{
	private static final long serialVersionUID = 1L;

	private SimpleBrowser textPane = new SimpleBrowser();
	private JScrollPane scroll = new JScrollPane(textPane);

	/**
	 * No reference is kept. The dialog is reached only through the property listener it registers
	 * on its text pane.
	 */
	public static void showInfo(JFrame owner, String applicationName, Properties properties)
	{ new InfoDialog(applicationName, properties, owner); }

	private InfoDialog(String applicationName, Properties properties, JFrame frame)
	{
		super(frame, "Application Description", true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	
		textPane.addPropertyChangeListener("page", this);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(scroll, BorderLayout.CENTER);
		// Because the joined string is a pattern, braces and single quotes in either property are
		// read as MessageFormat syntax.
		String url = MessageFormat.format(properties.getProperty("appix.server") +
			properties.getProperty("appix.description.path"), applicationName);
		try {
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			textPane.setPage(url);
		} catch (Exception e) {
			frame.setCursor(Cursor.getDefaultCursor());
			JControlsMessageBox.showError(e);
			dispose();
		}
	}

	public void propertyChange(PropertyChangeEvent event) 
	{
		int maxWidth = textPane.getPreferredSize().width;
		// Width is capped at 600 pixels and height is fixed at 500, so a page wanting 800 pixels
		// gets a 600 by 500 scroll area.
		if (maxWidth > 600) maxWidth = 600;
		scroll.setPreferredSize(new Dimension(maxWidth, 500));
		pack();
		setLocation(GUIPersistencyManager.getDefaultLocation(this));
		// The document's title property, such as an HTML title, replaces the default title,
		// wrapped in curly quotes.
		Object title = textPane.getDocument().getProperty(Document.TitleProperty);
		if (title != null)
			setTitle("\u201c" + title.toString() + "\u201d Description");
		setVisible(true);
		// The dialog is modal, so setVisible blocks until it closes, and only then is the owner's
		// cursor reset.
		getOwner().setCursor(Cursor.getDefaultCursor());
	}
}
