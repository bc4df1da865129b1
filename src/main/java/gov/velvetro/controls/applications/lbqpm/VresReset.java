/*
 * A ResetBox titled "Vres Reset" whose send() calls resetVres for every selected choice; the
 * choices are not exclusive, so overlapping selections send the same reset twice.
 */
package gov.velvetro.controls.applications.lbqpm;

public class VresReset extends ResetBox {
	
	private static final long serialVersionUID = 1L;

	public VresReset () 
	{
		super("Vres Reset");
	}
	
	@Override
	public void send() {
		if (all.isSelected()) {
			Qpm.lowbetaQpm.resetVres(0);
			Qpm.lowbetaQpm.resetVres(1);
		}
		if (b0House.isSelected()) {
			Qpm.lowbetaQpm.resetVres(0);
		}
		if (d0House.isSelected()) {
			Qpm.lowbetaQpm.resetVres(1);
		}
		if (current.isSelected()) {
			Qpm.lowbetaQpm.resetVres(Qpm.lowbetaQpm.getHouse(), Qpm.lowbetaQpm.getCircuit());
		}
		if (thisHouse.isSelected()) {
			Qpm.lowbetaQpm.resetVres(Qpm.lowbetaQpm.getHouse());
		}
		// Checkbox i maps to group i/4 and index i%4, for example box 6 becomes resetVres(1, 2).
		for (int i=0; i<box.length; i++) {
			if (box[i].isSelected()) {
				Qpm.lowbetaQpm.resetVres(i/4,i%4);
			}
		}
	}
}
