/*
 * Detects a leading sum or product keyword, records the mode it selects, and compiles the
 * remainder of the string as the expression to fold. The resulting SumProd's length is the
 * keyword's length plus the child's length. Without a keyword the method returns null. A keyword
 * that is not followed by a compilable expression raises CompileException.
 */
package evritro.expressions;

public class SumProdMaker implements GeneralExpressionMaker {
	
	private static String sumStr = "sum";
	private static String productStr = "product";
	
	private DieCompiler dieCompiler;

	public SumProdMaker(DieCompiler dieCompiler) {
		this.dieCompiler = dieCompiler;
	}
	
	public GeneralExpression makeIfApplicable(String description) throws CompileException {
		int tallyExpressionStart = 0;
		int mode = SumProd.MODE_INVALID;

		// "sum" is tested first; neither keyword begins with the other, so this order does not
		// change which mode is chosen.
		if(description.startsWith(sumStr)) {
			tallyExpressionStart += sumStr.length();
			mode = SumProd.MODE_SUM;
		} else if(description.startsWith(productStr)) {
			tallyExpressionStart += productStr.length();
			mode = SumProd.MODE_PRODUCT;
		} else {
			return null;
		}

		// let another expressionMaker do the actual parsing
		String tallyExpressionStr = description.substring(tallyExpressionStart);
		GeneralExpression tallyExpression = dieCompiler.makeExpression(tallyExpressionStr, false);
		if (tallyExpression != null) {
			SumProd modExpression = new SumProd(tallyExpressionStart + tallyExpression.getLength(), mode, tallyExpression);
			tallyExpression.setParent(modExpression);
			return modExpression;
		}
		else {
			throw new CompileException("Sum or product keyword not followed by a valid expression.");
		}
	}

}
