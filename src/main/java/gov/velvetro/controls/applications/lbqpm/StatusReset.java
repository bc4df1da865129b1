/*
 * A reset dialog that sends a status reset to both houses, to one house, to the current house, or
 * to each checked circuit, according to the selected options.
 */
package gov.velvetro.controls.applications.lbqpm;

public class StatusReset extends ResetBox
{
  private static final long serialVersionUID = 1L;

  public StatusReset(int house, int circuit)
  {
    super(house, circuit, "Status Reset");
  }

  public StatusReset()
  {
    super("Status Reset");
  }

  /**
   * The options are not exclusive, so choosing "all" together with a house resets that house
   * twice.
   */
  public void send()
  {
    if (all.isSelected())
    {
      Qpm.lowbetaQpm.resetStatus(0);
      Qpm.lowbetaQpm.resetStatus(1);
    }
    if (b0House.isSelected())
    {
      Qpm.lowbetaQpm.resetStatus(0);
    }
    if (d0House.isSelected())
    {
      Qpm.lowbetaQpm.resetStatus(1);
    }
    if (thisHouse.isSelected())
    {
      Qpm.lowbetaQpm.resetStatus(Qpm.lowbetaQpm.getHouse());
    }
    for (int i = 0; i < box.length; i++)
    {
      if (box[i].isSelected())
      {
        // Checkbox i maps to house i/4 and circuit i%4. For example, i = 3 gives house 0 and
        // circuit 3.
        Qpm.lowbetaQpm.resetStatus(i / 4, i % 4);
      }
    }
  }
}
