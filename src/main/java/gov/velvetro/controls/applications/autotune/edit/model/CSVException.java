/*
 * Checked exception that carries only a message and has no cause constructor.
 */
package gov.velvetro.controls.applications.autotune.edit.model;

public class CSVException extends Exception {
    static final long serialVersionUID = -1551758481778973838L;

    public CSVException(String message) {
        super(message);
    }
}
