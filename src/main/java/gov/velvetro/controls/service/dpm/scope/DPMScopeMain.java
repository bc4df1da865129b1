/*
 * A Swing monitor that finds servers by multicast and shows one table row per responding node. A
 * daemon timer sends a ServiceDiscovery request every two seconds and cancels the previous one
 * first. Replies arrive through handle(), are unmarshalled and passed to the Swing event thread,
 * where DPMInfoModel inserts or updates a row kept sorted by node name. Each timer tick also marks
 * as down any row not heard from for four seconds. CellColor picks each cell's colors from
 * per-column thresholds; double-clicking a live row opens a ListFrame, and the two buttons send
 * refresh messages to every listed node.
 */
package gov.velvetro.controls.service.dpm.scope;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.service.acnet.AcnetConnection;
import gov.velvetro.controls.service.acnet.AcnetReply;
import gov.velvetro.controls.service.acnet.AcnetReplyHandler;
import gov.velvetro.controls.service.acnet.AcnetRequestContext;
import gov.velvetro.controls.service.proto.DPMScope;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class DPMScopeMain extends Thread implements AcnetReplyHandler, AcnetErrors {
	/**
	 * Takes the smallest width and the smallest height over all screens, which may come from
	 * different screens, and returns 80% of each. For example, 1920x1080 and 1280x1024 screens
	 * give 1280x1024, which becomes 1024x819.
	 */
	private static Dimension windowDimensions() {
		final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		int width = Integer.MAX_VALUE;
		int height = Integer.MAX_VALUE;
		
		GraphicsDevice gds[] = ge.getScreenDevices();
		for ( GraphicsDevice gd : gds ) {
			DisplayMode dm = gd.getDisplayMode(); 
			if ( dm.getWidth() < width )
				width = dm.getWidth();
			if ( dm.getHeight() < height )
				height = dm.getHeight(); 	
		}
		
		// Integer math multiplies before dividing, so 1024 * 4 / 5 is 4096 / 5, which truncates to
		// 819.
		return new Dimension(width * 4/5, height * 4/5);
	}
	
	
	/**
	 * The preferred size must be set before pack() so that pack() uses it, and a null location
	 * target centers the frame on the screen.
	 */
	static void center(JFrame frame) {
		frame.setPreferredSize(windowDimensions());
		frame.pack();
		frame.setLocationRelativeTo(null);
	}
	
	/**
	 * Picks a unit by magnitude. Milliseconds and seconds are whole numbers; minutes, hours and
	 * days get one decimal. For example, 45000 gives "45 s", 90000 gives "1.5 m" and 5400000 gives
	 * "1.5 h".
	 */
	static String duration(long d) {
		if ( d < 1000 )
			return d + " ms";
		if ( d < (60 * 1000) )
			return (d/1000) + " s";
		if ( d < (3600 * 1000) )
			return String.format("%.1f m", d/(60.0 * 1000.0)); 
		if ( d < (24 * 3600 * 1000) )
			return String.format("%.1f h", d/(3600.0 * 1000.0));	
		return String.format("%.1f d", d/(24 * 3600.0 * 1000.0));
	}
	
	/**
	 * Each run cancels the previous multicast request before sending a new one, so only the latest
	 * request's replies keep arriving. The same direct buffer is cleared, filled and flipped on
	 * every run.
	 */
	private class Requester extends TimerTask {
		final ByteBuffer buf = ByteBuffer.allocateDirect(64 * 1024);
		/**
		 * Starts as an unsent context so that the first run has something to cancel.
		 */
		AcnetRequestContext context = new AcnetRequestContext();
		
		@Override
		public void run() {
			try {
				context.cancel();
				
				DPMScope.Request.ServiceDiscovery discoveryReq = new DPMScope.Request.ServiceDiscovery();
				buf.clear();
				discoveryReq.marshal(buf).flip();
				// Replies to this request are delivered to DPMScopeMain.handle().
				context = acnetConnection.requestMultiple("MCAST", "SCOPE", buf, 1800, DPMScopeMain.this);
				// Runs on the timer thread, not the Swing thread; the model method is synchronized
				// on the model.
				dpmInfoModel.dpmResponseCheck();
			} catch ( Exception ex  ) {
				ex.printStackTrace();
			}
		}
	}
	
	private final JFrame mainFrame;
	/**
	 * Shared by the timer thread, the reply handler and the Swing table, so its list accessors are
	 * synchronized.
	 */
	private final DPMInfoModel dpmInfoModel = new DPMInfoModel();
	private final AcnetConnection acnetConnection;
	private final Timer timer;
	
	static final SimpleDateFormat dateFormat;
	static final Cursor defaultCursor;
	static final Cursor waitCursor;
	
	static {
		dateFormat = new SimpleDateFormat("MM-dd-yy HH:mm:ss");
		defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
		waitCursor = new Cursor(Cursor.WAIT_CURSOR);
	}
	
	/**
	 * Runs on the Swing thread via main(). The connection is opened before the timer is scheduled,
	 * because the Requester uses it on its first run, 100 ms later and then every 2000 ms.
	 */
	private DPMScopeMain() throws Exception {
		mainFrame = new JFrame();
		acnetConnection = AcnetConnection.open();
		// Daemon, so the timer never keeps the JVM alive once the window closes.
		timer = new Timer(true); 	// runs as a daemon
		
		DPMScopeMain.center(mainFrame);
		// Registers this object as a shutdown hook; its run() is empty.
		Runtime.getRuntime().addShutdownHook(this);
		
		timer.schedule(new Requester(), 100, 2000);

		mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		mainFrame.setTitle("DPMScope");
		
		JPanel panel = new JPanel();
		GridBagConstraints gc = new GridBagConstraints();
		panel.setLayout(new GridBagLayout());
		
		// add refresh buttons to panel
		
		JPanel refreshPanel = new JPanel();
		refreshPanel.setBorder(BorderFactory.createTitledBorder("Refresh"));
		refreshPanel.setLayout(new GridLayout(1, 2, 10, 0));
		JButton button = new JButton("Console Users");
		// Sends the named refresh target to every node currently in the table.
		button.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
			for ( DPMInfo dpmInfo : dpmInfoModel.getDPMList() )
				dpmInfo.sendRefreshMessage(acnetConnection, "ConsoleUserManager");
		} });
		refreshPanel.add(button);
		        
		JButton button1 = new JButton("Logger Config");
		button1.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
			for ( DPMInfo dpmInfo : dpmInfoModel.getDPMList() )
				dpmInfo.sendRefreshMessage(acnetConnection, "LoggerConfigCache");
		} });
		refreshPanel.add(button1);

		gc.gridx = 0;
        gc.gridy = 0;
        gc.insets = new Insets(10, 5, 5, 5);
        panel.add(refreshPanel, gc);
        
        // create table
        
		final JTable dpmTable = new JTable(dpmInfoModel);
		
		// Column 0 holds only a blank string, so it is a 10-pixel marker whose color alone carries
		// meaning.
		dpmTable.getColumnModel().getColumn(DPMInfoModel.ActiveRefreshColumn).setMaxWidth(10);
		dpmTable.getColumnModel().getColumn(DPMInfoModel.NodeNameColumn).setMaxWidth(110);
		dpmTable.getColumnModel().getColumn(DPMInfoModel.CodeVersionColumn).setMaxWidth(100);
		dpmTable.getColumnModel().getColumn(DPMInfoModel.UpTimeColumn).setMaxWidth(100);
		dpmTable.getColumnModel().getColumn(DPMInfoModel.PidColumn).setMaxWidth(100);
		dpmTable.getColumnModel().getColumn(DPMInfoModel.LogLevelColumn).setMaxWidth(100);
		
		dpmTable.getTableHeader().setReorderingAllowed(false);
		dpmTable.getTableHeader().setFont(new Font(Font.DIALOG, Font.BOLD, 12));
		// Every column class is either String or Integer, so these two registrations route every
		// cell through Renderer.
		dpmTable.setDefaultRenderer(String.class, dpmInfoModel.renderer());
		dpmTable.setDefaultRenderer(Integer.class, dpmInfoModel.renderer());
		// With selection off, no selection highlight overrides the per-cell colors.
		dpmTable.setRowSelectionAllowed(false);
		dpmTable.setCellSelectionEnabled(false);
		dpmTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only rows not marked down open a ListFrame. The wait cursor covers the ListFrame
				// constructor, which runs on the Swing thread.
				if ( e.getClickCount() == 2 ) {
					Point pt = e.getPoint();
					DPMInfo info = dpmInfoModel.get(dpmTable.rowAtPoint(pt));
					
					if ( !info.down ) {
						mainFrame.setCursor(waitCursor);
						try {
							new ListFrame(info);
						} catch ( Exception ex ) {
							ex.printStackTrace();
						}
						// Reached even when ListFrame fails, because that exception is caught
						// above.
						mainFrame.setCursor(defaultCursor);
					}
				}
			}
		});
        gc.gridx = 0;
        gc.gridy = 1;
        // Only the table gets weight, so it takes all extra space while the refresh panel keeps
        // its natural size.
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gc.insets = new Insets(0, 0, 0, 0);
        panel.add(new JScrollPane(dpmTable), gc);
		
		mainFrame.add(panel);
		mainFrame.setVisible(true);
	}
	
	/**
	 * Left empty; this object is only used as a shutdown hook.
	 */
	@Override
	public void run() {
	}
	
	/**
	 * Foreground and background pairs for table cells. ActiveRefresh and RestartScheduled use the
	 * same color for both, so the marker cell shows as a solid block.
	 */
	enum CellColor {
		Normal(Color.BLACK, Color.WHITE),
		NormalAlt(Color.BLACK, new Color(.9f, .9f, 1.0f)),
		Restarted(Color.BLACK, Color.GREEN),
		Restarted24(Color.BLACK, Color.YELLOW),
		Interesting(Color.BLACK, Color.LIGHT_GRAY),
		Warning(Color.WHITE, Color.RED),
		ActiveRefresh(Color.MAGENTA, Color.MAGENTA),
		RestartScheduled(Color.RED, Color.RED);
		
		final Color foreground;
		final Color background;
		
		CellColor(Color foreground, Color background) {
			this.foreground = foreground;
			this.background = background;
		}
		
		/**
		 * Column-specific conditions are tested first, and anything not flagged falls through to
		 * the striped default. RestartScheduled takes precedence over ActiveRefresh in the marker
		 * column.
		 */
		static CellColor get(DPMInfo info, int row, int col) {
			switch ( col ) {
			case DPMInfoModel.ActiveRefreshColumn:
				if ( info.restartScheduled )
					return RestartScheduled;
				if ( info.activeRefresh )
					return ActiveRefresh;
				break;
				
			case DPMInfoModel.NodeNameColumn:
			case DPMInfoModel.CodeVersionColumn:
			case DPMInfoModel.UpTimeColumn:
				// The thresholds are one hour, one day and three days in milliseconds. For
				// example, 7,200,000 exceeds 3,600,000 but not 86,400,000, so the cell is
				// Restarted24. A negative value gives Warning, and anything over three days falls
				// through to the stripes.
				final long upTime = info.upTime();
				
				if ( upTime < 0 )
					return Warning;
				
				if ( upTime <= (60 * 60 * 1000L) )
					return Restarted;
				
				if ( upTime <= (24 * 60 * 60 * 1000L) )
					return Restarted24;
		
				if ( upTime <= (24 * 60 * 60 * 1000L * 3) )
					return Interesting;
				
				break;
							
			// A higher load is worse: 50 or more gives Warning, and 10 to 49 gives Interesting.
			// For example, 30 gives Interesting.
			case DPMInfoModel.LoadPctColumn:
				if ( info.loadPct >= 50 )
					return Warning;
				if ( info.loadPct >= 10 )
					return Interesting;
				break;
			
			// A lower free-heap percentage is worse: 4 gives Warning and 8 gives Interesting.
			case DPMInfoModel.HeapFreePctColumn:
				if ( info.heapFreePct <= 5 )
					return Warning;
				if ( info.heapFreePct <= 10 )
					return Interesting;
				break;
			
			case DPMInfoModel.ActiveListCountColumn:
				if ( info.activeListCount >= 200 )
					return Warning;
				if ( info.activeListCount >= 100 )
					return Interesting;
				break;
			
			case DPMInfoModel.RepliesPerSecondColumn:
				if ( info.repliesPerSecond >= 10000 )
					return Warning;
				if ( info.repliesPerSecond >= 5000 )
					return Interesting;
				break;
				
			case DPMInfoModel.MaxRepliesPerSecondColumn:
				if ( info.repliesPerSecondMax >= 10000 )
					return Warning;
				if ( info.repliesPerSecondMax >= 5000 )
					return Interesting;
				break;
			
			// Level.parse accepts level names or numbers. Levels below INFO (800) are more verbose
			// and are flagged as Interesting. An unparseable or null value throws, which gives
			// Warning.
			case DPMInfoModel.LogLevelColumn:
				try {
					final Level lev = Level.parse(info.logLevel);
					if ( lev.intValue() < Level.INFO.intValue() )
						return Interesting;
				} catch ( Exception ex ) {
					return Warning;
				}
			}
			
			// Odd rows are white and even rows light blue, so row 0 gets NormalAlt.
			return ((row & 1) > 0) ? CellColor.Normal : CellColor.NormalAlt;			
		}
	}
	
	/**
	 * Rows are kept sorted by nodeName. Its synchronized methods lock the model while they touch
	 * the list.
	 */
	private class DPMInfoModel extends AbstractTableModel {
		private class Renderer extends DefaultTableCellRenderer {
			@Override
			public synchronized Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
				final CellColor color = CellColor.get(dpmInfoModel.get(row), row, column);
				final Component result = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
				result.setForeground(color.foreground);
				result.setBackground(color.background);
				return result;
			}
		}
		
		private final ArrayList<DPMInfo> dpmInfoArray = new ArrayList<>();
		/**
		 * Each entry in columnNames and classTypes is indexed by the column constants below, so
		 * adding a column means changing all three together.
		 */
		private final String[] columnNames = new String[] {
			"", "Node", "Version", "Host", "Started", "Uptime", "PID", 
			"% System Load", "% Heap Free", "Active List Count", "Total List Count",
			"Request Count", "Replies/Second", "Max Replies/Second", "Log Level"};
		
		private final Class[] classTypes = new Class[] {String.class, String.class, String.class, String.class, String.class, String.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, String.class };
		
		final static int ActiveRefreshColumn = 0;
		final static int NodeNameColumn = 1;
		final static int CodeVersionColumn = 2;
		final static int HostNameColumn = 3;
		final static int StartedColumn = 4;
		final static int UpTimeColumn = 5;
		final static int PidColumn = 6;
		final static int LoadPctColumn = 7;
		final static int HeapFreePctColumn = 8;
		final static int ActiveListCountColumn = 9;
		final static int TotalListCountColumn = 10;
		final static int RequestCountColumn = 11;
		final static int RepliesPerSecondColumn = 12;
		final static int MaxRepliesPerSecondColumn = 13;
		final static int LogLevelColumn = 14;
		
		/**
		 * Returns the backing list itself, not a copy.
		 */
		java.util.List<DPMInfo> getDPMList() {
			return dpmInfoArray;
		}
		
		/**
		 * Does a linear insertion scan. For example, with rows [A, C], a reply for B passes A (c >
		 * 0), then inserts at 1 because B precedes C. A reply for C updates row 1, and a reply for
		 * D is appended as row 2. Each change fires an event for just that row.
		 */
		synchronized void update(DPMScope.Reply.ServiceDiscovery reply) {
			// look for an instance of this node in the array. if found,
			// update it. If not, insert it in lexical order
			
			for ( int i = 0; i < dpmInfoArray.size(); i++ ) {
				final int c = reply.nodeName.compareTo(dpmInfoArray.get(i).nodeName);
				if ( c < 0 ) {
					// reply node name lexically precedes node name of array element i,
					// so insert the new node here and fire appropriate event
					
					dpmInfoArray.add(i, new DPMInfo(reply));
					dpmInfoModel.fireTableRowsInserted(i, i);
					return;
				}
				
				if ( c == 0 ) {
					// update node info and fire event
					
					dpmInfoArray.get(i).update(reply);
					dpmInfoModel.fireTableRowsUpdated(i, i);
					return;
				}
				
				// reply still follows this name: on to next array element
			}
			
			// all entries alphabetically precede us: place this node at end of array
			dpmInfoArray.add(new DPMInfo(reply));
			// After the append, size() - 1 is the new row's index.
			dpmInfoModel.fireTableRowsInserted(dpmInfoArray.size() - 1, dpmInfoArray.size() - 1);
		}
		
		synchronized void clear() {
			dpmInfoArray.clear();
			// Fires a full data change, because every row is gone.
			fireTableDataChanged();
		}
		
		synchronized DPMInfo get(int row) {
			return dpmInfoArray.get(row);
		}
		
		TableCellRenderer renderer() {
			return new Renderer();
		}
		
		/**
		 * Marks a row down once 4000 ms have passed since its replyTime, which is two missed
		 * 2-second polls. For example, a replyTime of 10,000 and a now of 14,000 marks the row.
		 * Down rows stay in the table.
		 */
		synchronized void dpmResponseCheck() {
			final long now = System.currentTimeMillis();
			
			for ( int i = 0; i < dpmInfoArray.size(); i++ ) {
				DPMInfo info = dpmInfoArray.get(i);
				if ( (now - info.replyTime) >= 4000 ) {
					info.down = true;
					dpmInfoModel.fireTableRowsUpdated(i, i);
				}
			}
		}
		
		@Override
		public String getColumnName(int col) {
			return columnNames[col];
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public Class getColumnClass(int col) {
			return classTypes[col];
		}
		
		@Override
		public synchronized int getRowCount() {
			return dpmInfoArray.size();
		}
		
		@Override
		public synchronized Object getValueAt(int row, int col) {
			try {
				DPMInfo info = dpmInfoArray.get(row);
				switch ( col ) {
					case ActiveRefreshColumn: return " "; 
					case NodeNameColumn:return info.nodeName;
					case HostNameColumn: return info.hostName + ":" + info.scopePort;
					case CodeVersionColumn: return info.codeVersion;
					case PidColumn: return info.pid;
					case StartedColumn: return dateFormat.format(info.started);
					case UpTimeColumn: return (info.down) ? "DOWN" : duration(System.currentTimeMillis() - info.started);
					case LoadPctColumn: return info.loadPct;
					case HeapFreePctColumn: return info.heapFreePct;
					case ActiveListCountColumn: return info.activeListCount; 
					case TotalListCountColumn: return info.totalListCount;
					case RequestCountColumn: return info.requestCount;
					case RepliesPerSecondColumn: return info.repliesPerSecond;
					case MaxRepliesPerSecondColumn: return info.repliesPerSecondMax;
					case LogLevelColumn: return info.logLevel;
					default: return "-"; 
				}
			} catch ( Exception ex ) {
				ex.printStackTrace();
				return "-";
			}
		}
		
		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}
	}
	
	@Override
	public void handle(AcnetReply reply) {
		try {
			// Only status 0 carries data. Status ACNET_DISCONNECTED empties the table; other statuses are
			// ignored. Unmarshal errors are dropped, so later replies are still handled.
			if ( reply.status() == 0 ) {
				final DPMScope.Reply r = DPMScope.Reply.unmarshal(reply.data());
				if ( r instanceof DPMScope.Reply.ServiceDiscovery ) {
					final DPMScope.Reply.ServiceDiscovery sd = (DPMScope.Reply.ServiceDiscovery)r;
					SwingUtilities.invokeLater(new Runnable() {
						@Override public void run() {
							dpmInfoModel.update(sd);
						}
					});
				}
			} else if ( reply.status() == ACNET_DISCONNECTED ) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override public void run() {
						dpmInfoModel.clear();
					}
				});
			}
		} catch ( Exception ex ) {
		}
	}
	
	/**
	 * The window is built on the Swing thread, and a failure while building it exits with status
	 * 100. The outer catch only covers posting that task.
	 */
	public static void main(String[] args) throws Exception {
		try {
			SwingUtilities.invokeLater(new Runnable() {
				@Override public void run() {
					try {
						new DPMScopeMain();
					} catch ( Exception ex ) {
						ex.printStackTrace();
						System.exit(100);
					}
				}
			});
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}
}
