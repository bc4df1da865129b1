package gov.velvetro.controls.tools.sendpost;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.codec.binary.Base64;

/**
 *
 * ECL implementation of SendElog.
 * 
 */
public class SendPostElogECL extends SendElog {
	String rootURL = "https://logbook.example:8443/ECL/";

	/**
	 * File names for attachments, matched to images by index. Each public send method rewrites
	 * this list before calling the list-based sendImage, which reads it.
	 */
	ArrayList uploadnames = new ArrayList();

	/**
	 *
	 * Constructor.
	 * 
	 * @param gui -
	 *            if the program is to include gui graphics (where possible)
	 * 
	 * @param debugging -
	 *            if debugging output is wanted
	 * 
	 */
	public SendPostElogECL(boolean gui, boolean debugging) {
		super();
		SendPostUtil.guiMode = gui;
		SendPostUtil.setDebugging(debugging);
		uploadnames.clear();
	}

	/**
	 * 
	 * Send a text entry into a logbook
	 * 
	 * 
	 * @param text -
	 *            a string containing the actual text message.
	 * @param logbook -
	 *            string giving the name of the designated logbook
	 * @param catagory -
	 *            the category of the entry
	 * @param user -
	 *            the user name if need be
	 * @param title -
	 *            optional string sent as the entry's tag
	 * @param password -
	 *            the user's password if need be
	 * @return a SendPostReturnData containing all the return info
	 */
	public SendPostReturnData sendEntry(String text, String logbook, String catagory, String user, String title,
			String password) {

		uploadnames.clear();
		// The title is passed in the shift position, so it is written as the entry's tag. With no
		// images, no attachment elements are written.
		return sendImage((ArrayList) null, text, logbook, catagory, user, null, title, password);
	}

	/**
	 * 
	 * Send an image and text into a logbook
	 * 
	 * 
	 * @param image -
	 *            an image that already is a stream of bytes
	 * @param text -
	 *            a string containing the actual text message.
	 * @param logbook -
	 *            string giving the name of the designated logbook
	 * @param user -
	 *            the user name if need be
	 * @param password -
	 *            the user's password if need be
	 * @return a SendPostReturnData containing all the return info
	 */
	public SendPostReturnData sendImage(byte[] image, String text, String logbook, String catagory, String user,
			String title, String shift, String password) {

		ArrayList al = new ArrayList();
		al.add(image);

		uploadnames.clear();
		uploadnames.add("unknownname");
		// The shift, not the title, becomes the entry's tag. The single image is sent under the
		// name "unknownname".
		return sendImage(al, text, logbook, catagory, user, null, shift, password);
	}

	/**
	 * 
	 * Send an image and text into a logbook
	 * 
	 * 
	 * @param images -
	 *            images (as an ArrayList of byte[] images)
	 * @param text -
	 *            the text
	 * @param logbook -
	 *            string giving the name of the designated logbook
	 * @param user -
	 *            the user name if need be
	 * @param password -
	 *            the user's password if need be
	 * @return a SendPostReturnData containing all the return info
	 */
	public SendPostReturnData sendImage(ArrayList images, String text, String logbook, String catagory, String user,
			ArrayList title, String shift, String password) {
		SendPostReturnData retobj = new SendPostReturnData();
		URL theURL;
		HttpsURLConnection httpCon = null;
		OutputStreamWriter out = null;

		try {

			// The logbook name is joined into the path. For example, logbook "Ops" posts to
			// rootURL + "Ops/E/xml_post".
			theURL = new URL(rootURL + logbook + "/E/xml_post");
			httpCon = (HttpsURLConnection) theURL.openConnection();
			httpCon.setDoOutput(true);
			// Credentials go in request headers, not in the XML body.
			httpCon.addRequestProperty("X-User", user);
			httpCon.addRequestProperty("X-Password", password);

			out = new OutputStreamWriter(httpCon.getOutputStream());

			// Attribute values go through escapeXml so quotes or angle brackets in a name cannot
			// break the element.
			out.write("<entry author=\"" + escapeXml(user) + "\" category=\"" + escapeXml(catagory) + "\">\n");
			if (shift != null) {
				out.write("<tag name=\"" + escapeXml(shift) + "\"/>\n");
			}
			if (images != null) {
				String aname = "";
				byte[] b;
				for (int i = 0; i < images.size(); ++i) {
					b = (byte[]) images.get(i);
					// Image bytes are embedded as Base64 text, so binary data never reaches the
					// XML writer directly.
					String imgc = new String(Base64.encodeBase64(b));
					// attachments without a known file name get a generated one
					if (i >= uploadnames.size()) {
						// An image with no matching name gets one built from its index. For
						// example, the third image with only one name stored becomes
						// "unknownname2".
						aname = "unknownname" + i;
					} else {
						aname = uploadnames.get(i).toString();
					}
					out.write("<attachment type=\"image\" filename=\"" + escapeXml(aname) + "\">\n");
					out.write(imgc);
					out.write("\n</attachment>\n");
				}
			}
			out.write("<form name=\"default\">\n");
			out.write("<field name=\"text\">" + escapeXml(text) + "</field>\n");
			out.write("</form>\n");
			out.write("</entry>\n");
			// Closing the writer finishes the request body. The response can only be read after
			// this.
			out.close();

		} catch (Exception ex) {
			System.out.println("Caught sending an image to the ECL '" + logbook + "'");
			retobj.setErrorText(ex.toString());
			if (SendPostUtil.debug)
				ex.printStackTrace();

			try {
				// Tries to record whatever status the server returned before the failure.
				retobj.setErrorCode(httpCon.getResponseCode());
				retobj.setHeaderInfo("" + httpCon.getResponseCode() + " " + httpCon.getResponseMessage());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return retobj;
		}
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
			StringBuffer sb = new StringBuffer();
			String inputLine;

			// Each response line is echoed to standard output and joined without line breaks.
			while ((inputLine = in.readLine()) != null) {
				System.out.println(inputLine);
				sb.append(inputLine);
			}
			retobj.setReturnInfo(sb.toString());
			// The stored code is the HTTP status, for example 200. It is not 0 on success.
			retobj.setErrorCode(httpCon.getResponseCode());
			retobj.setHeaderInfo("" + httpCon.getResponseCode() + " " + httpCon.getResponseMessage());
			in.close();

		} catch (Exception ex) {
			System.out.println("Caught getting response after sending an image to the ECL '" + logbook + "'");
			retobj.setErrorText(ex.toString());
			if (SendPostUtil.debug)
				ex.printStackTrace();
		}

		return retobj;
	}

	/**
	 * 
	 * Send an image as given in a file and text as given to a logbook
	 * 
	 * 
	 * @param imgfile -
	 *            a String with the file name
	 * @param text -
	 *            a string containing the actual text message.
	 * @param logbook -
	 *            string giving the name of the designated logbook
	 * @param user -
	 *            the user name if need be
	 * @param password -
	 *            the user's password if need be
	 * @return a SendPostReturnData containing all the return info
	 */
	public SendPostReturnData sendImageFile(String imgfile, String text, String logbook, String catagory, String user,
			String title, String password) {
		byte[] image = SendPostUtil.getImageFromFile(imgfile);
		ArrayList al = new ArrayList();
		al.add(image);

		uploadnames.clear();
		uploadnames.add(imgfile);
		return sendImage(al, text, logbook, catagory, user, null, title, password);
	}

	/**
	 * 
	 * Send images as given in an ArrayList of file names and text as given to a logbook
	 * 
	 * 
	 * @param imgfiles -
	 *            an ArrayList containing the file names
	 * @param text -
	 *            a string containing the actual text message.
	 * @param logbook -
	 *            string giving the name of the designated logbook
	 * @param user -
	 *            the user name if need be
	 * @param password -
	 *            the user's password if need be
	 * @return a SendPostReturnData containing all the return info
	 */
	public SendPostReturnData sendImageFile(ArrayList imgfiles, String text, String logbook, String catagory,
			String user, String title, String password) {
		ArrayList images = new ArrayList();
		uploadnames.clear();
		for (int i = 0; i < imgfiles.size(); ++i) {
			images.add(SendPostUtil.getImageFromFile(imgfiles.get(i).toString()));
			uploadnames.add(imgfiles.get(i));
		}
		return sendImage(images, text, logbook, catagory, user, null, title, password);
	}

	/**
	 * Replaces the five XML special characters, so the result fits both attribute values and
	 * element text. For example, a<b"c becomes a&lt;b&quot;c. A null argument becomes the text
	 * "null".
	 */
	private static String escapeXml(String s) {
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length());
		for (int i = 0; i < v.length(); ++i) {
			char c = v.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
