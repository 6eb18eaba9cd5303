/*
 * Recognises the sort keyword and compiles the rest of the string as the expression to sort. It
 * wraps the result in a Sort node whose length is the keyword's four characters plus the child's
 * length.
 */
package evritro.expressions;

public class SortMaker implements GeneralExpressionMaker {

    /** What the sort keyword looks like. */
	private static final String sortStr = "sort";
	
	private DieCompiler dieCompiler;
	
	public SortMaker(DieCompiler dieCompiler) {
		this.dieCompiler = dieCompiler;
	}
	
	public GeneralExpression makeIfApplicable(String expr) throws CompileException {
		
		if (expr.startsWith(sortStr)) {
			String baseExpr = expr.substring(sortStr.length());
			GeneralExpression base = dieCompiler.makeExpression(baseExpr, false);
			if(base != null) {
				Sort s = new Sort(sortStr.length() + base.getLength(), base);
				base.setParent(s);
				return s;
			}
			else {
				throw new CompileException("Sort keyword is not followed by a valid expression.");
			}
		}
		return null;
	}
}
