import java.util.Random;
import java.util.Vector;

class Ambient
{
    String name;
    String labelName;
    Body       body;
    Env  		       env;
    Lock		       locked;
    String       procId;
    static int   lineNb = 0;
    static String SPACE = " ";
    static int nbCongruence = 0;
    static int nbReduction = 0;
    static String Trace = "";
    static boolean  ltlViolation = false;

    Ambient parent;

    static Vector definition;
    static Vector globalNames    = new Vector();
    static Ambient ROOT;
    static int nb_arg = 0;
    static String fileName = "ccaSPIN.h";
    static String graphName = "ccaSPIN.dot";

    static boolean  displayCong = false;
    static boolean  displayCode = false;
    static boolean  interleaving = true;

    static Random selectProc = new Random();

    static ContExp ltlExp;

    Ambient() {}

    Ambient(String v)
    {
        name = v;
        // Each named ambient gets a distinct procId from the shared counter, such as "a_amb_0" and
        // then "a_amb_1"; the no-argument constructor leaves procId null.
        procId = name+"_amb_"+serialAmb;
        serialAmb++;
    }


    //===================================================================
    // make a copy of a code
    //===================================================================
    Ambient copy(Ambient p, Env env1)
    {
        // The copy keeps the original's procId, label and lock object but takes the given parent
        // and environment; its body is copied with the new ambient as owner.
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
        int sum = 0;
        if (body.childAmb == null) return 0;
        sum = body.childAmb.size();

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
        if (globalNames == null) return false;

        for (int i=0; i<globalNames.size(); i++) {
            String str = (String) globalNames.elementAt(i);
            // Only an exact string match counts; a null v throws here unless globalNames is empty.
            if (v.compareTo(str) == 0) return true;
        }

        return false;
    }

    //==================================================================
    // set lock
    //==================================================================
    void setLock(Lock pp) {
        locked = pp;
        body.setLock(pp);
    }

    //===================================================================
    // Display a process
    //===================================================================
    void display(int nb)
    {
        body.cleanUp();

        int size  = (body.childAmb == null) ? 0 : body.childAmb.size();
        int abssize  = (body.abs == null) ? 0 : body.abs.size();
        int process = (body.process == null) ? 0 : body.process.size();

        if (parent != null)
        {
            System.out.print(Enum.space(nb));

            if (labelName != null)
                System.out.print("label "+env.lookUp(labelName)+": " );

            // Layout goes multi-line when there is more than one process or any child ambient or
            // abstraction; the closing bracket below follows the same test.
            if (process > 1 || size+abssize > 0)
                System.out.println(env.lookUp(name)+"[ ");
            else
                System.out.print(env.lookUp(name)+"[ ");
        }
        else // parent == null -- root
        {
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


        if (process > 1 || size+abssize > 0)
        {
            body.display(nb+1, true);
            if (parent != null) System.out.print("\n"+Enum.space(nb)+"]");
        }
        else
        {
            body.display(0, true);
            if (parent != null) System.out.print(" ]");
        }

        if (parent == null) System.out.print(" \n\n");
    }
    //===================================================================
    // Execute a process
    //===================================================================
    static Vector procList;
    /**
     * Upper bound on lineNb; every loop that prints numbered steps stops once it is reached.
     */
    static int length = 2147483640;
    boolean exec()
    {
        // procList is static and shared by all ambients, so it is cleared before calAllExecutable
        // refills it.
        procList.removeAllElements();
        lineNb = 0;
        nbCongruence = 0;
        nbReduction = 0;
        Capability cap = new Capability(); // dummy capability for LTL evaluation

        Trace = "";
        execCongruence();
        if (ltlExp != null)
            ltlExp.resetExp();

        // The formula is checked once on the initial state; if it already fails, no step runs.
        boolean isOut = ltlExp != null ? !ltlExp.evalExpLTL(this, cap) : false;
        while (!isOut && lineNb<length)
        {
            boolean isContinue = false;

            calAllExecutable();
            if (procList.size() > 0)
                    isContinue = true;

            while (procList.size() > 0 && lineNb<length)
            {
                // pick the next process: the first one, or a random one without interleaving
                int selectIndex = 0;
                if (!interleaving && procList.size()>1)
                    selectIndex = selectProc.nextInt(procList.size());
                ProcHead p = (ProcHead) procList.elementAt(selectIndex);
                selection(p);

                int status = p.amb.transition1(p.process);

                // A status of 2 or more is neither a reduction nor a congruence: the process is
                // dropped without counting, printing or an LTL check.
                if (status >=2 )
                {
                    procList.remove(selectIndex);
                    execCongruence();
                    continue;
                }

                if (status == 0)
                {
                    Trace = Enum.RULE;
                    nbReduction++;
                    System.out.print(SPACE+lineNb+". --->  { "+Enum.RULE+" }\n");
                    // lineNb advances for every reduction but for a congruence only when
                    // congruences are displayed.
                    lineNb++;
                    if (displayCode)
                        display(0);
                }
                else
                {
                    nbCongruence++;
                    if (displayCong) {
                        System.out.print(SPACE+lineNb+". <--->  { "+Enum.RULE+" }\n");
                        lineNb++;
                        if (displayCode)
                            display(0);
                    }
                }

                isOut = ltlExp != null ? !ltlExp.evalExpLTL(this, cap) : false;
                // On a violation the loop stops before removing the process, so it stays in
                // procList.
                if (isOut) break;

                procList.remove(selectIndex);
                execCongruence();
            }
            // Stops once a full pass found nothing executable; otherwise the executable set is
            // recomputed.
            if (!isContinue)
               break;
        } // end while

        // The result is true if the formula failed during the run or fails its final check.
        return (isOut || (ltlExp != null ? !ltlExp.finaliseLTL(this, cap) : false));
    }

    //===================================================================
    // for a capability of type 23, pick one executable branch of
    // block1 at random, otherwise fall back to block2
    //===================================================================
    void selection(ProcHead p)
    {
        Vector proc = p.process;
        Ambient amb = p.amb;
        if (proc != null && amb != null && proc.size() > 0)
        {
            Capability cap = (Capability) proc.elementAt(0);
            if (cap.capType == 23)
            {
                Vector candidates = new Vector();
                // The process is briefly swapped for each branch in the owner's body so that
                // isExecutable judges the branch in its real position; it is put back after the
                // loop.
                int index = amb.body.process.indexOf(proc);
                for (int i=0; i<cap.block1.process.size(); i++)
                {
                    Vector branch = (Vector) cap.block1.process.elementAt(i);
                    if (branch.size() > 0)
                    {
                        // test the branch in place of the whole process
                        amb.body.process.setElementAt(branch, index);
                        Capability first = (Capability) branch.elementAt(0);
                        String oldLabel = first.labelName;
                        // The choice's label is lent to the branch head for the test and the
                        // head's own label is restored afterwards.
                        if (cap.labelName != null)
                            first.labelName = cap.labelName;
                        if (amb.isExecutable(branch) == 1
                                && (first.cond == null || first.cond.evalExp(ROOT, first)))
                            candidates.addElement(branch);
                        if (oldLabel != null)
                            first.labelName = oldLabel;
                    }
                }
                amb.body.process.setElementAt(proc, index);

                if (candidates.size() > 0)
                {
                    int choice = 0;
                    if (candidates.size() > 1)
                        choice = selectProc.nextInt(candidates.size());
                    // The choice capability is replaced in place by the chosen branch's
                    // capabilities, and its lock is released.
                    proc.removeElementAt(0);
                    proc.addAll(0, (Vector) candidates.elementAt(choice));
                    if (cap.locked != null)
                        cap.locked.val = false;
                    if (cap.labelName != null && proc.size() > 0)
                        ((Capability) proc.elementAt(0)).labelName = cap.labelName;
                }
                else if (cap.block2 != null && (cap.block2.process.size() > 0
                        || cap.block2.childAmb.size() > 0 || cap.block2.abs.size() > 0))
                {
                    // With no executable branch, the capability becomes type 25 over block2's
                    // contents and block2 is emptied. If block2 is also empty, nothing changes and
                    // the process may be offered again.
                    cap.capType = 25;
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
        body.cleanUp();
        for (int i=0; i<body.process.size() && lineNb<length; i++)
        {
            Vector proc = (Vector) body.process.elementAt(i);
            if (proc.size() > 0)
            {
                Capability cap = (Capability) proc.elementAt(0);
                // Since && binds tighter than ||, this reads (22 and unlocked) or 52 or 0; only
                // type 22 needs a non-null lock.
                if (cap.capType == 22 && !cap.locked.val || cap.capType == 52
                        || cap.capType == 0)
                {
                    transition1(proc);
                    nbCongruence++;
                    if (displayCong) {
                        System.out.print(SPACE+lineNb+". <--->  { "+Enum.RULE+" }\n");
                        lineNb++;
                        if (displayCode)
                            display(0);
                    }
                }
            }
        }
        // Congruences for children run after this ambient's processes, so the whole tree is
        // handled depth-first.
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
        calExecutable();
        for (int i=0; i<body.childAmb.size(); i++)
        {
            Ambient amb = (Ambient) body.childAmb.elementAt(i);
            amb.calAllExecutable();
        }
    }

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
}
