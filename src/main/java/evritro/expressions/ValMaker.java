/*
 * Makes a Val for any code starting with "val", consuming just those characters, and otherwise
 * returns null.
 */
package evritro.expressions;

public class ValMaker implements GeneralExpressionMaker {
	public static final String VAL_STR = "val";
	
	public ValMaker(DieCompiler dc){
	}

	public GeneralExpression makeIfApplicable(String code)
			throws CompileException {
		if (code.startsWith(VAL_STR))
			return new Val(VAL_STR.length());
		return null;
	}

}
