/*
 * Stands in for the nearest enclosing RecurseWrapper, or for the tree's root when none encloses
 * it, and re-evaluates that expression when asked for a value, so an expression can refer to
 * itself. A per-instance counter bounds the nesting: each evaluation raises it, and once it passes
 * maxRecursion the call yields zero instead of descending further. Boolean access reads the same
 * integer results and treats nonzero as true.
 */
package evritro.expressions;

/**
 * A dummy expression which can be directly nested inside itself to specify recursive behavior.
 */
public class Recurse implements GeneralExpression, GeneralBooleanExpression {

	private int codeLength;
	private int maxRecursion;
	private int recursionCount;
	private GeneralExpression parent;

	public Recurse(int codeLength, int maxRecursion) {
		
		this.codeLength = codeLength;
		this.maxRecursion = maxRecursion;
		this.recursionCount = 0;
	}

	public boolean isBoolean() {
		return getRecursionExpression().isBoolean();
	}

	public int getLength() {
		return codeLength;
	}

	public GeneralExpression getParent() {
		return parent;
	}

	public void setParent(GeneralExpression parent) {
		this.parent = parent;
	}

	public int[] getValues(int[] dice) throws CompileException {

		// The counter is lowered again on both paths, so nested calls unwind it; with maxRecursion
		// 3, the fourth nested evaluation of this same instance returns [0].
		recursionCount++;
		if(recursionCount <= maxRecursion) {
			int[] result = getRecursionExpression().getValues(dice);
			recursionCount--;
			return result;
		} else {
			recursionCount--;
			return new int[] { 0 };
		}
	}

	public IntegerDistribution[] getDistributions(int[] dice) throws CompileException {
		
		recursionCount++;
		if(recursionCount <= maxRecursion) {
			IntegerDistribution[] result = getRecursionExpression().getDistributions(dice);
			recursionCount--;
			return result;
		} else {
			recursionCount--;
			// Past the limit the result is a single distribution that is certain to be 0.
			return new IntegerDistribution[] { new IntegerDistribution(0,0,1.0) };
		}
	}
	
	public boolean[] getBooleans(int[] dice) throws CompileException {
		
		if (isBoolean()) {
			int[] value = getValues(dice);
			boolean[] result = new boolean[value.length];
			for (int i = 0; i < result.length; i++) {
				result[i] = value[i] != 0;
			}
			return result;
		}
		else {
			throw new CompileException("Attempt made to access a non-boolean as a boolean value.");
		}
	}
	
	public BooleanDistribution[] getBooleanDistributions(int[] dice) throws CompileException {
		
		if (isBoolean()) {
			IntegerDistribution[] dist = getDistributions(dice);
			BooleanDistribution[] result = new BooleanDistribution[dist.length];
			for (int i = 0; i < result.length; i++) {
				result[i] = BooleanDistribution.convert(dist[i]);
			}
			return result;
		}
		else {
			throw new CompileException("Attempt made to access a non-boolean as a boolean value.");
		}
	}
	
	/**
	 * Returns the nearest enclosing RecurseWrapper in the expression tree,
	 * or this object's root if no wrappers exist.
	 * @return the expression to recurse into.
	 */
	protected GeneralExpression getRecursionExpression() {
		
		GeneralExpression prev = null;
		GeneralExpression ptr = this;
		// The target is found by class name, so only a class whose name contains RecurseWrapper
		// stops the walk up the parent chain.
		while (ptr != null && ptr.getClass().getName().indexOf("RecurseWrapper") < 0) {
			prev = ptr;
			ptr = ptr.getParent();
		}
		if (ptr == null) {
			return prev;
		}
		else {
			return ptr;
		}
	}
}
