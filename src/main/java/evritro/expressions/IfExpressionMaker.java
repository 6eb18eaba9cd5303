/*
 * Parses a segment of the form test?true:false by splitting at the first top-level '?' and ':',
 * compiling the three parts through the DieCompiler, and linking them under an IfExpression whose
 * length is the whole segment. Returns null when there is no top-level '?', and throws
 * CompileException when a part is missing or the test is not boolean.
 */
package evritro.expressions;

public class IfExpressionMaker implements GeneralExpressionMaker {

	private DieCompiler dieCompiler;
	
	public IfExpressionMaker(DieCompiler dieCompiler) {
		this.dieCompiler=dieCompiler;
	}
	
	public GeneralExpression makeIfApplicable(String code)
			throws CompileException {
        //Locate the top-level ? and : separators
        int testLoc=-1;
        int sndLoc=-1;
        int depth=0;
        // Both separators are found in one pass, which ends once each is located. The first
        // top-level ':' ends the true branch, so in "a?b:c?d:e" the false branch is "c?d:e" and
        // further conditionals nest to the right.
        for(int i=0;(testLoc<0 || sndLoc<0) && i<code.length();i++) {
        	if(code.charAt(i)=='(') depth++;
        	if(code.charAt(i)==')') depth--;
        	if(testLoc<0 && depth==0 && code.charAt(i)=='?') {
        		testLoc=i;
        	}
        	if(sndLoc<0 && depth==0 && code.charAt(i)==':') {
        		sndLoc=i;
        	}
        }
        if(testLoc<0) {
        	return null;
        } else if(sndLoc<0) {
        	throw new CompileException("Missing : after ? in conditional statement.");
        }
        String test=code.substring(0,testLoc);
        String truth=code.substring(testLoc+1,sndLoc);
        String falsehood=code.substring(sndLoc+1);
        GeneralExpression testExp=dieCompiler.makeExpression(test, true);
        GeneralExpression truthExp=dieCompiler.makeExpression(truth, true);
        GeneralExpression falseExp=dieCompiler.makeExpression(falsehood, false);
        if(testExp.isBoolean()) {
        	if(truthExp!=null) {
        		if(falseExp!=null) {
					IfExpression ret=new IfExpression(code.length(),(GeneralBooleanExpression) testExp, truthExp, falseExp);
					testExp.setParent(ret);
					truthExp.setParent(ret);
					falseExp.setParent(ret);
					return ret;
        		} else {
        			throw new CompileException("Invalid false expression in conditional.");
        		}
        	} else {
        		throw new CompileException("Invalid true expression in conditional.");
        	}
        } else {
        	throw new CompileException("? statement not preceded by boolean conditional.");
        }
	}

}
