/*
 * Turns the scopes checked in a ResetBox window into Qpm.lowbetaQpm.resetQpm calls. A single
 * argument names a whole house; two arguments name one house and one circuit.
 */
package gov.velvetro.controls.applications.lbqpm;

public class QpmReset extends ResetBox {

	private static final long serialVersionUID = 1L;

	public QpmReset(int house, int circuit) {
		super(house, circuit, "QPM Reset");
	}

	public QpmReset() {
		super("Qpm Reset");
	}

	public void send() {
		// Each check is independent, so ticking both all and B0 House resets house 0 twice.
		if (all.isSelected()) {
			Qpm.lowbetaQpm.resetQpm(0);
			Qpm.lowbetaQpm.resetQpm(1);
		}
		if (b0House.isSelected()) {
			Qpm.lowbetaQpm.resetQpm(0);
		}
		if (d0House.isSelected()) {
			Qpm.lowbetaQpm.resetQpm(1);
		}
		if (thisHouse.isSelected()) {
			Qpm.lowbetaQpm.resetQpm(Qpm.lowbetaQpm.getHouse());
		}
		if (current.isSelected()) {
			Qpm.lowbetaQpm.resetQpm(Qpm.lowbetaQpm.getHouse(), Qpm.lowbetaQpm.getCircuit());
		}

		for (int i = 0; i < box.length; i++)
			if (box[i].isSelected()) {
				// The boxes are ordered four per house, so box 5 (DB) gives house 5/4 = 1 and
				// circuit 5%4 = 1.
				Qpm.lowbetaQpm.resetQpm(i / 4, i % 4);
			}
	}
}
