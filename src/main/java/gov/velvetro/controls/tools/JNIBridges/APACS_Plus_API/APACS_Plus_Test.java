/*
 * Runs a Swing test window around APACS_Plus_API. The constructor builds the panel, creates the
 * API object, starts a 100 ms polling timer, and then initializes directory services and data
 * services for "CRYMES". The process exits with status 1 if the API object cannot be created. Each
 * of the four buttons runs a handler that gathers tag names through dialogs, calls the API, and
 * appends the results to the messages area. Each handler then deletes any data tag or tag list it
 * obtained. The single-read and list-read handlers share printDataTag for output. Closing the
 * window shuts down data services, directory services and the API, in that order, before exiting.
 */
package gov.velvetro.controls.tools.JNIBridges.APACS_Plus_API;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;

/**
This test program is designed to call the APACS+ API functions
through the JNI layers.
**/

public class APACS_Plus_Test extends JPanel {
    JScrollPane jScrollPane1 = new JScrollPane();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JTextArea messages = new JTextArea();
    /**
     * Stays null until the constructor assigns it; the polling handler checks for null before
     * calling it.
     */
    APACS_Plus_API api = null;
    /**
     * Ticks run pollingTimer_actionPerformed on the Swing event thread; the constructor applies
     * the delay and repeat settings before starting it.
     */
    Timer pollingTimer = new Timer(100, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    pollingTimer_actionPerformed(e);
                }
            });
    JButton scanModules = new JButton();
    protected JButton readDTag = new JButton();
    JButton setDataTag = new JButton();
    JButton readTagList = new JButton();

    public APACS_Plus_Test() {
        try {
            // A layout failure is only printed; construction still goes on to create the API.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    	// bridge init
    	try {
    		// If this throws, the process exits at once, so every handler below can assume api is
    		// set.
    		api = new APACS_Plus_API();
    	} catch (Exception e) {
    		pln("Got an exception in the api initialization:" + e);
    		e.printStackTrace();
    		pln("Program exits ...");
    		System.exit(1);
    	}
        // The timer starts only after api exists; the first tick comes with no delay and later
        // ticks come every 100 ms.
        pollingTimer.setInitialDelay(0);
        pollingTimer.setRepeats(true);
        pollingTimer.setDelay(100);
        pollingTimer.start();
        plnMsg("");
        plnMsg(api.getVersionLabel());

        // Directory services are initialized before data services. A nonzero status is an error
        // code that getShortErrorMessage turns into text, and a failure is reported without
        // stopping construction.
        short status = api.initializeDirectoryServices("CRYMES");
        if (status != 0)
            plnMsg("initDS failed ("+status+") - "+api.getShortErrorMessage(status));
        else {
        	plnMsg("Directory Service is initiilized");
        	pln("Directory Service is initiilized");
        }
        status = api.initializeDataServices("CRYMES");
        if (status != 0)
            plnMsg("initDataServices failed ("+status+") - "+api.getShortErrorMessage(status));
        else {
        	plnMsg("Data Service is initiilized");
        	pln("Data Service is initiilized");
        }
    }

    /**
     * Appends one line; a null argument is written as the text "null".
     */
    void plnMsg(String s) {
        messages.append((s != null) ? s+"\n" : "null\n");
        // Moving the caret to the last character scrolls the text area so the newest message stays
        // in view.
        messages.setCaretPosition(messages.getText().length()-1);
    }

    /**
     * Writes to the console only, not to the messages area.
     */
    static void pln(String s) {
        System.out.println(s);
    }

    //Main method
    public static void main(String[] args) {
        // Final so the anonymous window listener can reach its api field on close.
        final APACS_Plus_Test apacsTest = new APACS_Plus_Test();

        JFrame frame = new JFrame("APACS+ API Test program");
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
            	// Shutdown all APACS services
            	apacsTest.api.shutDownDataServices();
            	apacsTest.api.shutDownDirectoryServices();
            	apacsTest.api.shutDownAPI();
                System.exit(0);
            }
        });
        frame.getContentPane().setLayout(new GridBagLayout());
        // The panel sits in a single cell with both weights at 1.0, so it fills the frame; 634 and
        // 433 are its internal padding.
        frame.getContentPane().add(apacsTest,
                                   new GridBagConstraints(	0, 1, 1, 1, 1.0,
                                   							1.0,	GridBagConstraints.CENTER,
                                   							GridBagConstraints.BOTH,
                                   							new Insets(0, 0, 0, 0), 634, 433));
        apacsTest.setEnabled(true);
        apacsTest.setVisible(true);
        frame.setSize(760,560);
        frame.setVisible(true);
    }
    //Component initialization
    private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        messages.setText("API Messages:");
        scanModules.setText("scan modules");
        scanModules.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                scanModules_actionPerformed(e);
            }
        });
        readDTag.setText("read data tag");
        readDTag.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                readDTag_actionPerformed(e);
            }
        });
        setDataTag.setText("set data tag");
        setDataTag.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setDataTag_actionPerformed(e);
            }
        });
        readTagList.setText("read data tag list");
        readTagList.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                readTagList_actionPerformed(e);
            }
        });
        // The scroll pane spans all four columns of row 0 and has both weights at 1.0, so it takes
        // the extra space; the buttons share row 1, one per column.
        this.add(jScrollPane1, new GridBagConstraints(	0, 0, 4, 1, 1.0, 1.0,
        												GridBagConstraints.CENTER,
        												GridBagConstraints.BOTH,
        												new Insets(3,3,3,3),
        												0, 0));
        this.add(scanModules, new GridBagConstraints(	0, 1, 1, 1, 1.0, 0.0,
        												GridBagConstraints.WEST,
        												GridBagConstraints.NONE,
        												new Insets(3, 3, 3, 0),
        												0, 0));
        this.add(readDTag, new GridBagConstraints(	1, 1, 1, 1, 1.0, 0.0,
        											GridBagConstraints.WEST,
        											GridBagConstraints.NONE,
        											new Insets(0, 0, 0, 0),
        											0, 0));
        this.add(setDataTag, new GridBagConstraints(	2, 1, 1, 1, 1.0, 0.0,
        												GridBagConstraints.CENTER,
        												GridBagConstraints.NONE,
        												new Insets(0, 0, 0, 0),
        												0, 0));
        this.add(readTagList, new GridBagConstraints(	3, 1, 1, 1, 0.0, 0.0,
        												GridBagConstraints.CENTER,
        												GridBagConstraints.NONE,
        												new Insets(0, 0, 0, 0),
        												0, 0));
        // Makes the messages area the scroll pane's view.
        jScrollPane1.getViewport().add(messages, null);
    }

	/**
	 * Called on each polling timer tick; lets the API do its polling.
	 */
	void pollingTimer_actionPerformed(ActionEvent e) {
        if (api != null) api.doPolling();
	}

	void scanModules_actionPerformed(ActionEvent e) {
        // Collects the module list first; on error nothing is reset or walked.
        short status = api.collectMBusModules();
        if (status != 0) {
            plnMsg("rescan err 0 ("+status+") "+api.getShortErrorMessage(status));
            return;
        }
        // Resets the module cursor so the loop below starts from the first entry and runs until
        // nextMBusModuleDE returns null.
        api.resetMBusModules();
        APACS_Plus_API.DirectoryEntry de = null;
        while ((de = api.nextMBusModuleDE()) != null) {
            plnMsg("-------------------------------------------------------------------------------------");
            plnMsg("node->"+de.getNodeNumber()+" rack->"+de.getRackNumber()+" slot->"+de.getSlotNumber());
            plnMsg("resource->"+de.getResourceName());
            plnMsg("HW->"+de.getHardwareRevision()+" OS->"+de.getOSRevision()+" rom->"+de.getROMRevision());
            plnMsg("LockOK->"+de.isLocalOK()+" SysOK->"+de.isSystemOK()+" Redundant->"+de.isRedundant());
            plnMsg("");
        }
        // A null entry ends the loop both on normal completion and on failure, so apiError is read
        // afterward to tell the two apart.
        if ((status = api.apiError) != 0) {
            plnMsg("rescan err last ("+status+") "+api.getShortErrorMessage(status));
            return;
        }
	}

	void readDTag_actionPerformed(ActionEvent e) {

    	String name = JOptionPane.showInputDialog(this,
    												"Input a data tag name",
    												"Data Tag Name",
    												JOptionPane.QUESTION_MESSAGE);
        // showInputDialog returns null on Cancel, so the handler returns before touching the API.
        if (name == null) return;
        plnMsg("trying to read tag "+name);
        APACS_Plus_API.DataTag dt = api.getDataTag(name);
        // Status 0 means success; the tag's value is printed only in that case.
        short s = dt.readTag();
        if (s == 0) {
            plnMsg("Success!");
            printDataTag(dt);
        }
        else {
        	plnMsg("Fail ! " + s);
        	plnMsg(api.getShortErrorMessage(s));
        }
        // The tag is deleted whether the read succeeded or failed.
        dt.deleteDataTag();
	}

	void setDataTag_actionPerformed(ActionEvent e) {
    	String name = JOptionPane.showInputDialog(this,
												"Input a data tag name",
												"Data Tag Name",
												JOptionPane.QUESTION_MESSAGE);
		if (name == null) return;
    	String value = JOptionPane.showInputDialog(this,
												"Input a value",
												"Value",
												JOptionPane.QUESTION_MESSAGE);
		// Either Cancel aborts before any data tag is obtained, so nothing has to be released.
		if (value == null) return;

        APACS_Plus_API.DataTag dt = null;
        dt = api.getDataTag(name);
        if (dt == null) {
            plnMsg("cannot create data tag");
            return;
        }
        // The tag is read before its type is queried. A read error is reported but does not stop
        // the write path below.
        short s = dt.readTag();
        if (s == 0)
            plnMsg("read success!");
        else
            plnMsg("Error reading tag "+s+"\n"+api.getShortErrorMessage(s));
        short dtype = dt.getDataType();
        try {
            // Only type codes 11 and 128 can be written; any other code is just reported. For
            // example, with a float tag the input "2.5" is put and then written, while "abc"
            // throws NumberFormatException and reaches the catch below.
            switch (dtype) {
            case 11: { // float
                Float f = new Float(value);
                // The value is first placed into the tag's buffer and then sent by writeTag. Each
                // step's status is checked separately, so the message shows which step failed.
                s = dt.putDataFloat((short) 1, f.floatValue());
                if (s == 0) {
                    s = dt.writeTag();
                    if (s == 0)
                        plnMsg("Success!");
                    else
                        plnMsg("Error writing tag "+s+"\n"+api.getShortErrorMessage(s));
                }
                else
                    plnMsg("Error writing data to tag "+s+"\n"+api.getShortErrorMessage(s));
                } break;
            case 128: { // boolean
                // Boolean(String) never throws: "TRUE" in any letter case gives true, and anything
                // else, such as "yes", gives false.
                Boolean b = new Boolean(value);
                s = dt.putDataBoolean((short) 1, b.booleanValue());
                if (s == 0) {
                    s = dt.writeTag();
                    if (s == 0)
                        plnMsg("Success!");
                    else
                        plnMsg("Error writing tag "+s+"\n"+api.getShortErrorMessage(s));
                }
                else
                    plnMsg("Error writing data to tag "+s+"\n"+api.getShortErrorMessage(s));
                } break;
                default: plnMsg("some other type ("+dtype+") ");
                }
        } catch (Exception ex) {
            // Because the exception is caught here, the deleteDataTag call below still runs after
            // a bad number.
            ex.printStackTrace();
        }
        dt.deleteDataTag();
	}

    void printDataTag(APACS_Plus_API.DataTag dt) {
        // The type code picks the getter and its label, and the value at index 0 is printed. An
        // unknown code prints only the code.
        short dtype = dt.getDataType();
        String name = dt.getDataTagName();
        dt.getDataError();
        switch (dtype) {
        case 3:   plnMsg(name+" integer "+dt.getDataInt((short)0));           break;
        case 11:  plnMsg(name+" float "+dt.getDataFloat((short)0));           break;
        case 20:  plnMsg(name+" double "+dt.getDataDouble((short)0));         break;
        case 21:  plnMsg(name+" string "+dt.getDataString((short)0));         break;
        case 128: plnMsg(name+" boolean "+dt.getDataBoolean((short)0));       break;
        case 7:   plnMsg(name+" byte "+dt.getDataByte((short)0));             break;
        default: plnMsg("some other type ("+dtype+") ");
        }
    }

    void readTagList_actionPerformed(ActionEvent e) {
    	// One list collects every name entered and is deleted at the end, even when no name was
    	// accepted.
    	APACS_Plus_API.DataTagList dtl = api.getDataTagList();
        long hDataTag = 0;
        int count = 0;
        String name;
        // Prompts repeatedly until the user presses Cancel.
        while ((name = JOptionPane.showInputDialog(this,
        											"Input a data tag name",
        											"Data Tag Name",
        											JOptionPane.QUESTION_MESSAGE))!= null) {
            hDataTag = dtl.addDataTag(name);
            // A returned handle of 0 means the name was rejected; only accepted names are counted.
            if (hDataTag != 0) count++;
            else
            	plnMsg("wrong data tag name:"+name);
        }
        if (count != 0) {
        	plnMsg("reading data tag list 5 times ...");
            APACS_Plus_API.DataTag dt = null;
            // Reads the list five times. The first pass prints every tag through resetList and
            // nextDataTag; later passes print only tags the list reports as changed.
            for (int i = 0; i < 5; i++) {
                dtl.readTagList();
                if (i == 0) {
                	plnMsg("print whole list");
                    dtl.resetList();
                    dt = null;
                    // Iterate over the entire list of data tags
                    while ((dt = dtl.nextDataTag()) != null)
                        printDataTag(dt);
                } else {
                	plnMsg("print changed list");
                    dtl.resetChangedList();
                    dt = null;
                    // Iterate over the changed data tags only
                    while ((dt = dtl.nextChangedDataTag()) != null)
                        printDataTag(dt);
                }
                try {
                    // Pauses the calling thread for 5 seconds between reads; an interruption is
                    // ignored.
                    Thread.currentThread().sleep(5000);
                } catch (Exception ex) {
                }
            }
        }
        dtl.deleteDataTagList();
	}

}
