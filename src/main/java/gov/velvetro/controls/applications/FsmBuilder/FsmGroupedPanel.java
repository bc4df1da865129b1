/*
 * Edits a finite state machine held in an FsmEmulator, along with the state names held in an
 * FsmDisplay, through a scrolled grid of Swing labels, text fields, combo boxes and buttons. The
 * widgets live in flat arrays that are filled in one fixed walk order: each state, then its
 * transitions with their conditions and inputs, then its actions with theirs. getIndices walks the
 * model in the same order, so it can turn a widget's flat index, which is encoded in its component
 * name, back into model positions. Every change to a count runs the same sequence:
 * removeAllComponents, change the model, resize the inner panel, addAllComponents, updateBoxes,
 * addAllBoxListeners, then notify the owner with "defineFsmTree". Widget positions and displayed
 * values are set in drawComponent on each paint, not by a layout manager. Clicks on input and
 * output widgets write the chosen model position into the shared view array.
 */
package gov.velvetro.controls.applications.FsmBuilder;

import gov.velvetro.controls.tools.FsmEmulator.ComputeThread;
import gov.velvetro.controls.tools.FsmEmulator.FsmAction;
import gov.velvetro.controls.tools.FsmEmulator.FsmDefinitions;
import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmEmulator.FsmInput;
import gov.velvetro.controls.tools.FsmEmulator.FsmMultipleConditions;
import gov.velvetro.controls.tools.FsmEmulator.FsmParseDialog;
import gov.velvetro.controls.tools.FsmEmulator.FsmState;
import gov.velvetro.controls.tools.FsmEmulator.FsmTransition;
import gov.velvetro.controls.tools.FsmEmulator.SelectionDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Four fixed header rows (name, entrance, exit, state count) sit directly on this panel. The
 * per-state grid sits on the inner panel, which is scrolled by pane.
 */
public class FsmGroupedPanel extends JPanel
{
    //===========================================================================
    /**
     * Construct a <code>FsmGroupedPanel</code> .....
     */
    public FsmGroupedPanel() {}

    //===========================================================================
    /**
     * Construct a <code>FsmGroupedPanel</code> .....
     */
    public FsmGroupedPanel(JFrame frame, AbstractAction action,
                           FsmEmulator fsmEmulator, FsmDisplay fsmDisplay,
                           double[][][] cache,
                           int[] view, boolean isEditable, boolean isNested,
                           int width, int height)
    {
        // frame parents the input dialogs. action receives every notification as an ActionEvent
        // whose source is a command string. A null action silences all notifications.
        this.frame  = frame;
        this.action = action;

        this.fsmEmulator = fsmEmulator;
        this.fsmDisplay  = fsmDisplay;
        // cache and view keep the caller's arrays, because Java array assignment does not copy.
        // Writes made here are therefore seen by the caller, and so are reads by InputPanel and
        // ComputeThread. view needs at least nine slots, because choosing an output writes
        // view[8].
        this.cache = cache;

        this.view = view;

        this.isEditable = isEditable;
        this.isNested   = isNested;

        // width sets the scroll pane's width and this panel's preferred width. height minus 85
        // becomes the scroll pane's height below the header rows.
        this.width = width;
        this.height = height;

        // setupPanel reads fsmEmulator, fsmDisplay, width, height and isNested, so every
        // assignment above must come first.
        setupPanel();
    }

    //===========================================================================
    /**
     * Construct a <code>FsmGroupedPanel</code> .....
     */
    public FsmGroupedPanel(JFrame frame, AbstractAction action,
                           FsmEmulator fsmEmulator, FsmDisplay fsmDisplay,
                           double[][][] cache,
                           int[] view, boolean isEditable,
                           int width, int height)
    {
        // Same as the other constructor except that isNested keeps its default of false, so no
        // Save button is created.
        this.frame  = frame;
        this.action = action;

        this.fsmEmulator = fsmEmulator;
        this.fsmDisplay  = fsmDisplay;
        this.cache = cache;

        this.view = view;

        this.isEditable = isEditable;

        this.width = width;
        this.height = height;

        setupPanel();
    }

    //===========================================================================
    //  SETUP PANEL
    //===========================================================================

    //===========================================================================
    final private void setupPanel()
    {
        // With a null layout every child needs explicit bounds. The header rows sit at y 5, 25, 45
        // and 65, and the scroll pane starts at y 85.
        setLayout(null);

        // Add Name Button if nested
        if (isNested)
        {
            // The button is named "Name" so that buttonActionPerformed sends its click on as
            // action("Save").
            nameButton = new JButton("Save");
            nameButton.setName("Name");
            nameButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event)
                    { buttonActionPerformed(event); }});
            nameButton.setBounds(100, 5, 70, 20);
            add(nameButton);
        }

        // Setup Name, Enter State, and Exit State Fields
        nameLabel.setBounds(5, 5, 80, 15);

        enterLabel.setBounds(5, 25, 150, 15);

        exitLabel.setBounds(5, 45, 150, 15);

        // Setup Number Of States Fields
        nStatesLabel.setBounds(5, 65, 150, 15);

        nStatesField.setBounds(170, 65, 265, 15);

        pane.setBounds(5, 85, width, height-85);

        // Pressing Enter in this field runs nStatesActionPerformed, which resizes the model to the
        // typed count.
        nStatesField.setText(""+fsmEmulator.getNstates());
        nStatesField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event)
                { nStatesActionPerformed(event); }});

        // Setup Sub Fields on Panel
        setBoxes(true);

        // The inner panel has a null layout and cannot compute its own size. The scroll pane needs
        // this preferred size to know how far to scroll.
        panel.setPreferredSize(getPanelDimension());
        pane.getViewport().add(panel);

        add(nameLabel);
        add(enterLabel);
        add(exitLabel);
        add(nStatesLabel);
        add(nStatesField);
        add(pane);

        setPreferredSize(new Dimension(width, height));
        Box.createHorizontalStrut(width);

        // Setup Everything First Time
        addAllComponents();
        updateBoxes();
        addAllBoxListeners();
    }

    //===========================================================================
    //  EDIT BUTTONS
    //===========================================================================

    //===========================================================================
    private void action(String string)
    {
        // The command string becomes the event source and the action command is empty. The
        // receiver must therefore read getSource to tell notifications apart.
        if (action != null)
            { action.actionPerformed(new ActionEvent(string, 0, "")); }
    }

    //===========================================================================
    private void removeLabel(int kind, int index)
    {
        // Each slot of the temporary array evaluates its array only when its kind matches. Only
        // the array for that kind is indexed, and the others, which may be null, are never
        // touched. Indexing by kind then picks that one entry. Kinds follow the order in
        // removeAllComponents, so kind 2 is transLabel. A kind outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException.
        JLabel label = (new JLabel[]{
            (kind ==  0) ? nTransLabel[index] : null,
            (kind ==  1) ? nActsLabel[index] : null,
            (kind ==  2) ? transLabel[index] : null,
            (kind ==  3) ? actsLabel[index] : null,
            (kind ==  4) ? nestedLabel[index] : null})[kind];
        label.setVisible(false);
        panel.remove(label);
    }

    //===========================================================================
    private void removeField(int kind, int index)
    {
        // Same selection pattern as removeLabel. Kinds 0 to 4 are namesField, nTransField,
        // nActsField, nCondsField and nOutsField.
        JTextField field = (new JTextField[]{
            (kind ==  0) ? namesField[index] : null,
            (kind ==  1) ? nTransField[index] : null,
            (kind ==  2) ? nActsField[index] : null,
            (kind ==  3) ? nCondsField[index] : null,
            (kind ==  4) ? nOutsField[index] : null})[kind];
        field.setVisible(false);
        panel.remove(field);
    }

    //===========================================================================
    private void removeBox(int kind, int index)
    {
        // Same selection pattern. Kinds 0 to 4 are mCondBoxes, nextBoxes, condBoxes, whenBoxes and
        // nestedBoxes.
        JComboBox box = (new JComboBox[]{
            (kind ==  0) ? mCondBoxes[index] : null,
            (kind ==  1) ? nextBoxes[index] : null,
            (kind ==  2) ? condBoxes[index] : null,
            (kind ==  3) ? whenBoxes[index] : null,
            (kind ==  4) ? nestedBoxes[index] : null})[kind];
        box.setVisible(false);
        panel.remove(box);
    }

    //===========================================================================
    private void removeButton(int kind, int index)
    {
        // Same selection pattern. Kinds 0 to 4 are stateButtons, transButtons, actionButtons,
        // inputButtons and outputButtons.
        JButton button = (new JButton[]{
            (kind ==  0) ? stateButtons[index] : null,
            (kind ==  1) ? transButtons[index] : null,
            (kind ==  2) ? actionButtons[index] : null,
            (kind ==  3) ? inputButtons[index] : null,
            (kind ==  4) ? outputButtons[index] : null})[kind];
        button.setVisible(false);
        panel.remove(button);
    }

    //===========================================================================
    private void removeComponent(int index)
    {
        components[index].setVisible(false);
        panel.remove(components[index]);
    }

    //===========================================================================

    //===========================================================================
    private void removeAllComponents()
    {
        // The arrays are listed in the kind order the remove helpers expect. A null array is
        // skipped by the loop test.
        JLabel[][] labels = {nTransLabel, nActsLabel, transLabel, actsLabel, nestedLabel};
        for (int ilabel = 0; ilabel < labels.length; ilabel++)
            for (int i = 0; labels[ilabel] != null && i < labels[ilabel].length; i++)
                removeLabel(ilabel, i);

        JTextField[][] fields = {namesField, nTransField, nActsField, nCondsField, nOutsField};
        for (int ifield = 0; ifield < fields.length; ifield++)
            for (int i = 0; fields[ifield] != null && i < fields[ifield].length; i++)
                removeField(ifield, i);

        JComboBox[][] boxs = {mCondBoxes, nextBoxes, condBoxes, whenBoxes, nestedBoxes};
        for (int ibox = 0; ibox < boxs.length; ibox++)
            for (int i = 0; boxs[ibox] != null && i < boxs[ibox].length; i++)
                removeBox(ibox, i);

        JButton[][] buttons = {stateButtons, transButtons, actionButtons, inputButtons, outputButtons};
        for (int ibutton = 0; ibutton < buttons.length; ibutton++)
            for (int i = 0; buttons[ibutton] != null && i < buttons[ibutton].length; i++)
                removeButton(ibutton, i);

        // components has no null test, so addAllComponents must have run at least once before
        // this.
        for (int i = 0; i < components.length; i++) removeComponent(i);

        // Only the label arrays are dropped here. The field, box and button arrays keep their
        // detached widgets until addAllComponents replaces them.
        nestedLabel = null;
        nTransLabel = null;
        nActsLabel = null;
        transLabel = null;
        actsLabel = null;
    }

    //===========================================================================
    //  ADD BUTTONS
    //===========================================================================

    //===========================================================================
    private void addLabel(int kind, int index)
    {
        JLabel label = null;
        switch (kind)
        {
            case 0:
                label = nTransLabel[index] = new JLabel("Number Of Transitions");
                break;
            case 1:
                label = nActsLabel[index] = new JLabel("Number Of Actions");
                break;
            case 2:
                // Transition labels come in pairs. The even slot precedes the multiple-condition
                // box and the odd slot precedes the next-state box, so transition t in the flat
                // order owns slots 2t and 2t+1.
                if (index%2 == 0)
                    label = transLabel[index] = new JLabel("IF");
                else
                    label = transLabel[index] = new JLabel("Conditions GoTo");
                break;
            case 3:
                // Action labels pair the same way. The odd "Conditions Set" label precedes the
                // output-count field on the same row.
                if (index%2 == 0)
                    label = actsLabel[index] = new JLabel("IF");
                else
                    label = actsLabel[index] = new JLabel("Conditions Set");
                break;
            case 4:
                label = nestedLabel[index] = new JLabel("Nested Fsm");
                break;
        }
        label.setVisible(true);
        panel.add(label);
    }

    //===========================================================================
    private void addField(int kind, int index)
    {
        JTextField field = null;
        switch (kind)
        {
            case 0:
                // Each field's name is a prefix plus its flat index. fieldActionPerformed parses
                // the index back from after the prefix; for "Name" that is from position 4.
                field = namesField[index] = new JTextField();
                field.setName("Name"+index);
                break;
            case 1:
                field = nTransField[index] = new JTextField();
                field.setName("Transition"+index);
                break;
            case 2:
                field = nActsField[index] = new JTextField();
                field.setName("Action"+index);
                break;
            case 3:
                // nCondsField has one entry per transition and one per action, numbered together
                // in walk order. fieldActionPerformed resolves an index with getIndices kinds 11
                // and 14.
                field = nCondsField[index] = new JTextField();
                field.setName("Condition"+index);
                break;
            case 4:
                field = nOutsField[index] = new JTextField();
                field.setName("Output"+index);
                break;
        }
        field.setVisible(true);
        // A text field fires its action event on Enter. A typed value therefore reaches the model
        // only when it is confirmed.
        field.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event)
                { fieldActionPerformed(event); }});
        panel.add(field);
    }

    //===========================================================================
    private void addBox(int kind, int index)
    {
        JComboBox box = null;
        switch (kind)
        {
            case 0:
                // Multiple-condition boxes share the same flat numbering over transitions and
                // actions as nCondsField.
                box = mCondBoxes[index] = new JComboBox(FsmDefinitions.MOPERATION_NAMES);
                box.setName("Mcondition"+index);
                break;
            case 1:
                // The next-state list holds state names only, so a selected index is directly a
                // state index.
                box = nextBoxes[index] = new JComboBox(getStateNames(true));
                box.setName("Next"+index);
                break;
            case 2:
                box = condBoxes[index] = new JComboBox(FsmDefinitions.OPERATION_NAMES);
                box.setName("Condition"+index);
                break;
            case 3:
                box = whenBoxes[index] = new JComboBox(FsmDefinitions.WHEN_NAMES);
                box.setName("When"+index);
                break;
            case 4:
                // The nested list starts with "None" from getNames, so repository entry i sits at
                // index i+1.
                box = nestedBoxes[index] = new JComboBox(getNames());
                box.setName("Nested"+index);
                break;
        }
        box.setVisible(true);
        // No listener is attached here. addAllBoxListeners adds one only after updateBoxes has set
        // the selections.
        panel.add(box);
    }

    //===========================================================================
    private void addButton(int kind, int index)
    {
        JButton button = null;
        int[] indices;
        switch (kind)
        {
            case 0:
                button = stateButtons[index] = new JButton("State "+(index+1));
                button.setName("State"+index);
                break;
            case 1:
                // Button text numbers transitions within their state, not globally. With two
                // transitions in state 0 and one in state 1, flat indices 0, 1 and 2 read Trans 1,
                // Trans 2 and Trans 1. getIndices must find the element, so the model must already
                // hold it.
                indices = getIndices(1, index);
                button = transButtons[index] = new JButton("Trans "+(indices[1]+1));
                button.setName("Transition"+index);
                break;
            case 2:
                indices = getIndices(4, index);
                button = actionButtons[index] = new JButton("Action "+(indices[4]+1));
                button.setName("Action"+index);
                break;
            case 3:
                // Input and output buttons get their text later, in drawComponent, on each paint.
                button = inputButtons[index] = new JButton();
                button.setName("Input"+index);
                break;
            case 4:
                button = outputButtons[index] = new JButton();
                button.setName("Output"+index);
                break;
        }
        button.setVisible(true);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event)
                { buttonActionPerformed(event); }});
        panel.add(button);
    }

    //===========================================================================
    private void addComponent(int index)
    {
        // Creates one empty horizontal box per state. drawComponent places it as the separator row
        // under that state.
        components[index] = Box.createHorizontalBox();
        components[index].setVisible(true);
        panel.add(components[index]);
    }

    //===========================================================================

    //===========================================================================
    private void addAllComponents()
    {
        // Counts are gathered in the same walk order as drawComponent and getIndices. Each array's
        // slots follow the kind numbering of addLabel, addField, addBox and addButton.
        int[] labelSizes =  {fsmEmulator.getNstates(), fsmEmulator.getNstates(), 0, 0, fsmEmulator.getNstates()};
        int[] fieldSizes =  {fsmEmulator.getNstates(), fsmEmulator.getNstates(), fsmEmulator.getNstates(), 0, 0};
        int[] boxSizes =    {0, 0, 0, 0, fsmEmulator.getNstates()};
        int[] buttonSizes = {fsmEmulator.getNstates(), 0, 0, 0, 0};
        for (int statesIdx = 0; statesIdx < fsmEmulator.getNstates(); statesIdx++)
        {
            for (int transIdx = 0; transIdx < fsmEmulator.getState(statesIdx).getNtransitions(); transIdx++)
            {
                // Each transition takes two labels, one condition-count field, one
                // multiple-condition box, one next-state box and one button. Each of its
                // conditions adds one operation box and two input buttons.
                labelSizes[2] += 2; fieldSizes[3] += 1;
                boxSizes[0] += 1; boxSizes[1] += 1; boxSizes[2] += fsmEmulator.getState(statesIdx).getTransition(transIdx).getMultipleConditions().getNconditions();
                buttonSizes[1] += 1; buttonSizes[3] += (2 * fsmEmulator.getState(statesIdx).getTransition(transIdx).getMultipleConditions().getNconditions());
            }
            for (int actsIdx = 0; actsIdx < fsmEmulator.getState(statesIdx).getNactions(); actsIdx++)
            {
                // Each action takes two labels, one condition-count field, one output-count field,
                // one multiple-condition box, one when box, one action button and one output
                // button. Each of its conditions adds one operation box and two input buttons.
                labelSizes[3] += 2; fieldSizes[3] += 1; fieldSizes[4] += 1;
                boxSizes[0] += 1; boxSizes[2] += (fsmEmulator.getState(statesIdx).getAction(actsIdx).getMultipleConditions().getNconditions());
                boxSizes[3] += 1; buttonSizes[2] += 1; buttonSizes[3] += (2 * fsmEmulator.getState(statesIdx).getAction(actsIdx).getMultipleConditions().getNconditions());
                buttonSizes[4] += 1;
            }
        }
        // Example: one state with two transitions (1 and 2 conditions) and one action (1
        // condition). This gives transLabel 4, actsLabel 2, nCondsField 3, mCondBoxes 3, nextBoxes
        // 2, condBoxes 4, whenBoxes 1, inputButtons 8 and outputButtons 1.
        for (int kind = 0; kind < labelSizes.length; kind++)
        {
            switch (kind)
            {
                case 0: nTransLabel = new JLabel[labelSizes[kind]]; break;
                case 1: nActsLabel = new JLabel[labelSizes[kind]]; break;
                case 2: transLabel = new JLabel[labelSizes[kind]]; break;
                case 3: actsLabel = new JLabel[labelSizes[kind]]; break;
                case 4: nestedLabel = new JLabel[labelSizes[kind]]; break;
            }
            for (int i = 0; i < labelSizes[kind]; i++) addLabel(kind, i);
        }
        for (int kind = 0; kind < fieldSizes.length; kind++)
        {
            switch (kind)
            {
                case 0: namesField = new JTextField[fieldSizes[kind]]; break;
                case 1: nTransField = new JTextField[fieldSizes[kind]]; break;
                case 2: nActsField = new JTextField[fieldSizes[kind]]; break;
                case 3: nCondsField = new JTextField[fieldSizes[kind]]; break;
                case 4: nOutsField = new JTextField[fieldSizes[kind]]; break;
            }
            for (int i = 0; i < fieldSizes[kind]; i++) addField(kind, i);
        }
        for (int kind = 0; kind < boxSizes.length; kind++)
        {
            switch (kind)
            {
                case 0: mCondBoxes = new JComboBox[boxSizes[kind]]; break;
                case 1: nextBoxes = new JComboBox[boxSizes[kind]]; break;
                case 2: condBoxes = new JComboBox[boxSizes[kind]]; break;
                case 3: whenBoxes = new JComboBox[boxSizes[kind]]; break;
                case 4: nestedBoxes = new JComboBox[boxSizes[kind]]; break;
            }
            for (int i = 0; i < boxSizes[kind]; i++) addBox(kind, i);
        }
        for (int kind = 0; kind < buttonSizes.length; kind++)
        {
            switch (kind)
            {
                case 0: stateButtons = new JButton[buttonSizes[kind]]; break;
                case 1: transButtons = new JButton[buttonSizes[kind]]; break;
                case 2: actionButtons = new JButton[buttonSizes[kind]]; break;
                case 3: inputButtons = new JButton[buttonSizes[kind]]; break;
                case 4: outputButtons = new JButton[buttonSizes[kind]]; break;
            }
            for (int i = 0; i < buttonSizes[kind]; i++) addButton(kind, i);
        }
        // fieldSizes[0] equals the state count, so this creates one separator per state.
        components = new Component[fieldSizes[0]];
        for (int i = 0; i < components.length; i++) addComponent(i);
    }

    //===========================================================================
    //  ADD ACTION-LISTENERS TO BOXES
    //===========================================================================

    //===========================================================================
    public void addAllBoxListeners()
    {
        // Every box sends its events to boxActionPerformed, which tells them apart by name. The
        // boxes are newly created on each rebuild, so each one ends up with a single listener.
        for (int i = 0; mCondBoxes != null && i < mCondBoxes.length; i++)
            mCondBoxes[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event)
                    { boxActionPerformed(event); }});
        for (int i = 0; nextBoxes != null && i < nextBoxes.length; i++)
            nextBoxes[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event)
                    { boxActionPerformed(event); }});
        for (int i = 0; condBoxes != null && i < condBoxes.length; i++)
            condBoxes[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event)
                    { boxActionPerformed(event); }});
        for (int i = 0; whenBoxes != null && i < whenBoxes.length; i++)
            whenBoxes[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event)
                    { boxActionPerformed(event); }});
        for (int i = 0; nestedBoxes != null && i < nestedBoxes.length; i++)
            nestedBoxes[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event)
                    { boxActionPerformed(event); }});
    }

    //===========================================================================
    //  UPDATE BOX VALUES
    //===========================================================================

    //===========================================================================
    public void setBoxes(boolean addFsmComponents)
    {
        // Removing the previous header widgets first stops repeated calls, made after each
        // rebuild, from stacking copies on this panel.
        if (nameField != null) remove(nameField);
        if (enterBox != null) remove(enterBox);
        if (exitBox != null) remove(exitBox);

        // getNames(int) returns an empty array on any failure. In that case the list falls back to
        // the display's own name.
        String fsmNames[] = getNames(FsmEmulator.serverInterface.getTypes("Fsm")[0]);
        if (fsmNames == null || fsmNames.length == 0) fsmNames = new String[]{fsmDisplay.getName()};
        nameField = new JTextField(fsmDisplay.getName());
        nameField.setBounds(170, 5, 265, 20);
        nameField.setEditable(false);

        enterBox = new JComboBox(getStateNames(true));
        // The selection is set before the listener is attached, so it does not call back into
        // setEnterState. The entrance must be a valid state index, or setSelectedIndex throws.
        enterBox.setSelectedIndex(fsmEmulator.getEnterState());
        enterBox.setBounds(170, 25, 265, 20);
        enterBox.setName("Enter");
        enterBox.setVisible(true);
        enterBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event)
                { boxActionPerformed(event); }});

        exitBox = new JComboBox(getStateNames(false));
        // The exit list starts with "None". A stored exit of -1 selects index 0, and exit state 2
        // selects index 3. boxActionPerformed subtracts the 1 again.
        exitBox.setSelectedIndex(fsmEmulator.getExitState()+1);
        exitBox.setBounds(170, 45, 265, 20);
        exitBox.setName("Exit");
        exitBox.setVisible(true);
        exitBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event)
                { boxActionPerformed(event); }});

        add(nameField);
        add(enterBox);
        add(exitBox);

        // The header widgets are replaced outside any layout pass, so the panel is revalidated and
        // repainted here.
        revalidate();
        repaint();
    }

    //===========================================================================
    //  GET VERTICAL SIZE OF PANEL
    //===========================================================================

    //===========================================================================
    private Dimension getPanelDimension()
    {
        // Counts the same rows that drawComponent lays out, at 30 pixels each instead of its 22.
        // The content therefore always fits within this height.
        int sizex = width-40;
        int sizey = 0;

        for (int stateIdx = 0; stateIdx < fsmEmulator.getNstates(); stateIdx++)
        {
            sizey += 30; // Name
            // The nested-machine row and the transition-count row.
            sizey += 30;
            sizey += 30;

            for (int transIdx = 0; transIdx < fsmEmulator.getState(stateIdx).getNtransitions(); transIdx++)
            {
                // One row for the transition itself plus one row per condition.
                sizey += 30 + (30 * fsmEmulator.getState(stateIdx).getTransition(transIdx).getMultipleConditions().getNconditions());
            }

            // A blank row after the transitions, then the action-count row.
            sizey += 30;
            sizey += 30;

            for (int actsIdx = 0; actsIdx < fsmEmulator.getState(stateIdx).getNactions(); actsIdx++)
            {
                // Two rows per action (the action row, then its condition and output row), plus
                // one row per condition.
                sizey += 60 + (30 * fsmEmulator.getState(stateIdx).getAction(actsIdx).getMultipleConditions().getNconditions());
            }

            sizey += 30; // trailing empty space
        }
        // The height is never below height-80, so a small machine still fills the viewport.
        // Example: one state with one transition of 2 conditions and one action of 1 condition
        // gives 90 + 90 + 60 + 90 + 30 = 360.
        sizey = (sizey > height-80) ? sizey : height-80;
        return new Dimension(sizex, sizey);
    }

    //===========================================================================
    //  STATE NAMES
    //===========================================================================

    //===========================================================================
    private String[] getStateNames(boolean statesOnly)
    {
        // Without statesOnly the list starts with an extra "None" entry
        int lengths = (statesOnly) ? fsmEmulator.getNstates() : fsmEmulator.getNstates()+1;
        // Names come from fsmDisplay, not fsmEmulator. For two states named A and B, statesOnly
        // gives {A, B}; otherwise the result is {None, A, B}.
        String[] values = new String[lengths];
        for (int i = 0; i < values.length; i++)
        {
            if (statesOnly)
                values[i] = new String(fsmDisplay.getStateDisplay(i).getName());
            else
                if (i == 0) values[i] = new String("None");
                else values[i] = new String(fsmDisplay.getStateDisplay(i-1).getName());
        }
        return values;
    }

    //===========================================================================
    //  ACTION LISTENER FOR NUMBER OF STATES
    //===========================================================================

    //===========================================================================
    public void nStatesActionPerformed(ActionEvent event)
    {
        // Get new and old number of definitions
        JTextField box = (JTextField)event.getSource();
        // Non-numeric text throws NumberFormatException here, before anything has changed.
        int nStates = Integer.parseInt(box.getText());
        int diffNstates = nStates - fsmEmulator.getNstates();
        if (diffNstates == 0) return;

        // Remove all previous components being displayed
        removeAllComponents();

        // Get new definition containers
        if (diffNstates > 0)
        {
            // The emulator and the display are resized by the same amount, so state i still
            // matches state display i.
            fsmEmulator.addStates(diffNstates);
            fsmDisplay.addStates(diffNstates);
        }
        else if (diffNstates < 0)
        {
            // Shrinking removes the trailing states. Going from 5 states to 3 deletes indices {3,
            // 4}.
            int[] indices = new int[-diffNstates];
            for (int i = 0; i < indices.length; i++)
                indices[i] = nStates + i;
            fsmEmulator.deleteStates(indices);
            fsmDisplay.deleteStates(indices);
        }

        // Add all components and set the sizes and values of all elements
        panel.setPreferredSize(getPanelDimension());
        // Rebuilds the entrance and exit lists for the new state count.
        setBoxes(false);
        addAllComponents();
        updateBoxes();
        addAllBoxListeners();

        // Update Fsm Tree
        action("defineFsmTree");

        // Draw Panel
        revalidate();
        repaint();

        // Select All in NState Field
        box.selectAll();
    }

    //===========================================================================
    //  ACTION LISTENERS FOR FIELDS
    //===========================================================================

    //===========================================================================
    public void fieldActionPerformed(ActionEvent event)
    {
        JTextField field = (JTextField)event.getSource();
        String fieldName = field.getName();
        // Dispatch is on the name prefix set in addField, and the flat index follows that prefix.
        if (fieldName.startsWith("Name"))
        {
            int kth = Integer.parseInt(fieldName.substring(4));
            // Only the display name changes here. drawComponent refills the field from fsmDisplay
            // on every paint.
            fsmDisplay.getStateDisplay(kth).setName(field.getText());
            action("defineFsmTree");
            field.selectAll();
        }
        else if (fieldName.startsWith("Transition"))
        {
            // A transition-count field has one entry per state, so kind 0 turns its index into a
            // state index.
            int[] indices = getIndices(0, Integer.parseInt(fieldName.substring(10)));
            int nTrans = Integer.parseInt(field.getText());
            int diffTrans = nTrans - fsmEmulator.getState(indices[0]).getNtransitions();
            if (diffTrans == 0) return;

            removeAllComponents();

            if (diffTrans > 0)
                fsmEmulator.getState(indices[0]).addTransitions(diffTrans);
            else
            {
                int[] delIndices = new int[-diffTrans];
                for (int i = 0; i < delIndices.length; i++)
                    delIndices[i] = nTrans + i;
                fsmEmulator.getState(indices[0]).deleteTransitions(delIndices);
            }

            panel.setPreferredSize(getPanelDimension());
            addAllComponents();
            updateBoxes();
            addAllBoxListeners();

            action("defineFsmTree");

            repaint();
            field.selectAll();
        }
        else if (fieldName.startsWith("Action"))
        {
            int[] indices = getIndices(0, Integer.parseInt(fieldName.substring(6)));
            int nActions = Integer.parseInt(field.getText());
            int diffActions = nActions - fsmEmulator.getState(indices[0]).getNactions();
            if (diffActions == 0) return;

            removeAllComponents();

            if (diffActions > 0)
                fsmEmulator.getState(indices[0]).addActions(diffActions);
            else
            {
                int[] delIndices = new int[-diffActions];
                for (int i = 0; i < delIndices.length; i++)
                    delIndices[i] = nActions + i;
                fsmEmulator.getState(indices[0]).deleteActions(delIndices);
            }

            panel.setPreferredSize(getPanelDimension());
            addAllComponents();
            updateBoxes();
            addAllBoxListeners();

            action("defineFsmTree");

            repaint();
            field.selectAll();
        }
        else if (fieldName.startsWith("Condition"))
        {
            int kth = Integer.parseInt(fieldName.substring(9));
            // The index runs over transitions and actions together. For a valid index, exactly one
            // of kind 11 (transition) and kind 14 (action) matches, and the other returns null.
            int[][] indices = {getIndices(11, kth), getIndices(14, kth)};

            int nConditions = Integer.parseInt(field.getText());
            FsmMultipleConditions mconditions = null;
            if (indices[1] != null)
            {
                mconditions = fsmEmulator.getState(indices[1][0]).getAction(indices[1][4]).getMultipleConditions();
            }
            else if (indices[0] != null)
            {
                mconditions = fsmEmulator.getState(indices[0][0]).getTransition(indices[0][1]).getMultipleConditions();
            }

            int diffConditions = nConditions - mconditions.getNconditions();
            if (diffConditions == 0) return;

            removeAllComponents();

            if (diffConditions > 0)
                mconditions.addConditions(diffConditions);
            else
            {
                int[] delIndices = new int[-diffConditions];
                for (int i = 0; i < delIndices.length; i++)
                    delIndices[i] = nConditions + i;
                mconditions.deleteConditions(delIndices);
            }

            panel.setPreferredSize(getPanelDimension());
            addAllComponents();
            updateBoxes();
            addAllBoxListeners();

            action("defineFsmTree");

            repaint();
            field.selectAll();
        }
        else if (fieldName.startsWith("Output"))
        {
            int[] indices = getIndices(4, Integer.parseInt(fieldName.substring(6)));
            int nOutputs = Integer.parseInt(field.getText());
            int diffOutputs = nOutputs - fsmEmulator.getState(indices[0]).getAction(indices[4]).getNoutputs();
            if (diffOutputs == 0) return;

            // An action's outputs have no widgets of their own beyond its count field and button,
            // so no rebuild is needed. The Outputs menu reads getNoutputs each time it opens.
            if (diffOutputs > 0)
                fsmEmulator.getState(indices[0]).getAction(indices[4]).addOutputs(diffOutputs);
            else
            {
                int[] delIndices = new int[-diffOutputs];
                for (int i = 0; i < delIndices.length; i++)
                    delIndices[i] = nOutputs + i;
                fsmEmulator.getState(indices[0]).getAction(indices[4]).deleteOutputs(delIndices);
            }

            repaint();
            field.selectAll();
        }
    }

    //===========================================================================
    //  ACTION LISTENERS FOR BOXES
    //===========================================================================
    //===========================================================================
    public void boxActionPerformed(ActionEvent event)
    {
        JComboBox box = (JComboBox)event.getSource();
        String boxName = box.getName();
        int[][] indices;
        int[] stateIndices;
        int test;
        boolean drawAll;
        // Selections set by updateBoxes never arrive here, because listeners are attached
        // afterwards. Each event here is a user's choice.
        if (boxName.startsWith("Enter"))
            fsmEmulator.setEnterState(box.getSelectedIndex());
        else if (boxName.startsWith("Exit"))
            fsmEmulator.setExitState(box.getSelectedIndex()-1);
        else if (boxName.startsWith("Mcondition"))
        {
            drawAll = false;
            // Both lookups use the shared multiple-condition numbering, as nCondsField does.
            indices = new int[][]{getIndices(11, Integer.parseInt(boxName.substring(10))),
                                  getIndices(14, Integer.parseInt(boxName.substring(10)))};
            test = (indices[1] != null) ? fsmEmulator.getState(indices[1][0]).getAction(indices[1][4]).getMultipleConditions().getOperation():
                   (indices[0] != null) ? fsmEmulator.getState(indices[0][0]).getTransition(indices[0][1]).getMultipleConditions().getOperation():0;
            // Combo index i stands for operation i+1. A full rebuild happens only when the stored
            // operation is above 1 and index 0 (operation 1) is chosen. For example, stored 3 with
            // index 0 chosen sets operation 1 and rebuilds; any other change only updates the
            // model.
            if (test > 1 && box.getSelectedIndex() == 0) drawAll = true;

            // Widgets are removed before the model changes and rebuilt afterwards, so the rebuild
            // sizes its arrays from the updated model.
            if (drawAll) removeAllComponents();
            if (indices[1] != null)
                fsmEmulator.getState(indices[1][0]).getAction(indices[1][4]).getMultipleConditions().setOperation(box.getSelectedIndex()+1);
            else if (indices[0] != null)
                fsmEmulator.getState(indices[0][0]).getTransition(indices[0][1]).getMultipleConditions().setOperation(box.getSelectedIndex()+1);

            if (drawAll) addAllComponents();
            if (drawAll) updateBoxes();
            if (drawAll) addAllBoxListeners();

            if (drawAll) action("defineFsmTree");
        }
        else if (boxName.startsWith("Condition"))
        {
            // condBoxes number every condition across transitions and actions. Kind 12 matches
            // only transition conditions and kind 15 only action conditions.
            indices = new int[][]{getIndices(12, Integer.parseInt(boxName.substring(9))),
                                  getIndices(15, Integer.parseInt(boxName.substring(9)))};
            if (indices[1] != null)
                fsmEmulator.getState(indices[1][0]).getAction(indices[1][4]).getMultipleConditions().getCondition(indices[1][5]).setOperation(box.getSelectedIndex()+1);
            else if (indices[0] != null)
                fsmEmulator.getState(indices[0][0]).getTransition(indices[0][1]).getMultipleConditions().getCondition(indices[0][2]).setOperation(box.getSelectedIndex()+1);
        }
        else if (boxName.startsWith("When"))
        {
            // A when box has one entry per action, so kind 4 gives the state and action.
            stateIndices = getIndices(4, Integer.parseInt(boxName.substring(4)));
            fsmEmulator.getState(stateIndices[0]).getAction(stateIndices[4]).getMultipleConditions().setWhen(box.getSelectedIndex()+1);
        }
        else if (boxName.startsWith("Next"))
        {
            stateIndices = getIndices(1, Integer.parseInt(boxName.substring(4)));
            // The next-state list has no "None" entry, so the selected index is stored as the
            // state index unchanged.
            fsmEmulator.getState(stateIndices[0]).getTransition(stateIndices[1]).setNextState(box.getSelectedIndex());
        }
        else if (boxName.startsWith("Nested"))
        {
            stateIndices = getIndices(0, Integer.parseInt(boxName.substring(6)));
            // The chosen nested name is turned into a repository id by getFsmId.
            fsmEmulator.getState(stateIndices[0]).setFsm(getFsmId(box.getSelectedIndex()));
        }
        repaint();
    }

    //===========================================================================
    //  ACTION LISTERNERS FOR BUTTONS
    //===========================================================================

    //===========================================================================
    public void buttonActionPerformed(ActionEvent event)
    {
        JButton button = (JButton)event.getSource();
        Rectangle size = button.getBounds();
        // The screen point under the middle of the button's bottom edge. Pop-up menus are shown
        // there after converting back to panel coordinates.
        int locx = panel.getLocationOnScreen().x + size.x + (size.width/2);
        int locy = panel.getLocationOnScreen().y + size.y + size.height;
        String buttonName = button.getName();
        if (buttonName.startsWith("Name"))
        {
            action("Save");
        }
        else if (buttonName.startsWith("State"))
        {
            int kth = Integer.parseInt(buttonName.substring(5));

            // GET MENU ITEM DEPENDANT UPON ITS LOCATION
            JPopupMenu menu = new JPopupMenu();
            String[][] names = {
                {"Insert State Before", "BeforeState"+kth},
                {"Insert State After",  "AfterState"+kth},
                {"Copy State To",  "CopyState"+kth},
                {"Delete State",    "DeleteState"+kth},
				{"Parse State",    "ParseState"+kth}};
            for (int i = 0; i < names.length; i++)
            {
                JMenuItem item = new JMenuItem(names[i][0]);
                item.setName(names[i][1]);
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event)
                        { itemActionPerformed(event); }});
                menu.add(item);
                // Separators follow Copy and Delete, which gives three groups: Before, After and
                // Copy; then Delete; then Parse.
                if (i == 2 || i == 3) menu.addSeparator();
            }
            menu.show(panel, locx-panel.getLocationOnScreen().x, locy-panel.getLocationOnScreen().y);
        }
        else if (buttonName.startsWith("Transition"))
        {
            int kth = Integer.parseInt(buttonName.substring(10));

            // GET MENU ITEM DEPENDANT UPON ITS LOCATION
            JPopupMenu menu = new JPopupMenu();
            String[][] names = {
                {"Insert Transition Before", "BeforeTransition"+kth},
                {"Insert Transition After",  "AfterTransition"+kth},
                {"Copy Transition To",  "CopyTransition"+kth},
                {"Delete Transition",    "DeleteTransition"+kth}};
            for (int i = 0; i < names.length; i++)
            {
                JMenuItem item = new JMenuItem(names[i][0]);
                item.setName(names[i][1]);
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event)
                        { itemActionPerformed(event); }});
                menu.add(item);
                if (i == 2) menu.addSeparator();
            }
            menu.show(panel, locx-panel.getLocationOnScreen().x, locy-panel.getLocationOnScreen().y);
        }
        else if (buttonName.startsWith("Action"))
        {
            int kth = Integer.parseInt(buttonName.substring(6));

            // GET MENU ITEM DEPENDANT UPON ITS LOCATION
            JPopupMenu menu = new JPopupMenu();
            String[][] names = {
                {"Insert Action Before", "BeforeAction"+kth},
                {"Insert Action After",  "AfterAction"+kth},
                {"Copy Action To",  "CopyAction"+kth},
                {"Delete Action",    "DeleteAction"+kth}};
            for (int i = 0; i < names.length; i++)
            {
                JMenuItem item = new JMenuItem(names[i][0]);
                item.setName(names[i][1]);
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event)
                        { itemActionPerformed(event); }});
                menu.add(item);
                if (i == 2) menu.addSeparator();
            }
            menu.show(panel, locx-panel.getLocationOnScreen().x, locy-panel.getLocationOnScreen().y);
        }
        else if (buttonName.startsWith("Input"))
        {
            int kth = Integer.parseInt(buttonName.substring(5));
            // Input buttons number transition inputs and action inputs together. Kind 13 matches
            // only transition inputs and kind 16 only action inputs.
            int[][] indices = {getIndices(13, kth), getIndices(16, kth)};

            FsmInput input = null;
            // A null transition match means the input belongs to an action.
            if (indices[0] == null)
            {
                input = fsmEmulator.getState(indices[1][0]).getAction(indices[1][4]).getMultipleConditions().getCondition(indices[1][5]).getInput(indices[1][6]);
                // view[1] = -1 marks the action path. On the transition path, view[4] = -1 does
                // the same job.
                view[0] = indices[1][0]; view[1] = -1; view[4] = indices[1][4]; view[5] = indices[1][5]; view[6] = indices[1][6];
            }
            else
            {
                input = fsmEmulator.getState(indices[0][0]).getTransition(indices[0][1]).getMultipleConditions().getCondition(indices[0][2]).getInput(indices[0][3]);
                view[0] = indices[0][0]; view[1] = indices[0][1]; view[2] = indices[0][2]; view[3] = indices[0][3]; view[4] = -1;
            }
            popupInput(kth, input, locx, locy);
        }
        else if (buttonName.startsWith("Output"))
        {
            int kth = Integer.parseInt(buttonName.substring(6));
            int[] indices = getIndices(4, kth);
            FsmAction action = fsmEmulator.getState(indices[0]).getAction(indices[4]);

            // GET MENU ITEM DEPENDANT UPON ITS LOCATION
            JPopupMenu menu = new JPopupMenu();
            for (int i = 0; i < action.getNoutputs(); i++)
            {
                JMenuItem item = new JMenuItem(ComputeThread.getDesc(fsmEmulator, fsmDisplay, action.getOutput(i)));
                // Packs the action index and the output index into one name. Action 3, output 2
                // gives 770, which itemActionPerformed splits again with /256 and %256. The
                // packing holds only while an action has fewer than 256 outputs.
                item.setName("Output"+((256*kth)+i));
                item.setToolTipText(action.getOutput(i).getName());
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event)
                        { itemActionPerformed(event); }});
                menu.add(item);
            }
            menu.show(panel, locx-panel.getLocationOnScreen().x, locy-panel.getLocationOnScreen().y);
        }
    }

    //===========================================================================
    private SelectionDialog selectionDialog = null;
    //===========================================================================
    private void closeSelection()
    {
        // Keeps at most one selection dialog alive. Clearing the field also means a later call
        // does nothing.
        if (selectionDialog != null)
        {
            selectionDialog.setVisible(false);
            selectionDialog.dispose();
            selectionDialog = null;
        }
    }

    //===========================================================================
    public void selectionActionPerformed(ActionEvent event)
    {
        // The dialog's name carries the copy kind followed by the source: a state index, or a
        // packed 256*state+element value.
        String selectionName = selectionDialog.getName();
        if (selectionName.startsWith("CopyState"))
        {
            int kth = Integer.parseInt(selectionName.substring(9));
            String actionName = ((JButton)event.getSource()).getName();
            // Only the OK button copies. Any other button falls through to closeSelection.
            if (actionName.startsWith("OK"))
            {
                removeAllComponents();
                // Each selected value names one target, in the same form as the source.
                int[] copyStates = selectionDialog.getSelected();
                for (int i = 0; i < copyStates.length; i++)
                    copyState(kth, copyStates[i]);
                addAllComponents();
                updateBoxes();
                addAllBoxListeners();

                action("defineFsmTree");
                panel.setPreferredSize(getPanelDimension());
                repaint();
            }
        }
        else if (selectionName.startsWith("CopyTransition"))
        {
            int kth = Integer.parseInt(selectionName.substring(14));
            String actionName = ((JButton)event.getSource()).getName();
            if (actionName.startsWith("OK"))
            {
                removeAllComponents();
                int[] copyTransitions = selectionDialog.getSelected();
                for (int i = 0; i < copyTransitions.length; i++)
                    copyTransition(kth, copyTransitions[i]);
                addAllComponents();
                updateBoxes();
                addAllBoxListeners();

                action("defineFsmTree");
                panel.setPreferredSize(getPanelDimension());
                repaint();
            }
        }
        else if (selectionName.startsWith("CopyAction"))
        {
            int kth = Integer.parseInt(selectionName.substring(10));
            String actionName = ((JButton)event.getSource()).getName();
            if (actionName.startsWith("OK"))
            {
                removeAllComponents();
                int[] copyActions = selectionDialog.getSelected();
                for (int i = 0; i < copyActions.length; i++)
                    copyAction(kth, copyActions[i]);
                addAllComponents();
                updateBoxes();
                addAllBoxListeners();

                action("defineFsmTree");
                panel.setPreferredSize(getPanelDimension());
                repaint();
            }
        }
        closeSelection();
    }

    //===========================================================================
    private void copyState(int kth1, int kth2)
        { FsmState        state1 = fsmEmulator.getState(kth1);
          FsmDisplay.StateDisplay display1 = fsmDisplay.getStateDisplay(kth1);
          // The target's name is read before the copy and written back afterwards. Copying state
          // Idle onto state Run therefore keeps the name Run.
          String          sname2 = fsmDisplay.getStateDisplay(kth2).getName();
          fsmEmulator.getState(kth2).copy(state1);
          fsmDisplay.getStateDisplay(kth2).copy(display1);
          fsmDisplay.getStateDisplay(kth2).setName(sname2); }

    //===========================================================================
    private void copyTransition(int kth1, int kth2)
        { FsmTransition transition1 = fsmEmulator.getState(kth1/256).getTransition(kth1%256);
          // Both arguments are packed as 256*state+transition. For example, 517 means state 2,
          // transition 5.
          fsmEmulator.getState(kth2/256).getTransition(kth2%256).copy(transition1); }

    //===========================================================================
    private void copyAction(int kth1, int kth2)
        { FsmAction action1 = fsmEmulator.getState(kth1/256).getAction(kth1%256);
          // Same packing as copyTransition, with the action index in place of the transition.
          fsmEmulator.getState(kth2/256).getAction(kth2%256).copy(action1); }

    //===========================================================================
    private FsmParseDialog parseDialog = null;
    //===========================================================================
    private void clearParse()
    {
        if (parseDialog != null)
        {
            parseDialog.setVisible(false);
            parseDialog.dispose();
            parseDialog = null;
        }
    }

    //===========================================================================
    public void parseActionPerformed(ActionEvent event)
    {
        // The dialog's name holds the target state index, which was set when the dialog was
        // opened.
        int kth = Integer.parseInt(parseDialog.getName());
        try
        {
            // parseDisplay runs before anything is removed. A parse failure therefore leaves the
            // model and widgets untouched and keeps the dialog open, with the exception shown.
            FsmState state = parseDialog.parseDisplay();
            removeAllComponents();
            fsmEmulator.getState(kth).copy(state);
            // The display name takes the parsed state's name.
            fsmDisplay.getStateDisplay(kth).setName(state.getName());
            parseDialog.setVisible(false);
            parseDialog.dispose();
            panel.setPreferredSize(getPanelDimension());
            setBoxes(false);
            addAllComponents();
            updateBoxes();
            addAllBoxListeners();
            action("defineFsmTree");
            // Passes the updated emulator and the shared cache to ComputeThread after the state
            // has been replaced.
            ComputeThread.setCache(fsmEmulator, cache);
            repaint();
        }
        catch(Exception ex)
        {
            JOptionPane.showMessageDialog(parseDialog, ex);
        }
    }

    //===========================================================================
    private CreateFunctionDialog functionDialog = null;
    //===========================================================================
    private void clearFunction()
    {
        if (functionDialog != null)
        {
            functionDialog.setVisible(false);
            functionDialog.dispose();
            functionDialog = null;
        }
    }

    //===========================================================================
    public void functionActionPerformed(ActionEvent event)
    {
        // The dialog's name is an action's flat index, resolved here to state and action with kind
        // 4.
        int[] indices = getIndices(4, Integer.parseInt(functionDialog.getName()));
        try
        {
            // setupFunction runs before the dialog is hidden, so a failure keeps the dialog open
            // and shows the exception.
            FsmAction action = functionDialog.setupFunction();
            functionDialog.setVisible(false);
            functionDialog.dispose();
            removeAllComponents();
            fsmEmulator.getState(indices[0]).getAction(indices[4]).copy(action);
            panel.setPreferredSize(getPanelDimension());
            setBoxes(false);
            addAllComponents();
            updateBoxes();
            addAllBoxListeners();
            action("defineFsmTree");
            ComputeThread.setCache(fsmEmulator, cache);
            repaint();
        }
        catch(Exception ex)
        {
            JOptionPane.showMessageDialog(functionDialog, ex);
        }
    }

    //===========================================================================
    //  ACTION LISTENER FOR BUTTON MENU ITEMS
    //===========================================================================

    //===========================================================================
    public void itemActionPerformed(ActionEvent event)
    {
        JMenuItem item = (JMenuItem)event.getSource();
        String itemName = item.getName();

        if (itemName.startsWith("BeforeState"))
        {
            int kth = Integer.parseInt(itemName.substring(11));
            // nStates is the count before the insert.
            int nStates = fsmEmulator.getNstates();
            removeAllComponents();
            fsmEmulator.addStates(1); fsmDisplay.addStates(1);
            // States are shifted up one place, working from the back so each is read before it is
            // overwritten. With 3 states and kth 1, state 3 gets state 2, then state 2 gets state
            // 1, and state 1 is reset by init.
            for (int i = nStates; i > kth; i--)
            {
                fsmEmulator.getState(i).copy(fsmEmulator.getState(i-1));
                // Names are carried across alongside copy, for both the model and the display.
                fsmEmulator.getState(i).setName(fsmEmulator.getState(i-1).getName());
                fsmDisplay.getStateDisplay(i).copy(fsmDisplay.getStateDisplay(i-1));
                fsmDisplay.getStateDisplay(i).setName(fsmDisplay.getStateDisplay(i-1).getName());
            }
            fsmEmulator.getState(kth).init(); fsmDisplay.getStateDisplay(kth).init();
            setBoxes(false);
            // The count field is updated here because this change did not come through it.
            nStatesField.setText(""+fsmEmulator.getNstates());
            addAllComponents();
            updateBoxes();
            addAllBoxListeners();
            action("defineFsmTree");
            panel.setPreferredSize(getPanelDimension());
            repaint();
        }
        else if (itemName.startsWith("AfterState"))
        {
            int kth = Integer.parseInt(itemName.substring(10));
            int nStates = fsmEmulator.getNstates();
            removeAllComponents();
            fsmEmulator.addStates(1); fsmDisplay.addStates(1);
            // When kth is the last state, the appended state already follows it, so no shift or
            // reset runs (3 states, kth 2). With kth 0, state 3 gets state 2, state 2 gets state
            // 1, and state 1 is reset.
            for (int i = nStates; i > kth+1; i--)
            {
                fsmEmulator.getState(i).copy(fsmEmulator.getState(i-1));
                fsmEmulator.getState(i).setName(fsmEmulator.getState(i-1).getName());
                fsmDisplay.getStateDisplay(i).copy(fsmDisplay.getStateDisplay(i-1));
                fsmDisplay.getStateDisplay(i).setName(fsmDisplay.getStateDisplay(i-1).getName());
            }
            if (kth != nStates-1) fsmEmulator.getState(kth+1).init();
            if (kth != nStates-1) fsmDisplay.getStateDisplay(kth+1).init();
            setBoxes(false);
            nStatesField.setText(""+fsmEmulator.getNstates());
            addAllComponents();
            updateBoxes();
            addAllBoxListeners();
            action("defineFsmTree");
            panel.setPreferredSize(getPanelDimension());
            repaint();
        }
        else if (itemName.startsWith("DeleteState"))
        {
            int kth = Integer.parseInt(itemName.substring(11));
            int[] delIndices = {kth};
            removeAllComponents();
            // The emulator and the display drop the same index, so they stay aligned.
            fsmEmulator.deleteStates(delIndices);
            fsmDisplay.deleteStates(delIndices);
            // An entrance or exit past the new last state would be an index past the rebuilt lists.
            if (fsmEmulator.getEnterState() >= fsmEmulator.getNstates()) fsmEmulator.setEnterState(fsmEmulator.getNstates()-1);
            if (fsmEmulator.getExitState() >= fsmEmulator.getNstates()) fsmEmulator.setExitState(fsmEmulator.getNstates()-1);
            setBoxes(false);
            nStatesField.setText(""+fsmEmulator.getNstates());
            addAllComponents();
            updateBoxes();
            addAllBoxListeners();
            action("defineFsmTree");
            panel.setPreferredSize(getPanelDimension());
            repaint();
        }
        else if (itemName.startsWith("CopyState"))
        {
            int kth = Integer.parseInt(itemName.substring(9));
            // Any open selection dialog is closed first, so at most one is live.
            closeSelection();
            selectionDialog = new SelectionDialog(2, "Copy State "+
                                                  fsmDisplay.getStateDisplay(kth).getName()+" To");
            selectionDialog.setName("CopyState"+kth);
            selectionDialog.add(new AbstractAction() {
                public void actionPerformed(ActionEvent event)
                    { selectionActionPerformed(event); }});
            // Every other state is offered, with its state index as the value.
            for (int i = 0; i < fsmEmulator.getNstates(); i++) if (kth != i)
                selectionDialog.add(fsmDisplay.getStateDisplay(i).getName(), i, false);
            selectionDialog.showDialog();
            Rectangle locationRect = stateButtons[kth].getBounds();
            int locx = panel.getLocationOnScreen().x + locationRect.x + (locationRect.width / 2);
            int locy = panel.getLocationOnScreen().y + locationRect.y + locationRect.height;
            selectionDialog.setLocation(locx, locy);
            selectionDialog.setVisible(true);
        }
        else if (itemName.startsWith("ParseState"))
        {
            int kth = Integer.parseInt(itemName.substring(10));

            // The dialog reports back through parseActionPerformed. The dialog name set below
            // tells that method which state to replace.
            parseDialog = new FsmParseDialog(fsmEmulator, kth, new AbstractAction(){
                public void actionPerformed(ActionEvent event)
                    { parseActionPerformed(event); }});
            Rectangle locationRect = stateButtons[kth].getBounds();
            int locx = panel.getLocationOnScreen().x + locationRect.x + (locationRect.width / 2);
            int locy = panel.getLocationOnScreen().y + locationRect.y + locationRect.height;
            parseDialog.setTitle("Parsing "+fsmEmulator.getState(kth).getName()+" .....");
            parseDialog.setName(""+kth);
            parseDialog.setLocation(locx, locy);
            parseDialog.setVisible(true);
        }
        else if (itemName.startsWith("BeforeTransition"))
        {
            // The flat index becomes a state and transition. Later transitions in that state shift
            // up from the back, and the freed slot is reset.
            int[] indices = getIndices(1, Integer.parseInt(itemName.substring(16)));
            int nTransitions = fsmEmulator.getState(indices[0]).getNtransitions();
            removeAllComponents();
            fsmEmulator.getState(indices[0]).addTransitions(1);
            for (int i = nTransitions; i > indices[1]; i--)
                fsmEmulator.getState(indices[0]).getTransition(i).copy(fsmEmulator.getState(indices[0]).getTransition(i-1));
            fsmEmulator.getState(indices[0]).getTransition(indices[1]).init();
            addAllComponents();
            updateBoxes();
            addAllBoxListeners();
            action("defineFsmTree");
            panel.setPreferredSize(getPanelDimension());
            repaint();
        }
        else if (itemName.startsWith("AfterTransition"))
        {
            int[] indices = getIndices(1, Integer.parseInt(itemName.substring(15)));
            int nTransitions = fsmEmulator.getState(indices[0]).getNtransitions();
            removeAllComponents();
            fsmEmulator.getState(indices[0]).addTransitions(1);
            for (int i = nTransitions; i > indices[1]+1; i--)
                fsmEmulator.getState(indices[0]).getTransition(i).copy(fsmEmulator.getState(indices[0]).getTransition(i-1));
            // Inserting after the last transition uses the appended slot as it is. With 3
            // transitions and index 2, both the loop and the reset are skipped.
            if (nTransitions != indices[1]+1) fsmEmulator.getState(indices[0]).getTransition(indices[1]+1).init();
            addAllComponents();
            updateBoxes();
            addAllBoxListeners();
            action("defineFsmTree");
            panel.setPreferredSize(getPanelDimension());
            repaint();
        }
        else if (itemName.startsWith("DeleteTransition"))
        {
            int[] indices = getIndices(1, Integer.parseInt(itemName.substring(16)));
            removeAllComponents();
            // Removes only this transition. getNtransitions shrinks by one, and the rebuild
            // renumbers later transition buttons.
            fsmEmulator.getState(indices[0]).deleteTransitions(new int[]{indices[1]});
            addAllComponents();
            updateBoxes();
            addAllBoxListeners();
            action("defineFsmTree");
            panel.setPreferredSize(getPanelDimension());
            repaint();
        }
        else if (itemName.startsWith("CopyTransition"))
        {
            int kth = Integer.parseInt(itemName.substring(14));
            int[] indices = getIndices(1, kth);
            closeSelection();
            selectionDialog = new SelectionDialog(2, "Copy "+
                                                  fsmDisplay.getStateDisplay(indices[0]).getName()+
                                                  " : Transition "+(indices[1]+1)+" To");
            // The source is packed as 256*state+transition, the form that copyTransition decodes.
            selectionDialog.setName("CopyTransition"+((256*indices[0])+indices[1]));
            selectionDialog.add(new AbstractAction() {
                public void actionPerformed(ActionEvent event)
                    { selectionActionPerformed(event); }});
            // Every other transition in the machine, across all states, is offered. kth is the
            // source's flat index, so the source is skipped.
            for (int i = 0; i < transButtons.length; i++) if (kth != i)
            {
                indices = getIndices(1, i);
                selectionDialog.add(fsmDisplay.getStateDisplay(indices[0]).getName()+
                                    " : Transition "+(indices[1]+1),
                                    (256*indices[0])+indices[1], false);
            }
            selectionDialog.showDialog();
            Rectangle locationRect = transButtons[kth].getBounds();
            int locx = panel.getLocationOnScreen().x + locationRect.x + (locationRect.width / 2);
            int locy = panel.getLocationOnScreen().y + locationRect.y + locationRect.height;
            selectionDialog.setLocation(locx, locy);
            selectionDialog.setVisible(true);
        }
        else if (itemName.startsWith("BeforeAction"))
        {
            // Same insert-before pattern as transitions, using the per-state action index.
            int[] indices = getIndices(4, Integer.parseInt(itemName.substring(12)));
            int nActions = fsmEmulator.getState(indices[0]).getNactions();
            removeAllComponents();
            fsmEmulator.getState(indices[0]).addActions(1);
            for (int i = nActions; i > indices[4]; i--)
                fsmEmulator.getState(indices[0]).getAction(i).copy(fsmEmulator.getState(indices[0]).getAction(i-1));
            fsmEmulator.getState(indices[0]).getAction(indices[4]).init();
            addAllComponents();
            updateBoxes();
            addAllBoxListeners();
            action("defineFsmTree");
            panel.setPreferredSize(getPanelDimension());
            repaint();
        }
        else if (itemName.startsWith("AfterAction"))
        {
            int[] indices = getIndices(4, Integer.parseInt(itemName.substring(11)));
            int nActions = fsmEmulator.getState(indices[0]).getNactions();
            removeAllComponents();
            fsmEmulator.getState(indices[0]).addActions(1);
            fsmEmulator.getState(indices[0]).getAction(nActions);
            for (int i = nActions; i > indices[4]+1; i--)
                fsmEmulator.getState(indices[0]).getAction(i).copy(fsmEmulator.getState(indices[0]).getAction(i-1));
            // Inserting after the last action leaves the appended slot as it is, with no reset.
            if (nActions != indices[4]+1) fsmEmulator.getState(indices[0]).getAction(indices[4]+1).init();
            addAllComponents();
            updateBoxes();
            addAllBoxListeners();
            action("defineFsmTree");
            panel.setPreferredSize(getPanelDimension());
            repaint();
        }
        else if (itemName.startsWith("DeleteAction"))
        {
            int[] indices = getIndices(4, Integer.parseInt(itemName.substring(12)));
            removeAllComponents();
            fsmEmulator.getState(indices[0]).deleteActions(new int[]{indices[4]});
            addAllComponents();
            updateBoxes();
            addAllBoxListeners();
            action("defineFsmTree");
            panel.setPreferredSize(getPanelDimension());
            repaint();
        }
        else if (itemName.startsWith("CopyAction"))
        {
            int kth = Integer.parseInt(itemName.substring(10));
            int[] indices = getIndices(4, kth);
            closeSelection();
            selectionDialog = new SelectionDialog(2, "Copy "+
                                                  fsmDisplay.getStateDisplay(indices[0]).getName()+
                                                  " : Action "+(indices[4]+1)+" To");
            // The source is packed as 256*state+action, the form that copyAction decodes.
            selectionDialog.setName("CopyAction"+((256*indices[0])+indices[4]));
            selectionDialog.add(new AbstractAction() {
                public void actionPerformed(ActionEvent event)
                    { selectionActionPerformed(event); }});
            // Every other action across all states is offered, each packed as 256*state+action.
            for (int i = 0; i < actionButtons.length; i++) if (kth != i)
            {
                indices = getIndices(4, i);
                selectionDialog.add(fsmDisplay.getStateDisplay(indices[0]).getName()+
                                    " : Action "+(indices[4]+1),
                                    (256*indices[0])+indices[4], false);
            }
            selectionDialog.showDialog();
            Rectangle locationRect = actionButtons[kth].getBounds();
            int locx = panel.getLocationOnScreen().x + locationRect.x + (locationRect.width / 2);
            int locy = panel.getLocationOnScreen().y + locationRect.y + locationRect.height;
            selectionDialog.setLocation(locx, locy);
            selectionDialog.setVisible(true);
        }
        else if (itemName.startsWith("Output"))
        {
            // kth packs the output button's flat index, which equals the action's flat index,
            // together with the output index, as built in buttonActionPerformed.
            int kth = Integer.parseInt(itemName.substring(6));
            int[] indices = getIndices(4, kth/256);
            FsmAction action = fsmEmulator.getState(indices[0]).getAction(indices[4]);

            Rectangle locationRect = outputButtons[kth/256].getBounds();
            int locx = panel.getLocationOnScreen().x + locationRect.x + (locationRect.width / 2);
            int locy = panel.getLocationOnScreen().y + locationRect.y + locationRect.height;
            // view[1] and view[5] are -1 for an action-level output. view[7] holds the output
            // index and view[8] is cleared before popupOutput sends its notifications.
            view[0] = indices[0]; view[1] = -1; view[4] = indices[4]; view[5] = -1; view[7] = kth%256; view[8] = -1;
            popupOutput(kth/256, action, kth%256, locx, locy);
        }
    }

    //===========================================================================
    private JDialog inputDialog = null;

    public void popupInput(int kth, FsmInput input, int locx, int locy)
    {
        // Only one input dialog exists at a time; the previous one is hidden and disposed.
        if (inputDialog != null) {inputDialog.setVisible(false); inputDialog.dispose();}
        inputDialog = new JDialog(frame);
        // Input index 0 is titled as the left input, and any other index as the right.
        String title = (input.getIndex() == 0) ? "Condition : Left Input" : "Condition : Right Input";
        JDialog dialog = inputDialog;
        // This local scroll pane hides the panel field within this method. The grid panel is not
        // touched here.
        JScrollPane panel = new JScrollPane();
        InputPanel inputPanel = new InputPanel(this, dialog, fsmEmulator, fsmDisplay,
                                               input, cache,
                                               view, false,
                                               300, 200);
        panel.getViewport().add(inputPanel);
        // The name lets close find the same input again, through kinds 13 and 16, when the window
        // closes.
        dialog.setName("Input"+kth);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event)
                { close(event); }});
        dialog.getContentPane().add(panel);
        dialog.pack();
        dialog.setLocation(locx, locy);
        dialog.setTitle(title);
        dialog.setVisible(true);
        action("expandTree");
    }

    //===========================================================================
    public void popupOutput(int outputIdx, FsmAction action, int kth, int locx, int locy)
    {
        // Sends three notifications in order. view already holds the output position written by
        // itemActionPerformed.
        action("setView(view)");
        action("addPanel");
        action("expandTree");
    }

    //===========================================================================

    //===========================================================================
    public void close(WindowEvent event)
    {
        // Dialog names start with Input or Output, followed by the index used when the dialog was
        // opened.
        String name = ((JDialog)event.getSource()).getName();

        int[][] indices;
        if (name.startsWith("Input"))
        {
            int kth = Integer.parseInt(name.substring(5));
            indices = new int[][]{getIndices(13, kth), getIndices(16, kth)};
            FsmInput input = null;
            if (indices[0] == null)
            {
                input = fsmEmulator.getState(indices[1][0]).getAction(indices[1][4]).getMultipleConditions().getCondition(indices[1][5]).getInput(indices[1][6]);
            }
            else
            {
                input = fsmEmulator.getState(indices[0][0]).getTransition(indices[0][1]).getMultipleConditions().getCondition(indices[0][2]).getInput(indices[0][3]);
            }
            // The input's source info is registered with the shared cache before the input is
            // renamed.
            ComputeThread.addInput(input.getSourceInfo(), cache);
            // Scratch source
            if (input.getSourceInfo(0) == -5.0)
            { String sname = ComputeThread.getScratchName(fsmEmulator, fsmDisplay,
                                                          true, input.getSourceInfo());
              // If the scratch name still begins with "Scratch", it is replaced by a generic
              // 1-based name; for example, input index 1 becomes "Input 2". Otherwise the scratch
              // name is kept.
              input.setName((sname.startsWith("Scratch")) ? "Input "+(input.getIndex()+1) : sname); }
            // Persistent scratch source
            else if (input.getSourceInfo(0) == -10.0)
            { String sname = ComputeThread.getScratchName(fsmEmulator, fsmDisplay,
                                                          true, input.getSourceInfo());
              // Same rule for persistent sources: a name beginning with "Persistent" is replaced
              // by the generic input name.
              input.setName((sname.startsWith("Persistent")) ? "Input "+(input.getIndex()+1) : sname); }
            // Sources with SQL text: store the number of % placeholders
            else if (input.getSourceInfo(0) == -4.0)
            { input.setSourceInfo(6, FsmDefinitions.count(input.getSqlText(), "%")); }
            else if (input.getSourceInfo(0) == -18.0)
            { input.setSourceInfo(6, FsmDefinitions.count(input.getSqlText(), "%")); }
        }
        else if (name.startsWith("Output"))
        {
            // Same packing as the output menu items: the value divided by 256 is the action's flat
            // index, and the remainder is the output index.
            int kth = Integer.parseInt(name.substring(6));
            int[] outputIndices = getIndices(4, kth/256);
            FsmAction action = fsmEmulator.getState(outputIndices[0]).getAction(outputIndices[4]);
            ComputeThread.addOutput(action.getOutput(kth%256).getDestinationInfo(), cache);
        }
        repaint();
    }

    //===========================================================================
    //  SUPPRESS PAINTING WHILE IN PROGRESS
    //===========================================================================
    private boolean isInProgress = false;
    //===========================================================================
	public void setProgress(boolean set)
        {isInProgress = set; }

    //===========================================================================
    public void paintComponent(Graphics g)
    {
        // While in progress nothing is painted, not even the background, and the widgets are not
        // repositioned.
        if (isInProgress) return;
        super.paintComponent(g);
        // Every paint repositions the widgets and rewrites their text from the model. The widget
        // arrays must therefore match the model's counts whenever a paint runs, which is why each
        // count-changing handler rebuilds them before it returns.
        drawComponent(g);
    }

    //===========================================================================
    private void drawComponent(Graphics g)
    {
        // y0 is the top of the current row. Each row is dy tall with a gap of ddy, so rows advance
        // 22 pixels.
        int y0 = 0;
        int dy = 20;
        int ddy = 2;
        // Each counter walks one flat array in walk order: iTrans for transitions, iConds for
        // transLabel, iCopys for the shared multiple-condition boxes and count fields, iInputs for
        // input buttons, iActs for condBoxes, iWhens for when boxes, iActLabels for actsLabel, and
        // iAct for per-action widgets.
        int iTrans = 0, iConds = 0,
            iCopys = 0, iInputs = 0, iActs = 0,
            iWhens = 0, iActLabels = 0, iAct = 0;

        for (int statesIdx = 0; statesIdx < fsmEmulator.getNstates(); statesIdx++)
        {
            stateButtons[statesIdx].setBounds(5, y0, 150, dy);
            namesField[statesIdx].setBounds(155, y0, 220, dy);
            // Text fields are refilled from the model on every paint. Typed text that has not been
            // confirmed with Enter is replaced at the next repaint.
            namesField[statesIdx].setText(fsmDisplay.getStateDisplay(statesIdx).getName());

            y0 += dy + ddy;
            nestedLabel[statesIdx].setBounds(5, y0, 150, dy);
            nestedBoxes[statesIdx].setBounds(155, y0, 220, dy);


            y0 += dy + ddy;
            nTransLabel[statesIdx].setBounds(5, y0, 150, dy);
            nTransField[statesIdx].setBounds(155, y0, 20, dy);
            nTransField[statesIdx].setText(""+fsmEmulator.getState(statesIdx).getNtransitions());

            y0 += dy + ddy;
            for (int ntrans = 0; ntrans < fsmEmulator.getState(statesIdx).getNtransitions(); ntrans++)
            {
                transButtons[iTrans].setBounds(5, y0, 85, dy);
                // The even label, the multiple-condition box and the condition-count field share
                // one row with the odd label and the next-state box.
                transLabel[iConds].setBounds(95, y0, 10, dy);
                mCondBoxes[iCopys].setBounds(105, y0, 150, dy);
                nCondsField[iCopys].setBounds(255, y0, 20, dy);
                nCondsField[iCopys].setText(""+fsmEmulator.getState(statesIdx).getTransition(ntrans).getMultipleConditions().getNconditions());
                iConds += 1;
                transLabel[iConds].setBounds(280, y0, 95, dy);
                nextBoxes[iTrans].setBounds(375, y0, 105, dy);
                iConds += 1; iCopys += 1; iTrans += 1;

                y0 += dy + ddy;
                for (int ncondition = 0; ncondition < fsmEmulator.getState(statesIdx).getTransition(ntrans).getMultipleConditions().getNconditions(); ncondition++)
                {
                    inputButtons[iInputs].setBounds(105, y0, 150, dy);
                    inputButtons[iInputs].setText(ComputeThread.getDesc(fsmEmulator, fsmDisplay,
                        fsmEmulator.getState(statesIdx).getTransition(ntrans).getMultipleConditions().getCondition(ncondition).getInput(0)));
                    inputButtons[iInputs].setToolTipText(
                        fsmEmulator.getState(statesIdx).getTransition(ntrans).getMultipleConditions().getCondition(ncondition).getInput(0).getName());
                    condBoxes[iActs].setBounds(255, y0, 50, dy);
                    iInputs += 1;

                    inputButtons[iInputs].setBounds(305, y0, 150, dy);
                    inputButtons[iInputs].setText(ComputeThread.getDesc(fsmEmulator, fsmDisplay,
                        fsmEmulator.getState(statesIdx).getTransition(ntrans).getMultipleConditions().getCondition(ncondition).getInput(1)));
                    inputButtons[iInputs].setToolTipText(
                        fsmEmulator.getState(statesIdx).getTransition(ntrans).getMultipleConditions().getCondition(ncondition).getInput(1).getName());

                    y0 += dy + ddy;
                    iInputs += 1; iActs += 1;
                }
            }

            // A blank row between the last transition and the action count.
            y0 += dy + ddy;
            nActsLabel[statesIdx].setBounds(5, y0, 150, dy);
            nActsField[statesIdx].setBounds(155, y0, 20, dy);
            nActsField[statesIdx].setText(""+fsmEmulator.getState(statesIdx).getNactions());

            y0 += dy + ddy;
            for (int nactions = 0; nactions < fsmEmulator.getState(statesIdx).getNactions(); nactions++)
            {
                actionButtons[iAct].setBounds(5, y0, 100, dy);
                whenBoxes[iWhens].setBounds(105, y0, 150, dy);

                y0 += dy + ddy;
                actsLabel[iActLabels].setBounds(95, y0, 10, dy);
                mCondBoxes[iCopys].setBounds(105, y0, 150, dy);
                nCondsField[iCopys].setBounds(260, y0, 20, dy);
                nCondsField[iCopys].setText(""+fsmEmulator.getState(statesIdx).getAction(nactions).getMultipleConditions().getNconditions());
                iActLabels += 1;
                actsLabel[iActLabels].setBounds(285, y0, 85, dy);
                nOutsField[iAct].setBounds(375, y0, 20, dy);
                nOutsField[iAct].setText(""+fsmEmulator.getState(statesIdx).getAction(nactions).getNoutputs());
                outputButtons[iAct].setBounds(400, y0, 80, dy);
                outputButtons[iAct].setText("Outputs");
                iCopys += 1; iActLabels += 1; iAct += 1; iWhens += 1;

                y0 += dy + ddy;
                for (int ncondition = 0; ncondition < fsmEmulator.getState(statesIdx).getAction(nactions).getMultipleConditions().getNconditions(); ncondition++)
                {
                    inputButtons[iInputs].setBounds(105, y0, 150, dy);
                    inputButtons[iInputs].setText(ComputeThread.getDesc(fsmEmulator, fsmDisplay,
                        fsmEmulator.getState(statesIdx).getAction(nactions).getMultipleConditions().getCondition(ncondition).getInput(0)));
                    inputButtons[iInputs].setToolTipText(
                        fsmEmulator.getState(statesIdx).getAction(nactions).getMultipleConditions().getCondition(ncondition).getInput(0).getName());
                    condBoxes[iActs].setBounds(255, y0, 50, dy);

                    // The right input uses iInputs+1, and the counter then moves by two. This
                    // matches the transition loop's two single steps.
                    inputButtons[iInputs+1].setBounds(305, y0, 150, dy);
                    inputButtons[iInputs+1].setText(ComputeThread.getDesc(fsmEmulator, fsmDisplay,
                        fsmEmulator.getState(statesIdx).getAction(nactions).getMultipleConditions().getCondition(ncondition).getInput(1)));
                    inputButtons[iInputs+1].setToolTipText(
                        fsmEmulator.getState(statesIdx).getAction(nactions).getMultipleConditions().getCondition(ncondition).getInput(1).getName());

                    y0 += dy + ddy;
                    iInputs += 2; iActs += 1;
                }
            }
            // The state's separator spans the full width.
            components[statesIdx].setBounds(0, y0, width, dy);
            components[statesIdx].setVisible(true);

            y0 += dy + ddy;
        }
    }

    //===========================================================================
    public void updateBoxes()
    {
        // Walks the same order as drawComponent, so each counter reaches the same box for the same
        // model element.
        int iTrans = 0, iCopys = 0, iActs = 0,
            iWhens = 0, iNested = 0;
        for (int statesIdx = 0; statesIdx < fsmEmulator.getNstates(); statesIdx++)
        {
            setBox(nestedBoxes[iNested], getNestedIndex(fsmEmulator.getState(statesIdx).getFsmId()));

            iNested += 1;
            for (int ntrans = 0; ntrans < fsmEmulator.getState(statesIdx).getNtransitions(); ntrans++)
            {
                // Stored operations are 1-based and box indices are 0-based, so operation 2
                // selects index 1.
                int operation = fsmEmulator.getState(statesIdx).getTransition(ntrans).getMultipleConditions().getOperation() - 1;
                setBox(mCondBoxes[iCopys], operation);
                // The next state is stored as a plain state index, matching the states-only list.
                setBox(nextBoxes[iTrans], fsmEmulator.getState(statesIdx).getTransition(ntrans).getNextState());

                iCopys += 1; iTrans += 1;
                for (int ncondition = 0; ncondition < fsmEmulator.getState(statesIdx).getTransition(ntrans).getMultipleConditions().getNconditions(); ncondition++)
                {
                    setBox(condBoxes[iActs], fsmEmulator.getState(statesIdx).getTransition(ntrans).getMultipleConditions().getCondition(ncondition).getOperation()-1);
                    iActs += 1;
                }
            }
            for (int nactions = 0; nactions < fsmEmulator.getState(statesIdx).getNactions(); nactions++)
            {
                setBox(whenBoxes[iWhens], fsmEmulator.getState(statesIdx).getAction(nactions).getMultipleConditions().getWhen()-1);
                setBox(mCondBoxes[iCopys], fsmEmulator.getState(statesIdx).getAction(nactions).getMultipleConditions().getOperation()-1);
                iWhens += 1; iCopys += 1;
                for (int ncondition = 0; ncondition < fsmEmulator.getState(statesIdx).getAction(nactions).getMultipleConditions().getNconditions(); ncondition++)
                {
                    setBox(condBoxes[iActs], fsmEmulator.getState(statesIdx).getAction(nactions).getMultipleConditions().getCondition(ncondition).getOperation()-1);
                    iActs += 1;
                }
            }
        }
    }

    //===========================================================================
    private void setBox(JComboBox box, int selectedIndex)
    {
        // setSelectedIndex accepts -1, which clears the selection, and throws for values below -1
        // or past the last item. A stored operation of 0 therefore shows no selection.
        box.setSelectedIndex(selectedIndex);
    }

    //===========================================================================
    private int getNestedIndex(int nestedFsmId)
    {
        // Defaults to 0, the None entry, when nothing matches or the server call fails.
        int nestedIndex = 0;
        String[] values = getNames();
        try
        {
            String fsmName = FsmEmulator.serverInterface.mapIndexToName("Fsm", nestedFsmId);
            // The nestedIndex == 0 test stops the loop at the first match after None. A match on
            // None itself leaves 0, and the search continues.
            for (int i = 0; nestedIndex == 0 && i < values.length; i++)
                if (fsmName.trim().equals(values[i].trim())) nestedIndex = i;
        }
        catch (Exception ex) { }
		return nestedIndex;
    }

    //===========================================================================
    private int getFsmId(int nestedIndex)
    {
        int id = 0;
        String[] values = getNames();
        try
        {
            // Maps the chosen name back to a repository id. A failed lookup leaves 0.
            id = FsmEmulator.serverInterface.mapNameToIndex("Fsm", values[nestedIndex]);
        }
        catch (Exception ex) { }
		return id;
    }

    //===========================================================================
    private String[] getNames()
    {
        String[] openFsm = null;
        try
        {
            openFsm = (String[])FsmEmulator.serverInterface.queryRepository("Fsm Names", null);
        }
        catch (Exception ex) { }
		String[] values = new String[openFsm.length+1];
        for (int i = 0; i < values.length; i++)
        {
			// Puts None at index 0, followed by each repository name.
			values[i] = (i == 0) ? "None" : new String(openFsm[i-1]);
        }
		return values;
    }

    //===========================================================================
    private String[] getNames(int kind)
    {
        String[] names = new String[]{};
        try
        {
            names = (String[])FsmEmulator.serverInterface.queryRepository("Names", kind+"");
            // Names are trimmed. Any failure returns the empty array set above.
            for (int i = 0; i < names.length; i++) names[i] = names[i].trim();
        }
        catch (Exception ex) { }
		return names;
    }

    //===========================================================================

    //===========================================================================
    // Finds the index-th element of the given kind and returns its position as
    // {state, transition, transition condition, transition input, action,
    //  action condition, action input, output, -1}, or null if not found.
    // Kinds 0-7 count states, transitions, transition conditions, transition
    // inputs, actions, action conditions, action inputs and outputs.
    // Kinds 11-13 and 14-16 count conditions, condition rows and inputs of
    // transitions and actions in one shared sequence; 11-13 match only
    // transitions, 14-16 only actions.
    private int[] getIndices(int kind, int index)
    {
        // Slots are filled along the path as the walk proceeds. Only the slots for the matched
        // element and its parents are meaningful; the others may hold values from elements passed
        // earlier.
        int[] indices = {-1, -1, -1, -1, -1, -1, -1, -1, -1};
        int count = 0;
        boolean found = false;

        for (int statesIdx = 0; !found && statesIdx < fsmEmulator.getNstates(); statesIdx++)
        {
            indices[0] = statesIdx;
            // found is tested before count advances, so index is zero-based within each kind.
            found = (kind == 0) && (index == count);
            if (kind == 0) count += 1;
            for (int transIdx = 0; !found && transIdx < fsmEmulator.getState(statesIdx).getNtransitions(); transIdx++)
            {
                indices[1] = transIdx;
                // Kind 11 counts both transitions and actions but matches only transitions. With
                // two transitions and one action in state 0: kind 11 index 1 gives transition 1,
                // kind 11 index 2 gives null, and kind 14 index 2 gives action 0.
                found = ((kind == 1) || (kind == 11)) && (index == count);
                if ((kind == 1) || (kind == 11) || (kind == 14)) count += 1;
                for (int conditionIdx = 0; !found && conditionIdx < fsmEmulator.getState(statesIdx).getTransition(transIdx).getMultipleConditions().getNconditions(); conditionIdx++)
                {
                    indices[2] = conditionIdx;
                    found = ((kind == 2) || (kind == 12)) && (index == count);
                    if ((kind == 2) || (kind == 12) || (kind == 15)) count += 1;
                    // Each condition has exactly two inputs, numbered 0 and 1.
                    for (int inputIdx = 0; !found && inputIdx < 2; inputIdx++)
                    {
                        indices[3] = inputIdx;
                        found = ((kind == 3) || (kind == 13)) && (index == count);
                        if ((kind == 3) || (kind == 13) || (kind == 16)) count += 1;
                    }
                }
            }
            for (int actionIdx = 0; !found && actionIdx < fsmEmulator.getState(statesIdx).getNactions(); actionIdx++)
            {
                indices[4] = actionIdx;
                found = ((kind == 4) || (kind == 14)) && (index == count);
                if ((kind == 4) || (kind == 11) || (kind == 14)) count += 1;
                for (int cond2Idx = 0; !found && cond2Idx < fsmEmulator.getState(statesIdx).getAction(actionIdx).getMultipleConditions().getNconditions(); cond2Idx++)
                {
                    indices[5] = cond2Idx;
                    found = ((kind == 5) || (kind == 15)) && (index == count);
                    if ((kind == 5) || (kind == 12) || (kind == 15)) count += 1;
                    for (int input2Idx = 0; !found && input2Idx < 2; input2Idx++)
                    {
                        indices[6] = input2Idx;
                        found = ((kind == 6) || (kind == 16)) && (index == count);
                        if ((kind == 6) || (kind == 13) || (kind == 16)) count += 1;
                    }
                }
                // Outputs are counted only for kind 7.
                for (int outputIdx = 0; !found && outputIdx < fsmEmulator.getState(statesIdx).getAction(actionIdx).getNoutputs(); outputIdx++)
                {
                    indices[7] = outputIdx;
                    found = (kind == 7) && (index == count);
                    if (kind == 7) count += 1;
                }
            }
        }

        return found ? indices : null;
    }

    //===========================================================================
    //  VARIBLES
    //===========================================================================

    //===========================================================================
    private JLabel      nameLabel      = new JLabel("Fsm Name");
    private JLabel      enterLabel     = new JLabel("Fsm Entrance State");
    private JLabel      exitLabel      = new JLabel("Fsm Exit State");
    private JLabel      nStatesLabel   = new JLabel("Number Of States");
    /**
     * Two entries per transition and two per action, in flat walk order.
     */
    private JLabel[]    transLabel     = null;
    private JLabel[]    actsLabel      = null;
    private JLabel[]    nTransLabel    = null;
    private JLabel[]    nActsLabel     = null;
    private JLabel[]    nestedLabel    = null;

    private JTextField  nameField      = new JTextField();
    /**
     * namesField, nTransField and nActsField each have one entry per state.
     */
    private JTextField[] namesField    = null;
    private JComboBox   enterBox       = new JComboBox();
    private JComboBox   exitBox        = new JComboBox();
    private JTextField  nStatesField   = new JTextField();
    private JTextField[] nTransField   = null;
    private JTextField[] nActsField    = null;
    private JTextField[] nCondsField   = null;
    private JTextField[] nOutsField    = null;

    /**
     * mCondBoxes and nCondsField share one numbering over each state's transitions, then its
     * actions. condBoxes has one entry per condition, nextBoxes one per transition, whenBoxes one
     * per action and nestedBoxes one per state.
     */
    private JComboBox[]  mCondBoxes    = null;
    private JComboBox[]  nextBoxes     = null;
    private JComboBox[]  condBoxes     = null;
    private JComboBox[]  whenBoxes     = null;
    private JComboBox[]  nestedBoxes   = null;

    private JButton     nameButton     = null;
    private JButton[]   stateButtons   = null;
	private JButton[]   transButtons   = null;
	private JButton[]   actionButtons  = null;
	/**
	 * inputButtons holds two entries per condition, with transition inputs and action inputs in
	 * walk order.
	 */
	private JButton[]   inputButtons   = null;
	private JButton[]   outputButtons  = null;

    private Component[] components     = null;

	private JFrame      frame          = null;
	private AbstractAction action      = null;

	private FsmEmulator  fsmEmulator    = null;
	private FsmDisplay   fsmDisplay     = null;
    /**
     * view is shared with the caller and with InputPanel, and it records the position of the input
     * or output last chosen.
     */
    private int[]	    view           = null;

    private boolean     isEditable     = false;
    private boolean     isNested       = false;

    /**
     * pane shows the inner panel below the header rows. The inner panel's null layout leaves all
     * positioning to drawComponent.
     */
    private JScrollPane pane           = new JScrollPane();
	private JPanel      panel          = new JPanel(null);

    private int         width          = 0;
    private int         height         = 0;

    /**
     * The caller's cache, passed on to InputPanel and ComputeThread.
     */
    private double[][][]cache          = null;

}
