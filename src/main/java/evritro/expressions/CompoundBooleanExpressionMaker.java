package evritro.expressions;

/**
 * A compound boolean expression is an expression consisting of two boolean 
 * expressions joined by '&&' or '||', meaning that both or either
 * hold, respectively, or an expression negating a boolean expression 
 * beginning with '!', meaning that the boolean expression is negated.  It 
 * must output the logical value held by the the compound expression.
 */
public class CompoundBooleanExpressionMaker implements GeneralExpressionMaker {
    // The compiler managing the expression-makers
    private DieCompiler dieCompiler;
    
    /**
     * Constructor.
     */
    public CompoundBooleanExpressionMaker(DieCompiler dieCompiler) {
        this.dieCompiler = dieCompiler;
    }
    
    /**
     * If the <code>dieText</code> represents a compound boolean expression
     * built with '!', '&&' or '||', then this generates the expression and
     * returns it, otherwise <code>null</code>.
     *
     * @param dieText The part of the die code to be compiled.
     * @see ConstantMaker
     */
    public GeneralExpression makeIfApplicable(String dieText) 
            throws CompileException {
        GeneralExpression toReturn;
        
        // '!' is tested first. The rest of the text is compiled without requiring full coverage,
        // so the operand may cover only a prefix. The +1 in the length counts the '!', which lets
        // the caller check how much text was used.
        if(dieText.startsWith("!")) {
            // We have a negation
            GeneralExpression child = 
                dieCompiler.makeExpression(dieText.substring(1), false);
            if(child != null) {
                if(child.isBoolean()) {
                    toReturn = new CompoundBooleanExpression(
                        child.getLength() + 1,
                        CompoundBooleanExpression.TYPE_NOT, 
                        (GeneralBooleanExpression)child, 
                        null
                    );
                    child.setParent(toReturn);
                } else {
                    throw new CompileException("! operator must be followed by a valid " +
                                      "boolean expression.");
                }
            } else {
                throw new CompileException("! operator must be followed by a valid " +
                                  "boolean expression.");
            }
        } else {
            int operator = CompoundBooleanExpression.TYPE_INVALID;
            int operatorPos = -1;
            
            // nesting counts open parentheses, so only a top-level && or || splits the text. The
            // first one found wins, e.g. "a&&b||c" splits into "a" and "b||c".
            int nesting = 0;
            
            int i = 0;
            while(operatorPos == -1 && i < dieText.length()) {
                if(dieText.charAt(i) == '(') {
                    nesting += 1;
                }
                if(dieText.charAt(i) == ')') {
                    nesting -= 1;
                }
                // nesting is updated for the current character before this check, so an operator
                // inside parentheses is never taken.
                if(nesting == 0) {
                    String fromHere = dieText.substring(i);
                    if(fromHere.startsWith("&&")) {
                        operator = CompoundBooleanExpression.TYPE_AND;
                        operatorPos = i;
                    } else if(fromHere.startsWith("||")) {
                        operator = CompoundBooleanExpression.TYPE_OR;
                        operatorPos = i;
                    }
                }
                i += 1;
            }
            
            if(operatorPos != -1) {
                // There must be a boolean expression of the form
                // <expr>$<expr>, where $ is a boolean operator.
                String firstCode = dieText.substring(0, operatorPos);
                String secondCode = dieText.substring(operatorPos + 2);
                
                // The left side is bounded by the operator, so it must compile completely. The
                // right side may be a prefix; its own length tells the caller whether all the text
                // was used.
                GeneralExpression firstExp = dieCompiler.makeExpression(firstCode, true);
                GeneralExpression secondExp = dieCompiler.makeExpression(secondCode, false);
                
                if(firstExp != null && secondExp != null) {
                    if(firstExp.isBoolean() && secondExp.isBoolean()) {
                        // The length is left + 2 operator characters + right, e.g. "1>0&&2>1"
                        // gives 3+2+3=8.
                        toReturn = new CompoundBooleanExpression(
                            firstExp.getLength() + 2 + secondExp.getLength(),
                            operator, 
                            (GeneralBooleanExpression)firstExp, 
                            (GeneralBooleanExpression)secondExp
                        );
                        firstExp.setParent(toReturn);
                        secondExp.setParent(toReturn);
                    } else {
                        // A thrown CompileException is collected by DieCompiler.makeExpression,
                        // which then goes on to try the next maker.
                        throw new CompileException("Invalid attempt to use numeric arguments" +
                                          " to a boolean operator.");
                    }
                } else {
                    // Forget compilation; something did not compile.
                    return null;
                }
            } else {
                // Forget compilation; there's no boolean operator in the outer level.
                return null;
            }
        }
        
        return toReturn;
    }
}
