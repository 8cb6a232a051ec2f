/*
 * Server context that is also persistable and can store a given base object.
 */
package com.lansadex.server.impl.core;

import com.lansadex.server.IPTPersist;
import com.lansadex.server.IPTServerContext;

public interface IInternalManagedObjectServerContext extends IPTServerContext,IPTPersist
{
	public void Store(PTBaseObject baseObject);
}
