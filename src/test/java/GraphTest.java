/*
 * Runs small programs with the -g options and checks what lands beside the program file: the .dot
 * text and the picture drawn from it. clusters and edges reduce the dot text to sorted lists of
 * ambient names and "sender -> receiver values" strings, so the checks ignore node ids and output
 * order. edges first calls clusters to learn which cluster owns each node id. image polls for the
 * picture, which appears only after the program has exited, and checks its first two bytes.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class GraphTest
{
    // parent -> child, local, child -> parent, sibling
    static final String COMS = "p[ c#send(1, 2).recv(z).#recv(w).0 | send(9).0\n"
            + "   | c[ @recv(x, y).@send(x).::send(7).0 ] | d[ ::recv(u).0 ] ]";
    // a moves into b, talks to b, moves out, talks to its sibling e and its parent top
    static final String MOVES = "top[ a[ in b.@send(4).out.::send(5, x).@send(6).0 ]\n"
            + "   | b[ #recv(v).0 ] | e[ a::recv(k, l).0 ] | #recv(q).0 ]";

    @Test
    void gWritesOneClusterPerAmbientAndOneEdgePerCommunication() throws Exception
    {
        Path prog = Cca.write("prog.cca", COMS);
        String out = Cca.run("-gpng", prog.toString());
        assertTrue(out.endsWith("exit 0"), out);
        String dot = read(prog, "prog.dot");
        assertEquals("[c, d, p]", clusters(dot, new HashMap<>()).toString(), dot);
        // Each edge is one communication: p sends 1,2 down to c, c sends x = 1 up to p, c sends 7
        // to its sibling d, and p's local recv(z) takes 9.
        assertEquals("[c -> d 7, c -> p 1, p -> c 1,2, p -> p 9]", edges(dot).toString(), dot);
        // 0x89 followed by 'P' opens every PNG file.
        image(prog, "prog.png", 0x89, 'P');
        // -g alone draws a jpg
        Cca.run("-g", prog.toString());
        // A JPEG file starts with 0xff 0xd8.
        image(prog, "prog.jpg", 0xff, 0xd8);
    }

    @Test
    void gxWritesTheCommunicationsAloneThenWithTheMoves() throws Exception
    {
        Path prog = Cca.write("mv.cca", MOVES);
        // The x in -gxpng asks for a second graph that adds the moves; mv_0 and mv_1 hold the two
        // graphs.
        String out = Cca.run("-gxpng", prog.toString());
        assertTrue(out.endsWith("exit 0"), out);
        // After in b, b is a's parent for @send(4); after out, a is top's child and e's sibling
        // again, so ::send reaches e and @send(6) reaches top.
        String coms = "[a -> b 4, a -> e 5,x, a -> top 6]";
        String d0 = read(prog, "mv_0.dot");
        assertEquals("[a, b, e, top]", clusters(d0, new HashMap<>()).toString(), d0);
        assertEquals(coms, edges(d0).toString(), d0);
        assertFalse(d0.contains("shape=box"), d0);
        String d1 = read(prog, "mv_1.dot");
        assertEquals("[a, b, e, top]", clusters(d1, new HashMap<>()).toString(), d1);
        assertEquals(coms, edges(d1).toString(), d1);
        // both moves, as boxes in the cluster of the ambient that moved
        Matcher m = Pattern.compile("label=\"a\";[^}]*shape=box, label= ?\"top --> b\"[^}]*"
                + "shape=box, label= ?\"b --> top\"").matcher(d1);
        // The pattern needs both boxes inside a's cluster body, top --> b before b --> top, with
        // at most one space after label=.
        assertTrue(m.find(), d1);
        image(prog, "mv_0.png", 0x89, 'P');
        image(prog, "mv_1.png", 0x89, 'P');
    }

    static String read(Path prog, String name) throws Exception
    {
        Path f = prog.resolveSibling(name);
        assertTrue(Files.exists(f), name + " not written");
        String s = Files.readString(f);
        // The text counts as dot only if it opens with digraph and closes with a brace.
        assertTrue(s.startsWith("digraph") && s.trim().endsWith("}"), s);
        return s;
    }

    // the cluster labels, sorted; puts the cluster of each node in owner
    static List<String> clusters(String dot, Map<String, String> owner)
    {
        List<String> l = new ArrayList<>();
        // Group 1 is the cluster label; group 2 runs up to the first closing brace, one node
        // statement per semicolon, and each node id is the text before its "[".
        Matcher m = Pattern.compile("subgraph cluster_\\w+ \\{\\s*label=\"([^\"]*)\";([^}]*)\\}").matcher(dot);
        while (m.find())
        {
            l.add(m.group(1));
            for (String n : m.group(2).split(";"))
                if (!n.isBlank())
                    owner.put(n.trim().split("\\[")[0], m.group(1));
        }
        l.sort(null);
        return l;
    }

    // each edge as "sender -> receiver values", by the clusters of its ends, sorted
    static List<String> edges(String dot)
    {
        Map<String, String> owner = new HashMap<>();
        clusters(dot, owner);
        List<String> l = new ArrayList<>();
        // The label carries the values sent, joined by commas; an end that lies in no cluster
        // shows as "null" in the result.
        Matcher m = Pattern.compile("(\\w+) -> (\\w+)\\[label=\"([^\"]*)\"\\];").matcher(dot);
        while (m.find())
            l.add(owner.get(m.group(1)) + " -> " + owner.get(m.group(2)) + " " + m.group(3));
        l.sort(null);
        return l;
    }

    // dot runs after the program exits: wait (10 s at most) for the image and check its first bytes
    static void image(Path prog, String name, int b0, int b1) throws Exception
    {
        Path f = prog.resolveSibling(name);
        // Polls every 100 ms, at most 100 times, until the file exists and holds at least the two
        // bytes read below.
        for (int i = 0; i < 100 && (!Files.exists(f) || Files.size(f) < 2); i++)
            Thread.sleep(100);
        assertTrue(Files.exists(f) && Files.size(f) >= 2, name + " not drawn");
        byte[] b = Files.readAllBytes(f);
        // The mask turns the signed byte back into 0 to 255, so 0x89, read as -119, compares equal
        // to 0x89.
        assertEquals(b0, b[0] & 0xff, name);
        assertEquals(b1, b[1] & 0xff, name);
    }
}
