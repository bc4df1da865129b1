package gov.velvetro.controls.tools.java.Utils;

import java.io.OutputStream;

import sun.tools.java.Environment;

/** Finds class files for Utils on the paths given to setPath. */
class JavaPEnvironment extends Environment {
    JavaPEnvironment(OutputStream messages) {
    }
}
