/**
 * One binding "name = exp" of a let.
 */
class EntryLET
{
    String   name;
    /**
     * Capability.copy copies it in the scope enclosing the let.
     */
    ArithExp exp;
}
