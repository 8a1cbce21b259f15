/*
 * Accumulates, in static state, the graph nodes of each ambient and the edges between them over a
 * whole run. genGraph then writes them out as a Graphviz digraph with one subgraph cluster per
 * ambient.
 */
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Collects the communications of a run (and with placeGraph the moves) and writes them as a
 * Graphviz digraph, one cluster per ambient.
 */
class GraphDot
{
    static boolean placeGraph = false;
    static Vector  graphEdges = new Vector();   // "sendI -> recvI[label=...]"
    static int     nodeIndex  = 0;
    static String  send = "send";
    static String  recv = "recv";

    static Vector ambNames = new Vector();      // ambients in the order first seen
    static Vector ambNodes = new Vector();      // the nodes of each, a Vector per ambient

    //==================================================================
    // record node as one of the ambient's
    //==================================================================
    static void addDistinct(String amb, String node)
    {
        int i = ambNames.indexOf(amb);
        // A new ambient adds an entry to both ambNames and ambNodes, which keeps their indices
        // aligned.
        if (i == -1)
        {
            ambNames.addElement(amb);
            ambNodes.addElement(new Vector());
            i = ambNames.size() - 1;
        }
        Vector nodes = (Vector) ambNodes.elementAt(i);
        if (!nodes.contains(node))
            nodes.addElement(node);
    }

    //==================================================================
    // write the graph to Ambient.graphName; unless withMoves, the move
    // boxes, the nodes that carry attributes, are left out
    //==================================================================
    static void genGraph(boolean withMoves)
    {
        // Overwrites Ambient.graphName; try-with-resources closes the file even when writing
        // fails.
        try (PrintWriter out = new PrintWriter(new FileWriter(Ambient.graphName)))
        {
            out.print("digraph G {\n");
            for (int i=0; i<ambNames.size(); i++)
            {
                String s = "";
                Vector nodes = (Vector) ambNodes.elementAt(i);
                for (int j=0; j<nodes.size(); j++)
                    if (withMoves || ((String) nodes.elementAt(j)).indexOf('[') == -1)
                        s += "    " + nodes.elementAt(j) + ";\n";
                // An ambient with no kept nodes gets no cluster, though the later cluster numbers
                // still follow i.
                if (!s.isEmpty())
                    out.print("  subgraph cluster_" + i + " {\n    label=\""
                            + ambNames.elementAt(i) + "\";\n" + s + "  }\n");
            }
            for (int i=0; i<graphEdges.size(); i++)
                out.print("  " + graphEdges.elementAt(i) + ";\n");
            out.print("}\n");
        } catch (IOException e)
        {
            // An IOException is printed and not rethrown, so the run goes on without the graph.
            System.out.println(Ambient.SPACE + e.toString());
        }
    }
}
