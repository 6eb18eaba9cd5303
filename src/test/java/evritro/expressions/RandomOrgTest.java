/*
 * Points Java's HTTP proxy properties at a local port, so that requests made by the RANDOM_DOT_ORG
 * source go to a server on this machine. One test starts stubs/RandomOrgServer.java as a separate
 * java process and rolls through it; the others use a port with nothing listening, an in-process
 * HttpServer that answers with an empty body, or an unknown source number. Failures of the source
 * appear as CompileException from getValues, not from compileDie. tearDown clears the properties
 * and stops the child process after each test.
 */
package evritro.expressions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The Random.org source, served by the stand-in in stubs/ that the JVM's proxy setting points at.
 */
public class RandomOrgTest {
	private Process server;
	
	private static int freePort() throws IOException {
		// Binding port 0 makes the system pick a free port, and closing the socket leaves it for
		// the server or, in one test, unused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}
	
	private static void useProxyPort(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}
	
	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null)
			server.destroy();
	}
	
	@Test
	public void rollsFromTheStandIn() throws Exception {
		int port = freePort();
		// The server runs on the same JDK as the tests, launched straight from its .java file,
		// which needs Java 11 or later; the path is relative to the working directory.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "stubs/RandomOrgServer.java", Integer.toString(port))
				.redirectErrorStream(true).start();
		BufferedReader serverOut = new BufferedReader(new InputStreamReader(server.getInputStream()));
		String line;
		// Blocks until the server prints a line containing "listening"; null means the process
		// ended before doing so.
		while ((line = serverOut.readLine()) != null && line.indexOf("listening") < 0)
			;
		assertTrue("the stand-in did not start", line != null);
		useProxyPort(port);
		
		DieCompiler compiler = new DieCompiler();
		compiler.setRandomSource(DieCompiler.RANDOM_DOT_ORG);
		// More dice than one batch of 100 holds.
		int[] vals = compiler.compileDie("150d6").getValues(new int[] {0});
		assertEquals(150, vals.length);
		// Indexed by face, so index 0 stays unused and faces 1 to 6 are counted directly.
		int[] seen = new int[7];
		for (int i = 0; i < vals.length; i++) {
			assertTrue(vals[i] + " out of range", vals[i] >= 1 && vals[i] <= 6);
			seen[vals[i]]++;
		}
		for (int face = 1; face <= 6; face++)
			assertTrue("never rolled " + face, seen[face] > 0);
	}
	
	@Test
	public void unreachableServiceIsACompileError() throws Exception {
		// A port that was just released has nothing listening, so the connection fails.
		useProxyPort(freePort());
		DieCompiler compiler = new DieCompiler();
		compiler.setRandomSource(DieCompiler.RANDOM_DOT_ORG);
		// Compiling needs no network; the failure only comes when rolling.
		GeneralExpression die = compiler.compileDie("1d6");
		try {
			die.getValues(new int[] {0});
			fail("rolled without a source");
		} catch (CompileException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to get random numbers: "));
		}
	}
	
	@Test
	public void aBatchThatFailsIsFetchedAgain() throws Exception {
		// A service that answers with no numbers at all.
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// A length of -1 tells HttpServer to send no body, so the answer holds no numbers.
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		empty.start();
		try {
			useProxyPort(empty.getAddress().getPort());
			DieCompiler compiler = new DieCompiler();
			compiler.setRandomSource(DieCompiler.RANDOM_DOT_ORG);
			GeneralExpression die = compiler.compileDie("1d6");
			// The second roll must fail the same way, so an empty answer is never kept as a batch
			// to roll from.
			for (int roll = 0; roll < 2; roll++) {
				try {
					die.getValues(new int[] {0});
					fail("rolled from an empty answer");
				} catch (CompileException e) {
					assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to get random numbers: "));
				}
			}
		} finally {
			// Stopped in finally, with no delay, so the port is freed even when an assertion
			// fails.
			empty.stop(0);
		}
	}
	
	@Test
	public void invalidSourceIsACompileError() throws Exception {
		DieCompiler compiler = new DieCompiler();
		// setRandomSource accepts an unknown number; it is only rejected when rolling.
		compiler.setRandomSource(7);
		GeneralExpression die = compiler.compileDie("1d6");
		try {
			die.getValues(new int[] {0});
			fail("rolled from source 7");
		} catch (CompileException e) {
			assertEquals("Invalid random number source.", e.getMessage());
		}
	}
}
