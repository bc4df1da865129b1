package gov.velvetro.controls.applications.autotune;

import java.awt.GridLayout;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Main window content: the horizontal and vertical beam position panels side by side. In generate
 * mode (setEditing) their nominals and tolerances can be dragged; commitAuto collects them as the
 * request of the servlet's commitAuto, based on the active control file.
 */
public class MainPanel extends JPanel
{
	static final long serialVersionUID = 1L;

	private final HorizontalPanel horizontal;
	private final VerticalPanel vertical;
	private volatile int controlFileId = 0;

	public MainPanel(Servlet servlet)
	{
		super(new GridLayout(1, 2));
		horizontal = new HorizontalPanel(servlet);
		vertical = new VerticalPanel(servlet);
		add(horizontal);
		add(vertical);

		// The committed values are based on the file the servlet last reported active.
		servlet.addServletListener(new ControlFileServletListener() {
			public void servletReceiveUpdate(MessageServletEvent event) {
				controlFileId = event.getControlFile().getFileId();
			}
		});
	}

	public void setEditing(boolean editing)
	{
		horizontal.setEditing(editing);
		vertical.setEditing(editing);
	}

	/**
	 * "values": one map (name, nominal, tolerance, innerTol) per BPM of both planes;
	 * "controlFileId": the active control file. Call only while editing.
	 */
	public Hashtable<String, Object> commitAuto()
	{
		final Vector<Map<String, Object>> values = new Vector<Map<String, Object>>();
		values.addAll(horizontal.commitAuto().values());
		values.addAll(vertical.commitAuto().values());
		final Hashtable<String, Object> rv = new Hashtable<String, Object>();
		rv.put("values", values);
		rv.put("controlFileId", controlFileId);
		return rv;
	}
}
