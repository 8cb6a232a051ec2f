/*
 * Holds a guest login: the guest user, an SSO vendor number, two redirect flags and a sub-portal
 * ID. Serialize copies these fields to or from a property bag. Storing also records the
 * sub-portal-to-object mapping in the guest login manager's cache. Export and Import write and
 * read the same fields in a migration element, with the guest user and the sub-portal written as
 * object references. Setters change fields under the object's synchronize lock and mark it dirty,
 * and every public method logs a failure as a warning and rethrows it as an XPException that
 * describes the call and its arguments.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTGuestLogin;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTUser;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;

public class PTGuestLogin extends PTBaseObject implements IPTGuestLogin {

    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTGuestLogin.class);

    private static final String NEW_GUESTLOGIN = "New GuestLogin";
    private static final String EMPTY_STRING = "";

    /**
     * These keys are shared by Serialize, Export and Import, so the bag and the migration element
     * use the same names.
     */
    private static final String GUESTUSERID = "GUESTUSERID";
    private static final String SSOVENDOR = "SSOVENDOR";
    private static final String GUESTREDIRECTTOLOGIN = "GUESTREDIRECTTOLOGIN";
    private static final String REDIRECTONLOGOUT = "REDIRECTONLOGOUT";
    private static final String SUBPORTALID = "SUBPORTALID";

    /**
     * This field must be set by loading, importing or SetGuestUserID before storing, exporting or
     * reading the guest name or ID, since those paths dereference it.
     */
    private IPTUser m_ptGuestUser = null;
    private int m_nSSOVendor;
    private boolean m_bGuestRedirectToLogin;
    private boolean m_bRedirectOnLogout;
    private int m_nSubPortalID;

    public PTGuestLogin(IInternalManagedObjectServerContext sc, 
            final InternalSession internalSession) {
        super(sc, internalSession);
        this.SetName(NEW_GUESTLOGIN);
        this.SetDescription(EMPTY_STRING);
        // A new object is marked dirty, so it will be stored even if nothing else changes.
        this.SetDirty(true);
    }
    
    @Override
    public void Serialize(
            final IXPPropertyBag spBag,
            final boolean bStoring)
    {
        super.Serialize(spBag, bStoring);

        if (bStoring)
        {
            int nGuestUserID = m_ptGuestUser.GetObjectID();
            PXINT_SAVE(spBag, GUESTUSERID, nGuestUserID);
            PXINT_SAVE(spBag, SSOVENDOR, m_nSSOVendor);
            // The flags are saved as 1 or 0, and loading treats any value above 0 as true.
            PXINT_SAVE(spBag, GUESTREDIRECTTOLOGIN, m_bGuestRedirectToLogin ? 1 : 0);
            PXINT_SAVE(spBag, REDIRECTONLOGOUT, m_bRedirectOnLogout ? 1 : 0);
            
            // After the ID is written, the manager's cache maps this sub-portal to this object's
            // ID. Only storing updates the cache; SetSubPortalID does not.
            PXINT_SAVE(spBag, SUBPORTALID, m_nSubPortalID);
            ((PTGuestLoginManager)this.GetSession().GetGuestLogins()).UpdateSubportalGuestLoginIDCache(m_nSubPortalID, this.GetObjectID());
        }
        else
        {
            // If the key is absent, the guest user ID defaults to 2.
            int nGuestUserID = PXINT_LOAD(spBag, GUESTUSERID, 2);
            IPTSession sessionAdmin = GetInternalSession().DangerousImpersonateUserLight(1);
            // If opening the stored user throws, user 2 is opened instead with only a warning
            // logged; a failure there propagates.
            try {
                m_ptGuestUser = (IPTUser)sessionAdmin.GetUsers().Open(nGuestUserID, false);
            } catch (Exception e) {
                logger.Warn("Invalid guest user id: " + nGuestUserID);
                m_ptGuestUser = (IPTUser)sessionAdmin.GetUsers().Open(2, false);
            }
            m_nSSOVendor = PXINT_LOAD(spBag, SSOVENDOR, 0);
            int temp = PXINT_LOAD(spBag, GUESTREDIRECTTOLOGIN, 0);
            m_bGuestRedirectToLogin = temp > 0;
            temp = PXINT_LOAD(spBag, REDIRECTONLOGOUT, 0);
            m_bRedirectOnLogout = temp > 0;
            m_nSubPortalID = PXINT_LOAD(spBag, SUBPORTALID, 0);
        }
    }
    
    @Override
    public IPTMigrationElement Export(
            final IXPPropertyBag pMigrationConfigBag) 
    {
        try {
            IPTMigrationElement spME;
            // The whole element is built under the lock, so the exported fields form one
            // consistent snapshot.
            synchronized(this.GetSynchronizeLock())
            {
                spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());
                boolean bStoring = true;
                
                // Basic properties come before the PTGUESTLOGIN element, and Import reads them in
                // the same order.
                this.ExportBasic(spME, pMigrationConfigBag);
                spME.BeginComplexElement("PTGUESTLOGIN", bStoring);
                // Write the guest user as a reference
                int nGuestUserID = m_ptGuestUser.GetObjectID();
                // The guest user and the sub-portal are written as references rather than plain
                // integers, and Import reads their object IDs back.
                MigrationReference guestUser = new MigrationReference(1, 1, nGuestUserID);
                MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, GUESTUSERID, guestUser);
                MigrationHelpers.PXINT_SAVE(spME,  SSOVENDOR, m_nSSOVendor);
                MigrationHelpers.PXINT_SAVE(spME,  GUESTREDIRECTTOLOGIN, m_bGuestRedirectToLogin ? 1 : 0);
                MigrationHelpers.PXINT_SAVE(spME,  REDIRECTONLOGOUT, m_bRedirectOnLogout ? 1 : 0);
                MigrationReference ptSubPortal = new MigrationReference(33, 8, m_nSubPortalID);
                MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, SUBPORTALID, ptSubPortal);         
                spME.EndComplexElement("PTGUESTLOGIN");
            }
            return spME;
        } catch (Exception exc) {
            String description =  Global.DescribeFuncForError(exc, new Object[]{
                    "PTGuestLogin.Export",
                    "pMigrationConfigBag", pMigrationConfigBag});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        } 
    }
    
    @Override
    public void Import(
            final IPTMigrationElement spME,
            final IXPPropertyBag pMigrationConfigBag)
    {
        try {
            // A null argument throws inside the try, so the caller also sees it as a wrapped
            // XPException.
            XPAssert.AssertArgumentNotNull("Invalid migration element object passed in to Import", spME);
            XPAssert.AssertArgumentNotNull("Invalid property bag object passed in to Import" , pMigrationConfigBag);
            synchronized(this.GetSynchronizeLock())
            {
                boolean bStoring = false;
                // Standard stuff
                this.ImportBasic(spME, pMigrationConfigBag);

                spME.BeginComplexElement("PTGUESTLOGIN", bStoring);   

                // Unlike Serialize and SetGuestUserID, the user is opened through the current
                // session. If that fails, the basic properties already imported stay applied.
                MigrationReference guestUser = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, GUESTUSERID);
                int nGuestUserID = guestUser.GetObjectID();
                // lookup the user -- failure causes exception
                m_ptGuestUser = (IPTUser)this.GetInternalSession().GetSession().GetUsers().Open(nGuestUserID, false);
                m_nSSOVendor = MigrationHelpers.PXINT_LOAD(spME, SSOVENDOR,  0);
                int temp = MigrationHelpers.PXINT_LOAD(spME,GUESTREDIRECTTOLOGIN,  0);
                m_bGuestRedirectToLogin = temp > 0;
                temp = MigrationHelpers.PXINT_LOAD(spME, REDIRECTONLOGOUT, 0);
                m_bRedirectOnLogout = temp > 0;
                MigrationReference ptSubPortal = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, SUBPORTALID);
                // The sub-portal ID is taken from the reference without being opened.
                m_nSubPortalID = ptSubPortal.GetObjectID();
                spME.EndComplexElement("PTGUESTLOGIN");
            }
            return;
        }  catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc, new Object[]{
                    "PTGuestLogin.Import", "spME",spME,"pMigrationConfigBag", pMigrationConfigBag});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc);
        }
    }
    
    @Override
    public int GetClassID() { 
        return 520;
    }

    
    public String GetGuestUserName() {
        // Return loginname
        try {
            // The call fails, and the failure is wrapped, if no guest user has been set.
            return m_ptGuestUser.GetLoginName();
        } catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc, new Object[]{
                    "PTGuestLogin.GetGuestUserName"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc); 
        }
    }

    
    public int GetGuestUserID() {
        try {
            return m_ptGuestUser.GetObjectID();
        } catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc, new Object[]{
                    "PTGuestLogin.GetGuestUserID"});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc); 
        }
    }

    public void SetGuestUserID(int nGuestUserID) {
        try {
            synchronized(this.GetSynchronizeLock()) {
                // Only 0 is rejected here. That exception is caught below and rewrapped, and other
                // IDs go straight to Open.
                if(0 == nGuestUserID)
                {
                    ThrowException("Error: Invalid Guest User ID: " + nGuestUserID, -2147205114);    
                }
                IPTSession sessionAdmin = GetInternalSession().DangerousImpersonateUserLight(1);
                // If Open throws, the previous guest user and the dirty state stay unchanged.
                m_ptGuestUser = (IPTUser)sessionAdmin.GetUsers().Open(nGuestUserID, false);
                SetDirty(true);
            }
        } catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc, new Object[]{
                    "PTGuestLogin.SetGuestUserID", "nGuestUserID", new Integer(nGuestUserID)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc); 
        }
    }
    
    public int GetSSOVendor() {
        try {
            // Getters read the field without taking the lock.
            return m_nSSOVendor;
        } catch (Exception exc) {
        String description = Global.DescribeFuncForError(exc, new Object[]{
                "PTGuestLogin.GetSSOVendor"});
        logger.Warn(exc, description);
        throw XPException.GetInstance(description, exc); 
        }
    }

    public void SetSSOVendor(final int nSSOVendor) {
        try {
            synchronized(this.GetSynchronizeLock()) {
                // Any vendor value is accepted without checks.
                m_nSSOVendor = nSSOVendor;
                SetDirty(true);
            }
        } catch (Exception exc) {
            String description = Global.DescribeFuncForError(exc, new Object[]{
                    "PTGuestLogin.SetSSOVendor", "nSSOVendor", new Integer(nSSOVendor)});
            logger.Warn(exc, description);
            throw XPException.GetInstance(description, exc); 
        }
    }

    public boolean GetGuestRedirectToLogin() {
        try {
            return m_bGuestRedirectToLogin;
        } catch (Exception exc) {
          String description = Global.DescribeFuncForError(exc, new Object[]{
                  "PTGuestLogin.GetGuestRedirectToLogin"});
          logger.Warn(exc, description);
          throw XPException.GetInstance(description, exc); 
        }
    }

    public void SetGuestRedirectToLogin(final boolean bToLogin) {
        try {
            synchronized(this.GetSynchronizeLock()) {
                m_bGuestRedirectToLogin = bToLogin;
                SetDirty(true);
            }
        } catch (Exception exc) {
          String description = Global.DescribeFuncForError(exc, new Object[]{
                  "PTGuestLogin.SetGuestRedirectToLogin", "bToLogin", new Boolean(bToLogin)});
          logger.Warn(exc, description);
          throw XPException.GetInstance(description, exc); 
        }
    }

    public boolean GetRedirectOnLogout() {
        try {
            return m_bRedirectOnLogout;
        } catch (Exception exc) {
          String description = Global.DescribeFuncForError(exc, new Object[]{
                  "PTGuestLogin.GetRedirectOnLogout"});
          logger.Warn(exc, description);
          throw XPException.GetInstance(description, exc); 
        }
    }

    public void SetRedirectOnLogout(final boolean bToLogin) {
        try {
            synchronized(this.GetSynchronizeLock()) {
                m_bRedirectOnLogout = bToLogin;
                SetDirty(true);
            }
        } catch (Exception exc) {
          String description = Global.DescribeFuncForError(exc, new Object[]{
                  "PTGuestLogin.SetRedirectOnLogout", "bToLogin", new Boolean(bToLogin)});
          logger.Warn(exc, description);
          throw XPException.GetInstance(description, exc); 
        }
    }

    public int GetSubPortalID() {
        try {
            return m_nSubPortalID;
        } catch (Exception exc) {
          String description = Global.DescribeFuncForError(exc, new Object[]{
                  "PTGuestLogin.GetSubPortalID"});
          logger.Warn(exc, description);
          throw XPException.GetInstance(description, exc); 
        }
    }
    
    public void SetSubPortalID(final int nSubPortalID) {
        try {
            synchronized(this.GetSynchronizeLock()) {
                // Any ID is accepted. The manager's cache is refreshed only when the object is
                // next serialized for storing.
                m_nSubPortalID = nSubPortalID;
                SetDirty(true);
            }
        } catch (Exception exc) {
          String description = Global.DescribeFuncForError(exc, new Object[]{
                  "PTGuestLogin.SetSubPortalID", "nSubPortalID", new Integer(nSubPortalID)});
          logger.Warn(exc, description);
          throw XPException.GetInstance(description, exc); 
        }
    }
}
