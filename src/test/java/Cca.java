/*
 * Test helper that writes a program to a temporary file and runs the tool on it as a separate java
 * process, returning everything the process printed.
 */
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Runs the tool as a user does, in a new JVM (the parser is static and some errors exit), on a
 * program written to a file of its own.
 */
class Cca
{
    // writes text to name in a new temporary folder
    static Path write(String name, String text) throws Exception
    {
        Path f = Files.createTempDirectory("cca").resolve(name);
        Files.writeString(f, text);
        return f;
    }

    // java CcaRV args... on the test's class path; returns what it printed, and its exit status last
    static String run(String... args) throws Exception
    {
        String[] cmd = new String[args.length + 4];
        // Uses the running JVM's own java binary and class path, so the child loads the same
        // compiled classes.
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = "CcaRV";
        System.arraycopy(args, 0, cmd, 4, args.length);
        // Error output is merged into standard output, so error messages appear in the returned
        // text.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Reading all the output before waitFor keeps the child from blocking on a full pipe.
        String out = new String(p.getInputStream().readAllBytes());
        return out + "\nexit " + p.waitFor();
    }

    // runs the program text with the options given before the file
    static String prog(String text, String... opts) throws Exception
    {
        String[] args = new String[opts.length + 1];
        System.arraycopy(opts, 0, args, 0, opts.length);
        args[opts.length] = write("prog.cca", text).toString();
        return run(args);
    }
}
