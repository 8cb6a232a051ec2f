/*
 * Passes a list of group IDs, split into comma-separated pages of at most 2000 characters, to the
 * bulk-subscription query for one class and object. It also clones a template job under an
 * impersonated session so the copy runs once, right away, and deletes itself afterward. Both
 * methods use the session given to the constructor. Both log any failure with their arguments and
 * rethrow it wrapped.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.XPCalendar;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTBulkSubscriber;
import com.lansadex.server.IPTJob;
import com.lansadex.server.IPTSchedule;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.marshalers.PTException;

public class PTBulkSubscriber extends PTBase implements IPTBulkSubscriber
{
  private static OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community,
		PTBulkSubscriber.class);
  
  /**
   * Source of the database commands and of the impersonated session used for job setup.
   */
  InternalSession m_InternalSession;

  /*
   * PUBLIC
   */

  /*
   * CONSTRUCTOR
   */
  public PTBulkSubscriber(InternalSession session)
  {
    m_InternalSession = session;
  }
  
  /*
   * SetBulkSubscription
   */

  public void SetBulkSubscription(int nClassID, int nObjectID, int[] anGroupIDs)
  {
    try
    {
      // An empty array runs no query at all. A null array throws here and is reported by the catch
      // below.
      if(0 != anGroupIDs.length)
      {
	      XPStringBuilder sb = new XPStringBuilder(2000);
	      int nPageCount=0;
	      
	      for(int i=0; i<anGroupIDs.length;i++)
	      {
          // Write out the current page of group IDs once the next ID would exceed the list length
          if(2000 <
             (sb.GetLength() + 1 + XPConvert.ToString(anGroupIDs[i]).length()))
	      	{
            IOKDBCommand spCommand = m_InternalSession.CreateCommand(CommPkgSQL.GetQuery("BULKSUBSCRIBESQL_SET_BULK_SUBSCRIPTION"));
		        
		        spCommand.SetInt(0, nClassID);
		        spCommand.SetInt(1, nObjectID);
		        spCommand.SetString(2,sb.ToString());
		        // Page numbers start at 0 and rise by one per page written, so the query receives
		        // the pages in order.
		        spCommand.SetInt(3, nPageCount);
		        
		        spCommand.Execute();
		        // A fresh builder means the ID appended next opens the new page without a leading
		        // comma, because the else branch is skipped on this pass.
		        sb = new XPStringBuilder(2000);
		        nPageCount++;
		      }
	        else if(0 != i)
	      	{
	      	  sb.Append(",");
	        }
	        sb.Append(anGroupIDs[i]);
	      }
	      
	      // Writes the last page, which always holds at least one ID because every loop pass
	      // appends one.
	      IOKDBCommand spCommand = m_InternalSession.CreateCommand(CommPkgSQL.GetQuery("BULKSUBSCRIBESQL_SET_BULK_SUBSCRIPTION"));
	      
	      spCommand.SetInt(0, nClassID);
	      spCommand.SetInt(1, nObjectID);
	      spCommand.SetString(2,sb.ToString());
	      spCommand.SetInt(3, nPageCount);
	
	      spCommand.Execute();
	    }
      }
      catch(Exception exc)
      {
		    String description = Global.DescribeFuncForError(exc, new Object[]{"PTBulkSubscriber.SetBulkSubscription", "nClassID", new Integer(nClassID), "nObjectID", new Integer(nObjectID),
		   			"anGroupIDs", anGroupIDs});
        logger.Warn(exc, description);
        // The description built above, with the method name and arguments, becomes the message of
        // the rethrown exception.
        throw XPException.GetInstance(description, exc);
      }
		  
	}

 	/*
   * ScheduleImmediateJob
   */
  public int ScheduleImmediateJob()
  {
  	try
  	{
			IPTSession spAdminSession = m_InternalSession.ImpersonateUser(1);
			
			int intNewJobID = 0;
		
			try
		  {
	      //Open the template job as the administrator user
	      IPTJob ptJob = (IPTJob)spAdminSession.GetObjectManagers(256).Open(8, false);
	      //Call Clone with the name of the new job.
	      String strJobName = ptJob.GetLocalizedName();
	      intNewJobID = spAdminSession.GetObjectManagers(256).Clone(8, 
					"Asynch operation for " + strJobName);
	            
	      //Open up the new job.
	      ptJob = (IPTJob)spAdminSession.GetObjectManagers(256).Open(intNewJobID, true);
	      // The context is fetched before the setters so that the finally block below can always
	      // unlock the job.
	      IPTServerContext ptSC = (IPTServerContext)ptJob.GetInterfaces("IPTServerContext");
	      try
	      {
	          
	      //This job is set to delete itself after it completes
	      ptJob.SetDeleteWhenDone(true);
						
	      ptJob.SetSettings(3, 3);

	      //Get the job's schedule.
	      IPTSchedule ptSchedule = ptJob.GetSchedule();
	      XPCalendar myCalendar = XPCalendar.GetInstance(1999, 12, 31);
	      // A start time long past makes the schedule due as soon as it is stored.
	      XPDateTime xpdtNextRun = myCalendar.GetTime();
	      ptSchedule.SetScheduleType(1);

	      //Set the next run time to something way in the past and then set the start timestamp.
	      ptJob.SetSettings(1, xpdtNextRun);
	      ptSchedule.SetStartTimestamp(xpdtNextRun);

	      //Finally, commit the new job to the database.
	      ptSC.Store();
	      }
	      finally
	      {
	        // Runs even when a setter or Store throws, so the cloned job is not left locked.
	        ptSC.UnlockObject();
	      }
			
		  }
		  catch(PTException e)
		  {
	      // The message is replaced but the original error code is kept for callers.
	      throw new PTException(e, "Failed to create an asynchronous job for bulk subscriptions.", e.GetErrorCode());
		  }

			return intNewJobID;
  	}
catch(Exception exc)
  {
    String description = Global.DescribeFuncForError(exc, new Object[]{"PTBulkSubscriber.ScheduleImmediateJob"});
    logger.Warn(exc, description);
    throw XPException.GetInstance(description, exc);
  }
	
  }

}
