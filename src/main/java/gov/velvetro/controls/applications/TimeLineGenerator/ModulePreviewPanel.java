/*
 * Builds a colour-coded line of text that describes one module's entries and adds it to this panel
 * in a black-background text pane. The constructor fetches a flat array holding six values per
 * entry, plus a parallel array of times, from RuleEngine. It orders the entries by ascending time
 * and turns each one into pairs of text and style name. addStylesToDocument first registers those
 * styles by name on the pane's document, and then every pair is appended in order.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class ModulePreviewPanel extends GenericPanel
{
    public ModulePreviewPanel(ModuleDisplay md)
    {
        setupPane(md);
    }

    private void setupPane(ModuleDisplay md)
    {
        JTextPane pane = new JTextPane();
        StyledDocument doc = pane.getStyledDocument();
        // Entry n occupies mod[6n] to mod[6n+5], and slot 2 is never read here. mod must hold at
        // least times.length entries, or the indexing below throws.
        double[] mod = RuleEngine.getModuleElements(md.getElement());
        double[] times = RuleEngine.getModuleTimes(md.getElement());
        // seq[i] is the index of the i-th earliest entry, so the loop visits entries in time order
        // without reordering mod or times.
        int[] seq = order(times);
        String[] atts = getAttributes(md);
        // Each element is a two-string array holding the text to insert and the name of a style;
        // the name must match one registered in addStylesToDocument for that colour to apply.
        Vector data = new Vector();
        pane.setBackground(Color.black);
        // The bracketed header appears only when getAttributes returns at least one value; with
        // its single spec it returns exactly one.
        if(atts.length > 0)
        {
            data.add(new String[] {"MOD", "Cyan"});
            data.add(new String[] {" [ ", "White"});
            data.add(new String[] {atts[0], "Green"});
            data.add(new String[] {" ] ", "White"});
        }
        for(int i=0 ; i<times.length ; i++)
        {
            int n = seq[i];
            int op = (int)mod[6*n+0];
            // list holds slot 1 in uppercase hex, slot 3 padded to two digits, the time padded to
            // three digits, slot 4 formatted by display15hz, and slot 5 truncated to int. For
            // example, slot 1 = 255 gives "FF", slot 3 = 7 gives "07" and time 42.9 gives "042".
            String[] list = {
                "" + Integer.toHexString((int)mod[6*n+1]).toUpperCase()
                , "" + dig((int)mod[6*n+3],2)
                , "" + dig((int)times[n],3)
                , "" + RuleEngine.display15hz(mod[6*n+4]/(double)1,2)
                , "" + (int)mod[6*n+5]
            };
            data.add(new String[] {" | ", "White"});
            data.add(new String[] {list[2], "Cyan"});
            data.add(new String[] {" ) ", "White"});
            data.add(new String[] {"$", "White"});
            data.add(new String[] {list[0], "Green"});
            data.add(new String[] {":", "White"});
            data.add(new String[] {list[1], "Yellow"});
            data.add(new String[] {" [ ", "White"});
            // When the code in slot 0 is below 3, the bracket shows "x" followed by slot 5;
            // otherwise it shows the two-digit slot 3 value.
            data.add(new String[] {op<3?"x":"", "White"});
            data.add(new String[] {list[op<3?4:3], "Green"});
            data.add(new String[] {" ] ", "White"});
        }
        // The styles must exist before insertion, because getStyle looks them up by name on this
        // document.
        addStylesToDocument(doc);
        // Clears any earlier content so the document holds only this module's text; a failure here
        // is ignored.
        try { doc.remove(0,doc.getLength()); } catch(Exception e1) { }
        for(int i=0 ; i<data.size() ; i++)
        {
            try
            {
                String[] l = (String[])data.get(i);
                // Appending at the current length keeps the segments in list order; a segment that
                // fails is printed and skipped, so the rest still render.
                doc.insertString(doc.getLength(), l[0], doc.getStyle(l[1]));
            }
            catch(Exception e2) { System.out.println(i + " : " + e2); }
        }
        this.add(pane);
    }

    // Indices of the entries sorted by ascending time
    private int[] order(double[] time)
    {
        // Exchange sort on an index array: each position i is compared with every later one, and
        // the two indices are swapped when the later time is smaller, so time itself is never
        // changed. For times {5,2,9} the first pass swaps to {1,0,2} and nothing else moves. Empty
        // or one-element input returns the identity order.
        int[] seq = new int[time.length];
        for(int n=0 ; n<seq.length ; n++) { seq[n]=n; }
        for(int i=0 ; i<time.length-1 ; i++)
        {
            for(int j=i+1 ; j<time.length ; j++)
            {
                double ti = time[seq[i]];
                double tj = time[seq[j]];
                if(ti > tj)
                {
                    int a = seq[i];
                    int b = seq[j];
                    seq[i]=b;
                    seq[j]=a;
                }
            }
        }
        return seq;
    }

    private String dig(int v, int n)
    {
        // Left-pads the decimal form of v with zeros to at least n characters, so dig(5,3) is
        // "005"; a longer value such as dig(1234,3) comes back unchanged.
        String vs = "" + v;
        if(vs.length() < n) vs = nzero(n-vs.length())+vs;
        return vs;
    }

    private String nzero(int n)
    {
        // Zero or a negative n gives an empty string.
        String rst = "";
        for(int i=0 ; i<n ; i++) { rst +="0"; }
        return rst;
    }

    private String[] getAttributes(ModuleDisplay md)
    {
        // Each spec is "rule:source". A source of "1" reads the rule from md.getFixed() and any
        // other source reads it from md.getTunable(); the rule's value is then turned into a
        // string.
        String[] am = {"129:1"};
        String[] atv = new String[am.length];
        for(int i=0 ; i<atv.length ; i++)
        {
            String[] aa = am[i].split(":");
            atv[i] = "" + RuleEngine.getRule(Integer.parseInt(aa[0]),
                aa[1].equals("1")?md.getFixed():md.getTunable()).getValue();
        }
        return atv;
    }
    
    // Define some styles
    
    protected static void addStylesToDocument(StyledDocument doc) 
    {
        // Regular inherits from the shared default style, so setting the font family on def
        // afterwards still reaches Regular and every style derived from it through the parent
        // chain.
        Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
        Style regular = doc.addStyle("Regular", def);
        StyleConstants.setFontFamily(def, "SansSerif");
        // Every colour style below derives from Regular and is bold; each call to addStyle with a
        // new name replaces the variable s, not the style already stored in the document.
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
