/*
 * Supplies a fixed in-memory profile source that needs no remote service. Initialize records a
 * timestamp that serves as the global signature, and AttachToUser stores the unique name. The
 * per-user calls return null until a user is attached. Shutdown does nothing, so the attached user
 * stays set across calls.
 */
package com.lansadex.server.impl.users.providers;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.server.IPTSession;

public class TestProfileProvider implements IProfileProvider {
   public static final Object[][] g_arProperties = new Object[][]{{"152", "26", "154"}, {"Phone", "Email", "Department"}};
   /**
    * Row 0 holds names and row 1 holds values; callers only ever receive copies.
    */
   private Object[][] m_arDefaultProps = new Object[][]{{"Phone", "Email", "Department"}, {"555-1212", "testuser@example", "Security & Web Services"}};
   private XPDateTime lastModified;
   private String m_sCurrUser = null;

   public void Initialize(IPTSession pSession, Object[] vsaPropertyList, IXPPropertyBag pbagProfileSourceInfo, IXPPropertyBag pbagAuthSourceInfo, int nWebServiceID) {
      this.lastModified = new XPDateTime();
   }

   public String GetGlobalSignature() {
      return XPConvert.ToString(this.lastModified);
   }

   public String AttachToUser(int nUserID, String bstrLoginName, String bstrUniqueName, String bstrLastSignature) {
      this.m_sCurrUser = bstrUniqueName;
      return "Attached to user " + bstrLoginName + " with unique name " + this.m_sCurrUser;
   }

   public String GetUserSignature() {
      // A new timestamp is made on each call, so once a user is attached the signature changes
      // every time.
      return this.m_sCurrUser == null?null:XPConvert.ToString(new XPDateTime());
   }

   public Object[][] GetUserProperties() {
      if(this.m_sCurrUser == null) {
         return (Object[][])null;
      } else {
         // The copy keeps the timestamp appended below from building up in m_arDefaultProps across
         // calls.
         Object[][] userProps = this.Copy2DArray(this.m_arDefaultProps);
         String prop = XPConvert.ToString(userProps[0][2]);
         prop = prop + XPConvert.ToString(new XPDateTime());
         userProps[0][2] = prop;
         return userProps;
      }
   }

   public void Shutdown() {
   }

   /**
    * Copies element references into a new array whose width is taken from the first row, so a
    * shorter row throws. Returns null for a null or empty array, or one whose first row is empty.
    */
   private Object[][] Copy2DArray(Object[][] src) {
      if(src != null && src.length >= 1 && src[0].length >= 1) {
         Object[][] result = new Object[src.length][src[0].length];

         for(int i = 0; i < src.length; ++i) {
            for(int j = 0; j < src[0].length; ++j) {
               result[i][j] = src[i][j];
            }
         }

         return result;
      } else {
         return (Object[][])null;
      }
   }
}
