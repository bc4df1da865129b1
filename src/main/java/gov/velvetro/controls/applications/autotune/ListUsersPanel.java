/*
 * Shows a user table backed by one of two ListUsersModel instances built from the same user data,
 * one made with the flag false and one with true, plus a check box that swaps between them. Header
 * clicks and the check box both try to keep the chosen user selected: each reads the user name
 * from the selected row before the model changes, then looks that user's row up again afterwards,
 * reselecting and scrolling to it. reInit refills both models in place, so the table keeps
 * whichever model it is showing.
 */
package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.applications.autotune.tables.AbstractTable;
import gov.velvetro.controls.applications.autotune.tables.ListUsersModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;

import org.apache.xmlrpc.XmlRpcException;

/**
 * Panel showing a sortable table of users, optionally including all possible users.
 * 
 * 
 */
public class ListUsersPanel extends JPanel {

    static final long serialVersionUID = -3027576816825588440L;

    private final JTable table;
    /**
     * Both models are built once and kept, so toggling the check box only swaps which one the
     * table shows; model always points at the one currently set on the table.
     */
    private final ListUsersModel showLoggedIn;
    private final ListUsersModel showAll;
    private ListUsersModel model;

    /** Standard constructor
     * @param users a list of username
     */
    public ListUsersPanel (final List<Map<String,Object>> users) {
        super(new GridBagLayout());
        final GridBagConstraints gridBagConstraints = new GridBagConstraints();

        showLoggedIn = new ListUsersModel(users, false);
        showAll = new ListUsersModel(users, true);
        table = new AbstractTable();
        model = showLoggedIn;
        table.setModel(model);

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        table.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked (final MouseEvent evt) {doSort(evt);}});
        // Only a vertical scroll bar can appear; horizontal scrolling is never offered.
        final JScrollPane scrollPane = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(new TitledBorder("Users"));

        // Row 0 holds the table, which takes all extra space in both directions.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints.ipadx = 0;
        gridBagConstraints.ipady = 0;
        add(scrollPane, gridBagConstraints);

        final JCheckBox checkBox = new JCheckBox("Show All Users");
        checkBox.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent e) {
                // Checking selects the all-users model, and unchecking returns to the other one.
                toggleShowAll((e.getStateChange() == ItemEvent.SELECTED));
            }
        });
        checkBox.setToolTipText("Show all possible users");

        // Row 1 holds the check box at its natural size, left-aligned, with no top inset so it
        // sits close to the table.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        gridBagConstraints.ipadx = 0;
        gridBagConstraints.ipady = 0;
        add(checkBox, gridBagConstraints);
    }

    private void doSort(final MouseEvent evt) {
        // Maps the click's x position to a view column and then to a model column, so sorting
        // follows the data even if columns were dragged; a click outside every column gives -1 and
        // is ignored.
        final int col = table.convertColumnIndexToModel(table.getColumnModel().getColumnIndexAtX(evt.getX()));
        if (evt.getClickCount() == 1 && col != -1) {
            final ListUsersModel model = (ListUsersModel)table.getModel();
            // The selected user is captured before sorting, because sorting reorders rows and the
            // old row index would then point at a different user.
            final String user = model.rowToUser(table.getSelectedRow());
            model.setSortColumn(col);
            table.getTableHeader().repaint();
            final int row = model.userToRow(user);
            // A negative row from userToRow is skipped, leaving nothing reselected.
            if(row >= 0) {
                table.setRowSelectionInterval(row,row);
                table.scrollRectToVisible(table.getCellRect(row,0,true));
            }
        }
    }

    private void toggleShowAll (final boolean b) {
        // Selection, sort column and sort direction are read from the outgoing model before the
        // swap, so they can be applied to the incoming one.
        final String user = model.rowToUser(table.getSelectedRow());
        final int col = model.getSortColumn();
        final boolean inc = model.isSortIncreasing();
        model = b ? showAll : showLoggedIn;
        table.setModel(model);
        ((Window)getTopLevelAncestor()).pack();
        // Passes both column and direction, so the incoming model sorts exactly as the outgoing
        // one did.
        model.setSortColumn(col, inc);
        table.getTableHeader().repaint();
        final int row = model.userToRow(user);
        if(row >= 0) {
            table.setRowSelectionInterval(row,row);
            table.scrollRectToVisible(table.getCellRect(row,0,true));
        }
    }

    /**
     * @param users a list of users
     * @throws XmlRpcException error with xmlrpc model initialize
     * @throws IOException error with xmlrpc model initialize
     */
    public void reInit(final List<Map<String,Object>> users) throws XmlRpcException,IOException {
        // Both models are refilled, so the hidden one is already current when the check box is
        // next toggled, and the table keeps its model object.
        showLoggedIn.initialize(users);
        showAll.initialize(users);
    }

    /**
     * @return the selected user
     */
    public String getSelectedUserName() { return model.rowToUser(table.getSelectedRow());}
}
