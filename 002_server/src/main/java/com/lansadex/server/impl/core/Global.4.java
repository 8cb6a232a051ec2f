package com.lansadex.server.impl.core;

/**
 * Builds seven-element Object arrays from arguments that mix object references and primitive ints.
 * Each overload covers one pattern of int and Object slots. The returned array always has length
 * 7, and element i is always the i-th argument, in the same order. Every int is stored as a
 * java.lang.Integer, so code reading the array must cast or unbox each element according to that
 * slot's declared type. Overload resolution fixes the pattern at compile time, and an exact
 * primitive/reference match is always preferred over one that needs boxing or unboxing. Adding
 * another overload can therefore change which method an existing call binds to. A call whose mix
 * matches no overload exactly may resolve through boxing or fail to compile as ambiguous.
 */
public class Global {
	
	/**
	 * Slots 2, 3 and 5 take ints; the other arguments are stored unchanged. For example, Arr(x, y,
	 * 3, 4, z, 5, w) returns {x, y, Integer(3), Integer(4), z, Integer(5), w}. A null passed for
	 * an Object slot is kept as a null element, so the length stays 7 even when every reference
	 * argument is null.
	 */
	public static Object[] Arr(Object a0,
							   Object a1, 
							   int b2,
							   int b3,
							   Object a4,
							   int b5,
							   Object a6)
	{
		// Each call allocates a new array, so the caller owns it and can change its elements
		// without affecting any other caller's array. The ints are boxed with new Integer, which
		// always creates a distinct object. Two arrays built from the same number therefore hold
		// different Integer references, so compare elements with equals, never with ==. Values are
		// stored without any range check, so zero, negative numbers and Integer.MIN_VALUE pass
		// through as given.
		return new Object[]
		{
		a0,a1,new Integer(b2),new Integer(b3),a4,new Integer(b5),a6
		};
	}
	
	public static Object[] Arr(Object a0,
			   Object a1, 
			   int b2,
			   int b3,
			   Object a4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		a0,a1,new Integer(b2),new Integer(b3),a4,new Integer(b5),new Integer(b6)
		};
	}
	
	public static Object[] Arr(Object a0,
			   Object a1, 
			   int b2,
			   int b3,
			   int b4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		a0,a1,new Integer(b2),new Integer(b3),new Integer(b4),a5,a6
		};
	}
	
	public static Object[] Arr(Object a0,
			   Object a1, 
			   int b2,
			   int b3,
			   int b4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		a0,a1,new Integer(b2),new Integer(b3),new Integer(b4),a5,new Integer(b6)
		};
	}
	public static Object[] Arr(Object a0,
			   Object a1, 
			   int b2,
			   int b3,
			   int b4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		a0,a1,new Integer(b2),new Integer(b3),new Integer(b4),new Integer(b5),a6
		};
	}
	public static Object[] Arr(Object a0,
			   Object a1, 
			   int b2,
			   int b3,
			   int b4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		a0,a1,new Integer(b2),new Integer(b3),new Integer(b4),new Integer(b5),new Integer(b6)
		};
	}
	
	/**
	 * From here on, slot 1 takes an int, so element 1 is always a non-null Integer. In this block
	 * slots 2 and 3 both hold references. The overloads are grouped by the types of the leading
	 * slots, which shows where to look for the one a given mix binds to.
	 */
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   Object a3,
			   Object a4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,a3,a4,a5,a6
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   Object a3,
			   Object a4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,a3,a4,a5,new Integer(b6)
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   Object a3,
			   Object a4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,a3,a4,new Integer(b5),a6
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   Object a3,
			   Object a4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,a3,a4,new Integer(b5),new Integer(b6)
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   Object a3,
			   int b4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,a3,new Integer(b4),a5,a6
		};
	}

	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   Object a3,
			   int b4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,a3,new Integer(b4),a5,new Integer(b6)
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   Object a3,
			   int b4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,a3,new Integer(b4),new Integer(b5),a6
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   Object a3,
			   int b4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,a3,new Integer(b4),new Integer(b5),new Integer(b6)
		};
	}
	/**
	 * Same leading slots as the block above, but slot 3 is also an int. For example, Arr(x, 1, y,
	 * 2, z, w, v) yields {x, Integer(1), y, Integer(2), z, w, v}.
	 */
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   int b3,
			   Object a4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,new Integer(b3),a4,a5,a6
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   int b3,
			   Object a4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,new Integer(b3),a4,a5,new Integer(b6)
		};
	}
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   int b3,
			   Object a4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,new Integer(b3),a4,new Integer(b5),a6
		};
	}
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   int b3,
			   Object a4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,new Integer(b3),a4,new Integer(b5),new Integer(b6)
		};
	}
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   int b3,
			   int b4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,new Integer(b3),new Integer(b4),a5,a6
		};
	}
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   int b3,
			   int b4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,new Integer(b3),new Integer(b4),a5,new Integer(b6)
		};
	}
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   int b3,
			   int b4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,new Integer(b3),new Integer(b4),new Integer(b5),a6
		};
	}
	public static Object[] Arr(Object a0,
			   int b1, 
			   Object a2,
			   int b3,
			   int b4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),a2,new Integer(b3),new Integer(b4),new Integer(b5),new Integer(b6)
		};
	}
	
	
	
	
	
	/**
	 * Slots 1 and 2 both take ints from here on, while slot 0 stays a reference and may be null.
	 */
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			   Object a3,
			   Object a4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),a3,a4,a5,a6
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			   Object a3,
			   Object a4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),a3,a4,a5,new Integer(b6)
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			   Object a3,
			   Object a4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),a3,a4,new Integer(b5),a6
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			   Object a3,
			   Object a4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),a3,a4,new Integer(b5),new Integer(b6)
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			   Object a3,
			int b4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),a3,new Integer(b4),a5,a6
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			   Object a3,
			int b4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),a3,new Integer(b4),a5,new Integer(b6)
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			   Object a3,
			int b4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),a3,new Integer(b4),new Integer(b5),a6
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			   Object a3,
			int b4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),a3,new Integer(b4),new Integer(b5),new Integer(b6)
		};
	}
	/**
	 * Slot 3 joins slots 1 and 2 as an int, so elements 1 to 3 are always Integers in this block.
	 */
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			int b3,
			   Object a4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),new Integer(b3),a4,a5,a6
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			int b3,
			   Object a4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),new Integer(b3),a4,a5,new Integer(b6)
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			int b3,
			   Object a4,
			int b5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),new Integer(b3),a4,new Integer(b5),a6
		};
	}
	
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			int b3,
			   Object a4,
			int b5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),new Integer(b3),a4,new Integer(b5),new Integer(b6)
		};
	}
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			int b3,
			int b4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),new Integer(b3),new Integer(b4),a5,a6
		};
	}
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			int b3,
			int b4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),new Integer(b3),new Integer(b4),a5,new Integer(b6)
		};
	}
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			int b3,
			int b4,
			int b5,
			   Object a6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),new Integer(b3),new Integer(b4),new Integer(b5),a6
		};
	}
	/**
	 * All slots except the first take ints. For example, Arr(x, 1, 2, 3, 4, 5, 6) yields {x,
	 * Integer(1), ..., Integer(6)}.
	 */
	public static Object[] Arr(Object a0,
			   int b1, 
			   int b2,
			int b3,
			int b4,
			int b5,
			int b6)
	{
		return new Object[]
		{
		a0,new Integer(b1),new Integer(b2),new Integer(b3),new Integer(b4),new Integer(b5),new Integer(b6)
		};
	}
	
	
	
	
	
	
	
	/**
	 * From here on, slot 0 takes an int, so element 0 is always a non-null Integer. Suppose an
	 * Integer variable that holds null is passed where resolution picks an int slot. It is unboxed
	 * at the call site and throws NullPointerException before any array is built.
	 */
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   Object a3,
			   Object a4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,a3,a4,a5,a6
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   Object a3,
			   Object a4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,a3,a4,a5,new Integer(b6)
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   Object a3,
			   Object a4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,a3,a4,new Integer(b5),a6
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   Object a3,
			   Object a4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,a3,a4,new Integer(b5),new Integer(b6)
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   Object a3,
			   int b4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,a3,new Integer(b4),a5,a6
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   Object a3,
			   int b4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,a3,new Integer(b4),a5,new Integer(b6)
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   Object a3,
			   int b4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,a3,new Integer(b4),new Integer(b5),a6
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   Object a3,
			   int b4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,a3,new Integer(b4),new Integer(b5),new Integer(b6)
		};
	}
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   int b3,
			   Object a4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,new Integer(b3),a4,a5,a6
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   int b3,
			   Object a4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,new Integer(b3),a4,a5,new Integer(b6)
		};
	}
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   int b3,
			   Object a4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,new Integer(b3),a4,new Integer(b5),a6
		};
	}
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   int b3,
			   Object a4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,new Integer(b3),a4,new Integer(b5),new Integer(b6)
		};
	}
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   int b3,
			   int b4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,new Integer(b3),new Integer(b4),a5,a6
		};
	}
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   int b3,
			   int b4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,new Integer(b3),new Integer(b4),a5,new Integer(b6)
		};
	}
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   int b3,
			   int b4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,new Integer(b3),new Integer(b4),new Integer(b5),a6
		};
	}
	public static Object[] Arr(int b0,
			   Object a1, 
			   Object a2,
			   int b3,
			   int b4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,a2,new Integer(b3),new Integer(b4),new Integer(b5),new Integer(b6)
		};
	}
	
	
	
	
	
	/**
	 * Slot 0 is an int, slot 1 a reference and slot 2 an int; the remaining slots vary across the
	 * block.
	 */
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			   Object a3,
			   Object a4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),a3,a4,a5,a6
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			   Object a3,
			   Object a4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),a3,a4,a5,new Integer(b6)
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			   Object a3,
			   Object a4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),a3,a4,new Integer(b5),a6
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			   Object a3,
			   Object a4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),a3,a4,new Integer(b5),new Integer(b6)
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			   Object a3,
			int b4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),a3,new Integer(b4),a5,a6
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			   Object a3,
			int b4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),a3,new Integer(b4),a5,new Integer(b6)
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			   Object a3,
			int b4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),a3,new Integer(b4),new Integer(b5),a6
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			   Object a3,
			int b4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),a3,new Integer(b4),new Integer(b5),new Integer(b6)
		};
	}
	/**
	 * Slots 2 and 3 are both ints here, next to the reference in slot 1.
	 */
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			int b3,
			   Object a4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),new Integer(b3),a4,a5,a6
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			int b3,
			   Object a4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),new Integer(b3),a4,a5,new Integer(b6)
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			int b3,
			   Object a4,
			int b5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),new Integer(b3),a4,new Integer(b5),a6
		};
	}
	
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			int b3,
			   Object a4,
			int b5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),new Integer(b3),a4,new Integer(b5),new Integer(b6)
		};
	}
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			int b3,
			int b4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),new Integer(b3),new Integer(b4),a5,a6
		};
	}
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			int b3,
			int b4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),new Integer(b3),new Integer(b4),a5,new Integer(b6)
		};
	}
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			int b3,
			int b4,
			int b5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),new Integer(b3),new Integer(b4),new Integer(b5),a6
		};
	}
	/**
	 * Only slot 1 takes a reference. For example, Arr(1, x, 2, 3, 4, 5, 6) yields {Integer(1), x,
	 * Integer(2), ..., Integer(6)}.
	 */
	public static Object[] Arr(int b0,
			   Object a1, 
			   int b2,
			int b3,
			int b4,
			int b5,
			int b6)
	{
		return new Object[]
		{
		new Integer(b0),a1,new Integer(b2),new Integer(b3),new Integer(b4),new Integer(b5),new Integer(b6)
		};
	}
	
	
	
	
	
	
	
	/**
	 * Slots 0 and 1 both take ints from here on, so the first two elements are always Integers.
	 */
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   Object a3,
			   Object a4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,a3,a4,a5,a6
		};
	}
	
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   Object a3,
			   Object a4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,a3,a4,a5,new Integer(b6)
		};
	}
	
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   Object a3,
			   Object a4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,a3,a4,new Integer(b5),a6
		};
	}
	
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   Object a3,
			   Object a4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,a3,a4,new Integer(b5),new Integer(b6)
		};
	}
	
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   Object a3,
			   int b4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,a3,new Integer(b4),a5,a6
		};
	}
	
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   Object a3,
			   int b4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,a3,new Integer(b4),a5,new Integer(b6)
		};
	}
	
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   Object a3,
			   int b4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,a3,new Integer(b4),new Integer(b5),a6
		};
	}
	
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   Object a3,
			   int b4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,a3,new Integer(b4),new Integer(b5),new Integer(b6)
		};
	}
	/**
	 * Slot 3 is an int here as well, between the reference in slot 2 and the varying tail.
	 */
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   int b3,
			   Object a4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,new Integer(b3),a4,a5,a6
		};
	}
	
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   int b3,
			   Object a4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,new Integer(b3),a4,a5,new Integer(b6)
		};
	}
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   int b3,
			   Object a4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,new Integer(b3),a4,new Integer(b5),a6
		};
	}
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   int b3,
			   Object a4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,new Integer(b3),a4,new Integer(b5),new Integer(b6)
		};
	}
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   int b3,
			   int b4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,new Integer(b3),new Integer(b4),a5,a6
		};
	}
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   int b3,
			   int b4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,new Integer(b3),new Integer(b4),a5,new Integer(b6)
		};
	}
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   int b3,
			   int b4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,new Integer(b3),new Integer(b4),new Integer(b5),a6
		};
	}
	public static Object[] Arr(int b0,
			   int b1, 
			   Object a2,
			   int b3,
			   int b4,
			   int b5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),a2,new Integer(b3),new Integer(b4),new Integer(b5),new Integer(b6)
		};
	}
	
	
	
	/**
	 * The first three slots take ints. For example, Arr(1, 2, 3, x, y, z, w) yields {Integer(1),
	 * Integer(2), Integer(3), x, y, z, w}.
	 */
	public static Object[] Arr(int b0,
			   int b1, 
			   int b2,
			   Object a3,
			   Object a4,
			   Object a5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),new Integer(b2),a3,a4,a5,a6
		};
	}
	
	public static Object[] Arr(int b0,
			   int b1, 
			   int b2,
			   Object a3,
			   Object a4,
			   Object a5,
			   int b6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),new Integer(b2),a3,a4,a5,new Integer(b6)
		};
	}
	
	/**
	 * Slot 5 is an int between references. For example, Arr(1, 2, 3, x, y, 4, z) yields
	 * {Integer(1), Integer(2), Integer(3), x, y, Integer(4), z}.
	 */
	public static Object[] Arr(int b0,
			   int b1, 
			   int b2,
			   Object a3,
			   Object a4,
			   int b5,
			   Object a6)
	{
		return new Object[]
		{
		new Integer(b0),new Integer(b1),new Integer(b2),a3,a4,new Integer(b5),a6
		};
	}
	
}
