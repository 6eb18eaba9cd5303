/*
 * Parses a true/false literal or a comparison into a BooleanExpression. Literals are matched as
 * prefixes. Otherwise the text is split at the first comparison operator outside parentheses, each
 * side is compiled through the DieCompiler, and the new node becomes both sides' parent. Returns
 * null when no operator is found or either side fails to compile.
 */
package evritro.expressions;

public class BooleanExpressionMaker implements GeneralExpressionMaker {
	private static final String trueStr = "true";
	private static final String falseStr = "false";
	private DieCompiler dieCompiler;

	public BooleanExpressionMaker(DieCompiler dieCompiler) {
		this.dieCompiler = dieCompiler;
	}

	public GeneralExpression makeIfApplicable(String str)
			throws CompileException {
		if (str.startsWith(trueStr)) {
			return new BooleanExpression(trueStr.length(), true);
		} else if (str.startsWith(falseStr)) {
			return new BooleanExpression(falseStr.length(), false);
		}

		int comparison = BooleanExpression.COMPARE_INVALID;
		int indexForSplit = -1;
		int stringSplitLength = 0;
		int depth = 0;

		// Only round parentheses change depth. The loop ends at the first operator found at depth
		// 0, so a<b<c splits into a and b<c.
		for (int i = 0; indexForSplit == -1 && i < str.length(); i++) {
			if (str.charAt(i) == '(') {
				depth++;
			}
			if (str.charAt(i) == ')') {
				depth--;
			}
			if (depth == 0) {
				String targetString = str.substring(i);
				// Two-character operators are tested before their one-character prefixes, so >= is
				// never read as > with =b on the right.
				if (targetString.startsWith(">=")) {
					comparison = BooleanExpression.COMPARE_GTE;
					indexForSplit = i;
					stringSplitLength = 2;
				} else if (targetString.startsWith("<=")) {
					comparison = BooleanExpression.COMPARE_LTE;
					indexForSplit = i;
					stringSplitLength = 2;
				} else if (targetString.startsWith(">")) {
					comparison = BooleanExpression.COMPARE_GT;
					indexForSplit = i;
					stringSplitLength = 1;
				} else if (targetString.startsWith("<")) {
					comparison = BooleanExpression.COMPARE_LT;
					indexForSplit = i;
					stringSplitLength = 1;
				} else if (targetString.startsWith("==")) {
					comparison = BooleanExpression.COMPARE_EQUAL;
					indexForSplit = i;
					stringSplitLength = 2;
				} else if (targetString.startsWith("=")) {
					comparison = BooleanExpression.COMPARE_EQUAL;
					indexForSplit = i;
					stringSplitLength = 1;
				} else if (targetString.startsWith("!=")) {
					comparison = BooleanExpression.COMPARE_NEQUAL;
					indexForSplit = i;
					stringSplitLength = 2;
				}
			}
		}

		if (indexForSplit == -1) {
			return null;
		} else {
			String substrA = str.substring(0, indexForSplit);
			String substrB = str.substring(indexForSplit + stringSplitLength);

			GeneralExpression expA = dieCompiler.makeExpression(substrA, true);
			GeneralExpression expB = dieCompiler.makeExpression(substrB, false);

			if (expA == null || expB == null) {
				return null;
			} else {
				// The length adds both sides and the operator width: for sides of length 1 around
				// >=, 1+2+1 = 4.
				BooleanExpression exp = new BooleanExpression(
						expA.getLength() + stringSplitLength + expB.getLength(),
						comparison, expA, expB);
				expA.setParent(exp);
				expB.setParent(exp);
				return exp;
			}
		}
	}
}
