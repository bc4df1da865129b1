/*
 * The bottom panel of a timeline page: a black bar with a Close button above a scrollable content
 * area picked by view[7]. Values below 256 look up a module, and values from 256 to 260 fill a
 * placement diagnostics table from ComputeThread. Button events go to action, which forwards names
 * starting with "Close" to global.
 */
package gov.velvetro.controls.applications.tlg.client;

import gov.velvetro.controls.applications.tlg.server.ComputeThread;
import gov.velvetro.controls.applications.tlg.server.ModuleDisplay;
import gov.velvetro.controls.applications.tlg.server.RuleEngine;
import gov.velvetro.controls.applications.tlg.server.TimelineDisplay;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

@SuppressWarnings({"unused"})
public class TimelineBottomPanel extends GenericPanel
{
	// view[7] below 256 selects module mode; from 256 up to 260 it selects diagnostics set view[7]
	// - 256; at 261 or above the content area stays empty.
	public static int VIEW_STANDARD = 256;
	public static int VIEW_DIAGNOSTICS = 261;
	
	private TimelineDisplay timeline = null;
	private int[] view = null;
	private ComputeThread compute = null;
	
	private JPanel top = null;
	private JPanel bottom = null;
	
	public TimelineBottomPanel(TimelineDisplay timeline, int[] view, ComputeThread compute, AbstractAction onClick)
	{
		this.timeline = timeline;
		this.view = view;
		this.compute = compute;
		global = onClick;
		
		setupPanel();
	}
			
	private void setupPanel()
	{
		// The panel is rebuilt from scratch, and the inherited font, action and map are replaced
		// each time.
		removeAll();
				
		font = new Font("SansSerif", Font.BOLD, 10);
	
		action = new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				action(e);
			}
		};
		
		map = new HashMap();
		
		setupTopPanel();
		setupBottomPanel();
		
		setLayout(new BorderLayout());
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(bottom), BorderLayout.CENTER);
		
		revalidate();
		repaint();
	}

	private void setupTopPanel()
	{
		top = new JPanel();
		top.setLayout(new GridBagLayout());
		top.setBackground(Color.black);
		
		GridBagConstraints g = new GridBagConstraints();
		int scale = 10;
		
		// Close spans 10 and the label 90, so the row adds up to 100 like the diagnostics rows.
		top.add(button("Close", "Close", "", scale * 10, 20), grid(g, 0, 10, 0));
		top.add(label("", scale * 90, 20), grid(g, 10, 90, 0));
	}
	
	private void setupBottomPanel()
	{
		bottom = new JPanel();
		bottom.setLayout(new GridBagLayout());
		bottom.setBackground(Color.black);
		
		GridBagConstraints g = new GridBagConstraints();
		int scale = 10;
		
		try
		{
			if (view[7] < VIEW_STANDARD)
			{
				ModuleDisplay module = RuleEngine.getModules(timeline, view).get(view[8]);
				double[] tBuffer = RuleEngine.getModuleTimes(module.getElement());
				double[] eBuffer = RuleEngine.getModuleElements(module.getElement());
			}
			else if (view[7] < VIEW_DIAGNOSTICS)
			{
				// Row 0 holds the summary flag, and every later row holds one module's six cells,
				// each written as "text@colourName".
				String[][] diagnostics = compute.getDiagnostics(compute.getSource(), view[7] - VIEW_STANDARD);
				
				// A "1" in cell [0][0] selects the time-shifted message in red, and any other
				// value selects the green all-met message.
				boolean isAllSpecsMet = diagnostics[0][0].equals("1");
				String msg = (isAllSpecsMet) ? "SOME MODULES TIME SHIFTED" : "ALL SPECIFICATIONS MET";
				
				bottom.add(label("Placement Diagnostics Summary", 30 * scale, 20, Color.white, Color.black), grid(g, 0, 30, 0));
				bottom.add(field("Summary", msg, "", 70 * scale, 20, (isAllSpecsMet) ? Color.red : Color.green, Color.black), grid(g, 30, 70, 0));
				
				// These five header columns (10, 10, 10, 40 and 30 wide) line up with the data
				// cells below.
				bottom.add(label("Module", 10 * scale, 20, Color.cyan, Color.black), grid(g, 0, 10, 1));
				bottom.add(label("Desired Location", 10 * scale, 20, Color.cyan, Color.black), grid(g, 10, 10, 1));
				bottom.add(label("Computed Location", 10 * scale, 20, Color.cyan, Color.black), grid(g, 20, 10, 1));
				bottom.add(label("Placement", 40 * scale, 10, Color.cyan, Color.black), grid(g, 30, 40, 1));
				bottom.add(label("Diagnostics", 30 * scale, 10, Color.cyan, Color.black), grid(g, 70, 30, 1));
				
				for (int i=1; i<diagnostics.length; i++)
				{
					// Column 1 is skipped, so the positions run 0, 10, 20, 30 and 70, matching the
					// header; data row i sits at grid row i + 2, below the two header rows.
					int[] sizes = new int[] {10, 10, 10, 10, 40, 30};
					int position = 0;
					
					for (int k=0; k<6; k++)
					{
						if (k == 1) continue;
						
						String[] data = diagnostics[i][k].split("@");
						// Each field is named "k:i", for example "2:1"; a cell without "@" throws
						// and ends the table where it is.
						bottom.add(field( (k + ":" + i) , data[0], "", scale * sizes[k], 20, color(data[1]), Color.black), grid(g, position, sizes[k], i + 2));
						position += sizes[k];
					}
				}
			}
		} catch (Exception e) {}
	}
		
	// Only JButtons whose name starts with "Close" are forwarded, and other sources are ignored.
	private void action(ActionEvent e)
	{
		Object source = e.getSource();
		
		if (source instanceof JButton)
		{
			String name = ((JButton)source).getName();
	
			if (name.startsWith("Close"))
			{
				global(name);
			}
		}
	}
}
