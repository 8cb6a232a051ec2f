package com.lansadex.server.impl.core;

/**
 * Overloaded static helpers that pack their arguments into an Object array,
 * wrapping primitive ints in new Integer instances.
 */
public class Global
{

	/**
	 * Every seven-argument form takes ints in its first three slots and places argument n at index
	 * n-1, so the result always has length 7. Java chooses the overload whose int slots match the
	 * places where the caller passed primitive ints. A literal null or any reference fits only an
	 * Object slot.
	 */
	public static Object[] Arr(int p1,int p2,int p3,Object p4,Object p5,int p6,int p7)
	{
		// Each int is wrapped by new, so two elements built from equal ints are never the same
		// object. Compare them with equals or intValue, not ==.
		return new Object[]{new Integer(p1),new Integer(p2),new Integer(p3),p4,p5,new Integer(p6),new Integer(p7)};
	}

	public static Object[] Arr(int p1,int p2,int p3,Object p4,int p5,Object p6,Object p7)
	{
		// Each call builds a new array, so a caller may change its elements without affecting any
		// other call's result.
		return new Object[]{new Integer(p1),new Integer(p2),new Integer(p3),p4,new Integer(p5),p6,p7};
	}

	/**
	 * For example, Arr(1,2,3,"a",4,null,5) resolves to this form (Object, int, Object, int in
	 * slots four to seven). It yields {1, 2, 3, "a", 4, null, 5}, with the five ints as separate
	 * Integer objects and null kept at index 5.
	 */
	public static Object[] Arr(int p1,int p2,int p3,Object p4,int p5,Object p6,int p7)
	{
		return new Object[]{new Integer(p1),new Integer(p2),new Integer(p3),p4,new Integer(p5),p6,new Integer(p7)};
	}

	public static Object[] Arr(int p1,int p2,int p3,Object p4,int p5,int p6,Object p7)
	{
		return new Object[]{new Integer(p1),new Integer(p2),new Integer(p3),p4,new Integer(p5),new Integer(p6),p7};
	}

	/**
	 * A byte, short or char passed to an int slot widens to int and is stored as an Integer, not
	 * as its own wrapper type. For example, 'A' lands as Integer 65, and code that later casts
	 * that element to Character fails.
	 */
	public static Object[] Arr(int p1,int p2,int p3,Object p4,int p5,int p6,int p7)
	{
		return new Object[]{new Integer(p1),new Integer(p2),new Integer(p3),p4,new Integer(p5),new Integer(p6),new Integer(p7)};
	}

	public static Object[] Arr(int p1,int p2,int p3,int p4,Object p5,Object p6,Object p7)
	{
		return new Object[]{new Integer(p1),new Integer(p2),new Integer(p3),new Integer(p4),p5,p6,p7};
	}

	public static Object[] Arr(int p1,int p2,int p3,int p4,Object p5,Object p6,int p7)
	{
		return new Object[]{new Integer(p1),new Integer(p2),new Integer(p3),new Integer(p4),p5,p6,new Integer(p7)};
	}

	public static Object[] Arr(int p1,int p2,int p3,int p4,Object p5,int p6,Object p7)
	{
		return new Object[]{new Integer(p1),new Integer(p2),new Integer(p3),new Integer(p4),p5,new Integer(p6),p7};
	}

	public static Object[] Arr(int p1,int p2,int p3,int p4,Object p5,int p6,int p7)
	{
		return new Object[]{new Integer(p1),new Integer(p2),new Integer(p3),new Integer(p4),p5,new Integer(p6),new Integer(p7)};
	}

	public static Object[] Arr(int p1,int p2,int p3,int p4,int p5,Object p6,Object p7)
	{
		return new Object[]{new Integer(p1),new Integer(p2),new Integer(p3),new Integer(p4),new Integer(p5),p6,p7};
	}

	public static Object[] Arr(int p1,int p2,int p3,int p4,int p5,Object p6,int p7)
	{
		return new Object[]{new Integer(p1),new Integer(p2),new Integer(p3),new Integer(p4),new Integer(p5),p6,new Integer(p7)};
	}

	public static Object[] Arr(int p1,int p2,int p3,int p4,int p5,int p6,Object p7)
	{
		return new Object[]{new Integer(p1),new Integer(p2),new Integer(p3),new Integer(p4),new Integer(p5),new Integer(p6),p7};
	}

	/**
	 * With every slot an int, each element is a non-null Integer, so a caller may cast any element
	 * to Integer.
	 */
	public static Object[] Arr(int p1,int p2,int p3,int p4,int p5,int p6,int p7)
	{
		return new Object[]{new Integer(p1),new Integer(p2),new Integer(p3),new Integer(p4),new Integer(p5),new Integer(p6),new Integer(p7)};
	}

	/**
	 * Every eight-argument form takes an Object in its first slot, and each of the other seven
	 * slots is an Object or an int. The result always has length 8, with argument n at index n-1.
	 */
	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,Object p5,Object p6,Object p7,Object p8)
	{
		// Nothing is wrapped here. Each reference, null included, goes into the array as passed,
		// so later changes to a passed mutable object show through the array. An Integer passed
		// here keeps its own instance and is not rewrapped.
		return new Object[]{p1,p2,p3,p4,p5,p6,p7,p8};
	}

	/**
	 * Only the last slot is wrapped. A call ending in a primitive int reaches this form rather
	 * than the all-Object one, because Java tries matches without boxing before matches that need
	 * it.
	 */
	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,Object p5,Object p6,Object p7,int p8)
	{
		// The new Integer sits at index 7. Indexes 0 to 6 hold the passed references unchanged,
		// nulls included.
		return new Object[]{p1,p2,p3,p4,p5,p6,p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,Object p5,Object p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,p3,p4,p5,p6,new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,Object p5,Object p6,int p7,int p8)
	{
		return new Object[]{p1,p2,p3,p4,p5,p6,new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,Object p5,int p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,p3,p4,p5,new Integer(p6),p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,Object p5,int p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,p3,p4,p5,new Integer(p6),p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,Object p5,int p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,p3,p4,p5,new Integer(p6),new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,Object p5,int p6,int p7,int p8)
	{
		return new Object[]{p1,p2,p3,p4,p5,new Integer(p6),new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,int p5,Object p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,p3,p4,new Integer(p5),p6,p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,int p5,Object p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,p3,p4,new Integer(p5),p6,p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,int p5,Object p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,p3,p4,new Integer(p5),p6,new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,int p5,Object p6,int p7,int p8)
	{
		return new Object[]{p1,p2,p3,p4,new Integer(p5),p6,new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,int p5,int p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,p3,p4,new Integer(p5),new Integer(p6),p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,int p5,int p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,p3,p4,new Integer(p5),new Integer(p6),p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,int p5,int p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,p3,p4,new Integer(p5),new Integer(p6),new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,Object p4,int p5,int p6,int p7,int p8)
	{
		return new Object[]{p1,p2,p3,p4,new Integer(p5),new Integer(p6),new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,Object p5,Object p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),p5,p6,p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,Object p5,Object p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),p5,p6,p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,Object p5,Object p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),p5,p6,new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,Object p5,Object p6,int p7,int p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),p5,p6,new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,Object p5,int p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),p5,new Integer(p6),p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,Object p5,int p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),p5,new Integer(p6),p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,Object p5,int p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),p5,new Integer(p6),new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,Object p5,int p6,int p7,int p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),p5,new Integer(p6),new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,int p5,Object p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),new Integer(p5),p6,p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,int p5,Object p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),new Integer(p5),p6,p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,int p5,Object p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),new Integer(p5),p6,new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,int p5,Object p6,int p7,int p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),new Integer(p5),p6,new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,int p5,int p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),new Integer(p5),new Integer(p6),p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,int p5,int p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),new Integer(p5),new Integer(p6),p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,int p5,int p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),new Integer(p5),new Integer(p6),new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,Object p3,int p4,int p5,int p6,int p7,int p8)
	{
		return new Object[]{p1,p2,p3,new Integer(p4),new Integer(p5),new Integer(p6),new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,Object p5,Object p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,p5,p6,p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,Object p5,Object p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,p5,p6,p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,Object p5,Object p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,p5,p6,new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,Object p5,Object p6,int p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,p5,p6,new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,Object p5,int p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,p5,new Integer(p6),p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,Object p5,int p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,p5,new Integer(p6),p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,Object p5,int p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,p5,new Integer(p6),new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,Object p5,int p6,int p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,p5,new Integer(p6),new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,int p5,Object p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,new Integer(p5),p6,p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,int p5,Object p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,new Integer(p5),p6,p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,int p5,Object p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,new Integer(p5),p6,new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,int p5,Object p6,int p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,new Integer(p5),p6,new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,int p5,int p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,new Integer(p5),new Integer(p6),p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,int p5,int p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,new Integer(p5),new Integer(p6),p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,int p5,int p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,new Integer(p5),new Integer(p6),new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,Object p4,int p5,int p6,int p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),p4,new Integer(p5),new Integer(p6),new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,Object p5,Object p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),p5,p6,p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,Object p5,Object p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),p5,p6,p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,Object p5,Object p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),p5,p6,new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,Object p5,Object p6,int p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),p5,p6,new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,Object p5,int p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),p5,new Integer(p6),p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,Object p5,int p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),p5,new Integer(p6),p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,Object p5,int p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),p5,new Integer(p6),new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,Object p5,int p6,int p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),p5,new Integer(p6),new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,int p5,Object p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),new Integer(p5),p6,p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,int p5,Object p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),new Integer(p5),p6,p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,int p5,Object p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),new Integer(p5),p6,new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,int p5,Object p6,int p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),new Integer(p5),p6,new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,int p5,int p6,Object p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),new Integer(p5),new Integer(p6),p7,p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,int p5,int p6,Object p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),new Integer(p5),new Integer(p6),p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,int p5,int p6,int p7,Object p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),new Integer(p5),new Integer(p6),new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,Object p2,int p3,int p4,int p5,int p6,int p7,int p8)
	{
		return new Object[]{p1,p2,new Integer(p3),new Integer(p4),new Integer(p5),new Integer(p6),new Integer(p7),new Integer(p8)};
	}

	/**
	 * From here on, the forms take an int in the second slot, so index 1 always holds a non-null
	 * Integer.
	 */
	public static Object[] Arr(Object p1,int p2,Object p3,Object p4,Object p5,Object p6,Object p7,Object p8)
	{
		// Only index 1 is wrapped. A null or a reference passed as the second argument cannot
		// select this form.
		return new Object[]{p1,new Integer(p2),p3,p4,p5,p6,p7,p8};
	}

	public static Object[] Arr(Object p1,int p2,Object p3,Object p4,Object p5,Object p6,Object p7,int p8)
	{
		return new Object[]{p1,new Integer(p2),p3,p4,p5,p6,p7,new Integer(p8)};
	}

	public static Object[] Arr(Object p1,int p2,Object p3,Object p4,Object p5,Object p6,int p7,Object p8)
	{
		return new Object[]{p1,new Integer(p2),p3,p4,p5,p6,new Integer(p7),p8};
	}

	public static Object[] Arr(Object p1,int p2,Object p3,Object p4,Object p5,Object p6,int p7,int p8)
	{
		return new Object[]{p1,new Integer(p2),p3,p4,p5,p6,new Integer(p7),new Integer(p8)};
	}

	public static Object[] Arr(Object p1,int p2,Object p3,Object p4,Object p5,int p6,Object p7,Object p8)
	{
		return new Object[]{p1,new Integer(p2),p3,p4,p5,new Integer(p6),p7,p8};
	}

	public static Object[] Arr(Object p1,int p2,Object p3,Object p4,Object p5,int p6,Object p7,int p8)
	{
		return new Object[]{p1,new Integer(p2),p3,p4,p5,new Integer(p6),p7,new Integer(p8)};
	}

}
