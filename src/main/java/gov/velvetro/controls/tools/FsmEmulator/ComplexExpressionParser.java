/*
 * Compiles a list of script lines into a tree of expression parsers and runs it, with #for, #if,
 * #while and #try/#catch blocks closed by #end. parseExpression drives the work: parseExpressions
 * flattens and splits the raw lines, and setupParser records an int descriptor for every block
 * slot in a SetupParser tree (nesting level, operation, slot flag, slice start, slice end). The
 * recursive setupComplexParser then turns each slice into a DefaultExpressionParser inside a
 * matching ComplexParser tree. computeComplex walks that tree, running each node's own statements
 * first and then its blocks in order. The reflection parser, expression context and parser tree
 * live in instance fields that all these calls share, so setup must come before computation.
 */
package gov.velvetro.controls.tools.FsmEmulator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class ComplexExpressionParser implements Serializable {

    /**
     * Operation codes are stored both in the TYPE slot of setup descriptors and in
     * ComplexParser.GroupParser.operation; computeComplex dispatches on them, and
     * STANDARD_OPERATION falls through its default branch without running anything.
     */
    public static final int STANDARD_OPERATION = 0;
    public static final int FOR_OPERATION      = 1;
    public static final int IF_OPERATION       = 2;
    public static final int WHILE_OPERATION    = 3;
    public static final int TRY_OPERATION      = 4;

    /**
     * The three fields are transient, so a deserialized instance has them as null; parseExpression
     * then rebuilds the tree because complex is null, and test returns null until a parse has run.
     */
    private transient DefaultExpressionContext context;
    private transient ReflectionParser reflection;
    private transient ComplexParser complex;

    public ComplexExpressionParser () {
        this.context    = null;
        this.reflection = null;
        this.complex    = null;
    }

    /** Test DefaultExpressionContext */
    public DefaultExpressionContext test () {
        // Nothing is printed until setupComplexParser has created a context; the context is
        // returned either way.
        if (this.context != null) {
            HashMap []        hashMaps = this.context.test ();
            for (int i = 0; i < hashMaps.length; i++) {
                Iterator iter = hashMaps[i].keySet ().iterator ();
                int exceed = 0;
                int countDown = 0;
                // Map position selects the label: index 0 prints as Variables, 1 as Intern, and
                // any later map as Digits.
                String nameSpace = ((i == 0) ? "Variables" : ((i == 1) ? "Intern" : "Digits"));
                while (iter.hasNext ()) {
                    String variable               = (String) (iter.next ());
                    ExpressionObject expressionObj = (ExpressionObject) (hashMaps[i].get (variable));
                    int [] dim                 = expressionObj.getDimension ();
                    double []    carray        = expressionObj.compressObject ();
                    // Only the last 20 characters of a variable name and at most 5 of its values
                    // are printed; for a 25-character name the substring starts at index 5.
                    int [] varNSize            = {Math.max (variable.length () - 20, 0), Math.min (carray.length, 5)};
                    // Only the first 20 entries of each map are printed; every later entry is only
                    // counted in countDown, which is printed as the number remaining.
                    if (exceed < 20) System.out.print (variable.substring (varNSize[0]) + " [ " + dim[0] + " , " + dim[1] + " ] : ");
                    for (int j = 0; ((exceed < 20) && (j < varNSize[1])); j++) System.out.print (((float) carray[j]) + ", ");
                    if (exceed < 20) System.out.println ();
                    if (exceed >= 20) countDown++;
                    exceed++;
                }
                System.out.println (countDown + " " + nameSpace + " Remaining .....");
            }
            // Clearing with false here, unlike the clear(true) done after each computation in
            // parseExpression.
            this.context.clear (false);
        }
        return this.context;
    }

    /** Setup Parser
     * */
    public static class SetupParser {
        /**
         * Link to the enclosing setup node, which setupParser follows on a second consecutive #end
         * to step back out one nesting level.
         */
        private SetupParser     parent;
        /**
         * Five-slot descriptor used as {level, operation, slot flag, slice start, slice end};
         * setupComplexParser reads slots 3 and 4 as the half-open range of flat lines this node
         * parses, and treats a flag of 0 as an empty node.
         */
        private int []          desc;
        /**
         * One group per block opened directly inside this node, in the order the blocks appear.
         */
        private GroupParser []  group;
        public SetupParser (SetupParser parent) {
            this.parent = parent;
            this.desc   = null;
            this.group  = null;
        }

        public SetupParser getParent () {
            return this.parent;
        }

        public int [] getDesc () {
            return this.desc;
        }

        public int getDesc (int index) {
            return this.desc[index];
        }

        public void setDesc (int [] desc) {
            this.desc = desc;
        }

        public GroupParser [] getGroup () {
            return this.group;
        }

        public GroupParser getGroup (int setupIndex) {
            return this.group[setupIndex];
        }

        public void addGroup (SetupParser smartParser, int setupSize) {
            // The array grows by exactly one on each call by copying into a new array; with no
            // groups yet, the new array has length 1.
            int newLen = ((this.group == null) ? 1 : this.group.length + 1);
            GroupParser []     newGroup = new GroupParser [newLen];
            for (int i = 0; i < (newLen - 1); i++) newGroup[i] = this.group[i];
            newGroup[newLen - 1] = new GroupParser ();
            // The new group gets setupSize child setups, all pointing back to smartParser as their
            // parent; setupParser passes 5 for #for and 3 for the other blocks.
            newGroup[newLen - 1].setSetup (smartParser, setupSize);
            this.group = newGroup;
        }

        /**
         * A block: its own descriptor {level, operation, 0, header line index, #end line index}
         * plus one SetupParser per slot of the block.
         */
        public static class GroupParser {
            private int []             desc;
            private SetupParser []     setup;

            public GroupParser () {
                this.desc  = null;
                this.setup = null;
            }

            public int [] getDesc () {
                return this.desc;
            }

            public int getDesc (int index) {
                return this.desc[index];
            }

            public void setDesc (int [] desc) {
                this.desc = desc;
            }

            public SetupParser [] getSetup () {
                return this.setup;
            }

            public SetupParser getSetup (int index) {
                return this.setup[index];
            }

            /**
             * Replaces any existing setups, so it is meant to be called once per group.
             */
            public void setSetup (SetupParser parentSmartParser, int size) {
                this.setup = new SetupParser [size];
                for (int i = 0; i < size; i++) this.setup[i] = new SetupParser (parentSmartParser);
            }
        }

    }

    /**
     * Complex parser with looping constructs
     * */
    public static class ComplexParser {
        /**
         * Parser for the statements that run before any of this node's blocks.
         */
        private DefaultExpressionParser     pre;
        /**
         * Blocks run after pre, in array order, each one mirroring a group of the SetupParser
         * tree.
         */
        private GroupParser []              group;

        public ComplexParser () {
            this.pre   = null;
            this.group = null;
        }

        public DefaultExpressionParser getPre () {
            return this.pre;
        }

        public void setPre (DefaultExpressionParser pre) {
            this.pre = pre;
        }

        public GroupParser [] getGroup () {
            return this.group;
        }

        public GroupParser getGroup (int index) {
            return this.group[index];
        }

        /**
         * Replaces any existing groups with groupSize empty ones, which setupComplexParser then
         * fills.
         */
        public void setGroup (int groupSize) {
            this.group = new GroupParser [groupSize];
            for (int i = 0; i < groupSize; i++) this.group[i] = new GroupParser ();
        }

        public static class GroupParser {
            /**
             * Selects the compute method used for this block, and so how the complex slots are
             * read: for uses 0 init, 1 condition, 2 step, 3 body, 4 after; if and while use 0
             * condition, 1 body, 2 after; try uses 0 try, 1 catch, 2 after.
             */
            private int                 operation;
            private ComplexParser []    complex;

            public GroupParser () {
                this.operation = ComplexExpressionParser.STANDARD_OPERATION;
                this.complex   = null;
            }

            public int getOperation () {
                return this.operation;
            }

            public void setOperation (int operation) {
                this.operation = operation;
            }

            public ComplexParser [] getComplex () {
                return this.complex;
            }

            public ComplexParser getComplex (int index) {
                return this.complex[index];
            }

            /**
             * Creates complexSize empty child nodes; their number must match the slot count the
             * compute method indexes, or an ArrayIndexOutOfBoundsException follows.
             */
            public void setComplex (int complexSize) {
                this.complex = new ComplexParser [complexSize];
                for (int i = 0; i < complexSize; i++) this.complex[i] = new ComplexParser ();
            }
        }
    }

    /** Process "array" of string expressions
     */
    public Object parseExpression (boolean   directAccess,
                                   String []          expression,
                                   String []   varMap,
                                   ExpressionObject [] expressionObj,
                                   HashMap            functionMap) throws Exception {
        // With directAccess true, a tree built by an earlier call is reused and only the variables
        // are rebound; with false, it is rebuilt on every call.
        try {
            if ((this.complex == null) || (! directAccess)) this.setupComplexParser (expression, varMap, expressionObj, functionMap);
        }
        catch (Exception e) {
            throw new Exception ("Setup Parser : " + e, e);
        }
        try {
            // Binds the caller's variables into the context's variable map by position before
            // computing, so varMap[i] takes expressionObj[i].
            this.updateContext (this.context.getVariableMap (), varMap, expressionObj);
            Object compObject = this.computeComplex (directAccess, this.complex);
            // Both clears run only after a successful computation; an exception skips them and is
            // rethrown wrapped with the "Compute : " prefix.
            this.context.clear (true);
            this.reflection.clear ();
            return compObject;
        }
        catch (Exception e) {
            throw new Exception ("Compute : " + e, e);
        }
    }

    /** Setup the complex parser
     */
    public void setupComplexParser (String []   expression,
                                    String []   varMap,
                                    ExpressionObject [] expressionObj,
                                    HashMap            funcMap) throws Exception {
        try {
            // The reflection parser is created first because the context takes it and
            // parseExpressions registers #include entries on it.
            this.reflection           = new ReflectionParser (funcMap);
            this.context    = new DefaultExpressionContext (varMap, expressionObj, this.reflection);
            // Converts the raw lines into the flat statement list whose indices every descriptor
            // refers to, so the same parts array must reach both setupParser and
            // setupComplexParser.
            String []                 parts        = this.parseExpressions (expression, expression.length, this.reflection);
            ComplexExpressionParser.SetupParser smartParser  = this.setupParser (parts);
            this.complex      = new ComplexParser ();
            this.setupComplexParser (smartParser, this.complex, parts, this.context);
        }
        catch (Exception e) {
            throw e;
        }
    }

    /** Parse expressions */
    private String [] parseExpressions (String [] expression, int exprSize, ReflectionParser reflection) throws Exception {
        String []                   result = new String [0];
        try {
            // Fixed capacity: more than 1024 joined lines, or 1024 intermediate or final
            // statements, raises ArrayIndexOutOfBoundsException, which is rethrown.
            String []                   line        = new String [1024];
            int                         lineIndex   = 0;
            for (int i = 0; i < exprSize; i++) {
                String                  expr     = expression[i].trim ();
                // A line holding "..." and no "//" continues on the next line: the text before
                // "..." is stored or appended to the current slot without advancing lineIndex. Any
                // other line completes the slot and advances it, so "a = 1 + ..." followed by "2"
                // joins to "a = 1 + 2".
                int                     index    = expr.indexOf ("...");

                if ((expr.indexOf ("//") == -1) && (index >= 0) && (line[lineIndex] == null)) {
                    line[lineIndex] = new String (expr.substring (0, index));
                }
                else if ((expr.indexOf ("//") == -1) && (index >= 0)) {
                    line[lineIndex] += new String (expr.substring (0, index));
                }
                else if (line[lineIndex] == null) {
                    line[lineIndex++] = new String (expr);
                }
                else {
                    line[lineIndex++] += new String (expr);
                }
            }

            String []                   pre_result   = new String [1024];
            int                         pre_index    = 0;
            for (int i = 0; i < lineIndex; i++) {
                // Spaces are removed only from lines the reflection parser classifies as function
                // calls.
                String                  newLine    = ((ReflectionParser.isFunction (line[i])) ? line[i].replaceAll (" ", "") : line[i]);
                int []                  index      = {pre_index};
                // Lines containing "//" are dropped entirely, not only from the comment marker
                // onward.
                if (newLine.indexOf ("//") >= 0) {
                }
                else if ((newLine.indexOf ("[") >= 0) && (newLine.indexOf ("]") > 0)) {
                    // Any line holding both '[' and ']' bypasses the #include and keyword checks
                    // and is kept whole.
                    pre_result[pre_index++] = newLine;
                }
                else if (newLine.indexOf ("#include") >= 0) {
                    // Everything after "#include", with all spaces removed, is registered;
                    // "#include java.util" registers "java.util", and the line itself is not kept
                    // as a statement.
                    reflection.addInclude (newLine.substring (newLine.indexOf ("#include") + "#include".length ()).replaceAll (" ", ""));
                }
                else if (this.isExpanded (newLine, pre_result, index)) pre_index = index[0];
                else pre_result[pre_index++] = newLine;
            }

            String []                   set         = new String [1024];
            int                         setIndex    = 0;
            // Second pass: splits the statement lines on ';' and ',' so each statement lands in
            // its own slot, which setupParser relies on to count header parts.
            for (int i = 0; i < pre_index; i++) {
                String                  oper        = pre_result[i];
                if (oper.indexOf ("//") >= 0) {
                }
                else if ((oper.indexOf ("[") >= 0) && (oper.indexOf ("]") > 0)) {
                    set[setIndex++] = new String (oper);
                }
                else if (oper.indexOf (";") >= 0) {
                    // Each ';'-separated piece gets its ';' back, because setupParser marks the
                    // end of a block header part by the presence of ';'. For example, " ii = 0; ii
                    // <= 4; ii = ii + 1;" yields three entries, each ending in ';'.
                    StringTokenizer        tokens        = new StringTokenizer (oper, ";");
                    while (tokens.hasMoreTokens ()) {
                        String newOper     = tokens.nextToken ();
                        if ((! ReflectionParser.isFunction (newOper)) && (newOper.indexOf (",") >= 0)) {
                            StringTokenizer tokens0        = new StringTokenizer (newOper, ",");
                            while (tokens0.hasMoreTokens ()) {
                                // Comma-separated pieces each become a statement, and only the
                                // last one gets the ';'; a piece with no comma keeps its own slot.
                                set[setIndex++] = tokens0.nextToken ();
                            }
                            set[setIndex - 1] += ";";
                        }
                        else {
                            set[setIndex++] = new String (newOper + ";");
                        }
                    }
                }
                else if ((! ReflectionParser.isFunction (oper)) && (oper.indexOf (",") >= 0)) {
                    // Without ';', comma-split pieces get no ';', so none of them counts as a
                    // block header part.
                    StringTokenizer        tokens        = new StringTokenizer (oper, ",");
                    while (tokens.hasMoreTokens ()) {
                        String newOper     = tokens.nextToken ();
                        set[setIndex++] = new String (newOper);
                    }
                }
                else {
                    set[setIndex++] = new String (oper);
                }
            }
            result = new String [setIndex];
            for (int i = 0; i < setIndex; i++) result[i] = set[i];
        }
        catch (Exception e) {
            throw e;
        }
        return result;
    }

    /**
     * Position of each name in lhs, or -1 where absent, in the same order as nameList.
     */
    private int [] getIndex (String [] nameList, String lhs) {
/** find the index of occurrences
 */
        int []                     index = new int [nameList.length];
        for (int i = 0; i < index.length; i++) index[i] = lhs.indexOf (nameList[i]);
        return index;
    }

    private String [] getRepl (String [] nameList, String lhs) {
/** replace - and compare
 */
            String []                       rhs = new String [nameList.length];
            // replaceAll treats each name as a regular expression and removes every occurrence; an
            // empty result means the line held nothing but that keyword.
            for (int i = 0; i < rhs.length; i++) rhs[i] = lhs.replaceAll (nameList[i], "").trim ();
            return rhs;
    }

    private boolean isExpanded (String  newLine,
                                String []  preResult,
                                int []                          index) {
/** Split a line holding a block keyword and more text into the keyword and the remainder
 */
        String []                       name = {"#for", "#if", "#while", "#try", "#catch"};
        // Indices follow the name array, so the first keyword found in the order #for, #if,
        // #while, #try, #catch wins.
        int []                          post1Index = this.getIndex (name, newLine);
        String []                       post1Repl   = this.getRepl (name, newLine);
        boolean                         bool        = false;
        for (int i = 0; ((! bool) && (i < name.length)); i++) {
            // A bare "#try" or "#catch" leaves an empty remainder and is not split, so it is kept
            // as one entry by the caller.
            if ((post1Index[i] >= 0) && (! "".equals (post1Repl[i]))) {
                bool = true;
                preResult[index[0]++] = name[i];
                // The remainder is cut at the keyword's length from the start of the line, so the
                // keyword is expected to lead the trimmed line; "#while x < 3;" yields "#while"
                // and " x < 3;".
                preResult[index[0]++] = newLine.substring (name[i].length ());
            }
        }
        return bool;
    }

    /** setup smart parsing */
    private SetupParser setupParser (String [] expression) throws Exception {
        // The root has no parent, and its descriptor covers the top-level statements before the
        // first block.
        SetupParser        smart       = new SetupParser (null);
        try {
            this.setupParser (smart, expression);
        }
        catch (Exception e) {
            throw e;
        }
        return smart;
    }

    /** setup smart parsing */
    private void setupParser (SetupParser smart, String [] expression) throws Exception {
        // Names of the descriptor slots: nesting level, operation type, slot flag, slice start and
        // slice end (exclusive).
        final int STARTINDEX=0,TYPE=1,COMMITTED=2,FINALINDEX=3,ENDINDEX=4;
        int level      = 0;
        int setupIndex = 0;
        int groupIndex = 0;
        // True while inside a block whose #end has not been seen since its header or the last
        // nested header.
        boolean cont   = false;
        for (int i = 0, length = expression.length; i < length; i++) {
            String expr           = new String (expression [i]);
            // Outside a block, bracket lines are treated like plain statements; inside one, they
            // fall through to the later branches.
            boolean complexStruct = ((expr.indexOf ("[") >= 0) && (expr.indexOf ("]") > 0));
            if ((complexStruct) && (! cont)) {
                // Extends the current top-level slice: with no groups yet it is the root's own
                // statements, otherwise the after-slot (last setup of the last group) running from
                // the line after the block's #end up to and including line i.
                int g            = (smart.getGroup () == null) ? -1 : (smart.getGroup ().length - 1);
                int s            = (smart.getGroup () == null) ? -1 : (smart.getGroup (g).getSetup ().length - 1);
                int [] parentStruct = (g == -1) ? smart.getDesc () : smart.getGroup (g).getDesc ();
                int startIndex    = ((parentStruct == null) ? 0 : parentStruct[STARTINDEX]);
                int type        = ((parentStruct == null) ? 0 : parentStruct[TYPE]);
                int committed   = 1;
                // Starting at the last group's ENDINDEX + 1 skips that block's #end line; with no
                // group the slice starts at 0.
                int ending      = (((g == -1) || (parentStruct == null)) ? 0 : parentStruct[ENDINDEX] + 1);
                int [] desc     = {startIndex,type,committed,ending,i+1};
                if (g == -1) {
                    smart.setDesc (desc);
                }
                else {
                    smart.getGroup (g).getSetup (s).setDesc (desc);
                }
            }
            else if ((expr.indexOf ("#for") >= 0) ||
                     (expr.indexOf ("#if") >= 0) ||
                     (expr.indexOf ("#while") >= 0) ||
                     (expr.indexOf ("#try") >= 0)) {
                boolean forOp    = (expr.indexOf ("#for") >= 0);
                boolean ifOp     = (expr.indexOf ("#if") >= 0);
                boolean whileOp  = (expr.indexOf ("#while") >= 0);
                boolean tryOp    = (expr.indexOf ("#try") >= 0);
                // The level rises only when a block opens directly inside another block; a block
                // opened after a previous one has closed keeps the current level.
                level            = (cont) ? level + 1 : level;
                int levelIdx       = level;
                int operation      = (forOp) ? FOR_OPERATION : ((ifOp) ? IF_OPERATION : ((whileOp) ? WHILE_OPERATION : TRY_OPERATION));
                int sequentialOp   = (cont) ? 1 : 0;
                // Inside a block, the new nested node's own statements start where the previous
                // header part of the enclosing block ended.
                int sequentialIdx  = (cont) ? smart.getGroup (groupIndex).getSetup (setupIndex-1).getDesc (ENDINDEX) : i;
                int currentEnding  = (cont) ? i : 0;
                // Five slots for #for (init, condition, step, body, after) and three for #if,
                // #while and #try.
                int groupSize      = ((tryOp) ? 3 : ((forOp) ? 5 : 3));
                int g            = (cont) ? 0 : (((smart.getGroup () == null)) ? 0 : smart.getGroup ().length - 1);
                int s            = (cont) ? 0 : (((smart.getGroup () == null)) ? 0 : smart.getGroup (g).getSetup ().length - 1);
                int [] newLine      = {levelIdx,operation,sequentialOp,sequentialIdx,currentEnding};
                if (cont) {
                    // Descends into the slot currently being filled, which becomes the node
                    // holding the nested block; on its #end, a second #end climbs back up through
                    // getParent.
                    smart         = smart.getGroup (groupIndex).getSetup (setupIndex);
                    smart.setDesc (newLine);
                    smart.addGroup (smart,groupSize);
                    int [] newGroupLine = {levelIdx,operation,0,i,0};
                    smart.getGroup (g).setDesc (newGroupLine);
                }
                else {
                    // Before a new sibling block, an after-slot that got no statement is given the
                    // empty slice {.., 1, i, i}, so setupComplexParser never meets a null
                    // descriptor there.
                    if ((smart.getGroup () != null) && (smart.getGroup (g).getSetup (s).getDesc () == null)) {
                        int [] genericLine = {levelIdx,smart.getGroup(g).getDesc(TYPE),1,sequentialIdx,sequentialIdx};
                        smart.getGroup (g).getSetup(s).setDesc (genericLine);
                    }
                    smart.addGroup (smart,groupSize);
                    g                      = smart.getGroup ().length - 1;
                    smart.getGroup (g).setDesc (newLine);
                }
                groupIndex = g;
                setupIndex = 0;
                cont       = true;
            }
            else if (expr.indexOf (";") >= 0) {
                // A header part or catch boundary of the current block: each ';' line closes the
                // slot at setupIndex and moves to the next.
                int levelIdx       = smart.getGroup (groupIndex).getDesc (STARTINDEX);
                // Slot flag: for #for, 2 to the power of setupIndex + 1, so init, condition and
                // step get 2, 4 and 8; #if gets 32, #while 128, and anything else 1024.
                int type           = (smart.getGroup (groupIndex).getDesc (TYPE) == FOR_OPERATION) ? ((int) Math.pow (2, setupIndex + 1))
                                     : ((smart.getGroup (groupIndex).getDesc (TYPE) == IF_OPERATION) ? 32 : ((smart.getGroup (groupIndex).getDesc (TYPE) == WHILE_OPERATION) ? 128 : 1024));
                // The first slot starts on the line after the header; later slots start where the
                // previous one ended, so each slot covers its own ';' line.
                int sequentialIdx  = (setupIndex == 0) ? smart.getGroup (groupIndex).getDesc (FINALINDEX) + 1 : smart.getGroup (groupIndex).getSetup (setupIndex-1).getDesc (ENDINDEX);
                int newIndex       = i;
                int [] newLine      = {levelIdx,smart.getGroup (groupIndex).getDesc (TYPE),type,sequentialIdx,newIndex+1};
                smart.getGroup (groupIndex).getSetup (setupIndex).setDesc (newLine);
                setupIndex++;
            }
            else if (expr.indexOf ("#catch") >= 0) {
                // Closes the #try slot: its slice runs from the line after the #try header up to
                // the #catch line, excluding it, with flag 512.
                int levelIdx       = smart.getGroup (groupIndex).getDesc (STARTINDEX);
                int type           = smart.getGroup (groupIndex).getDesc (TYPE);
                int sequentialIdx  = 512;
                int sequentialIdx0 = (setupIndex == 0) ? smart.getGroup (groupIndex).getDesc (FINALINDEX) + 1 : smart.getGroup (groupIndex).getSetup (setupIndex-1).getDesc (FINALINDEX);
                int newIndex       = i;
                int [] newLine      = {levelIdx,type,sequentialIdx,sequentialIdx0,newIndex+0};
                smart.getGroup (groupIndex).getSetup (setupIndex).setDesc (newLine);
                setupIndex++;
            }
            else if (expr.indexOf ("#end") >= 0) {
                // Closing the innermost open block: the slot at setupIndex (body, or catch for
                // #try) runs from the end of the previous slot to this #end line, excluding it.
                if (cont) {
                    int levelIdx       = smart.getGroup (groupIndex).getSetup (setupIndex-1).getDesc (STARTINDEX);
                    int type           = smart.getGroup (groupIndex).getSetup (setupIndex-1).getDesc (TYPE);
                    // The type is read from the previous slot, so it is the enclosing block's
                    // operation; body flags are 16 for #for, 64 for #if, 256 for #while and 1024
                    // otherwise.
                    int sequentialIdx  = (type == FOR_OPERATION) ? 16 : ((type == IF_OPERATION) ? 64 : ((type == WHILE_OPERATION) ? 256 : 1024));
                    int sequentialIdx0 = smart.getGroup (groupIndex).getSetup (setupIndex-1).getDesc (ENDINDEX);
                    int newIndex       = i;
                    // For #try the previous slot ended on the #catch line, so +1 skips it.
                    int [] newLine      = {levelIdx,type,sequentialIdx,(type == TRY_OPERATION) ? sequentialIdx0+1 : sequentialIdx0,newIndex};
                    smart.getGroup (groupIndex).getSetup (setupIndex).setDesc (newLine);
                    // Recording the #end line lets a later plain statement open the after-slot at
                    // ENDINDEX + 1.
                    smart.getGroup (groupIndex).getDesc () [ENDINDEX] = newIndex;
                    // When #end is the very last line, the last slot of the last group gets an
                    // empty slice {.., 1, 0, 0}, since no statement follows to fill it.
                    if (i == (expression.length - 1)) {
                        int g          = smart.getGroup ().length - 1;
                        int s          = smart.getGroup (g).getSetup ().length - 1;
                        int [] parent     = {levelIdx,type,1,0,0};
                        smart.getGroup (g).getSetup (s).setDesc (parent);
                    }
                }
                else {
                    // A second #end in a row closes the block that held the inner one: an unfilled
                    // inner after-slot becomes empty, then the parser steps back up one level.
                    int g = smart.getGroup ().length -1;
                    int s = smart.getGroup (g).getSetup ().length -1;
                    if (smart.getGroup (g).getSetup (s).getDesc () == null) {
                        int [] parent     = {level,0,1,0,0};
                        smart.getGroup (g).getSetup (s).setDesc (parent);
                    }
                    level--;
                    smart         = smart.getParent ();
                    // The outer block is the last group of the parent node, and its ENDINDEX moves
                    // to this #end so following statements form its after-slot.
                    groupIndex = smart.getGroup ().length-1;
                    smart.getGroup (groupIndex).getDesc ()[ENDINDEX] = i;
                    if (i == (expression.length - 1)) {
                        int [] trailing   = {level,0,1,0,0};
                        smart.getGroup (groupIndex).getSetup (smart.getGroup (groupIndex).getSetup ().length - 1).setDesc (trailing);
                    }
                }
                setupIndex = 0;
                cont = false;
            }
            else {
                // Inside a block, plain statements need no descriptor change, because the
                // enclosing slot's slice is fixed by the next ';', #catch or #end line.
                if (! cont) {
                    int g = (((smart.getGroup () == null)) ? -1 : smart.getGroup ().length -1);
                    int s = (((smart.getGroup () == null)) ? -1 : smart.getGroup (g).getSetup ().length -1);
                    int [] parent = ((g == -1) ? smart.getDesc () : smart.getGroup (g).getDesc ());
                    int startIndex    = ((parent == null) ? 0 : parent[STARTINDEX]);
                    int type        = ((parent == null) ? 0 : parent[TYPE]);
                    int committed   = 1;
                    int ending      = (((g == -1) || (parent == null)) ? 0 : parent [ENDINDEX] + 1);
                    int [] desc     = {startIndex,type,committed,ending,i+1};
                    if (g == -1) {
                        smart.setDesc (desc);
                    }
                    else {
                        smart.getGroup (g).getSetup (s).setDesc (desc);
                    }
                }
            }
        }
    }

    private String [] getParseString (String [] expression, int length, int start, int end) {
        // Returns the flat lines [start, end), each normalised by trim; a zero length flag or an
        // end not past start gives an empty array.
        String []                   result = new String [(length > 0) ? Math.max (end - start, 0) : 0];
        for (int i = 0; i < result.length; i++) {
            String expr         = this.trim (expression[i + start]);
            String ret          = new String (expr);
            // Lines without brackets have every ';' turned into a space, so "ii = 0;" becomes "ii
            // = ( 0  )", while bracket lines keep their ';'.
            if ((ret.indexOf ("[") < 0) || (ret.indexOf ("]") <= 0)) {
                result[i]       = ret.replace (';', ' ');
            }
            else {
                result[i]       = ret;
            }
        }
        return result;
    }

    /**
     * With hasArrayIndex true, masks ==, !=, <= and >= as tokens without '=', so a later split on
     * '=' sees only assignments. With false, it restores all five tokens, including a plain '='.
     */
    private String preparse (boolean hasArrayIndex, String rhs) {
        String oop          = new String (rhs);
        String [] results   = {
            "==", "!=", "<=", ">=", "="};

        String [] regexs    = {
            "<<equals>>", "<<not_equals>>", "<<less_than>>", "<<greater_than>>", "<<equal>>"};
        int length          = ((hasArrayIndex) ? results.length - 1 : results.length);
        for (int i = 0; i < length; i++) {
            oop                 = (hasArrayIndex) ? oop.replaceAll (results[i], regexs[i]) : oop.replaceAll (regexs[i], results[i]);
        }
        int [] equalIndex   = {oop.indexOf ("="), oop.indexOf ("["), oop.indexOf ("]")};
        boolean ok          = (equalIndex[0] >= 0) && (equalIndex[1] >= 0) && (equalIndex[2] >= 0);
        // Only when both '[' and ']' come after the first '=' are the '=' signs behind it masked
        // too, so "m = [a=1]" keeps one splittable '='.
        ok                  = ok && (equalIndex[1] > equalIndex[0]) && (equalIndex[2] > equalIndex[0]);
        if ((hasArrayIndex) && (ok)) {
            String eqX      = oop.substring (equalIndex[0] + 1);
            oop             = oop.substring (0, equalIndex[0] + 1) + eqX.replaceAll (results[4], regexs[4]);
        }
        return oop;
    }

    private String trim (String expr) {
        String oop          = this.preparse (true, expr);
        // A line with no '=' gets a left-hand side built from Object's default toString. "ii <= 4"
        // becomes "<that string> = ( ii <= 4 )". Only the first two '='-separated tokens are used.
        StringTokenizer st  = new StringTokenizer (((oop.indexOf ("=") == -1) ? new Object ().toString () + " = " + oop : oop), "=");
        String lhs          = this.preparse (false, st.nextToken ());
        String rhs          = this.preparse (false, st.nextToken ());
        StringBuffer [] buf = {new StringBuffer (lhs), new StringBuffer (rhs)};
        // The reverse and trim steps together remove surrounding whitespace from both sides.
        buf[0]              = new StringBuffer (buf[0].reverse ().toString ().trim ());
        buf[0]              = new StringBuffer (buf[0].reverse ().toString ().trim ());
        buf[1]              = new StringBuffer (buf[1].reverse ().toString ().trim ());
        buf[1]              = new StringBuffer (buf[1].reverse ().toString ().trim ());
        lhs                 = buf[0].toString ();
        rhs                 = buf[1].toString ();
        // A right-hand side already starting with '(' is left alone; "aa = 1" becomes "aa = ( 1
        // )".
        if (! rhs.startsWith ("(")) rhs = "( " + rhs + " )";
        return lhs + " = " + rhs;
    }

    private void setupComplexParser (ComplexExpressionParser.SetupParser       smart,
                                     ComplexExpressionParser.ComplexParser     complex,
                                     String []                 expression,
                                     DefaultExpressionContext  context) throws Exception {
        try {
            // Every setup node must have a descriptor by now; its slots become the parser's
            // nesting level, operation and slot flag, and slots 2 to 4 select the lines it parses.
            int [] desc                  = smart.getDesc ();
            DefaultExpressionParser parser      = new DefaultExpressionParser ();
            parser.setNested (desc[0]);
            parser.setOperation (desc[1]);
            parser.setType (desc[2]);
            parser.setContext (context);
            parser.parse (null, this.getParseString (expression, desc[2], desc[3], desc[4]));

            complex.setPre (parser);
            // Groups and child nodes are created at the same counts as in the setup tree, and the
            // recursion fills them depth-first.
            if (smart.getGroup () != null) complex.setGroup (smart.getGroup ().length);
            for (int i = 0; ((smart.getGroup () != null) && (i < smart.getGroup ().length)); i++) {
                complex.getGroup (i).setOperation (smart.getGroup (i).getDesc (1));
                complex.getGroup (i).setComplex (smart.getGroup (i).getSetup ().length);
                for (int j = 0; j < smart.getGroup (i).getSetup ().length; j++) {
                    this.setupComplexParser (smart.getGroup (i).getSetup (j),
                                             complex.getGroup (i).getComplex (j),
                                             expression,
                                             context);
                }
            }
        }
        catch (Exception e) {
            throw e;
        }
    }

    /** update the context. */
    public void updateContext (HashMap hashMap, String [] varMap, ExpressionObject []   expressionObj) {
        // varMap and expressionObj are matched by index, so expressionObj needs at least as many
        // entries as varMap; a name already present is overwritten.
        for (int i = 0; i < varMap.length; i++) {
            if (hashMap.containsKey (varMap[i])) hashMap.remove (varMap[i]);
            hashMap.put (varMap[i], expressionObj[i]);
        }
    }

    /** Process recursive operation declared as ComplexParser object.
     *
     * @param directAccess True for compressed result
     * @param complex Complex parser
     * @return Result of the last computed block
     * @exception java.lang.Exception Thrown if the computation fails
     * */
    public Object computeComplex (boolean directAccess, ComplexParser complex) throws Exception {
        Object obj = (Object) null;
        try {
            // The node's own statements run first, and their result is returned when the node has
            // no groups or only STANDARD_OPERATION groups.
            obj	= complex.getPre ().compute ();
            ComplexParser.GroupParser [] group = complex.getGroup ();
            // Each block's result replaces obj, so the value returned is that of the last block,
            // which is its after-slot.
            for (int i = 0; ((group != null) && (i < group.length)); i++) {
                ComplexParser [] subComplex	= group[i].getComplex ();
                switch (group[i].getOperation ()) {
                case FOR_OPERATION:
                    obj = this.computeForLoop (directAccess, complex, subComplex);
                    break;
                case IF_OPERATION:
                    obj = this.computeIfBlock (directAccess, complex, subComplex);
                    break;
                case WHILE_OPERATION:
                    obj = this.computeWhileLoop (directAccess, complex, subComplex);
                    break;
                case TRY_OPERATION:
                    obj = this.computeTryCatch (directAccess, complex, subComplex);
                    break;
                default:
                    break;
                }
            }
        }
        catch (Exception e) {
            throw e;
        }
        return obj;
    }

    /** Process for loop operation declared as ComplexParser object.
     *
     * @param directAccess True for compressed result
     * @param complex Complex parser
     * @param subComplex Sub-Complex parser
     * @return Result of the block following the loop
     * @exception java.lang.Exception Thrown if the computation fails or the iteration limit is reached
     * */
    private Object computeForLoop (boolean directAccess, ComplexParser complex, ComplexParser [] subComplex) throws Exception {
        try {
            // Init runs once, then the loop runs body (slot 3) before step (slot 2), and the
            // condition (slot 1) is rechecked after each pass.
            this.computeComplex (directAccess, subComplex[0]);
            boolean loop            = true;
            int nIterations         = 0;
            // The limit is 2^24 = 16,777,216 passes with directAccess, else 2^20 = 1,048,576.
            // Reaching it ends the loop without checking the condition again and throws.
            int nIterLimit          = (directAccess) ? ((int) Math.pow (2., 24.)) : ((int) Math.pow (2., 20.));
            loop                    = this.isTrue (directAccess, subComplex[1]);
            while (loop) {
                this.computeComplex (directAccess, subComplex[3]);
                this.computeComplex (directAccess, subComplex[2]);
                nIterations++;
                loop            = ((nIterations < nIterLimit) && (this.isTrue (directAccess, subComplex[1])));
                // Without directAccess, the thread sleeps 10 ms after every 2000 passes, and an
                // interrupt during that sleep is ignored.
                if ((! directAccess) && (nIterations % 2000 == 0)) {
                    try {
                        Thread.sleep (10);
                    }
                    catch (Exception thrown) {
                    }
                }
            }
            if (nIterations >= nIterLimit) throw new Exception ("Infinite For Loop Detected : nIterations exceeds " + nIterLimit);
            // The after-slot runs only once the loop ends normally.
            return this.computeComplex (directAccess, subComplex[4]);
        }
        catch (Exception e) {
            throw e;
        }
    }

    /** Process if block operation declared as ComplexParser object.
     *
     * @param directAccess True for compressed result
     * @param complex Complex parser
     * @param subComplex Sub-Complex parser
     * @return Result of the block following the if block
     * @exception java.lang.Exception Thrown if the computation fails
     * */
    private Object computeIfBlock (boolean directAccess, ComplexParser complex, ComplexParser [] subComplex) throws Exception {
        try {
            // There is no else slot: a false condition skips the body, and the after-slot runs in
            // both cases.
            if (this.isTrue (directAccess, subComplex[0])) this.computeComplex (directAccess, subComplex[1]);
            // The cast requires the after-slot to yield an ExpressionObject, otherwise a
            // ClassCastException follows.
            return (ExpressionObject) this.computeComplex (directAccess, subComplex[2]);
        }
        catch (Exception e) {
            throw e;
        }
    }

    /** Process while loop operation declared as ComplexParser object.
     *
     * @param directAccess True for compressed result
     * @param complex Complex parser
     * @param subComplex Sub-Complex parser
     * @return Result of the block following the loop
     * @exception java.lang.Exception Thrown if the computation fails or the iteration limit is reached
     * */
    private Object computeWhileLoop (boolean directAccess, ComplexParser complex, ComplexParser [] subComplex) throws Exception {
        try {
            boolean loop            = true;
            int nIterations         = 0;
            // Same limits and pacing as computeForLoop; the condition is slot 0 and the body slot
            // 1.
            int nIterLimit          = (directAccess) ? ((int) Math.pow (2., 24.)) : ((int) Math.pow (2., 20.));
            loop                    = this.isTrue (directAccess, subComplex[0]);
            while (loop) {
                this.computeComplex (directAccess, subComplex[1]);
                nIterations++;
                loop            = ((nIterations < nIterLimit) && (this.isTrue (directAccess, subComplex[0])));
                if ((! directAccess) && (nIterations % 2000 == 0)) {
                    try {
                        Thread.sleep (10);
                    }
                    catch (Exception thrown) {
                    }
                }
            }
            if (nIterations >= nIterLimit) throw new Exception ("Infinite While Loop Detected : nIterations exceeds " + nIterLimit);
            return this.computeComplex (directAccess, subComplex[2]);
        }
        catch (Exception e) {
            throw e;
        }
    }

    /** Process try-catch operation declared as ComplexParser object.
     *
     * @param directAccess True for compressed result
     * @param complex Complex parser
     * @param subComplex Sub-Complex parser
     * @return Result of the block following the try-catch
     * @exception java.lang.Exception Thrown if the catch or the following block fails
     * */
    private Object computeTryCatch (boolean directAccess, ComplexParser complex, ComplexParser [] subComplex) throws Exception {
        try {
            try {
                // Any Exception from the try slot is swallowed and the catch slot runs; an
                // exception from the catch slot propagates.
                this.computeComplex (directAccess, subComplex[0]);
            }
            catch (Exception e) {
                this.computeComplex (directAccess, subComplex[1]);
            }
            return this.computeComplex (directAccess, subComplex[2]);
        }
        catch (Exception e) {
            throw e;
        }
    }

    private boolean isTrue (boolean directAccess, ComplexParser complex) throws Exception {
        try {
            boolean iter                = true;
            // The condition must compute to an ExpressionObject. It counts as true only if every
            // value is non-zero, so [1, 0] is false, and an empty result counts as true.
            double [] res               = ((ExpressionObject) (this.computeComplex (directAccess, complex))).compressObject ();
            for (int i = 0; ((iter) && (i < res.length)); i++) {
                iter        = ((res[i]) != 0.0);
            }
            return iter;
        }
        catch (Exception e) {
            throw e;
        }
    }

    /** delete complex parsing
     */
    public void delete () {
        // Frees the parsers of the current tree; the complex field itself stays set.
        this.delete (this.complex);
    }

    /**
     * Depth-first: the node's own parser is deleted before its child nodes.
     */
    public void delete (ComplexParser complex) {
        if (complex == null) return;
        DefaultExpressionParser parser  = complex.getPre ();
        ComplexParser.GroupParser [] group = complex.getGroup ();
        if (parser != null) parser.delete ();
        for (int i = 0; ((group != null) && (i < group.length)); i++) {
            ComplexParser [] complex0	= group[i].getComplex ();
            for (int j = 0; (complex0 != null && j < complex0.length); j++) {
                this.delete (complex0[j]);
            }
        }
    }

    /** Test the routine
     * */
    public static void main (String [] args) {

        class MyObject extends DefaultMatrixExpressionObject {
            public MyObject () {
                super ();
            }
            public MyObject (int [] dim, double [] carray) {
                super (dim, carray);
            }
            String name = "Module";
        }
// variable 1
        String []                   varMap = new String[] {"ii", "jj", "z"};
// expressions
        String []                   expression = new String[] {
            "xx = [This_is_an_example_string_is_be_parsed]",
            "#include java.lang",
            "#include java.util",
            "yy = [2]",
            "aa = 1",
            "#for ii = 0; ii <= 4; ii = ii + 1;",
            "#try",
            "aa = ( aa + ( 1 / aa )  )",
            "#catch",
            "aa = 3",
            "#end",
            "#end",
            "y = aa"};
// variable 2
        int [ ] dim             = new int [] {1,1};
        // These three 1x1 values bind by position to ii, jj and z in varMap.
        double [] carray1       = new double [] {1};
        double [] carray2       = new double [] {2.3};
        double [] carray3       = new double [] {-1};
        DefaultMatrixExpressionObject [] exprObj	= new DefaultMatrixExpressionObject [3];
        exprObj[0]      	= new DefaultMatrixExpressionObject (dim, carray1);
        exprObj[1]      	= new DefaultMatrixExpressionObject (dim, carray2);
        exprObj[2]      	= new DefaultMatrixExpressionObject (dim, carray3);
        ComplexExpressionParser expr = new ComplexExpressionParser ();
        try {
            DefaultMatrixExpressionObject obj        = (DefaultMatrixExpressionObject) expr.parseExpression (false, expression, varMap, exprObj, null);
            double [] res       = obj.compressObject ();
            for (int i = 0; i < res.length; i++) {
                System.out.println (res[i]);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            System.out.println (e);
        }
    }
}
