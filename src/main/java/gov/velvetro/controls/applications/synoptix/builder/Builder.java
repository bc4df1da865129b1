/*
 * Extends the layout editor with a CVS tab and menu. A RepositoryTree, rooted by the
 * Synoptic.cvs-root and Synoptic.cvs-module system properties, lists files, and acting on a
 * selected file opens it once the current display has been saved. The working directory comes from
 * the cvs-work-dir preference at start-up, can be changed through the preferences dialog, and is
 * written back by savePreferences. The toolbar and menu reuse the tree's own actions, and every
 * saved display is passed to the tree for revalidation.
 */
package gov.velvetro.controls.applications.synoptix.builder;

import gov.velvetro.controls.applications.syndi.SynopticFrame;
import gov.velvetro.controls.applications.syndi.SynopticFrameAction;
import gov.velvetro.controls.applications.synoptix.repository.CvsDirectoryCrawler;
import gov.velvetro.controls.applications.synoptix.runtime.Viewer;
import gov.velvetro.controls.tools.cvsclient.RepositoryTree;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

/**
 *****************************************************************************
 * Synoptic layout editor.
 *
 *****************************************************************************
 */
public class Builder extends gov.velvetro.controls.applications.syndi.builder.Builder {

    // menu
    /** The "CVS" menu */
    protected final JMenu mnuCvs
        = new SynopticFrame.FrameMenu("CVS", 'c');

    // actions
    /** Configure CVS working directory */
    private final Action cvsPrefsAction = new CvsPrefsAction();

    // ui
    /** The CVS tree */
    private final RepositoryTree cvsTree
        = new RepositoryTree(System.getProperty("Synoptic.cvs-root"),
                System.getProperty("Synoptic.cvs-module"));

    /**
     ********************************************************************
     * Constructor
     ********************************************************************
     */
    public Builder() {

        // The tree supplies the reload, status, update and commit actions under these keys; the
        // toolbar and the menu add the same Action objects.
        final ActionMap actionMap = cvsTree.getActionMap();

        cvsTree.addActionListener(
            new ActionListener() {
                public void actionPerformed(final ActionEvent event) {
                    File selectedFile = cvsTree.getSelectedFile();
                    // The && short-circuits, so saveCurrent runs only when a file is selected, and
                    // the file is opened only if saveCurrent returns true.
                    if (selectedFile != null && saveCurrent()) {
                        Builder.this.openDisplay(selectedFile);
                    }
                }
            });
        cvsTree.setBorder(new EmptyBorder(4, 4, 4, 4));
        // The default is a synoptic folder under the user's home; a stored preference, when
        // present, is applied after it through setCvsWorkingDir.
        cvsTree.setDefaultWorkingDir(new File(System.getProperty("user.home"), "synoptic"));
        // prefs comes from the superclass; cvs-work-dir is the same key that savePreferences
        // writes or removes.
        String wd = prefs.get("cvs-work-dir", null);
        if (wd != null)
            setCvsWorkingDir(new File(wd));

        // setup ui
        // CVS panel
        final JPanel pnCvs = new JPanel(new BorderLayout());

        // toolbar/options panel
        final JToolBar tbCvs = new JToolBar();
        // Only reload goes on the toolbar; status, update and commit appear only in the menu.
        tbCvs.add(actionMap.get("reload"));

        // repository browser
        final JScrollPane spCvs = new JScrollPane(cvsTree);

        pnCvs.add(tbCvs, BorderLayout.NORTH);
        pnCvs.add(spCvs, BorderLayout.CENTER);
        tabbedPane.add("CVS", pnCvs);

        // CVS menu
        mnuCvs.add(actionMap.get("reload"));
        mnuCvs.addSeparator();
        mnuCvs.add(actionMap.get("status"));
        mnuCvs.add(actionMap.get("update"));
        mnuCvs.add(actionMap.get("commit"));
        mnuCvs.addSeparator();
        mnuCvs.add(cvsPrefsAction);
        // The menu is inserted at index 5 of the inherited menu bar, so the bar must already hold
        // at least five components.
        menuBar.add(mnuCvs, 5);

        // Receives the stored path string, which is null when no working directory preference
        // exists.
        CvsDirectoryCrawler.crawler(wd);

    }

    /**
     * @param workingDir
     */
    private void setCvsWorkingDir(File workingDir) {
        try {
            // Any failure is reported in an error dialog instead of propagating, so a bad stored
            // path does not stop the constructor.
            cvsTree.setWorkingDir(workingDir);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this,
                "Cannot change CVS working directory:\n" + ex.getMessage(),
                "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     *******************************************************************
     * @see gov.velvetro.controls.applications.syndi.builder.Builder#displaySaved(java.io.File)
     *******************************************************************
     */
    @Override
    protected void displaySaved(File file) {
        super.displaySaved(file);
        // The superclass handles the save first; the tree is then given the saved file so it can
        // validate its nodes.
        this.cvsTree.validateNodes(file);
    }

    /**
     *******************************************************************
     * @see gov.velvetro.controls.applications.syndi.builder.Builder#savePreferences()
     *******************************************************************
     */
    @Override
    protected void savePreferences() {
        File wd = cvsTree.getWorkingDir();
        // A null working directory removes the key, so the next start falls back to the default
        // directory; the key is updated before the superclass saves its own preferences.
        if (wd == null)
            prefs.remove("cvs-work-dir");
        else
            prefs.put("cvs-work-dir", wd.getAbsolutePath());
        super.savePreferences();
    }

    /**************************************************************************
     * Make sure built representation is based on synoptic viewport.
     *
     * @return The new viewer.
     **************************************************************************
     */
    @Override
    protected Viewer createViewer() {
        return new Viewer();
    }

    @Override
    protected Builder newInstance() {
        // New editor windows are created as this subclass, so they also get the CVS tab and menu.
        return new Builder();
    }

    /*************************************************************************
     * Open CVS working directory configuration dialog.
     *************************************************************************
     */
    private class CvsPrefsAction extends SynopticFrameAction {
        CvsPrefsAction() {
            super("CVS Preferences...", 80);
        }
        public void actionPerformed(final ActionEvent event) {
            File wd = cvsTree.getWorkingDir();
            final CvsPrefsDialog dialog = new CvsPrefsDialog(wd);
            // The panel is embedded in a confirm dialog; cancelling or closing leaves the working
            // directory unchanged, while OK applies the field's value, which is null when the
            // field is empty.
            if (JOptionPane.showConfirmDialog(
                    Builder.this, dialog, "CVS Preferences",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE
            ) != JOptionPane.OK_OPTION){
                return;
            }
            setCvsWorkingDir(dialog.getWorkingDir());
        }
    }
}
