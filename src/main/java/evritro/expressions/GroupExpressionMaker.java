/*
 * Builds a GroupExpression from a segment that opens with '(' by scanning to the matching ')' and
 * compiling the text between them.
 */
package evritro.expressions;

public class GroupExpressionMaker implements GeneralExpressionMaker {

	private DieCompiler dieCompiler;
	
	public GroupExpressionMaker(DieCompiler dieCompiler) {
		this.dieCompiler=dieCompiler;
	}
	
	public GeneralExpression makeIfApplicable(String code)
			throws CompileException {
		if(code.length()>=2 && code.startsWith("(")) {
            int end=1;
            int parDepth=1;
            // end finishes one past the closing parenthesis, so it equals the characters consumed.
            // For "(d6)+2" it stops at 4 and the inner text is "d6", so the trailing "+2" is not
            // part of the group's length.
            while(parDepth!=0) {
                if(end>=code.length()) throw new CompileException("Mismatched parenthesis.");
                if(code.charAt(end)=='(') parDepth++;
                if(code.charAt(end)==')') parDepth--;
                end++;
            }
            GeneralExpression contained=dieCompiler.makeExpression(code.substring(1,end-1), true);
            // Only empty parentheses compile to null; anything else that fails has thrown.
            if(contained==null) throw new CompileException("Empty parentheses.");
            GroupExpression group=new GroupExpression(end, contained);
            contained.setParent(group);
            return group;
		}
		return null;
	}
	
}
