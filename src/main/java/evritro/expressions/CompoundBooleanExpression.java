package evritro.expressions;

/**
 * An expression representing two boolean expressions joined by &&, ||, or !.
 */
public class CompoundBooleanExpression implements GeneralBooleanExpression {
    /**
     * TYPE_INVALID is only a sentinel for "no operator found yet". Both doOperation overloads
     * throw for any value other than TYPE_AND, TYPE_OR or TYPE_NOT.
     */
    public static final int TYPE_INVALID = -1;
    public static final int TYPE_AND = 0;
    public static final int TYPE_OR = 1;
    public static final int TYPE_NOT = 2;
    
    private int type;
    private GeneralBooleanExpression first;
    /**
     * For TYPE_NOT this is null and is never read, because NOT works on first alone.
     */
    private GeneralBooleanExpression second;
    private int codeLength;
    private GeneralExpression parent;
    
    /**
     * Constructor
     */
    public CompoundBooleanExpression(int codeLength, int type, GeneralBooleanExpression first,
                              GeneralBooleanExpression second) {
        this.codeLength = codeLength;
        this.type = type;
        this.first = first;
        this.second = second;
    }
    
    /**
     * As a boolean expression, we're always a boolean.
     * @return true
     */
    public boolean isBoolean() {
        return true;
    }
    
    /**
     * Get <code>codeLength</code>, representing the length of the actual code
     * this compiles from.
     * @return <code>codeLength</code>
     */
    public int getLength() {
        return codeLength;
    }
    
    /**
     * Get the parent expression, if defined.
     */
    public GeneralExpression getParent() {
        return parent;
    }
    
    /**
     * Set the parent expression for this component of the die-roller.
     */
    public void setParent(GeneralExpression parent) {
        this.parent = parent;
    }
    
    /**
     * Gets the boolean representation of this expression when given the set 
     * of input for all recursion levels.
     */
    public boolean[] getBooleans(int[] allInputs) throws CompileException {
        // NOT is unary. It evaluates only first, so second may be null for this type.
        if(type == TYPE_NOT) {
            boolean[] firstBooleans = first.getBooleans(allInputs);
            boolean[] results = new boolean[firstBooleans.length];
            for(int i = 0; i < firstBooleans.length; i++) {
                results[i] = !(firstBooleans[i]);
            }
            return results;
        } else {
            boolean[] results;
            // Both operand lists are fully evaluated before they are combined, so the right side
            // runs even where && or || alone would not need it.
            boolean[] firstBooleans = first.getBooleans(allInputs);
            boolean[] secondBooleans = second.getBooleans(allInputs);
            
            // Lists of equal length are paired element by element. A one-element side is applied
            // to every element of the other side, e.g. [true] && [true,false,true] gives
            // [true,false,true]. Any other length mismatch throws. Two one-element lists take this
            // first branch.
            if(firstBooleans.length == secondBooleans.length) {
                results = new boolean[firstBooleans.length];
                for(int i = 0; i < results.length; i++) {
                    results[i] = doOperation(type, firstBooleans[i], secondBooleans[i]);
                }
                return results;
            } else if(firstBooleans.length == 1) {
                results = new boolean[secondBooleans.length];
                for(int i = 0; i < results.length; i++) {
                    results[i] = doOperation(type, firstBooleans[0], secondBooleans[i]);
                }
                return results;
            } else if(secondBooleans.length == 1) {
                results = new boolean[firstBooleans.length];
                for(int i = 0; i < results.length; i++) {
                    results[i] = doOperation(type, firstBooleans[i], secondBooleans[0]);
                }
                return results;
            } else {
                throw new CompileException("Attempt to evaluate a compound boolean " +
                    "expression on mismatched list lengths."
                );
            }
        }
    }
    
    /**
     * Gets the integer representation of this expression when given the set 
     * of input for all recursion levels.
     */
    public int[] getValues(int[] allInputs) throws CompileException {
        // true becomes 1 and false becomes 0, so [true,false] reads as [1,0] when used as numbers.
        boolean[] booleans = getBooleans(allInputs);
        int[] values = new int[booleans.length];
        for(int i = 0; i < values.length; i++) {
            values[i] = booleans[i] ? 1 : 0;
        }
        return values;
    }
    
    /**
     * This function performs the boolean operation defined by <code>type</code>
     * and returns the result.
     */
    public static boolean doOperation(int type, boolean a, boolean b)
    throws CompileException {
        switch(type) {
            case TYPE_AND:
                return (a && b);
            case TYPE_OR:
                return (a || b);
            case TYPE_NOT:
                return !a;
            default:
                throw new CompileException("Internal error: Invalid compound " +
                                  "boolean type.");
        }
    }
    
    /**
     * This function performs the boolean operation defined by <code>type</code>
     * and returns the result.  The returned distribution is a boolean 
     * distribution.
     */
    public static BooleanDistribution doOperation(int type, BooleanDistribution a, 
                                           BooleanDistribution b)
            throws CompileException {
        // The operands are treated as independent. AND multiplies the true-probabilities, e.g.
        // 0.5*0.5=0.25. OR is one minus the product of the false-probabilities, e.g.
        // 1-0.5*0.5=0.75. NOT ignores b.
        BooleanDistribution result =
            new BooleanDistribution(0);
        double prob;
        
        switch(type) {
            case TYPE_AND:
                prob = a.getProbOf(true) * b.getProbOf(true);
                break;
            case TYPE_OR:
                prob = 1 - a.getProbOf(false) * b.getProbOf(false);
                break;
            case TYPE_NOT:
                prob = a.getProbOf(false);
                break;
            default:
                throw new CompileException("Internal error: Invalid compound " +
                                  "boolean type.");
        }
        
        // Both outcomes are set from the same prob, so together they always sum to 1.
        result.setProbOf(true, prob);
        result.setProbOf(false, 1-prob);
        
        return result;
    }
    
    /**
     * Gets the probabilities of the various possible boolean values which
     * this expression could represent when given the set 
     * of input for all recursion levels.
     * 
     * @see IntegerDistribution
     */
    public BooleanDistribution[] getBooleanDistributions(int[] allInputs) throws CompileException {
        BooleanDistribution[] distributions;
        
        if(type == TYPE_NOT) {
            BooleanDistribution[] firstDists = first.getBooleanDistributions(allInputs);
            distributions = new BooleanDistribution[firstDists.length];
            for(int i = 0; i < firstDists.length; i++) {
                distributions[i] = new BooleanDistribution(0);
                // NOT swaps the two probabilities of each operand distribution directly instead of
                // going through doOperation.
                distributions[i].setProbOf(false, firstDists[i].getProbOf(true));
                distributions[i].setProbOf(true, firstDists[i].getProbOf(false));
            }
            
            return distributions;
        } else {            
            BooleanDistribution[] firstDists = first.getBooleanDistributions(allInputs);
            BooleanDistribution[] secondDists = second.getBooleanDistributions(allInputs);
            
            // This uses the same pairing rule as getBooleans: equal lengths pair up, a one-element
            // side is broadcast, and any other mismatch throws.
            if(firstDists.length == secondDists.length) {
                distributions = new BooleanDistribution[firstDists.length];
                for(int i = 0; i < distributions.length; i++) {
                    distributions[i] = doOperation(type, firstDists[i], secondDists[i]);
                }
                return distributions;
            } else if(firstDists.length == 1) {
                distributions = new BooleanDistribution[secondDists.length];
                for(int i = 0; i < distributions.length; i++) {
                    distributions[i] = doOperation(type, firstDists[0], secondDists[i]);
                }
                return distributions;
            } else if(secondDists.length == 1) {
                distributions = new BooleanDistribution[firstDists.length];
                for(int i = 0; i < distributions.length; i++) {
                    distributions[i] = doOperation(type, firstDists[i], secondDists[0]);
                }
                return distributions;
            } else {
                throw new CompileException("Attempt to evaluate a compound boolean " +
                    "expression on mismatched list lengths."
                );
            }
        }
    }
    
    /**
     * Gets the probabilities of the various possible integer values which
     * this expression could represent when given the set 
     * of input for all recursion levels.
     * 
     * @see IntegerDistribution
     */
    public IntegerDistribution[] getDistributions(int[] allInputs) throws CompileException {
        // The BooleanDistribution array is returned as is. Java array covariance allows this
        // because each element is also an IntegerDistribution.
        return getBooleanDistributions(allInputs);
    }
}
