package gov.velvetro.controls.fe.irm.util.FermiMenuBar;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

//---------------------------------------------------
// shows the help document at the given url.
//---------------------------------------------------
public class FHelpDialog extends JFrame implements ActionListener{
	private static final long serialVersionUID = 1L;
 boolean frameSizeAdjusted = false;
 JScrollPane scrollPane = new JScrollPane();
 JTextArea JTextArea1 = new JTextArea();
 JButton JButton1 = new JButton();
 InputStream is=null;
 InputStreamReader reader;
 BufferedReader fin;
 File dir=null;
 URL url=null;

 public FHelpDialog(File indir){
  dir = indir;
  finit();
 }
 public FHelpDialog(URL inurl){
  url = inurl;
  finit();
 }

 /**
  * The document is read from url, or from dir when url is null. If the open fails, the error is
  * printed and the pane stays empty.
  */
 void finit(){
  getContentPane().setLayout(new BorderLayout());
  setSize(425,325);
  setVisible(false);
  JEditorPane jp = new JEditorPane();
  // support for url.
  try{
   jp.setEditable(false);
   BufferedReader reader = new BufferedReader(new InputStreamReader((url != null ? url : dir.toURI().toURL()).openStream()));
   jp.read(reader,reader);
  }catch(Exception ee){System.err.println("help file err: "+ee);}
  JScrollPane sp = new JScrollPane(jp);
  // The scroll pane replaces the content pane laid out above, so the Close button below is added
  // to the scroll pane.
  setContentPane(sp);
  JButton1.setText("Close");
  JButton1.addActionListener(this);
  getContentPane().add(JButton1);
 }
 public void actionPerformed(ActionEvent event){
  dispose();
 }
 /**
  * Every time the window is shown it moves back to (50,50).
  */
 public void setVisible(boolean b){
  if(b){setLocation(50,50);}
  super.setVisible(b);
 } 
}
