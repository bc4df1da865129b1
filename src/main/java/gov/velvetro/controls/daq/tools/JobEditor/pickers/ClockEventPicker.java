/*
 * Panel that edits a ClockEvent through three labelled fields in a two-column GridBagLayout: event
 * number, event type and delay in milliseconds. getComponentValue assembles a ClockEvent
 * ObjectSpec from the fields, and setComponentValue(Object) copies an existing ClockEvent back
 * into them.
 */
package gov.velvetro.controls.daq.tools.JobEditor.pickers;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;
import gov.velvetro.controls.tools.dialogs.PositiveNumberField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ClockEventPicker extends JPanel implements ObjectBuilderComponent, ActionListener
{
	private static final long serialVersionUID = 1L;

	ClockEventNumberPicker clockNoComponent = new ClockEventNumberPicker();
	PositiveNumberField delayComponent = new PositiveNumberField(10);
	JComboBox typeComponent = new JComboBox(new String[]
	{ "Hard Event", "Soft Event", "Hard Event With Substitution" });
	GridBagLayout layout = new GridBagLayout();

	public ClockEventPicker()
	{
		// One constraints object is mutated and reused, which works because
		// GridBagLayout.setConstraints stores a copy; labels go right-aligned in column 0, fields
		// fill column 1.
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 1), 0, 0);
		setLayout(layout);

		JLabel label1 = new JLabel("Clock Event#");
		layout.setConstraints(label1, gbc);
		add(label1);

		JLabel label2 = new JLabel("Event Type");
		gbc.gridy = 1;
		layout.setConstraints(label2, gbc);
		add(label2);

		JLabel label3 = new JLabel("Delay (ms)");
		gbc.gridy = 2;
		layout.setConstraints(label3, gbc);
		add(label3);

		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		layout.setConstraints(clockNoComponent, gbc);
		add(clockNoComponent);

		gbc.gridy = 1;
		layout.setConstraints(typeComponent, gbc);
		add(typeComponent);

		gbc.gridy = 2;
		layout.setConstraints(delayComponent, gbc);
		add(delayComponent);

		typeComponent.addActionListener(this);
		clockNoComponent.grabFocus();
	}

	public void actionPerformed(ActionEvent actionEvent)
	{
	}

	public void setComponentValue(ObjectSpec objectSpec)
	{
	}

	public ObjectSpec getComponentValue()
	{
		int selected = typeComponent.getSelectedIndex();

		// Arguments are added in order: clock number, a boolean false only for Soft Event, the
		// delay text as a long, and a boolean true only for the substitution type; a null number
		// spec from the picker is added as is.
		ObjectSpec clockEventSpec = new ObjectSpec(ClockEvent.class);
		clockEventSpec.addObjectSpec(clockNoComponent.getComponentValue());
		clockEventSpec.addObjectSpec(new ObjectSpec(Boolean.TYPE, selected == 1 ? "false" : "true"));
		clockEventSpec.addObjectSpec(new ObjectSpec(Long.TYPE, delayComponent.getText()));
		clockEventSpec.addObjectSpec(new ObjectSpec(Boolean.TYPE, selected == 2 ? "true" : "false"));
		return clockEventSpec;
	}

	public boolean setComponentValue(java.lang.Object componentValue)
	{
		try
		{
			// A value that is null or not a ClockEvent makes the method return false; fields set
			// before a later failure keep their new values.
			ClockEvent ce = (ClockEvent) componentValue;
			clockNoComponent.setClockEventNumber(ce.getClockEventNumber());
			delayComponent.setValue(ce.getDelay());
			int typeSelection = 0;
			// A soft event maps to index 1 even if it can substitute; only non-soft events reach
			// the substitution check.
			if (ce.isSoftClockEvent())
				typeSelection = 1;
			else
			{
				if (ce.canSubstitute())
					typeSelection = 2;
			}
			typeComponent.setSelectedIndex(typeSelection);
			return true;
		} catch (Exception e)
		{
			return false;
		}
	}
}
