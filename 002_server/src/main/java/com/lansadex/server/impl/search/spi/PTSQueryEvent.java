package com.lansadex.server.impl.search.spi;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.search.ISearchQueryRequest;
import com.lansadex.openkernel.search.ISearchQueryResponse;

/**
 * used for query-based events
 */
public class PTSQueryEvent {
	private Object eventGenerator;
	private ISearchQueryRequest request;
	private ISearchQueryResponse response;
	/**
	 * Created with the event, so getErrors never returns null; errors from every adapter handling
	 * this event land in this one list.
	 */
	private XPArrayList errors=new XPArrayList();
	/**
	 * creates an event with the specified parameters
	 * @param generator the entity that generated this event
	 * @param req the actual request object
	 * @param resp the response object
	 */
	public PTSQueryEvent(Object generator,ISearchQueryRequest req,ISearchQueryResponse resp) {
		// No argument is checked for null. Unlike PTSIndexEvent, no field here can be changed
		// after construction, the request included.
		eventGenerator=generator;
		request=req;
		response=resp;
		
	}
	/**
	 * returns the entity that generated this event
	 * @return
	 */
	public Object getEventGenerator() {
		return eventGenerator;
	}
	
	/**
	 * returns the request object
	 * @return
	 */
	public ISearchQueryRequest getRequest() {
		return request;
	}
	
	/**
	 * returns the response object
	 * @return
	 */
	public ISearchQueryResponse getResponse() {
		return response;
	}
	
	/**
	 * returns the errors arraylist
	 * @return
	 */
	public XPArrayList getErrors() {
		// Returns the live list rather than a copy; callers can add to it or clear it.
		return errors;
	}
	
	/**
	 * adds an error to the error arraylist
	 * @param ex
	 */
	public void addError(XPException ex)
	{
		errors.Add(ex);
	}
}
