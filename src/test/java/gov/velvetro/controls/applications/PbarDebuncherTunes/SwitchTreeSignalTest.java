package gov.velvetro.controls.applications.PbarDebuncherTunes;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

public class SwitchTreeSignalTest {

	/**
	 * DH1-SCH uses D:S6D117, A:S8A115 and A:S41SB3; DH3-SCH uses D:S6D126, D:S8D125 and A:S41SB3.
	 * After the change only the switches of DH3-SCH are set by an "All" setting.
	 */
	@Test
	public void anotherSignalKeepsOnlyItsOwnSwitches() {
		SwitchTree tree = new SwitchTree("DH1-SCH");
		tree.setSignal("DH3-SCH");
		assertEquals(new TreeSet<String>(Arrays.asList("D:S6D126", "D:S8D125", "A:S41SB3")),
				new TreeSet<String>(Arrays.asList(tree.swNames)));
	}
}
