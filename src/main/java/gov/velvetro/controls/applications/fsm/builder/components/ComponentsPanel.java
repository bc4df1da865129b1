/*
 * Shows a palette tree of the things that can be placed in a state machine, and reports leaf picks
 * through the inherited global action. The constructor stores the source and destination managers,
 * whose type names fill the Inputs and Outputs branches. It then builds the tree under an "Fsm"
 * root with States, Functions (holding a Math sub-node), Outputs and Inputs. Each selection
 * becomes a "TreeSelected:<branch>:<index>" command string for whoever owns the global action.
 */
package gov.velvetro.controls.applications.fsm.builder.components;

import gov.velvetro.controls.applications.fsm.builder.components.destination.DestinationManager;
import gov.velvetro.controls.applications.fsm.builder.components.source.SourceManager;
import gov.velvetro.controls.tools.expressionsplus.DefaultContext;

import java.awt.BorderLayout;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class ComponentsPanel extends BasePanel implements TreeSelectionListener
{
	/**
	 * Branch codes carried in the TreeSelected command; 0 is sent when a non-leaf node is picked,
	 * so no branch uses it.
	 */
	public static final int STATE_BRANCH    = 1;
	public static final int FUNCTION_BRANCH = 2;
	public static final int OUTPUT_BRANCH   = 3;
	public static final int INPUT_BRANCH    = 4;

	private JTree tree;

	private final SourceManager source;
	private final DestinationManager destination;

	/**
	 * Tree node payload: toString returns the name so the JTree shows it, while type and select
	 * travel in the selection command.
	 */
	private class Component
	{
		public String name;
		public int type;
		public int select;

		public Component(final String name, final int type, final int select)
		{
			this.name = name;
			this.type = type;
			this.select = select;
		}

		public String toString()
		{
			return this.name;
		}
	}

	public ComponentsPanel(final SourceManager source, final DestinationManager destination, final AbstractAction global)
	{
		this.source = source;
		this.destination = destination;

		this.global = global;

		setLayout(new BorderLayout());

		setupPanel();
	}

	private void setupPanel()
	{
		createTree();

		add(new JScrollPane(this.tree), BorderLayout.CENTER);
	}

	private void createTree()
	{
		String[] states = { "State" };
		String[] operators = DefaultContext.OPERATORS;
		String[] math = { "abs{x}", "sin{x}", "cos{x}", "tan{x}", "atan2{x,y}" };

		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Fsm");

		// select is the index within its own branch, and j restarts for each branch; the Math items
		// continue the numbering of the operators, since they share FUNCTION_BRANCH.
		int j = 0;
		DefaultMutableTreeNode tmp = new DefaultMutableTreeNode("States");
		root.add(tmp);
		for (String item : states) tmp.add(new DefaultMutableTreeNode(new Component(item, STATE_BRANCH, j++)));

		j = 0;
		DefaultMutableTreeNode functions = new DefaultMutableTreeNode("Functions");
		root.add(functions);
		for (String item : operators)
		{
			// Operator entries have the form name:rest, and only the text before the first colon
			// is shown.
			String name = item.split(":")[0];
			functions.add(new DefaultMutableTreeNode(new Component(name, FUNCTION_BRANCH, j++)));
		}

		// For example, if OPERATORS held five entries, abs{x} would get index 5 and atan2{x,y}
		// index 9.
		j = operators.length;
		DefaultMutableTreeNode node = new DefaultMutableTreeNode("Math");
		functions.add(node);
		for (String item : math) node.add(new DefaultMutableTreeNode(new Component(item, FUNCTION_BRANCH, j++)));

		j = 0;
		DefaultMutableTreeNode output = new DefaultMutableTreeNode("Outputs");
		root.add(output);
		for (String item : this.destination.getTypes()) output.add(new DefaultMutableTreeNode(new Component(item, OUTPUT_BRANCH, j++)));

		j = 0;
		DefaultMutableTreeNode input = new DefaultMutableTreeNode("Inputs");
		root.add(input);
		for (String item : this.source.getTypes()) input.add(new DefaultMutableTreeNode(new Component(item, INPUT_BRANCH, j++)));

		(this.tree = new JTree(root)).addTreeSelectionListener(this);
	}

	/**
	 * Selecting row 0, the root, makes valueChanged send TreeSelected:0:0 whenever this changes
	 * the selection.
	 */
	public void reset()
	{
		this.tree.setSelectionRow(0);
		repaint();
	}

	/**
	 * A leaf with index 2 under Outputs sends "TreeSelected:3:2", and a branch node such as
	 * Functions sends "TreeSelected:0:0"; an empty selection (null node) sends nothing.
	 */
	public void valueChanged(final TreeSelectionEvent e)
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)this.tree.getLastSelectedPathComponent();

		if (node != null && node.isLeaf())
		{
			Component user = (Component)node.getUserObject();
			global("TreeSelected:" + user.type + ":" + user.select);
		}
		else if (node != null) global("TreeSelected:" + 0 + ":" + 0);
	}
}
