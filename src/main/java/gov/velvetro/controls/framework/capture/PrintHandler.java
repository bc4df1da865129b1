/*
 * Prints a captured component through a PrintableImage, with options for fit-to-page, centering
 * and a transparent background. Every checkbox change, and each use of the Page Setup button,
 * fires an "options" property change on the option panel for its listeners. prepare estimates the
 * page count from the shared page format. execute opens the print dialog and records the three
 * options in props as "1" or "0", which applyProperties reads back.
 */
package gov.velvetro.controls.framework.capture;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A <code>CaptureHandler</code> extension that prints out the captured
 * area.
 * 
 */
public class PrintHandler extends CaptureHandler {
	/**
	 * Property keys for the three checkbox states.
	 */
	private static final String KEY_PRINTTOFIT = "user.print.fit";
	private static final String KEY_CENTERING = "user.print.center";
	private static final String KEY_TRANSPARENT = "user.print.transparent";

	private final JPanel op = new JPanel(new GridBagLayout());
	private final JCheckBox printToFit = new JCheckBox("Print To Fit");
	private final JCheckBox centering = new JCheckBox("Image Centering");
	private final JCheckBox transparent = new JCheckBox("Transparent Background");

	/**
     * Creates an instance of <code>PrintHandler</code>.
     */
	public PrintHandler() {
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The old and new values differ, so the event fires every time; equal values would
				// be dropped.
				op.firePropertyChange("options", 0, 1);
			}
		};

		printToFit.addActionListener(l);
		centering.addActionListener(l);
		transparent.addActionListener(l);

		JButton jb = new JButton("Page Setup");
		jb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				PrintableImage.pageDialog();
				// After page setup the same listener runs, so the page-count estimate can be
				// redone against the new format.
				l.actionPerformed(evt);
			}
		});

		op.add(printToFit, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		op.add(jb, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 6, 0, 0), 0, 0));

		op.add(centering, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		op.add(transparent, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
     * Returns <code>false</code>.
     * 
     * @see gov.velvetro.controls.framework.capture.CaptureHandler#isMultimodal()
     */
	public boolean isMultimodal() {
		return false;
	}

	/**
     * @see gov.velvetro.controls.framework.capture.CaptureHandler#getName()
     */
	public String getName() {
		return "Print area";
	}

	/**
     * @see gov.velvetro.controls.framework.capture.CaptureHandler#getOptionPanel()
     */
	public JComponent getOptionPanel() {
		return op;
	}

	/**
     * @see gov.velvetro.controls.framework.capture.CaptureHandler#prepare(java.awt.Component,
     *      int)
     */
	public String prepare(Component c, int option) {
		// A single space is returned when there is no component.
		if (c == null) { return " "; }
		// With Print To Fit one page is reported. Otherwise the count is columns times rows, where
		// each page covers the imageable size divided by 0.7. For example, width 1000 against
		// imageable width 468 gives 1000 / 668.6 = 1.49, truncated to 1, plus 1 makes 2 columns.
		// Height 500 against 648 gives 1 row, so 2 pages.
		int i = 1;
		if (!printToFit.isSelected()) {
			i = ((int) (c.getWidth() / (PrintableImage.getPageFormat().getImageableWidth() / .7)) + 1) *
					((int) (c.getHeight() / (PrintableImage.getPageFormat().getImageableHeight() / .7)) + 1);
		}
		return "(The document will be printed on " + Integer.toString(i) + " " + (i == 1 ? "page" : "pages") + ")";
	}

	/**
     * Sends image of the selected area to the printer.
     * 
     * @param c
     *            Object that initiated the operation
     * @param option
     *            Capture type
     * @param param
     *            Parameters specific to the capture type.
     * @throws Exception
     *             if an error occurred.
     */
	public void execute(Component c, int option, Object[] param) throws Exception {
		// The image is built from the options as they stand at this call.
		PrintableImage o = new PrintableImage(c, printToFit.isSelected(), centering.isSelected(), transparent.isSelected());

		PrinterJob pj = PrintableImage.getPrinterJob();
		PageFormat pf = PrintableImage.getPageFormat();

		if (pj == null && pf == null) { throw new Exception("Printing is not configured"); }

		// The image is set as pageable for the dialog, then as printable with the shared format
		// once the user confirms. A cancelled dialog prints nothing.
		pj.setPageable(o);
		if (pj.printDialog()) {
			pj.setPrintable(o, pf);
			pj.print();
		}

		// The options are saved even when the dialog was cancelled.
		if (props != null) {
			props.setProperty(KEY_PRINTTOFIT, printToFit.isSelected() ? "1" : "0");
			props.setProperty(KEY_CENTERING, centering.isSelected() ? "1" : "0");
			props.setProperty(KEY_TRANSPARENT, transparent.isSelected() ? "1" : "0");
		}
	}

	/**
     * @see gov.velvetro.controls.framework.capture.CaptureHandler#applyProperties()
     */
	public void applyProperties() {
		// A missing key or any value other than "1" leaves the box unchecked.
		printToFit.setSelected("1".equals(props.getProperty(KEY_PRINTTOFIT)));
		centering.setSelected("1".equals(props.getProperty(KEY_CENTERING)));
		transparent.setSelected("1".equals(props.getProperty(KEY_TRANSPARENT)));
	}
}
