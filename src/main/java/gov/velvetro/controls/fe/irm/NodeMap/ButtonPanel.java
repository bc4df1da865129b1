/*
 * Places one clickable MapButton per node name over a map image, at the grid cell parsed from the
 * last word of that node's location, and reports the grid coordinates of a clicked point.
 * addButtons must run before any press, because the press handler opens a NodeInfoDialog with the
 * stored project list and the button's text. getPosition maps a pixel back to a row letter and
 * column number using the fixed 50 by 20 button size.
 */
package gov.velvetro.controls.fe.irm.NodeMap;

import gov.velvetro.controls.fe.irm.AccelProjects.ProjectList;
import gov.velvetro.controls.fe.irm.NodePoll.NodeInfoDialog;

import java.awt.Dimension;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

class ButtonPanel extends javax.swing.JPanel {

	private static final long serialVersionUID = 1L;

	ProjectList projectList;

	public ButtonPanel() {
		super();
	}

	public void addButtons(Dimension d, ProjectList projectList) {

		this.projectList = projectList;
		Vector names = projectList.getAcnetNames();
		String position = null;

		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.elementAt(i);
			MapButton label = new MapButton(name);
			label.setToolTipText(projectList.getLocation(name));
			label.addMouseListener(new MouseListener() {
				public void mouseClicked(java.awt.event.MouseEvent me) {
				};

				public void mousePressed(java.awt.event.MouseEvent me) {
					buttonActionPerformed(me);
				}

				public void mouseReleased(java.awt.event.MouseEvent me) {
				}

				public void mouseEntered(java.awt.event.MouseEvent me) {
				}

				public void mouseExited(java.awt.event.MouseEvent me) {
				}
			});
			add(label);

			// Only the last space-separated token of the location is kept as the grid code, such
			// as B12.
			StringTokenizer tokens = new StringTokenizer(projectList
					.getLocation(name), " ");
			while (tokens.hasMoreTokens()) {
				position = tokens.nextToken();
			}

			char posChars[];
			char posNums[];

			int h = 0;
			int n = 0;
			try {
				// A second character above '9' marks a two-letter row code; the rest of the
				// characters are taken as digits.
				if (position.charAt(1) > '9') {
					posChars = new char[2];
					posNums = new char[position.length() - posChars.length];
				} else {
					posChars = new char[1];
					posNums = new char[position.length() - posChars.length];
				}
				for (int j = 0; j < position.length(); j++) {
					if (position.charAt(j) > '9') {
						posChars[h++] = position.charAt(j);
					} else {
						posNums[n++] = position.charAt(j);
					}
				}
				// Letters give the row (vertical axis)
				if (posChars.length == 1) {
					// One letter maps to its place in the alphabet, so 'C' gives 67 - 64 = 3.
					h = posChars[0] - 64;
				} else {
					// With two letters the first counts whole alphabets of 26, so AB gives 1 * 26
					// + 2 = 28.
					if (posChars[0] >= 'A') {
						h = (posChars[0] - 64) * 26;
					}
					h += (posChars[1] - 64);
				}
				// Digits give the column (horizontal axis)
				n = new Integer(new String(posNums)).intValue();
			} catch (Exception e) {
			}
			// Any parse exception is swallowed, and the button is placed with whatever n and h
			// hold at that point; B12 becomes setPosition(12, 2).
			label.setPosition(n, h);
		}
	}

	/**
	 * Uses a throwaway MapButton only for its fixed 50 x 20 size. A click at (100, 70) gives
	 * vertical 70 / 20 - 1 = 2, so the letter is C, and column 100 / 25 + 1 = 5.
	 */
	public void getPosition(int x, int y) {
		MapButton b = new MapButton("Test");
		int buttonHeight = b.getSize().height;
		int buttonWidth = b.getSize().width;

		int vertical = (y / buttonHeight) - 1;
		System.out.println(vertical);
		if (vertical < 0) {
			vertical = 0;
		}

		char[] hCoord = null;

		if (vertical < 26) {
			hCoord = new char[1];
			hCoord[0] = (char) ((int) 'A' + vertical);
		}
		// Rows 26 to 51 become A followed by a letter, and rows from 52 up become B followed by a
		// letter.
		if (vertical >= 26) {
			hCoord = new char[2];
			if (vertical >= 52) {
				hCoord[0] = 'B';
				hCoord[1] = (char) ((int) 'A' + (vertical - 52));
			} else {
				hCoord[0] = 'A';
				hCoord[1] = (char) ((int) 'A' + (vertical - 26));
			}
		}

		String vCoord = new Integer((x / ((buttonWidth / 2)) + 1)).toString();
		JOptionPane.showConfirmDialog(null, new String("Letter="
				+ new String(hCoord) + " number=" + vCoord).toString(),
				"Location", JOptionPane.CANCEL_OPTION);
	}

	/**
	 * The event source is the pressed MapButton, and its text is the node name.
	 */
	public void buttonActionPerformed(java.awt.event.MouseEvent e) {
		JLabel b = (JLabel) e.getSource();
		new NodeInfoDialog(projectList, b.getText());
	}
}
