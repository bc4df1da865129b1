package gov.velvetro.controls.fe.irm.ADescEdit;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JTextArea;

/**
 * Text area that can be sent to a Java print job, printing only a single page.
 */
public class DescTextArea extends JTextArea implements Printable
{
	private static final long serialVersionUID = 1L;

	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException
	{
		// Every page index above zero is reported missing, so the job ends after one page.
		if (pageIndex > 0)
			return(Printable.NO_SUCH_PAGE);
		try
		{
			Graphics2D g2d = (Graphics2D)g;
			// The origin moves to the printable area so painting starts inside the margins.
			g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
			g2d.setFont(new Font("Courier",Font.PLAIN,8));
			this.paint(g2d);
		}
		catch(Exception e)
		{
			System.err.println("Print Err: " + e);
		}
		// Page zero is reported as printed even if painting threw, since the error is only logged.
		return(Printable.PAGE_EXISTS);
	}
}
