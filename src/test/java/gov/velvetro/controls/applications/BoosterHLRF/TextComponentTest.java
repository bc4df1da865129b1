package gov.velvetro.controls.applications.BoosterHLRF;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextComponentTest {

    @Test
    public void textValueKeepsItsColonsAndWordsWithO() {
        TextComponent c = new TextComponent("t", "", 0, 0, 100, 20, null);
        c.update("Text:Reset at 12:30:05");
        assertEquals("Reset at 12:30:05", c.text);
        c.update("Text:Power 3.14159 kW on");
        assertEquals("Power 3.141 kW on ", c.text);
    }
}
