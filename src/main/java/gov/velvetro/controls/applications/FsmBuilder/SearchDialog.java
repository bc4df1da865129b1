/*
 * Shows a dialog that searches a fixed block of markup text for a string typed into a field, then
 * refills the text area below with the enclosing elements that contain a hit. The text is fixed at
 * construction: it is either passed in directly or taken from FsmParseDialog.getDisplay for an
 * emulator. Pressing Enter in the field passes that text and the trimmed query to the static
 * search. search collects tag offsets with findText and pairs the i-th opening with the i-th
 * closing to form regions. For each region holding a match, it copies text from the region start
 * to the nearest closing tag at or after its last match, found by closest.
 */
package gov.velvetro.controls.applications.FsmBuilder;

import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmEmulator.FsmParseDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SearchDialog extends JDialog
{
        /**
         * Despite its name, this holds the whole text being searched, not the query; the query is
         * read from the field on each Enter.
         */
        private String searchText = null;
        /**
         * Output area; each search clears and refills it, so setupDialog must build it before any
         * search runs.
         */
        private JTextArea area = null;

        public SearchDialog(String searchText)
        {
                this.searchText = searchText;
                setupDialog();
        }

        public SearchDialog(FsmEmulator fsmEmulator)
        {
                // The emulator is read once here as a String, so later changes to it are not seen
                // by searches in this dialog.
                this.searchText = FsmParseDialog.getDisplay(fsmEmulator);
                setupDialog();
        }

        private void setupDialog()
        {
                JLabel label = new JLabel("Search String");
                // The blank-filled initial text sets the field's width under pack; those spaces
                // stay in what the user types unless removed, and the query is trimmed before
                // searching.
                JTextField field = new JTextField("                                                           ");
                JPanel panel = new JPanel();

                field.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        fieldActionPerformed(e);
                    }
                });

                panel.setLayout(new BorderLayout());
                panel.add(label, BorderLayout.WEST);
                panel.add(field, BorderLayout.EAST);

                area = new JTextArea("");
                JScrollPane scroll = new JScrollPane(area);
                scroll.setPreferredSize(new Dimension(400, 300));

                // Stacks the query row above the scrolling results.
                getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
                getContentPane().add(panel);
                getContentPane().add(scroll);

                pack();
        }

        public void fieldActionPerformed(ActionEvent e)
        {
                JTextField def = (JTextField)e.getSource();
                String searchText = def.getText();
                // Selecting the query lets the next typing replace it.
                def.selectAll();
                // this.searchText is the text to search; the local searchText is the query.
                search(this.searchText, searchText.trim());
        }

        /**
         * Parse through text looking for all occurrences of searchText,
         * and redisplay the complete states that they are in.
         */
        private void search(String text, String searchText)
        {
                search(area,text,searchText);
        }
        /**
         * Parse through text looking for all occurrences of searchText,
         * and repopulate the textarea with the complete states that they are in.
         */
        private static void search(JTextArea area, String text, String searchText)
        {
                int pn = 0;
                int counter = 0;
                int[] ind;
                int[][] loc, exc, pla, tra, ins, ends;

                // Clears earlier output; a blank query, or one with no match, leaves just this
                // single space.
                area.setText(" ");
                if ("".equals(searchText) || searchText.trim().length() == 0)
                {
                return;
                }

                //Determine if this is a petri net
                if (text.indexOf("<PN-") != -1)
                {
                // Any "<PN-" anywhere switches the whole text to the place/transition branch.
                pn = 1;
                }

                //Find all PN-places, PN-transitions, states and closing tags
                pla = new int[2][];
                // Openings are recorded at the '<' and closings just past the tag name, before the
                // '>', so a substring from one to the other covers the element except its final
                // '>'.
                pla[0] = findText(text, "<PN-PLACE",false);
                pla[1] = findText(text, "</PN-PLACE",true);
                tra = new int[2][];
                tra[0] = findText(text, "<PN-TRANSITION",false);
                tra[1] = findText(text, "</PN-TRANSITION",true);
                loc = new int[2][];
                loc[0] = findText(text, "<STATE",false);
                loc[1] = findText(text, "</STATE",true);
                // End offsets at which a displayed state region may be cut.
                exc = new int[4][];
                exc[0] = findText(text, "</TRANSITION",true);
                exc[1] = findText(text, "</ACTION",true);
                exc[2] = findText(text, "</OUTPUT",true);
                exc[3] = findText(text, "</STATE",true);

                //Find all occurrences of searchText
                ind = findText(text,searchText,false);
                // No match: the area keeps only the space set above.
                if (ind.length == 0)
                {
                return;
                }
                if (pn == 1)
                {
                //This is a PN state, since this is locations within locations
                ins = new int[2][];
                // Places come first, then transitions, in both arrays, so index i pairs the i-th
                // opening with the i-th closing only when tags of a kind are balanced and not
                // nested; ins[0] is not sorted, so ins[0][0] is the first place, or the first
                // transition when there are no places.
                ins[0] = new int[(pla[0].length+tra[0].length)];
                ins[1] = new int[(pla[1].length+tra[1].length)];

                //Possible end positions of a displayed region
                ends = new int[5][];
                // Offsets just past "<STATE" are allowed as ends, so a region can also stop where
                // a following state begins.
                ends[0] = findText(text, "<STATE",true);
                ends[1] = exc[0];
                ends[2] = exc[1];
                ends[3] = exc[2];
                ends[4] = exc[3];

                counter=0;
                for (int i=0;i<pla[0].length;i++)
                {
                   ins[0][i+counter] = pla[0][i];
                }
                counter += pla[0].length;
                for (int i=0;i<tra[0].length;i++)
                {
                   ins[0][i+counter] = tra[0][i];
                }
                counter = 0;
                for (int i=0;i<pla[1].length;i++)
                {
                   ins[1][i+counter] = pla[1][i];
                }
                counter = pla[1].length;
                for (int i=0;i<tra[1].length;i++)
                {
                   ins[1][i+counter] = tra[1][i];
                }
                // Appends text from the start up to, not including, the first match when there is
                // no region or that match precedes ins[0][0].
                if (ins[0].length == 0 || ind[0] < ins[0][0])
                {
                   //First instance of searchText is in this PN state,
                   //but not in place or transition, so display the region
                   //before the first place<>
                   area.append(text.substring(0,ind[0]));
                }
                for (int i=0;i<ins[0].length;i++)
                {
                   int activeTrans = 0;
                   int lastText = 0;
                   for (int j=0;j<ind.length;j++)
                   {
                      // Bounds are inclusive; activeTrans becomes 1 once any match falls in the
                      // region, and lastText keeps the largest match offset inside it.
                      int indY = ((ind[j] >= (ins[0][i]))&&(ind[j] <= (ins[1][i])))?1:0;
                      activeTrans=((activeTrans != 0)||(indY != 0))?1:0;
                      lastText = (indY != 0)?Math.max(lastText,ind[j]):lastText;
                   }
                   if (activeTrans != 0)
                   {
                      // Example: a region spanning 100 to 180 with matches at 120 and 150 gives
                      // lastText 150; with ends at 140, 175 and 300, the cut is 175, so text 100
                      // to 175 is shown, followed by a blank line.
                      int trans = closest(lastText, ends);
                      area.append(text.substring(ins[0][i],trans));
                      area.append("\n");
                      area.append("\n");
                   }
                }
                }else
                {
                //This is a regular State
                if (loc[0].length == 0 || ind[0] < loc[0][0])
                {
                   //First occurrence of searchtext appears before first
                   //state
                   area.append(text.substring(0,ind[0]));
                }
                /* This loop draws text for each state with the
                   searchText in it. */
                for (int i=0;i<loc[0].length;i++)
                {
                   int activeTrans = 0;
                   int lastText = 0;
                   for (int j=0;j<ind.length;j++)
                   {
                      // Same containment test as the place/transition branch, here against state
                      // openings and closings.
                      int indY = ((ind[j] >= (loc[0][i]))&&(ind[j] <= (loc[1][i])))?1:0;
                      activeTrans=((activeTrans != 0)||(indY != 0))?1:0;
                      lastText = (indY != 0)?Math.max(lastText,ind[j]):lastText;
                   }
                   if (activeTrans != 0)
                   {
                      // Cuts at the nearest transition, action, output or state close at or after
                      // the last match, so a state may be shown only up to that element rather
                      // than whole.
                      int trans = closest(lastText, exc);
                      area.append(text.substring(loc[0][i],trans));
                      area.append("\n");
                      area.append("\n");
                   }
                }
                }
                return;
        }
        /**
         * Returns the nearest position in exits at or after pos,
         * or pos itself if there is none.
         */
        private static int closest(int pos, int[][] exits)
        {
                int best = pos;
                // -1 marks that no exit has been found yet.
                int bestDist = -1;
                for (int i=0;i<exits.length;i++)
                {
                   for (int j=0;j<exits[i].length;j++)
                   {
                      int dist = exits[i][j] - pos;
                      // An exit exactly at pos counts, with distance 0, and earlier exits are
                      // skipped; for pos 50 and exits {{30,70},{55}}, 30 is skipped, 70 gives 20
                      // and 55 gives 5, so 55 is returned.
                      if (dist >= 0 && (bestDist == -1 || dist < bestDist))
                      {
                         bestDist = dist;
                         best = exits[i][j];
                      }
                   }
                }
                // With no exit at or after pos, the caller's substring ends at the last match
                // itself.
                return best;
        }
        /**
         * Finds all occurrences of <String> searchText in String text.
         * if getEnd==true, then returns character position after last character
         */
        private static int[] findText(String text, String searchText, boolean getEnd)
        {
                // At most 65536 offsets are kept; further occurrences are dropped.
                int[] TmpInts = new int[65536];
                boolean searching = true;
                int fromIndex = -1;
                int maxLoop = TmpInts.length;
                int counter = 0;

                while (searching)
                {
                // Restarting one past the last hit finds overlapping matches, so "aa" in "aaa"
                // gives 0 and 1; fromIndex starts at -1, so the first search begins at 0.
                fromIndex = text.indexOf(searchText,(fromIndex+1));
                if (fromIndex >= 0)
                {
                        TmpInts[counter++] = fromIndex;
                }
                searching = (fromIndex >=0)&&(fromIndex < text.length())&&(counter < maxLoop);
                }
                int[] out = new int[counter];
                for (int i=0;i<counter;i++)
                {
                // Offsets are ascending because the scan only moves forward; with getEnd each is
                // shifted by the pattern length, so "</STATE" found at 40 gives 47.
                out[i] = (getEnd)?(TmpInts[i]+searchText.length()):TmpInts[i];
                }
                return out;
        }
}
