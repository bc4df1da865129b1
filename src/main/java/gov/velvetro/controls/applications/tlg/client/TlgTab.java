package gov.velvetro.controls.applications.tlg.client;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Tab header of a dependant tab: its title and a small close button. The button sends
 * "TabClose:" + key through the action, and the edit panel then removes the tab by its key.
 */
public class TlgTab extends JPanel
{
	public TlgTab(final String key, String title, final AbstractAction onClick)
	{
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		setOpaque(false);
		add(new JLabel(title));
		JButton close = new JButton("x");
		close.setMargin(new Insets(0, 2, 0, 2));
		close.setFocusable(false);
		close.setToolTipText("Close " + title);
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (onClick != null)
					onClick.actionPerformed(new ActionEvent("TabClose:" + key, 0, ""));
			}
		});
		add(close);
	}
}
