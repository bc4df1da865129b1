/*
 * A panel with a scrolling, read-only, monospaced text area that holds the application
 * description. The text comes from the descriptor's own write() output, captured in a
 * StringWriter. A null descriptor shows a fixed message instead.
 */
package gov.velvetro.controls.framework.dialogs;

import gov.velvetro.controls.framework.helpers.AppDescriptorImpl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Read-only view of the application description: one "Label: value" line per field, as
 * AppDescriptorImpl.write() gives them.
 */
public class AppPropertiesPanel extends JPanel {

	private final JTextArea text = new JTextArea();

	public AppPropertiesPanel(AppDescriptorImpl appDescriptor) {
		super(new BorderLayout());
		setBorder(new EmptyBorder(6, 6, 6, 6));

		if (appDescriptor == null) {
			text.setText("No application description available");
		}
		else {
			StringWriter sw = new StringWriter();
			// Capturing the output in memory lets the same write() routine fill the text area.
			appDescriptor.write(new PrintWriter(sw));
			text.setText(sw.toString());
		}
		text.setEditable(false);
		text.setFont(new Font("Monospaced", Font.PLAIN, 12));
		// Putting the caret back at 0 keeps the scroll pane at the top of long text.
		text.setCaretPosition(0);

		JScrollPane scroll = new JScrollPane(text);
		scroll.setPreferredSize(new Dimension(480, 240));
		add(scroll, BorderLayout.CENTER);
	}
}
