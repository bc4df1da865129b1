/*
 * Presents a desktop frame for viewing, editing and moving booster DDS curves between local CSV
 * files, front-end DDS nodes reached over TCP, and C4XX ramp cards reached through the DAQ
 * library. Combo boxes pick the node and the curve; selecting a curve starts a SwingWorker task
 * that downloads it and then calls updateChart to rebuild the chart, property panel and time-value
 * table. Upload, import, export and compare reuse the current DDSChart, and the chart is synced
 * before its curve is read. The static byte_order, node_name and port_number are set by the node
 * combo and read by every later transfer. The cbReset flag stops listeners from starting downloads
 * while the code changes a combo selection itself.
 */
package gov.velvetro.controls.applications.BoosterDDSCurves;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.items.rampdevice.InterruptLevel473;
import gov.velvetro.controls.daq.items.rampdevice.RampDevice473;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableCellRenderer;

/**
 *********************************************************************************
 * Class declaration:<br>
 * 		BoosterDDSCurves<br>
 * <br>
 * Purpose:<br>
 * 		Provide access to DDS curves and waveform data.<br>
 * <br>
 *********************************************************************************
 */
public class BoosterDDSCurves extends JControlsFrame 
		 implements DDSChartListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Used as both the minimum and the preferred frame size, so the window opens at 700 by 925 and
	 * cannot shrink below that.
	 */
	private static final Dimension minSize = new Dimension(700,925);
	
	/**
	 * The panes are static and shared by all listeners and tasks. chartPane holds the title at
	 * child 0, the chart or info view at child 1 and the button bar at child 2, and the rebuild
	 * code depends on that order.
	 */
	private static JPanel titlePane = new JPanel();
	private static JPanel defPane = new JPanel();
	private static JTextPane infoPane = new JTextPane();
	private static JPanel chartPane = new JPanel();
	private static JPanel bttnPane = new JPanel();
	private static JPanel propPane = new JPanel(new BorderLayout());
	private static JPanel selPane = new JPanel();
	private static JScrollPane scrPane = new JScrollPane();
	private static JSplitPane splPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	private static JSplitPane editPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	
	private static JLabel chartTitle;
	private static ListCellRenderer pdrndr; 
	/**
	 * Node selector. Its placeholder entry sits at index 0 and the constructor preselects an
	 * operational node.
	 */
	private static JComboBox<acnet_nodes> nbox = new JComboBox<acnet_nodes>(acnet_nodes.values());
	/**
	 * Curve selector for the current node. It sits at child index 1 of bttnPane and is replaced
	 * with a new box whenever the node changes.
	 */
	private static JComboBox<?> cbox;
	private static JComboBox<camac_curves> rbox = new JComboBox<camac_curves>(camac_curves.values());
	private static JButton bttnP = new JButton("\u21d1 Load");
	private static JButton bttnE = new JButton("Enable Edit");
	private static JButton bttnI = new JButton("Import");
	private static JButton bttnX = new JButton("Export");
	private static JButton bttnU = new JButton("\u21a9 Undo");
	private static JButton bttnL = new JButton("\u21bb Refresh");
	private static JButton bttnC = new JButton("Compare");
	private static JButton bttnR = new JButton("Restore");
	private static JRadioButton bttnDG = new JRadioButton("Drag");
	private static JRadioButton bttnDW = new JRadioButton("Draw");
	private static JMenu Utils = new JMenu("Utils");
	private static JMenuItem interp = new JMenuItem("interp");
	private static JMenuItem scale = new JMenuItem("scale");
	private static JMenuItem params = new JMenuItem("params");
	private static JMenuItem log = new JMenuItem("log");
	private static JMenuItem hz = new JMenuItem("20Hz");
	private static JMenuItem fgen = new JMenuItem("freqGen");
	private static JMenuItem fmin = new JMenuItem("freqMin");
	
	private static JFileChooser fc = new JFileChooser();
	
	private static JLabel statusBar;
	private static JProgressBar progressBar;
	
	private DDSCurveInterpolate iframe;
	private DDSFreqCurveGen cframe;
	private DDSFreqCurveMin mframe;
	private DDSCurveScale sframe;
	
	private String title = "";
	private DDSChart dchart;
	/**
	 * Curve id from the last curve-combo event. Ids 1 to 10 start a download and 0 is the
	 * placeholder entry.
	 */
	private static int cid = 1;
	/**
	 * Mirrors whether chart editing is on. enableEdits and disableEdits set it, and the Drag/Draw
	 * listeners read it to switch edit modes live.
	 */
	private static boolean editsEnabled = false;
	/**
	 * Set only inside updateRadBttns, so the radio listeners ignore the events fired by their own
	 * programmatic setSelected calls.
	 */
	private static boolean bttnsAdjusting = false;
	/**
	 * Set by resetComboBox and setComboBox while they change a selection. Every combo listener
	 * checks it before starting a download.
	 */
	private static boolean cbReset = false;
	/**
	 * Used by intToBytes and bytesToInt for every socket word. The node listener switches it to
	 * little endian only for the node named "linux".
	 */
	private static ByteOrder byte_order = ByteOrder.BIG_ENDIAN;
	private static String node_name = "";
	private static Integer port_number = 10000;
	
	private static String OS;
	private static String HOME;
	private static String CLX_PATH;
	private static String CACHE_DIR;
	private static String LOG;
	private static String STATE;
	
	/*
	 * make the combo boxes cool...
	 */
	private class PdCellRenderer implements ListCellRenderer {
		
		protected DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();
		
		@SuppressWarnings("rawtypes")
		public Component getListCellRendererComponent(
			JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			
			// Starts from the default renderer's label so the selection colours and text stay
			// standard and only the font or background is changed.
			JLabel renderer = (JLabel) defaultRenderer.getListCellRendererComponent(
					list, value, index, isSelected, cellHasFocus);
			
			if (index > 0)
				renderer.setFont(list.getFont().deriveFont(Font.ITALIC));
			if (index == 0)
				renderer.setBackground(Color.WHITE);
			
			return renderer;
		}
	}
	
	/**
	 * Front-end nodes, each with a host name and TCP port. The first entry is an empty
	 * placeholder, and the constant names are what the combo shows.
	 */
	private enum acnet_nodes {
		
		FE_node		("",					10000),
		mi60		("test-dds.example",	5001),
		bllrf		("booster-dds.example",	5001),
		blrfd3		("fe-node3.example",	5001),
		tblmd0		("fe-node0.example",	5001),
		devel		("127.0.0.1",			9090),
		linux		("192.168.233.130",	5001);

		private String node_name;
		private Integer port;
		
		private acnet_nodes(String node_name, Integer port) {
			this.node_name = node_name;
			this.port = port;
		}

		/**
		 * Maps each host name to its declaration position, counting from 0 in EnumSet order, which
		 * is the declaration order.
		 */
		private static final Map<String, Integer> lookup = new HashMap<String, Integer>();
		static {
			int i = 0;
			for (acnet_nodes n : EnumSet.allOf(acnet_nodes.class))
				lookup.put(n.getNodeName(), i++);
		}
		
		public String getNodeName() {
			return node_name;
		}
		
		public Integer getPortNumber() {
			return port;
		}
		
		public String toString() {
			return name();
		}
	}
	
	/**
	 * Curve ids on the nodes reached with big-endian words. Entry 0 is the placeholder. One-shot
	 * exports write frequency curves (id 1) as id 9 and paraphase curves (id 7) as id 10.
	 */
	private enum vme_curves {
		
		DDS_curve	(0),
		freq		(1),
		bias		(2),
		inject		(3),
		spare_32b	(4),
		poff1		(5),
		poff2		(6),
		para		(7),
		spare_16b	(8),
		os_freq		(9),
		os_para		(10);
		
		private int cid;
		
		private vme_curves(int cid) {
			this.cid = cid;
		}

		private static final Map<Integer, vme_curves> lookup = new HashMap<Integer, vme_curves>();
		static {
			for (vme_curves c : EnumSet.allOf(vme_curves.class))
				lookup.put(c.getCid(), c);
		}
		
		public int getCid() { 
			return this.cid; 
		}
		
		public static vme_curves get(int i) { 
			return lookup.get(i); 
		}
	}
	
	/**
	 * Curve list shown in place of vme_curves when the little-endian node is chosen. ARM_curve at
	 * 0 is the placeholder.
	 */
	private enum arm_curves {
		
		ARM_curve	(0),
		c1			(1),
		c2			(2),
		c3			(3),
		c4			(4),
		c5			(5),
		c6			(6);
		
		private int cid;
		
		private arm_curves(int cid) {
			this.cid = cid;
		}

		private static final Map<Integer, vme_curves> lookup = new HashMap<Integer, vme_curves>();
		static {
			for (vme_curves c : EnumSet.allOf(vme_curves.class))
				lookup.put(c.getCid(), c);
		}
		
		public int getCid() { 
			return this.cid; 
		}
		
		public static vme_curves get(int i) { 
			return lookup.get(i); 
		}
	}
	
	/**
	 * C4XX ramp devices. Each one carries a device name and a {channel, type} pair; for example
	 * Apg has channel 2 and type 0. The first entry is a placeholder with no device name.
	 */
	private enum camac_curves {

		C4XX_device	("",				new Integer[] { 0,0 }),
		Rof			("B:ROF",			new Integer[] { 0,0 }),
		Rag			("B:RAG",			new Integer[] { 1,0 }),
		Apg			("B:APG",			new Integer[] { 2,0 }),
		Cig			("B:CIG",			new Integer[] { 3,0 }),
		Apgt		("I:APGT",			new Integer[] { 0,1 }),
		Cigt		("I:CIGT",			new Integer[] { 0,1 });
	
		private String device_name;
		private Integer chan;
		private Integer type;
		
		private camac_curves(String device_name, Integer[] chan_type) {
			this.device_name = device_name;
			this.chan = chan_type[0];
			this.type = chan_type[1];
		}

		/**
		 * Maps each constant to its 1-based declaration position, so Rof maps to 2 because the
		 * placeholder takes 1.
		 */
		private static final Map<camac_curves, Integer> lookup = new HashMap<camac_curves, Integer>();
		static {
			int i = 0;
			for (camac_curves c : EnumSet.allOf(camac_curves.class))
				lookup.put(c, ++i);
		}
		
		public String getDeviceName() { 
			return this.device_name; 
		}
	
		public Integer getChannel() { 
			return this.chan;
		}

		public Integer getType() { 
			return this.type;
		}

		public static Integer get(Integer i) { 
			return lookup.get(i); 
		}
		
		public static Integer get(String s) { 
			return lookup.get(s); 
		}
	}
	
	/*
	 * Constructor
	 */
	public BoosterDDSCurves() {
		
		/*
		 * determine if sep, need CACHE_DIR, then create
		 */
		OS = System.getProperty("os.name").toLowerCase();
		CLX_PATH = "/usr/local/cbs_files/cns_write/brfdds";
		
		// Only an OS name of exactly "linux" after lowercasing takes the shared path; every other
		// OS uses backslash-separated paths under a user directory.
		if (OS.equals("linux")) {
			HOME = CLX_PATH;
			LOG = String.format("%s/cache/%s", HOME, "brfdds-log.txt");
			STATE = String.format("%s/cache/%s", HOME, "state.json");
		} else {
			// A single development user name keeps its files in a project folder; every other user
			// gets a cache folder under their home directory.
			if (System.getProperty("user.name").equals("devuser")) {
				HOME = String.format("%s\\Documents\\projects\\dds\\curves", System.getProperty("user.home"));
				LOG = String.format("%s\\cache\\%s", HOME, "brfdds-log.txt");
				STATE = String.format("%s\\cache\\%s", HOME, "state.json");
			} else {
				HOME = System.getProperty("user.home");
				CACHE_DIR = String.format("%s\\cache", HOME);
				LOG = String.format("%s\\%s", CACHE_DIR, "brfdds-log.txt");
				STATE = String.format("%s\\%s", CACHE_DIR, "state.json");
				
				// create file for operational use:
				File cfile = new File(CACHE_DIR);
				File lfile = new File(LOG);
				File sfile = new File(STATE);
				
				// Creates an empty log and state file if they are missing, so the later APPEND
				// writes to the log have a file to open.
				if (cfile.exists() && cfile.exists()) {
					try {
						if (!lfile.exists() || !lfile.isFile())
							lfile.createNewFile();
						if (!sfile.exists() || !sfile.isFile())
							sfile.createNewFile();
					
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// The cache directory is missing, so it is created first (mkdir makes only the
					// last directory level) before the two files are created inside it.
					try {
						cfile.mkdir();
						if (!lfile.exists() || !lfile.isFile())
							lfile.createNewFile();
						if (!sfile.exists() || !sfile.isFile())
							sfile.createNewFile();

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}	
		}

		setMinimumSize(minSize);
		setPreferredSize(minSize);
		
		setTitle("BoosterDDSCurves");
		
		bttnPane.setLayout(new FlowLayout());
		bttnPane.setBackground(new Color(225,225,225));
		
		pdrndr = new PdCellRenderer();
		bttnPane.add(nbox);
		nbox.setRenderer(pdrndr);
		nbox.setToolTipText("Select FE node.");
		// Preselects an operational node and copies its host and port directly, because setting
		// the index before the listener is attached fires no handler.
		nbox.setSelectedIndex(acnet_nodes.bllrf.ordinal());
		node_name = acnet_nodes.bllrf.getNodeName();
		port_number = acnet_nodes.bllrf.getPortNumber();
		
		// The first curve box always lists vme_curves, which matches the big-endian default.
		cbox = new JComboBox<vme_curves>(vme_curves.values());
		bttnPane.add(cbox);
		cbox.setRenderer(pdrndr);
		cbox.setToolTipText("Select llrf curve.");
		
		bttnPane.add(rbox);
		rbox.setRenderer(pdrndr);
		rbox.setToolTipText("Select ramp curve.");
		
		bttnPane.add(bttnI);
		bttnPane.add(bttnX);
		bttnPane.add(bttnC);
		bttnPane.add(bttnP);
		
		chartTitle = new JLabel(title);
		chartTitle.setFont(new Font("Arial", Font.BOLD, 20));
		chartTitle.setHorizontalAlignment(JLabel.CENTER);
		titlePane.setLayout(new BorderLayout());
		titlePane.setBackground(new Color(225,225,225));
		titlePane.add(chartTitle, BorderLayout.CENTER);
		
		dchart = new DDSChart();
		chartPane.setLayout(new BorderLayout());
		chartPane.add(titlePane, BorderLayout.PAGE_START);
		chartPane.add(defPane, BorderLayout.CENTER);
		chartPane.add(bttnPane, BorderLayout.PAGE_END);
		
		splPane.setTopComponent(chartPane);
		splPane.setDividerLocation(525);

		selPane.setBorder(BorderFactory.createTitledBorder("Edit config:"));
		// Moves three components of the chart toolbar into the edit bar at the bottom. Adding a
		// Swing component to a new container detaches it from the toolbar.
		Component[] tcomps = dchart.getToolBar().getComponents();
		selPane.add(tcomps[3]);
		selPane.add(tcomps[14]);
		selPane.add(tcomps[15]);
		bttnDG.setSelected(true);
		selPane.add(bttnDG);
		selPane.add(new JLabel("or"));
		selPane.add(bttnDW);
		selPane.add(new JLabel("pts:  "));
		selPane.add(bttnE);
		selPane.add(bttnU);
		selPane.add(bttnL);
		
		JPanel dpanel = dchart.getPropPanel();
		dpanel.setBorder(BorderFactory.createTitledBorder("Curve Properties:"));
		propPane.add(dpanel, BorderLayout.CENTER);
		
		editPane.setLeftComponent(propPane);
		editPane.setDividerLocation(340);

		// Replaces the empty scroll pane created at field initialisation with one that wraps the
		// chart's time-value table.
		scrPane = new JScrollPane(dchart.getTable());
		scrPane.setBorder(BorderFactory.createTitledBorder("Time Value pairs:"));
		editPane.setRightComponent(scrPane);
		splPane.setBottomComponent(editPane);

		setLayout(new BorderLayout());
		add(splPane, BorderLayout.CENTER);
		add(selPane, BorderLayout.PAGE_END);

		Utils.setMnemonic('u');
		Utils.add(scale);
		Utils.add(params);
		Utils.add(interp);
		Utils.add(log);
		Utils.add(hz);
		Utils.add(fgen);
		Utils.add(fmin);
		// Inserts the Utils menu at position 4 of the framework menu bar.
		getJMenuBar().add(Utils, 4);
		
		// The status label and progress bar are the first child of the framework widgets named
		// "Status" and "Progress". Tasks set the bar to indeterminate while they run and clear it
		// when they finish.
		statusBar = (JLabel) getWidget("Status").getComponents()[0];
		progressBar = (JProgressBar) getWidget("Progress").getComponents()[0];
		progressBar.setVisible(true);
		
		pack();
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setVisible(true);

		/*
		 * tool bar listeners
		 */
		scale.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// The scale, interpolate and 20Hz tools open only when the chart holds a curve.
				// The opened window is kept in a field so a later curve change can close it.
				if (dchart.hasCurve)
					sframe = new DDSCurveScale(dchart);
			}
		});

		params.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				new DDSBoardParams();
			}
		});
		
		// Rebuilds the property panel from the current chart. It is handed to the interpolation
		// tool and reused by Undo, so the panel shows the chart's values again after a change.
		final ActionListener propsList = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				
				propPane.removeAll();
				propPane.add(dchart.getPropPanel(), BorderLayout.CENTER);
				
				revalidate();
				repaint();
				requestFocusInWindow();
			}
		};
		
		interp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				if (dchart.hasCurve)
					iframe = new DDSCurveInterpolate(dchart, propsList);
			}
		});
		
		log.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				File logFile = new File(LOG); 
				
				try {
					new AppLogDisplay(logFile);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					statusBar.setText(String.format("Log file not found :: %s!", new Date()));
				} catch (IOException e1) {
					e1.printStackTrace();
					statusBar.setText(String.format("Log file IOException :: %s!", new Date()));
				}
			}
		});

		hz.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				if (dchart.hasCurve)
					new DDSCurveInterpolate(dchart, true);
			}
		});
		
		fgen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// Frequency-curve generation is offered only for curve index 1 that did not come
				// from a C4XX card. It receives the state file path and an AppStateTask, which can
				// save its state there.
				if (dchart.hasCurve && dchart.getCurve().index == 1) {
					if (!dchart.getCurve().isC4XX) {
						cframe = new DDSFreqCurveGen(dchart, STATE, 
								new AppStateTask());
					}
				}
			}
		});
		
		fmin.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// Opens a file chooser in HOME and builds a DDSCurve from the chosen file as the
				// reference for the minimisation tool. A file whose length line does not match its
				// point count shows up as ArrayIndexOutOfBoundsException.
				if (dchart.hasCurve && dchart.getCurve().index == 1) {
					if (!dchart.getCurve().isC4XX) {
						fc.setCurrentDirectory(new File(HOME));
						fc.setSelectedFile(new File(""));

						int success = fc.showOpenDialog(BoosterDDSCurves.this);

						try {
							if (success == JFileChooser.APPROVE_OPTION) {
								/*
								 * preset curve attributes
								 */
								DDSCurve crv = new DDSCurve(fc.getSelectedFile());

								mframe = new DDSFreqCurveMin(dchart, crv, fc.getSelectedFile().getName()); // imported curve
							}
						} catch (IOException e1) {
							JOptionPane.showMessageDialog(BoosterDDSCurves.this, 
									String.format("Could not compare Curve,\n%s.", e1.getMessage()), 
									"Failure!", JOptionPane.WARNING_MESSAGE);
						} catch (ArrayIndexOutOfBoundsException e1) {
							JOptionPane.showMessageDialog(BoosterDDSCurves.this, 
									String.format("Could not import Curve,\ncheck that length matches num points!\n%s.", e1.getMessage()), 
									"Failure!", JOptionPane.WARNING_MESSAGE);
						}
					}
				}
			}
		});
		
		nbox.addActionListener(new ActionListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void actionPerformed(ActionEvent e) {

				// Updates the shared host, port and byte order, then swaps the curve combo at
				// child index 1 of bttnPane for one that lists the curves of this node type.
				JComboBox<acnet_nodes> cb = (JComboBox<acnet_nodes>) e.getSource();
				
				node_name = ((acnet_nodes) cb.getSelectedItem()).getNodeName();
				port_number = ((acnet_nodes) cb.getSelectedItem()).getPortNumber();
				
				// make combo box if linux
				if (((acnet_nodes) cb.getSelectedItem()).toString().equalsIgnoreCase("linux")) {
					byte_order = ByteOrder.LITTLE_ENDIAN;
					bttnPane.remove(1);
					JComboBox<arm_curves> boxModE = new JComboBox<arm_curves>(arm_curves.values());
					bttnPane.add(boxModE, 1);
					
					boxModE.addActionListener(new ActionListener() {
						
						@Override
						public void actionPerformed(ActionEvent e) {

							// Each replacement box has its own listener that reads its own enum
							// type, and it follows the same rule: only ids 1 to 10 outside a
							// programmatic reset close the helper windows and start a download.
							cid = ((arm_curves) ((JComboBox<?>) e.getSource()).getSelectedItem()).getCid();
							
							if (!cbReset && 0 < cid && cid < 11) {
								
								if (iframe != null)
									iframe.closeFrame();
								if (cframe != null)
									cframe.closeFrame();
								if (sframe != null)
									sframe.closeFrame();
								
								new CurveDownloadTask(cid, node_name, port_number).execute();
								progressBar.setIndeterminate(true);
							}
						}
					});

					// cbox is repointed to the new box so that resetComboBox, setComboBox and the
					// download failure path act on the visible selector.
					cbox = boxModE;
					revalidate();
					repaint();
				} else {
					byte_order = ByteOrder.BIG_ENDIAN;
					bttnPane.remove(1);
					JComboBox<vme_curves> boxModG = new JComboBox<vme_curves>(vme_curves.values());
					bttnPane.add(boxModG, 1);
					boxModG.addActionListener(new ActionListener() {
						
						@Override
						public void actionPerformed(ActionEvent e) {

							cid = ((vme_curves) ((JComboBox<?>) e.getSource()).getSelectedItem()).getCid();
							
							if (!cbReset && 0 < cid && cid < 11) {
								
								if (iframe != null)
									iframe.closeFrame();
								if (cframe != null)
									cframe.closeFrame();
								if (sframe != null)
									sframe.closeFrame();
								
								new CurveDownloadTask(cid, node_name, port_number).execute();
								progressBar.setIndeterminate(true);
							}
						}
					});
					
					cbox = boxModG;
					revalidate();
					repaint();
				}
			}
		});
		
		cbox.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {

				// Listener of the first vme_curves box. It closes helper windows tied to the old
				// curve before the download replaces the chart.
				cid = ((vme_curves) ((JComboBox<?>) e.getSource()).getSelectedItem()).getCid();
				
				if (!cbReset && 0 < cid && cid < 11) {
					
					if (iframe != null)
						iframe.closeFrame();
					if (cframe != null)
						cframe.closeFrame();
					if (sframe != null)
						sframe.closeFrame();
					
					new CurveDownloadTask(cid, node_name, port_number).execute();
					progressBar.setIndeterminate(true);
				}
			}
		});
		
		rbox.addActionListener(new ActionListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void actionPerformed(ActionEvent e) {

				JComboBox<camac_curves> cb = (JComboBox<camac_curves>) e.getSource();
				
				// Index 0 is the placeholder device, so only real device entries start a C4XX
				// download.
				int selIndex = cb.getSelectedIndex();
				
				final String device_name = ((camac_curves) cb.getSelectedItem()).getDeviceName();
				
				final Integer chan = ((camac_curves) cb.getSelectedItem()).getChannel(); 				
				
				final Integer type = ((camac_curves) cb.getSelectedItem()).getType();
				
				if (!cbReset && selIndex > 0) {
					
					if (iframe != null)
						iframe.closeFrame();
					if (cframe != null)
						cframe.closeFrame();
					if (sframe != null)
						sframe.closeFrame();
					
					new C4XXDownloadTask(selIndex, device_name, chan, type).execute();
					progressBar.setIndeterminate(true);
				}
			}
		});
		
		bttnC.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// Syncs the chart so pending edits are in the curve, then opens a comparison
				// window against a curve read from a chosen file. C4XX curves are excluded.
				if (dchart.hasCurve && !dchart.getCurve().isC4XX) {
					dchart.syncCurve();
					DDSCurve crv = dchart.getCurve();
					fc.setCurrentDirectory(new File(HOME));
					fc.setSelectedFile(new File(""));
					
					int success = fc.showOpenDialog(BoosterDDSCurves.this);
					
					try {
						if (success == JFileChooser.APPROVE_OPTION) {
							/*
							 * preset curve attributes
							 */
							DDSCurve icrv = new DDSCurve(fc.getSelectedFile());
							// diff curves
							new DDSCurveCompare(crv, icrv);
						}
					} catch (IOException e1) {
						JOptionPane.showMessageDialog(BoosterDDSCurves.this, 
								String.format("Could not compare Curve,\n%s.", e1.getMessage()), 
								"Failure!", JOptionPane.WARNING_MESSAGE);
					} catch (ArrayIndexOutOfBoundsException e1) {
						JOptionPane.showMessageDialog(BoosterDDSCurves.this, 
								String.format("Could not import Curve,\ncheck that length matches num points!\n%s.", e1.getMessage()), 
								"Failure!", JOptionPane.WARNING_MESSAGE);
					}
				}
			}
		});
		
		bttnP.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// Upload asks for confirmation and then sends the synced curve to the selected
				// node in the background. C4XX curves cannot be uploaded and only produce a
				// warning.
				if (dchart.hasCurve) {
					dchart.syncCurve();
					DDSCurve curve = dchart.getCurve();
					
					if (!curve.isC4XX) {
						
						String msg = String.format("Upload %s curve, cid:[%d]?", curve.getDscr(), curve.getIndex());
						String title = String.format("Load Curve?");
		
						Object[] options = { "OK", "CANCEL" };
						int opt = JOptionPane.showOptionDialog(BoosterDDSCurves.this, msg, title,
								 JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
								 null, options, options[0]);
						
						if (opt == JOptionPane.OK_OPTION) {
							
							new CurveUploadTask(curve, node_name, port_number).execute();
							progressBar.setIndeterminate(true);
						}
					} else {
						JOptionPane.showMessageDialog(BoosterDDSCurves.this, 
								String.format("Loading C4XX curves not supported!\n"), 
								"Failure!", JOptionPane.WARNING_MESSAGE);
					}
				}
			}
		});
		
		bttnE.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				if (!editsEnabled)
					enableEdits();
				else
					disableEdits();
			}
		});
			
		// Import resets both curve combos without triggering downloads, closes the helper windows,
		// loads the file into a new chart, selects the combo entry that matches the curve index
		// and logs the import.
		bttnI.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				fc.setCurrentDirectory(new File(HOME));
				fc.setSelectedFile(new File(""));
				
				int success = fc.showOpenDialog(BoosterDDSCurves.this);
				
				try {
					if (success == JFileChooser.APPROVE_OPTION) {
						
						resetComboBox(cbox);
						resetComboBox(rbox);
						
						/*
						 * close helper windows
						 */
						if (iframe != null)
							iframe.closeFrame();
						if (cframe != null)
							cframe.closeFrame();
						if (sframe != null)
							sframe.closeFrame();
						
						/*
						 * preset curve attributes
						 */
						DDSCurve crv = new DDSCurve(fc.getSelectedFile());
						String dscr = fc.getSelectedFile().getName();
						
						updateChart(crv, String.format("imported %s", dscr));

						// setComboBox uses the curve index as a combo index, which works because
						// each vme_curves id equals its position. cbReset is held so the selection
						// does not download over the imported curve.
						setComboBox(cbox, crv.getIndex());
						statusBar.setText(String.format("Imported curve %s :: %s.", crv.dscr, new Date()));
						
						String logItem = String.format("imported cid[%s]: %s from file: %s.", crv.getIndex(), crv.getDscr(), dscr);
						new AppLoggerTask(crv, logItem).execute();
					}
				} catch (IOException e1) {
					statusBar.setText(String.format("Failed to import curve IOException :: %s!", new Date()));
					JOptionPane.showMessageDialog(BoosterDDSCurves.this, 
							String.format("Could not import Curve,\n%s.", e1.getMessage()), 
							"Failure!", JOptionPane.WARNING_MESSAGE);
				} catch (ArrayIndexOutOfBoundsException e1) {
					statusBar.setText(String.format("Failed to import curve wrong lengths :: %s!", new Date()));
					JOptionPane.showMessageDialog(BoosterDDSCurves.this, 
							String.format("Could not import Curve,\ncheck that length matches num points!\n%s.", e1.getMessage()), 
							"Failure!", JOptionPane.WARNING_MESSAGE);
				}
			}
		});
		
		bttnX.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				
				int os = 0;
				String fname;
				
				if (dchart.hasCurve) {
					
					fc.setCurrentDirectory(new File(HOME));
					fc.setSelectedFile(new File(""));
					
					/*
					 * query for one-shot if frequency or paraphase
					 */
					if (dchart.hasCurve && dchart.getCurve().index == 1 || dchart.getCurve().index == 7) {
						
						String message = "Save curve as one-shot?";
						String title = dchart.getCurve().index == 1 ? "Export Frequency Curve" : "Export Paraphase Curve";
						int answer = JOptionPane.showConfirmDialog(BoosterDDSCurves.this, message, title, JOptionPane.YES_NO_OPTION);
						
				        if (answer == JOptionPane.YES_OPTION)
				            os = 1;
				        else 
				            os = 0;
					}
					
					int success = fc.showSaveDialog(BoosterDDSCurves.this);
					
					try {
						if (success == JFileChooser.APPROVE_OPTION) {
							
							String fpath = fc.getSelectedFile().getAbsoluteFile().getParent();
							// Whitespace in the file name becomes hyphens and ".csv" is appended
							// if missing, so "ramp test" is saved as "ramp-test.csv" in the chosen
							// folder.
							fname = fc.getSelectedFile().getName().replaceAll("\\s", "-");
							if (!fname.endsWith(".csv"))
								fname += ".csv";
							
							if (OS.equals("linux"))
								fpath = String.format("%s/%s", fpath, fname);
							else
								fpath = String.format("%s\\%s", fpath, fname);
							
							if (dchart.hasCurve) {		
	
								dchart.syncCurve();
								DDSCurve crv = dchart.getCurve();
								
								if (os != 0) {			// export one-shot
									exportAsOneShot(crv, fpath);
									statusBar.setText(String.format("Exported curve %s as one-shot :: %s.", dchart.getCurve().getDscr(), new Date()));
									JOptionPane.showMessageDialog(BoosterDDSCurves.this, 
											String.format("Successfully exported the %s curve as one-shot.", dchart.getCurve().getDscr()), 
											"Success!", JOptionPane.INFORMATION_MESSAGE);
									
									// After a one-shot export the written file is read back and
									// charted, so the window then shows the curve under its
									// one-shot id (9 or 10), and the combo moves to that entry.
									if (os != 0) {
										
										crv = new DDSCurve(new File(fpath));
										String dscr = fname;

										updateChart(crv, String.format("imported %s", dscr));

										setComboBox(cbox, crv.getIndex());
										statusBar.setText(String.format("Imported curve %s :: %s.", crv.dscr, new Date()));

										String logItem = String.format("imported cid[%s]: %s from file: %s.", crv.getIndex(), crv.getDscr(), dscr);
										new AppLoggerTask(crv, logItem).execute();
									}
										
									String logItem = String.format("exported cid[%s]: %s, as one-shot, to file: %s.", crv.getIndex(), crv.getDscr(), fname);
									new AppLoggerTask(crv, logItem).execute();
								} else {								// normal export
									export(crv, fpath);
									statusBar.setText(String.format("Exported curve %s :: %s.", dchart.getCurve().getDscr(), new Date()));
									JOptionPane.showMessageDialog(BoosterDDSCurves.this, 
											String.format("Successfully exported the %s curve.", dchart.getCurve().getDscr()), 
											"Success!", JOptionPane.INFORMATION_MESSAGE);
									
									String logItem = String.format("exported cid[%s]: %s to file: %s.", crv.getIndex(), crv.getDscr(), fname);
									new AppLoggerTask(crv, logItem).execute();
								}
							}
						}
					} catch (IOException e1) {
						statusBar.setText(String.format("Failed to export curve :: %s!", new Date()));
						JOptionPane.showMessageDialog(BoosterDDSCurves.this, 
								String.format("Failed to export the curve,\n%s", e1.getMessage()), 
								"Failure!", JOptionPane.INFORMATION_MESSAGE);
					}
				} else 
					JOptionPane.showMessageDialog(BoosterDDSCurves.this, 
							String.format("No curve to export!"), 
							"Failure!", JOptionPane.WARNING_MESSAGE);
			}
		});
			
		bttnU.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				dchart.undoCurveEdit();
				
				// The event's id field carries the curve delay, but propsList ignores the event
				// and only rebuilds the property panel from the chart that was undone.
				ActionEvent pdfChange = new ActionEvent(this, dchart.getCurve().getDelay(), "delay");
				propsList.actionPerformed(pdfChange);
				
				if (iframe != null) {
					iframe.updateDelay();
					iframe.updateOffset();
				}
			}
		});
		
		bttnL.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				dchart.refreshCurves();
				
				// Refresh and Undo both update the interpolation window's delay and offset, so it
				// matches the chart after the change.
				if (iframe != null) {
					iframe.updateDelay();
					iframe.updateOffset();
				}
			}
		});
	
		bttnR.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				System.out.println(getStatusBarID());
				System.out.println(getComponentCount());
				
				for (Component c : getContentPane().getComponents())
					System.out.println(c.getName());
				
			}
		});


		// Drag and Draw are not in a ButtonGroup. These listeners make them exclusive by hand:
		// turning one on while both are selected switches the chart edit mode (if editing is on)
		// and clears the other, and turning the only selected one off selects it again.
		bttnDG.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				boolean dgChecked = bttnDG.isSelected();
				boolean dwChecked = bttnDW.isSelected();
			
				if (!bttnsAdjusting) {
					if (!dgChecked && !dwChecked)
						updateRadBttns(true, false);
					
					if (dgChecked && dwChecked) {
						
						if (editsEnabled) {
							dchart.disableEciEdits();
							dchart.enableToolbarEdits();
						}
						
						updateRadBttns(true, false);
					}
				}
			}
		});
			
		bttnDW.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				boolean dgChecked = bttnDG.isSelected();
				boolean dwChecked = bttnDW.isSelected();
					
				if (!bttnsAdjusting) {
					if (!dgChecked && !dwChecked)
						updateRadBttns(false, true);
					
					if (dgChecked && dwChecked) {
						
						if (editsEnabled) {
							dchart.disableToolbarEdits();
							dchart.enableEciEdits();
						}
						
						updateRadBttns(false, true);
					}
				}
			}
		});	
	}	

	/**
	 ********************************************************************************
	 * Class declaration:<br>
	 * 		AppStateTask<br>
	 * <br>
	 * Purpose:<br>
	 * 		Handle state restore.<br>
	 * <br>
	 ********************************************************************************
	 */
	public class AppStateTask extends SwingWorker<Boolean, Void> {
		
		private String state;
		private boolean hasState = false;
		
		public AppStateTask() {}
		
		public AppStateTask(String state) {
			this.state = state;
			this.hasState = true;
		}
		
		@Override
		protected Boolean doInBackground() throws IOException {
			
			if (hasState) {
				
				FileWriter fw = new FileWriter(new File(STATE), false);
				fw.write(state);
				fw.close();
			}
			
			return true;
		}
		
		public void setState(String state) {
			this.state = state;
			this.hasState = true;
		}
	}

	/**
	 ********************************************************************************
	 * Class declaration:<br>
	 * 		CurveDownloadTask<br>
	 * <br>
	 * Purpose:<br>
	 * 		Spawn thread to get curve from FE device.<br>
	 * <br>
	 ********************************************************************************
	 */
	private class CurveDownloadTask extends SwingWorker<Boolean, Void> {
		
		private DDSCurve crv;
		private int id;
		private int port;
		private String node;
		private boolean success = false;
		
		public CurveDownloadTask(int id, String node, Integer port) {
			this.id = id;
			this.node = node;
			this.port = port;
		}

		@Override
		protected Boolean doInBackground() {
			
			try {
				crv = getCurveFromDDS(id, node, port);
				success = true;
			} catch (IOException e1) {
				resetComboBox(BoosterDDSCurves.cbox);
				statusBar.setText(String.format("Failed to download %s :: %s!", 
						vme_curves.get(id), new Date()));
				success = false;
				progressBar.setIndeterminate(false);
				JOptionPane.showMessageDialog(BoosterDDSCurves.this, 
						String.format("Failed to download the curve,\n%s.", e1.getMessage()), 
						"Failure!", JOptionPane.WARNING_MESSAGE);
			}
			
			return true;
		}
		
		@Override
		public void done() {
			
			// Rebuilds the chart with a subtitle naming the source node, then clears the flag and
			// stops the progress bar.
			if (success) {
				updateChart(crv, String.format("\u2193 from %s @ %s", node, new Date()));
				statusBar.setText(String.format("Downloaded %s :: %s.", crv.dscr, new Date()));
				success = false;
				progressBar.setIndeterminate(false);
			}
		}
	}
	
	/**
	 ********************************************************************************
	 * Class declaration:<br>
	 * 		CurveUploadTask<br>
	 * <br>
	 * Purpose:<br>
	 * 		Spawn thread to write curve to FE device.<br>
	 * <br>
	 ********************************************************************************
	 */
	private class CurveUploadTask extends SwingWorker<Boolean, Void> {
		
		private DDSCurve crv;
		private int port;
		private String node;
		private boolean success = false;
		
		public CurveUploadTask(DDSCurve crv, String node, Integer port) {
			this.crv = crv;
			this.node = node;
			this.port = port;
		}

		@Override
		protected Boolean doInBackground() {
			
			try {
				sendCurveToDDS(crv, node, port);
				success = true;
			} catch (IOException e1) {
				statusBar.setText(String.format("Failed to upload %s :: %s!", 
						vme_curves.get(crv.index), new Date()));
				success = false;
				progressBar.setIndeterminate(false);
				JOptionPane.showMessageDialog(BoosterDDSCurves.this, 
						String.format("Failed to upload the %s curve,\n%s.", crv.getDscr(), e1.getMessage()), 
						"Failure!", JOptionPane.WARNING_MESSAGE);
			}
			
			return true;
		}
		
		@Override
		public void done() {
			
			if (success) {
				
				String msg = String.format("Successfully loaded the %s curve.", crv.getDscr());
				JOptionPane.showMessageDialog(BoosterDDSCurves.this, 
						msg, 
						"Success!", JOptionPane.INFORMATION_MESSAGE);
				
				title = String.format("\u2191 to %s @ %s", node, new Date());
				chartTitle.setText(title);
				
				String logItem = String.format("uploaded cid[%s]: %s to node %s.", 
						crv.getIndex(), crv.getDscr(), node);
				
				AppLoggerTask logTask = new AppLoggerTask(crv, logItem);
				logTask.cacheCurve(true);
				logTask.execute();
				
				statusBar.setText(String.format("Uploaded %s :: %s.", crv.dscr, new Date()));
				success = false;
				progressBar.setIndeterminate(false);
			}
		}
	}
	
	/**
	 ********************************************************************************
	 * Class declaration:<br>
	 * 		C4XXDownloadTask<br>
	 * <br>
	 * Purpose:<br>
	 * 		Spawn thread to get curve from FE device.<br>
	 * <br>
	 ********************************************************************************
	 */
	private class C4XXDownloadTask extends SwingWorker<Boolean, Void> {
		
		private int index;
		private String device_name;
		private int channel;
		private int type;
		private boolean success = false;
		
		public C4XXDownloadTask(int index, String device_name, Integer channel, Integer type) {
			this.index = index;
			this.device_name = device_name;
			this.channel = channel;
			this.type = type;
		}

		@Override
		protected Boolean doInBackground() {
			
			getCurvesFromC4XX(index, device_name, channel, type);
			success = true;
			
			return true;
		}
		
		@Override
		public void done() {
			
			if (success) {
				statusBar.setText(String.format("Downloaded %s curves :: %s.", device_name, new Date()));
				success = false;
				progressBar.setIndeterminate(false);
			}
		}
	}
	/**
	 ********************************************************************************
	 * Class declaration:<br>
	 * 		AppLoggerTask<br>
	 * <br>
	 * Purpose:<br>
	 * 		Write entry to log file.<br>
	 * <br>
	 ********************************************************************************
	 */
	private class AppLoggerTask extends SwingWorker<Boolean, Void> {
		
		private DDSCurve crv;
		private String logItem;
		private boolean flag = false;
		
		public AppLoggerTask(DDSCurve curve, String logItem) {
			super();
			crv = curve;
			this.logItem = logItem;
		}

		@Override
		protected Boolean doInBackground() throws IOException {
			
			// Time stamp in yyMMdd-HHmmss form, placed before the curve description to name the
			// cached file.
			String timeStamp = new SimpleDateFormat("yyMMdd-HHmmss").format(new Date());
			
			if (flag) {
				String fpath = HOME;
				String fname = String.format("%s-%s", timeStamp, crv.dscr);
				
				if (OS.equals("linux")) {
					String curpath = String.format("%s/cache/%s.csv", fpath, fname);
					export(crv, curpath);	// cache applied curve
					
					if (node_name.equalsIgnoreCase("booster-dds.example")) {
						String[] cmd = { "ln", "-sf", curpath, 
								String.format("%s/operational/%s.csv", fpath, crv.dscr) };
						Process p = Runtime.getRuntime().exec(cmd);
						
						try {
							if (p.waitFor() != 0) {
								JOptionPane.showMessageDialog(BoosterDDSCurves.this,
										"Could not create symbolic link!", "Error!", JOptionPane.ERROR_MESSAGE);
							}
						} catch (InterruptedException e) {
							JOptionPane.showMessageDialog(BoosterDDSCurves.this,
									"Could not create symbolic link!", "Error!", JOptionPane.ERROR_MESSAGE);
						}
					}
				} else {
					String curpath = String.format("%s\\cache\\%s.csv", fpath, fname);
					export(crv, curpath);	// cache applied curve
				}
				
				logItem = String.format(
						"%s: %s on %s @ %s cached curve to file::[%s]\n", 
						new Date(), getUserName(), getComputerName(), logItem, fname);
				
				// Writes the line's bytes in the platform default charset. APPEND without CREATE
				// requires the log file to exist already.
				Files.write(Paths.get(LOG), logItem.getBytes(), StandardOpenOption.APPEND);
			} else {
				
				logItem = String.format("%s: %s on %s @ %s\n", 
						new Date(), getUserName(), getComputerName(), logItem);
				
				Files.write(Paths.get(LOG), logItem.getBytes(), StandardOpenOption.APPEND);
			}
				
			return true;
		}
		
		public void cacheCurve(boolean flag) {
			this.flag = flag;
		}
		
		/*
		 * cleanup
		 */
		@Override
		public void done() {
			
			// Clears the caching flag once the task is done; the executed task cannot be run
			// again, so this only resets the field.
			this.flag = false;
		}
		
		/**
		 * Uses the USERNAME environment variable and falls back to a fixed text when it is not
		 * set.
		 */
		private String getUserName() {
			Map<String, String> env = System.getenv();
			if (env.containsKey("USERNAME"))
				return env.get("USERNAME");
			return "Unknown user";
		}
		
		/**
		 * Tries COMPUTERNAME first, then HOSTNAME, then a fixed text, so the same code gives a
		 * machine name on either OS family.
		 */
		private String getComputerName() {
			Map<String, String> env = System.getenv();
			if (env.containsKey("COMPUTERNAME"))
				return env.get("COMPUTERNAME");
			if (env.containsKey("HOSTNAME"))
				return env.get("HOSTNAME");
			return "Unknown Computer";
		}
	}

	/**
	 ********************************************************************************
	 * intToBytes
	 * 
	 * @param value
	 * @throws IOException
	 * 
	 * @return
	 ********************************************************************************
	 */
	private static byte[] intToBytes(int value) throws IOException {
		byte[] b = null;
		ByteBuffer bb = ByteBuffer.allocate(Integer.BYTES);
		
		bb.order(byte_order);
		bb.putInt(value);
		b = bb.array();

		return b;
	}
	
	/**
	 ********************************************************************************
	 * bytesToInt
	 * 
	 * @param b
	 * 
	 * @return
	 ********************************************************************************
	 */
	private static int bytesToInt(byte[] b) {
		
		return ByteBuffer.wrap(b).order(byte_order).getInt();
	}
	
	/**
	 ********************************************************************************
	 * sendCurveToDDS
	 * 
	 * @param crv
	 * @param node
	 * @param port
	 * @throws IOException
	 ********************************************************************************
	 */
	private void sendCurveToDDS(DDSCurve crv, String node, Integer port) throws IOException {
		
		Socket conn;
		DataInputStream in;
		DataOutputStream out;
		int length = -1, rcode = -1;
		
		/*
		 * create connection
		 */
		conn = new Socket();
		// Allows 1 s to connect, and reads block for at most 5 s before a SocketTimeoutException,
		// which callers handle as an IOException.
		conn.connect(new InetSocketAddress(node, port), 1000);
		conn.setSoTimeout(5000);
		
		out = new DataOutputStream(conn.getOutputStream());
		in = new DataInputStream(conn.getInputStream());

		/*
		 * write out information
		 */
		out.write(intToBytes(8192));
		out.write(intToBytes(80));
		out.write(intToBytes(crv.getIndex()));
		// the test node gets no delay word
		if (!node.equals("test-dds.example"))
			out.write(intToBytes(Integer.MIN_VALUE + crv.getDelay()));
		out.write(intToBytes(crv.getLength()));
		out.write(crv.getTVPBytes());
		
		/*
		 * get back results
		 */
		int nbytes = 0;
		byte[] buffer = new byte[Integer.BYTES];
		byte[] inbytes = new byte[Long.BYTES];
		
		// pause for response...
		try {
			Thread.sleep(150);
	    } catch(InterruptedException e) {
	    	System.err.println("Failed to sleep...");
	    }
		
		/*
		 * read until end of stream
		 */
		while (nbytes != -1)  
			nbytes = in.read(inbytes);
		
		/*
		 * clean up
		 */
		out.close();
		in.close();
		conn.close(); 	
		
		/*
		 * return pass/fail
		 */
		System.arraycopy(inbytes, 0, buffer, 0, Integer.BYTES);
		length = bytesToInt(buffer);
		
		System.arraycopy(inbytes, Integer.BYTES, buffer, 0, Integer.BYTES);
		rcode = bytesToInt(buffer);
		
		if (rcode == 1)
			throw new IOException("dds-board failure");
	}
	
	/**
	 ********************************************************************************
	 * getCurveFromDDS
	 * 
	 * @param id
	 * @param node
	 * @param port
	 * 
	 * @return
	 * @throws IOException
	 ********************************************************************************
	 */
	private DDSCurve getCurveFromDDS(int id, String node, Integer port) throws IOException {
		
		Socket conn;
		DataInputStream in;
		DataOutputStream out;
		int rcode = -1, blen = 0, srate = 0;
		int nbytes = 0, pindex = 0, delay = 0, length = 0;
		
		/*
		 * create connection
		 */
		conn = new Socket();
		conn.connect(new InetSocketAddress(node, port), 1000);
		conn.setSoTimeout(5000);
		
		out = new DataOutputStream(conn.getOutputStream());
		in = new DataInputStream(conn.getInputStream());

		/*
		 * write request
		 */
		out.write(intToBytes(8));
		out.write(intToBytes(71));
		// index
		out.write(intToBytes(id));
		
		/*
		 * get back code
		 */
		byte[] buffer = new byte[Integer.BYTES];
		byte[] inbytes = new byte[Long.BYTES];
		
		// pause for response...
		try {
			// Waits 150 ms so the node's reply header can arrive before the first read.
			Thread.sleep(150);
	    } catch(InterruptedException e) {
	    	System.err.println("Failed to sleep...");
	    }
		
		nbytes = in.read(inbytes);
		System.arraycopy(inbytes, 0, buffer, 0, Integer.BYTES);
		length = bytesToInt(buffer);
		
		System.arraycopy(inbytes, Integer.BYTES, buffer, 0, Integer.BYTES);
		rcode = bytesToInt(buffer);
		
		if (rcode == 0) {
			/*
			 * read curve data
			 */
			byte[] tvpbyte = new byte[0x2000];
			byte[] tbyte = new byte[1024];
			
			/*
			 * get delay (except test node)
			 */
			if (!node.equals("test-dds.example")) {
				nbytes = in.read(tbyte, 0, Integer.BYTES);
				if (nbytes > 0) {
					delay = bytesToInt(tbyte);
					delay -= Integer.MIN_VALUE;
				}
			}
			/*
			 * get length
			 */
			nbytes = in.read(tbyte, 0, Integer.BYTES);
			if (nbytes > 0) {
				srate = bytesToInt(tbyte);
				// The byte count divided by 8 gives the length passed to DDSCurve; 4096 bytes, for
				// example, give a length of 512.
				blen = Math.round(srate / 8);
			}
			
			pindex = 0;
			// Copies 1024-byte chunks into the 0x2000-byte buffer until end of stream or until
			// more than srate bytes have arrived, so an 8192-byte curve fills the buffer and then
			// stops at the next read.
			while (nbytes != -1)  {
				
				nbytes = in.read(tbyte);
				
				if (nbytes > 0) {
					
					System.arraycopy(tbyte, 0, tvpbyte, pindex, nbytes);
					pindex += nbytes;
				}
				
				if (pindex > srate)
					break;
			}
			
			/*
			 * clean up
			 */
			out.close();
			in.close();
			conn.close(); 	
			
			return new DDSCurve(id, delay, blen, tvpbyte);
			
		} else {
			
			/*
			 * clean up
			 */
			out.close();
			in.close();
			conn.close(); 	
			
			throw new IOException("dds-board failure,\ncheck trigger");
		}
	}
	
	/**
	 ********************************************************************************
	 * getCurvesFromC4XX
	 * 
	 * @param index
	 * @param device_name
	 * @param chan
	 * @param type
	 ********************************************************************************
	 */
	private void getCurvesFromC4XX(final int index, final String device_name, final Integer chan, 
			final Integer type) {
		
		
		// Creates a DAQ user for the current login name before any card access.
		new DaqUser (System.getProperty ("user.name"), "daq-server.example");
		ExecutorService executorService = Executors.newCachedThreadPool();
		Callable<RampDevice473> callable = new Callable<RampDevice473>() {
			
			public RampDevice473 call() { 
				return RampDevice473.createRampDevice(device_name); 
			}
		};
		
		Future<RampDevice473> future;
		future = executorService.submit(callable);
		
		try {
			
			// get waits at most 15 seconds; a timeout raises TimeoutException and the finally
			// block cancels the creation task.
			final RampDevice473 card = future.get(15, TimeUnit.SECONDS);
			
			card.getUpdateFrequency();
			
			/*
			 * clear combo box selection
			 */
			resetComboBox(cbox);
			
			title = "C4XX ramps";
			
			infoPane = new JTextPane();
			StringBuilder sb = new StringBuilder();
			
			chartTitle.setText(String.format("%s :: %s", title, device_name));
			// Removes the chart (child 1) and then the button bar, which has moved into slot 1,
			// and adds the info pane and the buttons back in that order.
			chartPane.remove(1);
			chartPane.remove(1);
			chartPane.add(infoPane, BorderLayout.CENTER);
			chartPane.add(bttnPane, BorderLayout.PAGE_END);
			revalidate();
			repaint();
			
			sb.append(device_name + " " + card.getClass ().getName () + '\n');
			sb.append("card type " + card.getCardType() + '\n');
			sb.append("firmware version = " + card.getFirmwareVersion() + '\n');
			sb.append("ramp enable = " + card.getRampEnable() + '\n');
		
			infoPane.setText(sb.toString());
			
			revalidate();
			repaint();
			
			final String[] rcolNames = { 
					"level",
					"ramp",
					"clock events"
			};
			
			final Object[][] rdata = new Object[32][3];
			
			for (int i = 0; i < 32; i++) {
				
				rdata[i][0] = i;
				
				InterruptLevel473 iLevel = card.getInterruptLevel (i);
				
				// Describes a level's ramp as scale factor, function map and offset index, each as
				// two digits; for example factor 3, map 12 and offset 1 give "sf03*f(t):12 +
				// of01".
				rdata[i][1] = String.format("sf%02d*f(t):%02d + of%02d\t",
						iLevel.getFtScaleFactor(), iLevel.getFtMap(), iLevel.getOffsetIndex());
				
				int[] clockEvents = iLevel.getClockEvents();
				StringBuilder evs = new StringBuilder();
				
				for (int cevent : clockEvents) {
					
					// Clock event 0xfe is shown as a blank slot and every other event in hex, so
					// events {0x12, 0xfe, 0x1f} become "12, ,1f,".
					if (cevent == 0xfe)
						evs.append(String.format(" ,", cevent));
					else
						evs.append(String.format("%x,", cevent));
				}
				
				rdata[i][2]  = evs.toString();
			}
			
			RampCardTableCellRenderer rndrr = new RampCardTableCellRenderer();
			RampCardTableCellEditor edttr = new RampCardTableCellEditor(new JTextField());
			
			final JTable t = new JTable(rdata, rcolNames);
			t.setToolTipText("double click to plot");
			t.getColumnModel().getColumn(0).setMaxWidth(40);
			t.getColumnModel().getColumn(0).setCellRenderer(rndrr);
			t.getColumnModel().getColumn(0).setCellEditor(edttr);
			t.getColumnModel().getColumn(1).setCellEditor(edttr);
			t.getColumnModel().getColumn(2).setCellEditor(edttr);
			
			/*
			 * make table interactive
			 */
			t.addMouseListener(new MouseListener() {
				
				@Override
				public void mouseReleased(MouseEvent e) {
				
				}
				
				@Override
				public void mousePressed(MouseEvent e) {
				
				}
				
				@Override
				public void mouseExited(MouseEvent e) {
				
				}
				
				@Override
				public void mouseEntered(MouseEvent e) {
				
				}
				
				@Override
				public void mouseClicked(MouseEvent e) {

					if (e.getClickCount() == 2) {
						
						int row = t.rowAtPoint(e.getPoint());
						// Uses one entry fewer than the card's table length.
						int len = card.getTableLength() - 1;
						
						int cnts[] = new int[len];
						int smpls[] = new int[len];
						
						try {
							
							int fbrk = 0;
							int mbrk = 0;
							
							// Each table row is a {count, value} pair. The counts are summed to
							// give times: counts 5, 3, 0 give times 5, 8, 8 with the zero found at
							// position 2.
							int [][]ft_table = card.getFtTable(card.getFtMap(row));
							
							for (int i = 0; i < len; i++) {
								
								/*
								 * find where the cnts go to zero
								 */
								if (fbrk == 0 && i > 0 && ft_table[i][0] == 0) {
									fbrk = 1;
									mbrk = i;
								}
								/*
								 * get cnts and vals
								 */
								if (i == 0)
									cnts[i] = ft_table[i][0];
								else
									cnts[i] = cnts[i-1] + ft_table[i][0];
								
								smpls[i] = ft_table[i][1];
								
							}
					
							/*
							 * created DDSCurve class and update chart
							 */
							if (fbrk != 0) {
								
								int fcnts[] = new int[mbrk];
								int fsmpls[] = new int[mbrk];
								
								System.arraycopy(cnts, 0, fcnts, 0, mbrk);
								System.arraycopy(smpls, 0, fsmpls, 0, mbrk);
								
								// index is the ramp combo position, so the curve keeps the device
								// it came from; updateChartC4XX leaves the ramp combo and the
								// level table as they are.
								DDSCurve crv = new DDSCurve(index, fcnts, fsmpls);
								updateChartC4XX(crv, String.format("downloaded :: interrupt level %d", row));
							} else {
								
								DDSCurve crv = new DDSCurve(index, cnts, smpls);
								updateChartC4XX(crv, String.format("downloaded :: interrupt level %d", row));
							}
								
						} catch (Exception e1) {
							JOptionPane.showMessageDialog(BoosterDDSCurves.this, 
									String.format("C4XX curve undefined!"), 
									"Failure!", JOptionPane.WARNING_MESSAGE);
						}
					}
				}
			});
			
			/*
			 * placeholder
			 */
			DDSChart teChart = new DDSChart();
			JTable et = teChart.getTable();
			
			/*
			 * display table
			 */
			JScrollPane cscp = new JScrollPane(t);
			cscp.setBorder(BorderFactory.createTitledBorder("Interrupt levels:"));
			
			propPane.removeAll();
			propPane.add(cscp,BorderLayout.CENTER);
			
			editPane.remove(scrPane);
			scrPane = new JScrollPane(et);
			scrPane.setBorder(BorderFactory.createTitledBorder("Time Value pairs:"));
			editPane.setDividerLocation(340);
			editPane.setRightComponent(scrPane);
			
			progressBar.setIndeterminate(false);
			
			revalidate();
			repaint();
		
		} catch (TimeoutException | InterruptedException | ExecutionException e1) {
			
			resetComboBox(rbox);
			statusBar.setText(String.format("Failed to download %s curves :: %s.", 
					device_name, new Date()));
			progressBar.setIndeterminate(false);
			
			// Failures are caught inside this method, so the calling task still reports success in
			// its done().
			JOptionPane.showMessageDialog(this, 
					String.format("Failed to download the curves,\n%s.", e1.getMessage()), 
					"Failure!", JOptionPane.WARNING_MESSAGE);
		
		} finally {
		
			// Runs in every case, so a creation still pending after a timeout is interrupted.
			future.cancel(true);
		}
	}
	
	/**
	 ********************************************************************************
	 * export
	 * 
	 * @param curve
	 * @param fpath
	 * @throws IOException
	 ********************************************************************************
	 */
	private void export(DDSCurve curve, String fpath) throws IOException {
		
		if (dchart.hasCurve) {
			
			if (curve.isC4XX) {				// don't save FE curve parameters for C4XX
				
				File exp_file = new File(fpath);
				exp_file.createNewFile();
				PrintWriter pw = new PrintWriter(exp_file);
				
				/*
				 * print header
				 */
				String units[] = curve.getUnits();
				
				/*
				 * header
				 */
				pw.format("# C4XX ramp table, %s, {%s,%s}\n", 
						curve.getDscr(), units[0], units[1]);
				
				/*
				 * curve data
				 */
				double xpoints[] = curve.getX();
				double ypoints[] = curve.getY();
				
				// Writes getLength() x,y pairs with %f, which keeps six decimals.
				for (int i = 0; i < curve.getLength(); i++)
					pw.format("%f,%f\n", xpoints[i], ypoints[i]);
				
				pw.close();
				
			} else {

				File exp_file = new File(fpath);
				exp_file.createNewFile();
				PrintWriter pw = new PrintWriter(exp_file);
				
				pw.format("CURVE\n");
				pw.format("%s\n", curve.getDscr());
				pw.format("%d\n", curve.getIndex());
				pw.format("%d\n", curve.getLength());
				pw.format("%f\n", curve.getSlope());
				pw.format("%f\n", curve.getOffset());
				pw.format("%d\n", curve.getDelay());
				
				double xpoints[] = curve.getX();
				double ypoints[] = curve.getY();
				
				for (int i = 0; i < curve.getLength(); i++)
					pw.format("%f,%f\n", xpoints[i], ypoints[i]);
				
				pw.close();
			}
		}
	}

	/**
	 * Writes a frequency curve (index 1) under id 9 and a paraphase curve (index 7) under id 10,
	 * without a delay line. For any other index no header is written and only the x,y pairs go to
	 * the file.
	 */
	private void exportAsOneShot(DDSCurve curve, String fpath) throws IOException {
		
		if (dchart.hasCurve) {
			
			File exp_file = new File(fpath);
			exp_file.createNewFile();
			PrintWriter pw = new PrintWriter(exp_file);
			
			if (curve.getIndex() == 1) {
				
				pw.format("CURVE\n");
				pw.format("%s\n", "OS_Freq");
				pw.format("%d\n", 9);
				pw.format("%d\n", curve.getLength());
				pw.format("%f\n", curve.getSlope());
				pw.format("%f\n", curve.getOffset());
				
			} else if (curve.getIndex() == 7){
				
				pw.format("CURVE\n");
				pw.format("%s\n", "OS_Para");
				pw.format("%d\n", 10);
				pw.format("%d\n", curve.getLength());
				pw.format("%f\n", curve.getSlope());
				pw.format("%f\n", curve.getOffset());
			}
				
			double xpoints[] = curve.getX();
			double ypoints[] = curve.getY();
			
			for (int i = 0; i < curve.getLength(); i++)
				pw.format("%f,%f\n", xpoints[i], ypoints[i]);
			
			pw.close();
		}
	}
	
	/**
	 ********************************************************************************
	 * enableEdits
	 ********************************************************************************
	 */
	private void enableEdits() {
		
		if (dchart.hasCurve) {
			
			dchart.enableTableEdits();
			if (bttnDG.isSelected())
				dchart.enableToolbarEdits();
			if (bttnDW.isSelected())
				dchart.enableEciEdits();
		
			editsEnabled = true;
			bttnE.setText("Edit Disable");
		}
	}
	
	/**
	 ********************************************************************************
	 * disableEdits
	 ********************************************************************************
	 */
	private void disableEdits() {
		
		// Turns off the same modes enableEdits turned on, chosen by the current radio buttons.
		// Does nothing when the chart holds no curve, so the flag can stay set.
		if (dchart.hasCurve) {
			
			dchart.disableTableEdits();
			if (bttnDG.isSelected())
				dchart.disableToolbarEdits();
			if (bttnDW.isSelected())
				dchart.disableEciEdits();
			
			editsEnabled = false;
			bttnE.setText("Edit Enable");
		}
	}
	
	/**
	 ********************************************************************************
	 * resetComboBox
	 * 
	 * @param c
	 ********************************************************************************
	 */
	private void resetComboBox(JComboBox<?> c) {
		// Selecting index 0 fires the combo's listener. The flag makes that listener skip its
		// download, so the box only returns to its placeholder.
		cbReset = true;
		c.setSelectedIndex(0);
		cbReset = false;
	}
		
	/**
	 ********************************************************************************
	 * setComboBox
	 * 
	 * @param selIndex
	 ********************************************************************************
	 */
	private void setComboBox(JComboBox<?> c, int selIndex) {
		cbReset = true;
		// finally clears the flag even if the index is out of range and setSelectedIndex throws,
		// so later user selections still start downloads.
		try {
			c.setSelectedIndex(selIndex);
		} finally {
			cbReset = false;
		}
	}
	
	/**
	 ********************************************************************************
	 * update the plot
	 * 
	 * @param crv
	 * @param subtitle
	 ********************************************************************************
	 */
	private void updateChart(DDSCurve crv, String subtitle) {
		/*
		 * check edit mode
		 */
		if (editsEnabled) 
			disableEdits();
		
		/*
		 * make new chart
		 */
		dchart = new DDSChart(crv);
		dchart.addDDSChartListener(this);
		
		title = dchart.getTitle();
		
		chartTitle.setText(String.format("%s :: %s", subtitle, title));
		dchart.setUnits();
		
		// The first remove takes out the old chart view; the button bar then moves into slot 1 and
		// the second remove takes it out, so it can be added back at the bottom after the new
		// chart.
		chartPane.remove(1);
		chartPane.remove(1);
		chartPane.add(dchart.getChart(), BorderLayout.CENTER);
		chartPane.add(bttnPane, BorderLayout.PAGE_END);
		
		/*
		 * update edit toolbar and prop panel
		 */
		Component[] tcomps = dchart.getToolBar().getComponents();
		selPane.removeAll();
		
		selPane.add(tcomps[3]);
		selPane.add(tcomps[14]);
		selPane.add(tcomps[15]);
		
		bttnDG.setSelected(true);
		selPane.add(bttnDG);
		selPane.add(new JLabel("or"));
		selPane.add(bttnDW);
		selPane.add(new JLabel("pts:  "));
		selPane.add(bttnE);
		selPane.add(bttnU);
		selPane.add(bttnL);
		
		propPane.removeAll();
		propPane.add(dchart.getPropPanel(), BorderLayout.CENTER);
		
		/*
		 * updated tables as well
		 */
		editPane.remove(2);

		scrPane = new JScrollPane(dchart.getTable());
		scrPane.setBorder(BorderFactory.createTitledBorder("Time Value pairs:"));
		editPane.setLeftComponent(propPane);
		editPane.setRightComponent(scrPane);
		
		resetComboBox(rbox);
		
		/*
		 * update window
		 */
		revalidate();
		repaint();
		
		requestFocusInWindow();
	}
	
	/**
	 ********************************************************************************
	 * update the plot
	 * 
	 * @param crv
	 * @param subtitle
	 ********************************************************************************
	 */
	private void updateChartC4XX(DDSCurve crv, String subtitle) {
		/*
		 * check edit mode
		 */
		if (editsEnabled) 
			disableEdits();
		
		/*
		 * make new chart
		 */
		dchart = new DDSChart(crv);
		dchart.addDDSChartListener(this);
		
		title = dchart.getTitle();
		
		chartTitle.setText(String.format("%s :: %s", subtitle, title));
		dchart.setUnits();
		
		chartPane.remove(1);
		chartPane.remove(1);
		chartPane.add(dchart.getChart(), BorderLayout.CENTER);
		chartPane.add(bttnPane, BorderLayout.PAGE_END);
		
		/*
		 * update edit toolbar and prop panel
		 */
		Component[] tcomps = dchart.getToolBar().getComponents();
		selPane.removeAll();
		
		selPane.add(tcomps[3]);
		selPane.add(tcomps[14]);
		selPane.add(tcomps[15]);
		
		bttnDG.setSelected(true);
		selPane.add(bttnDG);
		selPane.add(new JLabel("or"));
		selPane.add(bttnDW);
		selPane.add(new JLabel("pts:  "));
		selPane.add(bttnE);
		selPane.add(bttnU);
		selPane.add(bttnL);
		
		/*
		 * update right panel w/ line props
		 */
		editPane.remove(2);

		scrPane = new JScrollPane(dchart.getTable());
		scrPane.setBorder(BorderFactory.createTitledBorder("Time Value pairs:"));
		editPane.setLeftComponent(propPane);
		editPane.setRightComponent(scrPane);
		editPane.setDividerLocation(340);
		
		/*
		 * update window
		 */
		revalidate();
		repaint();
		
		requestFocusInWindow();
	}
	
	/**
	 ********************************************************************************
	 * updateRadBttns
	 * 
	 * @param dg
	 * @param dw
	 ********************************************************************************
	 */
	public void updateRadBttns(boolean dg, boolean dw) {
		
		bttnsAdjusting = true;
		
		bttnDG.setSelected(dg);
		bttnDW.setSelected(dw);
		
		bttnsAdjusting = false;
	}

	/*
	 * app launcher
	 */
	public static void main(String[] args) {
		
		// The application manager must be set up before the frame is built, because the
		// constructor uses the framework menu bar and its status and progress widgets.
		ApplicationManager.init(args);
		new BoosterDDSCurves();
	}
	
	@Override
	protected void jbInit() throws Exception {
		
		setTitle("BoosterDDSCurves");

	}

	@Override
	public void updateDDSChart(DDSCurve curve, String isImport, boolean isC4XX) {
		
		if (iframe != null)
			iframe.closeFrame();
		if (cframe != null)
			cframe.closeFrame();
		if (sframe != null)
			sframe.closeFrame();
		
		if (isC4XX)
			updateChartC4XX(curve, isImport);
		else 
			updateChart(curve, isImport);
	}

	/**
	 *********************************************************************************
	 * Renderer:<br>
	 * 		RampCardTableCellRenderer<br>
	 * <br>
	 * Purpose:<br>
	 * 		Provide cell format.<br>
	 * <br>
	 *********************************************************************************
	 */
	private static class RampCardTableCellRenderer extends DefaultTableCellRenderer {
		
		private static final long serialVersionUID = 1L;
		private final DecimalFormat xf = new DecimalFormat("#0.0000");
		private final DecimalFormat yf = new DecimalFormat("#0.000000");
		
		public RampCardTableCellRenderer() {
			
			setHorizontalAlignment(CENTER);
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, 
				boolean selected, boolean focused, int row, int column) {

			/*
			 * use base class to get the index
			 */
			super.getTableCellRendererComponent(table, value, selected, focused, row, column);
			
			return this;
		}
	}
	
	/**
	 *********************************************************************************
	 * Renderer:<br>
	 * 		RampCardTableCellEditor<br>
	 * <br>
	 * Purpose:<br>
	 * 		Provide read only editor.<br>
	 * <br>
	 *********************************************************************************
	 */
	private static class RampCardTableCellEditor extends DefaultCellEditor {

		public RampCardTableCellEditor(JTextField textField) {
			super(textField);
		}

		@Override
		public boolean isCellEditable(EventObject e) {
			return false;
		}
	}
}
