/*
 * Provides a Swing editor for DAQ jobs, each made of four components (source, disposition, item,
 * event) that are edited in one tab apiece and can be started and stopped on a chosen engine.
 * Several jobs can be open at once: each JobSpec is a key in jobInfoMap, whose JobInfo holds its
 * Job menu item and, while it runs, its DaqJob. The tab panels are the only editing surface, so
 * getPanelValues copies them into currentJob before a start, save, close or switch, and
 * setPanelValues copies a job back into them when it becomes current. startJob builds each
 * component with ObjectBuilder and hands them to a new DaqJob, whose completion comes back through
 * the job's JobAction. The Tree View tab rebuilds a tree of the current job's object specs,
 * expanding the parents of specs whose instantiation failed.
 */
package gov.velvetro.controls.daq.tools.JobEditor;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassPanel;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilder;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderInstanceException;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;
import gov.velvetro.controls.servers.dae.DAE;
import gov.velvetro.controls.tools.UserInterface.PickerBeans.ComboBoxSearchPicker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdom.JDOMException;

public class JobEditor extends JFrame implements ActionListener, ChangeListener {
	
	private static final long serialVersionUID = 1l;
	private static final Class<JobEditor> jobEditorClass = JobEditor.class;
	/**
	 * Index order is shared everywhere: 0 Source, 1 Disposition, 2 Item, 3 Event, for the panels,
	 * the JobComponentSpec array, the DaqJob constructor arguments and the tree category nodes.
	 */
	private static final String[] jobComponentNames = { "Source", "Disposition", "Item", "Event"} ;
	/**
	 * Parallel to jobComponentNames; row i lists the class names offered by panel i.
	 */
	private static final String[][] jobComponentClasses = {   
		JobComponentClasses.dataSourceClasses, 
		JobComponentClasses.dataDispositionClasses, 
		JobComponentClasses.dataItemClasses, 
		JobComponentClasses.dataEventClasses
	};

	/**
	 * Resolved by getResource relative to this class's package, so the file sits beside the class.
	 */
	static final String defaultJobName = "default.daqjob.xml";

	protected GridBagLayout layout = new GridBagLayout();
	/**
	 * GridBagLayout.setConstraints stores a clone, and MyGridBagConstraints.clone resets this
	 * object afterward, so every field set before a setConstraints call starts from the defaults
	 * again on the next one.
	 */
	protected GridBagConstraints gbc = new MyGridBagConstraints();
	/**
	 * One panel per entry of jobComponentNames, filled in the constructor before anything reads or
	 * writes panel values.
	 */
	protected JobComponentPanel jobComponentPanels[] = new JobComponentPanel[4];

	/**
	 * Separate choosers for whole jobs and for single components, so each keeps its own last
	 * directory.
	 */
	JFileChooser chooser = new JFileChooser(System.getProperty("user.home")) ;
	JFileChooser componentChooser = new JFileChooser(System.getProperty("user.home"));

	protected JMenuBar theMenuBar = new JMenuBar();
	protected JMenu fileMenu;
	protected JMenu componentMenu;
	protected JMenu jobMenu;
	protected JTabbedPane tabs = new JTabbedPane(JTabbedPane.LEFT);
	protected JPanel jobControlPanel = new JPanel();
	protected JButton startJobButton;
	protected JButton stopJobButton;
	protected JCheckBox localJobCheckBox;
	protected Container cPane;
	protected JobSpec currentJob;
	protected JobSpec defaultJob;
	/**
	 * Every open job has an entry; closeJob removes it and, if none remain, newJob adds a fresh
	 * one, so the map is not left empty after a close.
	 */
	protected HashMap<JobSpec, JobInfo> jobInfoMap = new HashMap<JobSpec, JobInfo>();
	/**
	 * Set only by the no-argument constructor after the other constructor returns, so the title
	 * set during construction still includes the engine part.
	 */
	protected boolean runningStandAlone = false;
	protected String defaultEngineName;
	/**
	 * Marks the current job's item in the Job menu; all other items get nocheckIcon.
	 */
	Icon checkIcon = getImageIcon("check.png");
	Icon nocheckIcon = getImageIcon("nocheck.png");
	JobTree jobTree = new JobTree();
	/**
	 * The picker's selected engine name is copied into the current JobSpec by getPanelValues.
	 */
	List<String> acnetNodeNames = AcnetNodeInfo.getNodeNames(AcnetNodeInfo.getEngines());
	ComboBoxSearchPicker enginePicker = new ComboBoxSearchPicker(acnetNodeNames);

	/**
	 * Stand-alone mode makes exit end the JVM.
	 */
	public JobEditor() {
		this(null);
		runningStandAlone = true;
	}
	
	/**
	 * Order matters here: panels must exist before the default job is applied, and menus and
	 * buttons must exist before newJob, because setCurrentJob updates the menu item icon and the
	 * button states.
	 */
	public JobEditor(String defaultEngineName) {
		System.out.println("Start JobEditor ...");
		setLocation(60, 60);
		setSize(750, 550);

		addWindowListener(new BasicWindowMonitor());

		cPane = getContentPane();
		cPane.setLayout(layout);

		this.defaultEngineName = defaultEngineName;

		if (defaultEngineName != null) {
			// Applied before the default job is read below.
			JobSpec.setDefaultEngineName(defaultEngineName);
		}

		System.out.println("JobEditor: Creating panels...");

		// Create components

		for (int i = 0; i < jobComponentPanels.length; i++) {

			// Panel i offers the classes of jobComponentClasses[i] and shows under the name
			// jobComponentNames[i].
			jobComponentPanels[i] = new JobComponentPanel(jobComponentClasses[i], true);
			tabs.addTab(jobComponentNames[i], jobComponentPanels[i]);

		}

		// Get default job

		URL defaultJobURL = jobEditorClass.getResource(defaultJobName);

		try {
			System.out.println("JobEditor: reading default job... " + defaultJobURL);
			// If reading or applying the default job throws, an empty JobSpec is used instead and
			// filled from whatever the panels hold.
			defaultJob = new JobSpec(defaultJobURL);
			setPanelValues(defaultJob);
		} 
		catch (Exception e) {
			System.out.println("Unable to read default job: " + defaultJobURL + ": Error = " + e);
			defaultJob = new JobSpec();
			getPanelValues(defaultJob);
		}

		// Menus

		theMenuBar = new JMenuBar();

		System.out.println("JobEditor: Setup menus...");

		// File menu

		fileMenu = new JMenu("File");
		fileMenu.add(new FileNewAction("New")).setMnemonic('N');
		fileMenu.add(new FileOpenAction("Open...")).setMnemonic('O');
		fileMenu.add(new FileCloseAction("Close")).setMnemonic('O');
		fileMenu.add(new FileSaveAction("Save")).setMnemonic('S');
		fileMenu.add(new FileSaveAsAction("Save As...")).setMnemonic('A');
		fileMenu.add(new JSeparator());
		fileMenu.add(new FileExitAction("Exit")).setMnemonic('x');

		// Add it

		theMenuBar.add(fileMenu);

		// Create the 'Job' menu, filled as jobs are created or opened

		jobMenu = new JMenu("Job", true);

		theMenuBar.add(jobMenu);

		// Create the 'Component' menu

		componentMenu = new JMenu("Component", true);
		componentMenu.add(new SaveComponentAction("Save Component..."));
		componentMenu.add(new SaveAndLinkComponentAction("Save/Link Component..."));
		componentMenu.add(new LinkComponentAction("Link Component..."));
		componentMenu.add(new TestStuffAction("Test Stuff"));

		// Add it

		theMenuBar.add(componentMenu);

		// Prettyfy

		theMenuBar.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

		// Add all this to the container

		gbc.gridx = 0;
		// setJMenuBar places the bar outside the content pane, so these constraints are registered
		// but do not position it.
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		layout.setConstraints(theMenuBar, gbc);
		setJMenuBar(theMenuBar);

		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		// Weights of 1 let the tab pane take all the extra space in the window.
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		layout.setConstraints(tabs, gbc);
		cPane.add(tabs);

		// Add the 'job control' panel

		jobControlPanel.add(startJobButton = new JButton("Start Job"));
		jobControlPanel.add(stopJobButton = new JButton("Stop Job"));
		jobControlPanel.add(localJobCheckBox = new JCheckBox("Local Job"));
		jobControlPanel.add(enginePicker);

		startJobButton.addActionListener(this);
		stopJobButton.addActionListener(this);
		enginePicker.addActionListener(this);

		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(jobControlPanel, gbc);
		// The control panel is shown as a tab rather than added to cPane, so the constraints set
		// for it in this layout do not place it.
		tabs.addTab("Job Control", jobControlPanel);

		// Create a new job

		newJob();

		// And add a full tree view tab

		tabs.add("Tree View", jobTree);
		// Added once the tabs are filled; only selecting the Tree View tab triggers a rebuild.
		tabs.addChangeListener(this);

		{
			// List all properties on the terminal
			System.out.println("-- listing properties --");
			// Writes every system property to standard output at startup.
			Properties props = System.getProperties();
			Enumeration<?> pe = props.propertyNames();
			while (pe.hasMoreElements()) {
				String key = (String)pe.nextElement();
				String value = System.getProperty(key);
				System.out.println(key + "=" + value);
			}
		}

		setVisible(true);
	}

	/**
	 * Looks the image up beside this class; any exception while loading is printed and yields an
	 * empty ImageIcon, so a missing image never stops construction.
	 */
	public static Icon getImageIcon(String fileName) {
		try {
			System.out.println(jobEditorClass.getResource(fileName));
			return new ImageIcon(jobEditorClass.getResource(fileName));
		}
		catch (Exception e) {
			System.out.println("getImageIcon: " + e);
			return new ImageIcon();
		}
	}

	/**
	 * The tree is built from currentJob as last copied from the panels; edits not yet copied by
	 * getPanelValues do not appear.
	 */
	public void stateChanged(ChangeEvent e) {

		if (e.getSource() == tabs) {

			Component c = tabs.getSelectedComponent();

			if (c == jobTree) {
				jobTree.buildTree(currentJob);
			}
		}
	}

	/**
	 *  Perform necessary steps to start the current Job
	 */
	boolean startJob(JobSpec jobSpec) {
		// Returns true only when DaqJob.start succeeded; a job with no JobInfo entry does nothing
		// and returns false.
		boolean started = false;
		int error = 0;
		JobInfo jobInfo = jobInfoMap.get(jobSpec);

		if (jobInfo != null) {

			// Create the various components

			JobComponentSpec[] specs = jobSpec.getJobComponentSpecs();
			// components[i] is built from specs[i], keeping the shared index order.
			Object[] components = new Object[specs.length];

			for (int i = 0; i < specs.length; i++) {
				try {
					// Failures are counted rather than stopping the loop, so every spec is tried
					// before the error check.
					components[i] = ObjectBuilder.newInstance(specs[i].getObjectSpec());
				} 
				catch (ObjectBuilderInstanceException e) {
					error++;
				}
			}
			
			// The DaqJob is created only when every component was built; any failure shows a
			// dialog instead.
			if (error == 0) {
				System.out.println("\nJob:");
				for (int i = 0; i < components.length; i++) {
					System.out.println("\t" + jobComponentNames[i] + " = " + components[i]);
				}
				System.out.println("");

				try {

					// Create the DAQ job thing
					
					jobInfo.user = DAE.getDaqUser(jobSpec.getEngineName());
					// The job's JobAction is passed as the completion callback, which is how
					// jobCompleted later clears the run state and re-enables Start.
					jobInfo.jobControl = new gov.velvetro.controls.daq.acquire.DaqJobControl(jobInfo.action, null, null, true);
					// Components 0 and 1 are both cast to DataSource. A failed cast or a failure
					// in getDaqUser lands in the outer catch and leaves started false.
					jobInfo.job = new gov.velvetro.controls.daq.acquire.DaqJob((gov.velvetro.controls.daq.datasource.DataSource)components[0], 
							(gov.velvetro.controls.daq.datasource.DataSource)components[1], 
							(gov.velvetro.controls.daq.items.DataItem)components[2], 
							(gov.velvetro.controls.daq.events.DataEvent)components[3], 
							jobInfo.user, jobInfo.jobControl);
					
					// The Local Job box is read at start time only; changing it later does not
					// affect a running job.
					if (localJobCheckBox.isSelected()) {
						jobInfo.job.setLocalJob();
					}

					try {
						jobInfo.job.start();
						started = true;
					} 
					catch (Exception e) {
						System.out.println("JobEditor::Error starting job: " +  e);
						e.printStackTrace();
						// Clearing both references makes setCurrentJob and stopJob treat the job
						// as not running.
						jobInfo.jobControl = null;
						jobInfo.job = null;
					}

				} 
				catch (Exception e) {
					System.out.println("JobEditor::Error creating object:" +  e  + " : " + e.getMessage());
				}
			}
			else {
				// The Tree View then shows the specs, with nodes whose instantiation failed marked
				// and their parents expanded.
				JOptionPane.showMessageDialog(this, "Error creating job component(s).", "Job Editor", JOptionPane.ERROR_MESSAGE );
				tabs.setSelectedComponent(jobTree);
			}
		}
		return started;
	}

	/**
	 * Perform necessary steps to stop the current Job
	 * @param jobSpec
	 */
	public void stopJob(JobSpec jobSpec) {
		// Does nothing unless the job is running. The references are cleared even if stop throws,
		// so the job can be started again.
		JobInfo jobInfo = jobInfoMap.get(jobSpec);

		if (jobInfo != null && jobInfo.job != null) {
			try {
				jobInfo.job.stop();
			} 
			catch (Exception e) {
				System.out.println("Job stop failed");
			}
			jobInfo.job = null;
			jobInfo.jobControl = null;

		}
	}

	public void actionPerformed(ActionEvent e) {

		Object source = e.getSource();

		// Panel edits are copied into the spec first, so the job is built from what is on screen.
		if (source == startJobButton) {

			// Set the job parameters to the current panel values
			getPanelValues(currentJob);

			// The buttons change only on a successful start; on failure Start stays enabled.
			if (startJob(currentJob)) {
				startJobButton.setEnabled(false);
				stopJobButton.setEnabled(true);
			}
		}
		else if (source == stopJobButton) {

			stopJob(currentJob);

			// The buttons are reset whether or not the stop succeeded.
			startJobButton.setEnabled(true);
			stopJobButton.setEnabled(false);
		}
		else if (source == enginePicker) {
			// Copies every panel value, not only the engine name, then shows the new engine in the
			// title.
			getPanelValues(currentJob);
			setTitle(currentJob);
		}
	}

	/**
	 * Set the panel values to those saved in a JobSpec
	 * @param jobSpec
	 */
	void setPanelValues(JobSpec jobSpec) {
		// For each component the panel first gets a live instance built from the spec; if building
		// throws or the panel rejects the object, it falls back to the raw ObjectSpec. The link
		// banner, the tree and the engine picker are then updated.
		JobComponentSpec[] jobComponentSpecs = jobSpec.getJobComponentSpecs();

		for (int i = 0; i < jobComponentPanels.length; i++) {
			Object obj;

			try {
				obj = jobComponentSpecs[i].getObjectSpec().newInstance();
			}
			catch(Exception e) {
				obj = null;
			}

			// The short circuit means the Object overload is called only with a non-null instance.
			if (obj == null || !jobComponentPanels[i].setComponentValue(obj)) {
				jobComponentPanels[i].setComponentValue(jobComponentSpecs[i].getObjectSpec());
			}

			jobComponentPanels[i].setLink(jobComponentSpecs[i].getSrcLink());
		}

		jobTree.buildTree(jobSpec);

		enginePicker.setSelectedItem(jobSpec.getEngineName());
	}

	/**
	 *  Set the JobSpec values from the current panel settings
	 */
	void getPanelValues(JobSpec jobSpec) {
		// Overwrites the object spec of each of the four components with the matching panel's
		// value; the spec array must have at least as many entries as there are panels.
		JobComponentSpec[] jobComponentSpecs = jobSpec.getJobComponentSpecs();

		for (int i = 0; i < jobComponentPanels.length; i++) {
			jobComponentSpecs[i].setObjectSpec(jobComponentPanels[i].getComponentValue());
		}

		// The picker's selection is cast to String, so its items must be the engine name strings.
		jobSpec.setEngineName((String)enginePicker.getSelectedItem());
	}

	public static void main(String[] args) {
		System.out.println("Starting JobEditor...");
		new JobEditor().setVisible(true);
	}

	/**
	 *  Create a new Job and set it current
	 */
	void newJob() {
		// Start with a copy of the default job

		JobSpec jobSpec = new JobSpec(defaultJob);
		// Each job gets its own JobAction and menu item. The map entry must exist before
		// setCurrentJob, which looks the job up and does nothing if it is missing.
		JobInfo jobInfo = new JobInfo();

		jobInfo.action = new JobAction(jobSpec);
		// JMenu.add(Action) returns the created JMenuItem, which is kept so its icon and text can
		// be changed and it can be removed on close.
		jobInfo.menuItem = jobMenu.add(jobInfo.action);
		jobInfoMap.put(jobSpec, jobInfo);
		setCurrentJob(jobSpec);

	}

	/**
	 *  Save a job, displaying a fileChooser dialog if not previously saved
	 */
	boolean saveJob(JobSpec jobSpec, boolean forceSaveAs) {
		// Shows the save dialog when forced or when the job has no file yet. Cancelling the dialog
		// or any write exception returns false. After a dialog save the menu item text becomes the
		// file path; the JobAction name is left unchanged.
		boolean saved = false;

		try {
			if (forceSaveAs || jobSpec.getFile() == null) {
				if (chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
					jobSpec.write(chooser.getSelectedFile());

					JobInfo jobInfo = jobInfoMap.get(jobSpec);
					if (jobInfo != null) {
						jobInfo.menuItem.setText(jobSpec.getFile().toString());
					}
					saved = true;
				}
			}
			else {
				jobSpec.write();
				saved = true;
			}
		} 
		catch (Exception e) {
			System.out.println("JobEditor.saveJob(): " + e);
			e.printStackTrace();
		}
		return saved;
	}

	/**
	 * Close the specified Job currently displayed
	 * @param jobSpec
	 */
	void closeJob(JobSpec jobSpec) {
		// The job's menu item and map entry are removed. A fresh job is created if none remain;
		// otherwise the first key of the HashMap becomes current, and HashMap order is
		// unspecified, so which job that is cannot be predicted.
		JobInfo jobInfo = jobInfoMap.get(jobSpec);

		if (jobInfo != null) {
			jobMenu.remove(jobInfo.menuItem);
			jobInfoMap.remove(jobSpec);

			if (jobInfoMap.isEmpty()) {
				newJob();
			}
			else {
				setCurrentJob((JobSpec)jobInfoMap.keySet().toArray()[0]);
			}
		}
	}

	/**
	 *  Set the current JobSpec, updating displays
	 * @param jobSpec
	 */
	protected void setCurrentJob(JobSpec jobSpec) {

		// The outgoing job gets the panel edits before the panels are overwritten. At startup
		// currentJob is null and after closeJob the old job is no longer in the map; in both cases
		// get returns null and this step is skipped.
		JobInfo jobInfo = jobInfoMap.get(currentJob);

		if (jobInfo != null) {
			getPanelValues(currentJob);
			jobInfo.menuItem.setIcon(nocheckIcon);
		}

		// An unknown jobSpec leaves currentJob and the panels unchanged, though the outgoing job's
		// icon has already been cleared.
		jobInfo = jobInfoMap.get(jobSpec);
		if (jobInfo != null) {
			currentJob = jobSpec;
			setPanelValues(jobSpec);
			jobInfo.menuItem.setIcon(checkIcon);

			// The button states follow whether this job has a running DaqJob, since each job keeps
			// its own run state.
			if (jobInfo.job != null) {
				startJobButton.setEnabled(false);
				stopJobButton.setEnabled(true);
			}
			else {
				startJobButton.setEnabled(true);
				stopJobButton.setEnabled(false);
			}

			setTitle(jobSpec);
		}
	}

	void setTitle(JobSpec jobSpec) {
		// Gives "JobEditor - [<job>]: On engine: <engine>", where <job> is the JobSpec's toString,
		// or only the bracketed part when running stand-alone.
		StringBuffer sb = new StringBuffer("JobEditor - [");
		sb.append(jobSpec.toString());
		sb.append("]");
		if (!runningStandAlone) {
			sb.append(": On engine: ");
			sb.append(jobSpec.getEngineName());
		}
		setTitle(sb.toString());
	}

	/**
	 *  Shutdown
	 */
	void exit() {
		// Only stand-alone mode ends the JVM; when embedded, only the frame is disposed.
		setVisible(false);
		dispose();

		if (runningStandAlone) {
			System.exit(0);
		}
	}

	/**
	 * @return index of the job component panel in the selected tab, or -1 if none
	 */
	protected int getSelectedJobComponentIndex() {
		// Returns i when the selected tab is component panel i. The Job Control and Tree View tabs
		// match no panel and give -1, which the component actions treat as nothing to do.
		Component c = tabs.getSelectedComponent();

		for (int i = 0; i < currentJob.getJobComponentSpecs().length; i++) {
			if (jobComponentPanels[i] == c) {
				return i;
			}
		}
		return -1;
	}


	// ================================================================================
	// ================================================================================
	
	class JobComponentPanel extends JPanel implements ObjectBuilderComponent {
	
		private static final long serialVersionUID = 1l;
		/**
		 * Wraps a ClassPanel that edits one component's object spec, with an optional red Link
		 * banner below it.
		 */
		ClassPanel classPanel;
		String link;
		JPanel linkPanel = new JPanel();
		JLabel linkLabel = new JLabel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints gbc = new MyGridBagConstraints();
		
		public JobComponentPanel(String[] classNames, boolean useDescriptive) {
			classPanel = new ClassPanel(classNames, useDescriptive);
			setupPanel();
		}
		
		public JobComponentPanel(Class<?>[] classes, boolean useDescriptive) {
			classPanel = new ClassPanel(classes, useDescriptive) ;
			setupPanel();
		}
		
		private void setupPanel()  {
			// Lays out the class panel alone before the banner's labels are set up.
			setLink(null);
			setLayout(layout);

			JLabel tmp = new JLabel("Link:");
			linkPanel.add(tmp);
			linkPanel.add(linkLabel);
			linkPanel.setBorder(BorderFactory.createLineBorder(Color.white));
			tmp.setForeground(Color.pink);
			linkPanel.setBackground(Color.red);
			linkLabel.setForeground(Color.white);	
		}
		
		/**
		 * @param link
		 */
		void setLink(String link) {
			// Rebuilds the children on each call. With gbc reset by each setConstraints, the
			// banner gets gridx 0 and a relative gridy, which puts it in the row below the class
			// panel; a null link leaves only the class panel.
			this.link = link;

			removeAll(); 
			
			gbc.gridx = 0;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.fill = gbc.BOTH;
			layout.setConstraints(classPanel, gbc);
			add(classPanel);
			
			if (link != null) {
				linkLabel.setText(link);
				gbc.gridx = 0;
				gbc.fill = gbc.HORIZONTAL;
				layout.setConstraints(linkPanel, gbc);
				add(linkPanel);
			}
		}

		/**
		 * Display an object spec
		 */
		public void setComponentValue(ObjectSpec spec) {
			// When the argument's static type is ObjectSpec this overload is chosen; an Object or
			// a StateEvent argument goes to the boolean overload below.
			classPanel.setComponentValue(spec);
		}
		
		/**
		 * Retrieve current values as an ObjectSpec
		 */
		public ObjectSpec getComponentValue() {
			return classPanel.getComponentValue();
		}
		
		
		/**
		 * Setup the given values.
		 * 
		 * @param obj An object an instance of which is compatible to any class
		 * 			represented by this
		 * @return true if object coulld be set in the indicated panel
		 */
		public boolean setComponentValue(Object obj) {
			// Returns the class panel's verdict; setPanelValues falls back to the raw ObjectSpec
			// when this is false.
			return classPanel.setComponentValue(obj);
		}
	}

	// ================================================================================	
	// ================================================================================
	class BasicWindowMonitor extends WindowAdapter {

 		/**
 		 * Closing the window goes through the same shutdown as File > Exit.
 		 */
 		public void windowClosing(WindowEvent e) {
			exit();
		}
	}

	// ================================================================================
	// ================================================================================
	class FileNewAction extends AbstractAction {
		
		private static final long serialVersionUID = 1l;

		public FileNewAction(String s) {
			super(s, null);
		}

		/**
		 * Adds another job and makes it current, leaving the other open jobs in place.
		 */
		public void actionPerformed(ActionEvent e) {
			newJob();
		}
	}


	// ================================================================================
	// ================================================================================
	class FileOpenAction extends AbstractAction {

		private static final long serialVersionUID = 1l;
	
		public FileOpenAction(String s) { 
			super(s, null); 
		}

		/**
		 * Registers the opened job exactly as newJob does. XML parse errors are shown in a dialog,
		 * while I/O and missing-class errors are only printed and open nothing.
		 */
		public void actionPerformed(ActionEvent e) {

			if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
				try {
					JobSpec jobSpec = new JobSpec(chooser.getSelectedFile());

					JobInfo jobInfo = new JobInfo();
					jobInfo.action = new JobAction(jobSpec);
					jobInfo.menuItem = jobMenu.add(jobInfo.action);
					jobInfoMap.put(jobSpec, jobInfo);
					setCurrentJob(jobSpec);
				} 
				catch (JDOMException e1) {
					JOptionPane.showOptionDialog(null, e1.getMessage(), "Error", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null);
				}
				catch (IOException e2) {
					System.out.println(e2.getMessage());
				}
				catch (ClassNotFoundException e3) {
					System.out.println(e3.getMessage());
				}
			}
		}
	}

	// ================================================================================
	// ================================================================================
	class FileCloseAction extends AbstractAction {
		
		private static final long serialVersionUID = 1l;
		
		public FileCloseAction(String s) {
			super(s, null);
		}

		public void actionPerformed(ActionEvent e) {
			// The panel edits are copied into the job first, so the modified check below includes
			// them.
			getPanelValues(currentJob);
		

			if (currentJob.isModified()) {
				// Yes saves and aborts the close if the save fails or is cancelled; No discards;
				// Cancel aborts. Dismissing the dialog returns CLOSED_OPTION, which matches no
				// case, so the close proceeds.
				switch (JOptionPane.showOptionDialog(null, "This job has been modified.  Do you want to save the changes?", "Job Editor", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null)) {
				case JOptionPane.YES_OPTION:
					if (!saveJob(currentJob, false)) return;
					break;

				case JOptionPane.NO_OPTION:
					break;

				case JOptionPane.CANCEL_OPTION:
					return;
				}
			}
			closeJob(currentJob);
		}
	}

	// ================================================================================
	// ================================================================================
	class FileSaveAction extends AbstractAction {
		
		private static final long serialVersionUID = 1l;
		public FileSaveAction(String s) {
			super(s, null);
		}

		public void actionPerformed(ActionEvent e) {
			// The modified flag is cleared and the title refreshed only after a successful save.
			getPanelValues(currentJob);
			if (saveJob(currentJob, false)) {
				currentJob.setModified(false);
				setTitle(currentJob);
			}
		}
	}

	// ================================================================================
	// ================================================================================
	class FileSaveAsAction extends AbstractAction {
		
		private static final long serialVersionUID = 1l;
		public FileSaveAsAction(String s) {
			super(s, null);
		}

		public void actionPerformed(ActionEvent e) {
			// Unlike Save, the modified flag is left as it was, and the title is refreshed even
			// when the dialog is cancelled.
			getPanelValues(currentJob);
			saveJob(currentJob, true);
			setTitle(currentJob);
		}
	}


	// ================================================================================
	// ================================================================================
	class FileExitAction extends AbstractAction {
		
		private static final long serialVersionUID = 1l;
		public FileExitAction(String s) {
			super(s, null);
		}

		public void actionPerformed(ActionEvent e) {
			exit();
		}
	}


	// ================================================================================
	// ================================================================================
	class JobAction extends AbstractAction implements DaqJobCompletion {
		
		private static final long serialVersionUID = 1l;
		/**
		 * Serves both as the Job menu action that makes its job current and as the completion
		 * callback given to DaqJobControl in startJob.
		 */
		JobSpec jobSpec;

		public JobAction(JobSpec jobSpec) {
			super(jobSpec.toString(), nocheckIcon);
			this.jobSpec = jobSpec;
		}

		public void actionPerformed(ActionEvent e) {
			setCurrentJob(jobSpec);
		}

		/**
		 * Clears the run state and records the status. The Start and Stop buttons are reset
		 * whichever job is current at the time.
		 */
		public void jobCompleted(DaqJob job, int status){
			System.out.println("Job Completed: status = " + status);
			JobInfo jobInfo = jobInfoMap.get(jobSpec);
			if (jobInfo != null) {
				jobInfo.job = null;
				jobInfo.jobControl = null;
				jobInfo.lastStatus = status;
			}

			startJobButton.setEnabled(true);
			stopJobButton.setEnabled(false);
		}
	}


	// ================================================================================
	// ================================================================================
	class SaveComponentAction extends AbstractAction {
		
		private static final long serialVersionUID = 1l;
		public SaveComponentAction(String s) {
			super(s, null);
		}

		public void actionPerformed(ActionEvent e) {
			// Writes the current job's stored component spec, which holds the values from the last
			// getPanelValues rather than any edits made since.
			int index = getSelectedJobComponentIndex();

			if (index >= 0) {
				componentChooser.setDialogTitle("Save " + jobComponentNames[index] + " Component");
				if (componentChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
					try {
						currentJob.getJobComponentSpecs()[index].write(componentChooser.getSelectedFile(), false);
					} 
					catch (Exception e2) {
						System.out.println("Error writing component: " + e2);
					}
				}
			}
		}
	}


	// ================================================================================
	// ================================================================================
	class SaveAndLinkComponentAction extends AbstractAction {
		
		private static final long serialVersionUID = 1l;
		public SaveAndLinkComponentAction(String s) {
			super(s, null);
		}

		public void actionPerformed(ActionEvent e) {
			int index = getSelectedJobComponentIndex();

			if (index >= 0) {
				componentChooser.setDialogTitle("Save " + jobComponentNames[index] + " Component");
				if (componentChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
					try {
						// The only difference from SaveComponentAction is the true argument to
						// write.
						currentJob.getJobComponentSpecs()[index].write(componentChooser.getSelectedFile(), true);
					} 
					catch (Exception e2) {
						System.out.println("Error writing component: " + e2);
					}
				}
			}
		}
	}

	// ================================================================================
	// ================================================================================
	class TestStuffAction extends AbstractAction {
		
		private static final long serialVersionUID = 1l;
		public TestStuffAction(String s) {
			super(s, null);
		}

		public void actionPerformed(ActionEvent e) {
			// Builds a StateEvent from fixed arguments and pushes it into the Event panel through
			// the Object overload.
			StateEvent how = new StateEvent("V:PING  ", 0, 0L, (byte) 4);
			
			jobComponentPanels[3].setComponentValue(how);
		}

	}

	// ================================================================================
	// ================================================================================
	class LinkComponentAction extends AbstractAction {
		
		private static final long serialVersionUID = 1l;
		public LinkComponentAction(String s) {
			super(s, null);
		}

		public void actionPerformed(ActionEvent e) {
			// Reads a component file into the current job's spec at the selected index, then shows
			// its object spec and source link in that panel.
			int index = getSelectedJobComponentIndex();

			if (index >= 0) {
				componentChooser.setDialogTitle("Link " + jobComponentNames[index] + " Component");

				if (componentChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
					try {
						JobComponentSpec[] specs = currentJob.getJobComponentSpecs();
						specs[index].read(componentChooser.getSelectedFile());
						jobComponentPanels[index].setComponentValue(specs[index].getObjectSpec());
						jobComponentPanels[index].setLink(specs[index].getSrcLink());
					} 
					catch (Exception e2) {
						System.out.println("Error reading component: " + e2);
					}
				}
			}
		}
	}

	// ================================================================================
	// ================================================================================
	class JobInfo {
		/**
		 * action and menuItem exist for every open job; job and jobControl are non-null only while
		 * a job runs, being set in startJob and cleared by stopJob, jobCompleted or a failed
		 * start.
		 */
		JobAction action;
		JMenuItem menuItem;
		DaqJob job;
		DaqJobControl jobControl;
		DaqUser user;
		int lastStatus;
	}

	// ================================================================================
	// ================================================================================
	class MyGridBagConstraints extends GridBagConstraints {
		private static final long serialVersionUID = 1l;
		
		/**
		 * Each instance gets its own Insets so reset can zero them in place.
		 * GridBagConstraints.clone also copies insets, so the reset does not alter a stored clone.
		 */
		public MyGridBagConstraints() {
			insets = new Insets(0, 0, 0, 0);
			reset();
		}

		public void reset() {
			// A value of -1 equals GridBagConstraints.RELATIVE, placing the next component after
			// the previous one.
			gridx = -1;
			gridy = -1;
			gridwidth = 1;
			gridheight = 1;
			weightx = 0;
			weighty = 0;
			anchor = CENTER;
			fill = NONE;
			insets.bottom = 0;
			insets.left = 0;
			insets.right = 0;
			insets.top = 0;
			ipadx = 0;
			ipady = 0;
		}

		@Override
		public Object clone() {
			Object o = super.clone();
			reset();
			return o;
		}
	}

	// ================================================================================
	// ================================================================================
	class JobTree extends JScrollPane {
		
		private static final long serialVersionUID = 1l;
		/**
		 * The root and its four category nodes stay fixed; buildTree only replaces the categories'
		 * children.
		 */
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Job");
		DefaultMutableTreeNode sourceRoot = new DefaultMutableTreeNode("Source");
		DefaultMutableTreeNode dispositionRoot = new DefaultMutableTreeNode("Disposition");
		DefaultMutableTreeNode itemRoot = new DefaultMutableTreeNode("Item");
		DefaultMutableTreeNode eventRoot = new DefaultMutableTreeNode("Event");
		DefaultTreeModel treeModel = new DefaultTreeModel(root);
		DefaultMutableTreeNode[] jobComponentTreeNodes;

		/**
		 * Holds the paths to the parents of specs that failed to instantiate, so those parents are
		 * expanded and the failing nodes are visible.
		 */
		ArrayList<TreePath> errorPaths = new ArrayList<TreePath>();
		MyTreeCellRenderer treeCellRenderer = new MyTreeCellRenderer();
		JScrollPane jobTree = new JScrollPane();
		ObjectSpec[] objSpecs;

		/**
		 * Inserted in the same index order as jobComponentNames.
		 */
		public JobTree() {
			treeModel.insertNodeInto(sourceRoot, root, 0);
			treeModel.insertNodeInto(dispositionRoot, root, 1);
			treeModel.insertNodeInto(itemRoot, root, 2);
			treeModel.insertNodeInto(eventRoot, root, 3);
		}

		/**
		 * Tree cell display
		 */
		class MyTreeCellRenderer extends DefaultTreeCellRenderer {

			private static final long serialVersionUID = 1l;
			Icon leafIcon = getImageIcon("leaf.png");
			Icon leafErrorIcon = getImageIcon("leaferror.png");
			Icon nodeIcon = getImageIcon("node.png");
			Icon nodeErrorIcon = getImageIcon("nodeerror.png");

			/**
			 * Callers only use this when instanceExceptionError is true, so getInstanceException
			 * is expected to be non-null.
			 */
			void appendHTMLInstanceErrorMessage(StringBuffer sb, ObjectSpec spec) {
				sb.append(" - <font color=red>").append(spec.getInstanceException().getMessage()).append("</font>");
			}

			/**
			 * Long string for a collapsed node (name with child values)
			 * @param spec
			 * @return
			 */
			String getHTMLLongNameString(ObjectSpec spec) {

				// Shown for collapsed nodes. A collection shows its child count; otherwise each
				// child shows its value or, without one, its name. For a spec named "range" with
				// children valued 1 and 5 this gives "range (<b>1</b>, <b>5</b>)". The node's own
				// error is added only when it did not come from a child.
				StringBuffer sb = new StringBuffer("<html>");
				ObjectSpec objectSpecs[] = spec.getObjectSpecs();

				sb.append(spec.getParameterName());

				if (spec.isCollection()) {
					sb.append(" (<b>" + objectSpecs.length + "</b>)");
				} 
				else {
					sb.append(" (");

					for (int i = 0; i < objectSpecs.length; i++) {
						sb.append("<b>");
						if (objectSpecs[i].hasValue()) {
							sb.append(objectSpecs[i].getValueDescription());
						} 
						else {
							sb.append(objectSpecs[i].getParameterName());
						}
						sb.append("</b>");

						if (i + 1 < objectSpecs.length) {
							sb.append(", ");
						}
					}
					sb.append(")");

					if (spec.instanceExceptionError()
							&& !spec.instanceExceptionErrorFromChild()) {
						appendHTMLInstanceErrorMessage(sb, spec);
					}
				}
				sb.append("</html>");
				return sb.toString();
			}

			/**
			 * Shortened string (name only)
			 * @param spec
			 * @return
			 */
			String getHTMLShortNameString(ObjectSpec spec) {
				// Shown for expanded nodes, whose children display their own values.
				StringBuffer sb = new StringBuffer("<html>");
				sb.append(spec.getParameterName());

				if (spec.instanceExceptionError()
						&& !spec.instanceExceptionErrorFromChild()) {
					appendHTMLInstanceErrorMessage(sb, spec);
				}
				sb.append("</html>");
				return sb.toString();
			}

			/**
			 * Leaf value ( name : value)
			 * @param spec
			 * @return
			 */
			String getHTMLValueString(ObjectSpec spec) {
				// Uses the object type's name when the spec has no parameter name; a leaf's error
				// is always appended.
				StringBuffer sb = new StringBuffer("<html>");
				String name = spec.getParameterName();
				if (name == null) {
					name = spec.getObjectType().getName();
				}

				sb
				.append("<font color=gray>")
				.append(name)
				.append("</font>: ");
				sb.append("<b>").append(spec.getValueDescription()).append("</b>");
				if (spec.instanceExceptionError()) {
					appendHTMLInstanceErrorMessage(sb, spec);
				}
				sb.append("</html>");
				return sb.toString();
			}

			/**
			 * Does not call the superclass renderer; it sets hasFocus, selected, text and icon
			 * itself. Root and category nodes, which hold no ObjectSpec, fall back to the node
			 * icon and toString.
			 */
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				this.hasFocus = hasFocus;

				Icon icon = nodeIcon;
				String text = null;

				if (value instanceof DefaultMutableTreeNode) {
					Object nodeObj = ((DefaultMutableTreeNode) value).getUserObject();

					if (nodeObj instanceof ObjectSpec) {
						ObjectSpec spec = (ObjectSpec) nodeObj;

						if (spec.hasValue()) {
							// Leaf with a value

							icon = spec.instanceExceptionError() ? leafErrorIcon : leafIcon;
							text = getHTMLValueString(spec);
						} 
						else {
							// Node

							icon = nodeIcon;

							// A node's error icon shows when the error is its own, or when it is
							// collapsed, so a child's error stays visible while the child is
							// hidden.
							if (spec.instanceExceptionError()
									&& (!spec.instanceExceptionErrorFromChild() || !expanded)) {
								icon = nodeErrorIcon;
							}

							text = expanded ? getHTMLShortNameString(spec) : getHTMLLongNameString(spec);
						}
					}
				}

				setText(text == null ? value.toString() : text);
				setIcon(icon);
				setForeground((sel) ? getTextSelectionColor() : getTextNonSelectionColor());
				setEnabled(true);
				setComponentOrientation(tree.getComponentOrientation());
				selected = sel;
				return this;
			}
		}

		/**
		 * Build root/individual job component jobSpecs
		 */
		public void buildTree(JobSpec jobSpec) {
			// Clears the old error paths and category children before refilling from the spec's
			// four components.
			errorPaths.clear();

			sourceRoot.removeAllChildren();
			dispositionRoot.removeAllChildren();
			itemRoot.removeAllChildren();
			eventRoot.removeAllChildren();

			buildJobComponentTree(errorPaths, treeModel, sourceRoot, jobSpec.getJobComponentSpec(0).getObjectSpec());
			buildJobComponentTree(errorPaths, treeModel, dispositionRoot, jobSpec.getJobComponentSpec(1).getObjectSpec());
			buildJobComponentTree(errorPaths, treeModel, itemRoot, jobSpec.getJobComponentSpec(2).getObjectSpec());
			buildJobComponentTree(errorPaths, treeModel, eventRoot, jobSpec.getJobComponentSpec(3).getObjectSpec());

			// A new JTree is made on each build over the same model, so earlier expansion state is
			// dropped before the error paths are expanded.
			JTree tree = new JTree(treeModel);
			tree.setScrollsOnExpand(true);
			tree.setCellRenderer(treeCellRenderer);
			setViewportView(tree);

			for (TreePath path : errorPaths) {
				tree.expandPath(path);
			}
		}

		/**
		 * Build individual job component JobSpec display
		 * @param errorPaths
		 * @param treeModel
		 * @param parentNode
		 * @param spec
		 */
		protected void buildJobComponentTree(ArrayList<TreePath> errorPaths, DefaultTreeModel treeModel, DefaultMutableTreeNode parentNode, ObjectSpec spec) {
			// Recursive. Each spec is inserted at its own index, or at 0 when the index is -1;
			// insertNodeInto requires that index to be no larger than the parent's current child
			// count. Only specs without a value have their children added.
			DefaultMutableTreeNode specNode;

			specNode = parentNode;
			specNode = new DefaultMutableTreeNode(spec);
			treeModel.insertNodeInto(specNode, parentNode, spec.getIndex() == -1 ? 0 : spec.getIndex());
			if (spec.instanceExceptionError()) {
				errorPaths.add(new TreePath(treeModel.getPathToRoot(parentNode)));
			}

			if (!spec.hasValue()) {
				Iterator<?> it = spec.getObjectSpecIterator();
				while (it.hasNext()) {
					buildJobComponentTree(errorPaths, treeModel, specNode, (ObjectSpec)it.next());
				}
			}
		}
	}
}
