/*
 * Evaluates a condition string to true or false with an operator-precedence parser over two
 * stacks: one for pending operators and one for integer values. The string is scanned left to
 * right, and the table compares the stacked operator with the incoming one to shift, reduce or
 * match brackets. Operands resolve to values from event flags, inventory, the current game state
 * or plain numbers. A final value above zero counts as true.
 */
package unnamed;

public final class ConditionEvaluator
{
	private CharBuffer opStack = new CharBuffer(20);
	private CharBuffer valueStack = new CharBuffer(20);

	/**
	 * In the table, the row is the operator on the stack and the column is the incoming one, in
	 * the order of this string. '<' pushes, '>' reduces the top operator, '=' pops a matching
	 * bracket or end marker, and 'E' means unbalanced brackets. For example, '=' on the stack
	 * against incoming '&' is '>', so "a=b&c" reduces a=b first.
	 */
	private final String operators = "><=&|!()#";

	//     >  <  =  &  |  !  (  )  #
	private final byte[][] precedence = {
			{ '>', '>', '>', '>', '>', '<', '<', '>', '>' },
			{ '>', '>', '>', '>', '>', '<', '<', '>', '>' },
			{ '<', '<', '>', '>', '>', '<', '<', '>', '>' },
			{ '<', '<', '<', '>', '>', '<', '<', '>', '>' },
			{ '<', '<', '<', '>', '>', '<', '<', '>', '>' },
			{ '>', '>', '>', '>', '>', '>', '<', '>', '>' },
			{ '<', '<', '<', '<', '<', '<', '<', '=', 'E' },
			{ '>', '>', '>', '>', '>', '>', 'E', '>', '>' },
			{ '<', '<', '<', '<', '<', '<', '<', 'E', '=' },
	};

	private String expression;
	private int position;
	private int lastIndex;

	public GameCanvas state;

	public ConditionEvaluator(GameCanvas state)
	{
		this.state = state;
	}

	public final boolean evaluate(String expr)
	{
		expression = expr;
		position = 0;
		lastIndex = expr.length() - 1;
		valueStack.clear();
		opStack.clear();

		// '#' is the start marker, and the end of input is read as a second '#', which the table
		// matches with '='.
		opStack.push('#');

		char current;
		while (position <= lastIndex || opStack.peek() != '#') {

			if (position <= lastIndex) {
				current = expression.charAt(position);
			}
			else {
				current = '#';
			}

			int currentIndex;
			if ((currentIndex = operators.indexOf(current)) >= 0) {
				int top = opStack.peek();
				// Reducing does not advance position, so the same incoming operator is compared
				// again with the new stack top.
				switch (precedence[operators.indexOf(top)][currentIndex]) {
					case '<':
						opStack.push(current);
						position++;
						break;
					case '>':
						int op = opStack.pop();
						int rightOperand = 0;
						int leftOperand;
						// '!' is the only unary operator, so it pops a single value, leaving
						// rightOperand at 0.
						if (op != '!') {
							rightOperand = valueStack.pop();
						}
						leftOperand = valueStack.pop();
						switch (op) {
							case '>':
								leftOperand = leftOperand > rightOperand ? 1 : 0;
								break;
							case '<':
								leftOperand = leftOperand < rightOperand ? 1 : 0;
								break;
							case '=':
								leftOperand = leftOperand == rightOperand ? 1 : 0;
								break;
							case '&':
								leftOperand = leftOperand > 0 && rightOperand > 0 ? 1 : 0;
								break;
							case '|':
								leftOperand = leftOperand > 0 || rightOperand > 0 ? 1 : 0;
								break;
							case '!':
								leftOperand = leftOperand > 0 ? 0 : 1;
								break;
							default:
								break;
						}
						valueStack.push(leftOperand);
						break;
					case '=':
						opStack.pop();
						position++;
						break;
					case 'E':
						// Unbalanced parentheses
						return false;
				}
			}
			else {
				valueStack.push(readToken());
			}
		}
		if (valueStack.pop() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Assumes position is inside the string on entry, and stops at the first character that is not
	 * a letter, digit, bracket or comma. Operators therefore end a token.
	 */
	private int readToken()
	{
		char chr;
		int start = position;
		do {
			chr = expression.charAt(position);
			if (position > lastIndex ||
					!(chr >= 'a' && chr <= 'z' || chr >= 'A' && chr <= 'Z' || chr >= '0' && chr <= '9' || chr == '[' || chr == ']' || chr == ',')) {
				break;
			}
			position++;
		}
		while (position <= lastIndex);

		return resolveToken(expression, start, position);
	}

	/**
	 * Matches prefixes at the token start, so any token beginning with "money" resolves to the
	 * money field. Only the numeric fallback uses endIdx. event[n] gives 1 if that event is set,
	 * and item[a,b] gives 1 if Inventory.hasItem holds for the two numbers. register gives 1 when
	 * licenseCode is not empty.
	 */
	private int resolveToken(String expr, int startIdx, int endIdx)
	{
		if (expr.indexOf("event[", startIdx) == startIdx) {
			startIdx += 6;
			if (ImageLoader.isEventSet(RecordStore.parseInt(expr, startIdx, expr.indexOf(']', startIdx)))) {
				return 1;
			}
			return 0;
		}
		if (expr.indexOf("item[", startIdx) == startIdx) {
			startIdx += 5;
			int closeBracket = expr.indexOf(']', startIdx);
			int comma = expr.indexOf(",", startIdx);
			if (Inventory.hasItem(RecordStore.parseInt(expr, startIdx, comma), RecordStore.parseInt(expr, comma + 1, closeBracket))) {
				return 1;
			}
			return 0;
		}
		if (expr.indexOf("choice", startIdx) == startIdx) {
			return state.choice;
		}
		if (expr.indexOf("result", startIdx) == startIdx) {
			return state.result;
		}
		if (expr.indexOf("money", startIdx) == startIdx) {
			return state.money;
		}
		if (expr.indexOf("register", startIdx) == startIdx) {
			if (state.licenseCode.equals("")) {
				return 0;
			}
			return 1;
		}
		return RecordStore.parseInt(expr, startIdx, endIdx);
	}
}
