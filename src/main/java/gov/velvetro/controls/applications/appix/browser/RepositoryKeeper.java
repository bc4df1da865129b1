package gov.velvetro.controls.applications.appix.browser;

import gov.velvetro.controls.applications.appix.browser.catalog.AbstractCatalogItem;
import gov.velvetro.controls.applications.appix.browser.catalog.ApplicationItem;
import gov.velvetro.controls.applications.appix.browser.catalog.CatalogItem;
import gov.velvetro.controls.applications.appix.browser.catalog.CatalogPath;
import gov.velvetro.controls.applications.appix.browser.catalog.RootItem;
import gov.velvetro.controls.applications.appix.browser.catalog.SyntaxHandler;
import gov.velvetro.controls.applications.appix.browser.helpers.BrowserHistory;
import gov.velvetro.controls.applications.appix.browser.helpers.LaunchManager;
import gov.velvetro.controls.applications.appix.browser.helpers.LaunchMemorizer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Properties;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * This class downloads and parses the catalog file
 *
 */
public class RepositoryKeeper implements Constants {
    
    private Properties props;
    private PropertyChangeSupport pcs;
    private CatalogParser catalogParser;
    /**
     * Non-null while a parse is in flight; reload() uses it as the busy flag and parsing(false)
     * clears it.
     */
    private Thread catalogParserThread = null;
    private RootItem root = null;
    /**
     * Catalog path to restore once the next parse completes, captured in reload() before the tree
     * is replaced.
     */
    private CatalogPath savedSelection = null;
    private BrowserHistory history = new BrowserHistory();
    private LaunchManager launchManager;
    private Logger log = Logger.getLogger("gov.velvetro.controls.applications.appix.browser");
    
    /**
     * Constructor.
     *
     * @param props parent application properties
     * @exception Exception exception
     */
    public RepositoryKeeper(Properties props) throws Exception {
        this.props = props;
        pcs = new PropertyChangeSupport(this);
        // CatalogParser builds its SAX parser here, so a parser configuration failure surfaces as
        // this constructor's Exception.
        catalogParser = new CatalogParser();
        launchManager = new LaunchManager(this);
        // The instance is not kept; only what its constructor does with props matters here.
        new LaunchMemorizer(props);
    }
    
    /**
     * Returns the launch manager
     *
     * @return launch manager
     */
    public LaunchManager getLaunchManager() {
        return launchManager;
    }

    /**
     * Reloads the repository
     *
     */
    public void reload() {
        // Return if the previous parsing is still in progress
        if (catalogParserThread != null)
            return;
            
        // Remember selection
        if ((root != null) && (root.getDirListSelection() != null))
            savedSelection = root.getDirListSelection().getCatalogPath();
        else
            savedSelection = new CatalogPath(props.getProperty("appix.repository.home"));
        
        // Start the parsing
        catalogParserThread = new Thread(catalogParser);
        // The same CatalogParser runnable is reused for every reload. If nothing was selected, the
        // saved selection falls back to the appix.repository.home path. Completion comes back
        // through parsing(false) on this new thread, not the caller's.
        catalogParserThread.start();
    }

    /**
     * Returns the catalog tree root
     *
     * @return tree root
     */
    public RootItem getRoot() {
        return root;
    }
    
    /**
     * Subscribe to receive property change
     *
     * @param listener listener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }
    /**
     * Subscribe to receive property change
     *
     * @param propertyName name of the property
     * @param listener listener
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyName, listener);
    }
    
    /**
     * Unsubscribe from receiving property change
     *
     * @param listener listener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }
    /**
     * Unsubscribe from receiving property change
     *
     * @param propertyName name of the property
     * @param listener listener
     */
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Called by the items. dir list selection was changed
     *
     * @param oldValue old value (can be null)
     * @param newValue new value
     */
    public void dirListChanged(AbstractCatalogItem oldValue, AbstractCatalogItem newValue) {
        // Only dir list changes enter the history; app list changes below do not.
        history.addNext(newValue);
        pcs.firePropertyChange("dir_list_selection", oldValue, newValue);
    }

    /**
     * Called by the items. app list selection was changed
     *
     * @param oldValue old item (can be null)
     * @param newValue new item
     */
    public void appListChanged(AbstractCatalogItem oldValue, AbstractCatalogItem newValue) {
        pcs.firePropertyChange("app_list_selection", oldValue, newValue);
    }
    
    /**
     * Called by the items. Preferred application was changed
     *
     * @param newApp new value (can be null)
     */
    public void appChanged(ApplicationItem newApp) {
        // The old value is always null, so PropertyChangeSupport fires even when the same app is
        // reported twice.
        pcs.firePropertyChange("app_changed", null, newApp);
    }

    /**
     * Makes the item selected
     *
     * @param path an item path to select
     */
    public void selectItem(CatalogPath path) {
        // Return if there is no tree yet
        if (root == null)
            return;

        // findItem returns the deepest matching item, so a path that only partly exists selects
        // its nearest existing ancestor. A null path gives null, which selects the root.
        selectItem(root.findItem(path));
    }
    
    /**
     * Makes the item selected
     *
     * @param item an item to select
     */
    public void selectItem(AbstractCatalogItem item) {
        // Return if there is no tree yet
        if (root == null)
            return;

        // A null item selects the root in the dir list.
        if (item == null)
            root.setSelected(true);
        else
            item.setSelected(true);
    }

    /**
     * Goes one level up
     *
     */
    public void oneLevelUp() {
        // Return if there is no tree yet
        if (root == null)
            return;

        AbstractCatalogItem dirListSelection = root.getDirListSelection();
        if (dirListSelection == null)
            return;
        AbstractCatalogItem parentItem = dirListSelection.getParentItem();
        if (parentItem == null)
            return;
            
        // The root has no parent, so going up from the root does nothing.
        parentItem.setSelected(true);
    }
    
    /**
     * Sets current item as home
     *
     */
    public void setHomeToCurrent() {
        // Return if there is no tree yet
        if (root == null)
            return;

        AbstractCatalogItem dirListSelection = root.getDirListSelection();
        if (dirListSelection == null)
            return;
            
        // Home is stored in the shared properties as a catalog path string, e.g. "5;12", and
        // parsing(false) resolves it again after each reload.
        props.put("appix.repository.home", dirListSelection.getCatalogPath().toString()); 
        AbstractCatalogItem oldHome = root.getHomeItem();
        // Home is set from the stored string, the same way parsing(false) restores it.
        root.setHomeItem(props.getProperty("appix.repository.home"));
        pcs.firePropertyChange("new_home", oldHome, dirListSelection);
    }
    
    /**
     * Goes to the home directory
     *
     */
    public void goHome() {
        // Return if there is no tree yet
        if (root == null)
            return;
            
        // Going through the path means a home that no longer exists falls back to its deepest
        // existing ancestor.
        selectItem(new CatalogPath(props.getProperty("appix.repository.home")));
    }
    
    /**
     * Goes back in the history
     *
     */
    public void goBack() {
        // Selecting the item goes through RootItem.setSelected and so reaches dirListChanged and
        // history.addNext again.
        AbstractCatalogItem item = history.getPrevious();
        if (item != null)
            item.setSelected(true);
    }

    /**
     * Goes forward in the history
     *
     */
    public void goForward() {
        AbstractCatalogItem item = history.getNext();
        if (item != null)
            item.setSelected(true);
    }
    
    /**
     * Returns the browser history
     *
     * @return history
     */
    public BrowserHistory getHistory() {
        return history;
    }
    
    /**
     * Called by the parser. Parsing started/ended
     *
     * @param started true if parsing just started, false if just ended
     */
    protected void parsing(boolean started) {
        // Ok, parsing started
        if (started) {
            log.finest("parsing started");
            pcs.firePropertyChange("parsing", false, true);
        }
            
        // Parsing completed
        else {
            log.finest("parsing completed");
            // Cleared before any event fires, so a listener reacting to "parsing" can call
            // reload() again.
            catalogParserThread = null;
            pcs.firePropertyChange("parsing", true, false);
            try {
                RootItem oldValue = root;
                // getResult throws if the parse failed or produced no root. The old tree then
                // stays in place and listeners get parser_exception.
                root = catalogParser.getResult();
                // The history holds items of the old tree, so it is dropped once the new root is
                // in place.
                history.reset();
                // Home is resolved again because every parse rebuilds all item objects.
                root.setHomeItem(props.getProperty("appix.repository.home"));
                pcs.firePropertyChange("root", oldValue, root);
                // Restores the selection captured in reload(). Parts of the path missing from the
                // new tree resolve to their deepest existing ancestor.
                selectItem(savedSelection);
            } catch (Exception e) {
                pcs.firePropertyChange("parser_exception", null, e);
            }
        }
    }

    /**
     * Opens the currently selected app
     *
     */
    public void open() {
        // Return if there is no tree yet
        if (root == null)
            return;

        open(root.getAppListSelection());
    }
    
    /**
     * Opens the given app
     *
     * @param item the item to be opened
     */
    public void open(AbstractCatalogItem item) {
        // no item - nothing to open
        if (item == null)
            return;
            
        // Opening a category only selects it in the dir list. Only application items reach the
        // launch manager, and other item types are ignored.
        if (item instanceof CatalogItem) {
            // Must be sure that selection synchronized
            if (root != null) {
                root.setSelected(true, item);
            }
        }
        else if (item instanceof ApplicationItem) {
            launchManager.open((ApplicationItem) item);
        }
    }

    /**
     * This class creates the catalog tree. Runs in a separate thread
     *
     */
    class CatalogParser implements Runnable {
        /**
         * This root is the parse result, kept apart from the outer root until parsing(false)
         * copies it across.
         */
        private SAXParser parser;
        private SyntaxHandler handler;
        private Exception lastException = null;
        private boolean isRunning = false;
        private RootItem root = null;
        
        CatalogParser() throws Exception {
            parser = SAXParserFactory.newInstance().newSAXParser();
            // Namespace processing and validation are off, so the handler matches elements by
            // qName exactly as written.
            parser.getXMLReader().setFeature("http://xml.org/sax/features/namespace-prefixes", false);
            parser.getXMLReader().setFeature("http://xml.org/sax/features/namespaces", false);
            parser.getXMLReader().setFeature("http://xml.org/sax/features/namespaces", false);
            parser.getXMLReader().setFeature("http://xml.org/sax/features/validation", false);
            // Do not resolve external entities from the downloaded catalog
            parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }

        /**
         * Tells is thread is running
         *
         * @return "is running" flag
         */
        public boolean isRunning() {
            return isRunning;
        }
            
        /**
         * Returns the tree root
         *
         * @return result
         * @exception Exception exception
         */
        public RootItem getResult() throws Exception {
            // Keeps callers from reading a half-built tree. run() clears the flag before calling
            // parsing(false), so the call from there passes.
            if (isRunning == true)
                throw new Exception("Thread is running");

            if (lastException != null)
                throw lastException;
                
            if (root == null)
                throw new Exception("Root is null");

            return root;
        }
        
        /**
         * Thread entry point. Does all the job here
         *
         */
        @Override
        public synchronized void run() {
            // Ignores a call made while a run is marked active.
            if (isRunning)
                return;
            isRunning = true;

            lastException = null;
            
            parsing(true);
            
            try {
                // The server and catalog path properties are joined with no separator, so the
                // separator must be part of one of them.
                String locator = props.getProperty("appix.server") + props.getProperty("appix.catalog.path");
                // A fresh tree is built on every run, and the SyntaxHandler fills it in place.
                root = new RootItem(RepositoryKeeper.this);
                handler = new SyntaxHandler(root);
                parser.parse(locator, handler);
            } catch (Exception e) {
                // On failure root is cleared, so getResult reports lastException instead of a
                // partial tree.
                lastException = e;
                root = null;
            }

            isRunning = false;

            // Runs on the parser thread after every run, successful or not.
            launchManager.updateCodeList();

            parsing(false);
        }

    }
}
