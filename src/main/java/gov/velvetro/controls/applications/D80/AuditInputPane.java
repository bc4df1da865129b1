/*
 * Time-range input pane whose start time begins one hour before now. It returns the start for
 * index 1 and the end for index 2, both formatted as "yyyy-MM-dd HH:mm:ss".
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.daq.security.MyT1T2Panel;

import java.text.SimpleDateFormat;
import java.util.Date;

class AuditInputPane extends MyT1T2Panel implements InputPaneInterface{
	private static final long serialVersionUID = 1L;

	public AuditInputPane() {
		super();
		// 3600000 ms is one hour.
		super.setT1(new Date(System.currentTimeMillis() - 3600000));
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.applications.D80.InputPaneInterface#getInputCount()
	 */
	public int getInputCount() {
		return 2;
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.applications.D80.InputPaneInterface#getInput(int)
	 */
	public String getInput(int index) {
		String str = "";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (index == 1){						//between t1&t2
			return formatter.format(super.getT1());
		}
		else if (index ==2)
			return formatter.format(super.getT2());
		// Any index other than 1 or 2 returns the empty string.
		return str;
	}
}
