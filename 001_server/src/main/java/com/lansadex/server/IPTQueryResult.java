package com.lansadex.server;

/**
	Defines the interface for a read-only snapshot of data from an
	IPTObjectManager interface queryOneReply
	method call.
*/
public interface IPTQueryResult extends IPTUnknown
	{
	/**
		Retrieves the property IDs of the columns returned when
		querying for attributes or relations.
		@return Property IDs of the columns.
@see ItemAsObject
	*/
	int[] Columns();
	/**
		Returns an array of the array query results. This array is laid
		out in the same row format as the original queryOneReply described
		the type of data.
		The values for each property accessed are combined in a row for
		                   each object requested.
		For instance, if 2 attributes and 1 relation are requested, the row
		                   array would look like this.
<pre>
[ [ObjectID1, AttrValue1, AttrValue2,
RelValue1] ]
</pre>Corresponding properties that
		                   share a subset of these values would look like this.
<pre>
[ [ObjectID1,
AttrValue1, AttrValue2, RelValue1], [ObjectID2, AttrValue1,
AttrValue2, RelValue2],
[ObjectID3, AttrValue1, AttrValue2,
RelValue3] ]
</pre>@return The query result.
@see ItemAsObject
	*/
	Object[][] Data();
	/**
		Returns whether the query result is ordered.
	*/
	int IsOrdered();
	/**
		Retrieves a list of properties and portal-specific
		properties by which the array was sorted. The 2-element array
		that is returned has the following elements.
<ul>
<li><code>[0]</code>—property ID</li>
<li><code>[1]</code>—direction
			of the sort (ascending or descending)</li>
</ul>
<br>For example, the following array produced a complex sort
		order on attribute (which is a special kind of portal-specific
		property that is calculated).
<pre>
[ [-22, 0], [4, 1] ]
- <i>or</i> -
[kXPDObjID_Attribs, kXPSort_Ascending], [4, kXPSort_Descending]
]
</pre>@return A 2D array of sorting instructions.
	*/
	int[][] OrderedBy();
	/**
	 * Number of rows in the result. Data() holds one row per object, each starting with its object
	 * ID.
	 */
	int RowCount();
	/**
	 * Cells are addressed by row index and property ID, the property being one of the IDs Columns()
	 * reports.
	 * Use ContainsPropID to test whether a property was returned at all.
	 */
	int ItemAsInt (int rowIndex, int propID);
	String ItemAsString (int rowIndex, int propID);
	com.lansadex.openfoundation.util.XPDateTime ItemAsXPDateTime (int rowIndex, int propID);
	float ItemAsFloat (int rowIndex, int propID);
	double ItemAsDouble (int rowIndex, int propID);
	/**
	 * Returns the raw cell. The typed getters above read the same cell as int, String, date, float
	 * or double.
	 */
	Object ItemAsObject (int rowIndex, int propID);
	/**
		Verifies whether the property ID is in the columns of the query result.
	*/
	boolean ContainsPropID (int propID);
}
