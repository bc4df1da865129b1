/*
 * Defines integer codes for a multi-step beam preparation sequence: top-level state codes, finer
 * sub-state codes grouped by state, macro status codes, motor direction codes and two wait times.
 * State and sub-state codes reuse the same small numbers, so a value only has meaning together
 * with which of the two sets it was taken from. For example, BUNCH_BEAM and BUNCH_BEAM_PART_A are
 * both 0.
 */
package gov.velvetro.controls.applications.pbardebuncherbeamprep;

/** Constants for PbarDebuncherBeamPrep
 *
 */
public class PbarDebuncherBeamPrepConstants {

	// State constants
	public static final int BUNCH_BEAM = 0;
	/**
	 * State codes run consecutively from 0 to 16 with no gaps, each one above the previous.
	 */
	public static final int MOMENTUM_SCRAPE = 1;
	public static final int RETRACT_MOMENTUM_SCRAPER = 2;
	public static final int MOVE_BEAM_TO_FREQ = 3;
	public static final int UNBUNCH_BEAM = 4;
	public static final int HEAT_BEAM_V = 5;
	public static final int HEAT_BEAM_H = 6;
	public static final int RETRACT_V_SCRAPER = 7;
	public static final int RETRACT_H_SCRAPER = 8;
	public static final int RAMP_DRF2 = 9;
	public static final int CLOCK_EVENT = 10;
	/**
	 * These trailing-underscore states (11 to 13) are distinct from RETRACT_V_SCRAPER (7),
	 * RETRACT_H_SCRAPER (8) and RETRACT_MOMENTUM_SCRAPER (2), even though the names differ only by
	 * the final underscore.
	 */
	public static final int RETRACT_V_SCRAPER_ = 11;
	public static final int RETRACT_H_SCRAPER_ = 12;
	public static final int RETRACT_MOMENTUM_SCRAPER_ = 13;
	public static final int SET_DRF2 = 14;
	public static final int SET_DRF3 = 15;
	public static final int MOVE_HORIZONTAL_SCRAPER = 16;


	// Sub-state constants
	public static final int BUNCH_BEAM_PART_A = 0;
	/**
	 * Sub-state numbering continues across groups instead of restarting, so each sub-state code is
	 * unique among sub-states, and a group's COMPLETE code is one above its last part.
	 */
	public static final int BUNCH_BEAM_PART_B = 1;
	public static final int BUNCH_BEAM_PART_C = 2;
	public static final int BEAM_BUNCHING_COMPLETE = 3;

	public static final int MOMENTUM_SCRAPE_BEAM_PART_A = 4;
	public static final int MOMENTUM_SCRAPE_BEAM_PART_B = 5;
	public static final int MOMENTUM_SCRAPE_BEAM_PART_C = 6;
	public static final int MOMENTUM_SCRAPE_BEAM_COMPLETE = 7;

	public static final int RETRACT_MOMENTUM_SCRAPER_SUB_1 = 8;
	public static final int RETRACT_MOM_SCRAPER_COMPLETE = 9;

	public static final int MOVE_BEAM_SUB_1 = 10;
	public static final int MOVE_BEAM_COMPLETE = 11;

	public static final int UNBUNCH_THE_BEAM = 12;
	public static final int UNBUNCH_THE_BEAM_COMPLETE = 13;

	public static final int HEAT_BEAM_V_PART_B = 14;
	public static final int HEAT_BEAM_V_PART_BB = 15;
	public static final int HEAT_BEAM_V_PART_C = 16;

	public static final int HEAT_BEAM_V_PART_D = 17;
	public static final int HEAT_BEAM_V_PART_E = 18;
	public static final int HEAT_BEAM_V_PART_F = 19;
	public static final int HEAT_BEAM_V_PART_G = 20;
	public static final int HEAT_BEAM_V_COMPLETE = 21;

	public static final int HEAT_BEAM_H_PART_B = 22;
	public static final int HEAT_BEAM_H_PART_BB = 23;
	public static final int HEAT_BEAM_H_PART_C = 24;
	public static final int HEAT_BEAM_H_PART_D = 25;
	public static final int HEAT_BEAM_H_PART_E = 26;
	public static final int HEAT_BEAM_H_PART_F = 27;
	public static final int HEAT_BEAM_H_PART_G = 28;
	public static final int HEAT_BEAM_H_COMPLETE = 29;

	public static final int RETRACT_V_SCRAPER_SUB_1 = 30;
	public static final int RETRACT_V_SCRAPER_COMPLETE = 31;

	public static final int RETRACT_H_SCRAPER_SUB_1 = 32;
	public static final int RETRACT_H_SCRAPER_COMPLETE = 33;

	public static final int SET_DRF2_SUB_1 = 34;
	public static final int SET_DRF2_COMPLETE = 35;
	public static final int SET_DRF3_PART_A = 36;
	public static final int SET_DRF3_PART_B = 37;
	public static final int SET_DRF3_COMPLETE = 38;

	public static final int RAMPING_DRF2 = 39;
	/**
	 * Sub-state 40 is not assigned here, because RAMPING_DRF2_COMPLETE is 41, two above
	 * RAMPING_DRF2.
	 */
	public static final int RAMPING_DRF2_COMPLETE = 41;

	public static final int CLOCK_EVENT_D_IBEAM_VALUE = 42;
	public static final int BEGIN_CLOCK_EVENT = 43;
	public static final int CLOCK_EVENT_ON = 44;
	public static final int CLOCK_EVENT_COMPLETE = 45;

	public static final int MOVE_HORIZONTAL_SCRAPER_COMPLETE = 46;


	// Macros
	public static final int D_R3LLFR_OK = 1;
	/**
	 * Macro codes start at 1, so a value of 0 matches none of them.
	 */
	public static final int D_R3LLAM_OK = 2;
	public static final int D_R3LLAS_OK = 3;

	// motion types
	public static final int POSITIVE_MOTOR_MOTION = 1;
	/**
	 * Motion codes also start at 1, so 0 is neither direction.
	 */
	public static final int NEGATIVE_MOTOR_MOTION = 2;

	// Wait times
	public static final double WAIT_TIME_FOR_MILLIMETERS_SLOW = 3000;
	/**
	 * Both wait times are doubles, and the slow value is 15 times the fast one (3000 / 200).
	 */
	public static final double WAIT_TIME_FOR_MILLIMETERS_FAST = 200;

	@Override
	public String toString() {
		// Gives the same class-name, '@' and hexadecimal hash-code form as Object's default
		// toString.
		return getClass().getName() + '@' + Integer.toHexString(hashCode());
	}

}
