package evritro.expressions;

public class RepeatMaker implements GeneralExpressionMaker {

	private DieCompiler dieCompiler;

	public RepeatMaker(DieCompiler dieCompiler) {
		this.dieCompiler = dieCompiler;
	}

	public GeneralExpression makeIfApplicable(String expr) throws CompileException {

		// find the x which must be present in a valid repeat expression,
		// skipping any x inside parentheses.
		int mulIndex = -1;
		int parenthesisCount = 0;
		// Only the first x at parenthesis depth 0 splits the text. Braces are not tracked, so an x
		// inside braces still counts.
		for (int i = 0; mulIndex == -1 && i < expr.length(); i++) {
			if (expr.charAt(i) == '(') {
				parenthesisCount++;
			}
			if (expr.charAt(i) == ')') {
				parenthesisCount--;
			}
			if (parenthesisCount == 0 && expr.charAt(i) == 'x') {
				mulIndex = i;
			}
		}

		// if x couldn't be found, return null, this is not a valid repeat
		// expression
		if (mulIndex == -1) {
			return null;
		}

		// use indexes to pull out GeneralExpression strings for left and right
		// sides of x
		String repeatedE = expr.substring(0,mulIndex);
		String repeatCountE = expr.substring(mulIndex+1);

		// create GeneralExpressions using these strings
		GeneralExpression repeatedGeneralExpr = dieCompiler.makeExpression(repeatedE, true);
		GeneralExpression repeatCountGeneralExpr = dieCompiler.makeExpression(repeatCountE, false);

		// check validity of new GeneralExpressions
		if (repeatedGeneralExpr == null || repeatCountGeneralExpr == null) {
			return null;
		}

		// construct the repeated GeneralExpression
		Repeat repeatedExpr = new Repeat(1+repeatedGeneralExpr.getLength()+repeatCountGeneralExpr.getLength(),repeatedGeneralExpr,repeatCountGeneralExpr);
		
		// set it as the parent of its components
		repeatedGeneralExpr.setParent(repeatedExpr);
		repeatCountGeneralExpr.setParent(repeatedExpr);

		return repeatedExpr;
	}
}
