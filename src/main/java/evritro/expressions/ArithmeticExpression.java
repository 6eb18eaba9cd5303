/*
 * Evaluates one binary arithmetic node (add, subtract, multiply, divide, remainder or power) over
 * two child expressions, either to integers or to probability distributions. Both evaluation
 * methods get the children's arrays first and combine them by the same shape rules. Equal lengths
 * pair element by element, and a single value is broadcast against the other side. Two different
 * lengths above one are each collapsed to one value before a single result is formed. The public
 * static doOperation does the distribution arithmetic for any two distributions.
 */
package evritro.expressions;

public class ArithmeticExpression implements GeneralExpression {
	/**
	 * Operator codes; ArithmeticExpressionMaker picks one from the operator character, and INVALID
	 * means none was chosen.
	 */
	public static final int OPERATOR_INVALID = -1;
	public static final int OPERATOR_ADD = 0;
	public static final int OPERATOR_SUBTRACT = 1;
	public static final int OPERATOR_MULTIPLY = 2;
	public static final int OPERATOR_DIVIDE = 3;
	public static final int OPERATOR_REMAINDER = 4;
	public static final int OPERATOR_EXPONENT = 5;

	private int type;
	private GeneralExpression valueA;
	private GeneralExpression valueB;
	private int codeLength;
	private GeneralExpression parent;

	public ArithmeticExpression(int length, int op, GeneralExpression contA,
			GeneralExpression contB) {
		codeLength = length;
		type = op;
		valueA = contA;
		valueB = contB;
	}

	public boolean isBoolean() {
		return false;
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
	public int[] getValues(int[] stack) throws CompileException {
		// This check runs before either child is evaluated, so an invalid node fails without
		// evaluating them.
		if (type == OPERATOR_INVALID) {
			throw new CompileException(
					"Internal error: Invalid arithmetic operator mode.");
		}
		int[] valsA = valueA.getValues(stack);
		int[] valsB = valueB.getValues(stack);
		// Equal lengths pair element by element, and this branch also covers both sides having
		// exactly one value.
		if (valsA.length == valsB.length) {
			int[] result = new int[valsA.length];
			for (int i = 0; i < result.length; i++) {
				switch (type) {
				case OPERATOR_ADD:
					result[i] = valsA[i] + valsB[i];
					break;
				case OPERATOR_SUBTRACT:
					result[i] = valsA[i] - valsB[i];
					break;
				case OPERATOR_MULTIPLY:
					result[i] = valsA[i] * valsB[i];
					break;
				case OPERATOR_DIVIDE:
					// Division and remainder truncate toward zero, as Java int arithmetic does,
					// and a zero divisor throws ArithmeticException.
					result[i] = valsA[i] / valsB[i];
					break;
				case OPERATOR_REMAINDER:
					result[i] = valsA[i] % valsB[i];
					break;
				// Power is computed by repeated multiplication: 2^3 loops three times to give 8.
				// An exponent of 0 or below leaves power at 1, and large products wrap as int.
				case OPERATOR_EXPONENT: // gross but quickest way
					int power = 1;
					for (int j = 0; j < valsB[i]; j++) {
						power *= valsA[i];
					}
					result[i] = power;
					break;
				}
			}
			return result;
		} else if (valsA.length == 1) {
			// Would do the same as below and create
			// arrays that contain only one value !
			int[] result = new int[valsB.length];

			for (int i = 0; i < result.length; i++) {
				switch (type) {
				case OPERATOR_ADD:
					result[i] = valsA[0] + valsB[i];
					break;
				case OPERATOR_SUBTRACT:
					result[i] = valsA[0] - valsB[i];
					break;
				case OPERATOR_MULTIPLY:
					result[i] = valsA[0] * valsB[i];
					break;
				case OPERATOR_DIVIDE:
					result[i] = valsA[0] / valsB[i];
					break;
				case OPERATOR_REMAINDER:
					result[i] = valsA[0] % valsB[i];
					break;
				case OPERATOR_EXPONENT: // gross but quickest way
					int power = 1;
					for (int j = 0; j < valsB[i]; j++) {
						power *= valsA[0];
					}
					result[i] = power;
					break;
				}
			}
			return result;
		} else if (valsB.length == 1) {
			// The right side has one value, so it is broadcast: [1,2,3] - [1] gives [0,1,2].
			int[] result = new int[valsA.length];

			for (int i = 0; i < result.length; i++) {
				switch (type) {
				case OPERATOR_ADD:
					result[i] = valsA[i] + valsB[0];
					break;
				case OPERATOR_SUBTRACT:
					result[i] = valsA[i] - valsB[0];
					break;
				case OPERATOR_MULTIPLY:
					result[i] = valsA[i] * valsB[0];
					break;
				case OPERATOR_DIVIDE:
					result[i] = valsA[i] / valsB[0];
					break;
				case OPERATOR_REMAINDER:
					result[i] = valsA[i] % valsB[0];
					break;
				case OPERATOR_EXPONENT: // gross but quickest way
					int power = 1;
					for (int j = 0; j < valsB[0]; j++) {
						power *= valsA[i];
					}
					result[i] = power;
					break;
				}
			}
			return result;
		} else {
			// The lengths differ and neither is 1, so each side is summed and one value comes
			// back: [1,2,3] + [4,5] gives [15].
			int[] result = new int[1];
			int sumA = 0;
			int sumB = 0;
			for (int i = 0; i < valsA.length; i++) {
				sumA += valsA[i];
			}
			for (int i = 0; i < valsB.length; i++) {
				sumB += valsB[i];
			}
			switch (type) {
			case OPERATOR_ADD:
				result[0] = sumA + sumB;
				break;
			case OPERATOR_SUBTRACT:
				result[0] = sumA - sumB;
				break;
			case OPERATOR_MULTIPLY:
				result[0] = sumA * sumB;
				break;
			case OPERATOR_DIVIDE:
				result[0] = sumA / sumB;
				break;
			case OPERATOR_REMAINDER:
				result[0] = sumA % sumB;
				break;
			case OPERATOR_EXPONENT: // gross but quickest way
				int power = 1;
				for (int j = 0; j < sumB; j++) {
					power *= sumA;
				}
				result[0] = power;
				break;
			default:
				break;
			}
			return result;
		}
	}

	/**
	 * Applies the same shape rules as getValues to distributions; in the last case SumProd.sumOf
	 * collapses each array to one distribution.
	 */
	public IntegerDistribution[] getDistributions(int[] stack)
			throws CompileException {
		IntegerDistribution[] valsA = valueA.getDistributions(stack);
		IntegerDistribution[] valsB = valueB.getDistributions(stack);
		if (valsA.length == valsB.length) {
			IntegerDistribution[] result = new IntegerDistribution[valsA.length];
			for (int i = 0; i < result.length; i++) {
				result[i] = doOperation(type, valsA[i], valsB[i]);
			}
			return result;
		} else if (valsA.length == 1) {
			IntegerDistribution[] result = new IntegerDistribution[valsB.length];
			for (int i = 0; i < result.length; i++) {
				result[i] = doOperation(type, valsA[0], valsB[i]);
			}
			return result;
		} else if (valsB.length == 1) {
			IntegerDistribution[] result = new IntegerDistribution[valsA.length];
			for (int i = 0; i < result.length; i++) {
				result[i] = doOperation(type, valsA[i], valsB[0]);
			}
			return result;
		} else {
			IntegerDistribution[] result = new IntegerDistribution[1];
			IntegerDistribution sumA = SumProd.sumOf(valsA);
			IntegerDistribution sumB = SumProd.sumOf(valsB);
			result[0] = doOperation(type, sumA, sumB);
			return result;
		}
	}

	/**
	 * Tries every pair of values across the two ranges and weights each result by the product of
	 * the two probabilities, which treats the sides as independent. Equal results accumulate in
	 * the buffer. For example, if A and B are each 1 or 2 at 0.5, adding them gives 2:0.25, 3:0.5
	 * and 4:0.25. An operator code with no case throws CompileException.
	 */
	public static IntegerDistribution doOperation(int opType,
			IntegerDistribution valA, IntegerDistribution valB)
			throws CompileException {
		IntegerDistributionBuffer buffer = new IntegerDistributionBuffer();
		for (int i = valA.getMin(); i <= valA.getMax(); i++) {
			for (int j = valB.getMin(); j <= valB.getMax(); j++) {
				int result;
				switch (opType) {
				case OPERATOR_ADD:
					result = i + j;
					break;
				case OPERATOR_SUBTRACT:
					result = i - j;
					break;
				case OPERATOR_MULTIPLY:
					result = i * j;
					break;
				case OPERATOR_DIVIDE:
					result = i / j;
					break;
				case OPERATOR_REMAINDER:
					result = i % j;
					break;
				case OPERATOR_EXPONENT: // gross but quickest way
					int power = 1;
					for (int k = 0; k < j; k++) {
						power *= i;
					}
					result = power;
					break;
				default:
					throw new CompileException(
							"Invalid operation type or operator not specified!");
				}
				buffer.addToProbOf(result, valA.getProbOf(i)
						* valB.getProbOf(j));
			}
		}
		return buffer.convertToNormal();
	}
}
