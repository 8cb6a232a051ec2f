package com.lansadex.server.impl.migration;

/** 
 *  Class for storing dimensions of an array (used for a two-      
 *  dimensional array data member)                                 
 * 
 */
class PTArrayDims
{
	/**
	 * Set only by the constructor, with no setters. Nothing checks that the values are
	 * non-negative or that rows and columns agree with the dimension count.
	 */
	private int m_nDims;		// Current number of dimensions for this member
	private int m_nRows;	    // Current number of rows for this member               
	private int m_nColumns;		// Current number of columns for this member            

   /**
   *  Main constructor
   * 
   *  @param nDims Number of dimensions
   *  @param nRows Number of rows
   *  @param nColumns Number of columns 
   * 
   */
   public PTArrayDims(int nDims, int nRows, int nColumns)
   {
	   m_nDims = nDims;
	   m_nRows = nRows;
	   m_nColumns = nColumns;
   }

   /** 
   *  Accessor for m_nDims
   * 
   *  @return Number of dimensions
   * 
   */
   public int GetDims()
   {
	   return m_nDims;
   }

   /**
   *  Accessor for m_nRows
   * 
   *  @return Number of rows 
   * 
   */
   public int GetNumRows()
   {
 	  return m_nRows;
   }

   /** 
   *  Accessor for m_nColumns
   * 
   *  @return Number of columns
   * 
   */
   public int GetNumColumns()
   {
	   return m_nColumns;
   }
}
