package evritro.expressions;

public class ArithmeticExpressionMaker implements GeneralExpressionMaker {
	private DieCompiler dieCompiler;

	public ArithmeticExpressionMaker(DieCompiler dieCompiler) {
		this.dieCompiler = dieCompiler;
	}

	/**
	 * Returns null when no operator lies outside parentheses, lists and braces, or when either side
	 * fails to parse.
	 */
	public GeneralExpression makeIfApplicable(String str)
			throws CompileException {
		int opType = ArithmeticExpression.OPERATOR_INVALID;
		int indexForSplit = -1;

		// Pass 0 looks for + and -, pass 1 for * / %, pass 2 for ^. Passes 0 and 1 split at the
		// last operator, so that a chain groups to the left (10-2-3 is (10-2)-3), and pass 2 at the
		// first, so that ^ groups to the right. A + or - right after another is a sign (3--2).
		// Operators inside parentheses, lists and braces are skipped.
		for (int pass = 0; indexForSplit == -1 && pass < 3; pass++) {
			int depth = 0;
			for (int i = 0; i < str.length(); i++) {
				if (str.charAt(i) == '(' || str.charAt(i) == '[' || str.charAt(i) == '{') {
					depth++;
				}
				if (str.charAt(i) == ')' || str.charAt(i) == ']' || str.charAt(i) == '}') {
					depth--;
				}
				if (depth == 0) {
					if (pass == 0 && (i == 0 || "+-".indexOf(str.charAt(i - 1)) == -1)) {
						if (str.charAt(i) == '+') {
							opType = ArithmeticExpression.OPERATOR_ADD;
							indexForSplit = i;
						} else if (str.charAt(i) == '-') {
							opType = ArithmeticExpression.OPERATOR_SUBTRACT;
							indexForSplit = i;
						}
					} else if (pass == 1) {
						if (str.charAt(i) == '*') {
							opType = ArithmeticExpression.OPERATOR_MULTIPLY;
							indexForSplit = i;
						}
						if (str.charAt(i) == '/') {
							opType = ArithmeticExpression.OPERATOR_DIVIDE;
							indexForSplit = i;
						}
						if (str.charAt(i) == '%') {
							opType = ArithmeticExpression.OPERATOR_REMAINDER;
							indexForSplit = i;
						}
					} else if (pass == 2 && indexForSplit == -1) {
						if (str.charAt(i) == '^') {
							opType = ArithmeticExpression.OPERATOR_EXPONENT;
							indexForSplit = i;
						}
					}

				}
			}
		}

		if (indexForSplit == -1) {
			return null;
		} else {
			String substrA = str.substring(0, indexForSplit);
			String substrB = str.substring(indexForSplit + 1);

			GeneralExpression expA;
			GeneralExpression expB;

			// A leading + or - has no left operand, so it is read as 0 plus or minus the rest.
			// Example: "-3" becomes 0 - 3. The zero-length constant keeps the total length equal
			// to 1 + the right side.
			if (indexForSplit == 0
					&& (opType == ArithmeticExpression.OPERATOR_ADD || opType == ArithmeticExpression.OPERATOR_SUBTRACT)) {
				expA = new Constant(0, 0);
				expB = dieCompiler.makeExpression(substrB, false);
			} else {
				expA = dieCompiler.makeExpression(substrA, true);
				expB = dieCompiler.makeExpression(substrB, false);
			}

			if (expA == null || expB == null) {
				return null;
			} else {
				ArithmeticExpression exp = new ArithmeticExpression(
						expA.getLength() + 1 + expB.getLength(), opType, expA,
						expB);
				expA.setParent(exp);
				expB.setParent(exp);
				return exp;
			}
		}
	}
}
