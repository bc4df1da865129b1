/*
 * Swing frame for editing an MPS mapping kept in one shared Repository, with seven tabs for
 * status, the mapping, beamline channels, beam inhibit devices, modes, configurations and channel
 * types. Each panel builds a fresh JTable from repository lists in setupTable, and its save path
 * writes the edited cells back to those lists by row index. After that, the frame's refresh
 * rebuilds every tab so the views stay in step. Insert and Delete buttons are stored as JButton
 * cell values: MyTableButtonRenderer paints them and MyTableButtonMouseListener turns a click into
 * doClick. The repository must be initialized before any panel is built, because every panel
 * constructor reads it.
 */
package gov.velvetro.controls.applications.pip2mps;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Top-level window that owns the repository and the seven tab panels. It implements Refresh so it
 * can rebuild tables, log status lines and show message dialogs; the repository is handed this
 * frame when it is created.
 */
public class MpsStateConfiguration extends JControlsFrame implements Refresh
{
    /**
     * Entry point: ApplicationManager.init gets the arguments before the frame exists, so the
     * framework is set up before the constructor loads the repository.
     */
    public static void main(String[] args)
    {
        // Runs first so that anything the framework prepares from the arguments is ready when the
        // repository is initialized.
        ApplicationManager.init(args);
        new MpsStateConfiguration().setVisible(true);
    }

    /**
     * Single data store shared by every panel; the panels read and change its lists directly and
     * never keep their own copies between rebuilds.
     */
    private final Repository repository = new Repository(this);
    /**
     * The panel fields are final and assigned in the constructor; refresh and status reach them by
     * name, so they must all be set before either callback can run.
     */
    private final MappingPanel panelA;
    private final BeamlinePanel panelB;
    private final ActuatorsPanel panelC;
    private final StatesPanel panelD;
    private final ConfigurationsPanel panelE;
    private final TypesPanel panelF;
    private final StatusPanel panelG;
    /**
     * Alias of this frame, used by the resize listener to read the current window size.
     */
    private JFrame frame;

    /**
     * One font shared by every label, button, combo, table and text area, so all tabs show the
     * same type size.
     */
    private Font font = new Font("Serif", Font.PLAIN, 16);
    private JTabbedPane pane;

    /**
     * The order of steps matters here: the repository is initialized first, then panels are built
     * (they read the repository), then tabs are added, and only then is startUp queued.
     */
    public MpsStateConfiguration()
    {
        this.frame = this;
        // Must run before any panel constructor, because those constructors call getActuatorNames,
        // getStates, getBeamline and similar to fill their tables and combos.
        this.repository.init();

        // Each panel builds its first table inside its constructor, so it needs repository data
        // that init has already loaded.
        this.panelA = new MappingPanel(this);
        this.panelB = new BeamlinePanel(this);
        this.panelC = new ActuatorsPanel(this);
        this.panelD = new StatesPanel(this);
        this.panelE = new ConfigurationsPanel(this);
        this.panelF = new TypesPanel(this);
        this.panelG = new StatusPanel(this);

        // Tabs appear in the order added, so Status is the leftmost and is the tab shown first.
        this.pane = new JTabbedPane();
        this.pane.addTab("Status", null, panelG, "Status");
        this.pane.addTab("Mapping", null, panelA, "Mapping");
        this.pane.addTab("Beamline", null, panelB, "Beamline");
        this.pane.addTab("Beam Inhibit Devices", null, panelC, "Beam Inhibit Devices");
        this.pane.addTab("Modes", null, panelD, "Modes");
        this.pane.addTab("Configurations", null, panelE, "Configurations");
        this.pane.addTab("Channel Type", null, panelF, "Channel Type");

        // Applies the shared font to the tab titles only; the panels set the font on their own
        // components.
        this.pane.setFont(this.font);

        setTitle("MPS Configurations");
        getContentPane().add(this.pane);
        setDefaultCloseOperation(JControlsFrame.DISPOSE_ON_CLOSE);
        // pack sizes the window from the panels' preferred sizes, for example the 800 by 600 that
        // MappingPanel asks for.
        pack();

        // Only resize events matter; the other three callbacks are required by ComponentListener
        // and left empty.
        addComponentListener(new ComponentListener()
        {
            @Override
            public void componentResized(ComponentEvent e)
            {
                // The tab pane's preferred size follows the window less fixed margins. For
                // example, a 900 by 700 frame gives a pane preference of 850 by 570.
                MpsStateConfiguration.this.pane.setPreferredSize(new Dimension(MpsStateConfiguration.this.frame.getWidth() - 50, MpsStateConfiguration.this.frame.getHeight() - 130));
            }

            @Override public void componentMoved(ComponentEvent e) {}
            @Override public void componentShown(ComponentEvent e) {}
            @Override public void componentHidden(ComponentEvent e) {}
        });

        // startUp is queued on the event dispatch thread after all panel fields are assigned, so
        // any refresh or status call it triggers finds the panels in place.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                MpsStateConfiguration.this.repository.startUp();
            }
        });
    }

    /**
     * Rebuilds every tab from the current repository contents. MappingPanel's no-argument
     * setupTable also refills its three combos, and StatusPanel rereads the last analysis.
     */
    @Override
    public void refresh()
    {
        this.panelA.setupTable();
        this.panelB.setupTable();
        this.panelC.setupTable();
        this.panelD.setupTable();
        this.panelE.setupTable();
        this.panelF.setupTable();
        this.panelG.setupTable();
    }

    /**
     * Appends one time-stamped line to the text areas of both the Mapping tab and the Status tab,
     * so each log shows the same history.
     */
    @Override
    public void status(String ss)
    {
        // A newline is added before the entry only if the Mapping area already has text, so the
        // first entry has no blank line before it. The same prefix is used for the Status area
        // too.
        String newln = this.panelA.getArea().getText().isEmpty() ? "" : "\n";
        // Short locale date and time, joined to the message with " ) ".
        String time = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date());
        this.panelA.getArea().append(newln + time + " ) " + ss);
        this.panelG.getArea().append(newln + time + " ) " + ss);
    }

    /**
     * Shows a modal message dialog centred on this frame.
     */
    @Override
    public void popup(String ss)
    {
        JOptionPane.showMessageDialog(this, ss);
    }


    /**
     * Read-only view of the repository's last analysis. The top shows machine mode and
     * configuration, flagged red or green, and below them one text field per further analysis
     * line.
     */
    public class StatusPanel extends JPanel
    {
        private MpsStateConfiguration parent;
        /**
         * Start-up text only; setupTable overwrites both fields from the analysis.
         */
        private JTextField modeField = new JTextField("BEAM OFF");
        private JTextField confField = new JTextField("LEBT");
        /**
         * One-column grid that setupTable empties and refills, so it holds as many rows as the
         * analysis has lines after the first.
         */
        private JPanel center = new JPanel(new GridLayout(0, 1));
        private JTextArea area = new JTextArea();

        public StatusPanel(MpsStateConfiguration parent)
        {
            this.parent = parent;
            setLayout(new BorderLayout());

            // Main State
            JPanel panel = new JPanel(new GridLayout(0, 2));
            JLabel mode = new JLabel("Machine Mode");
            mode.setFont(MpsStateConfiguration.this.font);
            panel.add(mode);
            modeField.setFont(MpsStateConfiguration.this.font);
            panel.add(modeField);

            JLabel configuration = new JLabel("Machine Configuration");
            configuration.setFont(MpsStateConfiguration.this.font);
            panel.add(configuration);
            confField.setFont(MpsStateConfiguration.this.font);
            panel.add(confField);

            JLabel fill = new JLabel("");
            panel.add(fill);

            // Asks the repository to recompute its analysis; the panel itself changes only when
            // setupTable runs again.
            JButton b11 = new JButton("Refresh");
            b11.addActionListener(new ActionListener() { @Override public void actionPerformed(ActionEvent e) { refresh(); }});
            b11.setFont(MpsStateConfiguration.this.font);
            panel.add(b11);

            // The analysis rows scroll inside an 800 by 400 view, with the 800 by 60 status log
            // area below them.
            JScrollPane scroll = new JScrollPane(this.center);
            scroll.setPreferredSize(new Dimension(800, 400));
            this.area.setFont(MpsStateConfiguration.this.font);
            JScrollPane areaPane = new JScrollPane(this.area);
            areaPane.setPreferredSize(new Dimension(800, 60));

            add(panel, BorderLayout.NORTH);
            add(BorderLayout.CENTER, scroll);
            add(BorderLayout.SOUTH, areaPane);
        }

        public JTextArea getArea()
        {
            return this.area;
        }

        /**
         * analysis[0] must hold at least two fields separated by ':'; the first is the mode and
         * the second the configuration. Any further array entries become the list rows.
         */
        public void setupTable()
        {
            String[] analysis = MpsStateConfiguration.this.repository.lastAnalysis;
            // Splitting on ':' gives, for example, "BEAM OFF:LEBT" as mode "BEAM OFF" and
            // configuration "LEBT". Text after a second colon is ignored.
            String[] s = analysis[0].split(":");
            this.modeField.setText(s[0]);
            // Any '*' in the mode text turns the field red, otherwise it is green; the
            // configuration field below follows the same rule.
            this.modeField.setBackground(s[0].indexOf("*") >= 0 ? Color.red : Color.green);
            this.confField.setText(s[1]);
            this.confField.setBackground(s[1].indexOf("*") >= 0 ? Color.red : Color.green);

            // Old rows are removed first, so a shorter analysis leaves no stale fields behind.
            this.center.removeAll();
            boolean flag = true;
            for (int ii = 1; ii < analysis.length; ii++)
            {
                JTextField field = new JTextField(analysis[ii]);
                field.setFont(MpsStateConfiguration.this.font);
                // The background alternates cyan and white starting with cyan on the first listed
                // line, the same striping the tables use.
                field.setBackground(flag ? Color.cyan : Color.white);
                // Lines that start with '-' are centred and all other lines are left aligned, so
                // dash lines stand apart from the entries.
                field.setHorizontalAlignment(analysis[ii].startsWith("-") ? JTextField.CENTER : JTextField.LEFT);
                this.center.add(field);
                flag = !flag;
            }

            // Revalidate and repaint the whole frame, because components were added to and removed
            // from a panel that is already shown.
            this.parent.revalidate();
            this.parent.repaint();
        }

        /**
         * Called by the Refresh button. The new result is shown only when setupTable is next
         * called, for example through the frame's refresh.
         */
        public void refresh()
        {
            MpsStateConfiguration.this.repository.refreshAnalysis();
        }
    }


    /**
     * Edits which channels are enabled for one beam inhibit device in one mode and configuration.
     * Three combos pick the triple, and the table shows that entry of the repository's flat
     * mapping list.
     */
    public class MappingPanel extends JPanel
    {
        private JTable table;
        private final JScrollPane pane = new JScrollPane();
        private JComboBox act;
        private JComboBox box;
        private JComboBox cfg;
        private JTextArea area = new JTextArea();
        private final MpsStateConfiguration parent;
        /**
         * The triple currently shown in the table. saveSelection writes edits to this triple
         * before the combo listeners switch to a new one.
         */
        private int lastSelection1 = 0;
        private int lastSelection2 = 0;
        private int lastSelection3 = 0;

        public MappingPanel(MpsStateConfiguration parent)
        {
            this.parent = parent;
            // Builds the first table for device 0, mode 0 and configuration 0 before the combos
            // exist, so those combos start on their first items to match.
            setupTable(0, 0, 0);

            // inner panel
            JPanel p1 = new JPanel(new GridLayout(0, 2));
            JPanel south = new JPanel(new BorderLayout());
            JPanel south2 = new JPanel();

            JLabel label = new JLabel("Beam Inhibit Device");
            label.setPreferredSize(new Dimension(80, 20));
            label.setFont(MpsStateConfiguration.this.font);
            p1.add(label);
            // Device names fill the first combo; its index selects the outer block of the mapping
            // list.
            this.act = new JComboBox(MpsStateConfiguration.this.repository.getActuatorNames());
            // Each combo listener follows the same order: save the shown table's checkboxes under
            // the old triple, rebuild for the new triple, then record the new index.
            this.act.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Must come before setupTable and before lastSelection1 changes, or the edits
                    // on screen would be lost or written to the wrong mapping entry.
                    MappingPanel.this.saveSelection();
                    setupTable(MappingPanel.this.act.getSelectedIndex(), MappingPanel.this.lastSelection2, MappingPanel.this.lastSelection3);
                    MappingPanel.this.lastSelection1 = MappingPanel.this.act.getSelectedIndex();
                }
            });
            p1.add(this.act);

            JLabel label2 = new JLabel("Machine Mode");
            label2.setPreferredSize(new Dimension(100, 20));
            label2.setFont(MpsStateConfiguration.this.font);
            p1.add(label2);
            this.box = new JComboBox(MpsStateConfiguration.this.repository.getStateNames());
            this.box.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    MappingPanel.this.saveSelection();
                    // The state index is the middle term of the mapping index and is combined with
                    // the remembered device and configuration.
                    setupTable(MappingPanel.this.lastSelection1, MappingPanel.this.box.getSelectedIndex(), MappingPanel.this.lastSelection3);
                    MappingPanel.this.lastSelection2 = MappingPanel.this.box.getSelectedIndex();
                }
            });
            p1.add(this.box);

            JLabel label3 = new JLabel("Machine Configuration");
            label3.setFont(MpsStateConfiguration.this.font);
            label3.setPreferredSize(new Dimension(150, 20));
            p1.add(label3);
            this.cfg = new JComboBox(MpsStateConfiguration.this.repository.getConfigurationNames());
            this.cfg.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    MappingPanel.this.saveSelection();
                    // The configuration index is the last term of the mapping index, so
                    // neighbouring configurations are next to each other in the list.
                    setupTable(MappingPanel.this.lastSelection1, MappingPanel.this.lastSelection2, MappingPanel.this.cfg.getSelectedIndex());
                    MappingPanel.this.lastSelection3 = MappingPanel.this.cfg.getSelectedIndex();
                }
            });
            p1.add(this.cfg);

            // Copy hands the channel list of the selected triple to the repository. The table's
            // checkboxes are saved first so the copied list includes the edits on screen.
            JButton b2 = new JButton("Copy");
            b2.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    int i1 = MappingPanel.this.act.getSelectedIndex();
                    int i2 = MappingPanel.this.box.getSelectedIndex();
                    int i3 = MappingPanel.this.cfg.getSelectedIndex();
                    // Flat index over device by state by configuration. With 3 states and 2
                    // configurations, device 1, state 2 and configuration 1 give 3*2*1 + 2*2 + 1 =
                    // 11.
                    int index = MpsStateConfiguration.this.repository.getStates().size() * MpsStateConfiguration.this.repository.getConfigurations().size() * i1 + MpsStateConfiguration.this.repository.getConfigurations().size() * i2 + i3;
                    // The combo listeners have already set the lastSelection fields to the combos'
                    // indices, so this saves into the same list that is copied next.
                    MappingPanel.this.saveSelection();
                    ArrayList<Channel> copy = MpsStateConfiguration.this.repository.getMapping().get(index);
                    MpsStateConfiguration.this.repository.copy(copy);
                }
            });
            p1.add(b2);

            // Paste passes the selected triple's channel list to the repository, then rebuilds the
            // panel so the table shows that list as it now is.
            JButton b3 = new JButton("Paste");
            b3.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    int i1 = MappingPanel.this.act.getSelectedIndex();
                    int i2 = MappingPanel.this.box.getSelectedIndex();
                    int i3 = MappingPanel.this.cfg.getSelectedIndex();
                    int index = MpsStateConfiguration.this.repository.getStates().size() * MpsStateConfiguration.this.repository.getConfigurations().size() * i1 + MpsStateConfiguration.this.repository.getConfigurations().size() * i2 + i3;
                    ArrayList<Channel> paste = MpsStateConfiguration.this.repository.getMapping().get(index);
                    MpsStateConfiguration.this.repository.paste(paste);
                    // The no-argument form is used so the combos are also refilled from the
                    // repository before the table is rebuilt.
                    MappingPanel.this.setupTable();
                }
            });
            p1.add(b3);

            // Save runs saveData, which offers a local save and a repository save one after the
            // other.
            JButton b4 = new JButton("Save");
            b4.addActionListener(new ActionListener() { @Override public void actionPerformed(ActionEvent e) { saveData(); }});

            // Loading replaces the repository data; the panels change only when refresh runs.
            JButton b5 = new JButton("Load From Repository");
            b5.addActionListener(new ActionListener() { @Override public void actionPerformed(ActionEvent e) { MpsStateConfiguration.this.repository.loadFromRepository(); }});

            JButton b6 = new JButton("Load From Local Copy");
            b6.addActionListener(new ActionListener() { @Override public void actionPerformed(ActionEvent e) { MpsStateConfiguration.this.repository.loadFromLocalCopy(); }});

            // This area is the Mapping tab's copy of the log that the frame's status method
            // appends to.
            this.area.setFont(MpsStateConfiguration.this.font);
            JScrollPane areaPane = new JScrollPane(this.area);
            areaPane.setPreferredSize(new Dimension(800,60));

            south2.add(b4);
            south2.add(b5);
            south2.add(b6);

            south.add(BorderLayout.NORTH, south2);
            south.add(BorderLayout.CENTER, areaPane);

            this.act.setFont(MpsStateConfiguration.this.font);
            this.box.setFont(MpsStateConfiguration.this.font);
            this.cfg.setFont(MpsStateConfiguration.this.font);
            b2.setFont(MpsStateConfiguration.this.font);
            b3.setFont(MpsStateConfiguration.this.font);
            b4.setFont(MpsStateConfiguration.this.font);
            b5.setFont(MpsStateConfiguration.this.font);
            b6.setFont(MpsStateConfiguration.this.font);

            // outter panel
            setLayout(new BorderLayout());
            add(BorderLayout.NORTH, p1);
            add(BorderLayout.CENTER, this.pane);
            add(BorderLayout.SOUTH, south);
            setPreferredSize(new Dimension(800, 600));
        }

        public JTextArea getArea()
        {
            return this.area;
        }

        /**
         * Public rebuild used by the frame's refresh. The clamped combo indices become the new
         * lastSelection values so that later saves target the triple being shown.
         */
        public void setupTable()
        {
            // The combos are refilled from the repository, keeping the selection where it still exists.
            this.lastSelection1 = this.resetCombo(this.act, new JComboBox(MpsStateConfiguration.this.repository.getActuatorNames()).getModel());
            // A throwaway JComboBox is built only to wrap the name array in a ComboBoxModel for
            // resetCombo.
            this.lastSelection2 = this.resetCombo(this.box, new JComboBox(MpsStateConfiguration.this.repository.getStateNames()).getModel());
            this.lastSelection3 = this.resetCombo(this.cfg, new JComboBox(MpsStateConfiguration.this.repository.getConfigurationNames()).getModel());
            this.setupTable(this.lastSelection1, this.lastSelection2, this.lastSelection3);
        }

        /**
         * Moves the old selection onto the new model, clamped to its range, installs the model and
         * returns the index it used.
         */
        private int resetCombo(JComboBox combo, ComboBoxModel model)
        {
            // Clamps into 0 to size-1. An old index of 4 with a new size of 3 gives 2, no
            // selection (-1) gives 0, and an empty model gives 0.
            int selected = Math.max(0, Math.min(combo.getSelectedIndex(), model.getSize() - 1));
            // An empty model has no element to select, so the selection is set only when the model
            // has items.
            if (model.getSize() > 0)
            {
                model.setSelectedItem(model.getElementAt(selected));
            }
            // setModel replaces the items, so the combo then shows the entry chosen above.
            combo.setModel(model);
            return selected;
        }

        /**
         * Builds a new table for the given triple from the matching mapping entry and puts it in
         * the scroll pane. Only the ENABLED column can be edited.
         */
        private void setupTable(int i1, int i2, int i3)
        {
            // Same flat index as the Copy button. With 4 states and 3 configurations, triple (2,
            // 1, 0) gives 4*3*2 + 3*1 + 0 = 27.
            int index = MpsStateConfiguration.this.repository.getStates().size() * MpsStateConfiguration.this.repository.getConfigurations().size() * i1 + MpsStateConfiguration.this.repository.getConfigurations().size() * i2 + i3;

            JComboBox b8 = new JComboBox(MpsStateConfiguration.this.repository.getTypeNames());
            b8.setFont(MpsStateConfiguration.this.font);

            String[] cols = {"ID", "SIGNAL", "PANEL", "POLARITY", "TYPE", "ENABLED"};
            // Column 5 holds Boolean values; because getColumnClass reports the class of row 0's
            // value, JTable uses its checkbox renderer and editor for that column.
            this.table = new JTable(new MyTableModel(cols, this.getData(index), new int[]{5}));
            // Stripes every Object-class cell cyan on even rows and white on odd rows; the Boolean
            // column keeps JTable's own checkbox renderer.
            this.table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer()
            {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
                {
                    Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    component.setBackground(row % 2 == 0 ? Color.cyan : Color.white);
                    return component;
                }
            });

            this.table.setFont(MpsStateConfiguration.this.font);
            this.table.getColumnModel().getColumn(0).setPreferredWidth(50);   // id
            this.table.getColumnModel().getColumn(1).setPreferredWidth(250);  // name
            this.table.getColumnModel().getColumn(2).setPreferredWidth(100);  // panel
            this.table.getColumnModel().getColumn(3).setPreferredWidth(100);  // polarity
            this.table.getColumnModel().getColumn(4).setPreferredWidth(100);  // type
            this.table.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(b8));
            this.table.getColumnModel().getColumn(5).setPreferredWidth(100);  // enabled
            // The new table replaces the old one in the same scroll pane, which is why
            // saveSelection must read the old table before it is rebuilt.
            this.pane.setViewportView(this.table);
        }

        /**
         * Writes the shown table's checkboxes back into the mapping entry for the last selected
         * triple. The MOVABLE rows are then copied to the same mode and configuration of every
         * device.
         */
        private void saveSelection()
        {
            int i1 = this.lastSelection1;
            int i2 = this.lastSelection2;
            int i3 = this.lastSelection3;
            int index = MpsStateConfiguration.this.repository.getStates().size() * MpsStateConfiguration.this.repository.getConfigurations().size() * i1 + MpsStateConfiguration.this.repository.getConfigurations().size() * i2 + i3;
            // Table rows match this list by position, because getData built row rr from element rr
            // of the same list.
            ArrayList<Channel> mapping = MpsStateConfiguration.this.repository.getMapping().get(index);
            int rowCount = this.table.getRowCount();
            for (int ii = 0; ii < rowCount; ii++)
            {
                // Column 5 always holds a Boolean, built in getData and kept as Boolean by the
                // checkbox editor, so this cast holds.
                boolean enabled = (Boolean) this.table.getModel().getValueAt(ii, 5);
                mapping.get(ii).setEnabled(enabled);
            }

            // Apply the enabled flags of MOVABLE channels to every beam inhibit device
            for (int ii = 0; ii < MpsStateConfiguration.this.repository.getActuators().size(); ii++)
            {
                // Keeps the state and configuration fixed and steps the device index, covering
                // each device's list for the same mode and configuration, including the one just
                // saved.
                int index2 = MpsStateConfiguration.this.repository.getStates().size() * MpsStateConfiguration.this.repository.getConfigurations().size() * ii + MpsStateConfiguration.this.repository.getConfigurations().size() * i2 + i3;
                ArrayList<Channel> mapping2 = MpsStateConfiguration.this.repository.getMapping().get(index2);
                for (int jj = 0; jj < rowCount; jj++)
                {
                    boolean enabled = (Boolean) this.table.getModel().getValueAt(jj, 5);
                    String type = (String) this.table.getModel().getValueAt(jj, 4);
                    // Rows are matched by position, so this relies on every device's list holding
                    // the same channels in the same order as the table.
                    if (type.equals("MOVABLE"))
                    {
                        mapping2.get(jj).setEnabled(enabled);
                    }
                }
            }
        }

        /**
         * Stores the table's edits in the repository, then offers two optional saves, each
         * validated first, and finally rebuilds every tab.
         */
        private void saveData()
        {
            // Edits must reach the repository before validation or saving, since both work on
            // repository data and not on the table.
            saveSelection();

            // Save locally
            if (JOptionPane.showConfirmDialog(null, "Save Mapping to Local File?") == JOptionPane.OK_OPTION)
            {
                // isSaveValidated returns "OK" or an error text that is shown to the user; the
                // local save runs only on "OK". The showConfirmDialog check above passes only on
                // Yes, because OK_OPTION and YES_OPTION share the value 0.
                String valid = MpsStateConfiguration.this.repository.isSaveValidated();
                if (valid.equals("OK"))
                {
                    MpsStateConfiguration.this.repository.saveToLocalFile();
                }
                else
                {
                    JOptionPane.showMessageDialog(null, "ERROR: " + valid);
                }
            }

            // Save to repository
            if (JOptionPane.showConfirmDialog(null, "Save Mapping to Repository?") == JOptionPane.OK_OPTION)
            {
                String valid = MpsStateConfiguration.this.repository.isSaveValidated();
                if (valid.equals("OK"))
                {
                    // A repository save goes ahead at once if the data came from the repository;
                    // otherwise a second confirmation is needed.
                    if (MpsStateConfiguration.this.repository.isLoadedFromRepository || JOptionPane.showConfirmDialog(null, "Mapping not loaded from Repository. Continue Save?") == JOptionPane.OK_OPTION)
                    {
                        MpsStateConfiguration.this.repository.saveToRepository();
                    }
                }
                else
                {
                    JOptionPane.showMessageDialog(null, "ERROR: " + valid);
                }
            }

            // All tabs are rebuilt whether or not anything was saved, so names and lists stay in
            // step across panels.
            this.parent.refresh();
        }

        /**
         * One row per channel in the chosen mapping entry, with six columns ordered ID, SIGNAL,
         * PANEL, POLARITY, TYPE, ENABLED.
         */
        private Object[][] getData(int index)
        {
            int size = MpsStateConfiguration.this.repository.getMapping().get(index).size();
            Object data[][] = new Object[size][6];
            for (int rr = 0; rr < data.length; rr++)
            {
                Channel channel = MpsStateConfiguration.this.repository.getMapping().get(index).get(rr);
                for (int cc = 0; cc < data[rr].length; cc++)
                {
                    switch (cc)
                    {
                        // The ID column is the 1-based row position, not a stored id, so it
                        // renumbers after inserts and deletes.
                        case 0 : data[rr][cc] = "" + (rr + 1); break;
                        case 1 : data[rr][cc] = channel.getName(); break;
                        case 2 : data[rr][cc] = channel.getPanel(); break;
                        case 3 : data[rr][cc] = channel.getPolarity(); break;
                        case 4 : data[rr][cc] = channel.getType().getName(); break;
                        // Boxed so the column class is Boolean, which gives the checkbox, and so
                        // saveSelection can cast it back.
                        case 5 : data[rr][cc] = new Boolean(channel.isEnabled()); break;
                        default : break;
                    }
                }
            }

            return data;
        }
    }


    /**
     * Lists beam inhibit devices with editable names and per-row Insert and Delete buttons; Save
     * writes the names back and rebuilds every tab.
     */
    public class ActuatorsPanel extends JPanel
    {
        private JTable table;
        private final JScrollPane pane = new JScrollPane();
        private final MpsStateConfiguration parent;

        public ActuatorsPanel(MpsStateConfiguration parent)
        {
            this.parent = parent;
            // The table is built before the Save button, and the same setupTable replaces it after
            // each insert, delete or save.
            setupTable();

            JPanel south = new JPanel();
            JButton button = new JButton("Save");
            button.setFont(MpsStateConfiguration.this.font);
            button.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // The save is followed by a local rebuild, after saveData has already
                    // refreshed every tab through the frame.
                    saveData();
                    setupTable();
                }
            });
            south.add(button);

            setLayout(new BorderLayout());
            add(BorderLayout.CENTER, this.pane);
            add(BorderLayout.SOUTH, south);
        }

        /**
         * Builds a new four-column table in which only NAME can be edited. Columns 2 and 3 hold
         * JButtons that the button renderer paints.
         */
        public void setupTable()
        {
            String[] cols = {"ID", "NAME", "INSERT", "DELETE"};
            this.table = new JTable(new MyTableModel(cols, this.getData(), new int[]{1}));
            this.table.setFont(MpsStateConfiguration.this.font);
            this.table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer()
            {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
                {
                    Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    component.setBackground(row % 2 == 0 ? Color.cyan : Color.white);
                    return component;
                }
            });

            // JTable passes no clicks to renderer components, so this listener finds the clicked
            // cell and clicks its button.
            this.table.addMouseListener(new MyTableButtonMouseListener(this.table));
            MyTableButtonRenderer renderer = new MyTableButtonRenderer();
            this.table.getColumnModel().getColumn(0).setPreferredWidth(50);   // id
            this.table.getColumnModel().getColumn(1).setPreferredWidth(250);  // name
            this.table.getColumnModel().getColumn(2).setPreferredWidth(100);  // insert
            this.table.getColumnModel().getColumn(2).setCellRenderer(renderer);
            this.table.getColumnModel().getColumn(3).setPreferredWidth(100);  // delete
            this.table.getColumnModel().getColumn(3).setCellRenderer(renderer);

            this.pane.setViewportView(this.table);
        }

        /**
         * Builds a row for each device. The Insert and Delete cells each get their own JButton
         * whose listener captures that row's index.
         */
        private Object[][] getData()
        {
            Object data[][] = new Object[MpsStateConfiguration.this.repository.getActuators().size()][4];
            for (int rr = 0; rr < data.length; rr++)
            {
                Actuator actuator = MpsStateConfiguration.this.repository.getActuators().get(rr);
                for (int cc = 0; cc < data[rr].length; cc++)
                {
                    switch (cc)
                    {
                        case 0 : data[rr][cc] = "" + (rr + 1); break;
                        case 1 : data[rr][cc] = actuator.getName(); break;
                        case 2 :
                        {
                            // A final copy of the row index is needed for the anonymous listener,
                            // and it fixes which list position the button works on.
                            final int current = rr;
                            JButton button = new JButton("Insert");
                            button.setFont(MpsStateConfiguration.this.font);
                            button.addActionListener(new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    // Inserts a new device at this row, pushing the current one
                                    // down. Row 2 creates id 3 named "Actuator 3". Name edits not
                                    // yet saved are dropped, since the rebuild reads names from
                                    // the repository.
                                    MpsStateConfiguration.this.repository.getActuators().add(current, new Actuator(current + 1, "Actuator " + (current + 1)));
                                    setupTable();
                                }
                            });

                            data[rr][cc] = button;
                        }
                        break;

                        case 3 :
                        {
                            final int current = rr;
                            JButton button = new JButton("Delete");
                            button.setFont(MpsStateConfiguration.this.font);
                            button.addActionListener(new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    // Removes the device at this row and rebuilds the table, so
                                    // later rows move up and their IDs renumber.
                                    MpsStateConfiguration.this.repository.getActuators().remove(current);
                                    setupTable();
                                }
                            });

                            data[rr][cc] = button;
                        }
                        break;

                        default : break;
                    }
                }
            }

            return data;
        }

        /**
         * Copies each NAME cell to the device at the same list position, upper-cased, then asks
         * the repository to recheck its consistency and rebuilds every tab.
         */
        private void saveData()
        {
            int rowCount = this.table.getRowCount();
            for (int rr = 0; rr < rowCount; rr++)
            {
                // toString and upper-casing mean "ion pump" is stored as "ION PUMP".
                String at1 = this.table.getModel().getValueAt(rr, 1).toString().toUpperCase();
                MpsStateConfiguration.this.repository.getActuators().get(rr).setName(at1);
            }

            // Runs after the renames so that consistencySetup works on the updated names; refresh
            // then shows the result everywhere.
            MpsStateConfiguration.this.repository.consistencySetup();
            this.parent.refresh();
        }
    }


    /**
     * Same pattern as ActuatorsPanel, applied to the repository's machine modes (State objects).
     */
    public class StatesPanel extends JPanel
    {
        private JTable table;
        private final JScrollPane pane = new JScrollPane();
        private final MpsStateConfiguration parent;

        public StatesPanel(MpsStateConfiguration parent)
        {
            this.parent = parent;
            // Builds the first table from the state list already loaded by repository.init.
            setupTable();

            JPanel south = new JPanel();
            JButton button = new JButton("Save");
            button.setFont(MpsStateConfiguration.this.font);
            button.addActionListener(new ActionListener()
           {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    saveData();
                    setupTable();
                }
            });
            south.add(button);

            setLayout(new BorderLayout());
            add(BorderLayout.CENTER, this.pane);
            add(BorderLayout.SOUTH, south);
        }

        public void setupTable()
        {
            String[] cols = {"ID", "NAME", "INSERT", "DELETE"};
            this.table = new JTable(new MyTableModel(cols, this.getData(), new int[]{1}));
            this.table.setFont(MpsStateConfiguration.this.font);
            this.table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer()
            {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
                {
                    Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    component.setBackground(row % 2 == 0 ? Color.cyan : Color.white);
                    return component;
                }
            });

            this.table.addMouseListener(new MyTableButtonMouseListener(this.table));
            MyTableButtonRenderer renderer = new MyTableButtonRenderer();
            this.table.getColumnModel().getColumn(0).setPreferredWidth(50);   // id
            this.table.getColumnModel().getColumn(1).setPreferredWidth(250);  // name
            this.table.getColumnModel().getColumn(2).setPreferredWidth(100);  // insert
            this.table.getColumnModel().getColumn(2).setCellRenderer(renderer);
            this.table.getColumnModel().getColumn(3).setPreferredWidth(100);  // delete
            this.table.getColumnModel().getColumn(3).setCellRenderer(renderer);

            this.pane.setViewportView(this.table);
        }

        private Object[][] getData()
        {
            Object data[][] = new Object[MpsStateConfiguration.this.repository.getStates().size()][4];
            for (int rr = 0; rr < data.length; rr++)
            {
                State state = MpsStateConfiguration.this.repository.getStates().get(rr);
                for (int cc = 0; cc < data[rr].length; cc++)
                {
                    switch (cc)
                    {
                        case 0 : data[rr][cc] = "" + (rr + 1); break;
                        case 1 : data[rr][cc] = state.getName(); break;
                        case 2 :
                        {
                            final int current = rr;
                            JButton button = new JButton("Insert");
                            button.setFont(MpsStateConfiguration.this.font);
                            button.addActionListener(new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    // Inserts a new mode at this row. Row 0 creates id 1 named
                                    // "State 1", and the old first mode moves to row 1.
                                    MpsStateConfiguration.this.repository.getStates().add(current, new State(current + 1, "State " + (current + 1)));
                                    setupTable();
                                }
                            });

                            data[rr][cc] = button;
                        }
                        break;

                        case 3 :
                        {
                            final int current = rr;
                            JButton button = new JButton("Delete");
                            button.setFont(MpsStateConfiguration.this.font);
                            button.addActionListener(new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    // Deletes the mode at this row; the rebuilt table renumbers
                                    // the rows below it.
                                    MpsStateConfiguration.this.repository.getStates().remove(current);
                                    setupTable();
                                }
                            });

                            data[rr][cc] = button;
                        }
                        break;

                        default : break;
                    }
                }
            }

            return data;
        }

        /**
         * Copies the upper-cased NAME cells to the modes by position, then runs consistencySetup
         * and refreshes every tab, including the Mapping panel's mode combo.
         */
        private void saveData()
        {
            int rowCount = this.table.getRowCount();
            for (int rr = 0; rr < rowCount; rr++)
            {
                String at1 = this.table.getModel().getValueAt(rr, 1).toString().toUpperCase();
                MpsStateConfiguration.this.repository.getStates().get(rr).setName(at1);
            }

            MpsStateConfiguration.this.repository.consistencySetup();
            this.parent.refresh();
        }
    }


    /**
     * Same pattern as ActuatorsPanel, applied to the repository's machine configurations.
     */
    public class ConfigurationsPanel extends JPanel
    {
        private JTable table;
        private final JScrollPane pane = new JScrollPane();
        private final MpsStateConfiguration parent;

        public ConfigurationsPanel(MpsStateConfiguration parent)
        {
            this.parent = parent;
            setupTable();

            JPanel south = new JPanel();
            JButton button = new JButton("Save");
            button.setFont(MpsStateConfiguration.this.font);
            button.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    saveData();
                    setupTable();
                }
            });
            south.add(button);

            setLayout(new BorderLayout());
            add(BorderLayout.CENTER, this.pane);
            add(BorderLayout.SOUTH, south);
        }

        public void setupTable()
        {
            String[] cols = {"ID", "NAME", "INSERT", "DELETE"};
            this.table = new JTable(new MyTableModel(cols, this.getData(), new int[]{1}));
            this.table.setFont(MpsStateConfiguration.this.font);
            this.table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer()
            {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
                {
                    Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    component.setBackground(row % 2 == 0 ? Color.cyan : Color.white);
                    return component;
                }
            });

            this.table.addMouseListener(new MyTableButtonMouseListener(this.table));
            MyTableButtonRenderer renderer = new MyTableButtonRenderer();
            this.table.getColumnModel().getColumn(0).setPreferredWidth(50);   // id
            this.table.getColumnModel().getColumn(1).setPreferredWidth(250);  // name
            this.table.getColumnModel().getColumn(2).setPreferredWidth(100);  // insert
            this.table.getColumnModel().getColumn(2).setCellRenderer(renderer);
            this.table.getColumnModel().getColumn(3).setPreferredWidth(100);  // delete
            this.table.getColumnModel().getColumn(3).setCellRenderer(renderer);

            this.pane.setViewportView(this.table);
        }

        private Object[][] getData()
        {
            Object data[][] = new Object[MpsStateConfiguration.this.repository.getConfigurations().size()][4];
            for (int rr = 0; rr < data.length; rr++)
            {
                Configuration configuration = MpsStateConfiguration.this.repository.getConfigurations().get(rr);
                for (int cc = 0; cc < data[rr].length; cc++)
                {
                    switch (cc)
                    {
                        case 0 : data[rr][cc] = "" + (rr + 1); break;
                        case 1 : data[rr][cc] = configuration.getName(); break;
                        case 2 :
                        {
                            final int current = rr;
                            JButton button = new JButton("Insert");
                            button.setFont(MpsStateConfiguration.this.font);
                            button.addActionListener(new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    // Inserts a new configuration at this row, for example id 4
                                    // named "Configuration 4" for row 3.
                                    MpsStateConfiguration.this.repository.getConfigurations().add(current, new Configuration(current + 1, "Configuration " + (current + 1)));
                                    setupTable();
                                }
                            });

                            data[rr][cc] = button;
                        }
                        break;

                        case 3 :
                        {
                            final int current = rr;
                            JButton button = new JButton("Delete");
                            button.setFont(MpsStateConfiguration.this.font);
                            button.addActionListener(new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    // Removes the configuration at this row and rebuilds the
                                    // table.
                                    MpsStateConfiguration.this.repository.getConfigurations().remove(current);
                                    setupTable();
                                }
                            });

                            data[rr][cc] = button;
                        }
                        break;

                        default : break;
                    }
                }
            }

            return data;
        }

        /**
         * Copies the upper-cased names to the configurations by position, then runs
         * consistencySetup and refreshes all tabs.
         */
        private void saveData()
        {
            int rowCount = this.table.getRowCount();
            for (int rr = 0; rr < rowCount; rr++)
            {
                String at1 = this.table.getModel().getValueAt(rr, 1).toString().toUpperCase();
                MpsStateConfiguration.this.repository.getConfigurations().get(rr).setName(at1);
            }

            MpsStateConfiguration.this.repository.consistencySetup();
            this.parent.refresh();
        }
    }


    /**
     * Same pattern as ActuatorsPanel, applied to the channel types that the Beamline and Mapping
     * TYPE columns refer to.
     */
    public class TypesPanel extends JPanel
    {
        private JTable table;
        private final JScrollPane pane = new JScrollPane();
        private final MpsStateConfiguration parent;

        public TypesPanel(MpsStateConfiguration parent)
        {
            this.parent = parent;
            setupTable();

            JPanel south = new JPanel();
            JButton button = new JButton("Save");
            button.setFont(MpsStateConfiguration.this.font);
            button.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    saveData();
                    setupTable();
                }
            });
            south.add(button);

            setLayout(new BorderLayout());
            add(BorderLayout.CENTER, this.pane);
            add(BorderLayout.SOUTH, south);
        }

        public void setupTable()
        {
            String[] cols = {"ID", "NAME", "INSERT", "DELETE"};
            this.table = new JTable(new MyTableModel(cols, this.getData(), new int[]{1}));
            this.table.setFont(MpsStateConfiguration.this.font);
            this.table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer()
            {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
                {
                    Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    component.setBackground(row % 2 == 0 ? Color.cyan : Color.white);
                    return component;
                }
            });

            this.table.addMouseListener(new MyTableButtonMouseListener(this.table));
            MyTableButtonRenderer renderer = new MyTableButtonRenderer();
            this.table.getColumnModel().getColumn(0).setPreferredWidth(50);   // id
            this.table.getColumnModel().getColumn(1).setPreferredWidth(250);  // name
            this.table.getColumnModel().getColumn(2).setPreferredWidth(100);  // insert
            this.table.getColumnModel().getColumn(2).setCellRenderer(renderer);
            this.table.getColumnModel().getColumn(3).setPreferredWidth(100);  // delete
            this.table.getColumnModel().getColumn(3).setCellRenderer(renderer);

            this.pane.setViewportView(this.table);
        }

        private Object[][] getData()
        {
            Object data[][] = new Object[MpsStateConfiguration.this.repository.getTypes().size()][4];
            for (int rr = 0; rr < data.length; rr++)
            {
                ChannelType type = MpsStateConfiguration.this.repository.getTypes().get(rr);
                for (int cc = 0; cc < data[rr].length; cc++)
                {
                    switch (cc)
                    {
                        case 0 : data[rr][cc] = "" + (rr + 1); break;
                        case 1 : data[rr][cc] = type.getName(); break;
                        case 2 :
                        {
                            final int current = rr;
                            JButton button = new JButton("Insert");
                            button.setFont(MpsStateConfiguration.this.font);
                            button.addActionListener(new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    // Inserts a new type at this row, for example id 2 named "Type
                                    // 2" for row 1.
                                    MpsStateConfiguration.this.repository.getTypes().add(current, new ChannelType(current + 1, "Type " + (current + 1)));
                                    setupTable();
                                }
                            });

                            data[rr][cc] = button;
                        }
                        break;

                        case 3 :
                        {
                            final int current = rr;
                            JButton button = new JButton("Delete");
                            button.setFont(MpsStateConfiguration.this.font);
                            button.addActionListener(new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    // Removes the type at this row; the type combos in other tabs
                                    // change only after the next refresh.
                                    MpsStateConfiguration.this.repository.getTypes().remove(current);
                                    setupTable();
                                }
                            });

                            data[rr][cc] = button;
                        }
                        break;

                        default : break;
                    }
                }
            }

            return data;
        }

        /**
         * Copies the upper-cased names to the types by position, then runs consistencySetup and
         * refreshes all tabs, which refills the type combos.
         */
        private void saveData()
        {
            int rowCount = this.table.getRowCount();
            for (int rr = 0; rr < rowCount; rr++)
            {
                String at1 = this.table.getModel().getValueAt(rr, 1).toString().toUpperCase();
                MpsStateConfiguration.this.repository.getTypes().get(rr).setName(at1);
            }

            MpsStateConfiguration.this.repository.consistencySetup();
            this.parent.refresh();
        }
    }


    /**
     * Edits the beamline channel list: signal name, panel, polarity and type for each channel,
     * with Insert and Delete buttons on each row.
     */
    public class BeamlinePanel extends JPanel
    {
        private JTable table;
        private final JScrollPane pane = new JScrollPane();
        private final MpsStateConfiguration parent;

        public BeamlinePanel(MpsStateConfiguration parent)
        {
            this.parent = parent;
            setupTable();

            JPanel south = new JPanel();
            JButton button = new JButton("Save");
            button.setFont(MpsStateConfiguration.this.font);
            button.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    saveData();
                    setupTable();
                }
            });
            south.add(button);

            setLayout(new BorderLayout());
            add(BorderLayout.CENTER, this.pane);
            add(BorderLayout.SOUTH, south);
        }

        public void setupTable()
        {
            // Polarity editor choices come from the fixed Repository.POLARITY array.
            JComboBox b7 = new JComboBox(Repository.POLARITY);
            b7.setFont(MpsStateConfiguration.this.font);

            // Type editor choices are the current channel type names, rebuilt on each setupTable
            // so they follow changes in the Types tab.
            JComboBox b8 = new JComboBox(MpsStateConfiguration.this.repository.getTypeNames());
            b8.setFont(MpsStateConfiguration.this.font);

            String[] cols = {"ID", "SIGNAL", "PANEL", "POLARITY", "TYPE", "INSERT", "DELETE"};
            // Columns 1 to 4 can be edited; ID and the two button columns cannot.
            this.table = new JTable(new MyTableModel(cols, this.getData(), new int[]{1, 2, 3, 4}));
            this.table.setFont(MpsStateConfiguration.this.font);
            this.table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer()
            {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
                {
                    Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    component.setBackground(row % 2 == 0 ? Color.cyan : Color.white);
                    return component;
                }
            });

            this.table.addMouseListener(new MyTableButtonMouseListener(this.table));
            MyTableButtonRenderer renderer = new MyTableButtonRenderer();
            this.table.getColumnModel().getColumn(0).setPreferredWidth(50);   // id
            this.table.getColumnModel().getColumn(1).setPreferredWidth(250);  // name
            this.table.getColumnModel().getColumn(2).setPreferredWidth(100);  // panel
            this.table.getColumnModel().getColumn(3).setPreferredWidth(100);  // polarity
            // A combo cell editor limits polarity to the listed values, so saveData only sees
            // those strings (upper-cased).
            this.table.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(b7));
            this.table.getColumnModel().getColumn(4).setPreferredWidth(100);  // type
            this.table.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(b8));
            this.table.getColumnModel().getColumn(5).setPreferredWidth(100);  // insert
            this.table.getColumnModel().getColumn(5).setCellRenderer(renderer);
            this.table.getColumnModel().getColumn(6).setPreferredWidth(100);  // delete
            this.table.getColumnModel().getColumn(6).setCellRenderer(renderer);

            this.pane.setViewportView(this.table);
        }

        /**
         * Builds one seven-column row per beamline channel. The type is shown by name, and Insert
         * and Delete hold per-row JButtons.
         */
        private Object[][] getData()
        {
            Object data[][] = new Object[MpsStateConfiguration.this.repository.getBeamline().size()][7];
            for (int rr = 0; rr < data.length; rr++)
            {
                Channel channel = MpsStateConfiguration.this.repository.getBeamline().get(rr);
                for (int cc = 0; cc < data[rr].length; cc++)
                {
                    switch (cc)
                    {
                        case 0 : data[rr][cc] = "" + (rr + 1); break;
                        case 1 : data[rr][cc] = channel.getName(); break;
                        case 2 : data[rr][cc] = channel.getPanel(); break;
                        case 3 : data[rr][cc] = channel.getPolarity(); break;
                        // The type is shown as its name, and saveData resolves that name back to a
                        // position in the types list.
                        case 4 : data[rr][cc] = channel.getType().getName(); break;

                        case 5 :
                        {
                            final int current = rr;
                            JButton button = new JButton("Insert");
                            button.setFont(MpsStateConfiguration.this.font);
                            button.addActionListener(new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    // Inserts a channel at this row with fixed starting values and
                                    // a new type object with id 1 and name "STATUS", to be edited
                                    // before saving.
                                    MpsStateConfiguration.this.repository.getBeamline().add(current, new Channel(current + 1, "Channel " + (current + 1), "XXX", "NORMAL", new ChannelType(1, "STATUS"), false));
                                    setupTable();
                                }
                            });

                            data[rr][cc] = button;
                        }
                        break;

                        case 6 :
                        {
                            final int current = rr;
                            JButton button = new JButton("Delete");
                            button.setFont(MpsStateConfiguration.this.font);
                            button.addActionListener(new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    // Removes the channel at this row and rebuilds; unsaved cell
                                    // edits are dropped because the rebuild reads from the
                                    // repository.
                                    MpsStateConfiguration.this.repository.getBeamline().remove(current);
                                    setupTable();
                                }
                            });

                            data[rr][cc] = button;
                        }
                        break;

                        default : break;
                    }
                }
            }

            return data;
        }

        /**
         * Copies the four editable columns, upper-cased, into the channels by position, gives each
         * one a new ChannelType object, then runs consistencySetup and refreshes all tabs.
         */
        private void saveData()
        {
            int rowCount = this.table.getRowCount();
            // A single reference to the types list, used to take the stored name of the matched
            // type.
            ArrayList<ChannelType> types = MpsStateConfiguration.this.repository.getTypes();
            for (int rr = 0; rr < rowCount; rr++)
            {
                // Each cell is read through the model, so the values are what the cell editors
                // last committed.
                String at1 = this.table.getModel().getValueAt(rr, 1).toString().toUpperCase();
                String at2 = this.table.getModel().getValueAt(rr, 2).toString().toUpperCase();
                String at3 = this.table.getModel().getValueAt(rr, 3).toString().toUpperCase();
                String at4 = this.table.getModel().getValueAt(rr, 4).toString().toUpperCase();
                MpsStateConfiguration.this.repository.getBeamline().get(rr).setName(at1);
                MpsStateConfiguration.this.repository.getBeamline().get(rr).setPanel(at2);
                MpsStateConfiguration.this.repository.getBeamline().get(rr).setPolarity(at3);

                // A new ChannelType is built for each row rather than sharing an object from the
                // types list.
                ChannelType type = new ChannelType(0, "");
                // The id is the type's 1-based list position. With types [STATUS, MOVABLE], a cell
                // reading "movable" becomes "MOVABLE", matches index 1, and gives id 2 and the
                // stored name.
                type.setId(getIndex(at4) + 1);
                type.setName(types.get(getIndex(at4)).getName());
                MpsStateConfiguration.this.repository.getBeamline().get(rr).setType(type);
            }

            MpsStateConfiguration.this.repository.consistencySetup();
            this.parent.refresh();
        }

        /**
         * Finds the position of a type whose upper-cased name equals the given name. The caller
         * passes an upper-cased name, so the match ignores case.
         */
        private int getIndex(String name)
        {
            int index = 0;
            for (ChannelType type : MpsStateConfiguration.this.repository.getTypes())
            {
                if (type.getName().toUpperCase().equals(name))
                {
                    return index;
                }
                index = index + 1;
            }

            // A name with no match is logged to standard output and maps to position 0, so the
            // channel gets the first type in the list.
            System.out.println("Channel Type Index: Not found : " + name);
            return 0;
        }
    }


    /**
     * Table model backed by a fixed Object[][] that the panels build. Rows cannot be added or
     * removed; the panels replace the whole table instead.
     */
    private class MyTableModel extends AbstractTableModel
    {
        private final Object[] columnNames;
        private final Object[][] data;
        /**
         * Column indices that can be edited. For example, {1, 2, 3, 4} in Beamline leaves ID and
         * the button columns read-only.
         */
        private final int[] editable;

        public MyTableModel(Object[] columnNames, Object[][] data, int[] editable)
        {
            this.columnNames = columnNames;
            this.data = data;
            this.editable = editable;
        }

        @Override
        public int getColumnCount()
        {
            return this.columnNames.length;
        }

        @Override
        public int getRowCount()
        {
            return this.data.length;
        }

        @Override
        public String getColumnName(int column)
        {
            return (String)this.columnNames[column];
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            return this.data[rowIndex][columnIndex];
        }

        /**
         * The column class is taken from the value in row 0. That is what gives the Boolean
         * ENABLED column a checkbox and lets the JButton columns keep their own renderer.
         */
        @Override
        public Class getColumnClass(int columnIndex)
        {
            return this.getValueAt(0, columnIndex).getClass();
        }

        /**
         * A linear search of the editable list; any column not listed is read-only.
         */
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            boolean flag = false;
            for (int col : this.editable)
            {
                if (col == columnIndex)
                {
                   flag = true;
                   break;
                }
            }
            return flag;
        }

        /**
         * Stores the edited value in the shared array, so the panels' save methods read it back
         * through getValueAt. The update event then repaints the cell.
         */
        @Override
        public void setValueAt(Object value, int row, int col)
        {
            this.data[row][col] = value;
            fireTableCellUpdated(row, col);
        }
    }


    /**
     * Renders a cell by returning the JButton stored as its value; it is installed only on Insert
     * and Delete columns, whose values are all buttons.
     */
    private class MyTableButtonRenderer implements TableCellRenderer
    {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // The cast holds only because this renderer is set just on button columns.
            return (JButton)value;
        }
    }


    /**
     * Forwards a mouse click on a button cell to that button, since JTable does not deliver events
     * to painted renderer components.
     */
    private class MyTableButtonMouseListener extends MouseAdapter
    {
        private final JTable table;

        public MyTableButtonMouseListener(JTable table)
        {
            this.table = table;
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {
            // getColumnIndexAtX returns -1 when the x position is past the last column; the bounds
            // check below rejects that case.
            int column = this.table.getColumnModel().getColumnIndexAtX(e.getX());
            // The row comes from dividing y by the fixed row height. With a 16-pixel row height, y
            // = 70 gives row 4. This works only while all rows have the same height.
            int row = e.getY() / this.table.getRowHeight();

            // Clicks below the last row or outside the columns are ignored.
            if ((row < this.table.getRowCount()) && (row >= 0) && (column < this.table.getColumnCount()) && (column >= 0))
            {
                Object value = this.table.getValueAt(row, column);
                // Only cells holding a JButton react. doClick runs the button's listener, which
                // changes the repository list and rebuilds the table.
                if (value instanceof JButton)
                {
                    ((JButton)value).doClick();
                }
            }
        }
    }
}
