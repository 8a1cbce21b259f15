/*
 * Holds one level of a program tree, an ambient's or a block's, as parallel sequences, child
 * ambients and abstractions. The parser fills process, and cleanUp then lifts out the ambients and
 * abstractions that lead a sequence. copy rebuilds the whole level with fresh binders, threading
 * each sequence's scopes through copySeq. setLock spreads a replication's lock downward, and
 * display and displayBlock print the level in the syntax the parser reads.
 */
import java.util.Vector;

/**
 * The contents of an ambient or of a block: process holds the parallel sequences (each a Vector
 * of Capability, whose last element may be an Ambient or an Abstraction), childAmb the child
 * ambients and abs the abstractions.
 */
class Body
{
    Vector process  = new Vector();
    Vector childAmb = new Vector();
    Vector abs      = new Vector();

    Body() {}

    //==================================================================
    // drop empty sequences; an ambient or abstraction that heads a
    // sequence moves to childAmb or abs
    //==================================================================
    void cleanUp()
    {
        // i advances only when a sequence is kept, because removeElementAt shifts the next
        // sequence into slot i.
        int i = 0;
        while (i < process.size())
        {
            Vector seq = (Vector) process.elementAt(i);
            // Only leading elements move: [a[...], in b] keeps [in b], while [proc f ...] empties
            // and is dropped; an ambient after a capability stays as its continuation.
            while (seq.size() > 0 && !(seq.elementAt(0) instanceof Capability))
            {
                Object o = seq.remove(0);
                if (o instanceof Ambient)
                    childAmb.addElement(o);
                else
                    abs.addElement(o);
            }
            if (seq.size() == 0)
                process.removeElementAt(i);
            else
                i++;
        }
    }

    //==================================================================
    // add the components of b to this body
    //==================================================================
    void merge(Body b)
    {
        // The element objects are shared with b, not copied.
        process.addAll(b.process);
        childAmb.addAll(b.childAmb);
        abs.addAll(b.abs);
    }

    //==================================================================
    // make a copy of a code: the scopes are built again as the parser
    // built them, with new binders, over env
    //==================================================================
    Body copy(Ambient owner, Env env)
    {
        Body b = new Body();

        for (int i=0; i<process.size(); i++)
            b.process.addElement(copySeq((Vector) process.elementAt(i), owner, env));

        // Child ambients and abstractions see env itself, unchanged by any binder in a sequence.
        for (int i=0; i<childAmb.size(); i++)
            b.childAmb.addElement(((Ambient) childAmb.elementAt(i)).copy(owner, env));

        for (int i=0; i<abs.size(); i++)
            b.abs.addElement(((Abstraction) abs.elementAt(i)).copy(owner, env));

        return b;
    }

    // each capability of a sequence is in the scope of the one before it
    static Vector copySeq(Vector seq, Ambient owner, Env env)
    {
        Vector v = new Vector();
        for (int i=0; i<seq.size(); i++)
        {
            Object o = seq.elementAt(i);
            if (o instanceof Capability)
            {
                Capability c = ((Capability) o).copy(owner, env);
                // After a binder such as recv(x), c.env holds x, so in recv(x).in x the copied in
                // x reads the received name.
                env = c.env;
                v.addElement(c);
            }
            else if (o instanceof Ambient)
                v.addElement(((Ambient) o).copy(owner, env));
            else
                v.addElement(((Abstraction) o).copy(owner, env));
        }
        return v;
    }

    //==================================================================
    // set lock
    //==================================================================
    void setLock(Lock lock)
    {
        for (int i=0; i<process.size(); i++)
        {
            Vector seq = (Vector) process.elementAt(i);
            for (int j=0; j<seq.size(); j++)
            {
                // Abstractions are not visited, whether they sit in a sequence or in abs.
                if (seq.elementAt(j) instanceof Capability)
                    ((Capability) seq.elementAt(j)).setLock(lock);
                else if (seq.elementAt(j) instanceof Ambient)
                    ((Ambient) seq.elementAt(j)).setLock(lock);
            }
        }
        for (int i=0; i<childAmb.size(); i++)
            ((Ambient) childAmb.elementAt(i)).setLock(lock);
    }

    //==================================================================
    // true when no continuation may follow: a child ambient or
    // abstraction, or a block, in the body
    //==================================================================
    boolean containBlock()
    {
        if (childAmb.size() > 0 || abs.size() > 0) return true;

        for (int i=0; i<process.size(); i++)
        {
            Vector seq = (Vector) process.elementAt(i);
            for (int j=0; j<seq.size(); j++)
                if (!(seq.elementAt(j) instanceof Capability)
                        || ((Capability) seq.elementAt(j)).capType == Enum.block)
                    return true;
        }
        return false;
    }

    //===================================================================
    // Display the components: multiLine true puts each on its own line,
    // indented by nb, false keeps them on one line; an ambient inside
    // a line starts a new one, indented by nb+1; nothing shows as 0
    //===================================================================
    void display(int nb, boolean multiLine)
    {
        // Abstractions print first, then sequences, then child ambients, whatever order they were
        // parsed in.
        Vector v = new Vector(abs);
        v.addAll(process);
        v.addAll(childAmb);

        int n = 0;
        for (int i=0; i<v.size(); i++)
        {
            Object o = v.elementAt(i);
            // Empty sequences are neither printed nor counted, so a body holding only empty ones
            // prints 0.
            if (o instanceof Vector && ((Vector) o).size() == 0) continue;
            if (n++ > 0) System.out.print(multiLine ? " |\n" : " | ");
            if (o instanceof Ambient)
            {
                // On a single line an ambient still opens a new line, one level deeper, and the
                // next component follows it.
                if (!multiLine) System.out.print("\n");
                ((Ambient) o).display(multiLine ? nb : nb+1);
                continue;
            }
            if (multiLine) System.out.print(Enum.space(nb));
            if (o instanceof Vector)
                displaySeq((Vector) o, nb);
            else
                ((Abstraction) o).display(nb);
        }
        if (n == 0) System.out.print("0");
    }

    // the body of new, !, find or let: one component as it is, several
    // between braces, since the parser lifts a leading block into the
    // body; a lone block keeps its braces for the same reason
    void displayBlock(int nb)
    {
        int n = childAmb.size() + abs.size();
        for (int i=0; i<process.size(); i++)
        {
            Vector s = (Vector) process.elementAt(i);
            if (s.size() > 0) n++;
            // A leading block counts twice, so process [[{...}]] gives n = 2 and prints "{ { ... }
            // }"; the cast expects cleanUp to have left a capability at the head of each sequence.
            if (s.size() > 0 && ((Capability) s.elementAt(0)).capType == Enum.block) n++;
        }

        // Braces go round more than one component only; a single sequence prints bare.
        if (n > 1) System.out.print("{ ");
        display(nb, false);
        if (n > 1) System.out.print(" }");
    }

    // the elements of a sequence joined by "."
    static void displaySeq(Vector seq, int nb)
    {
        for (int i=0; i<seq.size(); i++)
        {
            if (i > 0) System.out.print(".");
            Object o = seq.elementAt(i);
            if (o instanceof Capability)
                ((Capability) o).display(nb);
            else if (o instanceof Ambient)
            {
                // An ambient that is a continuation starts its own line, one level deeper than the
                // sequence.
                System.out.print("\n");
                ((Ambient) o).display(nb+1);
            }
            else
                ((Abstraction) o).display(nb);
        }
    }
}
