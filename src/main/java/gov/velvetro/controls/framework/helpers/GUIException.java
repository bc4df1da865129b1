/*
 * Carries a descriptor error message together with the id of the element it concerns, appending
 * the id when getMessage() is called.
 */
package gov.velvetro.controls.framework.helpers;

public class GUIException extends Exception {

    private String id = null;

    public GUIException() {
        super();
    }

    public GUIException(String msg) {
        super(msg);
    }

    public GUIException(String msg, String id) {
        super(msg);
        this.id = id;
    }

    /**
     * With message "Invalid element reference" and id "btn", the result is "Invalid element
     * reference [ id=btn]". Without an id, the message is returned unchanged.
     */
    public String getMessage() {
        String add = "";
        if (id != null) {
            add += " id=" + id;
        }

        if (add.length() > 0) {
            add = " [" + add + "]";
        }
        return super.getMessage() + add;
    }

}
