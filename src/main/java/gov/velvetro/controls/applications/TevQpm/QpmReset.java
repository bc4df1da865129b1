/*
 * Reset dialog whose send issues QPM resets for the inherited choices: all, the current house, or
 * any of 24 boxes.
 */
package gov.velvetro.controls.applications.TevQpm;

public class QpmReset extends ResetBox
{
	private static final long serialVersionUID = 1L;

	public QpmReset(int circuit) {
		super( circuit, "QPM Reset");
		super.setSize(220,300);
		validate();	
	}
	public QpmReset() {
		super("Qpm Reset");
		super.setSize(220,300);
	   validate();	
	}

	
	/**
	 * The checks are independent, so one call may send several resets.
	 */
	public void send(){
		
		 if(all.isSelected())Qpm.tevQpm.resetQpm();
		 if(current.isSelected())Qpm.tevQpm.resetQpm(Qpm.tevQpm.getHouse());
		 for(int i = 0; i < 24; i++)
			 if(checkBox[i].isSelected())Qpm.tevQpm.resetQpm(i);		
	}
	
	
}
