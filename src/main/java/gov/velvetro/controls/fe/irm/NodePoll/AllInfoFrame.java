/*
 * Builds a window that lists every node in a fixed-width text table under a matching header line.
 * run() does all the work. It shows a progress dialog, then picks one of two table layouts from
 * the first character of the first node number. For numbers not starting with 5, 6 or 7 it prints
 * the up-times given to the constructor beside location, keeper and trunk/node data from the
 * ProjectList; otherwise it queries each node live through NodeInfo. Of the menu callbacks, only
 * Exit does anything: it closes the window.
 */
package gov.velvetro.controls.fe.irm.NodePoll;

import gov.velvetro.controls.fe.irm.AccelProjects.ProjectList;
import gov.velvetro.controls.fe.irm.util.FermiMenuBar.FItemAction;
import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

public class AllInfoFrame extends JSimpleControlsFrame implements FItemAction,Runnable {
	private static final long serialVersionUID = 1L;
JTextArea ta;
JOptionPane optionPane;
JScrollPane scrollPane;
String[] args={"",""};
/**
 * Scratch text for the current cell. run() reaches it as this.s because a local s shadows it
 * there.
 */
String s;
Vector<String> nodenums, nodeNames;
Vector<String> upTimeDevices;
JTextField label=new JTextField();
/**
 * Up-times in days, matched to nodenums by index; run() treats -1.0 as a failed reading.
 */
double[] upTimes;
ProjectList projectList;


/**
 * Sets nodeNames, which the live-query branch of run() indexes alongside nodenums; upTimeDevices
 * stays null.
 */
public AllInfoFrame(Vector<String> nodenums,Vector<String> nodeNames,double[] upTimes,ProjectList p_projectList) {
    this.nodenums=nodenums;
    this.nodeNames=nodeNames;
    this.upTimes=upTimes;
    projectList=p_projectList;
    }


/**
 * Sets upTimeDevices, which the up-time branch of run() reads only for entries whose up-time is
 * -1.0. nodeNames stays null, so this form suits node lists that take that branch.
 */
public AllInfoFrame(Vector<String> nodenums,double[] upTimes,Vector<String> upTimeDevices,ProjectList p_projectList) {
    this.nodenums=nodenums;
    this.upTimes=upTimes;
    this.upTimeDevices=upTimeDevices;
    projectList=p_projectList;
    setTitle("Info. On All Nodes");
    }



/**
 * Collects information about all nodes and fills the text area.
*/
public void run() {
 JDialog d= new JDialog(this);
  d.setTitle("Collecting Data");
  JProgressBar pb=new JProgressBar();
  pb.setMinimum(0);
  pb.setMaximum(100);
  pb.setForeground(Color.green);
  d.add(pb);
  d.pack();
  // Puts the dialog's corner at the centre of the frame.
  d.setLocation(new Point(getLocation().x+getSize().width/2,getLocation().y+getSize().height/2));
  d.setVisible(true);
 ta=new AllInfoTextArea();
   ta.setRows(24);
	     ta.setTabSize(4);
	     ta.setFont(new Font("Courier",0,12));

 scrollPane = new JScrollPane(ta,  JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
 String s;

    // The first node number decides the layout for the whole list, so nodenums must not be empty.
    s=nodenums.elementAt(0);
 if(s.charAt(0)!='5'&&s.charAt(0)!='6'&&s.charAt(0)!='7'){
   label.setText(" Node Up-Time(days)   Location            Keeper       Trunk/Node ");
   FieldPosition p= new FieldPosition(1);
   DecimalFormat f1=new DecimalFormat(" ####.0");
   // Progress is counted in nodes, replacing the maximum of 100 set above.
   pb.setMaximum(nodenums.size());
   for(int ix=0;ix<nodenums.size();ix++){
     pb.setValue(ix);
      String nodeNum=nodenums.elementAt(ix);
      // Entries equal to "0" are skipped, though they still move the progress bar.
      if(nodeNum.compareTo("0")!=0){
	  ta.append(nodeNum);
	   // Pads the node number to six columns before the tab, so "12" gets four spaces; lengths
	   // outside 2 to 5 get no padding.
	   switch(nodeNum.length()){
	       case 2:
		   ta.append("    ");
		   break;
	       case 3:
		   ta.append("   ");
		   break;
	       case 4:
		   ta.append("  ");
		   break;
	       case 5:
		   ta.append(" ");
		   break;
			   }

	   ta.append("\t");
		   try{
		   // A value such as 12.34 prints as " 12.3". For -1.0 the device entry decides: an empty
		   // entry gives " ND ", otherwise the -1.0 itself is formatted. If anything here throws,
		   // this.s keeps its previous text.
		   if(upTimes[ix]!=-1.0)
		       this.s=f1.format(upTimes[ix],new StringBuffer(),p).toString();
		     else {
			 this.s=upTimeDevices.elementAt(ix);
			 if(this.s.length()==0)
			 this.s=" ND ";
			 else 
			 this.s=f1.format(upTimes[ix],new StringBuffer(),p).toString();
		      }
		   }
		   catch (Exception exp) {exp.printStackTrace();}
	    ta.append(this.s+" \t");
	    this.s=projectList.getLocation(nodeNum);
	    ta.append(this.s);
	    int space=0;
	    try{
	    // Pads the location to 32 columns with one tab per four missing characters: a 10-character
	    // location leaves 22, giving tabs at 22, 18, 14, 10, 6 and 2, six in all. If the lookup
	    // throws, space stays 0 and no tab is added.
	    space=32-projectList.getLocation(nodeNum).length();
	    }
	    catch(Exception ex) {}
	    for(int i=space;i>0;i=i-4)
	      ta.append("\t");
	    ta.append(projectList.getKeeper(nodeNum));
	    String tn;
	    tn=projectList.getTrunkNode(nodeNum);
	    ta.append(formatTN(tn));
	    ta.append("  \n");
       }
       }
     }
   else{
   label.setText(" Node CPU  Version    Up-Time         Rate     Location        Keeper    ACNET    Trunk/Node  ");
   pb.setMaximum(nodenums.size());
   for(int ix=0;ix<nodenums.size();ix++){
     pb.setValue(ix);
     try{
     s=nodenums.elementAt(ix);
     // Node numbers are hexadecimal. Building NodeInfo contacts the node, and any failure for this
     // node falls to the catch, which writes only the number.
     NodeInfo ni = new NodeInfo(Integer.parseInt(s,16));
     ta.append(" "+s.toUpperCase()+" - ");
     int mx=ni.cpuType();
     // A CPU type of 0 means the read failed, so the cell is left blank.
     if(mx==0)
     ta.append("    \t");
      else
     ta.append(mx+"\t");
     this.s=ni.date();
     if(this.s.length()==0)
   ta.append("        \t");
     else
     ta.append(this.s+"\t");

     this.s=ni.upTime();
     // Short up-time strings get an extra tab to keep the next column aligned.
     if(this.s.length()<16) 
   ta.append(this.s+"\t\t");
     else
   ta.append(this.s+"\t");

     FieldPosition p= new FieldPosition(1);
     DecimalFormat f1=new DecimalFormat("##.0");
     // ni.period() reads the shared buffer that ni.upTime() has just reloaded after date()
     // replaced it, so these calls must stay in this order. A rate of 15.015 prints as "15.0".
     this.s=f1.format(ni.period(),new StringBuffer(),p).toString();
     ta.append(this.s+"\t"); 
   
     ta.append(ni.location()+"\t");
     ta.append( projectList.getKeeper());
     ta.append("\t\t"+nodeNames.elementAt(ix));
     String tn;
     // The trunk/node lookup here uses the node name, not the number.
     tn=projectList.getTrunkNode(nodeNames.elementAt(ix));
     ta.append(formatTN(tn));
     ta.append(" \n");
           }catch(Exception ex){ ta.append(" "+s.toUpperCase()+"\n");}
         }
      }
	
    label.setFont(new Font("Courier",1,14));
    label.setBorder(new BevelBorder(0));
       label.setForeground(Color.white);
    label.setBackground(Color.black);
   getContentPane().setLayout(new BorderLayout());
    setResizable(false);
   getContentPane().add(label,"North");
    getContentPane().add(scrollPane,"South");
    pack();
    repaint();
    // Scrolls back to the top after all the appends.
    ta.setCaretPosition(0);
    d.dispose();
   }
/**
 * Turns a hex trunk/node string into the decimal trunk/node plus a bracketed four-digit hex code.
 * "9A" gives "\t9/10   (090A)" and "1f3" gives "\t1/243  (01F3)". Other lengths drop the bracket.
 * Trunks of 10 or more get one space instead of two, and a string shorter than two characters
 * makes parseInt throw.
 */
String formatTN(String s){
    String w=new String("");
    int tn, nn;
    tn=Integer.parseInt(s.substring(0,1),16);
    nn=Integer.parseInt(s.substring(1),16);
    switch (s.length()) {
    case 2:
	String sm=new String(" (");
	sm=sm+"0"+s.charAt(0)+"0"+s.charAt(1)+")";
	w=new String(sm);
	break;
    case 3:
	sm=new String("(");
	sm=sm+"0"+s.charAt(0)+s.charAt(1)+s.charAt(2)+")";
	w=new String(sm);
      break;
    default:
	break;
      }
    if(tn<10)
	w=new String("\t"+tn+"/"+nn+"  "+w.toUpperCase());
	else
	w=new String("\t"+tn+"/"+nn+" "+w.toUpperCase());
    return (w);
    }
@Override
public void menuItemSelected(ActionEvent ev) {
     String command=ev.getActionCommand();
     // Exit disposes this frame.
     if(command.compareTo("Exit")==0)
    dispose();
    if(command.compareTo("Print")==0){
    

    }

 }
@Override
public void fileSaveAsSelected(File file) {
    
}
@Override
public void fileSaveSelected(File file) {
    
}
@Override
public void menuMouseEvent(MouseEvent ev) {
    
}
@Override
public void fileOpenSelected(File file) {
    
}
}
