/*
 * Stacks one YellowSticky per dated entry down a grey panel, separated by fixed gaps, and sizes
 * its preferred height from the number of entries. In each entry, the "Note" value becomes the
 * sticky's note text, and the remaining values are joined with ", " to form its tag string.
 */
package gov.velvetro.controls.applications.Booster.LinacTripReports;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class ApplicationNotePanel extends JPanel {
	
	private int numberNotes;

	private int notePanelWidth = 175;
	private int notePanelHeight = 0;
	private int notePanelBorder = 5;

	private int maxLinesLabel = 10;
	private int fontSizeLabel = 10;
	private int spaceSizeLabel = 5;

	public ApplicationNotePanel(){
		setBackground(new Color(128,128,128));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(notePanelBorder, notePanelBorder, 0, notePanelBorder));
	}

	public void addNotes(TreeMap<Date,Map<String,String>> tagMap){

		numberNotes = tagMap.size();
		// Each note reserves (10+2)*10+5 = 125 pixels, plus the 5-pixel top border once; three
		// notes give 3*125+5 = 380.
		notePanelHeight = (((fontSizeLabel + 2)*maxLinesLabel+(spaceSizeLabel))*numberNotes) + notePanelBorder;
		setPreferredSize(new Dimension(notePanelWidth,notePanelHeight));

		boolean first = true;
		String string = null;
		for (Map.Entry<Date, Map<String, String>> currentEntry : tagMap.entrySet()) {
			Date date = currentEntry.getKey();
			Map<String, String> tagMapInner = currentEntry.getValue();
			String note = tagMapInner.get("Note");
			// This modifies the caller's inner maps. A second call with the same map finds no
			// "Note" and passes null as the note.
			tagMapInner.remove("Note");
			first = true;
			// If "Note" was the only key, string stays null. Tags follow the inner map's iteration
			// order, so {A=x, B=y} becomes "x, y".
			string = null;
			for (Map.Entry<String, String> currentEntryInner : tagMapInner.entrySet()) {
				String tag = currentEntryInner.getValue();
				if (first == true){
					string = tag;
					first = false;
				} else {
					string = string + ", " + tag; 
				}
			}

			YellowSticky tempPanel = new YellowSticky(date,string,note);
			// Stickies are appended to any already present, while the preferred height above
			// counts only this map's entries.
			add(tempPanel);
			add(Box.createRigidArea(new Dimension(spaceSizeLabel, spaceSizeLabel)));

		}
	}
}
