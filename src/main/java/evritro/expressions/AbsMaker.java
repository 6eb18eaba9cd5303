/*
 * Recognises text that starts with abs followed by a parenthesised argument. It compiles the
 * argument through the DieCompiler, wraps it in an Abs and links the child's parent; any other
 * text gives null.
 */
package evritro.expressions;

public class AbsMaker implements GeneralExpressionMaker {
	private static final String ABS_STR = "abs";
	private DieCompiler dieCompiler;

	public AbsMaker(DieCompiler dieCompiler) {
		this.dieCompiler = dieCompiler;
	}

	public GeneralExpression makeIfApplicable(String str)
			throws CompileException {
		if (str.startsWith(ABS_STR)) {
			str = str.substring(ABS_STR.length());
			// At least three characters, as in (x), are needed, so an empty () is rejected.
			if (str.length() > 2 && str.startsWith("(")) {
				int depth = 1;
				int indexClose = -1;

				// Tracks nesting to find the parenthesis that closes the first one; the loop stops
				// once depth returns to 0.
				for (int i = 1; i < str.length() && depth > 0; i++) {
					if (str.charAt(i) == '(') {
						depth++;
					} else if (str.charAt(i) == ')') {
						depth--;
						if (depth == 0) {
							indexClose = i;
						}
					}
				}

				if (indexClose == -1) {
					throw new CompileException(
							"Mismatched parenthesis found when parsing absolute value expression.");
				} else {
					GeneralExpression inside = dieCompiler.makeExpression(
							str.substring(1, indexClose), true);
					// The length covers all consumed text: for abs(2), str is (2) and indexClose
					// is 2, so 3+2+1 = 6.
					Abs exp = new Abs(ABS_STR.length() + indexClose + 1, inside);
					inside.setParent(exp);
					return exp;
				}

			} else {
				return null;
			}
		} else {
			return null;
		}
	}
}
