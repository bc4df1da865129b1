package gov.velvetro.controls.tools.sendpost;

import java.util.ArrayList;

/**
 * Convenience overloads of SendPostElogBDOriginal that send without a password.
 */
public class SendPostElog extends SendPostElogBDOriginal {

  /**
   * Construct a new SendPostElog object
   */
  public SendPostElog() {
    super();
  }

  /**
   * Construct a new SendPostElog object with the following
   * @param hostname Hostname to use as a starting point
   * @param port Host port to connect to
   * @param guimode If this is a gui mode
   * @param debug If this is in debug mode
   */
  public SendPostElog(String hostname, int port, boolean guimode, boolean debug) {
    super(hostname, port, guimode, debug);
  }

  /**
   * Send a text entry to the selected elog without a password
   * @param text The text context to be inserted
   * @param logbook The logbook short/long name
   * @param page The page number to be used
   * @param userid The user id to be used
   * @param category The category or source (used for BD Original logs)
   * @return SendPostReturnData The results of the POST data transfer
   */
  public SendPostReturnData sendEntry(String text, String logbook, String page, String userid, String category) {
  	// Forwards with a null password to the six-argument sendEntry inherited from
  	// SendPostElogBDOriginal.
  	return sendEntry(text, logbook, page, userid, category, null);
  }

  /**
   * Send a image ( in byte array form ) to the selected elog without a password
   * @param image The image data in byte array form
   * @param text The text context to be inserted
   * @param logbook The logbook short/long name
   * @param page The page number to be used
   * @param userid The user id to be used
   * @param datatype The datatype (GIF, JPG, PNG etc)
   * @param category The category or source (used for BD Original logs)
   * @return SendPostReturnData The results of the POST data transfer
   */
  public SendPostReturnData sendImage(byte[] image, String text, String logbook, String page, String userid, String datatype, String category) {
  	// The byte[] first argument keeps this call apart from the ArrayList overloads of the same
  	// length.
  	return sendImage(image, text, logbook, page, userid, datatype, category, null);
  }

  /**
   * Send images to the selected elog, passing null as the last argument
   * @param list The arraylist of images to send
   * @param text The text context to be inserted
   * @param logbook The logbook short/long name
   * @param page The page number to be used
   * @param userid The user id to be used
   * @param datatypes The datatypes of the images
   * @param category The category or source (used for BD Original logs)
   * @param password The password associated to the user name
   * @return SendPostReturnData The results of the POST data transfer
   */
  @Override
  public SendPostReturnData sendImage(ArrayList list, String text, String logbook, String page, String userid, ArrayList datatypes, String category, String password) {
  	// Only the ninth argument is null here. The caller's password is passed through unchanged.
  	return sendImage(list, text, logbook, page, userid, datatypes, category, password, null);
  }

  /**
   * Send images to the selected elog without a password
   * @param list The arraylist of images to send
   * @param text The text context to be inserted
   * @param logbook The logbook short/long name
   * @param page The page number to be used
   * @param userid The user id to be used
   * @param datatypes The datatypes of the images
   * @param category The category or source (used for BD Original logs)
   * @return SendPostReturnData The results of the POST data transfer
   */
  public SendPostReturnData sendImage(ArrayList list, String text, String logbook, String page, String userid, ArrayList datatypes, String category) {
  	// The null password brings this call to the override above, so it ends with both the password
  	// and the ninth argument null.
  	return sendImage(list, text, logbook, page, userid, datatypes, category, null);
  }

  /**
   * Send a image file to the selected elog without a password
   * @param imagefile Image file name
   * @param text The text context to be inserted
   * @param logbook The logbook short/long name
   * @param page The page number to be used
   * @param userid The user id to be used
   * @param category The category or source (used for BD Original logs)
   * @return SendPostReturnData The results of the POST data transfer
   */
  public SendPostReturnData sendImageFile(String imagefile, String text, String logbook, String page, String userid, String category) {
  	// Forwards with a null password. The sender reads imagefile as one file name.
  	return sendImageFile(imagefile, text, logbook, page, userid, category, null);
  }

  /**
   * Send image files to the selected elog without a password
   * @param list The arraylist of image file names to send
   * @param text The text context to be inserted
   * @param logbook The logbook short/long name
   * @param page The page number to be used
   * @param userid The user id to be used
   * @param category The category or source (used for BD Original logs)
   * @return SendPostReturnData The results of the POST data transfer
   */
  public SendPostReturnData sendImageFile(ArrayList list, String text, String logbook, String page, String userid, String category) {
  	// Forwards to the inherited list form of sendImageFile, with a null password.
  	return sendImageFile(list, text, logbook, page, userid, category, null);
  }
}
