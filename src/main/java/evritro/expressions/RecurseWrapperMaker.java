package evritro.expressions;

public class RecurseWrapperMaker implements GeneralExpressionMaker {

	private DieCompiler dieCompiler;

	public RecurseWrapperMaker(DieCompiler dieCompiler) {
		this.dieCompiler = dieCompiler;
	}

	public GeneralExpression makeIfApplicable(String expr) throws CompileException {

		// "{}" is the shortest possible pair. Shorter text, or text not opening with a brace, is
		// not claimed.
		if (expr.length() >= 2) {
			if (expr.startsWith("{")) {
				// read ahead until we find the matching brace
				int index = 1;
				int braceCount = 1;
				while (braceCount != 0) {
					if (index >= expr.length()) {
						throw new CompileException("Mismatched braces in expression: " + expr);
					}
					if (expr.charAt(index) == '{') {
						braceCount++;
					}
					if (expr.charAt(index) == '}') {
						braceCount--;
					}
					index++;
				}

				// at this point, index points just past the matching closing brace

				// construct sub- GeneralExpression
				String subStr = expr.substring(1,index-1);
				GeneralExpression sub = dieCompiler.makeExpression(subStr, true);
				
				// Code length is index: "{d6}+1" gives 4, so text after the closing brace is left
				// to the caller.
				RecurseWrapper recurseWrapper = new RecurseWrapper(index,sub);
				sub.setParent(recurseWrapper);

				return recurseWrapper;
			}
		}
		return null;
	}
}
