/*
 * Checks parsing and start-up: the report for a syntax error, that one program using every token
 * kind parses and runs, the command lines that are refused, and the example program that ships
 * with the project.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ParseTest
{
    @Test
    void syntaxErrorNamesPlaceAndExpectedTokens() throws Exception
    {
        String out = Cca.prog("a[ in ]");
        assertTrue(out.contains("Encountered errors during parse."), out);
        // The closing "]" of "a[ in ]" is the seventh character, where a name should follow in.
        assertTrue(out.contains("line 1, column 7"), out);
        assertTrue(out.contains("<NAME>"), out);
    }

    @Test
    void lexerGivesTheParserItsKinds() throws Exception
    {
        // keywords, "<=" and "<", "::" and ":", "[" and "]", numbers and names
        String out = Cca.prog("BEGIN_DECLS length = 10 END_DECLS\n"
                + "a[ <x<=1 && y>=-2 || z!=w> skip.0 | label l: ::send(12, -3).0 | 5[ 0 ] ]"
                + " | b[ ::recv(u, v).<u < 13> skip.0 ]");
        assertTrue(out.contains("CCA program parsed successfully."), out);
        // The guard <u < 13> holds only because b receives 12 from a's ::send, so the sibling step
        // shows that the numbers were lexed right.
        assertTrue(out.contains("sibling to sibling"), out);
    }

    @Test
    void startRejectsBadArgumentsAndMissingFile() throws Exception
    {
        assertTrue(Cca.run().contains("Usage is one of:"));
        // A run count of 0 is refused like a malformed command.
        assertTrue(Cca.run("-r0", "x.cca").contains("Usage is one of:"));
        assertTrue(Cca.run("nosuch.cca").contains("File nosuch.cca not found."));
    }

    @Test
    void readmeExampleRuns() throws Exception
    {
        String out = Cca.run("examples/hello.cca");
        assertTrue(out.contains("CCA program parsed successfully."), out);
        assertTrue(out.contains(" 2. --->  { parent to child: server ===(41)===> client }"), out);
        assertTrue(out.contains(" 4. --->  { local: client ===(42)===> client }"), out);
        assertTrue(out.contains("Successful verification."), out);
    }
}
