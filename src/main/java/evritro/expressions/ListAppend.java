/*
 * Concatenates the results of its contained expressions in order, for values, booleans and both
 * kinds of distribution, while reporting the length of the whole bracketed text. Each method first
 * evaluates every child and totals the lengths of their results, then copies the child arrays into
 * one array of that size. The boolean accessors require every child to be boolean and otherwise
 * throw CompileException.
 */
package evritro.expressions;

//A bracketed list of expressions whose results are concatenated, such as [d6,2,d4]
public class ListAppend implements GeneralExpression, GeneralBooleanExpression {

    /**
     * Characters of source covered, brackets included.
     */
    private int codeLength;
    private GeneralExpression[] containedExpressions;
    private GeneralExpression parent;

    public ListAppend(int codeLength, GeneralExpression[] containedExpressions) {
        this.codeLength=codeLength;
        this.containedExpressions=containedExpressions;
    }

    /**
     * Every child must be boolean; with no children the list counts as boolean.
     */
    public boolean isBoolean() {
    	for(int i=0;i<containedExpressions.length;i++) {
    		if(!containedExpressions[i].isBoolean()) return false;
    	}
    	return true;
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
    	// Each child is evaluated once into this holding array, so the second pass copies without
    	// evaluating again. Child lists of lengths 2 and 3 give a five-entry result, with the
    	// first child's entries first.
    	int[][] dataLists=new int[containedExpressions.length][];
    	int totalData=0;
    	for(int i=0;i<dataLists.length;i++) {
    		dataLists[i]=containedExpressions[i].getValues(stack);
    		totalData+=dataLists[i].length;
    	}
    	int[] ret=new int[totalData];
    	int accessIndex=0;
    	for(int i=0;i<dataLists.length;i++) {
    		for(int j=0;j<dataLists[i].length;j++) {
    			ret[accessIndex++]=dataLists[i][j];
    		}
    	}
    	return ret;
    }
    
    public boolean[] getBooleans(int[] stack) throws CompileException {
    	if(isBoolean()) {
    		boolean[][] dataLists=new boolean[containedExpressions.length][];
    		int totalData=0;
    		for(int i=0;i<dataLists.length;i++) {
    			// The cast relies on isBoolean having checked every child above.
    			dataLists[i]=((GeneralBooleanExpression) containedExpressions[i]).getBooleans(stack);
    			totalData+=dataLists[i].length;
    		}
    		boolean[] ret=new boolean[totalData];
    		int accessIndex=0;
    		for(int i=0;i<dataLists.length;i++) {
    			for(int j=0;j<dataLists[i].length;j++) {
    				ret[accessIndex++]=dataLists[i][j];
    			}
    		}
    		return ret;
    	} else {
    		throw new CompileException("Attempt made to access a non-boolean as a boolean value.");
    	}
    }

    public IntegerDistribution[] getDistributions(int[] stack) throws CompileException {
    	IntegerDistribution[][] dataLists=new IntegerDistribution[containedExpressions.length][];
    	int totalData=0;
    	for(int i=0;i<dataLists.length;i++) {
    		dataLists[i]=containedExpressions[i].getDistributions(stack);
    		totalData+=dataLists[i].length;
    	}
    	IntegerDistribution[] ret=new IntegerDistribution[totalData];
    	int accessIndex=0;
    	for(int i=0;i<dataLists.length;i++) {
    		for(int j=0;j<dataLists[i].length;j++) {
    			// The children's distribution objects are placed in the result as they are,
    			// without copying.
    			ret[accessIndex++]=dataLists[i][j];
    		}
    	}
    	return ret;
    }
    
    public BooleanDistribution[] getBooleanDistributions(int[] stack) throws CompileException  {
    	if(isBoolean()) {
    		BooleanDistribution[][] dataLists=new BooleanDistribution[containedExpressions.length][];
    		int totalData=0;
    		for(int i=0;i<dataLists.length;i++) {
    			// Uses the same two-pass concatenation as getValues, over boolean distributions.
    			dataLists[i]=((GeneralBooleanExpression) containedExpressions[i]).getBooleanDistributions(stack);
    			totalData+=dataLists[i].length;
    		}
    		BooleanDistribution[] ret=new BooleanDistribution[totalData];
    		int accessIndex=0;
    		for(int i=0;i<dataLists.length;i++) {
    			for(int j=0;j<dataLists[i].length;j++) {
    				ret[accessIndex++]=dataLists[i][j];
    			}
    		}
    		return ret;
    	} else {
    		throw new CompileException("Attempt made to access a non-boolean as a boolean value.");
    	}
    }
}
