/*
 * Shows a four-digit hex register value in a Swing text field that can switch between reading,
 * setting, delta and original views, each with its own foreground color. Callers push values
 * through setReadingText and setSettingText. The private setText stores each value, records
 * readings in a capped history, and shows a value only when it matches the current view. Focus
 * switches the field to the setting view and holds incoming values until focus is lost, while
 * typed text becomes the setting value. The popup menu and a polling thread also switch the view,
 * and restoring the original fires an action event whose command is the id.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A JTextField showing a four digit hex value as reading, setting, delta or original value.
 */
public class HexTextField extends JTextField implements FocusListener, MouseListener {
	private static final long serialVersionUID = -6383293656674108094L;

	private static final Color settingColor = Color.yellow.brighter();
	private static final Color readingColor = Color.green.brighter();
	private static final Color deltaColor = Color.orange.darker();
	private static final Color originalColor = new Color(255, 0, 255);
	private static final Color changedBackgroundColor = new Color(0, 0, 128);
	private static final String NOTAVAILABLE = "N/A";
	private static final int SIZE_OF_HISTORY_BUFFER = 1024;

	public JMenuItem restoreOriginalItem = new JMenuItem("Restore Original Val");
	public JRadioButton showReadingItem = new JRadioButton("Show Reading Value"), showSettingItem = new JRadioButton(
			"Show Setting Value"), showDeltaItem = new JRadioButton("Show Delta Value");
	public JMenuItem resetDeltaItem = new JMenuItem("Reset Delta Value");
	/**
	 * Each of these is null until its first value arrives; the first setting ever received becomes
	 * originalValue, which is never reassigned afterwards.
	 */
	private String originalValue = null, readingValue = null, settingValue = null, deltaValue = null;
	/**
	 * Baseline subtracted from readings in the delta view; it is set from the first reading seen
	 * in that view or by the reset menu item.
	 */
	private int deltaZero = 0x0000;
	private ValueType property = ValueType.READING;
	private PopUpDemo menu = new PopUpDemo();

	private boolean cursorIsInside = false, runHideThread = false;
	private Thread hideMenuThread = null;

	private boolean hasFocus = false;
	private String heldValue = null;

	private HistoryBuffer history = new HistoryBuffer(SIZE_OF_HISTORY_BUFFER);

	/**
	 * Instance number taken from the static counter gg, so the first field built gets 0 and the
	 * next 1; it appears only in the tooltip.
	 */
	private int ggMine;
	private static int gg = 0;

	public HexTextField(int id, int length) {
		super(null, length);
		ggMine = gg++;
		getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent arg0) {

			}

			@Override
			public void insertUpdate(DocumentEvent arg0) {
				// Only typing while focused counts as a new setting; values pushed in from code
				// while unfocused leave settingValue alone.
				if (!hasFocus)
					return;
				settingValue = getText();
			}

			@Override
			public void removeUpdate(DocumentEvent arg0) {

			}
		});

		// start the display out as NA
		super.setText(NOTAVAILABLE);
		this.setCaretColor(Color.white);
		this.addMouseListener(this);
		this.addFocusListener(this);
		this.setFont(new Font("Courier", Font.BOLD, 15));
		this.setPreferredSize(new Dimension(55, 25));
		// The id becomes the action command, so listeners of the fired action event can tell which
		// field changed.
		this.setActionCommand("" + id);
		this.setBackground(Color.black);
		this.setForeground(Color.white);

		this.setBorder(BorderFactory.createCompoundBorder(getBorder(), BorderFactory.createLineBorder(Color.black, 5)));
		restoreOriginalItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// only if it isn't already there!
				if (originalValue != null) {
					// The comparison ignores case, so an original of "00FF" matches a shown "00ff"
					// and no event fires.
					if (originalValue.toUpperCase().equals(getText().toUpperCase()))
						return;
					// we are actually changing the content here!
					HexTextField.super.setText(originalValue);
					// Tells action listeners that the text now holds a value to apply.
					HexTextField.this.fireActionPerformed();
				}
			}
		});

		// Grouping makes the three view choices mutually exclusive, with the reading view selected
		// at start.
		ButtonGroup bg = new ButtonGroup();
		bg.add(showReadingItem);
		bg.add(showSettingItem);
		bg.add(showDeltaItem);
		showReadingItem.setSelected(true);
		ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				if (showSettingItem.isSelected())
					property = ValueType.SETTING;
				else if (showReadingItem.isSelected())
					property = ValueType.READING;
				else
					property = ValueType.DELTA;
				setVisibleProperty(true);
				menu.setVisible(false);
			}
		};
		showReadingItem.addActionListener(al);
		showSettingItem.addActionListener(al);
		showDeltaItem.addActionListener(al);
		resetDeltaItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Makes the current reading the new delta baseline, so later readings in the delta
				// view are shown relative to it.
				deltaZero = Integer.parseInt(readingValue, 16);
			}
		});
	}
	
	protected void pln(String msg) {
		System.out.println(this.getClass().getSimpleName() + ": " + msg);
	}

	@Override
	public void setText(String s) {
		// Blocks the inherited setter so every value must go through the typed path; code inside
		// this class calls super.setText instead.
		throw new UnsupportedOperationException("Use setText(String, valueType)");
	}

	private void setText(String value, ValueType type) {
		if (value == null)
			value = "";

		// At most four hex digits are accepted; getHexString masks values to 16 bits, so its
		// output stays within this limit.
		if (value.length() > 4)
			throw new IllegalArgumentException("length of the text is too big, " + value.length() + ": '" + value + "'");

		// if this textfield has focus, just return stuf, and wait for the focus
		// to go away!
		if (hasFocus) {
			// While the user edits, the newest value is parked in heldValue and every other effect
			// is skipped, including the history entry.
			heldValue = value;
			return;
		}

		// Recolors for the current view without replacing the text, so the comparison below still
		// sees what is on screen.
		setVisibleProperty(false);

		// A dark blue background marks a value that differs from the text currently shown; an
		// equal value restores black.
		setBackground(value.equals(getText()) ? Color.black : changedBackgroundColor);
		setToolTipText("(" + ggMine + ")" + type + ": 0x" + value);

		switch (type) {
		case DELTA:
			// The delta is only stored here; the text changes the next time the delta view is
			// displayed.
			deltaValue = Integer.toHexString(Integer.parseInt(value, 16) - deltaZero);
			break;

		case ORIGINAL:
			if (!(property == ValueType.ORIGINAL))
				return;

			super.setText(value);
			break;

		case READING:
			// Every reading that gets past the focus check is added to the history below, whatever
			// the view, through the add overload that parses hex strings.
			readingValue = value;

			if (property == ValueType.READING)
				super.setText(readingValue);
			else if (property == ValueType.DELTA) {
				// accumulate delta
				int current = Integer.parseInt(value, 16) - deltaZero;

				// delta zero, first time around, set the delta val to zero
				if (deltaValue == null) {
					// The first reading in the delta view becomes the baseline, so the view starts
					// at 0000. With a baseline of 0x0100, a reading of 0x0105 gives current 5,
					// which is shown as "0005".
					deltaZero = Integer.parseInt(value, 16);
					deltaValue = "0000";
				} else {
					deltaValue = getHexString(current);
				}

				super.setText(deltaValue);
			}

			// add it to the history
			history.add(readingValue);
			break;

		case SETTING:
			settingValue = value;

			if (property == ValueType.SETTING) {
				super.setText(value);
			}

			// The first setting becomes the restore target and is named in the menu item's label.
			if (originalValue == null) {
				originalValue = value;
				restoreOriginalItem.setText("Restore to: '" + originalValue + "'");
			}
			// The restore item is enabled only while the setting differs from the original.
			restoreOriginalItem.setEnabled(!originalValue.equals(value));
			break;

		default:
			break;
		}
	}

	public void setReadingText(int val) {
		setText(getHexString(val), ValueType.READING);
	}

	public void setSettingText(int val) {
		setText(getHexString(val), ValueType.SETTING);
	}

	private String getHexString(int val) {
		// Masking to 16 bits makes negative values wrap, so -1 becomes "FFFF". Non-negative values
		// under 4096 are zero-padded to four digits, so 10 gives "A" and then "000A".
		String readingVal = Integer.toHexString(val & 0xFFFF).toUpperCase();
		if (val >= 0) {
			if (val < 16) {
				readingVal = "000" + readingVal;
			} else if (val < 256) {
				readingVal = "00" + readingVal;
			} else if (val < 4096) {
				readingVal = "0" + readingVal;
			}
		}
		return readingVal;
	}

	@Override
	public void focusGained(FocusEvent arg0) {
		hasFocus = true;
		heldValue = null;
		// Any view other than original switches to the setting view; the original view stays only
		// while the setting differs from it.
		if (!(property == ValueType.ORIGINAL) || originalValue.equals(settingValue))
			property = ValueType.SETTING;
		setVisibleProperty(true);
		// A new hide thread starts only when none is alive, so at most one runs at a time.
		if (hideMenuThread == null || !hideMenuThread.isAlive()) {
			hideMenuThread = makeThread();
			hideMenuThread.start();
		}
	}

	@Override
	public void focusLost(FocusEvent arg0) {
		hasFocus = false;
		// Leaving the field always returns it to the reading view.
		property = ValueType.READING;

		if (heldValue != null)
			super.setText(heldValue);

		setVisibleProperty(true);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// The popup trigger is checked only on press, because mouseReleased is empty.
		if (e.isPopupTrigger())
			doPop(e);
	}

	public void mouseReleased(MouseEvent e) {
	}

	private void doPop(MouseEvent e) {
		menu.show(e.getComponent(), e.getX(), e.getY());
		if (hideMenuThread == null || !hideMenuThread.isAlive()) {
			hideMenuThread = makeThread();
			hideMenuThread.start();
		}
	}

	@Override
	public void mouseClicked(MouseEvent arg0) {

	}

	@Override
	public void mouseEntered(MouseEvent e) {
		cursorIsInside = true;
	}

	@Override
	public void mouseExited(MouseEvent e) {
		cursorIsInside = false;
	}

	/**
	 * Popup that holds the restore, view and reset items; they are fields of the outer field, so
	 * the listeners set up in the constructor act on it.
	 */
	class PopUpDemo extends JPopupMenu {
		private static final long serialVersionUID = -7890940645468136255L;

		public PopUpDemo() {
			add(restoreOriginalItem);
			add(showReadingItem);
			add(showSettingItem);
			add(showDeltaItem);
			add(resetDeltaItem);
		}
	}

	public void showReading() {
		property = ValueType.READING;
		// Clearing the flag stops a running hide thread at its next check, so it does not override
		// the view chosen here.
		runHideThread = false;
		setVisibleProperty(true);
	}

	public void showSetting() {
		property = ValueType.SETTING;
		runHideThread = false;
		setVisibleProperty(true);
	}

	public void showDelta() {
		property = ValueType.DELTA;
		runHideThread = false;
		setVisibleProperty(true);
	}

	public void showOriginal() {
		property = ValueType.ORIGINAL;
		runHideThread = false;
		setVisibleProperty(true);
	}

	/**
	 * Applies the color of the current property and, if show is set, displays its value
	 */
	private void setVisibleProperty(boolean show) {
		// With show false only the color changes and the text stays as it is.
		switch (property) {
		case ORIGINAL:
			// Until an original exists, the original view falls back to the reading and shows it
			// in a darker green.
			if (originalValue == null) {
				if (show)
					super.setText(readingValue);
				setForeground(readingColor.darker());
			} else {
				if (show)
					super.setText(originalValue);
				setForeground(originalColor);
			}

			break;

		case READING:
			if (show)
				super.setText(readingValue);
			setForeground(readingColor);
			break;

		case SETTING:
			if (show)
				super.setText(settingValue);
			setForeground(settingColor);
			break;

		case DELTA:
			if (show)
				super.setText(deltaValue);
			setForeground(deltaColor);
			break;

		default:
			break;
		}
	}

	/**
	 * The thread polls every 10 seconds. It waits for the cursor to enter, then for it to leave,
	 * then hides the popup and returns to the reading view. It repeats this until runHideThread is
	 * cleared.
	 */
	private Thread makeThread() {
		return new Thread("HideMenu") {
			private final long waitTime = 10000;

			@Override
			public void run() {
				runHideThread = true;
				try {
					while (runHideThread) {
						// wait on mouse to come into the text field!
						while (!cursorIsInside)
							sleep(waitTime);
						if (!runHideThread)
							continue;

						// wait for it to leave
						while (cursorIsInside)
							sleep(waitTime);
						if (!runHideThread)
							continue;

						// if it isnt inside anymore, then update anyways
						menu.setVisible(cursorIsInside);

						// go back to the setting value
						if (cursorIsInside)
							property = ValueType.SETTING;
						else
							property = ValueType.READING;
						setVisibleProperty(true);
					}
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	public String getSettingValue() {
		// This may hold text the user typed, not only values set from code.
		return settingValue;
	}

	public double[] getHistory() {
		double[] values = new double[history.size()];
		Integer value;
		for (int i = 0; i < values.length; i++) {
			value = history.get(i);
			// shortValue reads each entry as a signed 16-bit number, so 0xFFFF (65535) becomes
			// -1.0 while 0x7FFF stays 32767.0.
			values[i] = value.shortValue();
		}
		return values;
	}
}
