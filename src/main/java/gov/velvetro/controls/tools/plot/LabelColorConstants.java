/*
 * Lets implementing classes name the three LabelColor constants without qualification.
 */
package gov.velvetro.controls.tools.plot;

public interface LabelColorConstants {
	LabelColor BACKGROUND = LabelColor.BACKGROUND;
	LabelColor FOREGROUND = LabelColor.FOREGROUND;
	LabelColor NONE = LabelColor.NONE;
}
