/*
 * Recognises the recurse keyword at the start of a string and builds a Recurse node that covers
 * only the keyword's characters, with its depth limit read from the DieCompiler.
 */
package evritro.expressions;

public class RecurseMaker implements GeneralExpressionMaker {
    
	private DieCompiler dieCompiler;
	
	public RecurseMaker(DieCompiler dieCompiler) {
		this.dieCompiler = dieCompiler;
	}

    /** The string which represents the recurse keyword. */
	public static final String RECURSE_STR = "recurse";
	
	public GeneralExpression makeIfApplicable(String expr) throws CompileException {
		if(expr.startsWith(RECURSE_STR)) {
			return new Recurse(RECURSE_STR.length(),dieCompiler.getMaxRecursion());
		}		
		
		return null;
	}
}
