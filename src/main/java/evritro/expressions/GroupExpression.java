/*
 * Wraps one inner expression for a parenthesised section, passing every evaluation straight to it
 * while reporting the length of the whole bracketed text. The boolean accessors check the inner
 * expression's isBoolean first and throw CompileException instead of casting a numeric expression.
 */
package evritro.expressions;

//A dice expression confined to its own section of code in parentheses such as (d(6)D3+2)
public class GroupExpression implements GeneralExpression, GeneralBooleanExpression {

    /**
     * Characters of source covered, parentheses included.
     */
    private int codeLength;
    private GeneralExpression containedExpression;
    /**
     * Enclosing node, set by whoever wraps this group; null until then.
     */
    private GeneralExpression parent;

    public GroupExpression(int codeLength, GeneralExpression containedExpression) {
        this.codeLength=codeLength;
        this.containedExpression=containedExpression;
    }

    public boolean isBoolean() {
        return containedExpression.isBoolean();
    }

    public int getLength() {
        return codeLength;
    }

    public GeneralExpression getParent() {
        return parent;
    }

    public void setParent(GeneralExpression par) {
        parent=par;
    }

    public int[] getValues(int[] stack) throws CompileException {
        return containedExpression.getValues(stack);
    }
    
    /**
     * The cast is reached only after isBoolean confirms the inner expression is boolean, and the
     * same check guards getBooleanDistributions below.
     */
    public boolean[] getBooleans(int[] stack) throws CompileException {
    	if(containedExpression.isBoolean()) {
    		return ((GeneralBooleanExpression) containedExpression).getBooleans(stack);
    	} else {
    		throw new CompileException("Attempt made to access a non-boolean as a boolean value.");
    	}
    }

    public IntegerDistribution[] getDistributions(int[] stack) throws CompileException {
        return containedExpression.getDistributions(stack);
    }
    
    public BooleanDistribution[] getBooleanDistributions(int[] stack) throws CompileException  {
    	if(containedExpression.isBoolean()) {
    		return ((GeneralBooleanExpression) containedExpression).getBooleanDistributions(stack);
    	} else {
    		throw new CompileException("Attempt made to access a non-boolean as a boolean value.");
    	}
    }
}
