/*
 * Authenticates a user by checking the supplied password against the password stored in that
 * user's database row. Password changes are handed to PTUser. Initialize does nothing, so no
 * configuration is needed before Authenticate is called.
 */
package com.lansadex.server.impl.users.providers;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTUserInfo;
import com.lansadex.server.IPTWebService;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.users.PTUser;

public class IntrinsicAuthProvider extends PTBase implements IAuthProvider {
   private static final OpenLogger logger;

   public boolean Authenticate(IOKDBRow userRow, String sPassword, Object oSecurityToken, IPTUserInfo ptUserInfo, InternalSession session) {
      boolean bAuthenticated = false;
      int nObjectID = userRow.GetInt("ObjectID");
      int nFolderID = userRow.GetInt("FOLDERID");
      // Rows whose FOLDERID is 3 succeed without any password check; the log message calls these
      // guest users.
      if(3 == nFolderID) {
         logger.Info("Bypassing password check for guest user id {0}", new Object[]{Integer.valueOf(nObjectID)});
         bAuthenticated = true;
      } else {
         String sRealEncryptedPassword = userRow.GetString("Password");
         String sLoginName = userRow.GetString("LoginName");
         // The stored password is decrypted with the login name as input and must equal the
         // supplied one exactly, case included; oSecurityToken and ptUserInfo play no part in the
         // result.
         String sClearPassword = PTUser.DecryptPassword(sRealEncryptedPassword, sLoginName);
         if(sClearPassword.equals(sPassword)) {
            bAuthenticated = true;
         }
      }

      return bAuthenticated;
   }

   public void ChangePassword(int nUserID, String sOldPassword, String sNewPassword, InternalSession session) {
      // Forwards the session and both passwords to PTUser.ChangePassword, which matches
      // SupportsChangePassword returning true.
      PTUser.ChangePassword(session, sOldPassword, sNewPassword);
   }

   public boolean SupportsChangePassword() {
      return true;
   }

   public void Initialize(IXPPropertyBag pbagConfigurationInfo, IPTWebService webService) {
   }

   static {
      logger = OpenLogService.GetLogger(PortalLogComponents.AuthProvider, IntrinsicAuthProvider.class);
   }
}
