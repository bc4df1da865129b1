/*
 * Backs an editable JTable that lists every BPM named by the active control file, with its
 * out-of-service state. Row data comes from a Devices map filled from the servlet's out-of-service
 * list. A row whose device is not on that list gets an in-service placeholder Device, created on
 * first lookup and kept, so edits to it stick. Only the OoS flag and Reason columns can be edited,
 * and edits stay in memory until commit sends one entry per BPM to the servlet and reload fetches
 * the list again. A servlet listener swaps in the new control file on each update and tells the
 * table its structure changed.
 */
package gov.velvetro.controls.applications.autotune.tables;

import gov.velvetro.controls.applications.autotune.ControlFile;
import gov.velvetro.controls.applications.autotune.ControlFileFactory;
import gov.velvetro.controls.applications.autotune.ControlFileServletListener;
import gov.velvetro.controls.applications.autotune.DeviceName;
import gov.velvetro.controls.applications.autotune.MessageServletEvent;
import gov.velvetro.controls.applications.autotune.Servlet;
import gov.velvetro.controls.applications.autotune.Util;

import java.awt.Component;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableColumnModel;

import org.apache.xmlrpc.XmlRpcException;

public class OutOfServiceModel extends CommonTableModel {
	static final long serialVersionUID = 4204352331655840669L;
	@SuppressWarnings("hiding")
	private static final Logger logger = Logger
			.getLogger(OutOfServiceModel.class.getName());

	/**
	 * The AutoTune web service we are getting data from
	 */
	private final Servlet servlet;

	/**
	 * A listener to detect changes to the control file
	 */
	private final ControlFileServletListener servletistener = new ControlFileServletListener() {
		@Override
		public void servletReceiveUpdate(MessageServletEvent event) {
			// Only the control file is replaced here; devices is left as is, so device details
			// still come from the last fetch until reload is called.
			controlFile = event.getControlFile();
			// The row count follows the new file's BPM count, so listeners are told the whole
			// table changed rather than single rows.
			fireTableStructureChanged();
		}
	};

	/**
	 * The currently active amControlFile
	 */
	private ControlFile controlFile;

	/**
	 * Descriptive information for all out of service bpms
	 */
	private Devices devices;

	/**
	 * Construct a new out of service table
	 * 
	 * @param servlet
	 *            the servlet used to control the table
	 * @throws XmlRpcException
	 *             if the servlet isn't running
	 * @throws IOException
	 *             if the itemsServlet can't be contacted
	 * @throws DeviceName.CannotParseException
	 *             if an item name can't be parsed
	 */
	public OutOfServiceModel(Servlet servlet) throws XmlRpcException,
			IOException, DeviceName.CannotParseException {
		// This column order fixes the indexes used by getValueAt, setValueAt, isCellEditable and
		// setRenderers: 0 is the flag and 6 is the reason.
		super(new String[] { "OoS", "Device", "Date", "Who", "Ext",
				"From",	"Reason" });

		this.servlet = servlet;

		this.controlFile = ControlFileFactory.getActive(servlet);
		this.devices = new Devices(servlet);

		// The listener is registered last, after both controlFile and devices hold data, so a
		// callback never sees a half-built model.
		servlet.addServletListener(servletistener);
	}

	/**
	 * Reload the model from the servlet
	 * 
	 * @throws XmlRpcException
	 *             if the amServlet isn't running
	 * @throws IOException
	 *             if the collection servlet can't be contacted
	 */
	public void reload() throws XmlRpcException, IOException {
		// Replacing the map drops every uncommitted edit and every placeholder Device made for
		// in-service rows; the control file is kept.
		devices = new Devices(servlet);

		fireTableStructureChanged();
	}

	/**
	 * Commit the changes this model has made to the OutOfService table
	 * 
	 * @throws XmlRpcException
	 *             if the amServlet isn't running
	 * @throws IOException
	 *             if the collection servlet can't be contacted
	 */
	@SuppressWarnings("hiding")
	public void commit() throws XmlRpcException, IOException {
		// Builds one entry per BPM, including ones still in service, so the servlet receives the
		// full state rather than only the rows that changed.
		Vector<Map<String, Object>> outOfService = new Vector<Map<String, Object>>();
		final int bpmCt = controlFile.getBpmCt();
		for (int bpm = 0; bpm < bpmCt; bpm++) {
			// devices.get creates and stores a placeholder for an unlisted BPM, so device is never
			// null here.
			Device device = devices.get(controlFile.getBpmNames(bpm));
			Map<String, Object> entry = new Hashtable<String, Object>();
			entry.put("name", device.getName());
			entry.put("oOS", device.getOoS());
			// Hashtable rejects null values, so the comment key is left out when no reason is set;
			// an empty reason is still sent, because hasReason only checks for null.
			if (device.hasReason())
				entry.put("comment", device.getReason());
			outOfService.add(entry);
		}

		// With zero BPMs nothing is sent and the model is not reloaded.
		if (!outOfService.isEmpty()) {
			servlet.setOutOfService(outOfService);

			// Reloading replaces the edited Device objects with what the servlet now reports.
			reload();
		}
	}

	@Override
	public int getRowCount() {
		return controlFile.getBpmCt();
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Declaring Boolean for column 0 makes JTable use its check-box editor, which hands
		// setValueAt a Boolean for the cast there.
		return columnIndex == 0 ? Boolean.class : Object.class;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnIndex == 0 || columnIndex == 6;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// The device is looked up on each call rather than cached, so a row always follows the
		// control file's current BPM order.
		Device device = devices.get(controlFile.getBpmNames(rowIndex));

		switch (columnIndex) {
		case 0:
			return device.getOoS();
		case 1:
			return device.getName();
		case 2:
			// Missing fields show a single space, the same blank the renderer gives for null.
			return device.hasOutDate() ? device.getOutDate() : " ";
		case 3:
			// The full name wins over the user when both are set; with a user but an empty
			// fullName, the user is shown.
			return (device.hasFullName()) ? device.getFullName() : device
					.hasUser() ? device.getUser() : " ";
		case 4:
			return device.hasPhoneExt() ? device.getPhoneExt() : " ";
		case 5:
			return device.hasProg() ? device.getProg() : " ";
		case 6:
			return device.hasReason() ? device.getReason() : " ";
		default:
			assert false;
		}

		return null;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// This changes only the in-memory Device; nothing reaches the servlet until commit.
		Device device = devices.get(controlFile.getBpmNames(rowIndex));

		if (columnIndex == 0)
			device.setOoS((Boolean) aValue);

		if (columnIndex == 6)
			device.setReason((String) aValue);
	}

	@Override
	public void setRenderers(TableColumnModel columnModel) {
		columnModel.getColumn(0).setCellRenderer(
				new BooleanColumnRenderer("\"out\" if the device is out of service"));
		columnModel.getColumn(1).setCellRenderer(
				new Renderer.Left("Name of the device"));
		columnModel.getColumn(2).setCellRenderer(
				new Renderer.Left("Date the device went out of service"));
		columnModel.getColumn(3).setCellRenderer(
				new Renderer.Left("User or console"));
		columnModel.getColumn(4).setCellRenderer(
				new Renderer.Left("Phone ext. of User or console"));
		columnModel.getColumn(5).setCellRenderer(
				new Renderer.Left("Program used"));
		columnModel.getColumn(6).setCellRenderer(
				new Renderer.Left("Reason the device is out of service"));
	}

	/**
	 * Shows the column 0 flag as bold, centered text instead of a check box.
	 */
	@SuppressWarnings("hiding")
	private class BooleanColumnRenderer extends Renderer.Center {
		static final long serialVersionUID = -3767032902767374232L;

		public BooleanColumnRenderer(String tooltip) {
			super(tooltip);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// The superclass call resets the font from the table, so bold must be applied after
			// it; the component it returns is this renderer, so setFont takes effect. The
			// Table.boldFont key comes from Renderer's static block.
			Component comp = super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);

			setFont(UIManager.getFont("Table.boldFont"));

			return comp;
		}

		@Override
		protected String formatBoolean(Boolean value) {
			// true means out of service, so it prints out; false prints ok.
			return value ? "out" : "ok";
		}
	}

	/**
	 * Maps device request names to Device records from one fetch from the servlet.
	 */
	private static class Devices {
		private final Map<String, Device> devices = new HashMap<String, Device>();

		@SuppressWarnings("boxing")
		public Devices(Servlet servlet) throws XmlRpcException, IOException {
			// Expects a reply map whose outOfService key holds one map per listed device, and each
			// entry becomes a Device marked out of service. A repeated name replaces the earlier
			// entry.
			Collection<Map<String, Object>> outOfService = ((Map<String, Collection<Map<String, Object>>>) servlet
					.getOutOfService()).get("outOfService");
			for (Map<String, Object> entry : outOfService) {
				// outDate arrives as bytes and is turned back into a Date with Util.deserialize;
				// the other fields are cast directly.
				devices.put((String) entry.get("name"), new Device(
						(String) entry.get("name"),
						(String) entry.get("user"),
						(String) entry.get("fullName"),
						(String) entry.get("phoneExt"),
						(Date) Util.deserialize((byte[]) entry.get("outDate")),
						(String) entry.get("prog"),
						(String) entry.get("comment")));
			}
		}

		public Device get(DeviceName name) {
			String deviceRequest = name.getDeviceRequest();
			// An unlisted device gets an in-service placeholder that is stored, so later
			// setValueAt and commit calls work on the same object.
			if (!devices.containsKey(deviceRequest)) {
				devices.put(deviceRequest, new Device(deviceRequest));
			}
			return devices.get(deviceRequest);
		}

	}

	/**
	 * Holds one row: only the OoS flag and the reason can change, and the other fields stay as the
	 * servlet reported them.
	 */
	private static class Device {
		private boolean ooS;
		private final String name;
		private final String user;
		private final String fullName;
		private final String phoneExt;
		private final Date outDate;
		private final String prog;
		private String reason;

		@SuppressWarnings("hiding")
		private Device(boolean ooS, String name, String user, String fullName,
				String phoneExt, Date outDate, String prog, String reason) {
			this.ooS = ooS;
			this.name = name;
			this.user = user;
			this.fullName = fullName;
			this.phoneExt = phoneExt;
			this.outDate = outDate;
			this.prog = prog;
			this.reason = reason;

		}

		/**
		 * Placeholder for a device that is not on the servlet's list: in service, with all details
		 * null.
		 */
		public Device(String name) {
			this(false, name, null, null, null, null, null, null);
		}

		/**
		 * Used for servlet entries, which count as out of service because they are listed.
		 */
		public Device(String name, String user, String fullName,
				String phoneExt, Date outDate, String prog, String reason) {
			this(true, name, user, fullName, phoneExt, outDate, prog, reason);
		}

		public boolean getOoS() {
			return ooS;
		}

		public void setOoS(boolean ooS) {
			this.ooS = ooS;
		}

		public String getName() {
			return name;
		}

		/**
		 * A string field counts as present only when it is non-null and non-empty.
		 */
		public boolean hasUser() {
			return user != null && user.length() > 0;
		}

		public String getUser() {
			return user;
		}

		public boolean hasFullName() {
			return fullName != null && fullName.length() > 0;
		}

		public String getFullName() {
			return fullName;
		}

		public boolean hasPhoneExt() {
			return phoneExt != null && phoneExt.length() > 0;
		}

		public String getPhoneExt() {
			return phoneExt;
		}

		public boolean hasOutDate() {
			return outDate != null;
		}

		public Date getOutDate() {
			return outDate;
		}

		public boolean hasProg() {
			return prog != null && prog.length() > 0;
		}

		public String getProg() {
			return prog;
		}

		/**
		 * Unlike the string checks above, an empty reason counts as present.
		 */
		public boolean hasReason() {
			return reason != null;
		}

		public String getReason() {
			return reason;
		}

		public void setReason(String reason) {
			this.reason = reason;
		}
	}

}
