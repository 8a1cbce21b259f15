/*
 * Holds a named, parameterised predicate from the declarations; display prints it back as a def
 * line indented by nb, with the parameters and body as written.
 */
import java.util.Vector;

/**
 * A predicate "def name(param) = { exp }" of the declarations, called from a guard as
 * name(args) (ContExp type 41).
 */
class Definition
{
    String  name;
    Vector  param;
    ContExp exp;

    Definition(String n)
    {
        name = n;
    }

    void display(int nb)
    {
        String s = "";
        for (int i=0; i<param.size(); i++)
            s += (i > 0 ? "," : "") + param.elementAt(i);
        System.out.print(Enum.space(nb)+"def "+name+"("+s+") = { ");
        exp.display();
        System.out.print(" }");
    }
}
