/*
 * Each test passes one small program to Cca.prog and checks the numbered step lines kept by
 * RunTest.steps, or matches the whole output. Restricted names print as the name followed by "$"
 * and digits, so those checks use patterns or strip the digits. Where assertEquals compares a
 * whole trace, the test fixes the order of the interleaving as well as which steps occur.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The rules runs rest on: scopes, cleanUp, congruences, if, copies, let arithmetic, find, kill and assert. */
class RulesTest
{
    @Test
    void scopesShadowAssignInPlaceAndKeepRestrictedNamesApart() throws Exception
    {
        // the inner x hides the outer one, which send(x, x) still sees; y is seen through the
        // nested scope of recv(w); each "new n" is a name of its own; go's body binds only its
        // parameters, so its b is the global one
        String out = RunTest.steps(Cca.prog("top[ a[ let x = 1 in { let x = x + 5 in recv(y).recv(w).send(x, y, w).0"
                + " | send(x, x).0 } | send(2).0 | send(3).0 | recv(p, q, r).0 | recv(p, q).0 ]\n"
                + "| new n { n[ 0 ] | c[ in n.0 ] } | new n d[ in n.0 ] | e[ proc go() in b.0 | go().0 ] | b[ 0 ] ]"));
        // Step 2 is send(x, x) with the outer x = 1 meeting recv(p, q); step 3 sends the inner x =
        // 1 + 5 = 6, with y = 2 and w = 3, to recv(p, q, r).
        assertTrue(out.contains(" 2. --->  { local: a ===(1,1)===> a }\n 3. --->  { local: a ===(6,2,3)===> a }"), out);
        assertTrue(out.matches("(?s).*--->  \\{ ambient c  moves into ambient  n\\$\\d+ }.*"), out);
        assertTrue(out.contains("--->  { ambient e  moves into ambient  b }"), out);
        // d's in n names d's own restricted n, and no ambient carries that name, so d never moves.
        assertFalse(out.contains("ambient d "), out);

        // a name bound by let or received keeps its identity
        assertTrue(Cca.prog("a[ new n { n[0] | let w = n in del w.0 } ]")
                .matches("(?s).*--->  \\{ delete ambient n\\$\\d+ in ambient a }.*"));
        // c arrives through recv(x), x[0] builds an ambient under that name, and del c then finds
        // it.
        out = Cca.prog("a[ send(c).0 | recv(x).x[0] | skip.del c.0 ]");
        assertTrue(out.contains("--->  { delete ambient c in ambient a }"), out);
    }

    @Test
    void cleanUpMakesChildrenOfWhatEndsASequence() throws Exception
    {
        String out = RunTest.steps(Cca.prog("top[ a[ in b.c[ out.0 ] | skip.proc f(x) send(x).0 | f(7).0"
                + " | recv(y).skip.0 ] | b[ 0 ] ]"));
        // After in b, c[ out.0 ] ends a's sequence and becomes a child of a, so c leaves a rather
        // than b; f exists only once skip runs, and f(7) then sends 7 to recv(y).
        assertEquals(" 0. --->  { ambient a  moves into ambient  b }\n 1. --->  { skip }\n"
                + " 2. --->  { local call to the abstraction f in the ambient a }\n"
                + " 3. --->  { ambient c moves out of ambient a }\n 4. --->  { local: a ===(7)===> a }\n"
                + " 5. --->  { skip }", out);

        // within leaves no empty process behind when its do part ends or it times out
        String ltl = "BEGIN_DECLS ltl { [] (!(somewhere a[0])) } END_DECLS\n";
        out = Cca.prog(ltl + "c[ a[ let t = 3 in within t do skip.0 ] ] | d[ in c.0 ]");
        // The property fails at the first state in which a holds nothing, so a must read as a[0]
        // as soon as the within ends.
        assertTrue(out.contains(" Violation found at state 1 of run no. 1\n"), out);
        // With t = 1 and no z to enter, the within times out, and a must again be empty.
        out = Cca.prog(ltl + "c[ a[ let t = 1 in within t do in z.0 ] ] | d[ in c.0 ]");
        assertTrue(out.contains(" Violation found at state 1 of run no. 1\n"), out);
    }

    @Test
    void congruencesAreNamedAndCountedOnlyWhenTheyHappen() throws Exception
    {
        String out = RunTest.steps(Cca.prog("BEGIN_DECLS display congruence END_DECLS\n"
                + "a[ send(3).0 | recv(z).{ send(1).0 | recv(x).0 } ]"));
        // The block after recv(z) opens only once 3 arrives, so its congruence is step 1 and not
        // step 0.
        assertTrue(out.contains(" 1. <--->  { block }\n"), out);
        out = RunTest.steps(Cca.prog("BEGIN_DECLS display congruence END_DECLS\n"
                + "a[ <false> let x = 1 in skip.0 | skip.skip.0 ]"));
        // The let behind <false> never unfolds, so no congruence line appears even with display
        // congruence on.
        assertEquals(" 0. --->  { skip }\n 1. --->  { skip }", out);
    }

    @Test
    void ifRunsItsElsePartBeforeTheContinuationAndGivesBranchesBackTheirLabels() throws Exception
    {
        String out = RunTest.steps(Cca.prog("a[ if <false> skip.0 else send(1).0 fi . send(2).0"
                + " | recv(x).#send(x).0 | k[ @recv(u).0 ] ]"));
        // The false guard picks the else part, whose send(1) comes before the continuation's
        // send(2), so recv(x) takes 1 first.
        assertTrue(out.startsWith(" 0. --->  { local: a ===(1)===> a }"), out);
        out = Cca.prog("BEGIN_DECLS display code END_DECLS\n"
                + "a[ recv(z).0 | label l: if <true> recv(x).0 fi | send(1).skip.0 ]");
        // After recv(z) takes 1 and skip runs, the printed code still shows label l on the if that
        // is left.
        assertTrue(out.contains("1. --->  { skip }\n \n BEGIN_DECLS\n\n\n END_DECLS\n \n"
                + "   a[ label l: if <true> recv(x) fi ]"), out);
        // a branch that fits is a partner even when the last branch does not fit
        out = RunTest.steps(Cca.prog("a[ let t = 2 in within t do recv(x).skip.0 else skip.0"
                + " | if <true> send(1).0 <true> in b.0 fi ]"));
        // The within's recv(x) pairs with send(1) from the first branch, although the in b branch
        // has no b to enter.
        assertTrue(out.startsWith(" 0. --->  { local: a ===(1)===> a }"), out);
    }

    @Test
    void copiesKeepRunsReplicasAndCallsApart() throws Exception
    {
        // run 2 starts from the parsed tree again; each replica and each call binds its own names
        String out = Cca.prog("BEGIN_DECLS display congruence END_DECLS\n"
                + "a[ !recv(x).send(x, x).0 | send(1).0 | send(2).0 | recv(p, q).recv(r, s).skip.0 ]\n"
                + "| b[ new f { proc f(x, y) recv(z).send(x, y, z).0 | f(1, 2).0 | f(3, 4).0 } | send(9).0 | send(8).0\n"
                + "   | recv(p, q, r).recv(s, t, u).skip.0 | let t = 2 in within t do del d.0 else skip.0 ]", "-r2");
        // runs[0] is the text before the first run, so runs[1] and runs[2] are the two runs.
        String[] runs = out.split("Run no. ");
        // Stripping the digits after "$" lets two runs with freshly numbered restricted names
        // compare equal.
        String run1 = RunTest.steps(runs[1]).replaceAll("\\$\\d+", "\\$");
        assertEquals(run1, RunTest.steps(runs[2]).replaceAll("\\$\\d+", "\\$"));
        assertTrue(run1.contains(" 1. <--->  { renaming of restricted name(s): f to f$ }\n"), run1);
        assertTrue(run1.contains(" 9. --->  { local call to the abstraction f$ in the ambient b }\n"), run1);
        // Each copy of the replicated recv(x) binds its own x, so the two sends carry (1,1) and
        // (2,2) and never mix.
        assertTrue(run1.contains("{ local: a ===(1,1)===> a }") && run1.contains("{ local: a ===(2,2)===> a }"), run1);
        // Each call binds its own x, y and z: f(1, 2) pairs with 9 and f(3, 4) with 8.
        assertTrue(run1.contains("{ local: b ===(1,2,9)===> b }") && run1.contains("{ local: b ===(3,4,8)===> b }"), run1);
        // There is no d to delete, so the within times out and its else skip ends the run at step
        // 19.
        assertTrue(run1.contains("{ time out }") && run1.endsWith(" 19. --->  { skip }"), run1);
    }

    @Test
    void replicationWaitsForItsLastCopyToMove() throws Exception
    {
        // in b never moves, so its ! unfolds once; the inner ! keeps a lock of its own
        String out = RunTest.steps(Cca.prog("BEGIN_DECLS display congruence length = 8 END_DECLS\n"
                + "a[ !!skip.0 | !in b.0 ]"));
        // The trace stops at the declared length of 8 steps, 0 to 7; the replications would
        // otherwise go on.
        assertEquals(" 0. <--->  { replication }\n 1. <--->  { replication }\n 2. <--->  { replication }\n"
                + " 3. --->  { skip }\n 4. <--->  { replication }\n 5. --->  { skip }\n"
                + " 6. <--->  { replication }\n 7. --->  { skip }", out);
    }

    @Test
    void letEvaluatesArithmeticAndStopsWhenThereIsNoValue() throws Exception
    {
        // * % ^ / share a level and nest to the right, as + and - do (the parser's tree)
        String out = Cca.prog("a[ send(3).0 | recv(n).let v = 2 + n * 4 - 10 / 2 % n ^ 2, w = -n - 1 - 1,"
                + " u = 2 ^ n, q = n in send(v, w, u, q).0 | recv(a1, b1, c1, d1).0 ]");
        // With n = 3 and right nesting, v = 2 + (12 - 10 / (2 % 9)) = 2 + 7 = 9 and w = -3 - (1 -
        // 1) = -3, where left nesting would give -5; u = 2 ^ 3 = 8.
        assertTrue(out.contains(" 1. --->  { local: a ===(9,-3,8,3)===> a }"), out);

        out = Cca.prog("a[ let x = 0 in let y = 5 / x in skip.0 ]");
        // Dividing by x = 0 gives no value, so the run stops with an error and status 1.
        assertTrue(out.contains("ERROR: the expression ") && out.endsWith("\nexit 1"), out);
    }

    @Test
    void findBindsAmbientAndGlobalNames() throws Exception
    {
        // z is tried for each v in turn; g is known only from the declarations
        String out = RunTest.steps(Cca.prog("BEGIN_DECLS global g END_DECLS\n"
                + "a[ find v, z : v[ z[true] | true ] | true for in v.send(z).0 | recv(q).0 ]"
                + " | u[ 0 ] | w[ b[ 0 ] ] | e[ find y : y = g for send(y).0 | recv(s).0 ]"));
        // u has no child, so v settles on w and z on its child b; both bindings come before any
        // move or send.
        assertEquals(" 0. --->  { binding: v -> w, z -> b }\n 1. --->  { binding: y -> g }\n"
                + " 2. --->  { ambient a  moves into ambient  w }\n 3. --->  { local: e ===(g)===> e }\n"
                + " 4. --->  { local: a ===(b)===> a }", out);
    }

    @Test
    void killRemovesWhatCarriesTheLabelHere() throws Exception
    {
        // l's process has moved on twice; c's own l is out of reach; f goes with b
        String out = RunTest.steps(Cca.prog("a[ label l: skip.skip.skip.skip.0 | skip.kill l.0 | label m: b[ 0 ]"
                + " | label m: proc f() skip.0 | kill m.f().0 | c[ label l: skip.0 ] ]"));
        // Of the four skips, two are l's process before kill l removes the rest, one comes before
        // kill l, and one is c's; kill m leaves no f to call, so f() never yields a step.
        assertEquals(" 0. --->  { skip }\n 1. --->  { skip }\n"
                + " 2. --->  { kill all processes labelled m in ambient a }\n 3. --->  { skip }\n"
                + " 4. --->  { skip }\n 5. --->  { kill all processes labelled l in ambient a }", out);

        // a located call and a located send to a child keep their labels as well
        out = RunTest.steps(Cca.prog("p[ a[ label l: p@f(1).0 | label m: c#send(1).0 | kill l.kill m.0 | c[ 0 ] ] ]"));
        // Only the two kills appear, so neither the located call nor the send to c fires before it
        // is removed.
        assertEquals(" 0. --->  { kill all processes labelled l in ambient a }\n"
                + " 1. --->  { kill all processes labelled m in ambient a }", out);

        // new and within hand their label on; a process may kill its own label
        out = RunTest.steps(Cca.prog("a[ label l: new n n[ 0 ] | skip.kill l.0 ]"));
        assertTrue(out.endsWith("--->  { kill all processes labelled l in ambient a }"), out);
        out = RunTest.steps(Cca.prog("a[ label l: let t = 3 in within t do let z = 1 in { skip.0 | recv(q).0 }"
                + " | skip.skip.skip.kill l.0 ]"));
        assertTrue(out.endsWith("--->  { kill all processes labelled l in ambient a }"), out);
        out = RunTest.steps(Cca.prog("a[ label l: skip.kill l.0 | label l: recv(x).0 ]"));
        // The kill also removes recv(x), which carries l too, and then nothing else moves.
        assertEquals(" 0. --->  { skip }\n 1. --->  { kill all processes labelled l in ambient a }", out);
    }

    @Test
    void assertLetsAProcessOnOnlyWhileItHolds() throws Exception
    {
        // what follows a passing assert runs on, even when nothing else can move
        String out = RunTest.steps(Cca.prog("top[ a[ send(done).0 | recv(z).assert(z = done).b[ out.0 ]"
                + " | recv(z).assert(z = done).c[ out.0 ] | send(no).0 ] ]"));
        assertTrue(out.contains("--->  { ambient b moves out of ambient a }"), out);
        // b leaving a while c never appears shows that the recv which takes no stops at its
        // failing assert.
        assertFalse(out.contains("ambient c"), out);
        // assert(true) adds no step of its own: the only line is the skip behind it.
        assertEquals(" 0. --->  { skip }", RunTest.steps(Cca.prog("a[ assert(true).skip.0 ]")));
    }
}
