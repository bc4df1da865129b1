/*
 * Builds a dialog of check boxes from one or two lists of labels, ids and initial states, and
 * reports which ids the user checked. Constructors store the arrays and create the boxes.
 * add(AbstractAction) should come before showDialog, which wires that action to the boxes in
 * single mode and to OK and CANCEL buttons in multiple mode. showDialog then places the boxes into
 * panels, sizes them and packs the dialog. Each box is named "Item" plus its id, which getSelected
 * parses back.
 */
package gov.velvetro.controls.tools.FsmEmulator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SelectionDialog extends JDialog
{
	/**
	 * Single mode attaches the shared action to every check box, while multiple mode adds OK and
	 * CANCEL buttons instead.
	 */
	public static final int SINGLE_SELECTION = 1;
	public static final int MULTIPLE_SELECTION = 2;

	private int selection = SINGLE_SELECTION;
	private String title = null;
	/**
	 * Top list inputs: topSel and topIds are indexed alongside topItems and must be at least as
	 * long, while topTips may be null.
	 */
	private String topItems[] = null;
	private String topTips[] = null;
	private int topIds[] = null;
	private boolean topSel[] = null;
	private String botItems[] = null;
	private String botTips[] = null;
	private int botIds[] = null;
	private boolean botSel[] = null;

	private Vector topVector = null;
	private JScrollPane topPane = null;
	private JPanel topPanel = null;
	private Vector botVector = null;
	private JScrollPane botPane = null;
	private JPanel botPanel = null;
	private JPanel selectPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;

	private AbstractAction action = null;

	/**
	 * Size hints shared by both lists: width grows by 10 pixels per character of the title or the
	 * longest label, and height by 20 pixels per item.
	 */
	private int width = 100;
	private int height = 80;

	// Constructors
	public SelectionDialog()
	{
	}

	// Constructors
	public SelectionDialog(int selection, String title)
	{
		this.selection = selection;
		this.title = title;

		setupDialog();
	}

	// Constructors
	public SelectionDialog(int selection, String title, String topItems[], int topIds[], boolean topSel[])
	{
		this.selection = selection;
		this.title = title;
		this.topItems = topItems;
		this.topIds = topIds;
		this.topSel = topSel;

		setupDialog();
	}

	// Constructors
	public SelectionDialog(int selection, String title, String topItems[], String topTips[], int topIds[], boolean topSel[])
	{
		this.selection = selection;
		this.title = title;
		this.topItems = topItems;
		this.topIds = topIds;
		this.topSel = topSel;
		this.topTips = topTips;

		setupDialog();
	}

	// Constructors
	public SelectionDialog(int selection, String title,
		String topItems[], String topTips[], int topIds[], boolean topSel[],
		String botItems[], String botTips[], int botIds[], boolean botSel[])
	{
		this.selection = selection;
		this.title = title;
		this.topItems = topItems;
		this.topIds = topIds;
		this.topSel = topSel;
		this.topTips = topTips;
		this.botItems = botItems;
		this.botIds = botIds;
		this.botSel = botSel;
		this.botTips = botTips;

		setupDialog();
	}

	// Setup dialog
	private void setupDialog()
	{
		// A list with no items gets no scroll pane, so showDialog leaves it out.
		if (topItems != null && topItems.length > 0)
		{
			this.setupTopDialog();
		}

		if (botItems != null && botItems.length > 0)
		{
			this.setupBotDialog();
		}
	}

	// Setup top dialog
	private void setupTopDialog()
	{
		JCheckBox item;
		String txt;

		// Create top panel
		topPane = new JScrollPane();
		topPanel = new JPanel();
		topVector = new Vector();

		// Create a selection array
		for (int i = 0; topItems != null && i < topItems.length; i++)
		{
			txt = topItems[i].trim();
			item = new JCheckBox(txt, topSel[i]);

			// Check for tooltip
			if (topTips != null)
			{
				item.setToolTipText(topTips[i]);
			}

			// The id is kept in the component name and recovered in getSelected by dropping the
			// four-letter "Item" prefix.
			item.setName("Item" + topIds[i]);
			topVector.add(item);
		}

		// Set item adjustment
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));

		// Add panel to scroll pane
		topPane.getViewport().add(topPanel);
	}

	// Setup bottom dialog
	private void setupBotDialog()
	{
		JCheckBox item;
		String txt;

		// Create bottom panel
		botPane = new JScrollPane();
		botPanel = new JPanel();
		botVector = new Vector();

		// Create a selection array
		for (int i = 0; botItems != null && i < botItems.length; i++)
		{
			txt = botItems[i].trim();
			item = new JCheckBox(txt, botSel[i]);

			// Check for tooltip
			if (botTips != null)
			{
				item.setToolTipText(botTips[i]);
			}

			item.setName("Item" + botIds[i]);
			botVector.add(item);
		}

		// Set item adjustment
		botPanel.setLayout(new BoxLayout(botPanel, BoxLayout.Y_AXIS));

		// Add panel to scroll pane
		botPane.getViewport().add(botPanel);
	}

	// Setup items to display
	private void setupItems()
	{
		if (topPane != null)
		{
			this.setupTopItems();
		}

		if (botPane != null)
		{
			this.setupBotItems();
		}
	}

	// Setup items to display
	private void setupTopItems()
	{
		JCheckBox item;
		Dimension pDim;
		int maxHeight;

		Iterator iter = topVector.iterator();
		int size = topVector.size();

		// The top list may take up to 400 pixels alone, or 200 when a bottom list shares the
		// dialog. For example, 5 items give max(80, 100) = 100, and 30 items give 600, capped to
		// 400.
		maxHeight = (botItems == null) ? 400 : 200;
		width = Math.max(width, 10 * (title == null ? 0 : title.length()));
		while (iter.hasNext())
		{
			item = (JCheckBox)iter.next();
			if (this.selection == SINGLE_SELECTION)
			{
				// Boxes enter the panel only here, so items added later through add still appear
				// when showDialog runs.
				item.addActionListener(this.action);
			}
			width = Math.max(width, 10 * item.getText().length());

			// Add item
			topPanel.add(item);
		}

		// Setup new height
		height = Math.min(Math.max(height, 20 * size), maxHeight);

		// Update scroll pane
		pDim = topPanel.getPreferredSize();
		topPane.setPreferredSize(new Dimension(pDim.width + 20, height));
	}

	// Setup items to display
	private void setupBotItems()
	{
		JCheckBox item;
		Dimension pDim;
		int maxHeight;

		Iterator iter = botVector.iterator();
		int size = botVector.size();

		// height carries over from the top list, so the bottom pane is at least as tall as the top
		// one, up to its 200 pixel cap.
		maxHeight = (botItems == null) ? 400 : 200;
		width = Math.max(width, 10 * title.length());
		while (iter.hasNext())
		{
			item = (JCheckBox)iter.next();
			if (this.selection == SINGLE_SELECTION)
			{
				item.addActionListener(this.action);
			}
			width = Math.max(width, 10 * item.getText().length());

			// Add item
			botPanel.add(item);
		}

		// Setup new height
		height = Math.min(Math.max(height, 20 * size), maxHeight);

		// Update scroll pane
		pDim = botPanel.getPreferredSize();
		botPane.setPreferredSize(new Dimension(pDim.width + 20, height));
	}

	// Set action listener
	public void add(AbstractAction action)
	{
		this.action = action;
	}

	// Add items
	public void add(String item, int id, boolean select)
	{
		JCheckBox jitem;

		// A dialog built without top items gets its top pane on the first add call. The new box is
		// placed in the panel when showDialog runs.
		if (topPane == null)
		{
			this.setupTopDialog();
		}

		jitem = new JCheckBox(item.trim(), select);
		jitem.setName("Item" + id);
		topVector.add(jitem);
	}

	// Get selected items
	public int [] getSelected()
	{
		int [] selected =
		new int[((topVector == null) ? 0 : topVector.size()) +
			((botVector == null) ? 0 : botVector.size())];

		Iterator iter = topVector == null ? null : topVector.iterator();
		int count = 0, idx = 0;
		while (iter != null && iter.hasNext())
		{
			// In single mode, boxes that started checked are skipped, so only newly checked ids
			// are reported. The length check covers boxes added through add beyond the original
			// arrays.
			boolean nidx = (selection == SINGLE_SELECTION && topSel != null && idx < topSel.length) ? topSel[idx++] : false;
			JCheckBox item = (JCheckBox)iter.next();
			if (!nidx && item.isSelected())
			{
				String name = item.getName().substring(4);
				selected[count++] = Integer.parseInt(name);
			}
		}

		iter = botVector == null ? null : botVector.iterator();
		idx = 0;
		while (iter != null && iter.hasNext())
		{
			// This loop has no length check, so in single mode botSel needs an entry for every
			// bottom box.
			boolean nidx = (selection == SINGLE_SELECTION && botSel != null) ? botSel[idx++] : false;
			JCheckBox item = (JCheckBox)iter.next();
			if (!nidx && item.isSelected())
			{
				String name = item.getName().substring(4);
				selected[count++] = Integer.parseInt(name);
			}
		}

		// The id buffer is sized for every box and then trimmed to the count actually found.
		int [] id = new int[count];
		for (int i = 0; i < count; i++)
		{
			id[i] = selected[i];
		}

		return id;
	}

	// Show dialog
	public void showDialog()
	{
		// Multiple mode adds a 20 pixel high button row whose OK and CANCEL buttons both send
		// events to the action set through add, so that action must be set first.
		if (selection == MULTIPLE_SELECTION)
		{
			// Setup OK and Cancel buttons
			selectPanel = new JPanel();
			okButton = new JButton("OK");
			okButton.setName("OK");
			okButton.addActionListener(this.action);
			cancelButton = new JButton("CANCEL");
			cancelButton.setName("CANCEL");
			cancelButton.addActionListener(this.action);

			// Set button panel
			selectPanel.setLayout(new BorderLayout());
			selectPanel.add(okButton, BorderLayout.WEST);
			selectPanel.add(cancelButton, BorderLayout.EAST);

			// Resize
			selectPanel.setMaximumSize(new Dimension(width, 20));
			selectPanel.setPreferredSize(new Dimension(width, 20));
			selectPanel.setSize(width, 20);
		}

		// Setup items to display
		setupItems();

		// Setup dialog title
		setTitle(title);

		// Set dialog layout
		getContentPane().setLayout(new BorderLayout());

		// Add panes
		if (selection == MULTIPLE_SELECTION)
		{
			// In multiple mode the bottom list takes the centre and the buttons take the south
			// edge; in single mode the bottom list takes the south edge.
			if (this.topPane != null)
			{
				getContentPane().add(topPane, BorderLayout.NORTH);
			}
			if (botPane != null)
			{
				getContentPane().add(botPane, BorderLayout.CENTER);
			}
			getContentPane().add(selectPanel, BorderLayout.SOUTH);
		}
		else
		{
			if (this.topPane != null)
			{
				getContentPane().add(topPane, BorderLayout.NORTH);
			}
			if (this.botPane != null)
			{
				getContentPane().add(botPane, BorderLayout.SOUTH);
			}
		}

		// pack sizes the dialog from the preferred sizes set above; it does not make the dialog
		// visible.
		pack();
	}
}
