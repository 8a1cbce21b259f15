/*
 * Stores one capability of a sequential process; which fields are in use depends on capType. copy
 * rebuilds a capability under a new enclosing scope and gives the binders (new, recv, find, let) a
 * scope of their own, which their block and the later capabilities read through. find runs a
 * backtracking search over ambient and global names and leaves the winning bindings in place.
 * display writes the capability back in source syntax through args and the Body printers.
 */
import java.util.Vector;

/**
 * One capability of a sequential process; capType is one of Enum's codes. Which of the other
 * fields are set depends on the type: see the parser (CcaRV.basic_process).
 */
class Capability
{
    int     capType;
    String  name;       // abstraction, ambient or label name; the tick count of a within
    String  loc;        // the ambient named before @, # or ::
    String  capLoc;     // the owning ambient at parse time, for calls
    String  labelName;
    Vector  param;      // names or values; EntryLET items for a let
    Env     env;
    ContExp cond;       // the guard, the condition of a find, or the formula of an assert
    Body    block1;
    Body    block2;
    Lock    locked;
    boolean firstTime;

    Capability() {}

    Capability(int t)
    {
        capType = t;
    }

    //==================================================================
    // make a copy of a capability whose enclosing scope is outer
    //==================================================================
    Capability copy(Ambient owner, Env outer)
    {
        Capability c = new Capability(capType);

        c.name      = name;
        c.loc       = loc;
        c.capLoc    = capLoc;
        c.labelName = labelName;
        c.param     = param;
        c.firstTime = firstTime;
        // Each copied replication gets its own unlocked Lock; every other capability keeps the
        // lock it shares.
        c.locked    = (capType == Enum.replication) ? new Lock(false) : locked;
        c.env       = outer;

        // restriction, receive, find and let bind their names in a scope of their own
        boolean binder = capType == Enum.restriction || (capType >= Enum.recvUpLoc && capType <= Enum.recv)
                || capType == Enum.search || capType == Enum.let;
        if (binder)
        {
            c.env = new Env();
            // The new scope holds the same EnvItem objects as outer, so an assign made through
            // either one is seen by both.
            c.env.addAll(outer);
            for (int i=0; i<param.size(); i++)
            {
                String n = (capType == Enum.let) ? ((EntryLET) param.elementAt(i)).name
                        : (String) param.elementAt(i);
                // restricted names keep their order, the others are prepended in turn
                c.env.bind((capType == Enum.restriction) ? i : 0, n);
            }
        }

        // let expressions are read in the enclosing scope
        if (capType == Enum.let)
        {
            c.param = new Vector();
            for (int i=0; i<param.size(); i++)
            {
                EntryLET e = new EntryLET();
                e.name = ((EntryLET) param.elementAt(i)).name;
                // Built in outer, not in c.env, so in let n = 1, m = n the second n is the n
                // outside the let.
                e.exp  = ((EntryLET) param.elementAt(i)).exp.copy(outer);
                c.param.addElement(e);
            }
        }

        if (cond != null)
            c.cond = cond.copy((capType == Enum.search) ? c.env : outer);

        if (block1 != null)
            c.block1 = block1.copy(owner, binder ? c.env : outer);
        if (block2 != null)
            c.block2 = block2.copy(owner, outer);

        return c;
    }

    //==================================================================
    // set lock, but a replication keeps its own
    //==================================================================
    void setLock(Lock lock)
    {
        // The replication's own block is not relocked either, because the return comes first.
        if (capType == Enum.replication) return;

        locked = lock;
        if (block1 != null) block1.setLock(lock);
        if (block2 != null) block2.setLock(lock);
    }

    //==================================================================
    // find: bind the names from index i on to ambient or global names
    // for which cond holds, and leave them bound
    //==================================================================
    boolean find(int i)
    {
        if (i == param.size())
            return cond.evalExp(Ambient.ROOT, this);

        String x = (String) param.elementAt(i);
        String v = env.lookUp(x);
        // The current binding is kept so it can be restored when no candidate fits.
        int    m = env.lookUpmem(x);

        Env names = new Env();
        candidates(Ambient.ROOT, names);
        for (int j=0; j<Ambient.globalNames.size(); j++)
        {
            String g = (String) Ambient.globalNames.elementAt(j);
            // Global names have no cell, so they enter with mem -1 and count once each.
            addDistinct(names, g, -1);
        }

        for (int j=0; j<names.size(); j++)
        {
            EnvItem ei = (EnvItem) names.elementAt(j);
            env.assign(x, ei.value, ei.mem);
            // The search is depth-first over the candidates in order, and the first combination
            // that satisfies cond wins; for find x,y over three candidates, at most nine
            // conditions are evaluated.
            if (find(i+1))
                return true;
        }

        // no value fits: the name is bound as before
        env.assign(x, v, m);
        return false;
    }

    // the names of amb's child ambients and of theirs, as value and memory cell
    static void candidates(Ambient amb, Env names)
    {
        // A preorder walk over the tree below amb; amb itself is never a candidate.
        for (int i=0; i<amb.body.childAmb.size(); i++)
        {
            Ambient a = (Ambient) amb.body.childAmb.elementAt(i);
            // Each name is resolved through its ambient's own env, so two ambients named alike by
            // different binders keep distinct cells.
            addDistinct(names, a.env.lookUp(a.name), a.env.lookUpmem(a.name));
            candidates(a, names);
        }
    }

    static void addDistinct(Env names, String v, int m)
    {
        for (int i=0; i<names.size(); i++)
        {
            EnvItem ei = (EnvItem) names.elementAt(i);
            // A name with an equal value but a different mem is kept as a separate candidate.
            if (ei.value.compareTo(v) == 0 && ei.mem == m) return;
        }
        // The item is named by its value, since only value and mem are read from it.
        names.addElement(new EnvItem(v, v, m));
    }

    //===================================================================
    // Display a capability in the syntax the parser reads
    //===================================================================
    void display(int nb)
    {
        // Indexed from the first code of each group, so the Up, Down and Sibling codes must run
        // consecutively.
        String[] dir = { "@", "#", "::" };

        // the guard goes first: a branch of an if must start with it
        if (cond != null && capType != Enum.search && capType != Enum.asert)
        {
            System.out.print("<");
            cond.display();
            System.out.print("> ");
        }

        if (labelName != null)
            System.out.print("label "+env.lookUp(labelName)+": ");

        switch (capType)
        {
            case Enum.restriction:
                System.out.print("new "+args()+" ");
                block1.displayBlock(nb);
                break;

            case Enum.absUpLoc: case Enum.absDownLoc: case Enum.absSiblingLoc:
                System.out.print(env.lookUp(loc)+dir[capType-Enum.absUpLoc]+env.lookUp(name)+"("+args()+")");
                break;

            case Enum.absUp: case Enum.absDown: case Enum.absSibling:
                System.out.print(dir[capType-Enum.absUp]+env.lookUp(name)+"("+args()+")");
                break;

            case Enum.absCall:
                System.out.print(env.lookUp(name)+"("+args()+")");
                break;

            case Enum.recvUpLoc: case Enum.recvDownLoc: case Enum.recvSiblingLoc:
                System.out.print(env.lookUp(loc)+dir[capType-Enum.recvUpLoc]+"recv("+args()+")");
                break;

            case Enum.recvUp: case Enum.recvDown: case Enum.recvSibling:
                System.out.print(dir[capType-Enum.recvUp]+"recv("+args()+")");
                break;

            case Enum.recv:
                System.out.print("recv("+args()+")");
                break;

            case Enum.sendUpLoc: case Enum.sendDownLoc: case Enum.sendSiblingLoc:
                System.out.print(env.lookUp(loc)+dir[capType-Enum.sendUpLoc]+"send("+args()+")");
                break;

            case Enum.sendUp: case Enum.sendDown: case Enum.sendSibling:
                System.out.print(dir[capType-Enum.sendUp]+"send("+args()+")");
                break;

            case Enum.send:
                System.out.print("send("+args()+")");
                break;

            case Enum.replication:
                System.out.print("!");
                block1.displayBlock(nb);
                break;

            case Enum.iffi:
                // each branch head shows its own guard
                System.out.print("if ");
                for (int i=0; i<block1.process.size(); i++)
                {
                    Body.displaySeq((Vector) block1.process.elementAt(i), nb);
                    System.out.print(" ");
                }
                // else appears only when block2 holds something.
                if (block2.process.size()+block2.childAmb.size()+block2.abs.size() > 0)
                {
                    System.out.print("else ");
                    block2.display(nb, false);
                    System.out.print(" ");
                }
                System.out.print("fi");
                break;

            case Enum.block:
                System.out.print("{ ");
                block1.display(nb, false);
                System.out.print(" }");
                break;

            case Enum.del:
                System.out.print("del "+env.lookUp(name));
                break;

            case Enum.in:
                System.out.print("in "+env.lookUp(name));
                break;

            case Enum.out:
                System.out.print("out");
                break;

            case Enum.search:
                System.out.print("find "+args()+" : ");
                cond.display();
                System.out.print(" for ");
                block1.displayBlock(nb);
                break;

            case Enum.within:
                // name is the tick count once the clock has started
                System.out.print("within "+env.lookUp(name)+" do ");
                // Expects block1 and block2 to hold a first sequence each; the else part prints
                // only when block2's first sequence is non-empty.
                Body.displaySeq((Vector) block1.process.elementAt(0), nb);
                Vector v = (Vector) block2.process.elementAt(0);
                if (v.size() > 0)
                {
                    System.out.print(" else ");
                    Body.displaySeq(v, nb);
                }
                break;

            case Enum.stop:
                System.out.print("kill "+env.lookUp(name));
                break;

            case Enum.let:
                System.out.print("let ");
                for (int i=0; i<param.size(); i++)
                {
                    EntryLET e = (EntryLET) param.elementAt(i);
                    if (i > 0) System.out.print(", ");
                    System.out.print(e.name+" = ");
                    e.exp.display();
                }
                System.out.print(" in ");
                block1.displayBlock(nb);
                break;

            case Enum.asert:
                System.out.print("assert(");
                cond.display();
                System.out.print(")");
                break;

            case Enum.skip:
                System.out.print("skip");
                break;

            // A type not listed prints nothing besides any guard or label.
            default:
                break;
        }
    }

    // the parameters, each through env, separated by ","
    String args()
    {
        String s = "";
        for (int i=0; i<param.size(); i++)
            s += (i > 0 ? "," : "") + env.lookUp((String) param.elementAt(i));
        return s;
    }
}
