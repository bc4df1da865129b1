/*
 * A Swing window for choosing compiled classes and showing or clearing their statistics text,
 * either from a DAE engine or through FileReportStatistics when an engine name is typed in the top
 * text field. The select, remove, show and clear buttons work through inner listener classes that
 * share the list model, the text area and clearStatsList, and valueChanged keeps the button states
 * in step with the current selection. The frame is built either by main, which opens it for the
 * first engine node and exits the process on close, or by showReportStatistics, which only hides
 * it. Static counters, shared by every frame, record show requests and their failures, and
 * reportStatistics and clearStatistics read and reset them.
 */
package gov.velvetro.controls.daq.bugs;

import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.EngineStartup;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassChooser;
import gov.velvetro.controls.servers.dae.DAE;
import gov.velvetro.controls.tools.UserInterface.PickerBeans.ComboBoxSearchPicker;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GetStats extends JFrame implements ListSelectionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by all frames: the show requests sent to the engine, those that threw, and calls to
	 * reportStatistics.
	 */
	private static int numGetStats, numGetStatsException, numReportStatistics;
	
	private static Date lastClearedStatistics;
	
	private JList list;
	/**
	 * Class names whose class declares clearStatistics, checked by valueChanged to decide whether
	 * the Clear button is enabled.
	 */
	private LinkedList<String> clearStatsList = new LinkedList<String>();
	private DefaultListModel<String> listModel;
	private JTextArea textArea;
	private JButton selectButton, removeButton, showButton, clearButton, exitButton;
	private String userNode = null, clientName = null;
	private JFileChooser fc = null;
	/**
	 * Set only by main, so that Exit ends the process there and only hides the frame when it was
	 * opened by showReportStatistics.
	 */
	private static boolean startedFromMain = false;
	private DxeTextField dxeList;
	private GridBagLayout layout;
	
	private GetStats(String userNode, String clientName, String currentDirectory, String statisticsMethod) {
		this.userNode = userNode;
		this.clientName = clientName;
		
		// This is a global UIManager setting, put in place before the chooser is built so the
		// chooser offers no renaming or new-folder actions.
		UIManager.put("FileChooser.readOnly", Boolean.TRUE);
		fc = new JFileChooser(currentDirectory);
		//Create a scrolled list.
		listModel = new DefaultListModel<String>();
		list = new JList<String>(listModel);
		list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		list.setSelectedIndex(0);
		list.addListSelectionListener(this);
		JScrollPane listScrollPane = new JScrollPane(list);
		listScrollPane.setMinimumSize(new Dimension(100, 60));
		listScrollPane.setPreferredSize(new Dimension(100, 60));

		// Each key event in this field retitles the frame, and any text in it sends Show and Clear
		// to FileReportStatistics instead of the engine.
		dxeList = new DxeTextField();
		dxeList.addActionListener( new DxeListTextAction() );
		
		//Text Area
		textArea = new JTextArea(20, 40);
		textArea.setEditable(false);
		textArea.setBackground(new Color((float)0.9, (float) 0.9, (float) 0.9));
		JScrollPane textScrollPane = new JScrollPane(textArea);
		
		selectButton = new JButton("Select");
		selectButton.addActionListener( new selectListener() );
		removeButton = new JButton("Remove");
		removeButton.addActionListener( new removeListener() );
	
		showButton = new JButton("Show Statistics");
		showButton.addActionListener( new ShowListener() );
		
		clearButton = new JButton("Clear Statistics");
		clearButton.addActionListener( new ClearListener() );

		exitButton = new JButton("Exit");
		exitButton.addActionListener( new ExitListener() );

		//Panel holding the buttons
		JPanel buttonPanel = new JPanel();
		
		buttonPanel.add(selectButton);
		buttonPanel.add(removeButton);
		buttonPanel.add(showButton);
		buttonPanel.add(clearButton);
		buttonPanel.add(exitButton);

		Container container = this.getContentPane();
		layout = new GridBagLayout();
		container.setLayout(layout);
		GridBagConstraints constraints = new GridBagConstraints();
		
		// Four rows in one column: engine field, class list, text area, buttons; only the text
		// area (weighty 1.0) takes extra height.
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weighty = 0.0;
		constraints.weightx = 1.0;
		constraints.insets = new Insets(2, 2, 1, 2);
		layout.setConstraints(dxeList, constraints);
		container.add(dxeList);
		
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy = 1;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(1, 2, 1, 2);
		layout.setConstraints(listScrollPane, constraints);
		container.add(listScrollPane);

		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridy = 2;
		constraints.weighty = 1.0;
		constraints.insets = new Insets(1, 2, 1, 2);
		layout.setConstraints(textScrollPane, constraints);
		container.add(textScrollPane);

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy = 3;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(1, 2, 2, 2);
		layout.setConstraints(buttonPanel, constraints);
		container.add(buttonPanel);
		
        // file filters showing only classes that declare reportStatistics
        JavaMethodFilter f1 = new JavaMethodFilter("java", "reportStatistics");
        JavaMethodFilter f2 = new JavaMethodFilter("class", "reportStatistics");
        fc.addChoosableFileFilter(f1);
        fc.addChoosableFileFilter(f2);
        // The .java filter is the default, and with the accept-all filter switched off only these
        // two filters can be picked.
        fc.setFileFilter(f1);
        fc.setAcceptAllFileFilterUsed(false);
		
		// setting initial enabled and disabled state of options
		clearButton.setEnabled(false);
		Dimension scrnsize = Toolkit.getDefaultToolkit().getScreenSize();
		this.setLocation(8, 75);
		// main calls pack afterwards and so replaces this size, while showReportStatistics keeps
		// it.
		this.setSize((int)scrnsize.getWidth()-8, 680);
		setStatFrameTitle();
	}
	
	private void setStatFrameTitle() {
		String dxe = dxeList.getText();
		
		String daeNode = userNode;
		String title = "Statistics for engine: ";
		
		
		// Typed engine text takes priority; with no text, the DaeBug client that main passes shows
		// the engine node, and any other client gets a client title.
		if(dxe != null && !dxe.equals(""))
			title += dxe;
		else if(clientName == "DaeBug")
			title += daeNode;
		else
			title = "Client Statistics for: "+clientName;
		
		this.setTitle(title);		
	}
	
	/*
	 * The user picks class files; each one that is a valid class
	 * is added to the list, the others are reported
	 */
	class selectListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			fc.setMultiSelectionEnabled(true);
			int returnVal = fc.showDialog(GetStats.this, "Select Class");
			
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File[] files = new File[fc.getSelectedFiles().length];

				files = fc.getSelectedFiles();
				if (files.length > 0) {
					for(int i = 0; i < files.length; i++){
						String file = files[i].getAbsoluteFile().toString();
						String className;

						try {
							className = ClassChooser.convertFileToClassName(file);
							listModel.addElement(className);
							// Only classes that declare their own clearStatistics are added to
							// clearStatsList, so the Clear button is offered just for them.
							if(JavaMethodFilter.hasMethod(files[i], "clearStatistics")) {
								clearStatsList.add(className);
							}
							int index = listModel.getSize() - 1;
							list.setSelectedIndex(index);
						}
						catch (Exception ex) {
							JOptionPane.showMessageDialog(GetStats.this, "File '"+ file + "' is not a valid class in your classpath", "Select", JOptionPane.ERROR_MESSAGE);
						}

					}
				}
			}
		}
	}
	
	/*
	 * Remove the current entry
	 */
	class removeListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			int index = list.getSelectedIndex();
			listModel.remove(index);
			int size = listModel.getSize();

			if (size == 0) {
				removeButton.setEnabled(false);
			} else {
				if (index == listModel.getSize()) {	//removed item in last position
					index--;
				}
				list.setSelectedIndex(index);
			}
		}
	}
	
	/*
	 * Show the statistics for the current selected feature
	 */
	class ShowListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			//Show the statistics
			String dxe = dxeList.getText();
			Object cl = list.getSelectedValue();
			if( cl == null )
				return;
			String className = cl.toString();
			if( dxe != null && !dxe.equals("") )
				new FileReportStatistics(dxe, className, false);
			else {
				try {
					++numGetStats;
					// The selected class name and the method name "reportStatistics" are passed to
					// the engine found for userNode.
					String statistics = DAE.getDaqUser(userNode).getReportStatistics(clientName, "reportStatistics", className);
					String selectedEntry = list.getSelectedValue().toString();
					int index = list.getSelectedIndex();
					StringTokenizer t1 = new StringTokenizer(selectedEntry);
					// The entry is cut down to its first whitespace-separated token, e.g. "pkg.Foo
					// extra" becomes "pkg.Foo".
					listModel.setElementAt(t1.nextToken(), index);
					textArea.setText("");
					textArea.append(statistics + "\n");
				}
				catch (Exception e3) {
					// Failures are counted in numGetStatsException, which reportStatistics lists.
					++numGetStatsException;
					e3.printStackTrace();
				}
			}
		}
	}
	
	/*
	 * Exit the program
	 */
	class ExitListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if(startedFromMain)
				System.exit(0);
			else
				GetStats.this.setVisible(false);
		}
	}	
	
	/*
	 * Clear the statistics for the current selected feature
	 */
	class ClearListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			//Clear the statistics
			String dxe = dxeList.getText();
			Object cl = list.getSelectedValue();
			if( cl == null )
				return;
			String className = cl.toString();
			if( dxe != null && !dxe.equals("") )
				new FileReportStatistics(dxe, className, true);
			else {
				try {
					// The engine is asked to run "clearStatistics" on the class; whatever text it
					// returns replaces the text area, and a null result empties it.
					String statistics = DAE.getDaqUser(userNode).getReportStatistics(clientName, "clearStatistics", className);					
					if(statistics == null)
						textArea.setText("");
					else
						textArea.setText(statistics);
				}
				catch (Exception e3) {
				}
			}
		}
	}

	class DxeListTextAction implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			System.out.println(dxeList.getText());
		}
	}
	
	/*
	 * The following functions are valueChanged that changes the state when the list values change
	 * 
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Only the final event of a selection change is handled, so the buttons are not toggled
		// repeatedly during a drag.
		if (e.getValueIsAdjusting() == false) {
			if (list.getSelectedIndex() == -1) {
				removeButton.setEnabled(false);
				clearButton.setEnabled(false);
			} else {	//Selection, enable the remove button
				removeButton.setEnabled(true);
				if(clearStatsList.contains(list.getSelectedValue().toString()))
					clearButton.setEnabled(true);
				else
				clearButton.setEnabled(false);
			}
		}
	}
	
	
    /**
     * Create the GUI for the selected engine and show it.
     */
    public static void main(final String getMeStuff[]) {
		// The first name the picker holds becomes the engine node; the frame uses "DaeBug" as its
		// client name and starts its file chooser under the DAE file-system root.
		List user = AcnetNodeInfo.getNodeNames(AcnetNodeInfo.getEngines());
		JComboBox combo=new JComboBox();
		ComboBoxSearchPicker cbsp=new ComboBoxSearchPicker();
		
		System.out.println("content of user are : "+user);
		
		cbsp.setItems(user);
		String userNode = cbsp.getItemAt(0).toString();
		System.out.println("userNode: "+userNode);
		
		final GetStats frame1 = new GetStats(userNode, "DaeBug", EngineStartup.getDaeFSRoot()+"gov/velvetro/controls/daq/", "reportStatistics");

		startedFromMain = true;
		
        // Closing the window ends the process, the same as the Exit button when startedFromMain is
        // set.
        frame1.addWindowListener(new WindowAdapter() {
	    		public void windowClosing(WindowEvent e) {
	    			System.exit(0);
	    		}
		});

        // Display the window.
        frame1.pack();
        frame1.setVisible(true);
    }



    /**
     * Most of the work in creating the GUI importantly setting the userNode, clientName and the directory
     * is done in the constructor
     */
    public static void showReportStatistics(final String userNode, final String clientName, final String dirname, final String function) {
		// Unlike main, this does not pack the frame or set startedFromMain, so the frame keeps its
		// constructor size and Exit only hides it.
		final GetStats frame1 = new GetStats(userNode, clientName, dirname, function);

		
        // Display the window.
		frame1.setVisible(true);
    }

/**
 * An inner class, so it can call setStatFrameTitle on the frame that owns it.
 */
class DxeTextField  extends JTextField {

	private static final long serialVersionUID = -2560442565164379351L;

	protected void processKeyEvent( KeyEvent evt) {
		// The key is processed first so that getText in setStatFrameTitle already includes the
		// typed character.
		super.processKeyEvent( evt );
		
		setStatFrameTitle();
	}

}

    
public static String reportStatistics(){
		// The count is raised before it is checked, so the numReportStatistics line always
		// appears; the other counters and the clear date are listed only when they are non-zero or
		// set.
		numReportStatistics++;
		StringBuffer stats = new StringBuffer();
		stats.append("\r\nGetStats:");
		
		if(numGetStats != 0)
			stats.append("\r\n\tnumGetStats: "+numGetStats);
		if(numGetStatsException != 0)
			stats.append("\r\n\tnumGetStatsException: "+numGetStatsException);
		if(lastClearedStatistics != null)
			stats.append("\r\n\tlastClearedStatistics: "+lastClearedStatistics);
		if(numReportStatistics != 0)
			stats.append("\r\n\tnumReportStatistics: "+numReportStatistics);
		stats.append("\r\n");
			
		return(stats.toString());
	}
	
	/**
	 * numReportStatistics is not reset here, and the time of the clear is kept for
	 * reportStatistics to show.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		numGetStats = 0;
		numGetStatsException = 0;
	}

}
