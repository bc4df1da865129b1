package gov.velvetro.controls.daq.tools.ObjectBuilder;

/**
 * ClassInfo provides documentation and descriptors of classes. It allows
 * Constructors, their parameters and specialized pickers to be defined.
 */
public class ClassInfo {
}
