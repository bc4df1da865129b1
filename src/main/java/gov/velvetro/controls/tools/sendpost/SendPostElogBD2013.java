/*
 * Posts a text entry to an electronic log, with optional image attachments, and reports the
 * outcome in a SendPostReturnData. Every public overload builds lists of image bytes and hands
 * them to the nine-argument sendImage. That method takes one of two routes depending on whether a
 * password is given. With a password it builds an ElogEntry and submits it through ElogClient.
 * Without one it looks up a category id over HTTP, then writes a hand-built multipart POST to
 * addEntry or addComment and pulls the new entry id out of the reply. The route without a password
 * also overwrites the shared elogHost field, so the new host stays set on this instance.
 */
package gov.velvetro.controls.tools.sendpost;

import gov.velvetro.controls.webapps.Elog.ElogClient;
import gov.velvetro.controls.webapps.Elog.ElogEntry;
import gov.velvetro.controls.webapps.Elog.ElogFile;
import gov.velvetro.controls.webapps.Elog.ElogLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each public overload ends in the nine-argument sendImage, where the password alone decides which
 * submission route runs.
 */
public class SendPostElogBD2013 extends SendElog {
	  /**
	   * Each public wrapper clears this list before filling it, with either the given file paths
	   * or a single placeholder name.
	   */
	  ArrayList uploadnames= new ArrayList();
	/**
	 * Only the route without a password reassigns this field, and the reassigned value stays for
	 * every later call on the same instance.
	 */
	String elogHost = "www-bd.example";
	String elogURL  = "/Elog";
	/**
	 * Each pattern captures the digits after a quoted key in JSON-like text; for example,
	 * {"categoryID":42} gives group(1) = "42".
	 */
	Pattern categoryIDPat = Pattern.compile("\"categoryID\":(\\d+)");
	Pattern entryIDPat = Pattern.compile("\"entryID\":(\\d+)");
	Pattern commentIDPat = Pattern.compile("\"commentID\":(\\d+)");

	/**
	 * These calls set static state on SendPostUtil, so they also affect any other code that shares
	 * SendPostUtil.
	 */
	public SendPostElogBD2013( boolean guiMode, boolean useDebug) {
		SendPostUtil.guiMode = guiMode;
		SendPostUtil.setDebugging(useDebug);
		
		uploadnames.clear();
	}

   
    @Override
	public SendPostReturnData sendEntry(String message, String log, String category, String user, String mode, String password) {
    	System.out.println("IN send Entry 1");
		return this.sendEntry(message, log, category, user, mode, password, null);
	}
    
	/**
	 * A non-empty parentId sends the HTTP route to addComment instead of addEntry; null lists mean
	 * no file parts are written.
	 */
	public SendPostReturnData sendEntry(String message, String log, String category, String user, String mode, String password, String parentId) {
		uploadnames.clear();
		return this.sendImage((ArrayList)null, message, log, category, user, (ArrayList)null, mode, password, parentId);
	}

	@Override
	public SendPostReturnData sendImage(byte[] imageData, String message, String log, String category, String user, String fileName, String mode, String password) {
		ArrayList byteList = new ArrayList();
		byteList.add(imageData);
		ArrayList fileList = new ArrayList();
		fileList.add(fileName);
		uploadnames.clear();
		uploadnames.add("unknownname");
		return this.sendImage(byteList, message, log, category, user, fileList, mode, password, null);
	}

	/**
	 * Delegates with a null parentId, so the result is always a new entry rather than a comment.
	 */
	@Override
	public SendPostReturnData sendImage(ArrayList imageData, String message, String log, String category, String user, ArrayList fileNames, String mode, String password) {
		System.out.println("IN sendImage 22");
		return this.sendImage(imageData, message, log, category, user, fileNames, mode, password, null);
	}

	/**
	 * The password decides the route: non-null uses the ElogClient object model, null uses raw
	 * HTTP with only the Username header identifying the poster.
	 */
	@Override
	public SendPostReturnData sendImage(ArrayList imageData, String message, String logName, String category, String user, ArrayList fileNames, String mode, String password, String parentId) {
		SendPostReturnData reply = new SendPostReturnData();
		ElogClient client = null;
		try {
			// If we are in sequencer, we don't get password, but we will get a username
			client = ElogClient.getInstance(user, password, false);
		} catch (Exception e) {
			// If getInstance fails, client stays null and the flow still continues into both
			// routes.
			e.printStackTrace();
		}
		String categoryID = null;
		if (password != null){
			System.out.println("In not sequencer");
			ElogLog log = null;
			try {
				log = client.getLog(logName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ElogEntry entry = new ElogEntry();
			entry.setLogs(new ElogLog[] { log });
			entry.setText(message);
			// The mode strings are compared exactly; "hidden" or "important" set one flag each,
			// and any other value sets neither.
			entry.setIsHidden("hidden".equals(mode));
			entry.setIsImportant("important".equals(mode));
			
			if (imageData != null) {
				ElogFile[] files = new ElogFile[imageData.size()];
				for (int i = 0; i < imageData.size(); i++) {
					byte[] imgBytes = (byte[])imageData.get(i);
					files[i] = new ElogFile();
					// Names come from the position in the list, so the first image is file_0.png,
					// the second file_1.png, and so on.
					files[i].setName("file_" + i + ".png");
					files[i].setBytes(imgBytes);
				}
				entry.setFiles(files);
			}
			System.out.println("Before try entry ...");
			try {
				ElogEntry resultEntry = client.addEntry(entry);
				System.out.println(" ... After entry ...");
				if (resultEntry == null) {
					System.out.println("entry returned is null");
				}
				else {
					System.out.println("Entry id returned '" + resultEntry.getId() + "'");
					// Uses the same "entryID=<n>" form as the HTTP route, so callers can parse
					// either result the same way.
					reply.setReturnInfo("entryID=" + resultEntry.getId());
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				reply.setErrorText("Error sending entry: " + e.toString());
			}
			
			
		}
		else{
			System.out.println("IN else coming without password ... ");
			String charset = "UTF-8";
			HttpURLConnection conn = null;
			DataOutputStream dos = null;
			BufferedReader br = null;
			StringBuilder response = new StringBuilder();
			// The category lookup and the later POST both go to this host and port, not the
			// default value of the field.
			elogHost = "elog1.example";
			int elogPort = 8000;
			// First find the category id
			if (category != null && !category.equals("")) {
				try {
					// URL-encodes the category name, so a category of "Beam Ops" becomes
					// categoryName=Beam+Ops.
					String categoryQuery = String.format("categoryName=%1$s", URLEncoder.encode(category, charset));
					URL url = new URL("http", elogHost, elogPort, elogURL + "/getCategory?" + categoryQuery);
					conn = (HttpURLConnection)url.openConnection();

					conn.setRequestProperty("Accept-Charset", charset);
					conn.setRequestProperty("Accept", "application/json");
					conn.setRequestProperty("Referer", "Elog API");

					InputStream redirectStream = null;
					// A 302 is read from the normal input stream like a 200; any other status is
					// read from the error stream.
					if (conn.getResponseCode() == 200 ||
							conn.getResponseCode() == 302)
						redirectStream = conn.getInputStream();
					else
						redirectStream = conn.getErrorStream();

					br = new BufferedReader(new InputStreamReader(redirectStream));

					String line = "";
					while ((line = br.readLine()) != null) {
						response.append(line);
					}
					// Any status other than 200, including 302, ends the whole send here with that
					// status as the error, so no entry is posted.
					if (conn.getResponseCode() != 200) {
						System.out.println("HTTP: " + conn.getResponseCode() + " " + conn.getResponseMessage() + ", " + response.toString());
						reply.setErrorText("Error getting category ID");						
						reply.setError(conn.getResponseCode());
						return reply;
					}
					System.out.println("HTTP: " + conn.getResponseCode() + " " + conn.getResponseMessage() + ", " + response.toString());
					Matcher matchCategoryID = categoryIDPat.matcher(response.toString());
					// If no id is found, categoryID stays null and the categoryIDs part is later
					// left out, but the entry is still sent.
					if (!matchCategoryID.find()) {
						System.out.println("Didn't find the category ID in '" + response.toString() + "'");
					}
					else {
						categoryID = matchCategoryID.group(1);
					}
					System.out.println("Got a category id of '" + categoryID + "'");
				} catch (IOException e) {
					System.out.println(e.getLocalizedMessage());
				} finally {
					conn.disconnect();
					try {
						if (br != null)
							br.close();
					} catch (IOException e) {
						System.out.println(e.getLocalizedMessage());
					}
				}
			}
			// Get a boundary for the multipart
			String boundary = Long.toHexString(System.currentTimeMillis());
			// The boundary is the current time in milliseconds, written in hex. The header
			// declares it with a run of hyphens in front. Each part delimiter written to the body
			// adds two more hyphens in front, as multipart requires.
			try {
				URL url = null;
	            // A non-empty parentId turns the request into a comment on that entry; otherwise a
	            // new entry is created.
	            if (parentId != null && !parentId.equals("")) {
	                url = new URL("http", elogHost, elogPort, elogURL + "/addComment");
	            } else {
	                url = new URL("http", elogHost, elogPort, elogURL + "/addEntry");
	            }

				conn = (HttpURLConnection)url.openConnection();
				conn.setDoOutput(true);
				conn.setDoInput(true);
				// Redirects are not followed, so a 302 reply is read directly as the response to
				// this POST.
				conn.setInstanceFollowRedirects(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Username", user);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------------------------" + boundary);
				conn.setRequestProperty("Charset", charset);
				conn.setRequestProperty ("User-Agent", "user-agent: Mozilla/5.0 (Windows NT 6.1; WOW64; rv:17.0) Gecko/20100101 Firefox/17.0");
				conn.setRequestProperty("Accept", "application/json");
				conn.setRequestProperty("Referer", "Elog API");
				conn.setUseCaches(false);
				try {
					// writeBytes keeps only the low eight bits of each char, so the text parts go
					// out as one byte per character.
					dos = new DataOutputStream(conn.getOutputStream());
					// Entry text
					dos.writeBytes("-----------------------------" + boundary);
					dos.writeBytes("\r\n");
					dos.writeBytes("Content-Disposition: form-data; name=\"text\"");
					dos.writeBytes("\r\n");
					dos.writeBytes("\r\n");
					dos.writeBytes(message);
					dos.writeBytes("\r\n");
					dos.flush();
					// Parent entry id for a comment, otherwise log and category
					if (parentId != null && !parentId.equals("") ) {
						dos.writeBytes("-----------------------------" + boundary);
						dos.writeBytes("\r\n");
						dos.writeBytes("Content-Disposition: form-data; name=\"entryID\"");
						dos.writeBytes("\r\n");
						dos.writeBytes("\r\n");
						dos.writeBytes(parentId);
						dos.writeBytes("\r\n");
						dos.flush();
					}
					else {
						// Get the log
						ElogLog log = null;
						try {
							log = client.getLog(logName);
						} catch (Exception e) {
							e.printStackTrace();
							reply.setErrorText("Error getting log: " + e.toString());
							// Returns after part of the body has already been written; the finally
							// blocks close the stream and disconnect.
							return reply;
						}
						dos.writeBytes("-----------------------------" + boundary);
						dos.writeBytes("\r\n");
						dos.writeBytes("Content-Disposition: form-data; name=\"logIDs\"");
						dos.writeBytes("\r\n");
						dos.writeBytes("\r\n");
						dos.writeBytes(Integer.toString(log.getId()));
						dos.writeBytes("\r\n");
						dos.flush();
						// Update category
						if (categoryID != null) {
							dos.writeBytes("-----------------------------" + boundary);
							dos.writeBytes("\r\n");
							dos.writeBytes("Content-Disposition: form-data; name=\"categoryIDs\"");
							dos.writeBytes("\r\n");
							dos.writeBytes("\r\n");
							dos.writeBytes(categoryID);
							dos.writeBytes("\r\n");
							dos.flush();	
						}
					}
					// Update importance
					if (mode.equals("important")) {
						dos.writeBytes("-----------------------------" + boundary);
						dos.writeBytes("\r\n");
						dos.writeBytes("Content-Disposition: form-data; name=\"isImportant\"");
						dos.writeBytes("\r\n");
						dos.writeBytes("\r\n");
						dos.writeBytes(Boolean.toString(true));
						dos.writeBytes("\r\n");
						dos.flush();
					}
					else if (mode.equals("hidden")) {
						dos.writeBytes("-----------------------------" + boundary);
						dos.writeBytes("\r\n");
						dos.writeBytes("Content-Disposition: form-data; name=\"isHidden\"");
						dos.writeBytes("\r\n");
						dos.writeBytes("\r\n");
						dos.writeBytes(Boolean.toString(true));
						dos.writeBytes("\r\n");
						dos.flush();
					}
					String randomImageName = null;
					if (imageData != null) {
						ElogFile[] files = new ElogFile[imageData.size()];
						for (int i = 0; i < imageData.size(); i++) {
							byte[] imgBytes = (byte[])imageData.get(i);
							// Example content we need to create (without extra line breaks)
							//-----------------------------316022418214238
							//Content-Disposition: form-data; name="file"; filename="file_7.png"
							//Content-Type: image/png
							//Content-Transfer-Encoding: binary
						    //
							//IMAGE CONTENT
							//-----------------------------316022418214238
							//Content-Disposition: form-data; name="fileCaption"
							// CAPTION
						    //-----------------------------316022418214238--

							dos.writeBytes("-----------------------------" + boundary);
							dos.writeBytes("\r\n");
							dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"file_" + i + ".png\"");
							dos.writeBytes("\r\n");
							// guessContentTypeFromStream sniffs the leading bytes of the image; if
							// it does not recognise them it returns null, and the header then
							// reads "Content-Type: null".
							dos.writeBytes("Content-Type: " + URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(imgBytes)));
							dos.writeBytes("\r\n");
							dos.writeBytes("Content-Transfer-Encoding: binary");
							dos.writeBytes("\r\n");
							dos.writeBytes("\r\n");
							dos.flush();
							// Reads the whole array in one call, because a ByteArrayInputStream
							// over the full array hands back all its bytes at once.
							ByteArrayInputStream imgInputStream = new ByteArrayInputStream(imgBytes);
							byte[] buf = new byte[imgBytes.length];
							int len = imgInputStream.read(buf, 0, imgBytes.length);
							dos.write(buf, 0, len);
							dos.writeBytes("\r\n");
							dos.flush();
							dos.writeBytes("-----------------------------" + boundary);
							dos.writeBytes("\r\n");
							// Each file is followed by its own fileCaption part, which is sent
							// empty here.
							dos.writeBytes("Content-Disposition: form-data; name=\"fileCaption\"");
							dos.writeBytes("\r\n");
							dos.writeBytes("\r\n");
							dos.writeBytes("");
							dos.writeBytes("\r\n");
							dos.flush();
						}
					}
					// The closing delimiter ends with two extra hyphens, which marks the end of
					// the multipart body.
					dos.writeBytes("-----------------------------" + boundary + "--");
					dos.writeBytes("\r\n");
					dos.flush();
					// Get the reply
					InputStream redirectStream = null;
					// The first getResponseCode call completes the request and waits for the
					// reply; later calls return the cached status.
					if (conn.getResponseCode() == 200 ||
							conn.getResponseCode() == 302)
						redirectStream = conn.getInputStream();
					else
						redirectStream = conn.getErrorStream();

					br = new BufferedReader(new InputStreamReader(redirectStream));

					String line = "";
					while ((line = br.readLine()) != null) {
						response.append(line);
					}	
					// The error code holds the HTTP status even on success, so a 200 also appears
					// here.
					reply.setErrorCode(conn.getResponseCode());
					reply.setReturnInfo(response.toString());
					reply.setHeaderInfo(conn.getResponseCode() + " " + conn.getResponseMessage());
					if (conn.getResponseCode() != 200) {
						System.out.println("HTTP: " + conn.getResponseCode() + " " + conn.getResponseMessage() + ", " + response.toString());
					}
					else {
						System.out.println("HTTP: " + conn.getResponseCode() + " " + conn.getResponseMessage() + ", " + response.toString());
						// When the reply has no entryID, a comment falls back to its parent's id;
						// for example, parentId "57" gives "entryID=57".
						Matcher matchEntryID = entryIDPat.matcher(response.toString());
						if (!matchEntryID.find()) {
							if (parentId != null && !parentId.equals("")) {
								reply.setReturnInfo("entryID=" + parentId);
							}
							else {
								System.out.println("Problem finding entry ID");
							}
						}
						else {
							String entryID = matchEntryID.group(1);
					    	reply.setReturnInfo("entryID=" + entryID);
						}
					}
					
				} finally {
		            // Only the output stream is closed here; the outer finally disconnects and
		            // closes the reader.
		            if (dos != null) {
		                dos.close();
		            }
				}
			} catch (IOException e) {
				// The error text records the failure, but the error code keeps whatever value was
				// set before the exception.
				System.out.println(e.getLocalizedMessage());
				reply.setErrorText("Error sending entry: " + e.toString());
			} finally {
				conn.disconnect();
				try {
					if (br != null)
						br.close();
				} catch (IOException e) {
					System.out.println(e.getLocalizedMessage());
				}
			}
		}
		return reply;
	}

	@Override
	public SendPostReturnData sendImageFile(String filePath, String message, String log, String category, String user, String mode, String password) {
		System.out.println("IN send image 2");
		// Passes null for fileNames; uploadnames keeps the path, while the sent part is still
		// named file_0.png.
		byte[] imageData = SendPostUtil.getImageFromFile(filePath);
		ArrayList byteList = new ArrayList();
		byteList.add(imageData);
		uploadnames.clear();
		uploadnames.add(filePath);
		return this.sendImage(byteList, message, log, category, user, null, mode, password);
	}

	@Override
	public SendPostReturnData sendImageFile(ArrayList filePaths, String message, String log, String category, String user, String mode, String password) {
		ArrayList byteList = new ArrayList();
		System.out.println("IN send image 3");
		uploadnames.clear();
		// Keeps the order of the paths, so file_i.png in the request matches the i-th path in
		// filePaths and in uploadnames.
		for (int i = 0; i < filePaths.size(); i++) {
			byteList.add(SendPostUtil.getImageFromFile(filePaths.get(i).toString()));
			uploadnames.add(filePaths.get(i));
			
			
		}
		return this.sendImage(byteList, message, log, category, user, null, mode, password);
	}
	
}
