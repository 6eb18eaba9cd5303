package evritro.expressions;

public class RangeMaker implements GeneralExpressionMaker {
    
    /** The string which represents the range keyword. */
    private static final String RANGE_STR = "range";
    
	private DieCompiler dieCompiler;
	
	public RangeMaker(DieCompiler dieCompiler) {
		this.dieCompiler = dieCompiler;
	}
	
	/**
	 * Parses "range(start,finish)". Returns null when the text is not a range, so other makers can
	 * try. Once the keyword and an opening parenthesis are seen, malformed contents throw instead.
	 */
	public GeneralExpression makeIfApplicable(String expr) throws CompileException {

	    // if the string does not start with the keyword
	    if (!expr.startsWith(RANGE_STR)) {
	    	return null;
	    }
	    
        expr = expr.substring(RANGE_STR.length());
        
        // if the expression doesn't have at least a pair of parentheses
        if (!(expr.length() > 2 && expr.startsWith("("))) {
            return null;
        }
        
        // Scanning starts after the opening parenthesis at depth 1 and stops at its matching
        // close. Only a comma at depth 1 separates the two ends.
        int i = 1;
        int parenthesisCount = 1;
        int rightParenthesisIndex = -1;
        int commaIndex = -1;
        while (i < expr.length() && parenthesisCount > 0) {
            if (expr.charAt(i) == '(') {
                parenthesisCount++;
            }
            else if (expr.charAt(i) == ')') {
                parenthesisCount--;
                if (parenthesisCount == 0) {
                    rightParenthesisIndex = i;
                }
            }
            else if (expr.charAt(i) == ',') {
                if (parenthesisCount == 1) {
                    if (commaIndex != -1) {
                        throw new CompileException("Too many commas in range expression; must have exactly one.");
                    }
                    commaIndex = i;
                }
                else {
                    // commas inside parentheses will be ignored until that parenthesis closes
                }
            }
            
            i++;
        }
        
        if (rightParenthesisIndex == -1) {
            throw new CompileException("Mismatched parenthesis found when parsing range expression.");
        }
        if (commaIndex == -1) {
            throw new CompileException("Syntax error: Comma required in range expression.");
        }
        
        // find start and finish expressions
        String startExpr = expr.substring(1,commaIndex);
        String finishExpr = expr.substring(commaIndex+1,rightParenthesisIndex);
        GeneralExpression startGeneralExpr = dieCompiler.makeExpression(startExpr, true);
        GeneralExpression finishGeneralExpr = dieCompiler.makeExpression(finishExpr, true);
        
        // make range expression, set it as the parent of its contents, and return
        Range rangeGeneralExpr = new Range(rightParenthesisIndex + RANGE_STR.length() + 1, 
        								   startGeneralExpr, finishGeneralExpr);
        startGeneralExpr.setParent(rangeGeneralExpr);
        finishGeneralExpr.setParent(rangeGeneralExpr);
        return rangeGeneralExpr;
	}
}
