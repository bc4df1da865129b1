/*
 * Both test methods are empty and pass without checking anything.
 */
package gov.velvetro.controls.fe.irm.marv2;

import junit.framework.TestCase;

public class PlaySoundTest extends TestCase{

    public void testRun(){}

    public void testPlaySound(){}

}
