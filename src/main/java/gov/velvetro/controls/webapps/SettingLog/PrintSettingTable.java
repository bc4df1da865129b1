/*
 * Prints a table of setting-log rows through AWT printing, LINES_PER_PAGE rows per page, each page
 * carrying a title, an "n of m" page count, column headings and ruled lines. The constructor
 * derives the last zero-based page index from the row count into the static MAX_PAGES, which print
 * checks to end the job. Because MAX_PAGES is static, constructing another instance changes the
 * limit for every instance. As a Pageable it returns itself as the Printable for each page.
 */
package gov.velvetro.controls.webapps.SettingLog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

public class PrintSettingTable implements Printable, Pageable {
	private String[][] content;

	/**
	 * Read by getNumberOfPages, so a new value affects page counts only for instances built after
	 * the change.
	 */
	public static int LINES_PER_PAGE = 42;

	public static boolean classBugs = true;

	public static int MAX_PAGES = 1;

	/**
	 * Not read by any of the drawing code.
	 */
	public static int BETWEEN_COL = 4;

	/**
	 * Height in points of one printed line; each line's baseline is drawn at line * WID.
	 */
	public static int WID = 10;

	public PrintSettingTable(String[][] text) {
		super();
		content = text;
		// For 100 rows getNumberOfPages gives 100/42+1 = 3, so MAX_PAGES is 2 and pages 0, 1 and 2
		// are printed.
		MAX_PAGES = getNumberOfPages() - 1;
		pt(new StringBuffer().append("max pages = ").append(MAX_PAGES)
				.toString());
	}

	public int print(Graphics g, PageFormat pageFormat, int pageNo)
			throws PrinterException {

		if (content == null) {
			throw new PrinterException("Print text is empty!");
		}

		pt(new StringBuffer().append("page = ").append(pageNo).toString());
		// Page indexes past MAX_PAGES tell the print system the document has ended.
		if (pageNo > MAX_PAGES)
			return Printable.NO_SUCH_PAGE;

		// Font
		g.setFont(new Font("Helvetica", Font.BOLD, 10));
		g.setColor(Color.black);
		// Index of this page's first row; page 1 starts at row 42.
		int firstLine = pageNo * LINES_PER_PAGE;
		int beginx = (int) pageFormat.getImageableX();
		int beginy = (int) pageFormat.getImageableY();
		int wid = (int) pageFormat.getImageableWidth();

		// Moves the origin to the printable area, plus 12 points down so the title's baseline at
		// y=0 is not drawn above the top edge.
		g.translate(beginx, beginy + 12);

		int line = 0;
		int xloc = 0;
		g.drawString("Setting Log Table", 250, line);
		g.setFont(new Font("Helvetica", Font.PLAIN, 7));
		g.drawString(new StringBuffer().append(pageNo + 1).append(" of ")
				.append(MAX_PAGES + 1).toString(), wid - 50, line);
		line++;
		g.drawLine(0, line * WID, wid, line * WID);
		line++;

		// These x offsets must match the ones in the row loop below, or headings and data fall out
		// of line.
		g.drawString("No", xloc, line * WID);
		xloc += 20;
		g.drawString("Time", xloc, line * WID);
		xloc += 80;
		g.drawString("Device", xloc, line * WID);
		xloc += 40;
		g.drawString("Property", xloc, line * WID);
		xloc += 32;
		g.drawString("Console", xloc, line * WID);
		xloc += 28;
		g.drawString("Task", xloc, line * WID);
		xloc += 72;
		g.drawString("Index", xloc, line * WID);
		xloc += 32;
		g.drawString("Len", xloc, line * WID);
		xloc += 20;
		g.drawString("Offset", xloc, line * WID);
		xloc += 20;
		g.drawString("Data", xloc, line * WID);
		xloc += 64;
		g.drawString("Engine", xloc, line * WID);
		xloc += 48;
		g.drawString("Desktop", xloc, line * WID);
		xloc += 72;
		g.drawString("Account", xloc, line * WID);
		xloc += 32;
		g.drawString("UserName", xloc, line * WID);
		xloc += 32;
		g.drawString("Source", xloc, line * WID);
		xloc += 24;
		line++;

		g.drawLine(0, line * WID - 5, wid, line * WID - 5);
		line++;
		xloc = 0;

		// Prints rows from firstLine up to the end of the data or of the page; for 100 rows, page
		// 2 prints rows 84 to 99.
		for (int i = firstLine; i < Math.min(content.length,
				(pageNo + 1) * LINES_PER_PAGE); i++) {
			// firstLine rises with each row, so this prints the 1-based row number.
			g.drawString(new StringBuffer().append(firstLine + 1).append("")
					.toString(), xloc, line * WID);
			xloc += 20;
			g.drawString(content[i][0], xloc, line * WID);
			xloc += 80;
			g.drawString(content[i][1], xloc, line * WID);
			xloc += 40;
			g.drawString(content[i][2], xloc, line * WID);
			xloc += 32;
			g.drawString(content[i][3], xloc, line * WID);
			xloc += 28;
			g.drawString(content[i][4], xloc, line * WID);
			xloc += 72;
			g.drawString(content[i][5], xloc, line * WID);
			xloc += 32;
			g.drawString(content[i][6], xloc, line * WID);
			xloc += 20;
			g.drawString(content[i][7], xloc, line * WID);
			xloc += 20;
			g.drawString(content[i][8], xloc, line * WID);
			xloc += 64;
			// Entries 9 and 10 of each row are not printed; every row needs at least 16 entries,
			// or this loop throws ArrayIndexOutOfBoundsException.
			g.drawString(content[i][11], xloc, line * WID);
			xloc += 48;
			g.drawString(content[i][12], xloc, line * WID);
			xloc += 72;
			g.drawString(content[i][13], xloc, line * WID);
			xloc += 32;
			g.drawString(content[i][14], xloc, line * WID);
			xloc += 32;
			g.drawString(content[i][15], xloc, line * WID);
			line++;
			xloc = 0;
			firstLine++;
		}
		return Printable.PAGE_EXISTS;
	}

	public int getNumberOfPages() {
		// Integer division plus one; 42 rows give 2 pages and 41 rows give 1.
		return content.length / LINES_PER_PAGE + 1;
	}

	public PageFormat getPageFormat(int pageIndex)
			throws IndexOutOfBoundsException {
		// Returns null for every page instead of a page format.
		return null;
	}

	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		return this;
	}

	public static void pt(String str) {
		if (classBugs)
			System.out.println(str);
	}
}
