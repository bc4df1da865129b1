/*
 * Shows a trip buffer as a grid of channel rows against tick columns, marking each cell from bit
 * words and mask words. Data reaches displayTrip by two paths. The Query button refreshes the
 * logged-times list and queues a ReadingTask, which reads two devices on a background thread and
 * hands the arrays back to the Swing thread. Choosing an entry in the Times box loads stored
 * records through DatabaseAccess and splits them into data and mask. displayTrip writes "+", "-"
 * or "" into the TableModel, BitCellRenderer colours those marks, the Summary field reports the
 * first trip found, and hovering the grid names the channel and tick in the Description field.
 */
package gov.velvetro.controls.applications.astamps.registers;

import gov.velvetro.controls.service.dmq.DaqClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class TripBuffer extends BasePanel
{
	private HashMap<String, String>		mapping	= new HashMap<String, String>();
	/**
	 * A single-thread executor runs readings one at a time in submission order, keeping device
	 * reads off the Swing thread.
	 */
	private ScheduledExecutorService	exec 	= Executors.newSingleThreadScheduledExecutor();
	private BitCellRenderer				cellRenderer = new BitCellRenderer();
	/**
	 * Row labels, one per table row, shared by column 0 of the table and by the hover text in
	 * moved.
	 */
	private String[]					channels;
	private JTable						table;
	private DaqClient					daqClient; 
	
	public TripBuffer(){setupPanel(); setupMapping();}
	
	private void setupPanel()
	{
		// Setup Properties Panel
		// ======================
		
		action	= new AbstractAction(){public void actionPerformed(ActionEvent e){action(e);}};
		map		= new HashMap<>();
		
		// Setup Table Panel
		// =================
		
		Object[] tableData 	= setupTable();
		// Every column after the first is drawn by the shared BitCellRenderer, while the
		// channel-name column keeps the default renderer.
		table 				= new JTable(new TableModel((Object[][])tableData[0], (String[])tableData[1])){public TableCellRenderer getCellRenderer(int row, int col){if (col > 0) return cellRenderer; else return super.getCellRenderer(row, col);}};
			
		JPanel proPanel = new JPanel();

		GridBagConstraints gc = new GridBagConstraints();
		
		gc.fill		= GridBagConstraints.HORIZONTAL;
		gc.weightx	= 0.0;
		gc.weighty	= 0.0;
		
		proPanel.setLayout(new GridBagLayout());
		
		gc.weightx 	= 0.0; proPanel.add(this.label(" Description", 100, 20, Color.black, Color.white), grid(gc, 0,  2, 0));
		gc.weightx	= 0.5; proPanel.add(this.field("Description", "", "", 300, 20, Color.black, Color.white), grid(gc, 2, 6, 0)); 
		gc.weightx 	= 0.0; proPanel.add(this.label("Summary", 100, 20, Color.black, Color.white), grid(gc, 8,  2, 0));
		gc.weightx	= 0.5; proPanel.add(this.field("Summary", "", "", 200, 20, Color.black, Color.white), grid(gc, 10, 4, 0)); 
		gc.weightx 	= 0.0; proPanel.add(this.button("Query", "Query", "", 100, 20, Color.green, Color.black), grid(gc, 14,  2, 0));

		gc.weightx 	= 0.0; proPanel.add(this.label(" Logged At ", 100, 20, Color.black, Color.white), grid(gc, 0,  2, 1));
		gc.weightx	= 0.5; proPanel.add(this.box("Times", "", getLoggedTimes(), "", 300, 20, Color.black, Color.white), grid(gc, 2, 6, 1)); 
		// Lets the Times drop-down show up to 16 logged times before it scrolls.
		gc.weightx	= 0.5; ((JComboBox)map.get("Times")).setMaximumRowCount(16);
		
		gc.weightx	= 0.5; proPanel.add(this.label(" ", 400, 20, Color.black, Color.white), grid(gc, 8, 8, 1));
		
		this.setLayout(new BorderLayout());
		this.add(proPanel, BorderLayout.NORTH);
		this.add(new JScrollPane(table), BorderLayout.CENTER);
		
		// With auto-resize off, the tick columns keep their 30-pixel width and the grid scrolls
		// sideways instead of squeezing into the viewport.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		for (int col=0; col<table.getColumnCount(); col++)
		{
			if (col == 0) table.getColumnModel().getColumn(col).setPreferredWidth(100);
			else table.getColumnModel().getColumn(col).setPreferredWidth(30);
		}
			
		table.setFillsViewportHeight(true);
		
		table.addMouseMotionListener(
				new MouseMotionAdapter()	{public void mouseMoved(MouseEvent me)
												{moved(me);}}
		);	
	
		
		this.revalidate();
		this.repaint();
	
	}
	
	private Object[] setupTable()
	{
		// One name column plus 256 tick columns, which matches 2048 words at 8 words per tick.
		// Headers are col-128, so column 1 reads -127, column 128 reads 0 and column 256 reads
		// 128.
		String[]	cols 	= new String[257];
		// 96 rows, one per bit position that has mask words in displayTrip; positions 96 to 127 of
		// each tick have no row.
		Object[][]	data 	= new Object[96][cols.length];
		
		channels = new String[data.length];
		
		for (int col=0; col<cols.length; col++)
			cols[col] = col == 0 ? "Channel" : ""+((col-128));
		
		for (int row=0; row<channels.length; row++)
			channels[row] = "Channel "+(row+1);
		
		// Indexes are rows, so channels[1] renames the row that would otherwise be "Channel 2".
		channels[ 1] = "RF_Gun_Water";
		channels[ 5] = "VACTR6_Trip_100-105";
		channels[ 9] = "VACTR2_Trip_101-105";
		channels[13] = "VACTR1_Trip_010-101";
		channels[17] = "Gate_Valve_Permit";
		channels[27] = "NML_Control_Room_Beam_Switch";
		channels[31] = "MCR_Beam_Switch";
		channels[65] = "Spectrometer_Magnet_D122_NMR_Locker";
		channels[69] = "Low_Energy_Dump_RAW/LCW";
		channels[73] = "Low_Energy_dump_Permit(Pump & Temp)";
		channels[83] = "Loss_Monitor_Fast_Shutdown";
	
		// Each tick cell starts as an empty string, so getColumnClass and the renderer's toString
		// call never meet null.
		for (int row=0; row<data.length; row++)
			for (int col=0; col<data[row].length; col++)
				data[row][col] = col == 0 ? channels[row] : "";
		
		return new Object[]{data, cols};
	}
	
	private void setupMapping()
	{	
	}

	private void action(ActionEvent evt)
	{
		Object obj = evt.getSource();
		
		if (obj instanceof JButton)
		{
			// The names match those given to the button and box when setupPanel creates them.
			if (((JButton)obj).getName().startsWith("Query"))
			{
				// The list is refreshed first, then a live read is queued with the client kept
				// from the last public startReading call.
				reload();
				startReading();
			}
		}
		else if (obj instanceof JComboBox)
		{
			JComboBox box = (JComboBox)obj;
			if (box.getName().startsWith("Times")) load((String)box.getSelectedItem());
		}
	}
	
	private void moved(MouseEvent me)
	{
		// "Empty" remains when the pointer is off the grid or over the name column; any exception
		// is ignored so hovering cannot break the panel.
		String desc = "Empty";
		
		try
		{
			int 
			row = table.rowAtPoint(me.getPoint()), 
			col = table.columnAtPoint(me.getPoint());

			if	(row 	>= 0 && 
				 row 	<  table.getRowCount() && 
				 col 	>= 1)
			{
				desc = row < channels.length ? channels[row] : desc;
				// Uses the same formula as the column headers, so column 130 gives TICK = 2.
				desc += " @ TICK = " + ((col-128));
			}
		}
		catch (Exception e)
		{
		}
		
		((JTextField)map.get("Description")).setText(desc);
		
	}
		
	private String	deviceName(){return "Z:MPSPG";}
	private int		deviceLength(){return 4096;}
	
	private void startReading(){ startReading(daqClient);}
	
	public void startReading(DaqClient client)
	{
		// The client is stored so the Query button can start later reads with it.
		daqClient = client;
		
		final DmqReading 	reading 	= new DmqReading(client);
		
		// Returns at once; the result reaches the table through invokeLater inside ReadingTask.
		exec.submit(new ReadingTask(reading));
	}
	
	protected boolean isLogLoaded = false;
	
	private String[] getLoggedTimes()
	{
		// Stays empty when the query fails, which leaves the Times box with no entries.
		String[] times = new String[0];
		
		try
		{
			List<String> list = DatabaseAccess.getLoggedTripTimes();
			times = list.toArray(times);
		}
		catch (Exception e)
		{
			
		}
		
		return times;
	}
	
	private boolean isReload = false;
	
	private void reload()
	{			
		JComboBox box = (JComboBox)map.get("Times");
		
		// Emptying and refilling the box can change its selection, and this flag makes load ignore
		// the selection events fired meanwhile.
		isReload = true;
		
		box.removeAllItems();
		
		for (String time : getLoggedTimes()) box.addItem(time);
		
		isReload = false;
	}
	
	private void load(String timestamp)
	{
		if (isReload) return;
		
		try
		{
			List list = DatabaseAccess.getTrips(timestamp);
			
			if (!list.isEmpty()) 
			{
				// flat holds 2048 data words followed by 128 mask words. Records are copied back
				// to back in list order; if their total length exceeds 2176, arraycopy throws and
				// the error is printed below.
				double[] 	flat = new double[ 2176],
							low  = new double[ 2048],
							mask = new double[  128];
				
				int pos = 0;
				
				for (int i=0; i<list.size(); i++)
				{
					double[] data = (double[])list.get(i);
					System.arraycopy(data, 0, flat, pos, data.length);
					pos += data.length;
				}
				
				System.arraycopy(flat, 0, low, 0, 2048);
				System.arraycopy(flat, 2048, mask, 0, 128);
				
				displayTrip(low, mask);
			}
		}
		catch (Exception e)
		{
			System.out.println(e);
			e.printStackTrace();
		}
	}
	
	private void displayTrip(double[] data, double[] mask)
	{
		try
		{	
			String description 	= "No TRIP Detected";
			int	channel 		= -1,
				tripTick		= -1,
				dataPos		 	= 0;
			
			// Each tick holds 8 words of 16 channel bits
			for (int tick=0; data != null && tick<data.length/8; tick++)
			{
				// c counts the words within one tick, while dataPos runs across all ticks, so word
				// w of tick t is data[8t+w].
				int c = 0;
				while (c < 8)
				{
					// Casting to long drops any fraction from the stored double before the bits
					// are tested.
					long lon = (long)data[dataPos];
							
					for (int bit=0; bit<16; bit++)
					{
						// pos = 16c+bit spans 0 to 127 within a tick; for example, word 2 bit 5
						// gives pos 37, shown in row 38.
						int 
						pos 	= (16*c)+bit, 
						mask1	= 0,
						mask2	= 0;
					
						// Each group of 16 positions has a pair of mask words: the first sets
						// maskOn and the second sets maskOff. Positions 96 and above match no
						// branch and keep both masks zero.
						if (pos < 16){
							mask1 = (int)mask[86] & (int)Math.pow(2, bit-0);
							mask2 = (int)mask[84] & (int)Math.pow(2, bit-0);
						}	
						else if (pos < 32){
							mask1 = (int)mask[87] & (int)Math.pow(2, bit-0);
							mask2 = (int)mask[85] & (int)Math.pow(2, bit-0);
						}
						else if (pos < 48) {
							mask1 = (int)mask[94] & (int)Math.pow(2, bit-0);
							mask2 = (int)mask[92] & (int)Math.pow(2, bit-0);
						}
						else if (pos < 64) {
							mask1 = (int)mask[95] & (int)Math.pow(2, bit-0);
							mask2 = (int)mask[93] & (int)Math.pow(2, bit-0);
						}
						else if (pos < 80) {
							mask1 = (int)mask[110] & (int)Math.pow(2, bit-0);
							mask2 = (int)mask[108] & (int)Math.pow(2, bit-0);
						}
						else if (pos < 96) {
							mask1 = (int)mask[111] & (int)Math.pow(2, bit-0);
							mask2 = (int)mask[109] & (int)Math.pow(2, bit-0);
						}
						
						boolean 
						maskOn   = mask1 == 0 ? false : true,
						maskOff  = mask2 == 0 ? false : true;
						
						// maskOff flips the raw bit: a raw 1 with maskOff set gives 0, and a raw 0
						// gives 1.
						long 
						b2 		= ((((lon & (long)Math.pow(2, bit)) == 0 ? 0 : 1) + (maskOff ? 1 : 0))) % 2;				
						// A zero b2 is the active state. It shows as "-" when masked and "+" when
						// unmasked, while b2 of 1 leaves the cell blank.
						String 
						val 	= maskOn && b2 == 0 ? "-"  : (!maskOn && b2 == 0 ? "+" : "");			
						
						if (pos < table.getRowCount())
							table.getModel().setValueAt(val, pos, tick+1);
						
						// Same condition as a "+" cell, so only unmasked active bits count as
						// trips.
						boolean tripOn   = maskOn == false && b2 == 0;						
						
						if (tripOn)
						{
							// Ticks form the outer loop, so the first trip found is at the
							// earliest tick and, within it, the lowest position; channel and
							// tripTick then stay fixed.
							channel = channel == -1 ? pos : channel;
							tripTick = tripTick == -1 ? tick : tripTick;
							
							// Rewritten at every later tick where the same channel is on, so the
							// duration reaches its last on tick. For example, pos 4 on at ticks
							// 130 to 132 gives "Channel 5 Tripped @ 3 Tick : Duration 2".
							if (channel == pos)
								description = "Channel "+(channel+1)+" Tripped @ "+(tripTick-127)+" Tick : Duration "+(tick-tripTick);
						}
					}
					
					c+=1;
					
					dataPos+=1;
				}
			}
			
			((JTextField)map.get("Summary")).setText(description);
			((JTextField)map.get("Summary")).setBackground(channel == -1 ? Color.green : Color.red);
		}
		catch (Exception e)
		{
			// A failure part way through leaves the cells already written and the previous Summary
			// text in place.
			e.printStackTrace();
		}
	}

	
	public class ReadingTask implements Runnable
	{
		private final DmqReading reading;
		
		public ReadingTask(DmqReading reading){this.reading = reading;}
		
		public void run()
		{
			try
			{
				// Read the mask device and the trip buffer
				// ========================================
				
				int start = 0, size = 1024;
				
				// The mask is taken from the first element of this read; displayTrip uses mask
				// indexes from 84 to 111 only.
				Object[] values = reading.readDevice("P_MPSPG", start, size, 0L);
				
				// Reads deviceLength words of the trip buffer; displayTrip treats every 8 of them
				// as one tick.
				final double[] 
				arr  = (double[])reading.readDevice(deviceName(), start, deviceLength(), 0L)[0],
				mask = (double[])values[0];
				
				// The table and fields are touched only on the Swing thread, and the arrays are
				// final so the Runnable can capture them.
				SwingUtilities.invokeLater(new Runnable(){public void run(){displayTrip(arr, mask);}});
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * Holds the caller's array directly. setValueAt fires a single-cell update so only the changed
	 * cell is repainted.
	 */
	public class TableModel extends AbstractTableModel
	{
		private final String[] 				columnNames;
		protected final List<String>		cellPressed		= new LinkedList<String>();
		private final Object[][] 			data;
		
		public int getColumnCount(){return columnNames.length;}
		public int getRowCount(){return data.length;}
		public String getColumnName(int col){return columnNames[col];}
		public Object getValueAt(int row, int col){ return data[row][col];}
		/**
		 * Takes the class from row 0, so the model needs at least one row with non-null values;
		 * setupTable fills every cell with a String.
		 */
		public Class getColumnClass(int col){return getValueAt(0,col).getClass();}
		/**
		 * The grid is read-only, and cells change only through setValueAt from displayTrip.
		 */
		public boolean isCellEditable(int row, int col) { return false;}
		
		public void setValueAt(Object value, int row, int col) 
		{
			data[row][col] = value;
			fireTableCellUpdated(row, col);
		}
		
		public TableCellRenderer getCellRenderer1(int row, int col){if (col > 0) return cellRenderer; else return table.getCellRenderer(row, col);}
		
		public TableModel(Object[][] values, String[] names)
		{
			columnNames 	= names;
			data 			= values;
		}
	}
	
	/**
	 * Colours a cell red for "+", yellow for "-" and white otherwise, reading the mark from the
	 * model with surrounding spaces trimmed.
	 */
	public class BitCellRenderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column)
		{
		    JLabel cell = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		    if (table.getModel().getValueAt(row, column).toString().trim().equals("+")) cell.setBackground(Color.RED);
		    else if (table.getModel().getValueAt(row, column).toString().trim().equals("-")) cell.setBackground(Color.yellow);
		    else cell.setBackground(Color.white);
		    
		    return cell;
		}

	}
}
