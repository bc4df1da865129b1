/*
 * Connects over JMX via RMI to port 9000 of the host typed into the frame, reads each garbage
 * collector's collection count and last-collection details plus every memory pool's current usage,
 * and shows them in a Swing grid. A button click drives the flow: the host name becomes a service
 * URL, the connection feeds getGCInfo (one GCInfo per collector name) and getMemoryPoolUsage (pool
 * name to used bytes), and both maps go to GCPanel.updateGCInfo, which rebuilds the panel. The
 * shared format field turns epoch milliseconds into the dates the panel shows.
 */
package gov.velvetro.controls.applications.gcinfo;

import com.sun.management.GcInfo;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.lang.management.MemoryUsage;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The shown constructor only prepares the date format; jbInit builds the window, its controls and
 * the listeners.
 */
public class Gcinfo extends JControlsFrame
{
	/**
	 * Holds the host name, read afresh on every button click.
	 */
	JTextField nodeTextField;
	GCPanel gcPanel;
	/**
	 * Month/day/year with hours, minutes, seconds and milliseconds; used by GCPanel for the VM
	 * start time and each collector's last start time.
	 */
	DateFormat format;
	
	public Gcinfo()
	{
		format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");
	}
	
	public static void main(String[] args)
	{
		// Command-line arguments go to the framework before the frame is constructed.
		ApplicationManager.init(args);
		new Gcinfo();
	}
	
	protected void jbInit() throws Exception
	{
		setTitle("Garbage Collection Information via JMX");
		getContentPane().add(new JLabel("Controls Framework"));
		setLayout(new BorderLayout());
		JPanel jp = new JPanel();
		jp.setLayout(new FlowLayout());
		jp.add(new JLabel("node: "));
		// Default host with an eight-column field width.
		nodeTextField = new JTextField("node01.example",8);
		jp.add(nodeTextField);
		
		gcPanel = new GCPanel();
		getContentPane().add(gcPanel,BorderLayout.CENTER);
		
		JButton b = new JButton("Get Info");
		b.addActionListener(new ActionListener()
			{
				// Runs on the Swing event thread, so the connection and every attribute read below
				// block the UI until they finish.
				public void actionPerformed(ActionEvent e)
				{
					MBeanServerConnection mbeansConnection;
					
					String node = nodeTextField.getText();
					System.out.println("Garbage Collection Information for node: " + node);
					
					mbeansConnection = null;
					
					try
					{
						JMXServiceURL address = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://"+node+":9000/jmxrmi");
						// A null environment map passes no credentials or other connection
						// options.
						JMXConnector connector = JMXConnectorFactory.connect(address,null);
 
						mbeansConnection = connector.getMBeanServerConnection();
                   		} catch (IOException ioe)
                   		{
                   			// On a connection failure the handler returns before any update, so
                   			// the panel keeps showing the previous node's data.
                   			System.out.println("Error connecting to node "+node+": "+ioe);
                   			return;
                   		}
				
					// Collector data is read before pool usage, and both come from the same
					// connection before the panel is rebuilt.
					HashMap<String, GCInfo> gcInfoMap = getGCInfo(mbeansConnection);
					HashMap <String, Long> memoryPoolUsage = getMemoryPoolUsage(mbeansConnection);
					gcPanel.updateGCInfo(node,gcInfoMap,memoryPoolUsage);
					
					// Echoes each current pool usage to the console, in the map's unspecified
					// iteration order.
					Set <String> keyList;
					long usage;
					keyList = memoryPoolUsage.keySet();
					Iterator keys = keyList.iterator();
					String str;
						
					while (keys.hasNext())
					{
						str = (String) keys.next();
						usage = memoryPoolUsage.get(str).longValue();
						System.out.println("Pool: "+str+" Usage: "+usage);
					}
					// Repaints so the labels just added by updateGCInfo are drawn.
					repaint();
					setVisible(true);
					
				}
			});
		jp.add(b);
		getContentPane().add(jp, BorderLayout.NORTH);
		this.addWindowListener(
			new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// Closing the window ends the whole JVM.
				System.exit(0);
			}
		});
		setSize (new Dimension(500,500));
		setVisible(true);

	}
	
	/**
	 * Rebuilt from scratch on every update; it keeps no state of its own beyond its child labels.
	 */
	class GCPanel extends JPanel
	{
		GCPanel()
		{
			this.setLayout(new GridBagLayout());
		}
		
		/**
		 * Counts rows with y: three header rows come only before the first collector, then each
		 * collector gets a name row, either a "No Collections" row or a count/start/duration row
		 * plus one row per pool, and a separator. For example, a first collector with two pools
		 * fills rows 0 to 7, and the next collector starts at row 8.
		 */
		void updateGCInfo(String node, HashMap<String, GCInfo> gcInfoMap, HashMap<String, Long> memoryInfoMap)
		{			String str;
			String gcName;
			GCInfo info;
			int y = 0;
			
			// Clears the previous result so repeated clicks do not stack labels.
			this.removeAll();
			
			Set<String> keyList = gcInfoMap.keySet();
			Iterator gcs = keyList.iterator();
			GridBagConstraints gc = new GridBagConstraints();

			while (gcs.hasNext())
			{
				gcName = (String) gcs.next();
				info = gcInfoMap.get(gcName);
				// The header takes the VM start time from whichever collector comes first in the
				// map, because only GCInfo carries that value.
				if (y == 0)
				{
					gc.fill = GridBagConstraints.HORIZONTAL;
					gc.gridx = 0;
					gc.gridy = y++;
					gc.anchor = GridBagConstraints.LINE_START;
					gc.gridwidth = 3;
					this.add(new JLabel("Node "+node), gc);
					gc.fill = GridBagConstraints.HORIZONTAL;
					gc.gridx = 0;
					gc.gridy = y++;
					gc.anchor = GridBagConstraints.LINE_START;
					gc.gridwidth = 3;
					this.add(new JLabel("VM Started at "+format.format(new Date(info.getVMStartTime()))), gc);
					gc.fill = GridBagConstraints.HORIZONTAL;
					gc.gridx = 0;
					gc.gridy = y++;
					gc.anchor = GridBagConstraints.LINE_START;
					gc.gridwidth = 3;
					this.add(new JLabel("------------------------"), gc);
				}
				gc.fill = GridBagConstraints.HORIZONTAL;
				gc.gridx = 0;
				gc.gridy = y++;
				gc.gridwidth = 3;
				this.add(new JLabel(gcName), gc);
				// A zero count means the collector has not run yet, so there are no start time,
				// duration or pool values to show.
				if (info.getCount() == 0L)
				{
					// Fresh constraints reset gridwidth to 1, so the detail rows use three
					// separate columns.
					gc = new GridBagConstraints();
					gc.fill = GridBagConstraints.HORIZONTAL;
					gc.anchor = GridBagConstraints.LINE_START;
					gc.gridx = 0;
					gc.gridy = y++;
					gc.gridwidth = 3;
					this.add(new JLabel("No Collections"), gc);
    					
				}
				else
				{
					gc = new GridBagConstraints();
					gc.fill = GridBagConstraints.HORIZONTAL;
					gc.gridx = 0;
					gc.gridy = y;
					gc.anchor = GridBagConstraints.LINE_START;
					this.add(new JLabel("Count: "+info.getCount()), gc);
					gc.gridx = 1;
					gc.gridy = y;
					this.add(new JLabel("   Start: "+format.format(new Date(info.getStartTime()))), gc);
					gc.gridx = 2;
					gc.gridy = y++;
					this.add(new JLabel("   Duration: "+info.getDuration()+" ms"), gc);
    			
					// list the memory pools of this collector with the
					// Before and After values of each pool
					Set pools = info.getPoolNames();
					Iterator poolIterator = pools.iterator();
					while (poolIterator.hasNext())
					{
						str = (String) poolIterator.next();
						gc = new GridBagConstraints();
						gc.fill = GridBagConstraints.HORIZONTAL;
						gc.anchor = GridBagConstraints.LINE_START;
						gc.gridx = 0;
						gc.gridy = y;
						this.add(new JLabel(str), gc);
						gc.gridx = 1;
						gc.gridy = y;
						this.add(new JLabel("  Before: "+info.getBeforeUsage(str)), gc);
						gc.gridx = 2;
						gc.gridy = y++;
						this.add(new JLabel("   After: "+info.getAfterUsage(str)), gc);
					}
				}
				// Separator closing this collector's block, with default single-column width.
				gc = new GridBagConstraints();
				gc.fill = GridBagConstraints.HORIZONTAL;
				gc.anchor = GridBagConstraints.LINE_START;
				gc.gridx = 0;
				gc.gridy = y++;
				this.add(new JLabel("------------------------------"), gc);
			}
			keyList = memoryInfoMap.keySet();
			Iterator memoryKeys = keyList.iterator();
			// Reuses the last constraints object; when the collector map is empty this is the
			// initial object and the heading lands on row 0.
			gc.gridx = 0;
			gc.gridy = y++;
			gc.fill = GridBagConstraints.HORIZONTAL;
			gc.gridwidth = 3;
			this.add(new JLabel("Current Memory Pool Usage"),gc);
			while (memoryKeys.hasNext())
			{
				str = (String) memoryKeys.next();
				// Width drops back to one column so pool name and value sit in columns 0 and 1.
				gc.gridwidth = 1;
				gc.gridx = 0;
				gc.gridy = y;
				gc.fill = GridBagConstraints.HORIZONTAL;
				gc.anchor = GridBagConstraints.LINE_START;
				this.add(new JLabel(str),gc);
				gc.gridx = 1;
				gc.gridy = y++;
				// Shows the raw used-byte count as stored in the map.
				this.add(new JLabel(memoryInfoMap.get(str).toString()),gc);
			}
		}
	}	
	
	/**
	 * Finds every garbage collector MBean and builds one GCInfo per collector, keyed by the
	 * MBean's name property. The last collection's start time is relative to JVM start, so the
	 * Runtime StartTime is added to it. For example, a VM start of 1,000,000 ms and a relative
	 * start of 2,500 ms gives 1,002,500. A failed count or LastGcInfo read returns the map built
	 * so far and skips the remaining collectors.
	 */
	public HashMap<String, GCInfo> getGCInfo(MBeanServerConnection mbsc)
	{
		HashMap<String, GCInfo> gcInfoMap = new HashMap();
		Set    garbageCollectors;
    		Map    memoryUsageBeforeGc;
    		Map    memoryUsageAfterGc;
    		Iterator collectorIdentifiers;
    		long     count;
    		long    startTime;
    		long    duration;
    		long collectionNumbers[];
    		String poolName;
    		Iterator poolIterator;
    		long vmStartTime;
    		
    		garbageCollectors = null;
    		vmStartTime = 0L;
    		
    		try
    		{
    			// The name=* pattern matches every registered collector regardless of its name.
    			garbageCollectors = mbsc.queryNames(new ObjectName("java.lang:type=GarbageCollector,name=*"), null);
    		}  catch (IOException ioe)
    		{
    			System.out.println("Error getting MBeanCount");
    			// Failures here end the JVM rather than returning an empty map.
    			System.exit(0);
    		} catch (MalformedObjectNameException mofe)
    		{
    			System.out.println("Bad object name: "+mofe);
    			System.exit(0);
    		}
    		
    		collectionNumbers = new long[garbageCollectors.size()];
    		
    		try
    		{
    			// If this read fails, vmStartTime stays 0 and the stored start times remain
    			// relative milliseconds.
    			vmStartTime = ((Long) (mbsc.getAttribute(new ObjectName("java.lang:type=Runtime"),"StartTime"))).longValue();
    		}  catch (Exception e)
    		{
    			System.out.println("Error getting VM start time: "+e);
    		}
    		
    		collectorIdentifiers = garbageCollectors.iterator();
    		// The loop bound equals the set size, so next() is called exactly once per collector.
    		for (int i=0; i < garbageCollectors.size(); i++)
    		{
    			ObjectName collectorIdentifier = (ObjectName) collectorIdentifiers.next();
    			GCInfo gcInfo = new GCInfo(collectorIdentifier.getKeyProperty("name"));
    			gcInfoMap.put(collectorIdentifier.getKeyProperty("name"),gcInfo);
    			try
    			{
    				count = ((Long) (mbsc.getAttribute(collectorIdentifier, "CollectionCount"))).longValue();
    			}  catch (Exception e)
    			{
				System.out.println("Error getting CollectionCount for collector "+collectorIdentifier.getKeyProperty("name")+": "+e);
				return gcInfoMap;
			}
			gcInfo.setCount(count);
			CompositeData cd = null;
    				
			try
			{
	
				// The attribute is read as CompositeData and converted below through the
				// com.sun.management GcInfo type.
				cd = (CompositeData)(mbsc.getAttribute(
                                                       collectorIdentifier,
                                                       "LastGcInfo"));
    					
			}  catch (Exception e)
			{
    				System.out.println("Error getting LastGCInfo for collector "+collectorIdentifier.getKeyProperty("name")+": "+e);
    				return gcInfoMap;
			}
    				
			// from returns null for null input, which is how a collector with no collections yet
			// is detected.
			GcInfo lastGcInfo = GcInfo.from(cd);
    				
			if (lastGcInfo == null) 
    			{
    				System.out.println("No collections so far for GC "+collectorIdentifier.getKeyProperty("name"));
    			}
			else
    			{
				startTime = lastGcInfo.getStartTime()+vmStartTime;
    				gcInfo.setStartTime(startTime);
				duration = lastGcInfo.getDuration();
				gcInfo.setDuration(duration);
				gcInfo.setVMStartTime(vmStartTime);
    				memoryUsageBeforeGc = lastGcInfo.getMemoryUsageBeforeGc();
				memoryUsageAfterGc = lastGcInfo.getMemoryUsageAfterGc();
				// Pool names come from the before-collection map, and each is looked up in the
				// after-collection map by the same name.
				poolIterator = memoryUsageBeforeGc.keySet().iterator();
    				System.out.println("Garbage collection #"+collectionNumbers[i]+" occured for collector "+collectorIdentifier.getKeyProperty("name")+" at: "+new Date(startTime)+"; duration: "+lastGcInfo.getDuration());
				while (poolIterator.hasNext())
                		{
    					poolName = (String) poolIterator.next(); 
					MemoryUsage before = (MemoryUsage) memoryUsageBeforeGc.get(poolName);
					MemoryUsage after = (MemoryUsage) memoryUsageAfterGc.get(poolName);
					// Only the used bytes of each MemoryUsage are kept; committed and max are
					// dropped.
					gcInfo.setBeforeUsage(poolName, before.getUsed());
					gcInfo.setAfterUsage(poolName, after.getUsed());
    					if (after != before)
					{
    						System.out.println("     Key: " + poolName + " Before: " + before.getUsed() + " After: " + after.getUsed());
					}
				}// end while poolIterator
    			}
		}//for collectors
    		return gcInfoMap;
    	}
    	
    	/**
    	 * One collector's snapshot; the two maps are keyed by pool name and hold used bytes before
    	 * and after the last collection.
    	 */
    	class GCInfo
    	{
    		String name;
    		long count;
    		long startTime;
    		/**
    		 * Set only when a last collection exists, so it stays 0 for a collector that has not
    		 * run.
    		 */
    		long vmStartTime;
    		long duration;
    		HashMap<String, Long> beforeUsage;
    		HashMap<String, Long> afterUsage;
    		
    		GCInfo(String name)
    		{
    			this.name = name;
    			beforeUsage = new HashMap<String, Long>();
    			afterUsage = new HashMap<String, Long>();
    		}
    		
    		void setCount(long count)
    		{
    			this.count = count;
    		}
    		
    		long getCount()
    		{
    			return count;
    		}
    		
    		void setStartTime(long time)
    		{
    			this.startTime = time;
    		}

    		long getStartTime()
    		{
    			return startTime;
    		}    		
    		
    		void setVMStartTime(long time)
    		{
    			this.vmStartTime = time;
    		}

    		long getVMStartTime()
    		{
    			return vmStartTime;
    		}      		
    		
    		void setDuration(long value)
    		{
    			this.duration = value;
    		}
    		
    		long getDuration()
    		{
    			return duration;
    		}    			

    		void setBeforeUsage(String poolName, long beforeUsageValue)
    		{
    			beforeUsage.put(poolName,new Long(beforeUsageValue));
    		}
    		
    		long getBeforeUsage(String poolName)
    		{
    			// An unknown pool name makes the unboxing throw NullPointerException.
    			return (beforeUsage.get(poolName)).longValue();
    		}
    		
    		void setAfterUsage(String poolName,long afterUsageValue)
    		{
    			afterUsage.put(poolName,new Long(afterUsageValue));
    		}
    		
    		long getAfterUsage(String poolName)
    		{
    			return (afterUsage.get(poolName)).longValue();
    		}
    		
    		long getPoolCount()
    		{
    			return beforeUsage.size();
    		}
    		
    		/**
    		 * Returns the live key set of the before map, not a copy.
    		 */
    		Set<String> getPoolNames()
    		{
    			return beforeUsage.keySet();
    		}
    	}
    	
    	/**
    	 * Static, so it needs no frame state. It maps each memory pool's name to its current used
    	 * bytes, read from the Usage attribute. A pool whose read fails is logged and left out,
    	 * and the loop moves on to the next pool.
    	 */
    	public static HashMap<String, Long> getMemoryPoolUsage(MBeanServerConnection mbsc)
    	{
    		Set    poolIdentifiers;
    		Iterator identifiers;
    		HashMap<String, Long> usageMap;
    		
    		usageMap = new HashMap<String, Long>();
    		
    		try
    		{
    			poolIdentifiers = mbsc.queryNames(new ObjectName("java.lang:type=MemoryPool,name=*"), null);
    		}  catch (IOException ioe)
    		{
    			System.out.println("Error getting MemoryPool MBeanCount");
    			System.exit(0);
    			// not reached
    			poolIdentifiers = null;
    		} catch (MalformedObjectNameException mofe)
    		{
    			System.out.println("Bad object name: "+mofe);
    			System.exit(0);
    			// not reached
    			poolIdentifiers = null;
    		}
    		
    		identifiers = poolIdentifiers.iterator();
    		
    		for (int i=0; i < poolIdentifiers.size(); i++)
    		{	
    			ObjectName poolIdentifier = (ObjectName) identifiers.next();
    			    			
    			try
    			{
    					
				// The ObjectName is rebuilt from the name property instead of reusing the queried
				// identifier.
				CompositeData cd = (CompositeData)(mbsc.getAttribute(
		                                                       (new ObjectName("java.lang:type=MemoryPool,name="+poolIdentifier.getKeyProperty("name"))),
                        						"Usage"));
    					                                       	
     					// Converts the open-type composite into a MemoryUsage so getUsed can be
     					// read.
     					MemoryUsage usage = MemoryUsage.from(cd);
    					usageMap.put(poolIdentifier.getKeyProperty("name"),new Long(usage.getUsed()));
    					
				}  catch (Exception e)
				{
    					System.out.println("Error getting memory usage for collector "+poolIdentifier.getKeyProperty("name")+"; Pool: "+poolIdentifier+": "+e);
				}
			} //for pools
    		return usageMap;
    	}
    }
