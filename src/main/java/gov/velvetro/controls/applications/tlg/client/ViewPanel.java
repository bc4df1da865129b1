/*
 * Grid of radio-button rows that edits entries 1 to 6 of the shared view array. On OK it turns the
 * selections into one of 24 rows of display metrics and writes that row to view[16..19]. Each
 * row's buttons are created under the prefix "View:" + row + ":" and read back from map by that
 * prefix plus the option index. Both buttons report "CloseView:" plus their name to the global
 * action.
 */
package gov.velvetro.controls.applications.tlg.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ViewPanel extends GenericPanel {
    /**
     * Each row is a label followed by its options. Row i is stored 1-based in view[i + 1], so the
     * six rows cover view[1] to view[6].
     */
    private static String[][] TEXT = {
            { "Timeline View", "Modules", "Machines" },
            { "Display View", "Arrow", "Text" },
            { "Event View", "Event", "Event:State" },
            { "FE Event View", "None", "All" },
            { "NTF Request", "Default", "On", "Off" },
            { "Display Size", "Small", "Medium", "Large" }
        };
    // Display metrics, indexed by the view state computed in saveView()
    private static int[][] VIEW = {
            { 4, 12, 14, 14 },
            { 8, 16, 14, 16 },
            { 12, 18, 14, 18 },
            { 4, 12, 14, 14 },
            { 8, 16, 14, 16 },
            { 12, 18, 14, 18 },
            { 4, 12, 14, 14 },
            { 4, 12, 16, 16 },
            { 4, 12, 18, 18 },
            { 4, 12, 28, 14 },
            { 4, 12, 36, 16 },
            { 4, 12, 40, 18 },
            { 4, 12, 14, 14 },
            { 8, 16, 14, 16 },
            { 12, 18, 14, 18 },
            { 4, 12, 14, 14 },
            { 8, 16, 14, 16 },
            { 12, 18, 14, 18 },
            { 4, 12, 12, 14 },
            { 4, 12, 16, 16 },
            { 4, 12, 18, 18 },
            { 4, 12, 28, 14 },
            { 4, 12, 36, 16 },
            { 4, 12, 40, 18 }
        };
    private int[] view = null;

    public ViewPanel(int[] view, AbstractAction global) {
        this.view = view;
        this.global = global;
        setupPanel();
    }

    private void setupPanel() {
        setLayout(new GridLayout(0, 1));

        map = new HashMap();
        font = new Font("SansSerif", Font.BOLD, 10);
        action = new AbstractAction() {

                public void actionPerformed(ActionEvent e) {
                    action(e);
                }
            };

        for (int i = 0; i < TEXT.length; i++) {
            JPanel panel = new JPanel();
            String[] str = new String[TEXT[i].length - 1];
            for (int j = 0; j < str.length; j++) {
                str[j] = TEXT[i][j + 1];
            }

            JRadioButton[] radio = radio("View:" + i + ":", null, str, null,
                    100, 20);

            panel.setBackground(Color.black);
            panel.add(label(TEXT[i][0], 100, 20, Color.white, Color.black));

            for (int j = 0; j < radio.length; j++) {
                // Selects the button whose 1-based position matches the stored value; a stored 0
                // or an out-of-range value leaves none selected.
                radio[j].setSelected(view[i + 1] == (j + 1));
                panel.add(radio[j]);
            }

            // Two-option rows get an empty filler label, so they hold as many cells as the
            // three-option rows.
            if (radio.length < 3) {
                panel.add(label("", 100, 20));
            }

            add(panel);
        }

        JPanel panel = new JPanel();
        panel.setBackground(Color.black);
        panel.add(button("Cancel", "Cancel", 200, 20));
        panel.add(button("OK", "OK", 200, 20));
        add(panel);
    }

    private void action(ActionEvent e) {
        Object so = e.getSource();

        if (so instanceof JButton) {
            String s = ((JButton) so).getName();

            /* Save Information */
            if (s.startsWith("OK")) {
                // Cancel skips saving, so the view array keeps its earlier values, but it still
                // closes the panel.
                saveView();
            }

            global("CloseView:" + s);
        }
    }

    private void saveView() {
        // Update Selections
        for (int i = 0; i < TEXT.length; i++) {
            for (int j = 0; j < (TEXT[i].length - 1); j++) {
                if (((JRadioButton) map.get("View:" + i + ":" + j)).isSelected()) {
                    // A row's value is overwritten only when one of its buttons is selected; if
                    // none is, the old value stays.
                    view[i + 1] = j + 1;
                }
            }
        }

        // Determine ViewState
        int iState = (3 * ((4 * (view[1] - 1)) + (2 * (view[2] - 1)) +
            view[3] - 1)) + view[6] - 1;

        // Commit ViewState
        for (int i = 0; i < 4; i++) {
            // iState weighs view[1] by 12, view[2] by 6, view[3] by 3 and view[6] by 1; view[4]
            // and view[5] play no part. With view[1..3] in 1..2 and view[6] in 1..3, it spans
            // 0..23, one value per VIEW row. Example: selections 2, 2, 1 with size 2 give 3 * (4 +
            // 2 + 0) + 1 = 19, whose row 4, 12, 16, 16 matches the defaults Viewer starts with.
            view[16 + i] = VIEW[iState][i];
        }
    }
}
