package gov.velvetro.controls.applications.pbarglobalhealth;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.BitSet;
import javax.swing.JLabel;

public final class PbarGlobalHealth extends JControlsFrame implements ReadingCallback, MouseListener, ActionListener, MouseMotionListener, DataEventObserver
{
	//Class Bugs
	private static boolean classBugs = false;
	
	/**
	 * While false, checkBPMs only logs and leaves every label color unchanged.
	 */
	private boolean checkLastFourBeamPasses = false;
	
	
	/**
	 * Row i holds the four readings of the device named at bpmNames[i] in checkBPMs, so both
	 * orders must change together.
	 */
	private double[][] BPMValues = new double[7][4];  // Array to hold the done values of the BPMs. Order is P1, P2, AP1, AP2 F27 horizontal, AP2 F27 vertical, AP2 AP50 horizontal, AP2 AP50 vertical.
	/**
	 * Element 0 is read as M:TR105B and compared against 2.0. It stays null until assigned, so
	 * checkBPMs needs it set before running the checks or the debug loop.
	 */
	private double[] event80DeviceValues = null;
	/**
	 * Custom green used for the no-trouble state, set in place of Color.GREEN.
	 */
	private Color myGreenColor = new Color (0, 153, 9); 
	
	//For the error indicators
	private JLabel P1 = null;
	private JLabel P2 = null;
	private JLabel AP1 = null;
	private JLabel AP2_F27 = null;
	private JLabel AP2_AP50 = null;
	
	/**
	 * Error bits read by checkBPMs are 23 for P1, 24 for P2, 25 for AP1, 19 and 20 for AP2 F27
	 * horizontal and vertical, and 21 and 22 for AP2 AP50 horizontal and vertical.
	 */
	private BitSet event80DataReturnedError = null;
	
		
	/**
	 * Marks each beamline label red or green. A BPM counts as trouble when its four readings are
	 * identical and nonzero, or when its ACNET error bit is set while M:TR105B is above 2.0.
	 * Nothing but status output happens unless checkLastFourBeamPasses is true.
	 */
	private void checkBPMs()
	{
		// This status line is always shown, while the matching publishMessage and console output
		// appear only with classBugs on.
		displaySomeStatus("Time: " + timeStamper() + " checkBPMs()");
		if (classBugs == true)
		{
			publishMessage("Time: " + timeStamper() + " checkBPMs()");
		}
		
		if (classBugs == true)
		{
			System.out.println("Time: " + timeStamper() + " checkBPMs()");
		}
		
		// Index order must match the rows of BPMValues; the status messages name the same devices
		// by hand.
		String[] bpmNames = new String[7];
		bpmNames[0] = "I:VP701";
		bpmNames[1] = "I:HPF11";
		bpmNames[2] = "M:BPH105";
		bpmNames[3] = "D:BPM705";
		bpmNames[4] = "D:BPM706";
		bpmNames[5] = "D:BPM716";
		bpmNames[6] = "D:BPM718";
		
		boolean trouble = false;
		
		// Debug only. It reads event80DeviceValues[0], so with classBugs on, a null array fails
		// here even when the checks are off.
		for (int i = 0; i < 7; i++)
		{
			for (int j = 0; j < 4; j++)
			{
				if (classBugs == true)
				{
					System.out.println("Time: " + timeStamper() + " BPM Name: " + bpmNames[i] + " Value[ " + i + " ][ " + j + " ] = " + BPMValues[i][j] + " event80DeviceValues[ M_TR105B ] = " + event80DeviceValues[0]);
				}
			}
		}
		double result = 0.0;
		
		//The checks below only run when checkLastFourBeamPasses is set
		if (checkLastFourBeamPasses == true)
		{
			if (classBugs == true)
			{
				System.out.println("Time: " + timeStamper() + " checkLastFourBeamPasses == 4");
			}
			// Four equal readings are treated as stuck. For example, 1.5 four times sums to 6.0,
			// and 6.0 / 4.0 == 1.5 for each, so P1 goes red. All zeros sum to 0.0 and are skipped.
			// Equality is exact, so readings that differ by any amount pass.
			result = BPMValues[0][0] + BPMValues[0][1] + BPMValues[0][2] + BPMValues[0][3];
			//This checks if the four P1 values are all the same, but not 0.0
			if ((result != 0.0) && (((result / 4.0) == BPMValues[0][0]) && ((result / 4.0) == BPMValues[0][1]) && ((result / 4.0) == BPMValues[0][2]) && ((result / 4.0) == BPMValues[0][3])))
			{					
				trouble = true;
				displaySomeStatus("Time: " + timeStamper() + " P1 Beamline BPM ( I:VP701 ) values are the same, but not equal to 0.0");
				if (classBugs == true)
				{
					publishMessage("Time: " + timeStamper() + " P1 Beamline BPM ( I:VP701 ) values are the same, but not equal to 0.0");
				}
			}
			if (event80DataReturnedError.get(23) == true)
			{
				// With M:TR105B at or below 2.0, the error is ignored and bit 23 stays set, so it
				// is checked again on the next call.
				if (event80DeviceValues[0] > 2.0)
				{
					displaySomeStatus("Time: " + timeStamper() + " P1 Beamline BPM ( I:VP701 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					if (classBugs == true)
					{
						publishMessage("Time: " + timeStamper() + " P1 Beamline BPM ( I:VP701 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					}
					trouble = true;
					// Clearing happens only after reporting, so one error bit turns the label red
					// for a single call unless the bit is set again.
					event80DataReturnedError.clear(23);
				}
			}
			// trouble is shared by every BPM, so it is reset to false after each label is colored;
			// otherwise one failure would turn every later label red.
			if (trouble == false)
			{
				P1.setForeground(myGreenColor);
			}
			if (trouble == true)
			{
				P1.setForeground(Color.RED);
				trouble = false;
			}
			
			result = 0.0;
			
			result = BPMValues[1][0] + BPMValues[1][1] + BPMValues[1][2] + BPMValues[1][3];
			
			//This checks if the four P2 values are all the same, but not 0.0
			if ((result != 0.0) && (((result / 4.0) == BPMValues[1][0]) && ((result / 4.0) == BPMValues[1][1]) && ((result / 4.0) == BPMValues[1][2]) && ((result / 4.0) == BPMValues[1][3])))
			{					
				trouble = true;
				displaySomeStatus("Time: " + timeStamper() + " P2 Beamline BPM ( I:HPF11 ) values are the same, but not equal to 0.0");
				if (classBugs == true)
				{
					publishMessage("Time: " + timeStamper() + " P2 Beamline BPM ( I:HPF11 ) values are the same, but not equal to 0.0");
				}
			}
			
			if (event80DataReturnedError.get(24) == true)
			{
				if (event80DeviceValues[0] > 2.0)
				{
					displaySomeStatus("Time: " + timeStamper() + " P2 Beamline BPM ( I:HPF11 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					if (classBugs == true)
					{
						publishMessage("Time: " + timeStamper() + " P2 Beamline BPM ( I:HPF11 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					}
					trouble = true;
					event80DataReturnedError.clear(24);
				}
			}
			if (trouble == false)
			{
				P2.setForeground(myGreenColor);
			}
			if (trouble == true)
			{
				P2.setForeground(Color.RED);
				trouble = false;
			}
			result = 0.0;
			result = BPMValues[2][0] + BPMValues[2][1] + BPMValues[2][2] + BPMValues[2][3];
			
			//This checks if the four AP1 values are all the same, but not 0.0
			if ((result != 0.0) && (((result / 4.0) == BPMValues[2][0]) && ((result / 4.0) == BPMValues[2][1]) && ((result / 4.0) == BPMValues[2][2]) && ((result / 4.0) == BPMValues[2][3])))
			{					
				trouble = true;
				displaySomeStatus("Time: " + timeStamper() + " AP1 Beamline BPM ( M:BPH105 ) values are the same, but not equal to 0.0");
				if (classBugs == true)
				{
					publishMessage("Time: " + timeStamper() + " AP1 Beamline BPM ( M:BPH105 ) values are the same, but not equal to 0.0");
				}
			}
			
			if (event80DataReturnedError.get(25) == true)
			{
				if (event80DeviceValues[0] > 2.0)
				{
					displaySomeStatus("Time: " + timeStamper() + " AP1 Beamline BPM ( M:BPH105 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					if (classBugs == true)
					{
						publishMessage("Time: " + timeStamper() + " AP1 Beamline BPM ( M:BPH105 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					}
					trouble = true;
					event80DataReturnedError.clear(25);
				}
			}
			if (trouble == false)
			{
				AP1.setForeground(myGreenColor);
			}
			if (trouble == true)
			{
				AP1.setForeground(Color.RED);
				trouble = false;
			}
			result = 0.0;
			result = BPMValues[3][0] + BPMValues[3][1] + BPMValues[3][2] + BPMValues[3][3];
			
			//This checks if the four AP2 F27 horizontal values are all the same, but not 0.0
			if ((result != 0.0) && (((result / 4.0) == BPMValues[3][0]) && ((result / 4.0) == BPMValues[3][1]) && ((result / 4.0) == BPMValues[3][2]) && ((result / 4.0) == BPMValues[3][3])))
			{					
				trouble = true;
				displaySomeStatus("Time: " + timeStamper() + " AP2_F27 Beamline horizontal BPM ( D:BPM705 ) values are the same, but not equal to 0.0");
				if (classBugs == true)
				{
					publishMessage("Time: " + timeStamper() + " AP2_F27 Beamline horizontal BPM ( D:BPM705 ) values are the same, but not equal to 0.0");
				}
			}
			
			if (event80DataReturnedError.get(19) == true)
			{
				if (event80DeviceValues[0] > 2.0)
				{
					displaySomeStatus("Time: " + timeStamper() + " AP2_F27 Beamline horizontal BPM ( D:BPM705 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					if (classBugs == true)
					{
						publishMessage("Time: " + timeStamper() + " AP2_F27 Beamline horizontal BPM ( D:BPM705 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					}
					trouble = true;
					event80DataReturnedError.clear(19);
				}
			}
			if (trouble == false)
			{
				AP2_F27.setForeground(myGreenColor);
			}
			if (trouble == true)
			{
				AP2_F27.setForeground(Color.RED);
				trouble = false;
			}
			result = 0.0;
			// Row 4 sums D:BPM706, the AP2 F27 vertical BPM.
			result = BPMValues[4][0] + BPMValues[4][1] + BPMValues[4][2] + BPMValues[4][3];
			
			//This checks if the four AP2 F27 vertical values are all the same, but not 0.0
			if ((result != 0.0) && (((result / 4.0) == BPMValues[4][0]) && ((result / 4.0) == BPMValues[4][1]) && ((result / 4.0) == BPMValues[4][2]) && ((result / 4.0) == BPMValues[4][3])))
			{					
				trouble = true;
				displaySomeStatus("Time: " + timeStamper() + " AP2_F27 Beamline vertical BPM ( D:BPM706 ) values are the same, but not equal to 0.0");
				if (classBugs == true)
				{
					publishMessage("Time: " + timeStamper() + " AP2_F27 Beamline vertical BPM ( D:BPM706 ) values are the same, but not equal to 0.0");
				}
			}
			
			if (event80DataReturnedError.get(20) == true)
			{
				if (event80DeviceValues[0] > 2.0)
				{
					displaySomeStatus("Time: " + timeStamper() + " AP2_F27 Beamline vertical BPM ( D:BPM706 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					if (classBugs == true)
					{
						publishMessage("Time: " + timeStamper() + " AP2_F27 Beamline vertical BPM ( D:BPM706 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					}
					trouble = true;
					event80DataReturnedError.clear(20);
				}
			}
			if (trouble == false)
			{
				AP2_F27.setForeground(myGreenColor);
			}
			if (trouble == true)
			{
				AP2_F27.setForeground(Color.RED);
				trouble = false;
			}
			result = 0.0;
			// Row 5 sums D:BPM716, the AP2 AP50 horizontal BPM.
			result = BPMValues[5][0] + BPMValues[5][1] + BPMValues[5][2] + BPMValues[5][3];
			
			//This checks if the four AP2 AP50 horizontal values are all the same, but not 0.0
			if ((result != 0.0) && (((result / 4.0) == BPMValues[5][0]) && ((result / 4.0) == BPMValues[5][1]) && ((result / 4.0) == BPMValues[5][2]) && ((result / 4.0) == BPMValues[5][3])))
			{					
				trouble = true;
				displaySomeStatus("Time: " + timeStamper() + " AP2_AP50 Beamline horizontal BPM ( D:BPM716 ) values are the same, but not equal to 0.0");
				if (classBugs == true)
				{
					publishMessage("Time: " + timeStamper() + " AP2_AP50 Beamline horizontal BPM ( D:BPM716  ) values are the same, but not equal to 0.0");
				}
			}
			
			if (event80DataReturnedError.get(21) == true)
			{
				if (event80DeviceValues[0] > 2.0)
				{
					displaySomeStatus("Time: " + timeStamper() + " AP2_AP50 Beamline horizontal BPM ( D:BPM716 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					if (classBugs == true)
					{
						publishMessage("Time: " + timeStamper() + " AP2_AP50 Beamline horizontal BPM ( D:BPM7161 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					}
					trouble = true;
					event80DataReturnedError.clear(21);
				}
			}
			if (trouble == false)
			{
				AP2_AP50.setForeground(myGreenColor);
			}
			if (trouble == true)
			{
				AP2_AP50.setForeground(Color.RED);
				trouble = false;
			}
			result = 0.0;
			// Row 6 sums D:BPM718, the AP2 AP50 vertical BPM.
			result = BPMValues[6][0] + BPMValues[6][1] + BPMValues[6][2] + BPMValues[6][3];
			
			//This checks if the four AP2 AP50 vertical values are all the same, but not 0.0
			if ((result != 0.0) && (((result / 4.0) == BPMValues[6][0]) && ((result / 4.0) == BPMValues[6][1]) && ((result / 4.0) == BPMValues[6][2]) && ((result / 4.0) == BPMValues[6][3])))
			{					
				trouble = true;
				displaySomeStatus("Time: " + timeStamper() + " AP2_AP50 Beamline vertical BPM ( D:BPM718 ) values are the same, but not equal to 0.0");
				if (classBugs == true)
				{
					publishMessage("Time: " + timeStamper() + " AP2_AP50 Beamline vertical BPM ( D:BPM718 ) values are the same, but not equal to 0.0");
				}
			}
			
			if (event80DataReturnedError.get(22) == true)
			{
				if (event80DeviceValues[0] > 2.0)
				{
					displaySomeStatus("Time: " + timeStamper() + " AP2_AP50 Beamline vertical BPM ( D:BPM718 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					if (classBugs == true)
					{
						publishMessage("Time: " + timeStamper() + " AP2_AP50 Beamline vertical BPM ( D:BPM718 ) ACNET error, but M:TR105B is above the 2.0 threshold");
					}
					trouble = true;
					event80DataReturnedError.clear(22);
				}
			}
			if (trouble == false)
			{
				AP2_AP50.setForeground(myGreenColor);
			}
			if (trouble == true)
			{
				AP2_AP50.setForeground(Color.RED);
				trouble = false;
			}
		}
		
	}
	
}
