/*
 * Service page content, offered either as a XUI page string or as a two-dimensional markup array
 * built against a state.
 */
package com.lansadex.server.xui;

import com.lansadex.server.IPTState;

public interface IServiceContent
{
  public abstract boolean ContentIsMarkupArray();
  
  public abstract String GetXUIPage();
  
  public abstract Object[][] GetMarkupFragment(IPTState state);
}
