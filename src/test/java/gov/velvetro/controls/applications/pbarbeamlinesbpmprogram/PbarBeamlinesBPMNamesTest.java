package gov.velvetro.controls.applications.pbarbeamlinesbpmprogram;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PbarBeamlinesBPMNamesTest {

	/** Each name of a beamline's merged BPM list stands in the plane list its first letter names. */
	@Test
	public void mergedListAgreesWithPlaneLists() {
		for (int beamline = 0; beamline < 4; beamline++) {
			PbarBeamlinesBPMNames names = new PbarBeamlinesBPMNames(beamline);
			List<String> horizontal = Arrays.asList(names.getHorizontalBPMs());
			List<String> vertical = Arrays.asList(names.getVerticalBPMs());
			for (String bpm : names.getAllBeamLineBPMs()) {
				List<String> plane = bpm.charAt(0) == 'H' ? horizontal : vertical;
				assertTrue(names.getBeamlineName(beamline) + " " + bpm, plane.contains(bpm));
			}
		}
	}
}
