/*
 * Four line orientations: horizontal, vertical and two diagonal slash directions.
 */
package gov.velvetro.controls.applications.syndi.property;

public enum LineOrientation {

    HORIZONTAL, VERTICAL, FORWARD_SLASH, BACK_SLASH
}
