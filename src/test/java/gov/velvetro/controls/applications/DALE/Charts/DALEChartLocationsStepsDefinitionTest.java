/*
 * Checks how DALE charts place data along the machine. Location labels come from
 * DALEChartLocationsStepsDefinition, and a chart without surveys uses the default number of
 * divisions. A clockwise survey's distance is the wheel revolutions times the circumference,
 * counted back from the start location. When that distance carries it past the first location, it
 * wraps around from the last one. The loss history and projection charts must find the survey's
 * loss at that wrapped position.
 */
package gov.velvetro.controls.applications.DALE.Charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.Test;

import gov.velvetro.controls.applications.DALE.DALEConfiguration;
import gov.velvetro.controls.applications.DALE.DALEEntry;
import gov.velvetro.controls.applications.DALE.DALELocation;
import gov.velvetro.controls.applications.DALE.DALEMachine;
import gov.velvetro.controls.applications.DALE.DALESurvey;

public class DALEChartLocationsStepsDefinitionTest {

	/** An axis coordinate is labelled with the machine location whose span [position, next position) holds it. */
	@Test
	public void labelsCoordinatesWithLocations() {
		DALEMachine machine = new DALEMachine();
		// These positions give the spans [0, 10), [10, 25) and [25, onward).
		machine.setLocations(new DALELocation[] { location("A0", 0.0), location("B11", 10.0), location("C48", 25.0) });
		DALEChartLocationsStepsDefinition steps = new DALEChartLocationsStepsDefinition(machine);

		assertEquals("A0", steps.computeLabel(5.0));
		// Exactly 10.0 gives B11, so a span includes its lower bound.
		assertEquals("B11", steps.computeLabel(10.0));
		assertEquals("B11", steps.computeLabel(24.9));
		// A coordinate below the first location has no span and gets no label.
		assertNull(steps.computeLabel(-1.0));
	}

	/** A location axis on a chart that has no surveys yet falls back to 5 divisions. */
	@Test
	public void chartWithoutSurveysHasFiveDivisions() {
		DALETemperatureChart chart = new DALETemperatureChart(false);
		assertEquals(5, ((DALEChartLocationsStepsDefinition) chart.getXScale().getStepsDefinition()).getDivisions());
	}

	/** A clockwise survey that passes the machine's first location goes on from its last one. */
	@Test
	public void wrapsClockwiseSurveyPastMinimumToFarEnd() {
		DALEMachine machine = new DALEMachine();
		machine.setLocations(new DALELocation[] { location("A0", 0.0), location("F49", 1000.0) });
		DALEConfiguration configuration = new DALEConfiguration();
		configuration.setWheelCircumfrence(4.0);
		DALEEntry entry = new DALEEntry();
		// 50 revolutions of a 4.0 wheel give a travelled distance of 200.
		entry.setWheelRevolution(50);
		entry.setTemperature(20.0);
		DALESurvey survey = new DALESurvey();
		survey.setMachine(machine);
		survey.setConfiguration(configuration);
		survey.setStartLocation(location("B1", 100.0));
		survey.setIsCounterClockwise(false);
		survey.setEntries(new DALEEntry[] { entry });
		DALETemperatureChart chart = new DALETemperatureChart(false);
		chart.setSurvey(survey);

		// Clockwise from 100, the survey reaches 100 - 200 = -100, which lies before A0 at 0. It
		// therefore continues back from F49: 1000 - 100 = 900.
		assertEquals(900.0, chart.getRenderer().getDataSource().getDataSet(0).getX(0), 1e-9);
	}

	/** The loss history and projection of a clockwise survey count back from the start, as the loss chart does. */
	@Test
	public void historyFindsClockwiseSurveyLossAtItsPosition() {
		// Without a display, assumeFalse marks the test as skipped rather than failed.
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		DALEMachine machine = new DALEMachine();
		machine.setLocations(new DALELocation[] { location("A0", 0.0), location("F49", 1000.0) });
		DALEConfiguration configuration = new DALEConfiguration();
		configuration.setWheelCircumfrence(4.0);
		// With a loss calibration of 1.0, the 7 counts per second are expected to appear unchanged
		// as 7.0.
		configuration.setLossCalibration(1.0);
		DALEEntry entry = new DALEEntry();
		entry.setWheelRevolution(50);
		entry.setLossCountsPerSecond(7);
		DALESurvey survey = new DALESurvey();
		survey.setMachine(machine);
		survey.setConfiguration(configuration);
		survey.setStartLocation(location("B1", 100.0));
		survey.setIsCounterClockwise(false);
		survey.setDate(new java.sql.Timestamp(0));
		survey.setEntries(new DALEEntry[] { entry });
		// 900.0 is the wrapped position worked out in the previous test, where this survey's
		// single entry lands.
		DALELocationLossHistoryChart chart = new DALELocationLossHistoryChart(false, 900.0, 3.0);
		chart.setSurvey(survey);

		assertEquals(7.0, chart.getRenderer().getDataSource().getDataSet(0).getY(0), 1e-9);

		// The beam-disabled date and the entry's date are both set to the survey's date before the
		// projection chart is built.
		survey.setBeamDisabledDate(survey.getDate());
		entry.setDate(survey.getDate());
		DALELocationLossProjectionChart projection = new DALELocationLossProjectionChart(false, 900.0, 3.0, 1000L);
		projection.setSurvey(survey);

		assertEquals(7.0, projection.getRenderer().getDataSource().getDataSet(0).getY(0), 1e-9);
	}

	/**
	 * Sets only a name and a position, the two values the tests here need from a location.
	 */
	private static DALELocation location(String name, double position) {
		DALELocation l = new DALELocation();
		l.setName(name);
		l.setPosition(position);
		return l;
	}
}
