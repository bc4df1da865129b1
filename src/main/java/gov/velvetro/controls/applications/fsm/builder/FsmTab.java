package gov.velvetro.controls.applications.fsm.builder;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Tab header: the title and a close button. The close button calls the action with the String
 * "TabClosed:" followed by the tab's key as the event source.
 */
@SuppressWarnings("serial")
public class FsmTab extends JPanel
{
	private final String key;
	private final AbstractAction action;

	public FsmTab(String key, String title, AbstractAction action)
	{
		// Zero gaps keep the title and the button flush in one row.
		super(new FlowLayout(FlowLayout.LEADING, 0, 0));
		this.key = key;
		this.action = action;
		setOpaque(false);

		JLabel label = new JLabel(title);
		label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		add(label);

		JButton close = new JButton("x");
		close.setPreferredSize(new Dimension(17, 17));
		close.setMargin(new java.awt.Insets(0, 0, 0, 0));
		close.setToolTipText("Close this tab");
		close.setFocusable(false);
		close.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (FsmTab.this.action != null)
					FsmTab.this.action.actionPerformed(new ActionEvent("TabClosed:" + FsmTab.this.key, 0, null));
			}
		});
		add(close);
		setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
	}
}
