/*
 * Edits the value rows of one selected mode at a time, showing each row as a name field and a
 * description field with buttons to insert after, move up, move down or delete it. The rows edited
 * are the list stored in the shared modeList map, so changes go straight into the configurator's
 * model. Every structural change first copies the text fields back into that list with
 * mapFromWidgets, then rebuilds all widgets with setupPanel. The field and button names carry the
 * row index, which action and mapFromWidgets parse back with indices. The mode shown follows the
 * header combo box and falls back to the first mode when its name disappears.
 */
package gov.velvetro.controls.applications.astamps.modes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class ModeListPanel 
        extends BasePanel
{
    private List<String[]> modeNames;

    private HashMap<String,List<String[]>> modeList;

    /**
     * Name of the mode whose rows are shown; stays null until a mode name exists.
     */
    private String modeName;

    /**
     * The list object held in modeList under modeName, so edits here change the shared map's entry
     * directly.
     */
    private List<String[]> modes;

    public ModeListPanel(List<String[]> modeNames, HashMap<String,List<String[]>> modeList,
            AbstractAction action)
    {
        this.modeNames = modeNames;
        this.modeList = modeList;
        // Button, combo box and text field events from this panel are routed to the local action
        // method.
        this.action = 
            new AbstractAction() { public void actionPerformed(ActionEvent event) { action(event); } };
        // Widgets are looked up here by name; data and mapFromWidgets read the text fields through
        // it.
        map = new HashMap<>();
        font = new Font("SansSerif", Font.BOLD, 10);
        setLayout(new BorderLayout());
        refresh();
    }

    public void refresh()
    {
        // Keeps the current selection while its name is still a mode name and otherwise selects
        // the first one; with no mode names the selection is left as it is.
        if(!modeNames.isEmpty() && !Arrays.asList(modeNames()).contains(modeName))
            modeName = modeNames.get(0)[0];
        setupPanel();
    }

    public void refresh(List<String[]> modeNames, HashMap<String,List<String[]>> modeList)
    {
        this.modeNames = modeNames;
        this.modeList = modeList;
        refresh();
    }

    private void setupPanel() 
    {
        // Returns without rebuilding when no mode is selected or the selected name has no entry in
        // modeList, leaving the previous widgets on screen.
        if(modeName == null || !modeList.containsKey(modeName)) return;
        modes = modeList.get(modeName);

        removeAll();
        // Cleared along with the widgets, so mapFromWidgets never sees fields from an earlier
        // layout whose row indices no longer match modes.
        map.clear();

        // Constraints are valid for all components.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = constraints.HORIZONTAL;
        constraints.weightx = 0;
        constraints.weighty = 0;

        // Header panel with the mode selector.
        JPanel panel = new JPanel();
        JPanel header = new JPanel();
        JPanel body = new JPanel();

        header.setLayout(new GridBagLayout());
        header.add(label("Select Mode", 100, 20, Color.black, Color.black),
            grid(constraints, 0, 1, 0));
        constraints.weightx = 0.5;
        header.add(box("Mode", modeName, modeNames(), "", 700, 20, Color.black, Color.cyan),
            grid(constraints, 1, 7, 0));

        // Body panel with one row per mode.
        body.setLayout(new GridBagLayout());
        int row = 0;
        int w = 20;
        int h = 20;

        constraints.fill = constraints.HORIZONTAL;
        constraints.weightx = 0;
        constraints.weighty = 0;
        // Column headings sit at the same positions as the data fields added below: after one cell
        // for the insert button when there are no rows, and after the four row buttons otherwise.
        if(modes.isEmpty())
        {
            constraints.weightx = 0;
            body.add(label("", w, h, Color.black, Color.black), grid(constraints, 0, 1, row));
            constraints.weightx = 0.5;
            body.add(label("Mode", 10*w, h, Color.black, Color.black),
                grid(constraints, 1, 10, row));
            body.add(label("Description", 10*w, h, Color.black, Color.black),
                grid(constraints, 11, 10, row));
        }
        else
        {
            constraints.weightx = 0;
            body.add(label("", w, h, Color.black, Color.black), grid(constraints, 0, 1, row));
            body.add(label("", w, h, Color.black, Color.black), grid(constraints, 1, 1, row));
            body.add(label("", w, h, Color.black, Color.black), grid(constraints, 2, 1, row));
            body.add(label("", w, h, Color.black, Color.black), grid(constraints, 3, 1, row));
            constraints.weightx = 0.5;
            body.add(label("Mode", 10*w, h, Color.black, Color.black), grid(constraints, 4, 10, row));
            body.add(label("Description", 10*w, h, Color.black, Color.black), grid(constraints, 14, 10, row));
        }
        row++;

        for(int i=0 ; i<modes.size() ; i++, row++)
        {
            String[] data = modes.get(i);
            constraints.weightx = 0;
            // Each name ends with the row index, such as Up:2, which action reads back with
            // indices to find the row.
            body.add(button("Add:" + i, "+", "Insert Row", w, h, Color.black, Color.green), grid(constraints, 0, 1, row));
            body.add(button("Up:" + i, "<", "Shift Up", w, h, Color.black, Color.white), grid(constraints, 1, 1, row));
            body.add(button("Down:" + i, ">", "Shift Down", w, h, Color.black, Color.white), grid(constraints, 2, 1, row));
            body.add(button("Delete:" + i, "x", "Remove Row", w, h, Color.black, Color.red), grid(constraints, 3, 1, row));

            constraints.weightx = 0.5;
            body.add(field("Data:" + i + ":" + 0, data[0], "", 10*w, h, Color.black, Color.cyan), grid(constraints, 4, 10, row));
            body.add(field("Data:" + i + ":" + 1, data[1], "", 10*w, h, Color.black, Color.cyan), grid(constraints, 14, 10, row));
        }

        // With no rows, a single blank entry line is shown; its fields use index -1 so that
        // mapFromWidgets skips them, and the Insert button reads them through data(-1) to create
        // the first row.
        if(modes.isEmpty())
        {
            constraints.weightx = 0;
            body.add(button("Insert:0:0", "+", "Insert Row", w, h, Color.black, Color.green), grid(constraints, 0, 1, row));

            constraints.weightx = 0.5;
            body.add(field("Data:-1:0", " ", "", 10*w, h, Color.black, Color.cyan), grid(constraints, 1, 10, row));
            body.add(field("Data:-1:1", " ", "", 10*w, h, Color.black, Color.cyan), grid(constraints, 11, 10, row));
            row++;
        }

        // Pad bottom of panel with an "expanding" label.
        constraints.weighty = 1.0;
        // Spans the column total of the rows above: 1+10+10 = 21 with no rows, and 4+10+10 = 24
        // otherwise.
        int last = modes.isEmpty() ? 21 : 24;
        body.add(label(" ", last*w, h, Color.black, Color.black), grid(constraints, 0, last, row));

        panel.setLayout(new BorderLayout());
        panel.add(header, BorderLayout.NORTH);
        panel.add(body, BorderLayout.CENTER);
        add(new JScrollPane(panel), BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    private void action(ActionEvent event)
    {
        Object object = event.getSource();
        if(object instanceof JComboBox)
        {
            JComboBox box = (JComboBox)object;
            if(box.getName().startsWith("Mode"))
            {
                // Stores the shown mode's edits before switching, because setupPanel discards the
                // fields that hold them.
                mapFromWidgets();
                modeName = (String)box.getSelectedItem();
                setupPanel();
            }
        }
        else if(object instanceof JButton) 
        {
            String name = ((JButton)object).getName();
            int[] indx = indices(name, ":");
            if(name.startsWith("Insert"))
            {
                // modes is empty here, so the row built from the blank entry fields becomes row 0.
                modes.add(data(-1));
                setupPanel();
            }
            else if(name.startsWith("Add"))
            {
                // Edits are stored while the field names still match the current row indices; once
                // the list shifts, the same names would point to different rows. The new blank row
                // goes directly below row i.
                mapFromWidgets();
                modes.add(indx[0]+1, new String[] { "", "" });
                setupPanel();
            }
            else if(name.startsWith("Delete"))
            {
                mapFromWidgets();
                modes.remove(indx[0]);
                setupPanel();
            }
            else if(name.startsWith("Up"))
            {
                // Moving row 0 up or the last row down does nothing, so the swap never indexes
                // outside the list.
                if(indx[0] > 0)
                {
                    mapFromWidgets();
                    // Swaps the two rows by writing each into the other's position; the Down
                    // branch does the same with the following row.
                    String[] data[] = { modes.get(indx[0]-1), modes.get(indx[0]) };
                    modes.set(indx[0]-1, data[1]);
                    modes.set(indx[0], data[0]);
                    setupPanel();
                }
            }
            else if(name.startsWith("Down"))
            {
                if(indx[0] < modes.size()-1)
                {
                    mapFromWidgets();
                    String[] data[] = { modes.get(indx[0]+1), modes.get(indx[0]) };
                    modes.set(indx[0]+1, data[1]);
                    modes.set(indx[0], data[0]);
                    setupPanel();
                }
            }
        }
        else if(object instanceof JTextField)
            mapFromWidgets();
    }

    private String[] modeNames()
    {
        String[] names = new String[modeNames.size()];
        for(int i=0 ; i<names.length ; i++)
            names[i] = modeNames.get(i)[0];
        return(names);
    }

    /**
     * Returns row k's name and description, trimmed; if map holds no field for k, the getText call
     * fails with a NullPointerException.
     */
    private String[] data(int k) 
    {
        return(new String[] {
            ((JTextField)map.get("Data:" + k + ":0")).getText().trim(),
            ((JTextField)map.get("Data:" + k + ":1")).getText().trim() });
    }

    public void mapFromWidgets()
    {
        for(String name : map.keySet())
        {
            int[] indx = indices(name, ":");
            // Both Data keys of a row write the same pair, so each row is stored twice with equal
            // values; the -1 entry fields are skipped because they have no row in modes.
            if(name.startsWith("Data") && indx[0] >= 0)
                modes.set(indx[0], data(indx[0]));
        }
    }
}
