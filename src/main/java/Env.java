/*
 * Keeps a scope as one flat list of shared EnvItem objects searched from the front, so the
 * innermost binder of a name shadows the rest.
 */
import java.util.Vector;

/**
 * The names in scope, innermost first. A scope copies its parent's items and prepends its own
 * binders, so scopes share items and assign changes a binding wherever it is seen.
 */
class Env extends Vector
{
    //==================================================================
    // the first item named n, or null
    //==================================================================
    EnvItem item(String n)
    {
        for (int i=0; i<size(); i++)
        {
            EnvItem ei = (EnvItem) elementAt(i);
            // The search is linear and the first match wins, so shadowing depends on binders being
            // inserted ahead of outer items.
            if (ei.name.compareTo(n) == 0) return ei;
        }
        return null;
    }

    // the value of n; a name bound nowhere (a number or a global name) stands for itself
    String lookUp(String n)
    {
        EnvItem ei = item(n);
        return (ei == null) ? n : ei.value;
    }

    // the memory cell of n; -1 for a name bound nowhere, as for global ambient names
    int lookUpmem(String n)
    {
        EnvItem ei = item(n);
        return (ei == null) ? -1 : ei.mem;
    }

    boolean existsName(String n)
    {
        return item(n) != null;
    }

    // rebinds n in place, so every scope sharing the item sees the new value
    void assign(String n, String v, int mem)
    {
        EnvItem ei = item(n);
        if (ei == null)
            add(0, new EnvItem(n, v, mem));
        else
        {
            ei.value = v;
            ei.mem   = mem;
        }
    }

    // puts a new binder of n, bound to its own name, at index i
    void bind(int i, String n)
    {
        EnvItem ei = new EnvItem();
        ei.name  = n;
        // A fresh binder starts out bound to its own name, and EnvItem() gives it a new mem.
        ei.value = new String(n);
        add(i, ei);
    }
}
