/*
 * Frame that holds the given lines in a text area, one per line, and acts as its own Pageable and
 * Printable so a PrinterJob can print it.
 */
package gov.velvetro.controls.fe.irm.LocalApps;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTextArea;

class PrintableFrame extends JFrame implements Pageable, Printable {

	private static final long serialVersionUID = 1L;
	JTextArea ta = new JTextArea();

	public PrintableFrame(Vector<String> v) {
		getContentPane().add(ta);
		for (int i = 0; i < v.size(); i++)
			ta.append(v.elementAt(i) + "\n");
	}

	public int print(Graphics g, PageFormat pf, int pi)
			throws PrinterException {
		// Only page 0 is painted, offset 20 points from the corner; any later index reports no
		// such page.
		if (pi >= 1) {
			return Printable.NO_SUCH_PAGE;
		}

		paintAll(g.create(20, 20, getSize().width + 20, getSize().height + 20));

		return Printable.PAGE_EXISTS;
	} // end of print()

	public PageFormat getPageFormat(int pageIndex)
			throws IndexOutOfBoundsException {
		// Each page gets a default PageFormat.
		return new PageFormat();
	}

	public Printable getPrintable(int pageIndex)
			throws IndexOutOfBoundsException {
		return this;
	}

	public int getNumberOfPages() {
		return 2;
	}
}
