/*
 * Property editor that checks input against the name pattern from DisplayAddressSyntax.
 */
package gov.velvetro.controls.applications.syndi.property;

import gov.velvetro.controls.applications.syndi.repository.DisplayAddressSyntax;

public class GlobalNameEditor extends RegexPropertyEditor {
    public GlobalNameEditor() {
        super(DisplayAddressSyntax.NAME_PATTERN);
    }
}
