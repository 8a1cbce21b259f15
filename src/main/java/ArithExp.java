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
        if (type == 51)
            return env.lookUp(lname);

        int l = 0, r = 0, v = 0;
        try
        {
            l = Integer.parseInt(left.calExp());
            if (type != 53)
                r = Integer.parseInt(right.calExp());

            switch (type)
            {
                case 45: v = l + r; break;
                case 46: v = l - r; break;
                case 47: v = l * r; break;
                case 48: v = l / r; break;
                case 49: v = (int) Math.pow(l, r); break;
                case 50: v = l % r; break;
                case 53: v = -l; break;
            }
        } catch (NumberFormatException | ArithmeticException e)
        {
            System.out.print("\nERROR: the expression ");
            display();
            System.out.print(" has no integer value: " + e.getMessage() + "\n");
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
        String[] op = { "+", "-", "*", "/", "^", "%" };

        switch (type)
        {
            case 51:
                System.out.print(env.lookUp(lname));
                break;

            case 53:
                System.out.print("-");
                left.display();
                break;

            case 71:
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
                System.out.print(" "+op[type-45]+" ");
                right.display();
                System.out.print(")");
        }
    }
}
