package gov.velvetro.controls.applications.tevmtn;

import java.awt.Toolkit;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * All state is static, so each sizing constructor replaces the shared area that printMessage and
 * addMessage write to. One of them must have run before any message is added.
 */
public class Message implements DocumentListener {
//	
//	This class provides static methods to print messages into a shared text area.
//	The text area is created by one of the constructors taking a width and length.
//	When it is created together with initial text, the caret is kept at the end of
//	the document, so the area scrolls as new lines are added.
// 	

	private static JTextArea textArea;
	private static Toolkit tk;
	private static long TIMEOUT = 100;
	
	public Message() {
	}
		
	public Message(String text, int width, int length) {
		textArea = new JTextArea(text, width, length);
		tk = textArea.getToolkit();
		textArea.getDocument().addDocumentListener(this);
	}
			
	/**
	 * No document listener is attached here, so the caret is not moved to the end when text is
	 * appended.
	 */
	public Message(int width, int length) {
		textArea = new JTextArea(width, length);
		tk = textArea.getToolkit();
	}
	
	public JTextArea textArea() {
		return textArea;
	}
		
	public static void printMessage(String output) {
		addMessage(new String(output + "\n"));
	}
	
	public static void printMessage() {
		addMessage(new String("\n"));
	}
	
	public static void addMessage(String output) {
		textArea.append(output);
	}
	
	public void changedUpdate(DocumentEvent e) {}
	public void removeUpdate(DocumentEvent e) {}
	public void insertUpdate(DocumentEvent e) {
		textArea.setCaretPosition(textArea.getDocument().getLength());
	}
}
