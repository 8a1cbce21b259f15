/*
 * Runs whole programs through Cca.prog under different options and declarations, then checks the
 * printed trace, the run summaries, the verdicts and the exit status. steps cuts the output down
 * to the numbered step lines, so several tests compare the trace exactly. Other checks look for
 * fixed summary lines, or for the error message and status at the end of the output.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** One test per way of running a program: a file alone, -rN with a property, the declarations, -e, errors; then property verdicts. */
class RunTest
{
    // the numbered step lines, "--->" and "<--->", one a line
    static String steps(String out)
    {
        // A step line is a space, the step number and a dot, then "--->" for a reduction or
        // "<--->" for a congruence; every other line is dropped.
        return String.join("\n", out.lines().filter(l -> l.matches(" \\d+\\. <?--->.*")).toList());
    }

    @Test
    void fileAloneRunsUntilNothingMoves() throws Exception
    {
        // values go down, up through a call from the child, locally, to a sibling, into an if
        String out = Cca.prog("BEGIN_DECLS def big(x) = { x > 3 } END_DECLS\n"
                + "top[ p[ #send(5).#recv(r).let s = r * 2 in send(s).0 | recv(t).g(t).0 | proc g(y) q::send(y).0\n"
                + "      | proc f(v) @send(v).0 | c[ @recv(u).@f(u).0 ] ]\n"
                + "   | q[ ::recv(w).if <big(w)> out.0 <!big(w)> skip.0 fi | let k = 2 in within k do del d.0 else d[ 0 ] ] ]");
        assertTrue(out.contains(" CCA program parsed successfully.\n"), out);
        assertTrue(out.contains("\nExecution mode: interleaving\n"), out);
        // c's @recv takes 5 from p, then calls p's f, which sends 5 back up; p doubles it to 10
        // and g passes it to q, where big(10) holds since 10 > 3, so q leaves top. The within in q
        // has no d to delete, so after a clock tick it times out.
        assertEquals(" 0. --->  { parent to child: p ===(5)===> c }\n"
                + " 1. --->  { call to the abstraction p@f in the ambient c }\n"
                + " 2. --->  { clock tick }\n"
                + " 3. --->  { child to parent: c ===(5)===> p }\n"
                + " 4. --->  { time out }\n"
                + " 5. --->  { local: p ===(10)===> p }\n"
                + " 6. --->  { local call to the abstraction g in the ambient p }\n"
                + " 7. --->  { sibling to sibling: p ===(10)===> q }\n"
                + " 8. --->  { ambient q moves out of ambient top }", steps(out));
        // The nine reductions are steps 0 to 8; the two congruence steps are counted although none
        // is printed in the trace.
        assertTrue(out.contains(" Total number of runs: 1\n Total number of reduction steps: 9\n"
                + " Total number of congruence steps: 2\n"), out);
        assertTrue(out.endsWith("\nexit 0"), out);
    }

    @Test
    void propertyIsCheckedInEachOfFiveRuns() throws Exception
    {
        String prog = "top[ a[ in b.out.0 ] | b[ 0 ] ]";
        String out = Cca.prog("BEGIN_DECLS ltl { <> trace(\"moves out of ambient\") } END_DECLS " + prog, "-r5");
        // Splitting on the verdict line gives one more piece than there are verdicts, hence the
        // minus one.
        assertEquals(5, out.split("Successful verification. No violations found in this run.").length - 1, out);
        // Each run takes two steps, in b and out, so five runs give 10.
        assertTrue(out.contains(" Total number of failed runs: 0\n Total number of passed runs: 5\n"
                + " Total number of runs: 5\n Total number of reduction steps: 10\n"), out);

        out = Cca.prog("BEGIN_DECLS ltl { [] (!trace(\"moves out\")) } END_DECLS " + prog, "-r5");
        // State 2 is the state after out, the second step, in every run.
        assertTrue(out.contains(" Violation found at state 2 of run no. 1\n"), out);
        assertTrue(out.contains(" Violation found at state 2 of run no. 5\n"), out);
        assertTrue(out.contains(" Total number of failed runs: 5\n Total number of passed runs: 0\n"), out);
    }

    @Test
    void violationsOfIffBoxUntilParallelAndSomewhere() throws Exception
    {
        // <-> settled, [] after a failure, U on a failed pair, an element left unmatched, nested somewhere
        String d = "BEGIN_DECLS def hasp() = { somewhere (p[true] | true) }"
                + " def hasq() = { somewhere (q[true] | true) } ltl { ";
        String out = Cca.prog(d + "(true <-> false) || <> trace(\"never happens\") } END_DECLS a[ skip.skip.0 ]");
        // The run ends after two skips at state 2, where the eventually part can no longer be met.
        assertTrue(out.contains(" Violation found at state 2 "), out);
        out = Cca.prog(d + "[] hasp() || <> trace(\"never happens\") } END_DECLS r[ p[ 0 ] | del p.skip.p[ 0 ] ]");
        // del p removes p at the first step, yet the violation is reported at state 2, the end of
        // the run.
        assertTrue(out.contains(" Violation found at state 2 "), out);
        out = Cca.prog(d + "hasp() U hasq() } END_DECLS r[ p[ 0 ] | del p.skip.q[ 0 ] ]");
        // p is there at state 0, but at state 1 p is gone and q does not exist yet, so the until
        // fails there.
        assertTrue(out.contains(" Violation found at state 1 "), out);
        out = Cca.prog("BEGIN_DECLS def p() = { x[0] | x[true] | x[y[true]] } ltl { p() } END_DECLS"
                + " x[ 0 ] | x[ y[ 0 ] ] | z[ 0 ]");
        // x[0] and x[y[true]] take the two x ambients, which leaves x[true] facing z[0], so the
        // match fails in the first state.
        assertTrue(out.contains(" Violation found at state 0 "), out);
        out = Cca.prog("BEGIN_DECLS ltl { a[ somewhere (a[true]) ] } END_DECLS a[ b[ 0 ] ]");
        // a holds only b, and no a lies anywhere below it.
        assertTrue(out.contains(" Violation found at state 0 "), out);
    }

    @Test
    void declarationsSetModeLengthGlobalsAndCongruences() throws Exception
    {
        // g is known only as a global name; the replication would go on for ever without length
        String out = Cca.prog("BEGIN_DECLS execution random length = 6 global g display congruence END_DECLS\n"
                + "a[ new n find v : v = g for send(v, n).0 | recv(x, y).!skip.0 ]");
        assertTrue(out.contains(" Execution mode: random\n"), out);
        // The \1 backreference demands that the value sent be the same renamed n shown in step 0;
        // length = 6 ends the trace after step 5.
        assertTrue(steps(out).matches(" 0\\. <--->  \\{ renaming of restricted name\\(s\\): n to (n\\$\\d+) }\n"
                + " 1\\. --->  \\{ binding: v -> g }\n"
                + " 2\\. --->  \\{ local: a ===\\(g,\\1\\)===> a }\n"
                + " 3\\. <--->  \\{ replication }\n"
                + " 4\\. --->  \\{ skip }\n"
                + " 5\\. <--->  \\{ replication }"), out);
    }

    @Test
    void executeOnceWithoutThePropertyAndTimed() throws Exception
    {
        String out = Cca.prog("BEGIN_DECLS ltl { [] (false) } END_DECLS\n"
                + "a[ send(1).0 | recv(x).send(x, x).0 | recv(y, z).skip.0 ]", "-e");
        // [] (false) would fail at once if it were checked, so a clean trace shows that -e leaves
        // the property out.
        assertEquals(" 0. --->  { local: a ===(1)===> a }\n 1. --->  { local: a ===(1,1)===> a }\n"
                + " 2. --->  { skip }", steps(out));
        assertTrue(out.contains(" Execution time: "), out);
        assertFalse(out.contains("Violation") || out.contains("Run no."), out);
    }

    @Test
    void semanticErrorsStopWithStatusOne() throws Exception
    {
        String out = Cca.prog("a[ <true> { skip.0 } ]");
        // Each bad form is refused before any step runs, and the output ends with its message and
        // then exit status 1.
        assertTrue(out.endsWith("ERROR: a guard cannot be followed by a \"{\".\n\nexit 1"), out);
        out = Cca.prog("a[ if <true> skip.0 else 0 fi ]");
        assertTrue(out.endsWith("ERROR: 'else'  cannot be followed by the nil process 0.\n\nexit 1"), out);
        out = Cca.prog("a[ if <true> skip.b[ 0 ] else skip.0 fi . out.0 ]");
        assertTrue(out.endsWith("ERROR: 'if_else_fi' contains the parallel ccomposition '|' or an ambient,"
                + " so cannot have a continuation.\n\nexit 1"), out);
        out = Cca.prog("a[ proc f(x) { skip.0 | skip.0 } | f(1).skip.0 ]");
        assertTrue(out.contains("ERROR: a call to the prcess abstraction  f cannot have a continuation."), out);
        assertTrue(out.endsWith("\nexit 1"), out);
    }
}
