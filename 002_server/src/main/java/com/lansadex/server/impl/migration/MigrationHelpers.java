/*
 * Static helpers that write and read named values on a migration element, with one save/load pair
 * per value kind. Each load catches any exception from the read and returns a fallback: the
 * caller's default for scalars and property bags, an empty array for 1D and reference arrays, one
 * empty row per column name for 2D arrays, and a (-1, -1, 0) reference for a single reference.
 * Object references are stored as an int table with three rows (dependency type, class ID, object
 * ID) and one column per reference. Because the single and array forms share this layout, the
 * single load reads the array and keeps its first entry.
 */
package com.lansadex.server.impl.migration;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PortalLogComponents;

public class MigrationHelpers {
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Migration, MigrationHelpers.class);
	
	//---------------------------------------------------------------------------------------------------------------
	//  Creates an empty migration element
	//---------------------------------------------------------------------------------------------------------------
	public static final IPTMigrationElement PTCreateEmptyMigrationElement(InternalSession spIS)
	{
		PTMigrationElement ptME = new PTMigrationElement();
		// The session is attached before the empty document is created.
		ptME.Initialize(spIS);
		ptME.CreateEmptyDocument();	
		return ptME;
	}
	
	
	public static final void PXSTRING_SAVE(IPTMigrationElement ptME, String strName, String strValue) {
		// A null value is written as an empty string, so the element is never passed null.
		if (null == strValue) strValue = "";
		ptME.WriteSimpleElement(strName, strValue);
	}

	public static final String PXSTRING_LOAD(IPTMigrationElement ptME, String strName, String strDefaultValue) {
		String strResult = null;
		// Any exception from the read yields strDefaultValue; a read that succeeds is returned as
		// is, even if it is null.
		try {
			strResult = ptME.ReadSimpleElementAsString(strName);
		}
		catch (Exception e){
			strResult = strDefaultValue;
		}
		return strResult;
	}

	
	public static final void PXINT_SAVE(IPTMigrationElement ptME, String strName, int iValue) {
		ptME.WriteSimpleElement(strName, iValue);
	}

	public static final int PXINT_LOAD(IPTMigrationElement ptME, String strName, int iDefaultValue) {
		// The initial 0 is never returned: the result is either the value read or iDefaultValue.
		int iResult = 0;
		try {
			iResult = ptME.ReadSimpleElementAsInt(strName);
		}
		catch (Exception e){
			iResult = iDefaultValue;
		}
		return iResult;
	}
	
	
	
	public static final void PXDATE_SAVE(IPTMigrationElement ptME, String strName, XPDateTime xpdtValue) {
		ptME.WriteSimpleElement(strName, xpdtValue);
	}

	public static final XPDateTime PXDATE_LOAD(IPTMigrationElement ptME, String strName, XPDateTime xpdtDefaultValue) {
		XPDateTime xpdtResult = null;
		try {
			xpdtResult = ptME.ReadSimpleElementAsXPDateTime(strName);
		}
		catch (Exception e){
			xpdtResult = xpdtDefaultValue;
		}
		return xpdtResult;
	}
	
	
	public static final void PXDOUBLE_SAVE(IPTMigrationElement ptME, String strName, double dValue) {
		ptME.WriteSimpleElement(strName, dValue);
	}

	public static final double PXDOUBLE_LOAD(IPTMigrationElement ptME, String strName, double dDefaultValue) {
		double dResult = 0.0d;
		try {
			dResult = ptME.ReadSimpleElementAsDouble(strName);
		}
		catch (Exception e){
			dResult = dDefaultValue;
		}
		return dResult;
	}


	public static final void PXPROPERTYBAG_SAVE(IPTMigrationElement ptME, String strName, IXPPropertyBag pBagValue) {
		ptME.WriteSimpleElement(strName, pBagValue);
	}

	public static final IXPPropertyBag PXPROPERTYBAG_LOAD(IPTMigrationElement ptME, String strName, IXPPropertyBag defaultBag) {
		IXPPropertyBag result =  null;
		try {
			result =  ptME.ReadSimpleElementAsIXPPropertyBag(strName);
		}
		catch (Exception e){
			result =  defaultBag;
		}
		return result;
	}


	
	public static final void PXARRAY2D_SAVE(IPTMigrationElement ptME, String strName, String strElementName, String[] arstrColumnNames, Object[][] oValue) {
		ptME.WriteArray(strName, strElementName, arstrColumnNames, oValue);
	}
		
	public static final Object[][] PXARRAY2D_LOAD(IPTMigrationElement ptME, String strName, String strElementName, String[] arstrColumnNames) {
		Object[][] arResult = (Object[][])null;
		try {
			arResult = ptME.ReadArrayAsObject2DArray(strName, arstrColumnNames);
		}
		catch (Exception e){
			// The fallback has one zero-length row per column name; for example, three names give
			// new Object[3][0].
			arResult = new Object[arstrColumnNames.length][0];			
		}
		return arResult;
	}
	
		
	public static final void PXARRAY1D_SAVE(IPTMigrationElement ptME, String strName, String strElementName, String[] arstrColumnNames, Object[] oValue) {
		ptME.WriteArray(strName, strElementName, arstrColumnNames, oValue);
	}
	
	
	public static final Object[] PXARRAY1D_LOAD(IPTMigrationElement ptME, String strName, String strElementName, String[] arstrColumnNames) {
		Object[] arResult = null;
		try {
			arResult = ptME.ReadArrayAsObject1DArray(strName, arstrColumnNames);
		}
		catch (Exception e){
			// The fallback is an empty array, never null.
			arResult = new Object[0];			
		}
		return arResult;
	}
	
	public static final void PXOBJECTREFERENCE_SAVE(IPTMigrationElement ptME, String strName, MigrationReference mRef) {
		// A 3x1 table: one column, holding dependency type, class ID and object ID in rows 0 to 2.
		int[][] ObjectRef = new int[3][1];
		ObjectRef[0][0] = mRef.GetDependencyType();
		ObjectRef[1][0] = mRef.GetClassID();
		ObjectRef[2][0] = mRef.GetObjectID();
		
		ptME.WriteArrayOfObjectReferences(strName, ObjectRef);
	}
	
	public static final MigrationReference PXOBJECTREFERENCE_LOAD(IPTMigrationElement ptME, String strName) {
		// Reuses the array load, so an empty or failed read produces the (-1, -1, 0) reference
		// below instead of null.
		MigrationReference[] mrObject = PXOBJECTREFERENCEARRAY_LOAD(ptME, strName);
		if ((null == mrObject) || (0 == mrObject.length)) {
			return new MigrationReference(-1, -1, 0);
		}
		else {
			return mrObject[0];
		}
	}


	
	public static final void PXOBJECTREFERENCEARRAY_SAVE(IPTMigrationElement ptME, String strName, MigrationReference[] arRefs) {
		int nLen = arRefs.length;
		
		// An empty input array gives a 3x0 table.
		int[][] ObjectRef = new int[3][nLen];
		
		for (int i = 0; i < nLen; ++i) {
			ObjectRef[0][i] = arRefs[i].GetDependencyType();
			ObjectRef[1][i] = arRefs[i].GetClassID();
			ObjectRef[2][i] = arRefs[i].GetObjectID();
		}
		
		ptME.WriteArrayOfObjectReferences(strName, ObjectRef);
	}

	
	public static final void PXOBJECTREFERENCEARRAY_SAVE(IPTMigrationElement ptME, String strName, XPArrayList arRefs) {		
		int nLen = arRefs.GetSize();
		
		int[][] ObjectRef = new int[3][nLen];
		
		for (int i = 0; i < nLen; ++i) {
			// Each list element must be a MigrationReference; any other type throws
			// ClassCastException.
			MigrationReference mRef = (MigrationReference)arRefs.GetElement(i);
			ObjectRef[0][i] = mRef.GetDependencyType();
			ObjectRef[1][i] = mRef.GetClassID();
			ObjectRef[2][i] = mRef.GetObjectID();
		}
		
		ptME.WriteArrayOfObjectReferences(strName, ObjectRef);		
	}
	
	public static final MigrationReference[] PXOBJECTREFERENCEARRAY_LOAD(IPTMigrationElement ptME, String strName) {
		MigrationReference[] arRefs = null;
		try {
			int[][] ObjectRefs = ptME.ReadArrayOfObjectReferences(strName);
			// The count comes from row 0 alone; if row 1 or 2 is shorter, the loop throws inside
			// the try and the result is the empty array.
			int nLen = ObjectRefs[0].length;
			
			arRefs = new MigrationReference[nLen];
			
			for (int i = 0; i < nLen; ++i) {
				arRefs[i] = new MigrationReference();
				arRefs[i].SetDependencyType(ObjectRefs[0][i]);
				arRefs[i].SetClassID(ObjectRefs[1][i]);
				arRefs[i].SetObjectID(ObjectRefs[2][i]);
			}
		}
		catch (Exception e) {
			// Any failure discards references already built and returns an empty array, so callers
			// never receive null.
			arRefs = new MigrationReference[0];			
		}
		return arRefs;
	}
}
