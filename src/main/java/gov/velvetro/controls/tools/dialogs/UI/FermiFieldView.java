package gov.velvetro.controls.tools.dialogs.UI;

import gov.velvetro.controls.tools.dialogs.FermiJTextField;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.FieldView;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;

/**
 * A class to represent a view of a single line of text.  This
 * has a variation in font/color available.  It can be single
 * line only, but can scroll within the field.
 */
public class FermiFieldView extends FieldView
{
	/**
	 * Constructor. 
	 */
	public FermiFieldView( Element elem )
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
		// Only a FermiJTextField over a DefaultStyledDocument carries per-character colors;
		// anything else is drawn by the single-color superclass path.
		if ( ! (getContainer() instanceof FermiJTextField) ) {
			return super.drawUnselectedText( g, x, y, p0, p1 );
		}
		Document doc = getDocument();
		if ( ! (doc instanceof DefaultStyledDocument) ) {
			return super.drawUnselectedText( g, x, y, p0, p1 );
		}
		
		DefaultStyledDocument document = (DefaultStyledDocument)doc;
		int i = p0;
		// These are placeholders only; the first character of every run replaces both colors
		// before anything is drawn.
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
				
				// The first character of a run is always taken, so each outer pass moves i forward
				// by at least one and the loop ends at p1.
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
			
			// The run's document offset is passed so tabs expand from the line's real position.
			// The returned x starts the next run, so runs are drawn end to end.
			doc.getText(start, howMany, segment);
		    x = Utilities.drawTabbedText(segment, x, y, g, this, start);
		} // outer-while

	    return x;
	}

	private Segment segment = new Segment();
}
