/*
 * Contract for a transformer that turns markup text, its source URL and redirect spaces into a
 * list of chunks, and reports an integer type code.
 */
package com.lansadex.server.impl.portlet.transformers;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openkernel.http.IOKRedirectSpace;

public abstract interface ITransformer
{
  public abstract XPArrayList Transform(String paramString1, String paramString2, String paramString3, String paramString4, IOKRedirectSpace paramIOKRedirectSpace1, IOKRedirectSpace paramIOKRedirectSpace2);

  public abstract int GetType();
}
