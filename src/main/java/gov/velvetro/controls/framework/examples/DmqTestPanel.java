package gov.velvetro.controls.framework.examples;

import gov.velvetro.controls.framework.helpers.DmqSupport;

import javax.swing.JLabel;

/**
 * The DAE test panel for applications that reach data through DMQ: it also shows the DAQ client
 * that the framework's DMQ support holds.
 */
public class DmqTestPanel extends DAETestPanel
{
	private final JLabel clientLabel = new JLabel();

	public DmqTestPanel()
	{
		super();
		infoPanel.add(new JLabel("DAQ client:"));
		infoPanel.add(clientLabel);
		refresh();
	}

	@Override
	protected void refresh()
	{
		super.refresh();
		// Called by the superclass constructor before this class's fields are set.
		if (clientLabel == null)
			return;
		if (daeSupport instanceof DmqSupport)
			clientLabel.setText(String.valueOf(((DmqSupport) daeSupport).getDaqClient()));
		else
			clientLabel.setText("no DMQ support");
	}
}
