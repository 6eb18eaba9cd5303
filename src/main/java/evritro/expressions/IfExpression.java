/*
 * Evaluates a conditional in which a boolean condition picks, per element, between a true-branch
 * and a false-branch result, for plain values and for probability distributions. Every method
 * evaluates the condition and both branches up front, then matches list lengths case by case.
 * Equal lengths pair element-wise, while other combinations broadcast a single condition or a
 * single branch value, collapse a branch list with SumProd.sumOf, or throw CompileException.
 * Boolean results are available only when both branches are boolean.
 */
package evritro.expressions;

public class IfExpression implements GeneralExpression, GeneralBooleanExpression {

	private GeneralBooleanExpression conditional;
	private GeneralExpression trueExp;
	private GeneralExpression falseExp;
	
	private int codeLength;
	private GeneralExpression parent;
	
	public IfExpression(int codeLength, GeneralBooleanExpression conditional,GeneralExpression trueExp,GeneralExpression falseExp) {
		this.codeLength=codeLength;
		this.conditional=conditional;
		this.trueExp=trueExp;
		this.falseExp=falseExp;
	}
	
	/**
	 * Only the branches decide whether the result is boolean; the condition's own type is not
	 * consulted here.
	 */
	public boolean isBoolean() {
		return trueExp.isBoolean() && falseExp.isBoolean();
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
		boolean[] conditions=conditional.getBooleans(stack);
		int[] trueVals=trueExp.getValues(stack);
		int[] falseVals=falseExp.getValues(stack);
		int[] ret;
		// Equal lengths select element-wise: conditions {true,false} with true values {4,5} and
		// false values {1,2} give {4,2}.
		if(conditions.length==trueVals.length && conditions.length==falseVals.length) {
			ret=new int[conditions.length];
			for(int i=0;i<ret.length;i++) {
				ret[i]=conditions[i]?trueVals[i]:falseVals[i];
			}
		} else if(conditions.length!=1) {
			ret=new int[conditions.length];
			for(int i=0;i<ret.length;i++) {
				ret[i]=conditions[i]?SumProd.sumOf(trueVals):SumProd.sumOf(falseVals);
			}
		} else {
			// A single condition returns the chosen branch's array itself, whatever its length.
			ret=conditions[0]?trueVals:falseVals;
		}
		return ret;
	}
	
	public boolean[] getBooleans(int[] stack) throws CompileException {
		// The casts below rely on isBoolean, which requires both branches to be boolean.
		if(isBoolean()) {
			boolean[] conditions=conditional.getBooleans(stack);
			boolean[] trueBools=((GeneralBooleanExpression) trueExp).getBooleans(stack);
			boolean[] falseBools=((GeneralBooleanExpression) falseExp).getBooleans(stack);
			boolean[] ret;
			if(conditions.length==trueBools.length && conditions.length==falseBools.length) {
				ret=new boolean[conditions.length];
				for(int i=0;i<ret.length;i++) {
					ret[i]=conditions[i]?trueBools[i]:falseBools[i];
				}
			} else if(conditions.length!=1) {
				// Several conditions with differently sized branches work only when each branch
				// holds one value, which is then shared by every condition; otherwise the lists
				// cannot be paired and CompileException is thrown.
				if(trueBools.length==1 && falseBools.length==1) {
					ret=new boolean[conditions.length];
					for(int i=0;i<ret.length;i++) {
						ret[i]=conditions[i]?trueBools[0]:falseBools[0];
					}
				} else {
					throw new CompileException("Incompatible list lengths for evaluating conditional expression as boolean list.");
				}
			} else {
				ret=conditions[0]?trueBools:falseBools;
			}
			return ret;
		} else {
			throw new CompileException("Illegal attempt to access numeric value as a boolean.");
		}
	}
	
	public IntegerDistribution[] getDistributions(int[] stack) throws CompileException {
		BooleanDistribution[] conditions=conditional.getBooleanDistributions(stack);
		IntegerDistribution[] trueDist=trueExp.getDistributions(stack);
		IntegerDistribution[] falseDist=falseExp.getDistributions(stack);
		IntegerDistribution[] ret;
		// Each result mixes the branches by the condition's probabilities. With P(true)=0.25, a
		// true branch certain to be 5 and a false branch certain to be 2 give 5 at 0.25 and 2 at
		// 0.75, with 3 and 4 at zero across the merged range.
		if(conditions.length==trueDist.length && conditions.length==falseDist.length) {
			ret=new IntegerDistribution[conditions.length];
			for(int i=0;i<ret.length;i++) {
				ret[i]=IntegerDistribution.add(trueDist[i].scaleBy(conditions[i].getProbOf(true)),falseDist[i].scaleBy(conditions[i].getProbOf(false)));
			}
		} else if(conditions.length==1) {
			ret=new IntegerDistribution[Math.max(trueDist.length, falseDist.length)];
			for(int i=0;i<ret.length;i++) {
				if(i<trueDist.length && i<falseDist.length) {
					ret[i]=IntegerDistribution.add(trueDist[i].scaleBy(conditions[0].getProbOf(true)),falseDist[i].scaleBy(conditions[0].getProbOf(false)));
				} else if(i<trueDist.length) {
					ret[i]=trueDist[i].scaleBy(conditions[0].getProbOf(true));
				} else {
					ret[i]=falseDist[i].scaleBy(conditions[0].getProbOf(false));
				}
			}
		} else {
			// When several conditions face mismatched branches, each condition weights
			// SumProd.sumOf of each whole branch list.
			ret=new IntegerDistribution[conditions.length];
			for(int i=0;i<ret.length;i++) {
				ret[i]=IntegerDistribution.add(SumProd.sumOf(trueDist).scaleBy(conditions[i].getProbOf(true)),SumProd.sumOf(falseDist).scaleBy(conditions[i].getProbOf(false)));
			}
		}
		return ret;
	}

	public BooleanDistribution[] getBooleanDistributions(int[] stack) throws CompileException {
		// Mirrors getDistributions using scaleBooleanBy, except that several conditions with
		// mismatched branches require single-entry branches and otherwise throw.
		if(isBoolean()) {
			BooleanDistribution[] conditions=conditional.getBooleanDistributions(stack);
			BooleanDistribution[] trueDist=((GeneralBooleanExpression) trueExp).getBooleanDistributions(stack);
			BooleanDistribution[] falseDist=((GeneralBooleanExpression) falseExp).getBooleanDistributions(stack);
			BooleanDistribution[] ret;
			if(conditions.length==trueDist.length && conditions.length==falseDist.length) {
				ret=new BooleanDistribution[conditions.length];
				for(int i=0;i<ret.length;i++) {
					ret[i]=BooleanDistribution.add(trueDist[i].scaleBooleanBy(conditions[i].getProbOf(true)),falseDist[i].scaleBooleanBy(conditions[i].getProbOf(false)));
				}
			} else if(conditions.length==1) {
				ret=new BooleanDistribution[Math.max(trueDist.length, falseDist.length)];
				for(int i=0;i<ret.length;i++) {
					if(i<trueDist.length && i<falseDist.length) {
						ret[i]=BooleanDistribution.add(trueDist[i].scaleBooleanBy(conditions[0].getProbOf(true)),falseDist[i].scaleBooleanBy(conditions[0].getProbOf(false)));
					} else if(i<trueDist.length) {
						ret[i]=trueDist[i].scaleBooleanBy(conditions[0].getProbOf(true));
					} else {
						ret[i]=falseDist[i].scaleBooleanBy(conditions[0].getProbOf(false));
					}
				}
			} else {
				if(trueDist.length==1 && falseDist.length==1) {
					ret=new BooleanDistribution[conditions.length];
					for(int i=0;i<ret.length;i++) {
						ret[i]=BooleanDistribution.add(trueDist[0].scaleBooleanBy(conditions[i].getProbOf(true)),falseDist[0].scaleBooleanBy(conditions[i].getProbOf(false)));
					}
				} else {
					throw new CompileException("Incompatible list lengths for evaluating conditional expression as boolean list.");
				}
			}
			return ret;
		} else {
			throw new CompileException("Illegal attempt to access numeric value as a boolean.");
		}
	}
	
}
