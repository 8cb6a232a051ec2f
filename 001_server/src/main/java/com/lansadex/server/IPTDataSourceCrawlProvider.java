package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;

/**
 * A plugin that understands how to crawl a specific repository.
 *
 */
public interface IPTDataSourceCrawlProvider {

	/**
	 * Requests that crawler return a capability value.
	 *
	 **/
	public int QueryCapability(int capability);

	/**
	 * Requests crawler-specific information.
	 *
	 **/
	public String GetCrawlerInfoAsString(int infoType, IXPPropertyBag pPropBag);

	/**
	 * Requests crawler-specific information.
	 *
	 **/
	public int GetCrawlerInfoAsInt(int infoType, IXPPropertyBag pPropBag);

	/**
	 * Requests crawler-specific information.
	 *
	 **/
	public Object GetCrawlerInfoAsObject(int infoType, IXPPropertyBag pPropBag);

	/**
	 * Initializes the crawler.  Starts crawler services, allocates required
	 * memory and resources.
	 *
	 **/
	public void Initialize(IXPPropertyBag pPropBag, IPTSession pServerSession, IPTDocumentTypeMap pDocTypeMap, int crawlOperationId);

	/**
	 * Calls the crawler Pre-processor to notify it that a collection node is about to
	 * be crawled.  Node should be maintained with the crawler for the duration
	 * that the crawler Pre-processor is attached.
	 *
	 **/
	public void AttachToContainerNode(IXPPropertyBag pData, int containerNode);

	/**
	 * Called by the Portal Server to retrieve sub-node information.
	 *
	 **/
	boolean GetChildNodes(Object parentNode, Object pChildEnum);

	/**
	 * Requests information about the attached container node.
	 *
	 **/
	public String GetContainerNodeInfoAsString(int infoId);

	/**
	 * Requests information about the attached container node.
	 *
	 **/
	public Object GetContainerNodeInfoAsObject(int infoId);

	/**
	 * Requests that crawler release all crawler resources and memory
	 * previously allocated.
	 *
	 **/
	public void Shutdown();
}
