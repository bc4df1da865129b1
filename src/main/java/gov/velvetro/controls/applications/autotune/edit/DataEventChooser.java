/*
 * Lets the user pick and configure a DataEvent through the ObjectBuilder ClassPanel, either
 * embedded in a form or in a modal dialog. Every constructor ends in the three-argument one, which
 * passes the class names and restricted flag to ClassPanel and preloads an event when one is
 * given. The showDialog methods build a chooser, wrap it through createDialog, and block until the
 * dialog is hidden. They return the event built on OK, or null otherwise. getDataEvent builds a
 * new event from the panel's current value on every call.
 */
package gov.velvetro.controls.applications.autotune.edit;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassPanel;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderInstanceException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class DataEventChooser extends ClassPanel {

	static final long serialVersionUID = -4428291178918582220L;

	public DataEventChooser(final String[] names, final boolean restricted, final DataEvent dataEvent) {
		super(names, restricted);
		// A null event leaves the panel as ClassPanel sets it up.
		if (dataEvent != null) setComponentValue(dataEvent);
	}

	public DataEventChooser(final String[] names, final DataEvent dataEvent) {
		this(names, false, dataEvent);
	}

	/**
	 * Offers every class listed by DataEvent.getDataEventClasses.
	 */
	public DataEventChooser(final boolean restricted, final DataEvent dataEvent) {
		this(DataEvent.getDataEventClasses(), restricted, dataEvent);
	}

	public DataEventChooser(final DataEvent dataEvent) {
		this(false, dataEvent);
	}

	public DataEventChooser(final String[] names, final boolean restricted) {
		this(names, restricted, null);
	}

	public DataEventChooser(final String[] names) {
		this(names, false, null);
	}

	public DataEventChooser(final boolean restricted) {
		this(DataEvent.getDataEventClasses(), restricted, null);
	}

	public DataEventChooser() {
		this(false, null);
	}

	public void setDataEvent(final DataEvent dataEvent) {
		setComponentValue(dataEvent);
	}

	/**
	 * An ObjectBuilderInstanceException is rethrown as an unchecked RuntimeException, so callers
	 * and dialog listeners handle no checked exception.
	 */
	public DataEvent getDataEvent() {
		try {
			return (DataEvent) getComponentValue().newInstance();
		} catch (ObjectBuilderInstanceException barf) {
			throw new RuntimeException(barf);
		}
	}

	/**
	 * Uses the nearest Window above component as owner. A Dialog ancestor becomes a Dialog owner,
	 * and any other is cast to Frame. A null component, or one with no Window ancestor, gives a
	 * null Frame owner, and setLocationRelativeTo(null) then centres the dialog on screen.
	 */
	public static JDialog createDialog(final Component component, final String title, final boolean modal, final DataEventChooser chooser, final ActionListener okListener, final ActionListener cancelListener) {

		Container parent = (component == null) ? null : component.getParent();
		while (parent != null && !(parent instanceof Window))
			parent = parent.getParent();

		DataEventDialog dialog;
		if (parent instanceof Dialog) {
			dialog = new DataEventDialog((Dialog) parent, title, modal, chooser, okListener, cancelListener);
		} else {
			dialog = new DataEventDialog((Frame) parent, title, modal, chooser, okListener, cancelListener);
		}

		dialog.setLocationRelativeTo(component);
		return dialog;
	}

	public static DataEvent showDialog(final Component component, final String title, final String[] names, final boolean restricted, final DataEvent dataEvent) {
		DataEventChooser chooser = new DataEventChooser(names, restricted, dataEvent);
		return showDialog(component, title, chooser);
	}

	public static DataEvent showDialog(final Component component, final String title, final boolean restricted, final DataEvent dataEvent) {
		DataEventChooser chooser = new DataEventChooser(restricted, dataEvent);
		return showDialog(component, title, chooser);
	}

	public static DataEvent showDialog(final Component component, final String title, final String[] names, final DataEvent dataEvent) {
		DataEventChooser chooser = new DataEventChooser(names, dataEvent);
		return showDialog(component, title, chooser);
	}

	public static DataEvent showDialog(final Component component, final String title, final DataEvent dataEvent) {
		DataEventChooser chooser = new DataEventChooser(dataEvent);
		return showDialog(component, title, chooser);
	}

	/**
	 * The one-element array lets the anonymous OK listener hand back its event. It stays null when
	 * the dialog closes by Cancel, Escape or the window's close box.
	 */
	private static DataEvent showDialog(final Component component, final String title, final DataEventChooser chooser) {
		final DataEvent[] result = new DataEvent[1];
		result[0] = null;
		JDialog dialog = createDialog(component, title, true, chooser, new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				result[0] = chooser.getDataEvent();
			}
		}, null);

		// The dialog is modal, so this call blocks until a button or key hides it, and dispose
		// then frees the window's resources.
		dialog.setVisible(true);
		dialog.dispose();

		return result[0];
	}

	private static class DataEventDialog extends JDialog {

		static final long serialVersionUID = 9191359451261198158L;

		private final DataEventChooser chooser;
		/**
		 * The event taken each time the dialog is shown, which Reset restores.
		 */
		private DataEvent initial = null;

		public DataEventDialog(final Frame frame, final String title, final boolean modal, final DataEventChooser chooser, final ActionListener okListener, final ActionListener cancelListener) {
			super(frame, title, modal);
			this.chooser = chooser;
			initialize(okListener, cancelListener);
		}

		public DataEventDialog(final Dialog dialog, final String title, final boolean modal, final DataEventChooser chooser, final ActionListener okListener, final ActionListener cancelListener) {
			super(dialog, title, modal);
			this.chooser = chooser;
			initialize(okListener, cancelListener);
		}

		private void initialize(final ActionListener okListener, final ActionListener cancelListener) {

			// Closing the window does nothing by itself, so windowClosing can send it through the
			// Cancel button and its listener.
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

			AbstractAction closeAction = new AbstractAction() {

				static final long serialVersionUID = 6932387957192009055L;

				@Override
				public void actionPerformed(final ActionEvent evt) {
					setVisible(false);
				}

			};

			AbstractButton okButton = new JButton("OK");
			okButton.addActionListener(closeAction);
			if (okListener != null) okButton.addActionListener(okListener);

			final JButton cancelButton = new JButton("Cancel");
			cancelButton.addActionListener(closeAction);
			if (cancelListener != null) cancelButton.addActionListener(cancelListener);

			// add ESCAPE key binding on cancel
			cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), cancelButton.getText());
			// Escape runs closeAction alone from anywhere in the window, so unlike a click on
			// Cancel it does not notify cancelListener.
			cancelButton.getActionMap().put(cancelButton.getText(), closeAction);

			// cancel on close

			addWindowListener(new WindowAdapter() {
				// Closing the window acts as a click on Cancel, which runs closeAction and any
				// cancelListener.
				@Override
				public void windowClosing(final WindowEvent event) {cancelButton.doClick();}
			});

			// reset button

			AbstractButton resetButton = new JButton("Reset");
			resetButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent evt) {
					// Puts back the event taken when the dialog was last shown, dropping any edits
					// made since.
					chooser.setDataEvent(initial);
				}
			});

			// layout components

			this.getContentPane().setLayout(new BorderLayout());
			JComponent row = new JPanel(new FlowLayout());
			row.add(okButton);
			row.add(cancelButton);
			row.add(resetButton);
			this.getContentPane().add(row, BorderLayout.SOUTH);
			this.getContentPane().add(chooser, BorderLayout.CENTER);

			// Cancel is the default button, so Enter cancels rather than accepts.
			this.getRootPane().setDefaultButton(cancelButton);
			pack();
		}

		@Override
		public void setVisible(final boolean visible) {
			// Each showing takes a fresh copy of the current event for Reset to return to, and
			// hiding keeps that copy unchanged.
			if (visible) initial = chooser.getDataEvent();
			super.setVisible(visible);
		}
	}

	/**
	 * Runs a stand-alone chooser over four event classes, or over the class names given as
	 * arguments, starting from a OnceImmediateEvent. It prints the result, which is null on
	 * cancel.
	 */
	public static void main(final String... args) {
		System.out.println(
			DataEventChooser.showDialog(
				null,
				"DataEventChooser",
				(args.length > 0) ? args : new String[] {
					"gov.velvetro.controls.daq.events.ClockEvent",
					"gov.velvetro.controls.daq.events.DeltaTimeEvent",
					"gov.velvetro.controls.daq.events.StateEvent",
					"gov.velvetro.controls.daq.events.OnceImmediateEvent"
				},
				new OnceImmediateEvent()
			)
		);

		// Exits explicitly because the AWT event thread can keep the JVM running after the dialog
		// is disposed.
		System.exit(0);
	}
}
