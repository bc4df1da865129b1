package gov.velvetro.controls.tools.email;

import gov.velvetro.controls.tools.TableCells.SaveTableAsText;

import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 *  This class gets a JTable and provides user possibility to send its content via e-mail
 */
public class EMailTable {

	/**
	 *  Constructor
	 * 
	 * @param tm 
	 */
	public EMailTable(TableModel tm) {
		this.tm = tm;
	}

	/**
	 *  Create e-mail table from the live JTable 
	 * 
	 * @param jt 
	 */
	public EMailTable(JTable jt) {
		tm = jt.getModel();
	}

	/**
	 * Only the three-argument static send sets this. The constructors and setTable keep just the
	 * model, so they never produce an image.
	 */
	JComponent jt = null;

	TableModel tm = null;

	/**
	 *  To which table attach to this letter
	 * 
	 * @param tm 
	 */
	public void setTable(TableModel tm) {
		this.tm = tm;
	}

	/**
	 *  To which live table attach to this letter
	 * 
	 * @param jt 
	 */
	public void setTable(JTable jt) {
		this.tm = jt.getModel();
	}

	Frame myFrame = null;

	public void setFrame(Frame frame) {
		this.myFrame = frame;
	}

    public void send() {
		SendJPEG mail = new SendJPEG();

		EMailParameters mp = new EMailParameters();
		mp.getFromMessage(mail);
		
		// Text of the table is the main payload, so CSV is relabelled and checked by default.
		mp.sendCSV.setText("CSV (text) representation of table");
		mp.sendCSV.setSelected(true);

		// Show dialog OK / Cancel
		if (JOptionPane.showConfirmDialog(myFrame, mp, "e-mail parameters",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
				null) != 0)
			return;

		// get text representation of the table
		String tableAsText = SaveTableAsText.table2String(myFrame, tm);
		// A null result ends the send without mailing anything.
		if (tableAsText == null)
			return;

		// Filled only after the dialog is confirmed and the text is built, so a cancelled dialog
		// leaves the message untouched.
		mp.fillMessage(mail);

		if (mp.isCSV())
			mail.attachTextFile("table.txt", tableAsText);

		// The JPEG checkbox has effect only when a component was supplied. Otherwise the text-only
		// send is used.
		if ((jt != null) && mp.sendJPEG.isSelected()) {
			mail.setImageName(mp.getImageName());
			mail.send(jt);
		} else {
			mail.send();
		}
	}

	public static void send(JTable jt) {
		send(null, jt);
	}

	public static void send(TableModel tm) {
		send(null, tm);
	}

	/**
	 * Only the model is passed on, so no picture of the JTable is attached.
	 */
	public static void send(Frame frame, JTable jt) {
		send(frame, jt.getModel());
	}

	public static void send(Frame frame, TableModel tm) {
		send(frame, tm, null);
	}

	public static void send(Frame frame, TableModel tm, JComponent jt) {
		EMailTable et = new EMailTable(tm);

		et.jt = jt;
		et.setFrame(frame);
		et.send();
	}
}
