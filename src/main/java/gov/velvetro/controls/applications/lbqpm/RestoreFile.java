/*
 * A reset dialog that restores saved settings for every house, the current house, the current
 * circuit or individually checked circuits, and appends a label for each to the SaveRestore
 * message.
 */
package gov.velvetro.controls.applications.lbqpm;

class RestoreFile extends ResetBox
{
  private static final long serialVersionUID = 1L;
  SaveRestore               restore;

  public RestoreFile(int house, int circuit)
  {
    super(house, circuit, "Restore File");
  }

  /**
   * The options are not exclusive, so each selected one runs its own restore in turn. A new
   * SaveRestore is created on every send.
   */
  public void send()
  {
    restore = new SaveRestore("Restoring File for Circuit =");
    if (all.isSelected())
    // The caller commands on house 0 are the b houses (BA,BB,BC,BD).
    // Caller commands for house 1 are the d houses (DA,DB,DC,DD)
    {
      restore.restore(0); // House B
      restore.addText(" BA, BB, BC and BD ");
      restore.restore(1); // House D
      restore.addText("\n DA, DB, DC and DD ");
    }
    if (thisHouse.isSelected())
    {
      restore.restore(Qpm.lowbetaQpm.getHouse());
      if (Qpm.lowbetaQpm.getHouse() == 0) restore.addText(" BA, BB, BC, and BD ");
      if (Qpm.lowbetaQpm.getHouse() == 1) restore.addText(" DA, DB, DC and DD ");
    }
    if (current.isSelected())
    {
      // Restores only the circuit currently selected in the main application, and adds no text to
      // the message.
      restore.restore(Qpm.lowbetaQpm.getHouse(), Qpm.lowbetaQpm.getCircuit());
    }
    for (int i = 0; i < box.length; i++)
    {
      if (box[i].isSelected())
      {
        // Checkbox i maps to house i/4 and circuit i%4. For example, i = 6 gives house 1 and
        // circuit 2.
        restore.restore(i / 4, i % 4);
        restore.addText(" " + boxNames[i] + " ");
      }
    }
  }
}
