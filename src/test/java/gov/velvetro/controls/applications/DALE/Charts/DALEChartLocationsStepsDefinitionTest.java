package gov.velvetro.controls.applications.DALE.Charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import gov.velvetro.controls.applications.DALE.DALELocation;
import gov.velvetro.controls.applications.DALE.DALEMachine;

public class DALEChartLocationsStepsDefinitionTest {

	/** An axis coordinate is labelled with the machine location whose span [position, next position) holds it. */
	@Test
	public void labelsCoordinatesWithLocations() {
		DALEMachine machine = new DALEMachine();
		machine.setLocations(new DALELocation[] { location("A0", 0.0), location("B11", 10.0), location("C48", 25.0) });
		DALEChartLocationsStepsDefinition steps = new DALEChartLocationsStepsDefinition(machine);

		assertEquals("A0", steps.computeLabel(5.0));
		assertEquals("B11", steps.computeLabel(10.0));
		assertEquals("B11", steps.computeLabel(24.9));
		assertNull(steps.computeLabel(-1.0));
	}

	private static DALELocation location(String name, double position) {
		DALELocation l = new DALELocation();
		l.setName(name);
		l.setPosition(position);
		return l;
	}
}
