/*
 * Manages the tabs of a JTabbedPane, each stored under a string key as an Object[] {source key,
 * own key, title, panel}. addTab either reselects a known key or builds a Timeline, Module or
 * Template page chosen by the key's prefix, and records the current srcKey as the tab's source.
 * removeTab removes the tab and every tab whose source chain leads to it, selects the source tab,
 * restores srcKey and dstKey from the source's record and rebuilds the source panel. A separate
 * map, copy, serves as a general key-value store.
 */
package gov.velvetro.controls.applications.tlg.client;

import gov.velvetro.controls.applications.tlg.server.ComputeThread;
import gov.velvetro.controls.applications.tlg.server.ModuleDisplay;
import gov.velvetro.controls.applications.tlg.server.StateDisplay;
import gov.velvetro.controls.applications.tlg.server.TimelineDisplay;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

@SuppressWarnings({"unused", "unchecked", "UnnecessaryContinue"})
public class TabControl
{
	public JTabbedPane pane = null;
	
	// Each value is an Object[] {source key, own key, title, panel}.
	private HashMap map = new HashMap();
	private HashMap copy = new HashMap();

	public TabControl(JTabbedPane pane)
	{
		this.pane = pane;
	}
	
	public void addTab(String key, Object data, AbstractAction onClick)
	{
		if (map.containsKey(key))
		{
			// For a known key, the panel of the tab it was opened from is closed and the existing
			// tab is selected again, with both steps' errors ignored.
			Object[] tabInfo = (Object[])map.get(key);
			try
			{
				((GenericPanel)(((Object[])map.get(tabInfo[0]))[3])).close();
			} catch (Exception e) {}
			try
			{
				pane.setSelectedComponent((JPanel)tabInfo[3]);
			} catch (Exception e) {}
		}
		else
		{
			// The source key is taken from srcKey at creation time, so callers set srcKey before
			// adding.
			Object[] tabInfo = new Object[] {getSrcKey(), key, null, null};
			int[] indices = getIndices(key);
			String tip = null;
			
			try
			{
				((GenericPanel)(((Object[])map.get(tabInfo[0]))[3])).close();
			} catch (Exception e) {}
						
			if (key.startsWith("Timeline"))
			{	
				// A Timeline tab gets the title "Timeline" only when srcKey equals dstKey, and a
				// null title otherwise.
				tabInfo[2] = srcKey.equals(dstKey) ? "Timeline" : tip;
				tabInfo[3] = new TimelinePage((TimelineDisplay)((Object[])data)[0], (int[])((Object[])data)[1], (ComputeThread)((Object[])data)[2], this, onClick);					
			}
			else if (key.startsWith("Module"))
			{
				// For key "Module:2:5", indices is {2, 5}, which gives the tooltip "Module 6 From
				// Timeline" and the title "Module 2".
				tip = "Module " + (indices[1] + 1) + " From Timeline";
	
				tabInfo[2] = "Module " + indices[0];
				tabInfo[3] = new ModulePage((TimelineDisplay)((Object[])data)[0], (ModuleDisplay)((Object[])data)[1], this, onClick);	
			} 
			else if (key.startsWith("Template"))
			{
				// Template keys need three numbers: state, action and output, each shown
				// one-based.
				tip = "Output " + (indices[2] + 1) + " From State " + (indices[0] + 1) + " : Action " + (indices[1] + 1);

				tabInfo[2] = "Template";
				tabInfo[3] = new TemplatePage((TimelineDisplay)((Object[])data)[0], (StateDisplay)((Object[])data)[2], this, onClick);					
			} 
			
			addTab(key, tip, tabInfo, onClick);
		}
	}
		
	public void addTab(String key, String tip, Object[] tabInfo, AbstractAction onClick)
	{
		// The record goes into map before the pane gets the tab.
		map.put(key, tabInfo);
		pane.addTab((String)tabInfo[2], null, (JPanel)tabInfo[3], tip);
		
		try
		{
			pane.setSelectedComponent((JPanel)tabInfo[3]);
			int index = pane.indexOfComponent( (JPanel)tabInfo[3] );
			
			// A closable TlgTab header is fitted only when srcKey and dstKey differ.
			if (index != -1 && !srcKey.equals(dstKey))
			{
				pane.setTabComponentAt(index, new TlgTab(key, (String)tabInfo[2], onClick));				
			}
		}
		catch (Exception e) {}
	}
	
	public void removeTab(String key)
	{
		Object[] tabInfo = (Object[])map.get(key);
		Object[] tabInfo2 = (Object[])map.get(tabInfo[0]);
		JPanel source = (tabInfo2 == null) ? null : (JPanel)tabInfo2[3]; 
		// Dependants are gathered while their records are still in map.
		List<String> list = getDependants(key);
		
		try
		{
			// The source tab is selected before the removals, or the first tab when there is no
			// source record.
			if (source == null)
			{
				pane.setSelectedIndex(0);
			}
			else
			{
				pane.setSelectedComponent(source);					
			}
		}
		catch (Exception e) {}
		
		for (int i=0; i<list.size(); i++)
		{
			Object[] value = (Object[])map.get(list.get(i));
			pane.remove((JPanel)value[3]);
			map.remove(list.get(i));
						
			((GenericPanel)value[3]).close();
		}
		
		pane.remove((JPanel)tabInfo[3]);
		map.remove(key);
		((GenericPanel)tabInfo[3]).close();
		
		if (tabInfo2 != null)
		{
			// srcKey and dstKey take the source tab's own source and key.
			srcKey = new String((String)tabInfo2[0]);
			dstKey = new String((String)tabInfo2[1]);
		}
		
		if (source != null) ((GenericPanel)source).setupPanel(key);
	}
	
	// Returns direct children, each followed by its descendants depth-first, and matches source
	// keys after trimming and ignoring case.
	private List<String> getDependants(String key)
	{
		List<String> list = new LinkedList<String>();
		
		for (Object t : map.values())
		{
			Object[] info = (Object[])t;
			String source = (String)info[0];
			String dest = (String)info[1];
			
			if (source.trim().equalsIgnoreCase(key))
			{
				List<String> next = getDependants(dest);
				list.add(dest);

				for (int i=0; i<next.size(); i++)
				{
					list.add(next.get(i));
				}
			}
		}
		
		return list;
	}
	
	private String srcKey = "";
	public String getSrcKey() {return srcKey;}
	public void setSrcKey(String key) {srcKey = key;}
		
	private String dstKey = "";
	public String getDstKey() {return dstKey;}
	public void setDstKey(String key) {dstKey = key;}
	
	public JPanel getPanel(String tag)
	{
		return (JPanel)(((Object[])map.get(tag))[3]);
	}
	
	// The array holds one fewer than the token count, and non-numeric tokens are skipped by the
	// catch; for example, "Template:0:1:2" gives {0, 1, 2}.
	public int[] getIndices(String key)
	{
		StringTokenizer tk = new StringTokenizer(key, ":");
		int[] indices = new int[tk.countTokens() - 1];
		
		int k = 0;
		while (tk.hasMoreTokens())
		{
			try
			{
				indices[k] = Integer.parseInt(tk.nextToken().trim());
				k++;
			}
			catch (Exception e) {continue;}
		}
		
		return indices;
	}
	
	//---------------------------------------------------------
	public void put(String key, Object value) {copy.put(key, value);}
	// These accessors use copy, which no tab operation touches.
	public Object get(String key) {return copy.get(key);}
	public boolean containsKey(Object key) {return copy.containsKey(key);}
	//---------------------------------------------------------
	
	public void update(double[] info)
	{
		((TimelinePage)(((Object[])map.get("Timeline"))[3])).update(info);
	}
}
