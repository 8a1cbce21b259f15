/*
 * Holds a process abstraction that is parsed once and then copied along with the code around it.
 * copy gives each copy fresh parameter binders and copies the body into them, so binding one
 * copy's parameters never touches another's. display prints it back as "label ...: proc
 * name(params) body": the label and name are resolved through env, and the parameters print as
 * written.
 */
import java.util.Vector;

/**
 * A process abstraction "proc name(param) body". env is the enclosing scope, used for name and
 * labelName; bodyEnv holds the parameters alone, and the body is read in it.
 */
class Abstraction
{
    String name;
    String labelName;
    String procId;
    Vector param;
    Env    env;
    Env    bodyEnv;
    Body   body;

    // owner ambient name, abstraction name and procId of every abstraction parsed
    static Vector listAbs = new Vector();

    Abstraction(String n)
    {
        name = n;
    }

    //==================================================================
    // make a copy with new parameter binders, so that binding the
    // copy's parameters leaves this one as it is
    //==================================================================
    Abstraction copy(Ambient owner, Env env1)
    {
        Abstraction a = new Abstraction(name);

        a.labelName = labelName;
        a.procId    = procId;
        // The parameter Vector is shared with this abstraction; only the binders in bodyEnv are
        // new.
        a.param     = param;
        a.env       = env1;
        a.bodyEnv   = new Env();
        for (int i=0; i<param.size(); i++)
            a.bodyEnv.bind(0, (String) param.elementAt(i));
        a.body      = body.copy(owner, a.bodyEnv);

        return a;
    }

    //===================================================================
    // Display an abstraction; nb is the indent of the line it is on
    //===================================================================
    void display(int nb)
    {
        if (labelName != null)
            System.out.print("label "+env.lookUp(labelName)+": ");

        String s = "";
        for (int i=0; i<param.size(); i++)
            s += (i > 0 ? "," : "") + param.elementAt(i);
        // the body is one component, a block included: the parser keeps it as it is
        System.out.print("proc "+env.lookUp(name)+"("+s+") ");
        body.display(nb, false);
    }
}
