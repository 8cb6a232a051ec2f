/*
 * Contract for authentication providers: initialize with auth settings and a web service,
 * authenticate a user row against a password, and change passwords where SupportsChangePassword
 * reports support.
 */
package com.lansadex.server.impl.users.providers;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.server.IPTUserInfo;
import com.lansadex.server.IPTWebService;
import com.lansadex.server.impl.core.InternalSession;

public abstract interface IAuthProvider
{
  public abstract void Initialize(IXPPropertyBag pbagAuth, IPTWebService pWebService);

  public abstract boolean Authenticate(IOKDBRow userRow, String sPassword, Object oSecurityToken, IPTUserInfo ptUserInfo, InternalSession ptIS);

  public abstract void ChangePassword(int nUserID, String sOldPassword, String sNewPassword, InternalSession session);

  public abstract boolean SupportsChangePassword();
}
