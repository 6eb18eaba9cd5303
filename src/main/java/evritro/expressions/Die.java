package evritro.expressions;

/**
 * This implements the top of the recursion structure below which all die
 * expressions are valid.
 */
public class Die implements GeneralExpression {
    private GeneralExpression numDice;
    private GeneralExpression numSides;
    private DieCompiler dieCompiler;
    private int codeLength;
    private GeneralExpression parent;
    
    /**
     * Constructor
     * @param codeLength The length of the code it compiles from.
     * @param numDice The number of dice rolled.
     * @param numSides The number of sides on each die.
     */
    public Die(int codeLength, GeneralExpression numDice, 
               GeneralExpression numSides, DieCompiler dieCompiler) {
        this.codeLength = codeLength;
        this.numDice = numDice;
        this.numSides = numSides;
        this.dieCompiler = dieCompiler;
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
     * Is this expression a boolean?  No, it's an integer.
     */
    public boolean isBoolean() {
        return false;
    }
    
    /**
     * Gets the integer representation of this expression when given the set 
     * of input for all recursion levels.
     */
    public int[] getValues(int[] allInputs) throws CompileException {
        // Both operands are collapsed by summing their lists, so a list given as the dice count
        // counts as its total.
        int dice = SumProd.sumOf(numDice.getValues(allInputs));
        int sides = SumProd.sumOf(numSides.getValues(allInputs));
        
        if(dice < 0) throw new CompileException("Attempted die roll with " +
                                  "fewer than 0 dice.");
        if(sides < 1) throw new CompileException("Attempted die roll with " +
                                  "fewer than 1 side.");
        
        // Each die gets one independent value in 1..sides. Zero dice yields an empty list.
        int[] values = new int[dice];
        for(int i = 0; i < values.length; i++) {
            values[i] = dieCompiler.getRandomNumber(1, sides);
        }
        
        return values;
    }
    
    /**
     * Gets the probabilities of the values each die in the roll could show,
     * weighted by the possible numbers of dice and sides.
     */
    public IntegerDistribution[] getDistributions(int[] allInputs) throws CompileException {
        // Die position m receives P(d)*P(s)/s for every face v in 1..s, and only when d > m. With
        // exactly 2 dice of 6 sides, both positions get 1/6 per face. In general, position m's
        // total weight is the probability that more than m dice are rolled, as long as sides has
        // no weight at 0.
        IntegerDistribution dice = SumProd.sumOf(numDice.getDistributions(allInputs));
        IntegerDistribution sides = SumProd.sumOf(numSides.getDistributions(allInputs));
        
        // There is one buffer per die position, up to the largest possible dice count.
        IntegerDistributionBuffer[] mainMemo = 
            new IntegerDistributionBuffer[dice.getMax()];
        for(int i = 0; i < mainMemo.length; i++) {
            mainMemo[i] = new IntegerDistributionBuffer();
        }
        
        for(int d = dice.getMin(); d <= dice.getMax(); d++) {
            for(int s = sides.getMin(); s <= sides.getMax(); s++) {
                for(int m = 0; m < d; m++) { // Yeah, cute variable names.
                    for(int v = 1; v <= s; v++) {
                        mainMemo[m].addToProbOf(v, dice.getProbOf(d) *
                                                sides.getProbOf(s)/s);
                    }
                }
            }
        }
        
        IntegerDistribution[] results = 
            new IntegerDistribution[mainMemo.length];
        for(int i = 0; i < mainMemo.length; i++) {
            results[i] = mainMemo[i].convertToNormal();
        }
        
        return results;
    }
}
