/*
 * Manages the tabs of a JTabbedPane. Each tab is stored in map under its title as {source key,
 * title, label, panel}, where the source key is the srcKey current when the tab opened. addTab
 * creates the Timeline, Module or Template page named by the title. removeTab closes a tab with
 * every tab opened from it, directly or indirectly, and restores srcKey and dstKey from its source
 * tab. A separate copy map stores values by key.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class TabControl {
    
    public JTabbedPane pane = null;
    
    private HashMap map = new HashMap();
    
    /**
     * Independent of the tabs; only put, get and containsKey use it.
     */
    private HashMap copy = new HashMap();

    public TabControl(JTabbedPane pane) {
        
        this.pane = pane;
    }

    /**
     * For an open title, closes the panel of its source entry and selects the existing panel.
     * Otherwise it builds the entry, closes any panel stored under the current srcKey, creates the
     * page chosen by the title prefix, and registers it.
     */
    public void addTab(String title, Object object, AbstractAction global) {

        if (map.containsKey(title)) {

            Object[] data = (Object[])map.get(title);

            try {
                ((GenericPanel)((Object[])map.get((String)data[0]))[3]).close();
            } catch (Exception e) {}

            try {
                pane.setSelectedComponent((JPanel)data[3]);
            } catch (Exception e) {}

        } else {

            Object[] data = new Object[] {
                getSrcKey(), // Source Key for Object configuration & continuity
                title, // Destination Key for Object continuity
                null, // Title for the Tab in the JTabbedPane
                null // JPanel for the Object needing display
            };

            // Example: "Module : 2 : 0" yields {2, 0}, giving the label "Module 2" and the tip
            // "Module 1 From Timeline".
            int[] indices = getIndices(title); // integer indices of title string

            String tip = null; // Tool Tip for the tab

            try {
                ((GenericPanel)((Object[])map.get((String)data[0]))[3]).close();
            } catch (Exception e) { }

            /// TIMELINE OBJECT TAB ///////////////////////////////////////////////

            if (title.startsWith("Timeline")) {

                // Labelled "Timeline" only when srcKey equals dstKey; otherwise the label is tip,
                // which is still null here.
                data[2] = (srcKey.equals(dstKey)) ? "Timeline" : tip;
                
                data[3] = new TimelinePage(
                    (TimelineDisplay)((Object[])object)[0],
                    (int[])((Object[])object)[1],
                    (ComputeThread)((Object[])object)[2],
                    this, global
                );
            }

            /// MODULE OBJECT TAB /////////////////////////////////////////////////

            else if (title.startsWith("Module")) {

                tip = "Module " + (indices[1] + 1) + " From Timeline";

                data[2] = "Module " + indices[0];

                data[3] = new ModulePage(
                    (TimelineDisplay)((Object[])object)[0],
                    (ModuleDisplay)((Object[])object)[1],
                    this, global
                );
            }

            /// TEMPLATE OBJECT TAB ///////////////////////////////////////////////

            else if (title.startsWith("Template")) {

                // Indices are read as state, action and output, each shown one-based.
                tip = "Output " + (indices[2] + 1) + " From State " + (indices[0] + 1) +
                      " : Action " + (indices[1] + 1);

                data[2] = "Template";

                data[3] = new TemplatePage(
                    (TimelineDisplay)((Object[])object)[0],
                    (StateDisplay)((Object[])object)[2],
                    this, global
                );
            }

            addTab(title, tip, data, global);
        }
    }

    /**
     * Stores the entry, adds it to the pane and selects it. When srcKey differs from dstKey, its
     * header becomes a TlgTab; failures in these later steps are ignored.
     */
    public void addTab(String title, String tip, Object[] data, AbstractAction global) {

        map.put(title, data);

        pane.addTab((String)data[2], null, (JPanel)data[3], tip);

        try {
            pane.setSelectedComponent((JPanel)data[3]);

            int i = pane.indexOfComponent((JPanel)data[3]);

            if ((i != -1) && (!srcKey.equals(dstKey)))
                pane.setTabComponentAt(i, new TlgTab(title, (String)data[2], global));

        } catch (Exception e) {}
    }

    /**
     * The key must be in map. Selection first moves to the source tab's panel, or to index 0 if
     * there is none; dependants are then removed and closed, then the tab itself.
     */
    public void removeTab(String key) {

        Object[] module = (Object[])map.get(key);

        Object[] generator = (Object[])map.get((String)module[0]);

        JPanel panel = (generator == null) ? null : (JPanel)generator[3];

        Vector vector = getDependants(key);

        try {

            if (panel == null) pane.setSelectedIndex(0);
            else pane.setSelectedComponent(panel);

        } catch (Exception e) {}

        /// REMOVE ALL DEPENDANT MODULES //////////////////////////////////////////

        for (int i = 0; i < vector.size(); i++) {

            Object[] data = (Object[])map.get((String)vector.get(i));

            pane.remove((JPanel)data[3]);

            map.remove((String)vector.get(i));

            ((GenericPanel)data[3]).close();
        }

        /// REMOVE CHOSEN MODULE //////////////////////////////////////////////////

        pane.remove((JPanel)module[3]);

        map.remove(key);

        ((GenericPanel)module[3]).close();

        /// SET SELECTED SRC & DST KEYS ///////////////////////////////////////////

        if (generator != null) {
            // The current keys become those the source tab was opened with, and its panel is then
            // set up with the removed key.
            srcKey = new String((String)generator[0]);
            dstKey = new String((String)generator[1]);
        }

        /// SET UP GENERATOR PANEL ////////////////////////////////////////////////

        if (panel != null) ((GenericPanel)panel).setupPanel(key);
    }

    /**
     * Collects depth first the titles whose source key equals key (trimmed, case ignored), each
     * followed by its own dependants: if B came from A and C from B, "A" gives [B, C].
     */
    private Vector getDependants(String key) {

        Vector nestedVect = null;

        Vector baseVector = new Vector();

        Iterator iterator = map.values().iterator();

        while (iterator.hasNext()) {

            Object[] module = (Object[])iterator.next();

            String srcKey = (String)module[0];
            String dstKey = (String)module[1];

            if (srcKey.trim().equalsIgnoreCase(key)) {

                nestedVect = getDependants(dstKey);

                baseVector.add(dstKey);

                for (int i = 0; i < nestedVect.size(); i++)
                    baseVector.add(nestedVect.get(i));
            }
        }

        return baseVector;
    }

    /// GET SET SOURCE KEY ////////////////////////////////////////////////////////

    private String srcKey = "";

    public String getSrcKey() { return srcKey; }

    public void setSrcKey(String srcKey) { this.srcKey = srcKey; }

    /// GET SET DESTINATION KEY ///////////////////////////////////////////////////

    private String dstKey = "";

    public String getDstKey() { return dstKey; }

    public void setDstKey(String dstKey) { this.dstKey = dstKey; }

    /// GET DATA BY KEY ///////////////////////////////////////////////////////////

    public JPanel getPanel(String key) {

        return (JPanel)((Object[])map.get(key))[3];
    }

    /// GET INTEGER INDICES FROM KEY //////////////////////////////////////////////
    
    public int[] getIndices(String key) {

        // Tokens that do not parse as int are skipped. The array is one shorter than the token
        // count, which fits titles that start with a word.
        StringTokenizer tokens = new StringTokenizer(key, ":");

        int[] indices = new int[tokens.countTokens() - 1];

        int i = 0;
        
        while (tokens.hasMoreTokens()) {

            try {
                indices[i] = Integer.parseInt(tokens.nextToken().trim());
                i++;
            } catch (Exception e) {}
        }

        return indices;
    }

    /// PUT & GET COPY ////////////////////////////////////////////////////////////

    public void put(String key, Object data) {

        copy.put(key, data);
    }

    public Object get(String key) {

        return copy.get(key);
    }

    /// CONTAINS KEY METHOD ///////////////////////////////////////////////////////
    
    public boolean containsKey(Object key) {

        return copy.containsKey(key);
    }

    /**
     * Requires a tab stored under exactly "Timeline".
     */
    public void update(double[] signals) {

        ((TimelinePage)((Object[])map.get("Timeline"))[3]).update(signals);
    }

}
