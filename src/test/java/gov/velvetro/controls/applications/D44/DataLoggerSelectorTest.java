package gov.velvetro.controls.applications.D44;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class DataLoggerSelectorTest {

	/** A logger chosen before the list holds it is selected once setItems brings it, over an earlier choice. */
	@Test
	public void pendingChoiceIsSelectedWhenItArrives() {
		DataLoggerSelector s = new DataLoggerSelector();
		s.setItems(Arrays.asList("Backup", "Linac"));
		s.setSelectedItem("Linac");
		s.setSelectedItem("Booster");
		s.setItems(Arrays.asList("Backup", "Booster", "Linac"));
		assertEquals("Booster", s.getSelectedItem());
	}
}
