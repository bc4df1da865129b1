/*
 * Builds the plot-configuration editor: a list of plots with Add and Del buttons, a row-count
 * spinner, a plot-type combo, an editor area and an Update button. Plot types are the classes
 * named under "HistogramPanelClass." keys in a properties resource. Each type's static displayName
 * labels the combo, and its static getEditor builds the component shown in the editor area.
 * Selecting a plot sets the combo to that plot's type, and the combo's action event then swaps in
 * a fresh editor. Changes stay in the list model until update() copies the row count and plot list
 * into the shared PropertiesManager and fires the done callback.
 */
package gov.velvetro.controls.applications.autotune.histograms;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class HistogramEditPanel extends JPanel {
    static final long serialVersionUID = -7486793804013434793L;
    
    /**
     * Loaded once, from the URL in the autotune.button.leftIcon system property; a malformed value
     * makes class initialization fail with a RuntimeException.
     */
    private static final Icon leftIcon;
    static {
        URL iconUrl;
        try {
            iconUrl = new URL(System.getProperty("autotune.button.leftIcon"));
        }
        catch (MalformedURLException ex) {
            throw new RuntimeException(ex);
        }
        leftIcon = new ImageIcon(iconUrl);
    }

    /**
     * Loads the named resource relative to ref. A missing resource gives empty properties rather
     * than an error, and an IOException during loading is rethrown unchecked.
     */
    private static HistogramProperties readProperties(final Class<?> ref, final String name) {
        final InputStream is = ref.getResourceAsStream(name);
        final HistogramProperties rv = new HistogramProperties();
        if (is != null) {
            try {
                rv.load(is);
                is.close();
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
        return rv;
    }
    
    /**
     * Collects the class named under each "HistogramPanelClass."-prefixed key. The array's order
     * is whatever order stringPropertyNames yields, and that order becomes the combo's index
     * order.
     */
    private static Class<?>[] getClasses(final HistogramProperties p) {
        final List<Object> a = new LinkedList<Object>();
        for (final String key : p.stringPropertyNames()) {
            if (key.startsWith("HistogramPanelClass.")) {
                a.add(p.getClass(key));
            }
        }
        return a.toArray(new Class<?>[0]);
    }

    // This data is displayed but not edited by the panel.
    private final HistogramData histogramData;

    // Shared with the caller; written back in update().
    private final PropertiesManager propertiesManager;
    private final HistogramEditDone histogramEditDone;
    
    private final PlotListModel plotListModel;
    private final JList<Object> plotList;
    private final JComboBox<String> classCombo;
    private final JPanel centerPanel;
    private final JSpinner rowSpinner;

    /**
     * Built once during class initialization; the index of each class here is the same index used
     * by classCombo and by PlotListModel.getKnownClassIndexAt.
     */
    private static final Class<?> knownHistogramClasses[] = getClasses(readProperties(HistogramEditPanel.class, "HistogramEditPanel.properties"));
    /**
     * Returns the shared array itself, not a copy.
     */
    public static Class<?>[] getKnownHistogramClasses() {
        return knownHistogramClasses;
    }
    
    /**
     * Calls a public no-argument displayName method with a null target, so it must be static. A
     * missing method, a failed call or a non-String result is rethrown as a RuntimeException.
     */
    public static String getDisplayName(Class<?> clazz) {
        try {
            return (String)clazz.getMethod("displayName").invoke(null);
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Keeps the order of knownHistogramClasses, so combo entry i names class i.
     */
    private static String[] getKnownHistogramNames() {
        final String names[] = new String[knownHistogramClasses.length];
        for (int i=0; i<names.length; ++i) {
            names[i] = getDisplayName(knownHistogramClasses[i]);
        }
        return names;
    }


    /**
     * Lays out a GridBag in which columns 0 and 1 hold the list above the Add and Del buttons, and
     * columns 2 and 3 hold the labels, spinner, combo, editor area and Update button. The
     * listeners are attached before the final setSelectedIndex(0), so that call runs the selection
     * listener, which sets the combo, whose action event builds the first editor.
     */
    public HistogramEditPanel(final HistogramData histogramData, final PropertiesManager propertiesManager, final HistogramEditDone histogramEditDone) {
        super();
        this.histogramData = histogramData;
        this.propertiesManager = propertiesManager;
        this.histogramEditDone = histogramEditDone;

        setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.ipadx = 0;
        c.ipady = 0;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        c.gridheight = 3;
        c.weightx = 0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(5,5,5,5);

        // With no stored panels, the model is seeded from a copy of the defaults instead of the
        // stored panel list.
        this.plotListModel = (propertiesManager.getPanelsCt() == 0) ?
                new PlotListModel(new HistogramProperties(propertiesManager.getDefaults())) :
                    new PlotListModel(propertiesManager.getPanels());
                
        this.plotList = new JList<Object>(plotListModel);
        this.plotList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        final JComponent listPanel = new JScrollPane(plotList);
        listPanel.setBorder(new TitledBorder(new LineBorder(Color.BLACK, 1), "Plots", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.ABOVE_TOP));
        add(listPanel, c);

        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(5, 6, 5, 5);
        final JButton addButton = new JButton("Add");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                addPlot();
            }
        });
        add(addButton, c);

        c.gridx = 1;
        c.gridy = 3;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(5, 5, 5, 6);
        final JButton delButton = new JButton("Del");
        delButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                delPlot();
            }
        });
        add(delButton, c);

        c.gridx = 2;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.VERTICAL;
        // Using the scroll pane's top border inset lines the label up with the list contents below
        // the titled border; the spinner at 205 uses the same offset.
        c.insets = new Insets(listPanel.getInsets().top, 5, 5, 0);
        add(new JLabel("Number of Rows"), c);

        c.gridx = 2;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.VERTICAL;
        c.insets = new Insets(5, 5, 5, 0);
        add(new JLabel("Plot Type"), c);
        
        c.gridx = 3;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(listPanel.getInsets().top, 5, 5, 5);
        
        // The spinner starts at the defaults' "rows" value and is bounded to 1..100.
        // SpinnerNumberModel throws IllegalArgumentException if that starting value is outside the
        // range.
        this.rowSpinner = new JSpinner(new SpinnerNumberModel(propertiesManager.getDefaults().getInt("rows"), 1, 100, 1));
        add(rowSpinner, c);

        c.gridx = 3;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(5, 5, 5, 5);
        this.classCombo = new JComboBox<String>(getKnownHistogramNames());
        add(classCombo, c);

        c.gridx = 2;
        c.gridy = 2;
        c.gridwidth = 2;
        c.gridheight = 1;
        // Only this cell has a nonzero weightx, so it takes all extra width when the dialog grows.
        c.weightx = 1;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(5, 5, 7, 10);
        this.centerPanel = new JPanel(new BorderLayout());
        this.centerPanel.setBorder(new LineBorder(Color.BLACK, 1));
        add(centerPanel, c);

        c.gridx = 2;
        c.gridy = 3;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.SOUTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(5, 5, 5, 5);

        final JButton repButton = new JButton("Update", leftIcon);
        repButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                replacePlot();
            }
        });
        add(repButton, c);

        plotList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent ev) {
                // Skipping events that are still adjusting means the combo is resynced once per
                // settled selection, not on every intermediate drag step.
                if (!ev.getValueIsAdjusting()) {
                    updatePlotList();
                }
            }
        });
        
        // JComboBox fires its action event from setSelectedIndex even when the index does not
        // change. So moving to another plot of the same type still rebuilds the editor with that
        // plot's properties.
        classCombo.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                updateClassCombo();
            }
        });
        
        plotList.setSelectedIndex(0);
    }
    
    /**
     * No selection is treated as index 0. If that index is past the end, which only happens when
     * the list is empty, the combo is pointed at SimpleHistogramPanel's index when that class is
     * among the known ones, and otherwise left unchanged.
     */
    private void updatePlotList() {
        int i = Math.max(plotList.getSelectedIndex(), 0);
        if (i < plotListModel.getSize()) {
            classCombo.setSelectedIndex(plotListModel.getKnownClassIndexAt(i));
        }
        else {
            for (int kci = 0; kci < knownHistogramClasses.length; ++kci) {
                if (knownHistogramClasses[kci] == SimpleHistogramPanel.class) {
                    classCombo.setSelectedIndex(kci);
                }
            }
        }
    }
    
    /**
     * The editor currently shown in centerPanel, or null; replacePlot does nothing while this is
     * null.
     */
    private HistogramGenericPanel editPanel = null;
    
    /**
     * The old editor is removed first. The new one gets the selected plot's own properties only if
     * that plot's stored type matches the combo. Otherwise it gets the defaults, so picking a
     * different type for plot 2 (stored type 1, combo set to 0) starts the editor from the
     * defaults. If the reflective getEditor call fails, editPanel stays null and the error is
     * rethrown unchecked.
     */
    private void updateClassCombo() {
        if (editPanel != null) {
            centerPanel.remove(editPanel);
        }
        editPanel = null;
        int plotIndx = plotList.getSelectedIndex();
        final int classIndx = classCombo.getSelectedIndex();
        final HistogramProperties p;
        if (plotIndx >= 0 && plotIndx < plotListModel.getSize() &&
                plotListModel.getKnownClassIndexAt(plotIndx) == classIndx) {
            p = plotListModel.getPropertiesAt(plotIndx);
        }
        else {
            p = propertiesManager.getDefaults();
        }
        try {
            editPanel = (HistogramGenericPanel)knownHistogramClasses[classIndx].
                    getMethod("getEditor", HistogramData.class, HistogramProperties.class).
                    invoke(null, histogramData, p);
            centerPanel.add(editPanel);
            // revalidate lets the layout take in the newly added child.
            revalidate();
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Inserts a copy of the defaults just after the selection, clamped to the list size. With 3
     * plots and index 2 selected it appends at 3, and with nothing selected (-1 + 1) it inserts at
     * 0. Selecting the new entry then rebuilds the editor through the listeners.
     */
    private void addPlot() {
        final int nextIndx = Math.min(plotList.getSelectedIndex() + 1, plotListModel.getSize());
        plotListModel.addProperties(nextIndx, new HistogramProperties(propertiesManager.getDefaults()));
        plotList.setSelectedIndex(nextIndx);
    }
    
    /**
     * Does nothing without a valid selection. After removal it selects the same index, or the new
     * last one. For example, deleting index 2 of 3 selects index 1, and emptying the list leaves
     * nothing selected.
     */
    private void delPlot() {
        int i = plotList.getSelectedIndex();
        if (i < 0 || i >= plotListModel.getSize()) return;
        plotListModel.delProperties(i);
        int sz = plotListModel.getSize(); 
        if (sz > 0) {
            plotList.setSelectedIndex(Math.min(i, sz - 1));
        }
    }
    
    /**
     * Takes the editor's properties, chains the shared defaults behind them, and writes them into
     * the selected slot, or slot 0 if nothing is selected. When the list is empty (i = 0, size 0)
     * it adds the entry at 0 and selects it instead.
     */
    private void replacePlot() {
        if (editPanel == null) return;
        final HistogramProperties p = editPanel.getProperties();
        p.setDefaults(propertiesManager.getDefaults());
        int i = Math.max(plotList.getSelectedIndex(), 0);
        if (i < plotListModel.getSize()) {
            plotListModel.replaceProperties(i, p);
        }
        else {
            plotListModel.addProperties(i, p);
            plotList.setSelectedIndex(i);
        }
    }
    
    /**
     * Sets "rows" on the shared defaults before storing the plot list, then tells the callback
     * that editing is done.
     */
    public void update() {
        propertiesManager.getDefaults().set("rows", rowSpinner.getValue());
        propertiesManager.setPanels(plotListModel.getProperties());
        histogramEditDone.editDone();
    }
}
