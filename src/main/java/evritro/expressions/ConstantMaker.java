package evritro.expressions;

/**
 * A constant is what it sounds like, a list of one integer which never
 * receives any modifications.  Any nonnegative number in the string
 * counts, and multiple numbers in a row will be taken as one constant.
 */
public class ConstantMaker implements GeneralExpressionMaker {
    
    /**
     * Constructor.
     */
    public ConstantMaker(DieCompiler dieCompiler) {
    }
    
    /**
     * If the <code>dieText</code> represents a constant, this function
     * generates the constant and returns it, otherwise <code>null</code>.
     *
     * @param dieText The part of the die code to be compiled.
     * @see ConstantMaker
     */
    public GeneralExpression makeIfApplicable(String dieText) 
            throws CompileException {
        // First, determine how many sequential digits there are.
        int len = 0;
        // dieText is never empty here, because makeExpression returns null for empty code before
        // any maker runs. charAt(0) therefore has a character to read.
        if(Character.isDigit(dieText.charAt(0))) {
            // Only the leading run of digits is consumed. For "12d6" this gives Constant 12 with
            // length 2, and the caller decides whether that coverage is enough.
            while(len < dieText.length() && 
                    Character.isDigit(dieText.charAt(len))) {
                len += 1;
            }
        } else {
            return null;
        }
        try {
            // Only digits reach this call, so the exception comes from values outside the int
            // range, e.g. "99999999999".
            int storedInt = Integer.parseInt(dieText.substring(0,len));
            return new Constant(len, storedInt);
        } catch (NumberFormatException e) {
            throw new CompileException("Invalid numeric string!");
        }
    }
}
