/*
 * Base panel for editors whose state is one XML view element that can be loaded from a URL and
 * saved to one. Subclasses supply setView and getView. Both actions share one SaveLoadView dialog,
 * set its mode before showing it, and keep the chosen URL in viewURL. Loading parses the chosen
 * URL with SAXBuilder and passes the root to setView. Saving takes getView and sends it by HTTP
 * PUT to the dialog's save servlet.
 */
package gov.velvetro.controls.applications.SDAViewer;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public abstract class AbstractViewsEditor extends JPanel {
	protected SaveLoadView slv = new SaveLoadView();
	/**
	 * Load sets this as soon as a URL is chosen, before parsing; save sets it after writing. It is
	 * null until then and is passed to the dialog on save.
	 */
	private String viewURL = null;

	protected SAXBuilder builder = new SAXBuilder();

	private class LoadViewAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public LoadViewAction() {
			super("load view");
		}

		public void actionPerformed(ActionEvent ae) {
			try {
				// mode 1: load
				slv.setMode(1);
				slv.readTree();
				slv.setVisible(true);
				// A null result means the dialog was closed without a choice.
				if (slv.getResult() == null)
					return;
				viewURL = slv.getResult();
				Document doc = builder.build(new URL(viewURL));
				setView(doc.getRootElement());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private LoadViewAction loadAction = new LoadViewAction();

	private SaveViewAction saveAction = new SaveViewAction();

	public abstract void setView(Element view);

	public abstract Element getView();

	public Action getLoadViewAction() {
		return loadAction;
	}

	public Action getSaveViewAction() {
		return saveAction;
	}

	private class SaveViewAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public SaveViewAction() {
			super("save view");
		}

		public void actionPerformed(ActionEvent ae) {
			try {
				// mode 0: save
				slv.setMode(0);
				slv.readTree();
				slv.setViewURL(viewURL);
				slv.setVisible(true);
				if (slv.getResult() == null)
					return;
				Element view = getView();
				String result = slv.getResult();
				// With no view nothing is sent, yet viewURL is still updated below.
				if (view != null)
					saveXML(view, result);
				viewURL = result;
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(AbstractViewsEditor.this, "Saving the view failed: " + e.getMessage());
			}
		}

		private void saveXML(Element root, String urlStr) {
			try {
				urlStr = urlStr.replaceAll("null/", "");
				System.out.println(slv.getSaveServlet() + "?url=" + urlStr);
				URL url = new URL(slv.getSaveServlet() + "?url=" + urlStr);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("PUT");
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.connect();

				XMLOutputter out = new XMLOutputter();
				out.setTextNormalize(true);
				out.setIndent(true);
				out.setIndentSize(4);
				out.setNewlines(true);
				if (root != null) {
					out.output(root, conn.getOutputStream());
					int code = conn.getResponseCode();
					pln("Response code is: %d", code);
					// Integer division keeps the hundreds digit: 204 gives 2 and passes, while 404
					// gives 4 and raises. The wrapped error reaches the message dialog in
					// actionPerformed.
					if (code / 100 != 2)
						throw new IOException("server answered with response code " + code);
				} else {
					pln("root is null!");
				}

			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Prints through printf, so format must be a format string; no newline is added.
	 */
	public void pln(Object format, Object... args) {
		System.out.printf(format.toString(), args);
	}
}
