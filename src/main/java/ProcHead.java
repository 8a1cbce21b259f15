/*
 * Pairs an ambient with one of its process sequences so that a step can edit that sequence
 * directly.
 */
import java.util.Vector;

/**
 * An executable process found by calExecutable: the ambient that owns it and the process vector
 * itself, not a copy, so a step changes the body in place.
 */
class ProcHead
{
    Ambient amb;
    Vector  process;

    ProcHead(Ambient a, Vector p)
    {
        amb     = a;
        process = p;
    }
}
