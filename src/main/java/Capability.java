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
        c.locked    = (capType == 22) ? new Lock(false) : locked;
        c.env       = outer;

        // restriction, receive, find and let bind their names in a scope of their own
        boolean binder = capType == 0 || (capType >= 8 && capType <= 14)
                || capType == 42 || capType == 52;
        if (binder)
        {
            c.env = new Env();
            c.env.addAll(outer);
            for (int i=0; i<param.size(); i++)
            {
                String n = (capType == 52) ? ((EntryLET) param.elementAt(i)).name
                        : (String) param.elementAt(i);
                // restricted names keep their order, the others are prepended in turn
                c.env.bind((capType == 0) ? i : 0, n);
            }
        }

        // let expressions are read in the enclosing scope
        if (capType == 52)
        {
            c.param = new Vector();
            for (int i=0; i<param.size(); i++)
            {
                EntryLET e = new EntryLET();
                e.name = ((EntryLET) param.elementAt(i)).name;
                e.exp  = ((EntryLET) param.elementAt(i)).exp.copy(outer);
                c.param.addElement(e);
            }
        }

        if (cond != null)
            c.cond = cond.copy((capType == 42) ? c.env : outer);

        if (block1 != null)
            c.block1 = block1.copy(owner, binder ? c.env : outer);
        if (block2 != null)
            c.block2 = block2.copy(owner, outer);

        return c;
    }

    //==================================================================
    // set lock, but a replication keeps its own
    //==================================================================
    void setLock(Lock pp)
    {
        if (capType == 22) return;

        locked = pp;
        if (block1 != null) block1.setLock(pp);
        if (block2 != null) block2.setLock(pp);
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
        int    m = env.lookUpmem(x);

        Env names = new Env();
        candidates(Ambient.ROOT, names);
        for (int j=0; j<Ambient.globalNames.size(); j++)
        {
            String g = (String) Ambient.globalNames.elementAt(j);
            addDistinct(names, g, -1);
        }

        for (int j=0; j<names.size(); j++)
        {
            EnvItem ei = (EnvItem) names.elementAt(j);
            env.assign(x, ei.value, ei.mem);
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
        for (int i=0; i<amb.body.childAmb.size(); i++)
        {
            Ambient a = (Ambient) amb.body.childAmb.elementAt(i);
            addDistinct(names, a.env.lookUp(a.name), a.env.lookUpmem(a.name));
            candidates(a, names);
        }
    }

    static void addDistinct(Env names, String v, int m)
    {
        for (int i=0; i<names.size(); i++)
        {
            EnvItem ei = (EnvItem) names.elementAt(i);
            if (ei.value.compareTo(v) == 0 && ei.mem == m) return;
        }
        names.addElement(new EnvItem(v, v, m));
    }

    //===================================================================
    // Display a capability in the syntax the parser reads
    //===================================================================
    void display(int nb)
    {
        String[] dir = { "@", "#", "::" };

        // the guard goes first: a branch of an if must start with it
        if (cond != null && capType != 42 && capType != 72)
        {
            System.out.print("<");
            cond.display();
            System.out.print("> ");
        }

        if (labelName != null)
            System.out.print("label "+env.lookUp(labelName)+": ");

        switch (capType)
        {
            case 0:
                System.out.print("new "+args()+" ");
                block1.displayBlock(nb);
                break;

            case 1: case 2: case 3:
                System.out.print(env.lookUp(loc)+dir[capType-1]+env.lookUp(name)+"("+args()+")");
                break;

            case 4: case 5: case 6:
                System.out.print(dir[capType-4]+env.lookUp(name)+"("+args()+")");
                break;

            case 7:
                System.out.print(env.lookUp(name)+"("+args()+")");
                break;

            case 8: case 9: case 10:
                System.out.print(env.lookUp(loc)+dir[capType-8]+"recv("+args()+")");
                break;

            case 11: case 12: case 13:
                System.out.print(dir[capType-11]+"recv("+args()+")");
                break;

            case 14:
                System.out.print("recv("+args()+")");
                break;

            case 15: case 16: case 17:
                System.out.print(env.lookUp(loc)+dir[capType-15]+"send("+args()+")");
                break;

            case 18: case 19: case 20:
                System.out.print(dir[capType-18]+"send("+args()+")");
                break;

            case 21:
                System.out.print("send("+args()+")");
                break;

            case 22:
                System.out.print("!");
                block1.displayBlock(nb);
                break;

            case 23:
                // each branch head shows its own guard
                System.out.print("if ");
                for (int i=0; i<block1.process.size(); i++)
                {
                    Body.displaySeq((Vector) block1.process.elementAt(i), nb);
                    System.out.print(" ");
                }
                if (block2.process.size()+block2.childAmb.size()+block2.abs.size() > 0)
                {
                    System.out.print("else ");
                    block2.display(nb, false);
                    System.out.print(" ");
                }
                System.out.print("fi");
                break;

            case 25:
                System.out.print("{ ");
                block1.display(nb, false);
                System.out.print(" }");
                break;

            case 26:
                System.out.print("del "+env.lookUp(name));
                break;

            case 27:
                System.out.print("in "+env.lookUp(name));
                break;

            case 28:
                System.out.print("out");
                break;

            case 42:
                System.out.print("find "+args()+" : ");
                cond.display();
                System.out.print(" for ");
                block1.displayBlock(nb);
                break;

            case 43:
                // name is the tick count once the clock has started
                System.out.print("within "+env.lookUp(name)+" do ");
                Body.displaySeq((Vector) block1.process.elementAt(0), nb);
                Vector v = (Vector) block2.process.elementAt(0);
                if (v.size() > 0)
                {
                    System.out.print(" else ");
                    Body.displaySeq(v, nb);
                }
                break;

            case 44:
                System.out.print("kill "+env.lookUp(name));
                break;

            case 52:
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

            case 72:
                System.out.print("assert(");
                cond.display();
                System.out.print(")");
                break;

            case 73:
                System.out.print("skip");
                break;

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
