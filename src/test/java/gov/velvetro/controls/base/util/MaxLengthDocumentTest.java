package gov.velvetro.controls.base.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MaxLengthDocumentTest {

	/**
	 * Pasting over a selection where the result would pass the limit: the paste is refused and the
	 * selected text stays.
	 */
	@Test
	public void aTooLongReplaceKeepsTheText() throws Exception {
		MaxLengthDocument doc = new MaxLengthDocument(5);
		doc.insertString(0, "abcde", null);
		doc.replace(1, 2, "wxyz", null);
		assertEquals("abcde", doc.getText(0, doc.getLength()));
		doc.replace(1, 2, "xy", null);
		assertEquals("axyde", doc.getText(0, doc.getLength()));
	}
}
