package gov.velvetro.controls.tools.dialogs;

/**
 * The trace properties panel of PlotProperties, with setters for the starting choices
 * (autoscale of each axis and the connect flag) that callers set before showing it.
 */
public class PlotDialogII extends PlotProperties {

  public PlotDialogII() {
    super();
  }

  /** Selects or clears "autoscale X"; the X range fields are editable only when it is clear. */
  public void setXAuto(boolean auto) {
    autoScaleX.setSelected(auto);
    xmin.setEnabled(!auto);
    xmax.setEnabled(!auto);
  }

  /** Selects or clears "autoscale Y"; the Y range fields are editable only when it is clear. */
  public void setYAuto(boolean auto) {
    autoScaleY.setSelected(auto);
    ymin.setEnabled(!auto);
    ymax.setEnabled(!auto);
  }

  /** Selects or clears "Connect": whether the points of the trace are joined by lines. */
  public void setConnected(boolean connected) {
    connect.setSelected(connected);
  }
}
