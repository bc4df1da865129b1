package gov.velvetro.controls.tools.acl;

import java.util.LinkedList;

/**
 * A stack of Contexts.
 */
class ContextStack {
    /**
     * The head of the list is the top of the stack, so toArray lists the innermost context first.
     * The nearest-loop searches in break and continue depend on this order.
     */
    LinkedList<Context> stack = new LinkedList<Context>();

    /**
     * Push a context onto this stack.
     * 
     * @param context the context
     * 
     * @return the pushed context
     */
    public Context push(Context context) {
        stack.addFirst(context);
        return (context);
    }

    /**
     * Pop a context off this stack.
     * 
     * @return the context
     */
    public Context pop() {
        // pop and top throw NoSuchElementException on an empty stack.
        return stack.removeFirst();
    }

    /**
     * Return the current top element of this stack.
     * 
     * @return the context
     */
    public Context top() {
        return stack.getFirst();
    }

    /**
     * size of this stack.
     * 
     * @return the int
     */
    public int size() {
        return (stack.size());
    }

    /**
     * clear all elements from this stack.
     */
    public void clear() {
        stack.clear();
    }

    /**
     * Get this stack as an array of Context objects.
     * 
     * @return the context[]
     */
    public Context[] toArray() {
        // Java does not allow a generic function to create an array, so the
        // array is created explicitly.
        Context contexts[] = new Context[stack.size()];
        return stack.toArray(contexts);
    }
}
