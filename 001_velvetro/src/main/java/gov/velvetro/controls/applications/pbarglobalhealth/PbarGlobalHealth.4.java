package gov.velvetro.controls.applications.pbarglobalhealth;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Frame showing the pbar health readings: the mode, A:STCKRT, A:PRDCTN, A:IBEAM, A:R2DDS1 and
 * A:XFRNXT, coloured green, yellow or red by the bands below.
 */
public final class PbarGlobalHealth extends JControlsFrame implements ReadingCallback, MouseListener,
                                                     ActionListener, MouseMotionListener, DataEventObserver {
    
    /**
     * Enables the extra console and message output in loadTimedDevicesValues.
     */
    private static boolean classBugs = false;
    /**
     * The only frame instance the reading callback updates. It must be set before any load, or
     * every field shows "Error".
     */
    private static PbarGlobalHealth pbarGlobalHealth = null;
    
    // indexes into timedDeviceValues
    private final int A_STCKRT = 0;
    private final int A_PRDCTN = 1;
    private final int A_IBEAM = 2;
    private final int V_APSMOD = 3;
    /**
     * A:XFRNXT is read at index 5, the next slot after this one.
     */
    private final int A_R2DDS1 = 4;
    
    /**
     * One flag per displayed device. loadTimedDevicesValues reads each flag and clears it, whether
     * or not the display step succeeded.
     */
    private boolean A_STCKRTError = false;
    private boolean A_PRDCTNError = false;
    private boolean A_IBEAMError = false;
    private boolean V_APSMODError = false;
    private boolean A_R2DDS1Error = false;
    private boolean A_XFRNXTError = false;
    
    // reading callback for the timed devices list
    private final class UpdateTimedAcnetDevices implements ReadingCallback {
        
        // names of the pbar modes, indexed by the V:APSMOD value
        final String[] pbarModes = {
            "0", "Shutdown", "Access", "3", "4", "5", "6", "Stacking", "Reverse Protons", "Pbars To Tevatron", "10", "11", "Pbars To Recycler"
        };
        
        // Read the current values and display them.
        private void loadTimedDevicesValues() {
            
            // The status line is always written. The message and console copies only appear when
            // classBugs is set.
            displaySomeStatus("Time: " + timeStamper() + " loadTimedDevicesValues()");
            if (classBugs) {
                publishMessage("Time: " + timeStamper() + " loadTimedDevicesValues()");
            }
            if (classBugs) {
                System.out.println("Time: " + timeStamper() + " loadTimedDevicesValues()");
            }
            
            //  load pbar mode V:APSMOD and display
            try {
                // The double is cast to int, so 7.9 selects "Stacking" like 7.0. A value below 0
                // or above 12 throws an index exception, which the catch below shows as "Error".
                pbarGlobalHealth.v_apsmodLabel2.setText(pbarModes[(int)timedDeviceValues[V_APSMOD]]);
                pbarGlobalHealth.v_apsmodLabel2.setForeground(Color.blue);
                // The error check comes after the normal update so it overrides it. Clearing the
                // flag means an error shows for one update, unless it is set again.
                if(pbarGlobalHealth.V_APSMODError){
                    pbarGlobalHealth.v_apsmodLabel2.setText("Error");
                    pbarGlobalHealth.v_apsmodLabel2.setForeground(Color.red);
                    pbarGlobalHealth.V_APSMODError = false;
                }
            } catch (Exception ap) {
                ap.printStackTrace();
                pbarGlobalHealth.V_APSMODError = false;
                displaySomeStatus("Time: " + timeStamper() + " Error displaying V:APSMOD");
                publishMessage("Time: " + timeStamper() + " Error displaying V:APSMOD");
                pbarGlobalHealth.v_apsmodLabel2.setText("Error");
                pbarGlobalHealth.v_apsmodLabel2.setForeground(Color.red);
            }
            
            //  load A:STCKRT and display
            try {
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " timedDeviceValues[ A_STCKRT ] = " + timedDeviceValues[A_STCKRT]);
                }
                // The value is formatted, parsed back into a Double and printed again, so trailing
                // zeros go ("12.50" shows as "12.5"). Formatted text that Double cannot parse
                // throws and shows "Error".
                pbarGlobalHealth.a_stckrtTextField.setText(new Double(pbarGlobalHealth.acnetValueDisplay.format(timedDeviceValues[A_STCKRT])).toString());
                pbarGlobalHealth.a_stckrtTextField.setForeground(Color.blue);
                pbarGlobalHealth.a_stckrtLabel1.setForeground(Color.blue);
                pbarGlobalHealth.a_stckrtLabel2.setForeground(Color.blue);
                if(pbarGlobalHealth.A_STCKRTError){
                    pbarGlobalHealth.a_stckrtTextField.setText("Error");
                    pbarGlobalHealth.a_stckrtTextField.setForeground(Color.red);
                    pbarGlobalHealth.a_stckrtLabel1.setForeground(Color.red);
                    pbarGlobalHealth.a_stckrtLabel2.setForeground(Color.red);
                   pbarGlobalHealth.A_STCKRTError = false;
                }
            } catch (Exception st) {
                st.printStackTrace();
                pbarGlobalHealth.A_STCKRTError = false;
                displaySomeStatus("Time: " + timeStamper() + " Error displaying A:STCKRT");
                publishMessage("Time: " + timeStamper() + " Error displaying A:STCKRT");
                pbarGlobalHealth.a_stckrtTextField.setText("Error");
                pbarGlobalHealth.a_stckrtTextField.setForeground(Color.red);
                pbarGlobalHealth.a_stckrtLabel1.setForeground(Color.red);
                pbarGlobalHealth.a_stckrtLabel2.setForeground(Color.red);
            }
            
            //  load A:IBEAM and display, coloured against A:XFRNXT (index 5)
            try {
                pbarGlobalHealth.a_ibeamTextField.setText(new Double(pbarGlobalHealth.acnetValueDisplay.format(timedDeviceValues[A_IBEAM])).toString());
                // Bands relative to A:XFRNXT (index 5): below XFRNXT − 5 is green, XFRNXT − 5 up
                // to XFRNXT is yellow, above is red. With XFRNXT = 100: 94 is green, 95 to 100
                // yellow, 100.1 red. If either value is NaN no band matches, and the colours from
                // the last cycle stay.
                if (timedDeviceValues[A_IBEAM] < timedDeviceValues[5] - 5.0) {
                    pbarGlobalHealth.a_ibeamTextField.setForeground(myGreenColor);
                    pbarGlobalHealth.a_ibeambLabel1.setForeground(myGreenColor);
                    pbarGlobalHealth.a_ibeambLabel2.setForeground(myGreenColor);
                }
                if ((timedDeviceValues[5] - 5.0 <= timedDeviceValues[A_IBEAM]) && (timedDeviceValues[A_IBEAM] <= timedDeviceValues[5])) {
                    pbarGlobalHealth.a_ibeamTextField.setForeground(myYellowColor);
                    pbarGlobalHealth.a_ibeambLabel1.setForeground(myYellowColor);
                    pbarGlobalHealth.a_ibeambLabel2.setForeground(myYellowColor);
                }
                if (timedDeviceValues[A_IBEAM] > timedDeviceValues[5]) {
                    pbarGlobalHealth.a_ibeamTextField.setForeground(Color.red);
                    pbarGlobalHealth.a_ibeambLabel1.setForeground(Color.red);
                    pbarGlobalHealth.a_ibeambLabel2.setForeground(Color.red);
                }
                if(pbarGlobalHealth.A_IBEAMError){
                    pbarGlobalHealth.a_ibeamTextField.setText("Error");
                    pbarGlobalHealth.a_ibeamTextField.setForeground(Color.red);
                    pbarGlobalHealth.a_ibeambLabel1.setForeground(Color.red);
                    pbarGlobalHealth.a_ibeambLabel2.setForeground(Color.red);
                    pbarGlobalHealth.A_IBEAMError = false;
                }
            } catch (Exception ibe) {
                ibe.printStackTrace();
                pbarGlobalHealth.A_IBEAMError = false;
                displaySomeStatus("Time: " + timeStamper() + " Error displaying A:IBEAM");
                publishMessage("Time: " + timeStamper() + " Error displaying A:IBEAM");
                pbarGlobalHealth.a_ibeamTextField.setText("Error");
                pbarGlobalHealth.a_ibeamTextField.setForeground(Color.red);
                pbarGlobalHealth.a_ibeambLabel1.setForeground(Color.red);
                pbarGlobalHealth.a_ibeambLabel2.setForeground(Color.red);
            }
            
            //  load A:PRDCTN and display; coloured only in Stacking mode
            try {
                // A:PRDCTN's text is always refreshed. Only its colour depends on the mode.
                pbarGlobalHealth.a_prdctnTextField.setText(new Double(pbarGlobalHealth.acnetValueDisplay.format(timedDeviceValues[A_PRDCTN])).toString());
                // Mode 7 is "Stacking" in pbarModes. A:PRDCTN of 16 or more is green, 14 up to 16
                // yellow, below 14 red. Other modes show it in black.
                if (timedDeviceValues[V_APSMOD] == 7.0) {
                    if (timedDeviceValues[A_PRDCTN] >= 16.0) {
                        pbarGlobalHealth.a_prdctnTextField.setForeground(myGreenColor);
                        pbarGlobalHealth.a_prdctnLabel1.setForeground(myGreenColor);
                        pbarGlobalHealth.a_prdctnLabel2.setForeground(myGreenColor);
                    }
                    if ((timedDeviceValues[A_PRDCTN]) < 16.0 && (timedDeviceValues[A_PRDCTN] >= 14.0)) {
                        pbarGlobalHealth.a_prdctnTextField.setForeground(myYellowColor);
                        pbarGlobalHealth.a_prdctnLabel1.setForeground(myYellowColor);
                        pbarGlobalHealth.a_prdctnLabel2.setForeground(myYellowColor);
                    }
                    if (timedDeviceValues[A_PRDCTN] < 14.0) {
                        pbarGlobalHealth.a_prdctnTextField.setForeground(Color.red);
                        pbarGlobalHealth.a_prdctnLabel1.setForeground(Color.red);
                        pbarGlobalHealth.a_prdctnLabel2.setForeground(Color.red);
                    }
                    if(pbarGlobalHealth.A_PRDCTNError){
                        pbarGlobalHealth.a_prdctnTextField.setText("Error");
                        pbarGlobalHealth.a_prdctnTextField.setForeground(Color.red);
                        pbarGlobalHealth.a_prdctnLabel1.setForeground(Color.red);
                        pbarGlobalHealth.a_prdctnLabel2.setForeground(Color.red);
                        pbarGlobalHealth.A_PRDCTNError = false;
                    }
                }
                // Any mode other than 7 resets the colour to black, so a red or yellow from
                // Stacking mode does not linger.
                if (timedDeviceValues[V_APSMOD] != 7.0) {
                    pbarGlobalHealth.a_prdctnTextField.setForeground(Color.black);
                    pbarGlobalHealth.a_prdctnLabel1.setForeground(Color.black);
                    pbarGlobalHealth.a_prdctnLabel2.setForeground(Color.black);
                }
                // In Stacking mode the inner check has already cleared the flag, so this check
                // only acts in other modes, where it overrides the black colouring.
                if(pbarGlobalHealth.A_PRDCTNError){
                    pbarGlobalHealth.a_prdctnTextField.setText("Error");
                    pbarGlobalHealth.a_prdctnTextField.setForeground(Color.red);
                    pbarGlobalHealth.a_prdctnLabel1.setForeground(Color.red);
                    pbarGlobalHealth.a_prdctnLabel2.setForeground(Color.red);
                    pbarGlobalHealth.A_PRDCTNError = false;
                }
            } catch (Exception pe) {
                pe.printStackTrace();
                pbarGlobalHealth.A_PRDCTNError = false;
                displaySomeStatus("Time: " + timeStamper() + " Error displaying A:PRDCTN");
                publishMessage("Time: " + timeStamper() + " Error displaying A:PRDCTN");
                pbarGlobalHealth.a_prdctnTextField.setText("Error");
                pbarGlobalHealth.a_prdctnTextField.setForeground(Color.red);
                pbarGlobalHealth.a_prdctnLabel1.setForeground(Color.red);
                pbarGlobalHealth.a_prdctnLabel2.setForeground(Color.red);
                // Unlike the other catch blocks, this one returns, so A:R2DDS1 and A:XFRNXT keep
                // last cycle's text and colours when A:PRDCTN fails to display.
                return;
            }
            
            //  load A:R2DDS1 and display
                try {
                    // acnetValueDisplay and timedDeviceValues come from the enclosing frame, while
                    // the widgets are reached through the static pbarGlobalHealth. The display
                    // relies on both being the same frame.
                    pbarGlobalHealth.a_r2dds1TextField.setText(new Double(acnetValueDisplay.format(timedDeviceValues[A_R2DDS1])).toString());
                    pbarGlobalHealth.a_r2dds1TextField.setForeground(Color.black);
                    pbarGlobalHealth.a_r2dds1Label1.setForeground(Color.black);
                    pbarGlobalHealth.a_r2dds1Label2.setForeground(Color.black);
                    if(pbarGlobalHealth.A_R2DDS1Error){
                        pbarGlobalHealth.a_r2dds1TextField.setText("Error");
                        pbarGlobalHealth.a_r2dds1TextField.setForeground(Color.red);
                        pbarGlobalHealth.a_r2dds1Label1.setForeground(Color.red);
                        pbarGlobalHealth.a_r2dds1Label2.setForeground(Color.red);
                       pbarGlobalHealth.A_R2DDS1Error = false;
                   }
                } catch (Exception r2) {
                    r2.printStackTrace();
                    pbarGlobalHealth.A_R2DDS1Error = false;
                    displaySomeStatus("Time: " + timeStamper() + " Error displaying A:R2DDS1");
                    publishMessage("Time: " + timeStamper() + " Error displaying A:R2DDS1");
                    pbarGlobalHealth.a_r2dds1TextField.setText("Error");
                    pbarGlobalHealth.a_r2dds1TextField.setForeground(Color.red);
                    pbarGlobalHealth.a_r2dds1Label1.setForeground(Color.red);
                    pbarGlobalHealth.a_r2dds1Label2.setForeground(Color.red);
                }
            
            //    load A:XFRNXT (index 5) and display, coloured against A:IBEAM
                try {
                    // Index 5 has no named constant, so timedDeviceValues must hold at least six
                    // entries. With fewer, A:IBEAM and A:XFRNXT both show "Error".
                    pbarGlobalHealth.a_xfrnxtTextField.setText(new Double(pbarGlobalHealth.acnetValueDisplay.format(timedDeviceValues[5])).toString());
                    // Same bands as A:IBEAM above, so both fields always show the same colour for
                    // a given pair of readings.
                    if (timedDeviceValues[A_IBEAM] < timedDeviceValues[5] - 5.0) {
                        pbarGlobalHealth.a_xfrnxtTextField.setForeground(myGreenColor);
                        pbarGlobalHealth.a_xfrnxtLabel1.setForeground(myGreenColor);
                        pbarGlobalHealth.a_xfrnxtLabel2.setForeground(myGreenColor);
                    }
                    
                    if ((timedDeviceValues[5] - 5.0 <= timedDeviceValues[A_IBEAM]) && (timedDeviceValues[A_IBEAM] <= timedDeviceValues[5])) {
                        pbarGlobalHealth.a_xfrnxtTextField.setForeground(myYellowColor);
                        pbarGlobalHealth.a_xfrnxtLabel1.setForeground(myYellowColor);
                        pbarGlobalHealth.a_xfrnxtLabel2.setForeground(myYellowColor);
                    }
                    
                    if (timedDeviceValues[A_IBEAM] > timedDeviceValues[5]) {
                        pbarGlobalHealth.a_xfrnxtTextField.setForeground(Color.red);
                        pbarGlobalHealth.a_xfrnxtLabel1.setForeground(Color.red);
                        pbarGlobalHealth.a_xfrnxtLabel2.setForeground(Color.red);
                    }
                    if(pbarGlobalHealth.A_XFRNXTError){
                        pbarGlobalHealth.a_xfrnxtTextField.setText("Error");
                        pbarGlobalHealth.a_xfrnxtTextField.setForeground(Color.red);
                        pbarGlobalHealth.a_xfrnxtLabel1.setForeground(Color.red);
                        pbarGlobalHealth.a_xfrnxtLabel2.setForeground(Color.red);
                        pbarGlobalHealth.A_XFRNXTError = false;
                    }
                } catch (Exception xf) {
                    xf.printStackTrace();
                    pbarGlobalHealth.A_XFRNXTError = false;
                    displaySomeStatus("Time: " + timeStamper() + " Error displaying A:XFRNXT");
                    publishMessage("Time: " + timeStamper() + " Error displaying A:XFRNXT");
                    pbarGlobalHealth.a_xfrnxtTextField.setText("Error");
                    pbarGlobalHealth.a_xfrnxtTextField.setForeground(Color.red);
                    pbarGlobalHealth.a_xfrnxtLabel1.setForeground(Color.red);
                    pbarGlobalHealth.a_xfrnxtLabel2.setForeground(Color.red);
                }
        }
        
    }
    
    /**
     * Null until readings arrive. A load while it is null fails in every block: the fields before
     * A:PRDCTN show "Error", and the return there leaves A:R2DDS1 and A:XFRNXT untouched.
     */
    private double[] timedDeviceValues = null;
    private JTextField a_stckrtTextField, a_prdctnTextField, a_ibeamTextField, a_r2dds1TextField, a_xfrnxtTextField;
    private DecimalFormat acnetValueDisplay = null;
    /**
     * Green and yellow used for the in-range and warning bands. Red and black come from Color.
     */
    private Color myGreenColor = new Color(0, 153, 9);
    private Color myYellowColor = new Color(201, 201, 0);
    
    // Labels to change color
    private JLabel a_prdctnLabel1 = null;
    private JLabel a_prdctnLabel2 = null;
    private JLabel a_xfrnxtLabel1 = null;
    private JLabel a_xfrnxtLabel2 = null;
    /**
     * Labels for A:IBEAM, recoloured together with a_ibeamTextField.
     */
    private JLabel a_ibeambLabel1 = null;
    private JLabel a_ibeambLabel2 = null;
    private JLabel v_apsmodLabel2 = null;
    private JLabel a_stckrtLabel1 = null;
    private JLabel a_stckrtLabel2 = null;
    private JLabel a_r2dds1Label1 = null;
    private JLabel a_r2dds1Label2 = null;
    
}
