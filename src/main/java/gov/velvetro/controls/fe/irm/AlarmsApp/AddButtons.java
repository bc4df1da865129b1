/*
 * Builds one colored button for each project area, adds each button to the given panel and sends
 * its clicks to the selecting frame. The constructor loads the area list, then draws a random
 * color index for each area, keeping taken indices in a table. getButton later finds a button by
 * its label.
 */
package gov.velvetro.controls.fe.irm.AlarmsApp;

import gov.velvetro.controls.fe.irm.AccelProjects.ProjectList;

import java.awt.Font;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

class AddButtons {

     Vector buttons = new Vector();
     BackGroundColors bgColors = new BackGroundColors();

     public AddButtons(AlarmSelectFrame alarms, JPanel panel, ProjectList projectList) {

              double n = bgColors.numberOfColors();
              // The keeper must be set before init(), and init() must run before the area vector
              // is read.
              projectList.setKeeper("Smith");
	      projectList.init();
 

              Vector aV = projectList.getAreaVector();

              // Keys are the decimal text of each color index; 0 marks the index free and 1 marks
              // it taken.
              Hashtable ht = new Hashtable(aV.size());
              for(int i=0; i<n; i++) {
                 ht.put((new Integer(i)).toString(), new Integer(0));
              }

              for(int i=0; i < aV.size(); i++) {
                 JButton b  = new JButton();
		 b.setFont(new Font("Lucida Console", Font.BOLD, 12));
		 buttons.addElement(b);

                 // Scaling by n-1 and truncating gives an index from 0 to n-2, so with 60 colors
                 // it is 0 to 58.
                 int k = (int)((n-1.0)*(Math.random()));

                 // color already taken: draw once more
                 if (((Integer) ht.get((new Integer(k)).toString())).intValue() != 0) {
                    // Only one redraw is made, and its result is marked taken without a further
                    // check.
                    k = (int)((n-1.0)*(Math.random()));
                 }   
                 ht.put((new Integer(k)).toString(), new Integer(1));
             
                 // A JButton's action command defaults to its text, so the frame receives the area
                 // name as the command.
                 b.addActionListener(alarms);
	         b.setForeground(bgColors.getForegroundColor(k));
                 b.setBackground(bgColors.getBackgroundColor(k));
                 b.setText((String) aV.elementAt(i));
                 panel.add(b);
              } 
  } 
  // Accessors

  public JButton getButton(String title) {
      // Searches in order for an exact text match and returns the first one, or null if none
      // matches; a null title throws NullPointerException.
      JButton b = null;
      for(int i=0; i < buttons.size(); i++) {
           if (title.compareTo(((JButton)buttons.elementAt(i)).getText()) == 0) { 
                 b = (JButton)buttons.elementAt(i); 
                 break;
            }
      }
      return b;
  }
};
