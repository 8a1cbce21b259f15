/*
 * Simulates a tree of nested ambients step by step and reports whether an optional LTL formula
 * failed. exec repeatedly has calAllExecutable fill the shared static procList with a ProcHead for
 * each process head that isExecutable accepts. It then fires the entries one by one through
 * transition1 and reruns execCongruence after each, so heads of type Enum.replication, Enum.let
 * and Enum.restriction unfold at once. selection first narrows Enum.iffi heads to one branch, and
 * transition1 edits process Vectors, moves ambients between childAmb lists, binds names through
 * Env and logs message edges in GraphDot. Step numbers, counters, Enum.RULE and the random source
 * are static and shared by every Ambient.
 */
import java.util.Random;
import java.util.Vector;

/**
 * An ambient is one node of the ambient tree. Its body holds three lists. process holds Vectors
 * whose element 0 is a Capability, childAmb holds child ambients, and abs holds abstractions.
 * transition1 fires at most one capability per call and edits these lists in place. parent
 * links upward. When parent is null, every case that needs a parent or sibling returns 0.
 */
class Ambient
{
    /**
     * Key into env, not the text that is shown. Comparisons and output use env.lookUp(name), and
     * two ambients are taken as the same name only when that string and env.lookUpmem(name) both
     * match, so equal text in different memory cells counts as different.
     */
    String name;
    /**
     * Label key, also resolved through env. An Enum.stop step in the enclosing ambient removes
     * this ambient when the looked-up label equals the looked-up stop name. display prints it in
     * front of the ambient when it is set.
     */
    String labelName;
    /**
     * Contents of the ambient. transition1, selection and the congruence code mutate these lists
     * in place rather than building new ones, so any reference held to one of them sees every
     * step.
     */
    Body body;
    /**
     * Environment that resolves name and labelName. The capabilities inside the body carry their
     * own env, and the matching code always looks a capability's names up through that
     * capability's env.
     */
    Env env;
    /**
     * Lock held by reference: copy gives the copy this very object, and setLock hands one object
     * to the whole body, so clearing the flag in one place is seen by all holders.
     */
    Lock		       locked;
    /**
     * Identifier built once by the String constructor from the raw name and serialAmb. copy keeps
     * it, so a copy and its source share the same procId.
     */
    String       procId;
    /**
     * Number printed in front of each shown step. exec resets it to 0 and raises it for every
     * reduction and every displayed congruence; the loops in exec and execCongruence stop once it
     * reaches length.
     */
    static int   lineNb = 0;
    /**
     * Prefix printed before each step number.
     */
    static String SPACE = " ";
    /**
     * Count of steps whose transition1 status was 1, from exec and from execCongruence, whether or
     * not they were printed. exec resets it at the start of a run.
     */
    static int nbCongruence = 0;
    /**
     * Count of steps with status 0 in exec. exec resets it at the start of a run.
     */
    static int nbReduction = 0;
    /**
     * Rule text of the most recent reduction. exec clears it before the run; congruence steps
     * leave it unchanged.
     */
    static String Trace = "";
    static boolean  ltlViolation = false;

    // enclosing ambient
    Ambient parent;

    /**
     * Declarations printed by display at the root. Each element that is a Definition or a ContExp
     * is printed between BEGIN_DECLS and END_DECLS; any other element only adds a blank line.
     */
    static Vector definition;
    /**
     * Names searched by existGlobal with an exact string match.
     */
    static Vector globalNames    = new Vector();
    /**
     * Top of the tree. Every condition in this class is evaluated as cond.evalExp(ROOT, cap), and
     * execCongruence prints the whole tree from here even when it runs inside a child.
     */
    static Ambient ROOT;
    static int nb_arg = 0;
    static String fileName = "ccaSPIN.h";
    static String graphName = "ccaSPIN.dot";

    /**
     * When true, congruence steps are printed and numbered; when false they are only counted.
     */
    static boolean  displayCong = false;
    /**
     * When true, the whole tree is printed after each numbered step.
     */
    static boolean  displayCode = false;
    /**
     * When true, exec fires the first entry of procList; when false and more than one entry is
     * waiting, it picks one at random.
     */
    static boolean  interleaving = true;

    /**
     * One random source for exec's pick, selection's branch choice and the choice among
     * if-branches that can communicate in transition1.
     */
    static Random selectProc = new Random();

    /**
     * Optional formula. When it is null, exec never stops early for it and returns false.
     */
    static ContExp ltlExp;

    /**
     * Leaves every field unset; copy uses it and then assigns each field itself.
     */
    Ambient() {}

    /**
     * Builds procId from the raw name and the static serialAmb, then advances the counter. For v =
     * "a" with serialAmb at 3, procId becomes "a_amb_3" and serialAmb becomes 4. env, body and
     * parent are left for the caller to set.
     */
    Ambient(String v)
    {
        name = v;
        procId = name+"_amb_"+serialAmb;
        serialAmb++;
    }


    //===================================================================
    // make a copy of a code
    //===================================================================
    Ambient copy(Ambient p, Env env1)
    {
        // Copies this ambient under parent p with env1 as its environment. Name, label, lock and
        // procId are assigned by reference, so the copy shares the Lock object with the source.
        // Only the body is rebuilt, through body.copy, which receives the new ambient and env1.
        Ambient amb    = new Ambient();

        amb.name     = name;
        amb.env      = env1;
        amb.labelName= labelName;
        amb.locked   = locked;
        amb.parent   = p;
        amb.procId   = procId;

        amb.body     = body.copy(amb, env1);

        return amb;
    }

    //==================================================================
    // calculate the number of ambient in the process
    //==================================================================
    int nbAmbient()
    {
        // Counts every ambient below this one at all depths; this ambient itself is not counted.
        int sum = 0;
        // An ambient with no child list counts as 0.
        if (body.childAmb == null) return 0;
        sum = body.childAmb.size();

        // Each child adds its own descendant count. Example: children a and b, with a holding one
        // ambient c: sum starts at 2, a adds 1 and b adds 0, so the result is 3.
        for (int i=0; i<body.childAmb.size(); i++)
        {
            Ambient amb  = (Ambient) body.childAmb.elementAt(i);
            sum = sum + amb.nbAmbient();
        }

        return (sum);
    }

    //==================================================================
    // test if a name is a global variable
    //==================================================================
    boolean existGlobal(String v) {
        // A null list means no globals, so the answer is false.
        if (globalNames == null) return false;

        // Linear scan with exact, case-sensitive string equality; the first hit returns true.
        for (int i=0; i<globalNames.size(); i++) {
            String str = (String) globalNames.elementAt(i);
            if (v.compareTo(str) == 0) return true;
        }

        return false;
    }

    //==================================================================
    // set lock
    //==================================================================
    void setLock(Lock lock) {
        // Sets this ambient's lock and then passes the same Lock object into the body, so
        // everything reached by body.setLock shares one flag.
        locked = lock;
        body.setLock(lock);
    }

    //===================================================================
    // Display a process
    //===================================================================
    void display(int nb)
    {
        // cleanUp runs before the three sizes are read, so the layout below is decided on the
        // tidied lists.
        body.cleanUp();

        // Null lists count as 0 for the layout decision.
        int nbAmb = (body.childAmb == null) ? 0 : body.childAmb.size();
        int nbAbs = (body.abs == null) ? 0 : body.abs.size();
        int nbProc = (body.process == null) ? 0 : body.process.size();

        // Non-root ambients print indentation, an optional label and their looked-up name with an
        // opening bracket; the root prints no name of its own.
        if (parent != null)
        {
            System.out.print(Enum.space(nb));

            if (labelName != null)
                System.out.print("label "+env.lookUp(labelName)+": " );

            // More than one process, or any child ambient or abstraction, gets a multi-line
            // layout; a single process alone stays on one line. Example: one process and no
            // children prints name[ ... ] on a single line.
            if (nbProc > 1 || nbAmb+nbAbs > 0)
                System.out.println(env.lookUp(name)+"[ ");
            else
                System.out.print(env.lookUp(name)+"[ ");
        }
        else // parent == null -- root
        {
            // The root prints the declaration block once, before its body.
            System.out.print(" \n");
            if (definition != null)
            {
                System.out.print(" BEGIN_DECLS\n\n");
                for (int i=0; i<definition.size(); i++)
                {
                    if (definition.elementAt(i) instanceof Definition)
                    {
                        Definition l = (Definition) definition.elementAt(i);
                        l.display(nb+1);
                    }

                    if (definition.elementAt(i) instanceof ContExp)
                    {
                        ContExp ltl = (ContExp) definition.elementAt(i);
                        ltl.display();
                    }
                    System.out.print(" \n");
                }
                System.out.print("\n END_DECLS\n");
            }
            System.out.print(" \n");
        }


        // Same layout rule as for the opening bracket: the multi-line form indents the body one
        // level deeper and closes the bracket on its own line, while the inline form closes it
        // after a space.
        if (nbProc > 1 || nbAmb+nbAbs > 0)
        {
            body.display(nb+1, true);
            if (parent != null) System.out.print("\n"+Enum.space(nb)+"]");
        }
        else
        {
            body.display(0, true);
            if (parent != null) System.out.print(" ]");
        }

        // Only the root ends with blank lines, so nested calls do not add them.
        if (parent == null) System.out.print(" \n\n");
    }
    //===================================================================
    // Execute a process
    //===================================================================
    static Vector procList;  //capabilities that are currently executable
    /**
     * Upper bound on lineNb. exec's loops and execCongruence stop once lineNb reaches it, which
     * caps how many numbered steps one run prints.
     */
    static int length = 2147483640;
    /**
     * Runs the whole simulation from this ambient, normally the root, and returns true when the
     * formula stopped holding. Each outer pass collects the executable heads and then fires them;
     * a pass that finds nothing ends the run.
     */
    boolean exec()
    {
        // procList is static and can still hold entries when an earlier run ended on the formula,
        // so it is cleared before anything is collected.
        procList.removeAllElements();
        lineNb = 0;
        nbCongruence = 0;
        nbReduction = 0;
        // Passed to evalExpLTL and finaliseLTL, which take a Capability argument.
        Capability cap = new Capability(); // dummy capability for LTL evaluation

        Trace = "";
        // Structural steps are applied before the first formula check, so the formula first sees
        // the unfolded start state.
        execCongruence();
        // resetExp runs once per run, before the first evaluation.
        if (ltlExp != null)
            ltlExp.resetExp();

        // isOut is true when the formula evaluates to false; without a formula it stays false.
        boolean isOut = ltlExp != null ? !ltlExp.evalExpLTL(this, cap) : false;
        // Each outer pass starts with an empty procList, because the inner loop either removes
        // every entry or leaves the run through isOut or the lineNb bound.
        while (!isOut && lineNb<length)
        {
            boolean isContinue = false;

            // Rebuilds the list from the current tree in pre-order: this ambient's heads first,
            // then each child's subtree.
            calAllExecutable();
            // isContinue records whether this pass found work; without it the run ends at the
            // check after the inner loop.
            if (procList.size() > 0)
                    isContinue = true;

            // Fires the collected entries one after another. A step can change what later entries
            // see; an entry that then finds nothing to do gets status 2 and is dropped.
            while (procList.size() > 0 && lineNb<length)
            {
                // pick the next process: the first one, or a random one without interleaving
                int selectIndex = 0;
                if (!interleaving && procList.size()>1)
                    selectIndex = selectProc.nextInt(procList.size());
                // The entry holds the ambient and the very process Vector, so firing edits that
                // process in place.
                ProcHead p = (ProcHead) procList.elementAt(selectIndex);
                // Resolves an Enum.iffi head into one branch before firing; other heads pass
                // unchanged.
                selection(p);

                // Status 0 is a reduction, 1 a congruence step, and 2 means nothing fired.
                int status = p.amb.transition1(p.process);

                // Nothing fired: the entry is dropped and structural steps rerun, but no line is
                // printed and the formula is not checked.
                if (status >=2 )
                {
                    procList.remove(selectIndex);
                    execCongruence();
                    continue;
                }

                // Reductions are always numbered and printed. Example: with lineNb at 5 the line
                // reads " 5. --->  { rule }" and lineNb becomes 6.
                if (status == 0)
                {
                    Trace = Enum.RULE;
                    nbReduction++;
                    System.out.print(SPACE+lineNb+". --->  { "+Enum.RULE+" }\n");
                    lineNb++;
                    if (displayCode)
                        display(0);
                }
                else
                {
                    // Status 1 is counted as a congruence; it takes a number only when displayCong
                    // is set, so hidden congruence steps leave lineNb unchanged.
                    nbCongruence++;
                    if (displayCong) {
                        System.out.print(SPACE+lineNb+". <--->  { "+Enum.RULE+" }\n");
                        lineNb++;
                        if (displayCode)
                            display(0);
                    }
                }

                // The formula is checked after every step that fired, congruence or reduction.
                isOut = ltlExp != null ? !ltlExp.evalExpLTL(this, cap) : false;
                // Leaving here skips the removal below; the outer loop then ends because isOut is
                // true.
                if (isOut) break;

                // Each entry is used at most once per pass, and structural steps are redone before
                // the next entry.
                procList.remove(selectIndex);
                execCongruence();
            }
            if (!isContinue)
               break;
        } // end while

        // True when the formula failed during the run; otherwise finaliseLTL judges the final
        // state, and a false result from it also gives true. Without a formula the result is
        // false.
        return (isOut || (ltlExp != null ? !ltlExp.finaliseLTL(this, cap) : false));
    }

    //===================================================================
    // for a capability of type 23, pick one executable branch of
    // block1 at random, otherwise fall back to block2
    //===================================================================
    void selection(ProcHead p)
    {
        // Works on the process and ambient of one procList entry; only Enum.iffi heads are
        // changed.
        Vector proc = p.process;
        Ambient amb = p.amb;
        // Missing or empty entries are left alone.
        if (proc != null && amb != null && proc.size() > 0)
        {
            Capability cap = (Capability) proc.elementAt(0);
            if (cap.capType == Enum.iffi)
            {
                Vector candidates = new Vector();
                // Position of the process inside its ambient. The process must be in
                // amb.body.process, since the swaps below write at this index.
                int index = amb.body.process.indexOf(proc);
                for (int i=0; i<cap.block1.process.size(); i++)
                {
                    // Each non-empty branch is tried in place of the whole process, so
                    // isExecutable sees the branch head where the if head was.
                    Vector branch = (Vector) cap.block1.process.elementAt(i);
                    if (branch.size() > 0)
                    {
                        // test the branch in place of the whole process
                        amb.body.process.setElementAt(branch, index);
                        Capability first = (Capability) branch.elementAt(0);
                        // The branch head carries the if's label only while it is tested, so
                        // checks that read labels in this list see the if's label; the branch's
                        // own label is put back after the test.
                        String oldLabel = first.labelName;
                        if (cap.labelName != null)
                            first.labelName = cap.labelName;
                        // A branch qualifies when its head can fire here and its own condition, if
                        // any, holds against ROOT.
                        if (amb.isExecutable(branch) == 1
                                && (first.cond == null || first.cond.evalExp(ROOT, first)))
                            candidates.addElement(branch);
                        first.labelName = oldLabel;
                    }
                }
                // The original process goes back before anything is chosen, so the list looks as
                // it did on entry.
                amb.body.process.setElementAt(proc, index);
                // With a continuation, the else part is one sequence and is put in front of it.
                if (candidates.size() == 0 && proc.size() > 1 && cap.block2 != null
                        && cap.block2.process.size() > 0)
                    candidates.addElement(cap.block2.process.elementAt(0));

                // One candidate is used directly; with several, nextInt picks among them, for
                // instance nextInt(2) gives 0 or 1.
                if (candidates.size() > 0)
                {
                    int choice = 0;
                    if (candidates.size() > 1)
                        choice = selectProc.nextInt(candidates.size());
                    // The if head is replaced by the chosen branch's capabilities, inserted by
                    // reference in their own order: for [if, c] and branch [s, t] the process
                    // becomes [s, t, c]. The branch Vector itself stays in block1.
                    proc.removeElementAt(0);
                    proc.addAll(0, (Vector) candidates.elementAt(choice));
                    // Resolving the if counts as using its capability, so its lock flag is
                    // cleared.
                    if (cap.locked != null)
                        cap.locked.val = false;
                    // The if's label passes to the new head, so a labelled stop can still reach
                    // this process.
                    if (cap.labelName != null && proc.size() > 0)
                        ((Capability) proc.elementAt(0)).labelName = cap.labelName;
                }
                else if (cap.block2 != null && (cap.block2.process.size() > 0
                        || cap.block2.childAmb.size() > 0 || cap.block2.abs.size() > 0))
                {
                    cap.capType = Enum.block;
                    cap.block1 = cap.block2;
                    cap.block2 = new Body();
                }
            }
        }
    }

    //===================================================================
    // execute the congruence steps of this ambient and its children
    //===================================================================
    void execCongruence()
    {
        // Tidies the process list first, then applies every structural head of this ambient before
        // recursing into the children.
        body.cleanUp();
        // The size is reread on each pass, so entries added to body.process while the loop runs
        // are visited too; the lineNb bound stops it the same way as in exec.
        for (int i=0; i<body.process.size() && lineNb<length; i++)
        {
            Vector proc = (Vector) body.process.elementAt(i);
            if (proc.size() > 0)
            {
                Capability cap = (Capability) proc.elementAt(0);
                // Reads as (unlocked replication) or let or restriction. A replication head must
                // carry a non-null lock, since locked.val is read directly.
                if (cap.capType == Enum.replication && !cap.locked.val || cap.capType == Enum.let
                        || cap.capType == Enum.restriction)
                {
                    // Status 2 covers a false condition or a locked replication; those heads are
                    // left for later passes.
                    if (transition1(proc) >= 2)
                        continue;
                    // Counted like exec's status 1; the number and the printout appear only with
                    // displayCong.
                    nbCongruence++;
                    if (displayCong) {
                        System.out.print(SPACE+lineNb+". <--->  { "+Enum.RULE+" }\n");
                        lineNb++;
                        // the whole state, also when this is a child ambient
                        if (displayCode)
                            ROOT.display(0);
                    }
                }
            }
        }
        // Children are handled after this ambient's own heads, depth first.
        for (int i=0; i<body.childAmb.size(); i++)
        {
            Ambient amb = (Ambient) body.childAmb.elementAt(i);
            amb.execCongruence();
        }
    }

    //===================================================================
    // collect the executable processes of this ambient and its children
    //===================================================================
    void calAllExecutable()
    {
        // Pre-order walk: this ambient's entries are appended first, then each child's subtree, so
        // with interleaving on, the outer heads fire first.
        calExecutable();
        for (int i=0; i<body.childAmb.size(); i++)
        {
            Ambient amb = (Ambient) body.childAmb.elementAt(i);
            amb.calAllExecutable();
        }
    }

    /**
     * Static counters; of these, only serialAmb is used in this class, by the String constructor.
     */
    static int serialAmb = 0;
    static int serialProc = 0;
    static int serialAbs = 0;
    static int serialLet = 0;
    static int serialNew = 0;
    static int serialRep = 0;
    static int serialFind = 0;
    static int serialNext = 0;
    static int serialSwhere = 0;
    static int serialAmb_ce = 0;


    //checks if the first capability in the process can be exectuted
    int isExecutable(Vector p) {

        // Returns 1 when the first capability of p can fire in this ambient right now and 0
        // otherwise. Apart from cleanUp and temporary entries that are removed again, it leaves
        // the tree as it was. It sets Enum.RULE for many cases, and it ends the program for
        // abstraction calls that cannot take a continuation.
        int i, j, k;

        // cleanUp first, so the scans below see the tidied lists.
        body.cleanUp();

        // p must be non-empty, since its head is read without a size check.
        Capability cap1 = (Capability)p.elementAt(0);

        switch(cap1.capType) {

            // A restriction head can always fire.
            case Enum.restriction:

                return 1;

            case Enum.absUpLoc:

                // Empty rule prefix; transition1 writes the full call text if the call fires.
                Enum.RULE = "";

                // The parent must be the ambient named by loc: its looked-up name must equal the
                // looked-up loc and both memory cells must compare equal. The root has no parent,
                // so this case returns 0 there.
                if (parent!=null && parent.env.lookUp(parent.name).compareTo       //there must be a parent amb
                   (cap1.env.lookUp(cap1.loc))==0 && parent.env.lookUpmem
                   (parent.name)==cap1.env.lookUpmem(cap1.loc)) {              

                    // Searches the parent's abstractions for one whose name matches the call in
                    // string and memory cell.
                    for(i=0; i<parent.body.abs.size(); i++){

                        Abstraction absChild =(Abstraction)parent.body.abs.elementAt(i);

                        if (absChild.env.lookUp(absChild.name).compareTo(cap1.env.lookUp(cap1.name))==0 &&
                            absChild.env.lookUpmem(absChild.name)==cap1.env.lookUpmem(cap1.name)){
                            //name of capability mactches with name of abstraction

                            if (p.size() > 1 && absChild.body.process.size() +             
                                absChild.body.childAmb.size() + 
                                absChild.body.abs.size() > 1){

                                // First exit: the call has a continuation (p holds more than the
                                // head) while the abstraction's body has more than one part in
                                // total. Example: one process and one child ambient sum to 2, so
                                // the program stops.
                                System.out.print("\nERROR: a call to the prcess abstraction  " + 
                                cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                                "This process abstraction contains parallel components or an ambient.\n");

                                System.exit(1);
                            }

                            else if (p.size() > 1 && absChild.body.process.size() == 1 &&
                                ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                elementAt(0)).capType == Enum.block && 
                                (((Capability)((Vector)absChild.body.process.elementAt(0)).
                                elementAt(0)).block1.process.size() + 
                                ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                elementAt(0)).block1.childAmb.size() + 
                                ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                elementAt(0)).block1.abs.size()) > 1) {
                                 
                                // Second exit: with a continuation, a body made of one process
                                // headed by an Enum.block that itself holds more than one part is
                                // refused the same way.
                                System.out.print("\nERROR: a call to the prcess abstraction  " + 
                                cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                                "This process abstraction contains parallel components or an ambient.\n");

                                System.exit(1);
                            }

                            else if (cap1.param.size() == absChild.param.size())
                                return 1;
                        }
                   }
                }               
                // Reached when no parent matched or no abstraction of that name had the same
                // number of parameters; a name match with a different count keeps the search
                // going.
                break;
            case Enum.absDownLoc:

                // Same pattern as the parent form, but the abstraction must belong to a child
                // named by loc.
                Enum.RULE = "";

                // Children are tried in list order; the first match with equal parameter counts
                // returns 1.
                for(i=0; i<body.childAmb.size(); i++) {

                    Ambient ambChild = (Ambient)body.childAmb.elementAt(i);

                    // The child's looked-up name and memory cell must both match the call's loc.
                    if (ambChild.env.lookUp(ambChild.name).compareTo(cap1.env.lookUp(cap1.loc))==0 &&
                        ambChild.env.lookUpmem(ambChild.name)==cap1.env.lookUpmem(cap1.loc)) {

                        for(j=0; j<ambChild.body.abs.size(); j++){

                            Abstraction absChild =(Abstraction)ambChild.body.abs.elementAt(j);

                            if ( absChild.env.lookUp(absChild.name).compareTo(cap1.env.lookUp(cap1.name))==0 &&
                                 absChild.env.lookUpmem(absChild.name)==cap1.env.lookUpmem(cap1.name)) {

                                // Same two exit checks as for the parent form; they run before the
                                // parameter count is compared.
                                if (p.size() > 1 && absChild.body.process.size() + 
                                    absChild.body.childAmb.size() + 
                                    absChild.body.abs.size() > 1) {

                                        System.out.print("\nERROR: a call to the prcess abstraction  " +
                                        cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                                        "This process abstraction contains parallel components or an ambient.\n");

                                        System.exit(1);
                                }

                                else if (p.size() > 1 && absChild.body.process.size() == 1 &&
                                        ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                        elementAt(0)).capType == Enum.block &&
                                        (((Capability)((Vector)absChild.body.process.elementAt(0)).
                                        elementAt(0)).block1.process.size() + 
                                        ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                        elementAt(0)).block1.childAmb.size() +
                                        ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                        elementAt(0)).block1.abs.size()) > 1) {

                                         System.out.print("\nERROR: a call to the prcess abstraction  " + 
                                         cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                                         "This process abstraction contains parallel components or an ambient.\n");

                                        System.exit(1);
                                }

                                else if (cap1.param.size() == absChild.param.size())
                                    return 1;
                            }
                        }
                    }
                }
                // No named child with a fitting abstraction.
                break;
            case Enum.absSiblingLoc:

                // Abstraction of a sibling named by loc.
                Enum.RULE = "";

                // Siblings exist only under a parent, so the root returns 0.
                if (parent!=null) {

                    for(i=0; i<parent.body.childAmb.size(); i++) {

                        Ambient ambSibling = (Ambient)parent.body.childAmb.elementAt(i);

                        // This ambient is skipped even when its own name matches loc.
                        if (ambSibling!=this){

                            if (ambSibling.env.lookUp(ambSibling.name).compareTo
                               (cap1.env.lookUp(cap1.loc))==0&&ambSibling.env.lookUpmem
                               (ambSibling.name)==cap1.env.lookUpmem(cap1.loc)) {   

                                // Within a matching sibling, each abstraction is checked by name
                                // and memory cell.
                                for(j=0; j<ambSibling.body.abs.size(); j++){

                                    Abstraction absChild =(Abstraction)ambSibling.body.
                                                          abs.elementAt(j);

                                    if ( absChild.env.lookUp(absChild.name).compareTo
                                        (cap1.env.lookUp(cap1.name))==0 &&
                                        absChild.env.lookUpmem(absChild.name)==
                                        cap1.env.lookUpmem(cap1.name)) {

                                        if (p.size() > 1 && absChild.body.process.size() + 
                                            absChild.body.childAmb.size() + 
                                            absChild.body.abs.size() > 1) {

                                             System.out.print("\nERROR: a call to the prcess abstraction  " + 
                                             cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                                             "This process abstraction contains parallel components or an ambient.\n");

                                             System.exit(1);
                                        }

                                        else if (p.size() > 1 && absChild.body.process.size() == 1 &&
                                                ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                                elementAt(0)).capType == Enum.block  &&
                                                (((Capability)((Vector)absChild.body.process.elementAt(0)).
                                                elementAt(0)).block1.process.size() + 
                                                ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                                elementAt(0)).block1.childAmb.size() + 
                                                ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                                elementAt(0)).block1.abs.size()) > 1) {
                                
                                             System.out.print("\nERROR: a call to the prcess abstraction  " + 
                                             cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                                             "This process abstraction contains parallel components or an ambient.\n");

                                             System.exit(1);
                                        }

                                        else if (cap1.param.size() == absChild.param.size())
                                            return 1;
                                    }
                                }
                            }
                        }
                    }
                }
                // No sibling offered a fitting abstraction.
                break;
            case Enum.absUp:

                // Abstraction of the parent, whatever the parent's name is.
                Enum.RULE = "";

                // Unlike the loc form, the parent's name is not compared here.
                if (parent!=null) {

                    for(i=0; i<parent.body.abs.size(); i++){

                        Abstraction absChild =(Abstraction)parent.body.abs.elementAt(i);

                        if ( absChild.env.lookUp(absChild.name).compareTo
                             (cap1.env.lookUp(cap1.name))==0 &&
                             absChild.env.lookUpmem(absChild.name)==
                             cap1.env.lookUpmem(cap1.name)) {

                            // Same continuation checks, ending the program on a body with several
                            // parts.
                            if (p.size() > 1 && absChild.body.process.size() +
                                absChild.body.childAmb.size() + 
                                absChild.body.abs.size() > 1) {

                             System.out.print("\nERROR: a call to the prcess abstraction  " + 
                             cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                             "This process abstraction contains parallel components or an ambient.\n");

                                System.exit(1);
                            }

                            else if (p.size() > 1 && absChild.body.process.size() == 1 &&
                                    ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                    elementAt(0)).capType == Enum.block &&
                                    (((Capability)((Vector)absChild.body.process.elementAt(0)).
                                    elementAt(0)).block1.process.size() + 
                                    ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                    elementAt(0)).block1.childAmb.size() +
                                    ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                    elementAt(0)).block1.abs.size()) > 1) {

                                      System.out.print("\nERROR: a call to the prcess abstraction  " + 
                                      cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                                      "This process abstraction contains parallel components or an ambient.\n");

                                      System.exit(1);
                            }

                            else if (cap1.param.size() == absChild.param.size())
                                return 1;
                        }
                   }
                }
                // The parent has no fitting abstraction, or there is no parent.
                break;
            case Enum.absDown:

                // Abstraction of any child: children are not filtered by name.
                Enum.RULE = "";

                for(i=0; i<body.childAmb.size(); i++) {

                    Ambient ambChild = (Ambient)body.childAmb.elementAt(i);

                    // The first child in list order that holds a fitting abstraction decides the
                    // result.
                    for(j=0; j<ambChild.body.abs.size(); j++){

                        Abstraction absChild =(Abstraction)ambChild.body.abs.elementAt(j);

                        if ( absChild.env.lookUp(absChild.name).compareTo
                             (cap1.env.lookUp(cap1.name))==0 &&
                             absChild.env.lookUpmem(absChild.name)==
                             cap1.env.lookUpmem(cap1.name)) {

                            if (p.size() > 1 && absChild.body.process.size() + 
                                absChild.body.childAmb.size() + 
                                absChild.body.abs.size() > 1) {

                                System.out.print("\nERROR: a call to the prcess abstraction  " + 
                                cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                                "This process abstraction contains parallel components or an ambient.\n");
                                
                                System.exit(1);
                            }

                            else if (p.size() > 1 && absChild.body.process.size() == 1 &&
                                     ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                     elementAt(0)).capType == Enum.block &&
                                     (((Capability)((Vector)absChild.body.process.elementAt(0)).
                                     elementAt(0)).block1.process.size() + 
                                     ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                     elementAt(0)).block1.childAmb.size() +
                                     ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                     elementAt(0)).block1.abs.size()) > 1) {

                                     System.out.print("\nERROR: a call to the prcess abstraction  " + 
                                     cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                                     "This process abstraction contains parallel components or an ambient.\n");

                                     System.exit(1);
                            }

                            else if (cap1.param.size() == absChild.param.size())
                                return 1;
                        }
                    }
                }
                // No child holds a fitting abstraction.
                break;
            case Enum.absSibling:

                // Abstraction of any sibling.
                Enum.RULE = "";

                if (parent!=null) {

                    for(i=0; i<parent.body.childAmb.size(); i++) {

                        Ambient ambSibling = (Ambient)parent.body.childAmb.elementAt(i);

                        // Every sibling except this ambient is searched.
                        if (ambSibling!=this) {

                            for(j=0; j<ambSibling.body.abs.size(); j++){

                            Abstraction absChild =(Abstraction)ambSibling.body.abs.elementAt(j);

                            if ( absChild.env.lookUp(absChild.name).compareTo
                                (cap1.env.lookUp(cap1.name))==0 &&
                                absChild.env.lookUpmem(absChild.name)==
                                cap1.env.lookUpmem(cap1.name)) {

                                // A second tidy of this ambient's lists, on top of the one at the
                                // start of the method.
                                this.body.cleanUp();

                                if (p.size() > 1 && absChild.body.process.size() + 
                                    absChild.body.childAmb.size() + 
                                    absChild.body.abs.size() > 1) {

                                System.out.print("\nERROR: a call to the prcess abstraction  " + 
                                cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                                "This process abstraction contains parallel components or an ambient.\n");
                                
                                    System.exit(1);
                                }

                                else if(p.size() > 1 && absChild.body.process.size() == 1 &&
                                        ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                        elementAt(0)).capType == Enum.block &&
                                        (((Capability)((Vector)absChild.body.process.elementAt(0)).
                                        elementAt(0)).block1.process.size() + 
                                        ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                        elementAt(0)).block1.childAmb.size() +
                                        ((Capability)((Vector)absChild.body.process.elementAt(0)).
                                        elementAt(0)).block1.abs.size()) > 1) {

                                     System.out.print("\nERROR: a call to the prcess abstraction  " + 
                                     cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                                     "This process abstraction contains parallel components or an ambient.\n");

                                     System.exit(1);
                                }

                               else if (cap1.param.size() == absChild.param.size())
                                    return 1;
                              }
                           }
                       }
                   }
                }
               // No sibling holds a fitting abstraction.
               break;

               case Enum.recvUpLoc:

                    // Receive from the parent, which must be named by loc; the prefix starts the
                    // rule text.
                    Enum.RULE = "parent to child: ";

                    if (parent!=null && parent.env.lookUp(parent.name).compareTo     //there must be a parent amb
                        (cap1.env.lookUp(cap1.loc))==0 && parent.env.lookUpmem
                        (parent.name)==cap1.env.lookUpmem(cap1.loc)) {
                
                        // Scans the parent's process heads for a sender aimed down at this
                        // ambient.
                        for (i=0; i<parent.body.process.size(); i++){      //from parent
                    
                            Vector parentProc = (Vector)parent.body.process.elementAt(i);

                            if (parentProc.size()>0){
                        
                                Capability pfc = (Capability)parentProc.elementAt(0);

                                // A partner is an Enum.sendDown head, or an Enum.sendDownLoc head
                                // whose loc names this ambient. This ambient's name is looked up
                                // through the receiving capability's env, not through this.env.
                                if ( pfc.capType == Enum.sendDown ||

                                   (pfc.capType == Enum.sendDownLoc &&
                                    cap1.env.lookUp(name).compareTo(pfc.env.lookUp(pfc.loc))==0
                                    && cap1.env.lookUpmem(name)==pfc.env.lookUpmem(pfc.loc))) {
                            
                                    // The sender must send as many values as are received, and its
                                    // own condition must hold.
                                    if (cap1.param.size() == pfc.param.size() && (pfc.cond == null || pfc.cond.evalExp(ROOT, pfc)==true))
                                        return 1;
                                }

                                else if (pfc.capType == Enum.iffi) {

                                    // An Enum.iffi head in the parent offers each non-empty branch
                                    // as a possible sender.
                                    for(j=0; j<pfc.block1.process.size(); j++){

                                        Vector processIf = (Vector)pfc.block1.process.elementAt(j);

                                        if(processIf.size() >0){
                                
                                           Capability pfcIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                           // The branch head is tested with the same partner rule
                                           // as a direct sender.
                                           if ( pfcIf.capType == Enum.sendDown ||

                                              (pfcIf.capType == Enum.sendDownLoc &&
                                               cap1.env.lookUp(name).compareTo(pfcIf.env.lookUp(pfcIf.loc))==0
                                               && cap1.env.lookUpmem(name)==pfcIf.env.lookUpmem(pfcIf.loc))) {
                                              
                                               // The branch is appended to the parent's process
                                               // list only while its condition is evaluated, and it
                                               // is taken out again on both the success and the
                                               // failure path.
                                               parent.body.process.addElement(processIf);
                                    
                                               if (cap1.param.size() == pfcIf.param.size() && (pfcIf.cond == null || pfcIf.cond.evalExp(ROOT, pfcIf)==true)){
                                                   parent.body.process.removeElement(processIf);
                                                   return 1;
                                               }

                                               parent.body.process.removeElement(processIf);
                                           }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // No sender in the parent fits.
                    break;

              case Enum.recvDownLoc:

                    // Receive from a child named by loc; the child's senders must be Enum.sendUp,
                    // or Enum.sendUpLoc naming this ambient.
                    Enum.RULE = "child to parent: ";

                    // Each child whose name and memory cell match loc is searched, not only the
                    // first one.
                    for (i=0; i<body.childAmb.size(); i++){

                        Ambient c = (Ambient)body.childAmb.elementAt(i);        //on child amb

                        if (c.env.lookUp(c.name).compareTo
                            (cap1.env.lookUp(cap1.loc))==0 && c.env.lookUpmem
                            (c.name)==cap1.env.lookUpmem(cap1.loc)) {
                
                            for (j=0; j<c.body.process.size(); j++){      //from child

                                Vector childProc = (Vector)c.body.process.elementAt(j);

                                if (childProc.size()>0){
                        
                                    Capability cfc = (Capability)childProc.elementAt(0);

                                    // Same partner rule as the parent form, in the upward
                                    // direction.
                                    if ( cfc.capType == Enum.sendUp ||
                                        (cfc.capType == Enum.sendUpLoc &&
                                        cap1.env.lookUp(name).compareTo(cfc.env.lookUp(cfc.loc))==0
                                        && cap1.env.lookUpmem(name)==cfc.env.lookUpmem(cfc.loc))) {
                            
                                        // Parameter counts must match and the sender's condition
                                        // must hold.
                                        if (cap1.param.size() == cfc.param.size() && (cfc.cond == null || cfc.cond.evalExp(ROOT, cfc)==true))
                                            return 1;
                                    }
              
                                    else if (cfc.capType == Enum.iffi) {

                                        // Branches of an if head in the child are checked the same
                                        // way, each briefly placed in the child's process list.
                                        for(k=0; k<cfc.block1.process.size(); k++){

                                            Vector processIf = (Vector)cfc.block1.process.elementAt(k);

                                            if(processIf.size()>0){
                                
                                                Capability cfcIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                                if (cfcIf.capType == Enum.sendUp ||

                                                   (cfcIf.capType == Enum.sendUpLoc &&
                                                   cap1.env.lookUp(name).compareTo(cfcIf.env.lookUp(cfcIf.loc))==0
                                                   && cap1.env.lookUpmem(name)==cfcIf.env.lookUpmem(cfcIf.loc))) {
                                              
                                                   c.body.process.addElement(processIf);
                                    
                                                   if (cap1.param.size() == cfcIf.param.size() && (cfcIf.cond == null || cfcIf.cond.evalExp(ROOT, cfcIf)==true)){
                                                       c.body.process.removeElement(processIf);
                                                       return 1;
                                                   }
                                           
                                                   c.body.process.removeElement(processIf);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // No child offered a sender.
                    break;
               case Enum.recvSiblingLoc:

                    // Receive from a sibling named by loc; its senders must be Enum.sendSibling,
                    // or Enum.sendSiblingLoc naming this ambient.
                    Enum.RULE = "sibling to sibling: ";

                    // Without a parent there are no siblings, and the case returns 0.
                    if (parent!=null) {

                        for (i=0; i<parent.body.childAmb.size(); i++) {
                 
                            Ambient sib = (Ambient)parent.body.childAmb.elementAt(i);//sibling amb

                            // This ambient never pairs with itself through the sibling rule.
                            if (sib != this) {

                               if (sib.env.lookUp(sib.name).compareTo
                                   (cap1.env.lookUp(cap1.loc))==0 && sib.env.lookUpmem
                                   (sib.name)==cap1.env.lookUpmem(cap1.loc)){

                                   // Every process head of the named sibling is a possible sender.
                                   for (j = 0; j < sib.body.process.size(); j++) {

                                        Vector sibProc = (Vector)sib.body.process.elementAt(j);

                                        if (sibProc.size()>0) {

                                            Capability sfc = (Capability)sibProc.elementAt(0);

                                            if (sfc.capType == Enum.sendSibling ||

                                               (sfc.capType == Enum.sendSiblingLoc &&
                                                cap1.env.lookUp(name).compareTo(sfc.env.lookUp(sfc.loc))==0
                                                && cap1.env.lookUpmem(name)==sfc.env.lookUpmem(sfc.loc))) {

                                               if (cap1.param.size() == sfc.param.size() && (sfc.cond == null || sfc.cond.evalExp(ROOT, sfc)==true))
                                                return 1;
                                            }

                                            else if ( sfc.capType == Enum.iffi) {
 
                                                // If-branches of the sibling are tried, each one
                                                // placed in the sibling's list while it is tested.
                                                for(k=0; k<sfc.block1.process.size(); k++){

                                                    Vector processIf = (Vector)sfc.block1.process.elementAt(k);

                                                    if(processIf.size()>0){
                                
                                                        Capability sfcIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                                        if (sfcIf.capType == Enum.sendSibling ||

                                                           (sfcIf.capType == Enum.sendSiblingLoc &&
                                                           cap1.env.lookUp(name).compareTo(sfcIf.env.lookUp(sfcIf.loc))==0
                                                           && cap1.env.lookUpmem(name)==sfcIf.env.lookUpmem(sfcIf.loc))) {
                                              
                                                            sib.body.process.addElement(processIf);
                                    
                                                            if (cap1.param.size() == sfcIf.param.size() && (sfcIf.cond == null || sfcIf.cond.evalExp(ROOT, sfcIf)==true)){
                                                                sib.body.process.removeElement(processIf);
                                                                return 1;
                                                            }
                                                      
                                                            sib.body.process.removeElement(processIf);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // No sibling sender fits.
                    break;
            case Enum.recvUp:

                // Receive from the parent, whatever its name; the senders accepted are the same as
                // for the loc form.
                Enum.RULE = "parent to child: ";

                // The parent's name is not checked in this form.
                if (parent !=null) {

                    for (i=0; i<parent.body.process.size(); i++) {

                        Vector pProc = (Vector)parent.body.process.elementAt(i);

                        if (pProc.size()>0){

                            Capability pfc = (Capability)pProc.elementAt(0);

                            // An Enum.sendDown head, or an Enum.sendDownLoc head naming this
                            // ambient, is a partner.
                            if ( pfc.capType == Enum.sendDown ||

                               (pfc.capType == Enum.sendDownLoc &&
                                cap1.env.lookUp(name).compareTo(pfc.env.lookUp(pfc.loc))==0
                                && cap1.env.lookUpmem(name)==pfc.env.lookUpmem(pfc.loc))) {

                               if (cap1.param.size() == pfc.param.size() && (pfc.cond == null || pfc.cond.evalExp(ROOT, pfc)==true))
                                   return 1;
                            }

                            else if (pfc.capType == Enum.iffi) {

                                // If-branches of the parent are tried as senders.
                                for(j=0; j<pfc.block1.process.size(); j++){

                                    Vector processIf = (Vector)pfc.block1.process.elementAt(j);

                                    if(processIf.size()>0){
                                
                                        Capability pfcIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                        if ( pfcIf.capType == Enum.sendDown ||

                                           (pfcIf.capType == Enum.sendDownLoc &&
                                            cap1.env.lookUp(name).compareTo(pfcIf.env.lookUp(pfcIf.loc))==0
                                            && cap1.env.lookUpmem(name)==pfcIf.env.lookUpmem(pfcIf.loc))) {
                                              
                                            parent.body.process.addElement(processIf);
                                    
                                            if (cap1.param.size() == pfcIf.param.size() && (pfcIf.cond == null || pfcIf.cond.evalExp(ROOT, pfcIf)==true)){
                                                parent.body.process.removeElement(processIf);
                                                        return 1;
                                            }
                                           
                                            parent.body.process.removeElement(processIf);
                                        }
                                    }
                                }
                            }
                        }
                    }
                 }
                 // No parent sender fits.
                 break;
           case Enum.sendDown:

                    // Send to any child: a partner is a child's Enum.recvUp head, or an
                    // Enum.recvUpLoc head whose loc names this ambient.
                    Enum.RULE = "parent to child: ";

                    // All children are searched in list order, with no name filter.
                    for(i=0; i<body.childAmb.size(); i++){

                        Ambient c = (Ambient)body.childAmb.elementAt(i);        //on child amb

                        for (j=0; j<c.body.process.size(); j++){

                            Vector childProc = (Vector)c.body.process.elementAt(j);

                            if (childProc.size()>0){

                               Capability pfc = (Capability)childProc.elementAt(0);

                               if ( pfc.capType == Enum.recvUp ||

                                  (pfc.capType == Enum.recvUpLoc &&
                                   cap1.env.lookUp(name).compareTo(pfc.env.lookUp(pfc.loc))==0
                                   && cap1.env.lookUpmem(name)==pfc.env.lookUpmem(pfc.loc))) {
                            
                                   // Counts and the receiver's condition decide; the first fit
                                   // returns 1.
                                   if (cap1.param.size() == pfc.param.size() && (pfc.cond == null || pfc.cond.evalExp(ROOT, pfc)==true))
                                       return 1;
                               }

                                else if (pfc.capType == Enum.iffi) {
      
                                    // If-branches of a child are tried as receivers.
                                    for(k=0; k<pfc.block1.process.size(); k++){

                                        Vector processIf = (Vector)pfc.block1.process.elementAt(k);

                                        if(processIf.size()>0){
                                
                                            Capability pfcIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                            if ( pfcIf.capType == Enum.recvUp ||

                                               (pfcIf.capType == Enum.recvUpLoc &&
                                                cap1.env.lookUp(name).compareTo(pfcIf.env.lookUp(pfcIf.loc))==0
                                                && cap1.env.lookUpmem(name)==pfcIf.env.lookUpmem(pfcIf.loc))) {
                                              
                                                c.body.process.addElement(processIf);
                                    
                                                if (cap1.param.size() == pfcIf.param.size() && (pfcIf.cond == null || pfcIf.cond.evalExp(ROOT, pfcIf)==true)){
                                                    c.body.process.removeElement(processIf);
                                                    return 1;
                                                }
                                      
                                                c.body.process.removeElement(processIf);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // No child receiver fits.
                    break;

           case Enum.recv:

                // Local receive: the partner is an Enum.send head in this same ambient.
                Enum.RULE = "local: ";

                // This ambient's own processes are scanned; p's head is a receive, so it cannot
                // match itself.
                for(i=0; i<body.process.size(); i++){

                    Vector procLocal = (Vector)body.process.elementAt(i);

                    if(procLocal.size()>0){

                        Capability pf = (Capability)procLocal.elementAt(0);

                        if (pf.capType == Enum.send) {

                            // Equal counts and the sender's condition decide.
                            if(cap1.param.size() == pf.param.size() && (pf.cond == null || pf.cond.evalExp(ROOT, pf)==true))
                                return 1;
                        }                  

                        else if (pf.capType == Enum.iffi) {

                            // If-branches of a local process are tried, each briefly appended to
                            // this list while its condition is evaluated.
                            for(j=0; j<pf.block1.process.size(); j++){

                                Vector processIf = (Vector)pf.block1.process.elementAt(j);

                                if(processIf.size()>0){
                                
                                    Capability pfIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                    if ( pfIf.capType == Enum.send) {
                                              
                                        body.process.addElement(processIf);
                                    
                                        if (cap1.param.size() == pfIf.param.size() && (pfIf.cond == null || pfIf.cond.evalExp(ROOT, pfIf)==true)){
                                            body.process.removeElement(processIf);
                                            return 1;
                                        }
                                           
                                        body.process.removeElement(processIf);
                                    }
                                }
                            }
                        }
                    }
                }
                // No local sender.
                break;
           case Enum.sendUpLoc:

                // Send to the parent named by loc; partners are Enum.recvDown, or Enum.recvDownLoc
                // naming this ambient.
                Enum.RULE = "child to parent: ";

                // The root, or a parent whose name or cell differs from loc, gives 0.
                if (parent!=null &&parent.env.lookUp(parent.name).compareTo((cap1.env.lookUp(cap1.loc)))==0
                    && parent.env.lookUpmem(parent.name)==cap1.env.lookUpmem(cap1.loc)) {

                    for (i=0; i<parent.body.process.size(); i++){   //from parent

                        Vector parentProc = (Vector)parent.body.process.elementAt(i);

                        if (parentProc.size()>0){

                            Capability pfc = (Capability)parentProc.elementAt(0);

                            // Receiver rule for an upward send.
                            if ( pfc.capType == Enum.recvDown ||

                               (pfc.capType == Enum.recvDownLoc &&
                                cap1.env.lookUp(name).compareTo(pfc.env.lookUp(pfc.loc))==0
                                && cap1.env.lookUpmem(name)==pfc.env.lookUpmem(pfc.loc))) {
                                
                                if (cap1.param.size() == pfc.param.size() && (pfc.cond == null || pfc.cond.evalExp(ROOT, pfc)==true) )
                                    return 1;
                            }

                            else if (pfc.capType == Enum.iffi) {  
     
                                // If-branches of the parent are tried as receivers.
                                for(j=0; j<pfc.block1.process.size(); j++){

                                    Vector processIf = (Vector)pfc.block1.process.elementAt(j);

                                    if(processIf.size()>0){
                                
                                        Capability pfcIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                        if (pfcIf.capType == Enum.recvDown ||

                                           (pfcIf.capType == Enum.recvDownLoc &&
                                            cap1.env.lookUp(name).compareTo(pfcIf.env.lookUp(pfcIf.loc))==0
                                            && cap1.env.lookUpmem(name)==pfcIf.env.lookUpmem(pfcIf.loc))) {
                                              
                                            parent.body.process.addElement(processIf);
                                    
                                            if (cap1.param.size() == pfcIf.param.size() && (pfcIf.cond == null || pfcIf.cond.evalExp(ROOT, pfcIf)==true)){
                                                parent.body.process.removeElement(processIf);
                                                        return 1;
                                            }
                                           
                                            parent.body.process.removeElement(processIf);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // No parent receiver fits.
                break;
              case Enum.sendDownLoc:

                    // Send to a child named by loc; partners are Enum.recvUp, or Enum.recvUpLoc
                    // naming this ambient.
                    Enum.RULE = "parent to child: ";

                    for (i=0; i<body.childAmb.size(); i++){

                        Ambient c = (Ambient)body.childAmb.elementAt(i);        //on child amb

                        // Only children matching loc by name and cell are searched, all of them in
                        // list order.
                        if (c.env.lookUp(c.name).compareTo
                            (cap1.env.lookUp(cap1.loc))==0 && c.env.lookUpmem
                            (c.name)==cap1.env.lookUpmem(cap1.loc)) {
                
                            for (j=0; j<c.body.process.size(); j++){      //from child

                                Vector childProc = (Vector)c.body.process.elementAt(j);

                                if (childProc.size()>0){
                        
                                    Capability cfc = (Capability)childProc.elementAt(0);

                                    if ( cfc.capType == Enum.recvUp ||
                                        (cfc.capType == Enum.recvUpLoc &&
                                        cap1.env.lookUp(name).compareTo(cfc.env.lookUp(cfc.loc))==0
                                        && cap1.env.lookUpmem(name)==cfc.env.lookUpmem(cfc.loc))) {
                            
                                        if (cap1.param.size() == cfc.param.size() && (cfc.cond == null || cfc.cond.evalExp(ROOT, cfc)==true))
                                            return 1;
                                    }
              
                                    else if (cfc.capType == Enum.iffi) {

                                        // If-branches of the named child are tried as receivers.
                                        for(k=0; k<cfc.block1.process.size(); k++){

                                            Vector processIf = (Vector)cfc.block1.process.elementAt(k);

                                            if(processIf.size()>0){
                                
                                                Capability cfcIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                                if (cfcIf.capType == Enum.recvUp ||

                                                   (cfcIf.capType == Enum.recvUpLoc &&
                                                   cap1.env.lookUp(name).compareTo(cfcIf.env.lookUp(cfcIf.loc))==0
                                                   && cap1.env.lookUpmem(name)==cfcIf.env.lookUpmem(cfcIf.loc))) {
                                              
                                                   c.body.process.addElement(processIf);
                                    
                                                   if (cap1.param.size() == cfcIf.param.size() && (cfcIf.cond == null || cfcIf.cond.evalExp(ROOT, cfcIf)==true)){
                                                       c.body.process.removeElement(processIf);
                                                       return 1;
                                                   }
                                           
                                                   c.body.process.removeElement(processIf);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // No named child receives.
                    break;
            case Enum.recvDown:

                    // Receive from any child; senders are Enum.sendUp, or Enum.sendUpLoc naming
                    // this ambient.
                    Enum.RULE = "child to parent: ";

                    // Children are searched without a name filter.
                    for(i=0; i<body.childAmb.size(); i++){

                        Ambient c = (Ambient)body.childAmb.elementAt(i);  //child amb

                        for (j=0; j<c.body.process.size(); j++){

                            Vector childProc = (Vector)c.body.process.elementAt(j);

                            if (childProc.size()>0){

                               Capability pfc = (Capability)childProc.elementAt(0);

                               if ( pfc.capType == Enum.sendUp ||

                               (pfc.capType == Enum.sendUpLoc &&
                                cap1.env.lookUp(name).compareTo(pfc.env.lookUp(pfc.loc))==0
                                && cap1.env.lookUpmem(name)==pfc.env.lookUpmem(pfc.loc))) {
                            
                                if (cap1.param.size() == pfc.param.size() && (pfc.cond == null || pfc.cond.evalExp(ROOT, pfc)==true))
                                     return 1;
                               }

                               else if (pfc.capType == Enum.iffi) { 
     
                                    // If-branches of a child are tried as senders.
                                    for(k=0; k<pfc.block1.process.size(); k++){

                                        Vector processIf = (Vector)pfc.block1.process.elementAt(k);

                                        if(processIf.size()>0){
                                
                                            Capability pfcIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                            if ( pfcIf.capType == Enum.sendUp ||

                                               (pfcIf.capType == Enum.sendUpLoc &&
                                                cap1.env.lookUp(name).compareTo(pfcIf.env.lookUp(pfcIf.loc))==0
                                                && cap1.env.lookUpmem(name)==pfcIf.env.lookUpmem(pfcIf.loc))) {
                                              
                                                c.body.process.addElement(processIf);
                                    
                                                if (cap1.param.size() == pfcIf.param.size() && (pfcIf.cond == null || pfcIf.cond.evalExp(ROOT, pfcIf)==true)){
                                                    c.body.process.removeElement(processIf);
                                                        return 1;
                                                }
                                           
                                                c.body.process.removeElement(processIf);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // No child sender fits.
                    break;
           case Enum.send:

                // Local send: the partner is an Enum.recv head in this ambient.
                Enum.RULE = "local: ";

                for(i=0; i<body.process.size(); i++){

                    Vector procLocal = (Vector)body.process.elementAt(i);

                    if(procLocal.size()>0){

                        Capability pf = (Capability)procLocal.elementAt(0);

                        // Only plain receives pair locally; the loc forms are not accepted here.
                        if (pf.capType == Enum.recv) {

                            if(cap1.param.size() == pf.param.size() && (pf.cond == null || pf.cond.evalExp(ROOT, pf)==true))
                                return 1;
                        }                  

                        else if (pf.capType == Enum.iffi) {

                            // If-branches of a local process are tried as receivers.
                            for(j=0; j<pf.block1.process.size(); j++){

                                Vector processIf = (Vector)pf.block1.process.elementAt(j);

                                if(processIf.size()>0){
                                
                                    Capability pfIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                    if ( pfIf.capType == Enum.recv) {
                                              
                                        body.process.addElement(processIf);
                                    
                                        if (cap1.param.size() == pfIf.param.size() && (pfIf.cond == null || pfIf.cond.evalExp(ROOT, pfIf)==true)){
                                            body.process.removeElement(processIf);
                                            return 1;
                                        }
                                           
                                        body.process.removeElement(processIf);
                                    }
                                }
                            }
                        }
                    }
                }
                // No local receiver.
                break;
           case Enum.sendUp:

                // Send to the parent, whatever its name; partners are Enum.recvDown, or
                // Enum.recvDownLoc naming this ambient.
                Enum.RULE = "child to parent: ";

                if (parent!=null) {
                    // Every process head of the parent is a possible receiver.
                    for (i=0; i<parent.body.process.size(); i++){

                        Vector parentProc = (Vector)parent.body.process.elementAt(i);

                        if (parentProc.size()>0){

                            Capability pfc = (Capability)parentProc.elementAt(0);

                            if ( pfc.capType == Enum.recvDown ||

                               (pfc.capType == Enum.recvDownLoc &&
                                cap1.env.lookUp(name).compareTo(pfc.env.lookUp(pfc.loc))==0
                                && cap1.env.lookUpmem(name)==pfc.env.lookUpmem(pfc.loc))) {
                            
                                if (cap1.param.size() == pfc.param.size() && (pfc.cond == null || pfc.cond.evalExp(ROOT, pfc)==true))
                                    return 1;
                            }

                            else if (pfc.capType == Enum.iffi) {

                                // If-branches of the parent are tried as receivers.
                                for(j=0; j<pfc.block1.process.size(); j++){

                                    Vector processIf = (Vector)pfc.block1.process.elementAt(j);

                                    if(processIf.size()>0){
                                
                                        Capability pfcIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                        if ( pfcIf.capType == Enum.recvDown ||

                                              (pfcIf.capType == Enum.recvDownLoc &&
                                               cap1.env.lookUp(name).compareTo(pfcIf.env.lookUp(pfcIf.loc))==0
                                               && cap1.env.lookUpmem(name)==pfcIf.env.lookUpmem(pfcIf.loc))) {
                                              
                                            parent.body.process.addElement(processIf);
                                    
                                            if (cap1.param.size() == pfcIf.param.size() && (pfcIf.cond == null || pfcIf.cond.evalExp(ROOT, pfcIf)==true)){
                                                parent.body.process.removeElement(processIf);
                                                return 1;
                                            }
                                           
                                            parent.body.process.removeElement(processIf);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // No parent receiver fits, or there is no parent.
                break;
           case Enum.recvSibling:

               // Receive from any sibling; senders are Enum.sendSibling, or Enum.sendSiblingLoc
               // naming this ambient.
               Enum.RULE = "sibling to sibling: ";

               if (parent!=null) {

                   for (i=0; i<parent.body.childAmb.size(); i++) {   //sibling in parent

                       Ambient sib = (Ambient)parent.body.childAmb.elementAt(i);

                       // This ambient is excluded from its own sibling list.
                       if (sib != this) {

                           for (j = 0; j < sib.body.process.size(); j++) {

                                Vector sibProc = (Vector)sib.body.process.elementAt(j);

                                if (sibProc.size()>0) {

                                    Capability sfc = (Capability)sibProc.elementAt(0);

                                    if (sfc.capType == Enum.sendSibling ||

                                       (sfc.capType == Enum.sendSiblingLoc &&
                                        cap1.env.lookUp(name).compareTo(sfc.env.lookUp(sfc.loc))==0
                                        && cap1.env.lookUpmem(name)==sfc.env.lookUpmem(sfc.loc))) {

                                        if (cap1.param.size()==sfc.param.size() &&  (sfc.cond == null || sfc.cond.evalExp(ROOT, sfc)==true))
                                            return 1;
                                    }

                                    else if ( sfc.capType == Enum.iffi) {
 
                                        // If-branches of a sibling are tried as senders.
                                        for(k=0; k<sfc.block1.process.size(); k++){

                                            Vector processIf = (Vector)sfc.block1.process.elementAt(k);

                                            if(processIf.size()>0){
                                
                                                Capability sfcIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                                if (sfcIf.capType == Enum.sendSibling ||

                                                   (sfcIf.capType == Enum.sendSiblingLoc &&
                                                    cap1.env.lookUp(name).compareTo(sfcIf.env.lookUp(sfcIf.loc))==0
                                                    && cap1.env.lookUpmem(name)==sfcIf.env.lookUpmem(sfcIf.loc))) {
                                              
                                                    sib.body.process.addElement(processIf);
                                    
                                                    if (cap1.param.size() == sfcIf.param.size() && (sfcIf.cond == null || sfcIf.cond.evalExp(ROOT, sfcIf)==true)){
                                                        sib.body.process.removeElement(processIf);
                                                        return 1;
                                                    }
                                           
                                                    sib.body.process.removeElement(processIf);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // No sibling sender fits.
                break;
            case Enum.sendSibling:

                // Send to any sibling; partners are Enum.recvSibling, or Enum.recvSiblingLoc
                // naming this ambient.
                Enum.RULE = "sibling to sibling: ";

                if (parent != null) {

                    for (i=0; i<parent.body.childAmb.size(); i++) {

                        Ambient sibling = (Ambient)parent.body.childAmb.elementAt(i);//sibling amb
                
                        // This ambient is excluded from its own sibling list.
                        if(sibling != this){

                            for (j = 0; j < sibling.body.process.size(); j++) {

                                Vector sibProc = (Vector)sibling.body.process.elementAt(j);

                                if (sibProc.size()>0) { 

                                    Capability sfc = (Capability)sibProc.elementAt(0);

                                    if (sfc.capType == Enum.recvSibling ||

                                       (sfc.capType == Enum.recvSiblingLoc &&
                                        cap1.env.lookUp(name).compareTo(sfc.env.lookUp(sfc.loc))==0
                                        && cap1.env.lookUpmem(name)==sfc.env.lookUpmem(sfc.loc))) {

                                        if (cap1.param.size() == sfc.param.size() && (sfc.cond == null || sfc.cond.evalExp(ROOT, sfc)==true) )
                                            return 1;
                                     }

                                     else if (sfc.capType == Enum.iffi) {

                                        // If-branches of a sibling are tried as receivers.
                                        for(k=0; k<sfc.block1.process.size(); k++){

                                            Vector processIf = (Vector)sfc.block1.process.elementAt(k);

                                            if(processIf.size()>0){
                                 
                                                Capability sfcIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                                if ( sfcIf.capType == Enum.recvSibling ||

                                                    (sfcIf.capType == Enum.recvSiblingLoc &&
                                                     cap1.env.lookUp(name).compareTo(sfcIf.env.lookUp(sfcIf.loc))==0
                                                     && cap1.env.lookUpmem(name)==sfcIf.env.lookUpmem(sfcIf.loc))) {
                                              
                                                     sibling.body.process.addElement(processIf);
                                    
                                                     if (cap1.param.size() == sfcIf.param.size() && (sfcIf.cond == null || sfcIf.cond.evalExp(ROOT, sfcIf)==true)){
                                                         sibling.body.process.removeElement(processIf);
                                                         return 1;
                                                     }
                                           
                                                     sibling.body.process.removeElement(processIf);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // No sibling receiver fits.
                break;
          case Enum.sendSiblingLoc:

                    // Send to a sibling named by loc.
                    Enum.RULE = "sibling to sibling: ";

                    if (parent != null) {

                         for (i=0; i<parent.body.childAmb.size(); i++) {

                            Ambient sib = (Ambient)parent.body.childAmb.elementAt(i);//sibling amb

                            // The sibling's name and cell must match loc, and this ambient is
                            // excluded.
                            if (sib != this && sib.env.lookUp(sib.name).compareTo
                                (cap1.env.lookUp(cap1.loc))==0 && sib.env.lookUpmem
                                (sib.name)==cap1.env.lookUpmem(cap1.loc)) {

                            for (j = 0; j < sib.body.process.size(); j++) {

                                Vector sibProc = (Vector)sib.body.process.elementAt(j);

                                if (sibProc.size()>0) {

                                    Capability sfc = (Capability)sibProc.elementAt(0);

                                    if ( sfc.capType == Enum.recvSibling ||
                                         
                                         (sfc.capType == Enum.recvSiblingLoc &&
                                          cap1.env.lookUp(name).compareTo(sfc.env.lookUp(sfc.loc))==0
                                          && cap1.env.lookUpmem(name)==sfc.env.lookUpmem(sfc.loc))) {

                                          if (cap1.param.size() == sfc.param.size() && (sfc.cond == null || sfc.cond.evalExp(ROOT, sfc)==true))
                                             return 1;
                                    }

                                    else if (sfc.capType == Enum.iffi) {

                                        // If-branches of the named sibling are tried as receivers.
                                        for(k=0; k<sfc.block1.process.size(); k++){

                                            Vector processIf = (Vector)sfc.block1.process.elementAt(k);

                                            if(processIf.size()>0){
                                
                                                Capability sfcIf = (Capability)processIf.elementAt(0);     //the 1st cap of obs branch

                                                if ( sfcIf.capType == Enum.recvSibling ||

                                                   (sfcIf.capType == Enum.recvSiblingLoc &&
                                                    cap1.env.lookUp(name).compareTo(sfcIf.env.lookUp(sfcIf.loc))==0
                                                    && cap1.env.lookUpmem(name)==sfcIf.env.lookUpmem(sfcIf.loc))) {
                                              
                                                    sib.body.process.addElement(processIf);
                                    
                                                    if (cap1.param.size() == sfcIf.param.size() && (sfcIf.cond == null || sfcIf.cond.evalExp(ROOT, sfcIf)==true)){
                                                        sib.body.process.removeElement(processIf);
                                                        return 1;
                                                    }
                                           
                                                    sib.body.process.removeElement(processIf);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            }
                        }
                    }
                    // No named sibling receives.
                    break;
           case Enum.del:

                // Delete a child ambient.
                Enum.RULE = "delete ambient ";

                for (i=0; i<body.childAmb.size(); i++) {

                    Ambient ambChild = (Ambient)body.childAmb.elementAt(i);

                    // The child must match by looked-up name and be empty: no processes, no
                    // children and no abstractions.
                    if (ambChild.env.lookUp(ambChild.name).compareTo(cap1.env.lookUp(cap1.name))==0 
                        && ambChild.body.process.size()==0 && ambChild.body.childAmb.size()==0 &&  
                        ambChild.body.abs.size() ==0) {

                        // Memory cells must also agree; a same-named child in another cell does
                        // not count.
                        if (ambChild.env.lookUpmem(ambChild.name)==cap1.env.lookUpmem(cap1.name))
                            return 1;
                    }
                }
                // No empty child of that name.
                break;
           case Enum.in:

                // Move into a sibling ambient.
                Enum.RULE = " moves into ambient ";

                if (parent != null) {

                    for (i=0; i<parent.body.childAmb.size(); i++) {

                        Ambient sibling= (Ambient)parent.body.childAmb.elementAt(i);

                        // A sibling other than this one must match the target by name and cell.
                        if (sibling != this && sibling.env.lookUp(sibling.name).compareTo
                            (cap1.env.lookUp(cap1.name))==0 && sibling.env.lookUpmem
                            (sibling.name)==cap1.env.lookUpmem(cap1.name)) {

                            return 1;
                       }
                    }
                }
                // No such sibling, or no parent.
                break;
            case Enum.out:  //needs a grandparent to move into

                Enum.RULE = "moves out of ambient";

                // Only the grandparent is required; the parent's name is not compared with the
                // capability's name.
                if (parent != null && parent.parent!=null) 
                    return 1;
                             
                // At the root or directly under it, out cannot fire.
                break;
          // A block head can always dissolve.
          case Enum.block:

                return 1;

            case Enum.absCall:

                // Local call to an abstraction of this ambient.
                Enum.RULE = "";

                // Same name, exit and parameter checks as the other call forms, over this
                // ambient's own abstractions.
                for (i=0; i<body.abs.size(); i++) {

                    Abstraction abs = (Abstraction)body.abs.elementAt(i);

                    if ( abs.env.lookUp(abs.name).compareTo(cap1.env.lookUp(cap1.name))==0 &&
                         abs.env.lookUpmem(abs.name)==cap1.env.lookUpmem(cap1.name)){

                        if (p.size() > 1 && abs.body.process.size() + 
                            abs.body.childAmb.size() + 
                            abs.body.abs.size() > 1) {

                                System.out.print("\nERROR: a call to the prcess abstraction  " +
                                cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                                "This process abstraction contains parallel components or an ambient.\n");
                                System.exit(1);
                        }

                        else if (p.size() > 1 && abs.body.process.size() == 1 &&
                                  ((Capability)((Vector)abs.body.process.elementAt(0)).elementAt(0)).
                                  capType == Enum.block &&
                                  (((Capability)((Vector)abs.body.process.elementAt(0)).elementAt(0)).
                                  block1.process.size() + 
                                  ((Capability)((Vector)abs.body.process.elementAt(0)).elementAt(0)).
                                  block1.childAmb.size() + 
                                  ((Capability)((Vector)abs.body.process.elementAt(0)).elementAt(0)).
                                  block1.abs.size()) > 1) {

                                      System.out.print("\nERROR: a call to the prcess abstraction  " +
                                      cap1.env.lookUp(cap1.name) + " cannot have a continuation.\n " +
                                      "This process abstraction contains parallel components or an ambient.\n");
                                      
                                      System.exit(1);
                         }

                         else if (cap1.param.size() == abs.param.size())
                             return 1;
                    }
                }
                // No local abstraction fits.
                break;
          // A stop can fire when something here carries the label it names.
          case Enum.stop:

               int found =0;        //set when something carries the label

                Enum.RULE = "kill all processes labelled ";

                // Process heads are checked first.
                for (j=0; j<body.process.size(); j++) {

                    Vector proc = (Vector)body.process.elementAt(j);

                    if (proc.size() != 0) {
                        Capability pf = (Capability)proc.elementAt(0);
                        // Only labelled heads can match; the label and the stop name are both
                        // looked up and compared as strings, with no memory-cell check.
                        if (pf.labelName != null) {
                            if (pf.env.lookUp(pf.labelName).compareTo(cap1.env.lookUp(cap1.name))==0) {
                                found=1;
                                break;
                            }
                       }
                   }
               }

               // Child ambients are searched only while nothing was found.
               for (j=0; j<body.childAmb.size()&&found==0; j++) {

                   Ambient amb = (Ambient)body.childAmb.elementAt(j);
                   if (amb.labelName != null) {
                       if(amb.env.lookUp(amb.labelName).compareTo(cap1.env.lookUp(cap1.name))==0) {          //check labelName
                           found=1;
                           break;
                       }
                  }
              }

               // Abstractions last, under the same guard.
               for (j=0; j<body.abs.size()&&found==0; j++) {

                   Abstraction abs = (Abstraction)body.abs.elementAt(j);
                   if (abs.labelName != null) {
                       if(abs.env.lookUp(abs.labelName).compareTo(cap1.env.lookUp(cap1.name))==0) {          //check labelName
                           found=1;
                           break;
                       }
                  }
              }

               // Any process head, child ambient or abstraction here with a matching label makes
               // the stop executable, including the stop's own process when its head carries that
               // label.
               if (found==1){

                   return 1;
               }
                    
               break;
          // locked must be non-null here, since val is read directly. When transition1 unfolds the
          // head it installs a set Lock, so the head waits until that flag is cleared.
          case Enum.replication:

               if (!cap1.locked.val)       //executable while its lock is not set
                   return 1;

               break;
         // A within head can always fire; transition1 decides between a tick, a step of the do
         // part and the timeout.
         case Enum.within:

               return 1;

         // A let head can always fire.
         case Enum.let:

               return 1;

         case Enum.asert:
               return 1;    
         case Enum.skip:

                return 1;
         // Types without a case, among them Enum.search and Enum.iffi, return 0; calExecutable
         // handles those two itself.
         default:
                break;
       }

       // Reached by every case whose search found nothing.
       return 0;

    }

    /**
     * Appends a ProcHead to procList for each process of this ambient whose head can fire now.
     * Search heads with a successful find are listed directly, asserted heads that hold are
     * consumed in place, if heads are listed when a branch or a non-empty else can run, and all
     * other heads go through isExecutable.
     */
    void calExecutable() {

        int i, j;

        // cleanUp first; afterwards every process must be non-empty, since each head is read
        // without a size check.
        body.cleanUp();

        for(i=0; i<body.process.size(); i++){

            Vector proc = (Vector)body.process.elementAt(i);
            Capability cap = (Capability)proc.elementAt(0);

            // A search head whose find(0) succeeds is listed without evaluating its condition; one
            // whose find fails falls to the branches below.
            if (cap.capType == Enum.search && cap.find(0)){

                procList.addElement(new ProcHead(this,proc));
            }
            else if( cap.cond == null || cap.cond.evalExp(ROOT, cap)==true){

               // Heads whose condition is false are skipped on this pass. A head of type 72 whose
               // asserted formula holds is removed in place instead of being listed, and the rest
               // of the process is checked again at the same index; cleanUp drops it if nothing is
               // left.
               if(cap.capType == Enum.asert) {

                   proc.removeElementAt(0);
                   body.cleanUp();
                   i--;
               }
              else if(cap.capType == Enum.iffi) {

               //each branch is put in the place of the whole process while it is checked
                   int brFound = 0;
                   // Index of the process in the list; each branch is written there while it is
                   // tested.
                   int idx = body.process.indexOf(proc);
                   for (j=0; j<cap.block1.process.size();j++){

                       Vector branchProc = (Vector)cap.block1.process.elementAt(j);

                       if (branchProc.size()>0){

                           Capability branchCap = (Capability)branchProc.elementAt(0);

                           body.process.setElementAt(branchProc,idx);

                            // The branch head must be able to fire here and its own condition must
                            // hold.
                            if (isExecutable(branchProc)==1) {

                                if(branchCap.cond == null || branchCap.cond.evalExp(ROOT, branchCap)==true){   // see which branch

                                     // The whole if-process is put back before it is listed, so
                                     // the ProcHead refers to proc and not to the chosen
                                     // branch.
                                     body.process.setElementAt(proc,idx);

                                     procList.addElement(new ProcHead(this,proc));

                                     brFound = 1;
                                     break;
                                }
                            }
                        }
                    }
                    // No branch can run: the process is still listed when an else body has
                    // content, so selection can fall back to it.
                    if(brFound == 0){

                        if (cap.block2 != null && (cap.block2.process.size()>0|| cap.block2.childAmb.size() >0 || cap.block2.abs.size()>0)) {//there has else block
                      
                            body.process.setElementAt(proc,idx);
                            procList.addElement(new ProcHead(this,proc));
                        }
                    }

                    // Puts the if process back in every case; without it the list would keep the
                    // last tested branch in its slot.
                    body.process.setElementAt(proc,idx);
                }
                else {
                    // Ordinary heads are listed when isExecutable accepts them.
                    if(isExecutable(proc)==1) {

                        procList.addElement(new ProcHead(this,proc));
                    }    
                }
            }
       }
    }



    /**
     * Fires the head of vec inside this ambient and reports the kind of step: 0 for a step exec
     * counts as a reduction, 1 for a structural step (restriction, replication, block, let), 2
     * when nothing happened. It edits vec and every list it touches in place and sets Enum.RULE to
     * describe the step.
     */
    int transition1(Vector vec) {

        // An empty process has nothing to fire.
        if (vec.size() == 0) {
            return 2;
        }

        Capability cap1 = (Capability) vec.elementAt(0);

        // binding a variable to a channel
        if (cap1.capType == Enum.search &&
                cap1.find(0)) {
            // A search head is handled before the condition check, so its condition is not
            // evaluated here. valBind lists each parameter with its looked-up value, e.g.
            // parameters x and y bound to a and b give "x -> a, y -> b". A search whose find fails
            // falls through and ends with status 2.
            String valBind = "";
            for (int j = 0; j < cap1.param.size(); j++) {
                valBind += cap1.param.elementAt(j) + " -> " + cap1.env.lookUp((String) cap1.param.elementAt(j));
                if (j < cap1.param.size() - 1)
                    valBind += ", ";
            }

            // Firing clears the lock flag, which is shared by every holder of that Lock object.
            if (cap1.locked != null)
                cap1.locked.val = false;

            // With a label, the label is copied onto every child ambient, every abstraction and
            // the head of every process of the found block, so a later Enum.stop can remove them.
            if (cap1.labelName != null) {
                cap1.block1.cleanUp();
                int i = 0;
                while (i < cap1.block1.childAmb.size()) {
                    ((Ambient) cap1.block1.childAmb.elementAt(i)).labelName = cap1.labelName;
                    i++;
                }
                i = 0;
                while (i < cap1.block1.abs.size()) {
                    ((Abstraction) cap1.block1.abs.elementAt(i)).labelName = cap1.labelName;
                    i++;
                }
                i = 0;
                while (i < cap1.block1.process.size()) {
                    ((Capability) ((Vector) cap1.block1.process.elementAt(i)).elementAt(0))
                            .labelName = cap1.labelName;
                    i++;
                }
            }

            // The block's contents join this ambient, the search head is consumed and the lists
            // are tidied.
            body.merge(cap1.block1);
            vec.remove(0);
            body.cleanUp();

            // The label moves to the next head of the same process, since labels are read from
            // process heads.
            if (cap1.labelName != null)
                if (vec.size() > 0)
                    ((Capability) vec.elementAt(0)).labelName = cap1.labelName;

            // Counts as a reduction.
            Enum.RULE = "binding: " + valBind;
            return 0;
        }

        // Every other head with a false condition does nothing and reports 2.
        if (cap1.cond != null && (!cap1.cond.evalExp(ROOT, cap1))) {
            // the condition is false
            return 2;
        }

        switch (cap1.capType) {
            case Enum.restriction:
                // restricted name renaming
                for (int j = 0; j < cap1.param.size(); j++) {
                    // Each restricted name gets its value suffixed with "$" and its memory cell,
                    // keeping the cell. For value k in cell 4 the new value is k$4, so the same
                    // text restricted in different cells yields different names.
                    cap1.env.assign((String) cap1.param.elementAt(j),
                            cap1.env.lookUp((String) cap1.param.elementAt(j))
                            + "$"
                            + cap1.env.lookUpmem((String) cap1.param.elementAt(j)),
                            cap1.env.lookUpmem((String) cap1.param.elementAt(j)));
                }

                // The restriction is used, so its lock flag is cleared.
                if (cap1.locked != null)
                    cap1.locked.val = false;

                // Label copied onto the restricted body, as for search.
                if (cap1.labelName != null) {
                    cap1.block1.cleanUp();
                    int i = 0;
                    while (i < cap1.block1.childAmb.size()) {
                        ((Ambient) cap1.block1.childAmb.elementAt(i)).labelName = cap1.labelName;
                        i++;
                    }
                    i = 0;
                    while (i < cap1.block1.abs.size()) {
                        ((Abstraction) cap1.block1.abs.elementAt(i)).labelName = cap1.labelName;
                        i++;
                    }
                    i = 0;
                    while (i < cap1.block1.process.size()) {
                        ((Capability) ((Vector) cap1.block1.process.elementAt(i)).elementAt(0))
                                .labelName = cap1.labelName;
                        i++;
                    }
                }

                // The restriction's body joins this ambient and the head is consumed.
                body.merge(cap1.block1);
                vec.remove(0);
                body.cleanUp();

                if (cap1.labelName != null)
                    if (vec.size() > 0)
                        ((Capability) vec.elementAt(0)).labelName = cap1.labelName;

                // The rule lists each name with its new value, e.g. "x to k$4, y to m$7".
                Enum.RULE = "renaming of restricted name(s): ";
                for (int j = 0; j < cap1.param.size(); j++) {
                    Enum.RULE += cap1.param.elementAt(j) + " to "
                    + cap1.env.lookUp((String) cap1.param.elementAt(j));
                    if (j < cap1.param.size() - 1) {
                        Enum.RULE += ", ";
                    }
                }

                // Structural step: exec counts it as congruence.
                return 1;

            case Enum.absUpLoc:
                // call to an abstraction of the parent, which must be the named ambient
                Enum.RULE = "";
                // Same matching as isExecutable: the parent must be named by loc, then one of its
                // abstractions must match the call's name and cell.
                if (parent != null
                        && parent.env.lookUp(parent.name).compareTo(cap1.env.lookUp(cap1.loc)) == 0
                        && parent.env.lookUpmem(parent.name) == cap1.env.lookUpmem(cap1.loc)) {
                    for (int i = 0; i < parent.body.abs.size(); i++) {
                        Abstraction abs = (Abstraction) parent.body.abs.elementAt(i);
                        if (abs.env.lookUp(abs.name).compareTo(cap1.env.lookUp(cap1.name)) == 0 &&
                                abs.env.lookUpmem(abs.name) == cap1.env.lookUpmem(cap1.name)) {
                            // Same two program exits as in isExecutable, for calls with a
                            // continuation whose abstraction body is not a single sequence.
                            if (vec.size() > 1 && abs.body.process.size() + abs.body.childAmb.size()
                                    + abs.body.abs.size() > 1) {
                                System.out.print("\nERROR: a call to the prcess abstraction  \""
                                        + cap1.env.lookUp(cap1.name)
                                        + "\" cannot have a continuation.\n This process abstraction contains parallel components or an ambient.\n");
                                System.exit(1);
                            } else if (vec.size() > 1 && abs.body.process.size() == 1 &&
                                    ((Capability) ((Vector) abs.body.process.elementAt(0))
                                            .elementAt(0)).capType == Enum.block
                                    &&
                                    ((Capability) ((Vector) abs.body.process.elementAt(0))
                                            .elementAt(0)).block1.process.size()
                                            +
                                            ((Capability) ((Vector) abs.body.process.elementAt(0))
                                                    .elementAt(0)).block1.childAmb.size()
                                            +
                                            ((Capability) ((Vector) abs.body.process.elementAt(0))
                                                    .elementAt(0)).block1.abs.size() > 1) {
                                System.out.print("\nERROR: a call to the prcess abstraction  \""
                                        + cap1.env.lookUp(cap1.name)
                                        + "\" cannot have a continuation.\n This process abstraction contains parallel components or an ambient.\n");
                                System.exit(1);
                            } else if (cap1.param.size() == abs.param.size()) {
                                // The abstraction is copied under this ambient with the caller's
                                // env, so the original stays untouched. Parameters are bound by
                                // position: the k-th formal takes the value and memory cell of the
                                // k-th actual.
                                Abstraction absTemp = abs.copy(this, cap1.env);
                                for (int k = 0; k < absTemp.param.size(); k++) {
                                    absTemp.bodyEnv.assign((String) absTemp.param.elementAt(k),
                                            cap1.env.lookUp((String) cap1.param.elementAt(k)),
                                            cap1.env.lookUpmem((String) cap1.param.elementAt(k)));
                                }

                                if (cap1.locked != null)
                                    cap1.locked.val = false;
                                // The "@" form names the parent, e.g. "call to the abstraction P@f
                                // in the ambient A".
                                Enum.RULE = "call to the abstraction " + parent.env.lookUp(parent.name) + "@"
                                        + cap1.env.lookUp(cap1.name) +
                                        " in the ambient " + env.lookUp(name);

                                // The caller's label is copied onto every part of the copied body.
                                if (cap1.labelName != null) {
                                    absTemp.body.cleanUp();
                                    int k = 0;
                                    while (k < absTemp.body.childAmb.size()) {
                                        ((Ambient) absTemp.body.childAmb.elementAt(k)).labelName = cap1.labelName;
                                        k++;
                                    }
                                    k = 0;
                                    while (k < absTemp.body.abs.size()) {
                                        ((Abstraction) absTemp.body.abs.elementAt(k)).labelName = cap1.labelName;
                                        k++;
                                    }
                                    k = 0;
                                    while (k < absTemp.body.process.size()) {
                                        ((Capability) ((Vector) absTemp.body.process.elementAt(k))
                                                .elementAt(0)).labelName = cap1.labelName;
                                        k++;
                                    }
                                }

                                // The call is consumed. With nothing after it, the whole copied
                                // body joins this ambient.
                                vec.remove(0);
                                if (vec.size() <= 0) {
                                    body.merge(absTemp.body);
                                } else if (absTemp.body.process.size() > 0) {
                                    // With a continuation, one sequence is put in front of it: the
                                    // first process of a leading block's block1, or else the
                                    // body's first process.
                                    if (((Capability) ((Vector) absTemp.body.process
                                            .elementAt(0)).elementAt(0)).capType == Enum.block &&
                                            ((Capability) ((Vector) absTemp.body.process
                                                    .elementAt(0)).elementAt(0)).block1.process
                                                            .size() > 0) {
                                        Vector temp2 = (Vector) ((Capability) ((Vector) absTemp.body.process
                                                .elementAt(0)).elementAt(0)).block1.process.elementAt(0);
                                        // Moving from the last element down with add(0, …) keeps
                                        // the order: temp2 [a, b] and vec [c] give [b, c], then
                                        // [a, b, c]. temp2 is emptied as it goes.
                                        for (int k = temp2.size() - 1; k >= 0; k--) {
                                            vec.add(0, temp2.remove(k));
                                        }
                                    } else {
                                        Vector temp2 = (Vector) absTemp.body.process.elementAt(0);
                                        for (int k = temp2.size() - 1; k >= 0; k--) {
                                            vec.add(0, temp2.remove(k));
                                        }
                                    }
                                }

                                if (cap1.labelName != null)
                                    if (vec.size() > 0)
                                        ((Capability) vec.elementAt(0)).labelName = cap1.labelName;

                                // Counts as a reduction.
                                return 0;
                            }
                        }
                    }
                }
                // No fitting parent abstraction: falls through to status 2.
                break;

            case Enum.absDownLoc:
                // call to an abstraction of a named child ambient
                Enum.RULE = "";
                // Child named by loc, then its abstraction; same checks, binding and splicing as
                // the parent form.
                for (int i = 0; i < body.childAmb.size(); i++) {
                    Ambient amb = (Ambient) body.childAmb.elementAt(i);
                    if (amb.env.lookUp(amb.name).compareTo(cap1.env.lookUp(cap1.loc)) == 0 &&
                            amb.env.lookUpmem(amb.name) == cap1.env.lookUpmem(cap1.loc)) {
                        for (int j = 0; j < amb.body.abs.size(); j++) {
                            Abstraction abs = (Abstraction) amb.body.abs.elementAt(j);
                            if (abs.env.lookUp(abs.name).compareTo(cap1.env.lookUp(cap1.name)) == 0 &&
                                    abs.env.lookUpmem(abs.name) == cap1.env.lookUpmem(cap1.name)) {
                                if (vec.size() > 1 && abs.body.process.size() + abs.body.childAmb.size()
                                        + abs.body.abs.size() > 1) {
                                    System.out.print("\nERROR: a call to the prcess abstraction  \""
                                            + cap1.env.lookUp(cap1.name)
                                            + "\" cannot have a continuation.\n This process abstraction contains parallel components or an ambient.\n");
                                    System.exit(1);
                                } else if (vec.size() > 1 && abs.body.process.size() == 1
                                        &&
                                        ((Capability) ((Vector) abs.body.process.elementAt(0))
                                                .elementAt(0)).capType == Enum.block
                                        &&
                                        ((Capability) ((Vector) abs.body.process.elementAt(0))
                                                .elementAt(0)).block1.process.size()
                                                +
                                                ((Capability) ((Vector) abs.body.process.elementAt(0))
                                                        .elementAt(0)).block1.childAmb.size()
                                                +
                                                ((Capability) ((Vector) abs.body.process.elementAt(0))
                                                        .elementAt(0)).block1.abs.size() > 1) {
                                    System.out.print("\nERROR: a call to the prcess abstraction  \""
                                            + cap1.env.lookUp(cap1.name)
                                            + "\" cannot have a continuation.\n This process abstraction contains parallel components or an ambient.\n");
                                    System.exit(1);
                                } else if (cap1.param.size() == abs.param.size()) {
                                    // Copied under this ambient, the caller, not under the child
                                    // that owns the abstraction.
                                    Abstraction absTemp = abs.copy(this, cap1.env);
                                    for (int k = 0; k < absTemp.param.size(); k++) {
                                        absTemp.bodyEnv.assign((String) absTemp.param.elementAt(k),
                                                cap1.env.lookUp((String) cap1.param.elementAt(k)),
                                                cap1.env.lookUpmem((String) cap1.param.elementAt(k)));
                                    }

                                    if (cap1.locked != null)
                                        cap1.locked.val = false;
                                    // "#" marks a child's abstraction in the rule text.
                                    Enum.RULE = "call to the abstraction " + amb.env.lookUp(amb.name) + "#"
                                            + cap1.env.lookUp(cap1.name) +
                                            " in the ambient " + env.lookUp(name);

                                    if (cap1.labelName != null) {
                                        absTemp.body.cleanUp();
                                        int k = 0;
                                        while (k < absTemp.body.childAmb.size()) {
                                            ((Ambient) absTemp.body.childAmb.elementAt(k)).labelName = cap1.labelName;
                                            k++;
                                        }
                                        k = 0;
                                        while (k < absTemp.body.abs.size()) {
                                            ((Abstraction) absTemp.body.abs.elementAt(k)).labelName = cap1.labelName;
                                            k++;
                                        }
                                        k = 0;
                                        while (k < absTemp.body.process.size()) {
                                            ((Capability) ((Vector) absTemp.body.process.elementAt(k))
                                                    .elementAt(0)).labelName = cap1.labelName;
                                            k++;
                                        }
                                    }

                                    // Same splice as the parent form: whole body when the call is
                                    // last, otherwise one sequence in front of the continuation.
                                    vec.remove(0);
                                    if (vec.size() <= 0) {
                                        body.merge(absTemp.body);
                                    } else if (absTemp.body.process.size() > 0) {
                                        if (((Capability) ((Vector) absTemp.body.process
                                                .elementAt(0)).elementAt(0)).capType == Enum.block &&
                                                ((Capability) ((Vector) absTemp.body.process
                                                        .elementAt(0)).elementAt(0)).block1.process
                                                                .size() > 0) {
                                            Vector temp2 = (Vector) ((Capability) ((Vector) absTemp.body.process
                                                    .elementAt(0)).elementAt(0)).block1.process.elementAt(0);
                                            for (int k = temp2.size() - 1; k >= 0; k--) {
                                                vec.add(0, temp2.remove(k));
                                            }
                                        } else {
                                            Vector temp2 = (Vector) absTemp.body.process.elementAt(0);
                                            for (int k = temp2.size() - 1; k >= 0; k--) {
                                                vec.add(0, temp2.remove(k));
                                            }
                                        }
                                    }

                                    if (cap1.labelName != null)
                                        if (vec.size() > 0)
                                            ((Capability) vec.elementAt(0)).labelName = cap1.labelName;

                                    return 0;
                                }
                            }
                        }
                    }
                }
                // No named child with a fitting abstraction.
                break;

            case Enum.absSiblingLoc:
                // call to an abstraction of a named sibling ambient
                Enum.RULE = "";
                if (parent != null) {
                    // Siblings exist only under a parent.
                    for (int i = 0; i < parent.body.childAmb.size(); i++) {
                        Ambient amb = (Ambient) parent.body.childAmb.elementAt(i);
                        // A sibling other than this one must match loc by name and cell.
                        if (amb != this && amb.env.lookUp(amb.name).compareTo(cap1.env.lookUp(cap1.loc)) == 0 &&
                                amb.env.lookUpmem(amb.name) == cap1.env.lookUpmem(cap1.loc)) {
                            for (int j = 0; j < amb.body.abs.size(); j++) {
                                Abstraction abs = (Abstraction) amb.body.abs.elementAt(j);
                                if (abs.env.lookUp(abs.name).compareTo(cap1.env.lookUp(cap1.name)) == 0 &&
                                        abs.env.lookUpmem(abs.name) == cap1.env.lookUpmem(cap1.name)) {
                                    if (vec.size() > 1 && abs.body.process.size() + abs.body.childAmb.size()
                                            + abs.body.abs.size() > 1) {
                                        System.out.print("\nERROR: a call to the prcess abstraction  \""
                                                + cap1.env.lookUp(cap1.name)
                                                + "\" cannot have a continuation.\n This process abstraction contains parallel components or an ambient.\n");
                                        System.exit(1);
                                    } else if (vec.size() > 1 && abs.body.process.size() == 1
                                            &&
                                            ((Capability) ((Vector) abs.body.process.elementAt(0))
                                                    .elementAt(0)).capType == Enum.block
                                            &&
                                            ((Capability) ((Vector) abs.body.process.elementAt(0))
                                                    .elementAt(0)).block1.process.size()
                                                    +
                                                    ((Capability) ((Vector) abs.body.process.elementAt(0))
                                                            .elementAt(0)).block1.childAmb.size()
                                                    +
                                                    ((Capability) ((Vector) abs.body.process.elementAt(0))
                                                            .elementAt(0)).block1.abs.size() > 1) {
                                        System.out.print("\nERROR: a call to the prcess abstraction  \""
                                                + cap1.env.lookUp(cap1.name)
                                                + "\" cannot have a continuation.\n This process abstraction contains parallel components or an ambient.\n");
                                        System.exit(1);
                                    } else if (cap1.param.size() == abs.param.size()) {
                                        Abstraction absTemp = abs.copy(this, cap1.env);
                                        for (int k = 0; k < absTemp.param.size(); k++) {
                                            absTemp.bodyEnv.assign((String) absTemp.param.elementAt(k),
                                                    cap1.env.lookUp((String) cap1.param.elementAt(k)),
                                                    cap1.env.lookUpmem((String) cap1.param.elementAt(k)));
                                        }

                                        if (cap1.locked != null)
                                            cap1.locked.val = false;
                                        // "::" marks a sibling's abstraction in the rule text.
                                        Enum.RULE = "call to the abstraction " + amb.env.lookUp(amb.name) + "::"
                                                + cap1.env.lookUp(cap1.name) +
                                                " in the ambient " + env.lookUp(name);

                                        if (cap1.labelName != null) {
                                            absTemp.body.cleanUp();
                                            int k = 0;
                                            while (k < absTemp.body.childAmb.size()) {
                                                ((Ambient) absTemp.body.childAmb.elementAt(k)).labelName = cap1.labelName;
                                                k++;
                                            }
                                            k = 0;
                                            while (k < absTemp.body.abs.size()) {
                                                ((Abstraction) absTemp.body.abs.elementAt(k)).labelName = cap1.labelName;
                                                k++;
                                            }
                                            k = 0;
                                            while (k < absTemp.body.process.size()) {
                                                ((Capability) ((Vector) absTemp.body.process.elementAt(k))
                                                        .elementAt(0)).labelName = cap1.labelName;
                                                k++;
                                            }
                                        }

                                        // Same splice as the other call forms.
                                        vec.remove(0);
                                        if (vec.size() <= 0) {
                                            body.merge(absTemp.body);
                                        } else if (absTemp.body.process.size() > 0) {
                                            if (((Capability) ((Vector) absTemp.body.process
                                                    .elementAt(0)).elementAt(0)).capType == Enum.block &&
                                                    ((Capability) ((Vector) absTemp.body.process
                                                            .elementAt(0)).elementAt(0)).block1.process
                                                                    .size() > 0) {
                                                Vector temp2 = (Vector) ((Capability) ((Vector) absTemp.body.process
                                                        .elementAt(0)).elementAt(0)).block1.process.elementAt(0);
                                                for (int k = temp2.size() - 1; k >= 0; k--) {
                                                    vec.add(0, temp2.remove(k));
                                                }
                                            } else {
                                                Vector temp2 = (Vector) absTemp.body.process.elementAt(0);
                                                for (int k = temp2.size() - 1; k >= 0; k--) {
                                                    vec.add(0, temp2.remove(k));
                                                }
                                            }
                                        }

                                        if (cap1.labelName != null)
                                            if (vec.size() > 0)
                                                ((Capability) vec.elementAt(0)).labelName = cap1.labelName;

                                        return 0;
                                    }
                                }
                            }
                        }
                    }
                }
                // No named sibling with a fitting abstraction.
                break;

            case Enum.absUp:
                // call to an abstraction of the parent
                Enum.RULE = "";
                // Any parent; only the abstraction's name and cell are matched.
                if (parent != null) {
                    for (int i = 0; i < parent.body.abs.size(); i++) {
                        Abstraction abs = (Abstraction) parent.body.abs.elementAt(i);
                        if (abs.env.lookUp(abs.name).compareTo(cap1.env.lookUp(cap1.name)) == 0 &&
                                abs.env.lookUpmem(abs.name) == cap1.env.lookUpmem(cap1.name)) {
                            if (vec.size() > 1 && abs.body.process.size() + abs.body.childAmb.size()
                                    + abs.body.abs.size() > 1) {
                                System.out.print("\nERROR: a call to the prcess abstraction  \""
                                        + cap1.env.lookUp(cap1.name)
                                        + "\" cannot have a continuation.\n This process abstraction contains parallel components or an ambient.\n");
                                System.exit(1);
                            } else if (vec.size() > 1 && abs.body.process.size() == 1
                                    &&
                                    ((Capability) ((Vector) abs.body.process.elementAt(0))
                                            .elementAt(0)).capType == Enum.block
                                    &&
                                    ((Capability) ((Vector) abs.body.process.elementAt(0))
                                            .elementAt(0)).block1.process.size()
                                            +
                                            ((Capability) ((Vector) abs.body.process.elementAt(0))
                                                    .elementAt(0)).block1.childAmb.size()
                                            +
                                            ((Capability) ((Vector) abs.body.process.elementAt(0))
                                                    .elementAt(0)).block1.abs.size() > 1) {
                                System.out.print("\nERROR: a call to the prcess abstraction  \""
                                        + cap1.env.lookUp(cap1.name)
                                        + "\" cannot have a continuation.\n This process abstraction contains parallel components or an ambient.\n");
                                System.exit(1);
                            } else if (cap1.param.size() == abs.param.size()) {
                                // Copy and positional binding as in the loc form.
                                Abstraction absTemp = abs.copy(this, cap1.env);
                                for (int k = 0; k < absTemp.param.size(); k++) {
                                    absTemp.bodyEnv.assign((String) absTemp.param.elementAt(k),
                                            cap1.env.lookUp((String) cap1.param.elementAt(k)),
                                            cap1.env.lookUpmem((String) cap1.param.elementAt(k)));
                                }

                                if (cap1.locked != null)
                                    cap1.locked.val = false;
                                // Same "@" rule text as the loc form.
                                Enum.RULE = "call to the abstraction " + parent.env.lookUp(parent.name) + "@"
                                        + cap1.env.lookUp(cap1.name) +
                                        " in the ambient " + env.lookUp(name);

                                if (cap1.labelName != null) {
                                    absTemp.body.cleanUp();
                                    int k = 0;
                                    while (k < absTemp.body.childAmb.size()) {
                                        ((Ambient) absTemp.body.childAmb.elementAt(k)).labelName = cap1.labelName;
                                        k++;
                                    }
                                    k = 0;
                                    while (k < absTemp.body.abs.size()) {
                                        ((Abstraction) absTemp.body.abs.elementAt(k)).labelName = cap1.labelName;
                                        k++;
                                    }
                                    k = 0;
                                    while (k < absTemp.body.process.size()) {
                                        ((Capability) ((Vector) absTemp.body.process.elementAt(k))
                                                .elementAt(0)).labelName = cap1.labelName;
                                        k++;
                                    }
                                }

                                // Same splice as the other call forms.
                                vec.remove(0);
                                if (vec.size() <= 0) {
                                    body.merge(absTemp.body);
                                } else if (absTemp.body.process.size() > 0) {
                                    if (((Capability) ((Vector) absTemp.body.process
                                            .elementAt(0)).elementAt(0)).capType == Enum.block &&
                                            ((Capability) ((Vector) absTemp.body.process
                                                    .elementAt(0)).elementAt(0)).block1.process
                                                            .size() > 0) {
                                        Vector temp2 = (Vector) ((Capability) ((Vector) absTemp.body.process
                                                .elementAt(0)).elementAt(0)).block1.process.elementAt(0);
                                        for (int k = temp2.size() - 1; k >= 0; k--) {
                                            vec.add(0, temp2.remove(k));
                                        }
                                    } else {
                                        Vector temp2 = (Vector) absTemp.body.process.elementAt(0);
                                        for (int k = temp2.size() - 1; k >= 0; k--) {
                                            vec.add(0, temp2.remove(k));
                                        }
                                    }
                                }

                                if (cap1.labelName != null)
                                    if (vec.size() > 0)
                                        ((Capability) vec.elementAt(0)).labelName = cap1.labelName;

                                return 0;
                            }
                        }
                    }
                }
                // No parent abstraction fits.
                break;

            case Enum.absDown:
                // call to an abstraction of any child ambient
                Enum.RULE = "";
                // The first child in list order holding a fitting abstraction is used; children
                // are not filtered by name.
                for (int i = 0; i < body.childAmb.size(); i++) {
                    Ambient amb = (Ambient) body.childAmb.elementAt(i);
                    for (int j = 0; j < amb.body.abs.size(); j++) {
                        Abstraction abs = (Abstraction) amb.body.abs.elementAt(j);
                        if (abs.env.lookUp(abs.name).compareTo(cap1.env.lookUp(cap1.name)) == 0 &&
                                abs.env.lookUpmem(abs.name) == cap1.env.lookUpmem(cap1.name)) {
                            if (vec.size() > 1 && abs.body.process.size() + abs.body.childAmb.size()
                                    + abs.body.abs.size() > 1) {
                                System.out.print("\nERROR: a call to the prcess abstraction  \""
                                        + cap1.env.lookUp(cap1.name)
                                        + "\" cannot have a continuation.\n This process abstraction contains parallel components or an ambient.\n");
                                System.exit(1);
                            } else if (vec.size() > 1 && abs.body.process.size() == 1
                                    &&
                                    ((Capability) ((Vector) abs.body.process.elementAt(0))
                                            .elementAt(0)).capType == Enum.block
                                    &&
                                    ((Capability) ((Vector) abs.body.process.elementAt(0))
                                            .elementAt(0)).block1.process.size()
                                            +
                                            ((Capability) ((Vector) abs.body.process.elementAt(0))
                                                    .elementAt(0)).block1.childAmb.size()
                                            +
                                            ((Capability) ((Vector) abs.body.process.elementAt(0))
                                                    .elementAt(0)).block1.abs.size() > 1) {
                                System.out.print("\nERROR: a call to the prcess abstraction  \""
                                        + cap1.env.lookUp(cap1.name)
                                        + "\" cannot have a continuation.\n This process abstraction contains parallel components or an ambient.\n");
                                System.exit(1);
                            } else if (cap1.param.size() == abs.param.size()) {
                                // Copy and positional binding under this ambient.
                                Abstraction absTemp = abs.copy(this, cap1.env);
                                for (int k = 0; k < absTemp.param.size(); k++) {
                                    absTemp.bodyEnv.assign((String) absTemp.param.elementAt(k),
                                            cap1.env.lookUp((String) cap1.param.elementAt(k)),
                                            cap1.env.lookUpmem((String) cap1.param.elementAt(k)));
                                }

                                if (cap1.locked != null)
                                    cap1.locked.val = false;
                                // "#" rule text, naming the child that owns the abstraction.
                                Enum.RULE = "call to the abstraction " + amb.env.lookUp(amb.name) + "#"
                                        + cap1.env.lookUp(cap1.name) +
                                        " in the ambient " + env.lookUp(name);

                                if (cap1.labelName != null) {
                                    absTemp.body.cleanUp();
                                    int k = 0;
                                    while (k < absTemp.body.childAmb.size()) {
                                        ((Ambient) absTemp.body.childAmb.elementAt(k)).labelName = cap1.labelName;
                                        k++;
                                    }
                                    k = 0;
                                    while (k < absTemp.body.abs.size()) {
                                        ((Abstraction) absTemp.body.abs.elementAt(k)).labelName = cap1.labelName;
                                        k++;
                                    }
                                    k = 0;
                                    while (k < absTemp.body.process.size()) {
                                        ((Capability) ((Vector) absTemp.body.process.elementAt(k))
                                                .elementAt(0)).labelName = cap1.labelName;
                                        k++;
                                    }
                                }

                                // Same splice as the other call forms.
                                vec.remove(0);
                                if (vec.size() <= 0) {
                                    body.merge(absTemp.body);
                                } else if (absTemp.body.process.size() > 0) {
                                    if (((Capability) ((Vector) absTemp.body.process
                                            .elementAt(0)).elementAt(0)).capType == Enum.block &&
                                            ((Capability) ((Vector) absTemp.body.process
                                                    .elementAt(0)).elementAt(0)).block1.process
                                                            .size() > 0) {
                                        Vector temp2 = (Vector) ((Capability) ((Vector) absTemp.body.process
                                                .elementAt(0)).elementAt(0)).block1.process.elementAt(0);
                                        for (int k = temp2.size() - 1; k >= 0; k--) {
                                            vec.add(0, temp2.remove(k));
                                        }
                                    } else {
                                        Vector temp2 = (Vector) absTemp.body.process.elementAt(0);
                                        for (int k = temp2.size() - 1; k >= 0; k--) {
                                            vec.add(0, temp2.remove(k));
                                        }
                                    }
                                }

                                if (cap1.labelName != null)
                                    if (vec.size() > 0)
                                        ((Capability) vec.elementAt(0)).labelName = cap1.labelName;

                                return 0;
                            }
                        }
                    }
                }
                // No child abstraction fits.
                break;

            case Enum.absSibling:
                // call to an abstraction of any sibling ambient
                Enum.RULE = "";
                if (parent != null) {
                    for (int i = 0; i < parent.body.childAmb.size(); i++) {
                        Ambient amb = (Ambient) parent.body.childAmb.elementAt(i);
                        // Every sibling except this ambient is searched.
                        if (amb != this) {
                            for (int j = 0; j < amb.body.abs.size(); j++) {
                                Abstraction abs = (Abstraction) amb.body.abs.elementAt(j);
                                if (abs.env.lookUp(abs.name).compareTo(cap1.env.lookUp(cap1.name)) == 0 &&
                                        abs.env.lookUpmem(abs.name) == cap1.env.lookUpmem(cap1.name)) {
                                    // Tidies this ambient's lists before the exit checks, as
                                    // isExecutable does in this case.
                                    body.cleanUp();
                                    if (vec.size() > 1 && abs.body.process.size() + abs.body.childAmb.size()
                                            + abs.body.abs.size() > 1) {
                                        System.out.print("\nERROR: a call to the prcess abstraction  \""
                                                + cap1.env.lookUp(cap1.name)
                                                + "\" cannot have a continuation.\n This process abstraction contains parallel components or an ambient.\n");
                                        System.exit(1);
                                    } else if (vec.size() > 1 && abs.body.process.size() == 1
                                            &&
                                            ((Capability) ((Vector) abs.body.process.elementAt(0))
                                                    .elementAt(0)).capType == Enum.block
                                            &&
                                            ((Capability) ((Vector) abs.body.process.elementAt(0))
                                                    .elementAt(0)).block1.process.size()
                                                    +
                                                    ((Capability) ((Vector) abs.body.process.elementAt(0))
                                                            .elementAt(0)).block1.childAmb.size()
                                                    +
                                                    ((Capability) ((Vector) abs.body.process.elementAt(0))
                                                            .elementAt(0)).block1.abs.size() > 1) {
                                        System.out.print("\nERROR: a call to the prcess abstraction  \""
                                                + cap1.env.lookUp(cap1.name)
                                                + "\" cannot have a continuation.\n This process abstraction contains parallel components or an ambient.\n");
                                        System.exit(1);
                                    } else if (cap1.param.size() == abs.param.size()) {
                                        // Copy and positional binding under this ambient.
                                        Abstraction absTemp = abs.copy(this, cap1.env);
                                        for (int k = 0; k < absTemp.param.size(); k++) {
                                            absTemp.bodyEnv.assign((String) absTemp.param.elementAt(k),
                                                    cap1.env.lookUp((String) cap1.param.elementAt(k)),
                                                    cap1.env.lookUpmem((String) cap1.param.elementAt(k)));
                                        }

                                        if (cap1.locked != null)
                                            cap1.locked.val = false;
                                        // "::" rule text, naming the sibling that owns the
                                        // abstraction.
                                        Enum.RULE = "call to the abstraction " + amb.env.lookUp(amb.name) + "::"
                                                + cap1.env.lookUp(cap1.name) +
                                                " in the ambient " + env.lookUp(name);

                                        if (cap1.labelName != null) {
                                            absTemp.body.cleanUp();
                                            int k = 0;
                                            while (k < absTemp.body.childAmb.size()) {
                                                ((Ambient) absTemp.body.childAmb.elementAt(k)).labelName = cap1.labelName;
                                                k++;
                                            }
                                            k = 0;
                                            while (k < absTemp.body.abs.size()) {
                                                ((Abstraction) absTemp.body.abs.elementAt(k)).labelName = cap1.labelName;
                                                k++;
                                            }
                                            k = 0;
                                            while (k < absTemp.body.process.size()) {
                                                ((Capability) ((Vector) absTemp.body.process.elementAt(k))
                                                        .elementAt(0)).labelName = cap1.labelName;
                                                k++;
                                            }
                                        }

                                        // Same splice as the other call forms.
                                        vec.remove(0);
                                        if (vec.size() <= 0) {
                                            body.merge(absTemp.body);
                                        } else if (absTemp.body.process.size() > 0) {
                                            if (((Capability) ((Vector) absTemp.body.process
                                                    .elementAt(0)).elementAt(0)).capType == Enum.block &&
                                                    ((Capability) ((Vector) absTemp.body.process
                                                            .elementAt(0)).elementAt(0)).block1.process
                                                                    .size() > 0) {
                                                Vector temp2 = (Vector) ((Capability) ((Vector) absTemp.body.process
                                                        .elementAt(0)).elementAt(0)).block1.process.elementAt(0);
                                                for (int k = temp2.size() - 1; k >= 0; k--) {
                                                    vec.add(0, temp2.remove(k));
                                                }
                                            } else {
                                                Vector temp2 = (Vector) absTemp.body.process.elementAt(0);
                                                for (int k = temp2.size() - 1; k >= 0; k--) {
                                                    vec.add(0, temp2.remove(k));
                                                }
                                            }
                                        }

                                        if (cap1.labelName != null)
                                            if (vec.size() > 0)
                                                ((Capability) vec.elementAt(0)).labelName = cap1.labelName;

                                        return 0;
                                    }
                                }
                            }
                        }
                    }
                }
                // No sibling abstraction fits.
                break;

            case Enum.absCall:
                // call to an abstraction of this ambient
                Enum.RULE = "";
                // Abstractions of this ambient itself.
                for (int i = 0; i < body.abs.size(); i++) {
                    Abstraction abs = (Abstraction) body.abs.elementAt(i);
                    if (abs.env.lookUp(abs.name).compareTo(cap1.env.lookUp(cap1.name)) == 0 &&
                            abs.env.lookUpmem(abs.name) == cap1.env.lookUpmem(cap1.name)) {
                        if (vec.size() > 1 && abs.body.process.size() + abs.body.childAmb.size()
                                + abs.body.abs.size() > 1) {
                            System.out.print("\nERROR: a call to the prcess abstraction  \""
                                    + cap1.env.lookUp(cap1.name)
                                    + "\" cannot have a continuation.\n This process abstraction contains parallel components or an ambient.\n");
                            System.exit(1);
                        } else if (vec.size() > 1 && abs.body.process.size() == 1
                                &&
                                ((Capability) ((Vector) abs.body.process.elementAt(0))
                                        .elementAt(0)).capType == Enum.block
                                &&
                                ((Capability) ((Vector) abs.body.process.elementAt(0))
                                        .elementAt(0)).block1.process.size()
                                        +
                                        ((Capability) ((Vector) abs.body.process.elementAt(0))
                                                .elementAt(0)).block1.childAmb.size()
                                        +
                                        ((Capability) ((Vector) abs.body.process.elementAt(0))
                                                .elementAt(0)).block1.abs.size() > 1) {
                            System.out.print("\nERROR: a call to the prcess abstraction  \""
                                    + cap1.env.lookUp(cap1.name)
                                    + "\" cannot have a continuation.\n This process abstraction contains parallel components or an ambient.\n");
                            System.exit(1);
                        } else if (cap1.param.size() == abs.param.size()) {
                            // The copy lives in this ambient, which also owns the original.
                            Abstraction absTemp = abs.copy(this, cap1.env);
                            for (int k = 0; k < absTemp.param.size(); k++) {
                                absTemp.bodyEnv.assign((String) absTemp.param.elementAt(k),
                                        cap1.env.lookUp((String) cap1.param.elementAt(k)),
                                        cap1.env.lookUpmem((String) cap1.param.elementAt(k)));
                            }

                            if (cap1.locked != null)
                                cap1.locked.val = false;
                            // Local calls get their own rule text without an owner prefix.
                            Enum.RULE = "local call to the abstraction " + cap1.env.lookUp(cap1.name)
                                    + " in the ambient " + env.lookUp(name);

                            if (cap1.labelName != null) {
                                absTemp.body.cleanUp();
                                int k = 0;
                                while (k < absTemp.body.childAmb.size()) {
                                    ((Ambient) absTemp.body.childAmb.elementAt(k)).labelName = cap1.labelName;
                                    k++;
                                }
                                k = 0;
                                while (k < absTemp.body.abs.size()) {
                                    ((Abstraction) absTemp.body.abs.elementAt(k)).labelName = cap1.labelName;
                                    k++;
                                }
                                k = 0;
                                while (k < absTemp.body.process.size()) {
                                    ((Capability) ((Vector) absTemp.body.process.elementAt(k))
                                            .elementAt(0)).labelName = cap1.labelName;
                                    k++;
                                }
                            }

                            // Same splice as the other call forms.
                            vec.remove(0);
                            if (vec.size() <= 0) {
                                body.merge(absTemp.body);
                            } else if (absTemp.body.process.size() > 0) {
                                if (((Capability) ((Vector) absTemp.body.process
                                        .elementAt(0)).elementAt(0)).capType == Enum.block &&
                                        ((Capability) ((Vector) absTemp.body.process
                                                .elementAt(0)).elementAt(0)).block1.process
                                                        .size() > 0) {
                                    Vector temp2 = (Vector) ((Capability) ((Vector) absTemp.body.process
                                            .elementAt(0)).elementAt(0)).block1.process.elementAt(0);
                                    for (int k = temp2.size() - 1; k >= 0; k--) {
                                        vec.add(0, temp2.remove(k));
                                    }
                                } else {
                                    Vector temp2 = (Vector) absTemp.body.process.elementAt(0);
                                    for (int k = temp2.size() - 1; k >= 0; k--) {
                                        vec.add(0, temp2.remove(k));
                                    }
                                }
                            }

                            if (cap1.labelName != null)
                                if (vec.size() > 0)
                                    ((Capability) vec.elementAt(0)).labelName = cap1.labelName;

                            return 0;
                        }
                    }
                }
                // No local abstraction fits.
                break;

            case Enum.recvUpLoc:
                // receive from the parent, which must be the named ambient
                Enum.RULE = "parent to child: ";
                // The parent must be named by loc, as in isExecutable.
                if (parent != null
                        && parent.env.lookUp(parent.name).compareTo(cap1.env.lookUp(cap1.loc)) == 0
                        && parent.env.lookUpmem(parent.name) == cap1.env.lookUpmem(cap1.loc)) {
                    for (int i = 0; i < parent.body.process.size(); i++) {
                        Vector vec1 = (Vector) parent.body.process.elementAt(i);
                        if (vec1.size() > 0) {
                            Capability cap2 = (Capability) vec1.elementAt(0);
                            // True when cap2 is not a direct sender for this receive; such a head
                            // matters only when it is Enum.iffi. Direct senders go to the else-if
                            // further down.
                            if (cap2.capType != Enum.sendDown &&
                                    (cap2.capType != Enum.sendDownLoc ||
                                            cap1.env.lookUp(name).compareTo(cap2.env.lookUp(cap2.loc)) != 0
                                            || cap1.env.lookUpmem(name) != cap2.env.lookUpmem(cap2.loc))) {
                                if (cap2.capType == Enum.iffi) {
                                    // vec2 collects every if-branch that could send here, so the
                                    // pick can choose among all of them.
                                    Vector vec2 = new Vector();
                                    for (int j = 0; j < cap2.block1.process.size(); j++) {
                                        Vector vec3 = (Vector) cap2.block1.process.elementAt(j);
                                        if (vec3.size() > 0) {
                                            Capability cap3 = (Capability) vec3.elementAt(0);
                                            // Branch heads follow the same sender rule as direct
                                            // senders.
                                            if (cap3.capType == Enum.sendDown ||
                                                    cap3.capType == Enum.sendDownLoc &&
                                                            cap1.env.lookUp(name).compareTo(cap3.env.lookUp(cap3.loc)) == 0
                                                            && cap1.env.lookUpmem(name) == cap3.env.lookUpmem(cap3.loc)) {
                                                // vec3 is placed in the parent's process list while
                                                // its guard is evaluated, and is removed again right
                                                // after the test.
                                                parent.body.process.addElement(vec3);

                                                if (cap1.param.size() == cap3.param.size() &&
                                                        (cap3.cond == null || cap3.cond.evalExp(ROOT, cap3))) {
                                                    vec2.addElement(vec3);
                                                }
                                                // Whether or not the alternative fits, its temporary
                                                // entry is taken out again.
                                                parent.body.process.removeElement(vec3);
                                            }
                                        }
                                    }
                                    // The pick happens once every alternative has been seen.
                                    if (vec2.size() > 0) {
                                        int choice = 0;
                                        // With one candidate, choice stays 0 and no random number
                                        // is drawn. With three candidates, nextInt(3) yields
                                        // 0, 1 or 2.
                                        if (vec2.size() > 1)
                                            choice = selectProc.nextInt(vec2.size());
                                        // vec3b is the chosen branch and cap3b its sending head.
                                        Vector vec3b = (Vector) vec2.elementAt(choice);
                                        Capability cap3b = (Capability) vec3b.elementAt(0);

                                        String valCom = "";
                                        // Binding by position: each received name takes the
                                        // sender's value and memory cell, and valCom joins the
                                        // values with commas, e.g. "a,b".
                                        for (int o = 0; o < cap1.param.size(); o++) {
                                            String data = cap3b.env.lookUp((String) cap3b.param.elementAt(o));
                                            valCom += data;
                                            if (o < cap1.param.size() - 1)
                                                valCom += ",";
                                            cap1.env.assign((String) cap1.param.elementAt(o),
                                                    data,
                                                    cap3b.env.lookUpmem(
                                                            (String) cap3b.param.elementAt(o)));
                                        }

                                        // The receive and the if head were both used, so both
                                        // locks are cleared; the branch head's own lock is not
                                        // touched.
                                        if (cap1.locked != null)
                                            cap1.locked.val = false;
                                        if (cap2.locked != null)
                                            cap2.locked.val = false;

                                        // Rule text: sender ===(values)===> receiver.
                                        Enum.RULE = Enum.RULE + parent.env.lookUp(parent.name) + " ===("
                                                + valCom + ")===> " + env.lookUp(name);

                                        // Adds a sender node and a receiver node numbered by
                                        // nodeIndex and an edge labelled with the values; raising
                                        // nodeIndex keeps the next exchange's nodes apart. With
                                        // nodeIndex 7, the ids are GraphDot.send and GraphDot.recv
                                        // each followed by 7.
                                        GraphDot.addDistinct(parent.env.lookUp(parent.name),
                                                GraphDot.send + GraphDot.nodeIndex);
                                        GraphDot.addDistinct(env.lookUp(name),
                                                GraphDot.recv + GraphDot.nodeIndex);
                                        GraphDot.graphEdges.addElement(
                                                new String(GraphDot.send + GraphDot.nodeIndex + " -> "
                                                        + GraphDot.recv + GraphDot.nodeIndex
                                                        + "[label=\"" + valCom + "\"]"));
                                        GraphDot.nodeIndex++;

                                        // The receive head is consumed and the if head is removed
                                        // from the parent's process.
                                        vec.remove(0);
                                        vec1.remove(0);

                                        // The chosen branch loses its send head and its remainder
                                        // goes in front of the parent's process: for [if, z] and
                                        // branch [s, t], vec1 becomes [t, z]. The branch Vector in
                                        // block1 is changed by this.
                                        vec3b.remove(0);
                                        vec1.addAll(0, vec3b);

                                        // Both ambients' lists are tidied after the edit.
                                        body.cleanUp();
                                        parent.body.cleanUp();

                                        // Labels follow each process onto its new head.
                                        if (cap1.labelName != null)
                                            if (vec.size() > 0)
                                                ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                        if (cap2.labelName != null)
                                            if (vec1.size() > 0)
                                                ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                        // Clears the candidate list before returning.
                                        vec2.removeAllElements();
                                        return 0;
                                    }
                                }
                            } else if (cap1.param.size() == cap2.param.size() &&
                                    (cap2.cond == null || cap2.cond.evalExp(ROOT, cap2))) {
                                // Direct sender: the first fitting one in list order is used
                                // without a random pick, with the same positional binding as for a
                                // branch.
                                String valCom = "";
                                for (int j = 0; j < cap1.param.size(); j++) {
                                    String data = cap2.env.lookUp((String) cap2.param.elementAt(j));
                                    valCom += data;
                                    if (j < cap1.param.size() - 1)
                                        valCom += ",";
                                    cap1.env.assign((String) cap1.param.elementAt(j), data,
                                            cap2.env.lookUpmem((String) cap2.param.elementAt(j)));
                                }

                                if (cap1.locked != null)
                                    cap1.locked.val = false;
                                if (cap2.locked != null)
                                    cap2.locked.val = false;

                                Enum.RULE = Enum.RULE + parent.env.lookUp(parent.name) + " ===(" + valCom
                                        + ")===> " + env.lookUp(name);

                                GraphDot.addDistinct(parent.env.lookUp(parent.name),
                                        GraphDot.send + GraphDot.nodeIndex);
                                GraphDot.addDistinct(env.lookUp(name), GraphDot.recv + GraphDot.nodeIndex);
                                GraphDot.graphEdges
                                        .addElement(new String(GraphDot.send + GraphDot.nodeIndex + " -> "
                                                + GraphDot.recv + GraphDot.nodeIndex + "[label=\"" + valCom + "\"]"));
                                GraphDot.nodeIndex++;

                                // Both heads are consumed; nothing is spliced, since there is no
                                // branch.
                                vec.remove(0);
                                vec1.remove(0);

                                body.cleanUp();
                                parent.body.cleanUp();

                                if (cap1.labelName != null)
                                    if (vec.size() > 0)
                                        ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                if (cap2.labelName != null)
                                    if (vec1.size() > 0)
                                        ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                // Counts as a reduction.
                                return 0;
                            }
                        }
                    }
                }
                // No sender fits: status 2.
                break;

            case Enum.recvDownLoc:
                // receive from a named child
                Enum.RULE = "child to parent: ";
                // Children matching loc by name and cell are the only possible senders.
                for (int i = 0; i < body.childAmb.size(); i++) {
                    Ambient amb = (Ambient) body.childAmb.elementAt(i);
                    if (amb.env.lookUp(amb.name).compareTo(cap1.env.lookUp(cap1.loc)) == 0 &&
                            amb.env.lookUpmem(amb.name) == cap1.env.lookUpmem(cap1.loc)) {
                        for (int j = 0; j < amb.body.process.size(); j++) {
                            Vector vec1 = (Vector) amb.body.process.elementAt(j);
                            if (vec1.size() > 0) {
                                Capability cap2 = (Capability) vec1.elementAt(0);
                                // Non-partners are looked into only when they are if heads.
                                if (cap2.capType != Enum.sendUp &&
                                        (cap2.capType != Enum.sendUpLoc ||
                                                cap1.env.lookUp(name).compareTo(cap2.env.lookUp(cap2.loc)) != 0
                                                || cap1.env.lookUpmem(name) != cap2.env.lookUpmem(cap2.loc))) {
                                    if (cap2.capType == Enum.iffi) {
                                        // Candidate branches of the child, each briefly placed in
                                        // the child's list while tested.
                                        Vector vec2 = new Vector();
                                        for (int k = 0; k < cap2.block1.process.size(); k++) {
                                            Vector vec3 = (Vector) cap2.block1.process.elementAt(k);
                                            if (vec3.size() > 0) {
                                                Capability cap3 = (Capability) vec3.elementAt(0);
                                                if (cap3.capType == Enum.sendUp ||
                                                        cap3.capType == Enum.sendUpLoc &&
                                                                cap1.env.lookUp(name).compareTo(cap3.env.lookUp(cap3.loc)) == 0
                                                                && cap1.env.lookUpmem(name) == cap3.env.lookUpmem(cap3.loc)) {
                                                    amb.body.process.addElement(vec3);

                                                    if (cap1.param.size() == cap3.param.size() &&
                                                            (cap3.cond == null || cap3.cond.evalExp(ROOT, cap3))) {
                                                        vec2.addElement(vec3);
                                                    }
                                                    amb.body.process.removeElement(vec3);
                                                }
                                            }
                                        }
                                        // The choice is made once every alternative has been examined.
                                        if (vec2.size() > 0) {
                                            // The random pick happens only after all branches of
                                            // this if head were seen; an if head earlier in the
                                            // list wins over a direct sender later.
                                            int choice = 0;
                                            if (vec2.size() > 1)
                                                choice = selectProc.nextInt(vec2.size());
                                            Vector vec3b = (Vector) vec2.elementAt(choice);
                                            Capability cap3b = (Capability) vec3b.elementAt(0);

                                            String valCom = "";
                                            for (int o = 0; o < cap1.param.size(); o++) {
                                                String data = cap3b.env.lookUp((String) cap3b.param.elementAt(o));
                                                valCom += data;
                                                if (o < cap1.param.size() - 1)
                                                    valCom += ",";
                                                cap1.env.assign((String) cap1.param.elementAt(o),
                                                        data,
                                                        cap3b.env.lookUpmem(
                                                                (String) cap3b.param.elementAt(o)));
                                            }

                                            if (cap1.locked != null)
                                                cap1.locked.val = false;
                                            if (cap2.locked != null)
                                                cap2.locked.val = false;

                                            // The child is the sender, so its name comes first in
                                            // the rule text.
                                            Enum.RULE = Enum.RULE + amb.env.lookUp(amb.name) + " ===("
                                                    + valCom + ")===> " + env.lookUp(name);

                                            GraphDot.addDistinct(amb.env.lookUp(amb.name),
                                                    GraphDot.send + GraphDot.nodeIndex);
                                            GraphDot.addDistinct(env.lookUp(name),
                                                    GraphDot.recv + GraphDot.nodeIndex);
                                            GraphDot.graphEdges.addElement(
                                                    new String(GraphDot.send + GraphDot.nodeIndex + " -> "
                                                            + GraphDot.recv + GraphDot.nodeIndex
                                                            + "[label=\"" + valCom + "\"]"));
                                            GraphDot.nodeIndex++;

                                            vec.remove(0);
                                            vec1.remove(0);

                                            // The branch remainder goes in front of the child's
                                            // process.
                                            vec3b.remove(0);
                                            vec1.addAll(0, vec3b);

                                            body.cleanUp();
                                            amb.body.cleanUp();

                                            if (cap1.labelName != null)
                                                if (vec.size() > 0)
                                                    ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                            if (cap2.labelName != null)
                                                if (vec1.size() > 0)
                                                    ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                            vec2.removeAllElements();
                                            return 0;
                                        }
                                    }
                                } else if (cap1.param.size() == cap2.param.size() &&
                                        (cap2.cond == null || cap2.cond.evalExp(ROOT, cap2))) {
                                    // A direct sender in the child: values and cells are copied
                                    // into the receiver's env in parameter order.
                                    String valCom = "";
                                    for (int k = 0; k < cap1.param.size(); k++) {
                                        String data = cap2.env.lookUp((String) cap2.param.elementAt(k));
                                        valCom += data;
                                        if (k < cap1.param.size() - 1)
                                            valCom += ",";
                                        cap1.env.assign((String) cap1.param.elementAt(k), data,
                                                cap2.env.lookUpmem((String) cap2.param.elementAt(k)));
                                    }

                                    if (cap1.locked != null)
                                        cap1.locked.val = false;
                                    if (cap2.locked != null)
                                        cap2.locked.val = false;

                                    Enum.RULE = Enum.RULE + amb.env.lookUp(amb.name) + " ===(" + valCom + ")===> "
                                            + env.lookUp(name);

                                    GraphDot.addDistinct(amb.env.lookUp(amb.name), GraphDot.send + GraphDot.nodeIndex);
                                    GraphDot.addDistinct(env.lookUp(name), GraphDot.recv + GraphDot.nodeIndex);
                                    GraphDot.graphEdges.addElement(new String(GraphDot.send + GraphDot.nodeIndex + " -> "
                                            + GraphDot.recv + GraphDot.nodeIndex + "[label=\"" + valCom + "\"]"));
                                    GraphDot.nodeIndex++;

                                    // Both heads are consumed and both ambients' lists tidied.
                                    vec.remove(0);
                                    vec1.remove(0);

                                    body.cleanUp();
                                    amb.body.cleanUp();

                                    if (cap1.labelName != null)
                                        if (vec.size() > 0)
                                            ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                    if (cap2.labelName != null)
                                        if (vec1.size() > 0)
                                            ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                    return 0;
                                }
                            }
                        }
                    }
                }
                // No named child sends.
                break;

            case Enum.recvSiblingLoc:
                // receive from a named sibling
                Enum.RULE = "sibling to sibling: ";
                // Without a parent there are no siblings.
                if (parent != null) {
                    for (int i = 0; i < parent.body.childAmb.size(); i++) {
                        Ambient amb = (Ambient) parent.body.childAmb.elementAt(i);
                        // A sibling other than this one, named by loc.
                        if (amb != this && amb.env.lookUp(amb.name).compareTo(cap1.env.lookUp(cap1.loc)) == 0 &&
                                amb.env.lookUpmem(amb.name) == cap1.env.lookUpmem(cap1.loc)) {
                            for (int j = 0; j < amb.body.process.size(); j++) {
                                Vector vec1 = (Vector) amb.body.process.elementAt(j);
                                if (vec1.size() > 0) {
                                    Capability cap2 = (Capability) vec1.elementAt(0);
                                    // Non-partners count only when they are if heads.
                                    if (cap2.capType != Enum.sendSibling &&
                                            (cap2.capType != Enum.sendSiblingLoc ||
                                                    cap1.env.lookUp(name).compareTo(cap2.env.lookUp(cap2.loc)) != 0
                                                    || cap1.env.lookUpmem(name) != cap2.env.lookUpmem(cap2.loc))) {
                                        if (cap2.capType == Enum.iffi) {
                                            Vector vec2 = new Vector();
                                            for (int k = 0; k < cap2.block1.process.size(); k++) {
                                                Vector vec3 = (Vector) cap2.block1.process.elementAt(k);
                                                if (vec3.size() > 0) {
                                                    Capability cap3 = (Capability) vec3.elementAt(0);
                                                    if (cap3.capType == Enum.sendSibling ||
                                                            cap3.capType == Enum.sendSiblingLoc &&
                                                                    cap1.env.lookUp(name).compareTo(cap3.env.lookUp(cap3.loc)) == 0
                                                                    && cap1.env.lookUpmem(name) == cap3.env.lookUpmem(cap3.loc)) {
                                                        // Each candidate branch is placed in the sibling's
                                                        // list while its condition is evaluated.
                                                        amb.body.process.addElement(vec3);

                                                        if (cap1.param.size() == cap3.param.size() &&
                                                                (cap3.cond == null || cap3.cond.evalExp(ROOT, cap3))) {
                                                            vec2.addElement(vec3);
                                                        }
                                                        amb.body.process.removeElement(vec3);
                                                    }
                                                }
                                            }
                                            // With no fitting branch the scan moves on to the
                                            // sibling's next process.
                                            if (vec2.size() > 0) {
                                                int choice = 0;
                                                if (vec2.size() > 1)
                                                    choice = selectProc.nextInt(vec2.size());
                                                Vector vec3b = (Vector) vec2.elementAt(choice);
                                                Capability cap3b = (Capability) vec3b.elementAt(0);

                                                String valCom = "";
                                                for (int o = 0; o < cap1.param.size(); o++) {
                                                    String data = cap3b.env.lookUp((String) cap3b.param.elementAt(o));
                                                    valCom += data;
                                                    if (o < cap1.param.size() - 1)
                                                        valCom += ",";
                                                    cap1.env.assign((String) cap1.param.elementAt(o),
                                                            data,
                                                            cap3b.env.lookUpmem(
                                                                    (String) cap3b.param.elementAt(o)));
                                                }

                                                if (cap1.locked != null)
                                                    cap1.locked.val = false;
                                                if (cap2.locked != null)
                                                    cap2.locked.val = false;

                                                // The sibling is the sender and comes first in the
                                                // rule text.
                                                Enum.RULE = Enum.RULE + amb.env.lookUp(amb.name) + " ===("
                                                        + valCom + ")===> " + env.lookUp(name);

                                                GraphDot.addDistinct(amb.env.lookUp(amb.name),
                                                        GraphDot.send + GraphDot.nodeIndex);
                                                GraphDot.addDistinct(env.lookUp(name),
                                                        GraphDot.recv + GraphDot.nodeIndex);
                                                GraphDot.graphEdges.addElement(
                                                        new String(GraphDot.send + GraphDot.nodeIndex
                                                                + " -> "
                                                                + GraphDot.recv + GraphDot.nodeIndex
                                                                + "[label=\"" + valCom + "\"]"));
                                                GraphDot.nodeIndex++;

                                                vec.remove(0);
                                                vec1.remove(0);

                                                // The branch remainder goes in front of the
                                                // sibling's process.
                                                vec3b.remove(0);
                                                vec1.addAll(0, vec3b);

                                                body.cleanUp();
                                                amb.body.cleanUp();

                                                if (cap1.labelName != null)
                                                    if (vec.size() > 0)
                                                        ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                                if (cap2.labelName != null)
                                                    if (vec1.size() > 0)
                                                        ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                                vec2.removeAllElements();
                                                return 0;
                                            }
                                        }
                                    } else if (cap1.param.size() == cap2.param.size() &&
                                            (cap2.cond == null || cap2.cond.evalExp(ROOT, cap2))) {
                                        // Direct sibling sender, bound by position.
                                        String valCom = "";
                                        for (int k = 0; k < cap1.param.size(); k++) {
                                            String data = cap2.env.lookUp((String) cap2.param.elementAt(k));
                                            valCom += data;
                                            if (k < cap1.param.size() - 1)
                                                valCom += ",";
                                            cap1.env.assign((String) cap1.param.elementAt(k), data,
                                                    cap2.env.lookUpmem((String) cap2.param.elementAt(k)));
                                        }

                                        if (cap1.locked != null)
                                            cap1.locked.val = false;
                                        if (cap2.locked != null)
                                            cap2.locked.val = false;

                                        Enum.RULE = Enum.RULE + amb.env.lookUp(amb.name) + " ===(" + valCom
                                                + ")===> " + env.lookUp(name);

                                        GraphDot.addDistinct(amb.env.lookUp(amb.name),
                                                GraphDot.send + GraphDot.nodeIndex);
                                        GraphDot.addDistinct(env.lookUp(name), GraphDot.recv + GraphDot.nodeIndex);
                                        GraphDot.graphEdges.addElement(new String(GraphDot.send + GraphDot.nodeIndex
                                                + " -> " + GraphDot.recv + GraphDot.nodeIndex + "[label=\"" + valCom
                                                + "\"]"));
                                        GraphDot.nodeIndex++;

                                        // Both heads consumed, both lists tidied.
                                        vec.remove(0);
                                        vec1.remove(0);

                                        body.cleanUp();
                                        amb.body.cleanUp();

                                        if (cap1.labelName != null)
                                            if (vec.size() > 0)
                                                ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                        if (cap2.labelName != null)
                                            if (vec1.size() > 0)
                                                ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                        return 0;
                                    }
                                }
                            }
                        }
                    }
                }
                // No named sibling sends.
                break;

            case Enum.recvUp:
                // receive from the parent
                Enum.RULE = "parent to child: ";
                // Any parent; its name is not compared.
                if (parent != null) {
                    for (int i = 0; i < parent.body.process.size(); i++) {
                        Vector vec1 = (Vector) parent.body.process.elementAt(i);
                        if (vec1.size() > 0) {
                            Capability cap2 = (Capability) vec1.elementAt(0);
                            // Non-partners count only when they are if heads.
                            if (cap2.capType != Enum.sendDown &&
                                    (cap2.capType != Enum.sendDownLoc ||
                                            cap1.env.lookUp(name).compareTo(cap2.env.lookUp(cap2.loc)) != 0
                                            || cap1.env.lookUpmem(name) != cap2.env.lookUpmem(cap2.loc))) {
                                if (cap2.capType == Enum.iffi) {
                                    Vector vec2 = new Vector();
                                    for (int j = 0; j < cap2.block1.process.size(); j++) {
                                        Vector vec3 = (Vector) cap2.block1.process.elementAt(j);
                                        if (vec3.size() > 0) {
                                            Capability cap3 = (Capability) vec3.elementAt(0);
                                            if (cap3.capType == Enum.sendDown ||
                                                    cap3.capType == Enum.sendDownLoc &&
                                                            cap1.env.lookUp(name).compareTo(cap3.env.lookUp(cap3.loc)) == 0
                                                            && cap1.env.lookUpmem(name) == cap3.env.lookUpmem(cap3.loc)) {
                                                // Candidate branch placed in the parent's list while
                                                // tested.
                                                parent.body.process.addElement(vec3);

                                                if (cap1.param.size() == cap3.param.size() &&
                                                        (cap3.cond == null || cap3.cond.evalExp(ROOT, cap3))) {
                                                    vec2.addElement(vec3);
                                                }
                                                parent.body.process.removeElement(vec3);
                                            }
                                        }
                                    }
                                    // Random pick among the fitting branches of this if head.
                                    if (vec2.size() > 0) {
                                        int choice = 0;
                                        if (vec2.size() > 1)
                                            choice = selectProc.nextInt(vec2.size());
                                        Vector vec3b = (Vector) vec2.elementAt(choice);
                                        Capability cap3b = (Capability) vec3b.elementAt(0);

                                        String valCom = "";
                                        for (int o = 0; o < cap1.param.size(); o++) {
                                            String data = cap3b.env.lookUp((String) cap3b.param.elementAt(o));
                                            valCom += data;
                                            if (o < cap1.param.size() - 1)
                                                valCom += ",";
                                            cap1.env.assign((String) cap1.param.elementAt(o),
                                                    data,
                                                    cap3b.env.lookUpmem(
                                                            (String) cap3b.param.elementAt(o)));
                                        }

                                        if (cap1.locked != null)
                                            cap1.locked.val = false;
                                        if (cap2.locked != null)
                                            cap2.locked.val = false;

                                        // Parent first in the rule text, as the sender.
                                        Enum.RULE = Enum.RULE + parent.env.lookUp(parent.name) + " ===("
                                                + valCom + ")===> " + env.lookUp(name);

                                        GraphDot.addDistinct(parent.env.lookUp(parent.name),
                                                GraphDot.send + GraphDot.nodeIndex);
                                        GraphDot.addDistinct(env.lookUp(name),
                                                GraphDot.recv + GraphDot.nodeIndex);
                                        GraphDot.graphEdges.addElement(
                                                new String(GraphDot.send + GraphDot.nodeIndex + " -> "
                                                        + GraphDot.recv + GraphDot.nodeIndex
                                                        + "[label=\"" + valCom + "\"]"));
                                        GraphDot.nodeIndex++;

                                        vec.remove(0);
                                        vec1.remove(0);

                                        // The branch remainder goes in front of the parent's
                                        // process.
                                        vec3b.remove(0);
                                        vec1.addAll(0, vec3b);

                                        body.cleanUp();
                                        parent.body.cleanUp();

                                        if (cap1.labelName != null)
                                            if (vec.size() > 0)
                                                ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                        if (cap2.labelName != null)
                                            if (vec1.size() > 0)
                                                ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                        vec2.removeAllElements();
                                        return 0;
                                    }
                                }
                            } else if (cap1.param.size() == cap2.param.size() &&
                                    (cap2.cond == null || cap2.cond.evalExp(ROOT, cap2))) {
                                // Direct parent sender, bound by position.
                                String valCom = "";
                                for (int j = 0; j < cap1.param.size(); j++) {
                                    String data = cap2.env.lookUp((String) cap2.param.elementAt(j));
                                    valCom += data;
                                    if (j < cap1.param.size() - 1)
                                        valCom += ",";
                                    cap1.env.assign((String) cap1.param.elementAt(j), data,
                                            cap2.env.lookUpmem((String) cap2.param.elementAt(j)));
                                }

                                if (cap1.locked != null)
                                    cap1.locked.val = false;
                                if (cap2.locked != null)
                                    cap2.locked.val = false;

                                Enum.RULE = Enum.RULE + parent.env.lookUp(parent.name) + " ===(" + valCom
                                        + ")===> " + env.lookUp(name);

                                GraphDot.addDistinct(parent.env.lookUp(parent.name),
                                        GraphDot.send + GraphDot.nodeIndex);
                                GraphDot.addDistinct(env.lookUp(name), GraphDot.recv + GraphDot.nodeIndex);
                                GraphDot.graphEdges
                                        .addElement(new String(GraphDot.send + GraphDot.nodeIndex + " -> "
                                                + GraphDot.recv + GraphDot.nodeIndex + "[label=\"" + valCom + "\"]"));
                                GraphDot.nodeIndex++;

                                // Both heads consumed, both lists tidied.
                                vec.remove(0);
                                vec1.remove(0);

                                body.cleanUp();
                                parent.body.cleanUp();

                                if (cap1.labelName != null)
                                    if (vec.size() > 0)
                                        ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                if (cap2.labelName != null)
                                    if (vec1.size() > 0)
                                        ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                return 0;
                            }
                        }
                    }
                }
                // No parent sender fits.
                break;

            case Enum.recvDown:
                // receive from any child
                Enum.RULE = "child to parent: ";
                // Every child is searched, with no name filter.
                for (int i = 0; i < body.childAmb.size(); i++) {
                    Ambient amb = (Ambient) body.childAmb.elementAt(i);
                    for (int j = 0; j < amb.body.process.size(); j++) {
                        Vector vec1 = (Vector) amb.body.process.elementAt(j);
                        if (vec1.size() > 0) {
                            Capability cap2 = (Capability) vec1.elementAt(0);
                            // Non-partners count only when they are if heads.
                            if (cap2.capType != Enum.sendUp &&
                                    (cap2.capType != Enum.sendUpLoc ||
                                            cap1.env.lookUp(name).compareTo(cap2.env.lookUp(cap2.loc)) != 0
                                            || cap1.env.lookUpmem(name) != cap2.env.lookUpmem(cap2.loc))) {
                                if (cap2.capType == Enum.iffi) {
                                    Vector vec2 = new Vector();
                                    for (int k = 0; k < cap2.block1.process.size(); k++) {
                                        Vector vec3 = (Vector) cap2.block1.process.elementAt(k);
                                        if (vec3.size() > 0) {
                                            Capability cap3 = (Capability) vec3.elementAt(0);
                                            if (cap3.capType == Enum.sendUp ||
                                                    cap3.capType == Enum.sendUpLoc &&
                                                            cap1.env.lookUp(name).compareTo(cap3.env.lookUp(cap3.loc)) == 0
                                                            && cap1.env.lookUpmem(name) == cap3.env.lookUpmem(cap3.loc)) {
                                                // Candidate branch placed in the child's list while
                                                // tested.
                                                amb.body.process.addElement(vec3);

                                                if (cap1.param.size() == cap3.param.size() &&
                                                        (cap3.cond == null || cap3.cond.evalExp(ROOT, cap3))) {
                                                    vec2.addElement(vec3);
                                                }
                                                amb.body.process.removeElement(vec3);
                                            }
                                        }
                                    }
                                    // Random pick among the fitting branches of this if head.
                                    if (vec2.size() > 0) {
                                        int choice = 0;
                                        if (vec2.size() > 1)
                                            choice = selectProc.nextInt(vec2.size());
                                        Vector vec3b = (Vector) vec2.elementAt(choice);
                                        Capability cap3b = (Capability) vec3b.elementAt(0);

                                        String valCom = "";
                                        for (int o = 0; o < cap1.param.size(); o++) {
                                            String data = cap3b.env.lookUp((String) cap3b.param.elementAt(o));
                                            valCom += data;
                                            if (o < cap1.param.size() - 1)
                                                valCom += ",";
                                            cap1.env.assign((String) cap1.param.elementAt(o),
                                                    data,
                                                    cap3b.env.lookUpmem(
                                                            (String) cap3b.param.elementAt(o)));
                                        }

                                        if (cap1.locked != null)
                                            cap1.locked.val = false;
                                        if (cap2.locked != null)
                                            cap2.locked.val = false;

                                        // The child is the sender and comes first in the rule
                                        // text.
                                        Enum.RULE = Enum.RULE + amb.env.lookUp(amb.name) + " ===("
                                                + valCom + ")===> " + env.lookUp(name);

                                        GraphDot.addDistinct(amb.env.lookUp(amb.name),
                                                GraphDot.send + GraphDot.nodeIndex);
                                        GraphDot.addDistinct(env.lookUp(name),
                                                GraphDot.recv + GraphDot.nodeIndex);
                                        GraphDot.graphEdges.addElement(
                                                new String(GraphDot.send + GraphDot.nodeIndex + " -> "
                                                        + GraphDot.recv + GraphDot.nodeIndex
                                                        + "[label=\"" + valCom + "\"]"));
                                        GraphDot.nodeIndex++;

                                        vec.remove(0);
                                        vec1.remove(0);

                                        // The branch remainder goes in front of the child's
                                        // process.
                                        vec3b.remove(0);
                                        vec1.addAll(0, vec3b);

                                        body.cleanUp();
                                        amb.body.cleanUp();

                                        if (cap1.labelName != null)
                                            if (vec.size() > 0)
                                                ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                        if (cap2.labelName != null)
                                            if (vec1.size() > 0)
                                                ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                        vec2.removeAllElements();
                                        return 0;
                                    }
                                }
                            } else if (cap1.param.size() == cap2.param.size() &&
                                    (cap2.cond == null || cap2.cond.evalExp(ROOT, cap2))) {
                                // Direct child sender, bound by position.
                                String valCom = "";
                                for (int k = 0; k < cap1.param.size(); k++) {
                                    String data = cap2.env.lookUp((String) cap2.param.elementAt(k));
                                    valCom += data;
                                    if (k < cap1.param.size() - 1)
                                        valCom += ",";
                                    cap1.env.assign((String) cap1.param.elementAt(k), data,
                                            cap2.env.lookUpmem((String) cap2.param.elementAt(k)));
                                }

                                if (cap1.locked != null)
                                    cap1.locked.val = false;
                                if (cap2.locked != null)
                                    cap2.locked.val = false;

                                Enum.RULE = Enum.RULE + amb.env.lookUp(amb.name) + " ===(" + valCom + ")===> "
                                        + env.lookUp(name);

                                GraphDot.addDistinct(amb.env.lookUp(amb.name), GraphDot.send + GraphDot.nodeIndex);
                                GraphDot.addDistinct(env.lookUp(name), GraphDot.recv + GraphDot.nodeIndex);
                                GraphDot.graphEdges.addElement(new String(GraphDot.send + GraphDot.nodeIndex + " -> "
                                        + GraphDot.recv + GraphDot.nodeIndex + "[label=\"" + valCom + "\"]"));
                                GraphDot.nodeIndex++;

                                // Both heads consumed, both lists tidied.
                                vec.remove(0);
                                vec1.remove(0);

                                body.cleanUp();
                                amb.body.cleanUp();

                                if (cap1.labelName != null)
                                    if (vec.size() > 0)
                                        ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                if (cap2.labelName != null)
                                    if (vec1.size() > 0)
                                        ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                return 0;
                            }
                        }
                    }
                }
                // No child sender fits.
                break;

            case Enum.recvSibling:
                // receive from any sibling
                Enum.RULE = "sibling to sibling: ";
                // Without a parent there are no siblings.
                if (parent != null) {
                    for (int i = 0; i < parent.body.childAmb.size(); i++) {
                        Ambient amb = (Ambient) parent.body.childAmb.elementAt(i);
                        // This ambient is excluded.
                        if (amb != this) {
                            for (int j = 0; j < amb.body.process.size(); j++) {
                                Vector vec1 = (Vector) amb.body.process.elementAt(j);
                                if (vec1.size() > 0) {
                                    Capability cap2 = (Capability) vec1.elementAt(0);
                                    // Non-partners count only when they are if heads.
                                    if (cap2.capType != Enum.sendSibling &&
                                            (cap2.capType != Enum.sendSiblingLoc ||
                                                    cap1.env.lookUp(name).compareTo(cap2.env.lookUp(cap2.loc)) != 0
                                                    || cap1.env.lookUpmem(name) != cap2.env.lookUpmem(cap2.loc))) {
                                        if (cap2.capType == Enum.iffi) {
                                            Vector vec2 = new Vector();
                                            for (int k = 0; k < cap2.block1.process.size(); k++) {
                                                Vector vec3 = (Vector) cap2.block1.process.elementAt(k);
                                                if (vec3.size() > 0) {
                                                    Capability cap3 = (Capability) vec3.elementAt(0);
                                                    if (cap3.capType == Enum.sendSibling ||
                                                            cap3.capType == Enum.sendSiblingLoc &&
                                                                    cap1.env.lookUp(name).compareTo(cap3.env.lookUp(cap3.loc)) == 0
                                                                    && cap1.env.lookUpmem(name) == cap3.env.lookUpmem(cap3.loc)) {
                                                        // Candidate branch placed in the sibling's list
                                                        // while tested.
                                                        amb.body.process.addElement(vec3);

                                                        if (cap1.param.size() == cap3.param.size() &&
                                                                (cap3.cond == null || cap3.cond.evalExp(ROOT, cap3))) {
                                                            vec2.addElement(vec3);
                                                        }
                                                        amb.body.process.removeElement(vec3);
                                                    }
                                                }
                                            }
                                            // Random pick among the fitting branches of this if
                                            // head.
                                            if (vec2.size() > 0) {
                                                int choice = 0;
                                                if (vec2.size() > 1)
                                                    choice = selectProc.nextInt(vec2.size());
                                                Vector vec3b = (Vector) vec2.elementAt(choice);
                                                Capability cap3b = (Capability) vec3b.elementAt(0);

                                                String valCom = "";
                                                for (int o = 0; o < cap1.param.size(); o++) {
                                                    String data = cap3b.env.lookUp((String) cap3b.param.elementAt(o));
                                                    valCom += data;
                                                    if (o < cap1.param.size() - 1)
                                                        valCom += ",";
                                                    cap1.env.assign((String) cap1.param.elementAt(o),
                                                            data,
                                                            cap3b.env.lookUpmem(
                                                                    (String) cap3b.param.elementAt(o)));
                                                }

                                                if (cap1.locked != null)
                                                    cap1.locked.val = false;
                                                if (cap2.locked != null)
                                                    cap2.locked.val = false;

                                                // The sibling is the sender and comes first in the
                                                // rule text.
                                                Enum.RULE = Enum.RULE + amb.env.lookUp(amb.name) + " ===("
                                                        + valCom + ")===> " + env.lookUp(name);

                                                GraphDot.addDistinct(amb.env.lookUp(amb.name),
                                                        GraphDot.send + GraphDot.nodeIndex);
                                                GraphDot.addDistinct(env.lookUp(name),
                                                        GraphDot.recv + GraphDot.nodeIndex);
                                                GraphDot.graphEdges.addElement(
                                                        new String(GraphDot.send + GraphDot.nodeIndex
                                                                + " -> "
                                                                + GraphDot.recv + GraphDot.nodeIndex
                                                                + "[label=\"" + valCom + "\"]"));
                                                GraphDot.nodeIndex++;

                                                vec.remove(0);
                                                vec1.remove(0);

                                                // The branch remainder goes in front of the
                                                // sibling's process.
                                                vec3b.remove(0);
                                                vec1.addAll(0, vec3b);

                                                body.cleanUp();
                                                amb.body.cleanUp();

                                                if (cap1.labelName != null)
                                                    if (vec.size() > 0)
                                                        ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                                if (cap2.labelName != null)
                                                    if (vec1.size() > 0)
                                                        ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                                vec2.removeAllElements();
                                                return 0;
                                            }
                                        }
                                    } else if (cap1.param.size() == cap2.param.size() &&
                                            (cap2.cond == null || cap2.cond.evalExp(ROOT, cap2))) {
                                        // Direct sibling sender, bound by position.
                                        String valCom = "";
                                        for (int k = 0; k < cap1.param.size(); k++) {
                                            String data = cap2.env.lookUp((String) cap2.param.elementAt(k));
                                            valCom += data;
                                            if (k < cap1.param.size() - 1)
                                                valCom += ",";
                                            cap1.env.assign((String) cap1.param.elementAt(k), data,
                                                    cap2.env.lookUpmem((String) cap2.param.elementAt(k)));
                                        }

                                        if (cap1.locked != null)
                                            cap1.locked.val = false;
                                        if (cap2.locked != null)
                                            cap2.locked.val = false;

                                        Enum.RULE = Enum.RULE + amb.env.lookUp(amb.name) + " ===(" + valCom
                                                + ")===> " + env.lookUp(name);

                                        GraphDot.addDistinct(amb.env.lookUp(amb.name),
                                                GraphDot.send + GraphDot.nodeIndex);
                                        GraphDot.addDistinct(env.lookUp(name), GraphDot.recv + GraphDot.nodeIndex);
                                        GraphDot.graphEdges.addElement(new String(GraphDot.send + GraphDot.nodeIndex
                                                + " -> " + GraphDot.recv + GraphDot.nodeIndex + "[label=\"" + valCom
                                                + "\"]"));
                                        GraphDot.nodeIndex++;

                                        // Both heads consumed, both lists tidied.
                                        vec.remove(0);
                                        vec1.remove(0);

                                        body.cleanUp();
                                        amb.body.cleanUp();

                                        if (cap1.labelName != null)
                                            if (vec.size() > 0)
                                                ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                        if (cap2.labelName != null)
                                            if (vec1.size() > 0)
                                                ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                        return 0;
                                    }
                                }
                            }
                        }
                    }
                }
                // No sibling sender fits.
                break;

            case Enum.recv:
                // local receive
                Enum.RULE = "local: ";
                // Local receive: only Enum.send heads and Enum.iffi heads in this ambient are
                // considered; this process's own head is a receive and cannot match.
                for (int i = 0; i < body.process.size(); i++) {
                    Vector vec1 = (Vector) body.process.elementAt(i);
                    if (vec1.size() > 0) {
                        Capability cap2 = (Capability) vec1.elementAt(0);
                        // A direct local sender needs equal counts and a true condition.
                        if (cap2.capType == Enum.send) {
                            if (cap1.param.size() == cap2.param.size() &&
                                    (cap2.cond == null || cap2.cond.evalExp(ROOT, cap2))) {
                                // Values and cells are copied from sender to receiver in parameter
                                // order.
                                String valCom = "";
                                for (int j = 0; j < cap1.param.size(); j++) {
                                    String data = cap2.env.lookUp((String) cap2.param.elementAt(j));
                                    valCom += data;
                                    if (j < cap1.param.size() - 1)
                                        valCom += ",";
                                    cap1.env.assign((String) cap1.param.elementAt(j), data,
                                            cap2.env.lookUpmem((String) cap2.param.elementAt(j)));
                                }

                                if (cap1.locked != null)
                                    cap1.locked.val = false;
                                if (cap2.locked != null)
                                    cap2.locked.val = false;

                                // Sender and receiver are the same ambient, so its name appears on
                                // both sides.
                                Enum.RULE = Enum.RULE + env.lookUp(name) + " ===(" + valCom + ")===> "
                                        + env.lookUp(name);

                                // Local exchanges get one node with an edge back to itself.
                                GraphDot.addDistinct(env.lookUp(name), GraphDot.send + GraphDot.nodeIndex);
                                GraphDot.graphEdges.addElement(new String(GraphDot.send + GraphDot.nodeIndex + " -> "
                                        + GraphDot.send + GraphDot.nodeIndex + "[label=\"" + valCom + "\"]"));
                                GraphDot.nodeIndex++;

                                // Both heads consumed; only this ambient's lists need tidying.
                                vec.remove(0);
                                vec1.remove(0);

                                body.cleanUp();

                                if (cap1.labelName != null)
                                    if (vec.size() > 0)
                                        ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                if (cap2.labelName != null)
                                    if (vec1.size() > 0)
                                        ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                return 0;
                            }
                        } else if (cap2.capType == Enum.iffi) {
                            // Branches of a local if process are collected as candidate senders.
                            Vector vec2 = new Vector();
                            for (int j = 0; j < cap2.block1.process.size(); j++) {
                                Vector vec3 = (Vector) cap2.block1.process.elementAt(j);
                                if (vec3.size() > 0) {
                                    Capability cap3 = (Capability) vec3.elementAt(0);
                                    if (cap3.capType == Enum.send) {
                                        // Appended to this ambient's list while its condition is
                                        // evaluated, then removed.
                                        body.process.addElement(vec3);

                                        if (cap1.param.size() == cap3.param.size() &&
                                                (cap3.cond == null || cap3.cond.evalExp(ROOT, cap3))) {
                                            vec2.addElement(vec3);
                                        }
                                        body.process.removeElement(vec3);
                                    }
                                }
                            }
                            // Random pick among the fitting local branches.
                            if (vec2.size() > 0) {
                                int choice = 0;
                                if (vec2.size() > 1)
                                    choice = selectProc.nextInt(vec2.size());
                                Vector vec3b = (Vector) vec2.elementAt(choice);
                                Capability cap3b = (Capability) vec3b.elementAt(0);

                                String valCom = "";
                                for (int o = 0; o < cap1.param.size(); o++) {
                                    String data = cap3b.env.lookUp((String) cap3b.param.elementAt(o));
                                    valCom += data;
                                    if (o < cap1.param.size() - 1)
                                        valCom += ",";
                                    cap1.env.assign((String) cap1.param.elementAt(o), data,
                                            cap3b.env.lookUpmem((String) cap3b.param.elementAt(o)));
                                }

                                if (cap1.locked != null)
                                    cap1.locked.val = false;
                                if (cap2.locked != null)
                                    cap2.locked.val = false;

                                // Same ambient on both sides of the rule text.
                                Enum.RULE = Enum.RULE + env.lookUp(name) + " ===(" + valCom + ")===> "
                                        + env.lookUp(name);

                                // Self-edge, as for a direct local exchange.
                                GraphDot.addDistinct(env.lookUp(name), GraphDot.send + GraphDot.nodeIndex);
                                GraphDot.graphEdges.addElement(new String(GraphDot.send + GraphDot.nodeIndex
                                        + " -> " + GraphDot.send + GraphDot.nodeIndex + "[label=\""
                                        + valCom + "\"]"));
                                GraphDot.nodeIndex++;

                                vec.remove(0);
                                vec1.remove(0);

                                // The branch remainder goes in front of the if process.
                                vec3b.remove(0);
                                vec1.addAll(0, vec3b);

                                body.cleanUp();

                                if (cap1.labelName != null)
                                    if (vec.size() > 0)
                                        ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                if (cap2.labelName != null)
                                    if (vec1.size() > 0)
                                        ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                vec2.removeAllElements();
                                return 0;
                            }
                        }
                    }
                }
                // No local sender fits.
                break;

            case Enum.sendUpLoc:
                // send to the parent, which must be the named ambient
                Enum.RULE = "child to parent: ";
                // The parent must be named by loc.
                if (parent != null
                        && parent.env.lookUp(parent.name).compareTo(cap1.env.lookUp(cap1.loc)) == 0
                        && parent.env.lookUpmem(parent.name) == cap1.env.lookUpmem(cap1.loc)) {
                    for (int i = 0; i < parent.body.process.size(); i++) {
                        Vector vec1 = (Vector) parent.body.process.elementAt(i);
                        if (vec1.size() > 0) {
                            Capability cap2 = (Capability) vec1.elementAt(0);
                            // Non-partners count only when they are if heads.
                            if (cap2.capType != Enum.recvDown &&
                                    (cap2.capType != Enum.recvDownLoc ||
                                            cap1.env.lookUp(name).compareTo(cap2.env.lookUp(cap2.loc)) != 0
                                            || cap1.env.lookUpmem(name) != cap2.env.lookUpmem(cap2.loc))) {
                                if (cap2.capType == Enum.iffi) {
                                    Vector vec2 = new Vector();
                                    for (int j = 0; j < cap2.block1.process.size(); j++) {
                                        Vector vec3 = (Vector) cap2.block1.process.elementAt(j);
                                        if (vec3.size() > 0) {
                                            Capability cap3 = (Capability) vec3.elementAt(0);
                                            if (cap3.capType == Enum.recvDown ||
                                                    cap3.capType == Enum.recvDownLoc &&
                                                            cap1.env.lookUp(name).compareTo(cap3.env.lookUp(cap3.loc)) == 0
                                                            && cap1.env.lookUpmem(name) == cap3.env.lookUpmem(cap3.loc)) {
                                                // Candidate receiving branch placed in the parent's
                                                // list while tested.
                                                parent.body.process.addElement(vec3);

                                                if (cap1.param.size() == cap3.param.size() &&
                                                        (cap3.cond == null || cap3.cond.evalExp(ROOT, cap3))) {
                                                    vec2.addElement(vec3);
                                                }
                                                parent.body.process.removeElement(vec3);
                                            }
                                        }
                                    }
                                    // Random pick among the fitting branches of this if head.
                                    if (vec2.size() > 0) {
                                        int choice = 0;
                                        if (vec2.size() > 1)
                                            choice = selectProc.nextInt(vec2.size());
                                        Vector vec3b = (Vector) vec2.elementAt(choice);
                                        Capability cap3b = (Capability) vec3b.elementAt(0);

                                        String valCom = "";
                                        for (int o = 0; o < cap1.param.size(); o++) {
                                            // Direction reversed: values come from this sending
                                            // capability's env and are assigned into the
                                            // receiver's env, with the sender's memory cells.
                                            String data = cap1.env.lookUp((String) cap1.param.elementAt(o));
                                            valCom += data;
                                            if (o < cap1.param.size() - 1)
                                                valCom += ",";
                                            cap3b.env.assign((String) cap3b.param.elementAt(o),
                                                    data,
                                                    cap1.env.lookUpmem(
                                                            (String) cap1.param.elementAt(o)));
                                        }

                                        if (cap1.locked != null)
                                            cap1.locked.val = false;
                                        if (cap2.locked != null)
                                            cap2.locked.val = false;

                                        // This ambient is the sender and comes first in the rule
                                        // text.
                                        Enum.RULE = Enum.RULE + env.lookUp(name) + " ===("
                                                + valCom + ")===> " + parent.env.lookUp(parent.name);

                                        GraphDot.addDistinct(env.lookUp(name),
                                                GraphDot.send + GraphDot.nodeIndex);
                                        GraphDot.addDistinct(parent.env.lookUp(parent.name),
                                                GraphDot.recv + GraphDot.nodeIndex);
                                        GraphDot.graphEdges.addElement(
                                                new String(GraphDot.send + GraphDot.nodeIndex + " -> "
                                                        + GraphDot.recv + GraphDot.nodeIndex
                                                        + "[label=\"" + valCom + "\"]"));
                                        GraphDot.nodeIndex++;

                                        vec.remove(0);
                                        vec1.remove(0);

                                        // The branch remainder goes in front of the parent's
                                        // process.
                                        vec3b.remove(0);
                                        vec1.addAll(0, vec3b);

                                        body.cleanUp();
                                        parent.body.cleanUp();

                                        if (cap1.labelName != null)
                                            if (vec.size() > 0)
                                                ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                        if (cap2.labelName != null)
                                            if (vec1.size() > 0)
                                                ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                        vec2.removeAllElements();
                                        return 0;
                                    }
                                }
                            } else if (cap1.param.size() == cap2.param.size() &&
                                    (cap2.cond == null || cap2.cond.evalExp(ROOT, cap2))) {
                                String valCom = "";
                                for (int j = 0; j < cap1.param.size(); j++) {
                                    // Direct receiver in the parent: each of its names takes this
                                    // side's value and cell.
                                    String data = cap1.env.lookUp((String) cap1.param.elementAt(j));
                                    valCom += data;
                                    if (j < cap1.param.size() - 1)
                                        valCom += ",";
                                    cap2.env.assign((String) cap2.param.elementAt(j),
                                            data,
                                            cap1.env.lookUpmem((String) cap1.param.elementAt(j)));
                                }

                                if (cap1.locked != null)
                                    cap1.locked.val = false;
                                if (cap2.locked != null)
                                    cap2.locked.val = false;

                                Enum.RULE = Enum.RULE + env.lookUp(name) + " ===(" + valCom + ")===> "
                                        + parent.env.lookUp(parent.name);

                                GraphDot.addDistinct(env.lookUp(name), GraphDot.send + GraphDot.nodeIndex);
                                GraphDot.addDistinct(parent.env.lookUp(parent.name),
                                        GraphDot.recv + GraphDot.nodeIndex);
                                GraphDot.graphEdges.addElement(new String(GraphDot.send + GraphDot.nodeIndex + " -> "
                                        + GraphDot.recv + GraphDot.nodeIndex + "[label=\"" + valCom + "\"]"));
                                GraphDot.nodeIndex++;

                                // Both heads consumed, both lists tidied.
                                vec.remove(0);
                                vec1.remove(0);

                                body.cleanUp();
                                parent.body.cleanUp();

                                if (cap1.labelName != null)
                                    if (vec.size() > 0)
                                        ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                if (cap2.labelName != null)
                                    if (vec1.size() > 0)
                                        ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                return 0;
                            }
                        }
                    }
                }
                // No parent receiver fits.
                break;

            case Enum.sendDownLoc:
                // send to a named child
                Enum.RULE = "parent to child: ";
                // Only children matching loc by name and cell are searched.
                for (int i = 0; i < body.childAmb.size(); i++) {
                    Ambient amb = (Ambient) body.childAmb.elementAt(i);
                    if (amb.env.lookUp(amb.name).compareTo(cap1.env.lookUp(cap1.loc)) == 0 &&
                            amb.env.lookUpmem(amb.name) == cap1.env.lookUpmem(cap1.loc)) {
                        for (int j = 0; j < amb.body.process.size(); j++) {
                            Vector vec1 = (Vector) amb.body.process.elementAt(j);
                            if (vec1.size() > 0) {
                                Capability cap2 = (Capability) vec1.elementAt(0);
                                // Non-partners count only when they are if heads.
                                if (cap2.capType != Enum.recvUp &&
                                        (cap2.capType != Enum.recvUpLoc ||
                                                cap1.env.lookUp(name).compareTo(cap2.env.lookUp(cap2.loc)) != 0
                                                || cap1.env.lookUpmem(name) != cap2.env.lookUpmem(cap2.loc))) {
                                    if (cap2.capType == Enum.iffi) {
                                        Vector vec2 = new Vector();
                                        for (int k = 0; k < cap2.block1.process.size(); k++) {
                                            Vector vec3 = (Vector) cap2.block1.process.elementAt(k);
                                            if (vec3.size() > 0) {
                                                Capability cap3 = (Capability) vec3.elementAt(0);
                                                if (cap3.capType == Enum.recvUp ||
                                                        cap3.capType == Enum.recvUpLoc &&
                                                                cap1.env.lookUp(name).compareTo(cap3.env.lookUp(cap3.loc)) == 0
                                                                && cap1.env.lookUpmem(name) == cap3.env.lookUpmem(cap3.loc)) {
                                                    // Candidate receiving branch placed in the child's
                                                    // list while tested.
                                                    amb.body.process.addElement(vec3);

                                                    if (cap1.param.size() == cap3.param.size() &&
                                                            (cap3.cond == null || cap3.cond.evalExp(ROOT, cap3))) {
                                                        vec2.addElement(vec3);
                                                    }
                                                    amb.body.process.removeElement(vec3);
                                                }
                                            }
                                        }
                                        // Random pick among the fitting branches of this if head.
                                        if (vec2.size() > 0) {
                                            int choice = 0;
                                            if (vec2.size() > 1)
                                                choice = selectProc.nextInt(vec2.size());
                                            Vector vec3b = (Vector) vec2.elementAt(choice);
                                            Capability cap3b = (Capability) vec3b.elementAt(0);

                                            String valCom = "";
                                            for (int o = 0; o < cap1.param.size(); o++) {
                                                // Values and cells flow from this sender into the
                                                // chosen branch's env.
                                                String data = cap1.env.lookUp((String) cap1.param.elementAt(o));
                                                valCom += data;
                                                if (o < cap1.param.size() - 1)
                                                    valCom += ",";
                                                cap3b.env.assign((String) cap3b.param.elementAt(o),
                                                        data,
                                                        cap1.env.lookUpmem(
                                                                (String) cap1.param.elementAt(o)));
                                            }

                                            if (cap1.locked != null)
                                                cap1.locked.val = false;
                                            if (cap2.locked != null)
                                                cap2.locked.val = false;

                                            // This ambient first, the child second, in the rule
                                            // text.
                                            Enum.RULE = Enum.RULE + env.lookUp(name) + " ===(" + valCom
                                                    + ")===> " + amb.env.lookUp(amb.name);

                                            GraphDot.addDistinct(env.lookUp(name),
                                                    GraphDot.send + GraphDot.nodeIndex);
                                            GraphDot.addDistinct(amb.env.lookUp(amb.name),
                                                    GraphDot.recv + GraphDot.nodeIndex);
                                            GraphDot.graphEdges.addElement(
                                                    new String(GraphDot.send + GraphDot.nodeIndex + " -> "
                                                            + GraphDot.recv + GraphDot.nodeIndex
                                                            + "[label=\"" + valCom + "\"]"));
                                            GraphDot.nodeIndex++;

                                            vec.remove(0);
                                            vec1.remove(0);

                                            // The branch remainder goes in front of the child's
                                            // process.
                                            vec3b.remove(0);
                                            vec1.addAll(0, vec3b);

                                            body.cleanUp();
                                            amb.body.cleanUp();

                                            if (cap1.labelName != null)
                                                if (vec.size() > 0)
                                                    ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                            if (cap2.labelName != null)
                                                if (vec1.size() > 0)
                                                    ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                            vec2.removeAllElements();
                                            return 0;
                                        }
                                    }
                                } else if (cap1.param.size() == cap2.param.size() &&
                                        (cap2.cond == null || cap2.cond.evalExp(ROOT, cap2))) {
                                    String valCom = "";
                                    for (int k = 0; k < cap1.param.size(); k++) {
                                        // Direct receiver in the child, bound by position.
                                        String data = cap1.env.lookUp((String) cap1.param.elementAt(k));
                                        valCom += data;
                                        if (k < cap1.param.size() - 1)
                                            valCom += ",";
                                        cap2.env.assign((String) cap2.param.elementAt(k), data,
                                                cap1.env.lookUpmem((String) cap1.param.elementAt(k)));
                                    }

                                    if (cap1.locked != null)
                                        cap1.locked.val = false;
                                    if (cap2.locked != null)
                                        cap2.locked.val = false;

                                    Enum.RULE = Enum.RULE + env.lookUp(name) + " ===(" + valCom + ")===> "
                                            + amb.env.lookUp(amb.name);

                                    GraphDot.addDistinct(env.lookUp(name), GraphDot.send + GraphDot.nodeIndex);
                                    GraphDot.addDistinct(amb.env.lookUp(amb.name), GraphDot.recv + GraphDot.nodeIndex);
                                    GraphDot.graphEdges.addElement(new String(GraphDot.send + GraphDot.nodeIndex + " -> "
                                            + GraphDot.recv + GraphDot.nodeIndex + "[label=\"" + valCom + "\"]"));
                                    GraphDot.nodeIndex++;

                                    // Both heads consumed, both lists tidied.
                                    vec.remove(0);
                                    vec1.remove(0);

                                    body.cleanUp();
                                    amb.body.cleanUp();

                                    if (cap1.labelName != null)
                                        if (vec.size() > 0)
                                            ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                    if (cap2.labelName != null)
                                        if (vec1.size() > 0)
                                            ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                    return 0;
                                }
                            }
                        }
                    }
                }
                // No named child receives.
                break;

            case Enum.sendSiblingLoc:
                // send to a named sibling
                Enum.RULE = "sibling to sibling: ";
                // Without a parent there are no siblings.
                if (parent != null) {
                    for (int i = 0; i < parent.body.childAmb.size(); i++) {
                        Ambient amb = (Ambient) parent.body.childAmb.elementAt(i);
                        // A sibling other than this one, named by loc.
                        if (amb != this && amb.env.lookUp(amb.name).compareTo(cap1.env.lookUp(cap1.loc)) == 0 &&
                                amb.env.lookUpmem(amb.name) == cap1.env.lookUpmem(cap1.loc)) {
                            for (int j = 0; j < amb.body.process.size(); j++) {
                                Vector vec1 = (Vector) amb.body.process.elementAt(j);
                                if (vec1.size() > 0) {
                                    Capability cap2 = (Capability) vec1.elementAt(0);
                                    // Non-partners count only when they are if heads.
                                    if (cap2.capType != Enum.recvSibling &&
                                            (cap2.capType != Enum.recvSiblingLoc ||
                                                    cap1.env.lookUp(name).compareTo(cap2.env.lookUp(cap2.loc)) != 0
                                                    || cap1.env.lookUpmem(name) != cap2.env.lookUpmem(cap2.loc))) {
                                        if (cap2.capType == Enum.iffi) {
                                            Vector vec2 = new Vector();
                                            for (int k = 0; k < cap2.block1.process.size(); k++) {
                                                Vector vec3 = (Vector) cap2.block1.process.elementAt(k);
                                                if (vec3.size() > 0) {
                                                    Capability cap3 = (Capability) vec3.elementAt(0);
                                                    if (cap3.capType == Enum.recvSibling ||
                                                            cap3.capType == Enum.recvSiblingLoc &&
                                                                    cap1.env.lookUp(name).compareTo(cap3.env.lookUp(cap3.loc)) == 0
                                                                    && cap1.env.lookUpmem(name) == cap3.env.lookUpmem(cap3.loc)) {
                                                        // Candidate receiving branch placed in the sibling's
                                                        // list while tested.
                                                        amb.body.process.addElement(vec3);

                                                        if (cap1.param.size() == cap3.param.size() &&
                                                                (cap3.cond == null || cap3.cond.evalExp(ROOT, cap3))) {
                                                            vec2.addElement(vec3);
                                                        }
                                                        amb.body.process.removeElement(vec3);
                                                    }
                                                }
                                            }
                                            // Random pick among the fitting branches of this if
                                            // head.
                                            if (vec2.size() > 0) {
                                                int choice = 0;
                                                if (vec2.size() > 1)
                                                    choice = selectProc.nextInt(vec2.size());
                                                Vector vec3b = (Vector) vec2.elementAt(choice);
                                                Capability cap3b = (Capability) vec3b.elementAt(0);

                                                String valCom = "";
                                                for (int o = 0; o < cap1.param.size(); o++) {
                                                    // Values and cells flow from this sender into the
                                                    // chosen branch's env.
                                                    String data = cap1.env.lookUp((String) cap1.param.elementAt(o));
                                                    valCom += data;
                                                    if (o < cap1.param.size() - 1)
                                                        valCom += ",";
                                                    cap3b.env.assign((String) cap3b.param.elementAt(o),
                                                            data,
                                                            cap1.env.lookUpmem(
                                                                    (String) cap1.param.elementAt(o)));
                                                }

                                                if (cap1.locked != null)
                                                    cap1.locked.val = false;
                                                if (cap2.locked != null)
                                                    cap2.locked.val = false;

                                                // This ambient first, the sibling second, in the
                                                // rule text.
                                                Enum.RULE = Enum.RULE + env.lookUp(name) + " ===("
                                                        + valCom + ")===> " + amb.env.lookUp(amb.name);

                                                GraphDot.addDistinct(env.lookUp(name),
                                                        GraphDot.send + GraphDot.nodeIndex);
                                                GraphDot.addDistinct(amb.env.lookUp(amb.name),
                                                        GraphDot.recv + GraphDot.nodeIndex);
                                                GraphDot.graphEdges.addElement(
                                                        new String(GraphDot.send + GraphDot.nodeIndex
                                                                + " -> "
                                                                + GraphDot.recv + GraphDot.nodeIndex
                                                                + "[label=\"" + valCom + "\"]"));
                                                GraphDot.nodeIndex++;

                                                vec.remove(0);
                                                vec1.remove(0);

                                                // The branch remainder goes in front of the
                                                // sibling's process.
                                                vec3b.remove(0);
                                                vec1.addAll(0, vec3b);

                                                body.cleanUp();
                                                amb.body.cleanUp();

                                                if (cap1.labelName != null)
                                                    if (vec.size() > 0)
                                                        ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                                if (cap2.labelName != null)
                                                    if (vec1.size() > 0)
                                                        ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                                vec2.removeAllElements();
                                                return 0;
                                            }
                                        }
                                    } else if (cap1.param.size() == cap2.param.size() &&
                                            (cap2.cond == null || cap2.cond.evalExp(ROOT, cap2))) {
                                        String valCom = "";
                                        for (int k = 0; k < cap1.param.size(); k++) {
                                            // Direct receiver in the sibling, bound by position.
                                            String data = cap1.env.lookUp((String) cap1.param.elementAt(k));
                                            valCom += data;
                                            if (k < cap1.param.size() - 1)
                                                valCom += ",";
                                            cap2.env.assign((String) cap2.param.elementAt(k),
                                                    data,
                                                    cap1.env.lookUpmem((String) cap1.param.elementAt(k)));
                                        }

                                        if (cap1.locked != null)
                                            cap1.locked.val = false;
                                        if (cap2.locked != null)
                                            cap2.locked.val = false;

                                        Enum.RULE = Enum.RULE + env.lookUp(name) + " ===(" + valCom + ")===> "
                                                + amb.env.lookUp(amb.name);

                                        GraphDot.addDistinct(env.lookUp(name), GraphDot.send + GraphDot.nodeIndex);
                                        GraphDot.addDistinct(amb.env.lookUp(amb.name), GraphDot.recv + GraphDot.nodeIndex);
                                        GraphDot.graphEdges.addElement(new String(GraphDot.send + GraphDot.nodeIndex
                                                + " -> " + GraphDot.recv + GraphDot.nodeIndex + "[label=\"" + valCom
                                                + "\"]"));
                                        GraphDot.nodeIndex++;

                                        // Both heads consumed, both lists tidied.
                                        vec.remove(0);
                                        vec1.remove(0);

                                        body.cleanUp();
                                        amb.body.cleanUp();

                                        if (cap1.labelName != null)
                                            if (vec.size() > 0)
                                                ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                        if (cap2.labelName != null)
                                            if (vec1.size() > 0)
                                                ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                        return 0;
                                    }
                                }
                            }
                        }
                    }
                }
                // No named sibling receives.
                break;

            case Enum.sendUp:
                // send to the parent
                Enum.RULE = "child to parent: ";
                // Any parent; its name is not compared.
                if (parent != null) {
                    for (int i = 0; i < parent.body.process.size(); i++) {
                        Vector vec1 = (Vector) parent.body.process.elementAt(i);
                        if (vec1.size() > 0) {
                            Capability cap2 = (Capability) vec1.elementAt(0);
                            // Non-partners count only when they are if heads.
                            if (cap2.capType != Enum.recvDown &&
                                    (cap2.capType != Enum.recvDownLoc ||
                                            cap1.env.lookUp(name).compareTo(cap2.env.lookUp(cap2.loc)) != 0
                                            || cap1.env.lookUpmem(name) != cap2.env.lookUpmem(cap2.loc))) {
                                if (cap2.capType == Enum.iffi) {
                                    Vector vec2 = new Vector();
                                    for (int j = 0; j < cap2.block1.process.size(); j++) {
                                        Vector vec3 = (Vector) cap2.block1.process.elementAt(j);
                                        if (vec3.size() > 0) {
                                            Capability cap3 = (Capability) vec3.elementAt(0);
                                            if (cap3.capType == Enum.recvDown ||
                                                    cap3.capType == Enum.recvDownLoc &&
                                                            cap1.env.lookUp(name).compareTo(cap3.env.lookUp(cap3.loc)) == 0
                                                            && cap1.env.lookUpmem(name) == cap3.env.lookUpmem(cap3.loc)) {
                                                // Candidate receiving branch placed in the parent's
                                                // list while tested.
                                                parent.body.process.addElement(vec3);

                                                if (cap1.param.size() == cap3.param.size() &&
                                                        (cap3.cond == null || cap3.cond.evalExp(ROOT, cap3))) {
                                                    vec2.addElement(vec3);
                                                }
                                                parent.body.process.removeElement(vec3);
                                            }
                                        }
                                    }
                                    // Random pick among the fitting branches of this if head.
                                    if (vec2.size() > 0) {
                                        int choice = 0;
                                        if (vec2.size() > 1)
                                            choice = selectProc.nextInt(vec2.size());
                                        Vector vec3b = (Vector) vec2.elementAt(choice);
                                        Capability cap3b = (Capability) vec3b.elementAt(0);

                                        String valCom = "";
                                        for (int o = 0; o < cap1.param.size(); o++) {
                                            // Values and cells flow from this sender into the
                                            // chosen branch's env.
                                            String data = cap1.env.lookUp((String) cap1.param.elementAt(o));
                                            valCom += data;
                                            if (o < cap1.param.size() - 1)
                                                valCom += ",";
                                            cap3b.env.assign((String) cap3b.param.elementAt(o),
                                                    data,
                                                    cap1.env.lookUpmem(
                                                            (String) cap1.param.elementAt(o)));
                                        }

                                        if (cap1.locked != null)
                                            cap1.locked.val = false;
                                        if (cap2.locked != null)
                                            cap2.locked.val = false;

                                        // This ambient first, the parent second, in the rule text.
                                        Enum.RULE = Enum.RULE + env.lookUp(name) + " ===("
                                                + valCom + ")===> " + parent.env.lookUp(parent.name);

                                        GraphDot.addDistinct(env.lookUp(name),
                                                GraphDot.send + GraphDot.nodeIndex);
                                        GraphDot.addDistinct(parent.env.lookUp(parent.name),
                                                GraphDot.recv + GraphDot.nodeIndex);
                                        GraphDot.graphEdges.addElement(
                                                new String(GraphDot.send + GraphDot.nodeIndex + " -> "
                                                        + GraphDot.recv + GraphDot.nodeIndex
                                                        + "[label=\"" + valCom + "\"]"));
                                        GraphDot.nodeIndex++;

                                        vec.remove(0);
                                        vec1.remove(0);

                                        // The branch remainder goes in front of the parent's
                                        // process.
                                        vec3b.remove(0);
                                        vec1.addAll(0, vec3b);

                                        body.cleanUp();
                                        parent.body.cleanUp();

                                        if (cap1.labelName != null)
                                            if (vec.size() > 0)
                                                ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                        if (cap2.labelName != null)
                                            if (vec1.size() > 0)
                                                ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                        vec2.removeAllElements();
                                        return 0;
                                    }
                                }
                            } else if (cap1.param.size() == cap2.param.size() &&
                                    (cap2.cond == null || cap2.cond.evalExp(ROOT, cap2))) {
                                String valCom = "";
                                for (int j = 0; j < cap1.param.size(); j++) {
                                    // Direct receiver in the parent, bound by position.
                                    String data = cap1.env.lookUp((String) cap1.param.elementAt(j));
                                    valCom += data;
                                    if (j < cap1.param.size() - 1)
                                        valCom += ",";
                                    cap2.env.assign((String) cap2.param.elementAt(j),
                                            data,
                                            cap1.env.lookUpmem((String) cap1.param.elementAt(j)));
                                }

                                if (cap1.locked != null)
                                    cap1.locked.val = false;
                                if (cap2.locked != null)
                                    cap2.locked.val = false;

                                Enum.RULE = Enum.RULE + env.lookUp(name) + " ===(" + valCom + ")===> "
                                        + parent.env.lookUp(parent.name);

                                GraphDot.addDistinct(env.lookUp(name), GraphDot.send + GraphDot.nodeIndex);
                                GraphDot.addDistinct(parent.env.lookUp(parent.name),
                                        GraphDot.recv + GraphDot.nodeIndex);
                                GraphDot.graphEdges.addElement(new String(GraphDot.send + GraphDot.nodeIndex + " -> "
                                        + GraphDot.recv + GraphDot.nodeIndex + "[label=\"" + valCom + "\"]"));
                                GraphDot.nodeIndex++;

                                // Both heads consumed, both lists tidied.
                                vec.remove(0);
                                vec1.remove(0);

                                body.cleanUp();
                                parent.body.cleanUp();

                                if (cap1.labelName != null)
                                    if (vec.size() > 0)
                                        ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                if (cap2.labelName != null)
                                    if (vec1.size() > 0)
                                        ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                return 0;
                            }
                        }
                    }
                }
                // No parent receiver fits.
                break;

            case Enum.sendDown:
                // send to any child
                Enum.RULE = "parent to child: ";
                // Every child is searched, with no name filter.
                for (int i = 0; i < body.childAmb.size(); i++) {
                    Ambient amb = (Ambient) body.childAmb.elementAt(i);
                    for (int j = 0; j < amb.body.process.size(); j++) {
                        Vector vec1 = (Vector) amb.body.process.elementAt(j);
                        if (vec1.size() > 0) {
                            Capability cap2 = (Capability) vec1.elementAt(0);
                            // Non-partners count only when they are if heads.
                            if (cap2.capType != Enum.recvUp &&
                                    (cap2.capType != Enum.recvUpLoc ||
                                            cap1.env.lookUp(name).compareTo(cap2.env.lookUp(cap2.loc)) != 0
                                            || cap1.env.lookUpmem(name) != cap2.env.lookUpmem(cap2.loc))) {
                                if (cap2.capType == Enum.iffi) {
                                    Vector vec2 = new Vector();
                                    for (int k = 0; k < cap2.block1.process.size(); k++) {
                                        Vector vec3 = (Vector) cap2.block1.process.elementAt(k);
                                        if (vec3.size() > 0) {
                                            Capability cap3 = (Capability) vec3.elementAt(0);
                                            if (cap3.capType == Enum.recvUp ||
                                                    cap3.capType == Enum.recvUpLoc &&
                                                            cap1.env.lookUp(name).compareTo(cap3.env.lookUp(cap3.loc)) == 0
                                                            && cap1.env.lookUpmem(name) == cap3.env.lookUpmem(cap3.loc)) {
                                                // Candidate receiving branch placed in the child's
                                                // list while tested.
                                                amb.body.process.addElement(vec3);

                                                if (cap1.param.size() == cap3.param.size() &&
                                                        (cap3.cond == null || cap3.cond.evalExp(ROOT, cap3))) {
                                                    vec2.addElement(vec3);
                                                }
                                                amb.body.process.removeElement(vec3);
                                            }
                                        }
                                    }
                                    // Random pick among the fitting branches of this if head.
                                    if (vec2.size() > 0) {
                                        int choice = 0;
                                        if (vec2.size() > 1)
                                            choice = selectProc.nextInt(vec2.size());
                                        Vector vec3b = (Vector) vec2.elementAt(choice);
                                        Capability cap3b = (Capability) vec3b.elementAt(0);

                                        String valCom = "";
                                        for (int o = 0; o < cap1.param.size(); o++) {
                                            // Values and cells flow from this sender into the
                                            // chosen branch's env.
                                            String data = cap1.env.lookUp((String) cap1.param.elementAt(o));
                                            valCom += data;
                                            if (o < cap1.param.size() - 1)
                                                valCom += ",";
                                            cap3b.env.assign((String) cap3b.param.elementAt(o),
                                                    data,
                                                    cap1.env.lookUpmem(
                                                            (String) cap1.param.elementAt(o)));
                                        }

                                        if (cap1.locked != null)
                                            cap1.locked.val = false;
                                        if (cap2.locked != null)
                                            cap2.locked.val = false;

                                        // This ambient first, the child second, in the rule text.
                                        Enum.RULE = Enum.RULE + env.lookUp(name) + " ===(" + valCom
                                                + ")===> " + amb.env.lookUp(amb.name);

                                        GraphDot.addDistinct(env.lookUp(name),
                                                GraphDot.send + GraphDot.nodeIndex);
                                        GraphDot.addDistinct(amb.env.lookUp(amb.name),
                                                GraphDot.recv + GraphDot.nodeIndex);
                                        GraphDot.graphEdges.addElement(
                                                new String(GraphDot.send + GraphDot.nodeIndex + " -> "
                                                        + GraphDot.recv + GraphDot.nodeIndex
                                                        + "[label=\"" + valCom + "\"]"));
                                        GraphDot.nodeIndex++;

                                        vec.remove(0);
                                        vec1.remove(0);

                                        // The branch remainder goes in front of the child's
                                        // process.
                                        vec3b.remove(0);
                                        vec1.addAll(0, vec3b);

                                        body.cleanUp();
                                        amb.body.cleanUp();

                                        if (cap1.labelName != null)
                                            if (vec.size() > 0)
                                                ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                        if (cap2.labelName != null)
                                            if (vec1.size() > 0)
                                                ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                        vec2.removeAllElements();
                                        return 0;
                                    }
                                }
                            } else if (cap1.param.size() == cap2.param.size() &&
                                    (cap2.cond == null || cap2.cond.evalExp(ROOT, cap2))) {
                                String valCom = "";
                                for (int k = 0; k < cap1.param.size(); k++) {
                                    // Direct receiver in the child, bound by position.
                                    String data = cap1.env.lookUp((String) cap1.param.elementAt(k));
                                    valCom += data;
                                    if (k < cap1.param.size() - 1)
                                        valCom += ",";
                                    cap2.env.assign((String) cap2.param.elementAt(k), data,
                                            cap1.env.lookUpmem((String) cap1.param.elementAt(k)));
                                }

                                if (cap1.locked != null)
                                    cap1.locked.val = false;
                                if (cap2.locked != null)
                                    cap2.locked.val = false;

                                Enum.RULE = Enum.RULE + env.lookUp(name) + " ===(" + valCom + ")===> "
                                        + amb.env.lookUp(amb.name);

                                GraphDot.addDistinct(env.lookUp(name), GraphDot.send + GraphDot.nodeIndex);
                                GraphDot.addDistinct(amb.env.lookUp(amb.name), GraphDot.recv + GraphDot.nodeIndex);
                                GraphDot.graphEdges.addElement(new String(GraphDot.send + GraphDot.nodeIndex + " -> "
                                        + GraphDot.recv + GraphDot.nodeIndex + "[label=\"" + valCom + "\"]"));
                                GraphDot.nodeIndex++;

                                // Both heads consumed, both lists tidied.
                                vec.remove(0);
                                vec1.remove(0);

                                body.cleanUp();
                                amb.body.cleanUp();

                                if (cap1.labelName != null)
                                    if (vec.size() > 0)
                                        ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                if (cap2.labelName != null)
                                    if (vec1.size() > 0)
                                        ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                return 0;
                            }
                        }
                    }
                }
                // No child receiver fits.
                break;

            case Enum.sendSibling:
                // send to any sibling
                Enum.RULE = "sibling to sibling: ";
                // Without a parent there are no siblings.
                if (parent != null) {
                    for (int i = 0; i < parent.body.childAmb.size(); i++) {
                        Ambient amb = (Ambient) parent.body.childAmb.elementAt(i);
                        // This ambient is excluded.
                        if (amb != this) {
                            for (int j = 0; j < amb.body.process.size(); j++) {
                                Vector vec1 = (Vector) amb.body.process.elementAt(j);
                                if (vec1.size() > 0) {
                                    Capability cap2 = (Capability) vec1.elementAt(0);
                                    // Non-partners count only when they are if heads.
                                    if (cap2.capType != Enum.recvSibling &&
                                            (cap2.capType != Enum.recvSiblingLoc ||
                                                    cap1.env.lookUp(name).compareTo(cap2.env.lookUp(cap2.loc)) != 0
                                                    || cap1.env.lookUpmem(name) != cap2.env.lookUpmem(cap2.loc))) {
                                        if (cap2.capType == Enum.iffi) {
                                            Vector vec2 = new Vector();
                                            for (int k = 0; k < cap2.block1.process.size(); k++) {
                                                Vector vec3 = (Vector) cap2.block1.process.elementAt(k);
                                                if (vec3.size() > 0) {
                                                    Capability cap3 = (Capability) vec3.elementAt(0);
                                                    if (cap3.capType == Enum.recvSibling ||
                                                            cap3.capType == Enum.recvSiblingLoc &&
                                                                    cap1.env.lookUp(name).compareTo(cap3.env.lookUp(cap3.loc)) == 0
                                                                    && cap1.env.lookUpmem(name) == cap3.env.lookUpmem(cap3.loc)) {
                                                        // Candidate receiving branch placed in the sibling's
                                                        // list while tested.
                                                        amb.body.process.addElement(vec3);

                                                        if (cap1.param.size() == cap3.param.size() &&
                                                                (cap3.cond == null || cap3.cond.evalExp(ROOT, cap3))) {
                                                            vec2.addElement(vec3);
                                                        }
                                                        amb.body.process.removeElement(vec3);
                                                    }
                                                }
                                            }
                                            // Random pick among the fitting branches of this if
                                            // head.
                                            if (vec2.size() > 0) {
                                                int choice = 0;
                                                if (vec2.size() > 1)
                                                    choice = selectProc.nextInt(vec2.size());
                                                Vector vec3b = (Vector) vec2.elementAt(choice);
                                                Capability cap3b = (Capability) vec3b.elementAt(0);

                                                String valCom = "";
                                                for (int o = 0; o < cap1.param.size(); o++) {
                                                    // Values and cells flow from this sender into the
                                                    // chosen branch's env.
                                                    String data = cap1.env.lookUp((String) cap1.param.elementAt(o));
                                                    valCom += data;
                                                    if (o < cap1.param.size() - 1)
                                                        valCom += ",";
                                                    cap3b.env.assign((String) cap3b.param.elementAt(o),
                                                            data,
                                                            cap1.env.lookUpmem(
                                                                    (String) cap1.param.elementAt(o)));
                                                }

                                                if (cap1.locked != null)
                                                    cap1.locked.val = false;
                                                if (cap2.locked != null)
                                                    cap2.locked.val = false;

                                                // This ambient first, the sibling second, in the
                                                // rule text.
                                                Enum.RULE = Enum.RULE + env.lookUp(name) + " ===("
                                                        + valCom + ")===> " + amb.env.lookUp(amb.name);

                                                GraphDot.addDistinct(env.lookUp(name),
                                                        GraphDot.send + GraphDot.nodeIndex);
                                                GraphDot.addDistinct(amb.env.lookUp(amb.name),
                                                        GraphDot.recv + GraphDot.nodeIndex);
                                                GraphDot.graphEdges.addElement(
                                                        new String(GraphDot.send + GraphDot.nodeIndex
                                                                + " -> "
                                                                + GraphDot.recv + GraphDot.nodeIndex
                                                                + "[label=\"" + valCom + "\"]"));
                                                GraphDot.nodeIndex++;

                                                vec.remove(0);
                                                vec1.remove(0);

                                                // The branch remainder goes in front of the
                                                // sibling's process.
                                                vec3b.remove(0);
                                                vec1.addAll(0, vec3b);

                                                body.cleanUp();
                                                amb.body.cleanUp();

                                                if (cap1.labelName != null)
                                                    if (vec.size() > 0)
                                                        ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                                if (cap2.labelName != null)
                                                    if (vec1.size() > 0)
                                                        ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                                vec2.removeAllElements();
                                                return 0;
                                            }
                                        }
                                    } else if (cap1.param.size() == cap2.param.size() &&
                                            (cap2.cond == null || cap2.cond.evalExp(ROOT, cap2))) {
                                        String valCom = "";
                                        for (int k = 0; k < cap1.param.size(); k++) {
                                            // Direct receiver in the sibling, bound by position.
                                            String data = cap1.env.lookUp((String) cap1.param.elementAt(k));
                                            valCom += data;
                                            if (k < cap1.param.size() - 1)
                                                valCom += ",";
                                            cap2.env.assign((String) cap2.param.elementAt(k),
                                                    data,
                                                    cap1.env.lookUpmem((String) cap1.param.elementAt(k)));
                                        }

                                        if (cap1.locked != null)
                                            cap1.locked.val = false;
                                        if (cap2.locked != null)
                                            cap2.locked.val = false;

                                        Enum.RULE = Enum.RULE + env.lookUp(name) + " ===(" + valCom + ")===> "
                                                + amb.env.lookUp(amb.name);

                                        GraphDot.addDistinct(env.lookUp(name), GraphDot.send + GraphDot.nodeIndex);
                                        GraphDot.addDistinct(amb.env.lookUp(amb.name), GraphDot.recv + GraphDot.nodeIndex);
                                        GraphDot.graphEdges.addElement(new String(GraphDot.send + GraphDot.nodeIndex
                                                + " -> " + GraphDot.recv + GraphDot.nodeIndex + "[label=\"" + valCom
                                                + "\"]"));
                                        GraphDot.nodeIndex++;

                                        // Both heads consumed, both lists tidied.
                                        vec.remove(0);
                                        vec1.remove(0);

                                        body.cleanUp();
                                        amb.body.cleanUp();

                                        if (cap1.labelName != null)
                                            if (vec.size() > 0)
                                                ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                        if (cap2.labelName != null)
                                            if (vec1.size() > 0)
                                                ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                        return 0;
                                    }
                                }
                            }
                        }
                    }
                }
                // No sibling receiver fits.
                break;

            case Enum.send:
                // local send
                Enum.RULE = "local: ";
                // Local send: only Enum.recv heads and Enum.iffi heads in this ambient are
                // considered.
                for (int i = 0; i < body.process.size(); i++) {
                    Vector vec1 = (Vector) body.process.elementAt(i);
                    if (vec1.size() > 0) {
                        Capability cap2 = (Capability) vec1.elementAt(0);
                        // A direct local receiver needs equal counts and a true condition.
                        if (cap2.capType == Enum.recv) {
                            if (cap1.param.size() == cap2.param.size() &&
                                    (cap2.cond == null || cap2.cond.evalExp(ROOT, cap2))) {
                                String valCom = "";
                                for (int j = 0; j < cap1.param.size(); j++) {
                                    // Values and cells flow from this sender into the receiver's
                                    // env.
                                    String data = cap1.env.lookUp((String) cap1.param.elementAt(j));
                                    valCom += data;
                                    if (j < cap1.param.size() - 1)
                                        valCom += ",";
                                    cap2.env.assign((String) cap2.param.elementAt(j),
                                            data,
                                            cap1.env.lookUpmem((String) cap1.param.elementAt(j)));
                                }

                                if (cap1.locked != null)
                                    cap1.locked.val = false;
                                if (cap2.locked != null)
                                    cap2.locked.val = false;

                                // Same ambient on both sides of the rule text.
                                Enum.RULE = Enum.RULE + env.lookUp(name) + " ===(" + valCom + ")===> "
                                        + env.lookUp(name);

                                // Local exchanges get one node with an edge back to itself.
                                GraphDot.addDistinct(env.lookUp(name), GraphDot.send + GraphDot.nodeIndex);
                                GraphDot.graphEdges.addElement(new String(GraphDot.send + GraphDot.nodeIndex + " -> "
                                        + GraphDot.send + GraphDot.nodeIndex + "[label=\"" + valCom + "\"]"));
                                GraphDot.nodeIndex++;

                                // Both heads consumed; only this ambient's lists need tidying.
                                vec.remove(0);
                                vec1.remove(0);

                                body.cleanUp();

                                if (cap1.labelName != null)
                                    if (vec.size() > 0)
                                        ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                if (cap2.labelName != null)
                                    if (vec1.size() > 0)
                                        ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                return 0;
                            }
                        } else if (cap2.capType == Enum.iffi) {
                            // Branches of a local if process are collected as candidate receivers.
                            Vector vec2 = new Vector();
                            for (int j = 0; j < cap2.block1.process.size(); j++) {
                                Vector vec3 = (Vector) cap2.block1.process.elementAt(j);
                                if (vec3.size() > 0) {
                                    Capability cap3 = (Capability) vec3.elementAt(0);
                                    if (cap3.capType == Enum.recv) {
                                        // Appended to this ambient's list while its condition is
                                        // evaluated, then removed.
                                        body.process.addElement(vec3);

                                        if (cap1.param.size() == cap3.param.size() &&
                                                (cap3.cond == null || cap3.cond.evalExp(ROOT, cap3))) {
                                            vec2.addElement(vec3);
                                        }
                                        body.process.removeElement(vec3);
                                    }
                                }
                            }
                            // Random pick among the fitting local branches.
                            if (vec2.size() > 0) {
                                int choice = 0;
                                if (vec2.size() > 1)
                                    choice = selectProc.nextInt(vec2.size());
                                Vector vec3b = (Vector) vec2.elementAt(choice);
                                Capability cap3b = (Capability) vec3b.elementAt(0);

                                String valCom = "";
                                for (int o = 0; o < cap1.param.size(); o++) {
                                    // Values and cells flow from this sender into the chosen
                                    // branch's env.
                                    String data = cap1.env.lookUp((String) cap1.param.elementAt(o));
                                    valCom += data;
                                    if (o < cap1.param.size() - 1)
                                        valCom += ",";
                                    cap3b.env.assign((String) cap3b.param.elementAt(o),
                                            data,
                                            cap1.env.lookUpmem((String) cap1.param.elementAt(o)));
                                }

                                if (cap1.locked != null)
                                    cap1.locked.val = false;
                                if (cap2.locked != null)
                                    cap2.locked.val = false;

                                Enum.RULE = Enum.RULE + env.lookUp(name) + " ===(" + valCom + ")===> "
                                        + env.lookUp(name);

                                // Self-edge, as for a direct local exchange.
                                GraphDot.addDistinct(env.lookUp(name),
                                        GraphDot.send + GraphDot.nodeIndex);
                                GraphDot.graphEdges.addElement(new String(GraphDot.send + GraphDot.nodeIndex
                                        + " -> "
                                        + GraphDot.send + GraphDot.nodeIndex + "[label=\"" + valCom
                                        + "\"]"));
                                GraphDot.nodeIndex++;

                                vec.remove(0);
                                vec1.remove(0);

                                // The branch remainder goes in front of the if process.
                                vec3b.remove(0);
                                vec1.addAll(0, vec3b);

                                body.cleanUp();

                                if (cap1.labelName != null)
                                    if (vec.size() > 0)
                                        ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                                if (cap2.labelName != null)
                                    if (vec1.size() > 0)
                                        ((Capability) vec1.elementAt(0)).labelName = cap2.labelName;

                                vec2.removeAllElements();
                                return 0;
                            }
                        }
                    }
                }
                // No local receiver fits.
                break;

            case Enum.replication:
                // replication
                if (cap1.locked.val != true) {
                    // The replica is a fresh copy of block1 under this ambient with the head's
                    // env. The replication head itself stays in vec, so it can unfold again later.
                    Body replica = cap1.block1.copy(this, cap1.env);
                    // The head's label is copied onto every part of the replica.
                    if (cap1.labelName != null) {
                        replica.cleanUp();
                        int i = 0;
                        while (i < replica.childAmb.size()) {
                            ((Ambient) replica.childAmb.elementAt(i)).labelName = cap1.labelName;
                            i++;
                        }
                        i = 0;
                        while (i < replica.abs.size()) {
                            ((Abstraction) replica.abs.elementAt(i)).labelName = cap1.labelName;
                            i++;
                        }
                        i = 0;
                        while (i < replica.process.size()) {
                            ((Capability) ((Vector) replica.process.elementAt(i)).elementAt(0))
                                    .labelName = cap1.labelName;
                            i++;
                        }
                    }

                    // A new set Lock replaces the head's lock and is handed to the replica through
                    // setLock. The head stays blocked until that shared flag is cleared, which
                    // happens when a capability holding it fires.
                    cap1.locked = new Lock(true);
                    replica.setLock(cap1.locked);

                    // The replica joins this ambient's body.
                    body.merge(replica);
                    body.cleanUp();

                    Enum.RULE = "replication";
                    // Structural step; vec is not shortened.
                    return 1;
                }
                // A set lock means nothing happens: status 2.
                break;

            case Enum.block:
                // dissolve the block into the ambient body
                if (cap1.labelName != null) {
                    // The block's label is copied onto every part of block1 before it joins the
                    // body.
                    cap1.block1.cleanUp();
                    int i = 0;
                    while (i < cap1.block1.childAmb.size()) {
                        ((Ambient) cap1.block1.childAmb.elementAt(i)).labelName = cap1.labelName;
                        i++;
                    }
                    i = 0;
                    while (i < cap1.block1.abs.size()) {
                        ((Abstraction) cap1.block1.abs.elementAt(i)).labelName = cap1.labelName;
                        i++;
                    }
                    i = 0;
                    while (i < cap1.block1.process.size()) {
                        ((Capability) ((Vector) cap1.block1.process.elementAt(i)).elementAt(0))
                                .labelName = cap1.labelName;
                        i++;
                    }
                }

                // The contents join this ambient and the block head is consumed; the lock is left
                // as it is.
                body.merge(cap1.block1);
                vec.remove(0);
                body.cleanUp();
                Enum.RULE = "block";
                // Counted as congruence.
                return 1;

            case Enum.del:
                // delete an empty child ambient
                Enum.RULE = "delete ambient ";
                // The first child matching by name, emptiness and cell is removed.
                for (int i = 0; i < body.childAmb.size(); i++) {
                    Ambient amb = (Ambient) body.childAmb.elementAt(i);
                    if (amb.env.lookUp(amb.name).compareTo(cap1.env.lookUp(cap1.name)) == 0
                            && amb.body.process.size() == 0 && amb.body.childAmb.size() == 0
                            && amb.body.abs.size() == 0
                            && amb.env.lookUpmem(amb.name) == cap1.env.lookUpmem(cap1.name)) {
                        // Rule text, e.g. "delete ambient b in ambient a".
                        Enum.RULE += amb.env.lookUp(amb.name) + " in ambient " + env.lookUp(name);
                        // The empty child leaves this ambient's list.
                        body.childAmb.remove(i);

                        if (cap1.locked != null)
                            cap1.locked.val = false;
                        vec.remove(0);
                        body.cleanUp();

                        if (cap1.labelName != null)
                            if (vec.size() > 0)
                                ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                        // Counts as a reduction.
                        return 0;
                    }
                }
                // No empty child of that name: status 2.
                break;

            case Enum.in:
                // move into a sibling ambient
                Enum.RULE = " moves into ambient ";
                // Without a parent there is no sibling to enter.
                if (parent != null) {
                    for (int i = 0; i < parent.body.childAmb.size(); i++) {
                        Ambient amb = (Ambient) parent.body.childAmb.elementAt(i);
                        // Target: a sibling matching by name and cell, not this ambient.
                        if (amb != this && amb.env.lookUp(amb.name).compareTo(cap1.env.lookUp(cap1.name)) == 0
                                && amb.env.lookUpmem(amb.name) == cap1.env.lookUpmem(cap1.name)) {
                            // Rule text, e.g. "ambient a  moves into ambient  b", with the double
                            // spaces that the concatenation gives.
                            Enum.RULE = "ambient " + env.lookUp(name) + " " + Enum.RULE + " "
                                    + amb.env.lookUp(amb.name);
                            // With placeGraph set, a box node labelled "parent --> target" is
                            // added under this ambient's name.
                            if (GraphDot.placeGraph) {
                                GraphDot.addDistinct(env.lookUp(name),
                                        GraphDot.send + GraphDot.nodeIndex + "[shape=box, label= \""
                                        + parent.env.lookUp(parent.name) + " --> " + amb.env.lookUp(amb.name)
                                        + "\"]");
                                GraphDot.nodeIndex++;
                            }
                            // Re-parenting order: leave the old list, join the target's list at
                            // its end, then update parent so later steps search the new
                            // neighbours.
                            parent.body.childAmb.remove(this);
                            amb.body.childAmb.addElement(this);
                            parent = amb;

                            if (cap1.locked != null)
                                cap1.locked.val = false;
                            vec.remove(0);
                            body.cleanUp();

                            if (cap1.labelName != null)
                                if (vec.size() > 0)
                                    ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                            // Counts as a reduction.
                            return 0;
                        }
                    }
                }
                // No matching sibling: status 2.
                break;

            case Enum.out:
                // move out of the parent ambient
                Enum.RULE = "moves out of ambient";
                if (parent != null && parent.parent != null) {
                    // Rule text, e.g. "ambient a moves out of ambient p".
                    Enum.RULE = "ambient " + env.lookUp(name) + " " + Enum.RULE + " " + parent.env.lookUp(parent.name);
                    // With placeGraph set, a box node labelled "parent --> grandparent" is added.
                    if (GraphDot.placeGraph) {
                        GraphDot.addDistinct(env.lookUp(name),
                                GraphDot.send + GraphDot.nodeIndex + "[shape=box, label=\""
                                + parent.env.lookUp(parent.name) + " --> "
                                + parent.parent.env.lookUp(parent.parent.name) + "\"]");
                        GraphDot.nodeIndex++;
                    }
                    // The ambient leaves the parent and is appended to the grandparent's children,
                    // becoming a sibling of its old parent.
                    parent.body.childAmb.remove(this);
                    parent.parent.body.childAmb.addElement(this);
                    parent = parent.parent;

                    if (cap1.locked != null)
                        cap1.locked.val = false;
                    vec.remove(0);
                    body.cleanUp();

                    if (cap1.labelName != null)
                        if (vec.size() > 0)
                            ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                    // Counts as a reduction.
                    return 0;
                }
                // At the root or just under it: status 2.
                break;

            case Enum.within:
                // timeout: the name holds the number of remaining clock ticks
                String count;
                int ticks;
                // On the first firing, a name bound in env is resolved and parsed; on success
                // cap1.name is overwritten with the count itself, so later firings parse cap1.name
                // directly. A name not bound in env is parsed as a literal number.
                if (cap1.env.existsName(cap1.name) && cap1.firstTime) {
                    cap1.firstTime = false;
                    count = cap1.env.lookUp(cap1.name);

                    try {
                        ticks = Integer.parseInt(count);
                        cap1.name = count;
                    } catch (NumberFormatException exp) {
                        // A value that is not a number counts as 0 ticks, so the timeout fires at
                        // once.
                        ticks = 0;
                    }
                } else {
                    try {
                        ticks = Integer.parseInt(cap1.name);
                    } catch (NumberFormatException exp) {
                        ticks = 0;
                    }
                }

                // Trace with a count of 3: the first firing parses 3 and, if the do part cannot
                // step, leaves 2; the second leaves 1; the third sees 1 and times out.
                if (ticks <= 1) {
                    Enum.RULE = "time out";

                    if (cap1.locked != null) {
                        cap1.locked.val = false;
                    }
                    // The within head is consumed and its else body, block2, takes over.
                    vec.removeElementAt(0);

                    // The within's label is copied onto every part of block2.
                    if (cap1.labelName != null) {
                        cap1.block2.cleanUp();
                        int i = 0;
                        while (i < cap1.block2.childAmb.size()) {
                            ((Ambient) cap1.block2.childAmb.elementAt(i)).labelName = cap1.labelName;
                            i++;
                        }
                        i = 0;
                        while (i < cap1.block2.abs.size()) {
                            ((Abstraction) cap1.block2.abs.elementAt(i)).labelName = cap1.labelName;
                            i++;
                        }
                        i = 0;
                        while (i < cap1.block2.process.size()) {
                            ((Capability) ((Vector) cap1.block2.process.elementAt(i)).elementAt(0))
                                    .labelName = cap1.labelName;
                            i++;
                        }
                    }

                    // block2 joins this ambient; the rest of vec carries on after it.
                    body.merge(cap1.block2);
                    body.cleanUp();

                    if (cap1.labelName != null)
                        if (vec.size() > 0)
                            ((Capability) vec.elementAt(0)).labelName = cap1.labelName;

                    // Counts as a reduction.
                    return 0;

                } else if (cap1.block1.process.size() > 0) {
                    // Only the first process of the do part is tried; it fires in this ambient's
                    // context without being in the process list.
                    Vector vec2 = (Vector) cap1.block1.process.elementAt(0);

                    // The within's label is passed to the do head before it fires.
                    if (cap1.labelName != null)
                        if (vec2.size() > 0)
                            ((Capability) vec2.elementAt(0)).labelName = cap1.labelName;

                    // The nested call does the actual step and sets Enum.RULE, which then
                    // describes the inner step.
                    if (transition1(vec2) < 2) {
                        // the `do' part made a step: continue with its remainder
                        if (cap1.locked != null) {
                            cap1.locked.val = false;
                        }
                        vec.removeElementAt(0);
                        // The remainder of the do part goes in front, in its own order.
                        int i = vec2.size() - 1;
                        while (i >= 0) {
                            vec.add(0, vec2.remove(i));
                            i--;
                        }
                        body.cleanUp();

                        if (cap1.labelName != null)
                            if (vec.size() > 0)
                                ((Capability) vec.elementAt(0)).labelName = cap1.labelName;

                        return 0;
                    } else {
                        // No progress in the do part: one tick is used and the new count is stored
                        // in cap1.name. This also returns 0, so exec counts a tick as a reduction.
                        ticks--;
                        cap1.name = String.valueOf(ticks);
                        Enum.RULE = "clock tick";
                        return 0;
                    }

                } else {
                    // An empty do part drops the within without running block2.
                    vec.removeElementAt(0);
                    Enum.RULE = "the `do' part of `within' is empty!";
                    return 0;
                }

            case Enum.stop:
                // kill all processes, ambients and abstractions with the given label
                int kill = 0;
                Enum.RULE = "kill all processes labelled ";

                // Matching labelled processes are emptied in place rather than removed, so indices
                // stay valid; the match compares looked-up strings only.
                for (int i = 0; i < body.process.size(); i++) {
                    Vector vec1 = (Vector) body.process.elementAt(i);
                    if (vec1.size() != 0) {
                        Capability cap2 = (Capability) vec1.elementAt(0);
                        if (cap2.labelName != null) {
                            if (cap2.env.lookUp(cap2.labelName).compareTo(cap1.env.lookUp(cap1.name)) == 0) {
                                // Emptying the whole process also drops everything after its head.
                                vec1.removeAllElements();
                                kill = 1;
                            }
                        }
                    }
                }

                int ambIdx = 0;
                // The index advances only when nothing is removed, so adjacent matches are all
                // caught: labels [L, L, M] with L stopped remove two entries and keep M.
                while (ambIdx < body.childAmb.size()) {
                    Ambient amb = (Ambient) body.childAmb.elementAt(ambIdx);
                    if (amb.labelName != null
                            && amb.env.lookUp(amb.labelName).compareTo(cap1.env.lookUp(cap1.name)) == 0) {
                        body.childAmb.removeElementAt(ambIdx);
                        kill = 1;
                    } else
                        ambIdx++;
                }

                int absIdx = 0;
                // Abstractions are removed with the same index rule.
                while (absIdx < body.abs.size()) {
                    Abstraction abs = (Abstraction) body.abs.elementAt(absIdx);
                    if (abs.labelName != null
                            && abs.env.lookUp(abs.labelName).compareTo(cap1.env.lookUp(cap1.name)) == 0) {
                        body.abs.removeElementAt(absIdx);
                        kill = 1;
                    } else
                        absIdx++;
                }

                // Something was killed: the stop is consumed if its process still holds it.
                if (kill != 0) {
                    Enum.RULE += cap1.env.lookUp(cap1.name) + " in ambient " + env.lookUp(name);

                    if (cap1.locked != null)
                        cap1.locked.val = false;
                    // the killer's own process is empty when it carries the label
                    if (vec.size() > 0)
                        vec.remove(0);

                    // Tidies the lists, including the processes that were emptied.
                    body.cleanUp();
                    if (cap1.labelName != null)
                        if (vec.size() > 0)
                            ((Capability) vec.elementAt(0)).labelName = cap1.labelName;
                    // Counts as a reduction.
                    return 0;
                }

                // Nothing carried the label: status 2.
                break;

            case Enum.let:
                // let bindings
                String val = "";

                // A null parameter list binds nothing but still merges the body.
                if (cap1.param != null) {
                    for (int i = 0; i < cap1.param.size(); i++) {
                        EntryLET entry = (EntryLET) cap1.param.elementAt(i);
                        // Each expression is evaluated in list order, and its result string
                        // becomes the new value of the name. A name operand keeps its own memory
                        // cell; any other result is looked up under its value string.
                        String value = entry.exp.calExp();
                        // val builds the rule text, e.g. "x = 5, y = 6".
                        val += entry.name + " = " + value;
                        cap1.env.assign(entry.name, value, entry.exp.type == Enum.name ? entry.exp.env.lookUpmem(entry.exp.lname)
                                : cap1.env.lookUpmem(value));
                        if (i < cap1.param.size() - 1) {
                            val += ", ";
                        }
                    }
                }

                // The let is used, so its lock flag is cleared.
                if (cap1.locked != null) {
                    cap1.locked.val = false;
                }

                // The let's label is copied onto every part of its body.
                if (cap1.labelName != null) {
                    cap1.block1.cleanUp();
                    int i = 0;
                    while (i < cap1.block1.childAmb.size()) {
                        ((Ambient) cap1.block1.childAmb.elementAt(i)).labelName = cap1.labelName;
                        i++;
                    }
                    i = 0;
                    while (i < cap1.block1.abs.size()) {
                        ((Abstraction) cap1.block1.abs.elementAt(i)).labelName = cap1.labelName;
                        i++;
                    }
                    i = 0;
                    while (i < cap1.block1.process.size()) {
                        ((Capability) ((Vector) cap1.block1.process.elementAt(i)).elementAt(0))
                                .labelName = cap1.labelName;
                        i++;
                    }
                }

                // The let body joins this ambient and the head is consumed.
                body.merge(cap1.block1);
                vec.remove(0);
                body.cleanUp();

                if (cap1.labelName != null)
                    if (vec.size() > 0)
                        ((Capability) vec.elementAt(0)).labelName = cap1.labelName;

                Enum.RULE = "let : " + val;
                // Counted as congruence, like restriction.
                return 1;

            case Enum.skip:
                // skip only consumes the head, clears its lock and counts as a reduction.
                Enum.RULE = "skip";

                if (cap1.locked != null) {
                    cap1.locked.val = false;
                }
                vec.remove(0);

                body.cleanUp();

                if (cap1.labelName != null)
                    if (vec.size() > 0)
                        ((Capability) vec.elementAt(0)).labelName = cap1.labelName;

                return 0;

            // Any type without a case here, such as Enum.iffi, reports no step.
            default:
                break;
        }

        // Also reached by every case whose search found no partner or target.
        return 2;
    }
}
