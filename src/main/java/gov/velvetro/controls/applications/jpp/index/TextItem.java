package gov.velvetro.controls.applications.jpp.index;

/**
 * Comment row of a last page: a line of text (or a blank row when the text is null).
 */
public class TextItem extends TableItem {
	private String text = null;

	public TextItem() {
	}

	public TextItem(int rownum, String text) {
		setRownum(rownum);
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String toString() {
		return (text == null) ? "" : text;
	}
}
