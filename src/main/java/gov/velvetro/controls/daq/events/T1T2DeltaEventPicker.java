/*
 * Swing panel wrapping a T1T2Panel that converts between the panel's start time, stop time and
 * interval and a DeltaTimeEvent. getComponentValue describes the event as an ObjectSpec, and
 * setComponentValue(Object) loads one into the panel.
 */
package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;
import gov.velvetro.controls.daq.tools.ObjectBuilder.T1T2Panel;

import javax.swing.JPanel;

/** Enter T1, T2 and define delta rate between */

class T1T2DeltaEventPicker extends JPanel implements ObjectBuilderComponent {
	
	private static final long serialVersionUID = 1L;
	
	T1T2Panel t1t2;
	
	public T1T2DeltaEventPicker() {
		t1t2  = new T1T2Panel();
		add(t1t2);		
	}
	
	public void setComponentValue(ObjectSpec spec) {
	}
	
	public ObjectSpec getComponentValue() {
		try {
			// Nested specs are added in the order start Date, stop Date, Long interval, and each
			// Date is specified from the toString of the panel time.
			ObjectSpec objSpec = new ObjectSpec("gov.velvetro.controls.daq.events.DeltaTimeEvent");
			ObjectSpec startT = new ObjectSpec("java.util.Date");
			startT.addObjectSpec(new ObjectSpec("java.lang.String",t1t2.getT1().toString()));	
			objSpec.addObjectSpec(startT);		
			ObjectSpec stopT = new ObjectSpec("java.util.Date");
			stopT.addObjectSpec(new ObjectSpec("java.lang.String",t1t2.getT2().toString()));	
			objSpec.addObjectSpec(stopT);
			ObjectSpec repeatR = new ObjectSpec("java.lang.Long");
			repeatR.addObjectSpec(new ObjectSpec(t1t2.getInterval()));
			objSpec.addObjectSpec(repeatR);
			
			return (objSpec);
			
		}catch(Exception e) {
			// Any failure while building the spec is printed, and the method returns null.
			System.out.println("gov.velvetro.controls.daq.events.DeltaTimeEvent "+e);
			return null;
		}
	}

	public boolean setComponentValue(Object newValue) {
		// Any argument that is not a DeltaTimeEvent throws ClassCastException; when either time is
		// null the panel is left unchanged and false is returned.
		DeltaTimeEvent DTEvt = (DeltaTimeEvent)newValue;
		
		if (DTEvt.getStartTime()!= null && DTEvt.getStopTime() != null) {
			t1t2.setInterval(DTEvt.getRepeatRate());
			t1t2.setT1(DTEvt.getStartTime());
			System.out.println("t1 = "+DTEvt.getStartTime());
			t1t2.setT2(DTEvt.getStopTime());
			System.out.println("t2 = "+DTEvt.getStopTime());
		}
		else {
			return false;
		}
		
		return true;
	}

}
