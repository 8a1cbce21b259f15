/*
 * Checks, through the tool's printed output, that programs and states print in the syntax the
 * parser reads. It also checks that a printed program reparses and runs to the same reductions and
 * prints the same text again.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DisplayTest
{
    // the state printed after step n
    static String state(String out, int n)
    {
        // The leading newline and space keep the marker of step 1 from matching the marker of step
        // 11.
        String s = out.substring(out.indexOf("\n " + n + ". --->"));
        // The state ends at the first blank line after its own END_DECLS.
        return s.substring(0, s.indexOf("\n\n", s.indexOf("END_DECLS")));
    }

    // the program printed before the run
    static String program(String out)
    {
        return out.substring(out.indexOf(" BEGIN_DECLS"), out.indexOf("\n 0. --->"));
    }

    // the reduction lines
    static String steps(String out)
    {
        // Keeps only lines such as " 3. ---> { ... }" and drops the states between them.
        return String.join("\n", out.lines().filter(l -> l.matches(" \\d+\\. --->.*")).toList());
    }

    @Test
    void statesShowMovesAndReceivedValues() throws Exception
    {
        String out = Cca.prog("BEGIN_DECLS display code END_DECLS\n"
                + "a[ in b.@send(c).0 ] | b[ #recv(x).in x.0 ] | c[ 0 ]");
        // A trailing .0 is dropped from a printed sequence, and an ambient with an empty body
        // prints 0.
        assertTrue(program(out).endsWith("\n   a[ in b.@send(c) ] |\n   b[ #recv(x).in x ] |\n   c[ 0 ] \n"), out);
        // After step 0, a already sits in b beside b's receive; step 1 passes c, and step 2 moves
        // b into c.
        assertTrue(state(out, 0).endsWith("\n   b[ \n      #recv(x).in x |\n      a[ @send(c) ]\n   ] |\n   c[ 0 ] "), out);
        assertTrue(state(out, 1).endsWith("\n   b[ \n      in c |\n      a[ 0 ]\n   ] |\n   c[ 0 ] "), out);
        assertTrue(state(out, 2).endsWith("\n   c[ \n      b[ \n         a[ 0 ]\n      ]\n   ] "), out);
    }

    @Test
    void printedProgramParsesAndRunsTheSame() throws Exception
    {
        String out = Cca.prog("BEGIN_DECLS\n display code\n def has(x, y) = { x[ y[true] | true ] }\n"
                + " ltl { [] (true || <> trace(\"skip\")) }\nEND_DECLS\n"
                + "m[ #send(1).n#send(2).#recv(a).n#recv(b).send(a, b).0 | recv(u, v).0\n"
                + " | n[ @recv(x).m@recv(y).@send(x).m@send(y).::send(x).o::send(y).0 ]\n"
                + " | o[ ::recv(s).n::recv(t).0 ] ]\n"
                + "| k[ proc f(z) skip.0 | f(1).#f(2).l#f(3).0\n"
                + "   | l[ label lf: proc f(z) skip.0 | @f(4).k@f(5).::f(6).j::f(7).0 ]\n"
                + "   | j[ proc f(z) skip.0 | proc g() { skip.0 | out.0 } ] ]\n"
                + "| w[ new s { label ls: s[ 0 ] | del s.0 }\n"
                + "   | let n = (2 + 3) * 4 - 9 / 3 % 2 ^ 1, h = 7 in let m = -n in r#send(n, m).{ skip.0 | skip.0 }\n"
                + "   | r[ label t: !@recv(i, j).<i > 3> skip.0 | within 0 do in zz.0 | within 0 do in zz.0 else kill t.0 ]\n"
                + "   | if <false> label x: in zz.0 <has(w, r)> skip.0 else assert(true).skip.0 fi . out.0\n"
                + "   | label g: <true> skip.0 ]\n"
                + "| v[ find x : somewhere (x[ 0 ] | true) for in x.out.0 ] | a1[ in b1.out.0 ] | label lb: b1[ 0 ]");
        String p = program(out);
        assertTrue(p.contains("proc g() { skip | out }"), p);
        // The restriction's body prints its sequence before the child ambient, which is the order
        // Body.display uses.
        assertTrue(p.contains("new s { del s | \n         label ls: s[ 0 ] }"), p);
        assertTrue(p.contains("if <false> label x: in zz <has(w,r)> skip else assert(true).skip fi.out"), p);

        // the printed program, run again (display code added: the declarations do not print it)
        String again = Cca.run(Cca.write("p.cca", p.replace(" BEGIN_DECLS", " BEGIN_DECLS display code")).toString());
        assertTrue(again.contains("CCA program parsed successfully."), again);
        assertEquals(steps(out), steps(again));
        // Printing the reparsed program yields the same text, so the printed form is stable over a
        // round trip.
        assertEquals(p, program(again));
        // Spot checks: the let gives n = 11 and m = -11, the kill removes the processes labelled
        // t, and the run reaches a step 35.
        assertTrue(steps(out).contains(" 15. --->  { parent to child: w ===(11,-11)===> r }"), out);
        assertTrue(steps(out).contains(" 17. --->  { kill all processes labelled t in ambient r }"), out);
        assertTrue(steps(out).contains(" 35. --->  { skip }"), out);
    }
}
