package evritro.expressions;

/**
 * A Die is an item which generates a group of numbers of a specified
 * number of sides in a function which needs a specified number of
 * dice of that kind.
 *
 * OK, you need X number of <code>d</code>-sided die, that's a 'd' expression:
 * <pre>
 *     Xd<code>d</code>
 * </pre>
 */
public class DieMaker implements GeneralExpressionMaker {
    // The compiler managing the expression-makers
    private DieCompiler dieCompiler;
    
    /**
     * Constructor.
     */
    public DieMaker(DieCompiler dieCompiler) {
        this.dieCompiler = dieCompiler;
    }
    
    /**
     * If the <code>dieText</code> represents an appropriate 
     * instance of the d operator, this function
     * generates the expression and returns it, otherwise <code>null</code>.
     *
     * @param dieText The part of the die code to be compiled.
     * @see ConstantMaker
     */
    public GeneralExpression makeIfApplicable(String dieText) 
            throws CompileException {
        int dPos = -1;
        int nesting = 0;
        
        int i = 0;
        // Only the first 'd' outside parentheses splits the text, e.g. "(1d4)d6" splits at the
        // second 'd'.
        while(dPos == -1 && i < dieText.length()) {
            if(dieText.charAt(i) == '(') {
                nesting += 1;
            }
            if(dieText.charAt(i) == ')') {
                nesting -= 1;
            }
            if(nesting == 0 && dieText.charAt(i) == 'd') {
                dPos = i;
            }
            i += 1;
        }
        
        if(dPos != -1) { // If there's a 'd' symbol.
            String firstCode = dieText.substring(0, dPos);
            String secondCode = dieText.substring(dPos + 1);
            
            // The left side must compile completely. The right side may be a prefix. An empty
            // side, as in "d6", compiles to null and the maker then returns null.
            GeneralExpression firstExp = dieCompiler.makeExpression(firstCode, true);
            GeneralExpression secondExp = dieCompiler.makeExpression(secondCode, false);
            
            if(firstExp != null && secondExp != null) {
                // The length is left + 1 for 'd' + right, e.g. "3d6" gives 1+1+1=3.
                GeneralExpression toReturn = new Die(
                    firstExp.getLength() + 1 + secondExp.getLength(),
                    firstExp,
                    secondExp, 
                    dieCompiler
                );
                firstExp.setParent(toReturn);
                secondExp.setParent(toReturn);
                return toReturn;
            } else {
                // Forget compilation; something did not compile.
                return null;
            }
        } else {
            // Forget compilation; there's no 'd' symbol in the outer level.
            return null;
        }
    }
}
