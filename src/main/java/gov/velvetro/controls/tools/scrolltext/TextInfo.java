/*
 * Holds a message with its color, a duration that defaults to 1000, and a date string. setInfo
 * replaces the message and color but keeps duration and date.
 */
package gov.velvetro.controls.tools.scrolltext;

import java.awt.Color;

public class TextInfo {

    public String   message = null;
    String dateStr = new String();
    public Color    color = Color.white;
    public Integer  duration;

    public TextInfo(String _message, Color _color, int _duration) {
	message = _message;
	color   = _color;
    duration = new Integer(_duration);
    }

    public TextInfo(String _message, Color _color) {
	this(_message, _color, 1000);
    }

    public TextInfo(String _message) {
	this(_message, Color.white);
    }

    public void setDate(String _dateStr) {
	dateStr = _dateStr;
    }

    public void setInfo(String _msg) {
	setInfo(_msg, color);
    }

    public void setInfo(String _msg, Color _color) {
	message = _msg;
	color   = _color;
    }
}
