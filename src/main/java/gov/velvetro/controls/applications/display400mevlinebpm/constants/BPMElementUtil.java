/*
 * Indexes every element of the shared horizontal, vertical and intensity BPM arrays by name so
 * getBPMElement can look one up. The constructor appends them in that order to arrayList and maps
 * each name to its position; a name repeated in a later array overwrites the earlier mapping, so
 * lookup returns the last one. getBPMElement returns null for an unknown name, a null entry or an
 * element that is not a BPMElement.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

import java.util.ArrayList;
import java.util.Hashtable;

public class BPMElementUtil {
    private ArrayList<LineElement> arrayList = new ArrayList<>();
    private Hashtable<String, Integer> hashtable;
    public BPMElementUtil() {
        LineElementArray horzBPMArray = LineElementArrays.horzBPMArray;
        LineElementArray vertBPMArray = LineElementArrays.vertBPMArray;
        LineElementArray intensityBPMArray  = LineElementArrays.intensityBPMArray;
        // Initial capacity is the total element count across the three arrays.
        hashtable = new Hashtable<>(horzBPMArray.size()+vertBPMArray.size()+intensityBPMArray.size());
        int count = 0;
        for (int i = 0; i < horzBPMArray.size(); i++) {
            LineElement element = horzBPMArray.get(i);
            String name = element.getName();
            // count always equals the list's size here, so add(count, element) appends.
            arrayList.add(count, element);
            hashtable.put(name,new Integer(count));
            count++;
        }
        for (int i = 0; i < vertBPMArray.size(); i++) {
            LineElement element = vertBPMArray.get(i);
            String name = element.getName();
            arrayList.add(count, element);
            hashtable.put(name,new Integer(count));
            count++;
        }
        for (int i = 0; i < intensityBPMArray.size(); i++) {
            LineElement element = intensityBPMArray.get(i);
            String name = element.getName();
            arrayList.add(count, element);
            hashtable.put(name,new Integer(count));
            count++;
        }
    }
    public BPMElement getBPMElement(String name) {
        Integer num = hashtable.get(name);
        if (num == null) {
            return null;
        }
        int i = num;
        Object element = arrayList.get(i);
        if (element == null) {
            return null;
        }
        if (!(element instanceof BPMElement)) {
            return null;
        }
        return (BPMElement)element;
    }

}
