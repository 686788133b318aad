/*
 * Drives Er2seq.main end to end, the way a user would. Each test builds fixed-width capture files
 * with line() and writes them with capture(), then calls run(). It then reads the diagram from
 * er2seq.txt, or checks the error text that run() returns. run() deletes er2seq.txt before every
 * call, so asserting afterwards that the file is absent shows that the failing run wrote no
 * diagram.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Runs Er2seq.main as a user does, on small captures written here; surefire starts the tests in
 * target/, so er2seq.txt lands there.
 */
class Er2seqTest {

    static final Path OUT = Path.of("er2seq.txt");
    static final String A = "192.168.1.10";
    static final String LONG_A = "192.168.100.200"; // wider than the 14-character sender column
    static final String B = "10.0.0.5";

    /** A capture line: Time at column 8 and Source at 24, so the sender column is 14 wide. */
    static String line(String no, String time, String src, String dst, String proto, String info) {
        // Each field is left-justified and padded, so Destination starts at 46, Protocol at 68 and
        // Info at 77; a value longer than its width would shift every later column right.
        return String.format("%-8s%-16s%-22s%-22s%-9s%s", no, time, src, dst, proto, info);
    }

    /**
     * The header uses the same widths as the data rows, so each title sits at the offset of its
     * column.
     */
    static final String HEADER = line("No.", "Time", "Source", "Destination", "Protocol", "Info");

    static String capture(String name, String... lines) throws Exception {
        // Files.write with no options creates the file or truncates it, relative to the working
        // directory; the name is returned so it can be passed straight into the arguments.
        Files.write(Path.of(name), List.of(lines));
        return name;
    }

    /** Runs the program with no er2seq.txt left from before and returns what it printed on stderr. */
    static String run(String... args) throws Exception {
        Files.deleteIfExists(OUT);
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush makes every println reach buf before toString reads it.
        System.setErr(new PrintStream(buf, true));
        try {
            Er2seq.main(args);
        } finally {
            // Restoring in finally keeps later tests from printing into this buffer when main
            // throws.
            System.setErr(err);
        }
        return buf.toString();
    }

    @Test
    void oneCaptureDrawsOnlyThePacketsBetweenTheTwoAddresses() throws Exception {
        String cap = capture("one.txt", HEADER,
                line("1", "0.000100", A, B, "TCP", "50000 > 80 [SYN]"),
                line("2", "0.000200", "10.9.9.9", B, "TCP", "40000 > 80 [SYN]"),
                line("3", "0.000300", B, A, "TCP", "80 > 50000 [SYN, ACK]"),
                line("4", "0.000400", A, B, "HTTP", "GET / HTTP/1.1"));
        run(cap, A, B);
        List<String> out = Files.readAllLines(OUT);
        // Row 3 holds the address row: A is right-aligned in 14 columns ("  " plus 12 characters),
        // then one lane 9 wide.
        assertEquals("  192.168.1.10 |         | 10.0.0.5", out.get(3));
        assertEquals(List.of(
                "0.000100|-------->| 50000 > 80 [SYN]",
                "0.000300|<--------| 80 > 50000 [SYN, ACK]",
                "0.000400|-------->| GET / HTTP/1.1",
                "----------------------------------------------------------------------------------------------------",
                "Total Packets:3",
                "\t|-------->| 2",
                "\t|<--------| 1"), out.subList(4, 11));

        // An address wider than the sender column is cut to it, and the bars still follow.
        cap = capture("one-long.txt", HEADER, line("1", "0.000100", LONG_A, B, "TCP", "50000 > 80 [SYN]"));
        run(cap, LONG_A, B);
        out = Files.readAllLines(OUT);
        // LONG_A has 15 characters, so only its first 14 are kept.
        assertEquals("192.168.100.20 |         | 10.0.0.5", out.get(3));
        assertEquals("0.000100|-------->| 50000 > 80 [SYN]", out.get(4));
    }

    @Test
    void twoCapturesAreMergedInTimeOrderEachInItsLane() throws Exception {
        String cap1 = capture("side1.txt", HEADER,
                line("1", "0.000100", LONG_A, B, "TCP", "50000 > 80 [SYN]"),
                line("2", "0.000500", LONG_A, B, "TCP", "50000 > 80 [ACK]"),
                line("3", "0.000600", B, LONG_A, "TCP", "80 > 50000 [FIN]"));
        String cap2 = capture("side2.txt", HEADER,
                line("1", "0.000200", LONG_A, B, "TCP", "50000 > 80 [SYN]"),
                line("2", "0.000250", "10.9.9.9", B, "TCP", "40000 > 80 [SYN]"),
                line("3", "0.000300", B, LONG_A, "TCP", "80 > 50000 [SYN, ACK]"));
        // With five arguments, two capture files come first, then the label for the middle bar,
        // then the two addresses.
        run(cap1, cap2, "R1", LONG_A, B);
        List<String> out = Files.readAllLines(OUT);
        assertEquals(" ".repeat(19) + "R1", out.get(2)); // centred over the middle bar
        // Rows from both files interleave by time (100 and 500/600 from side1, 200/300 from
        // side2); each file draws in its own lane, now 4 wide.
        assertEquals(List.of(
                "192.168.100.20 |    |    | 10.0.0.5",
                "0.000100|--->|    | 50000 > 80 [SYN]",
                "0.000200|    |--->| 50000 > 80 [SYN]",
                "0.000300|    |<---| 80 > 50000 [SYN, ACK]",
                "0.000500|--->|    | 50000 > 80 [ACK]",
                "0.000600|<---|    | 80 > 50000 [FIN]",
                "----------------------------------------------------------------------------------------------------",
                "Total Packets:5",
                "\t|--->|    | 2",
                "\t|    |--->| 1",
                "\t|    |<---| 1",
                "\t|<---|    | 1"), out.subList(3, 15));
    }

    @Test
    void anyOtherArgumentCountPrintsTheUsage() throws Exception {
        // Four arguments is neither the three-argument nor the five-argument form.
        assertTrue(run("a", "b", "c", "d").startsWith("USAGE: java -jar er2seqXXXX.jar file  IP-A IP-B"));
        assertFalse(Files.exists(OUT));
    }

    @Test
    void inputErrorsArePrintedAndNoDiagramIsWritten() throws Exception {
        String good = capture("good.txt", HEADER, line("1", "0.000100", A, B, "TCP", "50000 > 80 [SYN]"));
        String shortLine = capture("short.txt", HEADER, "1       0.000100        " + A + "  " + B + "  TCP");
        // "Proto   " keeps the 8-character width, so every offset stays the same and only the
        // Protocol title is missing; this error names no line.
        String noProtocol = capture("noproto.txt", HEADER.replace("Protocol", "Proto   "),
                line("1", "0.000100", A, B, "TCP", "50000 > 80 [SYN]"));
        // An empty Source leaves only spaces at offset 24.
        String emptySource = capture("nosource.txt", HEADER, line("1", "0.000100", "", B, "TCP", "50000 > 80 [SYN]"));

        assertTrue(run("missing.txt", A, B).contains("file not found. missing.txt"));
        assertFalse(Files.exists(OUT));
        assertTrue(run(shortLine, A, B).contains("format error. short.txt line 2"));
        assertFalse(Files.exists(OUT));
        assertTrue(run(noProtocol, A, B).contains("format error(Protocol). noproto.txt"));
        assertFalse(Files.exists(OUT));
        assertTrue(run(emptySource, A, B).contains("format error(Source). nosource.txt line 2"));
        assertFalse(Files.exists(OUT));
        // In a merge, a fault in the second capture stops the run too.
        assertTrue(run(good, emptySource, "R1", A, B).contains("format error(Source). nosource.txt line 2"));
        assertFalse(Files.exists(OUT));
    }
}
