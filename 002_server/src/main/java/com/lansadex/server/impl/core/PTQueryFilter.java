/*
 * Holds a query filter as a 3-by-n Object table: one row each for operand, operator and value, and
 * one column per clause. Setters box operand and operator as Integer, and getters turn them back
 * into int with XPConvert; the value slot holds any Object. The array constructor adopts the
 * caller's table without copying, and ToArray returns that same table, so both sides see each
 * other's changes.
 */
package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;

public class PTQueryFilter extends PTBase {

	    private final static OpenLogger logger = OpenLogService.GetLogger( PortalLogComponents.Core, PTQueryFilter.class );

	/**
	 * Row indexes into m_data; PT_QFI_NUM_VALID_INDICES is the row count.
	 */
	public static final int PT_QFI_OPERAND = 0;
	public static final int PT_QFI_OPERATOR = 1;
	public static final int PT_QFI_VALUE = 2;
	public static final int PT_QFI_NUM_VALID_INDICES = 3;

	private Object[][] m_data;

	public PTQueryFilter( int numClauses) {
		OpenCode.Assert( 0 < numClauses );
		// Example: 2 clauses give three rows of two slots each, all null until set.
		m_data = new Object[ PT_QFI_NUM_VALID_INDICES ][ numClauses ];
		
	}
	
	public PTQueryFilter( Object[][] queryFilterData ) {
		OpenCode.Assert( null != queryFilterData );
		OpenCode.Assert( queryFilterData.length == PT_QFI_NUM_VALID_INDICES );
		// Only the outer length is checked, so rows of different lengths are accepted;
		// ClausesCount then reports the operand row's length.
		m_data = queryFilterData;
	}
	
	/*-----------------------------------------------------------------------------
		PTQueryFilter::ClausesCount
	------------------------------------------------------------------------------*/
	public int ClausesCount() {
		return m_data[ 0 ].length;
	}
	
	/*-----------------------------------------------------------------------------
		PTQueryFilter::GetValue
	------------------------------------------------------------------------------*/
	public Object GetValue( int clause )
	{
		return m_data[ PT_QFI_VALUE ][ clause ];
	}
	
	
	/*-----------------------------------------------------------------------------
		PTQueryFilter::SetValue
	------------------------------------------------------------------------------*/
	public void SetValue(	int clause, Object filterValue) {
		m_data[ PT_QFI_VALUE ][ clause ] = filterValue;
	}
	
	/*-----------------------------------------------------------------------------
		PTQueryFilter::GetOperator
	------------------------------------------------------------------------------*/
	public int GetOperator( int clause ) {
		// Reads back the Integer stored by SetOperator, or whatever a caller placed in an adopted
		// table.
		return XPConvert.ToInteger(m_data[ PT_QFI_OPERATOR ][ clause ]);
	}
	
	
	/*-----------------------------------------------------------------------------
		PTQueryFilter::SetOperator
	------------------------------------------------------------------------------*/
	public void SetOperator( int clause, int filterOperator ) {
		m_data[ PT_QFI_OPERATOR ][ clause ] = new Integer(filterOperator);
	}
	
	/*-----------------------------------------------------------------------------
		PTQueryFilter::GetOperand
	------------------------------------------------------------------------------*/
	public int GetOperand( int clause ) {
		return XPConvert.ToInteger(m_data[ PT_QFI_OPERAND ][ clause ]);
	}
	
	
	/*-----------------------------------------------------------------------------
		PTQueryFilter::SetOperand
	------------------------------------------------------------------------------*/
	public void SetOperand( int clause, int filterOperand ) {
		m_data[ PT_QFI_OPERAND ][ clause ] = new Integer( filterOperand );
	}
	public Object[][] ToArray() {
		return m_data;
	}
}
