/*
 * Stores the settings of a remote server entry: URL, login, password, provider identifier, public
 * key, a content-server flag and whether to send the user's basic authentication. The password is
 * held as ciphertext produced by an AES-128 cipher that is also given the login, plus a plain copy
 * that DecryptPassword fills on demand. Serialize, Export and Import move the same fields to and
 * from a property bag or migration element, carrying only the ciphertext. Setters check read-only
 * state, change fields under the object's synchronize lock and mark the object dirty; most public
 * methods log failures through Global.DescribeFuncForError and rethrow them as XPException.
 */
package com.lansadex.server.impl.webservice;

import com.lansadex.openfoundation.security.IXPCrypto;
import com.lansadex.openfoundation.security.XPCryptoType;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTGadgetContentServer;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;

public class PTGadgetContentServer extends PTBaseObject implements IPTGadgetContentServer
{
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.WebService, PTGadgetContentServer.class);
    private String m_cstrURL;
    /**
     * Cached plain password; null means not yet decrypted, and every load path resets it to null
     * so the next DecryptPassword rebuilds it.
     */
    private String m_cstrPassword;
    /**
     * The only form of the password that is saved or exported.
     */
    private String m_cstrEncryptedPassword;
    private String m_cstrLogin;
    private String m_cstrProviderCLSID;
    private String m_cstrPublicKey;
    /**
     * Only saved, loaded and exported within this class.
     */
    private int m_lIsThisContentServer;
    /**
     * Persisted as 1 or 0, and read back as true for any nonzero value.
     */
    private boolean m_bSendUserBasicAuthentication;

    public PTGadgetContentServer(IInternalManagedObjectServerContext context, InternalSession session)
    {
        super(context, session);
        m_cstrLogin = "";
        m_cstrPassword = "";
        m_cstrEncryptedPassword = "";
        m_cstrURL = "";
        // Default provider identifier, kept unless a load replaces it.
        m_cstrProviderCLSID = "{61266621-F525-11D3-9BE3-0050DAC4C6FA}";
        SetName("New Remote Server");
        m_lIsThisContentServer = 0;
        m_bSendUserBasicAuthentication = false;
    }

    /**
     * Key shared by Serialize, Export and Import for the public key.
     */
    private static String STR_PUBLICKEY = "PUBLICKEY"; 
    
    public void Serialize(IXPPropertyBag propertyBag, boolean storing)
    {
        // The superclass handles its own fields before this class handles the server fields, in
        // both directions.
        super.Serialize(propertyBag, storing);
        if(storing)
        {
            PXSTRING_SAVE(propertyBag, "URL", m_cstrURL);
            PXSTRING_SAVE(propertyBag, "LOGIN", m_cstrLogin);
            PXSTRING_SAVE(propertyBag, "PROVIDERCLSID", m_cstrProviderCLSID);
            PXSTRING_SAVE(propertyBag, "PASSWORD", m_cstrEncryptedPassword);
            PXSTRING_SAVE(propertyBag, STR_PUBLICKEY, m_cstrPublicKey);
            PXINT_SAVE(propertyBag, "CONTENTSRV", m_lIsThisContentServer);
            PXINT_SAVE(propertyBag, "SENDUSERBASICAUTHENTICATION", m_bSendUserBasicAuthentication ? 1 : 0);
        } else
        {
            m_cstrURL = PXSTRING_LOAD(propertyBag, "URL", m_cstrURL);
            m_cstrLogin = PXSTRING_LOAD(propertyBag, "LOGIN", m_cstrLogin);
            m_cstrProviderCLSID = PXSTRING_LOAD(propertyBag, "PROVIDERCLSID", m_cstrProviderCLSID);
            // Drops the cached plain password so it is recomputed from the newly loaded ciphertext
            // and login.
            m_cstrPassword = null;
            m_cstrEncryptedPassword = PXSTRING_LOAD(propertyBag, "PASSWORD", m_cstrEncryptedPassword);
            m_cstrPublicKey = PXSTRING_LOAD(propertyBag, STR_PUBLICKEY, m_cstrPublicKey);
            m_lIsThisContentServer = PXINT_LOAD(propertyBag, "CONTENTSRV", m_lIsThisContentServer);
            // The current flag is passed in as 1 or 0 and any nonzero result becomes true.
            m_bSendUserBasicAuthentication = PXINT_LOAD(propertyBag, "SENDUSERBASICAUTHENTICATION", m_bSendUserBasicAuthentication ? 1 : 0) != 0;
        }
    }

    public int GetClassID()
    {
        return 48;
    }

    public String GetEncryptedPassword()
    {
        try
        {
            String bstrEncryptedPassword = "";
            PTGadgetContentServer _this = this;
            bstrEncryptedPassword = _this.m_cstrEncryptedPassword;
            return bstrEncryptedPassword;
        }
        catch(Exception exc)
        {
            String message = Global.DescribeFuncForError(exc, new Object[] {
                "PTGadgetContentServer.GetEncryptedPassword"
            });
            logger.Warn(exc, message);
            throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
        }
    }

    public String GetLogin()
    {
        try
        {
            String bstrLogin = "";
            PTGadgetContentServer _this = this;
            bstrLogin = _this.m_cstrLogin;
            return bstrLogin;
        }
        catch(Exception exc)
        {
            String message = Global.DescribeFuncForError(exc, new Object[] {
                "PTGadgetContentServer.GetLogin"
            });
            logger.Warn(exc, message);
            throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
        }
    }

    public boolean GetSendUserBasicAuthentication()
    {
        try
        {
            boolean bSendUserBasicAuthentication = false;
            PTGadgetContentServer _this = this;
            bSendUserBasicAuthentication = _this.m_bSendUserBasicAuthentication;
            return bSendUserBasicAuthentication;
        }
        catch(Exception exc)
        {
            String message = Global.DescribeFuncForError(exc, new Object[] {
                "PTGadgetContentServer.GetSendUserBasicAuthentication"
            });
            logger.Warn(exc, message);
            throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
        }
    }

    public String GetURL()
    {
        try
        {
            String bstrURL = "";
            PTGadgetContentServer _this = this;
            bstrURL = _this.m_cstrURL;
            return bstrURL;
        }
        catch(Exception exc)
        {
            String message = Global.DescribeFuncForError(exc, new Object[] {
                "PTGadgetContentServer.GetURL"
            });
            logger.Warn(exc, message);
            throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
        }
    }

    public void SetLogin(String bstrLogin)
    {
        try
        {
            // A read-only failure is wrapped and logged like any other error.
            CheckReadOnly();
            synchronized(GetSynchronizeLock())
            {
                // Decrypting while the old login is still set fills the plain cache; the password
                // is then encrypted again under the new login, because the ciphertext is produced
                // with the login.
                String sPassword = DecryptPassword();
                PTGadgetContentServer _this = this;
                _this.m_cstrLogin = bstrLogin;
                EncryptPassword(sPassword);
                SetDirty(true);
            }
        }
        catch(Exception exc)
        {
            String message = Global.DescribeFuncForError(exc, new Object[] {
                "PTGadgetContentServer.SetLogin", "bstrLogin", bstrLogin
            });
            logger.Warn(exc, message);
            throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
        }
        return;
    }

    public void SetPassword(String bstrPassword)
    {
        try
        {
            CheckReadOnly();
            synchronized(GetSynchronizeLock())
            {
                // Stores the plain value in the cache and replaces the ciphertext; null or empty
                // gives an empty ciphertext.
                EncryptPassword(bstrPassword);
                SetDirty(true);
            }
        }
        catch(Exception exc)
        {
            String message = Global.DescribeFuncForError(exc, new Object[] {
                "PTGadgetContentServer.SetPassword"
            });
            logger.Warn(exc, message);
            throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
        }
        return;
    }

    public void SetSendUserBasicAuthentication(boolean bSendUserBasicAuthentication)
    {
        try
        {
            CheckReadOnly();
            synchronized(GetSynchronizeLock())
            {
                PTGadgetContentServer _this = this;
                _this.m_bSendUserBasicAuthentication = bSendUserBasicAuthentication;
                SetDirty(true);
            }
        }
        catch(Exception exc)
        {
            String message = Global.DescribeFuncForError(exc, new Object[] {
                "PTGadgetContentServer.SetSendUserBasicAuthentication", "bSendUserBasicAuthentication", Boolean.valueOf(bSendUserBasicAuthentication)
            });
            logger.Warn(exc, message);
            throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
        }
        return;
    }

    public void SetURL(String bstrURL)
    {
        try
        {
            CheckReadOnly();
            synchronized(GetSynchronizeLock())
            {
                PTGadgetContentServer _this = this;
                _this.m_cstrURL = bstrURL;
                SetDirty(true);
            }
        }
        catch(Exception exc)
        {
            String message = Global.DescribeFuncForError(exc, new Object[] {
                "PTGadgetContentServer.SetURL", "bstrURL", bstrURL
            });
            logger.Warn(exc, message);
            throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
        }
        return;
    }

    public IPTMigrationElement Export(IXPPropertyBag pMigrationConfigBag)
    {
        try
        {
            IPTMigrationElement spME;
            synchronized(GetSynchronizeLock())
            {
                // Builds a fresh element: the basic fields first, then the server fields inside a
                // PTREMOTESERVER block that Import expects by the same name.
                spME = com.lansadex.server.impl.migration.MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());
                boolean bStoring = true;
                ExportBasic(spME, pMigrationConfigBag);
                spME.BeginComplexElement("PTREMOTESERVER", bStoring);
                MigrationHelpers.PXSTRING_SAVE(spME, "URL", m_cstrURL);
                MigrationHelpers.PXSTRING_SAVE(spME, "LOGIN", m_cstrLogin);
                MigrationHelpers.PXSTRING_SAVE(spME, "PROVIDERCLSID", m_cstrProviderCLSID);
                MigrationHelpers.PXSTRING_SAVE(spME, "PASSWORD", m_cstrEncryptedPassword);
                MigrationHelpers.PXSTRING_SAVE(spME, STR_PUBLICKEY, m_cstrPublicKey);
                MigrationHelpers.PXINT_SAVE(spME, "SENDUSERBASICAUTHENTICATION", m_bSendUserBasicAuthentication ? 1 : 0);
                MigrationHelpers.PXINT_SAVE(spME, "CONTENTSRV", m_lIsThisContentServer);
                spME.EndComplexElement("PTREMOTESERVER");
            }
            return spME;
        }
        catch(Exception exc)
        {
            String message = Global.DescribeFuncForError(exc, new Object[] {
                "PTGadgetContentServer.Export", "pMigrationConfigBag", pMigrationConfigBag
            });
            logger.Warn(exc, message);
            throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
        }
    }

    public void Import(IPTMigrationElement pMigrationElement, IXPPropertyBag pMigrationConfigBag)
    {
        try
        {
            synchronized(GetSynchronizeLock())
            {
                IPTMigrationElement spME = pMigrationElement;
                boolean bStoring = false;
                // Reads the basic fields first, then the PTREMOTESERVER block written by Export.
                ImportBasic(spME, pMigrationConfigBag);
                spME.BeginComplexElement("PTREMOTESERVER", bStoring);
                m_cstrURL = MigrationHelpers.PXSTRING_LOAD(spME, "URL", m_cstrURL);
                m_cstrLogin = MigrationHelpers.PXSTRING_LOAD(spME, "LOGIN", m_cstrLogin);
                m_cstrProviderCLSID = MigrationHelpers.PXSTRING_LOAD(spME, "PROVIDERCLSID", m_cstrProviderCLSID);
                // As in Serialize, the cached plain password is discarded so it is rebuilt from
                // the imported ciphertext.
                m_cstrPassword = null;
                m_cstrEncryptedPassword = MigrationHelpers.PXSTRING_LOAD(spME, "PASSWORD", m_cstrEncryptedPassword);
                m_cstrPublicKey = MigrationHelpers.PXSTRING_LOAD(spME, STR_PUBLICKEY, m_cstrPublicKey);
                m_bSendUserBasicAuthentication = MigrationHelpers.PXINT_LOAD(spME, "SENDUSERBASICAUTHENTICATION", m_bSendUserBasicAuthentication ? 1 : 0) != 0;
                m_lIsThisContentServer = MigrationHelpers.PXINT_LOAD(spME, "CONTENTSRV", m_lIsThisContentServer);
                spME.EndComplexElement("PTREMOTESERVER");
            }
        }
        catch(Exception exc)
        {
            String message = Global.DescribeFuncForError(exc, new Object[] {
                "PTGadgetContentServer.Import", "pMigrationElement", pMigrationElement, "pMigrationConfigBag", pMigrationConfigBag
            });
            logger.Warn(exc, message);
            throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
        }
    }

    private void EncryptPassword(String sPassword)
    {
        m_cstrPassword = sPassword;
        // Null and empty are both stored as an empty ciphertext, which DecryptPassword maps back
        // to the empty string.
        if(sPassword == null || sPassword.length() == 0)
        {
            m_cstrEncryptedPassword = "";
        } else
        {
            IXPCrypto cipher = com.lansadex.openfoundation.security.XPCrypto.GetInstance(XPCryptoType.AES_128);
            // The login is passed to the cipher along with the password, which is why SetLogin has
            // to encrypt the password again.
            m_cstrEncryptedPassword = cipher.Encrypt(sPassword, m_cstrLogin);
        }
    }

    public String DecryptPassword()
    {
        // Decrypts only when no plain copy is cached, and keeps the result until a load or setter
        // replaces it.
        if(null == m_cstrPassword)
        {
            // An empty ciphertext means no password, so the cache becomes the empty string without
            // calling the cipher.
            if(m_cstrEncryptedPassword.length() != 0)
                m_cstrPassword = com.lansadex.openfoundation.security.XPCrypto.Decrypt(m_cstrEncryptedPassword, m_cstrLogin);
            else
                m_cstrPassword = "";
        }
        return m_cstrPassword;
    }

    public String GetPublicKey()
    {
        // Null until it is set or loaded, because the constructor does not initialize it.
        return m_cstrPublicKey;
    }

    public void SetPublicKey(String strPublicKey)
    {
        try
        {
            CheckReadOnly();
            synchronized(GetSynchronizeLock())
            {
                // Stored as given, with no encryption or checks.
                m_cstrPublicKey = strPublicKey;
                SetDirty(true);
            }
        }
        catch(Exception exc)
        {
            String message = Global.DescribeFuncForError(exc, new Object[] {
                "PTGadgetContentServer.SetPublicKey", "strPublicKey", strPublicKey
            });
            logger.Warn(exc, message);
            throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
        }
        return;
    }
}
