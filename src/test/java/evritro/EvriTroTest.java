/*
 * Runs EvriTro.main with command-line arguments while System.out and System.err write to in-memory
 * buffers, then checks what each stream received.
 */
package evritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The command line, through EvriTro.main.
 */
public class EvriTroTest {
	private String out;
	private String err;
	
	private void run(String[] args) {
		PrintStream oldOut = System.out;
		PrintStream oldErr = System.err;
		ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
		ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
		// The streams are restored in finally, so output from a failing main does not go into
		// these buffers during later tests.
		try {
			System.setOut(new PrintStream(outBytes, true));
			System.setErr(new PrintStream(errBytes, true));
			EvriTro.main(args);
		} finally {
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
		// Read only after the original streams are back in place.
		out = outBytes.toString();
		err = errBytes.toString();
	}
	
	@Test
	public void rollPrintsOneLineOfValues() {
		run(new String[] {"3d6"});
		// \R accepts any line ending, so one line of three dice matches on every platform.
		assertTrue(out, out.matches("\\[[1-6], [1-6], [1-6]\\]\\R"));
		assertEquals("", err);
	}
	
	@Test
	public void helpGoesToStandardError() {
		run(new String[] {"-help"});
		assertEquals("", out);
		assertTrue(err, err.startsWith("EvriTro v1.0 Help"));
		assertTrue(err, err.contains("(4d6dl1)x6"));
		
		// An unquoted expression with spaces arrives as several arguments and only gets help.
		run(new String[] {"3d6", "+", "2"});
		assertEquals("", out);
		assertTrue(err, err.startsWith("EvriTro v1.0 Help"));
	}
	
	@Test
	public void badExpressionPrintsCompilerMessageOnStandardError() {
		run(new String[] {"(3d6"});
		assertEquals("", out);
		assertTrue(err, err.contains("Mismatched parenthesis."));
	}
}
