/*
 * Binds one accelerator device to three Swing labels (title, value and units) and keeps them
 * current from data-acquisition callbacks. Readings and settings arrive through reading and
 * setting, which pass the data to setValue and then refresh the units from the device's scaling
 * label. setValue either shows the status code in the error color and keeps its AcnetError, or
 * trims the number with chopString and paints it in the ok color. initStuff reads a configuration
 * list that sets the decimal limits, negative clamping and the state values for which
 * updateStateDisplay hides the labels. A mouse listener on the value label opens a dialog with
 * either the device name or the stored error text.
 */
package gov.velvetro.controls.applications.notify;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.applications.notify.displays.antiprotonload.AntiProtonLoadDevicePanel;
import gov.velvetro.controls.applications.notify.displays.protonload.ProtonLoadDevicePanel;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.callback.SettingObjectCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.BasicStatusScaling;
import gov.velvetro.controls.daq.util.AcnetException;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

/**
 * Serves as its own callback for readings, settings, status, alarms and state events, so one
 * object both requests data for a device and displays it.
 */
public class DeviceItem extends AcceleratorDevice implements Serializable, GenericCallback,
		DataEventObserver, AcnetErrorCallback, SettingObjectCallback {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Digits kept after the decimal point by chopString and decFormat. initStuff turns a
	 * configured 0 into -1, which makes chopString cut the point as well.
	 */
	transient int MAXDEVICEDECLENGTH = 2;
	/**
	 * Largest integer part that still keeps its decimals. initStuff sets it from the configured
	 * total width, for example 4 gives 999.
	 */
	transient int CHOPDECIMAL = 999;
	transient int displayAs = 0;
	/**
	 * Built only by initStuff. While it is null, setValue(double) falls back to String.valueOf.
	 */
	transient DecimalFormat decFormat = null;
	public transient JLabel deviceTitle;
	public transient JLabel deviceUnits;
	public transient MyFixedWidthLabel deviceValue;
	public transient String deviceName;
	public transient String units;
	transient boolean showMe = true;
	private static transient Font font = new Font("Helvetica", Font.BOLD, 14);
	/**
	 * Last status passed to setValue. displayMessage shows a dialog only while it is nonzero.
	 */
	public transient int deviceStatus = 0;
	public transient Color okValueColor = Color.black;
	public transient Color errorValueColor = Color.red;
	transient Color defaultOkValueColor = Color.black;
	transient Color defaultErrorValueColor = Color.red;
	/**
	 * When false, reading replaces negative data with 0.0 before display.
	 */
	transient boolean allowNegative = true;
	/**
	 * State codes for which updateStateDisplay hides this item.
	 */
	transient ArrayList<Integer> stateOffValues = new ArrayList<Integer>();
	/**
	 * Last device seen by reading or setting. readAndSetUnits does nothing until one of them has
	 * run.
	 */
	transient WhatDaq currentDevice = null;
	/**
	 * While true, reading and setting return at once, so the labels hold their last value.
	 */
	transient boolean noUpdateMode = false;
	/**
	 * Set by setValue on a nonzero status and cleared on a zero status. The value label's click
	 * dialog reads its verbose text.
	 */
	transient AcnetError aError = null;
	/**
	 * Repainted after every setValue. setUnits also forwards units to it when it is one of the two
	 * load panels.
	 */
	transient Container deviceContainer = null; // if using in protonload
												// display

	public DeviceItem(ArrayList args, byte what, Font font, int updateInterval) {
		super(args.get(0).toString());
		initStuff(args, font);
	}

	/**
	 * The superclass gets a DeviceNameIndex built from the name in args 0 and an index parsed from
	 * args 1, which must be an integer string.
	 */
	public DeviceItem(ArrayList args, byte what, Font font) {
		super(new DeviceNameIndex(args.get(0).toString(), Integer.parseInt(args
				.get(1).toString())), what, 0, 0);
		initStuff(args, font);
	}

	/**
	 * Uses the fixed byte code 12 for the data request.
	 */
	public DeviceItem(ArrayList<String> args, Font font) {
		this(args, (byte) 12, font);
	}

	/**
	 * allowNeg is assigned after initStuff has run, so it overrides the flag parsed from the
	 * argument list.
	 */
	public DeviceItem(ArrayList<String> args, Font font, Container dc,
			int updateInterval, boolean allowNeg) {
		this(args, (byte) 12, font, updateInterval);
		deviceContainer = dc;
		allowNegative = allowNeg;
	}

	public DeviceItem(ArrayList<String> args, Font font, Container dc) {
		this(args, (byte) 12, font);
		deviceContainer = dc;
	}

	/**
	 * Builds the labels without initStuff, so there is no mouse listener, no decimal configuration
	 * and no decFormat. MAXDEVICEDECLENGTH stays 2 and CHOPDECIMAL stays 999.
	 */
	public DeviceItem(String device, String label, Font font) {
		super(device);

		// Deriving at the same size gives the title and units their own Font object of equal size.
		Font imagefont = font.deriveFont(font.getSize2D()
				- 0);
		deviceName = device;
		deviceTitle = new JLabel(label);
		deviceTitle.setFont(imagefont);
		deviceTitle.setHorizontalAlignment(SwingConstants.RIGHT);

		System.out.println("Device name 2  adding '" + deviceName + "'");
		deviceValue = new MyFixedWidthLabel("");

		deviceValue.setFont(font);
		deviceValue.setHorizontalAlignment(SwingConstants.RIGHT);

		deviceUnits = new JLabel("");
		deviceUnits.setFont(imagefont);

	}

	/**
	 * Same as the label-only constructor, but the value label starts with defaultValue.
	 */
	public DeviceItem(String device, String label, String defaultValue,
			Font font) {
		super(device);

		Font imagefont = font.deriveFont(font.getSize2D()
				- 0);
		deviceName = device;
		deviceTitle = new JLabel(label);
		deviceTitle.setFont(imagefont);
		deviceTitle.setHorizontalAlignment(SwingConstants.RIGHT);

		System.out.println("Device name 3  adding '" + deviceName + "'");
		deviceValue = new MyFixedWidthLabel(defaultValue);

		deviceValue.setFont(font);
		deviceValue.setHorizontalAlignment(SwingConstants.RIGHT);

		deviceUnits = new JLabel("");
		deviceUnits.setFont(imagefont);

	}

	public void acnetError(Object context, int status) {
		System.out.println("IN acneterror for deviceItem");
	}

	public void changeVisibility() {
		show(!showMe);
	}

	/**
	 * Trims numeric text to the configured decimals and returns anything else unchanged.
	 */
	public String chopString(String value) {
		// Non-numeric text, such as a status description, is shown as is.
		if (isNumeric(value) == false) {

			return value;
		}

		String tailEnd = null;

		// Splits off the exponent so that only the mantissa is trimmed. The exponent is appended
		// again on every return path, so "1.23456E-4" with 2 decimals gives "1.23E-4".
		int currentlyE = value.indexOf("E");
		if (currentlyE != -1) {
			tailEnd = value.substring(currentlyE);
			value = value.substring(0, currentlyE);
		}

		int pt = value.indexOf(".");
		if (pt == -1) {
			if (tailEnd != null) {
				value += tailEnd;
			}
			return value;
		}

		// An integer part above CHOPDECIMAL drops the decimals. With CHOPDECIMAL 999, "1234.567"
		// gives pt 4, numTotal -1 and the result "1234". The comparison uses the signed value, so
		// negative numbers keep their decimals.
		int numTotal = MAXDEVICEDECLENGTH;
		if (MAXDEVICEDECLENGTH > 0) {
			int beforePoint = Integer.parseInt(value.substring(0, pt));
			if (beforePoint > CHOPDECIMAL) {

				numTotal = -1;
			}
		}

		// With 2 decimals, "12.3456" has pt 2 and stringLength 4, and keeping stringLength+1
		// characters gives "12.34".
		int stringLength = pt + numTotal;

		// Text that already has no more decimals than allowed, such as "12.3", is returned whole.
		if (stringLength + 1 > value.length()) {
			if (tailEnd != null) {
				value += tailEnd;
			}

			return value;
		}

		String dec = value.substring(0, stringLength + 1);
		if (tailEnd != null) {
			dec += tailEnd;
		}
		return dec;

	}

	public void destroy() {
	}

	/**
	 * The dialog is parented on DDisplay.sharedInstance() and shows the wrapped verbose text of
	 * the stored error.
	 */
	public void displayMessage(int x, int y) {
		if (deviceStatus != 0) {
			if (aError == null) {
				System.out.println("Something wrong with error code");
			} else {
				try {
					JOptionPane.showMessageDialog(DDisplay.sharedInstance(),
							formatVerboseText(aError.getVerboseText()));
				} catch (Exception e) {
					System.out.println("Tried getVerboseText : " + e);
				}
			}
		} else {
			System.out.println("Device not in error");
		}
	}

	/**
	 * Inserts a newline at the first space found at or after each 40-character mark. The marks
	 * advance by 40 from the previous mark, not from the previous break, and the space starts the
	 * next line.
	 */
	private String formatVerboseText(String verboseText) {
		StringBuffer sb = new StringBuffer();
		int cutoff = 40;
		int searchFrom = cutoff;
		int oldIndex = 0;
		int index2 = verboseText.indexOf(" ", searchFrom);
		while (index2 != -1) {
			sb.append(verboseText.substring(oldIndex, index2));

			sb.append("\n");

			oldIndex = index2;
			searchFrom = searchFrom + cutoff;
			index2 = verboseText.indexOf(" ", searchFrom);

		}
		sb.append(verboseText.substring((oldIndex)));
		return sb.toString();

	}

	/**
	 * Reads the argument list by position: 0 is the device name and 2 is the title. The display
	 * parameters are third from last, the negative flag is second from last, and an optional sixth
	 * element holds state codes.
	 */
	private void initStuff(ArrayList args, Font font) {
		Font imagefont = font.deriveFont(font.getSize2D()
				- 0);
		deviceName = args.get(0).toString();
		deviceTitle = new JLabel(args.get(2).toString());
		deviceTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		deviceTitle.setFont(imagefont);
		deviceTitle.setOpaque(false);

		deviceValue = new MyFixedWidthLabel("");
		deviceValue.setHorizontalAlignment(SwingConstants.RIGHT);

		deviceValue.setFont(font);
		deviceValue.setOpaque(false);

		// Fixes the value label's width for this font. updateFont repeats this step when the font
		// changes.
		deviceValue.updateExactWidth(font);
		DeviceValueMouseListener lis = new DeviceValueMouseListener();
		deviceValue.addMouseListener(lis);

		deviceUnits = new JLabel("");
		deviceUnits.setFont(imagefont);
		deviceUnits.setOpaque(false);

		// Expects "total.decimals", for example "4.2", which sets MAXDEVICEDECLENGTH to 2 and
		// CHOPDECIMAL to 999. A total other than 2 to 5 leaves CHOPDECIMAL at 999.
		ArrayList displayParameters = Utilities.splitString(args.get(
				args.size() - 3).toString(), ".");
		if (displayParameters.size() != 2) {
			System.out
					.println("Don't have the right amount of information for the display parameters - will use defaults");
		} else {
			MAXDEVICEDECLENGTH = Integer.parseInt(((String) displayParameters
					.get(1)).toString());

			int totalStringLength = Integer.parseInt(((String) displayParameters
					.get(0)).toString());
			if (totalStringLength == 3) {
				CHOPDECIMAL = 99;
			} else if (totalStringLength == 4) {
				CHOPDECIMAL = 999;
			} else if (totalStringLength == 2) {
				CHOPDECIMAL = 9;
			} else if (totalStringLength == 5) {
				CHOPDECIMAL = 9999;
			}
		}

		// Zero decimals become -1, so chopString removes the point and decFormat gets no optional
		// digits.
		if (MAXDEVICEDECLENGTH == 0) {
			MAXDEVICEDECLENGTH = -1;
		}

		// A flag of 0 clamps negatives. Any other integer leaves the current setting.
		int allowNeg = Integer.parseInt(args.get(args.size() - 2).toString());
		if (allowNeg == 0) {
			allowNegative = false;
		}

		if (args.size() == 6) {
			setStateOffValues(args.get(5).toString());
		}
		// Builds a pattern with one optional digit per decimal, for example "0.##" for 2.
		StringBuffer temp = new StringBuffer("0.");
		for (int i = 0; i < MAXDEVICEDECLENGTH; i++) {
			temp.append("#");
		}
		decFormat = new DecimalFormat(temp.toString());

	}

	/**
	 * Relies on Double.parseDouble. Any exception, including one from null input, counts as not
	 * numeric.
	 */
	public static boolean isNumeric(String str) {
		try {
			Double.valueOf(Double.parseDouble(str));
		} catch (Exception nfe) {
			return false;
		}
		return true;
	}

	public void readAndSetUnits() {
		if (currentDevice != null) {
			try {
				String localUnits = currentDevice.getScaling().getLabel();
				setUnits(localUnits);
			} catch (AcnetException acnetEx) {
				System.out.println("Caught in getting units :" + acnetEx);
			}

		}
	}

	/**
	 * Restores the default color but does not repaint. The value label changes on the next
	 * setValue.
	 */
	public void setErrorValueColor() {
		errorValueColor = defaultErrorValueColor;

	}

	public void setOkValueColor() {
		okValueColor = defaultOkValueColor;

	}

	/**
	 * Title and units get a same-size derived font, and the value label gets its width recomputed.
	 */
	public void updateFont(Font f) {
		Font newImageFont = f.deriveFont(f.getSize2D()
				- 0);
		deviceTitle.setFont(newImageFont);
		deviceValue.setFont(f);
		deviceUnits.setFont(newImageFont);
		deviceValue.updateExactWidth(f);
		font = f;
	}

	/**
	 * Black is shown on the title and units as a brighter dark gray. Any other color is copied to
	 * them. The value label picks up the color on the next setValue.
	 */
	public void setOkValueColor(Color c) {
		okValueColor = c;
		if (okValueColor == Color.black) {
			deviceTitle.setForeground(Color.darkGray.brighter());
			deviceUnits.setForeground(Color.darkGray.brighter());

		} else {
			deviceTitle.setForeground(okValueColor);
			deviceUnits.setForeground(okValueColor);
		}
	}

	public void setErrorValueColor(Color c) {
		errorValueColor = c;
	}

	/**
	 * Each comma-separated piece must parse as an integer. The codes are appended, so repeated
	 * calls add to the list.
	 */
	public void setStateOffValues(String turnOff) {
		ArrayList values = Utilities.splitString(turnOff, ",");
		for (int i = 0; i < values.size(); i++) {
			stateOffValues.add(new Integer(((String) values.get(i)).toString()));
		}

	}

	/**
	 * Formats with decFormat first, for example 3.14159 becomes "3.14" under "0.##". The string
	 * overload then applies chopString as well.
	 */
	public void setValue(double val, int status) {
		String d = (decFormat != null) ? decFormat.format(val) : String
				.valueOf(val);
		setValue(d, status);
	}

	/**
	 * On a nonzero status the value text becomes the error's numeric text, the units are cleared
	 * and a global error message names the device. On zero status, aError is cleared and the
	 * trimmed value is shown.
	 */
	public void setValue(String value, int status) {
		String inString = null;
		if (status != 0) {
			deviceValue.setForeground(errorValueColor);
			deviceUnits.setText("");

			aError = AcnetError.getInstance(status);
			try {
				inString = aError.getNumericText();
			} catch (Exception e) {
				System.out.println("Tried getVerboseText : " + e);
			}

			Utilities.setErrorMessage("error found for " + deviceName);

		} else {
			aError = null;
			deviceValue.setForeground(okValueColor);
			inString = chopString(value);
		}
		deviceValue.setText(inString);
		deviceStatus = status;
		if (deviceContainer != null) {
			deviceContainer.repaint();
		}

		deviceValue.repaint();
	}

	/**
	 * Stores the units and shows them, except for outside-temperature devices, which show a
	 * Celsius value as well.
	 */
	public void setUnits(String units) {
		if (deviceContainer != null
				&& deviceContainer instanceof ProtonLoadDevicePanel) {

			ProtonLoadDevicePanel temp = (ProtonLoadDevicePanel) deviceContainer;
			temp.updateUnits(units);
		}

		if (deviceContainer != null
				&& deviceContainer instanceof AntiProtonLoadDevicePanel) {

			AntiProtonLoadDevicePanel temp = (AntiProtonLoadDevicePanel) deviceContainer;
			temp.updateUnits(units);
		}

		this.units = units;
		if (deviceName.contains("outtmp") == false
				&& deviceName.contains("OUTTMP") == false) {
			deviceUnits.setText(units);

		} else {
			// outside temperature: also show the value converted from Fahrenheit to Celsius
			try {
				// Reads the label's current text, so the value must be set before the units.
				// Non-numeric text, such as an error code, is caught and leaves the units label
				// unchanged.
				String valF = deviceValue.getText();
				double val = Double.parseDouble(valF);
				// For example, 50 gives (50 - 32) * 5 / 9 = 10.0, which chopString leaves as
				// "10.0".
				double valC = (val - 32.00) * 5.00 / 9.00;
				String valCS = chopString(String.valueOf(valC));
				deviceUnits.setText(units + " / " + valCS + " C");
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
		}

		deviceUnits.repaint();
	}

	public void setUpdateMode(boolean mode) {
		noUpdateMode = mode;
	}

	public void show(boolean show) {
		showMe = show;
		deviceValue.setVisible(showMe);
		deviceTitle.setVisible(showMe);
		deviceUnits.setVisible(showMe);
	}

	/**
	 * Hides the item when the state is in stateOffValues and shows it again when it is not. A call
	 * that would not change visibility does nothing.
	 */
	public void updateStateDisplay(Integer state) {
		if (Utilities.debug) {
			System.out.println("show or don't show a device item");
		}

		if (showMe == true) {
			if (stateOffValues.contains(state)) {
				show(false);
			}
		} else {
			if (stateOffValues.contains(state) == false) {
				show(true);
			}
		}
	}

	/**
	 * Applies the order the display needs: the no-update check, then the negative clamp, then the
	 * value, and only then the units, so the temperature conversion in setUnits sees the new
	 * value.
	 */
	public void reading(WhatDaq what, int receipt, int status, Date date,
			CollectionContext ctx, double data) {
		if (noUpdateMode) {
			return;
		}
		currentDevice = what;

		if (status != 0) {
			System.out.println("In reading and have error " + status + " on "
					+ what);
		}

		if (allowNegative == false) {
			if (data < 0) {
				data = 0.0;
			}
		}

		String newS = String.valueOf(data);
		// When units are known and do not start with "E", the raw double text goes through
		// chopString only. Otherwise decFormat is applied first. Before any units are set, units
		// is null, so the first reading always takes the decFormat path.
		if (units != null && units.startsWith("E") == false) {
			setValue(newS, status);
		} else {
			setValue(data, status);
		}

		if (what.getScaling() != null) {
			try {
				if (deviceUnits.getText() != what.getScaling().getLabel()) {
					setUnits(what.getScaling().getLabel());
				}
			} catch (AcnetException acnetEx) {
				System.out.println("Caught in getting units 1 :" + acnetEx);
			}
		}

		if (status != 0) {
			System.out.println(what + " " + what.getDefaultLength());
		}

	}

	/**
	 * Follows the same path as reading, but negatives are not clamped and status -5104 is dropped
	 * without any display change.
	 */
	public void setting(WhatDaq what, int receipt, int status, Date date,
			CollectionContext ctx, double data) {

		if (noUpdateMode) {
			return;
		}
		currentDevice = what;

		if (status != 0) {
			if (status == -5104) {
				return;
			}
			System.out.println("In setting and have error " + status + " on "
					+ what);
		}

		String newS = String.valueOf(data);
		if (units != null && units.startsWith("E") == false) {
			setValue(newS, status);
		} else {
			setValue(data, status);
		}

		if (what.getScaling() != null) {
			try {
				if (deviceUnits.getText() != what.getScaling().getLabel()) {
					setUnits(what.getScaling().getLabel());
				}
			} catch (AcnetException acnetEx) {
				System.out.println("Caught in getting units 2 :" + acnetEx);
			}
		}
	}

	/**
	 * Logs completion only. Status -5104 is returned early without logging.
	 */
	public void settingComplete(WhatDaq what, int receipt, int status,
			Date queueTime, CollectionContext ctx) {
		if (status != 0) {
			if (status == -5104) {
				return;
			}
		}

		System.out.println("AcceleratorDeviceWithCallback.settingComplete "
				+ what.getDeviceName() + ", err = 0x"
				+ Integer.toHexString(status));
	}

	public void analogAlarm(WhatDaq what, int receipt, int status, Date date,
			CollectionContext ctx, Object data) {
		System.out.println("AcceleratorDeviceWithCallback analogAlarm "
				+ what.getDeviceName());
	}

	public void digitalAlarm(WhatDaq what, int receipt, int status, Date date,
			CollectionContext ctx, Object data) {
		System.out.println("AcceleratorDeviceWithCallback digitalAlarm "
				+ what.getDeviceName());
	}

	/**
	 * Shows the basic status value text with empty units, then colors it from the scaling's
	 * character and color tables.
	 */
	public void digitalStatus(WhatDaq what, int receipt, int status, Date date,
			CollectionContext ctx, Object data) {
		String datS = "";
		if (data == null) {
			datS = "and object is null";
			System.out.println("AcceleratorDeviceWithCallback digitalStatus "
					+ what.getDeviceName() + " and " + datS);
			return;
		} else {
			datS = "and object is '" + data.toString() + "'";
		}

		BasicStatus bs = ((BasicStatus) data);
		String settingValue = bs.getValue().toString();

		setValue(settingValue, status);
		setUnits("");
		BasicStatusScaling bsc = bs.getScaling();
		if (bsc != null) {
			String[][] cValues = bsc.getPdbChars();
			Color[][] colValues = bsc.getPdbColor();

			String thisString = settingValue;
			// For each character, the first table entry that matches sets the color. A later
			// character that matches overrides an earlier one, so the last matching character
			// decides. The new okValueColor also stays in effect for later setValue calls.
			for (int i = 0; i < thisString.trim().length(); i++) {
				for (int j = 0; j < cValues.length; j++) {
					boolean foundStuff = false;
					for (int k = 0; k < cValues[j].length; k++) {

						if (cValues[j][k]
								.trim()
								.equals(thisString.substring(i, i + 1))) {
							okValueColor = colValues[j][k];
							deviceValue.setForeground(okValueColor);
							foundStuff = true;
							break;
						}
					}
					if (foundStuff) {
						break;
					}
				}

			}

		}

		System.out.println("AcceleratorDeviceWithCallback digitalStatus "
				+ what.getDeviceName() + " and " + datS);
	}

	public void settingObject(WhatDaq what, int receipt, int status, Date date,
			CollectionContext ctx, Object data) {
		String msg = "setting object is NOT null";

		if (data == null) {
			msg = "setting is null";
		}

		System.out.println(" +++ in setting object callback with device '"
				+ what.getDeviceName() + "' and " + msg);

	}

	public void ping() {

	}

	public String toString() {

		return "something what?";
	}

	/**
	 * Only a StateEvent changes the display: its trimmed description is shown with status 0, which
	 * also clears any stored error.
	 */
	public void update(DataEvent evt1, DataEvent dataEvent) {

		try {
			if (dataEvent instanceof StateEvent) {
				setValue(((StateEvent) dataEvent).description().trim(), 0);
			} else {
				System.out
						.println("IN deviceItem update and don't have a StateEvent");
			}
		} catch (Exception e) {
			System.out.println("In deviceItem update :" + e);
		}

	}

	/**
	 * Handles clicks on the value label and consumes all other mouse events.
	 */
	class DeviceValueMouseListener implements MouseListener {

		public DeviceValueMouseListener() {
			super();

		}

		public void mouseClicked(MouseEvent evt) {
			int modifier = evt.getModifiers();

			// A right click shows the device name. Any other click goes to displayMessage with a
			// screen point 50 pixels below the click.
			if ((modifier & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) {
				JOptionPane.showMessageDialog(deviceValue, deviceName);
			} else {
				Point buttonPoint = deviceValue.getLocationOnScreen();
				int lx = (int) buttonPoint.getX() + evt.getX();
				int ly = (int) buttonPoint.getY() + evt.getY() + 50;

				displayMessage(lx, ly);
			}
		}

		public void mouseEntered(MouseEvent evt) {
			evt.consume();
		}

		public void mouseExited(MouseEvent evt) {
			evt.consume();
		}

		public void mousePressed(MouseEvent evt) {
			evt.consume();
		}

		public void mouseReleased(MouseEvent evt) {
			evt.consume();
		}

	}
}
