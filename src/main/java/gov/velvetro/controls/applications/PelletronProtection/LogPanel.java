/*
 * Shows a searchable user log as a grid of coloured text fields in a Swing panel. The top row
 * holds fields for the date range, a user filter and a search string; pressing Enter in one stores
 * its value in the matching member. The Search button rebuilds the whole panel, which fetches the
 * log again with those values. Close hands a closing message to the listener given at
 * construction.
 */
package gov.velvetro.controls.applications.PelletronProtection;

import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class LogPanel extends GenericPanel {
	/**
	 * Defaults to seven days back: 1000*60*60*24*7 = 604,800,000 ms before construction.
	 */
	private long		start = System.currentTimeMillis() - 1000l* 60l*60l*24l*7l;
	/**
	 * Eight days after start, so the default window ends one day after construction.
	 */
	private long		end = start + 1000l* 60l*60l*24l*8l;
	private String		search = "";
	private String		user = ApplicationManager.getUserName();
	
	public LogPanel(AbstractAction listener) {
		global = listener;
		setupPanel();
	}
	/**
	 * Clears and rebuilds every component. It runs at construction and again from the Search
	 * button, so the fields are recreated from the current start, end, search and user values.
	 */
	private void setupPanel() {
		removeAll();
		setLayout(new BorderLayout());
		action = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {action(e);}
		};
		setupUpperPanel();
		setupLowerPanel();
	}
	private void setupUpperPanel() {
		JPanel jp = new JPanel(new GridBagLayout());
		GridBagConstraints 		gbc = new GridBagConstraints();
		jp.add(label(" Start Date",100,20), grid(gbc,0,1,0));
		jp.add(field("Start",date(0,new Date(start)),"",100,20), grid(gbc,1,1,0));
		jp.add(label(" End Date",100,20), grid(gbc,2,1,0));
		jp.add(field("End",date(0,new Date(end)),"",100,20), grid(gbc,3,1,0));
		jp.add(label(" Search String",100,20), grid(gbc,4,1,0));
		jp.add(field("User",user,user,100,20), grid(gbc,5,1,0));
		jp.add(field("Search",search,"",200,20), grid(gbc,6,2,0));
		jp.add(button("Search","Search",100,20), grid(gbc,8,1,0));
		jp.add(button("Close","Close",100,20), grid(gbc,9,1,0));
		add(jp,BorderLayout.NORTH);
	}
	private void setupLowerPanel() {
		JPanel	jp = new JPanel(new GridBagLayout());		
		GridBagConstraints 		gbc = new GridBagConstraints();
		jp.add(label("Date",200,20), grid(gbc,0,2,0));
		jp.add(label("Identity",200,20), grid(gbc,2,2,0));
		jp.add(label("Text",600,20), grid(gbc,4,6,0));		
		try {
			// The query gets only the date range and search string; the user filter is applied
			// below, line by line.
			String[]	found = Database.getUserLog(start,end,search);
			int				row = 0;
			for (int ii=0; ii<found.length; ii++) {
				String[]	parts = parseLine(found[ii]);
				Color[]		clr = { Color.white, Color.cyan, Color.green };
				int[]		gr = {2,2,6};
				// A blank user shows every line; otherwise the second field must contain the
				// trimmed user text.
				boolean		matches = "".equals(user.trim()) || parts[1].indexOf(user.trim()) >= 0;
				// Row 0 holds the headers, so the first matching line goes to row 1, and skipped
				// lines leave no gaps.
				row = matches ? row+1 : row;
				// nn is the starting grid column: with widths 2, 2 and 6 the three fields sit at
				// columns 0, 2 and 4, sized 200, 200 and 600 pixels to line up with the headers.
				for (int jj=0, nn=0; matches&&jj<3; nn+=gr[jj], jj++) {
					JTextField txt = field(""+jj,parts[jj],parts[jj],100*gr[jj],20);
					// Date is white and identity cyan. The text is green if it holds "ALL OK",
					// else red if it holds "Trip" or "IRM", else green; for example "Trip reset,
					// ALL OK" is green.
					txt.setBackground(jj<2?clr[jj]:(parts[jj].indexOf("ALL OK")>=0?Color.green:(parts[jj].indexOf("Trip")<0&&parts[jj].indexOf("IRM")<0?Color.green:Color.red)));
					jp.add(txt, grid(gbc,nn,gr[jj],row));
				}
			}
		} catch (Exception f) {
			// Any exception, including one from a line with fewer than three fields, ends the
			// loop, and rows already added stay in the panel.
			JOptionPane.showMessageDialog(this, "Could not load the user log: " + f, "User Log", JOptionPane.ERROR_MESSAGE);
		}
		JScrollPane	jsp = new JScrollPane(jp,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jsp.setPreferredSize(new Dimension(900,500));
		add(jsp,BorderLayout.CENTER);
	}
	private String[]		parseLine(String line) {
		// StringTokenizer drops empty tokens, so "a||b" gives two parts, not three; each part is
		// trimmed.
		StringTokenizer	nzer = new StringTokenizer(line,"|");
		String[]		strs = new String[nzer.countTokens()];
		for (int ii=0; nzer.hasMoreTokens(); ii++) strs[ii] = nzer.nextToken().trim();
		return strs;
	}
	private void action(ActionEvent e) {
		Object		obj = e.getSource();
		if (obj instanceof JTextField) {
			JTextField	jtf = (JTextField)obj;
			String		nme = jtf.getName();
			// Text that parse rejects is ignored, and the previous value is kept.
			try {
				if (nme.startsWith("Start")) 			start = parse(0,jtf.getText().trim());
				else if (nme.startsWith("End")) 			end = parse(0,jtf.getText().trim());
				else if (nme.startsWith("Search")) 		search = jtf.getText().trim();
				else if (nme.startsWith("User")) 		user = jtf.getText().trim();
			} catch (Exception f) {}
			jtf.selectAll();
		}	else if (obj instanceof JButton) {
			JButton jb = (JButton)obj;
			String	nme = jb.getName();
			// Field edits only update the members; they reach the query when Search rebuilds the
			// panel.
			if (nme.startsWith("Close")) 					global("Closed:User Log");
			else if (nme.startsWith("Search")) 				setupPanel();
		}
	}
};
