package gov.velvetro.controls.tools.dialogs.UI;

import gov.velvetro.controls.tools.dialogs.FermiJTextArea;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;

/**
 * A class to represent a view of plain text.  This
 * has a variation in font/color available.
 */
public class FermiPlainView extends PlainView
{
	/**
	 * Constructor. 
	 */
	public FermiPlainView( Element elem )
	{
		super( elem );
	}

	/**
	 * Since this is drawing by hand, it must render tabs specially.
	 * Like the superclass, this is done by following the tab calculations.
	 * It greedily draws strings that have common background and foreground attributes.
	 */
	protected int drawUnselectedText( Graphics g, int x, int y, int p0, int p1 )
	throws BadLocationException
	{
		// Falls back to the superclass unless the container is a FermiJTextArea with a
		// DefaultStyledDocument, the only pairing that holds per-character colors.
		if ( ! (getContainer() instanceof FermiJTextArea) ) {
			return super.drawUnselectedText( g, x, y, p0, p1 );
		}
		Document doc = getDocument();
		if ( ! (doc instanceof DefaultStyledDocument) ) {
			return super.drawUnselectedText( g, x, y, p0, p1 );
		}
		
		DefaultStyledDocument document = (DefaultStyledDocument)doc;
		int i = p0;
		// These are placeholders; each run's first character sets both before drawing.
		Color curColor = Color.red;
		Color curBackground = Color.red;
		while ( i < p1 ) {
			// we need to process one draw per loop.  Scan ahead and find all
			// contiguous characters with the same foreground and background.
			int start = i;
			int howMany = 0;
			boolean cont = true;
			while ( ( cont ) && ( i < p1 ) ) {
				Element elem = document.getCharacterElement(i);
				AttributeSet attr = elem.getAttributes();
				Color fore = document.getForeground(attr);
				Color back = document.getBackground(attr);
				
				// The first character always joins the run, so every outer pass advances i and the
				// loop stops at p1.
				if ( howMany <= 0 ) {
					curColor = fore;
					curBackground = back;
					howMany++;
					i++;
				}
				else if ( fore.equals(curColor) && back.equals(curBackground) == true ) {
					i++;
					howMany++;
				}
				else {
					// we need to stop; we have a color change
					cont = false;
				}

			} // inner-while
			
			// do the draw
			g.setColor(curColor);
			
			// The run's start offset keeps tab stops aligned to the whole line, and x carries over
			// so the next run starts where this one ended.
			doc.getText(start, howMany, segment);
		    x = Utilities.drawTabbedText(segment, x, y, g, this, start);
		} // one color range
	    return x;
	}

	private Segment segment = new Segment();
}
