package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPDateTime;

/**
 * IPTLogAnalysis provides access to the LogAnalysis definition in datastore.
 * The user can get or update settings, kick off report generation, or 
 * retrieve completed reports from the datastore.
 * 
 * File:         IPTLogAnalysis.java
 */

public interface IPTLogAnalysis extends IPTUnknown
{

	/**
	 * Returns a IXPPropertyBag object containing the complete report of the most
	 * recently completed log analysis job (if any).  The property bag will contain 
	 * a number of property bags and array properties.  You should not modify the
	 * object returned by this property.
	 */
	public IXPPropertyBag GetCurrentReport();

	/**
	 * Returns the date within the portal log from which  log analysis reporting
	 * stopped.
	 */
	public XPDateTime GetEndDate();
	
	/**
	 * Sets the date within the portal log from which  log analysis reporting
	 * stopped.	
	 */
	public void SetEndDate(XPDateTime val);
		
	/**
	 * Returns the date within the portal log from which  log analysis reporting began.	   This value is only retrieved after a call to GetAvailableLogData(), and
	 * indicates the oldest available log data.
	 */
	public XPDateTime GetStartDate();
	
	/**
	 * Sets the date within the portal log from which  log analysis reporting began.
	 */
	public void SetStartDate(XPDateTime val);
		
	/**
	 * Returns the maximum number of items that should be included in a TopItems array property.
	 */
	public int GetNumTopQueries();
	
	/**
	 * Sets the maximum number of items that should be included in a TopItems array property.
	 */
	public void SetNumTopQueries(int val);
		
	/**
	 * Retrieves a historic report with the specified ObjectID from the datastore.  The entire report is returned in a IXPPropertyBag object.
	 * @param objectID the ID of the report to be retrieved from the datastore.
	 * @return the report
	 */
	public IXPPropertyBag GetReport(int objectID);

	/**
	 * Queries the list of historic reports in the datastore.
	 * @param colSess session object to query report from
	 * @return IPTQueryResult
	 */
	public IPTQueryResult QueryReportList(IPTSession colSess);
    
	/**
	 * Deletes a historic report with the specified ObjectID from the datastore.
	 * @param objectID ID of the report to be deleted
	 */
	public void DeleteReport(int objectID);		
}
