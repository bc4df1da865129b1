/*
 * Fills a searchable combo box with state choices read from one database table. Each row's index
 * and state text become one entry, whose label joins a device name to the text and whose value is
 * the index. The constructor runs the query once and hands the map to setItems, so the list does
 * not change after creation. The main method shows the picker in a frame and prints the selected
 * item when the frame closes.
 */
package gov.velvetro.controls.applications.sdaedit;

import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.UserInterface.PickerBeans.ComboBoxSearchPicker;

import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import javax.swing.JFrame;

public class ComboBoxStateEventPicker extends ComboBoxSearchPicker implements DbServer.Constants {

    private static final long serialVersionUID = 1L;

    public ComboBoxStateEventPicker() {
    	HashMap eventMap = getStateData();
    	
        setItems(eventMap);
    }


    private HashMap getStateData() {
        HashMap tVec = new HashMap();
        StateEvent se = null;
        try {
            String query = "select vmdi,state_text from josh.states_description";

            ResultSet rs = ADBS.executeQuery(query);
            while (rs.next()) {
            	int vmdi = rs.getInt(1);
            	// The StateEvent is built only to get the device name for the label; the time and
            	// byte arguments never reach the map.
            	se = new StateEvent(vmdi, 0L, (byte) 4);
            	// Keys are labels, so two rows with the same device name and text keep only the
            	// later index. A null state_text makes trim throw, which the second catch reports,
            	// leaving just the rows read before it.
            	tVec.put(se.deviceName()+" - " + rs.getString(2).trim(), new Integer(vmdi));
            	
            }

       
        } catch (SQLException e) {
            // Errors are only printed, and the caller still gets whatever map was built, possibly
            // empty.
            System.out.println("Caught in getStateData : " + e);
        } catch (Exception e) {
            System.out.println("Caught in getStateSata 2 :" + e);
        }

        return tVec;

    }

    public static void main(String args[]) {
        class DriverFrame extends JFrame {
			private static final long serialVersionUID = 1L;
			ComboBoxStateEventPicker picker = new ComboBoxStateEventPicker();

            public DriverFrame() {
                addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        System.out.println(picker.getSelectedItem());
                        dispose();
                        System.exit(0);
                    }
                });
                setSize(400, 300);
                picker.setMaximumRowCount(20);
                getContentPane().setLayout(new FlowLayout());
                getContentPane().add(picker);


            }
        }
        new DriverFrame().setVisible(true);
    }

}
