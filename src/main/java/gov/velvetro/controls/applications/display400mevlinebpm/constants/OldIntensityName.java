/*
 * Maps twelve names ending in INT to shorter forms through a Hashtable filled at construction. get
 * returns null for an unknown key and throws NullPointerException for a null one.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

import java.util.Hashtable;

public class OldIntensityName {
    Hashtable<String,String> ht = new Hashtable<String,String>(); 

    public OldIntensityName() {
	ht.put("Q1INT","IQ1");
	ht.put("LAMINT","ILAM");
	ht.put("Q3INT","IQ3");
	ht.put("Q5INT","IQ5");
	ht.put("Q6INT","IQ6");
	ht.put("Q8INT","IQ8");
	ht.put("Q11INT","IQ11");
	ht.put("Q13INT","IQ13");
	ht.put("Q16INT","IQ16");
	ht.put("L1DINT","IL1D");
	ht.put("S24INT","IS24");
	ht.put("L1UINT","IL1U");
    }

    public String get(String key) { return ht.get(key); }
}
