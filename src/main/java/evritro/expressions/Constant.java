package evritro.expressions;

/**
 * An expression which evaluates to a constant, stored integer.
 */
public class Constant implements GeneralExpression {
    private int storedValue;
    private int codeLength;
    private GeneralExpression parent;
    
    /**
     * Constructor
     * @param codeLength The length of the code it compiles from.
     * @param storedValue The stored value.
     */
    public Constant(int codeLength, int storedValue) {
        this.codeLength = codeLength;
        this.storedValue = storedValue;
    }
    
    /**
     * Is this expression a boolean?  No, it's an integer.
     */
    public boolean isBoolean() {
        return false;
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
     * Gets the integer representation of this expression when given the set 
     * of input for all recursion levels.
     */
    public int[] getValues(int[] allInputs) {
        // A constant is always a list of exactly one element.
        return new int[] {storedValue};
    }
    
    /**
     * Gets the probabilities of the various possible integer values which
     * this expression could represent when given the set 
     * of input for all recursion levels.
     * 
     * @see IntegerDistribution
     */
    public IntegerDistribution[] getDistributions(int[] allInputs) {
        // This is a single-point distribution: only storedValue, with probability 1.0.
        return new IntegerDistribution[] { 
            new IntegerDistribution(storedValue, storedValue, 1.0)
        };
    }
}
