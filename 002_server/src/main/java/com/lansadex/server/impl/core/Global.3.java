package com.lansadex.server.impl.core;

/**
 * Builds fixed-length Object arrays from argument lists that mix int and reference values. Element
 * i always holds argument i, with ints boxed where they stand. Every call allocates a new array,
 * so a caller may change its result without touching any other caller's array. The overloads
 * differ only in which positions are int and which are Object, so the compiler picks one from the
 * static types at the call site.
 */
public class Global {

	/**
	 * In a call whose other arguments need no boxing, a char, byte or short argument binds to an
	 * int position by widening, which is tried before boxing into an Object position. It is
	 * therefore stored as an Integer: a char 'A' becomes Integer 65, not a Character. An Integer
	 * variable is the reverse case. It binds to an Object position as a plain reference and is
	 * stored as that same instance, not unboxed and boxed again.
	 */
	public static Object[] Arr(int value0, Object value1, int value2, int value3, int value4) {
		// new Integer always creates a fresh object, even for the same value. Two elements built
		// from the int 5 are equal by equals but never identical by ==, so callers that compare
		// elements must use equals.
		Object[] objects = {new Integer(value0), value1, new Integer(value2), new Integer(value3), new Integer(value4)};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, Object value4) {
		// The array initializer gives the result a runtime component type of Object. Any element
		// may later be replaced with a value of another type without raising ArrayStoreException.
		Object[] objects = {new Integer(value0), new Integer(value1), value2, value3, value4};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, int value4) {
		Object[] objects = {new Integer(value0), new Integer(value1), value2, value3, new Integer(value4)};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, Object value4) {
		Object[] objects = {new Integer(value0), new Integer(value1), value2, new Integer(value3), value4};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, int value4) {
		Object[] objects = {new Integer(value0), new Integer(value1), value2, new Integer(value3), new Integer(value4)};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, Object value4) {
		Object[] objects = {new Integer(value0), new Integer(value1), new Integer(value2), value3, value4};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, int value4) {
		Object[] objects = {new Integer(value0), new Integer(value1), new Integer(value2), value3, new Integer(value4)};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, Object value4) {
		Object[] objects = {new Integer(value0), new Integer(value1), new Integer(value2), new Integer(value3), value4};
		return objects;
	}

	/**
	 * All five ints are boxed, so Arr(0, 0, 0, 0, 0) returns five separate Integer objects that
	 * are all equal to zero.
	 */
	public static Object[] Arr(int value0, int value1, int value2, int value3, int value4) {
		Object[] objects = {new Integer(value0), new Integer(value1), new Integer(value2), new Integer(value3), new Integer(value4)};
		return objects;
	}

	/**
	 * The six-argument overloads cover all 64 int/Object patterns (2 to the sixth power), so any
	 * six-argument mix of ints and references has exactly one exact match. Adding an overload that
	 * takes a narrower reference type such as Number at some position can change which overload
	 * existing calls pick, or make them ambiguous.
	 */
	public static Object[] Arr(Object value0, Object value1, Object value2, Object value3, Object value4, Object value5) {
		// Nothing is boxed here. Every element is the argument reference itself, including null,
		// so changes made later to a mutable argument show through this array as well.
		Object[] objects = {value0, value1, value2, value3, value4, value5};
		return objects;
	}

	/**
	 * The int arrives last, so Arr(a, b, c, d, e, 7) stores a through e as given and an Integer
	 * holding 7 at index 5.
	 */
	public static Object[] Arr(Object value0, Object value1, Object value2, Object value3, Object value4, int value5) {
		Object[] objects = {value0, value1, value2, value3, value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, Object value3, int value4, Object value5) {
		Object[] objects = {value0, value1, value2, value3, new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, Object value3, int value4, int value5) {
		Object[] objects = {value0, value1, value2, value3, new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, int value3, Object value4, Object value5) {
		Object[] objects = {value0, value1, value2, new Integer(value3), value4, value5};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, int value3, Object value4, int value5) {
		Object[] objects = {value0, value1, value2, new Integer(value3), value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, int value3, int value4, Object value5) {
		Object[] objects = {value0, value1, value2, new Integer(value3), new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, int value3, int value4, int value5) {
		Object[] objects = {value0, value1, value2, new Integer(value3), new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, Object value3, Object value4, Object value5) {
		Object[] objects = {value0, value1, new Integer(value2), value3, value4, value5};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, Object value3, Object value4, int value5) {
		Object[] objects = {value0, value1, new Integer(value2), value3, value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, Object value3, int value4, Object value5) {
		Object[] objects = {value0, value1, new Integer(value2), value3, new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, Object value3, int value4, int value5) {
		Object[] objects = {value0, value1, new Integer(value2), value3, new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, int value3, Object value4, Object value5) {
		Object[] objects = {value0, value1, new Integer(value2), new Integer(value3), value4, value5};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, int value3, Object value4, int value5) {
		Object[] objects = {value0, value1, new Integer(value2), new Integer(value3), value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, int value3, int value4, Object value5) {
		Object[] objects = {value0, value1, new Integer(value2), new Integer(value3), new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, int value3, int value4, int value5) {
		Object[] objects = {value0, value1, new Integer(value2), new Integer(value3), new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, Object value2, Object value3, Object value4, Object value5) {
		Object[] objects = {value0, new Integer(value1), value2, value3, value4, value5};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, Object value2, Object value3, Object value4, int value5) {
		Object[] objects = {value0, new Integer(value1), value2, value3, value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, Object value2, Object value3, int value4, Object value5) {
		Object[] objects = {value0, new Integer(value1), value2, value3, new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, Object value2, Object value3, int value4, int value5) {
		Object[] objects = {value0, new Integer(value1), value2, value3, new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, Object value2, int value3, Object value4, Object value5) {
		Object[] objects = {value0, new Integer(value1), value2, new Integer(value3), value4, value5};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, Object value2, int value3, Object value4, int value5) {
		Object[] objects = {value0, new Integer(value1), value2, new Integer(value3), value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, Object value2, int value3, int value4, Object value5) {
		Object[] objects = {value0, new Integer(value1), value2, new Integer(value3), new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, Object value2, int value3, int value4, int value5) {
		Object[] objects = {value0, new Integer(value1), value2, new Integer(value3), new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, int value2, Object value3, Object value4, Object value5) {
		Object[] objects = {value0, new Integer(value1), new Integer(value2), value3, value4, value5};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, int value2, Object value3, Object value4, int value5) {
		Object[] objects = {value0, new Integer(value1), new Integer(value2), value3, value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, int value2, Object value3, int value4, Object value5) {
		Object[] objects = {value0, new Integer(value1), new Integer(value2), value3, new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, int value2, Object value3, int value4, int value5) {
		Object[] objects = {value0, new Integer(value1), new Integer(value2), value3, new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, int value2, int value3, Object value4, Object value5) {
		Object[] objects = {value0, new Integer(value1), new Integer(value2), new Integer(value3), value4, value5};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, int value2, int value3, Object value4, int value5) {
		Object[] objects = {value0, new Integer(value1), new Integer(value2), new Integer(value3), value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(Object value0, int value1, int value2, int value3, int value4, Object value5) {
		Object[] objects = {value0, new Integer(value1), new Integer(value2), new Integer(value3), new Integer(value4), value5};
		return objects;
	}

	/**
	 * Only index 0 keeps a reference. Indexes 1 to 5 are new Integer objects in argument order.
	 */
	public static Object[] Arr(Object value0, int value1, int value2, int value3, int value4, int value5) {
		Object[] objects = {value0, new Integer(value1), new Integer(value2), new Integer(value3), new Integer(value4), new Integer(value5)};
		return objects;
	}

	/**
	 * Only index 0 is boxed. The five reference arguments follow unchanged in their original order
	 * at indexes 1 to 5.
	 */
	public static Object[] Arr(int value0, Object value1, Object value2, Object value3, Object value4, Object value5) {
		Object[] objects = {new Integer(value0), value1, value2, value3, value4, value5};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, Object value3, Object value4, int value5) {
		Object[] objects = {new Integer(value0), value1, value2, value3, value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, Object value3, int value4, Object value5) {
		Object[] objects = {new Integer(value0), value1, value2, value3, new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, Object value3, int value4, int value5) {
		Object[] objects = {new Integer(value0), value1, value2, value3, new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, int value3, Object value4, Object value5) {
		Object[] objects = {new Integer(value0), value1, value2, new Integer(value3), value4, value5};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, int value3, Object value4, int value5) {
		Object[] objects = {new Integer(value0), value1, value2, new Integer(value3), value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, int value3, int value4, Object value5) {
		Object[] objects = {new Integer(value0), value1, value2, new Integer(value3), new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, Object value2, int value3, int value4, int value5) {
		Object[] objects = {new Integer(value0), value1, value2, new Integer(value3), new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, Object value4, Object value5) {
		Object[] objects = {new Integer(value0), value1, new Integer(value2), value3, value4, value5};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, Object value4, int value5) {
		Object[] objects = {new Integer(value0), value1, new Integer(value2), value3, value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, int value4, Object value5) {
		Object[] objects = {new Integer(value0), value1, new Integer(value2), value3, new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, int value2, Object value3, int value4, int value5) {
		Object[] objects = {new Integer(value0), value1, new Integer(value2), value3, new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, Object value4, Object value5) {
		Object[] objects = {new Integer(value0), value1, new Integer(value2), new Integer(value3), value4, value5};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, Object value4, int value5) {
		Object[] objects = {new Integer(value0), value1, new Integer(value2), new Integer(value3), value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, int value4, Object value5) {
		Object[] objects = {new Integer(value0), value1, new Integer(value2), new Integer(value3), new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(int value0, Object value1, int value2, int value3, int value4, int value5) {
		Object[] objects = {new Integer(value0), value1, new Integer(value2), new Integer(value3), new Integer(value4), new Integer(value5)};
		return objects;
	}

	/**
	 * The two leading ints become Integers at indexes 0 and 1, and the four references follow at
	 * indexes 2 to 5.
	 */
	public static Object[] Arr(int value0, int value1, Object value2, Object value3, Object value4, Object value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), value2, value3, value4, value5};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, Object value4, int value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), value2, value3, value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, int value4, Object value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), value2, value3, new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, Object value2, Object value3, int value4, int value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), value2, value3, new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, Object value4, Object value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), value2, new Integer(value3), value4, value5};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, Object value4, int value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), value2, new Integer(value3), value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, int value4, Object value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), value2, new Integer(value3), new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, Object value2, int value3, int value4, int value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), value2, new Integer(value3), new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, Object value4, Object value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), new Integer(value2), value3, value4, value5};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, Object value4, int value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), new Integer(value2), value3, value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, int value4, Object value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), new Integer(value2), value3, new Integer(value4), value5};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, int value2, Object value3, int value4, int value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), new Integer(value2), value3, new Integer(value4), new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, Object value4, Object value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), new Integer(value2), new Integer(value3), value4, value5};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, Object value4, int value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), new Integer(value2), new Integer(value3), value4, new Integer(value5)};
		return objects;
	}

	public static Object[] Arr(int value0, int value1, int value2, int value3, int value4, Object value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), new Integer(value2), new Integer(value3), new Integer(value4), value5};
		return objects;
	}

	/**
	 * All six ints are boxed, so Arr(1, 2, 3, 4, 5, 6) returns six distinct Integer objects
	 * holding 1 through 6. There is no range check: negative values and Integer.MIN_VALUE are
	 * stored unchanged.
	 */
	public static Object[] Arr(int value0, int value1, int value2, int value3, int value4, int value5) {
		Object[] objects = {new Integer(value0), new Integer(value1), new Integer(value2), new Integer(value3), new Integer(value4), new Integer(value5)};
		return objects;
	}

	/**
	 * A null literal can never bind to an int position. Calls that pass null compile only against
	 * overloads that have Object at that position, and a null argument is stored as a null
	 * element.
	 */
	public static Object[] Arr(Object value0, Object value1, Object value2, Object value3, Object value4, Object value5, Object value6) {
		Object[] objects = {value0, value1, value2, value3, value4, value5, value6};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, Object value3, Object value4, Object value5, int value6) {
		Object[] objects = {value0, value1, value2, value3, value4, value5, new Integer(value6)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, Object value3, Object value4, int value5, Object value6) {
		Object[] objects = {value0, value1, value2, value3, value4, new Integer(value5), value6};
		return objects;
	}

	/**
	 * The two trailing ints are boxed at indexes 5 and 6. With seven arguments the result always
	 * has length 7, whatever mix of types is passed.
	 */
	public static Object[] Arr(Object value0, Object value1, Object value2, Object value3, Object value4, int value5, int value6) {
		Object[] objects = {value0, value1, value2, value3, value4, new Integer(value5), new Integer(value6)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, Object value3, int value4, Object value5, Object value6) {
		Object[] objects = {value0, value1, value2, value3, new Integer(value4), value5, value6};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, Object value3, int value4, Object value5, int value6) {
		Object[] objects = {value0, value1, value2, value3, new Integer(value4), value5, new Integer(value6)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, Object value3, int value4, int value5, Object value6) {
		Object[] objects = {value0, value1, value2, value3, new Integer(value4), new Integer(value5), value6};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, Object value3, int value4, int value5, int value6) {
		Object[] objects = {value0, value1, value2, value3, new Integer(value4), new Integer(value5), new Integer(value6)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, int value3, Object value4, Object value5, Object value6) {
		Object[] objects = {value0, value1, value2, new Integer(value3), value4, value5, value6};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, int value3, Object value4, Object value5, int value6) {
		Object[] objects = {value0, value1, value2, new Integer(value3), value4, value5, new Integer(value6)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, int value3, Object value4, int value5, Object value6) {
		Object[] objects = {value0, value1, value2, new Integer(value3), value4, new Integer(value5), value6};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, int value3, Object value4, int value5, int value6) {
		Object[] objects = {value0, value1, value2, new Integer(value3), value4, new Integer(value5), new Integer(value6)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, int value3, int value4, Object value5, Object value6) {
		Object[] objects = {value0, value1, value2, new Integer(value3), new Integer(value4), value5, value6};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, int value3, int value4, Object value5, int value6) {
		Object[] objects = {value0, value1, value2, new Integer(value3), new Integer(value4), value5, new Integer(value6)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, Object value2, int value3, int value4, int value5, Object value6) {
		Object[] objects = {value0, value1, value2, new Integer(value3), new Integer(value4), new Integer(value5), value6};
		return objects;
	}

	/**
	 * Indexes 0 to 2 keep references and indexes 3 to 6 are new Integer objects, one per int
	 * argument.
	 */
	public static Object[] Arr(Object value0, Object value1, Object value2, int value3, int value4, int value5, int value6) {
		Object[] objects = {value0, value1, value2, new Integer(value3), new Integer(value4), new Integer(value5), new Integer(value6)};
		return objects;
	}

	/**
	 * Only index 2 is boxed. Swapping an int and an Object argument selects a different overload
	 * and moves the Integer in the result to match.
	 */
	public static Object[] Arr(Object value0, Object value1, int value2, Object value3, Object value4, Object value5, Object value6) {
		Object[] objects = {value0, value1, new Integer(value2), value3, value4, value5, value6};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, Object value3, Object value4, Object value5, int value6) {
		Object[] objects = {value0, value1, new Integer(value2), value3, value4, value5, new Integer(value6)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, Object value3, Object value4, int value5, Object value6) {
		Object[] objects = {value0, value1, new Integer(value2), value3, value4, new Integer(value5), value6};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, Object value3, Object value4, int value5, int value6) {
		Object[] objects = {value0, value1, new Integer(value2), value3, value4, new Integer(value5), new Integer(value6)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, Object value3, int value4, Object value5, Object value6) {
		Object[] objects = {value0, value1, new Integer(value2), value3, new Integer(value4), value5, value6};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, Object value3, int value4, Object value5, int value6) {
		Object[] objects = {value0, value1, new Integer(value2), value3, new Integer(value4), value5, new Integer(value6)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, Object value3, int value4, int value5, Object value6) {
		Object[] objects = {value0, value1, new Integer(value2), value3, new Integer(value4), new Integer(value5), value6};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, Object value3, int value4, int value5, int value6) {
		Object[] objects = {value0, value1, new Integer(value2), value3, new Integer(value4), new Integer(value5), new Integer(value6)};
		return objects;
	}

	public static Object[] Arr(Object value0, Object value1, int value2, int value3, Object value4, Object value5, Object value6) {
		Object[] objects = {value0, value1, new Integer(value2), new Integer(value3), value4, value5, value6};
		return objects;
	}

	/**
	 * Indexes 2, 3 and 6 are boxed, and the remaining four positions hold the argument references
	 * as given.
	 */
	public static Object[] Arr(Object value0, Object value1, int value2, int value3, Object value4, Object value5, int value6) {
		Object[] objects = {value0, value1, new Integer(value2), new Integer(value3), value4, value5, new Integer(value6)};
		return objects;
	}
}
