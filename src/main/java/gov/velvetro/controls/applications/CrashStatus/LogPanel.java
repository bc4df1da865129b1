/*
 * Searches status log entries by time and shows each match as a dated StatusPanel. The Start and
 * End fields hold the search window. Pressing Search parses them, fetches matches either from
 * Compute's persistent log or by filtering the in-memory log, and rebuilds the whole panel from
 * the result held in search.
 */
package gov.velvetro.controls.applications.CrashStatus;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class LogPanel extends GenericPanel {
  
  private Vector log = null;
  /**
   * The default window runs from seven days before to one day after construction time.
   */
  private long end = System.currentTimeMillis()+86400000l;
  private long start = end-8*86400000l;
  private Vector search = new Vector();

  public LogPanel(Vector log) {

    // Save driver data
    this.log = log;

    // Setup panel
    setupPanel();

  }

  /**
   * Rebuilt after every search so the fields show the window just parsed and the result list is
   * redrawn; font, action and map are reassigned before any widget helper is called.
   */
  private void setupPanel() {

    // Clear GUI
    removeAll();

    // Create new map
    font = new Font("Arial",Font.BOLD,16);
    action = new AbstractAction() {
      public void actionPerformed(ActionEvent event) {
        action(event);
      }
    };
    map = new HashMap();
    int w = StatusPanel.WIDTH;
    int h = StatusPanel.HEIGHT;
    JPanel top = new JPanel();
    JPanel center = new JPanel();
    GridBagConstraints c = new GridBagConstraints();

    // Add buttons
    top.setLayout(new GridBagLayout());
    top.add(button("Search","Search",w,h),grid(c,0,1,0));
    top.add(label(" Start",w,h),grid(c,1,1,0));
    top.add(field("Start",date(1,new Date(start)),"",w,h),grid(c,2,1,0));
    top.add(label(" End",w,h),grid(c,3,1,0));
    top.add(field("End",date(1,new Date(end)),"",w,h),grid(c,4,1,0));

    // Draw log entries
    center.setLayout(new GridBagLayout());
    for(int i=0; i<search.size(); i++) {
      String[] entry = (String[])search.get(i);
      JPanel panel = new JPanel();
      JPanel header = new JPanel();
      panel.setLayout(new BorderLayout());
      header.setLayout(new GridBagLayout());

      header.add(label("Date",w,h),grid(c,0,1,0));
      // entry[0] is the entry's time in epoch milliseconds, and entry[2] to entry[6] configure the
      // status display.
      header.add(field("Date",date(1,new Date(Long.parseLong(entry[0]))),"",4*w,h),grid(c,1,4,0));
      StatusPanel sPanel = new StatusPanel(true);
      sPanel.setupPanel(StatusPanel.SIZE,w,h);
      sPanel.setupPanel(true,entry[2],entry[3],Compute.vector(entry[4]),Compute.plotVector(entry[5]),entry[6]);
 
      panel.add(header,"North");
      panel.add(sPanel,"Center");
      
      center.add(panel,grid(c,0,1,i));

    }

    // Scroll search results
    JScrollPane scroll = new JScrollPane(center);
    scroll.setPreferredSize(new Dimension(1000,600));
    scroll.setMaximumSize(new Dimension(1000,600));
    removeAll();
    setLayout(new BorderLayout());
    add(top,"North");
    add(scroll,"Center");

  }

  public void action(ActionEvent event) {
    
    // Trap for button events
    Object src = event.getSource();
    // Any button press runs a search; a parse or fetch failure is ignored and the earlier results
    // stay on screen.
    if(src instanceof JButton) {
      try {

	// Get time info
	start = parse(1,((JTextField)get("Start")).getText().trim());
	end = parse(1,((JTextField)get("End")).getText().trim());
	search = Compute.isPersistent?Compute.getLog(Compute.fsmID,start,end):search();
	setupPanel();

      } catch(Exception ex) {}
    }

  }

  /**
   * Keeps the entries whose entry[0] time lies between start and end, both inclusive, in log
   * order.
   */
  private Vector search() {
    Vector found = new Vector();
    for(int i=0; i<log.size(); i++) {
      String[] entry = (String[])log.get(i);
      long time = Long.parseLong(entry[0]);
      if((time>=start)&&(time<=end)) found.add(entry);
    }
    return found;
  }

}
