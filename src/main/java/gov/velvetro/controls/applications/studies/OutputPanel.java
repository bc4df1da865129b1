/*
 * A dialog that shows one read-only table per study device, listing each bucket's point, set,
 * read-of-setting and read values along with its times. The table models hold no rows of their
 * own. Each call looks the device up in the OutputGenerator's live points table, which setStudy
 * captures. createTables lays out a label and a scrolled table for each unique device. update
 * forces every table to reload when a StudyStatus reports a finished point, but only while the
 * dialog is visible.
 */
package gov.velvetro.controls.applications.studies;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class OutputPanel extends JDialog implements Observer {
    private static final long   serialVersionUID = 1L;
    private JScrollPane[]       scrollPanes = null;
    private JTable[]            tables = null;
    private OutputTableModel[]  models = null;
    private Hashtable           pointsDisplay = new Hashtable();
    private Study               study;
    /**
     * The generator's table as returned by getPoints when setStudy ran. If the generator later
     * replaces its table, this panel keeps reading the old one until setStudy is called again.
     */
    private Hashtable<Key, Vector<OutputGenerator.Bucket>>
                               points;


    /**
     * Bound to one device by name and index. Every row count and cell request rebuilds the Key and
     * looks up the current list, so rows added by the generator show up once the table is told to
     * refresh.
     */
    private class OutputTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;
        private String deviceName;
        private int deviceIndex;
        
        public OutputTableModel(String aDeviceName, int aDeviceIndex) {
            deviceName = aDeviceName;
            deviceIndex = aDeviceIndex;
        }
        
        protected String[] columnNames = {"Point", "Set", "Set/Read", "Read", "Absolute Time", "Elapsed Time"};
        
        public String getColumnName(int col) {
            return(columnNames[col]);
        }
        
        public int getColumnCount() {
            return(columnNames.length);
        }
        
        public boolean isCellEditable(int row, int col){
            return(false);
        }
        
        /**
         * Returns 0 until a study is set, and also when the device has no buckets yet.
         */
        public int getRowCount() {
            if(study != null) {
                Key key = new Key(deviceName, deviceIndex);
                Vector devicePoints = (Vector)points.get(key);
                if(devicePoints == null) {
                    return(0);
                } else {
                    return(devicePoints.size());
                }
            }
            return(0);
        }

        /**
         * Returns "-" when no study is set or the device has no list. Empty value slots come back
         * as null cells.
         */
        public Object getValueAt(int row, int col) {
            if(study != null) {
                Key key = new Key(deviceName, deviceIndex);
                Vector devicePoints = (Vector)points.get(key);
                if(devicePoints == null) {
                    return("-");
                } else {
                    OutputGenerator.Bucket tmp = (OutputGenerator.Bucket)devicePoints.elementAt(row);
                    Object retVal;

                    switch(col) {
                    case 0:
                        retVal = "" + tmp.point;
                        break;
                    case 1:
                        retVal = tmp.valueSet;
                        break;
                    case 2:
                        retVal = tmp.valueReadSet;
                        break;
                    case 3:
                        retVal = tmp.valueRead;
                        break;
                    case 4:
                        // absoluteTime is read as epoch milliseconds and shown as hours, minutes
                        // and seconds in the default time zone.
                        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
                        retVal = df.format(new Date(tmp.absoluteTime));
                        break;
                    case 5:
                        // Integer division to whole units. For example, a relativeTime of 2500 is
                        // shown as 2.
                        retVal = "" + (tmp.relativeTime / 1000);
                        break;
                    default:
                        retVal = "?";
                    }
                    
                    return(retVal);
                }
            }
            return("-");
        }
    }

    public OutputPanel(JFrame aFrame) {
        super(aFrame);
        
        this.setTitle("Output");        
    }
    
    /**
     * Removes the components but leaves the tables, scrollPanes and models arrays in place, so
     * update still refreshes the detached tables.
     */
    public void clear() {
        this.getContentPane().removeAll();
    }

    /**
     * The points table must be captured before createTables, because the new models read it as
     * soon as Swing asks for rows.
     */
    public void setStudy(Study aStudy) {
        Log.debug("*** Setting study ***");

        study = aStudy;
        points = aStudy.getOutputGenerator().getPoints();

        this.setTitle(study.getName());
        
        createTables();
    }
    
    /**
     * Builds the device list from every actuator first, then every responder not already listed.
     * It sizes the three parallel arrays to that count and places the components with absolute
     * positions.
     */
    private void createTables() {
        Log.debug("*** Creating tables ***");
        
        Vector<Actuator> actuators = study.getActuators();
        Vector<Responder> responders = study.getResponders();
        int deviceIndex;
        String deviceName;
        Vector<Key> keys = new Vector<Key>();
        Key key;
        
        Log.debug("Found " + actuators.size() + " actuators.");
        
        for(int i = 0; i < actuators.size(); i++) {
            deviceName = actuators.elementAt(i).getName();
            deviceIndex = actuators.elementAt(i).getArrayIndex();
            keys.add(new Key(deviceName, deviceIndex));
            
            Log.debug("Adding actuator: " + deviceName + " [" + deviceIndex + "].");
        }
        
        Log.debug("Found " + responders.size() + " responders.");
        
        boolean haveDevice;
        
        for(int i = 0; i < responders.size(); i++) {
            deviceName = responders.elementAt(i).getName();
            deviceIndex = responders.elementAt(i).getArrayIndex();
            haveDevice = false;
            
            for(int j = 0; j < keys.size(); j++) {
                // Names are compared ignoring case and indices must be equal. A responder that is
                // also an actuator therefore shares that actuator's table, since one bucket list
                // holds both set and read values.
                if(deviceName.equalsIgnoreCase(keys.elementAt(j).name) && deviceIndex == keys.elementAt(j).index) {
                    haveDevice = true;
                }
            }
            
            if(haveDevice == false) {
                Log.debug("Adding responder: " + deviceName + " [" + deviceIndex + "].");
                keys.add(new Key(deviceName, deviceIndex));           
            }
        }
        
        int devices = keys.size();
        
        scrollPanes = new JScrollPane[devices];
        tables = new JTable[devices];
        models = new OutputTableModel[devices];

        JPanel contentPane = (JPanel)this.getContentPane();
        contentPane.removeAll();
        contentPane.setLayout(null);

        // Each device takes textHeight + space + panelHeight + space = 145 pixels. For example, 3
        // devices end at 20 + 3 * 145 = 455.
        int currentY = 20;
        int textHeight = 25;
        int panelHeight = 100;
        int space = 10;

        for(int i = 0; i < keys.size(); i++) {
            key = keys.elementAt(i);
            
            JLabel label = new JLabel(key.name + " [" + key.index + "]:");
            contentPane.add(label);
            
            models[i] = new OutputTableModel(key.name, key.index);
            tables[i] = new JTable(models[i]);
            scrollPanes[i] = new JScrollPane(tables[i]);
            contentPane.add(scrollPanes[i]);  

            label.setBounds(20, currentY, 100, textHeight);
            currentY = currentY + textHeight + space;
            scrollPanes[i].setBounds(20, currentY, 450, panelHeight);
            currentY = currentY + panelHeight + space;                        
        }

        // The extra 50 pixels below the last table leave room for the window border. With 3
        // devices the dialog is 505 pixels tall.
        this.setSize(500, currentY + 50);
        this.setResizable(false);
    }
                
    /**
     * tables is created in setStudy, so a StudyStatus must not arrive while the dialog is visible
     * before a study is set.
     */
    public void update(Observable job, Object arg) {
        if(arg instanceof StudyStatus) {
            if(isVisible() == true) {
                StudyStatus statusUpdate = (StudyStatus)arg;
                
                // event 0: a study point has completed
                if(statusUpdate.event == 0) {
                    int devices = tables.length;
                    
                    for(int i = 0; i < devices; i++) {
                        // A plain TableModelEvent makes the table reload everything, which picks
                        // up rows appended since the last refresh.
                        tables[i].tableChanged(new TableModelEvent(tables[i].getModel()));
                        tables[i].changeSelection(models[i].getRowCount(), -1, false, false);                        
                    }
                }
            }
        }
    }
}
