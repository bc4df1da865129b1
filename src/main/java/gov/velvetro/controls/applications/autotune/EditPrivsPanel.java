/*
 * Shows two tables side by side, admins on the left and peons on the right, with two arrow buttons
 * between them that move the selected entries across. A move first calls the subclass's makeAdmins
 * or makePeons. Only when that call returns normally are the rows moved and reselected in the
 * target table; a failure is logged and shown and leaves both tables unchanged. A button is
 * enabled only while the servlet is up, the servlet reports admin rights and its source table has
 * a selection. The shutdown listener and both selection listeners recompute this, and subclasses
 * supply the table models.
 */
package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.applications.autotune.tables.AbstractTable;
import gov.velvetro.controls.applications.autotune.tables.EditPrivsModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public abstract class EditPrivsPanel  extends JPanel
{
	private final static Logger logger = Logger.getLogger(EditPrivsPanel.class.getName());

	private static final Icon leftIcon;
	private static final Icon rightIcon;

	/**
	 * The icon URLs come from the system properties autotune.button.leftIcon and
	 * autotune.button.rightIcon. A missing or malformed value raises MalformedURLException, which
	 * is rethrown unchecked, so the class fails to initialize.
	 */
	static
	{
		try
		{
			leftIcon = new ImageIcon(new URL(System.getProperty("autotune.button.leftIcon")));
			rightIcon = new ImageIcon(new URL(System.getProperty("autotune.button.rightIcon")));
		}
		catch(MalformedURLException e)
		{
			throw new RuntimeException(e);
		}
	}

	private final Servlet servlet;
	protected final JTable adminList;
	protected final JTable peonList;

	private final AbstractButton rightButton;
	private final AbstractButton leftButton;

	/**
	 * Set from each servlet update event; while it is true both buttons stay disabled whatever is
	 * selected.
	 */
	private boolean servletDown = false;

	/**
	 * Registered in the constructor and removed in removeNotify, so servlet updates stop reaching
	 * the panel once it leaves its container hierarchy.
	 */
	private final ShutdownServletListener shutdownServletListener = new ShutdownServletListener()
	{
		public void servletReceiveUpdate(MessageServletEvent evt)
		{
			servletDown = evt.isServletDown();
			updateRightButton();
			updateLeftButton();
		}
	};

	public EditPrivsPanel(Servlet servlet, List<Map<String,Object>> fullList, String name)
	{
		this.servlet = servlet;
		servlet.addServletListener(shutdownServletListener);

		setName(name);
		setLayout(new GridBagLayout());
		// Column 1 holds, from top to bottom, a filler panel, the left button, the right button
		// and another filler. The two fillers share the vertical weight, which keeps the buttons
		// together near the middle. The tables span all four rows in columns 0 and 2.
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		add(new JPanel(), gbc);

		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		add(new JPanel(), gbc);

		leftButton = new JButton(leftIcon);
		leftButton.setToolTipText("Give the selected users/classes admin priv");
		// Starts disabled; updateLeftButton enables it once a peon row is selected.
		leftButton.setEnabled(false);
		leftButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// Converts the selected view rows to item strings before any model change, so the
				// move works by item rather than by row position.
				doLeftButton(((EditPrivsModel)peonList.getModel()).rowToItem(peonList.getSelectedRows()));
			}
		});
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		add(leftButton, gbc);

		rightButton = new JButton(rightIcon);
		rightButton.setToolTipText("Revoke admin priv from the selected users/classes");
		rightButton.setEnabled(false);
		rightButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				doRightButton(((EditPrivsModel)adminList.getModel()).rowToItem(adminList.getSelectedRows()));
			}
		});
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		add(rightButton, gbc);

		adminList = new AbstractTable(getTableModel(fullList, true));
		adminList.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				updateRightButton();
				// Clearing the other table keeps a selection on only one side at a time, so at
				// most the button for that side is enabled.
				if (adminList.getSelectedRowCount() > 0) peonList.clearSelection();
			}
		});
		adminList.getTableHeader().addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
				doSort(adminList, evt);
			}
		});
		JScrollPane p = new JScrollPane(adminList);
		p.setBorder(new TitledBorder("Admin"));
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 4;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		add(p, gbc);

		peonList = new AbstractTable(getTableModel(fullList, false));
		peonList.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				updateLeftButton();
				if (peonList.getSelectedRowCount() > 0) adminList.clearSelection();
			}
		});
		peonList.getTableHeader().addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
				doSort(peonList, evt);
			}
		});
		p = new JScrollPane(peonList);
		p.setBorder(new TitledBorder("Peon"));
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 4;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		add(p, gbc);
	}

	/**
	 * Unregisters the shutdown listener before the component is removed from its hierarchy.
	 */
	public void removeNotify()
	{
		servlet.removeServletListener(shutdownServletListener);
		super.removeNotify();
	}

	private void updateRightButton()
	{
		rightButton.setEnabled(!servletDown && servlet.isAdmin() && adminList.getSelectedRowCount() > 0);
	}

	private void updateLeftButton()
	{
		leftButton.setEnabled(!servletDown && servlet.isAdmin() && peonList.getSelectedRowCount() > 0);
	}

	/**
	 * Only a single click sorts, by the clicked column. A click outside any column gives -1 and is
	 * ignored. The selection is saved as items and restored afterwards because sorting moves rows,
	 * and the old indices would then point at other entries.
	 */
	private void doSort(JTable table, MouseEvent evt)
	{
		TableColumnModel colModel = table.getColumnModel();
		int viewCol = colModel.getColumnIndexAtX(evt.getX());
		int col = table.convertColumnIndexToModel(viewCol);

		if (evt.getClickCount() == 1 && col != -1)
		{
			String[] save = ((EditPrivsModel)table.getModel()).rowToItem(table.getSelectedRows());
			((EditPrivsModel)table.getModel()).setSortColumn(col);
			table.getTableHeader().repaint(); // update the icons
			selectItems(table, save);
		}
	}

	/**
	 * Clearing the source selection first means no selected row refers to an item that removeItems
	 * then drops. The moved items end up selected in the target, and through the target's listener
	 * that also clears the source.
	 */
	private void transfer(JTable source, JTable target, String[] items)
	{
		source.clearSelection();
		((EditPrivsModel)source.getModel()).removeItems(items);
		((EditPrivsModel)target.getModel()).addItems(items);
		selectItems(target, items);
	}

	/**
	 * Looks up each item's current row and skips a negative row, meaning the item was not found.
	 * The view scrolls only when the first item was found; for example, rows {-1, 4} select row 4
	 * but do not scroll.
	 */
	private void selectItems(JTable table, String[] items)
	{
		table.clearSelection();
		int[] rows = ((EditPrivsModel)table.getModel()).itemToRow(items);
		ListSelectionModel m = table.getSelectionModel();
		for (int row : rows)
			if (row >= 0) m.addSelectionInterval(row, row);
		if (rows.length > 0 && rows[0] >= 0)
		{
			Rectangle vis = table.getCellRect(rows[0], 0, true);
			table.scrollRectToVisible(vis);
		}
	}

	/**
	 * Returns the admin table's model when admin is true and the peon table's otherwise. The
	 * result is cast to EditPrivsModel throughout this class, so it must be one.
	 */
	protected abstract TableModel getTableModel(List<Map<String,Object>> fullList, boolean admin);
	/**
	 * makeAdmins and makePeons apply the change through the subclass; any exception they throw
	 * stops the table update.
	 */
	protected abstract void makeAdmins(String[] items) throws Exception;
	protected abstract void makePeons(String[] items) throws Exception;

	/**
	 * The privilege change runs first; the tables change only after it returns normally.
	 */
	private void doLeftButton(String[] items)
	{
		try
		{
			makeAdmins(items);
			transfer(peonList, adminList, items);
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Error changing admin status", e);
			Autotune.displayException(e, "Error changing admin status");
		}
	}

	/**
	 * Protected so a subclass can run a check before revoking and then call this.
	 */
	protected void doRightButton(String[] items)
	{
		try
		{
			makePeons(items);
			transfer(adminList, peonList, items);
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Error changing admin status", e);
			Autotune.displayException(e, "Error changing admin status");
		}
	}
}
