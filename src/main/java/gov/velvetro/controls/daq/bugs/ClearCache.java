/*
 * Swing frame that keeps clear-cache requests as list entries of the form "class, typeCode,
 * subTypeCode, string" and sends the selected one. If the top field is empty, the request goes
 * through the DAE user of the node; if engine names are typed there, it goes to a FileClearCache
 * built from them. Select turns chosen files into class names and appends entries using the
 * current field values. Selecting an entry parses it back into the className, typeCode,
 * subTypeCode and clearCacheString fields and the three argument boxes, and key presses in those
 * boxes write the fields back into the selected entry. Static counters, shared by all frames, feed
 * reportStatistics.
 */
package gov.velvetro.controls.daq.bugs;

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
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Small Swing client for sending clearCache requests to DAQ engines.
 */
            
public class ClearCache extends JFrame {
	private static final long serialVersionUID = 1L;
	// variables for statistics
	private static int numClearCache = 0;
	private static int numClearCacheException = 0;	
	private static int numReportStatistics = 0;
	/**
	 * Set only by clearStatistics, so it stays null and is left out of the report until the first
	 * clear.
	 */
	private static Date lastClearedStatistics = null;

	private JScrollPane jScrollPane1 = new JScrollPane();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JScrollPane jScrollPane2 = new JScrollPane();
    private JList<String> jList = new JList<String>();
    private JButton scanButton = new JButton();
    private JButton removeButton = new JButton();
    private JButton clearCacheButton = new JButton();
    private JButton exitButton = new JButton();
    private JFileChooser fc = null;
    private DefaultListModel<String> listModel = new DefaultListModel<String>();
    private JTextArea jTextArea1 = new JTextArea();
    private JPanel jPanel1 = new JPanel();
    private TitledBorder titledBorder1;
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private DxeTextField dxeList; 
    private TypeCodeTextField typeCodeTextField; 
    private SubTypeCodeTextField subTypeCodeTextField; 
    private ClearCacheStringTextField clearCacheStringTextField; 
    /**
     * Current request values, shared by the entry parser, the key handlers of the argument boxes
     * and updateSelection, which rebuilds the selected entry from them; until a key is typed in
     * the string box, clearCacheString is null and new entries carry the text null.
     */
    private String className = null;
    private String userNode = null;
    private String clientName = null;
    private String clearCachePath = null;
    private int typeCode = 0;
    private int subTypeCode = 0;
    private String clearCacheString = null;
    /**
     * Set by main only after construction; it decides whether Exit ends the process or only hides
     * the frame.
     */
    private static boolean startedFromMain = false;
    
	
    public ClearCache(String userNode, String clientName, String clearCachePath) {
    	this.userNode = userNode;
    	this.clientName = clientName;
    	this.clearCachePath = clearCachePath;
    	// Runs before jbInit, so dxeList is still null here and the title comes from clientName
    	// and userNode alone.
    	setClearCacheFrameTitle();
    	try {
    		jbInit();
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }

    public static void main(String[] args) {
		String userNode = "testnode";
  		ClearCache debugClient = new ClearCache(userNode, "DaeBug", EngineStartup.getDaeFSRoot() + "gov/velvetro/controls/daq/");
  		startedFromMain = true;
		debugClient.addWindowListener(new WindowAdapter() {
	          public void windowClosing(WindowEvent e) {
	              // Closing the window exits with status 1, while the Exit button exits with 0.
	              System.exit(1);
	          }});
		debugClient.setSize(700, 800);
		debugClient.setVisible(true);
    }
    /**
     * Builds the GridBag layout: the engine field on row 0, the entry list on row 1, the output
     * area on row 2, and the Select, Remove, Clear Cache and Exit buttons on rows 3 and 4. The
     * argument panel sits in column 3 and spans both of those rows.
     */
    private void jbInit() throws Exception {
    	
        titledBorder1 = new TitledBorder(
        		new EtchedBorder(0,Color.white,new Color(142, 142, 142)),"Arguments ...");
        BorderFactory.createCompoundBorder(titledBorder1,BorderFactory.createEmptyBorder(5,5,5,5));
        jScrollPane1.setMinimumSize(new Dimension(100, 100));
        jScrollPane1.setPreferredSize(new Dimension(400, 200));
        getContentPane().setLayout(gridBagLayout1);
        jScrollPane2.setPreferredSize(new Dimension(400, 300));
        jList.setModel(listModel);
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
        clearCacheButton.setText("Clear Cache");
        clearCacheButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	clearCacheButton_actionPerformed(e);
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
        clearCacheStringTextField = new ClearCacheStringTextField();
        // This padding is display text only; the typeCode and subTypeCode fields stay 0 and
        // clearCacheString stays null until a key is pressed in a box.
        typeCodeTextField.setText("  0");
        subTypeCodeTextField.setText("  0");
        clearCacheStringTextField.setText("            ");
        
        getContentPane().add(dxeList, new GridBagConstraints(0, 0, 4, 1, 1.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
        getContentPane().add(jScrollPane1, new GridBagConstraints(0, 1, 4, 1, 1.0, 1.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 119));
        jScrollPane1.getViewport().add(jList, null);
        getContentPane().add(jScrollPane2, new GridBagConstraints(0, 2, 4, 1, 0.0, 1.0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 2, 5), 399, 199));
        jScrollPane2.getViewport().add(jTextArea1, null);
        getContentPane().add(scanButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 30, 0));
        getContentPane().add(removeButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 15, 0));
        getContentPane().add(clearCacheButton, new GridBagConstraints(0, 4, 3, 1, 0.0, 0.0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 5, 5, 5), 0, 0));
        getContentPane().add(exitButton, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 5, 5, 5), 37, 0));       
        getContentPane().add(jPanel1, new GridBagConstraints(3, 3, 1, 2, 0.0, 0.0
                ,GridBagConstraints.SOUTHEAST, GridBagConstraints.VERTICAL, new Insets(5, 10, 5, 5), 230, 60));
                jPanel1.add(new JLabel("typeCode: "));
                jPanel1.add(typeCodeTextField);
                jPanel1.add(new JLabel(" sub: "));
                jPanel1.add(subTypeCodeTextField);
                jPanel1.add(new JLabel(" ClearCacheString: "));
                jPanel1.add(clearCacheStringTextField);
                
                //Keep the file chooser read-only
                UIManager.put("FileChooser.readOnly", Boolean.TRUE);
                
                // Two filters, one for the java and one for the class extension, both built with
                // the method name dumpPools and an (int, int, String) parameter list; java is the
                // default, and the accept-all filter is removed so only these two are offered.
                Class<?>[] paramTypes = {int.class, int.class, String.class};
                JavaMethodFilter javaFilter = new JavaMethodFilter("java", "dumpPools",  paramTypes);
                JavaMethodFilter classFilter = new JavaMethodFilter("class", "dumpPools",  paramTypes);
                
                fc = new JFileChooser(clearCachePath);
                fc.addChoosableFileFilter(javaFilter);
                fc.addChoosableFileFilter(classFilter);
                fc.setFileFilter(javaFilter);
                fc.setAcceptAllFileFilterUsed(false);
                // The list starts empty, so these buttons stay off until Select adds entries or a
                // selection is made.
                removeButton.setEnabled(false);
                clearCacheButton.setEnabled(false);
    }

    private void exitButton_actionPerformed(ActionEvent e) {
    	if (startedFromMain) System.exit(0);
    	else setVisible(false);
    }

    private void scanButton_actionPerformed(ActionEvent e) {
    	// Multi-selection lets several files become entries in one pass.
    	fc.setMultiSelectionEnabled(true);
        int status = fc.showDialog(this, "Get");
        if (status == JFileChooser.APPROVE_OPTION) {
        	File[] selectedFiles = new File[fc.getSelectedFiles().length];
        	selectedFiles = fc.getSelectedFiles();
        	String fileName = null;
        	if (selectedFiles.length > 0) {
        		for (int i = 0; i < selectedFiles.length; i++) {
        			fileName = selectedFiles[i].getAbsoluteFile().toString();
        			try {
        				// Each file becomes a class name stored with the current field values;
        				// with the defaults, a file that maps to a.B gives a.B, 0, 0, null. A file
        				// that fails conversion is reported and the loop moves on to the rest.
        				listModel.addElement(ClassChooser.convertFileToClassName(fileName)
        						+ ", " + typeCode + ", " + subTypeCode + ", " + clearCacheString);
        			} catch (Exception exp) {
        				JOptionPane.showMessageDialog(this, "File '" + fileName +
        						"' is not a valid class in your classpath", "Select",
        						JOptionPane.ERROR_MESSAGE); 
        			}
        		}
        	}
        }
		// Both buttons are enabled whenever the dialog returns, whatever the chooser result.
		removeButton.setEnabled(true);
		clearCacheButton.setEnabled(true);
    }
    /**
     * Keeps a selection after removal: with three entries and index 2 removed, the size becomes 2,
     * the index equals it and moves to 1, the new last entry. Removing the only entry disables
     * both buttons instead.
     */
    private void removeButton_actionPerformed(ActionEvent e) {    
        // Return index of item selected in list.
    	int index = jList.getSelectedIndex();

        // Remove the selected item in the list and in the list model.
        listModel.remove(index);
        int size = listModel.getSize();
	
        // Nothing is left, disable remove and clear cache buttons.
        if (size == 0) { 
			removeButton.setEnabled(false);
			clearCacheButton.setEnabled(false);
        } else { // Select an index. 
        	// Removed item is last in list.
        	if (index == listModel.getSize()) {
                 index--;
            } 
        	 jList.setSelectedIndex(index);
        }
	}

	private void jList_valueChanged(ListSelectionEvent e) {
		// Skips the interim events sent while a selection is still being made, so each entry is
		// parsed once per change.
		if (!e.getValueIsAdjusting()) {
			if (jList.getSelectedIndex() == -1) {
	            //No selection is, disable remove button and clear cache button.
				removeButton.setEnabled(false);
				clearCacheButton.setEnabled(false);
			} else {// Selection is valid, enable the remove and clear cache button.
				removeButton.setEnabled(true);
				clearCacheButton.setEnabled(true);
	                if (jList.getSelectedIndex() != -1) establishNewSelection();
			}
		}
	}
	
	/**
	 * Sends the selected entry; nothing is sent while no entry is selected.
	 */
	private void clearCacheButton_actionPerformed(ActionEvent e) {
    	String dxeString = dxeList.getText(); 	
    	Object sel = jList.getSelectedValue();
    	// These locals shadow the fields, while className is the field itself. If parsing stops
    	// partway, values read so far are kept, the rest stay 0 or null, and the request is still
    	// sent.
    	int typeCode = 0;
    	int subTypeCode = 0;
    	String clearCacheString = null;
    	if (sel != null) {
    		String s = sel.toString();
    		try {
    			//Parse seleced string
     			StringTokenizer st = new StringTokenizer(s, ", ");
				className = st.nextToken().trim();
    			typeCode = Integer.parseInt(st.nextToken().trim());
    			subTypeCode = Integer.parseInt(st.nextToken().trim());
    			// nextToken with an empty delimiter set returns the rest of the entry, which still
    			// starts with the comma and space left after the third token, and substring(2)
    			// drops them. For a.B, 3, 0, foo bar the tokens are a.B, 3 and 0, the rest is ",
    			// foo bar", and the string becomes foo bar with its inner space kept.
    			clearCacheString = st.nextToken("").substring(2).trim();
    		} catch(Exception exp) {
    			System.out.println("DebugClient, sel: " + s);
    			exp.printStackTrace();
    		}
        	// numClearCache counts each attempt before the call, so a failed call is counted in
        	// both counters; the reply text is shown in the output area.
        	if (dxeString == null || dxeString.equals("")) {
        		numClearCache++;
        		try {
        			String msg = DAE.getDaqUser(userNode).getClearCache(clientName, "clearCache", className, typeCode, subTypeCode, clearCacheString);
        			jTextArea1.append(msg + "\n");
        		} catch(Exception ex) {
       				numClearCacheException++;
        			ex.printStackTrace();
        		}
        	} else {
        		// hand the request to the listed engines
        		FileClearCache clearCache = new FileClearCache(dxeString, className, typeCode, subTypeCode, clearCacheString);
        		jTextArea1.append("clearCache client for engines: " + dxeString + "\n\n");	
        		
        	}  	    
       	}	 
	}

    /**
     * Opens a frame from inside a larger application; startedFromMain stays false, so Exit only
     * hides it.
     */
    public static void showClearCache(String userNode, String clientName, String clearCachePath) {
    	JFrame debugClient = new ClearCache(userNode, clientName, clearCachePath);
    	debugClient.setSize(700, 670);
    	debugClient.setLocation(50, 50);
        debugClient.setVisible(true);
     }
    
    private void setClearCacheFrameTitle() {
    	String dxeString = dxeList == null? null : dxeList.getText(); 	
    	String ttl = userNode;
    	// Worked: typed engines e1,e2 give clearCache client for engine: e1,e2. With the field
    	// empty, clientName DaeBug on node testnode gives clearCache client for engine: testnode,
    	// and any other client name gives Client clearCache client for: followed by that name.
    	if (dxeString == null || dxeString.equals("")) ttl = null;	 
    	else ttl = "clearCache client for engine: " + dxeString;
    	if (ttl == null) {
    		if ("DaeBug".equals(clientName)) ttl = "clearCache client for engine: " + userNode;
    		else ttl = "Client clearCache client for: " + clientName;
    	}
        setTitle(ttl);
    }
    class DxeTextField extends JTextField {
   		private static final long serialVersionUID = -7516635740652194466L;

       protected void processKeyEvent(KeyEvent e) {
        	// The key is handled first so getText already holds the new text when the title is
        	// rebuilt; this runs for every key event, presses and releases included.
        	super.processKeyEvent(e);
    		setClearCacheFrameTitle();    		
        }
    }    
    
    class TypeCodeTextField extends JTextField {
    		private static final long serialVersionUID = -4375785760081223446L;

        	protected void processKeyEvent(KeyEvent e) {
        		super.processKeyEvent(e);	
        		String tcs = typeCodeTextField.getText().trim();
        		// Blank text leaves typeCode as it was; otherwise the number is stored and written
        		// into the selected entry, so typing 5 turns a.B, 0, 0, x into a.B, 5, 0, x.
        		if (tcs.length() > 0) {
         			typeCode = new Integer(tcs).intValue();
            		updateSelection(); 
        		} 	
        }   
     }
    class SubTypeCodeTextField extends JTextField {
           private static final long serialVersionUID = 4484297052182280970L;

       	protected void processKeyEvent(KeyEvent e) {
        		super.processKeyEvent(e);	
        		String stcs = subTypeCodeTextField.getText().trim();
        		// Works like the type code box, but for subTypeCode.
        		if (stcs.length() > 0) {
        			subTypeCode = new Integer(stcs).intValue();
            		updateSelection();   
        		}
        }   
    }  
    class ClearCacheStringTextField extends JTextField {
       private static final long serialVersionUID = -506990083427348836L;

    protected void processKeyEvent(KeyEvent e) {
    		super.processKeyEvent(e);	
    		// Unlike the number boxes, an empty box is also written back, giving an entry that
    		// ends in a comma and space, which parses back as an empty string.
    		clearCacheString = clearCacheStringTextField.getText().trim();
        	updateSelection();    
    	}   
  }  
    
    /**
     * Uses the same parsing as the Clear Cache handler but writes the fields themselves, then
     * shows them in the boxes.
     */
    private void establishNewSelection() {
    	// Load className, typeCode, subcode and clearCache string from the selected entry
    	Object sel = jList.getSelectedValue();
    	if (sel != null)  {
    		String s = sel.toString();
    		try {
    			//Parse seleced string
    			StringTokenizer st = new StringTokenizer(s, ", ");
    			className = st.nextToken().trim();
    			typeCode = Integer.parseInt(st.nextToken().trim());
    			subTypeCode = Integer.parseInt(st.nextToken().trim());
    			clearCacheString = st.nextToken("").substring(2).trim();
    			
    			//set new values
    			typeCodeTextField.setText(Integer.toString(typeCode));
    			// setText raises no key event, so filling the boxes does not call updateSelection
    			// or rewrite the entry.
    			subTypeCodeTextField.setText(Integer.toString(subTypeCode));
    			clearCacheStringTextField.setText(clearCacheString);
    		
    		} catch(Exception exp) {
    			System.out.println("ClearCachet establishNewSelection, sel: " + s);
    			exp.printStackTrace();
    		}
    	}
    }
    /**
     * Rebuilds the selected entry in the same comma-separated form the parser reads; with no
     * selection it only logs and returns, so the fields change but no entry does.
     */
    private void updateSelection() {
    // Write the current values back into the selected entry
       		int index = jList.getSelectedIndex();
    		if (index == -1) {
    			System.out.println("updateSelection index is -1");
    			return;
    		}
    		try {
    			listModel.setElementAt(className + ", " + typeCode + ", " + subTypeCode + ", " + clearCacheString, index);
        	} catch(Exception exp) {
       			exp.printStackTrace();
    		}
    }
	// dump statistics
	//
	public static String reportStatistics() {
		// Counted before the report is built, so the report always shows at least 1 for itself;
		// the other counters appear only when non-zero. After two clears without failures, the
		// first report reads ClearCache:, then numClearCache: 2 and numReportStatistics: 1, each
		// on its own CRLF line.
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nClearCache:");
		if (numClearCache != 0) sb.append("\r\n\tnumClearCache: " + numClearCache);
		if (numClearCacheException != 0) sb.append("\r\n\tnumClearCacheException: " + numClearCacheException);
		if (lastClearedStatistics != null) sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if (numReportStatistics != 0) sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);

		sb.append("\r\n");
		return sb.toString();
	}
	
	// clear statistics
	//

	public static void clearStatistics() {
		// numReportStatistics is not reset and keeps counting across clears, and the stored date
		// appears in later reports.
		lastClearedStatistics = new Date();
		numClearCache = 0;
		numClearCacheException = 0;	

	}
}
