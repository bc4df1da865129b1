package gov.velvetro.controls.tools.dialogs.UI;

import gov.velvetro.controls.tools.dialogs.FermiJTextArea;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.WrappedPlainView;

/**
 * A class to represent a view of text with wrapped lines.  This
 * has a variation in font/color available.
 */
public class FermiWrappedPlainView extends WrappedPlainView
{
	/**
	 * Constructor. 
	 */
	public FermiWrappedPlainView( Element elem )
	{
		// Defaults to breaking at characters rather than at word boundaries.
		this( elem, false );
	}

	/**
	 * Constructor. 
	 */
	public FermiWrappedPlainView( Element elem, boolean wordWrap )
	{
		super( elem, wordWrap );
	}

	/**
	 * Since this is drawing by hand, it must render tabs specially.
	 * Like the superclass, this is done by following the tab calculations.
	 * It greedily draws strings that have common background and foreground attributes.
	 */
	protected int drawUnselectedText( Graphics g, int x, int y, int p0, int p1 )
	throws BadLocationException
	{
		// Only a FermiJTextArea over a DefaultStyledDocument is drawn run by run; every other case
		// uses the superclass.
		if ( ! (getContainer() instanceof FermiJTextArea) ) {
			return super.drawUnselectedText( g, x, y, p0, p1 );
		}
		Document doc = getDocument();
		if ( ! (doc instanceof DefaultStyledDocument) ) {
			return super.drawUnselectedText( g, x, y, p0, p1 );
		}
		
		DefaultStyledDocument document = (DefaultStyledDocument)doc;
		int i = p0;
		// These are placeholder colors, overwritten by the first character of each run.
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
				
				// The first character is always taken, so i advances every pass and the scan
				// cannot stall before p1.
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
			
			// The run's start offset lets tabs expand from their true place in the line, and x
			// advances so runs sit end to end.
			doc.getText(start, howMany, segment);
		    x = Utilities.drawTabbedText(segment, x, y, g, this, start);
		} // outer-while

	    return x;
	}

	private Segment segment = new Segment();
}
