/*
 * Swing tool for sending debug-client requests: the user picks .java or .class files, each becomes
 * a list entry "className, typeCode, subTypeCode, debugString", and the Debug Client button sends
 * the selected entry either to the DaqUser for the user node or, when engine names are typed, to a
 * FileDebugClient. Selecting an entry parses it into the shared fields and the argument text
 * fields. Typing in those fields writes the values back into the selected entry through
 * updateSelection. Static counters record debug calls and failures for reportStatistics.
 */
package gov.velvetro.controls.daq.bugs;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.consolidate.EngineStartup;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassChooser;
import gov.velvetro.controls.servers.dae.DAE;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DebugClient extends javax.swing.JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Class-wide counters shared by every DebugClient frame; only clearStatistics resets them, and
	 * it leaves numReportStatistics alone.
	 */
	static private int numDebugClient = 0; 
	static private int numDebugClientException = 0;
	static private int numReportStatistics = 0; 
	static private Date lastClearedStatistics = null; 

	private javax.swing.JScrollPane jScrollPane1 = new JScrollPane();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JScrollPane jScrollPane2 = new JScrollPane();
	private javax.swing.JList<String> jList;
	private JButton scanButton = new JButton();
	private JButton removeButton = new JButton();
	private JButton debugButton = new JButton();
	private JButton exitButton = new JButton();
	private javax.swing.JFileChooser fc = null; 
	private javax.swing.DefaultListModel<String> listModel = new DefaultListModel<>();
	private JTextArea jTextArea1 = new JTextArea();
	private javax.swing.JPanel jPanel1 = new javax.swing.JPanel();
	private javax.swing.border.TitledBorder titledBorder1;
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private DxeTextField dxeList;
	private TypeCodeTextField typeCodeTextField;
	private SubTypeCodeTextField subTypeCodeTextField;
	private DebugStringTextField debugStringTextField;
	/**
	 * The current entry's values, kept in step with the selected list line: establishNewSelection
	 * loads them from it, the argument fields overwrite them, and updateSelection writes them back
	 * into it.
	 */
	private String className = null;
	private String userNode = null;
	private String clientName = null;
	private String debugPath = null; 
	private int typeCode = 0;
	private int subTypeCode = 0;
	private String debugString = null;
	/**
	 * Static, so once main has run, the Exit button of every frame ends the JVM instead of only
	 * hiding its own window.
	 */
	private static boolean startedFromMain = false; 

    public DebugClient(String userNode, String clientName, String debugPath) {
		this.userNode = userNode;
		this.clientName = clientName; 
		this.debugPath = debugPath; 
		// Runs before jbInit, so dxeList is still null here and the title falls back to the user
		// node or client name.
		setDebugClientFrameTitle(); 
		
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	// Run this application in stand-alone mode ...
		
	static public void main(String[] args) {

		// debugPath is the folder the file chooser opens in.
		JFrame frame = new DebugClient("irene", "DaeBug", EngineStartup.getDaeFSRoot() + "gov/velvetro/controls/daq/");
	    startedFromMain = true;
		// Exit from the application ...
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window exits with status 1, while the Exit button exits with status
				// 0.
				System.exit(1);
			}
		});

		// Set the size of the frame and make it visible ...
		frame.setSize(700, 800);
		frame.setVisible(true);
	}

	/**
	 * Builds the layout, connects every button and the list to its handler, and sets up a file
	 * chooser limited to the two method filters.
	 */
	private void jbInit() throws Exception {

		titledBorder1 = new javax.swing.border.TitledBorder(new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(142, 142, 142)),"Arguments ...");
		BorderFactory.createCompoundBorder(titledBorder1, BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		jScrollPane1.setMinimumSize(new Dimension(100, 100));
		jScrollPane1.setPreferredSize(new Dimension(400, 200));
		getContentPane().setLayout(gridBagLayout1);
		jScrollPane2.setPreferredSize(new Dimension(400, 300));
		jList = new JList<>(listModel);
			
		jList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		jList.setSelectedIndex(0);
		jList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				jList_valueChanged(e);
			}
		});
		jList.setSelectedIndex(0);
			
		scanButton.setText("Select");
		scanButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				scanButton_actionPerformed(e);
			}
		});
		removeButton.setText("Remove");
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeButton_actionPerformed(e);
			}
		});
		debugButton.setText("Debug Client");
		debugButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				debugButton_actionPerformed(e);
			}
		});
		exitButton.setText("Exit");
		exitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exitButton_actionPerformed(e);
			}
		});
				
		jPanel1.setBorder(titledBorder1);
		jPanel1.setMinimumSize(new Dimension(100, 20));
		jPanel1.setPreferredSize(new Dimension(150, 162));
		jPanel1.setLayout(gridBagLayout2);
		dxeList = new DxeTextField(); 
		typeCodeTextField = new TypeCodeTextField();
		subTypeCodeTextField = new SubTypeCodeTextField();
		debugStringTextField = new DebugStringTextField();
		typeCodeTextField.setText("  0");
		subTypeCodeTextField.setText("  0");
		debugStringTextField.setText("            ");
		
		
		// Row 0 holds the engine-name field, row 1 the entry list, row 2 the output area, and rows
		// 3 and 4 the buttons, with the argument panel spanning both rows in column 3.
		getContentPane().add(dxeList, new GridBagConstraints(0, 0, 4, 1, 1.0d,0.0d,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5,5,0,5),0,0));
		getContentPane().add(jScrollPane1,new GridBagConstraints(0, 1, 4, 1, 1.0d,1.0d,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5,5,0,5),0,119));
		jScrollPane1.getViewport().add(jList, null);
		getContentPane().add(jScrollPane2,new GridBagConstraints(0, 2, 4, 1, 0.0d,1.0d,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(5,5,2,5),399,199));
		jScrollPane2.getViewport().add(jTextArea1, null);
		getContentPane().add(scanButton, new GridBagConstraints(0, 3, 1, 1, 0.0d,0.0d,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(10,5,5,5),30,0));
		getContentPane().add(removeButton,new GridBagConstraints(1, 3, 1, 1, 0.0d,0.0d,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(10,5,5,5),15,0));
		getContentPane().add(debugButton, new GridBagConstraints(0, 4, 3, 1, 0.0d,0.0d,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(8,5,5,5),0,0));
		getContentPane().add(exitButton,new GridBagConstraints(1, 4, 1, 1, 0.0d,0.0d,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(8,5,5,5),37,0));
		getContentPane().add(jPanel1,new GridBagConstraints(3, 3, 1, 2, 0.0d,0.0d,GridBagConstraints.SOUTHEAST,GridBagConstraints.VERTICAL,new Insets(5,10,5,5),230,60));
		jPanel1.add(new javax.swing.JLabel("typeCode: "));
		jPanel1.add(typeCodeTextField);
		jPanel1.add(new javax.swing.JLabel(" sub: "));
		jPanel1.add(subTypeCodeTextField);
		jPanel1.add(new javax.swing.JLabel(" DebugString: "));
		jPanel1.add(debugStringTextField);
		
		// Now add the file chooser ...
		javax.swing.UIManager.put ("FileChooser.readOnly", java.lang.Boolean.TRUE);
		// Parameter types (int, int, String) that the filters receive together with the method
		// name "debugClient", matching the arguments later passed to getDebugClient.
		Class[] Parms = {int.class, int.class, String.class};
		JavaMethodFilter TempFilter = new JavaMethodFilter("java", "debugClient", Parms);
		JavaMethodFilter TempFilter2 = new JavaMethodFilter("class", "debugClient", Parms);
		fc = new JFileChooser(debugPath);
		fc.addChoosableFileFilter(TempFilter);
		fc.addChoosableFileFilter(TempFilter2);	
		fc.setFileFilter(TempFilter);
		// Without the accept-all filter the chooser offers only the .java and .class filters.
		fc.setAcceptAllFileFilterUsed(false);
		// Remove and Debug Client stay disabled until a list entry exists to act on.
		removeButton.setEnabled(false);
		debugButton.setEnabled(false);
			
	    }

	    private void exitButton_actionPerformed(ActionEvent e) {
			 if (startedFromMain) System.exit(0); 
			 else setVisible(false);
		
	    }

		/**
		 * Adds one list entry for each chosen file, using the current typeCode, subTypeCode and
		 * debugString; until DebugString is typed into, debugString is null and the entry ends in
		 * the text "null".
		 */
		private void scanButton_actionPerformed(ActionEvent e) {
		
			 fc.setMultiSelectionEnabled(true); // Allow multiple selections ...
			 if (fc.showDialog(this, "Get") == JFileChooser.APPROVE_OPTION) { // Select - Get debugClients ...
				    File drs [] = new File[fc.getSelectedFiles().length];
				    drs = fc.getSelectedFiles();
				    if (drs.length > 0) {
				    	for (int i = 0; i < drs.length; i++) {
				    		
				    		String fileName = drs[i].getAbsoluteFile().toString(); 
				    		try {
				    			
				    			// A file that convertFileToClassName rejects gets an error dialog
				    			// and no entry, while the loop continues with the remaining files.
				    			listModel.addElement(ClassChooser.convertFileToClassName(fileName) + ", " + typeCode + ", " +  subTypeCode + ", " +  debugString);
				    	    } // try ...

				    		catch (Exception e1) {
				    			JOptionPane.showMessageDialog(this, "File '" + fileName + "' is not a valid class in your classpath", "Select", JOptionPane.ERROR_MESSAGE);
				    	    } // catch ...
				    	 
				    	} // for i ...
				    } // if drs.length > 0 ...
			 } // if fc.showDialog == APPROVE_OPTION ...
			 
			 removeButton.setEnabled(true); 
			 debugButton.setEnabled(true);
			 
	    } // end of scanButton_actionPerformed ...


	    /**
	     * Removes the selected entry and moves the selection to the nearest remaining one.
	     */
	    private void removeButton_actionPerformed(ActionEvent e) {
	    	
	    	int index = jList.getSelectedIndex();
	        listModel.remove(index);
	        int size = listModel.getSize();
	    	if (size == 0) { // nobody's left, disable firing ...
	    	    removeButton.setEnabled(false); 
	    	    debugButton.setEnabled(false); 
	    	} else { // Adjust selection ...
	    	    // Removing the last line moves the selection up one: with three entries and index
	    	    // 2 removed, size becomes 2, so index becomes 1.
	    	    if (index == listModel.getSize()) index--; 
	    	    jList.setSelectedIndex(index);
	        } 
	   }
	    
    private void jList_valueChanged(ListSelectionEvent e) {
   	
   	// Intermediate events during a mouse drag are skipped; only the final selection reloads the
   	// fields.
   	if (e.getValueIsAdjusting() == false) {
   		
	   	if (jList.getSelectedIndex() == -1) { 	//No selection, disable fire button and remove button ...
	    	   removeButton.setEnabled(false);
	    	   debugButton.setEnabled(false);
      	} else { // Selection, activate fire button and remove button ...
      		removeButton.setEnabled(true);
      		debugButton.setEnabled(true);
            if (jList.getSelectedIndex() != -1) { // establish new selection parameters
       	       // The loaded values reach the text fields through setText, which produces no key
       	       // events, so the key handlers do not call updateSelection here.
       	       establishNewSelection(); 
      	    } 
      	} 
   	} 
   	
   }

    /**
     * Parses the selected entry and sends it either to the DaqUser for userNode or, when engine
     * names are entered, to FileDebugClient.
     */
    private void debugButton_actionPerformed(ActionEvent e) {
    	
        String dxeName = dxeList.getText();
        Object o = jList.getSelectedValue();
        // These locals shadow the fields, so the request uses what the selected list line holds;
        // only className is written to the field.
        int typeCode = 0; 
        int subTypeCode = 0; 
        String debugString = null; 

        if (o != null) {
        	 
        	 String s = o.toString();
        	 try { 
             	// For "Foo, 3, 1, a, b" the tokens are "Foo", "3" and "1"; nextToken("") then
             	// clears the delimiters and returns the rest, ", a, b", and substring(2) drops the
             	// leading comma and space, giving "a, b", so a debug string may itself contain
             	// commas.
             	StringTokenizer tokens = new StringTokenizer(s, ", "); 
             	className = tokens.nextToken().trim(); 
             	typeCode = Integer.parseInt(tokens.nextToken().trim()); 
             	subTypeCode = Integer.parseInt(tokens.nextToken().trim()); 
             	debugString = tokens.nextToken("").substring(2).trim(); 
        	 }
        	 catch (Exception ex) { 
        		 System.out.println("DebugClient, sel: " + s); 
        		 ex.printStackTrace();   		 
        	 } 
        	 
            
            // An empty engine field means the request goes to the DaqUser for userNode and the
            // reply is shown in the text area.
            if ((dxeName == null) || (dxeName.equals(""))) {
           	 
                try {       
                   // Counted before the call, so a failed request raises both numDebugClient and
                   // numDebugClientException.
                   numDebugClient++;
               	   DaqUser daqAdmin = DAE.getDaqUser(userNode);
               	   System.out.println("DebugClient " + clientName + ", className: " + className); 
               	   String s1 = daqAdmin.getDebugClient(clientName, "debugClient", className, typeCode, subTypeCode, debugString);
               	   jTextArea1.append(s1 + "\n");         
                } // try ...
               
                catch (Exception ex) {
                   numDebugClientException++;
                   ex.printStackTrace();         
                } // try, catch ...         
            } // if dxeName null ...
            else { 
           	   // All five values go to the FileDebugClient constructor; this frame only appends a
           	   // note naming the engines.
           	   FileDebugClient fileDebugClient = new FileDebugClient(dxeName, className, typeCode, subTypeCode, debugString);
           	   jTextArea1.append("debug client for engines: " + dxeName + "\n\n");         
            } // else ...
        	 
        } // if o != null ... 
    
   }

    /**
     * Opens a new frame without setting startedFromMain, so unless main has run, its Exit button
     * only hides it.
     */
    public static void showDebugClient(String userNode, String clientName, String debugPath) {
    	final JFrame frame = new DebugClient(userNode, clientName, debugPath);
		frame.setSize(700, 670);
		frame.setLocation(50,50);
		frame.setVisible(true);	
    }
 
    private void setDebugClientFrameTitle() {
 	
      	String dxe = (dxeList != null) ? dxeList.getText() : null ;
      	String s1 = userNode;
    	String s2 = "debug client for engine: "; 
    	// Engine names in dxeList take priority; otherwise a client named "DaeBug" is titled with
    	// the user node, and any other client with its own name.
    	String s = ((dxe != null) && (!dxe.equals(""))) ? s2 + dxe : "DaeBug".equals(clientName) ?  s2 + s1 : "Client debug client for: " + clientName ; 
    	this.setTitle(s);	
    	 
     }  
    
    // Routine to set new title on things ...
    class DxeTextField extends JTextField {
    
		private static final long serialVersionUID = -987846750361790251L;

    /**
     * The text is updated by super first, so the title reflects the key just typed.
     */
    protected void processKeyEvent(KeyEvent e) {
    	
    	super.processKeyEvent(e); // Let super process event first ...
    	// Now process changes in caption 
    	setDebugClientFrameTitle();    
    	
    }  // processKeyEvent ...

    } // class DxeTextField ...
    
    class TypeCodeTextField extends JTextField {
    	private static final long serialVersionUID = -8552089079497411881L;
		
    	/**
    	 * Runs on every key press, typed and release event; blank text leaves typeCode unchanged.
    	 */
    	protected void processKeyEvent(KeyEvent e) {
    		super.processKeyEvent(e); 
    		String s = typeCodeTextField.getText().trim();
    		if (s.length() > 0)  {
    			// Text that is not an integer makes the Integer constructor throw
    			// NumberFormatException, so typeCode and the list entry keep their previous
    			// values.
    			typeCode = new Integer(s); 
    			updateSelection();
    		} 
    	} // ProcessKeyEvent ...
    	
    	} // class TypeCodeTextField ...
    
    class SubTypeCodeTextField extends JTextField {
		private static final long serialVersionUID = 5191738436052494050L;

    	protected void processKeyEvent(KeyEvent e) {
    		super.processKeyEvent(e); 
    		// Handled like the type code field: blank text is ignored, and non-integer text throws
    		// before subTypeCode or the entry changes.
    		String s = subTypeCodeTextField.getText().trim();
    		if (s.length() > 0) {
    			subTypeCode = new Integer(s); 
    			updateSelection();
    		} 
    	}
    
    } // class SubTypeCodeTextField ...

    class DebugStringTextField extends JTextField {

		private static final long serialVersionUID = -9004789372264029365L;

    	protected void processKeyEvent(KeyEvent e) {
    		super.processKeyEvent(e); 
    		// Unlike the number fields, blank text is kept, so clearing this field stores an empty
    		// debug string in the entry.
    		debugString = debugStringTextField.getText().trim();
    		updateSelection(); 
    	} // processKeyEvent ... 
    	
    }  // class DebugStringTextField ...  
    	
    // Store new values or initial values from current selection:
    private void establishNewSelection() {
    	Object o = jList.getSelectedValue();
        
        if (o != null) {
        	 
        	 String s = o.toString();
        	 try { 
             	// Uses the same tokenizing as debugButton_actionPerformed; the text fields are
             	// only filled when all four parts parse.
             	StringTokenizer tokens = new StringTokenizer(s, ", "); 
             	className = tokens.nextToken().trim(); 
             	typeCode = Integer.parseInt(tokens.nextToken().trim()); 
             	subTypeCode = Integer.parseInt(tokens.nextToken().trim()); 
             	debugString = tokens.nextToken("").substring(2).trim(); 
             	typeCodeTextField.setText(Integer.toString(typeCode));
     	        subTypeCodeTextField.setText(Integer.toString(subTypeCode));
     	        debugStringTextField.setText(debugString);
        	 } // try ...
        	 
        	 catch (Exception ex) { 
        		 System.out.println("DebugClient establishNewSelection, sel: " + s);
        		 ex.printStackTrace();
        	 } 
        	 
        } // if o != null ... 
    	
    } // private void establishNewSelection() ...
    
    /**
     * Rebuilds the selected line from the shared fields; className always comes from the last
     * selection, since only the list sets it.
     */
    private void updateSelection() {
    	
    	try {
    	    int index = jList.getSelectedIndex();
    	    if (index == -1) {
    	    	System.out.println("updateSelection index is -1"); 
    	    	return; 
    	    } // if index ...
    	    listModel.setElementAt(className + ", " + typeCode + ", " +  subTypeCode + ", " +  debugString, index); 
    	} // try ..
       
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    } // private void updateSelection() ...
    
    /**
     * Increments numReportStatistics before checking it, so that line always appears, while the
     * other counters appear only when non-zero.
     */
    public static String reportStatistics() { 
    	
    	numReportStatistics++; 
    	StringBuffer buffer = new StringBuffer();
    	buffer.append ("\r\nDebugClient:"); 
    	if (numDebugClient != 0) buffer.append("\r\n\tnumDebugClient: " + numDebugClient); 
    	if (numDebugClientException != 0) buffer.append("\r\n\tnumDebugClientException: " + numDebugClientException); 
    	if (lastClearedStatistics != null) buffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
    	if (numReportStatistics != 0) buffer.append("\r\n\tnumReportStatistics: " + numReportStatistics); 
    	buffer.append ("\r\n"); 
    	return buffer.toString(); 
    	
    } // reportStatistics ...
    
    public static void clearStatistics() {
    	 
    	// Records when the counters were last reset; reportStatistics prints this date only after
    	// the first call here.
    	lastClearedStatistics = new Date();
    	numDebugClient = 0; 
    	numDebugClientException = 0;
    	
     } // clear statistics
    
} // class DebugClient ...
