package gov.velvetro.controls.tools.drf3;

/**
 * SkipSpec is the base class for the various kinds of skip
 * specifications for DRF3.
 *
 */
public abstract class SkipSpec {
}
