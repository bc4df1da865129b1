package gov.velvetro.controls.tools.plot.icon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.EventListenerList;

/**
 * The class PlotIconChooser provides a pane of controls designed to allow
 * a user to manipulate and select a <code>PlotIcon</code>.
 */
public class PlotIconChooser extends JPanel implements ItemSelectable {
    static final long serialVersionUID = -2800473489588899845L;
    private final EventListenerList listenerList = new EventListenerList();
    /**
     * The current plotIcon selected by the user.  A null plotIcon means
     * no selection.
     */
    private PlotIcon selectedPlotIcon = null;
    private AbstractButton noneButton;
    /**
     * Keys are the clones shown on the buttons. Lookups use PlotIcon.equals, so any PlotIcon with
     * the same PlotIconRaw finds its button whatever its color.
     */
    private final Map<PlotIcon, AbstractButton> buttonIconMap = new HashMap<PlotIcon, AbstractButton>();
    public PlotIconChooser() {
        this(null);
    }
    /**
     * Create a <code>PlotIconChooser</code> pane with <code>plotIcon</code>
     * selected; if <code>plotIcon</code> is null then a 'none' PlotIcon
     * selection is assumed.
     */
    public PlotIconChooser(PlotIcon plotIcon) {
        super();
        // Collect PlotIcon sizes over all icon families (i.e. x's, *'s, etc.)
        String[] iconNames = PlotIcon.getNames();
        // The loops below dereference every family, so each name from getNames() must give a
        // non-null array.
        PlotIcon[][] iconsByFamily = new PlotIcon[iconNames.length][];
        for (int i = 0; i < iconNames.length; i++) {
            iconsByFamily[i] = PlotIcon.create(iconNames[i]);
        }
        // Starting at -1 makes the size map empty when there are no icons. All sizes must be
        // non-negative to index the map.
        int size = -1; // init to guess
        for (int i = 0; i < iconsByFamily.length; i++) {
            for (int j = 0; j < iconsByFamily[i].length; j++) {
                // Track max. size for array size determination
                size = Math.max(size, iconsByFamily[i][j].getSize());
            }
        }
        // Map of all possible sizes
        boolean[] iconSizeMap = new boolean[size + 1];
        for (int i = 0; i < iconsByFamily.length; i++) {
            for (int j = 0; j < iconsByFamily[i].length; j++) {
                // set icon size in map
                iconSizeMap[iconsByFamily[i][j].getSize()] = true;
            }
        }
        // header size (assume always show all)
        int iIconSizeHeaderCount = 0;
        for (int i = 0; i < iconSizeMap.length; i++) {
            iIconSizeHeaderCount += iconSizeMap[i] ? 1 : 0;
        }
        // Cardinality of all possible sizes
        int[] iconSizeHeaders = new int[iIconSizeHeaderCount];
        // Map index of all possible sizes to actual size (cardinality)
        int k = 0;
        for (int i = 0; i < iconSizeMap.length; i++) {
            if (iconSizeMap[i]) {
                iconSizeHeaders[k++] = i;
            }
        }
        // Create buttons and order/map
        JComponent[][] jcomponents = new JComponent[iconsByFamily.length][];
        for (int i = 0; i < jcomponents.length; i++) {
            jcomponents[i] = new JComponent[iIconSizeHeaderCount];
        }
        ButtonGroup buttonGroup = new ButtonGroup();
        for (int i = 0; i < iconsByFamily.length; i++) {
            for (int j = 0; j < iconSizeHeaders.length; j++) {
                for (int m = 0; m < iconsByFamily[i].length; m++) {
                    // Only the first icon whose width matches this column gets a button, so each
                    // cell holds at most one.
                    if (iconsByFamily[i][m].getWidth() == iconSizeHeaders[j]) {
                        // Use clone of icon whose PlotIconRaw may be shared
                        PlotIcon plotIconClone = (PlotIcon)iconsByFamily[i][m].clone();
                        AbstractButton button = new JToggleButton(new ImageIcon(plotIconClone.getImage()));
                        button.setToolTipText(plotIconClone.getName() + " (" +
                            plotIconClone.getSize() + ")");
                        buttonGroup.add(button);
                        // Matches by PlotIconRaw, so any PlotIcon of the same shape preselects
                        // this button. A null plotIcon matches nothing and leaves None selected.
                        if (plotIconClone.equals(plotIcon)) {
                            selectedPlotIcon = plotIconClone;
                            button.setSelected(true);
                        }
                        buttonIconMap.put(plotIconClone, button);
                        jcomponents[i][j] = button;
                        break;
                    }
                }
            }
        }
        // Add none button to the button group and select it if nothing else is selected
        JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // None shares the button group, so choosing it deselects every icon button and the
        // selection becomes null.
        noneButton = new JToggleButton("None");
        buttonGroup.add(noneButton);
        southPanel.add(noneButton);
        if (selectedPlotIcon == null) {
            noneButton.setSelected(true);
        }
        
        // Fire pc if user selects an icon
        installButtonListeners();
        // Rows are icon families and columns are sizes. Empty cells get a blank label so
        // GridLayout keeps every button in its column.
        JPanel displayPanel = new ScrollablePanel(new java.awt.GridLayout(
            jcomponents.length, iconSizeHeaders.length));
        for (int m = 0; m < jcomponents.length; m++) {
            for (int n = 0; n < jcomponents[m].length; n++) {
                if (jcomponents[m][n] == null) {
                    displayPanel.add(new JLabel(" "));
                } else {
                    displayPanel.add(jcomponents[m][n]);
                }
            }
        }
        JScrollPane scrollPane = new JScrollPane(displayPanel,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        setLayout(new BorderLayout());
        add(southPanel, BorderLayout.SOUTH);
        add(scrollPane);
    }
    
    /**
     * These anonymous listeners are not Serializable, so the buttons drop them on serialization.
     * readObject calls this method again.
     */
    private void installButtonListeners() {
    	Iterator<Entry<PlotIcon, AbstractButton>> entrySetIter = buttonIconMap.entrySet().iterator();
    	while (entrySetIter.hasNext()) {
    		Entry<PlotIcon, AbstractButton> entry = entrySetIter.next();
    		final PlotIcon plotIcon = entry.getKey(); 
	        entry.getValue().addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                // Save old and assign pc
	                PlotIcon old = selectedPlotIcon;
	                // An event fires only when the selected PlotIconRaw changes, so clicking the
	                // already selected button notifies nobody.
	                selectedPlotIcon = plotIcon;
	                // Fire pc
	                if (!selectedPlotIcon.equals(old)) {
	                    fireItemListener(selectedPlotIcon);
	                }
	            }
	        });
    	}
        noneButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Save old and reset pc
                PlotIcon old = selectedPlotIcon;
                selectedPlotIcon = null;
                // Fire pc
                if (old != null)  { // equivalent to checking if !(selectedPlotIcon.equals(old))
                    fireItemListener(selectedPlotIcon);
                }
            }
        });
    }
    /**
     * Adds an <code>ItemListener</code> for <code>PlotIconChooser</code>.  Item
     * listeners are triggered if the user selects a PlotIcon image by clicking
     * on the button associated with that image.  Arrow keys will also cause
     * new selections of buttons, but this implementation does not support
     * this action.
     */
    public void addItemListener(ItemListener l)	{
        listenerList.add(ItemListener.class, l);
    }
    /**
     * Removes an <code>ItemListener</code> for <code>PlotIconChooser</code>.
     */
    public void removeItemListener(ItemListener l)	{
        listenerList.remove(ItemListener.class, l);
    }
    /**
     * Returns an array (length 1) containing the current selected
     * <code>PlotIcon</code> (as a clone of the <code>PlotIcon</code> in this
     * chooser) or <code>null</code> if there is no selection.
     * 
     * @return a copy of the selected PlotIcon or null if nothing is selected
     * @see ItemSelectable
     */
    public Object[] getSelectedObjects() {
        // A clone is returned so callers cannot recolor the icon the chooser holds.
        return selectedPlotIcon == null ? null : new Object[] {(PlotIcon)selectedPlotIcon.clone()};
    }

    /**
     * Returns a copy of the current selected <code>PlotIcon</code> but note
     * that the original copy is part of the <code>PlotIconChooser</code> and
     * <b>must not be changed</b>.
     * 
     * @return a copy of the current selected PlotIcon or null if nothing
     *      is selected
     */
    public PlotIcon getSelected() {
        return selectedPlotIcon == null ? null : (PlotIcon)selectedPlotIcon.clone();
    }
    /**
     * Sets the selected plotIcon to the input plotIcon.  The input
     * <code>PlotIcon</code> object must be part of the
     * <code>PlotIconChooser</code>.
     * @param plotIcon  a PlotIcon or <code>null</code> if none
     */
    public void setSelected(PlotIcon plotIcon) {
        // doClick runs the button's action listeners, so item listeners hear about the change just
        // as for a user click. A null or unknown icon selects None.
        AbstractButton button = plotIcon == null ? null : buttonIconMap.get(plotIcon);
        (button == null ? noneButton : button).doClick();
    }
    /**
     * Dispatches an ItemEvent to notify listeners that the user has
     * selected a new (or cleared) icon.  The ItemEvent is always SELECTED;
     * its item is null if the selection was cleared.
     */
    private void fireItemListener(PlotIcon plotIcon) {
        ItemEvent itemEvent = null;
        // Process the listeners last to first, notifying those that are
        // interested in this event
        Object[] listeners = listenerList.getListenerList();
        // The event is built only when at least one ItemListener exists, and that one event is
        // shared by all of them.
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i] == ItemListener.class) {
                if (itemEvent == null) {
                    itemEvent = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
                        plotIcon, ItemEvent.SELECTED);
                }
                ((ItemListener)listeners[i+1]).itemStateChanged(itemEvent);
           }
        }
    }
    /**
     * <p>Show a modal dialog and return user selected PlotIcon.</p>
     * 
     * @param component
     *            parent component of the dialog
     * @param title
     *            dialog title
     * @param initialPlotIcon
     *            initial selection for this chooser
     * @return a copy of the user selected PlotIcon by this chooser set to
     *         initialPlotIcon or null if there is none
     */
    static public PlotIcon showDialog(Component component, String title,
        PlotIcon initialPlotIcon) {
        // The dialog is modal, so setVisible blocks until it is hidden. OK, Cancel and the window
        // close button all hide it, and componentHidden then disposes it.
        PlotIconChooser chooser = new PlotIconChooser(initialPlotIcon);
        JDialog dialog = createDialog(component, title, true, chooser,
            null, null);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent windowEvent) {
                ((PlotIconChooserDialog)(windowEvent.getWindow())).reset();
                windowEvent.getWindow().setVisible(false);
            }
        });
        dialog.addComponentListener(new ComponentAdapter() {
            public void componentHidden(ComponentEvent e) {
                ((Window)e.getComponent()).dispose();
            }
        });
        dialog.setVisible(true);
        return chooser.getSelected();
    }
    /**
     * <p>Create an icon chooser dialog and specify behavior for closing
     * action.</p>
     * <p><b>Note:</b> the dialog must be closed or the JVM won't unload it...
     * examine the implementation of showDialog(...) for some hints as to
     * how to properly close this dialog.</p>
     * 
     * @param component
     *            parent 
     * @param title
     *            dialog title
     * @param modal
     *            show modal (<b>Note:</b> that this should always be
     *            <code>true</code> - if it isn't you and the user may
     *            be subject to some unexpected behavior)
     * @param plotIconChooserPanel
     *            the PlotIconChooser pane to manipulate
     * @param okListener
     *            invoked if 'ok' is selected on the panel
     * @param cancelListener
     *            invoked if 'cancel' is pressed.  <b>Note:</b> that this
     *            code will reset the icon chooser pane after the user
     *            listener is executed
     * @return an icon chooser dialog
     */
    static public JDialog createDialog(Component component, String title,
        boolean modal, PlotIconChooser plotIconChooserPanel,
        ActionListener okListener, ActionListener cancelListener) {
        // okListener and cancelListener may be null; the dialog's own hide and reset behavior
        // still applies.
        PlotIconChooserDialog dialog =
            new PlotIconChooserDialog(component, title, modal,
                plotIconChooserPanel, okListener, cancelListener);
        return dialog;
    }
    private void writeObject(ObjectOutputStream out)
        throws IOException {
        out.defaultWriteObject();
    }
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        installButtonListeners();
    }
}
