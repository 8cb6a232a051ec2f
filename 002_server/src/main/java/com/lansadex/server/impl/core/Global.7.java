package com.lansadex.server.impl.core;

/**
 * Holds only static helpers with no fields, so nothing carries over between calls and each caller
 * owns the array it gets back.
 */
public class Global {

	// Overloads that pack their eight arguments into an Object array, boxing the int ones.
	public static Object[] Arr(int value0, Object value1, Object value2, int value3, Object value4, int value5, int value6, int value7) {
		// Element i is always argument i, and the length is always 8. An Object argument is stored
		// by reference, not copied, and a null one stays null in its slot.
		Object[] arr = new Object[] {
				new Integer(value0), value1, value2, new Integer(value3), value4, new Integer(value5), new Integer(value6), new Integer(value7) 
			};
		// The array is built fresh on every call, so a caller may change or keep it without
		// affecting the result of any other call.
		return arr;
	}

	/**
	 * Pattern 0011000 (24). As in binary counting, the step from the previous overload flips
	 * arguments 4 to 7 at once, so neighbouring overloads can differ in several slots, not just
	 * one.
	 */
	public static Object[] Arr(int value0, Object value1, Object value2, int value3, int value4, Object value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, value2, new Integer(value3), new Integer(value4), value5, value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, int value3, int value4, Object value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, value2, new Integer(value3), new Integer(value4), value5, value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, int value3, int value4, Object value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, value2, new Integer(value3), new Integer(value4), value5, new Integer(value6), value7 
			};
		return arr;
	}

	/**
	 * A byte, short or char argument given for an int parameter widens to int without boxing, so
	 * it is stored as an Integer, not as its own wrapper type. A long argument cannot go to an int
	 * parameter and can only fill an Object slot, where it is stored as a Long.
	 */
	public static Object[] Arr(int value0, Object value1, Object value2, int value3, int value4, Object value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, value2, new Integer(value3), new Integer(value4), value5, new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, int value3, int value4, int value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, value2, new Integer(value3), new Integer(value4), new Integer(value5), value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, int value3, int value4, int value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, value2, new Integer(value3), new Integer(value4), new Integer(value5), value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, int value3, int value4, int value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, value2, new Integer(value3), new Integer(value4), new Integer(value5), new Integer(value6), value7 
			};
		return arr;
	}

	/**
	 * Pattern 0011111 (31), the last with arguments 1 and 2 both Object. The next overload,
	 * 0100000 (32), turns argument 2 into int and sets arguments 3 to 7 back to Object.
	 */
	public static Object[] Arr(int value0, Object value1, Object value2, int value3, int value4, int value5, int value6, int value7) {
		// Every int slot gets its own new Integer, never a shared cached one, so two arrays built
		// from the same numbers hold equal but not identical elements. Compare them with equals,
		// not ==.
		Object[] arr = new Object[] {
				new Integer(value0), value1, value2, new Integer(value3), new Integer(value4), new Integer(value5), new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	/**
	 * When an Integer is passed and one overload takes Object at that position while another takes
	 * int, the compiler first looks for a match without boxing or unboxing. The Object overload
	 * therefore wins, and the same Integer reference lands in the array. Only when no such match
	 * exists does it try unboxing, and a null Integer reaching an int parameter that way throws
	 * NullPointerException before the array is built.
	 */
	public static Object[] Arr(int value0, Object value1, int value2, Object value3, Object value4, Object value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, value4, value5, value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, Object value4, Object value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, value4, value5, value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, Object value4, Object value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, value4, value5, new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, Object value4, Object value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, value4, value5, new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, Object value4, int value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, value4, new Integer(value5), value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, Object value4, int value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, value4, new Integer(value5), value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, Object value4, int value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, value4, new Integer(value5), new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, Object value4, int value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, value4, new Integer(value5), new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, int value4, Object value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, new Integer(value4), value5, value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, int value4, Object value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, new Integer(value4), value5, value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, int value4, Object value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, new Integer(value4), value5, new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, int value4, Object value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, new Integer(value4), value5, new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, int value4, int value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, new Integer(value4), new Integer(value5), value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, int value4, int value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, new Integer(value4), new Integer(value5), value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, int value4, int value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, new Integer(value4), new Integer(value5), new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, int value4, int value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), value3, new Integer(value4), new Integer(value5), new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, Object value4, Object value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), value4, value5, value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, Object value4, Object value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), value4, value5, value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, Object value4, Object value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), value4, value5, new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, Object value4, Object value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), value4, value5, new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, Object value4, int value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), value4, new Integer(value5), value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, Object value4, int value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), value4, new Integer(value5), value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, Object value4, int value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), value4, new Integer(value5), new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, Object value4, int value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), value4, new Integer(value5), new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, int value4, Object value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), new Integer(value4), value5, value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, int value4, Object value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), new Integer(value4), value5, value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, int value4, Object value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), new Integer(value4), value5, new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, int value4, Object value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), new Integer(value4), value5, new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, int value4, int value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), new Integer(value4), new Integer(value5), value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, int value4, int value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), new Integer(value4), new Integer(value5), value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, int value4, int value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), new Integer(value4), new Integer(value5), new Integer(value6), value7 
			};
		return arr;
	}

	/**
	 * Pattern 0111111 (63), the highest with argument 1 as Object. Every later overload takes
	 * argument 1 as int.
	 */
	public static Object[] Arr(int value0, Object value1, int value2, int value3, int value4, int value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), value1, new Integer(value2), new Integer(value3), new Integer(value4), new Integer(value5), new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	/**
	 * Pattern 1000000 (64): argument 1 turns int and arguments 2 to 7 start again from Object, so
	 * a call with ints only in positions 0 and 1 resolves here exactly.
	 */
	public static Object[] Arr(int value0, int value1, Object value2, Object value3, Object value4, Object value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, value4, value5, value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, Object value4, Object value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, value4, value5, value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, Object value4, Object value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, value4, value5, new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, Object value4, Object value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, value4, value5, new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, Object value4, int value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, value4, new Integer(value5), value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, Object value4, int value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, value4, new Integer(value5), value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, Object value4, int value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, value4, new Integer(value5), new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, Object value4, int value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, value4, new Integer(value5), new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, int value4, Object value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, new Integer(value4), value5, value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, int value4, Object value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, new Integer(value4), value5, value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, int value4, Object value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, new Integer(value4), value5, new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, int value4, Object value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, new Integer(value4), value5, new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, int value4, int value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, new Integer(value4), new Integer(value5), value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, int value4, int value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, new Integer(value4), new Integer(value5), value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, int value4, int value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, new Integer(value4), new Integer(value5), new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, int value4, int value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, value3, new Integer(value4), new Integer(value5), new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, Object value4, Object value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), value4, value5, value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, Object value4, Object value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), value4, value5, value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, Object value4, Object value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), value4, value5, new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, Object value4, Object value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), value4, value5, new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, Object value4, int value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), value4, new Integer(value5), value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, Object value4, int value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), value4, new Integer(value5), value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, Object value4, int value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), value4, new Integer(value5), new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, Object value4, int value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), value4, new Integer(value5), new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, int value4, Object value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), new Integer(value4), value5, value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, int value4, Object value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), new Integer(value4), value5, value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, int value4, Object value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), new Integer(value4), value5, new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, int value4, Object value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), new Integer(value4), value5, new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, int value4, int value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), new Integer(value4), new Integer(value5), value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, int value4, int value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), new Integer(value4), new Integer(value5), value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, int value4, int value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), new Integer(value4), new Integer(value5), new Integer(value6), value7 
			};
		return arr;
	}

	/**
	 * Pattern 1011111 (95), the last overload with argument 2 as Object.
	 */
	public static Object[] Arr(int value0, int value1, Object value2, int value3, int value4, int value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), value2, new Integer(value3), new Integer(value4), new Integer(value5), new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	/**
	 * Pattern 1100000 (96), the first with the first three arguments all int.
	 */
	public static Object[] Arr(int value0, int value1, int value2, Object value3, Object value4, Object value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), new Integer(value2), value3, value4, value5, value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, Object value4, Object value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), new Integer(value2), value3, value4, value5, value6, new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, Object value4, Object value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), new Integer(value2), value3, value4, value5, new Integer(value6), value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, Object value4, Object value5, int value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), new Integer(value2), value3, value4, value5, new Integer(value6), new Integer(value7) 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, Object value4, int value5, Object value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), new Integer(value2), value3, value4, new Integer(value5), value6, value7 
			};
		return arr;
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, Object value4, int value5, Object value6, int value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), new Integer(value2), value3, value4, new Integer(value5), value6, new Integer(value7) 
			};
		return arr;
	}

	/**
	 * The highest pattern, 1100110 (102). A call whose pattern is above it, such as eight int
	 * arguments, has no exact match. It can then only resolve through boxing, where several
	 * overloads may fit at once and the compiler rejects the call as ambiguous, so such callers
	 * need explicit Integer or Object arguments to pick one overload.
	 */
	public static Object[] Arr(int value0, int value1, int value2, Object value3, Object value4, int value5, int value6, Object value7) {
		Object[] arr = new Object[] {
				new Integer(value0), new Integer(value1), new Integer(value2), value3, value4, new Integer(value5), new Integer(value6), value7 
			};
		return arr;
	}
}
