/*
 * Implemented by each maker that turns a code segment into a GeneralExpression.
 */
package evritro.expressions;

public interface GeneralExpressionMaker {

	public GeneralExpression makeIfApplicable(String codeSegment) throws CompileException;

}
