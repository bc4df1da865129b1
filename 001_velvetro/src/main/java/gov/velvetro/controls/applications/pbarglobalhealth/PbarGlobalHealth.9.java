package gov.velvetro.controls.applications.pbarglobalhealth;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;
import java.util.BitSet;
import javax.swing.JLabel;
import javax.swing.JTextField;

public final class PbarGlobalHealth extends JControlsFrame
	implements ReadingCallback, MouseListener, ActionListener, MouseMotionListener, DataEventObserver
{
	/**
	 * Debug switch. When true, each refresh is also announced through publishMessage and printed
	 * to standard output. Being static, it applies to every instance of the frame.
	 */
	private static boolean classBugs = false;

	/**
	 * When true, checkBPMs runs at the start of every refresh, before any field is filled.
	 */
	private boolean checkLastFourBeamPasses = false;

	//Holds the device values returned on clock event 80
	private double[] event80DeviceValues = null;

	private JTextField m_tor109TextField;
	private JTextField d_tgtchkTextField;
	private JTextField d_injflxTextField;
	private JTextField d_flxbtlTextField;
	private JTextField a_stckavTextField;
	private JTextField a_emt3hnTextField;
	private JTextField a_emt3vnTextField;
	private JTextField a_stckctTextField;
	private JTextField d_r1hlfbTextField;
	private JTextField a_ibminjTextField;
	private JTextField a_lftovrTextField;
	private JTextField a_stmedsTextField;
	private JTextField a_frwdthTextField;
	private JTextField D_BPMI10TextField;
	private JTextField d_prdctnTextField;
	private JTextField d_tgtpwrTextField;
	private JTextField a_r1hlfbTextField;
	private JTextField a_cenfrqTextField;
	private JTextField d_724torTextField;
	private JTextField g_rd2116TextField;
	private JTextField g_turn14TextField;
	private JTextField i_14sum3TextField;
	private JTextField miEffTextField;

	/**
	 * Formats used to round readings before display. acnetValueDisplayExp serves only A:STCKAV,
	 * and miEffDisplay serves only the computed ratio. If one is still null when a refresh runs,
	 * the NullPointerException is caught per device and that field shows Error.
	 */
	private DecimalFormat acnetValueDisplay = null;
	private DecimalFormat acnetValueDisplayExp = null;
	private DecimalFormat miEffDisplay = null;

	//Allows us to programatically change foreground colors of text fields as well as the accompanying labels
	private Color myGreenColor = new Color(0, 153, 9);
	private Color myYellowColor = new Color(201, 201, 0);
	
	/**
	 * Every device has two labels that always take the same colour as its text field. miEffLabel
	 * is the only single label.
	 */
	private JLabel m_tor109Label1 = null;
	private JLabel m_tor109Label2 = null;
	private JLabel d_tgtchkLabel1 = null;
	private JLabel d_tgtchkLabel2 = null;
	private JLabel a_emt3hnLabel1 = null;
	private JLabel a_emt3hnLabel2 = null;
	private JLabel a_emt3vnLabel1 = null;
	private JLabel a_emt3vnLabel2 = null;
	private JLabel d_flxbtlLabel1 = null;
	private JLabel d_flxbtlLabel2 = null;
	private JLabel d_prdctnLabel1 = null;
	private JLabel d_prdctnLabel2 = null;
	private JLabel g_rd2116Label1 = null;
	private JLabel g_rd2116Label2 = null;
	private JLabel a_ibminjLabel1 = null;
	private JLabel a_ibminjLabel2 = null;
	private JLabel a_lftovrLabel1 = null;
	private JLabel a_lftovrLabel2 = null;
	private JLabel d_r1hlfbLabel1 = null;
	private JLabel d_r1hlfbLabel2 = null;
	private JLabel D_BPMI10Label1 = null;
	private JLabel D_BPMI10Label2 = null;
	private JLabel a_stckavLabel1 = null;
	private JLabel a_stckavLabel2 = null;
	private JLabel d_injflxLabel1 = null;
	private JLabel d_injflxLabel2 = null;
	private JLabel a_stmedsLabel1 = null;
	private JLabel a_stmedsLabel2 = null;
	private JLabel a_frwdthLabel1 = null;
	private JLabel a_frwdthLabel2 = null;
	private JLabel d_tgtpwrLabel1 = null;
	private JLabel d_tgtpwrLabel2 = null;
	private JLabel a_stckctLabel1 = null;
	private JLabel a_stckctLabel2 = null;
	private JLabel a_r1hlfbLabel1 = null;
	private JLabel a_r1hlfbLabel2 = null;
	private JLabel a_cenfrqLabel1 = null;
	private JLabel a_cenfrqLabel2 = null;
	private JLabel d_724torLabel1 = null;
	private JLabel d_724torLabel2 = null;
	private JLabel g_turn14Label1 = null;
	private JLabel g_turn14Label2 = null;
	private JLabel i_14sum3Label1 = null;
	private JLabel i_14sum3Label2 = null;
	private JLabel miEffLabel = null;

	//One bit per clock event 80 device, set when its reading returned an error
	private BitSet event80DataReturnedError = null;
	
	//Refreshes the text fields and labels from the clock event 80 readings
	private void loadGUITextFieldsOn80()
	{	
			
		// Each device below sits in its own try block. A bad reading, a short array or a null
		// widget turns only that device to Error, and the rest still update. The array must hold
		// at least 30 values, because indices 0 to 18 and 27 to 29 are read here.
		displaySomeStatus ("Time: " + timeStamper() + " loadGUITextFields()");		
		
		if (classBugs) PbarGlobalHealth.publishMessage("Time: " + PbarGlobalHealth.timeStamper() + " loadGUITextFields()");
		if (classBugs) System.out.println("Time: " + PbarGlobalHealth.timeStamper() + " loadGUITextFields()");		
		
		if (checkLastFourBeamPasses) checkBPMs();

		//*********************************************************************************************************
		//m_tor109 textbox
		//Green from 7.0 to 8.8, yellow from 5.0 to 7.0, red otherwise
		try
		{
			//Display m_tor109 value
			m_tor109TextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[0])).toString());

			// The three range tests do not overlap and together cover every number. 8.8 is green
			// and 8.81 red, 7.0 is green, 6.99 and 5.0 are yellow, and 4.99 is red.
			if ((event80DeviceValues[0] > 8.8) || (event80DeviceValues[0] < 5.0))
			{
				m_tor109TextField.setForeground(Color.red);
				m_tor109Label1.setForeground(Color.red);
				m_tor109Label2.setForeground(Color.red);
			}
			
			if ((event80DeviceValues[0] >= 7.0) && (event80DeviceValues[0] <= 8.8))
			{
				m_tor109TextField.setForeground(myGreenColor);
				m_tor109Label1.setForeground(myGreenColor);
				m_tor109Label2.setForeground(myGreenColor);
			}
			
			if ((event80DeviceValues[0] < 7.0) && (event80DeviceValues[0] >= 5.0))
			{
				m_tor109TextField.setForeground(myYellowColor);
				m_tor109Label1.setForeground(myYellowColor);
				m_tor109Label2.setForeground(myYellowColor);
			}
				
			//Check for errors
			if (event80DataReturnedError.get(0))
			{
				//Clear the error flag
				m_tor109TextField.setText("Error");
				// The error check runs after the threshold tests. The Error text and red therefore
				// override whatever colour the reading earned.
				m_tor109TextField.setForeground(Color.red);
				m_tor109Label1.setForeground(Color.red);
				m_tor109Label2.setForeground(Color.red);
				
				// Clearing the bit here means a flag affects one refresh only. The next refresh
				// shows the reading again unless the bit has been set anew.
				event80DataReturnedError.clear(0);
			}
		}
			
		catch (Exception m_tor109)
		{
			// Any exception in this block ends up here, for example a null array, an index past
			// its end or an unparsable formatted string. The bit is cleared so the next refresh
			// does not start with it set.
			m_tor109.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(0);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying M:TR105B");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying M:TR105B");
			m_tor109TextField.setText("Error");
			m_tor109TextField.setForeground(Color.red);
			m_tor109Label1.setForeground(Color.red);	
			m_tor109Label2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//d_tgtchk textbox
		//First check to see if D:TGTCHK is above 97%.  This is "good", yellow is questionable, red is bad (<= 95%)
		try
		{
			// Every formatted reading in this method is rounded by its DecimalFormat and then
			// parsed back with new Double. The text shown is therefore Double.toString of the
			// rounded number. A formatted "2.50" shows as "2.5", and values of 10^7 or more show
			// in E notation. The formatted text must parse as a Java double. Grouping separators
			// or a comma decimal mark throw NumberFormatException, which lands in the catch block
			// and shows Error.
			d_tgtchkTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[1])).toString());

			// At the boundaries, 97.0 is yellow, 95.0 is red and 97.01 is green.
			if (event80DeviceValues[1] > 97)
			{
				d_tgtchkTextField.setForeground(myGreenColor);
				d_tgtchkLabel1.setForeground(myGreenColor);
				d_tgtchkLabel2.setForeground(myGreenColor);
			}
			
			if ((event80DeviceValues[1] > 95) && (event80DeviceValues[1] <= 97))
			{
				d_tgtchkTextField.setForeground(myYellowColor);
				d_tgtchkLabel1.setForeground(myYellowColor);
				d_tgtchkLabel2.setForeground(myYellowColor);
			}
			
			if (event80DeviceValues[1] <= 95)
			{
				d_tgtchkTextField.setForeground(Color.red);
				d_tgtchkLabel1.setForeground(Color.red);
				d_tgtchkLabel2.setForeground(Color.red);
			}

			//Check for errors
			if (event80DataReturnedError.get(1))
			{
				//Clear the error flag
				d_tgtchkTextField.setText("Error");
				d_tgtchkTextField.setForeground(Color.red);
				d_tgtchkLabel1.setForeground(Color.red);
				d_tgtchkLabel2.setForeground(Color.red);
						
				event80DataReturnedError.clear(1);
			}
		}
			
		catch (Exception d_tgtchk)
		{
			d_tgtchk.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(1);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying D:TGTCHK");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying D:TGTCHK");
			d_tgtchkTextField.setText("Error");
			d_tgtchkTextField.setForeground(Color.red);
			d_tgtchkLabel1.setForeground(Color.red);	
			d_tgtchkLabel2.setForeground(Color.red);
		}
		
		//********************************************************************************************************
		//a_emt3hn textbox
		//Green below 1.7, yellow from 1.7 to 1.75, red above 1.75
		try
		{
			a_emt3hnTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[5])).toString());

			if (event80DeviceValues[5] > 1.75)
			{
				a_emt3hnTextField.setForeground(Color.red);
				a_emt3hnLabel1.setForeground(Color.red);
				a_emt3hnLabel2.setForeground(Color.red);
			}
			
			// Both ends of the yellow band are inclusive. 1.70 and 1.75 are yellow, and 1.7501 is
			// red.
			if ((event80DeviceValues[5] >= 1.7) && (event80DeviceValues[5] <= 1.75))
			{
				a_emt3hnTextField.setForeground(myYellowColor);
				a_emt3hnLabel1.setForeground(myYellowColor);
				a_emt3hnLabel2.setForeground(myYellowColor);
			}
			
			if (event80DeviceValues[5] < 1.7)
			{
				a_emt3hnTextField.setForeground(myGreenColor);
				a_emt3hnLabel1.setForeground(myGreenColor);
				a_emt3hnLabel2.setForeground(myGreenColor);
			}
				
			//Check for errors
			if (event80DataReturnedError.get(5))
			{
				//Clear the error flag
				a_emt3hnTextField.setText("Error");
				a_emt3hnTextField.setForeground(Color.red);
				a_emt3hnLabel1.setForeground(Color.red);	
				a_emt3hnLabel2.setForeground(Color.red);
				
				event80DataReturnedError.clear(5);
			}
		}
			
		catch (Exception a_emt3hn)
		{
			a_emt3hn.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(5);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying A:EMT3HN");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying A:EMT3HN");
			a_emt3hnTextField.setText("Error");
			a_emt3hnTextField.setForeground(Color.red);
			a_emt3hnLabel1.setForeground(Color.red);	
			a_emt3hnLabel2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//a_emt3vn  textbox
		//Green below 1.45, yellow from 1.45 to 1.5, red above 1.5
		try
		{
			a_emt3vnTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[6])).toString());

			if (event80DeviceValues[6] > 1.5)
			{
				a_emt3vnTextField.setForeground(Color.red);
				a_emt3vnLabel1.setForeground(Color.red);
				a_emt3vnLabel2.setForeground(Color.red);
			}
			
			// 1.45 and 1.5 are both yellow. Anything above 1.5 is red.
			if ((event80DeviceValues[6] >= 1.45) && (event80DeviceValues[6] <= 1.5))
			{
				a_emt3vnTextField.setForeground(myYellowColor);
				a_emt3vnLabel1.setForeground(myYellowColor);
				a_emt3vnLabel2.setForeground(myYellowColor);
			}
			
			if (event80DeviceValues[6] < 1.45)
			{
				a_emt3vnTextField.setForeground(myGreenColor);
				a_emt3vnLabel1.setForeground(myGreenColor);
				a_emt3vnLabel2.setForeground(myGreenColor);
			}
				
			//Check for errors
			if (event80DataReturnedError.get(6))
			{
				//Clear the error flag
				a_emt3vnTextField.setText("Error");
				a_emt3vnTextField.setForeground(Color.red);
				a_emt3vnLabel1.setForeground(Color.red);	
				a_emt3vnLabel2.setForeground(Color.red);
						
				event80DataReturnedError.clear(6);
			}
		}
			
		catch (Exception a_emtevn)
		{
			a_emtevn.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(6);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying A:EMT3VN");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying A:EMT3VN");
			a_emt3vnTextField.setText("Error");
			a_emt3vnTextField.setForeground(Color.red);
			a_emt3vnLabel1.setForeground(Color.red);	
			a_emt3vnLabel2.setForeground(Color.red);
		}
		
		//********************************************************************************************************
		//a_stckav  textbox
		//A:STCKAV is OK below 2.25
		try
		{
			// Only A:STCKAV uses acnetValueDisplayExp. Its result still passes through new Double,
			// which accepts E notation. The field therefore shows Double.toString of the rounded
			// value, not the pattern's own exponent text.
			a_stckavTextField.setText(new Double(acnetValueDisplayExp.format(event80DeviceValues[4])).toString());

			// Exactly 2.25 counts as red.
			if (event80DeviceValues[4] >= 2.25)
			{
				a_stckavTextField.setForeground(Color.red);
				a_stckavLabel1.setForeground(Color.red);
				a_stckavLabel2.setForeground(Color.red);
			}
			
			if (event80DeviceValues[4] < 2.25)
			{
				a_stckavTextField.setForeground(myGreenColor);
				a_stckavLabel1.setForeground(myGreenColor);
				a_stckavLabel2.setForeground(myGreenColor);
			}
						
			//Check for errors
			if (event80DataReturnedError.get(4))
			{
				//Clear the error flag
				a_stckavTextField.setText("Error");
				a_stckavTextField.setForeground(Color.red);
				a_stckavLabel1.setForeground(Color.red);	
				a_stckavLabel2.setForeground(Color.red);
						
				event80DataReturnedError.clear(4);
			}
		}
			
		catch (Exception a_stckav)
		{
			a_stckav.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(4);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying A:STCKAV");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying A:STCKAV");
			a_stckavTextField.setText("Error");
			a_stckavTextField.setForeground(Color.red);
			a_stckavLabel1.setForeground(Color.red);	
			a_stckavLabel2.setForeground(Color.red);
		}
					
		//********************************************************************************************************
		//d_injflx  textbox
		//No thresholds, shown in black

		try
		{
			d_injflxTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[2])).toString());
			// Black is set on every refresh because a foreground colour stays until changed.
			// Without it, a field turned red by an earlier Error would stay red after good
			// readings return.
			d_injflxTextField.setForeground(Color.black);
			d_injflxLabel1.setForeground(Color.black);
			d_injflxLabel2.setForeground(Color.black);
				
			//Check for errors
			if (event80DataReturnedError.get(2))
			{
				//Clear the error flag
				d_injflxTextField.setText("Error");
				d_injflxTextField.setForeground(Color.red);
				d_injflxLabel1.setForeground(Color.red);	
				d_injflxLabel2.setForeground(Color.red);
							
				event80DataReturnedError.clear(2);
			}
		}
			
		catch (Exception d_injflx)
		{
			d_injflx.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(2);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying D:INJFLX");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying D:INJFLX");
			d_injflxTextField.setText("Error");
			d_injflxTextField.setForeground(Color.red);
			d_injflxLabel1.setForeground(Color.red);	
			d_injflxLabel2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//d_flxbtl  textbox
		//D:FLXBTL below 1.5 is bad
		try
		{
			d_flxbtlTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[3])).toString());

			// 1.5 itself is green.
			if (event80DeviceValues[3] < 1.5)
			{
				d_flxbtlTextField.setForeground(Color.red);
				d_flxbtlLabel1.setForeground(Color.red);
				d_flxbtlLabel2.setForeground(Color.red);
			}
			
			if (event80DeviceValues[3] >= 1.5)
			{
				d_flxbtlTextField.setForeground(myGreenColor);
				d_flxbtlLabel1.setForeground(myGreenColor);
				d_flxbtlLabel2.setForeground(myGreenColor);
			}
				
			//Check for errors
			if (event80DataReturnedError.get(3))
			{
				//Clear the error flag
				d_flxbtlTextField.setText("Error");
				d_flxbtlTextField.setForeground(Color.red);
				d_flxbtlLabel1.setForeground(Color.red);	
				d_flxbtlLabel2.setForeground(Color.red);
						
				event80DataReturnedError.clear(3);
			}
		}
			
		catch (Exception d_flxbtl)
		{
			d_flxbtl.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(3);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying D:FLXBTL");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying D:FLXBTL");
			d_flxbtlTextField.setText("Error");
			d_flxbtlTextField.setForeground(Color.red);
			d_flxbtlLabel1.setForeground(Color.red);	
			d_flxbtlLabel2.setForeground(Color.red);
		}
		
		//********************************************************************************************************
		//a_ibminj textbox
		//A:IBMINJ is good above 10
		try
		{
			a_ibminjTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[9])).toString());

			if (event80DeviceValues[9] < 10.0)
			{
				a_ibminjTextField.setForeground(Color.red);
				a_ibminjLabel1.setForeground(Color.red);
				a_ibminjLabel2.setForeground(Color.red);
			}
			
			if (event80DeviceValues[9] > 10.0)
			{
				a_ibminjTextField.setForeground(myGreenColor);
				a_ibminjLabel1.setForeground(myGreenColor);
				a_ibminjLabel2.setForeground(myGreenColor);
			}
				
			//Check for errors
			if (event80DataReturnedError.get(9))
			{
				//Clear the error flag
				a_ibminjTextField.setText("Error");
				a_ibminjTextField.setForeground(Color.red);
				a_ibminjLabel1.setForeground(Color.red);	
				a_ibminjLabel2.setForeground(Color.red);
				
				event80DataReturnedError.clear(9);
			}
		}
			
		catch (Exception a_ibminj)
		{
			a_ibminj.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(9);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying A:IBMINJ");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying A:IBMINJ");
			a_ibminjTextField.setText("Error");
			a_ibminjTextField.setForeground(Color.red);
			a_ibminjLabel1.setForeground(Color.red);	
			a_ibminjLabel2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//a_lftovr textbox
		//Green below 7.5, yellow between 7.5 and 10, red above 10
		try
		{
			a_lftovrTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[10])).toString());

			if ((event80DeviceValues[10] > 7.5) && (event80DeviceValues[10] < 10.0))
			{
				a_lftovrTextField.setForeground(myYellowColor);
				a_lftovrLabel1.setForeground(myYellowColor);
				a_lftovrLabel2.setForeground(myYellowColor);
			}
			
			if (event80DeviceValues[10] > 10.0)
			{
				a_lftovrTextField.setForeground(Color.red);
				a_lftovrLabel1.setForeground(Color.red);
				a_lftovrLabel2.setForeground(Color.red);
			}
			
			if (event80DeviceValues[10] < 7.5)
			{
				a_lftovrTextField.setForeground(myGreenColor);
				a_lftovrLabel1.setForeground(myGreenColor);
				a_lftovrLabel2.setForeground(myGreenColor);
			}
				
			//Check for errors
			if (event80DataReturnedError.get(10))
			{
				//Clear the error flag
				a_lftovrTextField.setText("Error");
				a_lftovrTextField.setForeground(Color.red);
				a_lftovrLabel1.setForeground(Color.red);	
				a_lftovrLabel2.setForeground(Color.red);
						
				event80DataReturnedError.clear(10);
			}
		}
			
		catch (Exception a_lftovr)
		{
			a_lftovr.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(10);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying A:LFTOVR");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying A:LFTOVR");
			a_lftovrTextField.setForeground(Color.red);
			a_lftovrLabel1.setForeground(Color.red);	
			a_lftovrLabel2.setForeground(Color.red);
			a_lftovrTextField.setForeground(Color.red);
		}

		//********************************************************************************************************
		//a_stmeds  textbox
		try
		{
			a_stmedsTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[11])).toString());
			a_stmedsTextField.setForeground(Color.black);
			a_stmedsLabel1.setForeground(Color.black);
			a_stmedsLabel2.setForeground(Color.black);
						
			//Check for errors
			if (event80DataReturnedError.get(11))
			{
				//Clear the error flag
				a_stmedsTextField.setText("Error");
				a_stmedsTextField.setForeground(Color.red);
				a_stmedsLabel1.setForeground(Color.red);	
				a_stmedsLabel2.setForeground(Color.red);
				
				event80DataReturnedError.clear(11);
			}
		}
			
		catch (Exception a_stmeds)
		{
			a_stmeds.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(11);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying A:STMEDS");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying A:STMEDS");
			a_stmedsTextField.setText("Error");
			a_stmedsTextField.setForeground(Color.red);
			a_stmedsLabel1.setForeground(Color.red);	
			a_stmedsLabel2.setForeground(Color.red);
		}
		
		//********************************************************************************************************
		//a_frwdth textbox
		//No thresholds, shown in black
		try
		{
			a_frwdthTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[12])).toString());
		
			a_frwdthTextField.setForeground(Color.black);
			a_frwdthLabel1.setForeground(Color.black);
			a_frwdthLabel2.setForeground(Color.black);
				
			//Check for errors
			if (event80DataReturnedError.get(12))
			{
				//Clear the error flag
				a_frwdthTextField.setText("Error");
				a_frwdthTextField.setForeground(Color.red);
				a_frwdthLabel1.setForeground(Color.red);	
				a_frwdthLabel2.setForeground(Color.red);
						
				event80DataReturnedError.clear(12);
			}
		}
			
		catch (Exception a_frwdth)
		{
			a_frwdth.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(12);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying A:FRWDTH");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying A:FRWDTH");
			a_frwdthTextField.setText("Error");
			a_frwdthTextField.setForeground(Color.red);
			a_frwdthLabel1.setForeground(Color.red);	
			a_frwdthLabel2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//D_BPMI10 textbox
		//Red below 12000, yellow between 12000 and 19000, green above 19000
		try
		{
			D_BPMI10TextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[13])).toString());
		
			if ((event80DeviceValues[13] > 12000.0) && (event80DeviceValues[13] < 19000.0))
			{
				D_BPMI10TextField.setForeground(myYellowColor);
				D_BPMI10Label1.setForeground(myYellowColor);
				D_BPMI10Label2.setForeground(myYellowColor);
			}
			
			if (event80DeviceValues[13] < 12000.0)
			{
				D_BPMI10TextField.setForeground(Color.red);
				D_BPMI10Label1.setForeground(Color.red);
				D_BPMI10Label2.setForeground(Color.red);
			}
			
			if (event80DeviceValues[13] > 19000.0)
			{
				D_BPMI10TextField.setForeground(myGreenColor);
				D_BPMI10Label1.setForeground(myGreenColor);
				D_BPMI10Label2.setForeground(myGreenColor);
			}
				
			//Check for errors
			if (event80DataReturnedError.get(13))
			{
				//Clear the error flag
				D_BPMI10TextField.setText("Error");
				D_BPMI10TextField.setForeground(Color.red);
				D_BPMI10Label1.setForeground(Color.red);	
				D_BPMI10Label2.setForeground(Color.red);
						
				event80DataReturnedError.clear(13);
			}
		}
			
		catch (Exception d_bpmi10)
		{
			d_bpmi10.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(13);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying D:BPMI10");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying D:BPMI10");
			D_BPMI10TextField.setText("Error");
			D_BPMI10TextField.setForeground(Color.red);
			D_BPMI10Label1.setForeground(Color.red);	
			D_BPMI10Label2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//d_prdctn  textbox
		try
		{
			d_prdctnTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[14])).toString());
			// Red below 20, yellow from 20 up to but not including 22, green at 22 or above.
			if (event80DeviceValues[14] < 20.0)
			{
				d_prdctnTextField.setForeground(Color.red);
				d_prdctnLabel1.setForeground(Color.red);
				d_prdctnLabel2.setForeground(Color.red);
			}
			
			if ((event80DeviceValues[14] >= 20.0) && (event80DeviceValues[14] < 22.0))
			{
				d_prdctnTextField.setForeground(myYellowColor);
				d_prdctnLabel1.setForeground(myYellowColor);
				d_prdctnLabel2.setForeground(myYellowColor);
			}
			
			if (event80DeviceValues[14] >= 22.0)
			{
				d_prdctnTextField.setForeground(myGreenColor);
				d_prdctnLabel1.setForeground(myGreenColor);
				d_prdctnLabel2.setForeground(myGreenColor);
			}

			//Check for errors
			if (event80DataReturnedError.get(14))
			{
				//Clear the error flag
				d_prdctnTextField.setText("Error");
				d_prdctnTextField.setForeground(Color.red);
				d_prdctnLabel1.setForeground(Color.red);
				d_prdctnLabel2.setForeground(Color.red);
						
				event80DataReturnedError.clear(14);
			}
		}

		catch (Exception d_prdctn)
		{
			d_prdctn.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(14);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying Z:PRDCTD");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying Z:PRDCTD");
			d_prdctnTextField.setText("Error");
			d_prdctnTextField.setForeground(Color.red);
			d_prdctnLabel1.setForeground(Color.red);	
			d_prdctnLabel2.setForeground(Color.red);
		}
		
		//********************************************************************************************************
		//d_tgtpwr textbox
		//No thresholds, shown in black
		try
		{
			d_tgtpwrTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[15])).toString());

			d_tgtpwrTextField.setForeground(Color.black);
			d_tgtpwrLabel1.setForeground(Color.black);
			d_tgtpwrLabel2.setForeground(Color.black);

			//Check for errors
			if (event80DataReturnedError.get(15))
			{
				//Clear the error flag
				d_tgtpwrTextField.setText("Error");
				d_tgtpwrTextField.setForeground(Color.red);
				d_tgtpwrLabel1.setForeground(Color.red);
				d_tgtpwrLabel2.setForeground(Color.red);
						
				event80DataReturnedError.clear(15);
			}
		}

		catch (Exception d_tgtpwr)
		{
			d_tgtpwr.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(15);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying D:TGTPWR");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying D:TGTPWR");
			d_tgtpwrTextField.setText("Error");
			d_tgtpwrTextField.setForeground(Color.red);
			d_tgtpwrLabel1.setForeground(Color.red);	
			d_tgtpwrLabel2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//d_r1hlfb textbox
		//Red below 4.9, yellow between 4.9 and 5.0, green above 5.0
		try
		{
			d_r1hlfbTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[8])).toString());
		
			if ((event80DeviceValues[8] > 4.9) && (event80DeviceValues[8] < 5.0))
			{
				d_r1hlfbTextField.setForeground(myYellowColor);
				d_r1hlfbLabel1.setForeground(myYellowColor);
				d_r1hlfbLabel2.setForeground(myYellowColor);
			}
			
			if (event80DeviceValues[8] < 4.9)
			{
				d_r1hlfbTextField.setForeground(Color.red);
				d_r1hlfbLabel1.setForeground(Color.red);
				d_r1hlfbLabel2.setForeground(Color.red);
			}
			
			if (event80DeviceValues[8] > 5.0)
			{
				d_r1hlfbTextField.setForeground(myGreenColor);
				d_r1hlfbLabel1.setForeground(myGreenColor);
				d_r1hlfbLabel2.setForeground(myGreenColor);
			}
			
			//Check for errors
			if (event80DataReturnedError.get(8))
			{
				//Clear the error flag
				d_r1hlfbTextField.setText("Error");
				d_r1hlfbTextField.setForeground(Color.red);
				d_r1hlfbLabel1.setForeground(Color.red);	
				d_r1hlfbLabel2.setForeground(Color.red);
							
				event80DataReturnedError.clear(8);
			}
		}
			
		catch (Exception d_r1hlfb)
		{
			d_r1hlfb.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(8);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying D:R1HLFB");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying D:R1HLFB");
			d_r1hlfbTextField.setText("Error");
			d_r1hlfbTextField.setForeground(Color.red);
			d_r1hlfbLabel1.setForeground(Color.red);	
			d_r1hlfbLabel2.setForeground(Color.red);
		}
		
		//********************************************************************************************************
		//a_stckct no opinion on this data

		try
		{
			a_stckctTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[7])).toString());
			a_stckctTextField.setForeground(Color.black);
			a_stckctLabel1.setForeground(Color.black);
			a_stckctLabel2.setForeground(Color.black);	

			//Check for errors
			if (event80DataReturnedError.get(7))
			{
				//Clear the error flag
				a_stckctTextField.setText("Error");
				a_stckctTextField.setForeground(Color.red);
				a_stckctLabel1.setForeground(Color.red);
				a_stckctLabel2.setForeground(Color.red);
				
				event80DataReturnedError.clear(7);
			}
		}

		catch (Exception a_stckct)
		{
			a_stckct.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(7);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying A:STCKCT");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying A:STCKCT");
			a_stckctTextField.setText("Error");
			a_stckctTextField.setForeground(Color.red);
			a_stckctLabel1.setForeground(Color.red);	
			a_stckctLabel2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//a_r1hlfb no opinion on this data

		try
		{
			// A:R1HLFB reads index 16, while D:R1HLFB above reads index 8.
			a_r1hlfbTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[16])).toString());
			a_r1hlfbTextField.setForeground(Color.black);
			a_r1hlfbLabel1.setForeground(Color.black);
			a_r1hlfbLabel2.setForeground(Color.black);	

			//Check for errors
			if (event80DataReturnedError.get(16))
			{
				//Clear the error flag
				a_r1hlfbTextField.setText("Error");
				a_r1hlfbTextField.setForeground(Color.red);
				a_r1hlfbLabel1.setForeground(Color.red);
				a_r1hlfbLabel2.setForeground(Color.red);
						
				event80DataReturnedError.clear(16);
			}
		}

		catch (Exception a_r1hlfb)
		{
			a_r1hlfb.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(16);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying A:R1HLFB");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying A:R1HLFB");
			a_r1hlfbTextField.setText("Error");
			a_r1hlfbTextField.setForeground(Color.red);
			a_r1hlfbLabel1.setForeground(Color.red);	
			a_r1hlfbLabel2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//a_cenfrq no opinion on this data

		try
		{
			// A:CENFRQ skips the formatter, so Double.toString shows every digit the reading
			// carries.
			a_cenfrqTextField.setText(new Double(event80DeviceValues[17]).toString());
			a_cenfrqTextField.setForeground(Color.black);
			a_cenfrqLabel1.setForeground(Color.black);
			a_cenfrqLabel2.setForeground(Color.black);	

			//Check for errors
			if (event80DataReturnedError.get(17))
			{
				//Clear the error flag
				a_cenfrqTextField.setText("Error");
				a_cenfrqTextField.setForeground(Color.red);
				a_cenfrqLabel1.setForeground(Color.red);
				a_cenfrqLabel2.setForeground(Color.red);
						
				event80DataReturnedError.clear(17);
			}
		}

		catch (Exception a_cenfrq)
		{
			a_cenfrq.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(17);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying A:CENFRQ");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying A:CENFRQ");
			a_cenfrqTextField.setText("Error");
			a_cenfrqTextField.setForeground(Color.red);
			a_cenfrqLabel1.setForeground(Color.red);	
			a_cenfrqLabel2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//d_724tor no opinion

		try
		{
			d_724torTextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[18])).toString());
			d_724torTextField.setForeground(Color.black);
			d_724torLabel1.setForeground(Color.black);
			d_724torLabel2.setForeground(Color.black);	

			//Check for errors
			if (event80DataReturnedError.get(18))
			{
				//Clear the error flag
				d_724torTextField.setText("Error");
				d_724torTextField.setForeground(Color.red);
				d_724torLabel1.setForeground(Color.red);
				d_724torLabel2.setForeground(Color.red);
												
				event80DataReturnedError.clear(18);
			}
		}

		catch (Exception d_724tor)
		{
			d_724tor.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(18);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying D:724TOR");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying D:724TOR");
			d_724torTextField.setText("Error");
			d_724torTextField.setForeground(Color.red);
			d_724torLabel1.setForeground(Color.red);	
			d_724torLabel2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//g_rd2116textbox
		//Green below 2.75, yellow from 2.75 to 3.0, red above 3.0
		try
		{
			// The index jumps from 18 to 27. Entries 19 to 26 are not read by this method.
			g_rd2116TextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[27])).toString());

			if (event80DeviceValues[27] > 3.0)
			{
				g_rd2116TextField.setForeground(Color.red);
				g_rd2116Label1.setForeground(Color.red);
				g_rd2116Label2.setForeground(Color.red);
			}
			
			// 2.75 itself is yellow.
			if ((event80DeviceValues[27] >= 2.75) && (event80DeviceValues[27] < 3.0))
			{
				g_rd2116TextField.setForeground(myYellowColor);
				g_rd2116Label1.setForeground(myYellowColor);
				g_rd2116Label2.setForeground(myYellowColor);
			}
			
			if (event80DeviceValues[27] < 2.75)
			{
				g_rd2116TextField.setForeground(myGreenColor);
				g_rd2116Label1.setForeground(myGreenColor);
				g_rd2116Label2.setForeground(myGreenColor);
			}
			
			//Check for errors
			if (event80DataReturnedError.get(27))
			{
				//Clear the error flag
				g_rd2116TextField.setText("Error");
				g_rd2116TextField.setForeground(Color.red);
				g_rd2116Label1.setForeground(Color.red);	
				g_rd2116Label2.setForeground(Color.red);
						
				event80DataReturnedError.clear(27);
			}
		}
			
		catch (Exception g_rd2116)
		{
			g_rd2116.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(27);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying G:RD2116");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying G:RD2116");
			g_rd2116TextField.setText("Error");
			g_rd2116TextField.setForeground(Color.red);
			g_rd2116Label1.setForeground(Color.red);	
			g_rd2116Label2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//g_turn14 no opinion

		try
		{
			// G:TURN14 also skips the formatter and shows the raw double.
			g_turn14TextField.setText(new Double(event80DeviceValues[28]).toString());
			g_turn14TextField.setForeground(Color.black);
			g_turn14Label1.setForeground(Color.black);
			g_turn14Label2.setForeground(Color.black);	

			//Check for errors
			if (event80DataReturnedError.get(28))
			{
				//Clear the error flag
				g_turn14TextField.setText("Error");
				g_turn14TextField.setForeground(Color.red);
				g_turn14Label1.setForeground(Color.red);
				g_turn14Label2.setForeground(Color.red);
				
				event80DataReturnedError.clear(28);
			}
		}

		catch (Exception g_turn14)
		{
			g_turn14.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(28);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying G:TURN14");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying G:TURN14");
			g_turn14TextField.setText("Error");
			g_turn14TextField.setForeground(Color.red);
			g_turn14Label1.setForeground(Color.red);	
			g_turn14Label2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//i_14sum3  no opinion

		try
		{
			// I:14SUM3 is index 29, which is also the divisor for MI EFF below.
			i_14sum3TextField.setText(new Double(acnetValueDisplay.format(event80DeviceValues[29])).toString());

			i_14sum3TextField.setForeground(Color.black);
			i_14sum3Label1.setForeground(Color.black);
			i_14sum3Label2.setForeground(Color.black);

			//Check for errors
			if (event80DataReturnedError.get(29))
			{
				//Clear the error flag
				i_14sum3TextField.setText("Error");
				i_14sum3TextField.setForeground(Color.red);
				i_14sum3Label1.setForeground(Color.red);
				i_14sum3Label2.setForeground(Color.red);	
				
				event80DataReturnedError.clear(29);
			}
		}

		catch (Exception i_14sum3)
		{
			i_14sum3.printStackTrace();
			
			//Clear the error flag
			event80DataReturnedError.clear(29);
			displaySomeStatus("Time: " + timeStamper() + " Error displaying I:14SUM3");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying I:14SUM3");
			i_14sum3TextField.setText("Error");
			i_14sum3TextField.setForeground(Color.red);
			i_14sum3Label1.setForeground(Color.red);	
			i_14sum3Label2.setForeground(Color.red);
		}

		//********************************************************************************************************
		//MI_EFF textbox
		//Green at 92% or above, yellow from 88% to 92%, red below 88%
		try
		{
			double mi_eff;
			
			// Ratio of index 0 (M:TR105B in the error text) to index 29 (I:14SUM3). A zero divisor
			// gives 0, which lands in the red band. Without the guard, double division by zero
			// does not throw; it gives Infinity, which would pass the green test, or NaN for 0/0.
			if (event80DeviceValues[29] != 0) mi_eff = event80DeviceValues[0] / event80DeviceValues[29];
			else mi_eff = 0;
			
			//Display calculated value
			miEffTextField.setText(new Double(miEffDisplay.format(mi_eff)).toString());

			// The thresholds are fractions, not percent. 8.0 / 8.5 = 0.941 is green, 7.6 / 8.5 =
			// 0.894 is yellow and 7.4 / 8.5 = 0.871 is red.
			if (mi_eff >= 0.92)
			{
				miEffTextField.setForeground(myGreenColor);
				miEffLabel.setForeground(myGreenColor);
			}

			if ((mi_eff < 0.92) && (mi_eff >= 0.88))
			{
				miEffTextField.setForeground(myYellowColor);
				miEffLabel.setForeground(myYellowColor);
			}
	
			if (mi_eff < 0.88)
			{
				miEffTextField.setForeground(Color.red);
				miEffLabel.setForeground(Color.red);
			}
			
			//Check to see if m_tor109 or i_14sum3 returned an error
			if (event80DataReturnedError.get(0) || event80DataReturnedError.get(29))
			{
				miEffTextField.setText("Error");
				miEffTextField.setForeground(Color.red);
				miEffLabel.setForeground(Color.red);
				
				if (event80DataReturnedError.get(0)) event80DataReturnedError.clear(0);
				if (event80DataReturnedError.get(29)) event80DataReturnedError.clear(29);

			}
		}
		catch (Exception mi_eff)
		{
			// Reached on any exception in the ratio block. Bits 0 and 29 are cleared, as their own
			// blocks do.
			mi_eff.printStackTrace();
			
			//Clear the error flag
			if (event80DataReturnedError.get(0)) event80DataReturnedError.clear(0);
			if (event80DataReturnedError.get(29)) event80DataReturnedError.clear(29);

			displaySomeStatus("Time: " + timeStamper() + " Error displaying MI EFF");
			PbarGlobalHealth.publishMessage("Time: " + timeStamper() + " Error displaying MI EFF");
			miEffTextField.setText("Error");
			miEffTextField.setForeground(Color.red);
			miEffLabel.setForeground(Color.red);
		}
	
	} //end loadGUITextFieldsOn80()
}
