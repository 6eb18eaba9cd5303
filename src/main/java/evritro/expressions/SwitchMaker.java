/*
 * Turns text of the form switch(INPUT,(CONDITION,OUTPUT,)*ELSE) into a Switch. It finds the
 * top-level commas by tracking bracket depth, splits the text at them, and compiles each piece
 * through the DieCompiler. It then makes the new Switch the parent of every piece. Text that does
 * not start with "switch(" returns null.
 */
package evritro.expressions;

import java.util.Vector;

public class SwitchMaker implements GeneralExpressionMaker {
	private static final String SWITCH_STR = "switch";
	private DieCompiler dieCompiler;
	
	public SwitchMaker(DieCompiler dc){
		dieCompiler = dc;
	}

	public GeneralExpression makeIfApplicable(String code)
			throws CompileException {
		// Requires at least "switch(" plus one more character.
		if (code.length() >= 2 + SWITCH_STR.length()){
			if (code.startsWith(SWITCH_STR + "(")){
				//Format: switch(INPUT,(CONDITION,OUTPUT,)*OUTPUTELSE)
				//So make sure there are the right amount of commas.
				Vector commas = new Vector();
				// The scan starts just after the opening parenthesis at depth 1, counting round
				// and square brackets alike. It ends with i one past the matching close.
				int i = SWITCH_STR.length() + 1;
				int parenCount = 1;
				while (parenCount != 0){
					if (i >= code.length())
						throw new CompileException("Mismatched parenthesis.");
					
					if (code.charAt(i) == '(' || code.charAt(i) == '[')
						parenCount++;
					if (code.charAt(i) == ')' || code.charAt(i) == ']')
						parenCount--;
					if (parenCount == 1 && code.charAt(i) == ',')
						commas.add(new Integer(i));
					i++;					
				}	
				// An odd count of at least three means input, one or more condition/output pairs,
				// and the else part. For example, 3 commas give 4 parts: input, one pair, else.
				if (commas.size() >= 3 && (commas.size() % 2 == 1)){
					//Create code element, recurse on each non-code part.
					int prevPos = SWITCH_STR.length();
					String[] subexpr = new String[commas.size() + 1];
					for (int j = 0; j < commas.size(); j++){
						int comma = ((Integer)commas.get(j)).intValue();
						subexpr[j] = code.substring(prevPos + 1, comma);
						prevPos = comma;
					}
					// The last part stops before the closing parenthesis at i - 1.
					subexpr[subexpr.length - 1] = code.substring(prevPos + 1, i - 1);
					
					GeneralExpression input = dieCompiler.makeExpression(subexpr[0], true);
					GeneralBooleanExpression[] conditionals = new GeneralBooleanExpression[(commas.size()-1)/2];
					GeneralExpression[] outputs = new GeneralExpression[(commas.size()-1)/2+1];
					for (int j = 0; j < conditionals.length; j++){
						String condExpr = subexpr[1 + j * 2];
						// A condition that lacks the val keyword is compiled with it prepended.
						if (condExpr.indexOf(ValMaker.VAL_STR) == -1)
							condExpr = ValMaker.VAL_STR + condExpr;
						
						GeneralExpression conditional = dieCompiler.makeExpression(condExpr, true);
						if (! conditional.isBoolean())
							throw new CompileException("Invalid conditional in switch statement; conditional must be able to return a boolean.");
						conditionals[j] = (GeneralBooleanExpression)conditional;
						outputs[j] = dieCompiler.makeExpression(subexpr[2 + j * 2], true);
					}
					outputs[conditionals.length] = dieCompiler.makeExpression(subexpr[subexpr.length-1], true);
					
					// i counts the characters consumed through the closing parenthesis and becomes
					// the code length.
					Switch swtch = new Switch(i, input, conditionals, outputs);
					input.setParent(swtch);
					for (int j = 0; j < conditionals.length; j++)
						conditionals[j].setParent(swtch);
					for (int j = 0; j < outputs.length; j++)
						outputs[j].setParent(swtch);
					return swtch;
				}
				throw new CompileException("Incorrect number of commas in switch expression; requires input expression, " +
						"any number of conditional and output expression pairs, and a default/else expression.");
			}		
		}
		return null;
	}

}
