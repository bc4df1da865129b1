/*
 * Builds a tabbed editor for mode configurations whose five panels all edit the same shared
 * collections: mode names, the values of each mode, components, a mapping from each combination of
 * mode values to component names, and a BLM mapping. Load replaces those collections from an XML
 * file and pushes them into the panels. Save and download first pull pending widget edits into the
 * collections and reconcile them with refreshMappings, then write a file or call DatabaseAccess.
 * Switching tabs runs the same pull-and-reconcile step before the newly shown panel redraws, so
 * each tab sees the edits made in the others.
 */
package gov.velvetro.controls.applications.astamps.modes;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ModeConfigurator 
        extends JControlsFrame
{
    /**
     * Each entry is a row whose element 0 is the mode name; modeList and the mapping keys are
     * built from that element.
     */
    protected List<String[]> modeNames = new LinkedList<String[]>();

    /**
     * Maps a mode name to its list of value rows, each with the value name at element 0;
     * refreshMappings keeps its keys equal to the names in modeNames.
     */
    protected HashMap<String,List<String[]>> modeList = new HashMap<String,List<String[]>>();

    /**
     * Component rows; element 0 is the component name that the mapping lists may refer to.
     */
    protected List<String[]> components = new LinkedList<String[]>();

    /**
     * Keys are colon-joined combinations of one value per mode, such as first:second, each mapped
     * to a list of component names.
     */
    protected HashMap<String,List<String>> mapping = new HashMap<String,List<String>>();

    protected HashMap<String,List<String>> blmMapping = new HashMap<String,List<String>>();

    private JTabbedPane pane;

    private AbstractAction action = 
        new AbstractAction() { public void actionPerformed(ActionEvent event) { action(event); } };

    private ModeNamesPanel modeNamesPanel;

    private ModeListPanel modeListPanel;

    private ComponentPanel componentPanel;

    private ModeMappingPanel mappingPanel;

    private BLMLimitsPanel limitsPanel;

    public ModeConfigurator()
    {
        setupDisplay();
    }

    private void setupDisplay()
    {
        setDefaultCloseOperation(JControlsFrame.DISPOSE_ON_CLOSE);
        pane = new JTabbedPane();

        // Panels receive the collection objects themselves, so any reassignment of these fields,
        // as load does, must be followed by refresh to hand the new objects over.
        modeNamesPanel = new ModeNamesPanel(modeNames, action);
        modeListPanel = new ModeListPanel(modeNames, modeList, action);
        componentPanel = new ComponentPanel(components, action);
        mappingPanel = new ModeMappingPanel(modeNames, modeList, components, mapping, action);
        limitsPanel = new BLMLimitsPanel(modeNames, modeList, blmMapping, action);

        // Starting size only; resize later recomputes every panel's preferred size from the frame
        // size.
        modeNamesPanel.setPreferredSize(new Dimension(800,500));
        modeListPanel.setPreferredSize(new Dimension(800,500));
        componentPanel.setPreferredSize(new Dimension(800,500));
        mappingPanel.setPreferredSize(new Dimension(800,500));

        pane.addTab("Mode Names", modeNamesPanel);
        pane.addTab("Mode List", modeListPanel);
        pane.addTab("Components", componentPanel);
        pane.addTab("Mapping", mappingPanel);
        pane.addTab("Blm Limits", limitsPanel);

        // A tab switch pulls in edits and redraws the newly selected tab; see change.
        pane.addChangeListener(
            new ChangeListener() { public void stateChanged(ChangeEvent event) { change(event); } });

        addComponentListener(
            new ComponentAdapter() { public void componentResized(ComponentEvent event) { resize(); } });

        getContentPane().add(pane);
        pack();
        repaint();
    }

    private void resize() 
    {
        Dimension size = getSize();
        // A 1000x800 frame gives each panel a preferred size of 960x650.
        Dimension dim = new Dimension(size.width-40, size.height-150);

        modeNamesPanel.setPreferredSize(dim);
        modeListPanel.setPreferredSize(dim);
        componentPanel.setPreferredSize(dim);
        mappingPanel.setPreferredSize(dim);
        limitsPanel.setPreferredSize(dim);

        pane.revalidate();
        pane.repaint();
    }

    private void refresh()
    {
        // Reconciles modeList and mapping with the newly loaded names and components before any
        // panel draws them.
        refreshMappings();

        modeNamesPanel.refresh(modeNames);
        modeListPanel.refresh(modeNames, modeList);
        componentPanel.refresh(components);
        mappingPanel.mapFromTable();
        mappingPanel.refresh(modeNames, modeList, components, mapping);
        limitsPanel.refresh(modeNames, modeList, blmMapping);
    }

    /**
     * Copies text still held in each panel's widgets back into the shared collections; save,
     * download and tab changes all call this before refreshMappings.
     */
    private void mapFromWidgets() 
    {
        modeNamesPanel.mapFromWidgets();
        modeListPanel.mapFromWidgets();
        componentPanel.mapFromWidgets();
        mappingPanel.mapFromTable();
        limitsPanel.mapFromTable();
    }

    /**
     * Application entry point.
     *
     * @param args  Command line arguments.
     *
     */
    public static void main(String[] args) 
    {
        ApplicationManager.init(args);
        new ModeConfigurator().setVisible(true);
    }

    /**
     * Required by 'JControlsFrame'.
     *
     * @throws Exception
     *      Thrown on error.
     *
     */
    protected void jbInit() throws Exception
    {
        // Binds the load, save, download and exit handlers in the frame's action map under these
        // names.
        getActionMap().put("LoadAction", new AbstractAction() { public void actionPerformed(ActionEvent event) { load(); } });
        getActionMap().put("SaveAction", new AbstractAction() { public void actionPerformed(ActionEvent event) { save(); } });
        getActionMap().put("DownloadAction", new AbstractAction() { public void actionPerformed(ActionEvent event) { download(); } });
        getActionMap().put("ExitAction", new AbstractAction() { public void actionPerformed(ActionEvent event) { exitAll(); } });
    } 

    /**
     * Load the configuration from XML file. 
     *
     */
    private void load()
    {
        JFileChooser chooser = new JFileChooser();
        if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            try 
            {
                // The parser returns five parts in a fixed order; the casts below depend on it.
                // Any failure is shown and nothing is refreshed.
                Object[] data = new XmlManager().parse(chooser.getSelectedFile());
                modeNames = (List<String[]>)data[0];
                modeList = (HashMap<String,List<String[]>>)data[1];
                components = (List<String[]>)data[2];
                mapping = (HashMap<String,List<String>>)data[3];
                blmMapping = (HashMap<String,List<String>>)data[4];
                refresh();
            }
            catch(Exception error) 
            { 
                JOptionPane.showMessageDialog(this, error);
            }
    }

    /**
     * Save the configuration to XML file. 
     *
     */
    private void save()
    {
        JFileChooser chooser = new JFileChooser();
        if(chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
            try 
            {
               // Edits are pulled in and combinations reconciled first, so the file holds what is
               // on screen and keeps no mapping keys for removed values.
               mapFromWidgets();
               refreshMappings();
                new XmlManager().write(
                    chooser.getSelectedFile(), ApplicationManager.getUserName(), modeNames, modeList, components, mapping, blmMapping);
            }
            catch(Exception error) 
            { 
                JOptionPane.showMessageDialog(this, error);
            }
    }

    /**
     * Download the configuration. 
     *
     */
    private void download()
    {
        // Edits still in text fields are pulled into the model first, so the download holds
        // what is on screen.
        mapFromWidgets();
        refreshMappings();
        // Index 4 is the Blm Limits tab, the fifth added in setupDisplay; any other tab downloads
        // mode names, mode lists, components and mapping.
        switch(pane.getSelectedIndex()) 
        {
            case 4 :
                if(JOptionPane.showConfirmDialog
                        (this, "Download BLM Limits?") == JOptionPane.YES_OPTION)
                    try 
                    {
                        DatabaseAccess.setBlmMapping(modeNames, modeList, blmMapping);
                        JOptionPane.showMessageDialog(this, "BLM Limits Download : SUCCESS");
                    }
                    catch(Exception error)
                    {
                        JOptionPane.showMessageDialog(this, "BLM Limits Download FAILED : " + error);
                    }
                break;

            default :
                if(JOptionPane.showConfirmDialog
                        (this, "Download Modes and Mapping?") == JOptionPane.YES_OPTION)
                    try 
                    {
                        // The four calls run in order; if one throws, the catch only reports the
                        // failure and does nothing about the calls that already ran.
                        DatabaseAccess.setModeNames(modeNames);
                        DatabaseAccess.setModeList(modeNames, modeList);
                        DatabaseAccess.setComponents(components);
                        DatabaseAccess.setModeMapping(modeNames, modeList, mapping);
                        JOptionPane.showMessageDialog(this, "Modes and Mapping Download : SUCCESS");
                    }
                    catch(Exception error)
                    {
                        JOptionPane.showMessageDialog(this, "Modes and Mapping Download FAILED : " + error);
                    }
                break;
        }
    }

    public void exitAll()
    {
        // Disconnects data acquisition, closes the frame and then ends the whole JVM, not only
        // this window.
        DaqUser.disconnectAll();
        setVisible(false);
        super.dispose();
        System.exit(0);
    }

    private void action(ActionEvent event)
    {
    }

    private void change(ChangeEvent event)
    {
        // Edits from the tab being left are pulled in and reconciled first, so the tab being shown
        // rebuilds from current data; the selected component is cast to BasePanel for its refresh.
        mapFromWidgets();
        refreshMappings();
        ((BasePanel)pane.getSelectedComponent()).refresh();
    }

    /**
     * Reconciles the derived collections in three passes. First, modeList gets an empty value list
     * for each new mode name and loses entries for removed names. Next, mapping loses keys that
     * are no longer a valid value combination. Last, every mapping list loses component names that
     * are no longer in components.
     */
    private void refreshMappings()
    {
        List<String> modeNameList = new LinkedList<String>();
        for(int i=0 ; i<modeNames.size() ; i++)
        {
            String name = modeNames.get(i)[0];
            modeNameList.add(name);
            // Guarantees that the modeList.get calls below never return null for a listed mode
            // name.
            if(!modeList.containsKey(name)) modeList.put(name, new LinkedList<String[]>());
        }
        List<String> removeList = new LinkedList<String>();
        for(String name : modeList.keySet())
            if(!modeNameList.contains(name)) removeList.add(name);
        for(String name : removeList) modeList.remove(name);


        List<String> mappingList = new LinkedList<String>();
        // n becomes the number of combinations, the product of all value-list sizes; with no
        // modes, or with any mode that has no values, it is 0 and every mapping key is dropped
        // below.
        int n = modeNames.isEmpty() ? 0 : 1;
        int[] size = new int[modeNames.size()];
        int[] product = new int[modeNames.size()];
        for(int i=0 ; i<size.length ; i++)
        {
            // Walks the modes from last to first, so product[k] is the number of combinations of
            // all later modes: a mixed-radix place value with the last mode changing fastest.
            // Example: sizes 2 and 3 give product {3,1} and n = 6.
            int k = size.length - i - 1;
            size[k] = modeList.get(modeNames.get(k)[0]).size();
            product[k] = (i == 0) ? 1 : (size[k+1] * product[k+1]);
            n *= size[k];
        }
        for(int i=0 ; i<n ; i++)
        {
            String string = "";
            for(int j=0 ; j<size.length ; j++)
            {
                // Digit j of i in that mixed radix picks the value index: with sizes 2 and 3, i =
                // 4 gives (4/3)%2 = 1 and (4/1)%3 = 1, so the key joins the second value of each
                // mode.
                int k = (i / product[j]) % size[j];
                String[] modeName = modeNames.get(j);
                string += (j == 0 ? "" : ":") + modeList.get(modeName[0]).get(k)[0];
            }
            mappingList.add(string);
        }

        // Existing component lists survive only under keys that are still generated, so renaming
        // or removing a value drops its mappings.
        removeList.clear();
        for(String name : mapping.keySet())
            if(!mappingList.contains(name)) removeList.add(name);
        for(String name : removeList) mapping.remove(name);

        List<String> componentNameList = new LinkedList<String>();
        for(String[] component : components) componentNameList.add(component[0]);
        // Duplicate names in a list are each collected, and each remove call drops one occurrence,
        // so every copy of a missing component is removed.
        for(List<String> list : mapping.values())
        {
            removeList.clear();
            for(String name : list)
                if(!componentNameList.contains(name)) removeList.add(name);
            for(String name : removeList) list.remove(name);
        }
    }
}
