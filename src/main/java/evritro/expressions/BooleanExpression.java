/*
 * Represents a boolean node: either a fixed true/false value or a comparison of two child
 * expressions, depending on which constructor ran. getBooleans and getBooleanDistributions
 * evaluate the children and combine their arrays by the arithmetic node's shape rules. Equal
 * lengths pair up and a single value broadcasts; otherwise the values SumProd.sumOf gives for each
 * side are compared once. getValues and getDistributions return the same results as the integers 1
 * and 0.
 */
package evritro.expressions;

public class BooleanExpression implements GeneralBooleanExpression {
	// How to construct this

	// Method 1: You give it two numbers to compare and a comparison type
	// Method 2: You give it a constant boolean to always output
	public static final int TYPE_INVALID = -1;
	public static final int TYPE_CONSTANT = 0;
	public static final int TYPE_COMPARISON = 1;

	/**
	 * Holds TYPE_CONSTANT or TYPE_COMPARISON as set by the constructor; both evaluation methods
	 * throw for any other value.
	 */
	private int type;

	// Types of comparison for method 1
	public static final int COMPARE_INVALID = -1;
	public static final int COMPARE_GT = 2;
	public static final int COMPARE_GTE = 3;
	public static final int COMPARE_LT = 4;
	public static final int COMPARE_LTE = 5;
	public static final int COMPARE_EQUAL = 6;
	public static final int COMPARE_NEQUAL = 7;

	private int compareType; // For method 1
	private boolean valueConstant; // For method 2

	private GeneralExpression valueA; // For method 1
	private GeneralExpression valueB; // For method 1

	private int codeLength;
	private GeneralExpression parent;

	// Use method 2 constructor
	public BooleanExpression(int length, boolean constant) {
		codeLength = length;
		type = TYPE_CONSTANT;
		valueConstant = constant;
	}

	// Use method 1 constructor
	public BooleanExpression(int length, int compare, GeneralExpression contA,
			GeneralExpression contB) {
		codeLength = length;
		type = TYPE_COMPARISON;
		compareType = compare;

		valueA = contA;
		valueB = contB;
	}

	public boolean isBoolean() {
		return true;
	}

	public int getLength() {
		return codeLength;
	}

	@Override
	public GeneralExpression getParent() {
		return parent;
	}

	@Override
	public void setParent(GeneralExpression par) {
		parent = par;
	}

	@Override
	public boolean[] getBooleans(int[] stack) throws CompileException {
		switch (type) {
		case TYPE_CONSTANT:
			// A constant always yields a single-element array.
			return new boolean[] { valueConstant };
		case TYPE_COMPARISON: {
			int[] valsA = valueA.getValues(stack);
			int[] valsB = valueB.getValues(stack);

			if (valsA.length == valsB.length) {
				boolean[] result = new boolean[valsA.length];
				for (int i = 0; i < result.length; i++) {
					result[i] = this.doOperation(compareType, valsA[i], valsB[i]);
				}
				return result;
			} else if (valsA.length == 1) {
				// Would do the same as below and create
				// arrays that contain only one value !
				boolean[] result = new boolean[valsB.length];
				for (int i = 0; i < result.length; i++) {
					result[i] = this
							.doOperation(compareType, valsA[0], valsB[i]);
				}
				return result;
			} else if (valsB.length == 1) {
				boolean[] result = new boolean[valsA.length];
				for (int i = 0; i < result.length; i++) {
					result[i] = this
							.doOperation(compareType, valsA[i], valsB[0]);
				}
				return result;
			} else {
				// The lengths differ and neither is 1, so the SumProd.sumOf value of each side is
				// compared once, giving a one-element result.
				return new boolean[] { doOperation(compareType,
						SumProd.sumOf(valsA), SumProd.sumOf(valsB)) };
			}
		}
		default:
			throw new CompileException(
					"Invalid boolean operation class; must be constant or comparison.");
		}
	}

	/**
	 * Throws for any comparator outside GT through NEQUAL, including COMPARE_INVALID.
	 */
	public boolean doOperation(int operator, int a, int b)
			throws CompileException {
		switch (operator) {
		case COMPARE_GT:
			return a > b;
		case COMPARE_GTE:
			return a >= b;
		case COMPARE_LT:
			return a < b;
		case COMPARE_LTE:
			return a <= b;
		case COMPARE_EQUAL:
			return a == b;
		case COMPARE_NEQUAL:
			return a != b;
		default:
			throw new CompileException("Invalid comparator type.");
		}
	}

	/**
	 * Tests every pair of values across the two ranges and adds the product of their probabilities
	 * to the true or false side. For example, if A and B are each 1 or 2 at 0.5, A > B gives true
	 * 0.25 and false 0.75.
	 */
	public BooleanDistribution doOperation(int operator,
			IntegerDistribution a, IntegerDistribution b)
			throws CompileException {
		BooleanDistribution result = new BooleanDistribution(0);
		for (int i = a.getMin(); i <= a.getMax(); i++) {
			for (int j = b.getMin(); j <= b.getMax(); j++) {
				result.addToProbOf(doOperation(operator, i, j), a.getProbOf(i)
						* b.getProbOf(j));
			}
		}
		return result;
	}

	@Override
	public int[] getValues(int[] stack) throws CompileException {
		boolean[] bools = getBooleans(stack);
		int[] result = new int[bools.length];
		for (int i = 0; i < result.length; i++) {
			// True maps to 1 and false to 0, which matches the layout of BooleanDistribution.
			result[i] = bools[i] ? 1 : 0;
		}
		return result;
	}

	@Override
	public IntegerDistribution[] getDistributions(int[] stack)
			throws CompileException {
		// A BooleanDistribution is an IntegerDistribution over 0..1, so the boolean result serves
		// as is.
		return getBooleanDistributions(stack);
	}

	@Override
	public BooleanDistribution[] getBooleanDistributions(int[] stack)
			throws CompileException {
		BooleanDistribution[] result;
		switch (type) {
		case TYPE_CONSTANT:
			result = new BooleanDistribution[1];
			result[0] = new BooleanDistribution(0.0);
			// A constant is certain, so the chosen side gets probability 1.
			result[0].setProbOf(valueConstant, 1.0);
			break;
		case TYPE_COMPARISON:
			IntegerDistribution[] valsA = valueA.getDistributions(stack);
			IntegerDistribution[] valsB = valueB.getDistributions(stack);
			if (valsA.length == valsB.length) {
				result = new BooleanDistribution[valsA.length];
				for (int i = 0; i < result.length; i++) {
					result[i] = this.doOperation(compareType, valsA[i],
							valsB[i]);
				}
			} else if (valsA.length == 1) {
				// Would do the same as below and create
				// arrays that contain only one value !
				result = new BooleanDistribution[valsB.length];
				for (int i = 0; i < result.length; i++) {
					result[i] = this.doOperation(compareType, valsA[0],
							valsB[i]);
				}
			} else if (valsB.length == 1) {
				result = new BooleanDistribution[valsA.length];
				for (int i = 0; i < result.length; i++) {
					result[i] = this.doOperation(compareType, valsA[i],
							valsB[0]);
				}
			} else {
				result = new BooleanDistribution[] { doOperation(compareType,
						SumProd.sumOf(valsA), SumProd.sumOf(valsB)) };
			}
			break;
		default:
			throw new CompileException(
					"Invalid boolean operation class; must be constant or comparison.");
		}
		return result;
	}
}
