package com.lansadex.server.impl.core;

/**
 * Helper that packs eight arguments into a new Object array of length 8, kept in argument order.
 * Overloads differ only in which positions are declared int. An int position is boxed with new
 * Integer, so the array holds only object references. The first two positions are either (Object,
 * int) or (int, Object), and each later position is either int or Object. Callers should read an
 * int position back by casting the element to Integer and calling intValue(). Any other cast fails
 * with ClassCastException at run time, not at compile time.
 */
public class Global {

	/**
	 * Returns {arg1, Integer(arg2), arg3, arg4, arg5, Integer(arg6), Integer(arg7), arg8}. Object
	 * arguments are stored as the same reference, not copied. A null Object argument stays null in
	 * its slot, and nothing here rejects it. Every call allocates a fresh array, so the caller
	 * owns it and may change its slots without affecting any other call's result.
	 */
	public static Object[] Arr(Object arg1, int arg2, Object arg3, Object arg4, Object arg5, int arg6, int arg7, Object arg8)
	{
		// The length is always 8, whatever the overload. Code that reads the result may index 0 to
		// 7 without a length check, and must not assume any other size.
		Object ret[] = new Object[8];
		// An Object slot takes whatever the caller passed, including null or another array. No
		// defensive copy is made, so later changes to a mutable argument show through this array.
		ret[0] = arg1;
		// new Integer always creates a distinct instance. Two results built from the same int
		// value hold elements that are equal() but never == to each other. Comparisons of these
		// slots must use equals() or intValue(). For example, two calls that both pass 5 here give
		// slot 1 values where equals() is true and == is false.
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	/**
	 * Differs from the overload above only in the last position, int instead of Object. Java picks
	 * the int version for an int, short, byte or char argument. That is because the first phase of
	 * overload resolution allows widening but no boxing, so the Object version is considered only
	 * when no int version fits. A byte, short or char passed to an int position is widened before
	 * boxing and stored as Integer, not as Byte, Short or Character. For example, 'A' arrives as
	 * Integer 65, and (byte)-1 arrives as Integer -1.
	 */
	public static Object[] Arr(Object arg1, int arg2, Object arg3, Object arg4, Object arg5, int arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	/**
	 * In this overload, position 5 (ret[4]) is int, while positions 6 to 8 are Object. An Integer
	 * variable passed to an Object position is stored as that same Integer instance. It is not
	 * re-boxed, so its identity is kept. Only arguments that land in int positions get a new box.
	 */
	public static Object[] Arr(Object arg1, int arg2, Object arg3, Object arg4, int arg5, Object arg6, Object arg7, Object arg8)
	{
		// Slot order matches parameter order exactly. Reordering these assignments would silently
		// swap values for every caller, since the result is untyped and the compiler cannot catch
		// it.
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = arg4;
		// ret[4] is the boxed int here, not an Object argument as in the first two overloads. A
		// reader of slot 4 must know which overload built the array before casting it.
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, Object arg4, int arg5, Object arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, Object arg4, int arg5, Object arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, Object arg4, int arg5, Object arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, Object arg4, int arg5, int arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, Object arg4, int arg5, int arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, Object arg4, int arg5, int arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, Object arg4, int arg5, int arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	/**
	 * From here on, position 4 (ret[3]) is also int. Passing null at any int position does not
	 * compile, because null cannot convert to int. A caller who needs a null there must use an
	 * overload that declares that position Object.
	 */
	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, Object arg5, Object arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		// Boxing cannot overflow or lose information. Every int from Integer.MIN_VALUE to
		// Integer.MAX_VALUE round-trips unchanged through intValue().
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, Object arg5, Object arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, Object arg5, Object arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, Object arg5, Object arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, Object arg5, int arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, Object arg5, int arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, Object arg5, int arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, Object arg5, int arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, int arg5, Object arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, int arg5, Object arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, int arg5, Object arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, int arg5, Object arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, int arg5, int arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, int arg5, int arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, int arg5, int arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, Object arg3, int arg4, int arg5, int arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	/**
	 * In this overload, position 3 (ret[2]) is int. With so many overloads, a call whose argument
	 * types fit more than one equally well does not compile as ambiguous. This can happen when a
	 * boxed Integer or a long sits where some overloads take int and others take Object. An
	 * explicit cast at the call site settles which overload applies.
	 */
	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		// A long argument cannot narrow to int implicitly, so it never reaches an int position. A
		// long can reach an Object position only by boxing to Long. It is then stored as Long, and
		// a cast to Integer on read would fail.
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, Object arg5, Object arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, Object arg5, Object arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, Object arg5, Object arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, Object arg5, int arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, Object arg5, int arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, Object arg5, int arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, Object arg5, int arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, int arg5, Object arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, int arg5, Object arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, int arg5, Object arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, int arg5, Object arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, int arg5, int arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, int arg5, int arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, int arg5, int arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, Object arg4, int arg5, int arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	/**
	 * Positions 2, 3 and 4 (ret[1] to ret[3]) are all int in this overload and the ones after it.
	 * Only arg1 and the positions declared Object keep caller references.
	 */
	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, Object arg5, Object arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, Object arg5, Object arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, Object arg5, Object arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, Object arg5, Object arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, Object arg5, int arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, Object arg5, int arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, Object arg5, int arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, Object arg5, int arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, int arg5, Object arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, int arg5, Object arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, int arg5, Object arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, int arg5, Object arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, int arg5, int arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, int arg5, int arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	/**
	 * All positions after the first are int, so slots 1 to 7 hold fresh Integer objects. Slot 0
	 * holds the caller's reference unchanged.
	 */
	public static Object[] Arr(Object arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = arg1;
		ret[1] = new Integer(arg2);
		ret[2] = new Integer(arg3);
		ret[3] = new Integer(arg4);
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	/**
	 * From here on, the first position is int and the second is Object, the reverse of the
	 * overloads above. Slot 0 therefore holds an Integer, and slot 1 holds the caller's reference
	 * or null. Code that reads slot 0 or slot 1 must match the overload actually called.
	 */
	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		// Boxing the first argument means slot 0 is never null in this overload and the ones after
		// it.
		ret[0] = new Integer(arg1);
		// arg2 may be null here, whereas in the overloads above slot 1 was always a non-null
		// Integer.
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, Object arg5, int arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, Object arg5, int arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, Object arg5, int arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, Object arg5, int arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, int arg5, Object arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, int arg5, Object arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, int arg5, Object arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, int arg5, Object arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, int arg5, int arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, int arg5, int arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, int arg5, int arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, Object arg4, int arg5, int arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = arg4;
		ret[4] = new Integer(arg5);
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	/**
	 * Position 4 (ret[3]) is int in this overload and the ones that follow, together with the int
	 * first position.
	 */
	public static Object[] Arr(int arg1, Object arg2, Object arg3, int arg4, Object arg5, Object arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, int arg4, Object arg5, Object arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, int arg4, Object arg5, Object arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, int arg4, Object arg5, Object arg6, int arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = arg6;
		ret[6] = new Integer(arg7);
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, int arg4, Object arg5, int arg6, Object arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = arg8;
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, int arg4, Object arg5, int arg6, Object arg7, int arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = arg7;
		ret[7] = new Integer(arg8);
		return ret;
	}

	public static Object[] Arr(int arg1, Object arg2, Object arg3, int arg4, Object arg5, int arg6, int arg7, Object arg8)
	{
		Object ret[] = new Object[8];
		ret[0] = new Integer(arg1);
		ret[1] = arg2;
		ret[2] = arg3;
		ret[3] = new Integer(arg4);
		ret[4] = arg5;
		ret[5] = new Integer(arg6);
		ret[6] = new Integer(arg7);
		ret[7] = arg8;
		return ret;
	}

}
