package evritro;

import evritro.expressions.CompileException;
import evritro.expressions.DieCompiler;
import evritro.expressions.GeneralExpression;

/**
 * Main EvriTro class - Controls program flow.
 */
public class EvriTro {
	
	/** Program entry point. */
	public static void main (String[] args) {
		
		// With no arguments the GUI starts, and nothing is printed.
		if(args.length == 0) {
			// Start the GUI application.
			new EvriTroMainWindow();
		}
		
		else if(args.length > 1 || args[0].equals("-help") || args[0].equals("/help") || args[0].equals("-?") || args[0].equals("/?")) {
			// An expression containing spaces must be quoted as one argument, or it is treated as
			// several and only help is shown.
			EvriTro.printHelp();
		}
		
		else {
			// Do regular commandline interface.
			EvriTro.printResults(args[0]);
		}
	}
	
	/** Help for command-line usage. */
	private static void printHelp() {
		
		System.err.println("EvriTro v1.0 Help");
		System.err.println("");
		System.err.println("Usage: java evritro/EvriTro [exp]");
		System.err.println("");
		System.err.println("Using no parameters will start the GUI mode.");
		System.err.println("Otherwise, exp should be a valid dice expression such as 3d10 or (4d6dl1)x6");
	}
	
	/** Executes the expression on the command line and displays the results. */  
	private static void printResults(String input) {
		
		try {
			// Compile and evaluate the die.
			DieCompiler testCompiler = new DieCompiler();
			GeneralExpression testDie = testCompiler.compileDie(input);
			int[] res = testDie.getValues(new int[] { 0 });
			
			// Print results.
			System.out.println(EvriTro.intsToString(res));
		}
		catch(CompileException e) {
			// Only compile errors are caught here. Their message goes to standard error, and
			// standard output stays empty.
			System.err.println(e.getMessage());
		}
		return;
	}
	
	/** Simple output for array of ints. */
	private static String intsToString(int[] ints) {
		
		// Output looks like [3, 5, 1], and an empty array gives [].
		StringBuffer result = new StringBuffer("[");
		for(int i = 0; i < ints.length; i++) {
			
			result.append(ints[i]);
			// The separator is added only between elements, never after the last one.
			if(i + 1 < ints.length) {
				result.append(", ");
			}
		}
		result.append("]");
		
		return result.toString();
	}
}
