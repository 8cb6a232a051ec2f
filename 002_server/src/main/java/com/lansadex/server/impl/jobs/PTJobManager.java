/*
 * Manages job objects on top of the shared base object manager: it builds PTJob instances,
 * supplies a fixed job schema, adds three extra columns when parsing property masks, and hooks
 * delete and clone. Deleting a job first tries an optional taxonomist cleanup, then always removes
 * the job's own info. Cloning runs after the new object is stored: it copies the source job's list
 * rows to the copy and then clears the copy's last run time. A single static schema instance
 * serves every manager.
 */
package com.lansadex.server.impl.jobs;

import com.lansadex.openfoundation.util.IXPList;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTJob;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTJobManager extends PTBaseObjectManager {
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory, PTJobManager.class);
	
	
	/**
	 * Built once when the class loads and returned by every GetSchemaInfo call, so all managers
	 * share the same schema object.
	 */
	private static final OMJobSchema OMSCHEMA = new OMJobSchema();

	public PTJobManager(InternalSession internalSession) {
		super(internalSession);
		SetCreationRight(14);
	}

	@Override
	protected void OnDelete(int nObjectID, IOKDBTransaction vTransContext) {
		// Stays 0 if the failure happens before the ID is read, so the warning below can log id=0.
		int nTaxonomistID = 0;		
		// Any exception in the cleanup is caught and only logged, so the job info delete at the
		// end still runs.
		try {
			// a delete-when-done job with a single taxonomist entry takes the taxonomist with it
			IPTJob spJob = (IPTJob) Open(nObjectID, false);
			if (spJob.GetDeleteWhenDone()) {
				IPTQueryResult spList = spJob.QueryJobList();
				// Cleanup only happens for exactly one row; zero or several rows leave every
				// taxonomist in place.
				if (spList.RowCount() == 1) {
					int clsid = spList.ItemAsInt(0, 67108864);
					// Only a first-row value of 42 in that column leads to a delete; any other
					// value skips it.
					if (clsid == 42) {
						nTaxonomistID = spList.ItemAsInt(0, 33554432);
						GetInternalSession().GetSession().GetTaxonomists().Delete(nTaxonomistID);
						logger.Info("Job manager has deleted taxonomist id="+Integer.toString(nTaxonomistID));
					} 
				}
			}		
		}
		catch (Exception e) {
			logger.Warn("Job manager failed to delete taxonomist id="+Integer.toString(nTaxonomistID));
		}		
		// Runs whether or not the taxonomist cleanup succeeded.
		PTJob.DeleteJobInfo(GetInternalSession(), nObjectID);		
	}

	@Override
	protected PTBaseObject InstantiateManagedInstance(
			IXPPropertyBag vSystemProperties, PTServerContext vServerContext,
			InternalSession vInternalSession) {
		return new PTJob(vServerContext, vInternalSession);
	}

	@Override
	protected void OnCreateObject(int nObjID, PTBaseObject spSC) {
	}

	@Override
	protected void OnCloneAfterStore(int nObjectID, int nNewObjID, PTBaseObject spObj) {
		// The query's tokens are filled with the new object ID, and the source ID is bound as
		// parameter 0, so the rows are copied from the source to the copy.
		String strSQLPkg = JobsPkgSQL.GetQuery("COPY_JOB_LIST");
		String strSQL = Global.ReplaceTokens(strSQLPkg, nNewObjID);
		IOKDBCommand spCommand = GetInternalSession().CreateCommand(strSQL);
		spCommand.SetInt(0, nObjectID);
		spCommand.Execute();
		
		// Clears the last run time on the copy only, so it does not inherit the source job's run
		// history.
		strSQL = JobsPkgSQL.GetQuery("CLEAR_LAST_RUNTIME");
		spCommand = GetInternalSession().CreateCommand(strSQL);
		spCommand.SetInt(0, nNewObjID);    
		spCommand.Execute(); 		
	}

	@Override
	protected int ParsePropIDMask(int nPropIDs, IXPList columnsStrings, IXPList propIDsIntegers) {

		// The base mask is parsed first; each set bit below then appends its property ID and its
		// column name together, keeping both lists aligned by index.
		nPropIDs = super.ParsePropIDMask(nPropIDs, columnsStrings, propIDsIntegers);
		
		// Each mask bit equals the ID it adds, so a mask with 0x10000000 and 0x20000000 set
		// appends Message and then Status, in that fixed order.
		if ((nPropIDs & 0x10000000) != 0) {
			propIDsIntegers.Add(new Integer(268435456));
			columnsStrings.Add("Message");
		}
		
		if ((nPropIDs & 0x20000000) != 0) {
			propIDsIntegers.Add(new Integer(536870912));
			columnsStrings.Add("Status");			
		}
		
		if ((nPropIDs & 0x8000000) != 0) {
			propIDsIntegers.Add(new Integer(134217728));
			columnsStrings.Add("ServerName");			
		}

		return nPropIDs;
	}

	@Override
	public OMSchema GetSchemaInfo() {
		return OMSCHEMA;
	}
	
	/**
	 * Registers class 256 with its three table names and maps each property bit to a column and
	 * type.
	 */
	private static class OMJobSchema extends OMSchema {		
		public OMJobSchema() {	
			//System properties that we are using on the server
			OMCLASS_BEGIN(256, "PTJOBS", "PTVJOBS", "PTOBJECTSECURITY");			
				OM_SCHEMAPROP_LONG(4, "OWNERID");
				OM_SCHEMAPROP_STRING(16, "NAME");
				OM_SCHEMAPROP_STRING(32, "DESCRIPTION");
				OM_SCHEMAPROP_DATE(64, "CREATED");
				OM_SCHEMAPROP_DATE(128, "LASTMODIFIED");
				OM_SCHEMAPROP_LONG(32768, "LASTMODIFIEDBY");
				OM_SCHEMAPROP_LONG(2048, "FOLDERID");
				OM_SCHEMAPROP_LONG(8, "ISLOCALIZED"); 
				OM_SCHEMAPROP_STRING(512, "LANG");
				// UUID is the only column given an explicit length, 38.
				OM_SCHEMAPROP_STRING(1024, "UUID", 38);				
				OM_SCHEMAPROP_DATE(131072, "LASTRUNTIME");
				OM_SCHEMAPROP_DATE(65536, "NEXTRUNTIME");
			OMCLASS_END();
		}
	}	
}
