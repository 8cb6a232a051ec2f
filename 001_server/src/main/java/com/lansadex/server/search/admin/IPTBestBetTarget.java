package com.lansadex.server.search.admin;

/**
 * A BestBet target can be a link to another document, an image, a reference 
 * to the current document (for portlets and workspaces), a result in a saved 
 * query or a snapshot query.
 */
public interface IPTBestBetTarget {
	/**
	 * The type of this target.
	 */
	public abstract java.lang.String getType();

	/**
	 * @see #getType
	 */
	public abstract void setType(java.lang.String value);

	/**
	 * The document id of this target. May be null for portlet and workspace objects.
	 */
	public abstract java.lang.String getId();

	/**
	 * @see #getId
	 */
	public abstract void setId(java.lang.String value);

	/**
	 * The name of this target.
	 */
	public abstract java.lang.String getName();

	/**
	 * @see #getName
	 */
	public abstract void setName(java.lang.String value);

}
