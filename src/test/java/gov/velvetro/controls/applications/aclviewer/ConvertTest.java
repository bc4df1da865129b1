package gov.velvetro.controls.applications.aclviewer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConvertTest {

    @Test
    public void aclReplyWordsBecomeTextLowByteFirst() {
        // "OK 12" as the ACL sends it back: one 16-bit word per two characters, padded with blanks/zeros
        double[] words = { 0x4B4F, 0x3120, 0x2032, 0 };
        assertEquals("OK 12", new Convert().doubleToString(words));
    }
}
