package gov.velvetro.controls.applications.dash.swing;

/**
 * Basic typecodes used for client/server communications.
 * Direction is indicated as server => client or server <= client
 */
public interface Typecodes
{
	/** Mask for the typecode that is directed from server to a console */
	byte TC_PANEL_MASK  = (byte)0xB0; 
    /** 
     * Mask for the typecode that is directed from server to application.
     */
	byte TC_APP_MASK  = (byte)0xC0; 
    /** typecode: server <= client */
	byte TC_CLIENT_MASK  = (byte)0x50; 

    /**
     * The <code>TC_CLEAR</code> typecode denotes that the page must be completely cleared 
     * with the current color. If this typecode is received, it should be handled first, 
     * followed by drawing the specified graphics primitives. Also used when first 
     * displaying a new page (a "cls" could also be called before any page activation)
     */
	byte TC_CLEAR = (byte)0xB0;
    /**
     * The <code>TC_RESIZE</code> typecode denotes an event where a frame size was changed
     * Message format: LL HH WW 
     * <p>HHLL represents page width in pixels (little-endian)
     * <br>WW represent page height in pixels
	 */
	byte TC_RESIZE = (byte)0xB1;
    /**
     * The <code>TC_SET_TITLE</code> typecode denotes a set title message. 
     * Use <code>TC_WINDOW_OPENED</code> to request this message
     * Message format: {String}, where {String} is zero-terminated
     */
	byte TC_SET_TITLE = (byte)0xB3;
    /**
     * The <code>TC_SET_CURSOR</code> typecode denoted a set cursor message. 
     * Message format: {String}, where {String} is zero-terminated
     */
	byte TC_SET_CURSOR = (byte)0xB4;
    /**
     * The <code>TC_SET_BUSY</code> typecode denotes a set busy message, represented by 
     * the hourglass icon. 
     * Message format: <xx> where <xx> is 00 or 01
     */
	byte TC_SET_BUSY = (byte)0xB6;
    /**
     * The <code>TC_DRAW_STRING</code> typecode denotes a text string. 
     * Message format: x, y, face, width, {Text}
     * <p>x: X-location of upper-left corner of text in page coordinates (little-endian)
     * <br>y: Y-location of upper-left corner of text in page coordinates (little-endian)
     * <br>face: font face
     * <br>width: 1=single, 2=double
     * <table border="1" width="50%">
     * <tr><th>Font Codes</th><th>Font faces</th>
     * <tr><td>0</td><td>Fixed pitch</td>
     * <tr><td>1</td><td>Proportional font</td><tr>
     * <tr><td>fb</td><td>+ bold (e.g., 2)</td><tr>
     * <tr><td>fi</td><td>+ italic (e.g., 4)</td><tr>
     * <tr><td>fbi</td><td>+ bold italic (e.g., 6)</td><tr>
     * </table>
     * <p>{Text}: a zero-terminated byte string of characters to be rendered 
     */
	byte TC_DRAW_STRING = (byte)0xB8;
    /**
     * The <code>TC_D5_IMAGE</code> typecode denotes a D5 encoded image. 
     * Message format: W, H, data
     * <p>W: image width in pixels
     * <br>H: image height in pixels
     * <br>data: D5 encoded pixel values
     */
	byte TC_D5_IMAGE = (byte)0xB9;
    /**
     * The <code>TC_SET_MESSAGE</code> typecode denotes a set message which is displayed 
     * on the bottom of the console window. 
     * Message format: {String}, where {String} is zero-terminated
     */
	byte TC_SET_MESSAGE = (byte)0xBA;
	/**
	 * The <code>TC_REPORT_STATE</code> typecode denotes a set state message to be returned.
	 * <p><b>Note:<b> This typecode is not used anymore.
	 *     Client must use <code>TC_WINDOW_OPENED</code> and <code>TC_WINDOW_CLOSED</code>
	 * message format: <xx><yyzz> where xx is 00 (closed) or 01 (opened), yy represents
	 * low byte of the console ID, zz represents high byte of the console ID.
	 */
	byte TC_REPORT_STATE = (byte)0xBB;
	/**
	 * The <code>TC_GZIP_IMAGE</code> typecode denotes a GZIPed image
	 * The messages format is the same as for the <code>TC_D5_IMAGE</code>.
	 * Image pixels (or rather D5 command) are compresed according to GZIP algorithm
	 */
	byte TC_GZIP_IMAGE = (byte)0xBC;

    /**
     * The <code>TC_SHOW_WINDOW</code> indicates that the client must display window
     *   with corresponding ID (0..31) ASAP.
     * format: <xx>, where xx -is the console ID (0..31)
     */
	byte TC_SHOW_WINDOW = (byte)0xC0;
    /**
     * The <code>TC_SERVER_INFO</code> passes the info message from the server.
     * The client keeps it to show in the program info.
     */
	byte TC_SERVER_INFO = (byte)0xC1;
    /**
     * The <code>TC_PERMISSIONS</code> is sent to the client to indicate the user
     * permissions for specific pages. Client must remove (or at least disable)
     * forbidden pages and allow access to others.
     * Server may send this message at any time.
     * format: one byte per allowed page ID
     */
	byte TC_PERMISSIONS = (byte)0xC2;
    /**
     * The <code>TC_OPEN_URL</code> instructs the client to open an Internet browser and
     * navigate to the specified address. 
     */
	byte TC_OPEN_URL = (byte)0xC3;
    /**
     *  The <code>TC_WINDOW_OPENED</code> tells the server that a console window has been opened.
     */
	byte TC_WINDOW_OPENED = (byte)0x50;
    /**
     *  The <code>TC_WINDOW_CLOSED</code> tells the server that a console window has been closed.
     */
	byte TC_WINDOW_CLOSED = (byte)0x51;
    /**
     * The <code>TC_MOUSE_PRESSED</code>	type needs to be generated. 
     * Message format: X, Y
     * <p>X: display X-location of mouse-pressed event (little-endian)
     * <br>Y: display Y-location of mouse-pressed event (little-endian)
     */
	byte TC_MOUSE_PRESSED = (byte)0x52;
    /**
     * The <code>TC_MOUSE_RELEASED</code> type needs to be generated. 
     * Message format: X, Y
     * <p>X: display X-location of mouse-released event (little-endian)
     * <br>Y: display Y-location of mouse-released event (little-endian)
     */
	byte TC_MOUSE_RELEASED = (byte)0x53;
    /**
     * The <code>TC_MOUSE_MOVED</code> type needs to be generated. 
     * Message format: X, Y
     * <p>X: display X-location of mouse-moved event (little-endian)
     * <br>Y: display Y-location of mouse-moved event (little-endian)
     */
	byte TC_MOUSE_MOVED = (byte)0x54;
    /**
     * The <code>TC_KEY_TYPED</code> type needs to be generated. 
     * Message format: X
     * <p>X: the key typed.
     */
	byte TC_KEY_TYPED = (byte)0x55;
    /**
     * The <code>TC_NEED_RELOAD</code> type needs to be generated. 
     * Like <code>TC_WINDOW_OPENED</code>, it is answered with the allowed page list
     * under <code>TC_PERMISSIONS</code> (SharedConnector, SoleConnector); ConsoleProxySession
     * also redraws its waiting message on it while the server is not connected.
     */
	byte TC_NEED_RELOAD= (byte)0x56;
}
