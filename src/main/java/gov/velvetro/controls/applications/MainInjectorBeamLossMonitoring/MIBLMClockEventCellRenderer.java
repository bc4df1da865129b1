/*
 * Renders list cells for clock events, showing the number in hex and a tooltip that adds the
 * uppercased description after the superclass's setup.
 */
package gov.velvetro.controls.applications.MainInjectorBeamLossMonitoring;

import gov.velvetro.controls.daq.events.ClockEvent;

import java.awt.Component;

import javax.swing.JList;

class MIBLMClockEventCellRenderer extends MIBLMGenericCellRenderer{
	private static final long serialVersionUID = 1L;

	public MIBLMClockEventCellRenderer(){
		super();
	}
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus){

		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		// A null value leaves the superclass's text unchanged; any non-null value must be a
		// ClockEvent, or the cast throws.
		if(value != null){
			ClockEvent event = (ClockEvent)value;
			setText(String.format("%1$X",event.getClockEventNumber()));
			setToolTipText(String.format("%1$X (%2$S)", event.getClockEventNumber(),event.getClockEventDescription()));
		}
		return this;
	}
}
