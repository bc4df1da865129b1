/*
 * Reports a device problem to the user in one of two ways. A non-zero code is looked up in
 * AcnetError for its verbose text, and the user is asked whether to remove the device. On yes, the
 * frame's job is cancelled, the device's field is blanked and plotting restarts with the remaining
 * devices. A zero code instead opens a small non-modal dialog whose More button adds a stack frame
 * to the label and then becomes Exit. Any exception in either path is printed rather than thrown.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import gov.velvetro.controls.acnet.AcnetError;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ShowErrorDialog{
	FTPFrame ftpFrame; 
	public ShowErrorDialog(FTPFrame ftpFrame){
		 this.ftpFrame = ftpFrame;
	}
	public void setFrame(FTPFrame ftpFrame){
		this.ftpFrame = ftpFrame;
	}
	public void showError(int error, String deviceName){
		   if(ClassBugs.isClassBugs()){
		    	ClassBugs.arguments = new Object[2];		   
		    	ClassBugs.arguments[0] = new Integer(error);
		    	ClassBugs.arguments[1] = new String(deviceName);
				ClassBugs.printTrace(this.getClass(), "showError");
		    }
		   try{
			   if (error != 0) {								
			      String text = AcnetError.getInstance(error).getVerboseText();
			      // Text over 20 characters is rebuilt word by word with a trailing space. A
			      // newline follows words 0, 8, 16 and so on, so the first line holds one word and
			      // later lines hold eight.
			      if(text.length() > 20){
			    	  String [] words  = text.split(" ");
			    	  text = "";   
			    	  for(int i=0 ; i<words.length; i++){    			    		  
			    		  text =  text + words[i]+ " ";
			    		  if (i % 8 == 0){
			    			  text = text + "\n";
			    		  }		    		  
			      	  }
			      }
			      // showConfirmDialog returns 0 for the Yes choice.
			      if (JOptionPane.showConfirmDialog(ftpFrame, text+"\n Do you want this device REMOVED?",
				   		   "Error - "+deviceName+" "+ error, JOptionPane.YES_NO_OPTION) == 0){
				        if ( ftpFrame!= null) {			       
				        	// The job is cancelled before the device list changes, and startPlot
				        	// runs last, on the rebuilt list. A name missing from nameHT makes get
				        	// return null, and the exception is caught below.
				        	ftpFrame.jobControl.cancel();			        	
				        	int column = ftpFrame.nameHT.get(deviceName).intValue(); 
				        	ftpFrame.deviceTextField[column].setText("");
				        	ftpFrame.removeBlanks();
				        	ftpFrame.addDevices();
				        	ftpFrame.startPlot();
				        }					
				     }
			   } else {
				   
			      
			      final JDialog dialog = new JDialog(ftpFrame, deviceName);
			      JPanel panel = new JPanel(new GridBagLayout());    
			      JPanel panel2 = new JPanel(new GridLayout(1,2));
			      final JLabel exceptionField = new JLabel(deviceName);
			      final JButton button = new JButton("More");
			      button.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent event) {
							JButton button = (JButton)event.getSource();
							
							if(button.getText().compareTo("More") == 0){
								
								// The trace comes from an exception created inside this listener,
								// so stack[2] is two frames up the listener's own call chain.
								RuntimeException exp = new RuntimeException("showError");
						    	StackTraceElement[] stack = exp.getStackTrace();
						    	//gets it as an array of trace elements
								String text = "<html>"+exceptionField.getText()
								 +" <br><br>Exception:<br>"+stack[2]+"</html>";
								
								exceptionField.setText(text);
								// The same button now reads Exit, and a second click takes the
								// else branch and disposes the dialog.
								button.setText("Exit");
								dialog.pack();
							}else{				
								dialog.dispose();
							}
						}
			      });			     
			      GridBagConstraints constraints = new GridBagConstraints();
			      constraints.gridwidth = 1;
			      constraints.gridx = 0;
			      constraints.gridy = 0;
			      panel.add(exceptionField, constraints);	      
			      panel2.add(new JLabel("-"));
			      panel2.add(button);
			      constraints.gridwidth = 3;
			      constraints.gridy = 2;
			      panel.add(panel2, constraints);
			      dialog.getContentPane().add(panel);
			      dialog.pack();
			      // Places the dialog's top-left corner at the frame's centre, which needs a
			      // non-null ftpFrame.
			      dialog.setLocation(ftpFrame.getLocation().x +
			    		  (ftpFrame.getSize().width / 2), ftpFrame.getLocation().y +
			    		  (ftpFrame.getSize().height / 2));
			      // This runs after pack, so the fixed 200 by 150 size replaces the packed size.
			      dialog.setSize(200, 150);
			      dialog.setVisible(true);
			   }
		   }catch(Exception e){
			   e.printStackTrace();
		   }
		
	}
}
