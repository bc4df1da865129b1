/*
 * Swing panel that shows aperture scans as a tree and opens a plot for the one picked. At
 * construction it builds a root node with one child per dataset between 1 and 100 that has both a
 * description and a date. Under each child it lists that dataset's Long and Short periods between
 * 1 and 24 that have both as well. It reads these through one DataSetDir and one PeriodDir per
 * listed dataset. Picking a period node parses the dataset and period numbers back out of the node
 * labels, builds a where condition and passes it to a new ControlsPlot. The label formats and the
 * parser must therefore agree.
 */
package gov.velvetro.controls.applications.Booster.BooApScanViewer.DBInterface;

import gov.velvetro.controls.applications.Booster.BooApScanViewer.ControlsPlot;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

public class ApScanDirView extends JPanel
{
   /**
    * Datasets or periods numbered outside these ranges are never shown.
    */
   private static final int MAX_DATASETS = 100;
   private static final int MAX_PERIODS = 24;
   
   /**
    * Built once at construction; the tree does not refresh if the database changes later.
    */
   private TreeModel ApScanDir;
   
   private final DataSetDir datasetDir;

   
   public ApScanDirView()
   {
      super();
      datasetDir = new DataSetDir();
      // datasetDir must be assigned first because createApScanDir reads from it.
      ApScanDir = createApScanDir();
      
      initComponents();
   }
   
   private TreeModel createApScanDir()
   {
      DefaultMutableTreeNode root = new DefaultMutableTreeNode("Booster Aperture Scan Directory");
      Integer datasetIndex = 1;
      while (datasetIndex <= MAX_DATASETS)
      {
         final String datasetIndexDescription = datasetDir.getDataSetDescription(datasetIndex);
         if (datasetIndexDescription != null)
         {
            final String datasetIndexDate = datasetDir.getDataSetDate(datasetIndex);
            if (datasetIndexDate != null)
            {
               // looks good, add date and set number
               String valLabel = String.format("%3d   %s   %30.29s", datasetIndex, datasetIndexDate, datasetIndexDescription);
               DefaultMutableTreeNode mutNode = new DefaultMutableTreeNode(valLabel);
               root.add(mutNode);

               // look over periods for this dataset, find those that are valid
               final PeriodDir periodDir = new PeriodDir(datasetIndex);
               Integer periodIndex = 1;
               while (periodIndex <= MAX_PERIODS)
               {
                  final String longIndexDesc = periodDir.getPeriodDescription(periodIndex, "Long");
                  if (longIndexDesc != null)
                  {
                     final String longIndexDate = periodDir.getPeriodDate(periodIndex, "Long");
                     if (longIndexDate != null)
                     {
                        // For example "  3   Long   <date>   <desc>" trims and splits into tokens
                        // "3", "Long", and so on, and the handler relies on the period and section
                        // being the first two tokens.
                        valLabel = String.format("%2d   %s   %s   %20.19s", periodIndex, "Long", longIndexDate, longIndexDesc);
                        mutNode.add(new DefaultMutableTreeNode(valLabel));
                     }
                  }

                  // A period can have both a Long and a Short node, with Long added first.
                  final String shortIndexDesc = periodDir.getPeriodDescription(periodIndex, "Short");
                  if (shortIndexDesc != null)
                  {
                     final String shortIndexDate = periodDir.getPeriodDate(periodIndex, "Short");
                     if (shortIndexDate != null)
                     {
                        valLabel = String.format("%2d   %s   %s   %20.19s", periodIndex, "Short", shortIndexDate, shortIndexDesc);
                        mutNode.add(new DefaultMutableTreeNode(valLabel));
                     }
                  }
                  periodIndex++;
               }
            }
         }
         datasetIndex++;
      }
      return new DefaultTreeModel(root);
   }
   
   private void initComponents()
   {
      jScrollPane1 = new JScrollPane();
      jTree1 = new JTree();

      jTree1.setModel(ApScanDir);
      jTree1.addTreeSelectionListener(new TreeSelectionListener()
      {
         @Override
         public void valueChanged(TreeSelectionEvent evt)
         {
            jTree1ValueChanged(evt);
         }
      });
      jScrollPane1.setViewportView(jTree1);

      GroupLayout layout = new GroupLayout(this);
      this.setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
           .addContainerGap()
           .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
           .addContainerGap()
           )
         );
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
           .addContainerGap()
           .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 278, Short.MAX_VALUE)
           .addContainerGap()
           )
         );
   }

   private void jTree1ValueChanged(TreeSelectionEvent evt)
   {
      final String blanks = "[ ]+";
      // Null when the selection has been cleared.
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) jTree1.getLastSelectedPathComponent();
      if (node == null) return;
      
      // top level?
      if (node.getLevel() > 0)
      {
         // only period nodes have a parent below the root
         DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
         // Only level-two nodes, the periods, pass this check; the root is level 0 and datasets
         // are level 1.
         if (parent.getLevel() > 0)
         {
            // determine whether it is Long or Short selection
            String[] children = node.getUserObject().toString().trim().split(blanks);
            String[] pNode = parent.getUserObject().toString().trim().split(blanks);
            
            Integer sect;
            // matches requires the whole token to equal "Long"; anything else maps to -1, which
            // APScanReadDB reports as short, while 1 matches the section value that PeriodDir tags
            // as Long.
            if (children[1].matches("Long"))
               sect = 1;
            else
               sect = -1;
            
            // Selecting period 3 Long under dataset 7 gives " dataset=7 and period=3 and
            // section=1", which APScanReadDB-style readers append after "where ".
            String cond = " dataset=" + pNode[0] + " and period=" + children[0] + " and section=" + sect;
            new ControlsPlot(cond);
         }
      }
   }

   /**
    * Both are created in initComponents, not at declaration.
    */
   private JScrollPane jScrollPane1;
   private JTree jTree1;
}
