package gov.velvetro.controls.applications.crg;

import java.awt.Toolkit;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The text area and toolkit are static, so printMessage and addMessage write to the area built by
 * the most recent sized constructor. One of those must run first, or textArea is null.
 * insertUpdate moves the caret to the end so the newest text stays in view.
 */
public class MessageArea implements DocumentListener {
	private static JTextArea textArea;
	private static Toolkit tk;

	public MessageArea() {}

	/**
	 * Only this constructor registers the listener that keeps the caret at the end.
	 */
	public MessageArea(String text, int width, int length) {
		super();
		textArea = new JTextArea(text, width, length);
		tk = textArea.getToolkit();
        //  Register the document listener
        textArea.getDocument().addDocumentListener(this);
	}
	/**
	 * No listener is registered here, so the caret does not follow appended text.
	 */
	public MessageArea(int width, int length) {
		super();
		textArea = new JTextArea(width, length);
		tk = textArea.getToolkit();
	}
	public JTextArea textArea() {
		return textArea;
	}
	/*******************************************************************
	 ** Print A Message To The Message Window And Finish With LineFeed
	 ******************************************************************/
	public static void printMessage(String output) {
		addMessage(new String(output + "\n"));
	}
	/*******************************************************************
	 ** Print A LineFeed To The Message Window
	 ******************************************************************/
	public static void printMessage() {
		addMessage(new String("\n"));
	}
	/*******************************************************************
	 ** Add Text To The Message Window
	 ******************************************************************/
	public static void addMessage(String output) {
		textArea.append(output);
	}
	/*******************************************************************
	 ** Implementation of the DocumentListener interface
	 ******************************************************************/
	public void changedUpdate(DocumentEvent e) {   }
	public void removeUpdate(DocumentEvent e) {   }
	/*******************************************************************
	 ** Implementation of the DocumentListener interface
	 ** Called when document is edited
	 ******************************************************************/
	public void insertUpdate(DocumentEvent e) {
		//  Set the caret position to the end of the document
        textArea.setCaretPosition(textArea.getDocument().getLength());
	}
}
