/*
 * Uploads text entries, new chapters and images to an e-log web service by HTTP POST, with a
 * two-stage exchange for images. Each public send method clears per-call state with reInit, posts
 * through the inherited processSend, then checks the reply: checkFirstPassReturn catches failed
 * requests and objectAccepted looks for the server's acceptance text. For an accepted image,
 * processSecondStep finds the paste-action form in the returned HTML, pulls its inputs with
 * parseReturnData, and posts them back. Multi-image methods run that step without sending for each
 * image, gathering image links into bodyStrings, then post one combined paste. Rejections collect
 * in notAccepted, and processFinish reports them.
 */
package gov.velvetro.controls.tools.sendpost;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class SendPostElogBDOriginal extends SendElog {
	/**
	 * Compiled as a regex in processSecondStep to split the returned HTML into one chunk per form;
	 * pasteAction then picks the chunk that begins with the paste action text.
	 */
	String formString = "form name=";
	String pasteAction = "^paste action.*";
	/**
	 * Set by the image methods; when present, parseReturnData puts it first in the second-step
	 * post as a URL-encoded source= parameter.
	 */
	String sourcePlace = null;
	/**
	 * Logbook name from the current upload; if it starts with "20", processSecondStep inserts
	 * override=yes just before the body parameter.
	 */
	String whichLogBook = "";
	
	SendPostReturnData errorData = new SendPostReturnData();
	static String multipartType = "multipart/form-data";
	static String textType = "application/x-www-form-urlencoded";
	/**
	 * Caps how many rejected uploads processFinish lists; the total count is still shown in its
	 * header line.
	 */
	static int MAXERRORSTOSHOW = 10;
	
	/**
	 * Stays null until the first rejection, and processFinish reads null as "nothing was
	 * rejected".
	 */
	ArrayList notAccepted = null;
	/* keep track of what images got added */
	ArrayList processedFiles = null;
	/**
	 * One HTML link fragment per accepted image, built by fillBodyStrings and joined into the body
	 * of the final paste post.
	 */
	ArrayList bodyStrings = null;
	/**
	 * DOTALL lets ".*" cross newlines, so any reply containing "Object Accepted" anywhere counts
	 * as accepted.
	 */
	Pattern pataccept = Pattern.compile(".*Object Accepted.*", Pattern.DOTALL);
	
	/* grabs the image link from the returned body */
	Pattern patbody = Pattern.compile(".*(<a href=.* onclick=jswindow\\('#'\\)).*(<img src=.* align=).*");
    /**
     * Shown in the success message and debug output; only the clientStart overload of sendImage
     * sets it, and reInit leaves it alone.
     */
    String clientStartDate = null;

	public SendPostElogBDOriginal() {
		// Takes host, port and GUI mode from the static defaults in SendPostUtil, with debugging
		// off.
		this(SendPostUtil.hostname, SendPostUtil.port, SendPostUtil.guiMode, false);
	}
	
	public SendPostElogBDOriginal(String hostname, int port, boolean guiMode, boolean debug) {
		super(hostname, port, guiMode, debug);
		// These flags are static, so setting them here changes the GUI and debug behaviour for
		// every other user of SendPostUtil too.
		SendPostUtil.guiMode = guiMode;
		SendPostUtil.setDebugging(debug);
	}
	
	/**
	 * Passes only when a reply exists and its error code is 0; any other reply is reported through
	 * processError before false is returned.
	 */
	private boolean checkFirstPassReturn(SendPostReturnData retData) {
		if ( retData != null && retData.errorCode == 0) {
			return true;
		} else {
			processError(retData);
			return false;
		}
	}
	
	/* fill in the Body strings so we can send them with the final post */
    private void fillBodyStrings(String body) {
    	// Created lazily so that reInit can clear the list by setting it to null.
    	if ( bodyStrings == null)
    		bodyStrings = new ArrayList();
    	
    	String decode = null;
    	try {
    		decode = URLDecoder.decode(body, "UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		System.out.println("Couldn't decode '" + body + "'");
    		if ( SendPostUtil.guiMode) {
    			JOptionPane.showMessageDialog(null, "Error decoding a string - image will not be added to e-log");
    		}
    		return;
    	}
    	if ( decode == null) {
    		System.out.println("string wasn't decoded properly '" + body + "'");
    		if ( SendPostUtil.guiMode) {
    			JOptionPane.showMessageDialog(null, "Error decoding a string - image will not be added to e-log");
    		}
    		return;
    	}
    	// Builds the link fragment from the two groups; for a decoded body "<a href=x
    	// onclick=jswindow('#')> <img src=y align=left>" the result is "\n<a href=x
    	// onclick=jswindow('#')><img src=y align=middle></a>".
    	StringBuffer sb = new StringBuffer();
    	/* need to find the info after the first 
		 * <img in the return string and add it to the final string.
		 * Groups 1 and 2 are the link and the image parts.
		 */
		Matcher mat = patbody.matcher(decode);
		if ( mat.matches()) {
			if ( mat.groupCount() != 2) {
				System.out.println("Something wrong trying to find matches on '" + decode + "'");
				if ( SendPostUtil.guiMode) {
	    			JOptionPane.showMessageDialog(null, "Error trying to match string");
	    		}
				return;
			}
			sb.append("\n" + mat.group(1) + ">");
			sb.append(mat.group(2) + "middle></a>");
		}
		// Runs even when the pattern did not match, in which case an empty string is added and
		// contributes nothing to the combined body.
		bodyStrings.add(sb.toString());
	}


	private void fillErrorData(String fileName, SendPostReturnData retData) {
		SendPostReturnData errData = new SendPostReturnData();
		// The fresh object is replaced by retData itself, so the "not accepted" note is also
		// appended to the caller's reply object.
		errData = retData;
		// With no file name the note says only that data was not accepted; otherwise it names the
		// file.
		if ( fileName == null)
			errData.appendErrorText("\n ---------- data not accepted");
		else
			errData.appendErrorText("\n---------" + fileName + " not accepted.");
		
		if ( notAccepted == null)
			notAccepted = new ArrayList();
		
		notAccepted.add(errData);
	}

	/* remember which files were accepted */
	private void fillProcessedFiles(String fileName) {
		if ( processedFiles == null)
			processedFiles = new ArrayList();
		
		processedFiles.add(fileName);
	}

	@Override
	public SendPostReturnData newChapter(String title, String from, String category, String keywords, String body) {
		// Starts from clean per-call state, though this method sends once and never uses the
		// second step or processFinish.
		reInit();
		SendPostReturnData retData = new SendPostReturnData();
		
		String ret = SendPostUtil.buildNewChapter(title, from, category, keywords, body);
		// A null from buildNewChapter is reported as error code 1 "Invalid inputs" and nothing is
		// sent.
		if ( ret == null) {
			retData.setErrorText("Invalid inputs");
			retData.setErrorCode(1);
			return retData;
		}
		String sendType = textType + "; " + "boundary=-------------------------3387320274911";
		// The result of the single post is returned directly without being stored in exitData.
		retData = processSend((byte[])null, ret, sendType);
		return retData;
	}
	
	
	/**
	 * Checks the reply in exitData, filled by the last processSend, for the acceptance text; a
	 * reply with no text counts as not accepted and flags error 1.
	 */
	private boolean objectAccepted() {
		String ret = null;
		if ( exitData != null)
			ret = exitData.getReturnInfo();
		if ( ret == null) {
			exitData.setError(1);
			if ( SendPostUtil.debug)
				System.out.println("Returning - something wrong");
			return false;
		}
		Matcher mat = pataccept.matcher(ret);
		if ( mat.matches())
			return true;
		else
			return false;
	}

	/**
	 * Turns the lines of one returned form into "name=value" strings ready to join with "&";
	 * returns null, with error code 1 set on exitData, if URL encoding fails.
	 */
	private ArrayList parseReturnData(String returnedData) {
		ArrayList elInfo = new ArrayList();
		/* need to add the 'source=' in */
		if ( sourcePlace != null) {
			String sourceStr = null;
			try {
				sourceStr = "source=" + URLEncoder.encode(sourcePlace, "UTF-8");
				elInfo.add(sourceStr);
			} catch (UnsupportedEncodingException e1) {
				System.out.println("Couldn't encode source - not addeing '"
						+ sourcePlace + "'");
				if (SendPostUtil.debug)
					e1.printStackTrace();
				exitData.setErrorCode(1);
				exitData.setErrorText("Caught trying to encode url.");
				return null;
			}
		}
		/* pick up both hidden and submit inputs */
		Pattern myreg = Pattern.compile("<input type=(hidden|submit) name=(.*) value=\"(.*)\">");
		Pattern split = Pattern.compile("\n", Pattern.DOTALL);
		String [] chunks = split.split(returnedData);
		
		for ( int i = 0; i < chunks.length; i++) {
			String element = "";
			Matcher mat = myreg.matcher(chunks[i]);
			if ( mat.matches()) {
				// Only these seven input names are carried into the final post; any other input is
				// dropped.
				if ( mat.group(2).equals("nb") ||
					 mat.group(2).equals("page") || 
					 mat.group(2).equals("action") ||
					 mat.group(2).equals("load") ||
					 mat.group(2).equals("author") ||
					 mat.group(2).equals("body") ||
					 mat.group(2).equals("submit")
				) {
					element = mat.group(2) + "=";
					/* only encode the body and submit values */
					if ( mat.group(2).equals("body") || mat.group(2).equals("submit")) {
						String encData="";
						try {
							encData = URLEncoder.encode(mat.group(3), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							System.out.println("Caught trying to encode url.");
							if ( SendPostUtil.debug)
								e.printStackTrace();
							exitData.setErrorCode(1);
							exitData.setErrorText("Caught trying to encode url.");
							return null;
						}
						element = element + encData;
					} else {
						element = element + mat.group(3);
					}
					elInfo.add(element);
				}
			}
		}
		return elInfo;
	}
	
	/**
	 * Builds the message from the reply text and then the error text, showing it in a dialog only
	 * in GUI mode but always printing it to standard output.
	 */
	public void processError(SendPostReturnData retData) {
		StringBuffer sb = new StringBuffer();
    	sb.append("Something went wrong\n-----------\n");
    	if ( retData.getReturnInfo() != null)
    		sb.append(retData.getReturnInfo() +  "\n-----------\n");
    	if ( retData.getErrorText() != null)
    		sb.append(retData.getErrorText());
    	if ( SendPostUtil.guiMode) {
    		JOptionPane.showMessageDialog(null, sb.toString());
    	}
    	System.out.println("Error:");
    	System.out.println(sb.toString());
	}
	
	private void processFinish() {
		/* if didn't have a single error (or a not accepted) and didn't have an error code in the exitData,
		 * must have been a complete success.
		 * If exitData.getError == 1, something went badly wrong.
		 */
		if ( notAccepted == null && exitData.getError() != 1) {
			if ( SendPostUtil.guiMode) {
				JOptionPane.showMessageDialog(null, "It seems to have worked");
			} else {
				System.out.println("It seems to have worked " + clientStartDate);
			}
			
			return;
		}
		
		StringBuffer sb = new StringBuffer();
		// Lists at most MAXERRORSTOSHOW rejections; with 25 rejected and a cap of 10, the header
		// reads "only showing first 10 errors out of 25".
		int smax = notAccepted.size();
		if ( smax > MAXERRORSTOSHOW) {
			smax = MAXERRORSTOSHOW;
			sb.append(" --- only showing first " + MAXERRORSTOSHOW + " errors out of " + notAccepted.size() + "\n");
		}
		for ( int i = 0; i < smax; i++) { 
			SendPostReturnData ret = (SendPostReturnData)notAccepted.get(i);
			String hr[] = ret.getHeaderInfo().split("\n");
			for ( int j = 0; j < hr.length; j++) {
				// The first header line starting with "HTTP" is the status line; splitting at the
				// first space keeps the status, so "HTTP/1.1 500 Internal Server Error" gives "500
				// Internal Server Error <- server error".
				if ( hr[j].startsWith("HTTP")) {
					String [] resp = hr[j].split(" ", 2);
					sb.append(resp[1]);
					sb.append(" <- server error");
					sb.append(ret.getErrorText());
					sb.append("\n---------------\n");
					break;
				}
			}
			// A header of at most one line adds the error text alone.
			if ( hr.length <= 1)
				sb.append(ret.getErrorText());
			if ( SendPostUtil.debug) {
				System.out.println("return for '" + clientStartDate + "'" + ret.getReturnInfo());
			}
			
		}
		// The overall error text from exitData goes at the end of the report.
		if ( !sb.equals(""))
			sb.append(exitData.getErrorText());
		if ( SendPostUtil.guiMode) {
			JOptionPane.showMessageDialog(null, sb.toString());
		} else {
			System.out.println(sb.toString());
		}
	}
	
	/**
	 * With doBodyFlag false, it only collects the image link from the reply and sends nothing;
	 * with true, it builds and posts the final paste form, replacing exitData with the server's
	 * answer.
	 */
	private void processSecondStep(boolean doBodyFlag) {
		/* Take the reurn value from the first session and send to the second session */
		SendPostReturnData tret = SendPostUtil.checkHTTP(exitData.getHeaderInfo());
		if ( tret != null && tret.getError() == 0) {
			String returnData = exitData.getReturnInfo();
			Pattern pformstring = Pattern.compile(formString, Pattern.DOTALL);
			// Splitting on "form name=" leaves each chunk starting with the form's name, so the
			// "^paste action" pattern only matches the chunk for the paste action form.
			String [] tmp = pformstring.split(returnData);
			int mycount = 0;
			String formlines = null;
			Pattern pact = Pattern.compile(pasteAction, Pattern.DOTALL);
			boolean foundAction = false;
			
			while ( true && mycount < tmp.length) {
				formlines = tmp[mycount];
				Matcher mAction = pact.matcher(formlines);
				if ( mAction.matches()) {
					foundAction = true;
					break;
				}
				mycount++;
			}
			// Without that form there is nothing to post back, so error code 1 is set on exitData,
			// which the caller checks to stop.
			if ( foundAction == false) {
				exitData.setErrorCode(1);
				exitData.setErrorText("Couldn't find the text necessary to build the final step of the process.  Check the return info for the paste action.");
				System.out.println("Couldn't find the text necessary to build the final step of the process.  Check the return info for the paste action.");
				return;
			}
			
			/* this returns a list of things, some are 
			 * input hidden state=hidden name=nb value=\"333\
			 * input large type=text size=60 maxlength=255 name=subject
			 * input type=submit value=\"Submit Entry\"
			 */
			ArrayList elData = parseReturnData(formlines);
			/* encode the body */
			String encodedData = null;
			StringBuffer gbody = null;
			if ( !doBodyFlag) {
				/* only collect the body strings - nothing is sent */
				for ( int i = 0; i < elData.size(); i++) {
					if ( ((String)elData.get(i)).startsWith("body=")) {
						// substring(5) removes the "body=" prefix before the value is decoded and
						// matched.
						fillBodyStrings(((String)elData.get(i)).substring(5));
					}
				}
				return;
			} else {
				// Only when link fragments were collected are they wrapped in one
				// "<form><center>...</center></form>" block and encoded as the new body; otherwise
				// the form's own body is sent.
				if ( bodyStrings != null && bodyStrings.size() > 0) {
					gbody = new StringBuffer();
					gbody.append("<form><center>");
					for ( int i = 0; i < bodyStrings.size(); i++) {
						gbody.append((String)bodyStrings.get(i));
					}
					gbody.append("</center></form>");
					String encodedBODY;
					try {
						encodedBODY = URLEncoder.encode(gbody.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						System.out.println("Couldn't encode '" + gbody + "'");
						if ( SendPostUtil.guiMode) {
			    			JOptionPane.showMessageDialog(null, "Error encoding a string - image will not be added to e-log");
			    		}
						return;
					}
					encodedData = "body=" + encodedBODY;
				}
			}
			/* now have the 'form' which has some stuff in it, need
			 * to run through it and build the final post
			 */
			StringBuffer finalUrl = new StringBuffer();
			String seperator = "";
			// A combined body adds an empty mimetype parameter first and makes the separator "&"
			// from the start.
			if ( gbody != null) {
				finalUrl.append("mimetype=");
				seperator = "&";
			}
			
			// For example, elements [source=a, nb=3, body=..., submit=...] with log "2020x" and a
			// combined body produce
			// "mimetype=&source=a&nb=3&override=yes&body=...&submit=Paste+Objects+into+log".
			for ( int i = 0; i < elData.size(); i++) {
				finalUrl.append(seperator);
				/* add override=yes if the name of the log starts with a year (2012, 2013, 2020, etc...) */
				String curEl = (String)elData.get(i);
				if ( SendPostUtil.debug) {
					System.out.println("Looking at form elements returned '" + curEl + "'");
				}
				if ( curEl.startsWith("body=")) {
					if ( SendPostUtil.debug)
						System.out.println("got body and which log is '" + whichLogBook + "'");
					if ( whichLogBook.startsWith("20")) {
						finalUrl.append("override=yes");
						finalUrl.append(seperator);
					}
				}
				// When a combined body exists, the form's body is swapped for it and the submit
				// value becomes the paste label; every other element is copied unchanged.
				if ( !curEl.startsWith("body=") || gbody == null) {
					if ( curEl.startsWith("submit=") && gbody != null) {
						finalUrl.append("submit=Paste+Objects+into+log");
					} else {
						finalUrl.append(curEl);
					}
				} else {
					finalUrl.append(encodedData);
				}
				seperator = "&";
			}
			if ( finalUrl != null) {
				// The final post is sent URL-encoded with no file data, and its reply becomes
				// exitData.
				exitData = processSend((byte[])null, finalUrl.toString(), "application/x-www-form-urlencoded");
			} else {
				exitData.setErrorCode(1);
				exitData.setErrorText("Couldn't encode url for sending to script.  Final step in the process failed.");
				if ( SendPostUtil.guiMode)
					JOptionPane.showMessageDialog(null, "Couldn't parse the returned data into a string to send");
			}
		} else {
			System.out.println("http request failed");
			// A failed first request is marked as error code 1, with checkHTTP's error text
			// appended.
			exitData.setErrorCode(1);
			exitData.appendErrorText(tret.getErrorText());
		}
	}
	
	/**
	 * Clears all per-upload state so rejections and link fragments from an earlier call are not
	 * reported or pasted again; exitData and clientStartDate are kept.
	 */
	private void reInit() {
		sourcePlace = null;
		whichLogBook = "";
		errorData = new SendPostReturnData();
		notAccepted = null;
		processedFiles  = null;
		bodyStrings = null;
	}
	
		
	@Override
	public SendPostReturnData sendEntry(String body, String from, String keywords, String category, String logbook, String subject) {
		reInit();
		String dataEncoded = SendPostUtil.buildTextUpload(body, logbook, from, keywords, category); 
		// Nothing is sent when buildTextUpload gives null; the error is reported at once and
		// returned.
		if ( dataEncoded == null) {
			exitData = new SendPostReturnData();
			exitData.setErrorCode(1);
			exitData.setErrorText("Didn't have any data to send");
			processError(exitData);
			return exitData;
		} else {
			String sendType = textType + "; " + "boundary=-------------------------3387320274911";
			// Text entries need only one post, so there is no acceptance check or second step
			// before processFinish.
			exitData = processSend((byte[])null, dataEncoded, sendType);
			/* get back first stage - got good info */
			if ( !checkFirstPassReturn(exitData))
				return exitData;
		}
		processFinish();
		return exitData;
	}

	@Override
	public SendPostReturnData sendImage(byte[] img, String login, String logbook, String keywords, String from, String title, String sourcePlace, String category) {
		reInit();
		
		// Stored before sending because the second step reads it through parseReturnData.
		this.sourcePlace = sourcePlace;
		String extraInfo = SendPostUtil.buildImageUpload(login,logbook,keywords,from,title);
		String sendType = multipartType + "; " + "boundary=-------------------------3387320274911";
		exitData = processSend(img, extraInfo,  sendType);

		// Set before the second step, which reads it to decide whether to add override=yes.
		whichLogBook = logbook;
		/* get back first stage - got good info */
		if ( !checkFirstPassReturn(exitData))
			return exitData;
		
		if ( objectAccepted()) {
			processSecondStep(true);
		} else {
			fillErrorData(null, exitData);
		}
		// A hard failure returns at once without the processFinish report.
		if ( exitData.getError() == 1) {
			return exitData;
		}
		
		processFinish();
		return exitData;
	}
	

	
	@Override
	public SendPostReturnData sendImage(ArrayList imgs, String login, String logbook, String keywords, String from, ArrayList titles , String sourcePlace, String clientStart, String category) {
		// Stores the client start date for the success and debug messages, then uses the ordinary
		// multi-image path.
		this.clientStartDate = clientStart;
		return sendImage(imgs, login, logbook, keywords, from, titles, sourcePlace, category);
	}
	
	@Override
	public SendPostReturnData sendImage(ArrayList imgs, String login, String logbook, String keywords, String from, ArrayList titles , String sourcePlace, String category) {
		reInit();
		this.sourcePlace = sourcePlace;
		// A single image takes the one-step path, which posts its paste form at once.
		if ( imgs.size() == 1) {
			return sendImage((byte[])imgs.get(0), login, logbook, keywords, from, (String)titles.get(0), sourcePlace, category);
		}
		byte [] img = null;
		String title = null;
		SendPostReturnData lastAccepted = null;
		for ( int i = 0; i < imgs.size(); i++) {
			title = (String)titles.get(i);
			// A missing title marks error code 1 on the current exitData and records a rejection,
			// then moves on to the next image.
			if ( title == null) {
				exitData.setError(1);
				exitData.setErrorText("don't have an image type");
				fillErrorData(null, exitData);
			} else {
				img = (byte[])imgs.get(i);
				String extraInfo = SendPostUtil.buildImageUpload(login,logbook,keywords,from,title);
				String sendType = multipartType + "; " + "boundary=-------------------------3387320274911";
				exitData = processSend(img, extraInfo, sendType);
				
				whichLogBook = logbook;
				/* get back first stage - got good info */
				if ( !checkFirstPassReturn(exitData))
					return exitData;
				
				if ( objectAccepted()) {

					// Kept so the final paste can be built from an accepted reply's form even if
					// later images are rejected.
					lastAccepted = exitData;
					/* just extract the body - don't send every picture */
					System.out.println("--------Before second step---------------------------------");
					System.out.println("-----------------\nReturned info\n'" + exitData.getReturnInfo() + "'");
					System.out.println("-----------------\nHeader info\n'" + exitData.getHeaderInfo() + "'");

					processSecondStep(false);
					
					if ( exitData.getError() == 1) {
						return exitData;
					}
					/* wait a little between uploads so they are handled serially */
					try {
						// Pauses one second after each accepted upload so the server handles the
						// uploads one after another.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						System.out.println("Interrupted:");
						if ( SendPostUtil.debug)
							e.printStackTrace();
					}
				} else {
					if ( SendPostUtil.debug)
						System.out.println("Someone wasn't accepted - what to do?  at what part of the list am I in: " + i + " out of " + imgs.size());
					fillErrorData(null, exitData);
				}
			}
		}
		
		// Restores the last accepted reply so the final step parses its paste form and posts all
		// collected links at once.
		if ( lastAccepted != null)
			exitData = lastAccepted;
		processSecondStep(true);

		if ( exitData.getError() == 1) {
			return exitData;
		}
		
		processFinish();
		return exitData;
	}

	@Override
	public SendPostReturnData sendImageFile(String file, String login, String logbook, String keywords, String from, String sourcePlace, String category) {
		reInit();
		this.sourcePlace = sourcePlace;
		// No image type from the file name is treated as a rejection of that file rather than a
		// failed request.
		String type = SendPostUtil.findImageType(file);
		if ( type == null) {
			exitData.setError(1);
			exitData.setErrorText("Couldn't get an image type");
			fillErrorData(file, exitData);
		} else {
			String extraInfo = SendPostUtil.buildImageUpload(login,logbook,keywords,from,type);
			String sendType = multipartType + "; " + "boundary=-------------------------3387320274911";
			// This processSend overload is given the file path instead of image bytes.
			exitData = processSend(file, extraInfo,  sendType);
			
			whichLogBook = logbook;
			/* get back first stage - got good info */
			if ( !checkFirstPassReturn(exitData))
				return exitData;
			
			if ( objectAccepted()) {
				processSecondStep(true);
			} else {
				fillErrorData(file, exitData);
			}
		}
		if ( exitData.getError() == 1) {
			return exitData;
		}
		
		processFinish();
		return exitData;
	}


	@Override
	public SendPostReturnData sendImageFile(ArrayList files, String login, String logbook, String keywords, String from, String sourcePlace, String category) {
		// One file goes through the single-file path, which posts its paste form at once.
		if ( files.size() == 1) {
			return sendImageFile((String)files.get(0), login, logbook, keywords, from, sourcePlace, category);
		}
		reInit();
		this.sourcePlace = sourcePlace;
		String type = null;
		SendPostReturnData lastAccepted = null;
		for ( int i = 0; i < files.size(); i++) {
			String file = (String)files.get(i);
			type = SendPostUtil.findImageType(file);
			if ( type == null) {
				exitData.setError(1);
				exitData.setErrorText("Couldn't get an image type");
				fillErrorData(file, exitData);
			} else {
				String extraInfo = SendPostUtil.buildImageUpload(login,logbook,keywords,from,type);
				String sendType = multipartType + "; " + "boundary=-------------------------3387320274911";
				exitData = processSend(file, extraInfo,  sendType);

				whichLogBook = logbook;
				/* get back first stage - got good info */
				if ( !checkFirstPassReturn(exitData))
					return exitData;
				
				if ( objectAccepted()) {
					// Records the accepted file name in processedFiles.
					fillProcessedFiles(file);
					lastAccepted = exitData;
					/* just extract the body - don't send */
					processSecondStep(false);
				
					
					if ( exitData.getError() == 1) {
						return exitData;
					}
					/* wait a little between uploads so they are handled serially */
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						System.out.println("Interrupted:");
						if ( SendPostUtil.debug)
							e.printStackTrace();
					}
				} else {
					if ( SendPostUtil.debug)
						System.out.println("Someone wasn't accepted - what to do?  Which '" + file + "' and at what part of the list am I in: " + i + " out of " + files.size());
					fillErrorData(file, exitData);
				}
			}
		}
		// As with byte arrays, the final paste uses the last accepted reply's form with every
		// collected link.
		if ( lastAccepted != null)
			exitData = lastAccepted;
		
		processSecondStep(true);

		if ( exitData.getError() == 1) {
			return exitData;
		}
		
		processFinish();
		return exitData;
	}



	public SendPostReturnData sendImageSVG(String svgs, String login, String logbook, String keywords, String from) {
		return null;
	}



	public static void main(String[] args) {
		try {
			String host = InetAddress.getLocalHost().getHostName();
			// Debugging is switched on for hosts with certain name prefixes before the object is
			// built, so the debug flag passed in reflects that check.
			if ( host.startsWith("nova") || host.startsWith("animal")) {
				SendPostUtil.setDebugging(true);
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		SendPostElogBDOriginal test = new SendPostElogBDOriginal(SendPostUtil.hostname, 80, false, SendPostUtil.debug);
		// Sends a test text entry with a null logbook and a null subject.
		test.sendEntry("testing new", "ctrl",  "last", "mdm",null, null);
	}
}
