package com.lansadex.server.impl.search.spi;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.search.ISearchDocSet;
import com.lansadex.openkernel.search.ISearchIndexRequest;
import com.lansadex.openkernel.search.ISearchIndexResponse;

/**
 * used for index-based events
 */
public class PTSIndexEvent {
	private Object eventGenerator;
	private ISearchIndexRequest request;
	private ISearchIndexResponse response;
	private ISearchDocSet docset;
	/**
	 * Created with the event and never replaced, so getErrors never returns null. All adapters
	 * handling this event add to this one list.
	 */
	private XPArrayList errors=new XPArrayList();
	
	/**
	 * creates an instance with the specified parameters
	 * @param generator the entity that generated this event
	 * @param docset the docset used for the request
	 * @param req the actual request object
	 * @param resp the response object
	 */
	public PTSIndexEvent(Object generator,ISearchDocSet docset,ISearchIndexRequest req,ISearchIndexResponse resp) {
		// No argument is checked for null. Only the request can be replaced later; generator,
		// docset and response keep the values given here.
		eventGenerator=generator;
	    request=req;
	    response=resp;	
	    this.docset=docset;
	}
	/**
	 * 
	 * @return the object that generated this event
	 */
	public Object getEventGenerator() {
		return eventGenerator;
	}
	
	/**
	 * returns the request object
	 * @return
	 */
	public ISearchIndexRequest getRequest() {
		return request;
	}
	
	/**
	 * sets the request object
	 * @param req
	 */
	public void setRequest(ISearchIndexRequest req)
	{
		// Lets an adapter swap the request. Since one event object goes to every adapter, later
		// adapters see the replacement.
		request=req;
	}
	
	/**
	 * returns the response object
	 * @return
	 */
	public ISearchIndexResponse getResponse() {
		return response;
	}
	
	/**
	 * returns the errors arraylist
	 * @return
	 */
	public XPArrayList getErrors() {
		// Returns the live list rather than a copy, so adding to it directly has the same effect
		// as addError.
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
	
	/**
	 * returns the docset used for the request, may be null
	 * @return
	 */
    public ISearchDocSet getDocset() {
    	return docset;
    }
}
