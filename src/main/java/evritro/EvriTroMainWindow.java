/*
 * Builds the main Swing window where a dice expression is typed, rolled, graphed and saved. The
 * constructor wires the buttons and menu items to the methods below. compileAndRoll, createGraph
 * and saveGraphData each compile the text of codeArea with the shared dieCompiler and evaluate it
 * with inputVal as its only input. loadExpression and saveExpression move that text to and from
 * currFilename. A document listener clears changesSaved on every edit, and okToNotSave checks that
 * flag before New, Open and Exit discard text. The two prompter classes open separate frames whose
 * OK buttons write back into this object's fields and compiler settings, so later rolls and graphs
 * use them.
 */
package evritro;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import evritro.expressions.CompileException;
import evritro.expressions.DieCompiler;
import evritro.expressions.GeneralExpression;
import evritro.expressions.IntegerDistribution;

public class EvriTroMainWindow {
	/**
	 * One compiler instance serves rolling, graphing and graph-data export, so the random source
	 * and recursion limit set on it in the constructor and by OptionsPrompter carry over to every
	 * later compile.
	 */
	private DieCompiler dieCompiler;
	
	private boolean changesSaved; //Stores whether the user will loose changes to the die expression by doing a destructive operation
	/**
	 * A null value makes saveExpression(true) ask for a name, the same as Save As.
	 */
	private String currFilename; //Keeps track of the filename of the currently-opened file
	/**
	 * These are classpath resource paths read through getResourceAsStream in
	 * showScrollingMessageDialog; the leading slash makes them resolve from the classpath root
	 * rather than from this class's package.
	 */
	private final static String HELP_FILENAME = "/help/instructions.txt";
	private final static String TIPS_FILENAME = "/help/tips.txt";
	private final static String ABOUT_FILENAME = "/help/about.txt";
	
	private final static int DEFAULT_INPUT_VAL = 0;
	/**
	 * This value is passed as the single element of the input array to getValues and
	 * getDistributions. It changes only when the options OK button parses a new integer.
	 */
	private int inputVal;
	
	/**
	 * This limit is applied to the compiler in the constructor, before any expression can be
	 * compiled.
	 */
	private final static int DEFAULT_MAX_RECURSION = 2;
	
	/**
	 * These are the layout codes stored in graphMode and handed unchanged to GraphWindow by
	 * createGraph.
	 */
	public final static int GRAPH_MODE_DISTRIBUTION = 0;
	public final static int GRAPH_MODE_COMPARISON = 1;
	private int graphMode = GRAPH_MODE_DISTRIBUTION;
	
	public final static int FILL_MODE_RECT = 0;
	public final static int FILL_MODE_LINE = 1;
	private int fillMode = FILL_MODE_RECT;
	
	/**
	 * Opacity is kept as a whole percentage from 0 to 100 to match the slider, and createGraph
	 * converts it to a fraction. For example, 60 becomes 0.6f.
	 */
	private final static int DEFAULT_GRAPH_OPACITY = 60;
	private int graphOpacity = DEFAULT_GRAPH_OPACITY;
	
	//GUI Elements
	JFrame mainWindow;
	private JPanel contentPane;
	
	private JTextArea codeArea;
	private JScrollPane codeScroller;
	
	private JPanel rollResultsPanel;
	private JButton rollButton;
	private JButton clearButton;
	private JTextField numRollField;
	private JTextArea outputArea;
	private JScrollPane outputScroller;
	
	private JMenuBar mainMenuBar;
	
	private JMenu fileMenu;
	private JMenuItem fileNewItem;
	private JMenuItem fileLoadItem;
	private JMenuItem fileSaveItem;
	private JMenuItem fileSaveAsItem;
	private JMenuItem fileExitItem;
	
	private JMenu graphMenu;
	private JMenuItem graphCreateItem;
	private JMenuItem graphSaveItem;
	private JMenuItem graphOptionsItem;
	
	private JMenu optionsMenu;
	private JMenuItem optionsItem;
	
	private JMenu helpMenu;
	private JMenuItem helpInstructionsItem;
	private JMenuItem helpTipsItem;
	private JMenuItem helpAboutItem;
	
	public EvriTroMainWindow() {
		dieCompiler = new DieCompiler();
		
		changesSaved = true;
		currFilename = null;
		inputVal = DEFAULT_INPUT_VAL;
		// The limit must be set here because compileAndRoll and createGraph compile without
		// setting it again.
		dieCompiler.setMaxRecursion(DEFAULT_MAX_RECURSION);
		
		//Build the interface
		mainWindow = new JFrame("EvriTro v2.1");
		mainWindow.addWindowListener(new MainWindowListener(this));
		
		contentPane = (JPanel)mainWindow.getContentPane();
		contentPane.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints(); //Keeps track of the graphics constraints as I add stuff to the interface
		gbc.fill = GridBagConstraints.BOTH;
		
		codeArea = new JTextArea(5, 50);
		// The text is set before the listener below is attached, so this initial value cannot mark
		// the expression as unsaved.
		codeArea.setText("");
		codeArea.getDocument().addDocumentListener(new DocumentListener() {
			//Notify us when the document is changed, so we can make sure it's okay to exit, etc
			public void changedUpdate(DocumentEvent e) {
				docChanged();
			}
			public void insertUpdate(DocumentEvent e) {
				docChanged();
			}
			public void removeUpdate(DocumentEvent e) {
				docChanged();
			}
			public void docChanged() {
				changesSaved = false;
			}
		});
		codeScroller = new JScrollPane(codeArea, 
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		codeScroller.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Dice Expression")); //Give the text area a "Dice Expression" label
		// The same constraints object is reused for every add that follows, so each component
		// inherits whatever was set last; only the fields changed just before an add differ.
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		// REMAINDER ends the row, which puts the roll panel on a new row below the expression
		// area.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = 1;
		contentPane.add(codeScroller,gbc);
		
		rollResultsPanel = new JPanel(new GridBagLayout());
		
		rollButton = new JButton("Roll");
		rollButton.setMnemonic('r');
		rollButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				compileAndRoll();
			}
		});
		// Width 1 and zero weights keep the two buttons and the label at their preferred sizes,
		// side by side on one row.
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		rollResultsPanel.add(rollButton,gbc);
		clearButton = new JButton("Clear results");
		clearButton.setMnemonic('c');
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				outputArea.setText("");
			}
		});
		rollResultsPanel.add(clearButton, gbc);
		rollResultsPanel.add(new JLabel("  Number of rolls: "), gbc);
		
		numRollField = new JTextField(5);
		numRollField.setText("1");
		// The roll-count field takes the leftover horizontal space and ends the button row.
		gbc.weightx = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		rollResultsPanel.add(numRollField, gbc);
		
		outputArea = new JTextArea(10, 50);
		outputArea.setEditable(false); //Don't let the poor sucker mess up my rolls by typing in here!
		outputArea.setText("");
		outputScroller = new JScrollPane(outputArea,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		// Because gridwidth is still REMAINDER, the output area gets a row of its own and all of
		// the panel's spare height.
		gbc.weighty=1.0;
		rollResultsPanel.add(outputScroller, gbc);
		rollResultsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Rolled Results"));
		
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		// The panel is added while weighty is still 1.0 from the output area, so the expression
		// area and the results panel share the window's vertical growth.
		contentPane.add(rollResultsPanel,gbc);
		
		//Now that all the main components are added, add the menubar
		mainMenuBar = new JMenuBar();
		mainWindow.setJMenuBar(mainMenuBar);
		
		fileMenu = new JMenu("File");
		fileMenu.setMnemonic('f');
		
		fileNewItem = new JMenuItem("New", 'n');
		fileNewItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (okToNotSave()) {
					//User wanted to discard changes
					codeArea.setText("");
					// setText fires the document listener, which clears changesSaved, so the flag
					// has to be reset after it. The null name makes the next Save prompt for a
					// file.
					changesSaved = true;
					currFilename = null;
				}
			}
		});
		fileMenu.add(fileNewItem);
		fileLoadItem = new JMenuItem("Open...",'o');
		fileLoadItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// If the user cancels the discard prompt, no file dialog opens.
				if (okToNotSave())
					loadExpression();
			}
		});
		fileMenu.add(fileLoadItem);
		fileSaveItem = new JMenuItem("Save...", 's');
		fileSaveItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passing true reuses currFilename when one is set, while Save As below passes
				// false so the file chooser always opens.
				saveExpression(true);
			}
		});
		fileMenu.add(fileSaveItem);
		fileSaveAsItem = new JMenuItem("Save As...", 'a');
		fileSaveAsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveExpression(false);
			}
		});
		fileMenu.add(fileSaveAsItem);
		fileMenu.addSeparator();
		fileExitItem = new JMenuItem("Exit", 'x');
		fileExitItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Exit ends the JVM only after any unsaved expression has been confirmed as
				// discardable.
				if (okToNotSave())
					System.exit(0);
			}
		});
		fileMenu.add(fileExitItem);
		
		mainMenuBar.add(fileMenu);
		
		graphMenu = new JMenu("Graph");
		graphMenu.setMnemonic('g');
		graphCreateItem = new JMenuItem("Create",'c');
		graphCreateItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createGraph();
			}
		});
		graphMenu.add(graphCreateItem);
		graphSaveItem = new JMenuItem("Save data...",'s');
		graphSaveItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				saveGraphData();
			}
		});
		graphMenu.add(graphSaveItem);
		graphMenu.addSeparator();
		graphOptionsItem = new JMenuItem("Graph options...", 'o');
		graphOptionsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The prompter's constructor shows its own frame, and the instance is not kept, so
				// each click opens a new, independent window.
				new GraphOptionsPrompter();
			}
		});
		graphMenu.add(graphOptionsItem);
		mainMenuBar.add(graphMenu);
		
		optionsMenu = new JMenu("Options");
		optionsMenu.setMnemonic('o');
		optionsItem = new JMenuItem("Options...", 'o');
		optionsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				new OptionsPrompter();
			}
		});
		optionsMenu.add(optionsItem);
		mainMenuBar.add(optionsMenu);
		
		helpMenu = new JMenu("Help");
		helpMenu.setMnemonic('h');
		helpInstructionsItem = new JMenuItem("Instructions", 'i');
		helpInstructionsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		helpInstructionsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passing true tells the dialog that the second argument is a resource path to
				// load, not text to show.
				showScrollingMessageDialog("Instructions", HELP_FILENAME, true);
			}
		});
		helpMenu.add(helpInstructionsItem);
		helpTipsItem = new JMenuItem("Tips",'t');
		helpTipsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showScrollingMessageDialog("Tips", TIPS_FILENAME, true);
			}
		});
		helpMenu.add(helpTipsItem);
		helpMenu.addSeparator();
		helpAboutItem = new JMenuItem("About EvriTro", 'a');
		helpAboutItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showScrollingMessageDialog("About EvriTro", ABOUT_FILENAME, true);
			}
		});
		helpMenu.add(helpAboutItem);
		mainMenuBar.add(helpMenu);
		
		
		// pack sizes the frame to its components' preferred sizes, such as the 5-row and 10-row
		// text areas, before the frame is shown.
		mainWindow.pack();
		mainWindow.show();
	}
	
	/**
	 * The roll count is parsed before compiling, so a bad count is reported without compiling. The
	 * expression is then compiled once and evaluated numRolls times, and each evaluation's int
	 * array becomes one bracketed line. For example, a count of 2 and an expression yielding two
	 * values appends lines such as "[3, 5]" and "[1, 6]", followed by a blank separator line. Text
	 * that contains only spaces passes the length check and goes to the compiler.
	 */
	protected void compileAndRoll() {
		//Compile the string specified in the codeArea and display the results
		if (codeArea.getText() == null || codeArea.getText().length() <= 0)
			return;
		
		try {
			int numRolls = Integer.parseInt(numRollField.getText());
			GeneralExpression ge = dieCompiler.compileDie(codeArea.getText());
			StringBuffer sb = new StringBuffer();
			// A count of zero or less skips the loop, and only the blank separator line is
			// appended.
			for (int i = 0; i < numRolls; i++) {
				int[] allVals = ge.getValues(new int[] {inputVal});
				sb.append("[");
				for (int j = 0; j < allVals.length; j++) {
					if (j > 0)
						sb.append(", ");
					sb.append(Integer.toString(allVals[j]));
				}
				sb.append("]\n");
			}
			sb.append("\n");
			// Results are appended to the existing output, so earlier rolls stay visible until
			// Clear results is pressed.
			outputArea.setText(outputArea.getText()+sb.toString());
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(
					mainWindow,
					"Number of rolls must be a valid integer.",
					"Invalid number",
					JOptionPane.ERROR_MESSAGE);
		} catch (CompileException e) {
			// Passing false shows the compiler's message text itself, in a scrolling window that
			// fits long messages.
			showScrollingMessageDialog("Expression error",e.getMessage(),false);
		}
	}
	
	/**
	 * Cancel and closing the confirm dialog both give a value other than OK_OPTION, so both keep
	 * the user's text.
	 */
	protected boolean okToNotSave() {
		//Determine whether the user wants to risk the loss of data.
		//If they have no modifications, returns true.
		//Otherwise, asks whether the user really wants to lose those changes, and returns based on the answer.
		if (changesSaved)
			return true;
		//If there were changes not saved, ask the user if that's okay
		if (JOptionPane.showConfirmDialog(
				mainWindow, 
				"Discard changes to dice expression?",
				"Discard changes?",
				JOptionPane.OK_CANCEL_OPTION)
				== JOptionPane.OK_OPTION) {
			//User wanted to discard changes
			return true;
		} else
			return false;
	}
	
	/**
	 * Nothing happens when the chooser is cancelled, because promptForFilename returns null. Read
	 * errors leave the expression area, currFilename and changesSaved as they were.
	 */
	protected void loadExpression() {
		String newName = promptForFilename(JFileChooser.OPEN_DIALOG);
		
		if (newName != null) {
			BufferedReader br;
			try {
				br = new BufferedReader(new FileReader(newName));
				StringBuffer sb = new StringBuffer();
				try {
					while (br.ready()) {
						// readLine strips line terminators, so each line gets "\n" back. This
						// turns CRLF files into "\n" text and gives the last line a newline even
						// if the file had none.
						sb.append(br.readLine());
						sb.append("\n"); //Append the newline explicitly
					}
				} finally {
					br.close();
				}
				// setText fires the document listener and clears changesSaved, which is why the
				// flag is restored only after this call.
				codeArea.setText(sb.toString());
				// Only a file that was read becomes the current file, so a failed open keeps the old one
				currFilename = newName;
				//The freshly loaded text matches the file
				changesSaved = true;
			} catch (IOException e) {
				JOptionPane.showMessageDialog(
						mainWindow,
						"I/O Error reading specified file: "+e.getMessage(),
						"Error reading file",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	protected void saveExpression(boolean useCurrentFile) {
		//Saves the current dice expression to a file.
		//If useCurrentFile is true and currFilename is not null, this saves to currFilename.
		//Otherwise it asks the user for a new filename to save to.
		if (!useCurrentFile || currFilename == null) {
			// A cancelled chooser returns null, and the method then returns before writing
			// anything, leaving changesSaved unchanged.
			String newFilename = promptForFilename(JFileChooser.SAVE_DIALOG);
			if (newFilename != null)
				currFilename = newFilename;
			else
				return;
		}
		
		try {
			FileWriter fw = new FileWriter(currFilename);
			try {
				// The text is written exactly as it stands in the area, with "\n" line endings and
				// no conversion.
				fw.write(codeArea.getText());
			} finally {
				fw.close();
			}
			// Only a completed write counts as saved, so a failed one still asks before discarding
			changesSaved = true;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(
					mainWindow,
					"I/O Error saving to specified file: "+e.getMessage(),
					"Error writing to file",
					JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Returns the chosen file's canonical path. It returns null when the user cancels, when the
	 * path cannot be resolved (after an error dialog), or when dialogType is neither OPEN_DIALOG
	 * nor SAVE_DIALOG.
	 */
	protected String promptForFilename(int dialogType) {
		//Dispays a Save or Open File Chooser dialog, asks the user to choose a filename, then returns it.
		JFileChooser jfc = new JFileChooser();
		jfc.setFileFilter(new ExpressionFileFilter(this));
		int returnVal;
		switch (dialogType) {
		case JFileChooser.OPEN_DIALOG:
			returnVal = jfc.showOpenDialog(mainWindow);
			break;
		case JFileChooser.SAVE_DIALOG:
			returnVal = jfc.showSaveDialog(mainWindow);
			break;
		default:
			//This is an invalid dialogType!
			return null;
		}
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			try {
				// getCanonicalPath resolves relative segments such as "..", so currFilename holds
				// an absolute path.
				return jfc.getSelectedFile().getCanonicalPath();
			} catch (IOException e) {
				JOptionPane.showMessageDialog(mainWindow, "I/O Error selecting file: "+e.getMessage(), "I/O Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		return null;
	}
	
	/**
	 * Each value produced by the expression yields one IntegerDistribution, computed with inputVal
	 * as input. These go to a new GraphWindow together with the current graph mode, fill mode and
	 * opacity fraction. Because the settings are passed by value, changing them later does not
	 * affect windows already open.
	 */
	protected void createGraph() {
		//Creates a new graph window based on the contents of the codeArea
		if (codeArea.getText() == null || codeArea.getText().length() <= 0)
			return;
		
		try {
			GeneralExpression ge = dieCompiler.compileDie(codeArea.getText());
			IntegerDistribution[] allDist = ge.getDistributions(new int [] {inputVal});
			new GraphWindow(allDist, graphMode, fillMode, graphOpacity/100.0f);
		} catch (CompileException e) {
			// Compile errors get the scrolling dialog; every other exception reaches the general
			// handler below, which also prints the stack trace.
			showScrollingMessageDialog("Expression error",e.getMessage(),false);
		} catch (Exception e) {
			//We're catching exceptions from the GraphWindow here
			JOptionPane.showMessageDialog(mainWindow, e.getMessage(), "Graph Creation Error", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes a tab-separated table to a chosen file. After a "List order\tValues" title line comes
	 * a row with one value label per column, then one row per distribution: its index followed by
	 * getProbOf for each value. For example, distributions spanning 1..3 and 2..4 give a common
	 * range of 1..4, so every row has four probability columns.
	 */
	protected void saveGraphData() {
		//Saves the graph data to a selected file.

		if (codeArea.getText() == null || codeArea.getText().length() <= 0)
			return;
		
		try {
			GeneralExpression ge = dieCompiler.compileDie(codeArea.getText());
			IntegerDistribution[] allDist = ge.getDistributions(new int [] {inputVal});
			
			//Find the overall value range across all distributions
			int min,max;
			// The expression is compiled and the common value range found before the file prompt,
			// so a compile error is reported before any dialog opens.
			min = allDist[0].getMin();
			max = allDist[0].getMax();
			for (int i = 1; i < allDist.length; i++) {
				if (allDist[i].getMin() < min)
					min = allDist[i].getMin();
				if (allDist[i].getMax() > max)
					max = allDist[i].getMax();
			}
			
			//Prompt the user to select a filename, then save to it
			String newFilename = promptForFilename(JFileChooser.SAVE_DIALOG);
			// A cancelled or empty choice returns without creating a file.
			if (newFilename == null || newFilename.length() <= 0)
				return;
			
			// If the file cannot be opened, FileWriter throws an IOException, which the handler
			// below reports.
			PrintWriter fw = new PrintWriter(new FileWriter(newFilename));
			fw.println("List order\tValues");
			for (int i = min; i <= max; i++) {
				fw.print("\t"+Integer.toString(i));
			}
			fw.println();
			for (int dist = 0; dist < allDist.length; dist++) {
				fw.print(Integer.toString(dist));
				for (int i = min; i <= max; i++) {
					fw.print("\t"+Double.toString(allDist[dist].getProbOf(i)));
				}
				fw.println();
			}
			// Calling close first means any error raised while flushing on close is also recorded
			// in the flag checked below.
			fw.close();
			// PrintWriter keeps its write errors to itself, so a full disk is only found here
			if (fw.checkError())
				throw new IOException("Error writing graph data to "+newFilename);
		} catch (CompileException e) {
			showScrollingMessageDialog("Expression error",e.getMessage(),false);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(mainWindow, e.getMessage(), "File I/O Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Opens a frame that shows the current random source, function input value and maximum
	 * recursion depth, and changes nothing until OK is pressed. OK applies the settings in order:
	 * the random source, then inputVal, then recursion depth. If a later integer fails to parse,
	 * the settings already applied stay in effect and the window stays open so the field can be
	 * corrected.
	 */
	protected class OptionsPrompter {
		private JFrame optionsWindow;
		private JPanel optionsContentPane;
		private JPanel optionsPanel;
		private JPanel randSourcePanel;
		private ButtonGroup randSourceGroup;
		private JRadioButton randSourcePseudo;
		private JRadioButton randSourceRandomDotOrg;
		private JTextField maxRecursionField;
		private JTextField inputValField;
		private Box buttonPanel;
		private JButton okButton;
		private JButton cancelButton;
		
		public OptionsPrompter() {
			optionsWindow = new JFrame("Graph options");
			optionsContentPane = (JPanel)optionsWindow.getContentPane();
			optionsContentPane.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			
			optionsPanel = new JPanel(new GridBagLayout());
			optionsContentPane.add(optionsPanel, gbc);
			
			// The button column takes the last cell of the row, to the right of the options panel,
			// with OK stacked above Cancel.
			buttonPanel = new Box(BoxLayout.Y_AXIS);
			gbc.weightx = 0.0;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			optionsContentPane.add(buttonPanel, gbc);
			
			gbc.weightx=1.0;
			randSourcePanel = new JPanel(new GridLayout(2,1));
			randSourcePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Random number source"));
			randSourceGroup = new ButtonGroup();
			// The initial selection mirrors the compiler's current source, and the ButtonGroup
			// keeps the two choices mutually exclusive.
			randSourcePseudo = new JRadioButton("Java built-in pseudorandom", (dieCompiler.getRandomSource() == DieCompiler.JAVA_PSEUDORANDOM));
			randSourcePseudo.setMnemonic('p');
			randSourceGroup.add(randSourcePseudo);
			randSourcePanel.add(randSourcePseudo);
			randSourceRandomDotOrg = new JRadioButton("Random.org", (dieCompiler.getRandomSource() == DieCompiler.RANDOM_DOT_ORG));
			randSourceRandomDotOrg.setMnemonic('r');
			randSourceGroup.add(randSourceRandomDotOrg);
			randSourcePanel.add(randSourceRandomDotOrg);
			
			optionsPanel.add(randSourcePanel, gbc);
			
			gbc.weightx=0.0;
			gbc.gridwidth = 1;
			optionsPanel.add(new JLabel("Function input value: "), gbc);
			inputValField = new JTextField(Integer.toString(inputVal));
			gbc.weightx=1.0;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			optionsPanel.add(inputValField, gbc);
			
			gbc.weightx = 0.0;
			gbc.gridwidth = 1;
			optionsPanel.add(new JLabel("Maximum recursion depth: "), gbc);
			maxRecursionField = new JTextField(Integer.toString(dieCompiler.getMaxRecursion()));
			gbc.weightx = 1.0;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			optionsPanel.add(maxRecursionField, gbc);
			
			okButton = new JButton("OK");
			okButton.setMnemonic('o');
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// If neither button is selected, the compiler's random source is left
						// unchanged.
						if (randSourcePseudo.isSelected()) {
							dieCompiler.setRandomSource(DieCompiler.JAVA_PSEUDORANDOM);
						} else if (randSourceRandomDotOrg.isSelected()) {
							dieCompiler.setRandomSource(DieCompiler.RANDOM_DOT_ORG);
						}
						
						inputVal = Integer.parseInt(inputValField.getText());
						dieCompiler.setMaxRecursion(Integer.parseInt(maxRecursionField.getText()));
						
						// The window closes only after every field has parsed, which is why hide
						// and dispose sit inside the try block.
						optionsWindow.hide();
						optionsWindow.dispose();
					} catch (NumberFormatException nfex) {
						JOptionPane.showMessageDialog(
								optionsWindow,
								"Invalid integer in maximum recursion or input value fields."+nfex.getMessage(),
								"Invalid integer", 
								JOptionPane.ERROR_MESSAGE);
					}
				}
			});
			buttonPanel.add(okButton);
			// This call must follow the add above, because getRootPane finds the frame's root pane
			// only once the button is inside it. After that, Enter triggers OK.
			okButton.getRootPane().setDefaultButton(okButton);
			cancelButton = new JButton("Cancel");
			cancelButton.setMnemonic('c');
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					optionsWindow.hide();
					optionsWindow.dispose();
				}
			});
			buttonPanel.add(cancelButton);
			
			optionsWindow.pack();
			optionsWindow.show();
		}
	}
	
	/**
	 * Opens a frame with radio groups for graph mode and drawing mode and a 0 to 100 opacity
	 * slider, each preset from the current fields. OK copies the selections into graphMode,
	 * fillMode and graphOpacity, which the next createGraph call reads; Cancel discards them. Each
	 * optionsPanel add uses gridwidth REMAINDER, so every panel sits on its own row.
	 */
	protected class GraphOptionsPrompter {
		private JFrame optionsWindow;
		private JPanel optionsContentPane;
		private JPanel optionsPanel;
		private JPanel graphModePanel;
		private ButtonGroup graphModeGroup;
		private JRadioButton graphModeDistribution;
		private JRadioButton graphModeComparison;
		private JPanel fillModePanel;
		private ButtonGroup fillModeGroup;
		private JRadioButton fillModeLine;
		private JRadioButton fillModeRect;
		private JSlider opacitySlider;
		private Box buttonPanel;
		private JButton okButton;
		private JButton cancelButton;
		
		public GraphOptionsPrompter() {
			optionsWindow = new JFrame("Graph options");
			optionsContentPane = (JPanel)optionsWindow.getContentPane();
			optionsContentPane.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			
			optionsPanel = new JPanel(new GridBagLayout());
			optionsContentPane.add(optionsPanel, gbc);
			
			buttonPanel = new Box(BoxLayout.Y_AXIS);
			gbc.weightx = 0.0;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			optionsContentPane.add(buttonPanel, gbc);
			
			gbc.weightx = 1.0;
						
			graphModeGroup = new ButtonGroup();
			graphModePanel = new JPanel(new GridLayout(2,1));
			graphModePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Graph mode"));
			graphModeDistribution = new JRadioButton("Distribution (probability vs. value)", (graphMode == GRAPH_MODE_DISTRIBUTION));
			graphModeDistribution.setMnemonic('d');
			graphModeGroup.add(graphModeDistribution);
			graphModePanel.add(graphModeDistribution);
			graphModeComparison = new JRadioButton("Comparison (probability vs. list position)", (graphMode == GRAPH_MODE_COMPARISON));
			graphModeGroup.add(graphModeComparison);
			graphModePanel.add(graphModeComparison);
			optionsPanel.add(graphModePanel, gbc);
			
			fillModeGroup = new ButtonGroup();
			fillModePanel = new JPanel(new GridLayout(2,1));
			fillModePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Drawing mode"));
			fillModeRect = new JRadioButton("Bar graph (Filled rectangles)", (fillMode == FILL_MODE_RECT));
			fillModeRect.setMnemonic('r');
			fillModeGroup.add(fillModeRect);
			fillModePanel.add(fillModeRect);
			fillModeLine = new JRadioButton("Line graph (Connected points)", (fillMode == FILL_MODE_LINE));
			fillModeLine.setMnemonic('l');
			fillModeGroup.add(fillModeLine);
			fillModePanel.add(fillModeLine);
			optionsPanel.add(fillModePanel, gbc);
			
			gbc.weighty = 0.0;
			// The empty label takes a zero-height-weight row of its own between the drawing-mode
			// panel and the slider.
			optionsPanel.add(new JLabel(""), gbc);
			// With major ticks every 10 and snapping on, a dragged value settles on a multiple of
			// 10. For example, 63 snaps to 60, which createGraph then turns into 0.6f.
			opacitySlider = new JSlider(JSlider.HORIZONTAL, 0, 100, graphOpacity);
			opacitySlider.setMajorTickSpacing(10);
			opacitySlider.setPaintTicks(true);
			opacitySlider.setPaintLabels(true);
			opacitySlider.setSnapToTicks(true);
			gbc.weighty = 1.0;
			optionsPanel.add(opacitySlider, gbc);
			
			okButton = new JButton("OK");
			okButton.setMnemonic('o');
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (graphModeDistribution.isSelected()) {
						graphMode = GRAPH_MODE_DISTRIBUTION;
					} else if (graphModeComparison.isSelected()) {
						graphMode = GRAPH_MODE_COMPARISON;
					}
					if (fillModeLine.isSelected()) {
						fillMode = FILL_MODE_LINE;
					} else if (fillModeRect.isSelected()) {
						fillMode = FILL_MODE_RECT;
					}
					graphOpacity = opacitySlider.getValue();
					optionsWindow.hide();
					optionsWindow.dispose();
				}
			});
			buttonPanel.add(okButton);
			okButton.getRootPane().setDefaultButton(okButton);
			cancelButton = new JButton("Cancel");
			cancelButton.setMnemonic('c');
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					optionsWindow.hide();
					optionsWindow.dispose();
				}
			});
			buttonPanel.add(cancelButton);
			
			optionsWindow.pack();
			optionsWindow.show();
		}
	}
	
	
	/**
	 * When isFilename is true, message is a classpath resource path whose contents are read line
	 * by line into the text area; when it is false, message is shown as the text itself. If the
	 * resource cannot be read, the body becomes "Unable to load help file: " followed by the path,
	 * and no exception escapes.
	 */
	protected void showScrollingMessageDialog(String title, String message, boolean isFilename) {
		/*
		 * Shows a message in a window that has scroll bars.
		 * Useful for long help messages and error messages, because they'll
		 * be readable on small monitors
		 */
		JFrame messageDiag = new JFrame(title);
		JPanel content = (JPanel)messageDiag.getContentPane();
		content.setLayout(new BorderLayout());
		
		JTextArea messageArea = new JTextArea(20,50);
		messageArea.setEditable(false);
		// Word wrapping replaces horizontal scrolling, which is why the horizontal scrollbar below
		// is set to never appear.
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		JScrollPane messageScroller = new JScrollPane(messageArea,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		content.add(messageScroller, BorderLayout.CENTER);
		JButton messageOK = new JButton("OK");
		messageOK.setMnemonic('o');
		messageOK.addActionListener(new DialogOKListener(messageDiag));
		content.add(messageOK,BorderLayout.SOUTH);
		
		if (isFilename) {
			//Read the text from a resource named message
			BufferedReader messageReader;
			try {
				InputStream messageStream = getClass().getResourceAsStream(message);
				// A missing resource gives no stream, and is reported like an unreadable one
				if (messageStream == null)
					throw new FileNotFoundException(message);
				messageReader = new BufferedReader(
						new InputStreamReader(
								messageStream));
				StringBuffer messageBuffer = new StringBuffer();
				while (messageReader.ready()) {
					messageBuffer.append(messageReader.readLine());
					messageBuffer.append("\n"); //Append the newline explicitly
				}
				messageReader.close();
				messageArea.setText(messageBuffer.toString());
			} catch (IOException e) {
				messageArea.setText("Unable to load help file: "+message);
			}
		} else {
			messageArea.setText(message);
		}
		
		messageDiag.pack();
		messageDiag.show();
		
		// The viewport is reset to the top-left after the frame is shown, so long text opens at
		// its beginning wherever setting the text left the caret.
		messageScroller.getViewport().setViewPosition(new Point(0,0));
	}
	
	/**
	 * Each instance closes and disposes the one frame passed to its constructor, giving every
	 * scrolling dialog its own OK handler.
	 */
	protected class DialogOKListener implements ActionListener {
		private JFrame windowToClose;
		DialogOKListener(JFrame window) {
			windowToClose = window;
		}
		public void actionPerformed(ActionEvent e) {
			windowToClose.hide();
			windowToClose.dispose();
		}
	}
}
