/*
 * Fetches an SVG from a location, has SVG2PNG turn it into PNG bytes, and hands them to a
 * SendPostDialog that decides where to post them. Every constructor opens a small status dialog
 * whose label process updates, so process relies on a constructor having built it first. The
 * command-line entry point parses flags, then builds an instance and runs process once.
 */
package gov.velvetro.controls.tools.sendpost;

import gov.velvetro.controls.servers.sendpost.SVG2PNG;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Production class to convert an SVG string to a PNG image, and send via
 * <code>SendPostDialog</code>to a <code>SendElog</code> implementation
 * an image update.
 */
public class SendPostSVG {
	JDialog jd = null;

	JLabel jl = null;

	/**
	 * Only shows the status dialog; process must be called afterwards to do any work.
	 */
	public SendPostSVG() {
		jd = new JDialog((JFrame) null, "Status");
		jl = new JLabel("Status");
		jd.getContentPane().add(jl);
		jd.setBounds(20, 20, 200, 100);
		jd.setVisible(true);
	}

	public SendPostSVG(String surl) {
		jd = new JDialog((JFrame) null, "Status");
		jl = new JLabel("Status");
		jd.getContentPane().add(jl);
		jd.setBounds(20, 20, 200, 100);
		jd.setVisible(true);
		process(surl);
	}

	public SendPostSVG(String surl, int width, int height) {
		jd = new JDialog((JFrame) null, "Status");
		jl = new JLabel("Status");
		jd.getContentPane().add(jl);
		jd.setBounds(20, 20, 200, 100);
		jd.setVisible(true);
		process(surl, width, height, false);
	}

	public SendPostReturnData process(String surl) {
		return process(surl, 0, 0, false);
	}

	public SendPostReturnData process(String surl, int width, int height) {
		return process(surl, width, height, false);
	}

	public SendPostReturnData process(String surl, int width, int height, boolean exitOnFail) {

		SendPostReturnData retobj = new SendPostReturnData();

		jl.setText("Retrieve and Convert image...");

		SVG2PNG converter = new SVG2PNG();
		byte[] b = null;

		// Both sizes must be positive to request a scaled image; for example, -width=800 alone
		// leaves height 0, so the default conversion is used.
		if (width > 0 && height > 0) {
			b = converter.convert(surl, width, height);
		} else {
			b = converter.convert(surl);
		}
		// Conversion failure is the only case that sets a code; on success the code keeps its -99
		// default.
		if (b == null) {
			retobj.setErrorCode(1);
			retobj.setErrorText("Couldn't convert to PNG format");
			return retobj;
		}

		jl.setText("Where should it go...");
		SendPostDialog spd = new SendPostDialog(false, exitOnFail);
		// The status window is hidden, not disposed, before the send dialog takes over.
		jd.setVisible(false);
		spd.show(b, "png");

		return retobj;
	}

	private static void putUsage() {
		System.out.println("SendPostSVG usage" + "\n");

		System.out
				.println("java gov.velvetro.controls.tools.sendpost.SendPostSVG -url={location_of_SVG} [-width={desired_width_of_result} -height={desired_height_of_result} -exit={true|false (should System.exit be called on exit)} ]");
	}

	public static void main(String[] args) {

		String surl = null;
		String aname = null;
		boolean exitOnFail = false;
		int iwidth = 0;
		int iheight = 0;
		if (args.length == 0) {
			System.out.println("Nothing to do");
			putUsage();

		} else {
			for (int i = 0; i < args.length; ++i) {
				// A later flag of the same kind overwrites an earlier one, and unrecognised
				// arguments are ignored.
				if (args[i].startsWith("-url=")) {
					surl = args[i].substring(5);
				} else if (args[i].startsWith("-width=")) {
					// A non-numeric size falls back to 0, which makes process use the default
					// conversion.
					try {
						iwidth = Integer.parseInt(args[i].substring(7));
					} catch (Exception e) {
						iwidth = 0;
					}
				} else if (args[i].startsWith("-height=")) {
					try {
						iheight = Integer.parseInt(args[i].substring(8));
					} catch (Exception e) {
						iheight = 0;
					}
				} else if (args[i].startsWith("-exit=")) {
					// Any value other than true, ignoring case and surrounding spaces, leaves
					// exitOnFail false.
					if (args[i].substring(6).trim().equalsIgnoreCase("true")) {
						exitOnFail = true;
					}
				}

			}
			if (surl == null) {
				System.out.println("Need a url");
				putUsage();
				return;
			}

			SendPostReturnData retval = new SendPostSVG().process(surl, iwidth, iheight, exitOnFail);
			// Only code 1, the conversion failure, produces a message box; the program then exits
			// with status 0 only if -exit=true was given.
			if (retval.getError() == 1) {
				JOptionPane.showMessageDialog(null, retval.getErrorText(), "Failed", JOptionPane.ERROR_MESSAGE);
				if (exitOnFail) {
					System.exit(0);
				}
			}
		}

	}

}
