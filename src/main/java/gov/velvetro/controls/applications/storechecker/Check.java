package gov.velvetro.controls.applications.storechecker;

import java.util.Vector;

/**
 *
 *  Class: Check
 *
 *  Description: Main class for containing a check.
 *
 *  Member Functions: addToCompletedList -
 *                    isComplete -
 *                    isTriggered -
 *
 */
public class Check {

    protected String type;
    protected String name;
    Device devices[] = null;
    Set sets[] = null;
    Total totals[] = null;
    Trigger triggers[] = null;
    Compare compares[] = null;
    /**
     * Store numbers are kept as strings; isTriggered converts its int with + "" so that lookups
     * match.
     */
    Vector<String> completedStores = new Vector<>();
    /**
     * Index of the trigger last returned by isTriggered, or -1 when it returned null.
     */
    int triggerIndex = -1;

    String webPage = "";


    /**
    *
    *  Method: addToCompletedList
    *
    *
    *  Description: Adds store to list of completed stores
    *
    *
    *  Inputs: store = String of the store we think is complete
    *
    *
    *  Outputs:
    *
    *
    */
    public void addToCompletedList(String store){
        // Duplicates are not filtered; contains() only needs one copy.
        completedStores.add(store);

    }

   /**
    *
    *  Method: isComplete
    *
    *
    *  Description: Determines if the store is in the completed store list
    *
    *
    *  Inputs: store = String of the store we think is complete
    *
    *
    *  Outputs: true if the store is complete
    *           flase is the store is not complete
    *
    */
    public boolean isComplete(String store){
        return completedStores.contains(store);
    }

    /**
     * Method: isTriggered
     *
     *
     * Description: returns the first Trigger found that can be executed.  If all triggers
     *  can be processed or already have been processed, then we have run out of work for
     *  this check!!!
     *
     *
     * Inputs: int parameter of store
     *
     *
     * Outputs: Trigger that can be processed
     *
     */
    public Trigger isTriggered(int store){
        // Reset first, so every null return leaves -1.
        triggerIndex = -1;
        int count = 0;
        // A completed store returns null without asking any trigger.
        if (isComplete(store + ""))
            return null;

        // Triggers are tried in array order and the first ready one wins. With zero triggers,
        // count == length == 0, so the store is marked complete on the first call.
        for (int i=0; i<triggers.length; i++){
            Trigger trigger = triggers[i];
            if (trigger.isTriggered(store)){
                triggerIndex = i;
                return trigger;
            }

            // Counts completed triggers only when none has fired yet, because a fired trigger
            // returns early.
            if (trigger.isComplete(store + ""))
                count++;
        }

        //only if number of completed triggers equals the number triggers, then lets consider a completed store

        if (count == triggers.length)
            addToCompletedList(store + "");
        // Null means either nothing is ready yet or the store is done; isComplete tells the two
        // apart.
        return null;
    }
}
