/*
 * Prints a table of strings through AWT printing, acting as both the Printable and its own
 * Pageable. The constructor counts pages and stores the last page index in the static MAX_PAGE,
 * which all instances share. print then draws up to LINES_PER_PAGE rows per page, with an optional
 * bold title at the top. Each cell's x position is the sum of the earlier column widths plus a
 * fixed gap per column.
 */
package gov.velvetro.controls.applications.HeliumLossControl.Thinlet;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * print out report to printer
 */

public class PrintHLCText implements Printable, Pageable {
	private String[][] printerText;

	public static int LINES_PER_PAGE = 50;

	public static boolean classBugs = true;

	public static int MAX_PAGE = 1;

	private int[] columnSize;

	public static int BETWEEN_COL = 4;

	private String title = "";

	/**
	 * Constructor for the PrintHLCText object
	 * 
	 * @param printerText
	 *            print out data
	 */
	public PrintHLCText(String[][] printerText, int[] columnSize) {
		this.printerText = printerText;
		this.columnSize = columnSize;
		// MAX_PAGE is static, so each new instance overwrites it for all. For 120 rows,
		// getNumberOfPages gives 120/50+1 = 3, so MAX_PAGE becomes 2.
		MAX_PAGE = this.getNumberOfPages() - 1;
		pt("max page = " + MAX_PAGE);
	}

	public PrintHLCText(String[][] printerText, int[] columnSize, String title) {
		this(printerText, columnSize);
		this.title = title;
	}

	public int print(Graphics g, PageFormat pf, int pageIndex)
			throws PrinterException {

		if (printerText == null)
			throw new PrinterException("Print text is null!!");

		pt("page " + pageIndex);

		// Any index past MAX_PAGE ends the print job.
		if (pageIndex > MAX_PAGE)
			return NO_SUCH_PAGE;

		g.setColor(Color.black);
		int y = 0;
		int start = pageIndex * LINES_PER_PAGE;

		g.translate((int) pf.getImageableX(), (int) pf.getImageableY() + 12);

		if (title != null && !title.equals("")) {

			g.setFont(new Font("Helvetica", Font.BOLD, 12));

			g.drawString(title, 100, y);

		}

		g.setFont(new Font("Helvetica", Font.PLAIN, 8));

		// end is clamped to the array length. With 120 rows, page 2 starts at 100 and stops at
		// 120.
		for (int i = start, end = (i + LINES_PER_PAGE < printerText.length) ? i
				+ LINES_PER_PAGE : printerText.length; i < end; i++) {
			int x = 0;

			for (int j = 0; j < printerText[i].length; j++) {

				// Null cells draw nothing but still advance x. Row k of the page sits at y
				// 12*(k+1)+8, below the title at y 0.
				if (printerText[i][j] != null)
					g.drawString(printerText[i][j].trim(), x, y + 12
							* (i - start + 1) + 8);

				// columnSize needs at least as many entries as the widest row.
				x += (columnSize[j] + BETWEEN_COL);

			}

		}

		return Printable.PAGE_EXISTS;

	}

	public int getNumberOfPages() {

		if (printerText == null)
			return -1;

		pt("page number = " + (printerText.length / 50 + 1));

		// Integer division plus one, with the fixed 50. An exact multiple such as 100 rows gives 3
		// pages, and the third holds only the title.
		return printerText.length / 50 + 1;

	}

	public PageFormat getPageFormat(int pageIndex)
			throws IndexOutOfBoundsException {
		return null;
	}

	public Printable getPrintable(int pageIndex)
			throws IndexOutOfBoundsException {
		return this;
	}

	public static void pt(String s) {
		if (classBugs)
			System.out.println(s);
	}

}
