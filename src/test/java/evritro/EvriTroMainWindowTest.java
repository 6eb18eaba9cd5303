/*
 * Starts the real program through EvriTro.main before each test, finds its frame by title and
 * picks out the code area, output area and roll-count field by their order in the component tree.
 * Tests act only through Swing: reads, writes and plain clicks run on the event dispatch thread
 * through invokeAndWait, while actions that open a modal dialog are queued with invokeLater so
 * that this thread can poll Window.getWindows for the dialog by title and press one of its
 * buttons. An empty invokeAndWait (flush) then waits for the resumed action to return. Every
 * window is disposed after each test.
 */
package evritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.Permission;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main window as EvriTro.main builds it, driven through its own components and dialogs.
 * Needs a display (Xvfb on a machine without one).
 */
public class EvriTroMainWindowTest {
	/**
	 * How long waitForWindow and showingChooser keep polling, at 50 ms a try, before failing:
	 * 10000 ms is about 200 tries.
	 */
	private static final long WAIT_MILLIS = 10000;
	
	/**
	 * JUnit gives each test an empty folder and deletes it afterward;
	 * fileChooserShowsExpressionFiles checks that it is still empty.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	private JFrame frame;
	private JTextArea codeArea;
	private JTextArea outputArea;
	private JTextField numRollField;
	
	@Before
	public void openWindow() throws Exception {
		// The window may appear only after main returns, so it is looked up by its title with
		// polling rather than taken from main.
		EvriTro.main(new String[0]);
		frame = (JFrame)waitForWindow("EvriTro v2.1");
		// find lists components parent first and in the order they were added, so the first text
		// area is the expression and the second the output; a layout that reorders them swaps
		// these roles.
		Vector areas = find(frame, JTextArea.class);
		codeArea = (JTextArea)areas.get(0);
		outputArea = (JTextArea)areas.get(1);
		numRollField = (JTextField)find(frame, JTextField.class).get(0);
	}
	
	@After
	public void closeWindows() throws Exception {
		// Disposing every window, dialogs included, keeps a dialog left open by a failed test from
		// showing up in the next test's title search.
		onEdt(new Runnable() {
			public void run() {
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++)
					windows[i].dispose();
			}
		});
	}
	
	@Test
	public void roll() throws Exception {
		setText(codeArea, "3d6");
		setText(numRollField, "3");
		click(button(frame, "Roll"));
		// Each roll prints one bracketed list of three dice on its own line; three rolls give
		// three such lines and then one empty line.
		String die = "\\[[1-6], [1-6], [1-6]\\]\n";
		assertTrue(textOf(outputArea), textOf(outputArea).matches(die + die + die + "\n"));
		
		setText(numRollField, "x");
		// A count that is not a number opens a modal dialog, so the click is queued and the dialog
		// is answered from this thread.
		clickLater(button(frame, "Roll"));
		press(waitForWindow("Invalid number"), "OK");
		// The rejected count adds nothing, so the output still holds only the first three lines.
		assertTrue(textOf(outputArea).matches("(" + die + "){3}\n"));
		
		setText(numRollField, "1");
		setText(codeArea, "(3d6");
		click(button(frame, "Roll"));
		// The error window is waited for after a plain click, so that click returns while the
		// window is showing; its text area carries the compiler's message.
		Window error = waitForWindow("Expression error");
		assertTrue(textOf((JTextArea)find(error, JTextArea.class).get(0)).contains("Mismatched parenthesis."));
		
		click(button(frame, "Clear results"));
		assertEquals("", textOf(outputArea));
	}
	
	@Test
	public void saveNewOpen() throws Exception {
		// The name carries the .dice ending that the filter accepts, since saving does not add it.
		File file = new File(folder.getRoot(), "roll.dice");
		setText(codeArea, "4d6kh3");
		clickLater(menuItem("File", "Save As..."));
		choose(file);
		// The file holds exactly the text, with no line break added; opening it below gives back
		// the text with one line break at the end.
		assertEquals("4d6kh3", read(file));
		
		// Saved, so New asks nothing.
		click(menuItem("File", "New"));
		assertEquals("", textOf(codeArea));
		
		clickLater(menuItem("File", "Open..."));
		choose(file);
		assertEquals("4d6kh3\n", textOf(codeArea));
		
		setText(codeArea, "4d6kh3+1");
		clickLater(menuItem("File", "New"));
		// Text edited after opening counts as unsaved, so New asks first, and Cancel leaves the
		// edit in place.
		press(waitForWindow("Discard changes?"), "Cancel");
		assertEquals("4d6kh3+1", textOf(codeArea));
		
		// Save writes to the file that was opened, without asking.
		click(menuItem("File", "Save..."));
		assertEquals("4d6kh3+1", read(file));
		click(menuItem("File", "New"));
		assertEquals("", textOf(codeArea));
		
		// A save that fails on a full disk leaves the text unsaved.
		setText(codeArea, "2d8");
		clickLater(menuItem("File", "Save As..."));
		// On Linux /dev/full can be opened, but every write to it fails because the device has no
		// space; the path is set directly on the chooser.
		choose(new File("/dev/full"));
		press(waitForWindow("Error writing to file"), "OK");
		clickLater(menuItem("File", "New"));
		press(waitForWindow("Discard changes?"), "Cancel");
		assertEquals("2d8", textOf(codeArea));
	}
	
	@Test
	public void fileChooserShowsExpressionFiles() throws Exception {
		setText(codeArea, "1d6");
		clickLater(menuItem("File", "Save As..."));
		// The chooser is inspected while Save As is still waiting on it: the all-files choice
		// remains, and the current filter accepts folders and .dice names only and names the
		// extension.
		final JFileChooser chooser = showingChooser();
		assertTrue(chooser.isAcceptAllFileFilterUsed());
		assertTrue(chooser.getFileFilter().accept(folder.getRoot()));
		assertTrue(chooser.getFileFilter().accept(new File(folder.getRoot(), "a.dice")));
		assertFalse(chooser.getFileFilter().accept(new File(folder.getRoot(), "a.txt")));
		assertTrue(chooser.getFileFilter().getDescription().contains(".dice"));
		// Cancelling ends the dialog, and flush waits for Save As to return, after which no file
		// may exist in the folder.
		onEdt(new Runnable() {
			public void run() {
				chooser.cancelSelection();
			}
		});
		flush();
		assertEquals(0, folder.getRoot().list().length);
	}
	
	@Test
	@SuppressWarnings("removal")
	public void closingAsksBeforeDiscarding() throws Exception {
		// Stays -1 unless System.exit is reached; the array lets the anonymous class write it.
		final int[] exitStatus = {-1};
		SecurityManager old = System.getSecurityManager();
		// Allows every permission but turns System.exit into a SecurityException after recording
		// its status, so the window's exit does not end the test JVM. On JDKs that refuse
		// setSecurityManager by default this needs the java.security.manager=allow system
		// property.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}
			public void checkExit(int status) {
				exitStatus[0] = status;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			setText(codeArea, "2d8");
			// Closing asks with a modal dialog, so the close is queued and the dialog answered
			// from here.
			closeLater();
			press(waitForWindow("Discard changes?"), "Cancel");
			// After Cancel the window is still showing, the text is kept and no exit was
			// attempted.
			assertTrue(frame.isShowing());
			assertEquals("2d8", textOf(codeArea));
			assertEquals(-1, exitStatus[0]);
			
			closeLater();
			press(waitForWindow("Discard changes?"), "OK");
			// OK reaches System.exit(0), which the manager records and then blocks with an
			// exception.
			assertEquals(0, exitStatus[0]);
		} finally {
			// Restored in finally so that later tests run under the previous manager even when an
			// assertion fails.
			System.setSecurityManager(old);
		}
	}
	
	@Test
	public void graphModes() throws Exception {
		// sum(2d6) is a single value whose eleven possible totals are 2 to 12.
		setText(codeArea, "sum(2d6)");
		// Distribution mode: one series, the only list position.
		assertEquals("0", legend(createGraph()));
		// Counted in the default bar style, so it can be compared with the line style below.
		int bars = paintedPixels(waitForWindow("EvriTro graph"));
		closeOtherWindows();
		
		setGraphOptions("Line graph (Connected points)", "OK");
		assertEquals("0", legend(createGraph()));
		int lines = paintedPixels(waitForWindow("EvriTro graph"));
		// Filled bars cover far more pixels than lines that only connect points; needing more than
		// twice as many tells the two styles apart.
		assertTrue(bars + " bar pixels, " + lines + " line pixels", bars > 2 * lines);
		closeOtherWindows();
		
		// Comparison mode: one series for each value.
		setGraphOptions("Comparison (probability vs. list position)", "OK");
		// In comparison mode the legend has one label for each possible value, 2 through 12,
		// instead of one for list position 0.
		assertEquals("2 3 4 5 6 7 8 9 10 11 12", legend(createGraph()));
		closeOtherWindows();
		// Changing only the style to bars keeps comparison mode, so the legend stays the same.
		setGraphOptions("Bar graph (Filled rectangles)", "OK");
		assertEquals("2 3 4 5 6 7 8 9 10 11 12", legend(createGraph()));
		closeOtherWindows();
		
		// Cancel drops the newly chosen mode, so the graph is still in comparison mode.
		setGraphOptions("Distribution (probability vs. value)", "Cancel");
		assertEquals("2 3 4 5 6 7 8 9 10 11 12", legend(createGraph()));
	}
	
	@Test
	public void saveGraphData() throws Exception {
		File file = new File(folder.getRoot(), "sum.txt");
		setText(codeArea, "sum(2d6)");
		clickLater(menuItem("Graph", "Save data..."));
		choose(file);
		// \R splits on any kind of line break, so the check does not depend on the platform's line
		// separator.
		String[] lines = read(file).split("\\R");
		assertEquals(3, lines.length);
		assertEquals("List order\tValues", lines[0]);
		assertEquals("\t2\t3\t4\t5\t6\t7\t8\t9\t10\t11\t12", lines[1]);
		// The third line is list position 0 and then one probability per value in the order of the
		// second line: column 6 is value 7 with 6/36 = 1/6, and column 11 is value 12 with 1/36.
		String[] row = lines[2].split("\t");
		assertEquals("0", row[0]);
		assertEquals(1.0 / 6, Double.parseDouble(row[6]), 1e-9);
		assertEquals(1.0 / 36, Double.parseDouble(row[11]), 1e-9);
		
		clickLater(menuItem("Graph", "Save data..."));
		choose(new File("/dev/full"));
		// A failed write of graph data shows its own error dialog, which has to be closed before
		// the test ends.
		press(waitForWindow("File I/O Error"), "OK");
	}
	
	@Test
	public void options() throws Exception {
		// The first field is the value that val reads and the second the recursion limit.
		setOptions("5", "3", "OK");
		// With limit 3, {1+recurse} nests to 1+1+1+1 = 4, as in DieCompilerTest.
		assertEquals("[5]", rollOnce("val"));
		assertEquals("[4]", rollOnce("{1+recurse}"));
		
		// The window starts from the stored settings, and Cancel keeps them.
		Window options = openOptions();
		// The fields show the values stored by the previous OK.
		assertEquals("5", textOf((JTextField)find(options, JTextField.class).get(0)));
		assertEquals("3", textOf((JTextField)find(options, JTextField.class).get(1)));
		closeOtherWindows();
		// Cancel drops 9 and 0, so val still gives 5.
		setOptions("9", "0", "Cancel");
		assertEquals("[5]", rollOnce("val"));
		
		// A recursion limit that is not an integer makes OK open a modal error dialog, so the
		// click is queued; after it is dismissed the options window stays open.
		setOptions("6", "x", null);
		press(waitForWindow("Invalid integer"), "OK");
		assertTrue(waitForWindow("Graph options").isShowing());
	}
	
	@Test
	public void helpItemsShowTheirFiles() throws Exception {
		// Each pair is a menu item and the resource it must show; the help window's title is the
		// item's text.
		String[][] items = {
			{"Instructions", "/help/instructions.txt"},
			{"Tips", "/help/tips.txt"},
			{"About EvriTro", "/help/about.txt"}};
		for (int i = 0; i < items.length; i++) {
			click(menuItem("Help", items[i][0]));
			Window help = waitForWindow(items[i][0]);
			InputStream in = EvriTroMainWindow.class.getResourceAsStream(items[i][1]);
			// readAllBytes needs Java 9 or later; the resource is read as UTF-8 to match the
			// window's text.
			String expected = new String(in.readAllBytes(), "UTF-8");
			in.close();
			// Keeps an empty resource from passing by matching an empty text area.
			assertTrue(expected.length() > 100);
			assertEquals(expected, textOf((JTextArea)find(help, JTextArea.class).get(0)));
		}
	}
	
	private String rollOnce(String code) throws Exception {
		// Clearing first means the trimmed output is just this roll's list, such as "[5]".
		click(button(frame, "Clear results"));
		setText(codeArea, code);
		click(button(frame, "Roll"));
		return textOf(outputArea).trim();
	}
	
	private Window openOptions() throws Exception {
		// The window opened from the Options menu is titled "Graph options", the same title as the
		// Graph menu's dialog.
		click(menuItem("Options", "Options..."));
		return waitForWindow("Graph options");
	}
	
	/** Fills in the options window and presses answer; a null answer presses OK later. */
	private void setOptions(String inputVal, String maxRecursion, String answer) throws Exception {
		Window options = openOptions();
		Vector fields = find(options, JTextField.class);
		setText((JTextField)fields.get(0), inputVal);
		setText((JTextField)fields.get(1), maxRecursion);
		// OK is queued only when it opens an error dialog, which a waited-for click could not get
		// past.
		if (answer == null)
			clickLater(button(options, "OK"));
		else
			press(options, answer);
	}
	
	private void setGraphOptions(String choice, String answer) throws Exception {
		click(menuItem("Graph", "Graph options..."));
		Window options = waitForWindow("Graph options");
		// The mode and style choices are buttons found by their text.
		click(button(options, choice));
		press(options, answer);
	}
	
	private Window createGraph() throws Exception {
		click(menuItem("Graph", "Create"));
		return waitForWindow("EvriTro graph");
	}
	
	/**
	 * Keeps the main frame, so a test can open several graphs one after another.
	 */
	private void closeOtherWindows() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++)
					if (windows[i] != frame)
						windows[i].dispose();
			}
		});
	}
	
	private static String legend(Window graph) {
		// Joins every JLabel of the graph window in component order, so any other label there
		// would appear in the result too.
		Vector labels = find(graph, JLabel.class);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < labels.size(); i++)
			sb.append(i > 0 ? " " : "").append(((JLabel)labels.get(i)).getText());
		return sb.toString();
	}
	
	/** Paints the graph area twice (the border sizes itself on the first paint), counts non-white. */
	private static int paintedPixels(Window graph) throws Exception {
		final Component panel = (Component)find(graph, GraphWindow.GraphPanel.class).get(0);
		// Every graph is painted into the same 400 by 300 image, so pixel counts from two graphs
		// can be compared.
		final BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		onEdt(new Runnable() {
			public void run() {
				panel.setSize(400, 300);
				panel.paint(image.getGraphics());
				panel.paint(image.getGraphics());
			}
		});
		int count = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// The alpha byte is masked off; only pure white counts as empty.
				if ((image.getRGB(x, y) & 0xffffff) != 0xffffff)
					count++;
			}
		}
		return count;
	}
	
	private void closeLater() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					// WINDOW_CLOSING is what a click on the title bar's close box sends, so it
					// reaches the window's close listener. The SecurityException from a blocked
					// exit is caught here so it does not reach the event thread's handler.
					frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
				} catch (SecurityException e) {
					// The exit that the test stopped.
				}
			}
		});
	}
	
	private JMenuItem menuItem(String menuText, String itemText) {
		JMenuBar bar = frame.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu menu = bar.getMenu(i);
			if (menu.getText().equals(menuText))
				for (int j = 0; j < menu.getItemCount(); j++)
					if (menu.getItem(j) != null && menu.getItem(j).getText().equals(itemText))
						return menu.getItem(j);
		}
		throw new AssertionError("no menu item " + menuText + " > " + itemText);
	}
	
	private static AbstractButton button(Container c, String text) {
		// Returns the first match in find's order, so two buttons with the same text would resolve
		// to the earlier one.
		Vector buttons = find(c, AbstractButton.class);
		for (int i = 0; i < buttons.size(); i++)
			if (text.equals(((AbstractButton)buttons.get(i)).getText()))
				return (AbstractButton)buttons.get(i);
		throw new AssertionError("no button " + text);
	}
	
	/** All components of a kind below c, in the order they were added. */
	private static Vector find(Container c, Class kind) {
		// Descendants of a matching component are searched too, because each child is checked and
		// then recursed into.
		Vector found = new Vector();
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (kind.isInstance(children[i]))
				found.add(children[i]);
			if (children[i] instanceof Container)
				found.addAll(find((Container)children[i], kind));
		}
		return found;
	}
	
	private static Window waitForWindow(String title) throws Exception {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (System.currentTimeMillis() < end) {
			Window[] windows = Window.getWindows();
			for (int i = windows.length - 1; i >= 0; i--) {
				// Only frames and dialogs have titles to compare; other windows give null and
				// never match.
				String name = windows[i] instanceof JFrame ? ((JFrame)windows[i]).getTitle()
						: windows[i] instanceof java.awt.Dialog ? ((java.awt.Dialog)windows[i]).getTitle() : null;
				// Hidden or disposed windows with the same title are skipped.
				if (windows[i].isShowing() && title.equals(name))
					return windows[i];
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no window " + title);
	}
	
	private static JFileChooser showingChooser() throws Exception {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (System.currentTimeMillis() < end) {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++)
				if (windows[i].isShowing() && find(windows[i], JFileChooser.class).size() > 0)
					return (JFileChooser)find(windows[i], JFileChooser.class).get(0);
			Thread.sleep(50);
		}
		throw new AssertionError("no file chooser");
	}
	
	/** Approves file in the file chooser that is showing, and waits for the action to finish. */
	private static void choose(final File file) throws Exception {
		final JFileChooser chooser = showingChooser();
		onEdt(new Runnable() {
			public void run() {
				// Setting the file and approving it has the effect of typing the path and pressing
				// the approve button.
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
		flush();
	}
	
	/** Presses a button in a modal dialog and waits for the action that opened it to finish. */
	private static void press(Window dialog, String text) throws Exception {
		click(button(dialog, text));
		flush();
	}
	
	private static void click(final AbstractButton b) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				// invokeAndWait returns only after doClick and its action have finished, so
				// results can be read right after.
				b.doClick();
			}
		});
	}
	
	/** For an action that opens a modal dialog, which would block a click made and waited for. */
	private static void clickLater(final AbstractButton b) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}
	
	private static void setText(final JTextComponent c, final String text) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				// Text set this way counts as an edit, so New asks before discarding it.
				c.setText(text);
			}
		});
	}
	
	private static String textOf(final JTextComponent c) throws Exception {
		// The one-element array carries the text out of the anonymous Runnable.
		final String[] text = new String[1];
		onEdt(new Runnable() {
			public void run() {
				text[0] = c.getText();
			}
		});
		return text[0];
	}
	
	/**
	 * An empty task run through invokeAndWait returns only after the event thread has handled
	 * everything queued before it, including an action that resumed when its modal dialog closed.
	 */
	private static void flush() throws Exception {
		onEdt(new Runnable() {
			public void run() {
			}
		});
	}
	
	private static void onEdt(Runnable r) throws Exception {
		// invokeAndWait throws an Error when called on the event thread itself, so these helpers
		// are for the test thread only.
		SwingUtilities.invokeAndWait(r);
	}
	
	private static String read(File file) throws IOException {
		// FileReader uses the platform's default charset; reading char by char keeps line breaks,
		// which readLine would drop.
		BufferedReader in = new BufferedReader(new FileReader(file));
		StringBuffer sb = new StringBuffer();
		int c;
		while ((c = in.read()) != -1)
			sb.append((char)c);
		in.close();
		return sb.toString();
	}
}
