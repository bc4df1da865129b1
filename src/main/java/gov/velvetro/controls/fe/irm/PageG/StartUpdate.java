/*
 * Declares an empty class: it has no state and defines no behavior.
 */
package gov.velvetro.controls.fe.irm.PageG;

public class StartUpdate {
}
