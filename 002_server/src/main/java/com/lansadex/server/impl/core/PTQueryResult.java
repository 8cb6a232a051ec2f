/*
 * Wraps a column-major query result, indexed as data[column][row], together with the property IDs
 * of its columns and the order the rows are sorted in. Property IDs must be single-bit values, and
 * each bit index selects a slot in two fixed 32-entry maps. On the first item lookup the maps are
 * filled with each ID's first raw column and the number of adjacent columns it spans. ItemAsObject
 * returns one cell, or joins the strings of a multi-column ID, and the typed ItemAs methods
 * convert its result through Global helpers. At construction, dates at or before
 * Global.INVALID_DATE are replaced by null in the caller's own array.
 */
package com.lansadex.server.impl.core;

import com.lansadex.server.PT_RESULTCODES;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTQueryResult;

public class PTQueryResult extends PTBase implements IPTQueryResult {

	    private final static OpenLogger logger = OpenLogService.GetLogger( PortalLogComponents.Core, PTQueryResult.class );
	
	/**
	 * Shape of each m_orderedBy row: column 0 holds a property ID and column 1 its sort flag, 0 or
	 * 1.
	 */
	private static int ORDERBY_ARRAY_COL_MAX = 2;
	private static int ORDERBY_ARRAY_COL_PROPID = 0;
	private static int ORDERBY_ARRAY_COL_ASC_OR_DESC = 1;
	    
	// These fields hold the result set (for properties of interest) of the query. The order (column index) 
	// of the properties is exactly the same as requested. The results are orderd by the user request specified
	// by m_orderedBy;
	private int[] m_columnPropIDs;
	/**
	 * One row per order-by property, in the order given to the constructor.
	 */
	private int[][] m_orderedBy;
	/**
	 * Indexed [column][row]; the constructor shares the caller's array rather than copying it.
	 */
	private Object[][] m_resultSetData;
	
	// Some constant stuff.
	private static int MAX_NUM_PROPIDS = 32; 
	
	// Fields for mapping between propIds and the index in the columns of the result set.
	// Index in this array is the index of the property and value is the column in the result set.
	private final int[] m_mapPropIDToRawColumn  = new int[MAX_NUM_PROPIDS];

	// Number of (consecutive) columns for each propId.
	private final int[] m_mapPropIDColumnCount = new int[MAX_NUM_PROPIDS];
	
	// Other of the fields
	private boolean m_isOrdered = false;
			
	// Flag to determine whether columns are set up yet.
	private boolean m_colMappingInitialized = false;
	/**
	 * Always overwritten by the constructor: the first column's length, or 0 for null data.
	 */
	private	int	m_rowCount = -1;		
	
	/*-----------------------------------------------------------------------------
	 PTQueryResult::PTQueryResult
	 
	  propIDs - list of propids which is sorted by by the user 
	  resultSetData - the results must be ordered exactly as the requested properties.
	  isOrdered - true if the user requested the results as sorted by some column.  
	------------------------------------------------------------------------------*/
	public PTQueryResult( int[] propIDs, Object[][] resultSetData ) {
		// Marks the result as ordered and, through the next constructor, as ordered by the first
		// property ID with sort flag 1.
		this( propIDs, resultSetData, true);
	}
	
	
	/*-----------------------------------------------------------------------------
		PTQueryResult::PTQueryResult --  orders by the first propID of the result set.
	------------------------------------------------------------------------------*/		
	public PTQueryResult( int[] propIDs, Object[][] resultSetData, boolean isOrdered ) {
		// propIDs must be non-empty; an empty array fails on propIDs[0].
		this(propIDs, new int[] { propIDs[0] }, new int[] {1}, resultSetData, isOrdered );
	}
	
	/*-----------------------------------------------------------------------------
		PTQueryResult::PTQueryResult -- the case where we have only a single order by column
	------------------------------------------------------------------------------*/	
	public PTQueryResult( int[] propIDs, int propIDOrderBy, Object[][] resultSetData, boolean isOrdered ) {
		this( propIDs, new int[]{propIDOrderBy}, new int[]{1}, resultSetData, isOrdered );
	}
	
	
	public PTQueryResult( int[] propIDs, 
					int[] propIDsOrderBy, 
					int[] sortOrderAscOrDesc, 
					Object[][] resultSetData, 
					boolean isOrdered ) {					
		// Null data is allowed and gives an empty result.
		if ( null != resultSetData ) {
			// More IDs than data columns is rejected; fewer is accepted, and the extra trailing
			// columns are never mapped to any ID.
			if ( propIDs.length > resultSetData.length ) {
				throw ThrowException( Global.ReplaceTokens( "Number of property ids ({0}) > number of result set columns {{1})", propIDs.length, resultSetData.length ), PT_RESULTCODES.PT_E_INVALIDARG );
			}
			//perf - we might want to omit the following for perf.
			NormalizeResultSetDataTypes( resultSetData );
			// At least one column is needed, and the row count comes from the first column, so
			// every column is assumed to have that many rows.
			OpenCode.Assert( null != resultSetData[0] );
			m_rowCount = resultSetData[0].length;
			m_resultSetData = resultSetData;
		} else {
			// With no data every item lookup fails the row-range check in ItemAsObject.
			m_rowCount = 0;
			m_resultSetData = null;
		}
		// Each order-by property needs exactly one sort flag.
		if ( propIDsOrderBy.length != sortOrderAscOrDesc.length ) {
			throw ThrowException( "number of property ids in order by != sort order columns", PT_RESULTCODES.PT_E_INVALIDARG );
		}
		m_columnPropIDs = propIDs;
		// At least one order-by entry is required; the convenience constructors always supply one.
		OpenCode.Assert( propIDsOrderBy.length != 0 );
		m_orderedBy = new int[ propIDsOrderBy.length ][ ORDERBY_ARRAY_COL_MAX ];
		for ( int orderIndex = 0; orderIndex < propIDsOrderBy.length; orderIndex++ ) {
			int propID = propIDsOrderBy[ orderIndex ]; 
			int ascOrDesc = sortOrderAscOrDesc[ orderIndex ];
			OpenCode.Assert( 1 == ascOrDesc || 0 == ascOrDesc );
			m_orderedBy[ orderIndex ][ ORDERBY_ARRAY_COL_PROPID ] = propID;
			m_orderedBy[ orderIndex ][ ORDERBY_ARRAY_COL_ASC_OR_DESC ] = ascOrDesc;
		}
		m_isOrdered = isOrdered;
	}
	
	// IPTQueryResult implementation details.

    public int[] Columns() {
        // The IPTQueryResult methods share one pattern: any exception is logged as a warning with
        // the method name and arguments, and is rethrown wrapped in an XPException.
        try {
            
            return m_columnPropIDs;
        } catch ( Exception ex ) {
            String desc = Global.DescribeFuncForError(ex,
                    new Object[] { "PTQueryResult.Columns" } );
            logger.Warn( ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    public Object[][] Data() {
        try {
            
            return m_resultSetData;
        } catch ( Exception ex ) {
            String desc = Global.DescribeFuncForError(ex,
                    new Object[] { "PTQueryResult.Data" } );
            logger.Warn( ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    public int IsOrdered() {
        try {
            
            return (m_isOrdered)? 1:0;
        } catch ( Exception ex ) {
            String desc = Global.DescribeFuncForError(ex,
                    new Object[] { "PTQueryResult.IsOrdered" } );
            logger.Warn( ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    public int[][] OrderedBy() {
        try {
            
            return m_orderedBy;
        } catch ( Exception ex ) {
            String desc = Global.DescribeFuncForError(ex,
                    new Object[] { "PTQueryResult.OrderedBy" } );
            logger.Warn( ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    public int RowCount() {
        try {
            
            return m_rowCount;
        } catch ( Exception ex ) {
            String desc = Global.DescribeFuncForError(ex,
                    new Object[] { "PTQueryResult.RowCount" } );
            logger.Warn( ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    public int ItemAsInt(int rowNum, int propID) {
        try {
            

            // All typed ItemAs methods read through ItemAsObject, so they share its range checks
            // and the joining of multi-column strings.
            return Global.GetAPIMethodValueAsInt( ItemAsObject( rowNum, propID ) );
        } catch ( Exception ex ) {
            String desc = Global.DescribeFuncForError(ex,
                    new Object[] { "PTQueryResult.ItemAsInt", "rowNum", new Integer(rowNum), "propID", new Integer(propID) } );
            logger.Warn( ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    public String ItemAsString(int rowNum, int propID) {
        try {
            
            Object itemValue = ItemAsObject(rowNum, propID);
            return Global.GetAPIMethodValueAsString(itemValue );
        } catch ( Exception ex ) {
            String desc = Global.DescribeFuncForError(ex,
                    new Object[] { "PTQueryResult.ItemAsString", "rowNum", new Integer(rowNum), "propID", new Integer(propID) } );
            logger.Warn( ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    public XPDateTime ItemAsXPDateTime(int rowNum, int propID) {
        try {
            
        	Object val = ItemAsObject(rowNum, propID );
            return Global.GetAPIMethodValueAsXPDateTime( val );
        } catch ( Exception ex ) {
            String desc = Global.DescribeFuncForError(ex,
                    new Object[] { "PTQueryResult.ItemAsXPDateTime", "rowNum", new Integer(rowNum), "propID", new Integer(propID) } );
            logger.Warn( ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    public float ItemAsFloat(int rowNum, int propID) {
        try {
            return Global.GetAPIMethodValueAsFloat(ItemAsObject(rowNum, propID));
        } catch ( Exception ex ) {
            String desc = Global.DescribeFuncForError(ex,
                    new Object[] { "PTQueryResult.ItemAsFloat", "rowNum", new Integer(rowNum), "propID", new Integer(propID) } );
            logger.Warn( ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    public double ItemAsDouble(int rowNum, int propID) {
        try {
        	return Global.GetAPIMethodValueAsDouble(ItemAsObject(rowNum, propID));
        } catch ( Exception ex ) {
            String desc = Global.DescribeFuncForError(ex,
                    new Object[] { "PTQueryResult.ItemAsDouble", "rowNum", new Integer(rowNum), "propID", new Integer(propID) } );
            logger.Warn( ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }

    public Object ItemAsObject(int rowNum, int propID) {
        try {
            
            // Builds the column maps on first use; no later change to m_columnPropIDs is picked
            // up.
            SetupColumnMappingIfNeeded();
            
            // A propID that is not a single bit throws here, before any bounds check.
            int index = GetPropIDIndex( propID );
            int column = m_mapPropIDToRawColumn[ index ];
            
            // Column -1 means the ID is not among the columns; the row must lie in 0 to m_rowCount
            // - 1.
            if( ( column < 0 )
    			|| ( rowNum < 0 ) || (rowNum  >= m_rowCount) ) {
                throw ThrowException( "Error in QueryResult::Item. Invalid row: " + rowNum + " or property ID: " + propID, PT_RESULTCODES.PT_E_INVALIDARG );
            }
			int nCols = m_mapPropIDColumnCount[ index ];
			// Example: columns [4, 8, 8, 16] map ID 8 to column 1 with count 2, so the item is
			// column 1's string followed by column 2's.
			if ( nCols > 1 ) {
				// we have a var char property.  Do some extra work to cat the column data together. 
				XPStringBuilder stringBuf = new XPStringBuilder();
				for ( int i = 0; i < nCols; i++ ) {
					Object value = GetDataAtRowAndColumn( rowNum, column + i); 
					// Null parts are skipped, so a row whose parts are all null gives an empty
					// string rather than null.
					if( null != value ) {
						if(! (value instanceof String ) ) {
							throw ThrowException( "Error in PTQueryResult::ItemAsObject. Invalid field data. Expected a string or null", PT_RESULTCODES.PT_E_FAIL );	
						}
						stringBuf.Append( value );
					}
				}
				return stringBuf.ToString();
			}
			// A mapped ID has at least one column, because the count is raised each time the ID is
			// seen.
			OpenCode.Assert( nCols == 1 );
			return GetDataAtRowAndColumn( rowNum, column ); 
		} catch ( Exception ex ) {
	        String desc = Global.DescribeFuncForError(ex,
	                new Object[] { "PTQueryResult.ItemAsObject", "rowNum", new Integer(rowNum), "propID", new Integer(propID) } );
	        logger.Warn( ex, desc);
	        throw XPException.GetInstance(desc, ex);
        }
     }

    public boolean ContainsPropID(int propID) {
        try {
            
            SetupColumnMappingIfNeeded();
            // False when the ID is absent; an ID that is not a single bit throws (wrapped) instead
            // of returning false.
            return !( -1 == m_mapPropIDToRawColumn[ GetPropIDIndex( propID ) ] );
        } catch ( Exception ex ) {
            String desc = Global.DescribeFuncForError(ex,
                    new Object[] { "PTQueryResult.ContainsPropID", "propID", new Integer(propID) } );
            logger.Warn( ex, desc);
            throw XPException.GetInstance(desc, ex);
        }
    }
	
	/*-----------------------------------------------------------------------------
		PTQueryResult::SetupColumnMappingIfNeeded
	------------------------------------------------------------------------------*/	
	protected void SetupColumnMappingIfNeeded() {
		// Runs the mapping only once per object; the flag is set only after the whole pass
		// succeeds, so a failed pass is redone on the next lookup.
		if ( m_colMappingInitialized ) {
			return;
		}
		// -1 marks "not present", which ItemAsObject and ContainsPropID test for.
		for( int index = 0; index < MAX_NUM_PROPIDS; index++ ) {
			m_mapPropIDToRawColumn[ index ] = -1;
			m_mapPropIDColumnCount[ index ] = 0;
		}
		int numCols = m_columnPropIDs.length;
		int lastPropID = -1;

				
		for( int index = 0; index < numCols; index++ ) {
			int propID = this.m_columnPropIDs[ index ];
			// Zero IDs are skipped and do not update lastPropID, so [8, 0, 8] is treated like [8,
			// 8].
			if ( 0 == propID ) {
				continue;
			}
			int propIDIndex = GetPropIDIndex( propID );
			// The first occurrence fixes the ID's starting column; later ones only raise its
			// count.
			if ( m_mapPropIDToRawColumn[ propIDIndex ] < 0 ) {
				m_mapPropIDToRawColumn[ propIDIndex ] = index;			
			} else {
				// Example: [8, 4, 8] reaches the second 8 with lastPropID 4, so it throws; repeats
				// must be adjacent.
				if ( ( lastPropID != -1 ) && ( propID != lastPropID ) ) {
					// This is a problem.  We've seen another propid but are not expecting another one 
					// yet because a previous one had multiple columns to go
					throw ThrowException( "Found a repeat property id that was not immediately preceding previous one.", PT_RESULTCODES.PT_E_INVALIDARG);
				}
				//Check for multiple non varChar columns.
				if ( m_rowCount > 0 ) {
					int colIndex = m_mapPropIDToRawColumn[ propIDIndex ]; 
					Object data = GetDataAtRowAndColumn( 0, colIndex );

					if ( null != data && !(data instanceof String)) {
						//we don't support multiple non-string props yet.
						throw ThrowException( "Multiple property IDs of non-string type found.", PT_RESULTCODES.PT_E_INVALIDARG );					
					}
				}								
			}
			// Counts every occurrence, including the first, so a single-column ID ends at 1.
			m_mapPropIDColumnCount[ propIDIndex ]++;			
			lastPropID = propID;
		}
		m_colMappingInitialized = true;
	}
	
	/*-----------------------------------------------------------------------------
		PTQueryResult::GetDataAtRowAndColumn
	------------------------------------------------------------------------------*/
	protected Object GetDataAtRowAndColumn( int rowIndex, int columnIndex ) {
		// Data is stored by column first, so the column index comes first here.
		return m_resultSetData[ columnIndex ][ rowIndex ];
	}

	
	/*-----------------------------------------------------------------------------
		PTQueryResult::GetPropIDIndex
	------------------------------------------------------------------------------*/
	private int GetPropIDIndex( int index ) {
		return GetPropIDIndex( index, true );
	}

	/**
	 * Returns the bit position of a single-bit ID, for example 8 gives 3 and 1 gives 0.
	 */
	private int GetPropIDIndex( int index, boolean throwError) {
		int exponent = 0;
		// Tries exponents 0 to 31 in turn; 1 << 31 is Integer.MIN_VALUE, so that is the only
		// negative ID accepted.
		while( ( 1 << exponent ) != index ) {
			// Reaching 32 means no bit matched; with throwError false the result is -1, but this
			// class always calls the throwing variant.
			if( MAX_NUM_PROPIDS == exponent ) {
			    if (throwError)
                    throw ThrowException( "Error in PTQueryResult::GetPropIDIndex: invalid propertyID " + index, PT_RESULTCODES.PT_E_INVALIDARG );
				return -1;
			}
			exponent++;	
		}
		return exponent;
	}

	/*-----------------------------------------------------------------------------
		PTQueryResult::NormalizeResultSetDataTypes
		This is a place where we could make optimizations to eliminate conversion loops or
		to make the conversion more efficient by only handling columns
	 	that aren't well formed.
	------------------------------------------------------------------------------*/	
	private void NormalizeResultSetDataTypes(	Object[][] resultSet ) {
		// The row count is taken from column 0 and applied to every column.
		int numRows = resultSet[ 0 ].length;
		int numColumns = resultSet.length;
		
		for ( int rowIndex = 0 ; rowIndex < numRows; rowIndex++ ) {
			for ( int columnIndex = 0; columnIndex < numColumns; columnIndex++ ) {
				Object dataValue = resultSet[ columnIndex ][ rowIndex ];
				dataValue = StandardizeResultSetValueType( dataValue );
				resultSet[ columnIndex ][ rowIndex ] = dataValue;
			}
		}
	}
	
	
	/*-----------------------------------------------------------------------------
		PTQueryResult::StandardizeResultSetValueType
	------------------------------------------------------------------------------*/	
	private Object StandardizeResultSetValueType( Object resultSetValue ) {
		if ( resultSetValue instanceof XPDateTime ) {
			// Normalize invalid dates to null
			if ( ( (XPDateTime)resultSetValue ).GetTimeInMilliSeconds() <= (Global.INVALID_DATE).GetTimeInMilliSeconds()){			
				resultSetValue = null;
			}
		}
		return resultSetValue;
	}
	
	
}
