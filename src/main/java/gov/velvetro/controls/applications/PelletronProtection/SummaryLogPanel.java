/*
 * Shows one time-ordered log that merges three sources: user log entries, FSM crash and exit
 * condition snapshots, and FSM restart and stop times. The window bounds, the user filter and the
 * search text live in fields that the top text fields edit. Pressing Search rebuilds the whole
 * panel, which reruns search() with the current values. search() gathers date, identity and text
 * rows from the three searchers and sorts them by parsed date, and order() then groups rows that
 * share a date string and ranks them by message kind.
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
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

/** Summary log panel.
 *  Creates the Summary Log panel class ...
 */
@SuppressWarnings("serial")
public class SummaryLogPanel extends GenericPanel {
/**
 * The default window starts seven days before construction; the long literal keeps the product in
 * long arithmetic.
 */
private long start = System.currentTimeMillis()-7*24*60*60*1000L;
/**
 * Eight days after start, so the default window ends one day after construction.
 */
private long end = start+8*24*60*60*1000L;
private String search = "";
/**
 * Identity filter for user log rows; an empty or blank value matches every identity.
 */
private String user =  ApplicationManager.getUserName();
private Setup setup = null;

/** Basic Constructor.
 *  @param setup The setup parameters.
 *  @param action The global resource manager.
 */
public SummaryLogPanel(Setup setup, AbstractAction action) {
  this.setup = setup;
  global = action;
  setupPanel();
}

/** Setup the base panel.
 */
private void setupPanel() {
  // Clears the previous contents so a rebuild after Search replaces the old table instead of
  // adding a second one.
  removeAll();
  setLayout(new BorderLayout());
  action = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      SummaryLogPanel.this.action(e);
    }
  };
  setupUpperPanel();
  setupLowerPanel();
}

/** Setup the upper panel.
 */
private void setupUpperPanel() {
  JPanel panel = new JPanel(new GridBagLayout());
  GridBagConstraints c = new GridBagConstraints();
  
  panel.add(label(" Start Date",100,20),grid(c,0,1,0));
  panel.add(field("Start",date(0,new Date(start)),"",100,20),grid(c,1,1,0));
  panel.add(label(" End Date",100,20),grid(c,2,1,0));
  panel.add(field("End",date(0,new Date(end)),"",100,20),grid(c,3,1,0));
  panel.add(label(" Search String",100,20),grid(c,4,1,0));
  panel.add(field("User",user,user,100,20),grid(c,5,1,0));
  panel.add(field("Search",search,"",200,20),grid(c,6,2,0));
  panel.add(button("Search","Search",100,20),grid(c,8,1,0));
  panel.add(button("Close","Close",100,20),grid(c,9,1,0));
  add(panel,"North");
}

/** Setup the lower panel.
 */
private void setupLowerPanel() {
  JPanel panel = new JPanel(new GridBagLayout());
  GridBagConstraints c = new GridBagConstraints();
  // The header widths 2, 2 and 6 match the wth array below, so the headers line up over the data
  // columns.
  panel.add(label("Date",200,20),grid(c,0,2,0));
  panel.add(label("Identity",200,20),grid(c,2,2,0));
  panel.add(label("Text",600,20),grid(c,4,6,0));
  try {
    String[][] found = search(start,end,search);
    for(int ii=0; ii<found.length; ii++) {
      Color clr = Color.green;
      Color[] clrs = { Color.white,Color.cyan };
      // Grid widths for the date, identity and text columns; the text column is 600 wide (100 per
      // grid unit).
      int[] wth = { 2,2,6 };
      // The first matching substring decides the text color and the default is green. For example,
      // "Fsm Stopped" is red and "Fsm : Pelletron Crash Conditions Detected" is magenta.
      if(found[ii][2].indexOf("Trip detected") >= 0) clr = Color.red;
      else if(found[ii][2].indexOf("Flags") >= 0) clr = Color.yellow;
      else if(found[ii][2].indexOf("Reset") >= 0) clr = Color.green;
      else if(found[ii][2].indexOf("Crash Conditions") >= 0) clr = Color.magenta;
      else if(found[ii][2].indexOf("Exit") >= 0) clr = Color.magenta;
      else if(found[ii][2].indexOf("TEST") >= 0) clr = Color.yellow;
      else if(found[ii][2].indexOf("ReStarted") >= 0) clr = Color.green;
      else if(found[ii][2].indexOf("Stopped") >= 0) clr = Color.red;
      // nn is the running grid column, so the three fields start at columns 0, 2 and 4. The row is
      // ii+1 because row 0 holds the headers.
      int nn=0;
      for(int jj=0; jj<3; jj++) {
        JTextField field = field(""+jj,found[ii][jj],found[ii][jj],100*wth[jj],20);
        // The date and identity columns get fixed white and cyan backgrounds; only the text column
        // takes the message color.
        field.setBackground(jj<2?clrs[jj]:clr);
        panel.add(field,grid(c,nn,wth[jj],ii+1));
        nn += wth[jj];
      }
    }
  } catch (Exception ex) {}
  JScrollPane pane = new JScrollPane(panel,ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                           ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
  pane.setPreferredSize(new Dimension(900,500));
  add(pane,"Center");
}

/** Search
 * Search FSM and UserLog records.
 * @param start The start time.
 * @param end The end time.
 * @param search The search parameter.
 * @return The search results.
 */
private String[][] search(long start, long end, String search) {
  String[][][] find = { searchUserLog(start,end,search),
                       searchFsmCrashExit(start,end,search),
                       searchFsmTimes(start,end,search) };
  // The result has one slot for every row from the three sources; the rows are combined before
  // sorting.
  String[][] found = new String[find[0].length+find[1].length+find[2].length][3];
  long[] times = new long[found.length];
  int nn = 0;
  for(int ii=0; ii<find.length; ii++) {
    for(int jj=0; jj<find[ii].length; jj++) {
      for(int kk=0; kk<find[ii][jj].length; kk++) {
       found[nn][kk] = find[ii][jj][kk];
      }
      try {
        // A date that fails to parse leaves its time at 0, which sorts the row to the front.
        times[nn] = parse(0,found[nn][0]);
      } catch (Exception ex) {}
      nn++;
    }
  }
  // Exchange sort: each later row with an earlier time is swapped into position ii, leaving times
  // in ascending order. Rows with equal times can change their relative order, and order() then
  // decides how they are placed.
  for(int ii=0; ii<times.length-1; ii++) {
    for(int jj=ii+1; jj<times.length; jj++) {
      if(times[ii] > times[jj]) {
        long time = times[ii];
        String[] fnd = found[ii];
        times[ii] = times[jj];
        times[jj] = time;
        found[ii] = found[jj];
        found[jj] = fnd;
      }
    }
  }
  return order(found);
}

/** Search UserLog
 * Search the UserLog records.
 * @param start The start time.
 * @param end The end time.
 * @param search The search parameter.
 * @return The search results.
 */
private String[][] searchUserLog(long start, long end, String search) {
  String[][] found = new String[0][];
  try {
    Vector find = new Vector();
    String[] srch = { "Trip","Flag","OK" };
    // The search string is passed to the database query here; the identity and keyword checks
    // below are applied on top of it.
    String[] data = Database.getUserLog(start,end,search);
    found = new String[data.length][];
    for(int ii=0; ii<found.length; ii++) {
      found[ii] = parseLine(data[ii]);
    }
    for(int ii=0; ii<found.length; ii++) {
      try {
        // Each entry's date is read with format 1 and rewritten in format 0, the form search() and
        // order() compare for all sources. An entry that fails, including one with no pieces,
        // becomes null and is skipped below.
        found[ii][0] = date(0,new Date(parse(1,found[ii][0])));     
      } catch (Exception ex) {
        found[ii] = null;
      }
    }
    for(int ii=0; ii<found.length; ii++) {
      if(found[ii] == null || found[ii].length < 3) continue;
      // A row is kept only if its identity contains the user filter and its text contains "Trip",
      // "Flag" or "OK".
      boolean fnd = "".equals(user.trim())?true:found[ii][1].indexOf(user.trim())>=0;
      boolean isFound = false;
      for(int jj=0; !isFound && jj<srch.length; jj++) {
        isFound = found[ii][2].indexOf(srch[jj])>=0;
      }
      if(fnd && isFound) {
        find.add(found[ii]);
      }
    }
    found = new String[find.size()][3];
    for(int ii=0; ii<found.length; ii++) {
      found[ii] = (String[])find.get(ii);
    }
  } catch (Exception ex) {
    ex.printStackTrace();
  }
  return found;
}

/** Search FSM crash and exit
 * Search the FSM records for crashes and exits.
 * @param start The start time.
 * @param end The end time.
 * @param search The search parameter.
 * @return The search results.
 */
private String[][] searchFsmCrashExit(long start, long end, String search) {
  String[][] found = new String[0][];
  try {
    Vector find = new Vector();
    double[][] data = setup.getViewData();
    for(int ii=0; ii<data.length; ii++) {
      int nViews = setup.getNviews(data[ii]);
      for(int jj=0; jj<nViews; jj++) {
        // Each view takes 32 doubles after a leading slot, and kk points at its date value. For
        // example, view jj=2 gives kk=65, so d1 covers indices 65 to 80 and d2 covers 81 to 96.
        int kk = 4*8*jj+1;
        long time = parse(0,FsmConditions.date((int)data[ii][kk]));
        if(time >= start && time <= end) {
          // The header row for an in-range view is added whatever the search string is; the search
          // filters only the FAILED detail rows.
          String[] add =  { date(0,new Date(time)),"",ii==0?"Fsm : Pelletron Crash Conditions Detected"
                                                   :"Fsm Exit Conditions Detected"};
          find.add(add);
          double[] d1 = new double[16];
          double[] d2 = new double[16];
          boolean fnd = false;
          for(int mm=0; mm<16; mm++) {
            d1[mm] = data[ii][kk+mm];
            d2[mm] = data[ii][kk+mm+16];
          }
          // Crash data (ii==0) checks 9 conditions with even codes 0 to 16, and exit data checks
          // 12 with odd codes 1 to 23. The loop stops at the first condition whose status is not
          // "true" and whose text matches the search, so each view adds at most one FAILED row.
          for(int ll=0; !fnd && ll<(ii==0?9:12); ll++) {
            String[] srch = FsmConditions.describe(2*ll+ii,d1,d2);
            String[] add1 = { add[0],add[1],trim("FAILED "+srch[1]) };
            fnd = !Boolean.parseBoolean(srch[0]) && (
                  "".equals(search.trim())?true:srch[1].indexOf(search)>=0);
            if(fnd) {
              find.add(add1);
            }
          }
        }
      }
    }
    found = new String[find.size()][];
    for(int ii=0; ii<found.length; ii++) {
       found[ii] = (String[])find.get(ii);
    }
  } catch (Exception ex) {
    ex.printStackTrace();
  }
  return found;
}

/** Search FSM Times
 * Search the FSM records for restart and stop times.
 * @param start The start time.
 * @param end The end time.
 * @param search The search parameter.
 * @return The search results.
 */
private String[][] searchFsmTimes(long start, long end, String search) {
  String[][] found = new String[0][];
  try {
    // Counts 30-day months in the window and adds one. The default 8-day window gives 0+1=1, and a
    // reversed window is clamped to 0 and also gives 1.
    long nMths = Math.max((end-start)/(30*24*60*60*1000L),0)+1;
    String[][] data = setup.getTimes(setup.fsmName,nMths,end);
    Vector find = new Vector();
    for(int ii=0; ii<data[0].length; ii++) {
      long time1 = parse(0,data[0][ii]);
      // An end marked "In Progress" becomes -1, which fails the time >= start test for any start
      // not below -1, so no Stopped row is made.
      long time2 = data[2][ii].startsWith("In Progress")?-1:parse(0,data[2][ii]);
      String[] add1 = { "1",data[0][ii],data[1][ii],data[2][ii]};
      String[] add2 = { "2",data[2][ii],data[1][ii],data[2][ii]};
      if(time1 >= start && time1 <= end && 
        ("".equals(search.trim())?true:"Fsm ReStarted".indexOf(search)>=0)) {
        find.add(add1);
      }
      if(time2 >= start && time2 <= end &&
        ("".equals(search.trim())?true:"Fsm Stopped".indexOf(search)>=0)) {
        find.add(add2);
      }
    }
    found = new String[find.size()][3];
    for(int ii=0; ii<found.length; ii++) {
      String[] fnd = (String[])find.get(ii);
      // The tag in slot 0 chooses the date, data[0] for a restart and data[2] for a stop, and also
      // the message text.
      found[ii][0] = fnd[1];
      found[ii][1] = "";
      found[ii][2] = fnd[0].startsWith("1")?"Fsm ReStarted":"Fsm Stopped";
    }
  } catch (Exception ex) {
    ex.printStackTrace();
  }
  
  return found;
}
 
/** Parse line
 * Parse a line of text and return the pieces.
 * @param text The text line.
 * @return The line segments.
 */
private String[] parseLine(String text) {
  // Pieces are split on "|" and trimmed. StringTokenizer skips empty pieces, so "a||b" yields two
  // pieces, not three.
  StringTokenizer nzer = new StringTokenizer(text,"|");
  String[] find = new String[nzer.countTokens()];
  int ii = 0;
  while(nzer.hasMoreTokens()) {
    find[ii] = nzer.nextToken().trim();
    ii++;
  }
  return find;
}

/** Trim the text
 * Remove the blanks ...
 * @param text The text to be trimmed.
 * @return The trimmed text.
 */
private String trim(String text) {
  // Splits on ":" and rejoins each trimmed piece with " : ", trailing separator included. For
  // example, "FAILED x:y" becomes "FAILED x : y : ".
  String trim = "";
  StringTokenizer nzer = new StringTokenizer(text,":");
  while(nzer.hasMoreTokens()) {
    trim += nzer.nextToken().trim()+" : ";
  }
  return trim;
}

/** Order
 * Order the data by date and flags.
 * @param data The data.
 * @return The ordered data.
 */
private String[][] order(String[][] data) {
  HashMap map = new HashMap();
  Vector keys = new Vector();
  // Within one date the rows come out in this order. The empty entry matches everything, so rows
  // matching no keyword still come out last.
  String[] ord = { "ReStarted","Trip detected","Flags","Crash Conditions","Exit","TEST","OK","Stopped","" };
  for(int ii=0; ii<data.length; ii++) {
    String key = data[ii][0];
    // The HashMap groups rows by exact date string, and keys keeps the order in which each date
    // first appears, which is the sorted order from search().
    if(map.containsKey(key)) {
      Vector vector = (Vector)map.get(key);
      vector.add(data[ii]);
    } else {
      Vector vector = new Vector();
      vector.add(data[ii]);
      map.put(key,vector);
      keys.add(key);
    }
  }
  Vector found = new Vector();
  for(int ii=0; ii<keys.size(); ii++) {
    Vector vector = (Vector)map.get(keys.get(ii));
    for(int jj=0; jj<ord.length; jj++) {
      // The snapshot is taken again for each keyword so removing rows from vector does not disturb
      // the loop. Each removed row cannot be emitted twice. For example, "Trip detected" comes out
      // before "Fsm Stopped" at the same time.
      Object[] lst = vector.toArray();
      for(int kk=0; kk<lst.length; kk++) {
        String[] fnd = (String[])lst[kk];
        if("".equals(ord[jj]) || fnd[2].indexOf(ord[jj]) >= 0) {
          found.add(fnd);
          vector.remove(fnd);
        }
      }
    }
  }
  
  String[][] order = new String[found.size()][3];
  for(int ii=0; ii<order.length; ii++) {
    order[ii] = (String[])found.get(ii);
  }
  return order;
}

/** Action
 *  The main action handler ...
 *  @param e the action event.
 */
private void action(ActionEvent e) {
  Object src = e.getSource();
  if(src instanceof JTextField) {
    JTextField field = (JTextField)src;
    String name = field.getName();
    // A date that fails to parse is ignored, and the previous bound stays.
    try {
      if(name.startsWith("Start")) {
        start = parse(0,field.getText().trim());
      } else if(name.startsWith("End")) {
        end = parse(0,field.getText().trim());
      } else if(name.startsWith("Search")) {
        search = field.getText().trim();
      } else if(name.startsWith("User")) {
        user = field.getText().trim();
      }
    } catch (Exception ex) {}
    field.selectAll();
  } else if(src instanceof JButton) {
    JButton button = (JButton)src;
    String name = button.getName();
    if(name.startsWith("Close")) {
      global("Closed:Summary Log");
    } else if(name.startsWith("Search")) {
      // Rebuilds both sub-panels, which reruns search() with the current start, end, search and
      // user values.
      setupPanel();
    }
  }
}

}
