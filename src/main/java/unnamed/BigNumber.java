/*
 * Arbitrary-size non-negative decimal arithmetic on arrays of single digits, most significant
 * first, used through modPow. Each operation overwrites the receiver's digits, and add and
 * subtract may write into the argument's array when it is the larger operand. divide leaves the
 * remainder in the shared static temp, so mod must read temp right after its own divide call.
 * multiply builds on add, and divide builds on multiply, add, subtract and compare, so a change to
 * one of them affects the rest.
 */
package unnamed;

public final class BigNumber
{
	private static BigNumber ten = new BigNumber("10");
	private static BigNumber temp;
	/**
	 * One value from 0 to 9 per byte, most significant first; compare assumes no leading zeros
	 * except for the single-digit value 0.
	 */
	private byte[] digits;

	private BigNumber(String num)
	{
		digits = toDigits(num);
	}

	/**
	 * Keeps the given array without copying, so the caller must not reuse it.
	 */
	private BigNumber(byte[] a)
	{
		digits = a;
	}

	private BigNumber(BigNumber n)
	{
		digits = new byte[n.digits.length];
		System.arraycopy(n.digits, 0, digits, 0, digits.length);
	}

	private static byte[] toDigits(String num)
	{
		// Each character byte minus '0' gives its digit, so "305" becomes {3,0,5}.
		byte[] digits = num.getBytes();
		for (int i = 0; i < digits.length; i++) {
			digits[i] -= '0';
		}
		return digits;
	}

	private static byte[] trimLeadingZeros(byte[] digits)
	{
		// Copies from the first non-zero digit, so {0,0,4,2} becomes {4,2}; an all-zero array
		// becomes the single digit {0}.
		for (int i = 0; i < digits.length; i++) {

			if (digits[i] != 0) {
				byte[] copy = new byte[digits.length - i];
				System.arraycopy(digits, i, copy, 0, copy.length);
				return copy;
			}
		}
		return new byte[1];
	}

	public final String toString()
	{
		byte[] a = new byte[digits.length];
		for (int i = 0; i < digits.length; i++) {
			a[i] = (byte) (digits[i] + '0');
		}
		return new String(a);
	}

	/**
	 * Adds column by column from the right into the larger operand's array, then carries into its
	 * remaining digits. Example: 95 + 7 gives 5+7=12 (write 2, carry 1), then 9+1=10 (write 0,
	 * carry 1). The carry leaves the top, so a new array {1,0,2} is built.
	 */
	private void add(BigNumber number)
	{
		byte[] a = digits;
		byte[] b = number.digits;

		if (compare(number) < 0) {
			byte[] t = a;
			a = b;
			b = t;
		}
		int lenA = a.length;
		int lenB = b.length;

		int carry = 0;
		int offA;
		int index;
		for (offA = lenA - 1; offA >= lenA - lenB; carry = index / 10) {
			index = a[offA] + b[offA - lenA + lenB] + carry;
			a[offA--] = (byte) (index % 10);
		}

		while (carry == 1 && offA >= 0) {
			index = a[offA] + carry;
			a[offA--] = (byte) (index % 10);
			carry = index / 10;
		}

		if (offA < 0 && carry == 1) {
			byte[] result = new byte[a.length + 1];
			System.arraycopy(a, 0, result, 1, a.length);
			result[0] = 1;
			digits = result;
		}
		else {
			digits = a;
		}
	}

	/**
	 * Fewer digits means smaller; at equal length, the first differing digit from the left
	 * decides.
	 */
	private int compare(BigNumber number)
	{
		byte[] a = digits;
		byte[] b = number.digits;

		if (a.length < b.length) {
			return -1;
		}
		if (a.length > b.length) {
			return 1;
		}
		for (int i = 0; i < a.length; i++) {
			if (a[i] < b[i]) {
				return -1;
			}
			if (a[i] > b[i]) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Leaves the absolute difference in digits, with equal values giving {0}. Example: 100 - 1:
	 * the last 0 minus 1 gives 9 with a borrow, and the while loop then turns the middle 0 into 9
	 * and the leading 1 into 0. Trimming gives 99.
	 */
	private void subtract(BigNumber number)
	{
		byte[] a = digits;
		byte[] b = number.digits;
		int comparison;
		if ((comparison = compare(number)) == 0) {
			digits = new byte[1];
			return;
		}
		if (comparison < 0) {
			byte[] t = a;
			a = b;
			b = t;
		}
		int lenA = a.length;
		int lenB = b.length;

		int borrow = 0;
		int offA;
		for (offA = lenA - 1; offA >= lenA - lenB; offA--) {
			if (a[offA] == 0) {
				if (b[offA - lenA + lenB] != 0) {
					a[offA] = (byte) (10 - borrow - b[offA - lenA + lenB]);
					borrow = 1;
					continue;
				}
				if (borrow == 0) {
					a[offA] = 0;
					borrow = 0;
					continue;
				}
				a[offA] = 9;
				borrow = 1;
				continue;
			}
			int index;
			if ((index = (a[offA] + 10 - borrow) % 10) < b[offA - lenA + lenB]) {
				index += 10;
				borrow = 1;
			}
			else {
				borrow = 0;
			}
			a[offA] = (byte) (index - b[offA - lenA + lenB]);
		}

		while (borrow == 1) {
			if (a[offA] == 0) {
				a[offA--] = 9;
				borrow = 1;
				continue;
			}

			a[offA--]--;
			borrow = 0;
		}
		digits = trimLeadingZeros(a);
	}

	/**
	 * Schoolbook product: one shifted partial row per digit of the shorter or smaller operand,
	 * each summed into n with add.
	 */
	private void multiply(BigNumber number)
	{
		byte[] a = digits;
		byte[] b = number.digits;

		if (compare(number) < 0) {
			byte[] t = a;
			a = b;
			b = t;
		}
		int lenA = a.length;
		int lenB = b.length;

		BigNumber n = new BigNumber("0");
		for (int i = lenB - 1; i >= 0; i--) {
			// The extra lenB-i-1 cells are never written after resultOffset, so they stay 0 at the
			// end of the row and shift it by the digit's place.
			byte[] result = new byte[lenA + lenB + (lenB - i - 1)];
			int resultOffset = lenA + lenB;
			int carry = 0;
			for (int j = lenA - 1; j >= 0; j--) {
				int index;
				carry = (index = a[j] * b[i] + carry) / 10;
				result[--resultOffset] = (byte) (index % 10);
			}
			result[--resultOffset] = (byte) carry;
			byte[] trimmedResult = trimLeadingZeros(result);
			n.add(new BigNumber(trimmedResult));
		}
		digits = trimLeadingZeros(n.digits);
	}

	/**
	 * Long division that leaves the quotient in this.digits and the remainder in static temp. If
	 * the value does not exceed the divisor, the quotient is 1 with remainder 0 when they are
	 * equal, otherwise 0 with a copy of the value as remainder.
	 */
	private void divide(BigNumber number)
	{
		byte[] digits = this.digits;
		byte[] number_digit = number.digits;
		int comparison;
		if ((comparison = compare(number)) <= 0) {
			// The remainder is this value itself, or zero when both are equal
			temp = comparison == 0 ? new BigNumber("0") : new BigNumber(this);
			this.digits = new byte[] { (byte) (comparison == 0 ? 1 : 0) };
			return;
		}
		int lenA = digits.length;
		int offA = number_digit.length - 1;

		StringBuffer quotient = new StringBuffer();
		byte[] temp_digit = new byte[offA];
		System.arraycopy(digits, 0, temp_digit, 0, temp_digit.length);

		temp = offA == 0 ? new BigNumber("0") : new BigNumber(temp_digit);

		// Brings down one dividend digit per pass and appends one quotient digit. Example: 156 /
		// 12 seeds temp with 1. Bringing down 5 gives 15, one subtraction leaves 3 and appends
		// "1". Bringing down 6 gives 36, three subtractions leave 0 and append "3", so the
		// quotient is 13.
		while (offA < lenA) {
			temp.multiply(ten);
			temp.add(new BigNumber(new byte[] { digits[offA++] }));

			int temp_digit_count = 0;
			if ((comparison = temp.compare(number)) < 0) {
				quotient.append(0);
				if (offA != lenA) {
					continue;
				}
			}
			else {
				// Each quotient digit stays from 0 to 9 because temp is below ten times the
				// divisor before the subtractions.
				while (comparison >= 0) {
					temp.subtract(number);
					temp_digit_count++;
					if (comparison <= 0) {
						break;
					}
					comparison = temp.compare(number);
				}
				quotient.append(temp_digit_count);
				continue;
			}
			break;
		}
		this.digits = trimLeadingZeros(toDigits(quotient.toString()));
	}

	/**
	 * Reads temp right after divide fills it, so nothing else may call divide in between.
	 */
	private void mod(BigNumber number)
	{
		divide(number);
		this.digits = temp.digits;
	}

	private void power(BigNumber exponent)
	{
		// The exponent must be a decimal that fits in an int. An exponent of 3 multiplies by the
		// saved base twice.
		int exp = Integer.parseInt(exponent.toString());
		BigNumber base = new BigNumber(this);
		for (int i = 1; i < exp; i++) {
			multiply(base);
		}
	}

	/**
	 * Raises the base to the full power first and only then reduces once by the modulus.
	 */
	public static String modPow(String base, String exponent, String mod)
	{
		BigNumber number = new BigNumber(base);
		BigNumber exp = new BigNumber(exponent);
		BigNumber modulus = new BigNumber(mod);

		number.power(exp);
		number.mod(modulus);

		return number.toString();
	}
}
