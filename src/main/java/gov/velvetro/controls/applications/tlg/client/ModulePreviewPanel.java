/*
 * Shows one module as a coloured, read-only line of text. It reads the module's element and time
 * buffers from RuleEngine and orders the elements by time. Each element becomes a run of {text,
 * style name} segments. These are written into a JTextPane on a black background. The pane's
 * document must get its named styles from addStylesToDocument before any segment is inserted,
 * because each insert looks its style up by name.
 */
package gov.velvetro.controls.applications.tlg.client;

import gov.velvetro.controls.applications.tlg.server.ModuleDisplay;
import gov.velvetro.controls.applications.tlg.server.RuleEngine;

import java.awt.Color;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

@SuppressWarnings({"unused", "CallToPrintStackTrace", "UseOfSystemOutOrSystemErr", "UnnecessaryInitCause", "SameParameterValue", "FieldCanBeLocal"})
public class ModulePreviewPanel extends GenericPanel
{
	public ModulePreviewPanel(ModuleDisplay module)
	{
		setupPane(module);
	}
	
	private void setupPane(ModuleDisplay module)
	{
		JTextPane pane = new JTextPane();
		StyledDocument styledDocument = pane.getStyledDocument();
		
		// eBuffer holds six doubles per element, and element k starts at 6 * k: slot 0 is the
		// type, 1 the code, 3 the ms, 4 the duration and 5 the flags.
		double[] eBuffer = RuleEngine.getModuleElements(module.getElement());
		double[] tBuffer = RuleEngine.getModuleTimes(module.getElement());
		// map[i] is the index of the i-th earliest element, so rows print in ascending time order
		// while the buffers themselves are left as they are.
		int[] map = order(tBuffer);
		
		String id = "MOD";
		
		String[] extras = getAttributes(module);
		// Each entry is a String[] {text, styleName}, and the style name must be one registered in
		// addStylesToDocument.
		List segments = new LinkedList();

		pane.setBackground(Color.black);

		// getAttributes returns one value per entry in its fixed list, so the header prints
		// whenever that list is non-empty.
		if (extras.length > 0)
		{
			segments.add(new String[] {id, "Cyan"});
			segments.add(new String[] {" [ ", "White"});
			segments.add(new String[] {extras[0], "Green"});
			segments.add(new String[] {" ] ", "White"});
		}
		
		for (int i=0; i<tBuffer.length; i++)
		{
			int k = map[i];
			
			// The type decides which field goes inside the brackets further down.
			int type = (int)eBuffer[6 * k + 0];
			
			// As an example, code 171, ms 7 and ticks 42 become "AB", "07" and "042", because the
			// code is upper-case hex and dig zero-pads the other two to 2 and 3 characters.
			String[] values = new String[]
			{						
				"" + Integer.toHexString((int)eBuffer[6 * k + 1]).toUpperCase(),						 					// code
				"" + dig((int)eBuffer[6 * k + 3], 2),									// ms
				"" + dig((int)tBuffer[k], 3),											// ticks
				"" + RuleEngine.display15hz(eBuffer[6 * k + 4] / 1.0, 2),				// duration			
				"" + (int)eBuffer[6 * k + 5]											// flags
			};
			
			segments.add(new String[] {" | ", "White"});

			segments.add(new String[] {values[2], "Cyan"});
			segments.add(new String[] {" ) ", "White"}); 

			segments.add(new String[] {"$", "White"});
			segments.add(new String[] {values[0], "Green"});
			segments.add(new String[] {":", "White"});
			segments.add(new String[] {values[1], "Yellow"});
			segments.add(new String[] {" [ ", "White"});
			// Types below 3 show "x" followed by the flags, and other types show the duration; for
			// example, type 1 with flags 4 prints " [ x4 ] ".
			segments.add(new String[] {(type < 3 ? "x" : ""), "White"});
			segments.add(new String[] {values[type < 3 ? 4 : 3], "Green"});
			segments.add(new String[] {" ] ", "White"});
		}
		
		// The styles must exist before the inserts below, which look them up by name.
		addStylesToDocument(styledDocument);
		
		try
		{
			// Clears any earlier content, and a failure here is ignored.
			styledDocument.remove(0, styledDocument.getLength());
		}
		catch (Exception e) {}
		
		for (int i=0; i<segments.size(); i++)
		{
			try
			{
				String[] segment = (String[])segments.get(i);
				// Each segment is appended at the current end, so the text keeps the list order; a
				// failing segment is printed with its index and the loop goes on.
				styledDocument.insertString(styledDocument.getLength(), segment[0], styledDocument.getStyle(segment[1]));
			}
			catch (Exception e) {System.out.println(i + " : " + e);}
		}
		
		add(pane);
	}	
			
	// Exchange sort over indices, with O(n^2) comparisons; for times {5, 2, 9} the first pass
	// swaps indices 0 and 1, giving {1, 0, 2}.
	private int[] order(double[] times)
	{
		int[] order = new int[times.length];
		
		for (int k=0; k<order.length; k++)
		{
			order[k] = k;
		}
		
		for (int i=0; i<(times.length - 1); i++)
		{
			for (int k=(i + 1); k<times.length; k++)
			{
				if (times[order[i]] > times[order[k]])
				{
					int tag = order[i];
					order[i] = order[k];
					order[k] = tag;
				}
			}
		}
		
		return order;
	}
	
	// Left-pads with zeros to at least dig characters, so 7 with dig 3 gives "007", while a value
	// that is already long enough comes back unchanged.
	private String dig(int val, int dig)
	{
		String value = "" + val;
		if (value.length() < dig) return (nzero(dig - value.length()) + value);	
		else return value;
	}
	
	private String nzero(int n)
	{
		String value = "";
		
		for (int i=0; i<n; i++)
		{
			value += "0";	
		}
		
		return value;				
	}	
	
	// Each entry reads "rule:set", where set "1" picks the module's fixed values and anything else
	// its tunable ones; "129:1" reads rule 129 from the fixed set.
	private String[] getAttributes(ModuleDisplay target)
	{
		String[] list = new String[] {"129:1"};
		String[] values = new String[list.length];
		
		for (int i=0; i<values.length; i++)
		{
			String[] values2 = list[i].split(":");
			values[i] = "" + RuleEngine.getRule(Integer.parseInt(values2[0]), (values2[1].equals("1")) ? target.getFixed() : target.getTunable()).getValue();			
		}
		
		return values;
	}
	
    // Every colour style inherits from "Regular", which inherits from the context's default style,
    // so the SansSerif family set on that default style reaches all of them.
    protected static void addStylesToDocument(StyledDocument doc)
    {
		Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);

		Style regular = doc.addStyle("Regular", def);
		StyleConstants.setFontFamily(def, "SansSerif");

		Style s = doc.addStyle("Bold", regular);
		StyleConstants.setBold(s, true);

		s = doc.addStyle("Italics", regular);
		StyleConstants.setItalic(s, true);
		StyleConstants.setBold(s, true);
		StyleConstants.setForeground(s, Color.green);

		s = doc.addStyle("Magenta", regular);
		StyleConstants.setBold(s, true);
		StyleConstants.setForeground(s, Color.magenta);
		
		s = doc.addStyle("Red", regular);
		StyleConstants.setBold(s, true);
		StyleConstants.setForeground(s, Color.red);

		s = doc.addStyle("White", regular);
		StyleConstants.setBold(s, true);
		StyleConstants.setForeground(s, Color.white);
		
		s = doc.addStyle("Green", regular);
		StyleConstants.setBold(s, true);
		StyleConstants.setForeground(s, Color.green);
		
		s = doc.addStyle("Cyan", regular);
		StyleConstants.setBold(s, true);
		StyleConstants.setForeground(s, Color.cyan);
		
		s = doc.addStyle("Yellow", regular);
		StyleConstants.setBold(s, true);
		StyleConstants.setForeground(s, Color.yellow);
    }	
}
