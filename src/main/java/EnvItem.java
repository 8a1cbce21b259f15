/**
 * One binding of an Env. mem tells apart equal names bound in different scopes: every new
 * binder gets a fresh one from Enum.mem.
 */
class EnvItem
{
    String name;
    String value;
    int    mem;

    EnvItem()
    {
        // Takes the next value of the shared counter Enum.mem, so no two binders ever share a
        // cell.
        mem = Enum.mem++;
    }

    EnvItem(String n, String v, int m)
    {
        name  = n;
        value = v;
        mem   = m;
    }
}
