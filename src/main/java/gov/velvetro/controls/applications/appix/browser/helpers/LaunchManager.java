/*
 * Ties menus to the starting of catalog applications. The "start as" menus get one radio item per
 * program code in ProgramItem.iconMap; when a menu opens, only codes the selected application
 * offers stay visible, and choosing one stores the choice through LaunchMemorizer and starts the
 * program. open creates an OmniLauncher for each start; interactive launchers report back through
 * propertyChange, which clears the wait cursor and adds or removes an entry with a Kill Process
 * item in the process menu. setStartAs must come before updateCodeList, and setProcessMenu before
 * launches can show up in the process menu.
 */
package gov.velvetro.controls.applications.appix.browser.helpers;

import gov.velvetro.controls.applications.appix.browser.RepositoryKeeper;
import gov.velvetro.controls.applications.appix.browser.catalog.AbstractCatalogItem;
import gov.velvetro.controls.applications.appix.browser.catalog.ApplicationItem;
import gov.velvetro.controls.applications.appix.browser.catalog.ProgramItem;
import gov.velvetro.controls.applications.appix.browser.launcher.AbstractLauncher;
import gov.velvetro.controls.applications.appix.browser.launcher.LauncherException;
import gov.velvetro.controls.applications.appix.browser.launcher.OmniLauncher;
import gov.velvetro.controls.framework.JControlsMessageBox;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class LaunchManager implements MenuListener, ActionListener, PropertyChangeListener
{
    private RepositoryKeeper owner;
    /**
     * Holds the components of the start-as widget; updateCodeList and menuSelected cast each one
     * to JMenu, so every component must be a JMenu.
     */
    private HashSet menus = new HashSet();
    private JMenu processMenu = null;
    private Frame mainFrame = null;
    /**
     * The interactive launcher that set the wait cursor; only an event from this launcher restores
     * the default cursor.
     */
    private AbstractLauncher awaitingLauncher = null;
    private Logger log = Logger.getLogger("gov.velvetro.controls.applications.appix.browser");

    public LaunchManager(RepositoryKeeper owner)
    {
        this.owner = owner;
    }

    public void setStartAs(ControlsWidget startAs)
    {
        // Replaces any earlier set of menus; updateCodeList must be called afterwards to fill
        // them.
        menus.clear();
        Object[] components = startAs.getComponents();
        for (int i = 0; i < components.length; ++i) {
            menus.add(components[i]);
        }
    }

    public void setProcessMenu(ControlsWidget processMenu)
    {
        Container parent;
        try {
            // The widget's first component is taken as the process menu; any failure, such as no
            // component or a non-JMenu, leaves both fields null and turns process tracking off.
            this.processMenu = (JMenu) processMenu.getComponents()[0];
            parent = this.processMenu;
            // Walks up the parent chain to the enclosing Frame whose cursor is changed during
            // launches; mainFrame stays null if there is none.
            do {
                parent = parent.getParent();
                if (parent == null)
                    break;
            } while (!(parent instanceof Frame));
            if (parent != null)
                mainFrame = (Frame) parent;
            else
                mainFrame = null;
        } catch (Exception exception) {
            this.processMenu = null;
            mainFrame = null;
        }
    }

    public void updateCodeList()
    {
        JRadioButtonMenuItem jmi;
        JMenu menu;
        Iterator codes;
        String code;

        if (menus.isEmpty())
            return;

        for (Iterator iterator = menus.iterator(); iterator.hasNext();) {
            menu = (JMenu) iterator.next();
            // Rebuilt from scratch on each call so the items always match the current iconMap
            // keys.
            menu.removeAll();
            codes = ProgramItem.iconMap.keySet().iterator();
            while (codes.hasNext()) {
                code = (String) codes.next();
                // Each item starts selected; menuSelected sets the real visibility and selection
                // each time the menu opens.
                jmi = new JRadioButtonMenuItem(code, (ImageIcon) ProgramItem.iconMap.get(code), true);
                jmi.addActionListener(this);
                menu.add(jmi);
            }
            // Removing first keeps repeated calls from registering this listener twice on the same
            // menu.
            menu.removeMenuListener(this);
            menu.addMenuListener(this);
        }
    }

    public void menuSelected(MenuEvent e)
    {
        JRadioButtonMenuItem item;
        ApplicationItem activeItem;
        String code;
        boolean defSelected, isEnabled;
        ProgramItem program;
        AbstractCatalogItem curItem;

        activeItem = null;
        // Only an ApplicationItem selection enables entries; otherwise activeItem stays null, the
        // inner loop is skipped and every item is hidden.
        if (((curItem = owner.getRoot().getAppListSelection()) != null) && (curItem instanceof ApplicationItem))
            activeItem = (ApplicationItem) curItem;

        for (Iterator iterator = menus.iterator(); iterator.hasNext();) {
            JMenu menu = (JMenu) iterator.next();
            for (int i = 0; i < menu.getItemCount(); i++) {
                // The cast relies on every entry having been created by updateCodeList.
                item = (JRadioButtonMenuItem) menu.getItem(i);
                code = item.getText();
                isEnabled = false;
                defSelected = false;
                // A code stays visible when the application has a program with it and is checked
                // only when that program is the first, e.g. programs [A, B] show A checked, B
                // unchecked and hide all other codes.
                for (int j = 0; (activeItem != null) && (j < activeItem.getProgramCount()); j++) {
                    program = activeItem.getProgram(j);
                    if (code.equals(program.getCode())) {
                        isEnabled = true;
                        if (j == 0)
                            defSelected = true;
                        break;
                    }
                }
                item.setVisible(isEnabled);
                item.setSelected(defSelected);
            }
        }
    }

    public void menuDeselected(MenuEvent e)
    {
    }

    public void menuCanceled(MenuEvent e)
    {
    }

    /**
     * The default program is the one at index 0; null items and items without programs are
     * ignored.
     */
    public void open(ApplicationItem item)
    {
        if (item == null || item.getProgramCount() == 0)
            return;
        open(item, item.getProgram(0));
    }

    public synchronized void open(ApplicationItem item, ProgramItem program)
    {
        boolean isFound;

        if (item == null || program == null)
            return;

        isFound = false;
        // The program must belong to the item, otherwise the request is silently dropped.
        for (int i = 0; !isFound && i < item.getProgramCount(); i++) {
            if (program.equals(item.getProgram(i)))
                isFound = true;
        }
        if (!isFound)
            return;

        log.fine("start "+item.getName()+" by "+program.getCode());
        AbstractLauncher lc = new OmniLauncher(program.getCode());
        try {
            // The listener and awaitingLauncher are set before start is called, so they are
            // already in place for any event raised during start.
            if (lc.isInteractive()) {
                lc.addLaunchListener(this);
                awaitingLauncher = lc;
            }
            lc.start(program, item.getName());
            // The wait cursor is only set once start has returned without error; propertyChange
            // restores it.
            if (mainFrame != null && lc.isInteractive()) {
                mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
        } catch (Exception exception) {
            // On failure the listener is removed; a LauncherException is shown as is, anything
            // else is wrapped with a message naming the item and program code.
            if (lc != null)
                lc.removeLaunchListener(this);
            Exception ec = exception;
            String message = "Can not start "+item.getName()+" by "+program.getCode();
            if (!(exception instanceof LauncherException))
                ec = new Exception(message+":\n"+exception.getMessage(), exception);
            log.log(Level.SEVERE, message, ec);
            JControlsMessageBox.showError(ec);
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        ProgramItem program;
        String code;
        ApplicationItem activeItem;
        AbstractCatalogItem curItem;

        activeItem = null;
        if (((curItem = owner.getRoot().getAppListSelection()) != null) && (curItem instanceof ApplicationItem))
            activeItem = (ApplicationItem) curItem;
        else
            return;

        program = null;
        // The menu item's text is the program code, as set in updateCodeList.
        code = ((JMenuItem) e.getSource()).getText();
        // After the loop program is the matching entry, or null when the code is not offered, in
        // which case nothing happens.
        for (int i = 0; i < activeItem.getProgramCount(); i++) {
            program = activeItem.getProgram(i);
            if (code.equals(program.getCode()))
                break;
            program = null;
        }
        if (program == null)
            return;

        // Only when the application has a choice of programs is the pick stored per node id and
        // the item told it changed.
        if (activeItem.getProgramCount() > 1) {
            LaunchMemorizer.setLauncherCode(activeItem.getNodeId(), program.getCode());
            activeItem.appChanged();
        }

        open(activeItem, program);
    }

    /**
     * A Boolean true new value adds a process entry for the launcher and false removes it; any
     * event from the awaited launcher first restores the default cursor.
     */
    public synchronized void propertyChange(PropertyChangeEvent event)
    {
        ProcessMenuItem pmi;
        AbstractLauncher lc = (AbstractLauncher) event.getSource();
        // Without a process menu the event is ignored entirely, including the cursor reset.
        if (processMenu == null)
            return;
        if (mainFrame != null && lc.equals(awaitingLauncher)) {
            awaitingLauncher = null;
            mainFrame.setCursor(Cursor.getDefaultCursor());
        }
        if (((Boolean) event.getNewValue()).booleanValue()) {
            processMenu.add(new ProcessMenuItem(lc));
            return;
        }
        pmi = findMenu(lc);
        if (pmi != null)
            processMenu.remove(pmi);
    }

    /**
     * Returns the first ProcessMenuItem whose launcher equals lc, skipping other entries of the
     * process menu, or null.
     */
    private ProcessMenuItem findMenu(AbstractLauncher lc)
    {
        JMenuItem jmi;

        for (int i = 0; i < processMenu.getItemCount(); ++i) {
            jmi = processMenu.getItem(i);
            if (!(jmi instanceof ProcessMenuItem))
                continue;
            if (((ProcessMenuItem) jmi).isThisLauncher(lc))
                return (ProcessMenuItem) jmi;
        }

        return null;
    }

    /**
     * Submenu titled with the launcher's text that holds a single Kill Process item.
     */
    class ProcessMenuItem extends JMenu implements ActionListener
    {
        private static final long serialVersionUID = 1L;
        AbstractLauncher launcher;

        public ProcessMenuItem(AbstractLauncher lc)
        {
            launcher = lc;
            setText(lc.getText());
            JMenuItem jmi = new JMenuItem("Kill Process");
            add(jmi);
            jmi.addActionListener(this);
        }

        public boolean isThisLauncher(AbstractLauncher lc)
        {
            return launcher.equals(lc);
        }

        public void actionPerformed(ActionEvent event)
        {
            try {
                // Errors from kill are ignored; the entry leaves the menu only through a later
                // false event in propertyChange.
                launcher.kill();
            } catch (Exception ec) {
            }
        }
    }
}
