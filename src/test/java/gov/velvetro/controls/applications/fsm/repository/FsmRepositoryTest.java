/*
 * Checks that removing a leaf from the repository's tree takes it out of the JTree model and fires
 * exactly one node-removal event.
 */
package gov.velvetro.controls.applications.fsm.repository;

import static org.junit.Assert.assertEquals;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeNode;

import org.junit.Test;

public class FsmRepositoryTest {

	/**
	 * Removing the childless node Node0xA54 (ID 26) under VxWorks (ID 2) takes it out of the tree and
	 * tells the model's listeners.
	 */
	@Test
	public void removesChildlessNode() throws Exception {
		CacheRepository repository = new CacheRepository();
		JTree tree = repository.createTree();
		// The count lives in a one-element array because the anonymous listener can only capture
		// effectively final locals. Only treeNodesRemoved increments it.
		final int[] removed = {0};
		tree.getModel().addTreeModelListener(new TreeModelListener() {
			public void treeNodesChanged(TreeModelEvent e) {}
			public void treeNodesInserted(TreeModelEvent e) {}
			public void treeNodesRemoved(TreeModelEvent e) {removed[0]++;}
			public void treeStructureChanged(TreeModelEvent e) {}
		});
		// Child 2 of the root is the parent node. Its label and two children are checked before
		// the removal so the later counts are meaningful.
		TreeNode vxWorks = ((TreeNode) tree.getModel().getRoot()).getChildAt(2);
		assertEquals("VxWorks", vxWorks.toString());
		assertEquals(2, vxWorks.getChildCount());

		repository.removeNode("2", "26");

		// Exactly one removal event is expected. No event, or a second one, fails the test.
		assertEquals(1, removed[0]);
		assertEquals(1, vxWorks.getChildCount());
		// With Node0xA54 gone, Node0xA3B slides to index 0.
		assertEquals("Node0xA3B", vxWorks.getChildAt(0).toString());
	}
}
