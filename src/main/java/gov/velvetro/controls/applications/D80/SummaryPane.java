/*
 * Shows a property summary of one UnitDevice in a Swing panel of labelled fields laid out on a
 * GridBagLayout grid. dumpProperty clears every field, builds a Summary_Bean from the device and
 * copies its strings into the display, enabling the virtual-machine button only for
 * virtual-machine devices. One shared listener sends button clicks to dialogs that are created on
 * first use and refreshed on later clicks, all owned by the parent frame. Those dialog actions
 * read the device stored by the latest dumpProperty call. toggleEditMode flips a shared edit flag
 * that makes the previous-sibling field editable and clickable; a click asks for a device name and
 * notifies the main window.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.applications.D80.beans.Summary_Bean;
import gov.velvetro.controls.daq.oac.clients.setsdb.ZongHelp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** D80 application Summary Pane class.*/

public class SummaryPane extends JPanel{
	private static final long serialVersionUID = 1L;
	/** constructor */
	public SummaryPane(JFrame mainwindow){
		// Field initializers run before this body, so init can lay out components that already
		// exist. The frame is the owner and anchor of every dialog this pane opens, and
		// previousAction casts it to D80MainWindow, so the edit flow needs a frame of that type.
		parentFrame = mainwindow;
		init();
	}
	
	

	/** initialize GUI   */
	private void init(){
		// Builds the layout in one pass: sizes, colors, listener wiring, grid placement, then
		// read-only state. Calling it a second time would register summaryAction on each button
		// again, so one click would run its action twice.
		setVisible(true);
		this.setPreferredSize(new Dimension(780,400));
		add(SummaryBlock);
		setMinimumSize(new Dimension(780,100));
        SummaryBlock.setPreferredSize(new Dimension(780,330));
        // The four info labels that carry bean text are red, while their section header labels are
        // white, which sets both apart from the plain value fields.
        statusInfoTf.setForeground(Color.red);
        analogInfoTf.setForeground(Color.red);
        settingInfoTf.setForeground(Color.red);
        readingInfoTf.setForeground(Color.red);
        
        siblingInfoLb.setForeground(Color.white);
        statusInfoLb.setForeground(Color.white);
        settingInfoLb.setForeground(Color.white);
        readingInfoLb.setForeground(Color.white);
        analogInfoLb.setForeground(Color.white);
        
        // All value fields share one 100x17 size so the label/value columns line up. The two
        // left-hand buttons are 180 wide, and the two right-hand buttons and the info labels get
        // 200 to fit longer text.
        Dimension rowSize = new Dimension(100,17);
        
        alarmBypassTf.setPreferredSize(rowSize);
        tolerance1Tf.setPreferredSize(rowSize);
        alarmPresentTf.setPreferredSize(rowSize);
        beamAbortTf.setPreferredSize(rowSize);
        tolerance2Tf.setPreferredSize(rowSize);
        abortInhibitTf.setPreferredSize(rowSize);
        toleranceTypeTf.setPreferredSize(rowSize);
        readingTf.setPreferredSize(rowSize);
        settingTf.setPreferredSize(rowSize);
        nextTf.setPreferredSize(rowSize);
        previousTf.setPreferredSize(rowSize);
        isBrokenTf.setPreferredSize(rowSize);
        
        Dimension buttonSize = new Dimension(180,17);
        protectionMaskBt.setPreferredSize(buttonSize);
        auditInfoBt.setPreferredSize(buttonSize);
        
        Dimension textFieldSize = new Dimension(200,17);
        ssdrDataBt.setPreferredSize(textFieldSize);
        virtualMacInfoBt.setPreferredSize(textFieldSize);
        analogInfoTf.setPreferredSize(textFieldSize);
        readingInfoTf.setPreferredSize(textFieldSize);
        settingInfoTf.setPreferredSize(textFieldSize);
        statusInfoTf.setPreferredSize(textFieldSize);
        siblingInfoTf.setPreferredSize(textFieldSize);
        
        Dimension mutiColumnSize = new Dimension(100,17);
        onTf.setPreferredSize(mutiColumnSize);
        readyTf.setPreferredSize(mutiColumnSize);
        remoteTf.setPreferredSize(mutiColumnSize);
        positiveTf.setPreferredSize(mutiColumnSize);
        rampTf.setPreferredSize(mutiColumnSize);
        
        // One listener instance serves all four buttons and tells them apart by event source.
        protectionMaskBt.addActionListener(summaryAction);
        ssdrDataBt.addActionListener(summaryAction);
        auditInfoBt.addActionListener(summaryAction);
        virtualMacInfoBt.addActionListener(summaryAction);
        // Starts disabled; dumpProperty turns it on only when the shown device is a virtual
        // machine.
        virtualMacInfoBt.setEnabled(false);
        
        // Grid rule: each label sits in an even column with its value in the next odd column, so a
        // row holds up to three pairs in columns 0 to 5. Section headers span two columns.
        // Example: the Tolerance 1 label is at (2,1) and its field at (3,1).
        SummaryBlock.add(analogInfoLb,       new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        
        SummaryBlock.add(alarmBypassLb,       new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        SummaryBlock.add(tolerance1Lb,       new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        SummaryBlock.add(alarmPresentLb,       new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        SummaryBlock.add(beamAbortLb,       new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        SummaryBlock.add(tolerance2Lb,       new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        SummaryBlock.add(abortInhibitLb,       new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        SummaryBlock.add(toleranceTypeLb,       new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        SummaryBlock.add(readingInfoLb,       new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        SummaryBlock.add(readingLb,       new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        SummaryBlock.add(settingInfoLb,       new GridBagConstraints(0, 6, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        SummaryBlock.add(settingLb,       new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        SummaryBlock.add(statusInfoLb,       new GridBagConstraints(0, 8, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        
        // The five status flags need five label/value pairs (columns 0 to 9) on one row, more than
        // the outer six-column grid holds. They sit in a nested grid that spans all six outer
        // columns and fills horizontally.
        multiColumnPane.setPreferredSize(new Dimension(740,17));
        SummaryBlock.add(multiColumnPane, new GridBagConstraints(0, 9, 6, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 1, 0, 1), 0, 0));
        multiColumnPane.add(onLb,       new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        multiColumnPane.add(readyLb,       new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        multiColumnPane.add(remoteLb,       new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        multiColumnPane.add(positiveLb,       new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        multiColumnPane.add(rampLb,       new GridBagConstraints(8, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        
        multiColumnPane.add(onTf,       new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        multiColumnPane.add(readyTf,       new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        multiColumnPane.add(remoteTf,       new GridBagConstraints(5, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        multiColumnPane.add(positiveTf,       new GridBagConstraints(7, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        multiColumnPane.add(rampTf,       new GridBagConstraints(9, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        
        SummaryBlock.add(siblingInfoLb,       new GridBagConstraints(0, 10, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        SummaryBlock.add(nextLb,       new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        
        SummaryBlock.add(previousLb,       new GridBagConstraints(2, 11, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        // Is Broken goes to row 14, below the two button rows 12 and 13, so it sits last in the
        // pane.
        SummaryBlock.add(isBrokenLb,       new GridBagConstraints(0, 14, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        // Value components get weight 1.0 and take the spare space, while labels keep weight 0.0
        // and their natural width.
        SummaryBlock.add(analogInfoTf,       new GridBagConstraints(2, 0, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        
        SummaryBlock.add(alarmBypassTf,       new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        
        SummaryBlock.add(tolerance1Tf,       new GridBagConstraints(3, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        SummaryBlock.add(alarmPresentTf,       new GridBagConstraints(5, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        SummaryBlock.add(beamAbortTf,       new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        
        SummaryBlock.add(tolerance2Tf,       new GridBagConstraints(3, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        SummaryBlock.add(abortInhibitTf,       new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        
        SummaryBlock.add(toleranceTypeTf,       new GridBagConstraints(3, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        SummaryBlock.add(readingInfoTf,       new GridBagConstraints(2, 4, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        
        SummaryBlock.add(readingTf,       new GridBagConstraints(1, 5, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        SummaryBlock.add(settingInfoTf,       new GridBagConstraints(2, 6, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        
        SummaryBlock.add(settingTf,       new GridBagConstraints(1, 7, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        SummaryBlock.add(statusInfoTf,       new GridBagConstraints(2, 8, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        SummaryBlock.add(siblingInfoTf,       new GridBagConstraints(2, 10, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        
        SummaryBlock.add(nextTf,       new GridBagConstraints(1, 11, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        SummaryBlock.add(previousTf,       new GridBagConstraints(3, 11, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        // Each button spans two columns, so two buttons fill one six-column row's left part
        // (columns 0 to 3).
        SummaryBlock.add(protectionMaskBt,       new GridBagConstraints(0, 12, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        SummaryBlock.add(ssdrDataBt,       new GridBagConstraints(2, 12, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        SummaryBlock.add(auditInfoBt,       new GridBagConstraints(0, 13, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        SummaryBlock.add(virtualMacInfoBt,       new GridBagConstraints(2, 13, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        SummaryBlock.add(isBrokenTf,       new GridBagConstraints(1, 14, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 1), 0, 0));
        
        
        
		// Every value field starts read-only; toggleEditMode later reopens only previousTf.
		alarmBypassTf.setEditable(false);
		tolerance1Tf.setEditable(false);
		alarmPresentTf.setEditable(false);
		beamAbortTf.setEditable(false);
		tolerance2Tf.setEditable(false);
		abortInhibitTf.setEditable(false);
		toleranceTypeTf.setEditable(false);
		readingTf.setEditable(false);
		settingTf.setEditable(false);
		onTf.setEditable(false);
		readyTf.setEditable(false);
		remoteTf.setEditable(false);
		positiveTf.setEditable(false);
		rampTf.setEditable(false);
		nextTf.setEditable(false);
		previousTf.setEditable(false);
		isBrokenTf.setEditable(false);
        
        
        
	}
	
	public void reset(){
		
	}
	
	/**
	 *    object property panel, dumps property information related to a unit device object.
	 */
	public void dumpProperty(UnitDevice dev){
		// Clearing first keeps values from the previously shown device out of fields this method
		// does not refill.
		clearpane();
		// The stored device is what virtualMacAction, the audit dialog and the SSDR dialog read on
		// later clicks.
		theDevice = dev;
		summary_Bean = new Summary_Bean(dev);
		
		
		// The bean marks an empty value with "&nbsp;", and that marker is shown as an empty label.
		readingInfoTf.setText(summary_Bean.getReadingInfo().equals("&nbsp;")? "" : summary_Bean.getReadingInfo());
		settingInfoTf.setText(summary_Bean.getSettingInfo().equals("&nbsp;")? "" : summary_Bean.getSettingInfo());
		analogInfoTf.setText(summary_Bean.getAnalogInfo().equals("&nbsp;")? "" : summary_Bean.getAnalogInfo());
		statusInfoTf.setText(summary_Bean.getStatusInfo().equals("&nbsp;")? "" : summary_Bean.getStatusInfo());
		
		// The bean may return null for the sibling and broken values, and null becomes an empty
		// field. The analog, reading, setting and status value fields are not set here, so they
		// keep the blanks from clearpane.
		nextTf.setText(summary_Bean.getNext()==null? "" : summary_Bean.getNext());
		previousTf.setText(summary_Bean.getPrevious()==null? "" : summary_Bean.getPrevious());
		isBrokenTf.setText(summary_Bean.getIsBroken()==null? "" : summary_Bean.getIsBroken());
		// The button state is set again on every dump, so it always follows the current device.
		if (theDevice.isVirtualMachine()) {
			virtualMacInfoBt.setEnabled(true);
		}
		else {
			virtualMacInfoBt.setEnabled(false);
		}
		
		
	}
	
	/**
	 * Blanks the value fields and four info labels. Text colors, edit state and the stored device
	 * stay as they were.
	 */
	public void clearpane(){
		alarmBypassTf.setText("");
		tolerance1Tf.setText("");
		alarmPresentTf.setText("");
		beamAbortTf.setText("");
		tolerance2Tf.setText("");
		abortInhibitTf.setText("");
		toleranceTypeTf.setText("");
		readingTf.setText("");
		settingTf.setText("");
		onTf.setText("");
		readyTf.setText("");
		remoteTf.setText("");
		positiveTf.setText("");
		rampTf.setText("");
		nextTf.setText("");
		previousTf.setText("");
		isBrokenTf.setText("");
		statusInfoTf.setText("");
		analogInfoTf.setText("");
		settingInfoTf.setText("");
		readingInfoTf.setText("");
		
	}
	
	

	/**   this class handles button ACTION             */
	class SummaryAction implements ActionListener{
		/**
		 * Compares the event source against each button reference in turn. A source that matches
		 * none does nothing.
		 */
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if(source == protectionMaskBt){
				// The dialog is built once and then reused; later clicks reset it instead of
				// building a new one. Each time it opens, its editable state is copied from the
				// pane's current edit mode.
				if(consoleDialog == null){
					consoleDialog = new ConsoleClassesDialog(parentFrame);
				}
				else{
					consoleDialog.reset();
				}
				consoleDialog.setLocationRelativeTo(parentFrame);
				consoleDialog.setEditable(isEditMode);
				consoleDialog.setVisible(true);
			}else if(source ==virtualMacInfoBt){
				virtualMacAction();
			}
			else if(source == auditInfoBt){
				auditAction();
			}else if(source == ssdrDataBt){
				ssdrAction();
				
			}
		}
		
	}
	
	
	/**
	 *  when virtualMacInfoBt is clicked, this method is called.
	 * 
	 */
	private void virtualMacAction(){
		// Builds a second UnitDevice from the virtual-machine id of the current device. Its name
		// and description fill the info pane next to the property names decoded from the mask.
		VMInfoPane vmInfoPane = new VMInfoPane();
		UnitDevice dev = new UnitDevice(theDevice.getVmdi());
		int mask = theDevice.getVmPropertyMask();
		String tempString = "";
		if(classBugs)
			System.out.println("property mask = " + mask);
		// Scans the 32 mask bits from low to high. The unsigned shift lets bit 31 be tested even
		// when the mask is negative. Bit 0 set means no properties: setNoProp runs and the scan
		// stops before any name is collected. Example: mask 10 (binary 1010) yields the names for
		// bits 1 and 3, while mask 5 hits bit 0 first and yields none.
		for(int i =0; i<32;i++){
			if(((mask>>>i)&1) ==1 ){
				if(i==0){
					vmInfoPane.setNoProp();
					break;
				}
				tempString += ZongHelp.getPropName(i) + "  ";
				if(classBugs)
					System.out.println("property i = " + i);
			}
		}
		vmInfoPane.setVM(dev.getDeviceName());
		vmInfoPane.setVMDescription(dev.getDeviceDescription());
		// trim drops the two trailing spaces left after the last collected name.
		vmInfoPane.setPropText(tempString.trim());
		// The info pane is shown inside a modal message dialog owned by the parent frame.
		JOptionPane.showMessageDialog(parentFrame, vmInfoPane);
		
	}
	
	
	/**
	 * On the first click this creates the dialog for the current device; later clicks hand the
	 * current device to reset on the same instance.
	 */
	private void ssdrAction(){
		if(ssdrdialog ==null){
			ssdrdialog = new SsdrDialog(parentFrame, theDevice);
		}
		else {
			ssdrdialog.reset(theDevice);
		}
	}
	
	
	/**
	 *   when auditInfoBt is clicked, this method is called. 
	 */
	private void auditAction(){
		// Create once, reset later, so a single audit dialog follows whichever device was dumped
		// last. It is placed relative to the audit button rather than the frame.
		if(auditDialog == null){
			auditDialog = new AuditDialog(parentFrame,theDevice);
		}
		else{
			auditDialog.resetContent(theDevice);			
		}
		auditDialog.setLocationRelativeTo(auditInfoBt);
		auditDialog.setVisible(true);
	}
	
	
	/**
	 *   this method changes the <code>isEditMode</code> value between <code>true</code> and <code>false</code>.
	 *   and sets the text fields editable or not; sets the buttons enabled or not.
	 * 
	 */
	public void toggleEditMode(){
		// Adding the mouse listener only on entering edit mode and removing it on leaving keeps
		// one registration, as long as every switch goes through this method. Leaving also
		// restores the black text that previousAction turns green after an edit.
		isEditMode = !isEditMode;
		setTextFieldEditable(isEditMode);
		setButtonEnable(isEditMode);
		if(isEditMode){
			previousTf.addMouseListener(mouseListener);
		}
		else {
			previousTf.removeMouseListener(mouseListener);
			previousTf.setForeground(DeviceToolManager.BLACK);
		}
	}
	
	private void setTextFieldEditable(boolean onOff){
		// Only previousTf changes; every other value field stays read-only from init.
		previousTf.setEditable(onOff);
	}
	
	private void setButtonEnable(boolean onOff){
		// Inverted on purpose: the audit button is disabled while editing and enabled otherwise.
		auditInfoBt.setEnabled(!onOff);
	}
	

	/** this class handles edit mode mouse actions */
	class SummaryMouseListener implements MouseListener{

		/**
		 * Only previousTf ever gets this listener, and only a full click on it starts the edit
		 * prompt.
		 */
		public void mouseClicked(MouseEvent e) {
			if(e.getSource() == previousTf){
				previousAction();
			}
			
		}

		public void mousePressed(MouseEvent e) {
		
		}

		public void mouseReleased(MouseEvent e) {
		
		}

		public void mouseEntered(MouseEvent e) {
		
		}

		public void mouseExited(MouseEvent e) {
		
		}
		
	}
	
	/**
	 *  create a dialog to ask user to type in a device name.
	 *  then change previousTf text.
	 */
	private void previousAction(){
		// showInputDialog returns null when the prompt is cancelled, and then nothing changes. An
		// invalid name shows a message and returns without asking again; the user must click the
		// field again.
		String tempString =null;
		tempString = JOptionPane.showInputDialog(previousTf, "Enter a valid device name:");
		if(tempString !=null){
			if(! UnitDevice.isValidDevice(tempString)){
				JOptionPane.showMessageDialog(previousTf, "Invalid device name.Enter again.");
				return;
			}
			// The name is checked as typed but stored trimmed and upper-cased. Green text marks it
			// as edited until edit mode ends. The main window's generateModAddDabbel(true) is then
			// called through a cast, so parentFrame must be a D80MainWindow.
			previousTf.setText(tempString.trim().toUpperCase());
			previousTf.setForeground(DeviceToolManager.GREEN);
			((D80MainWindow)parentFrame).generateModAddDabbel(true);
		}
		
	}
	/**   UI */
	JPanel SummaryBlock = new JPanel(new GridBagLayout());
	/**
	 * Nested panel for the single row of five status flags; it is placed into SummaryBlock at row
	 * 9.
	 */
	JPanel multiColumnPane = new JPanel(new GridBagLayout());
	JLabel analogInfoLb = new JLabel("Analog Alarm Information :");
	JLabel alarmBypassLb = new JLabel("Alarm Bypass");
	JLabel tolerance1Lb = new JLabel("Tolerance 1");
	JLabel alarmPresentLb = new JLabel("Alarm Present");
	JLabel beamAbortLb = new JLabel("Beam Abort");
	JLabel tolerance2Lb = new JLabel("Tolerance 2");
	JLabel abortInhibitLb = new JLabel("Abort Inhibit");
	JLabel toleranceTypeLb = new JLabel("Tolerance Type");
	
	
	JLabel readingInfoLb = new JLabel("Reading Information :");
	JLabel readingLb = new JLabel("Reading");
	
	
	
	JLabel settingInfoLb = new JLabel("Setting Information :");
	JLabel settingLb = new JLabel("Setting value");
	JLabel statusInfoLb = new JLabel("Basic Status Information :");
	JLabel onLb = new JLabel("On");
	JLabel readyLb = new JLabel("Ready");
	JLabel remoteLb = new JLabel("Remote");
	JLabel positiveLb = new JLabel ("Positive");
	JLabel rampLb = new JLabel("Ramp");
	
	JLabel siblingInfoLb = new JLabel("Sibling Information :");
	JLabel nextLb = new JLabel("Next");
	
	JLabel previousLb = new JLabel("Previous");
	
	JLabel isBrokenLb = new JLabel("Is Broken"); 

	/**
	 * These are labels despite the Tf suffix. They show bean text in red and cannot be edited,
	 * which is why dumpProperty can set them with no edit-mode checks.
	 */
	JLabel analogInfoTf = new JLabel();
	JLabel readingInfoTf = new JLabel();
	JLabel settingInfoTf= new JLabel();
	JLabel statusInfoTf= new JLabel();
	JLabel siblingInfoTf= new JLabel();
	
	/**
	 * Public, so other classes can reach these fields directly. Inside this class they are written
	 * only by dumpProperty, clearpane and previousAction.
	 */
	public JTextField alarmBypassTf = new JTextField();
	public JTextField tolerance1Tf= new JTextField();
	public JTextField alarmPresentTf= new JTextField();
	public JTextField beamAbortTf= new JTextField();
	public JTextField tolerance2Tf= new JTextField();
	public JTextField abortInhibitTf= new JTextField();
	public JTextField toleranceTypeTf= new JTextField();
	public JTextField readingTf= new JTextField();
	public JTextField settingTf= new JTextField();
	public JTextField onTf= new JTextField();
	public JTextField readyTf= new JTextField();
	public JTextField remoteTf= new JTextField();
	public JTextField positiveTf= new JTextField();
	public JTextField rampTf= new JTextField();
	public JTextField nextTf= new JTextField();
	
	
	/**
	 * The only field edit mode can unlock. Its text and color change through previousAction while
	 * editing.
	 */
	public JTextField previousTf= new JTextField();
	public JTextField isBrokenTf= new JTextField();
	
	
	JButton protectionMaskBt = new JButton("Protection Mask");
	JButton ssdrDataBt = new JButton("SSDR Data");
	JButton auditInfoBt = new JButton("Audit Information");
	JButton virtualMacInfoBt = new JButton("Virtual Machine Infomation");
	
	
	/** handles button click actions  */
	private SummaryAction summaryAction = new SummaryAction();
	/** parent GUI      */
	private JFrame parentFrame;
	/** protection mask dialog    */
	private ConsoleClassesDialog consoleDialog;
	/**  edt mode flag            */
	private boolean isEditMode=false;
	
	/** mouse listener              */
	private SummaryMouseListener mouseListener = new SummaryMouseListener();
	
	public TreeMap summaryChanged = new TreeMap();
	/**audit dialog              */
	private AuditDialog auditDialog;
	/** currently in focus UnitDevice  object   */
	private UnitDevice theDevice;
	
	/**ssdr active dialog           */
	private SsdrDialog ssdrdialog;
	/** carry strings for summary pane dumping purpose  */
	private Summary_Bean summary_Bean;
	
	/**
	 * Static switch for the debug prints of the mask and each set bit in virtualMacAction; false
	 * keeps them silent.
	 */
	private static boolean classBugs = false;
	
}
