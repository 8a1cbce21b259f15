/*
 * Evaluates the integer expressions of a let as a tree. calExp resolves a leaf through env and
 * combines its children's results, passing every value along as a decimal string that the next
 * level parses back. copy rebinds a whole tree to another scope, and display prints it as fully
 * parenthesised infix.
 */
import java.util.Vector;

/**
 * An integer expression of a let: the binary types plus, minus, mult, div, expo and mod, uminus,
 * and the leaf name (a number or a name, read through env).
 */
class ArithExp
{
    int      type;
    ArithExp left, right;
    String   lname;
    Env      env;
    Vector   param;

    ArithExp(int t)
    {
        type = t;
    }

    //==================================================================
    // the value of the expression, as a string
    //==================================================================
    String calExp()
    {
        // An unbound name stands for itself, so a literal 7 yields "7".
        if (type == Enum.name)
            return env.lookUp(lname);

        int l = 0, r = 0, v = 0;
        try
        {
            // A value that is not a decimal integer, such as an ambient name, raises
            // NumberFormatException here.
            l = Integer.parseInt(left.calExp());
            if (type != Enum.uminus)
                r = Integer.parseInt(right.calExp());

            switch (type)
            {
                case Enum.plus: v = l + r; break;
                case Enum.minus: v = l - r; break;
                case Enum.mult: v = l * r; break;
                // Integer division truncates toward zero, so -7/2 gives -3; a zero divisor raises
                // ArithmeticException.
                case Enum.div: v = l / r; break;
                // Computed in double and then cast: 2^10 gives 1024, 2^-1 gives 0.5 and so 0, and
                // a result beyond int range is clamped to the nearest int limit.
                case Enum.expo: v = (int) Math.pow(l, r); break;
                case Enum.mod: v = l % r; break;
                case Enum.uminus: v = -l; break;
            }
        } catch (NumberFormatException | ArithmeticException e)
        {
            System.out.print("\nERROR: the expression ");
            display();
            System.out.print(" has no integer value: " + e.getMessage() + "\n");
            // Any failure ends the whole run with status 1, after the expression has been printed.
            System.exit(1);
        }
        return Integer.toString(v);
    }

    //==================================================================
    // copy in the scope e
    //==================================================================
    ArithExp copy(Env e)
    {
        ArithExp a = new ArithExp(type);

        a.lname = lname;
        a.env   = e;
        if (left != null)  a.left  = left.copy(e);
        if (right != null) a.right = right.copy(e);
        if (param != null)
        {
            a.param = new Vector();
            for (int i=0; i<param.size(); i++)
                a.param.addElement(((ArithExp) param.elementAt(i)).copy(e));
        }
        return a;
    }

    //==================================================================
    // display; binary operations go between parentheses
    //==================================================================
    void display()
    {
        // Indexed by type-Enum.plus, so the six binary codes must run consecutively from plus, in
        // this order.
        String[] op = { "+", "-", "*", "/", "^", "%" };

        switch (type)
        {
            case Enum.name:
                System.out.print(env.lookUp(lname));
                break;

            case Enum.uminus:
                System.out.print("-");
                left.display();
                break;

            case Enum.name_ltl:
                System.out.print(lname+"(");
                for (int i=0; param != null && i<param.size(); i++)
                {
                    if (i > 0) System.out.print(",");
                    ((ArithExp) param.elementAt(i)).display();
                }
                System.out.print(")");
                break;

            default:
                System.out.print("(");
                left.display();
                System.out.print(" "+op[type-Enum.plus]+" ");
                right.display();
                System.out.print(")");
        }
    }
}
